/*
 * Shows a filter form for single items and returns the chosen criteria to the activity that
 * started it for a result. onCreate sets up five comparison spinners over the parallel
 * flagLabels/flagValues arrays and three rating spinners over ratingLabels. Each spinner's
 * listener writes its choice into a static field whenever the selection changes. The OK button
 * copies those fields and six text boxes into a result Intent with RESULT_OK, then closes the
 * screen; the back and cancel buttons only close it. Because the fields are static, every instance
 * in the process shares them, and they keep their values between screens.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

public class ListView_KH_DPBB_select_shaixuan_tj_Activity extends Activity {

	private Spinner xlSpinner;
	private Spinner jeSpinner;
	private Spinner kcgjSpinner;
	private Spinner kcSpinner;
	private Spinner clSpinner;
	private Spinner clGdSpinner;
	private Spinner clFsSpinner;
	private Spinner clWzSpinner;
	
	/**
	 * Holds the code for the series comparison. It starts as an empty string and the xlSpinner
	 * listener overwrites it; for example, picking 大于 stores "B".
	 */
	private static String xlFlagValue = "";
	private static String jeFlagValue = "";
	private static String kcgjFlagValue = "";
	/**
	 * Unlike the three fields above, this one has no initializer, so it stays null until its
	 * spinner reports a selection.
	 */
	private static String kcFlagValue;
	private static String clFlagValue;
	
	/**
	 * Parallel to flagLabels: the label at index i is shown and the code at index i is stored.
	 * Both arrays must keep the same length and order; index 2, 小于, maps to "C".
	 */
	private static String[] flagValues = {"A","B","C"};
	private static String[] flagLabels = {"不限","大于","小于"};
	
	/**
	 * These three keep the chosen rating label text itself, not a code, and stay null until their
	 * spinners report a selection.
	 */
	private static String clGdValue;
	private static String clFsValue;
	private static String clWzValue;
	/**
	 * Shared by the three display-rating spinners, with position 0 as the unrestricted choice.
	 */
	private static String[] ratingLabels = {"不限","最佳","较佳", "一般","较差","很差"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.listview_kh_dpbb_select_shaixuan_tj_activity);
		
		// Records this file's name in config.err_program as part of setup.
		config.err_program = "ListView_KH_DPBB_select_shaixuan_tj_Activity.java";
		
		// The caller passes the customer name under KH_NAME_S. If that extra is absent, the value
		// is null and string concatenation puts the text "null" in the title.
		String zdm = getIntent().getStringExtra("KH_NAME_S");
		
		setTitle("单品筛选条件 - " + zdm);
		
		// Keeps the soft keyboard hidden when the window opens, so the text fields do not bring it
		// up before the user taps one.
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);    
		
		// --关闭本界面按钮------
		ImageButton guanbi = (ImageButton) findViewById(R.id.system_back_button);
		// Closes the form without calling setResult, so the caller gets the default canceled
		// result and no extras.
		guanbi.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();

					}

				});

		ImageButton help_button = (ImageButton) findViewById(R.id.system_help_button);
		help_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater factory = LayoutInflater
						.from(ListView_KH_DPBB_select_shaixuan_tj_Activity.this);
				final View DialogView = factory.inflate(
						R.layout.help_dialog_msg, null);
				((TextView)DialogView.findViewById(R.id.sys_help_msg1)).setText("       选择或填写相关筛选项，移动到最后，点击”确定“按钮。");
				((TextView)DialogView.findViewById(R.id.sys_help_msg2)).setText("       ");

				// Information-only dialog; the empty positive-button handler relies on the dialog
				// closing itself when a button is clicked.
				new AlertDialog.Builder(
						ListView_KH_DPBB_select_shaixuan_tj_Activity.this)
						.setTitle("帮助信息")
						.setView(DialogView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create().show();

			}

		});
		 
		// 系列
		xlSpinner = (Spinner) findViewById(R.id.XL_FLAG);
		ArrayAdapter<String> adapter_xl = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		adapter_xl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		xlSpinner.setAdapter(adapter_xl);
		// Each spinner starts on index 0. The static value still holds whatever a listener last
		// wrote, so it matches the spinner only after a selection event fires.
		xlSpinner.setSelection(0);
		xlSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes flagLabels, and also flagValues.
				xlFlagValue = flagValues[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// 金额
		jeSpinner = (Spinner) findViewById(R.id.JE_FLAG);
		ArrayAdapter<String> adapter_je = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		adapter_je.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jeSpinner.setAdapter(adapter_je);
		jeSpinner.setSelection(0);
		jeSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				jeFlagValue = flagValues[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// 库存
		kcSpinner = (Spinner) findViewById(R.id.KC_FLAG);
		ArrayAdapter<String> adapter_kc = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		adapter_kc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		kcSpinner.setAdapter(adapter_kc);
		kcSpinner.setSelection(0);
		kcSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				kcFlagValue = flagValues[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// 陈列标准率
		clSpinner = (Spinner) findViewById(R.id.CL_FLAG);
		ArrayAdapter<String> adapter_cl = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		adapter_cl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clSpinner.setAdapter(adapter_cl);
		clSpinner.setSelection(0);
		clSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				clFlagValue = flagValues[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// 陈列高度
		clGdSpinner = (Spinner) findViewById(R.id.CL_GD);
		// The rating spinners use ratingLabels, so their results carry one of six label strings
		// instead of a single-letter code.
		ArrayAdapter<String> adapter_clgd = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ratingLabels);
		adapter_clgd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clGdSpinner.setAdapter(adapter_clgd);
		clGdSpinner.setSelection(0);
		clGdSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes ratingLabels, so the stored value is the visible label.
				clGdValue = ratingLabels[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// 陈列方式
		clFsSpinner = (Spinner) findViewById(R.id.CL_FS);
		ArrayAdapter<String> adapter_clfs = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ratingLabels);
		adapter_clfs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clFsSpinner.setAdapter(adapter_clfs);
		clFsSpinner.setSelection(0);
		clFsSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				clFsValue = ratingLabels[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// 陈列位置
		clWzSpinner = (Spinner) findViewById(R.id.CL_WZ);
		ArrayAdapter<String> adapter_clwz = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ratingLabels);
		adapter_clwz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clWzSpinner.setAdapter(adapter_clwz);
		clWzSpinner.setSelection(0);
		clWzSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				clWzValue = ratingLabels[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// 库存占公司百分比
		kcgjSpinner = (Spinner) findViewById(R.id.KCGJ_FLAG);
		ArrayAdapter<String> adapter_kcgj = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		adapter_kcgj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		kcgjSpinner.setAdapter(adapter_kcgj);
		kcgjSpinner.setSelection(0);
		kcgjSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				kcgjFlagValue = flagValues[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// -- 确定按钮----
		Button btn = (Button) findViewById(R.id.btnOk);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Spinner results come from the static fields, but the text boxes are read at
				// click time. An empty box yields an empty string, not null.
				Intent data = new Intent();
				data.putExtra("XL_FLAG", xlFlagValue);
				data.putExtra("JE_FLAG", jeFlagValue);
				data.putExtra("KC_FLAG", kcFlagValue);
				data.putExtra("CL_FLAG", clFlagValue);
				data.putExtra("KCGJ_FLAG", kcgjFlagValue);
				
				data.putExtra("CL_GD", clGdValue);
				data.putExtra("CL_FS", clFsValue);
				data.putExtra("CL_WZ", clWzValue);
				
				// The threshold boxes are sent under keys whose prefixes match the flag keys
				// above, such as JE_STR beside JE_FLAG, so a caller can pair 大于 ("B") with the
				// entered amount. CPXH_STR has no matching flag.
				data.putExtra("CPXH_STR", ((EditText) findViewById(R.id.CPXH_STR)).getText().toString());
				
				data.putExtra("XL_STR", ((EditText) findViewById(R.id.XL_STR)).getText().toString());
				data.putExtra("JE_STR", ((EditText) findViewById(R.id.JE_STR)).getText().toString());
				data.putExtra("KCGJ_STR", ((EditText) findViewById(R.id.KCGJ_STR)).getText().toString());
				data.putExtra("KC_STR", ((EditText) findViewById(R.id.KC_STR)).getText().toString());
				data.putExtra("CL_STR", ((EditText) findViewById(R.id.CL_STR)).getText().toString());
				
				// setResult must run before finish so the caller's onActivityResult sees RESULT_OK
				// with these extras.
				ListView_KH_DPBB_select_shaixuan_tj_Activity.this.setResult(RESULT_OK, data);
				finish();
			}
		});    

		// --取消 按钮----
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		// Works like the back button: no result is set, so nothing from the form reaches the
		// caller.
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

	/**
	 * Nothing is refreshed on resume, so the static values stay as last set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
	}	
	
}
