/*
 * Manages a server-held list of titled messages: it fetches the list, shows it, and lets the user
 * add new entries or edit existing ones. Every request is a form POST to the same
 * zzb_daibanshiyi.jsp endpoint, and the CZ field picks HUASHU_LIST, HUASHU_ADD or HUASHU_EDIT. The
 * session comes from shared preferences on each request. The fields itemId, title and message are
 * the shared hand-off between the row click, the two dialogs and the entity builders. After each
 * add or edit attempt, loadList rebuilds the list from the server.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import com.misaria.util.HttpUtil;

public class ListView_hsgl_Activity extends Activity {

	private ListView listView;
	/**
	 * Created anew on each successful load, and always wraps the current items list, so clearItems
	 * can notify it while removing entries.
	 */
	private SimpleAdapter listAdapter;
	/**
	 * Row maps keyed ItemImage, ItemTitle, ItemSuffix, ItemText and ItemXh. The list stays null
	 * until the first response starting with "ok:".
	 */
	private ArrayList<HashMap<String, Object>> items = null;

	/**
	 * Set only by a row click and sent as XH by buildEditEntity. It stays null if no row was
	 * clicked before an edit.
	 */
	private String itemId;
	private String title = "";
	private String message = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		// Records this activity's file name in a static of config.
		config.err_program = "ListView_hsgl_Activity.java";
		
		Intent myIntent = getIntent();
		// The caller passes the window title in the "form" extra.
		String myTitle = myIntent.getStringExtra("form");
		setTitle(myTitle);

		ImageButton system_backbutton = (ImageButton) findViewById(R.id.system_back_button);
		system_backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ListView_hsgl_Activity.this.finish();
			}
		});
		

		// The generic right-hand button is reused as the "add" button, with its own background.
		ImageButton system_addmsgbutton = (ImageButton) findViewById(R.id.system_wo_button);
		system_addmsgbutton.setBackgroundResource(R.drawable.sys_xj_butt_x);
		system_addmsgbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showAddDialog();
			}
		});

		ImageButton system_helpbutton = (ImageButton) findViewById(R.id.system_help_button);
		system_helpbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final LayoutInflater inflater = LayoutInflater.from(ListView_hsgl_Activity.this);
				final View dialogView1 = inflater.inflate(
						R.layout.help_dialog_listview_hsgl_activity, null);
				new AlertDialog.Builder(ListView_hsgl_Activity.this)
						.setTitle("帮助信息")
						.setView(dialogView1)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create().show();

			}
		});
		// The first fetch runs directly in onCreate. The request is synchronous, so the screen
		// waits for it.
		loadList();

	}

	/**
	 * Edit dialog, opened from a row click, with both fields prefilled from title and message.
	 * Only a non-empty message is sent. An empty title is allowed here, unlike in showAddDialog.
	 */
	public void set_tsxx(View view) {

		final LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.zzb_huashu_msg_dialog, null);
		((EditText) dialogView.findViewById(R.id.huashu_title)).setText(title);
		((EditText) dialogView.findViewById(R.id.huashu_msg)).setText(message);

		new AlertDialog.Builder(ListView_hsgl_Activity.this)
				.setTitle("请输入")
				.setView(dialogView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
								EditText textView = (EditText) dialogView.findViewById(R.id.huashu_title);
								// Overwrites the shared fields before building the entity, because
								// buildEditEntity reads them rather than taking parameters.
								title = textView.getText().toString();
								EditText msgView = (EditText) dialogView.findViewById(R.id.huashu_msg);
								message = msgView.getText().toString();
								
								if (message.length() > 0) {
									String httpUrlStr = "http://"
											+ config.ZDT_SERVER
											+ "/zdt/zzb_daibanshiyi.jsp";
									HttpPost httppost = HttpUtil.getHttpPost(httpUrlStr);
									httppost.setEntity(buildEditEntity());
									try {
										String msg = HttpUtil.queryStringForPost(httppost);

										// A reply counts as success only if it starts with "ok:".
										// Any other reply, including null, is shown as a dialog.
										if (msg != null && msg.startsWith("ok:")) {
											Toast.makeText(
													getApplicationContext(),
													msg, Toast.LENGTH_LONG).show();
										} else {
											try {
												ListView_hsgl_Activity.this.showMessage(msg);
											} catch (Exception ignored) {
											}
										}
									} catch (Exception e) {
										try {
											ListView_hsgl_Activity.this.showMessage("***"
													+ e + "****" + httpUrlStr + "***");
										} catch (Exception ignored) {
										}
									}

								// Runs whether the save succeeded or failed, so the list always
								// reflects what the server now holds.
								loadList();
								} else {
									Toast.makeText(getApplicationContext(),
											"内容不能空！", Toast.LENGTH_LONG).show();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();

	}

	/**
	 * Empties items from the end, notifying the adapter after each removal so the view never
	 * points past the list. An empty list skips the loop.
	 */
	private void clearItems() {

		int len = items.size();
		while (len > 0) {
			items.remove(len - 1);
			listAdapter.notifyDataSetChanged();
			len = items.size();
		}
	}

	/**
	 * Sends the edited row's XH together with the new TITLE and MSG. The entity stays null if
	 * UTF-8 encoding is rejected.
	 */
	private UrlEncodedFormEntity buildEditEntity() {

		List<NameValuePair> plist = new ArrayList<NameValuePair>();

		plist.add(new BasicNameValuePair("XH", this.itemId));
		plist.add(new BasicNameValuePair("TITLE", this.title));
		plist.add(new BasicNameValuePair("MSG", this.message));
	
		plist.add(new BasicNameValuePair("CZ", "HUASHU_EDIT"));

		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String session = settings.getString("Msession", "");
		plist.add(new BasicNameValuePair("Msession", session));

		UrlEncodedFormEntity uref = null;
		try {
			uref = new UrlEncodedFormEntity(plist, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			
		}
		return uref;
	}

	/**
	 * Returns the value after "&param=" up to the next "&" or the end, or null if the key is
	 * absent. For example, msg "&XH=12&TITLE=a" with param "XH" finds index 0 and cuts at 0+2+2=4,
	 * giving "12&TITLE=a", which is trimmed to "12".
	 */
	public String extractParam(String msg, String param) {

		String paramPrefix = "&" + param + "=";
		int idx = msg.indexOf(paramPrefix);
		if (idx < 0) {
			return null;
		}

		// Skips the two extra characters "&" and "=" around the key name.
		msg = msg.substring(idx + param.length() + 2);
		idx = msg.indexOf("&");
		if (idx >= 0) {
			msg = msg.substring(0, idx);
		}
		return msg;
	}

	/**
	 * Clears any old rows, then posts HUASHU_LIST and parses the reply. The reply is read line by
	 * line as &KEY=value pairs. A failed request or a reply other than "ok:" leaves the list empty
	 * and shows a dialog instead.
	 */
	protected void loadList() {

		// Only a list from an earlier successful load needs clearing. Before that, both items and
		// listAdapter are null.
		if (items != null) {
			clearItems();
		}

		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String session = settings.getString("Msession", "");

		String httpUrlStr = "http://"
				+ config.ZDT_SERVER
				+ "/zdt/zzb_daibanshiyi.jsp";
		try {

			HttpPost httppost = HttpUtil.getHttpPost(httpUrlStr);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair("Msession", session));
			listParams.add(new BasicNameValuePair("CZ", "HUASHU_LIST"));
			httppost.setEntity(new UrlEncodedFormEntity(listParams, HTTP.UTF_8));
			String queryString = HttpUtil.queryStringForPost(httppost);
			// 验证

			if (queryString == null) {
				// A null reply becomes "" so startsWith cannot throw, and the reply then falls
				// through to the error dialog.
				queryString = "";
			}

			if (queryString.startsWith("ok:")) {
				StringTokenizer strtokens = new StringTokenizer(queryString,
						"\n");
				listView = (ListView) findViewById(R.id.ListView01);

				// 初始化数据
				items = new ArrayList<HashMap<String, Object>>();
				
				int i = 0;
				while (strtokens.hasMoreTokens()) {
					String oneline = strtokens.nextToken();

					// Any line shorter than 20 characters is skipped and not counted.
					if (oneline.length() < 20) {
						continue;
					}

					String XH = extractParam(oneline, "XH");
					String TITLE = extractParam(oneline, "TITLE");
					String MSG = extractParam(oneline, "MSG");  
					String RQ = extractParam(oneline, "RQ"); 

					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("ItemImage", R.drawable.red_dian_15);
					// A missing key yields null, which string concatenation turns into "null", for
					// example "-null".
					String suffix = "-" + RQ;
					map.put("ItemTitle", TITLE + suffix );
					// The suffix is stored separately so a row click can strip it from the
					// displayed title.
					map.put("ItemSuffix", suffix);
					map.put("ItemText", MSG);
					map.put("ItemXh", XH);
			
					items.add(map);
					i++;
				}

				// i counts only parsed rows, so a reply with "ok:" but no usable lines shows the
				// empty notice.
				if (i <= 0) {
					Toast.makeText(getApplicationContext(), "目前没有信息",
							Toast.LENGTH_LONG).show();
				}

				// 生成适配器的Item和动态数组对应的元素
				listAdapter = new SimpleAdapter(this, items,

						// ListItem的XML实现
						R.layout.list_item,

						// 动态数组与ListItem对应的子项
						new String[] { "ItemImage", "ItemTitle", "ItemText",
								"ItemXh" },

						// list_item的XML文件里面对应的控件ID
						new int[] { R.id.ItemImage, R.id.ItemTitle,
								R.id.ItemText, R.id.ItemXH });
				listView.setAdapter(listAdapter);

				// 添加点击
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The row's map is the same object stored in items.
						HashMap<String, Object> item = (HashMap<String, Object>) parent
								.getItemAtPosition(position);
						itemId = (String) item.get("ItemXh");
						
						String item_t = (String) item.get("ItemTitle");
						title = item_t;   
						
						// Recovers the bare title by cutting off the suffix length. For example,
						// TITLE "Greeting" with RQ "x7" shows "Greeting-x7" (11 characters). The
						// suffix "-x7" has length 3, so 11-3=8 leaves "Greeting".
						int tmpIndex = title.length() - ((String) item.get("ItemSuffix")).length();  
						title = title.substring(0, tmpIndex-0);
						
						item_t = (String) item.get("ItemText");
						message =
								 item_t;
						// The edit dialog reads itemId, title and message, which have just been
						// set.
						set_tsxx(view);
					}
				});

			} else {

				try {
					ListView_hsgl_Activity.this.showMessage(queryString);
				} catch (Exception ignored) {
				}
			}

		} catch (Exception e) {
			try {
				// Any exception during the fetch or parse ends up here with one generic network
				// notice, and the list stays empty.
				ListView_hsgl_Activity.this.showMessage("出现网络问题");
			} catch (Exception ignored) {
			}
		}

	}

/**
 * Non-cancelable alert whose only button just dismisses it. Callers wrap it in try/catch and
 * ignore any failure.
 */
private void showMessage(String message) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = dialogBuilder.create();
		alert.show();

	}

	/**
	 * Add dialog. It needs a non-empty title, while the message may be empty, and on success it
	 * shows a fixed confirmation rather than the server reply.
	 */
	public void showAddDialog() {
 
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.zzb_huashu_msg_dialog, null);
		// 结合自定义布局创建Dialog
		new AlertDialog.Builder(ListView_hsgl_Activity.this)
				.setTitle("添加话术")
				.setView(dialogView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								EditText textView = (EditText) dialogView.findViewById(R.id.huashu_title);
								title = textView.getText().toString();
								EditText msgView = (EditText) dialogView.findViewById(R.id.huashu_msg);
								message = msgView.getText().toString();
								
								if (title.length() > 0) {
									String httpUrlStr = "http://"
											+ config.ZDT_SERVER
											+ "/zdt/zzb_daibanshiyi.jsp";
									HttpPost httppost = HttpUtil.getHttpPost(httpUrlStr);
									httppost.setEntity(buildAddEntity());
									try {
										String msg = HttpUtil.queryStringForPost(httppost);

										if (msg != null && msg.startsWith("ok:")) {
											Toast.makeText(
													getApplicationContext(),
													"话术：成功存储", Toast.LENGTH_LONG).show();
										} else {
											try {
												ListView_hsgl_Activity.this.showMessage(msg);
											} catch (Exception ignored) {
											}
										}
									} catch (Exception e) {
										try {
											ListView_hsgl_Activity.this.showMessage("***"
													+ e + "****" + httpUrlStr + "***");
										} catch (Exception ignored) {
										}
									}

									loadList();
								} else {
									Toast.makeText(getApplicationContext(),
											"标题不能为空！", Toast.LENGTH_LONG).show();
								}

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();

	}
	
	/**
	 * Same as buildEditEntity except that no XH is sent, so the server receives a HUASHU_ADD
	 * request without a row id.
	 */
	private UrlEncodedFormEntity buildAddEntity() {

		List<NameValuePair> plist = new ArrayList<NameValuePair>();

		plist.add(new BasicNameValuePair("TITLE", this.title));
		plist.add(new BasicNameValuePair("MSG", this.message));

		plist.add(new BasicNameValuePair("CZ", "HUASHU_ADD"));

		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String session = settings.getString("Msession", "");
		plist.add(new BasicNameValuePair("Msession", session));

		UrlEncodedFormEntity uref = null;
		try {
			uref = new UrlEncodedFormEntity(plist, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			 
		}
		return uref;
	}

}
