/*
 * Lets the user pick one day and opens a review or track screen for it. onCreate sets up the title
 * bar, reads the title, YWY_NAME and SP_FLAG extras, and prefills the date box with today in
 * year.month.day form. The date-picker dialog writes the box and the OK handler reads it back, so
 * that box is the only state the two share. On OK the title picks one target: "下级轨迹" opens the
 * subordinate list with SP_FLAG, and "审日考勤" opens attendance review over a one-day range. Any
 * other title opens the map overlay with the date and YWY_NAME.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;

public class select_rq_ywgj_Activity extends Activity {
    int xx = 0;
    /**
     * Date text box. onCreate prefills it, the dialog's OK replaces it, and the OK button reads
     * it.
     */
    EditText RQ;
    /**
     * Title sent by the caller. It controls the track button's visibility and which of the three
     * targets OK opens.
     */
    private String title = "";
    /**
     * Passed only to the map overlay branch. A missing extra becomes an empty string.
     */
    private String YWY_NAME = "";
    /**
     * Passed only to the subordinate list. It defaults to "0" when the caller sends none.
     */
    private String SP_FLAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, or Android refuses the window feature.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_rq_ywgj_activity);
        config.err_program = "select_rq_ywgj_Activity.java";
        // Pads the root view by the system bar insets so content stays clear of the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                (androidx.core.view.OnApplyWindowInsetsListener) (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                });
        Button btnret = findViewById(R.id.title_left);
        btnret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });
        btnret = findViewById(R.id.title_center);
        btnret.setText("审哪天");
        btnret = findViewById(R.id.title_right);
        btnret.setVisibility(View.GONE);

        // Keeps the keyboard hidden on entry even though the date box can be edited.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        YWY_NAME = intent.getStringExtra("YWY_NAME");
        if (YWY_NAME == null) {
            YWY_NAME = "";
        }
        SP_FLAG = intent.getStringExtra("SP_FLAG");
        if (SP_FLAG == null) {
            SP_FLAG = "0";
        }
        RQ = findViewById(R.id.RQ);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. No zero padding is added, so month index 8
        // and day 3 give ".9.3" at the end.
        String xtdate = String.valueOf(c.get(Calendar.YEAR)) + "." + String.valueOf(c.get(Calendar.MONTH) + 1) + "."
                + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        RQ.setText(xtdate);
        btnret = findViewById(R.id.btnxuanze1);
        btnret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final LayoutInflater factory = LayoutInflater.from(select_rq_ywgj_Activity.this);
                // The dialog layout is inflated anew on every click, and its picker is not set
                // from RQ.
                final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);

                new AlertDialog.Builder(select_rq_ywgj_Activity.this)
                        .setTitle("选择日期")
                        .setView(textEntryView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DatePicker rq = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);

                                // DatePicker months are zero-based as well, so this text has the
                                // same shape as the prefilled one.
                                String date = String.valueOf(rq.getYear()) + "." + String.valueOf(rq.getMonth() + 1) + "."
                                        + String.valueOf(rq.getDayOfMonth());

                                RQ.setText(date);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancel leaves RQ as it was.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create().show();

            }
        });
        Button btnguiji = findViewById(R.id.btnguiji);
        // Only these two titles reveal the track button; otherwise it keeps the visibility set in
        // the layout.
        if (title.equals("下级轨迹") || title.equals("我的轨迹")) {
            btnguiji.setVisibility(View.VISIBLE);
        }
        btnguiji.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    // The URL is the config scheme prefix, then the stored server, then a fixed
                    // page path. Opening it is left to config's helper.
                    String webURL = config.http_https
                            + config.get_ZDT_SERVER(getApplicationContext())
                            + "/m/zzb_guiji_zt.jsp";
                    config.zzb_open_url_activity(select_rq_ywgj_Activity.this, webURL);
                } catch (Exception ex) {
                }
            }
        });
        // 确定按钮事件
        btnret = findViewById(R.id.btnOk);
        btnret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This is the same view as RQ, so a hand-typed date is used as is.
                EditText RQ_m = (EditText) findViewById(R.id.RQ);
                String RQ_s = RQ_m.getText().toString();
                int l_RQ = RQ_s.length();
                // Only emptiness is checked; malformed text is passed on unchanged.
                if (l_RQ <= 0) {
                    Toast.makeText(getApplicationContext(), "请选择日期！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (title.equals("下级轨迹")) {
                    Intent intent = new Intent();
                    intent.setClass(select_rq_ywgj_Activity.this, ListView_wdxj_dwgj_view_Activity.class);
                    intent.putExtra("RQ", RQ_s);
                    intent.putExtra("from", title);
                    intent.putExtra("SP_FLAG", SP_FLAG);
                    //---启动Activity---+
                    startActivity(intent);
                } else if (title.equals("审日考勤")) {
                    Intent intent = new Intent();
                    // Start and end dates are both the chosen day, so the review covers exactly
                    // that one day.
                    intent.setClass(select_rq_ywgj_Activity.this, ListView_wdxj_kqsh_Activity.class);
                    intent.putExtra("QSRQ", RQ_s);
                    intent.putExtra("ZZRQ", RQ_s);
                    //---启动Activity---+
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    // The fallback for every other title, "我的轨迹" included, is the map overlay.
                    intent.setClass(select_rq_ywgj_Activity.this, list_gps_10f_Overlay.class);
                    intent.putExtra("zhuyi", "说明：在此只输入要生成的条码信息，然后点击条码生成按钮。");
                    intent.putExtra("from", title);
                    intent.putExtra("RQ", RQ_s);
                    intent.putExtra("YWY_NAME", YWY_NAME);
                    //---启动Activity---+
                    startActivity(intent);
                }
            }
        });
        // 取消按钮事件
        btnret = findViewById(R.id.btnCancel);
        btnret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //---关闭Activity---+
                finish();
            }
        });
    }

    /**
     * Only calls the superclass; nothing is reloaded on return.
     */
    protected void onResume() {
        super.onResume();

    }


}
