/*
 * Fetches a server list of recent users (request code H_ZJSY_LIST) as one text reply of
 * newline-separated `&KEY=value` rows, shows it filtered by a search box, and offers per-row call,
 * location and track actions plus customer-level buttons. onCreate reads the customer code and
 * name from the Intent, wires the buttons and starts get_addItem. Its worker thread stores the raw
 * reply in the shared result field and signals zzb_Handler, whose callback runs addItem to parse
 * result into listItem. addItem then calls sx, which copies matching rows into listItem_new and
 * binds them through the inner adapter sp_MyAdapter_spgl. Row actions index listItem_new, so their
 * positions refer to the filtered list, and call results are merged back in onActivityResult.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_zckh_zjsy_H_Activity extends Activity {
	
	private TextView msg_alert;
	
	/**
	 * Recreated by each sx() run over listItem_new; deleteItem and deleteItem_new call
	 * notifyDataSetChanged on it for every removed row, so they expect it to exist once their list
	 * holds rows.
	 */
	private sp_MyAdapter_spgl listItemAdapter;// listView的适配器
	/**
	 * Created in onCreate on the main thread without an explicit Looper, so its callback runs on
	 * the UI thread; worker code hands over outcomes as message codes through it.
	 */
	private Handler zzb_Handler;

	private int dqdq_no=0;
	private int ceng=1;
	
	private ListView list;
	/**
	 * Full parsed row list, rebuilt by addItem; each row is a HashMap with keys such as Title,
	 * msg0 to msg2, NAME, NAME_S, PHONE, ZJ_D, RQ, LA and LO.
	 */
	private ArrayList<HashMap<String, Object>> listItem=null;
	/**
	 * Rows of listItem that match the filter box; it holds the same map objects as listItem and is
	 * the list the adapter displays.
	 */
	private ArrayList<HashMap<String, Object>> listItem_new=null;
	private String caozuo_flag="";
	
	private String XTGLY="";
	private String CPLX_STR="";
	private int iiii=0;
	private ProgressBar pb;
	
	private String QSRQ="";
	private String ZZRQ="";
	private String SHBZ="";
	/**
	 * Loaded from resources in onCreate and shown when a request throws (message code 3).
	 */
	String err_msg="";
	/**
	 * Last raw server reply; written before the handler message is sent, then read by addItem,
	 * show and showAlert on the UI thread.
	 */
	String result="";
	
	String KH_CODE="";
	String QIYE_JC="";
	String ZDT_YWY_NAME="";
	
	EditText sx_str;
	Button zdt_ywy_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.qiandao_listview_activity);
		config.err_program="ListView_zckh_zjsy_Activity.java";
		// 第一步：获取窗口插入
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

			// 第二步：给根视图添加 Padding，避开系统栏区域
			// left, top, right, bottom
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

			// 返回 insets，保证传播到其他子视图
			return windowInsets;
		});

		//取消/返回按钮
		Button button = (Button) findViewById(R.id.title_left);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				
			}
		});
		
		//标记按钮
		Button button_bj = (Button) findViewById(R.id.title_center);
		Button button_sc = (Button) findViewById(R.id.title_right);
		button_sc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		caozuo_flag=this.getIntent().getStringExtra("form");
		
		button_bj.setText("最近使用H的用户");
		
		msg_alert=(TextView)findViewById(R.id.msg_alert);
		
		QSRQ=this.getIntent().getStringExtra("QSRQ");
		ZZRQ=this.getIntent().getStringExtra("ZZRQ");
		XTGLY=this.getIntent().getStringExtra("XTGLY");
		KH_CODE=this.getIntent().getStringExtra("KH_CODE");
		// KH_CODE and QIYE_JC fall back to "" when the extra is absent, so later length checks and
		// URL building never see null.
		if (KH_CODE==null)KH_CODE="";
		QIYE_JC=this.getIntent().getStringExtra("QIYE_JC");
		if (QIYE_JC==null)QIYE_JC="";
		ZDT_YWY_NAME=this.getIntent().getStringExtra("ZDT_YWY_NAME");
		
		err_msg=this.getString(R.string.net_err).toString();
		
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		// Message codes: 1 means an "ok:" list reply for addItem, 2 a non-ok reply whose text is
		// shown, 3 a thrown request showing err_msg, 8 a successful takeover, 9 the summary from
		// show(). Every branch ends by hiding the progress bar and returning true.
		zzb_Handler = new Handler(new Handler.Callback() { //实现Handler的handleMessage方法更新UI
		    @Override
		    public boolean handleMessage(Message msg) {
		    	setProgressBarIndeterminateVisibility(false); 
				if (msg.what == 1) {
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
				else if (msg.what==8) { 
					// After the server accepts the claim, the logged-in user's stored user_name
					// becomes the shown manager, and the field is updated too so the next click
					// offers the right prompt.
					ZDT_YWY_NAME=getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS).getString("user_name", "");
					zdt_ywy_name.setText(ZDT_YWY_NAME);
					try {
						showAlert("您已成为该客户的经理，请及时联系、维护，客户在自己的软件中，能查到您的联系方式，可能随时联系，请确保通信畅通。\n\n在 “我的客户” 功能中，可查到您维护的所有客户。");
					} catch (Exception e) {
					}
				} 
				else if (msg.what==9) { 
					show();
				} 
 
				pb.setVisibility(View.GONE);
				return true;
			}
		});
		
		((LinearLayout) this.findViewById(R.id.ll)).setVisibility(View.VISIBLE);
		
		// Both follow-up buttons pass the same pair of extras, the short customer name as KH_NAME
		// and the code as CODE, to their screens.
		Button kh_gz_list = (Button) this.findViewById(R.id.kh_gz_list);
		kh_gz_list.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ListView_zckh_zjsy_H_Activity.this,zdt_list_kh_genzong_Activity.class);
				intent.putExtra("KH_NAME", QIYE_JC);
				intent.putExtra("CODE", KH_CODE);
				startActivity(intent);
			}
		});
		
		
		Button kh_gz_set = (Button) this.findViewById(R.id.kh_gz_set);
		kh_gz_set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ListView_zckh_zjsy_H_Activity.this,zdt_kh_genzong_Activity.class);
				intent.putExtra("KH_NAME", QIYE_JC);
				intent.putExtra("CODE", KH_CODE);
				startActivity(intent);
			}
		});
		
		
		
		zdt_ywy_name = (Button) this.findViewById(R.id.zdt_ywy_name);
		// This null guard must run before the click listener below reads ZDT_YWY_NAME.length().
		if (ZDT_YWY_NAME==null)ZDT_YWY_NAME= "";
		
		zdt_ywy_name.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The prompt depends on whether a manager name is known; either way
				// showAlert_zdt_ywy_name sends the claim request only if the user confirms.
				if (ZDT_YWY_NAME.length()>0) showAlert_zdt_ywy_name("此客户当前由 "+ZDT_YWY_NAME+" 维护，要抢过来吗？");
				else showAlert_zdt_ywy_name("此客户当前无人维护，要抢过来吗？");
			}
		});

		sx_str=(EditText)findViewById(R.id.sx_str);
		//增加文本框变化事件自动筛选
		sx_str.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
										int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
											int after) {

			}

			@Override
			public void afterTextChanged(Editable es) {
				// Each edit re-runs the filter; exceptions are swallowed so typing never ends the
				// activity.
				try {
					sx();
				} catch (Exception e) {
				}
			}
		});

		Button get_kh_zd = (Button) this.findViewById(R.id.get_kh_zd);
		get_kh_zd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 显示网页
				String Msession = ListView_zckh_zjsy_H_Activity.this.getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession",	"");
				String Dword = "KH_CODE=" +KH_CODE+   "&Msession=" + Msession;
				String strURL = config.http_https
						+ config.get_ZDT_SERVER(ListView_zckh_zjsy_H_Activity.this.getApplicationContext())
						+ "/zdt/zzb_fee.jsp?" + Dword;
				Uri uri = Uri.parse(strURL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ListView_zckh_zjsy_H_Activity.this.startActivity(intent);
			}
		});


		// Initial load; the list appears only after the worker thread replies through zzb_Handler.
		get_addItem();


	}

	/**
	 * Acts only on replies starting with "ok:"; any other result leaves the screen unchanged.
	 */
	private void show() {
		//显示信息
		if (result == null)
			result = "";
		 String QIYE_QC="";
		 String BZ="";
		 String FEE_ZK="";
		 String FEE_DJ="";
		 String BB="";
		 String TEST_TS="";
		 String YYTS="";
		 String FEE_FS="";
		 String BBSM="";
		 String FEE_RQ="";
		 // This local shadows the field, so show() never changes the manager name kept by the
		 // activity.
		 String ZDT_YWY_NAME="";
		 String ZC_RQ="";
		 String YE="";

		 String SY_FEE="";//上月
		 String BY_FEE="";//本月
		 String JM_FEE="";//缓免
		 String jm_flag="";
		 String JM_SM="";//缓免说明

		 if (result.startsWith("ok:")) {

			 QIYE_QC=get_zd(result, "QIYE_QC");
			 BZ=get_zd(result, "BZ");
			 YE=get_zd(result, "ZHYUE");
			 ZC_RQ=get_zd(result, "ZC_RQ");
			 TEST_TS=get_zd(result, "TEST_TS");
			 YYTS=get_zd(result, "YYTS");
			 FEE_DJ=get_zd(result, "FEE_DJ");
			 FEE_ZK=get_zd(result, "FEE_ZK");
			 int kc=0;
			 try {
				 kc=Integer.parseInt(get_zd(result, "FEE_FS"));
			 } catch (Exception e) {
			 }
			 int bb=0;
			 // A missing BB field makes get_zd return null and parseInt throw, so bb stays 0 and
			 // the first label is shown; a value such as 3 matches no branch and leaves BBSM
			 // empty.
			 try {
				 bb=Integer.parseInt(get_zd(result, "BB"));
			 } catch (Exception e) {
			 }
			 BBSM="";
			 if (bb==0)BBSM="普及版";
			 if (bb==1)BBSM="专业版";
			 if (bb==2)BBSM="定位版";
			 int sjtb=0;
			 try {
				 sjtb=Integer.parseInt(get_zd(result, "SJTB"));
			 } catch (Exception e) {
			 }
			 SY_FEE=get_zd(result, "SY_FEE");
			 BY_FEE=get_zd(result, "BY_FEE");
			 JM_FEE=get_zd(result, "JM_FEE");
			 JM_SM=get_zd(result, "JM_SM");
			 jm_flag=get_zd(result, "jm_flag");
			 FEE_RQ=get_zd(result, "FEE_RQ");
			 ZDT_YWY_NAME=get_zd(result, "ZDT_YWY_NAME");

			 // Missing fields print as "null", because get_zd returns null and Java string
			 // concatenation turns null into "null".
			 showAlert(   QIYE_QC
					 +"\n客户经理："+ZDT_YWY_NAME
							 +"\n注册日期："+ZC_RQ
							 +"\n版本"+BBSM
							 +"\n剩余试用天数："+TEST_TS
							 +"\n计费日期："+FEE_RQ
							 +"\n余额："+YE
							 +"\n上月计费："+SY_FEE
							 +"\n本月计费："+BY_FEE
							 +"\n减免："+JM_FEE
							 +"\n说明："+JM_SM
			 );
		 }
	}
	 
	/**
	 * Runs the list request on a new thread and reports through zzb_Handler: code 1 for an "ok:"
	 * reply, 2 for any other reply, 3 when httpPOST throws.
	 */
	protected void get_addItem() {
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				// 传送参数
				String Msession = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession",	"");;
				// Only the session and the operation code carry values; the date, flag, admin and
				// customer parameters are sent empty.
				String param = "Msession=" + Msession + "&CZ="
						+ "H_ZJSY_LIST" + "&QSRQ="+ "" + "&ZZRQ="
						+ "" + "&SHBZ="+ "" + "&XTGLY="+ "" + "&KH_CODE="
						+ "";

				String strURL = config.http_https	+ config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml3.jsp?" + param;
				Message msg = new Message();
				try { 
						// result is assigned before sendMessage, so the handler reads this reply
						// and not an older one.
						String s=config.httpPOST(strURL, "");result=s;
						//无网络异常和文件读写权限问题，执行
						if (s.startsWith("ok:"))msg.what = 1;
						else msg.what = 2;
				} catch (Exception e) {
					msg.what = 3;
				}
				zzb_Handler.sendMessage(msg);
			}
		}.start();
	}
	
	   /**
	    * Removes rows from the end until the list is empty, re-reading the size on each pass; with
	    * 3 rows it removes indexes 2, 1 and 0.
	    */
	   private void deleteItem() {
	        for (int i = listItem.size();i>0;i=listItem.size()) {
	        	listItem.remove(i-1);
	        	listItemAdapter.notifyDataSetChanged();
	        }
	    } 
	private void addItem() {
		// Clearing first means a reload replaces the rows instead of appending to them.
		if (listItem != null) {
			deleteItem();
		}

		// cw 记录出错时的进度，附在错误提示后
		String cw="111";
		
		try {
				if (result.startsWith("ok:")) {
				} else {
					try {
						showAlert(result);
					} catch (Exception e) {
					}
					return;
				}

				// Each newline-separated line is one record; the "ok:" prefix sits in the first
				// token.
				StringTokenizer st = new StringTokenizer(result, "\n");

				list = (ListView) findViewById(R.id.ListView01);
				// 生成动态数组，加入数据
				listItem = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map;
				cw="222";

				int sum=0,sum_y=0;
				while (st.hasMoreTokens()) {

					try {
						String ls_all = st.nextToken();
						// Lines under 20 characters are skipped as non-records; a bare "ok:" line,
						// for example, is dropped here.
						if (ls_all.length()<20)continue;

						String YWY_NAME=get_zd(ls_all, "NAME");
						String NAME_S=get_zd(ls_all, "NAME_S");
						String USER_LB=get_zd(ls_all, "USER_LB");
						String ZC_D=get_zd(ls_all, "ZC_D");

						String msg2="账号"+get_zd(ls_all, "NAME")+"-"+NAME_S+"-登"+get_zd(ls_all, "LOGIN_CS")+"次";
						String msg3=get_zd(ls_all, "LA");//当前纬度
						String msg4=get_zd(ls_all, "LO");//当前经度

						String msg5=get_zd(ls_all, "PHONE");
						String msg6=get_zd(ls_all, "ZJ_D");

						String ZDT_ZJLX_D=get_zd(ls_all, "ZT_S");
						String ZDT_ZJLX_MSG=get_zd(ls_all, "CODE")
								+" - "+get_zd(ls_all, "P_NAME")
								;
						String msg8=get_zd(ls_all, "IMEI");
						String msg9=get_zd(ls_all, "WDWZ");
						String msg10=get_zd(ls_all, "SYSC");
						// These later reads replace the values taken from ZT_S and CODE/P_NAME, so
						// the ZDT_ZJLX_D and ZDT_ZJLX_MSG fields decide what is shown, and they
						// become null when absent.
						ZDT_ZJLX_D=get_zd(ls_all, "ZDT_ZJLX_D");
						ZDT_ZJLX_MSG=get_zd(ls_all, "ZDT_ZJLX_MSG");
						String ver=get_zd(ls_all, "VER");
						String Client_rq=get_zd(ls_all, "CLIENT_RQ");
						String ROWID_str="";
						cw="333";

						if (ZC_D==null)ZC_D="";

							// sum_y counts rows whose registration field starts with ZZRQ and
							// becomes the numerator of the title count.
							if (ZC_D.startsWith(ZZRQ))sum_y++;

							map = new HashMap<String, Object>();	
							// For the second row with USER_LB "A", ZC_D "X" and VER "3" the title
							// is "2 - A :X v3"; the running number keeps titles distinct, which
							// onActivityResult relies on when matching rows.
							map.put("Title", (sum+1)+" - "+USER_LB+" :"+ZC_D+" v"+ver);
							map.put("RQ", ZC_D);
							map.put("NAME", YWY_NAME);
							map.put("NAME_S", NAME_S);
							map.put("Client_rq", Client_rq);

							map.put("PHONE", msg5);
							map.put("ZJ_D", msg6);

							map.put("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);

							map.put("msg0", msg2);
							map.put("msg1", msg9);
							// msg2 always contains "-联系：" after SYSC; onActivityResult cuts at the
							// first '-' to swap in a new contact note.
							map.put("msg2", msg10+"-联系："+ZDT_ZJLX_D+ZDT_ZJLX_MSG);
							map.put("ROWID", ROWID_str);
							
							map.put("LA", msg3);
							map.put("LO", msg4);

							listItem.add(map);

							sum++;
							cw="333";
				
					} catch (Exception e) {
						// Rethrowing hands any row failure to the outer catch, which shows the
						// toast with the cw marker.
						throw e;
					}
				}
				
				cw="444";
				Button btn_title = (Button) ListView_zckh_zjsy_H_Activity.this.findViewById(R.id.title_center);
				// With QIYE_JC "ABC", 4 rows and 1 date match the title reads "ABC：1/4".
				if (QIYE_JC.length()>0)btn_title.setText(QIYE_JC+"："+sum_y+"/"+sum); 
				else 
				btn_title.setText("使用人数:"+sum_y+"/"+sum);

				cw="555";
				if (sum<=0) {
					Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show(); 
				}
				// Display always goes through sx, so an existing filter text is applied to freshly
				// loaded rows.
				sx();
				return;
			
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "出现网络问题"+cw, Toast.LENGTH_LONG).show(); 
			return;
		}  

	}

	
 protected void sx() { 
	 // Both the filter and the row fields are upper-cased, so matching ignores case: "ab" matches
	 // NAME "xAB1".
	 String sx=sx_str.getText().toString().toUpperCase();
	 //----------------生成动态数组，加入数据----------------------  
    listItem_new = new ArrayList<HashMap<String, Object>>(); 

	 //-----------------------添加数据--------------
	 if (listItem!=null) {
		 HashMap<String, Object> map;
		 deleteItem_new();
		 for (int i = 0; i < listItem.size(); i++) {
			 boolean match = true;
			 //筛选
			 if (sx.length()>0) {
				 // Missing map values count as "", so a row lacking one field can still match on
				 // another; Title is read without this guard because addItem sets it on every row.
				 String name = listItem.get(i).get("NAME")==null?"":listItem.get(i).get("NAME").toString().toUpperCase();
				 String name_s = listItem.get(i).get("NAME_S")==null?"":listItem.get(i).get("NAME_S").toString().toUpperCase();
				 String phone = listItem.get(i).get("PHONE")==null?"":listItem.get(i).get("PHONE").toString().toUpperCase();
				 String Client_rq = listItem.get(i).get("Client_rq")==null?"":listItem.get(i).get("Client_rq").toString().toUpperCase();

				 String Title = listItem.get(i).get("Title").toString().toUpperCase();
				 // A row is dropped only if none of NAME, PHONE, NAME_S, Client_rq and Title
				 // contains the filter; an empty filter keeps every row.
				 if (name.indexOf(sx) < 0&&phone.indexOf(sx) < 0&&name_s.indexOf(sx) < 0
						 &&Client_rq.indexOf(sx) < 0
						 &&Title.indexOf(sx) < 0
				 )match = false;
			 }

			 if (match) {
				 map = new HashMap<String, Object>();
				 // The same map object is added, so a change through either list affects one
				 // shared row.
				 map = listItem.get(i);
				 listItem_new.add(map);
			 }

			 // The key and view-id arrays are stored by the adapter, but getView reads the row
			 // keys and view ids directly.
			 listItemAdapter = new sp_MyAdapter_spgl(this,//上下文;		
					 listItem_new,//需要绑定的数据;
					 R.layout.listview_kq_wdlb_item,//每一行的布局;					 
					 //动态数组中的数据源的键对应到定义布局的View中;
					 new String[] {"Title", "msg0", "msg1","msg2","LA","LO","ROWID"},
					 new int[] {R.id.title,R.id.msg0, R.id.msg1,R.id.msg2,R.id.LA,R.id.LO,R.id.ROWID}
			 );
			 list.setAdapter(listItemAdapter);				
			 //添加并且显示;
			 list.setOnItemClickListener(new OnItemClickListener() {
				 @Override
				 public void onItemClick(AdapterView<?> parent, View view,
										 int position, long id) {
					 //position 就是listView中的item在listView中的位置。
					 call_phone(position);
				 }
			 });
			 list.setAdapter(listItemAdapter);				
			 //添加并且显示;
			 list.setOnItemClickListener(new OnItemClickListener() {									
				 @Override
				 public void onItemClick(AdapterView<?> parent, View view,int position, long id) {				
					 //position 就是listView中的item在listView中的位置。				     
					 call_phone(position);				     
				 }									
			 });	   						
			 listItemAdapter.notifyDataSetChanged();
		 }
	 }


	 
}

	private void deleteItem_new() {
		if (listItem_new!=null)
		{
			// Same end-first removal as deleteItem, applied to the filtered list.
			for (int i = listItem_new.size();i>0;i=listItem_new.size()) {
				listItem_new.remove(i-1);
				listItemAdapter.notifyDataSetChanged();
			}
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Only RESULT_OK is handled; cancelled child screens change nothing.
	    if (resultCode == Activity.RESULT_OK) {

	    	QSRQ=intent.getStringExtra("QSRQ");
	    	ZZRQ=intent.getStringExtra("ZZRQ");
	    	SHBZ=intent.getStringExtra("SHBZ");
	    	
	    	// A QSRQ extra means new date values; addItem then re-parses the stored result with
	    	// them, with no new request.
	    	if (QSRQ!=null) {
	    		addItem();
	    		return;
	    	}
	    		
	        // Otherwise this is the call screen's reply: "position" is the string call_phone sent,
	        // an index into listItem_new, and parseInt throws if it is missing.
	        String idx = intent.getStringExtra("position");
	    	String call_msg = intent.getStringExtra("call_msg");
	    	
	    	int i=Integer.parseInt(idx);
			// A fresh map copies the row's fields and swaps in the returned call note as
			// ZDT_ZJLX_MSG and in msg2.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Title", listItem_new.get(i).get("Title"));
			
			map.put("NAME", listItem_new.get(i).get("NAME"));
			map.put("PHONE", listItem_new.get(i).get("PHONE"));
			map.put("ZJ_D", listItem_new.get(i).get("ZJ_D"));

			map.put("msg0", listItem_new.get(i).get("msg0"));
			map.put("msg1", listItem_new.get(i).get("msg1"));
			String msg2=listItem_new.get(i).get("msg2").toString();
			
			map.put("ZDT_ZJLX_MSG", call_msg);
			// With msg2 "12-联系：old" and call_msg "new" this gives "12-联系：new"; addItem always
			// writes a '-' into msg2, so indexOf finds one.
			msg2=msg2.substring(0, msg2.indexOf("-"))+"-联系："+call_msg; 
			map.put("msg2", msg2);
			map.put("ROWID", "");
			map.put("LA", listItem_new.get(i).get("LA"));
			map.put("LO", listItem_new.get(i).get("LO"));
			
			map.put("Client_rq", listItem_new.get(i).get("Client_rq"));
			map.put("NAME_S", listItem_new.get(i).get("NAME_S")); // kept for sx() and the track button
			map.put("RQ", listItem_new.get(i).get("RQ"));

			// Removing and re-inserting at i keeps the row at the same place on screen.
			listItem_new.remove(i);		
			listItemAdapter.notifyDataSetChanged();
			listItem_new.add(i, map);
			listItemAdapter.notifyDataSetChanged();	    	
	        
			String title_str=listItem_new.get(i).get("Title").toString();
			i=0;
			// listItem holds the old map, so every entry whose Title equals the edited row's is
			// replaced; this keeps the new note when the filter is run again.
			while (i<listItem.size()) {
				String ss=listItem.get(i).get("Title").toString();
				if (ss.equals(title_str))
				{
					listItem.remove(i);
					listItem.add(i, map);
				}
				i++;
			}
			
			}           
		}	    	

    /**
     * Shows location feedback for a filtered row: LA shorter than 3 characters means no location,
     * otherwise LA is parsed as an int, and a decimal value such as "31.25" throws
     * NumberFormatException and reaches the catch branch.
     */
    public void map_show(int selectID) {
	    String title = "";
		title = (String) listItem_new.get(selectID).get("Title");

		String CPLX = "";
		CPLX = (String) listItem_new.get(selectID).get("msg0");

		String LA = "";
		LA = (String) listItem_new.get(selectID).get("LA");

		String LO = "";
		LO = (String) listItem_new.get(selectID).get("LO");

		
		if (LA==null)LA="";
		if (LA.length()<3){
			Toast.makeText(getApplicationContext(), "无位置数据。", Toast.LENGTH_LONG).show(); 
			return;
		}
		
		try {
			int f=Integer.parseInt(LA);
			
			Toast.makeText(config.context, ".baidu.map_qd_view_Overlay7", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "该客户使用的手机定位性能可能较差，无定位记录。", Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "该客户使用的手机定位性能可能较差，无定位记录。", Toast.LENGTH_LONG).show();
		}
	}
    
    
    
    /**
     * Binds rows from the list given at construction into recycled item views, keeping their
     * widgets in a ListItemView stored as the view tag.
     */
    public class sp_MyAdapter_spgl extends BaseAdapter {
	 private Context context = null;
	 private ArrayList<HashMap<String, Object>> list = null;
	 private LayoutInflater listContainer;// 视图容器
	 private int[] ItemIDs;
	 private String[] flag;
	 private int layoutID;
	 private boolean[] hasChecked;
	 
	 public sp_MyAdapter_spgl(Context context,
			 ArrayList<HashMap<String, Object>> list,
			 int layoutID,String [] flag,int [] itemIds) {
		 this.context = context;
		 listContainer = LayoutInflater.from(context);
		 this.list = list;
		 this.layoutID=layoutID;
		 this.flag=flag;
		 ItemIDs=itemIds;
		 // hasChecked is sized to the row count at construction time.
		 hasChecked=new boolean[getCount()];
	 }	 
	 
	 @Override
	 public int getCount() {		
		 return list.size();
	 }	
		 
	 @Override
	 public Object getItem(int position) {		  
		 return 0;
	 }	
	 
	 @Override
	 public long getItemId(int position) {		  
		 return 0;
	 }	
	 
	 public final class ListItemView {
		 public TextView title;
		 public TextView msg0;
		 public TextView msg1;
		 public TextView msg2;
		 public TextView ROWID;
		 public TextView LA;
		 public TextView LO;
		 public ImageButton imageButton;
		 public ImageButton image_gj;
	 }
	 
	 @Override
		public View getView(final int selectID, View convertView, ViewGroup parent) {
			final ListItemView listItemView;

			// A layout is inflated only for a new view; a recycled view brings its ListItemView
			// back through getTag.
			if (convertView == null) {
				listItemView = new ListItemView();// 获取list_item布局文件的视图

				convertView = listContainer.inflate(
						R.layout.listview_kq_wdlb_item, null);
				// 获取控件对象
				listItemView.title = (TextView) convertView
						.findViewById(R.id.title);
				listItemView.msg0 = (TextView) convertView
						.findViewById(R.id.msg0);
				listItemView.msg1 = (TextView) convertView
						.findViewById(R.id.msg1);
				listItemView.msg2 = (TextView) convertView
						.findViewById(R.id.msg2);
				
				listItemView.ROWID = (TextView) convertView
						.findViewById(R.id.ROWID);
				listItemView.LA = (TextView) convertView
						.findViewById(R.id.LA);
				listItemView.LO = (TextView) convertView
						.findViewById(R.id.LO);

				listItemView.imageButton = (ImageButton) convertView
						.findViewById(R.id.image_butt);

				listItemView.image_gj = (ImageButton) convertView
						.findViewById(R.id.image_gj);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// Values are cast to String; addItem and onActivityResult store only Strings or null,
			// and null sets empty text.
			listItemView.title.setText((String) list.get(selectID).get("Title"));
			listItemView.msg0.setText((String) list.get(selectID).get("msg0"));
			listItemView.msg1.setText((String) list.get(selectID).get("msg1"));
			listItemView.msg2.setText((String) list.get(selectID).get("msg2"));
			listItemView.ROWID.setText((String) list.get(selectID).get("ROWID"));
			listItemView.LA.setText((String) list.get(selectID).get("LA"));
			listItemView.LO.setText((String) list.get(selectID).get("LO"));

			// Listeners are reattached on every getView, so a recycled view acts on the row it
			// currently shows.
			listItemView.imageButton.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					map_show(selectID);

				}
			});

			listItemView.msg1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					call_phone(selectID);
				}
			});
			listItemView.image_gj.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String zc_rq=(String)listItem_new.get(selectID).get("RQ"); 
					if (zc_rq==null)zc_rq="";
					// The date is cut before the first '-' found past index 0, so "A - B" becomes
					// "A"; a value without such a '-' is passed whole.
					if (zc_rq.indexOf("-")>0)zc_rq=zc_rq.substring(0, zc_rq.indexOf("-")).trim();
					String YWY_NAME=(String)listItem_new.get(selectID).get("NAME");
					Intent intent = new Intent();
					intent.setClass(ListView_zckh_zjsy_H_Activity.this, list_gps_10f_Overlay.class);
					intent.putExtra("zhuyi", "");
					intent.putExtra("form", "");
					intent.putExtra("RQ", zc_rq);
					intent.putExtra("YWY_NAME", YWY_NAME);
					intent.putExtra("name_s", (String)listItem_new.get(selectID).get("NAME_S"));
					
					startActivity(intent);
				}
			});

			return convertView;
		}
	 	}
    

    
    /**
     * Opens the call screen with the row's phone, contact note and a summary text, and request
     * code 1; the position string comes back in onActivityResult, which updates that row.
     */
    public void call_phone(int selectID) {

		Intent intent = new Intent();
		intent.setClass(ListView_zckh_zjsy_H_Activity.this, call_phone_Activity.class);
		intent.putExtra("phoneNum", (String) listItem_new.get(selectID).get("PHONE"));
		
		intent.putExtra("ZDT_ZJLX_MSG", (String) listItem_new.get(selectID).get("ZDT_ZJLX_MSG"));
		
		intent.putExtra("CZ", "ZDT_CALL_ZCKH_MSG");
		intent.putExtra("CODE", KH_CODE);
		intent.putExtra("KH_NAME", (String) listItem_new.get(selectID).get("NAME"));
		intent.putExtra("MSG",
				(String) listItem_new.get(selectID).get("Title") + "\n"
						+ (String) listItem_new.get(selectID).get("msg0")+ "\n"
								+ (String) listItem_new.get(selectID).get("msg1")+ "\n"
										+ (String) listItem_new.get(selectID).get("msg2")
										   +"\n最近使用："+(String) listItem_new.get(selectID).get("ZJ_D")    
										   +" 客户端日期："+(String) listItem_new.get(selectID).get("Client_rq")
		);
		intent.putExtra("position", "" + selectID);
		startActivityForResult(intent, 1);

	}

/**
 * Confirmation dialog for claiming the customer: on yes it posts CZ=ZDT_YWY_NAME with KH_CODE to
 * zzb_ml2.jsp and sends code 8 for an "ok:" reply, 2 for any other reply and 3 if the request
 * throws.
 */
public void showAlert_zdt_ywy_name(String msg) {
	AlertDialog.Builder builder = new AlertDialog.Builder(
			ListView_zckh_zjsy_H_Activity.this);
	builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							String Msession = ListView_zckh_zjsy_H_Activity.this.getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession",	"");
							String Dword = "Msession=" + Msession + "&CZ="+"ZDT_YWY_NAME"+  "&KH_CODE="
									+ KH_CODE;
							String strURL = config.http_https
									+ config.get_ZDT_SERVER(ListView_zckh_zjsy_H_Activity.this.getApplicationContext())
									+ "/zdt/zzb_ml2.jsp?" + Dword;

							
							Message msg1 = new Message();
							try {
								 String s=config.httpPOST(strURL, "");
								// Storing the reply in result lets code 2 show the server's text.
								result = s;
								// 无网络异常和文件读写权限问题，执行
								 if (s.startsWith("ok:"))
									msg1.what = 8;
								else
									msg1.what = 2;
							} catch (Exception e) {
								msg1.what = 3;
							}

							zzb_Handler.sendMessage(msg1);
						}

					})
			.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
						}
					});
	builder.create().show();
}

/**
 * Non-cancelable, so only the OK button closes it.
 */
public void showAlert(String msg) {// 警告
	AlertDialog.Builder builder = new AlertDialog.Builder(
			ListView_zckh_zjsy_H_Activity.this);
	builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
						}
					});
	builder.create().show();

}

/**
 * Extracts a field from an "&KEY=value" line: for "ok:&NAME=abc&LA=3" and "NAME", "&NAME=" is
 * found at 3, the substring from 3+4+2=9 is "abc&LA=3", and the text before the next '&' gives
 * "abc"; the '=' in the search keeps "NAME" from matching "&NAME_S=".
 */
public String get_zd(String lin, String zd) {
	String s = "";
	int i = lin.indexOf("&" + zd + "=");
	// A missing field yields null, not "", which callers either guard or print as "null".
	if (i < 0)
		return null;
	s = lin.substring(i + zd.length() + 2);
	i = s.indexOf("&");
	// Only the last field on a line is trimmed; inner values are returned as-is.
	if (i < 0)
		return s.trim();

	s = s.substring(0, i);
	return s;
}
 

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press closes the activity; held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ListView_zckh_zjsy_H_Activity.this.finish();
		}
	// Returns false for every key, so no key is reported as consumed.
	return false;
}
   
}
