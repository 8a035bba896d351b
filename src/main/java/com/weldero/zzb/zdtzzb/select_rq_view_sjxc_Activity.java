/*
 * Query screen that gathers a start date, an end date and a name filter, then opens
 * ywy_view_jlxc_list_kh_Activity with them as extras. Both date fields start at today's date as
 * year.month.day text, and two buttons each open a DatePicker dialog that rewrites one field in
 * that same form. On OK, a checked box sends the values unvalidated with new_flag "1". Otherwise
 * both dates must be present and days() must report a span of 0 to 31 days before the list opens
 * with new_flag "0". The stored preference code, suffixed with "_JLXC", is sent along as KT_CODE.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;

public class select_rq_view_sjxc_Activity extends Activity {
    /**
     * Read only on OK: when checked, the date checks are skipped and the list opens with new_flag
     * "1".
     */
    private CheckBox checkBox;

    int					xx=0;
    String _lb = "";
    String user_name;
    /**
     * Loaded from SETTING_PREF with an empty default; OK sends it as KT_CODE after appending
     * "_JLXC", so a missing value yields just "_JLXC".
     */
    String code;
    String from;
    /**
     * Preference text placed in front of the name label in onCreate; it is empty when the key is
     * absent.
     */
    String WDMC;
    EditText mc_msg;
    /**
     * Start and end date fields; on the unchecked path their text must be parseable by days() as
     * year.month.day.
     */
    EditText QSRQ;
    EditText ZZRQ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_rq_view_sjxc_activity);
        config.err_program = "select_rq_view_sjxc_Activity.java";
        setTitle("查询条件");

// 适配全面屏/刘海屏 ——顶部避开状态栏和刘海屏区域，左右底部避开导航栏
        final View rootView = findViewById(android.R.id.content);
        // Pads the content root by the system-bar insets and returns the insets unconsumed, so
        // nested views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        // 设置不自动弹出键盘
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Every key read from these preferences defaults to an empty string, so missing settings
        // never give null here.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",
                MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        user_name = settings.getString("user_name", "");
        code = settings.getString("code", "");

        Intent intent = getIntent();
        _lb = intent.getStringExtra("_lb");
        from = intent.getStringExtra("from");
        // The extra may be absent from the intent, so from is normalised to an empty string rather
        // than left null.
        if (from == null) {
            from = "";
        }
        WDMC = settings.getString("WDMC", "");

        TextView mc_title = (TextView)this.findViewById(R.id.mc_title);

        mc_title.setText(WDMC + "名称：");

        QSRQ = (EditText) findViewById(R.id.QSRQ);
        ZZRQ = (EditText) findViewById(R.id.ZZRQ);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Neither month nor day is zero-padded, which
        // matches what the date dialogs write and what days() splits on the dots.
        String today = calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "."
                + calendar.get(Calendar.DAY_OF_MONTH);
        QSRQ.setText(today);
        ZZRQ.setText(today);

        mc_msg = findViewById(R.id.mc_msg);
        checkBox = findViewById(R.id.SHBZ);
        
        Button btnxuanze = (Button) findViewById(R.id.btnxuanze1);
        // Start-date picker: each click inflates a new dialog view, and only the positive button
        // copies the chosen date into QSRQ. The negative button leaves the field untouched.
        btnxuanze.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(select_rq_view_sjxc_Activity.this);
                final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
                AlertDialog dlg = new AlertDialog.Builder(select_rq_view_sjxc_Activity.this)
                        .setTitle("选择日期").setView(textEntryView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DatePicker datePicker = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                                int year = datePicker.getYear();
                                int month = datePicker.getMonth();
                                int day = datePicker.getDayOfMonth();
                                // DatePicker months are zero-based as well, so month + 1 keeps the
                                // text in the same year.month.day form as today's default.
                                String qry_value = year + "." + (month + 1) + "." + day;
                                QSRQ.setText(qry_value);
                            };
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                dlg.show();
            }
        });

        Button btnxuanze2 = (Button) findViewById(R.id.btnxuanze2);
        // End-date picker, identical to the start-date one except that the result goes into ZZRQ.
        btnxuanze2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(select_rq_view_sjxc_Activity.this);
                final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
                AlertDialog dlg = new AlertDialog.Builder(select_rq_view_sjxc_Activity.this)
                        .setTitle("选择日期").setView(textEntryView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DatePicker datePicker = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                                int year = datePicker.getYear();
                                int month = datePicker.getMonth();
                                int day = datePicker.getDayOfMonth();
                                String qry_value = year + "." + (month + 1) + "." + day;
                                ZZRQ.setText(qry_value);
                            };
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                dlg.show();
            }
        });

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String QSRQ_value = QSRQ.getText()
                        .toString();
                String ZZRQ_value = ZZRQ.getText()
                        .toString();
                String MC_text = mc_msg.getText().toString();

                // Checked path: the raw field text goes through without any length or span check.
                if (checkBox.isChecked()) {
                    Intent intent = new Intent();
                    intent.setClass(select_rq_view_sjxc_Activity.this,
                            ywy_view_jlxc_list_kh_Activity.class);
                    intent.putExtra("QSRQ", QSRQ_value);
                    intent.putExtra("ZZRQ", ZZRQ_value);
                    intent.putExtra("MC", MC_text);
                    intent.putExtra("KT_CODE", code+"_JLXC");
                    intent.putExtra("new_flag", "1");
                    startActivity(intent);
                }
                else {
                    int len1 = QSRQ_value.length();
                    int len2 = ZZRQ_value.length();
                    // A crude presence test: a year.month.day string with a four-digit year has at
                    // least eight characters, so any such date passes and a blank or very short
                    // field fails. The non-short-circuit & still evaluates both sides.
                    boolean f = (len1 > 5) & (len2 > 5);
                    if (f) {
                        int nD;
                        // Malformed text makes days() throw, for example a field without two dots
                        // or with letters in a part. Mapping that to -1 routes it to the same
                        // error toast as a bad range.
                        try {
                            nD = days(QSRQ.getText().toString(),
                                    ZZRQ.getText().toString());
                        } catch (RuntimeException e) {
                            nD = -1;
                        }

                        // Accepts spans of 0 to 31 days inclusive: the same day gives 0, and the
                        // 1st to the 31st of one month gives 30. An end date before the start
                        // gives a negative value and is rejected.
                        if (nD < 0 || nD > 31) {
                            Toast mToast = Toast.makeText(
                                    getApplicationContext(), "日期错，不能超过31天",
                                    Toast.LENGTH_LONG);
                            mToast.show();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(select_rq_view_sjxc_Activity.this,
                                    ywy_view_jlxc_list_kh_Activity.class);
                            intent.putExtra("QSRQ", QSRQ_value);
                            intent.putExtra("ZZRQ", ZZRQ_value);
                            intent.putExtra("MC", MC_text);
                            intent.putExtra("KT_CODE", code + "_JLXC");
                            // new_flag "0" marks a request that passed the date checks, as opposed
                            // to "1" from the checked path.
                            intent.putExtra("new_flag", "0");
                            startActivity(intent);
                        }
                    } else {
                        Toast mToast = Toast.makeText(getApplicationContext(),
                                "日期不能为空", Toast.LENGTH_LONG);
                        mToast.show();
                    }
                }
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the screen without opening the list.
                select_rq_view_sjxc_Activity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the signed number of days from QSRQ to ZZRQ, each given as year.month.day. Each
     * string is split at its first dot for the year, then at the next dot for month and day. A
     * missing dot makes substring throw, and a non-numeric part makes parseInt throw; the caller
     * catches both. Calendar is lenient by default, so an out-of-range part such as month 13 rolls
     * into the next year instead of failing.
     */
    private int days(String QSRQ, String ZZRQ) {
        int Y1, M1, D1;
        int Y2, M2, D2;
        int pos1, pos2;
        String strTime1, strTime2;

        pos1 = QSRQ.indexOf(".");
        Y1 = Integer.parseInt(QSRQ.substring(0, pos1));
        strTime1 = QSRQ.substring(pos1 + 1);
        pos1 = strTime1.indexOf(".");
        M1 = Integer.parseInt(strTime1.substring(0, pos1));
        D1 = Integer.parseInt(strTime1.substring(pos1 + 1));

        pos2 = ZZRQ.indexOf(".");
        Y2 = Integer.parseInt(ZZRQ.substring(0, pos2));
        strTime2 = ZZRQ.substring(pos2 + 1);
        pos2 = strTime2.indexOf(".");
        M2 = Integer.parseInt(strTime2.substring(0, pos2));
        D2 = Integer.parseInt(strTime2.substring(pos2 + 1));

        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.YEAR, Y1);
        // The -1 converts the one-based month in the text to Calendar's zero-based MONTH.
        cal1.set(Calendar.MONTH, M1 - 1);
        cal1.set(Calendar.DAY_OF_MONTH, D1);
        Calendar cal2 = Calendar.getInstance();
        cal2.set(Calendar.YEAR, Y2);
        cal2.set(Calendar.MONTH, M2 - 1);
        cal2.set(Calendar.DAY_OF_MONTH, D2);

        // Both calendars keep the current time of day from getInstance(), so it mostly cancels
        // out. The span is then rounded to the nearest whole day.
        long t = Math.round((cal2.getTimeInMillis() - cal1.getTimeInMillis())
                / (1000.0 * 3600) / 24);
        // Example: the 31st of one month to the 1st of the next gives 1. A daylight-saving change
        // inside the span adds or removes an hour, and rounding still yields a whole day count.
        return (int) t;
    }

}
