/*
 * Shows the signed-in user's subordinates as a grid so one can be picked for sign-in review.
 * onCreate builds a request URL from the stored session and an optional name filter, fetches it on
 * a worker thread, and hands the reply (text or exception) to a Handler on the UI thread. The
 * Handler parses "&KEY=value" rows into maps and binds them to the GridView. Tapping a cell opens
 * ListView_qd_shxj_Activity with that subordinate's login name, display name and the date range
 * from the launching Intent, which startDate and endDate hold between onCreate and the click.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import com.misaria.util.HttpUtil;

public class ListView_qd_wdxj_Grid_Activity extends Activity {   
	/**
	 * Replaced by the "QSRQ" extra in onCreate and forwarded unchanged on item clicks;
	 * getStringExtra gives null when the extra is absent, and that null is forwarded too.
	 */
	private String       startDate="";           // 开始日期	
	private String       endDate="";             // 结束日期
	
	@Override     
	public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.kh_ywsj_grid_activity);
		
		config.err_program="ListView_qd_wdxj_Grid_Activity.java";
				
		Intent intent=getIntent();
		
		String txt_la       =intent.getStringExtra("la");
		String txt_lo       =intent.getStringExtra("lo");
		String txt_kh_code  =intent.getStringExtra("kh_code");
		String txt_kh_name  =intent.getStringExtra("kh_name");

		setTitle ("终端通-审核下级签到");
		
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
		
    	
    	/*****得到传过来的值****/
    	startDate=intent.getStringExtra("QSRQ");
		endDate=intent.getStringExtra("ZZRQ");
		
		
		String p_name=intent.getStringExtra("p_name");
		// encodeParam passes its value to URLEncoder.encode, which throws on null, so a missing
		// filter becomes an empty parameter.
		if(p_name==null) {
			p_name="";
		}
		
		
		/**取得会话**/
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);	    	   
		// The "" default keeps Msession non-null for the same reason.
		String Msession = settings.getString("Msession", "");
				
		/************服务器URL地址***************/				
		String zzb_address="http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+encodeParam(Msession)+"&CZ=LIST_WDXJ&P_NAME="+encodeParam(p_name);
				
		//使用GridView来显示报表数据   
		GridView gv=(GridView)findViewById(R.id.GridView01);		
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		HashMap<String,Object> map=new HashMap<String,Object>();
		// 下级列表由子线程读取（UI线程不能访问网络），读到的文字或出错的异常在此交回UI线程显示
		Handler zzb_Handler = new Handler(message -> {
	    try{	    	
	    	// Rethrowing sends a network failure into the catch below, which shows it in a dialog.
	    	if (message.obj instanceof Exception) throw (Exception) message.obj;
	    	String tstr=(String) message.obj;
			
			StringTokenizer fenxi=new StringTokenizer(tstr,"\n"); 
			 
			 
			if( tstr.startsWith("ok:")==true ) { // 标记ok:表示成功							 
				// An "ok:" reply shorter than five characters, such as "ok:\n", holds no rows and
				// means the user has no subordinates.
				if (tstr.length()<5) {
					 showMessage("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.admin-console.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
				} 
				
				else {
					while(fenxi.hasMoreTokens()) { 
				       String line=fenxi.nextToken();  
				       // Tokenizing on "\n" also yields the "ok:" header line; it and any other
				       // line under five characters is dropped.
				       if (line.length()<5) {
				    	   continue; // 舍弃没有内容的行
				       }
				       
				       HashMap<String,Object> item=new HashMap<String,Object>();
				       
				       // Lookup is by "&KEY=", so asking for NAME does not match "&NAME_S=": in
				       // "&NAME=u1&NAME_S=Li&USER_LB=G" it yields "u1".
				       String name=extractParam(line,"NAME");
					   String name_s=extractParam(line,"NAME_S");
					   // extractParam returns null when USER_LB is absent, and the equals checks
					   // below then throw into the catch; a code other than G, C, Y or F leaves
					   // ItemImage unset.
					   String user_lb=extractParam(line,"USER_LB");
					   
					   
					   
						/**这几个标示为必须的图片字段 **/
						 if (user_lb.equals("G")) 
						    item.put("ItemImage",R.drawable.manager_icon);						    	
						 else  if (user_lb.equals("C"))  {
							item.put("ItemImage",R.drawable.menu_cxy);	
						 } else if (user_lb.equals("Y")) {
							item.put("ItemImage",R.drawable.menu_ywy2);	
						 } else if(user_lb.equals("F")) {
							item.put("ItemImage",R.drawable.menu_fenzu);									
						 }
						
						item.put("ItemText",name_s);
						// The login name is kept in the map, though not displayed, so the click
						// listener can read it back.
						item.put("name",name);	
						data.add(item); 
				}
				}
			} else {
				// Anything not starting with "ok:" is treated as server error text and shown
				// as-is.
				Toast.makeText(getApplicationContext(),tstr, Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(),tstr, Toast.LENGTH_LONG).show();
			}
	    } catch (Exception e) {
	     try {
	     showMessage("err:::"+e);
	     } catch (Exception ee) {			     	
	     }
	    } 
	   
		
		// The adapter is built even after an error, so the grid then shows whatever rows were
		// added, possibly none.
		SimpleAdapter adapter = new SimpleAdapter(ListView_qd_wdxj_Grid_Activity.this,
		data,// 数据源
		R.layout.night_item,// 显示布局
		new String[] { "ItemImage","ItemText" }, // 数据源的属性字段
		new int[] {
		R.id.ItemImage,R.id.ItemText }); 
				
		
		gv.setAdapter(adapter); 
		gv.setOnItemClickListener(new GridItemClickListener());
		return true;
		});
		new Thread() {
			public void run() {
				Object reply;
				try {
					// Network calls cannot run on the UI thread; a thrown exception is sent as the
					// reply object so the Handler can report it.
					reply = HttpUtil.queryStringForPost(HttpUtil.getHttpPost(zzb_address));
				} catch (Exception e) {
					reply = e;
				}
				zzb_Handler.sendMessage(zzb_Handler.obtainMessage(1, reply));
			}
		}.start();
				
				
		
		/*******************************************/
    	/* 本界面有用户需要的帮助                  */
    	/*******************************************/
    	ImageButton system_help_button=(ImageButton)findViewById(R.id.system_help_button);
    	system_help_button.setOnClickListener( new OnClickListener(){
			public void onClick(View v) {
				
				// The help dialog is rebuilt on every tap; its OK button only dismisses it.
				LayoutInflater factory = LayoutInflater.from(ListView_qd_wdxj_Grid_Activity.this);
				final View DialogView =  factory.inflate(R.layout.help_dialog_msg, null);  
				TextView tv_help1=(TextView)DialogView.findViewById(R.id.sys_help_msg1);
				tv_help1.setText("       本功能列出您的下级，供签到审核：\n"+
			                      "       ●点击下级对象；\n"+
						          "       ●列出该对象的签到记录；\n"+
			                      "       ●据此判断并完成考勤审核。"
			                     );
				TextView tv_help2=(TextView)DialogView.findViewById(R.id.sys_help_msg2);
				tv_help2.setText("       操作提示：\n"+
			                      "       ●请及时对前一天的记录进行审核确认。"
			                     );
				
								
				new AlertDialog.Builder(ListView_qd_wdxj_Grid_Activity.this)
				.setTitle("帮助信息").setView(DialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
				int whichButton) {
							}
				}).create().show();
				
									
			}
    	});
		
	}

	
	
	
	
	// URL参数编码
	private static String encodeParam(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the "" fallback is not
			// expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	// 匹配parse中的参数,得到该参数的值
	public String extractParam(String parse,String p) {
		   // Returns the text between "&p=" and the next "&" or the end of the string, or null
		   // when "&p=" is absent; the first match wins. Example: parse "&A=1&B=2", p "B": cs=4,
		   // substring from 4+1+2=7 gives "2".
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
		// Not cancelable, so the user must press the button, which just closes it.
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
	
/*************************************************/
	/* OnItemClickListener:监听                     */
	/*************************************************/
	class GridItemClickListener implements OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, // The AdapterView where the click happened
		View arg1,// The view within the AdapterView that was clicked
		int arg2,// The position of the view in the adapter
		long arg3// The row id of the item that was clicked
		) {
		 // 显示所选Item的ItemText 
			HashMap<String, Object> item = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
			// getItemAtPosition returns the HashMap built in the Handler; ItemText is the display
			// name (NAME_S) and name is the login name (NAME).
			String itemText=(String) item.get("ItemText");		    
		    String name=(String) item.get("name");
		  	
			Intent intent = new Intent();					
			intent.setClass(ListView_qd_wdxj_Grid_Activity.this,ListView_qd_shxj_Activity.class);
			intent.putExtra("name", name); // 登录ID
			intent.putExtra("name_s", itemText); // 名字
			
			/*****传值****/
			intent.putExtra("QSRQ", startDate);
			intent.putExtra("ZZRQ",endDate);				
			startActivity(intent);
		}
		}
    
}
