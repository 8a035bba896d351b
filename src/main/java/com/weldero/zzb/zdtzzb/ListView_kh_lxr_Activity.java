/*
 * Shows a list of contact rows fetched from the server for the code passed in the launching
 * intent, and keeps that list in step with the edit, camera and call screens it opens.
 * fetchContacts downloads the text response on a worker thread, prefetches photos and posts
 * message 1 to the handler, which runs loadContacts on the UI thread to parse each "&KEY=value"
 * line into a HashMap row and bind ContactAdapter. The adapter holds the same list object as
 * contacts, so each change is a list edit followed by notifyDataSetChanged. Every child screen is
 * started with request code 1, and onActivityResult tells the outcomes apart by the returned
 * PIC_FILE_NAME and CZ extras, patching the row at the returned position.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_kh_lxr_Activity extends Activity {
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * One HashMap per row; ItemImage holds either an Integer drawable id or a String file path,
	 * and the remaining keys are the display strings read by ContactAdapter.getView.
	 */
	private ArrayList<HashMap<String, Object>> contacts = null;
	private ContactAdapter adapter;
	private Handler handler;
	String netErrorText = "";
	/**
	 * Written by the worker thread in fetchContacts before it sends its message, then read on the
	 * UI thread by loadContacts or the error alert, so the handler always sees the latest reply.
	 */
	String responseText = "";
	private TextView alertText;
	private String form = "";// 系统名称
	/**
	 * Sent to the server as the KH_NAME query value and passed on to the edit screen; comes from
	 * the launching intent's kh_code extra.
	 */
	private String khCode = "";// 客户编码,name
	private String khName = "";// 客户名称,name_s

	/**
	 * Results are told apart by content rather than requestCode, because every launch uses code 1;
	 * a result carrying PIC_FILE_NAME is handled as a photo before CZ is looked at.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != Activity.RESULT_OK)
			return; // 非成功则返回,resultCode=0

		String cz = data.getStringExtra("CZ");
		String kh_name = "";
		String position = "";
		String fileName = data.getStringExtra("PIC_FILE_NAME");
		// Camera result: the saved photo is drawn over the frame bitmap and the row at position is
		// rebuilt with the new image and PICF set to "1".
		if (fileName != null) {
			try {
				position = data.getStringExtra("position");
				int p = Integer.parseInt(position);

				String path = getFilesDir().getAbsolutePath() + "/";// 获取文件路径
				File theFile = new File(path + fileName);

				HashMap<String, Object> map = new HashMap<String, Object>();
				kh_name = (String) contacts.get(p).get("NAME");
				String picn = theFile.getAbsolutePath();

				Bitmap b = BitmapFactory.decodeFile(picn);

				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.zhappian_gb);

				// composeImage returns the PNG path on success or the default drawable id on
				// failure, so getView can show either form.
				map.put("ItemImage", composeImage(bmp, b, "LXR_" + kh_name + ".png", 4, 8));

				map.put("NAME", contacts.get(p).get("NAME"));
				map.put("NAME_S", contacts.get(p).get("NAME_S"));
				map.put("XB_S", contacts.get(p).get("XB_S"));
				map.put("BM", contacts.get(p).get("BM"));
				map.put("ZW", contacts.get(p).get("ZW"));
				map.put("SR_D", contacts.get(p).get("SR_D"));
				map.put("PHONE1", contacts.get(p).get("PHONE1"));
				map.put("PHONE2", contacts.get(p).get("PHONE2"));
				map.put("TEL", contacts.get(p).get("TEL"));
				map.put("BZ", contacts.get(p).get("BZ"));
				map.put("USER_LB", contacts.get(p).get("USER_LB"));

				map.put("ZDT_ZJLX_D", contacts.get(p).get("ZDT_ZJLX_D"));
				map.put("ZDT_ZJLX_MSG", contacts.get(p).get("ZDT_ZJLX_MSG"));
				map.put("ZDT_ZJLX_REN", contacts.get(p).get("ZDT_ZJLX_REN"));

				map.put("sp_name", contacts.get(p).get("sp_name"));
				map.put("PICF", "1");
				map.put("XH", contacts.get(p).get("XH"));
				map.put("tm_code", contacts.get(p).get("tm_code"));
				map.put("CODE", contacts.get(p).get("CODE"));
				map.put("GG_BZ", contacts.get(p).get("GG_BZ"));
				map.put("BZJIAGE", contacts.get(p).get("BZJIAGE"));
				map.put("TYPE", contacts.get(p).get("TYPE"));
				map.put("CXLD", contacts.get(p).get("CXLD"));
				map.put("GJSM", contacts.get(p).get("GJSM"));
				map.put("ttcrm_lx", contacts.get(p).get("ttcrm_lx"));
				map.put("ZHIWU", contacts.get(p).get("ZHIWU"));
				// Removing and then inserting at p replaces the row in place, keeping its list
				// position and every other row's index unchanged.
				contacts.remove(p);
				adapter.notifyDataSetChanged();
				contacts.add(p, map);
				adapter.notifyDataSetChanged();

			} catch (Exception e1) {

			}

		} else if (cz.startsWith("EDIT_")) {

			// Edit result: fields the editor returns replace the old ones, while NAME, the image,
			// the last-contact fields and XH are kept from the current row.
			position = data.getStringExtra("position");
			int p = Integer.parseInt(position);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", contacts.get(p).get("ItemImage"));

			map.put("NAME", contacts.get(p).get("NAME"));
			map.put("NAME_S", data.getStringExtra("NAME_S"));
			map.put("XB_S", data.getStringExtra("XB_S"));
			map.put("BM", data.getStringExtra("BM"));
			map.put("ZW", data.getStringExtra("ZW"));
			map.put("PHONE1", data.getStringExtra("PHONE1"));
			map.put("PHONE2", data.getStringExtra("PHONE2"));
			map.put("TEL", data.getStringExtra("TEL"));
			map.put("BZ", data.getStringExtra("BZ"));
			map.put("USER_LB", data.getStringExtra("USER_LB"));
			map.put("SR_D", data.getStringExtra("SR_D"));

			map.put("ZDT_ZJLX_D", contacts.get(p).get("ZDT_ZJLX_D"));
			map.put("ZDT_ZJLX_MSG", contacts.get(p).get("ZDT_ZJLX_MSG"));
			map.put("ZDT_ZJLX_REN", contacts.get(p).get("ZDT_ZJLX_REN"));
			map.put("ZC_D", contacts.get(p).get("ZC_D"));

			map.put("PICF", contacts.get(p).get("PICF"));
			map.put("XH", contacts.get(p).get("XH"));

			// Rebuilds the title as "XH - USER_LB - NAME_S - XB_S", the same layout loadContacts
			// uses, e.g. "2 - A - Li - M".
			map.put("sp_name", contacts.get(p).get("XH") + " - " + data.getStringExtra("USER_LB") + " - "
					+ data.getStringExtra("NAME_S") + " - " + data.getStringExtra("XB_S"));
			map.put("tm_code", "");
			map.put("CODE", contacts.get(p).get("NAME"));
			map.put("GG_BZ", data.getStringExtra("BZ"));
			map.put("BZJIAGE", "");
			map.put("TYPE", "");
			map.put("CXLD", contacts.get(p).get("CXLD"));
			map.put("GJSM", data.getStringExtra("PHONE1") + " - " + data.getStringExtra("TEL"));
			map.put("ttcrm_lx", "");

			map.put("ZHIWU", data.getStringExtra("BM") + " - " + data.getStringExtra("ZW"));

			contacts.remove(p);
			adapter.notifyDataSetChanged();
			contacts.add(p, map);
			adapter.notifyDataSetChanged();

		} else if (cz.startsWith("ADD_")) {
			// If the list was never built (empty or failed load), a full refetch is used instead
			// of appending to a missing list.
			if (contacts == null || adapter == null) {
				fetchContacts();
				return;
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			String contactName = data.getStringExtra("NAME");

			map.put("NAME", contactName);
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.wuzhaop);

			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.zhappian_gb);

			// New rows get the default picture composed into the frame, and PICF "0" marks that no
			// server photo exists yet.
			map.put("ItemImage", composeImage(bmp, b, "LXR_" + contactName + ".png", 4, 8));

			map.put("NAME_S", data.getStringExtra("NAME_S"));
			map.put("XB_S", data.getStringExtra("XB_S"));
			map.put("BM", data.getStringExtra("BM"));
			map.put("ZW", data.getStringExtra("ZW"));
			map.put("PHONE1", data.getStringExtra("PHONE1"));
			map.put("PHONE2", data.getStringExtra("PHONE2"));
			map.put("TEL", data.getStringExtra("TEL"));
			map.put("BZ", data.getStringExtra("BZ"));
			map.put("USER_LB", data.getStringExtra("USER_LB"));

			map.put("SR_D", data.getStringExtra("SR_D"));

			map.put("ZDT_ZJLX_D", "");
			map.put("ZDT_ZJLX_MSG", "");
			map.put("ZDT_ZJLX_REN", "");
			map.put("ZC_D", "");

			map.put("PICF", "0");
			map.put("XH", "");

			// The shown number is one past the current size, e.g. with 3 rows the new title starts
			// "4 - ", while XH stays empty.
			map.put("sp_name", contacts.size() + 1 + " - " + data.getStringExtra("USER_LB") + " - "
					+ data.getStringExtra("NAME_S") + " - " + data.getStringExtra("XB_S"));

			map.put("GG_BZ", data.getStringExtra("BZ"));
			map.put("GJSM", data.getStringExtra("PHONE1") + " - " + data.getStringExtra("TEL"));
			map.put("ZHIWU", data.getStringExtra("BM") + " - " + data.getStringExtra("ZW"));

			map.put("tm_code", "");
			map.put("CODE", contactName);
			map.put("BZJIAGE", "");
			map.put("TYPE", "");
			map.put("CXLD", "");

			map.put("ttcrm_lx", "");

			contacts.add(map);
			adapter.notifyDataSetChanged();
		}

		else if (cz.startsWith("CALL_KH_LXR")) {

			// Call result: only the last-contact fields change; the date becomes a fixed label and
			// the message is the call_msg extra.
			position = data.getStringExtra("position");

			int p = Integer.parseInt(position);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", contacts.get(p).get("ItemImage"));
			map.put("NAME", contacts.get(p).get("NAME"));
			map.put("NAME_S", contacts.get(p).get("NAME_S"));
			map.put("XB_S", contacts.get(p).get("XB_S"));
			map.put("BM", contacts.get(p).get("BM"));
			map.put("ZW", contacts.get(p).get("ZW"));

			map.put("PHONE1", contacts.get(p).get("PHONE1"));
			map.put("PHONE2", contacts.get(p).get("PHONE2"));
			map.put("TEL", contacts.get(p).get("TEL"));
			map.put("BZ", contacts.get(p).get("BZ"));
			map.put("USER_LB", contacts.get(p).get("USER_LB"));

			map.put("SR_D", contacts.get(p).get("SR_D"));
			map.put("ZC_D", contacts.get(p).get("ZC_D"));

			map.put("PICF", contacts.get(p).get("PICF")); // 照片标志
			map.put("XH", contacts.get(p).get("XH"));

			// This label also starts CXLD, so the row shows "label - message" in its
			// recent-contact line.
			map.put("ZDT_ZJLX_D", "今日");
			map.put("ZDT_ZJLX_MSG", data.getStringExtra("call_msg"));
			map.put("ZDT_ZJLX_REN", "");

			map.put("sp_name", contacts.get(p).get("sp_name"));
			map.put("tm_code", "");
			map.put("CODE", contacts.get(p).get("NAME"));
			map.put("GG_BZ", contacts.get(p).get("GG_BZ"));
			map.put("BZJIAGE", "");
			map.put("TYPE", "");
			map.put("CXLD", "今日" + " - " + data.getStringExtra("call_msg"));
			map.put("GJSM", contacts.get(p).get("GJSM"));
			map.put("ZHIWU", contacts.get(p).get("ZHIWU"));
			map.put("ttcrm_lx", "");

			contacts.remove(p);
			adapter.notifyDataSetChanged();
			contacts.add(p, map);
			adapter.notifyDataSetChanged();

		} else if (cz.startsWith("DEL_KH_LXR")) {

			// Delete result: the row at position is dropped; later rows shift down but keep their
			// stored XH and sp_name numbers.
			position = data.getStringExtra("position");
			int p = Integer.parseInt(position);

			contacts.remove(p);
			adapter.notifyDataSetChanged();
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets config.err_program to this class's file name before anything else runs.
		config.init_zzb_sd_card_file();
		setContentView(R.layout.tdgl_listview_activity);
		config.err_program = "ListView_kh_lxr_Activity.java";
		form = getIntent().getStringExtra("form");
		khCode = getIntent().getStringExtra("kh_code");
		khName = getIntent().getStringExtra("kh_name");
		// Title is "form>khName" using the two extras read just above.
		setTitle(form + ">" + khName);
		alertText = (TextView) findViewById(R.id.msg_alert);
		netErrorText = getString(R.string.net_err).toString();
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);

		// Messages: 0 closes the screen, 1 builds the list from responseText, 2 shows the server
		// text and 3 the network error text; the progress bar is hidden after any of them.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					finish();// 销毁本Activity
					break;
				case 1:// loadContacts
					loadContacts();
					break;
				case 2: // 服务器返回错误
				case 3: // 网络错误
					try {
						if (msg.what == 2)
							showAlert(responseText);
						else if (msg.what == 3)
							showAlert(netErrorText);
					} catch (Exception e) {
					}
					break;
				}
				progressBar.setVisibility(View.GONE);
			}
		};

		// 返回按钮
		ImageButton but = (ImageButton) this.findViewById(R.id.system_back_button);
		but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 新增按钮
		but = (ImageButton) this.findViewById(R.id.system_wo_button);
		but.setBackgroundResource(R.drawable.system_xinzeng_button);
		but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAddContact();
			}
		});

		// 帮助按钮
		but = (ImageButton) this.findViewById(R.id.system_help_button);
		but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(ListView_kh_lxr_Activity.this);
				View view = factory.inflate(R.layout.help_dialog_msg, null);

				TextView v1 = (TextView) view.findViewById(R.id.sys_help_msg1);
				v1.setText("       本功能列出客户" + "的联系人信息：" + "\n       ●点击照片，拍摄联系人照片；" + "\n       ●点击右上角编辑图标，修改"
						+ "联系人资料；" + "\n       ●点击电话，直接拨打电话；" + "\n       ●点击下方新增按钮，增加联系人；" + "\n       ●点击条目，列出该联系人的联系记录。");

				v1 = (TextView) view.findViewById(R.id.sys_help_msg2);
				v1.setText("       操作提示：" + "\n       ●暂无。");

				Dialog noticeDialog = new AlertDialog.Builder(ListView_kh_lxr_Activity.this).setTitle("帮助信息")
						.setView(view)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {// 在dialog窗口加入确定按钮，并注册事件监听器
									public void onClick(DialogInterface dialog, int which) {
									}
								})
						.create();
				noticeDialog.show();
			}
		});

		// Starts the first load; the progress bar is shown until the handler receives the result
		// message.
		fetchContacts();
	}

	/**
	 * Back without key repeat closes the screen; false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	// 装入联系人
	private void loadContacts() {
		int i = 0;

		// Rows are cleared one by one before reparsing so the old adapter sees an empty list.
		if (contacts != null)
			clearContacts();

		try {
			// Any reply not starting with "ok:" is shown as a toast and the old list stays
			// cleared.
			if (!responseText.startsWith("ok:")) {
				Toast toast = Toast.makeText(getApplicationContext(), responseText, Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			StringTokenizer st = new StringTokenizer(responseText, "\n");
			listView = (ListView) findViewById(R.id.ListView01);
			contacts = new ArrayList<HashMap<String, Object>>();

			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				// Only lines containing "&NAME=" are rows; other lines, such as a bare status
				// line, are skipped and do not advance the counter i.
				if (line.indexOf("&NAME=") < 0)
					continue;
				i = i + 1;
				// The return value is discarded, so this call has no effect on the row.
				findParam(line, "KH_NAME"); // 多余项
				String NAME = findParam(line, "NAME");
				String NAME_S = findParam(line, "NAME_S");
				String XB_S = findParam(line, "XB_S");
				String ZW = findParam(line, "ZW");
				String BM = findParam(line, "BM");
				String SR = findParam(line, "SR_D");
				String ZC = findParam(line, "ZC_D");
				String PHONE1 = findParam(line, "PHONE1");
				String PHONE2 = findParam(line, "PHONE2");
				String TEL = findParam(line, "TEL");
				String USER_LB = findParam(line, "USER_LB");

				String ZDT_ZJLX_D = findParam(line, "ZDT_ZJLX_D");
				String ZDT_ZJLX_MSG = findParam(line, "ZDT_ZJLX_MSG");
				String ZDT_ZJLX_REN = findParam(line, "ZDT_ZJLX_REN");

				String BZ = findParam(line, "BZ");// 备注
				String TIME = findParam(line, "TIME");// 时间
				String PIC_F = findParam(line, "PICF");// 照片标志

				HashMap<String, Object> map = new HashMap<String, Object>();

				// Rows flagged "1" get a local file path from loadPicture (already fetched by the
				// worker thread when fresh); other rows use the default drawable.
				if (PIC_F.equals("1")) {

					map.put("ItemImage", loadPicture(false, NAME, TIME));// 图片保存在本地文件名: "LXR_" + NAME + ".jpg"

				} else
					map.put("ItemImage", R.drawable.wuzhaop_jpg);
				map.put("NAME", NAME);

				map.put("NAME_S", NAME_S);
				map.put("XB_S", XB_S);
				map.put("ZW", ZW);
				map.put("BM", BM);
				map.put("SR_D", SR);
				map.put("ZC_D", ZC);
				map.put("PHONE1", PHONE1);
				map.put("PHONE2", PHONE2);
				map.put("TEL", TEL);
				map.put("USER_LB", USER_LB);
				map.put("ZDT_ZJLX_D", ZDT_ZJLX_D);
				map.put("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);
				map.put("ZDT_ZJLX_REN", ZDT_ZJLX_REN);
				map.put("BZ", BZ);

				// i counts only accepted lines, so the first row is numbered 1; the same number is
				// stored as XH.
				map.put("sp_name", i + " - " + USER_LB + " - " + NAME_S + " - " + XB_S);

				map.put("PICF", PIC_F);
				map.put("XH", i + "");

				map.put("tm_code", "");// 备用
				map.put("CODE", NAME);

				map.put("ZHIWU", BM + " - " + ZW);
				map.put("GG_BZ", BZ);
				map.put("BZJIAGE", "");// 备用
				map.put("TYPE", "");// 备用

				map.put("CXLD", ZDT_ZJLX_D + " - " + ZDT_ZJLX_MSG);
				map.put("GJSM", PHONE1 + " - " + TEL); // 手机 - 固话

				map.put("ttcrm_lx", ""); // 备用

				contacts.add(map);
			}

			// An "ok:" reply with no row lines leaves an empty list and shows a hint to use the
			// add button.
			if (i <= 0) {
				Toast toast = Toast.makeText(getApplicationContext(), "没有联系人，点击屏底“新增”图标", Toast.LENGTH_LONG);
				toast.show();
			}

			adapter = new ContactAdapter(this, contacts, R.layout.kh_lxr_listview_item, new String[] { "ItemImage", // 显示照片
					"sp_name", // 显示名称
					"tm_code", // 内容固定空
					"ttcrm_lx", // 备用
					"CXLD", // 最近联系
					"GJSM", // 电话
					"XH", // 序号
					"GG_BZ", // 备注
					"TYPE", // 备用
					"ZHIWU" // 部门 - 职务
			}, new int[] { R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.ttcrm_lx, R.id.ItemCXLD, R.id.ItemGJSM,
					R.id.sp_XH, R.id.GG_BZ, R.id.TYPE, R.id.zhiwu });

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
					Toast.makeText(getApplicationContext(), "列出联系记录", Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception ex) {
			Toast toast = Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG);
			toast.show();
			return;
		}
	}

	// 清除数据源的全部数据项。
	private void clearContacts() {
		int ct = contacts.size();
		while (ct > 0) {
			contacts.remove(ct - 1);
			adapter.notifyDataSetChanged();
			ct = contacts.size();
		}
	}

	/**
	 * Runs the network call off the UI thread and reports back only through handler messages, so
	 * all list work stays on the UI thread.
	 */
	private void fetchContacts() {
		progressBar.setVisibility(View.VISIBLE);

		new Thread() {
			public void run() {
				SharedPreferences sharedPreferences = config.context.getSharedPreferences("SETTING_PREF", // 本地数据
						Context.MODE_MULTI_PROCESS);
				// 客户内部联系人
				String Msession = sharedPreferences.getString("Msession", "");
				// The session value comes from SETTING_PREF, and khCode selects whose rows the
				// LXR_LIST request returns.
				String urlStr = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession
						+ "&CZ=" + "LXR_LIST" + "&KH_NAME=" + khCode;

				Message msg = new Message();
				try {
					HttpPost request = HttpUtil.getHttpPost(urlStr);
					responseText = HttpUtil.queryStringForPost(request);
					// A null reply is turned into an empty string so it falls into the
					// server-error branch (message 2) instead of throwing.
					if (responseText == null)
						responseText = "";

					if (responseText.startsWith("ok:")) {
						StringTokenizer st = new StringTokenizer(responseText, "\n");
						while (st.hasMoreTokens()) {
							String line = st.nextToken();
							// Photos are fetched here, on the worker thread, so the loadPicture
							// calls made later in loadContacts usually find a fresh file and skip
							// the download.
							if (line.indexOf("&NAME=") >= 0 && "1".equals(findParam(line, "PICF")))
								loadPicture(false, findParam(line, "NAME"), findParam(line, "TIME"));
						}
						msg.what = 1; // loadContacts
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {// 网络错误
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 新增
	public void openAddContact() {
		Intent intent = new Intent();
		intent.setClass(this, Edit_kh_lxr_Activity.class);
		intent.putExtra("CZ", "ADD_KH_LXR");
		intent.putExtra("KH_NAME", khCode); // 相当父表的主键
		intent.putExtra("KH_NAME_S", khName); // 名称
		startActivityForResult(intent, 1);
	}

	// 照相机
	public void openCamera(int position) {
		String kh_name = (String) contacts.get(position).get("NAME");

		Intent intent = new Intent();
		intent.setClass(this, clzp_MyCamera.class);
		intent.putExtra("CZ", "CHENLIE_PIC");
		intent.putExtra("kh_code", "");

		intent.putExtra("RESIZE_BMP_h", "80");
		intent.putExtra("PIC_FILE_XH", "");
		intent.putExtra("PIC_FILE_NAME", "LXR_" + kh_name + ".jpg");

		intent.putExtra("position", "" + position);

		startActivityForResult(intent, 1);
	}

	/**
	 * Shows a non-cancelable dialog whose only button just closes it.
	 */
	public void showAlert(String state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(state).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the text after "&paramName=" up to the next "&", or null when absent. Example: for
	 * "ok:&NAME=A01&NAME_S=Li", findParam(line, "NAME") finds "&NAME=" at 3, takes from 3+4+2=9 to
	 * get "A01&NAME_S=Li", then cuts at "&" to "A01". The "=" in the filter keeps "NAME" from
	 * matching "&NAME_S=".
	 */
	public String findParam(String line, String paramName) {
		String filterStr = "&" + paramName + "=";
		int s = line.indexOf(filterStr);
		if (s < 0)
			return null;
		// Skips the key plus its "&" and "=" (length + 2) to land on the value.
		String item = line.substring(s + paramName.length() + 2);
		int e = item.indexOf("&");
		if (e >= 0)
			item = item.substring(0, e);
		return item;
	}

	// 本地照片不存在或比服务器时间旧时，从服务器下载；返回本地文件路径，下载失败返回默认图片资源
	public Object loadPicture(boolean reload, String name, String time) {
		SharedPreferences sharedPreferences = config.context.getSharedPreferences("SETTING_PREF",
				Context.MODE_MULTI_PROCESS);
		String code = "";
		sharedPreferences.getString("user_name", "");
		String savedCode = sharedPreferences.getString("code", "");
		if (savedCode != null)
			code = savedCode;
		// Codes longer than 4 characters become a folder ("12345" gives "12345/"); shorter codes
		// are joined straight onto the file name.
		String dir = code.length() > 4 ? code + "/" : code;
		String urlStr = "http://" + config.ZDT_SERVER + "/zzb/pic/" + dir + "LXR_" + name + ".jpg";
		String path = getFilesDir().getAbsolutePath() + "/";// 获取文件路径
		String fileName = "LXR_" + name + ".jpg";
		File file = new File(path + fileName);
		long lastModified = file.lastModified();
		// Downloads when no file exists or when the server time is at or after the file's modified
		// time; time must parse as a long.
		if (!file.isFile() || !file.exists() || Long.parseLong(time) >= lastModified) {
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream fos = null;
			try {
				conn = (HttpURLConnection) new URL(urlStr).openConnection();
				conn.setDoInput(true);
				conn.connect();
				in = conn.getInputStream();
				fos = openFileOutput(fileName, MODE_PRIVATE);
				// Copies the stream in 2048-byte chunks until read returns -1, then flushes.
				while (true) {
					byte[] buffer = new byte[2048];
					int read = in.read(buffer);
					if (read < 0) {
						fos.flush();
						break;
					}
					fos.write(buffer, 0, read);
				}
			} catch (Exception e) {
				// A partly written file is deleted so the next call sees no file and downloads
				// again.
				if (fos != null)
					file.delete();
				return R.drawable.wuzhaop;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return path + fileName;
	}

	/**
	 * Renders rows straight from the shared contacts list; the resource and column arrays given to
	 * the constructor are not used for binding.
	 */
	public class ContactAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private boolean[] Selected;
		private ArrayList<HashMap<String, Object>> items;

		public ContactAdapter(Context context, ArrayList<HashMap<String, Object>> contacts, int resource, String[] from,
				int[] to) {
			mInflater = LayoutInflater.from(context);
			items = contacts;
			Selected = new boolean[getCount()];
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		public final class ViewHolder {
			public ImageView image; // 本地照片
			public TextView spName; // 序号、类别、姓名
			public TextView tmCode;
			public TextView ttcrmLx;
			public TextView ggBz; // 备注
			public TextView type;
			public TextView cxld; // 联系
			public TextView gjsm; // 电话
			public TextView xh; // 序号
			public TextView zhiwu; // 部门 - 职务

			public ImageButton imageButton; // 编辑
		}

		/**
		 * Reuses recycled row views through the ViewHolder tag, then rebinds text and rewires
		 * click handlers with the current position so recycled rows never act on an old index.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.kh_lxr_listview_item, null);

				holder.image = (ImageView) convertView.findViewById(R.id.ItemImage); // 显示照片
				holder.spName = (TextView) convertView.findViewById(R.id.sp_name); // 显示名称
				holder.tmCode = (TextView) convertView.findViewById(R.id.tm_code);
				holder.ttcrmLx = (TextView) convertView.findViewById(R.id.ttcrm_lx);

				holder.ggBz = (TextView) convertView.findViewById(R.id.GG_BZ); // 备注
				holder.type = (TextView) convertView.findViewById(R.id.TYPE); // 备用

				holder.cxld = (TextView) convertView.findViewById(R.id.ItemCXLD); // 最近联系
				holder.gjsm = (TextView) convertView.findViewById(R.id.ItemGJSM); // 电话
				holder.xh = (TextView) convertView.findViewById(R.id.sp_XH); // 序号
				holder.zhiwu = (TextView) convertView.findViewById(R.id.zhiwu); // 部门 - 职务
				
				holder.imageButton=(ImageButton) convertView.findViewById(R.id.image_butt);//编辑

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String path = getFilesDir().getAbsolutePath() + "/";// 获取文件路径
			String fileName = "LXR_" + (String) items.get(position).get("NAME") + ".jpg";
			File f = new File(path + fileName);
			// An Integer ItemImage is shown as a drawable; a String path makes the cast throw, and
			// the catch decodes that file instead.
			try {
				holder.image.setBackgroundResource((Integer) items.get(position).get("ItemImage"));// 显示默认图片

			} catch (Exception ex) {
				// 否则从文件里装入图片
				String picn = items.get(position).get("ItemImage").toString();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 1;
				Bitmap b = BitmapFactory.decodeFile(picn, opts);
				holder.image.setBackgroundDrawable(new BitmapDrawable(b));
			}
			holder.spName.setText((String) items.get(position).get("sp_name"));// 显示名称
			holder.tmCode.setText((String) items.get(position).get("tm_code"));
			holder.ttcrmLx.setText((String) items.get(position).get("ttcrm_lx"));

			
			
			holder.ggBz.setText((String) items.get(position).get("GG_BZ"));// 备注
			holder.type.setText((String) items.get(position).get("TYPE"));

			holder.cxld.setText((String) items.get(position).get("CXLD"));// 最近联系
			holder.gjsm.setText((String) items.get(position).get("GJSM"));// 电话

			holder.xh.setText((String) items.get(position).get("XH"));// 序号显示

			holder.zhiwu.setText((String) items.get(position).get("ZHIWU"));

			
		
			// The edit button, phone text and photo each open a child screen for this row; their
			// results come back through onActivityResult.
			holder.imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openEdit(position);
				}
			});
			
			//电话本处理
			holder.gjsm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callContact(position);
				}
			});
			
			
			holder.image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openCamera(position);
				}
			});

			return convertView;
		}

	}

	// 编辑联系人
	public void openEdit(int position) {
		Intent intent = new Intent();
		intent.setClass(this, Edit_kh_lxr_Activity.class);
		intent.putExtra("CZ", "EDIT_KH_LXR");
		intent.putExtra("KH_NAME", khCode); // 相当父表的主键
		intent.putExtra("KH_NAME_S", khName);

		intent.putExtra("NAME", contacts.get(position).get("NAME").toString()); // 原值
		intent.putExtra("NAME_S", contacts.get(position).get("NAME_S").toString()); // 原值

		intent.putExtra("XB_S", contacts.get(position).get("XB_S").toString()); // 原值

		intent.putExtra("BM", contacts.get(position).get("BM").toString()); // 原值

		intent.putExtra("ZW", contacts.get(position).get("ZW").toString()); // 原值
		intent.putExtra("SR_D", contacts.get(position).get("SR_D").toString()); // 原值

		intent.putExtra("USER_LB", contacts.get(position).get("USER_LB").toString()); // 原值

		intent.putExtra("PHONE1", contacts.get(position).get("PHONE1").toString()); // 原值
		intent.putExtra("PHONE2", contacts.get(position).get("PHONE2").toString()); // 原值
		intent.putExtra("TEL", contacts.get(position).get("TEL").toString()); // 原值

		intent.putExtra("BZ", contacts.get(position).get("BZ").toString()); // 原值
		intent.putExtra("position", "" + position);

		startActivityForResult(intent, 1);
	}

	/**
	 * Draws b1 at the top-left of a fixed 76x95 ARGB bitmap and b2 offset by w across and h down
	 * (8 and 4 in this file's calls), saves it as PNG under fileName and returns that path, or the
	 * default drawable id when saving fails.
	 */
	public Object composeImage(Bitmap b1, Bitmap b2, String fileName, int h, int w) {
		Canvas canvas = null;
		FileOutputStream fos = null;
		boolean saved = false;
		String path = getFilesDir().getAbsolutePath() + "/";// 获取文件路径
		File f = new File(path + fileName);

		try {

			Bitmap newBitmap = Bitmap.createBitmap(76, 95, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(newBitmap);

			canvas.drawBitmap(b1, 0, 0, null);
			canvas.drawBitmap(b2, w, h, null);
			canvas.save();
			canvas.restore();

			byte[] rowData = toBytes(newBitmap);

			fos = this.openFileOutput(fileName, MODE_PRIVATE);
			// saved becomes true only after a successful PNG compress and flush, so any failure
			// before that returns the default drawable.
			boolean success = newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			if (success) {
				fos.flush();
				saved = true;
			}

		} catch (Exception ex) {

		}

		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
			}
		}

		return saved ? path + fileName : R.drawable.wuzhaop;
	}

	/**
	 * Encodes the bitmap as PNG at quality 100 into an in-memory byte array.
	 */
	private byte[] toBytes(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Needs a non-empty PHONE1; otherwise only a toast is shown and no call screen opens.
	 */
	public void callContact(int position) {
		String phoneNum = (String) contacts.get(position).get("PHONE1");

		if (phoneNum == null || "".equals(phoneNum)) {
			Toast.makeText(this, "没有电话号码!", Toast.LENGTH_SHORT).show();
			return;
		}
		String kh_name = (String) contacts.get(position).get("NAME");
		String NAME_S = (String) contacts.get(position).get("NAME_S");
		String sp_name = (String) contacts.get(position).get("sp_name");
		String ZHIWU = (String) contacts.get(position).get("ZHIWU");
		String CXLD = (String) contacts.get(position).get("CXLD");
		String GJSM = (String) contacts.get(position).get("GJSM");
		String ZDT_ZJLX_D = (String) contacts.get(position).get("ZDT_ZJLX_D");
		String ZDT_ZJLX_MSG = (String) contacts.get(position).get("ZDT_ZJLX_MSG");

		// Summary passed to the call screen: title, department line, recent contact, phones and
		// the last-contact date, one per line.
		String msg = sp_name + "\n" + ZHIWU + "\n" + CXLD + "\n" + GJSM + "\n" + "最近：" + ZDT_ZJLX_D;

		Intent intent = new Intent();

		intent.setClass(this, call_phone_Activity.class);
		intent.putExtra("CZ", "CALL_KH_LXR");
		intent.putExtra("LB", "KH_LXR"); // 功能类别,客户联系人或债权人
		intent.putExtra("phoneNum", phoneNum);

		intent.putExtra("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);

		intent.putExtra("KH_NAME", kh_name);// name,父表的主键
		intent.putExtra("MSG", msg);
		// position comes back with the CALL_KH_LXR result so onActivityResult can update this
		// row's last-contact fields.
		intent.putExtra("position", "" + position);
		startActivityForResult(intent, 1);
	}
}
