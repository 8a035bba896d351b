/*
 * Loads sign-in records for one person and date range from the server, shows them in a list, and
 * lets each row be opened for review. get_addItem runs the HTTP request on a worker thread, stores
 * the raw response in the shared field result, and posts a code to zzb_Handler. On the main thread
 * the handler rebuilds the list via addItem or shows a dialog. The filter button and the row
 * review actions both start activities with request code 1, and onActivityResult tells their
 * results apart by whether "qd_msg" is present.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_qd_shxj_Activity extends Activity {
	private int currentNo = 0;
	private int ceng = 1;
	/**
	 * Row maps shared with the adapter: the adapter keeps this same list, so edits followed by
	 * notifyDataSetChanged appear on screen. Stays null until the first successful load and is
	 * replaced by each later one.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	private sp_MyAdapter_spgl listItemAdapter;
	private ListView list;
	private String caozuo_flag = "";

	private String CPLX_STR = "";
	private int pendingCount = 0;
	private String QSRQ = "";
	private String ZZRQ = "";
	/**
	 * Review-status filter; empty for the first query and set only by a result from the
	 * date-selection screen.
	 */
	private String SHBZ = "";
	private String XJ_NAME = "";
	private TextView msg_alert;

	/**
	 * Created on the main thread in onCreate, so its callback runs there: what 1 rebuilds the
	 * list, 2 shows the server's reply, 3 shows the network error text.
	 */
	private Handler zzb_Handler;

	public void onCreate(Bundle savedInstanceState) {
		// 设置风格
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 设置风格:带旋转进度条标题

		setContentView(R.layout.qiandao_listview_activity); // 主页面
		config.err_program = "ListView_qd_shxj_Activity.java";

		View rootView = findViewById(android.R.id.content); // 获取根视图
		// Pads the root view by the system bar insets so the list and buttons are not drawn under
		// the status or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
			return windowInsets;
		});

		caozuo_flag = getIntent().getStringExtra("form");

		setTitle("考勤管理>审核签到>" + getIntent().getStringExtra("name_s")); // 改变标题

		msg_alert = (TextView) this.findViewById(R.id.msg_alert);

		QSRQ = getIntent().getStringExtra("QSRQ");
		ZZRQ = getIntent().getStringExtra("ZZRQ");
		XJ_NAME = getIntent().getStringExtra("name");

		// Read here, before any request is started, so the handler's error branch always has the
		// text ready.
		err_msg = this.getString(R.string.net_err).toString();

		zzb_Handler = new Handler(message -> {
            if (message.what == 1) {
                addItem();
            } else if (message.what == 2) {
                try {
                    // Any exception from building or showing the dialog is dropped, so the spinner
                    // below is still hidden.
                    showAlert(result);
                } catch (Exception ex) {
                }
            } else if (message.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception ex) {
                }
            }
            // Runs for every message code, so each request ends with the title spinner hidden.
            ListView_qd_shxj_Activity.this.setProgressBarIndeterminateVisibility(false);
            return true;
        });

		// 系统返回
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.system_back_button);
		backBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				ListView_qd_shxj_Activity.this.finish();
			}
		});

		// 系统设置
		ImageButton shezhiBtn = (ImageButton) this.findViewById(R.id.system_wo_button);
		shezhiBtn.setBackgroundResource(R.drawable.sys_sx_butt_x);
		shezhiBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent_rq = new Intent();
				intent_rq.setClass(ListView_qd_shxj_Activity.this, select_rq_Activity.class);
				intent_rq.putExtra("Operation", "选择日期");
				// Uses request code 1, the same code as the review screen; onActivityResult tells
				// them apart by the missing "qd_msg" extra.
				startActivityForResult(intent_rq, 1);
			}
		});

		// 系统帮助
		ImageButton helpBtn = (ImageButton) this.findViewById(R.id.system_help_button);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(ListView_qd_shxj_Activity.this);
				final View help_view = factory.inflate(R.layout.help_dialog_msg, null);
				TextView titleA = (TextView) help_view.findViewById(R.id.sys_help_msg1);
				titleA.setText("       本功能列出您的签到记录：\n" + "       ●第一行：签到类型、签到时间；\n" + "       ●第二行：签到内容；\n"
						+ "       ●第三行：签到时所处位置；\n" + "       ●第四行：审核日期、结果和意见说明。\n" + "       注意：只有被审核的记录，才能参与考勤统计。");

				TextView titleB = (TextView) help_view.findViewById(R.id.sys_help_msg2);
				titleB.setText("       操作提示：\n" + "       ●请每天对前一天或者当天的下级签到记录进行审核确认；\n" + "       ●点击审核图标，完成对本次签到的审核；\n"
						+ "       ●点击右边图标，查看签到时的具体位置；\n" + "       ●点击下方“筛选”，查询其他日期的记录。");

				new AlertDialog.Builder(ListView_qd_shxj_Activity.this).setTitle("帮助信息").setView(help_view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();
			}
		});

		// The first query uses the dates and name from the launching intent and an empty SHBZ.
		get_addItem();
	}

	String err_msg = "";
	/**
	 * Written on the worker thread before its message is sent, and read on the main thread when
	 * that message is handled.
	 */
	String result = "";

	private void get_addItem() {
		this.setProgressBarIndeterminateVisibility(true);

		new Thread() {
			@Override
            public void run() {
				SharedPreferences settings = ListView_qd_shxj_Activity.this.getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				// An empty session token is sent if none was ever saved.
				String Msession = settings.getString("Msession", "");

				// Only the name is URL-encoded; the dates and SHBZ are inserted as they are.
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_ml4.jsp?Msession=" + Msession + "&CZ=QIANDAO_LIST"
						+ "&QSRQ=" + QSRQ + "&ZZRQ=" + ZZRQ + "&SHBZ=" + SHBZ + "&NAME=" + Uri.encode(XJ_NAME);

				Message zzb_Message = new Message();
				try {
					result = config.httpPOST(url, "");
					// A reply starting with "ok:" means success; any other text goes to the user
					// in a dialog.
					if (result.startsWith("ok:")) {
						zzb_Message.what = 1;
					} else {
						zzb_Message.what = 2;
					}
				} catch (Exception ex) {
					zzb_Message.what = 3; // 不成功
				}

				// Sent on every path, including exceptions, so the handler always runs and clears
				// the spinner.
				ListView_qd_shxj_Activity.this.zzb_Handler.sendMessage(zzb_Message);
			}
		}.start();

	}

	/**
	 * Removes rows from the end until the shared list is empty, notifying the adapter after each
	 * removal so the view never holds an index past the list size.
	 */
	private void deleteItem() {
		int count = listItem.size();
		while (count > 0) {
			listItem.remove(count - 1);
			listItemAdapter.notifyDataSetChanged();
			count = listItem.size();
		}
	}

	private void addItem() {

		// 先删除原有的
		if (listItem != null) {
			// Clears the old rows before parsing, so a failure partway through leaves an empty
			// list rather than stale rows.
			deleteItem();
		}

		try {
			// Guards against a null reply so that startsWith below cannot throw.
			if(result==null){ result="";}
			
			if (result.startsWith("ok:")) {
				int msg_num = 1;
				// Each newline-separated line is one record. Lines under 20 characters are
				// skipped, which also drops a short status line.
				StringTokenizer st = new StringTokenizer(result, "\n");

				list = (ListView) this.findViewById(R.id.ListView01);

				listItem = new ArrayList<HashMap<String, Object>>();
				int i_item = 0;
				while (st.hasMoreTokens()) {
					String jgString = st.nextToken();
					if (jgString.length() < 20) {
						continue;
					}

					// get_zd returns null for a missing key, so a row may hold nulls; in the
					// concatenated review text a null shows up as the word "null".
					String XROWID = get_zd(jgString, "XROWID");
					String TYPE = get_zd(jgString, "TYPE");
					String RQ_D = get_zd(jgString, "RQ_D");
					String BEIZHU = get_zd(jgString, "BEIZHU");
					String LA = get_zd(jgString, "LA");
					String LO = get_zd(jgString, "LO");
					String DZ = get_zd(jgString, "DZ");

					String SH_DATE = get_zd(jgString, "SH_DATE");
					String SH_JIEGUO = get_zd(jgString, "SH_JIEGUO");
					String SH_MSG = get_zd(jgString, "SH_MSG");

					HashMap<String, Object> map = new HashMap<String, Object>();

					try {
						// Numbering counts only kept lines, starting at 1; for example, the third
						// kept record with TYPE "in" gets a title starting "3-in:".
						map.put("Title", msg_num + "-" + TYPE + ":" + RQ_D);
						msg_num++;
						map.put("msg0", BEIZHU);

						map.put("msg1", DZ);
						map.put("msg2", "审核：" + SH_DATE + "-" + SH_JIEGUO + "-" + SH_MSG);

						map.put("ROWID", XROWID);

						map.put("LA", LA);
						map.put("LO", LO);

						listItem.add(map);

						// Counts the rows added, so an empty result can be reported after the
						// loop.
						i_item++;

					} catch (Exception ex) {
						// Showing it twice keeps the
						// message on screen longer.
						Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
						Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
						return;

					}

				}

				if (i_item <= 0) {
					Toast.makeText(getApplicationContext(), "没有签到记录", Toast.LENGTH_LONG).show();
				}

				// 添加并且显示
				listItemAdapter = new sp_MyAdapter_spgl(this, listItem,
						R.layout.listview_kq_shxj_item, // XML实现-->一条物品条目的界面布局
						new String[] { "Title", "msg0", "msg1", "msg2", "LA", "LO", "ROWID" },
						new int[] { R.id.title, R.id.msg0, R.id.msg1, R.id.msg2, R.id.LA, R.id.LO, R.id.ROWID });

				list.setAdapter(listItemAdapter);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						

					}
				});

			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}

		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
		}
	}

	/** ListView列表构造适配器 */
	public class sp_MyAdapter_spgl extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> list;
		private Context context;
		private int[] ItemIDs;
		private String[] flag;
		private LayoutInflater listContainer; // 视图容器
		private int layoutID;
		private boolean[] hasChecked; // 记录物品选取状态

		public int getCount() {
			// Reads the live size of the shared list, so removals done through listItem show up
			// after notifyDataSetChanged.
			return list.size(); // 返回物品总数
		}

		public Object getItem(int arg0) {
			return 0;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> list, int layoutID, String[] flag,
				int[] ItemIDs) { // 构造函数,参数(适配器的上下文，主键，XML实现，包含在XML内的组件名称);
			this.context = context;
			this.listContainer = LayoutInflater.from(context); // 创建视图容器
			this.list = list;
			this.layoutID = layoutID;
			this.flag = flag; // 对应map中的键
			this.ItemIDs = ItemIDs; // 对应layoutID中的控件ID[一一对应关系]
			hasChecked = new boolean[getCount()];
		}

		// ListView Item设置
		public View getView(final int selectID, View convertView, ViewGroup parent) {
			// 页面复用优化
			sp_MyAdapter_spgl.ListItemView listItemView = null;

			// The holder is built once per inflated view and stored as its tag, so recycled views
			// skip the findViewById lookups.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.listview_kq_shxj_item, null);
				// 获取控件对象
				listItemView.title = (TextView) convertView.findViewById(R.id.title);
				listItemView.msg0 = (TextView) convertView.findViewById(R.id.msg0);
				listItemView.msg1 = (TextView) convertView.findViewById(R.id.msg1);
				listItemView.msg2 = (TextView) convertView.findViewById(R.id.msg2);
				listItemView.ROWID = (TextView) convertView.findViewById(R.id.ROWID);

				listItemView.LA = (TextView) convertView.findViewById(R.id.LA);
				listItemView.LO = (TextView) convertView.findViewById(R.id.LO);

				listItemView.imageButton = (ImageButton) convertView.findViewById(R.id.image_butt);

				listItemView.image_shenhe = (ImageButton) convertView.findViewById(R.id.image_shenhe);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// 设置文字
			listItemView.title.setText((String) list.get(selectID).get("Title"));
			listItemView.msg0.setText((String) list.get(selectID).get("msg0"));
			listItemView.msg1.setText((String) list.get(selectID).get("msg1"));
			listItemView.msg2.setText((String) list.get(selectID).get("msg2"));

			listItemView.ROWID.setText((String) list.get(selectID).get("ROWID"));

			listItemView.LA.setText((String) list.get(selectID).get("LA"));
			listItemView.LO.setText((String) list.get(selectID).get("LO"));

			// Listeners are set again on every bind, so a recycled view always acts on its current
			// position rather than the one it was inflated for.
			listItemView.imageButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					map_show(selectID);

				}
			});

			listItemView.image_shenhe.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					kq_shenhe(selectID);

				}
			});

			// Tapping the review text opens the same review screen as the review icon.
			listItemView.msg2.setOnClickListener(new View.OnClickListener() {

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

	/**
	 * Both the filter screen and the review screen return here with request code 1; cancelled or
	 * failed results are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode标示请求的标示 resultCode表示有数据 data表示新界面返回的数据对象(intent对象)
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// No "qd_msg" extra means the result came from the date-selection screen, so the list is
		// queried again with the new dates and status.
		String jieguo = data.getStringExtra("qd_msg");
		if (jieguo == null) {

			QSRQ = data.getStringExtra("QSRQ");
			ZZRQ = data.getStringExtra("ZZRQ");
			SHBZ = data.getStringExtra("SHBZ");
			// 按新的筛选条件重新查询
			get_addItem();
			return;
		}

		String XJ_SHBZ = data.getStringExtra("qd_type_msg");
		// The position travels as a string set by kq_shenhe and indexes into the current listItem,
		// so the list must not be reloaded while the review screen is open.
		int psition = Integer.parseInt(data.getStringExtra("position"));
		String title = (String) listItem.get(psition).get("Title");
		String msg0 = (String) listItem.get(psition).get("msg0");
		String msg1 = (String) listItem.get(psition).get("msg1");
		// Only the review line is rebuilt; for example, status "pass" and message "fine" give
		// "审核：今日-pass-fine".
		String msg2 = "审核：今日-" + XJ_SHBZ + "-" + jieguo;
		String LA = (String) listItem.get(psition).get("LA");
		String LO = (String) listItem.get(psition).get("LO");
		String ROWID = (String) listItem.get(psition).get("ROWID");

		// Removing and then inserting at the same index keeps every other row in its place.
		listItem.remove(psition);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Title", title);
		map.put("msg0", msg0);

		map.put("msg1", msg1);
		map.put("msg2", msg2);

		map.put("ROWID", ROWID);

		map.put("LA", LA);
		map.put("LO", LO);

		listItem.add(psition, map);

		// 刷新
		listItemAdapter.notifyDataSetChanged();
	}

	public void map_show(int psition) {
		String title = (String) listItem.get(psition).get("Title");
		String msg0 = (String) listItem.get(psition).get("msg0");

		String LA = (String) listItem.get(psition).get("LA");
		String LO = (String) listItem.get(psition).get("LO");

		Toast.makeText(getApplicationContext(), "baidu.map_qd_view_Overlay", Toast.LENGTH_LONG).show();
	}

	public void kq_shenhe(int psition) {
		// Passes the record's row id and its list position, which onActivityResult later uses to
		// update that one row.
		String ROWID = (String) listItem.get(psition).get("ROWID");
		Intent intent_fb = new Intent();
		intent_fb.putExtra("ROWID", ROWID);
		intent_fb.putExtra("position", "" + psition);
		intent_fb.setClass(ListView_qd_shxj_Activity.this, qiandao_shxj_Activity.class);
		startActivityForResult(intent_fb, 1);
	}

	// 对话框 函数
	public void showAlert(String tishi) {
		// The dialog cannot be dismissed by back or an outside tap, only by its single button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(tishi).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}
	// 对话框 函数 end

	public String get_zd(String sourceString, String zdName) {
		// Finds "&NAME=" and skips the name plus its two delimiter characters. For
		// "x&TYPE=in&LA=1" with name TYPE, the text after the key is "in&LA=1", which is cut at
		// the next "&" to give "in". A key with no leading "&" is not found, and only the last
		// field of a line is trimmed.
		String UD = "&" + zdName + "=";
		int nameStart = sourceString.indexOf(UD);
		if (nameStart < 0) {
			return null;
		}

		String jg_s1 = sourceString.substring(nameStart + zdName.length() + 2);
		int name_last = jg_s1.indexOf("&");
		String value = "";
		if (name_last >= 0) {
			value = jg_s1.substring(0, name_last);
		} else {
			value = jg_s1.trim();
		}
		return value;
	}

	@Override

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, not to a held key; returning false
		// leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return false;
	}

}
