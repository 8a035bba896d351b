/*
 * Loads a list of people from the server, shows one row per person, and lets the user either
 * return a chosen person to the calling screen or reload the list with that person's subordinates.
 * onCreate builds a main-thread Handler and calls get_addItem, whose worker thread posts to the
 * server, keeps the raw reply in the field result, pre-fetches photos and then sends message 1, 2
 * or 3. On code 1 the handler calls addItem, which parses result into listItem maps and binds
 * sp_MyAdapter_spgl to that same list. The fields YWY_NAME and result are shared between the click
 * dialog, the worker thread and the handler, and onActivityResult replaces single rows of listItem
 * in place.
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
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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

public class ListView_wdxj_send_dbsy_Activity extends Activity {
	private  ListView list;
	private  sp_MyAdapter_spgl listItemAdapter; 
	private int dqdq_no=0,ceng=1;
	/**
	 * Row data: one map per person, keyed by server field names plus display keys such as sp_name,
	 * XH, CXLD and GJSM. It stays null until the first addItem, and the adapter holds this same
	 * list reference, so every change must be followed by notifyDataSetChanged.
	 */
	private  ArrayList<HashMap<String, Object>> listItem=null;
	private  String caozuo_flag="";
	/**
	 * Optional intent extra; when it is non-null, get_addItem appends it to the request as
	 * XZREN_A.
	 */
	String XZREN_A;
	/**
	 * YWY_NAME is sent as P_NAME. It starts as the "p_name" extra and is overwritten with the
	 * clicked row's NAME, so the next get_addItem lists that person's subordinates; m_NAME_S holds
	 * the clicked row's NAME_S for the dialog and the result.
	 */
	private  String YWY_NAME = "",m_NAME_S="";
	private  int iiii=0;
	private  ProgressBar pb;
	private Handler zzb_Handler;
	   String err_msg="";
	   /**
	    * Raw server reply, written by the worker thread before it sends its message and read on
	    * the main thread only after that message arrives.
	    */
	   String result ="";
	   private  TextView msg_alert;
	    /**
	     * Single-entry permission array; call_phone checks index 0 and passes the whole array to
	     * requestPermissions.
	     */
	    public static final  String mpermission[] =  new String[]{Manifest.permission.CALL_PHONE};

		@Override
		public void onCreate(Bundle savedInstanceState) {	  
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, which is why both calls
			// come first.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	setContentView(R.layout.tdgl_listview_activity);  
			// Records this file's name in the shared config field.
			config.err_program="ListView_wdxj_send_dbsy_Activity.java";
	        // Pads the root content view by the system bar insets so the list is not drawn under
	        // the status or navigation bars.
	        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
	            Insets builtInInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
	            v.setPadding(builtInInsets.left, builtInInsets.top, builtInInsets.right, builtInInsets.bottom);
	            return insets;
	        }); 
	        Button mButton_LEFT=(Button)findViewById(R.id.title_left);      
	        mButton_LEFT.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	                ListView_wdxj_send_dbsy_Activity.this.finish();
	            }  });
	        Button mButton_CENTER=(Button)findViewById(R.id.title_center);          
	        mButton_CENTER.setText("选择人");
	        Button mButton=(Button)findViewById(R.id.title_right);
	        mButton.setVisibility(View.GONE); 
	       XZREN_A=this.getIntent().getStringExtra("XZREN_A");
	    	caozuo_flag =  getIntent().getStringExtra("form");
	    	this.setTitle("选择人");
	    	YWY_NAME = getIntent().getStringExtra("p_name");
	    	// A missing extra becomes "" because concatenating null into the URL would insert the
	    	// text "null".
	    	if (YWY_NAME==null) YWY_NAME="";
	    	msg_alert = (TextView) findViewById(R.id.msg_alert);//调试信息窗口    	   
	        err_msg=getString(R.string.net_err).toString();      
	        pb = (ProgressBar) findViewById(R.id.pb);
	        pb.setVisibility( View.GONE);	
	    	//=================异步操作Handler机制-----------------------------------------------
	        zzb_Handler = new Handler(message -> {
	            // Runs on the main thread, since the Handler was created in onCreate. Code 1 means
	            // an "ok:" reply and rebuilds the list; code 2 shows the server's own reply text;
	            // code 3 means the request threw and shows the network error string.
	            setProgressBarIndeterminateVisibility(false);
	            if (message.what==1) addItem();
	            else if(message.what==2) {
	               try {
						showAlert(result);
					} catch (Exception e) { }   
	            }
	            else if(message.what==3) {
					try {
						showAlert(err_msg);
					} catch (Exception e) { }
	            	
				}
	            // The progress bar is hidden for every code, so a failed load does not leave it
	            // visible.
	            pb.setVisibility( View.GONE);	
	            return true;
	        });
	        
	    // First load; later loads come from the "列其下级" button in the row dialog.
	    this.get_addItem();     
	}
		
/**
 * Removes rows from the end one at a time and notifies after each removal, leaving listItem empty;
 * the adapter shares the list, so it sees the empty state before addItem replaces the list.
 */
private void deleteItem(){//清空List	
	int size = listItem.size();
	while(size>0) {
		listItem.remove(size-1);
		listItemAdapter.notifyDataSetChanged();
		size = listItem.size();
	}
}               

	/**
	 * Starts one background thread per call; nothing stops two loads from overlapping if the
	 * button is pressed again before the first reply arrives.
	 */
	protected void get_addItem() { 
   	    // 从服务器读取数据
    	setProgressBarIndeterminateVisibility(true);
    	new Thread() {
    	    @Override
    	    public void run() {
    	    	// The session token comes from the "SETTING_PREF" preferences; an absent key gives
    	    	// "".
    	    	String Msession = getApplicationContext().
    	                getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS)
    	                .getString("Msession", "");    
    	    	String url_g;
    	    	// Both URL forms list items with CZ=LIST_WO_TS for P_NAME; the second adds XZREN_A
    	    	// only when that extra was supplied.
    	    	if (XZREN_A==null)   url_g=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp?Msession="+Msession+"&CZ=LIST_WO_TS&P_NAME="+YWY_NAME;
    	    	else url_g=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp?Msession="+Msession+"&CZ=LIST_WO_TS&P_NAME="+YWY_NAME+"&XZREN_A="+XZREN_A;
  				// 创建消息对象
  				Message msg = new Message();
  				// 其他消息都归为错误信息，仅  携带错误信息
  				try {
  					// Posts with an empty body; any exception here, including a network failure,
  					// ends in code 3.
  					result = config.httpPOST(url_g, "");
  					if (result.startsWith("ok:")) {
  						// Downloads photos on this worker thread for every line whose PICF is "1".
  						// A later call from addItem then finds a local file newer than TIME and
  						// returns its path without downloading. Errors are swallowed per line so
  						// one bad photo does not turn the whole load into code 3.
  						for (String line : result.split("\n")) {
  							if ("1".equals(get_zd(line, "PICF"))) {
  								try { loadImageUrl(false, get_zd(line, "NAME"), get_zd(line, "TIME")); } catch (Exception e) { }
  							}
  						}
  						msg.what = 1; 
  					}
  					else msg.what = 2;
  				} catch (Exception e) {
  					msg.what = 3;
  				}		 
  				zzb_Handler.sendMessage(msg);
    	    }
    	}.start(); 
		}
 
private void addItem(){  //清空List     	
	// Empties the old list before parsing, so a failed parse still leaves the screen without stale
	// rows.
	if (listItem!=null) this.deleteItem();      	  	 
    try {
		if (result==null) result="";
		 if (result.startsWith("ok:") ) {//解析从服务器传过来的字符串，并进行加载ListView
			String  NAME="";
		    // Splits the reply into lines; StringTokenizer skips empty lines, so blank lines never
		    // reach the row check.
		    StringTokenizer  zzb_st = new StringTokenizer (result, "\n");
		    list = (ListView) findViewById(R.id.ListView01);
			listItem = new ArrayList<HashMap<String, Object>>();
			int s_total=0;
			while(zzb_st.hasMoreTokens()) {
				//先给出字符串sTemp
				String sTemp= zzb_st.nextToken();		 
			    // Only lines containing "&NAME=" become rows; the "ok:" header line and other
			    // lines without that field are skipped.
			    if (sTemp.indexOf("&NAME=")>=0) {
			      NAME=get_zd(sTemp,"NAME");
		    	String user_lb= this.get_zd(sTemp,"USER_LB");
                 String zc_d=get_zd(sTemp,"ZC_D");
                 String zj_d=get_zd(sTemp,"ZJ_D");
                 String xl_z=get_zd(sTemp,"XL_Z");
                 String xl_y=get_zd(sTemp,"XL_Y");
                 String xl_qy=get_zd(sTemp,"XL_QY");
                 String xl_n=get_zd(sTemp,"XL_N");
                 String xl_qn=get_zd(sTemp,"XL_QN");
                 String la=get_zd(sTemp,"LA");
                 String lo=get_zd(sTemp,"LO");
                 String WDWZ=get_zd(sTemp,"WDWZ");	
                if (WDWZ==null) WDWZ="";
                // A location text shorter than two characters, including an absent one, is
                // replaced by the placeholder text.
                if (WDWZ.length()<2) {
                	WDWZ="无定位地址";
                } 
			    String PIC_FLAG=get_zd(sTemp,"PICF");	
			    String TIME=get_zd(sTemp,"TIME");				
				 String NAME_S=get_zd(sTemp,"NAME_S");
				 String XB_S=get_zd(sTemp,"XB_S");
				 String bm=get_zd(sTemp,"BM");
				 String zw=get_zd(sTemp,"ZW");
				 String zj_no=get_zd(sTemp,"ZJ_NO");
				 String phone=get_zd(sTemp,"PHONE");
				 String dw=get_zd(sTemp,"DW");
				 String dz=get_zd(sTemp,"DZ");
				 String tel=get_zd(sTemp,"TEL");
				 String bz=get_zd(sTemp,"BZ");
				 String nicheng=get_zd(sTemp,"NICHENG");
				
				String xh=NAME+"";
				 HashMap<String, Object> map = new HashMap<String, Object>();
				 // ItemImage holds either an Integer drawable id or a file path String returned by
				 // loadImageUrl; the adapter's getView tells the two apart by trying the Integer
				 // cast first.
				 if (!PIC_FLAG.equals("1")) map.put("ItemImage", R.drawable.wuzhaop_n);// 加载默认图像
				 else map.put("ItemImage", loadImageUrl(false, NAME,TIME)); 
					map.put("NAME", NAME); 
					map.put("USER_LB", user_lb); 	
					map.put("WDWZ", WDWZ); 
					map.put("NAME_S", NAME_S);
					map.put("XB_S", XB_S);
					map.put("BM", bm); 
					map.put("ZW", zw); 
					map.put("ZJ_NO", zj_no); 
					map.put("ZJ_D", zj_d); 
					map.put("PHONE", phone); 
					map.put("DW", dw); 
					map.put("DZ", dz);
					map.put("TEL", tel);
					map.put("BZ", bz);
					map.put("NICHENG", nicheng);
					map.put("LA", la);
					map.put("LO", lo); 
					  // XH is a 1-based serial that counts only the rows added. For example, the
					  // third person row gets XH "3" and sp_name "3 - USER_LB - NAME_S - NICHENG".
					  ++s_total;
					  xh=s_total+"";
					map.put("sp_name",	   xh+" - "+user_lb+" - "+NAME_S+" - "+nicheng); 
					map.put("PICF", PIC_FLAG); 
					map.put("XH",	   xh); 
					map.put("tm_code","");
					map.put("CODE", NAME); 
					map.put("ZHIWU", bm+" - "+zw); 
					map.put("GG_BZ", bz); 
					map.put("BZJIAGE", "");  
					map.put("TYPE", ""); 
					map.put("CXLD", zj_d+" - "+WDWZ); 
					map.put("GJSM",  phone+" - "+tel);
					map.put("ttcrm_lx", "");
					
			    listItem.add(map);	
			    }
			}
			// Shown when the reply was "ok:" but held no person lines; the empty adapter is still
			// bound below.
			if (s_total<=0) this.showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.backend.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。" );
					// The key and id arrays are passed in, but getView inflates
					// qd_td_listview_item and looks up its views by fixed ids itself.
					listItemAdapter = new sp_MyAdapter_spgl(this,listItem,
				   R.layout.qd_td_listview_item,         
					    new String[] {"ItemImage","sp_name","tm_code","ttcrm_lx","CXLD","GJSM","XH","GG_BZ","TYPE","ZHIWU"},
						new int[] {R.id.ItemImage,R.id.sp_name,R.id.tm_code,R.id.ttcrm_lx,R.id.ItemCXLD,R.id.ItemGJSM,R.id.sp_XH,R.id.GG_BZ,R.id.TYPE,R.id.zhiwu}
					    );						
					    list.setAdapter(listItemAdapter);//添加并且显示
	
					  // The position indexes listItem directly, so the row order must match the
					  // adapter order, which holds because the adapter reads the same list.
					  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        	YWY_NAME = listItem.get(arg2).get("NAME").toString();
                        	m_NAME_S=listItem.get(arg2).get("NAME_S").toString();

                        	  AlertDialog.Builder dialog = new AlertDialog.Builder(ListView_wdxj_send_dbsy_Activity.this);
                              dialog.setTitle("请选择");
                              dialog.setMessage("："+m_NAME_S);
                              dialog.setPositiveButton("就选此人", new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int which) {
                                    	Intent intent = new Intent();
                    					intent.putExtra("name", YWY_NAME);
                    					intent.putExtra("name_s", m_NAME_S);
                    					// Returns the chosen person to the caller under the extras
                    					// "name" and "name_s", then closes the screen.
                    					ListView_wdxj_send_dbsy_Activity.this.setResult(RESULT_OK, intent);
                    					ListView_wdxj_send_dbsy_Activity.this.finish();
                                  }
                              });
                              dialog.setNegativeButton("列其下级", new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int which) {          	   	      
                                	  // Reloads with YWY_NAME now set to the clicked person, so
                                	  // the list is replaced by that person's subordinates.
                                	  get_addItem();                               
                                  }
                              });
                              dialog.create().show();//注意这里不能忘了show；
                        }});  
		 } else showAlert(result);	 
	     }  catch(Exception e) { 
	    	 // Any exception while parsing or binding is shown as text between asterisks instead
	    	 // of ending the activity.
	    	 showAlert("***"+e+"***") ;	    	 
	     }   	
}

	/**
	 * Handles only RESULT_OK. Both paths rebuild a full row map for the row whose index arrives as
	 * the "position" string extra. With PIC_FILE_NAME set, only ItemImage changes; without it, the
	 * edited profile fields are taken from the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) return;
		data.getStringExtra("CZ");
		String pic_file_name = data.getStringExtra("PIC_FILE_NAME");
		if (pic_file_name != null) {//照片已更新，合成新的头像
			int position = Integer.parseInt(data.getStringExtra("position"));
			HashMap<String, Object> map = new HashMap<String, Object>();
			String fileDir = getFilesDir().getAbsolutePath() + "/";
			File file = new File(fileDir + pic_file_name);
			String name = (String) listItem.get(position).get("NAME");
			// Passes the updated file's lastModified as the server time, so loadImageUrl returns
			// the local YWY_PIC_<name>.jpg path when that file is newer than it, and otherwise
			// downloads the photo again.
			Bitmap bm = BitmapFactory.decodeFile((String) loadImageUrl(false, name, "" + file.lastModified()));
			// The photo is centred on the frame drawable and saved as YWY_PIC_<name>.png; the path
			// that comes back is a String, so getView decodes it as a file.
			map.put("ItemImage", getHCpic(BitmapFactory.decodeResource(getResources(), R.drawable.zhappian_gb), bm, "YWY_PIC_" + name + ".png", 4, 8));
			map.put("NAME", listItem.get(position).get("NAME"));
			map.put("NAME_S", listItem.get(position).get("NAME_S"));
			map.put("XB_S", listItem.get(position).get("XB_S"));
			map.put("BM", listItem.get(position).get("BM"));
			map.put("ZW", listItem.get(position).get("ZW"));
			map.put("ZJ_NO", listItem.get(position).get("ZJ_NO"));
			map.put("ZJ_D", listItem.get(position).get("ZJ_D"));
			map.put("PHONE", listItem.get(position).get("PHONE"));
			map.put("DW", listItem.get(position).get("DW"));
			map.put("DZ", listItem.get(position).get("DZ"));
			map.put("TEL", listItem.get(position).get("TEL"));
			map.put("BZ", listItem.get(position).get("BZ"));
			map.put("NICHENG", listItem.get(position).get("NICHENG"));
			map.put("LA", listItem.get(position).get("LA"));
			map.put("LO", listItem.get(position).get("LO"));
			map.put("USER_LB", listItem.get(position).get("USER_LB"));
			map.put("sp_name", listItem.get(position).get("sp_name"));
			map.put("PICF", listItem.get(position).get("PICF"));
			map.put("XH", listItem.get(position).get("XH"));
			map.put("tm_code", listItem.get(position).get("tm_code"));
			map.put("CODE", listItem.get(position).get("CODE"));
			map.put("GG_BZ", listItem.get(position).get("GG_BZ"));
			map.put("BZJIAGE", listItem.get(position).get("BZJIAGE"));
			map.put("TYPE", listItem.get(position).get("TYPE"));
			map.put("CXLD", listItem.get(position).get("CXLD"));
			map.put("GJSM", listItem.get(position).get("GJSM"));
			map.put("ttcrm_lx", listItem.get(position).get("ttcrm_lx"));
			// Removing and re-inserting at the same index keeps the row order unchanged for the
			// click and phone handlers that index by position.
			listItem.remove(position);
			listItemAdapter.notifyDataSetChanged();
			listItem.add(position, map);
			listItemAdapter.notifyDataSetChanged();
			return;
		}
		//资料已修改，更新该行
		int position = Integer.parseInt(data.getStringExtra("position"));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", listItem.get(position).get("ItemImage"));
		map.put("NAME", listItem.get(position).get("NAME"));
		map.put("NAME_S", data.getStringExtra("NAME_S"));
		map.put("XB_S", data.getStringExtra("XB_S"));
		map.put("BM", data.getStringExtra("BM"));
		map.put("ZW", data.getStringExtra("ZW"));
		map.put("ZJ_NO", data.getStringExtra("ZJ_NO"));
		map.put("PHONE", data.getStringExtra("PHONE"));
		map.put("DW", data.getStringExtra("DW"));
		map.put("DZ", data.getStringExtra("DZ"));
		map.put("TEL", data.getStringExtra("TEL"));
		map.put("BZ", data.getStringExtra("BZ"));
		map.put("NICHENG", data.getStringExtra("NICHENG"));
		map.put("LA", listItem.get(position).get("LA"));
		map.put("LO", listItem.get(position).get("LO"));
		map.put("ZJ_D", listItem.get(position).get("ZJ_D"));
		map.put("PICF", listItem.get(position).get("PICF"));
		map.put("XH", listItem.get(position).get("XH"));
		map.put("USER_LB", listItem.get(position).get("USER_LB"));
		// Rebuilds the title in the same "XH - USER_LB - NAME_S - NICHENG" form that addItem uses,
		// with the edited name and nickname.
		map.put("sp_name", listItem.get(position).get("XH") + " - " + listItem.get(position).get("USER_LB") + " - "
				+ data.getStringExtra("NAME_S") + " - " + data.getStringExtra("NICHENG"));
		map.put("tm_code", "");
		map.put("CODE", listItem.get(position).get("NAME"));
		map.put("GG_BZ", data.getStringExtra("BZ"));
		map.put("BZJIAGE", "");
		map.put("TYPE", "");
		map.put("CXLD", listItem.get(position).get("CXLD"));
		// Same "PHONE - TEL" form as addItem, so the phone column reflects the edit.
		map.put("GJSM", data.getStringExtra("PHONE") + " - " + data.getStringExtra("TEL"));
		map.put("ttcrm_lx", "");
		listItem.remove(position);
		listItemAdapter.notifyDataSetChanged();
		listItem.add(position, map);
		listItemAdapter.notifyDataSetChanged();
	}

/**
 * Inner, non-static adapter, so getView can call the activity's getFilesDir, call_phone and
 * map_show. It reads rows from the list reference passed in, which is the activity's listItem.
 */
public class sp_MyAdapter_spgl extends BaseAdapter { 
				private Context context;                        //运行上下文   
			    private LayoutInflater listContainer;           //视图容器   
			    private int layoutID;                           //自定义布局ID   
			    private String[] flag;                          //每个视图上的值的键
			    private int[] ItemIDs;                          //每个视图上的控件ID
			    private boolean[] hasChecked;                   //每行的选中状态
					private  ArrayList<HashMap<String, Object>> list;  	
			    public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> data,
			            int resource, String[] from, int[] to) {   
			            this.context = context;   
			            listContainer = LayoutInflater.from(context); //创建视图容器，准备加载自定义布局   
			            this.list=data;//取当前数组
			            this.layoutID = resource;   
			            this.flag = from;//每个视图上的值     	           
			            this.ItemIDs =  to;//每个视图上的控件   
			            // Sized from the row count at construction time; rows added later do not
			            // resize it.
			            hasChecked = new boolean[getCount()];   
			        }   
			    /**
			     * Counts rows live from the shared list, so removals done by deleteItem and
			     * onActivityResult show up once the adapter is notified.
			     */
			    @Override   
			    public int getCount() {                //返回数据集条数   
			        return list.size();   
			    }   
			    @Override   
			    public Object getItem(int position) {
			        return 0;   
			    }   
			    @Override   
			    public long getItemId(int position) {
			        return 0;   
			    }   
			      /**
			       * View holder cached in each row view's tag, so findViewById runs only when a
			       * row view is first inflated.
			       */
			      public final class ListItemView {                
			        public ImageView ItemImage;
					public  TextView sp_name,tm_code,ttcrm_lx,CXLD,GJSM,XH,GG_BZ,TYPE,zhiwu;
					public CheckBox check;   
			        public ImageButton edit_ImageButton,map_ImageButton; 
			    }   
				/**
				 * Recycles convertView when one is given; otherwise it inflates the row layout
				 * once and stores its holder in the tag.
				 */
				@Override   
			    public View getView(int position, View convertView, ViewGroup parent) {   
			    	ListItemView listItemView = null;   
			        if(convertView==null) {   //ListView初始创建
			        	listItemView = new ListItemView();               
			        	convertView = listContainer.inflate(R.layout.qd_td_listview_item, null);//这里指定要添加的文档     	           	          
				        //获取文档中的控件
				        listItemView.ItemImage = (ImageView)convertView.findViewById(R.id.ItemImage); 
				        listItemView.sp_name = (TextView)convertView.findViewById(R.id.sp_name); 
				        listItemView.tm_code = (TextView)convertView.findViewById(R.id.tm_code); 
				        listItemView.ttcrm_lx = (TextView)convertView.findViewById(R.id.ttcrm_lx); 
						listItemView.GG_BZ = (TextView)convertView.findViewById(R.id.GG_BZ); 
						listItemView.TYPE = (TextView)convertView.findViewById(R.id.TYPE); 
						listItemView.CXLD = (TextView)convertView.findViewById(R.id.ItemCXLD); 
						listItemView.GJSM = (TextView)convertView.findViewById(R.id.ItemGJSM); 
						listItemView.XH = (TextView)convertView.findViewById(R.id.sp_XH); 
						listItemView.zhiwu = (TextView)convertView.findViewById(R.id.zhiwu); 
						listItemView.edit_ImageButton = (ImageButton)convertView.findViewById(R.id.image_butt);//编辑
						listItemView.map_ImageButton = (ImageButton)convertView.findViewById(R.id.image_butt_map);//地图
                           convertView.setTag(listItemView);
			        }else {   
			            listItemView = (ListItemView)convertView.getTag();   
			        }  
			                //设置文本和图片，然后返回这个视图，用于ListView的显示   
						 String fileDir= getFilesDir().getAbsolutePath()+"/";
						 String filename="YWY_PIC_"+list.get(position).get("NAME")+".jpg";
						 new File(fileDir+filename);
				         	// An Integer ItemImage is used as a resource id; a String path makes
				         	// the cast throw, and the catch then decodes that path as a file.
				         	try {//---------开始设置第一张照片
				         		 listItemView.ItemImage.setBackgroundResource((Integer)list.get(position).get("ItemImage"));// 加载资源图像
				         		} catch (Exception e_first_yyan) {
				         			//不是资源ID，则按文件路径加载
				         			String filename_new=list.get(position).get("ItemImage").toString();
				         			BitmapFactory.Options opts = new BitmapFactory.Options();
				     				// A sample size of 1 decodes the image at full resolution.
				     				opts.inSampleSize = 1;// 从内存不足角度考虑，这里就无所谓了
				         		    Bitmap bm = BitmapFactory.decodeFile(filename_new, opts);
				         		    listItemView.ItemImage.setBackgroundDrawable(new BitmapDrawable(bm));// 加载图像。
				                       }
			               listItemView.sp_name.setText((String) list.get(position).get("sp_name"));
			               listItemView.tm_code.setText((String) list.get(position).get("tm_code")); 
			               listItemView.ttcrm_lx.setText((String) list.get(position).get("ttcrm_lx")); 
			               listItemView.GG_BZ.setText((String) list.get(position).get("GG_BZ")); 
			               listItemView.TYPE.setText((String) list.get(position).get("TYPE")); 
		                   listItemView.CXLD.setText((String) list.get(position).get("CXLD")); 
						   listItemView.GJSM.setText((String) list.get(position).get("GJSM")); 
						   listItemView.XH.setText((String) list.get(position).get("XH")); 
						   listItemView.zhiwu.setText((String) list.get(position).get("ZHIWU")); 
						   //注册监听器
							   	listItemView.GJSM.setOnClickListener(new ImageButton.OnClickListener() { 
							   		 @Override public void onClick(View v) { call_phone(position);}});
							   listItemView.map_ImageButton.setOnClickListener(new ImageButton.OnClickListener() { 
								  @Override public void onClick(View v) { map_show(position);}});						   
						   return convertView;
				}
		} //适配器
		/**
		 * Reads the row's location fields. When LA cannot be parsed as an integer, including an
		 * empty or absent value, it shows the no-location toast.
		 */
		public void  map_show(int position) {
			String ZJ_D=(String) listItem.get(position).get("ZJ_D");
           String NAME_S=(String) listItem.get(position).get("NAME_S");

			String LA=(String) listItem.get(position).get("LA");	
			String LO=(String) listItem.get(position).get("LO");		
               if (LA==null) LA="";			
            try {
            	Integer.parseInt(LA);
			} catch (Exception e) {
				   Toast.makeText( getApplicationContext(),  "无定位数据："+"\n（1）该员工还未登录使用本系统；"+"\n（2）手机定位性能较差；"+"\n（3）连接的WIFI不支持定位。"+"",  Toast.LENGTH_LONG).show(); 
				   Toast.makeText( getApplicationContext(),  "无定位数据："+"\n（1）该员工还未登录使用本系统；"+"\n（2）手机定位性能较差；"+"\n（3）连接的WIFI不支持定位。"+"",  Toast.LENGTH_LONG).show(); 
			} 		
		}
		
    /**
     * Modal message box: it cannot be cancelled with Back, and its OK button only dismisses it.
     */
    public void showAlert(String res) {//错误信息提示框   
	   AlertDialog.Builder builder = new AlertDialog.Builder(ListView_wdxj_send_dbsy_Activity.this); 
       builder.setMessage(res) 
			.setCancelable(false) 
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){ 
				public void onClick(DialogInterface dialog, int id) { 
				              } 
			   }); 
       AlertDialog alert = builder.create(); 
       alert.show();  }  
  /**
   * Returns the value after "&zd_n=" up to the next '&', or null if the field is absent. For
   * example, with line "&NAME=a1&TIME=900" and zd_n "TIME", pos points at "&TIME=" and the skip of
   * length+2 covers '&' and '=', leaving "900", which is trimmed because no '&' follows. A field
   * that starts a line without a leading '&' is not found.
   */
  public String get_zd (String line,String zd_n) {
		   int  pos=line.indexOf("&"+zd_n+"=");
		   if (pos<0) return null;
		      String jg = line.substring(pos+  (zd_n.length() +2));
			   pos=jg.indexOf("&");
			   if (pos>=0)   jg = jg.substring(0,pos);
			   else jg=jg.trim();
		   return jg;
	   }
	
	/**
	 * Back with no key repeat finishes the activity, and the method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
        	ListView_wdxj_send_dbsy_Activity.this.finish();
	            }
	            return false;
	        }

   /**
    * Downloads a URL and decodes it to a Bitmap; it returns null on IOException or when the stream
    * cannot be decoded.
    */
   public Bitmap returnBitMap(final String url_purl) { 
	     Bitmap bitmap = null; 
		                    try {
	                      URL myFileUrl = new URL(url_purl);
	                      HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection(); 
	                      conn.setDoInput(true); 
		                   conn.connect(); 
			                   InputStream is = conn.getInputStream(); 
				                bitmap = BitmapFactory.decodeStream(is);  
					              is.close(); 
						} catch (IOException e) {  e.printStackTrace(); }  return bitmap;   } 
	

    /**
     * Returns either the local file path of YWY_PIC_<no>.jpg or the Integer id of the default
     * drawable when the download fails. The parameter net_ok is not read.
     */
    public Object loadImageUrl( boolean net_ok,String no,String time) {
		String filename="YWY_PIC_"+no+".jpg";	
		     SharedPreferences setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
		     String user_name=setting.getString("user_name", "");
		     String code=setting.getString("code", "");
		    if (code==null) code=""	;
			// A code longer than four characters becomes a sub-folder of /zzb/pic/. For example,
			// "ab12345" gives ".../zzb/pic/ab12345/YWY_PIC_<no>.jpg", while "ab" gives
			// ".../zzb/pic/YWY_PIC_<no>.jpg".
			if (code.length()>4) code=code+"/";
	   		
	   		 String url_g= config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zzb/pic/"+code+"YWY_PIC_"+no+".jpg";  
	   		String fileDir_= getFilesDir().getAbsolutePath()+"/";
		 String filename_= "YWY_PIC_"+no+".jpg";		
		   File file=new File(fileDir_+filename_);
		// lastModified is 0 for a missing file. Long.parseLong runs only when the file exists and
		// sits outside the try, so a non-numeric time then throws to the caller instead of
		// returning the default drawable.
		long file_tim=file.lastModified();
		//本地文件比服务器上的新，直接使用
		if ( file.isFile() && file.exists() &&  Long.parseLong(time)<file_tim ) return fileDir_+filename_;
			FileOutputStream fos=null;
			InputStream is = null;
		    HttpURLConnection conn =null;
   		try {
			 conn = (HttpURLConnection) new URL(url_g).openConnection();
			conn.setDoInput(true);
			 conn.connect();
			  is = conn.getInputStream();
			// openFileOutput writes into the same getFilesDir directory used for fileDir_, so the
			// returned path points at the file written here; the file is created before any byte
			// arrives.
			fos = openFileOutput(filename,Activity.MODE_PRIVATE);//创建文件
		 	byte[] buffer=new byte[2048];
		 	int redn=-1;
	      while(true){
	       redn=is.read(buffer);//读到结束标志，   break;
	       if(redn<0) break;              
	       fos.write(buffer,0,redn);
	      }
	     	 fos.flush();	       	
		} catch (Exception e) {
			// Any download or write failure returns the default drawable id; the finally block
			// still closes the stream, the file and the connection.
			return R.drawable.wuzhaop;
		} finally{
				 if (fos!=null) {
			   try {
				      fos.close();//关闭文件			
			} catch (IOException e) { }
				 }
		    if(is!=null) {
		     try {            	
		    	 is.close();
			} catch (IOException e) {		}
		    }if(conn!=null) { conn.disconnect();   }				
		   } return fileDir_+filename_;
		} 							

        public void  call_phone( int position) {   
    	 // No number shows a toast. Without CALL_PHONE it only requests the permission with
    	 // request code 5 and does not dial, so the user must tap again. With the permission,
    	 // ACTION_CALL dials directly.
    	 String phone_no = (String)listItem.get(position).get("PHONE");//点击他，则打电话
 		if (phone_no==null || "".equals(phone_no)){
 			Toast.makeText(this, "没有电话号码!",Toast.LENGTH_SHORT).show();   return;
 		   	}
	   		if( ContextCompat.checkSelfPermission(this, mpermission[0] ) != PackageManager.PERMISSION_GRANTED ) {
	ActivityCompat.requestPermissions(this,mpermission,5 );			}
	   		else {//开始拨号
	   		String uri = "tel:" + phone_no;
	        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(uri));
	        startActivity(intent);    } 
        }
        
      /**
       * Shows one of two alerts: granted, asking the user to tap the number again, or refused.
       */
      @Override      
	   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){      
	       int i=0;
	            // i reaches grantResults.length only if every entry was granted. An empty array
	            // takes the refused branch.
	            for( i = 0; i < grantResults.length; i++) {     
	                if( grantResults[i] != PackageManager.PERMISSION_GRANTED ) {     
	                //如果没有授权，进行提示      
	                    break;    }     }
	        if( grantResults.length > 0 && i >= grantResults.length ) {       
	              showAlert("已授权，再次点号码，拨打电话"); }
	        else {  showAlert("拒绝权限:无法通过本app直接拨打电话。");    }   }      
        
 	   /**
 	    * Draws pic_bm_jm centred on pic_bmi and saves the result as a PNG named PIC_FILE_NAME in the
 	    * app's files directory.
 	    */
 	   public Object getHCpic(Bitmap pic_bmi,Bitmap pic_bm_jm,String PIC_FILE_NAME, int wid_add, int high_add) {//pic_bmi:底图，pic_bm_jm:人头照片
 		   // Example offsets: a 200x260 frame with a 120x160 photo gives left 40 and top 50, and a
 		   // photo larger than the frame gets negative offsets and is clipped by the canvas. The
 		   // frame is copied as a mutable ARGB_8888 bitmap because a Canvas can only draw into a
 		   // mutable bitmap. The path is returned even when an exception or a failed compress
 		   // means nothing was written.
 		   String fileDir= getFilesDir().getAbsolutePath()+"/";
           File file=new File(fileDir+PIC_FILE_NAME);
		   FileOutputStream fos=null;
     	try {
     	    Bitmap rawPic = pic_bmi.copy(Bitmap.Config.ARGB_8888, true);
     		Canvas c = new Canvas(rawPic);
     		// 获得图片的宽高
     		int width = pic_bmi.getWidth();
     		int height = pic_bmi.getHeight();
     		int jmW=pic_bm_jm.getWidth();
     		int jmH=pic_bm_jm.getHeight();
     		int left=(width-jmW)/2	    ;
     		int top=(height-jmH)/2	    ;
     		c.drawBitmap(pic_bm_jm, left, top, null); // 左， 上
     		c.save();
     		c.restore();
     	      	Bitmap2Bytes(rawPic); 
     	      	 fos = openFileOutput(PIC_FILE_NAME,Activity.MODE_PRIVATE);//创建文件
     		     // PNG is lossless, so the quality value 100 has no effect on the output; flush
     		     // runs only when compress reports success.
     		     boolean c_to_f=  rawPic.compress(Bitmap.CompressFormat.PNG, 100, fos);
     			       	 if (c_to_f) {    
     			       		fos.flush();
     			        	 }
     		     } catch (Exception e) {
     		;}
     	 finally {
  	    	 if (fos!=null) {
  		   try {
  			  	  fos.close();//关闭文件			
  		}
  		catch (IOException e) {
  		} }
  			//======保存合成之后的图片
  		} return fileDir+PIC_FILE_NAME;
        }
   		 
   		  /**
   		   * Encodes the bitmap as PNG into an in-memory byte array.
   		   */
   		  private byte[] Bitmap2Bytes(android.graphics.Bitmap bm) {
      		ByteArrayOutputStream baos = new ByteArrayOutputStream();
      		bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos);
      		return baos.toByteArray();
      	}

}
