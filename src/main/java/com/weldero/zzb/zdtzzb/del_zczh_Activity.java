/*
 * Lets the user delete the registered company account, but only after a server lookup shows the
 * account is in trial state and has at most one employee. On start, a background thread asks the
 * server for the company name, status and employee count. It stores the reply in the shared field
 * result and posts a numbered Message to zzb_Handler, which updates the screen on the UI thread.
 * Confirming the deletion repeats the same thread-plus-message pattern with a delete request. The
 * OK button stays disabled until the lookup succeeds, so deletion cannot start before zt and
 * yg_count are filled.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class del_zczh_Activity extends Activity {

	EditText BZ;
	String CZ;
	EditText CZ_FEE;
	TextView DW_ZT;
	TextView FK_DATE;
	TextView FK_FEE;
	TextView FK_SM;
	String KH_NAME;
	String LB;
	String MSG;
	TextView SC_TIME;
	TextView ZHYUE;
	String position;
	private Spinner sp_yhzh;
	String[] yhzh;

	String Title = "";
	String CODE = "";
	String FLAG = "";

	String FK_FEE_JE = "";
	String QR_FEE = "";
	String YUE_FEE = "";
	String FK_FEE_SM = "";
	String CZ_D = "";
	String CZ_FEE_SM = "";
	String ROWID = "";
	String skzh = "";
	int xx = 0;
	int cz_zt = 0;

	Button btnOk;
	Button btnCancel;
	Button btnHelp;

	String err_msg = "";

	String result = "";
	String zt = "";

    int yg_count = 0;

	TextView DW_NAME_S;

	private Handler zzb_Handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or Android throws; this enables
		// the title-bar spinner that is shown and hidden around each request.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.del_zczh_activity);
		config.err_program = "del_zczh_Activity.java";

		{
			// 按系统栏尺寸给内容留出内边距
			final View rootView = findViewById(android.R.id.content);
			ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				// Returning the insets unchanged lets child views still receive them.
				return insets;
			});
		}

		btnOk = (Button) findViewById(R.id.btnOk);
		// This button is enabled again only in the message-1 branch, that is, after a successful
		// lookup.
		btnOk.setEnabled(false);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnHelp = (Button) findViewById(R.id.btnHelp);

		// 获取字符串资源中的网络错误提示
		err_msg = getString(R.string.net_err).toString();

		// The handler is built on the UI thread without an explicit Looper, so messages sent from
		// the worker threads are handled on the main thread, where views may be touched. Codes: 1
		// lookup ok, 2 lookup reply without "ok:", 3 exception during a request, 4 delete ok, 5
		// delete reply without "ok:".
		zzb_Handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Drops the three-character "ok:" prefix the worker checked, leaving the
                    // "&KEY=value" pairs that get_zd reads.
                    result = result.substring(3);

                    String t_yg_count = get_zd(result, "YG_COUNT");
                    yg_count = Integer.parseInt(t_yg_count);

                    String QY_NAME = get_zd(result, "QIYE_QC");
                    String QY_ZT = get_zd(result, "ZT");

                    zt = QY_ZT;

                    DW_NAME_S = (TextView) findViewById(R.id.DW_NAME_S);
                    DW_NAME_S.setText(QY_NAME);

                    TextView MSG = (TextView) findViewById(R.id.DEL_MSG);

                    // Only status "0" counts as deletable. Any other value shows a refusal, but
                    // the button is still enabled below, and the click handler checks zt again.
                    if (!QY_ZT.equals("0")) {
                    	MSG.setText("该账户不是试用账户，不能删除。" + QY_ZT + "*");
						try {
							showAlert("本功能只允许清除试用期内的企业账号。" + QY_ZT.length());
						}
						catch (Exception e) {
							
						}
					}else {
                    	// A count of 0 or 1 allows deletion and 2 or more blocks it, matching the
                    	// yg_count > 1 check in the OK click handler.
                    	if(yg_count < 2){
							MSG.setText("确实要删除该账户？");
						}else {
                    		MSG.setText("该账户还有员工，不能删除。");
							try {
								showAlert("如确实要清除本企业账号，请先删除您下面的所有员工，再执行本步骤。方法：请登录电脑，选择 “组织管理-》删除员工账号” 将员工删除后，再操作本步骤。");
							}
							catch (Exception e) {

							}
						}
					}


                    btnOk.setEnabled(true);

                } else if (msg.what == 2) {
                    try {
                        showAlert(result);
                    }
                    catch (Exception e) {

                    }

                } else if (msg.what == 3) { //异常
                    try {
                        showAlert(err_msg);
                    }
                    catch (Exception e) {

                    }
                } else if (msg.what == 4) {
                    Toast.makeText(getApplicationContext(), "成功删除", Toast.LENGTH_SHORT)
                            .show();
                    finish(); // 关闭本界面
                } else if (msg.what == 5) {
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
                            .show();
                }
				// Runs for every message code, so the spinner is hidden whether the request
				// succeeded, was refused or failed.
				setProgressBarIndeterminateVisibility(false);
				return true;
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { //确定
				// Re-checks the values cached by the lookup, because the button is enabled even
				// when the lookup refused deletion.
				if(!zt.equals("0")){
					showAlert("非试用期账号，不能删除。");
					return;
				}

                if(yg_count > 1){
                    showAlert("还有下级员工，不能删除。请登录电脑，选择：“组织管理-》删除员工账号”将员工删除后，再操作本步骤。");
                    return;
                }


				new AlertDialog.Builder(del_zczh_Activity.this)
						.setTitle("删除确认")
						.setMessage("确实删除？一旦确定，无法恢复。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										setProgressBarIndeterminateVisibility(true);

										// The network call runs off the UI thread, and its outcome
										// reaches the screen only through zzb_Handler.
										new Thread() {
											public void run() {
												SharedPreferences settings = config.context.getSharedPreferences(
														"SETTING_PREF",
														Context.MODE_MULTI_PROCESS);

												String Msession = settings.getString("Msession", "");

												String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?CZ=DEL_ZC_ZH&Msession="
														+ Msession + "&CODE=" + CODE ;

												Message msg = new Message();

												try {
													// POST的URL
													result = config.httpPOST(url, "");
													// A reply starting with "ok:" means the server
													// deleted the account, and code 4 closes the screen.
													// Any other reply text is shown as a toast via code
													// 5, and an exception maps to code 3, the generic
													// network error.
													if (result != null && result.startsWith("ok:")) {
														msg.what = 4;
													} else {
														msg.what = 5;
													}
												} catch (Exception e) {
													msg.what = 3;
												}
												zzb_Handler.sendMessage(msg); // 执行耗时的方法之后发送消给handler
											}
										}.start();

									}

								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).create().show();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() { //取消
			public void onClick(View v) {

				finish(); // 关闭本界面

			}
		});

		btnHelp.setOnClickListener(new View.OnClickListener() { //帮助
			public void onClick(View v) {

				showAlert("本功能彻底删除您注册的企业账号。"
                        + "\n1、只能删除试用期账号；"
                        + "\n2、删除所有员工，再删企业账号；"
                        + "\n3、企业账号删除后，不能恢复。");

			}
		});


		setProgressBarIndeterminateVisibility(true);
		// Mirrors the delete thread but sends SELECT_ZC_NAME_S; a reply without "ok:" is shown
		// as-is in a dialog through code 2.
		new Thread() { //查询企业名称、状态和员工数

			public void run() {
				SharedPreferences settings = config.context.getSharedPreferences(
						"SETTING_PREF",
						Context.MODE_MULTI_PROCESS);

				String Msession = settings.getString("Msession", "");

				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?CZ=SELECT_ZC_NAME_S&Msession="
						+ Msession + "&CODE=" + CODE ;

				Message msg = new Message();

				try {
					// POST的URL
					result = config.httpPOST(url, "");
					if (result != null && result.startsWith("ok:")) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 3;
				}

				zzb_Handler.sendMessage(msg); // 执行耗时的方法之后发送消给handler
			}
		}.start();


	}

	/**
	 * Returns null when the key is absent. Example: for "&YG_COUNT=1&ZT=0" and key "ZT", indexOf
	 * finds "&ZT=" at 11, and skipping 11+2+2 leaves "0", which has no "&" and is returned
	 * trimmed. For key "YG_COUNT" the rest "1&ZT=0" is cut at the first "&" to "1". Only the last
	 * value in the string is trimmed.
	 */
	public String get_zd(String form_reg_str, String zd_name) {
		// 取出 "&字段名=" 后面、下一个 "&" 前面的值
		int p_xz = form_reg_str.indexOf("&" + zd_name + "=");

		if (p_xz < 0) {
			return null;
		} else {
            // The +2 skips the "&" before the key and the "=" after it.
            String s = form_reg_str.substring(p_xz + zd_name.length() + 2);
            int idx = s.indexOf("&");
            if(idx < 0){
                return s.trim();
            }else{
                return s.substring(0, idx);
            }

		}
	}


	@Override
	protected void onResume() { // 若Activity再次回到前台时被触发
		super.onResume();
	}


	String phoneNum;
	CheckBox cbox;

	String ZDT_ZJLX_MSG;

	private String makeEntity() {
		SharedPreferences settings = config.context.getSharedPreferences(
				"SETTING_PREF",
				Context.MODE_MULTI_PROCESS);

		String Msession = settings.getString("Msession", "");
		String para = "&Msession=" + Msession;

		para += "&CZ=DEL_ZC_ZH";

		return null;
	}

	private void submit() {

		setProgressBarIndeterminateVisibility(true);

		new Thread() {
			public void run() {
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp";

				String entity = makeEntity();

				Message msg = new Message();

				try {
					// POST的URL
					result = config.httpPOST(url, entity);
					if (result != null && result.startsWith("ok:")) {
						msg.what = 4;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 3;
				}

				zzb_Handler.sendMessage(msg); // 执行耗时的方法之后发送消给handler
			}
		}.start();

	}

	/**
	 * The dialog cannot be cancelled, so the user must press the button, which only dismisses it.
	 * show() returns at once, so callers carry on without waiting for the user.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		builder.create().show();
	}


}
