/*
 * Robolectric tests of a manager's attendance work. Each starts from a 考勤管理 hub item, follows the
 * screens the app opens via next(), rows() and pressOk(), and checks what the Standin server
 * recorded in Store. Before each test the company is set up and the manager, boss, is signed in.
 * checkIn and as() create the worker's check-ins and leave requests first. open, hubItem, rows,
 * rowText, today and the fields worker, boss, code and app are inherited from AttendanceTests.
 * Three tests leave a list before its empty reply arrives and check that no empty-list alert
 * follows.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.support.Standin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import standin.Store;

/**
 * Attendance for managers, each job from the manager's items of the 考勤管理 hub, on what a
 * worker's check-ins, leave and replies put in the stand-in: review a day, review check-ins, approve
 * leave, subordinates' records, spot checks; plus a manager without subordinates and a refused review.
 */
public class AttendanceReviewTest extends AttendanceTests {

    @Before
    public void signIn() {
        // boss is signed in for every test; tests that act as the worker sign him in themselves
        // and sign boss back in afterwards.
        company();
        Standin.signIn(boss);
    }

    @Test
    public void aManagerReviewsADayOfHisWorker() {
        // The worker's day gets a kind-A check-in at 08:20 and a kind-B one at 17:40.
        checkIn(worker, "A", "08:20");
        checkIn(worker, "B", "17:40");
        select_rq_ywgj_Activity d = open(select_rq_ywgj_Activity.class, hubItem("审日考勤"));
        d.findViewById(R.id.btnOk).performClick(); // today
        ListView_wdxj_kqsh_Activity p = open(ListView_wdxj_kqsh_Activity.class, next(d));
        // Tapping the worker's row and then OK (选此人) picks him and opens his day list.
        rows(p, 1).performItemClick(null, 0, 0);
        pressOk(); // 选此人
        ListView_kq_shrkq_Activity k = open(ListView_kq_shrkq_Activity.class, next(p));
        ListView l = rows(k, 1);
        assertTrue(rowText(l, 0), rowText(l, 0).contains("点击，完成本日审核"));
        l.performItemClick(null, 0, 0);
        // The review screen is started for a result, so the list can update the row when it comes
        // back.
        ShadowActivity.IntentForResult rv = shadowOf(k).getNextStartedActivityForResult();
        kaoqing_shrkq_Activity s = open(kaoqing_shrkq_Activity.class, rv.intent);
        // The screen shows the arrival as 9:20 for a check-in entered as 08:20.
        assertEquals("9:20", ((EditText) s.findViewById(R.id.SB_TIME)).getText().toString());
        s.findViewById(R.id.btnSM).performClick();
        assertEquals(zzb_kqsp_sm_Activity.class.getName(), next(s).getComponent().getClassName());
        ((Spinner) s.findViewById(R.id.KQJG)).setSelection(1); // 00 正常
        // Idling the main looper runs the spinner's selection callback, which checks the chosen
        // result against the day's times.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) s.findViewById(R.id.JXPF)).setText("9");
        ((EditText) s.findViewById(R.id.qiandao_beizhu)).setText("按时");
        s.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the review", s::isFinishing);
        Map<String, String> a = Store.find("ATTEND", "NAME", worker);
        assertEquals("00", a.get("SH_JIEGUO"));
        assertEquals("9", a.get("BR_MYD"));
        assertEquals(boss, a.get("SH_REN"));
        // Only after the review screen's result is fed back does the row show the result and the
        // score.
        shadowOf(k).receiveResult(rv.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertTrue(rowText(l, 0), rowText(l, 0).contains("结果：00\t正常；9分"));
    }

    @Test
    public void theReviewScreenRefusesAResultTheDayDoesNotMeet() {
        checkIn(worker, "A", "09:05"); // later than 正常's 8:30
        checkIn(worker, "B", "17:40");
        Intent i = new Intent(app, ListView_kq_shrkq_Activity.class).putExtra("name", worker).putExtra("name_s", "Y员工")
                .putExtra("QSRQ", today()).putExtra("ZZRQ", today());
        ListView_kq_shrkq_Activity k = open(ListView_kq_shrkq_Activity.class, i);
        rows(k, 1).performItemClick(null, 0, 0);
        kaoqing_shrkq_Activity s = open(kaoqing_shrkq_Activity.class, shadowOf(k).getNextStartedActivityForResult().intent);
        ((Spinner) s.findViewById(R.id.KQJG)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Picking 正常 for a late day raises an alert naming the time in the screen's own H:m form,
        // 9:5.
        Standin.waitFor("an alert", () -> Standin.anyAlert(shown -> shown.contains("因为上班时间9:5晚于要求的8:30")));
        s.findViewById(R.id.btnOk).performClick(); // 保存: the refused result is not what it sends
        Standin.waitFor("an alert", () -> Standin.anyAlert(shown -> shown.equals("请选择考勤结果")));
        assertFalse(s.isFinishing());
        Map<String, String> a = Store.find("ATTEND", "NAME", worker);
        // Either no review was stored at all or its result is not 00.
        assertTrue(String.valueOf(a), a == null || !"00".equals(a.get("SH_JIEGUO")));
    }

    @Test
    public void aManagerReviewsACheckInOfHisWorker() {
        Map<String, String> c = checkIn(worker, "C", "10:05");
        ListView_kq_shxj_Activity k = open(ListView_kq_shxj_Activity.class, hubItem("审核签到"));
        ShadowActivity.IntentForResult pick = shadowOf(k).getNextStartedActivityForResult();
        assertEquals(select_rq_Activity.class.getName(), pick.intent.getComponent().getClassName());
        // The list first asks for dates through select_rq_Activity; the test answers with today
        // and SHBZ "0".
        shadowOf(k).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("QSRQ", today()).putExtra("ZZRQ", today()).putExtra("SHBZ", "0"));
        ListView l = rows(k, 1);
        // getView renders row 0 so its image_shenhe button can be clicked as a user would.
        l.getAdapter().getView(0, null, l).findViewById(R.id.image_shenhe).performClick();
        ShadowActivity.IntentForResult rv = shadowOf(k).getNextStartedActivityForResult();
        qiandao_shxj_Activity s = open(qiandao_shxj_Activity.class, rv.intent);
        ((RadioButton) s.findViewById(R.id.radioB)).setChecked(true);
        ((EditText) s.findViewById(R.id.qiandao_beizhu)).setText("不在客户处");
        s.findViewById(R.id.btnOk).performClick();
        // No wait is needed here. The screen is finishing, and the Store row c is already changed,
        // when the click returns.
        assertTrue(s.isFinishing());
        assertEquals("位置不对", c.get("SH_JIEGUO"));
        assertEquals("不在客户处", c.get("SH_MSG"));
        shadowOf(k).receiveResult(rv.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertTrue(rowText(l, 0), rowText(l, 0).contains("审核：今日-位置不对-不在客户处"));

        l.getAdapter().getView(0, null, l).findViewById(R.id.image_shenhe).performClick(); // a remark with & is kept whole
        qiandao_shxj_Activity again = open(qiandao_shxj_Activity.class, shadowOf(k).getNextStartedActivityForResult().intent);
        ((RadioButton) again.findViewById(R.id.radioB)).setChecked(true);
        ((EditText) again.findViewById(R.id.qiandao_beizhu)).setText("不在客户处 & 门店关门");
        again.findViewById(R.id.btnOk).performClick();
        assertEquals("不在客户处 & 门店关门", c.get("SH_MSG"));
    }

    @Test
    public void aRefusedReviewIsShownAndChangesNothing() {
        Map<String, String> c = checkIn(worker, "C", "10:05");
        // Ten days back lies beyond the three days named in the refusal.
        c.put("RQ", Store.date(today()).minusDays(10).format(Store.DATE)); // past the company's review days
        Intent i = new Intent(app, qiandao_shxj_Activity.class).putExtra("ROWID", c.get("XROWID")).putExtra("position", "0");
        qiandao_shxj_Activity s = open(qiandao_shxj_Activity.class, i);
        ((RadioButton) s.findViewById(R.id.radioA)).setChecked(true);
        s.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("an alert", () -> Standin.anyAlert(shown -> shown.equals("已过审核期限（3天），不能再审核。")));
        assertEquals("", c.get("SH_JIEGUO"));
        // Result code 0 is RESULT_CANCELED, so a refused review sends no result back to the list.
        assertEquals(0, shadowOf(s).getResultCode());
    }

    @Test
    public void aManagerApprovesLeaveAndTheWorkerSeesTheDecision() {
        // The worker asks for leave today from 8:00 to 18:00, sent to boss as JSR_NAME with ZT 1.
        as(worker, "/zdt/zzb_ml2.jsp", "&QSRQ=" + today() + ".8:0&ZZRQ=" + today() + ".18:0&msg=看病&tianshu=1&xiaoshi=0&ZT=1&JSR_NAME="
                + boss + "&ROWID=&GZAP=无&CZ=ZZB_YWY_QINGJIA");
        list_qingjia_sp_Activity l = open(list_qingjia_sp_Activity.class, hubItem("审批请假"));
        ListView lv = rows(l, 1);
        assertTrue(rowText(lv, 0), rowText(lv, 0).contains("事由：看病"));
        lv.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult sp = shadowOf(l).getNextStartedActivityForResult();
        ywy_qingjia_sp_Activity a = open(ywy_qingjia_sp_Activity.class, sp.intent);
        ((EditText) a.findViewById(R.id.sp_msg)).setText("同意，注意休息");
        a.findViewById(R.id.btnPZ).performClick();
        pressOk(); // 要真的批准？
        Standin.waitFor("the decision", a::isFinishing);
        Map<String, String> r = Store.find("LEAVE", "YWY_NAME", worker);
        // Approval sets the leave's ZT to "2", and the screen then opens
        // ListView_kq_shrkq_Activity.
        assertEquals("2", r.get("ZT"));
        assertEquals(ListView_kq_shrkq_Activity.class.getName(), next(a).getComponent().getClassName());

        Standin.signIn(worker); // the worker's 我的请假表
        // The worker's own leave list, opened with _lb "1", shows the decision together with the
        // manager's remark.
        Intent mine = new Intent(app, list_qingjia_Activity.class).putExtra("QSRQ", today()).putExtra("ZZRQ", today())
                .putExtra("_lb", "1").putExtra("ywy_name", worker).putExtra("ywy_name_s", "我自己");
        String row = rowText(rows(open(list_qingjia_Activity.class, mine), 1), 0);
        assertTrue(row, row.contains("批准") && row.contains("同意，注意休息"));
    }

    @Test
    public void leaveApprovalLeftBeforeItsEmptyListArrivesShowsNoAlert() {
        leftBeforeItsEmptyListArrives(list_qingjia_sp_Activity.class, hubItem("审批请假"), "没有待审批的请假单");
    }

    @Test
    public void attendanceTableLeftBeforeItsEmptyListArrivesShowsNoAlert() {
        select_rq_listwo_kq_Activity s = open(select_rq_listwo_kq_Activity.class, hubItem("我的考勤表"));
        s.findViewById(R.id.btnOk).performClick(); // today
        leftBeforeItsEmptyListArrives(list_kq_rkq_Activity.class, next(s), "没有考勤结果。");
    }

    /** Opens the list, leaves it by its back button before the stand-in answers, and finds no empty-list alert. */
    private static void leftBeforeItsEmptyListArrives(Class<? extends Activity> list, Intent i, String alert) {
        Activity a;
        synchronized (Store.class) { // the stand-in answers after the manager has left
            a = open(list, i);
            // title_left is the list's back button. The adapter still arrives afterwards, and the
            // check is that no alert comes with it.
            a.findViewById(R.id.title_left).performClick();
        }
        ListView lv = a.findViewById(R.id.ListView01);
        Standin.waitFor("the empty list", () -> lv.getAdapter() != null);
        assertFalse(Standin.anyAlert(shown -> shown.startsWith(alert)));
    }

    @Test
    public void aManagerSeesHisWorkersAttendanceAndLeave() {
        checkIn(worker, "A", "08:00");
        as(worker, "/zdt/zzb_ml2.jsp", "&QSRQ=" + today() + ".8:0&ZZRQ=" + today() + ".18:0&msg=办事&tianshu=1&xiaoshi=0&ZT=1&JSR_NAME="
                + boss + "&ROWID=&GZAP=无&CZ=ZZB_YWY_QINGJIA");
        select_rq_listkq_Activity d = open(select_rq_listkq_Activity.class, hubItem("下级考勤"));
        d.findViewById(R.id.btnOk).performClick();
        ListView_wdxj_kqview_Activity p = open(ListView_wdxj_kqview_Activity.class, next(d));
        rows(p, 1).performItemClick(null, 0, 0);
        pressOk(); // 选此人
        list_kq_rkq_Activity k = open(list_kq_rkq_Activity.class, next(p));
        // The subordinate's day list holds a row dated today.
        assertTrue(rowText(rows(k, 1), 0).contains(today()));

        select_rq_listqj_Activity q = open(select_rq_listqj_Activity.class, hubItem("下级请假"));
        q.findViewById(R.id.btnOk).performClick();
        ListView_wdxj_qjview_Activity v = open(ListView_wdxj_qjview_Activity.class, next(q));
        rows(v, 1).performItemClick(null, 0, 0);
        pressOk(); // 选此人
        String row = rowText(rows(open(list_qingjia_Activity.class, next(v)), 1), 0);
        // Nobody approved this leave, so it is still shown as 待审批.
        assertTrue(row, row.contains("事由：办事") && row.contains("待审批"));
    }

    @Test
    public void aManagerWithoutSubordinatesSeesTheEmptyText() {
        String other = Standin.account(code, "G"); // a new manager: nobody under him yet
        Standin.signIn(other);
        select_rq_ywgj_Activity d = open(select_rq_ywgj_Activity.class, hubItem("审日考勤"));
        d.findViewById(R.id.btnOk).performClick();
        ListView_wdxj_kqsh_Activity p = open(ListView_wdxj_kqsh_Activity.class, next(d));
        Standin.waitFor("an alert", () -> Standin.anyAlert(shown -> shown.startsWith("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。")));
        // Alongside the alert, the list gets an adapter with no rows.
        assertEquals(0, ((ListView) p.findViewById(R.id.ListView01)).getAdapter().getCount());
    }

    @Test
    public void aSpotCheckIsSentAnsweredAndItsResultRead() {
        add_cg_Activity a = open(add_cg_Activity.class, hubItem("查岗"));
        // jsr picks the receiver from the subordinate list, which returns the choice as an
        // activity result.
        a.findViewById(R.id.jsr).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ListView_wdxj_send_dbsy_Activity w = open(ListView_wdxj_send_dbsy_Activity.class, pick.intent);
        rows(w, 1).performItemClick(null, 0, 0);
        pressOk(); // 就选此人
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        ((android.widget.CheckBox) a.findViewById(R.id.pic_flag)).setChecked(false);
        a.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("sent", a::isFinishing);
        Map<String, String> todo = Store.find("TODO", "YWY_NAME", worker);
        assertEquals("1", todo.get("FLAG"));

        // the worker answers it from 待办消息, at his place
        Standin.signIn(worker);
        // Location permissions are granted so that the reply screen can take a position fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ListView_dbsy_Activity db = open(ListView_dbsy_Activity.class,
                new Intent(app, ListView_dbsy_Activity.class).putExtra("zhuyi", "说明").putExtra("form", "待办消息"));
        rows(db, 1).performItemClick(null, 0, 0);
        Standin.waitFor("arrived", () -> "2".equals(todo.get("FLAG")));
        qiandao_cg_Overlay q = open(qiandao_cg_Overlay.class, shadowOf(db).getNextStartedActivityForResult().intent);
        TextView msg = q.findViewById(R.id.cg_msg);
        Standin.waitFor("the spot check", () -> msg.getText().toString().contains("内容：要求:5分钟内回复（选择）。"));
        WebView map = q.findViewById(R.id.bmapView);
        // onPageFinished is called by hand to end the map page load. idleFor then advances the
        // main looper 400 ms, running tasks posted with delays up to that.
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.2);
        l.setLongitude(120.1);
        l.setTime(System.currentTimeMillis());
        // The simulated fix is at 30.2, 120.1. The stored LA of 30200000 equals the latitude times
        // one million.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // lo turning non-null shows that the screen took the fix before OK is pressed.
        Standin.waitFor("the fix", () -> WorkerAttendanceTest.field(q, "lo") != null);
        ((EditText) q.findViewById(R.id.return_msg)).setText("在东门店");
        q.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the reply", q::isFinishing);
        assertEquals("在东门店", todo.get("YWY_MSG"));
        assertEquals("30200000", todo.get("LA"));

        // the manager reads the results
        Standin.signIn(boss);
        select_rq_cg_Activity d = open(select_rq_cg_Activity.class, hubItem("查岗记录"));
        d.findViewById(R.id.btnOk).performClick();
        list_cg_index_Activity x = open(list_cg_index_Activity.class, next(d));
        rows(x, 1).performItemClick(null, 0, 0);
        // The index row opens that person's spot-check list, and its row starts view_cg_Activity
        // with la passed along.
        cg_list_Activity c = open(cg_list_Activity.class, shadowOf(x).getNextStartedActivityForResult().intent);
        ListView cl = rows(c, 1);
        assertTrue(rowText(cl, 0), rowText(cl, 0).contains("在东门店"));
        cl.performItemClick(null, 0, 0);
        Intent v = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals("30200000", v.getStringExtra("la"));
        open(view_cg_Activity.class, v);
    }

    @Test
    public void spotCheckResultsLeftBeforeTheirEmptyListArrivesShowNoAlert() {
        select_rq_cg_Activity d = open(select_rq_cg_Activity.class, hubItem("查岗记录"));
        d.findViewById(R.id.btnOk).performClick();
        leftBeforeItsEmptyListArrives(list_cg_index_Activity.class, next(d), "没有查岗 或 限时任务 记录");
    }
}
