/*
 * Shows a filterable list of subordinates' check-in records and lets the user review each one.
 * onCreate opens the date picker for a result and starts fetchRecords at once. fetchRecords posts
 * to the server on a worker thread and hands the reply to the handler, tagged with a sequence
 * number. The handler passes accepted successful replies to loadRecords, which parses each line
 * into the records list and binds a new RecordAdapter. Row buttons open the map or the review
 * screen, and the review result replaces that row in place through onActivityResult.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldero.zzb.zdtzzb.baidu.map_qd_view_Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_kq_shxj_Activity extends Activity {
	private TextView alertText;
	private ListView listView;
	private RecordAdapter adapter;
	/**
	 * Each map holds the keys Title, msg0, msg1, msg2, ROWID, LA and LO; it stays null until the
	 * first successful load.
	 */
	private ArrayList<HashMap<String, Object>> records=null;
	private Handler handler;
	/**
	 * These three filters are sent as QSRQ, ZZRQ and SHBZ in the request; they stay empty until
	 * the date picker returns.
	 */
	private String startDate="";
	private String endDate="";
	private String checkStatus="";
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
         // The date picker and the review screen both use request code 1, so the branch is chosen
         // by the qd_msg extra: it is absent from a picker result and present in a review result.
         if (resultCode == RESULT_OK) { 
                                        
        	  String qdMsg=data.getStringExtra("qd_msg");
        	  
        	  if(qdMsg==null){
        		  
        		  // Store the new filters before refetching, because the fetch thread reads these
        		  // fields when it builds its URL.
        		  startDate=data.getStringExtra("QSRQ");
        		  endDate = data.getStringExtra("ZZRQ");
        		  checkStatus=data.getStringExtra("SHBZ");
        		  
        		  fetchRecords();
        		  
        	  }else{
        	  
        	  String qdTypeMsg=data.getStringExtra("qd_type_msg");
        	  
        	  // openEditor sent the row index as a string, so it is parsed back here to find the
        	  // row that was reviewed.
        	  int idx = Integer.parseInt(data.getStringExtra("position"));
        	  
        	  String titleSTR =(String) records.get(idx).get("Title");
        	  String msg0STR =(String) records.get(idx).get("msg0");
        	  String msg1STR =(String) records.get(idx).get("msg1");
        	  
        	  // Only the review line is rebuilt; for example qd_type_msg "A" and qd_msg "B" give
        	  // "审核：今日-A-B", while the other fields are copied from the old map.
        	  String msg2STR ="审核："+"今日-"+qdTypeMsg+"-"+qdMsg;
        	  
        	  String laSTR =(String) records.get(idx).get("LA");
        	  String loSTR =(String) records.get(idx).get("LO");
        	  String rowIdSTR =(String) records.get(idx).get("ROWID");
        	  
        	  
        	  // Removing and then inserting at the same index keeps the reviewed row in its place
        	  // in the list.
        	  records.remove(idx);
			
			//新的record
        	  HashMap<String, Object> item = new HashMap<String, Object>();
			 
			 item.put("Title", titleSTR);
			 item.put("msg0", msg0STR);
			 item.put("msg1", msg1STR);
				
			 item.put("msg2", msg2STR);
			 
			 item.put("ROWID", rowIdSTR);
			 item.put("LA", laSTR);
			 item.put("LO", loSTR);
				
			 
			 records.add(idx, item);
			
			 adapter.notifyDataSetChanged();
         }
	}
 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView so that fetchRecords and the handler can show and
		// hide the title-bar spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		setContentView(R.layout.qiandao_listview_activity);
		
		config.init_zzb_sd_card_file();//加载配置信息
		config.err_program="ListView_kq_shxj_Activity.java";
		
		Intent i = getIntent();
        String startFrom = i.getStringExtra("form");
        
        setTitle("考勤管理>审核下级签到");
        
		alertText = (TextView) findViewById(R.id.msg_alert);//找到指定的ID
		// Shown when the fetch thread reports what == 3, meaning the request threw an exception.
		errorMessage = getString(R.string.net_err).toString();
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Each fetchRecords call increments fetchSeq and tags its message with that value,
				// so replies from superseded fetches are dropped; for example, if fetch 1 answers
				// after fetch 2 has started, arg1 = 1 while fetchSeq = 2 and the reply is ignored.
				if (msg.arg1 != fetchSeq) return;
				// The reply goes into the field because loadRecords reads responseText, not the
				// message.
				responseText = (String) msg.obj;
				// what is 1 for an "ok:" reply, 2 for any other server text and 3 when the request
				// failed.
				if (msg.what == 1) {
					loadRecords();
				} else {
					try {
						switch (msg.what) {
						case 2 :						
							showMessageDialog(responseText);
							break;
						case 3 :
							showMessageDialog(errorMessage);
							break;						
						}
					} catch (Exception e) {
						
					}
				}
				// The spinner is hidden only for an accepted reply; a dropped stale reply leaves
				// it to the current fetch.
				setProgressBarIndeterminateVisibility(false);
			}
		};
		
		//返回
        ImageButton button = (ImageButton) findViewById(R.id.system_back_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//筛选
        ImageButton shaixuanButton = (ImageButton) findViewById(R.id.system_wo_button);
        // The filter button reopens the date picker, and its result goes through the qd_msg ==
        // null branch of onActivityResult.
        shaixuanButton.setBackgroundResource(R.drawable.sys_sx_butt_x);
		shaixuanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent i = new Intent();
				i.setClass(ListView_kq_shxj_Activity.this, select_rq_Activity.class);
				i.putExtra("Operation", "选择日期");
				
				startActivityForResult(i,1);	//主要为了接收 results
				
			}
		});
		
		//帮助
        ImageButton menuButton = (ImageButton) findViewById(R.id.system_help_button);
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				LayoutInflater factory = LayoutInflater.from(ListView_kq_shxj_Activity.this);
				final View layoutView = factory.inflate(R.layout.help_dialog_msg, null);
				
				TextView helpMsg1 = ((TextView)layoutView.findViewById(R.id.sys_help_msg1));
				// The help text lists the four lines of each row, which loadRecords fills as
				// Title, msg0, msg1 and msg2.
				helpMsg1.setText("       本功能列出您的签到记录：\n"+
						"       ●第一行：签到类型、签到时间；\n" +			
						"       ●第二行：签到内容；\n" +			
						"       ●第三行：签到时所处位置；\n" +			
						"       ●第四行：审核日期、结果和意见说明。\n"+
						"       注意：只有被审核的记录，才能参与考勤统计。");
				
				TextView helpMsg2 =((TextView)layoutView.findViewById(R.id.sys_help_msg2));
				helpMsg2.setText("       操作提示："+
						"\n       ●请每天对前一天或者当天的下级签到记录进行审核确认；" +
						"\n       ●点击审核图标，完成对本次签到的审核；" +
						"\n       ●点击右边图标，查看签到时的具体位置；" +
						"\n       ●点击下方“筛选”，查询其他日期的记录。");
				
				AlertDialog.Builder TipsDialog = new AlertDialog.Builder(ListView_kq_shxj_Activity.this);

        		TipsDialog
	        	  	.setTitle("帮助信息")
	        	  	.setView(layoutView)
		  			.setPositiveButton("确定", new DialogInterface.OnClickListener()
	  									{
		  										public void onClick(
		  																DialogInterface dialog,
		  																int which) {
	         
			                                   										}
		  										}
		  				)
			  		.create()
			  		.show()
			  		;
			  	
			 }
		});
		
		//显示签到列表
		Intent intent = new Intent();
		intent.setClass(ListView_kq_shxj_Activity.this, select_rq_Activity.class);
		intent.putExtra("Operation", "选择日期");
		
		// The picker is launched and a fetch starts at the same moment, so this first fetch uses
		// the empty filter strings.
		startActivityForResult(intent,1);	//主要为了接收 results
        
		fetchRecords();
	}
	
	/**
	 * Back with no repeat finishes the activity; every key, including back, returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();			
		}
		return false;
	}
	
	/**
	 * Rebuilds the list from responseText: old rows are cleared, each reply line becomes one map,
	 * and a new adapter is bound.
	 */
	private void loadRecords() {
		
		if (records != null ){
			clearRecords();
		}
		
		try{	
			// A reply that does not start with "ok:" is shown as a toast instead of a list.
			if(responseText.startsWith("ok:")){
				
				StringTokenizer messageToken = new StringTokenizer(responseText, "\n");
				
				listView = (ListView) findViewById(R.id.ListView01);
				
				records = new ArrayList<HashMap<String, Object>>();
				
				int idx = 1;
				int recordCount = 0;
				while (messageToken.hasMoreTokens()) {
					String theRec = messageToken.nextToken();
					
					// Lines shorter than 20 characters are skipped as not holding a record.
					if (theRec.length() < 20) {
						continue;
					} else {
						
						// extractParam returns null for a missing key, and string concatenation
						// below turns that into "null" in the Title and review texts.
						String ROWID =this.extractParam(theRec, "XROWID");
						String title =this.extractParam(theRec, "TYPE");
						String dt =this.extractParam(theRec, "RQ_D");
						String cont =this.extractParam(theRec, "BEIZHU");
						String la =this.extractParam(theRec, "LA");
						String lo =this.extractParam(theRec, "LO");
						String addr =this.extractParam(theRec, "DZ");
						
						String shDate =this.extractParam(theRec, "SH_DATE");
						String shResult =this.extractParam(theRec, "SH_JIEGUO");
						String shMsg =this.extractParam(theRec, "SH_MSG");
						
						//新的record
						HashMap<String, Object> item = new HashMap<String, Object>();
							
							 // Numbering starts at 1; for example the second kept line with TYPE
							 // "X" and RQ_D "D" becomes "2-X:D".
							 item.put("Title", (idx++)+"-"+title+":"+dt);
							 item.put("msg0", cont);
							 item.put("msg1", addr);
							 
							 item.put("msg2", "审核："+shDate+"-"+shResult+"-"+shMsg);
							 
							 item.put("ROWID", ROWID);
							 item.put("LA", la);
							 item.put("LO", lo);
							 
							 
							records.add(item);
							
						recordCount++;
						
					}
				
				}
				
				if ( recordCount  <=0){
					Toast.makeText(getApplicationContext(), "没有签到记录", Toast.LENGTH_LONG).show();
				}
				
				 // The adapter wraps the same list object as records, so in-place edits made by
				 // onActivityResult show after notifyDataSetChanged.
				 adapter = new RecordAdapter(ListView_kq_shxj_Activity.this,
						 											  records, //数据源 
						 											  R.layout.listview_kq_shxj_item,//显示布局 
						 											  new String[] {"Title","msg0","msg1","msg2","LA","LO","ROWID"}, //数据源的属性字段
						 										new int[]{R.id.title,R.id.msg0,R.id.msg1,R.id.msg2,R.id.LA,R.id.LO, R.id.ROWID}//布局文件的属性ID
						 							);
				
				listView.setAdapter(adapter);
				// Row clicks do nothing; all actions come from the buttons and the msg2 text
				// inside each row.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
					}
				});
			
			}else{
				//失败
				Toast.makeText(getApplicationContext(), responseText, Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), responseText, Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
			//网络连接失败
			Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Removes rows from the end one at a time, notifying the adapter after each removal, so it
	 * relies on adapter having been set along with records.
	 */
	private void clearRecords() {
		
		int records_length=0;
		records_length=records.size();
		
		while (records_length > 0) {
			records.remove(records_length-1);
			adapter.notifyDataSetChanged();
			records_length=records.size();
			}

	}
	
	/**
	 * errorMessage is filled in onCreate; responseText holds the last accepted reply and is read
	 * by loadRecords.
	 */
	String errorMessage ="";
	String responseText ="";
	/**
	 * Increased by each fetch and compared by the handler to discard stale replies.
	 */
	private int fetchSeq = 0;
	
	private void fetchRecords() {
		// The value is captured in a final local so that the thread's message carries the number
		// of this particular fetch.
		final int seq = ++fetchSeq;
		setProgressBarIndeterminateVisibility(true);		
		Thread thr = new Thread() {
			public void run() {				
				
				// The session token comes from shared preferences and is empty if none was saved.
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);	
				String savedSession = settings.getString("Msession", "");
				
				// CZ=QIANDAO_LIST selects the operation, and the three filter fields are appended
				// as they currently stand.
				String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_ml4.jsp?Msession=" + savedSession + "&CZ=QIANDAO_LIST&QSRQ=" + startDate+"&ZZRQ="+endDate+"&SHBZ="+checkStatus;
				
				Message msg = new Message();
				// This local shadows the field; the text reaches the UI thread only through
				// msg.obj.
				String responseText = "";
				
				try {
					HttpPost httpRequest = HttpUtil.getHttpPost(url);
					
					responseText = HttpUtil.queryStringForPost(httpRequest);					

					// A null reply is turned into an empty string, so it fails the "ok:" test and
					// is reported as what == 2 with an empty message.
					if (responseText == null) { 	//断开连接
						responseText = "";
					}
					
					if (responseText.startsWith("ok:")) {
						//成功,下一步
						msg.what = 1;
					} else {
						//服务器返回信息
						msg.what = 2;
					}
				} catch (Exception e) {
					// 无法联接Mserver
					msg.what = 3;
				}
				// obj and arg1 are set on every path, so the handler can check the sequence even
				// after an exception.
				msg.obj = responseText;
				msg.arg1 = seq;
				handler.sendMessage(msg);
			}
		};
		thr.start();
	}
	
	/**
	 * Sends the row's title, content and the LA/LO strings as parsed to the map screen; LA or LO
	 * may be null if the record lacked them.
	 */
	public void openMap(int postion) {
		 //open Map
		String titleSTR =(String) records.get(postion).get("Title");
  	  	String msg0STR =(String) records.get(postion).get("msg0");
  	  	String laSTR =(String) records.get(postion).get("LA");
  	  	String loSTR =(String) records.get(postion).get("LO");
			
		Intent i = new Intent();
		i.setClass(this, map_qd_view_Overlay.class); 
		i.putExtra("TITLE", titleSTR);
		i.putExtra("MSG", msg0STR);
		i.putExtra("la", laSTR);
		i.putExtra("lo", loSTR);
		startActivity(i);

	}
	
	/**
	 * Opens the review screen for one row with request code 1, passing the position as a string so
	 * onActivityResult can update that same row.
	 */
	public void openEditor(int position) {
		 //审核
	  	   String rowId =(String) records.get(position).get("ROWID");
			
			Intent intent = new Intent();
	
			intent.putExtra("ROWID", rowId);
			intent.putExtra("position", position+"");
	
			intent.setClass(this, qiandao_shxj_Activity.class);
			
			startActivityForResult(intent, 1);

	}
	
	/**
	 * The dialog cannot be cancelled by touching outside it and closes only through its OK button.
	 */
	public void showMessageDialog(String message) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(ListView_kq_shxj_Activity.this);
		 builder.setMessage(message)
		        .setCancelable(false)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            }
		        });
		 
		 builder.create()
		 .show();
	}
	
	/**
	 * Reads rows straight from the shared list and inflates one fixed row layout for each item.
	 */
	public class RecordAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> items;
		private boolean[] hasCheched;

		public RecordAdapter(Context context, ArrayList<HashMap<String, Object>> data,
							 int resource, String[] from, int[] to) {
			mInflater = LayoutInflater.from(context);
			items = data;
			hasCheched = new boolean[this.getCount()];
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

		/**
		 * Reuses recycled row views through the ViewHolder tag, but sets the click listeners again
		 * on every call so that a recycled view acts on its current position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_kq_shxj_item, null);
				holder.Title = (TextView) convertView.findViewById(R.id.title);
				holder.msg0 = (TextView) convertView.findViewById(R.id.msg0);
				holder.msg1 = (TextView) convertView.findViewById(R.id.msg1);
				holder.msg2 = (TextView) convertView.findViewById(R.id.msg2);
				holder.ROWID = (TextView) convertView.findViewById(R.id.ROWID);
				holder.LA = (TextView) convertView.findViewById(R.id.LA);
				holder.LO = (TextView) convertView.findViewById(R.id.LO);
				
				holder.menu = (ImageButton) convertView.findViewById(R.id.image_butt);
				holder.shenhe = (ImageButton) convertView.findViewById(R.id.image_shenhe);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.Title.setText((String) items.get(position).get("Title"));
			holder.msg0.setText((String) items.get(position).get("msg0"));
			holder.msg1.setText((String) items.get(position).get("msg1"));
			holder.msg2.setText((String) items.get(position).get("msg2"));
			holder.ROWID.setText((String) items.get(position).get("ROWID"));
			holder.LA.setText((String) items.get(position).get("LA"));
			holder.LO.setText((String) items.get(position).get("LO"));
			
			holder.menu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							// The right-hand icon opens the map for this row.
							openMap(position);
						}
					}
			);
			
			holder.shenhe.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						// Both the review icon and the review text line open the editor for this
						// row.
						openEditor(position);
					}
				}
		);
			
			holder.msg2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
						openEditor(position);
					}
				}
		);
			
			return convertView;
		}
		
		/**
		 * Caches the row's child views so that findViewById runs only when a row is first
		 * inflated.
		 */
		public final class ViewHolder {
			public ImageButton menu;
			public ImageButton shenhe;
			
			public TextView Title;
			public TextView msg0;
			public TextView msg1;
			public TextView msg2;
			
			public TextView ROWID;
			public TextView LA;
			public TextView LO;
		}
	}
	
	// Returns the value of "&paramName=..." in the record, or null if it is absent.
	public String extractParam(String origMessage, String paramName) {
		
		// The key is matched together with "&" and "=", so "LA" cannot match "&LAX="; for
		// "&TYPE=A&RQ_D=B" and TYPE, startPos is 0, the substring starts at 0 + 4 + 2 = 6, giving
		// "A&RQ_D=B", which is cut to "A".
		int startPos = origMessage.indexOf("&" + paramName + "=");
		if (startPos < 0) return null;
		String s = origMessage.substring(startPos + paramName.length() + 2);
		int endPos = s.indexOf("&");
		// When the key is the last one on the line, no "&" follows it, and the value runs to the
		// end of the line.
		if (endPos >= 0) s = s.substring(0, endPos);
		return s;
	}
	
}
