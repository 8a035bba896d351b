package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        Intent add = new Intent().putExtra("CZ", "ADD_SHANGPIN").putExtra("CPLX_STR", "").putExtra("cp_path", "");
        Activity editor = Robolectric.buildActivity(Edit_shangpin_Activity.class, add).setup().get();
        editor.findViewById(R.id.scan_product_tm).performClick();
        Activity download = Robolectric.buildActivity(DOWNLOAD_TMSM_Program_Activity.class,
                Standin.started("DOWNLOAD_TMSM_Program_Activity")).setup().get();
        download.findViewById(R.id.btn_download).performClick();
        Intent market = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.google.zxing.client.android", market.getDataString());
        assertTrue(download.isFinishing());
    }
}
