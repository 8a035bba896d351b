/*
 * Shows one level of a product-group tree fetched from the server and lets the user mark single
 * products, saving each mark to the local table kh_sjcp_table. onCreate reads the intent extras,
 * wires the buttons and calls requestProducts. That method posts on a worker thread, stores the
 * reply in responseBody and sends a result code to the handler, which runs populateList or an
 * error dialog on the main thread. populateList parses the reply, joins each line with saved rows
 * by ttcrm_lx and binds the list. Tapping a group opens a new instance of this activity one level
 * down; tapping a product toggles its mark and writes it to the table.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

public class ListView_list_shangpin_sjcp_Activity extends Activity{
    private ListView listView;    
    private TextView msgView;
    private ProgressBar progressbar ;
	private Handler handler;
	private SimpleAdapter adapter;	
	/**
	 * Row maps with keys sp_name, tm_code, ttcrm_lx, XH, GG_BZ, SJLB, sjcp_flag and xg_flag; the
	 * adapter displays five of them and the click handler reads them back by list position.
	 */
	private ArrayList<HashMap<String, Object>> items=null;
	private String sourceFrom;
	/**
	 * Breadcrumb of group names, each preceded by ●, handed down to child levels; it stays empty
	 * at the top level.
	 */
	private String cp_path="";
	/**
	 * Group code sent to the server as CPLX_STR; a child level receives its parent row's ttcrm_lx
	 * here.
	 */
	private String cplx_str="";
	String netErrorMsg = "";
	/**
	 * Written by the worker thread in requestProducts and read on the main thread only after the
	 * handler message arrives.
	 */
	String responseBody = "";
	/**
	 * Reassigned in populateList and again on every product tap, so onDestroy closes only the most
	 * recent helper.
	 */
	OrderDbHelper dbHelper=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        config.init_zzb_sd_card_file();
        setContentView(R.layout.shangpin_listview_activity);
        
        config.err_program="ListView_list_shangpin_sjcp_Activity.java";
        
        // Missing extras become empty strings so later concatenation and equals calls see no null.
        cp_path=getIntent().getStringExtra("cp_path");        
	if(cp_path==null) cp_path="";

        getIntent().getStringExtra("TM_CODE");        	
        sourceFrom=getIntent().getStringExtra("from");
        if(sourceFrom==null) sourceFrom="";	

        cplx_str=getIntent().getStringExtra("CPLX_STR");
        if(cplx_str==null) cplx_str="";
	        
	this.setTitle("进销存数据天填报");        
        msgView = (TextView)findViewById(R.id.msg_alert);          
        netErrorMsg=getString(R.string.net_err).toString();
        progressbar = (ProgressBar) findViewById(R.id.pb);
        progressbar.setVisibility(View.GONE);        
        
        // Result codes: 1 means the reply starts with ok:, 2 means any other reply, 3 means the
        // request threw; the progress bar is hidden after every code, including unknown ones.
        handler= new Handler()
        {            
           @Override
         	public void handleMessage(Message msg){
        	   switch(msg.what){
        	   case 1:  //ok
        		populateList();
        		break;
        	   case 2:  //content wrong            			
        	    // Exceptions from showing the dialog are swallowed so the progress bar below is
        	    // still hidden.
        	    try {
        	        showMessage(responseBody);
        	    }
        	    catch (Exception e){}
        		break;	
        	   case 3:  //net error
        	    try {
        		    showMessage(netErrorMsg);
        	    }
        	    catch (Exception e){}
        		break;  	
                }
                progressbar.setVisibility(View.GONE);
         }        
      };

      // The refresh and date buttons only get a background here; no click listener is attached.
      ImageButton systemRefreshButton = (ImageButton)findViewById(R.id.system_wo_button);
      systemRefreshButton.setBackgroundResource(R.drawable.kun);
      
      // 选择日期按钮     
      ImageButton systemCalendarButton = (ImageButton)findViewById(R.id.system_xzrq_button);
      systemCalendarButton.setBackgroundResource(R.drawable.kun);          
            
      ImageButton systemBackButton = (ImageButton)findViewById(R.id.system_back_button);
      systemBackButton.setOnClickListener(new ImageButton.OnClickListener(){
          public void onClick(View v) {
              finish();
          }
      });           
      
      //帮助按钮
      ImageButton systemHelpButton = (ImageButton)findViewById(R.id.system_help_button);          
      systemHelpButton.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v) {		   
                LayoutInflater factory = LayoutInflater.from(ListView_list_shangpin_sjcp_Activity.this);
                final View textEntryView = factory.inflate(R.layout.help_dialog_msg, null);
                TextView msg_view1 = (TextView)textEntryView.findViewById(R.id.sys_help_msg1);
                String help_msg1="       ●点击条目，列出下级分组；\n"  		    	
               		+"       ●点击单品，选择或取消该产品；\n"
               		+"       ●选择完毕，逐层退出；\n"
               		+"       ●点击《提交》。";

                TextView msg_view2 = (TextView)textEntryView.findViewById(R.id.sys_help_msg2);                	
                String help_msg2="";			      			                  		    			    			    			   			    
            	msg_view1.setText(help_msg1);
                msg_view2.setText(help_msg2);        	
            	new AlertDialog.Builder(ListView_list_shangpin_sjcp_Activity.this)
            		.setTitle("帮助信息")
            		.setView(textEntryView)
            		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
            			public void onClick(DialogInterface dialog, int whichButton ){
            			}})
            		.create()
            		.show();}
      });    
      
      // Started last, after the handler field is assigned, because the worker thread sends its
      // message through that handler.
      requestProducts();
        
	}

	@Override
	public void onDestroy() {
			    try{
	 	    // The try covers the case where populateList never created a helper, leaving dbHelper
	 	    // null.
	 	    dbHelper.close();
	 	 }
	 	catch(Exception e){}            
	        super.onDestroy(); 
	    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
         // Back finishes the activity only on its first press, not on auto-repeat; false is
         // returned for every key, so the event is not consumed.
         if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){  
            ListView_list_shangpin_sjcp_Activity.this.finish();
        	}         
      return false;
      }

	private void populateList()
	{   
	    // Rows from an earlier load are removed one by one before the list is rebuilt.
	    if(items!=null) clearItems();
		try
			{	
            	 // The reply is expected to start with ok: and carry one record per line, each
            	 // holding &KEY=value pairs.
            	 if(responseBody.startsWith("ok:")) //取组代码成功
            	 {                      		
                    StringTokenizer st = new StringTokenizer(responseBody, "\n");                    
                    dbHelper = new OrderDbHelper(this);
                    Cursor myCur=null;
                    // If the query fails, for instance because the table does not exist yet, the
                    // table is created with "if not exists" and queried again, so rows already
                    // saved are kept.
                    try{
           	    	  	myCur=dbHelper.query("select _id,tm_code,ttcrm_lx,cp_name,cp_xh,cp_bz,sjcp_flag,xg_flag from kh_sjcp_table order by ttcrm_lx");            	    		
           	         }
           	         catch(Exception e){
 			        	  //表不存在时建表（保留已标记的在销产品）
 			        	  try{
 	 			         		  dbHelper.execSql("create table if not exists kh_sjcp_table "
 	 			         				  + "(_id integer primary key autoincrement,"
 	 			         				  + "tm_code text,"
 	 			         				  + "ttcrm_lx text,"
 						                		 + "cp_name text,"
 						                		 + "cp_xh text,"
 						                		 + "cp_bz text,"
 						                		 + "sjcp_flag integer,"   //是否实际产品
 						                		 + "xg_flag integer)");   //修改标志     		 					                                                 	
 	 			         	 		 myCur=dbHelper.query("select _id,tm_code,ttcrm_lx,cp_name,cp_xh,cp_bz,sjcp_flag,xg_flag from kh_sjcp_table order by ttcrm_lx");
 	 			         	 	}
 	 			        	catch(Exception ee){}
 	 		          }
                    listView = (ListView) findViewById(R.id.ListView01);                  
                    items = new ArrayList<HashMap<String, Object>>();
            		HashMap<String, Object> map;     
            		String  cp_name="",tm_code="",ttcrm_lx="",cp_xh="",cp_bz="",sjlb="",sjcp_flag="";
            		int     cp_cnt=0,fz_cnt=0;
                    // Lines are split on newline; any line without &NAME=, such as a header line,
                    // is skipped.
                    while (st.hasMoreTokens()){
                         String aResult=st.nextToken();
                         int idx = aResult.indexOf("&NAME="); //是商品名称 
                         if(idx<0)
                           	continue ;                     
                                                
                         cp_xh=extractParam(aResult,"XH");                    
                         cp_name=extractParam(aResult,"NAME");   
                         tm_code=extractParam(aResult,"TM_CODE");
                         ttcrm_lx=extractParam(aResult,"TTCRM_LX");
                         extractParam(aResult,"RQ_d");
                         cp_bz = extractParam(aResult,"GG_BZ");
                         sjlb = extractParam(aResult,"SJLB");
                        // A missing SJLB value is treated as an empty string, which later counts
                        // the row as a group.
                        if(sjlb==null) sjlb="";
                        sjcp_flag="";
      	                // Linear scan of the saved rows for each reply line: the first row whose
      	                // ttcrm_lx (column 2) matches supplies sjcp_flag (column 6), otherwise the
      	                // flag stays empty.
      	                myCur.moveToFirst();                
                        while(!myCur.isAfterLast())
                        {                             
                          if(ttcrm_lx.equals(myCur.getString(2))) 
                          {
                        	  sjcp_flag=myCur.getString(6);
                        	  break; 
                          }
                          myCur.moveToNext();       
                        }  

                        
                        map= new HashMap<String, Object>();

                        // SJLB equal to CP counts as a product and anything else as a group; for
                        // example 3 CP lines and 2 others give a toast of 2 groups and 3 products.
                        if(sjlb.equals("CP")) cp_cnt++; else fz_cnt++;

                        map.put("sp_name", cp_name);
                        map.put("tm_code",tm_code);
                        map.put("ttcrm_lx",ttcrm_lx);
                        map.put("XH",cp_xh);
                        map.put("GG_BZ", cp_bz);
                        map.put("SJLB", sjlb);
                        map.put("sjcp_flag",sjcp_flag);
                        // Every row starts unmodified; a tap replaces the row with xg_flag 1.
                        map.put("xg_flag", 0); //没有修改                  
                        items.add(map);                        
                    }            		
            			
                    // When no line carried &NAME=, a dialog replaces the toast and tells the user
                    // how to add products.
                    if(cp_cnt + fz_cnt >0 ) 
                       Toast.makeText(getApplicationContext(),"本目录有："+fz_cnt+"个分组，" + cp_cnt+"个产品",Toast.LENGTH_LONG).show();   
                    else
                    {
                    	try {
                    	showMessage("没有产品，请选择“主菜单->商品管理->商品资料”增加：\n"
                    			+"●如果您是个人版，请自行增加；\n"
                    			+"●如果是企业版，请系统管理员增加。");                            
                    	}
                    	catch(Exception e){}
                    }                   
                } 
            	 else
            	 {   
            		 try {
            		 showMessage(responseBody);                                                             
            		 }
            		 catch(Exception e){}
            		 // Returns before the adapter is bound, so a failed reply leaves the previous
            		 // adapter with the rows already cleared.
            		 return;
            	 }
                
                // Five map keys are bound to five text views in order; the saved flag is shown as
                // plain text in the sjcp_flag view.
                adapter = new SimpleAdapter(this,items, R.layout.list_kh_sjcp_item,                        
                		                    new String[] {"tm_code","sp_name","XH","GG_BZ","sjcp_flag"},
                                            new int[] {R.id.tm_code,R.id.cp_name,R.id.cp_xh,R.id.bz,R.id.sjcp_flag} );
                listView.setAdapter(adapter);       
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){                	
                	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                		
            		// SJLB decides whether a tap toggles a product or opens a sub-level.
            		String sjlb = items.get(position).get("SJLB").toString();
            		if(sjlb.equals("CP")) //单品
            		{            			
                        	HashMap<String,Object> newMap= new HashMap<String, Object>();                              
                            String cp_name = items.get(position).get("sp_name").toString();
                            String cp_xh = items.get(position).get("XH").toString();
                            String tm_code = items.get(position).get("tm_code").toString();
                            String cp_bz = items.get(position).get("GG_BZ").toString();
                            String ttcrm_lx = items.get(position).get("ttcrm_lx").toString();
                            sjlb = items.get(position).get("SJLB").toString();
                            newMap.put("sp_name", cp_name);
                            newMap.put("XH", cp_xh);
                            newMap.put("tm_code",tm_code);
                            newMap.put("GG_BZ", cp_bz);
                            newMap.put("ttcrm_lx", ttcrm_lx);

                            String flag_value="";
                            // Toggle rule: a row showing 在销 is cleared in the list and stored as
                            // 删; any other value, including empty or 删 loaded from the table,
                            // becomes 在销 in both places.
                            flag_value=items.get(position).get("sjcp_flag").toString();
                            if(flag_value==null)
                           	 flag_value="";
                            String db_flag="";
                      	    String strSql="";
                            if(flag_value.equals("在销")) {
                           	newMap.put("sjcp_flag","");
                           	db_flag="删";
                            }
                            else {
                           	newMap.put("sjcp_flag","在销");
                           	db_flag="在销";
                            }
                                                       
                            newMap.put("SJLB", sjlb);
                        	newMap.put("xg_flag", 1); //标志修改                  
                        	// A new map replaces the old one at the same position so the list
                        	// redraws that row with its new flag.
                        	items.remove(position);               			
            	            adapter.notifyDataSetChanged();              			
                        	items.add(position,newMap);
                        	adapter.notifyDataSetChanged();
                        	
                        	// Upsert keyed on ttcrm_lx: if any row matches, every matching row is
                        	// updated, otherwise one row is inserted; values are quoted after
                        	// escapeSql doubles their single quotes.
                        	strSql="select _id,tm_code,ttcrm_lx,cp_name,cp_xh,cp_bz,sjcp_flag,xg_flag from kh_sjcp_table where ttcrm_lx='"+escapeSql(ttcrm_lx)+"'";
                            dbHelper = new OrderDbHelper(ListView_list_shangpin_sjcp_Activity.this);
                            try{
                		          Cursor myCur=dbHelper.query(strSql);
                		          if(myCur.getCount()>0)
                		          {
                		        	  strSql="update kh_sjcp_table" 
                		                 +" set sjcp_flag='"+escapeSql(db_flag)+"',xg_flag=1" 
                		               + " where ttcrm_lx='"+escapeSql(ttcrm_lx)+"'";                		        	  
                		        	  dbHelper.execSql(strSql); 
                		          }
                		          else
                		          {
                		        	  strSql= "Insert into kh_sjcp_table"     
      	                                    + " (tm_code,ttcrm_lx,cp_name,cp_xh,cp_bz,sjcp_flag,xg_flag)"
      		                                + " values ("
      		                                + "'"+escapeSql(tm_code)+"','"+escapeSql(ttcrm_lx)+"','"+escapeSql(cp_name)+"','"+escapeSql(cp_xh)+"','"+escapeSql(cp_bz)+"','"+escapeSql(db_flag)+"',1"
      		                                + ")"; 
                		        	  dbHelper.execSql(strSql);                  	
                		          }
                		          // Each tap opens its own helper and closes it here.
                		          dbHelper.close();
                            }
                            catch(Exception e){}
                            dbHelper.close();                                                    
            		}
            		else//分组
            		{
            		    // A group tap starts another copy of this activity with the group's
            		    // ttcrm_lx as CPLX_STR, so every level is its own activity on the back
            		    // stack and Back returns to the parent.
            		    Intent intent = new Intent();        		      
        	            intent.setClass(ListView_list_shangpin_sjcp_Activity.this,ListView_list_shangpin_sjcp_Activity.class);            	    
        	            intent.putExtra("CPLX_STR",items.get(position).get("ttcrm_lx").toString());
        	            intent.putExtra("SP_NAME",items.get(position).get("sp_name").toString());
        	            // For example, an empty path and a group named Drinks give ●Drinks, and a
        	            // subgroup Tea below it gives ●Drinks●Tea.
        	            intent.putExtra("cp_path",cp_path+"●"+items.get(position).get("sp_name").toString());
        	            startActivity(intent);            			
            			}
                	}                	
                });
            	}
            catch(Exception e)
            {
        	   // Any exception during parsing or binding is shown as its text wrapped in ***.
        	   try {
        	   showMessage("***"+e+"***");    
        	   }
        	   catch(Exception ee){}
            }				
	} 	

	  // 转义SQL字符串中的单引号
	  private static String escapeSql(String value) {
		  // Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. it's
		  // becomes it''s; null is returned unchanged.
		  if(value==null) return null;
		  return value.replace("'", "''");
	  }
	
	  private void clearItems() {
		  // Removes the last row until the list is empty, re-reading the size on each pass and
		  // notifying the adapter after each removal.
		  for(int i=items.size();i>0;i=items.size())
		  {
	            items.remove(i-1);
	            adapter.notifyDataSetChanged();
		  }	            
	  }
	  
    private void requestProducts(){
        progressbar.setVisibility(View.VISIBLE);          
        Thread t = new Thread(){
            public void run(){
            	// The session token comes from shared preferences, with an empty string when none
            	// is stored.
            	SharedPreferences Preferences =config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);   
	  		    String Msession = Preferences.getString("Msession", "");                                      			                                
                // Parameters are built as a query string on the URL and the request is then sent
                // through the POST helper.
                String url  = "http://" +
                               config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?"+ 
                			   "Msession="+Msession+"&"+
                			   "CZ=CPLX_DD_LIST&"+
       		                   "CPLX_STR="+cplx_str;
                Message msg;          		
          		msg = new Message();                  
            	try{                	                  
                  HttpPost postMethod = HttpUtil.getHttpPost(url);                 
                  // A null reply is turned into an empty string so startsWith cannot fail and the
                  // result becomes code 2.
                  responseBody = HttpUtil.queryStringForPost(postMethod);                           
                  if(responseBody==null) responseBody = "";
                  if(responseBody.startsWith("ok:"))
                	  msg.what = 1;
                  else
                 	  msg.what = 2;                  
          		}
          		catch(Exception e){
               	    // Any exception from the request, network or otherwise, becomes code 3.
               	    msg.what = 3;
          		}		
          		// UI work is left to the handler, which runs handleMessage on the main thread.
          		handler.sendMessage(msg);
            }       	
        };
        t.start();
    }	
	
  public void showMessage(String msg)
  {
      // The dialog cannot be dismissed by Back or an outside tap; only its single button closes
      // it.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
   * Returns the text after &param= up to the next & or the end of the line, or null when the key
   * is absent. For example, in &XH=12&NAME=Tea the key NAME gives Tea and the key XH gives 12.
   */
  public String extractParam(String httpLine,String param)
  {
      int idx2;
        
      String newParam = "&" + param+"=";
      int idx1 = httpLine.indexOf(newParam);
      if(idx1<0) return null;
	      // Adding param length plus 2 skips the & and = around the name; for NAME at index 6 the
	      // value starts at 6+4+2=12.
	      String afterLine = httpLine.substring(idx1+param.length()+2);
		  // 找到第一个&出现的位置
		  idx2 = afterLine.indexOf("&");
		  if(idx2>=0)         
		     param = afterLine.substring(0,idx2);
		  else //没有找到，说明部分已经放到afterLine里面
		      param=afterLine;
        return param;
   }    	
}
