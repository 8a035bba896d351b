/*
 * Shows a list of records fetched from a server page and lets the user open one in
 * gd_gdtx_list_Activity. get_dbsy_list builds the request URL from the intent extras and a stored
 * session value, then posts it on a background thread. It stores the reply in the shared field
 * result and sends a code to zzb_Handler, which runs on the main thread. Code 1 makes
 * show_dbsy_list parse the reply into rows of an adapter-backed ListView, and codes 2 and 3 show
 * alerts. When a detail screen returns an "ok:" result, onActivityResult removes that screen's
 * row.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_wo_gd_index_Activity extends Activity {
	private ListView list;
	private Handler zzb_Handler;
	private ArrayList<HashMap<String, Object>> listItem = null;
	private SimpleAdapter listItemAdapter;
	private String selected_xh;

	private String daibanshiyi_fkjg = "";
	private String CZ = "";
	String err_net_msg = "";
	String result = "";
	String gd_code = "";
	int position = 0;
	private String ywy_name1 = "";
	private String ywy_name_s1 = "";
	private String cz = "";
	private String QSRQ = "";
	private String ZZRQ = "";
	private ProgressBar pb;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws. The
		// title-bar spinner is what shows loading here; the layout's ProgressBar is hidden below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listview_rwjc);
		config.err_program = "ListView_wo_gd_index_Activity.java";
		// Pads the content by the system bar insets so the list is not drawn under the status or
		// navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		Intent intent = this.getIntent();
		gd_code = intent.getStringExtra("GD_CODE");
		// cz picks the query form in get_dbsy_list and is passed on to the detail screen; QSRQ and
		// ZZRQ are only sent when cz is "GDCX".
		cz = intent.getStringExtra("cz");
		QSRQ = intent.getStringExtra("QSRQ");
		ZZRQ = intent.getStringExtra("ZZRQ");
		String from_string = intent.getStringExtra("from");
		this.setTitle(from_string);
		err_net_msg = getString(R.string.net_err).toString();
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		// Handler(Callback) with no Looper binds to the looper of the thread that creates it, here
		// the main thread, so the UI can be changed safely in this callback.
		zzb_Handler = new Handler(msg -> {
			if (msg.what == 1) {
				show_dbsy_list();
			} else if (msg.what == 2) {
				try {
					showAlert(result);
				} catch (Exception ex) {
				}
			} else if (msg.what == 3) {
				try {
					showAlert(err_net_msg);
				} catch (Exception ex) {
				}
			} else if (msg.what == 4) {
				if (CZ.equals("DBSY_FHCZ"))
					Toast.makeText(getApplicationContext(), "成功驳回", Toast.LENGTH_LONG).show();
				else if (CZ.equals("DBSY_SPYJ"))
					Toast.makeText(getApplicationContext(), "成功结案", Toast.LENGTH_LONG).show();

				// Drops the row at the field position and notifies the adapter so the ListView
				// redraws without it.
				listItem.remove(position);
				listItemAdapter.notifyDataSetChanged();
			} else if (msg.what == 8) {
				Toast.makeText(getApplicationContext(), "已退回", Toast.LENGTH_LONG).show();

				// Hands CZ=GD_TH back to the activity that started this one, then closes this
				// screen.
				Intent result = new Intent();
				result.putExtra("CZ", "GD_TH");
				ListView_wo_gd_index_Activity.this.setResult(Activity.RESULT_OK, result);
				ListView_wo_gd_index_Activity.this.finish();
			}
			// Runs for every message code, so the spinner started in get_dbsy_list is cleared even
			// for codes not handled above.
			setProgressBarIndeterminateVisibility(false);
			return true;
		});

		ImageButton button = (ImageButton) findViewById(R.id.system_back_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView_wo_gd_index_Activity.this.finish();
			}
		});
		ImageButton wo_button = (ImageButton) findViewById(R.id.system_wo_button);
		wo_button.setBackgroundResource(R.drawable.kun);
		wo_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		ImageButton help_button = (ImageButton) findViewById(R.id.system_help_button);
		help_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(ListView_wo_gd_index_Activity.this);
				final View myview = factory.inflate(R.layout.help_dialog_listview_rwjc_activity, null);
				new AlertDialog.Builder(ListView_wo_gd_index_Activity.this).setTitle("帮助信息").setView(myview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();
			}
		});

		// 读取--------------------------------------------
		get_dbsy_list();
	}

	// 删除所有内容使得ListView完全是空的------------------------------------
	private void deleteItem() {
		// Removes from the end one row at a time until the list is empty, refreshing the adapter
		// after each removal.
		int i = listItem.size();
		while (i > 0) {
			listItem.remove(i - 1);
			listItemAdapter.notifyDataSetChanged();
			i = listItem.size();
		}
	}

	// //////////////提交数据///////////////////////////
	protected void get_dbsy_list() {
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				// The session token comes from the SETTING_PREF preferences; when it is absent, an
				// empty Msession is sent.
				final SharedPreferences preferences = getApplicationContext()
						.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
				String Msession = preferences.getString("Msession", "");
				String http_str = "";
				if (cz.equals("GDCX")) {
					http_str = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
							+ "/zdt/zzb_ml2.jsp?CZ=WO_GD_INDEX&Msession=" + Msession + "&cz=" + cz + "&QSRQ=" + QSRQ
							+ "&ZZRQ=" + ZZRQ;
				} else {
					http_str = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
							+ "/zdt/zzb_ml2.jsp?CZ=WO_GD_INDEX&Msession=" + Msession + "&cz=" + cz;
				}

				String strResult = "";
				Message msg = new Message();
				try {
					// result is written on this worker thread and read on the main thread only
					// after the message arrives. Replies starting with "ok:" give code 1, other
					// replies give code 2 and are shown as-is, and a thrown exception gives code
					// 3, the generic network error text.
					strResult = config.httpPOST(http_str, "");
					result = strResult;
					if (strResult.startsWith("ok:")) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 3;
				}
				zzb_Handler.sendMessage(msg);
			}
		}.start();
	}

	protected void show_dbsy_list() {
		if (listItem != null)
			deleteItem();
		try {
			if (result == null)
				result = "";

			if (result.startsWith("ok:")) {
				// Strips the "ok:" prefix. Each remaining newline-separated line is one record of
				// &KEY=value fields.
				result = result.substring(3);
				StringTokenizer st = new StringTokenizer(result, "\n");

				list = (ListView) findViewById(R.id.ListView01);
				listItem = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map = null;
				int count = 0;
				while (st.hasMoreTokens()) {
					String line = st.nextToken();
					// Lines shorter than 20 characters, such as blank or trailing ones, are
					// treated as non-records and skipped.
					if (line.length() < 20)
						continue;

					// Writes the field gd_code for every row, so after the loop it holds the last
					// row's code. Keys missing from a line give null, which the concatenations
					// below print as "null".
					gd_code = get_zd(line, "GD_CODE");
					String sftb = get_zd(line, "ZT");
					String title = get_zd(line, "TITLE");
					String createRen = get_zd(line, "CREATE_REN");
					String createD = get_zd(line, "CREATE_D");
					String ywyNameS = get_zd(line, "YWY_NAME_S");
					String jId = get_zd(line, "ZJ_D");

					// --- title -----------------------------
					map = new HashMap<String, Object>();
					// The adapter binds only ItemTitle, ItemText, create and zj. gd_code is kept
					// in the map so a tap can find its record.
					map.put("ItemImage", R.drawable.red_dian_15);
					map.put("ItemTitle", title);
					map.put("ItemText", "单号：" + gd_code + "    " + sftb);
					map.put("gd_code", gd_code);
					map.put("create", "创建：" + createD + "-" + createRen);
					map.put("zj", "拥有：" + jId + "-" + ywyNameS);
					map.put("ywy_name_s", title);
					map.put("ItemText_fkxx", createD);
					map.put("ItemXh", "");
					listItem.add(map);

					count++;
				}
				// With no parsed rows, an empty adapter is still set so the old list disappears,
				// and the user is told there are no records.
				if (count <= 0) {
					Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
					this.setTitle("没有记录");
				}
				listItemAdapter = new SimpleAdapter(this, listItem, R.layout.listview_gd_index_item,
						new String[] { "ItemTitle", "ItemText", "create", "zj" },
						new int[] { R.id.title, R.id.msg0, R.id.msg1, R.id.msg2 });

				list.setAdapter(listItemAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> item = (HashMap<String, Object>) a.getItemAtPosition(position);

						Intent intent = new Intent();
						intent.setClass(ListView_wo_gd_index_Activity.this, gd_gdtx_list_Activity.class);

						// Read from the tapped row's map and not from the field, so the code
						// matches the row the user touched.
						String gd_code = (String) item.get("gd_code");
						intent.putExtra("GD_CODE", gd_code);
						intent.putExtra("cz", cz);
						// Sent as a string. The detail screen returns it in its result so
						// onActivityResult knows which row to remove.
						intent.putExtra("position", "" + position);

						ListView_wo_gd_index_Activity.this.startActivityForResult(intent, 1);
					}
				});
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			try {
				showAlert("网络异常:" + ex);
			} catch (Exception ex1) {

			}
		}
	}

	/**
	 * requestCode is not checked; any RESULT_OK reply whose cz_str starts with "ok:" removes the
	 * row whose index comes back in the position extra.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			String cz_str = intent.getStringExtra("cz_str");
			if (cz_str == null)
				cz_str = "";
			String position_str = intent.getStringExtra("position");
			if (cz_str.startsWith("ok:")) {
				int position = Integer.parseInt(position_str);
				listItem.remove(position);
				listItemAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Example: line "&GD_CODE=A12&ZT=open" with key "GD_CODE" gives pos0 0. The cut starts at
	 * 0+7+2=9, leaving "A12&ZT=open", and pos1 is 3, so the result is "A12". A key only matches
	 * when a "&" comes before it, even for the first field.
	 */
	public String get_zd(String line, String find_key) {
		int pos0 = line.indexOf("&" + find_key + "=");
		// 找不到关键字
		if (pos0 < 0)
			return (null);
		// 移动到实际数据的起点
		line = line.substring(pos0 + find_key.length() + 2);
		int pos1 = line.indexOf("&");
		if (pos1 >= 0)
			return line.substring(0, pos1);
		// The last field has no closing "&", so the rest of the line is returned, trimmed of
		// surrounding whitespace.
		return (line.trim());
	}

	/**
	 * Builds a non-cancelable dialog whose single button only dismisses it; it must be called on
	 * the main thread, as the handler does.
	 */
	private void showAlert(String error_msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ListView_wo_gd_index_Activity.this);

		builder.setMessage(error_msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
