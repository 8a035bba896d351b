/*
 * Lists pending orders from the zzb_daibanshiyi.jsp endpoint and opens
 * ListView_shy_dd_list_Activity for a tapped order. loadOrders fetches on a background thread,
 * stores the reply in listResponse and posts a Message. The Message's what code is 1 for an "ok:"
 * reply, 2 for any other reply and 3 for an exception. The handler turns code 1 into showOrders
 * and the others into a dialog on the activity's thread. When the detail activity returns
 * RESULT_OK, onActivityResult drops the row at the position passed back.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_shy_dd_index_Activity extends Activity {
	/**
	 * Bound to the thread that constructs the activity, so handleMessage can touch views. The
	 * progress indicator is hidden for every outcome before the code is examined.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ListView_shy_dd_index_Activity.this.setProgressBarIndeterminateVisibility(false);
			if(msg.what==1){
				showOrders();
			}else{
				try{
					if(msg.what==2){
					  showMessage(listResponse);
					}else if(msg.what==3){
					  showMessage(netErrorText);
					}
				}catch(Exception e){
					
				}
			}
		}
	};	
	PendingIntent pendingIntent;
	AlarmManager alarmManager;
	private ListView listView;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> items=null; 
	private String message;
	private String session="";
	
	private ProgressBar progressBar;
	String netErrorText="";
	String listResponse="";
	/**
	 * Becomes 1 after a detail result removes a row; showOrders then skips the "no orders" toast.
	 */
	int hasChanged=0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  if(resultCode == RESULT_OK){
	       // position is the string the click listener put in the intent. parseInt throws if it is
	       // missing, and the removal assumes the list has not been rebuilt since launch.
	       int position=Integer.parseInt(data.getStringExtra("position"));
		   hasChanged = 1;
		   items.remove(position);
	       adapter.notifyDataSetChanged();
    	}
    }	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listview_dbsy);
		config.err_program="ListView_shy_dd_index_Activity.java";
		setTitle("订单列表");
		// Cached here so the handler's code-3 branch can show it without a lookup.
		netErrorText=getString(R.string.net_err).toString();
	    progressBar=(ProgressBar)findViewById(R.id.pb);	
	    progressBar.setVisibility(View.GONE);
		
		ImageButton buttonBack = (ImageButton) findViewById(R.id.system_back_button);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try{
					alarmManager.cancel(pendingIntent);
				 }catch(Exception e){
					 
				 }				
				finish();
			}

		});
		
		ImageButton buttonUpKc = (ImageButton) findViewById(R.id.system_wo_button);
		buttonUpKc.setBackgroundResource(R.drawable.kun);
		
		ImageButton buttoHelp = (ImageButton) findViewById(R.id.system_help_button);
		buttoHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	            LayoutInflater factory=LayoutInflater.from(ListView_shy_dd_index_Activity.this);
	            final View textEntryView=factory.inflate(R.layout.help_dialog_msg, null);	  
	    		TextView tv = (TextView)textEntryView.findViewById(R.id.sys_help_msg1);
	    		tv.setText("       点击订单，完成审核。");
	    		TextView tv2 = (TextView)textEntryView.findViewById(R.id.sys_help_msg2);
	    		tv2.setText("       " );
	    		new AlertDialog.Builder(ListView_shy_dd_index_Activity.this)
				.setTitle("帮助信息")
				.setView(textEntryView)
				.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
					}).create().show();						
			}
		});		
        loadOrders();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back event (repeat count 0). The method returns true for every
		// back key, so default back handling never runs, while other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			try{
				alarmManager.cancel(pendingIntent);
			 }catch(Exception e){
				 
			 }
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}	
	private void clearItems(){
		    int len=items.size();
		    while(true){ 
		    	if(len<=0){
		    		break;
		    	}
		    	items.remove(len-1);
        		adapter.notifyDataSetChanged();			
		        len=items.size();
		    }	
	}
    /**
     * Runs the request off the activity's thread. listResponse is written there and read by
     * showOrders only after the handler receives the message.
     */
    protected void loadOrders() {
		setProgressBarIndeterminateVisibility(true);
		new Thread(){
			public void run(){
				SharedPreferences settings =config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				session= settings.getString("Msession", "");				
		        String uri ="http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+session+"&CZ=SHY_INDEX_LIST";
				message = "";
		        Message msg = new Message();		        
				try{
					HttpPost httpRequest = HttpUtil.getHttpPost(uri);
                    listResponse = HttpUtil.queryStringForPost(httpRequest);
					// A null reply is normalized to "" so startsWith works; it then takes code 2
					// and shows an empty dialog.
					if(listResponse==null){
						listResponse="";
					}                    
					if(listResponse.startsWith("ok:")){
				       msg.what = 1;
					 }else{    
		                msg.what = 2;
		    		 }
				 }catch (Exception e) {
					// Any request exception maps to code 3, which shows netErrorText rather than
					// the exception.
					msg.what = 3;					 
				 } 					
		    	 handler.sendMessage(msg);	
					
			}
		}.start();		
	}
    protected void showOrders() {
		if(items!=null){
			clearItems();
		}
		try{
			if(listResponse==null){
				listResponse="";
			}
			StringTokenizer tokenizer=new StringTokenizer(listResponse,"\n");
			listView = (ListView) findViewById(R.id.ListView01);
			items = new ArrayList<HashMap<String, Object>>();  
	        int countItems=0;
                String tmpRec;
                String DD_CODE;
                String KH_NAME;
                String YWY_NAME;
                String DDY_JE;
                String NICHENG;
                String NAME_S;
                String YWY_BZ;
                while(tokenizer.hasMoreTokens()){  
                	tmpRec=tokenizer.nextToken();
                	// Lines under 20 characters are skipped, as in the other list screen, and
                	// don't count toward countItems.
                	if(tmpRec.length()<20){
                		continue;
                	}
    				DD_CODE = extractParam(tmpRec, "DD_CODE");
    				KH_NAME = extractParam(tmpRec, "KH_NAME");
    				YWY_NAME = extractParam(tmpRec, "YWY_NAME");             
    				DDY_JE=extractParam(tmpRec, "DDY_JE");	
    				NICHENG=extractParam(tmpRec, "NICHENG");	
    				NAME_S=extractParam(tmpRec, "NAME_S");
    				YWY_BZ=extractParam(tmpRec, "YWY_BZ");
    	         	countItems++;

                	HashMap<String, Object> item = new HashMap<String, Object>();  
    		       	item.put("dd_code", DD_CODE);  
    		       	item.put("kh_name", KH_NAME);  
    		       	item.put("ywy_name", YWY_NAME);  
    		       	item.put("dd_je", DDY_JE);  
    		       	item.put("ywy_name_s", NICHENG);  
    		       	item.put("kh_name_s", NAME_S);  
    		       	item.put("YWY_BZ", YWY_BZ);  			        
    	            items.add(item);     

                }
	            // The toast appears only for an empty result when no row has yet been removed via
	            // onActivityResult.
	            if(countItems<=0 && hasChanged==0){
	               Toast.makeText(getApplicationContext(),"没有订单", Toast.LENGTH_LONG).show();
	            }
                // The count includes only parsed records; for example, three qualifying lines give
                // "共有 3 单待送".
                setTitle("共有 "+countItems+" 单待送");
		        // kh_name and ywy_name are stored in each map but not bound to any view.
		        adapter= new SimpleAdapter(this, items,R.layout.dd_index_item,  
		        		new String[] { "dd_code", "dd_je", "ywy_name_s","kh_name_s","YWY_BZ"}, 
		                new int[] {R.id.dd_code,R.id.je, R.id.ywy_name_s,R.id.kh_name_s,R.id.bz});  

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                    public void onItemClick(AdapterView<?> parent, View view, int position,  
                            long id) {  
        				Intent intent = new Intent();
        				intent.setClass( ListView_shy_dd_index_Activity.this, ListView_shy_dd_list_Activity.class);	
        				// toString requires both dd_code and kh_name_s to be present; a record
        				// lacking DD_CODE or NAME_S makes this throw NullPointerException.
        				intent.putExtra("dd_code", items.get(position).get("dd_code").toString());
        				intent.putExtra("kh_name_s", items.get(position).get("kh_name_s").toString());
        				// Sent as a string so the detail activity can hand it back for
        				// onActivityResult to remove that row.
        				intent.putExtra("position", position+"");
        				startActivityForResult(intent, 1);	
                    }  
                });  			
			}catch (Exception e) {
				try{
				   showMessage("err:::"+e);
				}catch(Exception e2){
				    
				}
			}						
	}
	// Returns the value of "&varName=" up to the next '&', or null if absent
	public String extractParam(String param,String varName){
		// Same parsing as the other list screen: "&KEY=" must be present, and the value stops at
		// the next '&'. For "&DD_CODE=A1&KH_NAME=B", DD_CODE yields "A1".
		String key="&"+varName+"=";
		int p1=param.indexOf(key);
		if(p1<0)
			return null;
		String tempStr=param.substring(p1+varName.length()+2);
		p1=tempStr.indexOf("&");
		if(p1>=0){
			tempStr=tempStr.substring(0,p1);
		}
		return tempStr;		
	}	
	/**
	 * Modal, non-cancelable dialog whose only button dismisses it; the handler wraps calls in
	 * try/catch.
	 */
	private void showMessage(String msg){
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		  builder.create().show();		
	}	
}
