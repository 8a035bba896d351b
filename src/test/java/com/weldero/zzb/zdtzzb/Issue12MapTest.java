package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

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

/** Issue 12: add a customer where the map is tapped (add_kh_Overlay → kh_zd_addActivity), within the allowed radius. */
public class Issue12MapTest extends StandinTest {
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

    @Test
    public void addsACustomerWhereTheMapIsTapped() {
        // 客户管理 → 增加客户 (sub_menu_khgl_Grid_Activity puts title and ZDKH)
        Intent it = new Intent().putExtra("title", "增加客户").putExtra("ZDKH", "1");
        add_kh_Overlay map = Robolectric.buildActivity(add_kh_Overlay.class, it).setup().get();
        Issue12CustomersTest.fix(map, 30.0, 120.0);
        Standin.waitFor("the empty customer list", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // a tap 14 m north-east of the user, inside the ADD_KH_TZJL circle
        ((add_kh_Overlay.JavaScriptInterface) Issue12CustomersTest.bridge(map)).showToast("120.0001,30.0001");
        Intent add = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(kh_zd_addActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("120000100", add.getStringExtra("la"));

        kh_zd_addActivity form = Robolectric.buildActivity(kh_zd_addActivity.class, add).setup().get();
        Issue12CustomersTest.type(form, R.id.KH_JIANCHENG, "东街店");
        Issue12CustomersTest.type(form, R.id.NAME_S, "东街百货有限公司");
        Issue12CustomersTest.type(form, R.id.TEL, "0571-88880000");
        ((Button) form.findViewById(R.id.btnOk)).performClick();
        Standin.waitFor("the customer to be stored", form::isFinishing);

        Map<String, String> kh = Store.find("CUSTOMER", "KH_JIANCHENG", "东街店");
        assertEquals(y, kh.get("YWY_NAME"));
        assertEquals(code, kh.get("CODE"));
        assertEquals("东街百货有限公司", kh.get("NAME_S"));
        assertEquals("120000100", kh.get("LA"));
        assertEquals("30000100", kh.get("LO"));
        assertEquals("A", kh.get("OBJ_LB"));

        // the form hands the new customer back and the map draws it
        shadowOf(map).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(map.getTitle().toString().contains("已有1个"));
        // it is now in the customer lists of the map screens and of navigation
        String ms = RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_PREF", 4).getString("Msession", "");
        assertTrue(Standin.post("/zdt/zzb_list_all_kh_2026.jsp?Msession=" + ms + "&ZDKH=1", "").contains("东街店"));
        assertTrue(Standin.post("/zdt/zzb_list_all_kh_zfcs1010.jsp?Msession=" + ms + "&ZDKH=1&JHN=0", "").contains("东街店"));
        assertTrue(Standin.post("/zdt/zzb_ml3.jsp?Msession=" + ms + "&CZ=LIST_KH", "").contains("东街店"));
    }

    @Test
    public void aTapOutsideTheAllowedRadiusIsRefused() {
        add_kh_Overlay map = Robolectric.buildActivity(add_kh_Overlay.class,
                new Intent().putExtra("title", "增加客户").putExtra("ZDKH", "1")).setup().get();
        Issue12CustomersTest.fix(map, 30.0, 120.0);
        Standin.waitFor("the customer list", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // 0.001° of latitude is 111 m, beyond the company's 50 m
        ((add_kh_Overlay.JavaScriptInterface) Issue12CustomersTest.bridge(map)).showToast("120.0,30.001");
        assertEquals("点红圈内", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(map).getNextStartedActivity());
        assertTrue(Store.rows("CUSTOMER").isEmpty());
    }
}
