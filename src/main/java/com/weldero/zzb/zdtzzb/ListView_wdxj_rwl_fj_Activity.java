/*
 * Lists the current user's subordinates for one item (TM_CODE) and lets the user split the monthly
 * and yearly quantity and amount targets among them. fetchTaskList queries the server on a worker
 * thread and pre-downloads staff photos, then posts code 1 so the handler runs populateList on the
 * UI thread. populateList parses the "ok:" reply into items, which back a SimpleAdapter. Tapping a
 * row opens an edit dialog. Confirming it replaces that row, recomputes the remaining targets with
 * recalcRemaining and posts the update on another thread, which reports back through handler codes
 * 9, 2 or 3. The response field is shared: worker threads write it and UI-thread code reads it
 * only after the handler message arrives.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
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
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

//List下级-分解任务量
public class ListView_wdxj_rwl_fj_Activity extends Activity {

	private Handler handler;
	private SimpleAdapter adapter;			//listview适配器
	private ListView listView ;
	private ProgressBar progressBar;
	private TextView alertText;

	/**
	 * One map per subordinate row, keyed NAME, USER_LB, NAME_S, ZW, PHONE, the four target values,
	 * sp_name, PICF, TM_CODE, CODE and ItemImage. It stays null until the first populateList. The
	 * adapter and recalcRemaining both read this same list object.
	 */
	private ArrayList<HashMap<String, Object>> items = null;
	
	String smXh ="";
	String spName = "";
	String tmCode = "";
	
	/**
	 * populateList uses these as scratch values: each parsed line's figures land here before being
	 * copied into that row's map.
	 */
	String ydRwlXl = "";
	String ydRwlJe = "";
	String ndRwlXl = "";
	String ndRwlJe = "";

	String dfjYdRwlXl = "";
	String dfjYdRwlJe = "";
	String dfjNdRwlXl = "";
	String dfjNdRwlJe = "";

	EditText ydXlInput ;
	EditText ydJeInput ;
	EditText ndXlInput ;
	EditText ndJeInput ;
	
	/**
	 * The row whose dialog was opened last. The confirm handler reads it rather than the click
	 * position, so it must be set before the dialog is shown.
	 */
	int selectedIndex; 
	int saveFlag;	//分配标志：点击确定后置为1。

	String pName = "";				//对应服务器的P_NAME参数。	
	
	/**
	 * Outputs of recalcRemaining. They go negative when the rows together exceed the superior's
	 * totals.
	 */
	long monthLeftQty = 0;
	long monthLeftAmt = 0;
	long yearLeftQty = 0;
	long yearLeftAmt = 0;

	String netErrorMsg = "" ;
	/**
	 * Written by the worker threads in fetchTaskList and the save handler. The handler and
	 * populateList read it after the message is delivered.
	 */
	String response = "";
	/**
	 * Built on the UI thread before the save thread starts; that thread then only reads it.
	 */
	List<NameValuePair> requestParams;

	/**
	 * Session token from the shared preference "Msession", or empty if it is absent. It is sent
	 * with both the list and the update requests.
	 */
	String session = "";//登录会话
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config.init_zzb_sd_card_file();
		setContentView(R.layout.rwfp_listview_activity);

		config.err_program="ListView_wdxj_rwl_fj_Activity.java";
		
		
		//接收列表传过来的参数
		getIntent().getStringExtra("form");
		// A missing extra leaves the field null, and string concatenation then shows it as "null"
		// in the title and in the query URL.
		smXh =getIntent().getStringExtra("SP_XH");
		spName =getIntent().getStringExtra("SP_NAME");
		tmCode =getIntent().getStringExtra("TM_CODE");
		getIntent().getStringExtra("position");

		setTitle("任务量分解 - " + smXh+" - "+spName);
		
//		加载session参数
		SharedPreferences prefs = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
		session=prefs.getString("Msession", "");

		// Text shown for handler code 3, the case where a request threw.
		netErrorMsg =getString(R.string.net_err).toString();

		progressBar=(ProgressBar)findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);

		//消除请求与答复过程中的转盘
		handler = new Handler() {
			// Runs on the main thread. Code 1 builds the list, 9 shows the success toast, 2 shows
			// the server's non-ok reply verbatim and 3 shows the network error text.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					populateList();
					break;
				case 9:
					Toast.makeText(getApplicationContext(),"正确完成任务分配", Toast.LENGTH_LONG).show();
					break;					
				case 2:
					try {
						showMessage(response);
					} catch (Exception e) {
					}
				break;
				case 3:
					try {
						showMessage(netErrorMsg);
					} catch (Exception e) {
					}
				}
		    // The spinner is hidden after every message, whatever its code.
		    progressBar.setVisibility(View.GONE);
		}
		};

		//		接收上级传递的剩余量等参数
		ydRwlXl =getIntent().getStringExtra("YD_RWL_XL");
		// These extras are the superior's totals for this item. recalcRemaining re-reads the same
		// extras instead of these fields, because populateList overwrites the fields.
		ydRwlJe =getIntent().getStringExtra("YD_RWL_JE");
		ndRwlXl =getIntent().getStringExtra("ND_RWL_XL");
		ndRwlJe =getIntent().getStringExtra("ND_RWL_JE");

		dfjYdRwlXl =getIntent().getStringExtra("DFJ_YD_RWL_XL");
		dfjYdRwlJe =getIntent().getStringExtra("DFJ_YD_RWL_JE");
		dfjNdRwlXl =getIntent().getStringExtra("DFJ_ND_RWL_XL");
		dfjNdRwlJe =getIntent().getStringExtra("DFJ_ND_RWL_JE");
		
		
		alertText = (TextView)findViewById(R.id.msg_alert);
		
		ImageButton bt_bk = (ImageButton)findViewById(R.id.system_back_button);
		// Back closes the screen without saving anything else, since each confirmed row has
		// already been sent on its own.
		bt_bk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});	
		ImageButton bt_wo = (ImageButton)findViewById(R.id.system_wo_button);
		//按钮显示不同的图标
    	bt_wo.setBackgroundResource(R.drawable.sys_sx_butt_x);
		bt_wo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			
			}
		});	
		ImageButton bt_help = (ImageButton)findViewById(R.id.system_help_button);
		bt_help.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
					String pTitle = "";
	    			String pMessage = "";

	    			// The help dialog reuses the shared help layout, fills only its first text
	    			// view and blanks the second.
	    			LayoutInflater factory = LayoutInflater.from(ListView_wdxj_rwl_fj_Activity.this);
	    			final View textEntryView = factory.inflate(R.layout.help_dialog_msg, null);

	    			TextView tpHelpMsg1 = (TextView) textEntryView .findViewById(R.id.sys_help_msg1);
	    			TextView tpHelpMsg2 = (TextView) textEntryView .findViewById(R.id.sys_help_msg2);

	    			pTitle = "帮助信息";
	    			pMessage = "" 
							+ "       ●点击条目；" + "\n"
							+ "       ●分配任务。";  
	        		tpHelpMsg1.setText(pMessage); 
	        		tpHelpMsg2.setText("");
	    			
	    			new AlertDialog.Builder(ListView_wdxj_rwl_fj_Activity.this)
	    			.setTitle(pTitle) 
	    			.setView(textEntryView) 
	    			.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
	    				public void onClick(DialogInterface dialog, int whichButton) {
	    				} 
	    			}) 
	    			.create().show(); 
			}
		});
		
		// Sent as P_NAME in the list query.
		pName = "";

		// The list fills in later, once the worker thread's message reaches the handler.
		fetchTaskList();
	}

	/**
	 * Only the first event of a held Back key calls finish. The method returns false for every
	 * key, so it never reports the event as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // i stops at the first result that is not granted. If every result is granted, i ends
        // equal to the length.
        int i = 0 ;
        for(i=0;i<grantResults.length;i++){
            if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
                continue;
            }else{
                break;
            }
        }

        // An empty grantResults array leaves i at 0, which equals its length, so that case also
        // takes the granted branch.
        if(i < grantResults.length){   //如果中间中断，说明没有逐条通过。
            showMessage("拒绝权限:无法通过本app直接拨打电话。");
        }else{  // 执行完毕，说明已经都同意。
            showMessage("已授权，再次点号码，拨打电话");
        }
        return;
    }

 	// 解析服务器返回的列表数据
     private void populateList() {
          // 先清除掉之前的  
          if (items != null) {  
              clearItems();  
          }  
          try {
        	  // A null reply is treated as empty. It then fails the "ok:" test and falls through
        	  // to showMessage with empty text.
        	  if (response==null) {
  				response="";
			  }
            // The reply is expected to be "ok:" followed by newline-separated lines of &KEY=value
            // fields.
            if (response.startsWith("ok:")) {
 				
            StringTokenizer stResponse = new StringTokenizer(response, "\n");	

    		String sName = "";
    		String sUserLb = "";
    		String sTime = "";
    		String sPicF = "";
    		
    		String sName_S = "";
    		String sZW = "";
    		String sZjNo = "";
    		String sPhone = "";
    		String sDW = "";
    		String sTel = "";
    		
    		String sBR = "";
    		
            // 在运行时，指定目标ListView从哪个View取得  
            listView=(ListView)findViewById(R.id.ListView01);  
            // 把数据存入动态数组，并把数组交给适配器  
            items = new ArrayList<HashMap<String, Object>>();  
        	
            // Counts accepted rows. It supplies the 1-based number in sp_name and drives the
            // no-subordinates message.
            int iJ=0;
            while (stResponse.hasMoreTokens()) {
            	String line = stResponse.nextToken();
            	
            	// Lines without an "&NAME=" field are skipped. The "ok:" header is skipped the
            	// same way unless it also carries fields.
            	if (line.indexOf("&NAME=")<0) {
					continue;
				}
            	// extractParam returns null for an absent key, so a missing field is stored as
            	// null in the map.
            	sName = extractParam(line, "NAME");
            	sUserLb = extractParam(line, "USER_LB");

            	sTime = extractParam(line, "TIME");
            	sPicF = extractParam(line, "PICF");
            	sName_S = extractParam(line, "NAME_S");
            	sZW = extractParam(line, "ZW");
            	sZjNo = extractParam(line, "ZJ_NO");
            	sPhone = extractParam(line, "PHONE");
            	sDW = extractParam(line, "DW");
            	sTel = extractParam(line, "TEL");

            	sBR = extractParam(line, "BR");
            	// BR "0" takes the plain target keys and any other value takes the WO_ keys. A
            	// line without BR makes sBR null. equals then throws, and the outer catch shows
            	// the exception text instead of the list.
            	if (sBR.equals("0")) {
            		ydRwlXl = extractParam(line, "YD_RWL_XL");
            		ydRwlJe = extractParam(line, "YD_RWL_JE");
            		
            		ndRwlXl = extractParam(line, "ND_RWL_XL");
            		ndRwlJe = extractParam(line, "ND_RWL_JE");
				} else {
            		ydRwlXl = extractParam(line, "WO_YD_RWL_XL");
            		ydRwlJe = extractParam(line, "WO_YD_RWL_JE");
            		
            		ndRwlXl = extractParam(line, "WO_ND_RWL_XL");
            		ndRwlJe = extractParam(line, "WO_ND_RWL_JE");				}
				 
            	 
            	 // 把图标、文字、和图片的加入到动态数组中
               HashMap<String, Object> map = new HashMap<String, Object>();
            	// loadPicture returns either a cached file path or a drawable id. SimpleAdapter
            	// binds an Integer as a resource and a String as an image path or URI.
            	// fetchTaskList has just downloaded these files, so the timestamp check normally
            	// finds them fresh.
            	if (sPicF.equals("1")) {
            		map.put("ItemImage", loadPicture(false, sName, sTime));  // 加入图片路径或图标的ID
            	} else {
					map.put("ItemImage", R.drawable.wuzhaop_n); // 加入图标的ID
				}
                
                map.put("NAME", sName);
                map.put("USER_LB", sUserLb); 
               
                map.put("NAME_S", sName_S); 
                
                map.put("ZW", sZW); 
                // Example: PHONE "139" and TEL "021" display as "139 - 021".
                map.put("PHONE", sPhone+" - "+sTel); 

                map.put("YD_RWL_XL", ydRwlXl);
                map.put("YD_RWL_JE", ydRwlJe);
                map.put("ND_RWL_XL", ndRwlXl);
                map.put("ND_RWL_JE", ndRwlJe);

                iJ=iJ+1;
                // Example: the second row with USER_LB "A", NAME_S "Li" and ZW "M" shows "2 - A -
                // Li - M".
                map.put("sp_name", iJ+" - "+sUserLb +" - "+ sName_S +" - "+sZW); 

                map.put("PICF", sPicF); 
                map.put("TM_CODE", tmCode); 
                
                // CODE carries the same value as NAME.
                map.put("CODE", sName); 
                
                items.add(map); 
            }
            
            // No line carried "&NAME=". An empty adapter is still installed below. The keys
            // tm_code, ttcrm_lx and TYPE appear in no map, so SimpleAdapter binds those views as
            // blank.
            if (iJ<=0) {
				showMessage("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://portal.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
			}
             // 生成适配器的项目  
            adapter = new SimpleAdapter(  
                   this,
                  items,// 数据来源   
                  R.layout.listview_wdxj_rwl_dfp_item,//listItem的XML布局实现  
                  //动态数组与ImageItem对应的子项         
                  new String[] {"ItemImage","sp_name","tm_code","ttcrm_lx","YD_RWL_XL","YD_RWL_JE","ND_RWL_XL","ND_RWL_JE","TYPE","PHONE"},   
                  //ImageItem的XML文件里面对应的控件ID  
                	new int[] {R.id.ItemImage,R.id.sp_name,R.id.tm_code,R.id.ttcrm_lx,R.id.YD_RWL_XL,R.id.YD_RWL_JE,R.id.ND_RWL_XL,R.id.ND_RWL_JE,R.id.TYPE,R.id.PHONE} ); 

            // 添加并且显示  
            listView.setAdapter(adapter);  
            // 添加点击  
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                // Opens an edit dialog for the tapped row, prefilled with that row's four target
                // values.
                public void onItemClick(AdapterView<?> parent,//这个是listView
                		View itemView,//这个是布局文件里面的根节点 
                		int position,//这个是点击的positon位置
                		long rowId) {//这个是当前行的id 
                	// 获取布局控件  
                	LayoutInflater factory = LayoutInflater.from(ListView_wdxj_rwl_fj_Activity.this);
	    			final View textEntryView = factory.inflate(R.layout.rwl_fp_input, null);

	    			// Computed before the edit, so the remaining figures still count this row's
	    			// current values. Example: a monthly total of 100 with rows of 30 and 20 shows
	    			// 50.
	    			recalcRemaining();
	    			String dfpTxt ="剩余：月销量:" + monthLeftQty + "  金额:" + monthLeftAmt
	    					+ "\n       年销量:" + yearLeftQty + "  金额:" + yearLeftAmt;

	        		 TextView dfpText = (TextView) textEntryView.findViewById(R.id.dfp);
	        		 dfpText.setText(dfpTxt);
	        		 
	        		 ydXlInput = (EditText)textEntryView.findViewById(R.id.yd_xl);
	        		 ydXlInput.setText(items.get(position).get("YD_RWL_XL").toString());
	        		 
	        		 ydJeInput = (EditText)textEntryView.findViewById(R.id.yd_je);
	        		 ydJeInput.setText(items.get(position).get("YD_RWL_JE").toString());
	        		 
	        		 ndXlInput = (EditText)textEntryView.findViewById(R.id.nd_xl);
	        		 ndXlInput.setText(items.get(position).get("ND_RWL_XL").toString());

	        		 ndJeInput = (EditText)textEntryView.findViewById(R.id.nd_je);
	        		 ndJeInput.setText(items.get(position).get("ND_RWL_JE").toString());

	        		 // Remembered because the confirm callback runs later and reads this field.
	        		 selectedIndex = position;
		 			
                	new AlertDialog.Builder(ListView_wdxj_rwl_fj_Activity.this) 
                	.setTitle("任务量:"+ items.get(selectedIndex).get("NAME_S")) 
                	.setView(textEntryView) 

                	.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
                		public void onClick(DialogInterface dialog, int whichButton) {

                		// 点击"确定"按钮之后要做的事情

                			String  ydXl= ydXlInput.getText().toString();
                			// The inputs are taken as raw text. recalcRemaining skips non-numeric
                			// values, but they are still stored in the row and sent to the server
                			// as typed.
                			String  ydJe= ydJeInput.getText().toString();
                			String  ndXl= ndXlInput.getText().toString();
                			String  ndJe= ndJeInput.getText().toString();

                			// A fresh map copies every other field of the old row, so only the
                			// four targets change.
                			HashMap<String, Object> map = new HashMap<String, Object>();
                			map.put("ItemImage", items.get(selectedIndex).get("ItemImage")); // 加入图标的ID
                    		String yName = items.get(selectedIndex).get("NAME").toString();
                            map.put("NAME", yName);
                            map.put("USER_LB", items.get(selectedIndex).get("USER_LB")); 
                           
                            map.put("NAME_S", items.get(selectedIndex).get("NAME_S")); 
                            
                            map.put("ZW", items.get(selectedIndex).get("ZW")); 
                            map.put("PHONE", items.get(selectedIndex).get("PHONE")); 

                            map.put("YD_RWL_XL", ydXl);
                            map.put("YD_RWL_JE", ydJe);
                            map.put("ND_RWL_XL", ndXl);
                            map.put("ND_RWL_JE", ndJe);

                            map.put("sp_name", items.get(selectedIndex).get("sp_name")); 

                            map.put("PICF", items.get(selectedIndex).get("PICF")); 
                            map.put("TM_CODE", items.get(selectedIndex).get("TM_CODE")); 
                            
                            map.put("CODE", items.get(selectedIndex).get("CODE")); 
                            
                            //注意移除之前先记录。
                            items.remove(selectedIndex);
                            adapter.notifyDataSetChanged();
                            
                            // Inserting at the same index keeps the row in its place in the list.
                            items.add(selectedIndex, map);
                            adapter.notifyDataSetChanged();

                            // Recomputed with the new values in place. Example: total 100, rows 30
                            // and 20, editing 30 to 40 gives 100 - 40 - 20 = 40.
                            recalcRemaining();
                            String pTxt = "剩余任务：" + "\n" + "月销量:" + monthLeftQty + "  金额:" + monthLeftAmt
                        			+ "\n" + "年销量:" + yearLeftQty + "  金额:" + yearLeftAmt;

		            		saveFlag = 1;
                            Toast.makeText(getApplicationContext(), pTxt, Toast.LENGTH_LONG).show();

                       		try{
                       			// The request carries the edited row's targets plus the remaining
                       			// totals just recomputed, as the SY_ fields.
                       			requestParams = new ArrayList<NameValuePair>(); 
                       			requestParams.add(new BasicNameValuePair("CZ","UPDATE_WDXJ_RWL_FJ"));                		 
                       			requestParams.add(new BasicNameValuePair("Msession",session));
                       			
                       			requestParams.add(new BasicNameValuePair("YWY_NAME",yName));
                       			requestParams.add(new BasicNameValuePair("TM_CODE",tmCode));
                       
                       			requestParams.add(new BasicNameValuePair("YD_RWL_XL",""+ydXl));
                       			requestParams.add(new BasicNameValuePair("YD_RWL_JE",""+ydJe));
                       			requestParams.add(new BasicNameValuePair("ND_RWL_XL",""+ndXl));
                       			requestParams.add(new BasicNameValuePair("ND_RWL_JE",""+ndJe));

                     			
                       			requestParams.add(new BasicNameValuePair("SY_YD_RWL_XL",""+monthLeftQty));
                       			requestParams.add(new BasicNameValuePair("SY_YD_RWL_JE",""+monthLeftAmt));
                       			requestParams.add(new BasicNameValuePair("SY_ND_RWL_XL",""+yearLeftQty));
                       			requestParams.add(new BasicNameValuePair("SY_ND_RWL_JE",""+yearLeftAmt));
       	
                       			// Stays visible until the save thread's message reaches the
                       			// handler.
                       			progressBar.setVisibility(View.VISIBLE);
	    					    new Thread() {
	    				            @Override
	    				            public void run() {
	    				            	Message msg = new Message(); 

	    				            	try {
	    				            		// The same endpoint as the list query, here with a
	    				            		// UTF-8 form-encoded body.
	    				            		HttpPost httpRequest = HttpUtil.getHttpPost("http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp");
	    			    	    			httpRequest.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
	    				            		
	    				            		response = HttpUtil.queryStringForPost(httpRequest);
	    				            		if (response==null) {
			            						response="";
	    									  }
	    				            	
	    				            		// Code 9 means success, 2 means a reply without "ok:"
	    				            		// (its text is then shown), and 3 means the request
	    				            		// threw.
	    				            		if (response.startsWith("ok:")) {
	    				            			msg.what =9;
	    				            		} else {
	    				            			msg.what =2;
	    				            		}
	    				            	} catch (Exception e) {
	    				            		msg.what =3;
	    				            	}
	    				            	handler.sendMessage(msg);
	    									 
	    				            }
	    				            }.start();
	    			    			
	    						} catch (Exception e) {
	    							// This catch only sees failures while building the request or
	    							// starting the thread. Network errors inside the thread arrive
	    							// as handler code 3.
	    							try {
	    								showMessage("网络质量差，未正确保存");		
	    							} catch (Exception e1) {
	    							}
	    						}
	                     } 

                	}) 

                	.setNegativeButton("取消", new DialogInterface.OnClickListener() { 

                		public void onClick(DialogInterface dialog, int whichButton) { 

                      // 点击"取消"按钮之后要做的事情 

                		} 

                	}
                		)

                	.create().show(); 

                }  
            }); 
          } 
            else { 
         	   // A reply without the "ok:" prefix is shown to the user as-is.
         	   showMessage(response);
       	   			}
	          } catch (Exception e) {
	       	   try {
	       		   // Any failure while parsing or binding the list is shown as the exception text
	       		   // between asterisks.
	       		   showMessage("***"+e+"***");
	              } catch (Exception e1) {
	              }
	                   
	              }
 	 }  
    	
	// 逐条清空列表  
    private void clearItems() {  
        // Removes rows from the end one at a time, notifying the adapter after each removal. It
        // empties the same list object the adapter holds.
        int size = items.size();  
        while (size > 0) {  
            items.remove(size -1);  
            adapter.notifyDataSetChanged();  
            size = items.size();  
        }  
    }
    
  //列表查询 
    private void fetchTaskList() {
    	// The spinner is hidden by the handler whatever the outcome.
    	progressBar.setVisibility(View.VISIBLE);

  	    new Thread() {
  	            @Override
  	            public void run() {
			    		 // All parameters go in the query string; the POST carries no body.
			    		 String url = "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+session
			    				 +"&CZ=LIST_WDXJ_RWL_FJ"
			    				 +"&P_NAME="+pName 
			    				 +"&TM_CODE="+tmCode;	

  		        Message msg = new Message();
  	            try {
  	            	HttpPost httpRequest = HttpUtil.getHttpPost(url); 
  		    		
  		    		response = HttpUtil.queryStringForPost(httpRequest);
  		    		if (response==null) {
  						response="";
  					  }
  		    		
  		    		// Photos are fetched here on the worker thread, so populateList, which runs on
  		    		// the UI thread, finds them already cached. A failure on one line skips only
  		    		// that photo.
  		    		if (response.startsWith("ok:")) {
                  		// 在后台线程预先下载员工照片，populateList在UI线程取用缓存
                  		StringTokenizer stPics = new StringTokenizer(response, "\n");
                  		while (stPics.hasMoreTokens()) {
                  			String line = stPics.nextToken();
                  			try {
                  				// "1".equals also handles a null PICF from a line that lacks the
                  				// field.
                  				if (line.indexOf("&NAME=") >= 0 && "1".equals(extractParam(line, "PICF"))) {
                  					loadPicture(false, extractParam(line, "NAME"), extractParam(line, "TIME"));
                  				}
                  			} catch (Exception pe) {
                  			}
                  		}
                  		msg.what =1;
                  	} else {
                  		msg.what =2;
                  	}
  	            } catch (Exception e) {
             		msg.what =3;
             	}
  	            handler.sendMessage(msg);
  	            }
  	        }.start();
	    }
    
     /**
      * Starts from the superior's totals in the intent, where a missing or non-numeric extra
      * counts as 0. It then subtracts every row's value, skipping any value that does not parse.
      * Example: a yearly total of 500 with rows of 200, "abc" and 100 leaves 200.
      */
     protected void recalcRemaining() { 
            //从上级传来的总任务量算起（ydRwlXl等已被populateList逐行改写）：列表各行（下级的和我自己留的）已含已分解量，不能从待分解量再减
           
            try {
          	  monthLeftQty =Long.parseLong(getIntent().getStringExtra("YD_RWL_XL")); 
            } catch (Exception e) {
          	  monthLeftQty =0;
            }

            try {
          	  monthLeftAmt =Long.parseLong(getIntent().getStringExtra("YD_RWL_JE"));					
            } catch (Exception e) {
          	  monthLeftAmt =0;
            }
            
            try {
          	  yearLeftQty =Long.parseLong(getIntent().getStringExtra("ND_RWL_XL")); 
            } catch (Exception e) {
          	  yearLeftQty =0;
            }
            
            try {
          	  yearLeftAmt =Long.parseLong(getIntent().getStringExtra("ND_RWL_JE"));
            } catch (Exception e) {
          	  yearLeftAmt =0;
            }
           
            for (int i = 0; i < items.size(); i++) { 
            	try {
			 		long yTmpQty =Long.parseLong(items.get(i).get("YD_RWL_XL").toString()); 
			 		monthLeftQty =monthLeftQty -yTmpQty;
			 	} catch (Exception e) {
			 	}
                
                try {
			 		long yTmpAmt =Long.parseLong(items.get(i).get("YD_RWL_JE").toString()); 
			 		monthLeftAmt =monthLeftAmt -yTmpAmt;
			 	} catch (Exception e) {
			 	}

                try {
			 		long yTmpQty =Long.parseLong(items.get(i).get("ND_RWL_XL").toString()); 
			 		yearLeftQty =yearLeftQty -yTmpQty;
			 	} catch (Exception e) {
			 	}

                try {
			 		long yTmpAmt =Long.parseLong(items.get(i).get("ND_RWL_JE").toString()); 
			 		yearLeftAmt =yearLeftAmt -yTmpAmt;
			 	} catch (Exception e) {
			 	}
            }
  }

     /**
      * Shows a dialog that can only be closed with its button. Every caller here runs on the UI
      * thread.
      */
     public void showMessage(String pMessage) {
     	AlertDialog.Builder builder = new AlertDialog.Builder(ListView_wdxj_rwl_fj_Activity.this); 

		builder.setMessage(pMessage) 
		.setCancelable(false) 
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int id) 
			{
			} 
		}); 
		AlertDialog alert = builder.create(); 
		alert.show(); 
    }


     /**
      * Finds "&" + key + "=" and skips key length + 2 characters. The value runs to the next "&"
      * or to the end of the line, and an absent key gives null. Example: "x&NAME=a01&TIME=5" with
      * NAME finds index 1, starts at 1+4+2=7 and returns "a01".
      */
     public String extractParam(String pSourceString, String pName) {
    	 String stResult = null;
    	 
    	 int myPosi = pSourceString.indexOf("&" + pName + "=");
    	 if (myPosi < 0) {
    		 return stResult;
    	 }
    	 
    	 String tmpString = pSourceString.substring(myPosi+ pName.length() + 2);
    	 
    	 int endPos = tmpString.indexOf("&");
    	 if (endPos >=0) {
    		 stResult = tmpString.substring(0, endPos); 
		} else {
			stResult = tmpString;
		}
    	 return stResult;
     }

   //下载loadPicture(对比日期)
   	public Object loadPicture(boolean pTest, String pName, String pTime) {
   		String user_code = "";
   		
   		SharedPreferences prefs = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
   		prefs.getString("user_name", "");		
   		// The stored "code" becomes a folder in the photo URL only when it is longer than 4
   		// characters.
   		String code=prefs.getString("code", "");		
   		
   		if (code != null) {
   			user_code = code;
		  }
   		if (user_code.length()>4) {
   			user_code = user_code + "/";
		  }

   		String url = "http://"+config.ZDT_SERVER+"/zzb/pic/"+user_code+"YWY_PIC_"+pName+".jpg";

   		String dirName = getFilesDir().getAbsolutePath()+"/";
   		String fileName = "YWY_PIC_"+pName+".jpg";
   		// A name containing a path separator gets the default icon, so the cache file stays
   		// directly in the app's files folder.
   		if (fileName.indexOf(File.separatorChar) >= 0) {
   			return R.drawable.wuzhaop;
   		}
   		File file = new File(dirName + fileName);

   		// lastModified is 0 when the file does not exist.
   		long update_time = file.lastModified();

   		// 本地图片比服务器记录的时间新时直接使用
   		if (file.isFile() && file.exists() && Long.parseLong(pTime) < update_time) {
   			return dirName + fileName;
   		}

   		HttpURLConnection conn = null;
   		InputStream is = null;
   		FileOutputStream fos = null;
   		try  
	    {  
	        URL imaUrl = new URL(url);  

	        conn = (HttpURLConnection)imaUrl.openConnection();  
	        conn.setDoInput(true);  
	        conn.connect();
	  
	        is = conn.getInputStream();
	        // openFileOutput writes into the same folder getFilesDir returns, so the returned
	        // dirName + fileName points at this file.
	        fos = openFileOutput(fileName, MODE_PRIVATE );

	        // The file is copied in 2 KB chunks until read returns -1 at end of stream.
	        byte[] buf = new byte[2*1024];  
	        int readLen = is.read(buf);
	        while ( readLen >= 0)  
	        {
	            fos.write(buf, 0, readLen); 
	            readLen = is.read(buf);
	        }  
	        fos.flush(); 	        	
	    }  
	    catch (Exception e)
	    {  
	    	// A partly written file is deleted. Otherwise its new modification time would make a
	    	// later call treat it as fresh.
	    	if (fos != null) {
	    		try {
	    			fos.close();
	    		} catch (IOException e1) {
	    		}
	    		file.delete();
	    	}
	    	return R.drawable.wuzhaop;
	    }  
   		finally
   		{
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
   			if (conn != null) {
   				conn.disconnect();
   			}
   		}
   		
   		// The download succeeded, so the caller gets the cached file's path.
   		return dirName + fileName;
   	}
   	
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }


}
