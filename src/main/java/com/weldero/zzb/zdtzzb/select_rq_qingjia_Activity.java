/*
 * Lets a signed-in user fill in, save, submit or delete one leave request that is kept on a
 * server. At start it fetches the user's stored request on a background thread and fills the form
 * from the first line of the reply. Date and time dialogs fill the fields and recompute the day
 * count. Save and submit share one validation and POST path that differ only in the status value
 * sent, and delete posts the stored row id. Every network thread writes the reply into the shared
 * result field and posts a numbered message to one handler, which re-enables the buttons and acts
 * on that number.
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
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;
import java.util.StringTokenizer;

public class select_rq_qingjia_Activity extends Activity {
	/**
	 * Created on the main thread in onCreate. Background threads send it what codes 1 (saved or
	 * submitted), 2 (reply not starting with "ok:", shown from result), 3 (the HTTP call threw), 8
	 * (record fetched) and 9 (deleted).
	 */
	private Handler zzb_Handler;
	EditText QSRQ;
	EditText ZZRQ;
	EditText TIME1;
	EditText TIME2;

	EditText qingjia_msg;
	TextView sp_msg;
	TimePicker mTimePicker;

	Button btnjsr;
	Button btnSave;
	Button btnOk;
	Button btnCancel;
	Button btnDel;
	String from;
	int xx = 0;
	String user_name;
	String _lb = "";
	String qingjia_msg_str = "";
	String QSRQ_str = "";
	String ZZRQ_str = "";
	String tianshu_str = "";
	String xiaoshi_str = "";
	String err_msg = "";
	/**
	 * Raw text of the last server reply. It is written on a background thread before sendMessage
	 * and read by the handler after the message arrives.
	 */
	String result = "";
	String JSR_NAME = "";
	/**
	 * Status sent as ZT: "0" for save, "1" for submit. The buttons set it just before submit(),
	 * and the handler uses it to pick the toast after success.
	 */
	String zt = "0";
	/**
	 * Server row id of the loaded request. Empty means nothing is stored yet, which keeps delete
	 * disabled and sends an empty ROWID.
	 */
	String rowid = "";
	/**
	 * Raw end-minus-start difference from days(). Only the two date dialogs update it, and
	 * submit() rejects values outside 0 to 100.
	 */
	int days = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or requestWindowFeature throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.select_rq_qingjia_activity);
		config.err_program = "select_rq_qingjia_Activity.java";

		// Pads the content view by the system bar insets so the form is not drawn under the status
		// or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		Button title_left = (Button) findViewById(R.id.title_left);
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button title_center = (Button) findViewById(R.id.title_center);
		title_center.setText("填写请假条");

		Button title_right = (Button) findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);

		// The same preference file later supplies Msession for every request this screen sends.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		user_name = settings.getString("user_name", "");

		Intent it0 = getIntent();
		_lb = it0.getStringExtra("_lb");

		from = it0.getStringExtra("from");
		// Defaults to empty so later use of from never sees null.
		if (from == null)
			from = "";

		// Text shown for what code 3, when the HTTP call throws instead of replying.
		err_msg = getString(R.string.net_err).toString();

		zzb_Handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// Runs for every code. It hides the spinner and re-enables the buttons disabled
				// before each request, with delete enabled only when a row id is known.
				setProgressBarIndeterminateVisibility(false);
				btnOk.setEnabled(true);
				btnCancel.setEnabled(true);
				if (rowid.length() > 0)
					btnDel.setEnabled(true);
				else
					btnDel.setEnabled(false);
				btnSave.setEnabled(true);

				if (msg.what == 1) {
					if (zt.equals("0")) {
						Toast.makeText(getApplicationContext(), "已保存，须提交才生效", Toast.LENGTH_LONG).show();
					} else if (zt.equals("1")) {
						Toast.makeText(getApplicationContext(), "已提交，请等待审批", Toast.LENGTH_LONG).show();
					}
					finish();
				} else if (msg.what == 8) {
					show_qingjia_msg();
				} else if (msg.what == 9) {
					Toast.makeText(getApplicationContext(), "已删除", Toast.LENGTH_LONG).show();
					finish();
				} else if (msg.what == 2) {
					// The empty catch means a failure to build or show the dialog is ignored
					// rather than ending the activity.
					try {
						showAlert(result);
					} catch (Exception e) {
					}
				} else if (msg.what == 3) {
					try {
						showAlert(err_msg);
					} catch (Exception e) {
					}
				}
				return true;
			}
		});
		QSRQ = (EditText) findViewById(R.id.QSRQ);
		ZZRQ = (EditText) findViewById(R.id.ZZRQ);

		TIME1 = (EditText) findViewById(R.id.TIME1);
		TIME2 = (EditText) findViewById(R.id.TIME2);

		qingjia_msg = (EditText) findViewById(R.id.qingjia_msg);

		sp_msg = (TextView) findViewById(R.id.sp1_msg);
		sp_msg.setVisibility(View.GONE);

		btnjsr = (Button) findViewById(R.id.btnjsr);
		btnjsr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(select_rq_qingjia_Activity.this, ListView_wdsj_Activity.class);
				it.putExtra("XZREN_A", "A");
				it.putExtra("p_name", "*");
				// Request code 1. The picked recipient comes back in onActivityResult as the
				// extras name and name_s.
				startActivityForResult(it, 1);
			}
		});
		QSRQ.setOnClickListener(new OnClickListener() {
			@Override
			//创建一个OnClickListener方法
			public void onClick(View v) {
				final View textEntryView = LayoutInflater.from(select_rq_qingjia_Activity.this).inflate(R.layout.zzb_xzrq_dialog, null);
				//创建一个内部类dialog
				AlertDialog dlg = new AlertDialog.Builder(select_rq_qingjia_Activity.this).setTitle("选择日期").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								DatePicker mDatePicker = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
								int currentYear = mDatePicker.getYear();
								// DatePicker months are zero-based, so one is added. Month index 2
								// with day 5 gives text ending ".3.5", with no zero padding.
								int monthOfYear = mDatePicker.getMonth() + 1;
								int dayOfMonth = mDatePicker.getDayOfMonth();
								String RQ = currentYear + "." + monthOfYear + "." + dayOfMonth;

								QSRQ.setText(RQ);

								QSRQ_str = QSRQ.getText().toString();
								ZZRQ_str = ZZRQ.getText().toString();
								// A length over 5 is taken to mean both dates are filled. Any
								// picked date with a four-digit year has at least 8 characters.
								if ((QSRQ_str.length() > 5) && (ZZRQ_str.length() > 5)) {
									days = days(QSRQ_str, ZZRQ_str);
									// The count shown is inclusive: the same start and end gives a
									// difference of 0 and shows 1. A negative difference is shown
									// unchanged, together with a warning toast.
									if (days >= 0)
										((EditText) findViewById(R.id.tian)).setText("" + (days + 1));
									else {
										((EditText) findViewById(R.id.tian)).setText("" + days);
										Toast.makeText(getApplicationContext(), "截止日期早于开始日期", Toast.LENGTH_LONG).show();
									}
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dlg.show();
			}
		});

		ZZRQ.setOnClickListener(new OnClickListener() {
			@Override
			//创建一个OnClickListener方法
			public void onClick(View v) {
				final View textEntryView = LayoutInflater.from(select_rq_qingjia_Activity.this).inflate(R.layout.zzb_xzrq_dialog, null);
				//创建一个内部类dialog
				AlertDialog dlg = new AlertDialog.Builder(select_rq_qingjia_Activity.this).setTitle("选择日期").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								DatePicker mDatePicker = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
								int currentYear = mDatePicker.getYear();
								int monthOfYear = mDatePicker.getMonth() + 1;
								int dayOfMonth = mDatePicker.getDayOfMonth();
								String RQ = currentYear + "." + monthOfYear + "." + dayOfMonth;
								ZZRQ.setText(RQ);

								QSRQ_str = QSRQ.getText().toString();
								ZZRQ_str = ZZRQ.getText().toString();
								// Same recompute as after picking the start date, so the count
								// stays current whichever date is changed last.
								if ((QSRQ_str.length() > 5) && (ZZRQ_str.length() > 5)) {
									days = days(QSRQ_str, ZZRQ_str);
									if (days >= 0)
										((EditText) findViewById(R.id.tian)).setText("" + (days + 1));
									else {
										((EditText) findViewById(R.id.tian)).setText("" + days);
										Toast.makeText(getApplicationContext(), "截止日期早于开始日期", Toast.LENGTH_LONG).show();
									}
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dlg.show();
			}
		});

		TIME1.setOnClickListener(new OnClickListener() {
			@Override
			//创建一个OnClickListener方法
			public void onClick(View v) {
				final View textEntryView = LayoutInflater.from(select_rq_qingjia_Activity.this).inflate(R.layout.zzb_xztime_dialog, null);
				mTimePicker = (TimePicker) textEntryView.findViewById(R.id.mTimePicker);
				mTimePicker.setIs24HourView(true);
				// The start time dialog opens at 8:00 in 24-hour view.
				mTimePicker.setCurrentHour(8);
				mTimePicker.setCurrentMinute(0);
				AlertDialog dlg = new AlertDialog.Builder(select_rq_qingjia_Activity.this).setTitle("选择时间").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Hour and minute are joined without padding, so 8:05 becomes
								// "8:5". mTimePicker is a field shared by both time dialogs and
								// refers to the one opened most recently.
								String RQ = mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute();
								TIME1.setText(RQ);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dlg.show();
			}
		});

		TIME2.setOnClickListener(new OnClickListener() {
			@Override
			//创建一个OnClickListener方法
			public void onClick(View v) {
				final View textEntryView = LayoutInflater.from(select_rq_qingjia_Activity.this).inflate(R.layout.zzb_xztime_dialog, null);
				mTimePicker = (TimePicker) textEntryView.findViewById(R.id.mTimePicker);
				mTimePicker.setIs24HourView(true);
				// The end time dialog opens at 18:00.
				mTimePicker.setCurrentHour(18);
				mTimePicker.setCurrentMinute(0);
				AlertDialog dlg = new AlertDialog.Builder(select_rq_qingjia_Activity.this).setTitle("选择时间").setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								String RQ = mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute();
								TIME2.setText(RQ);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dlg.show();
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves as a draft. makeEntity reads zt when building the body.
				zt = "0";
				submit();
			}
		});

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submits the request for approval, using the same path as save.
				zt = "1";
				submit();
			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnDel = (Button) findViewById(R.id.btnDel);
		// get_QINGJIA_MSG disables this again at the end of onCreate. The handler re-enables it
		// only once a row id is known.
		btnDel.setEnabled(true);
		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rowid.length() <= 0) {
					Toast.makeText(getApplicationContext(), "未保存，不能删除", Toast.LENGTH_LONG).show();
					return;
				}
				new AlertDialog.Builder(select_rq_qingjia_Activity.this).setTitle("要真的删除？")
						.setMessage("删除后，本次请假作废。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// All buttons stay disabled while the delete request runs, so no
								// second request can start. The handler turns them back on.
								btnOk.setEnabled(false);
								btnCancel.setEnabled(false);
								btnDel.setEnabled(false);
								btnSave.setEnabled(false);
								setProgressBarIndeterminateVisibility(true);
								new Thread() {
									public void run() {
										// Delete posts to the same endpoint as save and load, with
										// the operation chosen by CZ.
										String zzb_net = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp";
										try {
											SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
											String Msession = settings.getString("Msession", "");
											String entity = "&Msession=" + Msession;
											entity = entity + "&ROWID=" + rowid;
											entity = entity + "&CZ=DEL_ZZB_YWY_QINGJIA";
											Message msg = new Message();
											try {
												result = config.httpPOST(zzb_net, entity);

												// The server signals success with a reply starting
												// "ok:". Any other reply is shown to the user
												// unchanged.
												if (result.startsWith("ok:")) {
													msg.what = 9;
												} else {
													msg.what = 2;
												}
											} catch (Exception e) {
												msg.what = 3;
											}
											zzb_Handler.sendMessage(msg);
										} catch (Exception e) {
										}
									}
								}.start();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						}).create().show();
			}
		});
		//=================================================================
		get_QINGJIA_MSG();
	}
	//=================================================================
	//begin：get_QINGJIA_MSG
	//=================================================================
	protected void get_QINGJIA_MSG() {
		// Called last in onCreate, after every button field is assigned, because it disables them.
		btnOk.setEnabled(false);
		btnCancel.setEnabled(false);
		btnDel.setEnabled(false);
		btnSave.setEnabled(false);
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				String Msession = settings.getString("Msession", "");
				// The session and the operation travel in the query string, and the POST body is
				// empty.
				String zzb_query = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp?Msession=" + Msession + "&CZ=SELECT_ZZB_YWY_QINGJIA";
				Message msg = new Message();
				try {
					result = config.httpPOST(zzb_query, "");
					if (result.startsWith("ok:")) {
						msg.what = 8;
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

	//=================================================================
	//begin：show_qingjia_msg
	//=================================================================
	private void show_qingjia_msg() {
		try {
			if (!result.startsWith("ok:")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				return;
			} else {
				StringTokenizer entity_Token = new StringTokenizer(result, "\n");
				// only the first line carries the record
				if (entity_Token.hasMoreTokens()) {
					String a_line = entity_Token.nextToken();

					// A first line without "&XROWID=" means there is no stored request, and the
					// form stays empty.
					if (a_line.indexOf("&XROWID=") >= 0) {
						rowid = get_zd(a_line, "XROWID");
						if (rowid == null)
							rowid = "";

						if (rowid.length() > 0)
							btnDel.setEnabled(true);
						else
							btnDel.setEnabled(false);

						QSRQ_str = get_zd(a_line, "QSRQ");
						String TIME1_str = get_zd(a_line, "TIME1");

						ZZRQ_str = get_zd(a_line, "ZZRQ");
						String TIME2_str = get_zd(a_line, "TIME2");
						String SHIYOU_str = get_zd(a_line, "SHIYOU");
						String SP_MSG = get_zd(a_line, "SP_MSG");
						String GZAP_MSG = get_zd(a_line, "GZAP");

						tianshu_str = get_zd(a_line, "TIANSHU");
						xiaoshi_str = get_zd(a_line, "XIAOSHI");
						get_zd(a_line, "ZT");

						QSRQ.setText(QSRQ_str);
						ZZRQ.setText(ZZRQ_str);
						TIME1.setText(TIME1_str);
						TIME2.setText(TIME2_str);

						((EditText) findViewById(R.id.tian)).setText(tianshu_str);
						((EditText) findViewById(R.id.xiaoshi)).setText(xiaoshi_str);
						((EditText) findViewById(R.id.qingjia_msg)).setText(SHIYOU_str);
						((EditText) findViewById(R.id.gongzuo_msg)).setText(GZAP_MSG);

						if (SP_MSG == null)
							SP_MSG = "";
						// The approval note, hidden in onCreate, is shown only when the record
						// carries a non-empty SP_MSG.
						if (SP_MSG.length() > 0) {
							sp_msg.setText(SP_MSG);
							sp_msg.setVisibility(View.VISIBLE);
						}
						return;
					}
				}
				return;
			}
		} catch (Exception e) {
			// Any exception while filling the form is reported as a toast that includes the
			// exception text.
			Toast.makeText(getApplicationContext(), "出现网络问题" + e, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Finds the first "&key=" in the line and returns the text after it up to the next "&", or the
	 * trimmed rest of the line. It returns null when the key is absent. For "&XROWID=7&QSRQ=a" and
	 * key XROWID it gives "7". The leading "&" is required, so even the first field of a line
	 * needs one.
	 */
	public String get_zd(String a_line, String rs_zd) {
		String a_ZD = "&" + rs_zd + "=";
		String zd_value = "";
		int zd1_idx = a_line.indexOf(a_ZD);
		if (zd1_idx < 0)
			return null;
		// Skips the key plus its "&" and "=", hence length + 2. For key QSRQ that is 6 characters.
		zd_value = a_line.substring(zd1_idx + rs_zd.length() + 2);
		zd1_idx = zd_value.indexOf("&");
		if (zd1_idx >= 0)
			zd_value = zd_value.substring(0, zd1_idx);
		else
			zd_value = zd_value.trim();
		return zd_value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancel or back leaves the chosen recipient unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;
		// name is what gets sent as JSR_NAME; name_s is only shown on the button.
		JSR_NAME = data.getStringExtra("name");
		String JSR_NAME_show = data.getStringExtra("name_s");
		btnjsr.setText("发给：" + JSR_NAME_show);
	}

	/**
	 * Builds the save or submit body from fields that submit() has just refreshed, so it must run
	 * after those reads. Only the reason and work text have line breaks removed and are
	 * Uri-encoded. The dates, counts, session and ids are appended as they are.
	 */
	private String makeEntity() {
		String entity = "";
		entity = entity + "&QSRQ=" + QSRQ_str;
		entity = entity + "&ZZRQ=" + ZZRQ_str;
		String msg_str = qingjia_msg_str;
		// Line breaks are removed before encoding, so the text the server receives is on one line.
		msg_str = msg_str.replaceAll("\n", "");
		msg_str = msg_str.replaceAll("\r", "");
		entity = entity + "&msg=" + Uri.encode(msg_str);
		entity = entity + "&tianshu=" + tianshu_str;
		entity = entity + "&xiaoshi=" + xiaoshi_str;

		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		String Msession = settings.getString("Msession", "");
		entity = entity + "&Msession=" + Msession;
		entity = entity + "&ZT=" + zt;
		entity = entity + "&JSR_NAME=" + JSR_NAME;
		// ROWID carries the loaded record's id, or nothing for a new request.
		entity = entity + "&ROWID=" + rowid;
		String gongzuo_str = ((EditText) findViewById(R.id.gongzuo_msg)).getText().toString();
		gongzuo_str = gongzuo_str.replaceAll("\n", "");
		gongzuo_str = gongzuo_str.replaceAll("\r", "");
		entity = entity + "&GZAP=" + Uri.encode(gongzuo_str);
		entity = entity + "&CZ=ZZB_YWY_QINGJIA";
		return entity;
	}

	//=================================================================
	//begin：submit
	//=================================================================
	private void submit() {
		qingjia_msg_str = ((EditText) findViewById(R.id.qingjia_msg)).getText().toString();
		// A reason shorter than two characters stops here, before any other field is read.
		if (qingjia_msg_str.length() < 2) {
			Toast.makeText(getApplicationContext(), "填写请假事由", Toast.LENGTH_LONG).show();
			return;
		}

		QSRQ_str = ((EditText) findViewById(R.id.QSRQ)).getText().toString();
		String TIME1_str = ((EditText) findViewById(R.id.TIME1)).getText().toString();
		// Date and time are joined with a dot. "Y.3.5" and "8:0" become "Y.3.5.8:0", and this
		// combined form is what makeEntity sends.
		QSRQ_str = QSRQ_str + "." + TIME1_str;
		ZZRQ_str = ((EditText) findViewById(R.id.ZZRQ)).getText().toString();
		String TIME2_str = ((EditText) findViewById(R.id.TIME2)).getText().toString();
		ZZRQ_str = ZZRQ_str + "." + TIME2_str;

		tianshu_str = ((EditText) findViewById(R.id.tian)).getText().toString();
		int tian_n1 = -1;
		try {
			// Text that is not a number leaves -1, which then fails the range check below.
			tian_n1 = Integer.parseInt(tianshu_str);
		} catch (Exception e) {
		}
		;
		// Zero is allowed, for leave shorter than a day with the hours filled in instead.
		if ((tian_n1 < 0) || (tian_n1 > 100)) {
			String err = "天数不对(必须是 0 - 100 的整数)，请重填。请假不足 1 天的，填写 0 ，再正确填写小时数。";
			this.showAlert(err);
			return;
		}
		// Checks the raw difference from the dialogs, not the inclusive count typed in the day
		// field.
		if ((days < 0) || (days > 100)) {
			Toast.makeText(getApplicationContext(), "起止日期不对（请假期限不能超过 100 天），请重选", Toast.LENGTH_LONG).show();
			return;
		}
		xiaoshi_str = ((EditText) findViewById(R.id.xiaoshi)).getText().toString();
		//--------------------------------------------------------------
		if (QSRQ_str.length() < 10 || ZZRQ_str.length() < 10) {
			Toast.makeText(getApplicationContext(), "日期不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (tianshu_str.length() < 1) {
			Toast.makeText(getApplicationContext(), "填写请假天数", Toast.LENGTH_LONG).show();
			return;
		}

		// Every button is disabled until the handler receives this request's message.
		btnOk.setEnabled(false);
		btnCancel.setEnabled(false);
		btnDel.setEnabled(false);
		btnSave.setEnabled(false);
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				// Same endpoint as load and delete; CZ=ZZB_YWY_QINGJIA in the body selects save or
				// submit.
				String zzb_net = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp";
				String entity = makeEntity();
				Message msg = new Message();

				try {
					result = config.httpPOST(zzb_net, entity);
					if (result.startsWith("ok:")) {
						msg.what = 1;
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

	//=================================================================
	//begin：showAlert
	//=================================================================
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must press the button to dismiss it.
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Takes two "year.month.day" strings and returns end minus start in whole days, rounded.
	 * Each string needs two dots; otherwise substring or parseInt throws.
	 */
	private int days(String s, String e) {
		String sy = "";
		String sm = "";
		String sd = "";
		String ey = "";
		String em = "";
		String ed = "";
		int dot_idx = 0;
		int s_y = 0, s_m = 0, s_d = 0;
		int e_y = 0, e_m = 0, e_d = 0;

		// Takes the year before the first dot, then the month before the next dot, and keeps the
		// rest as the day.
		dot_idx = s.indexOf(".");
		sy = s.substring(0, dot_idx);
		s = s.substring(dot_idx + 1);
		s_y = Integer.parseInt(sy);

		dot_idx = s.indexOf(".");
		sm = s.substring(0, dot_idx);
		s = s.substring(dot_idx + 1);
		s_m = Integer.parseInt(sm);

		sd = s;
		s_d = Integer.parseInt(sd);

		//---------------------------------
		dot_idx = e.indexOf(".");
		ey = e.substring(0, dot_idx);
		e = e.substring(dot_idx + 1);
		e_y = Integer.parseInt(ey);

		dot_idx = e.indexOf(".");
		em = e.substring(0, dot_idx);
		e = e.substring(dot_idx + 1);
		e_m = Integer.parseInt(em);

		ed = e;
		e_d = Integer.parseInt(ed);

		// getInstance starts at the current time, and only the date fields are changed. Both
		// calendars therefore keep nearly the same time of day, and rounding absorbs the small gap
		// and any daylight-saving hour. End one day after start gives 86,400,000 ms, which returns
		// 1.
		Calendar c1 = Calendar.getInstance();//获得一个日历
		Calendar c2 = Calendar.getInstance();//获得一个日历

		c1.set(Calendar.YEAR, s_y); //设置年份
		c1.set(Calendar.MONTH, (s_m - 1));       //设置月份
		c1.set(Calendar.DAY_OF_MONTH, s_d);//设置日期

		c2.set(Calendar.YEAR, e_y); //设置年份
		c2.set(Calendar.MONTH, (e_m - 1));       //设置月份
		c2.set(Calendar.DAY_OF_MONTH, e_d);//设置日期

		// Milliseconds to days: divide by 86,400,000 per day, rounded to the nearest whole day.
		return (int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000.0);
	}
}
