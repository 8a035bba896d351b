/*
 * Shows a customer's field-record checklist: it fetches item lines from the server, or reuses a
 * cached copy when offline, and lets the user open each item for editing. get_ywy_rb_list gets the
 * raw text into the shared field result. It then posts a message to zzb_Handler, which runs on the
 * UI thread, caches successful text and calls show_ywy_rb_list. That method parses result into
 * listItem, which backs listItemAdapter. Rows open Edit_ywy_bfjl_Activity with their index, and
 * onActivityResult rebuilds that one row from the returned answer and picture name.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class ywy_bfjl_Activity extends Activity {
	private Handler zzb_Handler;
	private ProgressBar pb;
	private String sd_card_zzb_path;
	private ListView list;
	private SimpleAdapter listItemAdapter;
	private TextView msg_alert;
	private int dqdq_no = 0;
	private int ceng = 1;
	private ArrayList<HashMap<String, Object>> listItem = null;
	private String CPLX_STR = "";
	private int iiii = 0;
	
	String err_msg = "";
	/**
	 * Raw response text. It is written by the worker thread or the offline branch, and read only
	 * after the handler receives the matching message.
	 */
	String result = "";
	String SERVER_DATE ="";
	String KH_CODE ="";
	String WDMC ="";
	String KH_LB ="";
	/**
	 * Customer-category table read from preferences: "^"-separated entries of the form code-char
	 * "," name. show_ywy_rb_list shortens it in place while searching it.
	 */
	String KHLB_S ="";
	String kh_name_s ="";
	String KT_CODE ="";
	String LXJL ="";
	int xxxx = 0;
	String code ="";
	
	/**
	 * Location and jl_kh values taken from the launching intent and forwarded unchanged to the
	 * edit screen.
	 */
	String la,lo,jl_kh;
 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sd_card_zzb_path = config.init_zzb_sd_card_filex();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.qiandao_listview_activity);
	    config.err_program="ywy_bfjl_Activity.java";

		
		// 外延项边距适应
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
		    // Pads the content view by the system-bar insets so the title buttons and list are not
		    // drawn under the status or navigation bar. The insets are returned unconsumed.
		    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		    return insets;
		});
		
		
		Button back_bt = (Button) findViewById(R.id.title_left);
		back_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button center_bt = (Button) findViewById(R.id.title_center);
		center_bt.setText("现场记录");
		Button right_bt = (Button) findViewById(R.id.title_right);

		right_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
  
			}
		});
		SharedPreferences spref = this.getApplicationContext()
				.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		 // WDMC is used only in the empty-list alert text. KHLB_S feeds the category-title lookup.
		 WDMC =spref.getString("WDMC", "");
		 KHLB_S =spref.getString("KHLB_S", "");
		 code =spref.getString("code", "");
		 
		 getIntent().getStringExtra("name_s");
		 kh_name_s = getIntent().getStringExtra("kh_name");
		 KH_CODE = getIntent().getStringExtra("KH_CODE");
		 KT_CODE = getIntent().getStringExtra("KT_CODE");
		 // KT_CODE and LXJL default to "" so the later length() checks and extras never see null.
		 if(KT_CODE==null) KT_CODE="";
		 LXJL = getIntent().getStringExtra("LXJL");
		 if(LXJL==null) LXJL="";
		 la = getIntent().getStringExtra("la");
		 lo = getIntent().getStringExtra("lo");
		 jl_kh =  getIntent().getStringExtra("jl_kh");
		
		this.setTitle("走访"+kh_name_s); 
		
		msg_alert = (TextView)this.findViewById(R.id.msg_alert);
		err_msg =  this.getString(R.string.net_err).toString();
		
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE); 
		// A Handler created without a looper binds to the current (UI) thread's looper, so list
		// and dialog updates here run on the UI thread even when the worker thread posts. what=1
		// means usable text, 2 means the server replied without "ok:", and 3 means a network
		// failure or no cache.
		zzb_Handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				
				if (msg.what == 1) {
					SharedPreferences spref = config.context.getSharedPreferences("Sc_zf_kh",
							Activity.MODE_MULTI_PROCESS);
					
					SharedPreferences.Editor editor = spref.edit();
					// Stores the successful text with its customer code so the offline branch of
					// get_ywy_rb_list can replay it later.
					editor.putString("ywy_bfjl_str", result);
					editor.putString("kh_code", KH_CODE); // the offline branch checks the list against this key
					editor.commit();
					
					show_ywy_rb_list();
				}else if (msg.what == 2){
					try {
						// Errors from building the dialog are swallowed so the progress bar below
						// is still hidden.
						showAlert(result); 
					} catch (Exception e) {
						 
					}
				} else if (msg.what == 3) {
					try {
						showAlert(err_msg); 
					} catch (Exception e) {
						 
					}
				}
				// Runs for every message kind, so the spinner shown by get_ywy_rb_list is always
				// cleared.
				pb.setVisibility(View.GONE); 
				return true;
			}

		});

		 

		get_ywy_rb_list();
	}

	/**
	 * Empties listItem from the end one row at a time, notifying the adapter after each removal.
	 * It needs listItemAdapter to be already set.
	 */
	private void deleteItem() {
		int count_items = listItem.size();
		while (count_items > 0) {
			int last = listItem.size() - 1;
			listItem.remove(last);
			listItemAdapter.notifyDataSetChanged();
			count_items = listItem.size();
		}
	}
 
	 
	/**
	 * Fills result and reports through zzb_Handler. Both the online and offline paths end in a
	 * message rather than a direct call, so show_ywy_rb_list always runs later on the UI looper,
	 * after the current call returns.
	 */
	protected void get_ywy_rb_list() {
		  
		if (isConnect(this) ){
			pb.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					SharedPreferences spref = config.context
							.getSharedPreferences("SETTING_PREF",
									MODE_MULTI_PROCESS);
					String msession = spref.getString("Msession", "");
					String url_str = "";
					String KT_CODE_CX="";
					// The customer-type filter is added only when known, e.g. KT_CODE "A1" gives
					// "&KT_CODE=A1". Otherwise the query sends only KH_CODE.
					if(KT_CODE.length()>0) KT_CODE_CX = "&KT_CODE="+KT_CODE;
					url_str =config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?Msession="+ msession
							+"&CZ=YWY_BFJL_LIST_NEW&KH_CODE="+KH_CODE+KT_CODE_CX; 
					Message msg = new Message();
					try {
						result = config.httpPOST(url_str,"");
						// Only text starting with "ok:" is treated as a list. Any other reply is
						// shown verbatim as an alert through what=2.
						if (result.startsWith("ok:")) {
							msg.what = 1;
						}else{
						    msg.what = 2;	 
						}
				} catch (Exception e) {
					msg.what = 3;
						
					}
					zzb_Handler.sendMessage(msg);
				};
			}.start();
			
		}else{
			 Message msg = new Message();
			 // Offline path: the cache holds a single customer's text, so it is used only when its
			 // stored kh_code equals KH_CODE and the text is non-empty. Otherwise the network
			 // error is shown.
			 SharedPreferences spref=config.context.getSharedPreferences("Sc_zf_kh", Activity.MODE_MULTI_PROCESS);
			 String code_str = spref.getString("kh_code", "");
			if(code_str==null) 	code_str = "";
			if(code_str.equals(KH_CODE)){
			     result = spref.getString("ywy_bfjl_str", "");
			     if(result==null) 	result = "";
			     if(result.length()>0){
			    	 msg.what = 1;
			     }else{
			    	 msg.what = 3;
			     }
				 
			}else{
				msg.what = 3;
				  
			}
			 zzb_Handler.sendMessage(msg);
		}
		
		 
	}

	/**
	 * Returns true only when an active network exists, reports isConnected and is in the CONNECTED
	 * state. A missing service, null info or any exception gives false.
	 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
				// 获取当前网络信息
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                       if (info.getState() == NetworkInfo.State.CONNECTED) {
                      	 return true;
                          }
                       }
               }
		} catch (Exception e) {
			return false;
		}

		return false;

	}


	/**
	 * Rebuilds listItem from result. It clears the old rows, reads the header fields, resolves the
	 * category title, then parses each "\n"-separated line that contains "TX". Before showing a
	 * row it merges in any answer saved in the local table.
	 */
	private void show_ywy_rb_list() {
 
		int items = 0;

		if (listItem != null) {
			deleteItem();
		}
 
		try {
			if (result == null)
				result = "";
			// get_zd pulls the header values from the whole text. If "&KH_LB=" is absent, KH_LB
			// becomes null, and the category search below simply finds no match.
			if (result.startsWith("ok:")) {
			 KH_LB = get_zd(result,"KH_LB");
			  SERVER_DATE = get_zd(result,"SERVER_DATE");
			} else {
				Toast.makeText(this.getApplicationContext(),
						result, Toast.LENGTH_LONG).show();
				Toast.makeText(this.getApplicationContext(), result,
						Toast.LENGTH_LONG).show();
				return;
			}
			
		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
					Toast.makeText(this.getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			// Walks KHLB_S entry by entry, but only when no KT_CODE was given. Example: KHLB_S
			// "A,Retail,x^B,Shop" with KH_LB "B" skips the A entry, then sets KH_LB to "Shop" and
			// titles the screen "Shop-现场记录 － " plus SERVER_DATE. Entries whose comma is not at
			// index 1 are ignored.
			while (true) {
				if(KHLB_S.length()<=0) break;				
				int foot  = KHLB_S.indexOf("^");
				String entry ;
				if(foot<0) {
					entry = KHLB_S;
					KHLB_S="";
				}else{
					entry = KHLB_S.substring(0,foot);
					KHLB_S = KHLB_S.substring(foot+1);
				}
				
				boolean ind1 = entry.indexOf(",")==1;
				boolean ind2 = KT_CODE.length()<=0;
				
					if(ind1&ind2){
						  if(entry.substring(0,1).equals(KH_LB)){
							  KH_LB =  entry.substring(2);
							  foot = KH_LB.indexOf(",");
							  if(foot>0) KH_LB = KH_LB.substring(0,foot);
							  this.setTitle(KH_LB +"-现场记录 － "+SERVER_DATE);
							  break;
						  }
					}
				
		   }
			  // A missing or non-numeric SERVER_DATE is stored as 0.
			  int DATE_NOW =0;
			 try{
			    DATE_NOW = Integer.parseInt(SERVER_DATE);
			 }catch(Exception e){
				 
			 }
			 config.context.getSharedPreferences("SETTING_PREF_dq_date",
						MODE_MULTI_PROCESS).edit().putInt("server_dq_date", DATE_NOW).commit();
			 
			// A non-empty KT_CODE in the response replaces the one from the intent. It is then
			// used for the local lookup and passed to the edit screen.
			String KT_CODE_XX =get_zd(result, "KT_CODE");
		    if(KT_CODE_XX!=null){
		    	if(KT_CODE_XX.length()>0) KT_CODE =  KT_CODE_XX;
		    }
		    
			StringTokenizer result_st = new StringTokenizer(result, "\n");
 
			list = (ListView) findViewById(R.id.ListView01);// 获取控件id
			listItem = new ArrayList<HashMap<String, Object>>();
			while (result_st.hasMoreTokens()) { 
				String line_str = result_st.nextToken().toString();
				// The line filter is a plain substring test. A kept line is expected to carry TX
				// and PIC_FLAG, because both are dereferenced and a failure aborts the whole list
				// through the outer catch.
				if(line_str.indexOf("TX")<0) continue; 
				String TX = get_zd(line_str,"TX");   
				String XH= get_zd(line_str,"XH");
				String Title= get_zd(line_str,"TITLE");
				
				String YQ= get_zd(line_str,"YQ");
				 String PIC_FLAG= get_zd(line_str,"PIC_FLAG");
				
				 String pic_msg ="不需要";
				 // PIC_FLAG "1" marks the photo optional and "2" required. Any other value means
				 // not needed.
				 if(PIC_FLAG.equals("1")) pic_msg ="可选"; 
				 if(PIC_FLAG.equals("2")) pic_msg ="必须"; 
				 String N_XH= get_zd(line_str,"N_XH");
				 String ADAAN= get_zd(line_str,"ADAAN");
				 String BDAAN= get_zd(line_str,"BDAAN");
				 
				 String XG_FLAG= get_zd(line_str,"XG_FLAG");
	 
				  
				 String pic_name= get_zd(line_str,"PIC_NAME");
				 if(pic_name==null) pic_name = "";
				 
				//本地表中已保存的照片名和答案优先显示在列表
				try{
					DBHelper myhelper = new DBHelper(ywy_bfjl_Activity.this);
					// Quotes inside the codes are doubled by sql_str before being embedded in the
					// literal. When a row exists, its PIC_NAME and msg replace the server's
					// pic_name and BDAAN.
					String SQL = "select _id,PIC_NAME,msg from zzb_bfjl_table where KH_CODE='"+sql_str(KH_CODE)+"' and KT_CODE='"+sql_str(KT_CODE)+"' and N_XH='"+sql_str(N_XH)+"'";
					Cursor myCursor = myhelper.query(SQL);
					int cnts =myCursor.getCount(); 
				    if((myCursor!=null)&&(cnts>0)){
				    	myCursor.moveToFirst(); 
				    	 pic_name = myCursor.getString(1); 
				    	 BDAAN = myCursor.getString(2);
				    }
				    try{myCursor.close();}catch(Exception e){}
				    myhelper.close();
				}catch(Exception e){
				  
				}
				String DAAN;
			    // For TX "0", ADAAN lists option titles separated by "^0," and BDAAN holds
			    // matching "^"-separated flags. Each option flagged "1" is appended with "；".
			    // Example: ADAAN "Red^0,Green^0,Blue" and BDAAN "1^0^1" give "Red；Blue；". A
			    // separator at position 0 is skipped without using a flag, and missing flags count
			    // as "0".
			    if(TX.equals("0")){
			    	StringTokenizer BDAAN_st = new StringTokenizer(BDAAN,"^");
			    	DAAN = "";
			    	String shdrq_xx = ADAAN;	 
			    	while(shdrq_xx.length()>0){
			    		int foot = shdrq_xx.indexOf("^0,");
			    		String L_TITLE = shdrq_xx;
			    		if(foot>0){
			    			L_TITLE =shdrq_xx.substring(0,foot);
			    			shdrq_xx = shdrq_xx.substring(foot+3); 
			    		}else{
			    			if(foot==0){
			    				shdrq_xx = shdrq_xx.substring(foot+3);
			    				continue;
			    			}else{
			    				shdrq_xx = "";
			    			}
			    		}
		    			String ffff ="0"; 
			    		if(BDAAN_st.hasMoreTokens())	ffff=BDAAN_st.nextToken();
			    		if(ffff.equals("1")){
			    			DAAN =DAAN+L_TITLE+"；";
			    		}			    		
			    	}
			    }else{
			    	// For other item types, the stored answer is shown as is.
			    	DAAN = BDAAN;
			    }
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("TX", TX);	
				map.put("XH", XH); 
				map.put("N_XH", N_XH); 
				map.put("PIC_FLAG", PIC_FLAG);
				map.put("Title", XH+"-" + Title);
				map.put("YQ", YQ);
				map.put("pic_msg", pic_msg);
				map.put("pic_name", pic_name);
				map.put("msg1", "照片："+ pic_msg);
				map.put("ADAAN", ADAAN);
				map.put("BDAAN", BDAAN);
				map.put("DAAN", DAAN);
				
				map.put("XG_FLAG", XG_FLAG);
				
				// The row icon shows whether a picture name is recorded.
				if (pic_name.length() <= 0) {
					map.put("img", R.drawable.kun);
				} else {
					map.put("img", R.drawable.menu_pic_03);
					
				}
				
			 
					listItem.add(map);
			 
				items++;
				}
			
			// No line carried "TX", so the user is told how an administrator defines items instead
			// of being shown an empty list.
			if(items<=0){
				try {
					 showAlert("没有针对 <"+KH_LB +"> 定义现场记录。请系统管理员登录电脑，在“"+WDMC +"管理-->自定义现场工作记录表”中增加要提报的项目。提报后的资料请管理人员在电脑“考勤管理-》业务轨迹” 或 手机“"+WDMC +"管理-》审下级记录”功能查看审批");
				} catch (Exception e) {
					
				}
			}
		
		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
			Toast.makeText(this.getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
			return;

		}
  
		try {	 
			// Binds only the Title, YQ, msg1, DAAN and img keys to the row layout. The other keys
			// are kept in each map for the click handler and onActivityResult.
			listItemAdapter = new SimpleAdapter(this, listItem, R.layout.listview_kq_shxj_item,
					new String[] { "Title", "YQ","msg1","DAAN", "img" }, new int[] {
							R.id.title, R.id.msg0,
							R.id.msg1,R.id.msg2, R.id.image_butt });

			list.setAdapter(listItemAdapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					xxxx++;
					HashMap<String, Object> LLLL = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
					        Intent i=new Intent();
					        i.setClass( getApplicationContext() , Edit_ywy_bfjl_Activity.class); 
							i.putExtra("TX", (String) LLLL.get("TX"));
							i.putExtra("N_XH", (String) LLLL.get("N_XH"));
							i.putExtra("PIC_FLAG", (String) LLLL.get("PIC_FLAG"));
							i.putExtra("Title", (String) LLLL.get("Title"));
							i.putExtra("kh_name_s", kh_name_s);							
							i.putExtra("KH_CODE", KH_CODE);
							i.putExtra("KT_CODE", KT_CODE);
							i.putExtra("SERVER_DATE", SERVER_DATE);
							i.putExtra("YQ", (String) LLLL.get("YQ"));
							i.putExtra("pic_name", (String) LLLL.get("pic_name"));
							i.putExtra("pic_msg", (String) LLLL.get("pic_msg"));							 
							i.putExtra("ADAAN", (String) LLLL.get("ADAAN"));
							i.putExtra("BDAAN", (String) LLLL.get("BDAAN"));
							i.putExtra("XG_FLAG", (String) LLLL.get("XG_FLAG"));
							
							i.putExtra("la", la);							
							i.putExtra("lo", lo);
							i.putExtra("jl_kh", jl_kh);
							 
							
							i.putExtra("LXJL", LXJL);
							  
 
							// The row index travels as a string and must come back as the
							// "position" extra. onActivityResult uses it to pick the row to
							// replace.
							String pos= ""+ arg2;
							i.putExtra("position", pos);
							startActivityForResult(i, 1);
				}
			});
		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(), "出现网络问题",
					Toast.LENGTH_LONG).show();
			Toast.makeText(this.getApplicationContext(), "出现网络问题",
					Toast.LENGTH_LONG).show();
			return;
		}
	 
	}

	@Override
	protected void onActivityResult(int ttt, int resultCode, Intent data) {
		String PIC_NAME ="";
		
		if (data == null){
			Toast.makeText(this.getApplicationContext(),"返回数据空",Toast.LENGTH_LONG).show();
			return;
		}
	
		if ("" .equals(data)){
			Toast.makeText(this.getApplicationContext(),"返回数据空",Toast.LENGTH_LONG).show();	
			return;
		}
			
		if (resultCode == RESULT_OK) {

			int i = 0;
			// 出错时提示执行到哪一步
			int step = 0;
			String position = "";
			try {
				position = data.getStringExtra("position");
				try {
					i = Integer.parseInt(position);
				} catch (Exception e) {
					Toast.makeText(
							this.getApplicationContext(),
							"错误：position=" + position,
							Toast.LENGTH_LONG).show();
					Toast.makeText(
							this.getApplicationContext(),
							"错误：position=" + position,
							Toast.LENGTH_LONG).show();
					return;
				}


				PIC_NAME = data.getStringExtra("pic_name");
				String da_msg = data.getStringExtra("da_msg");

				if (PIC_NAME == null) {
					Toast.makeText(this.getApplicationContext(),"错误：pic_name==null",Toast.LENGTH_LONG).show();					
					Toast.makeText(this.getApplicationContext(),"错误：pic_name==null",Toast.LENGTH_LONG).show();					
					return;
				}
				if (da_msg == null) {					
					Toast.makeText(this.getApplicationContext(),"错误：da_msg==null",Toast.LENGTH_LONG).show();				
					Toast.makeText(this.getApplicationContext(),"错误：da_msg==null",Toast.LENGTH_LONG).show();				
					return;
				}
				
				step = 1;
				HashMap<String, Object> map = new HashMap<String, Object>();
				step = 10;
				if (listItem == null) step = 101;
				// These lookups are evaluated only so that a null list or an out-of-range position
				// throws while step still reads 101 or 10.
				listItem.get(i);
				step = 102;
				listItem.get(i).get("TX");
				step = 103;
				map.put("TX", listItem.get(i).get("TX"));	
				step = 11;
				map.put("XH",listItem.get(i).get("XH"));
				step = 12;
				map.put("N_XH",listItem.get(i).get("N_XH")); 
				step = 13;
				map.put("PIC_FLAG",listItem.get(i).get("PIC_FLAG"));
				step = 14;
				map.put("Title", listItem.get(i).get("Title"));
				map.put("YQ",listItem.get(i).get("YQ") );
				step = 15;
				map.put("pic_msg",listItem.get(i).get("pic_msg") );
				map.put("msg1",listItem.get(i).get("msg1") );
				step = 16;
				map.put("ADAAN",listItem.get(i).get("ADAAN") );
				// The returned answer replaces BDAAN. DAAN is recomputed from it with the same
				// option/flag rule used in show_ywy_rb_list.
				map.put("BDAAN",da_msg );
				step = 2;
				String DAAN = da_msg;
				if (((String) listItem.get(i).get("TX")).equals("0")) {
					StringTokenizer da_st = new StringTokenizer(da_msg, "^");
					String shdrq_xx = (String) listItem.get(i).get("ADAAN");
					DAAN = "";
					while (shdrq_xx.length() > 0) {
						int foot = shdrq_xx.indexOf("^0,");
						String L_TITLE = shdrq_xx;
						if (foot > 0) {
							L_TITLE = shdrq_xx.substring(0, foot);
							shdrq_xx = shdrq_xx.substring(foot + 3);
						} else {
							if (foot == 0) {
								shdrq_xx = shdrq_xx.substring(foot + 3);
								continue;
							} else {
								shdrq_xx = "";
							}
						}
						String ffff = "0";
						if (da_st.hasMoreTokens()) ffff = da_st.nextToken();
						if (ffff.equals("1")) {
							DAAN = DAAN + L_TITLE + "；";
						}
					}
				}
				step = 3;
				map.put("DAAN", DAAN);
				map.put("pic_name", PIC_NAME);
				map.put("XG_FLAG",listItem.get(i).get("XG_FLAG") );	 
				
				if (PIC_NAME.length() <= 0) {
					map.put("img", R.drawable.kun);
	 
				} else {
					map.put("img", R.drawable.menu_pic_03);
			 
				}
				step = 4;
     
			 	// The row is swapped at the same index so list order and later positions stay
			 	// unchanged.
			 	listItem.remove(i);
			 	listItemAdapter.notifyDataSetChanged();
			 listItem.add(i, map);
			     
			listItemAdapter.notifyDataSetChanged();
			}catch (Exception e) {
				
				showAlert("代码："+step+"：刷新屏幕出错，但已经正确保存:"+e+"。您的手机不稳定可能导致这个问题。该问题只影响本列表的显示（可能看起来没变化），重新进入本功能，可以看到列表已经改变。");
				return;
			 
			}

		}
	}
	 
	/**
	 * Called from the inner adapter's image button with a row index. It reads that row's values
	 * and then only displays a fixed toast.
	 */
	public void map_show(int i) {
		String L_TITLE = (String) listItem.get(i).get("Title");
		String msg = (String) listItem.get(i).get("msg0");
  	 
	    String X   = (String) listItem.get(i).get("LA");
		String Y  = (String) listItem.get(i).get("LO");
		  
		 Toast.makeText(this.getApplicationContext(),"map_qd_view_Overlay被注释",Toast.LENGTH_LONG).show();
 
	}

	/**
	 * Opens qiandao_shxj_Activity for the row's ROWID, using the same request code and position
	 * extra as the edit screen.
	 */
	public void kq_shenhe(int i) {
		 
		String ROWID = (String) listItem.get(i).get("ROWID"); 

		        Intent i_shxj=new Intent();
				i_shxj.putExtra("ROWID", ROWID);
				String pos= ""+ i;
				i_shxj.putExtra("position", pos);
				i_shxj.setClass( this , qiandao_shxj_Activity.class); 
				startActivityForResult(i_shxj, 1);	 
				    
		 

	}

	 
	/**
	 * Shows a modal, non-cancelable dialog whose single button only dismisses it.
	 */
	public void showAlert(String contents) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(contents).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		
	             
	}

	/**
	 * Doubles single quotes for use inside a SQL string literal, e.g. O'Neil becomes O''Neil. A
	 * null value becomes the text "null" through String.valueOf.
	 */
	private static String sql_str(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns the value of "&NAME=" up to the next "&", or the trimmed remainder when it is the
	 * last field. It returns null when the name is absent. For "ok:&TX=0&XH=3", XH gives "3" and
	 * TX gives "0". The leading "&" keeps XH from matching inside "&N_XH=".
	 */
	public String get_zd(String line, String zd_name) {
		String result = null;
        String tail = null;
        int index_xx=1;
        index_xx= line.indexOf("&"+zd_name+"=");
        if(index_xx<0) return result;
		tail = line.substring(index_xx
				+ zd_name.length() + 2);
        index_xx= tail.indexOf("&");
        if(index_xx>=0){
        	result =  tail.substring(0, index_xx);
        }else{
        	result = tail.trim();
        }
        return result;

	}

	/**
	 * A list adapter over the same row maps that binds Title, msg0, msg1, msg2, ROWID, LA and LO
	 * into listview_kq_shxj_item. Its image button routes to map_show, and its second image and
	 * msg2 route to kq_shenhe.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter {
		private LayoutInflater listContainer;
		private ArrayList<HashMap<String, Object>> list;
		private String[] flag;
		private int[] ItemIDs;
		private boolean[] hasChecked;
		private Context context;
		private int layoutID;

		public sp_MyAdapter_spgl(Context context,
				ArrayList<HashMap<String, Object>> data, int resource,
				String[] from, int[] to) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			list = data;
			layoutID = resource;
			flag = from;
			ItemIDs = to;

			// Sized once from the list at construction, so data must be non-null and later growth
			// is not reflected here.
			hasChecked = new boolean[getCount()];
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int arg0) {
			return 0;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int selectID, View convertView,
				ViewGroup parent) {
			ListItemView listitemview = null;

			// A new row view caches its child views in a ListItemView tag, and recycled views
			// reuse that holder.
			if (convertView == null) {
				listitemview = new ListItemView();
				convertView = listContainer.inflate(R.layout.listview_kq_shxj_item,
						null);
				listitemview.title = (TextView) convertView
						.findViewById(R.id.title);
				listitemview.msg0 = (TextView) convertView
						.findViewById(R.id.msg0);
				listitemview.msg1 = (TextView) convertView
						.findViewById(R.id.msg1);
				listitemview.msg2 = (TextView) convertView
						.findViewById(R.id.msg2);
				listitemview.ROWID = (TextView) convertView
						.findViewById(R.id.ROWID);
				listitemview.LA = (TextView) convertView.findViewById(R.id.LA);
				listitemview.LO = (TextView) convertView.findViewById(R.id.LO);

				listitemview.imageButton = (ImageButton) convertView
						.findViewById(R.id.image_butt);
				listitemview.image_shenhe = (ImageButton) convertView
						.findViewById(R.id.image_shenhe);
				convertView.setTag(listitemview);
			} else {
				listitemview = (ListItemView) convertView.getTag();
			}

			listitemview.title.setText((String) list.get(selectID).get("Title"));
			listitemview.msg0.setText((String) list.get(selectID).get("msg0"));

			listitemview.msg1.setText((String) list.get(selectID).get("msg1"));

			listitemview.msg2.setText((String) list.get(selectID).get("msg2"));

			listitemview.ROWID
					.setText((String) list.get(selectID).get("ROWID"));

			listitemview.LA.setText((String) list.get(selectID).get("LA"));
			listitemview.LO.setText((String) list.get(selectID).get("LO"));

			// Listeners are re-set on every bind so each captures the row's current index rather
			// than the index of the view's first use.
			listitemview.imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 
						map_show(selectID);
				}
			});
			
			listitemview.image_shenhe.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					kq_shenhe(selectID);

				}
			});
			
			listitemview.msg2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					kq_shenhe(selectID);

				}
			});
			
 

			return convertView;
		}

		public final class ListItemView { // 自定义控件集合
			public TextView title;
			public TextView msg0;
			public TextView msg1;
			public TextView msg2;
			public TextView ROWID;
			public TextView LA;
			public TextView LO;
			public ImageButton imageButton;
			public ImageButton image_shenhe;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first, non-repeated press of the back key closes the screen. Returning false
		// leaves the event unconsumed for default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;

	}

}
