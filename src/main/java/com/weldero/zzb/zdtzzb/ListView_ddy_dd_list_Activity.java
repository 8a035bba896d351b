/*
 * Shows the line items of one order fetched from the server and lets the user review each one
 * before submitting the reviewed quantities back. loadOrders and submitOrder each run an HTTP call
 * on a worker thread, store the reply text in resp, then post a code to handler. On the main
 * thread, handler reacts to each code: 1 parses the list, 2 shows the server reply, 3 shows the
 * network error text, and 9 reports success and returns the order position to the caller. Each row
 * is reviewed in Edit_ddy_ddsh_Activity, or all rows at once with resetDeliveryCounts. Submission
 * is allowed only when every row carries xg_flag "1".
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

public class ListView_ddy_dd_list_Activity extends Activity {
	/**
	 * One map per list row, keyed by column names such as ROWID, TITLE and DDY_SL. It stays null
	 * until the first parseOrders call creates it. m_Adapter reads this same list, so any change
	 * must be followed by notifyDataSetChanged to show on screen.
	 */
	private ArrayList<HashMap<String, Object>> rowsData = null; // 存放数据源的集合
	private ListView lstView;
	private SimpleAdapter m_Adapter;
	private Handler m_Handler = new Handler();
	private String msession = "";
	private ProgressBar progressBar;
	private Handler handler;
	private String s = "";
	/**
	 * resp is written by the worker threads before they send their message and is read afterwards
	 * on the main thread by handler, parseOrders and showAlert.
	 */
	String netErrorText = "", resp = "", dd_code = "", kh_name_s = "", ywy_bz_s = "";
	String kh_dd_phone_s = "", kh_qr_s = "", shopName = "", position_s = "";
	TextView ywy_bz_tv;
	/**
	 * The cancel calls on these in the back button and back key handlers sit inside empty catch
	 * blocks, so an exception there still lets finish() run.
	 */
	AlarmManager aManager;
	PendingIntent pending;

	@Override
	protected void onActivityResult(int req, int res, Intent intent) {
		// The editor returns its values as string extras. position must parse as an int that
		// indexes rowsData, or parseInt or get throws. Any request code is accepted.
		if (res == RESULT_OK) {
			int position_i = Integer.parseInt(intent.getStringExtra("position"));
			// ListView数据添加
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ROWID", rowsData.get(position_i).get("ROWID"));
			item.put("TITLE", rowsData.get(position_i).get("TITLE"));
			item.put("XH", rowsData.get(position_i).get("XH"));
			item.put("NAME", rowsData.get(position_i).get("NAME"));
			item.put("TTCRM_LX", rowsData.get(position_i).get("TTCRM_LX"));
			// Setting xg_flag to "1" marks the row as reviewed, which checkAllReviewed requires
			// before a submit.
			item.put("xg_flag", "1");
			item.put("KC", rowsData.get(position_i).get("KC"));
			item.put("CKJ", rowsData.get(position_i).get("CKJ"));
			item.put("DD_SL", rowsData.get(position_i).get("DD_SL"));
			item.put("DD_DJ", rowsData.get(position_i).get("DD_DJ"));
			item.put("DD_JE", rowsData.get(position_i).get("DD_JE"));
			item.put("DD_RQ_D", rowsData.get(position_i).get("DD_RQ_D"));
			item.put("ZP_SL", rowsData.get(position_i).get("ZP_SL"));
			// Only the four DDY_ values come from the editor; every other column is copied
			// unchanged from the old row.
			item.put("DDY_ZP_SL", intent.getStringExtra("DDY_ZP_SL"));
			item.put("DDY_SL", intent.getStringExtra("DDY_SL"));
			item.put("DDY_DJ", intent.getStringExtra("DDY_DJ"));
			item.put("DDY_JE", intent.getStringExtra("DDY_JE"));
			item.put("DDY_RQ_D", rowsData.get(position_i).get("DDY_RQ_D"));
			item.put("BZ", rowsData.get(position_i).get("BZ"));
			// Replacing the row at the same index keeps the order. For example, position "3"
			// replaces the fourth row and leaves the list size unchanged.
			rowsData.remove(position_i);
			m_Adapter.notifyDataSetChanged();
			rowsData.add(position_i, item);
			m_Adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listview_ddy_dd_list_activity);
		config.err_program = "ListView_ddy_dd_list_Activity.java";
		SharedPreferences set = config.context.getSharedPreferences("SETTING_PREF",
				Context.MODE_MULTI_PROCESS);
		// The shop name read from settings is used only in the label shown when no confirmation
		// phone is set.
		shopName = set.getString("WDMC", "");
		Intent in = getIntent();
		position_s = in.getStringExtra("position");
		dd_code = in.getStringExtra("dd_code");
		kh_name_s = in.getStringExtra("kh_name_s");
		kh_dd_phone_s = in.getStringExtra("kh_dd_phone");
		kh_qr_s = in.getStringExtra("kh_qr");
		ywy_bz_s = in.getStringExtra("ywy_bz");

		ywy_bz_tv = (TextView) findViewById(R.id.ywy_bz);
		ywy_bz_tv.setText(ywy_bz_s);

		Button kh_phone = (Button) findViewById(R.id.kh_phone);
		// A phone string counts as set only if it is longer than 8 characters. A string of 8
		// characters or fewer disables the button and shows the placeholder label instead.
		if (kh_dd_phone_s.length() > 8) {
			kh_phone.setText(kh_dd_phone_s);
		} else {
			kh_phone.setText("该" + shopName + "未设置订单确认手机");
			kh_phone.setEnabled(false);
		}

		setTitle(kh_name_s + " - 确认：" + kh_qr_s);
		netErrorText = getString(R.string.net_err).toString();
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);
		// Message codes: 1 means the order list loaded with an "ok:" reply, 2 means the server
		// replied without "ok:", 3 means the HTTP call threw, and 9 means the submit succeeded.
		// Each code first hides the title-bar spinner.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				setProgressBarIndeterminateVisibility(false);
				if (msg.what == 1) {
					parseOrders();
				} else if (msg.what == 9) {
					Toast.makeText(ListView_ddy_dd_list_Activity.this.getApplicationContext(), "订单正确提交", Toast.LENGTH_LONG).show();

					// 通知父Activity
					Intent intent = new Intent();
					// Sends back the position this screen was opened with, so the parent screen
					// can update its own row.
					intent.putExtra("position", "" + position_s);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					try {
						if (msg.what == 2)
							showAlert(resp);
						else if (msg.what == 3)
							showAlert(netErrorText);

					} catch (Exception e) {
					}
				}
			}
		};
		Button butt1 = (Button) findViewById(R.id.butt1);
		Button butt2 = (Button) findViewById(R.id.butt2);
		Button butt3 = (Button) findViewById(R.id.butt3);
		Button butt4 = (Button) findViewById(R.id.butt4);
		// 返回
		butt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					aManager.cancel(pending);
				} catch (Exception e) {
				}
				ListView_ddy_dd_list_Activity.this.finish();
			}
		});
		// 填下单数
		butt2.setText("填下单数");
		butt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fills every row's delivery values from the ordered values and marks all rows
				// reviewed in one step.
				resetDeliveryCounts();
			}
		});
		// 提交
		butt3.setClickable(true);
		butt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// submitOrder runs only when the list is non-empty and no row is still unreviewed;
				// otherwise checkAllReviewed has already shown an alert.
				if (checkAllReviewed())
					submitOrder();
			}
		});

		butt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater sysHelp_la = LayoutInflater.from(ListView_ddy_dd_list_Activity.this);
				View sysHelp_dialog_view = sysHelp_la.inflate(R.layout.help_dialog_msg, null);
				TextView sys_help_msg1 = (TextView) sysHelp_dialog_view.findViewById(R.id.sys_help_msg1);
				sys_help_msg1.setText("       点击每个单品，完成单品审核；\n       单品全部审核后，点击“提交”。");
				TextView sys_help_msg2 = (TextView) sysHelp_dialog_view.findViewById(R.id.sys_help_msg2);
				sys_help_msg2.setText("       ");

				new AlertDialog.Builder(ListView_ddy_dd_list_Activity.this).setTitle("帮助信息").setView(sysHelp_dialog_view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();

			}
		});

		// Only starts the fetch. The list and its adapter are built later in parseOrders, after
		// message 1 arrives.
		loadOrders();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Behaves like the back button. A repeat count of 0 ignores auto-repeated presses while
		// the key is held down.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			try {
				aManager.cancel(pending);
			} catch (Exception e) {
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 构建请求参数对象
	private UrlEncodedFormEntity buildSubmitEntity() {
		UrlEncodedFormEntity p_Entity = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences set = config.context.getSharedPreferences("SETTING_PREF",
				Context.MODE_MULTI_PROCESS);
		// The session is read again from settings here and not taken from the msession field.
		String msession = set.getString("Msession", "");
		params.add(new BasicNameValuePair("Msession", msession));
		params.add(new BasicNameValuePair("DD_CODE", dd_code));
		params.add(new BasicNameValuePair("CZ", "XDDY_SUBMIT")); // 操作
		int nCount = this.rowsData.size();
		String ms_value = "";
		// Each row adds ROWID:DDY_SL:DDY_DJ:DDY_ZP_SL followed by "~", including the last row. For
		// example, rows (5,2,3.5,0) and (7,1,4,1) give "5:2:3.5:0~7:1:4:1~". A missing value is
		// written as "null" by string concatenation.
		for (int i = 0; i < nCount; i++) {
			ms_value += rowsData.get(i).get("ROWID") + ":" + rowsData.get(i).get("DDY_SL") + ":" + rowsData.get(i).get("DDY_DJ") + ":"
					+ rowsData.get(i).get("DDY_ZP_SL") + "~";
		}
		params.add(new BasicNameValuePair("MSG", ms_value)); // 消息值：ROWID:DDY_SL:DDY_DJ:DDY_ZP_SL
																// 之间用“~”隔开
		try {
			// If the UTF-8 encoding is not available, the exception is swallowed and null is
			// returned as the entity.
			p_Entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return p_Entity;
	}

	// 全部填下单数
	private void resetDeliveryCounts() {
		// Copies DD_SL, DD_DJ, DD_JE and ZP_SL into the matching DDY_ fields of each row and sets
		// xg_flag to "1".
		int nCount = rowsData.size();
		for (int i = 0; i < nCount; i++) {
			// ListView数据添加
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ROWID", rowsData.get(i).get("ROWID"));
			item.put("TITLE", rowsData.get(i).get("TITLE"));
			item.put("XH", rowsData.get(i).get("XH"));
			item.put("NAME", rowsData.get(i).get("NAME"));
			item.put("TTCRM_LX", rowsData.get(i).get("TTCRM_LX"));
			item.put("xg_flag", "1");
			item.put("KC", rowsData.get(i).get("KC"));
			item.put("CKJ", rowsData.get(i).get("CKJ"));
			item.put("DD_SL", rowsData.get(i).get("DD_SL"));
			item.put("DD_DJ", rowsData.get(i).get("DD_DJ"));
			item.put("DD_JE", rowsData.get(i).get("DD_JE"));
			item.put("DD_RQ_D", rowsData.get(i).get("DD_RQ_D"));
			item.put("ZP_SL", rowsData.get(i).get("ZP_SL"));
			item.put("DDY_ZP_SL", rowsData.get(i).get("ZP_SL"));
			item.put("DDY_SL", rowsData.get(i).get("DD_SL"));
			item.put("DDY_DJ", rowsData.get(i).get("DD_DJ"));
			item.put("DDY_JE", rowsData.get(i).get("DD_JE"));
			item.put("DDY_RQ_D", rowsData.get(i).get("DDY_RQ_D"));
			item.put("BZ", rowsData.get(i).get("BZ"));
			// Removing and re-adding at index i keeps the list size at nCount, so the loop bound
			// stays valid. The adapter is notified once, after the loop.
			rowsData.remove(i);
			rowsData.add(i, item);
		}
		m_Adapter.notifyDataSetChanged();
	}

	private void submitOrder() {

		// Shows the title-bar spinner; handler hides it when the worker thread's message arrives.
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				HttpPost request = HttpUtil.getHttpPost("http://" + config.ZDT_SERVER + "/zdt/zzb_ml.jsp");
				request.setEntity(buildSubmitEntity());
				Message mg = new Message();
				try {
					resp = HttpUtil.queryStringForPost(request);
					// Only a reply starting with "ok:" counts as success (code 9). A null reply or
					// any other text gives code 2, and resp is then shown as the alert text.
					if (resp != null && resp.startsWith("ok:")) {
						mg.what = 9;
					} else {
						mg.what = 2;
					}
				} catch (Exception lexp) {
					mg.what = 3;
				}
				handler.sendMessage(mg);
			}
		}.start();
	}

	// 判断是否都已审核
	private boolean checkAllReviewed() {
		try {

			// If no load has built the list yet, rowsData is null. size() then throws into the
			// catch below, which shows a toast and returns false.
			int nCount = rowsData.size();
			if (nCount <= 0) {
				showAlert("没有要提报的产品!");
				return false;
			}
			String s = "";
			for (int i = 0; i < nCount; i++) {
				// Collects the title of every row not yet reviewed, one per line, so a single
				// alert can list them all.
				if (rowsData.get(i).get("xg_flag").equals("0")) {
					s = s + rowsData.get(i).get("TITLE") + "\n";
				}
			}
			if (s.length() > 0) {
				showAlert("如下产品未审核：\n" + s);
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "错误，未提交", Toast.LENGTH_LONG).show();
		}
		return false;

	}

	private void clearRows() {
		// Removes rows from the end until none are left, notifying the adapter after each removal.
		int i = this.rowsData.size();
		while (i > 0) {
			this.rowsData.remove(i - 1);
			m_Adapter.notifyDataSetChanged();
			i = this.rowsData.size();
		}
	}

	// 从服务器加载订单清单
	protected void loadOrders() {
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				StringBuilder sb = new StringBuilder();
				SharedPreferences set = config.context.getSharedPreferences("SETTING_PREF",
						Context.MODE_MULTI_PROCESS);
				msession = set.getString("Msession", "");
				// The parameters go into the URL query string even though the request is sent as a
				// POST. dd_code is appended as it is.
				sb.append("http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp");
				sb.append("?Msession=");
				sb.append(msession);
				sb.append("&");
				sb.append("CZ");
				sb.append("=");
				sb.append("DD_XD_LIST");
				sb.append("&");
				sb.append("DD_CODE");
				sb.append("=");
				sb.append(dd_code);
				String url = sb.toString();
				s = "";
				Message mg = new Message();
				try {
					HttpPost request = HttpUtil.getHttpPost(url);
					resp = HttpUtil.queryStringForPost(request);
					// A null reply becomes the empty string, so the startsWith check cannot throw;
					// it then yields code 2.
					if (resp == null)
						resp = "";
					if (resp.startsWith("ok:")) {
						mg.what = 1;
					} else {
						mg.what = 2;
					}
				} catch (Exception lexp) {
					mg.what = 3;
				}
				handler.sendMessage(mg);
			};
		}.start();
	}

	// 解析服务器返回的订单清单
	protected void parseOrders() {
		// Empties the old list first, so an earlier adapter sees no rows before it is replaced.
		if (rowsData != null) {
			clearRows();
		}
		try {
			if (resp == null) {
				resp = "";
			}
			StringTokenizer st = new StringTokenizer(resp, "\n");
			String line;
			lstView = (ListView) findViewById(R.id.ListView01);
			rowsData = new ArrayList<HashMap<String, Object>>();
			int nCount = 0;
			while (st.hasMoreTokens()) {
				line = st.nextToken();
				// The reply is split on newlines. Lines shorter than 20 characters, including the
				// "ok:" header if it stands on its own line, are skipped.
				if (line.length() < 20) {
					continue;
				}
				String ROWIDX = extractParam(line, "ROWIDX");
				String NAME = extractParam(line, "NAME");// 商品名
				String XH = extractParam(line, "XH");// 型号
				String TTCRM_LX = extractParam(line, "TTCRM_LX");
				String DD_SL = extractParam(line, "DD_SL");
				String ZP_SL = extractParam(line, "ZP_SL");
				String BZ = extractParam(line, "BZ");
				if (ZP_SL == null)
					ZP_SL = "";
				String DD_DJ = extractParam(line, "DD_DJ");
				String DDY_DJ = extractParam(line, "DDY_DJ");
				String KC = extractParam(line, "KC");
				String CKJ = extractParam(line, "CKJ");
				String DD_JE = extractParam(line, "DD_JE");
				String DD_RQ_D = extractParam(line, "DD_RQ_D");// 日期
				String DDY_ZP_SL = extractParam(line, "DDY_ZP_SL");// 赠品数
				if (DDY_ZP_SL == null)
					DDY_ZP_SL = "";
				String DDY_SL = extractParam(line, "DDY_SL");
				// The delivery date is read from the key DDY_RQ but stored under DDY_RQ_D.
				String DDY_RQ_D = extractParam(line, "DDY_RQ");

				nCount = nCount + 1;
				// ListView数据添加
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("ROWID", ROWIDX);
				// nCount counts only the lines that were kept. For example, the third kept line
				// with XH "A1" and NAME "Pen" gets the title "3 - A1 - Pen".
				item.put("TITLE", nCount + " - " + XH + " - " + NAME);
				item.put("XH", XH);
				item.put("NAME", NAME);
				item.put("TTCRM_LX", TTCRM_LX);
				// Every freshly loaded row starts unreviewed.
				item.put("xg_flag", "0");
				item.put("KC", KC);
				item.put("DD_SL", DD_SL);
				item.put("ZP_SL", ZP_SL);
				item.put("CKJ", CKJ);
				item.put("DD_DJ", DD_DJ);
				item.put("DDY_DJ", DDY_DJ);
				item.put("DD_JE", DD_JE);
				item.put("DD_RQ_D", DD_RQ_D);
				item.put("BZ", BZ);

				// 金额 = 数量 × 单价，无法计算时为空
				String DDY_JE = "";
				// For example, DDY_SL "2" and DDY_DJ "3.50" give "7.00", because BigDecimal adds
				// the scales. If either value is missing or not numeric, the exception is caught
				// and DDY_JE stays "".
				try {
					if (DDY_SL.length() > 0 && DDY_DJ.length() > 0) {
						try {
							BigDecimal p1 = new BigDecimal(DDY_SL);
							try {
								BigDecimal p2 = new BigDecimal(DDY_DJ);
								DDY_JE = p1.multiply(p2).toString();
							} catch (Exception e) {
							}
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
				item.put("DDY_SL", DDY_SL);
				item.put("DDY_ZP_SL", DDY_ZP_SL);
				item.put("DDY_JE", DDY_JE);
				item.put("DDY_RQ_D", DDY_RQ_D);

				rowsData.add(item);
			}
			if (nCount <= 0) {
				Toast.makeText(ListView_ddy_dd_list_Activity.this.getApplicationContext(), "没有订单", Toast.LENGTH_LONG).show();
			}
			// A new adapter is created on each parse and bound to the new rowsData, so m_Adapter
			// always refers to the current list.
			m_Adapter = new SimpleAdapter(this,
					rowsData,// 数据源
					R.layout.dd_list_item,// ListItem的XML实现
					// 动态数组与ListItem对应的子项
					new String[] { "TITLE", "DD_SL", "CKJ", "DD_DJ", "ZP_SL", "DD_JE", "DDY_ZP_SL", "DDY_SL", "DDY_JE", "DDY_DJ", "KC", "BZ" },
					// ListItem的XML文件里面对应的TextView ID
					new int[] { R.id.title, R.id.dd_sl, R.id.ckj, R.id.dd_dj, R.id.zpsl, R.id.dd_je, R.id.ddy_zp_sl, R.id.ddy_sl, R.id.ddy_je,
							R.id.ddy_dj, R.id.kc, R.id.bz });
			lstView.setAdapter(m_Adapter);
			lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// 传参
						Intent intent = new Intent();
						intent.setClass(ListView_ddy_dd_list_Activity.this, Edit_ddy_ddsh_Activity.class);
						// If any of these columns was absent from the server line, toString throws
						// and the catch below shows the error as a toast instead of opening the
						// editor.
						intent.putExtra("ROWID", rowsData.get(position).get("ROWID").toString());
						intent.putExtra("TITLE", rowsData.get(position).get("TITLE").toString());
						intent.putExtra("DD_SL", rowsData.get(position).get("DD_SL").toString());
						intent.putExtra("ZP_SL", rowsData.get(position).get("ZP_SL").toString());
						intent.putExtra("KC", rowsData.get(position).get("KC").toString());
						intent.putExtra("CKJ", rowsData.get(position).get("CKJ").toString());
						intent.putExtra("DDY_DJ", rowsData.get(position).get("DDY_DJ").toString());
						intent.putExtra("DD_DJ", rowsData.get(position).get("DD_DJ").toString());
						intent.putExtra("DD_JE", rowsData.get(position).get("DD_JE").toString());
						intent.putExtra("DDY_SL", rowsData.get(position).get("DDY_SL").toString());
						intent.putExtra("DDY_ZP_SL", rowsData.get(position).get("DDY_ZP_SL").toString());
						intent.putExtra("DDY_JE", rowsData.get(position).get("DDY_JE").toString());

						// 返回时据此更新对应行
						intent.putExtra("position", "" + position);

						// The editor's result comes back through onActivityResult, which rewrites
						// the row at the returned position.
						startActivityForResult(intent, 1);

					} catch (Exception e) {
						Toast.makeText(ListView_ddy_dd_list_Activity.this.getApplicationContext(), "错误，" + e, Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception igore) {
			try {
				// Any failure while parsing or binding is shown as an alert; an exception thrown
				// by the alert itself is ignored.
				showAlert("err:::" + igore);
			} catch (Exception ee) {
			}
		}
	}

	public String extractParam(String resp, String p_name) {
		// Looks for "&name=", so a key must be preceded by "&". The "&" prefix also keeps "ZP_SL"
		// from matching inside "&DDY_ZP_SL=". For example, in "&XH=A1&NAME=Pen", XH is found at
		// offset 0, the substring starts at 0+2+2=4, and the value is cut at the next "&", giving
		// "A1".
		int offset = resp.indexOf("&" + p_name + "=");
		if (offset < 0) {
			return null;
		}
		// A value that is the last field on the line runs to the end of the line. A key that is
		// not present gives null.
		String value = resp.substring(offset + p_name.length() + 2);
		offset = value.indexOf("&");
		if (offset >= 0) {
			return value.substring(0, offset);
		} else {
			return value;
		}
	}

	private void showAlert(String s_msg) {
		// Not cancelable, so the dialog can only be dismissed with its single OK button, which
		// does nothing else.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s_msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
