/*
 * Offers a user who has not finished setting up a company two choices: open
 * set_guanli_zhuce_qyzh_Activity to create one, or delete the account. Delete reads Msession and
 * user_name from SETTING_PREF and shows the user name in a confirm dialog. On confirm, a worker
 * thread sends a DEL_USER_NAME request with the session in the query and an empty body. The worker
 * stores the reply in result and sends code 1, 2 or 3 to zzb_Handler. The handler toasts and
 * closes on code 1, otherwise shows the reply or the network error text, and always hides the
 * spinner.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

//未完成企业创建时的帮助页面：创建企业或删除账户

public class set_xtgly_wwc_help_Activity extends Activity {

       private Handler       zzb_Handler;
       /**
        * Set on each delete click and then read by the worker thread to build the URL.
        */
       private String Msession;
		
	    private Button cjBtn;
	    private Button delBtn;
	    
		/**
		 * Filled in onCreate from R.string.net_err and shown for code 3.
		 */
		String err_msg="";
		String result ="";
		
	    private Button btnCancel;
	    
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Must be requested before setContentView.
	        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	        setContentView(R.layout.set_xtgly_wwc_help_activity);

	        config.err_program ="set_xtgly_wwc_help_Activity.java";
	        
	        // 沉浸布局
	 		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
	 			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
	 			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
	 			return insets;
	 		});


			//异常时代码所显示的错误提示
					
			err_msg=this.getString(R.string.net_err).toString();
			
	        // Built in onCreate, so handleMessage runs on the main thread.
	        zzb_Handler = new Handler(new Handler.Callback() {
	            @Override
	            public boolean handleMessage(Message msg) {
	                // Code 1 means the reply starts with "ok:", code 2 means any other reply, and
	                // code 3 means the request threw.
	                if (msg.what == 1) {
	                	 
	                	 // The toast uses the application context, so it stays visible after this
	                	 // screen finishes.
	                	 Toast.makeText(getApplicationContext(), "已删除您的账户！", Toast.LENGTH_LONG).show();
	                	 finish();
	                }else if (msg.what ==2){
	                	try
	                	{
	                		// An exception from showing the dialog is swallowed so the spinner is
	                		// still hidden below.
	                		showAlert(result);
	                	}
		               catch(Exception ee)
		               {
		            	   
		               }
	                }else if (msg.what ==3){
	                	try
	                	{
	                		showAlert(err_msg);
	                	}
		               catch(Exception eee)
		               {
		            	   
		               } 
	                }
	                // Runs for every code.
	                setProgressBarIndeterminateVisibility(false);
	                return true;
	            }
	        });
	        
	        
	        //******************************************
            cjBtn = (Button) findViewById(R.id.cj);
	        cjBtn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	               
	            	//跳转到创建企业账户
	                Intent it = new Intent(set_xtgly_wwc_help_Activity.this, set_guanli_zhuce_qyzh_Activity.class);
	                startActivity(it);
	                // Closing here means this help page does not remain under the creation form.
	                finish();

	            }
	        });	
	        
	        
	        //*******************************************
            delBtn = (Button) findViewById(R.id.del);
	        delBtn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	               
	            	SharedPreferences cc;    

	            	// Reading the preferences at click time picks up the current session and user
	            	// name.
	            	cc = config.context.getSharedPreferences("SETTING_PREF",Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);  //找到存盘参数
	                Msession =cc.getString("Msession","");       
	                String user_name =cc.getString("user_name","");

	            	//删除账户 
	                AlertDialog a = new AlertDialog.Builder(set_xtgly_wwc_help_Activity.this).setTitle("确实删除？").setMessage(user_name).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        // Only this button sends the delete. The dialog's message is the stored
                        // user_name, which is empty if none is saved.
                        public void onClick(DialogInterface dialog, int whichButton) {      

             			  
             			         // Shown here and hidden by the handler for any code.
             			         setProgressBarIndeterminateVisibility(true);
   					  
                				 new Thread(){
           			 				public void run() {
           			 					// The server comes from config.get_ZDT_SERVER, and the
           			 					// session is placed raw in the query. For example, session
           			 					// "abc" gives
           			 					// "...zzb_daibanshiyi.jsp?Msession=abc&CZ=DEL_USER_NAME".
           			 					String uri_ok = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=DEL_USER_NAME";
           			 					String httpPost = "";
           								Message msg = new Message();
           			 					
           			 					try {
           			 						// A null reply makes startsWith throw, and the catch
           			 						// turns that into code 3.
           			 						result = config.httpPOST(uri_ok,httpPost);
           			 						
           			 						
           									//网络正确后判断服务器返回是否正确
           									if (result.startsWith("ok:"))
           									{
           										msg.what   = 1;
           									}
           									else
           									{
           										msg.what   = 2;
           									}

           								} catch (Exception e) {
           									msg.what   = 3;
           								}
           								zzb_Handler.sendMessage(msg);
           							}
           						}.start();   
           			
             			
             				   
                        }
                    })
                    
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        // Does nothing, so the account is kept and the dialog closes.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	
                        	
                        }
                    })
                    .create();
	                a.show();
	            }
	        });	
	   
	 	
	 	}//onCreate
	 	

	 	private void showAlert(String message) {  
	    	
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        // The dialog is not cancelable, so only 确定 closes it.
	        builder.setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int id) {  
	            	
	            }  
	        });  
	        AlertDialog alert = builder.create();  
	        alert.show();  
	  	  
	    }

	
}
