/*
 * Shows the staff who report to a given person and lets the user open one person's track screen or
 * drill down to that person's own staff. onCreate reads the intent extras and calls get_addItem.
 * Its worker thread stores the server reply in the shared result field, prefetches photos, and
 * signals zzb_Handler. The handler then runs addItem on the main thread, which parses the
 * newline-separated "&KEY=value" rows with get_zd into maps bound by a SimpleAdapter. Photos are
 * cached as app-private files by loadImageUrl and can be framed by getHCpic. onActivityResult
 * replaces a single row in place, and the inner BaseAdapter routes row buttons to map_show and
 * call_phone.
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
import android.view.View.OnClickListener;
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
import android.widget.SimpleAdapter;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_wdxj_dwgj_view_Activity extends Activity {
	private int dqdq_no=0;
	private int ceng =1;
    /**
     * Rows shown in the list, one map per staff entry. It stays null until the first addItem and
     * is replaced by a new list on each rebuild. The key ItemImage holds either an Integer
     * drawable id or a String file path.
     */
    private ArrayList<HashMap<String, Object>> listItem=null;
    private SimpleAdapter listItemAdapter;
	/**
	 * Created on the main thread in onCreate, so its callback runs there. The worker thread in
	 * get_addItem only posts a message code to it.
	 */
	private Handler zzb_Handler;		
	private ProgressBar pb;
	private ListView list;
	private TextView msg_alert;
	String from;
	private String caozuo_flag="";
	/**
	 * Name sent as P_NAME to select whose staff are listed; it is empty when no p_name extra was
	 * given. A row tap overwrites it, so the dialog buttons pass the tapped person on.
	 */
	private String YWY_NAME="";
	private String  m_NAME_S="";
	private int iiii=0;
	private String RQ="";
	String err_msg="";
	/**
	 * Raw server reply. The worker thread writes it before sending its message, and the handler
	 * and addItem read it afterwards on the main thread.
	 */
	String result="";
	/**
	 * Forwarded unchanged to both follow-on screens; defaults to "0" when the extra is absent.
	 */
	String SP_FLAG="";
	//动态权限申请
	public static final String[] mpermission = new String[]{Manifest.permission.CALL_PHONE};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tdgl_listview_activity);
        
        config.err_program="ListView_wdxj_dwgj_view_Activity.java";
  		
        // Pads the content view by the system bar insets so the title buttons and list are not
        // drawn under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        
        Button buttonBack = (Button)findViewById(R.id.title_left);  //标题左面的按钮
        buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				    finish();
			}
		});
        
        Button button_title = (Button)findViewById(R.id.title_center);  //标题中间的按钮
        button_title.setText("选择人");
        
        Button buttonRefresh = (Button)findViewById(R.id.title_right);  //标题右面的按钮
        // With the right title button hidden, get_addItem is only started from onCreate.
        buttonRefresh.setVisibility(View.GONE);
         
        caozuo_flag=this.getIntent().getStringExtra("form"); 	
        setTitle("查看下级轨迹");
        
        RQ=this.getIntent().getStringExtra("RQ");
        	     
        // Null extras become "" so later concatenation and putExtra never carry null. This value
        // is forwarded under the key "form" when the track screen is opened.
        from = this.getIntent().getStringExtra("from");
        if(from==null){
        	from="";
        }
        
        YWY_NAME = this.getIntent().getStringExtra("p_name");
        if(YWY_NAME==null){
        	YWY_NAME="";
        }
        
        SP_FLAG = this.getIntent().getStringExtra("SP_FLAG");
        if(SP_FLAG==null){
        	SP_FLAG="0";
        }
        
        msg_alert=(TextView)findViewById(R.id.msg_alert);
  		// Generic network error text, shown for message code 3.
  		err_msg = this.getString(R.string.net_err).toString();
  		  	  		       
        pb=(ProgressBar)findViewById(R.id.pb); 
        pb.setVisibility(View.GONE); 
        
        // Code 1 means an "ok:" reply and builds the list, code 2 shows the server's own reply
        // text, and code 3 means an exception. Alert failures are swallowed so the progress bar
        // below is still hidden.
        zzb_Handler = new Handler(new Handler.Callback() {
      	    public boolean handleMessage(Message msg) {
      	       if(msg.what==1) 
      	    	   addItem();    
      	       else if(msg.what==2) {
      	            try {
     					showAlert(result);
     				} catch (Exception e1) {
     				}  //返回值结果报警示
      	       }else if(msg.what==3) {
        	            try {
       					 showAlert(err_msg); 						
       				} catch (Exception e1) {
       				}
        	    }
      	       // Hidden after every message, including unknown codes, because get_addItem showed
      	       // it before starting the thread.
      	       pb.setVisibility(View.GONE);
      	    	return true;
             }
       });
        
         get_addItem();      

	}
	
	/**
	 * Shows the progress bar and fetches the staff list on a new thread, since network access is
	 * not allowed on the main thread. It ends by sending exactly one message to zzb_Handler.
	 */
	private void get_addItem(){
    	pb.setVisibility(View.VISIBLE); 
    	
    	new Thread() 
        { 
            public void run() 
            { 
        
            // The session token is read from the shared "SETTING_PREF" file and defaults to ""
            // when it has never been stored.
            SharedPreferences mySharedPreferences1 = getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS); 
            String Msession=mySharedPreferences1.getString("Msession", ""); 
          
            // P_NAME is URI-encoded because names may hold spaces, "&" or non-ASCII characters
            // that would otherwise break the query string.
            String http_url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=LIST_WDXJ&P_NAME="+Uri.encode(YWY_NAME);
            
            Message msg = new Message();  
                   
            try {  
            	  result = config.httpPOST(http_url,"");	
                  // Only a reply starting with "ok:" counts as success. Any other text, such as an
                  // error message, is shown verbatim through code 2.
                  if(result.startsWith("ok:")){
                   	 StringTokenizer pics = new StringTokenizer(result,"\n");
                   	 while (pics.hasMoreTokens()) {
                   		 String row = pics.nextToken();
                   		 // Rows without a NAME field are skipped here as in addItem.
                   		 // "1".equals(...) also skips rows whose PICF is missing instead of
                   		 // throwing.
                   		 if(row.indexOf("&NAME=")<0 || !"1".equals(get_zd(row,"PICF"))) continue;
                   		 // A failed download for one row is ignored so the others still load.
                   		 // Files written here let the later call in addItem return the cached path
                   		 // when the file is newer than TIME.
                   		 try { loadImageUrl(false,get_zd(row,"NAME"),get_zd(row,"TIME")); } catch (Exception pe) { }
                   	 }
                   	 msg.what = 1;
                  } else{
                	  msg.what = 2;
                  }	
              }  
            catch (Exception e) { 
                  // Any exception, including one from httpPOST, becomes code 3 and the generic
                  // network text.
                  msg.what = 3;  
                }           
              //发送消息到Handler  
              zzb_Handler.sendMessage(msg);   
              
              } 
        }.start(); 
    }
	
    
    /**
     * Empties listItem from the end, telling the adapter after each removal, so the visible list
     * never points past the data.
     */
    private void deleteItem() {
    	 //删除所有项  
        for(int i=listItem.size();i>0;i=listItem.size()){
 		   listItem.remove(i-1);
 		   listItemAdapter.notifyDataSetChanged();
        }              	   
    }
    
    /**
     * Runs on the main thread after code 1 and rebuilds the whole list from result. It parses each
     * row, creates a fresh SimpleAdapter and attaches the click handler. Any exception, such as an
     * absent field used in a string method, is reported in an alert and leaves the old adapter in
     * place.
     */
    private void addItem(){ 
    	   if(listItem!=null){      	  
         	   deleteItem();
            }    
           try{	
	    		     		   
			      if(result.startsWith("ok:")){		    		    	
			        //按行读取
			        StringTokenizer tokenizer = new StringTokenizer(result,"\n");	
			        
			        // Every rebuild creates a new listItem, so the old list's rows are not reused.
			        list=(ListView)findViewById(R.id.ListView01); 				    	
			        listItem =new ArrayList<HashMap<String, Object>>();	    
			        
			        // Counts accepted rows and gives each its 1-based number, used for XH and the
			        // front of sp_name.
			        int mm=0;
		    	    while (tokenizer.hasMoreTokens()) {
		    	       String line=tokenizer.nextToken();		
		    	       
			        	   // Lines without a NAME field, such as the status text, are ignored.
			        	   if(line.indexOf("&NAME=")>=0){
						 
							String NAME=get_zd(line,"NAME");    //用户名
							String USER_LB=get_zd(line,"USER_LB");  //用户类别
							String ZC_D    = get_zd(line, "ZC_D");
							String ZJ_D    = get_zd(line, "ZJ_D");
							String XL_Z    = get_zd(line, "XL_Z");
							String XL_Y    = get_zd(line, "XL_Y");
							String XL_QY    = get_zd(line, "XL_QY");
							String XL_N    = get_zd(line, "XL_N");
							String XL_QN    = get_zd(line, "XL_QN");
							String LA    = get_zd(line, "LA");
							String LO    = get_zd(line, "LO");
							
							String WDWZ    = get_zd(line, "WDWZ");
							// A missing address or one shorter than two characters is shown as the
							// "no location address" text. Both CXLD and the row's WDWZ key use
							// that text.
							if(WDWZ==null){
								WDWZ  = "";
							}
							if(WDWZ.length()<2){
								WDWZ  = "无定位地址";
							}
							
							String TIME = get_zd(line, "TIME");
							String PICF    = get_zd(line, "PICF");
							String NAME_S    = get_zd(line, "NAME_S");
							String XB_S    = get_zd(line, "XB_S");
							String BM    = get_zd(line, "BM");
							String ZW    = get_zd(line, "ZW");
							String ZJ_NO    = get_zd(line, "ZJ_NO");
							String PHONE    = get_zd(line, "PHONE");
							String DW    = get_zd(line, "DW");
							String DZ    = get_zd(line, "DZ");
							String TEL    = get_zd(line, "TEL");
							String BZ    = get_zd(line, "BZ");
							String NICHENG    = get_zd(line, "NICHENG");
							
						    HashMap<String, Object> map = new HashMap<String, Object>();
							   // PICF "1" makes the row use loadImageUrl's result. That is a
							   // cached file path, or the fallback drawable id when the download
							   // fails.
							   if(PICF.equals("1")){
								   map.put("ItemImage",loadImageUrl(false,NAME,TIME)); //员工照片
							   }else{
								   map.put("ItemImage",R.drawable.wuzhaop_n); //无照片图标
							   }
							  
					  		map.put("NAME",NAME);  //用户名
							map.put("USER_LB",USER_LB);  //用户类别
					  		
                            map.put("LA", LA);
                            map.put("LO", LO);
                            map.put("WDWZ", WDWZ);
					  		
					  		map.put("NAME_S", NAME_S);
					  		map.put("XB_S", XB_S);
					  		map.put("BM", BM);
					  		map.put("ZW", ZW);
					  		map.put("ZJ_NO", ZJ_NO);
					  		map.put("ZJ_D", ZJ_D);
					  		map.put("PHONE", PHONE);
					  		
					  		map.put("DW", DW);
					  		map.put("DZ", DZ);
							map.put("TEL", TEL);
							map.put("BZ", BZ);
							map.put("NICHENG", NICHENG);
							
							mm=mm+1;
					  		// For example, the third row with USER_LB "A", NAME_S "Li" and NICHENG
					  		// "Xiao" gives "3 - A - Li - Xiao".
					  		map.put("sp_name",  mm + " - "+USER_LB+" - "+NAME_S+" - "+NICHENG);     //名称
							
							map.put("PICF", PICF);
					  		map.put("XH", mm+"");
					  		
							// Bound columns with no data are filled with "" so their TextViews
							// show nothing.
							map.put("tm_code",  "");	
							map.put("CODE",NAME);  //用户名
							
							map.put("ZHIWU",  BM+" - "+ZW);
							map.put("GG_BZ", BZ);
							map.put("BZJIAGE", "");
							map.put("TYPE",  "");
							// CXLD joins ZJ_D and the address, e.g. "12:30 - 无定位地址" when the
							// address is missing.
							map.put("CXLD",  ZJ_D+" - "+WDWZ);
					  		map.put("GJSM",  PHONE+" - "+TEL);
							map.put("ttcrm_lx",  "");						
					  						
					  		listItem.add(map);
			        	   }
		    	    }	    	   	
		    	    
		    	    // Zero accepted rows means the person has no staff, so a hint on adding staff
		    	    // is shown. The empty adapter is still attached below.
		    	    if(mm<=0){
		    	    	showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.backend.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
		    	    }
		    	    
		    	    // The ten keys pair in order with the ten view ids. For ItemImage,
		    	    // SimpleAdapter binds an Integer as a drawable resource and otherwise treats
		    	    // the text as an image URI, so a file path works too.
		    	    listItemAdapter = new SimpleAdapter(this,listItem,//数据源 
                        R.layout.qd_td_listview_item,//布局layout
                         //动态数组与ImageItem对应的子项      		
                        new String[] {"ItemImage","sp_name","tm_code","ttcrm_lx","CXLD","GJSM","XH","GG_BZ","TYPE","ZHIWU"}, 
                         //ImageItem的XML文件里面的id      		
                        new int[] {R.id.ItemImage,R.id.sp_name,R.id.tm_code,R.id.ttcrm_lx,R.id.ItemCXLD,R.id.ItemGJSM,R.id.sp_XH,R.id.GG_BZ,R.id.TYPE,R.id.zhiwu}
                    );				      		
                    //添加并且显示
                	list.setAdapter(listItemAdapter);	
                	
                	list.setOnItemClickListener( new AdapterView.OnItemClickListener(){ 
	                    @Override 
	                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	                    	   // Storing the tapped name in the fields lets both dialog buttons
	                    	   // read it, but it also replaces the p_name this screen was opened
	                    	   // with.
	                    	   YWY_NAME=listItem.get(position).get("NAME").toString();
	                    	   m_NAME_S=listItem.get(position).get("NAME_S").toString();
							// One button opens the tapped person's own track screen and the other
							// lists that person's staff.
							new AlertDialog.Builder(ListView_wdxj_dwgj_view_Activity.this).setTitle("请选择").setMessage("《选此人》：就看本人\n\n《列下级》：看他的下级员工").setPositiveButton("选此人",new DialogInterface.OnClickListener(){ 
							@Override  
                            public void onClick(DialogInterface dialog,int which){
								Toast.makeText(config.context,"baidu.list_gps_10f_Overlay" , Toast.LENGTH_LONG).show();									
								Intent intent=new Intent();
								// The date, name and display name go with the request, so the
								// track screen shows the same day.
								intent.setClass(ListView_wdxj_dwgj_view_Activity.this, list_gps_10f_Overlay.class);  //跳转到下一个界面
							    intent.putExtra("zhuyi", ""); 							    
							    intent.putExtra("form", from); 
							    
							    intent.putExtra("RQ", RQ);                     //日期
							    intent.putExtra("YWY_NAME", YWY_NAME);
							    intent.putExtra("name_s", m_NAME_S);
							    
							    intent.putExtra("SP_FLAG", SP_FLAG);
								startActivity(intent);
								}                            
                            }).setNegativeButton("列下级",new  DialogInterface.OnClickListener(){  
                                @Override  
                                public void onClick(DialogInterface dialog,int which){  
							    Intent intent=new Intent();
								// Starts a new instance of this screen with the tapped name as
								// p_name. Each level of drill-down adds one screen to the back
								// stack, and Back returns one level.
								intent.setClass(ListView_wdxj_dwgj_view_Activity.this, ListView_wdxj_dwgj_view_Activity.class);  //跳转到下一个界面
							    intent.putExtra("p_name", YWY_NAME);
							    intent.putExtra("RQ", RQ);
							    intent.putExtra("SP_FLAG", SP_FLAG);
								startActivity(intent);	
				                }  
                            }).create().show(); 
                          }
                     }); 

			      }else{
			    	  // A reply that is not "ok:" is shown as it stands.
			    	  showAlert(result); //返回值结果报警示
			      }
	 	        }catch(Exception ex){
	 	        	// The exception text is shown between asterisks so it stands apart from server
	 	        	// messages.
	 	        	showAlert("***"+ex+"***");  //返回值结果报警示
		        }	
    	
    }  
    
    
    /**
     * Updates one existing row from a returned result. data must carry a "position" string that
     * parses to a valid index, or parseInt or get throws. Results that are not RESULT_OK change
     * nothing.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode,  
            Intent data) {  
          
        if (resultCode == Activity.RESULT_OK) {  
            String CZ_TYPE= "";  
             
            CZ_TYPE= data.getStringExtra("CZ");
            String PIC_FILE_NAME="";
            PIC_FILE_NAME= data.getStringExtra("PIC_FILE_NAME");
            
           
            // A returned PIC_FILE_NAME means the photo changed, and only the image is rebuilt.
            // Otherwise the person's text fields are refreshed from the extras.
            if (PIC_FILE_NAME!= null) {  
            	int position=Integer.parseInt(data.getStringExtra("position")); 
			
				HashMap<String, Object> map2= new HashMap<String, Object>();
			    
			    String file_dir =this.getFilesDir().getAbsolutePath()+ "/";
				String m_PIC=file_dir +PIC_FILE_NAME;
			    File myCaptureFile = new File(m_PIC);
			    
			    String NAME=(String)listItem.get(position).get("NAME");
			    // Using the returned file's modification time as TIME makes loadImageUrl keep a
			    // cached photo only if it is newer than that file. Otherwise it downloads again.
			    String TIME=myCaptureFile.lastModified()+"";
	            Bitmap bm= BitmapFactory.decodeFile((String) loadImageUrl(false,NAME,TIME));
	            
	           Bitmap bm_HC=BitmapFactory.decodeResource(getResources(),R.drawable.zhappian_gb);
	           // The photo is centred on the zhappian_gb frame and saved as a PNG. ItemImage
	           // becomes that file's path as a String.
	           map2.put("ItemImage","" + getHCpic(bm_HC,bm,"YWY_PIC_"+NAME+".png",4,8));
	           map2.put("NAME",listItem.get(position).get("NAME")); 
	           
	           map2.put("NAME_S",listItem.get(position).get("NAME_S"));
	   		   map2.put("XB_S", listItem.get(position).get("XB_S"));
	   		   map2.put("BM",listItem.get(position).get("BM"));
	   		   map2.put("ZW", listItem.get(position).get("ZW"));
	   		
	   		   map2.put("ZJ_NO", listItem.get(position).get("ZJ_NO"));
	   		   map2.put("ZJ_D", listItem.get(position).get("ZJ_D"));
	   		   map2.put("PHONE",listItem.get(position).get("PHONE"));
	   		   map2.put("DW",listItem.get(position).get("DW"));
	   		   map2.put("DZ",listItem.get(position).get("DZ"));
			   map2.put("TEL",listItem.get(position).get("TEL"));
			   map2.put("BZ",listItem.get(position).get("BZ"));
			   map2.put("NICHENG", listItem.get(position).get("NICHENG"));
			
			   map2.put("LA", listItem.get(position).get("LA"));
               map2.put("LO",listItem.get(position).get("LO"));
               map2.put("USER_LB", listItem.get(position).get("USER_LB"));  //用户类别
               map2.put("sp_name",listItem.get(position).get("sp_name") );  //名称
               
			   map2.put("PICF", listItem.get(position).get("PICF")); 
			   map2.put("XH", listItem.get(position).get("XH"));    		 
			   map2.put("tm_code", listItem.get(position).get("tm_code"));
			   map2.put("CODE",listItem.get(position).get("CODE"));   //用户名
			   
			   map2.put("GG_BZ", listItem.get(position).get("GG_BZ"));    			 
               map2.put("BZJIAGE", listItem.get(position).get("BZJIAGE"));
               map2.put("TYPE",listItem.get(position).get("TYPE"));			   
               map2.put("CXLD",listItem.get(position).get("CXLD") );
		       map2.put("GJSM", listItem.get(position).get("GJSM")); 
		       map2.put("ttcrm_lx", listItem.get(position).get("ttcrm_lx"));    		 
	           
	           // Removing and re-inserting at the same index keeps every other row's position and
	           // numbering.
	           listItem.remove(position);
	      	   listItemAdapter.notifyDataSetChanged();
	      	   
	      	 listItem.add(position, map2);
	         listItemAdapter.notifyDataSetChanged();    

            }else{  //刷新选择YWY
            	// Text fields come from the returned extras, while location, photo, number and
            	// category are kept from the old row.
            	int position=Integer.parseInt(data.getStringExtra("position")); 
            	
				HashMap<String, Object> map2= new HashMap<String, Object>();
			
				map2.put("ItemImage",listItem.get(position).get("ItemImage")); 
				
				map2.put("NAME",listItem.get(position).get("NAME"));  //用户名
		  		map2.put("NAME_S",data.getStringExtra("NAME_S"));
		  		map2.put("XB_S", data.getStringExtra("XB_S"));
		  		map2.put("BM",data.getStringExtra("BM"));
		  		map2.put("ZW", data.getStringExtra("ZW"));
				map2.put("ZJ_NO", data.getStringExtra("ZJ_NO"));
				map2.put("PHONE",data.getStringExtra("PHONE"));
				map2.put("DW",data.getStringExtra("DW"));
				map2.put("DZ",data.getStringExtra("DZ"));
				map2.put("TEL",data.getStringExtra("TEL"));
				map2.put("BZ",data.getStringExtra("BZ"));
				map2.put("NICHENG", data.getStringExtra("NICHENG"));
					
                map2.put("LA", listItem.get(position).get("LA"));
				map2.put("LO",listItem.get(position).get("LO"));
				map2.put("ZJ_D", listItem.get(position).get("ZJ_D"));
								
				map2.put("PICF", listItem.get(position).get("PICF"));    			 
				map2.put("XH", listItem.get(position).get("XH"));
				map2.put("USER_LB", listItem.get(position).get("USER_LB"));  //用户类别
			
				// Rebuilt in the same "XH - USER_LB - NAME_S - NICHENG" form as addItem, so the
				// row number does not change.
				map2.put("sp_name",listItem.get(position).get("XH")+" - "+listItem.get(position).get("USER_LB")+" - "+data.getStringExtra("NAME_S")+" - "+data.getStringExtra("NICHENG"));     //名称
				map2.put("tm_code",  "");
				map2.put("CODE",listItem.get(position).get("NAME"));   //用户名
				map2.put("GG_BZ", data.getStringExtra("BZ"));		
				map2.put("BZJIAGE", "");
				map2.put("TYPE",  "");
				map2.put("CXLD",listItem.get(position).get("CXLD") );
				map2.put("GJSM",data.getStringExtra("PHONE")+" - "+data.getStringExtra("TEL"));
				map2.put("ttcrm_lx", "");    	
					
                listItem.remove(position);
				listItemAdapter.notifyDataSetChanged();
			 
			    listItem.add(position, map2);
				listItemAdapter.notifyDataSetChanged();                      	
            }
        }                   
    } 
    
    
    
   //本窗体按钮响应事件
    public void map_show(int position)
    {
    	
    	// Uses LA as a test for location data. Any value that Integer.parseInt rejects, including
    	// "", a null turned into "", or a decimal like "39.9", leads to the toast that lists
    	// possible reasons.
    	String ZJ_D =(String)listItem.get(position).get("ZJ_D");
    	String NAME_S =(String)listItem.get(position).get("NAME_S");
    	String LA=(String)listItem.get(position).get("LA");
        String LO=(String)listItem.get(position).get("LO");
    	if(LA==null){LA="";}
    	try{
				 int i_new=Integer.parseInt(LA);

				 Toast.makeText(getApplicationContext(),"baidu.map_qd_view_Overlay", Toast.LENGTH_LONG).show();
			 }catch(Exception ex){
				 Toast.makeText(getApplicationContext(),"无定位数据："+"\n（1）该员工还未登录使用本系统；"+"\n（2）手机定位性能较差；"+"\n（3）连接的WIFI不支持定位。", Toast.LENGTH_LONG).show();
				 Toast.makeText(getApplicationContext(),"无定位数据："+"\n（1）该员工还未登录使用本系统；"+"\n（2）手机定位性能较差；"+"\n（3）连接的WIFI不支持定位。", Toast.LENGTH_LONG).show();
			 }  	
    }  
    
    
    //结果消息提示
	 public void showAlert(String str){
		 // Modal alert with a single OK button. setCancelable(false) means Back cannot dismiss it,
		 // only the button can.
		 AlertDialog.Builder builder = new AlertDialog.Builder(ListView_wdxj_dwgj_view_Activity.this);
		 builder.setMessage(str)
		           .setCancelable(false)
		           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        	        }
		        	    });
		 builder.create().show();
	 }

    
    /**
     * Returns the text after "&KEY=" up to the next "&", or to the end trimmed, and null if the
     * key is absent. Including "=" in the search keeps NAME from matching "&NAME_S=". For line
     * "&NAME=li&TIME=17", key NAME gives "li" and key TIME gives "17".
     */
    public String get_zd(String line, String get_str){
	  	  	  
	  	  		int pos=line.indexOf("&"+get_str+"=");
	            String value=null;
	  	  		if(pos<0){
	  	  			return value;
	  	  		}else{
	  	  			// Skips the key plus the "&" and "=" around it; for NAME that is pos + 4 + 2.
	  	  			value=line.substring(pos+get_str.length()+2);
	  	  			pos=value.indexOf("&");
	  	  			if(pos>=0){
	  	  				value=value.substring(0,pos);
	   	  			}else{
	   	  				value=value.trim();
	   	  			}
	  	  			
	  	  			return value;
	  	  		}	  
	 }
    
    //按返回键返回
    public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// Back closes this screen. Other keys and repeated Back events only return false, and the
  		// method never reports a key as handled.
  		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){
  			finish();
  			}
  		 return false;
  	}
    
    /**
     * Downloads and decodes an image. It returns null for a malformed URL, and also on I/O failure
     * or when the data cannot be decoded. It does network I/O, so Android requires it to run off
     * the main thread.
     */
    public Bitmap returnBitMap(String url){
		
		URL myFileUrl = null;
		 
		Bitmap bitmap=null;

		try {

		myFileUrl = new URL(url);

		}catch (MalformedURLException e) {

		e.printStackTrace();

		return bitmap;

		}

		try {

		HttpURLConnection conn =(HttpURLConnection) myFileUrl.openConnection();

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
     * Returns the local path of a person's photo, or the Integer id of the no-photo drawable if
     * the download fails. The result is a String or an Integer, and callers must handle both. A
     * cached file is reused when it is newer than the server's TIME.
     */
    public Object loadImageUrl(boolean dohttp,String NAME,String TIME) {
  	    SharedPreferences sp = getApplicationContext().getSharedPreferences( "SETTING_PREF", Activity.MODE_MULTI_PROCESS); 
  		String username = sp.getString("user_name",""); 
  		String piciAuthCode=sp.getString("code", ""); 
  	
  		if(piciAuthCode==null){piciAuthCode="";}
	    // A code longer than four characters becomes a folder, giving
	    // ".../zzb/pic/<code>/YWY_PIC_<NAME>.jpg". A shorter code is placed directly before the
	    // file name.
	    if(piciAuthCode.length()>4){
	    	piciAuthCode=piciAuthCode+"/";
	    }
	    
  		String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zzb/pic/"+piciAuthCode+"YWY_PIC_"+NAME+".jpg";	       	
  	   
        //访问网络     
        HttpURLConnection conn = null; 
        FileOutputStream fos = null;  
        InputStream is=null;
        
        String file_dir =this.getFilesDir().getAbsolutePath()+ "/";
		String filename="YWY_PIC_"+NAME+".jpg";
	    File myCaptureFile = new File(file_dir+filename);
	    boolean is_file = true;  

	    // lastModified returns 0 for a missing file, but that value is only used when the file
	    // exists.
	    long last_update=myCaptureFile.lastModified();

	    is_file=myCaptureFile.isFile();
	    boolean exist=myCaptureFile.exists();  					
		if(is_file && exist){ 		
	    	// TIME must be a whole number comparable with lastModified's milliseconds. null or
	    	// non-numeric text throws NumberFormatException out of this method.
	    	long v_time=Long.parseLong(TIME);
	    	if(v_time < last_update ){
	    		return file_dir + filename;  //本地图片比服务器时间新，不再下载
	    	}		
	    }
    	      
  	    try{
  	      URL urlq =new URL(url);
  	      conn = (HttpURLConnection) urlq.openConnection();   
  	      conn.setDoInput(true);			  	    
	  	  conn.connect();			  	   
	  	  is = conn.getInputStream();				 
	  	
          // openFileOutput writes into getFilesDir(), so the path returned below names this same
          // file. MODE_PRIVATE overwrites any older copy.
          fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
          byte[] buffer=new byte[2048];
          
          while(true){
             int ch=is.read(buffer);
             if (ch<0){
            	 break;
            }
            fos.write(buffer, 0, ch);
          } 
          fos.flush();
	    } catch (Exception e) {  
	       // fos is non-null only once the file was created. A failure after that point deletes
	       // the partial file, so a truncated photo is not later taken as a cache hit.
	       if (fos != null) myCaptureFile.delete();
	       // Callers get the generic no-photo image instead of an exception.
	       return R.drawable.wuzhaop;
	    }finally{
	        if (fos != null) {
		       try {
			      fos.close();
		        } catch (IOException e) {
		        }
	        }
	        if (is != null) {
		       try {
			      is.close();
		        } catch (IOException e) {
		        }
	        }
	        // 关闭连接
	        if (conn != null) {
		       conn.disconnect();
	        }		
	    }
        
        return file_dir+filename;
    }
    
    /**
     * Passed to requestPermissions when CALL_PHONE is missing.
     */
    private static final int REQUEST_CODE_CALL_PHONE = 5;   //call phone
    
    
    /**
     * Dials the PHONE of the given row. An empty or missing number shows a toast. If CALL_PHONE is
     * not granted, this call only requests it, so the user must tap again after granting.
     */
    public void call_phone(int position) {
 	   
    	String m_phone=(String)listItem.get(position).get("PHONE");
    	if(m_phone==null || "".equals(m_phone) ){
    		Toast.makeText(ListView_wdxj_dwgj_view_Activity.this,"没有电话号码!", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
	    //sdk23判断权限
	    if (ContextCompat.checkSelfPermission(this, mpermission[0])!= PackageManager.PERMISSION_GRANTED) {
	    	//没有授权，编写申请权限代码
	    	ActivityCompat.requestPermissions(this, mpermission, REQUEST_CODE_CALL_PHONE);
	    } else {	    	
	        // ACTION_CALL dials immediately without the dialer confirmation, which is why it needs
	        // CALL_PHONE.
	        Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+m_phone));
	    	startActivity(intent);
	    }
    }
    
    
  //sdk23 判断权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        	   // i reaches grantResults.length only if every entry is granted. An empty
        	   // grantResults takes the refused branch.
        	   int i=0;
             for(i=0;i<grantResults.length;i++){
            	 if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
            		 break;
            	 }
             } 
               // Both outcomes only show a message; no call is started here.
               if(grantResults.length>0 && i>=grantResults.length){            	   
            	   showAlert("已授权，再次点号码，拨打电话");
	            }else{
            	   showAlert("拒绝权限:无法通过本app直接拨打电话。");
            	   }
    }
    
    
    //将前景图居中画在背景图上，并保存为文件
    public Object getHCpic(Bitmap bBackGround, Bitmap bForeGround,String filename,int img_jjx,int img_jjy) {
              
    	// Draws the foreground bitmap centred on a copy of the background and saves it as a PNG in
    	// private files. It returns the file path, and any exception along the way is swallowed
    	// with that same path returned.
    	String file_dir =this.getFilesDir().getAbsolutePath()+ "/";		
	    File myCaptureFile = new File(file_dir+filename);	Bitmap bitmapt;
	    FileOutputStream fos = null;  
	    
		try {          
			  		
			  // The copy is mutable, as Canvas requires, and bBackGround itself is never drawn on.
			  bitmapt = bBackGround.copy(Bitmap.Config.ARGB_8888, true);
		      Canvas canvas = new Canvas(bitmapt);
		      // Integer division centres the image. A 200x200 background with a 120x160 photo
		      // draws it at (40, 20). A larger foreground gets negative offsets and is cropped.
		      canvas.drawBitmap(bForeGround, (bBackGround.getWidth() - bForeGround.getWidth()) / 2, (bBackGround.getHeight() - bForeGround.getHeight()) / 2, null);
              
		     canvas.save();
		     canvas.restore();          
		     byte[] buff=Bitmap2Bytes(bitmapt);
           
		     fos = this.openFileOutput(filename, Context.MODE_PRIVATE);	    
		     
		     // PNG is lossless, so Android ignores the quality value of 100. flush only runs when
		     // compression succeeds.
		     if (bitmapt.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
			     fos.flush();
		     }          
           
	    }catch (Exception e) {  
				  
        } finally{
		    if (fos != null) {
			   try {
				   fos.close();
				} catch (IOException e1) {
				}
		   }
	   }    
        
	  return file_dir + filename; 
    }
    
    /**
     * Encodes the bitmap as PNG bytes in memory.
     */
    private byte[] Bitmap2Bytes(Bitmap bm){	   
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();
	   bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	   return baos.toByteArray();
    }
    
    
    
	/**
	 * BaseAdapter over the same list of row maps, reusing row views through a view holder. Row
	 * data is read from list by position, and getItem and getItemId return 0 for every row.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter{
		private ArrayList<HashMap<String, Object>> list;
		private LayoutInflater listContainer;
		private Context context;
		private boolean[] hasChecked;
	    private int layoutID;
	    private String []flag;
	    private int[] ItemIDs;
		
		
		//构造函数
		public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> list, 
						int layoutID,String []from,int[] ItemIDs)
		{
			this.context=context;

			this.listContainer=LayoutInflater.from(context);
			this.list = list;
			this.layoutID=layoutID;
			this.flag=from;
			this.ItemIDs=ItemIDs;
			hasChecked=new boolean[getCount()];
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
		
		//用来装载控件数组
		public final class ListItemView{
			/**
			 * Caches the child views of one row so that findViewById runs only when a row view is
			 * first inflated.
			 */
			public ImageView ItemImage; 
			public TextView sp_name;
			public TextView tm_code;
			public TextView ttcrm_lx;
			public TextView GG_BZ;
		    public TextView TYPE;
		    public TextView CXLD;
			public TextView GJSM;
			public TextView XH;
			public TextView zhiwu;
			
			public CheckBox check;
			public ImageButton edit_ImageButton;
			public ImageButton map_ImageButton;
		}
		
		//生成的这个方法中的参数表示 窗体中的每个项（包括listView和ListItemView）
		public View getView(final int position, View convertView, ViewGroup parent) {

			//自定义视图
			final ListItemView  listItemView ;
			
			//操作的是每一行，先判断该行是否存在，如果存在就重新设置数据，否则去获取
			if (convertView == null) {
				//获取list_item布局文件的视图
				listItemView = new ListItemView();
				
				// The layout is fixed to qd_td_listview_item whatever layoutID was passed.
				convertView = listContainer.inflate(R.layout.qd_td_listview_item, null);			
				
				//获取控件对象
				listItemView.ItemImage = (ImageView)convertView.findViewById(R.id.ItemImage);		
				listItemView.sp_name =(TextView)convertView.findViewById(R.id.sp_name);
				listItemView.tm_code = (TextView)convertView.findViewById(R.id.tm_code);
				listItemView.ttcrm_lx = (TextView)convertView.findViewById(R.id.ttcrm_lx);
				listItemView.GG_BZ = (TextView)convertView.findViewById(R.id.GG_BZ);
				listItemView.TYPE = (TextView)convertView.findViewById(R.id.TYPE);
				listItemView.CXLD = (TextView)convertView.findViewById(R.id.ItemCXLD);
				listItemView.GJSM = (TextView)convertView.findViewById(R.id.ItemGJSM);
				listItemView.XH = (TextView)convertView.findViewById(R.id.sp_XH);
				listItemView.zhiwu = (TextView)convertView.findViewById(R.id.zhiwu);
				
				listItemView.edit_ImageButton = (ImageButton)convertView.findViewById(R.id.image_butt);
                listItemView.map_ImageButton = (ImageButton)convertView.findViewById(R.id.image_butt_map);
				
				//设置控件集到convertView
				convertView.setTag(listItemView);					
			}else{
				// A recycled row already holds its views in the tag, so only the data is rebound
				// below.
				listItemView = (ListItemView)convertView.getTag();
			}
			
			String file_dir =ListView_wdxj_dwgj_view_Activity.this.getFilesDir().getAbsolutePath()+ "/";
    		String filename="YWY_PIC_"+list.get(position).get("NAME")+".jpg";
    		File myCaptureFile = new File(file_dir+filename);
    		
    		try
  	        {
	          // ItemImage is an Integer drawable id or a file path. A path makes the Integer cast
	          // throw, and the catch then decodes the file.
	          listItemView.ItemImage.setBackgroundResource((Integer) list.get(position).get("ItemImage"));
	        }
	        catch (Exception e) 
	        {
	        	String m_PIC= list.get(position).get("ItemImage").toString();    	    
	    	    BitmapFactory.Options options = new BitmapFactory.Options(); 
  			    // A sample size of 1 decodes the photo at full size.
  			    options.inSampleSize = 1;  
  		        Bitmap bm = BitmapFactory.decodeFile(m_PIC, options); 
  				Drawable dob=new BitmapDrawable (bm);   	
                listItemView.ItemImage.setBackgroundDrawable(dob); 
  		      }
			
			//设置文字和图片
			listItemView.sp_name.setText((String) list.get(position).get("sp_name"));
			listItemView.tm_code.setText((String) list.get(position).get("tm_code"));  
			listItemView.ttcrm_lx.setText((String) list.get(position).get("ttcrm_lx"));  
			listItemView.GG_BZ.setText((String) list.get(position).get("GG_BZ"));  
            listItemView.TYPE.setText((String) list.get(position).get("TYPE"));
			listItemView.CXLD.setText((String) list.get(position).get("CXLD"));      
			listItemView.GJSM.setText((String) list.get(position).get("GJSM"));
			listItemView.XH.setText((String) list.get(position).get("XH"));
			listItemView.zhiwu.setText((String) list.get(position).get("ZHIWU"));
			
			// Each bind sets a new listener holding the current position, so a recycled row does
			// not act on its old position.
			listItemView.map_ImageButton.setOnClickListener(new  OnClickListener(){ 

				@Override  
				public void onClick(View v) { 
					   map_show(position);
				}  
		    });	  
			
			
			
			// Tapping the phone text dials that row's PHONE through call_phone.
			listItemView.GJSM.setOnClickListener(new  OnClickListener(){ 

				@Override  
				public void onClick(View v) { 
					   call_phone(position);
				}  
		    });	  

			return convertView;//返回需要显示的视图				
		}
	}
	

}
