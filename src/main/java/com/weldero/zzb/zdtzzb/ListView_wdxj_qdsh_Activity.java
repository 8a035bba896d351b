/*
 * Shows a list of the session user's subordinates fetched from the server, each row with a photo,
 * a numbered name line, a title line and a contact line, and opens the sign-in review screen for
 * the row tapped, passing on the start and end dates this screen received. onCreate sets up the
 * title bar and insets and then calls addItem, which parses each "&KEY=value" reply line with
 * get_zd into a HashMap stored in listItem. The inner adapter sp_MyAdapter_spgl renders that same
 * list by reference. Photos come from loadImageUrl, which reuses or downloads a cached JPEG in the
 * app's files, so an ItemImage value is either a drawable id or a file path. Row controls call
 * call_phone and map_show by position, and onActivityResult replaces one row in place with
 * returned extras or with a photo composited by getHCpic.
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

public class ListView_wdxj_qdsh_Activity extends Activity
{  
	   private int currentNo = 0,ceng = 1;
	   private String caozuo_flag="" , YWY_NAME="";
	   private TextView msg_alert;
	   private int pendingCount = 0;
	 
	   /**
	    * Start and end dates are not used for the listing itself; they are only forwarded to
	    * ListView_qd_shxj_Activity when a row is tapped.
	    */
	   private String QSRQ = "";
	   private String ZZRQ = "";
	   
	   /**
	    * 请求拨打电话的权限
	    */
	    public final static String[] mpermission = {Manifest.permission.CALL_PHONE };
	 
	@Override
	   public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        //取消标题                                                                                                       
	        requestWindowFeature(Window.FEATURE_NO_TITLE);  
	        setContentView(R.layout.tdgl_listview_activity);
	        config.err_program = "ListView_wdxj_qdsh_Activity.java";
	        
	        /*
	         * 处理edge-to-edge全屏显示，统一规范，
	         * 以确保在蓝色全面屏幕手机和旧手机，都能正常显示。
	         */
	        View mainView = findViewById(android.R.id.content);
	        // Pads the content view by the system bar insets, so the title bar and list are not
	        // drawn under the status or navigation bar when the window is laid out edge to edge.
	        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
	            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
	            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
	            return insets;
	        });
	        
	        //初始化标题栏。取消左上角的功能按钮，换成回退按钮。
	        Button title_left_Btn = (Button)findViewById(R.id.title_left);
	        title_left_Btn.setOnClickListener(new Button.OnClickListener() {

	      		@Override
	      		public void onClick(View v) {
	      			ListView_wdxj_qdsh_Activity.this.finish(); 	
	      		}
	    		
	    	}); 
	        
	        ((Button)findViewById(R.id.title_center)).setText("选择人");
	        Button title_right_Btn = (Button)findViewById(R.id.title_right);
	        // The right title button is hidden because this screen offers no action there.
	        title_right_Btn.setVisibility(View.GONE);
	       
	        //接收调用本活动所携带的信息
	     	Intent intent = getIntent();
	     	caozuo_flag = intent.getStringExtra("form");
	        
	       
	     	setTitle("审核下级签到记录");
	     	
	     	// These extras can be null if the caller did not send them; they are passed on
	     	// unchanged in either case.
	     	QSRQ=getIntent().getStringExtra("QSRQ");//接收前一个活动传来的起止日期
	     	ZZRQ = getIntent().getStringExtra("ZZRQ");
		    
	   	    //显示提示信息
	   	    msg_alert = (TextView)findViewById(R.id.msg_alert);
	
	     	YWY_NAME = "";
		    // An empty name goes out as an empty P_NAME parameter in the request built by addItem.
		    addItem("");
	}  
	
	//从结果集中获得数据，显示在列表视图中。
	private ListView list;
		
	//简易的带复选框的自定义适配器。
	private sp_MyAdapter_spgl listItemAdapter;  
	
	//定义动态数组，以存放列表数据，避免直接维护界面中的数据。
	private ArrayList<HashMap<String, Object>> listItem = null;
	    
	//动态删除列表项的功能
	private void deleteItem()
	{
	    // Empties the list by removing from the end, notifying the adapter after each removal; the
	    // list object itself is kept, so the adapter never holds a stale reference while it is
	    // being cleared.
	    while(listItem.size()>0 ){
	       listItem.remove(listItem.size()-1);
	       listItemAdapter.notifyDataSetChanged();
	   }
	}         

   private void addItem(String no_P)
   {
	  // listItem is null on the first call from onCreate, so clearing happens only on later
	  // reloads.
	  if (listItem != null ) deleteItem();//先清空原列表
      //从服务器获得下级的雇员记录。
      String Msession_org;
      SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
      // The session token defaults to the empty string when no value is stored, and it is sent as
      // is.
      Msession_org = settings.getString("Msession", "");//有需要可以在config文件中定义开关变量，是否强迫用户重认证
      
      // The request asks the server for the subordinate list (CZ=LIST_WDXJ) under the stored
      // session, with no_P as P_NAME.
      String url = config.http_https+config.get_ZDT_SERVER(this.getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession_org+"&CZ=LIST_WDXJ&P_NAME="+no_P;
      String line,temp2,temp3;
      
      try
      {
    	 String strResult = config.httpPOST(url,"");
    	 
         // Only a reply beginning with "ok:" is parsed; any other reply text is shown whole in an
         // alert by the else branch.
         if (strResult.startsWith("ok:") )
         {   
        	 // Rows are split on newlines, and only lines containing "&NAME=" become list rows, so
        	 // the "ok:" header and any other lines are skipped.
        	 StringTokenizer st = new StringTokenizer(strResult,"\n");
        	 
        	 list = (ListView) findViewById(R.id.ListView01);
             // A fresh list is built on every load, so the adapter created below gets this new
             // instance rather than the one deleteItem emptied.
             listItem = new ArrayList<HashMap<String, Object>>();
             
             int a=0;
             while (st.hasMoreTokens())
             {
            	line=st.nextToken();
      			
      			if (line.indexOf("&NAME=")>=0)
      			{
      				// Keys are matched with their trailing "=", so asking for NAME never picks up
      				// NAME_S; a key missing from the line yields null.
      				String name = get_zd(line,"NAME");
      				String user_lb = get_zd(line,"USER_LB");
      				String zcd = get_zd(line,"ZC_D");
      				String zjd = get_zd(line,"ZJ_D");
      				String xl_z = get_zd(line,"XL_Z");
      				String xl_y = get_zd(line,"XL_Y");
      				String xl_qy = get_zd(line,"XL_QY");
      				String xl_n = get_zd(line,"XL_N");
      				String xl_qn = get_zd(line,"XL_QN");
      				String time = get_zd(line,"TIME");
      				String picf = get_zd(line,"PICF");
      				String name_s = get_zd(line,"NAME_S");
      				String xb_s = get_zd(line,"XB_S");
      				String bm = get_zd(line,"BM");
      				String zw = get_zd(line,"ZW");
      				String zj_no = get_zd(line,"ZJ_NO");
      				String phone = get_zd(line,"PHONE");
      				String dw = get_zd(line,"DW");
      				String dz = get_zd(line,"DZ");
      				String tel = get_zd(line,"TEL");
      				String bz = get_zd(line,"BZ");
      				String nicheng = get_zd(line,"NICHENG");
      				
      				/*
            		 * 地图的经度、纬度坐标点，之前录入的客户详细地址
            		 */
      				String la = get_zd(line,"LA");
      				String lo = get_zd(line,"LO");
      				
      				String wdwz = get_zd(line,"WDWZ");
      				// A missing or too short location text is replaced, so for example "" or "A"
      				// becomes the fixed no-location placeholder that later shows in the CXLD line.
      				if (wdwz==null) wdwz="";
      				if (wdwz.length()<2) wdwz = "无定位地址";
      				
      				//下载图片
      		    	Object filename;
      		    	
      		    	HashMap<String, Object> map = new HashMap<String, Object>();
      				
      		    	// PICF must be present in the line; if it is absent, picf is null and equals
      		    	// throws, and the catch at the end of this method ends the whole listing with
      		    	// an alert.
      		    	if (!picf.equals("1"))
      		    	{
      		    		filename = null;
      		    		
      		    		
      		    		map.put("ItemImage", R.drawable.wuzhaop_n);
      		    	} else
      		    	{		
      		    		// Returns a String path to the cached or downloaded JPEG, or the Integer
      		    		// id of a fallback drawable when the download fails; getView handles both
      		    		// kinds.
      		    		filename = loadImageUrl(false,name,time);
      		    		
      		    		map.put("ItemImage", filename);
      		    	}
      		    	
      		    	map.put("NAME", name);
      		    	map.put("USER_LB", user_lb);
      		    	map.put("WDWZ", wdwz);
      		    	map.put("NAME_S", name_s);
      		    	map.put("XB_S", xb_s);
      		    	map.put("BM", bm);
      		    	map.put("ZW", zw);
      		    	map.put("ZJ_NO", zj_no);
      		    	map.put("ZJ_D", zjd);
      		    	map.put("PHONE", phone);
      		    	map.put("DW", dw);
      		    	map.put("DZ", dz);
      		    	map.put("TEL", tel);
      		    	map.put("BZ", bz);
      		    	map.put("NICHENG", nicheng);
      		    	
      		    	map.put("LA", la);
      		    	map.put("LO", lo);
      		    	
      		    	
      				String info1;
      				// The counter is still zero-based here, so the third accepted row reads "3 -
      				// USER_LB - NAME_S - NICHENG", matching the XH set just after the increment.
      				info1 = ((a+1) + " - " + user_lb +" - "+ name_s+" - "+ nicheng);
          	      	map.put("sp_name", info1);
          	      	
          	      	
          	      	map.put("PICF", picf);
          	      	
          	      	a=a+1;
      				// XH is 1-based and is later reused by onActivityResult when it rebuilds
      				// sp_name.
      				map.put("XH", ""+a);
          	      	
      				info1 = "";
          	      	map.put("tm_code", info1);
          	      	
          	      	info1 = ""+name;
      		    	map.put("CODE", info1);
      		    	
          	      	info1 = bm +" - "+ zw;
      		    	map.put("ZHIWU", info1);
          	      	
      		    	map.put("GG_BZ", bz);
      		    	
      		    	info1 = "";
      			   	map.put("BZJIAGE", info1);
      			   	
      			   	info1 = "";
      			   	map.put("TYPE", info1);
      			   	
      			   	// The display line joins ZJ_D and the location text, for example "2 -
      			   	// placeholder" when no location was sent.
      			   	info1 = zjd+" - " +wdwz;
      			   	map.put("CXLD", info1);

      			   	// Tapping this phone and telephone line in a row calls call_phone for that
      			   	// row.
      			   	info1 = phone+" - "+ tel;
      			   	map.put("GJSM", info1);
      			   	
      			   	info1 = "";
          		    
          		    map.put("ttcrm_lx", info1);
          		    
      				
      			    listItem.add(map);	
            	      	
      			}
            }//while (st.hasMoreTokens())  	  
      		
            // Shown when no line carried "&NAME="; the adapter is still built below over the empty
            // list.
            if (a<=0) showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.backend.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
            
            // getView reads only the first key, ItemImage, through this array; all the other text
            // views are filled by fixed key names.
            listItemAdapter = new sp_MyAdapter_spgl(this,listItem,R.layout.qd_td_listview_item,
           	  			new String[] {"ItemImage","sp_name","tm_code","ttcrm_lx","CXLD","GJSM","XH","GG_BZ","TYPE","ZHIWU"},
           	  			new int[]{R.id.ItemImage,R.id.sp_name,R.id.tm_code,R.id.ttcrm_lx,R.id.ItemCXLD,R.id.ItemGJSM,R.id.sp_XH,R.id.GG_BZ,R.id.TYPE,R.id.zhiwu}
           	  			);
        		list.setAdapter(listItemAdapter);
        		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        		{
                   @Override
                   public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
                   {
                      // The tapped row's login name and display name are handed to the review
                      // screen together with the date range.
                      YWY_NAME = listItem.get(arg2).get("NAME").toString();
                      String name_s = listItem.get(arg2).get("NAME_S").toString();
                      
                      Intent i = new Intent();  
      		          i.setClass(ListView_wdxj_qdsh_Activity.this,ListView_qd_shxj_Activity.class);  
      		          
      		          i.putExtra("name", YWY_NAME);    
      		          i.putExtra("name_s", name_s);
      		          
      		        i.putExtra("QSRQ",QSRQ);
     		 		i.putExtra("ZZRQ",ZZRQ);
      		          
      		          startActivity(i); 
                   }
                });
         }else
        {
           showAlert(strResult);
        }  
      }catch(Exception e) 
        {
    	   // The alert is wrapped again so that a failure while building or showing it does not
    	   // escape the method.
    	   try 
    	   {
               showAlert("***"+e+"***");
    	   } catch(Exception ez) 
           {
    		   
           }
        }
   }
   
   /**
    * Acts only on RESULT_OK with data carrying a numeric "position" that indexes listItem; a
    * picture file name selects the photo branch, otherwise the returned text fields rebuild the
    * row.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)  
   {  
      // requestCode用于识别标志是哪个子页面返回的信息。当然，因为是默认发过来的数据，
      // 查不到业务逻辑上的含义，要结合上下文才可以。
     
      if(resultCode == RESULT_OK)  
      {    
         String tmp = data.getStringExtra("CZ");  
         String filename = data.getStringExtra("PIC_FILE_NAME"); 
         
         if (filename!=null)
         {
        	 int Item_position = Integer.parseInt(data.getStringExtra("position"));
	   	   	 
	   	   	 HashMap<String, Object> map = new HashMap<String, Object>();
	   	  
	         String pathx = this.getFilesDir().getAbsolutePath() + "/";
	         File picFile =  new File(pathx+filename);
	        
	         String name = (String) listItem.get(Item_position).get("NAME");
        		
        	  	// The returned file's time is passed on, so the cached "YWY_PIC_<name>.jpg" is
        	  	// reused only if it is newer than that file; otherwise it is downloaded again.
        	  	String time=""+picFile.lastModified();
     	    	
     	    	// When loadImageUrl falls back to a drawable id, path stays null and decodeFile
     	    	// yields no foreground bitmap.
     	    	Object loaded = loadImageUrl(false,name,time);
     	    	String path = (loaded instanceof String) ? (String) loaded : null;
     	    	
        		Bitmap bp_bg = BitmapFactory.decodeResource(ListView_wdxj_qdsh_Activity.this.getResources(), R.drawable.zhappian_gb);
     		    Bitmap bp_fg = BitmapFactory.decodeFile(path);//显示本地指定位置的图片
     		    // Draws the foreground photo centred on the frame image and saves the result as
     		    // "YWY_PIC_<name>.png", returning that path for the row's ItemImage.
     		    filename = (String) getHCpic(bp_bg,bp_fg,"YWY_PIC_"+name+".png",4,8);
        		
     	    	//将新增员工信息到列表
     	    	map.put("ItemImage", filename);  
     		    // Every other field is copied unchanged from the current row, so only the photo
     		    // differs.
     		    map.put("NAME", listItem.get(Item_position).get("NAME"));
     		   
     		   map.put("NAME_S", listItem.get(Item_position).get("NAME_S"));  
     		   map.put("XB_S", listItem.get(Item_position).get("XB_S")); 
     		   
     		   map.put("BM", listItem.get(Item_position).get("BM")); 
     		   
     		   map.put("ZW", listItem.get(Item_position).get("ZW"));  
 			   
 			   map.put("ZJ_NO", listItem.get(Item_position).get("ZJ_NO"));
 		   
 			   map.put("ZJ_D", listItem.get(Item_position).get("ZJ_D"));
 			   map.put("PHONE", listItem.get(Item_position).get("PHONE"));
 			   map.put("DW", listItem.get(Item_position).get("DW")); 
 		   
 			   map.put("DZ", listItem.get(Item_position).get("DZ"));
 			   map.put("TEL", listItem.get(Item_position).get("TEL"));
 			   map.put("BZ", listItem.get(Item_position).get("BZ"));
 			   map.put("NICHENG", listItem.get(Item_position).get("NICHENG"));
 			   map.put("LA", listItem.get(Item_position).get("LA"));
 			   map.put("LO", listItem.get(Item_position).get("LO"));
 	      	
 			   map.put("USER_LB", listItem.get(Item_position).get("USER_LB")); 
 		   
 			   map.put("sp_name", listItem.get(Item_position).get("sp_name")); 
 		   
 			   map.put("PICF", listItem.get(Item_position).get("PICF")); 
 		  
 			   map.put("XH", listItem.get(Item_position).get("XH")); 
 		  
 		   	   map.put("tm_code", listItem.get(Item_position).get("tm_code"));
 		   
 		   	   map.put("CODE", listItem.get(Item_position).get("CODE"));
 		   
 		   	   
 		   	   map.put("GG_BZ", listItem.get(Item_position).get("GG_BZ"));
 		   
 		   	   map.put("BZJIAGE", listItem.get(Item_position).get("BZJIAGE")); 
 		     
 		   	   map.put("TYPE", listItem.get(Item_position).get("TYPE"));
 		    
 		   	  
 		   	   map.put("CXLD", listItem.get(Item_position).get("CXLD"));
 		    
 		   	  
 		   	   map.put("GJSM", listItem.get(Item_position).get("GJSM"));
 		    
 		   	   map.put("ttcrm_lx", listItem.get(Item_position).get("ttcrm_lx"));
 		    
             
             
             // Removing and then inserting at the same index replaces the row in place, keeping
             // its position and XH; the adapter shares this list, so each notify redraws it.
             listItem.remove(Item_position);
             listItemAdapter.notifyDataSetChanged();
         	  
         	 listItem.add(Item_position,map);
    	     listItemAdapter.notifyDataSetChanged();
         }else
         {
        	 int Item_position = Integer.parseInt(data.getStringExtra("position"));
        	 
        	 HashMap<String, Object> map = new HashMap<String, Object>();
        	 
        	 // Photo, login name, location and numbering come from the old row; the editable
        	 // person fields come from the returned extras.
        	 map.put("ItemImage", listItem.get(Item_position).get("ItemImage"));  
		     map.put("NAME", listItem.get(Item_position).get("NAME"));
		     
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
			 map.put("LA", listItem.get(Item_position).get("LA"));
			 map.put("LO", listItem.get(Item_position).get("LO"));
			 
			 map.put("ZJ_D", listItem.get(Item_position).get("ZJ_D"));
           	
		 	map.put("PICF", listItem.get(Item_position).get("PICF")); 
           	
		 	map.put("XH", listItem.get(Item_position).get("XH")); 
           	
		 	map.put("USER_LB", listItem.get(Item_position).get("USER_LB")); 
           	
		 	// Rebuilds the name line in the same "XH - USER_LB - NAME_S - NICHENG" form as
		 	// addItem; XH is already 1-based, so no offset is added.
		 	String info1=listItem.get(Item_position).get("XH") +" - "+ listItem.get(Item_position).get("USER_LB")+" - "+ data.getStringExtra("NAME_S")+" - "+ data.getStringExtra("NICHENG");
           	map.put("sp_name", info1);
           	
           	map.put("tm_code", "");
         	
         	info1 = ""+listItem.get(Item_position).get("NAME");
        	map.put("CODE", info1);
        	
          	map.put("GG_BZ", data.getStringExtra("BZ"));
          	
          	map.put("BZJIAGE", "");
          	
          	map.put("TYPE", "");
          	
         	map.put("CXLD", listItem.get(Item_position).get("CXLD"));
         	
         	// The contact line is rebuilt from the returned PHONE and TEL in the same "phone -
         	// tel" form that addItem uses.
         	map.put("GJSM", data.getStringExtra("PHONE")+" - "+data.getStringExtra("TEL"));
         	
         	map.put("ttcrm_lx", "");
             
             
         	listItem.remove(Item_position);
        	listItemAdapter.notifyDataSetChanged();
     	  
     	    listItem.add(Item_position,map);
     	    listItemAdapter.notifyDataSetChanged();
         }   
      }  
      
      
   }
     
   
   /**
    * Decides from the row's LA value whether location data exists and reports the result with a
    * toast.
    */
   public void map_show(int position)//根据员工的经纬度判断是否有定位数据
   {
	   
	   String temp = (String) listItem.get(position).get("ZJ_D");
       String name = (String) listItem.get(position).get("NAME_S");//姓名
       
       String la = (String) listItem.get(position).get("LA");
       String lo = (String) listItem.get(position).get("LO");
       
       // A null latitude becomes "", which parseInt rejects, so the no-location branch below runs.
       if (la==null) la = "";
       try
       {
    	   // Only a LA string that parses as a whole number reaches the success toast; anything
    	   // else, including an empty string, goes to the catch.
    	   double f = Integer.parseInt(la);
    	   //没报错，说明有数据
           Intent i = new Intent();  

           Toast.makeText(getApplicationContext(),"baidu.map_qd_view_Overlay",Toast.LENGTH_LONG).show();
       }catch(Exception e)
      {
    	  
    	   Toast.makeText(getApplicationContext(),"无定位数据："+
    				  "\n（1）该员工还未登录使用本系统；"+
    				  "\n（2）手机定位性能较差；"+
    				  "\n（3）连接的WIFI不支持定位。",Toast.LENGTH_LONG).show();
    	
    	   Toast.makeText(getApplicationContext(),"无定位数据："+
    				  "\n（1）该员工还未登录使用本系统；"+
    				  "\n（2）手机定位性能较差；"+
    				  "\n（3）连接的WIFI不支持定位。",Toast.LENGTH_LONG).show();
      }
	    
   }
   
   /**
    * The dialog cannot be dismissed by back or outside touch; only its single button closes it,
    * and that button does nothing else.
    */
   public void showAlert(String message){
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       
       builder.setMessage(message)
              .setCancelable(false)
              .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                  public void onClick(DialogInterface dialog, int id) {
                 	 
                  }
              }); 
       AlertDialog alert = builder.create();
       alert.show();
    }
   
    /**
     * Returns the value of key zd in a "&KEY=value&..." line, or null when "&zd=" is absent.
     * Example with data "ok:&NAME=li&TIME=123" and zd "NAME": the match is at index 3, the cut
     * starts at 3+4+2 = 9 giving "li&TIME=123", and the next "&" at 2 leaves "li".
     */
    public String get_zd(String data,String zd)
    {
		int from_str = 1,end_str = -1;
		
		from_str = data.indexOf("&"+zd+"=");
		 
		if (from_str<0) return null;
		
		data = data.substring(from_str+zd.length()+2);
		end_str = data.indexOf("&");
		if (end_str>=0) 
		{
			data = data.substring(0,end_str);
		}else data = data.trim();

		return data;
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
         // A first back press finishes the activity; in both branches the method returns false.
         if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
           
              finish();
              return false;
        }
        return false;
    }
    
    /**
     * Downloads the image at url and decodes it; it returns null if the connection or read throws
     * an IOException, or if the stream cannot be decoded.
     */
    public Bitmap returnBitMap(String url) {  
        URL myFileUrl = null;  
        Bitmap bitmap = null;  
        try {  
            myFileUrl = new URL(url);  
            HttpURLConnection conn = (HttpURLConnection) myFileUrl  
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
     * Yields the local path of "YWY_PIC_<pic>.jpg" in the app files, downloading it first unless a
     * newer cached copy exists, or the Integer id of a fallback drawable when the download fails;
     * filed is not read.
     */
    public Object loadImageUrl(boolean filed, String pic,
			 String time)
	{ 
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	    String user_name = settings.getString("user_name", "");
	    String user_code = settings.getString("code", "");
	    
	    if (user_code==null) user_code="";
	    
	    
     	Object path;
     	String filename;
     	
     	String url = "";
     	// A code longer than four characters becomes a sub-folder of the picture path. For example
     	// "12345" gives ".../zzb/pic/12345/YWY_PIC_<pic>.jpg", while "1234" gives
     	// ".../zzb/pic/YWY_PIC_<pic>.jpg".
     	if (user_code.length()>4) user_code = user_code + "/";
     	url = config.http_https+config.get_ZDT_SERVER(this.getApplicationContext())+"/zzb/pic/"+user_code+"YWY_PIC_"+pic+".jpg";
	    
     	//本地路径文件
     	filename = "YWY_PIC_"+pic+".jpg";
     	
     	String pathx = this.getFilesDir().getAbsolutePath() + "/";
     	
	    File picFile =  new File(pathx+filename);
	    
	    // The cached file is reused only when it exists and its modification time in milliseconds
	    // is later than time. Because of short-circuiting, time is parsed only when the file exists;
	    // a null or non-numeric time then throws NumberFormatException, which this method does not
	    // catch.
	    if (picFile.isFile() && picFile.exists() && (Long.parseLong(time)<picFile.lastModified()) )
        {
	       return pathx+filename;
	       
	    }else{
	    	  InputStream inputStream = null;
	    	  FileOutputStream fileOutputStream = null;
	    	  HttpURLConnection connection =null;
	    	  try
	          {
	    		  URL url1 = new URL(url); 
	              connection = (HttpURLConnection) url1.openConnection();
	              connection.setDoInput(true);// 因为要从网络获取数据，所以必须要设置这个属性
	              connection.connect();

	              inputStream = connection.getInputStream();// 获取响应数据
	              // 创建文件
		          fileOutputStream = openFileOutput(filename, Context.MODE_PRIVATE);
		          
		          byte[] buffer = new byte[2048];
		          int len = 0;
		          
		          // read returns -1 only at end of stream, which ends the copy loop; each chunk is
		          // at most 2048 bytes.
		          while ((len = inputStream.read(buffer)) >= 0)
		          {
		              fileOutputStream.write(buffer,0,len);
		          }
		          
		          fileOutputStream.flush();
		          
		          path = pathx+filename; 
		          
	          }catch (Exception e){
	        	  // Any failure, such as a network error or HTTP error status, yields the fallback
	        	  // drawable id instead of a path; a partly written file may remain under the same
	        	  // name.
	        	  path = R.drawable.wuzhaop;
	          }finally{
	        	  // Stream and connection are closed in the finally block whether the copy
	        	  // succeeded or not, and close errors are ignored.
	        	  if (fileOutputStream != null) {
	        		  try {
	        			  fileOutputStream.close();
	        		  } catch (IOException e) {
	        		  }
	        	  }

	        	  if (inputStream != null) {
	        		  try {
	        			  inputStream.close();
	        		  } catch (IOException e) {
	        		  }
	        	  }
	             

	              if (connection != null) {
	                  connection.disconnect();
	              }  
	          }
	    }
	    
        return path;
	}
   
   
   public void call_phone(int position)//点电话，打电话功能
   {
       //数据地址URI    
	   String phone = (String) listItem.get(position).get("PHONE");
	   
       // A null or empty phone number only shows a short toast; nothing is dialled.
       if (phone!=null && !"".equals(phone)) 
       {
    	   //判断是否有打电话给权限
    	   if (ContextCompat.checkSelfPermission(this, mpermission[0])
                   != PackageManager.PERMISSION_GRANTED) 
           {
        	   // Request code 5 is not checked in onRequestPermissionsResult; the user has to tap
        	   // the number again once permission is granted.
        	   ActivityCompat.requestPermissions(this, mpermission,5);
    	   }else{
    			// ACTION_CALL dials at once without showing the dialer, which is why the
    			// CALL_PHONE permission is checked first.
    			Uri uri=Uri.parse("tel:"+phone);
         
    			Intent intent = new Intent(Intent.ACTION_CALL,uri);//创建意图
    			startActivity(intent);
    	   }

       }else
       {
    	   Toast.makeText(this, "没有电话号码!", Toast.LENGTH_SHORT).show();
       }
   }
   
   /**
    * Reports the outcome of any permission request to the user; the call itself is not retried
    * here.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions,
          int[] grantResults) 
   {
    /**
     * 判断用户操作权限的个数可以用permission.length
     * 判断用户操作的结果可以使用grantResults.length
     * 这里我只监听了所有的结果是否操作成功。
     */
      int k=0;
      // k reaches the array length only if every result is granted. An empty array, as when the
      // request is interrupted, counts as refused.
      while(k<grantResults.length)
      {
	    if(grantResults[k] != PackageManager.PERMISSION_GRANTED)
	    {
	    	break;
	    }else{
	    	k=k+1;
	    }
      }
    
      if (grantResults.length > 0 && k>=grantResults.length)
      {    	
    	  showAlert("已授权，再次点号码，拨打电话");
      }else{
    	  showAlert("拒绝权限:无法通过本app直接拨打电话。");
      }
   }
   
   /**
    * Adapter over the activity's own listItem reference, so removals and insertions there followed
    * by notifyDataSetChanged are what refresh the visible rows.
    */
   public class sp_MyAdapter_spgl extends BaseAdapter 
   {
	    private ArrayList<HashMap<String, Object>> list;
	    
	    private Context context;
	   
	    private LayoutInflater listContainer;           //视图容器
	    private int layoutID;                           //自定义ListView 的 XML 文件标识
	    private String[] flag;
	    private int[] ItemIDs;
	    
	    private boolean[] hasChecked;
	    
	    /**
	     * View holder stored as the row view's tag, so a recycled row skips the findViewById
	     * lookups.
	     */
	    public final class ListItemView{                //自定义控件集合，指向listview每个项中的各Views
	        public TextView sp_name, tm_code, ttcrm_lx, GG_BZ,TYPE,CXLD,GJSM,XH,zhiwu;
	        public CheckBox check;
	        public ImageView ItemImage;
	        public ImageButton edit_ImageButton,map_ImageButton;
	     }
	    
	    /**
	     * flag and ItemIDs are the key and view-id arrays given by addItem; only flag[0] is used
	     * in getView.
	     */
	    public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> list, int layoutID,
	    		               String[] flag,int[] ItemIDs) 
	    {
		   this.context = context;          
		   listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
		   this.list = list;
		   this.layoutID = layoutID;
		   this.flag = flag;
		   this.ItemIDs = ItemIDs;
		    
		   // The array is sized from the list as it is at construction and does not grow with it.
		   hasChecked = new boolean[getCount()];//标记数据中相应位置是否被选中
		}
	    
	    public int getCount() 
	    {
	        return list.size();
	    }
	    public Object getItem(int arg0) 
	    {
	        return 0;
	    }
	    public long getItemId(int arg0) 
	    {
	        return 0;
	    }
	    
	    
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	        ListItemView listItemView;
	        if (convertView == null)
	        {
	        	listItemView = new ListItemView();
	        	
	            //获取list_item布局文件的视图
	            convertView = listContainer.inflate(layoutID,null);
	            
	            listItemView.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
	            listItemView.sp_name = (TextView) convertView.findViewById(R.id.sp_name);
	            listItemView.tm_code = (TextView) convertView.findViewById(R.id.tm_code);
	            listItemView.ttcrm_lx = (TextView) convertView.findViewById(R.id.ttcrm_lx);
	            listItemView.GG_BZ = (TextView) convertView.findViewById(R.id.GG_BZ);
	            listItemView.TYPE = (TextView) convertView.findViewById(R.id.TYPE);
	            
	            listItemView.CXLD = (TextView) convertView.findViewById(R.id.ItemCXLD);
	            listItemView.GJSM = (TextView) convertView.findViewById(R.id.ItemGJSM);
	            
	            listItemView.XH = (TextView) convertView.findViewById(R.id.sp_XH);
	            listItemView.zhiwu = (TextView) convertView.findViewById(R.id.zhiwu);
	            
	            listItemView.edit_ImageButton = (ImageButton) convertView.findViewById(R.id.image_butt);
	            listItemView.map_ImageButton = (ImageButton) convertView.findViewById(R.id.image_butt_map);
	            
	            
	            convertView.setTag(listItemView);
	        }else
	        {
               listItemView = (ListItemView)convertView.getTag();
            }
	        
            //设置文字和图片     
	        HashMap<String, Object> map = new HashMap<String, Object>(); 
            map = list.get(position);
	        
	        //获取当前处理的图标名字
  			String filename = "YWY_PIC_"+list.get(position).get("NAME")+".jpg";
  			
	     	String pathx = ListView_wdxj_qdsh_Activity.this.getFilesDir().getAbsolutePath() + "/";
	     	File picFile =  new File(pathx+filename);
  			
	     	String imgPath;
	     	try 
     	    {
	     		// A drawable id is cast to Integer and used directly; a String path makes the cast
	     		// throw ClassCastException, and the catch decodes the file instead. For example
	     		// R.drawable.wuzhaop_n takes this line, while a path ending in "YWY_PIC_li.jpg"
	     		// takes the catch.
	     		listItemView.ItemImage.setBackgroundResource((Integer)map.get(flag[0]));//换个方式显示图片
     	    } catch (Exception e)
     	    {
     	        imgPath = map.get(flag[0]).toString();
     	        	
     	        BitmapFactory.Options options = new BitmapFactory.Options();
    	        // A sample size of 1 decodes the picture at full resolution.
    	        options.inSampleSize = 1;
     	        	
     	        Bitmap bitmap = BitmapFactory.decodeFile(imgPath,options);
    	        listItemView.ItemImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
     	    }
	        
            listItemView.sp_name.setText((String)map.get("sp_name"));
            listItemView.tm_code.setText((String)map.get("tm_code"));
            listItemView.ttcrm_lx.setText((String)map.get("ttcrm_lx"));

            listItemView.GG_BZ.setText((String)map.get("GG_BZ"));
            listItemView.TYPE.setText((String)map.get("TYPE"));
            
            listItemView.CXLD.setText((String)map.get("CXLD"));
            listItemView.GJSM.setText((String)map.get("GJSM"));

            listItemView.XH.setText((String)map.get("XH"));
            listItemView.zhiwu.setText((String)map.get("ZHIWU"));
 		   
            // Listeners are set again on every call so a recycled row acts on its current position
            // rather than on the one it was first built for.
            listItemView.GJSM.setOnClickListener(new View.OnClickListener()
 		   {
                 public void onClick(View v)
                 {
                	call_phone(position); 
                 }
             });
            
            listItemView.map_ImageButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
              	  map_show(position);
                }
              });

	            
	        return convertView;
	    }
   }
   
  /**
   * Copies the background into a mutable ARGB_8888 bitmap, draws the foreground centred on it,
   * writes it as PNG to the app file named filename and returns that file's path. The path is
   * returned even when a step fails, because the catch block is empty.
   */
  public Object getHCpic(Bitmap hc_pic_bg, Bitmap hc_pic_fg, String filename, int left, int top)
   {
	   String pathx = this.getFilesDir().getAbsolutePath() + "/";
	   File picFile =  new File(pathx+filename);
	   
	       
	    FileOutputStream fos = null;
			
		try
        {
		    Bitmap bitmap = hc_pic_bg.copy(Bitmap.Config.ARGB_8888, true);//复制一张可绘制的画布
		    Canvas canvas = new Canvas(bitmap);  //准备开始在上面画画
		    
		    // Centring offsets are half the size difference: a 100x120 frame with an 80x80 photo
		    // places the photo at (10, 20); a larger photo gives negative offsets and is clipped.
		    canvas.drawBitmap(hc_pic_fg, (hc_pic_bg.getWidth() - hc_pic_fg.getWidth()) / 2, 
					(hc_pic_bg.getHeight() - hc_pic_fg.getHeight()) / 2, null);//合并图片
		   
		    canvas.save( );
			canvas.restore( );
			
			//保存图片到内存
			byte[] bis = bitmapToBytes(bitmap);
	    		
            fos = openFileOutput(filename, Context.MODE_PRIVATE);
			
            //保存图片
            if( bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)){
	        	fos.flush();
            }
            
        	picFile = null;
        	bitmap = null;
        	bis = null;
        }catch (Exception e){
	    
	     }finally
	     {	 
	    	 if (fos != null) {
	              try {
	                  fos.close();
	              } catch (IOException e) {
	              }
	         }
	     }
		
		return pathx+filename;
   }
  
  /**
   * Encodes the bitmap as PNG into memory and returns the bytes; the bitmap itself is not changed.
   */
  private byte[] bitmapToBytes(Bitmap bm) {// 将位图转换为字节流
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// 实例化字节输出流对象
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);// 压缩位图
		return baos.toByteArray();
	}
}
