/*
 * Shows the full and short company names passed in the Intent extras, and its OK button opens
 * sys_A_XTBB_Activity with SYS_LB set to "1", then closes. While the screen opens, a worker thread
 * posts a CZ=ZZB_SQHTQX request built by makeEntity() to zzb_daibanshiyi.jsp. That thread stores
 * the reply in result and sends a code to zzb_Handler, whose only action is to hide the progress
 * spinner.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

//企业创建完成页面
public class set_guanli_zhuce_qyzh_ok_Activity extends Activity {

		private Handler       zzb_Handler;
		/**
		 * Written by the worker thread started in onCreate.
		 */
		String result ="";
		  
		private Button htqxOk;

		private EditText edit_msg;
        private EditText edit_title;	  
		private String title_str;
		
		private TextView txt_shuoming1; 
		private TextView beizhu_TextView;
		
	    private Button btnOk;
		private RatingBar ratingBar;
		private String name;
		private String pwd;
		
		
	 	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	 		// Both features must be requested before setContentView.
	 		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.set_guanli_zhuce_qyzh_ok_activity);
	        
	        config.err_program ="set_guanli_zhuce_qyzh_ok_Activity.java";
	        
	        // 沉浸布局
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				return insets;
			});
			
			
		   //*****************************
		   Button title_leftButton=(Button)this.findViewById(R.id.title_left);
		   title_leftButton.setOnClickListener(new View.OnClickListener(){  
		            @Override  
		            public void onClick(View arg0) {  
		            	finish();  
		            }  
		    });
		   
		   Button btn_centerButton=(Button)this.findViewById(R.id.title_center);
		   btn_centerButton.setText("已创建企业");
		   
		   Button btn_right=(Button)this.findViewById(R.id.title_right);
		   btn_right.setVisibility(View.GONE);  //隐藏右侧按钮
		   
			//*****************************
			
		    TextView txt_m1        =(TextView)this.findViewById(R.id.qiye_qc);          //企业全称
		    TextView txt_m2        =(TextView)this.findViewById(R.id.qiye_jc);          //企业简称
		    
		    // getStringExtra returns null when an extra is absent, and setText(null) shows an
		    // empty text.
		    txt_m1.setText( this.getIntent().getStringExtra("qiye_quancheng") );
		    txt_m2.setText( this.getIntent().getStringExtra("qiye_jiancheng") );
		    
		    //“确定”按钮动作
            btnOk = (Button) findViewById(R.id.btnOk);
	        btnOk.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	
	            	 Intent intent = new Intent();
	      	         intent.setClass(set_guanli_zhuce_qyzh_ok_Activity.this, sys_A_XTBB_Activity.class);
	      	         intent.putExtra("SYS_LB","1");
	      	         startActivity(intent);
	     			 // Closing here keeps Back in the next screen from returning to this page.
	     			 finish();
	            }
	        });	
	        
	 	    // The no-argument Handler uses the looper of the thread running onCreate, which is the
	 	    // main thread.
	 	    zzb_Handler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	            	
	            	// The message code is not read, so every outcome only hides the spinner.
	            	setProgressBarIndeterminateVisibility(false);
	            }
	        };		 
	 		
	 		// The spinner is shown before the thread starts and stays until the handler receives
	 		// the worker's message.
	 		setProgressBarIndeterminateVisibility(true);
			new Thread(){
 				public void run() {
 					// Unlike the creation request, this URL has no query string, and all
 					// parameters are in the body.
 					String uri_ok = config.http_https + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp";
 					String httpPost = makeEntity();
					Message msg = new Message();
 					try {
 						result = config.httpPOST(uri_ok,httpPost);
						
						// A null reply becomes "", which then counts as code 2.
						if(result==null){result="";};
						
						//检验结果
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
					// Sent after every outcome, including an exception, so the spinner is always
					// hidden.
					zzb_Handler.sendMessage(msg);
				}
	 		}.start();

	 	}
	 	
		/**
		 * Builds a body with an empty TITLE. For example, session "abc" gives
		 * "TITLE=&CZ=ZZB_SQHTQX&Msession=abc", and with no stored session the body ends in
		 * "Msession=".
		 */
		private String makeEntity(){
			
			 SharedPreferences cc = getApplicationContext().getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
 			 String Msession =cc.getString("Msession","");
			
			 String entity ="TITLE=";
			       entity +="&CZ=ZZB_SQHTQX";
				   entity +="&Msession="+Msession;        //会话标识
				   
			return entity;
		}

	  
	
}
