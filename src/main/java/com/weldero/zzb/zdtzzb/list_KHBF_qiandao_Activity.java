/*
 * Shows one day's list of sign-in or visit records fetched from the server, and lets the user pick
 * another date or open a record's details. onCreate reads the date (RQ) and an optional NAME from
 * the intent, then calls get_addItem. get_addItem posts the request on a worker thread, stores the
 * reply in the shared field result, and messages zzb_Handler. On the main thread the handler
 * either calls addItem, which parses the reply into row maps for sp_MyAdapter_spgl, or shows an
 * alert. The filter button opens a date picker, and onActivityResult reloads the list with the
 * chosen date.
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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class list_KHBF_qiandao_Activity extends Activity {

	// 数据
	private int dqdq_no = 0; // 当前对象
	private int ceng = 1; // 菜单层次

	/**
	 * Backing rows for the list, null until the first successful parse and rebuilt on each load.
	 * Each map holds the keys Title, KH_NAME, msg0, msg1, msg2, ROWID, LA and LO.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	private sp_MyAdapter_spgl listItemAdapter;
	private ListView list = null;

	private String caozuo_flag = "";
	private String CPLX_STR = "";

	private int iiii = 0;

	private ProgressBar pb; // 进度条
	private Handler zzb_Handler;// 与线程交互
	private TextView msg_alert;

	/**
	 * Date sent as the RQ query parameter. It comes first from the intent's RQ extra and is later
	 * replaced by the picker's QSRQ value.
	 */
	private String RQ = "";
	/**
	 * Taken from the NAME extra. When null, the request omits the YWY_NAME parameter; the value is
	 * also forwarded to the detail screen.
	 */
	private String YWY_NAME = "";

	/**
	 * Text of the alert for message code 3, when the request throws.
	 */
	String err_msg = "";

	// ///////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao_listview_activity);
		config.err_program = "list_KHBF_qiandao_Activity.java";

		// Pads the root view by the system bar insets so the content is not drawn under the status
		// or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		caozuo_flag = this.getIntent().getStringExtra("form");

		setTitle("客户拜访记录");

		msg_alert = (TextView) findViewById(R.id.msg_alert);
		err_msg = getString(R.string.net_err).toString();

		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		// Built in onCreate, so callbacks run on the main thread. The codes are set in
		// get_addItem: 1 for a reply starting with "ok:", 2 for any other reply, and 3 for an
		// exception.
		zzb_Handler = new Handler(message -> {
            if (message.what == 1) {
                addItem();
            } else if (message.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception e) {
                }
            } else if (message.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception e) {
                }
            }
            // Runs for every code, so the progress bar shown by get_addItem is hidden whatever the
            // outcome.
            pb.setVisibility(View.GONE);// 下载完成
            return true;
        });


		ImageButton sysback = (ImageButton) findViewById(R.id.system_back_button);
		sysback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		// 筛选
		ImageButton SX_butt = findViewById(R.id.system_wo_button);
		SX_butt.setBackgroundResource(R.drawable.sys_sx_butt_x);
		SX_butt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent();
				// Request code 1; the chosen date comes back through onActivityResult.
				i.setClass(list_KHBF_qiandao_Activity.this,select_rq_Activity.class);
				i.putExtra("Operation", "选择日期");
				startActivityForResult(i, 1);
			}
		});


		// 帮助
		ImageButton helpp = findViewById(R.id.system_help_button);
		helpp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				LayoutInflater dialogin = LayoutInflater.from(list_KHBF_qiandao_Activity.this);
				// 将layout资源文件加载成View对象
				View textsearch_text = dialogin.inflate(R.layout.help_dialog_msg, null);
				TextView tv = (TextView) textsearch_text.findViewById(R.id.sys_help_msg1);
				tv.setText("       本功能列出您的签到记录：" + "\n" + "       ●第一行：签到类型、签到时间；" + "\n" + "       ●第二行：签到内容；"
						+ "\n" + "       ●第三行：签到时所处位置；" + "\n" + "       ●第四行：上级审核日期、结果和意见说明。" + "\n"
						+ "       注意：只有被审核的记录，才能参与考勤统计。");

				tv = (TextView) textsearch_text.findViewById(R.id.sys_help_msg2);
				tv.setText("       操作提示：" + "\n" + "       ●请每天对前一天或者当天的下级签到记录进行审核确认；" + "\n"
						+ "       ●点击右边图标，查看签到时的具体位置；" + "\n" + "       ●点击下方“筛选”，查询其他日期的记录。");
				new AlertDialog.Builder(list_KHBF_qiandao_Activity.this).setTitle("帮助信息").setView(textsearch_text)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
			}
		});


		Intent intent = this.getIntent();
		RQ = intent.getStringExtra("RQ");
		YWY_NAME = intent.getStringExtra("NAME");
		// The first load starts as soon as the views and handler exist; get_addItem needs both pb
		// and zzb_Handler to be set.
		get_addItem();
	} // end oncreate()

	/**
	 * Each call starts a new thread. The progress bar is shown here and hidden by the handler once
	 * the thread's message arrives.
	 */
	protected void get_addItem() {
		pb.setVisibility(View.VISIBLE);// 显示进度条
		// 新建线程来下载数据
		new Thread() {
			public void run() {
				// 取得参数
				SharedPreferences mysharedPreferences = getApplicationContext()
						.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
				// Session token saved elsewhere in the app; an empty string is sent if none is
				// stored.
				String Msession = mysharedPreferences.getString("Msession", "");

				String url_cs = "";
				// Two URL forms differ only by the trailing YWY_NAME parameter, used when a name
				// was passed in.
				if (YWY_NAME == null) {
					url_cs = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
							+ "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=KH_QIANDAO_LIST&RQ=" + RQ;
				} else {
					url_cs = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
							+ "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=KH_QIANDAO_LIST&RQ=" + RQ
							+ "&YWY_NAME=" + YWY_NAME;
				}
				Message m = new Message();

				try {
					// Writes the shared field before the message is sent, so the handler reads the
					// completed reply. For example, "ok:\n..." gives code 1 and "err:..." gives
					// code 2.
					result = config.httpPOST(url_cs, "");
					if (result.startsWith("ok:")) {
						m.what = 1;
					} else // "err:"
					{
						m.what = 2;
					}
				} catch (Exception e) {
					m.what = 3;
				}

				zzb_Handler.sendMessage(m);

			}// end run()
		}.start();
	}// end 新建线程来下载数据

	// The date picker (select_rq_Activity, request 1) gives the day of the list as QSRQ.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result reloads the list; a cancelled picker keeps the current date and rows.
		// requestCode is not checked.
		if (resultCode == RESULT_OK) {
			RQ = data.getStringExtra("QSRQ");
			get_addItem();
		}
	}

	/**
	 * Last reply from the server, written by the worker thread and read on the main thread in
	 * addItem and the handler.
	 */
	String result = "";

	// ///////删除数据
	private void deleteItem() {
		// Removes rows from the end, notifying the adapter after each removal so the ListView
		// never sees a list shorter than it expects.
		int len = listItem.size();
		while (len > 0) {
			listItem.remove(len - 1);
			listItemAdapter.notifyDataSetChanged();
			len = listItem.size();
		}
	}

	// /////显示数据/////////////////////////////////////
	private void addItem() {
		// Null only before the first successful parse, so there is nothing to clear on the first
		// load.
		if (listItem != null) {
			deleteItem();
		}

		try {
			if (result.startsWith("ok:")) {
				// The reply is one record per line. The leading "ok:" status line is only 3
				// characters long, so the length check below drops it.
				StringTokenizer st = new StringTokenizer(result, "\n");
				list = (ListView) findViewById(R.id.ListView01);
				listItem = new ArrayList<>();

				String fh_value = "";
				String KH_NAME = "";
				String RQ_D = "";
				String BEIZHU = "";
				String LA = "";
				String LO = "";
				String DZ = "";
				String SH_DATE = "";
				String SH_JIEGUO = "";
				String SH_MSG = "";

				int i = 0, ie = 1;
				while (st.hasMoreTokens()) {
					String line = st.nextToken();
					// Lines under 20 characters are treated as non-records, which skips the status
					// line and any blank or short trailing lines.
					if (line.length() < 20) {
						continue;
					}

					// Each field is looked up by name with get_zd, so the fields may appear in any
					// order within the line.
					fh_value = get_zd(line, "TYPE");
					KH_NAME = get_zd(line, "KH_NAME");
					RQ_D = get_zd(line, "RQ_D");
					BEIZHU = get_zd(line, "BEIZHU");
					LA = get_zd(line, "LA");
					LO = get_zd(line, "LO");

					DZ = get_zd(line, "DZ");
					SH_DATE = get_zd(line, "SH_DATE");
					SH_JIEGUO = get_zd(line, "SH_JIEGUO");
					SH_MSG = get_zd(line, "SH_MSG");

					// ie starts at 1 and is incremented before use, so titles are numbered from 1:
					// the first kept record becomes "1 - " plus its RQ_D.
					ie++;
					HashMap<String, Object> map = new HashMap<>();
					// title
					map.put("Title", (ie - 1) + " - " + RQ_D);
					map.put("KH_NAME", KH_NAME);
					// msg0
					map.put("msg0", BEIZHU);
					// msg1
					map.put("msg1", DZ);
					// msg2
					map.put("msg2", "审核：" + SH_DATE + "-" + SH_JIEGUO + "-" + SH_MSG);
					// ROWID
					map.put("ROWID", "");
					// LA , LO
					map.put("LA", LA);
					map.put("LO", LO);

					listItem.add(map);
					// Counts only the kept records; if none are kept, the empty-list toast is
					// shown below.
					i++;

				} // while (st.hasMoreTokens())
				if (i <= 0) {
					Toast.makeText(getApplicationContext(), "没有签到记录", Toast.LENGTH_LONG).show();
				}

			} // end if ok:
			else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}

			// 生成适配器，数组===》ListItem
			listItemAdapter = new sp_MyAdapter_spgl(
					this,
					listItem,//
					R.layout.listview_kq_wdlb_item,// ListItem的XML实现
					// 动态数组与ListItem对应的子项
					new String[] { "Title", "msg0", "msg1", "msg2", "LA", "LO",
							"ROWID" },
					// ListItem的XML文件里面对应的控件ID
					new int[] { R.id.title, R.id.msg0, R.id.msg1, R.id.msg2,
							R.id.LA, R.id.LO, R.id.ROWID });
			// 添加并且显示

			list.setAdapter(listItemAdapter);
			// 添加点击
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position,
										long id) {
					Intent i = new Intent();
					i.setClass(list_KHBF_qiandao_Activity.this, view_KHBF_xx_Activity.class);
					// position indexes listItem directly, which works because the adapter was
					// built on this same list.
					i.putExtra("KH_NAME",(String)listItem.get(position).get("KH_NAME"));
					i.putExtra("YWY_NAME", YWY_NAME);
					i.putExtra("RQ", RQ);
					startActivity(i);
				}
			});

		} catch (Exception e) {
			// Any exception while parsing or binding is reported as a toast that includes the
			// exception text.
			Toast.makeText(getApplicationContext(), "出现网络问题" + e, Toast.LENGTH_LONG).show();
		}

	}

	/** 显示签到位置（当前仅提示地图页面类名） */
	public void map_show(int selectID) {
		String title = (String) listItem.get(selectID).get("Title"); 
		String msg0 = (String) listItem.get(selectID).get("msg0"); 
		String LA = (String) listItem.get(selectID).get("LA");
		String LO = (String) listItem.get(selectID).get("LO");

		Toast.makeText(getApplicationContext(), "com.weldero.zzb.zdtzzb.baidu.map_qd_view_Overlay", Toast.LENGTH_LONG).show();
	}

	// Dialog 提示
	public void showAlert(String msg) {
		// Not cancelable, so only the OK button dismisses it.
		new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create().show();
	}//end show Alert

	/**
	 * Renders each row map into listview_kq_wdlb_item. Each row view is built once, and its child
	 * views are cached in a ListItemView stored as the view's tag.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter {

		// 定义Context
		private Context context;
		private LayoutInflater listContainer; // 视图容器
		private ArrayList<HashMap<String, Object>> list;
		private String[] flag; // 需要去绑定的各个项目名称
		private int[] ItemIDs;
		private int layoutID;
		private boolean[] hasChecked;

		public sp_MyAdapter_spgl(Context context,
				ArrayList<HashMap<String, Object>> list, int resource,
				String[] keys, int[] ids) {

			this.context = context;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.list = list;
			layoutID = resource;
			flag = keys;
			ItemIDs = ids;
			// Sized from the list length at construction time.
			hasChecked = new boolean[this.getCount()];
		}

		public int getCount() {
			// Reads the live list, so rows removed by deleteItem are reflected on the next layout
			// pass.
			return list.size();
		}

		public Object getItem(int arg0) {
			return 0;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * ListView Item设置
		 */
		public View getView(final int selectID, View convertView,
				ViewGroup parent) {
			// 自定义视图
			ListItemView listItemView = null;

			// Inflates only when no recycled view is offered. Otherwise the cached holder is
			// reused, so findViewById runs once per row view.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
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
				listItemView.LA = (TextView) convertView.findViewById(R.id.LA);
				listItemView.LO = (TextView) convertView.findViewById(R.id.LO);

				listItemView.imageButton = (ImageButton) convertView
						.findViewById(R.id.image_butt);
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			//显示由绑定数据

			listItemView.title.setText((String) list.get(selectID).get("Title"));
			listItemView.msg0.setText((String) list.get(selectID).get("msg0"));
			listItemView.msg1.setText((String) list.get(selectID).get("msg1"));
			listItemView.msg2.setText((String) list.get(selectID).get("msg2"));
			listItemView.ROWID.setText((String) list.get(selectID).get("ROWID"));
			listItemView.LA.setText((String) list.get(selectID).get("LA"));
			listItemView.LO.setText((String) list.get(selectID).get("LO"));

			// Set again on every bind so a recycled row's button refers to the position it now
			// shows, not its old one.
			listItemView.imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					map_show(selectID);
				}
			});

			return convertView;
		}//end getView()

		/**
		 * ListView Item控件
		 */
		public final class ListItemView { // 自定义控件集合
			public TextView title;
			public TextView msg0;
			public TextView msg1;
			public TextView msg2;
			public TextView ROWID; // 主键
			public TextView LA; // 地图坐标
			public TextView LO; // 地图坐标
			public ImageButton imageButton;

		}
	}

	/**
	 * 取得"&字段名="后的字段值，到下一个"&"为止；没有该字段时返回null
	 */
	public String get_zd(String body, String zd) {
		String zd_value="";
		// The leading "&" and trailing "=" make the match exact, so "LA" finds "&LA=" but not
		// "&LAX=". A field at the very start of the line, with no "&" before it, is not found.
		int begin = body.indexOf("&"+zd+"="); 
		if (begin >= 0) {  
			// Skips the name plus the two delimiters. For "x&LA=31.2&LO=1" and "LA": begin = 1, start
			// = 1 + 2 + 2 = 5, giving "31.2&LO=1", which is then cut to "31.2".
			zd_value = body.substring(begin+zd.length()+2);
			int end = zd_value.indexOf("&");
			// The last field has no following "&", so it runs to the end of the line and is
			// trimmed. For example, "&SH_MSG=ok \r" gives "ok".
			if (end >= 0) {  
				zd_value = zd_value.substring(0,end);
			}else{
				zd_value = zd_value.trim();
			}
		}else{
			// A missing field yields null; when concatenated in addItem it appears as the text
			// "null".
			zd_value = null;
		}	
		return zd_value;
	} 
	
	//返回键关闭页面，其他按键不做处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        switch(keyCode) {  
        case KeyEvent.KEYCODE_BACK:  
            // Only the first press finishes the activity; auto-repeat events from holding the key
            // are ignored. Returning false leaves the event unconsumed.
            if (event.getRepeatCount() == 0) {  
                finish();  
            }  
            break;  
        }  
        return false;  
    }  
	
} // End 主Activity
