/*
 * Shows an alert screen whose buttons log an action string and then open phone settings, open a
 * support page, or close. Each log entry is send_str plus a suffix, and it is skipped when
 * send_str is empty. onCreate also starts a background thread that posts an APP_RUN_ERR report
 * with the stored session. The reply is kept only in a local and never reaches the UI.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ts_set_phone_Activity extends Activity {
	private Button btnOk;
	private Button btnCancel;
	private EditText edit_msg;
	private EditText edit_title;
	private RatingBar ratingBar;
	private String title_str;
	private String name;
	private String pwd;
	private TextView txt_shuoming1;
	private TextView beizhu_TextView;
	/**
	 * Prefix for the action log; onCreate sets it to "ts_set", so entries read like "ts_set-进入设置".
	 */
	String send_str="";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_set_phone_activity);
		config.err_program = "ts_set_phone_Activity.java";
		View contentView = findViewById(android.R.id.content);
		ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
			Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
			return insets;
		});
		setTitle("定位异常告警");
		SharedPreferences settings = getApplicationContext().getSharedPreferences(
		            "SETTING_PREF", Context.MODE_MULTI_PROCESS);
		String ZHZT=settings.getString("ZHZT", "");
		send_str="ts_set";
		Intent t=this.getIntent();
		String xtgly=t.getStringExtra("xtgly");
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
			   // This screen is not finished, so back returns here from the settings screen.
			   if(send_str.length()>0)
				   config.set_cz_list(send_str+"-进入设置");
			   Intent it = new Intent();
			   it.setClass(ts_set_phone_Activity.this, phone_set_android_Activity.class);
			   startActivity(it);
			}				
		});
        Button btnKF = (Button) findViewById(R.id.btnKF);
        btnKF.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					 if(send_str.length()>0)
						 config.set_cz_list(send_str+"-我要客服");
					try{
						String kefu ="/m/kefu.jsp";
					    // Built from the config.ZDT_SERVER field and http_https, giving e.g. the
					    // scheme, then the server, then "/m/kefu.jsp"; any failure opening it is
					    // ignored.
					    kefu = config.http_https+ config.ZDT_SERVER+ kefu;
						config.zzb_open_url_activity(ts_set_phone_Activity.this,kefu);
					}catch(Exception ex){};
				}
		});
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Logs "ts_set-退出" before closing.
				if(send_str.length()>0)
					config.set_cz_list(send_str+"-退出");
				finish();
			}				
		});
        //=========线程====================
        new Thread(){
    	      // Runs off the main thread so the network call does not block the UI.
    	      public void run(){
     		      SharedPreferences settings = getApplicationContext().getSharedPreferences(
    		            "SETTING_PREF", Context.MODE_MULTI_PROCESS);
    		      String session = settings.getString("Msession", "");
    		      String url="http://"+ config.ZDT_SERVER +"/zdt/zzb_ml4.jsp?Msession="+ session+"&CZ=APP_RUN_ERR&flag=2";
    		      String msg="";
    		      try{
    		    	  msg=config.httpPOST(url,"");
    		    	  // A null reply becomes "" so the startsWith check cannot throw.
    		    	  if(msg==null) msg="";
    		    	  if(msg.startsWith("ok:")){
    		    		   // Strips the success prefix, e.g. "ok:done" becomes "done".
    		    		   msg=msg.substring(3);
    		    	  }
    		      }catch(Exception e){};
    	      }
       }.start();
	   //=========线程结束=====================		
	}
}
