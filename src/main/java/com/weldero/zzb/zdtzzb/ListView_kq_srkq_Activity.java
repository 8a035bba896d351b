/*
 * Shows one person's attendance records for a date, fetched from the server, and lets the reviewer
 * open each record for review. onCreate reads the person and date from the launching Intent and
 * loads the review-result code table from shared preferences. get_addItem then fetches the list on
 * a worker thread and hands the outcome to zzb_Handler, which calls addItem on the UI thread to
 * fill listItem and the adapter. Tapping a row, its review icon or its third text line calls
 * kq_shenhe, which starts the review screen for a result; onActivityResult then rebuilds that one
 * row in place from the returned extras, using the position string it sent out.
 */
package com.weldero.zzb.zdtzzb;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.misaria.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

public class ListView_kq_srkq_Activity extends Activity {

	private int dqdq_no = 0, ceng = 1;
	private ProgressBar pb;
	private String sd_card_zzb_path; 
	/**
	 * Rows shown in the list, one map per record. The adapter holds this same list, so edits here
	 * followed by notifyDataSetChanged show on screen. It stays null until the first successful
	 * load.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
    private String caozuo_flag = "", CPLX_STR ="";
    private int iiii = 0;
	private ListView list;
	private TextView msg_alert;
	private Handler zzb_Handler;
	private String RQ="", p_name ="", name_s="";
	private sp_MyAdapter_spgl listItemAdapter;
	/**
	 * Generic network error text, shown when the fetch throws.
	 */
	String err_msg= "";
	/**
	 * Raw server reply, shared between threads: the worker thread writes it before sending its
	 * message, and the handler and addItem read it on the UI thread. It must therefore be set
	 * before sendMessage.
	 */
	String result="";

	/**
	 * Parsed review-result table; each map has kq_code and kq_msg, the latter being the code, a
	 * tab and its text.
	 */
	private ArrayList<HashMap<String, Object>> listItem_kqjg= null;
    
    /**
     * Parallel arrays built from listItem_kqjg: index i of sp_kq_arr holds a code and the same
     * index of sp_kq_value its display text. They are static, so all instances share them and each
     * onCreate rebuilds them.
     */
    private static String[] sp_kq_arr = null,sp_kq_value = null;

    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		sd_card_zzb_path = config.init_zzb_sd_card_file();

		setContentView(R.layout.qiandao_listview_activity);
		config.err_program="ListView_kq_srkq_Activity.java";
		
		
		// name is sent to the server as P_NAME and forwarded as NAME; name_s goes into the title
		// and is forwarded to the review screen; RQ selects the date.
		p_name = this.getIntent().getStringExtra("name");
		name_s = this.getIntent().getStringExtra("name_s");
		RQ = this.getIntent().getStringExtra("RQ");
		
		
		this.setTitle("考勤管理>审核考勤-"+name_s);
		
		err_msg = getString(R.string.net_err).toString();
		
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		// Runs on the UI thread. Message 1 means the reply began with ok: and is rendered; 2 shows
		// the server's own reply as an alert; 3 shows the generic network error. The progress bar
		// is hidden in every case.
		zzb_Handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					addItem();
				}else if (msg.what == 2) {
					// 显示错误信息
					try {
						showAlert(result);
					} catch (Exception e) {
					}

				} else if (msg.what == 3) {
					// 显示错误信息
					try {
						showAlert(err_msg);
					} catch (Exception e) {
					}
					
				}
				pb.setVisibility(View.GONE);
			}
		};
		
		
		// 载入 考勤结果
		listItem_kqjg = new ArrayList<HashMap<String, Object>>();
    	SharedPreferences prefs = config.context.getSharedPreferences(
				"xjd_lb", Context.MODE_MULTI_PROCESS);
    	  	
		// KQJG holds entries separated by the two characters ,^ and each entry is code,text, with
		// anything after a second comma ignored. For example A,ok,x,^B,late gives the entries
		// A,ok,x and B,late, which become code A with text A\tok and code B with text B\tlate.
		String KQJG = prefs.getString("KQJG","");
		int i=0;
		String kq_code="", kq_msg="";
		while (KQJG.length() > 0){
			int sepPos = KQJG.indexOf(",^");
			String entry ="";
			if (sepPos >=0) {
				entry = KQJG.substring(0,sepPos);
				KQJG = KQJG.substring(sepPos+2);
			}else {
				entry = KQJG;
				KQJG = "";
			}
			// Entries of zero or one character are dropped; an entry with no comma becomes a code
			// with empty text.
			if (entry.length()>1) {
				int commaPos = entry.indexOf(",");
				if (commaPos >= 0) {
					kq_code = entry.substring(0,commaPos);
					entry = entry.substring(commaPos+1);
				}else {
					kq_code = entry;
					entry = "";
				}
				commaPos = entry.indexOf(",");
				if (commaPos >= 0) {
					kq_msg = entry.substring(0,commaPos);
					entry = entry.substring(commaPos+1);
				}else kq_msg = entry;
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("kq_code", kq_code);
				map.put("kq_msg", ""+kq_code+"\t"+kq_msg);
				listItem_kqjg.add(map);
			}
			i++;
		}
		// Copied into arrays so addItem can look up a code by index without touching the maps.
		sp_kq_arr = new String[listItem_kqjg.size()];
		sp_kq_value = new String[listItem_kqjg.size()];
		for (i=0;i<listItem_kqjg.size();i++) {
			sp_kq_arr[i] = listItem_kqjg.get(i).get("kq_code").toString();
			sp_kq_value[i] = listItem_kqjg.get(i).get("kq_msg").toString();
		}
		
		ImageButton mImageButton_back = (ImageButton) findViewById(R.id.system_back_button);
		mImageButton_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The help dialog only explains the screen; its OK button does nothing beyond closing it.
		ImageButton mImageButton_help = (ImageButton) findViewById(R.id.system_help_button);
		mImageButton_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(ListView_kq_srkq_Activity.this);
				final View textEntryView = factory.inflate(R.layout.help_dialog_msg,
						null);
		    	
				TextView sys_help_msg1 = (TextView) textEntryView.findViewById(R.id.sys_help_msg1);
				String msg1 = "       本功能列出您的签到记录："
					+"\n       ●第一行：签到类型、签到时间；"
					+"\n       ●第二行：签到内容；"
					+"\n       ●第三行：签到时所处位置；"
					+"\n       ●第四行：审核日期、结果和意见说明。"
					+"\n       注意：只有被审核的记录，才能参与考勤统计。";
				sys_help_msg1.setText(msg1);	
				
				TextView sys_help_msg2 = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
				String msg2 = "       操作提示："
					+"\n       ●请每天对前一天或者当天的下级签到记录进行审核确认；"
					+"\n       ●点击审核图标，完成对本次签到的审核；"
					+"\n       ●点击右边图标，查看签到时的具体位置；"
					+"\n       ●点击下方“筛选”，查询其他日期的记录；"
					+"\n"
					+"\n       ●今天审批的积分，明天凌晨统计进入绩效表；"
						+"\n       ●请于24:00（服务器时间）前完成审批，否则统计将在后天才计算。";
				sys_help_msg2.setText(msg2);	
				
				AlertDialog dlg = new AlertDialog.Builder(ListView_kq_srkq_Activity.this)
						.setTitle("帮助信息")
						.setView(textEntryView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										
									}
								}).create();
				dlg.show();
				
			}
		});
		
		// Starts the first load; the list appears only once the handler receives message 1.
		get_addItem();
		
	} 
	
	
	private void get_addItem() {
		// Shown here and hidden by the handler whichever message arrives.
		pb.setVisibility(View.VISIBLE);
		new Thread() {
		 public void run() {
			 
			 SharedPreferences prefs = config.context.getSharedPreferences(
						"SETTING_PREF", Context.MODE_MULTI_PROCESS);
			 
           // The session token saved in SETTING_PREF goes into the request; an empty one is still
           // sent.
           String Msession = prefs.getString("Msession", "");
			 
			 // CZ selects the list operation; RQ and P_NAME come from the launching Intent.
			 String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_ml3.jsp?Msession="
						+ Msession + "&CZ=KAOQING_R_LIST&RQ="+RQ+"&P_NAME="+p_name;
		   
				 

				Message msg = new Message();
				try {

					HttpPost request = HttpUtil.getHttpPost(url);
					result = HttpUtil.queryStringForPost(request);
					// A null reply is treated as empty, so it takes the message 2 path with an
					// empty alert message.
					if (result == null) result = "";
					if (result.startsWith("ok:")) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					// Any exception from the request, including network failure, maps to message 3
					// and the generic error text.
					msg.what = 3;
				}
				zzb_Handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Empties listItem from the end, notifying the adapter after each removal; addItem calls it
	 * only when listItem already exists.
	 */
	private void deleteItem() {
		// 删除数据
		int size = listItem.size();
		while (size > 0) {
			listItem.remove(size - 1);
			listItemAdapter.notifyDataSetChanged();
			size = listItem.size();
		}
	}
	
	/**
	 * Rebuilds the list from result, one row per newline-separated line. A fresh listItem and
	 * adapter are created on each call, so earlier rows and click handlers are replaced rather
	 * than merged.
	 */
	private void addItem() {
		// 显示最新的信息
		if (listItem != null)
			deleteItem();
		try {
			if (result.startsWith("ok:")) {
				StringTokenizer st = new StringTokenizer(result, "\n");
				list = (ListView) findViewById(R.id.ListView01);
				// 生成动态数组，加入数据

				listItem = new ArrayList<HashMap<String, Object>>();
		
				HashMap<String, Object> map;
				String RQ_D= "";
				int xx=0 ,ssss = 1;
				while (st.hasMoreTokens()) {
					String str = st.nextToken();

					// 跳过过短的行
					if (str.length() >= 20) {
						// Each field is read from &NAME=value pairs by get_zd; absent fields come
						// back null.
						RQ_D = get_zd(str, "RQ");
 						String ROWID = get_zd(str, "XROWID");
 						String BR_MYD = get_zd(str, "BR_MYD");
 						String SH_DATE = get_zd(str, "SH_DATE");
						String SH_JIEGUO = get_zd(str, "SH_JIEGUO");
						if (SH_JIEGUO==null) SH_JIEGUO="";
						String SH_JIEGUO_STR = get_zd(str, "SH_JIEGUO_STR");
						if (SH_JIEGUO_STR==null) SH_JIEGUO_STR="";
						String SH_MSG = get_zd(str, "SH_MSG");
						String SP_SX = get_zd(str, "SP_SX");
						String KQ_JF = get_zd(str, "KQ_JF");
						String SF_FEN = get_zd(str, "SF_FEN");
						String SB_TIME = get_zd(str, "SB_TIME");
						String BF_TIME_Q = get_zd(str, "BF_TIME_Q");
						String BF_TIME_Z = get_zd(str, "BF_TIME_Z");
						String BF_TIME_LEN = get_zd(str, "BF_TIME_LEN");
						String BF_TIME_sm ="";
						if (BF_TIME_Q==null) BF_TIME_Q="";
						// The visit-time summary is built only when BF_TIME_Q is present.
						if (BF_TIME_Q.length()>0) BF_TIME_sm = "走访时间从"+BF_TIME_Q+ " - "+BF_TIME_Z+" 共："+BF_TIME_LEN;
						
						// An empty result with SP_SX equal to 0 is shown as overdue and
						// unreviewed. Otherwise a code found in sp_kq_arr is replaced by its text
						// from sp_kq_value; with the table above, code B becomes B\tlate. An
						// unknown code is kept as is.
						if (SP_SX.equals("0") && SH_JIEGUO.length() < 1)
							SH_JIEGUO = "过期未审";
						else {
							//正常审批
							for (int kqjg=0;kqjg <sp_kq_value.length;kqjg++){
								if (SH_JIEGUO.equals(sp_kq_arr[kqjg])) {
									SH_JIEGUO = sp_kq_value[kqjg];
									break;
								}
							}
						}
						
						// Numeric fields fall back to 0 when missing or not an integer, since
						// parseInt throws on null or bad text; they are stored back as strings.
						int dwd_sl=0;
						try {
							dwd_sl = Integer.parseInt(get_zd(str, "dwd_sl"));
						} catch (Exception e) {
						}
						
						int time_start=0;
						try {
							time_start = Integer.parseInt(get_zd(str, "time_start"));
						} catch (Exception e) {
						}
						int time_end=0;
						try {
							time_end = Integer.parseInt(get_zd(str, "time_end"));
						} catch (Exception e) {
						}
						int TIME_LEN=0;
						try {
							TIME_LEN = Integer.parseInt(get_zd(str, "TIME_LEN"));
						} catch (Exception e) {
						}
						int qs_dwd_sc=0;
						try {
							qs_dwd_sc = Integer.parseInt(get_zd(str, "qs_dwd_sc"));
						} catch (Exception e) {
						}
						String dw_yc_time = get_zd(str, "dw_yc_time");
						
						

						map = new HashMap<String, Object>();
						
						// ssss++ yields 1, 2, 3 and so on, so rows are numbered from 1 in reply
						// order: the first kept line gets 1- followed by its RQ.
						map.put("Title", ssss+++"-"+ RQ_D );
						// Records not yet reviewed show only a prompt in msg2. Reviewed ones show
						// the review date, the result, score and reward-penalty, and the opinion.
						if (SH_JIEGUO.length() < 1) {
							map.put("msg0", "");
							map.put("msg1", "");
							map.put("msg2", "点击，完成本日审核");
						} else {
							map.put("msg0", "审核时间："+SH_DATE);
							map.put("msg1", "结果："+SH_JIEGUO + "；" + BR_MYD + "分；赏罚："
									+ SF_FEN);
							map.put("msg2", "审核意见："+SH_MSG);
						}
						// The remaining keys are not displayed; kq_shenhe forwards them to the
						// review screen and onActivityResult copies them into the rebuilt row.
						map.put("RQ", RQ_D);
						map.put("KQ_JF", KQ_JF);
						map.put("SP_SX", SP_SX);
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
						map.put("dwd_sl", ""+dwd_sl);
						map.put("time_start", ""+time_start);
						map.put("time_end", ""+time_end);
						map.put("TIME_LEN", ""+TIME_LEN);
						map.put("qs_dwd_sc", ""+qs_dwd_sc);
						map.put("dw_yc_time", dw_yc_time);
						
						
						
						listItem.add(map);

						
						xx++;
					}
				}
				
				// xx counts kept lines, so a reply with no line of 20 or more characters shows a
				// no-records toast and an empty list.
				if (xx <= 0)
					Toast.makeText(getApplicationContext(), "没有记录",
							Toast.LENGTH_LONG).show();
				
				
				
				// getView reads the bound values from each map by key and position.
				listItemAdapter = new sp_MyAdapter_spgl(this, listItem,// 数据源
						R.layout.listview_kq_shrkq_item, new String[] { "Title",
								"msg0", "msg1", "msg2", "ROWID" }, new int[] {
								R.id.title, R.id.msg0,
								R.id.msg1, R.id.msg2, R.id.ROWID });

				list.setAdapter(listItemAdapter);
				// Tapping anywhere on a row opens its review, the same as the icon and msg2
				// handlers in the adapter.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, // The
																	// AdapterView
																	// where
																	// the click
																	// happened
							View arg1, // The view within the AdapterView that
										// was clicked
							int arg2, // The position of the view in the adapter
							long arg3 // The row id of the item that was
										// clicked
					) {
						kq_shenhe(arg2);
					}
				});
				

			} 
			else {
				

				// A reply without the ok: prefix is shown as a toast; the handler sends message 1
				// only for ok: replies.
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_LONG).show();

				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			// Parse or view errors are reported as a toast that includes the exception text.
			Toast.makeText(getApplicationContext(), "出现网络问题" + e,
					Toast.LENGTH_LONG).show();

			Toast.makeText(getApplicationContext(), "出现网络问题" + e,
					Toast.LENGTH_LONG).show();
		}

		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked. RESULT_OK replaces the reviewed row; any other result leaves
		// the list unchanged.
		switch (resultCode) {
			case RESULT_OK:
			// 用返回的审核结果替换该行
				String qd_msg = data.getStringExtra("qd_msg");
				String qd_type_msg = data.getStringExtra("qd_type_msg");
				String sp_jxf_msg = data.getStringExtra("sp_jxf_msg");
				String sp_sf_fen = data.getStringExtra("sp_sf_fen");
				String sb_time = data.getStringExtra("SB_TIME");
				String position = data.getStringExtra("position");
				String ROWID = data.getStringExtra("ROWID");
				String SH_JIEGUO_STR = data.getStringExtra("SH_JIEGUO_STR");
			
				// position is the index string that kq_shenhe put into the Intent, so it points at
				// the row that was opened.
				int pos = Integer.parseInt(position);
				
				
				
				String title = (String)listItem.get(pos).get("Title");
				String msg0 = "审核时间：今日";
				String msg1 = "结果："+qd_type_msg+"；" + sp_jxf_msg + "分；赏罚："
				+ sp_sf_fen;
				String msg2 = "审核意见："+qd_msg;
				
				if (ROWID==null) ROWID="";
				// A returned ROWID that is missing or shorter than five characters is replaced by
				// the row's existing one.
				if (ROWID.length()<5) ROWID = (String)listItem.get(pos).get("ROWID");

				// 생성동적배열、加入数据
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Title",title);
				
				map.put("msg0", msg0);
				map.put("msg1", msg1);
				map.put("msg2", msg2);
				
				
				map.put("ROWID", ROWID);
				// Fields the review screen does not return are copied from the old row, so a later
				// kq_shenhe on this row still forwards them.
				map.put("RQ",(String)listItem.get(pos).get("RQ"));
				map.put("SP_SX",(String)listItem.get(pos).get("SP_SX"));//SP_SX
				map.put("KQ_JF",(String)listItem.get(pos).get("KQ_JF"));//KQ_JF
				map.put("BF_TIME_sm", (String)listItem.get(pos).get("BF_TIME_sm"));
				map.put("BF_TIME_LEN", (String)listItem.get(pos).get("BF_TIME_LEN"));
				
				map.put("SH_JIEGUO_STR", SH_JIEGUO_STR);
				map.put("SH_JIEGUO", qd_type_msg);
				map.put("BR_MYD", sp_jxf_msg);
				map.put("SF_FEN", sp_sf_fen);
				map.put("SB_TIME", sb_time);
				map.put("SH_DATE", "今日");
				
				map.put("SH_MSG", qd_msg);
				map.put("dwd_sl", (String)listItem.get(pos).get("dwd_sl"));
				map.put("time_start", (String)listItem.get(pos).get("time_start"));
				map.put("time_end", (String)listItem.get(pos).get("time_end"));
				map.put("TIME_LEN", (String)listItem.get(pos).get("TIME_LEN"));
				map.put("qs_dwd_sc", (String)listItem.get(pos).get("qs_dwd_sc"));
				map.put("dw_yc_time", (String)listItem.get(pos).get("dw_yc_time"));
				
				// Removing and re-adding at pos keeps the row in its place and keeps its number in
				// Title.
				listItem.remove(pos);
				listItemAdapter.notifyDataSetChanged();
				
				listItem.add(pos, map);
				listItemAdapter.notifyDataSetChanged();
//刷新列表
			break;
			default:
		}
	}


	
	/**
	 * Opens the check-in list screen for the row's date, passing the person name and SP_SX; no
	 * result is awaited.
	 */
	public void list_qiandao(int position){
 		
    String RQ = (String)listItem.get(position).get("RQ");
		String SP_SX= (String)listItem.get(position).get("SP_SX");
		
	    	Intent i = new Intent();

				i.setClass(this, list_qiandao_rq_Activity.class);
				i.putExtra("NAME", p_name);
				i.putExtra("RQ", RQ);
				i.putExtra("SP_SX", SP_SX);
				
				this.startActivity(i);
	}

	/**
	 * Starts the review screen for the row at position, forwarding every stored field plus SP_FLAG
	 * 1 and the position as a string. It uses request code 1, and the reply arrives in
	 * onActivityResult.
	 */
	public void kq_shenhe(int position){
 		
  	String rowid = (String)listItem.get(position).get("ROWID");
    String RQ = (String)listItem.get(position).get("RQ");
		String SP_SX= (String)listItem.get(position).get("SP_SX");
		String KQ_JF= (String)listItem.get(position).get("KQ_JF");
		
		
	    	Intent i = new Intent();
	    	i.putExtra("ROWID", rowid);
				i.putExtra("NAME", p_name);
				i.putExtra("name_s", this.name_s);
				i.putExtra("RQ", RQ);
				i.putExtra("KQ_JF", KQ_JF);
				i.putExtra("SP_SX", SP_SX);
				i.putExtra("SP_FLAG", "1");
				
				i.putExtra("SH_JIEGUO_STR", (String)listItem.get(position).get("SH_JIEGUO_STR"));
				i.putExtra("SH_JIEGUO", (String)listItem.get(position).get("SH_JIEGUO"));
				i.putExtra("BR_MYD", (String)listItem.get(position).get("BR_MYD"));
				i.putExtra("SB_TIME", (String)listItem.get(position).get("SB_TIME"));
				i.putExtra("SF_FEN", (String)listItem.get(position).get("SF_FEN"));
				i.putExtra("SH_MSG", (String)listItem.get(position).get("SH_MSG"));
				i.putExtra("BF_TIME_sm", (String)listItem.get(position).get("BF_TIME_sm"));
				i.putExtra("BF_TIME_LEN", (String)listItem.get(position).get("BF_TIME_LEN"));
				
				i.putExtra("dwd_sl", (String)listItem.get(position).get("dwd_sl"));
				i.putExtra("time_start", (String)listItem.get(position).get("time_start"));
				i.putExtra("time_end", (String)listItem.get(position).get("time_end"));
				i.putExtra("TIME_LEN", (String)listItem.get(position).get("TIME_LEN"));
				i.putExtra("qs_dwd_sc", (String)listItem.get(position).get("qs_dwd_sc"));
				i.putExtra("dw_yc_time", (String)listItem.get(position).get("dw_yc_time"));
				
				i.putExtra("position", ""+position);
				
				
				i.setClass(this, kaoqing_shrkq_Activity.class);

				startActivityForResult(i,1);
	}

	
	/**
	 * Non-cancelable alert, so it closes only through its OK button.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(("确定"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	 /**
	  * Returns the text after &zdm= up to the next & or the end of msg, or null when the key is
	  * absent. Including = in the search keeps RQ from matching &RQ_D=. For example, with msg
	  * x&RQ=ab&K=1 and zdm RQ, pos is 1 and the cut starts at 1+2+2=5, giving ab&K=1; the value is
	  * ab. A key at the very start, without a leading &, is not found.
	  */
	 public String get_zd(String msg, String zdm){
		 int pos = msg.indexOf("&"+zdm+"=");
		 String value =null;
		 
		 if (pos<0) return null;
		 
		 value = msg.substring(zdm.length()+pos+2);
		 
		 pos = value.indexOf("&");
		 if (pos>=0) value = value.substring(0,pos);
		 return value;
	 }
	 

	/**
	 * Adapter over the same list object as listItem. getView inflates listview_kq_shrkq_item and
	 * reads Title, msg0, msg1, msg2 and ROWID from each map directly.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter {/* 自定义适配器。不只是文本信息， 还有图片和按钮等 */
		private Context context;
		private LayoutInflater listContainer; 
		private ArrayList<HashMap<String, Object>> list;
		private int layoutID; 
		private int[] ItemIDs;
		private String[] flag;
		private boolean[] hasChecked; 
		
		public sp_MyAdapter_spgl(Context context,
				ArrayList<HashMap<String, Object>> list, int layoutID,
				String[] flag, int[] ItemIDs) {
			this.context = context; 
			listContainer = LayoutInflater.from(context); 
			this.list = list; 
			this.layoutID = layoutID;
			this.flag = flag;
			this.ItemIDs = ItemIDs; 
			hasChecked = new boolean[getCount()]; 
		}

		/**
		 * Reads the live list size, so rows added to or removed from listItem show after
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int arg0) {
			return 0;
		} 

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Recycles row views through the ListItemView holder kept in the tag, so findViewById runs
		 * only when a new view is inflated. Click listeners are set on every bind, so a recycled
		 * view opens the review for its current position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final int selectID = position;

			final ListItemView listItemView;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(
						R.layout.listview_kq_shrkq_item, null); 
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
				listItemView.image_shenhe = (ImageButton) convertView
						.findViewById(R.id.image_shenhe); 

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			
			
		
			listItemView.title.setText((String) list.get(position).get(
					"Title")); 
			listItemView.msg0.setText((String) list.get(position).get(
				"msg0"));
			listItemView.msg1.setText((String) list.get(position).get(
			"msg1"));
			listItemView.msg2.setText((String) list.get(position).get(
			"msg2")); 
			listItemView.ROWID.setText((String) list.get(position).get(
			"ROWID")); 
			// image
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

			return convertView;

		}

		
		
		
		/**
		 * Holder for a row's child views, stored as the view's tag.
		 */
		public final class ListItemView { // 自定义控件集合

			public TextView title;
			public TextView msg0;
			public TextView msg1;
			public TextView msg2;
			public TextView ROWID;
			public ImageButton imageButton;
			public ImageButton image_gj;
			public ImageButton image_shenhe;
		}
	}

	
	
	

	/**
	 * Back without repeat finishes the activity; returning false in every case also leaves the key
	 * to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();

		}
		return false;
	}
	
	
	
}
