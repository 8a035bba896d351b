/*
 * Shows the orders between two dates passed in by the caller, puts their summed amount in the
 * title, and opens a detail screen for a tapped order. onCreate stores the dates, builds the UI
 * handler and calls loadData. loadData fetches the list on a worker thread, stores the reply in
 * the response field and then posts a message code to the handler. On the main thread the handler
 * calls showList for an "ok:" reply and showError otherwise. showList parses each reply line with
 * extractField into maps that back a SimpleAdapter, and a tap hands that row's values to
 * ListView_ddcx_list_Activity. A RESULT_OK return from that screen reloads the list.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_ddcx_index_Activity extends Activity {

	private ProgressBar progressBar;
	private ListView listView;
	/**
	 * Replaced in onCreate by a handler with message handling; the worker thread posts to whatever
	 * this field holds when it finishes.
	 */
	private Handler handler = new Handler();
	/**
	 * Null until the first showList; each row map holds the parsed fields under the keys bound by
	 * the adapter and read by itemField.
	 */
	private ArrayList<HashMap<String, Object>> itemList = null;

	PendingIntent alarmIntent;
	AlarmManager alarmManager;

	private SimpleAdapter listAdapter;
	private String session = "";

	// 载入错误时的提示信息
	String netErrorText = "";
	/**
	 * Raw server reply, written by the loadData worker thread before it posts its message and read
	 * afterwards on the main thread by the handler and showList.
	 */
	String response = "";
	
	private String startDate = "";
	private String endDate = "";
	
	/**
	 * 0 on the first load and set to 1 once a detail screen returns RESULT_OK; its only effect is
	 * to stop showList from toasting an empty result on such reloads.
	 */
	int fromDetail = 0;

	private String statusText;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	// ListView的刷新
	{
		// Any request code is accepted; a RESULT_OK result refetches the whole list from the
		// server.
		if (resultCode == RESULT_OK) {
			int position = Integer.parseInt(data.getStringExtra("position"));
			
			fromDetail = 1;
			
			loadData();
		}
	}

	// 启动如本Activity Oncreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 窗口显示为有进度模式
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws; this
		// feature is what the setProgressBarIndeterminateVisibility calls in loadData and the
		// handler toggle.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listview_dbsy);

		config.err_program = "ListView_ddcx_index_Activity.java";

		// 标题
		setTitle("订单列表");
		
		//获取查询的开始日期、结束日期
		Intent intentFromCaller = getIntent();
		// Both dates go into the request URL exactly as received; a missing extra is null, which
		// string concatenation writes as "null".
		startDate = intentFromCaller.getStringExtra("QSRQ");
		endDate = intentFromCaller.getStringExtra("ZZRQ");

		// 错误信息取得
		netErrorText = getString(R.string.net_err).toString();

		// 初始化DIV
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);

		// 创建一个更新显示的handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// This handler is created on the main thread, so it runs on the UI thread. The
				// spinner is turned off for every code. Code 1 parses the reply, code 2 shows the
				// server's own reply text, and code 3 shows the network error string.
				setProgressBarIndeterminateVisibility(false);
				switch (msg.what) {
				case 1:
					showList();
					break;
				case 2:
					try {
						showError(response);
					} catch (Exception e) {
					}
					break;
				case 3:
					try {
						showError(netErrorText);
					} catch (Exception e) {
					}
					break;
				}
			}
		};

		// 后退键
		ImageButton back = (ImageButton) findViewById(R.id.system_back_button);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// A failing cancel is swallowed so that finish still runs.
					alarmManager.cancel(alarmIntent);
				} catch (Exception e) {
				}
				finish();
			}
		});

		// 菜单键,this.social_circle_button_wo_pressed
		ImageButton menu = (ImageButton) findViewById(R.id.system_wo_button);
		menu.setBackgroundResource(R.drawable.kun);

		// 帮助
		ImageButton help = (ImageButton) findViewById(R.id.system_help_button);

		help.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				View sys_help_msg_view = LayoutInflater.from(
						ListView_ddcx_index_Activity.this).inflate(
						R.layout.help_dialog_msg, null);
				TextView tv = (TextView) sys_help_msg_view
						.findViewById(R.id.sys_help_msg1);
				tv.setText("       点击订单，完成审核。");
				TextView tv2 = (TextView) sys_help_msg_view
						.findViewById(R.id.sys_help_msg2);
				tv2.setText("       ");
				new AlertDialog.Builder(ListView_ddcx_index_Activity.this)
						.setTitle("帮助信息").setView(sys_help_msg_view)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
			}
		});

		// 载入订单列表
		loadData();// ListView数据的初始载入，在此载入进入Activity时的发送网络请求时更新到handler，从而调用showlist.
	}

	/**
	 * This method receives the Back-button key, cancels the alarm and
	 * finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event is handled here; repeats and other keys go to the default
		// handling. Returning true consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			try {
				alarmManager.cancel(alarmIntent);
			} catch (Exception E) {
			}
			finish();

			return (true);
		}

		return super.onKeyDown(keyCode, event); // send event to others
	}

	// 清除list中的数据
	private void clearList() {
		// 清空当前数据
		int no = itemList.size();
		while (no > 0) {
			// Rows are removed from the end one at a time, and the adapter is notified after each
			// removal; this relies on listAdapter having been created in the same showList run
			// that created itemList.
			itemList.remove(no - 1);
			listAdapter.notifyDataSetChanged();
			no = itemList.size();
		}
	}

	// 加载数据，启动等待进度条，加载网络请求正式文本列表，在此先调用依据IntentTag即CZ执行一下正式文本内容加载，成功更新到handler，调用ShowList
	// 完成ListView的初始化
	protected void loadData() {
		// The spinner is switched on here and switched off by the handler, whatever code it
		// receives.
		setProgressBarIndeterminateVisibility(true);
		// 启动一个线程处理网络会话
		Thread t = new Thread() {
			// 网络会话主体
			public void run() {
				// 取个人参数文件
				SharedPreferences settings = config.context
						.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				// 设置
				session = settings.getString("Msession", "");

				// 调用函数放入URL中了
				String url = "http://" + config.ZDT_SERVER
						+ "/zdt/zzb_daibanshiyi.jsp?Msession=" + session
						+ "&CZ=DDCX_INDEX_LIST&QSRQ=" + startDate
						+ "&ZZRQ=" + endDate;

				// 保存区域
				statusText = "";

				// URL结束
				Message msg = new Message();

				// 网络访问
				try {
					// 为HttpPost设置URL
					HttpPost httpPost = HttpUtil.getHttpPost(url);
					response = HttpUtil.queryStringForPost(httpPost);
					if (response == null)
						response = "";

					// Only replies starting with "ok:" are parsed. A null reply was turned into ""
					// above, so it takes code 2 and shows an empty dialog. Any thrown exception
					// maps to code 3.
					if (response.startsWith("ok:")) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 3;
				}

				// 事件发送
				handler.sendMessage(msg);
			}
		};

		// 起动进行处理
		t.start();
	}

	// 加载完成数据料单列表用showList
	protected void showList() {

		// Old rows are cleared first, so the adapter still attached to the ListView sees an empty
		// list before the new adapter replaces it.
		if (itemList != null)
			clearList();
		try {
			String token;
			if (response == null)
				response = "";

			StringTokenizer st = new StringTokenizer(response, "\n");

			listView = (ListView) findViewById(R.id.ListView01);

			// 创建一个List集合
			itemList = new ArrayList<HashMap<String, Object>>();

			int cnt = 0;

			// 总金额
			BigDecimal totalJe = new BigDecimal("0");
			//要解析的项目
			String ddCode = "";
			String khName = "";
			String ywyName = "";
			String ddJe = "";
			String ddZt = "";
			String ywyNameS = "";
			String khNameS = "";
			String ddyShrqD = "";
			String shyRqD = "";
			String shyJe = "";
			String ddyJe = "";
			String psddRqD = "";
			String shyNameS = "";
			String rqD = "";
			
			// 每行一条订单，字段以&KEY=VALUE形式给出
			while (st.hasMoreTokens()) {
				// Each newline-separated line is one order; lines shorter than 20 characters are
				// skipped and not counted.
				token = st.nextToken();
				// 长度不足20的行跳过
				if (token.length() < 20)
					continue;

				ddCode = extractField(token, "DD_CODE");
				// An order line must contain &DD_CODE=; lines without it are dropped and do not
				// add to cnt.
				if (ddCode == null)
					continue;
				
				khName = extractField(token, "KH_NAME");
				ywyName = extractField(token, "YWY_NAME");
				
				ddJe = extractField(token, "DD_JE");
				// A missing amount is shown as 0 and adds nothing to the total.
				if (ddJe == null)
					ddJe = "0";

				ddZt = extractField(token, "DD_ZT");

				ywyNameS = extractField(token, "YWY_NAME_S");
				// The leading & in the search stops NAME_S from matching inside &YWY_NAME_S=, so
				// only a field named exactly NAME_S is taken.
				khNameS = extractField(token, "NAME_S");
				String khCode = extractField(token, "KH_CODE");
				if (khCode == null)
					khCode = "";
				if (khCode.length() > 0) {
					// For example, NAME_S "Acme" with KH_CODE "K01" gives "Acme（K01）"; an empty or
					// missing code leaves the name unchanged.
					khNameS = khNameS + "（" + khCode + "）";
				}
				rqD = extractField(token, "RQ_D");
				ddyShrqD = extractField(token, "DDY_SHRQ_D");
				ddyJe = extractField(token, "DDY_JE");
				psddRqD = extractField(token, "PSDD_RQ_D");
				shyRqD = extractField(token, "SHY_RQ_D");
				shyNameS = extractField(token, "SHY_NAME_S");
				shyJe = extractField(token, "SHY_JE");

				cnt = cnt + 1;
				// 将数据放到列表视框中

				// 创建一个HashMap
				HashMap<String, Object> map = new HashMap<String, Object>();

				// 将数据填入Map, 并添加该条目到itemList中.
				map.put("dd_code", ddCode);
				map.put("kh_name", khName);
				map.put("ywy_name", ywyName);
				map.put("DD_JE", ddJe);
				// Amounts are summed as exact decimals, so 12.21 and 3.5 give 15.71. A value
				// BigDecimal cannot parse throws here, abandons the rebuild and ends in the catch
				// below.
				totalJe = totalJe.add(new BigDecimal(ddJe));
				map.put("DD_ZT", ddZt);
				map.put("ywy_name_s", ywyNameS);
				map.put("kh_name_s", khNameS);
				map.put("RQ_D", rqD);
				map.put("DDY_SHRQ_D", ddyShrqD);
				map.put("DDY_JE", ddyJe);
				map.put("PSDD_RQ_D", psddRqD);
				map.put("SHY_NAME_S", shyNameS);
				map.put("SHY_RQ_D", shyRqD);
				map.put("SHY_JE", shyJe);

				itemList.add(map);
			}

			// The empty-list toast appears only on a first load, not on reloads after the detail
			// screen.
			if (cnt <= 0 && fromDetail == 0) {
				// 弹出提示信息
				Toast.makeText(getApplicationContext(), "没有订单",
						Toast.LENGTH_LONG).show();
			}

			// 修改标题栏
			setTitle("汇总金额：" + totalJe.toString());

			// 生成适配器，数组===》ListItem 有多少arr,就有多少ListItem，每个ListItem由item.xml定义
			listAdapter = new SimpleAdapter(this,
					itemList,// 数据来源
					R.layout.dd_index_zt_item,// ListItem的XML实现
					// 动态数组与ListItem对应的子项
					new String[] { "dd_code", // 1
							"DD_JE", // 2
							"DD_ZT", // 3
							"ywy_name_s", // 4
							"kh_name_s", // 5
							"SHY_NAME_S" // 6
					},
					// ListItem的XML文件里面对应的控件ID
					new int[] { R.id.dd_code, // 1
							R.id.je, // 2
							R.id.zt, // 3
							R.id.ywy_name_s, // 4
							R.id.kh_name_s, // 5
							R.id.shy_name_s // 6
					});

			// 添加并且显示
			listView.setAdapter(listAdapter);

			// 添加点击
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
				// v是单击的view，
				// position是位置，
				// id是与position对应的列ID
						int position, long id) {

					// Every value is sent as a string, with "" for fields the line lacked. Request
					// code 1 routes the return to onActivityResult.
					Intent intent = new Intent();

					intent.setClass(ListView_ddcx_index_Activity.this,
							ListView_ddcx_list_Activity.class);

					// 传递参数
					intent.putExtra("dd_code", itemField(position, "dd_code"));
					intent.putExtra("kh_name_s", itemField(position, "kh_name_s"));
					intent.putExtra("RQ_D", itemField(position, "RQ_D"));
					intent.putExtra("DD_JE", itemField(position, "DD_JE"));
					intent.putExtra("DD_ZT", itemField(position, "DD_ZT"));
					intent.putExtra("DDY_SHRQ_D", itemField(position, "DDY_SHRQ_D"));
					intent.putExtra("DDY_JE", itemField(position, "DDY_JE"));
					intent.putExtra("PSDD_RQ_D", itemField(position, "PSDD_RQ_D"));
					intent.putExtra("SHY_NAME_S", itemField(position, "SHY_NAME_S"));
					intent.putExtra("SHY_RQ_D", itemField(position, "SHY_RQ_D"));
					intent.putExtra("SHY_JE", itemField(position, "SHY_JE"));

					// 位置,position是itemlist对应值
					intent.putExtra("position", "" + position);

					// 打开订单单品窗口
					ListView_ddcx_index_Activity.this.startActivityForResult(intent,
							1);
				}
			}); // onItemClickListener...

		} catch (Exception err) {
			// Any failure while building is reported as "err:::" followed by the exception's text.
			try {
				showError("err:::" + err);
			} catch (Exception ex) {
			}
		}
	} // ...ShowList

	// 提取参数值的函数
	// 提取：如token为DD_CODE=20150711190234&DD_DATE=20150711&DD_TIME=190234&DD_JE=12.21&DD_STATUS=0&XXX=aaabbcc&ROWCNT=1
	// 则key=DD_DATE返回20150711;key=XXX返回aaabbcc
	public String extractField(String token, String key) {
		// For "...&DD_JE=12.21&DD_ZT=0" and key DD_JE, start points at the &. The cut begins 5+2
		// characters later at "12.21&DD_ZT=0", and the next & trims it to "12.21". Only the first
		// match counts, a last field runs to the end of the line, and a field at the very start of
		// a line has no preceding & so it is not found.
		String result;

		// 查&DD_CODE=
		int start = token.indexOf("&" + key + "=");
		if (start < 0)
			return null;

		// 将DD_CODE=后面等号的内容放入到result变量中
		result = token.substring(start + key.length() + 2);

		// result后面的&值截去
		start = result.indexOf("&");
		if (start >= 0)
			result = result.substring(0, start);

		return (result);
	}

	// 取列表项的字段值，缺省为空串
	private String itemField(int position, String key) {
		// position indexes itemList directly; this works because the adapter shows itemList in the
		// same order.
		Object value = itemList.get(position).get(key);
		return value == null ? "" : value.toString();
	}

	// 结束提示显示
	private void showError(String strErr) {


		// The dialog is not cancelable, so only the OK button closes it. The button's listener is
		// empty because an AlertDialog button dismisses the dialog by itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strErr).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
