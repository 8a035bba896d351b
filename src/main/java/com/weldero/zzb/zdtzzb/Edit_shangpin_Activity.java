/*
 * Adds or edits one product record. It fills the form from the launching intent, checks three
 * required fields, and posts the form to the server on a background thread. It then hands the
 * edited values back to the caller as an activity result. The OK path runs validate, then submit,
 * then buildParams, and the worker thread reports the outcome to handler as code 1, 2 or 3;
 * handler runs on the UI thread and shows a toast or dialog, or finishes. The worker thread writes
 * response, code and ttcrmType, and handler reads them. The scan button opens an external barcode
 * scanner with request code 0, and onActivityResult copies the scanned text into the barcode
 * field.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import com.misaria.util.HttpUtil;

/**
 * Has three entry flows: the OK button, the scan button, and the back and cancel buttons, which
 * just finish.
 */
public class Edit_shangpin_Activity extends Activity {
	/**
	 * Built in onCreate on the main thread, so handleMessage runs on the UI thread even though
	 * submit's worker thread posts to it.
	 */
	private Handler handler;//处理消息，确认处理结果
	String operation;//操作
	String picf;
	/**
	 * Both come from the launching intent and are only passed through, to the server form and to
	 * the result intent.
	 */
	String position,cplxStr;
	/**
	 * After a successful ADD_ request, submit overwrites both with the values parsed from the
	 * server reply, so the caller receives the new record's identifiers.
	 */
	String code,ttcrmType;
	private RadioButton radioA;
	private RadioButton radioB;
	private RadioButton radioC;
	/**
	 * Set to "A", "B", "C" or "" by buildParams and sent back in the result intent as TYPE.
	 */
	private String type;
	
	EditText tmCodeEdit, modelEdit, nameEdit, ggEdit, priceEdit,zdflEdit, sellingPointEdit, instructionEdit;
	
	/**
	 * Written by the worker thread; handler case 2 shows it as the error text.
	 */
	String response="";//返回信息
	private String netErrMsg="";//网络错误信息
	
	/**
	 * Static, so the last scanned value is shared by every instance of this screen.
	 */
	public static String scanResult;
    private static final int SCAN_MODE_BARCODE = 0;//barcode(条形码)
    int scanMode;
	
	/**
	 * Refers to the same view as tmCodeEdit, because both are looked up with R.id.cp_tm_code.
	 */
	EditText tmCodeField;
    /**
     * Clears the barcode field first, so a cancelled scan leaves it empty. If
     * startActivityForResult throws, for example because no app handles the scan action, the
     * download screen opens instead.
     */
    public final View.OnClickListener scanClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			tmCodeEdit.setText("");
			scanMode = SCAN_MODE_BARCODE;
			try{
				//检测是否安装了扫描器，如果没安装，提示安装
				if(isScannerNotInstalled()){
				    Intent intent = new Intent();
					intent.setClass(Edit_shangpin_Activity.this, DOWNLOAD_TMSM_Program_Activity.class);
					startActivity(intent);
				}else{
					Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");  
					Edit_shangpin_Activity.this.startActivityForResult(intentScan,0);
				}
			}catch(Exception e){
				Intent intent = new Intent();
				intent.setClass(Edit_shangpin_Activity.this, DOWNLOAD_TMSM_Program_Activity.class);
				startActivity(intent);
			}
		}
	};
    /**
     * Handles only request code 0, the scan request. RESULT_OK copies SCAN_RESULT into the field,
     * cancel shows a dialog, and any other result code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                scanResult=contents;
                tmCodeEdit.setText(scanResult);
            } else if (resultCode == RESULT_CANCELED) {
            	showDialog(R.string.result_failed, getString(R.string.result_failed_why));
            }
        }
    }
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);//实现界面滚动条效果
		setContentView(R.layout.edit_shangpin_activity);
		config.err_program="Edit_shangpin_Activity.java";
		
		picf = getIntent().getStringExtra("PICF");
		position = getIntent().getStringExtra("position");
		code = getIntent().getStringExtra("CODE");
		ttcrmType = getIntent().getStringExtra("TTCRM_LX");
		String cpPath=getIntent().getStringExtra("cp_path");
		
		tmCodeEdit=(EditText) findViewById(R.id.cp_tm_code);
		
		// The EditText fields are cached once here and read by handler, buildParams and validate.
		tmCodeField=(EditText) findViewById(R.id.cp_tm_code);
		modelEdit = (EditText) findViewById(R.id.cp_xh);
		nameEdit = (EditText) findViewById(R.id.cp_name);
		ggEdit = (EditText) findViewById(R.id.gg_bz);
		priceEdit = (EditText) findViewById(R.id.bzjiage);
		zdflEdit = (EditText) findViewById(R.id.zdfl);
		sellingPointEdit = (EditText) findViewById(R.id.cx_liangdian);
		instructionEdit = (EditText) findViewById(R.id.gj_shuoming);
		
		// Read on the UI thread so handler case 3 can show the text without reaching back into
		// resources.
		netErrMsg=getString(R.string.net_err).toString();
		
		//定义处理消息
		handler=new Handler(){
			public void handleMessage(Message msg){
				// 1 means the server replied with "ok:", 2 means any other reply, and 3 means an
				// exception in the worker thread.
				switch(msg.what){
				case 1://上传成功
					Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_LONG).show();
					// Sends the current field values rather than the incoming extras, so the
					// caller sees the edited data, including the code and TTCRM_LX parsed for
					// ADD_.
					Intent intent=new Intent();
					intent.putExtra("CZ", operation);
					intent.putExtra("CPLX_STR", cplxStr);
					intent.putExtra("sp_name", nameEdit.getText().toString());
					intent.putExtra("tm_code", tmCodeField.getText().toString());
					intent.putExtra("XH", modelEdit.getText().toString());
					intent.putExtra("SJLB", "CP");
					intent.putExtra("CODE", code);
					intent.putExtra("TTCRM_LX", ttcrmType);
					
					intent.putExtra("GG_BZ", ggEdit.getText().toString());
					intent.putExtra("BZJIAGE", priceEdit.getText().toString());
					intent.putExtra("ZDFL", zdflEdit.getText().toString());
					intent.putExtra("TYPE", type);
					intent.putExtra("CXLD", sellingPointEdit.getText().toString());
					intent.putExtra("GJSM", instructionEdit.getText().toString());
					
					intent.putExtra("PICF", picf);
					intent.putExtra("position", ""+position);
					// The result must be set before finish() so the caller's onActivityResult
					// receives it.
					setResult(RESULT_OK,intent);
					finish();
					break;
				case 2://上传失败
					try{showErrorDialog(response);}catch(Exception e){}
					break;
					
				case 3://网络连接失败
					try{showErrorDialog(netErrMsg);}catch(Exception e){}
					break;
				}
				// Runs after every message, so the spinner stops and the OK button re-enables even
				// after an error.
				setProgressBarIndeterminateVisibility(false);
				findViewById(R.id.btnOk).setEnabled(true);
			}
		};
		//"确定"button
		final Button okButton=(Button)findViewById(R.id.btnOk);
		okButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// Disabling the button blocks a second submit while a request is in flight;
				// handler turns it back on.
				if (validate()) {
					okButton.setEnabled(false);
					submit();//上传数据
				}
			}
		});
		final Button btnCancel=(Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) { 
				finish();
			}
		}); 
		
		//"返回"button
		ImageButton btnBack=(ImageButton)findViewById(R.id.system_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) { 
				finish();
			}
		});
		//"帮助"button
		ImageButton btnHelp=(ImageButton)findViewById(R.id.system_help_button);
		btnHelp.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) { 
				LayoutInflater factory = LayoutInflater.from(Edit_shangpin_Activity.this);
				View helpView=factory.inflate(R.layout.help_dialog_kh_ywsj_xssb_activity, null);
				//赋值
				TextView helpMag=(TextView) helpView.findViewById(R.id.sys_help_msg);
				helpMag.setText("       ●本功能增加、修改商品及其分类。\n"
						       +"       ●商品分三层类别，先增加大类，大类下再增加小类，小类下增加具体产品；\n"
						       +"       ●分类条码、型号代码可以为空；\n"
						       +"       ●名称就是具体分类或产品的名称；\n"
						       +"       ●型号代码要显示在报表（如日报单）中，用来区分每种产品，所以，请保证每个型号代码简洁、明了、唯一；\n"
						       +"       ●规格说明，用来描述该产品的较为详细的信息，请根据产品情况填写；\n"
						       +"       ●促销亮点和关键说明都是为了给一线销售人员快速、准确掌握产品营销知识而提供的，将显示在培训资料中；\n"
						       +"       ●类型可以自定义，您自行定义成A类表示重点产品，B类代表代理产品等等。");
				
                AlertDialog.Builder builder = new AlertDialog.Builder(Edit_shangpin_Activity.this);
                builder.setTitle("帮助信息");
                builder.setView(helpView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
                builder.create().show();
			}
		});
				
		// 设置标题
		setTitle("修改资料>>" + getIntent().getStringExtra("sp_name") + " - " + getIntent().getStringExtra("XH"));
		
		//（增加、修改）产品-条形码扫描
		findViewById(R.id.scan_product_tm).setOnClickListener(scanClickListener);
		
		//=============修改分类产品-显示资料数据 开始=====================
		operation=getIntent().getStringExtra("CZ");
		cplxStr=getIntent().getStringExtra("CPLX_STR");
		
		// The caller must supply CZ, since startsWith is called on it directly. The EDIT_ prefix
		// prefills the form and the ADD_ prefix relabels it for a new entry.
		if(operation.startsWith("EDIT_")){
			tmCodeEdit.setText(getIntent().getStringExtra("tm_code"));
			ttcrmType=getIntent().getStringExtra("TTCRM_LX");

			((EditText) findViewById(R.id.cp_xh)).setText(getIntent().getStringExtra("XH"));
			((EditText) findViewById(R.id.cp_name)).setText(getIntent().getStringExtra("sp_name"));
			
			((EditText) findViewById(R.id.gg_bz)).setText(getIntent().getStringExtra("GG_BZ"));
			((EditText) findViewById(R.id.bzjiage)).setText(getIntent().getStringExtra("BZJIAGE"));
			((EditText) findViewById(R.id.zdfl)).setText(getIntent().getStringExtra("ZDFL"));
			((EditText) findViewById(R.id.cx_liangdian)).setText(getIntent().getStringExtra("CXLD"));
			((EditText) findViewById(R.id.gj_shuoming)).setText(getIntent().getStringExtra("GJSM"));
			code = getIntent().getStringExtra("CODE");
			// 默认选择
			radioA=(RadioButton) findViewById(R.id.radioA);
			radioB=(RadioButton) findViewById(R.id.radioB);
			radioC=(RadioButton) findViewById(R.id.radioC);
			// Only exact "A", "B" or "C" checks a radio; any other value leaves the layout's
			// default selection.
			String strType = getIntent().getStringExtra("TYPE");
			if (strType.equals("A")) {
				radioA.setChecked(true);
			}
			if (strType.equals("B")) {
				radioB.setChecked(true);
			}
			if (strType.equals("C")) {
				radioC.setChecked(true);
			}
		}
		else if(operation.startsWith("ADD_")){
			okButton.setText("增加");
			TextView cp_path=(TextView) findViewById(R.id.cp_path);
			if(cpPath==null) cpPath="";
			cp_path.setText("位置："+(cpPath.length()<1?"最顶层":cpPath));
			
			setTitle("商品资料>>增加产品");
		}
		//=============修改分类产品-显示资料数据 结束=====================
	}
	
	@Override//界面切换，覆盖方法！
	protected void onResume(){
		super.onResume();
	}
	
	//获取页面填写信息，设定参数
	private UrlEncodedFormEntity buildParams() {
		// The session token comes from shared preferences and is "" when none is stored.
		SharedPreferences SETTING_PREF=config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);//以多进,支持外界进程调用
		String Msession=SETTING_PREF.getString("Msession", "");
		
		// Newlines are stripped from each field before sending; for example, "AB\nC" is sent as
		// "ABC".
		String tmCode=tmCodeField.getText().toString().replaceAll("\n", "");
		String xh=modelEdit.getText().toString().replaceAll("\n", "");
		String spName=nameEdit.getText().toString().replaceAll("\n", "");
		String ggbz=ggEdit.getText().toString().replaceAll("\n", "");
		String bzjiage=priceEdit.getText().toString().replaceAll("\n", "");
		String zdfl=zdflEdit.getText().toString().replaceAll("\n", "");
		String cxld=sellingPointEdit.getText().toString().replaceAll("\n", "");
		String gjsm=instructionEdit.getText().toString().replaceAll("\n", "");

		    radioA=(RadioButton) findViewById(R.id.radioA);
			radioB=(RadioButton) findViewById(R.id.radioB);
			radioC=(RadioButton) findViewById(R.id.radioC);

			// Recomputed at submit time from the radios, so the latest choice wins. It falls back
			// to "" when none is checked, so TYPE is never null.
			type = null;
			if (radioA.isChecked()) {
				type = "A";
			} else if (radioB.isChecked()) {
				type = "B";
			} else if (radioC.isChecked()) {
				type = "C";
			}
			if(type==null) type="";
			
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Msession", Msession));
		params.add(new BasicNameValuePair("CZ", operation));
		params.add(new BasicNameValuePair("CPLX_STR", cplxStr));
		params.add(new BasicNameValuePair("TTCRM_LX", ttcrmType));
		
		params.add(new BasicNameValuePair("TM_CODE", tmCode));
		params.add(new BasicNameValuePair("XH", xh));
		params.add(new BasicNameValuePair("CP_NAME", spName));
		
		params.add(new BasicNameValuePair("GG_BZ", ggbz));
		params.add(new BasicNameValuePair("BZJIAGE", bzjiage));
		params.add(new BasicNameValuePair("ZDFL", zdfl));
		params.add(new BasicNameValuePair("CXLD", cxld));
		params.add(new BasicNameValuePair("GJSM", gjsm));
		params.add(new BasicNameValuePair("TYPE", type));
		// If UTF-8 encoding is refused, entity stays null and that null is what gets returned.
		UrlEncodedFormEntity entity = null;
        try { 
              entity = new UrlEncodedFormEntity(params, HTTP.UTF_8); 
         } catch (UnsupportedEncodingException e) { 
          	try{showErrorDialog("***"+e+"***");}catch(Exception e1){}
         } 
		return entity;
	}
	
	//发送到服务器,启用线程操作
	private void submit() {
		 // Shown on the UI thread before the worker starts; handler hides it again.
		 setProgressBarIndeterminateVisibility(true);	
		 new Thread(){
			 public void run(){
				 // The host comes from config.ZDT_SERVER at the moment of the request.
				 HttpPost post = HttpUtil.getHttpPost("http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp");
				 post.setEntity(buildParams());
				 Message msg = new Message();// 创建消息
				 try {
					// A null reply becomes "", which counts as a failure (case 2), not as an
					// exception.
					response = HttpUtil.queryStringForPost(post);
					if(response==null) response="";
					// For ADD_, the text after "ok:" must be "code,type". For example, "ok:123,A7"
					// gives code "123" and ttcrmType "A7". A reply with no comma makes indexOf
					// return -1, substring throws, and the message becomes code 3.
					if (response.startsWith("ok:")) {
						if(operation.startsWith("ADD_")){
							ttcrmType=response.substring(3);
					    	int jg=ttcrmType.indexOf(",");
					    	code=ttcrmType.substring(0,jg);
					    	ttcrmType=ttcrmType.substring(jg+1);
						}
						
						msg.what = 1; //上传成功
					} else {
						msg.what = 2;// 上传失败
					}
				 } 
				 catch (Exception e1) {//错误
					 // Any exception, from the network call or from parsing, is reported the same
					 // way as a connection failure.
					 msg.what = 3;
				 }
				 // The only route back to the UI thread; fields and dialogs are touched only in
				 // handler.
				 handler.sendMessage(msg);
			 }
		 }.start();
		 
	}	
	
	//数据输入有效性
	private boolean validate() {
        
    	// Checks run in order and stop at the first empty field, showing its toast. A field
    	// holding only newlines counts as empty.
    	if(tmCodeField.getText().toString().replaceAll("\n", "").length()<=0){
    		Toast.makeText(getApplicationContext(), "正确输入条码", Toast.LENGTH_LONG).show();
		    return false;
    	}
    	
    	if(modelEdit.getText().toString().replaceAll("\n", "").length()<=0){
    		Toast.makeText(getApplicationContext(), "正确输入型号代码", Toast.LENGTH_LONG).show();
		    return false;
    	}
    	
    	if(nameEdit.getText().toString().replaceAll("\n", "").length()<=0){
    		Toast.makeText(getApplicationContext(), "正确输入产品名称", Toast.LENGTH_LONG).show();
		    return false;
    	}  	
    	radioA=(RadioButton) findViewById(R.id.radioA);
		radioB=(RadioButton) findViewById(R.id.radioB);
		radioC=(RadioButton) findViewById(R.id.radioC);

		// Only sets type here; buildParams recomputes it before sending.
		type = null;
		if (radioA.isChecked()) {
			type = "A";
		} else if (radioB.isChecked()) {
			type = "B";
		} else if (radioC.isChecked()) {
			type = "C";
		}
		
   	 	return true;
       
    }
	
    /**
     * Takes the title as a string resource id and the message as plain text; OK only dismisses.
     */
    private void showDialog(int title, String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK",null);
        builder.show();
    }
    
    //检测是否安装了扫描器
    private boolean isScannerNotInstalled(){
        boolean notInstalled = true;
        PackageManager packageManager = getPackageManager(); 
        List<PackageInfo> packages = packageManager.getInstalledPackages(0); 
        
        //packages:所有已安装软件
        for (int i = 0; i < packages.size(); i++) { 
            PackageInfo pak = packages.get(i); 
        	
        	String name=packageManager.getApplicationLabel(pak.applicationInfo).toString();
        	// Both label comparisons run, and the result is the same as with ||.
        	if(name.equals("条码扫描器")|name.equals("掌中宝.条码扫描器")){
        		if(pak.packageName.equals("com.google.zxing.client.android")) {
        			notInstalled=false;
        			break;
        		}
        	}
       } 
        return notInstalled;
    }
  //显示错误信息
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {   
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
