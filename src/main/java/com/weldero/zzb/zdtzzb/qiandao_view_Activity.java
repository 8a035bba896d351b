/*
 * Shows one check-in record read-only, using the review screen's layout. onCreate fills the
 * address, checks the radio whose label equals SH_JIEGUO and then disables every radio and the
 * note box. The note box shows SH_MSG, ROWID and TYPE joined by "---". The OK button shows a
 * status text derived from SH_JIEGUO and SP_SX and is disabled before its submit listener is
 * attached, so that listener's request path does not run from taps. The photo button opens the
 * same viewer URL as the review screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

public class qiandao_view_Activity extends Activity {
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
	String DZ;
	String SP_SX="";
	String SH_MSG="";
	String SH_JIEGUO="";
	@Override
	   protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		   // Unlike the review screen, no FEATURE_NO_TITLE is requested, and the request must
		   // still come before setContentView.
		   this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		   // Reuses the review layout, so every control id below is the same one the review screen
		   // writes to.
		   setContentView(R.layout.qiandao_shxj_activity);
		   config.err_program="qiandao_view_Activity.java";
		   setTitle("查看签到");
			// Pads the content root by the system-bar insets and returns the insets unconsumed.
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				return insets;
			});
					
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
			ROWID=getIntent().getStringExtra("ROWID");
			PIC_NAME=getIntent().getStringExtra("PIC_NAME");
			 DZ=getIntent().getStringExtra("DZ");
			TextView DZ_TEXT_VIEW = (TextView) this.findViewById(R.id.dz);
			DZ_TEXT_VIEW.setText(DZ);
			position=getIntent().getStringExtra("position");
			// SP_SX gets no default here, so the caller must pass it: the status checks below call
			// equals on it directly.
			SP_SX=getIntent().getStringExtra("SP_SX");

			TYPE=getIntent().getStringExtra("TYPE");
			if (TYPE==null){TYPE="";}
			SH_JIEGUO=getIntent().getStringExtra("SH_JIEGUO");//审核结果
			if (SH_JIEGUO==null){ SH_JIEGUO="";	}
			SH_MSG=getIntent().getStringExtra("SH_MSG");//审核信息
			if (SH_MSG==null){ SH_MSG="";	}
			// Each radio is disabled right after the label test, whether or not it matched, so the
			// user cannot change the shown result.
			radio  = (RadioButton) findViewById(R.id.radioA);
		    // The labels are those qiandao_shxj_Activity sends for these radios (合格, 照片不对).
		    if (SH_JIEGUO.equals("合格")) { radio.setChecked(true); }
		   
		    radio.setEnabled(false); 
			radio  = (RadioButton) findViewById(R.id.radioB);
		    if (SH_JIEGUO.equals("位置不对")) { radio.setChecked(true); }
		   
		    radio.setEnabled(false); 
		  	radio  = (RadioButton) findViewById(R.id.radioC);
		    if (SH_JIEGUO.equals("时间不对")) { radio.setChecked(true); }
		  
		    radio.setEnabled(false); 
			radio  = (RadioButton) findViewById(R.id.radioD);
		    if (SH_JIEGUO.equals("照片不对")) { radio.setChecked(true); }
		    
		    radio.setEnabled(false); 
			radio  = (RadioButton) findViewById(R.id.radioX);
		    if (SH_JIEGUO.equals("其他")) { radio.setChecked(true); }
		    
		    radio.setEnabled(false); 
			EditText qiandao_beizhu = (EditText)findViewById(R.id.qiandao_beizhu);
		   
			// With SH_MSG "ok", ROWID "42" and TYPE "1" the disabled box reads "ok---42---1"; a
			// missing ROWID prints as "null".
			qiandao_beizhu.setText(SH_MSG+"---"+ROWID+"---"+TYPE);
			qiandao_beizhu.setEnabled(false); 
			
			
			
	      SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	      String user_name = settings.getString("user_name", "");
	      // CODE is used untrimmed in the photo URL; dir_code gets a trailing slash only when the
	      // code is longer than four characters.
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
						if (msg.what==0)
						{
							finish();
						}					
					setProgressBarIndeterminateVisibility(false);  
	     				return true;
	     			}
			  }
			  );
		   Button btnPic = (Button) qiandao_view_Activity.this.findViewById(R.id.btnPic);
		   // A null photo name is turned into "", and an empty name disables the photo button.
		   if(PIC_NAME==null){PIC_NAME="";}
			 if(PIC_NAME.length()<=0)
			   {
				       btnPic.setText("无照片");
				       btnPic.setEnabled(false);
			   }
	       // Any error while opening the photo page is shown in an alert.
	       btnPic.setOnClickListener(new Button.OnClickListener()
	  		{			  @Override
	  				  public void onClick(View v)
	  				  {
	  				   // CODE and PIC_NAME are concatenated as they are, without the trimming the
	  				   // review screen applies.
	  				   String  url= config.http_https+config.PIC_SERVER+"/zdt/zzb_pic_view.jsp?flag=new&CODE="+CODE+"&PIC_NAME="+PIC_NAME;
	  				   try 
	  				    {
	  					   config.zzb_open_url_activity(qiandao_view_Activity.this, url);
	  			         } 
	  				   catch (Exception ex) 
	  				      {
	  					     config.showAlertc(qiandao_view_Activity.this, "err="+ex);
	  					     
	  			         }
	  				      
	  				  } 	
	  			
	  			});  // end of button listener
		   Button btnOk = (Button) qiandao_view_Activity.this.findViewById(R.id.btnOk);
		   // Status table: empty SH_JIEGUO with SP_SX "1" gives "待审", empty with "0" gives "过期未审",
		   // non-empty with "0" gives "已审"; any other case, e.g. non-empty with "1", keeps "只能查看".
		   btnOk.setText("只能查看");
		   if ((SH_JIEGUO.length()<=0)&&(SP_SX.equals("1"))) {
			   btnOk.setText("待审");
		   }else if ((SH_JIEGUO.length()<=0)&&(SP_SX.equals("0"))) {
			   btnOk.setText("过期未审");
		   }else if ((SH_JIEGUO.length()>0)&&(SP_SX.equals("0"))) {
			   btnOk.setText("已审");
		   }
		   // Disabled in every case, so the status text is all the button shows.
		   btnOk.setEnabled(false);
		   btnOk.setOnClickListener(new Button.OnClickListener()
	  		{
	  				  @Override
	  				  public void onClick(View v)
	  				  {
	  					  // Same radio-to-letter mapping as the review screen, but A and D carry
	  					  // the labels "正常" and "不是本人" in the returned qd_type_msg.
	  					  radio  = (RadioButton) findViewById(R.id.radioA);
	  					  if (radio.isChecked())
	  					  {    qd_type = "A";  					 
	  					       qd_type_msg = "正常";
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
	  					    qd_type_msg = "不是本人";
	  					  }
		  				  radio  = (RadioButton) findViewById(R.id.radioX);
		  				  if (radio.isChecked())
		  				  {   qd_type = "H";
							  qd_type_msg = "其他";
		  				  }
	  					  EditText txt_qiandao_beizhu= (EditText) findViewById(R.id.qiandao_beizhu);
	  					  qiandao_view_Activity.this.qiandao_beizhu=txt_qiandao_beizhu.getText().toString();
	  					  // A null qd_type means no radio was checked; the empty value then stops
	  					  // the request with a toast.
	  					  if (qd_type==null){qd_type="";}
	  					  if (qd_type.length()<1)  
	  					  {
	  						  Toast.makeText(getApplicationContext(), "请做出选择", Toast.LENGTH_LONG).show();
	  						  return;
	  					  }  
	  					
		  					  SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		  				      String Msession  = settings.getString("Msession", "");
		 					   String Url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml4.jsp";
	 						   try 
	 						      { 
	                           	    // Same query as the review screen: session, the QIANDAO_SH
	                           	    // operation, ROWID and the letter; the note goes in the body.
	                           	    Url = Url + "?Msession="+Msession+"&CZ=QIANDAO_SH&ROWID="+ROWID+"&TYPE="+qd_type;
							        String para=makeEntity();
	 							    String result =  config.httpPOST(Url,para);
									// A null reply is treated as "" so startsWith cannot throw and
									// the reply falls to the failure branch.
									if (result==null) result="";
	 							    if (result.startsWith("ok:"))
	 							    {    
	 							    	Toast.makeText(getApplicationContext(), "正确完成审核", Toast.LENGTH_LONG).show();

										// On success the caller receives note, letter, label,
										// position and ROWID, as from the review screen.
										Intent intent = new Intent();
									 	intent.putExtra("qd_msg",qiandao_view_Activity.this.qiandao_beizhu);
									 	intent.putExtra("qd_type",qd_type);
									 	intent.putExtra("qd_type_msg",qd_type_msg);
									 	intent.putExtra("position",position);
									 	intent.putExtra("ROWID",ROWID);
									 	setResult(RESULT_OK, intent);

										finish();
							    }
	 						        else
	 						        { 
									  // The failure reply is shown three times in a row, keeping
									  // it on screen for three long toast durations.
									  Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
									  Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
									  Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
	 						        	
	 						        } 
							   } 
	 						   catch (Exception e) 
	 					       { 
					    		   // Exceptions during the request only raise this toast.
					    		   Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
	 						   }   
	  				  }  					
	  		 });
	       Button btnCancel= (Button) qiandao_view_Activity.this.findViewById(R.id.btnCancel);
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
 * Appends the note as typed, without URL encoding, so "a b" gives "&SHBZ=a b".
 */
private  String  makeEntity()
{

    String para;
	para="&SHBZ="+qiandao_beizhu;
	 return  para;
}



	/**
	 * Created in onCreate before any listener is attached.
	 */
	private Handler zzb_Handler; 
	String result="";
	String TYPE="";




}
