/*
 * Asks for a start and end date for the visit-rate statistics, checks the span, and then opens the
 * statistics list with it. onCreate reuses a shared date layout, hides three of its views, and
 * fills both fields with today's date written as Y.M.D without zero padding. Each choose button
 * goes through select_date, which writes the picked date back in the same format. The OK handler
 * parses both strings through days only to validate the span, then passes the text on unchanged.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;

/**
 * 统计走访率: date range of the visit-rate statistics. Started by sub_menu_khgl_Grid_Activity
 * (item 统计走访率, extras form, ZDKH, JHN); the chosen range opens
 * ListView_wdxj_tj_kh_zfl_Activity (form, QSRQ, ZZRQ). Built like select_rq_view_zfjh_Activity,
 * whose layout it shares; the name filter and the checkbox of that layout are not used here.
 */
public class select_rq_tj_kh_zfl_Activity extends Activity {
    /**
     * Title label handed through to the list screen; it defaults to 统计走访率 when the starting intent
     * carries no form extra.
     */
    String form;
    EditText QSRQ;
    EditText ZZRQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_rq_view_zfjh_activity);
        // Records this screen's file name in the static config.err_program field as soon as the
        // screen is created.
        config.err_program = "select_rq_tj_kh_zfl_Activity.java";

        final View rootView = findViewById(android.R.id.content);
        // Pads the root view by the system-bar insets so content is not drawn under the status or
        // navigation bars. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        // 设置不自动弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        form = getIntent().getStringExtra("form");
        if (form == null) {
            form = "统计走访率";
        }
        setTitle(form + "：选择日期");

        findViewById(R.id.mc_title).setVisibility(View.GONE);
        findViewById(R.id.mc_msg).setVisibility(View.GONE);
        findViewById(R.id.SHBZ).setVisibility(View.GONE);

        QSRQ = (EditText) findViewById(R.id.QSRQ);
        ZZRQ = (EditText) findViewById(R.id.ZZRQ);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1; the fifth of March is written with month 3
        // and day 5, for example Y.3.5.
        String today = calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "."
                + calendar.get(Calendar.DAY_OF_MONTH);
        QSRQ.setText(today);
        ZZRQ.setText(today);

        Button btnxuanze = (Button) findViewById(R.id.btnxuanze1);
        btnxuanze.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                select_date(QSRQ);
            }
        });
        Button btnxuanze2 = (Button) findViewById(R.id.btnxuanze2);
        btnxuanze2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                select_date(ZZRQ);
            }
        });

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String QSRQ_value = QSRQ.getText().toString();
                String ZZRQ_value = ZZRQ.getText().toString();
                // The single & evaluates both sides, but both are plain length checks, so it works
                // as a logical AND. Text shorter than five characters in either field counts as no
                // date chosen.
                if (QSRQ_value.length() >= 5 & ZZRQ_value.length() >= 5) {
                    int nD = days(QSRQ_value, ZZRQ_value);
                    // days returns -1 for unparsable text, so malformed input gets the same 日期范围错
                    // toast as an end date before the start date. Spans over 380 days are also
                    // refused; a range of exactly one year (365 or 366 days) passes.
                    if (nD < 0 || nD > 380) {
                        Toast.makeText(getApplicationContext(), "日期范围错", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请选择日期", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(select_rq_tj_kh_zfl_Activity.this, ListView_wdxj_tj_kh_zfl_Activity.class);
                intent.putExtra("form", form);
                intent.putExtra("QSRQ", QSRQ_value);
                intent.putExtra("ZZRQ", ZZRQ_value);
                startActivity(intent);
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void select_date(final EditText rq) {
        LayoutInflater factory = LayoutInflater.from(select_rq_tj_kh_zfl_Activity.this);
        // Inflated without a parent; the dialog holds this view, and the positive handler reads
        // its date picker after the user confirms.
        final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
        AlertDialog dlg = new AlertDialog.Builder(select_rq_tj_kh_zfl_Activity.this)
                .setTitle("选择日期").setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DatePicker datePicker = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                        // getMonth is zero-based like Calendar, so +1 keeps the format consistent
                        // with the prefilled today value.
                        rq.setText(datePicker.getYear() + "." + (datePicker.getMonth() + 1) + "."
                                + datePicker.getDayOfMonth());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Empty on purpose: the dialog dismisses itself and the field keeps its
                    // previous text.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        dlg.show();
    }

    /**
     * Whole days from QSRQ to ZZRQ, both written "Y.M.D".
     */
    private int days(String QSRQ, String ZZRQ) {
        try {
            // The dot must be escaped because split takes a regex, in which a bare . matches any
            // character.
            String[] a = QSRQ.split("\\.");
            String[] b = ZZRQ.split("\\.");
            Calendar cal1 = Calendar.getInstance();
            // Calendar.getInstance keeps the current time of day and set changes only the date
            // fields, so both calendars share almost the same clock time.
            cal1.set(Integer.parseInt(a[0]), Integer.parseInt(a[1]) - 1, Integer.parseInt(a[2]));
            Calendar cal2 = Calendar.getInstance();
            cal2.set(Integer.parseInt(b[0]), Integer.parseInt(b[1]) - 1, Integer.parseInt(b[2]));
            // The millisecond difference is turned into hours, then days, and rounded. Rounding
            // absorbs the small gap between the two getInstance calls and any daylight-saving
            // hour, so from the 1st to the 31st of a month gives 30.
            return (int) Math.round((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000.0 * 3600) / 24);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }
}
