/*
 * Add-or-edit form for one sales record line. It fills its fields from the launching intent and
 * lets the user scan a product code or IMEI with an external barcode scanner, or take a photo. It
 * then checks the IMEI length and the price, and posts every field plus location, session and
 * customer data as a UTF-8 form on a background thread. The worker thread stores the reply in
 * shared fields and signals a Handler on the main thread. The Handler either returns the edited
 * values to the caller with RESULT_OK and finishes, or shows the server text or a network error
 * and re-enables submit. requestMode and scanTarget carry state from the button that launched an
 * activity to onActivityResult.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import com.misaria.util.HttpUtil;

public class Edit_and_Add_dj_sales_list_Activity extends Activity {

	/**
	 * 为前台主界面提供扫描结果
	 */
	public static String scanResult;

	/**
	 * Starts as the COLOR extra and is replaced by colorCodes[position] when the spinner selection
	 * changes. It is both posted to the server and returned to the caller.
	 */
	String colorCode = "";// 颜色编码
	//客户编码、联系记录、经度、纬度、距离、天天CRM类型、序号、操作类型、行号、列表位置
	private String customerCode, contactRecord, longitude,latitude, distance, ttcrmType,seqNo,operation,rowIndex, position;

	/**
	 * serverResponse is written by the submit thread and read by the Handler for what == 2;
	 * netErrorMsg is loaded in onCreate and shown for what == 3.
	 */
	String netErrorMsg = "", serverResponse = "";

	private EditText codeEdit, remarkEdit,priceEdit,picEdit,nameEdit,imeiEdit;

	// 用于绑定颜色下拉列表 —— 产品颜色
	private static String[] colorCodes = {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16", "17", "18","19", "20", "21","22", "23", "24","25", "26", "27","28", "29"};
	/**
	 * Spinner labels; the selected index is used to look up colorCodes at the same index, e.g.
	 * label index 1 maps to code "1".
	 */
	private static String[] colorNames = {"无选择","黑色","银色","白色","红色","蓝色","金色","粉色","绿色","紫色","黄色","橘色","褐色","其他"};
	private Spinner colorSpinner;

	private Button okButton;
	private Button cancelButton;
	private Button photoButton  ;

	/**
	 * Created in onCreate; receives what = 1 (accepted), 2 (server reply not accepted) or 3
	 * (request threw) from the submit thread.
	 */
	private Handler handler;

	/**
	 * Both are read from SETTING_PREF in onCreate; session is posted as Msession with every submit
	 * and userName becomes part of the photo file name.
	 */
	private String userName = "", session = "";// 分别为用户名、验证信息;

	/**
	 * requestMode is set to 2 only by the photo button and reset to 1 after every result; both
	 * scan buttons use request code 0, so scanTarget alone decides which field receives the scan.
	 */
	int requestMode = 1, scanTarget = 0; // 请求的类型，1为条码，2为相机;0,1分别表示产品编码,IMEI

    /**
     * Built when the photo button is pressed and cleared again if the camera returns
     * RESULT_CANCELED.
     */
    private String photoFileName;

    /**
     * Clears the product-code field and marks it as the scan target before the scanner is
     * launched.
     */
    public final OnClickListener scanCodeListener = new OnClickListener() {

		public void onClick(View v) {
			scanTarget = 0;
			codeEdit.setText("");
			try{

				// When no matching scanner is installed, the download screen opens instead; the
				// catch does the same if the check or the launch throws.
				if (isScannerMissing()) {
					Intent mvCode = new Intent();
					mvCode.setClass(Edit_and_Add_dj_sales_list_Activity.this,
							DOWNLOAD_TMSM_Program_Activity.class);
					startActivity(mvCode);

				} else {

					Intent intent = new Intent(
							"com.google.zxing.client.android.SCAN");
					startActivityForResult(intent, 0);
				}

			}catch(Exception e){
				Intent mvCode = new Intent();
				mvCode.setClass(Edit_and_Add_dj_sales_list_Activity.this,
								DOWNLOAD_TMSM_Program_Activity.class);
				startActivity(mvCode);
			}
		}
	};

	/**
	 * Same flow as scanCodeListener, but the result goes to the IMEI field.
	 */
	public final OnClickListener scanImeiListener = new OnClickListener() {

		public void onClick(View v) {
			scanTarget = 1;
			imeiEdit.setText("");
			try{
				if (isScannerMissing()) {
					Intent mvCode = new Intent();
					mvCode.setClass(Edit_and_Add_dj_sales_list_Activity.this,
							DOWNLOAD_TMSM_Program_Activity.class);
					startActivity(mvCode);

				} else {

					Intent intent = new Intent(
							"com.google.zxing.client.android.SCAN");
					startActivityForResult(intent, 0);
				}

	}catch(Exception e){
		Intent mvCode = new Intent();
		mvCode.setClass(Edit_and_Add_dj_sales_list_Activity.this,
				DOWNLOAD_TMSM_Program_Activity.class);
		startActivity(mvCode);
	}
}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only RESULT_OK and RESULT_CANCELED are handled; any other result code just resets
		// requestMode.
		if (resultCode == RESULT_OK) {
			// A successful camera result needs no handling here; only scan results carry
			// SCAN_RESULT.
			if (requestMode != 2) {
				// 处理扫描结果（在界面上显示）
				String contents = intent.getStringExtra("SCAN_RESULT");
				intent.getStringExtra("SCAN_RESULT_FORMAT");
				scanResult = contents;
				// scanTarget 0 was set by the product-code button, 1 by the IMEI button.
				if (scanTarget == 0) {
					codeEdit.setText(contents);

				} else {
					imeiEdit.setText(contents);
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Handle cancel
			if (requestMode == 2) {

				// A cancelled photo discards the planned file name.
				this.photoFileName = "";

			} else {
				showTitledAlert(R.string.result_failed, "未成功扫描条码");
			}

		}
		// Reset after every result, so the next result counts as a scan unless the photo button
		// sets 2 again.
		requestMode = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView; it enables the title-bar progress indicator
		// that is toggled around submission.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.edit_and_add_dj_sales_list_activity);
		config.err_program = "Edit_and_Add_dj_sales_list_Activity.java";
		// user_name and Msession are read once here and reused for the photo file name and for
		// every submit.
		SharedPreferences appPref = config.context.getSharedPreferences(
				"SETTING_PREF", Context.MODE_MULTI_PROCESS);
		this.userName = appPref.getString("user_name", "");
		this.session = appPref.getString("Msession", "");

		contactRecord = getIntent().getStringExtra("LXJL");
		operation = getIntent().getStringExtra("CZ");
		customerCode = getIntent().getStringExtra("kh_code");
		getIntent().getStringExtra("tm_code");
		ttcrmType = getIntent().getStringExtra("ttcrm_lx");
		String customerName = getIntent().getStringExtra("kh_name");
		getIntent().getStringExtra("sp_name");
		longitude = getIntent().getStringExtra("lo");
		latitude = getIntent().getStringExtra("la");
		getIntent().getStringExtra("kh_lo");
		getIntent().getStringExtra("kh_la");
		distance = getIntent().getStringExtra("jl_kh");
		rowIndex = getIntent().getStringExtra("ROWIDX");
		position = getIntent().getStringExtra("position");
		colorCode = getIntent().getStringExtra("COLOR");
		seqNo = getIntent().getStringExtra("XH");
		// e.g. XH "3", kh_name "A" and jl_kh "120" give the title 3记录-A-距离:120m.
		setTitle(seqNo + "记录-" + customerName + "-距离:" + distance + "m");

		netErrorMsg = getString(R.string.net_err).toString();

		handler = new Handler() {

			public void handleMessage(Message msg) {
				// 设置 提交按钮状态
				okButton.setEnabled(true);
				if (msg.what == 1) {
					Toast toast = Toast.makeText(getApplicationContext(), "正确完成", Toast.LENGTH_LONG);
					toast.show();
					//成功提交以后，关闭窗口，告诉上级窗口，该刷新了。
					Intent returnIntent = new Intent();
					// Returns the current field values plus rowIndex, which for ADD_ operations
					// now holds the value the server replied with, so the caller can update the
					// entry at position.
					returnIntent.putExtra("CZ",operation);
					returnIntent.putExtra("ROWIDX",rowIndex);
					returnIntent.putExtra("DANJIA",priceEdit.getText().toString());
					returnIntent.putExtra("ZP",picEdit.getText().toString());
					returnIntent.putExtra("HY_CODE",codeEdit.getText().toString());
					returnIntent.putExtra("HY_NAME",nameEdit.getText().toString());
					returnIntent.putExtra("IMEI",imeiEdit.getText().toString());
					returnIntent.putExtra("COLOR",colorCode);
					returnIntent.putExtra("BZ",remarkEdit.getText().toString());
					returnIntent.putExtra("position",position);

					setResult(RESULT_OK, returnIntent);
					finish();

				} else if (msg.what == 2) {
					// Any exception from showing the dialog is ignored.
					try {
						showMessageDialog(serverResponse);
					} catch (Exception e) {
					}
				} else if (msg.what == 3) {
					try {
						showMessageDialog(netErrorMsg);
					} catch (Exception e) {
					}

				}
				// 取消手动启用标题进度显示
				setProgressBarIndeterminateVisibility(false);

			}

		};

        this.photoButton = (Button) findViewById(R.id.btnPJPIC);
        photoButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String hyCode = codeEdit.getText().toString();
                // Needs at least 5 characters of product code because the code becomes part of the
                // photo file name; e.g. user li and code 12345 give P_li_12345.jpg.
                if(hyCode.length()<5){
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            "先输入票证号,拍照后不能修改",
                            Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // Marks the pending result as a camera result so onActivityResult skips scan
                // handling.
                requestMode = 2;
                photoFileName = "P_"+userName+"_"+hyCode+".jpg";
					Intent mvCamera = new Intent();
					mvCamera.setClass(Edit_and_Add_dj_sales_list_Activity.this,
					clzp_MyCamera.class);
					mvCamera.putExtra("CZ", "QD_PIC");
					mvCamera.putExtra("kh_code", customerCode);
					mvCamera.putExtra("user_name", userName);
					mvCamera.putExtra("la", latitude);
					mvCamera.putExtra("lo", longitude);
					mvCamera.putExtra("jl_kh", distance);
                    mvCamera.putExtra("RESIZE_BMP_h", "480");
					mvCamera.putExtra("PIC_FILE_XH", "1");
                    mvCamera.putExtra("PIC_FILE_NAME", photoFileName);

					// Request code 3 is not checked on return; requestMode decides how the result
					// is treated.
					startActivityForResult(mvCamera, 3);
            }
        });

		this.okButton = (Button) findViewById(R.id.btnOk);
		this.okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 数据验证！！！！！！！！！！！！！！！！
				boolean verify = validateInput();
				// The button stays disabled until the Handler receives the submit outcome, so
				// repeated taps cannot start a second request meanwhile.
				if (verify) {
					okButton.setEnabled(false);
					submitData();
				}
			}
		});

		this.cancelButton = (Button) findViewById(R.id.btnCancel);
		this.cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});


		// 颜色下拉列表
		colorSpinner = (Spinner) findViewById(R.id.ysdm);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, colorNames);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		colorSpinner.setAdapter(adapter);
		colorSpinner.setSelection(0);// 显示为第一项
		// 添加事件Spinner事件监听
		colorSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Maps the chosen label's position to the code at the same index.
				colorCode = colorCodes[position];
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 判别出color
		for (int i = 0; i < colorCodes.length; i++) {
			// Selects the entry whose code equals the incoming COLOR extra; if none matches, the
			// first entry selected above stays.
			if (colorCodes[i].equals(colorCode)) {
				colorSpinner.setSelection(i);// 显示为对应项
			}
		}


		codeEdit = (EditText) findViewById(R.id.hy);
		imeiEdit = (EditText) findViewById(R.id.imei);
		remarkEdit = (EditText) findViewById(R.id.bz);
		priceEdit = (EditText) findViewById(R.id.dj);
		picEdit = (EditText) findViewById(R.id.zp);
		nameEdit = (EditText) findViewById(R.id.pj_name);


		// Prefills the form from the caller's extras, so an edit starts from the existing record
		// values.
		codeEdit.setText( getIntent().getStringExtra("HY_CODE"));
		imeiEdit.setText( getIntent().getStringExtra("IMEI"));
		remarkEdit.setText( getIntent().getStringExtra("BZ"));
		priceEdit.setText(getIntent().getStringExtra("DANJIA"));
		picEdit.setText( getIntent().getStringExtra("ZP"));
		nameEdit.setText(getIntent().getStringExtra("HY_NAME"));


		View btnHY = findViewById(R.id.btnHY);
		btnHY.setOnClickListener(scanCodeListener);
		View btnIMEI = findViewById(R.id.btnIMEI);
		btnIMEI.setOnClickListener(scanImeiListener);

		//帮助图标
		ImageButton sysHelpButton = (ImageButton) findViewById(R.id.system_help_button);
		sysHelpButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				LayoutInflater factory = LayoutInflater
						.from(Edit_and_Add_dj_sales_list_Activity.this);
				View aboutView = factory
						.inflate(R.layout.help_dialog_msg, null);
				TextView msg1 = (TextView) aboutView
						.findViewById(R.id.sys_help_msg1);
				msg1.setText("       本功能上报终端销售数据：\n       ●填写销售数量；\n       ●填写销售单价；\n       ●填写折扣数据；\n       ●点击“计算金额”（也可手动填写）；\n       ●点击“计算库存”，库存是依据上次库存量计算的，如果不准，应核实库存填写准确数值，注意该值是本次销售以后的库存量；\n       ●修改警界库存、陈列数量等参数；\n       ●点击“增加”或“确定修改”提交数据。");
				TextView msg2 = (TextView) aboutView
						.findViewById(R.id.sys_help_msg2);
				msg2.setText("       操作提示：\n       ●价格、折扣、告警库存、陈列参数等会保留，直到下次修改，修改之前，提交数据将一直使用这个值；\n       ●金额为本次销售的实际金额，如计算后数值不符（比如每天只报一次，多个产品但销售价格不同），请手工填写金额。");

				new AlertDialog.Builder(
						Edit_and_Add_dj_sales_list_Activity.this)
						.setTitle("帮助信息")
						.setView(aboutView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create().show();

			}
		});


	}





	private void submitData() {

		// 手动启用标题进度显示
		setProgressBarIndeterminateVisibility(true);
		// The network call runs off the main thread; its outcome reaches the UI only through
		// handler.
		Thread thread = new Thread() {
			public void run() {

				SharedPreferences appPref = config.context
						.getSharedPreferences("SETTING_PREF",
								Context.MODE_MULTI_PROCESS);
				appPref.getString("Msession", "");

                // The host comes from config.ZDT_SERVER; the request is plain HTTP.
                String url = "http://" + config.ZDT_SERVER+"/zdt/zzb_ml2.jsp";
				
				HttpPost postMethod = null;
				postMethod = HttpUtil.getHttpPost(url);
				// buildFormEntity reads the EditText contents from this worker thread at submit
				// time.
				UrlEncodedFormEntity entity = buildFormEntity();
				postMethod.setEntity(entity);
				Message msg = new Message();
				
				try {
					serverResponse = HttpUtil.queryStringForPost(postMethod);

					// Only a reply starting with ok: counts as success; anything else, including
					// null, is shown to the user as the server text.
					if (serverResponse != null
							&& serverResponse.startsWith("ok:")) {
							msg.what = 1;
							// For ADD_ operations the text after ok: becomes the row index, e.g.
							// ok:125 sets rowIndex to "125", which the Handler then returns to the
							// caller.
							if(operation.startsWith("ADD_")){
								rowIndex = serverResponse.substring(3);//换成rowIdx
							}

					} else {// 错误
						msg.what = 2;
					}

				} catch (Exception e) {
					// Any exception during the request maps to the generic network error message.
					msg.what = 3;
				}

				// Delivered to the main thread, where all UI updates for the outcome happen.
				handler.sendMessage(msg);
			}
		};

		thread.start();

	}

	/**
	 * 验证输入数据的合法性
	 * 
	 * @return
	 */
	private boolean validateInput() {
		    // Length must be 6 to 20 inclusive; e.g. 5 or 21 characters are rejected.
		    int i=imeiEdit.getText().toString().length();
			if (i>20|i<6) {
				Toast toast = Toast.makeText(getApplicationContext(), "产品串号6-20位",
						Toast.LENGTH_LONG);
				toast.show();
				return false;
			}
			try{
				// An empty or non-numeric price throws and is reported by the catch; a parsed
				// value below zero is rejected separately, so 0 passes.
				Double d = Double.valueOf(Double.parseDouble(priceEdit.getText().toString()));
				if(d<0){
					Toast toast = Toast.makeText(getApplicationContext(), "单价不能小于0",
							Toast.LENGTH_LONG);
					toast.show();
					return false;
				}

			}catch(Exception e){
				Toast toast = Toast.makeText(getApplicationContext(), "单价为不小于0的数字",
						Toast.LENGTH_LONG);
				toast.show();
				return false;
			}


		return true;
	}
    /**
     * 判断手机中是否安装了条码扫描程序
     *
     * @return
     */
    private boolean isScannerMissing() {
        // Walks every installed package and reports the scanner as present only when the package
        // name is the ZXing one and its label is one of the two accepted labels; the right name
        // with another label still counts as missing.
        PackageManager pm = getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo pi = pinfo.get(i);
            boolean b1 = pm.getApplicationLabel(pi.applicationInfo).toString()
                    .equals("条码扫描器");
            boolean b2 = pm.getApplicationLabel(pi.applicationInfo).toString()
                    .equals("掌中宝.条码扫描器");
            boolean pk = pi.packageName
                    .equals("com.google.zxing.client.android");
            if ((b1 | b2) & pk) {
                return false;

            }
        }
        return true;
    }

	/**
	 * 构造UrlEncodedFormEntity数据
	 */
	private UrlEncodedFormEntity buildFormEntity() {
		// Field order matches the keys the server reads; location, distance, operation and row
		// index come from the intent, the rest from the form.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("lo", longitude));
		params.add(new BasicNameValuePair("la", latitude));
		params.add(new BasicNameValuePair("CZ", operation));
		// The customer code is sent under the KH_NAME key.
		params.add(new BasicNameValuePair("KH_NAME",customerCode ));
		params.add(new BasicNameValuePair("YWY_NAME",userName));
		params.add(new BasicNameValuePair("TTCRM_LX", ttcrmType));
		params.add(new BasicNameValuePair("WZJL", distance));
		params.add(new BasicNameValuePair("ROWIDX", rowIndex));
		params.add(new BasicNameValuePair("DANJIA",priceEdit.getText().toString()) );
		params.add(new BasicNameValuePair("LXJL",contactRecord ) );
		// 去除用户输入内容中携带的换行符
		params.add(new BasicNameValuePair("ZP",picEdit.getText().toString().replaceAll("\n","") ));
		params.add(new BasicNameValuePair("HY_CODE",codeEdit.getText().toString().replaceAll("\n","") ));
		params.add(new BasicNameValuePair("HY_NAME",nameEdit.getText().toString().replaceAll("\n","") ));
		params.add(new BasicNameValuePair("IMEI",imeiEdit.getText().toString().replaceAll("\n","") ));
		params.add(new BasicNameValuePair("COLOR",colorCode) );
		params.add(new BasicNameValuePair("BZ",remarkEdit.getText().toString().replaceAll("\n","") ));
		params.add(new BasicNameValuePair("Msession",session));
		UrlEncodedFormEntity entity = null;
		try {
			// If UTF-8 is reported unsupported, a dialog is attempted and the method returns null.
			entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			try {
				showMessageDialog("***" + e + "***");
			} catch (Exception e1) {

			}
			entity = null;
		}
		return entity;
	}
	/**
	 * Used for a failed or cancelled scan; the OK button only dismisses the dialog.
	 */
	private void showTitledAlert(int title, String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(title).setMessage(msg)
				.setPositiveButton("OK", null);
		dialog.show();
	}

	/**
	 * Non-cancelable, so the back key does not dismiss it; only the confirm button closes it.
	 */
	private void showMessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dlg = builder.create();
		dlg.show();
	}
}
