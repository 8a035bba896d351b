/*
 * Loads the account rows for one customer code from the server on a worker thread and lists them
 * in a ListView that filters as the user types. The worker thread stores the reply in the shared
 * field result and posts a code to zzb_Handler: 1 rebuilds the rows through addItem, 2 and 3 show
 * the reply or a network error, and 8 refreshes the manager name after a takeover. listItem holds
 * every parsed row and listItem_new holds the filtered rows on screen; positions from the adapter,
 * call_phone, map_show and onActivityResult all index into listItem_new. Tapping a row opens
 * call_phone_Activity for a result, and the returned contact note is written back into both lists.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ListView_zckh_zjsy_Activity extends Activity {
    private int dqdq_no = 0;
    private int ceng=1;
    private ListView list;
    private sp_MyAdapter_spgl listItemAdapter;
    /**
     * Every row parsed from the last ok reply, one map per line; addItem rebuilds it and sx()
     * filters it.
     */
    private ArrayList<HashMap<String, Object>> listItem=null;
    /**
     * The filtered rows bound to the adapter; row positions from list clicks and child activities
     * refer to this list, not to listItem.
     */
    private ArrayList<HashMap<String, Object>> listItem_new=null;
    /**
     * Built in onCreate on the UI thread, so its callback runs there and may touch views; worker
     * threads only send it message codes.
     */
    private Handler zzb_Handler;
    private ProgressBar pb;
    private TextView msg_alert;

	private String caozuo_flag="";	
	private String XTGLY="";
	EditText sx_str;
	private String CPLX_STR="";
	private int iiii=0;
	
	/**
	 * The query range and SHBZ are sent with each list request; SHBZ starts empty and only
	 * onActivityResult replaces it.
	 */
	private String QSRQ="";
	private String ZZRQ="";
	private String SHBZ="";
	
	// 内部数据
	String err_msg = "";
	/**
	 * Raw server reply, written by the worker thread or the takeover dialog just before a message
	 * is sent, then read by the handler, addItem and show().
	 */
	String result = "";
	String KH_CODE = "";
	String QIYE_JC = "";
	String ZDT_YWY_NAME = "";
	Button zdt_ywy_name;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qiandao_listview_activity);

        config.err_program="ListView_zckh_zjsy_Activity.java";

        // Pads the root content view by the system bar insets so rows are not drawn under the
        // status or navigation bar; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        
        Button title_button=(Button) this.findViewById(R.id.title_left);
		title_button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v){
        		finish();
        	}
        });
		
		final Button title_out_date=(Button) this.findViewById(R.id.title_center);
		Button title_button_s=(Button) this.findViewById(R.id.title_right);
		title_button_s.setOnClickListener(new OnClickListener() {
        	public void onClick(View v){
        	}
        });
		
		
        caozuo_flag=getIntent().getStringExtra("form");
        title_out_date.setText("最近使用客户");

        msg_alert=(TextView) this.findViewById(R.id.msg_alert);
        QSRQ=getIntent().getStringExtra("QSRQ");
        ZZRQ=getIntent().getStringExtra("ZZRQ");
        XTGLY=getIntent().getStringExtra("XTGLY");
        // KH_CODE and QIYE_JC fall back to "" because later code calls length() on QIYE_JC and
        // concatenates KH_CODE into URLs and extras.
        KH_CODE=getIntent().getStringExtra("KH_CODE");
        if(KH_CODE==null){KH_CODE="";}
        
        QIYE_JC=getIntent().getStringExtra("QIYE_JC");
        if(QIYE_JC==null){QIYE_JC="";}
        
        ZDT_YWY_NAME=getIntent().getStringExtra("ZDT_YWY_NAME");
        
        err_msg=this.getString(R.string.net_err).toString();
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        // Dispatches on msg.what; the title progress indicator and pb are hidden whatever the
        // code, so every path that sends a message ends the busy state.
        zzb_Handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ListView_zckh_zjsy_Activity.this.setProgressBarIndeterminateVisibility(false);
                if (msg.what == 1) {
                	addItem();
                }else if(msg.what==2){
                	try {
                		showAlert(result);
	                } catch (Exception e) {}
                }else if(msg.what==3){
                	try {
						showAlert(err_msg);
	                } catch (Exception e) {}
				}else if(msg.what==8){
					// After a successful takeover the button shows this device's stored user_name,
					// since the current user is now the manager.
					SharedPreferences preferences=getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
					ZDT_YWY_NAME=preferences.getString("user_name", "");
					zdt_ywy_name.setText(ZDT_YWY_NAME);
					try{showAlert("您已成为该客户的经理，请及时联系、维护，客户在自己的软件中，能查到您的联系方式，可能随时联系，请确保通信畅通。\n\n在 “我的客户” 功能中，可查到您维护的所有客户。");}catch (Exception e) {}
				}else if(msg.what==9){
                	show();
				}		
                pb.setVisibility(View.GONE);
                return true;
            }
        });
        LinearLayout ll_zjsy=(LinearLayout) this.findViewById(R.id.ll);
        ll_zjsy.setVisibility(View.VISIBLE);
        
        Button kh_gz_list=(Button)this.findViewById(R.id.kh_gz_list);
        kh_gz_list.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View arg0) {
	                Intent intent = new Intent(ListView_zckh_zjsy_Activity.this, zdt_list_kh_genzong_Activity.class);
	                intent.putExtra("KH_NAME", QIYE_JC);
	                intent.putExtra("CODE", KH_CODE);
	                startActivity(intent);
			}
		});
        
        
        Button kh_gz_set=(Button)this.findViewById(R.id.kh_gz_set);
        kh_gz_set.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View arg0) {
                    Intent intent = new Intent(ListView_zckh_zjsy_Activity.this, zdt_kh_genzong_Activity.class);
                    intent.putExtra("KH_NAME", QIYE_JC);
                    intent.putExtra("CODE", KH_CODE);
                    startActivity(intent);
			}
		});
        
        
        
        zdt_ywy_name=(Button)this.findViewById(R.id.zdt_ywy_name);
        // Normalised before the listener below reads its length, so a missing extra counts as no
        // manager.
        if(ZDT_YWY_NAME==null){ZDT_YWY_NAME="";}
        zdt_ywy_name.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View arg0) {
        			// A non-empty name picks the prompt that names the current manager; an empty
        			// one picks the unassigned prompt.
        			int zcd_len=ZDT_YWY_NAME.length();
        			if(zcd_len>0){
        				showAlert_zdt_ywy_name("此客户当前由 "+ZDT_YWY_NAME+" 维护，要抢过来吗？");
        			}else{
        				showAlert_zdt_ywy_name("此客户当前无人维护，要抢过来吗？");
        			}
			}
		});
        
        
        
        sx_str=(EditText)this.findViewById(R.id.sx_str); 
        // Each edit reruns sx(), which rebuilds listItem_new from listItem; before the first reply
        // listItem is null, so sx() only resets listItem_new.
        sx_str.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					sx();
				} catch (Exception e) {}
			}
		});
        
        Button get_kh_zd=(Button)this.findViewById(R.id.get_kh_zd);
        get_kh_zd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
		    	// Opens the fee page in an external viewer, passing the stored session and KH_CODE
		    	// as query parameters.
		    	SharedPreferences preferences=getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				String Msession=preferences.getString("Msession", "");
				Uri uriuri = Uri.parse(config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_fee.jsp?KH_CODE="+KH_CODE+"&Msession="+Msession);
				Intent intent = new Intent("android.intent.action.VIEW", uriuri);
				startActivity(intent);
			}
		});		
        
        // First load; the list stays empty until the handler receives code 1.
        get_addItem();
    }
    
	/**
	 * Builds a multi-line summary from the key=value fields of result and shows it in a dialog; if
	 * result is not an ok reply nothing happens.
	 */
	private void show(){

		if(result==null){result="";}
		if(result.startsWith("ok:")){
			String result_str=result;
			String msg="";
			String QIYE_QC=get_zd(result_str,"QIYE_QC");
			String BZ=get_zd(result_str,"BZ");
			String ZHYUE=get_zd(result_str,"ZHYUE");
			String ZC_RQ=get_zd(result_str,"ZC_RQ");
			
			String TEST_TS=get_zd(result_str,"TEST_TS");
			String YYTS=get_zd(result_str,"YYTS");
			String FEE_ZK=get_zd(result_str,"FEE_ZK");
			String FEE_DJ=get_zd(result_str,"FEE_DJ");
			String FEE_FS="";
			// Round-trips through parseInt so "007" becomes "7"; a missing or non-numeric value
			// leaves FEE_FS as "".
			try{FEE_FS=Integer.parseInt(get_zd(result_str,"FEE_FS"))+"";}catch (Exception e) {}
			
			int i=0;
			// A missing or non-numeric BB leaves i at 0 and so the first label; values outside 0
			// to 2 leave BB empty.
			try{i=Integer.parseInt(get_zd(result_str,"BB"));}catch (Exception e) {}
			String BB="";
			if(i==0){BB="普及版";}
			if(i==1){BB="专业版";}
			if(i==2){BB="定位版";}
			
			String SJTB4="";
			try{SJTB4=Integer.parseInt(get_zd(result_str,"SJTB"))+"";}catch (Exception e) {}
			String SY_FEE=get_zd(result_str,"SY_FEE");
			String BY_FEE=get_zd(result_str,"BY_FEE");
			String JM_FEE=get_zd(result_str,"JM_FEE");
			String JM_SM=get_zd(result_str,"JM_SM");
			String jm_flag=get_zd(result_str,"jm_flag");
			
			msg=QIYE_QC
			+"\n客户经理："+get_zd(result_str,"ZDT_YWY_NAME")
			+"\n注册日期："+ZC_RQ
			+"\n版本"+BB
			+"\n剩余试用天数："+TEST_TS
			+"\n计费日期："+get_zd(result_str,"FEE_RQ")
			+"\n余额："+ZHYUE
			+"\n上月计费："+SY_FEE
			+"\n本月计费："+BY_FEE
			+"\n减免："+JM_FEE
			+"\n说明："+JM_SM			
			;
			showAlert(msg);
}}
		
/**
 * Runs the list request on a new thread; the reply lands in result before the message is sent, so
 * the handler reads the new value.
 */
protected void get_addItem() {
	setProgressBarIndeterminateVisibility(true);// 进度条转动,直到http队返回
	Thread thread = new Thread() {
		@Override
		public void run() {
			SharedPreferences preferences=getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
			String Msession=preferences.getString("Msession", "");
			// CZ selects the list operation, and the date range, SHBZ, XTGLY and KH_CODE narrow
			// it; values are joined into the URL as they are.
			String get_url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml3.jsp?Msession="+Msession
					+"&CZ=ZCKH_ZJSY_LIST"
					+"&QSRQ="+QSRQ
					+"&ZZRQ="+ZZRQ
					+"&SHBZ="+SHBZ
					+"&XTGLY="+XTGLY
					+"&KH_CODE="+KH_CODE
			;

				Message msg = new Message();  
				try{
					      result=config.httpPOST(get_url,"");
						// A reply starting with "ok:" gives code 1, any other reply code 2, and an
						// exception, including startsWith on a null reply, code 3.
						if(result.startsWith("ok:")){
							msg.what = 1;
						}else{
							msg.what = 2;
						}
					}catch(Exception e){
						msg.what = 3;
					}
				zzb_Handler.sendMessage(msg);
		}
	};
	thread.start();
}

/**
 * Empties listItem from the end one entry at a time, notifying the current adapter after each
 * removal; that adapter is bound to listItem_new.
 */
private void deleteItem() {
	int size = listItem.size();
	while (size > 0) {
		listItem.remove(size - 1);
		listItemAdapter.notifyDataSetChanged();
		size = listItem.size();
	}
}

/**
 * Runs on the UI thread, from the handler or onActivityResult, and parses the stored result rather
 * than fetching again; any exception during parsing ends in the network toast.
 */
private void addItem() {
	if(listItem!=null){deleteItem();}
	try{
		if(result.startsWith("ok:")){
			StringTokenizer fenxi;
			fenxi = new StringTokenizer(result, "\n");
			list = (ListView) findViewById(R.id.ListView01);
			listItem = new ArrayList<HashMap<String, Object>>();
			
			String datePrefix=ZZRQ==null?"":ZZRQ; // callers without a date (call_phone 员工, qianfee, H list) send "" or none
			// 日期的月、日补足两位
			if(datePrefix.indexOf(".")>0&&datePrefix.lastIndexOf(".")<7){
				int a=datePrefix.indexOf(".");
				datePrefix=datePrefix.substring(0, a)+".0"+datePrefix.substring(a+1);
			}
			if(datePrefix.indexOf(".")>0&&datePrefix.length()<10){
				int b=datePrefix.lastIndexOf(".");
				datePrefix=datePrefix.substring(0, b)+".0"+datePrefix.substring(b+1);
			}

			
		    
			int i=0;
			int i_max=0;
			String DM="";
			while (  fenxi.hasMoreTokens()) {
					 DM=fenxi.nextToken();
					// Lines shorter than 20 characters are skipped and counted in neither i nor
					// i_max.
					if(DM.length()<20){continue;}
					
					String NAME = get_zd(DM, "NAME");
					String NAME_S = get_zd(DM, "NAME_S");
					String USER_LB = get_zd(DM, "USER_LB");
					String RQ=get_zd(DM, "ZC_D");
					String ctime="账号"+get_zd(DM, "NAME")+"-"+NAME_S+"-登"+get_zd(DM, "LOGIN_CS")+"次";
					
					String msg0=get_zd(DM, "LA");
					String msg00=get_zd(DM, "LO");
					String msg10=get_zd(DM, "PHONE");
					String ZJ_D=get_zd(DM, "ZJ_D");
					String ZT_S=get_zd(DM, "ZT_S");
					
					String msg2=get_zd(DM, "CODE")+" - "+get_zd(DM, "P_NAME");
					String IMEI=get_zd(DM, "IMEI");
					String msg20=get_zd(DM, "WDWZ");
					String msg3=get_zd(DM, "SYSC");
					String ZDT_ZJLX_D=get_zd(DM, "ZDT_ZJLX_D");
					String ZDT_ZJLX_MSG=get_zd(DM, "ZDT_ZJLX_MSG");
					String APP_VER_STR=get_zd(DM, "VER");
					String CLIENT_RQ=get_zd(DM, "CLIENT_RQ");
					
					
					if(RQ==null){RQ="";}
					// i_max counts rows registered on the padded date; with an empty prefix every
					// row matches, because startsWith("") is true.
					if(RQ.startsWith(datePrefix)){i_max++;}
					HashMap<String, Object> map = new HashMap<String, Object>();
					
						// The 1-based row number makes each Title distinct within one reply;
						// onActivityResult relies on that to find the row again in listItem.
						map.put("Title",(i+1)+" - "+USER_LB+" :"+RQ+" v"+APP_VER_STR);	
					
					map.put("RQ",RQ);
					map.put("NAME",NAME);
					map.put("NAME_S",NAME_S);
					map.put("Client_rq",CLIENT_RQ);
					map.put("PHONE",msg10);
					map.put("ZJ_D",ZJ_D);
					
					map.put("ZDT_ZJLX_MSG",ZDT_ZJLX_MSG);
					
					
					map.put("msg0",ctime);
					map.put("msg1",msg20);
					// onActivityResult keeps the text before the first "-" of msg2 and appends a
					// new contact note, so this layout must stay in step with it.
					map.put("msg2",msg3+"-联系："+ZDT_ZJLX_D+ZDT_ZJLX_MSG);
					map.put("ROWID","");
					map.put("LA",msg0);
					map.put("LO",msg00);
					
					listItem.add(map);		
					
					i++;
			}
			
			
			// 更新显示条目数值
			Button title_out_date=(Button) this.findViewById(R.id.title_center);
			
			
			// Shows matched over total, for example 3 rows on the date out of 10 parsed gives
			// "…：3/10".
			if(QIYE_JC.length()>0){
			    title_out_date.setText(QIYE_JC+"："+i_max+"/"+i);			    
			}else{
			    title_out_date.setText("使用人数:"+i_max+"/"+i);
			}
			
			if(i<=0){
				Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();

			}
			// Reapplies the current filter text so the new rows reach the screen.
			sx();
		}else{
			try{showAlert(result);}catch (Exception e) {}			
		}

	}catch(Exception ex){
		Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
	}
}

/**
 * Keeps the rows whose NAME, PHONE, NAME_S, Client_rq or Title contains the filter text, comparing
 * both sides in upper case; an empty filter keeps every row.
 */
protected void sx() {
	String string =sx_str.getText().toString().toUpperCase();
	listItem_new=new ArrayList<HashMap<String, Object>>();
	if(listItem!=null){
		deleteItem_new();
		
	int i=0;
	while (i<listItem.size() ) {

		String NAME="";
		String NAME_S="";
		String PHONE="";
		String Client_rq="";
		String Title="";
		
		if(string.length()>0){
			NAME=listItem.get(i).get("NAME")==null?"":listItem.get(i).get("NAME").toString().toUpperCase();
			NAME_S=listItem.get(i).get("NAME_S")==null?"":listItem.get(i).get("NAME_S").toString().toUpperCase();
			PHONE=listItem.get(i).get("PHONE")==null?"":listItem.get(i).get("PHONE").toString().toUpperCase();
			Client_rq=listItem.get(i).get("Client_rq")==null?"":listItem.get(i).get("Client_rq").toString().toUpperCase();
			// Title is set for every row by addItem and onActivityResult, so it is read without a
			// null check.
			Title=listItem.get(i).get("Title").toString().toUpperCase();
		}
		
		if((string.length()<=0)
		||NAME.indexOf(string)>=0
		||PHONE.indexOf(string)>=0
		||NAME_S.indexOf(string)>=0
		||Client_rq.indexOf(string)>=0
		||Title.indexOf(string)>=0
		){
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The same map object is shared by both lists, so a change to a row's map shows in
				// listItem and listItem_new alike.
				map=listItem.get(i);
				listItem_new.add(map);
		}
		
		// The adapter is rebuilt and rebound on each pass; after the last pass it shows the whole
		// of listItem_new, and row taps go to call_phone with a filtered position.
		listItemAdapter = new sp_MyAdapter_spgl(this, listItem_new, R.layout.listview_kq_wdlb_item,new String[] { "Title","msg0", "msg1", "msg2", "LA", "LO", "ROWID" }, new int[] { R.id.title,R.id.msg0, R.id.msg1, R.id.msg2, R.id.LA,R.id.LO, R.id.ROWID });
				
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				call_phone(position);
			}
		});

		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				call_phone(position);
			}
		});
		
		listItemAdapter.notifyDataSetChanged();
		i++;
	}

}
}
	
	/**
	 * Same back-to-front clearing as deleteItem, applied to the filtered list and skipped when it
	 * is null.
	 */
	private void deleteItem_new() {
		if(listItem_new!=null){
		int size = listItem_new.size();
		while (size > 0) {
			listItem_new.remove(size - 1);
			listItemAdapter.notifyDataSetChanged();
			size = listItem_new.size();
		}}
	}
	
	/**
	 * Handles two result shapes: one carrying QSRQ sets a new range and reparses the stored reply,
	 * and any other carries a contact note for one row from call_phone_Activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			QSRQ=data.getStringExtra("QSRQ");
			ZZRQ=data.getStringExtra("ZZRQ");
			SHBZ=data.getStringExtra("SHBZ");
			if(QSRQ!=null){
				addItem(); 
			}else{
			// position is the listItem_new index that call_phone sent as text.
			int i=Integer.parseInt(data.getStringExtra("position"));
			String call_msg=data.getStringExtra("call_msg");

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Title",listItem_new.get(i).get("Title"));
			map.put("NAME",listItem_new.get(i).get("NAME"));
			map.put("PHONE",listItem_new.get(i).get("PHONE"));
			map.put("ZJ_D",listItem_new.get(i).get("ZJ_D"));
			map.put("msg0",listItem_new.get(i).get("msg0"));
			
			map.put("msg1",listItem_new.get(i).get("msg1"));
			String msg_2=listItem_new.get(i).get("msg2").toString();
			map.put("ZDT_ZJLX_MSG",call_msg);
			// Keeps the text before the first hyphen and swaps in the new note, for example
			// "abc-联系：old" with note "new" becomes "abc-联系：new".
			int k=msg_2.indexOf("-");
			map.put("msg2",msg_2.substring(0, k)+"-联系："+call_msg);
			map.put("ROWID","");
			map.put("LA",listItem_new.get(i).get("LA"));
			map.put("LO",listItem_new.get(i).get("LO"));
			map.put("Client_rq",listItem_new.get(i).get("Client_rq"));
			map.put("NAME_S",listItem_new.get(i).get("NAME_S")); // kept for sx() and the track button
			map.put("RQ",listItem_new.get(i).get("RQ"));
			// The row is replaced in place with a fresh map so its position in the filtered list
			// stays the same.
			listItem_new.remove(i);
			listItemAdapter.notifyDataSetChanged();
			listItem_new.add(i,map);
			listItemAdapter.notifyDataSetChanged();
			
			// 把 listItem 也设置了
			String title=listItem_new.get(i).get("Title").toString();
			int ii=0;
			// Finds the matching row in the full list by Title and swaps in the same new map, so a
			// later sx() does not bring back the old note.
			while(ii<listItem.size()){
				if(listItem.get(ii).get("Title").toString().equals(title)){listItem.remove(ii);
				listItem.add(ii,map);
				}
				ii++;
			}
		}}
	}
	
	/**
	 * Uses the row's LA value: shorter than 3 characters means no location, and a value that does
	 * not parse as an int, such as "31.2", gives the no-fix toasts.
	 */
	public void map_show(int id) {
			String Title=(String)listItem_new.get(id).get("Title");
			String msg0=(String)listItem_new.get(id).get("msg0");
			String lat=(String)listItem_new.get(id).get("LA");
			String lon=(String)listItem_new.get(id).get("LO");
			if(lat==null){lat="";}
			if(lat.length()<3){Toast.makeText(getApplicationContext(), "无位置数据。", Toast.LENGTH_LONG).show();return;}
			try{
				int i=Integer.parseInt(lat);
				
				
				Toast.makeText(config.context, ".baidu.map_qd_view_Overlay7",Toast.LENGTH_LONG).show();
				
			}catch (Exception e) {
				Toast.makeText(getApplicationContext(), "该客户使用的手机定位性能可能较差，无定位记录。", Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), "该客户使用的手机定位性能可能较差，无定位记录。", Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	
	/**
	 * Confirms taking over the customer; on yes the request runs inside the click callback on the
	 * UI thread, overwrites result, and reports code 8 on an ok reply, 2 otherwise, and 3 on an
	 * exception.
	 */
	public void showAlert_zdt_ywy_name(String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Message)
				.setCancelable(false)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
						SharedPreferences preferences=getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
						String Msession=preferences.getString("Msession", "");
			       		String get_url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())
			       				+"/zdt/zzb_ml2.jsp?Msession="+Msession
			       				+"&CZ=ZDT_YWY_NAME"
			       				+"&KH_CODE="+KH_CODE
			       				;
			       		
			       		Message msg = new Message();
			       		try{
			       			result=config.httpPOST(get_url,"");
			       			if(result.startsWith("ok:")){
			       				msg.what = 8;
			       			}else{
			       				msg.what = 2;
			       			}
			       		}catch(Exception e){
			       			msg.what = 3;
			       		}
			       		zzb_Handler.sendMessage(msg);
			           }
			       })
			    .setNegativeButton("否", new DialogInterface.OnClickListener() {  
			           public void onClick(DialogInterface dialog, int id) {  
			        	   
			           }  
			        });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	
	/**
	 * Non-cancellable dialog whose single button only dismisses it; the handler uses it for server
	 * replies and errors.
	 */
	public void showAlert(String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();

}
	
	
	
	 /**
	  * Returns the value after the first "&name=" up to the next "&", trimming only the last
	  * field; for "ok:&NAME=ab&PHONE=12", NAME gives "ab" and PHONE gives "12", and a field
	  * without a leading "&" gives null.
	  */
	 public String get_zd(String msg,String zdm_str){
	    	// The trailing "=" keeps a lookup for NAME from matching "&NAME_S=".
	    	int k=(msg.indexOf("&"+zdm_str+"="));
	    	String rest="";
	    	if(k<0){return null;}else{
	    		rest=msg.substring(k+1+zdm_str.length()+1);
	    		k=(rest.indexOf("&"));
	    		if(k>=0){
	    			return rest.substring(0,k);
	    		}else{
	    			return rest.trim();
	    		}
	    	}
	    }
	    /**
	     * Back without auto-repeat closes the activity; every key returns false and
	     * super.onKeyDown is not called.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	if(keyCode==KeyEvent.KEYCODE_BACK
	    			&& event.getRepeatCount()==0){
	    		finish();
	    		}
	    		return false;
	    	}
	    /**
	     * Binds the row maps to listview_kq_wdlb_item rows; getView uses fixed view ids rather
	     * than the stored flag and ItemIDs arrays.
	     */
	    public class sp_MyAdapter_spgl extends BaseAdapter {  
	    	//定义Context
	    	private Context context = null;
	    	//定义整体布局资源id
	    	private int layoutID = 0;
	    	//定义数据
	    	private ArrayList<HashMap<String, Object>> list = null;
	    	//定义列表中的Item中的各个子控件的id
	    	private int[] ItemIDs = null;
	    	private String[] flag = null;
	    	private boolean[] hasChecked = null;
	    	
	    	//定义LayoutInflater
	    	private LayoutInflater listContainer;
	    	
	    	public sp_MyAdapter_spgl(Context context,
	    						  ArrayList<HashMap<String, Object>> list,
	    						  int layoutID, String[] flag,int[] itemIDs) {
	    		super();
				this.context = context;
				listContainer = LayoutInflater.from(context);
				this.list = list;
				this.layoutID = layoutID;
				this.flag=flag;
				ItemIDs = itemIDs;
				this.hasChecked = new boolean[getCount()];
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

			/**
			 * Reuses the holder kept in the view's tag, then sets the listeners again on every
			 * bind, so a recycled view acts on its current position and not an old one.
			 */
			public View getView(final int selectID, View convertView, ViewGroup parent) {
				ListItemView listItemView = null;
				if(convertView == null){
					  listItemView = new ListItemView();
						  convertView = listContainer.inflate(R.layout.listview_kq_wdlb_item, null);
					    //获取控件对象
					    listItemView.title = (TextView) convertView.findViewById(R.id.title);
					    listItemView.msg0 = (TextView) convertView.findViewById(R.id.msg0);
					    listItemView.msg1 = (TextView) convertView.findViewById(R.id.msg1);
					    listItemView.msg2 = (TextView) convertView.findViewById(R.id.msg2);
					    listItemView.ROWID = (TextView) convertView.findViewById(R.id.ROWID);
					    listItemView.LA = (TextView) convertView.findViewById(R.id.LA);
					    listItemView.LO = (TextView) convertView.findViewById(R.id.LO);					    
					    listItemView.imageButton = (ImageButton)convertView.findViewById(R.id.image_butt);
					    listItemView.image_gj=(ImageButton)convertView.findViewById(R.id.image_gj);
					    
					    

					    //设置控件集到convertView
					    convertView.setTag(listItemView);
					  }else{
						  listItemView = (ListItemView)convertView.getTag();
					  }
					  
					  listItemView.title.setText((String) list.get(selectID).get("Title"));
					  listItemView.msg0.setText((String) list.get(selectID).get("msg0"));
					  listItemView.msg1.setText((String) list.get(selectID).get("msg1"));
					  listItemView.msg2.setText((String) list.get(selectID).get("msg2"));
					  listItemView.ROWID.setText((String) list.get(selectID).get("ROWID"));
					  listItemView.LA.setText((String) list.get(selectID).get("LA"));
					  listItemView.LO.setText((String) list.get(selectID).get("LO"));

					  
						  listItemView.imageButton.setOnClickListener(new View.OnClickListener() {
								@Override
		    					public void onClick(View arg0) {
									map_show(selectID);	
								}
							});
						  
						  
						  listItemView.msg1.setOnClickListener(new View.OnClickListener() {
								@Override
		    					public void onClick(View arg0) {
									call_phone(selectID);	
								}
							});
						  
						  
						  listItemView.image_gj.setOnClickListener(new View.OnClickListener() {
								@Override
		    					public void onClick(View arg0) {
									// Passes the part of RQ before the first hyphen, trimmed, to
									// the track screen, so "ab - cd" becomes "ab"; a hyphen at
									// index 0 leaves RQ whole.
									String caozuo_txt_1=(String) listItem_new.get(selectID).get("RQ");
									if(caozuo_txt_1==null){caozuo_txt_1="";}
									if(caozuo_txt_1.indexOf("-")>0){caozuo_txt_1=caozuo_txt_1.substring(0,caozuo_txt_1.indexOf("-")).trim();}
									String USER_NAME=(String) listItem_new.get(selectID).get("NAME");
									Intent intent_new = new Intent();
									intent_new.setClass(ListView_zckh_zjsy_Activity.this, list_gps_10f_Overlay.class);
							        intent_new.putExtra("zhuyi", "");
							        intent_new.putExtra("form", "");
							        intent_new.putExtra("RQ", caozuo_txt_1);
							        intent_new.putExtra("YWY_NAME", USER_NAME);
							        intent_new.putExtra("name_s", (String) listItem_new.get(selectID).get("NAME_S"));
							        startActivity(intent_new);
							        
								}
							});
						  
		  return convertView;
			}
			
			/**
			 * View holder kept in each row's tag, so a row's views are looked up only once, when
			 * it is inflated.
			 */
			public final class ListItemView { 
				//自定义控件集合
				public TextView title;
				public TextView msg0;
				public TextView msg1;
				public TextView msg2;
				public TextView ROWID;
				public TextView LA;
				public TextView LO;
				
				public ImageButton image_gj;
				public ImageButton imageButton;
			}
			
	    }
	    
		/**
		 * Reads the row from listItem_new and opens call_phone_Activity with request code 1; the
		 * position is sent as text so onActivityResult can update that row with the returned note.
		 */
		public void call_phone(int position) {
			String phone=(String) listItem_new.get(position).get("PHONE");
			String NAME=(String) listItem_new.get(position).get("NAME");
			String NAME_S=(String) listItem_new.get(position).get("NAME_S");
			String title=(String) listItem_new.get(position).get("Title");
				
				String msg0=(String) listItem_new.get(position).get("msg0");
				String msg1=(String) listItem_new.get(position).get("msg1");
				String msg2=(String) listItem_new.get(position).get("msg2");
				String ZJ_D=(String) listItem_new.get(position).get("ZJ_D");
				String ZDT_ZJLX_MSG=(String) listItem_new.get(position).get("ZDT_ZJLX_MSG");
				String CLIENT_RQ=(String) listItem_new.get(position).get("Client_rq");
				
				Intent intent_call = new Intent();
				intent_call.setClass(ListView_zckh_zjsy_Activity.this, call_phone_Activity.class);
				intent_call.putExtra("phoneNum", phone);
				intent_call.putExtra("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);
				intent_call.putExtra("CZ", "ZDT_CALL_ZCKH_MSG");
				intent_call.putExtra("CODE", KH_CODE);
				
				intent_call.putExtra("KH_NAME", NAME);
				// The summary joins Title, msg0, msg1 and msg2 on separate lines, followed by the
				// last-use and client dates.
				intent_call.putExtra("MSG", title+"\n"+msg0+"\n"+msg1+"\n"+msg2+"\n最近使用："+ZJ_D+" 客户端日期："+CLIENT_RQ+"");
				intent_call.putExtra("position", position+""); 
				startActivityForResult(intent_call, 1); 
		}

}
