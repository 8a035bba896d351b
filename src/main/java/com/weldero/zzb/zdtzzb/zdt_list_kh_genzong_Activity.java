/*
 * Shows a customer's follow-up record fetched from the server. onCreate reads KH_NAME and CODE
 * from the launching intent and Msession from shared preferences, builds the main-thread handler,
 * then calls get_kh_zh_setup. That method's worker thread posts the request, stores the reply in
 * the shared field result and sends a code to the handler. The handler hides the spinner and then
 * does one of three things: puts the text after "ok:" into apk_msg, shows the raw reply or the
 * network error string in a dialog, or closes the screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class zdt_list_kh_genzong_Activity extends Activity {

	private Handler zzb_Handler;
	TextView apk_msg;
	String err_msg = "";
	String result = "";
	String Msession = "";
	String WDMC = "";
	String KH_NAME = "";
	String CODE = "";

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.apk_list_activity);
		config.err_program = "zdt_list_kh_genzong_Activity.java";

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		setTitle("终端通客户跟踪记录");

		KH_NAME = getIntent().getStringExtra("KH_NAME");
		CODE = getIntent().getStringExtra("CODE");
   
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);

		Msession = settings.getString("Msession", "");
		WDMC = settings.getString("WDMC", "");
		err_msg = getString(R.string.net_err).toString();
 
		// Runs on the main thread with codes sent from the worker in get_kh_zh_setup: 8 shows the
		// record, 2 shows the server's reply, 3 shows err_msg and 1 closes the screen. The spinner
		// is hidden for every code.
		zzb_Handler = new Handler(message -> {
			setProgressBarIndeterminateVisibility(false);
			if (message.what == 1) {
				// 处理完毕，退出
				finish();
			} else if (message.what == 2) {
				try {
					showAlert(result);
				} catch (Exception ignored) {
				}
			} else if (message.what == 3) {
				try {
					showAlert(err_msg);
				} catch (Exception ignored) {
				}
			} else if (message.what == 8) {
				show();
			}
			return true;
		});
		 
		apk_msg = findViewById(R.id.apk_msg);

		get_kh_zh_setup(); 

	}

	
	private void get_kh_zh_setup() {
		// 显示旋转的等待图标
		setProgressBarIndeterminateVisibility(true);
		// 开线程进行处理
		Thread th = new Thread() {
			@Override
			public void run() {
				// 连接 URL
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp?Msession=" + Msession + "&CZ=LIST_ZDT_KH_GENZONG&KH_NAME=" + Uri.encode(KH_NAME) + "&CODE=" + CODE;
				// 调用HTTP接口，装载数据
				Message textMessage = new Message();
				try {
					// 发送HTTP请求，返回结果字符串
					result = config.httpPOST(url, "");
					// A null reply makes startsWith throw, which lands in the catch below and
					// becomes code 3.
					if (result.startsWith("ok:")) {
						textMessage.what = 8;
					} else {
						textMessage.what = 2;
					}
				} catch (Exception e) {
					textMessage.what = 3;
				}
				zzb_Handler.sendMessage(textMessage);
			}
		};
		th.start();
	}

	private void show() {
		if (result == null) {
			result = "";
		}
		if (result.startsWith("ok:")) {
			// Drops the three-character prefix, so a reply of "ok:abc" puts "abc" in apk_msg; any
			// other reply leaves the text unchanged.
			String ht_msg = result.substring(3);  

			apk_msg.setText(ht_msg);
		}
	}

	/**
	 * Returns the trimmed value of key zd in an "&key=value" string, or null if "&zd=" is absent.
	 * For example, with txt "&A=1&B= 2 &C=3" and zd "B", ix is 4 and the cut at 4+1+2 gives " 2
	 * &C=3". The next "&" shortens that to " 2 ", so the result is "2". Only the first match is
	 * used, and a last pair runs to the end of the string.
	 */
	public String get_zd(String txt, String zd) {
		String msg = "&" + zd + "=";
		int ix = txt.indexOf(msg);
		if (ix < 0) {
			return null;
		}
		txt = txt.substring(ix + zd.length() + 2);
		ix = txt.indexOf("&");
		if (ix >= 0) {
			txt = txt.substring(0, ix);
		}
		txt = txt.trim();
		return txt;

	}

 
 

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Modal alert whose only button just dismisses it.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
 
}
