/*
 * Shows the report items for one date and one person, loaded from the server, and opens a detail
 * or approval screen for the tapped item. onCreate reads the caller's extras, wires the title-bar
 * buttons and the main-thread handler, then calls get_ywy_rb_list. That method runs the request on
 * a worker thread, stores the raw reply in the shared field result and posts a message code to
 * zzb_Handler. On code 1 the handler calls show_ywy_rb_list, which parses result line by line with
 * get_zd into row maps for a SimpleAdapter. onActivityResult later replaces the PS_MSG of the row
 * whose index the child screen returns.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ywy_jxf_list_view_Activity extends Activity{
    /**
     * "0" or an absent extra sends a tapped row to view_ywy_rb_Activity; any other value sends it
     * to sp_ywy_rb_Activity.
     */
    String SP_FLAG;
    private TextView msg_alert;                 //系统提示信息
    private ProgressBar pb;                     //等待画面
    private Handler   zzb_Handler;              //用于显示刷新界面

    private int        dqdq_no  = 0;
    private int        ceng    = 1;
    private ListView   list;
	private SimpleAdapter listItemAdapter;
	/**
	 * One map per report item, in server order; a row's index here is the "position" passed to the
	 * child screen and read back in onActivityResult.
	 */
	private ArrayList<HashMap<String, Object>>  listItem = null;
	private String     caozuo_flag = "";
	private String     CPLX_STR = "";
	private int         iiii = 0;
	
	String err_msg ="";
	/**
	 * Raw server reply, written by the worker thread before it posts its message and read on the
	 * main thread once the handler runs.
	 */
	String result ="";

	String SERVER_DATE="";

	String rq = "";
	String YWY_NAME = "";
	String KH_NAME = "";
	String ywy_name_s   = "";
	String KT_CODE       ="";
@Override
public void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.qiandao_listview_activity);
	config.err_program = "ywy_jxf_list_view_Activity.java";

	ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
		Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		v.setPadding(sb.left, sb.top, sb.right, sb.bottom);
		return insets;
	});

	//获取通过Intent对象传过来的数据
     Intent prev_intent = getIntent();
     caozuo_flag        = prev_intent.getStringExtra("form");      //操作标志
	 SP_FLAG   = prev_intent.getStringExtra("SP_FLAG");      //审批标志
	 // A missing SP_FLAG falls back to "0", so the row click goes to the view screen.
	 if(SP_FLAG == null) SP_FLAG = "0";

	 YWY_NAME   = prev_intent.getStringExtra("YWY_NAME");
	 if(YWY_NAME == null) YWY_NAME = "";
	KH_NAME  = prev_intent.getStringExtra("KH_NAME");
	if(KH_NAME == null) KH_NAME = "";

	ywy_name_s   = prev_intent.getStringExtra("name_s");
	if(ywy_name_s == null) ywy_name_s = "";

	 rq   = prev_intent.getStringExtra("RQ");
	 if(rq == null) rq = "";
	 KT_CODE = prev_intent.getStringExtra("KT_CODE");


	 prev_intent.getStringExtra("name_s");
    
     //设置操作标题栏
     this.setTitle( rq +" - "+ywy_name_s);

    //消息提示栏
    msg_alert = findViewById(R.id.msg_alert);
    //网络异常提示信息
    err_msg =getString(R.string.net_err).toString();
    //等待图标
    pb = findViewById(R.id.pb);
    //关闭等待图标
    pb.setVisibility(View.GONE);

    // The handler is built on the main thread, so its callback may touch views: code 1 builds the
    // list, code 2 shows the server's non-"ok:" reply, code 3 shows the network error text, and
    // every code hides the progress bar.
    zzb_Handler = new Handler( msg -> {
            //刷新界面

		if(msg.what == 1){
			//显示日报列表
            show_ywy_rb_list();
				 
		}else if( msg.what == 2){
			//错误信息提示
			try
			{
				showAlert(result);                              //弹出提示窗口				
			}catch(Exception er){
			}
		}else if( msg.what == 3){
			//错误信息提示
			try
			{
				showAlert(err_msg);                              //弹出提示窗口				
			}catch(Exception er){
			}
		}																								
        //关闭等待图标
        pb.setVisibility(View.GONE);
		return true;
	});


     //返回按钮
    ImageButton back_button = findViewById(R.id.system_back_button);
    back_button.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						ywy_jxf_list_view_Activity.this.finish(); 
						return;
			}
    });

	//选择日期
	ImageButton find_button =findViewById(R.id.system_wo_button);
	find_button.setBackgroundResource(R.drawable.sys_sx_butt_x);
	// Opens the date picker with request code 1, the same code the row screens use;
	// onActivityResult checks only resultCode.
	find_button.setOnClickListener(new View.OnClickListener(){
	public void onClick(View v) {

		Intent intent = new Intent();
		intent.setClass(ywy_jxf_list_view_Activity.this, select_rq_Activity.class);
		intent.putExtra("Operation","选择日期");
		startActivityForResult(intent, 1);
		return;
	}
	});

	//帮助信息
   ImageButton g_button3 =findViewById(R.id.system_help_button);
   // Builds the help dialog from help_dialog_msg, with a single OK button that only dismisses it.
   g_button3.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {

					LayoutInflater factory = LayoutInflater.from(ywy_jxf_list_view_Activity.this);				                                                      
					View help_msg = factory.inflate(R.layout.help_dialog_msg, null); 
					//帮助信息					 			  
					TextView msg = help_msg.findViewById(R.id.sys_help_msg1);
					msg.setText("       ●点击项目，查看日报内容。");

					//帮助信息					 			  
					msg = help_msg.findViewById(R.id.sys_help_msg2);
					msg.setText("");
				

						new AlertDialog.Builder(ywy_jxf_list_view_Activity.this)
								.setTitle("帮助信息")
								.setView(help_msg)              //装载进dialog窗口中
								.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int whichButton) {
										return;
								}
								})			
						.create()
						.show();

		return;
			}
   });

			
   //读取操作列表
   get_ywy_rb_list();

}

//删除列表项目
private void deleteItem() 
{
    // Removes items from the end until the list is empty, notifying the adapter after each removal
    // so it stays in step with the shared list until show_ywy_rb_list installs a new list and
    // adapter.
    int len = listItem.size();
    while (len > 0) { 
        listItem.remove(--len);
        listItemAdapter.notifyDataSetChanged();
        len = listItem.size() ;
    }
}	

 
//读取报表列表
protected void get_ywy_rb_list()
{    
		//打开等待图标
		pb.setVisibility(View.VISIBLE);

		//建立线程，从网络上读取数据
		new Thread() {
		// Reads the stored session id and builds the query; only YWY_NAME and KH_NAME are
		// Uri-encoded, while KT_CODE and rq are appended as they are.
		public void run() { 
			SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", android.content.Context.MODE_MULTI_PROCESS);
			String session_id =  ""+settings.getString("Msession", "");

			String zdt_server = config.get_ZDT_SERVER(getApplicationContext());
			final String     url =
    config.http_https+zdt_server+"/zdt/zzb_ml.jsp"+
                             "?Msession="+session_id+
                             "&CZ=YWY_RB_LIST"+
							"&KT_CODE="+KT_CODE+
							"&RQ="+rq+
							"&YWY_NAME="+Uri.encode(YWY_NAME)+
							"&KH_NAME="+Uri.encode(KH_NAME);
										
		 // The message code records the outcome: 1 when the reply starts with "ok:", 2 for any
		 // other reply (including none, turned into ""), 3 when the request throws.
		 Message msg = new Message();
		 try  { 
          //通过http协议访问服务器获得日报列表
          result = config.httpPOST(url,"");

		  if(result == null) result= "";
		  if(result.startsWith("ok:")){
			msg.what = 1;				//操作标志完成
		  }else{
			 msg.what = 2;
		  }
		 
		} catch (Exception ex) { 
			//不能访问服务器
				msg.what = 3;
		}
		//将得到的结果算如消息队列中,完成数据通信
		zzb_Handler.sendMessage(msg);
		}
		}.start();	
}

//显示操作列表		
 private void show_ywy_rb_list()
 {
	// The old rows are cleared before the reply is checked, so a non-"ok:" reply leaves an empty
	// list with the reply shown as a toast.
	int 	icount = 0;		//显示记录数
	if(listItem != null) {
		//删除原来的记录，Reload
		deleteItem() ;
	}
	try
	{

	 //显示错误信息
	 if(result == null) result= "";
	  if(!result.startsWith("ok:")){
		Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG).show();
		return;
	  }
	  // get_zd returns the first "&SERVER_DATE=" value found anywhere in the reply; it is passed
	  // to both child screens.
	  SERVER_DATE = get_zd(result,"SERVER_DATE");
	 //将返回的结果拆分成行
	 StringTokenizer st = new StringTokenizer(result,"\n");

	list =findViewById(R.id.ListView01);
	listItem = new ArrayList<HashMap<String, Object>>();      //操作列表
	// jxk_all counts item lines and yjx counts those with a non-empty BDAAN; with 10 items and 3
	// answered the title ends in "（3/10）".
	int jxk_all=0,yjx=0;
	while (st.hasMoreTokens() ) {	
			 String line = st.nextToken();
			 // Lines without the text "TX" are skipped as non-item lines.
			 if( line.indexOf("TX") < 0) continue;
			 jxk_all++;

			String TX=get_zd(line,"TX");
			String XH=get_zd(line,"XH");
			String TITLE=get_zd(line,"TITLE");
			String YQ=get_zd(line,"YQ");
			String PIC_FLAG=get_zd(line,"PIC_FLAG");
			String pic_msg="";
			// PIC_FLAG "1" maps to optional, "2" to required, and any other value or a missing one
			// to not needed.
			if(PIC_FLAG.equals("1")){
				pic_msg="可选";
			}else if(PIC_FLAG.equals("2")){
				pic_msg="必须";
			}else{
				pic_msg="不需要";
			}
			String N_XH=get_zd(line,"N_XH");
			String ADAAN=get_zd(line,"ADAAN");
			String BDAAN=get_zd(line,"BDAAN");
			if(BDAAN==null) BDAAN="";
			if(BDAAN.length()>0) yjx++;
			String XG_FLAG=get_zd(line,"XG_FLAG");
			String PS_MSG=get_zd(line,"PS_MSG");
			String TB_D=get_zd(line,"TB_D");
			String PS_D = get_zd(line,"PS_D");
			String pic_name = get_zd(line,"PIC_NAME");
			 if(pic_name==null) pic_name="";
							String XROWID = get_zd(line,"XROWID");
							String BTFS = get_zd(line,"BTFS");
							String PS_FEN = get_zd(line,"PS_FEN");
							 String GZJB = get_zd(line,"GZJB");
							 // GZJB defaults to "0" whether the key is missing or its value is
							 // empty.
							 if(GZJB==null) GZJB="0";
							 if(GZJB.length()<=0) GZJB="0";

			//选择题：把选中的选项拼成答案
			String DAAN=BDAAN;
			// For TX "0", ADAAN holds the options split by "^0," and BDAAN one "^"-separated flag
			// per option in the same order. Each option whose flag is "1" is appended with "；".
			// With ADAAN "A^0,B^0,C" and BDAAN "0^1^1" this gives "B；C；". A leading "^0," is
			// dropped without using a flag, and options left without a flag count as "0".
			if(TX.equals("0")){
			  DAAN="";
			  StringTokenizer bst= new StringTokenizer(BDAAN,"^");
			  String alldaan=ADAAN;
				  while(alldaan.length()>0){
				int n1=alldaan.indexOf("^0,");
				String oneitem=alldaan;
				if(n1>0){
				  oneitem=alldaan.substring(0,n1);
				  alldaan=alldaan.substring(n1+3);
				}else if (n1==0) {
					alldaan=alldaan.substring(3);
					continue;
				}else{
				  alldaan="";
				}
				String xz="0";
				if(bst.hasMoreTokens()) xz=bst.nextToken();
				if(xz.equals("1")) DAAN=DAAN+oneitem+"；";
			  }
			}

				//显示执行选择
                HashMap<String, Object> map = new HashMap<String, Object>();
				 map.put("TX",TX);
				 map.put("XH",XH);
				 map.put("N_XH",N_XH);
				 map.put("PIC_FLAG",PIC_FLAG);
				 // Joins XH, TB_D and TITLE with "-", so XH "3", TB_D "A" and TITLE "T" give
				 // "3-A-T".
				 map.put("Title","" + XH + "-" +TB_D+"-"+ TITLE);
				 map.put("YQ",YQ);
				 map.put("pic_msg",pic_msg);
				 map.put("pic_name",pic_name);
				 map.put("msg1", "照片："+pic_msg );
				 map.put("ADAAN",ADAAN);
				 map.put("BDAAN",BDAAN);
				 map.put("DAAN",DAAN);
				 map.put("XG_FLAG",XG_FLAG);
				 map.put("TB_D",TB_D);
				 map.put("BTFS",BTFS);
				 map.put("PS_D",PS_D);
				 map.put("PS_MSG",PS_MSG);
				 map.put("PS_FEN",PS_FEN);
				 map.put("GZJB",GZJB);
				 map.put("XROWID",XROWID);
                 // The icon marks whether the item has a picture name: kun when it is empty,
                 // menu_pic_03 otherwise.
                 if(pic_name.length() <= 0) {
                    map.put("img", R.drawable.kun);
                 }else{
                    map.put("img", R.drawable.menu_pic_03);
                 }			      
                 listItem.add(map);
	             icount++;
		}
		setTitle( rq +" - "+ywy_name_s +"（" +yjx+"/"+jxk_all+"）");
		// No item lines at all brings up the configuration hint dialog, but the empty adapter is
		// still set.
		if(icount <=0){
			try
			{
				showAlert("没有定义日报的提报项目，请系统管理员登录电脑，在“工作日报->系统管理员功能->自定义工作日报”中指定要提报的项目。");			
			}catch(Exception er){
			}
		}
	    //显示
	    listItemAdapter = new SimpleAdapter(this, listItem,
                                R.layout.listview_view_rb_item,
		                        new String[] { "Title","YQ", "msg1","DAAN","img","PS_MSG"},
                                new int[] { R.id.title,R.id.msg0,R.id.msg1,R.id.msg2,R.id.image_butt,R.id.ps_msg});
		//添加并且显示
		list.setAdapter(listItemAdapter);

		//添加点击
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    @Override 
         public void onItemClick(AdapterView<?> parent, View view, 
           int position, long id) { 	   
            //获取选择的项目
		    @SuppressWarnings("unchecked")
            HashMap<String, Object> item = (HashMap<String, Object>) parent.
                                                                   getItemAtPosition(position);

			// Both branches pass the row's fields plus SERVER_DATE and the row index as a string;
			// the approval branch also passes XROWID, RQ, YWY_NAME and ywy_name_s.
			if(SP_FLAG==null|SP_FLAG.equals("0")){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),view_ywy_rb_Activity.class);
				intent.putExtra("TX",(String)item.get("TX"));
				intent.putExtra("N_XH",(String)item.get("N_XH"));
				intent.putExtra("PIC_FLAG",(String)item.get("PIC_FLAG"));
				intent.putExtra("Title",(String)item.get("Title"));
				intent.putExtra("SERVER_DATE",SERVER_DATE);
				intent.putExtra("YQ",(String)item.get("YQ"));
				intent.putExtra("pic_name",(String)item.get("pic_name"));
				intent.putExtra("pic_msg",(String)item.get("pic_msg"));
				intent.putExtra("ADAAN",(String)item.get("ADAAN"));
				intent.putExtra("BDAAN",(String)item.get("BDAAN"));
				intent.putExtra("XG_FLAG",(String)item.get("XG_FLAG"));
				intent.putExtra("PS_MSG",(String)item.get("PS_MSG"));
				intent.putExtra("TB_D",(String)item.get("TB_D"));
				intent.putExtra("PS_D",(String)item.get("PS_D"));
				intent.putExtra("PS_FEN",(String)item.get("PS_FEN"));
				intent.putExtra("GZJB",(String)item.get("GZJB"));
				intent.putExtra("BTFS",(String)item.get("BTFS"));
				intent.putExtra("position","" + position);
				startActivityForResult(intent, 1);
			}else{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),sp_ywy_rb_Activity.class);
				intent.putExtra("TX",(String)item.get("TX"));
				intent.putExtra("N_XH",(String)item.get("N_XH"));
				intent.putExtra("PIC_FLAG",(String)item.get("PIC_FLAG"));
				intent.putExtra("Title",(String)item.get("Title"));
				intent.putExtra("SERVER_DATE",SERVER_DATE);
				intent.putExtra("YQ",(String)item.get("YQ"));
				intent.putExtra("pic_name",(String)item.get("pic_name"));
				intent.putExtra("pic_msg",(String)item.get("pic_msg"));
				intent.putExtra("ADAAN",(String)item.get("ADAAN"));
				intent.putExtra("BDAAN",(String)item.get("BDAAN"));
				intent.putExtra("XG_FLAG",(String)item.get("XG_FLAG"));
				intent.putExtra("PS_MSG",(String)item.get("PS_MSG"));
				intent.putExtra("TB_D",(String)item.get("TB_D"));
				intent.putExtra("BTFS",(String)item.get("BTFS"));
				intent.putExtra("PS_D",(String)item.get("PS_D"));
				intent.putExtra("XROWID",(String)item.get("XROWID"));
				intent.putExtra("PS_FEN",(String)item.get("PS_FEN"));
				intent.putExtra("GZJB",(String)item.get("GZJB"));
				intent.putExtra("RQ",rq);
				intent.putExtra("YWY_NAME",YWY_NAME);
				intent.putExtra("ywy_name_s",ywy_name_s);
				intent.putExtra("position","" + position);
				startActivityForResult(intent, 1);
			}

		}			 
         });
 	}catch(Exception er){
		 //显示错误
		Toast.makeText(getApplicationContext(),"出现网络问题", Toast.LENGTH_LONG).show();
	} 
}
		
//画面返回数据
@Override 
protected void onActivityResult(int requestCode, int resultCode, Intent data) 
{ 
   // Only PS_MSG of the returned row is replaced, using "da_msg". If
   // that extra is absent, the old value is kept and every other field is copied unchanged.
   switch(resultCode) { 
	  // The child screen must return the row index as the "position" string extra; requestCode is
	  // not examined.
	  case RESULT_OK: 			    //执行修改操作
		    int position2 = Integer.parseInt(data.getStringExtra("position"));
			data.getStringExtra("pic_name");
			String daMsg= data.getStringExtra("da_msg");
		   if(daMsg==null)
			daMsg=(String)listItem.get(position2).get("PS_MSG");
		    //显示结果
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("TX",listItem.get(position2).get("TX"));
			map2.put("XH",listItem.get(position2).get("XH"));
			map2.put("N_XH",listItem.get(position2).get("N_XH"));
			map2.put("PIC_FLAG",listItem.get(position2).get("PIC_FLAG"));
			map2.put("Title",listItem.get(position2).get("Title"));
			map2.put("YQ",listItem.get(position2).get("YQ"));
			map2.put("pic_msg",listItem.get(position2).get("pic_msg"));
			map2.put("msg1",listItem.get(position2).get("msg1"));
			map2.put("ADAAN",listItem.get(position2).get("ADAAN"));
			map2.put("BDAAN",listItem.get(position2).get("BDAAN"));
			map2.put("PS_MSG",daMsg);
			map2.put("DAAN",listItem.get(position2).get("DAAN"));
			map2.put("pic_name",listItem.get(position2).get("pic_name"));
			map2.put("XG_FLAG",listItem.get(position2).get("XG_FLAG"));
			map2.put("img",listItem.get(position2).get("img"));
			map2.put("TB_D",listItem.get(position2).get("TB_D"));
			map2.put("BTFS",listItem.get(position2).get("BTFS"));
			map2.put("PS_D",listItem.get(position2).get("PS_D"));
			map2.put("PS_FEN",listItem.get(position2).get("PS_FEN"));
			map2.put("GZJB",listItem.get(position2).get("GZJB"));
			map2.put("XROWID",listItem.get(position2).get("XROWID"));
			//先删除原来的项目，再插入新的项目
			listItem.remove(position2);
			listItemAdapter.notifyDataSetChanged();
			listItem.add(position2,map2);
         //显示
		    listItemAdapter.notifyDataSetChanged();
	}
}

//显示提示图形窗口
public void showAlert(String msg)
{
		// The dialog can't be closed by back or an outside tap; its OK button only dismisses it.
		AlertDialog.Builder finish_msg = new AlertDialog.Builder(ywy_jxf_list_view_Activity.this);
		finish_msg.setMessage(msg)  
			.setCancelable(false)  
				.setPositiveButton("确定",  
				new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int id) {  
				}
		});  
		AlertDialog alert = finish_msg.create(); 
		alert.show();  
}   



 //获取数据项目的值
 public String get_zd(String args,String key)
 {
	//获得标志位置
	int i = args.indexOf("&"+key+"=");
	if(i < 0) return null;

	//获得标志后内容
	String ret = args.substring(i+key.length()+2);

	//查找结尾
	i = ret.indexOf("&");
	if(i >= 0) ret = ret.substring(0,i);
	else ret = ret.trim();
	
	return ret;
 }
 
 /**捕捉返回键**/
 @Override
 public boolean onKeyDown(int keyCode,KeyEvent event)
 {  
     // A first back press finishes the activity; every path returns false, so the key event is not
     // marked as consumed.
     switch(keyCode){
	 //捕捉回退键
     case KeyEvent.KEYCODE_BACK:
	                 //返回
					if(event.getRepeatCount() == 0){
						finish(); 
						return false;
					}
      }
	  return false;
 }

}
