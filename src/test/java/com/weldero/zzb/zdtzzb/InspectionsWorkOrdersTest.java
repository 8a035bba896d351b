/*
 * Robolectric tests of work orders, inspection rounds and dealer visits, each starting the screen
 * its caller would start, with the same extras, through MessagesTest's helpers. company() makes an
 * administrator, a G superior and two Y staff. Work orders come from created() and are then driven
 * through orderScreen. Some steps post straight to the server with ask or Standin.post and then
 * check what the superior's screens show. Assertions read WORKORDER, WOITEM and INSPRECORD rows
 * from Store, and since a row map read earlier shows later updates, a test can keep one and check
 * it after further screens.
 */
package com.weldero.zzb.zdtzzb;

import static com.weldero.zzb.zdtzzb.MessagesTest.alert;
import static com.weldero.zzb.zdtzzb.MessagesTest.ask;
import static com.weldero.zzb.zdtzzb.MessagesTest.back;
import static com.weldero.zzb.zdtzzb.MessagesTest.click;
import static com.weldero.zzb.zdtzzb.MessagesTest.clickRow;
import static com.weldero.zzb.zdtzzb.MessagesTest.intent;
import static com.weldero.zzb.zdtzzb.MessagesTest.press;
import static com.weldero.zzb.zdtzzb.MessagesTest.row;
import static com.weldero.zzb.zdtzzb.MessagesTest.start;
import static com.weldero.zzb.zdtzzb.MessagesTest.type;
import static com.weldero.zzb.zdtzzb.MessagesTest.waitAlert;
import static com.weldero.zzb.zdtzzb.MessagesTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.Store;

/**
 * Inspection rounds (巡检), work orders (工单) and dealer visits (经销商), against the server
 * stand-in. Their hubs are switched off in this version (the tiles toast), so each job starts at the
 * screen its caller starts, with that caller's extras: the work-order query from select_rq_Activity
 * with cz="GDCX", the inspection review from what ListView_ywy_xj_cx_Activity starts, and so on.
 */
public class InspectionsWorkOrdersTest extends StandinTest {
    /**
     * g is the superior and y and y2 are staff; code is the company all of them belong to.
     */
    String code, g, y, y2;

    @Before
    public void company() {
        code = Standin.company(0);
        Standin.account(code, "A");
        g = Standin.account(code, "G");
        y = Standin.account(code, "Y");
        y2 = Standin.account(code, "Y");
        // Each account is signed in once, in turn, which leaves y2 signed in until a test signs in
        // someone else.
        for (String u : new String[]{g, y, y2}) Standin.signIn(u);
    }

    static void waitToast(String t) {
        Standin.waitFor("the toast " + t, () -> ShadowToast.showedToast(t));
    }

    /**
     * The tests here create a single work order, so the company's first WORKORDER row is that
     * order; null when there is none yet.
     */
    Map<String, String> order() {
        List<Map<String, String>> l = Store.where("WORKORDER", r -> code.equals(r.get("CODE")));
        return l.isEmpty() ? null : l.get(0);
    }

    /** g creates a 设备维修 work order through 创建工单 (ListView_gdgl_new_gd_Activity → gd_pgd_create_Activity). */
    String created() {
        Standin.signIn(g);
        Activity types = start(intent("ListView_gdgl_new_gd_Activity").putExtra("form", "创建工单")).get();
        waitRows(types, 1);
        clickRow(types, 0);
        Intent create = Standin.started("gd_pgd_create_Activity");
        ActivityController<? extends Activity> c = start(create);
        type(c.get(), R.id.BZ, "三号机器异响");
        click(c.get(), R.id.btnOk);
        back(c, types, create);
        assertEquals("三号机器异响", row(types, 0).get("YWY_MSG"));
        return order().get("GD_CODE");
    }

    /** The order's screen as ListView_wo_gd_index_Activity opens a row of its list (mode cz). */
    static ActivityController<? extends Activity> orderScreen(String gd, String cz, int items) {
        ActivityController<? extends Activity> c = start(intent("gd_gdtx_list_Activity").putExtra("GD_CODE", gd).putExtra("cz", cz)
                .putExtra("position", "0"));
        waitRows(c.get(), items);
        return c;
    }

    @Test
    public void aWorkOrderIsCreatedClaimedAnsweredAndItsStepsReadBack() {
        String gd = created();
        // A new order has ZT "1".
        assertEquals("1", order().get("ZT"));

        Standin.signIn(y);
        ActivityController<? extends Activity> list = orderScreen(gd, "", 3);
        // l_gd claims the order, and the claim needs 确定 to confirm it.
        click(list.get(), R.id.l_gd); // 领取
        press("确定");
        waitToast("已领取");
        clickRow(list.get(), 0); // 故障情况, a text item
        Intent edit = Standin.started("Edit_gd_Activity");
        ActivityController<? extends Activity> ed = start(edit);
        // The &, = and + check that the answer survives the request encoding.
        type(ed.get(), R.id.msg, "轴承磨损 & 压力=2.5+");
        click(ed.get(), R.id.btnOk);
        back(ed, list.get(), edit);
        assertEquals("轴承磨损 & 压力=2.5+", row(list.get(), 0).get("DAAN"));
        assertEquals("轴承磨损 & 压力=2.5+", Store.where("WOITEM", r -> gd.equals(r.get("GD_CODE"))).get(0).get("YWY_MSG"));
        click(list.get(), R.id.butt4); // 回单
        press("确定");
        waitToast("已完成");
        // 回单 takes the order to ZT "5" and records y as the one who did it.
        assertEquals("5", order().get("ZT"));
        assertEquals(y, order().get("YWY_NAME"));

        // g reads it back: 工单查询 (select_rq_Activity cz=GDCX) → the list → the order → its history
        Standin.signIn(g);
        Activity picker = start(intent("select_rq_Activity").putExtra("cz", "GDCX")).get();
        click(picker, R.id.btnOk);
        Activity index = start(Standin.started("ListView_wo_gd_index_Activity")).get();
        waitRows(index, 1);
        assertTrue(((String) row(index, 0).get("ItemText")).contains(gd));
        clickRow(index, 0);
        Intent open = Standin.started("gd_gdtx_list_Activity");
        assertEquals("GDCX", open.getStringExtra("cz"));
        Activity view = start(open).get();
        waitRows(view, 3);
        assertEquals("轴承磨损 ＆ 压力=2.5+", row(view, 0).get("DAAN")); // the wire carries & as ＆
        // In GDCX mode the same button opens the order's history, not a claim.
        click(view, R.id.l_gd); // 查看操作历史
        Activity history = start(Standin.started("ListView_gd_lc_list_Activity")).get();
        waitRows(history, 4);
        assertEquals("领取", row(history, 1).get("ItemText"));
        assertEquals("填写：故障情况", row(history, 2).get("ItemText"));
        assertEquals("回单：已完工", row(history, 3).get("ItemText"));
    }

    @Test
    public void anOrderDispatchedToOneCannotBeClaimedByAnother() {
        String gd = created();
        // GD_DD dispatches the order to y, so y2's claim has to be refused.
        assertEquals("ok:", ask(g, "/zdt/zzb_ml2.jsp", "&CZ=GD_DD&GD_CODE=" + gd + "&YWY_NAME=" + y));
        Standin.signIn(y2);
        ActivityController<? extends Activity> list = orderScreen(gd, "", 3);
        click(list.get(), R.id.l_gd);
        press("确定");
        waitAlert("此单已调度给");
        // The refused claim leaves the dispatch state "3" and y as the assignee.
        assertEquals("3", order().get("ZT"));
        assertEquals(y, order().get("YWY_NAME"));
    }

    @Test
    public void anInspectionItemIsAddedItsResultRecordedAndGradedBySuperior() {
        Standin.signIn(y);
        // 巡检>点选开始 at point XJD001 (inspections.seed), as a point picker would start it
        Activity round = start(intent("ListView_xjx_ksxj_Activity").putExtra("form", "巡检").putExtra("xjd_code", "XJD001")
                .putExtra("xjd_name", "一号机房").putExtra("jl_xjd", "0").putExtra("RQ", Store.today())).get();
        // A point with no items shows an alert containing "还没有".
        Standin.waitFor("the empty point", () -> Standin.anyAlert(shown -> shown.contains("还没有")));
        click(round, R.id.system_wo_button); // 新增
        Intent add = Standin.started("xjx_zd_addActivity");
        ActivityController<? extends Activity> ad = start(add);
        type(ad.get(), R.id.NAME_S, "一号变压器柜");
        click(ad.get(), R.id.btnOk);
        back(ad, round, add);
        assertEquals(1, MessagesTest.rows(round));

        clickRow(round, 0);
        Intent xj = Standin.started("xjx_xj_Activity");
        ActivityController<? extends Activity> rec = start(xj);
        ((Spinner) rec.get().findViewById(R.id.ZT_sp)).setSelection(1); // 异常
        // Runs the spinner's selection callback before the button reads the status.
        MessagesTest.idle();
        click(rec.get(), R.id.buttOK);
        waitAlert("必须填写问题说明"); // 异常 needs a remark: nothing is sent
        assertTrue(Store.where("INSPRECORD", r -> code.equals(r.get("CODE"))).isEmpty());
        type(rec.get(), R.id.BZ, "柜门锁坏");
        click(rec.get(), R.id.buttOK);
        back(rec, round, xj);
        // BCXJ starting "本次：x" marks this round's result as abnormal.
        assertTrue(((String) row(round, 0).get("BCXJ")).startsWith("本次：x"));
        Map<String, String> r = Store.where("INSPRECORD", x -> code.equals(x.get("CODE"))).get(0);
        // Spinner position 1 is stored as ZT "1".
        assertEquals("1", r.get("ZT"));
        assertEquals("柜门锁坏", r.get("WT_MSG"));

        // g reviews: the records of y (as ListView_ywy_xj_cx_Activity opens a person with SP_FLAG 1)
        Standin.signIn(g);
        // SP_FLAG "1" opens y's records in grading mode.
        Activity records = start(intent("ywy_xj_list_xjx_Activity").putExtra("form", "").putExtra("YWY_NAME", y)
                .putExtra("name_s", "").putExtra("RQ", Store.today()).putExtra("SP_FLAG", "1")).get();
        waitRows(records, 1);
        assertEquals("异常", row(records, 0).get("ZT"));
        clickRow(records, 0);
        Intent view = Standin.started("ywy_xj_list_view_Activity");
        ActivityController<? extends Activity> v = start(view);
        Standin.waitFor("the record", () -> MessagesTest.rows(v.get()) > 0);
        ((Spinner) v.get().findViewById(R.id.ZT_sp)).setSelection(1); // 良
        MessagesTest.idle();
        type(v.get(), R.id.BZ, "及时发现问题");
        click(v.get(), R.id.buttOK);
        back(v, records, view);
        // Grade 良 at spinner position 1 is stored as SP_FEN "3", on the same record map r.
        assertEquals("3", r.get("SP_FEN"));
        assertEquals("及时发现问题", r.get("SP_MSG"));
        assertTrue(((String) row(records, 0).get("sp_sm")).contains("评分：良"));

        Standin.signIn(y); // a second round: a remark with & is kept whole
        // The first round screen is still live and opens the item again for a second result.
        clickRow(round, 0);
        Intent xj2 = Standin.started("xjx_xj_Activity");
        ActivityController<? extends Activity> rec2 = start(xj2);
        ((Spinner) rec2.get().findViewById(R.id.ZT_sp)).setSelection(1);
        MessagesTest.idle();
        type(rec2.get(), R.id.BZ, "柜门锁坏 & 漏水");
        click(rec2.get(), R.id.buttOK);
        back(rec2, round, xj2);
        // The second result overwrites WT_MSG on the same record, with the & kept.
        assertEquals("柜门锁坏 & 漏水", r.get("WT_MSG"));
    }

    @Test
    public void theInspectionSummaryCountsEachPersonsResults() {
        Standin.signIn(y);
        // The reply begins with a three-character "ok:" prefix; after it, the text before the
        // first ^ is the new item's id.
        String item = ask(y, "/zdt/zzb_ml2.jsp?xxas=1212", "&CZ=ADD_XJX&ROWID=&XJD_NAME=XJD002&NAME_S=东区消防通道&TM=&RFID="
                + "&OBJ_LB=B&OBJ_JB=B1&PIC_NAME=").substring(3).split("\\^")[0];
        // ZT=1 records an abnormal result with a remark, which gives y one problem at this point.
        assertEquals("ok:", ask(y, "/zdt/zzb_ml2.jsp", "&CZ=XJ_XJX_SUBMIT&XJD_NAME=XJD002&XJX_NAME=" + item + "&ZT=1&WT_MSG=堆放杂物&jl_kh=0"));

        // 审巡检记录 (select_rq_zd_bf_Activity with CZ "XJ") → the people under g with their counts
        Standin.signIn(g);
        Activity picker = start(intent("select_rq_zd_bf_Activity").putExtra("title", "审巡检记录").putExtra("CZ", "XJ")).get();
        click(picker, R.id.btnOk);
        Intent summary = Standin.started("ListView_ywy_xj_cx_Activity");
        assertEquals("1", summary.getStringExtra("SP_FLAG"));
        Activity people = start(summary).get();
        waitRows(people, 2);
        // Two staff report to g and only y filled a record: "1人…共2人".
        assertEquals("有1人填写巡检记录（共2人）", people.getTitle().toString());
        // The order of the people is not fixed, so y's row is found by name.
        int i = y.equals(row(people, 0).get("YWY_NAME")) ? 0 : 1;
        assertEquals("巡检点：1 ， 问题数：1；巡检项：1，问题：1", row(people, i).get("msg3"));
        clickRow(people, i);
        assertEquals(y, Standin.started("ywy_xj_list_xjx_Activity").getStringExtra("YWY_NAME"));
    }

    @Test
    public void aSuperiorSeesTheDealersHisStaffVisited() {
        Standin.signIn(y);
        // substring(3) drops the "ok:" prefix and leaves the new customer's code.
        String kh = Standin.post("/zdt/zzb_add_kh.jsp", "&NAME_S=东城批发部&KH_JIANCHENG=东城批发&OBJ_LB=A&OBJ_JB=A1&Msession="
                + Store.find("SESSION", "NAME", y).get("MSESSION")).substring(3);
        // y fills two items of a dealer visit record (as Edit_ywy_jxs_bfjl_Activity sends them)
        assertEquals("ok:", ask(y, "/zdt/zzb_ml.jsp", "&CZ=YWY_JXS_BFJL&PIC_NAME=&KH_CODE=" + kh + "&TX=1&N_XH=1&Title=库存&msg=充足&lo=0&la=0&jl_kh=20"));
        assertEquals("ok:", ask(y, "/zdt/zzb_ml.jsp", "&CZ=YWY_JXS_BFJL&PIC_NAME=&KH_CODE=" + kh + "&TX=1&N_XH=2&Title=回款&msg=已结清&lo=0&la=0&jl_kh=20"));

        Standin.signIn(g);
        Activity staff = start(intent("ListView_wdxj_jxs_bf_sp_Activity").putExtra("form", "审经销商拜访").putExtra("RQ", Store.today())).get();
        waitRows(staff, 2);
        int i = y.equals(row(staff, 0).get("NAME")) ? 0 : 1;
        // y visited one customer, whatever the number of items.
        assertEquals("拜访客户数：1", row(staff, i).get("TB_COUNT"));
        clickRow(staff, i);
        // Tapping a person asks first; 就选此人 opens that person's visited customers.
        press("就选此人");
        Intent open = Standin.started("ywy_jxs_bf_list_kh_Activity");
        assertEquals(y, open.getStringExtra("YWY_NAME"));
        Activity visited = start(open).get();
        waitRows(visited, 1);
        assertEquals("东城批发", row(visited, 0).get("NAME_S"));
        // TB_COUNT is the two items y filled for this customer.
        assertEquals("2", row(visited, 0).get("TB_COUNT"));
    }
}
