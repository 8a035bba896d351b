/*
 * Lists a person's subordinate staff fetched from the server and, for a tapped row, either opens
 * list_qingjia_Activity for that person or starts a new instance of this activity listing that
 * person's own subordinates. onCreate reads the intent extras, then get_addItem runs the request
 * on a worker thread, stores the reply in the shared field result, pre-downloads row photos and
 * posts a code to zzb_Handler on the main thread. The handler calls addItem, which parses result
 * line by line with get_zd into HashMaps in listItem and binds them through the inner adapter
 * sp_MyAdapter_spgl. onActivityResult rebuilds one row in place, and call_phone with
 * onRequestPermissionsResult dials the number of a row.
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
import android.graphics.drawable.Drawable;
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

public class ListView_wdxj_qjview_Activity extends Activity
{
	/**
	 * Passed on unchanged to list_qingjia_Activity as the "from" extra; becomes empty when the
	 * intent has none.
	 */
	String from;
	/**
	 * Created in onCreate on the main thread, so messages sent from the worker thread in
	 * get_addItem are handled on the UI thread, where views may be touched.
	 */
	private Handler zzb_Handler;
	
	/**
	 * Shown while the request runs and hidden by the handler after any message, whatever its code.
	 */
	private ProgressBar pb;
	
	private int dqdq_no=0,ceng=1;
	private TextView msg_alert;
	private ListView list;
	/**
	 * Row data shared with the adapter by reference, so edits made through listItem are seen after
	 * notifyDataSetChanged. It stays null until the first addItem, which is why addItem checks it
	 * before clearing.
	 */
	private ArrayList<HashMap<String, Object>> listItem=null;
	private sp_MyAdapter_spgl listItemAdapter;
	private String caozuo_flag="";//1：新增审批；2:审批；3：审批查看；4：审批查看撤消；
	
	/**
	 * Sent as P_NAME in the request and empty when the intent has no p_name; a row tap overwrites
	 * it with that row's NAME so the dialog buttons can pass it on.
	 */
	private String YWY_NAME="";
	/**
	 * NAME_S of the last tapped row, forwarded as ywy_name_s.
	 */
	private String m_NAME_S="";
	
	
	private int iiii=0;
	
	/**
	 * QSRQ and ZZRQ come from the intent and are forwarded unchanged to both screens the row
	 * dialog can open; they stay null if the extras are absent.
	 */
	private String QSRQ="";
	private String ZZRQ="";
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is called next; requesting a
        // window feature after the content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        setContentView(R.layout.tdgl_listview_activity);
        
        config.err_program = "ListView_wdxj_qjview_Activity.java";//错误提示
        // Pads the root content view by the system bar insets so the title bar and list are not
        // drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(android.R.id.content),
                (v, windowInsets) -> {
                    Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return windowInsets;
                });
        
  		Button btnback = (Button) findViewById(R.id.title_left);
  		btnback.setOnClickListener(new View.OnClickListener(){  
  					@Override  
  					public void onClick(View v)  {
  						finish();  
  					}  
  		});
  		
  		Button title_center = (Button) findViewById(R.id.title_center);
  		title_center.setText("选择人");  		
  		
  		Button title_right = (Button) findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);
  		
		caozuo_flag=this.getIntent().getStringExtra("form");
        
		QSRQ=this.getIntent().getStringExtra("QSRQ");
		ZZRQ=this.getIntent().getStringExtra("ZZRQ");
		from=this.getIntent().getStringExtra("from"); if(from==null) from="";
		this.YWY_NAME=this.getIntent().getStringExtra("p_name"); //区分特定员工
		if(this.YWY_NAME==null) this.YWY_NAME="";
        
        msg_alert=(TextView)findViewById(R.id.msg_alert);
		
		// Text shown when the worker thread ends with code 3.
		err_msg=getString(R.string.net_err).toString();
		
		
        pb = (ProgressBar)findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        
        // Dispatches on what: 1 rebuilds the list from result, 2 shows the server's reply text,
        // and 3 shows err_msg. Exceptions thrown by showAlert are swallowed, for example when the
        // window can no longer show a dialog.
        zzb_Handler=new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what==1){
					// addItem checks the "ok:" prefix again itself, so it can also be called on
					// its own.
					addItem();
				}//if (msg.what==1)
				else{//msg.what!=1
					
					if (msg.what==2){//有信息
						try {
							showAlert(result);
						} catch (Exception e) {
						}
						
					}else{
						if (msg.what==3){//网络错误
							try {
								showAlert(err_msg);
							} catch (Exception e) {
							}
						}
					}
				}
				//处理结束，隐藏进度条
				pb.setVisibility(View.GONE);

				return true;
			}
        	
        });
        
			// Loads only once per creation; drilling down starts a new instance of this activity
			// instead of reloading this one.
			get_addItem();
			
    }
    
    String err_msg="";
    /**
     * Written by the worker thread before it posts its message, and read on the main thread only
     * when that message is handled.
     */
    String result="";
    /**
     * Shows the progress bar, then fetches the list off the main thread, since network I/O is not
     * allowed on the main thread.
     */
    private void get_addItem()
    {
		pb.setVisibility(View.VISIBLE);
		
    	
    	final String qr_class = "LIST_WDXJ";
    	
    	Thread thread = new Thread() {
			@Override
			public void run() {
				// The session token is read from SETTING_PREF and is empty if it was never stored.
				SharedPreferences AccessPreferences = getApplicationContext().getSharedPreferences(
						"SETTING_PREF", MODE_MULTI_PROCESS);//SharedPreferences的类型类似Hashmap<String,Object>,即Key/Value
				String Msession = AccessPreferences.getString("Msession", "");
				
				// The query carries the session, the CZ command and the person whose subordinates
				// are wanted; the POST body is empty.
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession
						+ "&CZ=" + qr_class+"&P_NAME="+ListView_wdxj_qjview_Activity.this.YWY_NAME;
				Message m=new Message();
				try{
					result = config.httpPOST(url, "");
					
					// A reply starting with "ok:" is a list, with rows separated by newlines and
					// fields given as &KEY=value pairs; any other reply is treated as a message
					// for the user.
					if(result.startsWith("ok:")){
						// Photos for rows with PICF "1" are downloaded here on the worker thread.
						// addItem calls loadImageUrl again for the same rows, and that call reuses
						// the file written here when the file is newer than TIME. A failure on one
						// row is ignored so the other rows still load.
						StringTokenizer picst = new StringTokenizer(result, "\n");
						while (picst.hasMoreTokens()) {
							String picrow = picst.nextToken();
							try {
								if(picrow.indexOf("&NAME=") >= 0 && "1".equals(get_zd(picrow,"PICF")))
									loadImageUrl(false, get_zd(picrow,"NAME"), get_zd(picrow,"TIME"));
							} catch (Exception pe) {
							}
						}
						m.what=1;
					}else{//有异常信息
						m.what=2;
					}
				}catch(Exception e)
				{
					// Reached when httpPOST throws, or returns null so that startsWith fails; the
					// user then sees the fixed network error text, not the exception.
					m.what=3;
				}
				zzb_Handler.sendMessage(m); //执行Handler
				
			}//public void run()
		};//Thread
		thread.start();
		
    }//private void get_addItem()
    
    
    
    
  //删除所有行
  	private void deleteItem()
  	{
  		// Removes rows from the end one at a time and notifies the adapter after each removal, so
  		// its count keeps pace with listItem.
  		int ii=listItem.size();
  		while(ii>0){
  			listItem.remove(ii-1);
  			listItemAdapter.notifyDataSetChanged();  
  			
  			ii=listItem.size();
  		}
  	}
  	
  	/**
  	 * Runs on the main thread from the handler. It clears the old rows, rebuilds listItem from
  	 * result, and creates a new adapter and a new click listener on every call.
  	 */
  	private void addItem()
  	{
  		if (listItem!=null)
  			deleteItem();
  		try {
  			// A reply that is not a list is shown, and the list is left empty.
  			if(!result.startsWith("ok:")) {
  				try {
  					showAlert(result);
  				} catch (Exception ee) {
  				}
  				return;
  			}
  			
 			StringTokenizer rowst = new StringTokenizer(result, "\n");//按行分割
 			
 			list = (ListView) findViewById(R.id.ListView01);		        
 			listItem = new ArrayList<HashMap<String, Object>>();
 			int i=0;
 			
 			while (rowst.hasMoreTokens()) {
				
	        	String rowstr = rowst.nextToken();
 				
				// Only lines containing &NAME= become rows; other lines, such as a bare status
				// line, are skipped. Fields missing from a line come back from get_zd as null.
				if(rowstr.indexOf("&NAME=") >= 0){//有效数据
					String NAME = "" ;
			        String ZC_D=""; //注册地
			        String ZJ_D="";//最近登录地
			        String XL_Z="";//相邻上一个(同时间）最近的座标点
			        String XL_Y="";//相邻下一个(同时间）最近的座标点
			        String XL_QY="";//相邻前一个(同时间）最近的座标点
			        String XL_N="";//相邻后一个(同时间）最近的座标点
			        String XL_QN="";//相邻前2个（同时间）最近的座标点
			        String LA="";
			        String LO="";
					NAME=get_zd(rowstr,"NAME");
					String USER_LB=get_zd(rowstr,"USER_LB");
					ZC_D=get_zd(rowstr,"ZC_D");//注册地
					ZJ_D=get_zd(rowstr,"ZJ_D");//最近登录地
					XL_Z=get_zd(rowstr,"XL_Z");//相邻上一个(同时间）最近的座标点
					XL_Y=get_zd(rowstr,"XL_Y");//相邻下一个(同时间）最近的座标点
					XL_QY=get_zd(rowstr,"XL_QY");//相邻前一个(同时间）最近的座标点
					XL_N=get_zd(rowstr,"XL_N");//相邻后一个(同时间）最近的座标点
					XL_QN=get_zd(rowstr,"XL_QN");//相邻前2个（同时间）最近的座标点
					 LA=get_zd(rowstr,"LA");//座标纬线
					 LO=get_zd(rowstr,"LO");//座标经线
					String WDWZ=get_zd(rowstr,"WDWZ");if(WDWZ==null) WDWZ="";
					// A WDWZ shorter than two characters, including a missing or empty one, is
					// replaced by the placeholder text.
					if(WDWZ.length()<2) WDWZ="无定位地址";					
					
					String TIME=get_zd(rowstr,"TIME");//最近登录的简单时间
					String PICF=get_zd(rowstr,"PICF");//1有图片
					
					String NAME_S=get_zd(rowstr,"NAME_S");//名字
					String XB_S=get_zd(rowstr,"XB_S");//性别：男女
					String BM=get_zd(rowstr,"BM");//部门
					String ZW=get_zd(rowstr,"ZW");//职务
					String ZJ_NO=get_zd(rowstr,"ZJ_NO");//证件号码
					String PHONE=get_zd(rowstr,"PHONE");//手机电话
					String DW=get_zd(rowstr,"DW");//单位
					String DZ=get_zd(rowstr,"DZ");//地址
					String TEL=get_zd(rowstr,"TEL");//办公电话
					String BZ=get_zd(rowstr,"BZ");
					String NICHENG=get_zd(rowstr,"NICHENG");//昵称
					                     
                    HashMap<String,Object>map = new HashMap<String,Object>();
                    
                    // With PICF "1" the map holds what loadImageUrl returns: a local path as a
                    // String, or a drawable id if the download threw. Otherwise it holds the
                    // default drawable id. getView depends on this mix, setting an Integer as a
                    // resource and decoding a String as a file.
                    if(PICF.equals("1"))
                    	map.put("ItemImage",loadImageUrl(false, NAME,TIME));
                    else
                          map.put("ItemImage",R.drawable.wuzhaop_n);
                      map.put("NAME", NAME);
                      map.put("USER_LB", USER_LB);
                      map.put("ZJ_D", ZJ_D);
                      map.put("WDWZ", WDWZ);
                     
                      map.put("NAME_S", NAME_S);
                      map.put("XB_S", XB_S);
                      map.put("BM", BM);
                      map.put("ZW", ZW);
                      map.put("ZJ_NO", ZJ_NO);
                      map.put("PHONE", PHONE);
                      map.put("DW", DW);
                      map.put("DZ", DZ);
                      map.put("TEL", TEL);
                      map.put("BZ", BZ);
                      map.put("NICHENG", NICHENG);
                      map.put("LA", LA);
                      map.put("LO", LO);
                       // i counts only valid rows, so XH and the number at the start of sp_name
                       // run 1, 2, 3 in display order. For example, the second valid row with
                       // USER_LB A, NAME_S B and NICHENG C gets "2 - A - B - C".
                       i=i+1;
  						map.put("sp_name",""+i+" - "+USER_LB+" - "+NAME_S+" - "+NICHENG);
  						
  						map.put("PICF", PICF);//1有图片
  						
                      	map.put("XH", i+""); 
                      	
                      	// Placeholder keys are kept so that every row has the same key set, which
                      	// onActivityResult copies when it replaces a row.
                      	map.put("tm_code", ""); 
                      	map.put("CODE", NAME); 
                      	map.put("ZHIWU", BM+" - "+ZW); 
                      	
    					map.put("GG_BZ", BZ);
    					map.put("BZJIAGE", "");
    					map.put("TYPE", "");
    					map.put("CXLD", ZJ_D+" - "+WDWZ);
    					map.put("GJSM", PHONE+" - "+TEL);
    					map.put("ttcrm_lx", "");
    					
                      listItem.add(map);  
	                 
				}//有效数据

            }//while
            // i stays 0 when no line had &NAME=, so the user is told there are no subordinates;
            // the empty adapter is still attached.
            if(i<=0){
            	showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.vendor.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
            }
            // The adapter stores the layout, key and id arrays, but its getView inflates
            // qd_td_listview_item and binds fixed keys to fixed ids itself, so changing these
            // arrays alone does not change what is shown.
            listItemAdapter = new sp_MyAdapter_spgl(this, listItem,//数据源
				 				R.layout.qd_td_listview_item,//ListItem的XML实现
						 		//动态数组与ImageItem对应的子项        
							 	new String[] {"ItemImage","sp_name","tm_code","ttcrm_lx","CXLD","GJSM", "XH", "GG_BZ","TYPE","ZHIWU"},
						 		//ImageItem的XML文件里面的控件ID        
							 	new int[] {R.id.ItemImage,R.id.sp_name,R.id.tm_code,R.id.ttcrm_lx,R.id.ItemCXLD,R.id.ItemGJSM, R.id.sp_XH,R.id.GG_BZ,R.id.TYPE,R.id.zhiwu}
							 	);         
            	        
            list.setAdapter(listItemAdapter); 
            
			// A tap records the row's NAME and NAME_S, then lets the user either open
			// list_qingjia_Activity for that person or list that person's subordinates.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> AdapterView,View view,int position, long id)
				{
					// These are stored in fields so the dialog button handlers can read them after
					// this method returns; each later tap overwrites them.
					ListView_wdxj_qjview_Activity.this.YWY_NAME=listItem.get(position).get("NAME").toString();
					ListView_wdxj_qjview_Activity.this.m_NAME_S=listItem.get(position).get("NAME_S").toString();
	  				
	  				
	  				new AlertDialog.Builder(ListView_wdxj_qjview_Activity.this).setTitle("请选择").setMessage("《选此人》：就看本人\n\n《列下级》：看他的下级员工").setPositiveButton("选此人",new DialogInterface.OnClickListener(){
				    	//相当于javascript，button的onclick事件
						public void onClick(DialogInterface dialog, int whichButton){
							
							Intent intent=new Intent();			 
							intent.setClass(ListView_wdxj_qjview_Activity.this, list_qingjia_Activity.class);
							intent.putExtra("QSRQ", ListView_wdxj_qjview_Activity.this.QSRQ);
							intent.putExtra("ZZRQ", ListView_wdxj_qjview_Activity.this.ZZRQ);
							
							// _lb is sent empty, and from is passed through as received.
							intent.putExtra("_lb","");
							intent.putExtra("from",from);
							intent.putExtra("ywy_name",ListView_wdxj_qjview_Activity.this.YWY_NAME);
							intent.putExtra("ywy_name_s",ListView_wdxj_qjview_Activity.this.m_NAME_S);
							startActivity(intent);
							
						}})
	   					   .setNegativeButton("列下级",new DialogInterface.OnClickListener(){
				    	//相当于javascript，button的onclick事件
						public void onClick(DialogInterface dialog, int whichButton){
	   						
							Intent intent=new Intent();			 
							// Drilling down starts this same activity with p_name set. Going back
							// finishes the child and returns to the previous level with its list
							// intact. from is not forwarded, so it is empty at the child level.
							intent.setClass(ListView_wdxj_qjview_Activity.this, ListView_wdxj_qjview_Activity.class);
							
							intent.putExtra("p_name",ListView_wdxj_qjview_Activity.this.YWY_NAME);
							
							intent.putExtra("QSRQ", ListView_wdxj_qjview_Activity.this.QSRQ);
							intent.putExtra("ZZRQ", ListView_wdxj_qjview_Activity.this.ZZRQ);
							
							startActivity(intent);
						}//public void onClick(DialogInterface dialog, int whichButton)
	   					   }).create().show(); 
					
					
				}
	        });

 		} catch (Exception e) {
 			try {
				// Any exception while parsing or binding is shown as its toString between
				// asterisks.
				showAlert("***"+e+"***");
	        } 
	        catch (Exception ee) {
	        }
 		}//try
  	}//private void addItem()
    
     
    /**
     * Replaces the row at the returned position in place; a result that is not RESULT_OK is
     * ignored. With PIC_FILE_NAME present, the row keeps its data and gets a new composited photo.
     * Without it, the text fields come from the result extras, while the image, coordinates and
     * ZJ_D are kept from the old row.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	if (resultCode != RESULT_OK){
			return;
		}//end if (resultCode == RESULT_OK){
    	
			data.getStringExtra("CZ");
			String PIC_FILE_NAME = data.getStringExtra("PIC_FILE_NAME");

			if (PIC_FILE_NAME!=null) {//有修改图片
				
				// position arrives as a String extra and is parsed; a missing or non-numeric value
				// throws NumberFormatException.
				int position = Integer.parseInt(data.getStringExtra("position"));
				HashMap<String, Object>map = new HashMap<String, Object>();	
				String DirectoryName=getFilesDir().getAbsolutePath()+"/";
			     File file=new File(DirectoryName+PIC_FILE_NAME); 
			     String NAME=(String)listItem.get(position).get("NAME");
			     
			     // The freshness time passed is the lastModified of PIC_FILE_NAME, which is 0 if
			     // that file is missing. loadImageUrl downloads when its own YWY_PIC_ file is not
			     // newer than that time, and the path it returns is decoded into photo.
			     Bitmap photo = BitmapFactory.decodeFile(  (String)loadImageUrl(false,NAME,(file.lastModified()+"")));
			     
			     
			     Bitmap zhappian_gb =BitmapFactory.decodeResource(getResources(), R.drawable.zhappian_gb);
			     
			     // The photo is drawn centered over the zhappian_gb background and saved as
			     // YWY_PIC_<NAME>.png. The row stores that path, which getView decodes as a file.
			     map.put("ItemImage",getHCpic(zhappian_gb,photo,"YWY_PIC_"+NAME+".png",4,8));
				 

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
					
					// Removing and then adding at the same index keeps the row in its place;
					// notifying after each change keeps the adapter count in step with listItem.
					listItem.remove(position); 
					  
					listItemAdapter.notifyDataSetChanged();
					listItem.add(position, map);
					listItemAdapter.notifyDataSetChanged();   
			    return;  
				
		 }//if (PIC_FILE_NAME!=null)
			
			int position = Integer.parseInt(data.getStringExtra("position"));
			HashMap<String, Object>map = new HashMap<String, Object>();			     
						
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
            // sp_name is rebuilt from the old XH and USER_LB with the new NAME_S and NICHENG, in
            // the same format addItem uses.
            map.put("sp_name", listItem.get(position).get("XH")+" - "
            		+listItem.get(position).get("USER_LB")+" - "
            		+data.getStringExtra("NAME_S")
            		+" - "+data.getStringExtra("NICHENG"));	
            
			map.put("tm_code", "");			 
			map.put("CODE", listItem.get(position).get("NAME"));
			
			map.put("GG_BZ", data.getStringExtra("BZ"));
			map.put("BZJIAGE", "");
			map.put("TYPE", "");
			map.put("CXLD", listItem.get(position).get("CXLD"));
			// GJSM is rebuilt from the returned PHONE and TEL in the "PHONE - TEL" form that
			// addItem builds.
			map.put("GJSM", data.getStringExtra("PHONE")+" - "+data.getStringExtra("TEL"));
			map.put("ttcrm_lx", "");
			
			listItem.remove(position); 
			  
			listItemAdapter.notifyDataSetChanged();
			listItem.add(position, map);
			listItemAdapter.notifyDataSetChanged();       
    	
    }	    
	
	/**
	 * Checks whether the row's LA parses as a whole int. If it does, a toast with fixed text is
	 * shown; if not, a toast lists reasons why location data may be missing. A decimal LA such as
	 * "30.5" fails parseInt and takes the no-location path.
	 */
	public void map_show(int position){
		       	
		String ZJ_D=(String) listItem.get(position).get("ZJ_D");//最近登录地
		String NAME_S=(String) listItem.get(position).get("NAME_S");//名字
		
        String LA=(String) listItem.get(position).get("LA");//座标纬线
        String LO=(String) listItem.get(position).get("LO");//座标经线
        
        // A null LA becomes "", which parseInt rejects, so it takes the no-location path.
        if(LA==null) LA="";
        try{
        	Integer.parseInt(LA);
        	
        	Toast.makeText(getApplicationContext(), "baidu.map_qd_view_Overlay", Toast.LENGTH_LONG).show();
        }catch(Exception e){
        	
        	Toast.makeText(getApplicationContext(), "无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。", Toast.LENGTH_LONG).show();
        	
        	Toast.makeText(getApplicationContext(), "无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。", Toast.LENGTH_LONG).show();
        	return;
        }
        
	}
	
	 /**
	  * Shows a dialog that cannot be cancelled, with one button that only dismisses it. It must
	  * run on the main thread while the activity's window is still valid.
	  */
	 public void showAlert(String Msg){  
	        AlertDialog.Builder builder =new AlertDialog.Builder(this);    
	        builder.setMessage(Msg)    
	        			.setCancelable(false)    
	        			.setPositiveButton("确定", new DialogInterface.OnClickListener() {   
	        				public void onClick(DialogInterface dialog, int i) {      
	        					}    
	        			});    
	        AlertDialog alert = builder.create();       
	        alert.show();
	 }	    
	 
	/**
	 * Finds "&name=" and returns the text up to the next &, or the trimmed rest of the line for
	 * the last field; returns null when the key is absent. For example, rowstr
	 * "ok:&NAME=a1&TIME=99" with zd_name TIME finds "&TIME=", skips 4+2 characters and returns
	 * "99". The = in the search keeps NAME from matching NAME_S. A value cannot itself contain &.
	 */
	public String get_zd(String rowstr,String zd_name){
    	String m_zd=rowstr;//行数据：AAA&BBB&CCC&...
    	String value=null;
        	
        int pos=m_zd.indexOf("&"+zd_name+"=");//查询某字段
        if (pos<0)
       	 return null;
        
        m_zd=m_zd.substring(pos+zd_name.length()+2);
        pos=m_zd.indexOf("&");
        
        if(pos>=0)        	
        	value=m_zd.substring(0,pos);
        else
        	value=m_zd.trim();
        
        return value;
        
    }
	
	/**
	 * Back pressed without auto-repeat finishes the activity; every key, Back included, is
	 * reported as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK，同时没有重复
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish(); 
		}
		return false;
	}	
	
	 

	 /**
	  * Adapter over the same list object as listItem. getView inflates a row with a ListItemView
	  * holder cached in the view's tag, and sends phone and map taps back to the activity by row
	  * index.
	  */
	 public class sp_MyAdapter_spgl extends BaseAdapter {
	 	private boolean[] hasChecked;//记录所有复选框是否被勾选
	 	private ArrayList<HashMap<String, Object>> list;
	 	private Context context;
	  	private int[] ItemIDs;
	  	private int layoutID;
	  	private String[] flag;
	  	private LayoutInflater listContainer;

	 public sp_MyAdapter_spgl(Context context,ArrayList<HashMap<String,Object>> list,int layoutID,String[] flag,int[] ItemIDs){   
				super();   
				  this.context = context;   
				  listContainer = LayoutInflater.from(context);   
				  this.list = list;   
				  this.layoutID = layoutID;   
				  this.flag = flag;  
				  this.ItemIDs = ItemIDs;  
				  hasChecked= new boolean[getCount()];   
			}  	 	

	 		@Override  
	 		public int getCount() {    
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
	 		 * selectID is the row position. Views are recycled: a row is inflated only when
	 		 * convertView is null, otherwise the holder from its tag is reused, so every field has
	 		 * to be set again here.
	 		 */
	 		public View getView(final int selectID, View convertView, ViewGroup parent){   
	 			ListItemView listItemView = null;    
	 			if (convertView == null) {    
	 				listItemView = new ListItemView();    
	 				convertView = listContainer.inflate(R.layout.qd_td_listview_item, null);    
	 				listItemView.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
	 				listItemView.sp_name = (TextView) convertView.findViewById(R.id.sp_name);
	 				listItemView.tm_code = (TextView) convertView.findViewById(R.id.tm_code);
	 				
	 				listItemView.ttcrm_lx = (TextView) convertView.findViewById(R.id.ttcrm_lx);
					
	 				listItemView.GG_BZ = (TextView) convertView.findViewById(R.id.GG_BZ);
					listItemView.TYPE = (TextView) convertView.findViewById(R.id.TYPE);
					
					listItemView.CXLD=(TextView) convertView.findViewById(R.id.ItemCXLD);     
					listItemView.GJSM=(TextView) convertView.findViewById(R.id.ItemGJSM);
					listItemView.XH = (TextView) convertView.findViewById(R.id.sp_XH);
					listItemView.zhiwu = (TextView) convertView.findViewById(R.id.zhiwu);
					
					listItemView.edit_ImageButton = (ImageButton) convertView.findViewById(R.id.image_butt);
					listItemView.map_ImageButton = (ImageButton) convertView.findViewById(R.id.image_butt_map);
	 				// 设置控件集到convertView   
	 				convertView.setTag(listItemView);
	 			}else {
        	        	listItemView = (ListItemView) convertView.getTag();//获取与该View关联在一起的数据
        	        	
	        	    }
	          	 String DirectoryName=getFilesDir().getAbsolutePath()+"/";
                 String qyname="YWY_PIC_"+list.get(selectID).get("NAME")+".jpg";
    	                 File file=new File(DirectoryName+qyname);   
    	              
    	         Bitmap headImage = null; 
     	 		 
     	 		try {
     	 			// ItemImage holds either an Integer drawable id or a String file path. The
     	 			// cast to int throws ClassCastException for a path, and the catch then decodes
     	 			// the file instead. inSampleSize 1 decodes it at full size.
     	 			listItemView.ItemImage.setBackgroundResource( (int) list.get(selectID).get("ItemImage"));//设置图片
                     } 
     	 		catch(Exception e) {
     	 		 
     				 String uri_str = list.get(selectID).get("ItemImage").toString();
    		  	      BitmapFactory.Options opts = new BitmapFactory.Options();
    		  	      opts.inSampleSize=1;
    		  	      headImage = BitmapFactory.decodeFile(uri_str,opts);//Bitmap
    		  	      Drawable d = new BitmapDrawable(headImage);
    					listItemView.ItemImage.setBackgroundDrawable(d);
                                }

                                                                        
    			             listItemView.sp_name.setText((String)  list.get(selectID).get("sp_name"));//名称
    			             listItemView.tm_code.setText((String)  list.get(selectID).get("tm_code"));
    			             listItemView.ttcrm_lx.setText((String)  list.get(selectID).get("ttcrm_lx"));
    			             listItemView.GG_BZ.setText((String)  list.get(selectID).get("GG_BZ"));
    			             listItemView.TYPE.setText((String)  list.get(selectID).get("TYPE"));
    			             listItemView.CXLD.setText((String)  list.get(selectID).get("CXLD"));
    			             listItemView.GJSM.setText((String)  list.get(selectID).get("GJSM"));
    			             listItemView.XH.setText((String)  list.get(selectID).get("XH"));//序号
    			             
    			             listItemView.zhiwu.setText((String)  list.get(selectID).get("ZHIWU"));
       		               
    			             // Listeners are set again on every bind, so a recycled view dials or
    			             // maps its current row rather than the row it was first created for.
    			             listItemView.GJSM.setOnClickListener(new View.OnClickListener() {    
    			            	 public void onClick(View v) {    
    			            		 call_phone(selectID);
    			            	 }    
    			            	 });
    			             
    			             listItemView.map_ImageButton.setOnClickListener(new View.OnClickListener() {    
		            			 public void onClick(View v) {    
		            				 map_show(selectID);
		            			 }    
    			            	 });
	        	        
	        return convertView;  
	        
	    }//getView

	     /**
	      * Holds one row's child views so that getView can skip findViewById when a view is
	      * recycled.
	      */
	     public final class ListItemView {
	            //自定义控件集合  
	            public TextView sp_name;
	            public TextView ttcrm_lx;
	            public TextView tm_code;
	            public TextView GG_BZ;
	            public TextView CXLD;
	            public TextView GJSM;
	            public TextView TYPE;
	            public TextView XH;
	            public TextView zhiwu;
	            public ImageView ItemImage;
	            public ImageButton edit_ImageButton,map_ImageButton;
	        	public CheckBox check;
	       }
	 }	
	 
	 /**
	  * CALL_PHONE is a runtime permission; entry 0 is checked, and the whole array is requested
	  * with request code 5.
	  */
	 public final static String[] mpermission = {Manifest.permission.CALL_PHONE};
		/**
		 * Reads the row's PHONE, and a missing or empty number shows a toast. Without the
		 * permission it only requests it, so the user must tap again after granting. With the
		 * permission it starts ACTION_CALL, which dials directly.
		 */
		public void call_phone(int selectID) {
			
			final String phoneNumber = (String)listItem.get(selectID).get("PHONE");
			if(phoneNumber == null || "".equals(phoneNumber))
			{
				Toast.makeText(this, "没有电话号码!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (ContextCompat.checkSelfPermission(this, mpermission[0]) != PackageManager.PERMISSION_GRANTED){
				//申请拨打电话权限
				ActivityCompat.requestPermissions(this, mpermission, 5);
			}else{
				//必须要有URI，要解析以下
				Intent i=new Intent("android.intent.action.CALL",Uri.parse("tel:"+phoneNumber));
				startActivity(i);
			}
		}//public void call_phone(int selectID)
		
		/**
		 * Any denied entry shows the refusal. An empty grantResults also shows the refusal.
		 */
		public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
			// i stops at the first denied entry. Reaching the end with at least one entry means
			// every entry was granted. For example, {GRANTED, DENIED} stops at i=1, which is less
			// than 2, so the refusal is shown.
			int i=0;
			while (i<grantResults.length)
			{
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) break;
				i++;
			}
			if(grantResults.length>0 && i>=grantResults.length){
                showAlert("已授权，再次点号码，拨打电话");
			}
			else{
                showAlert("拒绝权限:无法通过本app直接拨打电话。");
				return;
			}
			
		}//onRequestPermissionsResult
		
		/**
		 * Keeps a local copy of YWY_PIC_<qyname>.jpg in the app files directory and returns its
		 * path as a String, or the wuzhaop drawable id as an Integer if the download throws.
		 * MODI_DATE_2 is compared as a decimal long with the file's lastModified in milliseconds.
		 */
		public Object loadImageUrl(boolean bitmapflag,String qyname,String MODI_DATE_2) {
			String picURL="";
			SharedPreferences mysharedPreferencespreferences =
					getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
			mysharedPreferencespreferences.getString("user_name", "");
			String code = mysharedPreferencespreferences.getString("code", "");
			if (code == null) code = "";
			// Example: code "ABCDE" gives .../zzb/pic/ABCDE/YWY_PIC_x.jpg, while a code of "AB" or
			// an empty code adds no segment.
			if(code.length()>4) code = code+"/";

			picURL = config.http_https + config.get_ZDT_SERVER(getApplicationContext())+"/zzb/pic/"
					+ code + "YWY_PIC_"+qyname+".jpg";

	        String uri_str = getFilesDir().getAbsolutePath()+"/";
	        String pic_file_name="YWY_PIC_"+qyname+".jpg";
	        File picFile=new File(uri_str+pic_file_name);  
	        long picTime=picFile.lastModified();//本地图片时间

			//本地没有图片或图片较旧时，从服务器下载
			if (!picFile.isFile() || !picFile.exists() || Long.parseLong(MODI_DATE_2)>=picTime) {
				FileOutputStream out = null;
				InputStream in = null;
				HttpURLConnection connection = null;
				try{
				  URL url = new URL(picURL);
				  connection = (HttpURLConnection) url
		                                       .openConnection();
				  connection.setDoInput(true);
				  connection.connect();
				  in = connection.getInputStream();
				  // openFileOutput in MODE_PRIVATE writes into the same getFilesDir directory used
				  // to build the returned path, replacing any older copy.
				  out = openFileOutput(	pic_file_name,
						 MODE_PRIVATE);
				  byte buffer[] = new byte[2048];
				  int count = 0;
				  // read returns -1 at the end of the stream, which ends the loop.
				  while ((count = in.read(buffer)) >=0){
				   out.write(buffer, 0, count);
				  }
				  out.flush();
				}catch(Exception e){
				  // Returning from the catch still runs the finally block, which closes both
				  // streams and disconnects.
				  return R.drawable.wuzhaop;
				}finally{
				  if(out!=null){
				   try {
				    out.close();
				   } catch (IOException e) {
				   }
				  }
				  if(in!=null){
				   try {
				    in.close();
				   } catch (IOException e) {
				   }
				  }
				  if(connection!=null){
				   connection.disconnect();
				  }
				}
			} //if

			return  uri_str+pic_file_name;
		 }

		 
		  
		 /**
		  * Downloads and decodes an image synchronously, returning null on IOException or when the
		  * data cannot be decoded. On the main thread the platform throws
		  * NetworkOnMainThreadException, which this catch does not handle.
		  */
		 public Bitmap returnBitMap(String imgUrl ) {  
		        URL url;  
		        Bitmap bitmap = null;  
		        try {  
		            url = new URL(imgUrl);  
		            HttpURLConnection conn = (HttpURLConnection) url  
		                    .openConnection();  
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
		 /**
		  * Copies bb1 as a mutable ARGB_8888 bitmap, draws bb2 centered on it, writes the result
		  * as PNG to pic_file_name in the app files directory, and returns that path even when
		  * writing failed. Example: a 200x200 background and a 100x80 photo draw at (50, 60); a
		  * photo larger than the background gets negative offsets and is cropped.
		  */
		 public Object getHCpic(Bitmap bb1, Bitmap bb2,String pic_file_name,int hc_w,int hc_h) {

		    	//合成图片
		        String uri_str=getFilesDir().getAbsolutePath()+"/";
		        String paizhaofile=uri_str+pic_file_name;
		        File picFile=new File(paizhaofile); 
		        FileOutputStream out = null;
		       		        
		        try{
		        	 Bitmap bitmap_cp = bb1.copy(Bitmap.Config.ARGB_8888, true);//按底图取
		        	 Canvas canvas = new Canvas(bitmap_cp);
		        	 canvas.drawBitmap(bb2,	(bb1.getWidth()-bb2.getWidth())/2,
		        			 					(bb1.getHeight()-bb2.getHeight())/2, null);
		        	
		        	 canvas.save(); 
		        	 canvas.restore();
		        	
		        	 Bitmap2Bytes(bitmap_cp);
		        	 out = openFileOutput(pic_file_name, MODE_PRIVATE);
		        	 // PNG is lossless, so the quality argument of 100 has no effect; the stream
		        	 // is flushed only when compress succeeds.
		        	 if (bitmap_cp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					   out.flush();   
					  }
		        	 
			      }catch(Exception e){
		      	   }
		        if(out!=null){
		        	try {
		        		out.close();
		        	} catch (IOException e) {
		        	}
		        }

			      //返回合成图片路径
			      return uri_str+pic_file_name;
		    }
		 
		/**
		     * Bitmap对象转成bytes数组
		     * 
		     * @param bm
		     * @return
		     */
		    private byte[] Bitmap2Bytes(Bitmap bm) {
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		        return baos.toByteArray();
		        
		    }//private byte[] Bitmap2Bytes(Bitmap bm) { 
		    
}
