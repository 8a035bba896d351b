/*
 * Chooses a start and end date for the list_cg_index_Activity screen. Both dates are pre-filled
 * with today and can be changed through DatePicker dialogs that write "year.month.day" strings. OK
 * parses both strings with days() and rejects blank, unparsable, reversed or 100-day-or-longer
 * spans. A valid pair is sent with the incoming "_lb" extra to the list screen, and this screen
 * finishes. Title-bar back and Cancel simply finish.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class select_rq_cg_Activity extends Activity {

	EditText QSRQ;
	EditText ZZRQ;

	private CheckBox checkBox;

	int xx = 0;
    /**
     * Replaced in onCreate by the "_lb" extra, which may be null, and forwarded unchanged to the
     * list screen.
     */
    String _lb="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView. The shared select_rq_activity layout provides the title
		// bar whose buttons are wired below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉自己的title
		setContentView(R.layout.select_rq_activity);

		// Overwrites the shared config.err_program with this file's name on every creation.
		config.err_program="select_rq_cg_Activity.java";

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return windowInsets;
		});

		Button btnLeft =findViewById(R.id.title_left);
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}) ;
		Button btnCenter =findViewById(R.id.title_center);
		btnCenter.setText("起止日期");

		Button btnRight =findViewById(R.id.title_right);
		btnRight.setVisibility(View.GONE);

		// Neither null nor any value is checked here; the extra is passed straight through.
		_lb = getIntent().getStringExtra("_lb");

		QSRQ = findViewById(R.id.QSRQ);
		ZZRQ = findViewById(R.id.ZZRQ);
		// Today's date in unpadded form, e.g. "2024.3.5", goes into both fields, so an untouched
		// form gives a span of 0 and passes.
		Calendar cal = Calendar.getInstance();
		String QS_YEAR = String.valueOf(cal.get(Calendar.YEAR));
		String QS_MONTH = String.valueOf(cal.get(Calendar.MONTH) + 1);
		String QS_DAY = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

		QSRQ.setText(QS_YEAR + "." + QS_MONTH + "." + QS_DAY);
		ZZRQ.setText(QS_YEAR + "." + QS_MONTH + "." + QS_DAY);

		checkBox = findViewById(R.id.SHBZ);

		// 【选择日期】
		Button btnxuanze1 = findViewById(R.id.btnxuanze1);
		btnxuanze1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				LayoutInflater inflater = LayoutInflater
						.from(select_rq_cg_Activity.this);

				final View textEntryView = inflater.inflate(R.layout.zzb_xzrq_dialog,
						null);
				new AlertDialog.Builder(select_rq_cg_Activity.this)
						.setTitle("选择日期").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								DatePicker datePicker = (DatePicker) textEntryView
										.findViewById(R.id.mDatePicker);
								// The +1 turns DatePicker's zero-based month into the calendar
								// month that days() subtracts 1 from again.
								String sXZRQ = datePicker.getYear() + "."
										+ (datePicker.getMonth() + 1) + "."
										+ datePicker.getDayOfMonth();
								QSRQ.setText(sXZRQ);
								
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}

						}).create().show();

			}
		});

		Button btnxuanze2 = findViewById(R.id.btnxuanze2);
		btnxuanze2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				LayoutInflater inflater = LayoutInflater
						.from(select_rq_cg_Activity.this);

				final View textEntryView = inflater.inflate(R.layout.zzb_xzrq_dialog,
						null);
				new AlertDialog.Builder(select_rq_cg_Activity.this)
						.setTitle("选择日期").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								DatePicker datePicker = (DatePicker) textEntryView
										.findViewById(R.id.mDatePicker);
								String sXZRQ = datePicker.getYear() + "."
										+ (datePicker.getMonth() + 1) + "."
										+ datePicker.getDayOfMonth();
								ZZRQ.setText(sXZRQ);
							
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}

						}).create().show();

			}
		});

		// 确定
		Button btnOk = findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String as = ((EditText)findViewById(R.id.QSRQ)).getText().toString();
				String bs = ((EditText)findViewById(R.id.ZZRQ)).getText().toString();
				checkBox.isChecked();
				// Five or fewer characters count as empty. A 6-character "2024.3" passes here but
				// fails parsing in days().
				if (as.length() <= 5 || bs.length() <= 5) {
					Toast.makeText(getApplicationContext(), "日期不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// 两次日期之间不能超过100天
				int ccs;
				// A missing dot raises StringIndexOutOfBoundsException and non-digits raise
				// NumberFormatException. Both become -1, which the range check refuses.
				try {
					ccs=days(as, bs);
				} catch (NumberFormatException | IndexOutOfBoundsException e) {
					ccs=-1;
				}
				// Only 0 to 99 days pass: 2024.3.1 to 2024.6.8 is 99 and allowed, while to
				// 2024.6.9 is 100 and refused.
				if(ccs<0||ccs>=100)
				{
					Toast.makeText(getApplicationContext(), "日期错，不能超过100天", Toast.LENGTH_LONG).show();
					return;
				}

				// Unlike select_rq_Activity, this screen returns nothing to its caller. It opens
				// the list directly and finishes, so Back from the list skips the date screen.
				Intent intent = new Intent();
				intent.setClass(select_rq_cg_Activity.this, list_cg_index_Activity.class);

				intent.putExtra("QSRQ", as);
				intent.putExtra("ZZRQ", bs);
				intent.putExtra("_lb",_lb);

				startActivity(intent);
				finish();

			}
		});

		// 取消
		Button btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	};

	protected void onResume() {
		super.onResume();

	}

	/**
	 * 功能：判断两个日期相隔的天数 返回：相隔天数
	 */

	private int days(String s1, String s2) {

		// 分解s1为年月日
		int index1 = s1.indexOf(".");
		// "2024.12.31" splits into "2024", then "12" and "31". Each part goes to parseInt
		// unchanged, so spaces or extra dots make it throw.
		String YEAR1 = s1.substring(0, index1);
		s1 = s1.substring(index1 + 1);
		index1 = s1.indexOf(".");
		String MONTH1 = s1.substring(0, index1);
		String DAY1 = s1.substring(index1 + 1);

		// 分解s2为年月日
		int index2 = s2.indexOf(".");
		String YEAR2 = s2.substring(0, index2);
		s2 = s2.substring(index2 + 1);
		index2 = s2.indexOf(".");
		String MONTH2 = s2.substring(0, index2);
		String DAY2 = s2.substring(index2 + 1);

		Calendar c1 = Calendar.getInstance(); //开始时间

		// Calendar months are zero-based, hence the -1. The default lenient Calendar normalises
		// out-of-range days: day 32 of month 1 becomes 1 February.
		c1.set(Calendar.YEAR, Integer.parseInt(YEAR1));
		c1.set(Calendar.MONTH, Integer.parseInt(MONTH1) - 1);
		c1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(DAY1));

		Calendar c2 = Calendar.getInstance(); //结束时间

		c2.set(Calendar.YEAR, Integer.parseInt(YEAR2));
		c2.set(Calendar.MONTH, Integer.parseInt(MONTH2) - 1);
		c2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(DAY2));

		long timeInMillis1 = c1.getTimeInMillis(); //获取1970到设置时间的毫秒数

		long timeInMillis2 = c2.getTimeInMillis();

		// 减法操作
		long difference = timeInMillis2 - timeInMillis1;
		// Both Calendars carry the current time of day, so the gap is whole days, rounded to the
		// nearest day. A start of 3.1 and an end of 3.10 in one year give 9.
		difference = Math.round(difference / (1000.0 * 60 * 60 * 24));
		// The sign shows the order: negative when s2 is before s1, which the caller treats as an
		// error.
		return (int) difference;
	}

}
