/*
 * Lets the user pick a start and end date as year.month.day text, checks them, and opens one of
 * two list screens for the signed-in user. onCreate reads user_name from the SETTING_PREF
 * preferences and the _lb and from extras, fills both dates with today's date, and wires two
 * picker buttons to one submit listener. On OK, both texts must exceed five characters and days()
 * must give 0 to 99 days. When from equals 我的绩效分, list_ywy_jxf_Activity opens; any other value
 * opens list_kq_rkq_Activity. In both cases this screen then finishes.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;
import java.util.TimeZone;

public class select_rq_listwo_kq_Activity extends Activity {
    int xx=0;
    EditText QSRQ;
    EditText ZZRQ;
    private CheckBox checkBox;
    String from;
    /**
     * The signed-in user's name from shared preferences, or empty if none is stored; it is sent as
     * name or as YWY_NAME, depending on the target screen.
     */
    String user_name;
    /**
     * Replaced in onCreate by the _lb extra, which can be null; forwarded as is to whichever list
     * screen opens.
     */
    String _lb = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_rq_activity);
        config.err_program = "select_rq_listwo_kq_Activity.java";
        // Pads the content root by the system bar insets so nothing sits under the status or
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        // Keeps the soft keyboard hidden when the screen opens; the dates can still be set through
        // the picker dialogs.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Button btnLeft = (Button) findViewById(R.id.title_left);
        btnLeft.setOnClickListener(new select_rq_listwo_kq_Activity.back());

        Button btnCenter = (Button) findViewById(R.id.title_center);
        btnCenter.setText("起止日期");

        Button btnRight = (Button) findViewById(R.id.title_right);
        btnRight.setVisibility(View.GONE);

        // Read with an empty default, so a missing user_name sends an empty name on to the next
        // screen.
        SharedPreferences settings = getApplicationContext().getSharedPreferences(
                "SETTING_PREF", Context.MODE_MULTI_PROCESS);
        user_name = settings.getString("user_name", "");

        Intent intent0 = getIntent();
        _lb = intent0.getStringExtra("_lb");

        from = intent0.getStringExtra("from");
        // Defaulting to an empty string lets the OK handler call from.equals safely; an absent
        // extra routes to the list_kq_rkq_Activity branch.
        if (from == null) {
            from = "";
        }

        QSRQ=(EditText)findViewById(R.id.QSRQ);
        ZZRQ=(EditText)findViewById(R.id.ZZRQ);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Zero-based month plus one; 5 March 2024 becomes 2024.3.5, which is the unpadded form
        // days() expects.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String RQ = year+"."+month+"."+day;
        QSRQ.setText(RQ);
        ZZRQ.setText(RQ);

        checkBox=findViewById(R.id.SHBZ);

        // Both picker buttons use one submit listener, which chooses the field to fill by the
        // clicked view's id.
        Button btnSubmit = (Button) findViewById(R.id.btnxuanze1);
        btnSubmit.setOnClickListener(new select_rq_listwo_kq_Activity.submit());

        Button btnSubmit2 = (Button) findViewById(R.id.btnxuanze2);
        btnSubmit2.setOnClickListener(new select_rq_listwo_kq_Activity.submit());

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText qsrq = (EditText) findViewById(R.id.QSRQ);
                String qsrqs = qsrq.getText().toString();

                EditText zzrq = (EditText) findViewById(R.id.ZZRQ);
                String zzrqs = zzrq.getText().toString();

                boolean ly = checkBox.isChecked();

                boolean boo=true;
                // Texts of five or fewer characters, empty included, are reported as missing; a
                // valid date such as 2024.1.1 is at least eight characters.
                if (qsrqs.length()<=5) {
                    boo=false;
                }
                if (zzrqs.length()<=5) {
                    boo=false;
                }


                if (boo) {
                    int ts;
                    // Catching RuntimeException maps any parse failure inside days(), such as a
                    // missing dot or non-digit text, to -1 and so to the date-error message.
                    try {
                        ts=days(qsrqs,zzrqs);
                    } catch (RuntimeException e) {
                        ts=-1;
                    }
                    // Allows 0 to 99 days inclusive. A reversed range is negative, and 2024.1.1 to
                    // 2024.4.10 comes to exactly 100, so both are refused.
                    if (ts>=0 && ts<100) {
                        // from selects the target. 我的绩效分 sends the user's name under name, a fixed
                        // name_s of 我自己, and the from value. Every other value sends the name
                        // under YWY_NAME and no from.
                        if(from.equals("我的绩效分")) {
                            Intent intent = new Intent();
                            intent.setClass(select_rq_listwo_kq_Activity.this, list_ywy_jxf_Activity.class);
                            intent.putExtra("QSRQ", qsrqs);
                            intent.putExtra("ZZRQ", zzrqs);
                            intent.putExtra("_lb", _lb);
                            intent.putExtra("from", from);
                            intent.putExtra("name", user_name);
                            intent.putExtra("name_s", "我自己");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(select_rq_listwo_kq_Activity.this, list_kq_rkq_Activity.class);
                            intent.putExtra("QSRQ", qsrqs);
                            intent.putExtra("ZZRQ", zzrqs);
                            intent.putExtra("_lb", _lb);
                            intent.putExtra("YWY_NAME", user_name);
                            startActivity(intent);
                        }
                        // Runs after either branch, so going back from either list skips this
                        // picker.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "日期错，不能超过100天", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "日期不能为空", Toast.LENGTH_LONG).show();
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Title-bar back button; it only closes this screen.
     */
    class back implements View.OnClickListener {
        public void onClick(View v) {
            select_rq_listwo_kq_Activity.this.finish();
        }
    }

    /**
     * Each click builds a new dialog from a freshly inflated layout. OK copies the picker's date
     * into the matching field; cancel does nothing.
     */
    class submit implements View.OnClickListener {
        public void onClick(View view) {
            // btnxuanze1 sets the start date; every other button using this listener sets the end
            // date.
            if(view.getId() == R.id.btnxuanze1) {
                LayoutInflater layoutInflater = LayoutInflater.from(select_rq_listwo_kq_Activity.this);
                View textEntryView = layoutInflater.inflate(R.layout.zzb_xzrq_dialog, null);
                AlertDialog dialog = new AlertDialog.Builder(select_rq_listwo_kq_Activity.this).setTitle("选择日期").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DatePicker DP = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                        // getMonth is zero-based, hence +1, so the text matches the year.month.day
                        // form parsed in days().
                        String RQ = DP.getYear() + "." + (DP.getMonth() + 1) + "." + DP.getDayOfMonth();
                        EditText QSRQ = (EditText) findViewById(R.id.QSRQ);
                        QSRQ.setText(RQ);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
                dialog.show();
            } else {
                LayoutInflater layoutInflater = LayoutInflater.from(select_rq_listwo_kq_Activity.this);
                View textEntryView = layoutInflater.inflate(R.layout.zzb_xzrq_dialog, null);
                AlertDialog dialog = new AlertDialog.Builder(select_rq_listwo_kq_Activity.this).setTitle("选择日期").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DatePicker DP = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                        String RQ = DP.getYear() + "." + (DP.getMonth() + 1) + "." + DP.getDayOfMonth();
                        EditText ZZRQ = (EditText) findViewById(R.id.ZZRQ);
                        ZZRQ.setText(RQ);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
                dialog.show();
            }
        }
    }

    /**
     * Splits each string at its first and second dots into year, month and day, builds a UTC
     * calendar for each, and returns the rounded day difference from start to end. Input lacking
     * two dots or holding non-digits throws, which the OK handler catches.
     */
    private int days(String QSRQ,String ZZRQ){
        int year1,month1,day1;
        int jj1;
        // For 2024.12.3, the first dot at index 4 yields 2024; the remainder, 12.3, yields month
        // 12 and day 3. A missing dot makes indexOf return -1, and substring(0, -1) throws.
        jj1=QSRQ.indexOf(".");
        year1=Integer.parseInt(QSRQ.substring(0, jj1));
        QSRQ=QSRQ.substring(jj1 + 1);
        jj1=QSRQ.indexOf(".");
        month1=Integer.parseInt(QSRQ.substring(0, jj1));
        day1=Integer.parseInt(QSRQ.substring(jj1+1));

        int year2,month2,day2;
        jj1=ZZRQ.indexOf(".");
        year2=Integer.parseInt(ZZRQ.substring(0, jj1));
        ZZRQ=ZZRQ.substring(jj1 + 1);
        jj1=ZZRQ.indexOf(".");
        month2=Integer.parseInt(ZZRQ.substring(0, jj1));
        day2=Integer.parseInt(ZZRQ.substring(jj1+1));

        // UTC avoids daylight-saving hours, so the millisecond difference is a whole number of
        // days apart from the small time-of-day gap between the two getInstance calls, which
        // Math.round removes. The lenient Calendar turns a month of 13 into January of the next
        // year.
        Calendar c1= Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c1.set(year1,month1-1,day1);
        Calendar c2= Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c2.set(year2,month2-1,day2);

        // Rounded to whole days, e.g. 2024.1.1 to 2024.1.31 gives 30.
        return (int)Math.round((c2.getTimeInMillis() - c1.getTimeInMillis())/(1000.0*60*60*24));
    }
}
