/*
 * Shows one item of a salesperson's field record so a manager can approve it. The item's title,
 * requirement and recorded answers arrive as intent extras and are shown read-only, as checkboxes,
 * plain text or bracketed answers with dial buttons, depending on TX. The manager writes an
 * approval message, enters a score from 0 to BTFS and picks an attention level in the spinner.
 * submit checks these, then a background thread posts makeEntity's form string and reports back to
 * zzb_Handler with a message code. A reply starting with "ok:" finishes the activity with the
 * message, score and level as RESULT_OK data; other codes show dialogs or update the picture
 * button.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

public class sp_ywy_zdbf_Activity extends Activity {
	TextView dz_msg;
	/**
	 * One entry per checkbox in the choice layout (TX "0"), 1 when the recorded answer token was
	 * "1" and 0 otherwise, in the same order as the checkboxes.
	 */
	int[] checks;
	String PS_MSG;
	private String RQ;
	private Handler zzb_Handler;
	private int xh = 1;
	private EditText msg, JXPF;
	private Bitmap bmp;
	private TextView ps_d;
	private EditText ps_msg;
	private static final int PHOTO_GRAPH = 1;// 拍照
	private Button btnOk, btnCancel, picOk;
	LinearLayout ll;
	String SERVER_DATE, Msession, TX, N_XH, PIC_FLAG, Title, YQ, dir_code,
			XG_FLAG, PS_D, pic_msg, ADAAN, BDAAN;
	private String QD_ROWID;
	String code, position, KH_NAME_S, KT_CODE;
	String XROWID;
	private String YWY_NAME;

	private TextView title, yq;
	String user_name;
	private String pic_file_name;
	private static int RESIZE_BMP_w;
	private Handler handler = new Handler();
	int xx = 0;
	private String sd_card_zzb_path;
	private String pic_name = "";
	private String ywy_name_s;
	private String server_time = "";
	String err_msg = "", result = "";
	private String KH_NAME;
	String user_code = "", da_msg = "", phone_num = "";

	/**
	 * Parallel arrays: index n of the code array matches index n of the label array, so spinner
	 * position n maps straight to the stored code.
	 */
	private static String[] sp_jxf_arr = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
	private static String[] sp_jxf_value = new String[] { "0分", "1分", "2分", "3分", "4分", "5分", "6分", "7分", "8分", "9分", "10分" };

	/**
	 * Attention-level codes sent as GZJB; the spinner shows sp_gzjb_value, and a selected position
	 * is turned back into a code from this array.
	 */
	private static String[] sp_gzjb_arr = new String[] { "0", "1", "2", "3" };
	private static String[] sp_gzjb_value = new String[] { "0级-不再关注", "1级-一般关注", "2级-比较关注", "3级-非常关注" };
	private Spinner sp_GZJB;

	private String sp_jxf_msg;
	private String jx_fenshu, jx_gzjb;
	private String BTFS;
	private String PS_FEN, PS_GZJB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sp_ywy_rb_activity);

		config.err_program = "sp_ywy_zdbf_Activity.java";

		// Pads the content view by the system bar insets so the layout is not drawn under the
		// status or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		ywy_name_s = getIntent().getStringExtra("ywy_name_s");

		sd_card_zzb_path = config.init_zzb_sd_card_file(); // 当前的工作文件夹

		Button title_left = (Button) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		Button title_center = (Button) findViewById(R.id.title_center);
		title_center.setText("现场记录（满分：" + BTFS + "）");

		// 不用
		Button title_right = (Button) findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);

		// Session, user name and company code come from the shared SETTING_PREF file, which other
		// screens read and write as well.
		SharedPreferences prefssetting = getApplicationContext()
				.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		Msession = prefssetting.getString("Msession", "");
		user_name = prefssetting.getString("user_name", "");
		code = prefssetting.getString("code", "");

		Intent intent = getIntent();

		// 序号
		position = intent.getStringExtra("position");
		KH_NAME = intent.getStringExtra("KH_NAME");
		KH_NAME_S = intent.getStringExtra("KH_NAME_S");
		KT_CODE = intent.getStringExtra("KT_CODE");
		if (KT_CODE == null)
			KT_CODE = "";
		TX = intent.getStringExtra("TX"); // 0-选择框；1-填写框；2-单选框
		N_XH = intent.getStringExtra("N_XH"); // 项目标识（标识每一次提币，按顺序）
		PIC_FLAG = intent.getStringExtra("PIC_FLAG"); // 是否需要照片
		SERVER_DATE = intent.getStringExtra("SERVER_DATE"); // 系统日期时间
		Title = intent.getStringExtra("Title"); // 现场记录主题
		YQ = intent.getStringExtra("YQ"); // 现场记录要求
		pic_name = intent.getStringExtra("pic_name");
		pic_msg = intent.getStringExtra("pic_msg");
		ADAAN = intent.getStringExtra("ADAAN");
		BDAAN = intent.getStringExtra("BDAAN");
		XG_FLAG = intent.getStringExtra("XG_FLAG");
		PS_D = intent.getStringExtra("PS_D");// 批示信息的日期时间
		PS_MSG = intent.getStringExtra("PS_MSG"); // 经理批示的信息

		XROWID = intent.getStringExtra("XROWID"); // 审批ROWID
		QD_ROWID = intent.getStringExtra("QD_ROWID"); // 区域ROWID
		YWY_NAME = intent.getStringExtra("YWY_NAME");

		RQ = intent.getStringExtra("RQ");

		PS_FEN = intent.getStringExtra("PS_FEN");
		// A missing or empty score defaults to "0" so the score field and the later integer
		// parsing start from a number.
		if (PS_FEN == null)
			PS_FEN = "0";
		if (PS_FEN.length() < 1)
			PS_FEN = "0";
		PS_GZJB = intent.getStringExtra("GZJB");
		if (PS_GZJB == null)
			PS_GZJB = "0";
		if (PS_GZJB.length() < 1)
			PS_GZJB = "0";

		ps_d = (TextView) findViewById(R.id.ps_d);
		ps_msg = (EditText) findViewById(R.id.ps_msg);

		ps_d.setText(PS_D);
		ps_msg.setText(PS_MSG);

		BTFS = intent.getStringExtra("BTFS");
		// Sets the title again now that BTFS has been read from the intent; the earlier call ran
		// before BTFS had a value.
		title_center.setText("现场记录（满分：" + BTFS + "）");

		((TextView) findViewById(R.id.name_s)).setText(ywy_name_s);

		JXPF = (EditText) findViewById(R.id.JXPF);
		JXPF.setText(PS_FEN);

		// ************************************************
		// 照片按钮销
		picOk = (Button) findViewById(R.id.picOk);
		// The picture button is live only when the intent carried a picture name; otherwise it is
		// disabled and labelled as having no photo.
		if (pic_name.length() > 0) {
			picOk.setText("查看照片");
		} else {
			picOk.setText("无照片");
			picOk.setEnabled(false);
		}
		picOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				pic_file_name = pic_name;

				SharedPreferences prefssetting = getApplicationContext()
						.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				String code = prefssetting.getString("code", "");
				String ZZB_SERVER = config.PIC_SERVER;
				// Builds the picture viewer URL from the server settings, the company code and the
				// picture name, and opens it through config; any exception from opening is
				// ignored.
				String img_msg = config.http_https + ZZB_SERVER
						+ "/zdt/zzb_pic_view.jsp?flag=new&CODE=" + code + "&PIC_NAME=" + pic_file_name;

				try {
					config.zzb_open_url_activity(sp_ywy_zdbf_Activity.this, img_msg);
				} catch (Exception e) {

				}

			}
		});

		sp_GZJB = (Spinner) findViewById(R.id.GZJB);
		ArrayAdapter<String> adapter_gzjb = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				sp_gzjb_value);
		adapter_gzjb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_GZJB.setAdapter(adapter_gzjb);
		sp_GZJB.setSelection(Integer.parseInt(PS_GZJB));

		// jx_gzjb is assigned only here, so the GZJB value sent by makeEntity and returned on
		// success is whatever position the spinner last reported.
		sp_GZJB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				jx_gzjb = sp_gzjb_arr[position];

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText(Title);
		yq = (TextView) findViewById(R.id.yq);
		yq.setText(YQ);
		msg = (EditText) findViewById(R.id.msg);
		ll = (LinearLayout) findViewById(R.id.ll);
		// TX chooses the layout: "0" shows options as disabled checkboxes in ll, "1" shows BDAAN
		// as plain text in msg, "2" fills bracketed answers into ADAAN's text and may add dial
		// buttons.
		if (TX.equals("0")) {
			// ************************************************
			// 选择框
			msg.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
			// ADAAN lists the options separated by "^0,"; for example "A^0,B^0,C" gives options A,
			// B and C, and a separator at the very start is skipped without making a checkbox.
			String nsa = ADAAN;
			// BDAAN holds one "^"-separated token per option, "1" meaning checked; for
			// "1^0^1^note" with three options, A and C are checked and "note" is left for the
			// remark box.
			StringTokenizer tokenizerd = new StringTokenizer(BDAAN, "^");
			int i = 0;
			while (nsa.length() > 0) {
				int j = nsa.indexOf("^0,");
				String nsx;
				if (j > 0) {
					nsx = nsa.substring(0, j);
					nsa = nsa.substring(j + 3);
				} else if (j == 0) {
					nsa = nsa.substring(j + 3);
					continue;
				} else {
					nsx = nsa;
					nsa = "";
				}
				String pd = "0";
				if (tokenizerd.hasMoreTokens())
					pd = tokenizerd.nextToken();
				if (pd == null)
					pd = "0";

				CheckBox checkBox = new CheckBox(this);
				// Checkbox ids run 0 to i-1 in option order; the remark box below takes id i.
				checkBox.setId(i);
				if (pd.equals("1"))
					checkBox.setChecked(true);
				else
					checkBox.setChecked(false);

				checkBox.setText(nsx);
				checkBox.setEnabled(false);
				ll.addView(checkBox);
				i++;
			}

			// 用户的判断数组
			checks = new int[i];
			// The tokenizer is rebuilt so checks reads the same tokens from the start; options
			// past the last token count as unchecked.
			tokenizerd = new StringTokenizer(BDAAN, "^");
			for (i = 0; i < checks.length; i++) {
				checks[i] = 0;
				String pd;
				if (tokenizerd.hasMoreTokens()) {
					pd = tokenizerd.nextToken();
				} else
					pd = "0";
				if (pd.equals("1"))
					checks[i] = 1;
				else
					checks[i] = 0;
			}

			// 工作备注
			String eps = "";
			if (tokenizerd.hasMoreTokens())
				eps = tokenizerd.nextToken();
			xzt_bz = new EditText(this);
			xzt_bz.setHint("备注，50字内");
			xzt_bz.setText(eps);
			xzt_bz.setEnabled(false);
			xzt_bz.setId(i);
			ll.addView(xzt_bz);

		} else if (TX.equals("1")) {
			// ************************************************
			// 填写框
			msg.setVisibility(View.VISIBLE);
			msg.setText(BDAAN);
			ll.setVisibility(View.GONE);
		} else if (TX.equals("2")) {
			// ************************************************
			// 单选框列表
			msg.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);
			// Each "[*x...]" marker in ADAAN is replaced by the next "^"-separated BDAAN value in
			// 【】. Example: ADAAN "Tel[*t]ok" and BDAAN "123456789" give "Tel【123456789】ok", and
			// because the marker letter is "t" and the value is longer than 8 characters,
			// "123456789," is added to tll.
			String ewp = ADAAN;
			String how = "";
			String tll = "";
			while (ewp.length() > 0) {
				int ewi = ewp.indexOf("[*");
				if (ewi >= 0) {
					// 与答案选择相关联的内容
					String ewt = ewp.substring((ewi + 2), (ewi + 3));
					how += ewp.substring(0, ewi) + "【";

					// BDAAN is consumed as it goes, so the k-th marker gets the k-th value; once
					// it runs out, later markers get an empty value.
					int bi = BDAAN.indexOf("^");
					String ma;
					if (bi >= 0) {
						ma = BDAAN.substring(0, bi);
						BDAAN = BDAAN.substring(bi + 1);
					} else {
						ma = BDAAN;
						BDAAN = "";
					}
					how += ma + "】";
					// 假如是目标字符串，且长度大于8
					if (ewt.equals("t") & (ma.length() > 8))
						tll += ma + ",";
					int ewe = ewp.indexOf("]", ewi);
					// Skips past the marker's closing "]"; with no closing bracket the rest of
					// ADAAN is dropped.
					ewp = ewe >= 0 ? ewp.substring(ewe + 1) : "";
				} else if (ewi == 0) {
					// 单一的选择内容
					String ewt = ewp.substring((ewi + 2), (ewi + 3));
					how += "【";

					int bi = BDAAN.indexOf("^");
					String ma;
					if (bi > 0) {
						ma = BDAAN.substring(0, bi);
						BDAAN = BDAAN.substring(bi + 1);
					} else {
						ma = BDAAN;
						BDAAN = "";
					}
					how += ma + "】";
					// 假如是目标字符串，且长度大于8
					if (ewt.equals("t") & (ma.length() > 8))
						tll += ma + ",";
					ewp = ewp.substring(ewp.indexOf("]") + 1);
				} else {
					// Text after the last marker is copied as it is and ends the loop.
					how += ewp;
					ewp = "";
				}
			}
			msg.setText(how);

			// 电话列表的形式显示
			String single;
			// tll holds the collected values, each followed by a comma; every one becomes a
			// full-width button in ll, and ll is shown once at least one button has been added.
			while (tll.length() > 0) {
				int sin = tll.indexOf(",");
				if (sin >= 0) {
					single = tll.substring(0, sin);
					tll = tll.substring(sin + 1);
				} else {
					single = "";
				}
				if (single.length() > 0) {
					Button btn = new Button(this);
					btn.setText(single);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					layoutParams.setMargins(10, 20, 10, 20);
					btn.setLayoutParams(layoutParams);
					btn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Button con = (Button) v;

							phone_num = con.getText().toString();

							// Asks for confirmation first; ACTION_DIAL then opens the dialer with
							// the number filled in, leaving the call itself to the user.
							new AlertDialog.Builder(sp_ywy_zdbf_Activity.this).setTitle("请确认")
									.setMessage("要拨：" + phone_num + " 吗？\n\n注意：若未能拨打，请检查手机、或安全软件中的权限设置。")
									// 设置按钮内容
									.setPositiveButton("是", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int whichButton) {
											Intent intent = new Intent(Intent.ACTION_DIAL,
													Uri.parse("tel:" + phone_num));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}
									})
									.setNegativeButton("否", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).create().show();

						}
					});
					ll.addView(btn);
					ll.setVisibility(View.VISIBLE);
				}
			}

		}

		err_msg = getString(R.string.net_err).toString();
		// Handles results from the background threads on the UI thread: 1 is a successful submit,
		// 2 shows the server's reply text from result, 3 shows the network error text, 8 shows
		// result in dw_name, 9 relabels the picture button.
		zzb_Handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(getApplicationContext(), "正确提报。", Toast.LENGTH_LONG).show();

					// The returned extras carry the list position, picture name, approval message,
					// entered score and attention level for the calling screen.
					Intent intent = new Intent();
					intent.putExtra("position", "" + position);
					intent.putExtra("pic_name", "" + pic_name);
					intent.putExtra("da_msg", "" + da_msg);
					intent.putExtra("PS_FEN", JXPF.getText().toString());
					intent.putExtra("GZJB", jx_gzjb);
					setResult(RESULT_OK, intent);

					finish();
				} else if (msg.what == 2) {
					try {
						showAlert(result);
					} catch (Exception ex) {
					}
				} else if (msg.what == 3) {
					try {
						showAlert(err_msg);
					} catch (Exception ex) {
					}
				} else if (msg.what == 8) {
					((TextView) findViewById(R.id.dw_name)).setText(result);

				} else if (msg.what == 9) {

					// PIC_FLAG "2" means a photo is required, "1" optional, and any other value
					// means none is needed, which also disables the button.
					if (PIC_FLAG.equals("2")) {
						// 必须
						if (pic_name.length() > 0) {
							picOk.setText("照片（必须，已有）");
						} else {
							picOk.setText("照片（必须，无）");
						}
					} else if (PIC_FLAG.equals("1")) {
						// 可选
						if (pic_name.length() > 0) {
							picOk.setText("照片（可选，已有）");
						} else {
							picOk.setText("照片（可选，无）");
						}

					} else {

						picOk.setText("无需照片");
						picOk.setEnabled(false);

					}

				}

				// Runs for every message code: it hides the progress indicator and re-enables
				// submit, which submit disabled while the request was running.
				setProgressBarIndeterminateVisibility(false);
				try {
					btnOk.setEnabled(true);
				} catch (Exception ex) {
				}
				return true;
			}
		});

		// user_code starts as an empty string and is not changed in this class, so dir_code is
		// empty here.
		dir_code = user_code;

		// 返回上级
		ImageButton system_back_button = (ImageButton) findViewById(R.id.system_back_button);
		system_back_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (bmp != null)
					bmp.recycle();
				Cancel();

			}
		});

		sd_card_zzb_path = config.init_zzb_sd_card_file(); // 当前的工作文件夹

		// 帮助信息销

		ImageButton system_help_button = (ImageButton) findViewById(R.id.system_help_button);
		system_help_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 图窗口
				LayoutInflater li = LayoutInflater.from(sp_ywy_zdbf_Activity.this);
				View help_dialog = li.inflate(R.layout.help_dialog_msg, null);

				TextView sys_help_msg1 = (TextView) help_dialog.findViewById(R.id.sys_help_msg1);
				sys_help_msg1.setText(
						"       ●设置关注级别后；\n       ●业务员及其上级均可跟踪关注本项目；\n       ●关注功能：考勤管理-》关注热点。");

				TextView sys_help_msg2 = (TextView) help_dialog.findViewById(R.id.sys_help_msg2);
				sys_help_msg2.setText("");

				AlertDialog.Builder builder = new AlertDialog.Builder(sp_ywy_zdbf_Activity.this);
				builder.setTitle("帮助信息").setView(help_dialog).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		// *******************管理审批
		String SP_SX = getIntent().getStringExtra("SP_SX"); // 审批时限：0-过期；N-正常

		// A missing time-limit flag is treated as expired, so submitting is possible only when the
		// caller passes a value other than "0".
		if (SP_SX == null)
			SP_SX = "0";
		btnOk = (Button) findViewById(R.id.btnOk);
		if (SP_SX.equals("0")) {
			btnOk.setText("审批过期");
			btnOk.setEnabled(false);
		}
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Cancel();
			}
		});

		Button btnMf = (Button) findViewById(R.id.btnMf);
		btnMf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fills the score field with the full mark BTFS; submit still checks it like any
				// typed value.
				JXPF.setText(BTFS);
			}
		});

		// 默认填写内容的处理
		String KT_CODE_N_XH = KT_CODE + "-" + N_XH;
		Button btnMrMsg = (Button) findViewById(R.id.btnMrMsg);
		btnMrMsg.setOnClickListener(new OnClickListener() {
			public void onClick(final View arg0) {
				SharedPreferences prefssetting = getApplicationContext()
						.getSharedPreferences("rb_sp_msg_mr", Context.MODE_MULTI_PROCESS);
				String df_msg = prefssetting.getString(KT_CODE_N_XH, "");

				AlertDialog.Builder builder = new AlertDialog.Builder(sp_ywy_zdbf_Activity.this);
				builder.setMessage("当前默认：" + df_msg).setCancelable(false)
						.setPositiveButton("存为默认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Saves the current approval text, not the default shown in the
								// message, as the new default.
								String df_msg = ps_msg.getText().toString();

								SharedPreferences prefssetting = getApplicationContext()
										.getSharedPreferences("rb_sp_msg_mr", Context.MODE_MULTI_PROCESS);
								// commit writes synchronously, so a "填写默认" pressed right after it
								// reads the new value.
								prefssetting.edit().putString(KT_CODE_N_XH, df_msg).commit();
							}

						}).setNegativeButton("填写默认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								SharedPreferences prefssetting = getApplicationContext()
										.getSharedPreferences("rb_sp_msg_mr", Context.MODE_MULTI_PROCESS);
								String df_msg = prefssetting.getString(KT_CODE_N_XH, "");

								ps_msg.setText(df_msg);

							}
						}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			}
		});
	}

	/**
	 * 按下返回按钮退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Cancel();
		}
		// Back key presses are consumed even when repeated, but only the first press (repeat count
		// 0) closes the screen.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 提交
	private void submit() {
		// 获得审批信息
		da_msg = ps_msg.getText().toString();
		// Checks run in order: an empty approval message stops the submit before the score is
		// looked at.
		if (da_msg.length() < 1) {
			Toast.makeText(getApplicationContext(), "填写审批内容", Toast.LENGTH_LONG).show();
			return;
		}

		jx_fenshu = JXPF.getText().toString();
		try {
			// The score must parse as an integer between 0 and BTFS inclusive; with BTFS "10",
			// "12" is rejected, and "abc" or a non-numeric BTFS throws and shows the same message.
			int bbc = Integer.parseInt(jx_fenshu);
			if ((bbc < 0) | (bbc > Integer.parseInt(BTFS))) {
				Toast.makeText(getApplicationContext(), "分数为 0-" + BTFS + " 之间的整数", Toast.LENGTH_LONG).show();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "分数为 0-" + BTFS + " 之间的整数", Toast.LENGTH_LONG).show();
			return;
		}

		// ------------------------------------------------------------
		btnOk.setEnabled(false);
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_ml.jsp";
				String entity = makeEntity();
				Message message = new Message();
				try {
					// result is a field so the handler can show the server text for code 2; a
					// reply starting with "ok:" counts as success, and a thrown exception maps to
					// code 3.
					result = config.httpPOST(url, entity);
					if (result.startsWith("ok:"))
						message.what = 1;
					else
						message.what = 2;
				} catch (Exception e) {
					message.what = 3;
				}
				zzb_Handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 退出窗口
	 */

	private void Cancel() {
		finish();
	}

	/**
	 * Remark box added to ll only in the choice layout (TX "0"); it shows the token after the
	 * option tokens and cannot be edited.
	 */
	private EditText xzt_bz;

	/**
	 * Builds the form body posted by submit, starting with "&"; only the approval message is
	 * URI-encoded, the other values are added as they stand, including the text "null" for missing
	 * extras. It runs on the submit thread and reads the session from SETTING_PREF at that moment.
	 */
	private String makeEntity() {
		String nr = "";

		// 获得审批信息
		jx_fenshu = JXPF.getText().toString();
		nr = "&CZ=YWY_BF_SP_NEW&XROWID=" + XROWID;
		nr += "&KT_CODE=" + KT_CODE;
		nr += "&RQ=" + RQ;
		nr += "&YWY_NAME=" + YWY_NAME;
		nr += "&KH_NAME=" + KH_NAME;
		nr += "&N_XH=" + N_XH;
		nr += "&msg=" + Uri.encode(da_msg);
		nr += "&FEN=" + jx_fenshu;
		nr += "&GZJB=" + jx_gzjb;

		nr += "&QD_ROWID=" + QD_ROWID;

		SharedPreferences prefssetting = getApplicationContext().getSharedPreferences("SETTING_PREF",
				Context.MODE_MULTI_PROCESS);
		String Msession = prefssetting.getString("Msession", "");
		nr += "&Msession=" + Msession;

		return nr;
	}

	/**
	 * 显示对话框
	 * 
	 * @param message
	 */
	private void showAlert(String message) {

		// The dialog cannot be dismissed by back or an outside tap, only by its OK button.
		AlertDialog.Builder builder = new AlertDialog.Builder(sp_ywy_zdbf_Activity.this);
		builder.setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any RESULT_OK return, whatever its request code, reloads the picture named by
		// pic_file_name on a background thread and then sends code 9 to relabel the picture
		// button.
		if (resultCode == RESULT_OK) {
			try {
				// ------------------------------------------------------------
				setProgressBarIndeterminateVisibility(true);
				new Thread() {
					public void run() {

						Message message = new Message();
						try {

							dir_code = user_code;
							if (dir_code == null)
								dir_code = "";
							// A slash is added only when dir_code is longer than 4 characters, so
							// shorter or empty codes load straight from /zzb/pic/.
							if (dir_code.length() > 4)
								dir_code = dir_code + "/";

							// **********************************
							// 引用网络图片
							bmp = getImage(
									config.http_https + config.get_ZDT_SERVER(getApplicationContext())
											+ "/zzb/pic/" + dir_code + pic_file_name);
							// pic_name takes the loaded picture's name so the code 9 handler
							// labels the button as having a photo.
							pic_name = pic_file_name;
							message.what = 9;

						} catch (Exception e) {
							message.what = 3;
						}
						zzb_Handler.sendMessage(message);
					}
				}.start();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns the placeholder drawable click_pic when the response has no status line, one shorter
	 * than 3 characters, or an IOException; otherwise it decodes the picture from the URL's
	 * stream.
	 */
	public Bitmap getImage(String imageUri) {
		try {
			URL url = new URL(imageUri);
			url.openConnection().setDoOutput(false);

			String ty = "0";
			// Header field 0 is the HTTP status line, such as "HTTP/1.1 200 OK"; only its presence
			// and length are checked here, not the status code.
			ty = url.openConnection().getHeaderField(0);

			if (ty == null)
				ty = "0";

			if (ty.length() < 3) {
				return BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
			} else {
				return BitmapFactory.decodeStream(url.openStream());
			}
		} catch (IOException e) {
			return BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
		}
	}

}
