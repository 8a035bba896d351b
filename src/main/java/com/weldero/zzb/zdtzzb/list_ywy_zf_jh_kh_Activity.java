/*
 * Loads one person's visit-plan records from the server in the background, shows them in a list
 * and filters that list by the text in a search box. onCreate reads the session and site name from
 * shared preferences and the person, date range and name filter from the launching Intent, then
 * calls get_addItem. get_addItem's worker thread stores the raw reply in result and posts a
 * what-code to zzb_Handler. On the main thread, code 8 runs addItem, which parses result into
 * listItem and calls sx. sx copies the matching rows into listItem_new and binds them to the
 * ListView. Each edit of the search box reruns sx over the already loaded rows.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class list_ywy_zf_jh_kh_Activity extends Activity
{
	/**
	 * Created in onCreate on the main thread, so every message posted by the worker thread is
	 * handled on the UI thread; the callback also turns the title-bar spinner off.
	 */
	private Handler zzb_Handler;
	private int dqdq_no=0;
	private ListView list;
	private int ceng=1;

/**
 * Search box; afterTextChanged runs sx on every edit, with any exception swallowed.
 */
EditText sx_str;

    //声明ArrayList
    private ArrayList<HashMap<String, Object>> listItem = null;
    /**
     * listItem holds every parsed row; listItem_new holds copies of the rows matching the search
     * text and is the list shown.
     */
    private ArrayList<HashMap<String, Object>> listItem_new = null;   

    //声明SimpleAdapter
    private SimpleAdapter listItemAdapter;
    
    String err_msg="";
	/**
	 * Raw server reply, written by the worker thread and read on the main thread by the handler
	 * and addItem; a successful reply starts with "ok:".
	 */
	String result="";
	String Msession="";
	String JF_YUAN="";
	String ywy_name="";
	/**
	 * Gets a full-width colon appended in onCreate before it is put on each row.
	 */
	String WDMC;
	String MC="";
	String QSRQ="";
	String ZZRQ="";
	EditText RQ;
	String from;
	Button submitOk;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This request must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.list_ywy_zf_jh_kh_activity);		

		config.err_program="list_ywy_zf_jh_kh_Activity.java";

		// Pads the root view by the system-bar insets so the content is not drawn under the status
		// and navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		// 处理后台线程发来的消息
		zzb_Handler = new Handler(message -> {
			setProgressBarIndeterminateVisibility(false);
			 try{
				 submitOk.setEnabled(true);
		        }
		        catch(Exception e)
		        {}
			// Code 2 shows the server's non-"ok:" reply, code 3 shows err_msg after an exception,
			// and code 8 builds the list.
			if(message.what==1)
			{                   
				Toast.makeText(getApplicationContext(), "已提交", Toast.LENGTH_LONG).show();
				finish();
			}
			else if(message.what==2)
            {
            	try { showAlert(result); } catch(Exception e) {};
            }
			else if(message.what==3)
			{
				try { showAlert(err_msg); } catch(Exception e) {};
			}
			else if(message.what==8)
			{
				addItem();  
			}							 
			return true;
		});

		SharedPreferences SP = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		 Msession=SP.getString("Msession", "");
		 WDMC=SP.getString("WDMC", "")+"：";  

		 ywy_name=getIntent().getStringExtra("ywy_name");
		 QSRQ=getIntent().getStringExtra("QSRQ");
		 ZZRQ=getIntent().getStringExtra("ZZRQ");
		 MC=getIntent().getStringExtra("MC");
		 setTitle(ywy_name+" - 走访计划");	 
		 
		 // Default message shown for code 3.
		 err_msg=getString(R.string.net_err).toString();
		 
		 sx_str=(EditText) findViewById(R.id.sx_str);
		 sx_str.addTextChangedListener(new TextWatcher() {  
		        public void afterTextChanged(Editable s) { // s 为输入框的值
		        	 try
	    	        {
		        		 sx();  
	    	        }
	    	        catch(Exception e)
	    	        {}	 
		         }
		         public void beforeTextChanged(CharSequence s, int start,int count, int after) {  }
		         public void onTextChanged(CharSequence s, int start, int before,int count) {}
		    });
		 
		 
		 
	
		 setLeftButton();
    	 setCenterButton("计划查询");
    	 setRightButton();
    	 
    	 // Starts the first load; the list stays empty until message 8 arrives.
    	 get_addItem(); 
	}

	

	private void setLeftButton()
	{
		Button setting_btn = (Button) findViewById(R.id.title_left);
		setting_btn.setOnClickListener(new Button.OnClickListener()
		{ // 单击事件
					public void onClick(View v)
					{
						list_ywy_zf_jh_kh_Activity.this.finish();
					}
				});
	}

	private void setCenterButton(String title)
	{
		Button setting_btn = (Button) findViewById(R.id.title_center);
		setting_btn.setText(title);

	}

	private void setRightButton()
	{

		Button setting_btn = (Button) findViewById(R.id.title_right);
		setting_btn.setOnClickListener(new View.OnClickListener()
		{ // 单击事件
					public void onClick(View v)
					{
						Toast.makeText(config.context, "help", Toast.LENGTH_LONG).show();
						
					}
				});

	}
	
	/**
	 * Turns the spinner on, then a thread POSTs makeEntity's body to the zzb_ml2.jsp endpoint. An
	 * "ok:" reply sends 8, any other reply sends 2, and an exception sends 3.
	 */
	private void get_addItem()
	{ 	   
		// ListView数据
 
    	    setProgressBarIndeterminateVisibility(true); 	   
		    new Thread()
			{          
				public void run()
				{ 
					String ip=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp";
					
					Message msg = new Message();
				  	try
				  	{
				  		
				  		String postData =makeEntity();
						result=config.httpPOST(ip,postData);     
						 if(result.startsWith("ok:"))
						 {
							 msg.what=8;  // 成功    							   
						 }
						 else
						 {
							msg.what=2;
						 }
					} 
					catch (Exception e)
					{
						msg.what=3;							
					}
					zzb_Handler.sendMessage(msg);												
				}
			}.start();
			
	}
    	
	/**
	 * Builds a form body whose first pair also starts with "&". Only YWY_NAME and MC are
	 * URI-encoded; Msession and the two dates go in as given, and ZT is fixed at 9.
	 */
	private String makeEntity()
	{
		String str="";	
		str+="&Msession="+Msession;
		str+="&CZ=LIST_YWY_ZF_JH_KH";		
		str+="&YWY_NAME="+Uri.encode(ywy_name);	
		str+="&QSRQ="+QSRQ;
		str+="&ZZRQ="+ZZRQ;
		str+="&ZT=9";
		str+="&MC="+Uri.encode(MC);	
       
        return str;		
	} 


	/**
	 * Removes rows from the end until the list is empty, notifying the adapter after each removal.
	 */
	private void deleteItem()
	{
		int i=listItem.size();
		while(i>0)
   	 	{	
			listItem.remove(i-1);			
    		listItemAdapter.notifyDataSetChanged();
    		i=listItem.size();
   	 	}		
	}
	
	/**
	 * Clears the old rows, and on an "ok:" reply parses each line into a row map, counts the
	 * statuses, then shows the totals in the title and filters through sx.
	 */
	private void addItem()
	{				
		  if(listItem!=null)
			 deleteItem();
		  // 0：尚未处理记录，1：已开始处理记录
		  int n=0;
		  try
		  {
				if(!result.startsWith("ok:")){
					Toast.makeText(getApplicationContext(), result,	Toast.LENGTH_LONG).show();
				}
				else 
				{
                // Splits the reply into lines; lines shorter than 10 characters are skipped.
                StringTokenizer st=new StringTokenizer(result,"\n");//定义隐含的分割符

				// ListView数据
				       	list = (ListView) findViewById(R.id.ListView01);
				        listItem = new ArrayList<HashMap<String, Object>>();

		        String zd="";
		        String zhou="";
		        String msg="";
		        String sp_msg="";
		        String rq="";
		        String khmc="";
                       
                      // 统计
                      int jh_sl=0;
                      int zx_sl=0;
                      int wzx_sl=0;
                      
                      // 序号，从1开始
                      int s123=1;
                        while(st.hasMoreTokens()) 
                        {
                        	String r=st.nextToken();
                        	if(r.length()>=10){
                        	   String zt=get_zd(r,"ZT");
                        	   
                        	   // Each field is read with get_zd, which returns null when its key
                        	   // is absent from the line.
                        	   rq=get_zd(r,"ZF_D");
                        	   khmc=get_zd(r,"KH_JIANCHENG");
                        	   msg=get_zd(r,"JH_MSG");
                        	   sp_msg=get_zd(r,"SP_MSG");
                        	   zhou=get_zd(r,"ZHOU");
                        	   // ZHOU becomes an index into "日一二三四五六". A value that is not
                        	   // numeric, or is 7 or more, falls back to 0 (日); for example,
                        	   // ZHOU=3 picks 三.
                        	   int zhou_no=0;
                        	   try
                        	   {
                        		   zhou_no=Integer.parseInt(zhou);                          		   
                        	   }
                        	   catch(Exception e)
                        	   {
                        		   zhou_no=0;
                        	   }
                        	   if(zhou_no>=7) zhou_no=0;           
                        	   n=1;
	                           HashMap<String, Object> map = new HashMap<String, Object>();
	                           zd="RQ_D"; map.put(zd,  rq);
	                           zd="Y_RQ_D"; map.put(zd,  rq);
	                           // The row heading is the 1-based sequence number, the date and the
	                           // weekday, for example "2 - <date>          周三".
	                           zd="Title"; map.put(zd,  s123+" - "+rq+"          周"+"日一二三四五六".substring(zhou_no,zhou_no+1)); 
	                           zd="WDMC"; map.put(zd,  WDMC); 	                                                          
	                           zd="jh_title"; map.put(zd,  "计划："); 	                          
	                           zd="kh_name"; map.put(zd,  khmc);                          
	                           zd="jh_msg"; map.put(zd,  msg);
	                           zd="msg2"; map.put(zd,  "状态："+zt); 
	                           zd="msg3"; map.put(zd,  "审批："+sp_msg);
	                           zd="ZT"; map.put(zd,  zt);
	                           zd="xg_flag"; map.put(zd,  "0");                              
	                           listItem.add(map);                       	
                          	 // Every parsed row counts toward the plan total. Status text starting
                          	 // with 已 counts as executed and text starting with 未 counts as not
                          	 // executed; any other status adds only to the total.
                          	 jh_sl++;
                          	 if(zt.startsWith("已")) zx_sl++;
                          	 if(zt.startsWith("未")) wzx_sl++;
                          	 s123++;
                        	}
                       }
                       // With no rows a "没有记录" toast is shown, and the title and list keep
                       // whatever they had.
                       if(jh_sl<=0) {
						   Toast.makeText(getApplicationContext(), "没有记录",	Toast.LENGTH_LONG).show();
					   }
                       else
                       {
                    	   setTitle("计划："+jh_sl+" 次"+" / 已执行："+zx_sl+" 次"+" / 未执行："+wzx_sl+" 次");
                    	   sx();
                       }
				} 

                
              }
		   catch(Exception e)
		   {
			   Toast.makeText(getApplicationContext(), n+"出现网络问题" + e,	Toast.LENGTH_LONG).show();
		       Toast.makeText(getApplicationContext(), n+"出现网络问题" + e,	Toast.LENGTH_LONG).show();
		   }	   
	}    
	
	
	/**
	 * Empties listItem_new from the end when it exists, notifying the current adapter after each
	 * removal.
	 */
	private void deleteItem_new()
	{
		if(listItem_new!=null)
		{			 
		int i=listItem_new.size();
			while(i>0)
	   	 	{	
				listItem_new.remove(i-1);			
	    		listItemAdapter.notifyDataSetChanged();
	    		i=listItem_new.size();
	   	 	}	
		}		
	}
	
	/**
	 * Keeps the rows whose kh_name contains the upper-cased search text as a case-insensitive
	 * substring; an empty box keeps every row. Each kept row is copied into a new map through
	 * toString, so the filtered list shares no map objects with listItem.
	 */
	protected void sx()
	{
		String sx_data=sx_str.getText().toString().toUpperCase();
		listItem_new= new ArrayList<HashMap<String, Object>>();
		
		if(listItem!=null)
		{
			deleteItem_new();
			for(int ii=0;ii<listItem.size();ii++)
	   	 	{
				if(sx_data.length()<=0 || listItem.get(ii).get("kh_name").toString().toUpperCase().indexOf(sx_data)>=0)
				{
	   	    	HashMap<String, Object> map = new HashMap<String, Object>();  
	     		// All eleven keys are copied, but the adapter binds only Title, WDMC, jh_title,
	     		// kh_name, jh_msg, msg2 and msg3 to the item layout's views.
	     		String zd="RQ_D"; String zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz);                       	
	     		zd="Y_RQ_D"; zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz);   
	     		zd="Title"; zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz);        
	     		zd="WDMC"; zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz);        
	     		zd="jh_title"; zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz);   
	     		zd="kh_name"; zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz);   
	     		zd="jh_msg"; zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz); 
	     		zd="msg2"; zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz); 
	     		zd="msg3"; zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz); 
	     		zd="ZT"; zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz); 
	     		zd="xg_flag"; zz=listItem.get(ii).get(zd).toString(); map.put(zd,  zz); 
	     		listItem_new.add(map);       	     		
				}
	     		   
	        //生成适配器，动态数组的元素与列表项一一对应
	        listItemAdapter = new SimpleAdapter(list_ywy_zf_jh_kh_Activity.this,listItem_new,//数据源
					       R.layout.listview_zf_jh_xg_item,//ListItem的XML实现				        
					        //动态数组中的键
					       new String[] {"Title","WDMC","jh_title","kh_name","jh_msg","msg2","msg3"},
					        
					        //列表项XML文件里对应的控件ID
					       new int[] { R.id.title,R.id.wdmc,R.id.jh_title,R.id.kh_name,R.id.jh_msg,R.id.msg2,R.id.msg3}
					 );  
	     //添加并且显示
	              list.setAdapter(listItemAdapter);
		          list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								
							}
		 
		        }); 
	         
		        // The adapter is created and bound inside the row loop, so the list is rebound
		        // after each entry of listItem.
		        listItemAdapter.notifyDataSetChanged();	    		  
	           }	     
		}

	}
   
	/**
	 * Shows a dialog that cannot be cancelled by Back or by touching outside it; its only button
	 * dismisses it and does nothing else.
	 */
	public  void  showAlert(String  str) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(list_ywy_zf_jh_kh_Activity.this);
		 builder.setMessage(str).setCancelable(false).setPositiveButton("确定",new DialogInterface.OnClickListener() 
		 {
		     public   void   onClick(DialogInterface  dialog,  int  id) 
		     {
		    	
		     }
		 });
		 AlertDialog alert = builder.create();					 
		 alert.show();
	}
	
	  /**
	   * Returns the value of key in a line of "&KEY=value" pairs, or null when "&key=" is absent;
	   * requiring the leading "&" and the trailing "=" keeps ZT from matching inside a longer key.
	   * Example: "&ZT=已&KH_JIANCHENG=A" with key ZT finds index 0 and cuts from 0+2+2=4, giving
	   * "已&KH_JIANCHENG=A", then stops at the next "&" to return 已.
	   */
	  public String get_zd(String ttt,String key) 
	  {

		 
			int indexOf=ttt.indexOf("&"+key+"=");
			if(indexOf<0) return null;

			// The +2 skips the "&" and the "=" around the key.
			String r2=ttt.substring(indexOf+key.length()+2)	;  
		    indexOf=r2.indexOf("&");
		    // The last field on a line has no following "&", so it is trimmed instead, which drops
		    // any trailing "\r" or spaces.
		    if(indexOf>=0)	r2=r2.substring(0,indexOf);	
                  else r2=r2.trim();
		    return r2;
      }	

}
