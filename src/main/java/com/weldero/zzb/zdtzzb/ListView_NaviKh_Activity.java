/*
 * Loads a list of sites from the server on a worker thread, parses each newline-separated record
 * of "&key=value" fields into a ListView row, and opens NaviMainActivity with the tapped row's
 * name, address and coordinates. Worker results and reminder ticks reach the UI thread only
 * through messageHandler, keyed by msg.what codes. responseText is written by the worker and read
 * by the handler. When started with a cg_flag extra, it also posts a notification and starts a
 * thread that plays a sound and vibrates every 20 seconds. Setting the global config.Thread_flag
 * to a positive value silences those reminders; the back button, back key, item tap and onDestroy
 * all do this.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.weldero.zzb.zdtzzb.activity.NaviMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_NaviKh_Activity extends Activity  {

	private ListView listView; // 定义列表控件

	/**
	 * Rows keyed ItemImage, ItemXh, name, dz, LA and LO. showList replaces the whole list on every
	 * successful load.
	 */
	private ArrayList<HashMap<String, Object>> dataList = null;

	private SimpleAdapter adapter;

	private String session;
	private String pendingSession;
	private String selectedItemXh;
	/**
	 * Created in onCreate on the main thread. Codes: 1 show list, 2 server message, 3 network
	 * error, 10/11 remove pendingPosition, 100 notify, 101 reminder tick.
	 */
	private Handler messageHandler;
	private Handler h = new Handler();
	/**
	 * Holds the cg_flag intent extra, or null when absent; only its null/non-null state is
	 * checked.
	 */
	private String cgFlag = "";
	AlarmManager alarmManager;
	PendingIntent alarmIntent;
	PowerManager.WakeLock wakeLock = null;
	String siteName = "";

	String netErrorText = "";
	/**
	 * Shared between the loading thread, which sets it, and showList or case 2 on the UI thread,
	 * which read it after the message arrives.
	 */
	String responseText = "";
	/**
	 * Row index removed by codes 10 and 11; it must still be in range when the message is handled,
	 * or remove throws.
	 */
	int pendingPosition = 0;
	Thread reminderThread = null;
	/**
	 * With 20000 ms between ticks, 50 ticks span 1000 seconds, about 16.7 minutes, unless the
	 * thread is interrupted first.
	 */
	int maxReminders = 50;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Without a CZ extra, the row at the "position" extra
		// is dropped at once. parseInt throws if that extra is missing or non-numeric. The list is
		// then reloaded from the server in either case.
		if(resultCode == RESULT_OK) {
			String czx = data.getStringExtra("CZ");
			if (czx == null) {
				int position = Integer.parseInt(data.getStringExtra("position"));
				dataList.remove(position);
				adapter.notifyDataSetChanged();
			}
			loadList();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listview_dbsy);
		
		config.err_program = "ListView_NaviKh_Activity.java";
		// MODE_MULTI_PROCESS makes preference reads see values written by other processes. WDMC
		// falls back to a default label used in the title and the empty-list toast.
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		siteName = settings.getString("WDMC", "网点");

		Button wodeTitle = (Button) findViewById(R.id.title_center);
		wodeTitle.setText("选择要去的《"+siteName+"》");

		// Zero lets sendNotification and reminder ticks run; the stop paths set it to 1.
		config.Thread_flag = 0;

		netErrorText = getString(R.string.net_err).toString();

		sendBroadcast(new Intent("com.zdt.zzb.action.stop_dbsy")); //关闭

		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notification 1002, which is a different id from the 12133125 posted by
		// sendNotification.
		nm.cancel(1002);//清除待办事宜通知

		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, reminder ticks included, so the spinner is hidden on
				// each.
				setProgressBarIndeterminateVisibility(false);// 停止加载动画
				switch (msg.what) {
					case 1:
						showList();
						break;
					case 2:
					{
						// Any failure to show the dialog, for example while the activity is
						// finishing, is swallowed.
						try {
							showAlertDialog(responseText);
						} catch(Exception e) {
						} 
						return;
					} 
					case 3:
					{
						try {
							showAlertDialog(netErrorText);
						} catch(Exception e) {
						} 
						return;
					} 
					case 10:
					{
						Toast.makeText(getApplicationContext(), "待办事宜：成功反馈", Toast.LENGTH_LONG).show();
						dataList.remove(pendingPosition);
						adapter.notifyDataSetChanged();
						break;
					} 
					case 11:
					{
						Toast.makeText(getApplicationContext(), "待办事宜：成功拒绝", Toast.LENGTH_LONG).show();
						dataList.remove(pendingPosition);
						adapter.notifyDataSetChanged();
						break;
					}
					case 100: { 
							sendNotification();
							break;
					}
					// Sent by the reminder thread once per 20-second tick while Thread_flag is not
					// positive.
					case 101: { //start reminding
							config.dingwei_msg("vibrator.vibrate(500)");
						playAlarmSound("alarm.mp3");
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(500);
						break;
					}
				}
			} 
		};

		// Mere presence of the extra starts the notification and reminder cycle right away.
		cgFlag = getIntent().getStringExtra("cg_flag");
		if (cgFlag != null) {
			sendNotification();
		}

		Button title_left_btn = (Button) findViewById(R.id.title_left);
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			} 
		});

		Button title_right_btn = (Button) findViewById(R.id.title_right);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String helpCodes = "help:"+"DBSY";
				config.set_cz_list(helpCodes);
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				String qiye_zt = settings.getString("ZHZT", "");
				String user_lb = settings.getString("user_lb","");
				// Query values are concatenated as read from preferences, without URL encoding.
				String requestUrl = "http://" + config.ZDT_SERVER + "/m/zzb_help.jsp?id=DBSY&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
				config.zzb_open_url_activity(ListView_NaviKh_Activity.this, requestUrl);
			} 
		});

		ImageButton system_back_btn = (ImageButton) findViewById(R.id.system_back_buttonx);
		system_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stop sequence, repeated in the back key, item tap and onDestroy paths: release
				// the wake lock, set Thread_flag to 1, interrupt the reminder, cancel the alarm.
				// Each try absorbs failures such as alarmManager being unset.
				releaseWakeLock(0);
				config.Thread_flag = 1;

				try {
					if (reminderThread != null && reminderThread.isAlive())
						reminderThread.interrupt();
				}catch(Exception e) {	}

				try {
					alarmManager.cancel(alarmIntent);
				} catch (Exception e) {}
				finish();
			} 
		});

		ImageButton system_wo_btn = (ImageButton)findViewById(R.id.system_wo_buttonx);
		system_wo_btn.setBackgroundResource(R.drawable.sys_xj_butt_x);
		system_wo_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openAddActivity();
			}
		});

		ImageButton system_help_btn = (ImageButton) findViewById(R.id.system_help_buttonx);
		system_help_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater layoutInflater = LayoutInflater.from(ListView_NaviKh_Activity.this);
				View helpView = layoutInflater.inflate(R.layout.help_dialog_listview_dbsy_activity, null);
				AlertDialog.Builder helpDialog = new AlertDialog.Builder(ListView_NaviKh_Activity.this);
				helpDialog.setTitle("帮助信息");
				helpDialog.setView(helpView);
				helpDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					} 
				});
				helpDialog.create().show();
			} 
		});

		loadList();
	}

	@Override
	public void onDestroy() {
		config.Thread_flag = 1;
		try {
			if (reminderThread != null && reminderThread.isAlive())
				reminderThread.interrupt();
		}catch(Exception e) {	}
		releaseWakeLock(0);		
		try { 
			alarmManager.cancel(alarmIntent);
		} catch (Exception e) {}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) runs the stop sequence and finishes; held-key
        // repeats do nothing.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			config.Thread_flag = 1;

			try {
				if (reminderThread != null && reminderThread.isAlive())
					reminderThread.interrupt();
			}catch(Exception e) {
			}
			releaseWakeLock(0);
			try {
				alarmManager.cancel(alarmIntent);
			} catch (Exception e) {
			}
			finish();
        }
		// Returns true for every back key, so the default back handling never runs; other keys go
		// to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	} 

	/**
	 * Removes from the end and re-reads the size each pass, notifying after every removal. With 3
	 * rows it removes indexes 2, 1, then 0.
	 */
	private void clearList() {
		int i = dataList.size();
		while (i > 0) {
			dataList.remove(i - 1);
			adapter.notifyDataSetChanged();
			i = dataList.size();
		}
	}

	protected void loadList() {
		// The spinner shows until messageHandler receives the result, since handleMessage hides it
		// first.
		setProgressBarIndeterminateVisibility(true);

		new Thread() {
			@Override
			public void run() {
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				session = settings.getString("Msession", "");
				
				// Session and operation code are appended unencoded; LIST_KH selects the site
				// list.
				String url = "http://"+config.ZDT_SERVER+"/zdt/zzb_ml3.jsp"+"?Msession="+session+"&CZ=LIST_KH";
				pendingSession = "";
				
				Message msg = new Message();
				try {
					HttpPost request = HttpUtil.getHttpPost(url);
					// A null response is treated as empty. An "ok:" prefix gives code 1; anything
					// else gives code 2, showing the text itself; an exception gives code 3, the
					// network error string.
					responseText = HttpUtil.queryStringForPost(request);
					if (responseText==null)
						responseText = "";
					if (responseText.startsWith("ok:")) 
						msg.what = 1;
					else
						msg.what = 2;
				} catch (Exception e) {
					msg.what = 3;
				} 
				// messageHandler was created on the main thread, so handleMessage runs there
				// rather than on this worker.
				messageHandler.sendMessage(msg);
			} 
		}.start();
	} 

	public void sendNotification() 
	{
		config.dingwei_msg("ListView_dbsy_Activity-send_notification()");
		// Once any stop path has set Thread_flag positive, neither the notification nor a reminder
		// thread is created.
		if (config.Thread_flag > 0)
			return;

		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		try {

			Notification.Builder builder;
			builder = new Notification.Builder(this);
			builder.setContentInfo("请尽快查看，查岗、限时任务从本消息显示或您查看开始计时");
			builder.setContentText("有未阅读的消息");
			builder.setContentTitle("业务掌中宝-新消息");
			builder.setSmallIcon(R.drawable.icon_tz1);
			builder.setTicker("新消息");
			builder.setAutoCancel(true);
			builder.setWhen(System.currentTimeMillis());
			
			Intent scheduler = new Intent(this, ListView_NaviKh_Activity.class);
			PendingIntent intent = PendingIntent.getActivity
					(this, 0, scheduler,Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(intent);
			
			Notification notification = builder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;			
			//声音
			Uri sound_uri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.message_zzb);
			notification.sound = sound_uri;
			//通知栏提示
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;   
			notification.ledOnMS = 300;   
			notification.ledOffMS = 300; 			
			// A fixed id makes each new notification replace the previous one instead of stacking.
			notificationManager.notify(12133125, notification);
		}catch(Exception e) {	}
		//设置延迟， 
        reminderThread =new Thread() { //20s一次提醒
            @Override
            public void run() {
            	for(int i=0; i<maxReminders; i++) { //提醒maxReminders次
	            	try {
	            		Thread.sleep(20000);
	            	} catch (Exception e) { return; }
					config.dingwei_msg("ListView_dbsy_Activity-sleep(20000)config.Thread_flag="+config.Thread_flag);
					if (config.Thread_flag <= 0) {
						Message msg1 = new Message();
						msg1.what = 101;
						messageHandler.sendMessage(msg1);
	            	}
            	}
            }
        };
        reminderThread.start();
	}
	
	@SuppressWarnings("unchecked")
	protected void showList() {
		// Empties the old list before a new one is built, so a failed parse leaves no stale rows.
		if (dataList != null) 
			clearList();
		try {
			if (responseText==null)
				responseText = "";
			if (responseText.startsWith("ok:")) {


				// Records are newline-separated. Lines under 20 characters are skipped before
				// numbering, so i counts only kept rows.
				StringTokenizer st = new StringTokenizer(responseText, "\n");

				listView = (ListView) findViewById(R.id.ListView01);

				dataList = new ArrayList<HashMap<String, Object>>(); 
				HashMap<String, Object> hm;
				int i = 0;
				while (st.hasMoreTokens()) {
					hm = new HashMap<String, Object>(); 
					String odata = st.nextToken();
					if (odata.length() < 20)
						continue;					

					// extractParam gives null for any key absent from the line, and that null is
					// stored in the row as-is.
					String KH_JIANCHENG = extractParam(odata,"KH_JIANCHENG");
					String DZ = extractParam(odata,"DZ");
					String LO = extractParam(odata,"LO");
					String LA= extractParam(odata,"LA");

					hm.put("ItemImage", R.drawable.red_dian_7);// 添加图像资源的ID
					// 1-based sequence; the third kept row gets ItemXh "3" and a name like "3 -
					// Abc".
					hm.put("ItemXh", "" + (++i));

					hm.put("name", i + " - " + KH_JIANCHENG);// 按序号做ItemText
					hm.put("dz",  DZ);

					hm.put("LA", LA);
					hm.put("LO", LO);

					dataList.add(hm);
				}

				if (i <= 0) {
					Toast.makeText(getApplicationContext(),"没有"+siteName+"，请先增加",Toast.LENGTH_LONG).show();
				}
				
				// Maps four row keys to the list_item views by position. LA and LO are not shown
				// but stay in the row for the click handler.
				adapter = new SimpleAdapter(this, dataList, 

						R.layout.list_item, new String[] { "ItemImage",
							"name", "dz", "ItemXh" }, 

						new int[] { R.id.ItemImage, R.id.ItemTitle,
							R.id.ItemText, R.id.ItemXH });

				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
					{
						// The row map holds Object values, so each is turned into a String for the
						// extras.
						HashMap<String, String> item = (HashMap<String, String>) adapterView.getItemAtPosition(position);
						selectedItemXh = item.get("ItemXh");
						String name = item.get("name").toString();
						String dz = item.get("dz").toString();
						String la = item.get("LA").toString();
						String lo = item.get("LO").toString();
						
						Intent intent = new Intent();
						intent.setClass(ListView_NaviKh_Activity.this,NaviMainActivity.class);
						intent.putExtra("name",name);
						intent.putExtra("dz",dz);
						intent.putExtra("la",la);
						intent.putExtra("lo",lo);
						
						startActivity(intent);
						// Leaving for navigation also stops the reminder cycle, the same way the
						// back paths do.
						config.Thread_flag = 1;

						try {
							if (reminderThread != null && reminderThread.isAlive())
								reminderThread.interrupt();
						}catch(Exception e) {
						}
						releaseWakeLock(0);
						try {
							alarmManager.cancel(alarmIntent);
						} catch (Exception e) {}
					} 
				});
			} else {
				// A non-"ok:" reply is shown as the server sent it, with an extra prompt when
				// cg_flag was supplied.
				try {
					if (cgFlag != null)
						showAlertDialog(responseText + "请查看待办！");
					else
						showAlertDialog(responseText);
				}catch (Exception e1) {}
			} 
		} catch (Exception e) {
			try {
				showAlertDialog("err呃呃呃:::"+e);
			}catch (Exception e1) {}
		} 
	} 

	/**
	 * Plays an asset file once. The player releases itself on completion, or at once on an
	 * IOException. The descriptor can be closed right after setDataSource because the player
	 * already holds the data source.
	 */
	private void playAlarmSound(String filename){
		config.dingwei_msg("1播放声音"+filename);
		AssetManager assetManager=this.getAssets();
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor fileDescriptor = assetManager.openFd(filename);
			player.reset();
			player.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
			fileDescriptor.close();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// prepare() is synchronous, so playback starts only after the file is ready.
			player.prepare();
			player.start();
			player.setVolume(1,1);
		}catch(java.io.IOException e) { player.release(); }		
	}
	
	/**
	 * Modal dialog that cannot be dismissed by back or outside taps; its button only closes it.
	 */
	private void showAlertDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ListView_NaviKh_Activity.this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					} 
				});
		builder.create().show(); 
	} 

	/**
	 * Nulling after release makes repeat calls from the several stop paths do nothing; errors are
	 * swallowed.
	 */
	private void releaseWakeLock(int lb) {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {}
	}
	/**
	 * Matches only a key preceded by "&". For "&KH_JIANCHENG=Abc&DZ=Road 1" and DZ, "&DZ=" is
	 * found at 17. The value starts at 17+2+2=21, and "Road 1" runs to the end of the line because
	 * no "&" follows.
	 */
	public String extractParam(String line, String param) {
		int pos = line.indexOf("&" + param + "=");
		if (pos < 0)
			return null;
		String v = line.substring(pos + param.length() + 2);
		pos = v.indexOf("&");
		if (pos < 0)
			return v;
		return v.substring(0, pos);
	}
	/**
	 * Invoked from the add button in the bottom bar.
	 */
	public void openAddActivity(){
		Intent intent = new Intent();
		intent.setClass(ListView_NaviKh_Activity.this, add_dbsy_Activity.class);
	}
}
