/*
 * Shows a per-day plan list for the person named in the launching intent, fetched from the server
 * on a background thread. onCreate reads the session and intent extras and then calls get_addItem.
 * get_addItem stores the raw reply in the shared result field and posts a message code to
 * zzb_Handler. On the main thread the handler either calls addItem, which parses result into
 * listItem rows for a SimpleAdapter, or shows an error dialog. onActivityResult can later replace
 * a single row in place.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class list_ywy_zf_jh_sp_Activity extends Activity  {
	private int dqdq_no = 0;
	private Handler zzb_Handler;
	private int ceng = 1;
	private SimpleAdapter listItemAdapter;
	private ListView list;
	/**
	 * One map per day row; the adapter, the click listener and onActivityResult all index into
	 * this same list by position.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	private String sd_card_zzb_path;
	private String caozuo_flag = "";
	private String CPLX_STR = "";
	private int iiii = 0;
	private TextView msg_alert;
	String err_msg = "";	
	/**
	 * Written by the worker thread in get_addItem before the message is sent, and read on the main
	 * thread by the handler and addItem.
	 */
	String result = "";	
	String jh_yue_zhou = "";
	String Msession = "";
	String JF_YUAN = "";
	
	String ywy_name = "";
	String ywy_name_s = "";
	String from;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.qiandao_listview_activity);

		config.err_program = "list_ywy_zf_jh_sp_Activity.java";		

		final View rootView = findViewById(android.R.id.content);
		// Pads the root view by the system bar insets so the list is not drawn under the status or
		// navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return windowInsets;
		});		
		ProgressBar pb=(ProgressBar)findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		
		sd_card_zzb_path = config.init_zzb_sd_card_file();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",
				Context.MODE_MULTI_PROCESS);
		// Session token reused in every request URL; an empty string is used when the preference
		// was never saved.
		Msession = settings.getString("Msession", "");

		jh_yue_zhou = getIntent().getStringExtra("jh_yue_zhou");
		
		ywy_name = getIntent().getStringExtra("ywy_name");
		ywy_name_s = getIntent().getStringExtra("ywy_name_s");
		
		setTitle(ywy_name_s+"计划");
				
		err_msg = this.getString(R.string.net_err).toString();
		
		// Runs on the main thread. Code 1 means the reply starts with "ok:" and is parsed, 2 shows
		// the server's own reply text, and 3 shows the network error string. Every code hides the
		// title-bar spinner afterwards.
		zzb_Handler = new Handler((msg) -> {
            if (msg.what == 1) {
                addItem();
            } else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception err) {
                }
            } else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception err) {
                }
            }
            setProgressBarIndeterminateVisibility(false);
            return true;
        });

		ImageButton ib = (ImageButton) findViewById(R.id.system_back_button);
		ib.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton ie = (ImageButton) findViewById(R.id.system_help_button);
		ie.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(list_ywy_zf_jh_sp_Activity.this);
				final View textEntryView = factory.inflate(
						R.layout.help_dialog_msg, null);
				String bb_msg = "       点击条目，查看当日信息。";			
				TextView msg1=(TextView) textEntryView.findViewById(R.id.sys_help_msg1);
				msg1.setText(bb_msg);
				msg1=(TextView) textEntryView.findViewById(R.id.sys_help_msg2);
				msg1.setText("       ");
				new AlertDialog.Builder(list_ywy_zf_jh_sp_Activity.this)
						.setTitle("帮助信息").setView(textEntryView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
			}
		});

		get_addItem();
	}
	
	private void get_addItem() {
		// Spinner is switched on here and only switched off by zzb_Handler, so every path in the
		// thread must send a message.
		setProgressBarIndeterminateVisibility(true);			
		Thread t = new Thread() {
			public void run() {
				String url = config.http_https
						+ config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_ml.jsp?Msession="
						+ list_ywy_zf_jh_sp_Activity.this.Msession;
				url += "&CZ=YWY_ZF_JH_INDEX&YWY_NAME="+list_ywy_zf_jh_sp_Activity.this.ywy_name;
				Message msg = new Message();
				try {
					// result is assigned before sendMessage, so the handler always sees the reply
					// from this request. If an exception is thrown, result keeps its previous
					// value and code 3 is sent.
					result = config.httpPOST(url, "");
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
		};
		t.start();
	}

	private void deleteItem() {
		// Empties the list from the end, notifying the adapter after each removal; it needs
		// listItemAdapter to exist whenever listItem is non-null.
		int i = this.listItem.size();

		while (i > 0) {
			this.listItem.remove(i - 1);
			this.listItemAdapter.notifyDataSetChanged();
			i = this.listItem.size();
		}
	}

	private void addItem() {
		if (listItem != null)
			deleteItem();
		
		// progress marker shown in the error toast
		int step = 0;
		try {		
			
			if (!result.startsWith("ok:")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			} else {
				StringTokenizer st = new StringTokenizer(result, "\n");			
				list = (ListView) this.findViewById(R.id.ListView01);
				listItem = new ArrayList<HashMap<String, Object>>();
				int js=1;
				int jh_cs_con=0;
				int jh_cs=0;
				while (st.hasMoreTokens()) {
					String res = st.nextToken();
					// Lines under 10 characters, such as a bare "ok:" line, are skipped and do not
					// advance the row counter js.
					if (res.length() < 10)
						continue;

					String ZT = get_zd(res, "ZT");
					
					String RQ_D = get_zd(res, "RQ");
					
					String JH_COUNT = get_zd(res, "JH_COUNT");
					String JH_MSG = get_zd(res, "JH_MSG");
					String SP_MSG = get_zd(res, "SP_MSG");

					String ZHOU = get_zd(res, "ZHOU");
									
					String dd_title = js + " - "+RQ_D;
					
					// Weekday index defaults to 0 if ZHOU is missing or not a number, and 7 or
					// more also maps to 0. For example, ZHOU "3" selects the character at index 3
					// of the seven-character weekday string.
					int week_i=0;
					try{
						week_i = Integer.parseInt(ZHOU);
						if(week_i >=7) week_i=0;
					}catch(Exception err1){
						
					}
					
					try{
						// jh_cs sums JH_COUNT over all rows for the title. If parsing fails, the
						// row adds nothing, because the exception is thrown before the sum is
						// updated.
						jh_cs_con =Integer.parseInt(JH_COUNT);
						
						jh_cs = jh_cs_con + jh_cs;
						
					}catch(Exception err1){
						
					}
					
					// ZT values "0" to "3" map to fixed status labels. Any other value, including
					// a missing one, gets the unplanned label when JH_COUNT is missing or empty,
					// and the error label otherwise.
					if(ZT==null)ZT="";
					String baifang_zt = "";
					if (ZT.equals("0"))
						baifang_zt = "计划状态";
					else if (ZT.equals("1"))
						baifang_zt = "已提报，待审批";
					else if (ZT.equals("2"))
						baifang_zt = "已审批，待执行";
					else if (ZT.equals("3"))
						baifang_zt = "已执行";
					else if(JH_COUNT==null || JH_COUNT.length()<=0)
						baifang_zt = "未计划";
					else
						baifang_zt = "错误状态";
					
					step = 1;
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					map.put("RQ_D", RQ_D);			
					
					// Weekday character is appended after padding so it sits to the right of the
					// counter and date.
					map.put("Title", dd_title+"          周"+"日一二三四五六".substring(week_i,week_i+1));
					map.put("msg0", "计划走访数：" + JH_COUNT);
					
					map.put("msg1", "" + JH_MSG);
					map.put("msg2", "状态：" + baifang_zt);
					map.put("msg3", SP_MSG);

					map.put("ZT", ZT);

					map.put("img_gj",R.drawable.kun);				
					map.put("img_kun", R.drawable.kun);
					listItem.add(map);
					js++;
				}
				// js starts at 1 and grows once per kept row, so js <= 1 means no line produced a
				// row.
				if(js<=1){
					Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();	
					
				}else{
					setTitle("计划走访"+jh_cs+"次");
				}
			}
			step = 2;
			// Keys map to view ids by position, so "img_kun" is bound to two image views.
			listItemAdapter = new SimpleAdapter(this, listItem,
					R.layout.listview_zf_jh_item, new String[] { "Title",
							"msg0", "msg1", "msg2", "msg3", "img_gj","img_kun",
							"img_kun" },
					new int[] { R.id.title, R.id.msg0, R.id.msg1, R.id.msg2,
							R.id.msg3, R.id.image_gj, R.id.image_butt,R.id.image_shenhe });
			step = 3;
			list.setAdapter(listItemAdapter);
						
			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					
					// Reads back values that addItem stored under the same keys for this position.
					String RQ_D = (String)listItem.get(position).get("RQ_D");
					String msg1 = (String)listItem.get(position).get("msg1");
					String SP_MSG = (String)listItem.get(position).get("msg3");
					String ZT = (String)listItem.get(position).get("ZT");
					
					Toast.makeText(config.context, ".baidu.list_kh_zf_jh_sp_Overlay", Toast.LENGTH_LONG).show();	
					return;					
				}
			});
		}catch (Exception e) {	
			Toast.makeText(getApplicationContext(), step+"出现网络问题"+e, Toast.LENGTH_LONG).show();			
			Toast.makeText(getApplicationContext(), step+"出现网络问题"+e, Toast.LENGTH_LONG).show();			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			
			// A RESULT_OK reply must carry the position, KH_SL, SP_MSG and ZT extras, and position
			// must be a numeric string within the list range.
			String position = data.getStringExtra("position");
			String KH_SL = data.getStringExtra("KH_SL");
			String SP_MSG = data.getStringExtra("SP_MSG");
			String ZT = data.getStringExtra("ZT");

			int posi = Integer.parseInt(position);
			
			String baifang_zt = "";
			if (ZT.equals("0"))
				baifang_zt = "计划状态";
			else if (ZT.equals("1"))
				baifang_zt = "已提报，待审批";
			else if (ZT.equals("2"))
				baifang_zt = "已审批，待执行";
			else if (ZT.equals("3"))
				baifang_zt = "已执行";
			else if(KH_SL.length()<=0)
				baifang_zt = "未计划";
			else
				baifang_zt = "错误状态";
			
			// Rebuilds the row, keeping RQ_D, Title and msg1 from the old row and taking the
			// count, status and SP_MSG from the returned extras.
			HashMap<String, Object> map = new HashMap<String, Object>();
		
			map.put("RQ_D", listItem.get(posi).get("RQ_D"));
			
			map.put("Title", listItem.get(posi).get("Title"));
			map.put("msg0", "计划走访数：" +KH_SL);
			map.put("msg1",  listItem.get(posi).get("msg1"));
			map.put("msg2", "状态：" + baifang_zt);
			map.put("msg3", SP_MSG);
			map.put("ZT", ZT);
			map.put("img_gj",R.drawable.kun);
			map.put("img_kun", R.drawable.kun);
			// Removing and reinserting at posi keeps the row in the same place in the list.
			this.listItem.remove(posi);
			listItemAdapter.notifyDataSetChanged();
			
			this.listItem.add(posi, map);
			listItemAdapter.notifyDataSetChanged();
			break;
		case RESULT_CANCELED:
			break;
		default:
			break;
		}
	}

	public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	// Returns the value of field zd in a line of the form "&zd=value&...", or null if absent
	public String get_zd(String text, String zd) {
		// Matches "&zd=" so that a field name which ends another name is not picked up. For
		// example, with "&ZT=1&JH_COUNT=3" and zd "JH_COUNT", start is 5, the substring begins at
		// 5+8+2=15, no further '&' is found, and the trimmed result is "3".
		int start = text.indexOf("&" + zd + "=");
		if (start < 0)
			return null;
		String body = text.substring(start + zd.length() + 2);
		int stop = body.indexOf("&");
		// A value in the middle of the line ends at the next '&'. Only the last value on the line
		// is trimmed, which removes a trailing carriage return or spaces.
		if (stop >= 0)
			return body.substring(0, stop);
		else
			return body.trim();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Only the first press of Back finishes the activity, so held-key repeats are ignored. The
		// method returns false for every key.
		if(keycode == event.KEYCODE_BACK && event.getRepeatCount() == 0){
				finish();
		}
		return false;
	}


}
