/*
 * Opens each role's grid menu under Robolectric, as a login would, and checks its tiles, badges,
 * dialogs and the screens they start, using Store rows of the Standin server. MENUS pairs a role
 * letter with a menu class name. open creates an account of that letter, and openAs signs in,
 * clears recorded launches, builds the class found by screen, and idles the main looper. Tiles and
 * badges are read from the GridView01 adapter maps (ItemText, shuzi_flag), and click fires
 * performItemClick at a tile's position. Web dialogs are checked through their last loaded URL,
 * whose path page posts back to Standin to check the page title.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Store;

/**
 * The role menus and what every menu shares, against the server stand-in. Each menu is
 * started as the login leaves the phone (Standin.signIn writes the prefs that loginx writes); the
 * menus are named by class name (MENUS, menu()) so that one loop covers every role.
 */
public class RoleMenusTest extends StandinTest {
    /** role letter and its menu */
    static final String[][] MENUS = {{"A", "menu_xtgly_Grid_Activity"}, {"G", "menu_guanli_Grid_Activity"},
            {"Y", "menu_ywy_Grid_Activity"}, {"N", "menu_neiqin_Grid_Activity"}, {"W", "menu_dingwei_Grid_Activity"},
            {"C", "menu_cxy_Grid_Activity"}, {"D", "menu_ddy_Grid_Activity"}, {"F", "menu_shy_Grid_Activity"}};

    /**
     * The four tiles most menus end with. Only the list for role C (index 5) spells them out, with
     * 待传照片 in place of 待传资料.
     */
    static final String COMMON_TAIL = "待传资料,账户管理,操作帮助,用户必读";

    @Test
    public void eachRoleMenuShowsItsTilesForItsLoginSettings() {
        // a company in its trial (ZHZT 0), 综合版 (BB 5), the seed's settings (WDMC 客户, FZB_XS_FLAG 1)
        String[] trial = {
                "上级通知,待办消息,考勤管理,工作日报,员工管理,客户管理,工单管理,订单管理,商品管理,客户进销存,巡检管理," + COMMON_TAIL + ",关键提示,防 作 弊,试用须知,版本简介,账户自删",
                "上级通知,待办消息,考勤管理,工作日报,员工管理,客户管理,订单管理,工单管理,巡检管理,客户进销存," + COMMON_TAIL + ",试用须知,关键提示,版本简介",
                "上级通知,待办消息,考勤管理,工作日报,客户管理,订单管理,工单管理,巡检管理,客户进销存," + COMMON_TAIL + ",试用须知,关键提示,版本简介",
                "上级通知,待办消息,签到打卡,我的轨迹,工作日报,请假,我的请假表,我的考勤表," + COMMON_TAIL + ",试用须知,关键提示,版本简介",
                "上级通知,待办消息,签到打卡,我的轨迹,请假,我的请假表,我的考勤表," + COMMON_TAIL + ",试用须知,关键提示,版本简介",
                "上级通知,待办消息,工作日报,签到打卡,我的轨迹,考勤记录,数据提报,查询统计,订单管理,待传照片,账户管理,操作帮助,用户必读,版本简介",
                "上级通知,待办消息,工作日报,考勤管理,员工管理,客户管理,订单审核,配送调度,订单查询,指导价、库存,出货价格," + COMMON_TAIL,
                "上级通知,待办消息,工作日报,考勤管理,订单管理," + COMMON_TAIL};
        // trial[i] belongs to MENUS[i], and the assertion message is the menu class name. open
        // makes a new account for each menu.
        String code = Standin.company(0);
        for (int i = 0; i < MENUS.length; i++)
            assertEquals(MENUS[i][1], trial[i], String.join(",", tiles(open(code, MENUS[i]).get())));

        // a paying company (ZHZT 1), 专业版 (BB 1) with only 订单管理 and 工时管理 switched on, 防作弊 shown
        String[] paid = {
                "上级通知,待办消息,考勤管理,工作日报,员工管理,客户管理,订单管理,商品管理,工时管理," + COMMON_TAIL + ",关键提示,防 作 弊,试用须知,版本简介",
                "上级通知,待办消息,考勤管理,工作日报,员工管理,客户管理,订单管理,工时管理," + COMMON_TAIL + ",防 作 弊,试用须知,关键提示,版本简介",
                "上级通知,待办消息,考勤管理,工作日报,客户管理,订单管理,工时管理," + COMMON_TAIL + ",防 作 弊",
                "上级通知,待办消息,签到打卡,我的轨迹,工作日报,请假,我的请假表,我的考勤表," + COMMON_TAIL + ",防 作 弊",
                "上级通知,待办消息,签到打卡,我的轨迹,请假,我的请假表,我的考勤表," + COMMON_TAIL + ",防 作 弊",
                "上级通知,待办消息,工作日报,签到打卡,我的轨迹,考勤记录,数据提报,查询统计,订单管理,待传照片,账户管理,操作帮助,用户必读,防 作 弊",
                "上级通知,待办消息,工作日报,考勤管理,员工管理,客户管理,订单审核,配送调度,订单查询,指导价、库存,出货价格," + COMMON_TAIL + ",防 作 弊,版本简介",
                "上级通知,待办消息,工作日报,考勤管理,订单管理," + COMMON_TAIL + ",防 作 弊,版本简介"};
        // The company's settings are changed on its live COMPANY map before any menu opens, so
        // every menu reads them at login. The paid lists differ from the trial lists by these
        // settings.
        String paying = Standin.company(60);
        Standin.pay(paying, 200);
        Map<String, String> c = Store.find("COMPANY", "CODE", paying);
        c.put("BB", "1");
        c.put("ZYB_GN_SET", "1000001");
        c.put("FZB_XS_FLAG", "0");
        for (int i = 0; i < MENUS.length; i++)
            assertEquals(MENUS[i][1], paid[i], String.join(",", tiles(open(paying, MENUS[i]).get())));
    }

    @Test
    public void badgesShowTheNoticesStoredInTheStandinAndThePhotosWaiting() {
        String code = Standin.company(0);
        String a = Standin.account(code, "A");
        String y = Standin.account(code, "Y");
        // Account a signs in to get the Msession stored in the prefs. It then posts two notices
        // with GSTZ_ADD, each of which must answer "ok:".
        Standin.signIn(a);
        String ms = config.get_css("Msession", "");
        for (String t : new String[]{"本周例会", "安全须知"}) {
            String r = Standin.post("/zdt/zzb_daibanshiyi.jsp", "&CZ=GSTZ_ADD&Msession=" + ms + "&TITLE=" + t + "&MSG=" + t + "，请大家注意。&XFFW=4");
            assertTrue(r, r.startsWith("ok:"));
        }
        // The local zzb_pic_table is created and given one row for y, which is the photo waiting
        // to be sent.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.execSQL("create table zzb_pic_table (_id integer primary key autoincrement,ywy_name text,zd_name text,cxy_name text,file_name text,zt text,bz_msg text,dz text,pic_sm text,lo text,la text,rq text,BMP_H text)");
        db.execSQL("insert into zzb_pic_table (ywy_name,file_name) values ('" + y + "','QD_PIC_1.jpg')");
        db.close();

        Activity menu = openAs(y, MENUS[2][1]).get();
        // Two notices and one waiting photo show as z2 and z1. With no pending messages, 待办消息
        // shows z0. The notice badge is polled because it may be set after the menu opens.
        Standin.waitFor("the notice badge", () -> badge(menu, "上级通知") == R.drawable.z2);
        assertEquals(R.drawable.z1, badge(menu, "待传资料"));
        assertEquals(R.drawable.z0, badge(menu, "待办消息"));
    }

    @Test
    public void theQuitDialogLogsOutAtTheStandin() {
        String code = Standin.company(0);
        for (String[] m : MENUS) {
            ActivityController<? extends Activity> c = open(code, m);
            // The first SESSION row is the current user only because each earlier iteration's wait
            // required its session to be gone. So at most one session exists at this point.
            String user = Store.where("SESSION", r -> true).get(0).get("NAME");
            // title_left brings up the quit dialog; its 退出 button must remove the session and
            // finish the menu.
            c.get().findViewById(R.id.title_left).performClick();
            AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
            button(quit, "退出").performClick();
            Standin.waitFor(m[1] + " logged out", () -> Store.find("SESSION", "NAME", user) == null && c.get().isFinishing());
        }
    }

    @Test
    public void aForcedUpgradeBlocksEveryTileButTheAccountMenu() {
        String code = Standin.company(0);
        // VERNAME, VER_SJ_RQ and VER_RQ are set on the company before each menu opens. Under them,
        // every tile except 账户管理 shows the upgrade message and starts nothing.
        Map<String, String> c = Store.find("COMPANY", "CODE", code);
        c.put("VERNAME", "9.9");
        c.put("VER_SJ_RQ", "1");
        c.put("VER_RQ", "0");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (String[] m : MENUS) {
            Activity menu = open(code, m).get();
            for (String tile : tiles(menu)) {
                // Clearing launches and counting dialogs before each click makes both checks see
                // only what that click did.
                app.clearNextStartedActivities();
                int shown = ShadowDialog.getShownDialogs().size();
                click(menu, tile);
                if (tile.equals("账户管理")) {
                    // The package is stripped from the launched class name, so it compares with
                    // the bare name.
                    assertEquals(m[1], "sub_menu_zhgl_Grid_Activity", app.getNextStartedActivity().getComponent().getShortClassName().replaceFirst(".*\\.", ""));
                } else {
                    // the menus' own location alert may come up meanwhile: look at every dialog the click shows
                    assertTrue(m[1] + " " + tile, messagesSince(shown).stream().anyMatch(s -> s.matches("必须(升级|更新)软件，才能使用此功能。[\\s\\S]*选择  账户管理->软件(升级|更新)")));
                    assertNull(m[1] + " " + tile, app.getNextStartedActivity());
                }
            }
        }
    }

    @Test
    public void helpMarkGoesOnceTheHelpPageIsOpened() {
        String code = Standin.company(0);
        for (String[] m : MENUS) {
            // The help-read prefs are cleared before each menu, so its 操作帮助 tile starts with the
            // duihaom mark.
            RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_PREF_help_read_flag", Context.MODE_MULTI_PROCESS).edit().clear().commit();
            Activity menu = open(code, m).get();
            assertEquals(m[1], R.drawable.duihaom, badge(menu, "操作帮助"));
            click(menu, "操作帮助");
            String url = loadedUrl();
            assertTrue(url, url.contains("/m/zzb_cz10bz.jsp?name="));
            assertTrue(page(url).contains("<title>操作帮助</title>"));
            Activity again = open(code, m).get();
            // A second menu opened after the help page must no longer show duihaom, so the mark is
            // stored when the page opens.
            assertNotEquals(m[1], R.drawable.duihaom, badge(again, "操作帮助"));
        }
    }

    @Test
    public void helpAndGuidePagesOpenFromTheMenu() {
        String code = Standin.company(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("qlhx", Context.MODE_MULTI_PROCESS).edit().putInt("qlhx", 1).commit();
        Activity menu = open(code, MENUS[0]).get();
        // Each entry is a tile, a fragment of the URL its web dialog must load, and the title the
        // page must have.
        String[][] pages = {{"用户必读", "/m/zzb_guiji_video.jsp", "用户必读"}, {"关键提示", "/m/zzb_help.jsp?id=menu_gjts", "关键提示 帮助"},
                {"防 作 弊", "/m/zzb_fzb.jsp", "防作弊"}, {"试用须知", "/m/zzb_syff.jsp", "试用须知"}};
        for (String[] p : pages) {
            click(menu, p[0]);
            // A tile whose latest dialog has no webview explains itself first. Pressing its
            // positive button and idling brings up the web dialog that loadedUrl reads.
            if (ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview) == null) { // 防作弊 explains first
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            String url = loadedUrl();
            assertTrue(url, url.contains(p[1]));
            assertTrue(url, page(url).contains("<title>" + p[2] + "</title>"));
        }
        // Buttons are stored as view ids in text so they fit the same String[][] table. They are
        // parsed back before the click.
        String[][] buttons = {{"" + R.id.title_right, "/m/zzb_help.jsp?id=menu_xtgly", "系统管理员主菜单 帮助"},
                {"" + R.id.sbzt, "/m/zzb_zcd.jsp?id=menu_", "上班状态"}, {"" + R.id.qlhx, "/m/zzb_qlhx.jsp?id=menu_", "强力唤醒"}};
        for (String[] b : buttons) {
            menu.findViewById(Integer.parseInt(b[0])).performClick();
            String url = loadedUrl();
            assertTrue(url, url.contains(b[1]));
            assertTrue(url, page(url).contains("<title>" + b[2] + "</title>"));
        }
    }

    @Test
    public void joinWeixinOpensTheOfficialAccountsPage() {
        Activity join = Robolectric.buildActivity(screen("join_weixin_Activity")).setup().get();
        // btnOk must start ACTION_VIEW on config.weixin_url, and the Standin server must serve
        // that page.
        join.findViewById(R.id.btnOk).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(config.weixin_url, view.getDataString());
        assertTrue(page(config.weixin_url).contains("<title>关注微信 帮助</title>"));
    }

    @Test
    public void theOrderClerkMenuLeadsToTheOrderDesk() {
        String code = Standin.company(0);
        Activity menu = open(code, MENUS[6]).get();
        String[][] tiles = {{"订单审核", "ListView_ddy_dd_index_Activity"}, {"配送调度", "ListView_psdd_dd_index_Activity"},
                {"指导价、库存", "ListView_list_shangpin_dd_chjg_Activity"}, {"出货价格", "ListView_list_shangpin_dd_xdd_Activity"},
                {"员工管理", "sub_menu_tdgl_Grid_Activity"}, {"考勤管理", "sub_menu_kqgl_Grid_Activity"}};
        // Each order-desk tile must start its screen. Standin.started looks up the launch by class
        // name.
        for (String[] t : tiles) {
            click(menu, t[0]);
            Standin.started(t[1]);
        }
        click(menu, "订单查询");
        Intent pick = Standin.started("select_rq_Activity");
        // The date picker's result is supplied by hand. The menu must copy QSRQ and ZZRQ unchanged
        // into the order list it starts.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("QSRQ", "2026.5.1").putExtra("ZZRQ", "2026.5.31"));
        Intent list = Standin.started("ListView_ddcx_index_Activity");
        assertEquals("2026.5.1", list.getStringExtra("QSRQ"));
        assertEquals("2026.5.31", list.getStringExtra("ZZRQ"));

        // an order clerk of a company whose edition has no order desk is told so, and gets none of it
        String plain = Standin.company(0);
        // With BB "0", the order clerk's menu shows an alert mentioning 订单员 and has no 订单审核 tile.
        Store.find("COMPANY", "CODE", plain).put("BB", "0");
        Activity other = open(plain, MENUS[6]).get();
        Standin.waitFor("the edition message", () -> Standin.anyAlert(shown -> shown.contains("订单员")));
        assertTrue(!tiles(other).contains("订单审核"));
    }

    @Test
    public void thePromotersCheckInWaitsForAFixThenOpensAtHisShop() {
        String code = Standin.company(0);
        // The shop K0001 is added with its coordinates, and the new C account is bound to it
        // through STAFF ZD_NAME.
        Store.add("CUSTOMER", "CODE", code, "NAME", "K0001", "KH_JIANCHENG", "东门店", "LA", "121473700", "LO", "31230400",
                "OBJ_LB", "A", "OBJ_JB", "A1");
        String c = Standin.account(code, "C");
        Store.find("STAFF", "NAME", c).put("ZD_NAME", "K0001");
        Standin.signIn(c);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity menu = leftAtTheEnd(Robolectric.buildActivity(menu(MENUS[5][1])).setup()).get();
        // 签到打卡 is clicked repeatedly until the menu answers 还未完成定位，请稍等。, which means the shop has
        // loaded but no location fix has arrived yet.
        Standin.waitFor("the shop bound, no fix yet", () -> {
            click(menu, "签到打卡");
            return message().equals("还未完成定位，请稍等。");
        });
        // the location service answers the menu's ZZB_LOC request with a fix (zzbService.reply)
        menu.sendBroadcast(new Intent("com.zdt.zzb.action.ZZB_location").setPackage(menu.getPackageName())
                .putExtra("la", "31230416").putExtra("lo", "121473701"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(menu, "签到打卡");
        Intent in = Standin.started("qiandao_ywy_Overlay");
        assertEquals("cxy_qd", in.getStringExtra("from"));
        assertEquals("K0001", in.getStringExtra("kh_code"));
        assertEquals("东门店", in.getStringExtra("kh_name"));
        // The check-in overlay gets the bound shop's code and name, with from "cxy_qd" and jl_kh
        // "2".
        assertEquals("2", in.getStringExtra("jl_kh"));
    }

    @Test
    public void aLocationReportWithoutAFixAsksAgainWithoutHoldingThePromotersMenu() {
        Standin.signIn(Standin.account(Standin.company(0), "C"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity menu = leftAtTheEnd(Robolectric.buildActivity(menu(MENUS[5][1])).setup()).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long asked = asks(), t = System.currentTimeMillis();
        // A ZZB_location broadcast without la and lo must not block the main thread. Idling must
        // return within 2000 ms of wall time.
        menu.sendBroadcast(new Intent("com.zdt.zzb.action.ZZB_location").setPackage(menu.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("the menu held the main thread", System.currentTimeMillis() - t < 2000);
        // Advancing the main looper's clock by three seconds must produce exactly one new ZZB_LOC
        // request.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(asked + 1, asks());
    }

    /** The ZZB_LOC requests sent so far. */
    private static long asks() {
        // Counts every ZZB_LOC broadcast Robolectric has recorded for the application since the
        // test began.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.zdt.zzb.action.ZZB_LOC".equals(i.getAction())).count();
    }

    @Test
    public void aBrokenTrackSendsThePhoneToItsSettings() {
        String code = Standin.company(0);
        Context app = RuntimeEnvironment.getApplication();
        String f = Standin.account(code, "F");
        Standin.signIn(f);
        // gz_zt_str "A" and ygj_flag 0 are set before the menu opens, and are what it reads for
        // the location alarm.
        app.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS).edit().putString("gz_zt_str", "A").commit();
        app.getSharedPreferences("ygj_flag", Context.MODE_MULTI_PROCESS).edit().putInt("ygj_flag", 0).commit();
        Activity menu = Robolectric.buildActivity(menu(MENUS[7][1])).setup().get();
        AlertDialog alarm = null;
        // The alarm is found among all shown dialogs as the AlertDialog holding a webview. Its
        // page must contain 定位告警.
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.findViewById(R.id.webview) != null) alarm = (AlertDialog) d;
        assertNotNull("the location alarm", alarm);
        assertTrue(page(shadowOf((android.webkit.WebView) alarm.findViewById(R.id.webview)).getLastLoadedUrl()).contains("定位告警"));
        button(alarm, "了解详情").performClick();
        Intent set = Standin.started("phone_set_android_Activity");
        assertNotNull(menu);

        Activity ts = Robolectric.buildActivity(screen("ts_set_phone_Activity")).setup().get();
        // Opening ts_set_phone must log one FLAG "2" row for the account. The settings screen,
        // built with the intent 了解详情 started, logs one FLAG "3" row.
        Standin.waitFor("the warning logged", () -> Store.where("LOG", r -> f.equals(r.get("NAME")) && "2".equals(r.get("FLAG"))).size() == 1);
        ts.findViewById(R.id.btnOk).performClick();
        Activity phone = Robolectric.buildActivity(screen("phone_set_android_Activity"), Standin.started("phone_set_android_Activity")).setup().get();
        Standin.waitFor("the settings screen logged", () -> Store.where("LOG", r -> f.equals(r.get("NAME")) && "3".equals(r.get("FLAG"))).size() == 1);
        // qx20 on the settings screen must start m_loc_set.
        phone.findViewById(R.id.qx20).performClick();
        Standin.started("m_loc_set_Activity");
        assertNotNull(set);
    }

    // ------------------------------------------------------------------ helpers

    /** A new account of the menu's role in the company, logged in, and its menu started as the login starts it. */
    static ActivityController<? extends Activity> open(String code, String[] m) {
        // The role letter m[0] picks the account's role, and m[1] names the menu class.
        return openAs(Standin.account(code, m[0]), m[1]);
    }

    /** The menu of that account, logged in. */
    static ActivityController<? extends Activity> openAs(String user, String menu) {
        Standin.signIn(user);
        // Launches left over from earlier steps are cleared, so a later getNextStartedActivity
        // sees only launches from this menu.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<? extends Activity> c = leftAtTheEnd(Robolectric.buildActivity(menu(menu)).setup());
        // Idling runs the work the menu queued on the main looper while starting, so tiles and
        // badges are in place on return.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return c;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> menu(String name) {
        return screen(name);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> screen(String name) {
        try {
            // Resolves a class by its simple name in the app package. A missing class fails the
            // test with that name instead of a ClassNotFoundException.
            return (Class<? extends Activity>) Class.forName("com.weldero.zzb.zdtzzb." + name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not in the build", e);
        }
    }

    static GridView grid(Activity a) {
        return a.findViewById(R.id.GridView01);
    }

    @SuppressWarnings("unchecked")
    static List<String> tiles(Activity a) {
        List<String> t = new ArrayList<>();
        GridView g = grid(a);
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            t.add(String.valueOf(((Map<String, Object>) g.getAdapter().getItem(i)).get("ItemText")));
        return t;
    }

    @SuppressWarnings("unchecked")
    static int badge(Activity a, String tile) {
        GridView g = grid(a);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            Map<String, Object> item = (Map<String, Object>) g.getAdapter().getItem(i);
            // A tile with no shuzi_flag counts as 0. Any other value must be an Integer drawable
            // id.
            if (tile.equals(item.get("ItemText"))) return item.get("shuzi_flag") == null ? 0 : (Integer) item.get("shuzi_flag");
        }
        throw new AssertionError("no tile " + tile + " in " + tiles(a));
    }

    static void click(Activity a, String tile) {
        List<String> t = tiles(a);
        int p = t.indexOf(tile);
        // The assertion lists every tile, so a renamed tile is easy to spot. The click then uses
        // the tile's adapter position.
        assertTrue("no tile " + tile + " in " + t, p >= 0);
        GridView g = grid(a);
        g.performItemClick(g.getAdapter().getView(p, null, g), p, p);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Button button(AlertDialog d, String text) {
        // Checks the positive, negative and neutral buttons in that order. contentEquals compares
        // the text as a CharSequence, so styled text also matches.
        for (int w : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button b = d.getButton(w);
            if (b != null && text.contentEquals(b.getText())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /** The messages of the alert dialogs shown after the first n dialogs. */
    static List<String> messagesSince(int n) {
        List<String> out = new ArrayList<>();
        List<android.app.Dialog> all = ShadowDialog.getShownDialogs();
        // subList(n, size) skips the n dialogs shown before, so only dialogs raised since then
        // count. Only AlertDialogs with message text are kept.
        for (android.app.Dialog d : all.subList(n, all.size())) {
            TextView t = d.findViewById(android.R.id.message);
            if (d instanceof AlertDialog && t != null && t.getText() != null) out.add(t.getText().toString());
        }
        return out;
    }

    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With no alert dialog, or no message in it, the result is "", so callers can compare it
        // without null checks.
        if (d == null) return "";
        TextView t = d.findViewById(android.R.id.message);
        return t == null || t.getText() == null ? "" : t.getText().toString();
    }

    /** The url that the latest web dialog (config.zzb_open_url_activity) loads. */
    static String loadedUrl() {
        // Fails unless the latest alert dialog carries a webview, then returns the URL that view
        // last loaded.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a web dialog", d);
        android.webkit.WebView w = d.findViewById(R.id.webview);
        assertNotNull("a web dialog", w);
        return shadowOf(w).getLastLoadedUrl();
    }

    /** The page the stand-in answers for a url of the app's server. */
    static String page(String url) {
        String path = url.substring(url.indexOf('/', url.indexOf("//") + 2));
        return Standin.post(path, "");
    }

}
