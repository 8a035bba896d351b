/*
 * Lets the user pick a start date and an end date, then opens ListView_sbsp_cx_Activity with both
 * once the span checks out. Both fields start at today's date, written as unpadded year.month.day.
 * Each pick button opens a DatePicker dialog that writes the same form back into its own field.
 * The confirm handler reads the two fields, measures the span with days(), and forwards only when
 * the end is 0 to 99 days after the start. The sb_flag and from extras received at start-up pick
 * the hint text and are passed on unchanged.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;

public class select_rq_cx_sbsp_Activity extends Activity {

	EditText QSRQ;
	EditText ZZRQ;
	private   CheckBox checkBox;
	String user_name;
	/**
	 * Intent extra forwarded to the next screen; a missing value becomes an empty string, so the
	 * forwarded value is never null.
	 */
	String from;
	String sb_flag;
	
	int xx = 0;     
	String _lb="";
	
	   


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_rq_activity);
		config.err_program="select_rq_cx_sbsp_Activity.java";
		   
		// Pads the content root by the system-bar insets so the layout is not drawn under the
		// status or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		//自定义标题 开始
		((Button) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		      finish();
			}
		});
		
		((Button) findViewById(R.id.title_center)).setText("选择起止日期");
        
		Button btn =((Button) findViewById(R.id.title_right));
		btn.setVisibility(View.GONE);
	    //自定义标题 结束	
		
		
		//设置输入法不会自动弹出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		SharedPreferences settings =getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		this.user_name=settings.getString("user_name", "");
	  	
		_lb=this.getIntent().getStringExtra("_lb");
		  from=this.getIntent().getStringExtra("from");
		  if(from==null) from="";
		  

		  
		  TextView BZ = ((TextView) findViewById(R.id.BZ));
		  sb_flag=this.getIntent().getStringExtra("sb_flag");
		  // sb_flag "1" selects the wording for the user's own submitted records; any other value
		  // selects the wording for records the user approved.
		  if(sb_flag.equals("1")){
			  BZ.setText("查询自己   申报   的记录");
			  
		  }
		  else{
			  BZ.setText("查询自己   审批   的记录");
		  }
		  
		 	QSRQ=((EditText)findViewById(R.id.QSRQ)); 
		 	ZZRQ=((EditText)findViewById(R.id.ZZRQ)); 
			
		 	
			Calendar c = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence +1; there is no zero padding, so month 3 day 5
			// appear as 3 and 5, which is the dot-separated shape days() splits.
			String rq=c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH)+1) + "." + c.get(Calendar.DAY_OF_MONTH) ;
			
		 	
		 	QSRQ.setText(rq);
		 	ZZRQ.setText(rq);
		  checkBox =(CheckBox)findViewById(R.id.SHBZ);
		
		
		Button btnxuanze1 = (Button) findViewById(R.id.btnxuanze1);

		btnxuanze1.setOnClickListener (new View.OnClickListener() {	
			public void onClick(View v) {
				
         final View  textEntryView= LayoutInflater.from(select_rq_cx_sbsp_Activity.this).inflate(R.layout.zzb_xzrq_dialog,null);
         new AlertDialog.Builder(select_rq_cx_sbsp_Activity.this)
	      .setTitle("选择日期")  
	      .setView(textEntryView)  
	      .setPositiveButton("确定",new DialogInterface.OnClickListener() {  
	         
	         public void onClick(DialogInterface dialog, int whichButton) {  
	        	 
	        	 DatePicker dp=(DatePicker)textEntryView.findViewById(R.id.mDatePicker);
	        	 
	   // DatePicker.getMonth() is zero-based, so +1 gives the calendar month; the cancel button
	   // leaves the field as it was.
	   String xzrq= dp.getYear()+"."+ (dp.getMonth() + 1) +"."+ dp.getDayOfMonth();
	   QSRQ.setText(xzrq);
	        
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
		
		

		
		Button btnxuanze2 = (Button) findViewById(R.id.btnxuanze2);

		btnxuanze2.setOnClickListener (new View.OnClickListener() {	
			public void onClick(View v) {
				
         final View  textEntryView= LayoutInflater.from(select_rq_cx_sbsp_Activity.this).inflate(R.layout.zzb_xzrq_dialog,null);
         new AlertDialog.Builder(select_rq_cx_sbsp_Activity.this)
	      .setTitle("选择日期")  
	      .setView(textEntryView)  
	      .setPositiveButton("确定",new DialogInterface.OnClickListener() {  
	         
	         public void onClick(DialogInterface dialog, int whichButton) {  
	        	 
	        	 DatePicker dp=(DatePicker)textEntryView.findViewById(R.id.mDatePicker);
	        	 
	   String xzrq= dp.getYear()+"."+ (dp.getMonth() + 1) +"."+ dp.getDayOfMonth();
	   ZZRQ.setText(xzrq);
	        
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
		
		
		
		
		
		// button 确认
		Button btnLogin = (Button) findViewById(R.id.btnOk);

		btnLogin.setOnClickListener (new View.OnClickListener() {

			public void onClick(View v) {
 				
				
				
			// These local strings shadow the EditText fields of the same name for the rest of this
			// handler.
			String QSRQ = ((EditText) findViewById(R.id.QSRQ)).getText().toString();
			String ZZRQ = ((EditText) findViewById(R.id.ZZRQ)).getText().toString();
			boolean SHBZ=checkBox.isChecked();
			
			
					
				// Each field needs more than five characters; this mainly rejects empty or cleared
				// fields, since a four-digit year with one-digit month and day already makes
				// eight.
				if(QSRQ.length()>5  &  ZZRQ.length()>5){
					
					int cc;
					// Text that days() cannot split or parse is mapped to -1, so it reaches the
					// same error toast as a reversed range.
					try {
						cc=days(QSRQ,ZZRQ);
					} catch (NumberFormatException | IndexOutOfBoundsException e) {
						cc=-1;
					}
					
				// Accepts 0 to 99 days: equal dates give 0 and pass, while a 100-day gap or an end
				// before the start shows the error.
				if(cc<0  |  cc>=100){
					
					Toast.makeText(getApplicationContext(),"日期错，不能超过100天", Toast.LENGTH_LONG).show();
					
				}	
					
				else {
					
				// Forwards the raw date strings rather than parsed values; this screen is not
				// finished, so back returns to it.
				Intent ii = new Intent();
				ii.setClass(select_rq_cx_sbsp_Activity.this, ListView_sbsp_cx_Activity.class);
				ii.putExtra("QSRQ", QSRQ);
				ii.putExtra("ZZRQ", ZZRQ);
				ii.putExtra("sb_flag", sb_flag);
				ii.putExtra("from", from);
				startActivity(ii);	
					
				}				
				
					
				}
				else {
					Toast.makeText(getApplicationContext(),"日期不能为空", Toast.LENGTH_LONG).show();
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
	
	 
    
    /**
     * Splits each year.month.day string at its first dot, then at the next dot in the remainder,
     * and returns end minus start in whole days, e.g. day 5 to day 9 of one month gives 4. A
     * missing dot makes indexOf return -1 and substring throw; a non-numeric part throws
     * NumberFormatException.
     */
    private int   days(String QSRQ,String ZZRQ){
    	      
 	    String rq1 = QSRQ;
 	    
        int rq1_year=0;//年
    	
 	    int rq1_month=0;//月
 	    
 	    int rq1_day=0;//日
 	      
 	    int index1=rq1.indexOf(".");    
 	        
 	    rq1_year=Integer.parseInt(rq1.substring(0, index1));
 	    rq1=rq1.substring(index1+1);
 	    index1=rq1.indexOf(".");           
 	    rq1_month=Integer.parseInt(rq1.substring(0, index1));     
 	    rq1_day=Integer.parseInt(rq1.substring(index1+1));
 	   
 	   
 	   
 	             
		String rq2 = ZZRQ;
	    
	    int rq2_year=0;//年
		
	    int rq2_month=0;//月
	    
	    int rq2_day=0;//日
	      
	    int index2=rq2.indexOf(".");
	        
	    rq2_year=Integer.parseInt(rq2.substring(0, index2));
	    
	    rq2=rq2.substring(index2+1);
	    index2=rq2.indexOf(".");           
	    rq2_month=Integer.parseInt(rq2.substring(0, index2));     
	    rq2_day=Integer.parseInt(rq2.substring(index2+1));	
	
	    
	    // Both calendars start from the current instant and only their date fields are replaced,
	    // so both keep the same time of day; Calendar is lenient by default, so a day of 32 rolls
	    // into the next month instead of throwing.
	    Calendar a = Calendar.getInstance();
	    		a.set(Calendar.YEAR, rq1_year);
	    		a.set(Calendar.MONTH, rq1_month-1);
	    		a.set(Calendar.DATE,rq1_day);
	    	    	
	    Calendar b=Calendar.getInstance();
    		b.set(Calendar.YEAR, rq2_year);
    		b.set(Calendar.MONTH, rq2_month-1);
    		b.set(Calendar.DATE,rq2_day);	
	    		
    	 // Rounding the gap absorbs the one-hour shift when the range crosses a daylight-saving
    	 // change, so a 23-hour gap still counts as 1 day.
    	 long timeInMillis1 = a.getTimeInMillis();
    	 long timeInMillis2 = b.getTimeInMillis();
	    	        	         
	     // Millisecond gap to days, rounded to the nearest whole day: 86,400,000 ms is 1 day, 8,640,000,000
	     // ms is 100 days.
	     return (int) Math.round((timeInMillis2-timeInMillis1)/(1000.0*3600*24)); 
    	
    	
    }	
	
	
	
}
