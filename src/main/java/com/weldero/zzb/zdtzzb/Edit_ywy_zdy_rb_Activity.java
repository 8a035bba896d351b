/*
 * Edits one item of a field report. It reads the item's prompt, its answer template ADAAN and any
 * earlier answer BDAAN from the launching Intent, then builds checkboxes, one text box or a row of
 * typed blanks depending on TX. The answers are joined with '^' into da_msg, which is either
 * posted to the server on a worker thread (submit) or written to the local table zzb_bfjl_table
 * (p_save). A photo moves through picOk, the camera, onActivityResult and pic_alert, then
 * pic_upload or pic_save, which set pic_name. Worker threads report back through zzb_Handler,
 * which returns position, pic_name and da_msg to the caller and finishes.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Answer views built at runtime get ids 0..n-1 in the order they are added, and submit,
 * get_da_msg, p_save and message 12 find them again with findViewById. Only one TX branch runs in
 * onCreate, so checkbox ids and blank ids never exist together. The worker threads write result,
 * and it is read only inside handler messages on the UI thread.
 */
public class Edit_ywy_zdy_rb_Activity extends Activity {
    // Initial:
    private Button btnOk;
    private Button btnCancel;
    String Msession;
    String user_name;
    String code;
    private int xh = 1;
    /**
     * Created while the activity object is constructed, so it posts to the main thread; pic_upload
     * uses it to update views from its worker thread.
     */
    private Handler handler = new Handler();
    /**
     * Request code passed to startActivityForResult for the camera; onActivityResult ignores every
     * other code.
     */
    private static final int PHOTO_GRAPH = 1;// 拍照
    private Button picOk;
    /**
     * Name the photo gets when it is stored locally or uploaded. The picOk handler builds it from
     * user_name, KT_CODE, N_XH and SERVER_DATE, and onSaveInstanceState keeps it if the activity
     * is recreated.
     */
    private String pic_file_name; // 本地名称
    /**
     * Name of the photo attached to this item; empty means none. It comes from the Intent and is
     * replaced by pic_save or by a successful pic_upload. get_da_msg appends it, and it is
     * returned to the caller.
     */
    private String pic_name = "";
    String Title;
    String YQ;
    String ADAAN;
    String BDAAN;
    String BTFS;
    String SERVER_DATE;
    private String server_time = "";
    String err_msg = "";
    /**
     * Server reply written by the submit thread; handler messages 2 and 8 display it.
     */
    String result = "";
    int xx = 0;
    String position;
    String lo;
    String la;
    String kh_lo;
    String kh_la;
    String jl_kh;
    String user_code = "";
    String dir_code;
    String RQ = "";
    String KT_CODE;
    String kh_name_s;
    String bz;
    String KH_CODE;
    String SP_FLAG;
    String pic_lb_str = "";
    String TX;
    String N_XH;
    String PIC_FLAG;
    String PS_MSG;
    String XG_FLAG;
    /**
     * Answer string built by submit or p_save and returned to the caller in the result Intent.
     */
    String da_msg = "";
    /**
     * Snapshot of get_da_msg taken once the views are filled; Cancel compares against it to detect
     * edits.
     */
    String s_da_msg = "";
    private EditText msg;
    private TextView title;
    private TextView yq;
    TextView dz_msg;
    LinearLayout ll;
    /**
     * Receives outcome codes: 1 submitted, 2 server message, 3 network error, 8 fill dw_name, 9
     * refresh the photo label, 12 write the picked date, 30 saved locally.
     */
    private Handler zzb_Handler;
    /**
     * Id of the date blank most recently focused or clicked. Message 12 writes d_str into the
     * EditText with this id, and the watchers of blanks that start the template use it as their
     * daan_str index.
     */
    int onclick_v = 0;
    /**
     * Date chosen in the picker, as year.month.day with a one-based month.
     */
    String d_str = "";
    /**
     * One entry per checkbox, indexed by checkbox id: 1 for checked, 0 for not.
     */
    int[] checks; // 多选题
    /**
     * One entry per blank. Its length is the blank count, which submit and get_da_msg use to walk
     * the EditTexts by id.
     */
    String[] daan_str; // 填空题
    String pic_msg;
    /**
     * Folder prefix for the camera output and photo files; it is read from config again before
     * each capture.
     */
    String ZZB_PATH = config.init_zzb_sd_card_filex();
    private Bitmap bmp;
    // 相机
    Uri picx_uri;
    private static int RESIZE_BMP_w;

    /**
     * Builds the screen from the Intent extras, then wires the buttons and the result handler. The
     * answer views must be filled before s_da_msg is taken. zzb_Handler is assigned after the
     * views are built, and its messages only arrive later, from user actions or worker threads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before setContentView, so both calls must stay
        // above it; the progress feature backs the setProgressBarIndeterminateVisibility calls.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_ywy_rb_activity);
        config.err_program = "Edit_ywy_rb_Activity.java";
        // Pads the root content view by the system bar insets so the layout is not drawn under the
        // status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Get public from SETTING_PREF:
        SharedPreferences app_preferences;
        // Session and login values shared through SETTING_PREF; pic_upload and makeEntity read
        // them again at send time.
        app_preferences = this.getApplicationContext().getSharedPreferences(
                "SETTING_PREF", Context.MODE_MULTI_PROCESS);
        Msession = app_preferences.getString("Msession", "");
        user_name = app_preferences.getString("user_name", "");
        code = app_preferences.getString("code", "");
        // 拍照名称
        SharedPreferences app_preferences2 = getApplicationContext()
                .getSharedPreferences("Camera_pic_name",
                        Context.MODE_MULTI_PROCESS);
        // Starts with an empty photo name in Camera_pic_name. pic_save writes the saved file name
        // here, and onDestroy empties it again.
        Editor ed2 = app_preferences2.edit();
        ed2.putString("Camera_pic_name", "");
        ed2.commit();
        // Initial Title button:
        Button title_left = (Button) findViewById(R.id.title_left);
        // Closes at once, without the unsaved-changes prompt that Cancel shows for the back key
        // and btnCancel.
        title_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Edit_ywy_zdy_rb_Activity.this.finish();
            }
        });
        final Button title_center = (Button) findViewById(R.id.title_center);
        final Button title_right = (Button) findViewById(R.id.title_right);
        title_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Get data passed from other activity:
        position = this.getIntent().getStringExtra("position");
        lo = this.getIntent().getStringExtra("lo");
        if (lo == null)
            lo = "0";
        la = this.getIntent().getStringExtra("la");
        if (la == null)
            la = "0";
        kh_lo = this.getIntent().getStringExtra("kh_lo"); // 客户标准位置
        if (kh_lo == null)
            kh_lo = "0";
        kh_la = this.getIntent().getStringExtra("kh_la");
        if (kh_la == null)
            kh_la = "0";
        jl_kh = this.getIntent().getStringExtra("jl_kh");
        if (jl_kh == null)
            jl_kh = "0";
        // These extras get no default. TX, PIC_FLAG, SP_FLAG, bz and pic_name are used later
        // without a null check, and ADAAN and BDAAN are parsed when TX is "0" or "2", so the
        // caller must supply them.
        RQ = this.getIntent().getStringExtra("RQ");
        KT_CODE = this.getIntent().getStringExtra("KT_CODE");
        kh_name_s = this.getIntent().getStringExtra("kh_name_s");
        KH_CODE = this.getIntent().getStringExtra("KH_CODE");
        bz = this.getIntent().getStringExtra("bz");
        SP_FLAG = this.getIntent().getStringExtra("SP_FLAG");
        pic_lb_str = this.getIntent().getStringExtra("pic_lb_str");
        TX = this.getIntent().getStringExtra("TX");
        N_XH = this.getIntent().getStringExtra("N_XH");
        PIC_FLAG = this.getIntent().getStringExtra("PIC_FLAG");
        SERVER_DATE = this.getIntent().getStringExtra("SERVER_DATE");
        Title = this.getIntent().getStringExtra("Title");
        YQ = this.getIntent().getStringExtra("YQ");
        pic_name = this.getIntent().getStringExtra("pic_name");
        pic_msg = this.getIntent().getStringExtra("pic_msg");
        ADAAN = this.getIntent().getStringExtra("ADAAN");
        BDAAN = this.getIntent().getStringExtra("BDAAN");
        XG_FLAG = this.getIntent().getStringExtra("XG_FLAG");
        PS_MSG = this.getIntent().getStringExtra("PS_MSG");
        BTFS = this.getIntent().getStringExtra("BTFS");
        // The window title and the centre button both show BTFS, the full score for this step;
        // title_right is hidden.
        setTitle("填写申报项目（本步满分" + BTFS + "）");
        title_center.setText("本步" + BTFS + "分");
        title_right.setVisibility(View.GONE);
        // Initial picOk:
        picOk = (Button) findViewById(R.id.picOk);
        picOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Without the camera permission the click only requests it and stops;
                // onRequestPermissionsResult then tells the user to tap again.
                int hasCameraPermission = ContextCompat.checkSelfPermission(
                        Edit_ywy_zdy_rb_Activity.this, Manifest.permission.CAMERA);
                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限，申请权限。
                    ActivityCompat.requestPermissions(
                            Edit_ywy_zdy_rb_Activity.this,
                            new String[] { Manifest.permission.CAMERA },
                            1);
                    return;
                }
                SharedPreferences app_preferences2 = getApplicationContext()
                        .getSharedPreferences("Camera_pic_name",
                                Context.MODE_MULTI_PROCESS);
                Editor ed2 = app_preferences2.edit();
                ed2.putString("Camera_pic_name", "");
                ed2.commit();
                pic_flag = 1;
                // Example: bz "0", user_name "u1", KT_CODE "A_17", N_XH "3" and SERVER_DATE "D"
                // give "Z_u1_17_3_D.jpg"; bz "1" puts KH_CODE after the user name. Only the text
                // after the first '_' of KT_CODE is used, and a KT_CODE without '_' is used whole.
                // For any other bz the previous pic_file_name is kept.
                if (bz.equals("0"))
                    pic_file_name = "Z_" + user_name + "_"
                            + KT_CODE.substring(KT_CODE.indexOf("_") + 1) + "_"
                            + N_XH + "_" + SERVER_DATE + ".jpg";
                else if (bz.equals("1"))
                    pic_file_name = "Z_" + user_name + "_" + KH_CODE + "_"
                            + KT_CODE.substring(KT_CODE.indexOf("_") + 1) + "_"
                            + N_XH + "_" + SERVER_DATE + ".jpg";
                ZZB_PATH = config.init_zzb_sd_card_filex();
                File picx = new File(ZZB_PATH + "xxx.jpg");
                String authority = getPackageName() + ".fileprovider";
                picx_uri = FileProvider.getUriForFile(
                        Edit_ywy_zdy_rb_Activity.this, authority, picx);
                File file = new File(
                        config.init_zzb_sd_card_file(Edit_ywy_zdy_rb_Activity.this)
                                + "1.jpg");
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                PackageManager pm = getPackageManager();
                Intent intz = pm.getLaunchIntentForPackage("com.android.camera");
                // Grants the camera app read and write access to picx_uri for this capture.
                // EXTRA_OUTPUT makes the camera store the full-size image there instead of
                // returning a thumbnail.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, picx_uri);
                startActivityForResult(intent, PHOTO_GRAPH);
            }
        });
        // view_pic
        final Button view_pic = (Button) findViewById(R.id.view_pic);
        view_pic.setOnClickListener(new OnClickListener() {
            public void onClick(View v){
                // pic_name is empty until a photo is uploaded or saved, or unless one came in the
                // Intent; the viewer URL needs it.
                if(pic_name.length()<1)
                {
                    showAlert("拍照并上传后，才能查看已上传的照片。");
                    return;
                }
                // Opens the server's photo viewer page with the account code and pic_name as query
                // parameters; any failure to open it is ignored.
                String url = config.http_https+config.PIC_SERVER+"/zdt/zzb_pic_view.jsp?flag=new&CODE="
                        +code+"&PIC_NAME=" +pic_name;
                try {
                    config.zzb_open_url_activity(Edit_ywy_zdy_rb_Activity.this, url);
                }catch(Exception ee){}
            }
        });
        // 有照片
        if (PIC_FLAG.equals("2")) {
            if (pic_name.length() > 0)
                picOk.setText("照片（必须，已有）");
            else
                picOk.setText("照片（必须，无）");
        } else if (PIC_FLAG.equals("1")) {
            if (pic_name.length() > 0)
                picOk.setText("照片（可选，已有）");
            else
                picOk.setText("照片（可选，无）");
        } else {
            picOk.setText("无需照片");
            picOk.setEnabled(false);
        }
        // help btnHelp
        final Button btnHelp = (Button) findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showAlert("如果拍照上传出错，请：\n"
                        + "●调整照相机照片大小（分辨率），多个选项都试试；\n"
                        + "●分别试试前置或后置摄像头；\n●手机中内容太多，删除或卸载一部分；\n"
                        + "●照相机软件不稳定，可关机重启一下试试。\n"
                        + "\n●如仍无法解决请及时联系客服。\n"
                        + "\n      重要照片，为确认正确上传，请点《查看》按钮。");
            }
        });
        // Initial view:
        title = (TextView) findViewById(R.id.title); // 表头
        title.setText(Title);
        yq = (TextView) findViewById(R.id.yq); // 要求
        yq.setText(YQ);
        msg = (EditText) findViewById(R.id.msg);
        ll = (LinearLayout) findViewById(R.id.ll);
        // TX = 0多选框， 1填写框， 2填空题
        if (TX.equals("0")){ // 0 多选框
            msg.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            String temp_to = ADAAN;
            StringTokenizer st_temp = new StringTokenizer(BDAAN, "^");
            int li = 0;
            // Example: ADAAN "A^0,B^0,C" gives options A, B and C. j is 1, then 1, then -1, and
            // temp_to is empty after C. A separator at the very start (j == 0) is skipped without
            // creating a checkbox.
            while (temp_to.length() > 0) {
                String s = temp_to;
                int j = temp_to.indexOf("^0,");
                if (j > 0) {
                    s = temp_to.substring(0, j);
                    temp_to = temp_to.substring(j + 3);
                } else if (j == 0) {
                    temp_to = temp_to.substring(j + 3);
                    continue;
                } else
                    temp_to = "";
                String daan = "0";
                // StringTokenizer drops empty tokens, so BDAAN "1^^1" yields only two flags; the
                // first two options get "1" and the third defaults to "0".
                if (st_temp.hasMoreTokens())
                    daan = st_temp.nextToken(); // 已答
                if (daan == null)
                    daan = "0";
                CheckBox cb = new CheckBox(this);
                cb.setId(li);
                // The checked state is set before the listener is attached, so this first check
                // does not write into checks, which stays null until the loop ends.
                if (daan.equals("1"))
                    cb.setChecked(true);
                else
                    cb.setChecked(false);
                cb.setText(s);
                ll.addView(cb);
                cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            checks[buttonView.getId()] = 1;
                        else
                            checks[buttonView.getId()] = 0;
                    }
                });
                li++;
            }
            // checks:
            checks = new int[li];
            StringTokenizer st = new StringTokenizer(BDAAN, "^");
            for (int i = 0; i < checks.length; i++) {
                // This initializes all elements in the array
                checks[i] = 0;
                String daan = "0";
                if (st.hasMoreTokens())
                    daan = st.nextToken(); // 已答：
                if (daan.equals("1"))
                    checks[i] = 1;
                else
                    checks[i] = 0;
            }
        } else if (TX.equals("1")) { // 1 填写框
            msg.setVisibility(View.VISIBLE);
            msg.setText(BDAAN);
            ll.setVisibility(View.GONE);
        } else if (TX.equals("2")) { // 2 填空题
            msg.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            String temp_to = ADAAN;
            StringTokenizer st_temp = new StringTokenizer(BDAAN, "^");
            int li = 0;
            // Example: ADAAN "Name[*s]Age[*n]" gives the label "Name" with text blank id 0, then
            // the label "Age" with number blank id 1, so li ends at 2. Text after the last blank
            // becomes a plain label. A blank at the very start of the remaining text is handled in
            // the j == 0 branch, with no label before it.
            while (temp_to.length() > 0){
                int j = temp_to.indexOf("[*");
                if (j > 0){
                    String tt = temp_to.substring(0, j);
                    temp_to = temp_to.substring(j + 2);
                    int ii = temp_to.indexOf("]");
                    // Only the first character after "[*" decides the kind; any other letter gets
                    // a plain EditText with no hint or filter.
                    String itemplace = (ii >= 0 ? temp_to.substring(0, ii) : temp_to).substring(0, 1);
                    temp_to = temp_to.substring(ii + 1);
                    String daan = "";
                    if (st_temp.hasMoreTokens())
                        daan = st_temp.nextToken(); // 已答
                    if (daan == null)
                        daan = "";
                    TextView tv = new TextView(this);
                    tv.setText(tt);
                    ll.addView(tv);
                    EditText et = new EditText(this);
                    et.setText(daan);
                    et.setId(li);
                    ll.addView(et);
                    li++;
                    // Number blanks use the phone keypad and a 20-character limit; the watcher
                    // below trims what the keypad lets through.
                    if (itemplace.equals("n")){
                        et.setHint("只能是数字");
                        et.setHintTextColor(Color.LTGRAY);
                        et.setInputType(InputType.TYPE_CLASS_PHONE);
                        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
                        et.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                                      int count) {
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                // Only the last character is checked: if it is not a digit, '.' or
                                // '-', it is removed, so typing "12a" leaves "12". When the text
                                // is empty, substring throws and the catch swallows it.
                                try {
                                    // 限制输入内容为数字和小数点
                                    String ds = s.toString();
                                    String lastChar = ds.substring(ds.length() - 1, ds.length());
                                    if ("1234567890.-".indexOf(lastChar) < 0) {
                                        s.delete(ds.length() - 1, ds.length());
                                        return;
                                    }
                                } catch (Exception ee) {
                                }
                            }
                        });
                    } else if (itemplace.equals("t")) {
                        et.setHint("只能输入电话号码");
                        et.setHintTextColor(Color.LTGRAY);
                        et.setInputType(InputType.TYPE_CLASS_PHONE);
                        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
                    } else if (itemplace.equals("s")) {
                        et.setHint("可输入文字1");
                        et.setHintTextColor(Color.LTGRAY);
                        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
                    }else if (itemplace.equals("d")) { // 日期
                        et.setHint("点击选择日期");
                        et.setHintTextColor(Color.LTGRAY);
                        // With no key listener and TYPE_NULL the field cannot be typed into; its
                        // value comes only from the date dialog through message 12.
                        et.setKeyListener(null);
                        et.setInputType(InputType.TYPE_NULL);
                        // Gaining focus records this blank's id and hides the soft keyboard so it
                        // does not cover the field.
                        et.setOnFocusChangeListener(new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // hasFocus获得焦点 , ！hasFocus失去焦点
                                if (v.hasFocus()) {
                                    onclick_v = v.getId();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(
                                            INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(((EditText) findViewById(onclick_v))
                                                    .getWindowToken(),
                                            0);
                                }
                            }
                        });
                        // The DatePicker comes from zzb_xzrq_dialog. OK formats the date into
                        // d_str, and message 12 writes it into the EditText whose id is in
                        // onclick_v.
                        et.setOnClickListener(new OnClickListener() {
                            public void onClick(final View v) {
                                onclick_v = v.getId() ;
                                final View textEntryView = LayoutInflater.from(Edit_ywy_zdy_rb_Activity.this).inflate(R.layout.zzb_xzrq_dialog, null);
                                new AlertDialog.Builder(Edit_ywy_zdy_rb_Activity.this).setTitle("选择日期")
                                        .setView(textEntryView).setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        DatePicker picker = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                                                        // getMonth is zero-based, hence the +1: month index
                                                        // 2, day 5 gives "year.3.5".
                                                        d_str = picker.getYear() + "." + (picker.getMonth() + 1)
                                                                + "." + picker.getDayOfMonth();
                                                        Message me = new Message();
                                                        me.what = 12;
                                                        zzb_Handler.sendMessage(me);
                                                    }
                                                })
                                        .setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                })
                                        .create().show();
                            }
                        });
                    }
                } else if (j == 0){
                    String daan = "";
                    if (st_temp.hasMoreTokens())
                        daan = st_temp.nextToken(); // 已答
                    if (daan == null)
                        daan = "";
                    EditText et = new EditText(this);
                    et.setText(daan);
                    et.setId(li);
                    ll.addView(et);
                    li++;
                    temp_to = temp_to.substring(j + 2);
                    String itemplace = temp_to.substring(0, 1);
                    j = temp_to.indexOf("]");
                    if (j >= 0)
                        temp_to = temp_to.substring(j + 1);
                    if (itemplace.equals("n")) {
                        et.setHint("只能是数字");
                        et.setInputType(InputType.TYPE_CLASS_PHONE);
                        et.setHintTextColor(Color.LTGRAY);
                        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
                        et.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                                      int count) {
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    // 限制输入内容为数字和小数点
                                    String ds = s.toString();
                                    String lastChar = ds.substring(ds.length() - 1, ds.length());
                                    // Accepted text is also copied into daan_str; submit and
                                    // get_da_msg still read the EditTexts directly.
                                    if ("1234567890.-".indexOf(lastChar) >= 0) {
                                        daan_str[onclick_v] = ds;
                                    }
                                    else {
                                        s.delete(ds.length() - 1, ds.length());
                                    }
                                } catch (Exception ee) {
                                }
                            }// afterTextChanged
                        });// addTextChangedListener(new TextWatcher()

                    }else if (itemplace.equals("s")){
                        et.setHint("可输入文字2");
                        et.setHintTextColor(Color.LTGRAY);
                        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
                        et.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                                      int count) {
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                daan_str[onclick_v] = s.toString();
                            }
                        });
                    } else if (itemplace.equals("d")) {
                        et.setHint("点击选择日期");
                        et.setHintTextColor(Color.LTGRAY);
                        et.setKeyListener(null);
                        et.setInputType(InputType.TYPE_NULL);
                        et.setOnFocusChangeListener(new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // hasFocus获得焦点 , ！hasFocus失去焦点
                                if (v.hasFocus()) {
                                    onclick_v = v.getId() ;
                                    InputMethodManager imm = (InputMethodManager) getSystemService(
                                            INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(((EditText) findViewById(onclick_v))
                                                    .getWindowToken(),
                                            0);
                                }
                            }
                        });
                        et.setOnClickListener(new OnClickListener() {
                            public void onClick(final View v) {
                                onclick_v = v.getId();
                                final View textEntryView = LayoutInflater.from(Edit_ywy_zdy_rb_Activity.this).inflate(R.layout.zzb_xzrq_dialog, null);
                                new AlertDialog.Builder(Edit_ywy_zdy_rb_Activity.this).setTitle("选择日期")
                                        .setView(textEntryView).setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        DatePicker picker = (DatePicker) textEntryView
                                                                .findViewById(R.id.mDatePicker);
                                                        d_str = picker.getYear() + "."
                                                                + (picker.getMonth() + 1) + "."
                                                                + picker.getDayOfMonth();
                                                        // Besides the view update through message 12, the
                                                        // picked date is stored in daan_str.
                                                        daan_str[onclick_v] = d_str;
                                                        Message me = new Message();
                                                        me.what = 12;
                                                        zzb_Handler.sendMessage(me);
                                                    }
                                                })
                                        .setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                })
                                        .create().show();
                            }
                        });
                    }
                } else {
                    TextView tv = new TextView(this);
                    tv.setText(temp_to);
                    ll.addView(tv);
                    temp_to = "";
                }
            }
            // Answers are reloaded here with indexOf instead of StringTokenizer, which keeps empty
            // segments in place: BDAAN "Tom^^5" gives "Tom", "" and "5" for three blanks. This
            // overwrites the texts set during parsing and consumes BDAAN, which is not read again
            // afterwards.
            daan_str = new String[li];
            StringTokenizer st = new StringTokenizer(BDAAN, "^");
            for (int i = 0; i < daan_str.length; i++) {
                daan_str[i] = "";
                String daan = BDAAN;
                int ii = BDAAN.indexOf("^");
                if (ii >= 0){
                    daan = daan.substring(0, ii);
                    BDAAN = BDAAN.substring(ii + 1);
                } else
                    BDAAN = "";
                if (daan == null)
                    daan = "";
                daan_str[i] = daan;
                // Blank ids match the loop index because each EditText got setId(li) in order.
                EditText et = (EditText) findViewById(i);
                et.setText(daan);
            }
        }
        // Taken after the views hold their restored answers, so Cancel sees no change until the
        // user edits something or a photo changes pic_name.
        s_da_msg = get_da_msg();
        TextView ps_msg = (TextView) findViewById(R.id.ps_msg);
        ps_msg.setText(PS_MSG);
        // Err msg:
        err_msg = this.getString(R.string.net_err).toString();
        // Runs on the main thread. After every message it hides the progress indicator and
        // re-enables btnOk unless SP_FLAG marks the item as submitted or approved. A message whose
        // code matches no branch gets only that last step.
        zzb_Handler = new Handler(message -> {
            if (message.what == 1) {
                String zt = app_preferences.getString("zt","");
                if (zt == null)
                    zt = "";
                // zt is read from SETTING_PREF; for "0" the long toast is queued twice, so it
                // stays up for about twice as long.
                if (zt.equals("0")){
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "正确提报。管理人员可在电脑“考勤管理-》业务员日报”功能查看。",Toast.LENGTH_LONG);
                    toast.show();
                    toast = Toast.makeText(getApplicationContext(),
                            "正确提报。管理人员可在电脑“考勤管理-》业务员日报”功能查看。",Toast.LENGTH_LONG);
                    toast.show();
                }
                else{
                    Toast toast = Toast.makeText(getApplicationContext(),"正确提报。",Toast.LENGTH_LONG);
                    toast.show();
                }
                // Result Intent for the caller: list position, photo name and answer string. Each
                // is turned into a String with "" +, so a null becomes the text "null".
                Intent data = new Intent();
                data.putExtra("position", "" + position);
                data.putExtra("pic_name", "" + pic_name);
                data.putExtra("da_msg", "" + da_msg);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else if (message.what == 2) { // msg:
                try {
                    showAlert(result);
                } catch (Exception ee) {
                }
            } else if (message.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception ee) {
                }
            } else if (message.what == 8) {
                TextView dw_name = (TextView) findViewById(R.id.dw_name);
                dw_name.setText(result);
            } else if (message.what == 9) {
                if (PIC_FLAG.equals("2")) {
                    if (pic_name.length() > 0)
                        picOk.setText("照片（必须，已有）");
                    else
                        picOk.setText("照片（必须，无）");
                } else if (PIC_FLAG.equals("1")) {
                    if (pic_name.length() > 0) {
                        picOk.setText("照片（可选，已有）");
                    } else
                        picOk.setText("照片（可选，无）");
                } else {
                    picOk.setText("无需照片");
                    picOk.setEnabled(false);
                }
            } else if (message.what == 12) {
                EditText et = null;
                et = (EditText) findViewById(onclick_v);
                et.setText(d_str);
            } else if (message.what == 30) {
                Toast toast = Toast.makeText(getApplicationContext(), "已暂存。",
                        Toast.LENGTH_LONG);
                toast.show();
                Intent data = new Intent();
                data.putExtra("position", "" + position);
                data.putExtra("pic_name", "" + pic_name);
                data.putExtra("da_msg", "" + da_msg);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            setProgressBarIndeterminateVisibility(false);
            try {
                // "2" matches SP_FLAG "2", and "34" matches "3", "4" or "34"; in those states
                // btnOk stays disabled.
                if ("2".indexOf(SP_FLAG) < 0 && "34".indexOf(SP_FLAG) < 0)
                    btnOk.setEnabled(true);
            } catch (Exception ee) {
            }
            return true;
        });
        dir_code = user_code;
        // Initial btnOk:
        btnOk = (Button) findViewById(R.id.btnOk);
        // submit validates the answer and starts the upload thread.
        btnOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
        // p_save
        final Button p_save = (Button) findViewById(R.id.p_save);
        p_save.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                p_save();
            }
        });
        // Same SP_FLAG tests as the handler: items that are submitted ("2") or approved ("3", "4")
        // cannot be submitted or saved again.
        if ("2".indexOf(SP_FLAG) >= 0) {
            btnOk.setEnabled(false);
            p_save.setEnabled(false);
            btnOk.setText("已提交不能改");
        }
        if ("34".indexOf(SP_FLAG) >= 0) {
            btnOk.setEnabled(false);
            p_save.setEnabled(false);
            btnOk.setText("已审批不能改");
        }
        // btnCancel
        btnCancel = (Button) findViewById(R.id.btnCancel);
        // Cancel asks for confirmation before unsaved changes are discarded.
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Cancel();
            }
        });
        // Restores the photo names when the activity is recreated, for example while the camera
        // app was in front, so pic_save and pic_upload still know the target name.
        if (savedInstanceState != null) {// 从保存状态中恢复现场
            // 恢复拍照文件名
            pic_file_name = savedInstanceState.getString("pic_file_name");
            pic_name = savedInstanceState.getString("pic_name");
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {// 保存现场；
        super.onSaveInstanceState(outState);
        outState.putString("pic_file_name", pic_file_name);
        outState.putString("pic_name", pic_name);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // User didn't grant the permission, handle it.
                showAlert("拒绝权限:无法完成功能");
                return;
            }
        }
        // User granted all permissions, proceed with the action.
        showAlert("已授权，重新点击操作");
    }
    /**
     * Builds the current answer string the same way submit does, plus pic_name at the end, and is
     * used only to detect changes. Example: checks {1,0} with pic_name "p.jpg" give "1^0^p.jpg";
     * for TX "1" the text is followed directly by pic_name.
     */
    private String get_da_msg() {
        String da = "";

        if (TX.equals("0")) { // 0 多选框

            for (int i = 0; i < checks.length; i++) {
                da += checks[i] + "^";
            }
        } else if (TX.equals("1")) { // 1 填写框

            da = msg.getText().toString();
        } else if (TX.equals("2")) { // 2 填空题

            for (int ir = 0; ir < daan_str.length; ir++) {
                EditText et = (EditText) findViewById(ir);
                da += et.getText().toString() + "^";
            }
        }
        da += pic_name;
        return da;
    }
    // 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press opens the Cancel flow. Returning true for every back event, repeats
        // included, stops the default finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Cancel();
        }
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        return true;
    }
    /**
     * Validates the answer and the photo, then posts makeEntity's form body to zzb_ml.jsp on a
     * worker thread. btnOk stays disabled until the handler re-enables it, so a second tap cannot
     * send again while a request runs.
     */
    @SuppressWarnings("deprecation")
    private void submit() {
        int sh = 0;
        da_msg = "";
        if (TX.equals("0")) { // 0 多选框
            for (int i = 0; i < checks.length; i++) {
                da_msg += checks[i] + "^";
            }
            sh = checks.length;
        } else if (TX.equals("1")) { // 1 填写框
            da_msg = msg.getText().toString();
        } else if (TX.equals("2")) { // 2 填空题
            for (int ir = 0; ir < daan_str.length; ir++) {
                EditText et = (EditText) findViewById(ir);
                da_msg += et.getText().toString() + "^";
            }
            sh = daan_str.length;
        }
        // The minimum length is one character per separator plus one. Two empty blanks give "^^",
        // length 2 < 3, which is refused, while "a^^" passes. Checkbox strings such as "0^0^0^"
        // always pass, and free text (sh 0) needs at least one character.
        if (da_msg.length() < sh + 1) {
            Toast toast = Toast
                    .makeText(getApplicationContext(), "填写不正确", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // A photo is required (PIC_FLAG "2") but none is attached, so nothing is sent.
        if (PIC_FLAG.equals("2") & pic_name.length() <= 0){ // 照片
            Toast toast = Toast.makeText(getApplicationContext(), "必须有照片。",
                    Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // Disables submitting and shows the progress indicator; the handler undoes both when the
        // reply arrives.
        btnOk.setEnabled(false);
        setProgressBarIndeterminateVisibility(true);
        Thread t = new Thread() {
            public void run() {
                String strUrl = config.http_https + config.get_ZDT_SERVER(Edit_ywy_zdy_rb_Activity.this.getApplicationContext()) + "/zdt/zzb_ml.jsp";
                String strReq = makeEntity();
                Message me = new Message();
                try {
                    // Any reply starting with "ok:" counts as success. Other replies reach the
                    // user through message 2, and exceptions become message 3.
                    result = config.httpPOST(strUrl, strReq);// 提交！
                    if (result.startsWith("ok:"))
                        me.what = 1;
                    else
                        me.what = 2;
                } catch (Exception e) {
                    me.what = 3;
                }
                // Only the handler touches views; this thread passes the outcome by message.
                zzb_Handler.sendMessage(me);
            }
        };
        t.start();
    }
    // 单引号转义，用于拼接SQL字符串
    private static String sql_esc(String s) {
        // "a'b" becomes "a''b", which SQLite reads back as a'b inside a quoted literal. A null
        // argument returns null, which string concatenation turns into the text null.
        return s == null ? null : s.replace("'", "''");
    }
    /**
     * Stores the answer in zzb_bfjl_table keyed by KT_CODE and N_XH, updating the row if one
     * exists and inserting one otherwise, then sends message 30 so the handler closes the screen.
     * Its only check is a non-empty answer, so checkbox answers and all-empty blanks ("^^") are
     * accepted.
     */
    @SuppressWarnings("deprecation")
    private void p_save() { // 本地保存
        int sh;
        da_msg = "";
        if (TX.equals("0")) { // 0 多选框
            sh = checks.length;
            for (int i = 0; i < checks.length; i++) {
                da_msg += checks[i] + "^";
            }
        } else if (TX.equals("2")) { // 2 填空题
            for (int ir = 0; ir < daan_str.length; ir++) {
                EditText et = (EditText) findViewById(ir);
                da_msg += et.getText().toString() + "^";
            }
        } else if (TX.equals("1")) { // 1 填写框
            da_msg = msg.getText().toString();
        }
        if (da_msg.length() < 1){ //填写不正确
            Toast toast = Toast.makeText(getApplicationContext(), "填写不正确",
                    Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        if (PIC_FLAG.equals("2") & pic_name.length() <= 0){ // 照片
            Toast toast = Toast.makeText(getApplicationContext(),
                    "必须先有照片。", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        btnOk.setEnabled(false);
        // Values are spliced into the SQL text, so each one goes through sql_esc; KH_CODE is
        // always written empty and LXJL as "0".
        DBHelper dbHelper = new DBHelper(Edit_ywy_zdy_rb_Activity.this);
        String kt_sql =   "select _id,CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL from zzb_bfjl_table" +
                " where  KT_CODE='" + sql_esc(KT_CODE) + "' and N_XH='" + sql_esc(N_XH) + "'" ;
        Cursor kt_CodeC = null;
        try{
            kt_CodeC = dbHelper.query(kt_sql);
            int aa = kt_CodeC.getCount();
            if (kt_CodeC.getCount() > 0) { // 已有记录
                kt_sql = "update zzb_bfjl_table set CZ='YWY_RB',PIC_NAME='" + sql_esc(pic_name) + "',KH_CODE='" + ""+ "'," +
                        "KT_CODE='" + sql_esc(KT_CODE) + "',TX='" + sql_esc(TX) + "'," +
                        "N_XH='" + sql_esc(N_XH) + "',Title='" + sql_esc(Title) + "',msg='" + sql_esc(da_msg) + "'," +
                        "lo='" + sql_esc(lo) + "',la='" + sql_esc(la) + "',jl_kh='" + sql_esc(jl_kh) + "',LXJL='" + "0" + "' " +
                        "where KT_CODE='" + sql_esc(KT_CODE) + "' and N_XH='" + sql_esc(N_XH) + "'";
                dbHelper.execSQL(kt_sql) ;
            } else {
                kt_sql = "Insert into zzb_bfjl_table(CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title," +
                        "msg,lo,la,jl_kh,LXJL) " +
                        "values('YWY_RB','" + sql_esc(pic_name) + "','" + "" + "','" + sql_esc(KT_CODE) + "','" + sql_esc(TX) + "'," +
                        "'" + sql_esc(N_XH) + "','" + sql_esc(Title) + "'," +
                        "'" + sql_esc(da_msg) + "','" + sql_esc(lo) + "','" + sql_esc(la) + "','" + sql_esc(jl_kh) + "','" + "0" + "'" +
                        ")";
                dbHelper.execSQL(kt_sql) ;
            }
            dbHelper.close();
        }catch(Exception ee) {
            kt_sql = "create table zzb_bfjl_table (_id integer primary key autoincrement,CZ text," +
                    "PIC_NAME text,KH_CODE text,KT_CODE text,TX text,N_XH text,Title text," +
                    "msg text,lo text,la text,jl_kh text,LXJL text)";
            dbHelper.execSQL(kt_sql);

            kt_sql = "Insert into zzb_bfjl_table(CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title," +
                    "msg,lo,la,jl_kh,LXJL) " +
                    "values('YWY_RB','" + sql_esc(pic_name) + "','" + "" + "','" + sql_esc(KT_CODE) + "','" + sql_esc(TX) + "'," +
                    "'" + sql_esc(N_XH) + "','" + sql_esc(Title) + "'," +
                    "'" + sql_esc(da_msg) + "','" + sql_esc(lo) + "','" + sql_esc(la) + "','" + sql_esc(jl_kh) + "','" + "0" + "'" +
                    ")";
            dbHelper.execSQL(kt_sql);
            dbHelper.close();
        }
        // A separate try, because the cursor stays null when the query itself failed.
        try{
            kt_CodeC.close();
        }catch(Exception ee) {}
        setProgressBarIndeterminateVisibility(true);
        Message me = new Message();
        // Saving finishes in the handler, which toasts, sets the result and finishes, just as
        // message 1 does.
        me.what = 30;
        zzb_Handler.sendMessage(me);
    }
    /**
     * Compares get_da_msg with the snapshot from onCreate. Only a difference, in the answers or in
     * pic_name, brings up the confirm dialog, whose positive button finishes without saving.
     */
    private void Cancel() {
        // 比较有无变化
        if (!get_da_msg().equals(s_da_msg)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("直接退出后，您所做变更、所拍照片都无效。要真的退出吗？")
                    .setCancelable(false).setPositiveButton("退出",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    finish();
                                }
                            }).setNegativeButton("不退",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else
            finish();
    }
    /**
     * Builds the form body for zzb_ml.jsp, which starts with '&'. Only Title and da_msg go through
     * Uri.encode; the other values are appended as they are. Msession is read from SETTING_PREF at
     * call time.
     */
    private String makeEntity() {
        String strReq = "";
        strReq += "&CZ=YWY_RB&RQ=" + RQ;
        strReq += "&KT_CODE=" + KT_CODE;
        strReq += "&lo=" + lo;
        strReq += "&la=" + la;
        strReq += "&kh_lo=" + kh_lo;
        strReq += "&kh_la=" + kh_la;
        strReq += "&jl_kh=" + jl_kh;
        strReq += "&bz=" + bz;
        strReq += "&KH_CODE=" + KH_CODE;
        strReq += "&PIC_NAME=" + pic_name;
        strReq += "&TX=" + TX;
        strReq += "&N_XH=" + N_XH;
        strReq += "&Title=" + Uri.encode(Title);
        strReq += "&msg=" + Uri.encode(da_msg);
        SharedPreferences app_preferences;
        app_preferences = getApplicationContext().getSharedPreferences(
                "SETTING_PREF", Context.MODE_MULTI_PROCESS);
        strReq += "&Msession=" + app_preferences.getString("Msession", "");
        return strReq;
    }
    // show Msg:
    private void showAlert(String msg) {
        // Creates a dialog, so it needs the main thread; worker results reach it through
        // zzb_Handler messages 2 and 3.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    int pic_flag = 0;
    /**
     * Turns the captured image into a stamped, scaled JPEG in myImage.jpg and previews it. It
     * reads xxx.jpg through picx_uri and deletes it, recompresses at quality 60, decodes again,
     * scales to 640 by 640 with config.scaleBitmap, draws the time and pic_lb_str in red, and
     * writes at quality 80. Any failure shows a toast asking for a new photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PHOTO_GRAPH || resultCode != RESULT_OK)
            return;
        try {
            InputStream input = null;
            // decodeStream loads the full camera image, which is written out at quality 60 before
            // it is decoded again for scaling.
            input = config.context.getContentResolver().openInputStream(picx_uri);
            bmp = BitmapFactory.decodeStream(input); // 解码得到图片
            if (input != null) {
                input.close();
            }
            // 删除物理文件
            File file = new File(ZZB_PATH + "xxx.jpg");
            try {
                file.delete();
            } catch (Exception ee) {
            }
            config.x("****1");
            File bb = new File(ZZB_PATH +"myImage.jpg");
            FileOutputStream out = null;
            out = new FileOutputStream(bb);
            config.x("****2");
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, out); // 压缩后写入到文件
            config.x("****3");
            out.flush();
            out.close();
            bmp.recycle();
            int fs = (int) bb.length();
            config.x("****4");
            bmp = BitmapFactory.decodeFile(bb.getPath());
            config.x("****5");
            Bitmap icon = config.scaleBitmap(bmp, 640, 640, true);
            config.x("****6");
            // Opening the stream truncates myImage.jpg, which works only because bmp was already
            // decoded from it above.
            out = new FileOutputStream(bb);
            config.x("****7");
            Canvas canvas = new Canvas(icon); //初始化画布绘制的图像到icon上
            Paint textPaint = new Paint();
            canvas.drawBitmap(icon, 0, 0, textPaint);
            String ts;
            // The stamp is the current local time in yyyy-MM-dd.HH:mm:ss followed by pic_lb_str,
            // drawn at 22 px, 100 px from the left and 50 px above the bottom edge.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss");
            Date date = new Date();
            ts = format.format(date);
            ts = ts + pic_lb_str;
            textPaint.setColor(Color.RED);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(22);
            textPaint.setFakeBoldText(true);
            float lg = textPaint.measureText(ts);
            icon.getWidth();
            canvas.drawText(ts, 100, icon.getHeight() - 50, textPaint);
            icon.compress(Bitmap.CompressFormat.JPEG, 80, out); // 压缩后写入到文件
            config.x("****8");
            out.flush();
            out.close();
            bmp.recycle();
            icon.recycle();
            bmp = null;
            config.x("****9");
            // The dialog shows the file as written, decoded once more.
            pic_alert(this, BitmapFactory.decodeFile(bb.getPath()));
        }
        catch (Exception ee) {
            Toast.makeText(getApplicationContext(), "照片处理失败，请重新拍照",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Empties the Camera_pic_name slot, so a name left by pic_save lasts only while this screen is
     * alive.
     */
    @Override
    protected void onDestroy() {
        SharedPreferences app_preferences2 = getApplicationContext().getSharedPreferences("Camera_pic_name",
                Context.MODE_MULTI_PROCESS);
        Editor ed2 = app_preferences2.edit();
        ed2.putString("Camera_pic_name", "");
        ed2.commit();
        super.onDestroy();
    }

    /**
     * Returns the image at web_path or the click_pic drawable. getHeaderField(0) gives the HTTP
     * status line; when it is missing or shorter than three characters the placeholder is used, as
     * it is for any IOException. Each openConnection and openStream call creates a new connection.
     */
    public Bitmap getImage(String web_path) {
        try {
            URL myFileUrl = new URL(web_path);
            myFileUrl.openConnection().setDoOutput(false);
            String statusLine = myFileUrl.openConnection().getHeaderField(0);
            if (statusLine == null)
                statusLine = "0";
            if (statusLine.length() < 3) {
                return BitmapFactory.decodeResource(getResources(),
                        R.drawable.click_pic);
            } else {
                return BitmapFactory.decodeStream(myFileUrl.openStream());
            }
        } catch (IOException e) {
            return BitmapFactory.decodeResource(getResources(),
                    R.drawable.click_pic);
        }
    }

    /**
     * Preview dialog for the stamped photo. "立即上传" runs pic_upload, "暂存手机" runs pic_save, and "作废"
     * only dismisses, leaving myImage.jpg in place until the next capture overwrites it.
     */
    private void pic_alert(Context context, Bitmap bm) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        final View view = inflater.inflate(R.layout.dialog, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // 给对话框中ImageView加上图片
        img.setImageBitmap(bm);
        builder.setTitle("建议立即上传").setView(view)
                .setPositiveButton("立即上传", (dialog, which) -> {
                    pic_upload();
                    dialog.dismiss();
                }).setNeutralButton("暂存手机", (dialog, which) -> {
                    pic_save();
                    dialog.dismiss();
                }).setNegativeButton("作废", (dialog, which) ->{
                    dialog.dismiss();
                });
        builder.show();
    }

    /**
     * Keeps the photo on the device. It renames myImage.jpg to pic_file_name, records it in
     * zzb_pic_table, publishes the name in Camera_pic_name and sets a result Intent. pic_alert
     * ignores the returned "ok:".
     */
    private String pic_save() { // 暂存手机
        String path = config.init_zzb_sd_card_filex();
        String file_name = pic_file_name;
        pic_name = file_name;
        File from = new File(path + "myImage.jpg");
        File to = new File(path + file_name);
        try {
            // Files.move exists only from API 26, so older devices fall back to renameTo; an
            // IOException from the move is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                Files.move(from.toPath(),to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else
                from.renameTo(to);
        } catch (IOException e) {
        }
        // transfer bitmap file：
        Bitmap bitmap = BitmapFactory.decodeFile(to.getAbsolutePath());
        int bmpH = bitmap.getHeight();
        try {
            bitmap.recycle();
        } catch (Exception ew) {
        }
        // write pic_name
        int j = file_name.lastIndexOf("/");
        if (j >= 0) {
            file_name = file_name.substring(j + 1);
        }
        DBHelper dbh = null;
        Cursor c = null;
        try {
            dbh = new DBHelper(Edit_ywy_zdy_rb_Activity.this);
            String sql = "select zt,dz,pic_sm from zzb_pic_table where file_name='" + sql_esc(file_name) + "'";
            c = dbh.query(sql);
            // Any row with the same file_name is deleted first, so there is one row per photo
            // name.
            if (c != null && c.getCount() > 0)
                dbh.execSQL("delete from zzb_pic_table where file_name='" + sql_esc(file_name) + "'");
            if (c != null)
                c.close();
            // The ywy_name, cxy_name, lo and la columns receive the literal texts shown. zt is
            // "1", rq is the current time as yyyy.MM.dd.HH:mm:ss and BMP_H is the image height.
            sql = "Insert into zzb_pic_table(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la," +
                    "rq,BMP_H,dz,pic_sm) " +
                    "values('" +
                    sql_esc(file_name) + "','"
                    + "ywy_name+" + "','" + "" + "','" + "cxy_name" + "','" + "1" + "','" + ""
                    + "','" + "lo" + "','" + "la" + "','" +
                    new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss").format(new Date()) + "'," +
                    "'"+bmpH+"','','')";
            dbh.execSQL(sql);
            dbh.close();
        } catch (Exception ew) {
            if (c != null)
                c.close();
            if (dbh != null)
                dbh.close();
            dbh = new DBHelper(Edit_ywy_zdy_rb_Activity.this);
            String PIC_CREATE_TABLE = "create table if not exists zzb_pic_table (_id integer primary key" +
                    " autoincrement,ywy_name text," +
                    "zd_name text,cxy_name text," +
                    "file_name text,zt text,bz_msg text,lo text," +
                    "la text,dz text,pic_sm text,rq text,BMP_H text)";
            dbh.execSQL(PIC_CREATE_TABLE);
            String sql = "Insert into zzb_pic_table(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la," +
                    "rq,BMP_H,dz,pic_sm) " +
                    "values('" +
                    sql_esc(file_name) + "','"
                    + "ywy_name+" + "','" + "" + "','" + "cxy_name" + "','" + "1" + "','" + ""
                    + "','" + "lo" + "','" + "la" + "','" +
                    new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss").format(new Date()) + "'," +
                    "'"+bmpH+"','','')";
            dbh.execSQL(sql);
            dbh.close();
            Toast toast = Toast.makeText(getApplicationContext(), "本照片暂存",
                    Toast.LENGTH_LONG);
            toast.show();
        }
        // 通知照片是否有的来源
        SharedPreferences app_preferences2 = getApplicationContext().getSharedPreferences(
                "Camera_pic_name", Context.MODE_MULTI_PROCESS);
        Editor ed2 = app_preferences2.edit();
        ed2.putString("Camera_pic_name", file_name);
        ed2.commit();
        // This result is replaced if the screen later closes through submit or p_save, which call
        // setResult again.
        Intent data = new Intent();
        data.putExtra("PIC_FILE_NAME", file_name);
        data.putExtra("CZ", "1");
        this.setResult(Activity.RESULT_OK, data);
        if (PIC_FLAG.equals("2")) { // 有照片
            if (pic_name.length() > 0)
                picOk.setText("照片（必须，已有）");
            else
                picOk.setText("照片（必须，无）");
        } else if (PIC_FLAG.equals("1")) {
            if (pic_name.length() > 0) {
                picOk.setText("照片（可选，已有）");
            } else
                picOk.setText("照片（可选，无）");
        } else {
            picOk.setText("无需照片");
            picOk.setEnabled(false);
        }
        return "ok:";
    }
    /**
     * Sends myImage.jpg to pic_upload.jsp on a worker thread and returns the empty rt at once,
     * before the upload finishes.
     */
    private String pic_upload() {
        String rt = "";
        Thread t = new Thread() {
            public void run() {
                String path=config.init_zzb_sd_card_filex();
                String urlServer = config.http_https+config.get_ZDT_SERVER
                        (Edit_ywy_zdy_rb_Activity.this.getApplicationContext())+"/zdt/pic_upload.jsp";
                SharedPreferences app_preferences = getApplicationContext()
                        .getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
                String user_name = app_preferences.getString("user_name", "");
                String code = app_preferences.getString("code", "");
                String Msession = app_preferences.getString("Msession", "");
                // pic_file_name is read when the thread runs; the server gets only its last path
                // segment.
                String file_name = pic_file_name;
                try {
                    int j = file_name.lastIndexOf("/");
                    if (j >= 0)
                        file_name = file_name.substring(j + 1);
                    final String up_name = file_name;
                    // The body is a header (the length of s, padded with spaces to three
                    // characters), then s, then the raw JPEG bytes.
                    String s = "and-" + code + ":" + file_name;
                    HttpURLConnection connection = null;
                    File file = null;
                    file = new File(path+"myImage.jpg");
                    URL url = new URL(urlServer);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    int l = s.length();
                    connection.connect();
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    StringBuilder sb = new StringBuilder();
                    // Example: code "c1" and file "Z_u1_17_3_D.jpg" give an s of 22 characters and
                    // the header "22 and-c1:Z_u1_17_3_D.jpg". An s of 100 or more characters gets
                    // no header at all.
                    if (l > 0 && l < 10)
                        sb.append(l + "  " + s);
                    else if (l > 9 && l < 100)
                        sb.append(l + " " + s);
                    dos.write(sb.toString().getBytes());
                    // The file bytes are copied in 2048-byte chunks, and both streams close in
                    // finally even if a write fails.
                    DataInputStream dis = new DataInputStream(new FileInputStream(file));
                    int bufferSize = 2048;
                    int readOffset = 0;
                    byte[] buffer = new byte[bufferSize];
                    try {
                        while (true) {
                            readOffset = dis.read(buffer);
                            if (readOffset == -1)
                                break;
                            dos.write(buffer, 0, readOffset);
                        }
                        dos.flush();
                    } finally {
                        dis.close();
                        dos.close();
                    }
                    BufferedReader reader = null;
                    StringBuffer response = new StringBuffer();
                    String temp;
                    try {
                        // The reply lines are joined without separators. Only an exact "ok:"
                        // counts as success, whereas submit accepts any reply that starts with
                        // "ok:".
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        while ((temp = reader.readLine()) != null)
                            response.append(temp);
                    } finally {
                        if (reader != null)
                            reader.close();
                        connection.disconnect();
                    }
                    String rtx = response.toString();
                    Message me = new Message();
                    if ("ok:".equals(rtx)) {
                        handler.post(new Runnable() {
                            public void run() {
                                // pic_name and the label change on the main thread through
                                // handler, because views cannot be touched from this worker.
                                pic_name = up_name;
                                if (PIC_FLAG.equals("2")) {
                                    if (pic_name.length() > 0)
                                        picOk.setText("照片（必须，已有）");
                                    else
                                        picOk.setText("照片（必须，无）");
                                } else if (PIC_FLAG.equals("1")) {
                                    if (pic_name.length() > 0) {
                                        picOk.setText("照片（可选，已有）");
                                    } else
                                        picOk.setText("照片（可选，无）");
                                } else{
                                    picOk.setText("无需照片");
                                    picOk.setEnabled(false);
                                }
                                Toast toast = Toast.makeText(
                                        Edit_ywy_zdy_rb_Activity.this, "正确上传",
                                        Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
                        // me keeps code 0, which no handler branch matches, so only the handler's
                        // last step runs: the progress indicator is hidden and btnOk is re-enabled
                        // unless SP_FLAG locks it.
                        zzb_Handler.sendMessage(me);
                    } else {
                        handler.post(new Runnable() {
                            public void run() {
                                Toast toast = Toast.makeText(Edit_ywy_zdy_rb_Activity.this,
                                        "上传失败", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
                        zzb_Handler.sendMessage(me);
                    }
                } catch (Exception ee) {
                    Message me = new Message();
                    me.what = 3;
                    zzb_Handler.sendMessage(me);
                }
            }
        };
        t.start();
        return rt;
    }
}
