/*
 * Shows a list of company customers fetched from the server and opens a call screen for any row.
 * onCreate reads the filter extras and calls get_addItem, whose worker thread posts them to
 * zzb_ml.jsp and stores the reply in result. The Handler then builds rows through addItem, or
 * shows the reply or the network error in a dialog. addItem parses each reply line with get_zd
 * into maps that the adapter, call_phone and onActivityResult share by index. call_phone passes
 * the row index to call_phone_Activity, and its result rewrites that same row's contact text.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_kh_qiye_Activity extends Activity {
	private int dqdq_no=0;
	private int ceng=1;
	
	private ListView list;
 	/**
 	 * Row data behind listItemAdapter; null until addItem first runs, and call_phone and
 	 * onActivityResult read rows back by list index using the keys addItem puts.
 	 */
 	private ArrayList<HashMap<String, Object>> listItem=null; 
 	private SimpleAdapter listItemAdapter;
	private Handler zzb_Handler;// 消息处理
 	private TextView msg_alert;
	private ProgressBar pb; 
 	
 	private String caozuo_flag="";
 	private String KH_NAME_S,YG_NAME;
 	private String CPLX_STR="";
 	private int iiii=0;
	private String SHBZ="";
	/**
	 * result is written by the worker thread in get_addItem and read on the main thread only after
	 * the Handler message sent after that write; err_msg holds the network error text from
	 * resources.
	 */
	String err_msg="",result="";
 	String QSRQ="",ZZRQ="";
	/**
	 * The extras read here become the POST fields in get_addItem, where they are concatenated as
	 * they are, so an absent extra is sent as the text null.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao_listview_activity);
		
		config.err_program="ListView_kh_qiye_Activity.java";
		
		// Edge-to-Edge 适配
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		
		caozuo_flag=getIntent().getStringExtra("form");
		setTitle("企业客户列表");
		this.msg_alert=(TextView)this.findViewById(R.id.msg_alert);
		QSRQ=getIntent().getStringExtra("QSRQ");
		ZZRQ=getIntent().getStringExtra("ZZRQ");
		SHBZ=getIntent().getStringExtra("SHBZ");
		KH_NAME_S=getIntent().getStringExtra("KH_NAME_S");
		YG_NAME=getIntent().getStringExtra("YG_NAME");
		err_msg=this.getString(R.string.net_err).toString();
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE); 
		// Runs on the main thread: what 1 means the reply began with ok: and becomes rows, 2 means
		// the server sent other text, shown as it is, and 3 means the request threw; every branch
		// hides the progress bar again.
		zzb_Handler = new Handler(msg -> {
				 if(msg.what==1)
				      addItem();  
				  else if(msg.what==2)
				  {
					  try
			    		  {
			    	        	showAlert(result);  
			    	       } 
			    		  catch (Exception ex) { 
			    	      } 
				  }
				  else if(msg.what==3)
				  {
					  try
			    		  {
			    	        	showAlert(err_msg);  
			    	       } 
			    		  catch (Exception ex) { 
			    	      }
				  }	 
			pb.setVisibility(View.GONE); 
				  return true;
		      });
		  
		this.get_addItem();
	}
	
	   /**
	    * The HTTP call runs on a new thread so it does not block the UI; the outcome reaches
	    * addItem and the dialogs only through zzb_Handler.
	    */
	   protected void get_addItem() {
			pb.setVisibility(View.VISIBLE); 
			new Thread(){
				public void run() {
					// Msession is the saved session value, or an empty string if none was stored.
					String Msession=getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS).getString("Msession","");
 
					String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml.jsp";
					Message m = new Message();
			    	String post=""; 
			    	try { 
			    		// Each field is appended as &name=value, and CZ carries KH_QIYE_LIST.
			    		post="&Msession="+Msession; 
			    		post=post+"&CZ=KH_QIYE_LIST";
						post=post+"&SHBZ="+SHBZ;
						post=post+"&KH_NAME_S="+KH_NAME_S;
						post=post+"&YG_NAME="+YG_NAME; 
						post=post+"&QSRQ="+QSRQ;
						post=post+"&ZZRQ="+ZZRQ;
						 
						result=config.httpPOST(url,post);
						// Only a reply starting with ok: is treated as record data; any other
						// reply is message text for the user.
						if(result.startsWith("ok:"))
						{
							m.what = 1;          
						}
						else
						{
							m.what = 2;
						} 
					 } catch (Exception e) { 
						m.what = 3;
					} 
					zzb_Handler.sendMessage(m);

				}
			
		         
		      }.start(); 
		   }
		  
		   

		   
		   /**
		    * Empties listItem from the last element down, notifying the adapter after each
		    * removal.
		    */
		   private void deleteItem() {
			      int i=listItem.size();
			      while(i>0)
			      {
				    listItem.remove(i-1);
				    listItemAdapter.notifyDataSetChanged();
				    i=listItem.size();
			      }
		   } 
		   
		   /**
		    * Rebuilds the rows from result: old rows are cleared, a new list, adapter and click
		    * listener are set each time, so repeated calls do not stack rows.
		    */
		   private void addItem()
		    {
		       	  
		       	  if(listItem!=null)
		                 this.deleteItem();
		         try
		         {
		     			 
		         	 
		     		if(result.startsWith("ok:"))
		     		{
		     		 
                        // Each reply line is one record; the first token still carries the ok:
                        // prefix, so whether it yields a row depends on its length and fields.
                        StringTokenizer fenxi = new StringTokenizer(result,"\n");
                        
                        String zdt_ywy_name,fee_rq,qyQc, qyJc,tel,www,address,zcrq,xx;
                        
                        String ZJ_D ="";
                        String KH_CODE="";
                        String ZDT_ZJLX_MSG="";
                        list =(ListView)findViewById(R.id.ListView01);
                        listItem = new ArrayList<HashMap<String, Object>>();
                        int ll=1;
                        int k=0;
       		     		 while(fenxi.hasMoreTokens()) 
	     				 {
	     				    	String vl= fenxi.nextToken();
	     				    	// Lines under 20 characters are skipped, which drops blank and
	     				    	// short lines.
	     				    	if (vl.length() < 20) {
	     				    		continue;
		     				}
	     				        
	     				    	KH_CODE=this.get_zd(vl,"CODE");
	     				    	qyQc=this.get_zd(vl,"QIYE_QC");
	     				    	qyJc=this.get_zd(vl,"QIYE_JC");					 
		     				 
		     					
		     					tel=this.get_zd(vl,"TEL");		     					
		     					
		     					
		     					www=this.get_zd(vl,"WWW");		     					
		     					
		     					address=this.get_zd(vl,"DIZHI");
		     					
		     					zcrq=this.get_zd(vl,"ZCRQ");
		     					
		     					this.get_zd(vl,"ZHUCEREN_NAME");
		     					
		     					ZDT_ZJLX_MSG=this.get_zd(vl,"ZDT_ZJLX_MSG");
		     					
		     					ZJ_D=this.get_zd(vl,"ZDT_ZJLX_D");
		     					
		     					xx=this.get_zd(vl,"XX");
		     					
		     					zdt_ywy_name=this.get_zd(vl,"ZDT_YWY_NAME");
		     					// These two default to an empty string because zdt_ywy_name is
		     					// checked with length() and both are stored for call_phone; the
		     					// other fields are used as returned, and an absent one prints as
		     					// null.
		     					if (zdt_ywy_name==null) zdt_ywy_name="";
		     					
		     					fee_rq=this.get_zd(vl,"FEE_RQ");
		     					if (fee_rq==null) fee_rq="";

		     					// Example: QIYE_QC=ACo and ZDT_YWY_NAME=B give ACo - B, so the
		     					// third kept line gets the Title 3 - ACo - B.
		     					if(zdt_ywy_name.length()>0)
									qyQc=qyQc+" - "+zdt_ywy_name;
		     					
		     					// LA, LO and ROWID are always empty here but are still bound by
		     					// the adapter and copied by onActivityResult.
		     					HashMap<String, Object> map = new HashMap<String, Object>();   		     					
			                    map.put("Title", ll+" - "+qyQc);	                    
			                    map.put("CODE", KH_CODE);		                    
			                    map.put("PHONE", tel); 
			                    map.put("ZJ_D", ZJ_D); 
			                    map.put("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);			                    
			                    map.put("msg0", qyJc+" - 注册："+zcrq);			                    
			                    map.put("msg1", tel+" - "+address+"-"+www+ "");			                    
			                    // msg2 is xx, a dash, then the contact text; onActivityResult
			                    // keeps only what precedes the first dash when it rewrites this
			                    // line.
			                    map.put("msg2", xx+"-联系："+ZJ_D+""+ZDT_ZJLX_MSG);			                                     
			                    map.put("ROWID", "");
			                    map.put("LA", "");
			                    map.put("LO", "");
			                    map.put("ZDT_YWY_NAME", zdt_ywy_name);
			                    map.put("FEE_RQ", fee_rq);
			                    
			                    listItem.add(map);
			                    // ll numbers the rows from 1 and k counts them; both advance only
			                    // for lines that produced a row.
			                    ll=ll+1;
			                    k=k+1;
			                    
	     				}
       		     		
       		     		// With no rows a toast says there are no records, and an empty adapter is
       		     		// still set so old rows disappear.
       		     		if(k<=0)
       		     		{
    		     				 Toast.makeText(getApplicationContext(),
    				                      "没有记录", 
    				                      Toast.LENGTH_LONG).show();
       		     		}
       		     		 	// The key and view arrays pair by position: Title goes to R.id.title,
       		     		 	// msg0 to R.id.msg0, and so on through ROWID.
       		     		 	listItemAdapter = new SimpleAdapter(this,listItem,
	                            R.layout.listview_kq_wdlb_item,  
	                            new String[]{"Title","msg0", "msg1","msg2","LA","LO","ROWID"},
	                            new int[]{R.id.title,R.id.msg0,R.id.msg1,R.id.msg2,R.id.LA,R.id.LO,R.id.ROWID}
	                        );

			                // Add and Show List
			                list.setAdapter(listItemAdapter); 
			                
			            	list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int index, long arg3) { 
						        	// No header views are added, so the click index is the row's
						        	// position in listItem.
						        	call_phone(index);
								} 
			            	});
	     		  } 
		         	else
		        	{
		        		 try
		        		 {
		        			 showAlert(result);
		        		 }
		        		 catch (Exception ex) {
		        		 }
		        	}
		     		
		           
				}
				catch (Exception ex) 
				{
					// Any exception while parsing or binding is reported as a network problem.
					Toast.makeText(getApplicationContext(),
		                      "出现网络问题", 
		                      Toast.LENGTH_LONG).show();
		         }
		        
		    } 
		   
		   
		
	/**
	 * Applies call_phone_Activity's outcome to the row it was opened for; the index comes back as
	 * a string extra, and requestCode is not checked since this class starts only request 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		 if(resultCode==RESULT_OK)
		  { 
			// The returned SHBZ replaces the value passed to later call screens.
			SHBZ=data.getStringExtra("SHBZ");
			int position = Integer.parseInt(data.getStringExtra("position"));
			String call_msg=data.getStringExtra("call_msg"); 
		    
			HashMap<String, Object> map = new HashMap<String, Object>(); 
		    map.put("Title", listItem.get(position).get("Title"));
            map.put("CODE",listItem.get(position).get("CODE"));
            map.put("PHONE", listItem.get(position).get("PHONE"));
            map.put("ZJ_D", listItem.get(position).get("ZJ_D"));
            map.put("msg0", listItem.get(position).get("msg0"));
            map.put("msg1", listItem.get(position).get("msg1"));
            String msg2=listItem.get(position).get("msg2").toString();
            map.put("ZDT_ZJLX_MSG", call_msg); 
            // Example: msg2 A-联系：old with call_msg new becomes A-联系：new; every row built by
            // addItem contains a dash, so indexOf finds one here.
            map.put("msg2", msg2.substring(0,msg2.indexOf("-"))+ "-联系："+call_msg);                      
            map.put("ROWID", "");
            map.put("LA", listItem.get(position).get("LA"));
            map.put("FEE_RQ", listItem.get(position).get("FEE_RQ"));
            map.put("ZDT_YWY_NAME", listItem.get(position).get("ZDT_YWY_NAME"));
            map.put("LO", listItem.get(position).get("LO")); 
           
            // Removing and re-adding at the same index keeps the row's place and number in the
            // list.
            listItem.remove(position);
		    listItemAdapter.notifyDataSetChanged();
		    listItem.add(position,map);
		    listItemAdapter.notifyDataSetChanged();
		  }
	} 
	  
	 /**
	  * Shows message in a dialog that only the 确定 button closes; the empty click handler is enough
	  * because a positive button dismisses the dialog.
	  */
	 public void showAlert(String message) { 
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("确定",
		         new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {

		   }
		        });
		          AlertDialog alert = builder.create();
		          alert.show();
		 } 
	 
	 /**
	  * Returns the value of field zd from a line of &name=value pairs, or null when &zd= is
	  * absent. Example: for …&TEL=123&WWW=w and zd TEL, l points at &TEL=, skipping zd.length()+2
	  * characters lands on 123, which ends at the next &; a last field has no closing & and is
	  * trimmed instead.
	  */
	 public  String get_zd(String result,String zd){
			int l=0,l1=0; 
			String a="";
			l=result.indexOf("&"+zd+"=");
			if(l<0) return null;
			a=result.substring(l+zd.length()+2);
			l1=a.indexOf("&"); 
			if (l1>=0)
				a=a.substring(0,l1);
			else
				a=a.trim();
			return a;
		}
	 
		/**
		 * Back finishes the activity on its first press; returning false leaves every key event
		 * unconsumed, so default handling still runs.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                     && event.getRepeatCount() == 0) {
            	
                   ListView_kh_qiye_Activity.this.finish();

            }
            return false;
     }
		
		/**
		 * Opens call_phone_Activity with the fields of the row at index and a combined MSG, using
		 * request code 1 so onActivityResult can update that row.
		 */
		public void call_phone(int index)
		{ 
			String phoneNum=(String) listItem.get(index).get("PHONE");
			String KH_CODE=(String) listItem.get(index).get("CODE");
			String QY_JC=(String) listItem.get(index).get("QY_QC");
			String title=(String) listItem.get(index).get("Title");
			String msg0=(String) listItem.get(index).get("msg0");
			String msg1=(String) listItem.get(index).get("msg1");
			String msg2=(String) listItem.get(index).get("msg2");
			String ZJ_D=(String) listItem.get(index).get("ZJ_D");
			String ZDT_ZJLX_MSG=(String) listItem.get(index).get("ZDT_ZJLX_MSG");
			String FEE_RQ=(String) listItem.get(index).get("FEE_RQ");
			String ZDT_YWY_NAME=(String) listItem.get(index).get("ZDT_YWY_NAME");
            
			Intent intent = new Intent();
        	intent.setClass(ListView_kh_qiye_Activity.this, call_phone_Activity.class);
        	intent.putExtra("CODE", KH_CODE); //客户代码
        	intent.putExtra("KH_NAME", KH_CODE); // call_phone_Activity reads the company it notes, unbinds or deletes as KH_NAME
        	intent.putExtra("SHBZ", SHBZ); //审核标志
        	intent.putExtra("phoneNum", phoneNum);
        	intent.putExtra("ZDT_ZJLX_MSG",ZDT_ZJLX_MSG);
        	intent.putExtra("FEE_RQ",FEE_RQ);
        	intent.putExtra("ZDT_YWY_NAME",ZDT_YWY_NAME);
            // DW_KH and CZ are the same fixed values for every row.
            intent.putExtra("DW_KH","1");
            intent.putExtra("CZ","ZDT_CALL_ZCKH_MSG");
        	// MSG joins the row's four display lines and the latest-use text with newlines.
        	intent.putExtra("MSG",title+"\n"+msg0+"\n"+msg1+"\n"+msg2+"\n"+"最近使用："+ZJ_D);
        	// onActivityResult reads position back as a string and parses it with
        	// Integer.parseInt.
        	intent.putExtra("position", ""+index);
        	this.startActivityForResult(intent, 1);

		
		}
		
		
}
