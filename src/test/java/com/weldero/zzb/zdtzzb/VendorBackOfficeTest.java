/*
 * Drives the service company's back-office screens under Robolectric and checks what they leave in
 * the Standin server's Store. Each test seeds client companies and accounts through Standin, then
 * calls vendorAdmin so the vendor's administrator is the signed-in user. It then builds a screen
 * from hand-made extras, or from the intent the previous screen started (Standin.started), and
 * clicks through it. Because replies arrive asynchronously, every step that needs server data
 * first blocks in Standin.waitFor. Results are checked as Store rows (COMPANY, STAFF, PAYMENT,
 * FEE_HD, NOTICETO) or as raw replies fetched with the ask and login helpers, which the shared
 * helpers at the end also serve.
 */
package com.weldero.zzb.zdtzzb;

import static com.weldero.zzb.zdtzzb.AccountTest.click;
import static com.weldero.zzb.zdtzzb.AccountTest.message;
import static com.weldero.zzb.zdtzzb.AccountTest.screen;
import static com.weldero.zzb.zdtzzb.AccountTest.text;
import static com.weldero.zzb.zdtzzb.AccountTest.tiles;
import static com.weldero.zzb.zdtzzb.AccountTest.type;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Accounts;
import standin.Store;
import standin.Vendor;

/**
 * The service company's back office (zdt专用, sub_menu_zdt_Grid_Activity) against the
 * stand-in. The service company is vendor.seed's (code 001000000090, administrator 13800000001);
 * each test pays it for the month (only a test does that) and logs in as its staff. A screen is
 * started from the back-office menu, or directly with the extras its caller puts; screens still
 * waiting in the build's block are named by class name and their tests are skipped until then.
 */
public class VendorBackOfficeTest extends StandinTest {
    /**
     * Code prefix of the vendor's own rows; the statistics and reinstall tests drop any COMPANY or
     * STAFF row whose CODE starts with it, so that only client companies are counted.
     */
    static final String VENDOR = Vendor.VENDOR_CODE;
    /**
     * The account vendorAdmin signs in as; tests also expect it as the author recorded with a
     * contact note and pass it as YWY_NAME to the unbinding screen.
     */
    static final String ADMIN = "13800000001";

    @Test
    public void backOfficeMenuIsTheVendorsOnlyAndListsItsTools() {
        String client = Standin.account(Standin.company(0), "A");
        Standin.signIn(client);
        // A client administrator's system menu is expected to have no zdt专用 tile at all.
        assertFalse(tiles(Robolectric.buildActivity(screen("menu_xtgly_Grid_Activity")).setup().get()).contains("zdt专用"));
        // Opened directly by a non-vendor, the sub-menu is built anyway but shows only these two
        // tiles, joined in order.
        Activity other = Robolectric.buildActivity(screen("sub_menu_zdt_Grid_Activity")).setup().get();
        assertEquals("强力唤醒,某版用户", String.join(",", tiles(other)));

        vendorAdmin();
        Activity menu = Robolectric.buildActivity(screen("menu_xtgly_Grid_Activity")).setup().get();
        // Clicking the tile starts the sub-menu; the next line builds it from that very intent
        // rather than a fresh one.
        click(menu, tiles(menu).indexOf("zdt专用"));
        Activity zdt = Robolectric.buildActivity(screen("sub_menu_zdt_Grid_Activity"), Standin.started("sub_menu_zdt_Grid_Activity")).setup().get();
        // The vendor's tiles appear only after a server reply, so the full tile list is read only
        // once 客户回款 shows up.
        Standin.waitFor("the counters", () -> tiles(zdt).contains("客户回款"));
        List<String> t = tiles(zdt);
        for (String item : new String[]{"客户回款", "审批代理", "统计数据", "解除绑定", "列注册客户", "使用客户", "使用H客户", "注册企业", "查询客户", "我的客户", "欠费客户", "某版用户"})
            assertTrue(item, t.contains(item));
    }

    @Test
    public void backOfficeScreenOfAnotherCompanyIsRefused() {
        String client = Standin.account(Standin.company(0), "A");
        Standin.signIn(client);
        // Extras as the back-office caller passes them; the screen's request is expected to come
        // back with Vendor.REFUSED, shown as an alert.
        Robolectric.buildActivity(ListView_fee_qiye_Activity.class, new Intent().putExtra("SHBZ", "0").putExtra("KH_NAME_S", "")).setup();
        Standin.waitFor("the refusal", () -> Standin.anyAlert(shown -> shown.equals(Vendor.REFUSED)));
        // The same refusal holds for a direct request sent with the client's own session, not only
        // for the screen.
        assertTrue(ask(client, "/zdt/zzb_ml3.jsp", "&CZ=QR_CZ_FEE&ROWID=1&QR_FEE=1000&SKZH=对公账户").equals(Vendor.REFUSED));
    }

    @Test
    public void registeredCompaniesAreListedAndAContactNoteIsKept() {
        String code = Standin.company(0);
        Standin.account(code, "A");
        vendorAdmin();
        // Pressing OK on the date-pick screen starts the company list, which the next line builds
        // from that started intent.
        Activity pick = Robolectric.buildActivity(screen("select_rq_list_zckh_qiye_Activity"), new Intent().putExtra("title", "注册企业")).setup().get();
        pick.findViewById(R.id.btnOk).performClick();
        Activity list = Robolectric.buildActivity(screen("ListView_zckh_qiye_Activity"), Standin.started("ListView_zckh_qiye_Activity")).setup().get();
        // Exactly one row is expected; clicking row 0 opens the contact screen for that company.
        ListView lv = rows(list, 1);
        lv.performItemClick(null, 0, 0);
        Activity call = Robolectric.buildActivity(screen("call_phone_Activity"), Standin.started("call_phone_Activity")).setup().get();
        // The call screen fills its company line from a reply; typing before it arrives could be
        // overwritten.
        Standin.waitFor("the company line", () -> text(call, R.id.dw_name).contains(code));
        type(call, R.id.call_msg, "已电话回访，下周演示");
        call.findViewById(R.id.btnOk).performClick();
        // The screen finishes only after the save reply, so the Store is read after that point.
        Standin.waitFor("the note", call::isFinishing);
        Map<String, String> c = Store.find("COMPANY", "CODE", code);
        assertEquals("已电话回访，下周演示", c.get("ZDT_ZJLX_MSG"));
        // The note's author is the signed-in vendor administrator.
        assertEquals(ADMIN, c.get("ZDT_ZJLX_REN"));
    }

    @Test
    public void myClientsAreTheCompaniesIClaimed() {
        // Two companies are created but only this one is claimed, so the 我的客户 list must show
        // exactly one.
        String mine = Standin.company(0);
        Standin.company(0);
        vendorAdmin();
        // The claim is made straight against the server with the administrator's session; a plain
        // "ok:" is the success reply.
        assertEquals("ok:", ask(ADMIN, "/zdt/zzb_ml2.jsp", "&CZ=ZDT_YWY_NAME&KH_CODE=" + mine));
        Activity pick = Robolectric.buildActivity(screen("select_rq_list_zckh_zjsy_Activity"), new Intent().putExtra("title", "我的客户")).setup().get();
        pick.findViewById(R.id.btnOk).performClick();
        Intent next = Standin.started("ListView_zckh_qiye_Activity");
        assertEquals("我的客户", next.getStringExtra("title"));
        Activity list = Robolectric.buildActivity(screen("ListView_zckh_qiye_Activity"), next).setup().get();
        rows(list, 1);
        // The list title ends with the row count in full-width parentheses.
        assertTrue(list.getTitle().toString().endsWith("（1）"));
    }

    @Test
    public void companyAccountsAreListedFromTheCallScreen() {
        String code = Standin.company(0);
        String a = Standin.account(code, "A"), y = Standin.account(code, "Y");
        Standin.signIn(y);
        vendorAdmin();
        // Extras as the list screen passes them when a company row is picked.
        Activity call = Robolectric.buildActivity(screen("call_phone_Activity"), new Intent().putExtra("KH_NAME", code).putExtra("CODE", code)
                .putExtra("CZ", "ZDT_CALL_qiye_MSG").putExtra("position", "0")).setup().get();
        call.findViewById(R.id.list_yg).performClick();
        Activity staff = Robolectric.buildActivity(screen("ListView_zckh_zjsy_Activity"), Standin.started("ListView_zckh_zjsy_Activity")).setup().get();
        // Both accounts of the company, the A and the Y one, are expected as rows.
        rows(staff, 2);
        assertNotNull(a);

        // 删除企业: the company and its accounts go, and the alert says so
        call.findViewById(R.id.del_qy).performClick();
        // Confirms the deletion dialog; the server then removes the company and its accounts.
        press(ShadowAlertDialog.getLatestAlertDialog());
        Standin.waitFor("the deletion", () -> Standin.anyAlert(shown -> shown.equals("已删除《" + code + "》。")));
        // The administrator account created for the company is gone from STAFF.
        assertNull(Store.find("STAFF", "NAME", a));
    }

    @Test
    public void registeredAccountsAndUsersOfTheEditionAreListed() {
        String code = Standin.company(0);
        String y = Standin.account(code, "Y");
        Standin.signIn(y);
        vendorAdmin();
        Activity pick = Robolectric.buildActivity(screen("select_rq_list_zckh_Activity"), new Intent().putExtra("title", "列注册客户")).setup().get();
        pick.findViewById(R.id.btnOk).performClick();
        // The registered-account list is expected to hold one row for this company's account.
        rows(Robolectric.buildActivity(screen("ListView_zckh_Activity"), Standin.started("ListView_zckh_Activity")).setup().get(), 1);
        pick = Robolectric.buildActivity(screen("select_rq_list_zckh_Activity"), new Intent().putExtra("title", "某版用户")).setup().get();
        pick.findViewById(R.id.btnOk).performClick();
        Activity xbb = Robolectric.buildActivity(screen("ListView_x_bb_Activity"), Standin.started("ListView_x_bb_Activity")).setup().get();
        rows(xbb, 1);
        // The edition-users screen puts its user count in the title.
        assertEquals("使用人数:1", xbb.getTitle().toString());
    }

    @Test
    public void searchFindsACompanyAndItsSettingsExtendTheTrial() {
        String code = Standin.company(10);
        Store.find("COMPANY", "CODE", code).put("BB", "1");
        String a = Standin.account(code, "A");
        // Before the trial is extended, login answers with the GQ: prefix; after the save it
        // answers ok:.
        assertTrue(login(a).startsWith("GQ:"));
        vendorAdmin();
        // The company's short name is the search term typed into 查询客户.
        String jc = Store.find("COMPANY", "CODE", code).get("QIYE_JC");
        Activity find = Robolectric.buildActivity(screen("select_list_kh_qiye_Activity"), new Intent().putExtra("title", "查询客户")).setup().get();
        type(find, R.id.KH_NAME_S, jc);
        find.findViewById(R.id.btnOk).performClick();
        Activity list = Robolectric.buildActivity(screen("ListView_kh_qiye_Activity"), Standin.started("ListView_kh_qiye_Activity")).setup().get();
        rows(list, 1).performItemClick(null, 0, 0);
        Intent call = Standin.started("call_phone_Activity");
        // Picking the found company hands its code on to the call screen as KH_NAME.
        assertEquals(code, call.getStringExtra("KH_NAME"));

        Activity setup = Robolectric.buildActivity(zh_setup_Activity.class, new Intent().putExtra("KH_NAME", code).putExtra("CODE", code)).setup().get();
        // The settings screen is ready once its name field shows the company's full name from the
        // reply.
        Standin.waitFor("the settings", () -> text(setup, R.id.kh_name).equals(Store.find("COMPANY", "CODE", code).get("QIYE_QC")));
        // The trial-days field starts at 0; saving 30 makes Accounts.daysLeft report 30.
        assertEquals("0", text(setup, R.id.test_ts));
        type(setup, R.id.test_ts, "30");
        setup.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the save", () -> Standin.anyAlert(shown -> shown.contains("已保存")));
        Map<String, String> c = Store.find("COMPANY", "CODE", code);
        assertEquals(30, Accounts.daysLeft(c));
        assertTrue(login(a).startsWith("ok:"));
        // Extending the trial writes no PAYMENT row, so the company still has no paid-until date.
        assertNull(paidUntil(code));
    }

    @Test
    public void balanceIsAdjustedWithoutMakingTheCompanyPaid() {
        String code = Standin.company(10);
        vendorAdmin();
        Activity yue = Robolectric.buildActivity(set_fee_yue_Activity.class, new Intent().putExtra("KH_NAME", code).putExtra("CODE", code)).setup().get();
        // The current balance is shown once loaded; the test starts from a zero balance.
        Standin.waitFor("the balance", () -> text(yue, R.id.zhyue).equals("0"));
        type(yue, R.id.new_yue, "500");
        type(yue, R.id.new_yue_sm, "活动赠送");
        yue.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the adjustment", yue::isFinishing);
        Map<String, String> c = Store.find("COMPANY", "CODE", code);
        // The new balance replaces ZHYUE, yet no PAYMENT row is added.
        assertEquals("500", c.get("ZHYUE"));
        assertNull(paidUntil(code));
    }

    @Test
    public void companiesInArrearsAreListed() {
        // The company created with 10 is the only one expected in the arrears list; the one
        // created with 0 is not.
        String over = Standin.company(10);
        Standin.company(0);
        vendorAdmin();
        Activity list = Robolectric.buildActivity(screen("ListView_qianfee_qiye_Activity"), new Intent().putExtra("title", "欠费客户")).setup().get();
        rows(list, 1);
        // Title format: count of companies followed by （欠费）.
        assertEquals("1个企业（欠费）", list.getTitle().toString());
        assertNotNull(over);
    }

    @Test
    public void recentUsersAreListedMostRecentFirst() {
        String code = Standin.company(0);
        String y = Standin.account(code, "Y");
        Standin.signIn(y);
        vendorAdmin();
        // All filters empty and XTGLY "0", as passed by the caller, so the list covers every
        // recent user.
        Activity h = Robolectric.buildActivity(screen("ListView_zckh_zjsy_H_Activity"), new Intent().putExtra("QSRQ", "").putExtra("ZZRQ", "")
                .putExtra("QIYE_JC", "").putExtra("ZDT_YWY_NAME", "").putExtra("XTGLY", "0").putExtra("KH_CODE", "")).setup().get();
        rows(h, 1);
    }

    @Test
    public void followUpIsRecordedAndListed() {
        String code = Standin.company(0);
        Standin.account(code, "A");
        vendorAdmin();
        String jc = Store.find("COMPANY", "CODE", code).get("QIYE_JC");
        Intent extras = new Intent().putExtra("KH_NAME", jc).putExtra("CODE", code);
        Activity add = Robolectric.buildActivity(zdt_kh_genzong_Activity.class, extras).setup().get();
        // zh_sl shows the company's account count, here the single A account created above.
        Standin.waitFor("the counts", () -> text(add, R.id.zh_sl).equals("1"));
        type(add, R.id.lxjg, "已培训管理员");
        add.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the record", add::isFinishing);
        // The same extras reopen the company's follow-up history, which must contain the note just
        // saved.
        Activity list = Robolectric.buildActivity(zdt_list_kh_genzong_Activity.class, extras).setup().get();
        Standin.waitFor("the history", () -> text(list, R.id.apk_msg).contains("已培训管理员"));
    }

    @Test
    public void confirmedPaymentIsTheOneThatMakesTheCompanyPaid() {
        String code = Standin.company(10);
        String a = Standin.account(code, "A");
        // The recharge slip is posted before any payment is confirmed, so the company still logs
        // in with GQ:.
        slip(code);
        assertTrue(login(a).startsWith("GQ:"));
        vendorAdmin();
        Activity fee = paymentForm();
        Spinner skzh = fee.findViewById(R.id.skzh);
        // setSelection alone does not notify the listener here, so the listener is called
        // directly, as a user's pick would.
        skzh.setSelection(1);
        skzh.getOnItemSelectedListener().onItemSelected(skzh, null, 1, 1);
        fee.findViewById(R.id.JF_D).performClick();
        AlertDialog day = ShadowAlertDialog.getLatestAlertDialog();
        LocalDate today = LocalDate.now();
        ((DatePicker) day.findViewById(R.id.mDatePicker)).updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        press(day);
        // The date field shows year.month.day with unpadded month and day.
        assertEquals(today.getYear() + "." + today.getMonthValue() + "." + today.getDayOfMonth(), text(fee, R.id.JF_D));
        fee.findViewById(R.id.btnOk).performClick();
        // Confirms the payment dialog; the form finishes once the server answers.
        press(ShadowAlertDialog.getLatestAlertDialog());
        Standin.waitFor("the confirmation", fee::isFinishing);
        // After confirmation the slip's FLAG is expected to be "2"; a rejected slip gets "3".
        assertEquals("2", Store.find("FEE_HD", "CODE", code).get("FLAG"));
        Map<String, String> c = Store.find("COMPANY", "CODE", code);
        // Confirmation writes a PAYMENT row whose FEE_RQ is expected to be 150 days from today.
        assertEquals(LocalDate.now().plusDays(150).format(Store.DATE), paidUntil(code));
        // The balance equals the slip's amount of 1000.
        assertEquals("1000", c.get("ZHYUE"));
        assertTrue(login(a).startsWith("ok:"));
    }

    @Test
    public void rejectedPaymentLeavesTheCompanyUnpaid() {
        String code = Standin.company(10);
        String a = Standin.account(code, "A");
        slip(code);
        vendorAdmin();
        Activity fee = paymentForm();
        // The rejection reason is typed into BZ before the clear button is pressed.
        type(fee, R.id.BZ, "未收到款项");
        fee.findViewById(R.id.clear).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog());
        Standin.waitFor("the rejection", fee::isFinishing);
        assertEquals("3", Store.find("FEE_HD", "CODE", code).get("FLAG"));
        assertNull(paidUntil(code));
        // Without a confirmed payment the account still logs in with GQ:.
        assertTrue(login(a).startsWith("GQ:"));
    }

    @Test
    public void agentApplicationIsApproved() {
        // Registers an agent through the public registration page with a URL-encoded form body,
        // creating STAFF row agent001 with user_lb Q.
        assertTrue(Standin.post("/zdt/dls_zhuce.jsp", "&phone=13912345678&xingming=%E7%8E%8B%E4%BB%A3%E7%90%86&dwqc=%E4%BB%A3%E7%90%86%E5%85%AC%E5%8F%B8"
                + "&email=agent%40example.com&mima=agent123&user_name=agent001&user_lb=Q&zjno=110101199001011234&sm=&DL_S=1"
                + "&DZ=%E5%B9%BF%E5%B7%9E%E5%B8%82%E5%A4%A9%E6%B2%B3%E5%8C%BA&TEL=02012345678&PIC_NAME=DLS_1.jpg&IMEI=1").startsWith("ok:"));
        vendorAdmin();
        Activity list = Robolectric.buildActivity(ListView_zcdls_Activity.class, new Intent().putExtra("title", "审批代理")).setup().get();
        rows(list, 1).performItemClick(null, 0, 0);
        Activity call = Robolectric.buildActivity(call_dls_phone_Activity.class, Standin.started("call_dls_phone_Activity")).setup().get();
        Standin.waitFor("the application", () -> text(call, R.id.dls_msg).contains("王代理"));
        call.findViewById(R.id.btnOk).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog());
        Standin.waitFor("the approval", call::isFinishing);
        // Approval sets the agent's ZT to "1"; new agents start at "0".
        assertEquals("1", Store.find("STAFF", "NAME", "agent001").get("ZT"));
    }

    @Test
    public void agentsOfTheDaysPickedInTheFilterAreListed() {
        // Two agents seeded directly: one registered today, one ten days ago, so both show before
        // filtering.
        Store.add("STAFF", "NAME", "agent001", "NAME_S", "王代理", "PHONE", "13912345678", "USER_LB", "Q", "CODE", "", "ZT", "0", "ZC_D", Store.today());
        Store.add("STAFF", "NAME", "agent002", "NAME_S", "李代理", "PHONE", "13912345679", "USER_LB", "Q", "CODE", "", "ZT", "0",
                "ZC_D", LocalDate.now().minusDays(10).format(Store.DATE));
        vendorAdmin();
        Activity list = Robolectric.buildActivity(ListView_zcdls_Activity.class, new Intent().putExtra("title", "审批代理")).setup().get();
        rows(list, 2);
        // 筛选: today only
        list.findViewById(R.id.system_wo_button).performClick();
        // The filter button starts the day picker for a result; its intent is read back to build
        // the picker.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity days = Robolectric.buildActivity(select_rq_Activity.class, pick).setup().get();
        // OK with the picker's default days, which the test expects to cover only today.
        days.findViewById(R.id.btnOk).performClick();
        // Hands the picker's result back to the list, which then reloads with the filter applied.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(days).getResultIntent());
        ListView l = rows(list, 1);
        // The row view is built from the adapter to read its first text; it must belong to the
        // agent registered today.
        assertTrue(((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.msg0)).getText().toString().startsWith("王代理"));
    }

    @Test
    public void statisticsPageCountsTheClients() {
        Standin.company(0);
        Standin.company(10);
        vendorAdmin();
        Activity tj = Robolectric.buildActivity(zdt_tjsj_Activity.class).setup().get();
        tj.findViewById(R.id.btnzdt).performClick();
        // The statistics button opens a browser intent, not an app screen.
        Intent view = shadowOf(tj).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getDataString();
        // Only the path from /zzb_fee_tj.jsp on is posted to Standin, dropping the host part of
        // the URL.
        String page = Standin.post(url.substring(url.indexOf("/zzb_fee_tj.jsp")), "");
        int clients = Store.where("COMPANY", r -> !r.get("CODE").startsWith(VENDOR)).size();
        assertTrue(page, page.contains("客户企业：" + clients + "（"));
        // Exactly one client is expected as expired: the company created with 10.
        assertTrue(page, page.contains("过期 1"));
    }

    @Test
    public void noticeGoesToTheClientAdministrators() {
        String code = Standin.company(0);
        String a = Standin.account(code, "A"), y = Standin.account(code, "Y");
        // The client administrator signs in first so that ask can later use his session.
        Standin.signIn(a);
        vendorAdmin();
        Activity send = Robolectric.buildActivity(zdt_send_msg_Activity.class).setup().get();
        type(send, R.id.dbsy_title, "系统升级通知");
        type(send, R.id.dbsy_msg, "本周六凌晨升级，暂停服务两小时。");
        send.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the notice", send::isFinishing);
        // The client administrator's notice list, fetched with his session, includes the new
        // notice.
        assertTrue(ask(a, "/zdt/zzb_daibanshiyi.jsp", "&CZ=GSTZ_LIST").contains("系统升级通知"));
        // The Y account of the same company receives no NOTICETO row; only administrators get the
        // notice.
        assertTrue(Store.where("NOTICETO", r -> y.equals(r.get("NAME"))).isEmpty());
    }

    @Test
    public void noticeToAPickedRecipientGoesToHimAlone() {
        String a = Standin.account(Standin.company(0), "A");
        // The recipient is a Y account of the vendor itself, picked from the recipient list.
        String y = Standin.account(VENDOR, "Y");
        vendorAdmin();
        Activity send = Robolectric.buildActivity(zdt_send_msg_Activity.class).setup().get();
        send.findViewById(R.id.jsr).performClick();
        Intent pick = Standin.started("ListView_wdxj_send_dbsy_Activity");
        ActivityController<ListView_wdxj_send_dbsy_Activity> who = Robolectric.buildActivity(ListView_wdxj_send_dbsy_Activity.class, pick).setup();
        // Picking the single row asks for confirmation; pressing it selects the recipient.
        rows(who.get(), 1).performItemClick(null, 0, 0);
        press(ShadowAlertDialog.getLatestAlertDialog());
        // Returns the picker's result to the send screen, as in MessagesTest.
        MessagesTest.back(who, send, pick);
        type(send, R.id.dbsy_title, "培训安排");
        type(send, R.id.dbsy_msg, "周三下午给新客户做培训。");
        send.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the notice", send::isFinishing);
        // Exactly one notice row goes to the picked recipient and none to the client
        // administrator.
        assertEquals(1, Store.where("NOTICETO", r -> y.equals(r.get("NAME"))).size());
        assertTrue(Store.where("NOTICETO", r -> a.equals(r.get("NAME"))).isEmpty());
    }

    @Test
    public void reinstallNoticeListsTheClientAdministrators() {
        Standin.account(Standin.company(0), "A");
        Standin.account(Standin.company(0), "A");
        vendorAdmin();
        Activity sms = Robolectric.buildActivity(zdt_TZ_A_sms_install_Activity.class, new Intent().putExtra("flag", "ZDT")).setup().get();
        sms.findViewById(R.id.btnCX).performClick();
        // Expected count: A-type staff outside the vendor, here the two administrators created
        // above.
        long admins = Store.where("STAFF", r -> "A".equals(r.get("USER_LB")) && !r.get("CODE").startsWith(VENDOR)).size();
        // sl2 shows the count once the query reply arrives; the count is compared as text.
        Standin.waitFor("the count", () -> text(sms, R.id.sl2).equals("" + admins));
    }

    @Test
    public void phoneBindingOfAClientAccountIsReleased() {
        String y = Standin.account(Standin.company(0), "Y");
        // Binds the account to a device id so there is something to release.
        Store.find("STAFF", "NAME", y).put("IMEI", "860000000000001");
        vendorAdmin();
        Activity jc = Robolectric.buildActivity(select_yg_name_Activity.class, new Intent().putExtra("title", "解除绑定").putExtra("YWY_NAME", ADMIN)).setup().get();
        type(jc, R.id.NAME, y);
        jc.findViewById(R.id.btnOk).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog());
        Standin.waitFor("the release", () -> Standin.anyAlert(shown -> shown.startsWith("成功解除了《" + y)));
        // After release the account's IMEI is empty.
        assertTrue(Store.find("STAFF", "NAME", y).get("IMEI").isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** The service company paid for the month (test only) and its administrator logged in. */
    static void vendorAdmin() {
        // Payment is recorded before sign-in, so the login finds the vendor's company paid.
        Standin.pay(VENDOR, 30);
        Standin.signIn(ADMIN, "vendor01");
    }

    /** The company's paid-until date: its latest PAYMENT (Accounts.java), null when it never paid. */
    static String paidUntil(String code) {
        // Keeps the greatest FEE_RQ among the company's PAYMENT rows by String.compareTo; with no
        // rows the result stays null.
        String until = null;
        for (Map<String, String> p : Store.where("PAYMENT", r -> code.equals(r.get("CODE"))))
            if (until == null || p.get("FEE_RQ").compareTo(until) > 0) until = p.get("FEE_RQ");
        return until;
    }

    /** A recharge slip of 1000 as fee_hd_pic_Activity sends it. */
    static void slip(String code) {
        // Amount 1000 is the one the confirmation test later expects as the balance.
        assertEquals("ok:", Standin.post("/zdt/zzb_fee_hd.jsp", "CZ=FEE_HD&PIC_NAME=slip1.jpg&user_code=" + code
                + "&fee_zh=对公账户 开户行：示例银行 账号：6200000000000001&BEIZHU=首年服务费&FEE_JE=1000"));
    }

    /** 客户回款 → the paying companies → their slips → the slip's form, as the back-office menu starts them. */
    static Activity paymentForm() {
        // Each screen is built from the intent the previous one started, so the clicks must come
        // in this order.
        Activity pick = Robolectric.buildActivity(select_list_fee_kh_qiye_Activity.class, new Intent().putExtra("title", "客户回款")).setup().get();
        pick.findViewById(R.id.btnOk).performClick();
        Activity companies = Robolectric.buildActivity(ListView_fee_qiye_Activity.class, Standin.started("ListView_fee_qiye_Activity")).setup().get();
        // One paying company and one slip are expected, so row 0 is the slip posted by slip().
        rows(companies, 1).performItemClick(null, 0, 0);
        Activity slips = Robolectric.buildActivity(ListView_fee_hd_Activity.class, Standin.started("ListView_fee_hd_Activity")).setup().get();
        rows(slips, 1).performItemClick(null, 0, 0);
        Activity fee = Robolectric.buildActivity(cz_fee_Activity.class, Standin.started("cz_fee_Activity")).setup().get();
        // The form is ready once the company status, loaded from a reply, starts with 试用; callers'
        // companies are all still on trial.
        Standin.waitFor("the payment form", () -> text(fee, R.id.DW_ZT).startsWith("试用"));
        return fee;
    }

    /** Presses the dialog's positive button (its click runs on the main looper). */
    static void press(AlertDialog d) {
        // Only the positive button is pressed; other buttons are never used here.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that holds at once, so the wait only gives the main looper a turn to run
        // what the click queued.
        Standin.waitFor("the dialog's click", () -> true);
    }

    /** The screen's list once it holds n rows. */
    static ListView rows(Activity a, int n) {
        // Waits for an adapter with exactly n rows; a count of more or fewer keeps the wait going.
        Standin.waitFor(n + " rows", () -> {
            ListView l = a.findViewById(R.id.ListView01);
            return l.getAdapter() != null && l.getAdapter().getCount() == n;
        });
        return a.findViewById(R.id.ListView01);
    }

    /** A request of an account as the app sends it (its session from the last login). */
    static String ask(String user, String page, String body) {
        // The session comes from the user's SESSION row written at his last login; with no row an
        // empty Msession is sent.
        Map<String, String> s = Store.find("SESSION", "NAME", user);
        // body must start with & since it is appended directly after the session value.
        return Standin.post(page, "&Msession=" + (s == null ? "" : s.get("MSESSION")) + body);
    }

    static String login(String user) {
        // Logs in with the shared Standin password and a fixed imei; callers check the reply
        // prefix, ok: when usable and GQ: when the company's time has run out.
        return Standin.post("/zdt/m_phone_login.jsp", "&user_name=" + user + "&user_password=" + Standin.PASSWORD + "&imei=test&VER=1.0");
    }
}
