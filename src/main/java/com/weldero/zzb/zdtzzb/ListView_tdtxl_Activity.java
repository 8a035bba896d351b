/*
 * Shows a staff member's subordinates, loaded from the server, as a list with photos and
 * tap-to-call numbers. The user can open the next level down or, in unbind mode, reset a
 * subordinate's phone binding. A worker thread posts the list request, stores the raw reply in
 * result, pre-downloads photos and sends a code to zzb_Handler. On the main thread the handler
 * turns codes 1 to 4 into addItem or an alert. addItem parses each "&KEY=value" line with get_zd
 * into a HashMap in listItem, which the inner adapter shares and draws. onActivityResult replaces
 * one row in place when another screen returns a photo file name or edited fields.
 */
package com.weldero.zzb.zdtzzb;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_tdtxl_Activity extends Activity {
  	/**
  	 * Looked up in addItem, not in onCreate, so it is only set once a successful reply has been
  	 * parsed.
  	 */
  	private ListView list; 
  	/**
  	 * Row data shared with the adapter; it stays null until the first addItem, which is how
  	 * addItem knows whether old rows must be cleared.
  	 */
  	private ArrayList<HashMap<String, Object>> listItem =null;
	private int iiii=0;
	// 声明指针控件
	private ProgressBar pb;
	/**
	 * Text for handler code 3; onCreate fills it from the net_err string resource.
	 */
	String err_msg="";
	private TextView msg_alert;
    /**
     * Raw server reply. It is written on worker threads and read on the main thread only after the
     * worker has sent its message, so the handler sees the finished value.
     */
    String result="";
	/**
	 * Created in onCreate, so it delivers every worker result to the main thread where views may
	 * be touched.
	 */
	private Handler zzb_Handler;
	/**
	 * NAME of the last tapped row; the unbind thread and the drill-down intent read it after the
	 * tap handler returns.
	 */
	String p_YWY_NAME="";
	/**
	 * Mode flag from the intent; the value "解除绑定" makes row taps show the unbind dialog instead of
	 * opening the next level directly.
	 */
	String title="";
	/**
	 * Whose subordinates are listed; sent URI-encoded as P_NAME in the list request.
	 */
	private String YWY_NAME="";
	private sp_MyAdapter_spgl listItemAdapter;//适配器
	private int dqdq_no = 0;
	private int ceng = 1;
	/**
	 * Display name of the last tapped row, used in the dialog text and in the success message for
	 * handler code 4.
	 */
	String YWY_NAME_S="";
	/**
	 * Permission array for call_phone and call_D_phone; index 0 is checked and the whole array is
	 * requested.
	 */
	public static final String[] mpermission={
            "android.permission.CALL_PHONE"
    };
     @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 		   // Window features must be requested before setContentView adds content, or Android
 		   // throws; this one enables the title-bar spinner toggled by
 		   // setProgressBarIndeterminateVisibility.
 		   requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	       requestWindowFeature(Window.FEATURE_NO_TITLE);
           setContentView(R.layout.tdgl_listview_activity);

	  		config.err_program = "ListView_tdtxl_Activity.java";

            // 为系统栏留出内边距（edge to edge）
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
               // Pads the root content view by the system bar insets so the layout is not drawn
               // under the status or navigation bars.
               Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
               v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
               return insets;
            });


		 Button title_left = (Button) findViewById(R.id.title_left);
		 title_left.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {
        	 	    finish(); 
    	       }
    	 });
		    
     	 
	     Button title_center = (Button) findViewById(R.id.title_center);
	     title_center.setText("选择人"); 	   
	   
	   	 Button title_right = (Button) findViewById(R.id.title_right);
		 // Only the left (close) and centre (label) title buttons are used here.
		 title_right.setVisibility(View.GONE);      
		       
		 setTitle("下级列表");
		
		 // Missing extras become "" so the later title.equals and Uri.encode calls never see null;
		 // a child list opened without a title extra therefore runs in plain mode.
		 title = this.getIntent().getStringExtra("title");
		 if (title==null) title="";
		 YWY_NAME = this.getIntent().getStringExtra("YWY_NAME");
		 if (YWY_NAME==null) YWY_NAME="";

		 msg_alert =(TextView) findViewById(R.id.msg_alert);

		 err_msg= getString(R.string.net_err).toString();


		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		
		/*=================================    接收消息函数   =====================================*/	    	  
	 
	    zzb_Handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Every message ends a request started by get_addItem or the unbind thread, so the
				// busy spinner is turned off first whatever the outcome.
				setProgressBarIndeterminateVisibility(false);

			    // Codes: 1 list reply is "ok:" and is shown, 2 server returned other text which is
			    // shown as is, 3 request threw, 4 unbind succeeded.
			    if (msg.what == 1) {	
			    	addItem();
			    } else if (msg.what == 2) {	
					try {
						showAlert(result);
					} catch (Exception e) {	
					}
			    } else if (msg.what == 3) {	
					try {
						showAlert(err_msg);
					} catch (Exception e) {	
					}
			    }
 			    else if (msg.what == 4) {	
					try {
						showAlert("成功解除了《"+YWY_NAME_S+"》的绑定。现在请"+YWY_NAME_S+"用新手机登录。注意：登录时，会再次绑定新的手机，一旦绑定，"+YWY_NAME_S+"以后也只能用这个手机登录，直到下一次解除绑定。");
					
					} catch (Exception e) {	
					}
			    }
				// Returning true marks the message as handled so the handler's own handleMessage
				// is not called.
				return true;
			}
		});
		 
		 
			 get_addItem();//抓取数据
				 
	 }  	


    /* ---------------------------------------------------------------------------------------------- 
	 * 获取联系人列表
	------------------------------------------------------------------------------------------------*/
	private void get_addItem() {	
	
  		 setProgressBarIndeterminateVisibility(true);
  		 
		 Thread dialogThread = new Thread() {
			 public void run() {	
			     // Session token kept in the shared settings; an empty string is sent when none is
			     // stored.
			     SharedPreferences preferences=getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS); 
  			     String Msession = preferences.getString("Msession", "");  			     

	    		// Only YWY_NAME is URI-encoded; CZ=LIST_TXL selects the list action on the server.
	    		String URL=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=LIST_TXL"+"&P_NAME="+Uri.encode(YWY_NAME);
	    		//发送http请求
	            Message msg = new Message();
	            try {
	            	result=config.httpPOST(URL, "");
            	    if (result.startsWith("ok:")) {	
            	    	// Runs on the worker thread so the photo downloads stay off the main
            	    	// thread; addItem's later call to loadImageUrl can then reuse a local file
            	    	// whose lastModified is past the row's TIME.
            	    	StringTokenizer pics = new StringTokenizer(result, "\n");
            	    	while (pics.hasMoreTokens()) {
            	    		String row = pics.nextToken();
            	    		// Only data rows whose PICF is "1" have a server photo; "1".equals
            	    		// tolerates a missing PICF, where get_zd returns null.
            	    		if (row.indexOf("&NAME=") < 0 || !"1".equals(get_zd(row, "PICF"))) continue;
            	    		// A failed photo fetch is ignored here so one bad image does not stop
            	    		// the list from loading.
            	    		try { loadImageUrl(false, get_zd(row, "NAME"), get_zd(row, "TIME")); } catch (Exception pe) { }
            	    	}
            	    	msg.what = 1;
            	    } else { 
            	    	msg.what = 2 ;
            	    }	
	            } catch (Exception e) {
                	msg.what = 3 ;
	        	} 	   
	        	// Sent after result is assigned, so the handler always reads the reply that
	        	// belongs to this message.
	        	zzb_Handler.sendMessage(msg); 
			 }
		}; 
		dialogThread.start(); 


    }  
    /**
     * Empties listItem from the end, notifying the adapter after each removal; with 3 rows it
     * removes index 2, then 1, then 0 and stops when size is 0.
     */
    private void deleteItem() {

    	  int i = listItem.size();//得到数据集大小
    	    while(i>0){
    	       listItem.remove(i-1);
    	       listItemAdapter.notifyDataSetChanged();
    	       
    	        
    	        i = listItem.size();//及时更新数据集大小       
    	    }
    }	
    
    
	  
	  /*------------------------------------------------------------------
	  函数名称:   addItem  
	  参数：      无
	  功能描述:   查询完成后，把结果添加到列表中
	  -------------------------------------------------------------------- */
	  private void addItem() {
		// On the first call listItem is still null, so there is nothing to clear.
		if(listItem != null) {
			deleteItem();
		}
		String NAME="";String NAME_S="";String XB_S="";String BM="";String ZW="";
		String ZJ_NO="";String ZJ_D="";String USER_LB="";String DW="";String DZ="";
		String TEL="";String BZ="";String NICHENG="";String PHONE="";String D_PHONE="";String WDWZ="";String TIME="";
		String LA="";String LO="";String PICF="";
		String ZC_D="";String XL_Z="";String XL_Y="";String XL_QY="";String XL_N="";String XL_QN="";

		// Local counter that numbers data rows from 1; it hides the field of the same name.
		int iiii=0;

       try {
 		  	  if (result.startsWith("ok:")) {
		   	   	  //显示数据
  			      StringTokenizer Tokenizer = new StringTokenizer(result, "\n");
				  list = (ListView) findViewById(R.id.ListView01);
   	   	          listItem = new ArrayList<HashMap<String, Object>>();
 	   	          
			      while(Tokenizer.hasMoreTokens()) {  
			            String nextli=Tokenizer.nextToken();  
			            // Lines without "&NAME=" are not rows and are skipped, so they neither
			            // count nor appear.
			            if (nextli.indexOf("&NAME=") < 0) continue;  //跳过非数据行

			        	 NAME=get_zd(nextli,"NAME"); 
			        	 USER_LB=get_zd(nextli,"USER_LB"); 
			        	 ZC_D=get_zd(nextli,"ZC_D");
			        	 ZJ_D=get_zd(nextli,"ZJ_D");
			        	 XL_Z=get_zd(nextli,"XL_Z"); 
			        	 XL_Y=get_zd(nextli,"XL_Y"); 
			        	 XL_QY=get_zd(nextli,"XL_QY"); 
			        	 XL_N=get_zd(nextli,"XL_N"); 
			        	 XL_QN=get_zd(nextli,"XL_QN"); 
			        	 LA=get_zd(nextli,"LA");
			        	 LO=get_zd(nextli,"LO");
			        	 WDWZ=get_zd(nextli,"WDWZ");if (WDWZ==null) WDWZ="";
			        	 // A missing or one-character address is replaced with the text meaning
			        	 // "no location address".
			        	 if (WDWZ.length() < 2) WDWZ="无定位地址";
			        	 TIME=get_zd(nextli,"TIME");
			        	 PICF=get_zd(nextli,"PICF");
			        	 NAME_S=get_zd(nextli,"NAME_S"); 			 
			        	 XB_S=get_zd(nextli,"XB_S");
		        	 
			        	 BM=get_zd(nextli,"BM");
			        	 ZW=get_zd(nextli,"ZW");
			        	 ZJ_NO=get_zd(nextli,"ZJ_NO");
			        	 PHONE=get_zd(nextli,"PHONE");
			        	 D_PHONE=get_zd(nextli,"D_PHONE");
			        	 DW=get_zd(nextli,"DW");
			        	 DZ=get_zd(nextli,"DZ");
			        	 TEL=get_zd(nextli,"TEL");
			        	 BZ=get_zd(nextli,"BZ");
 			        	 NICHENG=get_zd(nextli,"NICHENG");
 				            
				         HashMap<String, Object> map = new HashMap<String, Object>();				            
						 
				         // A photo row stores whatever loadImageUrl returns, a local path String
				         // or the placeholder resource ID; getView tells the two apart by type.
				         if (PICF.equals("1")) {
				        	 map.put("ItemImage", loadImageUrl(false,NAME,TIME));
				         } else {
				        	 map.put("ItemImage", R.drawable.wuzhaop_jpg);

				         }
				         
				         
				   	     map.put("NAME",NAME);
				   	     map.put("USER_LB",USER_LB);
				   	     map.put("WDWZ",WDWZ);
				   	     map.put("NAME_S",NAME_S);
				   	     map.put("XB_S",XB_S);
				   	     map.put("BM",BM);
				   	     map.put("ZW",ZW);
				   	     map.put("ZJ_NO",ZJ_NO);
				   	     map.put("ZJ_D",ZJ_D);
				   	     map.put("PHONE",PHONE);
				   	     map.put("D_PHONE",D_PHONE);
	  		             map.put("DW",DW);
				   	     map.put("DZ",DZ);  			            
				   	     map.put("TEL",TEL);
				   	     map.put("BZ",BZ);
				   	     map.put("NICHENG",NICHENG);
				   	     map.put("LA",LA);
				   	     map.put("LO",LO);
					   	 //其他栏目
					   	 iiii++;
			         	 // For the third data row this gives "3 - USER_LB - NAME_S - NICHENG",
			         	 // with XH "3" below.
			         	 map.put("sp_name", iiii+" - "+USER_LB+" - "+NAME_S+" - "+NICHENG);						              
			        	 map.put("PICF",PICF);
						 map.put("XH",""+iiii);
						 map.put("tm_code","");
						 // CODE repeats NAME; sp_pic and onActivityResult look rows up by NAME.
						 map.put("CODE",NAME); 	
						 map.put("ZHIWU", BM+" - "+ZW); 
						 map.put("GG_BZ",BZ);
						 map.put("BZJIAGE","");
						 map.put("TYPE","");
						 map.put("CXLD","");
						 // GJSM shows the mobile number; tapping it calls the PHONE value through
						 // call_phone.
						 map.put("GJSM",PHONE);
						 map.put("ttcrm_lx","");
						 	       							      
							       listItem.add(map);					             					             	             
								}
		       
             }else {
			      Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			      return;
		      } 
       } catch (Exception e) {
			      Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG).show();
			      return;
		   }
	      // An empty list still gets an adapter below; the alert only explains why nothing is
	      // shown.
	      if (iiii<=0) {
	    	  try {
	    		  showAlert("没有下级，无法继续。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.backend.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
	    	  } catch (Exception e) {
	    	  }
	      }
	      try {			    
			      //配置适配器
			       listItemAdapter = new sp_MyAdapter_spgl(this, listItem, R.layout.tdgl_listview_item,                                             //ListItem的XML布局实现
			                      new String[] {"ItemImage","sp_name","tm_code","ttcrm_lx" ,"CXLD","GJSM","XH","GG_BZ","TYPE","ZHIWU","D_PHONE"},                    // flag 		    
			   		              new int[]    {R.id.ItemImage,R.id.sp_name     ,    R.id.tm_code ,R.id.ttcrm_lx ,     R.id.ItemCXLD,    R.id.ItemGJSM,    R.id.sp_XH,R.id.GG_BZ,R.id.TYPE,R.id.zhiwu,R.id.d_phone	});//布局里控件
	
			      //-绑定适配器 
			      list.setAdapter(listItemAdapter);
				

			      // 列表项点击，配置用户按下后响应动作 
	 		      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			            @Override  
			            public void onItemClick(AdapterView<?> parent, View view, int position,  
			                    long id) {
			        	    // Stored in fields because the dialog buttons, the worker thread and
			        	    // handler code 4 read them after this callback has returned.
			        	    p_YWY_NAME=listItem.get(position).get("NAME").toString(); 
			        	    YWY_NAME_S=listItem.get(position).get("NAME_S").toString(); 
			        	    
			        	    // In unbind mode the dialog offers unbind, open the next level, or
			        	    // cancel; in any other mode the tap opens the next level at once.
			        	    if (title.equals("解除绑定")) { 
					            new AlertDialog.Builder(ListView_tdtxl_Activity.this)  
				                .setTitle("解除账号与手机或手机卡的绑定").setMessage("员工："+YWY_NAME_S)  
			                    .setPositiveButton("解除", new DialogInterface.OnClickListener() {  
			                              public void onClick(DialogInterface dialog, int whichButton) {  
					             
					          		   setProgressBarIndeterminateVisibility(true);
					          		 
					         		   Thread dialogThread = new Thread() {
					      			       public void run() {	
					  					 SharedPreferences preferences=getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS); 
					    			     String Msession = preferences.getString("Msession", "");  	
										
										// CZ=RESET_PHONE asks the server to clear the tapped
										// person's phone binding; success is an "ok:" reply mapped
										// to code 4.
										String URL=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp?Msession="+Msession+"&CZ=RESET_PHONE"+"&YWY_NAME="+p_YWY_NAME;
					            		//发送http请求
					                    Message msg = new Message();
					                    try {
					                    	result=config.httpPOST(URL, "");
					                    	    if (result.startsWith("ok:")) {	
					                    	    	msg.what = 4;
					                    	    } else { 
					                    	    	msg.what = 2 ;
					                    	    }	
					                    } catch (Exception e) {
					                        	msg.what = 3 ;
					                	} 	   
					                	zzb_Handler.sendMessage(msg); 

					      			       }
					         		   }; 
					         		   dialogThread.start();	 
			                   }  
		                      })  
	                          .setNeutralButton("列下级", new DialogInterface.OnClickListener() {  
		                                public void onClick(DialogInterface dialog, int which) {  

		       			            	 	Intent intent=new Intent();	   		 
	   		 	                              // Opens another instance of this activity for the
	   		 	                              // tapped person and passes title on, so unbind mode
	   		 	                              // carries down every level.
	   		 	                              intent.setClass(ListView_tdtxl_Activity.this,ListView_tdtxl_Activity.class); 
	   		 	                              intent.putExtra("YWY_NAME", p_YWY_NAME);
	   		 	                              intent.putExtra("title", title);
	   		 	                              startActivity(intent);
	        	                
		                        }  
	                     })  
                         .setNegativeButton("取消",new DialogInterface.OnClickListener() {  
                            @Override  
                            public void onClick(DialogInterface dialog, int which) { 
                			 // Does nothing; the builder's button dismisses the dialog on its own.
                			 return;  
                            }  
                     }) 
 		            .create().show();  	
					        	    } else {

    		 	                        Intent intent=new Intent();	   		 
 		 	                        // No title extra is passed, so the child list gets "" and
 		 	                        // opens deeper levels straight away on tap.
 		 	                        intent.setClass(ListView_tdtxl_Activity.this,ListView_tdtxl_Activity.class); 
 		 	                        intent.putExtra("YWY_NAME", p_YWY_NAME);
 		 	                        startActivity(intent);
					        	    }
			            }  
			        });  

					}catch (Exception e) {
					      Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG).show();
					      return;
					}
	  }
	  

	    @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	            // Anything but RESULT_OK, including a cancelled screen, leaves the list unchanged.
	            if (resultCode != RESULT_OK) {
    	            return;
	            }
	            
 	            data.getStringExtra("CZ");
 	             
   	             String PIC_FILE_NAME = data.getStringExtra("PIC_FILE_NAME");  
   	             
   	             // A returned PIC_FILE_NAME marks a photo result; otherwise the extras carry
   	             // edited text fields for the row.
   	             if (PIC_FILE_NAME != null) {
   	            	 // 拍照返回
					String XH = data.getStringExtra("position");
					// "position" is the row index sent out by sp_pic and must name an existing
					// row.
					int iiii = Integer.parseInt(XH);
   					
   					final HashMap<String, Object> map = new HashMap<String, Object>();
				         
				 		String REC_PATH = getFilesDir().getAbsolutePath()+"/";
    		     		File picFile = new File(REC_PATH+PIC_FILE_NAME);
    		     		// Timestamp of the fresh local file, handed to loadImageUrl below as the
    		     		// server time.
    		     		final String lm=""+picFile.lastModified();

				         // lm is the cached file's own time, so loadImageUrl always downloads: the row keeps
				         // its image until the thread below has fetched the new one.
				         map.put("ItemImage",listItem.get(iiii).get("ItemImage"));
				         
				   	     map.put("NAME",listItem.get(iiii).get("NAME"));
				   	     map.put("NAME_S",listItem.get(iiii).get("NAME_S"));
				   	     map.put("XB_S",listItem.get(iiii).get("XB_S"));
				   	     map.put("BM",listItem.get(iiii).get("BM"));
				   	     map.put("ZW",listItem.get(iiii).get("ZW"));
				   	     map.put("ZJ_NO",listItem.get(iiii).get("ZJ_NO"));
				   	     map.put("ZJ_D",listItem.get(iiii).get("ZJ_D"));
				   	     map.put("PHONE",listItem.get(iiii).get("PHONE"));
				   	     map.put("D_PHONE",listItem.get(iiii).get("D_PHONE"));
	  		             map.put("DW",listItem.get(iiii).get("DW"));
				   	     map.put("DZ",listItem.get(iiii).get("DZ"));  			            
				   	     map.put("TEL",listItem.get(iiii).get("TEL"));
				   	     map.put("BZ",listItem.get(iiii).get("BZ"));
				   	     map.put("NICHENG",listItem.get(iiii).get("NICHENG"));
				   	     map.put("LA",listItem.get(iiii).get("LA"));
				   	     map.put("LO",listItem.get(iiii).get("LO"));
				   	     map.put("USER_LB",listItem.get(iiii).get("USER_LB"));
					   	 //其他栏目															
			         	 map.put("sp_name", listItem.get(iiii).get("sp_name"));						              
			        	 map.put("PICF",listItem.get(iiii).get("PICF"));
						 map.put("XH",listItem.get(iiii).get("XH"));
						 map.put("tm_code",listItem.get(iiii).get("tm_code"));
						 map.put("CODE",listItem.get(iiii).get("CODE")); 	
						 map.put("GG_BZ",listItem.get(iiii).get("GG_BZ"));
						 map.put("BZJIAGE",listItem.get(iiii).get("BZJIAGE"));
						 map.put("TYPE",listItem.get(iiii).get("TYPE"));
						 map.put("CXLD",listItem.get(iiii).get("CXLD"));
						 map.put("GJSM",listItem.get(iiii).get("GJSM"));					
						 map.put("ttcrm_lx",listItem.get(iiii).get("ttcrm_lx"));	
						 map.put("ZHIWU",listItem.get(iiii).get("ZHIWU"));	
  	        		
  	        		//-删除原来数据
					listItem.remove(iiii); 
					listItemAdapter.notifyDataSetChanged();
 					    
 					//-添加新数据
	    			listItem.add(iiii, map);
	    			listItemAdapter.notifyDataSetChanged();					  
	    			// The download runs off the main thread; the map captured here is the one now
	    			// stored in listItem, so updating it changes the visible row.
	    			new Thread() {
	    				public void run() {
	    					final Object photo = loadImageUrl(false, (String) map.get("NAME"), lm);
	    					// Posting to zzb_Handler moves the image swap and notifyDataSetChanged
	    					// back to the main thread, which owns the adapter's views.
	    					zzb_Handler.post(new Runnable() {
	    						public void run() {
	    							map.put("ItemImage", photo);
	    							listItemAdapter.notifyDataSetChanged();
	    						}
	    					});
	    				}
	    			}.start();
   	             } else {
    	        	     // Edit result: text fields come from the extras, while location, photo
    	        	     // flag, number and user type are copied from the old row.
    	        	     int iiii = Integer.parseInt(data.getStringExtra("position"));
	    				 HashMap<String, Object> map = new HashMap<String, Object>();
	    				 map.put("ItemImage",listItem.get(iiii).get("ItemImage"));// 沿用原图像

	    				   	     map.put("NAME",listItem.get(iiii).get("NAME"));
					   	     map.put("NAME_S",data.getStringExtra("NAME_S"));
					   	     map.put("XB_S",data.getStringExtra("XB_S"));
					   	     map.put("BM",data.getStringExtra("BM"));
					   	     map.put("ZW",data.getStringExtra("ZW"));
					   	     map.put("ZJ_NO",data.getStringExtra("ZJ_NO"));
	    				   	 map.put("PHONE",data.getStringExtra("PHONE"));
	    				   	 map.put("D_PHONE",data.getStringExtra("D_PHONE"));
	  		             map.put("DW",data.getStringExtra("DW"));
	    				   	 map.put("DZ",data.getStringExtra("DZ"));  			            
	    				   	 map.put("TEL",data.getStringExtra("TEL"));
	    				   	 map.put("BZ",data.getStringExtra("BZ"));
	    				   	 map.put("NICHENG",data.getStringExtra("NICHENG"));
				   	     map.put("LA",listItem.get(iiii).get("LA"));
				   	     map.put("LO",listItem.get(iiii).get("LO"));
				   	     map.put("ZJ_D",listItem.get(iiii).get("ZJ_D"));						
					     map.put("PICF",listItem.get(iiii).get("PICF"));						
					     map.put("XH",listItem.get(iiii).get("XH"));	
					     map.put("USER_LB",listItem.get(iiii).get("USER_LB"));	
					   	 //其他栏目															
			         	 map.put("sp_name", listItem.get(iiii).get("XH")+" - "+listItem.get(iiii).get("USER_LB")+" - "+data.getStringExtra("NAME_S")+" - "+data.getStringExtra("NICHENG"));						              
						 map.put("tm_code","");  
						 map.put("CODE",listItem.get(iiii).get("NAME"));
						 map.put("GG_BZ",  data.getStringExtra("BZ"));
						 map.put("BZJIAGE","");
						 map.put("TYPE", "");
						 map.put("CXLD", listItem.get(iiii).get("CXLD"));
						 // Unlike addItem, the shown line becomes "PHONE - TEL"; call_phone still
						 // dials the PHONE key alone.
						 map.put("GJSM", data.getStringExtra("PHONE")+" - "+data.getStringExtra("TEL"));
						 map.put("ZHIWU", data.getStringExtra("BM")+" - "+data.getStringExtra("ZW"));
						 map.put("ttcrm_lx","");
						 
							//-删除原来数据
							listItem.remove(iiii); 
						    listItemAdapter.notifyDataSetChanged();

		        		//-添加新数据
		    			listItem.add(iiii, map);
		    			listItemAdapter.notifyDataSetChanged();				  
   	             }
	    			
	    }
  
  /**
   * Non-cancellable message box whose only button closes it; used for every server, network and
   * permission message here.
   */
  public void showAlert(String txt) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(txt)
             .setCancelable(false)
             .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
              }
            });
      AlertDialog alert = builder.create(); alert.show();
  } 
   
	//-查指定的字段内容   
   public String get_zd(String yuan_str,String ziduan) {
		
        String zhi="";
        // Searching for "&KEY=" with the equals sign keeps "&NAME=" from matching "&NAME_S="; a
        // missing key returns null, not "".
        int dd =yuan_str.indexOf("&"+ziduan+"=");
        if(dd<0) {
    	   return null;  
        } else {
       	    int end=0;
            // Skips the "&", the key and the "=". For "&NAME=a01&PICF=1", get_zd(row,"PICF") cuts
            // to "1" and returns it.
            yuan_str=yuan_str.substring(dd+ziduan.length()+2);
            end=yuan_str.indexOf("&");
            if(end>=0) {
            	zhi=yuan_str.substring(0, end);
            } else {
		        // Only the last field on a line is trimmed, which removes trailing whitespace such
		        // as a carriage return left by the line split.
		        zhi=yuan_str.trim();
            }
		
       	    return zhi;
        }
   } 
   
   
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the screen on the first Back press and ignores its auto-repeats; super.onKeyDown
		// is never called and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

 			finish();


		}
		return false;
    }   
     
 
   
   /**
    * Downloads and decodes an image on the calling thread, returning null when the connection or
    * read throws IOException.
    */
   public Bitmap returnBitMap(String url) {
	   
       Bitmap bitmap = null;
       try {
           HttpURLConnection conn = (HttpURLConnection) new URL(url)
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
    * Replaces row index with a fixed placeholder row; it must be a valid index.
    */
   public void ssss(int index) {
	   
	  String to="";

      int i=0; 
      for(i=0;i<listItem.size();i++ ) {         	      
          to=to+i+":"+listItem.get(i).get("sp_name")+"\n";
       }
       
	       // index must already exist, since remove and add both use it; the row keeps its
	       // position.
	       listItem.remove(index);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage",R.drawable.add_kh); 
		map.put("sp_name", "name"+"---"+"name");
		map.put("tm_code", "TM_CODE"+"-");
		map.put("CODE", "CODE"+"-");
		map.put("CXLD", "CXLD");
	    map.put("GJSM", "GJSM");
	    map.put("ttcrm_lx", "TTCRM_LX");
	    listItem.add(index, map);
	 	listItemAdapter.notifyDataSetChanged();		
   }   


   public void sp_pic(int id) {

    // Row fields are read from listItem by adapter position; only NAME is sent on, as part of the
    // photo file name.
    String sp_name=(String) listItem.get(id).get("sp_name"); 	 
    String tm_code=(String) listItem.get(id).get("tm_code"); 	 
    String ttcrm_lx=(String) listItem.get(id).get("ttcrm_lx"); 	 	 
    String CXLD=(String) listItem.get(id).get("CXLD"); 	 
    String GJSM=(String) listItem.get(id).get("GJSM"); 	 
    String CODE=(String) listItem.get(id).get("NAME"); 	 
 	 
	Intent mIntent = new Intent();
    /* 设置intent的类别要跳出去的Activity */
    mIntent.setClass(ListView_tdtxl_Activity.this,clzp_MyCamera.class);
    
    /*--------- 用Bundle携带数据  ------------*/
 	Bundle mBundle = new Bundle();
 	 /*--------- 设置intent传递参数 ----------*/
    mBundle.putString("CZ", "CHENLIE_PIC");
    // Extras for clzp_MyCamera; "position" comes back with the result so onActivityResult can find
    // which row to replace.
    mBundle.putString("kh_code", "");
    mBundle.putString("RESIZE_BMP_h", "80");
	mBundle.putString("PIC_FILE_XH", "");
	mBundle.putString("PIC_FILE_NAME", "YWY_PIC_"+CODE+".jpg");
	mBundle.putString("position", ""+id);
	/*----------------------------------------*/
    mIntent.putExtras(mBundle);

    // Request code 1 starts the camera screen; its OK result lands in onActivityResult.
    startActivityForResult(mIntent,1);
    
   }	  
   
   public void call_phone( int id) {

	    final String tel=(String) listItem.get(id).get("PHONE");
	   // An empty or missing number only shows a toast.
	   if (tel==null||"".equals(tel)){
		   Toast.makeText(this,"没有电话号码!",Toast.LENGTH_SHORT).show();
	       return;
	   }else {
		   //检查是否有拨打电话的权限
		   if (ContextCompat.checkSelfPermission(this,mpermission[0])!=PackageManager.PERMISSION_GRANTED){//请求权限
			   // Without CALL_PHONE the permission is requested with code 5 and the call is
			   // dropped; the user has to tap again after granting, as the grant alert says.
			   ActivityCompat.requestPermissions(this,mpermission,5);
			   return;
		   }
		   
	       // ACTION_CALL dials at once without a confirmation screen, which is why the runtime
	       // permission check comes first.
	       Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
	       startActivity(intent);
	   }	   
   }
   
   public void call_D_phone( int id) {
	    // Same flow as call_phone but for the second number, the D_PHONE field.
	    final String tel=(String) listItem.get(id).get("D_PHONE");
	   
	   if (tel==null||"".equals(tel)){
		   Toast.makeText(this,"没有电话号码!",Toast.LENGTH_SHORT).show();
	       return;
	   }else {
		   if (ContextCompat.checkSelfPermission(this,mpermission[0])!= PackageManager.PERMISSION_GRANTED){//请求权限
			   ActivityCompat.requestPermissions(this,mpermission,5);
			   return;
		   }
		   Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
	       startActivity(intent);
	   }	   
   }
   
   

	  //权限申请的回调，上面ActivityCompat.requestPermissions传递进来的各个参数都会传递到这里来
	  @Override
	  public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults){
		  // i reaches grantResults.length only when every entry is granted; an empty array is
		  // treated as refused.
		  int i=0;
		  for(i=0;i<grantResults.length;i++){
			  if (grantResults[i]!=PackageManager.PERMISSION_GRANTED) break;
		  }
		  // The request code is not checked, so any permission result goes to these two alerts;
		  // code 5 is the only one requested in this class.
		  if (grantResults.length>0 && i>=grantResults.length){
			  //拨打电话权限申请通过
			  showAlert("已授权，再次点号码，拨打电话");
		  }else{
			  showAlert("拒绝权限:无法通过本app直接拨打电话。");
		  }

	  }

   
   // 本地没有照片或照片不比服务器时间新时，从服务器下载员工照片；返回本地文件路径或默认图片资源ID
   public Object loadImageUrl(boolean bigImage, String txm,String image_lm) {

    // Returns a String path to the local photo, or the placeholder resource ID when the download
    // throws.
    InputStream in=null;
    HttpURLConnection conn=null;
    FileOutputStream out=null;
	SharedPreferences preferences=getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS); 
    preferences.getString("user_name", "");
    String code = preferences.getString("code", "");
	if (code==null) code="";

    // A code longer than four characters becomes its own path segment: code "12345" and txm "a01"
    // give ".../zzb/pic/12345/YWY_PIC_a01.jpg".
    if (code.length() > 4) code=""+code+"/";
    
	String picfileName="YWY_PIC_"+txm+".jpg";
    String picUrl =config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zzb/pic/"+code+picfileName;
          
	String AllAddr=getFilesDir().getAbsolutePath()+"/";
	
	File picFile = new File(AllAddr+picfileName);
	// lastModified is 0 when the file does not exist.
	long lastModified = picFile.lastModified();

    // Downloads when there is no local file or when image_lm is not older than the file: file at
    // 5000 with image_lm "6000" downloads, with "4000" keeps the file. The existence tests come
    // first, so a missing file never reaches parseLong.
    if ((!picFile.isFile()) || (!picFile.exists()) || (Long.parseLong(image_lm) >= lastModified)) {
    		     try {
           		  URL url = new URL(picUrl);
           		  conn = (HttpURLConnection) url.openConnection();
           		 
                 conn.setDoInput(true);    
                 conn.connect(); 
                 in = conn.getInputStream();      	  
                 
     		     	// openFileOutput writes into the app's files directory, the same place AllAddr
     		     	// points to, so the returned path finds this file.
     		     	out = openFileOutput(picfileName, MODE_PRIVATE); 
                    byte[] buffer = new byte[2048];  
                    int read;
                    while ((read = in.read(buffer))>= 0){  
           		       out.write(buffer,0,read);  
                    }
           		     	out.flush();
  
        	 } catch (Exception e) {
        		   // A file left half-written is deleted so the next call downloads again; if the
        		   // connection failed before out was opened, an existing file is kept.
        		   if (out != null) picFile.delete();
        		   // The finally block below still closes the streams and disconnects before this
        		   // value is returned.
        		   return R.drawable.wuzhaop_jpg; //无照片
  
        	 } finally {
        	  	  if(out != null) {
        	  		 try { 
        	  			 out.close();  
        	  		 } catch (IOException e) {  
        	  		 }  
        	  	  }
        	  	  if(in  != null) {
        	  		 try { 
        	  			 in.close();  
        	  		 } catch (IOException e) {  
        	  		 }  
        	  	  }
        	  	 if(conn  != null) {
     	  		 conn.disconnect(); 
     	  	  	}
           }
    }
    // Also returned when the local file was already current and no request was made.
    return AllAddr+picfileName;
}



    /**
     * Draws listItem rows and wires each row's number and photo taps to the activity's call
     * methods.
     */
    public class sp_MyAdapter_spgl extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, Object>> list;
		private LayoutInflater listContainer;           //视图容器
		private int[] ItemIDs;
		private String[] flag;
		private boolean[] hasChecked;  
		private int layoutID;                          //自定义布局ID
		
		//实现构造函数
		public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
				this.context = context;
				listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
				// Keeps the caller's list object, not a copy, so changes made through listItem
				// show after notifyDataSetChanged.
				this.list = data;
				this.layoutID = resource;
				this.flag = from;
				this.ItemIDs = to;
				this.hasChecked = new boolean[this.getCount()];//保存点击位置的数组		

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
	    
	    //显示项目初始化样式(设置情况)
		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// Captured for the click listeners so each one calls with the position this view is
			// bound to now.
			final int selectID = position;    
			final ListItemView listItemView;//定义一个View
			// A new view gets its widgets looked up once and stored as its tag; a recycled view
			// reuses them from the tag.
			if(view == null) {
				listItemView = new ListItemView();
				view = listContainer.inflate(R.layout.tdgl_listview_item, null);//根据布局文件实例化view
				listItemView.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);//获得资源图片			
				listItemView.sp_name = (TextView) view.findViewById(R.id.sp_name);
				listItemView.tm_code = (TextView) view.findViewById(R.id.tm_code);
				listItemView.ttcrm_lx = (TextView) view.findViewById(R.id.ttcrm_lx);
				listItemView.GG_BZ = (TextView) view.findViewById(R.id.GG_BZ);
				listItemView.TYPE = (TextView) view.findViewById(R.id.TYPE);
				listItemView.CXLD = (TextView) view.findViewById(R.id.ItemCXLD);
				listItemView.GJSM = (TextView) view.findViewById(R.id.ItemGJSM);
				listItemView.D_PHONE = (TextView) view.findViewById(R.id.d_phone);
				listItemView.XH = (TextView) view.findViewById(R.id.sp_XH);
				listItemView.zhiwu = (TextView) view.findViewById(R.id.zhiwu);
				listItemView.edit_ImageButton = (ImageButton) view.findViewById(R.id.image_butt);
				listItemView.map_ImageButton = (ImageButton) view.findViewById(R.id.image_butt_map);
				view.setTag(listItemView);
			} else {
				listItemView = (ListItemView) view.getTag();
			}

            final String REC_PATH = getFilesDir().getAbsolutePath()+"/";
            final String picfileName="YWY_PIC_"+list.get(position).get("NAME")+".jpg";

		    File picFile = new File(REC_PATH+picfileName);

             	try {
             		// ItemImage holds an Integer resource ID or a String path; a String makes this
             		// cast throw, and the catch decodes the file at that path instead.
             		listItemView.ItemImage.setBackgroundResource((Integer) list.get(position).get("ItemImage"));//资源ID图像
             	} catch (Exception e) {
             		// 不是资源ID时按本地文件路径加载
                    String imageUriItem = list.get(position).get("ItemImage").toString();

                    BitmapFactory.Options options = new BitmapFactory.Options();  
                    options.inSampleSize = 1;
                	Bitmap bitmap = BitmapFactory.decodeFile(imageUriItem, options); 

             		listItemView.ItemImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
             	}  
		    
			listItemView.sp_name.setText((String) list.get(position).get("sp_name"));		
			listItemView.tm_code.setText((String) list.get(position).get("tm_code"));
			listItemView.ttcrm_lx.setText((String) list.get(position).get("ttcrm_lx"));
			listItemView.GG_BZ.setText((String) list.get(position).get("GG_BZ"));
		    listItemView.TYPE.setText((String) list.get(position).get("TYPE"));
			listItemView.CXLD.setText((String) list.get(position).get("CXLD"));
			listItemView.GJSM.setText((String) list.get(position).get("GJSM"));
			listItemView.D_PHONE.setText((String) list.get(position).get("D_PHONE"));
			listItemView.XH.setText((String) list.get(position).get("XH"));
			listItemView.zhiwu.setText((String) list.get(position).get("ZHIWU"));
			listItemView.edit_ImageButton.setBackgroundResource(R.drawable.kun);//设置背景图像
			listItemView.map_ImageButton.setBackgroundResource(R.drawable.kun);//设置背景图像

			// Listeners are set again on every bind, so a recycled row never keeps the position of
			// the row it showed before.
			listItemView.GJSM.setOnClickListener(new View.OnClickListener() {   //跳转到电话通话
		    	public void onClick(View v) {	    	
			    	call_phone(selectID);
 		        }    
		    });
			listItemView.D_PHONE.setOnClickListener(new View.OnClickListener() {   //跳转到电话通话
		    	public void onClick(View v) {	    	
			    	call_D_phone(selectID);
		        }    
	        });
			
			listItemView.ItemImage.setOnClickListener(new View.OnClickListener() {   //跳转到电话通话
		    	public void onClick(View v) {	    	
			    	call_phone(selectID);
		        }    
	        });

			return view;
		}

		//--------------------------------
		public final class ListItemView{                //自定义控件集合
			public ImageView ItemImage;
			public TextView sp_name;
			public TextView tm_code;
			public TextView ttcrm_lx;
			public TextView CXLD;
			public TextView GJSM;
			public TextView D_PHONE;
			public TextView XH;
			public TextView GG_BZ;
			public TextView TYPE;
			public TextView zhiwu;
			public ImageButton edit_ImageButton;
			public ImageButton map_ImageButton;
			public CheckBox check;
		}

    }

}
