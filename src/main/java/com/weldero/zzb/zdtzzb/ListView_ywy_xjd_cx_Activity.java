/*
 * Shows one date's inspection records, fetched from the configured server, as a list that can be
 * filtered by name text and opened one row at a time. onCreate reads labels and intent extras,
 * then fetchData posts the request on a worker thread. The worker stores the reply in the response
 * field and sends a code to a main-thread Handler, and loadItems parses that reply into xjItems.
 * refreshList copies matching rows into filteredItems and binds a new adapter to the list. Row
 * positions therefore always refer to filteredItems, and onActivityResult maps them back to
 * xjItems before editing, adding or deleting rows.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_ywy_xjd_cx_Activity extends Activity {
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Master list with every parsed row. filteredItems holds references to these same map objects,
	 * so changing a map through one list changes it in the other.
	 */
	private ArrayList<HashMap<String, Object>> xjItems = null;
	/**
	 * Last scanned text, written when a scan result with request code 0 comes back.
	 */
	public static String scanResult;
	private String salesmanName = "";
	private String xjdCode = "";
	private TextView msgView;
	private ProgressBar progressBar;
	private Handler handler;
	/**
	 * Rows currently shown, in adapter order. Click positions and the "position" extra index into
	 * this list, not xjItems.
	 */
	private ArrayList<HashMap<String, Object>> filteredItems = null;
	EditText searchEdit;
	Button scanButton;
	String queryDate = "";
	/**
	 * Set to 1 when a scan starts and back to 0 when a scan result arrives.
	 */
	int scanPending = 0;

	String netErrMsg = "";
	/**
	 * Raw server reply. The worker thread writes it before sending its message, and the handler
	 * reads it afterwards on the main thread.
	 */
	String response = "";
	String xjxName = "";
	String xjdName = "";

	/**
	 * isScannerAvailable returns false, so the scan intent is always tried first, with request
	 * code 0. If no app can handle that action, the exception is caught and the download screen
	 * opens instead.
	 */
	public final OnClickListener scanClickListener = new OnClickListener() {
		public void onClick(View v) {
			scanPending = 1;
			try {
				if (!isScannerAvailable()) {
					Intent intentXJ = new Intent(
							"com.google.zxing.client.android.SCAN");
					startActivityForResult(intentXJ, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							DOWNLOAD_TMSM_Program_Activity.class);
					startActivity(intent);
				}
			} catch (Exception e) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						DOWNLOAD_TMSM_Program_Activity.class);
				startActivity(intent);

			}
		}
	};

	private boolean isScannerAvailable() {
		return false;
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that were cancelled or not OK are ignored entirely.
		if (resultCode == RESULT_OK) {
			// Request code 0 is the scan. Setting the search text fires the TextWatcher, which
			// refilters the list, so this branch returns before the refreshList call at the end.
			if (requestCode == 0) {
				scanPending = 0;
				String contents = data.getStringExtra("SCAN_RESULT");
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				ListView_ywy_xjd_cx_Activity.scanResult = contents;
				searchEdit.setText(contents);
				return;

			}

			String cz = data.getStringExtra("CZ");

			// Every other result comes from the screen started in openItem (request code 1). Its
			// "CZ" extra selects which branch below updates the lists.
			if (cz.equals("XJ_XJX_SUBMIT")) {
				int position = Integer.parseInt(data.getStringExtra("position"));

				String zt = data.getStringExtra("ZT");
				String wtMsg = data.getStringExtra("BZ");
				// The "position" extra is the filteredItems index that openItem sent, returned as
				// a string.
				filteredItems.get(position).put("ZJ_XJ",
						"状态： " + zt + " - 说明：" + wtMsg);
				filteredItems.get(position).put("ZT", zt);
				filteredItems.get(position).put("WT_MSG", wtMsg);

				// 同步修改原始xjItems
				String khCode = filteredItems.get(position).get("NAME")
						.toString();
				// Writes the same values into the first master row whose NAME matches the clicked
				// row's NAME.
				for (int i = 0; i < xjItems.size(); i++) {
					if (khCode.equals(xjItems.get(i).get("NAME").toString())) {

						xjItems.get(i).put("ZJ_XJ",
								"状态： " + zt + " - 说明：" + wtMsg);
						xjItems.get(i).put("ZT", zt);
						xjItems.get(i).put("WT_MSG", wtMsg);
						break;
					}
				}

			} else if (cz.startsWith("EDIT_")) {
				// 用户在查询页面修改了内容
				int position = xjItems.indexOf(filteredItems.get(Integer
						.parseInt(data.getStringExtra("position"))));

				// indexOf compares HashMaps by content, so position is the first master row equal
				// to the clicked one. The replacement keeps that row's ZC_D, ZJ_D and XH values
				// and takes the rest from the result extras.
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("ItemImage", R.drawable.red_dian_7); // 图像资源的ID
				item.put("rowid", data.getStringExtra("rowid"));
				item.put("NAME", data.getStringExtra("NAME"));
				item.put("NAME_S", data.getStringExtra("NAME_S"));
				item.put("XG_FLAG", data.getStringExtra("XG_FLAG"));
				item.put("TM", data.getStringExtra("TM"));// 录入的条码
				item.put("RFID", data.getStringExtra("RFID"));// 录入的RFID
				item.put("OBJ_LB", data.getStringExtra("OBJ_LB"));// 设备巡检的设备种类
				item.put("OBJ_JB", data.getStringExtra("OBJ_JB"));// 设备巡检的设备角标
				item.put("ZC_D", xjItems.get(position).get("ZC_D").toString());
				item.put("ZJ_D", xjItems.get(position).get("ZJ_D").toString());
				item.put("YWY_NAME", salesmanName);
				item.put("XJX_ZD1", data.getStringExtra("XJX_ZD1"));
				item.put("XJX_ZD2", data.getStringExtra("XJX_ZD2"));
				item.put("XJX_ZD3", data.getStringExtra("XJX_ZD3"));
				item.put("XJX_ZD4", data.getStringExtra("XJX_ZD4"));
				item.put("XJX_ZD5", data.getStringExtra("XJX_ZD5"));
				item.put("XJX_BZ", data.getStringExtra("XJX_BZ"));

				// For example, XH "3", OBJ_LB "A", NAME_S "B" and ZC_D "D" give the title "3 - A -
				// B - D".
				item.put("TITLE", xjItems.get(position).get("XH").toString()
						+ " - " + data.getStringExtra("OBJ_LB") + " - "
						+ data.getStringExtra("NAME_S") + " - "
						+ xjItems.get(position).get("ZC_D").toString());

				item.put(
						"ZJ_XJ",
						"最近巡检： "
								+ xjItems.get(position).get("ZJ_D").toString()
								+ " - " + salesmanName);
				item.put("XH", "" + xjItems.get(position).get("XH").toString());

				// The old row is removed and the new one inserted at the same index, so the row
				// keeps its place in the master order.
				xjItems.remove(position);
				adapter.notifyDataSetChanged();

				xjItems.add(position, item);
				adapter.notifyDataSetChanged();

			} else if (cz.startsWith("ADD_")) {
				// 用户在查询页面添加了新转巡检后
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("ItemImage", R.drawable.red_dian_7); // 图像资源的ID
				item.put("rowid", data.getStringExtra("rowid"));
				item.put("NAME", data.getStringExtra("NAME"));
				item.put("NAME_S", data.getStringExtra("NAME_S"));
				item.put("XG_FLAG", data.getStringExtra("XG_FLAG"));
				item.put("TM", data.getStringExtra("TM"));// 录入的条码
				item.put("RFID", data.getStringExtra("RFID"));// 录入的RFID
				item.put("OBJ_LB", data.getStringExtra("OBJ_LB"));// 设备巡检的设备种类
				item.put("OBJ_JB", data.getStringExtra("OBJ_JB"));// 设备巡检的设备角标
				item.put("ZC_D", "");
				item.put("ZJ_D", "");
				item.put("YWY_NAME", salesmanName);
				item.put("XJX_ZD1", data.getStringExtra("XJX_ZD1"));
				item.put("XJX_ZD2", data.getStringExtra("XJX_ZD2"));
				item.put("XJX_ZD3", data.getStringExtra("XJX_ZD3"));
				item.put("XJX_ZD4", data.getStringExtra("XJX_ZD4"));
				item.put("XJX_ZD5", data.getStringExtra("XJX_ZD5"));
				item.put("XJX_BZ", data.getStringExtra("XJX_BZ"));
				// The new row is numbered one past the current count: with 4 rows, it gets XH "5"
				// and is appended last.
				int maxRec = xjItems.size() + 1;

				item.put("TITLE", maxRec + " - " + data.getStringExtra("OBJ_LB")
						+ " - " + data.getStringExtra("NAME_S"));

				item.put("ZJ_XJ", "最近巡检： " + " - " + " - ");
				item.put("XH", "" + maxRec);

				xjItems.add(item);
				adapter.notifyDataSetChanged();
			} else if (cz.startsWith("DEL_")) {

				// The clicked filtered row is mapped to its master index in the same way as for
				// edits, and then removed.
				int position = xjItems.indexOf(filteredItems.get(Integer
						.parseInt(data.getStringExtra("position"))));
				xjItems.remove(position);
				adapter.notifyDataSetChanged();

			}
			// Rebuilds filteredItems and the adapter, so the list shows the changes made above
			// under the current filter.
			refreshList();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		config.init_zzb_sd_card_file();

		setContentView(R.layout.xjx_listview_activity);

		SharedPreferences settings = config.context
				.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
		// These labels are read from shared preferences and fill in the help text and the
		// empty-list message.
		xjxName = settings.getString("XJXMC", "");
		xjdName = settings.getString("XJDMC", "");

		config.err_program = "ListView_ywy_xjd_cx_Activity.java";
		Intent intent = getIntent();
		String form = intent.getStringExtra("form");

		// xjdCode is passed on to the detail screen, and queryDate becomes the RQ parameter of the
		// server request.
		xjdCode = getIntent().getStringExtra("xjd_code");
		getIntent().getStringExtra("xjd_name");
		setTitle("列出所有巡检点");
		msgView = (TextView) findViewById(R.id.msg_alert);

		String jlXJD = getIntent().getStringExtra("jl_xjd");

		netErrMsg = getString(R.string.net_err).toString();

		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);

		queryDate = getIntent().getStringExtra("RQ");

		// Created on the main thread, so handleMessage runs there and may touch views. Code 0
		// closes the screen, 1 parses the data, 2 shows the server's reply and 3 shows the network
		// error text.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					finish();
				} else if (msg.what == 1) {// 处理数据

					loadItems();
				} else {
					try {
						if (msg.what == 2) {// 提示访问错误
							showAlert(response);
						} else if (msg.what == 3) {// 网络问题
							showAlert(netErrMsg);
						}
					} catch (Exception ee) {
					}
				}
				// The progress bar is hidden after every message, whatever the code.
				progressBar.setVisibility(View.GONE);
			}

		};

		searchEdit = (EditText) findViewById(R.id.sx_str);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Every edit refilters the list at once. Any exception from refreshList is swallowed.
			@Override
			public void afterTextChanged(Editable editable) {
				try {
					refreshList();
				} catch (Exception err) {
				}
			}
		});

		scanButton = (Button) findViewById(R.id.sm_butt);

		scanButton.setOnClickListener(scanClickListener);

		ImageButton b = (ImageButton) findViewById(R.id.system_back_button);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ImageButton hlp = (ImageButton) findViewById(R.id.system_help_button);
		hlp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater factory = LayoutInflater
						.from(ListView_ywy_xjd_cx_Activity.this);
				View dialogView = factory.inflate(R.layout.help_dialog_msg, null);

				TextView msg1 = (TextView) dialogView
						.findViewById(R.id.sys_help_msg1);

				msg1.setText("       本功能列出一个"
						+ xjdName
						+ "的"
						+ xjxName
						+ "，点击一个"
						+ xjxName
						+ "即可填写此"
						+ xjxName
						+ "的巡检记录。");
				TextView msg2 = (TextView) dialogView
						.findViewById(R.id.sys_help_msg2);
				msg2.setText("       操作提示：\n       ●暂无。");

				AlertDialog helpDialog = new AlertDialog.Builder(
						ListView_ywy_xjd_cx_Activity.this)
						.setTitle("帮助信息").setView(dialogView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {

							}
						}).create();

				helpDialog.show();

			}
		});
		salesmanName = "";
		fetchData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen, but only on its first press and not on auto-repeats.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();

		}
		// Returns false for every key, so the key is not reported as handled.
		return false;
	}

	/**
	 * Runs on the main thread after fetchData reports code 1. It rebuilds xjItems from response,
	 * one record per line, and then refilters the list.
	 */
	private void loadItems() {
		if (this.xjItems != null) {
			clearItems();
		}

		try {
			// A reply without the "ok:" prefix is shown as a toast, and the list is left as it is.
			if (!response.startsWith("ok:")) {
				Toast toast = Toast.makeText(getApplicationContext(), response,
						Toast.LENGTH_LONG);
				toast.show();
			} else {

				StringTokenizer st = new StringTokenizer(response, "\n");

				listView = (ListView) findViewById(R.id.ListView01);

				this.xjItems = new ArrayList<HashMap<String, Object>>();
				int recs = 0;
				int zjRecs = 0;
				while (st.hasMoreTokens()) {
					String record = st.nextToken();
					// 装入一条记录
					int pos = record.indexOf("&YWY_NAME=");
					// Lines without a YWY_NAME field, such as a header line, are skipped. This
					// check also means names cannot be null below.
					if (pos < 0) {
						continue;
					}

					// Each variable takes the field named in its own call, whatever the variable
					// is called. For example, blanks holds S_TB_D and e_tb_d holds WT_XJD_COUNT.
					String names = extractParam(record, "YWY_NAME");
					String blanks = extractParam(record, "S_TB_D");
					String corps = extractParam(record, "E_TB_D");
					String s_tb_d = extractParam(record, "XJD_COUNT");
					String e_tb_d = extractParam(record, "WT_XJD_COUNT");
					String jsonRows = extractParam(record, "XJX_COUNT");
					String jsonRows_WT = extractParam(record, "WT_XJX_COUNT");
					String kh_name = extractParam(record, "NAME_S");

					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("ItemImage", R.drawable.red_dian_7); // 图像资源的ID
					item.put("NAME_S", kh_name);
					item.put("YWY_NAME", names);
					item.put("S_TB_D", blanks);
					item.put("E_TB_D", corps);
					item.put("XJD_COUNT", s_tb_d);
					item.put("WT_XJD_COUNT", e_tb_d);
					item.put("XJX_COUNT", jsonRows);
					item.put("WT_XJX_COUNT", jsonRows_WT);

					item.put("TITLE", (recs + 1) + " - " + kh_name);

					// A non-empty YWY_NAME marks the record as filled in. Only those rows show
					// times and counts, and only they add to zjRecs.
					if (names.length() > 0) {
						item.put("ZJ_XJ", "时间： " + blanks + " - " + corps);
						item.put("msg3", "巡检点：" + s_tb_d + " ， 问题数：" + e_tb_d
								+ "；巡检项：" + jsonRows + "，问题：" + jsonRows_WT);
						zjRecs++;
					} else {
						item.put("ZJ_XJ", "");

						item.put("msg3", "");
					}

					item.put("XH", "" + (recs + 1));

					xjItems.add(item);

					recs++;
				}

				// With zero records, an alert explains how to add items.
				if (recs <= 0) {
					showAlert("此" + xjdName + "还没有" + xjxName + "，点击屏底“新增”图标增加"
							+ xjxName + "，或者选择“巡检管理-》管理" + xjxName
							+ "”可增加、修改每个" + xjdName + "的" + xjxName);
				}

				// The title shows how many records are filled in out of the total parsed.
				setTitle("有" + zjRecs + "人填写巡检记录（共" + recs + "人）");
				refreshList();
			}
		} catch (Exception err1) {
			// Any exception while parsing ends up in this generic toast.
			Toast toast = Toast.makeText(getApplicationContext(), "网络质量差",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Removes rows from the end one at a time and notifies the adapter after each removal, until
	 * the master list is empty.
	 */
	private void clearItems() {
		int recs = this.xjItems.size();
		while (recs > 0) {
			xjItems.remove(recs - 1);
			adapter.notifyDataSetChanged();
			recs = this.xjItems.size();
		}
	}

	/**
	 * Keeps the rows whose NAME_S contains the search text, ignoring case, and keeps all rows when
	 * the text is empty. For example, "ab" matches "xAbc".
	 */
	protected void refreshList() {
		String subStr = searchEdit.getText().toString().toUpperCase();
		filteredItems = new ArrayList<HashMap<String, Object>>();
		// Returning here matters before the first load, because listView is only assigned in
		// loadItems.
		if (xjItems == null) {
			return;
		}

		if (filteredItems != null) {
			clearFilteredItems();
		}

		for (int i = 0; i < xjItems.size(); i++) {
			boolean okFlag = true;
			if (subStr.length() > 0) {
				if (xjItems
						.get(i)
						.get("NAME_S")
						.toString()
						.toUpperCase()
						.indexOf(subStr.toUpperCase()) >= 0) {
					okFlag = true;
				} else {
					okFlag = false;
				}
			}
			if (okFlag) {
				filteredItems.add(xjItems.get(i));
			}
		}

		// 生成适配器的Item和动态数组对应的元素
		adapter = new SimpleAdapter(this, filteredItems,
				R.layout.list_item, new String[] { "ItemImage", "TITLE",
						"ZJ_XJ", "msg3" }, new int[] {
						R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,
						R.id.ItemText_fkxx });

		// A new adapter is bound on every call, mapping the image, title, ZJ_XJ and msg3 fields to
		// the four row views.
		listView.setAdapter(adapter);
		// The clicked index i is a filteredItems index, and it is passed on unchanged to openItem.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// 点击某个Item后打开此项对应的应用

				openItem(i);
			}
		});

		adapter.notifyDataSetChanged();
	}

	/**
	 * Empties filteredItems from the end one row at a time, notifying the adapter after each
	 * removal.
	 */
	private void clearFilteredItems() {
		if (filteredItems == null) {
			return;
		}
		int rows = filteredItems.size();
		while (rows > 0) {
			filteredItems.remove(rows - 1);
			adapter.notifyDataSetChanged();

			rows = filteredItems.size();
		}
	}

	/**
	 * Starts the detail screen with request code 1, so its result reaches the CZ branches of
	 * onActivityResult.
	 */
	public void openItem(int position) {

		Intent intent = new Intent();

		intent.setClass(this, xjx_xj_Activity.class);

		intent.putExtra("form", "*****");
		// The row's NAME is sent as KH_CODE and its NAME_S as kh_name. Missing keys arrive as null
		// extras.
		intent.putExtra("KH_CODE", (String) filteredItems.get(position)
				.get("NAME"));
		intent.putExtra("kh_name", (String) filteredItems.get(position)
				.get("NAME_S"));
		intent.putExtra("ZT", (String) filteredItems.get(position).get("ZT"));
		intent.putExtra("WT_MSG", (String) filteredItems.get(position)
				.get("WT_MSG"));

		intent.putExtra("xjd_name", xjdCode);
		// The filtered position is sent as a string, and onActivityResult parses it back to find
		// the row.
		intent.putExtra("position", "" + position);

		intent.putExtra("jl_kh", "0");// 查询巡检项时

		startActivityForResult(intent, 1);

	}

	/**
	 * Shows a modal message that cannot be cancelled. Only its OK button dismisses it.
	 */
	public void showAlert(String alertMsg) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(alertMsg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Shows the progress bar and runs the HTTP request off the main thread. Its outcome reaches
	 * the UI only through a handler message.
	 */
	private void fetchData() {

		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				SharedPreferences settings = config.context
						.getSharedPreferences("SETTING_PREF",
								Activity.MODE_MULTI_PROCESS);
				String Msession = settings.getString("Msession", "");

				// The session token from preferences, the operation code and queryDate are joined
				// into the query string as they are.
				String urlStr = "http://" + config.ZDT_SERVER
						+ "/zdt/zzb_ml2.jsp" + "?Msession=" +

						Msession + "&CZ=XJ_LIST_WO_XJ&RQ=" + queryDate;

				Message msg = new Message();

				try {
					HttpPost httpRequest = HttpUtil.getHttpPost(urlStr);

					response = HttpUtil.queryStringForPost(httpRequest);
					// A null reply is turned into an empty string, so the startsWith check and the
					// handler work on a non-null value.
					if (response == null) {
						response = "";
					}

					// Code 1 means an "ok:" reply to parse, 2 means any other reply, which is
					// shown as an alert, and 3 means the request threw.
					if (response.startsWith("ok:")) {// 有数据
						msg.what = 1;
					} else {// 没有数据
						msg.what = 2;
					}

				} catch (Exception e) {
					msg.what = 3;
				}
				handler.sendMessage(msg);

			}
		}.start();

	}

	/**
	 * Returns the value after the first "&name=" up to the next '&' or the end of the string. It
	 * returns null when the marker is missing, including for a field at the very start that has no
	 * leading '&'.
	 */
	public String extractParam(String buf, String paramName) {
		int pos = buf.indexOf("&" + paramName + "=");
		if (pos < 0) {
			return null;
		}
		// Skips the '&', the name and the '='. For example, "ok&A=1&B=2" with name "A" gives pos
		// 2, cuts from index 5 to get "1&B=2", and trims that to "1".
		String value = buf.substring(pos + paramName.length() + 2);

		int pos1 = value.indexOf("&");
		if (pos1 >= 0) {
			value = value.substring(0, pos1);
		}

		return value;
	}
}
