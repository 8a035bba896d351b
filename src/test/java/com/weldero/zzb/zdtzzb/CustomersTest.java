/*
 * Robolectric tests that drive the customer screens and check the rows they leave in Store and
 * what the server lists afterwards. Before each test, salesman() makes a company with a G and a Y
 * account, switches on adding a customer where the map is tapped, signs Y in and grants location.
 * The static helpers position, fix, bridge and type are shared, and CustomerMenuTest also uses
 * position. customer() seeds CUSTOMER rows in the same form the add form writes them. Most tests
 * build an activity, act on it, poll with Standin.waitFor until a dialog, toast or finish appears,
 * and then read Store.
 */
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

/** Customers (客户管理): add one where the map is tapped, within the allowed radius; look up; the form's field titles; contacts with their photo and the contact form's checks. */
public class CustomersTest extends StandinTest {
    /**
     * Company code from Standin.company(0), reset before each test; y is the salesman who is
     * signed in and who owns every seeded customer.
     */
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

    /**
     * Treats each adapter item as a map and compares its "ItemText". It returns -1 while the
     * adapter is still null or the text is absent, so callers can poll it until the grid fills.
     */
    static int position(GridView g, String text) {
        for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++)
            if (text.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("ItemText"))) return i;
        return -1;
    }

    /** Presses 重新定位 and gives the screen a fix; returns once the customer list is asked for. */
    static void fix(Activity map, double lat, double lng) {
        // The GPS provider is enabled before 重新定位 is pressed, so the screen's request finds a live
        // provider.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((Button) map.findViewById(R.id.btn_start_dw)).performClick();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set, so the simulated fix is
        // complete and current rather than stale.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // Runs the main looper 500 ms ahead so the location callback and any delayed work it posts
        // take place before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The map page's bridge (AndroidInterface), as the page's JavaScript calls it. */
    static Object bridge(Activity map) {
        // Returns the object the map activity registered on bmapView under "AndroidInterface";
        // tests cast it to add_kh_Overlay.JavaScriptInterface.
        return shadowOf((WebView) map.findViewById(R.id.bmapView)).getJavascriptInterface("AndroidInterface");
    }

    /**
     * Sets the text directly, with no key events; the id has to be an EditText or the cast fails.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A customer of the salesman, as the add form stores it (the map position in the app's la/lo order). */
    Map<String, String> customer(String jc, String la, String lo) {
        // Holding the Store.class lock keeps Store.next and Store.add together, so no other locked
        // caller can use the same number between them.
        synchronized (Store.class) {
            String name = "KH" + Store.next("CUSTOMER");
            // LA holds the first map coordinate and LO the second, each times 10^6: 120.0 becomes
            // "120000000" and 30.0 becomes "30000000".
            return Store.add("CUSTOMER", "CODE", code, "NAME", name, "YWY_NAME", y, "KH_JIANCHENG", jc,
                    "NAME_S", jc + "有限公司", "DZ", "中山路1号", "TEL", "0571-1", "OBJ_LB", "A", "OBJ_JB", "1",
                    "LA", la, "LO", lo, "ZC_D", Store.today());
        }
    }

    @Test
    public void theMarkListShowsTheCustomersStillWithoutAPlace() {
        // Has a position, so the list of customers still to be marked leaves it out.
        customer("西湖店", "120000000", "30000000");
        customer("导入店", "", "");            // imported on the web: no position yet
        ListView_kh_maker_Activity list = Robolectric.buildActivity(ListView_kh_maker_Activity.class,
                new Intent().putExtra("title", "标记客户").putExtra("ZDKH", "1")).setup().get();
        // The title gains its count "（n个）" only after the list loads, so the test waits for that
        // suffix.
        Standin.waitFor("the list", () -> list.getTitle().toString().contains("个）"));
        assertEquals("待标记客户列表（1个）", list.getTitle().toString());
        ListView lv = list.findViewById(R.id.ListView01);
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(((Map<?, ?>) lv.getAdapter().getItem(0)).get("ItemTitle").toString().contains("导入店"));
    }

    @Test
    public void aContactNameTooShortIsRefusedBeforeSending() {
        // The contact form is opened in ADD_KH_LXR mode for this customer, as the contact list
        // does it.
        Map<String, String> kh = customer("西湖店", "120000000", "30000000");
        Edit_kh_lxr_Activity form = Robolectric.buildActivity(Edit_kh_lxr_Activity.class, new Intent()
                .putExtra("CZ", "ADD_KH_LXR").putExtra("KH_NAME", kh.get("NAME")).putExtra("KH_NAME_S", "西湖店")).setup().get();
        type(form, R.id.NAME_S, "王");
        form.findViewById(R.id.btnOk).performClick();
        // Lets the posted dialog show before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("姓名长度2-25个字！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!form.isFinishing());
        // No CONTACT row exists, which proves the check runs before anything is sent.
        assertTrue(Store.rows("CONTACT").isEmpty());
    }
    @Test
    public void anAdministratorRenamesTheCustomerFormsFields() {
        // An administrator account (USER_LB "A") is made only when the company has no staff row
        // with that type.
        String a = Store.where("STAFF", r -> code.equals(r.get("CODE")) && "A".equals(r.get("USER_LB"))).isEmpty()
                ? Standin.account(code, "A") : null;
        Standin.signIn(a);
        // The extras copy a map tap: la and lo are already in the ×10^6 form.
        kh_zd_addActivity form = Robolectric.buildActivity(kh_zd_addActivity.class, new Intent().putExtra("form", "增加")
                .putExtra("Operation", "增加").putExtra("title", "增加客户-您的位置").putExtra("la", "120000000")
                .putExtra("lo", "30000000").putExtra("wdwz", "")).setup().get();
        form.findViewById(R.id.btn_Set_title).performClick();
        // The title button starts the field-title screen for a result, with CZ "KH_field_title"
        // naming the customer form.
        Intent it = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("KH_field_title", it.getStringExtra("CZ"));
        Set_field_title_Activity titles = Robolectric.buildActivity(Set_field_title_Activity.class, it).setup().get();
        type(titles, R.id.WWW, "公众号");
        titles.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the titles to be stored", titles::isFinishing);
        assertEquals("公众号", Store.find("COMPANY", "CODE", code).get("kh_WWW"));
        // The title is kept both on the company row under "kh_WWW" and in the "field_title"
        // preferences, opened with mode 4 (MODE_MULTI_PROCESS).
        assertEquals("公众号", RuntimeEnvironment.getApplication().getSharedPreferences("field_title", 4).getString("kh_WWW", ""));
        // the company's staff get the new title at their next login
        assertTrue(Standin.signIn(y).contains("field_config=kh_WWW=公众号\t"));
    }

    @Test
    public void addsACustomerWhereTheMapIsTapped() {
        // 客户管理 → 增加客户 (sub_menu_khgl_Grid_Activity puts title and ZDKH)
        Intent it = new Intent().putExtra("title", "增加客户").putExtra("ZDKH", "1");
        add_kh_Overlay map = Robolectric.buildActivity(add_kh_Overlay.class, it).setup().get();
        fix(map, 30.0, 120.0);
        // The alert comes up once the customer list comes back with no entries, so after it the
        // map is ready for taps.
        Standin.waitFor("the empty customer list", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // a tap 14 m north-east of the user, inside the ADD_KH_TZJL circle
        ((add_kh_Overlay.JavaScriptInterface) bridge(map)).showToast("120.0001,30.0001");
        Intent add = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(kh_zd_addActivity.class.getName(), add.getComponent().getClassName());
        // The tap string is "lng,lat", and the first value is sent as la: 120.0001 × 10^6 =
        // "120000100".
        assertEquals("120000100", add.getStringExtra("la"));

        kh_zd_addActivity form = Robolectric.buildActivity(kh_zd_addActivity.class, add).setup().get();
        type(form, R.id.KH_JIANCHENG, "东街店");
        type(form, R.id.NAME_S, "东街百货有限公司");
        type(form, R.id.TEL, "0571-88880000");
        ((Button) form.findViewById(R.id.btnOk)).performClick();
        Standin.waitFor("the customer to be stored", form::isFinishing);

        Map<String, String> kh = Store.find("CUSTOMER", "KH_JIANCHENG", "东街店");
        assertEquals(y, kh.get("YWY_NAME"));
        assertEquals(code, kh.get("CODE"));
        assertEquals("东街百货有限公司", kh.get("NAME_S"));
        assertEquals("120000100", kh.get("LA"));
        assertEquals("30000100", kh.get("LO"));
        // The form never typed OBJ_LB, so "A" is the category it stores by default.
        assertEquals("A", kh.get("OBJ_LB"));

        // the form hands the new customer back and the map draws it
        shadowOf(map).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(map.getTitle().toString().contains("已有1个"));
        // it is now in the customer lists of the map screens and of navigation
        String ms = RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_PREF", 4).getString("Msession", "");
        // Each of the three server lists that the map and navigation screens load has to include
        // the new customer.
        assertTrue(Standin.post("/zdt/zzb_list_all_kh_2026.jsp?Msession=" + ms + "&ZDKH=1", "").contains("东街店"));
        assertTrue(Standin.post("/zdt/zzb_list_all_kh_zfcs1010.jsp?Msession=" + ms + "&ZDKH=1&JHN=0", "").contains("东街店"));
        assertTrue(Standin.post("/zdt/zzb_ml3.jsp?Msession=" + ms + "&CZ=LIST_KH", "").contains("东街店"));
    }

    @Test
    public void aCustomerWhoseNameHoldsAQuoteIsDrawnOnTheMap() {
        customer("老王'S店", "120000000", "30000000");
        add_kh_Overlay map = Robolectric.buildActivity(add_kh_Overlay.class,
                new Intent().putExtra("title", "增加客户").putExtra("ZDKH", "1")).setup().get();
        fix(map, 30.0, 120.0);
        // The title's "显示1个" shows the customer was drawn, so the last evaluated script is its
        // addDian call.
        Standin.waitFor("the customer drawn", () -> map.getTitle().toString().contains("显示1个"));
        // the map page's addDian gets the short name as one string literal
        assertEquals("javascript:addDian(120.0,30.0,'./img/a1.png',20,20,\"老王'S店\",'',0)",
                shadowOf((WebView) map.findViewById(R.id.bmapView)).getLastEvaluatedJavascript());
    }

    @Test
    public void aTapOutsideTheAllowedRadiusIsRefused() {
        add_kh_Overlay map = Robolectric.buildActivity(add_kh_Overlay.class,
                new Intent().putExtra("title", "增加客户").putExtra("ZDKH", "1")).setup().get();
        fix(map, 30.0, 120.0);
        Standin.waitFor("the customer list", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // 0.001° of latitude is 111 m, beyond the company's 50 m
        ((add_kh_Overlay.JavaScriptInterface) bridge(map)).showToast("120.0,30.001");
        assertEquals("点红圈内", ShadowToast.getTextOfLatestToast());
        // No screen was started and no customer stored, so the refusal happens inside the app.
        assertNull(shadowOf(map).getNextStartedActivity());
        assertTrue(Store.rows("CUSTOMER").isEmpty());
    }

    @Test
    public void aTapAfterTheCustomerListFailedOpensTheAddForm() {
        add_kh_Overlay map = Robolectric.buildActivity(add_kh_Overlay.class,
                new Intent().putExtra("title", "增加客户").putExtra("ZDKH", "1")).setup().get();
        // With the session row gone the server refuses the list, yet the tap must still open the
        // form.
        Store.delete("SESSION", r -> y.equals(r.get("NAME")));   // the login has lapsed: the list is refused
        fix(map, 30.0, 120.0);
        Standin.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((add_kh_Overlay.JavaScriptInterface) bridge(map)).showToast("120.0001,30.0001");
        assertEquals(kh_zd_addActivity.class.getName(),
                shadowOf(map).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aTapBesideACustomerOpensTheAddForm() {
        customer("西湖店", "120000000", "30000000");
        add_kh_Overlay map = Robolectric.buildActivity(add_kh_Overlay.class,
                new Intent().putExtra("title", "增加客户").putExtra("ZDKH", "1")).setup().get();
        fix(map, 30.0, 120.0);
        Standin.waitFor("the customer drawn", () -> map.getTitle().toString().contains("显示1个"));
        // 0.00007° of latitude is 7.8 m north of the shop, beyond the 5 m of a tap on its marker
        ((add_kh_Overlay.JavaScriptInterface) bridge(map)).showToast("120.0,30.00007");
        org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(map).getNextStartedActivityForResult();
        // On failure the message shows the last toast, which tells why the tap was refused.
        assertTrue("refused: " + ShadowToast.getTextOfLatestToast(), add != null);
        assertEquals(kh_zd_addActivity.class.getName(), add.intent.getComponent().getClassName());
    }

    @Test
    public void managesTheContactsOfACustomerWithTheirPhoto() throws Exception {
        Map<String, String> kh;
        // Seeds a customer with no address or phone, as the contact screens do not need them.
        synchronized (Store.class) {
            kh = Store.add("CUSTOMER", "CODE", code, "NAME", "KH" + Store.next("CUSTOMER"), "YWY_NAME", y,
                    "KH_JIANCHENG", "西湖店", "NAME_S", "西湖百货有限公司", "OBJ_LB", "A", "OBJ_JB", "1",
                    "LA", "120000000", "LO", "30000000", "ZC_D", Store.today());
        }
        ListView_kh_lxr_Activity list = Robolectric.buildActivity(ListView_kh_lxr_Activity.class, new Intent()
                .putExtra("form", "管理联系人").putExtra("kh_code", kh.get("NAME")).putExtra("kh_name", "西湖店")).setup().get();
        // The toast is the app's only sign that the contact list loaded empty.
        Standin.waitFor("the empty list", () -> ShadowToast.showedToast("没有联系人，点击屏底“新增”图标"));

        // 新增
        list.findViewById(R.id.system_wo_button).performClick();
        // 新增 starts the contact form for a result.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        Edit_kh_lxr_Activity form = Robolectric.buildActivity(Edit_kh_lxr_Activity.class, add).setup().get();
        type(form, R.id.NAME_S, "王经理");
        type(form, R.id.ZW, "店长");
        type(form, R.id.BM, "门店");
        type(form, R.id.PHONE1, "13900001111");
        type(form, R.id.USER_LB, "决策人");
        form.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the contact to be stored", form::isFinishing);
        // The stored contact's NAME is its id, and its photo file is named from that id.
        Map<String, String> c = Store.find("CONTACT", "NAME_S", "王经理");
        assertEquals(kh.get("NAME"), c.get("KH_NAME"));
        assertEquals("13900001111", c.get("PHONE1"));
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        // its photo, once uploaded as LXR_<id>.jpg, is shown in the list
        Standin.uploadPicture(code, "LXR_" + c.get("NAME") + ".jpg");
        // A new list instance is needed because the photo is fetched while the list loads.
        ListView_kh_lxr_Activity again = Robolectric.buildActivity(ListView_kh_lxr_Activity.class, new Intent()
                .putExtra("form", "管理联系人").putExtra("kh_code", kh.get("NAME")).putExtra("kh_name", "西湖店")).setup().get();
        ListView lv = again.findViewById(R.id.ListView01);
        Standin.waitFor("the list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // The list saves the downloaded photo into the app's files directory under the same name.
        java.io.File photo = new java.io.File(again.getFilesDir(), "LXR_" + c.get("NAME") + ".jpg");
        assertTrue(photo.exists());

        // 修改, then 删除
        again.openEdit(0);
        Intent edit = shadowOf(again).getNextStartedActivityForResult().intent;
        // Editing reuses Edit_kh_lxr_Activity, with CZ switched to "EDIT_KH_LXR".
        assertEquals("EDIT_KH_LXR", edit.getStringExtra("CZ"));
        Edit_kh_lxr_Activity e = Robolectric.buildActivity(Edit_kh_lxr_Activity.class, edit).setup().get();
        type(e, R.id.PHONE1, "13900002222");
        e.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the change to be stored", e::isFinishing);
        assertEquals("13900002222", Store.find("CONTACT", "NAME", c.get("NAME")).get("PHONE1"));

        // A second form built from the same edit intent is the one that deletes the contact.
        Edit_kh_lxr_Activity d = Robolectric.buildActivity(Edit_kh_lxr_Activity.class, edit).setup().get();
        d.findViewById(R.id.btnDel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the contact to be deleted", d::isFinishing);
        assertNull(Store.find("CONTACT", "NAME", c.get("NAME")));
    }
}
