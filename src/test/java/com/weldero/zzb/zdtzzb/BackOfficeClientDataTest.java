package com.weldero.zzb.zdtzzb;

import static com.weldero.zzb.zdtzzb.AccountTest.click;
import static com.weldero.zzb.zdtzzb.AccountTest.screen;
import static com.weldero.zzb.zdtzzb.AccountTest.text;
import static com.weldero.zzb.zdtzzb.AccountTest.tiles;
import static com.weldero.zzb.zdtzzb.AccountTest.type;
import static com.weldero.zzb.zdtzzb.VendorBackOfficeTest.ADMIN;
import static com.weldero.zzb.zdtzzb.VendorBackOfficeTest.ask;
import static com.weldero.zzb.zdtzzb.VendorBackOfficeTest.rows;
import static com.weldero.zzb.zdtzzb.VendorBackOfficeTest.vendorAdmin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Spinner;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import standin.Store;

/**
 * The back office (zdt专用) as the service company's staff, against the stand-in: an empty
 * account offers no unbinding; a client's detail shows its own line and administrator; saving its
 * trial days from an account's row (列注册客户) stores them for the account's company and keeps its edition; the reinstall SMS of each administrator carries his own account.
 */
public class BackOfficeClientDataTest extends StandinTest {

    @Test
    public void backOfficeScreensKeepEachClientsOwnData() throws InterruptedException {
        String code = Standin.company(0);                       // 综合版 (BB 5)
        String a1 = Standin.account(code, "A");
        vendorAdmin();

        // 解除绑定 with the account left empty: the toast, and no dialog to unbind anyone
        Activity menu = Robolectric.buildActivity(screen("menu_xtgly_Grid_Activity")).setup().get();
        click(menu, tiles(menu).indexOf("zdt专用"));
        Activity zdt = Robolectric.buildActivity(screen("sub_menu_zdt_Grid_Activity"), Standin.started("sub_menu_zdt_Grid_Activity")).setup().get();
        Standin.waitFor("the counters", () -> tiles(zdt).contains("解除绑定"));
        click(zdt, tiles(zdt).indexOf("解除绑定"));
        Activity jc = Robolectric.buildActivity(select_yg_name_Activity.class, Standin.started("select_yg_name_Activity")).setup().get();
        assertEquals("", text(jc, R.id.NAME));
        jc.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the click", () -> true);
        assertEquals("输入账号", ShadowToast.getTextOfLatestToast());
        assertFalse(Standin.anyAlert(shown -> shown.startsWith("用户账号：")));

        // 注册企业 → the company's detail: both start-up replies arrive before the screen handles either
        Activity pick = Robolectric.buildActivity(screen("select_rq_list_zckh_qiye_Activity"), new Intent().putExtra("title", "注册企业")).setup().get();
        pick.findViewById(R.id.btnOk).performClick();
        Activity list = Robolectric.buildActivity(screen("ListView_zckh_qiye_Activity"), Standin.started("ListView_zckh_qiye_Activity")).setup().get();
        rows(list, 1).performItemClick(null, 0, 0);
        Intent detail = Standin.started("call_phone_Activity");
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        Activity call;
        int queued;
        // the stand-in (its store held) answers only once the screen is up; both replies are then queued
        synchronized (Store.class) {
            call = Robolectric.buildActivity(call_phone_Activity.class, detail).setup().get();
            queued = queue.internalGetSize();
        }
        for (long end = System.currentTimeMillis() + 10000; queue.internalGetSize() < queued + 2 && System.currentTimeMillis() < end; )
            Thread.sleep(5);
        String line = ask(ADMIN, "/zdt/zzb_daibanshiyi.jsp", "&CZ=SELECT_DW_NAME&GR_NAME=" + code).substring(3);
        Standin.waitFor("the administrator", () -> text(call, R.id.xt_phone).equals(Store.find("STAFF", "NAME", a1).get("PHONE")));
        assertEquals("注册：" + line, text(call, R.id.dw_name));
        assertEquals(a1, text(call, R.id.xt_name_s));

        // 列注册客户 → the administrator's row (its account, no CODE) → 账户设置 of his 综合版 company:
        // its settings show, and the save moves only the trial days
        pick = Robolectric.buildActivity(screen("select_rq_list_zckh_Activity"), new Intent().putExtra("title", "列注册客户")).setup().get();
        pick.findViewById(R.id.btnOk).performClick();
        rows(Robolectric.buildActivity(screen("ListView_zckh_Activity"), Standin.started("ListView_zckh_Activity")).setup().get(), 1)
                .performItemClick(null, 0, 0);
        Activity account = Robolectric.buildActivity(call_phone_Activity.class, Standin.started("call_phone_Activity")).setup().get();
        account.findViewById(R.id.zh_setup).performClick();
        Activity setup = Robolectric.buildActivity(zh_setup_Activity.class, Standin.started("zh_setup_Activity")).setup().get();
        Standin.waitFor("the settings", () -> text(setup, R.id.kh_name).equals(Store.find("COMPANY", "CODE", code).get("QIYE_QC")));
        assertEquals("综合版", ((Spinner) setup.findViewById(R.id.BB)).getSelectedItem());
        type(setup, R.id.test_ts, "30");
        setup.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the save", () -> Standin.anyAlert(shown -> shown.contains("已保存")));
        assertEquals("5", Store.find("COMPANY", "CODE", code).get("BB"));
        assertEquals(LocalDate.now().plusDays(30).format(Store.DATE), Store.find("COMPANY", "CODE", code).get("SYQ_END"));

        // 通知重装 to two administrators: each SMS carries its own account and password
        String a2 = Standin.account(Standin.company(0), "A");
        Activity sms = Robolectric.buildActivity(zdt_TZ_A_sms_install_Activity.class, new Intent().putExtra("flag", "ZDT")).setup().get();
        sms.findViewById(R.id.btnCX).performClick();
        Standin.waitFor("the administrators", () -> text(sms, R.id.sl2).equals("2"));
        String template = "您的账号@zh，密码@mm，请重装新版。";
        type(sms, R.id.send_msg, template);
        sms.findViewById(R.id.btnOk).performClick();
        ShadowSmsManager sent = shadowOf(SmsManager.getDefault());
        String[] admins = {a1, a2};
        for (int i = 1; i <= 2; i++) {
            int n = i;
            Standin.waitFor("SMS " + n, () -> text(sms, R.id.sl1).equals("" + n));
            Map<String, String> a = Store.find("STAFF", "NAME", admins[n - 1]);
            assertEquals(a.get("PHONE"), sent.getLastSentTextMessageParams().getDestinationAddress());
            assertEquals("您的账号" + a.get("NAME") + "，密码" + a.get("MIMA") + "，请重装新版。", sent.getLastSentTextMessageParams().getText());
            assertEquals(template, text(sms, R.id.send_msg));
        }
        Standin.waitFor("the end of the sending", () -> sms.findViewById(R.id.btnOk).isEnabled());
    }
}
