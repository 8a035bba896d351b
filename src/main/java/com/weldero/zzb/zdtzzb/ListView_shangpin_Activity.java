/*
 * Shows one level of a product and group catalogue loaded from a server, and lets the user add,
 * edit and photograph its entries. onCreate reads the level code, title and breadcrumb from the
 * intent and calls calltheServer. That worker thread stores the reply in response, prefetches
 * pictures and sends a message to handler, which runs populateList on the UI thread to parse the
 * reply into the items maps and attach ItemAdapter. The row buttons and toolbar buttons start
 * editor or camera activities with request code 1, and onActivityResult replaces or appends the
 * matching items entry in place without reloading. Tapping a group row starts a new instance of
 * this activity for the nested level.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import androidx.core.app.ActivityCompat;

public class ListView_shangpin_Activity extends Activity {
	/**
	 * Assigned only in populateList when the reply starts with "ok:", so addGroup and addProduct
	 * treat null as "list never loaded".
	 */
	private ListView listView;
	/**
	 * One map per row. "SJLB" equal to "CP" marks a product and anything else a group. "ItemImage"
	 * holds either an Integer drawable id or a String file path returned by loadPicture, and
	 * getView tells the two apart.
	 */
	private ArrayList<HashMap<String, Object>> items = null;
	private TextView messageView;
	private ProgressBar progressBar;
	private Handler handler;
	/**
	 * Breadcrumb of row names joined with "●"; each child level gets this value plus its own name.
	 */
	private String cpPath="";
	/**
	 * Level code sent to the server as CPLX_STR and passed on to the editors; addGroup uses its
	 * length to limit nesting depth.
	 */
	private String cplxStr = "";
	private String spName = "";
	private ItemAdapter adapter;
	
	String netErrorMessage = "";
	/**
	 * Whole server reply text. The worker thread writes it before sending message 1 or 2, and
	 * handler then reads it on the UI thread.
	 */
	String response = "";
	
 	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only RESULT_OK results are handled. The branches are tested in order and each one
    	// returns. Because "EDIT_SHANGPIN_FZ" starts with "EDIT_SHANGPIN" and "ADD_SHANGPIN_FZ"
    	// starts with "ADD_SHANGPIN", the _FZ tests must stay ahead of the plain ones, or group
    	// results would go through the product branches.
    	if (resultCode == RESULT_OK)
    	{
    		String cz = data.getStringExtra("CZ");
    		if (cz == null) { cz=""; }
    		
    		// A PIC_FILE_NAME extra marks a result from the camera started by takePhoto; it is
    		// checked before any CZ value.
    		String newPicName = data.getStringExtra("PIC_FILE_NAME");
    		if (newPicName != null)
    		{
    			// position comes back as text because the sender put it as ""+position.
    			final int position = Integer.parseInt(data.getStringExtra("position"));
    		
    			// Every field is copied into a fresh map that replaces the row; the background
    			// thread later puts the downloaded picture into this same map object.
    			final HashMap<String, Object> map = new HashMap<String, Object>();
    			String strFilesPath = getFilesDir().getAbsolutePath()+"/";
    			
    			File pic_file = new File(strFilesPath + newPicName);
    			
    			String p_CODE = (String) items.get(position).get("CODE");
    			// Builds the same CODE_ttcrm_lx form that loadPicture turns into
    			// CP_PIC_<name>.jpg. For example, CODE "A1" and ttcrm_lx "03" give
    			// CP_PIC_A1_03.jpg, the name takePhoto asked the camera to write.
    			final String picname = p_CODE+"_"+(String) items.get(position).get("ttcrm_lx");
    			final String lastModified = "" + pic_file.lastModified();
    			
    			// lastModified is the cached file's own time, so loadPicture always downloads the
    			// picture; that runs off the UI thread below, and the row keeps its picture till then.
    			map.put("ItemImage", items.get(position).get("ItemImage"));
    			
    			map.put("sp_name", (String) items.get(position).get("sp_name"));
    			map.put("PICF", (String) items.get(position).get("PICF"));
    			
    			map.put("XH", (String) items.get(position).get("XH"));
     			map.put("tm_code", (String) items.get(position).get("tm_code"));
     			map.put("CODE", (String) items.get(position).get("CODE"));
     			map.put("GG_BZ", (String) items.get(position).get("GG_BZ"));
     			map.put("BZJIAGE", (String) items.get(position).get("BZJIAGE"));
     			map.put("ZDFL", (String) items.get(position).get("ZDFL"));
     			map.put("TYPE", (String) items.get(position).get("TYPE"));
     			map.put("SJLB", (String) items.get(position).get("SJLB"));
     			
     			map.put("CXLD", (String) items.get(position).get("CXLD"));
     			map.put("GJSM", (String) items.get(position).get("GJSM"));

     			map.put("ttcrm_lx", (String) items.get(position).get("ttcrm_lx"));
     			
      		    // Removing and re-inserting at the same index keeps the row order while swapping
      		    // in the new map.
      		    items.remove(position);
         		adapter.notifyDataSetChanged();
         		items.add(position, map);
         		adapter.notifyDataSetChanged();
         		// The download runs on a plain thread because network I/O must stay off the UI
         		// thread. The result is posted through handler so that the map and the adapter
         		// change only on the UI thread.
         		new Thread() {
         			public void run() {
         				final Object picture = loadPicture(false, picname, lastModified);
         				handler.post(new Runnable() {
         					public void run() {
         						map.put("ItemImage", picture);
         						adapter.notifyDataSetChanged();
         					}
         				});
         			}
         		}.start();
         		return;
    		}
    		
    	 	if (cz.startsWith("ADD_SHANGPIN_FZ"))
    		{
        		String cplx_str = data.getStringExtra("CPLX_STR");
        		// This is the 1-based number shown for the new last row. For example, with 5 rows
        		// the name becomes "6 - name", matching the prefix format populateList uses.
        		int position = items.size()+1;
        		String sp_name = position+" - "+data.getStringExtra("sp_name");
        		
        		String XH = data.getStringExtra("XH");
        		String CODE = data.getStringExtra("CODE");
        		String TTCRM_LX = data.getStringExtra("TTCRM_LX");
        		String SJLB = data.getStringExtra("SJLB");
        		String CXLD = data.getStringExtra("CXLD");
        		String GJSM = data.getStringExtra("GJSM");
        		
        		// A new group starts with the fz_pic_0 icon and PICF "0". Fields the group editor
        		// does not return are set to "" so that getView and editItem never see null for
        		// them.
        		HashMap<String, Object> map = new HashMap<String, Object>();
           		map.put("ItemImage", R.drawable.fz_pic_0);
           		map.put("sp_name", sp_name);
           	 	map.put("PICF", "0");  
           		map.put("XH", XH);
           		map.put("tm_code", "");
           		map.put("CODE", CODE);
           		map.put("GG_BZ", "");
           		map.put("BZJIAGE", "");
           		map.put("ZDFL", "");
           		map.put("TYPE", "");
           		map.put("SJLB", SJLB);
           		
           		map.put("CXLD", CXLD);
           		map.put("GJSM", GJSM);

           		map.put("ttcrm_lx", TTCRM_LX);
           		
           		items.add(map);
           		adapter.notifyDataSetChanged();
    			return;
    		}
        	if (cz.startsWith("EDIT_SHANGPIN_FZ"))
        	{
        		// The group editor returns only the name, CXLD and GJSM. Every other field is
        		// copied from the current row, and the "n - " prefix is rebuilt from position+1
        		// because editItem sent the name without it.
        		int position = Integer.parseInt(data.getStringExtra("position"));
        		
        		String SP_NAME = data.getStringExtra("sp_name");
        		String CXLD = data.getStringExtra("CXLD");
        		String GJSM = data.getStringExtra("GJSM");
        		
        		String PICF = items.get(position).get("PICF").toString();
        		String XH = items.get(position).get("XH").toString();
        		String TM_CODE = items.get(position).get("tm_code").toString();
        		String CODE = items.get(position).get("CODE").toString();
        		String GG_BZ = items.get(position).get("GG_BZ").toString();
        		String BZJIAGE = items.get(position).get("BZJIAGE").toString();
        		String ZDFL = items.get(position).get("ZDFL").toString();
        		String TTCRM_LX = items.get(position).get("ttcrm_lx").toString();
        		String TYPE = items.get(position).get("TYPE").toString();
        		String SJLB = items.get(position).get("SJLB").toString();
        		
        		HashMap<String, Object> map = new HashMap<String, Object>();
           		map.put("ItemImage", items.get(position).get("ItemImage"));
           		map.put("sp_name", (position+1)+" - "+SP_NAME);
           		map.put("PICF", "");
           		
           		map.put("XH", XH);
           		map.put("tm_code", TM_CODE);
           		map.put("CODE", CODE);
           		map.put("GG_BZ", GG_BZ);
           		map.put("BZJIAGE", BZJIAGE);
           		map.put("ZDFL", ZDFL);
           		map.put("TYPE", TYPE);
           		map.put("SJLB", SJLB);
           		
           		map.put("CXLD", CXLD);
           		map.put("GJSM", GJSM);

           		map.put("ttcrm_lx", TTCRM_LX);
           		
           		items.remove(position);
           		adapter.notifyDataSetChanged();
           		items.add(position, map);
           		adapter.notifyDataSetChanged();
           		return;
        	}
        	if (cz.startsWith("EDIT_SHANGPIN"))
        	{
        		// The product editor returns every field except SJLB, which is kept from the row.
        		// The current picture also stays until the next reload or photo.
        		int position = Integer.parseInt(data.getStringExtra("position"));
        		String cplx_str = data.getStringExtra("CPLX_STR");
        		String SP_NAME = data.getStringExtra("sp_name");
        		String TM_CODE = data.getStringExtra("tm_code");
        		String XH = data.getStringExtra("XH");
        		String CODE = data.getStringExtra("CODE");
        		String TTCRM_LX = data.getStringExtra("TTCRM_LX");
        		String GG_BZ = data.getStringExtra("GG_BZ");
        		String BZJIAGE = data.getStringExtra("BZJIAGE");
        		String ZDFL = data.getStringExtra("ZDFL");
        		String TYPE = data.getStringExtra("TYPE");
        		String CXLD = data.getStringExtra("CXLD");
        		String GJSM = data.getStringExtra("GJSM");
        		
        		String PICF = data.getStringExtra("PICF");
        		
        		HashMap<String, Object> map = new HashMap<String, Object>();
           		map.put("ItemImage", items.get(position).get("ItemImage"));
           		map.put("sp_name", (position+1)+" - "+SP_NAME);
           		map.put("PICF", PICF);
           		map.put("XH", XH);
           		map.put("tm_code", TM_CODE);
           		map.put("CODE", CODE);
           		map.put("GG_BZ", GG_BZ);
           		map.put("BZJIAGE", BZJIAGE);
           		map.put("ZDFL", ZDFL);
           		map.put("TYPE", TYPE);
           		map.put("SJLB", (String) items.get(position).get("SJLB"));

           		map.put("CXLD", CXLD);
           		map.put("GJSM", GJSM);
           		
           		map.put("ttcrm_lx", TTCRM_LX);
        		
           		items.remove(position);
           		adapter.notifyDataSetChanged();
           		items.add(position, map);
           		adapter.notifyDataSetChanged();
           		return;
        	}
        	if (cz.startsWith("ADD_SHANGPIN"))
        	{
        		// The new product is appended with the wuzhaop_jpg placeholder image, since it has
        		// no picture on the server yet.
        		String cplx_str = data.getStringExtra("CPLX_STR");
        		String SP_NAME = data.getStringExtra("sp_name");
        		String TM_CODE = data.getStringExtra("tm_code");
        		String XH = data.getStringExtra("XH");
        		String CODE = data.getStringExtra("CODE");
        		String TTCRM_LX = data.getStringExtra("TTCRM_LX");
        		String GG_BZ = data.getStringExtra("GG_BZ");
        		String BZJIAGE = data.getStringExtra("BZJIAGE");
        		String ZDFL = data.getStringExtra("ZDFL");
        		String TYPE = data.getStringExtra("TYPE");
        		String SJLB = data.getStringExtra("SJLB");
        		
        		String CXLD = data.getStringExtra("CXLD");
        		String GJSM = data.getStringExtra("GJSM");
        		
        		String PICF = data.getStringExtra("PICF");
        		
        		HashMap<String, Object> map = new HashMap<String, Object>();
           		map.put("ItemImage", R.drawable.wuzhaop_jpg);
           		map.put("sp_name", (items.size()+1)+" - "+SP_NAME);
           		map.put("PICF", PICF);
           		map.put("XH", XH);
           		map.put("tm_code", TM_CODE);
           		map.put("CODE", CODE);
           		map.put("GG_BZ", GG_BZ);
           		map.put("BZJIAGE", BZJIAGE);
           		map.put("ZDFL", ZDFL);
           		map.put("TYPE", TYPE);
           		map.put("SJLB", SJLB);
           		
           		map.put("CXLD", CXLD);
           		map.put("GJSM", GJSM);

           		map.put("ttcrm_lx", TTCRM_LX);
           		
           		items.add(map);
           		adapter.notifyDataSetChanged();
           		return;
        	}
    	}
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		config.init_zzb_sd_card_file();

        setContentView(R.layout.shangpin_listview_activity);
        
        config.err_program = "ListView_shangpin_Activity.java";
        
        String cp_path=getIntent().getStringExtra("cp_path");
        if (cp_path == null) { cp_path=""; }
        
		cplxStr = getIntent().getStringExtra("CPLX_STR");
		if (cplxStr == null) { cplxStr=""; }
		
		spName = getIntent().getStringExtra("SP_NAME");
		// With no SP_NAME extra, as at the top level, the title falls back to a fixed default.
		if (spName == null) { spName="商品管理"; }
		
		cpPath = cp_path;
		this.setTitle(spName);
		
		messageView = (TextView) findViewById(R.id.msg_alert);
		netErrorMessage = this.getString(R.string.net_err).toString();
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);
			
		// Created on the UI thread, so handleMessage runs there. Code 1 means an "ok:" reply, code
		// 2 a reply that does not start with "ok:", and code 3 an exception during the request.
		// Every case hides the progress bar, and any exception while showing a dialog is dropped.
		handler = new Handler() {
         	public void handleMessage(Message msg) {
         		
                switch (msg.what) {
                
	                case 1:  populateList(); break;
	                case 2:  try { showMessage(response); } catch(Exception e) {} break;
	                case 3:  try { showMessage(netErrorMessage); } catch(Exception e) {} break;

                }
                 progressBar.setVisibility(View.GONE);
         	 }
		}; 
		//-- 返回上一层按钮
		ImageButton bBack = (ImageButton)findViewById(R.id.system_back_button);
		bBack.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				ListView_shangpin_Activity.this.finish();	
			}
		});
		//-- 增加分组按钮
		ImageButton butt_WO = (ImageButton)findViewById(R.id.system_wo_button);
		butt_WO.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				addGroup();
			}
		});
		//-- 增加产品按钮
		ImageButton bXzrq = (ImageButton)findViewById(R.id.system_xzrq_button);
		bXzrq.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				addProduct();
			}
		});
		//-- 帮助按钮
		ImageButton bHelp = (ImageButton)findViewById(R.id.system_help_button);
		bHelp.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				 
			 	LayoutInflater factory = LayoutInflater.from(ListView_shangpin_Activity.this);
                final View DialogView = factory.inflate(R.layout.help_dialog_listview_shangpin_activity, null);
                   
                 AlertDialog dlg = new AlertDialog.Builder(ListView_shangpin_Activity.this)
                 				 .setTitle("帮助信息")
                                 .setView(DialogView)
                                 .setPositiveButton(
                                                 "确定",
                                                 new DialogInterface.OnClickListener() {
                                                         public void onClick(DialogInterface dialog,int whichButton) {
                                                         }
                                                 }).create();
                   dlg.show();

			}
		});
		
        // Called last because the worker thread sends its result through handler and needs
        // progressBar, so both must already be set up.
        calltheServer();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no key repeat finishes the activity. The method returns false for every key,
        // so no key is reported as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	this.finish();
       }
        return false;
    }
	/**
	 * Runs only on the UI thread, from handler message 1. Any exception during parsing or adapter
	 * setup is caught at the end and shown in a dialog wrapped in "***".
	 */
	private void populateList() {

		// On a reload, the rows from the previous reply are removed first.
		if(items != null) clearItems();
		
		int spCount=0,fzCount=0;
		try{
		if (response.startsWith("ok:"))
		{
			 // Rows are separated by "\n". StringTokenizer skips empty lines, and lines without
			 // "&NAME=", such as the "ok:" header, are skipped below.
			 StringTokenizer st=new StringTokenizer(response,"\n");
	
			 listView = (ListView) findViewById(R.id.ListView01);
			 
			 items = new ArrayList<HashMap<String, Object>>();

			 int i=0;
		    
			 while (st.hasMoreTokens())
		     {
		    	  String lineStr=st.nextToken();
		    	  if (lineStr.indexOf("&NAME=") < 0) { continue; }
		    	  
		    	  String XH = extractParam(lineStr, "XH");
		    	  String SP_NAME = extractParam(lineStr, "NAME");
		    	  String TM_CODE = extractParam(lineStr, "TM_CODE");
		    	  String TTCRM_LX = extractParam(lineStr, "TTCRM_LX");
		    	  String RQ_D = extractParam(lineStr, "RQ_d");
		    	  
		    	  String GG_BZ = extractParam(lineStr, "GG_BZ");
		    	  
		    	  String BZJIAGE = extractParam(lineStr, "BZJIAGE");
		    	  String ZDFL = extractParam(lineStr, "ZDFL");
		    	  String TYPE = extractParam(lineStr, "TYPE");
		    	  // TYPE and SJLB fall back to "" because SJLB.equals is called below. Other
		    	  // fields stay null when their key is missing from the line.
		    	  if (TYPE == null) { TYPE="";}
		    	  
		    	  String SJLB = extractParam(lineStr, "SJLB");
		    	  if (SJLB == null) { SJLB="";}

		    	  String CXLD = extractParam(lineStr, "CXLD");
		    	  String GJSM = extractParam(lineStr, "GJSM");
		    	  
		    	  String PICF = extractParam(lineStr, "PICF");
		    	  
		    	  String CODE = extractParam(lineStr, "CODE");
		    	  
		    	  String TIME = extractParam(lineStr, "TIME");

		    	  HashMap<String, Object> map = new HashMap<String, Object>();
		    	  
		    	  if (SJLB.equals("CP"))
		    	  {
		    	    // PICF "1" means the product has a picture. loadPicture returns the cached
		    	    // file path or a fallback drawable id, and it downloads again here only when
		    	    // TIME is not older than the cached file, which prefetchPictures usually has
		    	    // just written.
		    	    if (PICF.equals("1"))
		    	    {
		    	      String picname = CODE+"_"+TTCRM_LX;
		    		  map.put("ItemImage", loadPicture(false, picname, TIME));
		    	    }
		    	    else
		    	    {
		    	      map.put("ItemImage", R.drawable.wuzhaop);
		    	    }
		    	    spCount++;
		    	  }
		    	  else
		    	  {
		    	    // The group icon depends on the counts in GG_BZ: a value with both "分组:0" and
		    	    // "产品:0" gets fz_pic_0, one with only "分组:0" gets fz_pic_1, and every other
		    	    // value gets fz_pic_2.
		    	    if (GG_BZ.indexOf("分组:0") >=0 && GG_BZ.indexOf("产品:0") >=0)
		    	    {
		    	      map.put("ItemImage", R.drawable.fz_pic_0);
		    	    }
		    	    else
		    	    {
		    	      if (GG_BZ.indexOf("分组:0") >=0)
		    	      {
		    	        map.put("ItemImage", R.drawable.fz_pic_1);
		    	      }
		    	      else
		    	      {
		    	        map.put("ItemImage", R.drawable.fz_pic_2);
		    	      }
		    	    }
		    	    fzCount++;
		    	  }
		    	  // i counts only the kept rows, so the third row shows "3 - name". editItem later
		    	  // strips this prefix back off.
		    	  i++;
		    	  map.put("sp_name", i+" - "+SP_NAME);
		    	  map.put("PICF", PICF);
		    	  
		    	  map.put("XH", XH);
		    	  map.put("tm_code", TM_CODE);
		    	  map.put("CODE", CODE);
		    	  map.put("GG_BZ", GG_BZ);
		    	  map.put("BZJIAGE", BZJIAGE);
		    	  
		    	  map.put("ZDFL", ZDFL);
		    	  map.put("TYPE", TYPE);
		    	  map.put("SJLB", SJLB);
		    	  
		    	  map.put("CXLD", CXLD);
		    	  map.put("GJSM", GJSM);
		    	  
		    	  map.put("ttcrm_lx", TTCRM_LX);

		    	  
		    	  items.add(map);
			 }
			 // A toast reports the group and product counts when at least one row was found;
			 // otherwise a dialog explains how to add entries.
			 if (spCount+fzCount > 0)
			 {
		       Toast.makeText(getApplicationContext(),"本目录有："+fzCount+"个分组，"+spCount+"个产品",Toast.LENGTH_SHORT).show();
			 }
		     else
		     {
		       try{
		         showMessage("没有产品，点击下方“分组”图标增加分组，点击“产品”图标增加产品：\n"
		    		            +"●如果您是个人版，请自行增加；\n"
		    		            +"●如果是企业版（包括管理者、业务员、促销员等），请系统管理员增加。");
		       }
		       catch(Exception e1) {}
		     }
		}
		else
		{
			try{
			  showMessage(response);
			}
			catch(Exception e1) {}
			// Returns before the adapter and listView are set up, so a failed reply leaves
			// listView null.
			return;
		}
		// The adapter keeps a reference to items itself, so later in-place edits in
		// onActivityResult appear after notifyDataSetChanged.
		adapter = new ItemAdapter(this, 
										items,
										R.layout.shangpin_listview_item,
										new String[] {"ItemImage","sp_name","tm_code","ttcrm_lx","CXLD","GJSM","XH","GG_BZ","TYPE"},
										new int[] {R.id.ItemImage,R.id.sp_name,R.id.tm_code,R.id.ttcrm_lx,R.id.ItemCXLD,R.id.ItemGJSM,R.id.sp_XH,R.id.GG_BZ,R.id.TYPE});
			  
		listView.setAdapter(adapter);
		  
		// A tap on a product opens a read-only detail dialog. A tap on a group starts another
		// instance of this activity with the group's ttcrm_lx as the level code, so each nesting
		// level sits on the back stack.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
   			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
   			{
   				
   				String _SJLB = items.get(position).get("SJLB").toString();
   				
   				if (_SJLB.equals("CP"))
   				{
   					String sp_name=items.get(position).get("sp_name").toString();
   					String tm_code=items.get(position).get("tm_code").toString();
            		String xh=items.get(position).get("XH").toString();
            		String bzjiage=items.get(position).get("BZJIAGE").toString();
            		String zdfl=items.get(position).get("ZDFL").toString();
            		String cxld=items.get(position).get("CXLD").toString();
            		String gjsm=items.get(position).get("GJSM").toString();
            		String ttcrm_lx=items.get(position).get("ttcrm_lx").toString();

            		String strMessage = "●品名：\n       "+sp_name
            				        +"\n●条码：\n       "+tm_code
            				        +"\n●促销亮点：\n       "+cxld
            				        +"\n●关键说明：\n       "+gjsm;
            		            
     			    LayoutInflater factory = LayoutInflater.from(ListView_shangpin_Activity.this);
                    final View DialogView = factory.inflate(R.layout.help_dialog_yingxiao_shangpin_activity, null);
                    
                    TextView tv_sp_name=(TextView)DialogView.findViewById(R.id.sp_name);
                    tv_sp_name.setText("       "+sp_name+"   代码:<"+ttcrm_lx+">");
                   
                    TextView tv_tm_code=(TextView)DialogView.findViewById(R.id.tm_code);
                    tv_tm_code.setText("       "+tm_code);
                    
                    TextView tv_sp_xh=(TextView)DialogView.findViewById(R.id.sp_xh);
                    tv_sp_xh.setText("       "+xh);
                    
                    TextView tv_bzjiage=(TextView)DialogView.findViewById(R.id.bzjiage);
                    tv_bzjiage.setText("       "+bzjiage);

                    TextView tv_zdfl=(TextView)DialogView.findViewById(R.id.zdfl);
                    tv_zdfl.setText("       "+zdfl);

                    TextView tv_cxld=(TextView)DialogView.findViewById(R.id.cxld);
                    tv_cxld.setText("       "+cxld);

                    TextView tv_gjsm=(TextView)DialogView.findViewById(R.id.gjsm);
                    tv_gjsm.setText("       "+gjsm);

                    AlertDialog dlg = new AlertDialog.Builder(ListView_shangpin_Activity.this)
		                 .setTitle("营销帮助")
                         .setView(DialogView)
                         .setPositiveButton(
                                         "确定",
                                         new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog,int whichButton) {
                                                 }
                                         }).create();
                    dlg.show();
   				}
   				else
   				{
     				Intent mIntent = new Intent();
					mIntent.setClass(ListView_shangpin_Activity.this, ListView_shangpin_Activity.class);//实例化Intent为接下来本程序进行跳转做准备
					  
					mIntent.putExtra("CPLX_STR", items.get(position).get("ttcrm_lx").toString());
					mIntent.putExtra("SP_NAME", items.get(position).get("sp_name").toString());
					// The child's breadcrumb is this level's path plus "●" and the tapped row
					// name, including its "n - " prefix.
					mIntent.putExtra("cp_path", cpPath+"●"+items.get(position).get("sp_name").toString());
					mIntent.putExtra("title", "");
					startActivity(mIntent);//开始跳转	 
   					
   				}
     				 
       		}
		});
		}
		catch(Exception e)
		{
			try{
			  showMessage("***"+e+"***");
			}
			catch(Exception e1) {}
		}
	}

    /**
     * Removes rows from the end one at a time, notifying the adapter after each removal, until the
     * list is empty.
     */
    private void clearItems() {
    	int n_items = items.size();
        while (n_items>0)
        {
           items.remove(n_items-1);
     	   adapter.notifyDataSetChanged();
     	   
     	   n_items = items.size();
        }
    }
    /**
     * Called from a row's edit button. It picks the product editor or the group editor by SJLB.
     * Both get the row's fields and its position as text with request code 1, and their results
     * come back through the EDIT_ branches of onActivityResult.
     */
    public void editItem(int position)
    {
		
		String sp_name = (String) items.get(position).get("sp_name");
		String tm_code = (String) items.get(position).get("tm_code");
		String xh = (String) items.get(position).get("XH");
		String ttcrm_lx = (String) items.get(position).get("ttcrm_lx");
		String gg_bz = (String) items.get(position).get("GG_BZ");
		String bzjiage = (String) items.get(position).get("BZJIAGE");
		String zdfl = (String) items.get(position).get("ZDFL");
		String type = (String) items.get(position).get("TYPE");
		String cxld = (String) items.get(position).get("CXLD");
		String gjsm = (String) items.get(position).get("GJSM");
		String SJLB = (String) items.get(position).get("SJLB");
		
		String CP_STR = (String) items.get(position).get("CODE");
		String PICF = (String) items.get(position).get("PICF");
		
		if (SJLB.equals("CP"))
		{
			Intent mIntent = new Intent();
			mIntent.setClass(ListView_shangpin_Activity.this, Edit_shangpin_Activity.class);//实例化Intent为接下来本程序进行跳转做准备
			
			mIntent.putExtra("CZ","EDIT_SHANGPIN");
			mIntent.putExtra("CPLX_STR", cplxStr);
			// Drops the display prefix: indexOf("-")+2 skips the first dash and the space after
			// it, so "12 - Tea" becomes "Tea".
			mIntent.putExtra("sp_name", sp_name.substring(sp_name.indexOf("-")+2));
			mIntent.putExtra("tm_code", tm_code);
			mIntent.putExtra("XH", xh);
			mIntent.putExtra("CODE", CP_STR);
			mIntent.putExtra("TTCRM_LX", ttcrm_lx);
			mIntent.putExtra("GG_BZ", gg_bz);
			
			mIntent.putExtra("BZJIAGE", bzjiage);
			mIntent.putExtra("ZDFL", zdfl);
			mIntent.putExtra("TYPE", type);
			mIntent.putExtra("SJLB", SJLB);
			
			mIntent.putExtra("CXLD", cxld);
			mIntent.putExtra("GJSM", gjsm);
			
			mIntent.putExtra("PICF", PICF);
			mIntent.putExtra("position", ""+position);
			
			startActivityForResult(mIntent,1);
		}
		else
		{
			Intent mIntent = new Intent();
			mIntent.setClass(ListView_shangpin_Activity.this, Edit_shangpin_fz_Activity.class);//实例化Intent为接下来本程序进行跳转做准备
			
			mIntent.putExtra("CZ","EDIT_SHANGPIN_FZ");
			mIntent.putExtra("CPLX_STR", cplxStr);
			mIntent.putExtra("sp_name", sp_name.substring(sp_name.indexOf("-")+2));
			mIntent.putExtra("tm_code", tm_code);
			mIntent.putExtra("XH", xh);
			mIntent.putExtra("CODE", CP_STR);
			mIntent.putExtra("TTCRM_LX", ttcrm_lx);
			mIntent.putExtra("GG_BZ", gg_bz);
			
			mIntent.putExtra("BZJIAGE", bzjiage);
			mIntent.putExtra("ZDFL", zdfl);
			mIntent.putExtra("TYPE", type);
			mIntent.putExtra("SJLB", SJLB);
			
			mIntent.putExtra("CXLD", cxld);
			mIntent.putExtra("GJSM", gjsm);
			
			mIntent.putExtra("PICF", PICF);
			mIntent.putExtra("position", ""+position);
			startActivityForResult(mIntent,1);
		}
    }
    
    /**
     * Does nothing until a list has loaded. The editor's ADD_SHANGPIN result is appended by
     * onActivityResult.
     */
    public void addProduct()
    {
  		if (listView == null) { return; } // the list did not load; its error was shown
  		int CPLX_STR_length = cplxStr.length();
		Intent mIntent = new Intent();
		mIntent.setClass(ListView_shangpin_Activity.this, Edit_shangpin_Activity.class);//实例化Intent为接下来本程序进行跳转做准备
		
        mIntent.putExtra("CZ","ADD_SHANGPIN");
		mIntent.putExtra("CPLX_STR", cplxStr);
		mIntent.putExtra("cp_path", cpPath);
		
		startActivityForResult(mIntent,1);
    }

	//-- 调用服务器取结果
    protected void calltheServer() {
		// The progress bar shown here is hidden again by handler after any of the three result
		// codes.
		progressBar.setVisibility(View.VISIBLE);
		final Thread serverThread = new Thread(){
						            								
			public void run(){
											
									SharedPreferences preferences = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_PRIVATE);
									// The session value saved in SETTING_PREF goes into the query
									// string; it is "" if none is stored.
									String Msession = preferences.getString("Msession", "");
											
									String urlstr = "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=CPLX_LIST&CPLX_STR="+cplxStr;

				     		               	HttpPost httpRequest;
		    								Message msg = new Message();
		    								try{
		    									httpRequest = HttpUtil.getHttpPost(urlstr);
		    									response = HttpUtil.queryStringForPost(httpRequest);
											    if (response == null) {response = "";}
											            	    
											    // Pictures are fetched here, on the worker thread,
											    // so that the loadPicture calls in populateList on
											    // the UI thread usually find the files already
											    // cached.
											    if (response.startsWith("ok:"))
											    {prefetchPictures(response); msg.what = 1;}	        //回复成功
											    else				    
											    { msg.what = 2;	}		//回复失败
											}
		    								catch(Exception e)
											{
		    									msg.what = 3;	//回复失败
		    								}

												//发送消息
									handler.sendMessage(msg); 

								}
							};
		serverThread.start();
    }
    
    //=== 放照片  ================
	public void takePhoto(int position)
	{
		 if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                 == PackageManager.PERMISSION_GRANTED
                 && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                 == PackageManager.PERMISSION_GRANTED
                 && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                 == PackageManager.PERMISSION_GRANTED) {
		String sp_name=(String) items.get(position).get("sp_name");
		String tm_code=(String) items.get(position).get("tm_code");
		String ttcrm_lx=(String) items.get(position).get("ttcrm_lx");
		String CXLD=(String) items.get(position).get("CXLD");
		String GJSM=(String) items.get(position).get("GJSM");
		String CODE=(String) items.get(position).get("CODE");
 			
		// Only products can be photographed; a group row only shows a toast.
		if (((String)items.get(position).get("SJLB")).equals("CP"))
			{
				Intent mIntent = new Intent();
				mIntent.setClass(ListView_shangpin_Activity.this, clzp_MyCamera.class);//实例化Intent为接下来本程序进行跳转做准备
	 
				mIntent.putExtra("CZ","CHENLIE_PIC");
				mIntent.putExtra("kh_code", "");
				mIntent.putExtra("RESIZE_BMP_h", "80");
				
				mIntent.putExtra("PIC_FILE_XH", "");
				// The camera is told to write CP_PIC_<CODE>_<ttcrm_lx>.jpg, the file name
				// loadPicture reads and writes. Its result comes back through the PIC_FILE_NAME
				// branch of onActivityResult.
				mIntent.putExtra("PIC_FILE_NAME", "CP_PIC_"+CODE+"_"+ttcrm_lx+".jpg");
					
				mIntent.putExtra("position", ""+position);
				startActivityForResult(mIntent,1);
			}
			else
			{
				Toast.makeText(getApplicationContext(),"不能给分组拍照！",Toast.LENGTH_SHORT).show();
			}
		 } else {
             ActivityCompat.requestPermissions(ListView_shangpin_Activity.this,
                     new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                             Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
         }
    }
	
    /**
     * Refuses when the list already shows 62 or more rows, counting products and groups alike, or
     * when the level code is longer than 9 characters. For example, a cplxStr of length 10 is
     * refused. Otherwise it opens the group editor, whose ADD_SHANGPIN_FZ result is appended.
     */
    public void addGroup()
    {
 		if (listView == null) { return; } // the list did not load; its error was shown
 		int CPLX_STR_length = cplxStr.length();
  		if (listView.getCount() >= 62)
  		{
 			Toast.makeText(getApplicationContext(),"该分组已达到最大数量--62！",Toast.LENGTH_SHORT).show();
			return;
  		}
  		if (CPLX_STR_length > 9)
  		{
			Toast.makeText(getApplicationContext(),"超过最大分层数--10！",Toast.LENGTH_SHORT).show();
			return;
  		}
		Intent mIntent = new Intent();
		mIntent.setClass(ListView_shangpin_Activity.this, Edit_shangpin_fz_Activity.class);//实例化Intent为接下来本程序进行跳转做准备
		
        mIntent.putExtra("CZ","ADD_SHANGPIN_FZ");
		mIntent.putExtra("CPLX_STR", cplxStr);
		mIntent.putExtra("cp_path", cpPath);
		
		startActivityForResult(mIntent,1);
    }
    /**
     * Non-cancelable dialog whose single button only dismisses it.
     */
    public void showMessage(String strMessage)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(strMessage)
               .setCancelable(false)
               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
         AlertDialog alert = builder.create();
         alert.show();
    }
    //======== Adapter 显示列表 ========//
    public final class ViewHolder{

		public ImageView icon;
		
        public TextView sp_name;
        public TextView tm_code;
        public TextView ttcrm_lx;
        
        public TextView gg_bz;
        public TextView type;
        
        public TextView cxld;
        public TextView gjsm;
        
        public TextView xh;

        public ImageButton button;

    }
    /**
     * Binds the items maps to shangpin_listview_item rows. listsource is the same list object as
     * items, so every change made to items is what getView reads.
     */
    public class ItemAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<HashMap<String, Object>> listsource;
        private  boolean[] hasChecked;   
        

        public ItemAdapter(Context context,
                ArrayList<HashMap<String, Object>> list, int resource,
                String[] from, int[] to) {
            
            mInflater = LayoutInflater.from(context);
            listsource = list;
            hasChecked = new boolean [getCount()];
        }

        public int getCount() {

            // The row count is read live from the shared list, so adds and removes show up after
            // notifyDataSetChanged.
            return listsource.size();

        }

        public Object getItem(int position) {

            return 0;

        }

        public long getItemId(int position) {

            return 0;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            if (convertView == null) {
                    
                    holder=new ViewHolder();
                    
                    convertView = mInflater.inflate(R.layout.shangpin_listview_item, null);

                    holder.icon=(ImageView)convertView.findViewById(R.id.ItemImage);

                    holder.sp_name=(TextView)convertView.findViewById(R.id.sp_name);
                    holder.tm_code=(TextView)convertView.findViewById(R.id.tm_code);
                    holder.ttcrm_lx=(TextView)convertView.findViewById(R.id.ttcrm_lx);

                    holder.gg_bz=(TextView)convertView.findViewById(R.id.GG_BZ);
                    holder.type=(TextView)convertView.findViewById(R.id.TYPE);

                    holder.cxld=(TextView)convertView.findViewById(R.id.ItemCXLD);
                    holder.gjsm=(TextView)convertView.findViewById(R.id.ItemGJSM);

                    holder.xh=(TextView)convertView.findViewById(R.id.sp_XH);
                   
                    holder.button = (ImageButton) convertView.findViewById(R.id.image_butt);

                    convertView.setTag(holder);
                    
            } else {

                    holder = (ViewHolder)convertView.getTag();
            }
            
            String strFilesPath = getFilesDir().getAbsolutePath()+"/";
            String picpath = "CP_PIC_"+holder.tm_code.getText().toString()+".jpg";
            
            File pic_file = new File(strFilesPath + picpath);
            
            // ItemImage holds either a drawable resource id or a local file path
			try {
            	// The cast to Integer fails when ItemImage is a file path, and the catch block
            	// then decodes that file at full size because inSampleSize is 1.
            	holder.icon.setBackgroundResource( (Integer) listsource.get(position).get("ItemImage"));

            }catch(Exception e){
            	String picfilestr = listsource.get(position).get("ItemImage").toString();
            	
                BitmapFactory.Options opts = new BitmapFactory.Options();
                
                opts.inSampleSize = 1;

                Bitmap bm = BitmapFactory.decodeFile(picfilestr, opts);
                
                holder.icon.setBackgroundDrawable(new BitmapDrawable(bm));
            }
            
            holder.sp_name.setText((String) listsource.get(position).get("sp_name"));
            holder.tm_code.setText((String) listsource.get(position).get("tm_code"));
            holder.ttcrm_lx.setText((String) listsource.get(position).get("ttcrm_lx"));
            
            holder.gg_bz.setText((String) listsource.get(position).get("GG_BZ"));
            holder.type.setText((String) listsource.get(position).get("TYPE"));

            holder.cxld.setText((String) listsource.get(position).get("CXLD"));
            holder.gjsm.setText((String) listsource.get(position).get("GJSM"));

            holder.xh.setText((String) listsource.get(position).get("XH"));

                    
            // Listeners are set again on every bind so that a recycled view acts on its current
            // position, not the one it was first created for.
            holder.button.setOnClickListener( new View.OnClickListener(){
                public void onClick(View arg0) { editItem(position);}});
          
                
            holder.icon.setOnClickListener( new View.OnClickListener(){
                    public void onClick(View arg0) {
	            	takePhoto(position);
	        }
        }); 
                return convertView;

        }
    }
  //= 取url参数值 ============================== 
    public String extractParam(String inputStr,String pName)
    {
    	String mStr = "&"+pName+"=";
    	int s = inputStr.indexOf(mStr);
    	if (s < 0) { return null;}
    	
    	// Skips the "&" and "=" around the name: for "NAME" the value starts 6 characters after
    	// the match.
    	int mlen = pName.length()+2;
    	
    	String retstr = inputStr.substring(s+mlen);
    	s = retstr.indexOf("&");
    	if (s < 0) { return retstr;}
    	retstr = retstr.substring(0, s);
    	
    	return retstr;
    }

    /**
     * Applies the same line filter as populateList and downloads only product rows with PICF "1".
     * An exception on one line is ignored so that the remaining lines are still fetched.
     */
    private void prefetchPictures(String text) {
    	StringTokenizer st = new StringTokenizer(text, "\n");
    	while (st.hasMoreTokens()) {
    		String lineStr = st.nextToken();
    		if (lineStr.indexOf("&NAME=") < 0) { continue; }
    		try {
    			if ("CP".equals(extractParam(lineStr, "SJLB")) && "1".equals(extractParam(lineStr, "PICF")))
    				loadPicture(false, extractParam(lineStr, "CODE")+"_"+extractParam(lineStr, "TTCRM_LX"), extractParam(lineStr, "TIME"));
    		} catch (Exception e) {}
    	}
    }

    /**
     * Returns the local file path when the file exists or downloads, and the wuzhaopian drawable
     * id when the download fails. myLastModified is parsed as a long before the try, so
     * non-numeric text throws NumberFormatException to the caller.
     */
    public Object loadPicture(boolean check, String p_name, String myLastModified) {
			SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_PRIVATE);
			String user_name = settings.getString("user_name", "");
			String code = settings.getString("code", "");
			if (code == null) { code=""; }
			// A stored code longer than 4 characters becomes a folder in the URL: "12345" gives
			// ".../pic/12345/CP_PIC_...", and "1234" adds no folder.
			if (code.length()>4) {code = code+"/";}

			String url = "http://"+config.ZDT_SERVER+"/zzb/pic/"+code+"CP_PIC_"+p_name+".jpg";

            String strFilesPath = getFilesDir().getAbsolutePath()+"/";
            String picpath = "CP_PIC_"+p_name+".jpg";
            
            File pic_file = new File(strFilesPath + picpath);
        
            // File.lastModified gives 0 for a missing file.
            long lastModified=pic_file.lastModified();
			
			// Downloads when there is no cached file or when the given time is at least the cached
			// file's time.
			if (!pic_file.isFile() || !pic_file.exists() ||(Long.parseLong(myLastModified) >= lastModified))
			{
 				
 				InputStream instream = null;
 				FileOutputStream outstream= null;
 				HttpURLConnection conn = null;

				try {
					URL myFileUrl = new URL(url);
					conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					instream = conn.getInputStream();

					// openFileOutput writes into the same getFilesDir directory as strFilesPath,
					// so the returned path points at this file.
					outstream = openFileOutput(picpath, Context.MODE_PRIVATE);
										
					byte[] buffer = new byte[2048];
					int count = 0;
					
					while (true)
					{
						   // Copies in 2048-byte chunks until read returns -1 at the end of the
						   // stream.
						   count = instream.read(buffer);
						   if (count < 0)	{	break;	}
						   outstream.write(buffer, 0, count);
					}
					outstream.flush();
				} catch (Exception e)
				{
					// If the output file was already opened, the partial file is deleted so that
					// later calls do not treat it as a cached picture.
					if (outstream != null) { pic_file.delete(); }
					return R.drawable.wuzhaopian;
				}
				finally
				{
				    if (outstream != null) { try{outstream.close();}catch(IOException e){} }
			        if (instream != null) { try{instream.close();}catch(IOException e){} }
			        if (conn != null){conn.disconnect();}
	            }
			}
			
			// The same path is returned when the cached file was kept without downloading.
			return strFilesPath + picpath;
	}
}
