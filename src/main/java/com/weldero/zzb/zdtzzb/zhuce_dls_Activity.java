/*
 * Collects an agent's sign-up form, checks it field by field and posts it as a URL-encoded string
 * to the server's dls_zhuce.jsp. On a reply starting with "ok:" it hands that reply to
 * zhuce_dls_ok_Activity and closes. A click on OK runs a fixed chain: the device id check, then
 * validate(), then submit(), and only then the next screen. The photo flow shares pic_flag,
 * pic_file_name and pic_name between the click, onActivityResult and onResume; both callbacks
 * report a found photo by sending message 1 to zzb_Handler. The "Camera_pic_name" preference is
 * emptied on create, on each photo click and on destroy, so a name left from an earlier run is not
 * picked up.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class zhuce_dls_Activity extends Activity {
	private EditText xingming,mphone,dwqc,dz,tel,email,mima,user_name,zjno,tuijianzhe,sm;
	private RadioButton radioY,radioG,radioC;
	private Spinner SP_S;
	/**
	 * Parallel to sp_value: the spinner shows sp_value[i] and the listener stores sp_arr[i] in
	 * DL_S. So "企业代理" gives "1", the value validate() tests when it requires the company name and
	 * phone.
	 */
	private static String[] sp_arr = {"0", "1"};
    private static String[] sp_value = {"个人代理", "企业代理"};
	private String DL_S,type;
	private EditText editcompany;
	private String longitude,latitude,remsg;
	
	TelephonyManager tm;

	private String result;
	private Button btnOk,btnCancel,picOk;
	private Handler zzb_Handler;
	String pic_file_name="";
	String pic_name="";
	String imei="";
	String err_msg="";
	/**
	 * 0 until the photo button is pressed, 1 after that click, and 2 once onActivityResult has
	 * run. onResume looks for a saved name only when the value is above 0.
	 */
	int pic_flag=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView. It lets the handler hide the title-bar spinner with
		// setProgressBarIndeterminateVisibility.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.zhuce_dls_ywy);
		config.err_program="zhuce_dls_Activity.java";

		final View mainScrollView = findViewById(android.R.id.content);
		ViewCompat.setOnApplyWindowInsetsListener(mainScrollView, (v, compat) -> {
			Insets systemBars = compat.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return compat;
		});

		SharedPreferences settingPreferen_Picname = getApplicationContext().getSharedPreferences("Camera_pic_name",MODE_MULTI_PROCESS);
		settingPreferen_Picname.edit().putString("Camera_pic_name", "").commit();
		
		
		this.setTitle("代理商注册");
		
		tm=(TelephonyManager)this.getSystemService("phone"); 
		imei =config.getIMEI(this);
		err_msg=getString(R.string.net_err).toString();
		xingming =(EditText)findViewById(R.id.xingming);
		mphone =(EditText)findViewById(R.id.mphone);
		dwqc =(EditText)findViewById(R.id.dwqc);
		dz =(EditText)findViewById(R.id.dz);
		tel =(EditText)findViewById(R.id.tel);
		email =(EditText)findViewById(R.id.email);
		mima =(EditText)findViewById(R.id.mima);
		user_name =(EditText)findViewById(R.id.user_name);
		zjno =(EditText)findViewById(R.id.zjno);
		sm =(EditText)findViewById(R.id.sm);

		SP_S =(Spinner)findViewById(R.id.DL_S);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sp_value);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_S.setAdapter(adapter);
		SP_S.setSelection(0);//默认选项："个人代理"

		SP_S.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// arg2 is the selected position. It indexes sp_arr, which has one entry for each
				// spinner item.
				DL_S=sp_arr[arg2];
			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		
		
		picOk =  (Button)this.findViewById(R.id.picOk);
		picOk.setOnClickListener(new OnClickListener(){
				public void onClick(View view){
				SharedPreferences settingPreferen_Picname = getApplicationContext().getSharedPreferences("Camera_pic_name",MODE_MULTI_PROCESS);
				settingPreferen_Picname.edit().putString("Camera_pic_name", "").commit();
				pic_flag=1;
				imei=config.getIMEI(zhuce_dls_Activity.this);
				// The id goes into the file name "DLS_<id>.jpg" and into the IMEI parameter, so an
				// id under 5 characters stops the action with a toast.
				if(imei.length()<5){Toast.makeText(zhuce_dls_Activity.this, "无法获取您的串号", Toast.LENGTH_LONG).show();return;}
				
				pic_file_name="DLS_"+imei+".jpg";
				Intent matchVehicleIntent = new Intent();
				}
			});





		
		//跳转--------------------------------------------
		btnOk =  (Button)this.findViewById(R.id.btnOk);
		btnCancel =  (Button)this.findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new OnClickListener(){
			public void onClick(View view){

				// The id is read again on each click rather than reused from onCreate, so
				// makeEntity sends the current value.
				imei=config.getIMEI(zhuce_dls_Activity.this);
				if(imei.length()<5){Toast.makeText(zhuce_dls_Activity.this, "无法获取您的串号", Toast.LENGTH_LONG).show();return;}

				// validate() shows its own alert and returns false at the first bad field, and
				// submit() does the same for a failed post. In both cases the screen stays open
				// with the form intact.
				if(validate()){
					if(submit()){
						Intent intent=new Intent(zhuce_dls_Activity.this, zhuce_dls_ok_Activity.class);
						// The reply still starts with "ok:". zhuce_dls_ok_Activity cuts off those
						// three characters to get the name and password.
						intent.putExtra("result",result);
						startActivity(intent);  
						finish();						
					}
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				// Tells a caller that started this screen for a result that the user backed out;
				// no data is attached.
				setResult(RESULT_CANCELED,null);
				finish();
			}
		});
	
	// The handler is built on the main thread, so its callback runs there and may touch views.
	// Message 1 relabels the photo button, 2 shows the server reply and 3 shows the network error
	// text; every message also hides the title progress spinner.
	zzb_Handler= new Handler(new Handler.Callback(){
                      @Override
                      public boolean handleMessage(Message msg) {
                              if (msg.what == 1) {                          
                                      picOk.setText("证件照片（已有）");//已拍摄
                              }else if(msg.what == 2){
                                  try{showAlert(result);}catch(Exception e1){;}  
                              }else if(msg.what == 3){
                                  try{showAlert(err_msg);}catch(Exception e1){;}                                           
                              }
                            setProgressBarIndeterminateVisibility(false);
                              return true;
                      }
              });
	
		
		
	}
	
	
	//取得照相程序返回的图当名---------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		// Set for any result code, including a cancelled camera, so onResume still checks the
    		// preference afterwards.
    		pic_flag=2;
	        switch (resultCode) {
	     	    case RESULT_OK://照相完全结束
	                    // On RESULT_OK, the name chosen at click time becomes the photo name. Any
	                    // other code leaves pic_name as it was.
	                    pic_name=pic_file_name;
        				Message m=new Message();
        		      		m.what=1;//已完成
        		      		zzb_Handler.sendMessage(m);

	            return;
	        }
    }	

	//取得照相程序返回的图当名---------------------------
 	@Override
	protected void onResume() {
		 super.onResume();
		if(pic_flag>0)
		{
			 // This runs only when no name is known yet. A name set by onActivityResult, which
			 // runs before onResume, is not overwritten by the preference.
			 if((pic_name==null?"":pic_name).length()<=0)
			 {
			 SharedPreferences settingPreferen_Picname = getApplicationContext().getSharedPreferences("Camera_pic_name",MODE_MULTI_PROCESS);
			 String pic_name_str=settingPreferen_Picname.getString("Camera_pic_name", "");
			 if(pic_name_str==null)pic_name_str="";
			 if(pic_name_str.length()>0){
				 pic_name=pic_name_str;


		         Message m=new Message();
         		      m.what=1;//已完成
         		      zzb_Handler.sendMessage(m);
			 }
		 	}
		}		
			
	}
	
	@Override
	protected void onDestroy() {
		SharedPreferences settingPreferen_Picname = getApplicationContext().getSharedPreferences("Camera_pic_name",MODE_MULTI_PROCESS);
		settingPreferen_Picname.edit().putString("Camera_pic_name", "").commit();
		super.onDestroy();
	}
	
	
	
	/**
	 * Every newline and space is removed from each field, and the result is UTF-8 encoded. The
	 * string starts with "&": for example, phone " 138 0013 8000" is sent as "&phone=13800138000".
	 * user_lb is always Q.
	 */
	private String makeEntity() {
		String myphone=mphone.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String mxingming=xingming.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String mdwqc=dwqc.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String memail=email.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String mmima=mima.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String muser_name=user_name.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String mzjno=zjno.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String  mremsg=sm.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String mdz=dz.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String mtel=tel.getText().toString().replaceAll("\n", "").replaceAll(" ", "");

		String queryString="";
		queryString += "&phone=" + encodeParam(myphone) ;
		queryString += "&xingming=" + encodeParam(mxingming) ;
		queryString += "&dwqc=" + encodeParam(mdwqc) ;
		queryString += "&email=" + encodeParam(memail) ;
		queryString += "&mima=" + encodeParam(mmima) ;
		queryString += "&user_name=" + encodeParam(muser_name) ;
		queryString += "&user_lb=" + "Q";
		queryString += "&zjno=" + encodeParam(mzjno) ;
		queryString += "&sm=" + encodeParam(mremsg) ;
		queryString += "&DL_S=" + encodeParam(DL_S) ;
		queryString += "&DZ=" + encodeParam(mdz) ;
		queryString += "&TEL=" + encodeParam(mtel) ;
		queryString += "&PIC_NAME=" + encodeParam(pic_name);
		queryString += "&IMEI=" + encodeParam(imei) ;
		return queryString;
	}

	/**
	 * String.valueOf turns null into the text "null", so a null DL_S or pic_name is sent as that
	 * word. The catch returns an empty value.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure with an alert: password characters
	 * first, then the optional user name, then the field lengths.
	 */
	private boolean validate() {
		String myphone=mphone.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String mxingming=xingming.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String mdwqc=dwqc.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String memail=email.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		// Password and user name keep their spaces here, so a space fails the character check
		// below even though makeEntity would strip it.
		String mmima=mima.getText().toString();
		String muser_name=user_name.getText().toString();
		String mzjno=zjno.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String mdz=dz.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		String mtel=tel.getText().toString().replaceAll("\n", "").replaceAll(" ", "");
		int i=0;
		// These are the allowed characters: digits, both letter cases and underscore. Any other
		// character is quoted in the alert.
		String p_not="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKMLNOPQRSTUVWXYZ_";
		for(i=0;i<mmima.length();i++)
			{
				if(p_not.indexOf(mmima.substring(i,i+1))<0) {try{showAlert("密码含有非法字符，密码只能是6-16位的数字、字母: "+mmima.substring(i,i+1));}catch(Exception e){;}return false;}
			}

		// An empty user name skips both this scan and the length rule below, so the field is
		// optional. A filled one must be 6 to 16 allowed characters.
		if(muser_name.length()>0)
		 for(i=0;i<muser_name.length();i++)
			{
				if(p_not.indexOf(muser_name.substring(i,i+1))<0){try{showAlert("用户名含有非法字符，只能是6-16位的数字、字母: "+muser_name.substring(i,i+1));}catch(Exception e){;}return false;}
			}
		
		try{
			if(muser_name.length()>0 && (muser_name.length()<6||muser_name.length()>16))
				{showAlert("用户名6-16位数字或字母，建议用qq、手机号作为用户名，避免忘记！"); return false;}
			if(mxingming.length()<2||mxingming.length()>16)
				{showAlert("正确填写——姓名"); return false;}
			// The company name, like the office phone further down, is required only when DL_S is
			// "1".
			if((mdwqc.length()<1&DL_S.equals("1")))
				{showAlert("单位——不能为空"); return false;}
			if(mdz.length()<6)
				{showAlert("正确填写——住址"); return false;}
			if(mzjno.length()<6)
				{showAlert("正确填写——证件号码"); return false;}
			if(memail.length()<6)
				{showAlert("正确填写——电子邮件"); return false;}
			if((mtel.length()<6&DL_S.equals("1")))
				{showAlert("正确填写——电话"); return false;}
			// After stripping, the mobile number must be 10 to 12 characters; for example,
			// "13800138000" has 11 and passes.
			if(myphone.length()<10||myphone.length()>12)
				{showAlert("正确填写——手机号"); return false;}
			if(mmima.length()<6||mmima.length()>16)
				{showAlert("密码6-16位之间"); return false;}
		
		}catch(Exception e){;}
		
		return true;
	}

	/**
	 * Builds the address from config's scheme and server, posts makeEntity() and keeps the reply
	 * in result. Success means a non-null reply that begins with "ok:"; otherwise the reply text
	 * is shown.
	 */
	private boolean submit() {
		String myurl=config.http_https+config.ZDT_SERVER+"/zdt/dls_zhuce.jsp";
		String param = makeEntity();
		try {
			result = config.httpPOST(myurl, param);
			if(result == null||(false==result.startsWith("ok:")))
			{
				try{showAlert(result);}catch(Exception e3){;}
				return false;
			}//注册返回失败
		}catch(Exception e){
			// If the post throws, the alert shows the exception together with the address used,
			// and the method returns false as it does for a rejected reply.
			try{showAlert("***"+e+"****"+myurl+"***");}catch(Exception e1){;}
			return false;
		}
		return true;
	}
	
   
  //显示出错对话框------------------------------
  private void showAlert(String msg) {
  		// The dialog cannot be cancelled, so only the 确定 button closes it. Its listener adds
  		// nothing to the default dismiss.
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", 
  			new DialogInterface.OnClickListener() {
  				public void onClick(DialogInterface dialog, int whichButton) {
  				}
  			});
  		AlertDialog alert = builder.create();
  		alert.show();
  	}
    
    private String getIMEIxxxxxxxxxx(Context context)
    {
        String id= Build.SERIAL;
        if (TextUtils.isEmpty(id)) {
            id = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = getUUID(context);
        }                
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        
        // 最多保留后15位
        if (id.length() > 15) id = id.substring(id.length() - 15);
        return id;
    }
    
    private String getUUID(Context context)
    {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }
    
   
}
