/*
 * Fetches a list of report items from a server on a background thread, parses the
 * newline-separated "&KEY=value" response into maps, and shows them in a ListView through a
 * SimpleAdapter. get_ywy_rb_list stores the raw response in the shared field result and posts a
 * message whose what is 1, 2 or 3. The Handler runs on the main thread and either builds the list
 * in show_ywy_rb_list or shows an alert. Tapping a row starts Edit_ywy_rb_Activity for a result.
 * onActivityResult then swaps that row's map for one rebuilt from the returned BDAAN and pic_name,
 * re-decoding the shown answer text with the same "^0," and "^" scheme used when the list was
 * built.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ywy_rb_Activity extends Activity {
	/**
	 * Created in onCreate on the main thread, so messages sent from the worker thread in
	 * get_ywy_rb_list are handled where views may be touched.
	 */
	private Handler zzb_Handler;
	private int dqdq_no = 0;
	private int ceng = 1;
	/**
	 * Rows backing listItemAdapter, in ListView order. The list position sent to the edit screen
	 * indexes this list again in onActivityResult. Stays null until the first successful response.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	private SimpleAdapter listItemAdapter;
	private ProgressBar pb;
	private ListView list;
	private String caozuo_flag = "", CPLX_STR = "";
	private int iiii = 0;
	private TextView msg_alert;
	/**
	 * result is written by the worker thread and read by the Handler; the worker writes it before
	 * sendMessage, and the message is handled afterwards.
	 */
	String err_msg = "", KT_CODE, result = "", SERVER_DATE ="";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView on the next lines, or the
		// platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.qiandao_listview_activity);
		config.err_program = "ywy_rb_Activity.java";

		// 为系统栏留出内边距
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		Button button = (Button) findViewById(R.id.title_left);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button button2 = (Button) findViewById(R.id.title_center);
		button2.setText("填写日报");

		Button button3 = (Button) findViewById(R.id.title_right);
		button3.setVisibility(View.GONE);

		// Extras from the launching Intent; KT_CODE may be null, and get_ywy_rb_list then leaves
		// it out of the request.
		caozuo_flag = this.getIntent().getStringExtra("form");
		String caozuo_name = this.getIntent().getStringExtra("name_s");
		KT_CODE = this.getIntent().getStringExtra("KT_CODE");
		
		

		
		setTitle(this.getIntent().getStringExtra("form"));

		msg_alert = (TextView) this.findViewById(R.id.msg_alert);

		err_msg = this.getString(R.string.net_err).toString();

		pb = (ProgressBar) this.findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		// Dispatches on message.what. 1 means the response began with "ok:" and the list is built.
		// 2 means the server answered otherwise, and its text is shown. 3 means the request threw,
		// and the net_err string is shown. The progress indicator is hidden in every case.
		zzb_Handler = new Handler(message -> {
			setProgressBarIndeterminateVisibility(false);
			if (message.what == 1) {
				show_ywy_rb_list();
			} else if (message.what == 2) {
				try {
					showAlert(result);
				} catch (Exception err) {
				}
			} else if (message.what == 3) {
				try {
					showAlert(err_msg);
				} catch (Exception err) {
				}
			}
			return true;
		});

		// The first fetch starts as soon as the handler exists, because the worker posts to
		// zzb_Handler.
		get_ywy_rb_list();
	}

	/**
	 * Empties listItem from the end, notifying the adapter after each removal, so the loop ends
	 * with size 0. It needs listItemAdapter to be set already.
	 */
	private void deleteItem() {
		int totalNum = listItem.size();
		while (totalNum > 0) {
			listItem.remove(totalNum - 1);
			listItemAdapter.notifyDataSetChanged();
			totalNum = listItem.size();
		}
	}

	/**
	 * Builds the request URL from the config host, the stored Msession (empty if none was saved)
	 * and the fixed CZ=YWY_RB_LIST. It then posts an empty body off the main thread.
	 */
	protected void get_ywy_rb_list() {  
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
		        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		        String Msession = settings.getString("Msession", "");
				String url = config.http_https
						+ config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_ml.jsp?Msession=" + Msession + "&CZ=YWY_RB_LIST";
				if (KT_CODE != null) {
					url += "&KT_CODE=" + KT_CODE;
				}
				Message message = new Message();

				try {
					result = config.httpPOST(url, "");
					// Only the "ok:" prefix separates a list response from a server message. Both
					// arrive through result.
					if (result.startsWith("ok:")) {
						message.what = 1;
					} else {
						message.what = 2;
					}
				} catch (Exception err) {
					message.what = 3;
				}
				// Hands control back to the main thread; every path through the try sets
				// message.what first.
				zzb_Handler.sendMessage(message);
			}
		}.start(); 
	}

	/**
	 * Rebuilds the list from result. Each line containing "TX" becomes one map, keyed for the
	 * SimpleAdapter and for the edit screen's extras. The date is stored, an alert is shown when
	 * no rows were added, and the click listener is attached.
	 */
	private void show_ywy_rb_list() {
		int i = 0;
		if (listItem != null) {
			deleteItem();
		}
		try {
			if (result == null) {
				result = "";
			}
			if (!result.startsWith("ok:")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG)
						.show();
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_LONG).show();
				return;
			}
			// get_zd looks through the whole response, not one line, so the first "&SERVER_DATE="
			// anywhere supplies the date.
			SERVER_DATE = get_zd(result, "SERVER_DATE");
			StringTokenizer rb_rows = new StringTokenizer(result, "\n");

			setTitle("日报 - " + SERVER_DATE);
			int SERVER_DQ_DATE = 0;
			// A SERVER_DATE that is missing or not a plain integer leaves 0, and 0 is what gets
			// stored.
			try {
				SERVER_DQ_DATE = Integer.parseInt( SERVER_DATE );
			} catch (Exception e) {
			}
			SharedPreferences sp1 = getApplicationContext().getSharedPreferences(
					"SETTING_PREF_dq_date", MODE_MULTI_PROCESS);
			// commit writes synchronously, so the value is on disk before the list is shown.
			sp1.edit().putInt("server_dq_date", SERVER_DQ_DATE).commit();
			list = (ListView) findViewById(R.id.ListView01);
			// 生成适配器的Item和动态数组对应的元素
			listItem = new ArrayList<HashMap<String, Object>>();
			i = 0;
			while (rb_rows.hasMoreTokens()) {
				String row = rb_rows.nextToken();
				// The test matches "TX" anywhere in the line, not only as a key, so header or
				// blank lines without it are skipped.
				if (row.indexOf("TX") < 0) {
					// 不含TX字段的行跳过
					continue;
				}
				String TX = get_zd(row, "TX");
				String FLAG = get_zd(row, "XH");
				String T_NAME = get_zd(row, "TITLE");
				String T_YQ = get_zd(row, "YQ");
				String PIC_FLAG = get_zd(row, "PIC_FLAG");
				String zp_flag = "";
				// PIC_FLAG "1" and "2" pick the two labels; any other value gets the third label.
				if (PIC_FLAG.equals("1")) {
					zp_flag = "可选";
				} else if (PIC_FLAG.equals("2")) {
					zp_flag = "必须";
				} else {
					zp_flag = "不需要";
				}
				String N_XH = get_zd(row, "N_XH");
				String ADAAN = get_zd(row, "ADAAN");
				String BDAAN = get_zd(row, "BDAAN");
				String XG_FLAG = get_zd(row, "XG_FLAG");
				String PIC_NAME = get_zd(row, "PIC_NAME");
				// Normalized so the length test that picks the row image cannot meet null.
				if (PIC_NAME == null) {
					PIC_NAME = "";
				}
				String PS_MSG = get_zd(row, "PS_MSG");
				String BTFS = get_zd(row, "BTFS");
				String PS_FEN = get_zd(row, "PS_FEN");

				try {
					String show_da_msg = "";
					// For TX "0", ADAAN holds the answer pieces separated by "^0,", and BDAAN
					// holds one "^"-separated flag per piece. Pieces flagged "1" are joined with
					// "；". Example: ADAAN "A^0,B^0,C" with BDAAN "1^0^1" gives pieces A, B, C with
					// flags 1, 0, 1, so the result is "A；C；". A separator at index 0 is dropped
					// without using a flag, and pieces past the last flag count as "0".
					if (TX.equals("0")) {
						StringTokenizer rb_flags = new StringTokenizer(BDAAN, "^");
						String row_msg = ADAAN;
						String Adaan = "", Aflag = "^0,", Bdaan = "0";
						while (row_msg.length() > 0) {
							int index = row_msg.indexOf("^0,");
							if (index > 0) {
								Adaan = row_msg.substring(0, index);
								row_msg = row_msg.substring(index + Aflag.length());
							} else if (index == 0) {
								row_msg = row_msg.substring(index + Aflag.length());
								continue;
							} else {
								Adaan = row_msg;
								row_msg = "";
							}
							if (rb_flags.hasMoreTokens()) {
								Bdaan = rb_flags.nextToken();
							} else {
								Bdaan = "0";
							}
							if (Bdaan.equals("1")) {
								show_da_msg += Adaan + "；";
							}
						}
					} else {
						// For any other TX the BDAAN text is shown as it is.
						show_da_msg = BDAAN;
					}

					HashMap<String, Object> map_show_one_bmmode = new HashMap<String, Object>();
					map_show_one_bmmode.put("TX", TX);
					map_show_one_bmmode.put("XH", FLAG);
					map_show_one_bmmode.put("N_XH", N_XH);
					map_show_one_bmmode.put("PIC_FLAG", PIC_FLAG);
					// The shown title joins the XH value and TITLE with "-".
					map_show_one_bmmode.put("Title", (FLAG + "-" + T_NAME));
					map_show_one_bmmode.put("YQ", T_YQ);
					map_show_one_bmmode.put("BTFS", BTFS);
					map_show_one_bmmode.put("pic_msg", zp_flag);
					map_show_one_bmmode.put("pic_name", PIC_NAME);
					map_show_one_bmmode.put("msg1", "照片：" + zp_flag + "   满分:"
							+ BTFS + "  得分:" + PS_FEN);
					map_show_one_bmmode.put("ADAAN", ADAAN);
					map_show_one_bmmode.put("BDAAN", BDAAN);
					map_show_one_bmmode.put("DAAN", show_da_msg);
					map_show_one_bmmode.put("PS_FEN", PS_FEN);
					map_show_one_bmmode.put("XG_FLAG", XG_FLAG);
					map_show_one_bmmode.put("PS_MSG", PS_MSG);

					// The image reflects whether a picture name came back: an empty name gets kun,
					// otherwise menu_pic_03.
					if (PIC_NAME.length() <= 0) {
						map_show_one_bmmode.put("img", R.drawable.kun);
					} else {
						map_show_one_bmmode.put("img", R.drawable.menu_pic_03);
					}

					listItem.add(map_show_one_bmmode);
					i++;
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "出现网络问题",
							Toast.LENGTH_LONG).show();
					Toast.makeText(getApplicationContext(), "出现网络问题",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// i counts only maps actually added, so a response made only of skipped lines also
			// leads to the alert.
			if (i <= 0) {
				try {
					showAlert("没有定义日报项目，请系统管理员登录电脑，在“工作日报->系统管理员功能->自定义工作日报”中增加要提报的项目。");
				} catch (Exception err) {
				}
				;
			}

			// The from-keys and to-ids pair up by index: "Title" goes to title, "YQ" to msg0, and
			// so on. The int "img" is set as the image of image_butt.
			listItemAdapter = new SimpleAdapter(
					this,
					listItem,
					R.layout.listview_rb_list_item,
					new String[] { "Title", "YQ", "msg1", "DAAN", "img",
							"PS_MSG" },
					new int[] { R.id.title, R.id.msg0, R.id.msg1, R.id.msg2,
							R.id.image_butt, R.id.ps_msg });
			list.setAdapter(listItemAdapter);
			// 添加点击
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItemAtPosition returns the same HashMap that is stored in listItem.
					HashMap<String, Object> map_position = (HashMap<String, Object>) parent
							.getItemAtPosition(position);
					Intent edit_bmrb_intent = new Intent();

					edit_bmrb_intent.setClass(getApplicationContext(),
							Edit_ywy_rb_Activity.class);
					edit_bmrb_intent.putExtra("TX", (String) map_position
							.get("TX"));
					edit_bmrb_intent.putExtra("N_XH", (String) map_position
							.get("N_XH"));
					edit_bmrb_intent.putExtra("PIC_FLAG", (String) map_position
							.get("PIC_FLAG"));
					edit_bmrb_intent.putExtra("Title", (String) map_position
							.get("Title"));
					edit_bmrb_intent.putExtra("SERVER_DATE", SERVER_DATE);
					edit_bmrb_intent.putExtra("YQ", (String) map_position
							.get("YQ"));
					edit_bmrb_intent.putExtra("BTFS", (String) map_position
							.get("BTFS"));
					edit_bmrb_intent.putExtra("pic_name",
							(String) map_position.get("pic_name"));
					edit_bmrb_intent.putExtra("pic_msg", (String) map_position
							.get("pic_msg"));
					edit_bmrb_intent.putExtra("ADAAN", (String) map_position
							.get("ADAAN"));
					edit_bmrb_intent.putExtra("BDAAN", (String) map_position
							.get("BDAAN"));
					edit_bmrb_intent.putExtra("XG_FLAG", (String) map_position
							.get("XG_FLAG"));
					edit_bmrb_intent.putExtra("PS_FEN", (String) map_position
							.get("PS_FEN"));
					edit_bmrb_intent.putExtra("PS_MSG", (String) map_position
							.get("PS_MSG"));
					
					// The position travels as a string. onActivityResult parses it back to find
					// the row to replace, so the list must not be reordered meanwhile.
					edit_bmrb_intent.putExtra("position", "" + position);

					// Request code 1. onActivityResult does not check requestCode, so results
					// started by kq_shenhe are handled the same way.
					ywy_rb_Activity.this.startActivityForResult(
							edit_bmrb_intent, 1);
				}
			});
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "出现网络问题",
					Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "出现网络问题",
					Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// step records how far the update got. The error alert shows it, so a failure can be
		// placed: 0 before copying, 10 to 103 during copying, 2 while decoding, 3 and 4 while
		// storing.
		int step = 0;
		// A child that finishes without setting result data delivers null here, and the list is
		// left unchanged.
		if (data == null) {
			Toast.makeText(getApplicationContext(), "返回数据空", Toast.LENGTH_LONG)
					.show();
			return;
		} else if ("".equals(data)) {
			Toast.makeText(getApplicationContext(), "返回数据空", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Only RESULT_OK changes the list; any other result code does nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			try {
				// A missing or non-numeric "position" throws here and reaches the catch with step
				// still 0.
				int update_position = Integer.parseInt(data
						.getStringExtra("position"));
				String pic_name = data.getStringExtra("pic_name");
				String msg_da = data.getStringExtra("da_msg");
				
				// The new map copies every field of the old row except BDAAN, DAAN, pic_name and
				// img, which come from the returned data.
				HashMap<String, Object> map_show_one_bmmode = new HashMap<String, Object>();
				step = 10;
				if (listItem == null) {
					step = 101;
				}
				listItem.get(update_position);
				step = 102;
				listItem.get(update_position).get("TX");
				step = 103;
				map_show_one_bmmode.put("TX", listItem.get(update_position)
						.get("TX"));
				map_show_one_bmmode.put("XH", listItem.get(update_position).get(
						"XH"));
				map_show_one_bmmode.put("N_XH", listItem
						.get(update_position).get("N_XH"));
				map_show_one_bmmode.put("PIC_FLAG", listItem.get(
						update_position).get("PIC_FLAG"));
				map_show_one_bmmode.put("Title", listItem
						.get(update_position).get("Title"));
				map_show_one_bmmode.put("YQ", listItem.get(update_position)
						.get("YQ"));
				map_show_one_bmmode.put("pic_msg", listItem.get(
						update_position).get("pic_msg"));
				map_show_one_bmmode
						.put("msg1", listItem.get(update_position).get("msg1"));
				map_show_one_bmmode.put("ADAAN", listItem.get(update_position)
						.get("ADAAN"));
				map_show_one_bmmode.put("BDAAN", msg_da);
				map_show_one_bmmode.put("BTFS", listItem.get(update_position)
						.get("BTFS"));
				map_show_one_bmmode.put("PS_FEN", listItem.get(update_position)
						.get("PS_FEN"));
				map_show_one_bmmode.put("PS_MSG", listItem.get(update_position)
						.get("PS_MSG"));

				step = 2;
				// Decodes da_msg the same way as show_ywy_rb_list, with da_msg now supplying the
				// flags. For other TX values, da_msg is kept raw as DAAN.
				if (((String) listItem.get(update_position).get("TX"))
						.equals("0")) {
					StringTokenizer rb_flags = new StringTokenizer(msg_da, "^");
					String row_msg = (String) listItem.get(update_position).get(
							"ADAAN");
					msg_da = "";
					String Adaan = "", Aflag = "^0,", Bdaan = "0";
					while (row_msg.length() > 0) {
						int index = row_msg.indexOf("^0,");
						if (index > 0) {
							Adaan = row_msg.substring(0, index);
							row_msg = row_msg.substring(index + Aflag.length());
						} else if (index == 0) {
							row_msg = row_msg.substring(index + Aflag.length());
							continue;
						} else {
							Adaan = row_msg;
							row_msg = "";
						}
						if (rb_flags.hasMoreTokens()) {
							Bdaan = rb_flags.nextToken();
						} else {
							Bdaan = "0";
						}
						if (Bdaan.equals("1")) {
							msg_da += Adaan + "；";
						}
					}
				}

				step = 3;
				map_show_one_bmmode.put("DAAN", msg_da);
				map_show_one_bmmode.put("pic_name", pic_name);
				map_show_one_bmmode.put("XG_FLAG", listItem.get(update_position)
						.get("XG_FLAG"));

				if (pic_name.length() <= 0) {
					map_show_one_bmmode.put("img", R.drawable.kun);
				} else {
					map_show_one_bmmode.put("img", R.drawable.menu_pic_03);
				}

				step = 4;
				// Removing and then inserting at the same index keeps every other row at its
				// position, so positions already handed out stay valid.
				listItem.remove(update_position);
				listItemAdapter.notifyDataSetChanged();
				listItem.add(update_position, map_show_one_bmmode);
				listItemAdapter.notifyDataSetChanged();

			} 
			
			catch (Exception e) 
			{
				// The message says the data is already saved and that reopening the screen shows
				// it; only the on-screen row failed to refresh.
				showAlert("代码：" + step + "：刷新屏幕出错，但已经正确保存:" + e
						+ "。您的手机不稳定可能导致这个问题。该问题只影响本列表的显示（可能看起来没变化），重新进入本功能，可以看到列表已经改变。");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the row's Title, msg0, LA and LO values and shows a toast with fixed text.
	 */
	public void map_show(int i) {
		String title = (String) listItem.get(i).get("Title");
		String msg0 = (String) listItem.get(i).get("msg0");
		String LA = (String) listItem.get(i).get("LA");
		String LO = (String) listItem.get(i).get("LO");
		Toast.makeText(getApplicationContext(),
				"com.weldero.zzb.zdtzzb.baidu.map_qd_view_Overlay", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Opens qiandao_shxj_Activity for the row's ROWID with request code 1, passing the position as
	 * a string as the row click does.
	 */
	public void kq_shenhe(int i) {
		String ROWID = (String) listItem.get(i).get("ROWID");
		Intent qd_shenhe_intent = new Intent();

		qd_shenhe_intent.putExtra("ROWID", ROWID);
		qd_shenhe_intent.putExtra("position", "" + i);

		qd_shenhe_intent.setClass(this,
				qiandao_shxj_Activity.class);
		this.startActivityForResult(qd_shenhe_intent, 1);
	}

	/**
	 * Shows a non-cancelable dialog whose only button just dismisses it. It builds a dialog on
	 * this Activity, so it must run on the main thread, as it does from the Handler.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * BaseAdapter with the view-holder pattern. It inflates listview_kq_shxj_item, binds the row's
	 * string values by key, and wires the two image buttons and msg2 to map_show and kq_shenhe for
	 * that row.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter {
		
		private LayoutInflater listContainer; // 视图容器
		private int layoutID;
		private int[] ItemIDs;
		private String[] flag;
		private ArrayList<HashMap<String, Object>> list;
		private Context context;
		private boolean[] hasChecked; // 记录选中状态

		public sp_MyAdapter_spgl(Context ctx,
				ArrayList<HashMap<String, Object>> src, int res, String[] flag,
				int[] to) {
			context = ctx;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			list = src;
			this.layoutID = res;
			this.flag = flag;
			this.ItemIDs = to;
			// Sized from the list at construction, so rows added later have no entry.
			hasChecked = new boolean[getCount()];
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ListItemView listItemView = null;
			// Views are inflated and looked up only when no recycled view is given; otherwise the
			// holder stored in the tag is reused.
			if (convertView == null) {
				listItemView = new ListItemView();

				// 获取布局文件的视图
				convertView = listContainer.inflate(
						R.layout.listview_kq_shxj_item, null);

				// 获取控件实例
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
				listItemView.LA = (TextView) convertView.findViewById(R.id.LA);
				listItemView.LO = (TextView) convertView.findViewById(R.id.LO);
				listItemView.imageButton = (ImageButton) convertView
						.findViewById(R.id.image_butt);
				listItemView.image_shenhe = (ImageButton) convertView
						.findViewById(R.id.image_shenhe);
				
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// 设置文字
			listItemView.title.setText((String) list.get(position).get("Title"));
			listItemView.msg0.setText((String) list.get(position).get("msg0"));
			listItemView.msg1.setText((String) list.get(position).get("msg1"));
			listItemView.msg2.setText((String) list.get(position).get("msg2"));
			listItemView.ROWID
					.setText((String) list.get(position).get("ROWID"));
			listItemView.LA.setText((String) list.get(position).get("LA"));
			listItemView.LO.setText((String) list.get(position).get("LO"));
			

			// 为地图按钮添加监听事件
			listItemView.imageButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							map_show(position);
						}
					});
			// 为审核按钮添加监听事件
			listItemView.image_shenhe
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							kq_shenhe(position);
						}
					});
			listItemView.msg2
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							kq_shenhe(position);
						}
					});

			return convertView;
		}

		public final class ListItemView {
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

	// 获取字段值
	public String get_zd(String str, String bs) {
		// Returns the text after the first "&bs=" up to the next "&", or null when the key is
		// absent. Example: str "&TX=0&XH=3", bs "XH" gives i=5, so the substring starts at 5+2+2=9
		// and yields "3". The trim applies only when no "&" follows, which removes trailing
		// whitespace from a line's last field.
		int i = str.indexOf("&" + bs + "=");
		if (i < 0) {
			return null;
		}
		String msg = str.substring(i + bs.length() + 2);
		i = msg.indexOf("&");
		if (i >= 0) {
			return msg.substring(0, i);
		}
		return msg.trim();
	}
	//===================截取字段结束。
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes only on the first press, not on key repeats. Returning false lets the
		// event pass on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				finish();
			}
		}
		return false;

	}
}
