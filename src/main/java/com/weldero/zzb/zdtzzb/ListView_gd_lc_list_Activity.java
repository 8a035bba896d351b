/*
 * Loads one work order's history from the server and shows it as a list. Unless the activity was
 * opened with cz "GDCX", tapping a row offers to send the order back to that row's person. Each
 * network call runs on a plain thread, stores the server reply in the shared field result, and
 * posts a code to zzb_Handler on the main thread: 1 builds the list, 2 shows the reply, 3 shows
 * the network error text, 4 removes the row at position, and 8 returns RESULT_OK with CZ=GD_TH and
 * closes. set_tsxx and submit post an opinion with a close or send-back code.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_gd_lc_list_Activity extends Activity
{

	private ListView list =null;
	/**
	 * Rows behind the adapter; each map holds ItemImage, ItemTitle, ItemText, ywy_name,
	 * ywy_name_s, ItemText_fkxx and ItemXh, and show_dbsy_list rebuilds it on every load.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;

	/**
	 * Created in onCreate on the main thread, so its callback runs there and may touch views even
	 * though the worker threads send to it.
	 */
	private Handler zzb_Handler ;
	private SimpleAdapter listItemAdapter;

	private ProgressBar pb;
	private String daibanshiyi_fkjg ="";
	/**
	 * Operation code set just before submit; makeEntity sends it, and handler case 4 uses it to
	 * pick the toast.
	 */
	private String CZ = "";//发回DBSY_FHCZ  结案 DBSY_SPYJ


	String  err_net_msg = "";
	/**
	 * Last server reply, written by worker threads and read by the handler after their message
	 * arrives; every request overwrites it.
	 */
	String result = "";
	String gd_code = "";

	private String selected_xh;
	/**
	 * Row index stored by set_tsxx; handler case 4 removes this row from listItem.
	 */
	int position = 0;
	private String ywy_name1 = "";
	private String ywy_name_s1 = "";
	private String cz = "";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.listview_rwjc);
		config.err_program = "ListView_gd_lc_list_Activity.java";

		// 按系统栏 insets 设置内容边距
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			// Pads each side by the system bar inset so the layout is not drawn under the status
			// or navigation bar.
			v.setPadding(sb.left, sb.top, sb.right, sb.bottom);
			return insets;
		});

		gd_code = getIntent().getStringExtra("GD_CODE");
		cz = getIntent().getStringExtra("cz");
		// Missing extra becomes "" so the equals checks here and in the row click handler cannot
		// throw.
		if (cz == null) {
			cz = "";
		}
		if (cz.equals("GDCX")) {
			setTitle("工单历史："+gd_code);
		} else {
			setTitle("退回工单："+gd_code);
		}
		err_net_msg = getString(R.string.net_err).toString();

		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);


		zzb_Handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					show_dbsy_list();
				} else if (msg.what == 2) {
					try {
						showAlert(result);
					} catch (Exception ex) {
					}
				} else if (msg.what == 3) { //网络异常
					try {
						showAlert(err_net_msg);
					} catch (Exception ex) {
					}
				} else if (msg.what == 4) { //发回或结案
					if (CZ.equals("DBSY_FHCZ")) {
						Toast.makeText(getApplicationContext(), "成功驳回", Toast.LENGTH_LONG).show();
					} else if (CZ.equals("DBSY_SPYJ")) {
						Toast.makeText(getApplicationContext(), "成功结案", Toast.LENGTH_LONG).show();
					}
					// Removes the row picked in set_tsxx; the position must be set before submit
					// is called.
					listItem.remove(position);
					listItemAdapter.notifyDataSetChanged();
				} else if (msg.what == 8) {
					Toast.makeText(getApplicationContext(), "已退回", Toast.LENGTH_LONG).show();
					Intent intent= new Intent(); //创建一个新的Intent
					intent.putExtra("CZ", "GD_TH"); //把返回数据存入Intent
					setResult(RESULT_OK, intent); //设置返回数据
					finish(); //关闭Activity
				}
				// Runs for every message code, so the spinner shown by whichever request sent it
				// is hidden.
				setProgressBarIndeterminateVisibility(false);//隐藏进度条


				return true;
			}
		});

		ImageButton system_back_button=(ImageButton)findViewById(R.id.system_back_button);
		system_back_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		ImageButton wo_button=(ImageButton)findViewById(R.id.system_wo_button);
		wo_button.setBackgroundResource(R.drawable.kun);
		wo_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		});

		ImageButton help_button=(ImageButton)findViewById(R.id.system_help_button);
		help_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				LayoutInflater factory = LayoutInflater.from(ListView_gd_lc_list_Activity.this);
				final View textEntryView = factory.inflate(R.layout.help_dialog_listview_rwjc_activity, null);//对话框


				new AlertDialog.Builder(ListView_gd_lc_list_Activity.this)
						.setTitle("帮助信息")
						.setView(textEntryView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{

							}
						}).create().show();
			}
		});

		// Called last, after zzb_Handler and the views exist, because its thread posts to the
		// handler.
		get_dbsy_list();

	}

	/**
	 * Empties listItem from the end, notifying the adapter after each removal, until size is 0.
	 */
	private void deleteItem() {
		int count = listItem.size();
		while(count > 0)
		{
			listItem.remove(count - 1);
			listItemAdapter.notifyDataSetChanged();
			count  = listItem.size();
		}
	}

	protected void get_dbsy_list() {
		setProgressBarIndeterminateVisibility(true);//显示进度条
		new Thread()
		{
			public void run()
			{
				// The session is re-read from the file.
				SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				String msession = settings.getString("Msession", "");
				String url= config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp?GD_CODE="+gd_code+"&CZ=GD_LC_LIST&Msession="+msession;
				Message msg = new Message();

				try
				{
					result =config.httpPOST(url,"");
					// Reply starting with "ok:" gives code 1 and any other reply gives code 2; a
					// null reply makes startsWith throw, so it ends up as code 3 with the
					// exception case.
					if (result.startsWith("ok:"))
					{
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				}
				catch (Exception e)
				{
					msg.what=3;
				}

				zzb_Handler.sendMessage(msg);

			}
		}.start();
	}

	protected void show_dbsy_list() {
		// Old rows are cleared before the list object is replaced below.
		if (listItem!=null) {
			deleteItem();
		}


		try
		{
			if ( result == null ) {
				result = "";
			}

			if (result.startsWith("ok:")) {
				// Strips the "ok:" prefix; each remaining line is one record of "&NAME=value"
				// pairs.
				result = result.substring(3);
				StringTokenizer st = new StringTokenizer(result,"\n");

				list = (ListView) findViewById(R.id.ListView01);
				listItem = new ArrayList<HashMap<String, Object>>();

				while(st.hasMoreTokens()) {
					String line=st.nextToken();
					// Lines under 20 characters, such as blank or trailing ones, are skipped.
					if (line.length()<20) continue;
					// get_zd returns null for an absent field, and that null is stored in the map
					// as is.
					String RQ = get_zd(line,"RQ");
					String CZ_MSG = get_zd(line,"CZ_MSG");
					String ywy_name = get_zd(line,"YWY_NAME");
					String ywy_name_s = get_zd(line,"YWY_NAME_S");

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", R.drawable.red_dian_15);//图像资源的ID
					map.put("ItemTitle", RQ);
					map.put("ItemText", CZ_MSG);
					map.put("ywy_name", ywy_name);
					map.put("ywy_name_s", ywy_name_s);
					map.put("ItemText_fkxx", ywy_name_s);
					map.put("ItemXh", "");
					listItem.add(map);
				}

				// Only five keys are bound to views; ywy_name and ywy_name_s stay in the map for
				// the click handler.
				listItemAdapter = new SimpleAdapter(this,listItem,//需要绑定的数据
						R.layout.list_item,//每个item的XML实现
						//动态数组与ImageItem的元素对应
						new String[] {"ItemImage","ItemTitle", "ItemText", "ItemXh", "ItemText_fkxx"},
						//list_item的XML文件里面对应的控件ID
						new int[] {R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemXH, R.id.ItemText_fkxx}
				);
				//添加并且显示
				list.setAdapter(listItemAdapter);

				//添加点击
				list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@SuppressWarnings("unchecked")
					public void onItemClick(AdapterView<?> parent, View view , int position,long id) {

						// In history mode taps do nothing.
						if (cz.equals("GDCX")) {
							return;
						}

						HashMap<String, Object> row = (HashMap<String, Object>)parent.getItemAtPosition(position);
						ywy_name1 =  (String) row.get("ywy_name");
						ywy_name_s1 =  (String) row.get("ywy_name_s");

						new AlertDialog.Builder(ListView_gd_lc_list_Activity.this).setTitle("真要退回？").setMessage("退回给："+ywy_name_s1).setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								setProgressBarIndeterminateVisibility(true);//显示进度条

								new Thread() {
									public void run() {
										SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
										String msession = settings.getString("Msession", "");
										// Sends CZ=GD_TH with the tapped row's ywy_name, which
										// this thread reads from the field set at click time.
										String url= config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp?Msession="+msession+"&CZ=GD_TH&GD_CODE=" + gd_code+"&YWY_NAME="+ywy_name1;
										Message msg = new Message();
										try {
											result = config.httpPOST(url,"");
											if (result.startsWith("ok:"))
											{
												// Success gives code 8, which ends the activity with
												// a result for the caller.
												msg.what = 8;
											} else {
												msg.what = 2;
											}
										} catch (Exception e) {
											msg.what=3;
										}
										zzb_Handler.sendMessage(msg);
									}
								}.start();

							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}
						}).create().show();

					}
				});

			} else {

				Toast.makeText(getApplicationContext(), result,Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception ee)
		{
			try {
				showAlert("网络异常:"+ee);
			}
			catch (Exception ex){
			}
		}
	}

	/**
	 * Match needs the leading '&' and trailing '=', so "YWY_NAME" never matches "&YWY_NAME_S=".
	 * Example: str "&A=1&B=xy " with field "B": p1=4, substring(4+1+2=7) gives "xy ", no '&'
	 * follows, so trim gives "xy"; field "A" gives "1&B=xy ", cut at index 1 to "1".
	 */
	public String get_zd(String str,String filed) { //取 &字段= 之后到下一个 & 之前的值
		int p1,p2;
		p1=str.indexOf("&"+ filed  +"=");
		if (p1 < 0) {
			return null;
		}
		str=str.substring(p1+filed.length()+2);
		p2=str.indexOf("&");
		if (p2 >=0) {
			str=str.substring(0,p2);
		}else {
			str = str.trim();
		}
		return str;
	}


	/**
	 * Not cancelable, so only the OK button closes it.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Stores the row index for handler case 4 and prefills the dialog with the last opinion typed.
	 */
	public void set_tsxx(final View listviewItem , int rowIndex) {

		position = rowIndex;


		LayoutInflater factory = LayoutInflater.from(ListView_gd_lc_list_Activity.this);
		final View textEntryView = factory.inflate(R.layout.zzb_dbsy_fkxx_dialog, null);//对话框

		final EditText shuru_msg = (EditText) textEntryView.findViewById(R.id.shuru_msg);
		shuru_msg.setText(daibanshiyi_fkjg);

		new AlertDialog.Builder(ListView_gd_lc_list_Activity.this)
				.setTitle("请输入意见")
				.setView(textEntryView)
				.setPositiveButton("结案", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						EditText input = (EditText) textEntryView.findViewById(R.id.shuru_msg);
						daibanshiyi_fkjg =input.getText().toString();

						// Close is submitted even when the opinion is empty, unlike send-back
						// below.
						CZ ="DBSY_SPYJ";
						submit();
					}
				}).setNeutralButton("发回", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						EditText input = (EditText) textEntryView.findViewById(R.id.shuru_msg);
						daibanshiyi_fkjg =input.getText().toString();

						// Send-back requires a non-empty opinion; otherwise only a toast is shown
						// and nothing is sent.
						if (daibanshiyi_fkjg.length()>0) {
							String url= config.http_https+ config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp";
							CZ ="DBSY_FHCZ";
							submit();
						}else{
							Toast.makeText(getApplicationContext(), "操作失败：意见不能为空！",Toast.LENGTH_LONG).show();
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{

					}

				}).create().show();
	}

	//发回或结案操作
	private void submit(){
		setProgressBarIndeterminateVisibility(true);//显示进度条
		new Thread()
		{
			public void run()
			{
				String url= config.http_https+ config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp";
				// Built on the worker thread from fields the dialog button set just before submit.
				String body= makeEntity();

				Message msg = new Message();
				try
				{
					result =config.httpPOST(url,body);

					// Null is checked here, so a null reply gives code 2 rather than 3.
					if (result!=null && result.startsWith("ok:")) {
						msg.what = 4;
					} else {
						msg.what = 2;
					}
				}
				catch (Exception e)
				{
					msg.what=3;
				}

				zzb_Handler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * Body keeps a leading '&', e.g. "&XH=...&FKMSG=...&CZ=DBSY_SPYJ&Msession=...", and values are
	 * appended unchanged.
	 */
	private String makeEntity(){
		String param="&XH="+selected_xh;

		param=param+"&FKMSG="+daibanshiyi_fkjg ;
		param=param+"&CZ="+CZ ;

		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String msession = settings.getString("Msession", "");
		param=param+"&Msession="+msession;
		return param;
	}

}
