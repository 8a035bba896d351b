package com.weldero.zzb.zdtzzb;

import static com.weldero.zzb.zdtzzb.AccountTest.click;
import static com.weldero.zzb.zdtzzb.AccountTest.tiles;
import static com.weldero.zzb.zdtzzb.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import standin.Store;

/** The stand-in's answers to the vendor's 帐号查轨迹 and to a visit plan without a day. */
public class StandinAnswersTest extends StandinTest {

    @Test
    public void vendorsAccountLookUpShowsAClientsTrack() {
        String y = Standin.account(Standin.company(0), "Y");
        Standin.signIn(y);
        assertEquals("ok:", VendorBackOfficeTest.ask(y, "/zdt/zzb_ml4.jsp", "&CZ=ZZB_LOC&la=39917100&lo=116407100&GPS=G&GPS_ON=1&NET_ON=1"));

        // Sign-in switches to the vendor's administrator only after y's point is stored; y's row
        // stays in Store for the look-up.
        VendorBackOfficeTest.vendorAdmin();
        Activity zdt = Robolectric.buildActivity(sub_menu_zdt_Grid_Activity.class).setup().get();
        // The tiles can arrive after setup, so this polls until the label is there; indexOf then
        // gives the position that click needs.
        Standin.waitFor("the tiles", () -> tiles(zdt).contains("帐号查轨迹"));
        click(zdt, tiles(zdt).indexOf("帐号查轨迹"));
        // Standin.started hands back the intent the tile click launched, so the picker gets the
        // same extras the app passed.
        Activity pick = Robolectric.buildActivity(select_rq_guiji10f_Activity.class, Standin.started("select_rq_guiji10f_Activity")).setup().get();
        type(pick, R.id.NAME, y);
        pick.findViewById(R.id.btnOk).performClick();
        list_gps_10f_Overlay track = Robolectric.buildActivity(list_gps_10f_Overlay.class, Standin.started("list_gps_10f_Overlay")).setup().get();
        WebView web = track.findViewById(R.id.bmapView);
        // Robolectric loads no page, so onPageFinished is called by hand with the last loaded URL
        // to run the code that waits for the map page; idleFor then runs main-looper tasks posted
        // up to 300 ms ahead.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Button title = track.findViewById(R.id.title_center);
        // Waiting only for "(成" lets the exact count below fail with the title text shown rather
        // than time out.
        Standin.waitFor("the client's track", () -> title.getText().toString().contains("(成"));
        assertTrue(title.getText().toString(), title.getText().toString().contains("(成1败0)"));
    }

    @Test
    public void aPlanWithoutADayIsRefusedAndThePlanListStillLoads() {
        String code = Standin.company(0), y = Standin.account(code, "Y");
        Map<String, String> kh;
        synchronized (Store.class) {
            kh = Store.add("CUSTOMER", "CODE", code, "NAME", "KH" + Store.next("CUSTOMER"), "YWY_NAME", y, "KH_JIANCHENG", "西湖店",
                    "NAME_S", "西湖百货有限公司", "OBJ_LB", "A", "OBJ_JB", "1", "LA", "120000000", "LO", "30000000", "ZC_D", Store.today());
        }
        Standin.signIn(y);
        // The extras are those the customer screen hands to the visit menu; jh_msg starts empty so
        // the plan gets its text only in the add form.
        Intent visit = new Intent().putExtra("from", "客户数据提报").putExtra("kh_code", kh.get("NAME")).putExtra("kh_name", "西湖店")
                .putExtra("jh_msg", "").putExtra("la", "30000000").putExtra("lo", "120000000").putExtra("jl_kh", "0");
        sub3_menu_zdsjtb_Grid_Activity menu = Robolectric.buildActivity(sub3_menu_zdsjtb_Grid_Activity.class, visit).setup().get();
        VisitsTest.tap(menu.findViewById(R.id.GridView01), "计划调整");
        Intent list = shadowOf(menu).getNextStartedActivity();
        list_ywy_zf_jh_kh_xg_Activity plans = Robolectric.buildActivity(list_ywy_zf_jh_kh_xg_Activity.class, list).setup().get();
        // No plans exist yet, so the list signals its load with the 没有记录 toast.
        Standin.waitFor("the empty plan list", () -> ShadowToast.showedToast("没有记录"));

        // 增加 → the plan's text, no day → 增加, then 提交
        plans.findViewById(R.id.btnAdd).performClick();
        // The add form is started for a result; that result is fed back through receiveResult so
        // the plan, with text and no day, joins the list before 提交.
        Intent add = shadowOf(plans).getNextStartedActivityForResult().intent;
        Add_and_Edit_zf_jh_Activity edit = Robolectric.buildActivity(Add_and_Edit_zf_jh_Activity.class, add).setup().get();
        type(edit, R.id.jh_msg, "补货");
        edit.findViewById(R.id.btnOk).performClick();
        shadowOf(plans).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        plans.findViewById(R.id.submitOk).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the refusal", () -> Standin.anyAlert(shown -> shown.equals("请选择计划日期！")));
        // The refusal must leave VISITPLAN with no row at all.
        assertTrue(Store.rows("VISITPLAN").isEmpty());

        // Clearing toasts makes the next wait see only the toast of the reopened list, not the one
        // from the first load.
        ShadowToast.reset();
        // The same intent starts a fresh list, as the app would after the refusal.
        Robolectric.buildActivity(list_ywy_zf_jh_kh_xg_Activity.class, list).setup();
        Standin.waitFor("the plan list again", () -> ShadowToast.showedToast("没有记录"));
        assertFalse(Standin.anyAlert(shown -> shown.startsWith("服务器出错")));
    }
}
