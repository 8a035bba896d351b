/*
 * Fetches a list of company records from a server and shows them as a tappable list. get_addItem
 * sends the request on a worker thread, stores the reply in result and posts a status code to
 * zzb_Handler. On the UI thread, addItem splits that reply into lines, pulls &KEY=value fields out
 * with get_zd, and binds them through the inner sp_MyAdapter_spgl. Tapping a row or its msg1 text
 * runs call_phone, which opens one of two activities for a result. onActivityResult then either
 * rebuilds the list or rewrites one row's contact line, with listItem and result shared across all
 * these steps.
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

public class ListView_zckh_qiye_Activity extends Activity {
	private ListView list;
	private sp_MyAdapter_spgl listItemAdapter;
	private ProgressBar pb;
	private Handler zzb_Handler;
	private int dqdq_no = 0;
	private int ceng = 1;
	private ArrayList<HashMap<String, Object>> listItem = null;
	private String caozuo_flag = "";
	private String CPLX_STR = "";
	private int iiii = 0;
	SharedPreferences settings;
	private TextView msg_alert;
	/**
	 * Start from the intent extras, are replaced by onActivityResult, and are sent as query
	 * parameters by get_addItem.
	 */
	private String QSRQ = "", ZZRQ = "";
	/**
	 * Starts empty and is only set from an activity result, so the first request sends SHBZ= with
	 * no value.
	 */
	private String SHBZ = "";
	/**
	 * result holds the last server reply; the worker thread writes it before posting a message,
	 * and the UI thread reads it in the handler and addItem.
	 */
	String err_msg = "", result = "", user_name = "", user_lb = "", CODE = "",
			title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao_listview_activity);
		config.err_program = "ListView_zckh_qiye_Activity.java";
        // 将系统栏的内边距应用到根布局，避免内容被状态栏和导航栏遮挡。
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
		// user_lb, read here once, later decides which activity call_phone opens.
		settings = config.context.getSharedPreferences("SETTING_PREF",
				Context.MODE_MULTI_PROCESS);
		CODE = settings.getString("code", "");
		user_lb = settings.getString("user_lb", "");
		user_name = settings.getString("user_name", "");
		caozuo_flag = this.getIntent().getStringExtra("form");
		setTitle("掌中宝注册企业");
		msg_alert = (TextView) findViewById(R.id.msg_alert);
		QSRQ = this.getIntent().getStringExtra("QSRQ");
		ZZRQ = this.getIntent().getStringExtra("ZZRQ");

		title = this.getIntent().getStringExtra("title");
		err_msg = this.getString(R.string.net_err).toString();

		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		// 处理线程返回
		zzb_Handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) { // 成功
					addItem();
				} else if (msg.what == 2) {
					try {
						showAlert(result);
					} catch (Exception e1) {
					}
				} else if (msg.what == 3) {
					try {
						showAlert(err_msg);
					} catch (Exception e1) {
					}
				}
				pb.setVisibility(View.GONE);
				return true;
			}
		});

		// The first load starts as soon as the activity is created.
		get_addItem();

	}

	/**
	 * Shows the progress bar, then posts the request from a new thread so the network call stays
	 * off the UI thread; the reply reaches the UI only through zzb_Handler.
	 */
	protected void get_addItem() {
		pb.setVisibility(View.VISIBLE);
		Thread td = new Thread() {
			public void run() {
				SharedPreferences settings = config.context
						.getSharedPreferences("SETTING_PREF",
								Context.MODE_MULTI_PROCESS);
				String Msession = settings.getString("Msession", "");

				String tmps = config.http_https
						+ config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_ml3.jsp?Msession=" + Msession + "&CZ="
						+ "ZCKH_QIYE_LIST" + "&QSRQ=" + QSRQ + "&ZZRQ="
						+ ZZRQ + "&SHBZ=" + SHBZ;
				// Adds the extra flag only when the title extra is exactly 我的客户; a missing title
				// extra would make this call throw.
				if (title.equals("我的客户"))
					tmps = tmps + "&wodekh_flag=1";
				Message msg = new Message();

				// A null reply becomes empty, which lacks the ok: prefix and so gives code 2 with
				// an empty dialog; any exception from the request gives code 3.
				try {
					result = config.httpPOST(tmps, "");// 提交数据到服务器并返回结果;
					if (result == null)
						result = "";

					if (result.startsWith("ok:")) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception ex) {

					msg.what = 3;
				}
				zzb_Handler.sendMessage(msg); // 执行Handler.handleMessage

			}
		};
		td.start();

	}

	/**
	 * Empties listItem from the end one entry at a time, notifying the adapter, which holds this
	 * same list object, after each removal.
	 */
	private void deleteItem() {
		int length = listItem.size();
		while (length > 0) {
			listItem.remove(length - 1);
			listItemAdapter.notifyDataSetChanged();
			length = listItem.size();

		}

	}

	/**
	 * Rebuilds listItem from the stored result on the UI thread. Each response line becomes one
	 * map, whose keys the adapter and call_phone read back by name.
	 */
	private void addItem() {
		if (listItem != null) {
			deleteItem();
		}

		int row_no = 1;
		try {
			if (result.startsWith("ok:")) {
				StringTokenizer st = new StringTokenizer(result, "\n");
				list = (ListView) this.findViewById(R.id.ListView01);
				listItem = new ArrayList<HashMap<String, Object>>();

				while (st.hasMoreTokens()) {
					String ss = st.nextToken();
					// Lines under 20 characters are dropped; for example, an ok: header standing
					// on its own line is never counted as a row.
					if (ss.length() < 20)
						continue;
					HashMap<String, Object> map = new HashMap<String, Object>();
					String CODE = get_zd(ss, "CODE");
					String QIYE_QC = get_zd(ss, "QIYE_QC");
					String QIYE_JC = get_zd(ss, "QIYE_JC");
					String TEL = get_zd(ss, "TEL");
					String WWW = get_zd(ss, "WWW");
					String DIZHI = get_zd(ss, "DIZHI");
					String ZCRQ = get_zd(ss, "ZCRQ");
					String ZHUCEREN_NAME = get_zd(ss, "ZHUCEREN_NAME");
					String ZDT_ZJLX_D = get_zd(ss, "ZDT_ZJLX_D");
					String ZDT_ZJLX_MSG = get_zd(ss, "ZDT_ZJLX_MSG");
					String BB = get_zd(ss, "BB");

					// A field missing from the line comes back null and is concatenated as the
					// text "null". row_no numbers the rows from 1.
					map.put("Title", "" + row_no + " - " + QIYE_QC);
					map.put("CODE", CODE);
					map.put("QY_QC", QIYE_QC); // read back by call_phone as the company's name
					map.put("PHONE", TEL);
					map.put("ZJ_D", ZDT_ZJLX_D);
					map.put("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);

					map.put("msg0", QIYE_JC + " - 注册：" + ZCRQ);
					map.put("msg1", TEL + " - " + DIZHI + "-" + WWW);
					map.put("msg2", "-联系：" + ZDT_ZJLX_D + ZDT_ZJLX_MSG + BB);
					map.put("ROWID", "");
					map.put("BB", BB);
					map.put("LA", "");
					map.put("LO", "");
					listItem.add(map);
					row_no++;
				}// while
				// row_no ends one past the last row, so three records give "（3）".
				this.setTitle("掌中宝注册企业（" + (row_no - 1) + "）");
				// row_no is still 1 when no line was long enough, so a toast reports that there
				// are no records.
				if (row_no <= 1) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"没有记录", Toast.LENGTH_LONG);
					toast.show();

				}

				// The adapter is given listItem itself, so later edits to listItem show up after
				// notifyDataSetChanged.
				listItemAdapter = new sp_MyAdapter_spgl(this, listItem,
						R.layout.listview_kq_wdlb_item, new String[] { "Title",
								"msg0", "msg1", "msg2", "LA", "LO", "ROWID" },
						new int[] { R.id.title, R.id.msg0, R.id.msg1,
								R.id.msg2, R.id.LA, R.id.LO, R.id.ROWID });

				list.setAdapter(listItemAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						call_phone(position); // 这里通过参数position可以获得当前点中item在listItem中的索引
					}
				});

			} else {
				// Replies without the ok: prefix are shown as a dialog instead of a list.
				try {
					showAlert(result);
				} catch (Exception e) {
				}
			}

		} catch (Exception ex) {
			// Any exception while parsing or binding lands here as a toast about a network
			// problem.
			Toast toast = Toast.makeText(getApplicationContext(), "出现网络问题",
					Toast.LENGTH_LONG);
			toast.show();

		}

	}

	/**
	 * Results from either activity that call_phone opens arrive here with request code 1, and a
	 * non-OK result is ignored. With a QSRQ extra, the list is rebuilt from the stored result; the
	 * new dates and SHBZ take effect only on the next get_addItem call. Otherwise one row's
	 * contact text is replaced.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_OK)
			return;

		QSRQ = data.getStringExtra("QSRQ");
		ZZRQ = data.getStringExtra("ZZRQ");
		SHBZ = data.getStringExtra("SHBZ");
		if (QSRQ != null) {
			addItem();
		} else {
			// position is the string that call_phone put in the intent, so it indexes the same row
			// in listItem.
			int ii = Integer.parseInt(data.getStringExtra("position"));
			String call_msg = data.getStringExtra("call_msg");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Title", listItem.get(ii).get("Title"));
			map.put("CODE", listItem.get(ii).get("CODE"));
			map.put("PHONE", listItem.get(ii).get("PHONE"));
			map.put("ZJ_D", listItem.get(ii).get("ZJ_D"));
			map.put("msg0", listItem.get(ii).get("msg0"));
			map.put("msg1", listItem.get(ii).get("msg1"));

			String ss0 = listItem.get(ii).get("msg2").toString();
			// msg2 is built starting with "-联系：", so jj is 0 and s_ss0 is empty. A call_msg of abc
			// therefore gives msg2 "-联系：abc".
			int jj = ss0.indexOf("-");
			String s_ss0 = ss0.substring(0, jj);
			map.put("ZDT_ZJLX_MSG", call_msg);
			map.put("msg2", s_ss0 + "-" + "联系：" + call_msg);
			map.put("ROWID", "");
			map.put("LA", listItem.get(ii).get("LA"));
			map.put("LO", listItem.get(ii).get("LO"));
			// Removing and re-inserting at ii keeps the row in the same place in the list.
			listItem.remove(ii);
			listItemAdapter.notifyDataSetChanged();
			listItem.add(ii, map);
			listItemAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * An LA shorter than 3 characters gives the no-location toast. An LA that parses as an int
	 * shows a fixed toast, and any other LA shows the poor-location message twice.
	 */
	public void map_show(int ii) {
		String title = (String) listItem.get(ii).get("Title");
		String msg0 = (String) listItem.get(ii).get("msg0");
		String LA = (String) listItem.get(ii).get("LA");
		String LO = (String) listItem.get(ii).get("LO");
		if (LA == null)
			LA = "";
		if (LA.length() < 3) {
			Toast toast = Toast.makeText(getApplicationContext(), "无位置数据。",
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			try {
				Integer.parseInt(LA);
				Toast toast = Toast.makeText(config.context,
						".baidu.map_qd_view_Overlay6", Toast.LENGTH_LONG);
				toast.show();
			} catch (Exception err_e) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"该客户使用的手机定位性能可能较差，无定位记录。", Toast.LENGTH_LONG);
				toast.show();
				toast = Toast.makeText(getApplicationContext(),
						"该客户使用的手机定位性能可能较差，无定位记录。", Toast.LENGTH_LONG);
				toast.show();
			}

		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap, only by its single button, which
	 * does nothing more than close it.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Returns the text between &tag= and the next &, trimming it only when it is the last field.
	 * For example, "x&CODE=12&TEL=34" with tag CODE finds "&CODE=" at 1 and returns "12". It
	 * returns null when the tag is absent, including a field at the very start of the line that
	 * has no leading &.
	 */
	public String get_zd(String ss, String tag) {
		String ret = null;
		tag = "&" + tag + "=";
		int ii = ss.indexOf(tag);
		if (ii < 0)
			return ret;
		int info_len = tag.length();
		ss = ss.substring(info_len + ii);
		ii = ss.indexOf("&");
		if (ii >= 0)
			ret = ss.substring(0, ii);
		else
			ret = ss.trim();
		return ret;

	}

	/**
	 * The first back press closes the activity. Because it returns false for every key, no key
	 * event is marked as consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			return false;
		}
		return false;
	}

	/**
	 * Reads the row's fields from listItem by position and opens one of two activities with
	 * request code 1, so the reply comes back through onActivityResult.
	 */
	public void call_phone(int ii) {
		String phone = (String) listItem.get(ii).get("PHONE");
		String CODE = (String) listItem.get(ii).get("CODE");
		String QY_QC = (String) listItem.get(ii).get("QY_QC");

		String title = (String) listItem.get(ii).get("Title");
		String msg0 = (String) listItem.get(ii).get("msg0");
		String msg1 = (String) listItem.get(ii).get("msg1");
		String msg2 = (String) listItem.get(ii).get("msg2");
		String ZJ_D = (String) listItem.get(ii).get("ZJ_D");
		String ZDT_ZJLX_MSG = (String) listItem.get(ii).get("ZDT_ZJLX_MSG");

		// Takes this branch when user_lb is not a substring of "AG": for example, "B" opens
		// ListView_zckh_zjsy_Activity, while "A", "G" or "AG" fall to the else branch.
		if (("AG").indexOf(user_lb) < 0) {
			Intent intent = new Intent();
			intent.setClass(this, ListView_zckh_zjsy_Activity.class);
			intent.putExtra("QSRQ", QSRQ);
			intent.putExtra("ZZRQ", ZZRQ);
			intent.putExtra("QIYE_JC", QY_QC);
			intent.putExtra("XTGLY", "0");
			intent.putExtra("KH_CODE", CODE);
			intent.putExtra("CODE", CODE);
			startActivityForResult(intent, 1);

		} else {
			Intent intent = new Intent();
			intent.setClass(this, call_phone_Activity.class);
			intent.putExtra("phoneNum", phone);
			intent.putExtra("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);
			intent.putExtra("KH_NAME", CODE);
			intent.putExtra("CODE", CODE);
			intent.putExtra("DW_KH", "1");
			intent.putExtra("CZ", "ZDT_CALL_qiye_MSG");
			intent.putExtra("MSG", title + "\n" + msg0 + "\n" + msg1 + "\n"
					+ msg2 + "\n" + "最近使用：" + ZJ_D);
			// The position is sent as a string so onActivityResult can parse it back and find the
			// same row.
			intent.putExtra("position", "" + ii);
			startActivityForResult(intent, 1);

		}

	}

	/**
	 * Binds each map in the shared list to one row of a fixed item layout, caching the row's views
	 * in a ListItemView stored as the view tag.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter {
		private Context context; // 运行上下文
		private ArrayList<HashMap<String, Object>> list;
		private LayoutInflater listContainer; // 视图容器
		private int[] ItemIDs; // 需要往哪个控件填充数据
		private String[] flag; // 取出数据的字段
		private int layoutID; // 布局文件
		private boolean[] hasChecked;

		public sp_MyAdapter_spgl(Context context,
				ArrayList<HashMap<String, Object>> data, int resource,
				String[] from, int[] to) {
			this.context = context;
			listContainer = LayoutInflater.from(context);

			this.list = data;
			this.layoutID = resource;
			this.flag = from;
			this.ItemIDs = to;
			// hasChecked is sized from the row count at construction and is not resized if the
			// list later grows.
			hasChecked = new boolean[this.getCount()];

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
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * getItem and getItemId both return 0, so rows are identified only by position into list.
		 */
		@Override
		public Object getItem(int arg0) {
			return 0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int selectID, View convertView,
							ViewGroup parent) {
			ListItemView listItemView = null;
			// A new row view is inflated and its child views looked up only once; recycled views
			// reuse the ListItemView kept in their tag.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图

				convertView = listContainer.inflate(R.layout.listview_kq_wdlb_item,
						null);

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

			String title_txt = (String) list.get(selectID).get("Title");
			listItemView.title.setText(title_txt);
			String msg0_txt = (String) list.get(selectID).get("msg0");
			listItemView.msg0.setText(msg0_txt);
			String msg1_txt = (String) list.get(selectID).get("msg1");
			listItemView.msg1.setText(msg1_txt);
			String msg2_txt = (String) list.get(selectID).get("msg2");
			listItemView.msg2.setText(msg2_txt);

			String LA_v = (String) list.get(selectID).get("LA");
			listItemView.ROWID.setText((String) list.get(selectID).get("ROWID"));
			listItemView.LA.setText(LA_v);

			listItemView.LO.setText((String) list.get(selectID).get("LO"));
			// Both click listeners are set again on every bind, so a recycled view acts on its
			// current position and not on the one it first showed.
			listItemView.imageButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) { // 点击地图
							map_show(selectID);
						}
					});

			final int id = selectID;
			listItemView.msg1.setOnClickListener(new TextView.OnClickListener() {
				public void onClick(View v) {
					call_phone(id);
				}
			});

			return convertView;
		}

	}
}
