/*
 * Downloads the update log on a worker thread and lists one row per note; tapping a row opens that
 * note. fetchItems posts the request with the saved Msession and stores the reply in responseBody.
 * It then sends the handler code 1 for a reply starting with "ok:", code 2 for any other reply, or
 * code 3 when the request throws. The handler is created on the main thread, so showItems parses
 * responseBody there, or an error dialog shows the reply or the network error text. extractParam
 * cuts each field out of a reply line.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

/**
 * 更新记录: the update log, one change note a row (newest first, as the server lists them). A tap
 * opens the note in zzb_SJSM_View_Activity with the row's ver, title, msg, gx_msg and ver_flag.
 * Started with zhuyi and form ("更新记录") by the account menu and the help screens.
 */
public class zzb_readme_Activity extends Activity {
	private ListView listView;
	private Handler handler;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> itemList = null;// 数据源
	private ProgressBar progressBar;

	/**
	 * Filled from the net_err string in onCreate and shown for message code 3.
	 */
	String netErrorText = "";
	/**
	 * Written by the fetch thread before it sends its message. It is read by the handler and
	 * showItems only after that message arrives. For code 2 it is shown as the error text.
	 */
	String responseBody = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzb_readme_activity);
		config.err_program = "zzb_readme_Activity.java";
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		String form = getIntent().getStringExtra("form");
		// Without a form extra the title falls back to 更新记录.
		if (form == null) form = "更新记录";
		setTitle(form);
		((Button) findViewById(R.id.title_center)).setText(form);
		netErrorText = getString(R.string.net_err).toString();

		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);
		// Every message hides the progress bar afterwards, whatever its code, so the bar never
		// stays up once the request ends.
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {// 获得更新记录后，更新画面。
					showItems();
				} else if (msg.what == 2) {// 服务器返回错误信息
					// An exception while building or showing the dialog is swallowed so that the
					// bar is still hidden below.
					try {
						showErrorDialog(responseBody);
					} catch (Exception e) {
					}
				} else if (msg.what == 3) {// 系统错误
					try {
						showErrorDialog(netErrorText);
					} catch (Exception e) {
					}
				}
				progressBar.setVisibility(View.GONE);
				return true;
			}
		});

		ImageButton sys_back_button = (ImageButton) findViewById(R.id.system_back_button);
		sys_back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zzb_readme_Activity.this.finish();
			}
		});

		// The log is fetched once per creation of the screen; nothing refreshes it later.
		fetchItems();
	}

	/** Puts the rows of the reply ("&VER=&TITLE=&RQ=&GX_MSG=&MSG=&VER_FLAG=" a line) into the list. */
	protected void showItems() {
		try {
			// StringTokenizer skips empty tokens, so blank lines and a trailing newline add no
			// rows.
			StringTokenizer st = new StringTokenizer(responseBody, "\n");
			listView = (ListView) findViewById(R.id.ListView01);
			itemList = new ArrayList<HashMap<String, Object>>();
			int records = 0;// 统计获得多少行数据。
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				// A line without &TITLE= neither adds a row nor counts toward records.
				if (line.indexOf("&TITLE=") < 0) {
					continue;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", R.drawable.red_dian_15);// 项目图标
				map.put("ItemTitle", extractParam(line, "TITLE"));// 标题
				// The subtitle joins version and date. For the line "&VER=3.2&TITLE=T&RQ=0301" it
				// reads "3.2 - 0301".
				map.put("ItemText", extractParam(line, "VER") + " - " + extractParam(line, "RQ"));// 版本-日期
				map.put("ver", extractParam(line, "VER"));
				map.put("title", extractParam(line, "TITLE"));
				map.put("msg", extractParam(line, "MSG"));
				map.put("gx_msg", extractParam(line, "GX_MSG"));
				map.put("ver_flag", extractParam(line, "VER_FLAG"));
				itemList.add(map);
				records++;// 统计行数
			}
			// With no rows the toast appears and an empty adapter is still set below, so the list
			// is cleared rather than left as it was.
			if (records <= 0) {
				Toast.makeText(getApplicationContext(), "目前没有更新记录", Toast.LENGTH_LONG).show();
			}
			adapter = new SimpleAdapter(this, itemList, R.layout.list_item,
					new String[] { "ItemImage", "ItemTitle", "ItemText" },
					new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });
			listView.setAdapter(adapter);
			// The click looks rows up in itemList by position, which matches the adapter because
			// both use the same list.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					HashMap<String, Object> map = itemList.get(position);
					Intent intent = new Intent();
					intent.setClass(zzb_readme_Activity.this, zzb_SJSM_View_Activity.class);
					intent.putExtra("ver", (String) map.get("ver"));
					intent.putExtra("title", (String) map.get("title"));
					intent.putExtra("msg", (String) map.get("msg"));
					intent.putExtra("gx_msg", (String) map.get("gx_msg"));
					intent.putExtra("ver_flag", (String) map.get("ver_flag"));
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			try {
				showErrorDialog("err:::" + e);
			} catch (Exception e1) {
			}
		}
	}

	/** Loads the update log in a thread. */
	protected void fetchItems() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// An absent session is sent as an empty Msession value.
				SharedPreferences spf = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
				String Msession = spf.getString("Msession", "");
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=SJSM_LIST";
				Message msg = new Message();
				try {
					// A null reply becomes "" so that startsWith and the parser never see null. An
					// empty reply therefore counts as a server error (code 2).
					responseBody = config.httpPOST(url, "");
					if (responseBody == null) responseBody = "";
					if (responseBody.startsWith("ok:")) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 3;// 其它系统错误
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** The value of "&key=" in one line up to the next "&", or "" when absent. */
	public String extractParam(String line, String key) {
		// The search includes the leading '&', so "&MSG=" does not match inside "&GX_MSG=" and
		// "&VER=" does not match "&VER_FLAG=". For "&VER=3.2&TITLE=T" and key VER, xh is 0 and the
		// cut starts at 0+3+2=5, giving "3.2&TITLE=T". Trimming at the next '&' then leaves "3.2".
		// The last field on a line runs to its end, and a value containing '&' stops there.
		int xh = line.indexOf("&" + key + "=");
		if (xh < 0) return "";
		String value = line.substring(xh + key.length() + 2);
		int xh2 = value.indexOf("&");
		if (xh2 >= 0) value = value.substring(0, xh2);
		return value;
	}

	/**
	 * The dialog can only be closed with 确定, whose handler does nothing beyond closing it.
	 * setCancelable(false) blocks back and outside taps.
	 */
	private void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.create().show();
	}
}
