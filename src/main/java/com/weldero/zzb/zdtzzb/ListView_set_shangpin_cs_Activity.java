/*
 * Shows a list of parameter entries fetched from the zzb_daibanshiyi.jsp endpoint and lets the
 * user post a new entry or send feedback on a selected one. loadList requests the list with
 * CZ=CPCS_LIST, splits the reply into newline-separated records, parses each with extractParam
 * into a row map and binds the rows to the ListView through a SimpleAdapter. Tapping a row stores
 * its KEY in selectedXh and opens set_tsxx. The dialogs copy their text fields into itemTitle and
 * feedbackMsg before the matching build*Entity method reads those fields, and each post ends with
 * loadList to rebuild the list. All requests run directly inside onCreate or the dialog button
 * callbacks.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

public class ListView_set_shangpin_cs_Activity extends Activity {
	
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * KEY of the last tapped row, assigned by the item click listener just before set_tsxx opens;
	 * buildResultEntity and buildBackEntity send it as XH.
	 */
	private String selectedXh;
	/**
	 * Stays null until the first "ok:" reply; loadList relies on that null to skip clearItems on
	 * the first load.
	 */
	private ArrayList<HashMap<String, Object>> items=null; 
	/**
	 * Shared by both dialogs. set_tsxx pre-fills its field with whatever the previous confirm left
	 * here, including text typed in the add dialog.
	 */
	private String feedbackMsg="";
	private String itemTitle="";					   
	/**
	 * Form body for creating an entry: TITLE, MSG, CZ=ADD_DBSY and the stored session, encoded as
	 * UTF-8, or null if that encoding is unsupported. It reads fields, not parameters, so
	 * showAddDialog must assign itemTitle and feedbackMsg first.
	 */
	private UrlEncodedFormEntity buildAddEntity() {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("TITLE", itemTitle));		
		params.add(new BasicNameValuePair("MSG", feedbackMsg));		
		params.add(new BasicNameValuePair("CZ", "ADD_DBSY"));
		// The session token is read from the SETTING_PREF preferences through config.context; when
		// no token is stored it falls back to an empty string.
		SharedPreferences settings =config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		params.add(new BasicNameValuePair("Msession", settings.getString("Msession", "")));	
		try {
			return (new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			return null;
		}
	}		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		config.err_program="ListView_set_shangpin_cs_Activity.java";
		// A missing extra yields null, which string concatenation renders as "null" in the title.
		String title = getIntent().getStringExtra("title");
		setTitle("????>"+title);
		
		ImageButton buttonBack = (ImageButton) findViewById(R.id.system_back_button);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});
		ImageButton buttonAdd = (ImageButton) findViewById(R.id.system_wo_button);
		buttonAdd.setBackgroundResource(R.drawable.sys_xj_butt_x);
		buttonAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showAddDialog();
			}

		});
		
		// This button only shows a toast; it does not call loadList.
		ImageButton buttonSX = (ImageButton) findViewById(R.id.system_xzrq_button);
		buttonSX.setBackgroundResource(R.drawable.sys_sx_butt_x);
		buttonSX.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
		    	 Toast.makeText(getApplicationContext(),"???????", Toast.LENGTH_LONG).show();
			}

		});		
		ImageButton buttoHelp = (ImageButton) findViewById(R.id.system_help_button);
		buttoHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	            LayoutInflater factory=LayoutInflater.from(ListView_set_shangpin_cs_Activity.this);
	            final View textEntryView=factory.inflate(R.layout.help_dialog_msg, null);	  
	    		TextView tv = (TextView)textEntryView.findViewById(R.id.sys_help_msg1);
	    		tv.setText("       ?????????????\n       ?????????11??\n       ???????????????????????????????????\n       ???10????????????????????????????\n       ?????????????????????????????????39?42???\n       ???????????????????45?56?39??\n       ?????????????????????");
	    		TextView tv2 = (TextView)textEntryView.findViewById(R.id.sys_help_msg2);	    		
	    		tv2.setText("       ???\n       ????????????????????????????????????????????????????\n       ???????????????1????1???2????2......???????????????????\n       ????????????????150????300?????\n       ?????????????????");
	    		new AlertDialog.Builder( ListView_set_shangpin_cs_Activity.this)
				.setTitle("????")
				.setView(textEntryView)
				.setPositiveButton("??", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
					}).create().show();						
			}

		
		});				

        // First load runs synchronously here, so the list or an error appears before onCreate
        // returns.
        loadList();
	}
	 
	/**
	 * Feedback dialog for the row held in selectedXh. The positive button posts with CZ=DBSY_CLJG
	 * (buildResultEntity) and the neutral button posts with CZ=DBSY_BACK (buildBackEntity). Both
	 * require non-empty text; otherwise they only show a toast and send nothing.
	 */
	public void set_tsxx(View v1) {
        LayoutInflater factory=LayoutInflater.from(ListView_set_shangpin_cs_Activity.this);
        final View textEntryView=factory.inflate(R.layout.zzb_dbsy_fkxx_dialog, null);
        ((EditText)textEntryView.findViewById(R.id.shuru_msg)).setText(feedbackMsg);
		  new AlertDialog.Builder(ListView_set_shangpin_cs_Activity.this)
			.setTitle("?????????")
			.setView(textEntryView)
			.setPositiveButton("??", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							 EditText tv = (EditText)textEntryView.findViewById(R.id.shuru_msg);
							 // Must be stored before buildResultEntity runs, because that method
							 // reads the field.
							 feedbackMsg=tv.getText().toString();
							 if(feedbackMsg.length()>0){
						            String uri = "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp";
						            HttpPost httpRequest = HttpUtil.getHttpPost(uri);			            
							        httpRequest.setEntity(buildResultEntity());	
									String response="";
									try{					
											response = HttpUtil.queryStringForPost(httpRequest);
										// Success means the reply starts with "ok:". Any other
										// reply is shown as-is in a dialog.
										if(response!=null && response.startsWith("ok:")){
										    	 Toast.makeText(getApplicationContext(),"????", Toast.LENGTH_LONG).show();	
										}else{
											try{
										  		showMessage(response);
											}catch(Exception e2){
											}
										}
										}catch (Exception e) {
											try{
												// Request exceptions are shown together with the
												// target URI.
												showMessage("***"+e+"****"+uri+"***");
											}catch(Exception e2){
											}
										}
										// Reload runs after success and after failure alike, so
										// the list is rebuilt from the server either way.
										loadList();
							 }else{
						    	 Toast.makeText(getApplicationContext(),"?????????", Toast.LENGTH_LONG).show();							 
							 }		
						}
				}).setNeutralButton("??",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								 EditText tv = (EditText)textEntryView.findViewById(R.id.shuru_msg);
								 feedbackMsg=tv.getText().toString();
								 // Same flow as the positive button; only the CZ value in the
								 // entity differs.
								 if(feedbackMsg.length()>0){
							            String uri = "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp";
							            HttpPost httpRequest = HttpUtil.getHttpPost(uri);			            
								        httpRequest.setEntity(buildBackEntity());	
										String response="";
										try{					
												response = HttpUtil.queryStringForPost(httpRequest);
											if(response!=null && response.startsWith("ok:")){
											    	 Toast.makeText(getApplicationContext(),"????", Toast.LENGTH_LONG).show();	
											}else{
												try{
											  		showMessage(response);
												}catch(Exception e2){
												}
											}
											}catch (Exception e) {
												try{
													showMessage("***"+e+"****"+uri+"***");
												}catch(Exception e2){
												}
											}
											loadList();
								 }else{
							    	 Toast.makeText(getApplicationContext(),"?????????", Toast.LENGTH_LONG).show();							 
								 }		
							}
					}).setNegativeButton("??", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
						}).create().show();	
	}
	/**
	 * Identical in shape to buildResultEntity except CZ=DBSY_BACK; XH and FKMSG come from
	 * selectedXh and feedbackMsg as they stand when called.
	 */
	private UrlEncodedFormEntity buildBackEntity() {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("XH", selectedXh));
		params.add(new BasicNameValuePair("FKMSG", feedbackMsg));		
		params.add(new BasicNameValuePair("CZ", "DBSY_BACK"));
		SharedPreferences settings =config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		params.add(new BasicNameValuePair("Msession", settings.getString("Msession", "")));	
		try {
			return (new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			return null;
		}
	}		  	
	/**
	 * Removes the last element repeatedly until the size reaches zero. After each removal it calls
	 * notifyDataSetChanged, so the currently bound adapter sees the list shrink. An already empty
	 * list exits at once.
	 */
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
	 * Form body for the positive feedback button: XH, FKMSG, CZ=DBSY_CLJG and the stored session.
	 */
	private UrlEncodedFormEntity buildResultEntity() {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("XH", selectedXh));
		params.add(new BasicNameValuePair("FKMSG", feedbackMsg));		
		params.add(new BasicNameValuePair("CZ", "DBSY_CLJG"));
		SharedPreferences settings =config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		params.add(new BasicNameValuePair("Msession", settings.getString("Msession", "")));	
		try {
			return (new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			return null;
		}
	}	
	// Returns the value of "&varName=" up to the next '&', or null if absent
	public String extractParam(String param,String varName){
		// A field is only found when preceded by '&', and its value ends at the next '&', so
		// values cannot contain '&'.
		String key="&"+varName+"=";
		int p1=param.indexOf(key);
		if(p1<0)
			return null;
		// The +2 skips the leading '&' and the trailing '='. Example: in "&KEY=7&CS_NAME=abc",
		// searching for CS_NAME finds p1=6, and 6+7+2=15 starts the substring at "abc".
		String tempStr=param.substring(p1+varName.length()+2);
		// With no later '&', the value runs to the end of the record.
		p1=tempStr.indexOf("&");
		if(p1>=0){
			tempStr=tempStr.substring(0,p1);
		}
		return tempStr;		
	}		
	 /**
	  * Rebuilds the list. It clears old rows, requests CZ=CPCS_LIST, turns each qualifying line
	  * into a row map, and installs a fresh adapter and click listener. A non-"ok:" reply is
	  * toasted, and an exception is shown in a dialog.
	  */
	 protected void loadList() {	
		if(items!=null){
			clearItems();
		}
		SharedPreferences settings =config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String session= settings.getString("Msession", "");
        // The session and operation travel in the query string of this POST, not in a form body.
        String uri = "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+session+"&CZ=CPCS_LIST";
		String response="";
		String KEY="";
		String CS_NAME="";
		String VALUE="";
		String TJ_FLAG="";
		String BZ="";		
		try{					
				HttpPost httpRequest = HttpUtil.getHttpPost(uri);
				String result = HttpUtil.queryStringForPost(httpRequest);
				// A null result leaves response as "", which fails the "ok:" test and produces an
				// empty toast.
				if(result!=null){
					response=result;
				}
			if(response.startsWith("ok:")){
				// The "ok:" prefix stays on the first token, and that token is parsed like any
				// other line.
				StringTokenizer tokenizer=new StringTokenizer(response,"\n");
				listView = (ListView) findViewById(R.id.ListView01);

		        items = new ArrayList<HashMap<String, Object>>();  
		    	int countItems=0;
                while(tokenizer.hasMoreTokens()){  
                	String paramStr=tokenizer.nextToken();	
                	// Lines under 20 characters are skipped and do not count toward countItems.
                	if(paramStr.length()<20){
                		continue;
                	}
			        // Absent fields come back null and are stored as null in the row map.
			        KEY=extractParam(paramStr,"KEY");
			        CS_NAME=extractParam(paramStr,"CS_NAME");
			        VALUE=extractParam(paramStr,"VALUE");
			        TJ_FLAG=extractParam(paramStr,"TJ_FLAG");
			        BZ=extractParam(paramStr,"BZ");			        
		        	HashMap<String, Object> item = new HashMap<String, Object>();  
		        	item.put("ItemImage", R.drawable.red_dian_7);     
		            item.put("ItemTitle", CS_NAME);  
		            item.put("ItemText", VALUE);
		            item.put("TJ_FLAG",  TJ_FLAG);  
		            // Combines BZ and KEY. For example, BZ "x" with KEY "5" gives "x***KEY=5", and
		            // a null BZ gives "null***KEY=5".
		            item.put("ItemText_fkxx", BZ+"***KEY="+KEY);
		            // The click listener reads this entry back into selectedXh.
		            item.put("ItemXh",  KEY);
		            items.add(item);     
		        	countItems++;
                }
                if(countItems<=0){
	    	    	 Toast.makeText(getApplicationContext(),"????", Toast.LENGTH_LONG).show();	                	
                }
		        // The from-keys map to the view ids position by position, so TJ_FLAG is stored in
		        // each row but never displayed.
		        adapter= new SimpleAdapter(this, items,R.layout.list_item,  
		        		new String[] { "ItemImage", "ItemTitle", "ItemText","ItemXh","ItemText_fkxx"}, 
		                new int[] {R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,R.id.ItemXH,R.id.ItemText_fkxx});  
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                    public void onItemClick(AdapterView<?> parent, View view, int position,  
                            long id) {  
                        // getItemAtPosition returns the HashMap stored in items, so the cast holds
                        // for rows built here.
                        HashMap<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(position); 
                        selectedXh=(String)item.get("ItemXh");
                        set_tsxx(view);
                    }  
                });  
			}else{
				Toast.makeText(getApplicationContext(),response, Toast.LENGTH_LONG).show();
			}
			}catch (Exception e) {
				try{
		         showMessage("err:::"+e);
				}catch(Exception e2){
				}
			}
	 }
	 
		/**
		 * Shows a modal dialog that can't be cancelled with back; its single button only dismisses
		 * it.
		 */
		private void showMessage(String msg){
			  AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  builder.setMessage(msg)
			       .setCancelable(false)
			       .setPositiveButton("??", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			  builder.create().show();		
		}		 
		/**
		 * Add dialog. The title must be non-empty, while the message may be empty. An exception
		 * shows a fixed text instead of the exception, and the list reloads after either outcome.
		 */
		public void showAddDialog() {
	        LayoutInflater factory=LayoutInflater.from(ListView_set_shangpin_cs_Activity.this);
	        final View textEntryView=factory.inflate(R.layout.zzb_dbsy_add_dialog, null);		     
			  new AlertDialog.Builder(ListView_set_shangpin_cs_Activity.this)
				.setTitle("????")
				.setView(textEntryView)
				.setPositiveButton("??", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								 EditText tv = (EditText)textEntryView.findViewById(R.id.daiban_title);
								 // Both fields are written before buildAddEntity reads them; this
								 // overwrites any feedbackMsg left by set_tsxx.
								 itemTitle=tv.getText().toString();
								 EditText tv2 = (EditText)textEntryView.findViewById(R.id.shuru_msg);
								 feedbackMsg=tv2.getText().toString();
								  if(itemTitle.length()>0){
								       String uri = "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp";
								       HttpPost httpRequest = HttpUtil.getHttpPost(uri);			            
								       httpRequest.setEntity(buildAddEntity());	
										String response="";
										try{					
												response = HttpUtil.queryStringForPost(httpRequest);
											if(response!=null && response.startsWith("ok:")){
											    	 Toast.makeText(getApplicationContext(),"????", Toast.LENGTH_LONG).show();			                		
											    	 Toast.makeText(getApplicationContext(),"????", Toast.LENGTH_LONG).show();											
											}else{
												try{
											  		showMessage(response);
												}catch(Exception e2){
												}
											}
											}catch (Exception e) {
												try{
													showMessage("?????????????");
												}catch(Exception e2){
												}
											}
											loadList();
								    }else{
								    	 Toast.makeText(getApplicationContext(),"???????", Toast.LENGTH_LONG).show();
								    }										
							}
					}).setNegativeButton("??", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
						}).create().show();	
		}
}
