/*
 * Shows a daily report form for one customer visit, with six text fields, a four-level issue
 * spinner and six photo slots. onCreate finds the customer code in the launching intent or,
 * failing that, asks the server which customer the user is bound to. It then wires the widgets and
 * starts get_kh_zl to load any saved report. Network work runs on plain threads that store their
 * output in the shared fields result and bmp1–bmp6 and then post a code to zzb_Handler, which on
 * the main thread fills the form, draws images or shows alerts, hides the progress indicators and
 * re-enables submit. Photos are taken by clzp_MyCamera and then downloaded back from the server by
 * the slot number held in xh, and submitting validates every field, posts makeEntity's form and
 * closes the screen on an "ok:" reply.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class kh_ywsj_xx_Activity extends Activity {
    private EditText kh_ywsj_hdzx;
    private EditText kh_ywsj_jpdt;
    private EditText kh_ywsj_scfk;
    private EditText kh_ywsj_wtjy;
    private EditText kh_ywsj_gzjh;
    private EditText kh_ywsj_kqgx;
    private Spinner wt_Spinner01;
    /**
     * Four issue levels: the selected index, 0 to 3, is kept in wt_code and sent as wt_code, and a
     * loaded report's wt_code is used as the index to select.
     */
    private static String sp_value[] = {"没问题，一切正常", "一般问题，能自行解决",
            "紧急问题，需要领导关注", "严重问题"};
    private Button submitBtn;
    private Button tmBtn;
    private ImageView img, photo1, photo2, photo3, photo4, photo5, photo6;
    private LinearLayout layout_2;
    private ListView list;
    private SimpleAdapter listItemAdapter;
    /**
     * Photo slot (1 to 6) whose camera result is awaited. Each photo click sets it, and
     * onActivityResult reads it and resets it to 0, because every camera launch uses the same
     * request code.
     */
    private int xh = 1;
    private Button cancelBtn;
    //存放数据
    private ArrayList<HashMap<String, Object>> listItem = null;
    private TextView text_view;
    private ImageView edit_tishi;
    String lxjl = "";
    //消息传递对象
    private Handler zzb_Handler;
    //operate
    private String caozuo_flag = "";
    int wt_code = 0;
    //err_msg
    String err_msg = "";
    /**
     * Reply text written by worker threads and read on the main thread by the handler (code 1
     * parses it, code 2 shows it), so it only holds the reply of whichever request finished last.
     */
    String result = "";
    //user_name,Msession
    String user_name = "";
    String Msession = "";
    private String dir_code = "";
    /**
     * Downloaded photos for slots 1 to 6. Worker threads assign them, show_pic and show_kh_zl draw
     * them, and onDestroy recycles them.
     */
    private Bitmap bmp1, bmp2, bmp3, bmp4, bmp5, bmp6;
    private String kh_code;
    private String kh_name;
    private ProgressBar pb;
    /**
     * Distance to the customer and the coordinates, taken from intent extras as text and passed on
     * unchanged to the camera screen and in the submitted form.
     */
    private String jl_kh, la, lo;

    //sd_card_zzb_path
    private String sd_card_zzb_path;
    /**
     * 0 until onStart has started the six photo downloads once; later onStart calls, such as after
     * returning from the camera, skip them.
     */
    int enter_flag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this call before setContentView; it enables the title-bar spinner
        // toggled by setProgressBarIndeterminateVisibility.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        //装载页面
        setContentView(R.layout.kh_ywsj_xx_activity);
        config.err_program = "kh_ywsj_xx_Activity.java";
        // Pads the root content by the system bar insets so the form is not drawn under the status
        // or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return windowInsets;
        });
        // Not used on this screen except to be sent back as LXJL in the submitted form.
        lxjl = getIntent().getStringExtra("LXJL");
        // MODE_MULTI_PROCESS makes the preference file reload from disk, so session and user
        // values written by another process are picked up.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        Msession = settings.getString("Msession", "");
        user_name = settings.getString("user_name", "");
        dir_code = settings.getString("code", "");
        if (dir_code == null) dir_code = "";
        // A code longer than four characters becomes a folder segment of every image URL, e.g.
        // "ABCDE" gives ".../zzb/pic/ABCDE/X_..."; shorter values are used as they are, with no
        // slash.
        if (dir_code.length() > 4) dir_code = dir_code + "/";
        kh_ywsj_hdzx = (EditText) findViewById(R.id.kh_ywsj_hdzx);
        kh_ywsj_jpdt = (EditText) findViewById(R.id.kh_ywsj_jpdt);
        kh_ywsj_scfk = (EditText) findViewById(R.id.kh_ywsj_scfk);
        kh_ywsj_wtjy = (EditText) findViewById(R.id.kh_ywsj_wtjy);
        kh_ywsj_gzjh = (EditText) findViewById(R.id.kh_ywsj_gzjh);
        kh_ywsj_kqgx = (EditText) findViewById(R.id.kh_ywsj_kqgx);
        //获取最近定位
        la = getIntent().getStringExtra("la");
        lo = getIntent().getStringExtra("lo");
        jl_kh = getIntent().getStringExtra("jl_kh");
        kh_code = getIntent().getStringExtra("kh_code");
        kh_name = getIntent().getStringExtra("kh_name");
        // Without a kh_code extra, the server is asked for the user's bound customer; this request
        // runs on the calling thread before the rest of the screen is set up.
        if (kh_code == null) {
            String Url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?CZ=ZDY_BDKH&Msession=" + Msession;
            TextView text_view;
            text_view = (TextView) findViewById(R.id.sys_tixing_msg);
            text_view.setText("");
            try {
                String res = config.httpPOST(Url,"");
                // A reply of the form "KH_CODE=<code>&<name>", e.g. "KH_CODE=A12&Shop", gives
                // kh_code "A12" (index 8 up to the first '&') and kh_name "Shop".
                if (res.startsWith("KH_CODE=")) {
                    int ix=res.indexOf("&");
                    kh_code = res.substring(8, ix);
                    kh_name = res.substring(ix + 1);
                    text_view.setText(kh_name);
                } else if (res.startsWith("HM=")) {
                    int ix=res.indexOf("&");
                    kh_code = res.substring(3, ix);
                    if (res.indexOf("KH_DELETED")>0) {
                        kh_name = "客户无效（可能已经被删）";
                        text_view.setText("您绑定的"+kh_name+"，数据无法关联。");
                    }else {
                        kh_name = "未绑定客户";
                        text_view.setText("您" + kh_name + "，数据无法关联。");
                    }
                }else{
                    // Any other reply leaves kh_code null and kh_name as passed in.
                    text_view.setText("出现错误！请返回重新操作。");
                }
            } catch (Exception e) {
                // A thrown exception, including a reply with no '&' that makes substring fail
                // before kh_code is assigned, only shows a toast; setup continues.
                Toast.makeText(getApplicationContext(), "erro---:" + e, Toast.LENGTH_LONG).show();
            }
        }
        // The title reads name > report > distance in metres; a missing extra shows as the text
        // "null".
        setTitle(kh_name+">日报>距离："+jl_kh+"m");
        sd_card_zzb_path=config.init_zzb_sd_card_file();
        // Message shown for handler code 3, when a request threw.
        err_msg = this.getString(R.string.net_err).toString();
        pb = (ProgressBar) findViewById(R.id.pb);
        // Hidden until get_kh_zl shows it while the saved report loads.
        pb.setVisibility(View.GONE);
        //handler消息传递
        zzb_Handler = new Handler(message -> {
            if (message.what == 0) {
                Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_LONG).show();
                // Closing on success returns to the previous screen as soon as the server confirms
                // the save.
                finish();
            } else if (message.what == 1) {
                show_kh_zl();
            } else if (message.what == 2) {
                try {
                    // The server's own reply text is shown as the message.
                    showAlert(result);
                } catch (Exception er) {
                }
            } else if (message.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception ignored) {
                }
            } else if (message.what == 4) {
                show_pic();
            }
            //清除加载度条
            pb.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);
            //激活提交按钮
            try {
                // Re-enables the button that the submit click disabled; this happens for every
                // code, not only for submit replies.
                submitBtn.setEnabled(true);
            } catch (Exception er) {
            }
            return true;
        });
        //加载Spinner组件
        wt_Spinner01 = (Spinner) findViewById(R.id.wt_Spinner01);
        //将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sp_value);
        //设置下拉列表的风格
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter添加到spinner中
        wt_Spinner01.setAdapter(adapter4);
        wt_Spinner01.setSelection(0);
        //添加事件Spinner事件监听
        wt_Spinner01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This position is the wt_code sent on submit; setSelection here and in show_kh_zl
                // also triggers this callback.
                wt_code = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //第1张图
        photo1 = findViewById(R.id.photo1);
        photo1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The placeholder stays until onActivityResult downloads the new image; if the
                // camera is cancelled the placeholder remains.
                photo1.setImageResource(R.drawable.click_pic);
                // Stored before launch because every slot uses request code 1; onActivityResult
                // chooses the bitmap field by xh.
                xh = 1;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), clzp_MyCamera.class);
                intent.putExtra("CZ", "CHENLIE_PIC");
                intent.putExtra("kh_code", kh_code);
                intent.putExtra("la", la);
                intent.putExtra("lo", lo);
                intent.putExtra("jl_kh", jl_kh);
                intent.putExtra("RESIZE_BMP_h", "480");
                intent.putExtra("PIC_FILE_XH", xh + "");
                // onActivityResult and onStart build the server path from this same name,
                // X_<user>_<kh_code>_<slot>.jpg, so the slot number must match in all three
                // places.
                intent.putExtra("PIC_FILE_NAME", "X_" + user_name + "_" + kh_code + "_1.jpg");
                startActivityForResult(intent, 1);
            }
        });
        //第2张图
        photo2 = findViewById(R.id.photo2);
        // Slot 2: same flow as slot 1, with xh 2, suffix _2.jpg and bitmap bmp2.
        photo2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo2.setImageResource(R.drawable.click_pic);
                xh = 2;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), clzp_MyCamera.class);
                intent.putExtra("CZ", "CHENLIE_PIC");
                intent.putExtra("kh_code", kh_code);
                intent.putExtra("la", la);
                intent.putExtra("lo", lo);
                intent.putExtra("jl_kh", jl_kh);
                intent.putExtra("RESIZE_BMP_h", "480");
                intent.putExtra("PIC_FILE_XH", xh + "");
                intent.putExtra("PIC_FILE_NAME", "X_" + user_name + "_" + kh_code + "_2.jpg");
                startActivityForResult(intent, 1);
            }
        });
        //第3张图
        photo3 = findViewById(R.id.photo3);
        // Slot 3: same flow as slot 1, with xh 3, suffix _3.jpg and bitmap bmp3.
        photo3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo3.setImageResource(R.drawable.click_pic);
                xh = 3;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), clzp_MyCamera.class);
                intent.putExtra("CZ", "CHENLIE_PIC");
                intent.putExtra("kh_code", kh_code);
                intent.putExtra("la", la);
                intent.putExtra("lo", lo);
                intent.putExtra("jl_kh", jl_kh);
                intent.putExtra("RESIZE_BMP_h", "480");
                intent.putExtra("PIC_FILE_XH", xh + "");
                intent.putExtra("PIC_FILE_NAME", "X_" + user_name + "_" + kh_code + "_3.jpg");
                startActivityForResult(intent, 1);
            }
        });
        //第4张图
        photo4 = findViewById(R.id.photo4);
        // Slot 4: same flow as slot 1, with xh 4, suffix _4.jpg and bitmap bmp4.
        photo4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo4.setImageResource(R.drawable.click_pic);
                xh = 4;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), clzp_MyCamera.class);
                intent.putExtra("CZ", "CHENLIE_PIC");
                intent.putExtra("kh_code", kh_code);
                intent.putExtra("la", la);
                intent.putExtra("lo", lo);
                intent.putExtra("jl_kh", jl_kh);
                intent.putExtra("RESIZE_BMP_h", "480");
                intent.putExtra("PIC_FILE_XH", xh + "");
                intent.putExtra("PIC_FILE_NAME", "X_" + user_name + "_" + kh_code + "_4.jpg");
                startActivityForResult(intent, 1);
            }
        });
        //第5张图
        photo5 = findViewById(R.id.photo5);
        // Slot 5: same flow as slot 1, with xh 5, suffix _5.jpg and bitmap bmp5.
        photo5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo5.setImageResource(R.drawable.click_pic);
                xh = 5;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), clzp_MyCamera.class);
                intent.putExtra("CZ", "CHENLIE_PIC");
                intent.putExtra("kh_code", kh_code);
                intent.putExtra("la", la);
                intent.putExtra("lo", lo);
                intent.putExtra("jl_kh", jl_kh);
                intent.putExtra("RESIZE_BMP_h", "480");
                intent.putExtra("PIC_FILE_XH", xh + "");
                intent.putExtra("PIC_FILE_NAME", "X_" + user_name + "_" + kh_code + "_5.jpg");
                startActivityForResult(intent, 1);
            }
        });
        //第6张图
        photo6 = findViewById(R.id.photo6);
        // Slot 6: same flow as slot 1, with xh 6, suffix _6.jpg and bitmap bmp6.
        photo6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo6.setImageResource(R.drawable.click_pic);
                xh = 6;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), clzp_MyCamera.class);
                intent.putExtra("CZ", "CHENLIE_PIC");
                intent.putExtra("kh_code", kh_code);
                intent.putExtra("la", la);
                intent.putExtra("lo", lo);
                intent.putExtra("jl_kh", jl_kh);
                intent.putExtra("RESIZE_BMP_h", "480");
                intent.putExtra("PIC_FILE_XH", xh + "");
                intent.putExtra("PIC_FILE_NAME", "X_" + user_name + "_" + kh_code + "_6.jpg");
                startActivityForResult(intent, 1);
            }
        });
        //返回系统操作菜单
        ImageButton system_back_button = (ImageButton) findViewById(R.id.system_back_button);
        system_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves without submitting; the typed text is not stored anywhere.
                finish();
            }
        });
        //help_button
        ImageButton system_help_button = (ImageButton) findViewById(R.id.system_help_button);
        system_help_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Inflates a help layout into a dialog whose OK button only closes it.
                LayoutInflater factory = LayoutInflater.from(kh_ywsj_xx_Activity.this);
                final View DialogView = factory.inflate(R.layout.help_dialog_kh_ywsj_xx_activity, null);
                AlertDialog dlg = new AlertDialog.Builder(kh_ywsj_xx_Activity.this).setTitle("帮助信息").setView(DialogView).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int whichButton) {
                            }
                        }).create();
                dlg.show();
            }
        });
        submitBtn = (Button) findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //提交到服务器
                if (validate()) {
                    // Disabled before the thread starts, so further taps do nothing until the
                    // handler enables it again.
                    submitBtn.setEnabled(false);
                    submit();//提交
                }
            }
        });
        //访问服务器
        get_kh_zl();
    }

    // 生成提交数据
    private String makeEntity() {
        // Line breaks are removed before encoding, so multi-line text is sent as one line, e.g.
        // "a\nb" is sent as "ab".
        String kh_ywsj_hdzx_Str = kh_ywsj_hdzx.getText().toString().replaceAll("\n", "");
        String kh_ywsj_jpdt_Str = kh_ywsj_jpdt.getText().toString().replaceAll("\n", "");
        String kh_ywsj_scfk_Str = kh_ywsj_scfk.getText().toString().replaceAll("\n", "");
        String kh_ywsj_wtjy_Str = kh_ywsj_wtjy.getText().toString().replaceAll("\n", "");
        String kh_ywsj_gzjh_Str = kh_ywsj_gzjh.getText().toString().replaceAll("\n", "");
        String kh_ywsj_kqgx_Str = kh_ywsj_kqgx.getText().toString().replaceAll("\n", "");
        // The body starts with '&', and the typed values are Uri-encoded. CZ=2 marks a save, while
        // get_kh_zl uses CZ=1 to read.
        String src = "&CZ=2";
        src = src + "&kh_ywsj_hdzx=" + Uri.encode(kh_ywsj_hdzx_Str);
        src = src + "&kh_ywsj_jpdt=" + Uri.encode(kh_ywsj_jpdt_Str);
        src = src + "&kh_ywsj_scfk=" + Uri.encode(kh_ywsj_scfk_Str);
        src = src + "&kh_ywsj_wtjy=" + Uri.encode(kh_ywsj_wtjy_Str);
        src = src + "&kh_ywsj_gzjh=" + Uri.encode(kh_ywsj_gzjh_Str);
        src = src + "&kh_ywsj_kqgx=" + Uri.encode(kh_ywsj_kqgx_Str);
        src = src + "&wt_code=" + wt_code;
        // kh_code, lo, la, jl_kh and LXJL are appended without encoding, and a null one is sent as
        // the text "null".
        src = src + "&kh_code=" + kh_code;
        src = src + "&lo=" + lo;
        src = src + "&la=" + la;
        src = src + "&jl_kh=" + jl_kh;
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        // The session is read again at submit time rather than taken from the Msession field set
        // in onCreate.
        src = src + "&Msession=" + settings.getString("Msession", "");
        src = src + "&LXJL=" + lxjl;
        return src;
    }

    // 校验
    private boolean validate() {
        // Fields are checked in screen order and checking stops at the first failure, with one
        // alert. Lengths count the raw text including line breaks, which makeEntity later removes.
        String kh_ywsj_hdzx_Str = kh_ywsj_hdzx.getText().toString();
        String kh_ywsj_jpdt_Str = kh_ywsj_jpdt.getText().toString();
        String kh_ywsj_scfk_Str = kh_ywsj_scfk.getText().toString();
        String kh_ywsj_wtjy_Str = kh_ywsj_wtjy.getText().toString();
        String kh_ywsj_gzjh_Str = kh_ywsj_gzjh.getText().toString();
        String kh_ywsj_kqgx_Str = kh_ywsj_kqgx.getText().toString();
        try {
            // Each field must be 2 to 300 characters inclusive: length 1 fails as too short and
            // 301 as too long.
            if (kh_ywsj_hdzx_Str.length() < 2) {
                showAlert("***正确填写——活动执行***");
                return false;
            }
            if (kh_ywsj_hdzx_Str.length() > 300) {
                showAlert("***太长——活动执行***");
                return false;
            }
            if (kh_ywsj_jpdt_Str.length() < 2) {
                showAlert("***正确填写——竞品动态***");
                return false;
            }
            if (kh_ywsj_jpdt_Str.length() > 300) {
                showAlert("***太长——竞品动态***");
                return false;
            }
            if (kh_ywsj_scfk_Str.length() < 2) {
                showAlert("***正确填写——市场反馈***");
                return false;
            }
            if (kh_ywsj_scfk_Str.length() > 300) {
                showAlert("***太长——市场反馈***");
                return false;
            }
            if (kh_ywsj_wtjy_Str.length() < 2) {
                showAlert("***正确填写——问题建议***");
                return false;
            }
            if (kh_ywsj_wtjy_Str.length() > 300) {
                showAlert("***太长——问题建议***");
                return false;
            }
            if (kh_ywsj_gzjh_Str.length() < 2) {
                showAlert("***正确填写——工作计划***");
                return false;
            }
            if (kh_ywsj_gzjh_Str.length() > 300) {
                showAlert("***太长——工作计划***");
                return false;
            }
            if (kh_ywsj_kqgx_Str.length() < 2) {
                showAlert("***正确填写——客情关系***");
                return false;
            }
            if (kh_ywsj_kqgx_Str.length() > 300) {
                showAlert("***太长——客情关系***");
                return false;
            }
        } catch (Exception e) {
        }
        // Reached when every field is within range; an exception in the checks is swallowed and
        // also ends here, so it counts as valid.
        return true;
    }
    /******************** submit and relative methods ********************/

    // 提交过程
    private void submit() {
        // The handler hides this spinner when the reply message arrives.
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                settings.getString("Msession", "");
                String uri = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/ywy_kh_rb_xx.jsp";
                String src = makeEntity();
                Message message = new Message();
                try {
                    // The reply goes into the shared result so that handler code 2 can show it.
                    // Only a reply starting with "ok:" counts as saved; a null reply also leads to
                    // code 2.
                    result =config.httpPOST(uri,src);
                    //消息处理
                    if (result != null && result.startsWith("ok:")) {
                        message.what = 0;
                    } else {
                        message.what = 2;
                    }
                } catch (Exception e) {
                    // Network exceptions map to code 3, which shows the net_err text instead of
                    // the server reply.
                    message.what = 3;
                }
                //发送通用消息
                zzb_Handler.sendMessage(message);
            }
        }.start();
    }

    //alert提示框
    private void showAlert(String msg) {
        // The dialog cannot be dismissed by back or an outside tap, only by its button, which just
        // closes it. Dialogs must be created on the main thread, which is why the workers go
        // through the handler.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //读取客户日报
    protected void get_kh_zl() {
        //以等待进度条显示
        pb.setVisibility(View.VISIBLE);
        // Parameters travel in the query string with an empty body; CZ=1 asks for the saved report
        // of kh_code.
        new Thread() {
            public void run() {
                Context mContext;
                // The session is read through config.context rather than through this activity.
                mContext = config.context;
                SharedPreferences settings = mContext.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = settings.getString("Msession", "");
                String Url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/ywy_kh_rb_xx.jsp";
                Url = Url + "?Msession=" + Msession + "&kh_code=" + kh_code + "&CZ=1";
                Message message = new Message();
                try {
                    result =config.httpPOST(Url,"");
                    // A null reply throws here and is reported as code 3; an "ok:" reply leads to
                    // show_kh_zl.
                    if (result.startsWith("ok:")) {
                        message.what = 1;
                    } else {
                        message.what = 2;
                    }
                } catch (Exception e) {
                    message.what = 3;
                }
                zzb_Handler.sendMessage(message);
            }
        }.start();
    }

    //消息返回处理
    protected void show_kh_zl() {
        // Each field is looked up in result as "&name=value". The spinner is set last, so a
        // missing or non-numeric wt_code throws only after the text fields are filled, and the
        // spinner keeps its current choice.
        try {
            kh_ywsj_hdzx.setText(get_zd(result, "kh_ywsj_hdzx"));
            kh_ywsj_jpdt.setText(get_zd(result, "kh_ywsj_jpdt"));
            kh_ywsj_scfk.setText(get_zd(result, "kh_ywsj_scfk"));
            kh_ywsj_wtjy.setText(get_zd(result, "kh_ywsj_wtjy"));
            kh_ywsj_gzjh.setText(get_zd(result, "kh_ywsj_gzjh"));
            kh_ywsj_kqgx.setText(get_zd(result, "kh_ywsj_kqgx"));
            wt_Spinner01.setSelection(Integer.parseInt(get_zd(result, "wt_code")));
        } catch (Exception er) {
        }
        //显示
        if (bmp1 != null) photo1.setImageBitmap(bmp1);
        if (bmp2 != null) photo2.setImageBitmap(bmp2);
        if (bmp3 != null) photo3.setImageBitmap(bmp3);
        if (bmp4 != null) photo4.setImageBitmap(bmp4);
        if (bmp5 != null) photo5.setImageBitmap(bmp5);
        if (bmp6 != null) photo6.setImageBitmap(bmp6);
    }

    //显示已经拍的内容
    protected void show_pic() {
        // Draws every slot that has a bitmap, not only the one just loaded; slots still null keep
        // their current image.
        if (bmp1 != null) photo1.setImageBitmap(bmp1);
        if (bmp2 != null) photo2.setImageBitmap(bmp2);
        if (bmp3 != null) photo3.setImageBitmap(bmp3);
        if (bmp4 != null) photo4.setImageBitmap(bmp4);
        if (bmp5 != null) photo5.setImageBitmap(bmp5);
        if (bmp6 != null) photo6.setImageBitmap(bmp6);
    }

    //返回继承成员
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed camera result returns early, leaving xh unchanged and loading
        // nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The image is fetched back from the server under the slot's file name instead of being
        // read from data.
        if (xh == 1) {
            //以等待进度条显示
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    // Uses the same dir_code prefix and file name as the click that launched the
                    // camera.
                    bmp1 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_1.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
        } else if (xh == 2) {
            //以等待进度条显示
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    bmp2 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_2.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
        } else if (xh == 3) {
            //以等待进度条显示
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    bmp3 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_3.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
        } else if (xh == 4) {
            //以等待进度条显示
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    bmp4 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_4.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
        } else if (xh == 5) {
            //以等待进度条显示
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    bmp5 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_5.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
        } else if (xh == 6) {
            //以等待进度条显示
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    bmp6 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_6.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
        }

        // Cleared so that a later result with no new photo click loads nothing.
        xh = 0;
    }

    //onDestroy
    public void onDestroy() {
        // Frees the pixel memory of each downloaded bitmap before the activity is destroyed.
        if (bmp1 != null) {
            bmp1.recycle();
        }
        if (bmp2 != null) {
            bmp2.recycle();
        }
        if (bmp3 != null) {
            bmp3.recycle();
        }
        if (bmp4 != null) {
            bmp4.recycle();
        }
        if (bmp5 != null) {
            bmp5.recycle();
        }
        if (bmp6 != null) {
            bmp6.recycle();
        }
        super.onDestroy();
    }



    //onStart()
    protected void onStart() {
        super.onStart();
        // On the first start, which follows onCreate, six downloads start in parallel, one per
        // slot, alongside get_kh_zl. Each reports with code 4, and enter_flag is set as soon as
        // they start, not when they finish.
        if (enter_flag==0){
            //fileName
            File file = new File(sd_card_zzb_path + "CHENLIE_PIC_" + kh_code + "_1.jpg");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd.HH:mm");
            Date date = new Date(file.lastModified());
            String str =formatter.format(date);
            //以等待进度条显示,1.读图1
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    // Code 4 shows the image alone, so the text fields keep what is typed meanwhile.
                    message.what = 4;
                    bmp1 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_1.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
            //2.读图2
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    bmp2 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_2.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
            //3.读图3
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    bmp3 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_3.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();

            //4.读图4
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    bmp4 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_4.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
            //5.读图5
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    bmp5 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_5.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
            //6.读图6
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 4;
                    bmp6 = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + "X_" + user_name + "_" + kh_code + "_6.jpg");
                    zzb_Handler.sendMessage(message);
                }
            }.start();
            enter_flag=1;
        }
    }

    //从服务端读图片
    public Bitmap getImage(String imageUrl) {
        // Returns the server image. It returns the click_pic placeholder when the response has no
        // usable status line or the connection throws an IOException.
        try {
            URL url = new URL(imageUrl);
            url.openConnection().setDoOutput(false);
            URLConnection conn = url.openConnection();
            // Header field 0 is the HTTP status line; a missing one becomes "0", and any value
            // shorter than 3 characters selects the placeholder.
            String imgHead = conn.getHeaderField(0);
            if (imgHead == null) imgHead = "0";
            if (imgHead.length() < 3) return BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
            //以下为图片处理
            InputStream is = url.openStream();
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
        }
    }

    //get_zd
    public String get_zd(String source, String zd_name) {
        // Finds the first "&name=" and returns the text after it up to the next '&', or null when
        // it is absent. E.g. source "ok:&a=12&b=x", name "a": ix_begin is 3, the value starts at
        // 3+1+2=6 as "12&b=x" and is cut at '&' to "12". Only a final field is trimmed, and no
        // value is URL-decoded.
        String par_value = null;
        int ix_begin = source.indexOf("&" + zd_name + "=");
        if (ix_begin < 0) return null;
        par_value = source.substring(ix_begin + zd_name.length() + 2);
        int ix_end = par_value.indexOf("&");
        if (ix_end >= 0) {
            return par_value.substring(0, ix_end);
        }
        par_value = par_value.trim();
        return par_value;
    }

    //Spinner实现内部类
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Both callbacks are empty, so a spinner given this listener would leave wt_code
         * unchanged.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
