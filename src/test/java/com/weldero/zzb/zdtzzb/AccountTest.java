/*
 * Robolectric tests drive the account-management menu and each screen it opens against the Standin
 * server. They then check the rows it keeps in Store and the replies of its login page. Each test
 * signs in an account of a given kind ("Y", "A", "N") and builds a screen with the extras its menu
 * tile would pass. After clicking through the screen, it waits with Standin.waitFor for the screen
 * to finish or an alert to appear before reading Store. The helpers at the end build intents, type
 * into fields and read grid tiles, texts and the latest dialog; most are static and
 * package-visible.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Accounts;
import standin.Store;
import standin.Wire;

/**
 * The account menu 账户管理 (sub_menu_zhgl_Grid_Activity) and the screens its tiles start,
 * against the server stand-in. Each screen is started with the extras the menu's tile puts; the
 * menu itself is named by class name (it waits for phone_set_android_Activity to be in the build).
 */
public class AccountTest extends StandinTest {

    @Test
    public void accountMenuShowsItsTilesAndEachStartsItsScreen() {
        // Both accounts below belong to the same company code; only their kind differs, and with
        // it the tiles the menu offers.
        String code = Standin.company(0);
        Standin.signIn(Standin.account(code, "Y"));
        Activity y = Robolectric.buildActivity(screen("sub_menu_zhgl_Grid_Activity"), menuIntent()).setup().get();
        // A "Y" account gets six tiles. The "A" account below gets the same six plus 修改企业资料 and
        // 切换版本, which take positions three and four.
        assertEquals("软件升级,修改密码,修改我的资料,购买充值,手机设置,更新记录", String.join(",", tiles(y)));

        Standin.signIn(Standin.account(code, "A"));
        Activity a = Robolectric.buildActivity(screen("sub_menu_zhgl_Grid_Activity"), menuIntent()).setup().get();
        List<String> t = tiles(a);
        assertEquals("软件升级,修改密码,修改我的资料,修改企业资料,切换版本,购买充值,手机设置,更新记录", String.join(",", t));
        // screens[i] is the class that the tile at position i must start. This order must match
        // the tile order asserted just above.
        String[] screens = {"UpdateProgramActivity", "update_kl_Activity", "Edit_wdzh_Activity", "Edit_qyzh_Activity",
                "sys_A_XTBB_Activity", "gmcz_zdt_Activity", "phone_set_android_Activity", "zzb_readme_Activity"};
        for (int i = 0; i < screens.length; i++) {
            click(a, i);
            Intent started = Standin.started(screens[i]);
            // From this menu the version screen must not be opened in its SYS_LB "1" mode.
            if (screens[i].equals("sys_A_XTBB_Activity")) assertFalse("1".equals(started.getStringExtra("SYS_LB")));
            if (screens[i].equals("gmcz_zdt_Activity")) {
                // 购买充值 passes form LXFS, the signed-in kind "A" and that account's company code.
                assertEquals("LXFS", started.getStringExtra("form"));
                assertEquals("A", started.getStringExtra("user_lb"));
                assertEquals(code, started.getStringExtra("user_code"));
            }
        }
    }

    @Test
    public void versionCheckOffersTheDownload() {
        // Built without extras; the screen asks the server for its version on its own.
        Activity up = Robolectric.buildActivity(UpdateProgramActivity.class).setup().get();
        // The offer is found by the server build date that the Standin server reports.
        Standin.waitFor("the download offer", () -> Standin.anyAlert(shown -> shown.contains("服务器软件日期：2026.03.01")));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(d).getTitle().toString());
        // The neutral button is the one that leads to the download. Pressing it finishes the
        // screen and starts an ACTION_VIEW intent to the download page.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Standin.waitFor("the download page", up::isFinishing);
        Intent view = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/m/m_zzb_xz.jsp"));
        // The page the intent points at is also posted to directly, confirming that it answers
        // with version text.
        assertTrue(Standin.post("/m/m_zzb_xz.jsp", "").contains("版本 1.1"));
    }

    @Test
    public void versionReplyAfterCancelOffersNoDownload() {
        Activity up;
        synchronized (Store.class) { // the stand-in answers (under this lock) only after the cancel
            up = Robolectric.buildActivity(UpdateProgramActivity.class).setup().get();
            up.findViewById(R.id.quxiao).performClick();
        }
        // newVerDate, read through WorkerAttendanceTest.field, turning non-empty proves the late
        // reply was handled. The alert check then shows that a cancelled screen still offers no
        // download.
        Standin.waitFor("the version reply", () -> !"".equals(WorkerAttendanceTest.field(up, "newVerDate")));
        assertFalse(Standin.anyAlert(shown -> shown.contains("服务器软件日期")));
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        String y = Standin.account(Standin.company(0), "Y");
        Standin.signIn(y);
        // Captures the requests to zzb_daibanshiyi.jsp for UPDATE_KL made while the lambda runs;
        // the asserts below check their query strings.
        List<String> queries = Standin.queriesDuring("/zdt/zzb_daibanshiyi.jsp", "UPDATE_KL", () -> {
            Activity kl = changePassword(Standin.PASSWORD, "newpass88");
            Standin.waitFor("the change", kl::isFinishing);
        });
        assertEquals("成功修改", ShadowToast.getTextOfLatestToast());
        // both passwords travel in the body, not in the address that servers and proxies log
        assertEquals(1, queries.size());
        assertFalse(queries.get(0).contains(Standin.PASSWORD) || queries.get(0).contains("newpass88"));
        // After the change, the login page refuses the old password and accepts the new one.
        assertTrue(login(y, Standin.PASSWORD).startsWith("密码错误"));
        assertTrue(login(y, "newpass88").startsWith("ok:"));
        Standin.signIn(y, "newpass88");
        // '+' and '&' would split or alter a form value sent unencoded. The Store check below
        // confirms that the exact typed text arrived.
        Activity again = changePassword("newpass88", "new+pw&88"); // kept whole
        Standin.waitFor("the second change", again::isFinishing);
        assertEquals("new+pw&88", Store.find("STAFF", "NAME", y).get("MIMA"));
    }

    @Test
    public void passwordChangeWithAWrongOldPasswordIsRefused() {
        String y = Standin.account(Standin.company(0), "Y");
        Standin.signIn(y);
        Activity kl = changePassword("wrongold1", "newpass88");
        // A wrong old password gives an alert only. The screen stays open and the stored MIMA is
        // unchanged.
        Standin.waitFor("the refusal", () -> Standin.anyAlert(shown -> shown.equals("原密码错误，密码未修改。")));
        assertFalse(kl.isFinishing());
        assertEquals(Standin.PASSWORD, Store.find("STAFF", "NAME", y).get("MIMA"));
    }

    @Test
    public void ownProfileIsShownAndSaved() {
        String y = Standin.account(Standin.company(0), "Y");
        // A known ZW is stored first so the test can wait until the loaded profile shows it.
        // Typing before the load finishes could be overwritten by the loaded values.
        Store.find("STAFF", "NAME", y).put("ZW", "业务代表");
        Standin.signIn(y);
        Activity p = Robolectric.buildActivity(Edit_wdzh_Activity.class).setup().get();
        EditText zw = p.findViewById(R.id.ZW);
        Standin.waitFor("the profile", () -> "业务代表".equals(zw.getText().toString()));
        // NAME_S is shown exactly as stored for the account.
        assertEquals(Store.find("STAFF", "NAME", y).get("NAME_S"), text(p, R.id.NAME_S));
        type(p, R.id.ZW, "区域经理");
        type(p, R.id.BM, "销售部");
        type(p, R.id.ZJ_NO, "110101199001011234");
        type(p, R.id.PHONE, "13900001111");
        type(p, R.id.NICHENG, "小王");
        ((Spinner) p.findViewById(R.id.XB_S)).setSelection(1);
        Standin.waitFor("the layout", () -> true);
        p.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the save", p::isFinishing);
        Map<String, String> u = Store.find("STAFF", "NAME", y);
        assertEquals("区域经理", u.get("ZW"));
        assertEquals("销售部", u.get("BM"));
        assertEquals("13900001111", u.get("PHONE"));
        assertEquals("1", u.get("XB_S"));
    }

    @Test
    public void ownAccountIsDeletedAndCanNoLongerLogIn() {
        String y = Standin.account(Standin.company(0), "Y");
        Standin.signIn(y);
        Activity p = Robolectric.buildActivity(Edit_wdzh_Activity.class).setup().get();
        // btnDel asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        p.findViewById(R.id.btnDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the deletion", p::isFinishing);
        // The STAFF row is gone, and logging in with that account now answers 账号不存在.
        assertNull(Store.find("STAFF", "NAME", y));
        assertTrue(login(y, Standin.PASSWORD).startsWith("账号不存在"));
    }

    @Test
    public void companyDataIsShownAndSavedByTheAdministrator() {
        String code = Standin.company(0);
        Standin.signIn(Standin.account(code, "A"));
        Activity q = Robolectric.buildActivity(Edit_qyzh_Activity.class).setup().get();
        EditText qc = q.findViewById(R.id.qiye_quancheng);
        String old = Store.find("COMPANY", "CODE", code).get("QIYE_QC");
        // Waiting until the loaded full name equals Store's QIYE_QC keeps the typed values from
        // being replaced by the load.
        Standin.waitFor("the company data", () -> old.equals(qc.getText().toString()));
        type(q, R.id.qiye_quancheng, "青松商贸有限公司");
        type(q, R.id.qiye_jiancheng, "青松");
        type(q, R.id.tel, "01088886666");
        type(q, R.id.dizhi, "青松路八号大院");
        q.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the save", q::isFinishing);
        Map<String, String> c = Store.find("COMPANY", "CODE", code);
        assertEquals("青松商贸有限公司", c.get("QIYE_QC"));
        assertEquals("青松", c.get("QIYE_JC"));
        assertEquals("青松路八号大院", c.get("DIZHI"));
    }

    @Test
    public void switchedVersionIsTheOneOfTheNextLogin() {
        String code = Standin.company(0);
        String n = Standin.account(code, "N");
        // Before the switch, an "N" account of this company logs in with BB "5", and the version
        // screen opens with radio5 checked.
        assertEquals("5", Wire.fields(login(n, Standin.PASSWORD)).get("BB"));
        Standin.signIn(Standin.account(code, "A"));
        Activity bb = Robolectric.buildActivity(sys_A_XTBB_Activity.class).setup().get();
        assertTrue(((RadioButton) bb.findViewById(R.id.radio5)).isChecked());
        ((RadioButton) bb.findViewById(R.id.radioD)).setChecked(true);
        bb.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the switch", bb::isFinishing);
        assertEquals("成功，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals("2", Store.find("COMPANY", "CODE", code).get("BB"));
        // 定位版 (BB 2) sends an office worker to the location menu instead of menu_neiqin
        assertEquals("2", Wire.fields(login(n, Standin.PASSWORD)).get("BB"));
        // Drives the real login screen to confirm which menu the new version sends this account
        // to.
        loginScreenReaches(n, Standin.PASSWORD, "menu_dingwei_Grid_Activity");
    }

    @Test
    public void purchaseAndRechargeAreRecordedAndTheCompanyStaysUnpaid() {
        String code = Standin.company(0);
        String a = Standin.account(code, "A");
        Standin.signIn(a);
        // purchaseIntent repeats the extras of the 购买充值 tile, including the Msession taken from
        // Store.
        Activity gm = Robolectric.buildActivity(gmcz_zdt_Activity.class, purchaseIntent(a, code)).setup().get();
        TextView lxjl = gm.findViewById(R.id.lxjl);
        // The screen counts as loaded once its contact-record text has arrived.
        Standin.waitFor("the contact records", () -> lxjl.getText().toString().startsWith("您最近联系的记录"));
        gm.findViewById(R.id.ht_view).performClick();
        // Each follow-on screen is built from the intent its predecessor started, so it receives
        // exactly the extras the app sent.
        Activity ht = Robolectric.buildActivity(view_ht_Activity.class, Standin.started("view_ht_Activity")).setup().get();
        ht.findViewById(R.id.btnZP).performClick();
        Activity zp = Robolectric.buildActivity(zzb_ZvsP_Activity.class, Standin.started("zzb_ZvsP_Activity")).setup().get();
        assertTrue(text(zp, R.id.txtSM).contains("专业版"));

        // The typed request is stored as the company's CALL_MSG once OK finishes the screen.
        type(gm, R.id.call_msg, "购买专业版20人一年");
        gm.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the message sent", gm::isFinishing);
        assertEquals("购买专业版20人一年", Store.find("VENDORMSG", "CODE", code).get("CALL_MSG"));

        Activity gm2 = Robolectric.buildActivity(gmcz_zdt_Activity.class, purchaseIntent(a, code)).setup().get();
        gm2.findViewById(R.id.hdOk).performClick();
        // hdOk opens the payment-slip screen, which shows the company's full name from Store in
        // dw_name.
        Activity fee = Robolectric.buildActivity(fee_hd_pic_Activity.class, Standin.started("fee_hd_pic_Activity")).setup().get();
        Spinner accounts = fee.findViewById(R.id.sp_fee_zh);
        // The receiving-account spinner can be used once its adapter has been set from the
        // server's list.
        Standin.waitFor("the receiving accounts", () -> accounts.getAdapter() != null);
        assertEquals(Store.find("COMPANY", "CODE", code).get("QIYE_QC"), text(fee, R.id.dw_name));
        // Position 1 is the account saved in the slip's FEE_ZH, which is checked below to start
        // with 对公账户.
        accounts.setSelection(1);
        Standin.waitFor("the selection", () -> true);
        type(fee, R.id.fee_je, "2000");
        fee.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the slip sent", () -> Standin.anyAlert(shown -> shown.startsWith("充值派工单已传送")));
        Map<String, String> slip = Store.find("FEE_HD", "CODE", code);
        assertEquals("2000", slip.get("FEE_JE"));
        assertEquals("1", slip.get("FLAG"));
        assertTrue(slip.get("FEE_ZH").startsWith("对公账户"));

        // Sending a slip creates no PAYMENT row. The login reply therefore still shows ZHZT and
        // FEE_FS "0" and the full trial-day count in ZC_TS.
        assertNull(Store.find("PAYMENT", "CODE", code));
        // substring(3) drops the leading "ok:" before the fields are split.
        Map<String, String> reply = Wire.fields(login(a, Standin.PASSWORD).substring(3));
        assertEquals("0", reply.get("ZHZT"));
        assertEquals("0", reply.get("FEE_FS"));
        assertEquals(String.valueOf(Accounts.TRIAL_DAYS), reply.get("ZC_TS"));
    }

    @Test
    public void trialCompanyIsDeletedByItsAdministrator() {
        String code = Standin.company(0);
        String a = Standin.account(code, "A");
        Standin.signIn(a);
        // With zhuyi and form given as the menu would, the screen checks whether deletion is
        // allowed and puts its verdict in DEL_MSG.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), del_zczh_Activity.class)
                .putExtra("zhuyi", "说明").putExtra("form", "账户自删");
        Activity del = Robolectric.buildActivity(del_zczh_Activity.class, i).setup().get();
        Standin.waitFor("the check", () -> "确实要删除该账户？".equals(text(del, R.id.DEL_MSG)));
        del.findViewById(R.id.btnOk).performClick();
        // The positive button confirms. The company row is removed and its administrator can no
        // longer log in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the deletion", del::isFinishing);
        assertNull(Store.find("COMPANY", "CODE", code));
        assertTrue(login(a, Standin.PASSWORD).startsWith("账号不存在"));
    }

    @Test
    public void companyWithStaffIsNotDeleted() {
        String code = Standin.company(0);
        Standin.signIn(Standin.account(code, "A"));
        // A second account of kind "Y" gives the company staff. OK then only raises an alert, and
        // the company row stays.
        Standin.account(code, "Y");
        Activity del = Robolectric.buildActivity(del_zczh_Activity.class).setup().get();
        Standin.waitFor("the check", () -> "该账户还有员工，不能删除。".equals(text(del, R.id.DEL_MSG)));
        del.findViewById(R.id.btnOk).performClick();
        assertTrue(message().startsWith("还有下级员工，不能删除"));
        assertNotNull(Store.find("COMPANY", "CODE", code));
    }

    @Test
    public void updateLogListsTheNotesAndOpensOne() {
        Standin.signIn(Standin.account(Standin.company(0), "Y"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), zzb_readme_Activity.class)
                .putExtra("zhuyi", "说明").putExtra("form", "更新记录");
        Activity log = Robolectric.buildActivity(zzb_readme_Activity.class, i).setup().get();
        ListView list = log.findViewById(R.id.ListView01);
        Standin.waitFor("the update log", () -> list.getAdapter() != null);
        // The Standin server's log holds two notes. Tapping row 0 starts zzb_SJSM_View_Activity
        // with that note's extras.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent note = Standin.started("zzb_SJSM_View_Activity");
        assertEquals("签到可选择附近的客户", note.getStringExtra("title"));
        Activity view = Robolectric.buildActivity(zzb_SJSM_View_Activity.class, note).setup().get();
        // The note screen shows both expected passages in pxzl_msg.
        assertTrue(text(view, R.id.pxzl_msg).contains("签到时列出附近的客户"));
        assertTrue(text(view, R.id.pxzl_msg).contains("手机软件已更新"));
    }

    // ------------------------------------------------------------------------------------------

    private static Intent menuIntent() {
        return new Intent().putExtra("zhuyi", "说明").putExtra("form", "账户管理");
    }

    /** The extras of the menu's 购买充值 tile. */
    private static Intent purchaseIntent(String user, String code) {
        // The SESSION row for user in Store supplies the Msession the screen sends.
        Map<String, String> s = Store.find("SESSION", "NAME", user);
        return new Intent(RuntimeEnvironment.getApplication(), gmcz_zdt_Activity.class).putExtra("form", "LXFS")
                .putExtra("Msession", s.get("MSESSION")).putExtra("user_lb", "A").putExtra("user_name", user)
                .putExtra("user_code", code);
    }

    private Activity changePassword(String oldPassword, String newPassword) {
        // Builds the change-password screen, types both passwords and presses OK. Callers then
        // wait for the screen to finish or for an alert.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), update_kl_Activity.class).putExtra("form", "修改密码");
        Activity kl = Robolectric.buildActivity(update_kl_Activity.class, i).setup().get();
        type(kl, R.id.yuanmima, oldPassword);
        type(kl, R.id.xinmima, newPassword);
        kl.findViewById(R.id.btnOk).performClick();
        return kl;
    }

    /** The stand-in's login reply for user and password. */
    private static String login(String user, String password) {
        // Posts straight to the login page without a screen. Replies begin with "ok:" on success
        // or with an error text such as 密码错误 or 账号不存在.
        return Standin.post("/zdt/m_phone_login.jsp", "&user_name=" + user + "&user_password=" + password + "&imei=test&VER=1.0");
    }

    /** Logs in through the login screen and waits for the menu . */
    static void loginScreenReaches(String user, String password, String menu) {
        // 4 is Context.MODE_MULTI_PROCESS. commit writes the flag synchronously, before the login
        // screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("yinsi_PREF", 4).edit().putBoolean("yinsi_flag", true).commit();
        Activity main = Robolectric.buildActivity(screen("MainActivity")).setup().get();
        type(main, R.id.login_edit_account, user);
        type(main, R.id.login_edit_pwd, password);
        main.findViewById(R.id.login_btn_login).performClick();
        // Confirms that the login started the given menu.
        Standin.started(menu);
    }

    /** A screen class of the app by its name. */
    static Class<? extends Activity> screen(String name) {
        return RoleMenusTest.screen(name);
    }

    static List<String> tiles(Activity a) {
        GridView g = a.findViewById(R.id.GridView01);
        List<String> t = new ArrayList<>();
        // Tile labels are the ItemText values of the grid's item maps, in adapter order.
        for (int i = 0; i < g.getAdapter().getCount(); i++) t.add((String) ((Map<?, ?>) g.getAdapter().getItem(i)).get("ItemText"));
        return t;
    }

    static void click(Activity a, int position) {
        GridView g = a.findViewById(R.id.GridView01);
        // A null view is enough for performItemClick to call the grid's item listener for
        // position, as a tap would.
        g.performItemClick(null, position, position);
    }

    static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // A wrong id fails here with an assertion instead of a NullPointerException in setText.
        assertNotNull(e);
        e.setText(text);
    }

    static String text(Activity a, int id) {
        CharSequence t = ((TextView) a.findViewById(id)).getText();
        // A null text reads as "", so contains and equals checks need no null guard.
        return t == null ? "" : t.toString();
    }

    /** The message of the latest alert dialog, "" when none. */
    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no dialog has been shown or the latest one has no message, so callers
        // can use startsWith directly.
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }
}
