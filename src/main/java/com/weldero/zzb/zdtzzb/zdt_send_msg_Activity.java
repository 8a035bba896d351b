/*
 * Lets the user compose and send a notification. The spinner sets fsfw, the recipient picker
 * started by btn_jsr returns JSR_NAME through onActivityResult, and the title, message and
 * checkbox are read at send time. btnOk runs validate, disables itself and calls submit. submit's
 * worker thread builds the body with makeEntity, posts it, stores the reply in result and sends a
 * code to zzb_Handler. On the main thread the handler either returns RESULT_OK with position and
 * closes, or shows the reply or the network error in a dialog; it then hides the spinner and
 * re-enables btnOk.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class zdt_send_msg_Activity extends Activity {
    private Handler zzb_Handler; 
    /**
     * Request code for the recipient picker; onActivityResult checks only the result code, not
     * this value.
     */
    private static final int PHOTO_GRAPH = 1;
     	      private static String[] sp_arr = new String[] { "0", "1" };// 发送范围 (0 只发给系统管理员，1 发给所有账户)
 	      private static String[] sp_value = new String[] { "只发给系统管理员", "发给所有账户" };  
  
	  String  LB;
 
	  TextView textView_msg; 
      EditText title;
      EditText msg;
      Button phone;
      CheckBox cbox;
      String CZ;
      String MSG;
      String position;
      String ZDT_ZJLX_MSG;
      Button btnOk;
      Button btn_jsr;

      private Spinner sp_fsfw;
      String fsfw;
      
	  String JSR_NAME="";

      String err_msg = "";
      String result = "";
 
	  int xx=0;
 
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			// 设置布局 
		setContentView(R.layout.zdt_send_msg_activity);
	    setTitle("发送通知");

	    config.err_program="zdt_send_msg_Activity.java"; 
	    err_msg = getString(R.string.net_err).toString();
	    

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		
		// Code 1 means the server accepted the message; 2 shows its reply text and 3 the network
		// error string.
		zzb_Handler = new Handler(message -> {
			if (message.what == 1) { 
				// 处理完毕，退出
 
				Intent intent = new Intent();
				// 返回 position 参数
				intent.putExtra("position", "" + position); 
				zdt_send_msg_Activity.this.setResult(RESULT_OK, intent);
				zdt_send_msg_Activity.this.finish();
				// 结束
			} else if (message.what == 2) {
				try{
					showAlert(result);
				}catch(Exception e) {} 
			} else if (message.what == 3) {
				try{
					showAlert(err_msg);
				}catch(Exception e) {} 
			}
			// Runs for every code, so after a failed send the user can press OK again.
			setProgressBarIndeterminateVisibility(false);
			try{
				btnOk.setEnabled(true); 
			 }catch(Exception e) {} 
			return true;
		});
		 
			
			cbox = (CheckBox)findViewById(R.id.xg_flag);
		sp_fsfw = (Spinner) findViewById(R.id.fsfw);
		//为 spinner 创建数据源
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sp_value); 
		 //为 spinner 设置显示格式
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	 
		 //绑定数据源并启动事件响应
		 sp_fsfw.setAdapter(adapter);	 
		 // fsfw is set only by the listener below, which maps the chosen index through sp_arr;
		 // index 0 gives "0".
		 sp_fsfw.setSelection(0); 
		 
		 sp_fsfw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		 {	 
		 @Override	 
		 public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		 {	 
		 fsfw = sp_arr[arg2];//:返回实际值	 
		 }	 
		 @Override	 
		 public void onNothingSelected(AdapterView<?> arg0) {}	 
		 }); 


	   
		title = (EditText)findViewById(R.id.dbsy_title);
		 
		msg = (EditText)findViewById(R.id.dbsy_msg);
         
		 //clear
		Button btnclear = (Button) findViewById(R.id.clear); 
		btnclear.setOnClickListener( 
	    			new View.OnClickListener(){ 
	    				public void onClick(View view){ 
	    					 title.setText("");
	    					 msg.setText("");
	    				}
		});

    
    	//btnCancel
		Button btnCancel = (Button) findViewById(R.id.btnCancel); 
		btnCancel.setOnClickListener( 
	    			new View.OnClickListener(){ 
	    				public void onClick(View view){ 
	    					zdt_send_msg_Activity.this.finish();
	    				}
		});
	    btnOk = (Button) findViewById(R.id.btnOk); 
		btnOk.setOnClickListener( 
	    			new View.OnClickListener(){ 
	    				public void onClick(View view){ 
	    					// Disabling first stops a second tap from starting another request
	    					// until the handler re-enables the button.
	    					if ( validate() ) { 
		        		    	   btnOk.setEnabled(false);
		        		    	   submit();
	    					}
	    				}
		});	    
		
	    btn_jsr = (Button) findViewById(R.id.jsr); 
		btn_jsr.setOnClickListener( 
	    			new View.OnClickListener(){ 
	    				public void onClick(View view){ 
	    					// 选择收件人
							Intent intent = new Intent(); 
								intent.setClass(zdt_send_msg_Activity.this, ListView_wdxj_send_dbsy_Activity.class);
							// The picker's answer arrives in onActivityResult with this request
							// code.
							startActivityForResult(intent, PHOTO_GRAPH); 
	    				}
		});	    
	    
	    
 
	}

	
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		// Back or cancel from the picker leaves the current recipient as it is.
		if (resultCode != RESULT_OK) {//直接返回
			return;
		}
		// Two separate extras: name goes into the request as JSR_NAME, while name_s is only shown
		// on the button.
		JSR_NAME = intent.getStringExtra("name");
		String name_s = intent.getStringExtra("name_s");

		btn_jsr.setText("发给："+name_s);

 
	}

 
	/**
	 * Builds the form body as "&KEY=value" pairs. For example, FSFW "1", no recipient picked, title
	 * "Hi", message "Test" and the box checked give
	 * "&Msession=...&CZ=ZDT_SEND_MSG&FSFW=1&JSR_NAME=&TITLE=Hi&MSG=Test&FKBZ=1".
	 */
	private String makeEntity(){ 
		// The session is read from preferences on each call, which happens on submit's worker
		// thread, and is sent without encoding.
		String Msession=config.context.getSharedPreferences ("SETTING_PREF", Context.MODE_MULTI_PROCESS).getString("Msession", "");
		String pack_str="&Msession=" + Msession;
		pack_str=pack_str+"&CZ=ZDT_SEND_MSG"; 
		pack_str=pack_str+"&FSFW=" + fsfw; 
		pack_str=pack_str+"&JSR_NAME=" + Uri.encode(JSR_NAME); 


		// Line breaks are removed before encoding, so "a\nb" is sent as "ab".
		pack_str=pack_str+"&TITLE=" +Uri.encode(title.getText().toString().replaceAll("\n", ""));  
		pack_str=pack_str+"&MSG=" +Uri.encode(msg.getText().toString().replaceAll("\n", "")); 
  	 
		if (cbox.isChecked()) {
			pack_str = pack_str + "&FKBZ=1";
		}else { 
			pack_str = pack_str + "&FKBZ=0";
		}
    	
		return pack_str;

	}

	/**
	 * Checks the title first, then the message, after removing line breaks. A field holding only
	 * newlines fails, while one holding only spaces passes. The first failure shows its alert and
	 * returns false.
	 */
	private boolean validate() { 
		   // 标题必须录入
		 if (title.getText().toString().replaceAll("\n", "").length()<1) {
			try{
				showAlert("标题不能空！");
			}catch(Exception e) {} 
			return false;
		 } 
		 

	// 内容必须录入
		 if (msg.getText().toString().replaceAll("\n", "").length()<1) {
			try{
				showAlert("内容不能空！");
			}catch(Exception e) {} 
			return false;
		 } 
 

		return true;

	}


	/**
	 * Runs makeEntity and the POST off the main thread; result is written there and read by the
	 * handler once the message arrives.
	 */
	private void submit() {
        // 显示旋转的等待图标
        setProgressBarIndeterminateVisibility(true);
 
                // 开线程进行处理
                Thread th = new Thread() {
                    @Override
                    public void run() { 

                		String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp";
		            	
                		String entity = makeEntity(); // 组包
						// 处理返回结果
						Message textMessage = new Message();
						try {
                            // A reply starting "ok:" counts as success. A null reply throws in
                            // startsWith and is reported as code 3 along with other exceptions.
                            result = config.httpPOST(url, entity);
                            if (result.startsWith("ok:")) {
                                textMessage.what = 1;
                            } else {
                                textMessage.what = 2;
                            }
						} catch (Exception e) {
							textMessage.what = 3;
						}
                        zzb_Handler.sendMessage(textMessage);

                    }
                };
                th.start();
	}

    /**
     * Modal alert whose only button just dismisses it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

 
    
}
