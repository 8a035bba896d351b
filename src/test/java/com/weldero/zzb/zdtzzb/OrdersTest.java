/*
 * Drives the order clerk's and the deliverer's screens under Robolectric, working on orders
 * already held in standin.Store. Each test signs an account in, builds the first screen with
 * Robolectric.buildActivity, and moves into child screens with open(), which taps a row and builds
 * the next activity from the intent that tap started. back() then hands a finished child's result
 * to its caller, which is how a list learns that a line was edited. review() and product() post
 * straight to the server endpoints to set up state a test does not drive through screens, and
 * order() reads an order's row for checks.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.baidu.list_dd_psdd_Overlay;
import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import standin.Store;
import standin.Wire;

/**
 * The order clerk's jobs (role D), each started as menu_ddy_Grid_Activity starts it (its
 * tiles 订单审核, 配送调度, 订单查询, 指导价、库存 start these screens with no extras, or with the dates
 * the date picker returns), against the stand-in. The orders are the stand-in's seed (orders.seed):
 * the app places none. Delivery (role F) is switched off in menu_shy (订单管理被注释); its screens are
 * started directly.
 */
public class OrdersTest extends StandinTest {
    /**
     * DD_CODE values of the two orders the tests use; FIRST is row 0 of the clerk's index, for
     * customer KH0001.
     */
    static final String FIRST = "20261201093015", SECOND = "20261203150210";

    @Test
    public void clerkReviewsAnOrder() {
        Standin.signIn(Standin.account(Standin.company(0), "D"));
        Activity index = Robolectric.buildActivity(ListView_ddy_dd_index_Activity.class).setup().get();
        // Two pending orders, whose total of 329.4 shows in the title.
        ListView orders = rows(index, 2);
        assertEquals("汇总金额：329.4", index.getTitle().toString());
        Activity list = open(orders, 0, ListView_ddy_dd_list_Activity.class);
        assertEquals("华联超市解放路店（KH0001） - 确认：已确认", list.getTitle().toString());
        ListView lines = rows(list, 2);

        Activity edit = open(lines, 0, Edit_ddy_ddsh_Activity.class);
        ((EditText) edit.findViewById(R.id.DD_SL)).setText("18");
        // With DD_SL at 18, pressing btnXDJ and btnZPS makes the amount 117.0, which is 18 × 6.5.
        edit.findViewById(R.id.btnXDJ).performClick();
        edit.findViewById(R.id.btnZPS).performClick();
        assertEquals("117.0", ((EditText) edit.findViewById(R.id.DD_JE)).getText().toString());
        edit.findViewById(R.id.btnOk).performClick();
        back(list, edit);
        edit = open(lines, 1, Edit_ddy_ddsh_Activity.class);
        edit.findViewById(R.id.btnXDS).performClick();
        edit.findViewById(R.id.btnXDJ).performClick();
        edit.findViewById(R.id.btnZPS).performClick();
        edit.findViewById(R.id.btnOk).performClick();
        back(list, edit);

        // butt3 submits the review, which finishes the list with a toast.
        list.findViewById(R.id.butt3).performClick();
        Standin.waitFor("the review sent", list::isFinishing);
        assertEquals("订单正确提交", ShadowToast.getTextOfLatestToast());
        Map<String, String> o = order(FIRST);
        assertEquals("已审核", o.get("DD_ZT"));
        assertEquals("251.4", o.get("DDY_JE"));
        Map<String, String> line = Store.where("ORDERLINE", r -> r.get("CODE").equals(o.get("CODE")) && "1".equals(r.get("ROWIDX"))).get(0);
        assertEquals("18:6.5:2", line.get("DDY_SL") + ":" + line.get("DDY_DJ") + ":" + line.get("DDY_ZP_SL"));
        // Returning to the index reloads it; the reviewed order drops out and 1 row is left.
        back(index, list);
        Standin.waitFor("the list reloaded", () -> orders.getAdapter().getCount() == 1);
    }

    @Test
    public void reviewRefusedByItsOwnChecksSendsNothing() {
        Standin.signIn(Standin.account(Standin.company(0), "D"));
        Activity index = Robolectric.buildActivity(ListView_ddy_dd_index_Activity.class).setup().get();
        // The second order has one line, and its customer has no confirmation phone.
        Activity list = open(rows(index, 2), 1, ListView_ddy_dd_list_Activity.class);
        ListView lines = rows(list, 1);
        assertEquals("该客户未设置订单确认手机", ((TextView) list.findViewById(R.id.kh_phone)).getText().toString());

        Activity edit = open(lines, 0, Edit_ddy_ddsh_Activity.class);
        // Pressing only btnXDJ leaves the line incomplete, so btnOk is refused with a toast and
        // the editor stays open.
        edit.findViewById(R.id.btnXDJ).performClick();
        edit.findViewById(R.id.btnOk).performClick();
        assertEquals("数量 或 赠品错", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Submitting with a line still unreviewed lists it in an alert as row - model - name and
        // sends nothing, so the order stays "待审核".
        list.findViewById(R.id.butt3).performClick();
        assertEquals("如下产品未审核：\n1 - SN500 - 原味酸奶500g\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(list.isFinishing());
        assertEquals("待审核", order(SECOND).get("DD_ZT"));
        // Rows whose CODE is "*" are skipped, as order() also does.
        assertEquals("0", Store.where("ORDERLINE", r -> "3".equals(r.get("ROWIDX")) && !"*".equals(r.get("CODE"))).get(0).get("DDY_SL"));
    }

    @Test
    public void dispatchShowsTheReviewedOrderOnTheMap() {
        String d = Standin.account(Standin.company(0), "D");
        // The order is reviewed first so that it reaches the dispatch list.
        review(d);
        Activity index = Robolectric.buildActivity(ListView_psdd_dd_index_Activity.class).setup().get();
        ListView orders = rows(index, 1);
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        // The tap starts the map with the order code and la/lo extras; the overlay is then set up
        // from that same intent.
        Intent map = Standin.started("list_dd_psdd_Overlay");
        assertEquals(FIRST, map.getStringExtra("dd_code"));
        assertEquals("39915000", map.getStringExtra("la"));
        assertEquals("116404000", map.getStringExtra("lo"));
        Robolectric.buildActivity(list_dd_psdd_Overlay.class, map).setup();
    }

    @Test
    public void queryShowsTheOrdersOfTheDaysWithTheirStages() {
        review(Standin.account(Standin.company(0), "D"));
        // Dates use the unpadded year.month.day form.
        Activity index = query("2026.12.1", "2026.12.10");
        ListView orders = rows(index, 2);
        assertEquals("汇总金额：329.4", index.getTitle().toString());
        Activity list = open(orders, 0, ListView_ddcx_list_Activity.class);
        // 264.4 is the amount from review(): 20 × 6.5 + 48 × 2.8 = 130 + 134.4.
        assertEquals("264.4", ((TextView) list.findViewById(R.id.ddy_je)).getText().toString());
        ListView lines = rows(list, 2);
        assertEquals("48", ((Map<?, ?>) lines.getAdapter().getItem(1)).get("DDY_SL"));
        assertEquals("已审核", ((Map<?, ?>) orders.getAdapter().getItem(0)).get("DD_ZT"));
        assertEquals("待审核", ((Map<?, ?>) orders.getAdapter().getItem(1)).get("DD_ZT"));
    }

    @Test
    public void emptyOrderListShowsTheCodesText() {
        Standin.signIn(Standin.account(Standin.company(0), "D"));
        // Today's date in the same unpadded form, e.g. 2026.1.5.
        String today = LocalDate.now().getYear() + "." + LocalDate.now().getMonthValue() + "." + LocalDate.now().getDayOfMonth();
        Activity index = query(today, today);
        // The title changes to "汇总金额：0" when the answer arrives, so the test waits on it before
        // reading the toast.
        Standin.waitFor("the answer", () -> "汇总金额：0".equals(index.getTitle().toString()));
        assertEquals("没有订单", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) index.findViewById(R.id.ListView01)).getAdapter().getCount());
    }

    @Test
    public void clerkSetsGuidePriceAndStock() {
        Standin.signIn(Standin.account(Standin.company(0), "D"));
        // Adds a group first; the path code it returns becomes the product's CPLX_STR.
        String group = product("&CZ=ADD_SHANGPIN_FZ&CPLX_STR=&CP_NAME=乳品&CXLD=&GJSM=");
        product("&CZ=ADD_SHANGPIN&CPLX_STR=" + group + "&TM_CODE=6901234500011&XH=SN500&CP_NAME=原味酸奶500g&GG_BZ=500g"
                + "&BZJIAGE=7&ZDFL=&CXLD=&GJSM=&TYPE=A");
        Activity top = Robolectric.buildActivity(ListView_list_shangpin_dd_chjg_Activity.class).setup().get();
        // Tapping the group opens the same activity one level down, where the product is the only
        // row.
        Activity sub = open(rows(top, 1), 0, ListView_list_shangpin_dd_chjg_Activity.class);
        Activity edit = open(rows(sub, 1), 0, Edit_dd_chjg_Activity.class);
        ((EditText) edit.findViewById(R.id.DD_DJ)).setText("5.9");
        ((EditText) edit.findViewById(R.id.KC)).setText("120");
        edit.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the price saved", edit::isFinishing);
        assertEquals("正确完成", ShadowToast.getTextOfLatestToast());
        Map<String, String> p = Store.find("PRODUCT", "TM_CODE", "6901234500011");
        assertEquals("5.9/120", p.get("CHJG") + "/" + p.get("KC"));
        back(sub, edit);
        assertEquals("5.9", ((Map<?, ?>) ((ListView) sub.findViewById(R.id.ListView01)).getAdapter().getItem(0)).get("dj"));
        // FIRST's order lines now carry the new stock and price for SN500 as KC and CKJ.
        String lines = Standin.post("/zdt/zzb_daibanshiyi.jsp", "&CZ=DD_XD_LIST&DD_CODE=" + FIRST + "&Msession=" + session());
        assertTrue(lines, lines.contains("&ROWIDX=1&NAME=原味酸奶500g") && lines.contains("&KC=120&CKJ=5.9&"));
    }

    @Test
    public void delivererConfirmsTheDelivery() {
        String code = Standin.company(0);
        String d = Standin.account(code, "D");
        String f = Standin.account(code, "F");
        // Sets P_NAME in f's STAFF row to d before the order is reviewed and dispatched.
        Store.find("STAFF", "NAME", f).put("P_NAME", d);
        review(d);
        DispatchTest.dispatch(FIRST);
        Standin.signIn(f);
        Activity index = Robolectric.buildActivity(ListView_shy_dd_index_Activity.class).setup().get();
        Activity list = open(rows(index, 1), 0, ListView_shy_dd_list_Activity.class);
        assertEquals("华联超市解放路店 - 送货单品", ((TextView) list.findViewById(R.id.ddtitle)).getText().toString());
        ListView lines = rows(list, 2);
        // Each of the two lines is confirmed with btnXDS and btnOk, and its result is handed back
        // to the list.
        for (int i = 0; i < 2; i++) {
            Activity edit = open(lines, i, Edit_shy_shqr_Activity.class);
            edit.findViewById(R.id.btnXDS).performClick();
            edit.findViewById(R.id.btnOk).performClick();
            back(list, edit);
        }
        list.findViewById(R.id.submit_rl).performClick();
        Standin.waitFor("the delivery sent", list::isFinishing);
        assertEquals("送达确认正确提交", ShadowToast.getTextOfLatestToast());
        Map<String, String> o = order(FIRST);
        // SHY_JE equals the reviewed 264.4, and SHY_RQ_D is Store.today().
        assertEquals("已送达/264.4/" + Store.today(), o.get("DD_ZT") + "/" + o.get("SHY_JE") + "/" + o.get("SHY_RQ_D"));
    }

    // ------------------------------------------------------------------ helpers

    /** The clerk d reviews the first order with its ordered quantities, as the review screen sends it. */
    static void review(String d) {
        Standin.signIn(d);
        // MSG holds one ~-terminated entry per line, as row:quantity:price:DDY_ZP_SL; 1:20:6.5:2
        // and 2:48:2.8:0 add up to 264.4.
        String r = Standin.post("/zdt/zzb_ml.jsp", "&CZ=XDDY_SUBMIT&DD_CODE=" + FIRST + "&MSG=1:20:6.5:2~2:48:2.8:0~&Msession=" + session());
        assertEquals("ok:", r);
    }

    /** 订单查询: the order list for the dates menu_ddy passes on from the date picker. */
    static Activity query(String from, String to) {
        // QSRQ carries the start date and ZZRQ the end date.
        Intent i = new Intent().putExtra("QSRQ", from).putExtra("ZZRQ", to);
        return Robolectric.buildActivity(ListView_ddcx_index_Activity.class, i).setup().get();
    }

    /** Adds a product or group as the product editors send it; returns its path code. */
    static String product(String form) {
        String r = Standin.post("/zdt/zzb_daibanshiyi.jsp", form + "&Msession=" + session());
        assertTrue(r, r.startsWith("ok:"));
        // Returns the text after the first comma; a reply with no comma gives indexOf -1, so
        // substring(0) returns the whole reply.
        return r.substring(r.indexOf(',') + 1);
    }

    static String session() {
        // The Msession the app saved at sign-in, or "" when none is stored.
        return config.context.getSharedPreferences("SETTING_PREF", 4).getString("Msession", "");
    }

    static Map<String, String> order(String ddCode) {
        // First ORDER row with that DD_CODE whose CODE is not "*"; if there is none, get(0) fails.
        return Store.where("ORDER", r -> ddCode.equals(r.get("DD_CODE")) && !"*".equals(r.get("CODE"))).get(0);
    }

    /** The screen's list, once it holds n rows. */
    static ListView rows(Activity a, int n) {
        ListView l = a.findViewById(R.id.ListView01);
        // Waits until an adapter exists and holds exactly n rows; any other count times out in
        // waitFor.
        Standin.waitFor(n + " rows", () -> l.getAdapter() != null && l.getAdapter().getCount() == n);
        return l;
    }

    /** Taps row p and starts the screen it opens, with the extras it was given. */
    static <T extends Activity> T open(ListView l, int p, Class<T> next) {
        l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
        // Builds the child from the intent the tap actually started, found by simple class name,
        // so it gets the same extras.
        return Robolectric.buildActivity(next, Standin.started(next.getSimpleName())).setup().get();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void back(Activity caller, Activity done) {
        // Checks that the child has finished, so a refused edit fails here instead of passing on
        // an unset result.
        assertTrue(done.isFinishing());
        // The child's own starting intent identifies the request, so the caller must have started
        // it for a result.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
