/*
 * Edit screen for one step of a daily report. The launching intent carries the question type, the
 * answer layout, any earlier answer and the photo rule, and onCreate builds from them a free text
 * box, a list of check boxes with a note, or a template of labelled input fields. Answers are
 * joined with "^" into da_msg and then either posted to the server by submit on a worker thread or
 * stored in a local SQLite table by p_save. Both paths end in zzb_Handler, which returns position,
 * pic_name and da_msg to the caller and closes the screen. A photo goes through the camera app, is
 * recompressed, scaled and stamped in onActivityResult, previewed in pic_alert, then uploaded by
 * pic_upload or kept on the device by pic_save. Answer views created at run time use their index
 * as view ID, and submit, get_da_msg and the date handler find them again by that ID.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * All state of one edit session lives in fields that are shared by the UI callbacks, the two
 * worker threads and zzb_Handler; the intent strings are read once, in onCreate.
 */
public class Edit_ywy_rb_Activity extends Activity {
    /**
     * Request code passed to startActivityForResult for the camera; onActivityResult does not
     * compare it.
     */
    private static final int PHOTO_GRAPH = 1;
    private Button btnCancel, btnOk, picOk;
    private TextView title, yq;
    private int xh = 1;
    /**
     * Created with the activity on the main thread, so runnables that the upload thread posts to
     * it run there and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Main-thread handler built in onCreate; background results, picked dates and photo-label
     * refreshes all reach it as message codes.
     */
    private Handler zzb_Handler;
    private Bitmap bmp;
    private EditText msg;
    private EditText xzt_bz;
    /**
     * Name of the stored photo, from the intent or set after a save or a successful upload; an
     * empty string means no photo, and that drives both the picOk label and the required-photo
     * check.
     */
    private String pic_name = "";
    /**
     * Target name of the form RB_<user_name>_<N_XH>_<SERVER_DATE>.jpg, fixed when the camera
     * starts; pic_save renames the working image to it and pic_upload sends it as the file name.
     */
    private String pic_file_name;
    private String server_time = "";
    String err_msg = "", result = "";
    String user_code = "";
    String dir_code;
    /**
     * One answer slot per template input field, sized after the template is parsed; it is created
     * only when TX is "2".
     */
    String[] daan_str;
    /**
     * One 0/1 entry per check box for choice questions, indexed by the check box's view ID; the
     * listeners write here and submit, p_save and get_da_msg read it.
     */
    int[] checks;
    /**
     * Joined answer built by submit or p_save and returned to the caller as the da_msg extra.
     */
    String da_msg = "";
    String position;
    LinearLayout ll;
    String TX, N_XH, PIC_FLAG, SERVER_DATE, Title, YQ, ADAAN, BDAAN;
    String XG_FLAG, PS_MSG, BTFS;
    /**
     * View ID of the date field last focused or clicked; message 12 writes d_str into that field.
     */
    int onclick_v = 0;
    /**
     * d_str holds the last picked date as year, month and day joined by dots with no zero padding,
     * the month being the picker's zero-based month plus one.
     */
    String d_str = "", pic_msg;
    int xg_flag = 0;
    /**
     * Snapshot of get_da_msg taken near the end of onCreate; Cancel compares against it to decide
     * whether to warn before leaving.
     */
    String s_da_msg = "";
    /**
     * 0 before any capture, 1 once the camera is launched, 2 after the camera returns; onResume
     * only looks for a stored photo name when it is above 0.
     */
    int pic_flag = 0;
    Uri picx_uri;
    String user_name, code;
    String Msession;

    /**
     * Order matters here: views are built and filled from the intent first, zzb_Handler is created
     * next, then s_da_msg is snapshotted, and saved state is restored last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why both calls come
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.edit_ywy_rb_activity);
        config.err_program = "Edit_ywy_rb_Activity.java";

        // Pads the content view by the system-bar insets so the layout is not drawn under the
        // status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(sb.left, sb.top, sb.right, sb.bottom);
            return insets;
        });

        // Session, user name and company code come from SETTING_PREF; makeEntity and pic_upload
        // read the same preferences again instead of using these fields.
        SharedPreferences share1 = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        Msession = share1.getString("Msession", "");
        user_name = share1.getString("user_name", "");
        code = share1.getString("code", "");
        //清过期的照片名
        SharedPreferences share = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
        // Emptying the stored camera photo name here keeps onResume from adopting a name left by
        // an earlier screen.
        share.edit().putString("Camera_pic_name", "").commit();

        // All answer data arrives as string extras; TX, PIC_FLAG, BDAAN and pic_name are
        // dereferenced below without null checks, so the caller must supply them.
        position = getIntent().getStringExtra("position");
        TX = getIntent().getStringExtra("TX");//1开放；2定制；0选择
        N_XH = getIntent().getStringExtra("N_XH");

        PIC_FLAG = getIntent().getStringExtra("PIC_FLAG");
        SERVER_DATE = getIntent().getStringExtra("SERVER_DATE");
        Title = getIntent().getStringExtra("Title");
        YQ = getIntent().getStringExtra("YQ");
        pic_name = getIntent().getStringExtra("pic_name");//照片名
        pic_msg = getIntent().getStringExtra("pic_msg");
        ADAAN = getIntent().getStringExtra("ADAAN");
        BDAAN = getIntent().getStringExtra("BDAAN");
        XG_FLAG = getIntent().getStringExtra("XG_FLAG");
        PS_MSG = getIntent().getStringExtra("PS_MSG");
        BTFS = getIntent().getStringExtra("BTFS");
        this.setTitle("填写日报（本步满分" + BTFS + "）");
        Button title_left = (Button) findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            // The left title button finishes directly, without the unsaved-change check that Back
            // and btnCancel run through Cancel.
            public void onClick(View v) {
                Edit_ywy_rb_Activity.this.finish();
            }
        });
        //title_center
        Button title_center = (Button) findViewById(R.id.title_center);
        title_center.setText("本步满分" + BTFS);
        Button title_right = (Button) findViewById(R.id.title_right);
        title_right.setVisibility(Button.GONE);
        picOk = (Button) findViewById(R.id.picOk);
        picOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Without the camera permission a click only asks for it; the permission result
                // tells the user to tap again, so no capture starts on this click.
                if (ContextCompat.checkSelfPermission(Edit_ywy_rb_Activity.this, android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Edit_ywy_rb_Activity.this,
                            new String[]{android.Manifest.permission.CAMERA}, 1);
                } else {
                    SharedPreferences share = Edit_ywy_rb_Activity.this.getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                    share = Edit_ywy_rb_Activity.this.getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
                    share.edit().putString("Camera_pic_name", "").commit();
                    pic_flag = 1;
                    // Example: user_name li and N_XH 3 give RB_li_3_<SERVER_DATE>.jpg; the name is
                    // fixed before any image exists and is used later by pic_save and pic_upload.
                    pic_file_name = "RB_" + user_name + "_" + N_XH + "_" + SERVER_DATE + ".jpg";
                    String filePath_1 = config.init_zzb_sd_card_filex();
                    // The camera writes to xxx.jpg in the directory from
                    // config.init_zzb_sd_card_filex; onActivityResult reads it back through the
                    // same content uri and then deletes it.
                    File out = new File(filePath_1 + "xxx.jpg");
                    // FileProvider uri with authority packageName + ".fileprovider"; it is kept in
                    // picx_uri, which is saved with the instance state for the return from the
                    // camera.
                    String authority = Edit_ywy_rb_Activity.this.getPackageName() + ".fileprovider";
                    picx_uri = FileProvider.getUriForFile(Edit_ywy_rb_Activity.this, authority, out);
                    String filePath_2 = config.init_zzb_sd_card_file(Edit_ywy_rb_Activity.this);
                    out = new File(filePath_2 + "1.jpg");
                    Uri uri = Uri.fromFile(out);

                    // 启动相机应用程序
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    Intent intentfc = Edit_ywy_rb_Activity.this.getPackageManager().getLaunchIntentForPackage("com.android.camera");
                    // The read and write grants let the camera app open the content uri given in
                    // EXTRA_OUTPUT.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, picx_uri);

                    startActivityForResult(intent, PHOTO_GRAPH);
                }
                return;
            }
        });
        // 查看
        Button view_pic = (Button) findViewById(R.id.view_pic);
        view_pic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Viewing needs a photo name; the server's photo page is opened with company code
                // and pic_name in the query string, and any failure to open it is ignored.
                if (pic_name.length() <= 0) {
                    showAlert("拍照并上传后，才能查看已上传的照片。");
                } else {
                    String http_file_name = config.http_https + config.PIC_SERVER + "/zdt/zzb_pic_view.jsp?flag=new&CODE=" + code + "&PIC_NAME=" + pic_name;
                    try {
                        config.zzb_open_url_activity(Edit_ywy_rb_Activity.this, http_file_name);
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Label rule: PIC_FLAG "2" means required, "1" optional, anything else no photo with the
        // button disabled, and 已有 or 无 follows whether pic_name is empty. The same rule is
        // repeated in handler message 9, pic_save and the upload success runnable, so change them
        // together.
        if (PIC_FLAG.equals("2")) {//必选
            if (pic_name.length() > 0) {
                picOk.setText("照片（必须，已有）");
            } else {
                picOk.setText("照片（必须，无）");
            }
        } else if (PIC_FLAG.equals("1")) {//可选
            if (pic_name.length() > 0) {
                picOk.setText("照片（可选，已有）");
            } else {
                picOk.setText("照片（可选，无）");
            }
        } else {//无需
            picOk.setText("无需照片");
            picOk.setEnabled(false);
        }
        Button btnHelp = (Button) findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showAlert("如果拍照上传出错，请：\n●调整照相机照片大小（分辨率），多个选项都试试；\n●分别试试前置或后置摄像头；\n●手机中内容太多，删除或卸载一部分；\n●照相机软件不稳定，可关机重启一下试试。\n\n●如仍无法解决请及时联系客服。\n\n      重要照片，为确认正确上传，请点《查看》按钮。");
            }
        });
        title = (TextView) findViewById(R.id.title);// 标题
        title.setText(Title);

        yq = (TextView) findViewById(R.id.yq);
        yq.setText(YQ);
        msg = (EditText) findViewById(R.id.msg);
        msg.setTextColor(Color.BLACK);

        ll = (LinearLayout) findViewById(R.id.ll);
        String this_ADAAN = "";
        // Choice question: ADAAN lists options separated by "^0,", and BDAAN holds the saved 0/1
        // flags followed by the note, separated by "^". Example: ADAAN "^0,Red^0,Blue" and BDAAN
        // "1^0^late" give check boxes with IDs 0 and 1, Red checked, and a note field holding
        // late.
        if (TX.equals("0")) {//选择题
            msg.setVisibility(EditText.GONE);
            ll.setVisibility(LinearLayout.VISIBLE);
            CheckBox checkBox;
            this_ADAAN = ADAAN;
            //选项格式：^0,内容^0,内容
            int da_i = 0;
            // StringTokenizer skips empty parts, so each flag must be written as 0 or 1, never
            // left empty, or later flags move onto earlier options.
            StringTokenizer st = new StringTokenizer(BDAAN, "^");
            String this_DA;
            // Each pass takes one option off the front: a leading marker (kh_a 0) is dropped and
            // the loop repeats, text before a marker becomes an option, and text with no marker
            // left becomes the last option.
            while (this_ADAAN.length() > 0) {
                int kh_a = this_ADAAN.indexOf("^0,");
                String zyd_name = "";
                if (kh_a > 0) {//第一个
                    zyd_name = this_ADAAN.substring(0, kh_a);
                    this_ADAAN = this_ADAAN.substring(kh_a + 3);
                } else if (kh_a == 0) {//打头的
                    this_ADAAN = this_ADAAN.substring(kh_a + 3);
                    continue;
                } else { //最后一个
                    zyd_name = this_ADAAN;
                    this_ADAAN = "";
                }

                // This first tokenizer only sets the initial checked state of each box.
                this_DA = "";
                if (st.hasMoreTokens()) {
                    this_DA = st.nextToken();
                }
                if (this_DA == null) this_DA = "";
                // A missing flag becomes "0", so an option with no saved answer starts unchecked.
                if (this_DA.length() < 1) this_DA = "0";

                checkBox = new CheckBox(Edit_ywy_rb_Activity.this);
                checkBox.setId(da_i);
                // setChecked runs before the listener is attached, so restoring the saved state
                // never touches checks, which does not exist yet at this point.
                if (this_DA.equals("1")) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                checkBox.setText(zyd_name);
                ll.addView(checkBox);
                //触发监听器
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    // The view ID equals the option index da_i; checks is created right after the
                    // loop, before any click can arrive.
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checks[buttonView.getId()] = 1;
                        } else {
                            checks[buttonView.getId()] = 0;
                        }
                    }
                });
                da_i++;
            }
            // checks is filled from a fresh tokenizer over the same BDAAN, so its starting values
            // match the boxes just set.
            checks = new int[da_i];

            //控制
            StringTokenizer st_kz = new StringTokenizer(BDAAN, "^");
            for (int i_kz = 0; i_kz < checks.length; i_kz++) {
                checks[i_kz] = 0;
                this_DA = "0";
                if (st_kz.hasMoreTokens()) {
                    this_DA = st_kz.nextToken();
                }
                if (this_DA.equals("1")) {
                    checks[i_kz] = 1;
                } else {
                    checks[i_kz] = 0;
                }
            }

            // The first token after the flags is the saved note; if there are no more tokens than
            // options, the note starts empty.
            if (st_kz.hasMoreTokens()) {
                this_DA = st_kz.nextToken();
            } else {
                this_DA = "";
            }

            xzt_bz = new EditText(Edit_ywy_rb_Activity.this);
            xzt_bz.setBackgroundColor(Color.WHITE);
            xzt_bz.setTextColor(Color.BLACK);
            xzt_bz.setHint("备注，50字内");
            xzt_bz.setHintTextColor(Color.GRAY);
            xzt_bz.setText(this_DA);
            // The note field takes ID da_i, one past the last check box; submit and p_save read it
            // through xzt_bz rather than by ID.
            xzt_bz.setId(da_i);
            ll.addView(xzt_bz);

        } else if (TX.equals("1")) {//开放题
            // Open question: one free text box prefilled with BDAAN as it stands.
            msg.setVisibility(EditText.VISIBLE);
            msg.setText(BDAAN);
            msg.setHintTextColor(Color.GRAY);
            msg.setTextColor(Color.BLACK);
            ll.setVisibility(LinearLayout.GONE);
        } else if (TX.equals("2")) {//定做题
            // Custom template: ADAAN mixes plain text with fields written as [*type...], where the
            // first letter after [* selects n number, t phone, s text or d date. Example:
            // "Age[*n05:years]Name[*s]end" gives the label Age with a number field of ID 0, the
            // label Name with a text field of ID 1, and the closing text end.
            msg.setVisibility(EditText.GONE);
            ll.setVisibility(LinearLayout.VISIBLE);
            this_ADAAN = ADAAN;
            // ^文字文字[*n]文字[*s05:尺寸，50字内]文字[*n05:年龄，整数]文字
            int da_i = 0;
            int kh_a, kh_b, kh_c;
            String zd_str = "";
            String this_zyd_name = "";
            String this_DA;
            StringTokenizer st = new StringTokenizer(BDAAN, "^");
            while (this_ADAAN.length() > 0) {
                kh_a = this_ADAAN.indexOf("[*");
                this_zyd_name = "";
                zd_str = "";
                // Text before the next [* becomes a label TextView followed by an EditText with
                // the next da_i as its ID; the part up to "]" yields the type letter, and parsing
                // continues after "]".
                if (kh_a > 0) {//第一个
                    String zyd_name = this_ADAAN.substring(0, kh_a);
                    this_ADAAN = this_ADAAN.substring(kh_a + 2);
                    kh_b = this_ADAAN.indexOf("]");
                    if (kh_b >= 0) {
                        this_zyd_name = this_ADAAN.substring(0, kh_b);
                    } else {
                        this_zyd_name = this_ADAAN;
                    }
                    // Only the first character of the bracket content is used; the rest, such as
                    // 05:years, is not read here.
                    zd_str = this_zyd_name.substring(0, 1);
                    this_ADAAN = this_ADAAN.substring(kh_b + 1);
                    // n05:年龄，整数
                    this_DA = "";
                    // Answers are taken from BDAAN tokens in field order; the loop after the parse
                    // sets every field's text again.
                    if (st.hasMoreTokens()) {
                        this_DA = st.nextToken();
                    }
                    if (this_DA == null) this_DA = "";

                    TextView textView;
                    textView = new TextView(Edit_ywy_rb_Activity.this);
                    textView.setText(zyd_name);
                    textView.setTextColor(Color.BLACK);
                    ll.addView(textView);
                    EditText editText;
                    editText = new EditText(Edit_ywy_rb_Activity.this);
                    editText.setBackgroundColor(Color.WHITE);
                    editText.setHintTextColor(Color.GRAY);
                    editText.setTextColor(Color.BLACK);
                    editText.setText(this_DA);
                    editText.setId(da_i);
                    editText.setBackgroundColor(Color.parseColor("#feeeee"));
                    editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll.addView(editText);
                    da_i++;

                    View line = new View(Edit_ywy_rb_Activity.this);
                    line.setBackgroundColor(Color.RED);
                    line.setMinimumHeight(3);//控制水平线的高度
                    ll.addView(line);
                    View xx = new View(Edit_ywy_rb_Activity.this);
                    xx.setMinimumHeight(100);
                    ll.addView(xx);

                    //控制只能输入数字   n:numBer
                    if (zd_str.equals("n")) {
                        // Number fields use the phone keyboard and a 20-character limit; the
                        // watcher below does the stripping.
                        editText.setHint("只能是数字");
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                try {
                                    String t_msg = editable.toString();
                                    // Every character is tested against digits, "." and "-", and
                                    // any other character is removed, wherever it was typed or
                                    // pasted.
                                    String t_ok = config.onlyChars(t_msg, "1234567890.-");
                                    if (t_ok.length() != t_msg.length()) {
                                        // Replacing the whole text fires afterTextChanged again;
                                        // that second pass finds nothing to strip, so it stops
                                        // after one extra call.
                                        editable.replace(0, editable.length(), t_ok);
                                    }
                                } catch (Exception e) {
                                }

                            }
                        });
                    }
                    //控制只能输入电话  t:telphone
                    else if (zd_str.equals("t")) {
                        // Phone fields only set the keyboard type and a 20-character limit; no
                        // watcher filters what is typed.
                        editText.setHint("只能输入电话号码");
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);// 设置为电话框
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    }
                    //输入文本  s:text
                    else if (zd_str.equals("s")) {
                        // Text fields are capped at 50 characters.
                        editText.setHint("可输入文字5");
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                    }
                    //输入日期  d:date
                    else if (zd_str.equals("d")) {
                        // Date fields cannot be typed into: the key listener is removed, gaining
                        // focus hides the soft keyboard, and a click opens a date picker dialog.
                        editText.setHint("点击选择日期");
                        editText.setKeyListener(null);// 设置不能被键盘编辑
                        editText.setInputType(InputType.TYPE_NULL);
                        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (v.hasFocus()) {
                                    // onclick_v records which field the picked date belongs to,
                                    // because every date field shares message 12.
                                    Edit_ywy_rb_Activity.this.onclick_v = v.getId();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(((EditText) findViewById(Edit_ywy_rb_Activity.this.onclick_v)).getWindowToken(), 0);
                                }
                            }
                        });
                        editText.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                Edit_ywy_rb_Activity.this.onclick_v = view.getId();

                                LayoutInflater factory = LayoutInflater.from(Edit_ywy_rb_Activity.this);
                                final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);

                                AlertDialog.Builder ad1 = new AlertDialog.Builder(Edit_ywy_rb_Activity.this);
                                ad1.setTitle("选择日期");
                                ad1.setView(textEntryView);//设置弹出框加载的布局
                                ad1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        DatePicker datePicker = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                                        // The picker's month is zero-based, hence the + 1; the
                                        // value reaches the field through message 12, which reads
                                        // onclick_v.
                                        d_str = "" + datePicker.getYear() + "." + (datePicker.getMonth() + 1) + "." + datePicker.getDayOfMonth();
                                        Message message = new Message();
                                        message.what = 12;
                                        Edit_ywy_rb_Activity.this.zzb_Handler.sendMessage(message);
                                        return;
                                    }
                                });
                                ad1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        return;
                                    }
                                });
                                ad1.create().show();
                            }
                        });
                    }

                } else if (kh_a == 0) {//打头的
                    // ^年龄[*d]       ^xx

                    this_DA = "";
                    // This branch handles a field with no label in front, as in "[*d]rest": the
                    // EditText is created first, then the type letter right after [* is read.
                    if (st.hasMoreTokens()) {
                        this_DA = st.nextToken();
                    }
                    if (this_DA == null) this_DA = "";

                    EditText editText = new EditText(Edit_ywy_rb_Activity.this);
                    editText.setText(this_DA);
                    editText.setId(da_i);
                    editText.setBackgroundColor(Color.GREEN);
                    editText.setTextColor(Color.WHITE);
                    editText.setHintTextColor(Color.GRAY);
                    ll.addView(editText);
                    da_i++;
                    this_ADAAN = this_ADAAN.substring(kh_a + 2);
                    // If no "]" follows, ADAAN keeps everything after [*, and the next pass parses
                    // that remainder.
                    this_zyd_name = this_ADAAN.substring(0, 1);
                    kh_c = this_ADAAN.indexOf("]");
                    if (kh_c >= 0) {
                        this_ADAAN = this_ADAAN.substring(kh_c + 1);
                    }
                    //控制只能输入数字 n:numBer
                    if (this_zyd_name.equals("n")) {
                        editText.setHint("只能是数字");
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                try {
                                    String t_msg = editable.toString();
                                    String t_ok = config.onlyChars(t_msg, "1234567890.-");
                                    if (t_ok.length() == t_msg.length()) {
                                        // Here the filtered text is also copied into daan_str at
                                        // the index held in onclick_v, which only the date
                                        // listeners set; submit and p_save read the EditText views
                                        // by ID, not daan_str.
                                        daan_str[Edit_ywy_rb_Activity.this.onclick_v] = editable.toString();
                                    } else {
                                        editable.replace(0, editable.length(), t_ok);
                                    }

                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    //输入文本  s:text
                    else if (this_zyd_name.equals("s")) {
                        editText.setHint("可输入文字6");
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                String t_msg = editable.toString();
                                daan_str[Edit_ywy_rb_Activity.this.onclick_v] = editable.toString();
                            }
                        });
                    }
                    //输入日期  d:date
                    else if (this_zyd_name.equals("d")) {
                        editText.setHint("点击选择日期");
                        editText.setKeyListener(null);// 设置不能被键盘编辑
                        editText.setInputType(InputType.TYPE_NULL);
                        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (v.hasFocus()) {
                                    Edit_ywy_rb_Activity.this.onclick_v = v.getId();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(((EditText) findViewById(Edit_ywy_rb_Activity.this.onclick_v)).getWindowToken(), 0);
                                }
                            }
                        });
                        editText.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                Edit_ywy_rb_Activity.this.onclick_v = view.getId();
                                LayoutInflater factory = LayoutInflater.from(Edit_ywy_rb_Activity.this);
                                final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
                                AlertDialog.Builder ad1 = new AlertDialog.Builder(Edit_ywy_rb_Activity.this);
                                ad1.setTitle("选择日期");
                                ad1.setView(textEntryView);//设置弹出框加载的布局
                                ad1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        DatePicker datePicker = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                                        d_str = "" + datePicker.getYear() + "." + (datePicker.getMonth() + 1) + "." + datePicker.getDayOfMonth();
                                        // In this branch the date is stored into daan_str as well
                                        // as sent to the field through message 12.
                                        daan_str[Edit_ywy_rb_Activity.this.onclick_v] = d_str;
                                        Message message = new Message();
                                        message.what = 12;
                                        Edit_ywy_rb_Activity.this.zzb_Handler.sendMessage(message);
                                        return;
                                    }
                                });
                                ad1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        return;
                                    }
                                });
                                ad1.create().show();
                            }
                        });
                    }

                } else { //最后一个
                    // 文字
                    TextView textview = new TextView(Edit_ywy_rb_Activity.this);
                    // No [* left: the remainder is shown as plain text and the loop ends.
                    textview.setText(this_ADAAN);
                    ll.addView(textview);
                    this_ADAAN = "";
                }
            }

            // BDAAN is consumed field by field in this loop, so afterwards it holds only what
            // follows the last answer used.
            daan_str = new String[da_i];
            this_DA = "";
            StringTokenizer st_temp = new StringTokenizer(BDAAN, "^");

            for (int i_kz = 0; i_kz < daan_str.length; i_kz++) {
                daan_str[i_kz] = "";
                // This split keeps empty parts, unlike the StringTokenizer used during the parse,
                // and the text set here is what stays in each field. Example: BDAAN "5^^x" with
                // three fields gives 5, empty and x, where the tokenizer had given 5 and x to the
                // first two fields.
                int kh_j = BDAAN.indexOf("^");
                this_DA = BDAAN;
                if (kh_j >= 0) {
                    this_DA = this_DA.substring(0, kh_j);
                    BDAAN = BDAAN.substring(kh_j + 1);
                } else { //最后一个
                    BDAAN = "";
                }
                if (this_DA == null) this_DA = "";
                daan_str[i_kz] = this_DA;
                // findViewById(i_kz) relies on the fields having IDs 0 to da_i - 1, assigned in
                // order during the parse.
                EditText et = (EditText) findViewById(i_kz);
                et.setText(this_DA);
            }
        }
        TextView ps_msg = (TextView) findViewById(R.id.ps_msg);
        ps_msg.setText(PS_MSG);
        err_msg = getString(R.string.net_err).toString();
        // Created without a Looper argument, so it takes the looper of the thread running onCreate
        // and handleMessage runs on the main thread.
        zzb_Handler = new Handler(new Handler.Callback() {
            // Message codes are: 1 submitted, 2 server reply, 3 network error, 8 result into
            // dw_name, 9 refresh photo label, 12 chosen date, 30 saved locally. Codes 1 and 30
            // return position, pic_name and da_msg with RESULT_OK and close the screen.
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    // zt "0" in SETTING_PREF marks a manager, who gets a longer hint about where
                    // the report can be viewed.
                    String zt = share1.getString("zt", "");
                    if (zt == null) zt = "";
                    if (zt.equals("0")) {//管理人员
                        Toast.makeText(getApplicationContext(), "正确提报。管理人员可在电脑“考勤管理-》业务员日报”功能查看。", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "正确提报。管理人员可在电脑“考勤管理-》业务员日报”功能查看。", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "正确提报。", Toast.LENGTH_LONG).show();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("position", "" + position);
                    intent.putExtra("pic_name", "" + pic_name);
                    intent.putExtra("da_msg", "" + da_msg);
                    Edit_ywy_rb_Activity.this.setResult(RESULT_OK, intent);
                    Edit_ywy_rb_Activity.this.finish();
                } else if (msg.what == 2) {
                    try {
                        Edit_ywy_rb_Activity.this.showAlert(result);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 3) {
                    try {
                        Edit_ywy_rb_Activity.this.showAlert(err_msg);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 8) {
                    //单位名称
                    TextView t_dw_name = (TextView) findViewById(R.id.dw_name);
                    t_dw_name.setText(result);
                } else if (msg.what == 9) {//修改（拍照、重拍）照片名  flag
                    if (PIC_FLAG.equals("2")) {//必选
                        if (pic_name.length() > 0) {
                            picOk.setText("照片（必须，已有）");
                        } else {
                            picOk.setText("照片（必须，无）");
                        }
                    } else if (PIC_FLAG.equals("1")) {//可选
                        if (pic_name.length() > 0) {
                            picOk.setText("照片（可选，已有）");
                        } else {
                            picOk.setText("照片（可选，无）");
                        }
                    } else {//无需
                        picOk.setText("无需照片");
                        picOk.setEnabled(false);
                    }
                } else if (msg.what == 12) {
                    // Fills the date field recorded in onclick_v; d_str and onclick_v are both set
                    // on the main thread before the message is sent.
                    EditText t_ET = (EditText) findViewById(Edit_ywy_rb_Activity.this.onclick_v);
                    t_ET.setText(d_str);
                } else if (msg.what == 30) {//暂存
                    Toast.makeText(getApplicationContext(), "已暂存。", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent();
                    intent.putExtra("position", "" + position);
                    intent.putExtra("pic_name", "" + pic_name);
                    intent.putExtra("da_msg", "" + da_msg);
                    Edit_ywy_rb_Activity.this.setResult(RESULT_OK, intent);
                    Edit_ywy_rb_Activity.this.finish();
                }
                // Every message ends here, including the empty one pic_upload sends after a
                // finished upload: the progress spinner is hidden and the submit button is enabled
                // again.
                Edit_ywy_rb_Activity.this.setProgressBarIndeterminateVisibility(false);
                try {
                    Edit_ywy_rb_Activity.this.btnOk.setEnabled(true);
                } catch (Exception e) {
                }
                return true;
            }
        });
        this.dir_code = this.user_code;
        this.btnOk = (Button) findViewById(R.id.btnOk);
        // 提交
        this.btnOk.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Edit_ywy_rb_Activity.this.submit();
            }
        });

        Button p_save = (Button) findViewById(R.id.p_save);
        p_save.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Edit_ywy_rb_Activity.this.p_save();
            }
        });

        this.btnCancel = (Button) findViewById(R.id.btnCancel);
        this.btnCancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Edit_ywy_rb_Activity.this.Cancel();
            }
        });

        // Taken after every field is filled from the intent, so Cancel warns only about edits made
        // after this point; it runs before the saved-state values below are restored.
        s_da_msg = get_da_msg();

        // Only these four strings and the camera uri survive recreation. The answer fields are
        // rebuilt from the intent above.
        if (savedInstanceState != null) {
            user_name = savedInstanceState.getString("user_name");
            pic_file_name = savedInstanceState.getString("pic_file_name");
            pic_name = savedInstanceState.getString("pic_name");
            Msession = savedInstanceState.getString("Msession");
            picx_uri = savedInstanceState.getParcelable("picx_uri");
        }

    }

    /**
     * Keeps the capture target name and uri that onActivityResult and pic_save use if the activity
     * is recreated while the camera app is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("user_name", user_name);
        outState.putString("pic_file_name", pic_file_name);
        outState.putString("pic_name", pic_name);
        outState.putString("Msession", Msession);
        outState.putParcelable("picx_uri", picx_uri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // i is declared outside the loop so its final value shows the outcome: it equals
        // grantResults.length only when no entry was denied. requestCode is not checked.
        int i = 0;
        for (i = 0; i < grantResults.length; i++) {
            // The loop stops at the first denied
            // entry. An empty result array also takes the granted branch. In every case the user
            // must tap the photo button again.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }
        if (i >= grantResults.length) {
            showAlert("已授权，重新点击拍照");
        } else {
            showAlert("拒绝权限:无法拍照。");
        }
    }

    /**
     * Builds the comparison string for Cancel in the same "^" format as submit, with pic_name
     * appended so that a new photo counts as a change. For choice questions the note is left out,
     * so editing only the note does not bring up the exit warning. Example: two options with the
     * first checked and pic_name p.jpg give "1^0^p.jpg".
     */
    private String get_da_msg() {
        String da_msg = "";
        if (this.TX.equals("0")) {//选择题
            for (int i = 0; i < checks.length; i++) {
                da_msg = da_msg + checks[i] + "^";
            }
            int dal = checks.length;

        } else if (this.TX.equals("1")) {//开放题
            da_msg = msg.getText().toString();
        } else if (this.TX.equals("2")) {//定做题
            for (int i = 0; i < daan_str.length; i++) {
                EditText et = (EditText) findViewById(i);
                da_msg = da_msg + et.getText().toString() + "^";//分隔符为^
            }
            int dal = daan_str.length;
        }
        da_msg = da_msg + pic_name;
        return da_msg;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press starts Cancel. Back is always consumed, so the system never
        // closes the screen by itself; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                Cancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提 交
     */
    private void submit() {
        // Builds da_msg from the views, checks it, then posts it from a worker thread; btnOk stays
        // disabled until zzb_Handler receives the outcome.
        da_msg = "";
        int dal = 0;
        if (this.TX.equals("0")) {//选择题
            for (int i = 0; i < checks.length; i++) {
                da_msg = da_msg + checks[i] + "^";
            }
            dal = checks.length;
            da_msg = da_msg + xzt_bz.getText().toString() + "^";//分隔符为^

        } else if (this.TX.equals("1")) {//开放题
            da_msg = msg.getText().toString();
        } else if (this.TX.equals("2")) {//定做题
            for (int i = 0; i < daan_str.length; i++) {
                EditText et = (EditText) findViewById(i);
                da_msg = da_msg + et.getText().toString() + "^";//分隔符为^
            }
            dal = daan_str.length;
        }

        // The minimum length is one more than the number of separators. Example: three empty
        // template fields give "^^^", 3 characters against a minimum of 4, and are rejected, while
        // one typed character passes. A choice answer always has at least 2 × dal + 1 characters,
        // so this check never rejects it.
        if (da_msg.length() < 1 + dal) {
            Toast.makeText(getApplicationContext(), "填写不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // & evaluates both sides; with PIC_FLAG "2", an empty pic_name stops the submit before any
        // network call.
        if (PIC_FLAG.equals("2") & pic_name.length() <= 0) {//必选
            Toast.makeText(getApplicationContext(), "必须有照片。", Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled before the thread starts so a second tap cannot send the report twice;
        // handleMessage enables it again for every outcome.
        this.btnOk.setEnabled(false);
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                String str_http = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp";
                // makeEntity reads da_msg, which this method set on the main thread just before
                // starting the thread.
                String entity = Edit_ywy_rb_Activity.this.makeEntity();
                Message message = new Message();
                try {
                    Edit_ywy_rb_Activity.this.result = config.httpPOST(str_http, entity);
                    // Only a reply starting with "ok:" counts as success (message 1); any other
                    // reply is shown as text (2), and an exception becomes the network error (3).
                    if (Edit_ywy_rb_Activity.this.result.startsWith("ok:")) {
                        message.what = 1;
                    } else {
                        message.what = 2;
                    }
                } catch (Exception e) {
                    message.what = 3;
                }
                Edit_ywy_rb_Activity.this.zzb_Handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 暂存
     */
    private void p_save() {
        // Saves the answer in local table zzb_bfjl_table, one row per code + "_RB" and step N_XH.
        // The row is updated if present, inserted otherwise. Unlike submit, the answer here only
        // needs to be non-empty.
        da_msg = "";
        if (this.TX.equals("0")) {//选择题
            for (int i = 0; i < checks.length; i++) {
                da_msg = da_msg + checks[i] + "^";
            }
            int dal = checks.length;
            da_msg = da_msg + xzt_bz.getText().toString() + "^";//分隔符为^

        } else if (this.TX.equals("2")) {//定做题
            for (int i = 0; i < daan_str.length; i++) {
                EditText et = (EditText) findViewById(i);
                da_msg = da_msg + et.getText().toString() + "^";//分隔符为^
            }
            int dal = daan_str.length;
        } else if (this.TX.equals("1")) {//开放题
            da_msg = msg.getText().toString();
        }

        // The only check here is non-empty, and a choice answer always contains at least one "^",
        // so for TX "0" this never rejects.
        if (da_msg.length() < 1) {
            Toast.makeText(getApplicationContext(), "填写不正确", Toast.LENGTH_LONG).show();
            return;
        }

        if (PIC_FLAG.equals("2") & pic_name.length() <= 0) {//必选
            Toast.makeText(getApplicationContext(), "必须先有照片。", Toast.LENGTH_LONG).show();
            return;
        }
        this.btnOk.setEnabled(false);
        // Row key: company code plus "_RB", so code A1 gives A1_RB, together with the step number
        // N_XH.
        String t_kh = code + "_RB";
        String t_table = "zzb_bfjl_table";
        // Values are quoted with sqlStr, which doubles single quotes, before being placed inside
        // the SQL text.
        String sql = "select _id,CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL from " + t_table + " where  KT_CODE='" + sqlStr(t_kh) + "' and N_XH='" + sqlStr(N_XH) + "'";
        Cursor c = null;
        DBHelper dbHelper = new DBHelper(this);
        try {
            c = dbHelper.query(sql);
            int this_c = c.getCount();
            if (c.getCount() > 0) {//保存
                sql = " update " + t_table + " set CZ='YWY_RB',PIC_NAME='" + sqlStr(pic_name)
                        + "',KH_CODE='" + "" + "',KT_CODE='" + sqlStr(t_kh)
                        + "',TX='" + sqlStr(TX) + "',N_XH='" + sqlStr(N_XH)
                        + "',Title='" + sqlStr(Title) + "',msg='" + sqlStr(da_msg)
                        + "',lo='0',la='0',jl_kh='0',LXJL='0'"
                        + " where KT_CODE='" + sqlStr(t_kh) + "' and N_XH='" + sqlStr(N_XH) + "'";
                dbHelper.execSQL(sql);
            } else { //保存
                sql = " Insert into " + t_table + "(CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL)"
                        + " values('YWY_RB','" + sqlStr(pic_name) + "','" + "','" + sqlStr(t_kh) + "','" + sqlStr(TX) + "','" + sqlStr(N_XH) + "','" + sqlStr(Title) + "','" + sqlStr(da_msg) + "','0','0','0','0')";
                dbHelper.execSQL(sql);
            }
            dbHelper.close();
        } catch (Exception e1) { //表不存在
            // The catch treats the failure as a missing table, per its comment, and creates the
            // table with the same columns that the query and insert above use.
            sql = "create table " + t_table + " (_id integer primary key autoincrement,CZ text,PIC_NAME text,KH_CODE text,KT_CODE text,TX text,N_XH text,Title text,msg text,lo text,la text,jl_kh text,LXJL text)";
            dbHelper.execSQL(sql);
            //保存
            sql = " Insert into " + t_table + "(CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL)"
                    + " values('YWY_RB','" + sqlStr(pic_name) + "','" + "','" + sqlStr(t_kh) + "','" + sqlStr(TX) + "','" + sqlStr(N_XH) + "','" + sqlStr(Title) + "','" + sqlStr(da_msg) + "','0','0','0','0')";
            dbHelper.execSQL(sql);
            dbHelper.close();
        }
        // c stays null if the query threw; the NullPointerException from close is caught here.
        try {
            c.close();
        } catch (Exception e) {
        }
        // The spinner is turned on only to be turned off again when message 30 is handled, which
        // also returns the result and closes the screen.
        setProgressBarIndeterminateVisibility(true);
        Message message = new Message();
        message.what = 30;
        Edit_ywy_rb_Activity.this.zzb_Handler.sendMessage(message);
    }

    /**
     * Compares the current answer string with the snapshot from onCreate; with no difference it
     * closes at once, otherwise a non-cancelable dialog asks first and then closes without calling
     * setResult.
     */
    private void Cancel() {
        String new_da_msg = get_da_msg();
        if (!new_da_msg.equals(s_da_msg)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String str_message = "直接退出后，您所做变更、所拍照片都无效。要真的退出吗？";
            builder.setMessage(str_message).setCancelable(false).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Edit_ywy_rb_Activity.this.finish();
                }
            }).setNegativeButton("不退", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    return;
                }
            });
            builder.create().show();
            return;
        }
        finish();
    }

    /**
     * Form body starting with "&". Title and the answer are URL-encoded, so
     * they stay single fields. Msession is read fresh from preferences,
     * not from the field.
     */
    private String makeEntity() {
        // Example: pic_name p.jpg, TX 1 and N_XH 3 give
        // "&CZ=YWY_RB&PIC_NAME=p.jpg&TX=1&N_XH=3&Title=...&msg=...&Msession=..."; pic_name, TX,
        // N_XH and Msession go in unencoded.
        String entity = "&CZ=YWY_RB&PIC_NAME=" + pic_name;
        entity = entity + "&TX=" + TX;
        entity = entity + "&N_XH=" + N_XH;
        entity = entity + "&Title=" + Uri.encode(Title);
        entity = entity + "&msg=" + Uri.encode(da_msg);
        SharedPreferences share1 = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String Msession = share1.getString("Msession", "");
        entity = entity + "&Msession=" + Msession;
        return entity;
    }

    /**
     * Modal, non-cancelable message with a single OK button that only closes it.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    // 转义SQL字符串中的单引号
    private static String sqlStr(String s) {
        // String.valueOf turns null into the text "null" instead of throwing; for example it's
        // becomes it''s.
        return String.valueOf(s).replace("'", "''");
    }

    /**
     * JPEG quality for the first recompression in onActivityResult; the second pass, after
     * scaling, uses 80.
     */
    private int yasuo2 = 60;

    @Override
    protected void onDestroy() {
        //清过期的照片名
        SharedPreferences share = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
        // Second reset point: together with the one in onCreate it confines the stored camera
        // photo name to this screen's lifetime.
        share.edit().putString("Camera_pic_name", "").commit();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a capture was started, a stored photo name is adopted only if this screen has none
        // yet; message 9 then refreshes the picOk label.
        if (pic_flag > 0) {
            String t_file_name = pic_name;
            if (t_file_name == null) t_file_name = "";
            if (t_file_name.length() <= 0) {
                SharedPreferences share = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
                t_file_name = share.getString("Camera_pic_name", "");
                if (t_file_name == null) t_file_name = "";
                if (t_file_name.length() > 0) {
                    pic_name = t_file_name;//获取照片名称
                    Message message = new Message();
                    message.what = 9;
                    Edit_ywy_rb_Activity.this.zzb_Handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // requestCode is not checked, and a capture that did not finish returns at once. Any
        // exception in the steps below ends them with a message and no preview dialog.
        pic_flag = 2;//恢复照片修改检查
        // pic_flag is set before the result check, so even a cancelled capture enables the lookup
        // in onResume.
        if (resultCode != RESULT_OK) {
            return;
        }
        String filePath = config.init_zzb_sd_card_filex();
        Uri uri0 = Uri.fromFile(new File(filePath + "xxx.jpg"));
        // Reads the camera output through picx_uri with config.context's content resolver, then
        // closes the stream; picx_uri must be the uri set before launch, which is why it is kept
        // across recreation.
        try {
            //获得图片的流
            InputStream in = config.context.getContentResolver().openInputStream(picx_uri);
            //将流转化为图片
            bmp = BitmapFactory.decodeStream(in);
            if (in != null) {
                in.close();
            }
            // The camera file xxx.jpg is deleted once decoded; from here on the working image is
            // myImage.jpg in the same directory.
            File imageFile = new File(filePath + "xxx.jpg");
            try {
                imageFile.delete();
            } catch (Exception ed) {
            }

            config.x("****1");
            //最终保存图片文件
            imageFile = new File(filePath + "myImage.jpg");
            FileOutputStream bos = new FileOutputStream(imageFile);
            config.x("****2");
            // The first pass writes the full-size bitmap at quality yasuo2 (60), and the file is
            // then reloaded from disk before scaling.
            bmp.compress(Bitmap.CompressFormat.JPEG, yasuo2, bos); // 将位图写入文件
            config.x("****3");
            bos.flush();//输出
            bos.close();
            bmp.recycle();
            bmp = null;

            long ll = imageFile.length();
            config.x("****4");
            bmp = BitmapFactory.decodeFile(imageFile.getPath());
            config.x("****5");
            // config.scaleBitmap is asked for 640 by 640; the stamp position below is measured
            // from the scaled height.
            Bitmap scaledBmp = config.scaleBitmap(bmp, 640, 640, true);
            config.x("****6");
            //重新再保存，加水印
            bos = new FileOutputStream(imageFile);
            config.x("****7");
            Canvas canvas = new Canvas(scaledBmp);
            Paint paint = new Paint();
            canvas.drawBitmap(scaledBmp, 0, 0, paint);
            paint.setColor(Color.RED);
            paint.setAntiAlias(true);
            paint.setTextSize(22);
            paint.setFakeBoldText(true);//true为粗体，false为非粗体
            // The stamp is the current local time in the pattern yyyy-MM-dd.HH:mm:ss followed by
            // 日报, drawn in bold red 22-pixel text 100 pixels from the left edge and 50 above the
            // bottom.
            String d_msg = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss").format(new Date()) + "日报";
            float f0 = paint.measureText(d_msg);
            float f1 = scaledBmp.getWidth();
            canvas.drawText(d_msg, 100f, scaledBmp.getHeight() - 50,
                    paint);
            // The stamped image overwrites myImage.jpg at quality 80; that file is what pic_upload
            // sends and what pic_save renames.
            scaledBmp.compress(Bitmap.CompressFormat.JPEG, 80, bos); // 将位图写入文件
            config.x("****8");
            bos.flush();//完成输出
            bos.close();
            bmp.recycle();
            scaledBmp.recycle();
            bmp = null;
            // The final file is decoded again only for the preview dialog.
            bmp = BitmapFactory.decodeFile(imageFile.getPath());
            config.x("****9");

            //照片效果展示
            pic_alert(this, bmp);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "照片处理失败，请重拍。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the click_pic placeholder when the status line is missing or shorter than three
     * characters, or on any IOException, such as an error status raised by openStream; otherwise
     * it decodes the response body. Everything runs on the calling thread, and Android does not
     * allow network access on the main thread.
     */
    public Bitmap getImage(String str_url) {
        URL m_url;
        try {
            m_url = new URL(str_url);
            m_url.openConnection().setDoOutput(false);
            String statusLine = "";
            statusLine = m_url.openConnection().getHeaderField(0);
            if (statusLine == null) statusLine = "0";

            if (statusLine.length() < 3) { //照片不存在
                return BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
            } else {
                InputStream is = m_url.openStream();
                return BitmapFactory.decodeStream(is);
            }
        } catch (IOException e) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
        }
    }

    /**
     * Shows the stamped image with three choices: upload now, keep on the phone, or discard.
     * Discarding leaves myImage.jpg on disk and pic_name unchanged.
     */
    private void pic_alert(Context context, Bitmap bitmap) {
        LayoutInflater factory = LayoutInflater.from(context);
        AlertDialog.Builder ad1 = new AlertDialog.Builder(context);
        final View textEntryView = factory.inflate(R.layout.dialog, null);
        ImageView imgx = (ImageView) textEntryView.findViewById(R.id.img);
        imgx.setImageBitmap(bitmap); //ImageView 发生改变 图像展示

        ad1.setTitle("建议立即上传").setView(textEntryView).setPositiveButton("立即上传", (dialog, which) -> {
            String pic_m = pic_upload();// 直接上传
            dialog.dismiss();

        }).setNeutralButton("暂存手机", (dialog, which) -> {
            String pic_m = pic_save();// 暂存本机
            dialog.dismiss();

        }).setNegativeButton("作废", (dialog, which) -> dialog.dismiss());
        ad1.show();
    }

    /**
     * 暂存本机 pic_save
     */
    private String pic_save() {
        // pic_name takes the new name at once, unlike pic_upload, which sets it only after the
        // server accepts the file.
        String filePath = config.init_zzb_sd_card_filex();
        pic_name = pic_file_name;
        String file_name = "myImage.jpg";
        File uFile = new File(filePath + file_name);
        File u_end_File = new File(filePath + pic_file_name);
        //修改 myImage.jpg为新文件名
        try {
            // Files.move needs API 26, and File.renameTo is used before that; either way
            // myImage.jpg takes the name in pic_file_name within the same directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.move(uFile.toPath(), u_end_File.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                uFile.renameTo(u_end_File);
            }
        } catch (IOException e1) {
        }
        //read bitmap_h
        Bitmap bitmapx = BitmapFactory.decodeFile(u_end_File.getAbsolutePath());
        // The renamed file is decoded only to read its height, which is stored as BMP_H.
        int bitmap_h = bitmapx.getHeight();
        try {
            bitmapx.recycle();
        } catch (Exception ex) {
        }
        bitmapx = null;
        //取照片显示的文件名
        int kh_a0 = pic_file_name.lastIndexOf("/");
        // pic_file_name as built at capture contains no "/", so sub_pic_name normally equals it;
        // otherwise only the last path part is kept.
        String sub_pic_name = pic_file_name;
        if (kh_a0 >= 0) {
            sub_pic_name = sub_pic_name.substring(kh_a0 + 1);//本地显示 无路径
        }

        String table_name = "zzb_pic_table";
        String str_sql = "";
        try {
            DBHelper dbHelper = new DBHelper(Edit_ywy_rb_Activity.this);
            str_sql = "select zt,dz,pic_sm from " + table_name + " where file_name='" + sqlStr(sub_pic_name) + "'";
            Cursor c = dbHelper.query(str_sql);
            // An earlier row for the same file name is deleted first, so saving under the same
            // name again leaves a single row.
            if (c != null && c.getCount() > 0) {
                str_sql = "delete from " + table_name + " where file_name='" + sqlStr(sub_pic_name) + "'";
                dbHelper.execSQL(str_sql);
            }
            if (c != null) c.close();
            String lb_this_table = "zzb_pic_table";
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
            String t_rq = dateFormat.format(new Date());
            // ywy_name, cxy_name, lo and la are stored as fixed literal strings, zt as "1", and rq
            // as the save time.
            String sql_insert = " Insert into " + lb_this_table + "(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm)"
                    + " values('" + sqlStr(sub_pic_name) + "','" + "ywy_name+" + "','" + "" + "','" + "cxy_name" + "','" + "1" + "','" + "" + "'"
                    + ",'" + "lo" + "','" + "la" + "','" + t_rq + "','" + bitmap_h + "','" + "" + "','" + "" + "')";
            dbHelper.execSQL(sql_insert);
            dbHelper.close();
        } catch (Exception e) {
            //需要建
            DBHelper dbHelper = new DBHelper(Edit_ywy_rb_Activity.this);
            // Any exception in the block above sends control here, not only a missing table.
            // The table is created when it is missing, keeping the stored photo rows, and this
            // photo is inserted.
            str_sql = "create table if not exists zzb_pic_table (_id integer primary key autoincrement,"
                    + "ywy_name text,zd_name text,cxy_name text,file_name text,zt text,bz_msg text,lo text,la text,dz text,pic_sm text,rq text,BMP_H text)";
            dbHelper.execSQL(str_sql);
            //保存
            String lb_this_table = "zzb_pic_table";
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
            String t_rq = dateFormat.format(new Date());
            String sql_insert = " Insert into " + lb_this_table + "(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm)"
                    + " values('" + sqlStr(sub_pic_name) + "','" + "ywy_name+" + "','" + "" + "','" + "cxy_name" + "','" + "1" + "','" + "" + "'"
                    + ",'" + "lo" + "','" + "la" + "','" + t_rq + "','" + bitmap_h + "','" + "" + "','" + "" + "')";
            dbHelper.execSQL(sql_insert);
            dbHelper.close();
            Toast.makeText(getApplicationContext(), "本照片暂存", Toast.LENGTH_LONG).show();
        }
        //保存照片名
        SharedPreferences share = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
        // The name written here is what onResume adopts into pic_name when this screen has none.
        share.edit().putString("Camera_pic_name", sub_pic_name).commit();

        //照片文件名去路径 照片名
        Intent intent = new Intent();
        // This result is replaced if the screen later closes through submit or temporary save,
        // since both call setResult again.
        intent.putExtra("PIC_FILE_NAME", sub_pic_name);
        intent.putExtra("CZ", "1");//修改图片名

        Edit_ywy_rb_Activity.this.setResult(RESULT_OK, intent);

        if (PIC_FLAG.equals("2")) {//必选
            if (pic_name.length() > 0) {
                picOk.setText("照片（必须，已有）");
            } else {
                picOk.setText("照片（必须，无）");
            }
        } else if (PIC_FLAG.equals("1")) {//可选
            if (pic_name.length() > 0) {
                picOk.setText("照片（可选，已有）");
            } else {
                picOk.setText("照片（可选，无）");
            }
        } else {//无需
            picOk.setText("无需照片");
            picOk.setEnabled(false);
        }

        // Always returns "ok:"; pic_alert does not use the value.
        return "ok:";
    }

    /**
     * 照片上传
     * 立即上传
     */
    private String pic_upload() {
        // Uploads myImage.jpg from a worker thread as a raw POST body and returns "" at once; the
        // outcome arrives later through handler and zzb_Handler.
        new Thread() {//线程 上传
            public void run() {
                String filePath = config.init_zzb_sd_card_filex();
                String urlPath = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/pic_upload.jsp";
                // These locals shadow the fields of the same names and are read fresh from
                // SETTING_PREF.
                SharedPreferences share1 = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String user_name = share1.getString("user_name", "");
                String code = share1.getString("code", "");
                String Msession = share1.getString("Msession", "");
                String t_pic_name = pic_file_name; //照片名

                Message message = new Message();
                try {
                    // 上传文件
                    String sq = "";
                    int kh_a0 = t_pic_name.lastIndexOf("/");
                    if (kh_a0 >= 0) {
                        t_pic_name = t_pic_name.substring(kh_a0 + 1);//本地显示 无路径
                    }
                    // pic_name takes the new name only after a successful upload, on the main
                    // thread.
                    final String up_pic_name = t_pic_name;//显示文件名
                    // The body starts with a header naming the company and the file, prefixed by
                    // its length padded to three characters. Example: code A1 and file
                    // RB_li_3_X.jpg give and-A1:RB_li_3_X.jpg, 20 characters, sent as "20
                    // and-A1:RB_li_3_X.jpg".
                    sq = "and-" + code + ":" + t_pic_name;

                    HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
                    // 设置输出
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    // 设置通用的请求属性
                    conn.setRequestMethod("POST");
                    int sqlen = sq.length();
                    conn.connect();

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    try {
                        // 以三位的长度前缀开头
                        StringBuilder sb = new StringBuilder();
                        // Lengths 1 to 9 get two spaces and 10 to 99 one space; for any other
                        // length no header is written and the body begins with the image bytes.
                        if (sqlen > 0 && sqlen < 10) {
                            sb.append(sqlen + "  " + sq);
                        } else if (sqlen > 9 && sqlen < 100) {
                            sb.append(sqlen + " " + sq);
                        }
                        dos.write(sb.toString().getBytes());
                        // 读取文件
                        String this_file_name = filePath + "myImage.jpg";
                        File sfile = new File(this_file_name);
                        DataInputStream dis = new DataInputStream(new FileInputStream(sfile));
                        try {
                            byte[] buffer = new byte[2048];
                            int length = -1;

                            // Copies the file in 2048-byte chunks straight after the header, with
                            // no multipart wrapping.
                            while ((length = dis.read(buffer)) != -1) {
                                dos.write(buffer, 0, length);
                            }
                        } finally {
                            dis.close();
                        }

                        dos.flush();
                    } finally {
                        dos.close();
                    }
                    // The reply is read as UTF-8 with its lines joined without separators, and
                    // success requires the joined text to be exactly "ok:".
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    StringBuffer sbb = new StringBuffer();
                    String str;
                    try {
                        while ((str = br.readLine()) != null) {
                            sbb.append(str);
                        }
                    } finally {
                        br.close();
                        conn.disconnect();
                    }
                    message = new Message();
                    if ("ok:".equals(sbb.toString())) {
                        //上传成功
                        Edit_ywy_rb_Activity.this.handler.post(new Runnable() {
                            public void run() {
                                // This runs on the main thread through handler, and pic_name
                                // changes only here, after the server accepted the file.
                                pic_name = up_pic_name;
                                if (PIC_FLAG.equals("2")) {//必选
                                    if (pic_name.length() > 0) {
                                        picOk.setText("照片（必须，已有）");
                                    } else {
                                        picOk.setText("照片（必须，无）");
                                    }
                                } else if (PIC_FLAG.equals("1")) {//可选
                                    if (pic_name.length() > 0) {
                                        picOk.setText("照片（可选，已有）");
                                    } else {
                                        picOk.setText("照片（可选，无）");
                                    }
                                } else {//无需
                                    picOk.setText("无需照片");
                                    picOk.setEnabled(false);
                                }
                                Toast.makeText(Edit_ywy_rb_Activity.this, "正确上传", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Edit_ywy_rb_Activity.this.handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(Edit_ywy_rb_Activity.this, "上传失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // This message has what 0, which matches no case in handleMessage but still
                    // hides the spinner and re-enables btnOk.
                    Edit_ywy_rb_Activity.this.zzb_Handler.sendMessage(message);
                } catch (Exception e) {
                    // Any exception, including a failed connection or a missing file, shows the
                    // network error alert through message 3.
                    message = new Message();
                    message.what = 3;
                    Edit_ywy_rb_Activity.this.zzb_Handler.sendMessage(message);
                }
            }
        }.start();
        return "";
    }

}
