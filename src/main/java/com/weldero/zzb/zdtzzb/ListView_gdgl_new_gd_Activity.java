/*
 * Loads a list of definable items from a server, lets the user pick one to open a creation screen,
 * and updates that row's text when the screen returns RESULT_OK. onCreate reads the bz, KH_CODE
 * and kh_name extras, and loadList uses them to build the request on a worker thread. The worker
 * stores the reply in response and sends the handler code 1, 2 or 3, and code 1 runs populateList.
 * populateList parses "&NAME=value" fields per line into row maps, which also carry the hidden
 * values passed on by the item click. The click sends the row position out, and onActivityResult
 * uses the returned position to replace that row in place.
 */
package com.weldero.zzb.zdtzzb;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_gdgl_new_gd_Activity extends Activity {
	private ProgressBar progressBar;
	private Handler handler;
	private ListView listView;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> items = null;
	String netErrMsg = "", response = "";
	/**
	 * bz "1" switches to customer mode, where khCode and khName are filled in onCreate and
	 * forwarded to the server and to the creation screen.
	 */
	String bz = "", khName = "", khCode = "", cz = "";
	
	// 清除列表
	private void clearItems() {
		// Removes rows from the end one at a time, notifying the adapter after each removal.
		int size = items.size();
		while (size > 0) {
			items.remove(size - 1);
			adapter.notifyDataSetChanged();
			size = items.size();
		}
	}

	protected void populateList() {
		// 清除列表
		if (items != null)
			clearItems();
		try {
			if (response == null) {
				response = "";
			}
			if (response.startsWith("ok:")) {
				// Empty lines are dropped by the tokenizer, and the length check below skips short
				// lines such as a bare "ok:" header.
				StringTokenizer st = new StringTokenizer(response, "\n");
				listView = (ListView) findViewById(R.id.ListView01);
				items = new ArrayList<HashMap<String, Object>>();
				int xh = 0;
				while (st.hasMoreTokens()) {
					String readStr = st.nextToken();
					if (readStr.length() < 20) {
						continue;
					}

					String kt_code = extractParam(readStr, "KT_CODE");// 工单编号
					String title = extractParam(readStr, "TITLE"); // 标题
					String yq = extractParam(readStr, "YQ"); // 要求
					String ywy_msg = extractParam(readStr, "YWY_MSG"); // 创建说明
					String sp_msg = extractParam(readStr, "SP_MSG"); // 审批说明
					String sp_flag = extractParam(readStr, "SP_FLAG"); // 审批结果
					// A missing or empty approval flag is stored as "0", so the creation screen
					// always receives a non-empty SP_FLAG.
					if (sp_flag == null || sp_flag.length() <= 0) {
						sp_flag = "0";
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", R.drawable.red_dian_7);
					xh++;
					// The title is stored twice: numbered for display (for example "1 - title")
					// and bare under TITLE for passing on to the next screen.
					map.put("ItemTitle", xh + " - " + title);
					map.put("TITLE", title);
					map.put("KT_CODE", kt_code);
					map.put("ItemText", ywy_msg); // 业务代表说明
					map.put("YWY_MSG", ywy_msg);
					map.put("SP_MSG", sp_msg);
					map.put("SP_FLAG", sp_flag);
					map.put("ItemText_fkxx", sp_msg); // 反馈信息
					// Every row gets the same constant text for the ItemXH view.
					map.put("ItemXh", "222");
					items.add(map);
				}
				if(xh <= 0){
					try {
						showMessage("没有定义工单。请系统管理员登陆电脑，在 “工单管理->自定义工单格式” 定义需要工单之后再操作本步骤。");
					} catch (Exception ee) {
					}
				}
				// The five keys and five view IDs are paired by position, so both arrays must
				// change together.
				adapter = new SimpleAdapter(ListView_gdgl_new_gd_Activity.this, 
						items, //
						R.layout.list_item, //
						new String[] { "ItemImage", "ItemTitle", "ItemText",
								"ItemXh", "ItemText_fkxx" },
						new int[] { R.id.ItemImage, R.id.ItemTitle,
								R.id.ItemText, R.id.ItemXH, R.id.ItemText_fkxx });
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The adapter returns the same map object held in items, including the
						// hidden keys that are not bound to views.
						HashMap<String, Object> map = (HashMap<String, Object>) parent
								.getItemAtPosition(position); // 事件源

						Intent intent = new Intent();
						intent.setClass(ListView_gdgl_new_gd_Activity.this,
								gd_pgd_create_Activity.class);
						intent.putExtra("KT_CODE", (String) map.get("KT_CODE"));
						intent.putExtra("TITLE", (String) map.get("TITLE"));
						intent.putExtra("YWY_MSG", (String) map.get("YWY_MSG"));
						intent.putExtra("KH_CODE", khCode);
						intent.putExtra("kh_name", khName);
						intent.putExtra("SP_MSG", (String) map.get("SP_MSG"));
						intent.putExtra("SP_FLAG", (String) map.get("SP_FLAG"));
						intent.putExtra("bz", bz);
						// The position travels as a string and must come back in the result so
						// onActivityResult can find the row.
						intent.putExtra("position", position + "");
						startActivityForResult(intent, 1);
					}
				});
			} else {
				// Any reply not starting with "ok:" is shown raw as a toast instead of building a
				// list.
				Toast.makeText(getApplicationContext(), response,Toast.LENGTH_LONG).show();
			}
		} catch (Exception rr) {
			try {
				showMessage("网络异常:" + rr);
			} catch (Exception ee) {
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Requires result data carrying a numeric "position" extra; a missing one makes
			// parseInt throw.
			String position = data.getStringExtra("position");
			String ywy_msg = data.getStringExtra("YWY_MSG");

			int po = Integer.parseInt(position);// 最小为0

			// Copies every field of the old row but replaces ItemText and YWY_MSG with the
			// returned text. For example, position "2" rewrites the third row.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", items.get(po).get("ItemImage"));
			map.put("ItemTitle", items.get(po).get("ItemTitle"));
			map.put("TITLE", items.get(po).get("TITLE"));
			map.put("KT_CODE", items.get(po).get("KT_CODE"));
			map.put("ItemText", ywy_msg); // 业务代表说明
			map.put("YWY_MSG", ywy_msg);
			map.put("SP_MSG", items.get(po).get("SP_MSG"));
			map.put("SP_FLAG", items.get(po).get("SP_FLAG"));
			map.put("ItemText_fkxx", items.get(po).get("ItemText_fkxx"));
			map.put("ItemXh", items.get(po).get("ItemXh"));
			// Removing and re-inserting at the same index keeps the row in its place, so later
			// positions still match their rows.
			items.remove(po);
			adapter.notifyDataSetChanged();
			items.add(po, map);
			adapter.notifyDataSetChanged();
		}
	}

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题栏增加 动画 进度条
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listview_rwjc);
		config.err_program = "ListView_gdgl_new_gd_Activity.java";
		this.setTitle("创建工单");
		cz = getIntent().getStringExtra("cz"); 
		// Defaults a missing cz extra to an empty string.
		if(cz == null) {  cz = ""; }

		bz = getIntent().getStringExtra("bz"); // 1：要客户编号
		if (bz == null)
			bz = "";
		if (bz.equals("1")) {
			khCode = getIntent().getStringExtra("KH_CODE"); // 客户号
			khName = getIntent().getStringExtra("kh_name");
			// In customer mode the title becomes the customer name, a dash, and the "form" extra.
			this.setTitle(khName + " - "+ getIntent().getStringExtra("form"));// 标题：客户名 - form
		}

		this.netErrMsg = this.getString(R.string.net_err).toString();
		// 进度条
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);
		// 消息
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 停止进度提示
				setProgressBarIndeterminateVisibility(false);
				if (msg.what == 1) {
					populateList();
				} else {
					try {
						if (msg.what == 2) {
							showMessage(response);
						} else if (msg.what == 3) {
							showMessage(netErrMsg);
						}
					} catch (Exception ee) {
					}
				}
			}
		};

		// 返回
		ImageButton ImageButton_back = (ImageButton) this.findViewById(R.id.system_back_button);
		ImageButton_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 我
		ImageButton ImageButton_wo = (ImageButton) this.findViewById(R.id.system_wo_button);
		ImageButton_wo.setBackgroundResource(R.drawable.kun); // 背景色
		ImageButton_wo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});

		// 帮助
		ImageButton ImageButton_help = (ImageButton) this.findViewById(R.id.system_help_button);
		ImageButton_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMessage("这里提报的是企业自定义的各种申请、审批项目，如费用、出差、物料等等。如果系统管理员没有定义项目，则本列表为空。请系统管理员登陆电脑，在“系统管理-》自定义员工申报审批项目” 或 “系统管理-》自定义客户申报审批项目” 定义需要申请的项目之后再操作本步骤。");
			}
		});

		// Runs last, after the handler is assigned, because the worker thread posts to it.
		loadList();
	}

	// 读取列表项
	protected void loadList() {
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				SharedPreferences settings = config.context
						.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				String msession = settings.getString("Msession", "");
				String strUrl = "http://" + config.ZDT_SERVER + "/zdt/zzb_ml2.jsp?Msession="
						+ msession + "&CZ=LIST_CREATE_GD&BZ=" + bz;
				if (bz.equals("1")) {
					strUrl += "&KH_CODE=" + khCode;
				}
				Message m = new Message();
				try {
					HttpPost request = HttpUtil.getHttpPost(strUrl);
					response = HttpUtil.queryStringForPost(request);
					if (response == null) {
						response = "";
					}
					if (response.startsWith("ok:")) {
						m.what = 1;
					} else {
						m.what = 2;
					}
				} catch (Exception e) {
					// Any exception during the request, including network failure, is reported
					// through the generic network error string.
					m.what = 3;
				}
				handler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * Returns the text after "&NAME=" up to the next "&" or the line end, or null when absent. For
	 * "&KT_CODE=7&TITLE=x", KT_CODE gives 0+7+2=9 as the start index, so the result is "7".
	 */
	public String extractParam(String line, String paramName) {
		String retn = null;
		int st = line.indexOf("&" + paramName + "=");
		if (st < 0) {
			return retn;
		}
		retn = line.substring(st + paramName.length() + 2);
		st = retn.indexOf("&");
		if (st >= 0) {
			retn = retn.substring(0, st);
		}
		return retn;
	}

	// 显示提示信息
	private void showMessage(String s) {
		// Builds a modal dialog that Back cannot dismiss; its single button just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
