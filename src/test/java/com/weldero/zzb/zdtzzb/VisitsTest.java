/*
 * Robolectric tests that walk the app's customer-visit screens and check what ends up in the Store
 * tables. The @Before method creates a company with two accounts, sets two company flags and adds
 * one customer at latitude 30, longitude 120. Most tests sign in as y, build each screen from the
 * intent the previous screen started (read with shadowOf(...).getNextStarted...), and act on its
 * views. The later steps sign in as g, and the tests assert on VISIT, VISITTIME, VISITPLAN or
 * CHECKIN rows or on adapter items. The helpers tap, row, record and answer are shared by the
 * tests, and Standin.waitFor guards each step whose result arrives later.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Store;

/** A visit from the map with its on-site records, visit plans, the review of records, visit rate. A promoter's 数据提报 reaches the same visit menu. */
public class VisitsTest extends StandinTest {
    /**
     * Company code from Standin.company(0); every account, customer and KT_CODE in these tests is
     * derived from it.
     */
    String code;
    /**
     * Account name returned by Standin.account(code, "G"); it is signed in for the approval,
     * review and team screens.
     */
    String g;
    /**
     * Account name returned by Standin.account(code, "Y"); the customer row is stored with this
     * name as its YWY_NAME.
     */
    String y;
    /**
     * The customer row added in setup; its NAME is the code the visit screens pass as kh_code and
     * KH_CODE.
     */
    Map<String, String> kh;

    /**
     * Runs before each test, so every test starts with one company, both accounts and exactly one
     * customer.
     */
    @Before
    public void salesmanWithACustomer() {
        code = Standin.company(0);
        g = Standin.account(code, "G");
        y = Standin.account(code, "Y");
        // web settings: own records open the list, not the track map; staff plan their own visits
        Store.find("COMPANY", "CODE", code).put("YG_SEE_WO_GJ", "0");
        Store.find("COMPANY", "CODE", code).put("KH_ZFJH_FLAG", "2");
        // Store.next and Store.add run under one lock, so no other add can slip between taking the
        // number and storing the row, and the generated name stays unique.
        synchronized (Store.class) {
            // added at the map point lat 30, lng 120 (the app sends the longitude as "la")
            kh = Store.add("CUSTOMER", "CODE", code, "NAME", "KH" + Store.next("CUSTOMER"), "YWY_NAME", y,
                    "KH_JIANCHENG", "西湖店", "NAME_S", "西湖百货有限公司", "DZ", "湖滨路1号", "OBJ_LB", "A", "OBJ_JB", "1",
                    "LA", "120000000", "LO", "30000000", "ZC_D", Store.today());
        }
        // Grants location before any screen is built, so the map and visit screens can take a fix
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Clicks the grid cell whose text matches, waiting first until the adapter has such a cell.
     * The cell's view comes from the adapter, and its position is used as both position and id.
     */
    static void tap(GridView grid, String text) {
        // The lookup runs again right after the wait, because the adapter may only have filled in
        // while waiting.
        Standin.waitFor(text, () -> CustomersTest.position(grid, text) >= 0);
        int p = CustomersTest.position(grid, text);
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
    }

    /**
     * Clicks row p without waiting, so callers must first wait until the adapter holds at least p
     * + 1 rows.
     */
    static void row(ListView list, int p) {
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    /**
     * Returns an empty string when no dialog has been shown, so callers can compare the result
     * without a null check.
     */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    /** The visit menu of the customer, as the map screen opens it for a user standing there. */
    Intent visitMenu() {
        // Values match what the map passes for a user at the customer: 30000000 and 120000000 are
        // the customer's 30 and 120 degrees times one million, and jl_kh "0" is checked in the
        // first test.
        return new Intent().putExtra("from", "客户数据提报").putExtra("kh_code", kh.get("NAME"))
                .putExtra("kh_name", "西湖店").putExtra("jh_msg", "").putExtra("la", "30000000").putExtra("lo", "120000000")
                .putExtra("jl_kh", "0");
    }

    /** Today's answer of the salesman to item n_xh at the customer. */
    Map<String, String> answer(String nxh) {
        // Scans every VISIT row and returns the first whose KH_CODE and N_XH match, or null. Tests
        // read that null as proof that nothing was stored.
        for (Map<String, String> v : Store.rows("VISIT"))
            if (kh.get("NAME").equals(v.get("KH_CODE")) && nxh.equals(v.get("N_XH"))) return v;
        return null;
    }

    /** 现场记录 of the visit menu, then item p (0-based) of the list; returns the item editor. */
    Edit_ywy_bfjl_Activity record(sub3_menu_zdsjtb_Grid_Activity menu, int p) {
        // Leaves the menu through its 现场记录 cell and opens the item list from the intent the menu
        // started.
        tap(menu.findViewById(R.id.GridView01), "现场记录");
        Intent it = shadowOf(menu).getNextStartedActivityForResult().intent;
        ywy_bfjl_Activity items = Robolectric.buildActivity(ywy_bfjl_Activity.class, it).setup().get();
        ListView lv = items.findViewById(R.id.ListView01);
        // The form has exactly four items, so p must be 0 to 3; the wait also keeps row() from
        // clicking before the list is loaded.
        Standin.waitFor("the form's items", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
        row(lv, p);
        // The editor is built from the intent the list started for a result, so it gets the item's
        // extras.
        return Robolectric.buildActivity(Edit_ywy_bfjl_Activity.class,
                shadowOf(items).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Full path: map, customer icon, visit menu, start, one text record, end. Each step checks its
     * Store row.
     */
    @Test
    public void visitsACustomerFromTheMapAndRecordsOnSiteData() {
        Standin.signIn(y);
        // 客户管理 → 计划外走访 (sub_menu_khgl_Grid_Activity puts form, ZDKH and JHN)
        Intent it = new Intent().putExtra("form", "计划外走访").putExtra("ZDKH", "1").putExtra("JHN", "0");
        list_kh_ywsj_Overlay map = Robolectric.buildActivity(list_kh_ywsj_Overlay.class, it).setup().get();
        // Places the user at the customer's own point, so the customer is within reach on the map.
        CustomersTest.fix(map, 30.0, 120.0);
        Standin.waitFor("the customers on the map", () -> map.getTitle().toString().contains("已有1个"));
        // The title must end with the count and the closing full-width bracket, so exactly one
        // customer is shown.
        assertTrue(map.getTitle().toString().endsWith("已有1个）"));

        // the page reports a tap on the customer's icon
        ((list_kh_ywsj_Overlay.JavaScriptInterface) CustomersTest.bridge(map)).showToast2("name:" + kh.get("NAME"));
        Intent visit = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(sub3_menu_zdsjtb_Grid_Activity.class.getName(), visit.getComponent().getClassName());
        assertEquals("0", visit.getStringExtra("jl_kh"));

        // The menu is built from the map's intent, so it carries the extras the map really sent.
        sub3_menu_zdsjtb_Grid_Activity menu = Robolectric.buildActivity(sub3_menu_zdsjtb_Grid_Activity.class, visit).setup().get();
        GridView grid = menu.findViewById(R.id.GridView01);
        tap(grid, "开始走访");
        // The start is confirmed by an alert, and the VISITTIME row then holds y as YWY_NAME.
        Standin.waitFor("the start", () -> Standin.anyAlert(shown -> shown.contains("开始走访")));
        Map<String, String> t = Store.find("VISITTIME", "KH_NAME", kh.get("NAME"));
        assertEquals(y, t.get("YWY_NAME"));

        // Position 1 is the second item, and its answer is stored with N_XH "2".
        Edit_ywy_bfjl_Activity item = record(menu, 1);     // 2-客户意见, a text item
        ((EditText) item.findViewById(R.id.msg)).setText("下周多送两箱");
        item.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the record to be stored", item::isFinishing);
        Map<String, String> a = answer("2");
        assertEquals("下周多送两箱", a.get("BDAAN"));
        // Visit records are filed under the company code plus "_BF".
        assertEquals(code + "_BF", a.get("KT_CODE"));

        tap(grid, "结束走访");
        // Ending the visit fills END on the VISITTIME row found at the start.
        Standin.waitFor("the end", () -> !t.get("END").isEmpty());
        Standin.waitFor("the end's answer", () -> ShadowToast.showedToast("正确登记"));
    }

    /**
     * A plan is added and submitted, then y's week view, g's approval list and g's team query each
     * show it.
     */
    @Test
    public void plansVisitsAndTheManagerSeesThem() {
        Standin.signIn(y);
        sub3_menu_zdsjtb_Grid_Activity menu = Robolectric.buildActivity(sub3_menu_zdsjtb_Grid_Activity.class, visitMenu()).setup().get();
        tap(menu.findViewById(R.id.GridView01), "计划调整");
        list_ywy_zf_jh_kh_xg_Activity plans = Robolectric.buildActivity(list_ywy_zf_jh_kh_xg_Activity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // A fresh customer has no plans, so the list first reports no records.
        Standin.waitFor("the empty plan list", () -> ShadowToast.showedToast("没有记录"));

        plans.findViewById(R.id.btnAdd).performClick();
        Intent add = shadowOf(plans).getNextStartedActivityForResult().intent;
        java.time.LocalDate d = java.time.LocalDate.now().plusDays(7);
        String rq = d.getYear() + "." + d.getMonthValue() + "." + d.getDayOfMonth();
        // Add_and_Edit_zf_jh_Activity returns the day and the plan text
        shadowOf(plans).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("CZ", "Edit_ZFJH")
                .putExtra("RQ_D", rq).putExtra("jh_msg", "补货并检查陈列").putExtra("position", "-1"));
        plans.findViewById(R.id.submitOk).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the plan to be stored", plans::isFinishing);
        Map<String, String> p = Store.find("VISITPLAN", "KH_NAME", kh.get("NAME"));
        assertEquals(d.format(Store.DATE), p.get("RQ"));
        assertEquals("补货并检查陈列", p.get("JH_MSG"));
        // The new plan is stored with ZT "1", and the approval list below shows it as submitted
        // and waiting for approval.
        assertEquals("1", p.get("ZT"));

        // 下周计划 of the salesman
        list_ywy_zf_jh_Activity week = Robolectric.buildActivity(list_ywy_zf_jh_Activity.class,
                new Intent().putExtra("jh_yue_zhou", "周").putExtra("ywy_name", y)).setup().get();
        // The title counts the planned visits, here the single plan just stored.
        Standin.waitFor("the plan days", () -> week.getTitle().toString().equals("计划走访1次"));

        // the manager: 审批周计划 → the salesman's plan, and 计划查询 of his team
        Standin.signIn(g);
        list_ywy_zf_jh_sp_Activity sp = Robolectric.buildActivity(list_ywy_zf_jh_sp_Activity.class, new Intent()
                .putExtra("jh_yue_zhou", "周").putExtra("ywy_name", y).putExtra("ywy_name_s", "Y员工")).setup().get();
        Standin.waitFor("the plan to approve", () -> sp.getTitle().toString().equals("计划走访1次"));
        ListView spl = sp.findViewById(R.id.ListView01);
        assertTrue(((Map<?, ?>) spl.getAdapter().getItem(0)).get("msg2").toString().contains("已提报，待审批"));

        select_rq_view_zfjh_Activity q = Robolectric.buildActivity(select_rq_view_zfjh_Activity.class,
                new Intent().putExtra("title", "计划查询")).setup().get();
        ((EditText) q.findViewById(R.id.ZZRQ)).setText(rq);
        q.findViewById(R.id.btnOk).performClick();
        ListView_wdxj_tj_kh_zfjh_Activity team = Robolectric.buildActivity(ListView_wdxj_tj_kh_zfjh_Activity.class,
                shadowOf(q).getNextStartedActivity()).setup().get();
        ListView tl = team.findViewById(R.id.ListView01);
        Standin.waitFor("the team's plans", () -> tl.getAdapter() != null && tl.getAdapter().getCount() == 1);
        assertEquals(y, ((Map<?, ?>) tl.getAdapter().getItem(0)).get("NAME"));
    }

    /**
     * A plan with ZT "2" already exists three days ahead; adding the same day must replace its
     * text, not add a second plan.
     */
    @Test
    public void addingADayAlreadyPlannedChangesThatDaysPlan() {
        java.time.LocalDate d = java.time.LocalDate.now().plusDays(3);
        Store.add("VISITPLAN", "CODE", code, "YWY_NAME", y, "KH_NAME", kh.get("NAME"), "RQ", d.format(Store.DATE),
                "JH_MSG", "送货", "SP_MSG", "", "ZT", "2");
        Standin.signIn(y);
        sub3_menu_zdsjtb_Grid_Activity menu = Robolectric.buildActivity(sub3_menu_zdsjtb_Grid_Activity.class, visitMenu()).setup().get();
        tap(menu.findViewById(R.id.GridView01), "计划调整");
        list_ywy_zf_jh_kh_xg_Activity plans = Robolectric.buildActivity(list_ywy_zf_jh_kh_xg_Activity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView l = plans.findViewById(R.id.ListView01);
        Standin.waitFor("the plan", () -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
        plans.findViewById(R.id.btnAdd).performClick();
        Intent add = shadowOf(plans).getNextStartedActivityForResult().intent;
        shadowOf(plans).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("CZ", "Edit_ZFJH")
                .putExtra("RQ_D", d.getYear() + "." + d.getMonthValue() + "." + d.getDayOfMonth())
                .putExtra("jh_msg", "送货并收款").putExtra("position", "-1"));
        // Checked right after the editor's answer and before submitting: the list still has one
        // row, so the day was merged locally.
        assertEquals(1, l.getAdapter().getCount());
        plans.findViewById(R.id.submitOk).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the change to be stored", plans::isFinishing);
        // The Store also holds a single VISITPLAN row, now with the new text.
        assertEquals(1, Store.rows("VISITPLAN").size());
        assertEquals("送货并收款", Store.find("VISITPLAN", "KH_NAME", kh.get("NAME")).get("JH_MSG"));
    }

    /**
     * y stores a text record; y's own list then shows it, and g reviews that item with a comment
     * and a score.
     */
    @Test
    public void recordsAreReviewedByTheManager() {
        Standin.signIn(y);
        sub3_menu_zdsjtb_Grid_Activity menu = Robolectric.buildActivity(sub3_menu_zdsjtb_Grid_Activity.class, visitMenu()).setup().get();
        Edit_ywy_bfjl_Activity item = record(menu, 1);
        ((EditText) item.findViewById(R.id.msg)).setText("店主要求多送货");
        item.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the record", item::isFinishing);

        // 查我的记录 of today (select_rq_zd_bf_Activity puts form and RQ)
        java.time.LocalDate d = java.time.LocalDate.now();
        String rq = d.getYear() + "." + d.getMonthValue() + "." + d.getDayOfMonth();
        // These extras match what select_rq_zd_bf_Activity puts for 查我的记录, with the day written
        // year.month.day.
        ywy_zdbf_list_kh_Activity mine = Robolectric.buildActivity(ywy_zdbf_list_kh_Activity.class,
                new Intent().putExtra("form", "查我的记录").putExtra("RQ", rq)).setup().get();
        ListView ml = mine.findViewById(R.id.ListView01);
        Standin.waitFor("my visits", () -> ml.getAdapter() != null && ml.getAdapter().getCount() == 1);
        // The row's NAME_S is the customer's KH_JIANCHENG value, not the NAME_S column of the
        // customer row.
        assertEquals("西湖店", ((Map<?, ?>) ml.getAdapter().getItem(0)).get("NAME_S"));

        Standin.signIn(g);
        // his visits of the day (as the track map opens them), the visit, then the item to review
        ywy_zdbf_list_kh_Activity his = Robolectric.buildActivity(ywy_zdbf_list_kh_Activity.class, new Intent()
                .putExtra("form", "").putExtra("YWY_NAME", y).putExtra("name_s", "").putExtra("RQ", rq)
                .putExtra("SP_FLAG", "1")).setup().get();
        ListView hl = his.findViewById(R.id.ListView01);
        Standin.waitFor("his visits", () -> hl.getAdapter() != null && hl.getAdapter().getCount() == 1);
        row(hl, 0);
        ywy_zdkhbf_view_Activity v = Robolectric.buildActivity(ywy_zdkhbf_view_Activity.class,
                shadowOf(his).getNextStartedActivityForResult().intent).setup().get();
        ListView vl = v.findViewById(R.id.ListView01);
        Standin.waitFor("the visit's items", () -> vl.getAdapter() != null && vl.getAdapter().getCount() == 4);
        // Row 1 is item 2, the one y answered.
        row(vl, 1);
        sp_ywy_zdbf_Activity review = Robolectric.buildActivity(sp_ywy_zdbf_Activity.class,
                shadowOf(v).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) review.findViewById(R.id.ps_msg)).setText("处理得好");
        review.findViewById(R.id.btnMf).performClick();
        review.findViewById(R.id.btnOk).performClick();
        // The wait ends once PS_MSG is non-empty. Every read goes through answer(), so each check
        // scans the VISIT rows again.
        Standin.waitFor("the review to be stored", () -> !answer("2").get("PS_MSG").isEmpty());
        assertEquals("处理得好", answer("2").get("PS_MSG"));
        assertEquals("10", answer("2").get("PS_FEN"));
        // The reviewer is recorded as the signed-in account g.
        assertEquals(g, answer("2").get("PS_NAME"));
    }

    /**
     * One started visit to the only customer makes y's rate 1 of 1, shown as "100.0%".
     */
    @Test
    public void theVisitRateCountsEachSubordinate() {
        Standin.signIn(y);
        sub3_menu_zdsjtb_Grid_Activity menu = Robolectric.buildActivity(sub3_menu_zdsjtb_Grid_Activity.class, visitMenu()).setup().get();
        tap(menu.findViewById(R.id.GridView01), "开始走访");
        // Waits only for the VISITTIME row; that alone counts the customer as visited.
        Standin.waitFor("the start", () -> Store.find("VISITTIME", "KH_NAME", kh.get("NAME")) != null);

        Standin.signIn(g);
        select_rq_tj_kh_zfl_Activity days = Robolectric.buildActivity(select_rq_tj_kh_zfl_Activity.class,
                new Intent().putExtra("form", "统计走访率").putExtra("ZDKH", "1").putExtra("JHN", "0")).setup().get();
        // Confirms the day picker with its preset dates; the started list screen is built from the
        // intent the picker sends.
        days.findViewById(R.id.btnOk).performClick();
        ListView_wdxj_tj_kh_zfl_Activity rate = Robolectric.buildActivity(ListView_wdxj_tj_kh_zfl_Activity.class,
                shadowOf(days).getNextStartedActivity()).setup().get();
        ListView l = rate.findViewById(R.id.ListView01);
        Standin.waitFor("the visit rate", () -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
        Map<?, ?> r = (Map<?, ?>) l.getAdapter().getItem(0);
        assertEquals(y, r.get("NAME"));
        assertEquals("已走访数：1", r.get("TB_COUNT"));
        assertEquals("总数：1    走访率：100.0%", r.get("KH_COUNT"));
    }

    /**
     * An empty text answer is refused on the device: a toast appears, the editor stays open and no
     * VISIT row exists.
     */
    @Test
    public void anEmptyTextRecordIsRefusedBeforeSending() {
        Standin.signIn(y);
        sub3_menu_zdsjtb_Grid_Activity menu = Robolectric.buildActivity(sub3_menu_zdsjtb_Grid_Activity.class, visitMenu()).setup().get();
        Edit_ywy_bfjl_Activity item = record(menu, 1);
        item.findViewById(R.id.btnOk).performClick();
        assertEquals("填写不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(!item.isFinishing());
        assertNull(answer("2"));
    }

    /**
     * The customer row disappears after the editor opened, so the refusal can only come from the
     * server's reply to the submit.
     */
    @Test
    public void aRefusalOfTheServerIsShownAndNothingIsStored() {
        Standin.signIn(y);
        sub3_menu_zdsjtb_Grid_Activity menu = Robolectric.buildActivity(sub3_menu_zdsjtb_Grid_Activity.class, visitMenu()).setup().get();
        Edit_ywy_bfjl_Activity item = record(menu, 1);
        // meanwhile the customer was deleted on the web
        Store.rows("CUSTOMER").remove(kh);
        ((EditText) item.findViewById(R.id.msg)).setText("下周多送两箱");
        item.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the server's answer", () -> Standin.anyAlert(shown -> shown.startsWith("没有这个客户")));
        // On refusal the editor stays open and no answer is stored.
        assertTrue(!item.isFinishing());
        assertNull(answer("2"));
    }

    /**
     * g opens the day report for the customer and y. It must show the customer's short name and
     * the START time stored for the visit.
     */
    @Test
    public void theVisitReportOfADayShowsTheVisit() {
        Standin.signIn(y);
        sub3_menu_zdsjtb_Grid_Activity menu = Robolectric.buildActivity(sub3_menu_zdsjtb_Grid_Activity.class, visitMenu()).setup().get();
        tap(menu.findViewById(R.id.GridView01), "开始走访");
        Standin.waitFor("the start", () -> Store.find("VISITTIME", "KH_NAME", kh.get("NAME")) != null);
        Standin.signIn(g);
        view_KHBF_xx_Activity v = Robolectric.buildActivity(view_KHBF_xx_Activity.class, new Intent()
                .putExtra("KH_NAME", kh.get("NAME")).putExtra("YWY_NAME", y).putExtra("RQ", Store.today())).setup().get();
        Standin.waitFor("the report", () -> ((TextView) v.findViewById(R.id.kh_name_s)).getText().toString().contains("西湖店"));
        assertTrue(((TextView) v.findViewById(R.id.bf_time)).getText().toString()
                .contains(Store.find("VISITTIME", "KH_NAME", kh.get("NAME")).get("START")));
    }
    /**
     * g's subordinate list shows y with one customer. Then y's 巡查结果 query opens an empty list and
     * shows the no-records alert.
     */
    @Test
    public void theManagerSeesHisStaffsCustomersAndNoSuperiorCheckIsAnEmptyList() {
        Standin.signIn(g);
        ListView_wdxj_list_kh_Activity staff = Robolectric.buildActivity(ListView_wdxj_list_kh_Activity.class,
                new Intent().putExtra("title", "下级客户")).setup().get();
        ListView sl = staff.findViewById(R.id.ListView01);
        Standin.waitFor("the staff", () -> sl.getAdapter() != null && sl.getAdapter().getCount() == 1);
        assertEquals("客户数：1", ((Map<?, ?>) sl.getAdapter().getItem(0)).get("TB_COUNT"));

        // 巡查结果 of the salesman: no superior has checked his customers
        Standin.signIn(y);
        select_rq_view_sjxc_Activity q = Robolectric.buildActivity(select_rq_view_sjxc_Activity.class,
                new Intent().putExtra("title", "巡查结果")).setup().get();
        q.findViewById(R.id.btnOk).performClick();
        Intent it = shadowOf(q).getNextStartedActivity();
        // The check results are filed under the company code plus "_JLXC".
        assertEquals(code + "_JLXC", it.getStringExtra("KT_CODE"));
        // The screen is only set up; the test needs nothing from it but its alert.
        Robolectric.buildActivity(ywy_view_jlxc_list_kh_Activity.class, it).setup();
        Standin.waitFor("the empty list", () -> Standin.anyAlert(shown -> shown.equals("没有记录。")));
    }

    /**
     * A promoter tied to the customer through ZD_NAME reaches the same visit menu, with the
     * customer's code, from the 数据提报 cell.
     */
    @Test
    public void aPromotersDataTileReachesTheSameVisitMenu() {
        String c = Standin.account(code, "C");
        Store.find("STAFF", "NAME", c).put("ZD_NAME", kh.get("NAME"));   // bound to the shop on the web
        Standin.signIn(c);
        menu_cxy_Grid_Activity menu = leftAtTheEnd(Robolectric.buildActivity(menu_cxy_Grid_Activity.class).setup()).get();
        // Runs the tasks the menu posted during setup, so it is listening before the location
        // broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // the location service reports the promoter at the shop
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zdt.zzb.action.ZZB_location")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("la", "30000000").putExtra("lo", "120000000"));
        // Delivers the broadcast to the menu before the cell is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = menu.findViewById(R.id.GridView01);
        tap(grid, "数据提报");
        Standin.waitFor("the visit menu", () -> {
            Intent i = shadowOf(menu).peekNextStartedActivity();
            if (i == null) tap(grid, "数据提报");     // the shop's reply may still be on its way
            return shadowOf(menu).peekNextStartedActivity() != null;
        });
        Intent visit = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(sub3_menu_zdsjtb_Grid_Activity.class.getName(), visit.getComponent().getClassName());
        assertEquals(kh.get("NAME"), visit.getStringExtra("kh_code"));
        assertEquals("0", visit.getStringExtra("jl_kh"));
    }

    /**
     * After y stores one record, g's 审下级记录 list has one row for y, with one visited customer.
     */
    @Test
    public void theManagersReviewListsTheSubordinateWithHisVisitedCustomers() {
        Standin.signIn(y);
        sub3_menu_zdsjtb_Grid_Activity menu = Robolectric.buildActivity(sub3_menu_zdsjtb_Grid_Activity.class, visitMenu()).setup().get();
        Edit_ywy_bfjl_Activity item = record(menu, 1);
        ((EditText) item.findViewById(R.id.msg)).setText("店主要求多送货");
        item.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the record", item::isFinishing);

        // the manager: 审下级记录 lists the salesman with his visited customers
        Standin.signIn(g);
        select_rq_zd_bf_Activity sday = Robolectric.buildActivity(select_rq_zd_bf_Activity.class,
                new Intent().putExtra("title", "审下级记录")).setup().get();
        sday.findViewById(R.id.btnOk).performClick();
        Intent sub = shadowOf(sday).getNextStartedActivity();
        ListView_wdxj_zdbf_sp_Activity team = Robolectric.buildActivity(ListView_wdxj_zdbf_sp_Activity.class, sub).setup().get();
        ListView tl = team.findViewById(R.id.ListView01);
        Standin.waitFor("the team", () -> tl.getAdapter() != null && tl.getAdapter().getCount() == 1);
        // The count is of visited customers; y has one.
        assertEquals("拜访客户数：1", ((Map<?, ?>) tl.getAdapter().getItem(0)).get("TB_COUNT"));

        assertEquals(y, ((Map<?, ?>) tl.getAdapter().getItem(0)).get("NAME"));
    }

    /**
     * A check-in from yesterday is missing from today's view and appears after the filter picks
     * yesterday as both start and end.
     */
    @Test
    public void theCheckInsOfTheDayPickedInTheFilterAreListed() {
        java.time.LocalDate d = java.time.LocalDate.now().minusDays(1);
        // XROWID comes from Store.next, so the row gets the next number in CHECKIN.
        Store.add("CHECKIN", "XROWID", "" + Store.next("CHECKIN"), "CODE", code, "YWY_NAME", y, "TYPE", "D",
                "RQ", d.format(Store.DATE), "TIME", "09:30", "KH_CODE", kh.get("NAME"), "BEIZHU", "补货", "DZ", "湖滨路1号");
        Standin.signIn(g);
        // his row of the day report (ListView_YWY_RBD_Activity puts NAME and RQ): nothing today
        list_KHBF_qiandao_Activity list = Robolectric.buildActivity(list_KHBF_qiandao_Activity.class,
                new Intent().putExtra("NAME", y).putExtra("RQ", Store.today())).setup().get();
        // Today has no check-ins, so the first load only shows the toast.
        Standin.waitFor("no check-in today", () -> ShadowToast.showedToast("没有签到记录"));
        // 筛选: yesterday
        list.findViewById(R.id.system_wo_button).performClick();
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        select_rq_Activity day = Robolectric.buildActivity(select_rq_Activity.class, pick).setup().get();
        String rq = d.getYear() + "." + d.getMonthValue() + "." + d.getDayOfMonth();
        ((EditText) day.findViewById(R.id.QSRQ)).setText(rq);
        ((EditText) day.findViewById(R.id.ZZRQ)).setText(rq);
        day.findViewById(R.id.btnOk).performClick();
        // Hands the picker's own result intent back to the list, as the system would when the
        // picker finishes.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(day).getResultIntent());
        ListView l = list.findViewById(R.id.ListView01);
        Standin.waitFor("yesterday's check-in", () -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
        // The row's msg0 text shows the check-in's BEIZHU.
        assertEquals("补货", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.msg0)).getText().toString());
    }

    /**
     * The day picker titled 查我的记录 opens y's own record list and passes the same title on as its
     * form extra.
     */
    @Test
    public void ownRecordsOfADayOpenFromTheDatePicker() {
        Standin.signIn(y);
        select_rq_zd_bf_Activity day = Robolectric.buildActivity(select_rq_zd_bf_Activity.class,
                new Intent().putExtra("title", "查我的记录")).setup().get();
        day.findViewById(R.id.btnOk).performClick();
        Intent it = shadowOf(day).getNextStartedActivity();
        assertEquals(ywy_zdbf_list_kh_Activity.class.getName(), it.getComponent().getClassName());
        assertEquals("查我的记录", it.getStringExtra("form"));
    }
}
