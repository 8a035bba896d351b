/*
 * Collects a start and end date and opens one of two list screens with them. Both fields start at
 * today's unpadded "year.month.day" date, and each pick button fills one field from a DatePicker
 * dialog. The OK handler parses both with days and accepts spans of 0 to 34 days. It then picks
 * the target by the title extra. The value "某版用户" gets ListView_x_bb_Activity with the dates and
 * title. Any other value gets ListView_zckh_Activity with the dates and the checkbox flag. The
 * activity then finishes.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;

public class select_rq_list_zckh_Activity extends Activity {
	EditText QSRQ,ZZRQ;
	private CheckBox checkBox;
	int xx=0;
	/**
	 * Read from the launching Intent. It chooses the target screen in the OK handler and is
	 * forwarded only on the x_bb branch.
	 */
	String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_rq_zckh_activity);
		config.err_program="select_rq_list_zckh_Activity.java";
		// Pads the root view by the system bar insets so the content is not drawn under the status
		// or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		title=getIntent().getStringExtra("title");
		// Sets the window title only. The title field keeps the Intent value.
		setTitle("请选择起止日期");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		TextView sm=(TextView)findViewById(R.id.sm);
		sm.setText("日期为该版本的修订日期");

		QSRQ=(EditText)findViewById(R.id.QSRQ);
		ZZRQ=(EditText)findViewById(R.id.ZZRQ);
		Calendar calendar= Calendar.getInstance();
		// Calendar.MONTH is 0-based, hence the +1. No zero padding is added, so a MONTH of 0 gives
		// "1".
		String qssj=calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH) ;
		QSRQ.setText(qssj);
		ZZRQ.setText(qssj);

		// Its state becomes the XTGLY extra, which only the zckh branch sends.
		checkBox=(CheckBox)findViewById(R.id.SHBZ);
		Button btnxz1=(Button)findViewById(R.id.btnxuanze1);
		btnxz1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(select_rq_list_zckh_Activity.this);
				final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
				new AlertDialog.Builder(select_rq_list_zckh_Activity.this)
						.setTitle("选择日期")
						.setView(textEntryView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
															final int whichButton) {
										DatePicker dp = textEntryView.findViewById(R.id.mDatePicker);
										// DatePicker months are 0-based too. The result has the
										// dot-separated shape that days splits.
										String qssj=dp.getYear() + "." + (dp.getMonth() + 1) + "." + dp.getDayOfMonth() ;
										QSRQ.setText(qssj);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
															final int whichButton) {
									}
								}).create().show();
			}
		});
		Button btnxz2=(Button)findViewById(R.id.btnxuanze2);
		btnxz2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(select_rq_list_zckh_Activity.this);
				final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
				new AlertDialog.Builder(select_rq_list_zckh_Activity.this)
						.setTitle("选择日期")
						.setView(textEntryView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
															final int whichButton) {
										DatePicker dp = textEntryView.findViewById(R.id.mDatePicker);
										String qssj=dp.getYear() + "." + (dp.getMonth() + 1) + "." + dp.getDayOfMonth() ;
										ZZRQ.setText(qssj);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
															final int whichButton) {
									}
								}).create().show();
			}
		});
		Button btnOk=(Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same views as the fields, looked up again by id, so typed and picked text are
				// both read.
				EditText QSRQ=(EditText)findViewById(R.id.QSRQ);
				String qsrq=QSRQ.getText().toString();
				EditText ZZRQ=(EditText)findViewById(R.id.ZZRQ);
				String zzrq=ZZRQ.getText().toString();

				String xtgly=(checkBox.isChecked())?"1":"0";
				// Text of 5 characters or fewer counts as empty. Both length checks run because &
				// does not short-circuit.
				if(qsrq.length()>5 & zzrq.length()>5){
					int days;
					try {
						// A missing dot or a non-numeric part throws. Mapping that to -1 lands it
						// in the range error below.
						days=days(qsrq,zzrq);
					} catch (NumberFormatException | IndexOutOfBoundsException e) {
						days=-1;
					}
					// Allows 0 to 34 days. A 35-day span is rejected, and so is an end before the
					// start.
					if(days<0 | days>=35){
						Toast.makeText(getApplicationContext(),"日期错，不能超过一个月", Toast.LENGTH_LONG).show();
						return ;
					}
					// Exact string match on the title extra. That branch passes title but not
					// XTGLY.
					if(title.equals("某版用户")) {
						Intent intent = new Intent();
						intent.setClass(select_rq_list_zckh_Activity.this, ListView_x_bb_Activity.class);
						intent.putExtra("QSRQ", qsrq);
						intent.putExtra("ZZRQ", zzrq);
						intent.putExtra("title", title);

						startActivity(intent);
					}else {
						Intent intent = new Intent();
						intent.setClass(select_rq_list_zckh_Activity.this, ListView_zckh_Activity.class);
						intent.putExtra("QSRQ", qsrq);
						intent.putExtra("ZZRQ", zzrq);
						intent.putExtra("XTGLY", xtgly);
						startActivity(intent);
					}

					// Runs after either branch starts its list, so back does not return to this
					// picker.
					finish();
				}else{
					Toast.makeText(getApplicationContext(),"日期不能为空", Toast.LENGTH_LONG).show();
				}
				return ;
			}
		});

		Button btnCancel=(Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	/**
	 * Returns end minus start in whole days. Each string is split at its first dot into year and
	 * rest, and the rest is split at its next dot into month and day. For example, month 2 day 28
	 * to month 3 day 1 of a non-leap year gives 1.
	 */
	private int days(String strDateS, String strDateE) {
		int year0=0, month0=0, day0=0;
		int year_,  month_,  day_ ;
		int index;
		index=strDateS.indexOf(".");
		String smonth0;
		year0=Integer.parseInt(strDateS.substring(0,index));
		smonth0=strDateS.substring(index+1);
		index=smonth0.indexOf(".");
		month0=Integer.parseInt(smonth0.substring(0,index));
		day0=Integer.parseInt(smonth0.substring(index+1));

		index=strDateE.indexOf(".");
		year_=Integer.parseInt(strDateE.substring(0,index));
		smonth0=strDateE.substring(index+1);
		index=smonth0.indexOf(".");
		month_=Integer.parseInt(smonth0.substring(0,index));
		day_=Integer.parseInt(smonth0.substring(index+1));


		// Time of day stays at now on both Calendars, so only the date fields differ. The span is
		// rounded to whole days, so a daylight-saving change does not lose a day.
		Calendar c0 = Calendar.getInstance();
		c0.set(Calendar.YEAR, year0);
		// Months are 0-based in Calendar. Lenient fields roll overflow forward, so day 32 becomes
		// the next month's first day.
		c0.set(Calendar.MONTH, month0-1);
		c0.set(Calendar.DAY_OF_MONTH, day0);

		Calendar c_ = Calendar.getInstance();
		c_.set(Calendar.YEAR, year_);
		c_.set(Calendar.MONTH, month_-1);
		c_.set(Calendar.DAY_OF_MONTH, day_);
		// Dividing by 86,400,000 ms as a double keeps the fraction that Math.round needs.
		long days = Math.round((c_.getTimeInMillis() - c0.getTimeInMillis()) / (1000.0 * 3600 * 24));
		return (int) days;
	}

}
