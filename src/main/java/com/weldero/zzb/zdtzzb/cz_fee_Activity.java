/*
 * Shows one customer payment record passed in through the launching Intent and lets an operator
 * either confirm it as a real top-up or reject it. onCreate fills the fields from Intent extras,
 * wires the buttons and starts a background lookup of the customer's details. Every network thread
 * stores the server reply in the shared field result and then posts a numbered Message to
 * zzb_Handler, which runs on the main thread and updates the screen. Confirming goes through
 * submit and makeEntity, and rejecting goes through BH_submit and BH_makeEntity. On success the
 * handler returns the new FLAG, balance and note to the caller, texts the customer's phone and
 * finishes. Replies are "ok:"-prefixed strings of &key=value pairs that get_zd reads.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.StringTokenizer;

public class cz_fee_Activity extends Activity {
	
	/**
	 * Display-only fields, filled either from Intent extras or from the server reply in
	 * show_kh_xx.
	 */
	TextView DW_NAME_S,
	         DW_ZT,
	         SC_TIME,
	         ZHYUE,
	         FK_DATE,
	         FK_FEE,
	         FK_SM,
	         SKZH;
	
	EditText CZ_FEE,
	         BZ;
	
	Button   JF_D,
	         view_pic;
	
	private Handler zzb_Handler;
	
	CheckBox cbox;
	/**
	 * Latest server reply, written by a background thread just before it posts its Message and
	 * read later on the main thread by the handler and show_kh_xx; a request started before that
	 * message is handled would overwrite it.
	 */
	String result="";
	String err_msg="";
	String Title="";
	/**
	 * skzh is the receiving account picked in the spinner; it stays "" until the spinner reports a
	 * selection, and the confirm check rejects "" as shorter than 5.
	 */
	String skzh="",
	       ZDT_ZJLX_MSG,
	       CODE= "",
		   KH_NAME,
		   LB,
		   FLAG="",
		   FK_FEE_JE="",
		   QR_FEE="",
		   YUE_FEE="",
		   FK_FEE_SM="",
		   CZ_D="",
		   CZ_FEE_SM="",
		   ROWID="",
		   MSG;
	
	/**
	 * Spinner entries: index 0 is a prompt line and indexes 1 and up are the accounts parsed from
	 * the reply's ZH field.
	 */
	String [] yhzh;
	
	private Spinner sp_yhzh;

	String CZ, FEE_ZH="" ,position;
	int xx=0,cz_zt=0;
	SmsManager  sManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to be requested before setContentView; it enables the title-bar spinner that
		// setProgressBarIndeterminateVisibility toggles around each request.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.cz_fee_activity);
		config.err_program="cz_fee_Activity.java";
		
		Intent intent=getIntent();
		 position = intent.getStringExtra("position");
		
		// Pads the root content view by the system-bar insets so the layout is not drawn under the
		// status and navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
		    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		    return insets;
		});
		
		intent=getIntent();
		Title = intent.getStringExtra("Title");
		
		// Keeps only the text after the first dash, trimmed, so "A - B" becomes "B"; a dash at
		// index 0 leaves the title unchanged because the test is > 0.
		if (Title.indexOf("-") > 0) {
			Title = Title.substring(Title.indexOf("-")+1);
			Title = Title.trim();
		}
		
		CODE = intent.getStringExtra("CODE");
		// FLAG is parsed as an int by both action buttons: 2 means already confirmed, 3 means
		// already rejected, values outside 1..3 are refused, so only 1 lets an action proceed.
		FLAG = intent.getStringExtra("FLAG");
		FK_FEE_JE = intent.getStringExtra("FK_FEE");
		QR_FEE = intent.getStringExtra("QR_FEE");
		YUE_FEE = intent.getStringExtra("YUE_FEE");
		FK_FEE_SM = intent.getStringExtra("FK_FEE_SM");
		CZ_D = intent.getStringExtra("CZ_D");
		CZ_FEE_SM = intent.getStringExtra("CZ_FEE_SM");
		ROWID = intent.getStringExtra("ROWID");
		
		FEE_ZH = intent.getStringExtra("FEE_ZH");
		
		DW_NAME_S = (TextView) findViewById(R.id.DW_NAME_S);
		DW_ZT = (TextView) findViewById(R.id.DW_ZT);
		SC_TIME = (TextView) findViewById(R.id.SC_TIME);
		ZHYUE = (TextView) findViewById(R.id.ZHYUE);
		FK_DATE = (TextView) findViewById(R.id.FK_DATE);
		FK_FEE = (TextView) findViewById(R.id.FK_FEE);
		FK_SM = (TextView) findViewById(R.id.FK_SM);
		CZ_FEE = (EditText) findViewById(R.id.CZ_FEE);
		BZ = (EditText) findViewById(R.id.BZ);
		sp_yhzh = (Spinner) findViewById(R.id.skzh);
		JF_D = (Button) findViewById(R.id.JF_D);
		SKZH = (TextView) findViewById(R.id.SKZH);
		
		FK_DATE.setText(Title);
		FK_FEE.setText(FK_FEE_JE);
		FK_SM.setText(FK_FEE_SM);
		// Prefills the amount to confirm with the paid amount; the operator may edit it, and the
		// edited text is what gets sent as QR_FEE and returned to the caller.
		CZ_FEE.setText(FK_FEE_JE);
		SKZH.setText(FEE_ZH);
		
		err_msg = getString(R.string.net_err).toString();
		
		 //初始化Handler
	    zzb_Handler = new Handler(message -> {
	    		            	
            if (message.what == 1) {
            	
            	// Drops the three-character "ok:" prefix so that result starts directly with the
            	// &key=value pairs show_kh_xx reads.
            	result = result.substring(3);
            	
            	show_kh_xx();
            } else if (message.what == 2) {
                try {
					showAlert(result);
				} catch (Exception e){}
            } else if (message.what == 3) {
                try {
					showAlert(err_msg);
				} catch (Exception e){}
            } else if (message.what == 4) {
            	
            	// Confirm succeeded. result still has its "ok:" prefix here, which does not matter
            	// because get_zd searches for "&key="; a key missing from the reply gives null.
            	String YUE_FEE = get_zd(result,"yue_fee");
            	String phone = get_zd(result,"phone");
            	Intent data = new Intent();
                // FLAG 2 tells the caller the record is now confirmed; position lets the caller
                // find the row that launched this screen.
                data.putExtra("FLAG", "2");
                data.putExtra("QR_FEE", CZ_FEE.getText().toString());
                data.putExtra("YUE_FEE", YUE_FEE);
                data.putExtra("BZ", BZ.getText().toString());
                data.putExtra("position", "" + position);

                // The result is set before any finish call, so the caller receives it both when
                // the SMS goes out and when the fallback dialog's button finishes the activity.
                setResult(RESULT_OK, data);
            	
                Toast.makeText(getApplicationContext(), "成功充值", Toast.LENGTH_SHORT).show();
                
                // Sends a fixed notice to the phone number from the reply. Any exception while
                // sending replaces the normal finish with a non-cancelable dialog whose button
                // finishes the activity instead.
                try{
        			sManager = SmsManager.getDefault();
        			String phoneNumber = phone;
        		
        			String content = "成功充值，请系统管理员登录电脑系统，在”系统管理->账单“功能中查看您的账户余额。";
        		    Intent sentIntent = new Intent();
        			// PendingIntent needs an explicit mutability flag on newer Android versions;
        			// this one only serves as the SMS sent callback.
        			PendingIntent sentPI = PendingIntent.getActivity(getApplicationContext(), 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);
        			sManager.sendTextMessage(phoneNumber, null, content, sentPI, null);
        			
        			Toast.makeText(getApplicationContext(), "已发短信通知", Toast.LENGTH_LONG).show();
        			this.finish();
                }catch (Exception e){
        			
        			String msg = "因软件商店政策限制，从软件商店下载的版本，短信发送功能不能正常使用，请选择“账户管理-》软件升级”，强制升级后再用，或到官网www.vendor.example下载安装完整功能版本。给您带来不便，我们深表歉意。";
        			new AlertDialog.Builder(cz_fee_Activity.this).setMessage(msg).setCancelable(false)
        				.setPositiveButton("确定", (dialog, id) -> finish()).create().show();
        		}
            } else if (message.what == 5) {
            	
            	// Reject succeeded: the caller gets FLAG 3 with QR_FEE "0", and the SMS carries
            	// the operator's note as the reason.
            	String YUE_FEE = get_zd(result,"yue_fee");
            	String phone = get_zd(result,"phone");
            	Intent data = new Intent();
                data.putExtra("FLAG", "3");
                data.putExtra("QR_FEE", "0");
                data.putExtra("YUE_FEE", YUE_FEE);
                data.putExtra("BZ", BZ.getText().toString());
                data.putExtra("position", "" + position);

                setResult(RESULT_OK, data);
                
                Toast.makeText(getApplicationContext(), "已驳回" + YUE_FEE, Toast.LENGTH_SHORT).show();
                
                try{
        			sManager = SmsManager.getDefault();
        			String phoneNumber = phone;
        		
        			String content =  "抱歉，充值失败：" + BZ.getText().toString();
        		    Intent sentIntent = new Intent();
        			PendingIntent sentPI = PendingIntent.getActivity(getApplicationContext(), 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);
        			sManager.sendTextMessage(phoneNumber, null, content, sentPI, null);
        			Toast.makeText(getApplicationContext(), "已发短信通知", Toast.LENGTH_LONG).show();
        			this.finish();
                }catch (Exception e){
        			
        			String msg = "因软件商店政策限制，从软件商店下载的版本，短信发送功能不能正常使用，请选择“账户管理-》软件升级”，强制升级后再用，或到官网www.vendor.example下载安装完整功能版本。给您带来不便，我们深表歉意。";
        			new AlertDialog.Builder(cz_fee_Activity.this).setMessage(msg).setCancelable(false)
        				.setPositiveButton("确定", (dialog, id) -> finish()).create().show();
        		}
            } else if (message.what == 8) {
                Toast.makeText(getApplicationContext(), "成功重置!", Toast.LENGTH_SHORT).show();
            } else if (message.what == 9) {
                Toast.makeText(getApplicationContext(), "发布成功!", Toast.LENGTH_SHORT).show();
                this.finish();
            }
            // Reached after every handled message, including ones that already called finish, so
            // the progress spinner shown before each request is always hidden.
            setProgressBarIndeterminateVisibility(false);
            
            return true;
        });
	    
	    view_pic =  (Button)this.findViewById(R.id.view_pic);
	    view_pic.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				// Removes all dots from Title to form FEE_RQ, so "a.b.c" becomes "abc", then opens
				// the payment picture page in a browser.
				String TT = Title.replaceAll("\\.", "");
				
				Uri Uri_Zqh = Uri.parse(config.http_https + config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/zzb_fee_pic_view.jsp?CODE=" + CODE + "&FEE_RQ=" + TT);
			
				// 创建Intent并包含uri，系统将查找最匹配的Activity（即浏览器）去打开
				Intent intent_View_zqh = new Intent(Intent.ACTION_VIEW, Uri_Zqh);
				// 开启另一个Activity
				startActivity(intent_View_zqh);
			}
	    });
	    
	    this.JF_D.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				LayoutInflater factory_xzrq = LayoutInflater.from(cz_fee_Activity.this);
				// Date dialog for when a trial customer's billing starts; the chosen date becomes
				// the JF_D button's text and is later sent as JF_D.
				final View textEntryView2 = factory_xzrq.inflate(R.layout.zzb_xzrq_dialog, null);
				new AlertDialog.Builder(cz_fee_Activity.this)
				.setTitle("开始计费日期")			
				.setView(textEntryView2)
				.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
		            
						DatePicker datePicker = (DatePicker)textEntryView2.findViewById(R.id.mDatePicker);
						String new_selDate = "";
						int xyear = datePicker.getYear();
						// DatePicker months are 0-based, hence +1; parts are not zero-padded, so
						// year Y, month index 0, day 5 gives "Y.1.5".
						int xmonth = datePicker.getMonth() + 1;
						int xday = datePicker.getDayOfMonth();
						new_selDate = xyear + "."+ xmonth + "."+ xday;
						JF_D.setText(new_selDate);
		        		                		
					}
				})
				.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
		            }
		            }).create().show();
			}
	    });
			    
		Button btn_ok =  (Button)this.findViewById(R.id.btnOk);
		btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Same status gate as the reject button: out-of-range, already confirmed (2) and
				// already rejected (3) each show a toast, and only FLAG 1 reaches the checks
				// below.
				int flag_i = Integer.parseInt(FLAG );
				
				if (flag_i < 1 | flag_i > 3 ) {
					
					  Toast.makeText(getApplicationContext(), "状态错误，不能充值", Toast.LENGTH_SHORT).show();
					
				} else if (flag_i == 2) {
					  Toast.makeText(getApplicationContext(), "已充值，不能重复充", Toast.LENGTH_SHORT).show();
				} else if (flag_i == 3) {
					  Toast.makeText(getApplicationContext(), "已驳回，不能充", Toast.LENGTH_SHORT).show();
				} else {
				
					// An account must be chosen: "" from no selection fails the length test, and
					// the index-0 prompt is caught by its leading character.
					if (skzh.length() < 5 | skzh.startsWith("请")) {
						 Toast.makeText(getApplicationContext(), "请选择收款账号", Toast.LENGTH_SHORT).show();
					} else if (DW_ZT.getText().toString().startsWith("试用") && JF_D.getText().toString().startsWith("选")) {
						 Toast.makeText(getApplicationContext(), "请选择计费开始日期", Toast.LENGTH_SHORT).show();
					} else {
				
						cz_zt = 2;
					
						new AlertDialog.Builder(cz_fee_Activity.this)
					
						.setTitle("确认充值？")			
						.setMessage("本次付款到账，真正充值。" )
						.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The request is only sent after the operator confirms in this
								// dialog; cancelling does nothing.
								submit();
							}
						})
						.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						}
						}).create().show();
						
					}
				}
			}
		});
		
		Button btn_cancel =  (Button)this.findViewById(R.id.btnCancel);
		btn_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
        Button  BH =  (Button)this.findViewById(R.id.clear);
        BH.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				int flag_i = Integer.parseInt(FLAG );
				
				if (flag_i < 1 | flag_i > 3 ) {
					
					  Toast.makeText(getApplicationContext(), "状态错误，不能驳回", Toast.LENGTH_SHORT).show();
					
				} else if (flag_i == 2) {
					  Toast.makeText(getApplicationContext(), "已充值，不能驳回", Toast.LENGTH_SHORT).show();
				} else if (flag_i == 3) {
					  Toast.makeText(getApplicationContext(), "已驳回，不能重复操作", Toast.LENGTH_SHORT).show();
				} else {
				
					// Rejecting needs a note of at least two characters, because the note is sent
					// as CZ_FEE_SM and becomes the reason in the customer's SMS.
					if (BZ.getText().toString().length() < 2) {
						 Toast.makeText(getApplicationContext(), "请写备注，作为理由告知客户", Toast.LENGTH_SHORT).show();
					} else {
				
						cz_zt = 3;
					
						new AlertDialog.Builder(cz_fee_Activity.this)
					
						.setTitle("确认驳回？")			
						.setMessage("放弃充值，本次付款无效。" )
						.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							    BH_submit();
								
							}
						})
						.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						}
						}).create().show();
						
					}
				}
			}
		});
        
        Button  KH_ZD =  (Button)this.findViewById(R.id.kh_zd);
		KH_ZD.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				// Opens the customer's bill page in a browser, passing the session token stored in
				// the SETTING_PREF preferences.
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				        
			    String Msession = settings.getString("Msession", "");
				
	        	Uri uri = Uri.parse(config.http_https + config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/zzb_fee.jsp?KH_CODE=" + CODE + "&Msession=" + Msession);
						
				//创建Intent并包含uri，系统将查找最匹配的Activity（即浏览器）去打开
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				//开启另一个Activity
				startActivity(it);					
			}
	     });  
        
        ImageButton system_back_button = (ImageButton) this.findViewById(R.id.system_back_button);
        system_back_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
        		
        		cz_fee_Activity.this.finish();
			}
		});

        
        ImageButton system_help_button = (ImageButton) this.findViewById(R.id.system_help_button);
        system_help_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				LayoutInflater factory = LayoutInflater.from(cz_fee_Activity.this);				
				final View textEntryView = factory.inflate(R.layout.help_dialog_kh_ywsj_xssb_activity, null);
				
				TextView sys_help_msg = (TextView)textEntryView.findViewById(R.id.sys_help_msg);
				
		    	String sys_msg = "       ●本功能增加、修改商品及其分类。\n"
					+ "       ●商品分三层类别，先增加大类，大类下再增加小类，小类下增加具体产品；\n"
					+ "       ●分类条码、型号代码可以为空；\n"
					+ "       ●名称就是具体分类或产品的名称；\n"
					+ "       ●型号代码要显示在报表（如日报单）中，用来区分每种产品，所以，请保证每个型号代码简洁、明了、唯一；\n"
					+ "       ●规格说明，用来描述该产品的较为详细的信息，请根据产品情况填写；\n"
					+ "       ●促销亮点和关键说明都是为了给一线销售人员快速、准确掌握产品营销知识而提供的，将显示在培训资料中；\n"
					+ "       ●类型可以自定义，您自行定义成A类表示重点产品，B类代表代理产品等等。";
				
				sys_help_msg.setText(sys_msg);
				
				new AlertDialog.Builder(cz_fee_Activity.this)
					    .setTitle("帮助信息")
					    .setView(textEntryView)
					    .setPositiveButton("确定",
					        new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int whichButton) {
					    }
			        }).create().show();
           	  }
		   });   
        
        // Stays visible until the handler processes the lookup's message.
        setProgressBarIndeterminateVisibility(true);
	   
	    // The lookup runs off the main thread; result is assigned before sendMessage, so the
	    // handler reads the reply that belongs to this request.
	    new Thread(){
			@Override
			public void run() {
       		
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				
				 String Msession = settings.getString("Msession", "");
	 	         String httpUrl = config.http_https + config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/zzb_ml3.jsp?CZ=SELECT_DW_NAME" + "&Msession=" + Msession + "&CODE=" + CODE;
	        	    
			    Message message = new Message();     
		        try { 	
		        	result = config.httpPOST(httpUrl, "");
		        	
					// Only replies starting with "ok:" go to what 1; a null or any other reply
					// goes to 2, and an exception goes to 3.
					if (result != null && result.startsWith("ok:")) {
						
		                message.what = 1;								              						              		                
					} else {
						message.what = 2;
					}							
				} catch (Exception e) {
					message.what = 3;
		        }
		        
	            zzb_Handler.sendMessage(message);
			}      	
	    }.start();
		
	}
	
	/**
	 * Runs after the "ok:" prefix is stripped: fills name, status, time and balance from result,
	 * and disables the date button unless the status starts with the trial text.
	 */
	public void show_kh_xx(){
		
		DW_NAME_S.setText(get_zd(result,"QIYE_QC"));
		DW_ZT.setText(get_zd(result,"ZT"));
		SC_TIME.setText(get_zd(result,"FEERQ"));
		ZHYUE.setText(get_zd(result,"ZHYUE"));
		
		if(!get_zd(result,"ZT").startsWith("试用")) {
			JF_D.setEnabled(false);
		}
		
	    // Two passes over the comma-separated ZH value: the first counts tokens to size the array
	    // with one extra slot for the prompt, the second fills from index 1. For "A,B", r ends at
	    // 3 and yhzh is [prompt, A, B]; StringTokenizer skips empty tokens, so "A,,B" gives the
	    // same two accounts.
	    String Str = get_zd(result,"ZH");
	    
	    StringTokenizer st1= new StringTokenizer(Str,",");

		int r=1;
		
		while(st1.hasMoreTokens()){
			st1.nextToken();
			r++;
		 }
		 yhzh = new String[r];
		 yhzh[0]="请选择收款账号";
			
		 StringTokenizer st2= new StringTokenizer(Str,",");
		 r=1;
			
		while(st2.hasMoreTokens()){
			yhzh[r]=st2.nextToken();
			r++;
		 }
			
	     //将可选内容与ArrayAdapter连接起来
		 ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,yhzh);
			 
		 //设置下拉列表的风格 
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 
		 //将adapter添加到spinner中 
		 sp_yhzh.setAdapter(adapter);
		 // Index 0 leaves the prompt showing, so until the operator picks a real account skzh
		 // holds either "" or the prompt, and the confirm check rejects both.
		 sp_yhzh.setSelection(0);

		sp_yhzh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				 
			 	skzh=yhzh[pos];			
			 }
		 			 
			 public void onNothingSelected(AdapterView<?> parent) {
			 } 
		 }); 
   
	}

	 
	/**
	 * Returns the value of key zd from the first "&zd=" in result, up to the next "&"; the last
	 * value is trimmed, and an absent key gives null. For "&ZT=A&ZH=x" and zd "ZT": ii is 0, the
	 * substring from 0+2+2=4 is "A&ZH=x", and cutting at "&" gives "A". Matching is
	 * case-sensitive.
	 */
	public String get_zd(String result, String zd) { 
			
		String xx = null; 
		      
		int ii=  result.indexOf("&"+zd+"=");
			      
		if(ii<0) return xx;

		xx=result.substring(ii+zd.length()+2);
			      
		int xi = xx.indexOf("&");

		if(xi<0) { 
			xx= xx.trim();
				        
		} else {
			xx = xx.substring(0,xi);
		}

			      
		return   xx;
	}
		
	@Override
	protected void onResume() {

		super.onResume();
	}
	
	  /**
	   * Body of the confirm request; it starts with "&" and is posted to zzb_ml3.jsp. ZT=2 marks
	   * the record confirmed, and only the note is passed through Uri.encode.
	   */
	  private String makeEntity() {

			SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				
		    String Msession = settings.getString("Msession", "");

			String URL = "&Msession=" + Msession + "&CZ=QR_CZ_FEE"
		                + "&SKZH=" + skzh                                               
	                    + "&JF_D=" + JF_D.getText().toString()             
	                    + "&QR_FEE=" + CZ_FEE.getText().toString()             
	                    + "&ZT=" + 2                                           
	                    + "&CZ_FEE_SM=" + Uri.encode(BZ.getText().toString())  
	                    + "&ROWID=" + ROWID;  
		     
	        return URL ;   
   }
		
	/**
	 * Posts makeEntity's body on a background thread; an "ok:" reply goes to handler case 4, which
	 * returns the result and notifies the customer.
	 */
	private void submit() {
  	 
		setProgressBarIndeterminateVisibility(true);
		 
		 new Thread(){
			 @Override
			 public void run() {
				 
				 String httpUrl = config.http_https + config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/zzb_ml3.jsp"; 
				 String httpArg = makeEntity();
			      Message message = new Message();     
			      try { 	
				        	
				        result = config.httpPOST(httpUrl, httpArg);
				        									       					       
				       if (result != null && result.startsWith("ok:")) {							             
				       		message.what = 4;    								              						              		                
				       } else { 
				       		message.what = 2;
						}							
				     } catch (Exception e) {
				    	 message.what = 3;
				     }		        
				        
			     zzb_Handler.sendMessage(message);
			 	}      	
			 }.start();
 	}
	
	/**
	 * Body of the reject request: the BH_CZ_FEE action, status 3, the encoded note and the
	 * record's ROWID.
	 */
	private String BH_makeEntity() {
 		 
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
			
	    String Msession = settings.getString("Msession", "");

		String URL = "&Msession=" + Msession 
		                + "&CZ=BH_CZ_FEE" 
		                + "&ZT=" + 3                                           
	                    + "&CZ_FEE_SM=" + Uri.encode(BZ.getText().toString())  
	                    + "&ROWID=" + ROWID;  
	     
	        return URL ;   
	}
		
	/**
	 * Same flow as submit but with the reject body; an "ok:" reply goes to handler case 5.
	 */
	private void BH_submit() {
  	 
		setProgressBarIndeterminateVisibility(true);
		 
		 new Thread(){
			 @Override
			 public void run() {
				 
				 String httpUrl = config.http_https + config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/zzb_ml3.jsp"; 
				 String httpArg = BH_makeEntity();
			      Message message = new Message();     
			      try { 	
				        	
				        result = config.httpPOST(httpUrl, httpArg);
				        									       					       
				       if (result != null && result.startsWith("ok:")) {						       		
				       		message.what = 5;    								              						              		                
				       } else { 
				       		message.what = 2;
						}							
				     } catch (Exception e) {
				    	 message.what = 3;
				     }		        
				        
			     zzb_Handler.sendMessage(message);
			 	}      	
			 }.start();
	 	}
	
	/**
	 * Non-cancelable message box whose button only dismisses it; used for server replies without
	 * "ok:" and for network errors.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", 
			new DialogInterface.OnClickListener() {    
				public void onClick(DialogInterface dialog, int id) {
					
				}
			});
		AlertDialog alert = builder.create();
	    alert.show();
	}
	  
}
