/*
 * Loads a list of attendance rows from the server on a worker thread and shows them in a ListView.
 * The Handler built in onCreate brings the outcome back to the thread that created it, where
 * addItem turns each "&KEY=value" line into a map in listItem. The YWY_NAME extra decides whether
 * the request names a person or asks for the caller's own list. Tapping a row opens a review
 * screen with startActivityForResult, and onActivityResult writes the returned review back into
 * the same row. Per-row buttons open a sign-in detail screen and, when the YG_SEE_WO_GJ preference
 * or the viewed person allows it, a track map.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class list_kq_rkq_Activity extends Activity {

	private ListView list=null;
	private ProgressBar pb = null;

	private int dqdq_no = 0;
	private int ceng = 1;
	/**
	 * Row maps for the ListView; the adapter holds this same ArrayList, so edits here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	private sp_MyAdapter_spgl listItemAdapter = null;
	private String caozuo_flag = "";
	private String CPLX_STR = "";
	private int iiii  = 0;
	String _lb;
	private String QSRQ = "";
	private String ZZRQ = "";
	private String YWY_NAME = "";
	private String name_s = "";

	String  err_msg = "";
	/**
	 * Written by the worker thread in get_addItem and read on the handler's thread after the
	 * message arrives.
	 */
	String result = "";
	private ArrayList<HashMap<String, Object>> listItem_kqjg = null;

	String Msession = "";
	String yg_see_wo_gj = "";
	String user_name = "";

	/**
	 * Static, so every instance shares these; onCreate rebuilds both from the KQJG preference each
	 * time.
	 */
	private static String sp_kq_arr[];
	private static String sp_kq_value[];

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.qiandao_listview_activity);

		config.err_program = "list_kq_rkq_Activity.java";


		// Pads the content view by the system bar insets so the layout is not drawn under the
		// status or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		// ***** ----- 顶部标题行 ----- *****
		Button title_left = (Button) this.findViewById(R.id.title_left);
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button title_center = (Button) this.findViewById(R.id.title_center);
		title_center.setText("此人考勤表");

		Button title_right = (Button) this.findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);

		SharedPreferences settings2 = getApplicationContext().getSharedPreferences(
				"SETTING_PREF", Context.MODE_MULTI_PROCESS);
		Msession = settings2.getString("Msession", "");
		user_name = settings2.getString("user_name", "");
		// Defaults to "0"; only the value "1" unlocks the track button for one's own records in
		// getView.
		yg_see_wo_gj = settings2.getString("YG_SEE_WO_GJ", "0");


		// ***** ----- 初始化接收参数 ----- *****
		Intent intent = getIntent();
		// A null YWY_NAME selects the WO_KAOQING_LIST request for the logged-in user instead of a
		// named person.
		_lb = intent.getStringExtra("_lb");
		YWY_NAME = intent.getStringExtra("YWY_NAME");
		name_s = intent.getStringExtra("name_s");
		QSRQ = intent.getStringExtra("QSRQ");
		ZZRQ = intent.getStringExtra("ZZRQ");
		// Without this, the concatenation in addItem's review line would print the text "null".
		if (name_s == null)
			name_s = "";

		err_msg = this.getString(R.string.net_err).toString();
		pb = (ProgressBar) this.findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		// what 1 parses the server rows, 2 shows the server's non-ok reply, 3 shows the network
		// error text; the progress bar is hidden in every case.
		zzb_Handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					addItem();
				} else if (msg.what == 2) {
					try {
						showAlert(result);
					} catch (Exception e) {}
				} else if (msg.what == 3) {
					try {
						showAlert(err_msg);
					} catch (Exception e) {}
				}
				pb.setVisibility(View.GONE);
				return true;
			}
		});

		// 考勤结果配置：各段以 ,^ 分隔，段内以逗号分隔
		String kq_2 = "";
		listItem_kqjg = new ArrayList<HashMap<String, Object>>();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("xjd_lb", Context.MODE_MULTI_PROCESS);
		kq_2 = settings.getString("KQJG", "");
		String kkk1 = "", kkk2 = "", kkk3="", kkk4="";
		// Example: "A,x,y,^B,z" gives the segments "A,x,y" and "B,z", which become kq_code "A"
		// with kq_msg "A\tx", and kq_code "B" with kq_msg "B\tz".
		while (kq_2.length()>0) {
			int i = kq_2.indexOf(",^");
			if (i>=0) {
				kkk1 = kq_2.substring(0, i);		// ,^分开每一段
				kq_2 = kq_2.substring(i+2);
			} else {
				kkk1 = kq_2;
				kq_2 = "";
			}
			// Segments of zero or one character, such as the empty tail after a trailing ",^", add
			// no entry.
			if (kkk1.length()>1) {
				i = kkk1.indexOf(",");
				if (i>=0) {
					kkk2 = kkk1.substring(0, i);
					kkk3 = kkk1.substring(i+1);
				} else {
					kkk2 = kkk1;
					kkk3 = "";
				}
				// kkk4 keeps only the second field, cut at its next comma if there is one; kkk3 is
				// then reused to hold the first field as the code.
				i = kkk3.indexOf(",");
				if (i>=0) {
					kkk4 = kkk3.substring(0, i);
					kkk3 = kkk2;
				} else {
					kkk4 = kkk3;
					kkk3 = kkk2;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("kq_code", kkk3);
				map.put("kq_msg", kkk3 +"\t"+kkk4);
				listItem_kqjg.add(map);
			}
		}
		// The two arrays are parallel: index i holds the code and the display text of the same
		// entry.
		sp_kq_arr = new String[ listItem_kqjg.size() ];
		sp_kq_value = new String[ listItem_kqjg.size() ];
		for (int  i=0;i<listItem_kqjg.size();i++) {
			sp_kq_arr[i] = listItem_kqjg.get(i).get("kq_code").toString();
			sp_kq_value[i] = listItem_kqjg.get(i).get("kq_msg").toString();
		}

		get_addItem();

	}

	private void get_addItem() {
		pb.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				String url = null;
				// Both requests pass Msession and the QSRQ/ZZRQ range from the intent; only the
				// named-person request adds NAME.
				if (YWY_NAME!=null)
					url = config.http_https
							+ config.get_ZDT_SERVER(getApplicationContext())
							+ "/zdt/zzb_ml3.jsp" +"?Msession="+Msession
							+ "&CZ=KAOQING_LIST&QSRQ="+QSRQ+"&ZZRQ="+ZZRQ+"&NAME="+YWY_NAME;
				else
					url = config.http_https
							+ config.get_ZDT_SERVER(getApplicationContext())
							+ "/zdt/zzb_ml3.jsp" +"?Msession="+Msession
							+ "&CZ=WO_KAOQING_LIST&QSRQ="+QSRQ+"&ZZRQ="+ZZRQ;
				Message msg1 = new Message();
				try {
					// The reply must begin with "ok:" to be treated as data; any other text is
					// shown as-is in an alert.
					result = config.httpPOST(url, "");
					if (result.startsWith("ok:")) {
						msg1.what = 1;
					} else {
						msg1.what = 2;
					}
				} catch (Exception e) {
					msg1.what = 3;
				}
				// The message is always sent, so the progress bar is always hidden again, whatever
				// the outcome.
				zzb_Handler.sendMessage(msg1);
			}
		}.start();
	}

	private Handler zzb_Handler;

	/**
	 * Removes rows from the end one at a time, notifying the adapter after each removal, until the
	 * list is empty.
	 */
	private void deleteItem() {
		int j = listItem.size();
		while (j > 0) {
			listItem.remove(j - 1);
			listItemAdapter.notifyDataSetChanged();
			j = listItem.size();
		}
	}

	private void addItem() {
		if (listItem != null)
			deleteItem();

		int cc=0, ii = 0, sh_count = 0;
		StringTokenizer fenxi = null;
		String read = "";
		String RQ = "", XROWID="";
		String BR_MYD="", SF_FEN="", SH_DATE="", SH_JIEGUO="", SH_JIEGUO_STR="", SP_SX="", SH_MSG="", SB_TIME="";

		try {
			// Reached from the handler only after an "ok:" reply, so this branch normally takes
			// the else path.
			if (!result.startsWith("ok:")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			} else {
				fenxi = new StringTokenizer(result, "\n");
				list = (ListView) findViewById(R.id.ListView01);
				listItem = new ArrayList<HashMap<String, Object>>();

				while (fenxi.hasMoreTokens()) {
					read = fenxi.nextToken();
					// Any line under 20 characters is skipped; the first line, which starts with
					// "ok:", is parsed like the others if it is long enough.
					if (read.length()<20)
						continue;

					// get_zd returns null for an absent key; a line without SP_SX or SH_JIEGUO
					// then throws at the equals/length calls below and is reported by the catch.
					RQ = get_zd(read, "RQ");			// 日期
					XROWID = get_zd(read, "XROWID");
					BR_MYD = get_zd(read, "BR_MYD");	// 考查结果（满意度）
					SF_FEN = get_zd(read, "SF_FEN");	// 赏罚分
					SH_DATE = get_zd(read, "SH_DATE");	// 审核时间
					SH_JIEGUO = get_zd(read, "SH_JIEGUO");	// 审核结果
					SH_JIEGUO_STR = get_zd(read, "SH_JIEGUO_STR");
					SP_SX = get_zd(read, "SP_SX");
					SH_MSG = get_zd(read, "SH_MSG");
					SB_TIME = get_zd(read, "SB_TIME");

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("RQ", RQ);			// 日期
					cc++;
					// Example: the third row with RQ "d" and SB_TIME "t" gets the title "3 - d
					// 上班：t".
					map.put("Title", cc+" - " + RQ+"       上班："+SB_TIME);
					if ( !SP_SX.equals("0") || SH_JIEGUO.length()>=1) {
						for (ii = 0; ii < sp_kq_value.length; ii++) {
							if (SH_JIEGUO.equals(sp_kq_arr[ii])) {
								break;
							}
						}
					}
					// An empty SH_JIEGUO means the day has no review yet; only rows that have one
					// raise sh_count.
					if (SH_JIEGUO.length()<1) {
						map.put("msg0", "");
						map.put("msg1", "");
						map.put("msg2", "本日未审核");
					} else {
						sh_count++;
						map.put("msg0", "审核："+SH_DATE+" -"+name_s);
						map.put("msg1", "结果："+SH_JIEGUO + "；"+BR_MYD+"分；赏罚:"+SF_FEN);
						map.put("msg2", "审核意见：" + SH_MSG);
					}
					map.put("SB_TIME", SB_TIME);
					map.put("BR_MYD", BR_MYD);
					map.put("SF_FEN", SF_FEN);
					map.put("SH_DATE", SH_DATE);
					map.put("SH_JIEGUO", SH_JIEGUO);
					map.put("SH_JIEGUO_STR", SH_JIEGUO_STR);
					map.put("SP_SX", SP_SX);
					map.put("SH_MSG", SH_MSG);

					map.put("ROWID", XROWID);
					map.put("img_gj", R.drawable.ywy_gj_map_40);
					listItem.add(map);
				}

				if (cc<=0)
					Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
			}

			// 生成适配器
			listItemAdapter = new sp_MyAdapter_spgl(this,
					listItem,// 数据源
					R.layout.listview_kq_shrkq_item,
					new String[] { "Title", "msg0", "msg1", "msg2", "ROWID" },
					new int[] { R.id.title, R.id.msg0, R.id.msg1, R.id.msg2, R.id.ROWID });
			// The adapter receives listItem itself, so onActivityResult can edit rows and just
			// notify it.
			list.setAdapter(listItemAdapter);

			list.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, // The
						// ListView
						View view, // The TextView that was clicked
						int position, // The position of the view in the list
						long id) {// The row id of the item that was clicked
					// The tapped position is passed on and comes back in the result intent, so
					// onActivityResult can find the row.
					kq_shenhe(position);
				}
			});

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "****出现网络问题"+ e, Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "****出现网络问题"+ e, Toast.LENGTH_LONG).show();
		}

		// 没有已审核的记录时，提示如何生成考勤结果
		if (sh_count<=0 && !isFinishing()) {
			// Runs after the try as well, so it appears even when parsing failed; the isFinishing
			// check keeps a dialog off an activity that is closing.
			showAlert("没有考勤结果。\n\n"+
					"两种办法生成考勤结果：\n" +
					"(1)由上级人工审批；\n" +
					"(2)由系统自动判断。\n\n" +
					"默认为（1）。"+
					"要自动判断生成，须系统管理员登录电脑，选择《功能区-考勤管理-系统管理员功能-参数设置》启动自动考勤。\n"+
					"如果保持人工审批，上级经理在查看下级轨迹时，在轨迹地图上点击《考勤审批》按钮（手机、电脑都是）。\n\n" +
					"电脑查看、导出考勤表：功能区-考勤管理-考勤统计表。");
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 只处理成功返回的结果
		if (resultCode != Activity.RESULT_OK)
			return;
		// The request code is not checked; kq_shenhe is the only caller of startActivityForResult
		// here. A cancelled screen returns before any extras are read.
		String qd_msg = data.getStringExtra("qd_msg");
		String qd_type_msg = data.getStringExtra("qd_type_msg");
		String position = data.getStringExtra("position");
		String ROWID = data.getStringExtra("ROWID");

		// The callee must send back the "position" extra it received; a missing or non-numeric
		// value makes parseInt throw.
		int k = Integer.parseInt(position);
		String Title = (String)listItem.get(k).get("Title");
		String SB_TIME = (String)listItem.get(k).get("SB_TIME");
		qd_type_msg = "结果：" + qd_type_msg;
		qd_msg = "审核意见：" + qd_msg;
		if (ROWID == null)
			ROWID = "";
		// A ROWID under 5 characters, including the null turned into "", falls back to the row's
		// stored ROWID.
		if (ROWID.length()<5)
			ROWID = (String)listItem.get(k).get("ROWID");

		// The new map copies the old one, so keys not overwritten below, such as RQ and SH_JIEGUO,
		// carry over; reinserting at k keeps the row order.
		HashMap<String, Object> old = listItem.remove( k );

		HashMap<String, Object> map = new HashMap<String, Object>(old);
		map.put("SH_MSG", data.getStringExtra("qd_msg"));
		map.put("Title", Title);
		map.put("SB_TIME", SB_TIME);
		map.put("msg0", "审核时间：今日");
		map.put("msg1", qd_type_msg);
		map.put("msg2", qd_msg);
		map.put("ROWID", ROWID);
		listItem.add(k, map);
		listItemAdapter.notifyDataSetChanged();
	}


	// *****----- 当点在某人姓名上，查看、填写签到单据 -----*****
	public void list_qiandao(int listPosition) {
		// Opened from a row's image button in getView; _xg is always sent as "0".
		String RQ = (String) listItem.get(listPosition).get("RQ");
		Intent intent = new Intent();
		intent.setClass(list_kq_rkq_Activity.this, list_qiandao_rq_Activity.class);
		intent.putExtra("NAME", YWY_NAME);
		intent.putExtra("RQ", RQ);
		intent.putExtra("_lb", _lb);
		intent.putExtra("_xg", "0");
		intent.putExtra("SP_SX", (String) listItem.get(listPosition).get("SP_SX"));
		startActivity(intent);
	}
	/**
	 * Sends every stored field of the row plus its position, formatted as a string, to the review
	 * screen using request code 1.
	 */
	public void kq_shenhe(int listPosition) {
		String ROWID = (String) listItem.get(listPosition).get("ROWID");
		Intent intent = new Intent();
		intent.putExtra("ROWID", ROWID);
		intent.putExtra("YWY_NAME", YWY_NAME);
		intent.putExtra("RQ", (String) listItem.get(listPosition).get("RQ"));
		intent.putExtra("BR_MYD", (String) listItem.get(listPosition).get("BR_MYD"));
		intent.putExtra("SF_FEN", (String) listItem.get(listPosition).get("SF_FEN"));
		intent.putExtra("SH_DATE", (String) listItem.get(listPosition).get("SH_DATE"));
		intent.putExtra("SH_JIEGUO_STR", (String) listItem.get(listPosition).get("SH_JIEGUO_STR"));
		intent.putExtra("SH_JIEGUO", (String) listItem.get(listPosition).get("SH_JIEGUO"));
		intent.putExtra("SP_SX", (String) listItem.get(listPosition).get("SP_SX"));
		intent.putExtra("SH_MSG", (String) listItem.get(listPosition).get("SH_MSG"));
		intent.putExtra("SB_TIME", (String) listItem.get(listPosition).get("SB_TIME"));

		intent.putExtra("name_s", name_s);
		intent.putExtra("position", listPosition+"");
		intent.setClass(list_kq_rkq_Activity.this, kaoqing_view_Activity.class);
		startActivityForResult(intent, 1);
	}


	/*** 从窗口返回的处理方法*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key closes the screen; returning false leaves the event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * setCancelable(false) means the back key or an outside tap cannot close it; the positive
	 * button closes it through AlertDialog's standard behaviour.
	 */
	public void showAlert(String msg0) {
		// 创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置对话框消息
		builder.setMessage(msg0)
		.setCancelable(false)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			// 关闭dialog
			}
		});
		// 显示对话框
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Example: for aaa "&A=1&B=22" and zdm "B", "&B=" is found at 4, the cut starts at 4+1+2=7 and
	 * gives "22", and with no further "&" the trimmed "22" is returned.
	 */
	public String get_zd(String aaa, String zdm) {
		// 定位字段名
		int i = aaa.indexOf("&"+zdm+"=");
		// The pattern includes "&" and "=", so a key is found only after an "&", and SH_JIEGUO
		// does not match inside "&SH_JIEGUO_STR=".
		if (i < 0)
			return null;

		// 切出来从当前位置到行尾的字符串
		aaa = aaa.substring(i + zdm.length()+2);

		// 看后面有没有下一个&
		i = aaa.indexOf("&");
		// Values are cut at the next "&", so a value cannot contain one; only the last field on a
		// line is trimmed.
		if (i >= 0)
			return aaa.substring(0, i);
		else
			return aaa.trim();
	}



	/**
	 * Binds each row map to a row view from listview_kq_shrkq_item and wires the row's two image
	 * buttons.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter {

		private Context context;// 运行上下文

		private boolean[] hasChecked;// 记录各项选中状态

		private int[] ItemIDs;// 自定义项视图id集

		private LayoutInflater listContainer;// 视图容器

		private ArrayList<HashMap<String, Object>> list;

		private String[] flag;// 自定义适配器所支持的数据

		private int layoutID;// 自定义列表项布局文件id

		/**
		 * 自定义适配器
		 * @param context
		 *            运行上下文
		 * @param data
		 *            列表信息
		 * @param resource
		 *            每一列的布局
		 * @param from
		 *            动态数组与列表项对应的子项
		 * @param to
		 *            列表项每一切的数据
		 */
		public sp_MyAdapter_spgl(Context context,
				ArrayList<HashMap<String, Object>> data, int resource,
				String[] from, int[] to) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			list = data;
			layoutID = resource;
			flag = from;
			ItemIDs = to;
			// Sized from the data at construction, so it does not grow when rows are added later.
			hasChecked = new boolean[getCount()];
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no real row; callers read rows from listItem or list directly.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int selectID, View convertView, ViewGroup parent) {
			ListItemView listItem;
			// Looks up each child view once per inflated view and stores the set in the tag, so
			// recycled views skip the findViewById calls.
			if (convertView == null) {
				listItem = new ListItemView();

				convertView = listContainer.inflate(R.layout.listview_kq_shrkq_item, null);
				listItem.title = (TextView) convertView.findViewById(R.id.title);
				listItem.msg0 = (TextView) convertView.findViewById(R.id.msg0);
				listItem.msg1 = (TextView) convertView.findViewById(R.id.msg1);
				listItem.msg2 = (TextView) convertView.findViewById(R.id.msg2);
				listItem.ROWID = (TextView) convertView.findViewById(R.id.ROWID);
				listItem.imageButton = (ImageButton) convertView.findViewById(R.id.image_butt);
				listItem.image_shenhe = (ImageButton) convertView.findViewById(R.id.image_shenhe);
				listItem.image_gj = (ImageButton) convertView.findViewById(R.id.image_gj);

				convertView.setTag(listItem);// 将控件集和存放在view中
			} else {
				listItem = (ListItemView) convertView.getTag();// 获取view中的控件集
			}

			// 填充数据
			listItem.title.setText( (String) list.get(selectID).get("Title") );
			listItem.msg0.setText( (String) list.get(selectID).get("msg0") );
			listItem.msg1.setText( (String) list.get(selectID).get("msg1") );
			listItem.msg2.setText( (String) list.get(selectID).get("msg2") );
			listItem.ROWID.setText( (String) list.get(selectID).get("ROWID") );
			// Hides the track map for one's own records unless the preference is "1"; this test
			// and the one below are exact complements, so a listener is attached exactly when the
			// map icon is shown.
			if (!yg_see_wo_gj.equals("1") && (YWY_NAME == null || YWY_NAME.equals(user_name))) {
				listItem.image_gj.setBackgroundResource( R.drawable.kun );
				listItem.image_gj.setImageResource( R.drawable.kun );
			}else {
				listItem.image_gj.setBackgroundResource( R.drawable.ywy_gj_map_40 );
			}

			listItem.imageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list_qiandao(selectID);
				}
			});
			// The condition uses only activity fields, not the row, so every row makes the same
			// choice and recycled views never carry a mismatched listener.
			if (yg_see_wo_gj.equals("1") || (YWY_NAME != null && !YWY_NAME.equals(user_name))) {
				listItem.image_gj.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Qualified with the outer class because inside getView the name listItem
						// refers to the local ListItemView.
						String RQ = (String) list_kq_rkq_Activity.this.listItem.get(selectID).get("RQ");
						Intent intent = new Intent();
						intent.setClass(list_kq_rkq_Activity.this, list_gps_10f_Overlay.class);
						intent.putExtra("zhuyi", "");
						intent.putExtra("form", "");
						intent.putExtra("RQ", RQ);
						intent.putExtra("YWY_NAME", YWY_NAME);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		/**
		 * Holds the child views that getView found, kept in each row view's tag.
		 */
		public final class ListItemView { // 自定义控件集合
			public TextView title;
			public TextView msg0;
			public TextView msg1;
			public TextView msg2;
			public TextView ROWID;
			public ImageButton image_shenhe;
			public ImageButton image_gj;
			public ImageButton imageButton;
		}
	}

};
