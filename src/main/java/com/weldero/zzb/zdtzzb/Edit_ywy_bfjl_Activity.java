/*
 * Shows one visit-record item as an editable form, lets the user attach a camera photo, and sends
 * the answer to the server or stores it in a local SQLite table. onCreate reads the item from the
 * launching intent and from saved state, builds checkboxes, a free-text box or typed input fields
 * according to TX, and records a baseline answer string. submit and p_save both flatten the form
 * into a caret-separated da_msg. submit posts it on a worker thread and p_save writes
 * zzb_bfjl_table; both report through zzb_Handler, which returns position, pic_name and da_msg to
 * the caller and closes the screen. Photos go from the camera intent through onActivityResult,
 * which shrinks and stamps the picture into myImage.jpg, to pic_alert, where the user uploads it,
 * saves it under pic_file_name, or drops it; pic_name must be non-empty before an item with
 * PIC_FLAG "2" is accepted.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
 * State lives in fields shared by the UI callbacks, two worker threads and zzb_Handler. The worker
 * threads in submit and pic_upload do not touch views; they hand their outcome to the main thread
 * through zzb_Handler or handler.
 */
public class Edit_ywy_bfjl_Activity extends Activity {
    private static int RESIZE_BMP_w = 0;

    private String sd_card_zzb_path;

    /**
     * Request code for the camera intent. The camera permission request also uses 1, but that
     * answer arrives in onRequestPermissionsResult, not onActivityResult.
     */
    private final static int PHOTO_GRAPH = 1;// 拍照
    private Button btnOk, btnCancel, picOk;
    private TextView title, yq;
    private EditText msg, xzt_bz;
    private Bitmap bmp;
    String Msession;
    private int xh = 1;
    /**
     * Built on the main thread with the default constructor, so it is bound to the main looper;
     * pic_upload's worker posts the UI updates for a finished upload through it.
     */
    private Handler handler = new Handler();
    int xx = 0;
    /**
     * Name of the photo attached to this item, empty when there is none. submit and p_save check
     * it for PIC_FLAG "2", makeEntity sends it, get_da_msg appends it, and pic_save, a successful
     * pic_upload or onResume set it.
     */
    private String pic_name = "";
    /**
     * Built by the camera button. pic_save renames myImage.jpg to this name, and pic_upload sends
     * it as the image id.
     */
    private String pic_file_name;

    String user_name, code, WDMC;
    /**
     * FileProvider Uri of xxx.jpg handed to the camera as its output target.
     */
    private Uri picx_uri;
    private Handler zzb_Handler;
    private String server_time = "";
    String err_msg = "";
    /**
     * Server reply written by submit's worker thread; the handler shows it for message 2 and
     * writes it into dw_name for message 8.
     */
    String result = "";

    String user_code = "";
    String KT_CODE;
    String position, TX, N_XH;
    /**
     * Item values taken from the intent extras; the same keys are written in onSaveInstanceState
     * and read back in onCreate.
     */
    String PIC_FLAG, KH_CODE = "", Title, kh_name_s, YQ, ADAAN, BDAAN, XG_FLAG, SERVER_DATE, LXJL = "";
    String la, lo, jl_kh;
    String dir_code;
    /**
     * Prefix of photo file names: "BF" by default, otherwise the part of KT_CODE after its last
     * underscore.
     */
    String pic_str = "";
    /**
     * Flattened answer built by submit or p_save and returned to the caller as the "da_msg" extra.
     */
    String da_msg = "";

    /**
     * Id of the date field most recently focused or clicked; message 12 writes the chosen date
     * into the EditText with this id.
     */
    int onclick_v = 0;

    /**
     * Date picked in the dialog as year.month.day with no zero padding. DatePicker months start at
     * 0, so month index 0 and day 5 give "<year>.1.5".
     */
    String d_str = "";
    LinearLayout ll;
    TextView dz_msg;
    /**
     * One 0 or 1 per checkbox for TX "0", indexed by checkbox id. It is filled from BDAAN after
     * the boxes are built and is kept current by their listeners.
     */
    int[] checks;

    /**
     * One answer per EditText for TX "2", indexed by the field's view id.
     */
    String[] daan_str;

    String pic_msg;
    /**
     * get_da_msg result taken once the form was first built; Cancel compares against it to decide
     * whether to ask before leaving.
     */
    String s_da_msg = "";
    int xxxx = 10;
    /**
     * Set to 1 when the camera button gets past the permission check; onResume reads the
     * Camera_pic_name preference only after that.
     */
    int pic_flag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why both calls come
        // first.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_ywy_rb_activity);
        setTitle("填写现场记录");

        // Pads the root view by the system bar insets so the form is not drawn under the status or
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Button btn1 = (Button) findViewById(R.id.title_left);
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn1 = (Button) findViewById(R.id.title_center);
        btn1.setText("填写现场记录");

        Button btn2 = (Button) findViewById(R.id.title_right);
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        config.err_program = "Edit_ywy_bfjl_Activity.java";

        sd_card_zzb_path = config.init_zzb_sd_card_filex();

        Intent intent = getIntent();
        // Location and jl_kh come from the caller and are sent or stored with the record without
        // being shown.
        la = intent.getStringExtra("la");
        lo = intent.getStringExtra("lo");
        jl_kh = intent.getStringExtra("jl_kh");

        // MODE_MULTI_PROCESS settings shared with the rest of the app; the session, user name,
        // code and WDMC are read from them.
        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",
                MODE_MULTI_PROCESS);
        Msession = settings.getString("Msession", "");

        user_name = settings.getString("user_name", "");
        code = settings.getString("code", "");
        WDMC = settings.getString("WDMC", "");

        // Clears any photo name left by an earlier screen so onResume cannot attach it to this
        // item.
        SharedPreferences sp_pic_name = config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
        sp_pic_name.edit().putString("Camera_pic_name", "").commit();

        position = getIntent().getStringExtra("position");
        TX = getIntent().getStringExtra("TX");
        N_XH = getIntent().getStringExtra("N_XH");

        PIC_FLAG = getIntent().getStringExtra("PIC_FLAG");
        KH_CODE = getIntent().getStringExtra("KH_CODE");

        KT_CODE = getIntent().getStringExtra("KT_CODE");
        // Defaulting to empty keeps the length check and substring below from seeing null.
        if (KT_CODE == null) KT_CODE = "";

        pic_str = "BF";
        // Example: KT_CODE "A_B_C" gives "C". A KT_CODE with no underscore makes lastIndexOf
        // return -1, so the whole code becomes the prefix.
        if (KT_CODE.length() > 0) {
            pic_str = KT_CODE.substring(KT_CODE.lastIndexOf("_") + 1);
        }

        SERVER_DATE = getIntent().getStringExtra("SERVER_DATE");
        Title = getIntent().getStringExtra("Title");

        kh_name_s = getIntent().getStringExtra("kh_name_s");
        YQ = getIntent().getStringExtra("YQ");

        pic_name = getIntent().getStringExtra("pic_name");
        pic_msg = getIntent().getStringExtra("pic_msg");

        ADAAN = getIntent().getStringExtra("ADAAN");
        BDAAN = getIntent().getStringExtra("BDAAN");

        XG_FLAG = getIntent().getStringExtra("XG_FLAG");

        LXJL = getIntent().getStringExtra("LXJL");
        if (LXJL == null) LXJL = "";
        // On recreation the saved values replace the intent's; they are applied again at the end
        // of onCreate.
        if (savedInstanceState != null) {
            position = savedInstanceState.getString("position");
            TX = savedInstanceState.getString("TX");
            N_XH = savedInstanceState.getString("N_XH");
            PIC_FLAG = savedInstanceState.getString("PIC_FLAG");
            KH_CODE = savedInstanceState.getString("KH_CODE");
            KT_CODE = savedInstanceState.getString("KT_CODE");
            pic_str = savedInstanceState.getString("pic_str");
            SERVER_DATE = savedInstanceState.getString("SERVER_DATE");
            Title = savedInstanceState.getString("Title");
            YQ = savedInstanceState.getString("YQ");
            pic_name = savedInstanceState.getString("pic_name");
            pic_msg = savedInstanceState.getString("pic_msg");
            ADAAN = savedInstanceState.getString("ADAAN");
            BDAAN = savedInstanceState.getString("BDAAN");
            XG_FLAG = savedInstanceState.getString("XG_FLAG");
            LXJL = savedInstanceState.getString("LXJL");
        }

        picOk = (Button) findViewById(R.id.picOk);
        picOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the click only asks for it with code 1 and returns.
                // onRequestPermissionsResult then tells the user to tap again.
                if ((ContextCompat.checkSelfPermission(Edit_ywy_bfjl_Activity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(Edit_ywy_bfjl_Activity.this,
                            new String[]{Manifest.permission.CAMERA}, 1);
                    return;
                }

                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",
                        MODE_MULTI_PROCESS);
                SharedPreferences settings_pic_name = config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
                // Clears the shared photo name before the new shot, so any name onResume picks up
                // afterwards was written after this capture started.
                settings_pic_name.edit().putString("Camera_pic_name", "").commit();

                pic_flag = 1;

                String sd_card_zzb_path = config.init_zzb_sd_card_filex();
                // The camera writes the full-size shot to xxx.jpg in the app's card directory
                // through a FileProvider Uri under this package's ".fileprovider" authority;
                // onActivityResult reads the same path.
                File tempFile = new File(sd_card_zzb_path + "xxx.jpg");
                String authority = getPackageName() + ".fileprovider";
                picx_uri = FileProvider.getUriForFile(Edit_ywy_bfjl_Activity.this, authority, tempFile);
                // Example: pic_str "C", user_name "u1", KH_CODE "K01", N_XH "3" and SERVER_DATE
                // "S" give "C_u1_K01_3_S.jpg".
                pic_file_name = pic_str + "_" + user_name + "_" +
                        KH_CODE + "_" + N_XH + "_" + SERVER_DATE + ".jpg";

                Uri uri = Uri.fromFile(new File(config.init_zzb_sd_card_file(Edit_ywy_bfjl_Activity.this) +
                        "1.jpg"));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                getPackageManager().getLaunchIntentForPackage("com.android.camera");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // With EXTRA_OUTPUT set, the camera saves the picture to that Uri instead of
                // returning a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, picx_uri);
                startActivityForResult(intent, PHOTO_GRAPH);
            }
        });

        Button btnpic = (Button) this.findViewById(R.id.view_pic);
        btnpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing needs pic_name, which is set by a local save or a successful upload. The
                // page address carries code and pic_name.
                if (pic_name.length() <= 0) {
                    showAlert("拍照并上传后，才能查看已上传的照片。");
                    return;
                }

                String pic_view_url = config.http_https + config.PIC_SERVER
                        + "/zdt/zzb_pic_view.jsp?flag=new&CODE=" + code + "&PIC_NAME=" + pic_name;
                // Any failure to open the viewer is ignored.
                try {
                    config.zzb_open_url_activity(Edit_ywy_bfjl_Activity.this, pic_view_url);
                } catch (Exception e) {
                }
            }
        });

        Button btnhelp = (Button) this.findViewById(R.id.btnHelp);
        btnhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ss = "如果拍照上传出错，请：" + "\n●调整照相机照片大小（分辨率），多个选项都试试；"
                        + "\n●分别试试前置或后置摄像头；" + "\n●手机中内容太多，删除或卸载一部分；"
                        + "\n●照相机软件不稳定，可关机重启一下试试。\n"
                        + "\n●如仍无法解决请及时联系客服。\n"
                        + "\n      重要照片，为确认正确上传，请点《查看》按钮。"
                ;

                showAlert(ss);
            }
        });

        // PIC_FLAG "2" means a photo is required and "1" optional; any other value disables the
        // button. The handler, pic_save and pic_upload repeat this label logic after the photo
        // changes.
        if (PIC_FLAG.equals("2")) {
            if (pic_name.length() > 0) {
                picOk.setText("照片（必须，已有）");
            } else {
                picOk.setText("照片（必须，无）");
            }
        } else if (PIC_FLAG.equals("1")) {
            if (pic_name.length() > 0) {
                picOk.setText("照片（可选，已有）");
            } else {
                picOk.setText("照片（可选，无）");
            }
        } else {
            picOk.setText("无需照片");
            picOk.setEnabled(false);
        }
        title = (TextView) findViewById(R.id.title);
        title.setText(Title);

        yq = (TextView) findViewById(R.id.yq);
        yq.setText(YQ);

        msg = (EditText) findViewById(R.id.msg);
        ll = (LinearLayout) findViewById(R.id.ll);

        // TX picks the form: "0" shows checkboxes plus a remark, "1" one free-text box holding
        // BDAAN, "2" labelled typed fields, and "3" read-only text with the photo button disabled.
        if (TX.equals("0")) {
            msg.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            // ADAAN lists checkbox labels separated by "^0,", and BDAAN holds one "^"-separated
            // answer per box followed by the remark. Example: ADAAN "A^0,B^0,C" yields boxes A, B
            // and C; with BDAAN "1^0^1^note", A and C are checked and the remark is "note".
            String remaining = ADAAN;
            StringTokenizer st0 = new StringTokenizer(BDAAN, "^");
            int icc = 0;
            // A leading "^0," is dropped and the loop goes on; text with no further separator
            // becomes the last label.
            while (remaining.length() > 0) {
                int icx = remaining.indexOf("^0,");
                String label = "";
                String rest = "";
                if (icx > 0) {
                    label = remaining.substring(0, icx);
                    rest = remaining.substring(icx + 3);
                } else if (icx == 0) {
                    remaining = remaining.substring(3);
                    continue;
                } else { // icx<0
                    label = remaining;
                    rest = "";
                }
                String answer;
                // StringTokenizer skips empty tokens, so "1^^0" gives only "1" and "0". Boxes left
                // without a token stay unchecked.
                if (st0.hasMoreTokens()) {
                    answer = st0.nextToken();
                } else {
                    answer = "0";
                }
                if (answer == null) answer = "0";

                CheckBox cb = new CheckBox(this);
                // Checkbox ids 0, 1, 2… equal their indexes in checks, which the listener relies
                // on.
                cb.setId(icc);
                // setChecked runs before the listener is attached, so the starting state does not
                // go through the listener; checks is still null at this point.
                if (answer.equals("1")) cb.setChecked(true);
                else cb.setChecked(false);
                cb.setText(label);
                ll.addView(cb);
                OnCheckedChangeListener och_one = new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checks[buttonView.getId()] = 1;
                        } else {
                            checks[buttonView.getId()] = 0;
                        }
                    }
                };
                cb.setOnCheckedChangeListener(och_one);
                icc++;
                remaining = rest;
            }
            // checks is sized to the box count only after the loop and filled from a fresh
            // tokenizer over BDAAN. That tokenizer is then positioned on the remark token.
            checks = new int[icc];
            StringTokenizer st = new StringTokenizer(BDAAN, "^");
            for (int i = 0; i < checks.length; i++) {
                checks[i] = 0;
                String answer;
                if (st.hasMoreTokens()) answer = st.nextToken();
                else answer = "0";
                if (answer.equals("1")) {
                    checks[i] = 1;
                } else {
                    checks[i] = 0;
                }
            }

            String bz = "";
            if (st.hasMoreTokens()) bz = st.nextToken();
            else bz = "";
            // The remark field takes the id after the last checkbox, so it does not collide with
            // any checkbox id.
            xzt_bz = new EditText(this);
            xzt_bz.setHint("备注，50字内");
            xzt_bz.setText(bz);
            xzt_bz.setId(icc);
            ll.addView(xzt_bz);
        } else if (TX.equals("1")) {
            msg.setVisibility(View.VISIBLE);
            msg.setText(BDAAN);
            ll.setVisibility(View.GONE);
        } else if (TX.equals("3")) {
            msg.setVisibility(View.VISIBLE);
            msg.setText(BDAAN);
            // Type "3" shows BDAAN as disabled text; submit and p_save refuse it with a toast.
            msg.setEnabled(false);
            ll.setVisibility(View.GONE);
            picOk.setText("该项目无需填报，请按要求执行");
            picOk.setEnabled(false);
        } else if (TX.equals("2")) {
            msg.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            // For type "2", ADAAN is a series of optional labels, each followed by "[*", a type
            // letter and "]": n number, t phone, s text, d date. Example: "Name[*s]Age[*n]End"
            // gives a text field labelled Name, a number field labelled Age and a closing TextView
            // "End". Each field starts with the next BDAAN token.
            String remaining = ADAAN;
            StringTokenizer st = new StringTokenizer(BDAAN, "^");
            int icc = 0;
            while (remaining.length() > 0) {
                int icx = remaining.indexOf("[*");
                if (icx > 0) {
                    // 标题在前，[*类型...] 在后
                    String label = remaining.substring(0, icx);
                    // rest begins just after "[*"; its first character is the type letter, and
                    // everything up to "]" is the type spec.
                    String rest = remaining.substring(icx + 2);
                    int icx_end = rest.indexOf("]");
                    String tx_def;
                    if (icx_end >= 0) {
                        tx_def = rest.substring(0, icx_end);
                    } else {
                        tx_def = rest;
                    }
                    String tx_str = tx_def.substring(0, 1); // n=数字，t=电话，s=文字，d=日期
                    // When no "]" follows, icx_end is -1 and remaining becomes the whole of rest.
                    remaining = rest.substring(icx_end + 1);

                    String answer;
                    if (st.hasMoreTokens()) {
                        answer = st.nextToken();
                    } else {
                        answer = "";
                    }

                    if (answer == null) answer = "";

                    TextView tv = new TextView(this);
                    tv.setText(label);
                    ll.addView(tv);
                    EditText et = new EditText(this);
                    et.setText(answer);
                    // Field ids run 0, 1, 2… across both the labelled and unlabelled branches. The
                    // refill loop below, submit, p_save and get_da_msg find the fields again by
                    // these ids.
                    et.setId(icc);
                    ll.addView(et);
                    icc++;
                    // Number fields use the phone keypad, cap input at 20 characters, and strip
                    // anything other than digits, "." and "-".
                    if (tx_str.equals("n")) { // 数字，带.-
                        et.setHint("只能是数字");
                        et.setHintTextColor(Color.LTGRAY);
                        et.setInputType(InputType.TYPE_CLASS_PHONE);    //设置输入类型为电话号码键盘
                        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
                        et.setFilters(filters);

                        et.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                                try {
                                    String str = s.toString();
                                    String allowed = "1234567890.-";
                                    // Every character is checked, and any other character is
                                    // removed, wherever it was typed or pasted.
                                    String ok_str = config.onlyChars(str, allowed);
                                    if (ok_str.length() != str.length()) {
                                        // Replacing the text fires afterTextChanged again, but the
                                        // cleaned text passes the length comparison, so the second
                                        // call changes nothing.
                                        s.replace(0, s.length(), ok_str);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else if (tx_str.equals("t")) {
                        // Phone fields get the phone keypad and a 20-character cap but no
                        // character filter.
                        et.setHint("只能输入电话号码");
                        et.setHintTextColor(Color.LTGRAY);
                        et.setInputType(InputType.TYPE_CLASS_PHONE);    //设置输入类型为电话号码键盘
                        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
                        et.setFilters(filters);
                    } else if (tx_str.equals("s")) {
                        // Text fields are capped at 50 characters.
                        et.setHint("可输入文字");
                        et.setHintTextColor(Color.LTGRAY);
                        InputFilter[] filters = {new InputFilter.LengthFilter(50)};
                        et.setFilters(filters);
                    } else if (tx_str.equals("d")) {
                        // With no key listener and input type TYPE_NULL, the field takes no
                        // typing; its value comes from the date dialog.
                        et.setHint("点击选择日期");
                        et.setHintTextColor(Color.LTGRAY);
                        et.setKeyListener(null);
                        et.setInputType(InputType.TYPE_NULL);
                        OnFocusChangeListener od = new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // On focus the field becomes the date target and the soft keyboard
                                // is hidden for it.
                                if (v.hasFocus()) {
                                    onclick_v = v.getId();
                                    InputMethodManager imm = (InputMethodManager) Edit_ywy_bfjl_Activity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(((EditText) Edit_ywy_bfjl_Activity.this.findViewById(onclick_v)).getWindowToken(), 0);
                                }
                            }
                        };
                        et.setOnFocusChangeListener(od);

                        OnClickListener oclick1 = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens a DatePicker dialog. OK stores the date in d_str and sends
                                // message 12, and the handler writes d_str into the field whose id
                                // is onclick_v; Cancel changes nothing.
                                onclick_v = v.getId();
                                LayoutInflater factory = LayoutInflater.from(Edit_ywy_bfjl_Activity.this);
                                final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
                                Dialog dialog = new AlertDialog.Builder(Edit_ywy_bfjl_Activity.this)
                                        .setTitle("选择日期")
                                        .setView(textEntryView)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                DatePicker dt = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                                                d_str = "" + dt.getYear() + "." + (dt.getMonth() + 1) + "." + dt.getDayOfMonth();

                                                Message msg2 = new Message();
                                                msg2.what = 12;
                                                zzb_Handler.sendMessage(msg2);
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).create();

                                dialog.show();

                            }
                        };

                        et.setOnClickListener(oclick1);
                    }
                } else if (icx == 0) {
                    // 没有标题，直接是 [*类型...]
                    String answer;
                    // A spec with no label in front gets an EditText and no TextView; the field is
                    // created before its type letter is read.
                    if (st.hasMoreTokens()) {
                        answer = st.nextToken();
                    } else {
                        answer = "";
                    }

                    if (answer == null) answer = "";
                    EditText et2 = new EditText(this);
                    et2.setText(answer);
                    et2.setId(icc);
                    ll.addView(et2);
                    icc++;

                    // Drops "[*", reads the type letter, then cuts through the next "]". Without a
                    // "]", remaining is left starting at the type letter.
                    remaining = remaining.substring(2);
                    String tx_str = remaining.substring(0, 1);
                    int icx_end = remaining.indexOf("]");
                    if (icx_end >= 0) {
                        remaining = remaining.substring(icx_end + 1);
                    }

                    if (tx_str.equals("n")) {
                        et2.setHint("只能是数字");
                        et2.setInputType(InputType.TYPE_CLASS_PHONE);    //设置输入类型为电话号码键盘
                        et2.setHintTextColor(Color.LTGRAY);
                        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
                        et2.setFilters(filters);

                        et2.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                                try {
                                    String str = s.toString();
                                    String allowed = "1234567890.-";
                                    // Only the last character is checked: an allowed one stores
                                    // the whole text in daan_str at index onclick_v, and any other
                                    // is deleted. When the text is emptied, substring throws and
                                    // the catch ignores the change.
                                    String last_str = str.substring(str.length() - 1, str.length());
                                    if (allowed.indexOf(last_str) >= 0) {
                                        daan_str[onclick_v] = str;
                                    } else {
                                        s.delete(str.length() - 1, str.length());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else if (tx_str.equals("s")) {
                        et2.setHint("可输入文字");
                        et2.setHintTextColor(Color.LTGRAY);
                        InputFilter[] filters = {new InputFilter.LengthFilter(50)};
                        et2.setFilters(filters);

                        et2.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String str = s.toString();
                                // Each edit is copied into daan_str at index onclick_v.
                                daan_str[onclick_v] = str;
                            }
                        });
                    } else if (tx_str.equals("d")) {

                        et2.setHint("点击选择日期");
                        et2.setHintTextColor(Color.LTGRAY);
                        et2.setKeyListener(null);
                        et2.setInputType(InputType.TYPE_NULL);
                        OnFocusChangeListener od = new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (v.hasFocus()) {
                                    onclick_v = v.getId();
                                    InputMethodManager imm = (InputMethodManager) Edit_ywy_bfjl_Activity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(((EditText) Edit_ywy_bfjl_Activity.this.findViewById(onclick_v)).getWindowToken(), 0);
                                }
                            }
                        };
                        et2.setOnFocusChangeListener(od);

                        OnClickListener oclick1 = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onclick_v = v.getId();
                                LayoutInflater factory = LayoutInflater.from(Edit_ywy_bfjl_Activity.this);
                                final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
                                Dialog dialog = new AlertDialog.Builder(Edit_ywy_bfjl_Activity.this)
                                        .setTitle("选择日期")
                                        .setView(textEntryView)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                DatePicker dt = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                                                d_str = "" + dt.getYear() + "." + (dt.getMonth() + 1) + "." + dt.getDayOfMonth();

                                                // This branch also copies the date into daan_str
                                                // before the handler updates the field.
                                                daan_str[onclick_v] = d_str;
                                                Message msg2 = new Message();
                                                msg2.what = 12;
                                                zzb_Handler.sendMessage(msg2);
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).create();

                                dialog.show();

                            }
                        };
                        et2.setOnClickListener(oclick1);

                    }
                } else { // icx<0,最后一行
                    // Text after the last spec becomes a plain label, and clearing remaining ends
                    // the loop.
                    String label = remaining;
                    TextView tv = new TextView(this);
                    tv.setText(label);
                    ll.addView(tv);
                    remaining = "";
                }
            }

            // The fields are then refilled by splitting BDAAN by hand, which keeps the empty
            // answers that StringTokenizer skipped. Example: with BDAAN "Tom^^5" over three
            // fields, the tokenizer gave "Tom" and "5" to fields 0 and 1; this pass sets them to
            // "Tom", "" and "5".
            daan_str = new String[icc];
            st = new StringTokenizer(BDAAN, "^");
            for (int i = 0; i < daan_str.length; i++) {
                daan_str[i] = "";
                // BDAAN is consumed as the loop runs. Afterwards it holds only what lies beyond
                // the last field, and once it is used up the remaining fields get empty text.
                int it = BDAAN.indexOf("^");
                String answer = BDAAN;
                if (it >= 0) {
                    answer = answer.substring(0, it);
                    BDAAN = BDAAN.substring(it + 1);
                } else BDAAN = "";

                if (answer == null) answer = "";
                daan_str[i] = answer;

                // Index i is the id given to the i-th field above; label TextViews have no id and
                // are never matched here.
                EditText et = (EditText) findViewById(i);
                et.setText(answer);
            }
        }
        // Baseline for Cancel, taken once every field holds its starting value.
        s_da_msg = get_da_msg();

        err_msg = getString(R.string.net_err).toString();


        // Runs on the main thread and handles each outcome: 1 server accepted, 2 show the server
        // reply, 3 network error, 8 reply into dw_name, 9 refresh the photo label, 12 date into
        // field onclick_v, 30 saved locally. For every code the spinner is hidden and btnOk
        // enabled again at the end.
        zzb_Handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                btnOk.setEnabled(true);
                if (msg.what == 1) {
                    String zt = "";
                    SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",
                            MODE_MULTI_PROCESS);
                    // zt from the shared settings chooses between the longer success toast naming
                    // WDMC and the short one.
                    zt = settings.getString("zt", "");
                    if (zt == null) zt = "";
                    if (zt.equals("0")) {
                        Toast.makeText(getApplicationContext(), "正确提报。管理人员可在电脑“" + WDMC + "管理-》拜访记录”功能查看。",
                                Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "正确提报。管理人员可在电脑“" + WDMC + "管理-》拜访记录”功能查看。",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "正确提报。", Toast.LENGTH_LONG).show();
                    }

                    // The caller gets the item's position, photo name and answer; setResult must
                    // come before finish for the extras to be delivered.
                    Intent mIntent = new Intent();
                    mIntent.putExtra("position", "" + position);
                    mIntent.putExtra("pic_name", pic_name + "");
                    mIntent.putExtra("da_msg", da_msg + "");

                    setResult(RESULT_OK, mIntent);

                    finish();
                } else if (msg.what == 2) {
                    // ss starts as a fallback, but submit's worker has already set result,
                    // replacing null with empty.
                    String ss = "未知错误";
                    try {
                        ss = result;
                        showAlert(ss);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 3) {// 通讯异常信息
                    try {
                        showAlert(err_msg);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 8) {
                    TextView down_msg = (TextView) findViewById(R.id.dw_name);
                    down_msg.setText(result);
                } else if (msg.what == 9) {
                    //提示是否已拍照
                    if (PIC_FLAG == null) PIC_FLAG = "1";
                    // The defaults keep the label logic from failing on null after onResume adopts
                    // a photo name.
                    if (pic_name == null) pic_name = "";
                    if (PIC_FLAG.equals("2")) {
                        if (pic_name.length() > 0) {
                            picOk.setText("照片（必须，已有）");
                        } else {
                            picOk.setText("照片（必须，无）");
                        }
                    } else if (PIC_FLAG.equals("1")) {
                        if (pic_name.length() > 0) {
                            picOk.setText("照片（可选，已有）");
                        } else {
                            picOk.setText("照片（可选，无）");
                        }
                    } else {
                        picOk.setText("无需照片");
                        picOk.setEnabled(false);
                    }
                } else if (msg.what == 12) {
                    EditText et = (EditText) findViewById(onclick_v);
                    et.setText(d_str);
                } else if (msg.what == 30) {
                    // Local save finished: the same result extras as a successful submit are
                    // returned, then the screen closes.
                    Toast.makeText(getApplicationContext(), "已暂存。", Toast.LENGTH_LONG).show();

                    Intent mIntent = new Intent();
                    mIntent.putExtra("position", "" + position);
                    mIntent.putExtra("pic_name", pic_name + "");
                    mIntent.putExtra("da_msg", da_msg + "");

                    setResult(RESULT_OK, mIntent);

                    finish();
                }

                setProgressBarIndeterminateVisibility(false);
                try {
                    btnOk.setEnabled(true);
                } catch (Exception e) {
                }

                return true;
            }
        });

        dir_code = user_code;
        sd_card_zzb_path = config.init_zzb_sd_card_filex();

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button and shows the spinner at once. submit turns the button back
                // on first thing and disables it again only when it starts the request.
                btnOk.setEnabled(false);
                setProgressBarIndeterminateVisibility(true);
                submit();
            }
        });

        Button pb_seve = (Button) findViewById(R.id.p_save);
        pb_seve.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                p_save();
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancel();
            }
        });
        // Reapplies the saved values after the form is built, which also puts back the BDAAN that
        // the type "2" parsing shortened.
        if (savedInstanceState != null) {
            position = savedInstanceState.getString("position");
            TX = savedInstanceState.getString("TX");
            N_XH = savedInstanceState.getString("N_XH");
            PIC_FLAG = savedInstanceState.getString("PIC_FLAG");
            KH_CODE = savedInstanceState.getString("KH_CODE");
            KT_CODE = savedInstanceState.getString("KT_CODE");
            pic_str = savedInstanceState.getString("pic_str");
            SERVER_DATE = savedInstanceState.getString("SERVER_DATE");
            Title = savedInstanceState.getString("Title");
            YQ = savedInstanceState.getString("YQ");
            pic_name = savedInstanceState.getString("pic_name");
            pic_msg = savedInstanceState.getString("pic_msg");
            ADAAN = savedInstanceState.getString("ADAAN");
            BDAAN = savedInstanceState.getString("BDAAN");
            XG_FLAG = savedInstanceState.getString("XG_FLAG");
            LXJL = savedInstanceState.getString("LXJL");
        }
    }

    // 开启全程定位
    protected void start_dw() {
        // The non-short-circuit | checks both location permissions. If either is missing the user
        // is prompted; if both are granted, nothing happens. onRequestPermissionsResult calls this
        // after a granted 5001 request.
        if ((ContextCompat.checkSelfPermission(this, config.LOCATION_mpermission[0]) != PackageManager.PERMISSION_GRANTED)
                | (ContextCompat.checkSelfPermission(this, config.LOCATION_mpermission[1]) != PackageManager.PERMISSION_GRANTED)) {
            showAlert_permission("必须《始终允许》定位，否则，锁屏后轨迹中断，会影响您的考勤。" +
                    "\n\n一旦选择《仅使用期间》，锁屏、或app进入后台，就无法定位了，因为，安卓的使用期间，就是app显示在屏幕上可以看见。点击《确定》开始设置。"
            );
            return;
        }
    }

    // 提示：打开相关权限
    private void showAlert_permission(String msg) {
        // The OK button requests config.LOCATION_mpermission with code 5001.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(Edit_ywy_bfjl_Activity.this, config.LOCATION_mpermission, 5001);
                    }
                });
        AlertDialog alert = builder.create();
        // setCancelable(true) on the built dialog overrides the builder's false, so Back or an
        // outside tap dismisses it without a request.
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // bqx stops at the first denied permission. It equals grantResults.length when all were
        // granted, and also for an empty array, which Android delivers when a request is
        // interrupted.
        int bqx = 0;
        for (bqx = 0; bqx < grantResults.length; bqx++)
            if ((grantResults[bqx] != PackageManager.PERMISSION_GRANTED)) break;

        // Any denial except a camera denial shows the location message. Code 1 comes from the
        // camera button and 5001 from the location prompt.
        if (bqx < grantResults.length && requestCode != 1) {
            // 拒绝了权限，提示进入设置进行修改。
            showAlert("您拒绝了权限：本app将无法正常运行，点击右下角《定位权限》按钮，可进入《设置app》进行修改。" +
                    "\n\n注意：定位权限必须为《始终允许》，这样，软件进入后台运行时才可以定位。");
        } else {
            // For the camera request, full permission asks the user to tap the photo button again,
            // because the click that asked for permission returned without starting the camera.
            if (requestCode == 1) {
                if (bqx >= grantResults.length) {
                    showAlert("已授权，重新点击拍照");
                } else
                    showAlert("拒绝权限:无法拍照。");
            } else if (requestCode == 5001) {
                // Location request fully granted: start_dw checks again, finds both permissions
                // granted and returns.
                start_dw();
            } else {
                // Any other request code is shown as raw text.
                showAlert("requestCode=" + requestCode);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the intent-derived strings so a recreated activity rebuilds the same item in
        // onCreate.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("position", position);
        savedInstanceState.putString("TX", TX);
        savedInstanceState.putString("N_XH", N_XH);
        savedInstanceState.putString("PIC_FLAG", PIC_FLAG);
        savedInstanceState.putString("KH_CODE", KH_CODE);
        savedInstanceState.putString("KT_CODE", KT_CODE);
        savedInstanceState.putString("pic_str", pic_str);
        savedInstanceState.putString("SERVER_DATE", SERVER_DATE);
        savedInstanceState.putString("Title", Title);
        savedInstanceState.putString("YQ", YQ);
        savedInstanceState.putString("pic_name", pic_name);
        savedInstanceState.putString("pic_msg", pic_msg);
        savedInstanceState.putString("ADAAN", ADAAN);
        savedInstanceState.putString("BDAAN", BDAAN);
        savedInstanceState.putString("XG_FLAG", XG_FLAG);
        savedInstanceState.putString("LXJL", LXJL);
    }

    // 捕获返回事件按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without repeat goes through Cancel's unsaved-change check. Returning true for every
        // key code reports every key press as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Cancel();
        }

        return true;
    }

    private void submit() {
        // Enabled first so that each early return below leaves the button usable; it is disabled
        // again just before the request starts.
        btnOk.setEnabled(true);
        if (TX.equals("3")) {
            Toast.makeText(getApplicationContext(), "无需填报", Toast.LENGTH_LONG).show();
            return;
        }
        // Answer format by type: "0" gives each check and then the remark, each followed by "^",
        // so checks {1,0,1} with remark "ok" give "1^0^1^ok^"; "2" gives each field's text plus
        // "^"; "1" gives the raw text. Any other TX leaves it empty, which fails the check below.
        da_msg = "";
        if (TX.equals("0")) {
            for (int i = 0; i < checks.length; i++)
                da_msg += checks[i] + "^";
            da_msg += xzt_bz.getText().toString() + "^";

        } else if (TX.equals("2")) {
            for (int i = 0; i < daan_str.length; i++) {
                EditText et = (EditText) findViewById(i);
                da_msg += et.getText().toString() + "^";
            }
        } else if (TX.equals("1")) {
            da_msg = msg.getText().toString();
        }
        // This fails for TX "1" with empty text, TX "2" with no fields, or an unknown TX; type "0"
        // always yields at least "^".
        if (da_msg.length() < 1) {
            Toast.makeText(getApplicationContext(), "填写不正确", Toast.LENGTH_LONG).show();
            return;
        }

        // The single & evaluates both sides. A required photo must already have a name from a save
        // or an upload.
        if (PIC_FLAG.equals("2") & pic_name.length() <= 0) {
            Toast.makeText(getApplicationContext(), "必须有照片。", Toast.LENGTH_LONG).show();
            return;
        }
        btnOk.setEnabled(false);
        setProgressBarIndeterminateVisibility(true);

        // The POST runs off the main thread. The reply goes into the shared result field, and the
        // outcome code goes to zzb_Handler: 1 when the reply starts with "ok:", 2 for any other
        // reply, 3 when httpPOST throws.
        new Thread() {
            @Override
            public void run() {
                String path = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml4.jsp";
                String body = makeEntity();
                Message msg = new Message();
                try {
                    result = config.httpPOST(path, body);
                    if (result == null) result = "";
                    if (result.startsWith("ok:")) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();

    }

    // 转义SQL字符串中的单引号
    private static String sql_str(String s) {
        // Doubles each single quote so the value fits inside a quoted SQL literal, so O'Neil
        // becomes O''Neil. String.valueOf turns null into the text "null".
        return String.valueOf(s).replace("'", "''");
    }

    private void p_save() {
        // Runs the same checks as submit, then writes the record on the main thread instead of
        // posting it.
        if (TX.equals("3")) {
            Toast.makeText(getApplicationContext(), "无需填报", Toast.LENGTH_LONG).show();
            return;
        }
        da_msg = "";
        if (TX.equals("0")) {
            for (int i = 0; i < checks.length; i++)
                da_msg += checks[i] + "^";
            da_msg += xzt_bz.getText().toString() + "^";
        } else if (TX.equals("2")) {
            for (int i = 0; i < daan_str.length; i++) {
                EditText et = (EditText) findViewById(i);
                da_msg += et.getText().toString() + "^";
            }
        } else if (TX.equals("1")) {
            da_msg = msg.getText().toString();
        }
        if (da_msg.length() < 1) {
            Toast.makeText(getApplicationContext(), "填写不正确", Toast.LENGTH_LONG).show();
            return;
        }
        if (PIC_FLAG.equals("2") & pic_name.length() <= 0) {
            Toast.makeText(getApplicationContext(), "必须先有照片。", Toast.LENGTH_LONG).show();
            return;
        }

        btnOk.setEnabled(false);

        Cursor cursor = null;
        DBHelper myHelper = new DBHelper(Edit_ywy_bfjl_Activity.this);
        // A record is keyed by KH_CODE, KT_CODE and N_XH: an existing row is updated in place,
        // otherwise a new one is inserted. CZ holds the same operation code that submit sends.
        String sql = "select _id,CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL" + " from zzb_bfjl_table where KH_CODE='" +
                sql_str(KH_CODE) + "' and KT_CODE='" + sql_str(KT_CODE) + "' and N_XH='" + sql_str(N_XH) + "'";
        try {
            cursor = myHelper.query(sql);

            cursor.getCount();
            if (cursor.getCount() > 0) {
                sql = "update zzb_bfjl_table set CZ='YWY_BFJL_SUBMIT',PIC_NAME=" + "'" + sql_str(pic_name) + "'" +
                        ",KH_CODE=" + "'" + sql_str(KH_CODE) + "'" + ",KT_CODE=" + "'" + sql_str(KT_CODE) + "'" + ",TX=" + "'" + sql_str(TX) + "'" +
                        ",N_XH=" + "'" + sql_str(N_XH) + "'" + ",Title=" + "'" + sql_str(Title) + "'" + ",msg=" + "'" + sql_str(da_msg) + "'" +
                        ",lo=" + "'" + sql_str(lo) + "'" + ",la=" + "'" + sql_str(la) + "'" + ",jl_kh=" + "'" + sql_str(jl_kh) + "'" +
                        ",LXJL=" + "'" + sql_str(LXJL) + "'" +
                        " where KH_CODE='" + sql_str(KH_CODE) + "' and KT_CODE='" + sql_str(KT_CODE) + "' and N_XH='" + sql_str(N_XH) + "'";

                myHelper.execSQL(sql);
            } else {
                sql = "Insert into zzb_bfjl_table(CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL) values('YWY_BFJL_SUBMIT'" + "," +
                        "'" + sql_str(pic_name) + "','" + sql_str(KH_CODE) + "','" + sql_str(KT_CODE) + "','" + sql_str(TX) + "','" + sql_str(N_XH) + "','" +
                        sql_str(Title) + "','" + sql_str(da_msg) + "','" + sql_str(lo) + "','" + sql_str(la) + "','" + sql_str(jl_kh) + "','" + sql_str(LXJL) + "')";

                myHelper.execSQL(sql);
            }

            myHelper.close();
        } catch (Exception ee2) {
            // Any error in the query or write lands here. The table is created when it is
            // missing, keeping the rows saved earlier for other items, and the current row is inserted.
            sql = "create table if not exists zzb_bfjl_table (_id integer primary key autoincrement,CZ text,PIC_NAME text,KH_CODE text,KT_CODE text,TX text,N_XH text,Title text,msg text,lo text,la text,jl_kh text,LXJL text)";
            myHelper.execSQL(sql);
            sql = "Insert into zzb_bfjl_table(CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL) values('YWY_BFJL_SUBMIT'" + "," +
                    "'" + sql_str(pic_name) + "','" + sql_str(KH_CODE) + "','" + sql_str(KT_CODE) + "','" + sql_str(TX) + "','" + sql_str(N_XH) + "','" +
                    sql_str(Title) + "','" + sql_str(da_msg) + "','" + sql_str(lo) + "','" + sql_str(la) + "','" + sql_str(jl_kh) + "','" + sql_str(LXJL) + "')";

            myHelper.execSQL(sql);
            myHelper.close();
        }

        // cursor stays null when the query threw, and the resulting exception is swallowed here.
        try {
            cursor.close();
        } catch (Exception ee) {
        }


        setProgressBarIndeterminateVisibility(true);

        // Message 30 makes the handler toast, set the result and finish; btnOk stays disabled
        // until then.
        Message msg = new Message();
        msg.what = 30;
        zzb_Handler.sendMessage(msg);

    }

    private String get_da_msg() {
        // Same flattening as submit, with pic_name appended, so taking or saving a photo also
        // counts as a change for Cancel. It builds a local string and leaves the da_msg field
        // alone.
        String da_msg = "";
        if (TX.equals("0")) {
            for (int i = 0; i < checks.length; i++)
                da_msg += checks[i] + "^";
            da_msg += xzt_bz.getText().toString() + "^";

        } else if (TX.equals("2")) {
            for (int i = 0; i < daan_str.length; i++) {
                EditText et = (EditText) findViewById(i);
                da_msg += et.getText().toString() + "^";
            }
        } else if (TX.equals("1")) {
            da_msg = msg.getText().toString();
        }
        da_msg += pic_name;

        return da_msg;
    }

    private void Cancel() {
        String now_da_msg = get_da_msg();
        // Leaves at once when nothing differs from the baseline; otherwise a dialog asks before
        // discarding the changes.
        if (now_da_msg.equals(s_da_msg)) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("直接退出后，您所做变更、所拍照片都无效。要真的退出吗？")
                    .setCancelable(false)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Edit_ywy_bfjl_Activity.this.finish();
                        }
                    }).setNegativeButton("不退", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private String makeEntity() {
        // Builds the POST body as name=value pairs, each led by "&". Only Title and da_msg go
        // through Uri.encode; the other values are appended as they are. Msession is read from
        // settings again at send time.
        String entity = "&CZ=YWY_BFJL_SUBMIT" + "&PIC_NAME=" + pic_name;
        entity += "&KH_CODE=" + KH_CODE;
        entity += "&KT_CODE=" + KT_CODE;
        entity += "&TX=" + TX;
        entity += "&N_XH=" + N_XH;
        entity += "&Title=" + Uri.encode(Title);
        entity += "&msg=" + Uri.encode(da_msg);

        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",
                MODE_MULTI_PROCESS);
        String ms = settings.getString("Msession", "");
        entity += "&Msession=" + ms;

        entity += "&lo=" + lo;
        entity += "&la=" + la;
        entity += "&jl_kh=" + jl_kh;
        entity += "&LXJL=" + LXJL;

        return entity;
    }

    private void showAlert(String msg) {
        // A modal single-button dialog that neither Back nor an outside tap can dismiss.
        new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked; the work runs only if the camera left
        // xxx.jpg, so a capture that wrote no file does nothing.
        String sd_card_zzb_path1 = config.init_zzb_sd_card_filex();
        File pic_file = new File(sd_card_zzb_path1 + "xxx.jpg");
        if (pic_file.exists()) {
            Uri uri = Uri.fromFile(pic_file);
            try {
                InputStream is = config.context.getContentResolver().openInputStream(uri);
                // After decoding, xxx.jpg is deleted, so the next result acts only if the camera
                // writes a new file.
                Bitmap bm = BitmapFactory.decodeStream(is);

                if (is != null) is.close();
                // 删除照相机中图片
                try {
                    pic_file.delete();
                } catch (Exception ee) {
                }
                config.x("****1");
                // First pass: the decoded shot is saved to myImage.jpg at JPEG quality 60, then
                // read back and passed to config.scaleBitmap with 640, 640 and true.
                String f1 = sd_card_zzb_path1 + "myImage.jpg";
                File ff = new File(f1);
                FileOutputStream out = new FileOutputStream(ff);
                config.x("****2");
                //压缩质量为60%
                bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
                config.x("****3");
                out.flush();
                out.close();
                bm.recycle();
                long ff_len = ff.length();
                config.x("****4");
                Bitmap bm1 = BitmapFactory.decodeFile(ff.getPath());
                config.x("****5");
                bm = config.scaleBitmap(bm1, 640, 640, true);
                config.x("****6");
                out = new FileOutputStream(ff);

                config.x("****7");
                // Canvas needs a mutable bitmap. If scaleBitmap returns an immutable one, this
                // throws and the catch shows the retake toast.
                Canvas canvas = new Canvas(bm);
                Paint p = new Paint();
                canvas.drawBitmap(bm, 0, 0, p);
                p.setColor(Color.RED); // 设置红色，如果想设置其他颜色，可以参照颜色对照表
                p.setAntiAlias(true);// 去锯齿
                p.setTextSize(22);
                p.setFakeBoldText(true); // 加黑
                // The stamp is the current local time as yyyy-MM-dd.HH:mm:ss followed by a label,
                // drawn in 22-pixel bold red text 100 pixels from the left edge and 50 above the
                // bottom.
                String rq_s = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss").format(new Date());
                rq_s = rq_s + "现场记录";
                float ss_len = p.measureText(rq_s);

                int bm_W = bm.getWidth();

                canvas.drawText(rq_s, 100, bm.getHeight() - 50, p);

                // Second pass: myImage.jpg is overwritten with the stamped image at quality 80.
                // This is the file that pic_save renames and pic_upload sends.
                bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                config.x("****8");
                out.flush();
                out.close();
                bm1.recycle();
                bm.recycle();

                config.x("****9");
                // The saved file is decoded once more for the preview dialog.
                bm = BitmapFactory.decodeFile(ff.getPath());
                pic_alert(this, bm);
            } catch (Exception ee) {
                Toast.makeText(getApplicationContext(), "照片处理失败，请重新拍照。", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
        // After a capture, if this item still has no photo name, a name found in the
        // Camera_pic_name preference is adopted (pic_save writes one there), and message 9
        // refreshes the button label.
        if (pic_flag > 0) {
            String pic_name1 = pic_name;
            if (pic_name1 == null) pic_name1 = "";
            if (pic_name1.length() <= 0) {
                SharedPreferences settings = config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
                String ss = settings.getString("Camera_pic_name", "");
                if (ss == null) ss = "";
                if (ss.length() > 0) {
                    pic_name = ss;
                    Message msg = new Message();
                    msg.what = 9;
                    zzb_Handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared photo name so the next screen starts without it; commit writes
        // synchronously before the activity goes away.
        SharedPreferences settings1 = config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
        settings1.edit().putString("Camera_pic_name", "").commit();

        super.onDestroy();
    }


    // 得到图片
    public Bitmap getImage(String imageUri) {
        String statusLine;
        Bitmap ret_bp;
        URL url;

        // 显示网络上的图片
        try {
            // Header field 0 is the HTTP status line. A missing or very short one, or any
            // IOException, yields the click_pic drawable. Each openConnection call makes a new
            // connection, so the status check and the download are separate requests.
            url = new URL(imageUri);
            url.openConnection().setDoOutput(false);
            statusLine = url.openConnection().getHeaderField(0);
            if (statusLine == null) statusLine = "0";
            if (statusLine.length() < 3)
                ret_bp = BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
            else
                ret_bp = BitmapFactory.decodeStream(url.openStream());

        } catch (IOException e) {
            ret_bp = BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
        }

        return ret_bp;

    }

    /**
     * Shows the stamped photo with three choices: upload now, keep it on the phone, or discard.
     * Discard only closes the dialog and leaves myImage.jpg in place.
     */
    private void pic_alert(Context context, Bitmap my_bp) {
        LayoutInflater factory = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View textEntryView = factory.inflate(R.layout.dialog, null);
        ImageView iv = (ImageView) textEntryView.findViewById(R.id.img);

        iv.setImageBitmap(my_bp);
        builder.setTitle("建议立即上传").setView(textEntryView);

        DialogInterface.OnClickListener pic_upload_oh = (dialog, which) -> {
            pic_upload();
            dialog.dismiss();
        };
        DialogInterface.OnClickListener pic_save_oh = (dialog, which) -> {
            pic_save();
            dialog.dismiss();
        };
        DialogInterface.OnClickListener pic_cancel = (dialog, which) -> {
            dialog.dismiss();
        };
        builder.setPositiveButton("立即上传", pic_upload_oh);
        builder.setNeutralButton("暂存手机", pic_save_oh);
        builder.setNegativeButton("作废", pic_cancel);
        builder.show();

    }

    private String pic_save() {
        String sd_card_zzb_path1 = config.init_zzb_sd_card_filex();

        // pic_name takes the new file name before the move, so the item counts as having a photo
        // from here on. From API 26 the file is moved with REPLACE_EXISTING; older versions use
        // renameTo.
        pic_name = pic_file_name;
        File vf = new File(sd_card_zzb_path1 + "myImage.jpg"); // 之前得到的照片

        String filename = pic_file_name;
        File ff = new File(sd_card_zzb_path1 + filename);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.move(vf.toPath(), ff.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                vf.renameTo(ff);
            }
        } catch (IOException e) {
        }
        // The renamed image is decoded only to record its height in BMP_H.
        Bitmap bm = BitmapFactory.decodeFile(ff.getAbsolutePath());
        int bmph = bm.getHeight();
        try {
            bm.recycle();
        } catch (Exception e) {
        }
        // Keeps the part after the last "/"; pic_file_name normally contains none, so it stays the
        // same.
        int it = filename.lastIndexOf("/");
        if (it >= 0)
            filename = filename.substring(it + 1);
        Cursor cursor = null;
        try {
            DBHelper myHelper = new DBHelper(Edit_ywy_bfjl_Activity.this);
            // Any row with the same file name is deleted first so a retaken photo replaces it; the
            // new row is stored with zt "1".
            String sql = "select zt,dz,pic_sm from zzb_pic_table where file_name='" + sql_str(filename) + "'";
            cursor = myHelper.query(sql);
            if (cursor != null && cursor.getCount() > 0) {
                sql = "delete from zzb_pic_table where file_name='" + sql_str(filename) + "'";
                myHelper.execSQL(sql);

            }
            sql = "Insert into zzb_pic_table(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm) values('" + sql_str(filename)
                    + "','" + "ywy_name" + "+','','cxy_name','1','','lo','la','"
                    + new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss").format(new Date()) + "','" + bmph + "','','')";
            myHelper.execSQL(sql);

            if (cursor != null) cursor.close();
            myHelper.close();
        } catch (Exception ee) {
            // Reached when the table is missing or a statement fails. The table is created if
            // needed, the row inserted, and a toast confirms the local save.
            DBHelper myHelper = new DBHelper(Edit_ywy_bfjl_Activity.this);
            String sql = "create table if not exists zzb_pic_table (_id integer primary key autoincrement,ywy_name text,zd_name text,cxy_name text,file_name text,zt text,bz_msg text,lo text,la text,dz text,pic_sm text,rq text,BMP_H text)";
            myHelper.execSQL(sql);
            sql = "Insert into zzb_pic_table(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm) values('" + sql_str(filename) + "','" + "ywy_name" + "+','','cxy_name','1','','lo','la','"
                    + new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss").format(new Date()) + "','" + bmph + "','','')";
            myHelper.execSQL(sql);
            myHelper.close();

            Toast.makeText(getApplicationContext(), "本照片暂存", Toast.LENGTH_LONG).show();
        }

        // The file name goes into the Camera_pic_name preference, which onResume reads, and into a
        // result intent with CZ "1". A later setResult from the handler replaces that result.
        SharedPreferences sp_pic_name = config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
        sp_pic_name.edit().putString("Camera_pic_name", filename).commit();

        Intent mIntent = new Intent();
        mIntent.putExtra("PIC_FILE_NAME", filename);
        mIntent.putExtra("CZ", "1");
        setResult(RESULT_OK, mIntent);

        // Refreshes the label now that pic_name is set.
        if (PIC_FLAG.equals("2")) {
            if (pic_name.length() > 0) {
                picOk.setText("照片（必须，已有）");
            } else {
                picOk.setText("照片（必须，无）");
            }
        } else if (PIC_FLAG.equals("1")) {
            if (pic_name.length() > 0) {
                picOk.setText("照片（可选，已有）");
            } else {
                picOk.setText("照片（可选，无）");
            }
        } else {
            picOk.setText("无需照片");
            picOk.setEnabled(false);
        }

        return "ok:";
    }

    private String pic_upload() {
        // Runs on a worker thread. It sends a short text header and then the bytes of myImage.jpg
        // in one POST body, and compares the whole reply with "ok:".
        new Thread() {
            @Override
            public void run() {
                String sd_card_zzb_path1 = config.init_zzb_sd_card_filex();
                int bufferSize = 2048;

                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",
                        MODE_MULTI_PROCESS);
                // These settings are read fresh on the worker thread; code becomes part of the
                // image id.
                String user_name = settings.getString("user_name", "");
                String code = settings.getString("code", "");
                String Msession = settings.getString("Msession", "");
                String pid = pic_file_name;
                try {

                    int it = pid.lastIndexOf("/");
                    if (it >= 0)
                        pid = pid.substring(it + 1);

                    // pic_name is assigned only after the server accepts the upload, so a failed
                    // upload leaves submit() still asking for a photo.
                    final String up_name = pid;

                    // The id is "and-" followed by code, ":" and the bare file name.
                    pid = "and-" + code + ":" + pid;
                    URL url = new URL(config.http_https + "www.photo-upload.example/zdt/pic_upload.jsp");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod("POST");
                    int pidLength = pid.length();
                    con.connect();
                    DataOutputStream os = new DataOutputStream(con.getOutputStream());
                    // 长度前缀 + 文件标识
                    String header = "";
                    // The header is the id's length padded to three characters, followed by the
                    // id. An 11-character id gives "11 and-7:a.jpg"; a one-digit length gets two
                    // spaces. For an id of 100 characters or more the header is empty.
                    if (pidLength > 0 && pidLength < 10) {
                        header = pidLength + "  " + pid;
                    } else if (pidLength > 9 && pidLength < 100) {
                        header = pidLength + " " + pid;
                    }

                    // getBytes uses the platform default charset.
                    os.write(header.getBytes());
                    // 取得文件的FileInputStream
                    File vf = new File(sd_card_zzb_path1 + "myImage.jpg");

                    DataInputStream dis = new DataInputStream(new FileInputStream(vf));
                    byte[] buffer = new byte[bufferSize];

                    int bytesRead = -1;
                    try {
                        // Streams the file in 2048-byte chunks; the input stream is closed even if
                        // a write fails.
                        while ((bytesRead = dis.read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        dis.close();
                    }
                    os.flush();
                    os.close();
                    // read response from server

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    StringBuffer sbi = new StringBuffer();
                    String line = "";
                    try {
                        // readLine drops line breaks, so a reply of "ok:" followed by a newline
                        // still matches exactly.
                        while ((line = in.readLine()) != null) {
                            sbi.append(line);
                        }
                    } finally {
                        in.close();
                        con.disconnect();
                    }
                    Message msg = new Message();
                    if ((("ok:").equals(sbi.toString()))) {
                        // pic_name and the label are changed on the main thread through handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pic_name = up_name;

                                        if (PIC_FLAG.equals("2")) {
                                            if (pic_name.length() > 0) {
                                                picOk.setText("照片（必须，已有）");
                                            } else {
                                                picOk.setText("照片（必须，无）");
                                            }
                                        } else if (PIC_FLAG.equals("1")) {
                                            if (pic_name.length() > 0) {
                                                picOk.setText("照片（可选，已有）");
                                            } else {
                                                picOk.setText("照片（可选，无）");
                                            }
                                        } else {
                                            picOk.setText("无需照片");
                                            picOk.setEnabled(false);
                                        }

                                Toast.makeText(Edit_ywy_bfjl_Activity.this, "正确上传", Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Edit_ywy_bfjl_Activity.this, "上传失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    // msg.what is 0, which matches no handler branch, so the handler only
                    // re-enables btnOk and hides the spinner.
                    Edit_ywy_bfjl_Activity.this.zzb_Handler.sendMessage(msg);
                } catch (Exception ee) {
                    // A failure in connecting, writing or reading shows the network error message
                    // through message 3.
                    Message msg = new Message();
                    msg.what = 3;
                    Edit_ywy_bfjl_Activity.this.zzb_Handler.sendMessage(msg);
                }
            }
        }.start();

        return "";
    }

}
