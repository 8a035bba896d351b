/*
 * Shows one day's sales list for an optional staff name, fetched from the server on a background
 * thread. The worker stores the raw reply in `result` and posts a status code to `zzb_Handler`,
 * which runs on the main thread and either builds the list or shows an alert. `addItem` turns each
 * newline-separated reply line that carries `&ROWIDX=` into a map, pulling fields out with
 * `get_zd`, and binds the maps to the list through a `SimpleAdapter`. Tapping a row opens a
 * details dialog whose photo button reads the `PIC_NAME` field set by that tap.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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

public class ListView_cxy_xsqd_list_Activity extends Activity {
	/**
	 * Scratch fields that `addItem` overwrites for each parsed record, so after parsing they hold
	 * the last record's values. `RQ` starts as the requested date and is replaced by each record's
	 * date.
	 */
	private String RQ, IMEI, COLOR, WZJL, DANJIA,ZP,HY_CODE,HY_NAME,BZ,PIC_NAME;
	private ProgressBar pb;
	private ListView list;
	// 通过一个List<Map<String,Object>>对象来构造一个SimleAdapter
	private SimpleAdapter listItemAdapter;
	private ArrayList<HashMap<String, Object>> listItem = null;
	private String caozuo_flag="";
	private String ROWIDX="";
	private int counter = 0;
	/**
	 * Color codes parallel to `sp_color_value`. The lookup loop stops at `sp_color_value.length`,
	 * so only codes "0" to "13" ever match.
	 */
	private static String[] sp_color_arr={"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29"};    
	private static String[] sp_color_value={"无选择","黑色","银色","白色","红色","蓝色","金色","粉色","绿色","紫色","黄色","橘色","褐色","其他"};
	private TextView msg_alert;
	String err_msg = "";
	/**
	 * Raw server reply. It is written on the worker thread and read on the main thread only after
	 * the handler message arrives.
	 */
	String result="";
	/**
	 * Built in `onCreate` with a callback and no explicit looper, so it binds to the main thread's
	 * looper and its callback may touch views.
	 */
	private Handler zzb_Handler;
	String name_s="";
	String COLOR_msg;
	String YWY_NAME="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.qiandao_listview_activity);
        config.err_program="ListView_cxy_xsqd_list_Activity.java";	
		
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		caozuo_flag=getIntent().getStringExtra("form");
		RQ=getIntent().getStringExtra("RQ");
		name_s=getIntent().getStringExtra("NAME_S");
		// Null extras become empty strings so the title, and the query string for `YWY_NAME`,
		// never contain the literal text "null".
		if (name_s==null) {
			name_s="";
		}
		YWY_NAME=getIntent().getStringExtra("YWY_NAME");
		if (YWY_NAME==null) {
			YWY_NAME="";
		}
		setTitle(name_s+"销售清单");
        msg_alert=(TextView)findViewById(R.id.msg_alert);
        err_msg=getString(R.string.net_err).toString();  
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        
        // Status codes: 1 means the reply starts with "ok:" and the list is built; 2 means the
        // server's own reply text is shown; 3 means the request threw and the network error string
        // is shown.
        zzb_Handler= new Handler(msg -> {
		  setProgressBarIndeterminateVisibility(false);
		  if (msg.what==1) {
				addItem();		  		
		  } else if (msg.what==2) {
			   try {
				showAlert(result);
			} catch (Exception e) {		
			}
		  } else if (msg.what==3) {
			   try {
				showAlert(err_msg);
			} catch (Exception e) {		
			}
		  }
		   pb.setVisibility(View.GONE);
		  return true;
		});
				
		// 返回
		ImageButton system_back_button =(ImageButton) findViewById(R.id.system_back_button);
		system_back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView_cxy_xsqd_list_Activity.this.finish();
			}
		});
		
		ImageButton system_wo_button =(ImageButton) findViewById(R.id.system_wo_button);
		ImageButton system_help_button =(ImageButton) findViewById(R.id.system_help_button);	
 
		// The fetch starts as soon as the screen is created; there is no other trigger in this
		// class.
		get_addItem();
	}
	
    protected void get_addItem() {
		setProgressBarIndeterminateVisibility(true);
		  new Thread( ) {
				public void run() {
					// Session token saved in shared preferences; an empty string is sent when none
					// is stored.
					String Msession=getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
					String SERVER=config.get_ZDT_SERVER(getApplicationContext());
					String WWW_url=config.http_https+SERVER+"/zdt/zzb_ml2.jsp?Msession=" +Msession+"&CZ=SELECT_DJ_SALES_LIST&RQ="+RQ+"&YWY_NAME="+YWY_NAME;
					Message msg = new Message( );
					try {
						result=config.httpPOST(WWW_url,"");
						// Only a reply that starts with "ok:" counts as success; any other text is
						// treated as a server message.
						if (result.startsWith("ok:")) {
							msg.what=1;
						} else {							
							msg.what=2;	
						}						
					} catch (Exception e) {
						msg.what=3;	
					} 
					// A message is sent on every outcome, so the handler always clears the
					// progress indicators.
					zzb_Handler.sendMessage(msg);
				}
			}
		 .start( );
	}
	
	/**
	 * Removes entries from the end one at a time and refreshes the adapter after each removal; an
	 * empty list leaves the loop untouched.
	 */
	private void deleteItem() {
		int len = listItem.size();
		while ( len > 0 ) {
			listItem.remove(len - 1);
			listItemAdapter.notifyDataSetChanged();
			len = listItem.size();
		}
	}
		
    private void addItem() {   	
      // `listItem` is null on the first load, so there is nothing to clear then.
      if (listItem!=null) {
     	 deleteItem();
      }
      try {
    	if (result.startsWith("ok:")) {
	   		// `StringTokenizer` drops empty lines, and any line without `&ROWIDX=` is skipped
	   		// below.
	   		StringTokenizer st = new StringTokenizer(result, "\n");
		    list = (ListView)findViewById(R.id.ListView01);    	 
		     listItem = new ArrayList<HashMap<String, Object>>();
		     int cnt=0;
		     // One-based display number prefixed to the date; the third record shows as "3 - "
		     // followed by its date.
		     int i=1;
		     while (st.hasMoreTokens()) {
	 	    	 String token=st.nextToken();
	 	    	if (token.indexOf("&"+"ROWIDX"+"=") <0) continue;
		    	ROWIDX=get_zd(token, "ROWIDX");
 		    	RQ=get_zd(token, "RQ"); 
		    	IMEI=get_zd(token, "IMEI");
		    	COLOR=get_zd(token, "COLOR");
		    	WZJL=get_zd(token, "WZJL");
		    	DANJIA=get_zd(token, "DANJIA");
		    	ZP=get_zd(token, "ZP");
		    	HY_CODE=get_zd(token, "HY_CODE");
		    	HY_NAME=get_zd(token, "HY_NAME");
		    	PIC_NAME=get_zd(token, "PIC_NAME");
		    	BZ=get_zd(token, "BZ");
			    COLOR_msg="";
			    for (int jj = 0; jj < sp_color_value.length; jj++) {
			    	// Example: a COLOR of "5" picks `sp_color_value[5]`. A null or unmatched code
			    	// leaves `COLOR_msg` empty.
			    	if (sp_color_arr[jj].equals(COLOR)== true) {
			    		COLOR_msg= sp_color_value[jj];
			    	}
			    }
				HashMap<String, Object> map = new HashMap<String, Object>();
				String RQ_msg="";
				RQ_msg=i+" - "+RQ;
				// The map also keeps fields the row layout does not show, because the click dialog
				// reads them back.
				map.put("RQ", RQ_msg); 
		        map.put("IMEI", IMEI);
		        map.put("COLOR", COLOR);
		        map.put("COLOR_msg", COLOR_msg);
				map.put("WZJL", WZJL); 
		        map.put("DANJIA", DANJIA);
		        map.put("ZP", ZP);
		        map.put("HY_CODE", HY_CODE);
		        map.put("HY_NAME", HY_NAME);		        
		        map.put("PIC_NAME", PIC_NAME);
		        map.put("BZ", BZ);
				map.put("ROWIDX", ROWIDX); 
  			    listItem.add(map);	    		         
	 	    	cnt++;
                i++;
		     }//end while

	        // When no records are found, a toast is shown but the empty adapter is still set,
	        // which clears any earlier rows.
	        if (cnt<= 0) {//没有清单记录
		       Toast.makeText(getApplicationContext(), "无记录", Toast.LENGTH_LONG).show();
	        }
			// Only five keys are bound to row views; the dialog uses the rest.
			listItemAdapter = new SimpleAdapter(this,listItem,// llistItem数据源
												R.layout.xs_dj_listview_item,//ListItem的XML布局实现
												new String[] {"IMEI","DANJIA","COLOR_msg","ZP","BZ"},//子项对应的名称
												new int[]{R.id.IMEI,R.id.DJ,R.id.COLOR,R.id.ZP,R.id.BZ});
				list.setAdapter(listItemAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					 public void onItemClick(AdapterView<?> parent, View view, int position, long id){   	 
  			    	 	// The clicked position indexes listItem directly because
  			    	 	// the adapter is built on that same list.
  			    	 	String RQ_msg = listItem.get(position).get("RQ").toString(); 
						String IMEI_msg = listItem.get(position).get("IMEI").toString();
						String COLOR_MSG = listItem.get(position).get("COLOR_msg").toString();
						String DANJIA_msg = listItem.get(position).get("DANJIA").toString();
						String HY_CODE_msg = listItem.get(position).get("HY_CODE").toString();
						String HY_NAME_msg = listItem.get(position).get("HY_NAME").toString();
						// Stored in the field rather than a local so the photo button listener
						// below reads the value from this tap.
						PIC_NAME=listItem.get(position).get("PIC_NAME").toString();
  			    	 	    	 	
		    	 	 String info="";
		    	 	 info=info+"●日期："+RQ_msg+"\n";
		    	 	 info=info+"●产品编码："+IMEI_msg+"\n";
		    	 	 info=info+"●颜色："+COLOR_MSG+"\n";
		    	 	 info=info+"●单价："+DANJIA_msg+"\n";
		    	 	 info=info+"●票证："+HY_CODE_msg+"\n";
		    	 	 info=info+"●名称："+HY_NAME_msg+"\n";
		    	 	 // Only reports whether a photo name exists; the image itself is opened from
		    	 	 // the photo button.
		    	 	 info=info+"●照片："+(PIC_NAME.length()>0?"有":"无")+"\n";
		    	 	 info=info+"●备注："+listItem.get(position).get("BZ").toString();
		    	 	 new AlertDialog.Builder(ListView_cxy_xsqd_list_Activity.this)
						.setTitle("")
						.setMessage(info)
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.setNegativeButton("看照片", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
								if (PIC_NAME.length()>0) {
									// The viewer URL combines the user code saved in preferences
									// with the record's picture name.
									String user_code=getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("code", "");
									String WWW_url =config.http_https+config.PIC_SERVER+"/zdt/zzb_pic_view.jsp?"+"flag=new&CODE="+user_code+"&PIC_NAME="+PIC_NAME;
									try {
                                        config.zzb_open_url_activity(ListView_cxy_xsqd_list_Activity.this,WWW_url);
									} catch (Exception e) {									
										Toast.makeText(getApplicationContext(), "打开照片失败", Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(getApplicationContext(), "无照片", Toast.LENGTH_LONG).show();
								}
							}}).create().show();
					}
				  });
				// Returning here skips the fallback alert at the end of the method.
				return;
    	  }
      }catch(Exception e) { 
   			// Any exception thrown while parsing or binding is reported as a network problem.
   			Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
      	return;
      }
      try {
  		// Reached only when `result` lacks the "ok:" prefix; the raw reply is shown as the
  		// message.
  		showAlert(result);
  	  }catch(Exception e) { }	  
   }
    
   public void  showAlert(String mymsg){  	
	// Builds a non-cancellable alert whose single button just dismisses it.
	AlertDialog.Builder builder = new AlertDialog.Builder(ListView_cxy_xsqd_list_Activity.this);		
	builder.setMessage(mymsg)
	   .setCancelable(false)
	   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
		  }
	   });
	AlertDialog alert = builder.create();
	alert.show();	
  }
       
     
   /**
    * Returns the value after the first "&name=" up to the next '&', or null if the key is absent.
    * Example: for "&ROWIDX=3&IMEI=abc" and "IMEI", the key starts at 9, 9 + 4 + 2 = 15, and the
    * result is "abc". Only a value at the end of the line is trimmed.
    */
   public String get_zd(String token, String zd_name) {
	   String out_str=null;
	   if (token.indexOf("&"+zd_name+"=") < 0) return null;
	   String token_msg=token.substring(token.indexOf("&"+zd_name+"=")+zd_name.length()+2);
	   if (token_msg.indexOf("&") >=0) {
		 out_str=token_msg.substring(0,token_msg.indexOf("&"));
	   } else {
		 out_str=token_msg.trim();
	   }
	   return out_str;
   }
   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press that is not a key repeat closes the screen; the method returns false, so
		// the event is not marked as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				ListView_cxy_xsqd_list_Activity.this.finish();
		}
		return false;
	}	
	
}
