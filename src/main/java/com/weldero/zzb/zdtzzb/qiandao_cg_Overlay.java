/*
 * Shows one timed check task fetched from the server by its XH key, plots a one-shot device
 * location on a map page in a WebView, and posts the user's text reply with a photo name and
 * scaled coordinates. Every network call runs on a worker thread and reports back through
 * zzb_Handler with a what code: 19 when details loaded, 10 when the reply was accepted, 2 for a
 * server error, 3 for an exception. zzb_Handler runs on the main thread and updates the views or
 * finishes. The first non-zero location fix fills la and lo, which validate requires before
 * submit. The camera writes xxx.jpg; onActivityResult turns it into myImage.jpg, which pic_save or
 * pic_upload then use under pic_file_name.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All screen state lives in instance fields, but only position, pic_name and pic_file_name pass
 * through onSaveInstanceState, so every other field starts again from its onCreate value after
 * recreation.
 */
public class qiandao_cg_Overlay extends Activity {

    private static int Operation;

    String ADD_KH_GPS_FLAG;

    String YWY_NAME_S;
    private TextView cg_msg;
    /**
     * Optional intent extra, added to the detail query only when it is not null.
     */
    private String cg_flag;
    private EditText r_msg;
    /**
     * Task key from the intent, sent both in the detail query URL and in the reply body built by
     * makeEntity.
     */
    String XH;

    String Msession;

    /**
     * Filled from the server's detail reply. "1" makes validate demand a photo and "0" hides the
     * photo view. Until that reply arrives it is "", so neither rule applies.
     */
    String PIC_YQ;
    /**
     * Set only when a photo is stored by pic_save or pic_upload gets "ok:". When PIC_YQ is "1",
     * validate needs it to have at least 5 characters.
     */
    String pic_name;

    String return_meg;
    private Handler zzb_Handler;

    String position;
    private String loc_type;
    String wdwz;
    String err_msg;
    /**
     * Written by worker threads and read by zzb_Handler after their message arrives, so each
     * message's handling assumes its thread has already stored the reply here.
     */
    String result;

    /**
     * Directory prefix from config.init_zzb_sd_card_filex(), set again on each camera click and in
     * onActivityResult. xxx.jpg and myImage.jpg are both resolved against it.
     */
    String ZZB_PATH;

    public ProgressDialog pBar;
    String p_save;
    private String dz;

    private String sd_card_zzb_path;
    private int xxxx;
    AlarmManager aManager;
    PendingIntent sender;
    Button btn_pic;
    int hc_flag;
    int dw_sb_flag, dw_flag;
    private int bzbz;
    private String qd_type;
    long juli_pt;
    long dw_time1;
    long dw_time2;

    int flag;

    long time;

    int My_Loc_Listener_cs;
    long old_My_Loc_time;
    String user_lb;
    int Radius;

    int mLocT;
    String loc_addr_str;
    String pic_file_name;
    /**
     * la and lo hold latitude and longitude times 1,000,000, truncated to long and kept as decimal
     * text. They stay null until the first accepted fix.
     */
    private String la;
    private String lo;
    double latitude;
    double longitude;
    private Bitmap bm;
    String CZ;
    String kh_code;
    String kh_name;
    String WDMC;

    /**
     * False until a fix has been plotted on the map, and reset to false by start_dw and after page
     * load so that the next fix plots again.
     */
    private Boolean location_flag = false;
    private LocationManager locationManager;
    String user_name;

    String KH_GX_FLAG;
    /**
     * Created with the activity on the main thread, so runnables the upload thread posts here,
     * such as toasts, run on the UI thread.
     */
    private Handler handler = new Handler();
    private TextView msg_text;
    int ADD_KH_TZJL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bzbz = 0;
        xxxx = 0;
        hc_flag = 0;
        dw_sb_flag = 1;
        cg_flag = "";
        dw_time1 = 0;
        dw_time2 = 0;
        ADD_KH_TZJL = 50;
        CZ = "";
        kh_code = "";
        kh_name = "";
        WDMC = "";
        user_name = "";
        KH_GX_FLAG = "";
        dw_flag = 0;
        juli_pt = 0;
        flag = 0;
        time = 0;

        My_Loc_Listener_cs = 0;
        old_My_Loc_time = 0;
        Radius = 0;
        mLocT = 0;
        loc_addr_str = "";
        latitude = 0;
        longitude = 0;
        location_flag = false; // 表示尚未定位
        user_lb = "";
        XH = "";
        Msession = "";
        PIC_YQ = "";
        pic_name = "";
        return_meg = "";
        loc_type = "";
        wdwz = "";
        err_msg = "";
        result = "";
        ZZB_PATH = "";
        p_save = "";
        // Must come before setContentView. It enables the title-bar spinner that
        // setProgressBarIndeterminateVisibility turns on and off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        sd_card_zzb_path = config.init_zzb_sd_card_file();
        setContentView(R.layout.baidu_mapview_cg);
        config.err_program = "qiandao_cg_Overlay.java";

        // Pads the content root by the system-bar insets so views are not drawn under the status
        // or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        msg_text = (TextView) findViewById(R.id.msg_text);


        XH = this.getIntent().getStringExtra("XH");

        this.setTitle("查岗/限时任务");

        cg_flag = this.getIntent().getStringExtra("cg_flag");

        SharedPreferences share = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        Msession = share.getString("Msession", "");
        // A missing token becomes "" so the length check below cannot throw. A token of 8
        // characters or fewer is passed with its key to config.get_css, and the return value
        // replaces it.
        if (Msession == null)
            Msession = "";
        if (Msession.length() <= 8) {
            Msession = config.get_css("Msession", Msession);
        }
        user_name = share.getString("user_name", "");

        SharedPreferences Camera_pic_name_share = config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
        // Clears the shared photo name so a name left from an earlier screen is not reported;
        // pic_save writes it again.
        Camera_pic_name_share.edit().putString("Camera_pic_name", "").commit();

        cg_msg = (TextView) findViewById(R.id.cg_msg);
        cg_msg.setText(this.getIntent().getStringExtra("cg_msg"));
        r_msg = (EditText) findViewById(R.id.return_msg);
        // Opaque value from the caller, returned unchanged with RESULT_OK after a successful
        // reply.
        position = this.getIntent().getStringExtra("position");

        // The query goes in the URL and httpPOST gets an empty body. A reply starting with "ok:"
        // maps to 19, any other reply to 2 (the handler shows the raw text), and an exception to 3
        // (the handler shows err_msg).
        Thread thread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp" + "?Msession="
                        + Msession + "&CZ=XSRW_SELECT&XH=" + XH;
                if (cg_flag != null)
                    url += "&cg_flag=" + cg_flag;
                try {
                    result = config.httpPOST(url, "");

                    // A null reply becomes "" so startsWith cannot throw, and the case falls
                    // through to code 2.
                    if (result == null)
                        result = "";
                    if (result.startsWith("ok:")) {
                        msg.what = 19;
                    } else // 出错
                    {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                zzb_Handler.sendMessage(msg);
            }
        };
        // started once zzb_Handler below exists, as its reply is sent there

        zzb_Handler = new Handler(new Handler.Callback() {
            // Runs on the main thread because the Handler was built there without an explicit
            // Looper. Codes that match no branch, such as the 0 that pic_upload sends, only clear
            // the spinner.
            @Override
            public boolean handleMessage(Message msg) {
                String cg_name, cg_msgs, ff_time, ddDate, fk_time, xt_time;

                if (msg.what == 1) {
                    finish();
                } else if (msg.what == 10) {
                    // Reply accepted: the caller gets RESULT_OK with the original position, and
                    // the screen closes.
                    Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);

                    finish();

                } else if (msg.what == 2) {
                    // Shows the server's reply text as it is. Any exception thrown while showing
                    // the dialog is ignored.
                    try {
                        showAlert(result);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 3) {
                    try {
                        showAlert(err_msg);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 4) {
                    try {
                        showAlert("信息有误，请重新操作");
                    } catch (Exception e) {
                    }
                } else if (msg.what == 9) {
                    if (pic_name.length() > 0) {
                        btn_pic.setText("拍照（已有）");
                    }
                } else if (msg.what == 19) {
                    // The reply is "ok:" followed by &KEY=value pairs. For example,
                    // "ok:&CG_NAME=a&PIC_YQ=1" becomes "&CG_NAME=a&PIC_YQ=1", which get_zd can
                    // search. A missing key comes back null and prints as "null" in the text
                    // below.
                    result = result.substring(3);
                    cg_name = get_zd(result, "CG_NAME");
                    cg_msgs = get_zd(result, "CG_MSG");
                    ff_time = get_zd(result, "CGRQ");
                    ddDate = get_zd(result, "DDRQ");

                    PIC_YQ = get_zd(result, "PIC_YQ");
                    fk_time = get_zd(result, "FK_TIME");
                    xt_time = get_zd(result, "XT_TIME");

                    cg_msg.setText("发件人：" + cg_name + "\n内容：" + cg_msgs + "\n发送时间：" + ff_time + "\n收到时间：" + ddDate
                            + "\n完成期限：" + fk_time + "\n当前系统时间：" + xt_time + "（以系统时间为准）");

                    // Only the exact value "0" hides the photo view; every other value leaves it
                    // visible.
                    if (PIC_YQ.equals("0")) {
                        ImageView photo = (ImageView) findViewById(R.id.photo);
                        photo.setVisibility(View.GONE);
                    }
                }
                // Every message, whatever its code, clears the title-bar spinner, including the
                // one start_dw turned on for locating.
                setProgressBarIndeterminateVisibility(false);
                return true;
            }
        });
        thread.start();

        ((Button) findViewById(R.id.btn_start_dw)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Manual location retry, taking the same path as the automatic request made below.
                hc_flag = 1;
                start_dw();
            }
        });
        // Automatic first location request. If permissions are missing, start_dw shows the
        // explanation dialog instead of locating.
        start_dw();

        ((Button) findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // submit starts the network thread only after validate passes. A failed check
                // leaves an alert and sends nothing.
                if (validate()) {
                    submit();
                }
            }
        });
        ((Button) findViewById(R.id.qcgjOk)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Any exception from cancelling the alarm is swallowed, so the button never
                    // crashes the screen.
                    aManager.cancel(sender);
                } catch (Exception e) {
                }
            }
        });

        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends a broadcast on a fixed action with control 1 and a fixed msg text to
                // whatever receiver listens for it. This screen stays open.
                Intent intent = new Intent("com.zdt.zzb.action.CTL_ACTION");
                intent.putExtra("control", 1);
                intent.putExtra("msg", "get***---***Msg");
                qiandao_cg_Overlay.this.sendBroadcast(intent);
            }
        });

        btn_pic = (Button) findViewById(R.id.btn_pic);
        btn_pic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without camera permission, asks for it with request code 1.
                // onRequestPermissionsResult then only tells the user to tap again, because only
                // code 5001 restarts anything.
                if (ContextCompat.checkSelfPermission(qiandao_cg_Overlay.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    // 请求摄像机权限
                    ActivityCompat.requestPermissions(qiandao_cg_Overlay.this, new String[]{"android.permission.CAMERA"}, 1);
                    return;
                }

                // "MMddkkmm" gives 8 digits, and the last minute digit is dropped. For example,
                // March 15 at 09:42 gives "03150942" and then "0315094", so photos taken in the
                // same ten-minute window get the same name.
                String rq_time = (new SimpleDateFormat("MMddkkmm")).format(new Date());
                if (rq_time.length() >= 8)
                    rq_time = rq_time.substring(0, 7);

                // With user_name "u1" this gives "QD_PIC_u1_0315094_cg.jpg". The name is used
                // later by pic_save and pic_upload, not by the camera.
                pic_file_name = "QD_PIC_" + user_name + "_" + rq_time + "_cg.jpg";
                SharedPreferences share = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                SharedPreferences Camera_pic_name_share = config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
                Camera_pic_name_share.edit().putString("Camera_pic_name", "").commit();

                ZZB_PATH = config.init_zzb_sd_card_filex();
                // The camera always writes ZZB_PATH plus "xxx.jpg". It reaches the file through a
                // FileProvider content URI with authority package name plus ".fileprovider", and
                // the two grant flags let the camera app write there.
                File destination = new File(ZZB_PATH + "xxx.jpg");
                Uri imgUri = Uri.fromFile(destination);

                String packName1 = getPackageName();// 获取包名
                String authorities = packName1 + ".fileprovider";
                Uri uri1 = FileProvider.getUriForFile(qiandao_cg_Overlay.this, authorities, destination);
                String ZZB_PATH = config.init_zzb_sd_card_file(qiandao_cg_Overlay.this);// 获取存储路径
                File vFile = new File(ZZB_PATH + "1.jpg");
                Uri vUri = Uri.fromFile(vFile);

                Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // android.media.action.IMAGE_CAPTURE
                imgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imgIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
                // onActivityResult ignores this request code and the result code; it only checks
                // whether xxx.jpg now exists.
                startActivityForResult(imgIntent, 1);
            }

        });
        ((Button) findViewById(R.id.btn_pic_sm)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String pic_ms = "照片要能证明是你本人、并且要能清晰辨认你所处位置。所以，查岗照片要包括头像、以及标志性场景、建筑、设施、物品等。领导根据照片、定位点、回复时间三个指标，判断你是否在岗。\n\n关于查岗的重要说明：\n\n领导发送查岗指令；\n消息到达服务器（立即）；\n送达手机(有先有后，有些人可能立即送达，而有些人可能会十几分钟才送达，手机网络差时，时间更长)；\n到达手机后，震动、声音告警（从这一刻起<注意：不是从发送时间开始>，计算回复时限，比如5分钟内）；\n送达手机的时间，无论多长，是不计入回复时限的，所以，要求每个员工的回复时限，是不一样的。比如，领导对a、b两个员工同时查岗，要求5分钟内回复，如果系统在1分钟内送达了a员工的手机（发送后1分钟就开始告警了），则a员工必须在领导发送查岗的（1分钟＋5分钟＝）6分钟内回复，如果b员工送达的时间是12分钟（12分钟后才告警），则b员工的回复时限，就是领导发送查岗后的（12+5=）17分钟内；\n如果送达手机前，员工进入待办消息查看了本消息（主动从服务器取回消息），则系统认为员工已经知晓，不再告警，相应的，回复时限会提前到你查看消息的这个时间，也就是说，从你查看消息的这一刻起，5分钟内回复。例如，前面的b员工，如果a员工收到查岗，于6分钟后，告诉b员工领导查岗了，这时b员工尚未告警，于是他查看了待办消息，系统会在他查看消息的这一刻起，计算回复时限（6+5）＝11分钟（而不是原来的17分钟）；\n注意：当多个员工在一起时，查岗消息到达手机，有早有晚，晚的人会误以为自己的手机不告警，或自己知道的比别人晚，这不公平，提醒员工仔细理解上面几条就行。\n\n如下情况，可能导致无法送达手机：\n（1）手机网络差；\n（2）未打卡上班；\n（3）禁止业务掌中宝发送通知；\n（4）定位轨迹不正常，本软件在手机中会停止运行，查岗消息自然就无法送达手机了；\n（5）手机铃声音量过小可能听不到。";
                showAlert(pic_ms);
            }

        });

        // Restores the three saved values so a photo taken before the activity was recreated still
        // counts for validate and upload.
        if (savedInstanceState != null) {
            pic_file_name = savedInstanceState.getString("pic_file_name");
            position = savedInstanceState.getString("position");
            pic_name = savedInstanceState.getString("pic_name");
        }

        bmapView = (WebView) this.findViewById(R.id.bmapView);
        WebSettings webSettings = bmapView.getSettings();
        // JavaScript must be on because the fix handler calls the page functions clearAll, circle,
        // get_map_click and wo through evaluateJavascript.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

// 不使用缓存，保证每次都是新加载
        bmapView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
        // Exposes the bridge object's annotated methods to page script under the name
        // AndroidInterface.
        bmapView.addJavascriptInterface(myJavaScriptInterface, "AndroidInterface");


// 判断地图实现方面，并加载html文件
        SharedPreferences share2 = getApplicationContext().getSharedPreferences("ht_run_fs", MODE_MULTI_PROCESS);
        // "2", the default, loads s2_tdt.html. Any other stored value loads s2_bd.html. Both pages
        // come from the configured server.
        String ht_run_fs = share2.getString("ht_run_fs", "2");  // 默认天地图

        if (ht_run_fs.equals("2")) {
            // 天地图
            bmapView.loadUrl(
                    config.http_https +
                            config.get_ZDT_SERVER(getApplicationContext()) +
                            "/zdt/s2_tdt.html"
            );
        } else {
            // 百度地图
            bmapView.loadUrl(
                    config.http_https +
                            config.get_ZDT_SERVER(getApplicationContext()) +
                            "/zdt/s2_bd.html"
            );
        }


        // WebViewClient + 触发尺寸校正 + 发起定位
        bmapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 300 ms after the page finishes loading, this asks the page's map to recheck its
                // size. It then requests a fresh fix with location_flag reset, so a fix that
                // arrived before the page existed is plotted again onto the loaded map.
                view.postDelayed(() -> {
// 强制触发 map.checkResize()，纠正容器尺寸变为0的问题
                    view.evaluateJavascript(
                            "javascript:(function() { " +
                                    "  if (typeof map !== 'undefined' && map) { " +
                                    "    console.log('Android 触发 checkResize'); " +
                                    "    map.checkResize(); " +
                                    "  } " +
                                    "})();", null);

                    // Fine or coarse permission is enough here, while start_dw requires both
                    // entries of config.LOCATION_mpermission. A null Looper delivers the callbacks
                    // on this main thread.
                    if (checkLocationPermission()) {
                        location_flag = false;
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                    }
                }, 300);
            }
        });
    }

    /**
     * Keeps the three values that onCreate restores. Everything else on the screen is rebuilt or
     * fetched again.
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("position", position);
        savedInstanceState.putString("pic_name", pic_name);
        savedInstanceState.putString("pic_file_name", pic_file_name);
    }

    /**
     * Assigned in onCreate before any page load or fix handler can use it.
     */
    WebView bmapView;

    /**
     * Decodes xxx.jpg and deletes it, then rewrites the image as myImage.jpg at JPEG quality 60.
     * It decodes that file again, scales it with config.scaleBitmap toward 640 by 640, stamps a
     * red time label on it and writes it back to myImage.jpg at quality 80. The final file is
     * previewed in pic_alert.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Uri returnData;
        ZZB_PATH = config.init_zzb_sd_card_filex();
        File destination = new File(ZZB_PATH + "xxx.jpg");
        // No file means the camera was cancelled or produced nothing, so the method returns with
        // no alert.
        if (!destination.exists()) {
            return;
        }
        returnData = Uri.fromFile(destination);

        InputStream is = null;
        try {
            ContentResolver cr = config.context.getContentResolver();
            is = cr.openInputStream(returnData);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (is != null)
                is.close();
            try {
                // The source is deleted as soon as it is decoded, so a repeated result call finds
                // nothing to process.
                destination.delete(); // 删除照片
            } catch (Exception e) {
            }
            if (bitmap == null) {
                showAlert("照片处理失败，请重新拍照");
                return;
            }
            config.x("****1");
            File reSignpath1 = new File(ZZB_PATH + "myImage.jpg");
            FileOutputStream fos = new FileOutputStream(reSignpath1);
            config.x("****2");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            config.x("****3");
            fos.flush();
            fos.close();
            if (bitmap != null) {
                bitmap.recycle();
            }
            int len = (int) reSignpath1.length();
            config.x("****4");
            bitmap = BitmapFactory.decodeFile(reSignpath1.getPath());
            config.x("****5");
            int sm_w = 640;
            int sm_h = 640;
            Bitmap b_small = config.scaleBitmap(bitmap, sm_w, sm_h, true);
            config.x("****6");
            // 把缩放的小图写回文件
            fos = new FileOutputStream(reSignpath1);
            config.x("****7");

            Canvas canvas = new Canvas(b_small);
            Paint vPaint = new Paint();
            canvas.drawBitmap(b_small, 0, 0, vPaint);
            vPaint.setColor(Color.RED);
            vPaint.setAntiAlias(true);
            vPaint.setTextSize(22);
            vPaint.setFakeBoldText(true);

            Date rq = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss");
            String rqs = simpleDateFormat.format(rq) + "查岗";
            int x = (int) vPaint.measureText(rqs);
            int w = b_small.getWidth();
            // The label is the current time as yyyy-MM-dd.HH:mm:ss followed by a fixed suffix. Its
            // baseline starts at x 100, 50 px above the bottom, so a 640-px-high image puts it at
            // y 590.
            canvas.drawText(rqs, 100, b_small.getHeight() - 50, vPaint);

            b_small.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            config.x("****8");
            fos.flush();
            fos.close();
            // 释放两张图片的内存
            bitmap.recycle();
            b_small.recycle();
            config.x("****9");
            // Previews the file as written, so the user sees exactly what pic_save or pic_upload
            // will use.
            Bitmap bitmap11 = BitmapFactory.decodeFile(reSignpath1.getPath());
            pic_alert(this, bitmap11);
        } catch (Exception e) {
            showAlert("照片处理失败，请重新拍照");
        }

    }


    /**
     * Reads header field 0, the HTTP status line. If it is null or shorter than 3 characters, or
     * an IOException occurs, the bundled click_pic drawable is returned instead of the remote
     * image. It performs network I/O, so it must not run on the main thread.
     */
    public Bitmap getImage(String imageUri) {
        Bitmap bit = null;
        try {
            URL myFileUrl = new URL(imageUri);
            myFileUrl.openConnection().setDoOutput(false);
            String test = myFileUrl.openConnection().getHeaderField(0);
            if (test == null)
                test = "0";
            if (test.length() < 3)// 没有有效的状态行，说明没找到
            {
                bit = BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
            } else {
                InputStream is = myFileUrl.openStream();
                bit = BitmapFactory.decodeStream(is);
            }

        } catch (IOException e) {
            bit = BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
        }
        return bit;
    }

    /**
     * Finds "&" + zd + "=", skips zd.length() + 2 characters for the ampersand and equals sign,
     * and cuts at the next "&". Only a value with no later "&" is trimmed. For msg "&A=1&PIC_YQ=0"
     * and zd "PIC_YQ", the match is at 4, so the value starts at 12 and gives "0". A key without a
     * leading "&" returns null, and values are not URL-decoded.
     */
    public String get_zd(String msg, String zd) {
        String value;
        int index = msg.indexOf("&" + zd + "=");
        if (index < 0)
            return null;
        value = msg.substring(index + zd.length() + 2);
        index = value.indexOf("&");
        if (index >= 0)
            value = value.substring(0, index);
        else
            value = value.trim();
        return value;
    }

    /**
     * Pressing OK requests config.LOCATION_mpermission with code 5001, and the result leads back
     * to start_dw. This dialog can be dismissed by back or an outside tap, which skips the
     * request.
     */
    private void showAlert_permission(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(qiandao_cg_Overlay.this, config.LOCATION_mpermission, 5001);
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Counts the leading granted entries; all were granted only if the loop reaches the end. For
     * example, [GRANTED, DENIED] stops at 1, which is less than 2, so it takes the denied branch.
     * An empty array counts as fully granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int i = 0;

        while (i < grantResults.length)// 成功的权限个数
        {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                break;
            i++;
        }

        if (i >= grantResults.length)// 全部授权
        {
            if (requestCode == 5001) {
                start_dw();
            } else {
                showAlert("已授权，重新点击拍照");
            }
        } else// 部分未授权-失败
        {
            if (requestCode == 5001) {
                showAlert("您已拒绝权限:将导致本app无法正常运行。您可以在设置app中修改权限，注意：权限必须是《始终允许》定位，确保本软件后台运行时，仍可定位。");
            } else {
                showAlert("拒绝权限：无法完成所需功能");
            }
        }
    }

    /**
     * ORs a denial bit for each of the two required permissions, so either one missing shows the
     * dialog. Otherwise both providers get one single request. The first non-zero fix removes the
     * listener, which also cancels the other pending request.
     */
    protected void start_dw() {
        int i = 0;
        i |= ContextCompat.checkSelfPermission(this, config.LOCATION_mpermission[0]) != PackageManager.PERMISSION_GRANTED ? 1 : 0;
        i |= ContextCompat.checkSelfPermission(this, config.LOCATION_mpermission[1]) != PackageManager.PERMISSION_GRANTED ? 1 : 0;

        if (i != 0) {
            showAlert_permission("必须《始终允许》定位，否则，锁屏后轨迹中断，会影响您的考勤。\n\n一旦选择《仅使用期间》，锁屏、或app进入后台，就无法定位了，因为，安卓的使用期间，就是app显示在屏幕上可以看见。点击《确定》开始设置。");
            return;
        }
        dw_time1 = (new Date()).getTime();
        setProgressBarIndeterminateVisibility(true);
        dw_sb_flag = 1;
        location_flag = false;
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener cancels any pending single updates, so no fix is delivered to the
        // destroyed activity.
        locationManager.removeUpdates(locationListener);

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true for every key, so all key presses are consumed here. Back without repeat
     * finishes with whatever result was last set: RESULT_OK with the photo name if pic_save ran,
     * otherwise the platform default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
        }
        return true;
    }

    private boolean validate() {
        try {
            // Checks run in this order: photo when required, non-empty reply text, then location.
            // The first failing check shows its alert and returns false.
            if (PIC_YQ.equals("1")) {
                if (pic_name.length() < 5) {
                    showAlert("照片必须，请先拍照上传！");
                    return false;
                }
            }

            if (r_msg.getText().toString().equals("")) {
                showAlert("请填写回复内容！");
                return false;
            }

            String lo_str;
            lo_str = this.lo;
            if (lo_str == null)
                lo_str = "";
            // lo is null before the first fix, so the reply is blocked until a fix arrives. A
            // value such as "121473700" passes.
            if (lo_str.length() < 3) {

                showAlert("无法获得定位信息，不能回复！");
                return false;
            }
        } catch (Exception e) {
        }

        return true;
    }

    // 提交回复
    private void submit() {
        // The spinner shows until zzb_Handler handles the worker's message. The body comes from
        // makeEntity; "ok:" maps to 10, any other reply to 2, and an exception to 3.
        setProgressBarIndeterminateVisibility(true);
        Thread thread = new Thread() {
            public void run() {
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp";
                String entity = makeEntity();
                Message msg = new Message();
                try {
                    result = config.httpPOST(url, entity);

                    if ((result != null) && result.startsWith("ok:")) {
                        msg.what = 10;// 提交成功
                    } else // 出错
                    {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                zzb_Handler.sendMessage(msg);
            }
        };
        thread.start();

    }

    /**
     * Builds a form-style body that starts with "&". Only RE_MSG is URI-encoded, after its
     * newlines are removed. XH, pic_name, la, lo and the session are added as they are, and the
     * session is read again from preferences rather than from the Msession field.
     */
    private String makeEntity() {

        String entity = "&CZ=RE_XSRW";
        entity += "&RE_MSG=" + Uri.encode(r_msg.getText().toString().replace("\n", ""));

        entity += "&XH=" + XH;
        entity += "&PIC_NAME=" + pic_name;
        entity += "&la=" + la;
        entity += "&lo=" + lo;
        SharedPreferences share = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);

        entity += "&Msession=" + share.getString("Msession", "");
        return entity;

    }

    /**
     * Fixes with both coordinates zero are ignored, so the other provider can still answer. The
     * first non-zero fix stops all updates, clears the spinner and checks for a mock location. The
     * map is plotted only while location_flag is false.
     */
    private LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(Location location) {
            if (location != null) {
                // 获取纬度和经度信息
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                if (longitude != 0 || latitude != 0) {
                    if (locationManager != null && locationListener != null) {
                        locationManager.removeUpdates(locationListener);
                    }
                    setProgressBarIndeterminateVisibility(false);

                    // 检测虚拟定位
                    String virtual = "0";
                    // Uses isMock from API 31 and the older isFromMockProvider below that. The
                    // result only changes the warning text; la and lo are still filled and
                    // submitted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        virtual = location.isMock() ? "1" : "0";
                    } else {
                        virtual = location.isFromMockProvider() ? "1" : "0";
                    }
                    if (virtual.equals("1")) {
                        // Posted to msg_text's queue so the text change runs on the UI thread.
                        msg_text.post(new Runnable() {
                            @Override
                            public void run() {
                                msg_text.setText("本次定位是虚拟，虚假位置");
                                msg_text.setTextColor(Color.RED);// 设置字体颜色为红色
                            }
                        });
                    }

                    // 如果定位成功则移动地图到当前位置
                    if (!location_flag) {
// 第一次定位完成后，不重复请求，避免循环
                        location_flag = true;
// 获取纬度和经度信息
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        if (longitude != 0 || latitude != 0) {

                            // For example, latitude 31.2345678 times 1,000,000 is 31234567.8,
                            // which becomes "31234567". Truncation drops anything below one
                            // millionth of a degree.
                            la = "" + (long) (latitude * 1000000);
                            lo = "" + (long) (longitude * 1000000);
                            // Time of the fix in whole seconds since the epoch.
                            time = (new Date().getTime()) / 1000;
                            config.js();
                            // 延迟100毫秒再执行，确保WebView已经完成页面加载
                            bmapView.postDelayed(() -> {
                                // 1. 先清除旧的、重叠的标记点和圈。防止之前画的点还在。
                                bmapView.evaluateJavascript("javascript:clearAll()", null);
                                // 2. 获取本地保存的“库中定位允许误差”值，默认为50米。
                                SharedPreferences share = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                                // A local copy that hides the field of the same name. A stored
                                // value below 20 is replaced by 50, so a stored 10 draws a 50 m
                                // circle labelled with 50.
                                int ADD_KH_TZJL = share.getInt("ADD_KH_TZJL", 50);
                                if (ADD_KH_TZJL < 20)
                                    ADD_KH_TZJL = 50;
                                // 3. 调用 JS 画个圆圈，以我当前位置为中心，半径就是之前那个“误差值”（默认50米）。
                                // 这向用户表示：我的真实位置大概在这个圈里。
                                bmapView.evaluateJavascript(
                                        "javascript:circle(" + longitude + "," + latitude + "," +
                                                ADD_KH_TZJL + ",'半径" + ADD_KH_TZJL + "m','')", null);
                                // 4. 调用 JS 函数，设置“地图点击和移动事件监听器”。这样用户就可以点击地图标点了。
                                bmapView.evaluateJavascript(
                                        "javascript:get_map_click()", null);
                                // 5. 调用 JS 修改“我的位置”
                                bmapView.evaluateJavascript(
                                        "javascript:wo(" + longitude + "," + latitude + ",'我的位置')", null);
                            }, 100);
                        }
                    }
                }
            }
        }
    };


    protected void movetopt() {

    }

    /**
     * The builder's non-cancelable flag is kept, so only the OK button closes this dialog, unlike
     * showAlert_permission, which makes its dialog cancelable.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Upload starts pic_upload on a worker thread, and the button text changes before its outcome
     * is known. Keep-on-phone runs pic_save. Discard only dismisses, leaving myImage.jpg in place
     * and pic_name unchanged.
     */
    private void pic_alert(Context context, Bitmap image) {
        LayoutInflater li = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = li.inflate(R.layout.dialog, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        imageView.setImageBitmap(image);
        builder.setTitle("建议立即上传").setView(view).setPositiveButton("立即上传", (dialog, which) -> {
            btn_pic.setText("拍照（有）");
            pic_upload();
            dialog.dismiss();
        }).setNeutralButton("暂存手机", (dialog, which) -> {
            btn_pic.setText("拍照（有）");
            pic_save();
            dialog.dismiss();
        }).setNegativeButton("作废", (dialog, which) -> {
            dialog.dismiss();
        });

        builder.show();
    }

    private String pic_save() {
        // Adopts pic_file_name as the saved photo, then moves myImage.jpg to that name. API 26+
        // replaces an existing target; older versions use renameTo, whose result is not checked.
        pic_name = pic_file_name;
        File reSignpath1 = new File(ZZB_PATH + "myImage.jpg");
        File reSignpath = new File(ZZB_PATH + pic_name);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path sourcePath = reSignpath1.toPath();
                Path targetPath = reSignpath.toPath();
                Files.move(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            } else {
                reSignpath1.renameTo(reSignpath);
            }
        } catch (IOException e) {
        }

        // The moved file is decoded only to read its height, stored as BMP_H, and the bitmap is
        // then released.
        Bitmap bitmap = BitmapFactory.decodeFile(reSignpath.getAbsolutePath());
        int BMP_H = bitmap.getHeight();
        try {
            bitmap.recycle();
        } catch (Exception e) {
        }

        // Keeps only the part after the last "/", so "a/b.jpg" becomes "b.jpg". This bare name
        // keys the database row and the shared preference.
        int i = pic_name.lastIndexOf("/");
        String file_name = pic_name;
        if (i >= 0)
            file_name = file_name.substring(i + 1);
        try {

            DBHelper h = new DBHelper(qiandao_cg_Overlay.this);
            // An existing row with the same file name is deleted first, so the table holds one row
            // per name.
            Cursor cursor = h.query("select zt,dz,pic_sm from zzb_pic_table where file_name=" + sql_str(file_name));
            if ((cursor != null) && (cursor.getCount() > 0)) {
                h.execSQL("delete from zzb_pic_table where file_name=" + sql_str(file_name));
            }
            if (cursor != null)
                cursor.close();
            Date rq = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
            String rqs = simpleDateFormat.format(rq);
            h.execSQL("Insert into zzb_pic_table(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm) values("
                    + sql_str(file_name) + ",'ywy_name" + "+'," + sql_str(kh_code) + ",'cxy_name" + "','1','','lo','la','" + rqs + "','" + BMP_H
                    + "'," + sql_str(dz) + ",'')");

            h.close();
        } catch (Exception e) {

            // Reached when the query or insert fails, for example if the table does not exist yet.
            // It creates the table and inserts the row. Only on this path does the saved-photo
            // toast appear.
            DBHelper h = new DBHelper(qiandao_cg_Overlay.this);
            h.execSQL(
                    "create table if not exists zzb_pic_table (_id integer primary key autoincrement,ywy_name text,zd_name text,cxy_name text,file_name text,zt text,bz_msg text,lo text,la text,dz text,pic_sm text,rq text,BMP_H text)");
            Date rq = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
            String rqs = simpleDateFormat.format(rq);
            h.execSQL("Insert into zzb_pic_table(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm) values("
                    + sql_str(file_name) + ",'ywy_name" + "+'," + sql_str(kh_code) + ",'cxy_name" + "','1','','lo','la','" + rqs + "','" + BMP_H
                    + "'," + sql_str(dz) + ",'')");

            h.close();
            Toast.makeText(getApplicationContext(), "本照片暂存", Toast.LENGTH_LONG).show();
        }

        // Publishes the name both through shared preferences and as the activity result with CZ
        // "1". The notice below then reminds the user to upload the kept photo later.
        SharedPreferences share = getApplicationContext().getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
        share.edit().putString("Camera_pic_name", file_name).commit();
        Intent intent = new Intent();
        intent.putExtra("PIC_FILE_NAME", file_name); // 返回可视界面后，显示图片名称
        intent.putExtra("CZ", "1");
        setResult(RESULT_OK, intent);

        config.showAlertc(this, "●照片是评估您工作的重要依据；\n"
                + "●本功能仅用于网络不通时暂存照片；\n" + "●暂存而未上传的照片，相当于未拍摄；\n" + "●照片缺失，可能导致本次提报无效；\n"
                + "●待网络恢复后，请及时点击“主菜单->待传资料”上传暂存照片！");
        return "ok:";
    }

    /**
     * String.valueOf turns null into the text "null" before quoting. sqlEscapeString wraps the
     * text in single quotes and doubles any inside it, so it's becomes 'it''s'.
     */
    private static String sql_str(String s) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(s));
    }

    /**
     * Posts a raw body: the name length in decimal, padded with spaces to three characters, then
     * the name, then the bytes of myImage.jpg. An "ok:" reply sets pic_name. A toast reports the
     * outcome either way. The method returns "" at once, before the upload finishes.
     */
    private String pic_upload() {

        Thread upload_thread = new Thread() {
            @Override
            public void run() {
                SharedPreferences share = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String user_name = share.getString("user_name", "");
                String code = share.getString("code", "");
                String Msession = share.getString("Msession", "");
                String file_name = pic_file_name;
                HttpURLConnection conn = null;
                try {
                    int i = file_name.lastIndexOf("/");
                    if (i >= 0)
                        file_name = file_name.substring(i + 1);
                    // For code "7" and file "QD_PIC_u1_0315094_cg.jpg", the name is
                    // "and-7:QD_PIC_u1_0315094_cg.jpg", 30 characters long, so the header is "30
                    // and-7:QD_PIC_u1_0315094_cg.jpg".
                    file_name = "and-" + code + ":" + file_name;
                    URL url = new URL(config.http_https + "upload.example/zdt/pic_upload.jsp");
                    conn = (HttpURLConnection) url.openConnection();

                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false); // Don't use a cached Copy
                    conn.setRequestMethod("POST");

                    int n = file_name.length();

                    conn.connect();
                    DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
                    StringBuilder sb = new StringBuilder();
                    // Lengths 1 to 9 get two spaces and 10 to 99 get one, so the digits plus
                    // padding always fill three characters. Any other length writes no header.
                    if (n > 0 && n < 10) {
                        sb.append(n + "  " + file_name);
                    } else if (n > 9 && n < 100) {
                        sb.append(n + " " + file_name);
                    }

                    ds.write(sb.toString().getBytes());

                    String nz = ZZB_PATH + "myImage.jpg"; // 这是你需要上传的文件的绝对路径
                    File file = new File(nz);

                    /******************* 读取文件 *****************************/
                    DataInputStream dStream = new DataInputStream(new FileInputStream(file));
                    int bufferSize = 2048;
                    byte[] buffer = new byte[bufferSize];
                    int length = -1;
                    // 循环读出文件
                    try {
                        while ((length = dStream.read(buffer)) != -1) {
                            ds.write(buffer, 0, length);
                        }
                    } finally {
                        dStream.close();
                    }
                    ds.flush();
                    ds.close();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    StringBuffer sb1 = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        sb1.append(line);
                    }
                    reader.close();
                    Message msg = new Message();
                    // The reply lines are joined without separators and must equal "ok:" exactly.
                    if ("ok:".equals(sb1.toString())) {
                        pic_name = pic_file_name;
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(qiandao_cg_Overlay.this, "正确上传", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(qiandao_cg_Overlay.this, "上传失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // This message keeps its default what of 0, so zzb_Handler only clears the
                    // spinner.
                    zzb_Handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    // Any exception in the upload, such as a missing myImage.jpg, leads to code 3,
                    // which shows err_msg.
                    msg.what = 3;
                    zzb_Handler.sendMessage(msg);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        };
        upload_thread.start();


        return "";
    }

    /**
     * Either fine or coarse location is enough for the page-load request. start_dw makes its own,
     * stricter check.
     */
    private boolean checkLocationPermission() {
// 检查定位权限
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public class JavaScriptInterface {

        private Context context;

        public JavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Lets the map page show a long toast with text it supplies.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(qiandao_cg_Overlay.this, toast, Toast.LENGTH_LONG).show();
        }
    }


}
