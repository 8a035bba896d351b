/*
 * Looks up products by the barcode passed in the launching Intent and lists them, then acts on a
 * tapped row according to the "from" extra. loadProducts runs a worker thread that posts the
 * query, pre-downloads product pictures into the app's files directory, stores the raw reply in
 * response, and signals the Handler with what 1, 2 or 3. On the UI thread, the handler either
 * calls showProducts or shows an error dialog. showProducts parses each reply line with
 * extractParam into HashMap rows in data and binds them through ProductAdapter. A tapped row
 * either opens a sales list activity with the customer extras or shows a product detail dialog.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class ListView_select_shangpin_tm_Activity extends Activity {

	/**
	 * Barcode from the TM_CODE extra; it is appended as it is to the query URL in loadProducts.
	 */
	private String tmCode = "";
	
	String netErrorMsg = "";
	/**
	 * Raw server reply. The worker thread in loadProducts writes it before sending its message,
	 * and the UI thread reads it afterwards in showProducts or in handler case 2.
	 */
	String response = "";
	private ListView listView;
	/**
	 * One HashMap per listed product, or null before the first showProducts. The adapter holds
	 * this same list, so a click position arg2 indexes straight into it.
	 */
	private ArrayList<HashMap<String, Object>> data = null;
    private ProductAdapter adapter;
	private ProgressBar progressBar;
    private Handler handler;
    
    private String title="";
    /**
     * Decides what a row click does; it is defaulted to "" so that the from.equals calls in the
     * click listener never meet null.
     */
    private String from="";
    /**
     * The customer and location extras are passed on unchanged to the sales list activities when a
     * row is tapped.
     */
    private String khName;
    private String khCode;
    private String jlKh;
	private String lo;
	private String la;
	private String khLo;
    private String khLa;
    String lxjl = "";
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_shangpin_listview_activity);
        
        config.err_program = "ListView_select_shangpin_tm_Activity.java";
        
        title="条码查询商品";
        setTitle("条码查询商品");

        Intent intent = getIntent();
    	lxjl = intent.getStringExtra("LXJL");
    	tmCode = intent.getStringExtra("TM_CODE");
        from = intent.getStringExtra("from");
        if( from == null ) from = "";
        
    	khName = intent.getStringExtra("kh_name");
    	khCode = intent.getStringExtra("kh_code");
		lo = intent.getStringExtra("lo");
		la = intent.getStringExtra("la");
		khLo = intent.getStringExtra("kh_lo");
	    khLa = intent.getStringExtra("kh_la");
		jlKh = intent.getStringExtra("jl_kh");
    	
    	// Shown by handler case 3 when the request throws.
    	netErrorMsg = getString( R.string.net_err).toString();
    	
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // Hidden until loadProducts shows it; handleMessage hides it again after every message.
        progressBar.setVisibility( View.GONE );
        
        // Create our Handler to handle incoming events
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	switch(msg.what){
            		case 0:// Back
            			finish();
            			break;
            		case 1: // got response
            			showProducts();
            			break;
            		// The reply did not start with "ok:", so the server's text itself is shown; a
            		// failure to build the dialog is ignored so the progress bar below is still
            		// hidden.
            		case 2: // server returned an error text
            			try{
            				showMessage( response );
            			}catch(Exception e){
            				
            			}
            			break;
            		case 3: // network error
            			try{
            				showMessage( netErrorMsg );
            			}catch(Exception e){
            				
            			}
            			break;
            	}

            	// Runs after every case, so the spinner stops whether the load succeeded or
            	// failed.
            	progressBar.setVisibility( View.GONE );
            }
        };
        

        // Bottom Button
        ImageButton bBack = (ImageButton)findViewById(R.id.system_back_button);
        bBack.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 finish(); 
             }
        });

        ImageButton bWo = (ImageButton)findViewById(R.id.system_wo_button);
        bWo.setBackgroundResource(R.drawable.kun);
        bWo.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        	}
        });
        
        ImageButton bHelp = (ImageButton)findViewById(R.id.system_help_button);
        bHelp.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        
           	 LayoutInflater factory = LayoutInflater.from(ListView_select_shangpin_tm_Activity.this);
             final View textEntryView = factory.inflate(R.layout.help_dialog_msg, null);
             
             TextView msgT = (TextView) textEntryView.findViewById(R.id.sys_help_msg1);
             msgT.setText( "       列出指定条码的产品：\n       ●点击条目，查看产品详情。" );
   	     	 msgT = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
   			 msgT.setText( "" );

			new AlertDialog.Builder(ListView_select_shangpin_tm_Activity.this)
			.setTitle( "帮助信息" )
			.setView( textEntryView )
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			})
			.create()
			.show();
        	}
        });
        
        // Called last because the worker thread posts to handler and loadProducts shows
        // progressBar, and both must exist first.
        loadProducts();

    }// onCreate------------------------------------------------

    /**
     * Finishes only on the first Back event, ignoring auto-repeats; it returns false for every
     * key, so no key is reported as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
	    if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
	    {
	    	finish();
	    }
	    return false;
    }
    
    /**
     * Runs on the UI thread from handler case 1. It empties any earlier rows, rejects a reply
     * without "ok:", then turns each product line into a row map and installs a new adapter and
     * click listener.
     */
    private void showProducts() {
    	
        if( data != null ){
        	clearProducts();
        }
    	
    	try{
            if( !response.startsWith( "ok:") ){
            	try{
            		showMessage( response );
            	}catch(Exception e2){
            		
            	}
            	return;
            } 
            
        	// Each line of the reply is one record; a record is a run of &KEY=value pairs.
        	StringTokenizer st = new StringTokenizer(response,"\n");
        	
            listView = (ListView) findViewById(R.id.ListView01);

        	String keyworld = "&NAME=";
    		data = new ArrayList<HashMap<String, Object>>();
    		HashMap<String, Object> item;
    		
    		String s,bzjiage,xh,name,gg_bz,code,tm_code,type,zdfl,cxld,gjsm,sjlb,ttcrmlx_str;
    		int index = 0;
    		
    		while (st.hasMoreTokens()){
    			s = st.nextToken();
        	   
        		// Lines without an "&NAME=" pair, such as a bare "ok:" status line, are not
        		// products and are skipped.
        		if( s.indexOf(keyworld) < 0 ) continue;
    			// 处理返回串
        	    xh = extractParam( s, "XH" );
        	    name = extractParam( s, "NAME" );
        	    tm_code = extractParam( s, "TM_CODE" );
        	    ttcrmlx_str = extractParam( s, "TTCRM_LX" );
        	    extractParam( s, "RQ_d" );
        	    gg_bz = extractParam( s, "GG_BZ" );
        	    bzjiage = extractParam( s, "BZJIAGE" );
        	    zdfl = extractParam( s, "ZDFL" );
        	    type = extractParam( s, "TYPE" );
        	    if( type == null ) type = "";
        	    
        	    sjlb = extractParam( s, "SJLB" );
        	    if( sjlb == null ) sjlb = "";
        	    
        	    cxld = extractParam( s, "CXLD" );
        	    gjsm = extractParam( s, "GJSM" );
        	    
        	    String pic_flag = extractParam( s, "PICF" );
        	    code = extractParam( s, "CODE" );
        	    String time_d = extractParam( s, "TIME" );

    			item = new HashMap<String, Object>();
    			
    			// Counts accepted rows and gives the 1-based number shown in front of each label.
    			index++;
        	    
    			// The image is a drawable id (Integer) or a file path (String); getView tells the
    			// two apart. For non-CP rows, a GG_BZ of "分组:0 产品:0" picks fz_pic_0, "分组:0 产品:3"
    			// picks fz_pic_1, and anything without "分组:0" picks fz_pic_2.
    			if( sjlb.equals("CP") ){
    				if( pic_flag.equals("1") ){
        				// The picture was normally fetched by the loadProducts worker, so this
        				// call returns the cached path. If the cached file is not newer than TIME,
        				// this call opens the download itself on the UI thread.
        				item.put("ItemImage", getProductImage( false, code+"_"+ttcrmlx_str, time_d ));
        			}else{
						item.put("ItemImage", R.drawable.wuzhaop_n);
					}
    			}else{
    				if( gg_bz.indexOf("分组:0") >=0 && gg_bz.indexOf("产品:0") >= 0 ){
        				item.put("ItemImage", R.drawable.fz_pic_0);
        			}else if( gg_bz.indexOf("分组:0") >=0 ){
        				item.put("ItemImage", R.drawable.fz_pic_1);
        			}else{
        				item.put("ItemImage", R.drawable.fz_pic_2);
        			}
    			}
    			
    			item.put("DEL_BUTT",R.drawable.sys_del_butt );

        	    // The label combines number, name and barcode, for example the second row with
        	    // name "Tea" and barcode "123" becomes "2 - Tea - 123". The click branches reuse
        	    // this label as SP_NAME and cpmc.
        	    item.put("sp_name",index+" - "+name + " - "+tm_code);

        	    item.put("PICF",pic_flag);
        	    item.put("XH",xh);
        	    item.put("tm_code",tm_code);
        	    item.put("CODE",code);
        	    item.put("GG_BZ",gg_bz);
        	    item.put("BZJIAGE",bzjiage);
        	    item.put("ZDFL",zdfl);
        	    item.put("TYPE",type);
        	    
        	    item.put("SJLB",sjlb);
        	    item.put("CXLD",cxld);
        	    item.put("GJSM",gjsm);
        	    item.put("ttcrm_lx",ttcrmlx_str);
        	    
    			data.add(item);
    		}

    		// With no rows a toast is shown, but the empty adapter is still installed below.
    		if ( index <= 0 ) {
    			// 没有商品
    			Toast.makeText(getApplicationContext(),"没有商品",Toast.LENGTH_LONG).show();
    		}
    		
    		adapter = new ProductAdapter(this,data
                ,R.layout.shangpin_listview_item
                , new String[] {"ItemImage"
                              ,"sp_name","tm_code","ttcrm_lx","CXLD","GJSM","XH","GG_BZ","TYPE","DEL_BUTT"}
                , new int[] {R.id.ItemImage,R.id.sp_name,R.id.tm_code
                		,R.id.ttcrm_lx,R.id.ItemCXLD,R.id.ItemGJSM,R.id.sp_XH,R.id.GG_BZ,R.id.TYPE,R.id.image_butt
                		}
            );

    		listView.setAdapter(adapter);
            // arg2 is the row position in data. Three from values start another activity, and any
            // other value shows a detail dialog.
            listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
                	
                	if ( from.equals("销售记录") ) {
		                Intent intent = new Intent();
		                intent.setClass(ListView_select_shangpin_tm_Activity.this, ListView_kh_xs_list_Activity.class);
		                
		                // The product type goes under the key CPLX_STR in this branch, while both
		                // 单件 branches send it as ttcrm_lx.
		                intent.putExtra("CPLX_STR" ,data.get(arg2).get("ttcrm_lx").toString());
		                intent.putExtra("SP_XH" ,data.get(arg2).get("XH").toString());
		                intent.putExtra("SP_NAME" ,data.get(arg2).get("sp_name").toString() );
		                intent.putExtra("TM_CODE" ,data.get(arg2).get("tm_code").toString() );
	
		                intent.putExtra("kh_code", khCode );
		        	  	intent.putExtra("kh_name", khName );
		        	    intent.putExtra("lo", lo);
		        	    intent.putExtra("la", la);
		        	    intent.putExtra("kh_lo", khLo);
		        	    intent.putExtra("kh_la", khLa);
		        	    intent.putExtra("jl_kh", jlKh);
		        	    
		        	    intent.putExtra("LXJL", lxjl);
		        	    
		                startActivity(intent);   
                	}else if ( from.equals("单件销售一") ) {
		                Intent intent = new Intent();
		                intent.setClass(ListView_select_shangpin_tm_Activity.this, ListView_kh_djxs_list_Activity.class);
		                
		                intent.putExtra("ttcrm_lx" ,data.get(arg2).get("ttcrm_lx").toString());
		                intent.putExtra("SP_XH" ,data.get(arg2).get("XH").toString());
		                intent.putExtra("SP_NAME" ,data.get(arg2).get("sp_name").toString() );
		                intent.putExtra("TM_CODE" ,data.get(arg2).get("tm_code").toString() );
	
		                intent.putExtra("kh_code", khCode );
		        	    intent.putExtra("kh_name", khName );
		        	    intent.putExtra("lo", lo);
		        	    intent.putExtra("la", la);
		        	    intent.putExtra("kh_lo", khLo);
		        	    intent.putExtra("kh_la", khLa);
		        	    intent.putExtra("jl_kh", jlKh);
		        	    
		        	    intent.putExtra("LXJL", lxjl);
		        	    
		                startActivity(intent);   
                	}else if ( from.equals("单件销售二") ) {
		                Intent intent = new Intent();
		                intent.setClass(ListView_select_shangpin_tm_Activity.this, ListView_kh_djxs_list_Activity.class);
		                
		                intent.putExtra("ttcrm_lx" ,data.get(arg2).get("ttcrm_lx").toString());
		                intent.putExtra("SP_XH" ,data.get(arg2).get("XH").toString());
		                intent.putExtra("SP_NAME" ,data.get(arg2).get("sp_name").toString() );
		                intent.putExtra("TM_CODE" ,data.get(arg2).get("tm_code").toString() );
	
		                intent.putExtra("kh_code", khCode );
		        	  	intent.putExtra("kh_name", khName );
		        	    intent.putExtra("lo", lo);
		        	    intent.putExtra("la", la);
		        	    intent.putExtra("kh_lo", khLo);
		        	    intent.putExtra("kh_la", khLa);
		        	    intent.putExtra("jl_kh", jlKh);
		        	    
		        	    intent.putExtra("LXJL", lxjl);
		        	    
		                startActivity(intent);   
                	}else{
		                String tm_code = "";
		                String cpmc = "";
		                String cpsm = "";
		                String gjsm = "";

		                data.get(arg2).get("SJLB").toString();
		                
		                cpmc = data.get(arg2).get("sp_name").toString();
		                tm_code = data.get(arg2).get("tm_code").toString();
		                String xh = data.get(arg2).get("XH").toString();
		                String bzjiage = data.get(arg2).get("BZJIAGE").toString();
		                String zdfl = data.get(arg2).get("ZDFL").toString();
		                cpsm = data.get(arg2).get("CXLD").toString();
		                gjsm = data.get(arg2).get("GJSM").toString();
		                String ttcrmLX = data.get(arg2).get("ttcrm_lx").toString();
		                
		                String msg = 
		                	 "●品名：\n       " + cpmc
		                	+"\n●条码：\n       " + tm_code
		                	+"\n●促销亮点：\n       " + cpsm
		                	+"\n●关键说明：\n       " + gjsm
		                	;
		                
		                LayoutInflater factory = LayoutInflater.from(ListView_select_shangpin_tm_Activity.this);
		                final View textEntryView = factory.inflate(R.layout.help_dialog_yingxiao_shangpin_activity, null);
		                
		                TextView cpmcT = (TextView) textEntryView.findViewById(R.id.sp_name);
		                // Shows the numbered label followed by the TTCRM_LX value in angle
		                // brackets.
		                cpmcT.setText( "       " + cpmc +  "   代码:<"+ttcrmLX + ">" );
		                TextView tm_codeT = (TextView) textEntryView.findViewById(R.id.tm_code);
		                tm_codeT.setText( "       " + tm_code);
		                
		                TextView xhT = (TextView) textEntryView.findViewById(R.id.sp_xh);
		                xhT.setText( "       " + xh);
		                TextView bzjiageT = (TextView) textEntryView.findViewById(R.id.bzjiage);
		                bzjiageT.setText( "       " + bzjiage);
		                TextView zdflT = (TextView) textEntryView.findViewById(R.id.zdfl);
		                zdflT.setText( "       " + zdfl);
		                
		                
		                TextView cpsmT = (TextView) textEntryView.findViewById(R.id.cxld);
		                cpsmT.setText( "       " + cpsm);
		                TextView gjsmT = (TextView) textEntryView.findViewById(R.id.gjsm);
		                gjsmT.setText( "       " + gjsm);
		    			
						new AlertDialog.Builder(ListView_select_shangpin_tm_Activity.this)
						.setTitle( "营销帮助" )
						.setView( textEntryView )
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
						})
						.create()
						.show();
                	}
                	
                	
                }
            });
    		
            return;
    	}catch(Exception e){
            try{
            	showMessage( "***"+e+"***" );
            }catch(Exception e2){
            	
            }
            return;
    	}
    }
    
    
    /**
     * Removes rows from the end one at a time, notifying the adapter after each removal. It relies
     * on adapter already existing whenever data is non-null.
     */
    private void clearProducts(){
        int index = data.size();
    	while( index > 0 ){
    		data.remove(index-1);
    		adapter.notifyDataSetChanged();
    		index = data.size();
    	}    	
    }
    
    
    /**
     * The progress bar is shown on the calling UI thread before the worker starts. The worker
     * sends exactly one message: 1 for an "ok:" reply, 2 for any other reply, or 3 only when the
     * request throws, since the try block returns after sending.
     */
    protected void loadProducts() {
    	progressBar.setVisibility( View.VISIBLE );
        // Start thread to perform the task
        Thread t = new Thread() {
            public void run() {
        		// The session token is read from the shared SETTING_PREF preferences and is
        		// appended as it is to the URL, along with CZ=CP_TM_LIST and the barcode.
        		SharedPreferences sp = config.context.getSharedPreferences( "SETTING_PREF", MODE_MULTI_PROCESS);
        		String Msession = sp.getString( "Msession", "" );

               	String url="http://"+ config.ZDT_SERVER +"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=CP_TM_LIST"
           		+"&TM_CODE="+tmCode
           		;
               	
            	Message msg = new Message();
            	try{
                    HttpPost httppost = HttpUtil.getHttpPost(url);
			        response = HttpUtil.queryStringForPost(httppost);
                    // A null reply becomes "", which does not start with "ok:" and so leads to
                    // code 2 with an empty message dialog.
                    if( response == null ) response = "";
                    
                    // Pictures are downloaded here, off the UI thread, with the same tests
                    // showProducts uses; an exception on one line only skips that line's picture.
                    if( response.startsWith( "ok:") ){
                        // fetch the pictures here, off the UI thread; showProducts then finds them cached
                        StringTokenizer st = new StringTokenizer(response,"\n");
                        while (st.hasMoreTokens()){
                            String s = st.nextToken();
                            if( s.indexOf("&NAME=") < 0 ) continue;
                            try{
                                if( "CP".equals( extractParam( s, "SJLB" ) ) && "1".equals( extractParam( s, "PICF" ) ) ){
                                    getProductImage( false, extractParam( s, "CODE" )+"_"+extractParam( s, "TTCRM_LX" ), extractParam( s, "TIME" ) );
                                }
                            }catch(Exception pe){}
                        }
                        msg.what = 1;
                    }else{
                        msg.what = 2;
                    }
                    
                    handler.sendMessage(msg);
                    
                    return;
            	}catch(Exception e){
            		
            	}        	
        		
            	msg.what = 3; // Error
            	handler.sendMessage(msg);
            }
        };
        t.start();
    }
    


    /**
     * Builds an AlertDialog, so it must be called on the UI thread, as the handler and
     * showProducts do. It is not cancelable, so only the 确定 button closes it.
     */
    public void showMessage(String msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(ListView_select_shangpin_tm_Activity.this);
		dialog.setMessage( msg )
		.setCancelable( false )
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
		   public void onClick(DialogInterface dialog, int id)
		   {	   
			   
		   }
		});
		AlertDialog alert = dialog.create();
		alert.show();
    }

    /**
     * Returns the text after "&paramName=" up to the next "&" or the end of the line. For example,
     * with product "&XH=7&NAME=Tea&CODE=12" and paramName "NAME", start is 5, the cut begins at
     * 5+4+2=11 giving "Tea&CODE=12", and the value returned is "Tea".
     */
    public String extractParam(String product,String paramName){
    	
    	int start;
    	String val = "";
    	
    	String keyworld = "&"+paramName+"=";
    	
	    start = product.indexOf(keyworld);
	    // An absent key gives null, while a present but empty value such as "&X=&" gives "".
	    if( start < 0 ) return null;
	    // The offset skips the leading "&", the name and the "=", which is why 2 is added to the
	    // name length.
	    val = product.substring( start + paramName.length()+2 );
	    start = val.indexOf("&");
	    if( start >= 0 ){
	    	val = val.substring( 0,start );
	    }
	    
    	return val;
    }
    
 
    /**
     * Returns a String path to CP_PIC_<code>.jpg in the app's files directory, or the Integer id
     * of R.drawable.wuzhaopian when the download fails. A cached file is reused only if TIME,
     * parsed as a long, is less than the file's modification time. A null or non-numeric TIME
     * throws here and is left to the caller's catch.
     */
    public Object getProductImage(boolean test,String code,String time){
        SharedPreferences sp = config.context.getSharedPreferences( "SETTING_PREF", MODE_MULTI_PROCESS);
        sp.getString( "user_name", "" );
        String user_code = sp.getString( "code", "" );
        if ( user_code == null ) {
        	user_code = "";
        } 
        // A user code longer than 4 characters becomes a folder in the picture URL: "12345" gives
        // .../zzb/pic/12345/CP_PIC_<code>.jpg, while "1234" gives .../zzb/pic/CP_PIC_<code>.jpg.
        // The local file name never includes the user code.
        if(user_code.length() > 4){
        	user_code = user_code + "/";
        }

        String url="http://"+ config.ZDT_SERVER +"/zzb/pic/"
        +user_code
        +"CP_PIC_"
        +code
        +".jpg"
        ;
        
        String txt_dir= getFilesDir().getAbsolutePath()+"/";
        String file_name = "CP_PIC_"+code+".jpg";
        File file = new File(txt_dir+file_name);
        // File.lastModified returns 0 for a missing file; the isFile check below keeps that case
        // from reaching the comparison.
        long file_last_m = file.lastModified();
            
		if ( file.isFile() && file.exists() ) {
			//有相同文件  
			long time_i = Long.parseLong(time);
			// Both sides are compared as plain longs against the file time in milliseconds. For
			// example, TIME "1000" with a file time of 2000 reuses the file, while TIME "3000"
			// downloads it again.
			if( time_i < file_last_m ){
				return txt_dir+file_name;
			}
		}

		HttpURLConnection conn = null;
		FileOutputStream fop = null;
		InputStream in = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setDoInput(true);
			conn.connect();
			in = conn.getInputStream();
	
			int bufferSize = 1024*2;
			// openFileOutput writes into getFilesDir(), the same directory as txt_dir, so the path
			// returned below names the file just written; MODE_PRIVATE replaces any older copy.
			fop = openFileOutput(file_name, MODE_PRIVATE);
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = in.read(buffer)) >= 0) {
				fop.write(buffer, 0, length);
			}
			fop.flush();
			
			return txt_dir+file_name;
		} catch (Exception e) {
			// A partly written picture is deleted so that the timestamp check cannot later accept
			// a truncated file.
			if( fop != null ) file.delete();
		} finally{
			if( fop != null ){
				try{
					fop.close();
				}catch(IOException ioe){
					
				}
			}
			
			if( in != null ){
				try{
					in.close();
				}catch(IOException ioe){
					
				}
			}

			if( conn != null ){
				conn.disconnect();
			}
		}
		// Reached only when the connection, read or write failed.
		return R.drawable.wuzhaopian;
    }
    
    /**
     * Renders the rows in data; it holds the same list, so removals made in clearProducts show
     * after notifyDataSetChanged. getItem and getItemId return 0 for every position, so the click
     * listener reads rows from data directly.
     */
    public class ProductAdapter extends BaseAdapter 
    {
        private LayoutInflater mInflater;
        private ArrayList<HashMap<String, Object>> mlvData;
        public ProductAdapter(Context context,
                ArrayList<HashMap<String, Object>> lvData, int resource, String[] from,
                int[] to)
        {  

            mInflater = LayoutInflater.from(context);
            mlvData = lvData;
            boolean[] mChks = new boolean[getCount()];

        }

        /**
         * Caches each row's child views on the recycled view through setTag, so findViewById runs
         * only when a row view is first inflated.
         */
        public final class ViewHolder 
        {
            public ImageView icon;
            public TextView sp_name;
            public TextView tm_code;
            public TextView ttcrm_lx;
            public TextView gg_bz;
            public TextView type;
            public TextView cxld;
            public TextView gjsm;
            public TextView sp_xh;
            public ImageButton butt;
        }

        public int getCount() {

            return mlvData.size();
        }

        public Object getItem(int arg0) {

            return 0;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        /**
         * ItemImage holds either a drawable id or a file path. The cast to Integer handles the id
         * case, and for a String path the ClassCastException leads into the decode branch.
         */
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder;
            if (convertView == null) 
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.shangpin_listview_item, null);
                
                holder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
                holder.sp_name = (TextView)convertView.findViewById(R.id.sp_name);
                holder.tm_code = (TextView)convertView.findViewById(R.id.tm_code);
                holder.ttcrm_lx = (TextView)convertView.findViewById(R.id.ttcrm_lx);
                holder.gg_bz = (TextView)convertView.findViewById(R.id.GG_BZ);
                holder.type = (TextView)convertView.findViewById(R.id.TYPE);
                holder.cxld = (TextView) convertView.findViewById(R.id.ItemCXLD);
                holder.gjsm = (TextView) convertView.findViewById(R.id.ItemGJSM);
                holder.sp_xh = (TextView)convertView.findViewById(R.id.sp_XH);
                holder.butt = (ImageButton)convertView.findViewById(R.id.image_butt);
                
                convertView.setTag(holder);

            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();

            }

            String txt_dir= getFilesDir().getAbsolutePath()+"/";
            String file_name = "CP_PIC_"+(holder.tm_code.getText().toString())+".jpg";
            new File(txt_dir+file_name);
    	    try{
    	    	holder.icon.setBackgroundResource((Integer) mlvData.get(position).get("ItemImage"));   
    	    }catch( Exception e ){
    	    	// the item image is a path to a downloaded picture
    	    	String filePath =mlvData.get(position).get("ItemImage").toString();
    	    	
           		 BitmapFactory.Options opts=new BitmapFactory.Options();  
                 // A sample size of 1 decodes the picture at full resolution.
                 opts.inSampleSize = 1;  

                 // decodeFile returns null when the file cannot be decoded, and the BitmapDrawable
                 // is then built around that null bitmap.
                 Bitmap bm =  BitmapFactory.decodeFile(filePath,opts);
    	    	
    	   		 holder.icon.setBackgroundDrawable(new BitmapDrawable( bm ));
    	    }
            
            
    	    // Values are cast to String; a key that extractParam did not find is stored as null
    	    // here.
    	    holder.sp_name.setText( (String) mlvData.get(position).get("sp_name") );
    	    holder.tm_code.setText( (String) mlvData.get(position).get("tm_code") );
    	    holder.ttcrm_lx.setText( (String) mlvData.get(position).get("ttcrm_lx") );
    	    holder.gg_bz.setText( (String) mlvData.get(position).get("GG_BZ") );
    	    holder.type.setText( (String) mlvData.get(position).get("TYPE") );
            holder.cxld.setText( (String) mlvData.get(position).get("CXLD") );
            holder.gjsm.setText( (String) mlvData.get(position).get("GJSM") );
            holder.sp_xh.setText( (String) mlvData.get(position).get("XH") );
            // Every row's button gets the kun background, whatever the row holds.
            holder.butt.setBackgroundResource( R.drawable.kun );
            
            return convertView;
        }
    }
    
}
