/*
 * Lets a supervisor review one subordinate's check-in record. The launching Intent supplies the
 * record's ROWID, photo name, address, current result label, note and a review-permission flag,
 * and onCreate uses them to preselect the matching radio and fill the note box. The photo button
 * opens a viewer URL built from the stored code and photo name. The OK button turns the checked
 * radio into a letter code and posts it with the note to the server. On an "ok:" reply it returns
 * the choice through setResult; otherwise it sends message 10 to zzb_Handler, which shows the
 * reply stored in the result field in an alert.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class qiandao_shxj_Activity extends Activity {
	private Bitmap bmp1;
	private String qd_type;
	private String qd_type_msg;
	private String position;
	private RadioButton radio;
	int xx=0;
	String ROWID="";
	String CODE;
	String qiandao_beizhu="";
	String PIC_NAME="";
	private String dir_code="";
	String err_msg="";
	String SP_SX="";
	String SH_MSG="";
	String SH_JIEGUO="";
	@Override
	   protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, or Android throws when the
			// content is installed.
			this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		   setContentView(R.layout.qiandao_shxj_activity);
		   // Overwrites the shared config.err_program with this file's name each time the screen
		   // is created.
		   config.err_program="qiandao_shxj_Activity.java";
			// Pads the content root by the system-bar insets so the layout sits clear of the
			// status and navigation bars, then returns the insets unconsumed.
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				return insets;
			});
			Button bt_left=(Button)findViewById(R.id.title_left);
		  	bt_left.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}});


			Button title_center=(Button)findViewById(R.id.title_center);
			title_center.setText("签到记录");
			Button title_right=(Button)findViewById(R.id.title_right);
			title_right.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
	           
				}});
		  	
		  	
					setTitle("审核下级签到");
					
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
			// ROWID and position are not null-checked; position is only passed back unchanged in
			// the result Intent, while ROWID goes into the request URL.
			ROWID=getIntent().getStringExtra("ROWID");
			PIC_NAME=getIntent().getStringExtra("PIC_NAME");
			position=getIntent().getStringExtra("position");
			SP_SX=getIntent().getStringExtra("SP_SX");
			// 0:不能审核， 1：允许审核
			if (SP_SX==null){SP_SX="1";}
			TYPE=getIntent().getStringExtra("TYPE");
			if (TYPE==null){TYPE="";}

		    String DZ=getIntent().getStringExtra("DZ");
			TextView DZ_TEXT_VIEW = (TextView) this.findViewById(R.id.dz);
			DZ_TEXT_VIEW.setText(DZ);
			
			SH_JIEGUO=getIntent().getStringExtra("SH_JIEGUO");//审核结果
			if (SH_JIEGUO==null){ SH_JIEGUO="";	}
			SH_MSG=getIntent().getStringExtra("SH_MSG");//审核信息
			if (SH_MSG==null){ SH_MSG="";	}
			// The radio field is reused for each lookup, and each button is checked only if its
			// label equals SH_JIEGUO exactly; an empty SH_JIEGUO matches none, so nothing is
			// preselected.
			radio  = (RadioButton) findViewById(R.id.radioA);
		    if (SH_JIEGUO.equals("合格")) { radio.setChecked(true); }
			radio  = (RadioButton) findViewById(R.id.radioB);
		    if (SH_JIEGUO.equals("位置不对")) { radio.setChecked(true); }
		  	radio  = (RadioButton) findViewById(R.id.radioC);
		    if (SH_JIEGUO.equals("时间不对")) { radio.setChecked(true); }
			radio  = (RadioButton) findViewById(R.id.radioD);
		    if (SH_JIEGUO.equals("照片不对")) { radio.setChecked(true); }
			radio  = (RadioButton) findViewById(R.id.radioX);
		    if (SH_JIEGUO.equals("其他")) { radio.setChecked(true); }

			// This local shadows the qiandao_beizhu field, which stays "" until the OK listener
			// copies the box's text into it.
			EditText qiandao_beizhu = (EditText)findViewById(R.id.qiandao_beizhu);
			qiandao_beizhu.setText(SH_MSG);

	      // CODE and dir_code both come from the "code" preference; a code longer than four
	      // characters gets a trailing slash in dir_code, e.g. "12345" becomes "12345/" while
	      // "1234" stays as is.
	      SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	      String user_name = settings.getString("user_name", "");
	      CODE=settings.getString("code", "");
	      dir_code=settings.getString("code", "");
	      if (dir_code==null){     dir_code=""; }
	      if (dir_code.length()>4){  dir_code=dir_code+"/";    }
	      err_msg=this.getString(R.string.net_err).toString();
	   // 设置Handler，用于主线程更新UI
	    zzb_Handler= new Handler(new Handler.Callback()
			  {
				 public boolean handleMessage(Message msg)
					 {
					setProgressBarIndeterminateVisibility(false);  
						if (msg.what==0)
						{
							finish();
						}					
						else if (msg.what==10)
						{
							
							showAlert(result);
						}
	     				return true;
	     			}
			  }
			  );
		   Button btnPic = (Button) qiandao_shxj_Activity.this.findViewById(R.id.btnPic);
			if (PIC_NAME==null){ PIC_NAME = "";  }
			// A missing or empty photo name leaves the button disabled and labelled, so its
			// listener cannot fire.
			if(PIC_NAME.length()<=0){ btnPic.setText("无照片"); btnPic.setEnabled(false);   }
	       btnPic.setOnClickListener(new Button.OnClickListener()
	  		{			  @Override
	  				  public void onClick(View v)
	  				  {
			   			   // CODE is trimmed in place. With CODE "A01 " and PIC_NAME " p.jpg", the
			   			   // URL ends "...zzb_pic_view.jsp?flag=new&CODE=A01&PIC_NAME=p.jpg".
			   			   CODE=CODE.trim();
						   PIC_NAME=PIC_NAME.trim();
	  				   String  url= config.http_https+config.PIC_SERVER+"/zdt/zzb_pic_view.jsp?flag=new&CODE="+CODE+"&PIC_NAME="+PIC_NAME;
	  				   try 
	  				    {
						   config.zzb_open_url_activity(qiandao_shxj_Activity.this, url);
	  			         } 
	  				   catch (Exception ex) 
	  				      {
	  					     config.showAlertc(qiandao_shxj_Activity.this, "err="+ex);
		  			      }
	  				      
	  				  }
	  			
	  			});  // end of button listener
		   Button btnOk = (Button) qiandao_shxj_Activity.this.findViewById(R.id.btnOk);
		   // Only SP_SX "0" disables submitting; any other value, including the "1" default,
		   // leaves OK enabled.
		   if (SP_SX.equals("0")) {
			   btnOk.setText("审核过期");
			   btnOk.setEnabled(false);
		   }
		   btnOk.setOnClickListener(new Button.OnClickListener()
	  		{
	  				  @Override
	  				  public void onClick(View v)
	  				  {
	  					  // Radios are tested in the order A, B, C, D, X, and the last checked one
	  					  // decides qd_type. X maps to the letter "H", not "X".
	  					  radio  = (RadioButton) findViewById(R.id.radioA);
	  					  if (radio.isChecked())
	  					  {    qd_type = "A";  					 
	  					       qd_type_msg = "合格";
	  					  }
	  					  radio  = (RadioButton) findViewById(R.id.radioB);
	  					  if (radio.isChecked())
	  					  {    qd_type = "B";    					  
	  					    qd_type_msg = "位置不对";
	  					  }
	  					  radio  = (RadioButton) findViewById(R.id.radioC);
	  					  if (radio.isChecked())
	  					  {   qd_type = "C";    					  
	  					 qd_type_msg = "时间不对";
	  					  }
	  					  radio  = (RadioButton) findViewById(R.id.radioD);
	  					  if (radio.isChecked())
	  					  {   qd_type = "D";    					  
	  					    qd_type_msg = "照片不对";
	  					  }
		  				  radio  = (RadioButton) findViewById(R.id.radioX);
		  				  if (radio.isChecked())
		  				  {   qd_type = "H";
							  qd_type_msg = "其他";
		  				  }	  					  
	  					  EditText txt_qiandao_beizhu= (EditText) findViewById(R.id.qiandao_beizhu);
	  					  qiandao_shxj_Activity.this.qiandao_beizhu=txt_qiandao_beizhu.getText().toString();
						  // With no radio checked, qd_type stays empty, so a toast asks for a
						  // choice and no request is sent.
						  if (qd_type==null){qd_type="";}
	  					  if (qd_type.length()<1)  
	  					  {
	  						  Toast.makeText(getApplicationContext(), "请做出选择", Toast.LENGTH_LONG).show();
	  						  return;
	  					  }  
	  					
		  					  // The session token is read at click time, so it reflects whatever
		  					  // the preferences hold when OK is pressed.
		  					  SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		  				      String Msession  = settings.getString("Msession", "");
		 					   String Url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml4.jsp";
	 						   try 
	 						      { 
	                           	    // The note is not in the URL; with Msession "s1", ROWID "42"
	                           	    // and B checked, the query is
	                           	    // "?Msession=s1&CZ=QIANDAO_SH&ROWID=42&TYPE=B", and the note
	                           	    // travels in the POST body from makeEntity.
	                           	    Url = Url + "?Msession="+Msession+"&CZ=QIANDAO_SH&ROWID="+ROWID+"&TYPE="+qd_type;
							        String para=makeEntity();
							        // The request runs synchronously inside the click handler. The
							        // reply is kept in the result field so the handler can show it
							        // later.
							        result =  config.httpPOST(Url,para);
	 							    // Any reply starting with "ok:" counts as success. The result
	 							    // Intent returns the note, letter, label, position and ROWID
	 							    // so the caller can update its own copy of the record.
	 							    if (result.startsWith("ok:"))
	 							    {    
	 							    	Toast.makeText(getApplicationContext(), "正确完成审核", Toast.LENGTH_LONG).show();

										Intent intent = new Intent();
									 	intent.putExtra("qd_msg",qiandao_shxj_Activity.this.qiandao_beizhu);
									 	intent.putExtra("qd_type",qd_type);
									 	intent.putExtra("qd_type_msg",qd_type_msg);
									 	intent.putExtra("position",position);
									 	intent.putExtra("ROWID",ROWID);
										setResult(RESULT_OK, intent);
										finish();
							    }
	 						        else
	 						        { 
									  // Every other reply is routed through zzb_Handler as message
									  // 10 and shown in a non-cancelable alert.
									  Message msg=new Message(); 
									  msg.what=10;
								      zzb_Handler.sendMessage(msg);  
	 						        	
	 						        } 
							   } 
	 						   catch (Exception e) 
	 					       { 
					    		   // Any exception from building or sending the request only
					    		   // produces this toast; the screen stays open for another try.
					    		   Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
	 						   }   
	  				  }  					
	  		 });
	       Button btnCancel= (Button) qiandao_shxj_Activity.this.findViewById(R.id.btnCancel);
	       btnCancel.setOnClickListener(new Button.OnClickListener()
			{
		    	   public void onClick(View v)
				    {
					  finish();   
				    }
			});
	  }
 @Override
 protected void onResume()
	 {
		super.onResume();

		return;
	 }
/**
 * Builds the POST body from the qiandao_beizhu field, so it must run after the OK listener copies
 * the note. Uri.encode escapes it, e.g. "a b" gives "&SHBZ=a%20b".
 */
private  String  makeEntity()
{

    String para;
	para="&SHBZ="+Uri.encode(qiandao_beizhu);
	 return  para;
}
/**
 * The dialog cannot be dismissed by back or outside touch; its only button has an empty handler
 * and closes the dialog by the default button behaviour.
 */
private void showAlert(String text) 
{
      AlertDialog.Builder builder = new AlertDialog.Builder(qiandao_shxj_Activity.this);
        builder.setTitle("警告")
        .setMessage(text)        
        .setCancelable(false)
        .setNegativeButton("确定",
                   new DialogInterface.OnClickListener() 
        		   {
                       public void onClick(DialogInterface dialog, int id) 
                           {
                           
                           }
                   });
            AlertDialog alert = builder.create();
            alert.show();
            
            return;
     }


	/**
	 * Set in onCreate before any listener can post to it.
	 */
	private Handler zzb_Handler; 
	/**
	 * Holds the latest server reply, written by the OK listener and read by the handler for
	 * message 10.
	 */
	String result="";
	/**
	 * TYPE is read from the Intent and defaulted to "" in onCreate.
	 */
	String TYPE="";




}
