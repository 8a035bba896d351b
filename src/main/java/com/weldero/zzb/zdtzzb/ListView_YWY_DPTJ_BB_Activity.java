/*
 * Shows one person's per-product report, fetched from a server as newline-separated "&key=value"
 * lines, in a list with an in-place filter. fetchData runs the HTTP request on a worker thread,
 * stores the raw text in response, and posts a message code to mHandler. On the main thread, code
 * 1 makes parseResponse build mData and a shallow copy in mData_filter, which backs the adapter.
 * onActivityResult later rebuilds mData_filter in place from mData using criteria returned by the
 * filter screen, so it does nothing until a parse has succeeded.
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
import android.view.View.OnClickListener;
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

public class ListView_YWY_DPTJ_BB_Activity extends Activity {

	// 声明一般属性
	String response = "";
	/**
	 * Shown in an alert when the request throws (message code 3); loaded from a string resource in
	 * onCreate.
	 */
	String netErrorText = "";
	/**
	 * Used only in the title; YWY_NAME is the value sent to the server.
	 */
	String YWY_NAME_S = "";
	/**
	 * Report period code sent as bb_type; "A" to "D" also pick the title suffix, and it is set to
	 * "" when absent.
	 */
	String BB_TYPE;
	private String YWY_NAME;
	/**
	 * Date sent as RQ; stays null if the intent lacks "RQ", so the URL then contains the text
	 * "null".
	 */
	private String mRQ = "";

	/**
	 * Every row from the last successful parse, left untouched by filtering so criteria can be
	 * reapplied from scratch.
	 */
	private ArrayList<HashMap<String, Object>> mData = null;
	/**
	 * The list the adapter displays; it is cleared and refilled in place, never replaced after
	 * parsing, so notifyDataSetChanged is enough to refresh the view.
	 */
	private ArrayList<HashMap<String, Object>> mData_filter = null;
	// 声明控件
	private ListView mListView;
	private TextView mTextView03;
	private ProgressBar mProgressBar;
	/**
	 * Bound to mData_filter; null until the first response starting with "ok:" is parsed.
	 */
	private SimpleAdapter mSchedule = null;
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there and may touch views.
	 */
	private Handler mHandler;

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only RESULT_OK is handled; the request code is not checked.
		switch (resultCode) {
		case RESULT_OK:
			final String XL_FLAG_str = data.getStringExtra("XL_FLAG_str");
			final String JE_FLAG_str = data.getStringExtra("JE_FLAG_str");
			final String KCGJ_FLAG_str = data.getStringExtra("KCGJ_FLAG_str");
			final String XL_WCL_FLAG_str = data
					.getStringExtra("XL_WCL_FLAG_str");
			final String JE_WCL_FLAG_str = data
					.getStringExtra("JE_WCL_FLAG_str");
			final String YXL_KHS_FLAG_str = data
					.getStringExtra("YXL_KHS_FLAG_str");
			final String KCGJ_KHS_FLAG_str = data
					.getStringExtra("KCGJ_KHS_FLAG_str");
			final String WCL_KHS_FLAG_str = data
					.getStringExtra("WCL_KHS_FLAG_str");
			final String cpxh = data.getStringExtra("CPXH_STR");
			final String XL_str = data.getStringExtra("XL_STR");
			final String JE_str = data.getStringExtra("JE_STR");
			final String KCGJ_str = data.getStringExtra("KCGJ_STR");
			final String XL_WCL_str = data.getStringExtra("XL_WCL_STR");
			final String JE_WCL_str = data.getStringExtra("JE_WCL_STR");
			final String YXL_KHS_str = data.getStringExtra("YXL_KHS_STR");
			final String KCGJ_KHS_str = data.getStringExtra("KCGJ_KHS_STR");
			final String WCL_KHS_str = data.getStringExtra("WCL_KHS_STR");

			int n = 0;
			// Before any successful parse these are null and there is nothing to filter.
			if (mData == null || mData_filter == null || mSchedule == null)
				break;
			if (mData_filter != null) // 如果不存在已筛选的原始记录集，则不执行删除工作
			{
				clearData();
			}
			mSchedule.notifyDataSetChanged();
			
			// Each row of mData must pass every criterion to be copied. Surviving rows are
			// renumbered from 1 in "XH", so the visible numbers are always consecutive.
			for (int i = 0; i < mData.size(); i++) {
				
				String cpxhStr = cpxh; 
				
				if (cpxhStr==null) cpxhStr="";
				// The search text matches case-insensitively as a substring of either the name or
				// the model. Example: "ab" becomes "AB" and keeps a row named "xab-1".
				if (cpxhStr.length()>0) {
					String temp_NAME = (String) mData.get(i)
							.get("CP_NAME");
					if (temp_NAME == null) temp_NAME = "";
					String temp_CPXH = (String) mData.get(i)
							.get("CPXH");
					if (temp_CPXH == null) temp_CPXH = "";
					
					temp_NAME = temp_NAME.toUpperCase();
					temp_CPXH = temp_CPXH.toUpperCase();
					cpxhStr = cpxhStr.toUpperCase();
					if ((temp_NAME.indexOf(cpxhStr) < 0)
							& (temp_CPXH.indexOf(cpxhStr) < 0)) {

						continue;
					}
				}
				if (failsFilter(XL_FLAG_str, XL_str,
						(String) mData.get(i).get("COUNT")))
					continue;
				if (failsFilter(XL_FLAG_str, XL_str,
						(String) mData.get(i).get("COUNT")))
					continue;
				if (failsFilter(JE_FLAG_str, JE_str,
						(String) mData.get(i).get("JINE")))
					continue;
				if (failsFilter(KCGJ_FLAG_str, KCGJ_str,
						(String) mData.get(i).get("KCGJ")))
					continue;
				if (failsFilter(XL_WCL_FLAG_str, XL_WCL_str,
						(String) mData.get(i).get("XL_WCL")))
					continue;
				if (failsFilter(JE_WCL_FLAG_str, JE_WCL_str,
						(String) mData.get(i).get("JE_WCL")))
					continue;
				if (failsFilter(YXL_KHS_FLAG_str, YXL_KHS_str,
						(String) mData.get(i).get("YXL_KHS")))
					continue;
				if (failsFilter(KCGJ_KHS_FLAG_str, KCGJ_KHS_str,
						(String) mData.get(i).get("KCGJ_KHS")))
					continue;
				if (failsFilter(WCL_KHS_FLAG_str, WCL_KHS_str,
						(String) mData.get(i).get("WCL_KHS")))
					continue;

				HashMap<String, Object> map = new HashMap<String, Object>();
				// n ends as the number of rows kept, which the toast below reports against the
				// total in mData.
				n++;
				map.put("XH", "" + n);
				map.put("CP_NAME", mData.get(i).get("CP_NAME"));
				map.put("CPXH", mData.get(i).get("CPXH"));
				map.put("TM_CODE", mData.get(i).get("TM_CODE"));
				map.put("COUNT", mData.get(i).get("COUNT"));
				map.put("JINE", mData.get(i).get("JINE"));
				map.put("KCGJ", mData.get(i).get("KCGJ"));
				map.put("DUANH", mData.get(i).get("DUANH"));
				map.put("RWL_XL", mData.get(i).get("RWL_XL"));
				map.put("RWL_JE", mData.get(i).get("RWL_JE"));
				map.put("XL_WCL", mData.get(i).get("XL_WCL"));
				map.put("JE_WCL", mData.get(i).get("JE_WCL"));
				map.put("YXL_KHS", mData.get(i).get("YXL_KHS"));
				map.put("DH_KHS", mData.get(i).get("DH_KHS"));
				map.put("KCGJ_KHS", mData.get(i).get("KCGJ_KHS"));
				map.put("WCL_KHS", mData.get(i).get("WCL_KHS"));
				mData_filter.add(map);
			}
			//更新适配列表
			mSchedule.notifyDataSetChanged();
			//在状态栏进行当前信息显示
			Toast.makeText(getApplicationContext(), n+" 条 / 共 "+mData.size()+" 条", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fixed program name is stored in config.err_program, and config prepares its storage
		// before the layout loads.
		super.onCreate(savedInstanceState);

		config.init_zzb_sd_card_file();
		// 加载显示界面
		setContentView(R.layout.listview_ywy_zhbb_activity);
		// 获取本窗口的信息
		config.err_program = "ListView_YWY_DPTJ_BB_Activity.java";
		
		//连接页面控件
		mTextView03 = (TextView) findViewById(R.id.msg_alert);
		
		// 获取传入的参数
		String strTitle = getIntent().getStringExtra("title");
		YWY_NAME = getIntent().getStringExtra("YWY_NAME");
		YWY_NAME_S = getIntent().getStringExtra("YWY_NAME_S");
		mRQ = getIntent().getStringExtra("RQ");
		BB_TYPE = getIntent().getStringExtra("BB_TYPE");
		if (BB_TYPE == null)
			BB_TYPE = "";
		// Any other code leaves the default title.
		if (BB_TYPE.equals("A")) {
			setTitle(YWY_NAME_S + " - 单品日报");
		} else if (BB_TYPE.equals("B")) {
			setTitle(YWY_NAME_S + " - 单品周报");
		} else if (BB_TYPE.equals("C")) {
			setTitle(YWY_NAME_S + " - 单品月报");
		} else if (BB_TYPE.equals("D")) {
			setTitle(YWY_NAME_S + " - 单品年报");
		}

		// 缺省的错误信息提示
		netErrorText = getString(R.string.net_err).toString();
		// 连接页面控件
		mProgressBar = (ProgressBar) findViewById(R.id.pb);

		// 隐藏进度条
		mProgressBar.setVisibility(View.GONE);

		// 定义消息句柄，主要负责在子线程执行过程中，接受到执行结束时能执行后续任务
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes come from fetchData: 1 means the reply started with "ok:", 2 means the
				// server sent other text, which is shown as is, and 3 means the request threw.
				switch (msg.what) {
				case 1:
					parseResponse();
					break;
				case 2:
					try {
						showAlert(response);
					} catch (Exception e) {
					}
					break;
				case 3:
					try {
						showAlert(netErrorText);
					} catch (Exception e) {
					}
					break;
				}

				// 隐藏进度条
				mProgressBar.setVisibility(View.GONE);
			}
		};

		// 设置返回按钮的事件处理
		ImageButton sBackButton = (ImageButton) findViewById(R.id.system_back_button);
		sBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton wo_Button = (ImageButton) findViewById(R.id.system_wo_button);
		wo_Button.setBackgroundResource(R.drawable.sys_sx_butt_x);
		// Opens the filter-criteria screen. Its reply comes back through onActivityResult.
		wo_Button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListView_YWY_DPTJ_BB_Activity.this,
						select_shaixuan_tj_Activity.class);
				intent.putExtra("Operation", "筛选条件");
				startActivityForResult(intent, 1);
			}
		});

		ImageButton xzrq_Button = (ImageButton) findViewById(R.id.system_xzrq_button);
		xzrq_Button.setBackgroundResource(R.drawable.sys_menu_tjt_butt);
		// Reads two amounts from each displayed row, treating a missing or unparseable value as 0.
		// The toast then reports only the row count.
		xzrq_Button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mData_filter == null)
					return;
				int n = mData_filter.size();
				double[] a_tmp1 = new double[n];
				for (int j = 0; j < n; j++) {
					try {
						a_tmp1[j] = Double.parseDouble((String) mData_filter
								.get(j).get("RWL_JINE"));
					} catch (Exception e) {
						a_tmp1[j] = 0;
					}
				}
				double[] a_tmp2 = new double[n];
				for (int j = 0; j < n; j++) {
					try {
						a_tmp2[j] = Double.parseDouble((String) mData_filter
								.get(j).get("JINE"));
					} catch (Exception e) {
						a_tmp2[j] = 0;
					}
				}
				double xmax = 0;
				double ymax = 0;
				for (int j = 0; j < n; j++) {
					if (a_tmp1[j] > xmax)
						xmax = a_tmp1[j];
				}
				for (int j = 0; j < n; j++) {
					if (a_tmp2[j] > ymax)
						ymax = a_tmp2[j];
				}
				Toast.makeText(getApplicationContext(), "共 " +  n
						+ " 个单品", Toast.LENGTH_LONG).show();
			}
		});

		ImageButton wbz_Button = (ImageButton) findViewById(R.id.system_help_button);
		wbz_Button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater
						.from(ListView_YWY_DPTJ_BB_Activity.this);
				final View textEntryView = factory.inflate(
						R.layout.help_dialog_msg, null);
				((TextView) textEntryView.findViewById(R.id.sys_help_msg1))
						.setText("       本功查看指定人员的单品信息。");
				((TextView) textEntryView.findViewById(R.id.sys_help_msg2))
						.setText("       说明：\n       ●“销量”、“金额”是该人员负责范围的本品销售数据；\n       ●“库存告警次数”是所负责范围内、本品告警次数的总和；\n       ●“任务”后的销量和金额是月度或年度任务量，其后的百分数为完成比例；\n       ●“客户数”期内有销量的客户数，或者有过库存、陈列告警的客户数。");
				new AlertDialog.Builder(ListView_YWY_DPTJ_BB_Activity.this)
						.setTitle("帮助信息").setView(textEntryView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
			}
		});

		// An absent name is sent to the server as an empty value instead of "null".
		if (YWY_NAME == null)
			YWY_NAME = "";
		// 获得数据
		fetchData();
	}

	// 重载后退按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat closes the screen. The method returns false for every key, including
		// back.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return false;
	}

	// 解释查询到的数据
	private void parseResponse() {

		StringTokenizer fenxi;
		String line = "";

		String TM_CODE = "";
		String NAME = "";
		String CP_ID = "";
		String COUNT = "";
		String JINE = "";
		String KCGJ= "";
		String DUANH= "";
		String RWL_XL= "";
		String RWL_JE= "";
		String XL_WCL= "";
		String JE_WCL= "";
		String YXL_KHS= "";
		String DH_KHS= "";
		String KCGJ_KHS= "";
		String WCL_KHS= "";

		// mData is non-null only after an earlier parse, which also created mData_filter and
		// mSchedule, so clearData can use both.
		if (mData != null) // 如果不存在已筛选的原始记录集，则不执行删除工作
		{
			clearData();
		}

		try {
			// Any reply without the "ok:" prefix is shown as is in an alert and the list is left
			// as it was.
			if (response.startsWith("ok:")) {
				// 使用解析工具类将返回的字符串分行处理并取出其中的有用信息
				fenxi = new StringTokenizer(response, "\n");

				mListView = (ListView) findViewById(R.id.ListView01);
				mData = new ArrayList<HashMap<String, Object>>();

				// 显示信息
				int n = 0;
				int s = 0;
				while (fenxi.hasMoreTokens()) {
					line = fenxi.nextToken();
					// Lines shorter than 20 characters are skipped, and skipped lines do not
					// advance the row number s.
					if (line.length() < 20)
						continue;
					s = s + 1;
					NAME = getParam(line, "NAME");
					// The server's "XH" value is stored as the model "CPXH"; "XH" in the map is
					// the local position s.
					CP_ID = getParam(line, "XH");
					TM_CODE = getParam(line, "TM_CODE");
					COUNT = getParam(line, "COUNT");
					JINE = getParam(line, "JINE");
					KCGJ = getParam(line, "KCGJ");
					DUANH = getParam(line, "DUANH");
					RWL_XL = getParam(line, "RWL_XL");
					RWL_JE = getParam(line, "RWL_JE");
					XL_WCL = getParam(line, "XL_WCL");
					JE_WCL = getParam(line, "JE_WCL");
					YXL_KHS = getParam(line, "YXL_KHS");
					DH_KHS = getParam(line, "DH_KHS");
					KCGJ_KHS = getParam(line, "KCGJ_KHS");
					WCL_KHS = getParam(line, "WCL_KHS");

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("XH", "" + s); // 定义哈希列表，将每一行的信息转换成你列表格式
					map.put("CP_NAME", NAME);
					map.put("CPXH", CP_ID);
					map.put("TM_CODE", TM_CODE);
					map.put("COUNT", COUNT);
					map.put("JINE", JINE);
					map.put("KCGJ", KCGJ);
					map.put("DUANH", DUANH);
					map.put("RWL_XL", RWL_XL);
					map.put("RWL_JE", RWL_JE);
					map.put("XL_WCL", XL_WCL);
					map.put("JE_WCL", JE_WCL);
					map.put("YXL_KHS", YXL_KHS);
					map.put("DH_KHS", DH_KHS);
					map.put("KCGJ_KHS", KCGJ_KHS);
					map.put("WCL_KHS", WCL_KHS);
					mData.add(map);
					n = n + 1;
				}
				// ArrayList.clone gives a new list holding the same row maps, so clearing or
				// refilling mData_filter leaves mData intact.
				mData_filter = new ArrayList<HashMap<String, Object>>();
				mData_filter = (ArrayList<HashMap<String, Object>>) mData
						.clone();
				if (n <= 0) {
					Toast.makeText(getApplicationContext(), "没有记录",
							Toast.LENGTH_LONG).show();
				}

				// 适配界面数据与控件
				mSchedule = new SimpleAdapter(
						this,
						mData_filter,
						R.layout.listview_ywy_dptj_bb_item,
						new String[] { "XH", "CPXH", "CP_NAME", "TM_CODE",
								"COUNT", "JINE", "KCGJ", "DUANH",
								"RWL_XL", "RWL_JE", "XL_WCL", "JE_WCL",
								"YXL_KHS", "KCGJ_KHS", "WCL_KHS" },
						new int[] { R.id.XH, R.id.CPXH, R.id.CP_NAME,
								R.id.TM_CODE, R.id.COUNT, R.id.JINE,
								R.id.KCGJ, R.id.DUANH, R.id.RWL_XL, R.id.RWL_JE,
								R.id.XL_WCL, R.id.JE_WCL, R.id.YXL_KHS,
								R.id.KCGJ_KHS, R.id.WCL_KHS });
				mListView.setAdapter(mSchedule);

			} else {
				try {
					showAlert(response);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// 弹出框族，得到出错信息
			Toast.makeText(getApplicationContext(), "出现网络问题",
					Toast.LENGTH_LONG).show();
		}
	}

	// 清空列表中的内容
	private void clearData() {
		// Removes rows from the end one at a time and notifies the adapter after each removal.
		// mSchedule must be non-null whenever the list has rows.
		int n = mData_filter.size();
		while (n > 0) {
			mData_filter.remove(n - 1);
			mSchedule.notifyDataSetChanged();
			n = mData_filter.size();
		}
	}

	// 启动子线程，并在子线程中执行耗时操作
	protected void fetchData() {
		// 显示进度条
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// 执行发送、处理工作
				final SharedPreferences app_pre = config.context
						.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				// Session token saved by the app in the "SETTING_PREF" preferences. It is "" if
				// none is stored.
				final String session = app_pre.getString("Msession", "");
				String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession="
						+ session + "&CZ=TJ_YWY_DPB&RQ=" + mRQ
						+ "&bb_type=" + BB_TYPE + "&YWY_NAME=" + YWY_NAME;
				Message m = new Message(); // 定义消息返回
				try {
					HttpPost httpPost = null;
					httpPost = HttpUtil.getHttpPost(url);
					// response is shared with the handler. It is written here before sendMessage,
					// and the handler reads it only after the message arrives.
					response = HttpUtil.queryStringForPost(httpPost);
					if (response == null)
						response = "";

					if (response.startsWith("ok:")) {
						m.what = 1;
					} else {
						m.what = 2;
					}
				} catch (Exception e) {
					m.what = 3;
				}
				// Exactly one message is sent per fetch, whatever the outcome.
				mHandler.sendMessage(m);
			}
		}.start();

	}

	// 显示弹出信息
	public void showAlert(String ms) {
		// A dialog that cannot be cancelled and has one button that only dismisses it. It must be
		// called on the main thread.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(ms)

		.setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		b.create().show();
	}

	// 获得返回数据中的关键字索引,例如：&XH=12345 返回：12345
	public String getParam(String line, String p) {
		String temp = "&" + p + "=";
		int h = line.indexOf(temp);
		if (h < 0)
			return null;
		line = line.substring(h + 1 + p.length() + 1);
		h = line.indexOf("&");
		if (h >= 0) {
			line = line.substring(0, h);
		}
		return line;
	}
	
	// 返回 true 表示该记录不满足筛选条件，应被过滤掉
	private boolean failsFilter(String flag, String strS, String tempStr) {
		if (flag == null) flag = "";
		if ((flag.equals("B") | flag.equals("C"))) {
			Double xx=0.0;
			Double yy=0.0;
			try {
				if (strS==null) strS="";
				// An empty or non-numeric threshold disables this criterion, so the row passes.
				xx = Double.parseDouble(strS);
				if (tempStr==null) tempStr="";
			} catch (Exception e) {
				//无法进行类型转换
				return false;
			}
			try {
				// Once a threshold is set, a row whose own value is missing or non-numeric is
				// dropped.
				yy = Double.parseDouble(tempStr);
			} catch (Exception e) {
				return true;
			}
			if (flag.equals("B")) {
				if (xx >= yy) {
					return true;
				} else {
					return false;
				}
			} else if (flag.equals("C")) {
				if (xx <= yy) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}

		} else {
			// 不受限
			return false;
		}

	}
	

}
