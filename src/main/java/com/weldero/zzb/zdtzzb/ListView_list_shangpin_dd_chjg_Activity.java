/*
 * Shows one level of a product catalogue as a list of groups and products, each with its guide
 * price and stock, and lets the user drill into a group or edit a product. onCreate calls
 * fetchData, which posts to the server on a worker thread, stores the reply in the shared response
 * field, pre-caches product pictures, then messages the UI-thread handler. The handler either
 * calls loadList, which parses response into row maps and binds them, or shows an alert. Clicking
 * a group reopens this activity one level deeper. Clicking a product opens an editor, and
 * onActivityResult writes the returned price and stock back into that row.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_list_shangpin_dd_chjg_Activity extends Activity {
	
	private ProgressBar progressBar;

	private ListView listView;	
	private SimpleAdapter adapter;
	/**
	 * Row maps behind the adapter, keyed by the names bound in loadList; null until the first
	 * successful parse, then emptied and refilled on each load.
	 */
	private ArrayList<HashMap<String, Object>> items = null;
	
	private TextView msgAlertView;	
	String netErrMsg = "";
	/**
	 * Written by the worker thread in fetchData and read on the UI thread only after the handler
	 * receives the message sent once the write is done.
	 */
	String response = "";	
	private Handler handler;	
	/**
	 * Breadcrumb of group names, each preceded by ●, handed on to child instances through the
	 * cp_path extra.
	 */
	private String cpPath = "";
	/**
	 * Category key sent to the server as CPLX_STR; for a drilled-in instance it is the clicked
	 * group's ttcrm_lx.
	 */
	private String cplxStr = "";
	
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config.init_zzb_sd_card_file();
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);						
        setContentView(R.layout.shangpin_listview_activity);						
		config.err_program = "ListView_list_shangpin_dd_chjg_Activity.java";
		
		cpPath = this.getIntent().getStringExtra("cp_path");				      
		// Guarding null here keeps a child path from starting with the text "null" when it is
		// concatenated in the click listener.
		if(cpPath == null){cpPath = "";}
		                  
		this.getIntent().getStringExtra("TM_CODE");				                         
		
		cplxStr = this.getIntent().getStringExtra("CPLX_STR");			               
		if(cplxStr == null){cplxStr = "";}      
		                                           
		this.setTitle("指导价.库存数 - 列表");						
		
		msgAlertView = (TextView) findViewById(R.id.msg_alert);
		netErrMsg = getString(R.string.net_err).toString();		
		
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);
		
        // Built on the UI thread so its messages run there; what 1 means an "ok:" reply, 2 means
        // any other reply (shown raw), and 3 means the request threw (shown as the network error
        // text).
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
                    loadList();
				}
                else {
                    try{
                        if (msg.what == 2) {showAlert(response);}
                        else if (msg.what == 3) {showAlert(netErrMsg);}
                    }catch(Exception e){}
                }
				// Runs after every branch, so the title-bar spinner started by fetchData always
				// stops.
				setProgressBarIndeterminateVisibility(false);
			}
		};
		
		ImageButton backButton=(ImageButton)findViewById(R.id.system_back_button);
	    backButton.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  finish();
	      }
	    });
		
	    // These two buttons only get an image here; no click listener is attached.
	    ImageButton systemWoButton=(ImageButton)findViewById(R.id.system_wo_button);
	    systemWoButton.setBackgroundResource(R.drawable.kun);
		ImageButton systemXzrqButton=(ImageButton)findViewById(R.id.system_xzrq_button);
		systemXzrqButton.setBackgroundResource(R.drawable.kun);
	    
		//=== 帮助 ===
		ImageButton systemHelpButton=(ImageButton)findViewById(R.id.system_help_button);
		systemHelpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				LayoutInflater layoutInflater = LayoutInflater.from(ListView_list_shangpin_dd_chjg_Activity.this);
				View textEntryView = layoutInflater.inflate(R.layout.help_dialog_msg, null); 
				((TextView) textEntryView
                        .findViewById(R.id.sys_help_msg1)).setText("       ●点击条目，设定或列出下一级产品。");
				((TextView) textEntryView
                        .findViewById(R.id.sys_help_msg2)).setText("");

				new AlertDialog.Builder(ListView_list_shangpin_dd_chjg_Activity.this)
                    .setTitle("帮助信息").setView(textEntryView).setPositiveButton(
                    "确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					}
			).create().show(); 
			}
		});
		
		// Called last so that handler already exists when the worker thread sends its message.
		fetchData();		
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
	    // Only RESULT_OK replaces the row, and requestCode is not checked; the editor must return
	    // position as a decimal string plus the new dj and kc values.
	    if (resultCode == Activity.RESULT_OK) {
	      int position = Integer.parseInt(intent.getStringExtra("position"));	      
	      // The replacement row copies every other field from the old row, so the image and
	      // navigation data stay the same and only dj and KC change.
	      HashMap<String, Object> map = new HashMap<String, Object>();

		  map.put("ItemImage", items.get(position).get("ItemImage"));
		  map.put("sp_name", items.get(position).get("sp_name").toString());
		  map.put("PICF", items.get(position).get("PICF").toString());
		  map.put("XH", items.get(position).get("XH").toString());
		  map.put("tm_code", items.get(position).get("tm_code").toString());
		  map.put("CODE", items.get(position).get("CODE").toString());
		  map.put("GG_BZ", items.get(position).get("GG_BZ").toString());
		  map.put("BZJIAGE", items.get(position).get("BZJIAGE").toString());
		  map.put("TYPE", items.get(position).get("TYPE").toString());		   
		  map.put("SJLB", items.get(position).get("SJLB").toString());
		  map.put("dj", intent.getStringExtra("dj"));
		  map.put("KC", intent.getStringExtra("kc"));
		  map.put("ttcrm_lx", items.get(position).get("ttcrm_lx").toString());

		  // Removing and then inserting at the same index keeps order and size; for example,
		  // replacing row 3 of 10 leaves 10 rows with the new map at index 3.
		  items.remove(position);
		  adapter.notifyDataSetChanged();
		  
		  items.add(position, map);		  
		  adapter.notifyDataSetChanged();	      
	    }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();	
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the first back press, ignoring auto-repeat events; false is always returned,
        // so other keys get no handling from this method.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
        	event.getRepeatCount() == 0 
    	) {finish();}	    
		return false;
	}	

	private void loadList(){		

		// Skipped on the first load, when items is still null; otherwise the old rows are cleared
		// through the adapter before the new list is built.
		if(items != null){clearItems();}
		try{												
			if(response.startsWith("ok:")){
				StringTokenizer strToken = new StringTokenizer(response,"\n");
				listView = (ListView) findViewById(R.id.ListView01);
				items = new ArrayList<HashMap<String, Object>>();

				String xh = "", name="", tm_code="", ttcrm_lx="", GG_BZ="", BZJIAGE="",
					   TYPE="", KC="", SJLB="", PICF="", CODE="", CHJG="", TIME="";
		 					
		    	int n = 0, g = 0;				 	    	 
				while(strToken.hasMoreTokens()){
				   String item = strToken.nextToken();

				   // Lines without "&NAME=" are skipped, so the reply's "ok:" status text, if it
				   // sits on its own line, never becomes a row.
				   if(item.indexOf("&NAME=") < 0){continue;}
				   
				   xh = getParam(item, "XH"); 
				   name = getParam(item, "NAME"); 
				   tm_code = getParam(item, "TM_CODE"); 
				   ttcrm_lx = getParam(item, "TTCRM_LX"); 
				   getParam(item, "RQ_d");
				   GG_BZ = getParam(item, "GG_BZ");
				   BZJIAGE = getParam(item, "BZJIAGE");
				   TYPE = getParam(item, "TYPE");
				   // Only TYPE, SJLB and CHJG get null defaults; other fields missing from a line
				   // stay null in the map.
				   if(TYPE == null){TYPE = "";} 
				   KC = getParam(item, "KC");
				   SJLB = getParam(item, "SJLB");
				   if(SJLB == null){SJLB = "";} 
				   PICF = getParam(item, "PICF");
				   CODE = getParam(item, "CODE"); 
				   CHJG = getParam(item, "CHJG"); 
				   if(CHJG == null){CHJG = "";} 
				   TIME = getParam(item, "TIME");
				 				   
				   HashMap<String, Object> map = new HashMap<String, Object>();
                   // SJLB "CP" marks a product row, counted in n; its image is whatever
                   // loadPicture returns (a file path string or a drawable id) when PICF is "1",
                   // otherwise a placeholder drawable.
                   if(SJLB.equals("CP")){
                        if(PICF.equals("1")){
                            map.put("ItemImage",loadPicture(false,CODE+"_"+ttcrm_lx,TIME));
                        }
					    else{
							map.put("ItemImage",R.drawable.wuzhaop_n);
						}
                        
					    n++;
				    }
				    else{
						// Group rows pick an icon from GG_BZ: both "分组:0" and "产品:0" give
						// fz_pic_0, only "分组:0" gives fz_pic_1, anything else gives fz_pic_2; for
						// example, "分组:0 产品:4" gives fz_pic_1.
						if(GG_BZ.indexOf("分组:0") >= 0 && GG_BZ.indexOf("产品:0") >= 0){
				    		map.put("ItemImage",R.drawable.fz_pic_0);
			    		}
				    	else{							
						   if(GG_BZ.indexOf("分组:0") >= 0){map.put("ItemImage",R.drawable.fz_pic_1);}
                           else{map.put("ItemImage",R.drawable.fz_pic_2);}
				   		}
					    g++;
				   }        						
				   map.put("sp_name", name);
				   map.put("PICF", PICF);
				   map.put("XH", xh);
				   map.put("tm_code", tm_code);
				   map.put("CODE", CODE);
				   map.put("GG_BZ", GG_BZ);
				   map.put("BZJIAGE", BZJIAGE);
				   map.put("TYPE", TYPE);
				   map.put("SJLB", SJLB);
				   // The CHJG price is stored under "dj", which is the key the adapter shows and
				   // the one passed to the editor.
				   map.put("dj", CHJG);
				   map.put("KC", KC);
				   map.put("ttcrm_lx", ttcrm_lx);				    
				   items.add(map);
		    	}
		    	
		    	// With no rows at all, an alert replaces the count toast; for example, 2 groups
		    	// and 5 products toast "本目录有：2个分组，5个产品".
		    	if(n + g > 0){    	 	    	
                    Toast.makeText(getApplicationContext(), "本目录有：" + g + "个分组，" + n + "个产品", Toast.LENGTH_LONG).show();
		    	}
			    else{            
					try{showAlert("没有产品，请选择“主菜单->商品管理->商品资料”增加：\n●如果您是个人版，请自行增加；\n●如果是企业版，请系统管理员增加。");}
					catch(Exception e1){}					
            	}		    	 
		    	// SimpleAdapter sets an Integer ItemImage as a drawable resource and a String path
		    	// as an image URI, which is why both kinds of value can sit under that key.
		    	adapter = new SimpleAdapter(this, 
                    items,
				    R.layout.shangpin_listview_dd_chjg_item,    			    
				    new String[] {"ItemImage", "sp_name", "tm_code", "dj", "KC", "XH","GG_BZ","TYPE"}, 
		            new int[] {R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.dj, R.id.kc, R.id.sp_XH,R.id.GG_BZ,R.id.TYPE}
		        );
		        
		        listView.setAdapter(adapter); 
		        // Product rows open the editor with request code 1 and the row index; group rows
		        // start a new instance of this activity for that group's ttcrm_lx.
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {						
						if(items.get(position).get("SJLB").toString().equals("CP")){
						    String sp_name = items.get(position).get("sp_name").toString();						    
						    String tm_code = items.get(position).get("tm_code").toString();
						    String xh = items.get(position).get("XH").toString();
						    String ttcrm_lx = items.get(position).get("ttcrm_lx").toString();						    
							Intent intent = new Intent();	                
			                intent.setClass(ListView_list_shangpin_dd_chjg_Activity.this, Edit_dd_chjg_Activity.class);
			                intent.putExtra("CPLX_STR",ttcrm_lx);
			                intent.putExtra("SP_XH", xh);
			                intent.putExtra("SP_NAME", sp_name);
			                intent.putExtra("TM_CODE", tm_code);
			                intent.putExtra("dj", items.get(position).get("dj").toString());
			                intent.putExtra("kc", items.get(position).get("KC").toString());
					        intent.putExtra("position", ""+position);
					        startActivityForResult(intent,1);				                                                          
						}
						else{
							Intent intent = new Intent();	                
			                intent.setClass(ListView_list_shangpin_dd_chjg_Activity.this, ListView_list_shangpin_dd_chjg_Activity.class);						
			                intent.putExtra("CPLX_STR", items.get(position).get("ttcrm_lx").toString());
			                intent.putExtra("SP_NAME", items.get(position).get("sp_name").toString());			       
			                // Extends the breadcrumb; for example, cpPath "●Tools" and group
			                // "Bolts" give "●Tools●Bolts".
			                intent.putExtra("cp_path", cpPath + "●" + items.get(position).get("sp_name").toString());
			                startActivity(intent);  
						}
					}
				});
		    }
		    else {try{showAlert(response);}catch(Exception e1){}}
		}catch(Exception e){        	
			// Any exception while parsing or binding is shown as its text between asterisks
			// instead of ending the activity.
			try{showAlert("***" + e + "***");}catch(Exception e1){}
        }
	}
	
	/**
	 * Removes rows from the end one at a time and notifies the adapter after each removal, until
	 * size reaches zero; an empty list does nothing.
	 */
	private void clearItems(){
        int n = items.size ();
		while(n > 0) {
            items.remove (n - 1);
		    n = items.size ();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Network work runs off the UI thread; the result reaches the UI only through handler, and the
	 * progress spinner shown here is hidden there.
	 */
	private void fetchData(){
        setProgressBarIndeterminateVisibility(true);
    	new Thread() {
			public void run() {
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);	
                // The session token saved in SETTING_PREF is sent with every list request; it is
                // empty when none is stored.
                String Msession = settings.getString("Msession", "");
				final String path = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=CPLX_DD_CHJG_LIST" + "&CPLX_STR=" + cplxStr;
                Message msg = new Message();
    			try{		
                    HttpPost httpRequest = null;        				
                    httpRequest = HttpUtil.getHttpPost(path);                    
                    response = HttpUtil.queryStringForPost(httpRequest);                    
                    // A null reply becomes "", which fails the "ok:" check and so takes the what 2
                    // path with an empty alert.
                    if(response == null){
                        response = "";}	                    
    				// Pictures for every product line with PICF "1" are fetched here on the worker
    				// thread, so the loadList call that follows on the UI thread can use the files
    				// they write to internal storage.
    				if(response.startsWith("ok:")){
                        StringTokenizer st = new StringTokenizer(response,"\n");
                        while(st.hasMoreTokens()){
                            String t = st.nextToken();
                            try{
                                if("CP".equals(getParam(t, "SJLB")) && "1".equals(getParam(t, "PICF"))){
                                    loadPicture(false,getParam(t, "CODE")+"_"+getParam(t, "TTCRM_LX"),getParam(t, "TIME"));
                                }
                            }catch(Exception pe){}
                        }
                        msg.what = 1;
                    }
    				else {msg.what = 2;}                    
    			}catch(Exception e){
                    msg.what = 3;
                }
			    // Sent exactly once per fetch, after response has been assigned, whatever the
			    // outcome.
			    handler.sendMessage(msg);
			}
    	}.start();
    }	
	
    /**
     * Non-cancelable, so only the OK button, which does nothing beyond dismissing, closes it.
     */
    public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {}
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
    
	/**
	 * Returns the text after the first "&name=" up to the next '&' or the end, or null when
	 * absent; for "ok:&XH=5&NAME=Bolt" and XH, index 3 plus 2+2 gives offset 7, "5&NAME=Bolt" is
	 * cut to "5".
	 */
	public String getParam(String strUrl, String paramName){
		String result = "";
		int index = strUrl.indexOf("&" + paramName + "=");         
        if(index < 0){return null;}
        result = strUrl.substring(index + paramName.length() + 2);
        int index1 = result.indexOf("&");
        if(index1 >= 0){result = result.substring(0,index1);}
        return result;
	}
	
    /**
     * Returns the cached file's absolute path as a String on success, or the Integer id of a
     * placeholder drawable when the download fails.
     */
    public Object loadPicture(boolean sl, String picCode, String time){
        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);	                
        String zhanghao = "";
        settings.getString("user_name", "");	                
        String ss = settings.getString("code", "");
        if(ss != null){zhanghao = ss;}                	
	    // A code longer than four characters gets a trailing slash and becomes a folder in the
	    // URL; a shorter one is placed directly before "CP_PIC_".
	    if(zhanghao.length() > 4){zhanghao += "/";}	  
	    String fileName;       
	    String urlpath = "http://" + config.ZDT_SERVER + "/zzb/pic/" + zhanghao + "CP_PIC_" + picCode + ".jpg";            
		                      
        URL url = null;
        HttpURLConnection urlConn = null;
        InputStream inStream= null;
        FileOutputStream images = null;
        File file = new File(getFilesDir().getAbsolutePath() + "/" + "CP_PIC_"+picCode+".jpg");
        // lastModified gives 0 for a missing file, so the comparison below also forces a download
        // then.
        long mt = file.lastModified();
        // Download when there is no cached copy or the server copy is newer
        if(!file.isFile() || !file.exists() || Long.parseLong(time) >= mt){
            try{                
                url = new URL(urlpath);                    
                urlConn = (HttpURLConnection) url.openConnection();                                        
                urlConn.setDoInput(true);
                urlConn.connect();
            
                inStream = urlConn.getInputStream();
                images = openFileOutput("CP_PIC_"+picCode+".jpg", Context.MODE_PRIVATE);
            
                // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                while(true) {
                    int size = -1;
                    byte[] buffer = new byte[2048];
                    if((size=inStream.read(buffer)) < 0){break;}
                    images.write(buffer, 0, size);
                }
            
                images.flush();
                fileName = getFilesDir().getAbsolutePath() + "/" + "CP_PIC_"+picCode+".jpg";
                return fileName;
            
            } catch(Exception ex){                
                int i = R.drawable.wuzhaopian;				
                // If the output file had been opened, the partially written copy is deleted so it
                // is not later taken as a valid cache.
                if(images != null){file.delete();}
                return i;
            
            } finally {            
                // Runs before either return above takes effect, closing the streams and the
                // connection on both success and failure.
                if(images != null){try{images.close();}catch(IOException ioex){}}
                if(inStream != null){try{inStream.close();}catch(IOException ioex){}}
                if(urlConn != null){urlConn.disconnect();}
            }
        }
        else{
            // The cached copy is reused without any network access.
            fileName = getFilesDir().getAbsolutePath() + "/" + "CP_PIC_"+picCode+".jpg";
            return fileName;
        }
    }
}
