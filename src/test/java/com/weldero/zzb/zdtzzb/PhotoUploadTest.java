/*
 * Drives clzp_MyCamera with the extras a work-order photo needs, answers its capture request
 * through the activity shadow, and opens the Upload_zp_Activity it starts next. One path uploads
 * at once through btn_save and checks the image, the PHOTO record and the view page on Standin.
 * The other keeps the photo through a confirm dialog, counts it in zzb_pic_table, and lets
 * upload_zc_pic_Activity send it later. shoot stores the upload intent in uploadIntent, so the
 * relay can later be handed the upload screen's result under the request it made. The failure
 * cases overwrite the photo file with text bytes and check that no record reaches the Store.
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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import androidx.core.content.FileProvider;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.Store;

/**
 * A photo taken with the system camera (its result given by Robolectric's activity-result
 * shadow), uploaded now or kept in the local queue and uploaded later by 待传资料, against the
 * server stand-in. Robolectric's MediaStore reads no image file: it gives a bitmap of the size hinted
 * for its uri (ShadowBitmapFactory), and the size hinted here is the size of that file.
 */
public class PhotoUploadTest extends StandinTest {
    /**
     * The application context, used by the intents built here and by the DBHelper that queued()
     * opens.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private String code, user;
    /**
     * Set by shoot to the intent the relay started for the upload screen; the tests pass it back
     * to receiveResult as the request being answered.
     */
    private Intent uploadIntent;

    @Before
    public void signIn() throws Exception {
        code = Standin.company(0);
        // Every test signs in a "Y" account of Standin.company(0) before it runs.
        user = Standin.account(code, "Y");
        Standin.signIn(user);
    }

    /** The camera relay started as Edit_gd_Activity starts it for a work-order item's photo. */
    private ActivityController<clzp_MyCamera> camera(String picFileName) {
        // RESIZE_BMP_h "480" is the height the first test later expects of the image on Standin.
        Intent i = new Intent(app, clzp_MyCamera.class).putExtra("CZ", "QD_PIC").putExtra("kh_code", "")
                .putExtra("user_name", user).putExtra("la", "0").putExtra("lo", "0").putExtra("jl_kh", "0")
                .putExtra("RESIZE_BMP_h", "480").putExtra("PIC_FILE_XH", "0")
                .putExtra("PIC_FILE_NAME", picFileName).putExtra("P_SAVE", "1");
        // setup() runs the activity through create, start and resume, so the relay has already
        // asked for the camera by the time shoot reads its next started activity.
        return Robolectric.buildActivity(clzp_MyCamera.class, i).setup();
    }

    /** Plays the system camera: writes a 1200x1600 photo to the EXTRA_OUTPUT uri and answers RESULT_OK;
     *  returns the upload screen the relay starts next. */
    private ActivityController<Upload_zp_Activity> shoot(ActivityController<clzp_MyCamera> cam) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(cam.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Two hints: the capture uri answers 1200x1600, and the file named PIC_FILE_NAME in the
        // photo folder answers 360x480. That is the photo scaled to height 480 (1600 × 0.3 = 480,
        // 1200 × 0.3 = 360), so decoding either file gives the size a real resize would give.
        ShadowBitmapFactory.provideWidthAndHeightHints(out, 1200, 1600);
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(new File(config.init_zzb_sd_card_filex()
                + cam.getIntent().getStringExtra("PIC_FILE_NAME"))), 360, 480);
        // A real JPEG is written so that the bytes later uploaded decode on the server side.
        Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.BLUE);
        // the file the FileProvider uri stands for (the photo folder)
        try (OutputStream o = new FileOutputStream(new File(config.init_zzb_sd_card_filex(), out.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result carries no data intent, so the relay has to find the photo through the
        // EXTRA_OUTPUT uri it gave.
        shadowOf(cam.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult upload = shadowOf(cam.get()).getNextStartedActivityForResult();
        assertEquals(Upload_zp_Activity.class.getName(), upload.intent.getComponent().getClassName());
        uploadIntent = upload.intent;
        return Robolectric.buildActivity(Upload_zp_Activity.class, upload.intent).setup();
    }

    /**
     * Plain GET against Standin. Any status but 200 gives null instead of an exception, so a
     * missing picture can be asserted with assertNull or assertNotNull.
     */
    private static byte[] get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + Standin.address() + pathAndQuery).openConnection();
        if (c.getResponseCode() != 200) return null;
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The photos waiting, counted as the menus count them for the 待传资料 badge (no table yet: 0). */
    private int queued() {
        DBHelper db = new DBHelper(app);
        // Every row is counted, whatever its zt, because the badge counts it that way.
        try (Cursor c = db.query("select file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq from zzb_pic_table")) {
            return c.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            // Each count opens and closes its own helper.
            db.close();
        }
    }

    @Test
    public void aPhotoTakenAndUploadedIsAtTheStandinAndGoesBackToTheScreenThatNamedIt() throws Exception {
        // The test is skipped, not failed, unless Standin.port80() holds.
        Assume.assumeTrue(Standin.port80());
        ActivityController<clzp_MyCamera> cam = camera("GD_A7_3.jpg");
        ActivityController<Upload_zp_Activity> up = shoot(cam);
        ((EditText) up.get().findViewById(R.id.pic_shuoming)).setText("设备铭牌");
        up.get().findViewById(R.id.btn_save).performClick();
        // The upload runs off the main thread, so the test polls until the screen is finishing.
        Standin.waitFor("the upload", () -> up.get().isFinishing());
        ShadowActivity su = shadowOf(up.get());
        assertEquals(Activity.RESULT_OK, su.getResultCode());
        // The relay is handed the upload screen's result as if that screen had returned. It then
        // sets its own result for the screen that named the photo, where "2" marks an upload and
        // keeping gives "1".
        shadowOf(cam.get()).receiveResult(uploadIntent, Activity.RESULT_OK, su.getResultIntent());
        Intent back = shadowOf(cam.get()).getResultIntent();
        assertEquals("GD_A7_3.jpg", back.getStringExtra("PIC_FILE_NAME"));
        assertEquals("2", back.getStringExtra("p_save"));

        byte[] jpeg = get("/zzb/pic/" + code + "/GD_A7_3.jpg");
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A height of 480 shows that the resized copy was sent, not the 1600-pixel original.
        assertEquals(480, b.getHeight());
        Map<String, String> photo = Store.find("PHOTO", "PIC_NAME", "GD_A7_3.jpg");
        assertEquals(user, photo.get("YWY_NAME"));
        assertEquals("设备铭牌", photo.get("SHUOMING"));
        String page = new String(get("/zdt/zzb_pic_view.jsp?flag=new&CODE=" + code + "&PIC_NAME=GD_A7_3.jpg"), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("src=\"/zzb/pic/" + code + "/GD_A7_3.jpg\""));
        // An upload made at once leaves nothing in zzb_pic_table.
        assertEquals(0, queued());
    }

    /** Takes a photo for the work-order item name and keeps it for later (暂存) in the upload screen;
     *  the relay hands "kept" (p_save 1) back to the screen that named it. */
    private void keepForLater(String name) throws Exception {
        ActivityController<clzp_MyCamera> cam = camera(name);
        ActivityController<Upload_zp_Activity> up = shoot(cam);
        ((EditText) up.get().findViewById(R.id.pic_shuoming)).setText("仓库门口");
        up.get().findViewById(R.id.btn_later_save).performClick();
        // The keep button asks for confirmation first, so its positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so isFinishing can be checked right away.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(up.get().isFinishing());
        shadowOf(cam.get()).receiveResult(uploadIntent, Activity.RESULT_OK, shadowOf(up.get()).getResultIntent());
        assertEquals("1", shadowOf(cam.get()).getResultIntent().getStringExtra("p_save"));
    }

    /** 待传资料, started as every menu starts it. */
    private ActivityController<upload_zc_pic_Activity> laterUpload() {
        return Robolectric.buildActivity(upload_zc_pic_Activity.class,
                new Intent(app, upload_zc_pic_Activity.class).putExtra("form", "待传资料")).setup();
    }

    @Test
    public void aPhotoKeptForLaterIsCountedAndThenUploadedBy待传资料() throws Exception {
        keepForLater("GD_B2_1.jpg");
        // The kept photo is counted locally, but Standin has no PICTURE row for it yet.
        assertEquals(1, queued());
        assertNull(Store.find("PICTURE", "PIC_NAME", "GD_B2_1.jpg"));

        ActivityController<upload_zc_pic_Activity> later = laterUpload();
        TextView count = later.get().findViewById(R.id.textView1);
        // The screen starts uploading by itself once it opens, and textView1 reports the count of
        // successes.
        Standin.waitFor("the upload", () -> count.getText().toString().contains("成功1张"));
        assertEquals(0, queued());
        later.get().findViewById(R.id.btn_exit).performClick();
        // The PHOTO record is polled for rather than read at once.
        Standin.waitFor("the photo record", () -> Store.find("PHOTO", "PIC_NAME", "GD_B2_1.jpg") != null);
        Map<String, String> photo = Store.find("PHOTO", "PIC_NAME", "GD_B2_1.jpg");
        assertEquals(user, photo.get("YWY_NAME"));
        assertEquals("仓库门口", photo.get("SHUOMING"));
        assertNotNull(get("/zzb/pic/" + code + "/GD_B2_1.jpg"));
        // After the upload the local copy in the photo folder is deleted, which is also polled
        // for.
        Standin.waitFor("the local copy removed", () -> !new File(config.init_zzb_sd_card_filex() + "GD_B2_1.jpg").exists());
    }

    /** Opens 待传资料 and waits until it counts n uploaded; then no upload's progress dialog
     *  (正在上传照片) is left open and nothing is queued. */
    private void uploadLater(int n) {
        // The controller is not kept; only the count view is needed.
        TextView count = laterUpload().get().findViewById(R.id.textView1);
        Standin.waitFor("the uploads", () -> count.getText().toString().contains("成功" + n + "张"));
        // Every dialog shown during the test is checked, so a progress dialog that one of several
        // uploads left open fails here.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertEquals(0, queued());
    }

    @Test
    public void twoPhotosKeptForLaterAreUploadedAndEachDialogCloses() throws Exception {
        keepForLater("GD_E5_1.jpg");
        keepForLater("GD_E5_2.jpg");
        uploadLater(2);
    }

    @Test
    public void aKeptPhotoWhoseFileIsGoneIsNotUploaded() throws Exception {
        keepForLater("GD_F6_1.jpg");
        keepForLater("GD_F6_2.jpg");
        // With the first file deleted, only one success is counted. uploadLater's queued() == 0
        // also shows that the row whose file vanished leaves the queue instead of staying behind.
        assertTrue(new File(config.init_zzb_sd_card_filex() + "GD_F6_1.jpg").delete());
        uploadLater(1);
    }

    @Test
    public void anUploadTheStandinRefusesLeavesThePhotoQueued() throws Exception {
        keepForLater("GD_C3_2.jpg");
        File kept = new File(config.init_zzb_sd_card_filex() + "GD_C3_2.jpg");
        // The name is kept but the bytes no longer decode as a JPEG.
        try (OutputStream o = new FileOutputStream(kept)) { // the photo file got damaged on the phone
            o.write("not a picture".getBytes(StandardCharsets.UTF_8));
        }

        ActivityController<upload_zc_pic_Activity> later = laterUpload();
        // The refusal comes back as an alert with exactly this text.
        Standin.waitFor("the refusal", () -> Standin.anyAlert(shown -> shown.equals("上传失败：不是JPEG照片")));
        later.get().findViewById(R.id.btn_exit).performClick();
        // After a refusal the row stays queued and the local file stays, so a later run can try
        // again; Standin holds no record of either kind.
        assertEquals(1, queued());
        assertTrue(kept.exists());
        assertNull(Store.find("PICTURE", "PIC_NAME", "GD_C3_2.jpg"));
        assertNull(Store.find("PHOTO", "PIC_NAME", "GD_C3_2.jpg"));
    }

    @Test
    public void anUploadNowThatTheStandinRefusesIsReportedAsFailed() throws Exception {
        Assume.assumeTrue(Standin.port80());
        ActivityController<Upload_zp_Activity> up = shoot(camera("GD_D4_1.jpg"));
        // The file is overwritten after the upload screen has opened, so btn_save sends the text
        // bytes.
        try (OutputStream o = new FileOutputStream(config.init_zzb_sd_card_filex() + "GD_D4_1.jpg")) {
            o.write("not a picture".getBytes(StandardCharsets.UTF_8));
        }
        up.get().findViewById(R.id.btn_save).performClick();
        Standin.waitFor("the failure", () -> Standin.anyAlert(shown -> shown.startsWith("照片上传失败")));
        // A failed upload leaves the screen open with RESULT_CANCELED, so the relay is not told
        // the photo was sent.
        assertFalse(up.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(up.get()).getResultCode());
        assertNull(Store.find("PICTURE", "PIC_NAME", "GD_D4_1.jpg"));
    }
}
