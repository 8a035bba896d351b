/*
 * Lists orders fetched from the server and opens a map-overlay screen for a tapped order, removing
 * that row when the screen returns RESULT_OK. onCreate wires the buttons and calls fetchOrders.
 * Its background thread posts the request, stores the reply in responseBody and sends the Handler
 * a code: 1 for a reply starting "ok:", 2 for any other reply, 3 for an exception. On code 1,
 * showOrders splits the reply into lines, turns each line's "&KEY=value" pairs into a row map with
 * extractParam, and binds the rows to the ListView. The tapped row's position goes to the overlay
 * screen and comes back in the "position" extra that onActivityResult uses to remove that row.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.misaria.util.HttpUtil;

import com.weldero.zzb.zdtzzb.baidu.list_dd_psdd_Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

public class ListView_psdd_dd_index_Activity extends Activity {
	private ListView listView;
	private Handler handler = new Handler();
	private SimpleAdapter adapter;
	/**
	 * Rows for the list, one map per order line; after showOrders the adapter is bound to this
	 * same list, so each removal must be followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> orderList = null;// 数据源
	private String responseText;
	private String msession = "";
	private ProgressBar progressBar;
	PendingIntent alarmIntent;
	AlarmManager alarmManager;
	String netErrorText = "";// 如果网络不好，用于处理。
	/**
	 * Raw reply of the last request, written by the fetch thread before it sends its message and
	 * read on the main thread by the Handler and showOrders.
	 */
	String responseBody = "";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent) 获取详细页面中关闭的订单的位置，然后删除订单,并刷新ListView画面。
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent)
	{
		
		// Only RESULT_OK removes a row; the request code is not checked.
		if (resultCode == Activity.RESULT_OK)// 详细页面返回RESULT_OK时
		{
			// The overlay screen returns the row index as a string; an extra of "2" removes the
			// third row and the list redraws.
			int xh = Integer.parseInt(intent.getStringExtra("position"));
			orderList.remove(xh);// 删除一条
			adapter.notifyDataSetChanged();// 刷新ListView
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView so the title-bar spinner toggled by fetchOrders and the
		// Handler is available.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listview_dbsy);
		config.err_program = "ListView_psdd_dd_index_Activity.java";
		
		setTitle("订单列表");
		
		netErrorText = getString(R.string.net_err).toString();
		
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);
		// Replaces the field's initial Handler; because it is created on the main thread,
		// handleMessage runs there and may touch views and show dialogs. Every branch ends by
		// hiding the title-bar spinner.
		handler = new Handler()
		{
			
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:// 获得订单后
						showOrders();
						break;
					case 2:// 服务器返回错误信息
						// Code 2 shows the server's own reply text as the error message.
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
				setProgressBarIndeterminateVisibility(false);
			}
		};
		/*
		 * 返回按钮
		 */
		ImageButton sys_back_button = (ImageButton) findViewById(R.id.system_back_button);
		sys_back_button.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				try {
					// An exception from cancelling is caught so finish still runs.
					alarmManager.cancel(alarmIntent);
				} catch (Exception e) {
				}
				finish();
			}
		});
		
		/*
		 * 设置wo按钮背景
		 */
		ImageButton wo_button = (ImageButton) findViewById(R.id.system_wo_button);
		wo_button.setBackgroundResource(R.drawable.kun);
		/*
		 * 帮助按钮
		 */
		ImageButton help_button = (ImageButton) findViewById(R.id.system_help_button);
		help_button.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				View helpMsg = LayoutInflater.from(ListView_psdd_dd_index_Activity.this)
						.inflate(R.layout.help_dialog_msg, null);
				TextView sys_help_msg1 = (TextView) helpMsg.findViewById(R.id.sys_help_msg1);
				sys_help_msg1.setText("       点击订单，完成审核。");
				TextView sys_help_msg2 = (TextView) helpMsg.findViewById(R.id.sys_help_msg2);
				sys_help_msg2.setText("       ");
				new AlertDialog.Builder(ListView_psdd_dd_index_Activity.this)
						.setTitle("帮助信息")

						.setView(helpMsg)

						.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener()
								{
									
									public void onClick(
											DialogInterface dialog,
											int which)
									{
										// 点击按钮后什么也不会做。
									}
								}).create().show();
			}
		}

		);
		
		// Loads the list once at start; rows appear only after the Handler receives code 1.
		fetchOrders();
	};
	
	/*
	 * (non-Javadoc)
	 * 另外监测系统按钮，退出时关闭alarmManager.
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event cancels the alarm and finishes; repeats from a held key
		// are consumed without action.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			try {
				alarmManager.cancel(alarmIntent);
			} catch (Exception e) {
			}
			/*
			 * 返回按钮
			 */
			ListView_psdd_dd_index_Activity.this.finish();
		}
		// Returns true for every back-key event, so the default back handling never runs; other
		// keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * A value of 0 lets showOrders show a toast when no rows are parsed.
	 */
	int noToast = 0;// 为0时，没有订单时显示提示。
	/**
	 * These hold the values of the most recently parsed line; each row keeps its own values in its
	 * map.
	 */
	String latitude = "";
	String longitude = "";
	String objectType = "";
	String objectLevel = "";

	/**
	 * 逐条删除已有的数据，并刷新ListView。
	 * 
	 */
	private void clearOrders() {
		// 得到列表的长度
		int listLength = orderList.size();
		// Removes rows from the end one at a time, notifying after each removal, until the list is
		// empty; the adapter must already exist whenever the list does.
		while (listLength > 0) {
			orderList.remove(listLength - 1);// 删除最后一行
			adapter.notifyDataSetChanged();
			listLength = orderList.size();// 重新刷新listLength的长度。

		}
	}

	/*
	 * 通过线程执行网络操作。
	 */
	protected void fetchOrders() {
		// The spinner stays visible until the Handler hides it after any of the three outcomes.
		setProgressBarIndeterminateVisibility(true);
		new Thread()
		{
			public void run()
			{
				SharedPreferences spf = config.context
						.getSharedPreferences(
								"SETTING_PREF",
								Activity.MODE_MULTI_PROCESS);
				// The session token is read from shared preferences on each fetch and is empty if
				// never stored.
				msession = spf.getString("Msession", "");
				
				// Session and operation code travel in the query string of the POST URL.
				String requestUrl = "http://"
						+ config.ZDT_SERVER
						+ "/zdt/zzb_daibanshiyi.jsp?Msession="
						+ msession + "&CZ=PSDD_INDEX_LIST";
				responseText = "";// 初始化为空
				Message msg = new Message();
				try {
					HttpPost request = HttpUtil.getHttpPost(requestUrl);// 生成请求。
					responseBody = HttpUtil.queryStringForPost(request);// 收到返回值。
					// A null reply is treated as empty, which then fails the "ok:" test and yields
					// code 2.
					if (responseBody == null) {
						responseBody = "";
					}
					if (responseBody.startsWith("ok:") == false)// 不以ok开头，表示程序返回错误信息。
					{
						msg.what = 2;
					} else// 以ok开头，表示程序返回正常结果。
					{
						msg.what = 1;
					}
				} catch (Exception e) {
					msg.what = 3;// 其它系统错误

				}
				// Sent from the background thread; the Handler delivers it on the main thread.
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 将orderList的内容放入ListView画面中。
	 */
	protected void showOrders() {

		// Empties the previous list before a new one replaces it.
		if (orderList != null)// 如果不为空，清除已有的数据。
		{
			clearOrders();// 清除现有数据。
		}
		try {
			if (responseBody == null) {
				responseBody = "";
			}
			
			// Each newline-separated line of the reply is one candidate order.
			StringTokenizer st = new StringTokenizer(responseBody, "\n");// 以换行为分隔符。
			listView = (ListView) findViewById(R.id.ListView01);
			orderList = new ArrayList<HashMap<String, Object>>();
			
			int records = 0;
			String dd_code = "";
			String kh_name = "";
			String ywy_name = "";
			String dd_je = "";
			String ywy_name_s = "";// 业务员昵称
			String kh_name_s = "";
			String ywy_bz = "";// 业务员备注。
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				// Lines under 20 characters are skipped and produce no row.
				if (line.length() < 20) {
					continue;
				}
				
				// A key absent from the line puts null into that row's map.
				dd_code = extractParam(line, "DD_CODE");
				kh_name = extractParam(line, "KH_NAME");
				ywy_name = extractParam(line, "YWY_NAME");
				dd_je = extractParam(line, "DD_JE");
				ywy_name_s = extractParam(line, "NICHENG");
				kh_name_s = extractParam(line, "NAME_S");
				latitude = extractParam(line, "LA");
				longitude = extractParam(line, "LO");
				objectType = extractParam(line, "OBJ_LB");
				objectLevel = extractParam(line, "OBJ_JB");
				ywy_bz = extractParam(line, "YWY_BZ");
				// Counts only lines that passed the length check.
				records++;

				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("dd_code", dd_code);// 订单编码
				map.put("kh_name", kh_name);// 客户名称
				map.put("ywy_name", ywy_name);// 业务员姓名
				map.put("dd_je", dd_je);// 订单金额
				map.put("ywy_name_s", ywy_name_s);// 业务员昵称
				map.put("kh_name_s", kh_name_s);// 客户名称缩写
				map.put("kh_lo", longitude);// 经度
				map.put("kh_la", latitude);// 纬度
				map.put("kh_OBJ_LB", objectType);// 客户类别
				map.put("kh_OBJ_JB", objectLevel);// 客户级别
				map.put("YWY_BZ", ywy_bz);// 业务员备注

				orderList.add(map);
			}
			// With zero rows a toast is shown, but the empty adapter is still bound.
			if (records <= 0) {
				if (noToast == 0)
					Toast.makeText(getApplicationContext(),
							"没有订单", Toast.LENGTH_LONG)
							.show();
			}
			// Five of the eleven map keys are shown in dd_index_item; the rest are kept for the
			// click handler.
			adapter = new SimpleAdapter(this, orderList,
					R.layout.dd_index_item, new String[]
					{ "dd_code", "dd_je", "ywy_name_s", "kh_name_s", "YWY_BZ" },
					new int[]
					{ R.id.dd_code, R.id.je, R.id.ywy_name_s, R.id.kh_name_s,
							R.id.bz });
			listView.setAdapter(adapter);// 设定适配器

			/**
			 * 如果点击单行事件
			 */
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id)
				{
					// Reads the tapped row's map by position, which matches orderList indices
					// because the adapter is bound to this list.
					String dd_code = (String) orderList.get(position).get("dd_code");// 订单编码。
					String kh_name = (String) orderList.get(position).get("kh_name");
					String kh_name_s = (String) orderList.get(position).get("kh_name_s");
					String ywy_name = (String) orderList.get(position).get("ywy_name");
					String ywy_name_s = (String) orderList.get(position).get(
							"ywy_name_s");
					String la = (String) orderList.get(position).get("kh_la");
					String lo = (String) orderList.get(position).get("kh_lo");

					String obj_lb = (String) orderList.get(position).get("kh_OBJ_LB");
					String obj_jb = (String) orderList.get(position).get("kh_OBJ_JB");

					Intent intent = new Intent();

					intent.setClass(ListView_psdd_dd_index_Activity.this,
							list_dd_psdd_Overlay.class);
					intent.putExtra("dd_code", dd_code);
					intent.putExtra("kh_name", kh_name);
					intent.putExtra("kh_name_s", kh_name_s);
					intent.putExtra("ywy_name", ywy_name);
					intent.putExtra("ywy_name_s", ywy_name_s);
					intent.putExtra("la", la);
					intent.putExtra("lo", lo);
					intent.putExtra("OBJ_LB", obj_lb);
					intent.putExtra("OBJ_JB", obj_jb);
					// The position is passed as a string, and the overlay screen returns it so
					// onActivityResult can remove this row.
					intent.putExtra("position", position + "");// 位置，返回后删除订单时需要使用。
					ListView_psdd_dd_index_Activity.this.startActivityForResult(intent,
							1);
				}
			});
		} catch (Exception e)
		{
			try {
				// Any exception while parsing or binding is shown in a dialog, prefixed with
				// "err:::".
				showErrorDialog("err:::" + e);// 减少异常
			} catch (Exception e1) {
			}
		}

	}

	/**
	 * 显示错误信息窗口
	 * @param msg
	 */
	private void showErrorDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must tap the button to dismiss it.
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{
					
					public void onClick(DialogInterface dialog, int id)
					{
						// 点击按钮后，什么都不会做。
					}
				});
		
		AlertDialog alter = builder.create();
		alter.show();
	}

	/*
	 * 从返回的一行中提取key对应的值，格式为"&KEY=value&..."。
	 * 找不到key时返回null。
	 */
	public String extractParam(String line, String key) {
		int xh = -1;
		// Matching includes the leading "&" and trailing "=", so a key matches only whole; "LA"
		// does not match inside "&KH_LA=".
		xh = line.indexOf("&" + key + "=");
		if (xh < 0)
		{
			return null;
		}
		// Skips past "&KEY=". For line "ok:&DD_JE=50&LA=1" and key "DD_JE", xh is 3 and the
		// substring starts at 3+5+2=10, giving "50&LA=1", which is then cut at "&" to "50". The
		// last pair's value runs to the end of the line.
		String key_vaule = line.substring(xh + key.length() + 2);
		int xh2 = -1;
		xh2 = key_vaule.indexOf("&");
		if (xh2 >= 0) {
			key_vaule = key_vaule.substring(0, xh2);
		}
		return key_vaule;
	}

	
}
