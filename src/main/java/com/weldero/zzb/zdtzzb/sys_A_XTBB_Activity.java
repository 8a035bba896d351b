/*
 * Lets the user choose a version code and sends the choice to the server. onCreate preselects a
 * radio button from the stored BB preference. OK starts a worker thread that maps the checked
 * button to a type code and posts it with the session. The thread reports to zzb_Handler as
 * message 1, 2 or 3, and the handler either closes the screen or shows an alert. When the SYS_LB
 * extra is "1", OK reads "确定", Cancel is hidden and success closes without a toast.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class sys_A_XTBB_Activity extends Activity {
	private String SYS_LB;
	private ProgressBar pb;
	private EditText mphone;//手机
	private EditText nicheng;//昵称
	private EditText editcompany;//公司
	private String latitude;
	private String longitude;
	
	private EditText xingming;//
	private EditText mima;//密码
	private EditText tuijianzhe;//推荐者
	String err_msg="";
	int bbVersion=0;
	String Msession="";
	/** 服务器请求结果 */
	private String result;
	private String type;
	private Handler zzb_Handler;
	private Button btnOk;
	/** 取消 **/
	private Button btnCancel;
	private Button btnZP;
	
	private String remsg;
	
	private RadioButton radioD;
	private RadioButton radioP;
	private RadioButton radioZ;
	private RadioButton radio3;
	
	private RadioButton radio4;
	private RadioButton radio5;
	
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the indeterminate-progress
		// feature is what setProgressBarIndeterminateVisibility toggles while the request runs.
		requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS); 
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_a_xtbb_activity);
		
		

		config.err_program="sys_A_XTBB_Activity.java";
		View mainView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
		/** 返回 **/
		Button title_left = (Button)this.findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
	  
            	  sys_A_XTBB_Activity.this.finish();
            	  
              }
          }
		);
		
		Button title_center = (Button)this.findViewById(R.id.title_center);
  		title_center.setText("选择要用版本");
		
		Button title_right = (Button)this.findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);
		
		
		Intent intent = getIntent();
		SYS_LB = intent.getStringExtra("SYS_LB");
		// A missing extra becomes "", so the later equals("1") checks cannot throw and treat the
		// screen as the normal flow.
		if( SYS_LB == null ){SYS_LB="";}
		
		SYS_LB.equals("1");
 		    
		radioD=(RadioButton)this.findViewById(R.id.radioD);
		 radioP=(RadioButton)this.findViewById(R.id.radioP);
		 radioZ=(RadioButton)this.findViewById(R.id.radioZ);
		 radio3=(RadioButton)this.findViewById(R.id.radio3);
		 
		 radio4=(RadioButton)this.findViewById(R.id.radio4);
		 radio5=(RadioButton)this.findViewById(R.id.radio5);
		 
		 
		 //获得分享的preferences
	 	SharedPreferences userPrefs=this.getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS); //SHARED模式启动
	 	
	 	
        bbVersion=userPrefs.getInt("BB", 0);
        Msession=userPrefs.getString("Msession", "");
        
       // Code to button: 0 radioP, 1 radioZ, 2 radioD, 3 to 5 radio3 to radio5, the reverse of the
       // mapping in the OK thread. Any other value leaves every button unchecked.
       if(bbVersion==0) radioP.setChecked(true);
       else if(bbVersion==1) radioZ.setChecked(true);
       else if(bbVersion==2) radioD.setChecked(true);
       else if(bbVersion==3) radio3.setChecked(true);
       else if(bbVersion==4) radio4.setChecked(true);
       else if(bbVersion==5) radio5.setChecked(true);
       
		
		
		
		btnOk = (Button)this.findViewById(R.id.btnOk);
		if(SYS_LB.equals("1"))  btnOk.setText("确定");
		
		err_msg=this.getString(R.string.net_err).toString();
		
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views;
		// it first re-enables OK and hides the spinner.
		zzb_Handler = new Handler(
			 new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					btnOk.setEnabled(true);
					setProgressBarIndeterminateVisibility(false);
				
					if(msg.what == 1){
						if(SYS_LB.equals("1"))  sys_A_XTBB_Activity.this.finish();
					    else {
					    	Toast.makeText(getApplicationContext(), "成功，请重新登录！", Toast.LENGTH_LONG).show();
					    	finish();
					    }  
					}
					else
						if(msg.what == 2){
						// Message 2 means the reply was null or lacked the "ok:" prefix, and the
						// reply text is shown; a failure to show the dialog is ignored.
						try {
						showAlert(result);}catch(Exception exx){}
						}
						else
							if(msg.what ==3){
							
							try {
							// Message 3 means the request threw; the net_err string resource is
							// shown instead.
							showAlert(err_msg);}catch(Exception exx){}
							}
					return true;
				}
		 }
		);
		
		
		/** 取消 **/
		btnCancel = (Button)this.findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	
            	  setProgressBarIndeterminateVisibility(true);
          	  
          	  // The network call runs on this thread to keep the UI thread free. It writes type
          	  // and result before sendMessage, and the handler reads result afterwards.
          	  new Thread(){
          		public void run() { 
  					  
  					Message msg;
  					msg = new Message();
  					
  					// type stays null when no button is checked, and concatenation then sends
  					// TYPE=null.
  					type =null;
  					
  					
  				if(radioP.isChecked()){type="0"; }
  				
  				else
  					if(radioZ.isChecked()){ type="1";}
  				else 
  					if(radioD.isChecked()){type="2"; }  
  			
  				else 
					if(radio3.isChecked()){type="3"; }
  				
  				
				else 
					if(radio4.isChecked()){type="4"; }
				
				else 
					if(radio5.isChecked()){type="5"; }
  				
				
  				// Example: radioZ checked and session S give
  				// ...zzb_daibanshiyi.jsp?Msession=S&CZ=SYS_A_CXBB&TYPE=1; the POST body is empty,
  				// so every parameter is in the query string.
  				String urlStr=config.http_https + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession="+Msession
				+"&CZ=SYS_A_CXBB&TYPE="+type;
		
		
  					try {
  					
  						result=config.httpPOST(urlStr,"");
  						if(result!=null&&result.startsWith("ok:"))
  						msg.what = 1;
  					else
  						{
  						msg.what = 2;
  						
  						}
  					
  					} catch (Exception e) {
  						msg.what = 3;
  					}
  			zzb_Handler.sendMessage(msg);//会导致自动执行：handleMessage(Message msg) {
  		}}.start();
              }});
		// In the SYS_LB "1" flow there is no Cancel; leaving without confirming needs the title
		// back button.
		if(SYS_LB.equals("1"))  btnCancel.setVisibility(Button.GONE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  
            	  // Cancelling sends nothing to the server.
            	  Toast.makeText(getApplicationContext(), "未改变设置！", Toast.LENGTH_LONG).show();
            	  sys_A_XTBB_Activity.this.finish();
            		
              }
          });
		btnZP=(Button)this.findViewById(R.id.btnZP);
		btnZP.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  
              String uriStr=config.http_https+config.ZDT_SERVER+"/m/m_zzb_bbgn.jsp";
              Uri uri= Uri.parse(uriStr);
             
               
              // ACTION_VIEW hands the page to whichever app handles the URI, outside this app.
              Intent intent = new Intent(Intent.ACTION_VIEW,uri);
              startActivity(intent);
              
            		
              }
          });
		  Button btnFEE=(Button)this.findViewById(R.id.btnFEE);
		  btnFEE.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent Intent1=new Intent();
				
				String uriStr=config.http_https + config.ZDT_SERVER+"/zzb_rhgm.jsp";
	              Uri uri= Uri.parse(uriStr);
	              
	      		Intent1 = new Intent(Intent.ACTION_VIEW,uri);
	      		startActivity(Intent1);
				
			}
        	  
          });
		
	};
	
	
	private void showAlert(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(info)
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		   
		           }
		       });
		AlertDialog alert = builder.create();  
		alert.show();
	    }
	
	  
	

}
