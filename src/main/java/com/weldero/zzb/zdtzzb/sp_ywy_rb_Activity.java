/*
 * Shows one submitted report answer for review, lets the reviewer add a comment, a score and an
 * attention level, and posts that review to the server. onCreate reads the intent extras and the
 * SETTING_PREF preferences, then draws the answer one of three ways chosen by TX: read-only
 * checkboxes, plain text, or a filled-in template with buttons for dialling numbers found in it.
 * submit checks the input, then a worker thread builds the form with makeEntity and posts it. The
 * thread reports back to zzb_Handler on the UI thread through the what codes 1, 2, 3, 8 and 9. The
 * fields result, da_msg, pic_name and bmp are written off the UI thread and read later by the
 * handler. Code 1 returns position, pic_name, da_msg, PS_FEN and GZJB to the caller and closes the
 * screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class sp_ywy_rb_Activity extends Activity {
    String Msession;
    String user_name;
    String code;
    String user_code = "";
    String phone_num = "";
    private static final int PHOTO_GRAPH = 1;
    /**
     * Holds just the CALL_PHONE permission, checked and requested with request code 5 when a
     * number button's dial is confirmed.
     */
    public static final String[] mpermission = {"android.permission.CALL_PHONE"};
    private EditText msg;
    private Button picOk;
    private String ywy_name_s;
    private Handler zzb_Handler;
    private Button btnOk;
    private Button btnCancel;
    private Spinner sp_GZJB;
    private String sp_jxf_msg;
    private static String[] sp_jxf_arr = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private static String[] sp_jxf_value = {"0分", "1分", "2分", "3分", "4分", "5分", "6分", "7分", "8分", "9分", "10分"};
    /**
     * Parallel to sp_gzjb_value: a spinner position indexes both, so choosing the item at position
     * 2 sets jx_gzjb to "2".
     */
    private static String[] sp_gzjb_arr = {"0", "1", "2", "3"};
    private static String[] sp_gzjb_value = {"0级-不再关注", "1级-一般关注", "2级-比较关注", "3级-非常关注"};
    String position;
    String TX;
    String KH_NAME = "";
    String KT_CODE = "";
    String N_XH;
    String PIC_FLAG;
    String SERVER_DATE;
    String ADAAN;
    String BDAAN;
    String Title;
    String YQ;
    String XG_FLAG;
    String PS_D;
    String PS_MSG;
    String pic_msg;
    private String pic_file_name;
    private Bitmap bmp;
    private static int RESIZE_BMP_w;
    private int xh = 1;
    private Handler handler = new Handler();
    int xx = 0;
    private String pic_name = "";
    private String server_time = "";
    String err_msg = "";
    String result = "";
    String da_msg = "";
    private String YWY_NAME;
    String XROWID;
    private String RQ;
    private String BTFS;
    /**
     * One entry per option drawn in TX 0 mode, 1 where the stored answer marks the option chosen
     * and 0 otherwise.
     */
    int[] checks;
    TextView dz_msg;
    private String PS_FEN;
    private String PS_GZJB;
    private EditText xzt_bz;
    String dir_code;
    private TextView ps_d;
    private EditText ps_msg;
    private TextView yq;
    private TextView title;
    LinearLayout ll;
    private EditText QD_MSG;
    private EditText JXPF;
    private String jx_gzjb;
    private String jx_fenshu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the framework rejects window feature requests after
        // content has been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 不定长度的进度条
        setContentView(R.layout.sp_ywy_rb_activity);
        // Records this screen's file name in the shared config field err_program.
        config.err_program = "sp_ywy_rb_Activity.java";
        //给内容视图设置监听器，监听系统窗口插入（WindowInsets），
        //并按系统栏（状态栏、导航栏）的尺寸调整内容视图的内边距（padding）
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Example: a 24 px status bar and a 48 px navigation bar give top padding 24 and
            // bottom padding 48, so no content sits under the system bars.
            v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
            return windowInsets;
        });
        ywy_name_s = getIntent().getStringExtra("ywy_name_s");

        // 0 + MODE_MULTI_PROCESS is just that flag; the same file and mode are opened again in the
        // photo click and in makeEntity.
        SharedPreferences settings_user = getApplicationContext().getSharedPreferences("SETTING_PREF", 0 + Context.MODE_MULTI_PROCESS);
        Msession = settings_user.getString("Msession", "");
        user_name = settings_user.getString("user_name", "");
        code = settings_user.getString("code", "");
        position = getIntent().getStringExtra("position");
        TX = getIntent().getStringExtra("TX");
        KH_NAME = getIntent().getStringExtra("KH_NAME");
        KT_CODE = getIntent().getStringExtra("KT_CODE");
        // KT_CODE is joined into the default-comment preference key and the posted form, where a
        // null would become the text null.
        if (KT_CODE == null) {
            KT_CODE = "";
        }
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
        XROWID = getIntent().getStringExtra("XROWID");
        YWY_NAME = getIntent().getStringExtra("YWY_NAME");
        RQ = getIntent().getStringExtra("RQ");
        BTFS = getIntent().getStringExtra("BTFS");
        PS_FEN = getIntent().getStringExtra("PS_FEN");
        // Both a missing and an empty extra become "0", so JXPF starts with a number and the
        // spinner gets a valid index.
        if (PS_FEN==null) PS_FEN="0";
        if (PS_FEN.length() < 1) {
            PS_FEN = "0";
        }
        PS_GZJB = getIntent().getStringExtra("GZJB");
        if (PS_GZJB==null) PS_GZJB="0";
        if (PS_GZJB.length() < 1) {
            PS_GZJB = "0";
        }
        ps_d = (TextView) findViewById(R.id.ps_d);
        ps_msg = (EditText) findViewById(R.id.ps_msg);
        ps_d.setText(PS_D);
        ps_msg.setText(PS_MSG);
        // BTFS is the full score; submit also uses it as the upper bound of the allowed score.
        this.setTitle("审批（满分" + BTFS + "）");
        TextView name_s = (TextView) findViewById(R.id.name_s);
        name_s.setText(ywy_name_s);

        // 显示图案
        picOk = (Button) findViewById(R.id.picOk);
        // pic_name comes straight from the extra, so it must be present; an empty name disables
        // the button.
        if (pic_name.length() > 0) {
            picOk.setText("查看照片");
        } else {
            picOk.setText("无照片");
            picOk.setEnabled(false);
        }
        picOk.setOnClickListener(new View.OnClickListener() {

            // If YWY_NAME is null or shorter than two characters it is replaced by the logged-in
            // user_name. The field is shared, so after a click makeEntity posts that replacement.
            public void onClick(View v) {
                // 打开照片查看页面
                if (YWY_NAME == null) {
                    YWY_NAME = "";
                }
                if (YWY_NAME.length() < 2) {
                    YWY_NAME = user_name;
                }
                pic_file_name = pic_name;
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", 0 + Context.MODE_MULTI_PROCESS);
                String code = settings.getString("code", "");

                String zURL = "";
                String URL_HEAD = config.http_https + config.PIC_SERVER;
                // Example: code A1 and picture x.jpg give head +
                // /zdt/zzb_pic_view.jsp?flag=new&CODE=A1&PIC_NAME=x.jpg. Neither value is
                // URL-encoded.
                zURL = URL_HEAD + "/zdt/zzb_pic_view.jsp?flag=new&CODE=" + code + "&PIC_NAME=" + pic_file_name;
                try {
                    // A failure to open the page is swallowed and the screen stays as it is.
                    config.zzb_open_url_activity(sp_ywy_rb_Activity.this, zURL);
                } catch (Exception e) {
                }
            }
        });
        JXPF = (EditText) findViewById(R.id.JXPF);
        JXPF.setText(PS_FEN);
        // 关注级别
        sp_GZJB = (Spinner) findViewById(R.id.GZJB);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sp_gzjb_value);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_GZJB.setAdapter(adapter);
        // PS_GZJB must parse as an int from 0 to 3 to index the four levels in sp_gzjb_value.
        sp_GZJB.setSelection(Integer.parseInt(PS_GZJB));
        sp_GZJB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // jx_gzjb is set only here; submit posts it and the success path returns it as
                // GZJB.
                jx_gzjb = sp_gzjb_arr[position];
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText(Title);

        yq = (TextView) findViewById(R.id.yq);
        yq.setText(YQ);
        // 显示正文
        msg = (EditText) findViewById(R.id.msg);
        ll = (LinearLayout) findViewById(R.id.ll);
        // TX=0 多选一
        // TX=1 手工输入
        // TX=2 电话含有
        if (TX.equals("0")) {
            msg.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            // ADAAN holds the option texts separated by "^0,". Example: ADAAN "A^0,B^0,C" with
            // BDAAN "1^0^1^note" gives options A, B and C, with A and C ticked. A leading "^0," is
            // skipped without adding an option.
            String tx = ADAAN;
            // StringTokenizer treats consecutive ^ as one delimiter, so empty fields in BDAAN do
            // not count as positions.
            StringTokenizer sr_BDAAN = new StringTokenizer(BDAAN, "^");
            int p;
            String xx_msg = "";
            String kn = "";
            int jj = 0;
            while (tx.length() > 0) {
                p = tx.indexOf("^0,");
                if (p > 0) {
                    xx_msg = tx.substring(0, p);
                    tx = tx.substring(p + 3);
                } else if (p == 0) {
                    tx = tx.substring(p + 3);
                    continue;
                } else {
                    xx_msg = tx;
                    tx = "";
                }
                // 读答案
                if (sr_BDAAN.hasMoreTokens()) {
                    kn = sr_BDAAN.nextToken();
                } else {
                    kn = "0";
                }
                if (kn == null) {
                    kn = "0";
                }
                CheckBox option_box = new CheckBox(this);
                // Options get ids 0 to jj-1; the remark box below takes id jj.
                option_box.setId(jj);

                if (kn.equals("1")) {
                    option_box.setChecked(true);
                } else {
                    option_box.setChecked(false);
                }

                option_box.setText(xx_msg);
                // The answer belongs to the reporter, so the boxes only display it and cannot be
                // changed here.
                option_box.setEnabled(false);
                ll.addView(option_box);
                jj++;
            }
            // 按可选数定 checks[]，选择部分定  checks=1
            checks = new int[jj];
            // A fresh tokenizer rereads BDAAN from the start, so after jj answer tokens the next
            // token is the remark. In the example that remark is "note", and checks becomes
            // [1,0,1].
            StringTokenizer sr = new StringTokenizer(BDAAN, "^");
            for (int p_x = 0; p_x < checks.length; p_x++) {
                checks[p_x] = 0;
                if (sr.hasMoreTokens()) {
                    kn = sr.nextToken();
                } else {
                    kn = "0";
                }
                if (kn.equals("1")) {
                    checks[p_x] = 1;
                } else {
                    checks[p_x] = 0;
                }
            }
            // 根据报答文件填写备注
            if (sr.hasMoreTokens()) {
                kn = sr.nextToken();
            } else {
                kn = "";
            }
            xzt_bz = new EditText(this);
            xzt_bz.setHint("备注，50字内");
            xzt_bz.setText(kn);
            xzt_bz.setEnabled(false);
            xzt_bz.setId(jj);
            ll.addView(xzt_bz);
        } else if (TX.equals("1")) {
            msg.setVisibility(View.VISIBLE);
            // TX 1 shows the typed answer BDAAN unchanged.
            msg.setText(BDAAN);
            ll.setVisibility(View.GONE);
        } else if (TX.equals("2")) {
            msg.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);

            // ADAAN is a template whose placeholders start with "[*", followed by a type
            // character, and end at "]". Each placeholder takes the next ^-separated part of
            // BDAAN, shown in brackets. Example: ADAAN "Call [*t] at [*d]." with BDAAN
            // "123456789^Mon" shows "Call 【123456789】 at 【Mon】." and collects 123456789 for
            // dialling.
            String tx = ADAAN;
            int p = 0;
            String xx_msg = "";
            String vv = "";
            String answer = "";
            String p_tel = "";
            while (tx.length() > 0) {
                p = tx.indexOf("[*");
                if (p >= 0) {
                    // The character right after "[*" is the type flag; "t" marks a phone field.
                    vv = tx.substring(p + 2, p + 3);
                    xx_msg = xx_msg + tx.substring(0, p) + "【";
                    // 追加
                    p = BDAAN.indexOf("^");
                    answer = BDAAN;
                    // When no ^ is left, the whole remaining BDAAN is the answer and BDAAN becomes
                    // empty, so later placeholders are filled with nothing.
                    if (p >= 0) {
                        answer = BDAAN.substring(0, p);
                        BDAAN = BDAAN.substring(p + 1);
                    } else {
                        BDAAN = "";
                    }
                    xx_msg = xx_msg + answer + "】";
                    // Only phone-type answers longer than 8 characters become dial buttons, each
                    // added with a trailing comma.
                    if ((vv.equals("t")) & (answer.length() > 8))
                        p_tel = p_tel + answer + ",";
                    p = tx.indexOf("]", tx.indexOf("[*"));
                    // Text after the closing bracket is parsed next; with no "]" the rest of the
                    // template is dropped and the loop ends.
                    tx = (p >= 0) ? tx.substring(p + 1) : "";
                    continue;
                } else if (p == 0) {
                    vv = tx.substring(p + 2, p + 3);
                    xx_msg = xx_msg + "【";
                    p = BDAAN.indexOf("^");
                    answer = BDAAN;
                    if (p > 0) {
                        answer = BDAAN.substring(0, p);
                        BDAAN = BDAAN.substring(p + 1);
                    } else {
                        BDAAN = "";
                    }
                    xx_msg = xx_msg + answer + "】";
                    if ((vv.equals("t")) & (answer.length() > 8))
                        p_tel = p_tel + answer + ",";
                    p = tx.indexOf("]");
                    tx = tx.substring(p + 1);
                    continue;
                } else {
                    xx_msg = xx_msg + tx;
                    tx = "";
                }
            }
            msg.setText(xx_msg);
            // Every number in p_tel ends with a comma, so each pass finds one and the loop uses up
            // p_tel entry by entry.
            while (p_tel.length() > 0) {
                p = p_tel.indexOf(",");
                if (p >= 0) {
                    xx_msg = p_tel.substring(0, p);
                    p_tel = p_tel.substring(p + 1);
                } else {
                    xx_msg = "";
                }
                if (xx_msg.length() > 0) {
                    Button btn = new Button(this);
                    btn.setText(xx_msg);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Margins are 10 px on the left and right and 20 px on the top and bottom.
                    params.setMargins(10, 20, 10, 20);// 左上右下
                    btn.setLayoutParams(params);
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Stored in a field so that the confirm dialog's callback dials the
                            // number of the button actually pressed.
                            phone_num = ((Button) v).getText().toString();
                            new AlertDialog.Builder(sp_ywy_rb_Activity.this)
                                    .setTitle("请确认")
                                    .setMessage("要拨：" + phone_num + " 吗？\n\n注意：若未能拨打，请检查手机、或安全软件中的权限设置。")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // Without the permission this only requests it;
                                            // onRequestPermissionsResult just shows a message, and
                                            // the user must tap the number again to dial.
                                            if (ContextCompat.checkSelfPermission(sp_ywy_rb_Activity.this, mpermission[0]) != PackageManager.PERMISSION_GRANTED)
                                                ActivityCompat.requestPermissions(sp_ywy_rb_Activity.this, mpermission, 5);
                                            else {
                                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_num));
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        }
                                    })
                                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                        }
                                    }).create().show();
                        }
                    });
                    ll.addView(btn);
                    // TX 2 hid ll above, and the number buttons live in it, so it is shown again
                    // once a button exists.
                    ll.setVisibility(View.VISIBLE);
                }
            }
        }

        // Shown by message code 3, which both worker threads send when their request throws.
        err_msg = getString(R.string.net_err).toString();
        // Built on the UI thread, so its callback runs there even when a worker thread sends.
        // After any code the progress indicator is hidden and btnOk is enabled again.
        zzb_Handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    Toast.makeText(getApplicationContext(), "正确提报。", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.putExtra("position", position + "");
                    intent.putExtra("pic_name", pic_name + "");
                    intent.putExtra("da_msg", da_msg + "");
                    // Returns the score currently in the field, and the level last picked in the
                    // spinner as GZJB.
                    intent.putExtra("PS_FEN", JXPF.getText().toString());
                    intent.putExtra("GZJB", jx_gzjb);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (msg.what == 2) {
                    try {
                        // result holds the server reply that did not start with "ok:", shown as
                        // is.
                        showAlert(result);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 3) {
                    try {
                        showAlert(err_msg);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 8) {
                    TextView dw_name = (TextView) findViewById(R.id.dw_name);
                    // Code 8 shows the text in result in dw_name.
                    dw_name.setText(result);
                } else if (msg.what == 9) {
                    // PIC_FLAG "2" and "1" label the photo button for a required or an optional
                    // photo, each telling whether pic_name is set; any other value disables the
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
                setProgressBarIndeterminateVisibility(false);
                try {
                    btnOk.setEnabled(true);
                } catch (Exception e) {
                }
                return true;
            }
        });

        dir_code = user_code;
        // A missing SP_SX counts as "0". With "0" the submit button is disabled and relabelled, so
        // only another value allows a review.
        String SP_SX = getIntent().getStringExtra("SP_SX");
        if (SP_SX == null) {
            SP_SX = "0";
        }
        btnOk = (Button) findViewById(R.id.btnOk);
        if (SP_SX.equals("0")) {
            btnOk.setText("审批过期");
            btnOk.setEnabled(false);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Cancel();
            }
        });
        Button btnMf = (Button) findViewById(R.id.btnMf);
        btnMf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fills the score field with the full score BTFS.
                JXPF.setText(BTFS);
            }
        });
        Button btnMrMsg = (Button) findViewById(R.id.btnMrMsg);
        btnMrMsg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Default comments live in their own preference file, one per item, keyed as
                // KT_CODE-N_XH, for example K01-3.
                SharedPreferences mr_pref = getApplicationContext().getSharedPreferences("rb_sp_msg_mr", 0 + Context.MODE_MULTI_PROCESS);
                String MR_MSG = mr_pref.getString(KT_CODE + "-" + N_XH, "");

                AlertDialog.Builder builder = new AlertDialog.Builder(sp_ywy_rb_Activity.this);
                builder.setMessage("当前默认：" + MR_MSG)
                        .setCancelable(false)
                        .setPositiveButton("存为默认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Saves the current comment text as this item's default; commit
                                // writes it before returning.
                                String QD_MSG = ps_msg.getText().toString();
                                getApplicationContext().getSharedPreferences("rb_sp_msg_mr", 0 + Context.MODE_MULTI_PROCESS)
                                        .edit()
                                        .putString(KT_CODE + "-" + N_XH, QD_MSG)
                                        .commit();
                            }
                        })
                        .setNegativeButton("填写默认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Reads the preference again at click time, so a default saved in
                                // the meantime is used.
                                SharedPreferences mr_pref = getApplicationContext().getSharedPreferences("rb_sp_msg_mr", 0 + Context.MODE_MULTI_PROCESS);
                                String MR_MSG = mr_pref.getString(KT_CODE + "-" + N_XH, "");
                                ps_msg.setText(MR_MSG);
                            }
                        })
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Any denied entry gives the refusal message. An empty grantResults, as when the request is
     * interrupted, also counts as refused.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        int p;
        // p stops at the first denied entry. If all are granted, p ends equal to the length; for
        // example a single granted entry leaves p at 1 and gives the success message.
        for (p = 0; p < grantResults.length; p++) {
            if (grantResults[p] != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }
        if (grantResults.length == 0 || p < grantResults.length) {
            showAlert("拒绝权限:无法通过本app直接拨打电话。");
        } else {    // 成功
            showAlert("已授权，再次点号码，拨打电话");
        }
    }

    /**
     * Back is consumed; other keys get the default handling. Only a first, non-repeated back press
     * closes the screen, without setting a result.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Cancel();
            return true;
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Checks the input, then posts the review on a new thread. Example with BTFS "10": "7" passes,
     * "12" or "-1" fails the range check, and "abc" throws and shows the same message. A
     * non-numeric BTFS also lands in the catch, so no score passes.
     */
    private void submit() {
        // da_msg is set here before the thread starts, because makeEntity reads it and the success
        // path returns it.
        da_msg = ps_msg.getText().toString();
        if (da_msg.length() < 1) {
            Toast.makeText(getApplicationContext(), "填写审批内容", Toast.LENGTH_LONG).show();
            return;
        }
        // 评分数
        jx_fenshu = JXPF.getText().toString();
        int aa = 0;
        int bb = 0;
        try {
            aa = Integer.parseInt(jx_fenshu);
            bb = Integer.parseInt(BTFS);
            if ((aa > bb) | (aa < 0)) {
                Toast.makeText(getApplicationContext(), "分数为 0-" + BTFS + " 之间的整数", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "分数为 0-" + BTFS + " 之间的整数", Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled to stop a second post; the handler enables it again when any reply code
        // arrives.
        btnOk.setEnabled(false);
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp";
                String entity = makeEntity();
                Message msg = new Message();
                try {
                    // result is written on this thread and read by the handler after sendMessage
                    // hands the message over.
                    result = config.httpPOST(url, entity);
                    // Only a reply starting with "ok:" counts as success; any other body is shown
                    // to the user via code 2.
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

    /**
     * Closes without calling setResult, so the caller gets RESULT_CANCELED and no data.
     */
    private void Cancel() {
        finish();
    }

    // 生成一个含有多个参数的字符串
    private String makeEntity() {
        String s = "";
        jx_fenshu = JXPF.getText().toString();
        s += "&CZ=YWY_RB_SP";
        s += "&XROWID=" + XROWID;
        s += "&RQ=" + RQ;
        s += "&YWY_NAME=" + YWY_NAME;
        s += "&KH_NAME=" + KH_NAME;
        s += "&KT_CODE=" + KT_CODE;
        s += "&N_XH=" + N_XH;
        s += "&msg=" + Uri.encode(da_msg);
        s += "&FEN=" + jx_fenshu;
        s += "&GZJB=" + jx_gzjb;
        String flag = "Msession";
        s += "&" + flag + "=" + getApplicationContext().getSharedPreferences("SETTING_PREF", 0 + Context.MODE_MULTI_PROCESS).getString(flag, "");
        return s;
    }

    private void showAlert(String msg) {
        // Builds an alert that cannot be cancelled by tapping outside; its single button only
        // closes it. It creates a dialog, so it is called from the handler and permission
        // callback, which run on the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(sp_ywy_rb_Activity.this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent mIntent) {
        // Any request code with RESULT_OK starts a background load of pic_file_name from the
        // server's /zzb/pic/ path.
        if (resultCode == Activity.RESULT_OK) {
            try {
                setProgressBarIndeterminateVisibility(true);
                new Thread() {
                    public void run() {
                        Message msg = new Message();
                        try {
                            dir_code = user_code;
                            if (dir_code == null) {
                                dir_code = "";
                            }
                            // A slash is added only when dir_code is longer than 4 characters:
                            // ABCDE becomes the subfolder ABCDE/, while ABC is used unchanged.
                            if (dir_code.length() > 4) {
                                dir_code = dir_code + "/";
                            }
                            bmp = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + pic_file_name);
                            // pic_name is updated only after getImage returns, then code 9
                            // relabels the photo button from it.
                            pic_name = pic_file_name;
                            msg.what = 9;
                        } catch (Exception e) {
                            msg.what = 3;
                        }
                        zzb_Handler.sendMessage(msg);
                    }
                }.start();
            } catch (Exception e) {
            }
        }
    }

    // 从网络读取图片，读取失败时用默认图片
    public Bitmap getImage(String URL) {
        Bitmap mbmp = null;
        try {
            URL url = new URL(URL);
            url.openConnection().setDoOutput(false);

            int Counts = 0;
            URLConnection cl = url.openConnection();
            String status = cl.getHeaderField(0);
            if (status == null)
                status = "0";
            // A missing status line becomes "0", length 1. Any real status line such as "HTTP/1.1
            // 200 OK" is at least 3 characters and leads to decoding the stream.
            Counts = status.length();

            if (Counts < 3) {
                mbmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.click_pic);
            } else {
                mbmp = BitmapFactory.decodeStream(url.openStream());
            }
        } catch (IOException e) {
            // Any IOException while connecting or reading also gives the placeholder image.
            mbmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.click_pic);
        }
        return (mbmp);
    }

}
