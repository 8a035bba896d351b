/*
 * Changes the account password. OK first checks that both entries are 6 to 16 characters long and
 * shows a title-bar spinner. A worker thread then posts the old and new passwords with the stored
 * session. The worker reports an outcome code through a Handler, so the dialog, toast and finish
 * calls run on the UI thread. Code 1 confirms success and closes the screen. Code 2 shows the
 * server reply, and code 3 shows the net_err string.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class update_kl_Activity extends Activity {
	/**
	 * msg_title takes the old password and msg the new one, both read on the worker thread.
	 */
	private String msg,msg_title,title_str;
	/**
	 * Created in onCreate without a Looper argument, so it binds to the main thread's looper and
	 * callbacks run there.
	 */
	private Handler zzb_Handler;
	private TextView txt_shuoming1;
	private TextView beizhu_TextView;
	private EditText yuanmima;
	private EditText xinmima;
	private RatingBar ratingBar;
	private Button btnOk;
	private Button btnCancel;
	/**
	 * result is written by the worker before it sends its message and read by the handler for code
	 * 2.
	 */
	String result="",err_msg="";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the progress feature is what
		// lets setProgressBarIndeterminateVisibility show the spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_kl);
		config.err_program = "update_kl_Activity.java";
		View contentView = findViewById(android.R.id.content);
		ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
			Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
			return insets;
		});
	    // With the window title removed, the layout's own bar takes over: left closes, center
	    // shows the heading, right is hidden.
	    Button btn_left = (Button) findViewById(R.id.title_left); 
	    btn_left.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	    Button btn_center = (Button) findViewById(R.id.title_center); 
	    btn_center.setText("修改密码");
	    Button btn_right = (Button) findViewById(R.id.title_right); 
	    btn_right.setVisibility(View.GONE);    
		yuanmima =(EditText)findViewById(R.id.yuanmima);
		xinmima =(EditText)findViewById(R.id.xinmima);
		Intent t=getIntent();
		title_str=t.getStringExtra("form");
		setTitle(title_str);
		err_msg = getString(R.string.net_err).toString();
	    zzb_Handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					// 1 means the reply began with "ok:", 2 any other reply, 3 an exception.
					if(msg.what==1){
						Toast.makeText(getApplicationContext(), "成功修改", Toast.LENGTH_LONG).show();
						finish();
					}else if(msg.what==2){
                    	try {showAlert(result);
    				    } catch (Exception e) {}
    					
					}else if(msg.what==3){
						try {showAlert(err_msg);
					    } catch (Exception e) {}
					}
					// Runs for every code, so the spinner started by OK is always hidden again.
					setProgressBarIndeterminateVisibility(false);
					return true;
				}
			});
	    btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Returns RESULT_CANCELED with no data to the caller.
				setResult(RESULT_CANCELED,null);
	 			finish();
			}
		});
		btnOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The non-short-circuit | evaluates both sides but gives the same result as ||. A
				// 5-character entry is rejected, 16 passes and 17 is rejected.
				if(yuanmima.length()<6 | yuanmima.length()>16){
                	Toast.makeText(getApplicationContext(), "原密码错！", Toast.LENGTH_LONG).show();
                	return;
				}
				if(xinmima.length()<6 | xinmima.length()>16){
                	Toast.makeText(getApplicationContext(), "新密码错！", Toast.LENGTH_LONG).show();
                	return;
				}
				setProgressBarIndeterminateVisibility(true);
				Thread th = new Thread(){
				      public void run(){
				    	  String url,session,body;
					      url=config.http_https+ config.get_ZDT_SERVER(getApplicationContext())
							  +"/zdt/zzb_daibanshiyi.jsp?CZ=UPDATE_KL";
				    	  // The EditText contents are read here on the worker thread, after the
				    	  // length check on the click.
				    	  msg_title=yuanmima.getText().toString();
				    	  // Uri.encode keeps & and = inside a password from breaking the form
				    	  // body, e.g. "a&b=1" becomes "a%26b%3D1".
				    	  body="YMM="+Uri.encode(msg_title);
				    	  msg=xinmima.getText().toString();
				    	  body=body+"&XMM="+Uri.encode(msg);
				    	  SharedPreferences settings = getApplicationContext().getSharedPreferences(
	        	                	"SETTING_PREF", Context.MODE_MULTI_PROCESS);
				    	  session=settings.getString("Msession", "");
				    	  // The session goes in the query string; the passwords stay in the POST
				    	  // body.
				    	  url=url+"&Msession="+session;
				    	  Message ms=new Message();
		        	        try {
		        	        	  result=config.httpPOST(url,body);
		        	        	  // A null reply throws here and is caught, so it is reported as
		        	        	  // code 3.
		        	        	  if(result.startsWith("ok:"))
		        	        		 ms.what=1;
		        	        	  else
		        	        		 ms.what=2; 
		        	          } catch (Exception e) {
		        	        	    ms.what=3;
		        	          }
				    	  // Hands the outcome to the main thread, where handleMessage runs.
				    	  zzb_Handler.sendMessage(ms);
				      };
			    };
			    th.start();
			}
		});
	}
	/**
	 * Same dialog as elsewhere: not cancelable, and its confirm button only dismisses it.
	 */
	private void showAlert(String mString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mString).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
