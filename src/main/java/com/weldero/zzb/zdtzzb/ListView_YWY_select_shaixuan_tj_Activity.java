/*
 * Builds a filter form and returns the chosen filters to the activity that opened it. There are
 * eighteen comparison spinners, each paired with a text field, plus a name field. Each spinner's
 * listener turns the chosen label into a one-letter code through the parallel flagLabels and
 * flagCodes arrays and stores it in a static field. On confirm, those codes and the text of
 * nineteen EditTexts go into an Intent returned with RESULT_OK. The back and cancel buttons finish
 * without setting a result, so the caller sees RESULT_CANCELED. The static fields are the only
 * state shared between the spinner listeners and the confirm handler.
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

public class ListView_YWY_select_shaixuan_tj_Activity extends Activity {
	/**
	 * Holds the chosen comparison code for one filter, always an element of flagCodes once set. It
	 * is written only by the matching spinner listener and read only by the confirm handler.
	 * Because it is static, it belongs to the class rather than to an activity instance. It
	 * therefore keeps its last value across instances in the same process, and it starts as null
	 * in a fresh process until its listener runs.
	 */
	private static String khsFlag;
	private static String starAKhsFlag;
	private static String starBKhsFlag;
	private static String starCKhsFlag;
	private static String starDKhsFlag;
	private static String addKhsFlag;
	private static String hzKhsFlag;
	private static String aKhsFlag;
	private static String bKhsFlag;
	private static String cKhsFlag;
	private static String jeFlag;
	private static String rwlWclFlag;
	private static String yxlKhsFlag;
	private static String wxlKhsFlag;
	private static String kcgjKhsFlag;
	private static String maxJuliFlag;
	private static String wclKhsFlag;
	private static String wxxKhsFlag;

	/**
	 * Parallel to flagLabels: a spinner position indexes both arrays, so label i sends code i. For
	 * example, position 2 (小于) yields "C". Both arrays must keep the same length and order;
	 * otherwise a listener would store the wrong code or throw ArrayIndexOutOfBoundsException.
	 */
	private static String[] flagCodes  = { "A", "B", "C" };
	/**
	 * Choices shown in every spinner's drop-down, in this order. Index 0 is the starting selection
	 * for each spinner below.
	 */
	private static String[] flagLabels = { "不限", "大于", "小于" };

	/**
	 * Each spinner is used only inside onCreate, where it gets an adapter, a starting selection
	 * and a listener that writes its own static flag.
	 */
	private Spinner khsFlagSpinner;
	private Spinner starAKhsFlagSpinner;
	private Spinner starBKhsFlagSpinner;
	private Spinner starCKhsFlagSpinner;
	private Spinner starDKhsFlagSpinner;
	private Spinner addKhsFlagSpinner;
	private Spinner hzKhsFlagSpinner;
	private Spinner aKhsFlagSpinner;
	private Spinner bKhsFlagSpinner;
	private Spinner cKhsFlagSpinner;
	private Spinner jeFlagSpinner;
	private Spinner rwlWclFlagSpinner;
	private Spinner yxlKhsFlagSpinner;
	private Spinner wxlKhsFlagSpinner;
	private Spinner kcgjKhsFlagSpinner;
	private Spinner maxJuliFlagSpinner;
	private Spinner wclKhsFlagSpinner;
	private Spinner wxxKhsFlagSpinner;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must define every view id looked up below. findViewById returns null for a
		// missing id, and the next setAdapter or setOnClickListener call would then throw.
		setContentView(R.layout.listview_ywy_select_shaixuan_tj_activity);
		// Stores this file's name in the shared config field as the first step after the layout is
		// set.
		config.err_program = "ListView_YWY_select_shaixuan_tj_Activity.java";
		this.setTitle("人员筛选条件");

		// 始终隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 返回按钮事件
		ImageButton systemBackButton = (ImageButton) findViewById(R.id.system_back_button);
		// Closing here sets no result, so the calling activity receives RESULT_CANCELED with no
		// extras, the same outcome as the cancel button.
		systemBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ListView_YWY_select_shaixuan_tj_Activity.this.finish();
			}

		});

		// 帮助按钮事件
		ImageButton systemHelpButton = (ImageButton) findViewById(R.id.system_help_button);
		systemHelpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 加载xml布局文件
				LayoutInflater layoutInflater = LayoutInflater
						.from(ListView_YWY_select_shaixuan_tj_Activity.this);
				// Inflated with a null root because the view is handed to the dialog builder,
				// which supplies its own parent.
				View msgView = layoutInflater.inflate(
						R.layout.help_dialog_msg, null);

				// The first help line tells the user to fill in the filters, scroll to the end and
				// press the confirm button.
				TextView sysHelpMsg1TextView = (TextView) msgView
						.findViewById(R.id.sys_help_msg1);
				sysHelpMsg1TextView
						.setText("       选择或填写相关筛选项，移动到最后，点击”确定“按钮。");
				TextView sysHelpMsg2TextView = (TextView) msgView
						.findViewById(R.id.sys_help_msg2);
				sysHelpMsg2TextView.setText("       ");

				// 创建自定义dialog弹出框
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						ListView_YWY_select_shaixuan_tj_Activity.this);
				// 设置title
				dialogBuilder.setTitle("帮助信息");
				// 加载布局文件
				dialogBuilder.setView(msgView);
				// 设置button
				dialogBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							// AlertDialog dismisses itself when the positive button is pressed, so
							// this listener needs no body.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				// 显示
				dialogBuilder.create().show();
			}
		});

		// 客户数
		khsFlagSpinner = (Spinner) findViewById(R.id.KHS_FLAG);
		// Each spinner gets its own adapter over the same flagLabels array, so all eighteen offer
		// identical choices in identical order.
		ArrayAdapter<String> khsFlagAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		khsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		khsFlagSpinner.setAdapter(khsFlagAdapter);
		// Starting at position 0 shows 不限, whose matching code is "A".
		khsFlagSpinner.setSelection(0);
		khsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Maps the position to its code: choosing position 1 (大于) stores "B" here, and the
				// confirm handler later sends it as extra KHS_FLAG. Listeners and the confirm
				// handler both run on the UI thread, so the static field needs no locking.
				khsFlag = flagCodes[position];
			}

			// Leaving this empty keeps the last stored code when the selection is cleared.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 星级A客户数
		starAKhsFlagSpinner = (Spinner) findViewById(R.id.STAR_A_KHS_FLAG);
		ArrayAdapter<String> starAKhsFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		starAKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		starAKhsFlagSpinner.setAdapter(starAKhsFlagAdapter);
		starAKhsFlagSpinner.setSelection(0);
		// Same setup as the KHS block; only the view id and the static field differ.
		starAKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra STAR_A_KHS_FLAG and uses the same position-to-code mapping as
				// khsFlag.
				starAKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 星级B客户数
		starBKhsFlagSpinner = (Spinner) findViewById(R.id.STAR_B_KHS_FLAG);
		ArrayAdapter<String> starBKhsFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		starBKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		starBKhsFlagSpinner.setAdapter(starBKhsFlagAdapter);
		starBKhsFlagSpinner.setSelection(0);
		starBKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra STAR_B_KHS_FLAG; for example, position 0 stores "A".
				starBKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 星级C客户数
		starCKhsFlagSpinner = (Spinner) findViewById(R.id.STAR_C_KHS_FLAG);
		ArrayAdapter<String> starCKhsFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		starCKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		starCKhsFlagSpinner.setAdapter(starCKhsFlagAdapter);
		starCKhsFlagSpinner.setSelection(0);
		starCKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra STAR_C_KHS_FLAG.
				starCKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 星级D客户数
		starDKhsFlagSpinner = (Spinner) findViewById(R.id.STAR_D_KHS_FLAG);
		ArrayAdapter<String> starDKhsFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		starDKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		starDKhsFlagSpinner.setAdapter(starDKhsFlagAdapter);
		starDKhsFlagSpinner.setSelection(0);
		starDKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra STAR_D_KHS_FLAG.
				starDKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 增户客户数
		addKhsFlagSpinner = (Spinner) findViewById(R.id.ADD_KHS_FLAG);
		ArrayAdapter<String> addKhsFlagAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		addKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		addKhsFlagSpinner.setAdapter(addKhsFlagAdapter);
		addKhsFlagSpinner.setSelection(0);
		addKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra ADD_KHS_FLAG.
				addKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 回争客户数
		hzKhsFlagSpinner = (Spinner) findViewById(R.id.HZ_KHS_FLAG);
		ArrayAdapter<String> hzKhsFlagAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		hzKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hzKhsFlagSpinner.setAdapter(hzKhsFlagAdapter);
		hzKhsFlagSpinner.setSelection(0);
		hzKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra HZ_KHS_FLAG.
				hzKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A类客户数
		aKhsFlagSpinner = (Spinner) findViewById(R.id.A_KHS_FLAG);
		ArrayAdapter<String> aKhsFlagAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		aKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aKhsFlagSpinner.setAdapter(aKhsFlagAdapter);
		aKhsFlagSpinner.setSelection(0);
		aKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra A_KHS_FLAG.
				aKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// B类客户数
		bKhsFlagSpinner = (Spinner) findViewById(R.id.B_KHS_FLAG);
		ArrayAdapter<String> bKhsFlagAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		bKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bKhsFlagSpinner.setAdapter(bKhsFlagAdapter);
		bKhsFlagSpinner.setSelection(0);
		bKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra B_KHS_FLAG.
				bKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// C类客户数
		cKhsFlagSpinner = (Spinner) findViewById(R.id.C_KHS_FLAG);
		ArrayAdapter<String> cKhsFlagAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		cKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cKhsFlagSpinner.setAdapter(cKhsFlagAdapter);
		cKhsFlagSpinner.setSelection(0);
		cKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra C_KHS_FLAG.
				cKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 金额
		jeFlagSpinner = (Spinner) findViewById(R.id.JE_FLAG);
		ArrayAdapter<String> jeFlagAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, flagLabels);
		jeFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jeFlagSpinner.setAdapter(jeFlagAdapter);
		jeFlagSpinner.setSelection(0);
		jeFlagSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Feeds extra JE_FLAG; paired with the JE_STR field read on confirm.
						jeFlag = flagCodes[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// 月销量客户数
		yxlKhsFlagSpinner = (Spinner) findViewById(R.id.YXL_KHS_FLAG);
		// Spinners are wired in a different order from the field declarations and the extras;
		// wiring order does not matter because each listener writes only its own field.
		ArrayAdapter<String> yxlKhsFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		yxlKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yxlKhsFlagSpinner.setAdapter(yxlKhsFlagAdapter);
		yxlKhsFlagSpinner.setSelection(0);
		yxlKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra YXL_KHS_FLAG.
				yxlKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 任务量完成量
		rwlWclFlagSpinner = (Spinner) findViewById(R.id.RWL_WCL_FLAG);
		ArrayAdapter<String> rwlWclFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		rwlWclFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rwlWclFlagSpinner.setAdapter(rwlWclFlagAdapter);
		rwlWclFlagSpinner.setSelection(0);
		rwlWclFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra RWL_WCL_FLAG.
				rwlWclFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 未销量客户数
		wxlKhsFlagSpinner = (Spinner) findViewById(R.id.WXL_KHS_FLAG);
		ArrayAdapter<String> wxlKhsFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		wxlKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wxlKhsFlagSpinner.setAdapter(wxlKhsFlagAdapter);
		wxlKhsFlagSpinner.setSelection(0);
		wxlKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra WXL_KHS_FLAG.
				wxlKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 库存滚架客户数
		kcgjKhsFlagSpinner = (Spinner) findViewById(R.id.KCGJ_KHS_FLAG);
		ArrayAdapter<String> kcgjKhsFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		kcgjKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		kcgjKhsFlagSpinner.setAdapter(kcgjKhsFlagAdapter);
		kcgjKhsFlagSpinner.setSelection(0);
		kcgjKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra KCGJ_KHS_FLAG.
				kcgjKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 最大距离
		maxJuliFlagSpinner = (Spinner) findViewById(R.id.MAX_JULI_FLAG);
		ArrayAdapter<String> maxJuliFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		maxJuliFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maxJuliFlagSpinner.setAdapter(maxJuliFlagAdapter);
		maxJuliFlagSpinner.setSelection(0);
		maxJuliFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra MAX_JULI_FLAG; paired with MAX_JULI_STR.
				maxJuliFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 完成率
		wclKhsFlagSpinner = (Spinner) findViewById(R.id.WCL_KHS_FLAG);
		ArrayAdapter<String> wclKhsFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		wclKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wclKhsFlagSpinner.setAdapter(wclKhsFlagAdapter);
		wclKhsFlagSpinner.setSelection(0);
		wclKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra WCL_KHS_FLAG.
				wclKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 未下线客户数
		wxxKhsFlagSpinner = (Spinner) findViewById(R.id.WXX_KHS_FLAG);
		ArrayAdapter<String> wxxKhsFlagAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, flagLabels);
		wxxKhsFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wxxKhsFlagSpinner.setAdapter(wxxKhsFlagAdapter);
		wxxKhsFlagSpinner.setSelection(0);
		wxxKhsFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Feeds extra WXX_KHS_FLAG, the last of the eighteen flags.
				wxxKhsFlag = flagCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 确认按钮
		Button btnOk = (Button) findViewById(R.id.btnOk);
		// Collects every filter and hands it back to the caller. It puts the eighteen codes from
		// the static fields, then the text of nineteen fields read at click time. Each extra key
		// matches the view id name, and the receiver must read exactly these keys. Adding a filter
		// means adding a static field, a spinner block, a putExtra line here and a text-field
		// lookup.
		btnOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// A flag whose listener has not run is still null here and is put as a null String
				// extra. The receiver's getStringExtra then returns null for that key.
				intent.putExtra("KHS_FLAG", khsFlag);
				intent.putExtra("STAR_A_KHS_FLAG", starAKhsFlag);
				intent.putExtra("STAR_B_KHS_FLAG", starBKhsFlag);
				intent.putExtra("STAR_C_KHS_FLAG", starCKhsFlag);
				intent.putExtra("STAR_D_KHS_FLAG", starDKhsFlag);
				intent.putExtra("ADD_KHS_FLAG", addKhsFlag);
				intent.putExtra("HZ_KHS_FLAG", hzKhsFlag);
				intent.putExtra("A_KHS_FLAG", aKhsFlag);
				intent.putExtra("B_KHS_FLAG", bKhsFlag);
				intent.putExtra("C_KHS_FLAG", cKhsFlag);
				intent.putExtra("JE_FLAG", jeFlag);
				intent.putExtra("RWL_WCL_FLAG", rwlWclFlag);
				intent.putExtra("YXL_KHS_FLAG", yxlKhsFlag);
				intent.putExtra("WXL_KHS_FLAG", wxlKhsFlag);
				intent.putExtra("KCGJ_KHS_FLAG", kcgjKhsFlag);
				intent.putExtra("MAX_JULI_FLAG", maxJuliFlag);
				intent.putExtra("WCL_KHS_FLAG", wclKhsFlag);
				intent.putExtra("WXX_KHS_FLAG", wxxKhsFlag);
				
				// Text is sent as typed, with no trimming, parsing or range check, so the receiver
				// must handle blank or non-numeric values. The fields are looked up on each click
				// rather than cached.
				EditText NAME_STR = (EditText) findViewById(R.id.NAME_STR);
				// NAME_STR is the only text field without a paired comparison spinner.
				intent.putExtra("NAME_STR", NAME_STR.getText().toString());		
				EditText KHS_STR = (EditText) findViewById(R.id.KHS_STR);
				// Each _STR value pairs with the _FLAG of the same prefix. For example, KHS_FLAG
				// "B" with KHS_STR "10" means the count must be greater than 10.
				intent.putExtra("KHS_STR", KHS_STR.getText().toString());	
				EditText STAR_A_KHS_STR = (EditText) findViewById(R.id.STAR_A_KHS_STR);
				intent.putExtra("STAR_A_KHS_STR", STAR_A_KHS_STR.getText().toString());	
				EditText STAR_B_KHS_STR = (EditText) findViewById(R.id.STAR_B_KHS_STR);
				intent.putExtra("STAR_B_KHS_STR", STAR_B_KHS_STR.getText().toString());
				EditText STAR_C_KHS_STR = (EditText) findViewById(R.id.STAR_C_KHS_STR);
				intent.putExtra("STAR_C_KHS_STR", STAR_C_KHS_STR.getText().toString());
				EditText STAR_D_KHS_STR = (EditText) findViewById(R.id.STAR_D_KHS_STR);
				intent.putExtra("STAR_D_KHS_STR", STAR_D_KHS_STR.getText().toString());
				EditText ADD_KHS_STR = (EditText) findViewById(R.id.ADD_KHS_STR);
				intent.putExtra("ADD_KHS_STR", ADD_KHS_STR.getText().toString());
				EditText HZ_KHS_STR = (EditText) findViewById(R.id.HZ_KHS_STR);
				intent.putExtra("HZ_KHS_STR", HZ_KHS_STR.getText().toString());
				EditText A_KHS_STR = (EditText) findViewById(R.id.A_KHS_STR);
				intent.putExtra("A_KHS_STR", A_KHS_STR.getText().toString());
				EditText B_KHS_STR = (EditText) findViewById(R.id.B_KHS_STR);
				intent.putExtra("B_KHS_STR", B_KHS_STR.getText().toString());
				EditText C_KHS_STR = (EditText) findViewById(R.id.C_KHS_STR);
				intent.putExtra("C_KHS_STR", C_KHS_STR.getText().toString());	
				EditText JE_STR = (EditText) findViewById(R.id.JE_STR);
				intent.putExtra("JE_STR", JE_STR.getText().toString());
				EditText RWL_WCL_STR = (EditText) findViewById(R.id.RWL_WCL_STR);
				intent.putExtra("RWL_WCL_STR", RWL_WCL_STR.getText().toString());
				EditText YXL_KHS_STR = (EditText) findViewById(R.id.YXL_KHS_STR);
				intent.putExtra("YXL_KHS_STR", YXL_KHS_STR.getText().toString());
				EditText WXL_KHS_STR = (EditText) findViewById(R.id.WXL_KHS_STR);
				intent.putExtra("WXL_KHS_STR", WXL_KHS_STR.getText().toString());
				EditText KCGJ_KHS_STR = (EditText) findViewById(R.id.KCGJ_KHS_STR);
				intent.putExtra("KCGJ_KHS_STR", KCGJ_KHS_STR.getText().toString());
				EditText MAX_JULI_STR = (EditText) findViewById(R.id.MAX_JULI_STR);
				intent.putExtra("MAX_JULI_STR", MAX_JULI_STR.getText().toString());
				EditText WCL_KHS_STR = (EditText) findViewById(R.id.WCL_KHS_STR);
				intent.putExtra("WCL_KHS_STR", WCL_KHS_STR.getText().toString());
				EditText WXX_KHS_STR = (EditText) findViewById(R.id.WXX_KHS_STR);
				intent.putExtra("WXX_KHS_STR", WXX_KHS_STR.getText().toString());
				
				// The result must be set before finish so it reaches the caller's onActivityResult
				// together with this Intent.
				setResult(Activity.RESULT_OK, intent);
				// Closing here returns control to the caller; the static flags keep their values
				// after the activity ends.
				finish();
			}
		});

		// 取消按钮
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				// Ends without setResult, so the caller sees RESULT_CANCELED and receives none of
				// the filter values.
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		// Only calls the superclass. Spinner selections and field text are not reset here, so they
		// stay as the user left them while this instance lives.
		super.onResume();
	}

}
