/*
 * Collects a start and end date for a leave-record list and opens list_qingjia_Activity with them.
 * Both date fields start at today's date as unpadded "year.month.day" text. Each pick button opens
 * a DatePicker dialog whose confirm button rewrites one field. The OK handler reads the two fields
 * back and measures the span with days. It rejects spans below 0 or of 100 days or more. Otherwise
 * it forwards the dates, the checkbox flag and the extras taken from the launching Intent, then
 * closes this screen.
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

public class select_rq_list_qingjia_Activity extends Activity {
	/**
	 * Start (QSRQ) and end (ZZRQ) fields. Their text, set here or by a dialog, is the only input
	 * that days parses.
	 */
	EditText QSRQ,ZZRQ;
	private CheckBox checkBox;
	int xx=0;
	/**
	 * Copied from the launching Intent and forwarded unchanged. Only from is replaced with "" when
	 * absent; _lb and the two name fields are passed on as null if missing.
	 */
	String _lb="";
	String from,ywy_name,ywy_name_s;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_rq_activity);
		config.err_program="select_rq_list_qingjia_Activity.java";
		// Pads the root view by the system bar insets so the content is not drawn under the status
		// or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		Button btnb=(Button)findViewById(R.id.title_left);
		btnb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnCenter=(Button)findViewById(R.id.title_center);
		btnCenter.setText("请选择起止日期");
		Button btnr=(Button)findViewById(R.id.title_right);
		btnr.setVisibility(View.GONE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		_lb=getIntent().getStringExtra("_lb");
		from=getIntent().getStringExtra("from");
		if(from==null)from="";
		ywy_name=getIntent().getStringExtra("ywy_name");
		ywy_name_s=getIntent().getStringExtra("ywy_name_s");

		QSRQ=(EditText)findViewById(R.id.QSRQ);
		ZZRQ=(EditText)findViewById(R.id.ZZRQ);
		Calendar calendar= Calendar.getInstance();
		// Calendar.MONTH is 0-based, hence the +1. A MONTH of 2 is written as "3", and no zero
		// padding is added.
		String qssj=calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH) ;
		QSRQ.setText(qssj);
		ZZRQ.setText(qssj);

		checkBox=(CheckBox)findViewById(R.id.SHBZ);
		// The checked state becomes the SPBZ extra sent to the list.
		checkBox.setText("只列出未审批记录");

		Button btnxz1=(Button)findViewById(R.id.btnxuanze1);
		btnxz1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(select_rq_list_qingjia_Activity.this);
				final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
				new AlertDialog.Builder(select_rq_list_qingjia_Activity.this)
						.setTitle("选择日期")
						.setView(textEntryView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
															final int whichButton) {
										// DatePicker.getMonth is also 0-based. The text is built
										// in the same dot-separated shape that days splits.
										DatePicker dp = textEntryView.findViewById(R.id.mDatePicker);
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
				LayoutInflater factory = LayoutInflater.from(select_rq_list_qingjia_Activity.this);
				final View textEntryView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
				new AlertDialog.Builder(select_rq_list_qingjia_Activity.this)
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
				// Looks up the same views as the fields by id, so typed edits and dialog choices
				// are both read.
				EditText QSRQ=(EditText)findViewById(R.id.QSRQ);
				String qsrq=QSRQ.getText().toString();
				EditText ZZRQ=(EditText)findViewById(R.id.ZZRQ);
				String zzrq=ZZRQ.getText().toString();

				String spbz=checkBox.isChecked()?"1":"0";
				// Text of 5 characters or fewer counts as empty. A four-digit year with one-digit
				// month and day is 8 characters. Both checks run because & does not short-circuit.
				if(qsrq.length()>5 & zzrq.length()>5){
					int days;
					try {
						// Text without two dots, or with a non-numeric part, throws from substring
						// or parseInt. Mapping that to -1 sends it to the range error below.
						days=days(qsrq,zzrq);
					} catch (NumberFormatException | IndexOutOfBoundsException e) {
						days=-1;
					}
					// Accepts 0 to 99 days. Equal start and end give 0 and pass. An end before the
					// start is negative and is rejected.
					if(days<0 | days>=100){
						Toast.makeText(getApplicationContext(),"日期错，不能超过100天", Toast.LENGTH_LONG).show();
						return ;
					}

					// The dates go on as the typed strings, not as parsed values.
					Intent intent = new Intent();
					intent.setClass(select_rq_list_qingjia_Activity.this, list_qingjia_Activity.class);
					intent.putExtra("QSRQ",qsrq);
					intent.putExtra("ZZRQ",zzrq);
					intent.putExtra("_lb",_lb);
					intent.putExtra("from",from);
					intent.putExtra("SPBZ",spbz);
					intent.putExtra("ywy_name",ywy_name);
					intent.putExtra("ywy_name_s",ywy_name_s);
					startActivity(intent);
					// Finishing here means going back from the list skips this picker.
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
	 * Returns the end date minus the start date in whole days. Each string is split at its first
	 * dot to get the year. The rest is split at its next dot into month and day. A third dot
	 * leaves "day.x", which parseInt rejects. For example, month 1 day 31 to month 3 day 1 of a
	 * non-leap year gives 29.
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


		// Both Calendars keep the current time of day and only the date fields are replaced, so
		// the difference is close to whole days. It is rounded, so an interval across a
		// daylight-saving change, 23 hours for one day, still yields one day.
		Calendar c0 = Calendar.getInstance();
		c0.set(Calendar.YEAR, year0);
		// Calendar months are 0-based, so the parsed month is lowered by one. The Calendar is
		// lenient by default, so month 13 rolls into the next year instead of throwing.
		c0.set(Calendar.MONTH, month0-1);
		c0.set(Calendar.DAY_OF_MONTH, day0);

		Calendar c_ = Calendar.getInstance();
		c_.set(Calendar.YEAR, year_);
		c_.set(Calendar.MONTH, month_-1);
		c_.set(Calendar.DAY_OF_MONTH, day_);
		// Dividing by 86,400,000 ms as a double keeps the fraction for Math.round. The cast to int
		// then fits the small ranges checked by the caller.
		long days = Math.round((c_.getTimeInMillis() - c0.getTimeInMillis()) / (1000.0 * 3600 * 24));
		return (int) days;
	}
}
