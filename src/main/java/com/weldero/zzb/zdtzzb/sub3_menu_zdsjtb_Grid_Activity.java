/*
 * Shows the on-site menu grid for a single customer visit and records when that visit starts and
 * ends. onCreate reads the settings and the customer extras, then reconciles the stored visit
 * state in the SELECT_TIME preferences against the customer being opened. show() builds the grid
 * cells from the feature switches, and ItemClickListener either opens another screen or calls
 * set_bf_start_end. set_bf_start_end posts the start or end to the server on a worker thread. Its
 * result reaches zzb_Handler, which re-reads START and END from the preferences and rebuilds the
 * grid. Every back path asks for confirmation only when a visit was started but not yet ended.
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
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class sub3_menu_zdsjtb_Grid_Activity extends Activity {
	private Button   cancelBtn, tmBtn;
	private ImageView img, edit_tishi;
	private TextView text_view;
	private Handler zzb_Handler;
	/**
	 * Largest allowed distance, in metres, to the customer for the gated menu items. show() loads
	 * it from the preferences with a default of 100; a value of 0 or less turns the gate off.
	 */
	int BFJL = 0;
	private String jl_kh, kh_name, kh_code, la, lo, kh_la, kh_lo, tm_str;
	/**
	 * Set from the LXJL extra. It stays null when that extra is absent, and only then can the
	 * distance gate block a click.
	 */
	String lxjl = "";
	private LinearLayout layout_2;
	/**
	 * Index into shuzi_flag for the middle cells. It is never changed in the shown code, so those
	 * cells always get the first state image.
	 */
	int xx = 0;
	// 上方的数字变化标志
	int[] shuzi_flag = { R.drawable.kun, R.drawable.duihaom };
	/**
	 * FLAG is set to "0" or "1" just before set_bf_start_end runs. result holds the raw server
	 * reply, which the worker thread may rewrite before zzb_Handler reads it.
	 */
	String err_msg = "", result = "", FLAG = "-0", XDD_FS_FLAG = ""; //0 开始 1结束
	/**
	 * START and END mirror KH_BF_START and KH_BF_END as 0 or 1, because show() uses them as
	 * indexes into the two-entry shuzi_flag array. BB comes from the preferences, and the sales
	 * cells need it to be 1 or 5.
	 */
	int START = 0, END = 0, BB = 0;
	/**
	 * Start time saved by a successful start. It is sent back to the server when the visit is
	 * ended, and a new start clears it.
	 */
	String KH_BF_START_TIME = "";
	String WDMC = "网点";
	String SPD_MENU_MC = "审批单"; //审批单title

	// 用于生成HashMap，装配SimpleAdapter
	ArrayList<HashMap<String, Object>> lstImageItem;

@Override
public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sub3_menu_zdsjtb_grid_activity);

		// 记录当前程序名，用于获取错误信息
		config.err_program = "sub3_menu_zdsjtb_Grid_Activity.java";

		// Pads the root content view by the system bar insets so the layout does not sit under the
		// status or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(
				findViewById(android.R.id.content), (v, insets) -> {
					Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
					return insets;
				});

		//左
		Button title_left = findViewById(R.id.title_left);
		title_left.setOnClickListener( new Button.OnClickListener(){
			public void onClick(View v) {

				// Only a visit that was started but not ended asks for confirmation. Here "退出"
				// finishes the screen and "不退" leaves it open; every other state finishes at once.
				if (START == 1) {
					if (END == 0) {
						new AlertDialog.Builder(sub3_menu_zdsjtb_Grid_Activity.this)
							.setTitle("提示")
							.setMessage("您尚未《结束走访》，现在退出会导致 此 " + WDMC + " 的开始和结束时长无效。要真的退出吗？")
							.setPositiveButton("退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.setNeutralButton("不退", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create()
							.show();
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
 			});

		//中
		Button title_center = findViewById(R.id.title_center);
		title_center.setText("现场菜单");

		//右
		Button title_right = findViewById(R.id.title_right);
		title_right.setOnClickListener( new Button.OnClickListener(){
			public void onClick(View v) {
			}
			});

		//保存数据共享参数 --------------------------------------------------------------------------
		SharedPreferences share = config.context.getSharedPreferences("SETTING_PREF",
			Context.MODE_MULTI_PROCESS);

		// WDMC is the display word for a customer site and is put into the dialog and help texts.
		// XDD_FS_FLAG equal to "1" hides the in-sale products cell in show().
		WDMC=share.getString("WDMC","客户");
		XDD_FS_FLAG=share.getString("XDD_FS_FLAG","0");
		BB=share.getInt("BB",0);
		SPD_MENU_MC=share.getString("SPD_MENU_MC", "审批单");

		Intent fromIntent = getIntent();
		String FROM_FORM = fromIntent.getStringExtra("from");
		lxjl = fromIntent.getStringExtra("LXJL");
		la = fromIntent.getStringExtra("la");
		lo = fromIntent.getStringExtra("lo");
		kh_lo = fromIntent.getStringExtra("kh_lo");
		kh_la = fromIntent.getStringExtra("kh_la");
		kh_code = fromIntent.getStringExtra("kh_code");
		kh_name = fromIntent.getStringExtra("kh_name");
		jl_kh = fromIntent.getStringExtra("jl_kh");
		String jh_msg = fromIntent.getStringExtra("jh_msg"); //计划 备注说明

		// The distance shown is the jl_kh extra as passed in; the click gate later parses this
		// same string as an integer number of metres.
		setTitle(kh_name + " - 距离：" + jl_kh + "米");

		//取开始走访与结束走访状态 ---------------------------------------------------------------------
		SharedPreferences selectTimePrefs = config.context.getSharedPreferences("SELECT_TIME",
				Context.MODE_MULTI_PROCESS);

		// KH_NAME holds the customer code whose visit state is stored, and KH_NAME_S holds that
		// customer's name for the warning text.
		START = selectTimePrefs.getInt("KH_BF_START", 0);
		END = selectTimePrefs.getInt("KH_BF_END", 0);
		String jhData = selectTimePrefs.getString("KH_NAME", "");
		String jhDataName = selectTimePrefs.getString("KH_NAME_S", ""); //计划锁定的客户名称
		// Only a different customer with a finished visit is reset silently. A different customer
		// with an open visit raises the warning below. The same customer keeps its stored state,
		// so a visit can continue after reopening this screen.
		if (!jhData.equals(kh_code) && START == 1 && END == 1) { //初始化，不占用！
			selectTimePrefs.edit().putString("KH_NAME", kh_code).putInt("KH_BF_START", 0)
					.putInt("KH_BF_END", 0).commit();
			START = 0; END = 0;
		} else if (!jhData.equals(kh_code) && START == 1 && END == 0) { //警告！
			// The positive button is labelled cancel and closes the screen. The neutral button
			// confirms, drops the other customer's open visit, claims the state for this customer,
			// and redraws the grid.
			new AlertDialog.Builder(sub3_menu_zdsjtb_Grid_Activity.this)
					.setTitle("提示")
					.setMessage("《" + jhDataName + "》尚未结束走访，您现在要开始走访《" + kh_name + "》，会导致 《" + jhDataName + "》 的走访时长失效。要确定开始新的走访吗？")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							config.context.getSharedPreferences("SELECT_TIME", Context.MODE_MULTI_PROCESS).edit()
									.putString("KH_NAME", kh_code)
									.putInt("KH_BF_START", 0).putInt("KH_BF_END", 0)
									.commit();
							START = 0; END = 0;
							// Redraws the grid so that the start and end cells show the cleared
							// state; onCreate has already drawn it once before the user answers.
							show();
						}
					})
					.create()
					.show();
		}

		//提交结果
		err_msg = getString(R.string.net_err).toString(); //取字符串
		// Handler is built on the thread that runs onCreate, so the worker thread's messages are
		// handled there. The what values are 1 for an accepted reply, 2 for a reply the server
		// rejected, and 3 for a failed request.
		zzb_Handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				setProgressBarIndeterminateVisibility(false);
				if (msg.what == 1) {
					// Re-reads the state the worker thread committed, then rebuilds the grid so
					// the start and end cells show it.
					START = selectTimePrefs.getInt("KH_BF_START", 0);
					END = selectTimePrefs.getInt("KH_BF_END", 0);
					show();
					// A reply of plain "ok:" (three characters or fewer) gets only a toast; a
					// longer reply is shown in full in a dialog.
					if (result.length() <= 3) {
						Toast.makeText(getApplicationContext(),
								"正确登记", Toast.LENGTH_LONG).show();
					} else {
						try {
							showAlert(result);
						} catch (Exception ee) {
						}
					}
				} else if (msg.what == 2) {
					try {
						showAlert(result);
					} catch (Exception ee) {
					}
				} else if (msg.what == 3) {
					try {
						// The network error text is joined to result, which by then has the
						// exception text appended.
						showAlert(err_msg + "******" + result);
					} catch (Exception ee) {
					}
				}
				return true;
			}
		});

		//设置计划备注说明框
		if (jh_msg != null && jh_msg.length() > 0) {
			TextView jh_msg_tv = findViewById(R.id.jh_msg);
			jh_msg_tv.setVisibility(View.VISIBLE);
			jh_msg_tv.setText(jh_msg);
		}


		//**********底部按钮代码*************************************开始********************************

		ImageButton system_back_button = findViewById(R.id.system_back_button);
		system_back_button.setOnClickListener(new ImageButton.OnClickListener() {  //退出
			public void onClick(View v) {

				// Same confirmation rule as the title back button.
				if (START == 1) {
					if (END == 0) {
						new AlertDialog.Builder(sub3_menu_zdsjtb_Grid_Activity.this)
								.setTitle("提示")
								.setMessage("您尚未《结束走访》，现在退出会导致 此 " + WDMC + " 的开始和结束时长无效。要真的退出吗？")
								.setPositiveButton("退出", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								})
								.setNeutralButton("不退", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.create()
								.show();
					} else {
						finish();
					}
				} else {
					finish();
				}

			}
		});

		ImageButton system_wo_button = findViewById(R.id.system_wo_button);
		//设置底部按钮背景
		system_wo_button.setBackgroundResource(R.drawable.kun);

		system_wo_button.setOnClickListener(new ImageButton.OnClickListener() {  //我
			public void onClick(View v) {
			}
		});

		//*****************调用帮助文本代码*************************开始
		ImageButton system_help_button = findViewById(R.id.system_help_button);
		system_help_button.setOnClickListener(new ImageButton.OnClickListener() {  //帮助
			public void onClick(View v) {

				LayoutInflater help_inflater = LayoutInflater.from(sub3_menu_zdsjtb_Grid_Activity.this);
				final View view = help_inflater.inflate(R.layout.help_dialog_msg, null);

				TextView help_msg = view.findViewById(R.id.sys_help_msg1);
				// Both help texts are built on each click, with WDMC filled in at that time.
				help_msg.setText("       本功能查看和提报当日" + WDMC + "信息。\n       ●在销品管理：设置本" + WDMC + "在销哪些产品；\n       ●进销存数据：提报在销品的相关数据；\n       ●现场记录：填写走访" + WDMC + "的相关记录；\n       ●调整计划：安排、或调整走访" + WDMC + "的时间；\n       ●销售记录一、销售记录二完成销售数据的上报，两个方法不同但功能一致，按一种方式操作即可；\n       ●这里提交的，都是与具体店面或客户相关的数据和信息。");

				help_msg = view.findViewById(R.id.sys_help_msg2);
				help_msg.setText("操作提示：\n       ●只能修改当日记录。\n\n地下商超等无网络时的操作：\n       ●乘有网时完成三个步骤：\n       （1）登录系统；\n       （2）现场记录：点击接下来要走访的客户；\n       （3）进入现场记录（系统会自动记录客户及要填写的资料）。\n       ●之后，可退出到主菜单。\n       ●如距离客户太远，用“联系记录”完成如上三步；\n       ●到达客户，正常操作，如无网络，系统会直接显示最近选择的客户；\n       ●无网络时，开启GPS并点击“重新定位”；\n       ●点击客户、现场记录，显示走访列表；\n       ●完成工作，逐条拍照、保存为待传；\n       ●逐个填写资料“暂存手机”；\n       ●只要不退出系统，如上步骤可重复操作；\n       ●网络恢复后回主菜单上传所有照片；\n       ●文字资料系统会自动上传。\n（请依此提示通过自行关闭网络熟悉操作）");

				new AlertDialog.Builder(sub3_menu_zdsjtb_Grid_Activity.this)
						.setTitle("帮助信息")
						.setView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create()
						.show();

			}
		});
		//*****************调用帮助文本代码*************************结束

		//**********底部按钮代码*************************************结束********************************

	show();

}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ignores auto-repeat so that holding the key opens only one dialog. The return value is
		// false in every path.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (START == 1) {
				if (END == 0) {
					new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("您尚未《结束走访》，现在退出会导致 此 " + WDMC + " 的开始和结束时长无效。要真的退出吗？")
							.setPositiveButton("退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.setNeutralButton("不退", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create()
							.show();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
		return false;
	}
@SuppressWarnings("unchecked")
private void show() {
	GridView gridView = (GridView) findViewById(R.id.GridView01);

	// Each call builds a new list and a new adapter, so redrawing replaces all cells instead of
	// updating them.
	lstImageItem = new ArrayList<HashMap<String, Object>>();
	HashMap<String, Object> map = new HashMap<String, Object>();

	SharedPreferences share = config.context.getSharedPreferences("SETTING_PREF",
			Context.MODE_MULTI_PROCESS);

	String user_lb = share.getString("user_lb", "");
	String ZT = share.getString("zt", "");
	String ywy_code = share.getString("code", "");
	String SJTB_FS = share.getString("SJTB_FS", "");
	
	// Loaded here as well as read by the click gate, so the gate uses the value from the latest
	// redraw.
	BFJL = share.getInt("BFJL",100);

	// i counts the cells placed so far and picks each cell's colour. Using i % 12 keeps the index
	// inside these twelve entries.
	int[] icons = new int[] { R.drawable.color_1, R.drawable.color_2, R.drawable.color_3, R.drawable.color_4, R.drawable.color_5, R.drawable.color_6, R.drawable.color_7, R.drawable.color_8, R.drawable.color_9, R.drawable.color_10, R.drawable.color_11, R.drawable.color_12 };
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.menu_zf_1);// 添加图像资源的ID
		map.put("ItemImageN", icons[0]);// 添加图像资源的ID
		map.put("ItemText", "开始走访");
		// The start cell's state image follows START: index 0 before a visit has started, index 1
		// after.
		map.put("shuzi_flag", shuzi_flag[START]);
		lstImageItem.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImageN", icons[1]);// 添加图像资源的ID
		map.put("ItemImage", R.drawable.x_menu_5);// 添加图像资源的ID
		map.put("ItemText", "现场记录");
		map.put("shuzi_flag", shuzi_flag[xx]);
		lstImageItem.add(map);

		int i = 2;

		// Each character of ZYB_GN_SET is a "1"/other switch, and a missing character counts as
		// "1". Example: "10" gives switch 1 = "1" and switch 2 = "0", so the order cell shows and
		// the sales section is skipped.
		String ZYB_GN_SET = share.getString("ZYB_GN_SET", "");
		String ZYB_GN_SET_1, ZYB_GN_SET_2, ZYB_GN_SET_3, ZYB_GN_SET_4;
		if (ZYB_GN_SET.length() > 0) {
			ZYB_GN_SET_1 = ZYB_GN_SET.substring(0, 1);
		} else {
			ZYB_GN_SET_1 = "1";
		}
		if (ZYB_GN_SET.length() > 1) {
			ZYB_GN_SET_2 = ZYB_GN_SET.substring(1, 2);
		} else {
			ZYB_GN_SET_2 = "1";
		}
		if (ZYB_GN_SET.length() > 2) {
			ZYB_GN_SET_3 = ZYB_GN_SET.substring(2, 3);
		}
		if (ZYB_GN_SET.length() > 3) {
			ZYB_GN_SET_4 = ZYB_GN_SET.substring(3, 4);
		}

		// 是否显示： 在销品 产品字段设置为1 显示到走访
		if (!XDD_FS_FLAG.equals("1") & (ZYB_GN_SET_1.equals("1") || ZYB_GN_SET_2.equals("1"))) {
			// Added only when XDD_FS_FLAG is not "1" and at least one of the first two switches is
			// "1".
			map = new HashMap<String, Object>();
			map.put("ItemImageN", icons[2]);// 添加图像资源的ID
			map.put("ItemImage", R.drawable.x_menu_59);// 添加图像资源的ID
			map.put("ItemText", "在销品管理");
			map.put("shuzi_flag", shuzi_flag[xx]);
			lstImageItem.add(map);
			i = i+1;
		}

		if (ZYB_GN_SET_1.equals("1")) {
			map = new HashMap<String, Object>();
			map.put("ItemImageN", icons[i % 12]);// 添加图像资源的ID
			map.put("ItemImage", R.drawable.x_menu_4);// 添加图像资源的ID
			map.put("ItemText", "下订单");
			map.put("shuzi_flag", shuzi_flag[xx]);
			lstImageItem.add(map);
			i = i + 1;
		}

		// SJTB_FS picks which sales cells appear: "1" gives two, "2" gives two, "3" gives all
		// four, and any other value gives the single stock-data cell. i moves on by the number of
		// cells added. Example: with all sections on and "3", i goes from 4 to 8, so the plan cell
		// uses icons[8].
		if (ZYB_GN_SET_2.equals("1") &(BB==1 || BB==5)) {
			if (SJTB_FS.equals("1")) {
				map = new HashMap<String, Object>();
				map.put("ItemImageN", icons[i % 12]);// 添加图像资源的ID
				map.put("ItemImage", R.drawable.x_menu_24);// 添加图像资源的ID
				map.put("ItemText", "单件销售二");
				map.put("shuzi_flag", shuzi_flag[xx]);
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				map.put("ItemImageN", icons[(i + 1) % 12]);// 添加图像资源的ID
				map.put("ItemImage", R.drawable.x_menu_26);// 添加图像资源的ID
				map.put("ItemText", "单件销售三");
				map.put("shuzi_flag", shuzi_flag[xx]);
				lstImageItem.add(map);
				i = i + 2;
			} else if (SJTB_FS.equals("2")) {
				map = new HashMap<String, Object>();
				map.put("ItemImageN", icons[i % 12]);// 添加图像资源的ID
				map.put("ItemImage", R.drawable.x_menu_39);// 添加图像资源的ID
				map.put("ItemText", "销售记录一");
				map.put("shuzi_flag", shuzi_flag[xx]);
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				map.put("ItemImageN", icons[(i + 1) % 12]);// 添加图像资源的ID
				map.put("ItemImage", R.drawable.x_menu_40);// 添加图像资源的ID
				map.put("ItemText", "销售记录二");
				map.put("shuzi_flag", shuzi_flag[xx]);
				lstImageItem.add(map);
				i = i + 2;
			} else if (SJTB_FS.equals("3")) {
				map = new HashMap<String, Object>();
				map.put("ItemImageN", icons[i % 12]);// 添加图像资源的ID
				map.put("ItemImage", R.drawable.x_menu_24);// 添加图像资源的ID
				map.put("ItemText", "单件销售二");
				map.put("shuzi_flag", shuzi_flag[xx]);
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				map.put("ItemImageN", icons[(i + 1) % 12]);// 添加图像资源的ID
				map.put("ItemImage", R.drawable.x_menu_26);// 添加图像资源的ID
				map.put("ItemText", "单件销售三");
				map.put("shuzi_flag", shuzi_flag[xx]);
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				map.put("ItemImageN", icons[(i + 2) % 12]);// 添加图像资源的ID
				map.put("ItemImage", R.drawable.x_menu_39);// 添加图像资源的ID
				map.put("ItemText", "销售记录一");
				map.put("shuzi_flag", shuzi_flag[xx]);
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				map.put("ItemImageN", icons[(i + 3) % 12]);// 添加图像资源的ID
				map.put("ItemImage", R.drawable.x_menu_40);// 添加图像资源的ID
				map.put("ItemText", "销售记录二");
				map.put("shuzi_flag", shuzi_flag[xx]);
				lstImageItem.add(map);
				i = i + 4;
			} else {
				map = new HashMap<String, Object>();
				map.put("ItemImageN", icons[i % 12]);// 添加图像资源的ID
				map.put("ItemImage", R.drawable.x_menu_62);// 添加图像资源的ID
				map.put("ItemText", "进销存数据");
				map.put("shuzi_flag", shuzi_flag[xx]);
				lstImageItem.add(map);
				i = i + 1;
			}
		}

		// The plan adjustment, approval and end cells are always added, so the grid has at least
		// five cells.
		map = new HashMap<String, Object>();
		map.put("ItemImageN", icons[i % 12]);// 添加图像资源的ID
		map.put("ItemImage", R.drawable.x_menu_64);// 添加图像资源的ID
		map.put("ItemText", "计划调整");
		map.put("shuzi_flag", shuzi_flag[xx]);
		lstImageItem.add(map);

		// The label comes from SPD_MENU_MC in the preferences. This cell has no shuzi_flag value.
		map = new HashMap<String, Object>();
		map.put("ItemImageN", icons[(i + 1) % 12]);// 添加图像资源的ID
		map.put("ItemImage", R.drawable.x_menu_67);// 添加图像资源的ID
		map.put("ItemText", SPD_MENU_MC);
		lstImageItem.add(map);
		i = i + 2;

		// The end cell's state image follows END, just as the start cell follows START.
		map = new HashMap<String, Object>();
		map.put("ItemImageN", icons[i % 12]);// 添加图像资源的ID
		map.put("ItemImage", R.drawable.menu_zf_2);// 添加图像资源的ID
		map.put("ItemText", "结束走访");
		map.put("shuzi_flag", shuzi_flag[END]);
		lstImageItem.add(map);

	SimpleAdapter saImageItems = new SimpleAdapter(this,
			lstImageItem,// 数据来源
			R.layout.night_item,// night_item的XML实现

			// 动态数组与ImageItem对应的子项
			new String[] { "ItemImage",  "shuzi_flag","ItemText", "ItemImageN"},

			// ImageItem的XML文件里面对应的控件ID
			new int[] { R.id.ItemImage, R.id.shuzi_flag, R.id.ItemText, R.id.ItemImageN});
	// 添加并且显示
	gridView.setAdapter(saImageItems);
	// 添加消息处理
	gridView.setOnItemClickListener(new ItemClickListener());
}

	/**
	 * Handles grid clicks by matching the cell's label text. The label chooses what happens, so
	 * renaming a cell in show() also means changing it here.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			String form = (String) item.get("ItemText");
			// In-sale products, order and plan adjustment are exempt from the distance gate.
			if (form.equals("在销品管理") || form.equals("下订单") || form.equals("计划调整")) {
			} else {
				if (BFJL > 0) {
					// Blocks the click when the customer is farther than BFJL and no LXJL extra
					// came in. Example: BFJL 100, jl_kh "250" and lxjl null shows the toast. jl_kh
					// must parse as an integer once this line is reached.
					if (Integer.parseInt(jl_kh) > BFJL & lxjl == null) {
						Toast.makeText(getApplicationContext(),
								"必须在" + BFJL + "m之内", Toast.LENGTH_LONG).show();
						return;
					}
				}
			}

			Intent intent = new Intent();
			// These labels only show a toast with the label and go no further.
			if (form.equals("销售记录一")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("销售记录二")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("信息上报")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("单件销售一")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("单件销售二")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("单件销售三")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("销量上报")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("拍摄照片")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("销售上报")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("在销品管理")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("下订单")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("进销存数据")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("销量统计")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else if (form.equals("现场记录")) {
				intent.setClass(sub3_menu_zdsjtb_Grid_Activity.this,
						ywy_bfjl_Activity.class);
				intent.putExtra("form", form);
				intent.putExtra("la", la);
				intent.putExtra("lo", lo);
				intent.putExtra("kh_la", kh_la);
				intent.putExtra("kh_lo", kh_lo);
				intent.putExtra("KH_CODE", kh_code);
				intent.putExtra("kh_name", kh_name);
				intent.putExtra("jl_kh", jl_kh);
				intent.putExtra("LXJL", lxjl);
				// Passes the current and customer coordinates on, with request code 1.
				startActivityForResult(intent, 1);
				return;
			} else if (form.equals("开始走访")) {
				// Start and end share one routine, and FLAG tells it which to send.
				FLAG="0";
				set_bf_start_end();
				return;
			} else if (form.equals("结束走访")) {
				FLAG="1";
				set_bf_start_end();
				return;
			}  else if (form.equals("计划调整")) {
				SharedPreferences share =config.context.getSharedPreferences(
						"SETTING_PREF",Context.MODE_MULTI_PROCESS);
				String ywy_name=share.getString("user_name", "");
				intent.setClass(sub3_menu_zdsjtb_Grid_Activity.this,
						list_ywy_zf_jh_kh_xg_Activity.class);
				intent.putExtra("form", form);
				intent.putExtra("ywy_name", ywy_name);
				intent.putExtra("KH_CODE", kh_code);
				intent.putExtra("kh_name", kh_name);
				startActivity(intent);
				return;
			} else if (form.equals(SPD_MENU_MC)) {
				intent.setClass(sub3_menu_zdsjtb_Grid_Activity.this,
						ListView_sbsp_Activity.class);
				intent.putExtra("form", form);
				intent.putExtra("bz", "1");
				intent.putExtra("la", la);
				intent.putExtra("lo", lo);
				intent.putExtra("kh_la", kh_la);
				intent.putExtra("kh_lo", kh_lo);
				intent.putExtra("KH_CODE", kh_code);
				intent.putExtra("kh_name", kh_name);
				intent.putExtra("jl_kh", jl_kh);
				startActivity(intent);
				return;
			} else if (form.equals("计划管理1")) {
				Toast.makeText(getApplicationContext(), form + "被注释",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				Toast.makeText(
						getApplicationContext(),
						"新增功能，近期开通！", Toast.LENGTH_LONG).show();
				return;
			}
		}
	}

	//******************开始走访********************
	private	void set_bf_start_end(){
		// Reads the latest stored state rather than trusting the fields, because another screen or
		// process may have changed it.
		SharedPreferences selectTimePrefs = config.context.getSharedPreferences("SELECT_TIME",
				Context.MODE_MULTI_PROCESS);

		START=selectTimePrefs.getInt("KH_BF_START",0);
		END=selectTimePrefs.getInt("KH_BF_END",0);
		KH_BF_START_TIME=selectTimePrefs.getString("KH_BF_START_TIME","");

		// Ending a visit that was never started stops here with a toast. A start clears the saved
		// start time, so it sends an empty value, while an end sends the time saved by the last
		// start.
		if (FLAG.equals("1") && START==0) {
			Toast.makeText(getApplicationContext(), "尚未：" + "开始走访", Toast.LENGTH_LONG).show();
			return;
		} else if (FLAG.equals("0")) {
			KH_BF_START_TIME ="";//开始上报时间值清空
		}

		// flag is a copy of FLAG, so the worker thread sees the value from the time of the call.
		final String flag = FLAG;
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				SharedPreferences share =config.context.getSharedPreferences("SETTING_PREF",
						Context.MODE_MULTI_PROCESS);

				String savedStartTime = "";
				String msession = share.getString("Msession", "");
				String serverurl = config.http_https + config.get_ZDT_SERVER(getApplicationContext());
				String url = serverurl + "/zdt/zzb_ml2.jsp?Msession=" + msession;
				// The request names the customer by kh_code and carries the operation, the flag
				// and the saved start time as query parameters.
				url += "&CZ=SET_BF_TIME" + "&FLAG=" + flag + "&KH_NAME=" + kh_code + "&KH_BF_START_TIME=" + KH_BF_START_TIME;

				try {
					result = config.httpPOST(url, "");

					// Any reply starting with "ok:" is taken as accepted. startTime is whatever
					// follows "ok:", unless "time=" appears.
					if (result.startsWith("ok:")) {
						msg.what = 1;
						// 服务器返回的开始时间
						String startTime;
						if (result.length() > 3) {
							startTime = result.substring(3);
						} else {
							startTime = "";
						}

						// When "time=" appears after position 0, startTime becomes the text after
						// the first "=" in the reply. result is rewritten into the guidance
						// message, which shows the part after the first "-". Example: a reply
						// "ok:time=A-B" gives startTime "A-B" and a message that shows "B".
						if ( result.indexOf("time=")>0 ) {
							startTime = result.substring(result.indexOf("=")+1);
							result = "ok:从 " + startTime.substring(startTime.indexOf("-")+1) + " 开始走访" +
									"\n必须当日结束走访，否则，走访时长无效。" +
									"开始之后，请按“现场记录”的要求，逐个完成每项工作，最后“结束走访”，" +
									"完成在此 " + WDMC + " 处的全部工作。" +
									"\n\n时长计算有两种方式：" +
									"\n（1）点击开始－结束之间的时间；" +
									"\n（2）不点开始与结束，以提交《现场记录》第一条的时间为开始时间，" +
									"最后一条的时间为结束时间。" +
									"\n\n两种方法都行，请自行选择一种。";
						}

						//修改记录与全局变量一致
						SharedPreferences selectTimePrefs = config.context.getSharedPreferences("SELECT_TIME",
								Context.MODE_MULTI_PROCESS);
						// A start stores START=1, END=0 and the server's start time. An end stores
						// START=1, END=1 and an empty start time. The record is then claimed for
						// kh_code and kh_name.
						START=0; if(flag.equals("0")) START=1;
						END=0;if(flag.equals("1")) {
							START=1;END=1;
						} else {
							savedStartTime = startTime;//结束时上报时间值清空
						}

						selectTimePrefs.edit().putString("KH_NAME", kh_code)
								.putString("KH_NAME_S", kh_name)
								.putInt("KH_BF_START", START)
								.putString("KH_BF_START_TIME", savedStartTime)
								.putInt("KH_BF_END", END)
								.commit();
					}else{
						msg.what = 2;
					}
				} catch (Exception ee) {
					// Appends the exception text to whatever result held, which is later shown
					// after the network error text.
					result = result + ee;
					msg.what = 3;
				}
				// Exactly one message is sent per request, so the progress indicator is always
				// turned off by the handler.
				zzb_Handler.sendMessage(msg);
			}
		}.start();
	}

	private void showAlert(String msg) {//alert弹出窗
						// The dialog cannot be cancelled with back, so it closes only through its
						// button, which does nothing else.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								sub3_menu_zdsjtb_Grid_Activity.this);
						builder.setMessage(msg)
								.setCancelable(false)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {

											}
										});
						final AlertDialog alert = builder.create();
						alert.show();
					}
	//分析返回值的函数
	public String get_zd(String result, String zd_name){//提取返回字串中的字段值
		// Finds the field only when "&" comes right before its name, so a field at the very start
		// of the string is not found. Example: "a=1&kh=77&x=2" with "kh" skips past "&kh=" to
		// "77&x=2" and returns "77". A missing field returns null, and a last field is returned
		// trimmed.
		int iii = result.indexOf("&"+zd_name+"=");
		if( iii<0 ){ return null; }
		result=result.substring(iii+zd_name.length()+2);
		iii = result.indexOf("&");
		if( iii>=0 ){
			return result.substring(0,iii);
		}else{
			return result.trim();
		}
	}
}
