/*
 * Displays one daily report passed in through Intent extras, with its reviewer's remark, score and
 * attention level. It lets the user view the report's photo, dial numbers found in it and post it
 * to the server again. onCreate reads the extras and renders the answer according to TX: disabled
 * checkboxes for "0", plain text for "1", or a template with its blanks filled in for "2". submit
 * rebuilds the answer string from those views, makeEntity turns it into a form body, and a worker
 * thread posts it. The outcome comes back as a Message to zzb_Handler, which returns the result to
 * the caller on success or shows an alert, and btnOk stays disabled from the start of a post until
 * that message is handled.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

public class view_ywy_rb_Activity extends Activity {
	/**
	 * Session, user name and code come from the SETTING_PREF shared preferences in onCreate and
	 * are empty strings when not stored.
	 */
	String Msession="";String user_name="";String code="";
	
	String position;
	String TX;
	String Title;
	String YQ;
   String RQ;
	String GZJB;
	String BTFS;
	String PS_MSG;
	String PS_D;
	String PS_FEN;
	/**
	 * One 0/1 entry per option checkbox, built only when TX is "0"; submit reads it in that case,
	 * so it must have been filled in onCreate first.
	 */
	int[] checks;
	String N_XH;
	String XG_FLAG;
	String YWY_NAME;
	String PIC_FLAG;
	String ADAAN;
	String BDAAN,SERVER_DATE;
	private String pic_name="";
	private String server_time="";
	
	private Button btnCancel;
	private Button btnOk;
	private Button picOk;

	private TextView title;
	private TextView yq;
	private TextView ps_d;
	private TextView ps_msg;
	private TextView ps_fen;
	private TextView ps_gzjb;
	private EditText msg;
	private EditText xzt_bz;
	LinearLayout ll;
	private int xh=1;
	 private Handler handler = new Handler();
	 TextView dz_msg;
	 private Handler zzb_Handler;

	 int xx=0;
	
	 
	 private String sd_card_zzb_path;

	 String err_msg="";
	 String result="";
	 String user_code="";
	 
	 String dir_code;
	 
	 private Bitmap bmp;
	 private final static int PHOTO_GRAPH = 1; 
	 private String pic_file_name; 
	 
	 private static int RESIZE_BMP_w;
		
	 String da_msg="";
	 
		
		String KH_NAME="";
		 String KT_CODE="";
		
		 String pic_msg;
		 
			String phone_num="";
			/**
			 * Asked for with request code 5 before dialing; onRequestPermissionsResult reports the
			 * outcome.
			 */
			public static final String[] mpermission = {Manifest.permission.CALL_PHONE};

	 @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.view_ywy_rb_activity);
		config.err_program="view_ywy_rb_Activity.java";
		View baseView = findViewById(android.R.id.content); 
		ViewCompat.setOnApplyWindowInsetsListener(baseView, (v, windowInsets) -> {
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return windowInsets;
			});	
		 
		sd_card_zzb_path=config.init_zzb_sd_card_file();
 
 
		SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);  
		Msession=sp.getString("Msession", "");
		user_name=sp.getString("user_name", "");
		code=sp.getString("code", "");
		
	   position =getIntent().getStringExtra("position");
	   TX=getIntent().getStringExtra("TX");
	   KH_NAME=getIntent().getStringExtra("KH_NAME");
	   KT_CODE=getIntent().getStringExtra("KT_CODE");
	   // KT_CODE and pic_name fall back to "" so makeEntity and isEmpty never see null; GZJB, TX
	   // and PIC_FLAG have no such fallback and must be supplied, because equals is called on them
	   // directly.
	   if (KT_CODE==null) {KT_CODE="";}
	   N_XH=getIntent().getStringExtra("N_XH");
	   PIC_FLAG=getIntent().getStringExtra("PIC_FLAG");
	   
	   SERVER_DATE=getIntent().getStringExtra("SERVER_DATE");
	   
	   Title=getIntent().getStringExtra("Title");
	   YQ=getIntent().getStringExtra("YQ");

	   pic_name=getIntent().getStringExtra("pic_name");
	   if (pic_name==null) {pic_name="";}
	   
	   pic_msg=getIntent().getStringExtra("pic_msg");
	   
	   ADAAN=getIntent().getStringExtra("ADAAN");
	   BDAAN=getIntent().getStringExtra("BDAAN");

	   XG_FLAG=getIntent().getStringExtra("XG_FLAG");
	   PS_D=getIntent().getStringExtra("PS_D");
	   PS_MSG=getIntent().getStringExtra("PS_MSG");
	   PS_FEN=getIntent().getStringExtra("PS_FEN");
	   GZJB=getIntent().getStringExtra("GZJB");
	   
	   BTFS=getIntent().getStringExtra("BTFS");
	   YWY_NAME=getIntent().getStringExtra("YWY_NAME");
	   RQ=getIntent().getStringExtra("RQ");

	   
	   // The score is shown as earned over possible, e.g. PS_FEN "8" and BTFS "10" give
	   // "（本步得分：8/10）".
	   setTitle("--查看日报（本步得分：" + PS_FEN+"/"+BTFS + "）");
	   
	   // Attention codes 0 to 3 become labels; any other value is displayed unchanged.
	   if (GZJB.equals("0")) {GZJB="不再关注";}
	   else if (GZJB.equals("1")) {GZJB="一般关注";}
	   else if (GZJB.equals("2")) {GZJB="比较关注";}
	   else if (GZJB.equals("3")) {GZJB="非常关注";}
	   
	   
	   
	    ps_d=(TextView) findViewById(R.id.ps_d);
	    ps_msg=(TextView) findViewById(R.id.ps_msg);

	   ps_d.setText(PS_D);
	   ps_msg.setText(PS_MSG);
	   
	   
	    ps_fen=(TextView) findViewById(R.id.ps_fen);
	    ps_fen.setText(PS_FEN);
	    
	    ps_gzjb=(TextView) findViewById(R.id.ps_gzjb);
	    ps_gzjb.setText(GZJB);
	    
	    
	    
	    
	    
		picOk = (Button)findViewById(R.id.picOk);
		if (!pic_name.isEmpty()) {
			picOk.setText("查看照片");
		}else {
			picOk.setText("无照片");
			picOk.setEnabled(false);
		}
		picOk.setOnClickListener(
			    new View.OnClickListener(){
					@Override
			      public void onClick(View v){
								
						if (YWY_NAME==null) {YWY_NAME="";}
						// Names shorter than two characters, including a missing one, are replaced
						// by the logged-in user's name.
						if (YWY_NAME.length()<2) {YWY_NAME=user_name;}
									
						pic_file_name=pic_name;
						
					    SharedPreferences sp=getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);  
					       String Mcode=sp.getString("code", "");
				   // The code is read again from preferences and the photo name is appended
				   // unencoded; a failure to open the page is silently ignored.
				   String url=config.http_https +config.PIC_SERVER+"/zdt/zzb_pic_view.jsp?flag=new&CODE=" + Mcode + "&PIC_NAME="+pic_file_name;
				   try {
					config.zzb_open_url_activity(view_ywy_rb_Activity.this, url);
				} catch (Exception e) {
				}						
				 						      }
				            });
	    
	    
	    
	    
	   title=(TextView) findViewById(R.id.title);
	   title.setText(Title);
		
	   yq=(TextView) findViewById(R.id.yq);
	   yq.setText(YQ);
	   
	   msg=(EditText) findViewById(R.id.msg);
	   ll=(LinearLayout) findViewById(R.id.ll);
	   
	   if (TX.equals("0")) {
		   msg.setVisibility(View.GONE);
		   ll.setVisibility(View.VISIBLE);

		   // Options in ADAAN are separated by "^0,"; e.g. "A^0,B^0,C" with BDAAN "0^1^0^note"
		   // gives three disabled boxes, only B checked. When no separator remains, m2 stays ""
		   // and the last option ends the loop.
		   String m=ADAAN;
		   int xx=0;
		   StringTokenizer mst = new StringTokenizer(BDAAN,"^");
		   
		   while (m.length()>0) {
			int xx1=m.indexOf("^0,");
			
			String m1=m;
			String m2="";
			if (xx1>0) {
				m1=m.substring(0,xx1); // 字符串
				m2=m.substring(xx1+3); // 剩余字符串
			} else if (xx1==0){
				m1=m.substring(xx1+3);
				m=m1;
				continue;
			}
			
			String sub="0";
			// Each box takes the next "^"-separated BDAAN token; once tokens run out, remaining
			// boxes are left unchecked.
			if (mst.hasMoreTokens()) {sub=mst.nextToken();}
			if (sub==null) {sub="0";}
			   CheckBox checkbox = new CheckBox(this);
			   // Boxes get ids 0 to n-1 in order, and the remark field below takes id n.
			   checkbox.setId(xx);

		  if (sub.equals("1")) {checkbox.setChecked(true);}
		  else {checkbox.setChecked(false);}
		  
		  xx++;
			   checkbox.setText(m1);
			   checkbox.setEnabled(false);
			   ll.addView(checkbox);
			   
			   m=m2;
		   }

		 checks=new int[xx];
		   // A fresh tokenizer reads exactly one token per box, so the token after them is the
		   // remark. StringTokenizer skips empty tokens, so an empty answer slot shifts later
		   // values forward.
		   mst = new StringTokenizer(BDAAN,"^");
		   for (int c1=0; c1<checks.length; c1++) {
					
			   checks[c1]=0;
			   
				String sub="0";
				   if (mst.hasMoreTokens()) {sub=mst.nextToken();}
				   boolean x=sub.equals("1");
				   if (x) {checks[c1]=1;}
				   else {checks[c1]=0;}
				   
		   	}
		   
//选择题，返回值用^号隔开，如：0^1^0^1^0^备注                     						

		   String m2="";
		   if (mst.hasMoreTokens()) {m2=mst.nextToken();}
		   
 		   EditText mt = new EditText(this);
 		   xzt_bz=mt;
		   mt.setHint("备注，50字内");
		   mt.setText(m2);
		   mt.setEnabled(false);
		
		   mt.setId(xx);
		   ll.addView(mt);
		
	} else if (TX.equals("1")) {
		 msg.setVisibility(View.VISIBLE);
		 
		 msg.setText(BDAAN);
		 ll.setVisibility(View.GONE);

		
	}else if (TX.equals("2")) {
		
		   msg.setVisibility(View.VISIBLE);
		   ll.setVisibility(View.GONE);

		  // Each "[*x...]" marker in ADAAN, where x is a one-letter type, is replaced by the next
		  // "^"-separated BDAAN value in 【】. E.g. "Tel [*t] ok" with BDAAN "123456789^" renders
		  // "Tel 【123456789】 ok", and BDAAN is consumed as it goes.
		  String m=ADAAN;
		   String m1="";
		   String m9="";
		   while (m.length()>0) {
			int xx1=m.indexOf("[*");
			if (xx1>=0) {
				String mtype=m.substring(xx1+2,xx1+3);
		
				m1=m1+m.substring(0,xx1)+"【";
								
				// When no "^" remains, the whole remaining BDAAN is the value and BDAAN becomes
				// empty, so later markers get empty brackets.
				xx1=BDAAN.indexOf("^");
				
				String m2=BDAAN;
				if (xx1>=0) {
					 m2=m2.substring(0,xx1);
					 BDAAN=BDAAN.substring(xx1+1);
				} else {
					BDAAN="";
				}
				
				m1=m1+m2+"】";
				
				// Values of type "t" longer than 8 characters are collected as phone numbers, each
				// followed by a comma.
				if  ((mtype.equals("t"))& (m2.length()>8)) {
					m9=m9+m2+",";
				}
				// The scan resumes after the "]" that closes this marker; if there is none, the
				// rest of the template is dropped.
				xx1=m.indexOf("]", m.indexOf("[*"));
			    m=(xx1>=0) ? m.substring(xx1+1) : "";
				continue;
				
			} else if (xx1==0)  {
				String mtype=m.substring(xx1+2,xx1+3);
				
				m1=m1+"【";

				xx1=BDAAN.indexOf("^");
				
				String m2=BDAAN;
				if (xx1>0) {
					 m2=m2.substring(0,xx1);
					 BDAAN=BDAAN.substring(xx1+1);
				} else {
					BDAAN="";
				}
				
				m1=m1+m2+"】";
				
				if  ((mtype.equals("t"))& (m2.length()>8)) {
					m9=m9+m2+",";
				}

				xx1=m.indexOf("]");
			    m=m.substring(xx1+1);
					continue;
			} else {
				// Text after the last marker is appended as is and ends the loop.
				m1=m1+m;
				   m="";
				   continue;
			}
		   }
		   // The rendered text, brackets included, is what submit later sends for this answer
		   // type.
		   msg.setText(m1);
		   
			// 为每个电话号码添加一个拨号按钮
			while (m9.length()>0) {
				// Every number was stored with a trailing comma, so each pass removes one entry
				// and the loop ends once m9 is empty.
				int xx1=m9.indexOf(",");
				String m10="";
				if (xx1>=0) {
					m10=m9.substring(0,xx1);
					m9=m9.substring(xx1+1);
				}	
				if (m10.length()>0) {
				  	Button btn = new Button(this); //创建一个button，并进行适当的设置   
					 btn.setText(m10);
					 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(     
				         LinearLayout.LayoutParams.FILL_PARENT,     
				         LinearLayout.LayoutParams.FILL_PARENT);     
					 lp.setMargins(10, 20, 10, 20); //设置按钮的外边距
					 btn.setLayoutParams(lp);      
				
				   // Tapping a number asks for confirmation; phone_num keeps the tapped button's
				   // text for the dialog callback.
				   btn.setOnClickListener(new View.OnClickListener(){
					   @Override
					  public void onClick(View arg0) {   
						 		Button b10=(Button) arg0;  
						 		
						 		phone_num=b10.getText().toString();
						 		
						          new AlertDialog.Builder(view_ywy_rb_Activity.this)
						          .setTitle("请确认") 
						          .setMessage("要拨："+phone_num+" 吗？\n\n注意：若未能拨打，请检查手机、或安全软件中的权限设置。")
						          .setPositiveButton("是", 
						            new DialogInterface.OnClickListener() {
						                @Override
						                public void onClick(DialogInterface dialoginterface, int i){
						                    //按钮事件		      
						                    	    
						                    	    if (ContextCompat.checkSelfPermission(view_ywy_rb_Activity.this, mpermission[0]) != PackageManager.PERMISSION_GRANTED) {
													    		// Without CALL_PHONE the dial is abandoned after the
													    		// request; the user must tap the number again once
													    		// permission is granted.
													    		ActivityCompat.requestPermissions(view_ywy_rb_Activity.this, mpermission,5);
													    		return;
													    }
						                    	    // ACTION_DIAL opens the dialer with the number
						                    	    // filled in rather than placing the call.
						                    	    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone_num)); 
						                    	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						                    	    startActivity(intent);  
					                    					                    		  
						                }
						            }).setNegativeButton("否", 
						                    	    new DialogInterface.OnClickListener() {                 
						                    	    
						    				@Override
						    				public void onClick(DialogInterface dialog, int which) {
						    				}}) .create().show();   		
						   
						   
					   }
				   });  
				   
				   ll.addView(btn);	
				   ll.setVisibility(View.VISIBLE);
				
				}
		   }
	   }
	
				
				
	 err_msg=this.getString(R.string.net_err).toString();
	 // Message codes from the submit thread: 1 is a reply starting with "ok:", 2 is any other
	 // reply shown as is, 3 is a request failure shown as the network-error text. 8 and 9 set the
	 // unit name and the photo button label.
	 zzb_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==1) {
				Toast.makeText(getApplicationContext(),"正确提报。",Toast.LENGTH_LONG).show();
								
				   // The caller gets back the list position, photo name and the submitted answer
				   // so it can update its row.
				   Intent mIntent = new Intent();
				   mIntent.putExtra("position", ""+position);
				   mIntent.putExtra("pic_name", ""+pic_name);
				   
				   mIntent.putExtra("da_msg", ""+da_msg);

				   view_ywy_rb_Activity.this.setResult(RESULT_OK, mIntent);
					finish();

			} else if (msg.what==2){
			 	try {
					showAlert(result);
				} catch (Exception e) {}
			} else if (msg.what==3) {
			 	try {
					showAlert(err_msg);
				} catch (Exception e) {}
			} else if (msg.what==8) {
				TextView dw_name=(TextView) findViewById(R.id.dw_name);
				dw_name.setText(result);
			} else if (msg.what==9)  {
			    // PIC_FLAG "2" marks the photo as required, "1" as optional, anything else as not
			    // needed, in which case the button is disabled.
			    if (PIC_FLAG.equals("2")) {
			    	if (pic_name.length()>0) {picOk.setText("照片（必须，已有）");}else {picOk.setText("照片（必须，无）");}
			    } else if (PIC_FLAG.equals("1")) {
			    	if (pic_name.length()>0) {picOk.setText("照片（可选，已有）");}else {picOk.setText("照片（可选，无）");}
			    }else {picOk.setText("无需照片");picOk.setEnabled(false);}
			}
		   // This runs for every handled message, so the progress spinner is cleared and btnOk
		   // re-enabled even after message 1 finishes the activity.
		   setProgressBarIndeterminateVisibility(false);
		     try {
		btnOk.setEnabled(true);

				} catch (Exception e) {}
		   return true;
		}
	}); 
	 
	 dir_code=user_code;
	 
	ImageButton system_back_button = (ImageButton)findViewById(R.id.system_back_button);
	system_back_button.setOnClickListener(
	    new View.OnClickListener(){
			@Override
	      public void onClick(View v){
		      // The bitmap is released before closing so its pixel memory is freed right away.
		      if(bmp != null){
		    	  bmp.recycle();
		      }
		       Cancel();
				
			      }
	            });
	
	
	sd_card_zzb_path=config.init_zzb_sd_card_file();
	
	
	   ImageButton system_help_button = (ImageButton)findViewById(R.id.system_help_button);
	   system_help_button.setOnClickListener(
	    new View.OnClickListener(){
			@Override
	      public void onClick(View b10){
		  LayoutInflater factory = LayoutInflater.from(view_ywy_rb_Activity.this);
	      View view_dialog = factory.inflate(R.layout.help_dialog_msg, null);
	            //给 view_dialog 里的元素赋值 
 
	      TextView sys_help_msg1 = (TextView) view_dialog.findViewById(R.id.sys_help_msg1); 
	      
	      String m="       ●批示时间空-领导还未审批。";

	      sys_help_msg1.setText(m);
	              
	      TextView sys_help_msg2 = (TextView) view_dialog.findViewById(R.id.sys_help_msg2); 
	      sys_help_msg2.setText("");
	      
	          
				new AlertDialog.Builder(view_ywy_rb_Activity.this)                
			      .setTitle("帮助信息") 
			      .setView(view_dialog)
			      .setPositiveButton("确定",
		        	    new DialogInterface.OnClickListener() {                 
		        	    
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					
		    				}}) .create().show();   
			      }
	            });
	
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(
		    new View.OnClickListener(){
				@Override
		      public void onClick(View v){
			    submit();		
			      }
		            });

		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(
		    new View.OnClickListener(){
				@Override
		      public void onClick(View v){
			    Cancel();		
			      }
		            });
 
		
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		int i = 0;
		for (i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				break;
			}
		}
		// Success means every entry is granted. An empty result array, as when the request is
		// interrupted, counts as refused.
		if (grantResults.length > 0 && i >= grantResults.length) {
			showAlert("已授权，再次点号码，拨打电话");	
		} else {
			showAlert("拒绝权限:无法通过本app直接拨打电话。");	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
			&& event.getRepeatCount() == 0) {
			Cancel();
		}
		// Back is reported as handled; other keys keep their default behaviour.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	              
   /**
    * Builds the answer string, checks it, then posts it on a background thread. TX "0" cannot
    * produce an empty string, since at least the closing "^" is added; other types fail when the
    * text field is empty.
    */
   private void submit(){
	   da_msg="";
	       if (TX.equals("0")) {
			   // Checkbox states are joined with a trailing "^" and the remark follows, as the edit
			   // screen sends them: {0,1,0} with "note" becomes "0^1^0^note^". The boxes are
			   // disabled, so checks only ever holds what was read from BDAAN.
			   for (int c1=0; c1<checks.length; c1++) {
					da_msg=da_msg+checks[c1]+"^";
			   } 
			   da_msg=da_msg+xzt_bz.getText().toString()+"^";
		   } else {
			   da_msg=msg.getText().toString();
		   }
	  
		   if (da_msg.length()<1) {
			  Toast.makeText(getApplicationContext(),"填写不正确",Toast.LENGTH_LONG).show(); 
		      return;
		   }
	      
		   	// A required photo blocks submission until a photo name exists.
		   	if (PIC_FLAG.equals("2")) {if  (pic_name.length()<=0) 
					{Toast.makeText(getApplicationContext(),"必须有照片。",Toast.LENGTH_LONG).show(); 
					return;}}
	 	
		   
		   
           // Disabling btnOk before the thread starts prevents a second post; the handler turns it
           // back on.
           btnOk.setEnabled(false);
           setProgressBarIndeterminateVisibility(true);
           
           new Thread(){
     	 	@Override
      public void run(){
		   
		   // Server address, body and reply are handled off the main thread because httpPOST does
		   // network I/O; result is stored in a field so the handler can show it.
		   String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml.jsp";
		   String xml=makeEntity();

		   Message message = new Message();
		   try{
			   result=config.httpPOST(url, xml);
		       // Only a reply beginning with "ok:" counts as success; any thrown exception maps to
		       // code 3.
		       if (result.startsWith("ok:")) {
		    	   message.what=1;   		    
		       } else {
		    	   message.what=2;   				
	    	   } 
			} catch(Exception e){
				   message.what=3;
			}	       
		   zzb_Handler.sendMessage(message);				
	  }
    }.start();
}
   
   /**
    * Back key, back button and Cancel all close the activity without setting a result.
    */
   private void Cancel() {
	   finish();
   }

   
	/**
	 * Builds a form-style body that starts with "&", e.g.
	 * "&CZ=YWY_RB&PIC_NAME=a.jpg&TX=0&N_XH=3...". Only Title and msg are percent-encoded with
	 * Uri.encode, and the session is read fresh from preferences.
	 */
	private String makeEntity() {
		String userEntity = "&CZ=YWY_RB"+"&PIC_NAME="+pic_name;
	  	userEntity+="&TX="+TX;
	  	userEntity+="&N_XH="+N_XH;  	
	  	userEntity+="&Title="+Uri.encode(Title);  	
	  	userEntity+="&msg="+Uri.encode(da_msg); 
	  	userEntity+="&RQ="+RQ; 
	  	userEntity+="&KH_NAME="+KH_NAME; 	  	
	  	userEntity+="&KT_CODE="+KT_CODE; 	  	
	  	    SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);  
			String Msession=sp.getString("Msession", "");
	  	userEntity+="&Msession="+Msession; 
	  	
		return userEntity;
	}
	
		
	private void showAlert(String m) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view_ywy_rb_Activity.this);
			builder.setMessage(m)
				       .setCancelable(false)
				       .setPositiveButton("确定", 
				    		   new DialogInterface.OnClickListener() {
				    	           public void onClick(DialogInterface dialog, int id) {    
				            }
				        });

		AlertDialog alert = builder.create();
		alert.show();	
	}


	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
	    // pic_name is set from pic_file_name whatever the request code was.
	    if (resultCode == RESULT_OK) {  
	        pic_name=pic_file_name;
	    }  
	}  
	
	/**
	 * Fetches an image synchronously, so it does network I/O on the calling thread. It returns the
	 * click_pic placeholder when the status line is missing or shorter than three characters, or
	 * when an IOException occurs.
	 */
	public Bitmap getImage(String urlPath) {
	     try {
	         URL url = new URL(urlPath);
	        
	         url.openConnection().setDoOutput(false);
	         // Header field 0 is the HTTP status line, e.g. "HTTP/1.1 200 OK"; a missing line is
	         // replaced by "0", which is too short and yields the placeholder.
	         String m=url.openConnection().getHeaderField(0);
	         
	         if (m==null) {m="0";}
	         
	         if (m.length()<3) {
	        	 return  BitmapFactory.decodeResource(this.getResources(), R.drawable.click_pic);
	         }
	         return BitmapFactory.decodeStream(url.openStream());
	         }catch (IOException e) {
	         return  BitmapFactory.decodeResource(this.getResources(), R.drawable.click_pic);
	       }
	 }
	 
}
