/*
 * Collects a new customer record from the form, checks it, and posts it to the server's
 * zzb_add_kh.jsp page on a background thread. The OK button runs validate(); if it passes,
 * submit() disables the button, builds the request body with makeEntity() on the UI thread, and
 * starts a worker thread whose outcome comes back as a Message code to zzb_Handler. On success the
 * handler returns the short name, coordinates, category and level to the caller with RESULT_OK.
 * type and jibie are set by both validate() and makeEntity(), kh_zt by the spinner listener,
 * pic_name by the camera result, and result by the worker thread for the handler to read.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;


import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class kh_addActivity extends Activity { 
	private Button btnOk,picOk,btnCancel;
	
	String user_name;
	/**
	 * Parallel to sp_value: the spinner position picks the status code, e.g. position 2 ("合作终止")
	 * gives "8", so both arrays must keep the same length and order.
	 */
	private static String[] sp_arr={"0","1","8","9"};
	private static String[] sp_value={ "正在开发","已经合作","合作终止","开发失败"};
	private String type=null,jibie = null,kh_code,Operation,lo,la,kh_zt="";
	String err_msg="";
	String Msession="";
		/**
		 * ADD_KH_PIC equal to "1" makes a taken photo a requirement in validate().
		 */
		String ADD_KH_PIC="";	String KHZL="";
		/**
		 * pic_file_name is the name handed to the camera screen; pic_name receives it only when
		 * that screen returns RESULT_OK, and pic_name is what gets sent as PIC_NAME.
		 */
		String pic_file_name="";
		String pic_name="";
	private RadioButton radioA,radioB,radioC,radioD,radioE,radioF,radioG;
	private RadioButton radio1,radio2,radio3;
	private RadioGroup radioGroup2;
	private Spinner sp;
	/**
	 * result is written by the worker thread before it sends its message, and read by the handler
	 * on the main thread for code 2.
	 */
	private Handler zzb_Handler; private String result;
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		this.setContentView(R.layout.kh_edit_activity);
		config.err_program="kh_addActivity.java";
		
		// Pads the content root by the system bar insets so the form is not drawn under the status
		// or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
				(v, insets) -> {
					Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
					return insets;
				});
		// MODE_MULTI_PROCESS makes values written by another process be re-read.
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		user_name=settings.getString("user_name", "");
		Msession=settings.getString("Msession", "");
		ADD_KH_PIC=settings.getString("ADD_KH_PIC","0");
		KHZL=settings.getString("KHZL","0");
		setTitle(getIntent().getStringExtra("title"));
		err_msg=this.getString(R.string.net_err).toString();

		// Built on the main thread, so these callbacks run on the UI thread. Codes: 0 closes, 1 is
		// success, 2 is a server reply not starting with "ok:", 3 is an exception during the post.
		zzb_Handler=new Handler( new Handler.Callback(){
			@Override
			public boolean	      handleMessage(Message msg) {
				if(msg.what==0){
					kh_addActivity.this.finish();                       //关闭        
				}  else if(msg.what==1){
					Toast.makeText(kh_addActivity.this,"正确增加", Toast.LENGTH_LONG).show();
					Intent resultIntent = new Intent();
					resultIntent.putExtra("Operation","增加");
					// Reads the field at handling time; validate() has already stripped its
					// newlines and written the text back.
					resultIntent.putExtra("company", ((EditText)findViewById(R.id.KH_JIANCHENG)).getText().toString());
					resultIntent.putExtra("lo", lo);
					resultIntent.putExtra("la", la);
					resultIntent.putExtra("type", type);
					resultIntent.putExtra("jibie", jibie);
					kh_addActivity.this.setResult(RESULT_OK, resultIntent);	
					kh_addActivity.this.finish();                       //关闭    
				}  else if(msg.what==2){
					try{
					showAlert(result);
					}catch (Exception e) {}
				}else if(msg.what==3){
					try {showAlert(err_msg); }catch (Exception e) {}
				}
				// Runs for every code, so after codes 2 and 3 the progress spinner stops and the
				// user can press OK again.
				kh_addActivity.this.setProgressBarIndeterminateVisibility(false);
				try{
				btnOk.setEnabled(true);
				}catch (Exception e) {}
			 	return true;
			}
		});
		
		((ImageButton)findViewById(R.id.system_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
		
		
		sp=(Spinner)findViewById(R.id.OBJ_ZT_sp);
		//sp配置器
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(
				this,android.R.layout.simple_spinner_item,sp_value);
		//下拉样式 系列样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//绑定
		sp.setAdapter(adapter);
		// Position 0 maps to status code "0" (正在开发).
		sp.setSelection(0);
		//监听选择了操作
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//记录选择的客户状态
				kh_zt=sp_arr[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(kh_addActivity.this, "没选中", Toast.LENGTH_LONG).show();
			}
		});
			
			picOk=(Button)findViewById(R.id.picOk);
			picOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    	// The file name depends only on user_name, so every capture by the same
                    	// user reuses one name.
                    	pic_file_name="KH_"+user_name+".jpg";
                    	Intent intent = new Intent();
                    	intent.setClass(getApplicationContext(),clzp_MyCamera.class);
        				intent.putExtra("CZ","QD_PIC");		
        				intent.putExtra("kh_code",kh_code);
        				intent.putExtra("user_name",user_name);
        				intent.putExtra("la",la);
        				intent.putExtra("lo",lo);
        				intent.putExtra("jl_kh","0");
        				intent.putExtra("RESIZE_BMP_h","480");
        				intent.putExtra("PIC_FILE_XH","0");		
        				intent.putExtra("PIC_FILE_NAME",pic_file_name);	
        				intent.putExtra("P_SAVE","0");	
        				// Request code 3; onActivityResult checks only the result code, not this
        				// one.
        				startActivityForResult(intent, 3);							 
                }
            }); 
			
		btnOk=(Button)findViewById(R.id.btnOk);
		btnCancel=(Button)findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if(validate()){
                    	// Disabled to block duplicate submissions until the handler re-enables it.
                    	kh_addActivity.this.btnOk.setEnabled(false);
                    	submit();                  
            		}
            }
        });
		// These extras are read before any click can be handled, and kh_code, la and lo feed both
		// the camera intent and the request body.
		kh_code=getIntent().getStringExtra("kh_code");
		Operation=getIntent().getStringExtra("Operation");
		la=getIntent().getStringExtra("la");
		lo=getIntent().getStringExtra("lo");
		btnOk.setText("增加");
		btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel returns RESULT_CANCELED with no data.
                kh_addActivity.this.setResult(RESULT_CANCELED,null);
                finish();
            }
        });
	
	}
	
	 /**
	  * Returns the form as a string of "&KEY=value" pairs. User-typed fields have newlines removed
	  * and are passed through Uri.encode; kh_code, la, lo, type, jibie, pic_name and Msession are
	  * appended as they are, so a null becomes the text "null". Ratings print as floats, e.g. 3
	  * stars gives "&OBJ_ZYX=3.0".
	  */
	 private String makeEntity() {
	    	radioA=(RadioButton)this.findViewById(R.id.radioA);
			radioB=(RadioButton)this.findViewById(R.id.radioB);
			radioC=(RadioButton)this.findViewById(R.id.radioC);
			radioD=(RadioButton)this.findViewById(R.id.radioD);
			radioE=(RadioButton)this.findViewById(R.id.radioE);
			radioF=(RadioButton)this.findViewById(R.id.radioF);
			radioG=(RadioButton)this.findViewById(R.id.radioG);
			// Re-derives the category from the radio buttons the same way validate() does; the
			// first checked button in A–G order wins.
			type=null;
			if(radioA.isChecked())	{type="A";		}else 
			if(radioB.isChecked())	{type="B";		}else
			if(radioC.isChecked())	{type="C";		}else
			if(radioD.isChecked())	{type="D";		}else 
			if(radioE.isChecked())	{type="E";		}else
			if(radioF.isChecked())	{type="F";		}else
			if(radioG.isChecked())	{type="G";		}
			
			radio1=(RadioButton)this.findViewById(R.id.radio1);
			radio2=(RadioButton)this.findViewById(R.id.radio2);
			radio3=(RadioButton)this.findViewById(R.id.radio3);
			jibie=null;
			if(radio1.isChecked())	{jibie="1";		}else 
			if(radio2.isChecked())	{jibie="2";		}else
			if(radio3.isChecked())	{jibie="3";		}
			//多行文本的输入会加\n，取值时去掉
			 String p_msg= "&NAME="+kh_code;
			 p_msg+= "&NAME_S="+Uri.encode(((EditText) this.findViewById(R.id.NAME_S)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&KH_JIANCHENG="+Uri.encode(((EditText) this.findViewById(R.id.KH_JIANCHENG)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&DZ="+Uri.encode(((EditText) this.findViewById(R.id.DZ)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&WWW="+Uri.encode(((EditText) this.findViewById(R.id.WWW)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&TEL="+Uri.encode(((EditText) this.findViewById(R.id.TEL)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&KHJJ="+Uri.encode(((EditText) this.findViewById(R.id.KHJJ)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&LA="+la;
			 p_msg+= "&LO="+lo;
			 p_msg+= "&OBJ_LB="+type;
			 p_msg+= "&OBJ_JB="+jibie;
			 p_msg+= "&OBJ_ZYX="+((RatingBar) this.findViewById(R.id.OBJ_ZYX)).getRating();
			 p_msg+= "&OBJ_ZT="+kh_zt;
			 p_msg+= "&BZ="+Uri.encode(((EditText) this.findViewById(R.id.BZ)).getText().toString().replaceAll("\n", ""));	
			 
			 p_msg+= "&ZYCP="+Uri.encode(((EditText) this.findViewById(R.id.ZYCP)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&RYGM="+Uri.encode(((EditText) this.findViewById(R.id.RYGM)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&HYDW="+Uri.encode(((EditText) this.findViewById(R.id.HYDW)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&JQDT="+Uri.encode(((EditText) this.findViewById(R.id.JQDT)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&XSE="+Uri.encode(((EditText) this.findViewById(R.id.XSE)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&JQMB="+Uri.encode(((EditText) this.findViewById(R.id.JQMB)).getText().toString().replaceAll("\n", ""));
			 p_msg+= "&JINDU="+((RatingBar) this.findViewById(R.id.JINDU)).getRating();
			 p_msg+= "&PIC_NAME="+pic_name;	
			 // The coordinates are sent a second time under lower-case keys after LA and LO.
			 p_msg+= "&lo="+lo;
			 p_msg+= "&la="+la;
			 p_msg+= "&CZ=1";
			 p_msg+= "&Msession="+Msession;
			return p_msg;  
		} 
	/**
	 * Returns false at the first failed check, after showing an alert, and true only when every
	 * check passes.
	 */
	private boolean validate() {
		
		String kh_jiancheng=((EditText)this.findViewById(R.id.KH_JIANCHENG)).getText().toString().replaceAll("\n", "");
		((EditText)this.findViewById(R.id.KH_JIANCHENG)).setText(kh_jiancheng);
		String name_s=((EditText)this.findViewById(R.id.NAME_S)).getText().toString().replaceAll("\n", "");
		((EditText)this.findViewById(R.id.NAME_S)).setText(name_s);
		// The short name must be 2 to 5 characters, e.g. "ABCDEF" (6) fails; the full name below
		// must be 5 to 25.
		boolean valid = true;if (kh_jiancheng.length() <2 | kh_jiancheng.length() >5) {
			valid=false;
			try{
			showAlert("请检查简称2-5字内");
			}catch (Exception e) {}
			return  valid;
		}
		if (name_s.length() <5 | name_s.length() > 25) {
			valid=false;
			try{showAlert("请检查全称5-25字内");
			}catch (Exception e) {}
			return  valid;
		}
		radioA=(RadioButton)this.findViewById(R.id.radioA);
		radioB=(RadioButton)this.findViewById(R.id.radioB);
		radioC=(RadioButton)this.findViewById(R.id.radioC);
		radioD=(RadioButton)this.findViewById(R.id.radioD);
		radioE=(RadioButton)this.findViewById(R.id.radioE);
		radioF=(RadioButton)this.findViewById(R.id.radioF);
		radioG=(RadioButton)this.findViewById(R.id.radioG);
		type=null;
		if(radioA.isChecked())	{type="A";		}else 
		if(radioB.isChecked())	{type="B";		}else
		if(radioC.isChecked())	{type="C";		}else
		if(radioD.isChecked())	{type="D";		}else 
		if(radioE.isChecked())	{type="E";		}else
		if(radioF.isChecked())	{type="F";		}else
		if(radioG.isChecked())	{type="G";		}
		if(type==null){try{	showAlert("请选择客户类别");
		}catch (Exception e) {}return  false;}
		
		radio1=(RadioButton)this.findViewById(R.id.radio1);
		radio2=(RadioButton)this.findViewById(R.id.radio2);
		radio3=(RadioButton)this.findViewById(R.id.radio3);
		jibie=null;
		if(radio1.isChecked())	{jibie="1";		}else 
		if(radio2.isChecked())	{jibie="2";		}else
		if(radio3.isChecked())	{jibie="3";		}
		if(jibie==null){try{	showAlert("请选择客户级别");
		}catch (Exception e) {}return  false;}

		//检验上传后的图片名称
			if (ADD_KH_PIC.equals("1")){
				// pic_name stays empty until the camera returns RESULT_OK; "KH_"+user_name+".jpg"
				// is at least 7 characters, so any successful capture passes.
				if (pic_name.length() <5 ){
				try{showAlert("照片必须，请先拍照上传！");
				}catch (Exception e) {}
					return  false;
				}
			}
			
		return valid;
	}

private void submit() {
		
		setProgressBarIndeterminateVisibility(true);//子线程显示进度条
		// Built here on the UI thread because it reads views; the worker thread uses only this
		// final string.
		final String p_entity=makeEntity();
		
		// Start lengthy operation in a background thread
		new Thread() {
			public void run() {
    			SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
    			// Re-reads the session for the URL query; the body also carries the session read
    			// in onCreate.
    			String Msession=settings.getString("Msession", "");
	   	        String DATA_URL=config.http_https+config.get_ZDT_SERVER(getApplicationContext())
	   			+"/zdt/zzb_add_kh.jsp?"+"Msession="+Msession;
	   	        
	   	        String p_msg=p_entity; //获得要提交的客户信息
	   	        
	   	    	Message msg=new Message();//返回信息
	   			  try {//POST方式提交表单 
	   				result= config.httpPOST(DATA_URL,p_msg); 
	   				// A null reply becomes "" so startsWith cannot throw and the reply is handled
	   				// as code 2.
	   				if(result==null) result="";
	   			 
	   				if(result.startsWith("ok:")){//提交成功
	   						msg.what=1;
	   				      } else {msg.what=2;}
				
					}catch (Exception e) { msg.what=3;  }
	   			// Sent on every path, so the handler always re-enables the button.
	   			kh_addActivity.this.zzb_Handler.sendMessage(msg);
			     
			}
			
		}.start();
		
	}
	    
	
	 /**
	  * Shows a non-cancelable dialog whose only button just dismisses it.
	  */
	 private void showAlert(String err_message) {
			AlertDialog.Builder Dialog = new AlertDialog.Builder(this);
		Dialog.setMessage(err_message).setCancelable(false).setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							} });
			AlertDialog alert = Dialog.create();
			alert.show();
			
	 }                                     
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		// A cancelled or failed capture leaves pic_name as it was, so an earlier successful photo
		// still counts.
		if (resultCode != RESULT_OK)
			return;
		pic_name=pic_file_name;
	      
	    	}
		
 /**
  * Returns the raw, undecoded value of val_name from an "&k=v&k2=v2" string, or null if the key is
  * missing. Example: "&NAME=abc&TEL=1" with "TEL" finds index 9 and cuts at 9+1+3+1=14, giving
  * "1"; with no later "&" the value is trimmed, while values followed by "&" are returned
  * untrimmed.
  */
 public  String get_zd(String in_val,String val_name){	int in_ok,in_ok1;
		String p_ret;
		  in_ok=in_val.indexOf("&"+val_name+"=");
		 
		  if(in_ok<0) return(null);
		  p_ret=in_val.substring(in_ok+1+val_name.length()+1);
	
		  in_ok1=p_ret.indexOf("&");
		  if(in_ok1>=0) return(p_ret.substring(0,in_ok1));
		  else {return(p_ret.trim());}
	  }
}
