/*
 * Lets a user get a trial account by entering a phone number and choosing an edition, then posts
 * the request to the server and shows the reply. The edition spinner stores a code in BB through
 * two parallel arrays, and typing in the phone field fills three labels with the account names
 * built from it. OK checks the input, may ask before replacing the stored login, then calls
 * submit. submit builds the form body with makeEntity on a background thread, keeps the reply in
 * result, and passes a status code to zzb_Handler, which shows it on the main thread.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class zhuce_ty_zh_Activity extends Activity {
	private EditText phone;
	private Button btnOk;
	private Button btnCancel;
	private Button btnZP;
	private String BB;
	private Spinner BB_sp;
	/**
	 * Parallel to sp_value by index: position 0 is the prompt entry and maps to "-", which the OK
	 * check rejects; positions 1 to 4 map to the codes "0" to "3".
	 */
	private static String[] sp_arr = new String[]{"-","0", "1","2","3"};
	private static String[] sp_value = new String[]{"请选择版本：","普及版","专业版","定位版","工单版"};
	private Handler zzb_Handler;
	String err_msg = "";
	/**
	 * Written by the submit thread before it sends its message and read by zzb_Handler afterwards,
	 * so the handler always sees the reply of the request that posted the message.
	 */
	private String result;
	TextView G_name;
	TextView Y_name;
	TextView MM;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_ty_zh_activity);
		config.err_program = "sub_config_kqgl_Activity.java";
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
				(view, insets) -> {
					Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					view.setPadding(i.left, i.top, i.right, i.bottom);
					return insets;
				});
		setTitle("免注册，获取体验账号");
		err_msg = getString(R.string.net_err).toString();
		// Status codes come from submit: 0 means the server replied "ok:" and the success dialog
		// closes the screen; 2 shows the server's own reply; 3 means the request threw and shows
		// the network error text.
		zzb_Handler = new Handler(msg -> {
              if (msg.what==0){
				  String tmp_msg=result+"\n体验中，若需帮助，请再次进入本页面，点击“操作帮助”按钮。\n或电话联系示例公司客服400-0000-000";
				  showAlert_finish(tmp_msg);
			  }else{
				 if (msg.what==2){
					 try{
						 showAlert(result);
					 }catch (Exception e){

					 }
				 }else if(msg.what==3) {
					 try{
						 showAlert(err_msg);
					}catch (Exception e){

					 }
				 }
			  }
             return true;
           });
		
	    BB_sp = (Spinner) this.findViewById(R.id.GLZ_WZJK_sp);
		
	    // 建立Adapter并且绑定数据源
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	            android.R.layout.simple_spinner_item, sp_value);
	    // 绑定 Adapter到控件
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    BB_sp.setAdapter(adapter);
	    BB_sp.setSelection(0);
	    BB_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	      public void onItemSelected(AdapterView<?> arg0, View arg1, 
	                                 int arg2, long arg3) {
			  // arg2 is the spinner position, so choosing the second entry (index 1) sets BB to
			  // "0".
			  BB=sp_arr[arg2];

	       } 
	       public void onNothingSelected(AdapterView<?> arg0) {
	        Toast.makeText(zhuce_ty_zh_Activity.this, "没选中", Toast.LENGTH_LONG).show();
	       }
	       });
	    
		this.btnOk=(Button)this.findViewById(R.id.btnOk);
	    this.btnCancel=(Button)this.findViewById(R.id.btnCancel);
		this.phone=(EditText)this.findViewById(R.id.phone);
		this.G_name=(TextView)this.findViewById(R.id.G_name);
		this.Y_name=(TextView)this.findViewById(R.id.Y_name);
		this.MM=(TextView)this.findViewById(R.id.MM);
		this.btnOk.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View view) {				
				    String phone_str=zhuce_ty_zh_Activity.this.phone.getText().toString();
				    // Only lengths 11 and 12 pass; for example a 10-digit entry shows the toast
				    // and sends nothing.
				    if (phone_str.length()<11 || phone_str.length()>12){
				       Toast.makeText(getApplicationContext(), "正确输入手机号", Toast.LENGTH_LONG).show();
					}else{
						// The placeholder code "-" is not contained in "0123", so the user must
						// pick a real edition first.
						if (!"0123".contains(BB)){
							Toast.makeText(getApplicationContext(), "请选版本", Toast.LENGTH_LONG).show();
						}else{					   
						   SharedPreferences ZDT_Setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
						   String Old_user_name=ZDT_Setting.getString("user_name", "");
						   // A confirmation is needed only when another account is already stored;
						   // if the stored name already equals "Y" plus this phone, or none is
						   // stored, the request goes out directly.
						   if (!Old_user_name.isEmpty() && !Old_user_name.equals("Y"+phone_str)){
							   new AlertDialog.Builder(zhuce_ty_zh_Activity.this)
								   .setTitle("确实要获取体验账号？")
								   .setMessage("您正在登录" + Old_user_name + "，获取体验账号，会将这个账号踢下线。")
								   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
									   public void onClick(DialogInterface arg0, int arg1) {
										   submit();
									   }
								   })

								   .setNeutralButton("取消", new DialogInterface.OnClickListener() {
									   public void onClick(DialogInterface arg0, int arg1) {
									   }
								   })
								   .create().show();
						   }else{
							   submit();
						   }
						}
					}
	          }
	       });	  
		phone.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the names the trial account will use: phone 13800000000 gives
				// G13800000000, Y13800000000 and the same digits as the password label.
				String phone_str=zhuce_ty_zh_Activity.this.phone.getText().toString();
				if (phone_str.length()>0){
					 G_name.setText("G"+phone_str);
					Y_name.setText("Y"+phone_str);
					MM.setText(phone_str);
				}else{
					G_name.setText("");
					Y_name.setText("");
					MM.setText("");
				}
			}
		});


		
	    this.btnCancel.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {				
				  // Cancel returns RESULT_CANCELED with no data to the calling activity.
				  zhuce_ty_zh_Activity.this.setResult(RESULT_CANCELED, null);
				  finish();   
	    	    }
	    });                                                                   			
		btnZP=(Button)this.findViewById(R.id.btnZP);
		btnZP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});
		Button btnHelp=(Button)this.findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Uri uri = Uri.parse("http://www.help.example/m/m_zzb_ty_zh_czsm.jsp");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	}	

	/**
	 * Builds a URL-form-style body, for example phone 13800000000 with edition "1" gives
	 * phone=13800000000&BB=1&CZ=ADD_TY_ZH&Msession= followed by the stored session.
	 */
	private String makeEntity() {
		String xml="";
		xml="phone="+phone.getText().toString();
		xml=xml+"&BB="+BB;
		xml=xml+"&CZ=ADD_TY_ZH";		
		SharedPreferences ZDT_Setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		xml=xml+"&Msession="+ZDT_Setting.getString("Msession","");
		String Old_user_name=ZDT_Setting.getString("user_name","");
		if (Old_user_name==null) Old_user_name="";
		// old_user_name is sent under the same rule used for the OK confirmation: only when a name
		// is stored and it is not this phone's Y account.
		Boolean  exp1 = !Old_user_name.equals("Y"+phone.getText().toString());
		if (exp1  &  (Old_user_name.length()>0)) 
			 xml=xml+"&old_user_name="+Old_user_name;
		return xml;
}	

		
	private void submit() {
		new Thread() {		 			
		public void run() {	 			    
  		   // The request runs off the main thread, so the dialogs are shown by zzb_Handler rather
  		   // than here.
  		   String ACTION = config.http_https+config.ZDT_SERVER+"/zdt"+"/register_tyzh.jsp";
		   String postStr=makeEntity();
     	   Message message = new Message();
		   try {
		     result=config.httpPOST(ACTION,postStr);
	         // A null reply is turned into an empty string so the startsWith check below falls
	         // into the status 2 branch.
	         if (result==null) result="";
		     if (result.startsWith("ok:")) {
		        //注册成功
				 message.what = 0;    
				  SharedPreferences ZDT_Setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				  String Old_user_name=ZDT_Setting.getString("user_name","");
				  if (Old_user_name==null) Old_user_name="";
				  // On success the stored login becomes "Y" plus the phone with an empty password,
				  // written with commit so it is saved before the handler reacts; an identical
				  // stored name is left as is.
				  if (!Old_user_name.equals("Y"+phone.getText().toString())){
					  ZDT_Setting.edit().putString("user_name","Y"+phone.getText().toString()).putString("user_password","").commit();
				  }
		     }else{
				 message.what = 2;         
		     }
		   }catch (Exception e){
			   message.what = 3;    
		   }
       	   zzb_Handler.sendMessage(message);
      }
     }.start();
    }	
	
	/**
	 * The dialog cannot be cancelled with Back and only closes through its button, keeping the
	 * screen open.
	 */
	private void showAlert(String Message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Message)
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		    	   }
		   	   });
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/**
	 * Same dialog as showAlert, but its button also finishes the activity, used only for the
	 * success case.
	 */
	private void showAlert_finish(String Message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Message)
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
						finish();
		    	   }
		   	   });
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/**
	 * Returns the value of a key in an &-separated string, or null when the key is missing; keys
	 * must be preceded by "&", so a key at the very start is not found.
	 */
	public String get_zd(String string,String zdm_en){	
		 int i=string.indexOf("&"+zdm_en+"=");
		 if (i<0) return null;
		 // Skips the "&", the key and the "=": for "&a=1&b=2" with key "b", i is 4 and the rest
		 // starts at 7, giving "2".
		 String rest = string.substring(i+zdm_en.length()+2);	
		 int j = rest.indexOf("&");
		 if (j>=0)       
		  return rest.substring(0,j);
		 else
		  return rest.trim();
	  }
}
