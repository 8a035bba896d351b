/*
 * Shows the leave records for the name and date range passed in, fetched from the server and
 * listed in a ListView. onCreate reads the session token from shared preferences and the range and
 * names from the launching Intent, then get_addItem sends the query on a worker thread. The reply
 * is kept in the shared result field, and a message code goes to zzb_Handler on the main thread.
 * The handler either builds the list through addItem and get_zd or shows an alert. Each line of
 * the reply is a row of &key=value pairs.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class list_qingjia_Activity extends Activity {
	private int dqdq_no=0;
	private int ceng=1;
	private SimpleAdapter listItemAdapter;
	String from;
	private ArrayList<HashMap<String, Object>> listItem = null;
	private String caozuo_flag="";
	private ListView list;
	private ProgressBar pb;
	private TextView msg_alert;
	private String CPLX_STR="";
	
	String err_msg="";
	private int iiii=0;
	
	String result="";
	String Msession="";
	String JF_YUAN="";
	String SPBZ="";
	private String QSRQ="";
	private String ZZRQ="";
	private String name="";
	private String name_s="";
	String _lb;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);   
      requestWindowFeature(Window.FEATURE_NO_TITLE); 
      setContentView(R.layout.qiandao_listview_activity);
      config.err_program="list_qingjia_Activity.java";
      
      // Pads the content root by the system bar insets so the title buttons and list are not drawn
      // under the status or navigation bar.
      View rootView;  rootView = findViewById(android.R.id.content);  ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
    	  v.setPadding(insets.left, insets.top, insets.right, insets.bottom);return windowInsets;});
      
      
	  SharedPreferences settings = getApplicationContext()	.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	  Msession=settings.getString("Msession", "");
      
	  _lb=getIntent().getStringExtra("_lb");
	  from=getIntent().getStringExtra("from");
	  SPBZ=getIntent().getStringExtra("SPBZ");
	  name=getIntent().getStringExtra("ywy_name");
	  name_s=getIntent().getStringExtra("ywy_name_s");

	  QSRQ=getIntent().getStringExtra("QSRQ");
	  ZZRQ=getIntent().getStringExtra("ZZRQ");
      // Only the short name gets an empty default, since it is shown in the title; the other
      // extras stay null when absent and are then concatenated into the request URL as the text
      // null.
      if(name_s==null)name_s="";
      
      Button title_left = (Button) findViewById(R.id.title_left);
	  title_left.setOnClickListener(new Button.OnClickListener()// 创建监听
			  {public void onClick(View v){
			  finish();}  } );
		
      Button title_center = (Button) findViewById(R.id.title_center);
      title_center.setText("请假记录-"+name_s);
		
	  Button title_right = (Button) findViewById(R.id.title_right);
	  title_right.setVisibility(View.GONE);

		
      err_msg=this.getString(R.string.net_err).toString();
		
      pb=(ProgressBar)this.findViewById(R.id.pb);
      pb.setVisibility(View.GONE);
      
      // Created inside onCreate with no Looper argument, so it runs on the main thread, where
      // addItem and the dialogs may touch views. Code 1 means the reply starts with ok: and is
      // listed, 2 shows the server's reply text, and 3 shows the network error string; the
      // progress indicator is hidden after every code.
      zzb_Handler=new Handler(new Handler.Callback(){
 				public boolean handleMessage(Message msg) {
 					if(msg.what==1)
 							{
 						      addItem();
 							}
 					else if(msg.what==2){
						try   
						 {  
							showAlert(result);
						}catch(Exception e){
						}
					}
					else if(msg.what==3){
						try   
						 { 
							showAlert(err_msg);
						}catch(Exception e){
						}
					}
 					setProgressBarIndeterminateVisibility(false); 					
 						return true;
 				}
 		});
      
      get_addItem();
	}
	
	

 	 private Handler zzb_Handler;
	private void get_addItem()
		{
		setProgressBarIndeterminateVisibility(true);
			new Thread() {
				public void run() {
						// Everything travels in the query string; the POST body is empty.
						String strURL=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp?Msession="+Msession+"&CZ=QINGJIA_LIST"    +"&QSRQ="+QSRQ+"&ZZRQ="+ZZRQ+"&NAME="+name;	
						String data="";    
						Message m = new Message();
						try{
							result = config.httpPOST(strURL,data);
							// A null reply becomes empty so the startsWith check cannot throw, and
							// an empty reply then counts as code 2.
							if(result==null) result="";;
							
							if(result.startsWith("ok:"))
								m.what=1;
							else
								m.what=2;
							
							}
						catch(Exception e){
							m.what=3;
						}
						// result is assigned before the message is sent, so the handler reads the
						// finished reply.
						zzb_Handler.sendMessage(m);
					}
				}.start();
	
		}
	
	
	
	/**
	 * Removes rows from the last index down until the list is empty, refreshing the adapter after
	 * each removal; it expects listItemAdapter to exist whenever listItem does.
	 */
	private void deleteItem()
	{
		for(int ii=listItem.size();ii>0;ii=listItem.size())
		{int i=ii-1;
		listItem.remove(i);
		listItemAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Rebuilds the list from result: each kept line becomes one item numbered from 1, and ii
	 * counts them so that a reply with no rows ends in an explanatory alert.
	 */
	private void addItem()
	{	 if(listItem != null)
	 		deleteItem();
		 int ii=0; 
		try {
			if(result.startsWith("ok:"))
				{
				StringTokenizer st2 = new StringTokenizer(result,"\n");
				list= (ListView) findViewById(R.id.ListView01);
				listItem = new ArrayList<HashMap<String, Object>>();
				int kkkk=1;
				while (st2.hasMoreTokens()) {
					String row=st2.nextToken();
					// Lines under 20 characters are skipped without taking a number, so the kkkk
					// numbering stays consecutive.
					if(row.length()<20) continue;
					
					String RQ_D="";
					String QS_D="";
					String ZZ_D="";
					String SHIYOU="";
					String GZAP="";
					String TIANSHU="";
					String XIAOSHI="";
					String SP_REN="";
					String SP_D="";
					String QJ_LB="";
					String SP_MSG="";
					String ZT="";
					// get_zd returns null for a missing key, and the string concatenation below
					// then shows it as null.
					RQ_D=get_zd(row,"RQ_D");     
					QS_D=get_zd(row,"QS_D");     
					ZZ_D=get_zd(row,"ZZ_D");     
					SHIYOU=get_zd(row,"SHIYOU");  
					GZAP =get_zd(row,"GZAP");
					TIANSHU=get_zd(row,"TIANSHU");  
					XIAOSHI=get_zd(row,"XIAOSHI");
					SP_REN=get_zd(row,"SP_REN");     
					SP_D=get_zd(row,"SP_D");     
					QJ_LB=get_zd(row,"QJ_LB");     
					SP_MSG=get_zd(row,"SP_MSG");     
					ZT=get_zd(row,"ZT");     

					
	    			HashMap<String, Object> map = new HashMap<String, Object>();
					
					map.put("RQ_D", RQ_D);     
					// Example: the third kept row with TIANSHU 2 and XIAOSHI 4 gets a title that
					// starts with 3 - , followed by RQ_D and then the day and hour counts.
					map.put("Title", kkkk+" - "+RQ_D+" - 请假"+TIANSHU+"天"+XIAOSHI+"时");
					map.put("msg0", "假期："+QS_D+" - "+ZZ_D);
					map.put("msg1", "事由："+SHIYOU);
					map.put("msg2", "工作安排："+GZAP       );
					map.put("msg3", "审批："+SP_REN+ " - "+SP_D);
					map.put("msg4", QJ_LB+" - "+ZT+" - "+SP_MSG);
					kkkk++;
					listItem.add(map);  
					ii++;
					}
				}
			else
					{
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					}
			
	 		// The key array and the view-id array pair up by position, so Title fills R.id.title
	 		// and msg0 to msg4 fill their matching views; RQ_D is stored in the map but not
	 		// displayed.
	 		listItemAdapter = new SimpleAdapter(this, listItem,R.layout.listview_qingjia_item, 
					new String[] {"Title","msg0", "msg1", "msg2","msg3","msg4"}, 
					new int[] {R.id.title,R.id.msg0, R.id.msg1,R.id.msg2,R.id.msg3, R.id.msg4 }
					);
	 		list.setAdapter(listItemAdapter);
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
			}

			// Also reached after the catch, so a failure before any row was added shows both the
			// toast and this alert.
			if(ii<=0)
				{
				try
				 {
					showAlert("没有请假单。请假单是由员工在app《考勤管理-请假》功能中填写的。");
				}catch(Exception e){
				}
				}
	}


    public void showAlert(String msg)
	 { 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(msg)
	    .setCancelable(false)
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id)
	        {
	        	return;
	        }
	    });
		AlertDialog alert = builder.create();
		alert.show();
	 }
    

		
		// value of "&key=..." in a row, up to the next '&'
		public String get_zd(String s,String key)
		{
			int bp,bp2;
			String substr;
			substr="&"+key+"=";
			bp=s.indexOf(substr);
			if(bp<0) 
				return null;
			
			// Skips the '&', the key and the '='. For key ZT found at index 0 in &ZT=1&SP_D=x, bp2
			// is 0+2+2=4, the rest is 1&SP_D=x, and cutting at the next '&' gives 1.
			bp2=bp+key.length()+2;
			substr=s.substring(bp2);
			bp=substr.indexOf("&");
			
			if(bp>=0)
				substr=substr.substring(0,bp);
			else 
				substr=substr.trim();
			
			return substr;
		
		}
		
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {  
		      // Back, on its first press only, closes the screen; the method returns false for
		      // every key, so no key is reported as handled here.
		      if( keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0)
		     		 {
		     			  finish(); 
		     		 }
		     return false;
		   }
  

}
