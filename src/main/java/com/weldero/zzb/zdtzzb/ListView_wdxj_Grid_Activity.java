/*
 * Shows the current user's subordinates as an icon grid and opens a sign-in list for the one
 * tapped. onCreate builds a query from the stored session token and the optional p_name extra. A
 * worker thread posts either the reply string or the exception it caught to a Handler on the UI
 * thread. That Handler parses the newline-separated records with getParam, fills meumItem and
 * binds the grid. GridItemClickListener then forwards the tapped user together with the qsrq/zzrq
 * date range taken from the launching intent.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import com.misaria.util.HttpUtil;

public class ListView_wdxj_Grid_Activity extends Activity {
	/**
	 * Date range read from the QSRQ and ZZRQ extras and passed unchanged to each opened screen; it
	 * is null if the extra is absent.
	 */
	private String qsrq = "";
	private String zzrq = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kh_ywsj_grid_activity);
		config.err_program = "ListView_wdxj_Grid_Activity.java";
		Intent it = getIntent();
		it.getStringExtra("la");// 纬度
		it.getStringExtra("lo");// 经度
		it.getStringExtra("kh_code");
		it.getStringExtra("kh_name");
		setTitle("终端通-我的下级");

		// 返回按钮
		ImageButton back_button = (ImageButton) findViewById(R.id.system_back_button);
		back_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		qsrq = it.getStringExtra("QSRQ");
		zzrq = it.getStringExtra("ZZRQ");
		String p_name = getIntent().getStringExtra("p_name");
		if (p_name == null)
			p_name = "";
		SharedPreferences shaPref = config.context.getSharedPreferences(
				"SETTING_PREF", Context.MODE_MULTI_PROCESS);
		String msession = shaPref.getString("Msession", "");

		// Uri.encode keeps characters such as '&' or spaces in p_name from splitting the query; an
		// empty p_name still sends "P_NAME=".
		String URL0 = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession="
				+ msession + "&CZ=LIST_WDXJ" + "&P_NAME=" + Uri.encode(p_name);
		GridView gridview = (GridView) findViewById(R.id.GridView01);
		ArrayList<HashMap<String, Object>> meumItem = new ArrayList<HashMap<String, Object>>();
		// 下级列表由子线程读取（UI线程不能访问网络），读到的文字或出错的异常在此交回UI线程显示
		Handler zzb_Handler = new Handler(message -> {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// 读取下级开始
		String lines = "";
		try {
			// Rethrowing a failed request's exception sends network errors and parse errors to the
			// same catch, so both end in the error dialog.
			if (message.obj instanceof Exception) throw (Exception) message.obj;
			lines = (String) message.obj;
			String token = "";
			String name = "", name_s = "";
			StringTokenizer tokenizer = new StringTokenizer(lines, "\n");
			// Only replies that begin with "ok:" are parsed; any other reply text is shown as-is
			// in a toast.
			if (lines.startsWith("ok:")) {
				int length = lines.length();
				// "ok:" plus at most one character, such as "ok:\n" (length 4), counts as having
				// no subordinates.
				if (length < 5) {
					showMessage1("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.vendor.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
				} else {
					while (tokenizer.hasMoreTokens()) {
						token = tokenizer.nextToken();
						// Tokens under 5 characters, such as a bare "ok:" header line, are
						// skipped.
						if (token.length() < 5) {
							continue;
						}
						map = new HashMap<String, Object>();
						name = getParam(token, "NAME");
						name_s = getParam(token, "NAME_S");
						// 按用户类别选择图标
						String mLB = getParam(token, "USER_LB");
						// A USER_LB letter other than G, C, Y or F puts no ItemImage into the map,
						// so that cell shows no icon.
						if (mLB.equals("G")) {
							map.put("ItemImage", R.drawable.manager_icon);
						} else if (mLB.equals("C")) {
							map.put("ItemImage", R.drawable.menu_cxy);
						} else if (mLB.equals("Y")) {
							map.put("ItemImage", R.drawable.menu_ywy2);
						} else if (mLB.equals("F")) {
							map.put("ItemImage", R.drawable.menu_fenzu);
						}
						map.put("ItemText", name_s);
						// "name" is not among the adapter's bound keys; it rides in the map only
						// so the click listener can read it back.
						map.put("name", name);
						meumItem.add(map);
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), lines, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			try {
				showMessage1("err:::" + ex);
			} catch (Exception ex1) {
			}
		}
		// The adapter is bound after the try as well, so after an error or a non-ok reply the grid
		// shows only the rows added before that point.
		SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, meumItem,
				R.layout.night_item, new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(mSimpleAdapter);
		gridview.setOnItemClickListener(new GridItemClickListener());
		// Returning true tells the Handler the message was consumed.
		return true;
		});
		new Thread() {
			public void run() {
				Object reply;
				try {
					reply = HttpUtil.queryStringForPost(HttpUtil.getHttpPost(URL0));
				} catch (Exception e) {
					reply = e;
				}
				// reply is either the response String or the Exception; the handler tells them
				// apart with instanceof.
				zzb_Handler.sendMessage(zzb_Handler.obtainMessage(1, reply));
			}
		}.start();

		ImageButton Sys_help = (ImageButton) findViewById(R.id.system_help_button);
		Sys_help.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater
						.from(ListView_wdxj_Grid_Activity.this);
				final View textEntryView = factory.inflate(R.layout.help_dialog_msg,
						null);
				TextView msg1 = (TextView) textEntryView
						.findViewById(R.id.sys_help_msg1);
				msg1.setText("       本功能列出您的下级，供考勤审核：\n       ●点击下级对象；\n       ●列出该对象的签到记录；\n       ●据此判断并完成考勤审核。");
				TextView msg2 = (TextView) textEntryView
						.findViewById(R.id.sys_help_msg2);
				msg2.setText("       操作提示：\n       ●请及时对前一天的记录进行审核确认。");
				new AlertDialog.Builder(ListView_wdxj_Grid_Activity.this)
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

	}

	class GridItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			String ItemText = (String) item.get("ItemText");
			String name = (String) item.get("name"); // 用户名
			// 打开该下级的签到列表
			Intent intent = new Intent();
			intent.setClass(ListView_wdxj_Grid_Activity.this,
					ListView_kq_shrkq_Activity.class);
			intent.putExtra("name", name);
			intent.putExtra("name_s", ItemText);
			intent.putExtra("QSRQ", qsrq);
			intent.putExtra("ZZRQ", zzrq);

			ListView_wdxj_Grid_Activity.this.startActivity(intent);

		}
	}

	// 读取各参数中的内容
	public String getParam(String allParams, String PA_Name) {
		// Example: for "&NAME=abc&NAME_S=A", NAME matches at 0 and the substring starts at
		// 0+4+2=6, giving "abc&NAME_S=A", which is cut at '&' to "abc". The trailing '=' stops
		// NAME from matching "&NAME_S=". It returns null when the key is absent, and values are
		// not URL-decoded.
		int index = allParams.indexOf("&" + PA_Name + "=");
		if (index < 0) {
			return (null);
		}
		String tempStr = allParams.substring(index + PA_Name.length() + 2);// +2 跳过 "&" 和 "="
		int pos1 = tempStr.indexOf("&");
		String topcol;
		if (pos1 >= 0) {
			topcol = tempStr.substring(0, pos1);
		} else {
			topcol = tempStr;
		}
		return topcol;
	}

	/**
	 * The dialog cannot be cancelled by back or an outside tap; only its OK button closes it.
	 */
	private void showMessage1(String xiao_xi) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(xiao_xi).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
