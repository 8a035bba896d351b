package com.weldero.zzb.zdtzzb;

import static com.weldero.zzb.zdtzzb.MessagesTest.ask;
import static com.weldero.zzb.zdtzzb.MessagesTest.back;
import static com.weldero.zzb.zdtzzb.MessagesTest.click;
import static com.weldero.zzb.zdtzzb.MessagesTest.clickRow;
import static com.weldero.zzb.zdtzzb.MessagesTest.idle;
import static com.weldero.zzb.zdtzzb.MessagesTest.intent;
import static com.weldero.zzb.zdtzzb.MessagesTest.list;
import static com.weldero.zzb.zdtzzb.MessagesTest.row;
import static com.weldero.zzb.zdtzzb.MessagesTest.rows;
import static com.weldero.zzb.zdtzzb.MessagesTest.start;
import static com.weldero.zzb.zdtzzb.MessagesTest.text;
import static com.weldero.zzb.zdtzzb.MessagesTest.type;
import static com.weldero.zzb.zdtzzb.MessagesTest.waitRows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.Store;

/**
 * The business reports (统计报表) and their filters, against the server stand-in. Their tile
 * (查询统计) is switched off in this version, so each report starts as its caller starts it: 拜访日报
 * from select_rq_rbd_Activity, the composite reports with the extras of the report that opens them.
 * The figures are computed by the stand-in from what the staff stored through it: customers
 * (zzb_add_kh.jsp), sales at a shop (ADD_SALES_LIST) and on-site visit records (YWY_BFJL_SUBMIT).
 * Last, the customer daily report that a visit fills in (kh_ywsj_xx, ywy_kh_rb_xx.jsp).
 */
public class BusinessReportsTest extends StandinTest {
    String code, g, y, y2, kh1;

    @Before
    public void company() {
        // Runs before each test, so each test reads the data stored here; the reports count rows
        // for g, y and y2 only, three in all.
        code = Standin.company(0);
        Standin.account(code, "A");
        g = Standin.account(code, "G");
        y = Standin.account(code, "Y");
        y2 = Standin.account(code, "Y");
        // the company's customer categories, as it defines them on the web
        Store.find("COMPANY", "CODE", code).put("KHLB_NEW",
                "A,经销商,1^A1,一级,1^A2,二级,1^A3,三级,1^B,门店,1^B1,A类,1^B2,B类,1^B3,C类,1");
        for (String u : new String[]{g, y, y2}) Standin.signIn(u);
        // By KHLB_NEW, A1 is 一级 under A 经销商, B2 is B类 and B1 is A类 under B 门店; so y has one 经销商
        // and one B类 store, while y2 has only an A类 store, which the class-B filter relies on.
        kh1 = customer(y, "东城批发部", "东城批发", "A", "A1", "1");
        customer(y, "南街便利店", "南街便利", "B", "B2", "0");
        customer(y2, "西区超市", "西区超市", "B", "B1", "1");
        // y's sales at 东城批发 today: 3 of 6901 (stock 2, below its minimum 5), 10 of 6902 (out of stock, not on display)
        sale(y, kh1, "6901", "3", "300", "2", "5", "1");
        sale(y, kh1, "6902", "10", "150", "0", "0", "0");
        // y's on-site record at 东城批发, 120 m from it
        assertEquals("ok:", ask(y, "/zdt/zzb_ml4.jsp", "&CZ=YWY_BFJL_SUBMIT&KH_CODE=" + kh1 + "&KT_CODE=" + code
                + "_BF&N_XH=2&TX=1&Title=客户意见&msg=要新品&PIC_NAME=&lo=0&la=0&jl_kh=120&LXJL=0"));
    }

    String customer(String user, String name, String jc, String lb, String jb, String zt) {
        // The reply must start with "ok:"; whatever follows it, trimmed, is taken as the new
        // customer's code.
        String r = ask(user, "/zdt/zzb_add_kh.jsp", "&NAME_S=" + name + "&KH_JIANCHENG=" + jc + "&OBJ_LB=" + lb + "&OBJ_JB=" + jb
                + "&OBJ_ZT=" + zt);
        assertEquals("ok:", r.substring(0, 3));
        return r.substring(3).trim();
    }

    void sale(String user, String kh, String tm, String count, String jine, String kc, String kcMin, String cl) {
        // Only the first three characters of the reply are checked, so any text after "ok:" is
        // ignored.
        assertEquals("ok:", ask(user, "/zdt/zzb_daibanshiyi.jsp", "&CZ=ADD_SALES_LIST&KH_NAME=" + kh + "&CPTM_CODE=" + tm
                + "&COUNT=" + count + "&JINE=" + jine + "&KC_COUNT=" + kc + "&KC_MIN=" + kcMin + "&CL_COUNT=" + cl).substring(0, 3));
    }

    /** The text of view id in row i of a report whose adapter hands out no row maps. */
    static String cell(Activity a, int i, int id) {
        // getView with a null convertView builds a fresh row view, so this works even when the
        // adapter hands out no row maps; the cast fails if id is not a TextView.
        ListView l = list(a);
        View v = l.getAdapter().getView(i, null, l);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Rows are searched by their NAME_S cell, so the tests need not know the report's row order;
     * the first match wins, and a missing name fails with that name.
     */
    static int rowOf(Activity a, String nameS) {
        for (int i = 0; i < rows(a); i++) if (nameS.equals(cell(a, i, R.id.NAME_S))) return i;
        throw new AssertionError("no row " + nameS);
    }

    String nameS(String user) {
        // NAME_S in STAFF is the name the reports print, which is why rows are matched on it, not
        // on the account name.
        return Store.find("STAFF", "NAME", user).get("NAME_S");
    }

    @Test
    public void theVisitDayReportCountsWhatTheStaffStored() {
        Standin.signIn(g);
        Activity picker = start(intent("select_rq_rbd_Activity").putExtra("title", "拜访日报")).get();
        click(picker, R.id.btnOk);
        Activity report = start(Standin.started("ListView_YWY_RBD_Activity")).get();
        waitRows(report, 3); // g, then his staff y and y2
        int i = rowOf(report, nameS(y));
        // y's two customers, 东城批发 and 南街便利; y2's 西区超市 is not counted in his row.
        assertEquals("2", cell(report, i, R.id.KH_COUNT));
        assertEquals("450", cell(report, i, R.id.JINE));
        assertEquals("1", cell(report, i, R.id.TJSJ_KHS)); // visits: one customer-day
        assertEquals("120", cell(report, i, R.id.MAX_JULI));
        assertEquals("1", cell(report, i, R.id.KHGJ_CS)); // one stock alarm
        assertEquals("1", cell(report, i, R.id.WXL_WXX_KHS)); // 南街便利: no sale, no visit
        assertEquals("1", cell(report, i, R.id.KH_JXS_1));
        assertEquals("1", cell(report, i, R.id.KH_DM_B));

        // another day from the date button (select_rq_Activity): nothing was sold the day before
        click(report, R.id.system_wo_button);
        Intent req = Standin.started("select_rq_Activity");
        ActivityController<? extends Activity> d = start(req);
        // The pattern y.M.d writes year, month and day with dots and without leading zeros.
        String yesterday = java.time.LocalDate.now().minusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("y.M.d"));
        type(d.get(), R.id.QSRQ, yesterday);
        type(d.get(), R.id.ZZRQ, yesterday);
        click(d.get(), R.id.btnOk);
        // back(...) delivers the picker's result to the report, which then reloads; the wait below
        // repeats until the reload has replaced today's figures.
        back(d, report, req);
        Standin.waitFor("the day before", () -> rows(report) == 3 && "0".equals(cell(report, rowOf(report, nameS(y)), R.id.JINE)));
        assertEquals("0", cell(report, rowOf(report, nameS(y)), R.id.TJSJ_KHS));
    }

    @Test
    public void theCompositeReportsClassBFilterKeepsOnlyStaffWithClassBCustomers() {
        Standin.signIn(g);
        Activity report = start(intent("ListView_YWY_ZHBB_Activity").putExtra("title", "综合月报").putExtra("RQ", Store.today())
                .putExtra("BB_TYPE", "C").putExtra("YWY_NAME", "")).get();
        waitRows(report, 3);
        int i = rowOf(report, nameS(y));
        assertEquals("450", cell(report, i, R.id.JINE));
        assertEquals("1", cell(report, i, R.id.KH_ZCHZ));
        assertEquals("1", cell(report, i, R.id.KH_ZZKF));
        // y2's only customer, 西区超市, is B1, an A类 store.
        assertEquals("1", cell(report, rowOf(report, nameS(y2)), R.id.KH_DM_A));

        click(report, R.id.system_wo_button); // 筛选
        Intent req = Standin.started("ListView_YWY_select_shaixuan_tj_Activity");
        ActivityController<? extends Activity> f = start(req);
        ((Spinner) f.get().findViewById(R.id.B_KHS_FLAG)).setSelection(1); // B类客户数 大于 0
        // Lets the spinner's selection take effect before the text and OK are entered.
        idle();
        type(f.get(), R.id.B_KHS_STR, "0");
        click(f.get(), R.id.btnOk);
        back(f, report, req);
        // B类客户数 > 0 keeps y, whose 南街便利 is B2; y2 has only A类 stores and g has no customers, so
        // both drop out.
        assertEquals(1, rows(report));
        assertEquals(nameS(y), cell(report, 0, R.id.NAME_S));
    }

    @Test
    public void theProductReportOfOnePersonIsFilteredBySales() {
        Standin.signIn(g);
        Activity report = start(intent("ListView_YWY_DPTJ_BB_Activity").putExtra("title", "单品日报").putExtra("RQ", Store.today())
                .putExtra("BB_TYPE", "A").putExtra("YWY_NAME", y).putExtra("YWY_NAME_S", nameS(y))).get();
        waitRows(report, 2);
        // Rows come in barcode order here: 6901 has the stock alarm (stock 2 < 5), and 6902 is out
        // of stock (DUANH) and not on display (WCL_KHS).
        Map<String, Object> first = row(report, 0), second = row(report, 1);
        assertEquals("6901", first.get("TM_CODE"));
        assertEquals("3", first.get("COUNT"));
        assertEquals("1", first.get("KCGJ"));
        assertEquals("1", second.get("DUANH"));
        assertEquals("1", second.get("WCL_KHS"));

        click(report, R.id.system_wo_button); // 筛选 → select_shaixuan_tj_Activity
        Intent req = Standin.started("select_shaixuan_tj_Activity");
        assertEquals("筛选条件", req.getStringExtra("Operation"));
        ActivityController<? extends Activity> f = start(req);
        ((Spinner) f.get().findViewById(R.id.XL_FLAG)).setSelection(1); // 销量 大于 5
        idle();
        type(f.get(), R.id.XL_STR, "5");
        click(f.get(), R.id.btnOk);
        back(f, report, req);
        // 销量 > 5 drops 6901 (3 sold) and keeps 6902 (10 sold).
        assertEquals(1, rows(report));
        assertEquals("6902", row(report, 0).get("TM_CODE"));
    }

    @Test
    public void aCustomersReportLeadsToItsProducts() {
        Standin.signIn(g);
        Activity customers = start(intent("ListView_KH_ZHBB_Activity").putExtra("title", "综合日报").putExtra("RQ", Store.today())
                .putExtra("BB_TYPE", "A").putExtra("YWY_NAME", y).putExtra("YWY_NAME_S", nameS(y))).get();
        waitRows(customers, 2);
        // The two customers may come in either order, so i is found by kh1 and 1 - i is 南街便利.
        int i = kh1.equals(row(customers, 0).get("NAME")) ? 0 : 1;
        assertEquals("13", row(customers, i).get("XL"));
        assertEquals("450", row(customers, i).get("JINE"));
        assertEquals("明星", row(customers, i).get("KH_STAR_LB"));
        assertEquals("一级经销商", row(customers, i).get("OBJ_LB"));
        assertEquals("1", row(customers, i).get("KCGJ_CS"));
        assertEquals("瘦狗", row(customers, 1 - i).get("KH_STAR_LB")); // 南街便利: neither sold nor visited
        clickRow(customers, i);
        Activity products = start(Standin.started("ListView_KH_DPBB_Activity")).get();
        waitRows(products, 2);
        // The product rows of 东城批发 keep the stock and minimum that were sent with each sale.
        assertEquals("2", row(products, 0).get("KC_COUNT"));
        assertEquals("5", row(products, 0).get("KC_MIN"));
        assertEquals("0", row(products, 1).get("KC_COUNT"));
    }

    /** The customer daily report of a visit (kh_ywsj_xx, which no menu opens yet) at 东城批发, as the
     *  visit would open it, after y stored one there earlier today. */
    Intent customerReport() {
        Standin.signIn(y);
        // CZ=2 stores the same text in all six fields, which the screen then shows back as 上午促销
        // once it loads.
        StringBuilder stored = new StringBuilder("&CZ=2&kh_code=" + kh1 + "&wt_code=0");
        for (String f : new String[]{"hdzx", "jpdt", "scfk", "wtjy", "gzjh", "kqgx"}) stored.append("&kh_ywsj_").append(f).append("=上午促销");
        assertEquals("ok:", ask(y, "/zdt/ywy_kh_rb_xx.jsp", stored.toString()));
        // The extras are those a visit passes: the customer, its position and the 120 m distance.
        return intent("kh_ywsj_xx_Activity").putExtra("kh_code", kh1).putExtra("kh_name", "东城批发").putExtra("la", "0")
                .putExtra("lo", "0").putExtra("jl_kh", "120").putExtra("LXJL", "0");
    }

    static boolean photosShown(Activity a) {
        // True only when all six photo views have a drawable, that is, once every photo has
        // loaded.
        for (int id : new int[]{R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4, R.id.photo5, R.id.photo6})
            if (((ImageView) a.findViewById(id)).getDrawable() == null) return false;
        return true;
    }

    @Test
    public void aCustomerReportKeepsAnAmpersandAndEqualsSignTyped() {
        Activity rb = start(customerReport()).get();
        Standin.waitFor("the stored report and the photos", () -> "上午促销".equals(text(rb, R.id.kh_ywsj_hdzx)) && photosShown(rb));
        // & and = are the separators of the posted body, so the test checks that the stored field
        // keeps both characters exactly as typed.
        type(rb, R.id.kh_ywsj_hdzx, "买一送一&满100=9折");
        click(rb, R.id.btn_submit);
        // The screen finishing is taken as the sign that the save has been answered.
        Standin.waitFor("the report saved", rb::isFinishing);
        assertEquals("买一送一&满100=9折", Store.find("CUSTREPORT", "YWY_NAME", y).get("kh_ywsj_hdzx"));
    }

    @Test
    public void textTypedWhileTheCustomerReportsPhotosLoadIsKept() {
        // Builds the screen step by step so that typing can happen between the load of the stored
        // text and the load of the photos.
        ActivityController<kh_ywsj_xx_Activity> c = Robolectric.buildActivity(kh_ywsj_xx_Activity.class, customerReport()).create();
        Activity rb = c.get();
        Standin.waitFor("the stored report", () -> "上午促销".equals(text(rb, R.id.kh_ywsj_hdzx)));
        c.start(); // the six photos start loading
        type(rb, R.id.kh_ywsj_hdzx, "下午补货");
        c.postCreate(null).resume().visible();
        Standin.waitFor("the photos", () -> photosShown(rb));
        // The photos finishing their load must not put the stored 上午促销 back over what was typed
        // meanwhile.
        assertEquals("下午补货", text(rb, R.id.kh_ywsj_hdzx));
    }
}
