/*
 * Loads one customer's account settings from the server, shows them in an editable form and posts
 * the edited values back. onCreate takes KH_NAME and CODE from the launching intent and session
 * values from shared preferences, sets up three spinners and then starts the load. Both the load
 * and the submit POST on a worker thread, store the reply in the shared field result and send a
 * message code to zzb_Handler. The handler, on the main thread, re-enables OK and then fills the
 * form (8), shows the reply and closes on OK (1), or shows an alert (2, 3). Reply fields are read
 * by get_zd as "&NAME=value" pairs.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class zh_setup_Activity extends Activity{
	EditText zhyue,BZ,test_ts,yy_ts,fee_zk,fee_dj,sy_fee,by_fee,jm_fee,jm_sm; 
	TextView text_kh_name ;
	Button mBtnOk;
	/**
	 * BB_S, SJTB_S and fee_fs_S hold the code of each spinner's current choice and are only
	 * written by the spinner listeners; makeEntity sends them as they are.
	 */
	String ysdm="",
		       fee_fs_S="",SJTB_S="",BB_S="", err_msg="";
	private Spinner BB ,SJTB,fee_fs;
	/**
	 * Each *_arr / *_value pair is parallel: spinner position i shows *_value[i] and records
	 * *_arr[i]. For example, choosing position 2 of BB sets BB_S to "2".
	 */
	private static String[] BB_arr={"0","1","2","3","4","5"}; 
	private static String[] BB_value={"普及版","专业版","定位版","工单版","外巡版","综合版"}; 
	private static String[] SJTB_arr={"0","1","2","3"}; 
	private static String[] SJTB_value={"快消进销存方式（默认）","单件销售，串号提报","单笔销售，数量、单价","单笔和单件都有"}; 
	private static String[] fee_fs_arr={"0","1"}; 
	private static String[] fee_fs_value={"标准计费","按试用期控制"}; 
	 /**
	  * result is written by the worker threads and read by the handler and show(), so the reply
	  * must be stored before the message is sent.
	  */
	 String result="",Msession="",WDMC="",KH_NAME="",CODE="",user_lb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this one lets
		// setProgressBarIndeterminateVisibility show the title-bar spinner during requests.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.zh_setup_activity);
		config.err_program="zh_setup_Activity.java";
		
		// Pads the root content view by the system-bar insets so the form is not drawn under the
		// status or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
		                (view, windowInsets) -> {
		                        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
		                        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
		                        return windowInsets;
		        });
		this.setTitle("客户账户设置");
		Intent it=this.getIntent(); // 获取已有的intent对象
			// KH_NAME and CODE identify the customer in both the load request and the submit body.
			KH_NAME=it.getStringExtra("KH_NAME");
			CODE=it.getStringExtra("CODE");
		// Msession is read once here for the load URL; makeEntity reads it again when submitting.
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		Msession =settings.getString("Msession", "");
		WDMC =settings.getString("WDMC", "");
		user_lb =settings.getString("user_lb", "");
		 
		// Built on the main thread in onCreate, so its callback runs on the UI thread and may
		// touch views. Worker threads only ever post to it.
		zzb_Handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				 
				// Runs for every message, including the load reply, so OK is enabled again
				// whatever the outcome.
				mBtnOk.setEnabled(true);
				
	            if (msg.what == 1) { 
	                	try {
	                		ok_showAlert(result);
	                	} catch (Exception e) { }
	            }else if (msg.what == 2) { 
            	
            	try {
            		showAlert(result);
            	} catch (Exception e) {
            	
				 
				}
	            }else if (msg.what == 3) { 
            	 
            	try {
					showAlert(err_msg);
				} catch (Exception e) {
					
				}
	            }else if (msg.what == 8) {
	            	show();
	            }
	            
				return true;
			}
		});
		 
		text_kh_name =(TextView)findViewById(R.id.kh_name);
		zhyue=(EditText)findViewById(R.id.zhyue);
		// Only users whose stored user_lb is "A" get an enabled balance field; the "" default
		// never matches.
		if (user_lb.equals("A")) zhyue.setEnabled(true);
		test_ts=(EditText)findViewById(R.id.test_ts);
		yy_ts=(EditText)findViewById(R.id.yy_ts);
		fee_zk=(EditText)findViewById(R.id.fee_zk);
		fee_dj=(EditText)findViewById(R.id.fee_dj);
		BB  =(Spinner)findViewById(R.id.BB);
		SJTB  =(Spinner)findViewById(R.id.SJTB);
		fee_fs  =(Spinner)findViewById(R.id.fee_fs);
		BZ  =(EditText)findViewById(R.id.BZ);
		sy_fee=(EditText)findViewById(R.id.sy_fee);
		by_fee=(EditText)findViewById(R.id.by_fee);
		jm_fee=(EditText)findViewById(R.id.jm_fee);
		jm_sm=(EditText)findViewById(R.id.jm_sm);
		
		BB  =(Spinner)findViewById(R.id.BB);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, BB_value);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    BB .setAdapter(adapter);
	  //设置默认值
	    BB .setSelection(0);
	    BB .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	         public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
	        	 // The adapter is built from BB_value, which has the same length as BB_arr, so
	        	 // position always indexes BB_arr in range.
	        	 BB_S=BB_arr[position]; 
	         }
	         public void onNothingSelected(AdapterView<?> parent) {}
	      }); 
	    
	    SJTB  =(Spinner)findViewById(R.id.SJTB);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SJTB_value);
	    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    SJTB.setAdapter(adapter1);
	  //设置默认值
	    SJTB.setSelection(0);
	    SJTB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	         public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
	        	 SJTB_S=SJTB_arr[position]; 
	         }
	         public void onNothingSelected(AdapterView<?> parent) {}
	      }); 
   
	    fee_fs  =(Spinner)findViewById(R.id.fee_fs);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fee_fs_value);
	    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    fee_fs .setAdapter(adapter2);
	  //设置默认值
	    fee_fs .setSelection(0);
	    fee_fs .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	         public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
	        	 fee_fs_S=fee_fs_arr[position]; 
	         }
	         public void onNothingSelected(AdapterView<?> parent) {}
	      }); 
	     
		//返回按钮
		Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				zh_setup_Activity.this.finish();
			}
			});
		//提交按钮
			 mBtnOk = (Button) this.findViewById(R.id.btnOk);
			mBtnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// submit disables OK until the handler gets the reply, which stops a second
					// submit while one is in flight.
					submit();
				}
				});
				
		
			ImageButton system_back_button = (ImageButton) findViewById(R.id.system_back_button);
			system_back_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
						zh_setup_Activity.this.finish();
				}
				});
			ImageButton system_help_button = (ImageButton) findViewById(R.id.system_help_button);
			system_help_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LayoutInflater inflater = LayoutInflater.from(zh_setup_Activity.this);
					final View textEntryView = inflater.inflate(R.layout.help_dialog_kh_ywsj_xssb_activity,null);
					new AlertDialog.Builder(zh_setup_Activity.this).setTitle("帮助信息").setView(textEntryView).setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
								}
							}).create().show();
				}
				});
			 
				// Started last because the handler and show() use mBtnOk and the form views, which
				// must already be assigned.
				get_kh_zh_setup();
		
	}
	/**
	 * Assigned at the top of onCreate, before any worker thread can post to it.
	 */
	private Handler zzb_Handler;

/**
 * Sends its parameters in the URL query with an empty body; only KH_NAME is URL-encoded. A reply
 * starting "ok:" leads to show() (8). Any other reply, with null treated as "", is shown as an
 * alert (2), and an exception leads to message 3.
 */
private void get_kh_zh_setup() { 
		 
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				String url = "";
				
				url = config.http_https+config. get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp"
							+ "?Msession="+Msession+"&CZ=GET_KH_SETUP&KH_NAME="+Uri.encode(KH_NAME)+"&CODE="+CODE;
				String payload = "";
				Message msg = new Message(); 
				try {
					
					result =  config.httpPOST(url, payload);
					if (result == null) result = "";
					if (result.startsWith("ok:")) {
						msg.what = 8;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 3;
				}
				
				
				zzb_Handler.sendMessage(msg);
			} 	}.start();
		 
	}

	/**
	 * Runs only for an "ok:" reply. It copies each named field from result into its view and sets
	 * the three spinners from numeric codes.
	 */
	private void show() {
		 
			if (result == null) result = ""; 
			if (result.startsWith("ok:")){ 
				String res = result;
				text_kh_name.setText(get_zd(res,"QIYE_QC"));  
				 
				BZ.setText(get_zd(res,"BZ"));  
				zhyue.setText(get_zd(res,"ZHYUE"));  
				test_ts.setText(get_zd(res,"TEST_TS"));  
				yy_ts.setText(get_zd(res,"YYTS"));  
				fee_zk.setText(get_zd(res,"FEE_ZK"));  
				fee_dj.setText(get_zd(res,"FEE_DJ"));  
				// Each code defaults to 0 when the field is missing or not a number. get_zd
				// returns null for a missing field, and parseInt then throws, which the empty
				// catch absorbs.
				int fee_fs_S_I=0;
				try {
					fee_fs_S_I=Integer.parseInt(get_zd(res,"FEE_FS"));
				} catch (Exception e) {
				}
				int BB_S_I=0;
				try {
					BB_S_I=Integer.parseInt(get_zd(res,"BB"));  
				} catch (Exception e) {
				}
				
				int SJTB_S_I=0;
				try {
					SJTB_S_I=Integer.parseInt(get_zd(res,"SJTB"));  
					
				} catch (Exception e) {
				}
				SJTB.setSelection(SJTB_S_I);
				fee_fs.setSelection(fee_fs_S_I);
				 // BB is checked against its array length: a code of 6 or more keeps the default
				 // selection and shows an alert instead.
				 if (BB_S_I < BB_arr.length)
					 BB.setSelection(BB_S_I);
				 else
					 showAlert("该客户当前版本设置错误，请此客户电脑登录系统管理员，“系统管理-》切换版本”");
				sy_fee.setText(get_zd(res,"SY_FEE"));  
				by_fee.setText(get_zd(res,"BY_FEE"));
				jm_fee.setText(get_zd(res,"JM_FEE"));
				jm_sm.setText(get_zd(res,"JM_SM"));
				String jm_flag=get_zd(res,"jm_flag");
				if ("1".equals(jm_flag)) {
					
				}
				 
			} 
	}
	/**
	 * Finds "&NAME=", so a field right after "ok:" without a leading '&' is not found and null is
	 * returned. The value runs to the next '&' or to the end, and only a last value is trimmed.
	 * Example: "ok:&BB=2&SJTB=1" with "BB" finds index 3, skips 4 characters to get "2&SJTB=1",
	 * then cuts at '&' to return "2".
	 */
	public String get_zd(String result,String zd_name) {//获取字段内容
    	 int p_begin=result.indexOf("&"+zd_name+"=");
    	 if (p_begin < 0) return null;
    	 
    	 result=result.substring(p_begin+((zd_name+"=").length()+1));
    	 p_begin=result.indexOf("&");
    	 String user_name="";
    	if (p_begin >=0) {
    		 result=result.substring(0,p_begin);
    		 user_name=result;
    	 }else 
    		 user_name=result.trim();
    	return user_name;
     }
	/**
	 * Sends the edited settings as a POST body. An "ok:" reply leads to ok_showAlert (1), which
	 * closes the screen once confirmed. Any other reply leads to 2, and an exception leads to 3.
	 */
	private void submit() { 
 
		setProgressBarIndeterminateVisibility(true);
		mBtnOk.setEnabled(false);
		new Thread() {
			public void run() {
				String url = "";
				
				url =config.http_https+ config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp";
				// The body is built on the worker thread, so it reads the form values as they are
				// at the moment the thread runs.
				String payload = makeEntity();
				Message msg = new Message(); 
				try {
					result =  config.httpPOST(url, payload);
					if (result == null) result = "";
					if (result.startsWith("ok:")) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 3;
				}
				
				
				zzb_Handler.sendMessage(msg);
			} 	}.start();
		 
	}

	/**
	 * Builds a form body that begins with '&'. Typed values are URL-encoded, and the session is
	 * re-read from preferences here.
	 */
	private String makeEntity() { 
		String myEntity ="";
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String Msession =settings.getString("Msession", "");
		myEntity += "&Msession="+Msession; 
		// CZ selects the submit action on the server; the spinner codes are digit strings and are
		// appended without encoding.
		myEntity += "&CODE="+CODE; 	
		myEntity += "&KH_NAME="+KH_NAME;
		myEntity += "&CZ=KH_ZH_SETUP_SUBMIT"; 
		myEntity += "&bz="+Uri.encode(BZ.getText().toString());
		myEntity += "&zhyue="+Uri.encode(zhyue.getText().toString()); 
		myEntity += "&SJTB="+SJTB_S;
		
		myEntity += "&fee_zk="+Uri.encode(fee_zk.getText().toString()); 
		myEntity += "&fee_dj="+Uri.encode(fee_dj.getText().toString());
		myEntity += "&BB="+BB_S; 
		myEntity += "&fee_fs="+fee_fs_S;
		
		myEntity += "&test_ts="+Uri.encode(test_ts.getText().toString()); 
		
		myEntity += "&jm_fee="+Uri.encode(jm_fee.getText().toString());
		myEntity += "&jm_sm="+Uri.encode(jm_sm.getText().toString()); 
		
		return myEntity;
	}
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows a dialog that can't be cancelled by touch or back; its button only dismisses it and
	 * leaves the screen open.
	 */
	public void showAlert( String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
							}
						});
		AlertDialog alert11 = builder.create(); 
		alert11.show();
	}
	/**
	 * Used after a successful save: confirming the dialog finishes the activity.
	 */
	public void ok_showAlert( String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								zh_setup_Activity.this.finish();
							}
						});
		AlertDialog alert11 = builder.create(); 
		alert11.show();
	}

}
