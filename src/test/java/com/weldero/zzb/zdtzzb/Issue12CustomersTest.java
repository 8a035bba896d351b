package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import standin.Store;

/** Issue 12: customers (客户管理): look up, the form's field titles, the contact form's checks. See also Issue12MapTest, Issue12ContactsTest. */
public class Issue12CustomersTest extends StandinTest {
    String code;
    String y;

    @Before
    public void salesman() {
        code = Standin.company(0);
        Standin.account(code, "G");
        y = Standin.account(code, "Y");
        // the company lets its staff add a customer where they tap the map (a web setting)
        Store.find("COMPANY", "CODE", code).put("ADD_KH_GPS_FLAG", "1");
        Standin.signIn(y);
        // the user allowed location when the app first asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static int position(GridView g, String text) {
        for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++)
            if (text.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("ItemText"))) return i;
        return -1;
    }

    /** Presses 重新定位 and gives the screen a fix; returns once the customer list is asked for. */
    static void fix(Activity map, double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((Button) map.findViewById(R.id.btn_start_dw)).performClick();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The map page's bridge (AndroidInterface), as the page's JavaScript calls it. */
    static Object bridge(Activity map) {
        return shadowOf((WebView) map.findViewById(R.id.bmapView)).getJavascriptInterface("AndroidInterface");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A customer of the salesman, as the add form stores it (the map position in the app's la/lo order). */
    Map<String, String> customer(String jc, String la, String lo) {
        synchronized (Store.class) {
            String name = "KH" + Store.next("CUSTOMER");
            return Store.add("CUSTOMER", "CODE", code, "NAME", name, "YWY_NAME", y, "KH_JIANCHENG", jc,
                    "NAME_S", jc + "有限公司", "DZ", "中山路1号", "TEL", "0571-1", "OBJ_LB", "A", "OBJ_JB", "1",
                    "LA", la, "LO", lo, "ZC_D", Store.today());
        }
    }

    @Test
    public void theMarkListShowsTheCustomersStillWithoutAPlace() {
        customer("西湖店", "120000000", "30000000");
        customer("导入店", "", "");            // imported on the web: no position yet
        ListView_kh_maker_Activity list = Robolectric.buildActivity(ListView_kh_maker_Activity.class,
                new Intent().putExtra("title", "标记客户").putExtra("ZDKH", "1")).setup().get();
        Standin.waitFor("the list", () -> list.getTitle().toString().contains("个）"));
        assertEquals("待标记客户列表（1个）", list.getTitle().toString());
        ListView lv = list.findViewById(R.id.ListView01);
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(((Map<?, ?>) lv.getAdapter().getItem(0)).get("ItemTitle").toString().contains("导入店"));
    }

    @Test
    public void aContactNameTooShortIsRefusedBeforeSending() {
        Map<String, String> kh = customer("西湖店", "120000000", "30000000");
        Edit_kh_lxr_Activity form = Robolectric.buildActivity(Edit_kh_lxr_Activity.class, new Intent()
                .putExtra("CZ", "ADD_KH_LXR").putExtra("KH_NAME", kh.get("NAME")).putExtra("KH_NAME_S", "西湖店")).setup().get();
        type(form, R.id.NAME_S, "王");
        form.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("姓名长度2-25个字！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!form.isFinishing());
        assertTrue(Store.rows("CONTACT").isEmpty());
    }
    @Test
    public void anAdministratorRenamesTheCustomerFormsFields() {
        String a = Store.where("STAFF", r -> code.equals(r.get("CODE")) && "A".equals(r.get("USER_LB"))).isEmpty()
                ? Standin.account(code, "A") : null;
        Standin.signIn(a);
        kh_zd_addActivity form = Robolectric.buildActivity(kh_zd_addActivity.class, new Intent().putExtra("form", "增加")
                .putExtra("Operation", "增加").putExtra("title", "增加客户-您的位置").putExtra("la", "120000000")
                .putExtra("lo", "30000000").putExtra("wdwz", "")).setup().get();
        form.findViewById(R.id.btn_Set_title).performClick();
        Intent it = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("KH_field_title", it.getStringExtra("CZ"));
        Set_field_title_Activity titles = Robolectric.buildActivity(Set_field_title_Activity.class, it).setup().get();
        type(titles, R.id.WWW, "公众号");
        titles.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the titles to be stored", titles::isFinishing);
        assertEquals("公众号", Store.find("COMPANY", "CODE", code).get("kh_WWW"));
        assertEquals("公众号", RuntimeEnvironment.getApplication().getSharedPreferences("field_title", 4).getString("kh_WWW", ""));
        // the company's staff get the new title at their next login
        assertTrue(Standin.signIn(y).contains("field_config=kh_WWW=公众号\t"));
    }
}
