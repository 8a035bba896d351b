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

/** Issue 13: a promoter's 数据提报 reaches the visit menu; the manager's 审下级记录; own records from the date picker. */
public class Issue13VisitRouteTest extends StandinTest {
    String code;
    String g;
    String y;
    Map<String, String> kh;

    @Before
    public void salesmanWithACustomer() {
        code = Standin.company(0);
        g = Standin.account(code, "G");
        y = Standin.account(code, "Y");
        // web settings: own records open the list, not the track map; staff plan their own visits
        Store.find("COMPANY", "CODE", code).put("YG_SEE_WO_GJ", "0");
        Store.find("COMPANY", "CODE", code).put("KH_ZFJH_FLAG", "2");
        synchronized (Store.class) {
            // added at the map point lat 30, lng 120 (the app sends the longitude as "la")
            kh = Store.add("CUSTOMER", "CODE", code, "NAME", "KH" + Store.next("CUSTOMER"), "YWY_NAME", y,
                    "KH_JIANCHENG", "西湖店", "NAME_S", "西湖百货有限公司", "DZ", "湖滨路1号", "OBJ_LB", "A", "OBJ_JB", "1",
                    "LA", "120000000", "LO", "30000000", "ZC_D", Store.today());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void tap(GridView grid, String text) {
        Standin.waitFor(text, () -> Issue12CustomersTest.position(grid, text) >= 0);
        int p = Issue12CustomersTest.position(grid, text);
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
    }

    static void row(ListView list, int p) {
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    /** The visit menu of the customer, as the map screen opens it for a user standing there. */
    Intent visitMenu() {
        return new Intent().putExtra("from", "客户数据提报").putExtra("kh_code", kh.get("NAME"))
                .putExtra("kh_name", "西湖店").putExtra("jh_msg", "").putExtra("la", "30000000").putExtra("lo", "120000000")
                .putExtra("jl_kh", "0");
    }

    /** Today's answer of the salesman to item n_xh at the customer. */
    Map<String, String> answer(String nxh) {
        for (Map<String, String> v : Store.rows("VISIT"))
            if (kh.get("NAME").equals(v.get("KH_CODE")) && nxh.equals(v.get("N_XH"))) return v;
        return null;
    }

    /** 现场记录 of the visit menu, then item p (0-based) of the list; returns the item editor. */
    Edit_ywy_bfjl_Activity record(sub3_menu_zdsjtb_Grid_Activity menu, int p) {
        tap(menu.findViewById(R.id.GridView01), "现场记录");
        Intent it = shadowOf(menu).getNextStartedActivityForResult().intent;
        ywy_bfjl_Activity items = Robolectric.buildActivity(ywy_bfjl_Activity.class, it).setup().get();
        ListView lv = items.findViewById(R.id.ListView01);
        Standin.waitFor("the form's items", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
        row(lv, p);
        return Robolectric.buildActivity(Edit_ywy_bfjl_Activity.class,
                shadowOf(items).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void aPromotersDataTileReachesTheSameVisitMenu() {
        String c = Standin.account(code, "C");
        Store.find("STAFF", "NAME", c).put("ZD_NAME", kh.get("NAME"));   // bound to the shop on the web
        Standin.signIn(c);
        menu_cxy_Grid_Activity menu = Robolectric.buildActivity(menu_cxy_Grid_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the location service reports the promoter at the shop
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zdt.zzb.action.ZZB_location")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("la", "30000000").putExtra("lo", "120000000"));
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
        assertEquals("拜访客户数：1", ((Map<?, ?>) tl.getAdapter().getItem(0)).get("TB_COUNT"));

        assertEquals(y, ((Map<?, ?>) tl.getAdapter().getItem(0)).get("NAME"));
    }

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
