/*
 * Drives the login, trial, registration, network set-up and first-start screens under Robolectric
 * against the server that StandinTest and Standin provide. Each test then checks what the app
 * showed and what the server's Store recorded. Flows either type into the login screen through
 * logIn, or build the target activity directly with the extras its caller would put. The intent
 * that Standin.started returns for an expected screen name is often passed to
 * Robolectric.buildActivity, so one test can walk several screens in the order the app opens them.
 * Replies from the server are awaited with Standin.waitFor on a condition.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Accounts;
import standin.Store;

/**
 * Network set-up, login and logout, trial and expiry, company registration, against the
 * server stand-in; each test starts where the program starts the job (the login screen, or the
 * screen with the extras its caller puts).
 */
public class LoginTest extends StandinTest {

    @Test
    public void adminManagerAndFieldWorkerEachLandOnTheirMenu() {
        // Standin.company takes the company's age in days, as the tests use it: 0 is a new
        // company, TRIAL_DAYS + 1 is past its trial and TRIAL_DAYS - 3 has three trial days left.
        String code = Standin.company(0);
        // Each row pairs a role letter for Standin.account with the menu activity that a login of
        // that role must start.
        String[][] roles = {{"A", "menu_xtgly_Grid_Activity"}, {"G", "menu_guanli_Grid_Activity"}, {"Y", "menu_ywy_Grid_Activity"}};
        for (String[] r : roles) {
            // logIn builds a fresh login screen on each round, so the three logins do not share
            // screen state.
            logIn(Standin.account(code, r[0]), Standin.PASSWORD);
            Standin.started(r[1]);
        }
        // "remember password" left unticked: the password is not kept on the phone
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("bf_pwd", null));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        String y = Standin.account(Standin.company(0), "Y");
        logIn(y, "nottheone");
        // The refusal arrives as an alert once the server has replied, so the test polls for it.
        Standin.waitFor("the refusal", () -> Standin.anyAlert(shown -> shown.startsWith("密码错误")));
        // No SESSION row for the name means a refused login opens no session on the server.
        assertEquals(null, Store.find("SESSION", "NAME", y));
    }

    @Test
    public void companyWhoseTrialRanOutGetsTheExpiryScreen() {
        String a = Standin.account(Standin.company(Accounts.TRIAL_DAYS + 1), "A");
        logIn(a, Standin.PASSWORD);
        // The expiry screen gets the role, the name and the Msession from the login reply.
        Intent gq = Standin.started("qiye_zh_gqtz_Activity");
        assertEquals("A", gq.getStringExtra("user_lb"));
        assertEquals(a, gq.getStringExtra("user_name"));
        // The Msession extra must match the server's session row for this account, so the expiry
        // screen works on the session the refused login opened.
        assertEquals(a, Store.find("SESSION", "MSESSION", gq.getStringExtra("Msession")).get("NAME"));
    }

    @Test
    public void expiredTrialIsActivatedOnceFromTheExpiryScreen() {
        String code = Standin.company(Accounts.TRIAL_DAYS + 1);
        String a = Standin.account(code, "A");
        // the screen as login() opens it for a "GQ:" reply
        String gqReply = Standin.post("/zdt/m_phone_login.jsp", "&user_name=" + a + "&user_password=" + Standin.PASSWORD);
        // The reply is passed as the assertion message, so a failure shows what the server
        // answered.
        assertTrue(gqReply, gqReply.startsWith("GQ:"));
        // config.get_zd pulls the Msession field out of the "GQ:" reply, as the app does before
        // opening this screen.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), qiye_zh_gqtz_Activity.class)
                .putExtra("Msession", config.get_zd(null, gqReply, "Msession")).putExtra("user_lb", "A")
                .putExtra("user_name", a).putExtra("user_code", code);
        Activity gq = Robolectric.buildActivity(qiye_zh_gqtz_Activity.class, it).setup().get();
        Button btn03 = gq.findViewById(R.id.btn03);
        // The button label changes only after the screen's own request for the trial state
        // returns, so clicking before this would act on the initial state.
        Standin.waitFor("the trial state", () -> "立即激活".equals(btn03.getText().toString()));
        assertTrue(((TextView) gq.findViewById(R.id.sy_msg)).getText().toString().contains("可立即激活"));

        btn03.performClick();
        Standin.waitFor("the activation", () -> Standin.anyAlert(shown -> shown.startsWith("已激活")));
        // After activation, the company's remaining days equal ACTIVATE_DAYS.
        assertEquals(Accounts.ACTIVATE_DAYS, Accounts.daysLeft(Store.find("COMPANY", "CODE", code)));
        // A second click within the same month is refused by the server.
        btn03.performClick();
        Standin.waitFor("the second activation refused", () -> Standin.anyAlert(shown -> shown.startsWith("本月已激活过")));
        // The account can now sign in, because activation lifted the expiry.
        assertTrue(Standin.signIn(a).startsWith("ok:"));
    }

    @Test
    public void usedUpPaidPeriodGetsTheBalanceScreen() {
        String code = Standin.company(90);
        // A 90-day-old company with this payment is routed to the balance screen rather than to
        // the expiry screen that an unpaid expired trial gets.
        Standin.pay(code, -1);
        String g = Standin.account(code, "G");
        logIn(g, Standin.PASSWORD);
        Intent ye = Standin.started("qiye_zh_yebz_Activity");
        assertEquals(g, ye.getStringExtra("user_name"));
        assertEquals(code, ye.getStringExtra("user_code"));
    }

    @Test
    public void trialReminderContinuesToTheMenu() {
        String a = Standin.account(Standin.company(Accounts.TRIAL_DAYS - 3), "A");
        logIn(a, Standin.PASSWORD);
        Intent ts = Standin.started("ywy_test_ts_Activity");
        // With TRIAL_DAYS - 3 elapsed, the login passes "3" days left.
        assertEquals("3", ts.getStringExtra("TEST_TS"));
        Activity reminder = Robolectric.buildActivity(ywy_test_ts_Activity.class, ts).setup().get();
        // The screen shows the count padded with one space on each side.
        assertEquals(" 3 ", ((TextView) reminder.findViewById(R.id.syqx)).getText().toString());
        reminder.findViewById(R.id.btn02).performClick();
        Standin.started("menu_xtgly_Grid_Activity");
        // The reminder finishes after continuing, so going back does not return to it.
        assertTrue(reminder.isFinishing());
    }

    @Test
    public void logoutFromTheMenuEndsTheSession() {
        String y = Standin.account(Standin.company(0), "Y");
        Standin.signIn(y);
        // No extras are needed, because the session comes from the signIn before.
        Activity menu = Robolectric.buildActivity(menu_ywy_Grid_Activity.class).setup().get();
        menu.findViewById(R.id.title_left).performClick();
        // The logout button first asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout removes the SESSION row asynchronously, so the test waits for it.
        Standin.waitFor("the session ended", () -> Store.find("SESSION", "NAME", y) == null);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void registeringACompanyThenLoggingInReachesTheAdminMenu() {
        Activity main = loginScreen();
        main.findViewById(R.id.zhuce_btn_login).performClick();
        // Each step builds the next screen from the intent the previous one started, keeping the
        // extras that the flow passes along.
        Activity reg = Robolectric.buildActivity(zhuce_xtgly_Activity.class, Standin.started("zhuce_xtgly_Activity")).setup().get();
        type(reg, R.id.xingming, "星河科技");
        type(reg, R.id.mphone, "13800001111");
        type(reg, R.id.nicheng, "王星河");
        type(reg, R.id.mima, "xh2026");
        type(reg, R.id.user_name, "xinghe01");
        reg.findViewById(R.id.btnOk).performClick();

        Activity qy = Robolectric.buildActivity(set_guanli_zhuce_qyzh_Activity.class, Standin.started("set_guanli_zhuce_qyzh_Activity")).setup().get();
        type(qy, R.id.qiye_quancheng, "星河科技有限公司");
        type(qy, R.id.qiye_jiancheng, "星河");
        type(qy, R.id.tel, "01000000000");
        type(qy, R.id.user_sl, "20");
        // The web address is left empty, showing that the form accepts it blank.
        type(qy, R.id.www_url, "");
        type(qy, R.id.dizhi, "星河路1号");
        qy.findViewById(R.id.btnOk).performClick();

        Activity ok = Robolectric.buildActivity(set_guanli_zhuce_qyzh_ok_Activity.class, Standin.started("set_guanli_zhuce_qyzh_ok_Activity")).setup().get();
        assertEquals("星河科技有限公司", ((TextView) ok.findViewById(R.id.qiye_qc)).getText().toString());
        ok.findViewById(R.id.btnOk).performClick();

        Intent bbIntent = Standin.started("sys_A_XTBB_Activity");
        // The version screen is opened with SYS_LB "1" after registration.
        assertEquals("1", bbIntent.getStringExtra("SYS_LB"));
        Activity bb = Robolectric.buildActivity(sys_A_XTBB_Activity.class, bbIntent).setup().get();
        ((RadioButton) bb.findViewById(R.id.radioZ)).setChecked(true);
        bb.findViewById(R.id.btnOk).performClick();
        // The version screen finishes only after the server accepts the choice.
        Standin.waitFor("the version chosen", bb::isFinishing);

        Map<String, String> admin = Store.find("STAFF", "NAME", "xinghe01");
        Map<String, String> company = Store.find("COMPANY", "CODE", admin.get("CODE"));
        assertEquals("A", admin.get("USER_LB"));
        assertEquals("星河科技有限公司", company.get("QIYE_QC"));
        assertEquals("1", company.get("BB"));

        // The new credentials must reach the admin menu like any seeded admin.
        logIn("xinghe01", "xh2026");
        Standin.started("menu_xtgly_Grid_Activity");
    }

    @Test
    public void companyNameWithAnAmpersandIsCreatedWhole() {
        // The form body separates its fields with "&", which is why a company name containing "&"
        // is the case tested below.
        String r = Standin.post("/zdt/ywy_zhuce.jsp", "&phone=13900003333&xingming=赵六&nicheng=赵六&email=&mima=zl2026&user_name=zhaoliu26&user_lb=X");
        assertTrue(r, r.startsWith("ok:"));
        Standin.signIn("zhaoliu26", "zl2026");
        Activity qy = Robolectric.buildActivity(set_guanli_zhuce_qyzh_Activity.class).setup().get();
        // The "&" inside the name would cut the field short if it were sent unescaped, so the
        // stored full name proves it was kept whole.
        type(qy, R.id.qiye_quancheng, "星河科技有限&贸易公司");
        type(qy, R.id.qiye_jiancheng, "星河");
        type(qy, R.id.user_sl, "20");
        qy.findViewById(R.id.btnOk).performClick();
        // The screen finishes once the server has created the company.
        Standin.waitFor("the company created", qy::isFinishing);
        String code = Store.find("STAFF", "NAME", "zhaoliu26").get("CODE");
        assertEquals("星河科技有限&贸易公司", Store.find("COMPANY", "CODE", code).get("QIYE_QC"));
    }

    @Test
    public void networkButtonStoresTheStandinsAddress() {
        // The network set-up points the app at Standin.address(), which needs port 80, so the test
        // is skipped rather than failed when port 80 is taken.
        Assume.assumeTrue("port 80 is held by another process", Standin.port80());
        Context app = RuntimeEnvironment.getApplication();
        // An old address is saved first, so the later change is visible.
        app.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS).edit()
                .putString("ZDT_SERVER", "old-server.example:8080").putString("Zip_server", "old-server.example:8080").commit();
        Activity main = loginScreen();
        // Opening the login screen loads the saved address into config.ZDT_SERVER.
        assertEquals("old-server.example:8080", config.ZDT_SERVER);
        main.findViewById(R.id.login_option).performClick();
        // The login_option button runs the network set-up, which saves the address to the same
        // preferences file.
        Standin.waitFor("the network set-up", () -> Standin.address().equals(app.getSharedPreferences("ZDT_SERVER_sp",
                Context.MODE_MULTI_PROCESS).getString("ZDT_SERVER", "")));
        assertEquals(Standin.address(), config.ZDT_SERVER);
        // Both the data and picture server addresses follow the new setting.
        assertEquals(Standin.address(), config.PIC_SERVER);
    }

    @Test
    public void adminWithoutACompanyDeletesHisAccount() {
        String r = Standin.post("/zdt/ywy_zhuce.jsp", "&phone=13900002222&xingming=李四&nicheng=李四&email=&mima=ls2026&user_name=lisi2026&user_lb=X");
        assertTrue(r, r.startsWith("ok:"));
        Standin.signIn("lisi2026", "ls2026");
        Activity help = Robolectric.buildActivity(set_xtgly_wwc_help_Activity.class).setup().get();
        // Deleting the account asks for confirmation first.
        help.findViewById(R.id.del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the account deleted", help::isFinishing);
        // A toast confirms the deletion after the screen closes.
        assertEquals("已删除您的账户！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Store.find("STAFF", "NAME", "lisi2026"));
    }

    @Test
    public void adminOfAnIncompleteCompanyGoesOnToCreateIt() {
        Activity err = Robolectric.buildActivity(set_zc_err_Activity.class).setup().get();
        // No extras are given to the error screen, and its OK button opens the account-management
        // grid.
        err.findViewById(R.id.btnOk).performClick();
        Activity grid = Robolectric.buildActivity(set_guanli_Grid_Activity.class, Standin.started("set_guanli_Grid_Activity")).setup().get();
        assertEquals("账户管理", grid.getTitle().toString());
        grid.findViewById(R.id.btn01).performClick();
        Standin.started("set_guanli_zhuce_qyzh_Activity");
        // The grid finishes after opening company creation.
        assertTrue(grid.isFinishing());
    }

    @Test
    public void firstStartGuideShowsTheTrackVideoAndClosesFromItsLastPage() {
        Activity guide = Robolectric.buildActivity(yindao2_Activity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.mViewPager);
        // The pager has five pages, indexed 0 to 4.
        assertEquals(5, pager.getAdapter().getCount());
        button(pager, " 定位轨迹视频 ").performClick();
        // The button opens a dialog holding a WebView, whose URL is built on the configured server
        // address.
        WebView video = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("http://" + Standin.address() + "/m/guiji_video.jsp", shadowOf(video).getLastLoadedUrl());

        // The pager only has child views for the pages near the current one, so it moves to the
        // last page, 4, and the looper is idled to lay that page out before button looks for its
        // close button.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        button(pager, " 关闭 ").performClick();
        assertTrue(guide.isFinishing());
    }

    // ------------------------------------------------------------------------------------------

    /** The login screen as the launcher starts it, the privacy terms agreed. */
    private Activity loginScreen() {
        // With the privacy flag already set, the privacy dialog, which otherwise appears on each
        // launch, does not cover the screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("yinsi_PREF", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("yinsi_flag", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Nothing is returned; callers read the outcome from the started activity or an alert.
     */
    private void logIn(String user, String password) {
        Activity main = loginScreen();
        type(main, R.id.login_edit_account, user);
        type(main, R.id.login_edit_pwd, password);
        main.findViewById(R.id.login_btn_login).performClick();
    }

    private static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // A missing field fails with an assertion here instead of a NullPointerException on
        // setText.
        assertNotNull(e);
        e.setText(text);
    }

    /** The message of the latest alert dialog, "" when none. */
    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }
    /** The page button (btn_back) of the pager's pages that shows the text. */
    private static Button button(ViewPager pager, String text) {
        // The text is matched exactly, including its surrounding spaces.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Button b = pager.getChildAt(i).findViewById(R.id.btn_back);
            if (b != null && text.equals(b.getText().toString())) return b;
        }
        throw new AssertionError("no page button " + text);
    }
}
