/*
 * Lets the user pick a start and end date, each held as year.month.day text, and opens
 * ListView_wdxj_qjview_Activity with both dates once they pass two checks. onCreate fills both
 * fields with today's date, wires the two picker buttons to one shared submit listener, and wires
 * OK to validation. Each text must be longer than five characters, and days() must report a span
 * of 0 to 99 days. When both checks pass, the dates and the incoming from extra are forwarded and
 * this screen finishes.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;
import java.util.TimeZone;

public class select_rq_listqj_Activity extends Activity {
    int xx=0;
    /**
     * Bound to the start and end date fields in onCreate; the click handlers look the same views
     * up again by id instead of reading these fields.
     */
    EditText QSRQ;
    EditText ZZRQ;
    private CheckBox checkBox;
    /**
     * The caller's from extra, read in onCreate and forwarded unchanged to the list screen; it is
     * null when the caller set none.
     */
    String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_rq_activity);
        // Set on every creation, so the shared field names whichever of these screens was created
        // most recently.
        config.err_program = "select_rq_listqj_Activity.java";
        // Pads the content root by the system bar insets so the layout is not drawn beneath the
        // status or navigation bars; returning the insets leaves them available to child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        Button btnLeft = (Button) findViewById(R.id.title_left);
        btnLeft.setOnClickListener(new com.weldero.zzb.zdtzzb.select_rq_listqj_Activity.back());

        Button btnCenter = (Button) findViewById(R.id.title_center);
        btnCenter.setText("起止日期");

        Button btnRight = (Button) findViewById(R.id.title_right);
        btnRight.setVisibility(View.GONE);

        QSRQ=(EditText)findViewById(R.id.QSRQ);
        ZZRQ=(EditText)findViewById(R.id.ZZRQ);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so +1 gives the calendar month. For 5 March 2024 the
        // text reads 2024.3.5, with no zero padding, which is the same form the picker dialog
        // writes.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String RQ = year+"."+month+"."+day;
        QSRQ.setText(RQ);
        ZZRQ.setText(RQ);

        checkBox=findViewById(R.id.SHBZ);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        // Both picker buttons share the submit class, which tells them apart by view id.
        Button btnSubmit = (Button) findViewById(R.id.btnxuanze1);
        btnSubmit.setOnClickListener(new com.weldero.zzb.zdtzzb.select_rq_listqj_Activity.submit());

        Button btnSubmit2 = (Button) findViewById(R.id.btnxuanze2);
        btnSubmit2.setOnClickListener(new com.weldero.zzb.zdtzzb.select_rq_listqj_Activity.submit());

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText qsrq = (EditText) findViewById(R.id.QSRQ);
                String qsrqs = qsrq.getText().toString();

                EditText zzrq = (EditText) findViewById(R.id.ZZRQ);
                String zzrqs = zzrq.getText().toString();

                boolean ly = checkBox.isChecked();

                boolean boo=true;
                // Any text of five or fewer characters, empty included, counts as missing; the
                // shortest picker output, such as 2024.1.1, has eight.
                if (qsrqs.length()<=5) {
                    boo=false;
                }
                if (zzrqs.length()<=5) {
                    boo=false;
                }


                if (boo) {
                    int ts;
                    // Text typed without two dots, or with non-digits, makes days() throw while
                    // parsing. That case is mapped to -1, so it shows the date-error message
                    // instead of crashing.
                    try {
                        ts=days(qsrqs,zzrqs);
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        ts=-1;
                    }
                    // Accepts spans of 0 to 99 days. An end before the start gives a negative
                    // count; 2024.1.1 to 2024.4.10 gives 31+29+31+9 = 100 and is rejected.
                    if (ts>=0 && ts<100) {
                        {   Intent intent = new Intent();
                            intent.setClass(select_rq_listqj_Activity.this, ListView_wdxj_qjview_Activity.class);
                            intent.putExtra("QSRQ", qsrqs);
                            intent.putExtra("ZZRQ", zzrqs);
                            intent.putExtra("from", from);
                            startActivity(intent);
                            // Finishing here means that going back from the list screen skips this
                            // picker.
                            finish();
                        }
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
            select_rq_listqj_Activity.this.finish();
        }
    }

    /**
     * Each click inflates a fresh dialog layout, so the picker does not start from the field's
     * current text. OK writes the chosen date into the field; cancel leaves it untouched.
     */
    class submit implements View.OnClickListener {
        public void onClick(View view) {
            // btnxuanze1 edits the start date; any other button wired to this listener edits the
            // end date.
            if(view.getId() == R.id.btnxuanze1) {
                LayoutInflater layoutInflater = LayoutInflater.from(select_rq_listqj_Activity.this);
                View textEntryView = layoutInflater.inflate(R.layout.zzb_xzrq_dialog, null);
                AlertDialog dialog = new AlertDialog.Builder(select_rq_listqj_Activity.this).setTitle("选择日期").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DatePicker DP = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                        // getMonth is zero-based, hence +1, which keeps the year.month.day form
                        // that days() parses.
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
                LayoutInflater layoutInflater = LayoutInflater.from(select_rq_listqj_Activity.this);
                View textEntryView = layoutInflater.inflate(R.layout.zzb_xzrq_dialog, null);
                AlertDialog dialog = new AlertDialog.Builder(select_rq_listqj_Activity.this).setTitle("选择日期").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DatePicker DP = (DatePicker)textEntryView.findViewById(R.id.mDatePicker);
                        String RQ=DP.getYear()+"."+(DP.getMonth()+1)+"."+DP.getDayOfMonth();
                        EditText ZZRQ=(EditText)findViewById(R.id.ZZRQ);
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
     * Parses both year.month.day strings by splitting at the first and second dot, then returns
     * the whole-day difference from start to end, which is negative when the end comes first.
     * Malformed text throws NumberFormatException or StringIndexOutOfBoundsException.
     */
    private int days(String QSRQ,String ZZRQ){
        int year1,month1,day1;
        int jj1;
        // For example, 2024.3.15 has its dot at index 4, giving year 2024; the rest, 3.15, splits
        // at index 1 into month 3 and day 15. With no dot, indexOf returns -1 and substring
        // throws.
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

        // UTC has no daylight-saving shifts, so calendar days are exactly 24 hours apart. set()
        // keeps the time of day from getInstance, and the rounding below absorbs the small gap
        // between the two instances. Calendar is lenient by default, so a month such as 13 rolls
        // into the next year instead of failing.
        Calendar c1= Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c1.set(year1,month1-1,day1);
        Calendar c2= Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c2.set(year2,month2-1,day2);

        // Rounded to whole days, e.g. 2024.1.1 to 2024.1.31 gives 30.
        return (int)Math.round((c2.getTimeInMillis() - c1.getTimeInMillis())/(1000.0*60*60*24));
    }
}
