package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.Store;

/**
 * The location track of a day. Clocking in (上班) starts zzbService, whose fixes (given by
 * Robolectric's LocationManager shadow) reach the stand-in and show on the day's track map;
 * clocking out (下班) stops it; the boot receiver restarts it only on duty; an empty day shows the
 * screen's own message. Robolectric runs no service by itself: a started one is built from the
 * intent the app started it with.
 */
public class TracksTest extends StandinTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private String code, user;

    @Before
    public void signIn() throws Exception {
        code = Standin.company(0);
        user = Standin.account(code, "Y");
        Standin.signIn(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // the permission check of the clock-in screen was done before
        app.getSharedPreferences("xfc_qx", Context.MODE_MULTI_PROCESS).edit().putString("xfc_qx1", "1").commit();
    }

    /** The clock-in screen as qiandao_ywy_Overlay starts it after locating; its 打卡 button pressed. */
    private void clock(String type) {
        Intent i = new Intent(app, add_qdjl_pic_Activity.class).putExtra("dz", "北京市东城区正义路1号")
                .putExtra("qd_type", type).putExtra("pic_lb_str", ("A".equals(type) ? "上班" : "下班") + "打卡")
                .putExtra("kh_code", "").putExtra("jl_kh", "0").putExtra("time", System.currentTimeMillis() / 1000)
                .putExtra("la", "39915000").putExtra("lo", "116404000").putExtra("pic_sl", 0).putExtra("USER_LB", "Y");
        ActivityController<add_qdjl_pic_Activity> c = Robolectric.buildActivity(add_qdjl_pic_Activity.class, i).setup();
        c.get().findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the check-in " + type, () -> type.equals(app.getSharedPreferences("gz_zt_str",
                Context.MODE_MULTI_PROCESS).getString("gz_zt_str", "")));
    }

    /** The next started zzbService intent (other services started meanwhile are passed over), or null. */
    private Intent startedService() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(zzbService.class.getName())) return i;
        return null;
    }

    /** 我的轨迹 of today, as the menus open it; waits until its two replies are drawn. */
    private list_gps_10f_Overlay myTrack() {
        Intent pick = new Intent(app, select_rq_wo_ywgj_Activity.class).putExtra("title", "我的轨迹").putExtra("YWY_NAME", user);
        ActivityController<select_rq_wo_ywgj_Activity> p = Robolectric.buildActivity(select_rq_wo_ywgj_Activity.class, pick).setup();
        p.get().findViewById(R.id.btnOk).performClick();
        Intent map = Standin.started("list_gps_10f_Overlay");
        list_gps_10f_Overlay track = Robolectric.buildActivity(list_gps_10f_Overlay.class, map).setup().get();
        WebView web = track.findViewById(R.id.bmapView);
        // the map page has loaded: the screen then asks for the day's points
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Standin.waitFor("the day's track", () -> !((Button) track.findViewById(R.id.btnTel)).getText().toString().isEmpty());
        return track;
    }

    @Test
    public void clockingInStartsTheServiceAndAFixReachesTheDaysTrack() {
        clock("A");
        Intent started = startedService();
        assertNotNull("上班 starts zzbService", started);

        zzbService service = Robolectric.buildService(zzbService.class, started).create().startCommand(0, 1).get();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9171);
        fix.setLongitude(116.4071);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Standin.waitFor("the fix on the stand-in", () -> !Store.where("TRACK", t -> user.equals(t.get("YWY_NAME"))).isEmpty());
        Map<String, String> point = Store.where("TRACK", t -> user.equals(t.get("YWY_NAME"))).get(0);
        assertEquals("39917100", point.get("LA"));
        assertEquals("116407100", point.get("LO"));
        assertEquals("G", point.get("GPS"));
        assertTrue(service.tracking);

        // the check-in and the fix: two good points on the map of the day
        list_gps_10f_Overlay track = myTrack();
        String title = ((Button) track.findViewById(R.id.title_center)).getText().toString();
        assertTrue(title, title.contains("成2败0"));
    }

    @Test
    public void clockingOutStopsTheService() {
        clock("A");
        assertNotNull(startedService());
        clock("B");
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertNotNull("下班 stops zzbService", stopped);
        assertEquals(zzbService.class.getName(), stopped.getComponent().getClassName());
        // a service started now finds the day off duty and ends at once
        zzbService late = Robolectric.buildService(zzbService.class, new Intent(app, zzbService.class)).create().startCommand(0, 1).get();
        assertTrue(shadowOf(late).isStoppedBySelf());
    }

    @Test
    public void aDayWithoutPointsShowsTheNotClockedInMessage() {
        list_gps_10f_Overlay track = myTrack();
        assertEquals("未打卡", ((Button) track.findViewById(R.id.btnTel)).getText().toString());
        track.findViewById(R.id.btnZd).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(shown).getMessage().toString();
        assertTrue(msg, msg.startsWith("当日未签到上班。"));
        List<Map<String, String>> none = Store.where("TRACK", t -> user.equals(t.get("YWY_NAME")));
        assertTrue(none.isEmpty());
    }
}
