/*
 * Lists the leave requests waiting for approval and opens one for handling. onCreate reads the
 * session token, then get_addItem queries the server on a worker thread and reports through
 * zzb_Handler. On success, the handler calls addItem on the main thread, which parses the shared
 * result field with get_zd into row maps. Each map keeps the raw fields beside the display text,
 * so a tapped row can pass them to ywy_qingjia_sp_Activity through startActivityForResult. When
 * that screen returns RESULT_OK with the row's position, onActivityResult drops that row from the
 * list.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

public class list_qingjia_sp_Activity extends Activity {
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
	String _lb;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);   
      requestWindowFeature(Window.FEATURE_NO_TITLE); 
      setContentView(R.layout.qiandao_listview_activity);
      config.err_program="list_qingjia_sp_Activity.java";
      
      // Pads the content root by the system bar insets so the title buttons and list stay clear of
      // the status and navigation bars.
      View rootView;  rootView = findViewById(android.R.id.content);  ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
    	  v.setPadding(insets.left, insets.top, insets.right, insets.bottom);return windowInsets;});
      
      
      


		Button title_left = (Button) findViewById(R.id.title_left);
	  title_left.setOnClickListener(new Button.OnClickListener()// 创建监听
			  {public void onClick(View v){
			  finish();}  } );
		
      Button title_center = (Button) findViewById(R.id.title_center);
      title_center.setText("审批请假记录");
		
	  Button title_right = (Button) findViewById(R.id.title_right);
	  title_right.setVisibility(View.GONE);

	  SharedPreferences settings = getApplicationContext()	.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	  Msession=settings.getString("Msession", "");
      
	  _lb=getIntent().getStringExtra("_lb");
	  from=getIntent().getStringExtra("from");
	  SPBZ=getIntent().getStringExtra("SPBZ");

		
      err_msg=this.getString(R.string.net_err).toString();
		
      pb=(ProgressBar)this.findViewById(R.id.pb);
      pb.setVisibility(View.GONE);
      
      // Runs on the main thread because it is created in onCreate without a Looper. Code 1 builds
      // the list, 2 shows the server's reply text, and 3 shows the network error string; the
      // progress indicator is hidden in every case.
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

						// The request sends only the session and the operation code in the query
						// string, with an empty POST body.
						String strURL=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp?Msession="+Msession+"&CZ=SP_QINGJIA_LIST";    
						String data="";   
						Message m = new Message();
						try{
							result = config.httpPOST(strURL,data);
							// A null reply makes startsWith throw, and the catch turns that into
							// code 3, the same as a network failure.
							if(result.startsWith("ok:"))
								m.what=1;
							else
								m.what=2;
							
							}
						catch(Exception e){
							m.what=3;
						}
						// result is assigned before the message is sent, so the handler sees the
						// full reply.
						zzb_Handler.sendMessage(m);
					}
				}.start();
	
		}
	
	
	
	/**
	 * Empties the list from the last index down, refreshing the adapter after each removal; it
	 * expects listItemAdapter to exist whenever listItem does.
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
	 * Rebuilds the list from result and attaches the tap handler; ii counts the rows added, and a
	 * count of zero leads to an explanatory alert.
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
					// Lines under 20 characters are skipped and take no number, so the kkkk
					// numbering stays consecutive.
					if(row.length()<20) continue;
					
					String ROWID="";
					String RQ_D="";
					String YWY_NAME_S="";
					String YWY_NAME="";
					String QS_D="";
					String TIME1="";
					String ZZ_D="";
					String TIME2="";
					String SHIYOU="";
					String GZAP="";
					String TIANSHU="";
					String XIAOSHI="";
					String SP_REN="";
					String SP_D="";
					String QJ_LB="";
					String SP_MSG="";
					String ZT="";
					// The row id is read from the XROWID key but stored under ROWID, the name that
					// the tap handler and the next screen use. Because the search pattern includes
					// '=', asking for YWY_NAME never matches the YWY_NAME_S field.
					ROWID=get_zd(row,"XROWID");     
					RQ_D=get_zd(row,"RQ_D");     
					YWY_NAME_S=get_zd(row,"YWY_NAME_S");     
					YWY_NAME=get_zd(row,"YWY_NAME");     
					QS_D=get_zd(row,"QS_D");     
					TIME1=get_zd(row,"TIME1");     
					ZZ_D=get_zd(row,"ZZ_D");     
					TIME2=get_zd(row,"TIME2");     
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
					
	    			// These raw fields exist for the tap handler; the adapter binds only Title and
	    			// msg0 to msg4.
	    			map.put("ROWID", ROWID);
					map.put("RQ_D", RQ_D);     
	    			map.put("YWY_NAME_S", YWY_NAME_S);
	    			map.put("YWY_NAME", YWY_NAME);
	    			map.put("TIANSHU", TIANSHU);
	    			map.put("XIAOSHI", XIAOSHI);
	    			map.put("QS_D", QS_D);
	    			map.put("ZZ_D", ZZ_D);
	    			map.put("TIME1", TIME1);
	    			map.put("TIME2", TIME2);
	    			map.put("SHIYOU", SHIYOU);
	    			map.put("GZAP", GZAP);
	    			map.put("SP_MSG", SP_MSG);
					
					
					map.put("Title", kkkk+" - "+YWY_NAME_S+" - 请假"+TIANSHU+"天"+XIAOSHI+"时");
					// Each date is joined to its time with a dot, so the range reads QS_D.TIME1 -
					// ZZ_D.TIME2.
					map.put("msg0", "假期："+QS_D+"."+TIME1+" - "+ZZ_D+"."+TIME2);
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
					
		 		listItemAdapter = new SimpleAdapter(this, listItem,R.layout.listview_qingjia_item, 
						new String[] {"Title","msg0", "msg1", "msg2","msg3","msg4"}, 
						new int[] {R.id.title,R.id.msg0, R.id.msg1,R.id.msg2,R.id.msg3, R.id.msg4 }
						);
		 		list.setAdapter(listItemAdapter);
		 		

		 		// Set again on every rebuild, replacing the previous listener. It reads the tapped
		 		// row from listItem by adapter position, so listItem must still be the list the
		 		// adapter shows.
		 		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		 		{	
		 			public void onItemClick(AdapterView<?> av, View v, int position, long id)
		 		{
		 		String RQ_D=(String) listItem.get(position).get("RQ_D");
		 		String ROWID=(String) listItem.get(position).get("ROWID");
		 		String YWY_NAME_S=(String) listItem.get(position).get("YWY_NAME_S");
		 		String YWY_NAME=(String) listItem.get(position).get("YWY_NAME");
		 		String TIANSHU=(String) listItem.get(position).get("TIANSHU");
		 		String XIAOSHI=(String) listItem.get(position).get("XIAOSHI");
		 		String QS_D=(String) listItem.get(position).get("QS_D");
		 		String ZZ_D=(String) listItem.get(position).get("ZZ_D");
		 		String TIME1=(String) listItem.get(position).get("TIME1");
		 		String TIME2=(String) listItem.get(position).get("TIME2");
		 		String SHIYOU=(String) listItem.get(position).get("SHIYOU");
		 		String GZAP=(String) listItem.get(position).get("GZAP");
		 		String SP_MSG=(String) listItem.get(position).get("SP_MSG");
		 		
        		Intent intent = new Intent();
        		intent.setClass(list_qingjia_sp_Activity.this, ywy_qingjia_sp_Activity.class);
				intent.putExtra("RQ_D", RQ_D);
				intent.putExtra("ROWID", ROWID); 
				intent.putExtra("YWY_NAME_S", YWY_NAME_S);
				intent.putExtra("YWY_NAME", YWY_NAME);
				intent.putExtra("TIANSHU", TIANSHU);
				intent.putExtra("XIAOSHI", XIAOSHI);
				intent.putExtra("QS_D", QS_D);
				intent.putExtra("ZZ_D", ZZ_D);
				intent.putExtra("TIME1", TIME1);
				intent.putExtra("TIME2", TIME2);
				intent.putExtra("SHIYOU", SHIYOU);
				intent.putExtra("GZAP", GZAP);
				intent.putExtra("SP_MSG", SP_MSG);
				intent.putExtra("_lb", _lb);
				// The position travels as a string and comes back to onActivityResult, which
				// parses it to find the row to remove; _lb is passed on unchanged.
				intent.putExtra("position", position+"");
                // Request code 1; onActivityResult does not check it and acts on resultCode alone.
                startActivityForResult(intent, 1);
		 		}
		 		});
				}
			catch(Exception e){
				Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
			}
			
			// The isFinishing check keeps the alert from opening on a screen that is already
			// closing.
			if(ii<=0 && !isFinishing())
				showAlert("没有待审批的请假单。请假单是由员工在app的《考勤管理》-《请假》功能中填写的。");
			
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
	
    // a handled request removes its row from the list
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Any other result, such as a cancelled screen closed with Back, leaves the list as it is.
       if (resultCode != RESULT_OK)
           return;
       
       String position=data.getStringExtra("position");
       
       // This is the index captured at tap time, so it names the right row only while the list has
       // not changed since. Removing it shifts every later row up by one.
       int n=Integer.parseInt(position);
       
       listItem.remove(n);
       listItemAdapter.notifyDataSetChanged();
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
			
			// Skips the '&', the key and the '='. For key SP_D at index 5 in &ZT=1&SP_D=x, bp2 is
			// 5+4+2=11, and the value x is trimmed because no '&' follows it.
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
