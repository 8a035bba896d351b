package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.os.Message;
import android.net.Uri;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 巡检: records the result of one inspection item (巡检项) of a point (巡检点) today: its state ZT
 * ("0" 正常, "1" 异常) and a remark on the problem. Started for a result by ListView_xjx_ksxj_Activity
 * and ListView_ywy_xjd_cx_Activity with form, KH_CODE (the item's code), kh_name (its name), ZT,
 * WT_MSG (the last state and problem), xjd_name (the point's code), position and jl_kh. It sends
 * CZ=XJ_XJX_SUBMIT and gives back CZ="XJ_XJX_SUBMIT", position, ZT and BZ (the remark).
 */
public class xjx_xj_Activity extends Activity {
    private Handler zzb_Handler;
    private Spinner sp;
    private ProgressBar pb;
    private EditText bz;
    private Button buttOk;

    String KH_CODE, kh_name, ZT, WT_MSG, xjd_name, position, jl_kh;
    String err_msg = "";
    String result = "";
    /** The state chosen: "0" 正常, "1" 异常. */
    String xj_zt = "0";

    /** Parallel: the spinner index gives the code sent (xj_zt) and its label. */
    private static String[] zt_arr = new String[]{"0", "1"};
    private static String[] zt_value = new String[]{"正常", "异常"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xjx_xj_activity);
        config.err_program = "xjx_xj_Activity.java";
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(android.R.id.content), (v, insets) -> {
                    Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                    return insets;
                }
        );
        Intent intent = getIntent();
        position = intent.getStringExtra("position");
        KH_CODE = intent.getStringExtra("KH_CODE");
        if (KH_CODE == null) KH_CODE = "";
        kh_name = intent.getStringExtra("kh_name");
        if (kh_name == null) kh_name = "";
        ZT = intent.getStringExtra("ZT");
        if (ZT == null) ZT = "";
        WT_MSG = intent.getStringExtra("WT_MSG");
        if (WT_MSG == null) WT_MSG = "";
        xjd_name = intent.getStringExtra("xjd_name");
        if (xjd_name == null) xjd_name = "";
        jl_kh = intent.getStringExtra("jl_kh");
        if (jl_kh == null) jl_kh = "0";

        this.setTitle("巡检：" + kh_name);
        err_msg = getString(R.string.net_err).toString();
        pb = (ProgressBar) this.findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        // 1: the result was stored; 2: the server's own text; 3: the request threw.
        zzb_Handler = new Handler(msg -> {
            buttOk.setEnabled(true);
            pb.setVisibility(View.GONE);
            if (msg.what == 1) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("CZ", "XJ_XJX_SUBMIT");
                resultIntent.putExtra("position", "" + position);
                resultIntent.putExtra("ZT", xj_zt);
                resultIntent.putExtra("BZ", bz.getText().toString());
                setResult(RESULT_OK, resultIntent);
                finish();
            } else if (msg.what == 2) {
                try {
                    config.showAlert(xjx_xj_Activity.this, result);
                } catch (Exception err) {
                }
            } else if (msg.what == 3) {
                try {
                    config.showAlert(xjx_xj_Activity.this, err_msg);
                } catch (Exception err) {
                }
            }
            return true;
        });

        // The last result: a state that is neither empty, "0" nor 正常 starts on 异常.
        int dq = 0;
        if (ZT.length() > 0 && !ZT.equals("0") && !ZT.equals("正常")) {
            dq = 1;
        }
        TextView wt_msg = (TextView) this.findViewById(R.id.wt_msg);
        if (ZT.length() > 0) {
            wt_msg.setText(kh_name + "　最近：" + (dq == 0 ? "正常" : "异常") + "：" + WT_MSG);
        } else {
            wt_msg.setText(kh_name + "　最近：未巡检");
        }

        sp = (Spinner) findViewById(R.id.ZT_sp);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, zt_value);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        sp.setPrompt("巡检结果");
        sp.setSelection(dq);
        xj_zt = zt_arr[dq];
        sp.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        xj_zt = zt_arr[arg2];
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        bz = (EditText) findViewById(R.id.BZ);
        if (dq == 1) {
            bz.setText(WT_MSG);
        }

        buttOk = (Button) findViewById(R.id.buttOK);
        buttOk.setText("提交");
        buttOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // A problem must be described.
        if (xj_zt.equals("1") && bz.getText().toString().trim().length() <= 0) {
            config.showAlert(xjx_xj_Activity.this, "巡检结果为异常时，必须填写问题说明。");
            return;
        }
        buttOk.setEnabled(false); // 防止手快点击两次。
        pb.setVisibility(View.VISIBLE);
        final String entity = makeEntity();
        new Thread() {
            public void run() {
                String urlAddress = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp";
                Message msg = new Message();
                try {
                    result = config.httpPOST(urlAddress, entity);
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

    /** The POST body: "&key=value" pairs; the typed remark is URL-encoded, the other values go as they are, as its sibling screens send them. */
    private String makeEntity() {
        String entity = "";
        entity += "&CZ=XJ_XJX_SUBMIT";
        entity += "&XJD_NAME=" + xjd_name;
        entity += "&XJX_NAME=" + KH_CODE;
        entity += "&ZT=" + xj_zt;
        entity += "&WT_MSG=" + Uri.encode(bz.getText().toString());
        entity += "&jl_kh=" + jl_kh;
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        entity += "&Msession=" + settings.getString("Msession", "");
        return entity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return false;
    }
}
