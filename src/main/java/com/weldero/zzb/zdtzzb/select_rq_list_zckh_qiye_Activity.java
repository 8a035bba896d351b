/*
 * Lets the user choose a start and an end date, checks the span between them and opens
 * ListView_zckh_qiye_Activity with both dates and the caller's title. onCreate builds the screen
 * and fills both date fields with today. It then wires two buttons that open DatePicker dialogs,
 * each writing one field in the same "year.month.day" text. The OK handler reads both fields back
 * and turns them into a day count through days(). Only spans of 0 to 34 days start the list, and
 * this screen then closes; every other case shows a toast and keeps the screen open.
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

import java.util.Calendar;

public class select_rq_list_zckh_qiye_Activity extends Activity {
    /**
     * Start-date field. The OK handler reads it again through findViewById(R.id.QSRQ), which
     * returns this same view.
     */
    EditText QSRQ;
    EditText ZZRQ;
    private CheckBox checkBox;
    int xx = 0;
    /**
     * Caller's title, passed on unchanged as the "title" extra. onCreate replaces a missing extra
     * with an empty string, so the extra sent to the list is never null.
     */
    String title = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must run before setContentView, and the layout supplies
        // its own title bar buttons instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_rq_activity);
        // Records this screen's file name in the shared config.err_program field. It is set on
        // each creation, so it names the screen created last.
        config.err_program = "select_rq_list_zckh_qiye_Activity.java";

        // Pads the content view by the system bar insets so the layout is not drawn under the
        // status or navigation bars. The insets are returned unconsumed so child views still
        // receive them.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            androidx.core.graphics.Insets systemBars = windowInsets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return windowInsets;
        });
        ((Button) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes without starting the list, so control returns to the calling screen.
                select_rq_list_zckh_qiye_Activity.this.finish();
            }
        });
        ((Button) findViewById(R.id.title_center)).setText("起止日期");
        ((Button) findViewById(R.id.title_right)).setVisibility(View.GONE);
        this.QSRQ = (EditText) findViewById(R.id.QSRQ);
        this.ZZRQ = (EditText) findViewById(R.id.ZZRQ);
        this.title = getIntent().getStringExtra("title");
        if (this.title == null) {
            this.title = "";
        }
        // MONTH is zero based, hence
        // the +1. Parts are not zero padded, so month index 0 with day 5 ends in ".1.5". Both
        // fields start at today, so the default range is 0 days.
        Calendar c = Calendar.getInstance();
        String Date1 = c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH);
        this.QSRQ.setText(Date1);
        this.ZZRQ.setText(Date1);
        this.checkBox = (CheckBox) findViewById(R.id.SHBZ);
        ((Button) findViewById(R.id.btnxuanze1)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new dialog layout is inflated on each click, so every dialog gets its own
                // DatePicker. Nothing sets the picker from the field's current text.
                final View timepickerview = LayoutInflater.from(select_rq_list_zckh_qiye_Activity.this).inflate(R.layout.zzb_xzrq_dialog, null);
                new AlertDialog.Builder(select_rq_list_zckh_qiye_Activity.this).setTitle("选择日期").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DatePicker mDatePicker = (DatePicker) timepickerview.findViewById(R.id.mDatePicker);
                        // The picker is read only when the user confirms. getMonth() is zero
                        // based, hence the +1, and the text is built in the same unpadded form as
                        // the default so days() can parse it.
                        String date1 = mDatePicker.getYear() + "." + (mDatePicker.getMonth() + 1) + "." + mDatePicker.getDayOfMonth();
                        select_rq_list_zckh_qiye_Activity.this.QSRQ.setText(date1);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel leaves the field as it was; the dialog closes on its own.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
            }
        });
        ((Button) findViewById(R.id.btnxuanze2)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final View timepickerview = LayoutInflater.from(select_rq_list_zckh_qiye_Activity.this).inflate(R.layout.zzb_xzrq_dialog, null);
                new AlertDialog.Builder(select_rq_list_zckh_qiye_Activity.this).setTitle("选择日期").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DatePicker mDatePicker = (DatePicker) timepickerview.findViewById(R.id.mDatePicker);
                        String date1 = mDatePicker.getYear() + "." + (mDatePicker.getMonth() + 1) + "." + mDatePicker.getDayOfMonth();
                        select_rq_list_zckh_qiye_Activity.this.ZZRQ.setText(date1);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
            }
        });
        ((Button) findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The fields may hold any text at this point, so days() can fail on it.
                String rq1 = ((EditText) select_rq_list_zckh_qiye_Activity.this.findViewById(R.id.QSRQ)).getText().toString();
                String rq2 = ((EditText) select_rq_list_zckh_qiye_Activity.this.findViewById(R.id.ZZRQ)).getText().toString();
                select_rq_list_zckh_qiye_Activity.this.checkBox.isChecked();
                // A text of 5 characters or fewer, such as an empty field, skips parsing and gets
                // the empty-date toast. A longer text still has to pass days().
                if ((rq1.length() > 5) & (rq2.length() > 5)) {
                    int cha;
                    try {
                        cha = select_rq_list_zckh_qiye_Activity.this.days(rq1, rq2);
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        // A parse failure is mapped to -1, so malformed text gets the same range
                        // toast as an end date before the start.
                        cha = -1;
                    }
                    // Accepted spans are 0 to 34 days, and a same-day range is 0. An end before
                    // the start is rejected.
                    if (cha < 0 || cha >= 35) {
                        Toast.makeText(select_rq_list_zckh_qiye_Activity.this.getApplicationContext(), "日期错，不能超过一个月", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(select_rq_list_zckh_qiye_Activity.this, ListView_zckh_qiye_Activity.class);
                    intent.putExtra("QSRQ", rq1);
                    intent.putExtra("ZZRQ", rq2);
                    intent.putExtra("title", select_rq_list_zckh_qiye_Activity.this.title);
                    select_rq_list_zckh_qiye_Activity.this.startActivity(intent);
                    // Finishing after startActivity removes this picker from the back stack, so
                    // Back in the list goes straight to the caller.
                    select_rq_list_zckh_qiye_Activity.this.finish();
                    return;
                }
                Toast.makeText(select_rq_list_zckh_qiye_Activity.this.getApplicationContext(), "日期不能为空", Toast.LENGTH_LONG).show();
            }
        });
        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                select_rq_list_zckh_qiye_Activity.this.finish();
            }
        });
    }

    protected void onResume() {
        super.onResume();
    }

    private int days(String rq1, String rq2) {
        int nian1 = Integer.parseInt(rq1.substring(0, rq1.indexOf(".")));
        String sj2 = rq1.substring(rq1.indexOf(".") + 1);
        int yue1 = Integer.parseInt(sj2.substring(0, sj2.indexOf(".")));
        int tian1 = Integer.parseInt(sj2.substring(sj2.indexOf(".") + 1));
        int nian2 = Integer.parseInt(rq2.substring(0, rq2.indexOf(".")));
        String sj22 = rq2.substring(rq2.indexOf(".") + 1);
        int yue2 = Integer.parseInt(sj22.substring(0, sj22.indexOf(".")));
        int tian2 = Integer.parseInt(sj22.substring(sj22.indexOf(".") + 1));
        // Only year, month and day are replaced, so each calendar keeps the time of day at which
        // it was created. The span is rounded to the nearest whole day, so day 1 to day 11
        // of one month gives 10. Calendar is lenient by default, so month 13 rolls into the next
        // year instead of failing.
        Calendar dateStart = Calendar.getInstance();
        dateStart.set(Calendar.YEAR, nian1);
        dateStart.set(Calendar.MONTH, yue1 - 1);
        dateStart.set(Calendar.DAY_OF_MONTH, tian1);
        Calendar dateEnd = Calendar.getInstance();
        dateEnd.set(Calendar.YEAR, nian2);
        dateEnd.set(Calendar.MONTH, yue2 - 1);
        dateEnd.set(Calendar.DAY_OF_MONTH, tian2);
        // 86400000 is the number of milliseconds in a day. Rounding removes the few milliseconds
        // between the two getInstance() calls. It also absorbs a daylight-saving shift, because a
        // 23-hour gap gives about 0.96 and still rounds to 1.
        return (int) Math.round((dateEnd.getTimeInMillis() - dateStart.getTimeInMillis()) / 86400000.0);
    }
}
