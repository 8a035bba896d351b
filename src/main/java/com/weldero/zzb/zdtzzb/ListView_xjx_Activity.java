/*
 * Fetches a newline-separated list of records from a server for one code passed in the launching
 * Intent and shows each record as a row in a ListView. Each row is a HashMap built by pulling
 * "&KEY=value" pairs out of a line. fetchList does the HTTP call on a worker thread, stores the
 * text in the shared response field and posts a code to handler. On the UI thread, handler then
 * calls loadList to build items and the adapter, or shows a message. Tapping a row or the add
 * button opens xjx_zd_addActivity for a result, and onActivityResult patches items in place
 * instead of refetching, except for an add made before any list exists.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class ListView_xjx_Activity extends Activity {  
    private ListView listView; 
    /**
     * Stays null until loadList has parsed a response starting with "ok:". The ADD_ result branch
     * checks for null, but the EDIT_ and DEL_ branches and startEdit index it directly.
     */
    private ArrayList<HashMap<String, Object>> items =null;
    private SimpleAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Created in onCreate on the UI thread, so the messages the fetchList worker sends are handled
     * on the UI thread, where views may be touched.
     */
    private Handler handler;
    private TextView msgAlert;
    private String form="";
    private String ywyName="";
    private String xjdCode="";
    private String xjdName="";
    
    String netErrMsg="";
    /**
     * Written by the fetchList worker thread before it sends its message, and read by the handler
     * and loadList after that message arrives.
     */
    String response="";
    String xjdMc="";
    String xjxMc="";
    
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied, and data and its "CZ" extra must be non-null here.
		// Otherwise CZ.startsWith throws.
		if (resultCode  == RESULT_OK) {
			
			String CZ=data.getStringExtra("CZ");
			if (CZ.startsWith("EDIT_")){
				// The position string is the one startEdit put into the Intent, echoed back, so it
				// indexes the same row in items.
				int position=Integer.parseInt(data.getStringExtra("position"));
		        HashMap<String, Object> item = new HashMap<String, Object>();
		        item.put("ItemImage",R.drawable.red_dian_7); //图像资源的ID
		        item.put("rowid",data.getStringExtra("rowid"));
		        item.put("NAME",data.getStringExtra("NAME"));
		        item.put("NAME_S",data.getStringExtra("NAME_S"));
		        item.put("XG_FLAG",data.getStringExtra("XG_FLAG"));
		        item.put("TM",data.getStringExtra("TM"));
		        item.put("RFID", data.getStringExtra("RFID"));
		        item.put("OBJ_LB",data.getStringExtra("OBJ_LB"));
		        item.put("OBJ_JB", data.getStringExtra("OBJ_JB"));
		        // ZC_D, ZJ_D and XH are not returned by the edit screen, so they are copied from
		        // the row being replaced before it is removed.
		        item.put("ZC_D", items.get(position).get("ZC_D").toString());
		        item.put("ZJ_D", items.get(position).get("ZJ_D").toString());
		        item.put("YWY_NAME",ywyName);
		        item.put("XJX_ZD1", data.getStringExtra("XJX_ZD1"));
		        item.put("XJX_ZD2", data.getStringExtra("XJX_ZD2"));
		        item.put("XJX_ZD3", data.getStringExtra("XJX_ZD3"));
		        item.put("XJX_ZD4", data.getStringExtra("XJX_ZD4"));
		        item.put("XJX_ZD5", data.getStringExtra("XJX_ZD5"));
		        item.put("XJX_BZ", data.getStringExtra("XJX_BZ"));
		        //转到标题
		        item.put("TITLE", items.get(position).get("XH").toString()+" - "+data.getStringExtra("OBJ_LB") +" - "+data.getStringExtra("NAME_S")+" - "+items.get(position).get("ZC_D").toString());
		        item.put("ZJ_XJ","最近巡检： "+items.get(position).get("ZJ_D").toString()+" - "+ywyName);
		        item.put("XH", ""+items.get(position).get("XH").toString());
		        // 修改信息 ，先删后增
		        items.remove(position);
		        adapter.notifyDataSetChanged();
		        items.add(position, item);
		        adapter.notifyDataSetChanged();
			}else if (CZ.startsWith("ADD_"))
			{
			
		        HashMap<String, Object> item = new HashMap<String, Object>();
		        item.put("ItemImage",R.drawable.red_dian_7); //图像资源的ID
		        item.put("rowid",data.getStringExtra("rowid"));
		        item.put("NAME",data.getStringExtra("NAME"));
		        item.put("NAME_S",data.getStringExtra("NAME_S"));
		        item.put("XG_FLAG",data.getStringExtra("XG_FLAG"));
		        item.put("TM",data.getStringExtra("TM"));
		        item.put("RFID", data.getStringExtra("RFID"));
		        item.put("OBJ_LB",data.getStringExtra("OBJ_LB"));
		        item.put("OBJ_JB", data.getStringExtra("OBJ_JB"));
		        item.put("ZC_D", "");
		        item.put("ZJ_D", "");
		        item.put("YWY_NAME",ywyName);
		        item.put("XJX_ZD1", data.getStringExtra("XJX_ZD1"));
		        item.put("XJX_ZD2", data.getStringExtra("XJX_ZD2"));
		        item.put("XJX_ZD3", data.getStringExtra("XJX_ZD3"));
		        item.put("XJX_ZD4", data.getStringExtra("XJX_ZD4"));
		        item.put("XJX_ZD5", data.getStringExtra("XJX_ZD5"));
		        item.put("XJX_BZ", data.getStringExtra("XJX_BZ"));
		        // If no list has been loaded yet, the item built above is dropped and the whole
		        // list is fetched again from the server.
		        if (items == null) {
		        	fetchList();
		        	return;
		        }
		        // The new row number is one past the current count, so with 4 rows the new title
		        // starts "5 - ". ZC_D is left out of the title because it is empty for a new row.
		        int xh=items.size()+1;
		        item.put("TITLE", xh +" - "+data.getStringExtra("OBJ_LB") +" - "+data.getStringExtra("NAME_S"));
		        item.put("ZJ_XJ","最近巡检： "+" - "+" - ");
		        item.put("XH", ""+xh);
		        items.add(item);
		        adapter.notifyDataSetChanged();
			}
			else if (CZ.startsWith("DEL_"))
			{
				int position=Integer.parseInt(data.getStringExtra("position"));
		        items.remove(position);
		        adapter.notifyDataSetChanged();
			}
		}
	}
	
    /** Called when the activity is first created. */  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
    	config.init_zzb_sd_card_file();
    	setContentView(R.layout.tdgl_listview_activity);
    	// Both labels read here are only used in the hint text that loadList shows when the list
    	// is empty.
    	SharedPreferences settings =config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
    	xjxMc=settings.getString("XJXMC", "");
    	xjdMc=settings.getString("XJDMC", "");
     
        config.err_program="ListView_xjx_Activity.java";
        form=getIntent().getStringExtra("form");
        xjdCode=getIntent().getStringExtra("xjd_code");
        xjdName=getIntent().getStringExtra("xjd_name");
        setTitle(form+">"+xjdName);
        msgAlert=(TextView) findViewById(R.id.msg_alert);
        netErrMsg=getString(R.string.net_err).toString();
    	
    	progressBar=(ProgressBar)findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);

		//进度框定时消息
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: //关闭当前页面
					ListView_xjx_Activity.this.finish(); 
					break;
				case 1: //加载数据
					loadList(); 
					break;
				case 2: //消息提示
					// showMessage can fail if the window is no longer valid, for example after the
					// activity has finished, so any exception is swallowed.
					try{
						showMessage(response);
					}catch(Exception e){
						
					}
					
					break;
				case 3: //消息提示
					try{
						showMessage(netErrMsg);
					}catch(Exception e){
						
					}
					
					break;
				}
				
				progressBar.setVisibility(View.GONE);
			}
		};
    	 // 返回按钮
        final ImageButton backToMain=(ImageButton) findViewById(R.id.system_back_button);
        backToMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView_xjx_Activity.this.finish();
			}
		});
        final ImageButton btOperation=(ImageButton)findViewById(R.id.system_wo_button);
        btOperation.setBackgroundResource(R.drawable.system_xinzeng_button);
        btOperation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				
				startAdd();
			}
		});
        // 帮助按钮
        final ImageButton backToMain2=(ImageButton) findViewById(R.id.system_help_button);
        backToMain2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			    LayoutInflater inflater = LayoutInflater.from(ListView_xjx_Activity.this);
			    View textEntryView = inflater.inflate(R.layout.help_dialog_msg, null);
			    TextView tv1 = (TextView) textEntryView.findViewById(R.id.sys_help_msg1);
			    tv1.setText("       点击屏幕底部的“新增”，增加巡检项。");
			    TextView tv2 = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
			    tv2.setText("       操作提示：\n       ●暂无。");
				 new AlertDialog.Builder(ListView_xjx_Activity.this).setTitle("帮助信息").setView(
				    textEntryView).setPositiveButton("确定",
				     new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int whichButton) {
	
				      }
				     }).create().show();
				
			}
		});
        // Reset to empty, and the EDIT_ branch of onActivityResult writes this value into YWY_NAME
        // and the ZJ_XJ line of edited rows.
        ywyName="";
        // Must run last, after progressBar and handler are assigned, because fetchList uses the
        // first at once and the worker thread uses the second.
        fetchList(); //调数据接口，获取列表  
      
    }

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	
        // Only the first Back press finishes the activity, and repeats are ignored. The method
        // returns false for every key, so the key is never reported as consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	///強制把activity finish
        	this.finish();
        }
        return false;
    }  
      
    /**
     * Runs on the UI thread from handler code 1. It clears the old rows, parses response one line
     * at a time into fresh maps, then creates a new adapter and row click listener. Every failure
     * is shown as a toast.
     */
    private void loadList(){
    	
    	if (items !=null){
        	// Emptied through clearList so the current adapter sees the removals before items is
        	// replaced by a new list.
        	clearList();
    	}
    	
        int recordCount=0;
   
        // 解析html数据
        try{
	        // fetchList already routes responses without "ok:" to code 2, so this check only
	        // guards a direct call. It shows the text as a toast and keeps the list cleared.
	        if (!response.startsWith("ok:")){
	        	Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
	        	return;
	        }
	        // StringTokenizer drops empty lines, so blank lines in the response never become rows.
	        StringTokenizer  st = new StringTokenizer(response, "\n");
	        // 得到ListView对象
	        listView = (ListView) findViewById(R.id.ListView01); 
	        // 生成动态数组，并且转入数据
	        items = new ArrayList<HashMap<String, Object>>(); 
	         
	        // 处理行
	        String line="";
	        String ROWID="";
	        String OBJ_LB="";
	        String NAME="";
	        String NAME_S="";
	        String XG_FLAG="";
	        String TM="";
	        String RFID="";
	        String ZJ_D="";
	        String ZC_D="";
	        String XJ_JIEGUO="";
	        String OBJ_JB="";
	        String YWY_NAME="";
	        String XJX_ZD1="";
	        String XJX_ZD2="";
	        String XJX_ZD3="";
	        String XJX_ZD4="";
	        String XJX_ZD5="";
	        String XJX_BZ="";
	        
	        while (st.hasMoreTokens()) {
	            line=st.nextToken();
	            // Only lines containing "&NAME=" become rows. The "=" keeps "&NAME_S=" from
	            // counting as a match.
	            if (line.indexOf("&NAME=")<0){
	            	continue;
	            }
	            // The row key is read from "XROWID" on the line but stored under "rowid". Keys
	            // missing from the line come back from extractParam as null.
	            ROWID=extractParam(line,"XROWID");
	            NAME=extractParam(line,"NAME");
	            NAME_S=extractParam(line,"NAME_S");
	            XG_FLAG=extractParam(line,"XG_FLAG");
	            TM=extractParam(line,"TM");
	            RFID=extractParam(line,"RFID");
	            OBJ_LB=extractParam(line,"OBJ_LB"); 
	            OBJ_JB=extractParam(line,"OBJ_JB");
	            ZC_D=extractParam(line,"ZC_D");
	            ZJ_D=extractParam(line,"ZJ_D");
	            XJ_JIEGUO=extractParam(line,"XJ_JIEGUO"); 
	            YWY_NAME=extractParam(line,"YWY_NAME");
	            XJX_ZD1=extractParam(line,"XJX_ZD1");
	            XJX_ZD2=extractParam(line,"XJX_ZD2");
	            XJX_ZD3=extractParam(line,"XJX_ZD3");
	            XJX_ZD4=extractParam(line,"XJX_ZD4");
	            XJX_ZD5=extractParam(line,"XJX_ZD5");
	            XJX_BZ=extractParam(line,"XJX_BZ");
	            HashMap<String, Object> item = new HashMap<String, Object>();
	            item.put("ItemImage", R.drawable.red_dian_7); //图像资源的ID
	            item.put("rowid",ROWID);
	            item.put("NAME",NAME); 
	            item.put("NAME_S",NAME_S); 
	            item.put("XG_FLAG", XG_FLAG);
	            item.put("TM", TM);
	            item.put("RFID",  RFID);
	            item.put("OBJ_LB",  OBJ_LB);
	            item.put("OBJ_JB",  OBJ_JB);
	            item.put("ZC_D", ZC_D);
	            item.put("ZJ_D",  ZJ_D);
	            item.put("YWY_NAME", YWY_NAME);
	            item.put("XJX_ZD1",XJX_ZD1);
	            item.put("XJX_ZD2",XJX_ZD2);
	            item.put("XJX_ZD3",XJX_ZD3);
	            item.put("XJX_ZD4",XJX_ZD4);
	            item.put("XJX_ZD5",XJX_ZD5);
	            item.put("XJX_BZ",XJX_BZ);
	            //转到标题
	            recordCount++;
	            item.put("TITLE", recordCount +" - "+OBJ_LB+" - "+NAME_S+" - "+ZC_D);
	            // Gives a line like "最近巡检： " + ZJ_D + " - " + YWY_NAME + " - " + TM. For example
	            // ZJ_D "d", YWY_NAME "n" and TM "t" give "最近巡检： d - n - t".
	            item.put("ZJ_XJ","最近巡检： "+ZJ_D+" - "+YWY_NAME +" - "+TM);
	            item.put("XH", ""+recordCount);
				items.add(item);
	        }   
	    
        } catch (Exception e) {
        	Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG).show();
        	return;
        }
     
        // An empty result still falls through to build an adapter on the empty list, so a later
        // add can append to it.
        if (recordCount<=0){
        	try{
        		showMessage("没有"+xjxMc+"，请点击底部“新增”。\n（主菜单-》巡检管理-》管理"+xjxMc+"）。\n"+xjdMc+"是巡检所必须到达的定位点，每个"+xjdMc+"中，可以有多个"+xjxMc+"。");
        	}catch(Exception e){
				
			}
        	
        }
        
        //标题
        try{
	        setTitle(form+">"+xjdName+"（共"+recordCount+"项）");
	        // 生成适配器的Item和动态数组对应的元素
	        adapter = new SimpleAdapter(
	            this, 
	            items,// 数据源
	            R.layout.list_item, //ListItem的XML实现
	            //动态数组与ImageItem对应的子项     
	            new String[] {"ItemImage", "TITLE", "ZJ_XJ","XJX_ZD1"}, 
	            //ListItem的XML文件里面对应控件的ID 
	            new int[] {R.id.ItemImage,R.id.ItemTitle, R.id.ItemText,R.id.ItemXH});
	        //添加并且显示
	        listView.setAdapter(adapter);
	        //添加点击  
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	            // The ListView has no header rows, so position is used directly as the index into
	            // items.
	            public void onItemClick(AdapterView<?> parent, View view, int position,long id) { 
	            	
	            	// 点击 修改
	            	startEdit(position);
	              	Toast.makeText(getApplicationContext(), "修改巡检项", Toast.LENGTH_LONG).show();  
	            	
	            }
	
	        }); 
        }catch (Exception e) {
        	Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG).show();
        	return;
        }
      
    }
    
    /**
     * Removes from the end one element at a time and notifies the adapter after each removal. It
     * needs adapter to be non-null whenever items is non-empty.
     */
    private void clearList(){
    	int i=items.size();
    	while (i>0){
    		items.remove(i-1);
    		adapter.notifyDataSetChanged();
    		i=items.size();
    	}
    }
    
	private void fetchList() {
		// Show progress item
		progressBar.setVisibility(View.VISIBLE);
		// The network call runs off the UI thread. Its only link back to the UI is the message
		// sent to handler, and response is set before that send.
		Thread l = new Thread() {
			public void run() {
				String URL = "";
				String jsessionid="";
				SharedPreferences settings =config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				jsessionid=settings.getString("Msession","");
				// The session value comes from shared preferences and the list filter comes from
				// xjdCode. Both are put into the query string as they are, with no URL encoding.
				URL = "http://" + config.ZDT_SERVER + "/zdt/zzb_ml2.jsp"+"?Msession="+jsessionid+"&CZ=XJX_LIST&XJD_NAME="+xjdCode;

				// 进度消息
				Message m = new Message();
				
				try{
					HttpPost httpPost=HttpUtil.getHttpPost(URL);
					response = HttpUtil.queryStringForPost(httpPost); 
					// A null reply is treated as empty text, so it takes the code 2 path and no
					// exception is thrown.
					if (response ==null){ response="";  }
			          
					if (response.startsWith("ok:")) {
						m.what = 1;
					} else {
						m.what = 2;
					}
				}catch(Exception e){
					m.what=3;
				}
				
				ListView_xjx_Activity.this.handler.sendMessage(m);
			}
		};

		l.start();
    }
	
	
	
	
	/**
	 * Copies the row's fields into the Intent for the edit screen. Every field must be non-null
	 * because toString is called on each one. position is sent as a string so the result can be
	 * matched back to this row.
	 */
	public void startEdit(int position) {
    	Intent intent = new Intent();
    	intent.setClass(ListView_xjx_Activity.this, xjx_zd_addActivity.class);
    	intent.putExtra("CZ","EDIT_XJX");
    	intent.putExtra("XJD_NAME",xjdCode);
    	intent.putExtra("XJD_NAME_S",xjdName);
    	intent.putExtra("rowid",items.get(position).get("rowid").toString());
    	intent.putExtra("NAME",items.get(position).get("NAME").toString());
    	intent.putExtra("NAME_S",items.get(position).get("NAME_S").toString());
    	intent.putExtra("XG_FLAG",items.get(position).get("XG_FLAG").toString());
    	intent.putExtra("TM",items.get(position).get("TM").toString());
    	intent.putExtra("RFID",items.get(position).get("RFID").toString());
    	intent.putExtra("OBJ_LB",items.get(position).get("OBJ_LB").toString());
    	intent.putExtra("OBJ_JB",items.get(position).get("OBJ_JB").toString());
    	intent.putExtra("XJX_ZD1",items.get(position).get("XJX_ZD1").toString());
    	intent.putExtra("XJX_ZD2",items.get(position).get("XJX_ZD2").toString());
    	intent.putExtra("XJX_ZD3",items.get(position).get("XJX_ZD3").toString());
    	intent.putExtra("XJX_ZD4",items.get(position).get("XJX_ZD4").toString());
    	intent.putExtra("XJX_ZD5",items.get(position).get("XJX_ZD5").toString());
    	intent.putExtra("XJX_BZ",items.get(position).get("XJX_BZ").toString());
    	intent.putExtra("position",""+position);
      	// Request code 1 is used for both edit and add. onActivityResult ignores the code and
      	// tells them apart by the returned "CZ" prefix.
      	startActivityForResult(intent, 1);
      	
    	
	}
	
	/**
	 * Sends no position, and the result is handled by the ADD_ branch, which appends the new row
	 * to the end.
	 */
	public void startAdd() {
    	Intent intent = new Intent();
    	intent.setClass(ListView_xjx_Activity.this, xjx_zd_addActivity.class);
    	intent.putExtra("form","增加");
    	intent.putExtra("Operation","增加");
    	intent.putExtra("title","增加巡检项");
    	intent.putExtra("CZ","ADD_XJX");
    	intent.putExtra("XJD_NAME",xjdCode);
    	intent.putExtra("XJD_NAME_S",xjdName);
      	startActivityForResult(intent, 1);
	}
   
    public void showMessage(String msg){
		
		// The dialog is not cancelable and its only button just closes it, so it can only be
		// dismissed by the button.
		AlertDialog.Builder builder = new  AlertDialog.Builder(ListView_xjx_Activity.this);
		builder.setMessage(msg)
		        .setCancelable(false)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                         return;
		                    }
		                });
		AlertDialog alert = builder.create();
		alert.show();
    }
    
	/**
	 * Finds the first "&name=" on the line and returns the text up to the next "&". For the sample
	 * below with "ROWID", the skip is 5+2 characters past the match, which leaves
	 * "25&PARENT_ID=..." and returns "25". For "DELETE_FLAG" there is no later "&", so "0<BR>" is
	 * returned.
	 */
	public String extractParam(String text,String paramName){
		//返回参数    text eg. </LABEL> &ROWID=25&PARENT_ID=1&DLS_NAME=ww&DELETE_FLAG=0<BR>
		String param="";
		
		int idx=0;
		idx=text.indexOf("&"+paramName+"=");
		// Returns null, not an empty string, when the key is absent, and callers store that value
		// unchanged.
		if (idx<0){ 
			return null;
		}
		String chunk=text.substring(idx+paramName.length()+2);
		idx=chunk.indexOf("&");
		if (idx>=0){
			param=chunk.substring(0,idx);
		}else{
			param=chunk;
		}
		return param;
	}  
    
}
