/*
 * Lets the user pick one date and a name, then opens either a subordinate-track list or the GPS
 * track overlay for that date. The date field starts at today, and the pick button fills it from a
 * DatePicker dialog in unpadded year.month.day form. The name comes from the YWY_NAME extra or,
 * when that is absent or empty, from the name last saved under guiji_name in
 * SETTING_PREF_guiji_name. The clear button wipes that saved name, and the title extra decides
 * which screen the OK button opens.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;

public class select_rq_guiji10f_Activity extends Activity {

	EditText RQ;
	
	int xx = 0;     
	
	private String title="";
	/**
	 * Name sent to the overlay screen: set at start-up, then replaced on OK by the name field's
	 * text when that field is not empty.
	 */
	private String YWY_NAME="";
	/**
	 * Defaults to "0" when the extra is absent; it is forwarded only on the subordinate-track
	 * path.
	 */
	private  String SP_FLAG="";
	  



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_rq_guiji10f_activity);
		config.err_program="select_rq_ywgj_Activity.java";
		setTitle("请选择日期");
		   
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
    	//设置输入法不会自动弹出
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
				
				
				title=this.getIntent().getStringExtra("title");
				
				YWY_NAME=this.getIntent().getStringExtra("YWY_NAME");
				
				if(YWY_NAME==null) YWY_NAME="";
				
				
				// An empty or missing passed name falls back to the saved one; a passed name is
				// shown with a trailing * added.
				if(YWY_NAME.length()<=0 ){
					
					YWY_NAME=config.context.getSharedPreferences("SETTING_PREF_guiji_name", MODE_MULTI_PROCESS).getString("guiji_name",""); 
					((EditText) findViewById(R.id.NAME)).setText(YWY_NAME);
				}
				else
					((EditText) findViewById(R.id.NAME)).setText(YWY_NAME+"*");
				 
				SP_FLAG=this.getIntent().getStringExtra("SP_FLAG");
				if(SP_FLAG==null) SP_FLAG="0";
		 	 
		 	 
		 	 
		 	RQ=((EditText)findViewById(R.id.RQ)); 
			
		 	Calendar c = Calendar.getInstance();
			
			// Calendar.MONTH is zero-based, hence +1, and no zero padding is added.
			String rq=c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH)+1) + "." + c.get(Calendar.DAY_OF_MONTH) ;
			
			RQ.setText(rq);
			
		
				
		Button btnxuanze1 = (Button) findViewById(R.id.btnxuanze1);

		btnxuanze1.setOnClickListener (new View.OnClickListener() {	
			public void onClick(View v) {
				
         final View  textEntryView= LayoutInflater.from(select_rq_guiji10f_Activity.this).inflate(R.layout.zzb_xzrq_dialog,null);
         new AlertDialog.Builder(select_rq_guiji10f_Activity.this)
	      .setTitle("选择日期")  
	      .setView(textEntryView)  
	      .setPositiveButton("确定",new DialogInterface.OnClickListener() {  
	         
	         public void onClick(DialogInterface dialog, int whichButton) {  
	        	 
	        	 DatePicker dp=(DatePicker)textEntryView.findViewById(R.id.mDatePicker);
	        	 
	   // DatePicker.getMonth() is zero-based, so +1 gives the calendar month; the cancel button
	   // leaves the field unchanged.
	   String xzrq= dp.getYear()+"."+ (dp.getMonth() + 1) +"."+ dp.getDayOfMonth();
	   RQ.setText(xzrq);
	        
	         }  
	         
	      })  
	      .setNegativeButton("取消",  
	         new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int which) {  
	           
	        }  
	         })  
	   .create()  
	   .show();
				
			}
		});
				
		
		
		Button btnKUN = (Button) findViewById(R.id.btnKUN);
		btnKUN.setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) {
          
				 SharedPreferences settings = config.context.getSharedPreferences
			    		  ("SETTING_PREF_guiji_name", MODE_MULTI_PROCESS);  //本程序保存姓名用 
				 	settings.edit().putString("guiji_name",  "").commit();   
				 	// Reads user_name from SETTING_PREF_guiji_name, the same file just edited, and
				 	// gets an empty string when that key is not stored there.
				 	YWY_NAME=settings.getString("user_name","");
					((EditText)findViewById(R.id.NAME)).setText("");  //清空显示的姓名
			}
		});
		
		
		
		
 		Button btnLogin = (Button) findViewById(R.id.btnOk);

		btnLogin.setOnClickListener (new View.OnClickListener() {
 
			public void onClick(View v) {

			String RQ = ((EditText) findViewById(R.id.RQ)).getText().toString();
		    
		
			int length=RQ.length();
			// Only an empty field is refused here; the date text is not parsed or range-checked
			// before it is forwarded.
			if(length<=0)	{
				
				Toast.makeText(getApplicationContext(),"请选择日期！", Toast.LENGTH_LONG).show();
				
			}else{  //有选择日期
					
				
				 EditText ed=(EditText) findViewById(R.id.NAME);	
					String NAME = ed.getText().toString();
				 	
		 			// An empty name field keeps the YWY_NAME from start-up; otherwise the typed
		 			// text wins, including any * added at start-up.
		 			if(NAME.length()>0)
					YWY_NAME=ed.getText().toString();
				    
				    	
				   // Only the exact title "下级轨迹" takes the subordinate-track path; any other title
				   // saves the name and opens the overlay.
				   if(title.equals("下级轨迹") ){
					    
				    	
				    	
				       Intent intent = new Intent();
				 	   intent.setClass(select_rq_guiji10f_Activity.this, ListView_wdxj_dwgj_view_Activity.class);
				 	   intent.putExtra("RQ", RQ);  //确认日期
				 	   intent.putExtra("from", title );
				 	   intent.putExtra("SP_FLAG", SP_FLAG);
				 	   startActivity(intent);
					
				}else{   

					
					//保存姓名  
				
						 SharedPreferences settings = config.context.getSharedPreferences 
					    		  ("SETTING_PREF_guiji_name", MODE_MULTI_PROCESS);  //本程序保存姓名用 
					 	// commit() writes synchronously, and the next time this screen opens
					 	// without a passed name, the field is pre-filled with this saved name.
					 	settings.edit().putString("guiji_name",  YWY_NAME).commit(); 
					  
					 	Intent ii = new Intent();
				 		ii.setClass(select_rq_guiji10f_Activity.this, list_gps_10f_Overlay.class);
				 		ii.putExtra("zhuyi", "说明：在此只输入要生成的条码信息，然后点击条码生成按钮。");
				 		ii.putExtra("from", title);
				 		ii.putExtra("RQ", RQ);
				 		ii.putExtra("YWY_NAME", YWY_NAME);
				 		startActivity(ii);
					        	
				}	
		 				
		 				}		        	
			
				}
				
		           });
		
		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener (new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
}
