/*
 * Shows the products of one order for delivery confirmation and submits the confirmed quantities
 * to the server. On start, loadList posts the order code from a background thread, and the handler
 * calls buildListView to parse the reply into the shared rows list behind the list's adapter.
 * Tapping a row opens Edit_shy_shqr_Activity, and onActivityResult writes the returned quantity
 * and amount back into that row and marks it edited. Submitting first needs validate to find every
 * row marked edited; submit then posts all rows and, on an "ok:" reply, hands the caller's
 * position back and closes. The worker threads pass replies to the main thread through the
 * responseText field and handler message codes.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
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

public class ListView_shy_dd_list_Activity extends Activity {
	PendingIntent pendingIntent ;
	AlarmManager alarmManager ;
	private ListView listView;
	private ProgressBar progressBar;
	private Handler handler = new Handler();
	/**
	 * Backing list of the adapter, replaced by each buildListView; every row's xg_flag is "0"
	 * until onActivityResult sets it to "1".
	 */
	private ArrayList<HashMap<String, Object>> rows = null;
	private SimpleAdapter adapter;
	private String msession = "";
	private String pendingText ;
	/**
	 * responseText is written by the worker threads before they send a message, and the handler
	 * then reads it on the main thread.
	 */
	String netErrText = "",responseText="";
	String ddCode="" ;
	String customerName="";
	TextView titleView ;
	/**
	 * Position string passed in by the caller and returned unchanged on successful submit; it
	 * defaults to "0" when absent.
	 */
	String position="";
	
	RelativeLayout submitLayout ;
	@Override
    protected void onActivityResult (int requestCode ,int resultCode ,Intent data){
        if (resultCode==Activity.RESULT_OK){
            // This local shadows the field and is the list index that buildListView's click
            // listener put into the editor intent.
            int position = Integer.parseInt(data.getStringExtra("position"));
            
            HashMap<String, Object> one = new HashMap<String, Object>();
			one.put("ROWID", this.rows.get(position).get("ROWID"));
			one.put("TITLE", this.rows.get(position).get("TITLE"));
			one.put("XH", this.rows.get(position).get("XH"));
			one.put("NAME", this.rows.get(position).get("NAME"));
			one.put("TTCRM_LX", this.rows.get(position).get("TTCRM_LX"));
			one.put("xg_flag", "1");
			one.put("DD_SL", this.rows.get(position).get("DD_SL"));
			one.put("DD_DJ", this.rows.get(position).get("DD_DJ"));
			one.put("DD_JE", this.rows.get(position).get("DD_JE"));
		    one.put("DD_RQ_D", this.rows.get(position).get("DD_RQ_D"));
			one.put("DDY_SL", data.getStringExtra("DDY_SL"));
			one.put("DDY_JE", data.getStringExtra("DDY_JE"));
			one.put("DDY_RQ_D", this.rows.get(position).get("DDY_RQ_D"));
			one.put("BZ", this.rows.get(position).get("BZ"));

			// Removing and reinserting at the same index keeps row order; the adapter holds this
			// same list, so notifying refreshes the visible item.
			this.rows.remove(position);
			
			this.adapter.notifyDataSetChanged();
			
			this.rows.add(position, one);
			
			this.adapter.notifyDataSetChanged();			  
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // Android requires the custom title feature to be requested before setContentView, and
        // setFeatureInt only takes effect after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.listview_dbsy) ;
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dd_title);
        config.err_program = "ListView_shy_dd_list_Activity.java";
        
        position = this.getIntent().getStringExtra("position") ;
        if (position == null) position = "0" ;
        
        ddCode = this.getIntent().getStringExtra("dd_code") ;
        customerName = this.getIntent().getStringExtra("kh_name_s") ;
        
        titleView = (TextView)findViewById(R.id.ddtitle) ;
        titleView.setText(customerName + " - 送货单品") ;
        
        submitLayout = (RelativeLayout)findViewById(R.id.submit_rl) ;
        submitLayout.setClickable(true) ;

        submitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (validate()){
                    submit();
                }
            }
        
        });    
        
        netErrText = this.getString(R.string.net_err).toString();
        this.progressBar = (ProgressBar) this.findViewById(R.id.pb);
        this.progressBar.setVisibility(View.GONE);
        
		// Replaces the field's initial Handler; messages are handled on the main thread: 1 builds
		// the list, 2 shows the server text, 3 shows the network error, 9 reports success.
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					buildListView();
					break;
				case 2:
					try {
						showAlert(responseText);
					} catch (Exception e) {
					}
					break;
				case 3:
					try {
						showAlert(netErrText);
					} catch (Exception e) {
					}
					break;
				// Success returns the caller's original position with RESULT_OK before finishing.
				case 9:
				    Toast.makeText(getApplicationContext(), "送达确认正确提交", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.putExtra("position",""+position);
                    setResult(RESULT_OK,intent);
				    finish() ;
				    break;
				}
				// Runs after every message code, so the progress bar shown by loadList or submit
				// is hidden whatever the outcome.
				progressBar.setVisibility(View.GONE);
			}

		};
		
	    //统一返回按钮事件
        final ImageButton button_system_back = (ImageButton) findViewById(R.id.system_back_button);
        button_system_back.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {                
            try {
            	alarmManager.cancel(pendingIntent);
			} catch (Exception e) {}
    		finish();
        }
        });  

	    //统一WO按钮事件
        final ImageButton button_system_wo = (ImageButton) findViewById(R.id.system_wo_button);
		// This button only receives an image; no click action is set.
		button_system_wo.setBackgroundResource(R.drawable.kun);

        //统一HELP按钮事件
        final ImageButton button_system_help = (ImageButton) findViewById(R.id.system_help_button);
        button_system_help.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) { 
            LayoutInflater factory = LayoutInflater.from(ListView_shy_dd_list_Activity.this);
            final View textEntryView = factory.inflate(R.layout.help_dialog_msg, null);
            ((TextView)textEntryView.findViewById(R.id.sys_help_msg1)).setText("       " +
            "点击每个单品，完成送货录入；\n       " +
            "全部录入后，点击“提交”。") ;
            ((TextView)textEntryView.findViewById(R.id.sys_help_msg2)).setText("       " + "") ;
                        
            new AlertDialog.Builder(ListView_shy_dd_list_Activity.this)                 
                .setTitle("帮助信息")
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })                      
                        .create().show();           
        }
        });  
        
        this.loadList() ;
    }
 
	/**
	 * The first back press finishes the screen; every back event, repeats included, returns true
	 * so it never reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
    		try {
				alarmManager.cancel(pendingIntent);
			} catch (Exception e) {}          
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	private UrlEncodedFormEntity buildFormEntity(){
	    List<NameValuePair> nameValuePairs;
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
		String session = settings.getString("Msession", "");
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Msession",session));
		nameValuePairs.add(new BasicNameValuePair("DD_CODE",ddCode));
        nameValuePairs.add(new BasicNameValuePair("CZ","SHY_SUBMIT"));
        String msg = "" ;
        int rowCount = this.rows.size() ;
        // 行形式: ROWID:DDY_SL~
        for (int i=0; i<rowCount; i++){
            msg += this.rows.get(i).get("ROWID") + ":" + 
            this.rows.get(i).get("DDY_SL") + "~";
        }
        nameValuePairs.add(new BasicNameValuePair("MSG",msg));
        try {
			return new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
		}
        return null;
	}	private void submit() {
  	    this.progressBar.setVisibility(View.VISIBLE);
  	    Thread t = new Thread() {
  	      public void run() {
  	        final String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp";
  	        final HttpPost request = HttpUtil.getHttpPost(url);
  	        request.setEntity(buildFormEntity()) ;
	        Message msg = new Message();
	  	    try {
				responseText = HttpUtil.queryStringForPost(request) ;
				if (responseText != null && responseText.startsWith("ok:")){
	  	            msg.what = 9;
				} else {
	  	            msg.what = 2;
				}
			} catch (Exception e) {
				msg.what = 3;
			}
  	        handler.sendMessage(msg);
	      }
  	    };
  	    t.start();
	}
	/**
	 * Allows submit only when rows is non-empty and every row has been edited; for example, if
	 * rows 2 and 4 still have xg_flag "0", their two titles are listed in one alert and false is
	 * returned. If rows is still null, the exception is caught and the error toast is shown
	 * instead.
	 */
	private boolean validate(){
        try {
    	    int rows_count = this.rows.size();
            if (rows_count <= 0){
                    this.showAlert("没有要提报的产品!");
                    return false;
            }
            String dd_warning = "" ;
    	    for (int i=0; i<rows_count; i++){
    	    	if (this.rows.get(i).get("xg_flag").equals("0") ){
    	    		dd_warning += this.rows.get(i).get("TITLE") + "\n";
    	    	}
    	    }
    	    if (dd_warning.length() > 0){
        		this.showAlert("如下产品确认：\n" + dd_warning);
                return false;
    	    }
	    }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "错误，未提交", Toast.LENGTH_LONG).show();
            return false;
	    } 
        return true;
    }
	/**
	 * Empties the current list from the end, notifying the adapter after each removal, so the old
	 * items are cleared before buildListView swaps in a new list.
	 */
	private void clearRows (){
	    int rowsCount = rows.size();
	    while (rowsCount > 0){
	        rows.remove(rowsCount-1);
	        adapter.notifyDataSetChanged();
	        rowsCount = rows.size();
	    }	    
	}
    /**
     * Fetches the product lines of order ddCode on a worker thread, reading the session from
     * shared preferences each time.
     */
    protected void loadList() {
        this.progressBar.setVisibility(View.VISIBLE);
      
	  Thread t = new Thread() {
	      public void run() {
			SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
			msession = settings.getString("Msession", "");
	        final String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp";

		  pendingText = "";
		  Message msg = new Message();
		  try {
        	HttpPost request = HttpUtil.getHttpPost(url);		    
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("Msession", msession));
		    nameValuePairs.add(new BasicNameValuePair("CZ", "SHY_DP_LIST"));
		    nameValuePairs.add(new BasicNameValuePair("DD_CODE", ddCode));
		    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		    responseText = HttpUtil.queryStringForPost(request) ;
			// A null reply is treated as empty, which does not start with "ok:" and so leads to
			// message 2.
			if (responseText == null) responseText = "" ;
			
			if (responseText.startsWith("ok:")){
		            msg.what = 1;
			} else {
	  	            msg.what = 2;
			}
	      } catch (Exception e) {
	            msg.what = 3;
          }
		  handler.sendMessage(msg);	     	    
		}
	    };
	    t.start();
	 }	protected void buildListView(){
		if (this.rows != null){
	        this.clearRows();
		}
		try {        	
				if (responseText == null) responseText = "" ;
				String rowidx, xh, name, lx, ddy_sl, dd_dj, ddy_je, ddy_rq, shy_sl, shy_rq, bz, shy_je;
				StringTokenizer st = new StringTokenizer(this.responseText, "\n");
				this.listView = (ListView) this.findViewById(R.id.ListView01);
				this.rows = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> item;
				int i=0 ;

				while (st.hasMoreTokens()) {
					String oneline = st.nextToken();
					// Shorter lines are skipped and do not advance the row counter.
					if (oneline.length() < 20) continue ;
					
					rowidx  = this.extractParam(oneline, "ROWIDX");
    				xh    = this.extractParam(oneline, "XH");
					name    = this.extractParam(oneline, "NAME");
					lx  = this.extractParam(oneline, "TTCRM_LX");
						
					ddy_sl    = this.extractParam(oneline, "DDY_SL");
					dd_dj    = this.extractParam(oneline, "DD_DJ");
					ddy_je    = this.extractParam(oneline, "DDY_JE");
					ddy_rq    = this.extractParam(oneline, "DDY_RQ_D");

					shy_sl    = this.extractParam(oneline, "SHY_SL");
					shy_rq    = this.extractParam(oneline, "SHY_RQ_D");
					
					bz    = this.extractParam(oneline, "BZ");

					// Counts kept lines, so titles are numbered from 1 in reply order.
					i++;
					item = new HashMap<String, Object>();
					item.put("ROWID", rowidx);
					item.put("TITLE", i + " - " + xh + " - " + name);
					item.put("XH", xh);
					item.put("NAME", name);
					item.put("TTCRM_LX", lx);
					item.put("xg_flag", "0");
                    item.put("DD_SL", ddy_sl);
                    item.put("DD_DJ", dd_dj);
                    item.put("DD_JE", ddy_je);
					item.put("DD_RQ_D", ddy_rq);
					item.put("BZ", bz);

					// 送货金额 = 送货数量 × 单价
					try{
					if (shy_sl.length() > 0 && dd_dj.length() > 0){						
                        shy_je = new BigDecimal(shy_sl).multiply(new BigDecimal(dd_dj)).toString() ;
					}else {
					    shy_je ="" ;
					}
					} catch (Exception e){
	                    shy_je ="" ;						
					}
					
					item.put("DDY_SL", shy_sl);
					item.put("DDY_JE", shy_je);
					item.put("DDY_RQ_D", shy_rq);
					this.rows.add(item);
				}
				// When no line qualifies, a toast is shown, but the empty adapter is still
				// attached.
				if (i<= 0){
			        Toast.makeText(getApplicationContext(), "没有订单", Toast.LENGTH_LONG).show();
				}

	        	// Binds seven row keys to the item layout's views in matching order.
	        	this.adapter = new SimpleAdapter(this, this.rows, 
	        			R.layout.shy_list_item,	        			 
	        			new String[] { "TITLE", "DD_SL", "DD_DJ", "DD_JE", "DDY_SL", "DDY_JE", "BZ"},
	        			new int[] { R.id.title, R.id.dd_sl, R.id.dd_dj, R.id.dd_je, R.id.ddy_sl, R.id.ddy_je, R.id.bz});
	        	this.listView.setAdapter(this.adapter);
	   			this.listView.setOnItemClickListener(new OnItemClickListener() {
	        		// Sends the row's values to the editor and waits for its result under request
	        		// code 1.
	        		public void onItemClick(AdapterView<?> parent, View view,
	        				int position, long id) {
	        			
	        			final String rowidx = rows.get(position).get("ROWID")
	        					.toString();
	        			final String dd_title = rows.get(position).get("TITLE")
	        							.toString();
	                    final String dd_dd_sl = rows.get(position).get("DD_SL")
	                        .toString();
	                    final String dd_dd_dj = rows.get(position).get("DD_DJ")
	                        .toString();
	                    final String dd_dd_je = rows.get(position).get("DD_JE")
	                        .toString();
	                    final String dd_ddy_sl = rows.get(position).get("DDY_SL")
	                        .toString();
	                    final String dd_ddy_je = rows.get(position).get("DDY_JE")
	                        .toString();
	                    
					Intent intent = new Intent();
					
					intent.setClass(ListView_shy_dd_list_Activity.this, Edit_shy_shqr_Activity.class);
				    
					intent.putExtra("ROWID", rowidx);
					intent.putExtra("TITLE", dd_title);
					intent.putExtra("DD_SL", dd_dd_sl);
					intent.putExtra("DD_DJ", dd_dd_dj);
					intent.putExtra("DD_JE", dd_dd_je);
					intent.putExtra("DDY_SL", dd_ddy_sl);
					intent.putExtra("DDY_JE", dd_ddy_je);
				    // Passed as a string because onActivityResult parses it back with
				    // Integer.parseInt.
				    intent.putExtra("position",""+position);
					startActivityForResult(intent,1) ;
	        		}
	        	});
		} catch (Exception e) {	
            try {
				showAlert("err:::" + e);
			} catch (Exception e2) { }
			return;
		}
	}

	/**
	 * Returns the text after "&paramName=" up to the next '&' or the end of the line, or null if
	 * that key is absent. For example, with "...&XH=A12&NAME=Bolt" and "XH", the substring starts
	 * after the two extra characters '&' and '=' and is cut at '&' to give "A12". Because the
	 * search includes the leading '&', a key at the very start of a line without '&' is not found.
	 */
	public String extractParam (String oneLine, String paramName){
		int po = oneLine.indexOf("&"+paramName+"=");
		if (po < 0) {
			return null;
		}
		String value = oneLine.substring(po + paramName.length() + 2);
		int pos = value.indexOf("&"); 
		if (pos >= 0) {
			value = value.substring(0, pos);
		}
		return value;
	}
	/**
	 * Shows a dialog that cannot be dismissed by back or an outside tap; its only button closes
	 * it.
	 */
	private void showAlert(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { }
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
