/*
 * Loads a server list of staff for the date RQ and the flag SP_FLAG, with each person's inspection
 * totals, and shows it in a ListView that the user can narrow by typing or scanning text. onCreate
 * reads the intent extras and calls get_addItem, whose worker thread stores the raw reply in
 * result and posts a code to zzb_Handler. On the UI thread, code 1 runs addItem, which parses each
 * "&KEY=value" line into a row map in listItem and then calls sx. sx copies the matching rows into
 * listItem_new and rebinds the adapter, so click positions index listItem_new. Tapping a row that
 * has a staff name opens that person's inspection list, and onActivityResult applies scan results
 * and row changes from other screens, then filters again.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_ywy_xj_cx_Activity extends Activity   {

    private SimpleAdapter listItemAdapter;
    private ListView list ;

    private int dqdq_no=0;
    private int ceng=1;
    /**
     * Full set of row maps from the last parse; addItem replaces it, onActivityResult edits it in
     * place, and sx reads it to rebuild the shown list.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    /**
     * Rows currently shown, holding the same map objects as listItem, so a change made through one
     * list is seen through the other; adapter positions and edit_sp index this list.
     */
    private ArrayList<HashMap<String, Object>> listItem_new = null;
    /**
     * Set from the "form" extra in onCreate.
     */
    private String caozuo_flag="";
    private String YWY_NAME="";
    private Handler zzb_Handler;
    private android.widget.TextView msg_alert;//信息标签
    private int iiii=0;
    private ProgressBar pb;
    /**
     * Filled from the "xjd_code" extra and forwarded by add_sp as XJD_NAME.
     */
    private String xjd_name="";
    private String xjd_name_s="";
    /**
     * Date value from the caller, used both in the list query and in edit_sp.
     */
    String RQ="";

    EditText sx_str;

    String jl_xjd="";

    Button sm_butt;

    /**
     * Last scanned text, static so it outlives this instance; onActivityResult writes it and
     * copies it into the filter box.
     */
    public static String $contents;

    /**
     * Is 1 while a scan started by mScanProduct is pending; onActivityResult uses it to tell a
     * scan result from the results of other screens, and resets it to 0.
     */
    int scan_flag=0;

    /**
     * Text shown by handler code 3, read from resources in onCreate.
     */
    String err_msg="";
    /**
     * Raw server reply, written by the worker thread in get_addItem before it posts its message,
     * then read on the UI thread by the handler and addItem.
     */
    String result="";

    /**
     * Display labels from preferences, inserted into the help text and the empty-list message.
     */
    String XJXMC="";
    String XJDMC="";
    /**
     * Passed in by the caller, then sent in the query and forwarded to the detail screen.
     */
    String SP_FLAG="";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.xjx_listview_activity);


        // The same "SETTING_PREF" file also supplies
        // Msession and the code used for image URLs.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        XJXMC=settings.getString("XJXMC", "");
        XJDMC=settings.getString("XJDMC", "");

        config.err_program="ListView_ywy_xj_cx_Activity.java";
        // Pads the root content view by the system bar insets so the list and buttons are not
        // drawn under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // getStringExtra returns null for an absent extra, and string concatenation later turns
        // such a null into the text "null" in the URL and titles.
        caozuo_flag=getIntent().getStringExtra("form");
        SP_FLAG=getIntent().getStringExtra("SP_FLAG");
        xjd_name=getIntent().getStringExtra("xjd_code");
        xjd_name_s=getIntent().getStringExtra("xjd_name");
        // addItem replaces this title with the counts once the list loads.
        setTitle("选择员工");

        msg_alert=(TextView) findViewById(R.id.msg_alert);

        jl_xjd=getIntent().getStringExtra("jl_xjd");

        err_msg=getString(R.string.net_err).toString();

        pb=(ProgressBar) findViewById(R.id.pb);
        // Hidden until get_addItem starts a load; the handler hides it again after any message.
        pb.setVisibility(View.GONE);

        RQ=getIntent().getStringExtra("RQ");

        // The Handler is created on the main thread running onCreate, so its callback runs there
        // and may touch views. The what codes are: 0 closes the screen, 1 parses result into the
        // list, 2 shows the server's non-"ok:" reply, and 3 shows the network error text.
        zzb_Handler = new Handler(msg -> {
                if (msg.what==0) {
                 finish();
                } else if (msg.what==1) {
                    addItem();
                } else if (msg.what==2) {
                    try {
                        showAlert(result);
                    }catch(Exception e) { }
                } else if (msg.what==3) {
                    try {
                        showAlert(err_msg);
                    }catch (Exception e) { }
                }
                // Reached for every code, so the spinner stops whether loading succeeded or
                // failed.
                pb.setVisibility(View.GONE);
                return true;
        });

        //输入内容文字变化监听器

        sx_str=(EditText) findViewById (R.id.sx_str);
        // Every edit, including text set from a scan result, runs the filter again; sx returns
        // early while listItem is still null, before the first load finishes.
        sx_str.addTextChangedListener(new TextWatcher()  {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // An exception from filtering is dropped, leaving the previously bound list on
                    // screen.
                    try{
                        sx();
                    }catch (Exception e) {

                    }
                }
        });

        sm_butt=(Button)findViewById(R.id.sm_butt);
        // Starts the external scanner; the scanned text comes back through onActivityResult into
        // sx_str.
        sm_butt.setOnClickListener(mScanProduct);

        //返回（该面板关闭）按钮
        ImageButton backButton1 = (ImageButton) findViewById(R.id.system_back_button);
        backButton1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        //帮助按钮
        ImageButton backButton_help = (ImageButton) findViewById(R.id.system_help_button);

        backButton_help.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // Help text built from the preference labels read in onCreate.
                String msg1="       本功能列出一个"+XJDMC+"的"+XJXMC+"，点击一个"+XJXMC+"即可填写此"+XJXMC+"的巡检记录。";
                String msg2="       操作提示：\n       ●暂无。";

                View layout = LayoutInflater.from(ListView_ywy_xj_cx_Activity.this).inflate(R.layout.help_dialog_msg, null);
                TextView text1 =(TextView)layout.findViewById(R.id.sys_help_msg1);
                text1.setText(msg1);
                TextView text2 =(TextView)layout.findViewById(R.id.sys_help_msg2);
                text2.setText(msg2);

                AlertDialog.Builder help_views = new AlertDialog.Builder(ListView_ywy_xj_cx_Activity.this).setTitle("帮助信息")
                        .setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int w) {

                                }
                        });
                Dialog dialog=help_views.create();
                dialog.show();

            }
        });

        YWY_NAME="";

        // Starts the first load; the list stays empty until the handler delivers code 1.
        get_addItem();
    }

    //扫描按钮
    public final View.OnClickListener mScanProduct = new View.OnClickListener() {

        public void onClick(View v) {

            // Set before launching so that onActivityResult sends the next OK result into the
            // filter box.
            scan_flag=1;

            try
            {
                // SCAN_apk returns false here, so the scanner intent is always launched.
                if(SCAN_apk()){
                    String strMsg = "DOWNLOAD_TMSM_Program_Activity";
                    Toast.makeText(config.context, strMsg, Toast.LENGTH_LONG).show();
                    return;
                }
                // Request code 0 marks this as the scan. If no installed app handles the SCAN
                // action, startActivityForResult throws ActivityNotFoundException and the catch
                // shows the toast.
                Intent ScanProductIntent = new Intent("com.google.zxing.client.android.SCAN");
                startActivityForResult(ScanProductIntent,0);

            }catch(Exception e) {
                String strMsg = "DOWNLOAD_TMSM_Program_Activity";

                Toast.makeText(config.context, strMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    private boolean SCAN_apk() {
        return  false ;
    }
    /**
     * Removes rows from the end one at a time, notifying the current adapter after each removal; a
     * null list is left alone.
     */
    private void deleteItem_new() {
        if(listItem_new==null) {
            return ;
        }
        int j=listItem_new.size();
        while(j>0) {
            listItem_new.remove(j-1);
            listItemAdapter.notifyDataSetChanged();
            j=listItem_new.size();
        }
    }

    /**
     * The filter is a case-insensitive substring test on NAME_S. Both sides are upper-cased, so
     * typing "ab" keeps a row whose NAME_S is "Cab", because "CAB" contains "AB"; an empty box
     * keeps every row in order.
     */
    protected void sx() {

        String sx_str_s=sx_str.getText().toString().toUpperCase();
        // A fresh list is made on each call, so the adapter built below does not share its backing
        // list with an older adapter.
        listItem_new =new ArrayList<HashMap<String, Object>>();

        if(listItem==null) {
            return;
        }

        deleteItem_new();

        for(int i=0;i<listItem.size();i++) {
            if(sx_str_s.length()<=0) {
                listItem_new.add(listItem.get(i));
            }else {
                String text1=listItem.get(i).get("NAME_S").toString().toUpperCase();

                if(text1.indexOf(sx_str_s)>=0) {
                    listItem_new.add(listItem.get(i));
                }
            }
        }

        // A new SimpleAdapter is bound on every call, mapping the row keys ItemImage, TITLE, ZJ_XJ
        // and msg3 to the four views of list_item; ItemImage holds a drawable resource id.
        listItemAdapter=new SimpleAdapter(ListView_ywy_xj_cx_Activity.this,listItem_new,R.layout.list_item,
                new String[] {"ItemImage","TITLE","ZJ_XJ","msg3"}, 
                new int[] {R.id.ItemImage,R.id.ItemTitle,R.id.ItemText,R.id.ItemText_fkxx}
                );

        list.setAdapter(listItemAdapter);

        // Positions reported here come from listItem_new, the adapter's data, and edit_sp reads
        // that same list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                edit_sp(position);

            }

        });

        listItemAdapter.notifyDataSetChanged();
    }

    /**
     * Network work runs off the UI thread; only the handler touches views afterwards.
     */
    private void get_addItem() {

        pb.setVisibility(ProgressBar.VISIBLE);

        new Thread() {
            public void run() {

                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String Msession = settings.getString("Msession", "");

                // Query for CZ=XJ_LIST_WO_XJ with the session token saved in preferences plus RQ
                // and SP_FLAG, sent by POST with an empty body.
                String urlStr=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp?Msession="+Msession+"&CZ=XJ_LIST_WO_XJ&RQ="+RQ+"&SP_FLAG="+SP_FLAG;
                Message msg = new Message();

                try {
                    result = config.httpPOST(urlStr, "");
                    // A reply starting with "ok:" counts as success and is parsed by addItem, and
                    // any other reply is shown as text (code 2). A thrown exception gives code 3
                    // and leaves result as it was.
                    if ( result.startsWith("ok:")) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Empties listItem from the end, notifying the adapter after each removal, so it expects
     * listItemAdapter to have been built by an earlier sx.
     */
    private void deleteItem() {

        int i=listItem.size();
        while(i>0) {
            listItem.remove(i-1);
            listItemAdapter.notifyDataSetChanged();
            i=listItem.size();
        }
    }

    /**
     * Rebuilds listItem from result: it clears the old rows, turns each reply line that has a
     * YWY_NAME field into one row map, sets the title to the totals, and then calls sx to build
     * the shown list.
     */
    private void addItem() {

        if(listItem!=null) {
            deleteItem();
        }
        int count=0;
        int count_ywy=0;
        try {

            // addItem reads result directly, so it checks the "ok:" prefix again; a non-ok reply
            // is only shown as a toast.
            if (result.startsWith("ok:")  ) {

            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }

            // Lines are split on "\n", and lines without "&YWY_NAME=", such as a header line that
            // lacks it, are skipped below.
            StringTokenizer fenxi =new StringTokenizer(result,"\n");


            // The ListView reference is taken here, before sx uses it.
            list = (ListView) findViewById(R.id.ListView01);

            listItem = new ArrayList<HashMap<String, Object>>();

            String YWY_NAME_TM="";
            String NAME_S="";

            String S_TB_D="";
            String E_TB_D="";
            String XJD_COUNT="";
            String WT_XJD_COUNT="";
            String XJX_COUNT="";
            String WT_XJX_COUNT="";

            while(fenxi.hasMoreTokens()) {
                String S_ent=fenxi.nextToken();
                if(S_ent.indexOf("&YWY_NAME=")<0) {
                    continue;
                }

                // get_zd gives null for a field absent from the line, and that null is stored in
                // the map as it is.
                YWY_NAME_TM    = get_zd(S_ent,"YWY_NAME");
                S_TB_D    = get_zd(S_ent,"S_TB_D");
                E_TB_D    = get_zd(S_ent,"E_TB_D");
                XJD_COUNT    = get_zd(S_ent,"XJD_COUNT");
                WT_XJD_COUNT    = get_zd(S_ent,"WT_XJD_COUNT");
                XJX_COUNT    = get_zd(S_ent,"XJX_COUNT");
                WT_XJX_COUNT    = get_zd(S_ent,"WT_XJX_COUNT");
                NAME_S    = get_zd(S_ent,"NAME_S");

                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("ItemImage", R.drawable.red_dian_7);//添加图像资源的ID
                map.put("NAME_S", NAME_S);
                map.put("YWY_NAME", YWY_NAME_TM);
                map.put("S_TB_D", S_TB_D);
                map.put("E_TB_D", E_TB_D);
                map.put("XJD_COUNT", XJD_COUNT);
                map.put("WT_XJD_COUNT", WT_XJD_COUNT);
                map.put("XJX_COUNT", XJX_COUNT);
                map.put("WT_XJX_COUNT", WT_XJX_COUNT);

                // count numbers rows from 1 in reply order; the third kept line gets a TITLE of "3
                // - " followed by its NAME_S.
                count++;
                map.put("TITLE", "" + count+" - "+NAME_S);

                // A non-empty YWY_NAME marks a person with records. Their row shows the time range
                // and counts and is counted in count_ywy; other rows show blank detail lines, and
                // edit_sp does not open them.
                if(YWY_NAME_TM.length()>0) {
                    map.put("ZJ_XJ", "时间： " + S_TB_D + " - "+E_TB_D);
                    map.put("msg3", "巡检点：" + XJD_COUNT + " ， 问题数：" + WT_XJD_COUNT+"；巡检项："+XJX_COUNT +"，问题：" + WT_XJX_COUNT);
                    count_ywy++;
                }else {
                    map.put("ZJ_XJ", "");
                    map.put("msg3", "");
                }


                // XH keeps the 1-based sequence number as text.
                map.put("XH", "" + count);

                listItem.add(map);

            }

            // When no lines were kept the user gets an explanatory alert, but the rest still runs,
            // so the title and the empty list are refreshed.
            if (count <= 0) {

                String msg="此" + XJDMC + "还没有"+XJXMC+"，"+"点击屏底“新增”图标增加"+XJXMC+"，或者选择“巡检管理-》管理"+XJXMC+"”可增加、修改每个"+XJDMC+"的"+XJXMC;
                showAlert(msg);

            }

            // For 5 kept lines of which 3 have a YWY_NAME, the title reads "有3人填写巡检记录（共5人）".
            setTitle("有"+count_ywy+"人填写巡检记录（共"+count+"人）");

            sx();

        } catch (Exception e) {
            // Any exception while parsing or binding ends here with a toast; rows added before the
            // failure stay in listItem.
            Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Opens the inspection list of the person on the tapped row, passing YWY_NAME, RQ and SP_FLAG;
     * position must index listItem_new.
     */
    public void edit_sp(int position) {

        // This local variable shadows the field of the same name.
        String YWY_NAME=listItem_new.get(position).get("YWY_NAME").toString();
        // A row without a staff name only gets an alert and opens nothing.
        if(YWY_NAME.length()<=0) {
            showAlert(listItem_new.get(position).get("NAME_S").toString()+"- 无巡检记录");
            return;
        }

        Intent intent = new Intent();
		intent.setClass(ListView_ywy_xj_cx_Activity.this, ywy_xj_list_xjx_Activity.class);

        intent.putExtra("form","");
        intent.putExtra("YWY_NAME",YWY_NAME);
        intent.putExtra("name_s","");
        intent.putExtra("RQ",RQ);
        intent.putExtra("SP_FLAG",SP_FLAG);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent dataIntent)  {

  		// Request code 0 is the scan; any non-OK result from it clears scan_flag.
  		if (requestCode == 0 && resultCode != RESULT_OK) scan_flag = 0; // 扫描取消
  		if (resultCode == RESULT_OK) {

  			// While scan_flag is still 1, an OK result is taken as the scan, and its SCAN_RESULT
  			// text becomes the filter.
  			if(scan_flag==1) {
  				scan_flag=0;
  				
  		        String contents = dataIntent.getStringExtra("SCAN_RESULT");
  		        String format = dataIntent.getStringExtra("SCAN_RESULT_FORMAT"); // format 目前没有用到

  		        $contents=contents;



  		        // Setting the text fires afterTextChanged, which runs sx, so the list is filtered
  		        // to rows whose NAME_S contains the scanned text; the return skips the sx call at
  		        // the end.
  		        sx_str.setText($contents);
  		        return;
  		        
  			}else {
	  			// Results from the other screens carry an operation code in CZ that selects how
	  			// listItem is changed: submit, edit, add or delete.
	  			String CZ=dataIntent.getStringExtra("CZ");

	  			if (CZ.equals("XJ_XJX_SUBMIT")) {
	  				
	  				// position arrives as a decimal string, and Integer.parseInt throws on a
	  				// missing or non-numeric value.
	  				int position = Integer.parseInt(dataIntent.getStringExtra("position"));
	  				String ZT = dataIntent.getStringExtra("ZT");
	  				String BZ = dataIntent.getStringExtra("BZ");

	  				// The rows in listItem_new are the same map objects as in listItem, so these
	  				// puts already change the full list; the loop below finds the row by NAME.
	  				listItem_new.get(position).put("ZJ_XJ", "状态： " + ZT + " - 说明：" + BZ);
	  				listItem_new.get(position).put("ZT", ZT);
	  				listItem_new.get(position).put("WT_MSG", BZ);
	  				
	  				String NAME=listItem_new.get(position).get("NAME").toString();
	  				
	  				for(int i = 0; i < listItem.size(); i++) {  		  			
	  		  			if(NAME.equals(listItem.get(i).get("NAME").toString())) {
	  		  				listItem.get(i).put("ZJ_XJ", "状态： " + ZT + " - 说明：" + BZ);
	  		  				listItem.get(i).put("ZT", ZT);
	  		  				listItem.get(i).put("WT_MSG", BZ);

	  			            break;
	  		  			}
	  				}
	  			}
	  			else if(CZ.startsWith("EDIT_")) {
	  				int position = Integer.parseInt(dataIntent.getStringExtra("position"));
	
	  				// The replacement row keeps XH, ZC_D and ZJ_D from the old row at position and
	  				// takes every other field from the returned extras.
	  				HashMap<String, Object> map = new HashMap<String, Object>();
	
	  	            map.put("ItemImage", R.drawable.red_dian_7);//添加图像资源的ID
	  	            map.put("rowid", dataIntent.getStringExtra("rowid"));
	  	            map.put("NAME",  dataIntent.getStringExtra("NAME"));
	  	            map.put("NAME_S",  dataIntent.getStringExtra("NAME_S"));
	  	            map.put("XG_FLAG",  dataIntent.getStringExtra("XG_FLAG"));
	  	            map.put("TM",  dataIntent.getStringExtra("TM"));
	  	            map.put("RFID",  dataIntent.getStringExtra("RFID"));
	  	            map.put("OBJ_LB",  dataIntent.getStringExtra("OBJ_LB"));
	  	            map.put("OBJ_JB",  dataIntent.getStringExtra("OBJ_JB"));
	  	            
	  	            map.put("ZC_D",  listItem.get(position).get("ZC_D").toString()  );
	  	            map.put("ZJ_D",  listItem.get(position).get("ZJ_D").toString()  );
	  	            map.put("YWY_NAME", YWY_NAME  );
	  	            
	  	            map.put("XJX_ZD1", dataIntent.getStringExtra("XJX_ZD1"));
	  	            map.put("XJX_ZD2", dataIntent.getStringExtra("XJX_ZD2"));
	  	            map.put("XJX_ZD3", dataIntent.getStringExtra("XJX_ZD3"));
	  	            map.put("XJX_ZD4", dataIntent.getStringExtra("XJX_ZD4"));
	  	            map.put("XJX_ZD5", dataIntent.getStringExtra("XJX_ZD5"));
	  	            map.put("XJX_BZ", dataIntent.getStringExtra("XJX_BZ"));
	
	  	            map.put("TITLE", listItem.get(position).get("XH").toString()+ " - " +  dataIntent.getStringExtra("OBJ_LB") + " - " +  dataIntent.getStringExtra("NAME_S")+ " - " +  listItem.get(position).get("ZC_D").toString());
	  	            map.put("ZJ_XJ", "最近巡检： " + listItem.get(position).get("ZJ_D").toString()  +" - "+YWY_NAME  );

	  	            map.put("XH", "" + listItem.get(position).get("XH").toString());
	  	            
	  	            // Removing and then inserting at the same index keeps the row in its place in
	  	            // the list.
	  	            listItem.remove(position);
	  		        listItemAdapter.notifyDataSetChanged();  		        
	  		        listItem.add(position,map);
	  		        listItemAdapter.notifyDataSetChanged();
	      			
	  			}else if(CZ.startsWith("ADD_")) {
	  				HashMap<String, Object> map = new HashMap<String, Object>();
	  				
	  	            map.put("ItemImage", R.drawable.red_dian_7);//添加图像资源的ID
	  	            map.put("rowid", dataIntent.getStringExtra("rowid"));
	  	            map.put("NAME",  dataIntent.getStringExtra("NAME"));
	  	            map.put("NAME_S",  dataIntent.getStringExtra("NAME_S"));
	  	            map.put("XG_FLAG",  dataIntent.getStringExtra("XG_FLAG"));
	  	            
	  	            map.put("TM",  dataIntent.getStringExtra("TM"));
	  	            map.put("RFID",  dataIntent.getStringExtra("RFID"));
	  	            
	  	            map.put("OBJ_LB",  dataIntent.getStringExtra("OBJ_LB"));
	  	            map.put("OBJ_JB",  dataIntent.getStringExtra("OBJ_JB"));

	  	            map.put("ZC_D",  ""  );
	  	            map.put("ZJ_D",  ""  );
	  	            map.put("YWY_NAME",  YWY_NAME  );
	  	            
	  	            map.put("XJX_ZD1", dataIntent.getStringExtra("XJX_ZD1"));
	  	            map.put("XJX_ZD2", dataIntent.getStringExtra("XJX_ZD2"));
	  	            map.put("XJX_ZD3", dataIntent.getStringExtra("XJX_ZD3"));
	  	            map.put("XJX_ZD4", dataIntent.getStringExtra("XJX_ZD4"));
	  	            map.put("XJX_ZD5", dataIntent.getStringExtra("XJX_ZD5"));
	  	            map.put("XJX_BZ", dataIntent.getStringExtra("XJX_BZ"));
	  	            	    
	  	            // New rows are appended with the next sequence number: with 4 rows, XH becomes
	  	            // "5" and TITLE starts with "5 - ".
	  	            int XH=listItem.size();

	  	            map.put("TITLE", (XH+1) + " - " +  dataIntent.getStringExtra("OBJ_LB")+ " - " +  dataIntent.getStringExtra("NAME_S"));
	  	            map.put("ZJ_XJ", "最近巡检： "  +" - "+ " - "  );

	  	            map.put("XH", "" + (XH+1));
	  	            listItem.add(map);
	  		        listItemAdapter.notifyDataSetChanged();
	  			}else if(CZ.startsWith("DEL_")) {
	  				int position = Integer.parseInt(dataIntent.getStringExtra("position"));
	  				// The rows after it move up one place, so their positions shift by one.
	  				listItem.remove(position);
	  		        listItemAdapter.notifyDataSetChanged();
	  			}
  			}
  			
  			// Rebuilds listItem_new and the adapter from the changed listItem, applying the
  			// current filter text.
  			sx();

  		}
    }
    //********************************************************按钮*********************************************
	//查看位置
    public void map_show(int position) {

    	String ZJ_D_ent=(String) listItem.get(position).get("ZJ_D");
    	String NAME_S=(String) listItem.get(position).get("NAME_S");
        String LA=(String) listItem.get(position).get("LA");
        String LO=(String) listItem.get(position).get("LO");
        // A missing LA becomes empty, which fails the integer parse below and takes the
        // no-location branch.
        if(LA==null) {
        	LA="";
        }
        try {
        	// A location counts as present only when LA parses as an integer.
        	Integer.parseInt(LA);
            Toast.makeText(config.context, ".baidu.map_qd_view_Overlay4", Toast.LENGTH_LONG).show();
        }catch (Exception e){
        	Toast.makeText(getApplicationContext(), "无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。", Toast.LENGTH_LONG).show();
        	Toast.makeText(getApplicationContext(), "无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。", Toast.LENGTH_LONG).show();
        	return;
        }
        
    }

 //********************************************************按钮*********************************************
    public void add_sp() {


   		// Opens the add screen with CZ=ADD_XJX and request code 1; an OK result whose CZ starts
   		// with "ADD_" is appended by onActivityResult.
   		Intent XJX_new_Intent= new Intent();
   		XJX_new_Intent.setClass(ListView_ywy_xj_cx_Activity.this, xjx_zd_addActivity.class);
        //将数据传到下个页面
   		XJX_new_Intent.putExtra("form","增加");
   		XJX_new_Intent.putExtra("Operation","增加");
   		XJX_new_Intent.putExtra("title",  "增加巡检项");
   		XJX_new_Intent.putExtra("CZ","ADD_XJX");
   		XJX_new_Intent.putExtra("XJD_NAME",  xjd_name);
   		XJX_new_Intent.putExtra("XJD_NAME_S",  xjd_name_s);

   		startActivityForResult(XJX_new_Intent, 1);

    }   
    //打开显示
    public void showAlert(String message) {	       
        // The dialog cannot be cancelled, so only the OK button, which just dismisses it, closes
        // it. It builds views, so callers must be on the UI thread, as the handler ensures.
        AlertDialog.Builder builder = new AlertDialog.Builder(ListView_ywy_xj_cx_Activity.this);
	    builder.setMessage(message)
	           .setCancelable(false)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener()  {
	               public void onClick(DialogInterface dialog, int id) {
	            	   
	               	
	               }
	           });
	           AlertDialog alert = builder.create();
	           alert.show();
	}
    /**
     * Returns the value of field S1 in a line of "&KEY=value" pairs, or null if "&S1=" is absent.
     * For example, with S="&A=1&B=2" and S1="A", k is 0, the substring from 0+1+2=3 gives "1&B=2",
     * and cutting at "&" gives "1".
     */
    public String get_zd(String S,String S1) {
        String SS="";
        // The leading "&" keeps similar names apart: searching for "&XJD_COUNT=" does not match
        // inside "&WT_XJD_COUNT=", where the name follows "_".
        String S2="&"+S1+"=";
        int k= S.indexOf(S2);
        if (k<0){
            return null;
        }

        SS=S.substring(k+S1.length()+2);
        k= SS.indexOf("&");
        if (k>=0) {
            SS=SS.substring(0,k);
        }else {
            // The last field has no "&" after it, so only there is surrounding whitespace, such as
            // a trailing "\r", trimmed; values found earlier in the line are not trimmed.
            SS=SS.trim();
        }
        return SS;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // Back with no auto-repeat closes the screen; returning false for every key leaves the
        // event unconsumed.
        if(keyCode == KeyEvent.KEYCODE_BACK &&  event.getRepeatCount() == 0)  {
            finish();
        }

        return false;

    }
    
    /**
     * Row adapter for the kh_lxr_listview_item layout. It tags each row view with a holder, so
     * findViewById runs only when a row view is first inflated.
     */
    public class sp_MyAdapter_spgl extends BaseAdapter { 
        private boolean[] hasChecked; 
        private LayoutInflater listContainer;//视图容器 
        private int[] ItemIDs;
        private java.util.ArrayList<HashMap<String, Object>> list;
        private int layoutID;   //自定义ListView布局的ID 
        private String[] flag;
        private Context context;
        public final class ListItemView { //自定义控件集合 
        public ImageView ItemImage; 
        public TextView sp_name; 
        public TextView tm_code; 
        public TextView ttcrm_lx; 
        public TextView GG_BZ;
        public TextView CXLD; 
        public TextView GJSM;
        public TextView TYPE;
        public ImageButton edit_ImageButton; 
        public CheckBox check; 
        public TextView zhiwu;
        public TextView XH;
        public ImageButton map_ImageButton;


      } 
        /**
         * 实例化Adapter 
         */ 
        public sp_MyAdapter_spgl (Context context,ArrayList<HashMap<String, Object>> data,
                int resource, String[] from, int[] to){ 
            this.context=context;
            listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文 
            this.list = data; 
            this.layoutID = resource; 
            this.flag = from; 
            this.ItemIDs = to; 
            hasChecked = new boolean[getCount()];//getCount获取数据总数 
         } 
        public int getCount() {
            return list.size();
        }
        public Object getItem(int position) { 
        return 0; 
        } 
        public long getItemId(int position) { 
        return 0; 
        } 
        /** 
         *ListView Item设置 
         */
        public View getView(final int selectID, View convertView, ViewGroup parent) { 
            final int selectID1=selectID;
            // 自定义视图 
            ListItemView  listItemView = null; 

            // Row views are reused for other positions, so the texts and click listeners below are
            // set again on every call.
            if (convertView == null) { 
               listItemView = new ListItemView(); 
               //获取布局文件的视图
               convertView =  listContainer.inflate(R.layout.kh_lxr_listview_item, null); 

               //获取控件对象
               listItemView.ItemImage = (ImageView)convertView.findViewById(R.id.ItemImage); 
               listItemView.sp_name = (TextView)convertView.findViewById(R.id.sp_name); 
               listItemView.tm_code = (TextView)convertView.findViewById(R.id.tm_code); 
               listItemView.ttcrm_lx= (TextView)convertView.findViewById(R.id.ttcrm_lx);
               listItemView.GG_BZ= (TextView)convertView.findViewById(R.id.GG_BZ);
               listItemView.TYPE= (TextView)convertView.findViewById(R.id.TYPE);
               listItemView.CXLD= (TextView)convertView.findViewById(R.id.ItemCXLD);

               listItemView.GJSM= (TextView)convertView.findViewById(R.id.ItemGJSM);
               listItemView.XH= (TextView)convertView.findViewById(R.id.sp_XH);

               listItemView.zhiwu= (TextView)convertView.findViewById(R.id.zhiwu);

               listItemView.edit_ImageButton = (ImageButton)convertView.findViewById(R.id.image_butt); 
               
               convertView.setTag(listItemView); //设置控件集到convertView
               
            }else { 
               listItemView = (ListItemView)convertView.getTag(); 
            } 
            
            //设置文字和图片
            
    		String file_pic=  getFilesDir().getAbsolutePath()+"/";
    		String i_code=  (String)list.get(selectID1).get("NAME");
            String	my_pic = "LXR_"+i_code+".jpg";

    		File file = new File(file_pic+my_pic);
    			            
        	try {
              	// ItemImage may hold a drawable resource id or a file path, matching the Integer
              	// or String that loadImageUrl returns. Casting a path to Integer throws
              	// ClassCastException, and the catch then decodes the file instead.
              	listItemView.ItemImage.setBackgroundResource((Integer) list.get(selectID1).get("ItemImage"));
            }catch(Exception  e) {

              	String File_name=(String)list.get(selectID1).get("ItemImage").toString();
      		    BitmapFactory.Options opts   = new BitmapFactory.Options();                                         
      		    // A sample size of 1 decodes the image at full resolution.
      		    opts.inSampleSize   = 1;                                                  
      		    Bitmap bitmap       = BitmapFactory.decodeFile(File_name,opts);   

      		    listItemView.ItemImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }  


            listItemView.sp_name.setText((String) list.get(selectID1).get("sp_name"));
            listItemView.tm_code.setText((String) list.get(selectID1).get("tm_code"));
            listItemView.ttcrm_lx.setText((String) list.get(selectID1).get("ttcrm_lx"));
            listItemView.GG_BZ.setText((String) list.get(selectID1).get("GG_BZ"));
            listItemView.TYPE.setText((String) list.get(selectID1).get("TYPE"));


            listItemView.CXLD.setText((String) list.get(selectID1).get("CXLD"));
            listItemView.GJSM.setText((String) list.get(selectID1).get("GJSM"));
            listItemView.XH.setText((String) list.get(selectID1).get("XH"));

            listItemView.zhiwu.setText((String) list.get(selectID1).get("ZHIWU"));

            // Each listener captures this row's position, so the edit, call and photo actions act
            // on this row.
            listItemView.edit_ImageButton.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	   edit_sp(selectID1);
               } 
              });

            listItemView.GJSM.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    call_phone(selectID1);
                }
            });


            listItemView.ItemImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sp_pic(selectID1);
                }
            });


            return convertView; 
        } 
        } 
   
    /**
     * Downloads url on the calling thread and decodes it, returning null on an I/O failure or when
     * the data is not a decodable image. It blocks, so it must not run on the main thread, where
     * Android rejects network access.
     */
    public Bitmap returnBitMap(String url) {

    	 URL myFileUrl = null;
    	 Bitmap bitmap = null;

    		try {
    		     myFileUrl = new URL(url);

    			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
    			conn.setDoInput(true);
    			conn.connect();

    			InputStream is = conn.getInputStream();
    			bitmap = BitmapFactory.decodeStream(is);
    			is.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}

    	return bitmap;
    }
  


    public void ssss(final int position) {
 
 
    	String num_str="";

        int j = 0;
        for (j = 0; j < listItem.size(); j++) {
            num_str += j + ":" + (listItem.get(j)).get("sp_name") + "\n";
        }

        //删除当前行数据
        
       listItem.remove(position);

       HashMap<String, Object> map = new HashMap<String, Object>();

       map.put("ItemImage", R.drawable.add_kh);//添加图像资源的ID
       map.put("sp_name", "name---name" );
       map.put("tm_code", "TM_CODE-" );
       map.put("CODE", "CODE-"  );
       map.put("CXLD", "CXLD");
       map.put("GJSM", "GJSM");
       map.put("ttcrm_lx", "TTCRM_LX");
       
       listItem.add(position, map);

        listItemAdapter.notifyDataSetChanged();


    }

    /**
     * Opens the camera screen with the file name "LXR_"+NAME+".jpg", the same name that getView
     * and loadImageUrl look for in the app's files directory; request code 1.
     */
    public void sp_pic(final int position) {

        String sp_name = (String) listItem.get(position).get("sp_name");
        String tm_code = (String) listItem.get(position).get("tm_code");
        String ttcrm_lx = (String) listItem.get(position).get("ttcrm_lx");
        String CXLD = (String) listItem.get(position).get("CXLD");
        String GJSM = (String) listItem.get(position).get("GJSM");

        String NAME = (String) listItem.get(position).get("NAME");
		 
       Intent intent = new Intent();
       //通过Intent对象指定跳转哪个Activity
	   intent.setClass(ListView_ywy_xj_cx_Activity.this, clzp_MyCamera.class);
		 
		   intent.putExtra("CZ", "CHENLIE_PIC");
       intent.putExtra("kh_code", "");
       intent.putExtra("RESIZE_BMP_h", "80");
       intent.putExtra("PIC_FILE_XH", "");//序号
       intent.putExtra("PIC_FILE_NAME", "LXR_"+NAME+".jpg");//文件名
       intent.putExtra("position", "" + position);// 当前位置
		 
		 
		startActivityForResult(intent,1);
    }

    public void call_phone(final int position) {

        // A row without PHONE1 only gets a toast. Otherwise the call screen gets the number and a
        // multi-line MSG, in which absent fields appear as "null" through string concatenation.
        String phoneNum = (String) listItem.get(position).get("PHONE1");

        if (phoneNum==null||"".equals(phoneNum)) {
            Toast.makeText(ListView_ywy_xj_cx_Activity.this, "没有电话号码!", Toast.LENGTH_SHORT).show();
        }else{

            String NAME = (String) listItem.get(position).get("NAME");
            String NAME_S = (String) listItem.get(position).get("NAME_S");
            String sp_name = (String) listItem.get(position).get("sp_name");
            String zhiwu = (String) listItem.get(position).get("ZHIWU");
            String CXLD = (String) listItem.get(position).get("CXLD");
            String GJSM = (String) listItem.get(position).get("GJSM");
            String ZDT_ZJLX_D = (String) listItem.get(position).get("ZDT_ZJLX_D");
            String ZDT_ZJLX_MSG = (String) listItem.get(position).get("ZDT_ZJLX_MSG");

            Intent intent = new Intent();
            //通过Intent对象指定跳转哪个Activity
            intent.setClass(ListView_ywy_xj_cx_Activity.this, call_phone_Activity.class);
            intent.putExtra("CZ", "CALL_KH_LXR");
            intent.putExtra("LB", "KH_LXR");
            intent.putExtra("phoneNum", phoneNum);
            intent.putExtra("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);
            intent.putExtra("KH_NAME", NAME);
            intent.putExtra("MSG", sp_name+"\n"+zhiwu+"\n"+CXLD+"\n"+GJSM+"\n最近："+ZDT_ZJLX_D);
            intent.putExtra("position", "" + position);// 当前位置

            startActivityForResult(intent, 1);
        }


	}

    // 本地图片比 dqdq 新时直接使用，否则重新下载；下载失败返回默认图片资源
    public Object loadImageUrl(boolean qiangzhi, String pic_code, String dqdq) {

        int defaultHeadImg=0;

        InputStream is = null;
        FileOutputStream fos=null;
        HttpURLConnection cons=null;

        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String user_name = settings.getString("user_name", "");
        String code = settings.getString("code", "");
        if (code == null) { code = ""; }
        String code3="";
        // A code longer than four characters becomes a folder in the URL: code "abcde" gives
        // ".../pic/abcde/LXR_x.jpg", while "ab" gives ".../pic/abLXR_x.jpg".
        if (code.length()>4) {
            code3=code+"/";
        }else {
            code3=code;
        }

        String urlStr=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zzb/pic/"+code3+"LXR_"+pic_code+".jpg";

        // Returned as an Integer when the download fails, while success and cache hits return the
        // String path, so callers must check the type.
        defaultHeadImg=R.drawable.wuzhaop;

        String file_pic= getFilesDir().getAbsolutePath()+"/";
        String my_pic = "LXR_"+pic_code+".jpg";

        File file = new File(file_pic+my_pic);
        long zhihou= file.lastModified();

        // For an existing file, dqdq must be a decimal millisecond time, because Long.parseLong
        // here is outside the try and throws NumberFormatException. A cache hit needs dqdq to be
        // earlier than the file's modification time.
        if (file.isFile() && file.exists() && (Long.parseLong(dqdq)<zhihou) ){
                return file_pic+my_pic;
            }

        try{

             URL url=new URL(urlStr);

             cons =    (HttpURLConnection) url.openConnection();
             cons.setDoInput(true);
             cons.connect();

             is =    cons.getInputStream();//获得输入流

             // The download goes to a temporary private file and replaces the file that the cache
             // check reads only once complete, so the next call finds it with a fresh modification
             // time.
             fos = openFileOutput(my_pic+".tmp", MODE_PRIVATE);
             // Copies in 2048-byte chunks until read returns -1.
             byte[] buffer = new byte[2048];

             while(true)  {
                 int i_len=is.read(buffer);
                 if ( i_len<0) break;
                 fos.write(buffer, 0, i_len);
             }
             fos.flush();
             fos.close();
             // Setting fos to null after closing it stops the finally block from closing it a
             // second time.
             fos=null;
             // openFileOutput writes into getFilesDir, so the ".tmp" file sits at
             // file_pic+my_pic+".tmp". A failed rename is turned into an exception, so the catch
             // deletes the partial file and returns the default image.
             if (!new File(file_pic+my_pic+".tmp").renameTo(file)) {
                 throw new IOException("rename");
             }

        }
        catch(Exception e){
            new File(file_pic+my_pic+".tmp").delete();
            return defaultHeadImg;
        }finally{
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) { }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) { }
            }
            if (cons != null)
                cons.disconnect();
        }

        return file_pic+my_pic;

    }

    /**
     * Draws bmp1 at the origin and bmp2 at an offset on a 76×95 ARGB canvas, saves it as PNG under
     * myhc in the files directory, and returns that path even if drawing or writing failed.
     */
    public Object getHCpic(Bitmap bmp1,Bitmap bmp2,String myhc,int dx,int dy) {
    	
		 String file_pic=  getFilesDir().getAbsolutePath()+"/";
    	
		 File file = new File(file_pic+myhc);
		     
		 FileOutputStream fos=null;

		    try {

		      Bitmap bitmap = Bitmap.createBitmap(76,95,Bitmap.Config.ARGB_8888);
		      Canvas canvas = new Canvas(bitmap);
		      canvas.drawBitmap(bmp1, 0, 0, null);
		      
		      // drawBitmap takes left and then top, so dy is the horizontal offset and dx the
		      // vertical one.
		      canvas.drawBitmap(bmp2, dy, dx, null);

		      canvas.save();
		      canvas.restore();
	    	
	      byte[] PicByte = Bitmap2Bytes(bitmap);
		 
		  fos = this.openFileOutput(myhc,MODE_PRIVATE);
	          
	      // Quality 100 is ignored for PNG, which is lossless.
	      if ( bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos) ) 
	      fos.flush();
	                      
	 }catch(Exception e){}

	 // The stream is closed outside the try, so it is released whether or not compression threw.
	 if (fos != null) {
	                try {
	                    fos.close();
	                } catch (IOException e) { }
	            }
		  
	  return file_pic+myhc  ;
 }
 

    /**
     * Encodes bm as PNG into a byte array in memory.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {  
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	        return baos.toByteArray();  
	    }

}
