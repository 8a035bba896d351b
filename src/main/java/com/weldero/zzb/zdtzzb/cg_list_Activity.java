/*
 * Loads the results of one check task from the server and shows them as a tappable list.
 * get_addItem fetches on a worker thread, stores the raw reply in result and posts a code of 1, 2
 * or 3 to zzb_Handler. On the main thread, that handler's callback either builds the rows with
 * addItem or shows an alert, and then hides the progress bar. Each reply line is split into
 * &key=value fields by get_zd, and each row's icon and text come from its CGJG code. Tapping a row
 * opens view_cg_Activity with that row's fields and index, and onActivityResult writes the
 * returned review result back into that row and recounts the unreviewed rows in the title.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class cg_list_Activity
        extends Activity
{
  /**
   * Built in onCreate on the main thread, so messages posted from the fetch thread are handled
   * there, where views may be touched.
   */
  private Handler zzb_Handler;
  private ProgressBar pb;

  String _lb;
  private ListView list;
  private TextView msg_alert;

  private int dqdq_no=0;
  private int ceng=1;
  /**
   * Adapter rows, one map per kept reply line; null until the first successful reply, which
   * addItem checks before clearing.
   */
  private ArrayList<HashMap<String, Object>> listItem = null;		//列表数据
  private SimpleAdapter listItemAdapter;

  private String caozuo_flag="";
  private String CPLX_STR="";

  private int iiii=0;  
  private String QSRQ="";
  private String ZZRQ="";
  
  String err_msg="";
  /**
   * Raw server reply, written by the fetch thread before it sends its message and read afterwards
   * by the callback and addItem.
   */
  String result = "";
  
  String ML_CODE="";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qiandao_listview_activity);
        config.err_program = "cg_list_Activity.java";
        // Pads the content view by the system bar insets so the layout is not drawn under the
        // status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left,systemBars.top,systemBars.right,systemBars.bottom);return insets;});
        
        _lb=getIntent().getStringExtra("_lb");
        // ML_CODE selects the task; it is sent to the server and passed on to the detail screen.
        ML_CODE=getIntent().getStringExtra("ML_CODE");

        setTitle("考勤管理>查岗.任务结果");
      	Button btn_back=(Button)findViewById(R.id.title_left);
      	btn_back.setOnClickListener(new Button.OnClickListener(){
      		public void onClick(View v){
      			//返回:	结束
      	    	finish();
      		} 
      	});
      	//中间按钮
      	Button btn_title=(Button)findViewById(R.id.title_center);
      	btn_title.setText("查岗.任务结果");
      	//右边按钮
      	Button btn_right=(Button)findViewById(R.id.title_right);
      	btn_right.setVisibility(View.GONE);        

      	// Text shown when the request throws, used for message code 3.
      	err_msg=getString(R.string.net_err).toString();      

      	pb = (ProgressBar) findViewById(R.id.pb);
      			
        pb.setVisibility(View.GONE);  
          
        zzb_Handler = new Handler(zzb_Callback);  		
        
    	// Starts the load at once; the list stays empty until the reply arrives.
    	get_addItem();
    }

	

	//==========================================
    private void get_addItem()
    {
		// Shown here and hidden again by the callback after whichever code arrives.
		pb.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() { 
				// The session token is read with an empty default, so the request is still sent
				// when none is stored.
				SharedPreferences UserSettings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		    	String MSESSION = UserSettings.getString("Msession", "");  
		    
				String _url_str=config.http_https+ config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?Msession=" +MSESSION+"&CZ=CG_LIST&ML_CODE="+ML_CODE;
				
		      	Message return_msg_obj = new Message();
		      	try
		      	{
					// Code 1 only when the reply starts with ok:; any other reply is code 2 and
					// its text is shown as is; an exception is code 3.
					result=config.httpPOST(_url_str, "");
			    	
			    	if (result.startsWith("ok:"))
					{
			    		return_msg_obj.what=1;
					}
					else
					{
						return_msg_obj.what=2;
					}
		      	}
		      	catch (Exception err)
		        {
		      		return_msg_obj.what=3;
		        }
		      	// Sent in every case, so the progress bar is always hidden afterwards.
		      	zzb_Handler.sendMessage(return_msg_obj);

			}
		}.start();
    }  
    	

  	/**
  	 * Empties listItem from the last index down, telling the adapter after each removal; it needs
  	 * listItemAdapter already set, which holds because both are first assigned together in
  	 * addItem.
  	 */
  	private void deleteItem()
  	{
  		int int_row=0;
  		
  		int_row=listItem.size();
  		
  		while (int_row>0)
  		{
			listItem.remove(int_row-1);
		    listItemAdapter.notifyDataSetChanged();
		    int_row=listItem.size();
		    
  		}
  	}
  	    
      //====================
  	
      private void addItem()
      {
    	    	// Clears the rows of an earlier load before listItem is replaced by a new list
    	    	// below.
    	    	if (listItem!=null)
    	    	{
    	    		deleteItem();
    	    	}
    		try {
    	    	if (result.startsWith("ok:"))
    	    	{
    				// Each newline-separated line of the reply is one candidate row.
    				StringTokenizer result_tokenizer = new StringTokenizer(result,"\n");
	    			String one_message="";
	    			
	    			String XROWID="";	//行号					
	    			String LA="";
	    			String LO="";
	    			String YWY_RQ="";
	    			String YWY_PIC="";
	    			String XH="";
	    			String NICHENG="";
	    			String DDRQ="";
	    			String CGJG="";
	    			String SP_MSG="";
	    			String MSG="";
	    			int int_row=0;
	    			int int_row_n=0;	//未审条数
	    			
	    			list = (ListView)findViewById(R.id.ListView01);
					listItem = new ArrayList<HashMap<String, Object>>();
	    			while (result_tokenizer.hasMoreTokens())
		            {
		                  one_message = result_tokenizer.nextToken();    
		                  
		                  // Lines under 20 characters, such as a short status line, give no row.
		                  if (one_message.length()<20)
		                  {
		                	  continue;
		                  }
		                  XROWID	=get_zd(one_message,"XROWID");
		                  YWY_PIC	=get_zd(one_message,"YWY_PIC");
		                  LA	=get_zd(one_message,"LA");
		                  LO	=get_zd(one_message,"LO");
		                  XH		=get_zd(one_message,"XH");
		                  NICHENG	=get_zd(one_message,"NICHENG");
		                  DDRQ		=get_zd(one_message,"DDRQ");
		                  YWY_RQ	=get_zd(one_message,"YWY_RQ");
		                  CGJG		=get_zd(one_message,"CGJG");
		                  MSG 		=get_zd(one_message,"YWY_MSG"); 
		                  SP_MSG 	=get_zd(one_message,"SP_MSG"); 
		                    
						  HashMap<String, Object> map = new HashMap<String, Object>();
						  String CGJG_TEXT="";	//审核结果显示文字，未审为空
						  // A missing CGJG becomes empty and so falls to the last branch: only 0
						  // counts as unreviewed, 1 is normal, and any other value, empty
						  // included, is shown as abnormal. For example codes 0, 1, 2 give one
						  // unreviewed row and texts empty, 正常, 异常.
						  if (CGJG==null) {CGJG="";}
								
						  if (CGJG.equals("0"))
						  {
							  map.put("img_CGJG", R.drawable.kun);
							  int_row_n++;

						  }
						  else if (CGJG.equals("1"))
						  {
							  map.put("img_CGJG", R.drawable.duihao);
							  CGJG_TEXT="正常";
						  }
						  else
						  {
							  map.put("img_CGJG", R.drawable.cuohao);
							  CGJG_TEXT="异常";
						  }
					 
						  map.put("XROWID", XROWID		);
						  map.put("YWY_PIC", YWY_PIC		);
						  map.put("LA", LA				);
						  map.put("LO", LO				);
						  map.put("XH", XH			);

						  map.put("NICHENG", NICHENG		);
						  map.put("DDRQ", DDRQ			);
								  
						  // With DDRQ empty or absent the title says the task has not reached the
						  // phone instead of giving an arrival time.
						  String XJ="到达"+DDRQ;
						  if (DDRQ==null || DDRQ.length()<=0) {XJ="未到达手机";}
								
						  int_row++;
								
						  map.put("YWY_RQ", YWY_RQ		);
						  map.put("YWY_MSG", MSG);
						  // Rows are numbered from 1 in the order they are kept, so skipped short
						  // lines leave no gap; e.g. the third kept row with nickname A reads 3 -
						  // A - followed by the arrival text.
						  map.put("TITLE", ""+int_row+" - "+NICHENG+" - "+XJ);
						  map.put("YWY_HF_SJ", "回复时间："+YWY_RQ			);
						  map.put("YWY_HF_NR", "回复："+MSG);
						  map.put("CGJG", 		CGJG_TEXT			);
						  map.put("SP_MSG", 		SP_MSG			);
						  // The adapter binds TITLE, YWY_HF_SJ, YWY_HF_NR and SP_MSG to text
						  // views, this same drawable to two image views, and img_CGJG to the
						  // review icon.
						  map.put("img_kun", R.drawable.kun);

						  listItem.add(map);
		            }
		            
	    			// int_row counts kept rows, so zero means every line was skipped.
	    			if (int_row<=0)
	    			{
						Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
	    			}
	    			else
	    			{
	    				setTitle("查岗.任务结果（"+int_row_n+"个未审）");
	    			}
    	    	} //ok:
    	    	else
    	    	{
    				// Any reply not starting with ok: is shown as a toast and no rows are built
    				// from it.
    				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
    	    	}
    	    	
	    			//设置适配器
	    			listItemAdapter = new SimpleAdapter(this,listItem,	//数据源 
		                R.layout.listview_kq_shrkq_item,
		                //动态数组与ImageItem对应的子项        
		                new String[] {	"TITLE"
		                	,"YWY_HF_SJ"
		                	,"YWY_HF_NR"
		                	
		                	,"SP_MSG"
		                	
		                	,"img_kun"
		                	,"img_kun"
		                	,"img_CGJG"
		                	},
		                new int[] {	 R.id.title
		                	,R.id.msg0
		                	,R.id.msg1
		                	,R.id.msg2
		                	
		                	
		                	,R.id.image_gj
		                	,R.id.image_butt
		                	,R.id.image_shenhe
		                }
		                
		            );
		            //添加并且显示
		            list.setAdapter(listItemAdapter);
		            //添加侦听器
		            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                // Opens the detail screen for the tapped row, passing its fields, the
		                // coordinates as la and lo, and the row index as a string;
		                // onActivityResult needs that index to find the row again.
		                public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		                	// ERR_NO is moved forward as steps pass, so the toast in the catch
		                	// names the last step reached before the failure.
		                	String ERR_NO="0000";
							try {
								HashMap<String, Object> map=(HashMap<String, Object>)av.getItemAtPosition(position);
			        			String item_ml_code=(String)map.get("ML_CODE");
		        			    Intent intent_new = new Intent();
			        			ERR_NO="111";
			        			intent_new.setClass(cg_list_Activity.this, view_cg_Activity.class);
			        			ERR_NO="222";
	
			        			intent_new.putExtra("XROWID",(String)map.get("XROWID") );
			        			intent_new.putExtra("YWY_PIC",(String)map.get("YWY_PIC") );
			                    intent_new.putExtra("XH",(String)map.get("XH") );
			                    intent_new.putExtra("NICHENG",(String)map.get("NICHENG") );
			                    intent_new.putExtra("DDRQ",(String)map.get("DDRQ") );
			                    ERR_NO="333";
			                    intent_new.putExtra("YWY_RQ",(String)map.get("YWY_RQ") );
			                       
			                    intent_new.putExtra("CGJG",(String)map.get("CGJG") );
			                    intent_new.putExtra("SP_MSG",(String)map.get("SP_MSG") );
			                        
			                    intent_new.putExtra("YWY_MSG",(String)map.get("YWY_MSG") );
			                        
			                    intent_new.putExtra("ML_CODE",ML_CODE );
			                        
			        			ERR_NO="444";
			                    // The detail title is the row's nickname plus a fixed suffix.
			                    intent_new.putExtra("TITLE",(String)map.get("NICHENG")+" - 回复时所在位置" );
			                    intent_new.putExtra("MSG","" );
			                        
			                    intent_new.putExtra("BZ","" );
			                    ERR_NO="555";
			                    intent_new.putExtra("la",(String)map.get("LA") );
			                    intent_new.putExtra("lo",(String)map.get("LO") );
			                        
			                    // Index sent as text; it is parsed back with Integer.parseInt on
			                    // return.
			                    intent_new.putExtra("position",""+position );
			                        
		        				ERR_NO="666";
		                        // Request code 1; onActivityResult looks only at the result code.
		                        startActivityForResult(intent_new,1);
								return;
							}
							catch (Exception err)
							{
								Toast.makeText(cg_list_Activity.this, "1111-err_no=" + ERR_NO, Toast.LENGTH_LONG).show();
								return;
							}
		                } //end onItemClick		                	
		            });//end setOnItemClickListener
    		}
    		catch (Exception err)
    		{
				Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
    		}
    		
			
    	}
        
        @Override  
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
                // Only RESULT_OK is handled; any other result leaves the list unchanged.
                switch (resultCode) 
                {

                case RESULT_OK:  
                	String CGJG=intent.getStringExtra("CGJG");
                	String SP_MSG=intent.getStringExtra("SP_MSG");
                	String position=intent.getStringExtra("position");
                	
                	// Expects the position string sent by onItemClick; a missing one makes
                	// parseInt throw.
                	int int_position=Integer.parseInt(position);
                	HashMap<String, Object> map = new HashMap<String, Object>();
                	String CGJG_TEXT="";
                	if (CGJG==null) {CGJG="";}
                	
                	// Same CGJG mapping as addItem, so a returned code gets the same icon and text
                	// as on load.
                	if (CGJG.equals("0"))
        			{
        				map.put("img_CGJG", R.drawable.kun);
        			}
        			else if (CGJG.equals("1"))
        			{
        				map.put("img_CGJG", R.drawable.duihao);
        				CGJG_TEXT="正常";
        			}
        			else
        			{
        				map.put("img_CGJG", R.drawable.cuohao);
        				CGJG_TEXT="异常";
        			}
        			// Every other field is copied from the old row, so only the review icon, text
        			// and SP_MSG change.
        			map.put("XROWID", listItem.get(int_position).get("XROWID"));
        			map.put("YWY_PIC", listItem.get(int_position).get("YWY_PIC"));
        			map.put("LA", listItem.get(int_position).get("LA"));
        			map.put("LO", listItem.get(int_position).get("LO"));
        			map.put("XH", listItem.get(int_position).get("XH"));
        			map.put("NICHENG", listItem.get(int_position).get("NICHENG"));
        			map.put("DDRQ", listItem.get(int_position).get("DDRQ"));
        			map.put("YWY_RQ", listItem.get(int_position).get("YWY_RQ"));
        			map.put("YWY_MSG", listItem.get(int_position).get("YWY_MSG"));
        			
        			map.put("TITLE", listItem.get(int_position).get("TITLE"));
        			map.put("YWY_HF_SJ", listItem.get(int_position).get("YWY_HF_SJ"));
        			map.put("YWY_HF_NR", listItem.get(int_position).get("YWY_HF_NR"));
        			
        			map.put("CGJG", CGJG_TEXT);
        			map.put("SP_MSG", SP_MSG);
        			
        			map.put("img_kun", R.drawable.kun);

					// Removing then inserting at the same index keeps the row order, so the
					// indexes held by other rows stay valid.
					listItem.remove(int_position);
				    listItemAdapter.notifyDataSetChanged();
  			    	
				    listItem.add(int_position, map);
				    
				    listItemAdapter.notifyDataSetChanged();
                	
        			// Recounts unreviewed rows as those whose CGJG text is empty, which only code
        			// 0 yields; e.g. rows with codes 0, 1, 0 give 2.
        			int int_no=0;
        			for (int i=0;i<listItem.size();i++)
        			{
        				if (((String)listItem.get(i).get("CGJG")).length()<1)
        				{
        					int_no++;
        				}
        			}
        			setTitle("查岗.任务结果（"+int_no+"个未审）");

                }  
                         
        }   
  	//=======================================
  	private Handler.Callback zzb_Callback = new Handler.Callback()
  	{
		@Override
		public boolean handleMessage(Message msg)
        {
			// Runs on the main thread: 1 builds the list, 2 shows the server's reply text, 3 shows
			// the network error text.
			if (msg.what==1) 
			{
				addItem();					
			}
			else if (msg.what==2)
			{
				try 
	     		{
						showAlert(result);
	     		}
	     		catch (Exception err)
				{
				}
			}
			else if (msg.what==3)
			{
				try 
	     		{
					showAlert(err_msg);
	     		}
	     		catch (Exception err)
				{
				}
			}
			// Hidden after every code, including unknown ones.
			pb.setVisibility(View.GONE);
			return true;

        }
	};
    //=========================================
  	
    public void showAlert(String msg)
    {
    	// Modal dialog that only the OK button closes; the button adds no action beyond closing
    	// it.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 	builder.setMessage(msg)
		   .setCancelable(false)
		   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	      }});
	 	AlertDialog alert = builder.create();
	 	alert.show();
	}
	 
	// =========================================================
	 public String get_zd(String text, String s_zd)
	 {
		 int i_start=0;
		 String value="";

		 // Finds the value of key s_zd in a line of &key=value pairs. The leading & and trailing =
		 // stop a key matching inside a longer key, and a first field without a leading & is not
		 // found. Returns null when the key is absent.
		 i_start = text.indexOf("&" + s_zd + "=");
		 if (i_start<0)
		 {

			return null;
		  }

		 // Skips the & and = (hence +2). Example: text &XH=5&NICHENG=A with key XH gives i_start
		 // 0, the substring from 4 is 5&NICHENG=A, the next & is at 1, so the result is 5.
		 value=text.substring(i_start+s_zd.length()+2);
		 int i_end = value.indexOf("&");

		 
		 // The last field runs to the end of the line and is trimmed; earlier fields are returned
		 // untrimmed.
		 if (i_end>=0)
		 {return value.substring(0,i_end);}
		 else
		 {
			 value = value.trim();//去掉首尾空格
			 return value;
		 }
	
	} 
	
	@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
				// A back press without key repeat closes the screen.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
				{
					finish();
				}
	              // Returns false in every case, so the key event is reported as not consumed.
	              return false;
		}
    

}
