package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.weldero.zzb.zdtzzb.baidu.Add_Edit_wifi_kqd_Overlay;
import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.Map;

import standin.Store;

/**
 * Issue 21: the attendance Wi-Fi points (考勤wifi) screen on the map SDK stand-in, against the server
 * stand-in. The fix comes from Robolectric's LocationManager shadow, the connected Wi-Fi from its Wi-Fi shadow.
 */
public class Issue21WifiPointTest extends StandinTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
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
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static List<Overlay> overlays(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays();
    }

    @Test
    public void anAttendanceWifiPointIsSavedAndListed() {
        String admin = Standin.account(code, "A");
        Standin.signIn(admin);
        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"office-5g\"");
        shadowOf(info).setBSSID("3c:46:d8:12:34:56");
        shadowOf(wifi).setConnectionInfo(info);
        here(22.5431, 113.9290);

        Add_Edit_wifi_kqd_Overlay screen = Robolectric.buildActivity(Add_Edit_wifi_kqd_Overlay.class).setup().get();
        Standin.waitFor("the fix on the map", () -> overlays(screen).stream().anyMatch(o -> o.getExtraInfo() != null
                && "这是我的定位".equals(o.getExtraInfo().getString("no"))));
        ((EditText) screen.findViewById(R.id.WZ_JIANCHENG)).setText("深圳办事处");
        ((EditText) screen.findViewById(R.id.DZ)).setText("深圳市南山区科技园1号");
        screen.findViewById(R.id.butt2).performClick();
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
        Standin.waitFor("the list", () -> overlays(again).stream().anyMatch(o -> o instanceof Marker && o.getExtraInfo() != null
                && "3c:46:d8:12:34:56".equals(o.getExtraInfo().getString("KH_CODE"))));
        assertEquals("深圳办事处", ((EditText) again.findViewById(R.id.WZ_JIANCHENG)).getText().toString());
        assertEquals("深圳市南山区科技园1号", ((EditText) again.findViewById(R.id.DZ)).getText().toString());
    }
}
