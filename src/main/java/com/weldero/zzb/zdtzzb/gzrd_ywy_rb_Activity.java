/*
 * Shows a read-only view of one report entry passed in through Intent extras: its question and
 * answer, score, review date and note, current concern level, and a photo link. It also lets the
 * user post a new concern note with a level to the server. onCreate fills the views, builds
 * zzb_Handler and starts get_gz_list. Each background thread (list load, submit, image load)
 * writes its result into a field such as gzrd_list, result, bmp or pic_name, then posts a Message.
 * zzb_Handler reads that Message's code on the main thread and updates the UI. The spinner
 * listener keeps jx_gzjb current, and makeEntity sends that value.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class gzrd_ywy_rb_Activity extends Activity {

    private static final int PHOTO_GRAPH = 1;

    private Button btnOk;
    private Button picOk;
    private Button btnCancel;

    int xx = 0;

    private Handler handler = new Handler();
    private String server_time = "";

    private EditText msg;
    private EditText ps_msg;
    TextView dz_msg;
    String pic_msg;
    private TextView title;
    private TextView fen;
    private TextView gz_list;
    private String gzrd_list;
    private EditText gzrd_msg;
    private TextView ps_d;
    private TextView gzjb;
    private String PS_FEN;
    private String jx_fenshu;
    private String jx_gzjb;
    private String ZZB_RB_XH;
    private Spinner sp_GZJB;
    /**
     * Parallel to sp_gzjb_value: the level code at index i is what gets sent when the spinner
     * shows the label at the same index.
     */
    private static String[] sp_gzjb_arr = {"0", "1", "2", "3"};
    private static String[] sp_gzjb_value = {"0级-不再关注",
            "1级-一般关注", "2级-比较关注",
            "3级-非常关注"};

    private String sp_jxf_msg;

    String ADAAN;

    String BDAAN;
    /**
     * One entry per answer checkbox built in onCreate, holding 1 where BDAAN marks that option as
     * chosen and 0 otherwise.
     */
    int[] checks;
    LinearLayout ll;
    String PS_D;
    private String PS_GZJB;
    String PS_MSG;
    private String PS_NAME;
    private String RQ_D;
    private TextView yq;
    String YQ;
    String PIC_FLAG;

    String XROWID;
    private int xh = 1;
    private String YWY_NAME;
    private String YWY_NAME_S;
    private String PS_NAME_S;
    private String RQ;

    String dir_code;
    private Bitmap bmp;

    // 存放读取的信息
    String Msession, user_name, code;
    private static int RESIZE_BMP_w;

    /**
     * Empty until onCreate loads the net_err string; the photo button's catch and handler code 3
     * both show it.
     */
    String err_msg = "";
    /**
     * Raw server reply to a submit, written on the worker thread and shown by the handler for code
     * 2.
     */
    String result = "";
    String da_msg = "";

    private String pic_file_name;
    private String pic_name = "";

    /**
     * Receives the codes posted by every worker thread: 1 saved, 2 server refusal, 3 request
     * failure, 8 unit name, 9 photo state, 11 concern list.
     */
    private Handler zzb_Handler;

    String position;
    private String KT_CODE;

    String TX;
    String N_XH;
    String SERVER_DATE;
    String Title;

    String user_code = "";

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(this.getWindow().FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.gzrd_ywy_rb_activity);

        // Records this screen's file name in the shared config field err_program.
        config.err_program = "gzrd_ywy_rb_Activity.java";

        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        getIntent().getStringExtra("ywy_name_s");
        String gzjb_str = getIntent().getStringExtra("gzjb_str");

        this.setTitle("关注热点" + gzjb_str);

        //读取存放的资料。
        SharedPreferences settings = getApplicationContext()
                .getSharedPreferences("SETTING_PREF",
                        Context.MODE_MULTI_PROCESS);
        Msession = settings.getString("Msession", "");
        user_name = settings.getString("user_name", "");
        code = settings.getString("code", "");

        //读取intent中的信息。（传递参数）
        position = getIntent().getStringExtra("position");

        ZZB_RB_XH = getIntent().getStringExtra("ZZB_RB_XH");
        RQ_D = getIntent().getStringExtra("RQ_D");
        KT_CODE = getIntent().getStringExtra("KT_CODE");

        TX = getIntent().getStringExtra("TX");
        N_XH = getIntent().getStringExtra("N_XH");
        PIC_FLAG = getIntent().getStringExtra("PIC_FLAG");
        SERVER_DATE = getIntent().getStringExtra("SERVER_DATE");
        Title = getIntent().getStringExtra("Title");
        YQ = getIntent().getStringExtra("YQ");

        pic_name = getIntent().getStringExtra("pic_name");
        pic_msg = getIntent().getStringExtra("pic_msg");
        ADAAN = getIntent().getStringExtra("ADAAN");
        BDAAN = getIntent().getStringExtra("BDAAN");

        XG_FLAG = getIntent().getStringExtra("XG_FLAG");

        PS_D = getIntent().getStringExtra("PS_D");
        PS_MSG = getIntent().getStringExtra("PS_MSG");
        PS_NAME = getIntent().getStringExtra("PS_NAME");
        XROWID = getIntent().getStringExtra("XROWID");
        YWY_NAME = getIntent().getStringExtra("YWY_NAME");

        YWY_NAME_S = getIntent().getStringExtra("YWY_NAME_S");
        PS_NAME_S = getIntent().getStringExtra("PS_NAME_S");

        RQ = getIntent().getStringExtra("RQ");
        PS_FEN = getIntent().getStringExtra("PS_FEN");
        // Missing or empty score falls back to "0" so the score view never shows null.
        if (PS_FEN == null) PS_FEN = "0";
        if (PS_FEN.length() < 1) PS_FEN = "0";

        PS_GZJB = getIntent().getStringExtra("GZJB");
        // A missing or empty level becomes "0", so the parseInt below always gets a digit string
        // when the extra is absent.
        if (PS_GZJB == null) PS_GZJB = "0";
        if (PS_GZJB.length() < 1) PS_GZJB = "0";

        gz_list = (TextView) findViewById(R.id.gz_list);

        ps_d = (TextView) findViewById(R.id.ps_d);
        ps_msg = (EditText) findViewById(R.id.ps_msg);

        ps_d.setText(PS_D);
        ps_msg.setText(PS_MSG);

        gzrd_msg = (EditText) findViewById(R.id.gzrd_msg);

        picOk = (Button) findViewById(R.id.picOk);
        picOk.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                //启动显示照片
                SharedPreferences settings = getApplicationContext()
                        .getSharedPreferences("SETTING_PREF",
                                Context.MODE_MULTI_PROCESS);
                String code = settings.getString("code", "");
                // The picture viewer URL combines the stored code with pic_name; any exception
                // from opening it is reported with err_msg.
                String url = config.http_https + config.PIC_SERVER + "/zdt/zzb_pic_view.jsp?flag=new&CODE="
                        + code + "&PIC_NAME=" + pic_name;

                try {
                    config.zzb_open_url_activity(gzrd_ywy_rb_Activity.this, url);
                } catch (Exception eu) {
                    Toast.makeText(getApplicationContext(), err_msg,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        sp_GZJB = (Spinner) findViewById(R.id.sp_GZJB);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sp_gzjb_value);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        sp_GZJB.setAdapter(adapter);

        // Must run before PS_GZJB is rewritten into a label below; the code "0"–"3" is used
        // directly as the spinner index.
        sp_GZJB.setSelection(Integer.parseInt(PS_GZJB));

        sp_GZJB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            //parent :这是Spinner控件，即父布局
            //view 被选中的View视图
            //position 被选中项的位置
            //id 行ID
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // jx_gzjb is what makeEntity sends as GZJB; position 2, for example, maps to
                // sp_gzjb_arr[2] = "2".
                jx_gzjb = sp_gzjb_arr[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only the reviewer named in PS_NAME, when it matches the logged-in user_name, may change
        // the level; everyone else sees it disabled.
        if (!PS_NAME.equals(user_name)) {
            sp_GZJB.setEnabled(false);
        }

        // Turns the level code into its label for the read-only GZJB view; a value outside "0"–"3"
        // is shown unchanged.
        if (PS_GZJB.equals("0")) {
            PS_GZJB = "不再关注";
        } else if (PS_GZJB.equals("1")) {
            PS_GZJB = "一般关注";
        } else if (PS_GZJB.equals("2")) {
            PS_GZJB = "比较关注";
        } else if (PS_GZJB.equals("3")) {
            PS_GZJB = "非常关注";
        }

        TextView et = (TextView) findViewById(R.id.bz_msg);
        et.setText("（可由<" + PS_NAME_S + ">解除或改变级别）");

        et = (TextView) findViewById(R.id.ywy);
        et.setText("<" + YWY_NAME_S + ">得分：");

        et = (TextView) findViewById(R.id.ps);
        et.setText("<" + PS_NAME_S + ">审批时间：");

        fen = (TextView) findViewById(R.id.JXPF);
        fen.setText(PS_FEN);

        gzjb = (TextView) findViewById(R.id.GZJB);
        gzjb.setText(PS_GZJB);

        // The photo button stays usable only when a picture name was passed in.
        if (pic_name.length() > 0) {
            picOk.setText("查看照片");
        } else {
            picOk.setText("无照片");
            picOk.setEnabled(false);
        }

        title = (TextView) findViewById(R.id.title);
        title.setText(Title);

        msg = (EditText) findViewById(R.id.msg);

        ll = (LinearLayout) findViewById(R.id.ll);
        // TX chooses how the answer is shown: "0" as checkboxes, "1" as plain text from BDAAN, "2"
        // as a template whose blanks are filled from BDAAN.
        if (TX.equals("0")) {
            msg.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);

            // ADAAN holds option texts separated by "^0," and BDAAN holds "^"-separated flags.
            // Example: ADAAN "A^0,B" with BDAAN "1^0" gives a checked "A" box, then an unchecked
            // "B" box, and xh ends at 2.
            String tt = ADAAN;
            StringTokenizer st = new StringTokenizer(BDAAN, "^");
            int xh = 0;
            while (tt.length() > 0) {
                int int_x = tt.indexOf("^0,");
                String ts;
                // A marker past the start splits off the current option; a marker at index 0 is
                // only skipped; no marker means this is the last option.
                if (int_x > 0) {
                    ts = tt.substring(int_x + 3);
                    tt = tt.substring(0, int_x);
                } else if (int_x == 0) {
                    tt = tt.substring(int_x + 3);
                    continue;
                } else {
                    ts = "";
                }

                String ts2;
                if (st.hasMoreTokens()) {
                    ts2 = st.nextToken();
                } else {
                    // When BDAAN has fewer flags than there are options, the extra options show
                    // unchecked.
                    ts2 = "0";
                }
                if (ts2 == null) ts2 = "0";

                CheckBox cBox = new CheckBox(this);
                // Checkbox ids are the option indexes 0, 1, 2 and so on, matching the order of
                // checks.
                cBox.setId(xh);
                if (ts2.equals("1")) {
                    cBox.setChecked(true);
                } else {
                    cBox.setChecked(false);
                }
                cBox.setText(tt);
                // Disabled because this screen only displays the recorded answer.
                cBox.setEnabled(false);
                ll.addView(cBox);

                xh++;
                tt = ts;
            }

            // Sized by the number of boxes built; a second pass over BDAAN fills it in the same
            // order as the checkboxes.
            checks = new int[xh];

            //重构
            st = new StringTokenizer(BDAAN, "^");
            for (int y = 0; y < checks.length; ++y) {
                checks[y] = 0;
                String ts1;
                if (st.hasMoreTokens()) {
                    ts1 = st.nextToken();
                } else {
                    ts1 = "0";
                }

                if (ts1.equals("1")) {
                    checks[y] = 1;
                } else {
                    checks[y] = 0;
                }
            }

        } else if (TX.equals("1")) {
            msg.setVisibility(View.VISIBLE);
            msg.setText(BDAAN);
            ll.setVisibility(View.GONE);
        } else if (TX.equals("2")) {
            msg.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);

            String tt = ADAAN;
            StringTokenizer st = new StringTokenizer(BDAAN, "^");
            String ts = "";
            while (tt.length() > 0) {
                // Each "[*…]" placeholder is replaced by the next BDAAN token in 【】. Example:
                // "Name[*1]ok" with BDAAN "Li" becomes "Name【Li】ok".
                int int_x = tt.indexOf("[*");
                if (int_x > 0) {
                    ts = ts + tt.substring(0, int_x) + "【";
                    if (st.hasMoreTokens()) {
                        ts = ts + st.nextToken() + "】";
                    } else {
                        ts = ts + "】";
                    }
                    // Skips "[*" plus one more character, then everything up to and including the
                    // next "]".
                    tt = tt.substring(int_x + 3);
                    tt = tt.substring(tt.indexOf("]") + 1);
                } else if (int_x == 0) {
                    ts = ts + "【";
                    if (st.hasMoreTokens()) {
                        ts = ts + st.nextToken() + "】";
                    } else {
                        ts = ts + "】";
                    }
                    tt = tt.substring(int_x + 3);
                    tt = tt.substring(tt.indexOf("]") + 1);
                } else {
                    // No placeholder left, so the remaining text is appended and the loop ends.
                    ts = ts + tt;
                    tt = "";
                }

            }

            msg.setText(ts);
        }

        err_msg = getString(R.string.net_err).toString();
        zzb_Handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                //成功
                if (msg.what == 1) {
                    // Code 1: the server accepted the note, so the screen closes.
                    Toast.makeText(getApplicationContext(), "正确提报。",
                            Toast.LENGTH_LONG).show();
                    finish();
                    //返回
                }
                //失败
                else if (msg.what == 2) {
                    // Exceptions from building the dialog are discarded.
                    try {
                        showAlert(result);
                    } catch (Exception er) {
                    }
                }
                //错误
                else if (msg.what == 3) {
                    try {
                        showAlert(err_msg);
                    } catch (Exception x) {
                    }
                }

                //取单位名称
                else if (msg.what == 8) {
                    TextView tx = (TextView) findViewById(R.id.dw_name);
                    tx.setText(result);
                }

                //取资料
                else if (msg.what == 9) {
                    // PIC_FLAG "2" means a photo is required and "1" means it is optional; the
                    // label also shows whether pic_name is set. Any other value disables the
                    // button.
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
                }

                //关注列表
                else if (msg.what == 11) {
                    gz_list.setText(gzrd_list);
                }

                // Runs for every code, including the 0 that get_gz_list posts on failure, so the
                // progress spinner always stops and submitting is allowed again.
                setProgressBarIndeterminateVisibility(false);

                try {
                    btnOk.setEnabled(true);
                } catch (Exception irr) {
                }

                return true;
            }
        });

        dir_code = user_code;


        /**
         * About system task start
         * 系统导航业务开始
         */
        /** 后退 */
        ImageButton top_back = (ImageButton) this
                .findViewById(R.id.system_back_button);
        // Frees the loaded bitmap before the screen closes.
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bmp != null) {
                    bmp.recycle();
                }
                Cancel();
            }
        });

        /** 帮助 */
        ImageButton top_help = (ImageButton) this
                .findViewById(R.id.system_help_button);
        top_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater factory = LayoutInflater
                        .from(gzrd_ywy_rb_Activity.this);
                final View textEntryView = factory.inflate(
                        R.layout.help_dialog_msg, null);
                TextView mss = (TextView) textEntryView
                        .findViewById(R.id.sys_help_msg1);
                mss.setText("       ●输入您的关注（本次内容）；\n       ●确定后即可。");
                mss = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
                mss.setText("");

                new AlertDialog.Builder(gzrd_ywy_rb_Activity.this).setTitle(
                        "帮助信息").setView(textEntryView).setPositiveButton(
                        "确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).create().show();
            }
        });

        //提交
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        //取消
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancel();
            }
        });

        // Called last because its thread posts to zzb_Handler, which must already exist.
        get_gz_list();
    }

    /**
     * Loads the existing concern list for ZZB_RB_XH in the background and posts code 11 with the
     * text in gzrd_list, or code 0 on failure.
     */
    protected void get_gz_list() {
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                SharedPreferences settings = getApplicationContext()
                        .getSharedPreferences("SETTING_PREF",
                                Context.MODE_MULTI_PROCESS);
                String Msession = settings.getString("Msession", "");

                String a = "";
                a = config.http_https
                        + config.get_ZDT_SERVER(getApplicationContext())
                        + "/zdt/zzb_ml.jsp?Msession=" + Msession
                        + "&CZ=SELECT_GZRD_LIST&ZZB_RB_XH="
                        + ZZB_RB_XH;


                Message msg = new Message();

                try {
                    // 读取所需的资料
                    gzrd_list = config.httpPOST(a, "");
                    // Only replies starting with "ok:" are shown, with the prefix removed;
                    // anything else leaves gz_list unchanged.
                    if (gzrd_list.startsWith("ok:")) {
                        gzrd_list = gzrd_list.substring(3);
                        msg.what = 11;
                    } else {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    msg.what = 0;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * KEY DOWN
     *
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监控/拦截/屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Acts only on the first press event, so holding the key does not call Cancel again;
            // every back event is consumed.
            if (event.getRepeatCount() == 0) {
                Cancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 提交数据
     */

    private void submit() {
        // 检查资料
        da_msg = gzrd_msg.getText().toString();

        // Empty text is rejected with a toast and no request is sent.
        if (da_msg.length() < 1) {
            Toast.makeText(getApplicationContext(), "填写内容",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Stays disabled until the handler processes the reply, which blocks duplicate
        // submissions.
        btnOk.setEnabled(false);

        setProgressBarIndeterminateVisibility(true);

        new Thread() {
            public void run() {
                String a = "";
                a = config.http_https
                        + config.get_ZDT_SERVER(getApplicationContext())
                        + "/zdt/zzb_ml.jsp";
                // Built on the worker thread; it reads the da_msg captured above and the current
                // jx_gzjb.
                String urlRequest = makeEntity();

                Message msg = new Message();
                try {
                    // 读取所需的资料
                    result = config.httpPOST(a, urlRequest);
                    // A reply starting with "ok:" means saved (code 1); any other reply is shown
                    // to the user (code 2); an exception means a network error (code 3).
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

    /*
     * 关闭本界面
     */
    private void Cancel() {
        finish();
    }

    //构造POST里的内容
    private String makeEntity() {
        // Form body begins with "&"; only the free-text msg is URI-encoded, and the other values
        // go in as they are.
        String urlRequest = "&CZ=ADD_GZRD_YWY_RB" + "&ZZB_RB_XH=" + ZZB_RB_XH;
        urlRequest = urlRequest + "&msg=" + Uri.encode(da_msg);
        urlRequest = urlRequest + "&GZJB=" + jx_gzjb;
        urlRequest = urlRequest + "&XROWID=" + XROWID;

        //读取存放的资料
        SharedPreferences settings = getApplicationContext()
                .getSharedPreferences("SETTING_PREF",
                        Context.MODE_MULTI_PROCESS);
        // The session is read again from preferences at send time instead of using the copy loaded
        // in onCreate.
        String Msession = settings.getString("Msession", "");
        urlRequest = urlRequest + "&Msession=" + Msession;
        return urlRequest;
    }

    /*
     * 说明信息
     */

    private void showAlert(String msg) {
        // Not cancelable, so only the OK button dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    String XG_FLAG;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK)

        {
            return;
        }

        try {

            setProgressBarIndeterminateVisibility(true);

            new Thread() {
                public void run() {
                    Message msg = new Message();
                    try {

                        dir_code = user_code;

                        // 取地址
                        if (dir_code == null) dir_code = "";
                        // A "/" is added only when dir_code has more than four characters: "1234"
                        // is used as it is, while "12345" becomes "12345/".
                        if (dir_code.length() > 4) dir_code = dir_code + "/";

                        // 读取所需的资料
                        bmp = getImage(config.http_https
                                + config
                                .get_ZDT_SERVER(getApplicationContext())
                                + "/zzb/pic/" + dir_code
                                + pic_file_name
                        );

                        //最后用于传递参数的
                        pic_name = pic_file_name;

                        msg.what = 9;

                    } catch (Exception e) {
                        msg.what = 3;
                    }
                    zzb_Handler.sendMessage(msg);
                }
            }.start();

        } catch (Exception err) {
        }
    }

    // 取YX地址
    public Bitmap getImage(String url) {
        Bitmap bitmap = null;
        URLConnection conn = null;
        try {
            URL url_data = new URL(url);
            conn = url_data
                    .openConnection();
            conn.setDoOutput(false);
            // For HTTP, header field 0 is the status line such as "HTTP/1.1 200 OK"; null or fewer
            // than three characters falls back to the click_pic drawable.
            String exists = conn.getHeaderField(0);
            if (exists == null) exists = "0";
            if (exists.length() < 3) {
                bitmap = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.click_pic);
            } else {
                // An HTTP error status makes getInputStream throw an IOException, which the catch
                // below turns into the click_pic placeholder.
                InputStream in = conn.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }

        } catch (IOException io) {
            bitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.click_pic);
        } finally {
            // Only HTTP connections are disconnected; for other URL schemes the connection is
            // simply released.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        return bitmap;
    }

}
