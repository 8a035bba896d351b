/*
 * Tests the map, navigation and attendance Wi-Fi screens. Robolectric's LocationManager and Wi-Fi
 * shadows supply the position and the connected network, and the tests read back what each screen
 * drew from its map's overlays. setUp makes a new company and grants the location permissions;
 * here sets the last known GPS fix. Flows that reach the server sign in first, then check both the
 * screen and the Store rows that the server wrote.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.weldero.zzb.zdtzzb.activity.DemoDrawRectActivity;
import com.weldero.zzb.zdtzzb.activity.DemoGuideActivity;
import com.weldero.zzb.zdtzzb.activity.NaviMainActivity;
import com.weldero.zzb.zdtzzb.baidu.map_qd_view_Overlay;
import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import com.weldero.zzb.zdtzzb.baidu.Add_Edit_wifi_kqd_Overlay;
import java.util.Map;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.Store;

/**
 * The screens on the map SDK stand-in (stubs/baidu), the attendance Wi-Fi points among them,
 * against the server stand-in. Fixes
 * come from Robolectric's LocationManager shadow, the connected Wi-Fi from its Wi-Fi shadow.
 */
public class MapsTest extends StandinTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * The company is created again for each test in setUp.
     */
    private String code;

    @Before
    public void setUp() {
        code = Standin.company(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A GPS fix of now, known to the phone. */
    private void here(double la, double lo) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(la);
        fix.setLongitude(lo);
        // The fix is given an accuracy of 8 metres and the current time.
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // Only the last known GPS location is set, which is what screens reading it receive.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static List<Overlay> overlays(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays();
    }

    @Test
    public void navigatingToACustomerStartsTheGuidanceForIt() throws Exception {
        String y = Standin.account(code, "Y");
        // msession takes the session out of the signIn reply for the direct post.
        String session = msession(Standin.signIn(y));
        // a customer as the add-customer screen stores it (its LA holds the longitude, LO the latitude)
        String r = Standin.post("/zdt/zzb_add_kh.jsp", "&NAME=&NAME_S=北京天安门商店&KH_JIANCHENG=天安门店&DZ=北京市东城区"
                + "&LA=116397000&LO=39908000&OBJ_LB=A&OBJ_JB=1&CZ=1&Msession=" + session);
        assertTrue(r, r.startsWith("ok:"));
        // This fix becomes the route's start, so its latitude 39.915 is checked on the first node.
        here(39.915, 116.404);

        Activity list = Robolectric.buildActivity(ListView_NaviKh_Activity.class).setup().get();
        ListView rows = list.findViewById(R.id.ListView01);
        // The list fills after its request returns, with this company's single customer.
        Standin.waitFor("the customers", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        Intent navi = Standin.started("NaviMainActivity");
        // The name extra joins "1 - " with the customer's short name.
        assertEquals("1 - 天安门店", navi.getStringExtra("name"));

        NaviMainActivity screen = Robolectric.buildActivity(NaviMainActivity.class, navi).setup().get();
        // Opening the navigation screen starts ForegroundService, which the test then creates so
        // it can answer the position request.
        Intent fg = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), fg.getComponent().getClassName());
        Robolectric.buildService(ForegroundService.class, fg).create();
        // currentLat is private and read by reflection; it is empty until a position arrives.
        Field current = NaviMainActivity.class.getDeclaredField("currentLat");
        current.setAccessible(true);
        // the first tap asks again for the position ("2秒后再点一次"), the service answers it
        screen.findViewById(R.id.naviBtn).performClick();
        Standin.waitFor("the position", () -> {
            try {
                return ((String) current.get(screen)).length() > 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        screen.findViewById(R.id.naviBtn).performClick();
        Intent guide = Standin.started("DemoGuideActivity");

        List<BNRoutePlanNode> route = BaiduNaviManagerFactory.getRoutePlanManager().getRoutePlanNodes();
        // The last route node is the customer and the first is the phone's position.
        BNRoutePlanNode end = route.get(route.size() - 1);
        assertEquals("1 - 天安门店", end.getName());
        assertEquals(39.908, end.getLatitude(), 1e-6);
        assertEquals(116.397, end.getLongitude(), 1e-6);
        assertEquals(39.915, route.get(0).getLatitude(), 1e-6);
        DemoGuideActivity g = Robolectric.buildActivity(DemoGuideActivity.class, guide).setup().get();
        // The guide's title is the first child of the content root's first view.
        ViewGroup root = (ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("导航去：1 - 天安门店", ((TextView) root.getChildAt(0)).getText().toString());
    }

    @Test
    public void aPointScreenShowsItsTitleAndMessage() {
        Intent i = new Intent(app, map_qd_view_Overlay.class).putExtra("TITLE", "上班签到")
                .putExtra("MSG", "2026.05.03-08:30 北京市东城区正义路1号").putExtra("la", "39915000").putExtra("lo", "116404000");
        map_qd_view_Overlay screen = Robolectric.buildActivity(map_qd_view_Overlay.class, i).setup().get();
        assertEquals("上班签到", ((Button) screen.findViewById(R.id.title_center)).getText().toString());
        assertEquals("2026.05.03-08:30 北京市东城区正义路1号", ((TextView) screen.findViewById(R.id.msg_text)).getText().toString());
        // The first Marker among the overlays is the point.
        Marker m = (Marker) overlays(screen).stream().filter(o -> o instanceof Marker).findFirst().orElse(null);
        assertNotNull(m);
        assertEquals(39.915, m.getPosition().latitude, 1e-9);
        assertEquals(116.404, m.getPosition().longitude, 1e-9);
    }

    @Test
    public void theNavigationMapLeftWithinASecondShowsNoPanel() {
        // The map SDK is initialized before the screen is built.
        com.baidu.mapapi.SDKInitializer.initialize(app);   // as the app's start (ONApplication_activity) does
        DemoDrawRectActivity screen = Robolectric.buildActivity(DemoDrawRectActivity.class).setup().get();
        screen.finish();
        // Idling for one second runs any delayed work from the closed screen, after which no popup
        // window may be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void theWifiPointScreenLeftBeforeAFixStopsLocating() {
        Standin.signIn(Standin.account(code, "A"));
        org.robolectric.android.controller.ActivityController<Add_Edit_wifi_kqd_Overlay> screen =
                Robolectric.buildActivity(Add_Edit_wifi_kqd_Overlay.class).setup();
        // A location listener is registered as soon as the screen is set up.
        assertTrue(!shadowOf(lm).getLocationUpdateListeners().isEmpty());
        screen.pause().stop().destroy();
        // Destroying the screen before any fix removes its listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    private static String msession(String loginReply) {
        // substring(3) drops the three-character "ok:" prefix before the fields are parsed.
        return standin.Wire.fields(loginReply.substring(3)).get("Msession");
    }

    @Test
    public void anAttendanceWifiPointIsSavedAndListed() {
        String admin = Standin.account(code, "A");
        Standin.signIn(admin);
        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set with surrounding quotes, and the stored WIFI_SSID has them removed.
        shadowOf(info).setSSID("\"office-5g\"");
        shadowOf(info).setBSSID("3c:46:d8:12:34:56");
        shadowOf(wifi).setConnectionInfo(info);
        // These degrees are stored times 1,000,000: 22.5431 gives 22543100 and 113.9290 gives
        // 113929000.
        here(22.5431, 113.9290);

        Add_Edit_wifi_kqd_Overlay screen = Robolectric.buildActivity(Add_Edit_wifi_kqd_Overlay.class).setup().get();
        // The screen marks its own fix with an overlay whose "no" extra holds that text, so saving
        // waits for the fix.
        Standin.waitFor("the fix on the map", () -> overlays(screen).stream().anyMatch(o -> o.getExtraInfo() != null
                && "这是我的定位".equals(o.getExtraInfo().getString("no"))));
        ((EditText) screen.findViewById(R.id.WZ_JIANCHENG)).setText("深圳办事处");
        ((EditText) screen.findViewById(R.id.DZ)).setText("深圳市南山区科技园1号");
        screen.findViewById(R.id.butt2).performClick();
        // The screen finishes once the server has saved the point.
        Standin.waitFor("the point saved", screen::isFinishing);

        Map<String, String> point = Store.find("WIFIPOINT", "WIFI_BSSID", "3c:46:d8:12:34:56");
        assertNotNull(point);
        assertEquals(code, point.get("CODE"));
        assertEquals("office-5g", point.get("WIFI_SSID"));
        assertEquals("深圳办事处", point.get("KH_JIANCHENG"));
        assertEquals("22543100", point.get("LA"));
        assertEquals("113929000", point.get("LO"));

        // opened again: the point is on the map, and the connected Wi-Fi's names are filled in
        Add_Edit_wifi_kqd_Overlay again = Robolectric.buildActivity(Add_Edit_wifi_kqd_Overlay.class).setup().get();
        // The saved point's marker carries the BSSID under KH_CODE.
        Standin.waitFor("the list", () -> overlays(again).stream().anyMatch(o -> o instanceof Marker && o.getExtraInfo() != null
                && "3c:46:d8:12:34:56".equals(o.getExtraInfo().getString("KH_CODE"))));
        assertTrue(overlays(again).stream().anyMatch(o -> o instanceof Marker && o.getExtraInfo() != null
                && "深圳办事处".equals(o.getExtraInfo().getString("KH_JIANCHENG"))));
        // Because the connected Wi-Fi matches the saved point, its short name and address are
        // filled in again.
        assertEquals("深圳办事处", ((EditText) again.findViewById(R.id.WZ_JIANCHENG)).getText().toString());
        assertEquals("深圳市南山区科技园1号", ((EditText) again.findViewById(R.id.DZ)).getText().toString());
    }
}
