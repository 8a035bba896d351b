/*
 * Shows the pending-task list fetched from the server and lets the user open, answer or reject
 * items. It can also raise a repeating alarm when started with a cg_flag extra. Network calls run
 * on plain threads and post a message code to zzb_Handler, which does all list and dialog work on
 * the UI thread. The static config.Thread_flag is shared state: onCreate clears it, the alarm code
 * reads it, and the back key, an item click and onDestroy set it to stop the alarm. Screens opened
 * from here report back through onActivityResult, which reloads the list.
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
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Activity for the pending-task list; its fields carry state between the worker threads, the
 * handler and the dialogs.
 */
public class ListView_dbsy_Activity extends Activity {
  AlarmManager aManager;
  private ListView list;
  private SimpleAdapter listItemAdapter;  //适配器
  /**
   * Backing rows for the adapter, one map per task; show_dbsy_list recreates it on each load, and
   * messages 10 and 11 remove rows by index.
   */
  private ArrayList<HashMap<String, Object>> listItem = null;
  /**
   * Last text typed in the answer dialog, kept so the dialog opens pre-filled with it next time.
   */
  private String daibanshiyi_fkjg = "";
  private String daibanshiyi_title = "";
  /**
   * Taken from the starting intent; non-null means this screen was opened by the alarm, and it is
   * passed on to the server and to the overlay screen.
   */
  private String cg_flag = "";
  private Handler zzb_Handler;
  /**
   * Task number of the last clicked row; makeEntity and makeEntity1 send it, so an answer applies
   * to whichever row was clicked last.
   */
  private String selected_xh;
  private Handler handler = new Handler();
  /**
   * Comma-joined task numbers with FLAG=1, built on the UI thread and trimmed and sent from a
   * worker thread.
   */
  private String XH_STR = "";
  private String Msession = "";
  PendingIntent sender;
  WakeLock wakeLock = null;
  String err_msg = "";
  String result = "";
  /**
   * Row index used by messages 10 and 11 to drop the answered row; set by set_tsxx.
   */
  int position = 0;
  Thread tp = null;
  /**
   * With a 20 s sleep per tick, 50 ticks let the alarm run for at most 50 × 20 = 1000 s.
   */
  int gjcs = 50; //告警次数，20秒一次，最多告警50次
  
  //------------------------------------------------------------
  //------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.listview_dbsy);
    config.err_program="ListView_dbsy_Activity.java";
    // Cleared here so send_notification, which returns early while the flag is above zero, can
    // start the alarm again on a fresh launch.
    config.Thread_flag=0;//清除停止闹钟标志
    ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
      Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
      return insets;
    });

    // Shown by message code 3 when a request throws.
    err_msg = this.getString(R.string.net_err).toString();
    //--------------------------------
    sendBroadcast(new Intent("com.zdt.zzb.action.stop_dbsy")); //停止待办事宜的alarm
    NotificationManager nfm = (NotificationManager)(getSystemService(Context.NOTIFICATION_SERVICE));
    nfm.cancel(1002);
	//--------------------------    
    
    
    //闹钟使用
    zzb_Handler = new Handler(message ->
      {
          // Every message hides the progress spinner first, since each one ends a background
          // request or is an alarm tick.
          setProgressBarIndeterminateVisibility(false);
          // Code 1 means the reply in result began with "ok:". Code 2 shows the server's own
          // reply, and code 3 shows the generic network error.
          if (message.what == 1)          { show_dbsy_list();} 
          else if (message.what == 2)     { try{ showAlert(result); }catch(Exception e){} } 
          else if (message.what == 3)     { try{ showAlert(err_msg); }catch(Exception e){} }
          else if (message.what == 10)     
          { 
        	  Toast.makeText(getApplicationContext(), "待办事宜：成功反馈", Toast.LENGTH_LONG).show();
        	  // Relies on position having been set by set_tsxx before the request that posted 10
        	  // or 11.
        	  listItem.remove(position);
        	  listItemAdapter.notifyDataSetChanged();
          }
          else if (message.what == 11)     
          { 
        	  Toast.makeText(getApplicationContext(), "待办事宜：成功拒绝", Toast.LENGTH_LONG).show();
        	  listItem.remove(position);
        	  listItemAdapter.notifyDataSetChanged();
          }   
          else if(message.what==100)
          {
        	  send_notification();
          }
          else if(message.what==101)
          {
              config.dingwei_msg("vibrator.vibrate(500)");
              // Each code-101 tick from the alarm thread plays the bundled alarm sound once.
              prepareAndPlay("alarm.mp3");
          }
          return true;
      }
    );    
    
    //闹钟：判断是否是闹钟调出来的
    cg_flag=this.getIntent().getStringExtra("cg_flag");
    // Non-null only when the launching intent carried cg_flag, so a normal open does not notify or
    // start the alarm.
    if(cg_flag!=null)
    {
        send_notification();
    }
    //-------------------------
    
    //标题栏
    Button btn = (Button)findViewById(R.id.title_center);
    btn.setText("待办事宜"); //动态改变按钮消息。 
    
    //左上角 返回
    btn = (Button)findViewById(R.id.title_left);
    btn.setOnClickListener(new OnClickListener()
    {
      public void onClick(View v) 
      { 
    	finish();
      }
    });
    
    //右上角：说明
    btn = (Button)findViewById(R.id.title_right);
    btn.setOnClickListener(new OnClickListener() 
    {
        public void onClick(View v) 
        { 
      	    config.set_cz_list("help:DBSY");	

      		SharedPreferences mPerferences = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
      		String zhzt            = mPerferences.getString("ZHZT", "");
      		String user_lb           = mPerferences.getString("user_lb", "");    
      	    // The help page address carries the account state and user type read from SETTING_PREF
      	    // just above.
      	    String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?id=DBSY&os=android&qiye_zt="+zhzt+"&user_lb="+user_lb;
            config.zzb_open_url_activity(ListView_dbsy_Activity.this,url);           
        }
    });
    
    // Starts the first load; the list appears when the worker posts code 1.
    get_dbsy_list();
  }
  
  //--------------------------------------------------
  //--------------------------------------------------
  public void send_notification()
  {
	  config.dingwei_msg("ListView_dbsy_Activity-send_notification()");
      // Returns at once while the stop flag is set, so once the alarm is stopped, later calls
      // neither notify nor start another alarm thread.
      if (config.Thread_flag > 0) return; 
  	  NotificationManager nfm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
      try
      {
          Notification.Builder builder = new Notification.Builder(this);
          builder.setContentInfo("请尽快查看，查岗、限时任务从本消息显示或您查看开始计时");
          builder.setContentText("有未阅读的消息");
          builder.setContentTitle("业务掌中宝-新消息");  
          builder.setSmallIcon(R.drawable.icon_tz1);
          builder.setTicker("新消息");
          builder.setAutoCancel(true);
          builder.setWhen(System.currentTimeMillis());
          
          // Tapping the notification reopens this screen without cg_flag, so that launch neither
          // notifies again nor starts the alarm.
          Intent notificationIntent = new Intent(this, ListView_dbsy_Activity.class); 
          PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          builder.setContentIntent(contentItent);
          Notification notification = builder.build();
          notification.flags |= Notification.FLAG_SHOW_LIGHTS;
          notification.flags |= Notification.FLAG_AUTO_CANCEL;
          notification.defaults |= Notification.DEFAULT_LIGHTS;
          notification.ledARGB = Color.BLUE;
          notification.ledOnMS =300; //闪光时间，毫秒
          notification.ledOffMS = 300; //熄灭时间，毫秒
          // Posted under its own id, which differs from the 1002 cancelled in onCreate.
          nfm.notify(12133125, notification);
      }
      catch(Exception e)
      {}
      
      // Each tick sleeps first, so the first alarm comes 20 s after the notification. Every tick
      // re-reads config.Thread_flag, so setting it stops further alarms even if the thread keeps
      // looping. Each call starts a new thread and overwrites tp, so only the latest one can be
      // reached by the stop calls, whose interrupt ends it.
      tp= new Thread() 
      {
          public void run() 
          {
          	  for(int i=0;i<gjcs;i++)
          	  {
          		  // An interrupt during the sleep throws, and the thread returns; this is how the
          		  // stop calls end the alarm early.
          		  try{ sleep(20000); }catch(Exception e){ return; }//每20秒告警一次
        		  config.dingwei_msg("ListView_dbsy_Activity-sleep(20000)config.Thread_flag="+config.Thread_flag);
          		  if (config.Thread_flag <= 0)
	              {
	                  Message message = new Message();
	                  message.what=101;//告警
	                  zzb_Handler.sendMessage(message);
	              }
          	  }
          }
      };
      tp.start();
  }
  
  //--------------------
  private void prepareAndPlay(String filename) 
  {
      config.dingwei_msg("1播放声音"+filename);
      AssetManager mg=getAssets();
      MediaPlayer player=new MediaPlayer();
      try 
      {
         // openFd only works for assets stored uncompressed. An IOException is swallowed, so the
         // alarm then just stays silent. The player is released when the sound ends or fails.
         AssetFileDescriptor fd = mg.openFd(filename);
         player.reset();
         player.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
         fd.close();
         // Release happens here on normal completion; the catch below releases it when loading
         // fails.
         player.setOnCompletionListener(MediaPlayer::release);
         player.prepare();
         player.start();
         // Volume is set to full after start, on both channels.
         player.setVolume(1, 1);
      } catch (IOException e) { player.release(); }
  }  
  
  private void acquireWakeLock(int ms)
  {
      if (wakeLock == null) 
      {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        try{ wakeLock.acquire(); } catch(Exception e){};//亮屏
      }
  }
  private void releaseWakeLock(int ms)
  {
      try
      {
          // Nulling after release keeps a second call from releasing the same lock twice; any
          // exception is swallowed.
          if (wakeLock != null) 
          {
          	wakeLock.release();
          	wakeLock = null;
          }
      }
      catch(Exception e){}
  }
  
  //----------------------------------------------------------------
  //----------------------------------------------------------------
    
  private void deleteItem() { 
      // Removes rows from the end until empty, notifying the adapter after each removal.
      while (listItem.size() > 0)  { listItem.remove(listItem.size()-1); listItemAdapter.notifyDataSetChanged();}      
  } 
  
  //----------------------------------------------------------------
  //----------------------------------------------------------------  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
      // 返回键，且不是长按重复
      if ((keyCode == KeyEvent.KEYCODE_BACK ) && event.getRepeatCount() == 0) 
      {
          // Same stop sequence as onDestroy and the item click: set the flag, interrupt the alarm
          // thread, release the wake lock, cancel the alarm.
          config.Thread_flag=1; //设置停止闹钟标志
          try{if (tp!=null && tp.isAlive()) tp.interrupt();}catch(Exception e){} //停止告警线程
          releaseWakeLock(0);
          try{aManager.cancel(sender);}catch(Exception e){} //停止闹钟
          finish();
      }
      // Returning true for every key means all key presses are consumed here, not only Back.
      return true; //如果要屏蔽按键就返回true，不做处理按键就返回super.onKeyDown(keyCode, event);
  }

  //----------------------------------------------------------------
  //----------------------------------------------------------------
  @Override
  public void onDestroy() 
  {
      // Stops the alarm even when the screen closes other than by Back, so no thread keeps posting
      // to a finished activity's handler.
      config.Thread_flag=1; //设置停止闹钟标志
      try{if (tp!=null && tp.isAlive()) tp.interrupt();}catch(Exception e){} //停止告警线程      
      releaseWakeLock(0);
      try{aManager.cancel(sender);}catch(Exception e){} //停止闹钟
      super.onDestroy();
  }
     
  //----------------------------------------------------------------
  //----------------------------------------------------------------
  protected void get_dbsy_list()   
  {
    setProgressBarIndeterminateVisibility(true);
    // Fetches the list off the UI thread, stores the raw reply in result and posts code 1 for
    // "ok:", 2 for any other reply, 3 on an exception.
    new Thread()  { public void run()  { 
        
        String http_result = "";
        SharedPreferences mPerferences = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        Msession = mPerferences.getString("Msession", "");
        String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=DBSY_LIST";  
        // Cleared here so numbers from a previous load are not sent again.
        XH_STR = "";
        Message message = new Message();
        try
        {
            http_result = config.httpPOST(url, "");
            // Kept in a field because the handler reads it on the UI thread, either to parse it in
            // show_dbsy_list or to show it as an alert.
            result  = http_result;
            if (http_result.startsWith("ok:")) message.what = 1; 
            else                             message.what = 2; 
        }
        catch(Exception e)  {    message.what = 3; }

        zzb_Handler.sendMessage(message);
    }
    }.start();
  }
  
  
  //------------------------------------------------------
  //------------------------------------------------------
  protected void show_dbsy_list()    //成功-显示图片+文字
  {
	  // Old rows are cleared before a new list object is built, so a reload never shows stale
	  // entries.
	  if (listItem != null)  deleteItem();
	  XH_STR="";
	  
      try
      {
  		  if (result == null) result = "";
    	  String http_result = result;
          if (http_result.startsWith("ok:"))
          {
              // The reply is split into lines; each line holding a task encodes its fields as
              // "&NAME=value" pairs read by get_zd.
              StringTokenizer st = new StringTokenizer(http_result,"\n"); 
              
              list = (ListView)findViewById(R.id.ListView01);  
              listItem = new ArrayList<HashMap<String, Object>>();  
              
              int i=0;
              while (st.hasMoreTokens())  
              {
              	String s_line = st.nextToken();
          		// Lines shorter than 20 characters are skipped, which drops short lines such as a
          		// bare "ok:" header.
          		if (s_line.length()<20) continue;
              	
              	String XH    =  get_zd(s_line,"XH"); 
              	String TITLE =  get_zd(s_line,"TITLE"); 
              	String MSG   =  get_zd(s_line,"MSG"); 
              	get_zd(s_line,"APRQ"); 
              	get_zd(s_line,"WCRQ"); 
              	get_zd(s_line,"FKMSG"); 
              	// FLAG must be present on each kept line: get_zd returns null when it is absent,
              	// the equals call below then throws, and the outer catch shows the exception text.
              	String FLAG  =  get_zd(s_line,"FLAG"); 
              
              	//FLAG=1的记录序号汇总，稍后以XSRW_RECV回报服务器
              	if(FLAG.equals("1"))	XH_STR = XH_STR + XH + ",";
              	
              	String ap_name =  get_zd(s_line,"AP_NAME"); 
              	String rq      =  get_zd(s_line,"RQ"); 
              	String ywy_name =  get_zd(s_line,"YWY_NAME"); 
      	        String ywy_d     =  get_zd(s_line,"YWY_D");
              		
          	    HashMap<String, Object> map1 = new HashMap<String, Object>();   
          	        map1.put("ItemImage", R.drawable.red_dian_7);//图像资源的ID    
          	        // Rows are numbered from 1 in the order received, e.g. the third kept line
          	        // shows as "3 - " followed by its title.
          	        map1.put("ItemTitle", (i+1)+" - "+TITLE+"");
          	        map1.put("ItemText", MSG);  
          	     
          	        //---------------
          	        map1.put("AP_NAME",  ap_name);  
          	        map1.put("YWY_NAME", ywy_name);  
          	        map1.put("RQ",      rq);  
          	        map1.put("YWY_D",    ywy_d);  
          	        map1.put("ItemXh",  XH);  
          	        map1.put("flag",    FLAG);  
          	        listItem.add(map1);
          	        
          	        i++;
                 }
              
                 if (XH_STR.length()>0) 
                 {
                     new Thread()  
                     { 
                       public void run()  
                       { 
                    	     // Drops the trailing comma, e.g. "5,9," becomes "5,9", before the
                    	     // numbers go to the server as XSRW_RECV.
                    	     XH_STR = XH_STR.substring(0,XH_STR.length()-1);                        	    
                      		 String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=XSRW_RECV&XH="+XH_STR;                  
                             if(cg_flag!=null) url = url + "&cg_flag="+cg_flag;
                             try{ config.httpPOST(url, ""); } catch(Exception e){}
                       } 
                     }.start();
                 }
              
                 // An empty list still gets an adapter below, so the screen shows an empty list
                 // behind this message.
                 if (i<=0) showAlert("没有待办消息。\n\n待办消息是上级领导发送的。领导发送方法：\n（1）手机发送：屏幕下方的“新建”；\n（2）电脑发送：“功能区-通知与资料-发送-发送待办消息”");
                 
                 //改变数据  
                 listItemAdapter = new SimpleAdapter(this,listItem,R.layout.list_item,
                 new String[]  {"ItemImage","ItemTitle", "ItemText","ItemXh"},new int[]  {R.id.ItemImage,R.id.ItemTitle,R.id.ItemText,R.id.ItemXH});
                 list.setAdapter(listItemAdapter);  
                 list.setOnItemClickListener(new OnItemClickListener()  
                 {  
                     @SuppressWarnings("rawtypes")
                     public void onItemClick(AdapterView adapterView, View arg1, int index, long arg3)  
                 
                     {  
                         @SuppressWarnings("unchecked")
                         HashMap<String, Object> map1=(HashMap<String, Object>)adapterView.getItemAtPosition(index);  
                         
                         selected_xh = (String) map1.get("ItemXh");
                         String flag = (String) map1.get("flag");                         
                         // A flag of "0" opens the normal detail screen. Any other flag opens the
                         // overlay screen, which also receives cg_flag when set. Both use request
                         // code 1 and pass the row index as a string for onActivityResult.
                         if(flag.equals("0"))  
                         {
                             Intent in = new Intent();  
                             in.setClass(ListView_dbsy_Activity.this, dbsy_View_Activity.class);
                             in.putExtra("XH", selected_xh);
                             in.putExtra("CZ", "DBSY_VIEW");
                             
                             in.putExtra("AP_NAME", (String) map1.get("AP_NAME"));
                             in.putExtra("YWY_NAME", (String) map1.get("YWY_NAME"));
                             in.putExtra("RQ", (String) map1.get("RQ"));
                             in.putExtra("YWY_D", (String) map1.get("YWY_D"));
                             in.putExtra("position", ""+index);                             
                             startActivityForResult(in, 1);  
                         }
                         else
                         {
                             Intent in = new Intent();  
                             in.setClass(ListView_dbsy_Activity.this, qiandao_cg_Overlay.class);
                             in.putExtra("XH", selected_xh);                             
                             in.putExtra("AP_NAME", (String) map1.get("AP_NAME"));
                             in.putExtra("YWY_NAME", (String) map1.get("YWY_NAME"));
                             in.putExtra("RQ", (String) map1.get("RQ"));
                             if(cg_flag!=null) in.putExtra("cg_flag", cg_flag);
                             
                             in.putExtra("position", ""+index);  
                             startActivityForResult(in, 1);  
                         }
                         //--------------------
                         config.Thread_flag=1; //设置停止闹钟标志
                         // Opening any task counts as having seen the alarm, so the alarm stops
                         // here too.
                         try{if (tp!=null && tp.isAlive()) tp.interrupt();}catch(Exception e){} //停止告警线程
                         releaseWakeLock(0);
                         try{aManager.cancel(sender);}catch(Exception e){} //停止闹钟
                     }  
                 });  
              
          }
          else
          { 
        	  try
              {
                  // When opened by the alarm, the server's reply is shown with a prompt to check
                  // the pending tasks.
                  if(cg_flag!=null) showAlert(result+"请查看待办！"); 
                  else showAlert(result); 
              }
              catch(Exception e){} 
          }
      }  catch(Exception e) 
      {
    	  // Any exception during parsing, including a missing field, ends up here and shows the
    	  // exception text.
    	  try{ showAlert("err呃呃呃:::"+e);  }catch(Exception e2){}  
      }
  }
  //----------------------
  public String get_zd(String str,String zd)
  {
      // Matches the first "&NAME=" occurrence, so a field name only counts when preceded by "&".
      // Absent fields give null.
      int a = str.indexOf("&"+zd+"=");
      if(a<0) return null;
      // Skips the name plus "&" and "=", e.g. "&XH=12&TITLE=a" with "XH" gives "12&TITLE=a".
      String restr = str.substring(a+zd.length()+2);
      int a1 = restr.indexOf("&");
      // Returns the text up to the next "&", so "12&TITLE=a" gives "12"; the last field has no "&"
      // after it and is returned trimmed.
      if(a1>=0) return restr.substring(0,a1);
      else return restr.trim();
  }
  //提示对话框
  private void showAlert(String msg)
  {
	// Non-cancelable dialog whose only button just closes it.
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
    		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
    AlertDialog alert = builder.create();
    alert.show(); 
  }
    
  /**
   * The opened screen reports back through onActivityResult with request code 1, which reloads the
   * list on RESULT_OK.
   */
  public void add_dbsy()   
  {
      Intent in = new Intent();  
      in.setClass(ListView_dbsy_Activity.this, add_dbsy_Activity.class);
      startActivityForResult(in, 1);  
  }
  
 
  public void set_tsxx(View view,int index)  
  {  
	// Stored so a later code 10 or 11 removes this row from the list.
	this.position = index;
    LayoutInflater factory = LayoutInflater.from(this);
    final View textEntryView = factory.inflate(R.layout.zzb_dbsy_fkxx_dialog, null);
    (  (EditText)textEntryView.findViewById(R.id.shuru_msg) ).setText(daibanshiyi_fkjg);     
    
	AlertDialog dlg = new AlertDialog.Builder(ListView_dbsy_Activity.this)
	  .setTitle("办理结果、拒绝理由")
	  .setView(textEntryView)
	  .setPositiveButton("确定", new DialogInterface.OnClickListener()
	  {
		 public void onClick(DialogInterface dialog, int whichButton) 
		 {
	        //----------
	        EditText shuru_msg =  (  (EditText)textEntryView.findViewById(R.id.shuru_msg) );    
	        // Newlines are stripped before the empty check, so input of only line breaks counts as
	        // empty and is refused with a toast.
	        daibanshiyi_fkjg         =  shuru_msg.getText().toString();
            daibanshiyi_fkjg  = daibanshiyi_fkjg.replace("\n","");
            int length = daibanshiyi_fkjg.length();
            if (length > 0) 
            {
      		      setProgressBarIndeterminateVisibility(true);
      		      new Thread()  { public void run()  { 
      		        
      		                  String http_result = "";
      		          	      String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp";  
      		                  // Sends the answer as DBSY_CLJG for the row in selected_xh; success
      		                  // posts code 10, which removes the row at position.
      		                  String http_entity = makeEntity();  
      		                  
      		                  Message message = new Message();
      		                  try  
      		                  {  
          			  	  			http_result = config.httpPOST(url, http_entity);
          			    			// Hides the spinner as soon as the reply arrives; the handler
          			    			// hides it again when it processes the message.
          			    			runOnUiThread(() -> setProgressBarIndeterminateVisibility(false));
          			    			if (http_result != null && http_result.startsWith("ok:")) message.what = 10; 
                  		            else message.what = 2; 
                  		      }  catch(Exception e) {  message.what = 3; }  

                  		      zzb_Handler.sendMessage(message);
              }}.start();
            }
            else Toast.makeText(getApplicationContext(), "反馈结果不能为空！", Toast.LENGTH_LONG).show();
		   
		}
		
   })
   .setNeutralButton("拒绝", new DialogInterface.OnClickListener()
   {
	 public void onClick(DialogInterface dialog, int whichButton) 
	 {
        //----------
       EditText shuru_msg =  (  (EditText)textEntryView.findViewById(R.id.shuru_msg) );    
       daibanshiyi_fkjg         =  shuru_msg.getText().toString();
       daibanshiyi_fkjg  = daibanshiyi_fkjg.replace("\n","");
       int length = daibanshiyi_fkjg.length();
       if (length > 0) 
       {
 		      setProgressBarIndeterminateVisibility(true);
 		      new Thread()  { public void run()  { 
 		        
 		                  String http_result = "";
 		          	      String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp";  
 		                  // Same request as the confirm button but built by makeEntity1 with
 		                  // DBSY_BACK; success posts code 11.
 		                  String http_entity = makeEntity1(); 
 		                  Message message = new Message();
 		                  try  {  
    			    			http_result = config.httpPOST(url, http_entity);
    			    			runOnUiThread(() -> setProgressBarIndeterminateVisibility(false));
    			    			if (http_result != null && http_result.startsWith("ok:")) message.what = 11; 
            		            else message.what = 2; 
            		      }  catch(Exception e) {  message.what = 3; }  
                		      zzb_Handler.sendMessage(message);
           }}.start();
       }
       else Toast.makeText(getApplicationContext(), "反馈结果不能为空！", Toast.LENGTH_LONG).show();
	   
	 }
   })
   .setNegativeButton("取消", new DialogInterface.OnClickListener()
   {
	  public void onClick(DialogInterface dialog, int whichButton) 
	  { }
   })
   .create();
   dlg.show();

  }  
 
  //-----------------------------------------------------------
  //-----------------------------------------------------------
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)  
  {  
      // Only RESULT_OK replies change the list; cancelled screens leave it as is.
      if (resultCode != RESULT_OK)   return; 

      // A reply without a CZ extra must carry the row index in "position", and that row is removed
      // right away before the full reload.
      if(data.getStringExtra("CZ")==null)
      {
          int index = Integer.parseInt(data.getStringExtra("position"));  
          
          listItem.remove(index);
          listItemAdapter.notifyDataSetChanged();  
      }
      //改变数据  
      get_dbsy_list();
  }
  
  //------------------------------------------
  //------------------------------------------
  //提交表单
  private String makeEntity() 
  {
	// Fields are joined as "&NAME=value". FKMSG has its newlines removed so the value stays on one
	// line, and is Uri-encoded.
	String tmp = ""; 
	// The body starts with "&", matching the pair format the server reply also uses.
	tmp = tmp + "&XH=" +selected_xh;  
	tmp = tmp + "&FKMSG=" +Uri.encode(daibanshiyi_fkjg.replace("\n","")); 
	tmp = tmp + "&CZ=DBSY_CLJG";
	SharedPreferences mPerferences = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
    tmp = tmp + "&Msession=" +mPerferences.getString("Msession", ""); 
    return tmp;
  }
  
  /**
   * Builds the same body as makeEntity, but with CZ=DBSY_BACK for a rejection.
   */
  private String makeEntity1() 
  {
	  String tmp = ""; 
	  tmp = tmp + "&XH=" +selected_xh;  
	  tmp = tmp + "&FKMSG=" +Uri.encode(daibanshiyi_fkjg.replace("\n","")); 
	  tmp = tmp + "&CZ=DBSY_BACK";
	  SharedPreferences mPerferences = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
      tmp = tmp + "&Msession=" +mPerferences.getString("Msession", ""); 
      return tmp;
    }
  
  /**
   * Builds an ADD_DBSY body from the title and the stored text; unlike the two builders above, MSG
   * here is not Uri-encoded.
   */
  private String makeEntity2() 
  {
	String tmp = "";  
	tmp = tmp + "&TITLE=" +daibanshiyi_title.replace("\n","");
    tmp = tmp + "&MSG=" +daibanshiyi_fkjg.replace("\n",""); 
    tmp = tmp + "&CZ=ADD_DBSY";
    SharedPreferences mPerferences = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
    tmp = tmp + "&Msession=" +mPerferences.getString("Msession", ""); 
    return tmp;
  }

}
