/*
 * Shows a list of approval forms fetched from the server and opens the chosen one for filling in.
 * onCreate reads the intent extras and then calls get_dbsy_list. That method posts a request on a
 * background thread, stores the reply in the shared result field, and signals zzb_Handler. The
 * handler then runs show_dbsy_list, which parses the reply into listItem rows for a SimpleAdapter,
 * or it shows an alert. A tapped row starts ywy_zdy_rb_Activity for a result, and onActivityResult
 * writes the returned YWY_MSG back into the same row.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_sbsp_Activity extends Activity {

	 private String jl_kh ;
		private String kh_lo ;
		private String kh_la ;

   private String selected_xh;
   private String daibanshiyi_fkjg="";

private String CZ="";

private String WDMC="";


   private Handler zzb_Handler;
private ProgressBar pb;
String err_net_msg="";
int position=0;
public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.listview_rwjc);
		config.err_program="ListView_sbsp_Activity.java";
		// 适应刘海屏全面屏：根视图使用系统栏 inset 作为填充
		final View root = findViewById(android.R.id.content);
		// Pads the root view by the system-bar insets so content stays clear of notches and status
		// or navigation bars; the insets are returned unconsumed.
		ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return windowInsets;
		});

		SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		this.WDMC=sp.getString("WDMC", "");


		// 设置按钮事件
		Button btn_left =(Button)findViewById(R.id.title_left);
		btn_left .setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) 
		{
				finish();
		}
		});

		// 设置按钮事件
				Button btn_center =(Button)findViewById(R.id.title_center);
				btn_center.setText("填报审批单" );

				Button btn_right =(Button)findViewById(R.id.title_right);
				btn_right.setVisibility(View.GONE );


		Intent intent = getIntent();
		  // These extras are never used for the request; they are only carried through to the form
		  // activity when a row is tapped.
		  this.lo = intent.getStringExtra("lo");
		  this.la = intent.getStringExtra("la");
		  this.kh_la = intent.getStringExtra("kh_la");
		  this.kh_lo = intent.getStringExtra("kh_lo");
		  
		  this.jl_kh = intent.getStringExtra("jl_kh");
		  
		  this.cz = intent.getStringExtra("cz");
		   if(cz==null) cz="";
		   
		   this.bz = intent.getStringExtra("bz");
		   
		   if(bz==null) bz="";
			   
		   // Only when bz is "1" are KH_CODE and kh_name filled in; otherwise they keep their
		   // empty defaults and KH_CODE is left out of the request URL.
		   if(bz.equals("1")){

			   this.KH_CODE = intent.getStringExtra("KH_CODE");
			    this.kh_name = intent.getStringExtra("kh_name");
			   String form = intent.getStringExtra("form");
			    this.setTitle(this.kh_name+" - "+form);
			   
		   }
   this.err_net_msg=this.getString(R.string.net_err).toString();

   pb = (ProgressBar)findViewById(R.id.pb);
   pb.setVisibility(View.GONE);
   // Created on the UI thread with no explicit Looper, so its callback runs on that thread. The
   // codes are 1 for an "ok:" reply, 2 for any other reply (shown as-is), and 3 when the request
   // threw (shown as the net_err string).
   this.zzb_Handler = new Handler(new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message msg) {
	    	
	    	setProgressBarIndeterminateVisibility(false);
	    	 
			if(msg.what==1){ 
show_dbsy_list();
	    	}else
	    	if(msg.what==2){
	    		try{
	    	    showAlert( result);
	    		}catch (Exception ee){}
	    	}
	    	else
	    	if(msg.what==3){
	    		try{
	    	    showAlert( err_net_msg);
	    		}catch (Exception ee){}
	    	}
	    	    	return true;
	    }

	});

   // The list is loaded once here; later changes come only through onActivityResult.
   get_dbsy_list();

	}
String lo;
String la;
String bz="";
String kh_name="";
String KH_CODE="";

//加载审批单清单
protected void get_dbsy_list() {
   setProgressBarIndeterminateVisibility(true);
    
	new Thread(){
		public void run() {
			SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
    String Msession=sp.getString("Msession", "");
     String url=""; 
   
     	    	     url =config.http_https+config.get_ZDT_SERVER(getApplicationContext());
     	 // The query carries the saved Msession, the fixed CZ=LIST_SBSP, bz, and the fixed date
     	 // string c_edit_rq. KH_CODE is added only when bz is "1".
     	 url+="/zdt/zzb_ml2.jsp?Msession="+Msession;
     	{
     			 url+="&CZ="+"LIST_SBSP";
     			 
     			url+="&BZ="+bz;
     			 url+="&c_edit_rq="+c_edit_rq;
     		
     			 if(bz.equals("1")){
     				  url+="&KH_CODE="+KH_CODE;
     			 }
     	     
    	    }
     
    	Message m =new Message();
    	try{     
    		//发送网络请求
			String postData="";
 // The reply is written to the activity field result from this worker thread and read later on the
 // UI thread by the handler, so the message must be sent after this assignment.
 result = config.httpPOST( url,postData);

				// Anything that does not begin with "ok:" is treated as an error text and shown to
				// the user under code 2.
				if ( result.startsWith("ok:")) {
					m.what=1;
				}else{
				m.what=2;
				} 
		
    	}catch(Exception e ){    
	   m.what=3;
    	}
		zzb_Handler.sendMessage(m);
	   
	}}.start();
       
}
String c_edit_rq="20160526";
String result="";

    //显示审批单清单
protected void show_dbsy_list() {

	// A reload first empties the old rows through deleteItem, so the adapter never shows stale
	// entries alongside new ones.
	if (this.listItem != null) {
		//清除table
    this.deleteItem();
	} 
	

  try {
if(result==null)
	result="";

    if (result.startsWith("ok:")) {

         // Each newline-separated line is one form in the "&FIELD=value" format that get_zd reads.
         StringTokenizer stk = new StringTokenizer(result, "\n");
   
      list = (ListView) findViewById(R.id.ListView01);

       listItem = new  ArrayList<HashMap<String, Object>>();
       int rw_rs=0;
       int rw_ix=0;
        while(stk.hasMoreTokens()){
	  	     String line=stk.nextToken();
	  	     // Lines under 20 characters are skipped and do not advance the row number, so a short
	  	     // "ok:" header line is not turned into a row.
	  	     if(line.length()<20) continue;
	  	     rw_ix++;
	  	   // Fields missing from a line come back as null; only SP_FLAG is given a default, "0"
	  	   // for both null and empty.
	  	   String KT_CODE= this.get_zd(line, "KT_CODE");
		 	  	    String TITLE= this.get_zd(line, "TITLE");
		 	  	    this.get_zd(line, "YQ");

	  	 String YWY_MSG= this.get_zd(line, "YWY_MSG");
	 	  	    	  	 String SP_MSG= this.get_zd(line, "SP_MSG");
		 	  	  	String SP_FLAG= this.get_zd(line, "SP_FLAG");
		 	  	   if(SP_FLAG==null)
		 	  		 SP_FLAG="0";
		 	  		   
						if(SP_FLAG.length()<=0)
	  		SP_FLAG="0";

                   
                   //用HashMap存放，第一个字符串为key值
                   HashMap<String, Object> map = new HashMap<String, Object>();
                   map.put(  "ItemImage", R.drawable.red_dian_7);
               	 // Titles are numbered from 1 in display order, e.g. the third kept line shows as
               	 // "3 - " plus its TITLE.
               	 map.put(  "ItemTitle",rw_ix+" - "+TITLE );

                   map.put("TITLE", TITLE);
                   map.put("KT_CODE", KT_CODE);

                   map.put("ItemText", YWY_MSG);

                   map.put("YWY_MSG", YWY_MSG);

                   map.put("SP_MSG", SP_MSG);
                   map.put("SP_FLAG", SP_FLAG);

                   map.put("ItemText_fkxx",SP_MSG);

                   // Every row gets the same fixed ItemXh text.
                   map.put("ItemXh", "222");

                   listItem.add(map);  
                  
                   rw_rs++;
        } 
        

        // With no usable lines the alert explains how to define forms, with wording chosen by bz
        // ("0" or "1"). The adapter is still set on the empty list afterwards.
        if(rw_rs<=0){
        	try{
        		if(bz.equals("0")){
              showAlert(bz+"没有定义审批单。请系统管理员登陆电脑，选择 “工作日报-系统管理员功能-自定义审批单” 添加审批单之后再操作本步骤。");
        		}else   if(bz.equals("1")){
              showAlert(bz+"没有定义审批单。请系统管理员登陆电脑，选择 “"+this.WDMC+"管理-系统管理员功能-自定义"+this.WDMC+"审批单” 添加审批单之后再操作本步骤。");
        		}
        	}catch (Exception ee){}
        }
        
       
           
       //生成适配器的Item和动态数组对应的元素
       
       listItemAdapter = new SimpleAdapter(this,listItem,// 数据源 
               R.layout.list_item,//ListItem的XML实现
               //动态数组与ImageItem对应的子项          
               new String[] {"ItemImage","ItemTitle", 
                  "ItemText" ,"ItemXh","ItemText_fkxx"}, 
                  
               //ImageItem的XML文件里面的一个ImageView,TextView ID
               new int[] {R.id.ItemImage,R.id.ItemTitle
                       ,R.id.ItemText,R.id.ItemXH,R.id.ItemText_fkxx} 
           );
        
       //添加并且显示
       list.setAdapter(listItemAdapter);
       
       //添加点击
       list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
       	
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// The clicked row's map is handed over field by field along with the location,
				// customer and bz extras. position is sent as a string so the form can return it
				// for onActivityResult.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map=(HashMap<String, Object>) arg0.getItemAtPosition(position);
				
				
				Intent intent = new Intent();  
		        intent.setClass(ListView_sbsp_Activity.this, ywy_zdy_rb_Activity.class); 

		       // KT_CODE  TITLE  YQ YWY_MSG 审批留言 
		        intent.putExtra("KT_CODE", (String)map.get("KT_CODE"));
		        intent.putExtra("TITLE", (String)map.get("TITLE"));
		        
		          intent.putExtra("YWY_MSG", (String)map.get("YWY_MSG"));
		          
		          
		          
		          intent.putExtra("la", la);
		          intent.putExtra("lo", lo);
		          intent.putExtra("kh_la", kh_la);
		          intent.putExtra("kh_lo", kh_lo);

				  intent.putExtra(  "jl_kh",jl_kh);


					intent.putExtra("KH_CODE", KH_CODE);
					intent.putExtra("kh_name", kh_name);

  intent.putExtra("SP_MSG",  (String)map.get("SP_MSG"));
  intent.putExtra("SP_FLAG",  (String)map.get("SP_FLAG"));

					intent.putExtra("bz",bz);

		        intent.putExtra("position",""+position);
		          
		      //启动 
		      startActivityForResult(intent,1);
		
		}
       	 	
       });
      
    } else {
      // A reply without the "ok:" prefix ends here with a toast and leaves the list untouched.
      Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG).show();
      return ;
    }
  } catch (Exception err) {
      try{
        showAlert("网络异常:"+err);
    }catch (Exception ee){}
  }
}

private ArrayList<HashMap<String, Object>> listItem = null;

	//清除table
private void deleteItem() {
  // Removes rows from the end one at a time and notifies the adapter after each removal, until
  // listItem is empty.
  int i = listItem.size() ;
  int position;
  while (i>0) {
    position = i-1;
    //移除一个项
    listItem.remove(position);
    listItemAdapter.notifyDataSetChanged();
    i = listItem.size();
  }
}

//刷新
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	    // Only a RESULT_OK reply updates a row. Any exception, such as a missing or non-numeric
	    // position, leaves the list as it was.
	    if(resultCode==RESULT_OK){

	    	try{
	      String position=data.getStringExtra("position");
	  
	      //更新任务
			String YWY_MSG= data.getStringExtra("YWY_MSG");
			int pos=Integer.parseInt(position);
	 			   // Builds a copy of the row at pos in which only ItemText and YWY_MSG take the
	 			   // returned YWY_MSG; every other key keeps its old value.
	 			   HashMap<String, Object> map=new HashMap<String, Object>() ;

	               map.put(  "ItemImage",listItem.get(pos).get("ItemImage"));
	               map.put(  "ItemTitle",listItem.get(pos).get("ItemTitle"));
	                   map.put("TITLE", listItem.get(pos).get("TITLE"));
	                   map.put("KT_CODE", listItem.get(pos).get("KT_CODE"));

	                   map.put("ItemText", YWY_MSG);

	                   map.put("YWY_MSG", YWY_MSG);
	                   map.put("SP_MSG", listItem.get(pos).get("SP_MSG"));
	                   map.put("SP_FLAG", listItem.get(pos).get("SP_FLAG"));
	                   map.put("ItemText_fkxx", listItem.get(pos).get("ItemText_fkxx"));
	                   map.put("ItemXh", listItem.get(pos).get("ItemXh"));
	                   // Removing and reinserting at the same index keeps the row in place while
	                   // swapping in the new map.
	                   listItem.remove(pos);
	                   listItemAdapter.notifyDataSetChanged();
	                   listItem.add(pos,map);

	                   listItemAdapter.notifyDataSetChanged();
	                   
	    	}catch(Exception e){}
	   
	    
	    }
	    
	    
}



//从 &字段名=值 格式的行中取出字段值
public String get_zd(String form_data,String name_col) {
    // Returns null when "&name=" does not occur, and otherwise uses the first match. For
    // "&KT_CODE=7&TITLE=Leave " and name TITLE, pos points at "&TITLE=" and the substring starts
    // 5+2 characters later, giving "Leave ". No further "&" follows, so the value is trimmed to
    // "Leave". A value ended by "&" is returned untrimmed.
    String value=null;
     
    int pos=form_data.indexOf("&"+name_col+"=");
    if(pos<0)
    	return null;
    
    value=form_data.substring(pos+name_col.length()+2);
    int pos2 = value.indexOf("&");
    
    if(pos2>=0)
    	value=value.substring(0,pos2);
    
else
    	{value=value.trim();}
     	
    return value;
  }
	
	ListView list;
//弹出提示
private void showAlert(String msg) {
    // The dialog cannot be dismissed with the back button. Its single button has an empty handler,
    // so pressing it only closes the dialog.
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setMessage(msg).setCancelable(false).setPositiveButton("确定",
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               
               
            }
        });
    AlertDialog alert = b.create();
    alert.show();
  }
	private SimpleAdapter listItemAdapter;
	String cz="";

}
