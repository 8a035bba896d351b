/*
 * Builds and sends a spot-check instruction. The screen collects a receiver picked in another
 * activity, a scope, a reply limit and an expiry from three spinners, a message and two flags. It
 * posts them as a form string to the server on a worker thread. The thread stores the reply in the
 * shared result field and passes a code to the main-thread Handler: 2 shows the reply, 3 shows the
 * network error, and 4 returns the position extra to the caller and closes. Spinner listeners keep
 * the submitted codes in step with parallel static arrays. The photo checkbox and the reply-time
 * spinner both rewrite the message text.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class add_cg_Activity extends Activity {
	/**
	 * result is written by the worker thread in submit and read by the Handler afterwards.
	 * position is sent back as a string extra when the send succeeds.
	 */
	String result = "", CODE = "", CZ, MSG, position, from;
	int xx = 0;
	private Handler zzb_Handler;
	private static final int PICK_RECEIVER = 1;
	Button btnOk, btn_jsr, phone;
	private Spinner sp_fsfw, sp_fk_time, sp_sx_time;
	/**
	 * fsfw, fk_time and sx_time hold the server codes chosen in the three spinners. cg_fw1 and
	 * cg_fw2 hold the receiver's display name and the scope label, which makeEntity joins into
	 * CG_FW.
	 */
	String JSR_NAME = "", LB, ZDT_ZJLX_MSG, err_msg = "", fsfw, cg_fw1 = "", cg_fw2 = "", fk_time, sx_time,
			sp_time_value_str = "";
	CheckBox cbox, cbox1;
	EditText msg, fj_msg;
	TextView beizhu_msg, textView_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 标题progressBar
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

		setContentView(R.layout.add_cg_activity);

		// The extra read under the key "form" becomes the window title below.
		from = getIntent().getStringExtra("form");

		config.err_program = "add_cg_Activity.java";

		// 设置沉浸式header和footer
		final View contentView = findViewById(android.R.id.content);
		// 向android.R.id.content的view添加OnApplyWindowInsetsListener
		ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
			// 此处拿到两边非安全区的padding（leftPadding, topPadding,
			// rightPadding,
			// bottomPadding）
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			// Pads the content by the system-bar insets so the layout is not drawn under the
			// status or navigation bar.
			v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
			return windowInsets;// 返回windowInsets，以便继续分发
		});
		
		setTitle(from);

		msg = (EditText) findViewById(R.id.cg_msg);
		fj_msg = (EditText) findViewById(R.id.fj_msg);

		cbox = (CheckBox) this.findViewById(R.id.pic_flag);
		cbox1 = (CheckBox) this.findViewById(R.id.sb_flag);

		// The starting text uses index 0 of the reply-time labels, matching the spinner's default
		// selection, and assumes the photo wording.
		sp_time_value_str = sp_time_value[0];
		msg.setText(sp_time_value_str + ",要照片。");
		err_msg = this.getString(R.string.net_err).toString();

		Button title_left;
		title_left = (Button) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button title_center;
		title_center = (Button) findViewById(R.id.title_center);
		title_center.setText("查岗");

		Button title_right;
		title_right = (Button) findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);

		// The Handler is created on the main thread, so its callback runs there and may show
		// dialogs and finish the activity. Code 1 drops the first three characters of result, so
		// "ok:abc" becomes "abc".
		zzb_Handler = new Handler(msg -> {
			if (msg.what == 1) {
				result = result.substring(3);
			} else if (msg.what == 2) {
				try {
					showAlert(result);
				} catch (Exception ignored) {
				}
			} else if (msg.what == 3) {// 服务器没有连接
				try {
					showAlert(err_msg);
				} catch (Exception ignored) {
				}
			} else if (msg.what == 4) {
				Intent i = new Intent();
				i.putExtra("position", "" + position);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
			// Every message, including an unknown code, hides the title progress indicator that
			// submit turned on.
			setProgressBarIndeterminateVisibility(false);
			return true;
		});

		sp_fsfw = (Spinner) this.findViewById(R.id.fsfw);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sp_value);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		sp_fsfw.setAdapter(adapter);
		sp_fsfw.setSelection(0);// 设置默认选中项，此处为默认选中第1个值
		// 添加事件Spinner事件监听
		sp_fsfw.setOnItemSelectedListener(new MySpinner_fsfw_selclIstener());

		sp_fk_time = (Spinner) this.findViewById(R.id.fk_time);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sp_time_value);
		// 设置下拉列表的风格
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		sp_fk_time.setAdapter(adapter1);
		sp_fk_time.setSelection(0);// 设置默认选中项，此处为默认选中第1个值
		// 添加事件Spinner事件监听
		sp_fk_time.setOnItemSelectedListener(new MySpinner_fk_time_selclIstener());

		sp_sx_time = (Spinner) this.findViewById(R.id.sx_time);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sp_sx_time_value);
		// 设置下拉列表的风格
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		sp_sx_time.setAdapter(adapter2);
		sp_sx_time.setSelection(0);// 设置默认选中项，此处为默认选中第1个值
		// 添加事件Spinner事件监听
		sp_sx_time.setOnItemSelectedListener(new MySpinner_sx_time_selclIstener());

		// Toggling replaces the whole message, so any hand edits are lost. For example, with the
		// 10-minute limit, unchecking gives "要求:10分钟内回复（选择）。".
		cbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cbox.isChecked()) {
					msg.setText(sp_time_value_str + ",要照片。");
				} else {
					msg.setText(sp_time_value_str + "。");
				}
			}
		});

		Button clear = (Button) this.findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg.setText("");
			}
		});

		Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnOk = (Button) this.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a non-empty message is sent. Otherwise validate shows its own alert.
				if (validate()) {
					submit();
				}
			}
		});

		btn_jsr = (Button) this.findViewById(R.id.jsr);
		btn_jsr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(add_cg_Activity.this, ListView_wdxj_send_dbsy_Activity.class);
				// onActivityResult does not check the request code, so any OK result is read as a
				// receiver pick.
				startActivityForResult(intent, PICK_RECEIVER);
			}
		});

		Button btnHelp = (Button) this.findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					showAlert("       ●您发送查岗指令经过如下流程：\n"
							+ "       ●消息到达服务器（立即）；\n"
							+ "       ●送达手机(有先有后，有些人可能立即送达，而有些人可能会十几分钟才送达，手机网络差时，时间更长)；\n"
							+ "       ●到达手机后，震动、声音告警（从这一刻起<注意：不是从您发送消息的时间开始>，计算回复时限，比如5分钟内）；\n"
							+ "       ●送达手机的时间，无论多长，是不计入回复时限的，所以，要求每个员工的回复时限，是不一样的。比如，您对a、b两个员工同时查岗，要求5分钟内回复，如果系统在1分钟内送达了a员工的手机（发送后1分钟就开始告警了），则a员工必须在领导发送查岗的（1分钟＋5分钟＝）6分钟内回复，如果b员工送达的时间是12分钟（12分钟后才告警），则b员工的回复时限，就是你发送查岗后的（12+5=）17分钟内；\n"
							+ "       ●如果送达手机前，员工进入待办消息查看了本消息（主动从服务器取回消息），则系统认为员工已经知晓，不再告警，相应的，回复时限会提前到他查看消息的这个时刻，也就是说，从他查看消息的这一刻起，5分钟内回复。例如，前面的b员工，如果a员工收到查岗，于6分钟后，告诉b员工领导查岗了，这时b员工尚未告警，于是他查看了待办消息，系统会在他查看消息的这一刻起，计算回复时限（6+5）＝11分钟（而不是原来的17分钟）；\n"
							+ "       ●注意：当多个员工在一起时，查岗消息到达手机，有早有晚，晚的人会误以为自己的手机不告警，或自己知道的比别人晚，这不公平，提醒员工仔细理解上面几条就行（员工进入待办消息，点击“帮助”）。\n"
							+ "\n" + "如下情况，可能导致无法送达手机：\n" + "（1）手机网络差；\n" + "（2）员工未打卡上班；\n"
							+ "（3）手机禁止业务掌中宝发送通知；\n" + "（4）定位轨迹不正常，本软件在手机中会停止运行，查岗消息自然就无法送达手机了；\n" + "（5）手机铃声音量过小可能听不到。");
				} catch (Exception ignored) {
				}
			}
		});
	}

	/* 监听查岗方式 */
	class MySpinner_fsfw_selclIstener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			// sp_arr and sp_value are parallel by index. For example, pos 1 sends FSFW "1" and
			// stores the label "查选定人的直接下级（选择）" for CG_FW.
			fsfw = sp_arr[pos];
			cg_fw2 = sp_value[pos];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	// 取得JSR用户名
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// A cancelled pick returns here and keeps any earlier receiver and button text.
		if (resultCode != RESULT_OK) {
			return;
		}
		// "name" is the value sent as JSR_NAME. "name_s" is only shown on the button and used as
		// the first part of CG_FW.
		JSR_NAME = data.getStringExtra("name");
		String JSR_NAME1 = data.getStringExtra("name_s");

		btn_jsr.setText("选定：" + JSR_NAME1);

		cg_fw1 = JSR_NAME1;

	}

	class MySpinner_fk_time_selclIstener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			// For pos 2, fk_time becomes "30". With the box checked, the text becomes
			// "要求:30分钟内回复（选择）,要照片。".
			fk_time = sp_time_arr[pos];
			sp_time_value_str = sp_time_value[pos];
			if (cbox.isChecked()) {
				msg.setText(sp_time_value_str + ",要照片。");
			} else {
				msg.setText(sp_time_value_str + "。");
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	class MySpinner_sx_time_selclIstener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			// The codes 60, 180 and 300 pair by index with the 1-, 3- and 5-hour labels.
			sx_time = sp_sx_time_arr[pos];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Each code array must keep the same length and order as its label array. The listeners index
	 * both with the same position.
	 */
	private static String sp_arr[] = { "0", "1", "5" };
	private static String sp_value[] = { "只查选定的人（选择）", "查选定人的直接下级（选择）", "查选定人下属所有员工（选择）" };

	private static String sp_time_arr[] = { "5", "10", "30" };
	private static String sp_time_value[] = { "要求:5分钟内回复（选择）", "要求:10分钟内回复（选择）", "要求:30分钟内回复（选择）" };

	private static String sp_sx_time_arr[] = { "60", "180", "300" };
	private static String sp_sx_time_value[] = { "1小时内未送达失效（选择）", "3小时内未送达失效（选择）", "5小时内未送达失效（选择）" };

	private String makeEntity() {

		// The session token is read from the shared settings file. If none is stored, an empty
		// Msession is sent.
		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences("SETTING_PREF",
				Activity.MODE_MULTI_PROCESS);
		String Msession = mySharedPreferences.getString("Msession", "");
		StringBuilder sb = new StringBuilder();

		// The body starts with "&" and joins key=value pairs. Only MSG goes through Uri.encode, so
		// characters such as '&' in the message cannot split fields.
		sb.append("&Msession=").append(Msession);
		sb.append("&CZ=ADD_CG_MSG");
		sb.append("&JSR_NAME=" + JSR_NAME);

		sb.append("&FSFW=" + fsfw);
		sb.append("&FK_TIME=" + fk_time);
		sb.append("&SX_TIME=" + sx_time);
		// CG_FW has the form "<receiver> - <scope label>". Before any pick, cg_fw1 is empty,
		// giving " - 只查选定的人（选择）".
		sb.append("&CG_FW=" + cg_fw1 + " - " + cg_fw2);

		// Line breaks are removed from both boxes, and the texts are joined with no separator
		// before encoding.
		sb.append("&MSG=" + Uri.encode(msg.getText().toString().replaceAll("\n", "") + fj_msg.getText().toString().replaceAll("\n", "")));

		if (cbox.isChecked()) {
			sb.append("&PIC_FLAG=1");
		} else {
			sb.append("&PIC_FLAG=0");
		}

		if (cbox1.isChecked()) {
			sb.append("&SB_FLAG=1");
		} else {
			sb.append("&SB_FLAG=0");
		}

		return sb.toString();
	}

	private boolean validate() {
		// Only the main message is checked, and fj_msg may be empty. Text made only of line breaks
		// counts as empty, but spaces pass.
		if (msg.getText().toString().replaceAll("\n", "").length() < 1) {
			try {
				showAlert("内容不能空！");
			} catch (Exception ignored) {
			}
			return false;
		}

		return true;
	}

	private void submit() {
		// The indicator is shown here and hidden by the Handler once the worker reports back.
		setProgressBarIndeterminateVisibility(true);
		Thread th = new Thread() {
			@Override
			public void run() {
				// The address is the configured scheme plus the server host from config, followed
				// by the fixed page path.
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_daibanshiyi.jsp";
				String entity = makeEntity();
				Message msg = new Message();
				try {
					result = config.httpPOST(url, entity);
					// Only a reply starting with "ok:" counts as success. A null or any other
					// reply is shown as-is under code 2, and an exception gives code 3 with the
					// net_err text.
					if (result != null && result.startsWith("ok:")) {
						msg.what = 4;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 3;
				}
				// The worker never touches dialogs or finish directly. It hands the outcome to the
				// main-thread Handler instead.
				zzb_Handler.sendMessage(msg);
			}
		};
		th.start();
	}

	private void showAlert(String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by back or outside taps. The OK button only closes it.
		builder.setMessage(mess).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	static final String MY_CAMERA_NAME = "Camera_pic_name";

	protected void onPause() {
		super.onPause();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		// Clears the picture name stored under key "Camera_pic_name" in the preference file of the
		// same name. commit writes it synchronously before super.onDestroy.
		SharedPreferences settings = getApplicationContext().getSharedPreferences(MY_CAMERA_NAME,
				Activity.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Camera_pic_name", "");
		editor.commit();

		super.onDestroy();
	}

}
