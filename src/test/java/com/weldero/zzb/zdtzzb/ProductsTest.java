/*
 * Each test signs in an account of Standin.company(0) and drives one screen with the extras its
 * caller passes. Standin.started reads what that screen started, and the next screen is built from
 * that intent. The scan tests check both ways the barcode button goes: with no scanner package,
 * the download screen opens a store page; with one installed, its SCAN result fills the ticket
 * field. The list tests add or edit through an editor, hand the editor's result back with
 * MessagesTest.back, and check the Store rows and the extras a reopened row passes. One test
 * splits a sales target through zzb_daibanshiyi.jsp; another shows that a list refused for an
 * ended login starts nothing.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/**
 * Products, sales targets and the shop's sales records. Their menu branches are switched
 * off in this version (…被注释掉), so none of these jobs joins the running program; what is tested is
 * the rule every barcode button rests on: with no scanner program on the phone, the scan opens the
 * download screen (here from the product editor, opened as the product list opens it to add).
 */
public class ProductsTest extends StandinTest {

    @Test
    public void scanWithNoScannerAppOpensTheDownloadScreen() {
        Standin.signIn(Standin.account(Standin.company(0), "A"));
        // These are the extras the product list passes to add, here with an empty group string and
        // path.
        Intent add = new Intent().putExtra("CZ", "ADD_SHANGPIN").putExtra("CPLX_STR", "").putExtra("cp_path", "");
        // No scanner package is installed in this test, so the scan button has nothing to hand the
        // scan to.
        Activity editor = Robolectric.buildActivity(Edit_shangpin_Activity.class, add).setup().get();
        editor.findViewById(R.id.scan_product_tm).performClick();
        Activity download = Robolectric.buildActivity(DOWNLOAD_TMSM_Program_Activity.class,
                Standin.started("DOWNLOAD_TMSM_Program_Activity")).setup().get();
        download.findViewById(R.id.btn_download).performClick();
        Intent market = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The download button sends a VIEW intent for the store page of the scanner package, then
        // finishes its screen.
        assertEquals("market://details?id=com.google.zxing.client.android", market.getDataString());
        assertTrue(download.isFinishing());
    }

    @Test
    public void aTicketNumberScannedAfterAPhotoTooEarlyIsKept() {
        Standin.signIn(Standin.account(Standin.company(0), "Y"));
        // the scanner program is on the phone
        PackageInfo scanner = new PackageInfo();
        // Registering a package under the scanner's name with the shadow package manager is enough
        // for the editor to treat the scanner as installed.
        scanner.packageName = "com.google.zxing.client.android";
        scanner.applicationInfo = new ApplicationInfo();
        scanner.applicationInfo.packageName = scanner.packageName;
        scanner.applicationInfo.nonLocalizedLabel = "条码扫描器";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(scanner);
        Intent add = new Intent().putExtra("CZ", "ADD_DJ_SALES_LIST").putExtra("kh_code", "KH1").putExtra("ttcrm_lx", "A1")
                .putExtra("tm_code", "6901").putExtra("XH", "A1").putExtra("kh_name", "东门店").putExtra("sp_name", "手机")
                .putExtra("lo", "0").putExtra("la", "0").putExtra("jl_kh", "20").putExtra("DANJIA", "").putExtra("ZP", "")
                .putExtra("LXJL", "");
        Activity editor = Robolectric.buildActivity(Edit_and_Add_dj_sales_list_Activity.class, add).setup().get();
        // 拍照 before the ticket number is in: refused
        MessagesTest.type(editor, R.id.hy, "12");
        // With only "12" typed in hy, the photo button is refused with this toast.
        MessagesTest.click(editor, R.id.btnPJPIC);
        assertEquals("先输入票证号,拍照后不能修改", ShadowToast.getTextOfLatestToast());
        // so the ticket number is scanned
        MessagesTest.click(editor, R.id.btnHY);
        ShadowActivity.IntentForResult scan = shadowOf(editor).getNextStartedActivityForResult();
        // The scan goes out as the scanner's SCAN action, for a result.
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(editor).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PZ20240001"));
        // The SCAN_RESULT extra replaces the "12" typed earlier.
        assertEquals("PZ20240001", MessagesTest.text(editor, R.id.hy));
    }

    @Test
    public void aSaleAddedWithNoRoundingChosenOpensAgainForEditing() {
        String y = Standin.account(Standin.company(0), "Y");
        Standin.signIn(y);
        // substring(3) drops the three-character reply prefix, of the kind seen as "ok:" in other
        // replies, and keeps the new customer's code.
        String kh = MessagesTest.ask(y, "/zdt/zzb_add_kh.jsp", "&NAME_S=东门超市有限公司&KH_JIANCHENG=东门店").substring(3);
        Activity list = MessagesTest.start(MessagesTest.intent("ListView_kh_xs_list_Activity").putExtra("kh_code", kh)
                .putExtra("TM_CODE", "6901").putExtra("kh_name", "东门店").putExtra("SP_NAME", "矿泉水").putExtra("SP_XH", "A1")
                .putExtra("lo", "0").putExtra("la", "0").putExtra("jl_kh", "20").putExtra("LXJL", "")).get();
        // The list first loads with no rows.
        MessagesTest.waitRows(list, 0);
        MessagesTest.click(list, R.id.system_wo_button);
        Intent add = Standin.started("Edit_and_Add_sales_list_Activity");
        ActivityController<? extends Activity> editor = MessagesTest.start(add);
        // 2 sold at 3.5, no rounding chosen
        int[] fields = {R.id.xl, R.id.dj, R.id.zk, R.id.zsz, R.id.youh, R.id.kc_min, R.id.cl, R.id.je, R.id.kc};
        // Fields and values pair by index: je "7.0" is 2 × 3.5, zk and zsz are 100, and youh is 0.
        String[] values = {"2", "3.5", "100", "100", "0", "0", "0", "7.0", "10"};
        for (int i = 0; i < fields.length; i++) MessagesTest.type(editor.get(), fields[i], values[i]);
        MessagesTest.click(editor.get(), R.id.btnOk);
        // The editor's result is handed back to the list, which then shows the stored row.
        MessagesTest.back(editor, list, add);
        assertEquals("2", MessagesTest.row(list, 0).get("XL"));
        // the new row opens again for editing, with what was stored
        MessagesTest.clickRow(list, 0);
        Intent edit = Standin.started("Edit_and_Add_sales_list_Activity");
        assertEquals("EDIT_SALES_LIST", edit.getStringExtra("CZ"));
        // The reopened row passes CZ EDIT_SALES_LIST with an empty SHEQ, the rounding left
        // unchosen.
        assertEquals("", edit.getStringExtra("SHEQ"));
    }

    @Test
    public void aTargetSplitCountsWhatIsGivenAndKeptOnce() {
        String code = Standin.company(0);
        String g = Standin.account(code, "G");
        String y = Standin.account(code, "Y");
        Standin.signIn(g);
        // The value product() returns for the group is then passed as the product's CPLX_STR, so
        // the product sits under that group.
        String group = OrdersTest.product("&CZ=ADD_SHANGPIN_FZ&CPLX_STR=&CP_NAME=乳品&CXLD=&GJSM=");
        OrdersTest.product("&CZ=ADD_SHANGPIN&CPLX_STR=" + group + "&TM_CODE=6901234500011&XH=SN500&CP_NAME=原味酸奶500g&GG_BZ=500g"
                + "&BZJIAGE=7&ZDFL=&CXLD=&GJSM=&TYPE=A");
        String page = "/zdt/zzb_daibanshiyi.jsp", tm = "&TM_CODE=6901234500011";
        // The targets set here are 100 and 1000 for the month and 1200 and 12000 for the year.
        assertEquals("ok:", MessagesTest.ask(g, page, "&CZ=SET_QJ_RWL&CPTM_CODE=6901234500011&TTCRM_LX=" + group
                + "&YD_RWL_XL=100&YD_RWL_JE=1000&ND_RWL_XL=1200&ND_RWL_JE=12000"));
        // 30 given to y, 20 kept: 50 of the month's 100 are left
        String sy = "&SY_YD_RWL_XL=0&SY_YD_RWL_JE=0&SY_ND_RWL_XL=0&SY_ND_RWL_JE=0";
        assertEquals("ok:", MessagesTest.ask(g, page, "&CZ=UPDATE_WDXJ_RWL_FJ&YWY_NAME=" + y + tm
                + "&YD_RWL_XL=30&YD_RWL_JE=300&ND_RWL_XL=360&ND_RWL_JE=3600" + sy));
        assertEquals("ok:", MessagesTest.ask(g, page, "&CZ=UPDATE_WDXJ_RWL_FJ&YWY_NAME=" + g + tm
                + "&YD_RWL_XL=20&YD_RWL_JE=200&ND_RWL_XL=240&ND_RWL_JE=2400" + sy));
        Activity products = MessagesTest.start(MessagesTest.intent("ListView_list_shangpin_dfp_rwl_Activity")).get();
        // The product list waits for its single product, whose row opens the split list.
        MessagesTest.waitRows(products, 1);
        MessagesTest.clickRow(products, 0);
        Activity split = MessagesTest.start(Standin.started("ListView_wdxj_rwl_fj_Activity")).get();
        MessagesTest.waitRows(split, 2);
        // The split list has two rows, and y is row 1.
        assertEquals(y, MessagesTest.row(split, 1).get("NAME"));
        MessagesTest.clickRow(split, 1);
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The remainder in this example is 100 − 30 − 20 = 50 and 1000 − 300 − 200 = 500 for the
        // month, and 1200 − 360 − 240 = 600 and 12000 − 3600 − 2400 = 6000 for the year.
        assertEquals("剩余：月销量:50  金额:500\n       年销量:600  金额:6000",
                ((android.widget.TextView) d.findViewById(R.id.dfp)).getText().toString());
        // y's month quantity raised to 40: 40 are still left, and the server takes it
        ((android.widget.EditText) d.findViewById(R.id.yd_xl)).setText("40");
        MessagesTest.press("确定");
        // The wait ends on the success toast or on any alert containing 超过, so a refusal stops the
        // wait early and the next assert reports it.
        Standin.waitFor("the split saved", () -> "正确完成任务分配".equals(ShadowToast.getTextOfLatestToast())
                || Standin.anyAlert(m -> m.contains("超过")));
        assertEquals("正确完成任务分配", ShadowToast.getTextOfLatestToast());
        // The TARGET row that g gave to y now holds 40 as its month quantity.
        assertEquals("40", standin.Store.where("TARGET", r -> g.equals(r.get("FP_NAME")) && y.equals(r.get("YWY_NAME")))
                .get(0).get("YD_RWL_XL"));
    }

    @Test
    public void aProductAddedOrEditedOpensAgainWithItsWholeName() {
        Standin.signIn(Standin.account(Standin.company(0), "A"));
        Activity list = MessagesTest.start(MessagesTest.intent("ListView_shangpin_Activity").putExtra("CPLX_STR", "")
                .putExtra("SP_NAME", "商品管理").putExtra("cp_path", "")).get();
        MessagesTest.waitRows(list, 0);
        // 产品: a product is added
        MessagesTest.click(list, R.id.system_xzrq_button);
        Intent add = Standin.started("Edit_shangpin_Activity");
        ActivityController<? extends Activity> editor = MessagesTest.start(add);
        MessagesTest.type(editor.get(), R.id.cp_tm_code, "6901");
        MessagesTest.type(editor.get(), R.id.cp_xh, "T1");
        MessagesTest.type(editor.get(), R.id.cp_name, "Tea");
        MessagesTest.click(editor.get(), R.id.btnOk);
        MessagesTest.back(editor, list, add);
        // its row reads as a loaded one does, and its edit button opens it with the whole name
        ListView rows = MessagesTest.list(list);
        // getView with a null convertView builds the row afresh, so it shows what the adapter
        // holds after the result came back.
        View row = rows.getAdapter().getView(0, null, rows);
        // The row text puts "1 - " before the name, while the edit extra carries the name alone.
        assertEquals("1 - Tea", ((TextView) row.findViewById(R.id.sp_name)).getText().toString());
        row.findViewById(R.id.image_butt).performClick();
        Intent edit = Standin.started("Edit_shangpin_Activity");
        assertEquals("Tea", edit.getStringExtra("sp_name"));
        // renamed: the stand-in keeps the whole name, and the row opens again with it
        editor = MessagesTest.start(edit);
        MessagesTest.type(editor.get(), R.id.cp_name, "红茶");
        MessagesTest.click(editor.get(), R.id.btnOk);
        MessagesTest.back(editor, list, edit);
        // The Store row keyed by the barcode holds the new name.
        assertEquals("红茶", Store.find("PRODUCT", "TM_CODE", "6901").get("NAME"));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.image_butt).performClick();
        assertEquals("红茶", Standin.started("Edit_shangpin_Activity").getStringExtra("sp_name"));
        // 分组: a group added opens again with its name alone
        MessagesTest.click(list, R.id.system_wo_button);
        Intent group = Standin.started("Edit_shangpin_fz_Activity");
        editor = MessagesTest.start(group);
        MessagesTest.type(editor.get(), R.id.cp_name, "茶叶");
        MessagesTest.click(editor.get(), R.id.btnOk);
        MessagesTest.back(editor, list, group);
        // The group is row 1, after the product.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.image_butt).performClick();
        assertEquals("茶叶", Standin.started("Edit_shangpin_fz_Activity").getStringExtra("sp_name"));
    }

    @Test
    public void aListRefusedLeavesTheAddButtonsIdle() {
        Standin.signIn(Standin.account(Standin.company(0), "A"));
        // Deleting every SESSION row ends the login on Standin.
        Store.delete("SESSION", r -> true); // the login has ended
        Activity list = MessagesTest.start(MessagesTest.intent("ListView_shangpin_Activity").putExtra("CPLX_STR", "")
                .putExtra("SP_NAME", "商品管理").putExtra("cp_path", "")).get();
        Standin.waitFor("the refusal", () -> Standin.anyAlert(shown -> shown.startsWith("请重新登录系统")));
        MessagesTest.click(list, R.id.system_wo_button);
        MessagesTest.click(list, R.id.system_xzrq_button);
        // Neither add button started anything after the refusal.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
