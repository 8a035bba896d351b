/*
 * Shows the signed-in user's check-in records for a date range picked on another screen, and lets
 * each record open a map or a visit-details screen. onCreate opens the date picker for a result,
 * and onActivityResult stores the range and calls loadRecords. That method posts to the server on
 * a worker thread, leaves the reply in responseText and signals the main-thread Handler with code
 * 1, 2 or 3. Code 1 makes showRecords parse the reply with extractParam into maps, which
 * RecordAdapter binds to rows; codes 2 and 3 show an error dialog.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldero.zzb.zdtzzb.baidu.map_qd_view_Overlay;

import com.misaria.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

public class ListView_kq_wdlb_Activity extends Activity {
	private ListView listView;  //定义对ListView
	private RecordAdapter adapter;  //定义对适配器
	/**
	 * Stays null until the first successful showRecords, which replaces it with a new list on
	 * every load; openMap and the item-click listener read it by list position at click time.
	 */
	private ArrayList<HashMap<String, Object>> records = null;  //定义对数据
	private TextView alertMessage;  //提示文字对象
	private ProgressBar progressBar;  //进度条对象
	/**
	 * startDate, endDate and checkStatus come from the date picker's result and are sent as QSRQ,
	 * ZZRQ and SHBZ in the request.
	 */
	private String startDate = "";
	private String endDate = "";
	private String checkStatus = "";
	/**
	 * Written on the worker thread in loadRecords and later passed to the visit screen as
	 * YWY_NAME.
	 */
	private String userName = "";
	private Handler handler;  //定义Handler对象
	
	String netErrorText="";   //网络访问错误提示信息
	/**
	 * Written by the worker thread before it sends its Handler message, then read on the main
	 * thread by handleMessage and showRecords, so the message order guarantees the value is in
	 * place.
	 */
	String responseText = "";  //要显示的数据
	
	//打开具体地图程序
	public void openMap(int index) {
		//取出标题中的数据
		String title = 
				(String)records.get(index).get("Title");
		String msg =
				(String)records.get(index).get("msg0");
		String la =
				(String)records.get(index).get("LA");
		String lo =
				(String)records.get(index).get("LO");
		Intent intent = new Intent();
		intent.setClass(ListView_kq_wdlb_Activity.this, 
				map_qd_view_Overlay.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("MSG",msg);
		intent.putExtra("la", la);
		intent.putExtra("lo", lo);
		startActivity(intent);
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result reloads; on cancel nothing loads and
		// the current list stays as it was.
		if (resultCode==RESULT_OK) {  //保证数据成功返回
			startDate=data.getStringExtra("QSRQ");
			endDate=data.getStringExtra("ZZRQ");
			checkStatus=data.getStringExtra("SHBZ");
			loadRecords();
		}
		
	}
	/**
	 * Holds its own reference to the list it was built with; showRecords builds a new adapter on
	 * every successful load.
	 */
	public class RecordAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> records;
		//表ViewHolder
		public final class ViewHolder {
			public TextView titleView;
			public TextView msg0View;
			public TextView msg1View;
			public TextView msg2View;
			public TextView rowIdView;
			public ImageButton button;
			public TextView laView;
			public TextView loView;
		}
		//构造函数
		public RecordAdapter(Context context, 
				ArrayList<HashMap<String, Object>> records,
				int idLayout, String keyField[], 
				int idComponent[]) {
			this.inflater = LayoutInflater.from(context);
			this.records = records;
			boolean[] isSelected = new boolean[this.getCount()];
		}

		public int getCount() {
			return records.size();
		}

		public Object getItem(int position) {
			return 0;  //返回一个对象，暂时未用到
		}

		public long getItemId(int arg0) {
			return 0;  //返回一个ID，暂时未用到
		}
		//关键函数
		public View getView(final int position, View convertView, 
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView==null) {
				holder = new ViewHolder();
				convertView=inflater.inflate(
						R.layout.listview_kq_wdlb_item, null);  //加载的UI
				//填充UI
				holder.titleView=(TextView)convertView.findViewById(R.id.title);
				holder.msg0View=(TextView)convertView.findViewById(R.id.msg0);
				holder.msg1View=(TextView)convertView.findViewById(R.id.msg1);
				holder.msg2View=(TextView)convertView.findViewById(R.id.msg2);
				holder.rowIdView=(TextView)convertView.findViewById(R.id.ROWID);
				holder.laView=(TextView)convertView.findViewById(R.id.LA);
				holder.loView=(TextView)convertView.findViewById(R.id.LO);
				holder.button=(ImageButton)convertView.findViewById(R.id.image_butt);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			//设置值
			holder.titleView.setText(
					(String)records.get(position).get("Title"));
			holder.msg0View.setText(
					(String)records.get(position).get("msg0"));
			holder.msg1View.setText(
					(String)records.get(position).get("msg1"));
			holder.msg2View.setText(
					(String)records.get(position).get("msg2"));
			holder.rowIdView.setText(
					(String)records.get(position).get("ROWID"));
			holder.laView.setText(
					(String)records.get(position).get("LA"));
			holder.loView.setText(
					(String)records.get(position).get("LO"));
			//设置按钮，进入地图
			//按钮事件，打开原始地图
			holder.button.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					openMap(position);
				}
			});
			return convertView;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config.init_zzb_sd_card_file();
		setContentView(R.layout.qiandao_listview_activity);
		config.err_program="ListView_kq_wdlb_Activity.java";
		getIntent().getStringExtra("form");  //取出消息
		setTitle("考勤管理>我的签到列表");
		alertMessage=(TextView)findViewById(R.id.msg_alert);
        netErrorText=
        		this.getString(R.string.net_err).toString();  //读取网络错误提示信息
        //设置进度条
		progressBar = (ProgressBar)this.findViewById(R.id.pb);
		// Stays hidden until loadRecords shows it, and the Handler hides it again after each
		// reply.
		progressBar.setVisibility(View.GONE);
		//Handler
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:  //成功访问数据
					showRecords();  //显示记录
					break;
				case 2:  //数据访问失败
					// Any exception from building or showing the dialog is swallowed, so the
					// progress bar below is still hidden.
					try {
						showErrorDialog(responseText);
					} catch (Exception e) {
					}
					break;
				case 3:  //网络访问失败
					try {
						showErrorDialog(netErrorText);
					} catch (Exception e) {
					}
					break;
				}
				// Runs for every message code, including ones not matched above.
				progressBar.setVisibility(View.GONE);
			}
		};
		//系统按钮
		ImageButton imageButt;
		//返回按钮
		imageButt = (ImageButton)this.findViewById(R.id.system_back_button);
		imageButt.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();  //关闭退出
			}
		});
		//刷新按钮
		imageButt = (ImageButton)this.findViewById(R.id.system_wo_button);
		imageButt.setBackgroundResource(R.drawable.sys_sx_butt_x);
		imageButt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListView_kq_wdlb_Activity.this, 
						select_rq_Activity.class); 
				intent.putExtra("Operation", "选择日期");
				startActivityForResult(intent, 1);
			}
		});
		
		//帮助按钮
		imageButt = (ImageButton)this.findViewById(R.id.system_help_button);
		imageButt.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				View dynamicView=
						LayoutInflater.from(ListView_kq_wdlb_Activity.this).inflate(
								R.layout.help_dialog_msg, null);
				//设置帮助内容
				TextView msgText=(TextView)dynamicView.findViewById(R.id.sys_help_msg1);
				msgText.setText("       本功能列出您的签到记录：\n" +
								"       ●第一行：签到类型、签到时间；\n" +
								"       ●第二行：签到内容；\n" +
								"       ●第三行：签到时所处位置；\n" +
								"       ●第四行：上级审核日期、结果和意见说明。\n" +
								"       注意：只有被审核的记录，才能参与考勤统计。");
				msgText=(TextView)dynamicView.findViewById(R.id.sys_help_msg2);
				msgText.setText("       操作提示：\n" +
								"       ●请每天对前一天或者当天的下级签到记录进行审核确认；\n" +
								"       ●点击右边图标，查看签到时的具体位置；\n" +
								"       ●点击下方“筛选”，查询其他日期的记录。");
				new AlertDialog.Builder(ListView_kq_wdlb_Activity.this).setTitle("帮助信息")
				.setView(dynamicView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create().show();
			}
		});
		
		//启动时先选择日期
		Intent intent = new Intent();
		intent.setClass(ListView_kq_wdlb_Activity.this, 
				select_rq_Activity.class); 
		intent.putExtra("Operation", "选择日期");
		startActivityForResult(intent, 1);
	}
	//返回键动作
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen, not auto-repeats; false is returned for
		// every key, so none is marked as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;  //自身保持不变
	}
	
	//清除所有记录
	private void clearRecords() {
		int length = records.size();
		while (length>0) {
			records.remove(length-1);
			if (adapter != null)
				adapter.notifyDataSetChanged();
			length = records.size();			
		}
	}
	//获取数据
	private void loadRecords() {
		// The request runs on a new thread to keep the network off the UI thread; the Handler
		// hides the progress bar when it answers.
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				SharedPreferences prefs = config.context.getSharedPreferences(
						"SETTING_PREF", android.content.Context.MODE_MULTI_PROCESS);
				String session=prefs.getString("Msession", "");
				userName = prefs.getString("user_name", "");
				//产生访问地址
				String urlStr = "";
				// The session comes from shared preferences and the date range from the picker,
				// all appended as they are.
				urlStr="http://"+config.ZDT_SERVER+"/zdt/zzb_ml4.jsp?"
							+"Msession="+session
							+"&CZ="+"QIANDAO_LIST"
							+"&QSRQ="+startDate
							+"&ZZRQ="+endDate
							+"&SHBZ="+checkStatus;
				//发送消息
				Message msg = new Message();
				try {
					HttpPost httpPost = HttpUtil.getHttpPost(urlStr);
					responseText = HttpUtil.queryStringForPost(httpPost);
					if (responseText==null)
						responseText = "";
					// A reply starting with "ok:" maps to code 1; any other reply, including a
					// null one turned into an empty string, maps to code 2; an exception maps to
					// code 3.
					if (responseText.startsWith("ok:")) {
						msg.what = 1;  //访问到数据
					} else {
						msg.what = 2;  //无法访问数据
					}
				} catch (Exception e) {
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	//显示数据
	private void showRecords() {
		//清空所有数据
		if (records != null) {
			// Clearing through the old list notifies the old adapter before the field is pointed
			// at a new list.
			this.clearRecords();
		}

		try {
			if (responseText==null)
				responseText="";
			if (responseText.startsWith("ok:")) {
				int count = 0;
				StringTokenizer tokenizer = new StringTokenizer(responseText,"\n");
				listView=(ListView)findViewById(R.id.ListView01);
				records=new ArrayList<HashMap<String, Object>>();
				
				//读取数据（忽略长度不足20的行）
				int seq=1;   //顺序号
				while(tokenizer.hasMoreTokens()) {
					String line = tokenizer.nextToken();
					// Any line shorter than 20 characters is skipped.
					if (line.length()<20)
						continue;
					String qd_type = extractParam(line, "TYPE");
					String qd_rq_d = extractParam(line, "RQ_D");
					// Keeps only the text before the first hyphen; for example "AB-CD" becomes
					// "AB".
					qd_rq_d = qd_rq_d.substring(0, qd_rq_d.indexOf("-"));
					String kh_name = extractParam(line, "KH_NAME");
					String qd_content = extractParam(line, "BEIZHU");
					String la = extractParam(line, "LA");
					String lo = extractParam(line, "LO");
					String dz = extractParam(line, "DZ");
					String sh_date = extractParam(line, "SH_DATE");
					String sh_jiegou = extractParam(line, "SH_JIEGUO");
					String sh_msg = extractParam(line, "SH_MSG");
					
					HashMap<String, Object> item
					 		= new HashMap<String, Object>();
					// seq++ is a post-increment, so with type "X" and date "D" the first row's
					// title is "1-X:D" and the next row's starts with "2-".
					item.put("Title", seq+++"-"+qd_type+":"+qd_rq_d);
					item.put("RQ_D", qd_rq_d);
					item.put("KH_NAME", kh_name);
					item.put("msg0", qd_content);
					item.put("msg1", dz);
					// String concatenation turns any missing review field into the text "null".
					item.put("msg2", "审核："+sh_date+"-"+sh_jiegou+"-"+sh_msg);
					item.put("ROWID", "");
					item.put("LA",la);
					item.put("LO",lo);
					records.add(item);

					count++;
				}
				// With zero rows the toast appears, but an adapter over the empty list is still
				// set, which clears the view.
				if (count <= 0) {  //没有签到记录
					Toast.makeText(getApplicationContext(), 
							"没有签到记录", Toast.LENGTH_LONG).show();
				}
				//填充列表
				adapter = new RecordAdapter(this, records, 
						R.layout.listview_kq_wdlb_item,
						new String[] { "Title", "msg0", "msg1","msg2","LA","LO","ROWID"},
						new int[] { R.id.title, R.id.msg0, R.id.msg1,R.id.msg2,R.id.LA,R.id.LO,R.id.ROWID});
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						//打开对应的客户经理拜访信息
						String qd_rq_d = 
								(String)records.get(position).get("RQ_D");
						String kh_name = 
								(String)records.get(position).get("KH_NAME");
						if (kh_name==null)
							kh_name="";
						// The customer name must be longer than 5 characters; a 5-character name
						// shows the toast instead of opening the visit screen.
						if (kh_name.length()>5) {  //有效数据
						Intent intent = new Intent();
						intent.setClass(ListView_kq_wdlb_Activity.this, 
								view_KHBF_xx_Activity.class);
						intent.putExtra("KH_NAME", kh_name);  //客户名称
						intent.putExtra("YWY_NAME", userName);  //业务员名称
						intent.putExtra("RQ", qd_rq_d);  //签到日期
						startActivity(intent);
						} else {
							Toast.makeText(getApplicationContext(), 
									"本次签到不对应客户。", Toast.LENGTH_LONG).show();
						}
					}
				});
			} else {  //不成功
				// Shows the server's reply text as the message when it does not start with "ok:".
				Toast.makeText(getApplicationContext(), 
						responseText, Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), 
						responseText, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), 
					"出现网络问题", Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), 
					"出现网络问题", Toast.LENGTH_LONG).show();
		}
	}
	//显示警告对话框
	public void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so it closes only through the button, and AlertDialog
		// buttons dismiss it automatically.
		builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	//根据参数名称获取参数值
	public String extractParam(String ParamStr,String paramName) {
		int idx;
		String paramValue=null;
		idx=ParamStr.indexOf("&"+paramName+"=");
		if (idx<0) 
			return paramValue;
		// The +2 skips the '&' before the name and the '=' after it.
		paramValue=ParamStr.substring(idx+paramName.length()+2);
		idx=paramValue.indexOf("&");
		if (idx>=0) {
			paramValue=paramValue.substring(0,idx);
		}
		return paramValue;
	}
}
