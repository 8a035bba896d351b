/*
 * Shows the products whose task amounts still need distributing, fetched from a server and listed
 * so the user can open one and distribute it. fetchData posts a request on a background thread and
 * stores the reply in the shared response field. It then sends a code to handler, which runs on
 * the main thread and either calls populateList or shows a dialog. populateList turns each reply
 * line into a row map and computes the remaining amounts. A row click starts
 * ListView_wdxj_rwl_fj_Activity with that row's values, and onActivityResult replaces the row with
 * the figures it returns.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_list_shangpin_dfp_rwl_Activity extends Activity {
		
    private ListView listView;
	private ProgressBar progressBar;
	/**
	 * Rows backing the list, one map per product. Null until the first reply starting with "ok:"
	 * is parsed; populateList replaces it with a new list each time.
	 */
	private ArrayList<HashMap<String, Object>> taskItems = null;
    /**
     * Built only in populateList, after taskItems is filled, so it is null before the first
     * successful parse.
     */
    private SimpleAdapter adapter; 
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // response to the request
        if(resultCode == RESULT_OK){
        	// The row index is sent as a string extra at the click and comes back the same way; a
        	// missing extra makes parseInt throw. The request code is not checked, so any
        	// RESULT_OK reply is treated as coming from that click.
        	int list_position = Integer.parseInt(data.getStringExtra("position"));//字符串转数字
        	
        	// The new row keeps the name, picture, code and yearly/monthly totals from the old
        	// row. It takes the twelve already-split, own and remaining figures from the result
        	// extras as they are, without recomputing them.
        	HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("sp_name", taskItems.get(list_position).get("sp_name").toString());
    		map.put("PICF", taskItems.get(list_position).get("PICF").toString());
    		map.put("XH", taskItems.get(list_position).get("XH").toString());
    		map.put("TM_CODE", taskItems.get(list_position).get("TM_CODE").toString());
    		map.put("CODE", taskItems.get(list_position).get("CODE").toString());
    		map.put("YD_RWL_XL", taskItems.get(list_position).get("YD_RWL_XL"));
    		map.put("YD_RWL_JE", taskItems.get(list_position).get("YD_RWL_JE"));
    		map.put("ND_RWL_XL", taskItems.get(list_position).get("ND_RWL_XL"));
    		map.put("ND_RWL_JE", taskItems.get(list_position).get("ND_RWL_JE"));
    		
    		map.put("YFJ_YD_RWL_XL", data.getStringExtra("YFJ_YD_RWL_XL"));
    		map.put("YFJ_YD_RWL_JE", data.getStringExtra("YFJ_YD_RWL_JE"));
    		map.put("YFJ_ND_RWL_XL", data.getStringExtra("YFJ_ND_RWL_XL"));
    		map.put("YFJ_ND_RWL_JE", data.getStringExtra("YFJ_ND_RWL_JE"));
    		map.put("WO_YD_RWL_XL", data.getStringExtra("WO_YD_RWL_XL"));
    		map.put("WO_YD_RWL_JE", data.getStringExtra("WO_YD_RWL_JE"));
    		map.put("WO_ND_RWL_XL", data.getStringExtra("WO_ND_RWL_XL"));
    		map.put("WO_ND_RWL_JE", data.getStringExtra("WO_ND_RWL_JE"));
    		
    		map.put("DFJ_YD_RWL_XL", data.getStringExtra("DFJ_YD_RWL_XL"));
    		map.put("DFJ_YD_RWL_JE", data.getStringExtra("DFJ_YD_RWL_JE"));
    		map.put("DFJ_ND_RWL_XL", data.getStringExtra("DFJ_ND_RWL_XL"));
    		map.put("DFJ_ND_RWL_JE", data.getStringExtra("DFJ_ND_RWL_JE"));
    		
    		map.put("ttcrm_lx", taskItems.get(list_position).get("ttcrm_lx").toString());
    		
    		// Removing and then inserting at the same index replaces the row while keeping its
    		// place in the list.
    		taskItems.remove(list_position);
    		adapter.notifyDataSetChanged();
    		
    		taskItems.add(list_position, map);
    		adapter.notifyDataSetChanged();  
        }
    }
	
    
	/**
	 * The worker thread in fetchData writes response before it sends its message, so handler and
	 * populateList read the finished reply.
	 */
	String errorMessage = "";
	String response = "";
	/**
	 * Created here on the main thread, so handleMessage runs on the UI thread. It must exist
	 * before fetchData starts its thread, which is why fetchData is called last in onCreate.
	 */
	private Handler handler;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	 	   setContentView(R.layout.shangpin_listview_activity);
	 	   config.err_program="ListView_list_shangpin_dfp_rwl_Activity.java";
	 	  setTitle("待分解任务量列表");
	 	   
	 	   errorMessage = this.getString(R.string.net_err).toString();
	 	   
	 	   progressBar = (ProgressBar) findViewById(R.id.pb);
	 	   progressBar.setVisibility(View.GONE);//使此组件时不可见的，并且不占用布局空间
	 	   
			handler=new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Codes set in fetchData: 1 means the reply starts with "ok:", 2 means any
					// other reply (shown as is), and 3 means the request threw (the net_err string
					// is shown).
					if (msg.what == 1){
						
						populateList();//更新列表
						
					}
			        else if (msg.what == 2){
			        	try{
							  showMessage(response);
						  }
						  catch(Exception ex){
							  
						  }
			        }
			        else if (msg.what == 3){
			        	try{
							  showMessage(errorMessage);
						}
						catch(Exception ex){
							  
						}
			        }
					// Runs for every code, so the progress bar shown by fetchData is always hidden
					// again.
					progressBar.setVisibility(View.GONE);//设置隐藏进度条
				}			
			};
	 	   
	 	  ImageButton back_button = (ImageButton)findViewById(R.id.system_back_button);
	 	 back_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
	 	    });
	 	 
	 	// These two buttons only get a background here; no click listener is attached.
	 	ImageButton wo_button = (ImageButton)findViewById(R.id.system_wo_button);
	 	wo_button.setBackgroundResource(R.drawable.kun);
	 	ImageButton rq_button = (ImageButton)findViewById(R.id.system_xzrq_button);
	 	rq_button.setBackgroundResource(R.drawable.kun);
	 	
	 	ImageButton help_button = (ImageButton)findViewById(R.id.system_help_button);
	 	help_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					LayoutInflater factory = LayoutInflater.from(ListView_list_shangpin_dfp_rwl_Activity.this);
					final View DialogView = factory.inflate(R.layout.help_dialog_msg, null);
					TextView  msg1 = (TextView)DialogView.findViewById(R.id.sys_help_msg1);
					msg1.setText("       ●点击条目，分配本产品任务。");
					
					TextView  msg2 = (TextView)DialogView.findViewById(R.id.sys_help_msg2);
					msg2.setText("");
					
			         AlertDialog dlg = new AlertDialog.Builder(ListView_list_shangpin_dfp_rwl_Activity.this)	
			                 .setTitle("帮助信息")
			                 .setView(DialogView)
			                 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			                     public void onClick(DialogInterface dialog, int which) {
			                    	  
			                     }
			                 })
			                 .create();	        
			         dlg.show();
					
				}
	 	    });
	 	 
	 	   fetchData();//初始装入DATA   
	 }
	  
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			//返回键则关闭本界面			
			if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {		    	
				finish();
			}						
			// Returns false for every key, so the event is not marked as consumed even after back
			// has finished the activity.
			return false;
	 }
	
	private void populateList() {
		
		// On the first call taskItems is null and nothing is cleared; later calls empty the old
		// list so the adapter updates before the list is replaced.
		if(taskItems !=null){
	    	clearTaskItems();//先清空
	    }
		
		try {
		    //根据结果代码，触发相应的事件
			if (response==null) response="";//NPE
		    if (response.startsWith("ok:")) {
		    	// Records are separated by newlines. Only lines containing "&NAME=" are treated as
		    	// products, and any other line, such as a bare status line, is skipped.
		    	StringTokenizer tkz = new StringTokenizer(response, "\n");
		    	
		    	listView = (ListView) findViewById(R.id.ListView01);
		    	taskItems = new ArrayList<HashMap<String, Object>>();//初始化
				
				int i=0;
				int t=0;
				String xh,name,tm_code,picf,code,yd_rwl_xl,yd_rwl_je,nd_rwl_xl,nd_rwl_je,
				        yfj_yd_rwl_xl,yfj_yd_rwl_je,yfj_nd_rwl_xl,yfj_nd_rwl_je,
				        wo_yd_rwl_xl,wo_yd_rwl_je,wo_nd_rwl_xl,wo_nd_rwl_je,
				        dfj_yd_rwl_xl,dfj_yd_rwl_je,dfj_nd_rwl_xl,dfj_nd_rwl_je,ttcrm_lx;
				while (tkz.hasMoreTokens()) {
					String singleRecord = tkz.nextToken();
					if (singleRecord.indexOf("&NAME=") >=0){//仅处理单笔记录
		    			
		    			// getParamValue returns null for a missing key. A missing numeric field
		    			// then makes parseInt throw, which ends the whole parse in the outer
		    			// catch, and no adapter is set.
		    			xh = getParamValue(singleRecord,"XH");
		    			name = getParamValue(singleRecord,"NAME");
		    			
		    			tm_code = getParamValue(singleRecord,"TM_CODE");
		    			
		    			ttcrm_lx = getParamValue(singleRecord,"TTCRM_LX");
		    			
		    			yd_rwl_xl = getParamValue(singleRecord,"YD_RWL_XL");
		    			yd_rwl_je = getParamValue(singleRecord,"YD_RWL_JE");
		    			
		    			nd_rwl_xl = getParamValue(singleRecord,"ND_RWL_XL");
		    			nd_rwl_je = getParamValue(singleRecord,"ND_RWL_JE");
		    			
		    			yfj_yd_rwl_xl = getParamValue(singleRecord,"YFJ_YD_RWL_XL");//已分解
		    			yfj_yd_rwl_je = getParamValue(singleRecord,"YFJ_YD_RWL_JE");
		    			
		    			yfj_nd_rwl_xl = getParamValue(singleRecord,"YFJ_ND_RWL_XL");
		    			yfj_nd_rwl_je = getParamValue(singleRecord,"YFJ_ND_RWL_JE");
		    			
		    			wo_yd_rwl_xl = getParamValue(singleRecord,"WO_YD_RWL_XL");//我的下级
		    			wo_yd_rwl_je = getParamValue(singleRecord,"WO_YD_RWL_JE");
		    			
		    			wo_nd_rwl_xl = getParamValue(singleRecord,"WO_ND_RWL_XL");
		    			wo_nd_rwl_je = getParamValue(singleRecord,"WO_ND_RWL_JE");
		    			
		    			//计算待分解量，按整数算
		    			int temp;
		    			// Remaining amount = target minus already split minus own share, in whole
		    			// numbers. For example, 100 - 30 - 20 gives "50". Nothing stops a negative
		    			// result, so 100 - 80 - 40 is stored as "-20".
		    			temp = Integer.parseInt(yd_rwl_xl)- Integer.parseInt(yfj_yd_rwl_xl) - Integer.parseInt(wo_yd_rwl_xl);
		    			dfj_yd_rwl_xl = ""+temp;
		    			
		    			temp = Integer.parseInt(yd_rwl_je)- Integer.parseInt(yfj_yd_rwl_je) - Integer.parseInt(wo_yd_rwl_je);
		    			dfj_yd_rwl_je = ""+temp;
		    			
		    			temp = Integer.parseInt(nd_rwl_xl)- Integer.parseInt(yfj_nd_rwl_xl) - Integer.parseInt(wo_nd_rwl_xl);
		    			dfj_nd_rwl_xl = ""+temp;
		    			
		    			temp = Integer.parseInt(nd_rwl_je)- Integer.parseInt(yfj_nd_rwl_je) - Integer.parseInt(wo_nd_rwl_je);
		    			dfj_nd_rwl_je = ""+temp;
		    			
		    			picf = getParamValue(singleRecord,"PICF");
		    			code = getParamValue(singleRecord,"CODE");
		    			getParamValue(singleRecord,"TIME");
		    			
		    			HashMap<String, Object> map = new HashMap<String, Object>();
		    			
		    			// Both counters go up once per accepted record. i numbers the label from 1
		    			// and t feeds the toast.
		    			i=i+1;
		    			t=t+1;
		    			
		    			// The shown label is the 1-based number, name and code, for example "3 -
		    			// name - code". The click handler passes this whole label on as SP_NAME.
		    			map.put("sp_name", ""+i+" - "+name+" - "+tm_code);
		    			map.put("PICF", picf);
		    			map.put("XH", xh);
		    			map.put("TM_CODE", tm_code);
		    			map.put("CODE", code);
		    			
		    			map.put("YD_RWL_XL", yd_rwl_xl);
		    			map.put("YD_RWL_JE",yd_rwl_je);
		    			map.put("ND_RWL_XL", nd_rwl_xl);
		    			map.put("ND_RWL_JE",nd_rwl_je);
		    			
		    			map.put("YFJ_YD_RWL_XL", yfj_yd_rwl_xl);
		    			map.put("YFJ_YD_RWL_JE",yfj_yd_rwl_je);
		    			
		    			map.put("YFJ_ND_RWL_XL", yfj_nd_rwl_xl);
		    			map.put("YFJ_ND_RWL_JE",yfj_nd_rwl_je);
		    			
		    			map.put("WO_YD_RWL_XL", wo_yd_rwl_xl);
		    			map.put("WO_YD_RWL_JE",wo_yd_rwl_je);
		    			
		    			map.put("WO_ND_RWL_XL", wo_nd_rwl_xl);
		    			map.put("WO_ND_RWL_JE",wo_nd_rwl_je);
		    			
		    			
		    			map.put("DFJ_YD_RWL_XL", dfj_yd_rwl_xl);
		    			map.put("DFJ_YD_RWL_JE",dfj_yd_rwl_je);
		    			map.put("DFJ_ND_RWL_XL", dfj_nd_rwl_xl);
		    			map.put("DFJ_ND_RWL_JE",dfj_nd_rwl_je);
		    			
		    			map.put("ttcrm_lx",ttcrm_lx);
		    			
		    			taskItems.add(map);  //添加项目内容到任务列表项

					}
				
				}
		    	
		    	//若未找到产品，提示信息
				if (t <= 0)
					Toast.makeText(this.getApplicationContext(),
							"没有待分配的任务量",
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(this.getApplicationContext(),
							"有 " + t + " 个产品待分配",
							Toast.LENGTH_LONG).show();
				
				//声明adapter及事件动作			
				adapter = new SimpleAdapter(this, taskItems, R.layout.listview_shangpin_rwl_dfp_item,
						new String[] {"sp_name","YD_RWL_XL","YD_RWL_JE","ND_RWL_XL","ND_RWL_JE",
						               "DFJ_YD_RWL_XL","DFJ_YD_RWL_JE","DFJ_ND_RWL_XL","DFJ_ND_RWL_JE",
						               "WO_YD_RWL_XL","WO_YD_RWL_JE","WO_ND_RWL_XL","WO_ND_RWL_JE"}, 
						new int[] { R.id.sp_name,
				                    R.id.YD_RWL_XL,R.id.YD_RWL_JE,R.id.ND_RWL_XL,R.id.ND_RWL_JE,
				                    R.id.DFP_YD_RWL_XL,R.id.DFP_YD_RWL_JE,R.id.DFP_ND_RWL_XL,R.id.DFP_ND_RWL_JE,
				                    R.id.WO_YD_RWL_XL,R.id.WO_YD_RWL_JE,R.id.WO_ND_RWL_XL,R.id.WO_ND_RWL_JE
				});//（值来源，值在那里显示，显示的值） 
				// listView is looked up here rather than in onCreate, so it stays null until a
				// reply starting with "ok:" arrives.
				listView.setAdapter(adapter); 
				
				//事件
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String cp_name = taskItems.get(position).get("sp_name").toString();
					    String cp_tm_code = taskItems.get(position).get("TM_CODE").toString();
						String cp_xh = taskItems.get(position).get("XH").toString();
						
						String ttcrm_lx = taskItems.get(position).get("ttcrm_lx").toString();
						
							Intent intent = new Intent();   
			            	intent.setClass(ListView_list_shangpin_dfp_rwl_Activity.this, ListView_wdxj_rwl_fj_Activity.class);
							Bundle extras = new Bundle(); 
							extras.putString("CPLX_STR", ttcrm_lx);
							extras.putString("SP_XH", cp_xh);
							extras.putString("SP_NAME", cp_name);
							extras.putString("TM_CODE", cp_tm_code);
							// Sent back by the started activity and read in onActivityResult to
							// find the row to replace.
							extras.putString("position", ""+position);
							extras.putString("YD_RWL_XL",taskItems.get(position).get("YD_RWL_XL").toString());
							extras.putString("YD_RWL_JE",taskItems.get(position).get("YD_RWL_JE").toString());
							extras.putString("ND_RWL_XL",taskItems.get(position).get("ND_RWL_XL").toString());
							extras.putString("ND_RWL_JE",taskItems.get(position).get("ND_RWL_JE").toString());
							
							extras.putString("YFJ_YD_RWL_XL",taskItems.get(position).get("YFJ_YD_RWL_XL").toString());
							extras.putString("YFJ_YD_RWL_JE",taskItems.get(position).get("YFJ_YD_RWL_JE").toString());
							extras.putString("YFJ_ND_RWL_XL",taskItems.get(position).get("YFJ_ND_RWL_XL").toString());
							extras.putString("YFJ_ND_RWL_JE",taskItems.get(position).get("YFJ_ND_RWL_JE").toString());
							
							extras.putString("WO_YD_RWL_XL",taskItems.get(position).get("WO_YD_RWL_XL").toString());
							extras.putString("WO_YD_RWL_JE",taskItems.get(position).get("WO_YD_RWL_JE").toString());
							extras.putString("WO_ND_RWL_XL",taskItems.get(position).get("WO_ND_RWL_XL").toString());
							extras.putString("WO_ND_RWL_JE",taskItems.get(position).get("WO_ND_RWL_JE").toString());
							
							extras.putString("DFJ_YD_RWL_XL",taskItems.get(position).get("DFJ_YD_RWL_XL").toString());
							extras.putString("DFJ_YD_RWL_JE",taskItems.get(position).get("DFJ_YD_RWL_JE").toString());
							extras.putString("DFJ_ND_RWL_XL",taskItems.get(position).get("DFJ_ND_RWL_XL").toString());
							extras.putString("DFJ_ND_RWL_JE",taskItems.get(position).get("DFJ_ND_RWL_JE").toString());
							
							intent.putExtras(extras);
							// Request code 1; the result arrives in onActivityResult.
							startActivityForResult(intent, 1);
					}
				});	
				
				
			}
		    else{
		    	//其它情况，输出中间结果
		    	try{
		    		showMessage(response);
		    	}
		    	catch(Exception ex_dialog){
		    		
		    	}
		    }
			
	  }
	  catch(Exception ex){
		  try{
			  // Any exception raised while parsing, including a number format error, is shown in a
			  // dialog wrapped in asterisks.
			  showMessage("***"+ex+"***");
		  }
		  catch(Exception ex_dialog){
			  
		  }
	  }	 	   
			
	}
	
	/**
	 * Removes rows from the last index down, notifying the adapter after each removal, until the
	 * size is zero. For example, with three rows it removes index 2, then 1, then 0. An empty list
	 * skips the loop. A non-empty list needs adapter to be set.
	 */
	private void clearTaskItems(){
		int tot = taskItems.size();
		int idx = tot;
		while (idx>0){
			taskItems.remove(idx-1);  
			adapter.notifyDataSetChanged();  
			tot = taskItems.size();
			idx = tot;
		}
	}
 
	/**
	 * Must be called from the main thread, since it changes progressBar before the worker thread
	 * starts.
	 */
	private void fetchData() {
		
		// show the progress bar
		progressBar.setVisibility(View.VISIBLE);//进度条可见
		
		// start a new thread to fetch the list
		new Thread() {
			public void run() {
				
				String SP_url;
				SharedPreferences prefs ;
			    // MODE_MULTI_PROCESS makes the read pick up values that another process may have
			    // written to SETTING_PREF. A missing session falls back to an empty string.
			    prefs = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);					    	
				String Msession =  prefs.getString("Msession", "").toString();
				
				// The server host comes from config.ZDT_SERVER, and the session is appended to the
				// query as it is.
				SP_url = "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=DFP_RWL_LIST";
				Message msg = new Message();
				try {
					
					//get a response
					
					HttpPost httpPost = HttpUtil.getHttpPost(SP_url);
					response = HttpUtil.queryStringForPost(httpPost);
					
					// A null reply is treated as empty, which then fails the "ok:" test and is
					// reported with code 2.
					if (response==null) response="";//NPE
					
					//根据结果代码，触发相应的事件
					if (response.startsWith("ok:"))msg.what = 1;
				    else msg.what = 2;  
					
				} catch (Exception ex) {
					// Any failure while building or sending the request ends up here, leaving
					// response as it was before.
					msg.what = 3;
				}
				
				// Handing the message to handler moves the list and dialog work onto the main
				// thread that created it.
				handler.sendMessage(msg); //向Handler发送消息,更新UI
			}
			
		}.start();// 开始这个线程
	}

	//显示信息对话框 
	public void showMessage(String message){
		 // The dialog cannot be dismissed with back or an outside touch; only the OK button, whose
		 // listener does nothing extra, closes it. Every caller runs on the main thread.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(message)
		     .setCancelable(false)
		     .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	           public void onClick(DialogInterface dialog, int id) {  
	           }  
		     });
		 AlertDialog alert = builder.create();
		 alert.show();
		}

    //取出 &param= 后到下一个 & 之前的值
    public  String getParamValue(String paramstr,String param) {
    	int idx = paramstr.indexOf("&"+param+"=");
    	if (idx<0) return null;//failed exit.
    	// The +2 skips the '&' and the '='. For example, in "x&XH=7&NAME=A" the key "XH" gives
    	// "7&NAME=A", which the next step cuts to "7".
    	String value = paramstr.substring(idx+param.length()+2);//参数= 后的值
    	
    	idx = value.indexOf("&");
    	if (idx>=0){
    	  value = value.substring(0,idx);
    	}
    	
    	return value;
    }  
	
	
}
