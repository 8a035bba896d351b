/*
 * Shows a per-customer combined report fetched from a server and lets the user narrow it with
 * criteria returned by a filter screen. onCreate reads the intent extras, wires the buttons and a
 * main-thread handler, then calls requestData; its worker thread stores the reply in the shared
 * response field and posts a message that makes the handler call loadData or show a dialog.
 * loadData parses each reply line into a row map, fills items, and keeps a copy in cacheItems.
 * onActivityResult rebuilds items in place from cacheItems, so filtering works only after a
 * successful load has created the adapter and the cache.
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

public class ListView_KH_ZHBB_Activity extends Activity {
	/**
	 * Rows currently bound to the adapter. The list is emptied and refilled in place, never
	 * replaced outside loadData, so the adapter keeps seeing the same list object.
	 */
	private ArrayList<HashMap<String, Object>> items = null;
	/**
	 * Full unfiltered row set from the last load. Each filter pass starts from it, so filters
	 * never accumulate across passes.
	 */
	private ArrayList<HashMap<String, Object>> cacheItems = null;
	private TextView alertView;
	private ListView listView;
	private SimpleAdapter adapter;
	private android.os.Handler handler;
	private String title ="";
	private String date="";
	String netErrorMessage="";
	/**
	 * Written by the worker thread in requestData and read on the main thread only after the
	 * handler message arrives.
	 */
	String response="";
	private String ywyName;
	private ProgressBar progressBar;
	/**
	 * Report kind from the BB_TYPE extra. It picks the title and is passed on to the server and
	 * the detail screen.
	 */
	private String reportType="";
	private String ywyNameS;
	
	/**
	 * Filter results arrive here. Nothing happens unless the result is OK and a load has already
	 * set adapter and cacheItems. Each cached row must pass every active criterion in turn (name,
	 * status, star, level, seven numeric thresholds, then display height, method and position),
	 * and any failing check skips the row with continue.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String temp0=""; 
		String KH_ZT_1="";
		String KH_STAR_1="";
		String KH_JB_1="";
		String XL=""; 
	    String JE="";
		String YXL_DPS="";
		String YKC_DPS="";
		String YCL_DPS="";
		String KCGJ_DPS="";
		String KCGJ_CS="";
		String CL_GD="";
		String CL_FS="";
		String CL_WZ="";
		String KH_NAME="";
		String XL_STR="";
		String JE_STR="";
		String KCGJ_STR="";
		String YXL_DPS_STR="";
		String YKC_DPS_STR="";
		String KCGJ_DPS_STR="";
		String YCL_DPS_STR="";

		
		int cnt=0;
		if(resultCode==RESULT_OK && adapter!=null && this.cacheItems!=null) {
			 KH_ZT_1 =data.getStringExtra("KH_ZT");
			 KH_STAR_1 =data.getStringExtra("KH_STAR");
			 KH_JB_1 =data.getStringExtra("KH_JB");

			 XL =data.getStringExtra("XL_FLAG"); 
			 JE=data.getStringExtra("JE_FLAG");
		     
			 YXL_DPS=data.getStringExtra("YXL_DPS_FLAG");
			 YKC_DPS=data.getStringExtra("YKC_DPS_FLAG");
			 YCL_DPS=data.getStringExtra("YCL_DPS_FLAG");
			 KCGJ_DPS=data.getStringExtra("KCGJ_DPS_FLAG");
			 KCGJ_CS=data.getStringExtra("KCGJ_FLAG");
			 
			 CL_GD=data.getStringExtra("CL_GD"); 
			 CL_FS=data.getStringExtra("CL_FS"); 
			 CL_WZ=data.getStringExtra("CL_WZ"); 
			 
			 KH_NAME=data.getStringExtra("KH_NAME_STR");  
			 XL_STR =data.getStringExtra("XL_STR");
			 JE_STR=data.getStringExtra("JE_STR"); 
			 KCGJ_STR=data.getStringExtra("KCGJ_STR");  
			 YXL_DPS_STR=data.getStringExtra("YXL_DPS_STR");
			 YKC_DPS_STR=data.getStringExtra("YKC_DPS_STR"); 
			 KCGJ_DPS_STR=data.getStringExtra("KCGJ_DPS_STR"); 
			 YCL_DPS_STR=data.getStringExtra("YCL_DPS_STR"); 			 
			 
			 
			 // The old rows are cleared first so the list shows only rows that pass this pass.
			 if (this.items != null) {
					clearItems();
			    }
			  adapter.notifyDataSetChanged();
			  cnt=0;
			 for(int i=0;i<this.cacheItems.size();i++){
				  //名称
				if(KH_NAME==null) KH_NAME="";
				// Name match is a case-insensitive substring test: a criterion of "ab" keeps a row
				// whose NAME_S is "XABC".
				if(KH_NAME.length()>0){
					  temp0=(String) this.cacheItems.get(i).get("NAME_S");
					  if(temp0==null) temp0="";
					  temp0=temp0.toUpperCase();
					  KH_NAME=KH_NAME.toUpperCase();
					  if (temp0.indexOf(KH_NAME)<0) continue;
				}
				
				//状态
				if(KH_ZT_1==null) KH_ZT_1="";
				// The "不限" (no limit) choice is turned into an empty criterion, which switches
				// that check off.
				if (KH_ZT_1.equals("不限")) KH_ZT_1="";
				// Status must match the row exactly, ignoring case.
				if(KH_ZT_1.length()>0){
					temp0=(String) this.cacheItems.get(i).get("OBJ_ZT");
					 if(temp0==null) temp0="";
					 KH_ZT_1=KH_ZT_1.toUpperCase();
				   if(!KH_ZT_1.equals(temp0.toUpperCase())) continue;
				}
				
				//星级
				if(KH_STAR_1==null) KH_STAR_1="";
				if (KH_STAR_1.equals("不限")) KH_STAR_1="";
				// Star class uses the same exact, case-insensitive match as status.
				if(KH_STAR_1.length()>0){
					temp0=(String) this.cacheItems.get(i).get("KH_STAR_LB");
					 if(temp0==null) temp0="";
					
					 KH_STAR_1=KH_STAR_1.toUpperCase();
				    if(!KH_STAR_1.equals(temp0.toUpperCase())) continue;
				}

				
				//级别
				if(KH_JB_1==null) KH_JB_1="";
				if (KH_JB_1.equals("不限")) KH_JB_1="";
				// Level is tested the other way round: the criterion must contain the row's level.
				// A criterion of "AB" keeps rows whose level is "A", "B" or "AB", and a row with
				// an empty level always passes because indexOf("") is 0.
				if(KH_JB_1.length()>0){
					temp0=(String) this.cacheItems.get(i).get("OBJ_JB");
					 if(temp0==null) temp0="";
					 KH_JB_1=KH_JB_1.toUpperCase();
				   if(KH_JB_1.indexOf(temp0.toUpperCase())<0) continue;
				}
				
				//复杂逻辑判断，判断数据是否显示
				 HashMap<String, Object> map = this.cacheItems.get(i);
				 
				//判断销量
					if (failsThreshold(XL,XL_STR,(String) map.get("XL"))) {
						continue;
					}	
					//判断金额
					if (failsThreshold(JE,JE_STR,(String) this.cacheItems.get(i).get("JINE"))) {
						continue;
					}	

		
					//销量单品数
					if (failsThreshold(YXL_DPS,YXL_DPS_STR,(String) this.cacheItems.get(i).get("XL_DPS"))) {
						continue;
					}	
				
				//库存单品数
					if (failsThreshold(YKC_DPS,YKC_DPS_STR,(String) this.cacheItems.get(i).get("KC_DPS"))) {
						continue;
					}	
					//陈列单品数
					if (failsThreshold(YCL_DPS,YCL_DPS_STR,(String) this.cacheItems.get(i).get("CL_DPS"))) {
						continue;
					}
					//库存告警单品数
					if (failsThreshold(KCGJ_DPS,KCGJ_DPS_STR,(String) this.cacheItems.get(i).get("KCGJ_DPS"))) {
						continue;
					}  
					//库存告警次数
					if (failsThreshold(KCGJ_CS,KCGJ_STR,(String) this.cacheItems.get(i).get("KCGJ_CS"))) {
						continue;
					}
		
				//陈列高度
			     if(CL_GD.equals("A")){
			    	 temp0=(String) this.cacheItems.get(i).get("CL_GD_A");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_GD.equals("B")){
					 temp0=(String) this.cacheItems.get(i).get("CL_GD_B");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_GD.equals("C")){
					  temp0=(String) this.cacheItems.get(i).get("CL_GD_C");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_GD.equals("D")){
					 temp0=(String) this.cacheItems.get(i).get("CL_GD_D");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_GD.equals("E")){
					 temp0=(String) this.cacheItems.get(i).get("CL_GD_E");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }
			     //陈列方式
			     if(CL_FS.equals("A")){
			    	 temp0=(String) this.cacheItems.get(i).get("CL_FS_A");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_FS.equals("B")){
					  temp0=(String) this.cacheItems.get(i).get("CL_FS_B");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_FS.equals("C")){
					 temp0=(String) this.cacheItems.get(i).get("CL_FS_C");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_FS.equals("D")){
					 temp0=(String) this.cacheItems.get(i).get("CL_FS_D");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_FS.equals("E")){
					  temp0=(String) this.cacheItems.get(i).get("CL_FS_E");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }
			   //陈列位置
			     if(CL_WZ.equals("A")){
			    	 temp0=(String) this.cacheItems.get(i).get("CL_WZ_A");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_WZ.equals("B")){
					 temp0=(String) this.cacheItems.get(i).get("CL_WZ_B");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_WZ.equals("C")){
					 temp0=(String) this.cacheItems.get(i).get("CL_WZ_C");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_WZ.equals("D")){
					 temp0=(String) this.cacheItems.get(i).get("CL_WZ_D");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }else if(CL_WZ.equals("E")){
					 temp0=(String) this.cacheItems.get(i).get("CL_WZ_E");
					  try{
						  if(Integer.parseInt(temp0)<=0) continue;
					  }catch(Exception e){
						  continue;
					  }
				 }
			     
			    
			    	// cnt counts only kept rows, so XH is renumbered 1, 2, 3… over the filtered
			    	// list rather than keeping the cached sequence.
			    	cnt=cnt+1; 
				    
		        	// A fresh map is built instead of reusing the cached one, so the new XH does
		        	// not overwrite the sequence stored in cacheItems. OBJ_LB is copied as is, and
		        	// it already holds the level and category joined by loadData.
		        	HashMap<String, Object> map1 = new HashMap<String, Object>();
		        	map1.put("XH", ""+cnt ); 
		        	map1.put("NAME", this.cacheItems.get(i).get("NAME"));
		        	map1.put("NAME_S", this.cacheItems.get(i).get("NAME_S"));
		        	map1.put("OBJ_LB", this.cacheItems.get(i).get("OBJ_LB"));
		        	map1.put("OBJ_JB", this.cacheItems.get(i).get("OBJ_JB"));
		        	map1.put("OBJ_ZT", this.cacheItems.get(i).get("OBJ_ZT"));
		        	map1.put("KH_STAR_LB", this.cacheItems.get(i).get("KH_STAR_LB"));
		      
		        	map1.put("XL", this.cacheItems.get(i).get("XL"));
		        	map1.put("XL_DPS", this.cacheItems.get(i).get("XL_DPS"));
		        	map1.put("JINE", this.cacheItems.get(i).get("JINE"));
		        	map1.put("KC_DPS", this.cacheItems.get(i).get("KC_DPS"));
		        	map1.put("KCGJ_DPS", this.cacheItems.get(i).get("KCGJ_DPS"));
		        	map1.put("KCGJ_CS", this.cacheItems.get(i).get("KCGJ_CS"));
		        	map1.put("DHGJ_DPS", this.cacheItems.get(i).get("DHGJ_DPS"));
		        	map1.put("DHGJ_CS", this.cacheItems.get(i).get("DHGJ_CS"));
		        	map1.put("CL_DPS", this.cacheItems.get(i).get("CL_DPS"));
		        	map1.put("CLGJ_DPS", this.cacheItems.get(i).get("CLGJ_DPS"));
		        	map1.put("CLGJ_CS", this.cacheItems.get(i).get("CLGJ_CS"));
		        	
		          
		        	map1.put("CL_GD_A", this.cacheItems.get(i).get("CL_GD_A"));
		        	map1.put("CL_GD_B", this.cacheItems.get(i).get("CL_GD_B"));
		        	map1.put("CL_GD_C", this.cacheItems.get(i).get("CL_GD_C"));
		        	map1.put("CL_GD_D", this.cacheItems.get(i).get("CL_GD_D"));
		        	map1.put("CL_GD_E", this.cacheItems.get(i).get("CL_GD_E"));
		          
		        	map1.put("CL_FS_A", this.cacheItems.get(i).get("CL_FS_A"));
		        	map1.put("CL_FS_B", this.cacheItems.get(i).get("CL_FS_B"));
		        	map1.put("CL_FS_C", this.cacheItems.get(i).get("CL_FS_C"));
		        	map1.put("CL_FS_D", this.cacheItems.get(i).get("CL_FS_D"));
		        	map1.put("CL_FS_E", this.cacheItems.get(i).get("CL_FS_E"));
		          
		        	map1.put("CL_WZ_A", this.cacheItems.get(i).get("CL_WZ_A"));
		        	map1.put("CL_WZ_B", this.cacheItems.get(i).get("CL_WZ_B"));
		        	map1.put("CL_WZ_C", this.cacheItems.get(i).get("CL_WZ_C"));
		        	map1.put("CL_WZ_D", this.cacheItems.get(i).get("CL_WZ_D"));
		        	map1.put("CL_WZ_E", this.cacheItems.get(i).get("CL_WZ_E"));
		           
		        	
		        	this.items.add(map1);
			    
			 }
			 adapter.notifyDataSetChanged(); //通示更变数据适配器更变数据
		   
			 // Shows kept rows against the cached total, for example "12 条/共 40 条".
			 Toast.makeText(getApplicationContext(), cnt + " 条/共 " + this.cacheItems.size() + " 条", Toast.LENGTH_LONG).show();
			 
		}
	}

	/**
	 * Reads BB_TYPE, YWY_NAME_S, title, YWY_NAME and RQ from the intent. These values feed the
	 * title, the request URL and the detail screen. The last step starts the network request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config.init_zzb_sd_card_file();
		setContentView(R.layout.listview_ywy_zhbb_activity);
		 config.err_program="ListView_KH_ZHBB_Activity.java";
		 
		 ywyNameS =this.getIntent().getStringExtra("YWY_NAME_S");
		 if(ywyNameS==null) ywyNameS="";
		 this.setTitle("客户 - 综合报表");
		 reportType=this.getIntent().getStringExtra("BB_TYPE");
		 if(reportType==null) reportType="";
		 // A, B, C and D give day, week, month and year titles. Any other value keeps the generic
		 // title set just above.
		 if(reportType.equals("A")){ 
			 this.setTitle(ywyNameS+" - 客户综合日报");
		 }else if(reportType.equals("B")){ //周
			 this.setTitle(ywyNameS+" - 客户综合周报");
		 }else if(reportType.equals("C")){//月
			 this.setTitle(ywyNameS+" - 客户综合月报");
		 }else if(reportType.equals("D")){//年
			 this.setTitle(ywyNameS+" - 客户综合年报");
		 }
		 alertView = (TextView)this.findViewById(R.id.msg_alert);
		title =this.getIntent().getStringExtra("title");
		ywyName =this.getIntent().getStringExtra("YWY_NAME");
		date=this.getIntent().getStringExtra("RQ");
		netErrorMessage= getString(R.string.net_err).toString();
		
	
		progressBar =(ProgressBar)this.findViewById(R.id.pb);
		// The bar stays hidden until requestData shows it. The handler hides it again after every
		// outcome.
		progressBar.setVisibility(View.GONE);


		//*****************界面设计************************************** 
		
		handler =new android.os.Handler () {
			// Message codes come from requestData. 1 means the reply began with "ok:" and is
			// parsed. 2 shows the server's text. 3 means the request threw and shows the network
			// error string. Exceptions while showing a dialog are ignored.
			public void handleMessage(Message msg) {
				if(msg.what==1){
					loadData();
				}else{
					try{
					    if(msg.what==2){
						    showMessage(response);
					    }else if(msg.what==3){
					    	showMessage(netErrorMessage);
					    }
					}catch(Exception msgerr){ 
					}
				}	
				progressBar.setVisibility(View.GONE);
			 }	
		};
		
		ImageButton goback = (ImageButton) super.findViewById(R.id.system_back_button);
		goback.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
	
		 // Opens the filter screen with request code 1. Its result comes back through
		 // onActivityResult.
		 ImageButton bt101=(ImageButton)super.findViewById(R.id.system_wo_button);
	     bt101.setBackgroundResource(R.drawable.sys_sx_butt_x);
	     bt101.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) { 
				 Intent intent = new Intent();        
				 intent.setClass(ListView_KH_ZHBB_Activity.this, ListView_KH_ZHBB_select_shaixuan_tj_Activity.class);
				 intent.putExtra("Operation", "筛选条件");
				 startActivityForResult(intent,1);
			}
	     });
	     
		 // Reads the amount (JINE) and warning count (KCGJ_CS) of the visible rows, with
		 // unparseable values counted as 0. It then scales the counts so the largest equals a
		 // third of the largest amount: max amount 900 and max count 30 give a factor of 10, so a
		 // count of 30 becomes 300. A zero max count makes the double division yield Infinity or
		 // NaN rather than throw.
		 ImageButton bt501=(ImageButton)findViewById(R.id.system_xzrq_button);
	     bt501.setBackgroundResource(R.drawable.sys_menu_tjt_butt);
	     bt501.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					//*************************************************************
					if (items==null) return;
					int cnt = ListView_KH_ZHBB_Activity.this.items.size();
					double aa[]= new double[cnt]; 
					for(int i=0;i<cnt;i++){
	                    try{
	                    	aa[i]= Double.parseDouble((String)items.get(i).get("JINE"));
	                    }catch(Exception e){
	                    	aa[i]=0;
	                    }
					}
					double bb[]= new double[cnt]; 
					for(int i=0;i<cnt;i++){
	                    try{
	                    	bb[i]= Double.parseDouble((String)items.get(i).get("KCGJ_CS"));
	                    }catch(Exception e){
	                    	bb[i]=0;
	                    }
					}
					
					
					double a_max=0;
					for(int i=0;i<cnt;i++){
	                   if(aa[i]>a_max) a_max=aa[i];
	                }
					
					double b_max=0;
					for(int i=0;i<cnt;i++){
		                   if(bb[i]>b_max) b_max=bb[i];
		            }
					
					double a_b=a_max/3/b_max;
					for(int i=0;i<cnt;i++){
		                   bb[i]=bb[i]*a_b;
		            }
					
					//*************************************************************
					
					Toast.makeText(getApplicationContext(), "共 " + cnt + " 个客户", Toast.LENGTH_LONG).show();
					
					
							
				}
		   });
	     
	     //帮助信息
		 ImageButton bt201=(ImageButton)super.findViewById(R.id.system_help_button);	     
	     // Opens a modal help dialog with static text. Its OK button only closes it.
	     bt201.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {	
					 LayoutInflater lay = LayoutInflater.from(ListView_KH_ZHBB_Activity.this);
					 final View helpView = lay.inflate(R.layout.help_dialog_msg, null);
				      
					 TextView mesg1 = (TextView)helpView.findViewById(R.id.sys_help_msg1);
					 mesg1.setText("       本功查看每个客户的单品销售数据。");
					 
					 TextView mesg2 = (TextView)helpView.findViewById(R.id.sys_help_msg2);
					 mesg2.setText("       说明：\n"
					       		 +"       ●点击条目，查看详细的单品信息。\n"
			    		         +"       ●“销量”、“金额”是该客户所有单品之和；\n"
				    		     +"       ●“销量单品”：期内有销量的单品数；\n"
				    		     +"       ●“库存单品”期末（或当前）有库存的单品数；\n"
					    	     +"       ●“告警单品”、“次数”期内有过库存告警的单品数和告警次数；\n"
						    	 +"       ●“陈列单品”期末有陈列的单品数；\n"
							     +"       ●高度、方式、位置：A-最佳、B-较佳、C-一般、D-较差、E-很差，其后的数字为单品数。");
					 new AlertDialog.Builder(ListView_KH_ZHBB_Activity.this)
					 .setTitle("帮助信息") 
					 .setView(helpView) 
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						 @Override 
					  	 public void onClick(DialogInterface dialog, int which) {
					  	 }
					 }).create().show();
				}
			});
	        		
			//****************************************************************
	     
		 
		if(this.ywyName==null) this.ywyName="";
		requestData(); 
		 
	}
	
	
	@Override
	public boolean onKeyDown(int KeyCode,KeyEvent E){
		// Back with no repeat closes the screen. Returning false leaves every key unconsumed.
		if(KeyCode==KeyEvent.KEYCODE_BACK && E.getRepeatCount()==0){
			this.finish();
		}
		return false;
	}
	
	//综合报表加载数据 
	private void loadData(){
		 // Runs on the main thread through the handler once response holds a reply. It rebuilds
		 // items from scratch and snapshots them into cacheItems. It also creates a new adapter
		 // and a row-click listener on each call.
		 if (this.items != null) {
			clearItems();
		 }
		 String NAME="";
		 String NAME_S="";
		 String OBJ_LB="";
		 String OBJ_JB="";
		 String OBJ_ZT="";
		 String KH_STAR_LB="";
		 String XL="";
		 String XL_DPS="";
		 String JINE="";
		 String KC_DPS="";
		 String KCGJ_DPS="";
		 String KCGJ_CS="";
		 String DHGJ_DPS="";
		 String DHGJ_CS="";
		 String CL_DPS="";
		 String CLGJ_DPS="";
		 String CLGJ_CS="";
		 
		 String CL_GD_A="";
		 String CL_GD_B="";
		 String CL_GD_C="";
		 String CL_GD_D="";
		 String CL_GD_E="";
		 
		 String CL_FS_A="";
		 String CL_FS_B="";
		 String CL_FS_C="";
		 String CL_FS_D="";
		 String CL_FS_E="";
		 
		 String CL_WZ_A="";
		 String CL_WZ_B="";
		 String CL_WZ_C="";
		 String CL_WZ_D="";
		 String CL_WZ_E="";
		 
		//判断这个URL数据是否存在并判断是否显示
		 try{
			// Replies without the "ok:" prefix are shown as a dialog instead of being parsed.
			if (!this.response.startsWith("ok:")) {
				try{
					showMessage(this.response);
				}catch(Exception e){
				}
			}else{
				// Each newline-separated line is one customer; StringTokenizer skips empty lines.
				// The first line still carries the "ok:" prefix, but that does not affect parsing,
				// because keys are found by "&KEY=".
				StringTokenizer st=new StringTokenizer(this.response,"\n");   
			 	listView = (ListView)this.findViewById(R.id.ListView01);
			 	this.items = new ArrayList<HashMap<String, Object>>();
				int n=0;
				int xh=1;
			    while(st.hasMoreTokens()){
			    	String value=st.nextToken();
			    	// Lines under 20 characters are skipped without being parsed.
			    	if(value.length()<20) continue;
			        
			        // getParamValue returns null for an absent key. NAME, NAME_S and the numeric
			        // fields can therefore be null in the map.
			        NAME=getParamValue(value,"NAME"); 
			        NAME_S=getParamValue(value,"NAME_S"); 
			        
			        // Category and level default to "" because they are joined below. Without
			        // this, a missing field would show as the text "null".
			        OBJ_LB=getParamValue(value,"OBJ_LB"); if(OBJ_LB==null) OBJ_LB="";
				    OBJ_JB=getParamValue(value,"OBJ_JB"); if(OBJ_JB==null) OBJ_JB="";
				    OBJ_ZT=getParamValue(value,"OBJ_ZT");
					KH_STAR_LB=getParamValue(value,"KH_STAR_LB");
		
					XL=getParamValue(value,"XL"); 
					XL_DPS=getParamValue(value,"XL_DPS"); 
					JINE=getParamValue(value,"JINE");
					KC_DPS=getParamValue(value,"KC_DPS"); 
					KCGJ_DPS=getParamValue(value,"KCGJ_DPS"); 
					KCGJ_CS=getParamValue(value,"KCGJ_CS"); 
					DHGJ_DPS=getParamValue(value,"DHGJ_DPS"); 
					DHGJ_CS=getParamValue(value,"DHGJ_CS"); 
					
					CL_DPS=getParamValue(value,"CL_DPS"); 
			        CLGJ_DPS=getParamValue(value,"CLGJ_DPS");
				    CLGJ_CS=getParamValue(value,"CLGJ_CS"); 
				    
					CL_GD_A=getParamValue(value,"CL_GD_A"); 
					CL_GD_B=getParamValue(value,"CL_GD_B"); 
					CL_GD_C=getParamValue(value,"CL_GD_C"); 
					CL_GD_D=getParamValue(value,"CL_GD_D"); 
					CL_GD_E=getParamValue(value,"CL_GD_E"); 
					
					CL_FS_A=getParamValue(value,"CL_FS_A"); 
					CL_FS_B=getParamValue(value,"CL_FS_B"); 
					CL_FS_C=getParamValue(value,"CL_FS_C"); 
					CL_FS_D=getParamValue(value,"CL_FS_D"); 
					CL_FS_E=getParamValue(value,"CL_FS_E"); 
					
					CL_WZ_A=getParamValue(value,"CL_WZ_A"); 
					CL_WZ_B=getParamValue(value,"CL_WZ_B"); 
					CL_WZ_C=getParamValue(value,"CL_WZ_C"); 
					CL_WZ_D=getParamValue(value,"CL_WZ_D"); 
					CL_WZ_E=getParamValue(value,"CL_WZ_E"); 
			        
			         
					 //数据放入到List
					 HashMap<String, Object> map = new HashMap<String, Object>();

					 map.put("XH", ""+xh ); 
					 map.put("NAME", NAME);
					 map.put("NAME_S", NAME_S);
					 // The shown category is level followed by category: level "A" and category
					 // "X" give "AX". OBJ_JB alone is kept for the level filter.
					 map.put("OBJ_LB", OBJ_JB+OBJ_LB);
					 map.put("OBJ_JB", OBJ_JB);
					 map.put("OBJ_ZT", OBJ_ZT);
					 map.put("KH_STAR_LB", KH_STAR_LB);
					 map.put("XL", XL);
					 map.put("XL_DPS", XL_DPS);
					 map.put("JINE", JINE);
					 map.put("KC_DPS", KC_DPS);
					 map.put("KCGJ_DPS", KCGJ_DPS);
					 map.put("KCGJ_CS", KCGJ_CS);
					 map.put("DHGJ_DPS", DHGJ_DPS);
					 map.put("DHGJ_CS", DHGJ_CS);
					 map.put("CL_DPS", CL_DPS);
					 map.put("CLGJ_DPS", CLGJ_DPS);
					 map.put("CLGJ_CS", CLGJ_CS);
					 
					 map.put("CL_GD_A", CL_GD_A);
					 map.put("CL_GD_B", CL_GD_B);
					 map.put("CL_GD_C", CL_GD_C);
					 map.put("CL_GD_D", CL_GD_D);
					 map.put("CL_GD_E", CL_GD_E);
					 
					 map.put("CL_FS_A", CL_FS_A);
					 map.put("CL_FS_B", CL_FS_B);
					 map.put("CL_FS_C", CL_FS_C);
					 map.put("CL_FS_D", CL_FS_D);
					 map.put("CL_FS_E", CL_FS_E);
					 
					 map.put("CL_WZ_A", CL_WZ_A);
					 map.put("CL_WZ_B", CL_WZ_B);
					 map.put("CL_WZ_C", CL_WZ_C);
					 map.put("CL_WZ_D", CL_WZ_D);
					 map.put("CL_WZ_E", CL_WZ_E);
					
					 
					 this.items.add(map);
					 n++;
					 xh++;
				  }
				  //复制一份 
				  this.cacheItems = new ArrayList<HashMap<String, Object>>();
				 
				  // ArrayList.clone is shallow: a new list holding the same maps. Emptying items
				  // later leaves cacheItems intact, which filtering depends on. The list created
				  // on the line above is discarded.
				  this.cacheItems=(ArrayList<HashMap<String, Object>>)this.items.clone();
					
				  if(n<=0) Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
				  
				  // Keys and view ids pair up by position, so both arrays must keep the same
				  // length and order.
				  adapter =new SimpleAdapter(this, items, R.layout.listview_kh_zhbb_item,
			  		 		new String[] {"XH", "NAME_S", "OBJ_LB", "OBJ_ZT", "KH_STAR_LB",
							        	"XL", "XL_DPS", "JINE", "KC_DPS", "KCGJ_DPS", "KCGJ_CS",
						            	"CL_DPS", 
						            	"CL_GD_A", "CL_GD_B", "CL_GD_C", "CL_GD_D", "CL_GD_E",     
						                "CL_FS_A", "CL_FS_B", "CL_FS_C", "CL_FS_D", "CL_FS_E",  
			  		                	"CL_WZ_A", "CL_WZ_B", "CL_WZ_C", "CL_WZ_D", "CL_WZ_E"},     
				  	            new int[] {R.id.XH,R.id.NAME_S, R.id.OBJ_LB, 
			  		                	R.id.OBJ_ZT, R.id.KH_STAR_LB,R.id.XL, R.id.XL_DPS, R.id.JINE, 
			  		                	R.id.KC_DPS, R.id.KCGJ_DPS, R.id.KCGJ_CS,
			  		                	R.id.CL_DPS, 
			  		                	R.id.CL_GD_A, R.id.CL_GD_B, R.id.CL_GD_C, R.id.CL_GD_D, R.id.CL_GD_E,
							            R.id.CL_FS_A, R.id.CL_FS_B, R.id.CL_FS_C, R.id.CL_FS_D, R.id.CL_FS_E,
							            R.id.CL_WZ_A, R.id.CL_WZ_B, R.id.CL_WZ_C, R.id.CL_WZ_D, R.id.CL_WZ_E}
		
				   	);
		          listView.setAdapter(adapter);
		          
		          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		          
		        	 // Position indexes items, the currently shown (possibly filtered) list, so
		        	 // the clicked row and the data sent match. Both the full name and NAME_S go
		        	 // to the detail screen along with title, date and report type.
		        	 public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) { 
		        		 String MemberID = (String)items.get(position).get("NAME");
		        		
		        			 Intent intent = new Intent(); 
		        			 intent.setClass(ListView_KH_ZHBB_Activity.this, ListView_KH_DPBB_Activity.class); 
		        			 intent.putExtra("title", title);
		           		     intent.putExtra("RQ", date);// 日期	
		           		     intent.putExtra("BB_TYPE", reportType);
		           		   
		        			 intent.putExtra("KH_NAME",MemberID); 
		        			 MemberID = (String)items.get(position).get("NAME_S"); 
		        			 intent.putExtra("KH_NAME_S",MemberID);
		        			 startActivity(intent); 
			        	 }
		          	});
			}
		 }catch(Exception e){
			 // Any exception while parsing or binding is reported as a network problem.
			 Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
		 }
	}
	
	/**
	 * Empties items in place from the end, notifying the adapter after each removal. adapter must
	 * be set whenever items is non-empty.
	 */
	private void clearItems() { 
		int len=this.items.size(); 
		while(len>0){ 
			this.items.remove(len-1); 
			adapter.notifyDataSetChanged(); 
			len=this.items.size();  
		}
	}
	
	protected void requestData(){
		// The progress bar is shown here on the calling thread. The handler hides it after the
		// reply.
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				HttpPost httpRequest =null;
				Message msg = new Message();	
				// The session value comes from shared preferences and defaults to "" when absent.
				SharedPreferences settings = 
				config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_MULTI_PROCESS); 
				String Msession=settings.getString("Msession", "");
			
			    // The request carries session, operation code, date, report type and salesperson
			    // name as query parameters.
			    String url="http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=TJ_KH_ZHB&RQ="+date+"&bb_type="+reportType+"&YWY_NAME="+ywyName;
				try {
					httpRequest = HttpUtil.getHttpPost(url);
					response=HttpUtil.queryStringForPost(httpRequest);
					
					// A null reply is treated as "" and so takes the message-2 path with an empty
					// text.
					if(response==null) response="";
					if(response.startsWith("ok:")) {
						msg.what=1;
					}else{
					    msg.what=2;
					}		
				} catch (Exception e) {
					 msg.what=3;
				}
				// The message hands control back to the main thread, where the handler reads
				// response.
				handler.sendMessage(msg);
			}
		}.start();
	  }
	
	/**
	 * Shows text in a dialog that only its OK button can close.
	 */
	public void showMessage(String msg) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).
		setPositiveButton("确定", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id) { 
				}
		});
		AlertDialog alert = builder.create(); 
		alert.show();	
	}
	
	 //*****************************
	 //从应答行中取出 &参数名=值 的值
     public String getParamValue(String str, String param){ 
		 // Finds the first "&param=" and returns the text up to the next "&" or the end of the
		 // line, or null when absent. For "x&NAME=abc&NAME_S=A" and "NAME", the search matches
		 // "&NAME=" but not "&NAME_S=". Skipping param.length()+2 characters passes the "&" and
		 // "=", which leaves "abc&NAME_S=A" and then "abc".
		 int p = str.indexOf("&" + param + "=");
		 if ( p < 0 ) 
		   return null;
		 String ss = str.substring(p + param.length() + 2);
		 p = ss.indexOf("&");
		 if ( p >= 0 ){
		 return ss.substring(0, p);
		 }else{
		  return ss;
		 }
		 
	}  

     // 返回 true 表示该条目被筛掉：B 时目标值不小于实际值，C 时目标值不大于实际值
     private boolean failsThreshold(String flagValue, String targetValue, String actualValue) {
		 // Only flags B and C filter. Any other flag, null included, keeps the row.
		 String _flag = (flagValue == null) ? "" : flagValue;
		 if (!(_flag.equals("B")|_flag.equals("C"))) {
			 return false;
		 }

		 double _target = 0;
		 double _actual = 0;
		 // An unparseable or missing target switches the check off, so the row is kept.
		 try {
			 _target = Double.parseDouble((targetValue == null) ? "" : targetValue);
		 } catch (Exception err) {
			 return false;
		 }
		 // A missing or non-numeric row value drops the row whenever the check is active.
		 try {
			 _actual = Double.parseDouble((actualValue == null) ? "" : actualValue);
		 } catch (Exception err) {
			 return true;
		 }

		// With target 100, B drops a row of 80 or 100 and keeps 150, so B keeps values strictly
		// above the target. C keeps values strictly below it.
		if (_flag.equals("B")) {
				return (_target >= _actual);
			}
		if (_flag.equals("C")) {
				return (_target <= _actual);
			}

		 return true;
	}
 
     
	
}
