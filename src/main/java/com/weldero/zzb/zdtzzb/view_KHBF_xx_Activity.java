/*
 * Shows one visit record fetched from the server and lays out its fields and product rows on
 * screen. onCreate binds the fixed text views, reads the KH_NAME, YWY_NAME and RQ Intent extras
 * into fields, and then calls get_kh_zl, which builds the request URL from those fields. get_kh_zl
 * reads the header values from the whole response with get_zd. It then walks the response line by
 * line, adding four rows and a divider for each product line. Both buttons simply close the
 * activity, and any failure is reported through showAlert.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.StringTokenizer;

/**
 * Every field below is written in onCreate before get_kh_zl runs, so the network call and the view
 * filling depend on that order.
 */
public class view_KHBF_xx_Activity extends Activity {
    private TextView ywy_name_s, kh_name_s, bf_time, juli;
    private TextView kh_ywsj_hdzx, kh_ywsj_jpdt, kh_ywsj_scfk, kh_ywsj_wtjy, kh_ywsj_gzjh, kh_ywsj_kqgx;
    private String KH_NAME;
    private String YWY_NAME;
    private String RQ;
    private String result;
    private Spinner wt_Spinner01;
    private static String[] sp_value = {"没问题，一切正常", "一般问题，能自行解决", "紧急问题，需要领导关注", "严重问题"};

    private Button submitBtn;
    int wt_code = 0;
    /**
     * Seven spaces put in front of each of the six long text fields so that each one starts
     * indented.
     */
    String qianzhi = "       ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_khbf_xx_activity);
        // Stores this file's name in the shared config field err_program.
        config.err_program = "view_KHBF_xx_Activity.java";
        // 设置系统边缘到边缘适配
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        ywy_name_s = findViewById(R.id.ywy_name_s);
        kh_name_s = findViewById(R.id.kh_name_s);
        bf_time = findViewById(R.id.bf_time);
        juli = findViewById(R.id.juli);

        kh_ywsj_hdzx = findViewById(R.id.kh_ywsj_hdzx);
        kh_ywsj_jpdt = findViewById(R.id.kh_ywsj_jpdt);
        kh_ywsj_scfk = findViewById(R.id.kh_ywsj_scfk);
        kh_ywsj_wtjy = findViewById(R.id.kh_ywsj_wtjy);
        kh_ywsj_gzjh = findViewById(R.id.kh_ywsj_gzjh);
        kh_ywsj_kqgx = findViewById(R.id.kh_ywsj_kqgx);
        // 客户名称
        Intent intent = getIntent();
        // Missing extras come back as null and are concatenated into the request URL as they are.
        KH_NAME = intent.getStringExtra("KH_NAME");
        YWY_NAME = intent.getStringExtra("YWY_NAME");
        RQ = intent.getStringExtra("RQ");

        // 返回按钮
        ImageButton backButton = findViewById(R.id.system_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 退出按钮
        submitBtn = findViewById(R.id.btn_submit);
        // Despite its id, the submit button sends nothing and only closes the screen, the same as
        // the back button.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // This must run after all findViewById calls above, because it writes straight into those
        // views.
        get_kh_zl(KH_NAME);
    }


    /**
     * 一些提示
     *
     * @param alertMsg 提示的内容
     */
    private void showAlert(String alertMsg) {
        // Shows a dialog that cannot be dismissed with the back key. The OK button has an empty
        // listener, so the only effect of pressing it is that the dialog closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMsg).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * The kh_name argument is not used. The URL is built from the KH_NAME, RQ and YWY_NAME fields,
     * and the request runs synchronously on the calling thread. A response counts as valid only
     * when it starts with "ok:". It is split on newlines; header fields are searched across the
     * whole text, and each later line that contains a NAME field becomes one product block.
     */
    protected void get_kh_zl(String kh_name) {
        SharedPreferences sp2 = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        // The session token saved under "Msession" is sent as a query parameter. It is empty if
        // none was stored.
        String Msession = sp2.getString("Msession", "");
        String http = config.http_https + config.get_ZDT_SERVER(this.getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=VIEW_KHBF_RB_XX&KH_NAME=" + KH_NAME + "&RQ=" + RQ + "&YWY_NAME=" + YWY_NAME;
        try {
            String res = config.httpPOST(http, "");
            // Treating null as empty lets the else branch fall back to the net_err string resource
            // instead of showing an empty message.
            if (res == null) res = "";
            if (res.startsWith("ok:")) {
                StringTokenizer st = new StringTokenizer(res, "\n");
                if (st.hasMoreTokens()) {
                    // Because get_zd is given the whole response and not just one line, each value
                    // comes from the first matching "&key=" found anywhere in the text.
                    ywy_name_s.setText(get_zd(res, "ywy_name_s"));
                    kh_name_s.setText(get_zd(res, "kh_name_s"));
                    bf_time.setText(get_zd(res, "BF_TIME"));
                    juli.setText(get_zd(res, "JULI"));

                    kh_ywsj_hdzx.setText(qianzhi + get_zd(res, "kh_ywsj_hdzx"));
                    kh_ywsj_jpdt.setText(qianzhi + get_zd(res, "kh_ywsj_jpdt"));
                    kh_ywsj_scfk.setText(qianzhi + get_zd(res, "kh_ywsj_scfk"));
                    kh_ywsj_wtjy.setText(qianzhi + get_zd(res, "kh_ywsj_wtjy"));
                    kh_ywsj_gzjh.setText(qianzhi + get_zd(res, "kh_ywsj_gzjh"));
                    kh_ywsj_kqgx.setText(qianzhi + get_zd(res, "kh_ywsj_kqgx"));
                }

                // 显示产品数据
                LinearLayout cp_lin = findViewById(R.id.cp_xs_sj);
                int id = 0;
                // The first token was never consumed (hasMoreTokens does not advance), so the
                // header line is checked here too. It is skipped only when it carries no "&NAME="
                // field.
                while (st.hasMoreTokens()) {
                    String one_row = st.nextToken();
                    if (get_zd(one_row, "NAME") == null) continue;
                    // The counter starts at 1 and goes up only for lines that were not skipped, so
                    // displayed numbers stay consecutive, for example "1 - ", "2 - ".
                    id++;
                    // 第一行产品
                    LinearLayout lin11 = new LinearLayout(this);
                    lin11.setOrientation(LinearLayout.HORIZONTAL);
                    TextView cp_name_text = new TextView(this);
                    cp_name_text.setText(id + " - " + get_zd(one_row, "NAME"));
                    cp_name_text.setTextColor(Color.rgb(255, 100, 100));
                    lin11.addView(cp_name_text);

                    TextView xian = new TextView(this);
                    xian.setText("  ");
                    lin11.addView(xian);

                    TextView code_text = new TextView(this);
                    code_text.setText(get_zd(one_row, "XH"));
                    code_text.setTextColor(Color.rgb(100, 100, 100));
                    lin11.addView(code_text);

                    TextView tm_code_text = new TextView(this);
                    tm_code_text.setText("  条码:");
                    lin11.addView(tm_code_text);

                    TextView tm_code = new TextView(this);
                    tm_code.setText(get_zd(one_row, "TM_CODE"));
                    tm_code.setTextColor(Color.rgb(100, 100, 100));
                    lin11.addView(tm_code);
                    cp_lin.addView(lin11);

                    // 第二行产品
                    LinearLayout lin21 = new LinearLayout(this);
                    lin21.setOrientation(LinearLayout.HORIZONTAL);

                    TextView xl_text = new TextView(this);
                    xl_text.setText("  销量:");
                    lin21.addView(xl_text);

                    TextView xl_text_1 = new TextView(this);
                    xl_text_1.setText(get_zd(one_row, "COUNT"));
                    xl_text_1.setTextColor(Color.rgb(200, 20, 20));
                    lin21.addView(xl_text_1);

                    TextView je_text = new TextView(this);
                    je_text.setText("  金额:");
                    lin21.addView(je_text);

                    TextView je_text_1 = new TextView(this);
                    je_text_1.setText(get_zd(one_row, "JINE"));
                    je_text_1.setTextColor(Color.rgb(200, 20, 20));
                    lin21.addView(je_text_1);

                    TextView kc_count = new TextView(this);
                    kc_count.setText("  库存:");
                    lin21.addView(kc_count);

                    TextView kc_count_1 = new TextView(this);
                    kc_count_1.setText(get_zd(one_row, "KC_COUNT"));
                    kc_count_1.setTextColor(Color.rgb(200, 20, 20));
                    lin21.addView(kc_count_1);

                    TextView kc_min = new TextView(this);
                    kc_min.setText("  最低库存:");
                    lin21.addView(kc_min);

                    TextView kc_min_1 = new TextView(this);
                    kc_min_1.setText(get_zd(one_row, "KC_MIN"));
                    kc_min_1.setTextColor(Color.rgb(200, 20, 20));
                    lin21.addView(kc_min_1);
                    cp_lin.addView(lin21);

                    // 第三行产品
                    LinearLayout lin31 = new LinearLayout(this);
                    lin31.setOrientation(LinearLayout.HORIZONTAL);

                    TextView kcgj_text = new TextView(this);
                    kcgj_text.setText("  库存告警:");
                    lin31.addView(kcgj_text);

                    TextView kcgj = new TextView(this);
                    kcgj.setText(get_zd(one_row, "KCGJ"));
                    kcgj.setTextColor(Color.rgb(200, 20, 20));
                    lin31.addView(kcgj);

                    TextView duanh_text = new TextView(this);
                    duanh_text.setText("  断货告警:");
                    lin31.addView(duanh_text);

                    TextView duanh = new TextView(this);
                    duanh.setText(get_zd(one_row, "DUANH"));
                    duanh.setTextColor(Color.rgb(200, 20, 20));
                    lin31.addView(duanh);

                    TextView wcl_text = new TextView(this);
                    wcl_text.setText("  无陈列告警:");
                    lin31.addView(wcl_text);

                    TextView wcl = new TextView(this);
                    wcl.setText(get_zd(one_row, "WCL"));
                    wcl.setTextColor(Color.rgb(200, 20, 20));
                    lin31.addView(wcl);
                    cp_lin.addView(lin31);

                    // 第四行产品
                    LinearLayout lin41 = new LinearLayout(this);
                    lin41.setOrientation(LinearLayout.HORIZONTAL);

                    TextView cl_count_text = new TextView(this);
                    cl_count_text.setText("  陈列数:");
                    lin41.addView(cl_count_text);

                    TextView cl_count = new TextView(this);
                    cl_count.setText(get_zd(one_row, "CL_COUNT"));
                    cl_count.setTextColor(Color.rgb(200, 20, 20));
                    lin41.addView(cl_count);

                    TextView cl_gd_text = new TextView(this);
                    cl_gd_text.setText("  高度:");
                    lin41.addView(cl_gd_text);

                    TextView cl_gd = new TextView(this);
                    cl_gd.setText(get_zd(one_row, "CL_GD"));
                    cl_gd.setTextColor(Color.rgb(200, 20, 20));
                    lin41.addView(cl_gd);

                    TextView cl_wz_text = new TextView(this);
                    cl_wz_text.setText("  位置:");
                    lin41.addView(cl_wz_text);

                    TextView cl_wz = new TextView(this);
                    cl_wz.setText(get_zd(one_row, "CL_WZ"));
                    cl_wz.setTextColor(Color.rgb(200, 20, 20));
                    lin41.addView(cl_wz);

                    TextView cl_fs_text = new TextView(this);
                    cl_fs_text.setText("  方式:");
                    lin41.addView(cl_fs_text);

                    TextView cl_fs = new TextView(this);
                    cl_fs.setText(get_zd(one_row, "CL_FS"));
                    cl_fs.setTextColor(Color.rgb(200, 20, 20));
                    lin41.addView(cl_fs);
                    cp_lin.addView(lin41);

                    TextView fgx = new TextView(this);
                    fgx.setBackgroundResource(R.drawable.fgx_bg);
                    // The divider must be added to cp_lin before its layout params are read. Until
                    // then getLayoutParams returns null, and after the add the params are the
                    // LinearLayout kind that the cast below expects.
                    cp_lin.addView(fgx);
                    ViewGroup.LayoutParams lp = fgx.getLayoutParams();
                    LinearLayout.LayoutParams mylp = (LinearLayout.LayoutParams) lp;
                    mylp.height = 1;
                    mylp.width = 320;
                    mylp.bottomMargin = 10;
                    mylp.topMargin = 10;
                    fgx.setLayoutParams(mylp);
                }
            } else {
                // Any reply that does not start with "ok:" is shown as it is, since it is taken to
                // be the server's error text.
                showAlert(res.length() > 0 ? res : getString(R.string.net_err));
            }
        } catch (Exception e) {
            // The alert is wrapped in its own try so that a failure while showing the dialog
            // cannot escape onCreate. The message includes the full request URL.
            try {
                showAlert("err:::" + e + "****url=" + http);
            } catch (Exception ee) {
            }
        }
    }

    /**
     * 分析字段
     */
    public String get_zd(String in, String find_s) {
        // Example: in = "ok:&NAME=Tea&XH=A1" and find_s = "NAME" gives ii = 3. The substring from
        // 3 + 4 + 2 = 9 is "Tea&XH=A1", and cutting at the next "&" returns "Tea". Returns null
        // when the key is absent.
        int ii = in.indexOf("&" + find_s + "=");
        if (ii < 0) return null;
        else {
            in = in.substring(ii + find_s.length() + 2);
            ii = in.indexOf("&");
            // A value followed by another field is returned untrimmed. Only the last value on the
            // text, which may end with a newline or further lines, is trimmed.
            if (ii >= 0) return in.substring(0, ii);
            else {
                return in.trim();
            }
        }
    }
}
