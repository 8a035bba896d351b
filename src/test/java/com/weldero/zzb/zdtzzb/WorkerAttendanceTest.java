/*
 * Robolectric tests of the worker's attendance screens, each opened from an item of the hub
 * through hubItem and open. @Before sets up the company with company() and signs in as worker.
 * clockInScreen grants permissions and can feed a GPS fix through the location shadow, then waits
 * until the screen's private la field is set. Other tests first write rows with checkIn or with
 * direct requests through as(...), then walk picker, list and detail screens and check the rows,
 * the alerts or the CHECKIN, PHOTO and LEAVE tables. field() reads private state by reflection,
 * and NATIVE graphics mode lets the photo test draw and compress a real bitmap.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.support.Standin;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.Store;

/**
 * Attendance for the worker, each job from its item of the 考勤管理 hub, against the stand-in:
 * clock in with a photo (location from Robolectric's location shadow), leave, and his own leave,
 * attendance, check-ins and points; plus the clock-in rules and the empty list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkerAttendanceTest extends AttendanceTests {

    /**
     * Runs before each test, so every test starts signed in as worker.
     */
    @Before
    public void signIn() {
        company();
        Standin.signIn(worker);
    }

    /** The clock-in screen from the hub, with the location permissions granted and a GPS fix given by the shadow. */
    private qiandao_ywy_Overlay clockInScreen(boolean located) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        qiandao_ywy_Overlay q = open(qiandao_ywy_Overlay.class, hubItem("签到打卡"));
        if (located) {
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // Starts locating on the screen before the fix is simulated, so the fix is delivered
            // to the screen's request.
            q.findViewById(R.id.btn_start_dw).performClick();
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(30.123456);
            l.setLongitude(120.654321);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
            // Polls the private la field until it is non-null, which shows the screen has taken
            // the fix.
            Standin.waitFor("the fix", () -> field(q, "la") != null);
        }
        return q;
    }

    /**
     * Reads a field declared on the object's own class, not on a superclass. Any reflection
     * failure becomes an AssertionError, so the test fails right there.
     */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void clockInWithAPhotoIsStoredAndStartsTracking() throws Exception {
        // The test is skipped, not failed, when Standin.port80() is false.
        Assume.assumeTrue(Standin.port80());
        qiandao_ywy_Overlay q = clockInScreen(true);
        ((RadioButton) q.findViewById(R.id.radioAA)).setChecked(true);
        q.findViewById(R.id.butt2).performClick();
        ShadowActivity.IntentForResult next = shadowOf(q).getNextStartedActivityForResult();
        // radioAA is sent on as qd_type "A", which the CHECKIN row and the staff row also hold at
        // the end.
        assertEquals("A", next.intent.getStringExtra("qd_type"));
        add_qdjl_pic_Activity p = open(add_qdjl_pic_Activity.class, next.intent);

        // the photo: the system camera writes it where the screen asked, and answers
        p.findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult cam = shadowOf(p).getNextStartedActivityForResult();
        Bitmap b = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.GREEN);
        // The JPEG is written to xxx.jpg in the directory from config.init_zzb_sd_card_filex()
        // before the camera's answer is delivered.
        try (FileOutputStream o = new FileOutputStream(new File(config.init_zzb_sd_card_filex(), "xxx.jpg"))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result carries no data intent; only the file written above holds the photo.
        shadowOf(p).receiveResult(cam.intent, Activity.RESULT_OK, null);
        pressOk(); // 立即上传
        Standin.waitFor("the photo recorded", () -> Store.rows("PHOTO").size() == 1);
        String photo = Store.rows("PHOTO").get(0).get("PIC_NAME");
        // The photo's stored name starts with "QD_PIC_" followed by the worker's name.
        assertTrue(photo, photo.startsWith("QD_PIC_" + worker));

        p.findViewById(R.id.xfcqx).performClick(); // 检查/设置权限 (first clock-in)
        p.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the check-in", () -> Store.rows("CHECKIN").size() == 1);
        Map<String, String> c = Store.rows("CHECKIN").get(0);
        assertEquals("A", c.get("TYPE"));
        assertEquals(photo, c.get("PIC_NAME"));
        // 30.123456 degrees times one million is 30123456; the delta of 300 allows about 0.0003
        // degrees of drift.
        assertEquals(30123456, Integer.parseInt(c.get("LA")), 300);
        assertEquals("A", Store.find("STAFF", "NAME", worker).get("QD_TYPE"));
        // The clock-in starts a service; the next assertion checks that it is zzbService.
        Standin.waitFor("tracking started", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(zzbService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Standin.waitFor("an alert", () -> Standin.anyAlert(shown -> shown.startsWith("上班开始")));
    }

    @Test
    public void clockInWithoutTheAttendanceWifiIsRefusedAndSendsNothing() {
        // Sets nq_flag to 2 before the screen is built; the expected alert shows the clock-in then
        // demands the attendance wifi.
        app.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS).edit().putInt("nq_flag", 2).commit();
        qiandao_ywy_Overlay q = clockInScreen(true);
        ((RadioButton) q.findViewById(R.id.radioAA)).setChecked(true);
        q.findViewById(R.id.butt2).performClick();
        Standin.waitFor("an alert", () -> Standin.anyAlert(shown -> shown.equals("您必须连接上考勤wifi，才能完成上班、下班打卡")));
        // Refused clock-ins open no further screen and write no CHECKIN row.
        assertNull(shadowOf(q).getNextStartedActivity());
        assertTrue(Store.rows("CHECKIN").isEmpty());
    }

    @Test
    public void clockInBeforeALocationFixIsRefusedAndSendsNothing() {
        // No fix is given, so the clock-in must stop at the not-yet-located alert.
        qiandao_ywy_Overlay q = clockInScreen(false);
        q.findViewById(R.id.butt2).performClick();
        Standin.waitFor("an alert", () -> Standin.anyAlert(shown -> shown.startsWith("尚未定位成功")));
        assertNull(shadowOf(q).getNextStartedActivity());
        assertTrue(Store.rows("CHECKIN").isEmpty());
    }

    @Test
    public void aLeaveRequestGoesToTheChosenApprover() {
        select_rq_qingjia_Activity a = open(select_rq_qingjia_Activity.class, hubItem("请假"));
        // Waits until OK is enabled, so the fields are not filled before the form is ready.
        Standin.waitFor("the form", () -> a.findViewById(R.id.btnOk).isEnabled());
        ((EditText) a.findViewById(R.id.QSRQ)).setText("2026.5.3");
        ((EditText) a.findViewById(R.id.TIME1)).setText("8:0");
        ((EditText) a.findViewById(R.id.ZZRQ)).setText("2026.5.4");
        ((EditText) a.findViewById(R.id.TIME2)).setText("18:0");
        ((EditText) a.findViewById(R.id.tian)).setText("2");
        ((EditText) a.findViewById(R.id.qingjia_msg)).setText("家里有事");
        a.findViewById(R.id.btnjsr).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ListView_wdsj_Activity w = open(ListView_wdsj_Activity.class, pick.intent);
        // rows(w, 2) expects two approvers; the first is checked to be the G account.
        ListView l = rows(w, 2); // his manager, then the administrator
        assertTrue(rowText(l, 0).contains("G员工"));
        // The row is clicked with a null view, which is enough for this list.
        l.performItemClick(null, 0, 0);
        pressOk(); // 就选此人
        // Passes the picker's result back to the form, as the system would when the picker
        // finishes.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        a.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("submitted", a::isFinishing);
        Map<String, String> r = Store.find("LEAVE", "YWY_NAME", worker);
        assertEquals(boss, r.get("JSR_NAME"));
        assertEquals("1", r.get("ZT"));
        // The form's unpadded start day is stored with month and day padded to two digits, while
        // TIME1 stays as typed.
        assertEquals("2026.05.03", r.get("QS_D"));
        assertEquals("8:0", r.get("TIME1"));
    }

    @Test
    public void theApproverPickerShowsAnApproverWithAStaffPhoto() throws Exception {
        // his manager's staff photo, uploaded as YWY_PIC_<name>.jpg
        Standin.uploadPicture(code, "YWY_PIC_" + boss + ".jpg");
        // Opens the picker with the same extras the leave form uses, to check that the boss's
        // photo is saved in the app's files directory.
        ListView_wdsj_Activity w = open(ListView_wdsj_Activity.class, new Intent(app, ListView_wdsj_Activity.class)
                .putExtra("XZREN_A", "A").putExtra("p_name", "*")); // as the leave form opens it
        ListView l = rows(w, 2); // the list, not an alert of the photo's time
        assertTrue(rowText(l, 0).contains("G员工"));
        assertTrue(new File(w.getFilesDir(), "YWY_PIC_" + boss + ".jpg").exists());
    }

    @Test
    public void myLeaveListShowsMyRequestsAndTheirState() {
        // Stores a leave request for the worker directly through the request line, with ZT=1 and
        // boss as approver.
        as(worker, "/zdt/zzb_ml2.jsp", "&QSRQ=2026.5.3.8:0&ZZRQ=2026.5.3.18:0&msg=看病&tianshu=1&xiaoshi=0&ZT=1&JSR_NAME=" + boss
                + "&ROWID=&GZAP=无&CZ=ZZB_YWY_QINGJIA");
        select_rq_list_qingjia_Activity s = open(select_rq_list_qingjia_Activity.class, hubItem("我的请假表"));
        ((EditText) s.findViewById(R.id.QSRQ)).setText("2026.5.1");
        ((EditText) s.findViewById(R.id.ZZRQ)).setText("2026.5.31");
        s.findViewById(R.id.btnOk).performClick();
        list_qingjia_Activity l = open(list_qingjia_Activity.class, next(s));
        String row = rowText(rows(l, 1), 0);
        // That request shows with its reason and as 待审批, the state for ZT=1.
        assertTrue(row, row.contains("事由：看病") && row.contains("待审批"));
    }

    @Test
    public void myAttendanceShowsTheDayOfMyCheckInsAndItsCheckIns() {
        // An A and a B check-in today give one day row in the attendance list.
        checkIn(worker, "A", "08:20");
        checkIn(worker, "B", "17:40");
        select_rq_listwo_kq_Activity s = open(select_rq_listwo_kq_Activity.class, hubItem("我的考勤表"));
        s.findViewById(R.id.btnOk).performClick(); // today
        list_kq_rkq_Activity k = open(list_kq_rkq_Activity.class, next(s));
        ListView l = rows(k, 1);
        assertTrue(rowText(l, 0), rowText(l, 0).contains("上班：9:20") && rowText(l, 0).contains("本日未审核"));
        l.performItemClick(null, 0, 0);
        kaoqing_view_Activity v = open(kaoqing_view_Activity.class, next(k));
        assertEquals("未审批", ((TextView) v.findViewById(R.id.KQJG)).getText().toString());
        // The row's image button opens that day's check-ins, not the day's attendance view.
        l.getAdapter().getView(0, null, l).findViewById(R.id.image_butt).performClick(); // the day's check-ins
        list_qiandao_rq_Activity q = open(list_qiandao_rq_Activity.class, next(k));
        ListView ql = rows(q, 2);
        assertTrue(rowText(ql, 0), rowText(ql, 0).contains("A:" + today() + "-08:20"));
        // Index 1 is the second check-in of the day; its view opens with OK disabled.
        ql.performItemClick(null, 1, 1);
        qiandao_view_Activity qv = open(qiandao_view_Activity.class, next(q));
        assertFalse(qv.findViewById(R.id.btnOk).isEnabled());
    }

    @Test
    public void anEmptyDateRangeShowsTheNoRecordsText() {
        select_rq_listwo_kq_Activity s = open(select_rq_listwo_kq_Activity.class, hubItem("我的考勤表"));
        ((EditText) s.findViewById(R.id.QSRQ)).setText("2026.1.1");
        ((EditText) s.findViewById(R.id.ZZRQ)).setText("2026.1.31");
        // The chosen range has no check-ins, so the list stays empty.
        s.findViewById(R.id.btnOk).performClick();
        list_kq_rkq_Activity k = open(list_kq_rkq_Activity.class, next(s));
        Standin.waitFor("an alert", () -> Standin.anyAlert(shown -> shown.startsWith("没有考勤结果。")));
        // An empty range gives both an alert and a no-records toast.
        assertEquals("没有记录", toast());
        assertEquals(0, ((ListView) k.findViewById(R.id.ListView01)).getAdapter().getCount());
    }

    @Test
    public void mySignInListShowsMyCheckIns() {
        checkIn(worker, "C", "10:05");
        ListView_kq_wdlb_Activity w = open(ListView_kq_wdlb_Activity.class, hubItem("我的签到表"));
        ShadowActivity.IntentForResult pick = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(select_rq_Activity.class.getName(), pick.intent.getComponent().getClassName());
        // Plays the date picker's answer with today as both start and end, plus SHBZ "1".
        shadowOf(w).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("QSRQ", today()).putExtra("ZZRQ", today()).putExtra("SHBZ", "1"));
        String row = rowText(rows(w, 1), 0);
        assertTrue(row, row.contains("C:" + today()) && row.contains("公司"));
    }

    @Test
    public void myPointsShowMyScoredVisitAndDay() {
        checkIn(worker, "A", "08:00");
        checkIn(worker, "B", "18:00");
        // boss scores the worker's day with BR_MYD=8 and SF_FEN=2; these become the 考勤分 8 and 赏罚分
        // 2 below.
        as(boss, "/zdt/zzb_ml3.jsp?BR_MYD=8&SF_FEN=2&SB_TIME=10:0", "&SHBZ=好&RQ=" + today() + "&NAME=" + worker
                + "&ROWID=&CZ=KAOQING_SH&TYPE=00");
        // Adds a customer as the worker and keeps the reply from its fourth character on as the
        // customer code.
        String kh = as(worker, "/zdt/zzb_add_kh.jsp", "&NAME=&NAME_S=东门超市&KH_JIANCHENG=东门店&LA=30123456&LO=120654321&CZ=1").substring(3);
        as(worker, "/zdt/zzb_ml4.jsp", "&CZ=YWY_BFJL_SUBMIT&PIC_NAME=&KH_CODE=" + kh + "&KT_CODE=" + code + "_BF&TX=1&N_XH=2&Title=客户意见&msg=要新品&lo=1&la=1&jl_kh=0&LXJL=");
        // boss reviews the worker's only VISIT row with FEN=6, the 走访分 below.
        as(boss, "/zdt/zzb_ml.jsp", "&CZ=YWY_BF_SP_NEW&XROWID=" + Store.rows("VISIT").get(0).get("XROWID") + "&FEN=6&msg=好&GZJB=0");

        select_rq_listwo_kq_Activity s = open(select_rq_listwo_kq_Activity.class, hubItem("我的绩效分"));
        s.findViewById(R.id.btnOk).performClick();
        list_ywy_jxf_Activity j = open(list_ywy_jxf_Activity.class, next(s));
        ListView l = rows(j, 1);
        // The subtotal is 6 visit points + 8 attendance points + 2 reward points = 16.
        assertTrue(rowText(l, 0), rowText(l, 0).contains("走访数：1    走访分：6") && rowText(l, 0).contains("考勤分：8    赏罚分：2")
                && rowText(l, 0).contains("得分小计：16"));
        l.performItemClick(null, 0, 0);
        list_ywy_jxf_index_Activity x = open(list_ywy_jxf_index_Activity.class, next(j));
        ListView xl = rows(x, 1);
        assertTrue(rowText(xl, 0), rowText(xl, 0).contains("1 - 走访 - 东门店") && rowText(xl, 0).contains("得分： 6"));
        xl.performItemClick(null, 0, 0);
        Intent v = next(x);
        assertEquals(ywy_jxf_list_view_Activity.class.getName(), v.getComponent().getClassName());
        assertEquals(kh, v.getStringExtra("KH_NAME"));
        assertEquals(code + "_BF", v.getStringExtra("KT_CODE"));
    }
}
