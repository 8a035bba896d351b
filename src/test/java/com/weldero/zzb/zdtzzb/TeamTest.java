package com.weldero.zzb.zdtzzb;

import static com.weldero.zzb.zdtzzb.AccountTest.click;
import static com.weldero.zzb.zdtzzb.AccountTest.loginScreenReaches;
import static com.weldero.zzb.zdtzzb.AccountTest.message;
import static com.weldero.zzb.zdtzzb.AccountTest.screen;
import static com.weldero.zzb.zdtzzb.AccountTest.tiles;
import static com.weldero.zzb.zdtzzb.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.Store;

/**
 * The team menu 员工管理 (sub_menu_tdgl_Grid_Activity) and the team screens, against the
 * server stand-in, as the company's administrator A or a manager G.
 */
public class TeamTest extends StandinTest {

    @Test
    public void addedEmployeeLogsInToTheMenuOfHisRole() {
        String code = Standin.company(0);
        String a = Standin.account(code, "A");
        Standin.signIn(a);
        Activity add = addForm(Robolectric.buildActivity(sub_menu_tdgl_Grid_Activity.class).setup().get());
        fill(add, "wangwu01", 1);
        add.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the account added", () -> Standin.anyAlert(shown -> shown.contains("账号：wangwu01")));
        // The form closes only after this confirmation is dismissed, so the wait for isFinishing
        // comes after the click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the form closed", add::isFinishing);
        Intent result = shadowOf(add).getResultIntent();
        assertEquals("wangwu01", result.getStringExtra("NAME"));
        assertEquals("Y", result.getStringExtra("USER_LB"));

        // The stored row ties the new account to the adder's company and records the adder in
        // P_NAME.
        Map<String, String> s = Store.find("STAFF", "NAME", "wangwu01");
        assertEquals(code, s.get("CODE"));
        assertEquals(a, s.get("P_NAME"));
        assertEquals("Y", s.get("USER_LB"));
        // The login is checked twice: by a direct post and through the login screen, which must
        // land on menu_ywy_Grid_Activity for role Y.
        String reply = Standin.post("/zdt/m_phone_login.jsp", "&user_name=wangwu01&user_password=ww2026&imei=x&VER=1.0");
        assertTrue(reply, reply.startsWith("ok:&user_lb=Y&code=" + code));
        loginScreenReaches("wangwu01", "ww2026", "menu_ywy_Grid_Activity");
    }

    @Test
    public void addedEmployeesDepartmentIsKeptWhole() {
        Standin.signIn(Standin.account(Standin.company(0), "A"));
        Activity add = addForm(Robolectric.buildActivity(sub_menu_tdgl_Grid_Activity.class).setup().get());
        fill(add, "zhaoliu01", 1);
        // The department holds '&', the separator in the request bodies used here, so a value cut
        // at it would fail the check against the stored BM.
        type(add, R.id.BM, "销售&市场部");
        add.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the account added", () -> Standin.anyAlert(shown -> shown.contains("账号：zhaoliu01")));
        assertEquals("销售&市场部", Store.find("STAFF", "NAME", "zhaoliu01").get("BM"));
    }

    @Test
    public void userNameAlreadyTakenIsRefused() {
        String code = Standin.company(0);
        String g = Standin.account(code, "G");
        Standin.signIn(g);
        String taken = Standin.account(Standin.company(0), "Y");
        Activity add = addForm(Robolectric.buildActivity(sub_menu_tdgl_Grid_Activity.class).setup().get());
        fill(add, taken, 1);
        add.findViewById(R.id.btnOk).performClick();
        // The refusal names the taken account, and the form stays open so the user can pick
        // another.
        Standin.waitFor("the refusal", () -> Standin.anyAlert(shown -> shown.equals("账号 " + taken + " 已被使用，请换一个账号。")));
        assertFalse(add.isFinishing());
        // Exactly one STAFF row still has that name, so no second row was written.
        assertEquals(1, Store.where("STAFF", r -> taken.equals(r.get("NAME"))).size());
    }

    @Test
    public void deliveryPersonOnlyUnderAnOrderClerk() {
        Standin.signIn(Standin.account(Standin.company(0), "G"));
        Activity add = addForm(Robolectric.buildActivity(sub_menu_tdgl_Grid_Activity.class).setup().get());
        fill(add, "songhuo01", 5);
        add.findViewById(R.id.btnOk).performClick();
        assertEquals("送货员只能在订单员下！ ", message());
        assertNull(Store.find("STAFF", "NAME", "songhuo01"));
    }

    @Test
    public void staffPagesOfTheTeamMenuOpen() {
        Standin.signIn(Standin.account(Standin.company(0), "A"));
        Activity menu = Robolectric.buildActivity(sub_menu_tdgl_Grid_Activity.class).setup().get();
        assertEquals("①增加员工,②员工下载,③员工打卡,④看轨迹", String.join(",", tiles(menu)));
        String[] titles = {"员工下载", "员工打卡", "看轨迹"};
        // id is both the number in the page URL and the tile's place plus one: id 2 clicks
        // position 1 (②员工下载), expects id=2 in the URL and 员工下载 in the page.
        for (int id = 2; id <= 4; id++) {
            click(menu, id - 1);
            WebView web = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/m/zzb_ygcz.jsp?id=" + id + "&os=android&lb=A&bb=5"));
            assertTrue(Standin.post(url.substring(url.indexOf("/m/")), "").contains(titles[id - 2]));
        }
    }

    @Test
    public void staffDataIsEditedFromTheTeamList() {
        String code = Standin.company(0);
        Standin.signIn(Standin.account(code, "A"));
        String y = Standin.account(code, "Y");
        Activity team = Robolectric.buildActivity(screen("ListView_tdgl_Activity")).setup().get();
        ListView list = team.findViewById(R.id.ListView01);
        // The list fills after a reply; one row is expected, the Y account created above.
        Standin.waitFor("the team", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView builds row 0 so its edit button can be pressed, which starts Edit_ywy_Activity
        // for that member.
        list.getAdapter().getView(0, null, list).findViewById(R.id.image_butt).performClick();
        Intent edit = Standin.started("Edit_ywy_Activity");
        assertEquals(y, edit.getStringExtra("NAME"));
        Activity e = Robolectric.buildActivity(Edit_ywy_Activity.class, edit).setup().get();
        type(e, R.id.ZW, "组长");
        type(e, R.id.BM, "二部");
        type(e, R.id.ZJ_NO, "110101199001011234");
        type(e, R.id.PHONE, "13900002222");
        e.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the save", e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> s = Store.find("STAFF", "NAME", y);
        assertEquals("组长", s.get("ZW"));
        assertEquals("13900002222", s.get("PHONE"));
        // Returning the edit result to the team screen is what refreshes the row; the check below
        // reads the rebuilt row 0.
        shadowOf(team).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.zhiwu).contains("组长"));
    }

    @Test
    public void phoneIsUnboundFromThePhoneBook() {
        String code = Standin.company(0);
        Standin.signIn(Standin.account(code, "G"));
        String y = Standin.account(code, "Y");
        Map<String, String> s = Store.find("STAFF", "NAME", y);
        s.put("IMEI", "860000000000001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ListView_tdtxl_Activity.class).putExtra("title", "解除绑定");
        Activity book = Robolectric.buildActivity(ListView_tdtxl_Activity.class, i).setup().get();
        ListView list = book.findViewById(R.id.ListView01);
        Standin.waitFor("the phone book", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success message names the member by the row's NAME_S.
        Standin.waitFor("the unbinding", () -> Standin.anyAlert(shown -> shown.startsWith("成功解除了《" + s.get("NAME_S") + "》的绑定")));
        assertEquals("", s.get("IMEI"));
    }

    @Test
    public void phoneIsUnboundByAccountName() {
        String code = Standin.company(0);
        Standin.signIn(Standin.account(code, "G"));
        String y = Standin.account(code, "Y");
        Store.find("STAFF", "NAME", y).put("IMEI", "860000000000002");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), select_yg_name_Activity.class).putExtra("title", "解除绑定");
        Activity sel = Robolectric.buildActivity(select_yg_name_Activity.class, i).setup().get();
        type(sel, R.id.NAME, y);
        sel.findViewById(R.id.btnOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the unbinding", () -> Standin.anyAlert(shown -> shown.startsWith("成功解除了《" + y + "》的绑定")));
        assertEquals("", Store.find("STAFF", "NAME", y).get("IMEI"));
    }

    @Test
    public void passwordIsResetFromThePhoneBook() {
        String code = Standin.company(0);
        Standin.signIn(Standin.account(code, "A"));
        String y = Standin.account(code, "Y");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ListView_tdtxl_czmm_Activity.class).putExtra("title", "重置密码");
        Activity book = Robolectric.buildActivity(ListView_tdtxl_czmm_Activity.class, i).setup().get();
        ListView list = book.findViewById(R.id.ListView01);
        Standin.waitFor("the phone book", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Only the reset's own requests are collected: those to zzb_ml4.jsp marked RESET_MM, made
        // while the block runs.
        List<String> queries = Standin.queriesDuring("/zdt/zzb_ml4.jsp", "RESET_MM", () -> {
            shadowOf(list).performItemClick(0);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.new_mm)).setText("reset666");
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Standin.waitFor("the reset", () -> Standin.anyAlert(shown -> shown.startsWith("成功重置了")));
        });
        // The new password must work for login at once.
        assertTrue(Standin.post("/zdt/m_phone_login.jsp", "&user_name=" + y + "&user_password=reset666&imei=x").startsWith("ok:"));
        // the new password travels in the body, not in the address that servers and proxies log
        assertEquals(1, queries.size());
        assertFalse(queries.get(0).contains("reset666"));
    }

    @Test
    public void addFormLeftBeforeTheAccountIsAddedShowsNoDialog() {
        Standin.signIn(Standin.account(Standin.company(0), "A"));
        Activity add = addForm(Robolectric.buildActivity(sub_menu_tdgl_Grid_Activity.class).setup().get());
        fill(add, "wangwu02", 1);
        synchronized (Store.class) { // the stand-in answers after the form was left
            add.findViewById(R.id.btnOk).performClick();
            add.findViewById(R.id.title_left).performClick();
        }
        // btnOk is enabled again once the reply is handled, which marks that the reply has come.
        Standin.waitFor("the reply", () -> add.findViewById(R.id.btnOk).isEnabled());
        assertTrue(Store.find("STAFF", "NAME", "wangwu02") != null);
        // The account is still added, but a form already left shows no success alert.
        assertFalse(Standin.anyAlert(shown -> shown.contains("账号：wangwu02")));
    }

    @Test
    public void deletedEmployeeCanNoLongerLogIn() {
        String code = Standin.company(0);
        Standin.signIn(Standin.account(code, "G"));
        String y = Standin.account(code, "Y");
        Map<String, String> s = Store.find("STAFF", "NAME", y);
        // The edit screen is started with the extras the team list would pass; position goes as a
        // string.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Edit_ywy_Activity.class).putExtra("CZ", "EDIT_YWY")
                .putExtra("NAME", y).putExtra("NAME_S", s.get("NAME_S")).putExtra("NICHENG", s.get("NICHENG"))
                .putExtra("PHONE", s.get("PHONE")).putExtra("position", "0");
        Activity e = Robolectric.buildActivity(Edit_ywy_Activity.class, i).setup().get();
        e.findViewById(R.id.btnDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the deletion", e::isFinishing);
        // The result tells the caller that the member was deleted rather than edited.
        assertEquals("DEL_YWY", shadowOf(e).getResultIntent().getStringExtra("CZ"));
        assertNull(Store.find("STAFF", "NAME", y));
        // With the row gone, the login reply starts with 账号不存在 rather than a password error.
        assertTrue(Standin.post("/zdt/m_phone_login.jsp", "&user_name=" + y + "&user_password=" + Standin.PASSWORD).startsWith("账号不存在"));
    }

    // ------------------------------------------------------------------------------------------

    /** ①增加员工 of the team menu, then 新建 of the list: the add form as the list starts it. */
    private static Activity addForm(Activity menu) {
        // Position 0 is ①增加员工; the list must have its adapter before its add button is pressed,
        // and the add form must be opened with CZ ADD_YWY.
        click(menu, 0);
        Intent listIntent = Standin.started("ListView_tdgl_add_yg_Activity");
        assertEquals("①增加员工", listIntent.getStringExtra("title"));
        Activity list = Robolectric.buildActivity(ListView_tdgl_add_yg_Activity.class, listIntent).setup().get();
        Standin.waitFor("the list", () -> ((ListView) list.findViewById(R.id.ListView01)).getAdapter() != null);
        list.findViewById(R.id.system_wo_button).performClick();
        Intent addIntent = Standin.started("Add_ywy_Activity");
        assertEquals("ADD_YWY", addIntent.getStringExtra("CZ"));
        return Robolectric.buildActivity(Add_ywy_Activity.class, addIntent).setup().get();
    }

    /** Fills the add form; role is the position in the role list (1 外勤员工 Y, 5 送货员 F). */
    private static void fill(Activity add, String userName, int role) {
        type(add, R.id.NAME_S, "王五");
        type(add, R.id.NICHENG, "王五");
        type(add, R.id.user_name, userName);
        type(add, R.id.mima, "ww2026");
        type(add, R.id.PHONE, "13800002222");
        ((Spinner) add.findViewById(R.id.BB_S)).setSelection(role);
        Standin.waitFor("the role chosen", () -> true);
    }

    private static String text(android.view.View v, int id) {
        // Reads the text of view id inside row v, such as a list row built by getView.
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }
}
