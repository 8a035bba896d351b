/*
 * Lets the user pick one day and then opens track views for that day. onCreate reads the title and
 * YWY_NAME extras and prefills the date box with today in year.month.day form. It then wires the
 * title bar, a date-picker dialog, a track-status web page button, and the OK and cancel buttons.
 * The date box RQ is the only state the handlers share: the dialog writes it and the OK handler
 * reads it back. On OK the title picks the target: "下级轨迹" opens a list screen and then the map
 * overlay, and any other title opens only the map overlay.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;

public class select_rq_wo_ywgj_Activity extends Activity {
    int xx = 0;
    /**
     * Date text box. onCreate prefills it with today, the dialog's OK overwrites it, and the OK
     * button reads it.
     */
    EditText RQ;
    /**
     * Title sent by the caller. It decides whether the track button is shown and which screens OK
     * opens.
     */
    private String title = "";
    /**
     * Name handed on to the map overlay. It becomes an empty string when the caller sends none, so
     * the overlay never receives null.
     */
    private String YWY_NAME = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_rq_ywgj_activity);
        // Stores this source file's name in the shared config field err_program.
        config.err_program = "select_rq_wo_ywgj_Activity.java";
        // Pads the root content view by the system bar insets, so the layout is not drawn under
        // the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                (androidx.core.view.OnApplyWindowInsetsListener) (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                });
        // Keeps the soft keyboard hidden when the screen opens, even though the date box is
        // editable.
        this.getWindow().setSoftInputMode(
                android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        YWY_NAME = intent.getStringExtra("YWY_NAME");
        if (YWY_NAME == null) {
            YWY_NAME = "";
        }
        Button btnret = findViewById(R.id.title_left);
        btnret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });

        Button btnT = findViewById(R.id.title_center);
        btnT.setText("请选择日期");
        btnret = findViewById(R.id.title_right);
        btnret.setVisibility(View.GONE);
        RQ = findViewById(R.id.RQ);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded, so month
        // index 2 and day 5 end the text with ".3.5".
        String xtdate = String.valueOf(c.get(Calendar.YEAR)) + "." + String.valueOf(c.get(Calendar.MONTH) + 1) + "."
                + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        RQ.setText(xtdate);
        btnret = findViewById(R.id.btnxuanze1);
        btnret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final LayoutInflater factory = LayoutInflater.from(select_rq_wo_ywgj_Activity.this);
                // A new view is inflated with no parent on each click, and the picker is not set
                // from the current RQ text.
                final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);

                new AlertDialog.Builder(select_rq_wo_ywgj_Activity.this)
                        .setTitle("选择日期")
                        .setView(textEntryView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DatePicker rq = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);

                                // Uses the same format as the prefilled value. DatePicker months
                                // are also zero-based, so the +1 keeps both texts alike.
                                String date = String.valueOf(rq.getYear()) + "." + String.valueOf(rq.getMonth() + 1) + "."
                                        + String.valueOf(rq.getDayOfMonth());

                                RQ.setText(date);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancel leaves RQ unchanged; the dialog closes on its own.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create().show();

            }
        });
        Button btnguiji = findViewById(R.id.btnguiji);
        // The track button is shown only for these two titles; for other titles it keeps the
        // visibility given in the layout.
        if (title.equals("下级轨迹") || title.equals("我的轨迹")) {
            btnguiji.setVisibility(View.VISIBLE);
        }
        btnguiji.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    // Joins the scheme prefix, the configured server and a fixed page path, then
                    // passes the URL to config's page-opening helper.
                    String webURL = config.http_https
                            + config.get_ZDT_SERVER(getApplicationContext())
                            + "/m/zzb_guiji_zt.jsp";
                    config.zzb_open_url_activity(select_rq_wo_ywgj_Activity.this, webURL);
                } catch (Exception ex) {
                }
            }
        });
        // 确定按钮事件
        btnret = findViewById(R.id.btnOk);
        btnret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Looks up the same view that RQ holds, so text typed by hand counts as well as
                // dialog choices.
                EditText RQ_m = (EditText) findViewById(R.id.RQ);
                String RQ_s = RQ_m.getText().toString();
                int l_RQ = RQ_s.length();
                // Only an empty box is rejected. The text is not checked for being a valid date.
                if (l_RQ <= 0) {
                    Toast.makeText(getApplicationContext(), "请选择日期！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (title.equals("下级轨迹")) {
                    Intent list_intent = new Intent();
                    // The list is started first and the overlay second, so the overlay ends up on
                    // top and going back returns to the list.
                    list_intent.setClass(select_rq_wo_ywgj_Activity.this, ListView_wdxj_dwgj_view_Activity.class);
                    list_intent.putExtra("RQ", RQ_s);
                    list_intent.putExtra("from", title);
                    //---启动Activity---+
                    startActivity(list_intent);

                    Intent intent = new Intent();
                    intent.setClass(select_rq_wo_ywgj_Activity.this, list_gps_10f_Overlay.class);
                    intent.putExtra("zhuyi", "说明：在此只输入要生成的条码信息，然后点击条码生成按钮。");
                    intent.putExtra("form", title);
                    intent.putExtra("RQ", RQ_s);
                    intent.putExtra("YWY_NAME", YWY_NAME);
                    //---启动Activity---+
                    startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setClass(select_rq_wo_ywgj_Activity.this, list_gps_10f_Overlay.class);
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
     * Only calls the superclass; the date box is not refreshed when the screen comes back.
     */
    protected void onResume() {
        super.onResume();

    }


}
