/*
 * Fetches a list of orders from the server on a background thread and shows them in a list, with
 * the sum of their amounts in the title. loadOrders reads the session and site name from shared
 * preferences and posts to the server. It stores the reply in responseText and sends a message
 * whose what code the main-thread handler turns into either showOrders or an alert. showOrders
 * splits the reply into lines, turns each line into a map through extractField and binds the maps
 * to the list view. Tapping a row opens ListView_ddy_dd_list_Activity for a result, and an OK
 * result reloads the list with refreshFlag set.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_ddy_dd_index_Activity extends android.app.Activity {
	private ListView listView;
	private SimpleAdapter adapter;
	private ProgressBar progressBar; 
	/**
	 * Null until the first showOrders; it backs both the adapter and the item-click lookups by
	 * position.
	 */
	private ArrayList<HashMap<String, Object>> orderList = null;
	private Handler handler = new Handler();
    private String session = "";
    private String tempText;
    String netErrMsg = "";
    /**
     * Written by the loader thread and read on the main thread by the handler, which only gets its
     * message after the write.
     */
    String responseText = "";
    String siteName = "";
    /**
     * 0 on the first load; set to 1 once the detail activity returns OK, which stops the
     * empty-list toast on later reloads.
     */
    int refreshFlag = 0;
    
	PendingIntent alarmIntent;
	AlarmManager alarmManager;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result triggers a reload.
		if (resultCode == RESULT_OK) {
			Integer.parseInt(data.getStringExtra("position"));
			
			refreshFlag = 1;
			
			loadOrders();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView; this enables the title-bar
		// spinner that loadOrders turns on and the handler turns off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		setContentView(R.layout.listview_dbsy); 
    	setTitle("订单列表");
    	config.err_program = "ListView_ddy_dd_index_Activity.java";
    	
    	netErrMsg = this.getString(R.string.net_err).toString();
        
		progressBar = (ProgressBar)findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);
		
		// Replaces the field's first Handler so that messages from the loader thread run on the
		// main thread, where UI work is allowed: what 1 shows the orders, 2 shows the server text
		// and 3 shows the network error text.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setProgressBarIndeterminateVisibility(false);

				if (msg.what==1) {
					showOrders();
				} else {
					try {
						if (msg.what==2) {
							showAlert(responseText);
						} else if(msg.what==3) {
							showAlert(netErrMsg);
						}
					} catch (Exception err) { }
				}
			}
		};

		ImageButton btn = (ImageButton)findViewById(R.id.system_back_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Any exception from cancelling the alarm is ignored so that finish still
					// runs.
					alarmManager.cancel(alarmIntent);
				} catch (Exception err) { }

				finish();
			}
		});
		
		btn = (ImageButton)findViewById(R.id.system_wo_button);
		btn.setBackgroundResource(R.drawable.kun);

		btn = (ImageButton)findViewById(R.id.system_help_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        LayoutInflater factory = LayoutInflater.from(ListView_ddy_dd_index_Activity.this);
		        final View myView = factory.inflate(R.layout.help_dialog_msg, null);
		        
		        TextView tv = (TextView)myView.findViewById(R.id.sys_help_msg1);
		        tv.setText("       点击订单，完成审核。");
		        
		        tv = (TextView)myView.findViewById(R.id.sys_help_msg2);
		        tv.setText("       ");

		        AlertDialog alertDialog = new AlertDialog.Builder(ListView_ddy_dd_index_Activity.this)
		        .setTitle("帮助信息")
		        .setView(myView)
		        .setPositiveButton("确定", 
		        new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {        
			        }
		        })        
			    .create();
				alertDialog.show();
			}
		});

		loadOrders();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held back key finish the activity only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{	
			try {
				alarmManager.cancel(alarmIntent);
			} catch (Exception err) { }
			
			finish();
		}
		
		// Back is always reported as handled; other keys fall through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Removes entries from the end one at a time and notifies the adapter after each removal. With
	 * 3 entries it removes index 2, then 1, then 0. This needs adapter to be non-null, which holds
	 * because showOrders creates orderList and adapter together.
	 */
	private void clearOrders() {
		int sz = orderList.size();

		while( sz > 0 ) {
			orderList.remove(sz - 1);
			adapter.notifyDataSetChanged();
			
			sz = orderList.size();
		}
	}

	protected void loadOrders() {
		setProgressBarIndeterminateVisibility(true);
		
		// The network call runs on this thread; results only reach the UI through handler.
		Thread t = new Thread() {
			public void run() {
		    	SharedPreferences widgetSp;
		        widgetSp = config.context.getSharedPreferences("SETTING_PREF",
		                Context.MODE_MULTI_PROCESS);
		        
		        session = widgetSp.getString("Msession", "");
		        
		        siteName = widgetSp.getString("WDMC", "");
		        
		        String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession=" + session + "&CZ=DD_INDEX_LIST";
				tempText="";
					          
		        Message msg = new Message();
				try {
					HttpPost httpRequest = HttpUtil.getHttpPost(url);
					
					responseText = HttpUtil.queryStringForPost(httpRequest);
					
					// A null reply is treated as empty, which fails the prefix test below and is
					// shown as an empty alert.
					if (responseText==null) { responseText = ""; }
					
					{									
						// Only a reply that starts with "ok:" counts as success; any other text is
						// shown to the user as the error.
						if (responseText.startsWith("ok:")) {
			       			msg.what = 1;
			       			
						}else{
							msg.what = 2;
			       			
						}	
					}
				} catch (Exception err) {
					// Any exception while building or sending the request gives the generic
					// network error text.
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		};
		t.start();
	}

	protected void showOrders()
	{
		if (orderList!=null) {
			clearOrders();
		}
		
		try {
			if (responseText==null) { responseText = ""; }
			
			// Each newline-separated line is one order; lines under 20 characters are skipped.
			StringTokenizer st = new StringTokenizer(responseText, "\n");
			
			listView = (ListView)findViewById(R.id.ListView01);
			orderList = new ArrayList<HashMap<String, Object>>();
			
			BigDecimal zje = new BigDecimal("0");
			
			int count = 0;
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				
				if (line.length()<20) {
					continue;
				}
				
				String dd_code = this.extractField(line, "DD_CODE");
				String kh_name = this.extractField(line, "KH_NAME");
				String kh_dz = this.extractField(line, "KH_DZ");
				String ywy_name = this.extractField(line, "YWY_NAME");
				String dd_je = this.extractField(line, "DD_JE");
				// DD_JE must parse as a decimal. If it is missing, extractField returns null and
				// the BigDecimal constructor throws, so the whole list falls into the catch alert.
				zje = zje.add( new BigDecimal(dd_je) );
				
				String ywy_name_s = this.extractField(line, "NICHENG");
				String ywy_bz = this.extractField(line, "YWY_BZ");
				String kh_name_s = this.extractField(line, "NAME_S");
				String kh_code = this.extractField(line, "KH_CODE");
				if (kh_code==null) { kh_code = ""; }
				// A non-empty code is appended in full-width parentheses: NAME_S "A" with KH_CODE
				// "007" gives "A（007）".
				if (kh_code.length()>0) {
					kh_name_s += "（" + kh_code + "）";
				}
				
				String kh_dd_phone = this.extractField(line, "KH_DD_PHONE");
				String kh_qr = this.extractField(line, "KH_QR");
				
				count++;
				
				// 产生数据
				HashMap<String, Object> map = new HashMap<String, Object>();
				// With DD_CODE "D1", site "S" and KH_QR "Y", the title is "D1 - S:Y".
				map.put("TITLE", dd_code + " - " + siteName + ":" + kh_qr);
				map.put("dd_code", dd_code);
				map.put("kh_name", kh_name);
				map.put("kh_dz", kh_dz);
				map.put("ywy_name", ywy_name);
				map.put("dd_je", dd_je);
				map.put("ywy_name_s", ywy_name_s);
				map.put("kh_dd_phone", kh_dd_phone);
				map.put("kh_qr", kh_qr);
				map.put("ywy_bz", ywy_bz);
				map.put("kh_name_s", kh_name_s);
				
				orderList.add(map);				
			}
			
			// The empty-list toast appears only on the first load.
			if (count<=0 && refreshFlag==0) {
				Context context = getApplicationContext();
				String msg = "没有订单";
				int duration = Toast.LENGTH_LONG;
				
				Toast toast = Toast.makeText(context, msg, duration);
				toast.show();
			}
			
			setTitle("汇总金额：" + zje.toString());
			
			adapter = new SimpleAdapter(
					this,
					orderList,								// 待绑定数据
					R.layout.dd_index_item,			// 布局文件ID					
					new String[]{"TITLE", "dd_je", "ywy_name_s", "kh_name_s", "kh_dz", "ywy_bz"},			// 待绑定数据map中的key			
					new int[] {R.id.dd_code, R.id.je, R.id.ywy_name_s, R.id.kh_name_s, R.id.kh_dz, R.id.bz});				// 与键对应的控件的id
			
			listView.setAdapter(adapter);	
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long id) {
					Intent i = new Intent();
					
					i.setClass(ListView_ddy_dd_index_Activity.this, ListView_ddy_dd_list_Activity.class);
					// Each extra calls toString, so a row missing any of these fields throws when
					// it is tapped.
					i.putExtra("dd_code", orderList.get(position).get("dd_code").toString());
					i.putExtra("kh_name_s", orderList.get(position).get("kh_name_s").toString());
					i.putExtra("kh_dd_phone", orderList.get(position).get("kh_dd_phone").toString());
					i.putExtra("kh_qr", orderList.get(position).get("kh_qr").toString());
					i.putExtra("ywy_bz", orderList.get(position).get("ywy_bz").toString());
					
					// The position is sent as a string; onActivityResult reads it back from the
					// result intent under the same key.
					i.putExtra("position", "" + position);
					
					startActivityForResult(i, 1);
				}
			});
			
		} catch (Exception e) {
			try {
				// Any parse or binding failure shows the exception text in an alert.
				showAlert("err:::" + e);
			} catch (Exception err) { }
		}
	}

	/**
	 * Returns the text after "&NAME=" up to the next "&" or the end of the line, or null when the
	 * field is absent. A field at the very start of the line without a leading "&" is not found.
	 * For "&DD_CODE=A1&DD_JE=5" and DD_CODE, the match is at 0, skipping 7+2 characters leaves
	 * "A1&DD_JE=5", and the result is "A1".
	 */
	public String extractField(String orderItem, String fieldName) {
		int st = orderItem.indexOf("&" + fieldName + "=");
		if (st<0) {
			return null;
		}
		
		// The 2 skips the leading "&" and the "=" around the name.
		String value = orderItem.substring(st + fieldName.length() + 2);
		
		st = value.indexOf("&");
		
		if (st>=0) {
			value = value.substring(0, st);
		}
		
		return value;
	}
	
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so only the button closes it.
		builder.setMessage(msg)
			   .setCancelable(false)
			   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int id) {
				   }
			   });
		AlertDialog alert = builder.create();
		alert.show();
	}
}
