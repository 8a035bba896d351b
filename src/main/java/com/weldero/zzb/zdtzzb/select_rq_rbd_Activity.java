/*
 * Lets the user pick a single date and opens a report screen chosen by the caller's title extra.
 * onCreate shows today as zero-padded yyyy.MM.dd, while the picker dialog overwrites it with
 * unpadded year.month.day text, so the RQ extra sent on can arrive in either form. On OK, a
 * non-empty date goes to one of six screens matched by exact title. A title matching none of them
 * does nothing, and in every case the screen stays open.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class select_rq_rbd_Activity extends Activity {
    /**
     * Holds the caller's title extra after onCreate; its value decides which screen OK opens.
     */
    private String title = "";
    /**
     * Date field bound in onCreate; the OK handler and the dialog look it up again by id.
     */
    EditText RQ;
    int xx=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_rq_rbd_activity);
        // Set on every creation, so the shared field names this screen while it is the most
        // recently created.
        config.err_program = "select_rq_rbd_Activity.java";
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        Button btnLeft = (Button) findViewById(R.id.title_left);
        btnLeft.setOnClickListener(new com.weldero.zzb.zdtzzb.select_rq_rbd_Activity.back());

        Button btnCenter = (Button) findViewById(R.id.title_center);
        btnCenter.setText("选择日期");

        Button btnRight = (Button) findViewById(R.id.title_right);
        btnRight.setVisibility(View.GONE);

        // Keeps the soft keyboard hidden when the screen opens; the date can still be set through
        // the picker dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Zero-padded pattern, so 5 March 2024 shows as 2024.03.05, whereas the picker writes
        // 2024.3.5.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        Date curDate = new Date(System.currentTimeMillis());
        String rqs = formatter.format(curDate);

        RQ=(EditText) findViewById(R.id.RQ);
        RQ.setText(rqs);
        RQ.setBackgroundColor(Color.WHITE);
        RQ.setTextColor(Color.BLACK);

        Button btnSubmit = (Button) findViewById(R.id.btnxuanze1);
        btnSubmit.setOnClickListener(new com.weldero.zzb.zdtzzb.select_rq_rbd_Activity.submit());

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText et = (EditText) findViewById(R.id.RQ);
                String s = et.getText().toString();
                // Only an empty field is rejected; any other text is sent on without being parsed.
                if (s.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "请选择日期！", Toast.LENGTH_LONG).show();
                } else {
                    // Titles are compared exactly, and the first match opens its screen.
                    if (title.equals("拜访日报")) {
                        Intent intent = new Intent();
                        intent.setClass(select_rq_rbd_Activity.this, ListView_YWY_RBD_Activity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("RQ", s);
                        // Only this branch sends the title under the key title and adds a fixed
                        // BB_TYPE of A; the later branches that pass the title use the key form.
                        intent.putExtra("BB_TYPE", "A");
                        // No branch calls finish(), so going back from a report returns here with
                        // the chosen date still in the field.
                        startActivity(intent);
                    } else if (title.equals("促销员日报")) {
                        Intent intent = new Intent();
                        intent.setClass(select_rq_rbd_Activity.this, view_cxy_zdrb_xx_Activity.class);
                        intent.putExtra("RQ", s);
                        startActivity(intent);
                    } else if (title.equals("销售清单")) {
                        Intent intent = new Intent();
                        intent.setClass(select_rq_rbd_Activity.this, ListView_cxy_xsqd_list_Activity.class);
                        intent.putExtra("RQ", s);
                        startActivity(intent);
                    } else if (title.equals("我的日报")) {
                        Intent intent = new Intent();
                        intent.setClass(select_rq_rbd_Activity.this, ywy_rb_view_Activity.class);
                        intent.putExtra("form", title);
                        intent.putExtra("RQ", s);
                        startActivity(intent);
                    } else if (title.equals("日报查询")) {
                        Intent intent = new Intent();
                        intent.setClass(select_rq_rbd_Activity.this, ListView_wdxj_send_dbsy_Activity.class);
                        intent.putExtra("form", title);
                        intent.putExtra("RQ", s);
                        startActivity(intent);
                    } else if (title.equals("日报审批")) {
                        Intent intent = new Intent();
                        intent.setClass(select_rq_rbd_Activity.this, ListView_wdxj_rb_sp_Activity.class);
                        intent.putExtra("form", title);
                        intent.putExtra("RQ", s);
                        startActivity(intent);
                    }
                }
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Title-bar back button; it only closes this screen.
     */
    class back implements View.OnClickListener {
        public void onClick(View v) {
            select_rq_rbd_Activity.this.finish();
        }
    }

    /**
     * Serves the single picker button. Each click inflates a fresh dialog, so the picker does not
     * start from the field's text. OK writes the picked date into RQ; cancel changes nothing.
     */
    class submit implements View.OnClickListener {
        public void onClick(View view) {
            LayoutInflater layoutInflater = LayoutInflater.from(select_rq_rbd_Activity.this);
            View textEntryView = layoutInflater.inflate(R.layout.zzb_xzrq_dialog, null);
            AlertDialog dialog = new AlertDialog.Builder(select_rq_rbd_Activity.this).setTitle("选择日期").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    DatePicker DP = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                    // getMonth is zero-based, hence +1; the result is unpadded, for example
                    // 2024.3.5.
                    String rqs = DP.getYear() + "." + (DP.getMonth() + 1) + "." + DP.getDayOfMonth();
                    EditText RQ = (EditText) findViewById(R.id.RQ);
                    RQ.setText(rqs);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create();
            dialog.show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
