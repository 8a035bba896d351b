/*
 * Fetches a list of records from a server on a background thread and shows them in a ListView with
 * a SimpleAdapter. loadList reads the session from shared preferences, posts the request, and
 * stores the reply in the shared field response. It then sends the main-thread handler code 1, 2
 * or 3. The handler calls populateList on code 1 or shows a dialog otherwise. populateList splits
 * the reply into lines and pulls "&NAME=value" fields out with extractParam to build one row map
 * per line. A RESULT_OK from any launched activity reloads the whole list.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_dls_bakh_Activity extends Activity {
	/**
	 * Replaced in onCreate, before the first loadList, by the handler that actually reacts to the
	 * worker thread's messages.
	 */
	private Handler handler = new Handler();
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Stays null until the first successful populateList, which is why clearItems is only called
	 * on a non-null list.
	 */
	private ArrayList<HashMap<String, Object>> items = null;
	private String msession = "";
	String netErrMsg = "";
	/**
	 * Written by the worker thread in loadList and read on the main thread once the handler
	 * receives the message.
	 */
	String response = "";
	String flag;
	
	// 清除列表
	private void clearItems() {
		// Empties the list from the end, notifying the adapter after each removal so the view
		// never points past the shrinking list.
		int size = items.size();
		while (size > 0) {
			items.remove(size - 1);
			adapter.notifyDataSetChanged();
			size = items.size();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			loadList();
		}
	}

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题栏增加 动画 进度条
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listview_dls_kh);
		config.err_program = "ListView_dls_bakh_Activity.java";
		this.setTitle("代理商客户列表");
		// Passed unchanged as the flag query parameter; a missing extra is null, and string
		// concatenation then sends the text "null".
		flag = getIntent().getStringExtra("flag");
		this.netErrMsg = this.getString(R.string.net_err).toString();
		// 消息
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Code 1 means the reply starts with "ok:", code 2 means any other reply (shown
				// verbatim), and code 3 means the request threw.
				if (msg.what == 1) {
					populateList();
				}else {
					try {
						if(msg.what == 2){
							showMessage(response);
						}else if(msg.what == 3){
							showMessage(netErrMsg);
						}
					} catch (Exception ee) {
					}
				}
				// Runs after every branch, so the title-bar spinner turned on in loadList is
				// always hidden again.
				setProgressBarIndeterminateVisibility(false);
			}
		};
		
		// 返回
		ImageButton ImageButton_back = (ImageButton) this.findViewById(R.id.system_back_button);
		ImageButton_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// 我
		ImageButton ImageButton_wo = (ImageButton) this.findViewById(R.id.system_wo_button);
		ImageButton_wo.setBackgroundResource(R.drawable.sys_xj_butt_x); // 背景色
		
		// 帮助
		ImageButton ImageButton_help = (ImageButton) this.findViewById(R.id.system_help_button);
		ImageButton_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(ListView_dls_bakh_Activity.this);
				View helpView = inflater.inflate(R.layout.help_dialog_msg, null);
				TextView t1 = (TextView) helpView.findViewById(R.id.sys_help_msg1);
				t1.setText("       ●剩：本期试用的剩余天数；\n       ●天数为0或负数，则试用结束；\n       ●备案超过100日，仍未转正，则备案失效。");
				t1 = (TextView) helpView.findViewById(R.id.sys_help_msg2);
				t1.setText("");
				new AlertDialog.Builder(ListView_dls_bakh_Activity.this)
						.setTitle("帮助信息")
						.setView(helpView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create().show();
			}
		});

		loadList();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			this.finish();
		}
		// True is returned for every key, so no key event reaches the default handling; only a
		// non-repeated Back press finishes.
		return true;
	}

	// 读取列表项
	protected void loadList() {
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				// The session is re-read on each load, so a value saved elsewhere in preferences
				// is picked up by the next refresh.
				SharedPreferences settings = config.context
						.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				msession = settings.getString("Msession", "");
				String strUrl = "http://" + config.ZDT_SERVER + "/zdt/zzb_ml.jsp?Msession="+msession+"&CZ=DLS_BAKH_LIST&flag="+flag;
				Message m = new Message();
				try {
					HttpPost request = HttpUtil.getHttpPost(strUrl);
					response = HttpUtil.queryStringForPost(request);
					// A null reply is treated as empty, which fails the "ok:" test and is reported
					// as code 2 with an empty message.
					if (response == null) {
						response = "";
					}
					if (response.startsWith("ok:")) {
						m.what = 1;
					} else {
						m.what = 2;
					}
				} catch (Exception e) {
					m.what = 3;
				}
				handler.sendMessage(m);
			}
		}.start();
	}

	// 显示列表
	protected void populateList() {
		// 清除列表
		if (items != null)
			clearItems();
		try {
			if (response == null) {
				response = "";
			}
			if (response.startsWith("ok:")) {
				// StringTokenizer drops empty lines, so blank lines between records produce no
				// tokens.
				StringTokenizer st = new StringTokenizer(response, "\n");
				listView = (ListView) findViewById(R.id.ListView01);
				items = new ArrayList<HashMap<String, Object>>();
				int xh = 0;
				while (st.hasMoreTokens()) {
					String readStr = st.nextToken();
					// Lines under 20 characters are skipped; for example, a header line that is
					// just "ok:" (3 characters) never becomes a row.
					if (readStr.length() < 20) {
						continue;
					}

					// extractParam returns null for a missing field, and concatenating it below
					// shows the text "null" in the row.
					String kh = extractParam(readStr, "QIYE_QC");
					String zt = extractParam(readStr, "ZT");
					String zcrq = extractParam(readStr, "ZCRQ");
					String zcUserSl = extractParam(readStr, "ZC_USER_SL");
					String ba = extractParam(readStr, "BA_D");
					String ba_msg = extractParam(readStr, "BA_MSG");
					String zdt_msg = extractParam(readStr, "ZDT_MSG");
					String zt_ts = extractParam(readStr, "BA_TS");

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", R.drawable.red_dian_7);
					// xh numbers the kept rows from 1, so the first shown record reads "1 - "
					// followed by its name.
					xh++;
					map.put("kh", xh + " - " + kh);
					map.put("zt", zt + ",注" + zcrq + ",人数" + zcUserSl);
					map.put("ba", "备" + ba + "，已备" + zt_ts+ "天\n" + ba_msg);
					items.add(map);
				}
				if(xh <= 0){
					Toast.makeText(getApplicationContext(), "没有客户", Toast.LENGTH_LONG).show();
				}
				// The keys and view IDs are paired by position, so both arrays must stay in the
				// same order and length.
				adapter = new SimpleAdapter(this, 
						items, //
						R.layout.list_dls_bakh_item, //
						new String[] { "ItemImage", "kh", "zt", "ba" }, //
						new int[] { R.id.ItemImage, R.id.kh, R.id.zt, R.id.ba });
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					}
				});
			}
		} catch (Exception rr) {
			try {
				showMessage("err:::" + rr);
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Returns the value between "&NAME=" and the next "&", or to the end of the line, and returns
	 * null if the marker is absent. Example: for "&A=1&QIYE_QC=Foo&ZT=x" and QIYE_QC, the marker
	 * starts at index 4, so the substring starts at 4+7+2=13, giving "Foo&ZT=x", which is cut to
	 * "Foo". Values containing "&" are truncated, and a field without a leading "&" is not found.
	 */
	public String extractParam(String line, String paramName) {
		String retn = null;
		int st = line.indexOf("&" + paramName + "=");
		if (st < 0) {
			return retn;
		}
		retn = line.substring(st + paramName.length() + 2);
		st = retn.indexOf("&");
		if (st >= 0) {
			retn = retn.substring(0, st);
		}
		return retn;
	}

	// 显示提示信息
	private void showMessage(String s) {
		// The dialog cannot be cancelled with Back; its only button simply closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
