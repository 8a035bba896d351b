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

/**
 * 单品筛选条件: the filter of the per-product statistics of one person (ListView_YWY_DPTJ_BB_Activity,
 * started with Operation="筛选条件" for a result). Like its siblings ListView_*_select_shaixuan_tj_Activity
 * each figure has a spinner 不限/大于/小于 (sent as "A"/"B"/"C" under "<FIGURE>_FLAG_str") and a number
 * (sent as typed under "<FIGURE>_STR"); CPXH_STR is a part of the product's model or name.
 */
public class select_shaixuan_tj_Activity extends Activity {

	/** Parallel arrays: the spinner position picks the code, so 大于 at position 1 is sent as "B". */
	private static String[] flagValues = {"A", "B", "C"};
	private static String[] flagLabels = {"不限", "大于", "小于"};

	/** The figures in the order of the form: spinner id, text id and the key both are sent under. */
	private static final int[] FLAG_IDS = {R.id.XL_FLAG, R.id.JE_FLAG, R.id.KCGJ_FLAG, R.id.XL_WCL_FLAG,
			R.id.JE_WCL_FLAG, R.id.YXL_KHS_FLAG, R.id.KCGJ_KHS_FLAG, R.id.WCL_KHS_FLAG};
	private static final int[] STR_IDS = {R.id.XL_STR, R.id.JE_STR, R.id.KCGJ_STR, R.id.XL_WCL_STR,
			R.id.JE_WCL_STR, R.id.YXL_KHS_STR, R.id.KCGJ_KHS_STR, R.id.WCL_KHS_STR};
	private static final String[] KEYS = {"XL", "JE", "KCGJ", "XL_WCL", "JE_WCL", "YXL_KHS", "KCGJ_KHS", "WCL_KHS"};

	/** The code chosen in each spinner; "A" (不限) until one is chosen. */
	private String[] flagCodes = {"A", "A", "A", "A", "A", "A", "A", "A"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_shaixuan_tj_activity);

		config.err_program = "select_shaixuan_tj_Activity.java";

		String operation = getIntent().getStringExtra("Operation");
		if (operation == null)
			operation = "筛选条件";
		setTitle("单品" + operation);

		// Keeps the keyboard closed when the screen appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// --关闭本界面按钮------
		ImageButton guanbi = (ImageButton) findViewById(R.id.system_back_button);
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
				LayoutInflater factory = LayoutInflater.from(select_shaixuan_tj_Activity.this);
				final View DialogView = factory.inflate(R.layout.help_dialog_msg, null);
				((TextView) DialogView.findViewById(R.id.sys_help_msg1)).setText("       选择或填写相关筛选项，移动到最后，点击”确定“按钮。");
				((TextView) DialogView.findViewById(R.id.sys_help_msg2)).setText("       “大于”、“小于”后须填写数字，否则该项不限；型号或名称只需填写其中一部分。");
				new AlertDialog.Builder(select_shaixuan_tj_Activity.this)
						.setTitle("帮助信息")
						.setView(DialogView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
			}
		});

		// 不限/大于/小于 for each figure
		for (int k = 0; k < FLAG_IDS.length; k++) {
			final int figure = k;
			Spinner spinner = (Spinner) findViewById(FLAG_IDS[k]);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, flagLabels);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(0);
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					flagCodes[figure] = flagValues[arg2];
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

		// -- 确定按钮----
		Button btn = (Button) findViewById(R.id.btnOk);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keys are those ListView_YWY_DPTJ_BB_Activity reads back.
				Intent data = new Intent();
				for (int k = 0; k < KEYS.length; k++) {
					data.putExtra(KEYS[k] + "_FLAG_str", flagCodes[k]);
					data.putExtra(KEYS[k] + "_STR", ((EditText) findViewById(STR_IDS[k])).getText().toString());
				}
				data.putExtra("CPXH_STR", ((EditText) findViewById(R.id.CPXH_STR)).getText().toString());
				select_shaixuan_tj_Activity.this.setResult(RESULT_OK, data);
				finish();
			}
		});

		// --取消 按钮----
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
