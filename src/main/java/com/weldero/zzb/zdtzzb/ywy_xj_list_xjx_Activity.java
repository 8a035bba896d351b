/*
 * Lists one salesperson's inspection records for a date. onCreate reads the date, salesperson and
 * approval flag from the launching intent, wires the toolbar buttons, then calls get_ywy_rb_list.
 * That method posts a request on a worker thread, stores the reply in the shared result field and
 * sends a code to zzb_Handler. On code 1 the handler runs show_ywy_rb_list, which parses result
 * line by line into listItem and binds it to the ListView. Tapping a row opens a detail screen,
 * and the score it returns is written back into that row by onActivityResult.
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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ywy_xj_list_xjx_Activity extends Activity {
	private ListView list;
	private ProgressBar pb;
	private Handler zzb_Handler;
	private int dqdq_no=0;
	private int ceng=1;
	private SimpleAdapter listItemAdapter;
	/**
	 * Rows shown by the list, one map per record. It is null until the first parse, replaced on
	 * each parse, and edited in place by onActivityResult.
	 */
	private ArrayList<HashMap<String, Object>> listItem=null;
    private TextView msg_alert;
    private String caozuo_flag = "";
    /**
     * Approval flag from the intent, defaulting to "0" and passed on unchanged to the detail
     * screen.
     */
    String SP_FLAG="";
    private String CPLX_STR="";
	private int unusedCounter = 0;
    
	String err_msg="";
	/**
	 * Last server reply. The worker thread writes it before sending its message, and the handler
	 * reads it on the UI thread.
	 */
	String result="";
	String SERVER_DATE="";
	
	String rq="";
	String YWY_NAME="";
	String ywy_name_s="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qiandao_listview_activity);
		config.err_program="ywy_xj_list_xjx_Activity.java";
		// Pads the root view by the system bar insets so the list is not drawn under the status or
		// navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
			return insets;
		});

		caozuo_flag=getIntent().getStringExtra("form");
		SP_FLAG=getIntent().getStringExtra("SP_FLAG");
		// Each missing extra below gets a default so that the title and the request body do not
		// contain the text null.
		if (SP_FLAG==null) {SP_FLAG="0";}
		
		YWY_NAME=getIntent().getStringExtra("YWY_NAME");
		if (YWY_NAME==null) {YWY_NAME="";}
		
		ywy_name_s=getIntent().getStringExtra("name_s");              //用户姓名
		if (ywy_name_s==null) {ywy_name_s="";}
		
		rq=getIntent().getStringExtra("RQ");
		if (rq==null) {rq="";}
		
		getIntent().getStringExtra("name_s");
		setTitle(rq + ywy_name_s +"巡检记录");
		
		msg_alert=(TextView)findViewById(R.id.msg_alert);


		err_msg=getString(R.string.net_err).toString();
		pb=(ProgressBar)this.findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		// Built on the UI thread without a Looper argument, so the callback runs on the main
		// looper and may touch views. Code 1 means an ok reply, 2 a non-ok reply shown as-is, and
		// 3 an exception. Every path hides the progress bar.
		zzb_Handler=new Handler(message -> {
			if (message.what==1) {
				show_ywy_rb_list();			//显示巡检记录清单
			} else if (message.what==2){
				try {
					showAlert(result);
				} catch (Exception ee) {}
			} else if (message.what==3){				//网络故障
				try {
					showAlert(err_msg);
				} catch (Exception ee) {}
			}
			pb.setVisibility(View.GONE);
			return true;
		});
    	
		ImageButton btn_back=(ImageButton)this.findViewById(R.id.system_back_button);
		btn_back.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		    	finish();			//返回按钮关闭本界面
		    }
		});
		ImageButton btn_home=(ImageButton)this.findViewById(R.id.system_wo_button);
		btn_home.setBackgroundResource(R.drawable.sys_sx_butt_x);
		btn_home.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		    	Toast.makeText(getApplicationContext(), "本功能暂未开放", Toast.LENGTH_LONG).show();
		    }
		});
		
		ImageButton btn_help=(ImageButton)this.findViewById(R.id.system_help_button);
		btn_help.setOnClickListener(new View.OnClickListener()					//帮助按钮
		{
		    public void onClick(View v)
		    {
			    // Fills the shared help layout. The second line is blanked so only one hint shows.
			    View myview = LayoutInflater.from(ywy_xj_list_xjx_Activity.this).inflate(R.layout.help_dialog_msg, null);
			    TextView m2=(TextView)myview.findViewById(R.id.sys_help_msg1);
			    m2.setText("       ●点击项目，逐条提报或查看。");
			    m2=(TextView)myview.findViewById(R.id.sys_help_msg2);
			    m2.setText("");
			    new AlertDialog.Builder(ywy_xj_list_xjx_Activity.this).setTitle("帮助信息").setView(myview)
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {}
			        }).create().show();
		    }
		});
		
		get_ywy_rb_list();				//读取巡检记录清单		
	}

	private void deleteItem(){					//删除表格
    	// Removes rows from the last index down and notifies the adapter after each removal. It
    	// relies on listItemAdapter having been bound by an earlier parse.
    	int k=listItem.size();
    	while (k>0){
    	    listItem.remove(k-1);	
    		listItemAdapter.notifyDataSetChanged();
    		k=listItem.size();
    	}
    	
    	//刪除所有項目
	}
	
//连接取回数据
	protected void get_ywy_rb_list(){
		// Shown here and hidden again by the handler, whichever message arrives.
		pb.setVisibility(View.VISIBLE);
	    new Thread(){
	        public void run() {
	          	// Values written by another process are re-read.
	          	SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	          	String user_name = settings.getString("user_name", "");
	          	String Msession = settings.getString("Msession", "");
		        String aurl = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp";
	        	Message m = new Message(); 
	    		try {
	    	 		// The body is an &-joined form string carrying the operation code, date,
	    	 		// salesperson and session token.
	    	 		String content ="&CZ=YWY_WO_XJX_LIST"+"&RQ="+rq;
	    	 		content=content+"&YWY_NAME="+YWY_NAME;
	    	 		content=content+"&Msession="+Msession;
	    	 		
	    	 		result = config.httpPOST(aurl, content);		    	  
	    		    // Only a reply starting with ok: is treated as data.
	    		    if (result.startsWith("ok:")){
		    		     m.what = 1;
			        } else {
		    		     m.what = 2;
		    	    }  		             
	           	} catch (Exception e) {
	    		     // Any exception thrown while building or sending the request leads to the
	    		     // generic net_err alert.
	    		     m.what =3;
	    		}  
	         // Hands control back to the UI thread, where the handler reads result.
	         zzb_Handler.sendMessage(m);   			//通知界面更新
	        }
	    }.start();
	}
	
	//解析返回结果并显示巡检记录列表
	private void show_ywy_rb_list(){	
		// Clears the previous rows first so a reload does not append to them.
		if (listItem!=null) {deleteItem();}	//删除表格
		try {
			if (result==null){ result="";}
			// For a non-ok reply the list is left empty and the reply text is toasted.
			if (result.startsWith("ok:")==false){
				  Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
	    	      Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				  return;
			}
			//公用部分
			SERVER_DATE=get_zd(result,"SERVER_DATE");
		
			//按行拆分
			StringTokenizer st=new StringTokenizer(result,"\n");
			list=(ListView) findViewById(R.id.ListView01);
			listItem = new ArrayList<HashMap<String, Object>>();
			String s;
			int to_num=0;
			while(st.hasMoreTokens()){
				s=st.nextToken();
				// Only lines containing TB_D are records. Any other line is skipped.
				if (s.indexOf("TB_D")>=0){
					// get_zd returns null for a missing key. Of these fields, only SP_REN is given
					// a default.
					String s_tb_d=get_zd(s,"S_TB_D");
					String e_tb_d=get_zd(s,"E_TB_D");
					String s_jiancheng=get_zd(s,"JIANCHENG");
					String s_name_s=get_zd(s,"NAME_S"); 
					String s_rq_d=get_zd(s,"RQ_D"); 		    		
					String s_xjd_name=get_zd(s,"XJD_NAME"); 
					String s_xjx_name=get_zd(s,"XJX_NAME"); 
					String s_zt=get_zd(s,"ZT"); 		
					String s_wt_msg=get_zd(s,"WT_MSG"); 		    	
					String s_obj_lb=get_zd(s,"OBJ_LB");
					
					String SP_REN=get_zd(s,"SP_REN");
					if (SP_REN==null) {SP_REN="";}
					String SP_TIME=get_zd(s,"SP_TIME");
					String SP_FEN=get_zd(s,"SP_FEN");
					String SP_MSG=get_zd(s,"SP_MSG");
					String RRROWID=get_zd(s,"XROWID");
					
					// 1-based running number, so the third record gets XH 3.
					to_num++; 		    			//加入项目
					HashMap<String, Object> map = new HashMap<String, Object>(); 
					map.put("XROWID",RRROWID);					
					map.put("XH",to_num);
					map.put("TITLE",s_jiancheng+" - "+s_name_s);
					map.put("S_TB_D",s_tb_d);		//开始日期时间
					map.put("E_TB_D",e_tb_d);		//终止日期时间				
					map.put("TIME",s_tb_d+" - "+e_tb_d);
					map.put("JIANCHENG",s_jiancheng);
					map.put("NAME_S",s_name_s);
					map.put("RQ_D",s_rq_d);
					
					map.put("XJD_NAME",s_xjd_name);
					map.put("XJX_NAME",s_xjx_name);
					map.put("ZT",s_zt);		
					
					map.put("WT_MSG",s_wt_msg);		    		
					map.put("OBJ_LB",s_obj_lb);
					map.put("SP_REN",SP_REN);
					
					map.put("SP_TIME",SP_TIME);
					map.put("SP_FEN",SP_FEN);
					map.put("SP_MSG",SP_MSG);
					
					//审批意见
					String ss="";
		    		// Maps score codes "1" to "4" to rating labels and "0" to the unreviewed
		    		// label. Any other code is shown as-is.
		    		if (SP_FEN.equals("1")){ ss="差"; }
		    		else if (SP_FEN.equals("2")){ ss="中"; }
		    		else if (SP_FEN.equals("3")){ ss="良"; }
		    		else if (SP_FEN.equals("4")){ ss="优"; }
					else if (SP_FEN.equals("0")){ ss="未审"; }	    
					else { ss=SP_FEN; }
					
					// The review summary is filled in only when a reviewer name is present.
					if (SP_REN.length()>0){
						map.put("sp_sm","审批："+SP_TIME+"，评分："+ss+"，意见："+SP_MSG);					
					} else {
						map.put("sp_sm","");					
					}
					
					listItem.add(map);
				} 
			}
			
			// With zero records an alert is shown, but the adapter below is still bound to the
			// empty list.
			if (to_num<=0){
				try {
					showAlert("没有记录。本功能巡检记录。");
				} catch (Exception ee) {
				} 
			}
			
			//生成动态数组，加入数据
			listItemAdapter = new SimpleAdapter(this,listItem,
				R.layout.listview_xj_xjx_item,
				new String[] {"XH","TITLE","TIME","ZT","WT_MSG","sp_sm"}, 					//项目
				new int[] {R.id.XH,R.id.title,R.id.time,R.id.ZT,R.id.sc,R.id.sp_sm}					//标题与控件对应
			);

			//添加并且显示
			list.setAdapter(listItemAdapter);

			//添加侦听器
			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){ public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The map stored in listItem at the tapped position.
				HashMap<String, Object> map=(HashMap<String, Object>) parent.getItemAtPosition(position);
				SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);     	
                String KT_CODE=settings.getString("code", "");

                Intent callPhoneIntent = new Intent();
                callPhoneIntent.setClass(getApplicationContext(),ywy_xj_list_view_Activity.class);
                callPhoneIntent.putExtra("YWY_NAME",YWY_NAME);					//业务员姓名
                // Combines the stored code with the row's category, e.g. code K1 and OBJ_LB A give
                // K1_A_XJ.
                callPhoneIntent.putExtra("KT_CODE",KT_CODE+"_"+(String)map.get("OBJ_LB")+"_XJ");			//卡头                
                
                callPhoneIntent.putExtra("XJD_NAME",(String) map.get("XJD_NAME"));			//巡检单名称
                callPhoneIntent.putExtra("XJX_NAME",(String) map.get("XJX_NAME"));			//巡检项名称
                callPhoneIntent.putExtra("KH_NAME_S",(String) map.get("NAME_S"));			//客户名称简称
                callPhoneIntent.putExtra("RQ",(String) map.get("RQ_D"));					//日期
                callPhoneIntent.putExtra("SP_FLAG",SP_FLAG);			   		       	
                // Sent as a string and echoed back so onActivityResult can find the same row.
                callPhoneIntent.putExtra("position", ""+position);						//位置
                
                callPhoneIntent.putExtra("ZT",(String) map.get("ZT"));					//状态
                callPhoneIntent.putExtra("WT_MSG",(String) map.get("WT_MSG"));				//问题、感想
                callPhoneIntent.putExtra("SP_REN",(String) map.get("SP_REN"));			//审批人
                callPhoneIntent.putExtra("SP_TIME",(String) map.get("SP_TIME"));			//审批日期
                callPhoneIntent.putExtra("SP_FEN",(String) map.get("SP_FEN"));				//分数
                callPhoneIntent.putExtra("SP_MSG",(String) map.get("SP_MSG"));
                
                callPhoneIntent.putExtra("XROWID",(String) map.get("XROWID"));
                
                ywy_xj_list_xjx_Activity.this.startActivityForResult(callPhoneIntent, 1);
			}});
		
		} catch(Exception e){
		    // Any exception while parsing or binding ends here with a toast.
		    Toast.makeText(getApplicationContext(),"出现网络问题", Toast.LENGTH_LONG).show();
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked. The returned data must carry position, SP_FEN and SP_MSG.
		if (resultCode==Activity.RESULT_OK ){
	   	         	    String POSITION=data.getStringExtra("position");			//得到新Activity关闭后返回的数据
	   	         	    String R_sp_fen=data.getStringExtra("SP_FEN");			//得到新Activity关闭后返回的数据
	   	         	    String R_sp_msg=data.getStringExtra("SP_MSG");		//得到新Activity关闭后返回的数据
	
	   	         	    // The index refers to listItem as it was when the detail screen was
	   	         	    // launched.
	   	         	    int position_new=Integer.parseInt(POSITION);		//位置
	   	         	    listItem.get(position_new).put("SP_REN","我");					//审批人为自己
	   	         	    listItem.get(position_new).put("SP_TIME","今日");				//审批日期
	   	         	    listItem.get(position_new).put("SP_FEN",R_sp_fen);				//分数
		         	    listItem.get(position_new).put("SP_MSG",R_sp_msg);			    //意见
		         	    String ss; //审批意见
		         	   // Unlike the parse in show_ywy_rb_list, any code outside "1" to "4" shows
		         	   // the unreviewed label here.
		         	   if (R_sp_fen.equals("1")){ ss="差"; }
			    		else if (R_sp_fen.equals("2")){ ss="中"; }
			    		else if (R_sp_fen.equals("3")){ ss="良"; }
			    		else if (R_sp_fen.equals("4")){ ss="优"; }
						else { ss="未审"; }	    
		         	   listItem.get(position_new).put("sp_sm","审批："+"今日"+"， "+"评分："+ss+"，意见："+R_sp_msg);					
			         	    
		         	    // Redraws the list so the edited row shows its new summary.
		         	    listItemAdapter.notifyDataSetChanged();
			}
	}
	
	/**
	 * Modal alert: back does not dismiss it, and its button has no listener, so pressing it only
	 * closes the dialog.
	 */
	public void showAlert(String msg) {						//显示提示框
        DialogInterface.OnClickListener dialogListener=null; // 创建一个按钮事件调用接口   
        AlertDialog.Builder builder=new AlertDialog.Builder(this); // 创建对话框构建器   
        builder.setMessage(msg)   // 设置提示消息
        .setCancelable(false) // 设置后退键不关闭对话框   
        .setPositiveButton("确定", dialogListener);   
        AlertDialog adlg=builder.create(); // 创建对话框   
        adlg.show(); // 显示对话框
	}

	/**
	 * Reads a value from an &key=value string. For "&A=1&B=2", key A gives "1" and key B gives
	 * "2". A missing key gives null.
	 */
	public String get_zd(String str,String key){
		int p=str.indexOf("&"+key+"=");					//查找位置
		if (p<0) {return null;}
		
		// Skips the leading &, the key and the =, which is key length plus 2 characters.
		String rrr=str.substring(p+key.length()+2);
		int to=rrr.indexOf("&");
		// The value ends at the next &. Only a value that runs to the end of the string is
		// trimmed.
		if (to>=0) {
			rrr=rrr.substring(0, to);
		} else {
			rrr=rrr.trim();
		}
		return rrr;
	}
	  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			   ywy_xj_list_xjx_Activity.this.finish();
		}
		// Returns false, so the key event is not marked as handled.
		return false;
	}
}
