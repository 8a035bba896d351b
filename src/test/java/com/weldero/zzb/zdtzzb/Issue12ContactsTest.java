package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Store;

/** Issue 12: the contacts of a customer (ListView_kh_lxr_Activity → Edit_kh_lxr_Activity), with their photo. */
public class Issue12ContactsTest extends StandinTest {
    String code;
    String y;

    @Before
    public void salesman() {
        code = Standin.company(0);
        Standin.account(code, "G");
        y = Standin.account(code, "Y");
        // the company lets its staff add a customer where they tap the map (a web setting)
        Store.find("COMPANY", "CODE", code).put("ADD_KH_GPS_FLAG", "1");
        Standin.signIn(y);
        // the user allowed location when the app first asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void managesTheContactsOfACustomerWithTheirPhoto() throws Exception {
        Map<String, String> kh;
        synchronized (Store.class) {
            kh = Store.add("CUSTOMER", "CODE", code, "NAME", "KH" + Store.next("CUSTOMER"), "YWY_NAME", y,
                    "KH_JIANCHENG", "西湖店", "NAME_S", "西湖百货有限公司", "OBJ_LB", "A", "OBJ_JB", "1",
                    "LA", "120000000", "LO", "30000000", "ZC_D", Store.today());
        }
        ListView_kh_lxr_Activity list = Robolectric.buildActivity(ListView_kh_lxr_Activity.class, new Intent()
                .putExtra("form", "管理联系人").putExtra("kh_code", kh.get("NAME")).putExtra("kh_name", "西湖店")).setup().get();
        Standin.waitFor("the empty list", () -> ShadowToast.showedToast("没有联系人，点击屏底“新增”图标"));

        // 新增
        list.findViewById(R.id.system_wo_button).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        Edit_kh_lxr_Activity form = Robolectric.buildActivity(Edit_kh_lxr_Activity.class, add).setup().get();
        Issue12CustomersTest.type(form, R.id.NAME_S, "王经理");
        Issue12CustomersTest.type(form, R.id.ZW, "店长");
        Issue12CustomersTest.type(form, R.id.BM, "门店");
        Issue12CustomersTest.type(form, R.id.PHONE1, "13900001111");
        Issue12CustomersTest.type(form, R.id.USER_LB, "决策人");
        form.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the contact to be stored", form::isFinishing);
        Map<String, String> c = Store.find("CONTACT", "NAME_S", "王经理");
        assertEquals(kh.get("NAME"), c.get("KH_NAME"));
        assertEquals("13900001111", c.get("PHONE1"));
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        // its photo, once uploaded as LXR_<id>.jpg, is shown in the list
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, jpg);
        byte[] jpeg = jpg.toByteArray();
        String sq = "and-" + code + ":LXR_" + c.get("NAME") + ".jpg";
        java.net.HttpURLConnection up = (java.net.HttpURLConnection) new java.net.URL("http://" + Standin.address()
                + "/zdt/pic_upload.jsp").openConnection();
        up.setDoOutput(true);
        try (java.io.OutputStream o = up.getOutputStream()) {
            o.write(String.format("%-3d", sq.length()).getBytes());
            o.write(sq.getBytes("UTF-8"));
            o.write(jpeg);
        }
        assertEquals("ok:", new String(up.getInputStream().readAllBytes()));
        ListView_kh_lxr_Activity again = Robolectric.buildActivity(ListView_kh_lxr_Activity.class, new Intent()
                .putExtra("form", "管理联系人").putExtra("kh_code", kh.get("NAME")).putExtra("kh_name", "西湖店")).setup().get();
        ListView lv = again.findViewById(R.id.ListView01);
        Standin.waitFor("the list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        java.io.File photo = new java.io.File(again.getFilesDir(), "LXR_" + c.get("NAME") + ".jpg");
        assertTrue(photo.exists());

        // 修改, then 删除
        again.openEdit(0);
        Intent edit = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals("EDIT_KH_LXR", edit.getStringExtra("CZ"));
        Edit_kh_lxr_Activity e = Robolectric.buildActivity(Edit_kh_lxr_Activity.class, edit).setup().get();
        Issue12CustomersTest.type(e, R.id.PHONE1, "13900002222");
        e.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the change to be stored", e::isFinishing);
        assertEquals("13900002222", Store.find("CONTACT", "NAME", c.get("NAME")).get("PHONE1"));

        Edit_kh_lxr_Activity d = Robolectric.buildActivity(Edit_kh_lxr_Activity.class, edit).setup().get();
        d.findViewById(R.id.btnDel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Standin.waitFor("the contact to be deleted", d::isFinishing);
        assertNull(Store.find("CONTACT", "NAME", c.get("NAME")));
    }

}
