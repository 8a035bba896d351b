/*
 * Shows the list of notices sent down from superiors, fetched from the ZDT server, and lets a
 * manager post a new one. A background thread posts to zzb_daibanshiyi.jsp, stores the reply text
 * in the shared field result, and sends zzb_Handler a code: 1 to build the list, 2 to show the
 * server's reply, 3 to show the network error text. show_GSTZ_list parses result line by line with
 * get_zd into row maps for a SimpleAdapter. Tapping a row opens pxzl_View_Activity, and
 * onActivityResult then rewrites that row's read time. add_sjtz collects a title, message and
 * audience, and makeEntity turns them into the post body.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_GSTZ_Activity extends Activity {

	private ListView list;

	private ArrayList<HashMap<String, Object>> listItem = null;

	private SimpleAdapter listItemAdapter;

	private ProgressBar pb;
	/**
	 * Key of the last tapped row, copied from its ItemXh value.
	 */
	private String selected_xh;

	private Handler zzb_Handler; 


	/**
	 * Dialog inputs kept between add_sjtz openings, so a reopened dialog is refilled with the last
	 * typed title and message.
	 */
	private String daibanshiyi_fkjg="";
	private String daibanshiyi_title="";
	private String daibanshiyi_xffw="";

	String err_msg="";

	/**
	 * Reply text from the last server call. Worker threads write it and the handler or
	 * show_GSTZ_list reads it after a message arrives.
	 */
	String result="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listview_3);

		config.err_program="ListView_GSTZ_Activity.java";


		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		// Loaded once here so handler code 3 can show it without touching resources.
		err_msg=getString(R.string.net_err).toString();	

		pb=(ProgressBar)findViewById(R.id.pb);	    
		pb.setVisibility(View.GONE);

		// Runs on the main thread, so all list and dialog work for code 1, 2 or 3 happens here. It
		// hides the title-bar spinner first, whatever the outcome.
		zzb_Handler= new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				setProgressBarIndeterminateVisibility(false);		

				if(msg.what ==1){
					show_GSTZ_list();
				}else if (msg.what==2) {
					try {
						showAlert(result);
					} catch (Exception e) {
					}
				}else if (msg.what==3) {
					try {
						showAlert(err_msg); 
					} catch (Exception e) {
					}
				}
				return true;
			}			
		});			
		//1.0
		Button title=(Button)findViewById(R.id.title_left);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	//end of 1.0

		//2.0
		Intent ii=this.getIntent();
		String form_name=ii.getStringExtra("form");

		// A missing "form" extra gives the text "null*", because string concatenation turns null
		// into "null".
		form_name=form_name + "*";

		Button title_text=(Button)findViewById(R.id.title_center);
		title_text.setText(form_name);

		Button title_help=(Button)findViewById(R.id.title_right);
		title_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				config.set_cz_list("help:"+"GSTZ");
				SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				String qiye_zt=sp.getString("ZHZT", "");
				String user_lb=sp.getString("user_lb", "");

				// Help page address built from the server plus the account state and user category
				// saved in SETTING_PREF. Either value is empty when it was never stored.
				String url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?id=GSTZ&os=android&qiye_zt="+qiye_zt+"&user_lb="+user_lb;

				config.zzb_open_url_activity(ListView_GSTZ_Activity.this, url);	
			}
		});	//end of 2.0	


		//3.0   
		get_GSTZ_list();



	}

	/**
	 * Removes rows from the end one at a time, re-reading the size each pass, until the list is
	 * empty.
	 */
	private void deleteItem() {
		for (int i = listItem.size(); i > 0;) {
			listItem.remove(i - 1);
			i = listItem.size();
			listItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts a fresh thread on each call, and posts with an empty body because the session and
	 * operation travel in the query string.
	 */
	protected void get_GSTZ_list() {
		setProgressBarIndeterminateVisibility(true);//设置启动进度条
		Thread listThread = new Thread() {
			public void run() {

				SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				String msession = sp.getString("Msession", "");
				String url=
						config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+msession+"&CZ=GSTZ_LIST";

				Message msg = new Message();
				try {
					result = config.httpPOST(url, "");

					// Only a reply beginning with "ok:" counts as data. Any other text is shown to
					// the user as it stands, via code 2.
					if(result.startsWith("ok:")) {
						msg.what=1;
					}else {
						msg.what=2;
					}
				} catch(Exception e) {
					msg.what = 3;
				}
				zzb_Handler.sendMessage(msg);
			}
		};
		listThread.start();
	}

	protected void show_GSTZ_list() {

		if(listItem!=null) {
			// Empties the old rows before a reload so the previous adapter does not keep showing
			// them.
			deleteItem();
		}	

		try {
			if (result.startsWith("ok:")) {
				StringTokenizer stLine = new StringTokenizer(result, "\n");

				list = (ListView) findViewById(R.id.ListView01);
				listItem = new ArrayList<HashMap<String, Object>>();

				int i=0;
				while(stLine.hasMoreTokens()	) {
					String line=stLine.nextToken();
					// Lines shorter than 20 characters are skipped and are not numbered.
					if(line.length() < 20) {
						continue;
					}
					String id=get_zd(line, "XH");
					String title=get_zd(line, "TITLE");

					String rq=get_zd(line, "YW_NAME");
					// The RQ field replaces the YW_NAME value read on the line before, so the row
					// text carries RQ.
					rq=get_zd(line, "RQ");
					String user_mc=get_zd(line, "YW_NAME_S");

					String yuedu_rq=get_zd(line, "YUEDU_RQ");
					// A line without a YUEDU_RQ field is treated like an empty one, so the row is
					// marked unread and gets the "NEW" tag.
					if(yuedu_rq==null)yuedu_rq="";

					HashMap<String, Object> map = new HashMap<String, Object>();


					String newText="";
					if (yuedu_rq.length()<=0) {
						newText="NEW";
						yuedu_rq="未读";
					}else {
						newText="";
						yuedu_rq="已读:"+yuedu_rq;
					}

					map.put("newText",newText);
					map.put("ItemImage", R.drawable.red_dian_7);// 图像资源的ID

					map.put("ItemTitle", title);

					i++;
					// i counts only kept lines, so the third kept line reads "3 - name - rq".
					map.put("ItemText", i+" - "+user_mc+" - "+rq);
					map.put("ItemText_fkxx", yuedu_rq);
					map.put("ItemXh", id);
					listItem.add(map);
				}//end of while

				// With no kept lines a hint is shown, but an empty adapter is still attached
				// below.
				if(i<=0) {
					String msg="没有通知消息。\n\n上级通知是上级领导发送的。领导发送方法：\n（1）手机发送：屏幕下方的“新建”；\n（2）电脑发送：“功能区-通知与资料-发送-发送通知”";
					showAlert(msg);
				}


				listItemAdapter = new SimpleAdapter(this,
						listItem,//数据源
						R.layout.list_item,//ListItem的XML实现
						//动态数组与ImageItem对应的子项
						new String[] {"ItemImage", "ItemText","ItemTitle","ItemXh","ItemText_fkxx","newText"},
						new int[] {R.id.ItemImage,R.id.ItemTitle,R.id.ItemText,R.id.ItemXH,R.id.ItemText_fkxx,R.id.newText}
						);

				//添加并且显示
				list.setAdapter(listItemAdapter);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener()	{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
						// Each row is one of the HashMaps built above, so its ItemXh gives the
						// record key.
						HashMap<String, Object> lvHashMap=(HashMap<String, Object>) parent.getItemAtPosition(pos);
						selected_xh=(String) lvHashMap.get("ItemXh");//取得当前记录id

						Intent intent = new Intent();
						intent.setClass(ListView_GSTZ_Activity.this, pxzl_View_Activity.class);
						intent.putExtra("XH", selected_xh);
						intent.putExtra("CZ", "GSTZ_VIEW");
						// The 0-based index is sent as text and must come back under "position"
						// for onActivityResult.
						intent.putExtra("position", String.valueOf(pos));//从0开始
						startActivityForResult(intent, 1);
					}     	
				});
			}else {
				try {
					showAlert(result);
				} catch (Exception e) {
				}
			}
		}catch(Exception err) {
			try {
				showAlert("err:::"+err);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Any other result leaves the list untouched, and requestCode
		// is not checked.
		switch (resultCode) {
		case RESULT_OK:
			String str_pos=data.getStringExtra("position");
			String yuedu_rq=data.getStringExtra("call_msg");

			int from_position=Integer.parseInt(str_pos);

			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			// The returned call_msg value is replaced by the current time, so the row shows when
			// it was read on this device.
			yuedu_rq=sdf.format(new Date());
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("ItemImage", R.drawable.red_dian_7);// 图像资源的ID


			map.put("ItemTitle", listItem.get(from_position).get("ItemTitle"));
			map.put("ItemText", listItem.get(from_position).get("ItemText"));
			map.put("ItemText_fkxx", yuedu_rq);
			map.put("ItemXh", listItem.get(from_position).get("ItemXh"));

			// Replaces the row in place. The new map copies title, text and key but has no newText
			// entry.
			listItem.remove(from_position);
			listItemAdapter.notifyDataSetChanged();
			listItem.add(from_position, map);
			listItemAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Reads the value of "&name=" up to the next '&', or to the end of the line, trimmed. Returns
	 * null when the field is absent. Example: for "&XH=12&TITLE=abc " and "XH", the match is at 0,
	 * the substring from 4 is "12&TITLE=abc ", and the result is "12". For "TITLE" it is "abc".
	 */
	public String get_zd(String line,String zdname) {
		int index=line.indexOf("&"+zdname+"=");
		if(index <0) {
			return null;
		}
		String t=line.substring(index+zdname.length()+2);
		int endIndex=t.indexOf("&");
		if(endIndex>=0) {
			return t.substring(0,endIndex);
		}else {
			return t.trim();
		}
	}

	/**
	 * 【【代办事宜】】
	 */
	public void add_sjtz() {
		LayoutInflater factory = LayoutInflater.from(ListView_GSTZ_Activity.this);
		// Inflated fresh on each call. The click handlers below read the same view.
		final View textEntryView = factory.inflate(R.layout.zzb_tongzhi_add_dialog, null);
		EditText sjtz_title=(EditText)textEntryView.findViewById(R.id.daiban_title);
		sjtz_title.setText(daibanshiyi_title);

		EditText shuru_msg=(EditText)textEntryView.findViewById(R.id.shuru_msg);
		shuru_msg.setText(daibanshiyi_fkjg);

		Spinner sp=(Spinner)textEntryView.findViewById(R.id.sp);

		//绑定到ArrayAdapter
		ArrayAdapter adapter = new ArrayAdapter(this
				,android.R.layout.simple_spinner_item, sp_value);
		//设置样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//加载适配器
		sp.setAdapter(adapter);
		sp.setSelection(0);

		//响应选中事件
		sp.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view,
							int position,
							long id) {						
						// The spinner shows sp_value, and the same position in sp_arr is what gets
						// sent. Choosing the third entry sends XFFW=3.
						daibanshiyi_xffw=sp_arr[position];	
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Toast.makeText(ListView_GSTZ_Activity.this, "没选中", Toast.LENGTH_LONG).show();
					}});


		new AlertDialog.Builder(this)
		.setTitle("发布通知")
		.setView(textEntryView).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText sjtz_title=(EditText) textEntryView.findViewById(R.id.daiban_title);
				daibanshiyi_title=sjtz_title.getText().toString();
				EditText shuru_msg=(EditText)textEntryView.findViewById(R.id.shuru_msg);
				daibanshiyi_fkjg=shuru_msg.getText().toString();

				// An empty title posts nothing and only shows a toast. The dialog still closes.
				if(daibanshiyi_title.length() >0) {
					pb.setVisibility(View.VISIBLE);

					Thread t=new Thread() {
						public void run() {
							Message msg=new Message();
							try {
								String serverURL=config.http_https+
										config.get_ZDT_SERVER(getApplicationContext())
										+"/zdt/zzb_daibanshiyi.jsp";	  
								String entity=makeEntity();
								result = config.httpPOST(serverURL,entity);

								// A null reply is turned into "" so the prefix check below cannot
								// throw.
								if(result==null)result="";

								// On success the list is reloaded through get_GSTZ_list, which
								// sends its own handler message. Failure replies and exceptions
								// report directly with code 2 or 3.
								if (result.startsWith("ok:")) {
									get_GSTZ_list();
								}else {
									msg.what=2;
									zzb_Handler.sendMessage(msg);
								}
							}catch(Exception err) {
								msg.what=3;
								zzb_Handler.sendMessage(msg);
							}
						}
					};
					t.start();
				}else {
					Toast.makeText(getApplicationContext(), "标题不能为空！", Toast.LENGTH_LONG).show();
				}
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create().show();			
	}  	

	private String makeEntity() {
		String entity="";
		// Only the title has its newlines stripped. The typed values are Uri-encoded, and the body
		// starts with '&'.
		entity+="&TITLE="+Uri.encode(daibanshiyi_title.replaceAll("\n", ""));
		entity+="&MSG="+Uri.encode(daibanshiyi_fkjg);
		// The audience code is sent as is. It stays "" until the spinner reports a selection.
		entity+="&XFFW="+daibanshiyi_xffw;
		entity+="&CZ=GSTZ_ADD";	

		SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String msession = sp.getString("Msession", "");

		// The session comes from SETTING_PREF, the same place as in get_GSTZ_list. It is "" when
		// none is stored.
		entity+="&Msession="+msession;
		return entity;
	}



	/**
	 * The two arrays are paired by index and must keep the same length and order.
	 */
	private static String[] sp_arr = { "1", "2","3","4" };
	private static String[] sp_value = { "发给直接下级", "发到管理者层面", "发到业务员层面","发到其下所有人" };

	/**
	 * The dialog cannot be cancelled, and its single button only closes it.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
