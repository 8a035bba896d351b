/*
 * Collects a company's details in a form, checks them, posts them to the server on a background
 * thread, and on success moves to set_guanli_zhuce_qyzh_ok_Activity. The OK button runs
 * validate(). Only if validate() passes is the button disabled and submit() started. submit()
 * builds the body with makeEntity(), which also copies the two name fields into sent_quancheng and
 * sent_jiancheng. The worker thread stores the reply in result and sends code 1, 2 or 3 to
 * zzb_Handler. On the main thread the handler either opens the result screen or shows an alert,
 * then hides the spinner and re-enables OK.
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
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.UUID;

//创建公司的详细信息
public class set_guanli_zhuce_qyzh_Activity extends Activity {

		/**
		 * submit() sets this to 1 while a post is running, and the worker thread sets it back to 0
		 * just before it sends its message. While it is 1, submit() returns early.
		 */
		int zc_submit_flag =0;
        private Handler       zzb_Handler;
		/**
		 * Filled in onCreate from R.string.net_err and shown when the post throws, which is
		 * message code 3.
		 */
		String err_msg="";
		/**
		 * Written by the worker thread and read by the handler on the main thread. For code 1 it
		 * is passed on to the result screen, and for code 2 it is shown as the alert text.
		 */
		String result ="";
		/**
		 * Written by makeEntity() on the worker thread just before the post, and read by the
		 * handler for code 1.
		 */
		String sent_quancheng ="";
		String sent_jiancheng ="";
		/**
		 * Filled once in onCreate from config.getIMEI(this) and appended as-is as the IMEI
		 * parameter.
		 */
		String imei  ="";//手机IMEI编码
		
		private EditText qiye_quancheng = null;
		private EditText qiye_jiancheng = null;
		private EditText tel=null;
		private EditText user_sl=null;
		private EditText www_url=null;
		private EditText dizhi=null;			

		private Button btnOk;
	    private Button btnCancel;
	   
	    private String la;
		private String lo;
		private String remsg;
		
	    
	 	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // Window features must be requested before setContentView, or Android throws when the
	        // feature is requested after content is set.
	        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.set_guanli_zhuce_qyzh_activity);
	        
	        // Records this screen's file name in the shared config.err_program field each time the
	        // activity is created.
	        config.err_program ="set_guanli_zhuce_qyzh_Activity.java";
	        
	        // 沉浸布局
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
				// Pads the content root by the system bar sizes so the form is not drawn beneath
				// the status or navigation bars. For example, a 24 px status bar gives 24 px of
				// top padding.
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				// Returns the insets unconsumed, so child views still receive them.
				return insets;
			});
			

			        
		    this.setTitle("（2）创建企业账户");
		    
			 //得到本机的唯一标识
			  imei = config.getIMEI(this);
			  
		
		  //*****************************
		   Button title_leftButton=(Button)this.findViewById(R.id.title_left);
		   // Closes without calling setResult, unlike the cancel dialog below, which sets
		   // RESULT_CANCELED first.
		   title_leftButton.setOnClickListener(new View.OnClickListener(){  
		            @Override  
		            public void onClick(View arg0) {  
		            	finish();  
		            }  
		    });
		   
		   Button btn_centerButton=(Button)this.findViewById(R.id.title_center);
		   btn_centerButton.setText("（2）创建企业账户");
		   
		   Button btn_right=(Button)this.findViewById(R.id.title_right);
		   btn_right.setVisibility(View.GONE);  //隐藏右侧按钮
		   
			//*****************************
			
			
			//异常时代码所显示的错误提示
			err_msg=this.getString(R.string.net_err).toString();
			
	        // The Handler is built in onCreate, so it uses the main thread's looper. handleMessage
	        // therefore runs where dialogs and startActivity may be called.
	        zzb_Handler = new Handler(new Handler.Callback() {
	            @Override
	            public boolean handleMessage(Message msg) {
	                // Codes from submit(): 1 means the reply starts with "ok:", 2 means any other
	                // reply, and 3 means the post threw.
	                if (msg.what == 1) {
	                	//跳转至创建企业的结果页面
	                     Intent it = new Intent(set_guanli_zhuce_qyzh_Activity.this, set_guanli_zhuce_qyzh_ok_Activity.class );                      	//获得返回值
	                     //附带新公司的全称及简称
	                     it.putExtra("result", result); //送去结果页面
	                     // Both names are the values that were put in the submitted request.
	                     it.putExtra("qiye_quancheng", sent_quancheng );  //创建的新公司全称
	                     it.putExtra("qiye_jiancheng", sent_jiancheng);  //创建的新公司简短名称	                
	                     startActivity(it);
	                	 // Closing here keeps Back on the result screen from returning to the
	                	 // filled form.
	                	 finish();

	                }else if (msg.what ==2){
	                	try
	                	{
	                		// Any exception from showing the dialog, for example while the
	                		// activity is finishing, is swallowed. This lets the spinner and
	                		// button reset below still run.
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
	                // Runs for every code, so a failed or rejected submission leaves OK usable
	                // again.
	                setProgressBarIndeterminateVisibility(false);
	                btnOk.setEnabled(true);     //允许再点程序	  	                
	                return true;
	            }
	        });
		
	        //控件对像
	        qiye_quancheng   =(EditText)this.findViewById(R.id.qiye_quancheng);
            qiye_jiancheng   =(EditText)this.findViewById(R.id.qiye_jiancheng);
            tel              =(EditText)this.findViewById(R.id.tel);
            user_sl          =(EditText)this.findViewById(R.id.user_sl);
            www_url          =(EditText)this.findViewById(R.id.www_url);
            dizhi            =(EditText)this.findViewById(R.id.dizhi);
            

	        //“确定”按钮动作
	        btnOk = (Button) findViewById(R.id.btnOk);
	        btnOk.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	// On failure validate() shows its own alert and returns false, and the button
	            	// stays enabled.
	            	if (validate()) {  //判断输入有效性
	                    //防多次点击“确定”按钮
	            		btnOk.setEnabled(false);
	            		// submit() also needs the fields looked up above, because makeEntity()
	            		// reads them from the worker thread.
	            		submit();
	                }
	            }
	        });
	        
	        btnCancel = (Button) findViewById(R.id.btnCancel);
	        btnCancel.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	                //提示
	                AlertDialog a = new AlertDialog.Builder(set_guanli_zhuce_qyzh_Activity.this).setTitle("确实取消吗？").setMessage("还未完成企业创建！").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {                     
                        	// The result code only reaches a caller that started this screen with
                        	// startActivityForResult.
                        	setResult(RESULT_CANCELED, null);      //操作取消的返回
                            finish();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        // Does nothing, so the dialog just closes and the form stays as typed.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	
                        	
                        }
                    })
                    .create();
	                a.show();
	            }
	        });	
	   
	 	
	 	}//onCreate
	 	

	 	
		/**
		 * Builds the form body for the create request. Every pair, the first included, starts with
		 * "&", and the typed values go in Uri-encoded. Msession is "" when no session is stored.
		 */
		private String makeEntity(){
			
			//获取各项值
			String qiye_quancheng_str =qiye_quancheng.getText().toString();
			String qiye_jiancheng_str =qiye_jiancheng.getText().toString();
			String tel_str            =tel.getText().toString();
			String user_sl_str        =user_sl.getText().toString();
			String www_url_str        =www_url.getText().toString();
			String dizhi_str          =dizhi.getText().toString();
			// Captures the names exactly as they are sent, so the result screen matches the
			// request.
			sent_quancheng = qiye_quancheng_str;
			sent_jiancheng = qiye_jiancheng_str;
			
			 // Reads the session from SETTING_PREF through config.context at the time the body is
			 // built.
			 SharedPreferences cc = config.context.getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
			 String Msession =cc.getString("Msession","");
			 
			 TelephonyManager tm = (TelephonyManager) this  
                     .getSystemService(Context.TELEPHONY_SERVICE);  
			 
			 // Uri.encode keeps separators in user text from splitting pairs. For example, "A&B
			 // Ltd" is sent as "A%26B%20Ltd".
			 String entity ="&qiye_quancheng="+Uri.encode(qiye_quancheng_str);      //企业全称
			        entity +="&qiye_jiancheng="+Uri.encode(qiye_jiancheng_str);     //企业简称
				    entity +="&tel="+Uri.encode(tel_str);                           //企业电话
				    entity +="&user_sl="+Uri.encode(user_sl_str);                   //使用人数
				    entity +="&www_url="+Uri.encode(www_url_str);                   //网址
				    entity +="&dizhi="+Uri.encode(dizhi_str);                       //企业地址
				    // The session, CZ, QUDAO and IMEI values go in without Uri.encode.
				    entity +="&Msession="+Msession;                                 //会话标识
				    entity +="&CZ=ZHUCE_QY";                                        //操作标志为注册
				    entity +="&QUDAO="+"*";                                         //渠道
				    entity +="&IMEI="+imei;                                         //手机的唯一标识
			        
			return entity;
		}
		
		
       //带调试提示的makeEntity()
		private String makeEntityx(){
			
			// Unlike makeEntity(), this version puts values in unencoded and starts the body
			// without "&". It reads the session through getApplicationContext() and does not
			// update sent_quancheng or sent_jiancheng.
			Toast.makeText(getApplicationContext(), "1...", Toast.LENGTH_SHORT).show();
			//获取各项值
			String qiye_quancheng_str =qiye_quancheng.getText().toString();
			String qiye_jiancheng_str =qiye_jiancheng.getText().toString();
			String tel_str            =tel.getText().toString();
			Toast.makeText(getApplicationContext(), "2...", Toast.LENGTH_SHORT).show();
			String user_sl_str        =user_sl.getText().toString();
			String www_url_str        =www_url.getText().toString();
			String dizhi_str          =dizhi.getText().toString();

			Toast.makeText(getApplicationContext(), "3...", Toast.LENGTH_SHORT).show();

			String Msession ="";
			
			 SharedPreferences cc = getApplicationContext().getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
             Msession =cc.getString("Msession","");
			 
			 Toast.makeText(getApplicationContext(), "4...", Toast.LENGTH_SHORT).show();
			 
			 
			 
			 
			 String entity ="qiye_quancheng="+qiye_quancheng_str;                  //企业全称
			        entity +="&qiye_jiancheng="+qiye_jiancheng_str;                 //企业简称
				    entity +="&tel="+tel_str;                                       //企业电话
				    entity +="&user_sl="+user_sl_str;                               //使用人数
				    entity +="&www_url="+www_url_str;                               //网址
				    entity +="&dizhi="+dizhi_str;                                   //企业地址
				    entity +="&Msession="+Msession;                                 //会话标识
				    entity +="&CZ=ZHUCE_QY";                                        //操作标志为注册
				    entity +="&QUDAO="+"*";                                         //渠道
				    entity +="&IMEI="+imei;                                         //手机的唯一标识
			        
			return entity;
		}
		
		/**  
	     * Checks the inputs of the company form  
	     * @return true if the input is valid, or false  
	     */  
	    private boolean validate() {  
	    	
	    	
	        //取得各项值
	        String qiye_quancheng_str =qiye_quancheng.getText().toString();
	 	    String qiye_jiancheng_str =qiye_jiancheng.getText().toString();
	 	    String tel_str            =tel.getText().toString();
	 	    String user_sl_str        =user_sl.getText().toString();
	 	    String www_url_str        =www_url.getText().toString();
	 	    String dizhi_str          =dizhi.getText().toString();
	 	    
	        int user_sl_int           =0;     
	 	    
	 	    //判断使用人数
	 	    try
	 	    {
	 	    	// Empty or non-numeric text, such as "" or "abc", throws NumberFormatException and
	 	    	// leads to the alert below.
	 	    	user_sl_int = Integer.parseInt(user_sl_str);
	 	    }
	 	    catch(Exception e)
	 	    {
	 	    	try
	 	    	{
	 	    		showAlert("正确填写使用人数");  //专门提醒填写使用人数
	 	    		return false;
	 	    	}
	 	    	catch(Exception e1)
	 	    	{
	 	    		return true;
	 	    	}
	 	    	
	 	    }
			
	        
	        //判断输入正确性 

			try {
				
				//判断企业全称
				if ((qiye_quancheng_str.length() <5)){
					// Checked only after the count has parsed, so only the first failing check
					// shows an alert. For example, "ABCD" gives the message with 4.
					showAlert("企业全称：您输入" + qiye_quancheng_str.length() + "字，必须是5-20字");
					return false;
				}
				
				else if ((qiye_jiancheng_str.length() <2)||(qiye_jiancheng_str.length() >5))
				{
					// The short name's length must fall between 2 and 5 inclusive. "AB" passes and
					// "ABCDEF" fails.
					showAlert("简称必须2-5字");   //判断简称
					return false;
				}
				
				else if ((user_sl_int <=1))
				{
					// The count must be at least 2, so "1" parses but is rejected here.
					showAlert("正确填写使用人数");  //专门提醒填写使用人数
					return false;
				}
				
				
				
		        return true;
			} catch (Exception e) {
				return true;
			}
	    }
	
	

	    
	    /**  
	     * Submits the form to the server 
	     */ 
	   private void submit() {
		   // The spinner is shown before the in-flight check.
		   setProgressBarIndeterminateVisibility(true);

			// A second call while a post is running returns without starting another thread.
			if (zc_submit_flag ==1)
			{
				return;
			}
			
           Toast.makeText(getApplicationContext(), "*请稍等...", Toast.LENGTH_SHORT).show();
			
			// Set before the thread starts, so the guard above works as soon as this method
			// returns.
			zc_submit_flag =1;
			   
			new Thread(){
 				public void run() {
					
 					// The query carries only id=ZHUCE_QY, and the form data goes in the POST body.
 					String uri_ok = config.http_https + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp"+"?id=ZHUCE_QY";
 					// The body is built on the worker thread, so it holds whatever the fields
 					// contain when the thread runs.
 					String httpPost = makeEntity();
					
 					Message msg = new Message();
 					
 					try {
 						result = config.httpPOST(uri_ok,httpPost);
 						
						// A null reply becomes "", which then falls into code 2 with an empty
						// alert.
						if(result==null){result="";};
						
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
						// Any exception in the post or the checks above ends up as code 3.
						msg.what   = 3;	
					}
					
					// Cleared before the message is sent, so a new submit can run once the handler
					// re-enables OK.
					zc_submit_flag =0;
					zzb_Handler.sendMessage(msg);
				}
			}.start();      
	   }
	   
	   
	   /**  
	     * Shows the alert message if necessary  
	     * @param message   the message to be shown in the alert  
	     */  
	    private void showAlert(String message) {  
	    	
	        // The dialog is not cancelable, so only its button closes it. The button's listener
	        // adds nothing beyond the default dismiss.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int id) {  
	            }  
	        });  
	        AlertDialog alert = builder.create();  
	        alert.show();  
	  	  
	    }

		 private String getUUID(Context context)	{
       	 
			// Returns a new random 36-character UUID string on each call, and the context argument
			// is not read.
			UUID uuid = UUID.randomUUID(); //用java 库
		       
			return uuid.toString();
       }

		

}
