/*
 * Shows a list of people fetched from the server and lets the user pick one or step down into that
 * person's subordinates. get_addItem runs on a background thread: it requests the list for the
 * current P_NAME, fetches or reuses each flagged photo through loadImageUrl, stores the reply in
 * result and the photos in pic_map, then posts a message to zzb_Handler. On the main thread the
 * handler either calls addItem for a good reply or shows an alert with the reply or the network
 * error text. addItem parses the reply's "&KEY=value" lines with get_zd into SimpleAdapter rows.
 * Tapping a row opens a dialog whose middle button sets YWY_NAME and repeats the load one level
 * down.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_wdxj_list_kh_Activity extends Activity {
	
	private ListView list;// 声明一个ListView对象
	private int dqdq_no = 0;

	private int ceng = 1;
	private ArrayList<HashMap<String, Object>> listItem = null;// 声明一个List集合对象
	private SimpleAdapter listItemAdapter;// 声明一个sa
	private Handler zzb_Handler;
	/**
	 * Maps a person's NAME to that row's image, either a local file path or a drawable id; the
	 * loader thread replaces it whole before it posts message 1, so addItem never sees a
	 * half-filled map.
	 */
	private HashMap<String, Object> pic_map = new HashMap<String, Object>();

	private ProgressBar pb;

	private TextView msg_alert;
	private String caozuo_flag = "";
	private String YWY_NAME = "";
	private String m_NAME_S = "";

	private int iiii = 0;
	String err_msg = "";
	/**
	 * Raw server reply, written by the loader thread and read on the main thread only after the
	 * handler message arrives.
	 */
	String result = "";
	String rq = "";
	String title = "";
	String WDMC = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tdgl_listview_activity);

		config.err_program = "ListView_wdxj_list_kh_Activity.java";

		// Pads the root view by the system bar insets so the title buttons and list are not drawn
		// under the status or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, insets) -> {
			    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			    view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			    return insets;
			});

		Button title_left = findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView_wdxj_list_kh_Activity.this.finish();
			}
		});
		Button title_center = findViewById(R.id.title_center);
		title_center.setText("选择人");

		Button title_right = findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);

		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		settings.getString("Msession", "");
		WDMC = settings.getString("WDMC","");
		caozuo_flag = getIntent().getStringExtra("form");
		title = getIntent().getStringExtra("title");
		rq = getIntent().getStringExtra("RQ");
		setTitle("选择人");
		YWY_NAME = getIntent().getStringExtra("p_name");
		// A missing extra becomes an empty string, so the request URL carries "P_NAME=" with no
		// value instead of the text "null".
		if (YWY_NAME == null) {
			YWY_NAME = "";
		}
		msg_alert = (TextView) findViewById(R.id.msg_alert);
		err_msg = getString(R.string.net_err).toString();

		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		// The handler is created on the main thread, so addItem and the alerts run there even
		// though the messages are posted from the loader thread.
		zzb_Handler = new Handler(new Handler.Callback() {

			//处理消息队列中的消息
			public boolean handleMessage(Message msg) {
				// 1 means the reply began with "ok:", 2 means the server answered with something
				// else (its text is shown), and 3 means the request or parsing threw.
				if (msg.what == 1) {
					addItem();
				} else if (msg.what == 2){
					try {
						showAlert(result);
					} catch (Exception e) {

					}
				}
                else if (msg.what == 3){
                    try {
                        showAlert(err_msg);
                    } catch (Exception e1) {

                    }
				}
				// Runs for every message kind, so the title-bar spinner started in get_addItem is
				// always stopped.
				setProgressBarIndeterminateVisibility(false);
				return true;
			}
		});
		get_addItem();
	}

	/**
	 * Empties the current row list one item at a time from the end, notifying the adapter after
	 * each removal so the visible list never points past the data.
	 */
	private void deleteItem() {
		int count = listItem.size();
		while (count > 0) {
			listItem.remove(count - 1);
			listItemAdapter.notifyDataSetChanged();
			count = listItem.size();
		}

	}

	/**
	 * Each call starts a fresh thread; a second call made before the first message arrives will
	 * overwrite result and pic_map again.
	 */
	protected void get_addItem() {
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			@Override
			public void run() {
				SharedPreferences settings = getApplicationContext().getSharedPreferences(
						"SETTING_PREF", MODE_MULTI_PROCESS);
				String m_session = settings.getString("Msession", "");

				String url = config.http_https
						+ config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_ml.jsp?Msession=" + m_session
						+ "&CZ=LIST_WDXJ_KH&P_NAME="+YWY_NAME+"";
				Message message = new Message();// 创建Message对象
				try {
					result = config.httpPOST(url, "");
					// Only replies beginning with "ok:" are scanned for photos; any other reply is
					// passed on unchanged for display.
					if (result.startsWith("ok:")) {
						HashMap<String, Object> pics = new HashMap<String, Object>();
						StringTokenizer st = new StringTokenizer(result, "\n");
						while (st.hasMoreTokens()) {
							String line = st.nextToken();
							// Photos are fetched here, off the main thread, only for lines whose
							// PICF field is exactly "1". A line without a TIME field makes
							// Long.parseLong in loadImageUrl throw, which lands in the catch below
							// as message 3.
							if (line.indexOf("&NAME=") >= 0 && "1".equals(get_zd(line, "PICF"))) {
								String NAME = get_zd(line, "NAME");
								pics.put(NAME, loadImageUrl(false, NAME, get_zd(line, "TIME")));
							}
						}
						pic_map = pics;
						message.what = 1;
					} else {
						message.what = 2;
					}
				} catch (Exception e) {
					message.what = 3;
				}
				zzb_Handler.sendMessage(message);// 将Message对象存入消息队列
			}
		}.start();
	}

	/**
	 * Rebuilds the list from result: each line containing "&NAME=" becomes one row, numbered from
	 * 1 in reply order.
	 */
	private void addItem() {
		if (listItem != null) {
			deleteItem();
		}
		try {
			if (result == null) {
				result = "";
			}
			// Repeats the "ok:" check because addItem relies only on the current value of result.
			if (!result.startsWith("ok:")) {
				try {
					showAlert(result);
				} catch (Exception e) {
				}
				return;
			}
			get_zd(result, "rb_count");
			StringTokenizer st = new StringTokenizer(result, "\n");
			int i = 0;
			list = (ListView) findViewById(R.id.ListView01);
			listItem = new ArrayList<HashMap<String, Object>>();
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				if (line.indexOf("&NAME=") < 0) {
					continue;
				}

				String NAME = get_zd(line, "NAME");
				String NAME_S = get_zd(line, "NAME_S");
				String NICHENG = get_zd(line, "NICHENG");
				String USER_LB = get_zd(line, "USER_LB");
				String TIME = get_zd(line, "TIME");
				String PICF = get_zd(line, "PICF");
				String NAME_s = get_zd(line, "NAME_S");
				String PHONE = get_zd(line, "PHONE");
				String KHSL = get_zd(line, "KHSL");

				HashMap<String, Object> map = new HashMap<String, Object>();
				// A missing PICF field makes get_zd return null, so this equals call throws and
				// the outer catch shows the exception text instead of the list.
				if (PICF.equals("1")) {
					Object rt_pic = pic_map.get(NAME);
					// A flagged person whose photo could not be loaded falls back to the wuzhaop
					// drawable, while unflagged people get wuzhaop_n.
					map.put("ItemImage", rt_pic != null ? rt_pic : R.drawable.wuzhaop);
				} else {
					map.put("ItemImage", R.drawable.wuzhaop_n);
				}
				map.put("NAME", NAME);
				map.put("USER_LB", USER_LB);
				map.put("NAME_S", NAME_s);
				map.put("PHONE", PHONE);
				map.put("NICHENG", NICHENG);
				map.put("TB_COUNT", "客户数：" + KHSL);
				map.put("RB_COUNT", "");// 日报数

				i = i + 1;
				// Row label joins number, USER_LB, NAME_S and NICHENG; for the second row with
				// values A, B and C it reads "2 - A - B - C".
				map.put("ywy_name", (i) + " - " + USER_LB + " - "+ NAME_S+" - "+NICHENG);
				map.put("PICF", PICF);
				map.put("XH", "" + i);
				map.put("tm_code", "");
				map.put("CODE", NAME);
				listItem.add(map);
			}
			// When no line held "&NAME=", the list is still built with zero rows and a hint dialog
			// is shown as well.
			if (i <= 0) {
				showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.backend.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
			}

			// 生成适配器的Item和动态数组对应的元素
			listItemAdapter = new SimpleAdapter(this, listItem, // 数据源
					R.layout.ywy_rb_listview_item, // ListItem的XML实现

					// 动态数组与ImageItem对应的子项
					new String[] { "ItemImage", "ywy_name", "TB_COUNT",
							"RB_COUNT", "PHONE" },

					// ImageItem的XML文件里面的一个ImageView,几个TextView ID
					new int[] { R.id.ItemImage, R.id.ywy_name, R.id.tb_count,
							R.id.rb_count, R.id.phone });
			// 添加并且显示
			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes listItem directly, so the list and
					// the adapter must stay in the same order.
					YWY_NAME = listItem.get(position).get("NAME").toString();
					m_NAME_S = listItem.get(position).get("NAME_S").toString();//电脑后台参数，当前要操作的哪个人
					new AlertDialog.Builder(ListView_wdxj_list_kh_Activity.this)
							.setTitle("请选择").setMessage("："+m_NAME_S)
							.setPositiveButton("就选此人",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The toast text depends on whether the title passed
											// in by the caller equals "下级" followed by the stored
											// WDMC value.
											if (title.equals("下级"+WDMC)) {
												Toast.makeText(config.context,
                                                        ".baidu.list_wdxj_kh_Overlay", Toast.LENGTH_LONG)
														.show();
												return;
											}
											else{
												Toast.makeText(config.context,
                                                        ".baidu.list_xj_kh_Overlay", Toast.LENGTH_LONG)
														.show();
												return;
											}

										}
									})
							.setNeutralButton("列其下级",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// YWY_NAME was just set to the tapped row's NAME, so
											// the reload asks the server for that person's
											// subordinates.
											get_addItem();//刷新列表，显示他的下级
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
		} catch (Exception e) {
			try {
				showAlert("***" + e + "***");
			} catch (Exception e1) {
				;
			}
		}
	}

	/**
	 * Shows a modal message that can only be closed with its single button; it needs a live
	 * activity window, which is why callers wrap it in try.
	 */
	public void showAlert(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the text after "&name=" up to the next "&", or to the end trimmed. For
	 * "ok:&NAME=a01&PICF=1" and "NAME", the match is at 3 and the cut starts at 3+4+2=9, giving
	 * "a01&PICF=1", then "a01". Because "=" is part of the search, "NAME" does not match
	 * "&NAME_S=". An absent key gives null.
	 */
	public String get_zd(String str, String name) {
		int idx = 0;
		idx = str.indexOf("&" + name + "=");
		if (idx < 0) {
			return null;
		}
		str = str.substring(idx + name.length() + 2);
		idx = str.indexOf("&");
		if (idx >= 0) {
			return str.substring(0, idx);
		}
		return str.trim();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity only on its first press event, ignoring auto-repeats; false
		// is returned for every key, so no key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
				finish();
		}
		return false;
	}

	/**
	 * Downloads and decodes an image from the URL; any IOException is printed and null is
	 * returned.
	 */
	public Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns the local photo path when the file exists and is newer than server_TIME, or after a
	 * fresh download; on any download failure it returns the wuzhaop drawable id. SimpleAdapter
	 * accepts either kind of value for an ImageView.
	 */
	public Object loadImageUrl(boolean allow_noexist_flag, String NAME,String server_TIME) {
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		settings.getString("user_name", "");
		String _zzb_id = settings.getString("code", "");

		String User_ZZB_ID = _zzb_id == null ? "" : _zzb_id;
		String zzb_pic_lj = User_ZZB_ID;
		// Codes longer than four characters become a folder: "12345" gives
		// "12345/YWY_PIC_a01.jpg", while a shorter code is joined directly before the file name.
		if (User_ZZB_ID.length() > 4) {
			zzb_pic_lj = User_ZZB_ID + "/";
		}
		String m_url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
				+ "/zzb/pic/" + zzb_pic_lj + "YWY_PIC_" + NAME + ".jpg";

		String local_path = getFilesDir().getAbsolutePath() + "/";
		String nameString = "YWY_PIC_" + NAME + ".jpg";

		File tmp_file = new File(local_path + nameString);
		long last_pic_time = 0;
		// lastModified gives 0 for a missing file, so any non-negative server time forces a
		// download in that case.
		last_pic_time = tmp_file.lastModified();// 取本地文件，上次修改的时间
		if (!tmp_file.isFile() || !tmp_file.exists() || (Long.parseLong(server_TIME)) >= last_pic_time) {
			// 文件不存在，或者需要更新，重新下载
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				conn = (HttpURLConnection) new URL(m_url).openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				fos = this.openFileOutput(nameString, MODE_PRIVATE);
				byte[] bytes;
				int count;
				// Copies the response in 2048-byte chunks until read returns -1, overwriting the
				// private file of the same name.
				while (true) {
					bytes = new byte[2048];
					count = is.read(bytes);
					if (count < 0) {
						break;
					}
					fos.write(bytes, 0, count);
				}
				fos.flush();
			} catch (Exception e) {
				return R.drawable.wuzhaop;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {

					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {

					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return local_path + nameString;
	}

	/**
	 * Copies bmp1, draws bmp2 centred on it, and writes the result as PNG to the app files folder.
	 * For a 100x100 bmp1 and a 40x20 bmp2 the offset is (30,40). The path is returned even when
	 * the write threw, because the catch is empty.
	 */
	public Object getHCpic(Bitmap bmp1, Bitmap bmp2, String nameString, int dx,
			int dy) {
		String local_path = getFilesDir().getAbsolutePath() + "/";
		new File(local_path + nameString);
		FileOutputStream fos = null;
		try {
			Bitmap bmpTemp = null;
			bmpTemp = Bitmap.createBitmap(bmp1);
			Canvas canvas = new Canvas(bmpTemp);
			canvas.drawBitmap(bmp2, (bmp1.getWidth() - bmp2.getWidth()) / 2,
					(bmp1.getHeight() - bmp2.getHeight()) / 2, null);
			canvas.save();
			canvas.restore();
			bmp1 = bmpTemp;
			Bitmap2Bytes(bmp1);
			fos = openFileOutput(nameString, MODE_PRIVATE);

			if (bmp1.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				fos.flush();
			}

		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}
		}
		return local_path + nameString;
	}

	/**
	 * Encodes the bitmap as full-quality PNG into memory and returns the bytes.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
