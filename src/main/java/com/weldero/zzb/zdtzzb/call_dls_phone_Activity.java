/*
 * Shows one applicant's details passed in by the caller and lets the operator phone the applicant,
 * open the applicant's pictures in a browser, or approve or reject the application. onCreate reads
 * the intent extras, fills the views and starts a background lookup of the applicant's
 * registration info. Each server request runs on its own thread and hands a result code and the
 * reply text to one UI-thread handler. That handler updates the screen or shows errors. On
 * approval or rejection it also sets the caller's result, texts the applicant and closes the
 * screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class call_dls_phone_Activity extends Activity {
	/**
	 * Only echoed back in the result intent, so the caller can tell which of its entries this
	 * screen was opened for.
	 */
	String position;
	/**
	 * Used both as the number dialled by the phone button and as the destination of the approval
	 * or rejection SMS.
	 */
	String phoneNum;
    String DLS_NAME;
    String MSG;
    String ZDT_ZJLX_MSG;
    String LB;
    String CZ;
	EditText call_msg;  
	TextView textView_msg;
	CheckBox cbox;
	Button phone;
	int xx=0;
	private Handler zzb_Handler;
	/**
	 * Filled from a string resource in onCreate and shown when a request throws (code 3).
	 */
	String err_msg="";
	String result="";
	SmsManager sManager;  //短信
	/**
	 * Index 0 is what the phone button checks; the same array is passed to requestPermissions with
	 * request code 5.
	 */
	public static final String[] mpermission=new String[]{android.Manifest.permission.CALL_PHONE};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        // 请求进度指示
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.call_dls_phone_activity);

	    // Records this screen's source name in the shared config field err_program before any
	    // request starts.
	    config.err_program="call_dls_phone_Activity.java";
		 final View mainView = findViewById(android.R.id.content);
		 // Pads the root content view by the system bar insets so the layout is not drawn under
		 // the status or navigation bar.
		 ViewCompat.setOnApplyWindowInsetsListener(mainView, (mainView1, insets) -> {
				// 返回设备的左、上、右、下的内边距 
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

				// 使用这些边距设置 padding,主体是mainView1
				mainView1.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

				// 返回原始的 insets，除非要对它们进行修改 
				return insets;
			});

	    Intent i=this.getIntent();
	    position=i.getStringExtra("position");
	    phoneNum=i.getStringExtra("phoneNum");
	    DLS_NAME=i.getStringExtra("DLS_NAME");
	    MSG=i.getStringExtra("MSG");
	    LB=i.getStringExtra("LB");
	    CZ=i.getStringExtra("CZ");
	    // Only CZ gets a default; a missing phone number is handled when the phone button is
	    // tapped.
	    if(CZ==null)  CZ="";
	    ZDT_ZJLX_MSG=i.getStringExtra("ZDT_ZJLX_MSG"); //取驳回原因
	    textView_msg=(TextView) findViewById(R.id.textView_msg);
	    cbox=(CheckBox) findViewById(R.id.xg_flag);
		phone=(Button) findViewById(R.id.phone);
		call_msg=(EditText) findViewById(R.id.call_msg);
		
	    textView_msg.setText(MSG);
	    phone.setText(phoneNum);
	   
	    // Pre-fills the message box with the rejection reason. Whatever text the box holds is sent
	    // as MSG by both server actions and quoted in the rejection SMS.
	    this.call_msg.setText(ZDT_ZJLX_MSG);
	    err_msg=this.getString(R.string.net_err).toString();  //网络错误提示消息
	    // Created on the UI thread, so this callback runs there; the worker threads below only
	    // pass a code with their reply in message.obj. Codes: 1 lookup ok, 2
	    // server reply not starting with "ok:", 3 exception, 8 approval ok, 9 rejection ok.
	    zzb_Handler = new Handler(message -> {
			String result=(String)message.obj;
			if(message.what==1) { //显示注册用户
				// A code-1 reply starts with "ok:" and carries the ZC_MSG field; when that field
				// is absent get_zd returns null and the label shows "null" after the prefix.
				result=get_zd(result,"ZC_MSG");
				TextView tv=(TextView) findViewById(R.id.dls_msg);
				tv.setText("注册："+result);
				
			} else if(message.what==2) {
				try{
					// Code 2 shows the server's reply text itself as the error message.
					showAlert(result);
				} catch(Exception e) {
					
				}
			} else if(message.what==3) {
				try{
					showAlert(err_msg);
				} catch(Exception e) {
					
				}
			} else if(message.what==8) { //短信通知用户
				Toast.makeText(getApplicationContext(),"成功批准!", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent();
				intent.putExtra("position", ""+position);
				// CZ in the result is "0" for approval and "1" for rejection, so the caller can
				// tell which action was taken.
				intent.putExtra("CZ", "0");
				// The result is set before any SMS attempt, so the caller gets RESULT_OK whether
				// or not the message goes out; both paths end in finish.
				setResult(RESULT_OK,intent);
				try{
					 sManager = SmsManager.getDefault();  //短信
					   
					   //生成PendingIntent对象 
					   	Intent sentIntent = new Intent(); 
						// An empty intent wrapped as an immutable PendingIntent serves as the sent
						// callback; FLAG_IMMUTABLE satisfies newer Android's requirement to state
						// mutability.
						PendingIntent sentPI = PendingIntent.getActivity( getApplicationContext(), 0, sentIntent, PendingIntent.FLAG_IMMUTABLE); 
						
						//发送短信: 
						sManager.sendTextMessage(phoneNum, null, "终端通通知：您申请的代理资格已通过初审，请登录终端通官网“代理加盟”页面进一步了解详情。", sentPI, null); 
						Toast.makeText(getApplicationContext(),"已发短信通知", Toast.LENGTH_LONG).show();
						finish();
				} catch(Exception e) {
					// Any exception from sending, such as a missing SMS permission, lands here;
					// the dialog cannot be cancelled, so its OK button is the only way to close
					// the screen.
					new AlertDialog.Builder(call_dls_phone_Activity.this).setMessage("因软件商店政策限制，从软件商店下载的版本，短信发送功能不能正常使用，请选择“账户管理-》软件升级”，强制升级后再用，或到官网www.vendor.example下载安装完整功能版本。给您带来不便，我们深表歉意。").setCancelable(false).setPositiveButton("确定", (dialog, id) -> finish()).create().show();
				}
				// Closes the screen once the SMS is sent, or when the notice about the failure is dismissed.
			} else if(message.what==9) { //短信通知用户
				Toast.makeText(getApplicationContext(),"成功驳回!", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent();
				intent.putExtra("position", ""+position);
				intent.putExtra("CZ", "1");
				setResult(RESULT_OK,intent);
				try{
					 sManager = SmsManager.getDefault();  //短信
					   
					   //生成PendingIntent对象 
					   	String str_title="抱歉，您申请的代理资格未能通过终端通初审。";
					   	String str_msg=str_title+call_msg.getText().toString();
					   	// The title is 21 characters, so the reason is appended only when it has
					   	// at most 46. For example, 46 characters give 21 + 3 for the "原因：" label +
					   	// 46 = 70, the limit of one non-Latin SMS. A longer reason switches to a
					   	// fixed text asking the applicant to check the system.
					   	if(str_msg.length()<=67) str_title+="原因："+call_msg.getText().toString();
					   	else str_title="抱歉，您申请的代理资格未能通过终端通初审，请登录系统查看原因。";
					   	Intent sentIntent = new Intent(); 
						PendingIntent sentPI = PendingIntent.getActivity( getApplicationContext(), 0, sentIntent, PendingIntent.FLAG_IMMUTABLE); 
						
						//发送短信: 
						sManager.sendTextMessage(phoneNum, null, str_title, sentPI, null); 
						Toast.makeText(getApplicationContext(),"已发短信通知", Toast.LENGTH_LONG).show();
						finish();
				} catch(Exception e) {
					new AlertDialog.Builder(call_dls_phone_Activity.this).setMessage("因软件商店政策限制，从软件商店下载的版本，短信发送功能不能正常使用，请选择“账户管理-》软件升级”，强制升级后再用，或到官网www.vendor.example下载安装完整功能版本。给您带来不便，我们深表歉意。").setCancelable(false).setPositiveButton("确定", (dialog, id) -> finish()).create().show();
				}
			}
	    	
	    	// Runs for every code, so the spinner turned on before each request is always turned
	    	// off; returning true marks the message as handled.
	    	setProgressBarIndeterminateVisibility(false);
			 return  true;
		});
	    phone.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	         	 // Both a missing extra and an empty string stop here, before any permission
	         	 // prompt.
	         	 if(phoneNum==null || "".equals(phoneNum)) {
	         		Toast.makeText(getApplicationContext(),"没有电话号码!", Toast.LENGTH_SHORT).show();
	         		return;
	         	 }
	              // CALL_PHONE is a runtime permission. When it is missing, the request's outcome
	              // arrives in onRequestPermissionsResult, which only tells the user to tap again;
	              // no call is placed automatically.
	              if(ContextCompat.checkSelfPermission(call_dls_phone_Activity.this, mpermission[0]) != PackageManager.PERMISSION_GRANTED ) {
	                  //没有权限，请求授权
	                  ActivityCompat.requestPermissions(call_dls_phone_Activity.this, mpermission, 5);
	              } else {
	                  //有权限，直接拨打电话
	                  Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
	                  // ACTION_CALL dials immediately without going through the dialer's
	                  // confirmation.
	                  startActivity(intent);
	              }            
	      }
	    });
	
	    
		Button btn=(Button) findViewById(R.id.btnOk);
		btn.setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			new AlertDialog.Builder(  call_dls_phone_Activity.this)
			.setTitle("确定通过申请？")
			.setMessage("通过则该申请人成为代理。")
			.setPositiveButton("通过",new DialogInterface.OnClickListener(){

		        public   void   onClick(DialogInterface   dialog,   int   which)  {
					
					// Turned off again by the handler once the worker thread posts its result.
					setProgressBarIndeterminateVisibility(true);
					new Thread(){
					    @Override
						public void run() {
					    	// The session token is read from SETTING_PREF at request time; an
					    	// empty string is sent when none is stored.
					    	String Msession2 =config.context.getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS).getString("Msession","");
					    	// Approval and rejection both use CZ=DLS_PASS and differ only in ZT, 1
					    	// here and 3 for rejection; only the MSG value is URL-encoded.
					    	String http_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml.jsp?CZ=DLS_PASS&ZT=1&Msession="+Msession2+"&DLS_NAME="+DLS_NAME;
					    	String http_parms="&MSG="+Uri.encode(call_msg.getText().toString());

					    	 Message message=new Message();
							 try {
								 String result=config.httpPOST(http_url,http_parms);
								 message.obj=result;
								 // Success requires a reply starting with "ok:" and maps to code
								 // 8; a null or other reply gives code 2, and an exception gives
								 // code 3.
								 if( (result!=null) &&  (result.startsWith("ok:") )) {//服务器端返回数据处理
									 message.what=8;
								 }else{
									message.what=2;//err
								 }
							 } catch(Exception e) {
								message.what=3;//err
							 }
							 // Posts the result to the handler on the UI thread, where views may
							 // be touched.
							 zzb_Handler.sendMessage(message); 
					    }
					}.start(); 
		           
		        }
			}).setNegativeButton("取消",new DialogInterface.OnClickListener(){

				// Does nothing; the dialog dismisses itself and no request is sent.
				public void onClick(DialogInterface dialog, int which) {

			        }
			}).create().show();	
		}
		});
	
		Button btnCancel=(Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			// Closes without setResult, so the caller receives the default RESULT_CANCELED.
			call_dls_phone_Activity.this.finish();
		}
		});
	
		Button btnPIC=(Button) findViewById(R.id.btnPIC);
		btnPIC.setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			// Opens the applicant's picture page on the configured server in an external browser,
			// not inside the app.
			String URL=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_dls_pic_view.jsp?DLS_NAME="+DLS_NAME;
    		Uri uri=Uri.parse(URL);
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);

		}
		});
	
	
		Button btnClear=(Button) findViewById(R.id.clear);
		btnClear.setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			new AlertDialog.Builder(  call_dls_phone_Activity.this)
			.setTitle("确定驳回申请？")
			.setMessage("驳回要求申请人补充材料或不予批准。")
			.setPositiveButton("驳回",new DialogInterface.OnClickListener(){

		        public   void   onClick(DialogInterface   dialog,   int   which)  {
					
					setProgressBarIndeterminateVisibility(true);
					new Thread(){
					    @Override
						public void run() {
					    	String Msession2 =config.context.getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS).getString("Msession","");
					    	String http_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml.jsp?CZ=DLS_PASS&ZT=3&Msession="+Msession2+"&DLS_NAME="+DLS_NAME;
					    	String http_parms="&MSG="+Uri.encode(call_msg.getText().toString());

					    	 Message message=new Message();
							 try {
								 String result=config.httpPOST(http_url,http_parms);
								 message.obj=result;
								 if( (result!=null) &&  (result.startsWith("ok:") )) {//服务器端返回数据处理
									 // A successful rejection maps to code 9, whose handler branch
									 // builds the reason SMS from the message box.
									 message.what=9;
								 }else{
									message.what=2;//err
								 }
							 } catch(Exception e) {
								message.what=3;//err
							 }
							 zzb_Handler.sendMessage(message); 
					    }
					}.start(); 
		           
		        }
			}).setNegativeButton("取消",new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {

			        }
			}).create().show();	
		}
		});
		//返回
		ImageButton ibpp=(ImageButton) findViewById(R.id.system_back_button);
		ibpp.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 // Same effect as the cancel button: closes without setting a result.
	        	 call_dls_phone_Activity.this.finish();
			}
		});
	   	ImageButton system_help_button=(ImageButton) findViewById(R.id.system_help_button);
		system_help_button.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
		   			LayoutInflater factory = LayoutInflater.from(call_dls_phone_Activity.this);
					// Inflated with no parent because the view is handed to the dialog through
					// setView.
					final View DialogView = factory.inflate(R.layout.help_dialog_kh_ywsj_xssb_activity,	null);
					final TextView sys_help_msg=(TextView)DialogView.findViewById(R.id.sys_help_msg);
					sys_help_msg.setText("       ●本功能增加、修改商品及其分类。\n"
		   				+"       ●商品分三层类别，先增加大类，大类下再增加小类，小类下增加具体产品；\n"
		   				+"       ●分类条码、型号代码可以为空；\n"
		   				+"       ●名称就是具体分类或产品的名称；\n"
		   				+"       ●型号代码要显示在报表（如日报单）中，用来区分每种产品，所以，请保证每个型号代码简洁、明了、唯一；\n"
		   				+"       ●规格说明，用来描述该产品的较为详细的信息，请根据产品情况填写；\n"
		   				+"       ●促销亮点和关键说明都是为了给一线销售人员快速、准确掌握产品营销知识而提供的，将显示在培训资料中；\n"
		   				+"       ●类型可以自定义，您自行定义成A类表示重点产品，B类代表代理产品等等。");

					 new AlertDialog.Builder(call_dls_phone_Activity.this)
					 .setTitle("帮助信息")
					 .setView(DialogView)
					 .setPositiveButton("确定",new DialogInterface.OnClickListener(){

						 public   void   onClick(DialogInterface   dialog,   int   which)  {

					     }
					}).create().show();					
		        	
			}
		});
		// Starts the initial lookup. The spinner shown here is cleared by the handler, and code 1
		// fills the registration label.
		setProgressBarIndeterminateVisibility(true);		
	 	new Thread(){
	 	    @Override
			public void run() {
	 	    	String Msession2 =config.context.getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS).getString("Msession","");
	 	    	// SELECT_DLS fetches the applicant's data; the body is empty, so all parameters
	 	    	// travel in the URL.
	 	    	String http_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml.jsp?CZ=SELECT_DLS&Msession="+Msession2+"&DLS_NAME="+DLS_NAME;
	 	    	String http_parms="";

	 	    	 Message message=new Message();
				 try {
					 String result=config.httpPOST(http_url,http_parms);
					 message.obj=result;
					 if( (result!=null) &&  (result.startsWith("ok:") )) {//服务器端返回数据处理
						 message.what=1;
					 }else{
						message.what=2;//err
					 }
				 } catch(Exception e) {
					message.what=3;//err
				 }
				 zzb_Handler.sendMessage(message);	//信息处理 
	 	    }
	  }.start();	
	}
		/**
		 * Returns the value of the first "&name=" field in text, up to the next "&" and trimmed.
		 * Example: "ok:&ZC_MSG= abc &X=1" with "ZC_MSG" skips the 8 characters "&ZC_MSG=", cuts "
		 * abc " at "&" and returns "abc". A field not preceded by "&" is not found and null is
		 * returned.
		 */
		public String get_zd(String text,String zd_name) {
		    int idx1,idx2;
		    // Only the first occurrence counts. The extra 2 in the substring start skips the "&"
		    // and "=" around the name.
		    idx1=text.indexOf("&"+zd_name+"=");
		    if(idx1<0) return null;
		    String value=text.substring(idx1+zd_name.length()+2);
		    idx2=value.indexOf("&");
		    if(idx2>=0) value=value.substring(0,idx2);
		    value=value.trim();
		    return value;
		}
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			int i;
			 for( i=0;i<grantResults.length;i++) {
				 // The loop breaks at the first denied entry, so i reaches grantResults.length
				 // only when no entry was denied; requestCode is not checked.
				 if(grantResults[i]!=PackageManager.PERMISSION_GRANTED) break;
			 }
		    
		    if(i>=grantResults.length) {
		        //已经获取到权限
		        showAlert("已授权，再次点号码，拨打电话");
		    } else {
		        //被拒绝了，就提醒一下
		        showAlert("拒绝权限:无法通过本app直接拨打电话。");
		    }
		}
	@Override
	protected void onResume() {
		// Only delegates to the platform; no state is refreshed when the screen returns.
		super.onResume();
	}
	
	private  void  showAlert(String  mess)  {
	 	// A non-cancelable dialog whose OK button only dismisses it; used for server replies,
	 	// request failures and permission outcomes.
	 	AlertDialog.Builder   builder=new   AlertDialog.Builder(  this);
	 	builder.setMessage(mess).setCancelable(false).setPositiveButton("确定",new   DialogInterface.OnClickListener(){
			public   void   onClick(DialogInterface   dialog,   int   id)  {
	 		}
		});
	 	AlertDialog   alert=builder.create();
	 	alert.show();
	}
}
