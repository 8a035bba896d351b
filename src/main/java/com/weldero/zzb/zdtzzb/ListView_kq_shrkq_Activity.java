/*
 * Shows one person's attendance days for a date range and lets the reviewer open each day for
 * review. onCreate reads the person and range from the launching Intent and loads result-code
 * labels from the xjd_lb preferences into the static sp_kq_arr/sp_kq_value arrays. It then calls
 * get_addItem, which fetches the list on a worker thread and hands the outcome to zzb_Handler on
 * the main thread. addItem turns each reply line into a row map for sp_MyAdapter_spgl, using
 * get_zd. Tapping a row calls kq_shenhe, which starts the review screen for a result;
 * onActivityResult then rewrites that row in place, using the position it gets back.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_kq_shrkq_Activity extends Activity
{
	private Handler zzb_Handler;
	private sp_MyAdapter_spgl listItemAdapter;
	private ListView list;
	private  ProgressBar pb;
	private int dqdq_no=0;
	private TextView msg_alert;
	private int ceng=1;
	/**
	 * Rows shown in the list, one map per accepted reply line; null until the first successful
	 * reply. The adapter holds this same list, so it is edited in place and each edit is followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	private String caozuo_flag="";
	private String CPLX_STR="";
	private int iiii=0;
	/**
	 * The range and the person's names come from the launching Intent and are passed on to the
	 * server or to the screens started from here.
	 */
	private String QSRQ="";
	private String ZZRQ="";
	private String name="";
	private String name_s="";
	String err_msg="";
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qiandao_listview_activity);
		config.err_program="ListView_kq_shrkq_Activity.java";

		// Pads the root content by the system bar insets so the title bar and the list are not
		// drawn under the status or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		Button title_left= (Button)findViewById(R.id.title_left);// 标题栏返回
		title_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button title_center= (Button)findViewById(R.id.title_center);
		title_center.setText("选择人");

		Button title_right= (Button)findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);

		Intent it=getIntent();
		name=it.getStringExtra("name");
		name_s=it.getStringExtra("name_s");
		QSRQ=it.getStringExtra("QSRQ");
		ZZRQ=it.getStringExtra("ZZRQ");

		setTitle("考勤管理>审核考勤-"+name_s);
		// Text shown when the request throws, which is handler case 3.
		err_msg=getString(R.string.net_err).toString();
		pb = (ProgressBar)findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		// Created in onCreate on the main thread, so the callback runs there: what 1 parses result
		// into rows, 2 shows the server's non-ok reply as-is, 3 shows the network error text. The
		// progress bar is hidden in every case.
		zzb_Handler =new Handler(message-> {

			if (message.what == 1) {
				addItem();
			}
			else if (message.what == 2) {
				try {
					showAlert(result);
				} catch (Exception e) {
				}
			}
			else if (message.what == 3) {
				try {
					showAlert(err_msg);
				} catch (Exception e) {
				}
			}
			pb.setVisibility(View.GONE);

			return true;
		});
		// 从xjd_lb读取考勤结果列表
		listItem_kqjg= new ArrayList<HashMap<String, Object>>();
		getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
		String kq_msg = "";
		// KQJG holds records separated by ",^", each in the form "code,label,"; for example
		// "00,A,^01,B," gives 00 → "00\tA" and 01 → "01\tB". A record of one character or less is
		// skipped.
		SharedPreferences pref = this.getApplicationContext().getSharedPreferences("xjd_lb", Activity.MODE_MULTI_PROCESS);
		String KQJGtemp = pref.getString("KQJG", "");
		while (KQJGtemp.length()>0)
		{
			int iiii=KQJGtemp.indexOf(",^");
			String kq_j="";
			String kq_code="";


			// Takes the text before the next ",^" as one record; the last record has no separator
			// and takes the rest of the string.
			if (iiii>=0)
			{
				kq_j=KQJGtemp.substring(0,iiii);
				KQJGtemp=KQJGtemp.substring(iiii+2);
			}
			else
			{
				kq_j=KQJGtemp;
				KQJGtemp="";
			}

			if (kq_j.length()>1)
			{
				// 00,正常,^01,重复审核,^02,乱审核...
				iiii=kq_j.indexOf(",");
				if (iiii>=0)
				{
					kq_code=kq_j.substring(0,iiii);
					kq_j=kq_j.substring(iiii+1);
				}
				else
				{
					kq_code=kq_j;
					kq_j="";
				}
				// Only the text up to the second comma is kept as the label, which drops each
				// record's trailing comma.
				iiii=kq_j.indexOf(",");
				if (iiii>=0)
				{
					kq_msg=kq_j.substring(0,iiii);
					kq_j=kq_code;
				}
				else
				{
					kq_msg=kq_j;
					kq_j=kq_code;
				}
				// 没有第二个","时，第一个","后的剩余部分作为kq_msg
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("kq_code", kq_j);
				// The display text carries its code in front, separated by a tab.
				map.put("kq_msg", kq_j+"\t"+kq_msg);
				listItem_kqjg.add(map);
			}
		}
		// Parallel arrays: index i of sp_kq_arr is a code, and the same index of sp_kq_value is
		// its display text. addItem maps result codes through them.
		sp_kq_arr = new String[listItem_kqjg.size()];
		sp_kq_value = new String[listItem_kqjg.size()];
		for (int i = 0; i <listItem_kqjg.size(); i++)
		{
			sp_kq_arr[ i ]=listItem_kqjg.get(i).get("kq_code").toString();
			sp_kq_value[ i ]=listItem_kqjg.get(i).get("kq_msg").toString();
		}
		// Called last, so the code tables are filled before addItem can run.
		get_addItem();
		
	}
    /**
     * Static, so every instance shares the tables; each onCreate replaces them.
     */
    private static String sp_kq_arr[] ;
	private static String sp_kq_value[] ;
    private ArrayList<HashMap<String, Object>> listItem_kqjg = null;
	private void get_addItem()
	{

		pb.setVisibility(View.VISIBLE);
		// The HTTP call runs off the main thread. The reply is stored in the result field, and
		// only the outcome code travels in the Message.
		new Thread() {
			public void run() {
				String Msession="";
				SharedPreferences pref = getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);

				Msession=pref.getString("Msession","");
				// Parameters go in the query string, with the range and the name percent-encoded
				// by Uri.encode; the POST body is empty.
				String posturl=config.http_https
						+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml3.jsp?Msession="+Msession
						+"&CZ=KAOQING_LIST"
						+"&QSRQ="+Uri.encode(QSRQ)
						+"&ZZRQ="+Uri.encode(ZZRQ)
						+"&NAME="+Uri.encode(name);
				
				Message m = new Message();//你想发送一条什麽信息到主线程
				try {
					result = config.httpPOST(posturl,"");
					// Only a reply starting with "ok:" counts as success; any other reply text is
					// shown as-is by the handler.
					if (result.startsWith("ok:"))
					{
						m.what = 1;
					}
					else
					{
						m. what = 2;
					}		

				} catch (Exception e) {
					m. what = 3;
				}
				zzb_Handler.sendMessage(m);
			}
		}.start();
		
	}



	/**
	 * Empties listItem by removing from the end, one item at a time, and notifies the adapter
	 * after each removal.
	 */
	private void deleteItem()
	{
		int sl=0;
		sl=listItem.size();
		while (sl>0)
		{
			listItem.remove(sl-1);
			listItemAdapter.notifyDataSetChanged();
			sl=listItem.size();
		}
			
	}
	/**
	 * Raw reply of the last list request. It is written by the worker thread in get_addItem and
	 * read on the main thread by the handler and addItem.
	 */
	String result="";
	private void addItem() {
		// Clears the old rows first, so a repeated load does not keep rows from the previous
		// reply.
		if (listItem!=null) deleteItem();
		


		try {
			if (!result.startsWith("ok:")) 
			{
				Toast.makeText(getApplicationContext(), ""+result, Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), ""+result, Toast.LENGTH_LONG).show();
				return;
			}
			// Splits the reply into lines; StringTokenizer skips empty lines, and any line shorter
			// than 20 characters is ignored and gets no number.
			StringTokenizer st = new StringTokenizer(result, "\n");
			list= (ListView)findViewById(R.id.ListView01);
			
			listItem = new ArrayList<HashMap<String, Object>>();
			String RQ="";
			String BF_TIME_sm="";
			String SF_FEN="";
			String SH_MSG="";
			String BR_MYD="";
			String SB_TIME="";
			String SP_SX="";
			String KQ_JF="";
			String SH_JIEGUO="";
		    String SH_JIEGUO_STR="";
		    String BF_TIME_LEN="";
		    String SH_DATE="";

		    String ROWID="";


			int iiiii=0;
			while (st.hasMoreTokens()) {
	        	String line = st.nextToken();
	        	if (line.length()<20) {
	        		continue;
	        	}
				// Counts accepted lines and numbers each row's title with it; for example, the
				// third accepted line gets "3-" followed by its RQ.
				iiiii++;
				// get_zd returns null for a missing field. Only SH_JIEGUO, SH_JIEGUO_STR and
				// BF_TIME_Q are defaulted to empty here; the other text fields stay null.
				RQ=get_zd(line,"RQ");

				ROWID=get_zd(line,"XROWID");//考勤审核人记录ID
				BR_MYD=get_zd(line,"BR_MYD");
				SH_DATE=get_zd(line,"SH_DATE");
				SH_JIEGUO=get_zd(line,"SH_JIEGUO");

				if (SH_JIEGUO==null) SH_JIEGUO="";
				SH_JIEGUO_STR=get_zd(line,"SH_JIEGUO_STR");
				if (SH_JIEGUO_STR==null) SH_JIEGUO_STR="";
				SH_MSG=get_zd(line,"SH_MSG");
				SP_SX=get_zd(line,"SP_SX");
				KQ_JF=get_zd(line,"KQ_JF")	;
				SF_FEN=get_zd(line,"SF_FEN");
				SB_TIME=get_zd(line,"SB_TIME");
				String BF_TIME_Q=get_zd(line,"BF_TIME_Q");
				String BF_TIME_Z=get_zd(line,"BF_TIME_Z");
				BF_TIME_LEN=get_zd(line,"BF_TIME_LEN");

				if (BF_TIME_Q==null) BF_TIME_Q="";
				// The visit-time summary is built only when a start time is present; otherwise it
				// stays empty.
				if (BF_TIME_Q.length()>0)
				{
					BF_TIME_sm="走访时间从"+BF_TIME_Q+" - "+BF_TIME_Z+" 共："+ BF_TIME_LEN;
				}
				else
				{
					BF_TIME_sm="";
				}
				// A day with SP_SX "0" and no result gets a fixed overdue label, and being
				// non-empty it makes the row use the reviewed layout below. Any other code is
				// swapped for its label from sp_kq_value, and a code with no match stays as the
				// raw code.
				if (SP_SX.equals("0") && SH_JIEGUO.length()<1)
				{
					SH_JIEGUO="过期未审";
				}
				else
				{
					for (int i = 0; i <sp_kq_value.length; i++)
					{
						if (SH_JIEGUO.equals(sp_kq_arr[ i ]))
						{
							SH_JIEGUO=sp_kq_value[ i ];
							break;
						}
					}
				}
				
				// Each numeric field defaults to 0 when missing or not an integer, since
				// Integer.parseInt throws on both null and non-numeric text. The values are stored
				// back as strings.
				int dwd_sl_=0;
				try {
					dwd_sl_=Integer.parseInt(get_zd(line,"dwd_sl"));
				}
				catch (Exception e)
				{
			
				}

				int time_start_=0;
				try {
					time_start_=Integer.parseInt(get_zd(line,"time_start"));
				}
				catch (Exception e)
				{

				}

				int time_end_=0;
				try {
					time_end_=Integer.parseInt(get_zd(line,"time_end"));
				}
				catch (Exception e)
				{

				}

				int time_len_=0;
				try {
					time_len_=Integer.parseInt(get_zd(line,"TIME_LEN"));
				}
				catch (Exception e)
				{

				}

				int qs_dwd_sc_=0;
				try {
					qs_dwd_sc_=Integer.parseInt(get_zd(line,"qs_dwd_sc"));
				}
				catch (Exception e)
				{

				}
				String dw_yc_time_=get_zd(line,"dw_yc_time");

				



				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Title", iiiii+"-"+RQ);
				// An empty result means the day is still unreviewed, so only the prompt line is
				// filled. Otherwise the three lines show the review date, the result with points
				// and reward/penalty, and the review comment.
				if (SH_JIEGUO.length()<1)
				{
					map.put("msg0","");
					map.put("msg1","");
					map.put("msg2","点击，完成本日审核");

					
				}
				else
				{
					map.put("msg0","审核时间："+SH_DATE);
					map.put("msg1","结果："+SH_JIEGUO+"；"+BR_MYD+"分；赏罚："+SF_FEN);
					map.put("msg2","审核意见："+SH_MSG);
				}
				// These keys are not displayed; they carry the row's data to kq_shenhe and are
				// copied forward by onActivityResult.
				map.put("RQ", RQ);
				map.put("SP_SX", SP_SX);
				map.put("KQ_JF", KQ_JF);
				map.put("SH_JIEGUO_STR", SH_JIEGUO_STR);
				map.put("SH_JIEGUO", SH_JIEGUO);
				map.put("SH_JIEGUO_STR", SH_JIEGUO_STR);
				map.put("BR_MYD", BR_MYD);
				map.put("SF_FEN", SF_FEN);
				map.put("SH_DATE", SH_DATE);
				map.put("SH_MSG", SH_MSG);
				map.put("SB_TIME", SB_TIME);
				map.put("BF_TIME_sm", BF_TIME_sm);
				map.put("BF_TIME_LEN", BF_TIME_LEN);
				map.put("ROWID", ROWID);
				map.put("dwd_sl", dwd_sl_+"");
				map.put("time_start", time_start_+"");
				map.put("time_end", time_end_+"");
				map.put("TIME_LEN", time_len_+"");
				map.put("qs_dwd_sc",qs_dwd_sc_+"");
				map.put("dw_yc_time",dw_yc_time_);
				listItem.add(map);
			}
			if (iiiii<=0) 
			{
				Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
			}
			listItemAdapter = new sp_MyAdapter_spgl(this,listItem,//数据源
						R.layout.listview_kq_shrkq_item,//ListItem的XML实现
						new String[] {"Title", "msg0","msg1","msg2","ROWID"},//动态数组与ImageItem对应的子项
						new int[] {R.id.title,R.id.msg0, R.id.msg1,R.id.msg2,R.id.ROWID}//布局文件中的ID
			);
			list.setAdapter(listItemAdapter);

			// Tapping anywhere on a row opens the review screen for that position.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> av, View v, int selectID,
						long id) {

						kq_shenhe(selectID);
				}
			});
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "出现网络问题"+e, Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "出现网络问题"+e, Toast.LENGTH_LONG).show();
		}
	}

	
	// 审核页面返回后更新对应行
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only a completed review updates a row. requestCode is not checked; the only
		// startActivityForResult here uses code 1.
		if (resultCode != Activity.RESULT_OK) return;
		if (listItem == null) return;
		String qd_msg=intent.getStringExtra("qd_msg");
		String qd_type_msg=intent.getStringExtra("qd_type_msg");
		String sp_jxf_msg=intent.getStringExtra("sp_jxf_msg");
		String sp_sf_fen=intent.getStringExtra("sp_sf_fen");
		String SB_TIME=intent.getStringExtra("SB_TIME");
		String position=intent.getStringExtra("position");
		String ROWID=intent.getStringExtra("ROWID");
		String SH_JIEGUO_STR=intent.getStringExtra("SH_JIEGUO_STR");

		// position is the row index that kq_shenhe sent as a string; it indexes the current
		// listItem.
		int position_int=Integer.parseInt(position);
		String Title=(String)listItem.get(position_int).get("Title");
		String msg0="";
		String msg1="";
		String msg2="";


		msg0="审核时间：今日";
		msg1="结果："+qd_type_msg+"；"+sp_jxf_msg+"分；赏罚："+sp_sf_fen;
		msg2="审核意见："+qd_msg;
		String ROWID_0=ROWID;
		if (ROWID_0==null) ROWID_0="";
		// A returned ROWID shorter than 5 characters, or none at all, falls back to the row's
		// existing ROWID.
		if (ROWID_0.length()<5) ROWID_0=(String)listItem.get(position_int).get("ROWID");

		// A new map replaces the old one. Review fields take the returned values, the review date
		// is set to the fixed "today" text, and fields the review screen does not return are
		// copied from the old row.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Title",Title);
		map.put("msg0",msg0);
		map.put("msg1",msg1);
		map.put("msg2",msg2);
		map.put("ROWID", ROWID_0);
		map.put("RQ", (String)listItem.get(position_int).get("RQ"));
		map.put("SP_SX", (String)listItem.get(position_int).get("SP_SX"));
		map.put("KQ_JF", (String)listItem.get(position_int).get("KQ_JF"));
		map.put("BF_TIME_sm", (String)listItem.get(position_int).get("BF_TIME_sm"));
		map.put("BF_TIME_LEN", (String)listItem.get(position_int).get("BF_TIME_LEN"));

		map.put("SH_JIEGUO_STR", SH_JIEGUO_STR);
		map.put("SH_JIEGUO", qd_type_msg);
		map.put("BR_MYD", sp_jxf_msg);
		map.put("SF_FEN", sp_sf_fen);
		map.put("SB_TIME", SB_TIME);
		map.put("SH_DATE", "今日");
		map.put("SH_MSG", qd_msg);
		map.put("dwd_sl", (String)listItem.get(position_int).get("dwd_sl"));
		map.put("time_start", (String)listItem.get(position_int).get("time_start"));
		map.put("time_end", (String)listItem.get(position_int).get("time_end"));
		map.put("TIME_LEN", (String)listItem.get(position_int).get("TIME_LEN"));

		map.put("qs_dwd_sc",(String)listItem.get(position_int).get("qs_dwd_sc"));
		map.put("dw_yc_time",(String)listItem.get(position_int).get("dw_yc_time"));

		// Removing and then re-adding at the same index keeps the row's position and its numbered
		// title.
		listItem.remove(position_int);
		listItemAdapter.notifyDataSetChanged();
		listItem.add(position_int,map);
		listItemAdapter.notifyDataSetChanged();

	}
	/**
	 * Opens list_qiandao_rq_Activity for the day in that row, passing the person, the date and
	 * SP_SX.
	 */
	public void list_qiandao(int position)
	{

		String RQ=(String)listItem.get(position).get("RQ");
		String SP_SX=(String)listItem.get(position).get("SP_SX");
		Intent intent = new Intent();
		intent.setClass(ListView_kq_shrkq_Activity.this, list_qiandao_rq_Activity.class);
		intent.putExtra("NAME",name);
		intent.putExtra("RQ",RQ);
		intent.putExtra("SP_SX",SP_SX);
		startActivity(intent);

	}
	/**
	 * Copies the row's fields into the Intent for the review screen, with SP_FLAG "1" and the row
	 * index as a string. Request code 1 brings the answer back to onActivityResult.
	 */
	public void kq_shenhe(int position)
	{
		String ROWID=(String)listItem.get(position).get("ROWID");//考勤审核人记录ID
		String RQ=(String)listItem.get(position).get("RQ");
		String SP_SX=(String)listItem.get(position).get("SP_SX");
		String KQ_JF=(String)listItem.get(position).get("KQ_JF");
		Intent intent = new Intent();
		intent.putExtra("ROWID",ROWID);
		intent.putExtra("NAME",name);
		intent.putExtra("name_s",name_s);
		intent.putExtra("RQ",RQ);
		intent.putExtra("KQ_JF",KQ_JF);
		intent.putExtra("SP_FLAG","1");
		intent.putExtra("SP_SX",SP_SX);
		intent.putExtra("SH_JIEGUO_STR", (String)listItem.get(position).get("SH_JIEGUO_STR"));
		intent.putExtra("SH_JIEGUO", (String)listItem.get(position).get("SH_JIEGUO"));
		intent.putExtra("BR_MYD", (String)listItem.get(position).get("BR_MYD"));
		intent.putExtra("SB_TIME", (String)listItem.get(position).get("SB_TIME"));
		intent.putExtra("SF_FEN", (String)listItem.get(position).get("SF_FEN"));
		intent.putExtra("SH_MSG", (String)listItem.get(position).get("SH_MSG"));
		intent.putExtra("BF_TIME_sm", (String)listItem.get(position).get("BF_TIME_sm"));
		intent.putExtra("BF_TIME_LEN", (String)listItem.get(position).get("BF_TIME_LEN"));
		intent.putExtra("dwd_sl", (String)listItem.get(position).get("dwd_sl"));
		intent.putExtra("time_start", (String)listItem.get(position).get("time_start"));
		intent.putExtra("time_end", (String)listItem.get(position).get("time_end"));
		intent.putExtra("TIME_LEN", (String)listItem.get(position).get("TIME_LEN"));
		intent.putExtra("qs_dwd_sc", (String)listItem.get(position).get("qs_dwd_sc"));
		intent.putExtra("dw_yc_time", (String)listItem.get(position).get("dw_yc_time"));
		intent.putExtra("position",position+"");

		intent.setClass(ListView_kq_shrkq_Activity.this, kaoqing_shrkq_Activity.class);
		startActivityForResult(intent,1);

	}

	/**
	 * Modal message with one OK button that only closes it; setCancelable(false) stops Back from
	 * dismissing it.
	 */
	public void showAlert(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
               .setCancelable(false)
               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int id) {

                   }
               });

        AlertDialog alert = builder.create();
        alert.show();		
		
	}
	/**
	 * Returns the value of field zdm from a line of "&name=value" pairs, or null when "&zdm=" is
	 * absent. The value runs to the next "&", or to the end of the line, trimmed only in that last
	 * case, with no URL decoding. Example: in "&A=12&B=x ", A gives "12" and B gives "x". Because
	 * "=" is part of the search, asking for SH_JIEGUO does not match "&SH_JIEGUO_STR=".
	 */
	public String get_zd(String s,String zdm)
	{
		String send_head="&";
		int iiii=s.indexOf(send_head+zdm+"=");
		if (iiii<0) // 找不到zdm
		{
			return null;
		}
		// Skips the "&", the name and the "=", hence the +2.
		s=s.substring(iiii+zdm.length()+2);
		iiii=s.indexOf("&");
		if (iiii>=0) {
			s=s.substring(0,iiii);
		}
		else
		{
			s=s.trim();
		}
		return s;
	}

	/**
	 * Back without auto-repeat closes the screen. Returning false lets every key, Back included,
	 * go on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)//实现有一个监听按钮监听
	{
		
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))			
		{
			
			finish();//此处为我监听的按钮
		}
			return false;
	}
	/**
	 * Adapter over the row maps. getItem and getItemId return 0 for every position, so clicks are
	 * handled by position only.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter 
	{
		private boolean[] hasChecked; //记录每项是否被选中
		private LayoutInflater listContainer;		//视图容器
		private int layoutID;						//列表项布局文件id
		private String []flag;
		private Context context;
		private int[]  ItemIDs;
		private ArrayList<HashMap<String, Object>> list;
	       public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> list,
               int resource, String[] from, int[] to) 
	       {
	            this.context=context;
	            listContainer = LayoutInflater.from(this.context);			
				this.list = list;
				layoutID = resource;
				flag = from;
				ItemIDs = to;
				// Sized from the list's length at construction.
				hasChecked = new boolean[getCount()];
	       }
	       public int getCount() 
	       {
	            return list.size();
	       }

	       public Object getItem(int arg0)
	       {
	            return 0;
	       }
	       public long getItemId(int arg0)
	       {
	            return 0;
	       }
	       public final class ListItemView
	       {
			    public TextView title;
			    public TextView msg0;
			    public TextView msg1;
				public TextView msg2;
				public TextView ROWID;
			    public ImageButton imageButton;
			    public ImageButton image_shenhe;
			    public ImageButton image_gj;
	       }
	       /**
	        * Reuses recycled row views through the ListItemView tag. The layout and the five text
	        * views are bound by fixed ids, not by the from/to arrays given to the constructor.
	        * Click listeners are set again on each bind, so a recycled view acts on its current
	        * position.
	        */
	       public  View getView(final int selectID, View convertView, ViewGroup parent) 
	       {
	    	   ListItemView  listItemView = null ;
				if (convertView == null)
				{
	                listItemView = new ListItemView();
					convertView = listContainer.inflate(R.layout.listview_kq_shrkq_item, null);
	                listItemView.title = (TextView)convertView.findViewById(R.id.title);				
	                listItemView.msg0 = (TextView)convertView.findViewById(R.id.msg0);
	                listItemView.msg1 = (TextView)convertView.findViewById(R.id.msg1);
					listItemView.msg2 = (TextView)convertView.findViewById(R.id.msg2);
					listItemView.ROWID = (TextView)convertView.findViewById(R.id.ROWID);
				    listItemView.imageButton= (ImageButton)convertView.findViewById(R.id.image_butt);
					listItemView.image_shenhe= (ImageButton)convertView.findViewById(R.id.image_shenhe);
					listItemView.image_gj= (ImageButton)convertView.findViewById(R.id.image_gj);

                    convertView.setTag(listItemView);
	            }else
	            {
	            	listItemView = (ListItemView)convertView.getTag();
	            }
	            listItemView.title.setText((String)list.get(selectID).get("Title"));
				listItemView.msg0.setText((String)list.get(selectID).get("msg0"));
				listItemView.msg1.setText((String)list.get(selectID).get("msg1"));
				listItemView.msg2.setText((String)list.get(selectID).get("msg2"));
				listItemView.ROWID.setText((String)list.get(selectID).get("ROWID"));
				// The review button and the comment line both open the review screen for this row.
				listItemView.image_shenhe.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						kq_shenhe(selectID);
					}
				});
				listItemView.msg2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						kq_shenhe(selectID);
					}
				});
				// Opens list_gps_10f_Overlay with this row's date and the person's names.
				listItemView.image_gj.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String RQ=(String)listItem.get(selectID).get("RQ");
						Intent intent =new Intent();
						intent.setClass(ListView_kq_shrkq_Activity.this, list_gps_10f_Overlay.class);
						intent.putExtra("zhuyi","");
						intent.putExtra("form", "");
						intent.putExtra("RQ", RQ);
						intent.putExtra("YWY_NAME", name);
						intent.putExtra("name_s", name_s);
						startActivity(intent);
					}
				});

	            return convertView;
	       }
	}
	

}
