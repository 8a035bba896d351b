/*
 * Collects filters for a customer search (a name field, a YG_NAME field, a start date, an end date
 * and a check box) and opens ListView_kh_qiye_Activity with them as string extras. Each of the two
 * date buttons opens a DatePicker dialog, and confirming it writes a "year.month.day" string into
 * one date field. The OK button rejects the search only when every filter is unusable, then starts
 * the list screen and finishes this one. Cancel just finishes.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class select_list_kh_qiye_Activity extends Activity {

	private CheckBox checkBox;
    
    
	EditText KH_NAME_S;
	EditText YG_NAME;
	EditText qsrq;
	EditText zzrq;
	int xx = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_list_kh_qiye_activity);
		// Stores this screen's file name in the shared static config.err_program field,
		// overwriting whatever the previous screen put there.
		config.err_program="select_list_kh_qiye_Activity.java";
		setTitle("客户查询");

		// Pads the content root by the system-bar insets so the form is not drawn under the status
		// or navigation bar, and returns the insets unconsumed so child views still receive them.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return windowInsets;
		});

		// 软键盘
		getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		KH_NAME_S= findViewById(R.id.KH_NAME_S);
		YG_NAME= findViewById(R.id.YG_NAME);
		qsrq= findViewById(R.id.QSRQ);
		zzrq= findViewById(R.id.ZZRQ);

		checkBox = findViewById(R.id.SHBZ);

		// 【选择日期】
		Button btnxuanze1 = findViewById(R.id.btnxuanze1);
		btnxuanze1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				LayoutInflater inflater = LayoutInflater
						.from(select_list_kh_qiye_Activity.this);

				final View textEntryView = inflater.inflate(R.layout.zzb_xzrq_dialog,
						null);
				new AlertDialog.Builder(select_list_kh_qiye_Activity.this)
						.setTitle("选择日期").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								DatePicker datePicker = (DatePicker) textEntryView
										.findViewById(R.id.mDatePicker);
								// getMonth() is zero-based, hence the +1, and no part is
								// zero-padded: 5 March 2024 becomes "2024.3.5".
								String sXZRQ = datePicker.getYear() + "."
										+ (datePicker.getMonth() + 1) + "."
										+ datePicker.getDayOfMonth();
								qsrq.setText(sXZRQ);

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
						.from(select_list_kh_qiye_Activity.this);

				final View textEntryView = inflater.inflate(R.layout.zzb_xzrq_dialog,
						null);
				new AlertDialog.Builder(select_list_kh_qiye_Activity.this)
						.setTitle("选择日期").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								DatePicker datePicker = (DatePicker) textEntryView
										.findViewById(R.id.mDatePicker);
								String sXZRQ = datePicker.getYear() + "."
										+ (datePicker.getMonth() + 1) + "."
										+ datePicker.getDayOfMonth();
								zzrq.setText(sXZRQ);

							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {

							}

						}).create().show();

			}
		});


		// 【确定】
		Button btnOk = findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // The check box becomes "1" when ticked and "0" otherwise; the list screen
                // receives this string as the "SHBZ" extra.
                String SHBZ="";
				if(checkBox.isChecked())
				{
					SHBZ="1" ;
				}
				else
				{
					SHBZ="0" ;
				}
				String _KH_NAME_S=KH_NAME_S.getText().toString();
				String _YG_NAME=YG_NAME.getText().toString();
				String _QSRQ=qsrq.getText().toString();
				String _ZZRQ=zzrq.getText().toString();
				// The search is refused only when all three tests hold: the name is empty, YG_NAME
				// has fewer than 6 characters, and at least one date has fewer than 4 characters.
				// For example, an empty name, YG_NAME "12345" and an empty end date is refused. A
				// 6-character YG_NAME alone lets the search through, even with both dates blank.
				// Dates are not parsed here, so any text of 4 or more characters counts as a date.
				if(_KH_NAME_S.length()<=0
						&&_YG_NAME.length()<6
						&&(_QSRQ.length()<4|_ZZRQ.length()<4))
				{
					Toast.makeText(getApplicationContext(), "名称、账号、日期不能全空", Toast.LENGTH_LONG).show();
					return;
				}

				Intent intent = new Intent();
				intent.setClass(select_list_kh_qiye_Activity.this, ListView_kh_qiye_Activity.class);
				// Every extra is sent as a String. Empty fields are passed as empty strings, not
				// left out.
				intent.putExtra("SHBZ", SHBZ);
				intent.putExtra("QSRQ",_QSRQ);
				intent.putExtra("ZZRQ",_ZZRQ);
				intent.putExtra("KH_NAME_S",KH_NAME_S.getText().toString());
				intent.putExtra("YG_NAME",YG_NAME.getText().toString());

				startActivity(intent);
				// Finishing after the start takes this form off the back stack, so Back from the
				// list returns to the screen that opened the form.
				finish();
			}
		});

		// 【取消】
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

}
