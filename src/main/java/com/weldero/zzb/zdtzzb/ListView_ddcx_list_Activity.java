/*
 * Shows the product lines of one order. onCreate fills a header of order details straight from the
 * extras sent by the order list screen, then loadData fetches the lines for the received dd_code
 * on a worker thread. As on the list screen, the worker stores the reply in response and posts a
 * code to a main-thread handler, which either calls showList or shows an error dialog. showList
 * turns each reply line into a map through extractField and binds nine of its values to the row
 * layout through a SimpleAdapter; rows have no click handling.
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

public class ListView_ddcx_list_Activity extends Activity {

	private ProgressBar progressBar;
	private ListView listView;
	private Handler handler = new Handler();
	/**
	 * Null until the first showList; it holds one map per product line, keyed as the adapter
	 * expects.
	 */
	private ArrayList<HashMap<String, Object>> itemList = null;

	PendingIntent alarmIntent;
	AlarmManager alarmManager;

	private SimpleAdapter listAdapter;
	private String session = "";

	// 订单代码
	String dd_code = "";
	
	/**
	 * These header values are copied from the caller's extras in onCreate. Each is null if the
	 * caller left it out, and each is displayed unchanged.
	 */
	String rqD = "";
	String ddJe = "";
	String ddyShrqD = "";
	String ddyJe = "";
	String psddRqD = "";
	String shyNameS = "";
	String shyRqD  = "";
	String shyJe = "";
	
	
	//客户名称
	String kh_name = "";

	// 载入错误时的提示信息
	String netErrorText = "";
	/**
	 * Written by the worker thread before it posts its message and read afterwards on the main
	 * thread by the handler and showList.
	 */
	String response = "";

	private String statusText;

	// 启动如本Activity Oncreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 窗口显示为有进度模式
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listview_ddcx_list_activity);

		config.err_program = "ListView_ddcx_list_Activity.java";

		// 获取打开者信息
		Intent intentFromCaller = getIntent();
		String position = intentFromCaller.getStringExtra("position");
		
		//取得订单代码
		dd_code = intentFromCaller.getStringExtra("dd_code");
		// dd_code selects the order in the server query in loadData; kh_name only feeds the title.
		kh_name = intentFromCaller.getStringExtra("kh_name_s");
		
		// 标题
		setTitle(kh_name + " - 订单单品");
		
		//基本信息填充开始，数据由调用者传递过来，直接显示即可
		//日期	RQ_D	String
		//金额	DD_JE	String
		//状态	DD_ZT	String
		//配送预定到货日期	DDY_SHRQ_D	String
		//预定金额	DDY_JE	String
		//配送订单日期	PSDD_RQ_D	String
		//送货员名称	SHY_NAME_S	String
		//送货员处理日期	SHY_RQ_D	String
		//送货实际金额	SHY_JE	String

		//日期RQ_D
		rqD = intentFromCaller.getStringExtra("RQ_D");
		
		//金额
		ddJe = intentFromCaller.getStringExtra("DD_JE");
		
		//状态
		intentFromCaller.getStringExtra("DD_ZT");
		
		ddyShrqD = intentFromCaller.getStringExtra("DDY_SHRQ_D");
		
		ddyJe = intentFromCaller.getStringExtra("DDY_JE");
		
		psddRqD = intentFromCaller.getStringExtra("PSDD_RQ_D");
		
		shyNameS = intentFromCaller.getStringExtra("SHY_NAME_S");
		
		shyRqD  = intentFromCaller.getStringExtra("SHY_RQ_D");

		shyJe = intentFromCaller.getStringExtra("SHY_JE");
		

		
		
		
		//基本信息设置
		TextView rqDView = (TextView) findViewById(R.id.rq_d);
		// The header fields are set once here and are not refreshed when loadData runs.
		rqDView.setText(rqD);
		
		TextView ddJeView = (TextView) findViewById(R.id.dd_je);
		ddJeView.setText(ddJe);
		
		TextView ddyShrqDView = (TextView) findViewById(R.id.ddy_shrq_d);
		ddyShrqDView.setText(ddyShrqD);
		
		TextView ddyJeView = (TextView) findViewById(R.id.ddy_je);
		ddyJeView.setText(ddyJe);
		
		TextView psddRqDView = (TextView) findViewById(R.id.psdd_rq_d);
		psddRqDView.setText(psddRqD);
		
		TextView shyRqDView = (TextView) findViewById(R.id.shy_rq_d);
		shyRqDView.setText(shyRqD);
		
		TextView shyJeView = (TextView) findViewById(R.id.shy_je);
		shyJeView.setText(shyJe);
		
		TextView shyNameSView = (TextView) findViewById(R.id.shy_name_s);
		shyNameSView.setText(shyNameS);
		
		//基本信息设置完成
		

		// 错误信息取得
		netErrorText = getString(R.string.net_err).toString();

		// 初始化DIV
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);

		// 创建一个更新显示的handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// This runs on the UI thread because the handler was created on it, and it must be
				// assigned before loadData starts. Code 9 closes the screen, code 1 parses, code 2
				// shows the reply text and code 3 shows the network error.
				setProgressBarIndeterminateVisibility(false);
				switch (msg.what) {
				case 1:
					showList();
					break;
				case 9:
					finish();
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
						ListView_ddcx_list_Activity.this).inflate(
						R.layout.help_dialog_msg, null);
				TextView tv = (TextView) sys_help_msg_view
						.findViewById(R.id.sys_help_msg1);
				tv.setText("       无。");
				tv = (TextView) sys_help_msg_view.findViewById(R.id.sys_help_msg2);
				tv.setText("       ");
				new AlertDialog.Builder(ListView_ddcx_list_Activity.this)
						.setTitle("帮助信息").setView(sys_help_msg_view)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
			}
		});

		// 载入单品列表
		loadData();// ListView数据的初始载入，在此载入进入Activity时的发送网络请求时更新到handler，从而调用showlist.
	}

	/**
	 * This method receives the Back-button key, cancels the alarm and
	 * finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event is handled: a failing alarm cancel is ignored, the screen
		// finishes and the event is consumed.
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
			// Removing from the end avoids shifting the remaining rows; this needs listAdapter
			// from an earlier showList run.
			itemList.remove(no - 1);
			listAdapter.notifyDataSetChanged();
			no = itemList.size();
		}
	}

	// 加载数据，启动等待进度条，加载网络请求正式文本列表，在此先调用依据IntentTag即CZ执行一下正式文本内容加载，成功更新到handler，调用ShowList
	// 完成ListView的初始化
	protected void loadData() {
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
				+ "&CZ=DDCX_DP_LIST&DD_CODE=" + dd_code;
				// 保存区域
				statusText = "";

				// URL结束
				Message msg = new Message();

				// 网络访问
				try {
					// 为HttpPost设置URL
					HttpPost httpPost = HttpUtil.getHttpPost(url);
					// The request asks for CZ=DDCX_DP_LIST for the order in dd_code. A null reply
					// becomes "", which lacks "ok:" and so shows as an empty error dialog.
					response = HttpUtil.queryStringForPost(httpPost);
					if (response == null)
						response = "";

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

	// 加载完成数据 用showList
	protected void showList() {

		// Old rows are emptied so the adapter still attached sees no data before it is replaced.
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

			//数据项
			//ROWIDX	String
			//XH	String
			//NAME	String
			//TTCRM_LX	String
			//ZP_SL	String 订单赠品数量
			//DDY_ZP_SL	String 订单预估赠品数量
			//DD_SL	String 
			//DD_DJ	String
			//DD_JE	String
			//DDY_SL	String
			//SHY_YS_SL	String
			//SHY_JE	String
	
			String rowIdx = "";
			String xh = ""; // 序号
			String name = "";//名称
			String ttcrmLx = "";//TTCRM_LX
			String zp_sl = "";//ZP_SL
			String ddy_zp_sl = "";//DDY_ZP_SL
			String dd_sl = "";//DD_SL
			String dd_dj = "";//DD_DJ
			String dd_je = "";//DD_JE
			String ddy_sl = "";//DDY_SL
			String shy_ys_sl = "";//SHY_YS_SL
			String shy_je = "";//SHY_JE
			
			String title = "";
			
			// 每行一条单品，字段以&KEY=VALUE形式给出
			while (st.hasMoreTokens()) {
				// Any line of 20 or more characters becomes a row, even one with none of the
				// expected fields, in which case its values are null.
				token = st.nextToken();
				
				// 长度不足20的行跳过
				if (token.length() < 20)
					continue;
				
				//取出各查询数据
				//*ROWIDX 行号
				//*XH	String 序号
				//*NAME	String 名称
				//*TTCRM_LX String
				//*ZP_SL String 赠品数量
				//*DDY_ZP_SL赠品预估数量
				//*DD_SL 订单数量 
				//*DD_DJ 单价
				//*DD_JE 金额
				//*DDY_SL 订单预估数量
				//*SHY_YS_SL送货员验收数量
				//*SHY_JE 送货员金额

				rowIdx = extractField(token, "ROWIDX");
				

				xh = extractField(token, "XH");
				name = extractField(token, "NAME");
				ttcrmLx = extractField(token, "TTCRM_LX");
				// &ZP_SL= and &DDY_ZP_SL= are told apart because the search includes the leading
				// &.
				zp_sl = extractField(token, "ZP_SL");
				ddy_zp_sl = extractField(token, "DDY_ZP_SL");
				dd_sl = extractField(token, "DD_SL");
				dd_dj = extractField(token, "DD_DJ");
				dd_je = extractField(token, "DD_JE");
				ddy_sl = extractField(token, "DDY_SL");
				shy_ys_sl = extractField(token, "SHY_YS_SL");
				shy_je = extractField(token, "SHY_JE");
				

				cnt = cnt + 1;
				// 将数据放到列表视框中

				// 创建一个HashMap
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				// cnt counts only the kept lines, so the third kept line with XH "05" and NAME
				// "Bolt" is titled "3 - 05 - Bolt".
				title = "" + cnt + " - " + xh + " - " + name;

				// 将数据填入Map, 并添加该条目到itemList中.
				map.put("ROWID", rowIdx);
				map.put("TITLE", title);
				map.put("XH", xh);
				map.put("NAME", name);
				map.put("TTCRM_LX", ttcrmLx);
				// xg_flag is stored with every row but is not among the adapter's keys, so it is
				// not displayed.
				map.put("xg_flag", "0");

				map.put("ZP_SL", zp_sl);
				map.put("DD_SL", dd_sl);
				map.put("DD_DJ", dd_dj);
				map.put("DD_JE", dd_je);
				map.put("DDY_ZP_SL", ddy_zp_sl);
				map.put("DDY_SL", ddy_sl);
				// SHY_YS_SL is stored under the key SHY_SL, which is the name the adapter binds to
				// R.id.shy_sl.
				map.put("SHY_SL", shy_ys_sl);
				map.put("SHY_JE", shy_je);

				itemList.add(map);
			}

			// Unlike the order list, the empty toast shows on every load that yields no rows.
			if (cnt <= 0) {
				// 弹出提示信息
				Toast.makeText(getApplicationContext(), "没有单品",
						Toast.LENGTH_LONG).show();
			}

			// 生成适配器，数组===》ListItem 有多少arr,就有多少ListItem，每个ListItem由item.xml定义
			listAdapter = new SimpleAdapter(this,
					itemList,// 数据来源
					R.layout.ddcx_dp_list_item,// ListItem的XML实现
					// 动态数组与ListItem对应的子项
					new String[] { "TITLE", "DD_SL", "DD_DJ", "DD_JE", "ZP_SL", "DDY_SL",
							"SHY_SL", "SHY_JE", "DDY_ZP_SL"
					},
					// ListItem的XML文件里面对应的控件ID
					new int[] { R.id.title, R.id.dd_sl, R.id.dd_dj, R.id.dd_je, R.id.zp_sl, R.id.ddy_sl,
							R.id.shy_sl, R.id.shy_je, R.id.ddy_zp_sl
					});

			// 添加并且显示
			listView.setAdapter(listAdapter);

		} catch (Exception err) {
			// A failure while building is shown as "err:::" plus the exception text, and rows
			// already added stay in itemList.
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
		// For "&XH=05&NAME=Bolt" and key NAME, start points at the & before NAME. The cut begins
		// 4+2 characters later at "Bolt", and with no further & the rest of the line is returned.
		// A field at the very start of a line has no preceding & and returns null.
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

	// 结束提示显示
	private void showError(String strErr) {
		// Only the OK button closes this dialog, because it is not cancelable and an AlertDialog
		// button dismisses it by itself.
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
