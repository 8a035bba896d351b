/*
 * A promoter bound to a shop clocks in through his menu, the clock-in overlay and the photo
 * screen, with GPS positions fed by fix. The check-in is read back from the Store's CHECKIN rows
 * and the staff row's QD_TYPE. The second test stores a check-in two hours back and one track
 * point, opens today's track map, and checks its day bar: the child count, and the colours of the
 * track point's cell and the check-in's cell. Each cell is found by view id 10000 plus its
 * ten-minute index.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.weldero.zzb.zdtzzb.support.Standin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Map;

import standin.Store;

/**
 * A promoter clocks in off duty from his menu (the menu asks LocationManager itself, since
 * zzbService answers only on duty); the track map builds its day bar. (A result the review screen
 * refuses is not what 保存 sends: AttendanceReviewTest.)
 */
public class PromoterClockInAndDayBarTest extends AttendanceTests {

    /** A GPS fix given by Robolectric's location shadow. */
    private void fix(double la, double lo) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(la);
        l.setLongitude(lo);
        // The position is stamped with the current time, so the listener sees it as fresh.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    @Test
    public void aPromoterOffDutyClocksInFromHisMenu() {
        company();
        Store.add("CUSTOMER", "CODE", code, "NAME", "K0001", "KH_JIANCHENG", "东门店", "LA", "121473700", "LO", "31230400",
                "OBJ_LB", "A", "OBJ_JB", "A1");
        String c = Standin.account(code, "C");
        // Setting ZD_NAME to the shop's code binds the promoter to K0001.
        Store.find("STAFF", "NAME", c).put("ZD_NAME", "K0001");
        Standin.signIn(c);
        // The promoter must not already be on duty.
        assertNotEquals("A", app.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS).getString("gz_zt_str", ""));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        menu_cxy_Grid_Activity menu = leftAtTheEnd(Robolectric.buildActivity(menu_cxy_Grid_Activity.class).setup()).get();
        // The test waits until the menu holds the shop's position before any GPS position arrives.
        Standin.waitFor("the shop bound", () -> WorkerAttendanceTest.field(menu, "kh_lo") != null);
        fix(31.230416, 121.473701); // no zzbService runs: only the menu's own request hears it
        Standin.waitFor("the menu's fix", () -> WorkerAttendanceTest.field(menu, "lo") != null);
        RoleMenusTest.click(menu, "签到打卡");
        Intent in = Standin.started("qiandao_ywy_Overlay");
        assertEquals("cxy_qd", in.getStringExtra("from"));
        assertEquals("K0001", in.getStringExtra("kh_code"));

        qiandao_ywy_Overlay q = Robolectric.buildActivity(qiandao_ywy_Overlay.class, in).setup().get();
        q.findViewById(R.id.btn_start_dw).performClick();
        fix(31.230416, 121.473701);
        Standin.waitFor("the fix", () -> WorkerAttendanceTest.field(q, "la") != null);
        ((RadioButton) q.findViewById(R.id.radioAA)).setChecked(true);
        q.findViewById(R.id.butt2).performClick();
        ShadowActivity.IntentForResult next = shadowOf(q).getNextStartedActivityForResult();
        add_qdjl_pic_Activity p = open(add_qdjl_pic_Activity.class, next.intent);
        p.findViewById(R.id.xfcqx).performClick(); // 检查/设置权限 (first clock-in)
        p.findViewById(R.id.btnOk).performClick();
        // The check-in is sent off the main thread, so the test polls for the single row.
        Standin.waitFor("the check-in", () -> Store.rows("CHECKIN").size() == 1);
        Map<String, String> r = Store.rows("CHECKIN").get(0);
        assertEquals("A", r.get("TYPE"));
        assertEquals("K0001", r.get("KH_CODE"));
        assertEquals("A", Store.find("STAFF", "NAME", c).get("QD_TYPE"));
    }

    @Test
    public void theTrackMapBuildsTheDayBar() {
        company();
        Standin.signIn(worker);
        LocalTime now = LocalTime.now();
        // LocalTime.toString starts with "HH:mm", so 09:35:12.5 becomes "09:35".
        String in = now.minusHours(2).toString().substring(0, 5);
        checkIn(worker, "A", in);
        assertTrue(as(worker, "/zdt/zzb_ml4.jsp", "&CZ=ZZB_LOC&la=30123456&lo=120654321&GPS=G&GPS_ON=1&NET_ON=1&Mock=0"
                + "&c_time=1&imei=&LOC_DZ=公司").startsWith("ok:")); // a point of zzbService
        Intent pick = new Intent(app, select_rq_wo_ywgj_Activity.class).putExtra("title", "我的轨迹").putExtra("YWY_NAME", worker);
        select_rq_wo_ywgj_Activity d = Robolectric.buildActivity(select_rq_wo_ywgj_Activity.class, pick).setup().get();
        d.findViewById(R.id.btnOk).performClick(); // today
        list_gps_10f_Overlay track = Robolectric.buildActivity(list_gps_10f_Overlay.class, Standin.started("list_gps_10f_Overlay")).setup().get();
        WebView web = track.findViewById(R.id.bmapView);
        // Robolectric's WebView runs no page, so the client's onPageFinished is called by hand
        // with the last loaded url.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Standin.waitFor("the day's track", () -> !((Button) track.findViewById(R.id.btnTel)).getText().toString().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // show_dian, then set_zt
        String toast = toast();
        assertTrue(toast, toast == null || !toast.contains("-222"));
        LinearLayout bar = track.findViewById(R.id.dwgj_zt);
        assertEquals(144 + 1 + 4, bar.getChildCount()); // a spacer, 144 cells of ten minutes, 4 red marks
        int point = Integer.parseInt(Store.rows("TRACK").get(0).get("FEN")) / 10;
        // The check-in cell is the minute of day two hours back, divided by ten. For example,
        // 09:35 gives 575 + 1320 = 1895, % 1440 = 455, / 10 = 45, so view 10045. At 01:10 the wrap
        // gives 1390, which is cell 139, the evening before.
        int checkin = (now.getHour() * 60 + now.getMinute() + 1320) % 1440 / 10;
        // The track point's cell, taken from the first TRACK row's FEN divided by ten, has the
        // point colour, and the check-in's cell has the other colour.
        assertEquals(0xff33bb33, ((ColorDrawable) track.findViewById(10000 + point).getBackground()).getColor());
        assertEquals(0xff0000ff, ((ColorDrawable) track.findViewById(10000 + checkin).getBackground()).getColor());
    }
}
