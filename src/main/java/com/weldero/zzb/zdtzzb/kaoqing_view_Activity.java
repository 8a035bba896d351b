/*
 * Shows one employee's attendance result for a single date, using values passed in the starting
 * Intent, and lets that employee ask for a review. onCreate reads the extras, turns the stored
 * review code into a label using a code list kept in the xjd_lb preferences, and fills the text
 * views. Button listeners open the track screen, show a help text, or run the review request. For
 * a request, a dialog collects a note, a worker thread posts it to the server, and zzb_Handler
 * shows the outcome on the main thread. The worker thread and the handler share result, while
 * ts_msg carries local notices to the same handler.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class kaoqing_view_Activity extends Activity {
	/**
	 * Review codes parsed from the KQJG preference; each map holds kq_code and kq_msg, which is
	 * the code, a tab, then its name.
	 */
	private ArrayList<HashMap<String, Object>> listItem_kqjg = null;
	int xx = 0;
	private TextView JXPF, SFFEN, KQJG, SH_MSG;
	private String BR_MYD, SF_FEN, SH_JIEGUO, SH_MSG_STR, SB_TIME;
	String ROWID = "";
	String qiandao_beizhu = "";
	String view_GUIJI = "";
	private String RQ, ywy_name_s, YWY_NAME;
	String Msession = "";
	private String SP_SX;
	String SP_SX_CS = ""; // 考勤审批时限
	EditText sxtj_msg;
	/**
	 * Server reply written by the request thread and read by the handler for what 2; the dialog's
	 * catch also puts its error text here.
	 */
	private String result;
	private String err_msg;
	String SH_JIEGUO_STR = "";

	String ts_msg = ""; // 提示信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these calls come first.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 使用进度条
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.kaoqing_view_activity);
		config.err_program = "kaoqing_view_Activity.java";

		View rootView = findViewById(android.R.id.content);
		// Pads the content view by the system bar insets so the layout is not drawn under the
		// status and navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(rootView,
				(v, insets) -> {
					Insets systemBars = insets
							.getInsets(WindowInsetsCompat.Type
									.systemBars());
					v.setPadding(systemBars.left, systemBars.top,
							systemBars.right, systemBars.bottom);
					return insets;
				});

		Button btnExit = (Button) findViewById(R.id.title_left);
		btnExit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		
		});

		Button middle_title = (Button) findViewById(R.id.title_center);
		middle_title.setText("选择人");
		Button btnr = (Button) findViewById(R.id.title_right);
		btnr.setVisibility(View.GONE);

		// Any exception during setup is swallowed here, so the steps after the throwing line do
		// not run.
		try {
			Intent it = this.getIntent();
			ywy_name_s =it.getStringExtra("name_s");
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			view_GUIJI = it.getStringExtra("view_GUIJI");
			// Defaults to empty so the equals check on the track button can run on it.
			if (view_GUIJI == null)
				view_GUIJI = "";
			ROWID = it.getStringExtra("ROWID");
			RQ = it.getStringExtra("RQ");
			SP_SX = it.getStringExtra("SP_SX"); // 是否需要审批
			BR_MYD = it.getStringExtra("BR_MYD");
			SF_FEN = it.getStringExtra("SF_FEN");

			SH_JIEGUO_STR = it.getStringExtra("SH_JIEGUO_STR");
			SH_JIEGUO = it.getStringExtra("SH_JIEGUO"); // 审核结果
			SH_MSG_STR = it.getStringExtra("SH_MSG"); // 审核说明

			SB_TIME = it.getStringExtra("SB_TIME"); // 上报时间
			YWY_NAME = it.getStringExtra("YWY_NAME");
            TextView TESTID = (TextView) findViewById(R.id.SB_TIME);
			TESTID.setText(SB_TIME);

			
			// 标题设置
			middle_title.setText(RQ + "考勤结果");
			// A missing or empty review code reads as 未审批 before the record check below.
			if (SH_JIEGUO == null)
				SH_JIEGUO = "";
			if (SH_JIEGUO.length() < 1)
				SH_JIEGUO = "未审批";
			// A null SH_JIEGUO_STR becomes "a", which is non-empty, so that case goes to the
			// lookup branch.
			if (SH_JIEGUO_STR == null)
				SH_JIEGUO_STR = "a";
			// An empty SH_JIEGUO_STR with SP_SX "1" gives 未审批, and with SP_SX "0" gives
			// 未审批(已过审批期). Any other case, such as SH_JIEGUO_STR "a", maps the stored code through
			// the KQJG list.
			if (SH_JIEGUO_STR.length() <= 0 & SP_SX.equals("1")) // 需要审批，无审批记录
				SH_JIEGUO = "未审批";
			else if (SH_JIEGUO_STR.length() <= 0 & SP_SX.equals("0")) // 不需要审批，无审批记录
				SH_JIEGUO = "未审批(已过审批期)";
			else
			// 有审批记录
			{
				listItem_kqjg = new ArrayList<HashMap<String, Object>>();
				SharedPreferences settings = getApplicationContext()
						.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				SharedPreferences settings_a = getApplicationContext()
						.getSharedPreferences("xjd_lb", MODE_MULTI_PROCESS);
				String vv = settings_a.getString("KQJG", "");
				String kqjg_zhi = "", kqjg_mc = "";

				// 条目以",^"分隔，条目内以","分隔
				while (vv.length() > 0) {
					int yufenge_weizhiA = vv.indexOf(",^");
					String vv_a = "";
					if (yufenge_weizhiA >= 0) {
						vv_a = vv.substring(0, yufenge_weizhiA);
						vv = vv.substring(yufenge_weizhiA + 2);
					} else {
						vv_a = vv;
						vv = "";
					}
					// Entries of one character or less are skipped. "A,迟到,x" gives kq_code "A" and
					// kq_msg "A\t迟到"; with no second comma, "A,迟到" gives the same.
					if (vv_a.length() > 1) {
						kqjg_zhi = vv_a;
						yufenge_weizhiA = vv_a.indexOf(",");
						if (yufenge_weizhiA >= 0) {
							kqjg_zhi = vv_a.substring(0, yufenge_weizhiA);
							vv_a = vv_a.substring(yufenge_weizhiA + 1);
						} else {
							vv_a = "";
						}
						yufenge_weizhiA = vv_a.indexOf(",");
						if (yufenge_weizhiA >= 0) {
							kqjg_mc = vv_a.substring(0, yufenge_weizhiA);
							vv_a = kqjg_zhi;
						} else {
							kqjg_mc = vv_a;
							vv_a = kqjg_zhi;
						}
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("kq_code", vv_a);
						map.put("kq_msg", vv_a + "\t" + kqjg_mc);
						listItem_kqjg.add(map);
					}
				}

				// 审核结果显示
				String[] kq_cd;
				// Slot 0 of both arrays holds an empty code with the label 未审批, so list entry i-1
				// lands at index i.
				String[] kqde_c = new String[listItem_kqjg.size() + 1];
				kq_cd = new String[listItem_kqjg.size() + 1];
				kqde_c[0] = "";
				kq_cd[0] = "未审批";
				for (int i = 1; i <= listItem_kqjg.size(); i++) {
					kqde_c[i] = listItem_kqjg.get(i - 1).get("kq_code")
							.toString();
					kq_cd[i] = listItem_kqjg.get(i - 1).get("kq_msg")
							.toString();
				}
				// The first code equal to SH_JIEGUO wins, and with no match SH_JIEGUO keeps its
				// raw value. Example: with list entry code A and label 迟到, SH_JIEGUO "A" becomes
				// "A\t迟到".
				for (int i = 0; i < kq_cd.length; i++) {
					if (SH_JIEGUO.equals(kqde_c[i])) {
						SH_JIEGUO = kq_cd[i];
						break;
					}
				}

				if (SH_JIEGUO_STR.length() <= 0) {
				}
			}
			KQJG = (TextView) findViewById(R.id.KQJG);
			// Matches only when SH_JIEGUO still holds the raw code _O, that is, when the lookup
			// left it unchanged.
			if ("_O".equals(SH_JIEGUO))
				KQJG.setText(SH_JIEGUO + "(自动判定为轨迹异常)");
			else
				KQJG.setText(SH_JIEGUO);

			JXPF = (TextView) findViewById(R.id.JXPF);
			JXPF.setText(BR_MYD);
			SFFEN = (TextView) findViewById(R.id.SF_FEN);
			SFFEN.setText(SF_FEN);
			SH_MSG = (TextView) findViewById(R.id.sh_msg);
			if ("_O".equals(SH_JIEGUO))
				SH_MSG.setText("(自动判)" + SH_MSG_STR);
			else
				SH_MSG.setText(SH_MSG_STR);

			Button btn_cancel = (Button) findViewById(R.id.btnCancel);
			btn_cancel.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					kaoqing_view_Activity.this.finish();
				}
			});

			/**
			 * ===================================================================
			 * 轨迹功能
			 * ===================================================================
			 */
			Button btnGJ = (Button) findViewById(R.id.btnGj);
			// When the caller passes view_GUIJI "1" the track button is disabled; otherwise it
			// opens the track screen for this date and employee.
			if (view_GUIJI.equals("1"))
				btnGJ.setEnabled(false);
			btnGJ.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(kaoqing_view_Activity.this,
							list_gps_10f_Overlay.class);
					intent.putExtra("zhuyi", "");
					intent.putExtra("form", "查看考勤");
					intent.putExtra("RQ", RQ);
					intent.putExtra("YWY_NAME", YWY_NAME);
					startActivity(intent);
				}
			});
			
			err_msg = getString(R.string.net_err).toString();
			// Created on the main thread, so handleMessage runs there and may show dialogs. It
			// hides the progress indicator first, then picks the text by msg.what: 1 means sent, 2
			// the server reply, 3 a network error, and 100 a local notice.
			zzb_Handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					kaoqing_view_Activity.this
							.setProgressBarIndeterminateVisibility(false);
					if (msg.what == 1) { // 申请已发送
						try {
							showAlert("您申请对"
									+ RQ
									+ "的考勤进行审批，已发送信息给系统管理员，请等待。请过几日再查您的审批结果，若还未审批，请电话、qq、微信等方式联系他们，以免因无考勤而影响你的绩效。");
						} catch (Exception w) {
						}
					} else if (msg.what == 2) {
						try {
							showAlert(result);
						} catch (Exception w) {
						}
					} else if (msg.what == 3) {
						try {
							showAlert(err_msg);
						} catch (Exception w) {
						}
					} else if (msg.what == 100) {
						try {
							showAlert(ts_msg);
						} catch (Exception w) {
						}
					}
					return true;
				}
			});

			SharedPreferences settings_cs = getApplicationContext()
					.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
			// SP_SX_CS is used only as the day count in the still-pending notice.
			SP_SX_CS = settings_cs.getString("SP_SX", "");
			Msession = settings_cs.getString("Msession", "");

			// ====================================================
			Button mRegButton_scsm = (Button) findViewById(R.id.btnscsm);
			mRegButton_scsm
					.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							String wdmc="我的门店";
							try {
								// The stored WDMC replaces the default store label in the help
								// text; with no stored value, the empty default is used.
								SharedPreferences settings_qiandao_ts = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
								wdmc=settings_qiandao_ts.getString("WDMC","");
								showAlert(
										"上班时长=上班签到->下班签到之间的时间和（单位：时:分）。\n"
										+ "连续上班，以最后一次为准；\n"
										+ "连续下班，以第一次为准。\n"
										+ "如下情况，时长计为0：\n"+"●当日有上班无下班；\n●当日有下班无上班；\n●下班早于上班。\n"
										+"\n" + " 走访时长=当日到达第一家"+wdmc+"开始（提报当日第一 条现场记录的时间），到最后一家"+wdmc+"（提报当日最后一条现场记录）的时间（单位：时:分）。"
										);
							}
							catch (Exception ee)
							{}
						}});

			Button btnSQSP = (Button) findViewById(R.id.btnSQSP);
			// When a real review result is present the button reads 申请复核; while unreviewed it
			// keeps its layout text.
			if (!(SH_JIEGUO.length() <= 0)
					& !(SH_JIEGUO.indexOf("未审批") >= 0))
				btnSQSP.setText("申请复核");
			btnSQSP.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v1) {
					SharedPreferences settings_username = getApplicationContext()
							.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
					String user_name = settings_username.getString(
							"user_name", "");
					// Requests go out only for the logged-in user's own record; anyone else gets a
					// notice through the handler instead of the dialog.
					if (!YWY_NAME.equals(user_name)) {
						Message msg = new Message();
						msg.what = 100;
						ts_msg = "只能由员工本人申请";
						zzb_Handler.sendMessage(msg);
						return;
					}
					// The record is still inside the approval window and not yet reviewed, so the
					// user is told to wait, with the limit in days taken from SP_SX_CS.
					if (SP_SX.equals("1") & SH_JIEGUO.indexOf("未审批") >= 0) {
						Message msg = new Message();
						msg.what = 100;
						ts_msg = RQ
								+ "的考勤审批尚未过期，请等待审批。\n\n考勤审批时限为 "
								+ SP_SX_CS
								+ " 日，过期未审的，才可“申请审批”。";
						zzb_Handler.sendMessage(msg);
						return;
					}

					LayoutInflater factory = LayoutInflater
							.from(kaoqing_view_Activity.this);
					final View textEntryView = factory.inflate(
							R.layout.zzb_khsx_dialog, null);
					sxtj_msg = (EditText) textEntryView
							.findViewById(R.id.qiandao_beizhu);
					sxtj_msg.setHint("");
					TextView yy_masg = (TextView) textEntryView
							.findViewById(R.id.sm);
					yy_masg.setText("输入您的说明，不超过25字");
					new AlertDialog.Builder(
							kaoqing_view_Activity.this)
							.setTitle("请审批、复核我的考勤")
							.setView(textEntryView)
							.setPositiveButton("发送",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											String step = null;
											try {
												step = "2222";
												kaoqing_view_Activity.this
														.setProgressBarIndeterminateVisibility(true);
												// Network work runs off the main thread, and the
												// note is read from sxtj_msg when the thread runs,
												// after the dialog has closed.
												new Thread()
												{
											          
											          @Override
											                  public void run() {
												String sq_msg = sxtj_msg.getText().toString();
												String send_canshu = "";
												// The query string already carries Msession, CZ and
												// RQ. The POST body repeats them and adds the
												// percent-encoded note as sq_sm.
												String url = config.http_https
												+ config.get_ZDT_SERVER(getApplicationContext())
												+ "/zdt/zzb_ml2.jsp?Msession="
												+ Msession + "&CZ=KAOQING_SQSP&RQ=" + RQ;
												Message msg = new Message();
												try {
													send_canshu = "&CZ=KAOQING_SQSP&RQ=" + RQ;
													send_canshu = send_canshu + "&Msession=" + Msession;
													send_canshu = send_canshu + "&sq_sm=" + Uri.encode(sq_msg);
													result = config.httpPOST(url,send_canshu);
													// A reply starting with ok: counts as sent and any
													// other reply is shown as it is. An exception,
													// including one from a null reply, reports what 3.
													if (result.startsWith("ok:"))
														msg.what = 1;
													else
														msg.what = 2;
												} catch (Exception w) {
													msg.what = 3;
												}
												// 发送消息
												zzb_Handler.sendMessage(msg);
											          }
						}.start();
											} catch (Exception w) {
												// Reached only if starting the thread fails; the
												// message joins the step marker and the exception
												// text.
												Message msg = new Message();
												msg.what = 2;
												result = step + "出现问题:" + w;
												// 发送消息
												zzb_Handler.sendMessage(msg);
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create().show();
				}
			});

		} catch (Exception w) {
		}
	}// do create
	
	/**
	 * Assigned in onCreate before any listener can send to it.
	 */
	private Handler zzb_Handler;

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Shows content in a modal dialog that only the OK button closes. Callers here run on the main
	 * thread, either directly or through zzb_Handler.
	 */
	public void showAlert(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				kaoqing_view_Activity.this);
		builder.setMessage(content)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
