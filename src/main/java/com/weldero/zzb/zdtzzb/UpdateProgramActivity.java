/*
 * Checks the server for the newest app build and offers to open its download page. onCreate builds
 * a main-thread Handler, then getServerVerCode fetches version text on a worker thread, stores it
 * in the shared result field and sends a message whose what code (0 version reply, 2 other reply,
 * 3 request failure) chooses the reaction. For code 0 the handler slices verName, verCode and
 * newVerDate out of the reply text, and notNewVersionShow shows a dialog whose download button
 * opens the server page and closes this screen. update hands a stored apk file to the package
 * installer.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;

public class UpdateProgramActivity extends Activity {

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity; down posts its work through it.
	 */
	private Handler handler = new Handler();

	private static final String TAG = "Update";

	private int newVerCode = 0;
	private String newVerName = "";
	private String newVerDate = "";

	/**
	 * Written by the worker thread in getServerVerCode and read by zzb_Handler only after
	 * sendMessage hands the message over.
	 */
	private String result = "";
	private String err_msg = "";

	private Handler zzb_Handler;

	/**
	 * False, so touching outside either update dialog does not dismiss it.
	 */
	boolean dlg_flag=false;

	public ProgressDialog pBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.updateprogram);

		config.err_program="UpdateProgramActivity.java";

		View mainView = findViewById(android.R.id.content);
		// Pads the root view by the system bar insets so the layout is not drawn under the status
		// or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		err_msg=getString(R.string.net_err).toString();

		zzb_Handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				String verName;
				int versionCode;
				if (msg.what == 0) {
					// The offset 10 skips the 7-character key plus its quote, colon and quote. For
					// example, in "verName":"2.1", the text starts at 2.1 and is cut at the next
					// quote, giving 2.1. This relies on the reply having no spaces around the
					// colon.
					verName = result.substring(result.indexOf("verName") + 10);
					newVerName = (verName.substring(0, verName.indexOf("\"")));

					String verCode = result.substring(result.indexOf("verCode") + 10);
					verCode = (verCode.substring(0, verCode.indexOf("\"")));

					// Here the offset is 13 because newVerDate is 10 characters, plus the same
					// 3-character separator.
					String NewXbbRQ = result.substring(result.indexOf("newVerDate") + 13);
					newVerDate= (NewXbbRQ.substring(0, NewXbbRQ.indexOf("\"")));

					try {
						// If parsing fails, newVerCode keeps its previous value, which is 0 the
						// first time.
						newVerCode = Integer.parseInt(verCode);
					} catch (Exception e) {
					}

					try {
						// Both the success branch and the lookup-failure branch show the same
						// dialog, so it appears either way.
						versionCode = getPackageManager().getPackageInfo("com.weldero.zzb.zdtzzb", 0).versionCode;
						notNewVersionShow();
					}catch(PackageManager.NameNotFoundException e1){
						notNewVersionShow();
					}

				}
				else if ( msg.what == 2 ) {
					try {
						showAlert(result);
					} catch (Exception e) {
					}

				}
				else if ( msg.what == 3 ) {
					try {
						showAlert(err_msg);
					} catch (Exception e) {
					}

				}

				// Hides the spinner started in getServerVerCode, whatever the message code.
				setProgressBarIndeterminateVisibility(false);
				return true;
			}
		});

		// Runs after zzb_Handler is assigned, because the worker thread sends its message to it.
		getServerVerCode();

		Button button = (Button) findViewById(R.id.quxiao);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateProgramActivity.this.finish();
			}
		});

		button = (Button) findViewById(R.id.gengxin);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				notNewVersionShow();
			}
		});
	}

	private void getServerVerCode() {
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				String url = config.http_https + config.ZDT_SERVER + "/zdt/m_get_apk_ver.jsp?app=zdt_app";
				Message msg = new Message();
				try {
					result = config.httpPOST(url, "");
					// Only text containing "appname" after its first character counts as a version
					// reply. Any other text is shown raw through code 2.
					if (result.indexOf("appname")>0) {
						msg.what = 0;
					} else {
						msg.what = 2;
					}

				} catch (Exception e) {
					msg.what = 3;
				}
				zzb_Handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Fetches synchronously and keeps the raw reply in newVerName. On an exception it shows a
	 * dialog and a toast, logs the error and returns false.
	 */
	private boolean getServerVerCode_bak() {
		try {

			newVerName = config.httpPOST(config.http_https + config.ZDT_SERVER + "/zdt/m_get_apk_ver.jsp", "");

		} catch (Exception e) {
			AlertDialog.Builder xishu_dialog = new AlertDialog.Builder(this);
			xishu_dialog.setTitle("bbbbbbbbb")
					.setMessage(config.http_https + config.ZDT_SERVER + "/ver.json*********" + e);
			xishu_dialog.show();

			Toast.makeText(getApplicationContext(), "update**" + e, Toast.LENGTH_LONG).show();
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	private void notNewVersionShow() {
		if (isFinishing() || isDestroyed()) return; // 已取消（屏幕已关闭）后才到的回复不再弹出

		config.getVerCode(config.context);
		config.getVerName();
		StringBuffer sb = new StringBuffer();
		sb.append("您手机的软件是"+config.Client_rq+"日修订的" );

		// The field itself is replaced, so a later call, such as one from the update button, wraps
		// the already wrapped text again.
		if (newVerDate.length() > 0) {
			newVerDate = "（服务器软件日期："+newVerDate+"）";
		}

		sb.append(newVerDate + "，要下载安装吗？");

		sb.append("\n\n");
		sb.append("若选择下载，将下载安装服务器上的软件，替换现在使用的软件。");
		sb.append("\n\n如果安装失败，请:");
		sb.append("\n（1）上传待传资料（若有）；");
		sb.append("\n（2）关注微信号 example01；");
		sb.append("\n（3）卸载本软件；");
		sb.append("\n（4）从微信下载安装新版软件。");

		Dialog dialog = new AlertDialog.Builder(UpdateProgramActivity.this).setTitle("软件更新").setMessage(sb.toString())
				// 设置内容
				.setNeutralButton("下载安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 更新

						Uri uri = Uri.parse(config.http_https + config.ZDT_SERVER + "/m/m_zzb_xz.jsp");
						// Whichever app handles ACTION_VIEW for the URL opens the page, and this
						// screen then closes.
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						UpdateProgramActivity.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 暂时不更新
						UpdateProgramActivity.this.finish();
					}
				}).create();// 创建
		// 显示对话框
		dialog.setCanceledOnTouchOutside(dlg_flag);
		dialog.show();
	}

	/**
	 * Shows the installed version name, a label read from the XBB preference (empty if unset) and
	 * newVerName. Its update button opens the page without finishing the activity.
	 */
	private void doNewVersionUpdate() {

		config.getVerCode(this);
		String verName = config.getVerName();

		StringBuffer sb = new StringBuffer();

		sb.append("当前版本:");
		sb.append(verName);

		SharedPreferences pref = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);

		sb.append(", 有"+pref.getString("XBB", "")+":");
		sb.append(newVerName);
		sb.append(", 是否更新？");

		sb.append("\n\n");
		sb.append("如安装失败，请:\n（1）上传待传资料（若有）；\n（2）关注微信号 example01；\n（3）卸载本软件；\n（4）从微信下载安装新版软件。");

		Dialog dialog = new AlertDialog.Builder(UpdateProgramActivity.this).setTitle("软件更新").setMessage(sb.toString())
				// 设置内容
				.setNeutralButton("更新安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 更新

						Uri uri = Uri.parse("http://www.vendor.example/m/m_zzb_xz.jsp");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 暂时不更新
						UpdateProgramActivity.this.finish();
					}
				}).create();// 创建
		// 显示对话框
		dialog.setCanceledOnTouchOutside(dlg_flag);
		dialog.show();
	}

	/**
	 * Posting through handler makes the progress dialog cancel and the installer launch run on the
	 * main thread.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type routes the file zzb_app.apk in the external storage root to the system
		// package installer.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "zzb_app.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * Builds a non-cancelable alert with a single OK button that only closes it. Any exception
	 * while showing it is swallowed.
	 */
	private void showAlert(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }
    }
	
}
