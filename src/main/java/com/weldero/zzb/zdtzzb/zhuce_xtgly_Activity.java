/*
 * Registers a new system administrator account and then logs it in, using two chained network
 * round trips. The OK button runs validate, and then submit posts makeEntity's form on a worker
 * thread. An "ok:" reply sends message 1 to zzb_Handler, which calls login_submit to post
 * login_makeEntity's fields. An "ok:" login reply sends message 8, whose branch parses the shared
 * result string with get_zd, saves the fields to "SETTING_PREF" and opens
 * set_guanli_zhuce_qyzh_Activity. The worker threads and the handler share result and
 * zc_submit_flag; any other reply becomes message 2, and an exception becomes message 3.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class zhuce_xtgly_Activity extends Activity {
    private EditText mphone,nicheng,xingming,user_name;
    private EditText mima,editcompany,tuijianzhe;
    private Button btnOk, btnCancel; 
    private RadioButton radioY,radioC,radioG;
    /**
     * result holds the raw reply of the latest POST; the worker threads write it before sending a
     * message, and the handler reads it on the main thread.
     */
    String err_msg = "",result="";
    private String type,remsg;
    private Handler zzb_Handler; 
    
    private String latitude,longitude;
    String imei="";

    /**
     * Set to 1 while a registration or login request is in flight, so submit ignores repeated
     * taps; each worker thread resets it to 0 before posting its message.
     */
    int zc_submit_flag = 0;

	String[] set_permission = { android.Manifest.permission.READ_PHONE_STATE};
    /*********************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so these two calls have to stay
        // ahead of it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zhuce_xtgly);
        config.err_program = "zhuce_xtgly_Activity.java";
		// Pads the content root by the system bar insets so the form is not drawn under the status
		// or navigation bar; the insets are returned unconsumed.
		ViewCompat.setOnApplyWindowInsetsListener(
				findViewById(android.R.id.content),
				(v, windowInsets) -> {
					Insets insets = windowInsets.getInsets
							(WindowInsetsCompat.Type.systemBars());
					v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
					return windowInsets;
				});

        setTitle("（1）注册系统管理员");
        Button BT_FH=(Button)findViewById(R.id.title_left);
        BT_FH.setOnClickListener(new OnClickListener(){   public void onClick(View v){  finish();}});  //返回 
        
        //标题
        ((Button) findViewById(R.id.title_center)).setText("（1）注册系统管理员");

        //右上角“确定”按钮无用
    	Button anniu=(Button)findViewById(R.id.title_right);	
		anniu.setVisibility(View.GONE);

		//注册用户
 		xingming=(EditText)findViewById(R.id.xingming);
        mphone=(EditText)findViewById(R.id.mphone); 
         nicheng=(EditText)findViewById(R.id.nicheng);   
        
        mima=(EditText)findViewById(R.id.mima);  
        
          
        user_name=(EditText)findViewById(R.id.user_name);  
 
        //获取手机串号
		 imei=config.getIMEI(this);
    	 	
        //读取系统错误提示
        err_msg = getString(R.string.net_err).toString();    

        /**********联网返回消息处理***************************************************************************/
        zzb_Handler = new Handler(new Handler.Callback() {
			@Override
            public boolean handleMessage(Message msg) {

                    if (msg.what == 1) {
                            login_submit();
 
                     }else if (msg.what == 8) {//登录成功

	            	    // Re-reads the form with spaces and newlines removed, the same cleaning
	            	    // makeEntity uses, so the saved phone matches the phone that was sent.
	            	    String User_name=mphone.getText().toString().replaceAll("\n","").replaceAll(" ","");
	            	    String xingming_str=xingming.getText().toString().replaceAll("\n","").replaceAll(" ","");
	            	    String nicheng_str=nicheng.getText().toString().replaceAll("\n","").replaceAll(" ","");
	            	    String mima_str=mima.getText().toString().replaceAll("\n","").replaceAll(" ","");
                       	
	            	    String u_name=user_name.getText().toString();
	            	    // An empty user name falls back to the cleaned phone number, as in
	            	    // login_makeEntity, so the saved login name is the one the server just
	            	    // accepted.
	            	    if (u_name.length()<=0){u_name=mphone.getText().toString().replaceAll("\n","").replaceAll(" ","");}
	            	    
	            	    // get_zd returns null for a field missing from the reply; the checks below
	            	    // turn user_lb, code and zt into empty strings in that case, while SJTB_FS
	            	    // and Msession get no such check.
	            	    String User_lb=get_zd(result,"user_lb");
	            	    String SPHNZY=get_zd(result,"code");
	            	    String ZT=get_zd(result,"zt");
	            	    String SJTB_FS=get_zd(result,"SJTB_FS");
	            	   
 		            	String ZC_TS=get_zd(result,"ZC_TS");
	            	    
 		            	 String YGSL=get_zd(result,"YGSL");
                         String KHSL=get_zd(result,"KHSL"); 
                         
                         
                         if(User_lb==null) {User_lb="";}
                         // Only a user category of zero or one character is kept; e.g. a reply
                         // containing &user_lb=X keeps "X", while &user_lb=XY stores an empty
                         // string.
                         if(User_lb.length()>1) {User_lb="";}
                         
                         if(SPHNZY==null) {SPHNZY="";}
                         if(ZT==null) {ZT="";}
 		            	 
		            	 String Msession=get_zd(result,"Msession");	            		 

		            	 
		            	//保存账号信息
	            		SharedPreferences SP_Configure;
	            		Editor Ed;
	            		// Written with commit, which blocks until the values are saved, so they
	            		// are stored before the next activity starts.
	            		SP_Configure = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	            		Ed = SP_Configure.edit();
	            		Ed.putString("user_name", u_name);
	            		Ed.putString("user_password", mima_str);
	            		Ed.putBoolean("checkBox", true);
	            		Ed.putString("SJTB_FS", SJTB_FS);
	            		Ed.putString("start_run", "start_run");

	            		Ed.putString("Msession", Msession);

	            	   Ed.putString("user_lb", User_lb);
	            	   Ed.putString("code", SPHNZY);
	            	   Ed.putString("phone", User_name);
	            	   // The imei key is cleared rather than set to the device value read earlier.
	            	   Ed.putString("imei", "");
	            	   Ed.putString("zt", ZT);
 	            	   Ed.putString("la", latitude);
		               Ed.putString("lo", longitude);
	            	   Ed.putString("wdwz", "");
	            	   	
	            	    Ed.commit();
	            	    
	     				Intent intent = new Intent();
	     				intent.setClass(zhuce_xtgly_Activity.this,set_guanli_zhuce_qyzh_Activity.class);
 	     				intent.putExtra("user_name", u_name);

	     				
	     				// The new activity receives the resolved login name, and this one finishes
	     				// so Back does not return to the registration form.
	     				zhuce_xtgly_Activity.this.startActivity(intent); 
	     				
	     				
	     				zhuce_xtgly_Activity.this.finish();
                 }   else if (msg.what == 2) {
                        // Exceptions from showing the dialog are swallowed so the progress
                        // indicator and OK button are still reset below.
                        try { showAlert("***2" + result); } catch (Exception err) {}
                    }  else if (msg.what == 3) {
                        try { showAlert("***3" + err_msg); } catch (Exception err) {}
                    }

                setProgressBarIndeterminateVisibility(false);
                btnOk.setEnabled(true);
                return true;
            }
        });

        /**************************************************************************************************/
        /**************************************************************************************************/

        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);
                                 
        // submit runs only after validate passes; on failure validate shows its own alert.
        btnOk.setOnClickListener(new OnClickListener() {     public void onClick(View v) {
        		if (validate()){submit(); }
             }
        });
        btnCancel.setOnClickListener(new OnClickListener() {   public void onClick(View v) {
        		// Reports RESULT_CANCELED with no data to any caller that started this activity
        		// for a result.
        		setResult(RESULT_CANCELED, null);
            	finish(); 
             }
        });


    }
    /**************************************************************************************************/
    /**************************************************************************************************/
    /**************************************************************************************************/
    private String makeEntity() {
         //去掉编号中的空格，回车
     	String User_name=mphone.getText().toString().replaceAll("\n","").replaceAll(" ","");
	    String  xingming_str=xingming.getText().toString().replaceAll("\n","").replaceAll(" ","");
	    String nicheng_str=nicheng.getText().toString().replaceAll("\n","").replaceAll(" ","");
	    String mima_str=mima.getText().toString().replaceAll("\n","").replaceAll(" ","");
   	
	    String u_name=user_name.getText().toString().replaceAll("\n","").replaceAll(" ","");

 		// The body starts with '&'. Phone, display name and nickname are URL-encoded with
 		// Uri.encode, while password and user name go in without encoding, minus spaces and
 		// newlines; validate has already limited these two to letters, digits and underscore.
 		String data_args = "&phone=" + Uri.encode(User_name); 
    	data_args += "&xingming=" + Uri.encode(xingming_str);//名称
    	data_args += "&nicheng=" + Uri.encode(nicheng_str);
    	data_args += "&email=";
    	data_args += "&mima=" + mima_str;
    	  	
    	data_args += "&user_name=" + u_name;
    	
    	//其他
       data_args += "&user_lb=X";
       // imei is the value refreshed at the start of submit.
       data_args += "&IMEI=" + imei;
       //手机版本
       data_args += "&VER_CODE=" + config.getVerName(); 
       //手机日期时间
       data_args += "&Client_rq=" + config.Client_rq; 

       data_args += "&os=android";    
       
       data_args += "&VER_CODE=";
       
       return data_args;
    }

    /**************************************************************************************************/

    private boolean validate() {
    	 //去掉编号中的空格，回车
     	String User_name=mphone.getText().toString().replaceAll("\n","").replaceAll(" ","");
	    String xingming_str=xingming.getText().toString().replaceAll("\n","").replaceAll(" ","");
	    String nicheng_str=nicheng.getText().toString().replaceAll("\n","").replaceAll(" ","");
	    String mima_str=mima.getText().toString();
	    String u_name=user_name.getText().toString();     //用户名

   		// Allowed characters for password and user name are ASCII letters, digits and underscore.
   		// Each character is looked up with indexOf, and the first one not found is shown in the
   		// alert; e.g. "abc 12" fails on the space.
   		String t_str="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKMLNOPQRSTUVWXYZ_";
   		int i,P1;
   		
	     // The password is checked without stripping, so a space or newline in it fails here. An
	     // empty password passes this loop and is caught by the length check further down.
	     for (i=0;i<mima_str.length();i++){P1=t_str.indexOf(mima_str.substring(i,i+1));
	         if (P1<0){try {showAlert("密码错，6-16位的数字、字母。" + mima_str.substring(i, i + 1));} catch (Exception err){} return false;}
    	 }
	     
	     // An empty user name is allowed because the phone number later stands in for it.
	     if (u_name.isEmpty()==false){
	    	 for (i=0;i<u_name.length();i++){
	    		 P1=t_str.indexOf(u_name.substring(i,i+1));
		         if (P1<0){try {showAlert("账号错，6-16位数字、字母。 " + u_name.substring(i, i + 1));} catch (Exception err){} return false;}
	    	 }
	     }
	 
		  
	// The checks run in order and stop at the first failure, so the user sees one alert at a time:
	// user name 6-16 characters if given, display name 2-16, phone exactly 11, nickname non-empty,
	// password 6-16.
	try {

	  if(u_name.isEmpty()==false){	
	      if ( (u_name.length() < 6)||(u_name.length() > 16)) {
	              showAlert("账号6-16位数字或字母，建议用qq、手机号作为用户名，避免忘记！注意：区分大小写，以后登录大小写必须正确。");
	              return false;
	        }
	  }
	      if (( xingming_str.length() < 2)|| (xingming_str.length() > 16)) {
	              showAlert("正确填写——显示名，可以是姓名，或企业简称，2-16字");
	              return false;
	        }
  	      // Only the length is checked, so any 11 characters pass, whether or not they are digits.
  	      if( User_name.length() != 11 ) {
	              showAlert("正确填写——手机号");
	              return false;
	       } 	 
		  if ((nicheng_str.isEmpty())){
	
	              showAlert("姓名——不能为空，2-8字");
                return false;
		  
		  }
	      if (( mima_str.length() < 6) || (mima_str.length() > 16)) {
	              showAlert("密码6-16位的数字或字母，本系统区分大小写，登录时大小写要正确。");
                return false;
	      }
	      

       } catch (Exception err_msg){
       }
      return true;
    }


    // 简单的邮箱验证，其中的正则表达式还可以填写更复杂的
    private boolean checkEmail(String email) {
        Pattern pattern = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher mc = pattern.matcher(email);
        return mc.find();
    }
    /**************************************************************************************************/

    private void submit() {
    	
    	 imei=config.getIMEI(this);
    	 
         // The wait toast appears even when the guard below drops a repeated tap.
         Toast.makeText(getApplicationContext(), "请稍等...", Toast.LENGTH_SHORT ).show();
    	 
         // Blocks a second request while one is in flight; only the worker thread resets the flag.
         if (zc_submit_flag == 1){return;}  else {   zc_submit_flag = 1;   }
         btnOk.setEnabled(false);
        setProgressBarIndeterminateVisibility(true);

        new Thread() {  public void run() {
                // Network I/O runs off the main thread, and the handler receives the outcome as a
                // Message.
                String url = config.http_https+ config.ZDT_SERVER + "/zdt/ywy_zhuce.jsp";
                String data = makeEntity();

                Message msg = new Message();
                try {
                	result = config.httpPOST(url, data);
                	
                	
                	// A null reply is treated as an empty one, which then counts as an error.
                	if (result == null) {result = "";}
                	
                	
                	        // Only a reply that begins with ok: counts as success and triggers the
                	        // login step; any other text is shown to the user as message 2, and an
                	        // exception maps to message 3.
                	        if (result.startsWith("ok:")) {   msg.what = 1; 
                	        }   else {  
                	            	                  msg.what = 2;// 出错
                	                                 
                	                }
                } catch (Exception e) {   msg.what = 3;}

                // Reset before posting, so by the time the handler runs, a new submit would be
                // accepted.
                zc_submit_flag = 0;
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }

    @SuppressWarnings("unused")
    private void showAlert(String msg1) {
        // A modal alert with one button that only closes it; because it is not cancelable, Back
        // cannot dismiss it.
        Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg1).setCancelable(false).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    private void showAlert_permission(String msg) {
        Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	
                      	return;
                    }
                });
        
        AlertDialog alert = builder.create();   
        
        // Also blocks dismissal by touching outside the dialog, so only the button closes it.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        
        
   
    }
    
    
    /**
     * Offers to open the system app details page for this package, where permissions can be
     * changed; the second button only closes the dialog.
     */
    private void showAlert_qx(String msg) {
        Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("设置",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	//跳转系统授权页
                    	Uri packageURI = Uri.parse("package:" + getPackageName());
               		  Intent intent = new Intent(
               		    Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
               		  startActivity(intent); 
                    	
                    }
                });
        
         builder.setNegativeButton("不设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
          	
            }
        });
        
        
         AlertDialog alert = builder.create(); 
         alert.setCancelable(false);
         alert.setCanceledOnTouchOutside(false);
         alert.show();
         
    }
    
    /**************************************************************************************************/
    
    String login_makeEntity() {
 	    // Password and user name go in untrimmed and unencoded here, but an empty user name still
 	    // falls back to the cleaned phone number.
 	    String pass_word=mima.getText().toString();
	    String u_name=user_name.getText().toString();    //用户名
	    if (u_name.length()<=0){u_name=mphone.getText().toString().replaceAll("\n","").replaceAll(" ","");}
	    
	    //允许模拟定位
	    Boolean Mock=false;
	    String   a_mock="";
	    if (Mock){a_mock="1";} else {a_mock="0";}

	    String imei=config.getIMEI(this);
	    
   		 //读取上次保存的账号信息
		 SharedPreferences SP_Configure;
		 // Reads the account saved by an earlier login from the same "SETTING_PREF" file that the
		 // handler later writes.
		 SP_Configure = this.getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);
		 String user_name= SP_Configure.getString("user_name", "");
		 String ls_imei= SP_Configure.getString("ls_imei", "");
	    
        //替换过的用户名
		String old_user="";
		// old_user_name is prepended only when a different, non-empty account was saved before;
		// e.g. saved tom001 and typed tom002 give &old_user_name=tom001&user_name=tom002.
		if ((user_name.equals(u_name)==false)
		  &&(user_name.length()>0)){old_user="&old_user_name="+user_name;}

    	String data_args = old_user+"&user_name="+u_name;
    	data_args +="&user_password="+pass_word;	  
    	data_args +="&lo="+"";
       	data_args +="&la="+"";
       	data_args +="&ls_imei="+"";
       	data_args +="&imei="+imei;
       	data_args +="&imsi="+"";
       	data_args +="&manyou="+"";
       	data_args +="&zc_phone="+"";
       	data_args +="&wdwz="+"";
    	data_args += "&QD_ZSBTS=1";
    	
    	//其他标志
    	data_args += "&KHLB_D=";  
    	//手机版本
    	data_args += "&VER=" + config.getVerName(); 

    	data_args += "&Mock=" + a_mock;
    	
    	//wifi的ssid bssid
    	    	data_args += "&wifi_ssid=";
    	data_args += "&wifi_bssid=";    

    	//root 标志，0正常，1root
    	String is_root="0";
 		// Boolean.valueOf(false) is never true, so isRoot is always 0.
 		if(Boolean.valueOf(false)) {is_root="1" ;} 	 
 		data_args += "&isRoot="+is_root;
 		
        // The OS release, model and brand from android.os.Build are sent as given, without
        // encoding.
        String RELEASE1 = Build.VERSION.RELEASE; 
        String model1 = Build.MODEL; 
        String Brand1 = Build.BRAND; //品牌
 
        
     	//运营商
	    String NetworkOperatorName="";
    
	    data_args += "&NetworkOperatorName="+NetworkOperatorName;
	    
    	data_args += "&BRAND=" + Brand1;//手机品牌
    	data_args += "&Model=" + model1;//手机型号
    	data_args += "&RELEASE=" + RELEASE1;
 
    	data_args += "&Client_rq="+config.Client_rq;    //手机日期时间
    	data_args += "&QUDAO=*";    //渠道商
    	data_args +="&getui_clientid=";

       return data_args;  
    }
    
    /**
     * Builds a shorter login body than login_makeEntity, with location fields and the imei value
     * reused for manyou; login_submit does not call it.
     */
    private String login_makeEntityx() {
 	    String pass_word=mima.getText().toString();
	    String u_name=user_name.getText().toString();    //用户名
	    
	    
	    if (u_name.length()<=0){u_name=mphone.getText().toString().replaceAll("\n","").replaceAll(" ","");}

    	String data_args = "&user_name="+u_name;
    	data_args +="&user_password="+pass_word;
    	data_args +="&lo="+longitude;
    	data_args +="&la="+latitude; 
       	data_args +="&imei="+imei;  
       	data_args +="&manyou="+imei;  
    	data_args += "&zc_phone=";
    	data_args += "&wdwz"; 

  
    	data_args += "&QD_ZSBTS="+"1";
    	data_args += "&VER="+config.getVerName();
    	data_args += "&Client_rq="+config.Client_rq; 
    	data_args += "&os=android";
    	
       return data_args;  
    }
    
    //登录
    private void login_submit() {
           // Called from the handler on the main thread after registration succeeds; it sets the
           // in-flight flag like submit does but has no guard of its own.
           setProgressBarIndeterminateVisibility(true);
           zc_submit_flag=1;
           //进线程，上传和下载
           new Thread() {  public void run() {
           	String  url = config.http_https + config.ZDT_SERVER + "/zdt/m_phone_login.jsp";
          	String  data = login_makeEntity();
          	
           	Message msg = new Message();
            try {
                   result = config.httpPOST(url, data);
                   if (result== null) {result = "";}
                   
                        // The flag is cleared on both the success and the exception path before
                        // the message is posted.
                        zc_submit_flag=0;  
                        // An ok: reply becomes message 8, whose handler branch parses this same
                        // result with get_zd.
                        if (result.startsWith("ok:")){    msg.what = 8;  //登录成功
                        }  else {
                             //出错
                            msg.what = 2;
                            }

            }   catch (Exception e) {  zc_submit_flag=0;  msg.what = 3; }
  	        zzb_Handler.sendMessage(msg);
           }  }.start();
       }  
    /**************************************************************************************************/
    //从返回串中取字段值
	public String get_zd(String data_args,String zd_str){
			// Returns the value of field zd_str in text shaped like ...&key=value&... It finds the
			// first "&key=", takes the text after it and cuts at the next '&', trimming only when
			// the value runs to the end; it returns null when the key is absent. E.g. for
			// "ok:&code=12&zt=1", key code gives "12" and key zt gives "1".
			String mystr,v_str=null;
								
			mystr="&"+zd_str+"="; 	
			int  index=data_args.indexOf(mystr);    

			// The key needs a leading '&', so a field at the very start of the text without one is
			// not found.
			if (index<0) {v_str=null; } else
			{
				v_str=data_args.substring(index+mystr.length());
				
		         data_args=v_str;
		   		 index=data_args.indexOf("&");
		   		 
		   				 
		   		 if (index>=0) {v_str=data_args.substring(0,index);}
		   		 else{v_str=data_args.trim();}
			}  
			

	         return	v_str;
		}
}
