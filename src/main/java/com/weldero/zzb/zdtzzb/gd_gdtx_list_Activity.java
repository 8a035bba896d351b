/*
 * Shows one work order's report items and lets the user act on the order. onCreate wires the
 * action buttons and starts get_ywy_rb_list. Each request runs on a worker thread: it reads the
 * session token Msession from SETTING_PREF, calls config.httpPOST with a zzb_ml2.jsp query whose
 * CZ parameter names the action, stores the reply in the shared field result, and posts a message
 * code to zzb_Handler. The handler runs on the UI thread and either rebuilds the list, shows the
 * reply or an error, or finishes with a result Intent. show_ywy_rb_list parses the "&NAME=value"
 * reply with get_zd, fills listItem, and sets the button states from the status ZT and the cz mode
 * extra. Actions stay blocked until Ready is set by the first parse.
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
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class gd_gdtx_list_Activity extends Activity {

	private ListView list = null;
	/**
	 * Row position passed in by the caller. Every result Intent sends it back so the caller can
	 * find the row it opened.
	 */
	String position;
	/**
	 * Maps that back listItemAdapter. show_ywy_rb_list rebuilds them from the server reply, and
	 * onActivityResult replaces single entries after an edit.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	private SimpleAdapter listItemAdapter;

	/**
	 * Built in onCreate with the Handler(Callback) constructor, so it uses the UI thread's Looper.
	 * That lets worker threads hand their outcome back to code that may touch views.
	 */
	private Handler zzb_Handler;

	Button butt1, butt2, butt3, butt4, butt5;

	Button l_gd;

	private String caozuo_flag = "";

	private int dqdq_no = 0;
	private int ceng = 1;

	private String CPLX_STR = "";
	private int iiii = 0;

	String err_msg = "";
	/**
	 * Shared between the worker threads and the handler. Each request writes the raw server reply
	 * here before posting its message, and codes 1 and 2 read it. A newer request overwrites the
	 * previous reply.
	 */
	String result = "";
	/**
	 * Order code taken from the server reply. All later actions, list rows and child screens use
	 * this one; GD_CODE from the Intent is used only for the first list request.
	 */
	String gd_code = "";
	String CREATE_REN = "";

	/**
	 * Order status from the reply, tested one character at a time against "13", "02456" and "789"
	 * with indexOf. After a successful claim it becomes "4", which makes rows editable.
	 */
	String ZT = "";

	String GD_CODE = "";

	/**
	 * Read only by the message 8 branch. While it is 0, that branch warns twice that nothing was
	 * submitted before closing.
	 */
	int sp_flag = 0;

	String RQ = "";

	/**
	 * Set to 1 when butt3 opens the dispatch picker, so the next onActivityResult treats the
	 * returned name as the dispatch target. Cleared again before any other child screen returns.
	 */
	int xr_flag = 0;
	String JSR_NAME = "";

	String th_result = "";

	String cz = "";

	/**
	 * Archive status sent as GD_ZT with the GD_GD request. The archive dialog's entries set it to
	 * 8, 9 or 7.
	 */
	int gd_zt = 0;

	LinearLayout sp_msg_ll;

	/**
	 * Stays 0 until show_ywy_rb_list has run once, then becomes 2. Each action handler except exit
	 * and history returns early with Ready_msg while it is below 1.
	 */
	int Ready = 0;

	String Ready_msg = "正在获取数据，稍候或检查网络、重新操作...";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView. It enables the title-bar spinner that is switched on
		// before each request and off in the handler.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// 设置你的工程相应的布局文件
		setContentView(R.layout.gd_edit_activity);

		config.err_program = "gd_gdtx_list_Activity.java";

		// 沉浸状态栏
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBarsAndCutout = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBarsAndCutout.left, systemBarsAndCutout.top, systemBarsAndCutout.right, systemBarsAndCutout.bottom);
			return insets;
		});

		Intent intent = getIntent();
		position = intent.getStringExtra("position");
		cz = intent.getStringExtra("cz");
		// cz is later compared with cz.equals("GDCX") and cz.equals("GDCH"), so a missing extra is
		// turned into "" to avoid a NullPointerException.
		if (cz == null) {
			cz = "";
		}

		caozuo_flag = intent.getStringExtra("form");

		String name_s = intent.getStringExtra("name_s");

		GD_CODE = intent.getStringExtra("GD_CODE");

		sp_msg_ll = (LinearLayout) findViewById(R.id.sp_msg_ll);

		setTitle("工单处理");

		// Default text for message 3, which every worker posts when its request throws.
		err_msg = getString(R.string.net_err).toString();

		// Message codes: 1 means the list reply starts with "ok:"; 2 means the reply does not, and
		// it is shown as is; 3 means the request threw. Codes 7, 9, 10 and 11 mean dispatch,
		// delete, archive, and complete/fail/withdraw succeeded; each sets a result with cz_str
		// and finishes. Code 12 means a successful claim, and code 8 closes without cz_str.
		zzb_Handler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Every request turns the spinner on before it starts, so each message turns it
				// off whatever its code.
				setProgressBarIndeterminateVisibility(false);

				if (msg.what == 1) {
					show_ywy_rb_list();
				} else if (msg.what == 2) {
					try {
						showAlert(result);
					} catch (Exception e) {

					}
				} else if (msg.what == 3) {
					try {
						showAlert(err_msg);
					} catch (Exception e) {

					}

				} else if (msg.what == 8) {
					// Two identical long toasts queue one after the other, so the warning stays on
					// screen for two long periods.
					if (sp_flag == 0) {
						Toast.makeText(getApplicationContext(), "注意：未提交",
								Toast.LENGTH_LONG).show();
						Toast.makeText(getApplicationContext(), "注意：未提交",
								Toast.LENGTH_LONG).show();
					}
					Intent mIntent = new Intent();

					mIntent.putExtra("position", "" + position);

					/* 通过Intent对象返回结果，必须要调用一个setResult方法， */
					gd_gdtx_list_Activity.this.setResult(RESULT_OK, mIntent);

					finish();

				} else if (msg.what == 7) {

					Toast.makeText(getApplicationContext(), "正确调度",
							Toast.LENGTH_LONG).show();

					Intent rs_Intent = new Intent();

					// cz_str tells the caller which action succeeded: "ok:DD" here, and "ok:DEL",
					// "ok:GD" or "ok:WC" in the branches below. Code 11 is shared by the 回单, 失败
					// and 撤回此单 paths, so all three report "ok:WC".
					rs_Intent.putExtra("cz_str", "ok:DD");

					rs_Intent.putExtra("position", "" + position);

					/* 通过Intent对象返回结果，必须要调用一个setResult方法， */
					gd_gdtx_list_Activity.this.setResult(RESULT_OK, rs_Intent);

					finish();
				} else if (msg.what == 9) {

					Toast.makeText(getApplicationContext(), "正确删除",
							Toast.LENGTH_LONG).show();

					Intent rs_Intent = new Intent();

					rs_Intent.putExtra("cz_str", "ok:DEL");

					rs_Intent.putExtra("position", "" + position);

					/* 通过Intent对象返回结果，必须要调用一个setResult方法， */
					gd_gdtx_list_Activity.this.setResult(RESULT_OK, rs_Intent);

					finish();
				} else if (msg.what == 10) {

					Toast.makeText(getApplicationContext(), "已归档",
							Toast.LENGTH_LONG).show();

					Intent rs_Intent = new Intent();

					rs_Intent.putExtra("cz_str", "ok:GD");

					rs_Intent.putExtra("position", "" + position);

					/* 通过Intent对象返回结果，必须要调用一个setResult方法， */
					gd_gdtx_list_Activity.this.setResult(RESULT_OK, rs_Intent);

					finish();
				} else if (msg.what == 11) {

					Toast.makeText(getApplicationContext(), "已完成",
							Toast.LENGTH_LONG).show();

					Intent rs_Intent = new Intent();

					rs_Intent.putExtra("cz_str", "ok:WC");

					rs_Intent.putExtra("position", "" + position);

					/* 通过Intent对象返回结果，必须要调用一个setResult方法， */
					gd_gdtx_list_Activity.this.setResult(RESULT_OK, rs_Intent);

					finish();
				} else if (msg.what == 12) {
					Toast.makeText(getApplicationContext(), "已领取",
							Toast.LENGTH_LONG).show();

					// A claim unlocks the order without reloading it. The claim button is hidden,
					// the four action buttons are enabled, and ZT "4" passes the "02456" check, so
					// tapping a row now allows editing.
					l_gd.setVisibility(View.GONE);
					butt2.setEnabled(true);
					butt3.setEnabled(true);
					butt4.setEnabled(true);
					butt5.setEnabled(true);
					ZT = "4";
				}

				return true;
			}
		});

		butt1 = (Button) findViewById(R.id.butt1);

		butt1.setText("退出");

		butt2 = (Button) findViewById(R.id.butt2);

		butt3 = (Button) findViewById(R.id.butt3);

		butt4 = (Button) findViewById(R.id.butt4);

		butt5 = (Button) findViewById(R.id.butt5);

		l_gd = (Button) findViewById(R.id.l_gd);

		// Exits through quit(), which calls finish() with no setResult, so the caller receives
		// RESULT_CANCELED.
		butt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				quit();
			}

		});

		// Default role of butt5. show_ywy_rb_list replaces its text and listener with 失败 when the
		// signed-in user is not the order's creator.
		butt5.setText("删除");
		butt5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Ready < 1) {
					Toast.makeText(getApplicationContext(), Ready_msg,
							Toast.LENGTH_LONG).show();
					return;
				}

				new AlertDialog.Builder(gd_gdtx_list_Activity.this)
						.setTitle("请选择")
						.setMessage("要真的删除本工单吗？\n注意，删除后不能恢复。")
						.setPositiveButton("删除",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										setProgressBarIndeterminateVisibility(true);

										// Posts CZ=GD_DELETE for gd_code. A reply starting with
										// "ok:" gives code 9, any other reply gives 2, and an
										// exception gives 3. Query values are concatenated into
										// the URL as they are.
										new Thread() {
											@Override
											public void run() {
												SharedPreferences sp_share = getApplicationContext()
														.getSharedPreferences(
																"SETTING_PREF",
																MODE_MULTI_PROCESS);
												String Msession = sp_share
														.getString("Msession",
																"");
												String ip = config.get_ZDT_SERVER(getApplicationContext());

												String httpURL = config.http_https
														+ ip
														+ "/zdt/zzb_ml2.jsp?GD_CODE="
														+ gd_code
														+ "&CZ=GD_DELETE&Msession="
														+ Msession;
												Message m = new Message();
												try {
													result = config.httpPOST(
															httpURL, "");

													if (result
															.startsWith("ok:")) {
														m.what = 9;
													} else {
														m.what = 2;
													}

												} catch (Exception e) {
													m.what = 3;
												}
												zzb_Handler.sendMessage(m);
											}
										}.start();

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create().show();

			}

		});

		// Opens the person picker with XZREN_A "A" and p_name "*". Setting xr_flag to 1 first
		// makes onActivityResult ask for dispatch confirmation instead of updating a row.
		butt3.setText("调度");

		butt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Ready < 1) {
					Toast.makeText(getApplicationContext(), Ready_msg,
							Toast.LENGTH_LONG).show();
					return;
				}

				xr_flag = 1;

				Intent mIntent = new Intent();

				mIntent.setClass(gd_gdtx_list_Activity.this,
						ListView_wdxj_send_dbsy_Activity.class);

				mIntent.putExtra("XZREN_A", "A");
				mIntent.putExtra("p_name", "*");

				startActivityForResult(mIntent, 1);
			}
		});

		// Default role of butt4. For users other than the creator, show_ywy_rb_list turns it into
		// 回单.
		butt4.setText("归档");
		butt4.setClickable(true);
		butt4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Ready < 1) {
					Toast.makeText(getApplicationContext(), Ready_msg,
							Toast.LENGTH_LONG).show();
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						gd_gdtx_list_Activity.this).setIcon(R.drawable.icon)
						.setTitle("请选择");

				// 指定下拉列表的显示数据
				final String[] sex = { "完工归档", "工单失败并归档", "工单作废并归档" };

				// 设置一个下拉的列表选择项
				gd_zt = 9; // the preselected entry 1, 工单失败并归档
				// Index 1 is preselected, matching the gd_zt value of 9 set just above. If the
				// user confirms without tapping an entry, the order is archived as failed.
				builder.setSingleChoiceItems(sex, 1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The chosen entry maps to GD_ZT: complete 8, failed 9, voided 7.
								// gd_zt changes when an entry is tapped; it starts at 9, the
								// preselected index 1.
								if ("完工归档".equals(sex[which])) {
									gd_zt = 8;
								} else if ("工单失败并归档".equals(sex[which])) {
									gd_zt = 9;
								} else if ("工单作废并归档".equals(sex[which])) {
									gd_zt = 7;
								}

								Toast.makeText(gd_gdtx_list_Activity.this,
										"操作为：" + sex[which],
										Toast.LENGTH_SHORT).show();

							}

						});

				// Sends CZ=GD_GD with the chosen GD_ZT; success gives code 10. For example,
				// tapping 工单作废并归档 and then 确定 sends GD_ZT=7.
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								setProgressBarIndeterminateVisibility(true);
								new Thread() {
									@Override
									public void run() {
										SharedPreferences sp_share = getApplicationContext()
												.getSharedPreferences(
														"SETTING_PREF",
														MODE_MULTI_PROCESS);
										String Msession = sp_share.getString(
												"Msession", "");
										String ip = config.get_ZDT_SERVER(getApplicationContext());

										String httpURL = config.http_https
												+ ip
												+ "/zdt/zzb_ml2.jsp?GD_CODE="
												+ gd_code
												+ "&CZ=GD_GD&Msession="
												+ Msession + "&GD_ZT=" + gd_zt;
										Message m = new Message();
										try {
											result = config.httpPOST(httpURL,
													"");
											if (result.startsWith("ok:")) {
												m.what = 10;
											} else {
												m.what = 2;
											}

										} catch (Exception e) {
											m.what = 3;
										}
										zzb_Handler.sendMessage(m);
									}
								}.start();

							}
						});

				// 设置一个取消按钮
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				// 在对话框中显示
				builder.show();

			}

		});

		// Opens the order's flow history. If that screen returns with CZ "GD_TH", onActivityResult
		// closes this screen too.
		butt2.setText("退回");

		butt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Ready < 1) {
					Toast.makeText(getApplicationContext(), Ready_msg,
							Toast.LENGTH_LONG).show();
					return;
				}

				Intent mIntent = new Intent();

				mIntent.setClass(gd_gdtx_list_Activity.this,
						ListView_gd_lc_list_Activity.class);

				mIntent.putExtra("GD_CODE", gd_code);

				startActivityForResult(mIntent, 1);
			}
		});

		// The first load. Until its reply has been parsed, Ready stays 0 and the action buttons
		// only show Ready_msg.
		get_ywy_rb_list();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key quits only on its first press, not on auto-repeat. The method returns false
		// for every key, so no key is reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			quit();
		}

		return false;
	}

	public void quit() {
		finish();
	}

	// 利用循环删除ListItem中的数据
	private void deleteItem() {
		int m = listItem.size();
		while (m > 0) {
			listItem.remove(m - 1);
			// 当数据改变的时候，要调用此方法来通知系统
			listItemAdapter.notifyDataSetChanged();
			m = listItem.size();
		}
	}

	/**
	 * Requests CZ=GD_GDCX_LIST using the GD_CODE extra. An "ok:" reply gives code 1, which calls
	 * show_ywy_rb_list; any other reply gives 2, and an exception gives 3.
	 */
	protected void get_ywy_rb_list() {
		setProgressBarIndeterminateVisibility(true);

		new Thread() {

			@Override
			public void run() {
				SharedPreferences sp_share = getApplicationContext()
						.getSharedPreferences("SETTING_PREF",
								MODE_MULTI_PROCESS);
				String Msession = sp_share.getString("Msession", "");
				String ip = config.get_ZDT_SERVER(getApplicationContext());

				String httpURL = config.http_https
						+ ip
						+ "/zdt/zzb_ml2.jsp?Msession="
						+ Msession
						+ "&CZ=GD_GDCX_LIST&GD_CODE=" + GD_CODE;

				Message m = new Message();
				try {
					result = config.httpPOST(httpURL, "");

					if (result.startsWith("ok:")) {
						m.what = 1;
					} else {
						m.what = 2;
					}
				} catch (Exception e) {
					m.what = 3;
				}

				zzb_Handler.sendMessage(m);

			}

		}.start();
	}

	/**
	 * Reads the reply as lines of "&NAME=value" fields. Header fields such as ts_msg, GD_CODE,
	 * CREATE_REN and ZT are looked up in the whole reply, so get_zd returns their first
	 * occurrence. Every line that contains "&TX=" becomes one row. The button state is then set
	 * from ZT and cz, and Ready is set to 2.
	 */
	private void show_ywy_rb_list() {

		int aa = 0;

		if (listItem != null) {
			deleteItem();
		}

		try {
			if (result == null) {
				result = "";
			}

			if (!result.startsWith("ok:")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_LONG).show();
			} else {
				TextView sm = (TextView) findViewById(R.id.sm);

				sm.setText(get_zd(result, "ts_msg"));

				gd_code = get_zd(result, "GD_CODE");

				CREATE_REN = get_zd(result, "CREATE_REN");

				ZT = get_zd(result, "ZT");

				SharedPreferences sp_share = getApplicationContext()
						.getSharedPreferences("SETTING_PREF",
								MODE_MULTI_PROCESS);

				String user_name = sp_share.getString("user_name", "");

				// For anyone other than the creator, butt4 becomes 回单, which posts GD_WGHD, and
				// butt5 becomes 失败, which posts GD_SBHD. Both report success as code 11. A missing
				// CREATE_REN is null, never equals user_name, and so also takes this branch.
				if (!CREATE_REN.equals(user_name)) {
					butt4.setText("回单");
					butt4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (Ready < 1) {
								Toast.makeText(getApplicationContext(),
										Ready_msg, Toast.LENGTH_LONG).show();
								return;
							}

							new AlertDialog.Builder(gd_gdtx_list_Activity.this)
									.setTitle("请选择")
									.setMessage(
											"该单完工了吗？\n确定后该单被送到创建者，创建者确认完工后归档。")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													setProgressBarIndeterminateVisibility(true);
													new Thread() {
														@Override
														public void run() {
															SharedPreferences sp_share = getApplicationContext()
																	.getSharedPreferences(
																			"SETTING_PREF",
																			MODE_MULTI_PROCESS);
															String Msession = sp_share
																	.getString(
																			"Msession",
																			"");
															String ip = config.get_ZDT_SERVER(getApplicationContext());
															String httpURL = config.http_https
																	+ ip
																	+ "/zdt/zzb_ml2.jsp?GD_CODE="
																	+ gd_code
																	+ "&CZ=GD_WGHD&Msession="
																	+ Msession;
															Message m = new Message();
															try {
																result = config
																		.httpPOST(
																				httpURL,
																				"");
																if (result
																		.startsWith("ok:")) {
																	m.what = 11;
																} else {
																	m.what = 2;
																}

															} catch (Exception e) {
																m.what = 3;
															}
															zzb_Handler
																	.sendMessage(m);
														}
													}.start();

												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).create().show();

						}
					});

					butt5.setText("失败");

					butt5.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (Ready < 1) {
								Toast.makeText(getApplicationContext(),
										Ready_msg, Toast.LENGTH_LONG).show();
								return;
							}

							new AlertDialog.Builder(gd_gdtx_list_Activity.this)
									.setTitle("请选择")
									.setMessage(
											"该单确实无法完成吗？\n确定后该单被送到创建者，创建者确认后归档。")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													setProgressBarIndeterminateVisibility(true);
													new Thread() {
														@Override
														public void run() {
															SharedPreferences sp_share = getApplicationContext()
																	.getSharedPreferences(
																			"SETTING_PREF",
																			MODE_MULTI_PROCESS);
															String Msession = sp_share
																	.getString(
																			"Msession",
																			"");
															String ip = config.get_ZDT_SERVER(getApplicationContext());
															String httpURL = config.http_https
																	+ ip
																	+ "/zdt/zzb_ml2.jsp?GD_CODE="
																	+ gd_code
																	+ "&CZ=GD_SBHD&Msession="
																	+ Msession;
															Message m = new Message();
															try {
																result = config
																		.httpPOST(
																				httpURL,
																				"");

																if (result == null) {
																	result = "";
																}

																if (result
																		.startsWith("ok:")) {
																	m.what = 11;
																} else {
																	m.what = 2;
																}

															} catch (Exception e) {
																m.what = 3;
															}
															zzb_Handler
																	.sendMessage(m);
														}
													}.start();

												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).create().show();

						}
					});

				}

				// StringTokenizer splits on "\n" and skips empty lines, so blank lines in the
				// reply produce no tokens.
				StringTokenizer st_hhh = new StringTokenizer(result, "\n");

				list = (ListView) findViewById(R.id.ListView01);

				listItem = new ArrayList<HashMap<String, Object>>();

				// 工单中没有自定义申报项目，则提示系统管理员录入系统

				aa = 0;
				while (st_hhh.hasMoreTokens()) {
					String msg = st_hhh.nextToken();

					// Lines without "&TX=" are header or other lines and do not become rows.
					if (msg.indexOf("&TX=") < 0) {
						continue;
					}

					String TX = get_zd(msg, "TX");

					String XH = get_zd(msg, "XH");

					String TITLE = get_zd(msg, "TITLE");

					String YQ = get_zd(msg, "YQ");

					String PIC_FLAG = get_zd(msg, "PIC_FLAG");

					String pic_msg = "可选";

					// PIC_FLAG "1" means the photo is optional, "2" means required, and any other
					// value means not needed. If a row has no PIC_FLAG field, get_zd returns null,
					// the equals call throws, and the outer catch reports a network problem.
					if (PIC_FLAG.equals("1")) {
						pic_msg = "可选";
					} else {
						if (PIC_FLAG.equals("2")) {
							pic_msg = "必须";
						} else {
							pic_msg = "不需要";
						}
					}

					String LBS_FLAG = get_zd(msg, "LBS_FLAG");

					String LBS_MSG = "可选";

					// LBS_FLAG uses the same mapping for location: "1" optional, "2" required,
					// anything else not needed.
					if (LBS_FLAG.equals("1")) {
						LBS_MSG = "可选";
					} else {
						if (LBS_FLAG.equals("2")) {
							LBS_MSG = "必须";
						} else {
							LBS_MSG = "不需要";
						}
					}

					String LA = get_zd(msg, "LA");

					String LO = get_zd(msg, "LO");

					String KH_NAME = get_zd(msg, "KH_NAME");

					String YWY_NAME = get_zd(msg, "YWY_NAME");

					String YWY_NAME_S = get_zd(msg, "YWY_NAME_S");

					String YWY_D = get_zd(msg, "YWY_D");

					String DAAN = get_zd(msg, "DAAN");

					String YWY_MSG = get_zd(msg, "YWY_MSG");

					String pic_name = get_zd(msg, "PIC");

					if (pic_name == null) {
						pic_name = "";
					}

					// Choice items, where TX is "0", show only the selected options. Other item
					// types show YWY_MSG as it is.
					String DAAN_SHOW = YWY_MSG;
					if (TX.equals("0")) {
						StringTokenizer st_yy = new StringTokenizer(YWY_MSG,
								"^");
						String daan_msg = "";
						String lll_daan = DAAN;
						// DAAN holds the options separated by "^0,", and YWY_MSG holds one
						// "^"-separated flag per option. Example: DAAN "A^0,B^0,C" with YWY_MSG
						// "0^1^1". Pass one yields option A with rest "B^0,C" and flag 0, so A is
						// skipped. Pass two yields B with flag 1, giving "B；". Pass three finds no
						// separator, so C is the last option; flag 1 gives "B；C；".
						while (lll_daan.length() > 0) {
							String my_ll = "";
							String my_rr = "";
							int my_index = lll_daan.indexOf("^0,");

							if (my_index > 0) {
								my_ll = lll_daan.substring(0, my_index);
								my_rr = lll_daan.substring(my_index + 3);
								lll_daan = my_ll;
							} else {
								// A separator at the very start would otherwise produce an empty
								// option. It is removed, and the loop retries without using up a
								// flag.
								if (my_index == 0) {
									lll_daan = lll_daan.substring(my_index + 3);
									continue;
								}
								my_ll = "";
								my_rr = "";
							}

							// Once the flags run out, each remaining option counts as unselected.
							String my_xh = "0";
							if (st_yy.hasMoreTokens()) {
								my_xh = st_yy.nextToken();
							}

							if (my_xh.equals("1")) {
								daan_msg = daan_msg + lll_daan + "；";
							}

							lll_daan = my_rr;
						}
						DAAN_SHOW = daan_msg;
					}

					// ADAAN keeps the raw options, BDAAN the raw flags, and DAAN the display text.
					// The editor receives ADAAN and BDAAN, and the list shows DAAN.
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("GD_CODE", gd_code);
					map.put("TX", TX);
					map.put("XH", XH);
					map.put("PIC_FLAG", PIC_FLAG);
					map.put("LBS_FLAG", LBS_FLAG);
					map.put("LA", LA);
					map.put("LO", LO);
					map.put("KH_NAME", KH_NAME);
					map.put("Title", XH + "-" + TITLE);
					map.put("YQ", YQ);
					map.put("pic_msg", pic_msg);
					map.put("pic_name", pic_name);
					map.put("msg1", "照片：" + pic_msg + "             定位:"
							+ LBS_MSG);
					map.put("ADAAN", DAAN);
					map.put("BDAAN", YWY_MSG);
					map.put("DAAN", DAAN_SHOW);
					map.put("YWY_NAME", YWY_NAME);
					map.put("YWY_NAME_S", YWY_NAME_S);
					map.put("YWY_D", YWY_D);
					map.put("PS_MSG", YWY_D + "：" + YWY_NAME_S);

					// The icon depends on pic_name: kun when it is empty, zxj when it is exactly
					// "*", and chenlie_pic for any other name.
					if (pic_name.length() <= 0) {
						map.put("img", R.drawable.kun);
					} else {
						if (pic_name.equals("*")) {
							map.put("img", R.drawable.zxj);

						} else {
							map.put("img", R.drawable.chenlie_pic);
						}
					}

					listItem.add(map);

					aa++;
				}

				// aa counts only the rows added, so a reply with header lines but no "&TX=" line
				// triggers this alert.
				if (aa <= 0) {
					// 提示没有工单反馈项目，转菜单使用工单管理。
					try {
						showAlert("没有定义申报项目，请系统管理员登录电脑，在“工单管理-->自定义工单格式”中增加要提报的项目。");
					} catch (Exception e) {
					}
				}

				// 生成适配器的Item和动态数组对应的元素
				listItemAdapter = new SimpleAdapter(this,
						listItem,// 数据源
						R.layout.listview_gd_list_item,// ListItem的XML实现
						// 动态数组与ImageItem对应的子项
						new String[] { "Title", "YQ", "msg1", "DAAN", "img",
								"PS_MSG" },
						// ListItem布局中对应的控件ID
						new int[] { R.id.title, R.id.msg0, R.id.msg1,
								R.id.msg2, R.id.image_butt, R.id.ps_msg });

				// 加载数据
				list.setAdapter(listItemAdapter);
				// Opens the item editor for the tapped row. XG_FLAG "1" allows editing only for a
				// one-character ZT among 0, 2, 4, 5 and 6, and only when the row has no YWY_NAME
				// or the name equals the signed-in user. GDCX mode always forces XG_FLAG to "0".
				list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int selectID, long arg3) {

						HashMap<String, Object> row = (HashMap<String, Object>) parent
								.getItemAtPosition(selectID);

						// Clearing xr_flag sends the editor's result down the row-update path in
						// onActivityResult, not the dispatch path.
						xr_flag = 0;

						String YWY_NAME = (String) row.get("YWY_NAME");

						if (YWY_NAME == null) {
							YWY_NAME = "";
						}

						SharedPreferences sp_share = getApplicationContext()
								.getSharedPreferences("SETTING_PREF",
										MODE_MULTI_PROCESS);

						String user_name = sp_share.getString("user_name", "");

						String XG_FLAG = "0";

						// An empty ZT also passes, because indexOf("") is 0.
						if ("02456".indexOf(ZT) >= 0) {
							if (YWY_NAME.length() > 0) {
								if (YWY_NAME.equals(user_name)) {
									XG_FLAG = "1";
								}
							} else {
								XG_FLAG = "1";
							}
						}

						if (cz.equals("GDCX")) {
							XG_FLAG = "0";
						}

						Intent mIntent = new Intent();

						mIntent.setClass(getApplicationContext(),
								Edit_gd_Activity.class);
						
						mIntent.putExtra("GD_CODE", (String) row.get("GD_CODE"));
						
						mIntent.putExtra("CREATE_REN", CREATE_REN);
						
						mIntent.putExtra("TX", (String) row.get("TX"));
						
						mIntent.putExtra("XH", (String) row.get("XH"));
						
						mIntent.putExtra("PIC_FLAG", (String) row.get("PIC_FLAG"));
						
						mIntent.putExtra("LBS_FLAG", (String) row.get("LBS_FLAG"));

						mIntent.putExtra("Title", (String) row.get("Title"));
						
						mIntent.putExtra("ZT", ZT);
						
						mIntent.putExtra("YQ", (String) row.get("YQ"));
						
						mIntent.putExtra("BTFS", (String) row.get("BTFS"));

						mIntent.putExtra("pic_name", (String) row.get("pic_name"));
						
						mIntent.putExtra("pic_msg", (String) row.get("pic_msg"));
						
						mIntent.putExtra("ADAAN", (String) row.get("ADAAN"));
						
						mIntent.putExtra("BDAAN", (String) row.get("BDAAN"));
						mIntent.putExtra("XG_FLAG", XG_FLAG);

						mIntent.putExtra("LA", (String) row.get("LA"));
						
						mIntent.putExtra("LO", (String) row.get("LO"));
						
						mIntent.putExtra("YWY_NAME", (String) row.get("YWY_NAME"));
						
						mIntent.putExtra("YWY_NAME_S", (String) row.get("YWY_NAME_S"));
						
						// Sent as a string, and parsed back with Integer.parseInt in
						// onActivityResult to find the row to replace.
						mIntent.putExtra("position", selectID + "");
						
						startActivityForResult(mIntent, 1);
					}
				});

			}
		} catch (Exception e) {
			// Any exception while parsing the reply or building rows ends here. The method still
			// continues to set Ready and the button states below.
			Toast.makeText(getApplicationContext(), "出现网络问题",
					Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "出现网络问题",
					Toast.LENGTH_LONG).show();

		}

		Ready = 2;

		// Status 1 or 3 means the order has not yet been claimed. The four actions are disabled
		// and l_gd offers a claim, which posts GD_LQ_GD; message 12 then re-enables them. An empty
		// ZT also matches, because indexOf("") is 0.
		if ("13".indexOf(ZT) >= 0) {
			butt2.setEnabled(false);
			butt3.setEnabled(false);
			butt4.setEnabled(false);
			butt5.setEnabled(false);

			l_gd.setVisibility(View.VISIBLE);

			l_gd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (Ready < 1) {
						Toast.makeText(getApplicationContext(), Ready_msg,
								Toast.LENGTH_LONG).show();
						return;
					}

					new AlertDialog.Builder(gd_gdtx_list_Activity.this)
							.setTitle("请选择")
							.setMessage(
									"确实要领取此单？\n领取后，派单人无法撤回。\n领取之前，您不能填写此单。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											setProgressBarIndeterminateVisibility(true);
											new Thread() {
												@Override
												public void run() {
													SharedPreferences sp_share = getApplicationContext()
															.getSharedPreferences(
																	"SETTING_PREF",
																	MODE_MULTI_PROCESS);
													String Msession = sp_share
															.getString(
																	"Msession",
																	"");
													String ip = config.get_ZDT_SERVER(getApplicationContext());
													String httpURL = config.http_https
															+ ip
															+ "/zdt/zzb_ml2.jsp?GD_CODE="
															+ gd_code
															+ "&CZ=GD_LQ_GD&Msession="
															+ Msession;
													Message m = new Message();
													try {
														result = config
																.httpPOST(
																		httpURL,
																		"");
														if (result == null) {
															result = "";
														}

														if (result
																.startsWith("ok:")) {
															m.what = 12;
														} else {
															m.what = 2;
														}

													} catch (Exception e) {
														m.what = 3;
													}
													zzb_Handler.sendMessage(m);
												}
											}.start();

										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();

				}
			});

		}

		// Read-only mode. It runs after the claim block, so l_gd's text and listener are replaced
		// by the history view even when ZT is 1 or 3.
		if (cz.equals("GDCX")) {
			l_gd.setVisibility(View.VISIBLE);

			l_gd.setText("查看操作历史");

			l_gd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent mIntent = new Intent();

					mIntent.setClass(gd_gdtx_list_Activity.this,
							ListView_gd_lc_list_Activity.class);

					mIntent.putExtra("GD_CODE", gd_code);
					
					mIntent.putExtra("cz", cz);

					startActivityForResult(mIntent, 1);
				}
			});

			butt2.setEnabled(false);
			butt3.setEnabled(false);
			butt4.setEnabled(false);
			butt5.setEnabled(false);
		} else {
			// Statuses 7, 8 and 9 hide all five buttons, including exit, so the back key is the
			// only way out.
			if ("789".indexOf(ZT) >= 0) {
				butt1.setVisibility(View.GONE);
				butt2.setVisibility(View.GONE);
				butt3.setVisibility(View.GONE);
				butt4.setVisibility(View.GONE);
				butt5.setVisibility(View.GONE);
			}
		}

		// Withdraw mode runs last, so it overrides the hiding and disabling above. Only butt2
		// stays, as 撤回此单, and it posts GD_CHGD; success is reported as code 11.
		if (cz.equals("GDCH")) {
			butt3.setVisibility(View.GONE);
			butt4.setVisibility(View.GONE);
			butt5.setVisibility(View.GONE);
			l_gd.setVisibility(View.GONE);

			butt2.setText("撤回此单");
			butt2.setVisibility(View.VISIBLE);
			butt2.setEnabled(true);
			butt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (Ready < 1) {
						Toast.makeText(getApplicationContext(), Ready_msg,
								Toast.LENGTH_LONG).show();
						return;
					}

					new AlertDialog.Builder(gd_gdtx_list_Activity.this)
							.setTitle("请选择")
							.setMessage("确实撤回此单？\n撤回后，工单又回到您的手中。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											setProgressBarIndeterminateVisibility(true);
											new Thread() {
												@Override
												public void run() {
													SharedPreferences sp_share = getApplicationContext()
															.getSharedPreferences(
																	"SETTING_PREF",
																	MODE_MULTI_PROCESS);
													String Msession = sp_share
															.getString(
																	"Msession",
																	"");
													String ip = config.get_ZDT_SERVER(getApplicationContext());
													String httpURL = config.http_https
															+ ip
															+ "/zdt/zzb_ml2.jsp?GD_CODE="
															+ gd_code
															+ "&CZ=GD_CHGD&Msession="
															+ Msession;
													Message m = new Message();
													try {
														result = config
																.httpPOST(
																		httpURL,
																		"");
														if (result
																.startsWith("ok:")) {
															m.what = 11;
														} else {
															m.what = 2;
														}

													} catch (Exception e) {
														m.what = 3;
													}
													zzb_Handler.sendMessage(m);
												}
											}.start();

										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();
				}

			});

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen leaves the list untouched.
		if (resultCode != RESULT_OK) {
			return;
		}

		// p_save is "2" when the editor saved a picture; see the note below about how it picks the
		// row's picture name.
		String pic_ss = data.getStringExtra("p_save");

		String mm = data.getStringExtra("CZ");

		// A child that returns CZ "GD_TH" closes this screen as well, without setting a result, so
		// the caller receives RESULT_CANCELED.
		if ((mm != null) && (mm.equals("GD_TH"))) {
			finish();
			return;
		}

		// Dispatch path: name is sent to the server as YWY_NAME, and name_s is the label shown in
		// the confirmation. Success gives code 7, which returns "ok:DD".
		if (xr_flag == 1) {
			xr_flag = 0;

			JSR_NAME = data.getStringExtra("name");

			String name_s = data.getStringExtra("name_s");

			new AlertDialog.Builder(this).setTitle("调度给：" + name_s + "?")
					.setMessage("调度后，工单将传送给" + name_s + "。")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setProgressBarIndeterminateVisibility(true);
							new Thread() {
								@Override
								public void run() {
									SharedPreferences sp_share = getApplicationContext()
											.getSharedPreferences(
													"SETTING_PREF",
													MODE_MULTI_PROCESS);
									String Msession = sp_share.getString(
											"Msession", "");
									String ip = config.get_ZDT_SERVER(getApplicationContext());
									String httpURL = config.http_https
											+ ip
											+ "/zdt/zzb_ml2.jsp?GD_CODE="
											+ gd_code
											+ "&CZ=GD_DD&Msession="
											+ Msession
											+ "&YWY_NAME="
											+ JSR_NAME;
									Message m = new Message();
									try {
										result = config.httpPOST(httpURL, "");

										if (result.startsWith("ok:")) {
											m.what = 7;
										} else {
											m.what = 2;
										}

									} catch (Exception e) {
										m.what = 3;
									}
									zzb_Handler.sendMessage(m);
								}
							}.start();

						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();

			return;
		}

		// The editor must return the "position" it was given. A missing or non-numeric value makes
		// Integer.parseInt throw.
		int selectID = Integer.parseInt(data.getStringExtra("position"));

		String pic_name = data.getStringExtra("pic_name");

		String da_msg = data.getStringExtra("da_msg");

		SharedPreferences sp_share = getApplicationContext()
				.getSharedPreferences("SETTING_PREF",
						MODE_MULTI_PROCESS);
		String MLOGNG = sp_share.getString("user_name", "");

		// Builds a fresh row from the old one. The answer fields become da_msg, and the owner
		// becomes the signed-in user, shown as filled in by the user today.
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("GD_CODE", listItem.get(selectID).get("GD_CODE"));
		map.put("LBS_FLAG", listItem.get(selectID).get("LBS_FLAG"));
		map.put("TX", listItem.get(selectID).get("TX"));
		map.put("XH", listItem.get(selectID).get("XH"));
		map.put("N_XH", listItem.get(selectID).get("N_XH"));
		map.put("PIC_FLAG", listItem.get(selectID).get("PIC_FLAG"));
		map.put("Title", listItem.get(selectID).get("Title"));
		map.put("YQ", listItem.get(selectID).get("YQ"));
		map.put("pic_msg", listItem.get(selectID).get("pic_msg"));
		map.put("msg1", listItem.get(selectID).get("msg1"));
		map.put("ADAAN", listItem.get(selectID).get("ADAAN"));
		map.put("BDAAN", da_msg);
		map.put("DAAN", da_msg);
		map.put("YWY_NAME", MLOGNG);
		map.put("YWY_NAME_S", "自己");
		map.put("YWY_D", "今天");
		map.put("PS_MSG", "今日：自己填写");

		map.put("LA", listItem.get(selectID).get("LA"));
		map.put("LO", listItem.get(selectID).get("LO"));
		map.put("KH_NAME", listItem.get(selectID).get("KH_NAME"));

		if (pic_ss == null) {
			pic_ss = "";
		}

		// pic_ss "2" means the editor saved a picture. Only then is the new pic_name kept and the
		// row shown with the zxj icon; otherwise the row's existing pic_name stays.
		if (pic_ss.equals("2")) {
			map.put("pic_name", pic_name);
		} else {
			map.put("pic_name", listItem.get(selectID).get("pic_name"));
		}

		map.put("XG_FLAG", listItem.get(selectID).get("XG_FLAG"));

		// The icon is chosen from the returned pic_name. It is kun when that name is empty,
		// whatever p_save says. Otherwise it is zxj after a save and chenlie_pic when p_save is
		// not "2".
		if (pic_name.length() <= 0) {
			map.put("img", R.drawable.kun);
		} else {
			if (pic_ss.equals("2")) {
				map.put("img", R.drawable.zxj);
			} else {
				map.put("img", R.drawable.chenlie_pic);
			}

		}

		map.put("xg_flag", "1");

		// Removing the row and inserting the new map at the same index keeps row order and
		// position numbers unchanged for the other rows.
		listItem.remove(selectID);

		// 当数据改变的时候，要调用此方法来通知系统
		listItemAdapter.notifyDataSetChanged();

		listItem.add(selectID, map);
		// 当数据改变的时候，要调用此方法来通知系统
		listItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Called from the image button of sp_MyAdapter_spgl. It shows the row's Title followed by a
	 * fixed string as a long toast.
	 */
	public void map_show(int selectID) {
		String gd_title = (String) listItem.get(selectID).get("Title");
		String msg0 = (String) listItem.get(selectID).get("msg0");

		String LA = (String) listItem.get(selectID).get("LA");
		String LO = (String) listItem.get(selectID).get("LO");

		Toast.makeText(getApplicationContext(),
				gd_title
						+ "com.weldero.zzb.zdtzzb.baidu.map_qd_view_Overlay",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens qiandao_shxj_Activity for the row's ROWID and position. xr_flag is cleared so the
	 * returned result takes the row-update path.
	 */
	public void kq_shenhe(int selectID) {
		String ROWID = (String) listItem.get(selectID).get("ROWID");

		xr_flag = 0;

		Intent mIntent = new Intent();
		mIntent.putExtra("ROWID", ROWID);
		mIntent.putExtra("position", selectID + "");
		mIntent.setClass(gd_gdtx_list_Activity.this,
				qiandao_shxj_Activity.class);
		gd_gdtx_list_Activity.this.startActivityForResult(mIntent, 1);
	}

	/**
	 * BaseAdapter that inflates listview_kq_shxj_item for each row and fills the text views from
	 * fixed map keys. The image button calls map_show, and both image_shenhe and msg2 call
	 * kq_shenhe, each with the row's position.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter {
		/**
		 * 上下文
		 */
		private Context context = null;

		/**
		 * 布局填充器
		 */
		private LayoutInflater listContainer = null;

		/**
		 * 列表容器
		 */
		private ArrayList<HashMap<String, Object>> list = null;

		/**
		 * 自定义布局ID
		 */
		private int layoutID = 0;

		/**
		 * 绑定子项存在数据的Map关键字列表
		 */
		private String[] flag = null;

		/**
		 * 绑定对象列表
		 */
		private int[] ItemIDs = null;

		// 设置审批是否可用
		private boolean[] hasChecked = null;

		public sp_MyAdapter_spgl(Context context,
				ArrayList<HashMap<String, Object>> list, int layoutID,
				String[] flag, int[] ItemIDs) {
			super();
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.list = list;
			this.layoutID = layoutID;
			this.flag = flag;
			this.ItemIDs = ItemIDs;
			// Sized from the list's length at construction time, so rows added later have no
			// entry.
			hasChecked = new boolean[getCount()];
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int selectID) {
			// getItem and getItemId return 0 for every position, so getItemAtPosition on a list
			// using this adapter gives 0, not the row map.
			return 0;
		}

		@Override
		public long getItemId(int selectID) {
			return 0;
		}

		@Override
		public View getView(final int selectID, View convertView,
				ViewGroup parent) {
			// Inflates and looks up the views only for a new row view, caching them in a
			// ListItemView stored as the tag. Recycled views reuse that holder.
			if (convertView == null) {
				final ListItemView listItemView = new ListItemView();
				convertView = listContainer.inflate(
						R.layout.listview_kq_shxj_item, null);

				listItemView.title = (TextView) convertView
						.findViewById(R.id.title);

				listItemView.msg0 = (TextView) convertView
						.findViewById(R.id.msg0);

				listItemView.msg1 = (TextView) convertView
						.findViewById(R.id.msg1);

				listItemView.msg2 = (TextView) convertView
						.findViewById(R.id.msg2);

				listItemView.ROWID = (TextView) convertView
						.findViewById(R.id.ROWID);

				listItemView.LA = (TextView) convertView
						.findViewById(R.id.LA);

				listItemView.LO = (TextView) convertView
						.findViewById(R.id.LO);

				listItemView.imageButton = (ImageButton) convertView
						.findViewById(R.id.image_butt);

				listItemView.image_shenhe = (ImageButton) convertView
						.findViewById(R.id.image_shenhe);

				convertView.setTag(listItemView);
			}

			final ListItemView listItemView = (ListItemView) convertView
					.getTag();

			listItemView.title.setText((String) list.get(selectID).get(
					"Title"));

			listItemView.msg0.setText((String) list.get(selectID).get(
					"msg0"));

			listItemView.msg1.setText((String) list.get(selectID).get(
					"msg1"));

			listItemView.msg2.setText((String) list.get(selectID).get(
					"msg2"));

			listItemView.ROWID.setText((String) list.get(selectID)
					.get("ROWID"));

			listItemView.LA.setText((String) list.get(selectID)
					.get("LA"));

			listItemView.LO.setText((String) list.get(selectID)
					.get("LO"));

			// The click listeners are attached again on each bind, so they capture this call's
			// selectID even when a recycled view moves to another position.
			listItemView.imageButton
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							map_show(selectID);
						}
					});

			listItemView.image_shenhe
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							kq_shenhe(selectID);
						}
					});

			listItemView.msg2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					kq_shenhe(selectID);
				}
			});

			return convertView;
		}

		/**
		 * Holds the row's child views so getView does not repeat findViewById for recycled rows.
		 */
		public final class ListItemView { // 自定义控件集合
			public TextView title;
			public TextView msg0;
			public TextView msg1;
			public TextView msg2;
			public TextView ROWID;
			public TextView LA;
			public TextView LO;
			public ImageButton imageButton;
			public ImageButton image_shenhe;
		}
	}

	/**
	 * A non-cancelable message dialog whose only button just closes it. Back and outside taps do
	 * not dismiss it.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				gd_gdtx_list_Activity.this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// 从“&字段名=值”格式的字符串中取出字段值，找不到时返回null
	public String get_zd(String msg, String zd_zdm) {
		// The key includes "&" and "=", so looking up YWY_NAME cannot match "&YWY_NAME_S=".
		// Example: in "&TX=0&XH=3", looking up TX gives "0&XH=3", which is cut at the next "&" to
		// "0". Looking up XH gives "3", which is the last field and is trimmed because no "&"
		// follows.
		String zd_name = "&" + zd_zdm + "=";
		String my_msg = "";

		int my_index = 0;

		// Only the first occurrence counts. On a whole multi-line reply, the value comes from the
		// earliest line that has the field.
		my_index = msg.indexOf(zd_name);
		if (my_index < 0) {
			return null;
		}

		my_msg = msg.substring(my_index + zd_name.length());

		my_index = my_msg.indexOf("&");

		if (my_index >= 0) {
			my_msg = my_msg.substring(0, my_index);
		} else {
			my_msg = my_msg.trim();
		}

		return my_msg;
	}

}
