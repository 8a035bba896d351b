/*
 * Shows a server-supplied list of people for a date range and a name filter, and lets the user
 * pick one or drill down to that person's own list. onCreate reads the session and label from
 * preferences and the dates, name and filter from the intent, builds a Handler, then calls
 * get_addItem. get_addItem posts a form body from makeEntity on a worker thread, stores the reply
 * in the shared field result, and signals the Handler with code 1, 2 or 3. On code 1, addItem
 * parses result line by line into rows for a SimpleAdapter. The file also holds helpers that
 * download, cache and overlay images.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

public class ListView_wdxj_tj_kh_zfjh_Activity  extends Activity
{
	  /**
	   * Created in onCreate on the main thread, so its callback runs there and can touch views;
	   * the worker thread in get_addItem reaches the UI only through it.
	   */
	  private Handler zzb_Handler;
	  private int dqdq_no=0;
	  private int ceng=1;
	  /**
	   * Stays null until the first successful load; after that it is the backing list of
	   * listItemAdapter and is replaced on each reload.
	   */
	  private ArrayList<HashMap<String, Object>> listItem=null;
	  private ListView list;
	  private SimpleAdapter listItemAdapter;
	  private TextView msg_alert;
	  private String caozuo_flag="";
	  
	  
	  /**
	   * Sent to the server as P_NAME; it starts as the p_name extra (or empty) and is overwritten
	   * by the NAME of the tapped row.
	   */
	  private  String YWY_NAME="";
	  private  String m_NAME_S="";
	  private int iiii=0;
	  
      String err_msg="";
	  /**
	   * Written by the worker thread before it sends its message, and read on the main thread by
	   * the Handler and addItem.
	   */
	  String result="";
	  String QSRQ="";
	    String ZZRQ="";
	  String MC="";
	  String Msession="";
	  String WDMC="";
	  
    public void onCreate(Bundle savedInstanceState) 
    {
		    super.onCreate(savedInstanceState);
		 	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.tdgl_listview_activity);
		    config.err_program="ListView_wdxj_tj_kh_zfjh_Activity.java";
		    // Pads the root content view by the system bar insets so the title buttons and list
		    // are not drawn under the status or navigation bars.
		    ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		                    return insets;
		                });
 
			Button title_left= (Button)findViewById(R.id.title_left);
			title_left.setOnClickListener
			(
    				new View.OnClickListener() { 
         				public void onClick(View v) 
         				{
         					 finish();
               			}
   				    }
			);

		    
			Button title_center= (Button)findViewById(R.id.title_center);
			title_center.setText("选择人");
			Button title_right= (Button)findViewById(R.id.title_right);
			title_right.setVisibility(View.GONE);
   

		    SharedPreferences shared = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	        Msession =shared.getString("Msession","");
	        // WDMC is used only as the label prefix of each row's count text.
	        WDMC =shared.getString("WDMC","");

	        Intent actintk = getIntent();
	        caozuo_flag=actintk.getStringExtra("form");
	        QSRQ=actintk.getStringExtra("QSRQ");
       	    ZZRQ=actintk.getStringExtra("ZZRQ");
       	    MC=actintk.getStringExtra("MC");

	        



			setTitle("选择人");


			
			String p_name=getIntent().getStringExtra("p_name");
			if (p_name==null)
			{
				p_name="";
			}
			YWY_NAME=p_name;
			
			
 

		    msg_alert= (TextView)findViewById(R.id.msg_alert);
		    err_msg=getString(R.string.net_err).toString();

		    ProgressBar pb= (ProgressBar)findViewById(R.id.pb);
		    pb.setVisibility(View.GONE);


		        
		    // Code 1 means the reply began with "ok:" and is parsed into rows; code 2 shows the
		    // server's reply text; code 3 shows the network error text. Every code hides the
		    // title-bar spinner again.
		    zzb_Handler =new Handler(msg ->{

		        	if(msg.what==1)
		        	{
		        		addItem();
		        	}
		        	else if(msg.what==2)
		        	{
		        		try{showAlert(result);}catch(Exception e){}
		        	}
					else if(msg.what==3 )   
					{
						try{showAlert(err_msg);}catch (Exception e){}
					}
		        	
                    setProgressBarIndeterminateVisibility(false);
                    return true;
           });

		    
		    // Must come after the Handler is built, because the worker thread sends its result to
		    // zzb_Handler.
		    get_addItem();

		 
		    
        }

    
    /**
     * Empties listItem from the end, notifying the adapter after each removal; an empty list skips
     * the loop.
     */
    private void deleteItem()   
    {
    	int l=listItem.size();
    	while(l>0)
    	{
    		listItem.remove(l-1);
        	listItemAdapter.notifyDataSetChanged();
        	l=listItem.size();
    	}
    }
    
    /**
     * Shows the spinner, then does the network call off the main thread. An exception from
     * makeEntity or the POST becomes code 3, so the spinner is always turned off by the Handler.
     */
    protected void get_addItem()   
    {    
    	setProgressBarIndeterminateVisibility(true);
    	
        new Thread() 
        { 
             public void run() 
             { 
            	 SharedPreferences shared = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
         	     String Msession =shared.getString("Msession","");
        	     	 
            	 String ZDT_SERVER=config.get_ZDT_SERVER(getApplicationContext());
            	 String p_url=config.http_https+ZDT_SERVER+"/zdt/zzb_ml2.jsp";
            	 
	             Message msg = new Message(); 
	             try 
	             { 
			         String p_entity=makeEntity(); 

	        	     // result is assigned before the message is sent, so the Handler never reads a
	        	     // stale reply for this request.
	        	     result=config.httpPOST(p_url,p_entity);
	        	     if (result.startsWith("ok:"))
	        	     {
	        		     msg.what= 1;
	        	     }
	        	     else
	        	     {
	        		     msg.what= 2;
	        	     }
	        	     zzb_Handler.sendMessage(msg); 
	             }
	             catch(Exception e)
	             { 
	                 msg.what= 3;
	                 zzb_Handler.sendMessage(msg); 
	             } 
             } 
         }.start(); 
    }    
    
    
	/**
	 * Builds a body that starts with "&", and only MC is URL-encoded. For example, Msession "s1",
	 * empty YWY_NAME, QSRQ "a", ZZRQ "b" and MC "x y" give
	 * "&Msession=s1&P_NAME=&QSRQ=a&ZZRQ=b&MC=x%20y&CZ=LIST_WDXJ_KH_ZFJH".
	 */
	private String makeEntity() 
	{
	     	String p_entity="";

	     	p_entity +="&Msession="+Msession;
	     	p_entity +="&P_NAME="+YWY_NAME;
	     	p_entity +="&QSRQ="+QSRQ;
	     	p_entity +="&ZZRQ="+ZZRQ;
	     	p_entity +="&MC="+Uri.encode(MC);
			
	     	p_entity +="&CZ=LIST_WDXJ_KH_ZFJH";
	     	return p_entity;
	}    

		
    
	/**
	 * Rebuilds the list from result: it clears old rows, splits the reply on newlines, and turns
	 * each line containing "&NAME=" into a map. It then binds a new adapter and item-click handler
	 * to the ListView.
	 */
	private void addItem() 
	{
		String tm_code="";
		
		String c_NAME="";
	    String c_NAME_S="";
	    String c_NICHENG="";
	    String c_PHONE="";
	    String c_KHSL="";
	    String c_USER_LB="";
	    String c_JH_COUNT="";
	    String c_ZX_COUNT="";
    
        int i=0;
        if (listItem!=null)
        {
        	  deleteItem();
        }
		
        
        try
        {
 
        	  if (result==null){result="";}
 
	        if (result.startsWith("ok:"))
	        {
	        	String rb_count=get_zd(result,"rb_count");
	        	StringTokenizer tokens=new StringTokenizer(result, "\n");
				list = (ListView)findViewById(R.id.ListView01);

		        listItem = new ArrayList<HashMap<String, Object>>();
		 
		        while (tokens.hasMoreTokens())
		        {
		   
		        
		           	 String one_line=tokens.nextToken();    
		           	// Lines without a NAME field, such as the "ok:" header, are skipped. Because
		           	// the search includes "=", the key "&NAME=" does not match "&NAME_S=".
		           	if (one_line.indexOf("&NAME=")<0)
		            {
		                continue;	
		            }
	            	 c_NAME=get_zd(one_line,"NAME");
	            	 c_NAME_S=get_zd(one_line,"NAME_S");
		           	 c_NICHENG=get_zd(one_line,"NICHENG");
		           	 c_USER_LB=get_zd(one_line,"USER_LB");	
		           	 c_PHONE=get_zd(one_line,"PHONE");	 	
		           	 c_KHSL=get_zd(one_line,"KHSL");	
		           	 c_JH_COUNT=get_zd(one_line,"JH_COUNT");
		           	 c_ZX_COUNT=get_zd(one_line,"ZX_COUNT");
		           	 
		           	 int zx_count=0;
		           	 int jh_count=0;
		           	 
		           	 // A missing field makes get_zd return null, and parseInt then throws, so
		           	 // absent or non-numeric counts become 0.
		           	 try{jh_count=Integer.parseInt(c_JH_COUNT);}catch(Exception e){jh_count=0;}
		           	 try{zx_count=Integer.parseInt(c_ZX_COUNT);}catch(Exception e){zx_count=0;}
		           	 
		           	 String c_jh_count="";
		           	 // With no plan count the percent text stays empty, which avoids dividing by
		           	 // zero.
		           	 if (jh_count>0)
		           	 {
		           		 // Keeps two decimals by truncation: zx_count 1 and jh_count 3 give
		           		 // 3333.33, then 3333, then 33.33, shown as "33.33%"; 1 of 2 gives
		           		 // "50.0%".
		           		 int jsrw_jd=(int)(zx_count*10000.0/jh_count);
		              	 double jsrw_jd_d=((double)jsrw_jd)/100;
		           		 c_jh_count=jsrw_jd_d+"%";
		           	 }
		           	 

		           		
		           		HashMap<String, Object> map = new HashMap<String, Object>();
		            
		                 map.put("NAME", c_NAME);	
		              map.put("USER_LB",  c_USER_LB );	
		                 map.put("NAME_S", c_NAME_S );	
		                 map.put("NICHENG", c_NICHENG);		                 
		                 map.put("PHONE", c_PHONE);	
		                 map.put("KHSL", WDMC+"数："+c_KHSL);	
		                 map.put("KH_COUNT", c_jh_count);	
		                 
		                 // i is a 1-based row counter; it also drives the empty-list check below.
		                 i++;
		                 // Display line for a row, for example "1 - <USER_LB> - <NAME_S> -
		                 // <NICHENG>".
		                 map.put("ywy_name", i+" - "+ c_USER_LB+" - "+c_NAME_S+" - "+c_NICHENG);
		                 		                 
		                 map.put("XH", ""+i);   
			             map.put("tm_code",tm_code);
			             map.put("CODE",c_NAME);	
			             
			             
		           		 listItem.add(map);	
		         }   
		     	    
				 // When no line carried a NAME field, an instructions dialog is shown, but the
				 // empty adapter is still bound.
				 if (i<=0)
				{
				   String status ="没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。";
                   status=status + "登录电脑后台（http://www.vendor.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。";
                   showAlert(status);
		
				}	 
		  	    
	       	 
	        	// Maps four keys of each row map onto four TextViews in the row layout, in
	        	// matching order.
	        	listItemAdapter = new SimpleAdapter(
	            
	            ListView_wdxj_tj_kh_zfjh_Activity.this,listItem,
	            
	            R.layout.ywy_bf_listview_item,
	 
	            new String[] {"ywy_name","KHSL","KH_COUNT","PHONE" },
	 
	            new int[] {R.id.ywy_name,R.id.tb_count,R.id.kh_count,R.id.phone}
	        );

	        
	        list.setAdapter(listItemAdapter);
			 
		  	 
		    list.setOnItemClickListener(
		  				    new AdapterView.OnItemClickListener() 
							{
							        @Override

							        public void onItemClick
							        (
							        		AdapterView<?> parent, View view, int position, long id
							        
							        ) 
							        {							        		
								       	 
							       
										// Storing the tapped NAME in YWY_NAME lets both dialog
										// choices use it: it is passed on as an extra, or sent as
										// P_NAME on reload.
										YWY_NAME=listItem.get(position).get("NAME").toString();
										m_NAME_S=listItem.get(position).get("NAME_S").toString();
									    


										new AlertDialog.Builder(ListView_wdxj_tj_kh_zfjh_Activity.this)
									    
									    .setTitle("请选择")
									    
									    .setMessage("："+m_NAME_S)
									    
									    .setPositiveButton
									    (
									    		"就选此人",
									    		
									    		new DialogInterface.OnClickListener() 
									    		{            	 
									    			   public void onClick(DialogInterface dialog, int whichButton) 
									    			   {
									    			   
									    			   
				                                           // Opens the detail screen with the same date range
				                                           // and MC filter plus the chosen person.
				                                           Intent intent=new Intent();  
												           intent.setClass(ListView_wdxj_tj_kh_zfjh_Activity.this,list_ywy_zf_jh_kh_Activity.class);
												           intent.putExtra("QSRQ", QSRQ);
												           intent.putExtra("ZZRQ", ZZRQ);
												           intent.putExtra("MC", MC);
												           intent.putExtra("ywy_name",YWY_NAME);
												           startActivity(intent);  
				                                           
									    			   }
									    		              
									    		}
									    )
									    
									    
									    .setNeutralButton
									    (
									    	   "列其下级",
									    	     
									    	   new DialogInterface.OnClickListener() 
									    	 	{            	 
									    			   public void onClick(DialogInterface dialog, int whichButton) 
									    			   {
									    			   
									    				    // Reloads with YWY_NAME now set to the tapped
									    				    // person, so the list drops one level; addItem
									    				    // clears the old rows when the reply arrives.
									    				    get_addItem(); 
									    			   }
									    	 		              
									    	 	}
									    )
									    
									    .setNegativeButton	
									     (
								  			   "取消" ,
									    	     
									    	   new DialogInterface.OnClickListener() 
									    	 	{            	 
									    			   public void onClick(DialogInterface dialog, int whichButton) 
									    			   {
									    			   
									    			   
									    			   }
									    	 		              
									    	 	}
									      )
									    
									   .create().show();
									    
							        }

						    }
		             
		  	     );		
	        
	        	
	        }
	        
	        else
	        {
	          try{showAlert(result);}catch (Exception ex){}
	        }	    

        }


        
        catch(Exception e)
        {
        	// Any exception while parsing or binding is shown as text in a dialog instead of
        	// crashing.
        	try{showAlert("***"+e+"***"+222); }catch (Exception ex){}
	    }
		
		
	}




 
  /**
   * Shows msg in a dialog that cannot be dismissed by back or an outside tap, only by its single
   * button, which does nothing else.
   */
  public void showAlert(String msg)
  {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);

		    builder.setMessage(msg)
		           .setCancelable(false)
		           .setPositiveButton
		           (
		        		   "确定", 
		        		   new DialogInterface.OnClickListener() 
		        		   {
		        			   public void onClick(DialogInterface dialog, int id) 
		        			   {
                                   
		        			   }
		        	       }
		           );

		    AlertDialog alert = builder.create();
            alert.show();		   
  }
  
  
	/**
	 * Returns the text after "&zd=" up to the next "&", or null if the key is absent. For
	 * "&NAME=a1&PHONE=123 ", "NAME" gives "a1" and "PHONE" gives "123". Only a last value without
	 * a trailing "&" is trimmed.
	 */
	public String get_zd(String one_line,String zd)
	{
	    String s="";
	    
	    int start=one_line.indexOf("&"+zd+"=");
	    if (start<0)
	    	return null;
	    s=one_line.substring(start+1+zd.length()+1);
	    int end=s.indexOf("&");
	    if (end>=0)
	    {
	    	return s.substring(0,end);
	    }
	    s=s.trim();
	    return s;
	}
  
 
	/**
	 * Only a first back press, with repeat count 0, finishes the activity; held-key repeats are
	 * ignored. It returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {   int repeatCount = event.getRepeatCount();
      switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
               if ( repeatCount == 0 ) finish();
               break;
    }
    return false;
}    
  
/**
 * Downloads and decodes an image. It returns null when the connection fails or the data cannot be
 * decoded.
 */
public Bitmap returnBitMap(String url) 
{
	Bitmap bitmap=null;
	HttpURLConnection conn = null;
	InputStream is = null;
	
	try 
	{
		URL myFileUrl = new URL(url);
		conn = (HttpURLConnection) myFileUrl.openConnection();
		conn.setDoInput(true);
		conn.connect();
		is = conn.getInputStream();
		bitmap = BitmapFactory.decodeStream(is);
		is.close();
	} catch (IOException e) 
	{
		e.printStackTrace();
	} finally 
	{
		try { if (is != null) is.close(); } catch (IOException e) { }
		if (conn != null) conn.disconnect();
	}
	return bitmap;
}


    /**
     * Returns an Object that is either the local file path (a String) or a drawable resource id
     * (an Integer) when the download fails.
     */
    public Object loadImageUrl(boolean p_up_code,String user_code,String last_update)
    {
    	
    	InputStream in = null;
    	FileOutputStream out = null;
    	HttpURLConnection conn=null;


		SharedPreferences shared2 = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	    String user_name=shared2.getString("user_name","");
	    String company_code=shared2.getString("code","");

	    if (company_code==null)
	    {
	    	company_code="";
	    }
        // Codes longer than four characters become a subfolder in the image URL; shorter ones,
        // including empty, add nothing.
        if (company_code.length()>4)
        {
        	company_code=company_code+"/";
        }

    	String p_id=user_code;

    	String userfile_path="/zzb/pic/";
    	
    	// The remote and local names share the same "YWY_PIC_<id>.jpg" form, so the cache file
    	// maps one-to-one to the server file.
    	String image_url = config.http_https  +config.get_ZDT_SERVER(getApplicationContext()) +userfile_path+company_code+ "YWY_PIC_"+p_id+".jpg";
    	String f = this.getFilesDir().getAbsolutePath()+"/"+  "YWY_PIC_"+p_id+".jpg";
		
    	File myImage = new File( f );
    	long file_last_update=myImage.lastModified();
    	 
    	long remote_last_update=0;

		// a local copy newer than the server's timestamp is used as is
		if ((myImage.isFile()&&myImage.exists())) 
		{
			// last_update must be a decimal number in the same milliseconds unit as lastModified,
			// or parseLong throws before any download.
			remote_last_update=Long.parseLong(last_update);
			// A local copy newer than the server timestamp is reused; when the local file is
			// missing, it always downloads.
			if (remote_last_update<file_last_update)
			{
				return f;
			}
		}
		
	 
		if (true) 
		{
			
			
			try 
			{
				conn = (HttpURLConnection) new URL(image_url).openConnection();
				
				conn.setDoInput(true);
				conn.connect();
				in = conn.getInputStream();
				out = this.openFileOutput("YWY_PIC_"+p_id+".jpg", MODE_PRIVATE);
					byte[] buffer = new byte[1024 * 2];
					int len = 0;
					// Copies in 2 KB chunks until read returns -1 at end of stream.
					while ((len = in.read(buffer)) >= 0) 
					{
						out.write(buffer, 0, len);
					}
					out.flush();

				} catch (Exception e) 
				{
		    			// A download that fails after the file was opened deletes the partial
		    			// file, so it is never taken as a valid cache on the next call.
		    			if (out != null)
		    			{
		    				myImage.delete();
		    			}
		    			return R.drawable.wuzhaop;
				} finally 
				{
					try 
					{
						if (out!=null)
						{
					        out.close();
						}
					} catch (IOException e) 
					{
					}
					try 
					{
						if (in!=null)
						{
							in.close(); 
						}
					} catch (IOException e) 
					{
					}
					if (conn != null) 
					{
						conn.disconnect();
					}
			   } 
		}


		return f;
	}
    
    

    /**
     * Copies abit into a mutable ARGB_8888 bitmap and draws hc_zd centered on it; for 100x100
     * under 40x20 the offset is (30, 40). It saves the result as PNG in private storage under
     * p_id. The path is returned even if saving failed.
     */
    public Object getHCpic(Bitmap abit,Bitmap hc_zd,String p_id,int p_wd,int p_gd)
    {
    			FileOutputStream out = null;
    			String f = this.getFilesDir().getAbsolutePath()+"/";
    			File myImage= new File( f+p_id );
    			  
    				
    			try 
    			{
    				Bitmap bitA = abit.copy(Bitmap.Config.ARGB_8888, true);
    		
    				Canvas canvasTemp = new Canvas(bitA);
    				
    				canvasTemp.drawBitmap(hc_zd, (abit.getWidth()-hc_zd.getWidth()) / 2, (abit.getHeight() - hc_zd.getHeight()) / 2, null);
    				
     			    canvasTemp.save();
	
    				canvasTemp.restore();
    			    
			        byte[] bitmap_byte_array= Bitmap2Bytes(bitA);
    			    
    				out = this.openFileOutput(p_id, MODE_PRIVATE);
    				
    				if (bitA.compress(Bitmap.CompressFormat.PNG, 100, out))
    					out.flush();

    			} catch (Exception e) 
    			{

    			} finally 
    			{
    				try 
    				{
    					if (out!=null)
    					{
    				        out.close();
    					}
    				} catch (IOException e) 
    				{
    				}
    			}
    			

    		return f+p_id;
    	}
    
    

    /**
     * Encodes the bitmap as PNG bytes in memory; PNG is lossless, so the quality value 100 has no
     * effect.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	  bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	  return baos.toByteArray();
    }

	
	
}
