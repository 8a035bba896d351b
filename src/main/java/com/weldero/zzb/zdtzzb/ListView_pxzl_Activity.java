/*
 * Shows a list fetched from the server and opens a detail screen for a tapped entry. onCreate sets
 * the title from the "form" extra, wires the back and help buttons, and calls fetchItems. Its
 * background thread posts the request, stores the reply in responseBody and sends the Handler code
 * 1 for a reply starting "ok:", 2 for any other reply, or 3 on an exception. Code 1 runs
 * showItems, which parses each line's "&KEY=value" pairs with extractParam into row maps bound to
 * the ListView. A tap passes the row's XH value to pxzl_View_Activity.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.misaria.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

public class ListView_pxzl_Activity extends Activity {
	private ListView listView;
	private Handler handler;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> itemList = null;// 数据源
	private String selectedId;
	private ProgressBar progressBar;

	String netErrorText = "";
	/**
	 * Reply of the last fetch, written on the fetch thread before its message is sent and read on
	 * the main thread.
	 */
	String responseBody = "";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_3);
		config.err_program = "ListView_pxzl_Activity.java";

		Intent activity_intent = this.getIntent();
		// The title text comes from the launching screen's "form" extra.
		String form = activity_intent.getStringExtra("form");

		setTitle(form);
		netErrorText = getString(R.string.net_err).toString();

		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);
		// Created on the main thread so its branches can update views; the progress bar is hidden
		// after every code.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:// 获得项目列表后，更新画面。
						showItems();
						break;
					case 2:// 服务器返回错误信息
						try {
							showErrorDialog(responseBody);
						} catch (Exception e) {
						}
						break;
					case 3:// 系统错误
						try {
							showErrorDialog(netErrorText);
						} catch (Exception e) {
						}
						break;
				}
				progressBar.setVisibility(View.GONE);
			}
		};

		/*
		 * 返回按钮
		 */
		ImageButton sys_back_button = (ImageButton) findViewById(R.id.system_back_button);
		sys_back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView_pxzl_Activity.this.finish();
			}
		});

		/*
		 * 帮助按钮
		 */
		ImageButton help_button = (ImageButton) findViewById(R.id.system_help_button);
		help_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 画面文件。
				View help_dialog_listview_pxzl_activity = LayoutInflater.from(
						ListView_pxzl_Activity.this).inflate(
						R.layout.help_dialog_listview_pxzl_activity, null);

				new AlertDialog.Builder(ListView_pxzl_Activity.this)
						.setTitle("帮助信息")
						.setView(help_dialog_listview_pxzl_activity)

						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// 点击按钮后，返回原来页面。
									}
								}).create().show();
			}
		});

		// 获取数据，并显示画面。
		fetchItems();
	}

	/**
	 * 逐条删除已有的数据，并刷新ListView。
	 * 
	 */
	private void clearItems() {
		// 得到列表的长度
		int listLength = itemList.size();
		// Removes rows from the end, notifying the adapter after each removal, until the list is
		// empty.
		while (listLength > 0) {
			itemList.remove(listLength - 1);// 删除最后一行
			adapter.notifyDataSetChanged();
			listLength = itemList.size();// 重新刷新listLength的长度。
		}
	}

	/**
	 * 将itemList的内容放入ListView画面中。
	 */
	protected void showItems() {
		if (itemList != null) {
			// 清除已有的数据。
			clearItems();// 清除现有数据。
		}
		try {
			// Repeats the "ok:" check made in fetchItems; a reply without it is shown as an error
			// and leaves the list cleared.
			if (responseBody.startsWith("ok:") == false) {
				try {
					showErrorDialog(responseBody);
				} catch (Exception e) {
				}
				return;
			}
			// 以换行为分割符，取出每一行数据。
			StringTokenizer st = new StringTokenizer(responseBody, "\n");

			// 获得到listView列表
			listView = (ListView) findViewById(R.id.ListView01);
			// 初始化item列表，放入数据。
			itemList = new ArrayList<HashMap<String, Object>>();

			String zt_xh = "";
			String zt_title = "";
			String zt_yw_name = "";
			String zt_rq = "";
			int records = 0;// 统计获得多少行数据。
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				// Lines shorter than 20 characters produce no row.
				if (line.length() < 20) {
					continue;
				}
				zt_xh = extractParam(line, "XH");
				zt_title = extractParam(line, "TITLE");
				zt_yw_name = extractParam(line, "YW_NAME");
				zt_rq = extractParam(line, "RQ");

				HashMap<String, Object> map = new HashMap<String, Object>();
				// Every row gets the same icon resource. ItemText joins two fields with "-", so
				// YW_NAME "a" and RQ "b" become "a-b".
				map.put("ItemImage", R.drawable.red_dian_15);// 项目图标
				map.put("ItemTitle", zt_title);// 标题
				map.put("ItemText", zt_yw_name + "-" + zt_rq);// 名称-日期
				map.put("ItemXh", zt_xh);// 序号

				itemList.add(map);
				records++;// 统计行数
			}
			// With no rows a toast is shown, but an empty adapter is still bound.
			if (records <= 0) {
				Toast.makeText(getApplicationContext(),
						"目前没有信息",
						Toast.LENGTH_LONG).show();
			}

			// 生成适配器的Item和动态数组对应的元素
			adapter = new SimpleAdapter(
					this,
					itemList,// 数据来源
					R.layout.list_item,

					// 动态数组与ImageItem对应的子项
					new String[]
					{ "ItemImage", "ItemTitle", "ItemText", "ItemXh" },

					// list_item布局中对应的控件ID
					new int[]
					{ R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,
							R.id.ItemXH });
			// 添加并且显示
			listView.setAdapter(adapter);// 设定适配器
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id)
				{
					// The adapter returns the row's map from itemList; only the String "ItemXh"
					// value is read, although "ItemImage" holds an Integer.
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) parent
							.getItemAtPosition(position);
					selectedId = map.get("ItemXh");
					Intent intent = new Intent();
					intent.setClass(ListView_pxzl_Activity.this,
							pxzl_View_Activity.class);
					intent.putExtra("XH", selectedId);
					// XH identifies the entry and CZ names the view operation for the detail
					// screen.
					intent.putExtra("CZ", "PXZL_VIEW");
					ListView_pxzl_Activity.this.startActivity(intent);
				}
			});
		} catch (Exception e) {
			try {
				showErrorDialog("err:::" + e);// 减少异常
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * fetchItems加载数据，
	 * 在线程中执行网络操作。
	 */
	protected void fetchItems() {
		// Stays shown until the Handler hides it for any outcome.
		progressBar.setVisibility(View.VISIBLE);
		new Thread()
		{
			public void run()
			{
				SharedPreferences spf = config.context
						.getSharedPreferences(
								"SETTING_PREF",
								android.app.Activity.MODE_MULTI_PROCESS);
				// The session token is empty if never stored and is sent in the URL query string.
				String Msession = spf.getString("Msession", "");
				String requestUrl = "http://" + config.ZDT_SERVER
						+ "/zdt/zzb_daibanshiyi.jsp?Msession="
						+ Msession + "&CZ=PXZL_LIST";
				Message msg = new Message();
				try {
					HttpPost request = HttpUtil.getHttpPost(requestUrl);
					responseBody = HttpUtil
							.queryStringForPost(request);
					// A null reply becomes empty, so it fails the "ok:" test and gives code 2.
					if (responseBody == null) {
						responseBody = "";
					}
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

	/*
	 * 从返回的一行中提取key对应的值，格式为"&KEY=value&..."。
	 * 找不到key时返回null。
	 */
	public String extractParam(String line, String key) {
		int xh = -1;
		// The key must appear as "&KEY=", so it matches only whole; null is returned when it is
		// absent.
		xh = line.indexOf("&" + key + "=");
		if (xh < 0)
		{
			return null;
		}
		// Skips "&", the key and "=". For key "RQ" in "ok:&RQ=x&XH=7", xh is 3 and the substring
		// starts at 3+2+2=7, giving "x&XH=7", which is cut to "x". The last pair's value runs to
		// the end of the line.
		String key_vaule = line.substring(xh + key.length() + 2);
		int xh2 = -1;
		xh2 = key_vaule.indexOf("&");
		if (xh2 >= 0) {
			key_vaule = key_vaule.substring(0, xh2);
		}
		return key_vaule;
	}
	/**
	 * 显示错误信息窗口。
	 * @param msg
	 */
	private void showErrorDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable; the user can dismiss it only with the button.
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int id)
							{
								// 点击按钮后，什么都不会做。
							}
						});
		AlertDialog alter = builder.create();
		alter.show();
	}
}
