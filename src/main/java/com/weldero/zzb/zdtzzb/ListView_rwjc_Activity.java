/*
 * Lists the user's pending tasks from the server and lets the user close or return one with a
 * written opinion. loadList fetches the list on a worker thread into the shared field response and
 * posts a code to handler. Code 1 makes refreshList parse "&KEY=value" rows into items and rebind
 * the ListView, code 2 shows the server's text, and code 3 shows a network error. Tapping a row
 * records its XH and position, and the feedback dialog sets feedbackText and actionType before
 * submitFeedback posts them; on an "ok:" reply, code 4 removes the submitted row locally. The
 * title-bar progress indicator is switched on before each request and off after every message.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import com.misaria.util.HttpUtil;

public class ListView_rwjc_Activity extends Activity {
	private ListView   listView;
	private SimpleAdapter    adapter;
	private ProgressBar pb;
	private Handler    handler; 
	
	/**
	 * Shown for message code 3; read from resources in onCreate.
	 */
	String   netErrorText="";
	/**
	 * Written by worker threads and read on the UI thread once their message arrives; each request
	 * overwrites it, so code 2 shows the text of the latest reply.
	 */
	String     response="";
	/**
	 * Null until the first successful list; refreshList replaces it with a new list each time.
	 */
	private ArrayList<HashMap<String,Object>> items= null;
	/**
	 * XH of the last tapped row, sent as the XH form field.
	 */
	private  String   selectedXh;    // 选择项的任务序号
	/**
	 * Adapter position of the last tapped row; submitFeedback looks up the item at this index when
	 * it starts.
	 */
	int    selectedPosition=0;
	/**
	 * Kept across dialogs, so the next dialog opens pre-filled with the last typed opinion.
	 */
	private  String   feedbackText="";
	/**
	 * Either "DBSY_SPYJ" (close) or "DBSY_FHCZ" (send back), set just before submitFeedback; it is
	 * sent as CZ and also chooses the code 4 toast.
	 */
	private  String actionType="";
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, so this call has to come first.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listview_rwjc);
		
		config.err_program="ListView_rwjc_Activity.java";
		
		Intent i=getIntent();
		String form=i.getStringExtra("form");

		setTitle(form);
		netErrorText=  getString(R.string.net_err).toString(); 
;
		// 进度条
		pb=(ProgressBar)findViewById(R.id.pb);	
		pb.setVisibility(View.GONE); 
		
		// Runs on the UI thread; loadList posts codes 1 to 3 and submitFeedback posts codes 2 to
		// 4.
		handler = new Handler() {
		 public void handleMessage(Message msg) {
			 
			 if (msg.what==1) {
			    refreshList();
			    
			 } else {
				try {	
					if (msg.what==2) {
						showMessage(response);
					 
					} else if (msg.what==3) {
						showMessage(netErrorText);
					}
				} catch (Exception e) {						
				}
				// Code 4 is checked outside the try, after the code 2 and 3 branches.
				if (msg.what==4) {
					if(actionType.equals("DBSY_FHCZ")) {
						Toast.makeText(getApplicationContext(),"成功驳回", Toast.LENGTH_LONG).show();	
					} else if(actionType.equals("DBSY_SPYJ")) {
						Toast.makeText(getApplicationContext(),"成功结案", Toast.LENGTH_LONG).show();	
					}
					
					// msg.obj is the HashMap taken from items when the submit began, so removal by
					// object targets that row even if selectedPosition changed meanwhile;
					// remove(Object) drops the first element equal to it.
					items.remove(msg.obj);
					adapter.notifyDataSetChanged();	
					// The title shows the remaining count, e.g. five rows become "消息数量:4" after
					// one close.
					setTitle("消息数量:"+items.size());
				}						
			 }
			 // Every message turns off the indicator, whatever its code.
			 ListView_rwjc_Activity.this.setProgressBarIndeterminateVisibility(false); 
		 }
		};
		
		
		
		/*******************************************/
    	/* 返回按钮                                */
    	/*******************************************/       
    	ImageButton system_back_button=(ImageButton)findViewById(R.id.system_back_button);
    	system_back_button.setOnClickListener( new OnClickListener(){
			public void onClick(View v) {
				// 结速本活动,回到上一级Activity
				finish();
			}
    	});
    	
    	
    	/*******************************************/
    	/* 用户按钮                                */
    	/*******************************************/       
    	ImageButton system_wo_button=(ImageButton)findViewById(R.id.system_wo_button);
    	system_wo_button.setOnClickListener( new OnClickListener(){
			public void onClick(View v) {
			}
    	}); 
    	
    	system_wo_button.setBackgroundResource(R.drawable.kun); 
  
    	
    	/*******************************************/
    	/* 本界面有用户需要的帮助                  */
    	/*******************************************/
    	ImageButton system_help_button=(ImageButton)findViewById(R.id.system_help_button);
    	system_help_button.setOnClickListener( new OnClickListener(){
			public void onClick(View v) {
				
				LayoutInflater factory = LayoutInflater.from(ListView_rwjc_Activity.this);
				final View DialogView =  factory.inflate(R.layout.help_dialog_listview_rwjc_activity, null);
				 
				new AlertDialog.Builder(ListView_rwjc_Activity.this)
				.setTitle("帮助信息").setView(DialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
				int whichButton) {
							}
				}).create().show();
				
							 
			}
    	});
		
		// Starts the first fetch; the list stays empty until code 1 arrives.
		loadList();
	}
	
	
	
	
	
	/************************************************/
	/*         发送给服务器应用任务结果信息                */
	/************************************************/
	private void submitFeedback() {
		// Captured on the UI thread before the request so the row to remove stays fixed; items is
		// filled by then because rows can only be tapped after refreshList bound them.
		final Object submittedItem = items.get(selectedPosition);
		//启动进度条
		setProgressBarIndeterminateVisibility(true); 
		new Thread() {
				public void run() { 
				   
				    
				    /**服务器应答**/
				    /************服务器URL地址***************/				
					String zzb_address="http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp"; ; 
					
					// POSTs to the same endpoint used for loading, with the action carried in the
					// form body instead of the query string.
					HttpPost httpRequest =HttpUtil.getHttpPost(zzb_address);					
					httpRequest.setEntity(buildFormParams());
					
					
													
				 	Message  m=new Message();						 
					try { 	
						response = HttpUtil.queryStringForPost(httpRequest);  
					
						// Only a reply starting with "ok:" counts as success; any other reply,
						// including null, is code 2.
						if( response !=null && response.startsWith("ok:")==true ) {  // 标记ok:表示成功
							m.what=4;
							m.obj=submittedItem;
						} else {  
							//response为错误返回原因
							m.what=2;					
						}							
					}catch (Exception e) { 
						//网络错误
						m.what=3;
					}	
					
					handler.sendMessage(m);
				}
		  }.start();
	}
	
	private void clearItems() {
		// i is re-read from items.size() after each removal, so three rows are removed at indices
		// 2, 1 and 0, and the loop stops at size 0, notifying the adapter each time.
		for(int i=items.size(); i>0; i=items.size()) {
			items.remove(i-1);
			adapter.notifyDataSetChanged();
		 }
	}
	 
	
	/**
	 * Builds the form body from the fields set by the click listener and dialog, plus the stored
	 * session; it runs on the worker thread and reads whatever those fields hold at that moment.
	 */
	private UrlEncodedFormEntity buildFormParams() {
	  //创建参数队列	   
	   List<BasicNameValuePair> nameValuePairs=new ArrayList<BasicNameValuePair>();	
	  
	   nameValuePairs.add(new BasicNameValuePair("XH",this.selectedXh)); 
	   nameValuePairs.add(new BasicNameValuePair("FKMSG",this.feedbackText));			
	   nameValuePairs.add(new BasicNameValuePair("CZ",this.actionType));
	   
	   SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);	   
 	   String Msession = settings.getString("Msession", "");
 	   nameValuePairs.add(new BasicNameValuePair("Msession",Msession));	
	   
 	   UrlEncodedFormEntity  p_entity=null;
	    
		try { 
			// UTF-8 is always available, so p_entity is not expected to stay null.
			p_entity=new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8); 				
		} catch (UnsupportedEncodingException e) { 						
		} 
		return  p_entity; 
	}
	
	
	/************************************************/
	/*         取得任务清单                         */
	/************************************************/
	protected void loadList() {		
			 //启动进度条
			setProgressBarIndeterminateVisibility(true); 
			new Thread() {
				public void run() {				
					 /**取得会话**/
					 SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);	   
			 	     String Msession = settings.getString("Msession", "");

				     /************服务器URL地址***************/				
					 String zzb_address="http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=RWJC";
						 					 
							    			    	
					Message  m=new Message(); 
					
					try { 									
						HttpPost httpRequest =HttpUtil.getHttpPost(zzb_address); 
						response = HttpUtil.queryStringForPost(httpRequest);  
					
						// A null reply is treated as empty text so startsWith cannot throw; it
						// then counts as code 2.
						if (response==null) response="";
						if( response.startsWith("ok:")==true ) {
							m.what=1;
						} else { 
							m.what=2;							
						}				
						
					}catch (Exception e) {
						m.what=3;
					}	
					handler.sendMessage(m);
				}
			}.start();         
	}
	
	
	/**************************************************/
	/*               刷新列表                            */
	/****************************************************/
	protected  void refreshList() {
		// Empties the old list through the old adapter before a fresh list and adapter replace
		// both; on the first load items is still null and this is skipped.
		if (items !=null)  { 
			clearItems();
		}
		
		try { 		
			if (response==null) response="";	
			
			if( response.startsWith("ok:")==true ) {				
				// Splitting on "\n" also yields the "ok:" header, which the length check below
				// drops.
				StringTokenizer  sttk=new StringTokenizer(response,"\n");
				
			
				listView=(ListView)findViewById(R.id.ListView01);   
				items = new ArrayList<HashMap<String,Object>>();
				int  rowNum=0;
					
				while(sttk.hasMoreTokens()) {
					  String row=sttk.nextToken();
			          // Rows under 20 characters are skipped and not counted, so rowNum counts
			          // only kept rows.
			          if (row.length()<20) continue; // 舍弃没有内容的行				          
			          
			          rowNum++;              
				      // extractParam returns null for a missing key, and the string concatenations
				      // below then show it as "null".
				      String XH=extractParam(row,"XH");					  
					  String TITLE  =extractParam(row,"TITLE");
					  String  MSG   =extractParam(row,"MSG") ;
					  String  APRQ   =extractParam(row,"APRQ");
					  String  WCRQ   =extractParam(row,"WCRQ");
					  String  FKMSG   =extractParam(row,"FKMSG");
					 
			
					HashMap<String,Object> item = new HashMap<String,Object>();
					
					/**这几个标示为必须的图片字段 **/
					item.put("ItemImage",R.drawable.red_dian_15); 
					// Title and date are joined with a dash, e.g. TITLE "Report" and APRQ "x" give
					// "Report-x".
					item.put("ItemTitle",TITLE+"-"+APRQ);
				    item.put("ItemText",MSG); 
				    item.put("ItemText_fkxx","结果："+WCRQ+" - "+FKMSG);
					item.put("ItemXh",XH);
					items.add(item); 
				}
				
				// A reply holding only the header gives rowNum 0 and a toast, yet the empty list
				// is still bound below.
				if (rowNum<=0)  Toast.makeText(getApplicationContext(),"目前没有信息", Toast.LENGTH_LONG).show();
				
				setTitle("消息数量:"+rowNum);
				 // 生成适配器，数组===》ListItem
			    adapter=new SimpleAdapter(
					this,
					items, 
					R.layout.list_item, 								
					new String[]{"ItemImage","ItemTitle","ItemText","ItemXh","ItemText_fkxx"},
					new int[]{R.id.ItemImage,R.id.ItemTitle,R.id.ItemText,R.id.ItemXH,R.id.ItemText_fkxx} 
				); 

				
				listView.setAdapter(adapter);    
				 ///添加点击				
				listView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						     
			                  HashMap<String, Object> item=(HashMap<String, Object>) arg0.getItemAtPosition(arg2);
							  // Stored before the dialog opens so buildFormParams can send it.
							  selectedXh =(String) item.get("ItemXh");                // 任务ID
							  
							  showFeedbackDialog(arg1, arg2);
							}

						 
						});
				 
			} else {
				Toast.makeText(getApplicationContext(),response, Toast.LENGTH_LONG).show();
			}
			
		} catch (Exception e) {						
			  try {
				// Exceptions while parsing or binding are shown in a dialog; a failure of that
				// dialog itself is ignored.
				showMessage("网络异常:"+e);
			  } catch (Exception ee) {			     	
			   }
		} 
		
	} 
		
	 
	
	// 匹配parse中的参数,得到该参数的值
	public String extractParam(String parse,String p) {
		   int cs=parse.indexOf("&"+p+"=");
		   if (cs<0) return null;
		   
		   String tmp=parse.substring(cs+p.length()+2); 
		   int ts2=tmp.indexOf("&");   
		   if (ts2>=0)
			 return tmp.substring(0,ts2);
		   else return tmp;
	}
	
	   
    //对话提示
	private void showMessage(String msg) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage(msg) 
		.setCancelable(false) 
		.setPositiveButton("确定", 
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) { 
		} 
		});   
		AlertDialog alert = builder.create(); 
		alert.show(); 
	}
	
	
	/*****************************************************************/
	/*           用户需要输入对该信息的反馈 ，标记回复、结案 等       */
	/*****************************************************************/
 	
	 public void showFeedbackDialog(final View  v, int pos) {
		 // Remembered for submitFeedback, which takes the row at this index.
		 selectedPosition=pos; 
		 
		 LayoutInflater factory = LayoutInflater.from(this);
		 final View dialogView=factory.inflate(R.layout.zzb_dbsy_fkxx_dialog, null);
		 
		 EditText tv=(EditText)dialogView.findViewById(R.id.shuru_msg);
		 // Pre-fills the previous opinion, if any.
		 tv.setText(feedbackText);
		 
		 new AlertDialog.Builder(this).setTitle("请输入意见").setView(dialogView)
			 .setPositiveButton("结案", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog,
				 int whichButton) {
				  EditText mText=(EditText)dialogView.findViewById(R.id.shuru_msg);
				  feedbackText=mText.getText().toString();
				  actionType="DBSY_SPYJ";
				  submitFeedback();
				}  
			 }).setNeutralButton("发回", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog,
				 int whichButton) {
				 
				  EditText mText=(EditText)dialogView.findViewById(R.id.shuru_msg);
				  feedbackText=mText.getText().toString();
	             
				  // Sending back requires a non-empty opinion; an empty one only shows a toast and
				  // sends nothing, while feedbackText keeps the empty text.
				  if(feedbackText.length()>0) {
					  String zzb_huitiao_adress="http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp"; 
					  actionType="DBSY_FHCZ";
					  submitFeedback();					  
					  
				  } else {
					  Toast.makeText(getApplicationContext(),"操作失败：意见不能为空！", Toast.LENGTH_LONG).show(); 
				  }
				  
				    			  
				}
			 }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			 // Cancel leaves every field as it was, so the typed text is not kept.
			 public void onClick(DialogInterface dialog,
				 int whichButton) {
				//不做任何处理
		   }
		   }).create().show(); 
	  } 
	 
	
	 
}
