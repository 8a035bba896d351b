/*
 * Loads a list of registered customers from the server for a date range and shows them in a
 * ListView, from which the user can call a customer or open a location screen for a row. onCreate
 * reads the range and the admin value from the launching Intent. get_addItem then posts the
 * request on a worker thread, stores the reply in the shared field result and signals zzb_Handler
 * with code 1, 2 or 3. Code 1 runs addItem, which turns each reply line into a row map in listItem
 * through get_zd and binds sp_MyAdapter_spgl. A row tap starts call_phone_Activity for a result,
 * and onActivityResult either patches that row's contact note in place or re-parses the stored
 * reply.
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

public class ListView_zckh_Activity extends Activity {
	private ProgressBar pb;
	private ListView list;
	/**
	 * Adapter over listItem; addItem creates a new one on each successful parse.
	 */
	private sp_MyAdapter_spgl listItemAdapter;

	/**
	 * Created in onCreate without an explicit Looper, so its callback runs on the main thread
	 * where the views can be touched.
	 */
	private Handler zzb_Handler;

	private int dqdq_no = 0;
	private int ceng = 1;

	/**
	 * Row maps with the keys Title, NAME, NAME_S, PHONE, ZJ_D, ZDT_ZJLX_MSG, msg0 to msg2, ROWID,
	 * LA and LO. It stays null until the first successful parse.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;

	private String caozuo_flag = "";// 来自哪里

	private String CPLX_STR = "";
	private TextView msg_alert;

	private int iiii = 0;

	private String QSRQ = "";
	private String ZZRQ = "";
	/**
	 * SHBZ starts empty and is only set by onActivityResult; all three values are pasted into the
	 * query string as they are.
	 */
	private String SHBZ = "";

	String err_msg = "";

	/**
	 * Raw reply of the last request. The worker thread writes it before sending the message and
	 * the main thread reads it afterwards; for code 2 it is also the text shown to the user.
	 */
	String result = "";
	String XTGLY = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qiandao_listview_activity);
		config.err_program = "ListView_zckh_Activity.java";
		// Pads the root view by the system bar insets so the list is not drawn under the status or
		// navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return windowInsets;
		});
		Intent intent = getIntent();
		caozuo_flag = intent.getStringExtra("form");

		this.setTitle("掌中宝注册客户");

		msg_alert = (TextView) this.findViewById(R.id.msg_alert);

		QSRQ = getIntent().getStringExtra("QSRQ");
		ZZRQ = getIntent().getStringExtra("ZZRQ");
		XTGLY = getIntent().getStringExtra("XTGLY");

		// Text shown for code 3, when the request threw.
		err_msg = getString(R.string.net_err).toString();
		pb = (ProgressBar) this.findViewById(R.id.pb);
		pb.setVisibility(View.GONE); // GONE

		// Codes are 1 for a reply starting with "ok:", 2 for any other reply and 3 for an
		// exception. The progress bar is hidden after every code.
		zzb_Handler = new Handler(msg -> {
			if (msg.what == 1) {
				addItem();//  正确返回
			} else if (msg.what == 2) {//  服务器反回错误信息
				try {
					showAlert(result);
				} catch (Exception e) {
				}
			} else if (msg.what == 3) {//  链接出错
				try {
					showAlert(err_msg);
				} catch (Exception e) {
				}
			}
			pb.setVisibility(View.GONE);
			return true;
		});

		get_addItem();
	}

	protected void get_addItem() {
		pb.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			public void run() {
				String MSESSION = "";

				// The session token comes from SharedPreferences "SETTING_PREF" and is an empty
				// string if it was never stored.
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);// 获得实例
				MSESSION = settings.getString("Msession", "");

				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml3.jsp?Msession=" + MSESSION
						+ "&CZ=ZCKH_LIST&QSRQ=" + QSRQ + "&ZZRQ=" + ZZRQ + "&SHBZ=" + SHBZ + "&XTGLY=" + XTGLY;

				Message msg = new Message();
				try {
					String post_str = "";
					result = config.httpPOST(url, post_str);
					// Only the "ok:" prefix marks success; any other text is treated as the
					// server's message.
					if (result.startsWith("ok:")) {
						msg.what = 1;// 正确返回
					} else {
						msg.what = 2;// 服务器反回错误信息
					}
				} catch (Exception e) {
					// If httpPOST throws, result keeps the reply of an earlier request.
					msg.what = 3;// 链接出错
				}
				zzb_Handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	private void deleteItem() {
		// Removes rows from the end one at a time and notifies the adapter after each removal,
		// until listItem is empty.
		int num = listItem.size();
		while (num > 0) {
			listItem.remove(num - 1);
			listItemAdapter.notifyDataSetChanged();

			num = listItem.size();

		}
	}

	private void addItem() {// 正常显示

		// Skips the clear before the first load, while listItem is still null.
		if (listItem != null) {
			deleteItem();
		}
		try {
			if (result.startsWith("ok:")) {
				// Splits the reply into lines. Lines shorter than 20 characters are skipped and
				// every other line, including the one carrying "ok:", is searched for fields.
				StringTokenizer st = new StringTokenizer(result, "\n");
				list = (ListView) findViewById(R.id.ListView01);
				listItem = new ArrayList<HashMap<String, Object>>();
				String str_tmp = "";
				String title = "";

				int line = 1;
				int iiii = 0;
				while (st.hasMoreTokens()) {
					str_tmp = st.nextToken();
					if (str_tmp.length() < 20) {
						continue;
					}
					// A missing field gives null, which string concatenation turns into the text
					// "null".
					String opname = get_zd(str_tmp, "NAME");

					String opuser_lb = get_zd(str_tmp, "USER_LB");//登录账号
					String op_ZC_D = get_zd(str_tmp, "ZC_D");// 注册时间
					String op_NAME_S = get_zd(str_tmp, "NAME_S");
					// For example, NAME_S "A", NAME "B" and LOGIN_CS "3" give "A - B - 登录3次".
					String msg_peo = op_NAME_S + " - " + get_zd(str_tmp, "NAME") + " - 登录"
							+ get_zd(str_tmp, "LOGIN_CS") + "次";
					String op_la = get_zd(str_tmp, "LA");// 纬度
					String op_lo = get_zd(str_tmp, "LO");// 经度
					String op_phone_num = get_zd(str_tmp, "PHONE");
					String op_ZJ_D = get_zd(str_tmp, "ZJ_D");
					get_zd(str_tmp, "ZT_S");
					String op_code_name = get_zd(str_tmp, "CODE") + " - " + get_zd(str_tmp, "P_NAME");
					get_zd(str_tmp, "IMEI");

					String op_WDWZ = get_zd(str_tmp, "WDWZ");

					String sysc = get_zd(str_tmp, "SYSC");

					String ZDT_ZJLX_D = get_zd(str_tmp, "ZDT_ZJLX_D");
					String ZDT_ZJLX_MSG = get_zd(str_tmp, "ZDT_ZJLX_MSG");

					// Title looks like "1 - U :T", where T is ZC_D. The image button handler later
					// recovers T by splitting at ':'.
					title = "" + line + " - " + opuser_lb + " :" + op_ZC_D;

					HashMap<String, Object> op_mapItem = new HashMap<String, Object>();
					line = line + 1;

					op_mapItem.put("Title", title);
					op_mapItem.put("NAME", opname);
					op_mapItem.put("NAME_S", op_NAME_S);
					op_mapItem.put("PHONE", op_phone_num);
					op_mapItem.put("ZJ_D", op_ZJ_D);
					op_mapItem.put("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);
					op_mapItem.put("msg0", msg_peo);
					op_mapItem.put("msg1", op_phone_num + "-" + op_WDWZ);
					// msg2 is SYSC, then "-联系：", then the contact date and note. onActivityResult
					// keeps the part before the first '-' and replaces the rest.
					op_mapItem.put("msg2", sysc + "-联系：" + ZDT_ZJLX_D + ZDT_ZJLX_MSG);
					op_mapItem.put("ROWID", "");
					op_mapItem.put("LA", op_la);
					op_mapItem.put("LO", op_lo);
					listItem.add(op_mapItem);
					iiii = iiii + 1;

				}

				// The count in the title is the number of parsed rows, not the number of reply
				// lines.
				this.setTitle("掌中宝注册客户（" + iiii + "）");

				if (iiii <= 0) {
					Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
				}

				//创建自定义Adapter对象
				listItemAdapter = new sp_MyAdapter_spgl(this, listItem, R.layout.listview_kq_wdlb_item, new String[] {
						"Title", "msg0", "msg1", "msg2", "LA", "LO", "ROWID" }, new int[] { R.id.title, R.id.msg0,
						R.id.msg1, R.id.msg2, R.id.LA, R.id.LO, R.id.ROWID });
				// getView reads fixed keys and view ids, not the from and to arrays given to the
				// constructor.
				list.setAdapter(listItemAdapter);
				//点击拨打电话
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						call_phone(position);
					}
				});

			} else {
				try {
					showAlert(result);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// Any exception during parsing or binding ends here with a generic network toast.
			Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)// 返回
	{
		// Only RESULT_OK is handled, for every request code; all other result codes are ignored.
		switch (resultCode) {
			case RESULT_OK:
				QSRQ = intent.getStringExtra("QSRQ");
				ZZRQ = intent.getStringExtra("ZZRQ");
				SHBZ = intent.getStringExtra("SHBZ");
				// A reply with no QSRQ extra is taken as the return from the call screen, carrying
				// the row index that call_phone passed as a string.
				if (QSRQ == null)//  通话返回，更新该行联系记录
				{
					int position = Integer.parseInt(intent.getStringExtra("position"));
					String msg_tmp = intent.getStringExtra("call_msg");

					HashMap<String, Object> op_mapItem = new HashMap<String, Object>();

					op_mapItem.put("Title", listItem.get(position).get("Title"));
					op_mapItem.put("NAME", listItem.get(position).get("NAME"));
					op_mapItem.put("NAME_S", listItem.get(position).get("NAME_S"));
					op_mapItem.put("PHONE", listItem.get(position).get("PHONE"));
					op_mapItem.put("ZJ_D", listItem.get(position).get("ZJ_D"));

					op_mapItem.put("msg0", listItem.get(position).get("msg0"));
					op_mapItem.put("msg1", listItem.get(position).get("msg1"));
					String msg2_tmp = listItem.get(position).get("msg2").toString();
					op_mapItem.put("ZDT_ZJLX_MSG", msg_tmp);
					// For example, msg2 "5-联系：old" with call_msg "new" becomes "5-联系：new".
					op_mapItem.put("msg2", msg2_tmp.substring(0, msg2_tmp.indexOf("-")) + "-联系：" + msg_tmp);
					op_mapItem.put("ROWID", "");
					op_mapItem.put("LA", listItem.get(position).get("LA"));
					op_mapItem.put("LO", listItem.get(position).get("LO"));
					// The row is replaced at the same index. The adapter holds this same list, so
					// notifying it redraws the row.
					listItem.remove(position);
					listItemAdapter.notifyDataSetChanged();

					listItem.add(position, op_mapItem);
					listItemAdapter.notifyDataSetChanged();

				} else {
					// Re-parses the stored reply without a new request; the new dates only take
					// effect in the URL of a later get_addItem call.
					addItem();
				}

				break;

			default:
				break;

		}
	}

	/**
	 * A null LA counts as empty, and fewer than 3 characters means there is no position. Otherwise
	 * LA must parse as a whole number, so "3120000" passes while "31.2" throws and shows the
	 * no-position toast.
	 */
	public void map_show(int selectID) {
		String title = (String) listItem.get(selectID).get("Title");
		String msg0 = (String) listItem.get(selectID).get("msg0");
		String LA = (String) listItem.get(selectID).get("LA");
		String LO = (String) listItem.get(selectID).get("LO");

		if (LA == null) {
			LA = "";
		}

		if (LA.length() < 3) {
			Toast.makeText(getApplicationContext(), "无位置数据。", Toast.LENGTH_LONG).show();
		} else {
			try {
				Integer.parseInt(LA);
				Toast.makeText(config.context, ".baidu.map_qd_view_Overlay1", Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "可能手机定位性能较差，无定位数据。", Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), "可能手机定位性能较差，无定位数据。", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Shows a modal dialog that the back key cannot dismiss; only the confirm button closes it.
	 */
	public void showAlert(String mag) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(ListView_zckh_Activity.this);
		builder1.setMessage(mag).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Reads one value from a line of "&KEY=value" pairs. For example, "&NAME=Li&PHONE=123" with zd
	 * "PHONE" finds "&PHONE=" at index 8, cuts from 8+5+2=15 and gives "123". Because the search
	 * includes '&' and '=', "NAME" never matches "&NAME_S=", and a first field with no leading '&'
	 * is not found. A value ended by '&' is not trimmed; only the last value is.
	 */
	public String get_zd(String sid, String zd) {
		String op = null;
		String sid_zd = "&" + zd + "=";

		int top = sid.indexOf(sid_zd);

		if (top < 0) {
			return null;
		}

		op = sid.substring(top + zd.length() + 2);
		top = op.indexOf("&");
		if (top >= 0) {
			op = op.substring(0, top);
		} else {
			op = op.trim();
		}
		return op;
	}

	public class sp_MyAdapter_spgl extends BaseAdapter {
		private LayoutInflater listContainer; // 视图容器
		private ArrayList<HashMap<String, Object>> list;
		private int layoutID; // 自定义布局的ID
		private String[] flag;
		private int[] ItemIDs;
		private Context context;
		private boolean[] hasChecked;

		public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> data, int resource,
				String[] from, int[] to) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			list = data;
			layoutID = resource;
			flag = from;
			ItemIDs = to;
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

		/**
		 * Holds the row's views in convertView's tag so that recycled rows skip the findViewById
		 * lookups.
		 */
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

		/**
		 * The listeners are set again on every call, so a recycled view always acts on the
		 * position it currently shows.
		 */
		public View getView(final int selectID, View convertView, ViewGroup parent) {
			// 自定义视图
			ListItemView listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				//获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.listview_kq_wdlb_item, null);
				// 获取控件对象   

				listItemView.title = (TextView) convertView.findViewById(R.id.title);
				listItemView.msg0 = (TextView) convertView.findViewById(R.id.msg0);
				listItemView.msg1 = (TextView) convertView.findViewById(R.id.msg1);
				listItemView.msg2 = (TextView) convertView.findViewById(R.id.msg2);

				listItemView.ROWID = (TextView) convertView.findViewById(R.id.ROWID);

				listItemView.LA = (TextView) convertView.findViewById(R.id.LA);
				listItemView.LO = (TextView) convertView.findViewById(R.id.LO);
				listItemView.imageButton = (ImageButton) convertView.findViewById(R.id.image_butt);

				// 设置控件集到convertView   
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			listItemView.title.setText((String) list.get(selectID).get("Title"));
			listItemView.msg0.setText((String) list.get(selectID).get("msg0"));
			listItemView.msg1.setText((String) list.get(selectID).get("msg1"));
			listItemView.msg2.setText((String) list.get(selectID).get("msg2"));
			listItemView.ROWID.setText((String) list.get(selectID).get("ROWID"));

			listItemView.LA.setText((String) list.get(selectID).get("LA"));
			listItemView.LO.setText((String) list.get(selectID).get("LO"));
			listItemView.imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					map_show(selectID);//显示
				}
			});

			//添加电话点击
			listItemView.msg1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					call_phone(selectID);
				}
			});

			// A view keeps only the last click listener set on it, so a tap on the image button
			// runs this handler.
			listItemView.imageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String rq = (String) listItem.get(selectID).get("Title");
					if (rq == null) {
						rq = "";
					}
					// Keeps the text after the first ':', then cuts it before the first '-' and
					// trims it. For example, "3 - abc :T1" gives "T1".
					int top = rq.indexOf(":");
					if (top > 0) {
						rq = rq.substring(top + 1);
					}
					top = rq.indexOf("-");
					if (top > 0) {
						rq = rq.substring(0, top);
					}
					rq = rq.trim();
					String ywy_name = (String) listItem.get(selectID).get("NAME");
					Intent intent = new Intent();
					intent.setClass(ListView_zckh_Activity.this, list_gps_10f_Overlay.class);
					intent.putExtra("zhuyi", "");//注意
					intent.putExtra("form", "");
					intent.putExtra("RQ", rq);
					intent.putExtra("YWY_NAME", ywy_name);
					intent.putExtra("name_s", (String) listItem.get(selectID).get("NAME_S"));
					ListView_zckh_Activity.this.startActivity(intent);
				}
			});

			return convertView;
		}

	}

	//通话
	public void call_phone(int selectID) {
		// A null or empty phone only shows a toast. Otherwise the screen opens with request code
		// 1, and the row index is sent as text so that onActivityResult can patch that row.
		String phone_num = (String) listItem.get(selectID).get("PHONE");

		if ((phone_num == null) || ("".equals(phone_num))) {
			Toast.makeText(getApplicationContext(), "没有电话号码!", Toast.LENGTH_SHORT).show();

		} else {
			String kh_name = (String) listItem.get(selectID).get("NAME");
			String name_s = (String) listItem.get(selectID).get("NAME_S");
			String title = (String) listItem.get(selectID).get("Title");
			String msg0 = (String) listItem.get(selectID).get("msg0");
			String msg1 = (String) listItem.get(selectID).get("msg1");
			String msg2 = (String) listItem.get(selectID).get("msg2");

			String ZJ_D = (String) listItem.get(selectID).get("ZJ_D");
			String ZDT_ZJLX_MSG = (String) listItem.get(selectID).get("ZDT_ZJLX_MSG");

			Intent intent = new Intent();
			intent.setClass(this, call_phone_Activity.class);
			intent.putExtra("phoneNum", phone_num);
			intent.putExtra("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);
			intent.putExtra("KH_NAME", kh_name);
			intent.putExtra("CZ", "ZDT_CALL_ZCKH_MSG");
			// MSG joins Title, msg0, msg1 and msg2 on separate lines, followed by ZJ_D.
			intent.putExtra("MSG", title + "\n" + msg0 + "\n" + msg1 + "\n" + msg2 + "\n最近使用：" + ZJ_D);

			intent.putExtra("position", "" + selectID);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Only the first back press of a key repeat closes the screen. The method returns false for
	 * every key, so no event is marked as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
