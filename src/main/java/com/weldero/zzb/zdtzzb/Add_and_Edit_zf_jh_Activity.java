/*
 * Edits one dated plan entry whose values arrive as Intent extras, and hands the result back to
 * the caller through setResult instead of saving it. onCreate copies the extras into fields and
 * views, then wires four buttons: a date picker that writes into the date field, a confirm button
 * that returns the operation unchanged, a delete button that returns "DEL", and an exit button
 * that closes with no result. The flag extra "1" changes button labels and leaves delete enabled.
 * Picking a new date turns delete off again.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class Add_and_Edit_zf_jh_Activity extends Activity {
	EditText jh_msg,dateEdit;
	private String operation,SP_MSG,JH_MSG,position;
	TextView sp_msg;
	Button btnCancel;
	int xx=0;
	/**
	 * Compared with "1" in onCreate to choose the button labels and whether delete starts enabled.
	 */
	private String flag="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_and_edit_zf_jh_activity);
		config.err_program = "Add_and_Edit_zf_jh_Activity.java";
		// The soft keyboard stays hidden when the screen opens, even though the note field is
		// editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		// Pads the content by the system-bar insets so the form is not drawn under the status or
		// navigation bar. The insets are returned unconsumed, so child views still receive them.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		String RQ_D;
		setTitle("走访计划 - " + getIntent().getStringExtra("kh_name"));
		operation=getIntent().getStringExtra("CZ");
		RQ_D=getIntent().getStringExtra("RQ_D");
		// A missing date extra becomes empty text, so the date field shows nothing and the delete
		// button's length check sees "" rather than null.
		if (RQ_D==null) {RQ_D="";}
		SP_MSG = getIntent().getStringExtra("sp_msg");


		flag=getIntent().getStringExtra("flag");
		position=getIntent().getStringExtra("position");
		JH_MSG=getIntent().getStringExtra("jh_msg");


		jh_msg=findViewById(R.id.jh_msg);
		jh_msg.setText(JH_MSG);
		sp_msg=findViewById(R.id.sp_msg);
		sp_msg.setText(SP_MSG);
		dateEdit = findViewById(R.id.RQ);
		dateEdit.setText(RQ_D);

		Button btnxuanze = (Button)findViewById(R.id.btnxuanze1);
		// Flag "1" relabels the date button; any other value keeps the label from the layout.
		if (flag.equals("1")) {
			btnxuanze.setText("改期");
		}
		btnxuanze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // 日期
				// 获得日期控件View
				final View textEntryView = LayoutInflater.from(Add_and_Edit_zf_jh_Activity.this).inflate(
						R.layout.zzb_xzrq_dialog, null);
				new AlertDialog.Builder(Add_and_Edit_zf_jh_Activity.this)
						.setTitle("选择日期")
						.setView(textEntryView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										// The picker is looked up in the inflated dialog view, not
										// the activity layout, because it lives only in the
										// dialog.
										DatePicker datePicker=(DatePicker) textEntryView.findViewById(R.id.mDatePicker);

										//记录年月日的时候 记得增加月份        年,月,日
										int myYear=datePicker.getYear();
										// DatePicker months are zero-based, so 1 is added, and no
										// zero padding is applied: month index 2 and day 5 give
										// year + ".3.5".
										int myMonth=(datePicker.getMonth()+1);
										int myDate=datePicker.getDayOfMonth();
										String rq= myYear+"."+myMonth+"."+myDate;

										dateEdit.setText(rq);
										// btnCancel is assigned later in onCreate, but this
										// callback only runs after a click, when the field is
										// already set. After a new date is chosen, the entry can
										// only leave through the confirm button.
										btnCancel.setEnabled(false);



									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {



									}
								}).create().show();


			}
		});


		Button btnOk=findViewById(R.id.btnOk);
		// Without flag "1" the confirm button reads "增加", and delete starts disabled below.
		if (!flag.equals("1")) {
			btnOk.setText("增加");
		}
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String BCYJ="";
				BCYJ=dateEdit.getText().toString();


				// The operation extra is passed back exactly as received, so the caller decides
				// between adding and editing. Position comes back as text so the caller can find
				// the entry.
				Intent intent = new Intent();
				intent.putExtra("CZ",operation);
				intent.putExtra("RQ_D", dateEdit.getText().toString());
				intent.putExtra("jh_msg", jh_msg.getText().toString());
				intent.putExtra("position",position+"");
				setResult(RESULT_OK, intent);
				finish();

			}
		});

		btnCancel=findViewById(R.id.btnCancel);
		if (!flag.equals("1")) {
			// Delete starts disabled unless flag is "1"; choosing a date later disables it as
			// well.
			btnCancel.setEnabled(false);
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty date is rejected with a toast and the activity stays open.
				if (dateEdit.getText().toString().length()<=0) {
					Toast.makeText(getApplicationContext(), "请选择日期！", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				// "DEL" replaces the received operation, and the current date and note go back
				// with it.
				intent.putExtra("CZ","DEL");
				intent.putExtra("RQ_D", dateEdit.getText().toString());
				intent.putExtra("jh_msg", jh_msg.getText().toString());
				intent.putExtra("position",position+"");
				setResult(RESULT_OK, intent);
				finish();

			}
		});

		Button btnTC=findViewById(R.id.btnTC);
		btnTC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED and no data.
				finish();


			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
