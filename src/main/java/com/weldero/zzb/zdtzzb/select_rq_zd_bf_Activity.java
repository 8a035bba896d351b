/*
 * Lets the user pick a day and opens one of several report, inspection or record screens for it.
 * onCreate reads the title and CZ extras, prefills the date box with today as year.month.day, and
 * wires the date dialog, OK and cancel. OK checks that the box is not empty, then matches the
 * title against fixed strings; the two inspection titles also need CZ equal to "XJ". Some branches
 * read user_name and a display flag from the "SETTING_PREF" shared preferences rather than from
 * the intent. A title that matches no branch makes OK do nothing.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class select_rq_zd_bf_Activity extends Activity {
    int xx = 0;
    /**
     * Date text box. onCreate prefills it with today, the dialog overwrites it, and OK reads it.
     */
    EditText RQ;
    /**
     * Caller's title. It is compared against fixed strings to choose the screen that OK opens.
     */
    private String title = "";
    /**
     * Mode from the caller. Only "XJ" enables the inspection branches, and a missing value becomes
     * an empty string, so CZ.equals never meets null.
     */
    private String CZ = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because Android rejects window features requested
        // afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_rq_rbd_activity);
        config.err_program = "select_rq_zd_bf_Activity.java";
        // Pads the root view by the system bar insets so nothing is drawn under the bars.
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
        btnret.setText("选择日期");
        btnret = findViewById(R.id.title_right);
        btnret.setVisibility(View.GONE);

        // Stops the keyboard from opening automatically over the editable date box.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        CZ = intent.getStringExtra("CZ");
        if (CZ == null) {
            CZ = "";
        }
        RQ = findViewById(R.id.RQ);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added. Parts are unpadded, so month index 0 and
        // day 7 end the text with ".1.7".
        String xtdate = String.valueOf(c.get(Calendar.YEAR)) + "." + String.valueOf(c.get(Calendar.MONTH) + 1) + "."
                + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        RQ.setText(xtdate);
        btnret = findViewById(R.id.btnxuanze1);
        btnret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final LayoutInflater factory = LayoutInflater.from(select_rq_zd_bf_Activity.this);
                // A fresh dialog view is inflated each time, and its picker is not preset from RQ.
                final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);

                new AlertDialog.Builder(select_rq_zd_bf_Activity.this)
                        .setTitle("选择日期")
                        .setView(textEntryView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DatePicker rq = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);

                                // DatePicker months are zero-based too, so this matches the
                                // prefilled format.
                                String date = String.valueOf(rq.getYear()) + "." + String.valueOf(rq.getMonth() + 1) + "."
                                        + String.valueOf(rq.getDayOfMonth());

                                RQ.setText(date);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancel keeps the current date.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create().show();

            }
        });

        // 确定按钮事件
        btnret = findViewById(R.id.btnOk);
        btnret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the same view as RQ, so typed text is accepted as well as picked dates.
                EditText RQ_m = (EditText) findViewById(R.id.RQ);
                String RQ_s = RQ_m.getText().toString();
                int l_RQ = RQ_s.length();
                // Only an empty box stops here; the text is not parsed.
                if (l_RQ <= 0) {
                    Toast.makeText(getApplicationContext(), "请选择日期！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Branches are tried in order and at most one runs. Without a match, no screen
                // opens.
                if (title.equals("拜访日报")) {
                    // The intent is prepared and started
                    Intent intent = new Intent();
                    intent.setClass(select_rq_zd_bf_Activity.this, ListView_YWY_RBD_Activity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("RQ", RQ_s);
                    // The report type is fixed to "A" for this title.
                    intent.putExtra("BB_TYPE", "A");
                    startActivity(intent);
                } else if (title.equals("查巡检记录") && CZ.equals("XJ")) {
                    // The user name comes from stored settings, not from an extra. It is empty
                    // when nothing is stored.
                    SharedPreferences info = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String YWY_NAME = info.getString("user_name", "");
                    Intent intent = new Intent();
                    intent.setClass(select_rq_zd_bf_Activity.this, ListView_ywy_xj_cx_Activity.class);
                    intent.putExtra("form", "");
                    intent.putExtra("YWY_NAME", YWY_NAME);
                    intent.putExtra("name_s", "");
                    intent.putExtra("RQ", RQ_s);
                    // "0" here and "1" in the next branch is the only difference between the two
                    // inspection launches.
                    intent.putExtra("SP_FLAG", "0");
                    startActivity(intent);
                } else if (title.equals("审巡检记录") && CZ.equals("XJ")) {
                    SharedPreferences info = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String YWY_NAME = info.getString("user_name", "");
                    Intent intent = new Intent();
                    intent.setClass(select_rq_zd_bf_Activity.this, ListView_ywy_xj_cx_Activity.class);
                    intent.putExtra("form", "");
                    intent.putExtra("YWY_NAME", YWY_NAME);
                    intent.putExtra("name_s", "");
                    intent.putExtra("RQ", RQ_s);
                    // Same target and extras as the branch above, except SP_FLAG is "1".
                    intent.putExtra("SP_FLAG", "1");
                    startActivity(intent);
                } else if (title.equals("查我的记录")) {
                    SharedPreferences mySharePreferences = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String YWY_NAME = mySharePreferences.getString("user_name", "");

                    // The flag defaults to "0", so only a stored "1" routes to the map overlay.
                    // Any other value opens ywy_zdbf_list_kh_Activity with the title and date.
                    String YG_SEE_WO_GJ = mySharePreferences.getString("YG_SEE_WO_GJ", "0");
                    if (YG_SEE_WO_GJ.equals("1")) {
                        Intent intent = new Intent();
                        intent.setClass(select_rq_zd_bf_Activity.this, list_gps_10f_Overlay.class);
                        intent.putExtra("zhuyi", "");
                        intent.putExtra("form", "");
                        intent.putExtra("name_s", "");
                        intent.putExtra("RQ", RQ_s);
                        intent.putExtra("YWY_NAME", YWY_NAME);
                        //---启动Activity---+
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(select_rq_zd_bf_Activity.this, ywy_zdbf_list_kh_Activity.class);
                        intent.putExtra("form", title);
                        intent.putExtra("RQ", RQ_s);
                        //---启动Activity---+
                        startActivity(intent);
                    }
                } else if (title.equals("审下级记录")) {

                    // Opens the same activity as the "销售清单" branch; the title passed as "form" is
                    // the only difference.
                    Intent intent = new Intent();
                    intent.setClass(select_rq_zd_bf_Activity.this, ListView_wdxj_zdbf_sp_Activity.class);
                    intent.putExtra("form", title);
                    intent.putExtra("RQ", RQ_s);
                    //---启动Activity---+
                    startActivity(intent);
                } else if (title.equals("销售清单")) {

                    // Same target as "审下级记录"; only the title in the "form" extra tells them apart.
                    Intent intent = new Intent();
                    intent.setClass(select_rq_zd_bf_Activity.this, ListView_wdxj_zdbf_sp_Activity.class);
                    intent.putExtra("form", title);
                    intent.putExtra("RQ", RQ_s);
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
     * Only defers to the superclass; the date box is not reset on return.
     */
    protected void onResume() {
        super.onResume();

    }
}
