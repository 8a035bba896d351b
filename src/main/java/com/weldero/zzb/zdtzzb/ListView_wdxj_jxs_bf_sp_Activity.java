/*
 * Lets the user pick a subordinate for the date RQ and then opens ywy_jxs_bf_list_kh_Activity with
 * SP_FLAG "1". loadData sends the request on a worker thread and stores the reply in responseText.
 * It then signals handler with 1 for an "ok:" reply, 2 for any other reply, or 3 for an exception.
 * On the UI thread, handler calls populateList or shows the reply or the network error, and it
 * hides the progress bar in every case. selectedName serves as both the query's P_NAME parent and
 * the chosen person, so choosing "列其下级" reloads the list with the tapped person as the new parent,
 * going one level down per choice.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_wdxj_jxs_bf_sp_Activity extends Activity {
	private ListView listView;
	// 列表内容
	private SimpleAdapter sAdapter;
	private TextView msg_alert;
	/**
	 * Stays null until the first "ok:" reply is parsed; each populateList call assigns a fresh
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> arrayList = null;
	/**
	 * Starts as the p_name extra and is overwritten on each row tap. loadData reads it when
	 * building its request, and the confirm button sends it as YWY_NAME.
	 */
	private String selectedName = "";
	private String selectedShortName = "";
	// 等待进度条
	private ProgressBar pb;
	private Handler handler;

	String net_err = "";
	/**
	 * Written by the worker thread in loadData; it is read on the UI thread only after the handler
	 * message arrives.
	 */
	String responseText = "";
	/**
	 * Taken from the RQ extra. It is appended to the query without encoding and passed on to the
	 * next screen.
	 */
	String RQ = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config.init_zzb_sd_card_file();
		setContentView(R.layout.tdgl_listview_activity);
		config.err_program = "ListView_wdxj_jxs_bf_sp_Activity.java";
		Intent it = getIntent();
		it.getStringExtra("form");
		RQ = it.getStringExtra("RQ");
		setTitle("选择人");

		// 接收上一页的提交
		String p_name = getIntent().getStringExtra("p_name");
		if (p_name == null)
			p_name = "";
		selectedName = p_name;
		msg_alert = (TextView) this.findViewById(R.id.msg_alert);
		net_err = getString(R.string.net_err).toString();
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		// Created in onCreate, so it runs on the main thread, where touching views and showing
		// dialogs is allowed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					populateList();
					break;
				case 2:
					try {
						showMessage(responseText);
					} catch (Exception ex) {
					}
					break;
				case 3:
					try {
						showMessage(net_err);
					} catch (Exception ex) {
					}
					break;
				}
				// Runs for every message code, so each loadData call is paired with exactly one
				// hide of the progress bar.
				pb.setVisibility(View.GONE);
			}
		};

		// 返回按钮
		ImageButton back_button = (ImageButton) findViewById(R.id.system_back_button);
		back_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton wo_button = (ImageButton) findViewById(R.id.system_wo_button);
		wo_button.setBackgroundResource(R.drawable.sys_sx_butt_x);
		// The button gets a background image, but its click does nothing.
		wo_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
			}
		});
		ImageButton Sys_help = (ImageButton) findViewById(R.id.system_help_button);
		Sys_help.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater
						.from(ListView_wdxj_jxs_bf_sp_Activity.this);
				final View textEntryView = factory.inflate(R.layout.help_dialog_msg,
						null);
				TextView msg1 = (TextView) textEntryView
						.findViewById(R.id.sys_help_msg1);
				msg1.setText("       本功能列出下级：\n       ●点击下级选择。");
				TextView msg2 = (TextView) textEntryView
						.findViewById(R.id.sys_help_msg2);
				msg2.setText("       操作提示：\n       ●无。");
				new AlertDialog.Builder(ListView_wdxj_jxs_bf_sp_Activity.this)
						.setTitle("帮助信息")
						.setView(textEntryView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
			}
		});

		loadData();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of back finishes the activity; held-key repeats and other keys are
		// ignored here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	// 清空本表的数据
	private void clearDataList() {

		// Removes from the end, re-reading size on each pass, and notifies the adapter after each
		// removal so the old rows disappear before the new list is built.
		for (int i = arrayList.size(); i > 0; i = arrayList.size()) {
			arrayList.remove(i - 1);
			sAdapter.notifyDataSetChanged();
		}
	}

	// 解析返回的数据并填充列表
	private void populateList() {
		if (arrayList != null) {
			this.clearDataList();// 先清空
		}
		try {
			if (responseText == null) {
				responseText = "";
			}
			if (responseText.startsWith("ok:")) {
				getParam(responseText, "rb_count");
				StringTokenizer tokenizer = new StringTokenizer(responseText, "\n");
				listView = (ListView) findViewById(R.id.ListView01);
				arrayList = new ArrayList<HashMap<String, Object>>();
				// 查询各行数据
				String name = "";
				String name_s = "";
				String NICHENG = "";
				String USER_LB = "";
				String PHONE = "";
				String TB_COUNT = "";
				String KH_COUNT = "";
				int i = 0;
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					// Lines without "&NAME=", including a header line that has none, produce no
					// row.
					int pos0 = token.indexOf("&NAME=");
					if (pos0 < 0) {
						continue;
					}
					name = getParam(token, "NAME");
					name_s = getParam(token, "NAME_S");
					NICHENG = getParam(token, "NICHENG");
					USER_LB = getParam(token, "USER_LB");
					PHONE = getParam(token, "PHONE");
					TB_COUNT = getParam(token, "TB_COUNT");
					KH_COUNT = getParam(token, "KH_COUNT");

					// 转成适合listView输出的模式
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("NAME", name);
					map.put("USER_LB", USER_LB);
					map.put("NAME_S", name_s);
					map.put("PHONE", PHONE);
					map.put("NICHENG", NICHENG);
					// A count missing from the record is concatenated as the text "null" after the
					// label.
					TB_COUNT = "拜访客户数：" + TB_COUNT;
					KH_COUNT = "总客户数：" + KH_COUNT;
					map.put("TB_COUNT", TB_COUNT);
					map.put("KH_COUNT", KH_COUNT);

					// i gives each row a 1-based number; the third row reads "3 - " + USER_LB + "
					// - " + short name + " - " + nickname.
					i++;
					map.put("ywy_name", i + " - " + USER_LB + " - " + name_s + " - "
							+ NICHENG);
					map.put("XH", i + "");
					map.put("tm_code", "");
					map.put("CODE", name);
					arrayList.add(map);
				}
				// With zero rows the message is shown, but the empty adapter is still bound below,
				// replacing any old list.
				if (i <= 0) {
					showMessage("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.vendor.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
				}
				sAdapter = new SimpleAdapter(
						this,
						arrayList,
						R.layout.ywy_bf_listview_item,
						new String[] { "ywy_name", "TB_COUNT", "KH_COUNT", "PHONE" },
						new int[] { R.id.ywy_name, R.id.tb_count, R.id.kh_count,
								R.id.phone });

				listView.setAdapter(sAdapter);
				// 选择事件
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						// arg2 indexes arrayList directly, because the adapter was built on that
						// same list.
						selectedName = arrayList.get(arg2).get("NAME").toString();
						selectedShortName = arrayList.get(arg2).get("NAME_S").toString();
						new AlertDialog.Builder(ListView_wdxj_jxs_bf_sp_Activity.this)
								.setTitle("请选择")
								.setMessage("：" + selectedShortName)
								.setPositiveButton("就选此人",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												Intent intent = new Intent();
												intent.setClass(
														ListView_wdxj_jxs_bf_sp_Activity.this,
														ywy_jxs_bf_list_kh_Activity.class);
												intent.putExtra("YWY_NAME", selectedName);
												intent.putExtra("name_s", selectedShortName);
												intent.putExtra("RQ", RQ);
												intent.putExtra("SP_FLAG", "1");
												ListView_wdxj_jxs_bf_sp_Activity.this
														.startActivity(intent);
											}
										})
								.setNeutralButton("列其下级",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												// loadData picks up the selectedName just set by the
												// tap, so the new request lists that person's
												// subordinates.
												loadData();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												// 用户单击"取消"按钮后关闭对话框
											}
										}).create().show();

					}
				});
			} else {
				showMessage(responseText);
			}
		} catch (Exception ex) {
			try {
				showMessage("***" + ex + "***222");
			} catch (Exception ex1) {
			}
		}
	}

	// 参数列表读取
	public String getParam(String allParams, String PA_Name) {
		int index = allParams.indexOf("&" + PA_Name + "=");
		if (index < 0) {
			return (null);
		} else {
			// Example: "&PHONE=123&KH_COUNT=5" with PHONE starts at 0+5+2=7, giving
			// "123&KH_COUNT=5", which is cut at '&' to "123". It returns null when the key is
			// absent.
			String tempStr = allParams
					.substring(index + PA_Name.length() + 2);// +2 跳过 "&" 和 "="
			int pos1 = tempStr.indexOf("&");
			String topcol;
			if (pos1 >= 0) {
				topcol = tempStr.substring(0, pos1);
			} else {
				topcol = tempStr;
			}
			return topcol;
		}
	}

	// 启动新线程，加载数据
	protected void loadData() {
		// The bar stays visible until the handler receives the result message.
		pb.setVisibility(View.VISIBLE);
		Thread dnTasker = new Thread() {
			public void run() {
				SharedPreferences shaPref = config.context
						.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				String msession = shaPref.getString("Msession", "");
				Message msg = new Message();
				try {
					// selectedName is encoded because it may hold reserved characters; msession
					// and RQ are appended as they are.
					String URL0 = "http://" + config.ZDT_SERVER + "/zdt/zzb_ml.jsp?Msession="
							+ msession + "&CZ=LIST_WDXJ_JXS_BF" + "&P_NAME="
							+ Uri.encode(selectedName)
							+ "&RQ=" + RQ;
					HttpPost request = HttpUtil.getHttpPost(URL0);
					responseText = HttpUtil.queryStringForPost(request);
					// A null reply is turned into an empty string so startsWith cannot fail and
					// the reply is reported with code 2.
					if (responseText == null) {
						responseText = "";
					}
					if (responseText.startsWith("ok:")) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					// Any failure while building the request or reading the reply is reported as
					// code 3, which the handler shows as the net_err string.
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		};
		dnTasker.start();

	}

	// 消息框
	public void showMessage(String xiao_xi) {
		// The dialog cannot be cancelled; only its OK button, which does nothing else, closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(xiao_xi).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
