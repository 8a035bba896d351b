/*
 * Loads the server's records for one date and shows them in a ListView. onCreate reads the date,
 * optional name and mode extras and creates a main-thread Handler. get_addItem then fetches the
 * list on a worker thread and reports the outcome to that handler, which calls addItem on success
 * or shows an alert otherwise. addItem splits the reply into lines, pulls &KEY=value fields with
 * get_zd into one map per row, and binds them through the inner adapter, which shares the listItem
 * list with the activity. Tapping a row opens either a detail screen or, in approval mode, an
 * approval screen whose result replaces that row in place.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class list_qiandao_rq_Activity extends Activity {

	private ProgressBar pb;
	private String sd_card_zzb_path;

	 private int dqdq_no=0;
	 private int ceng=1;
	 /**
	  * Row data shared with listItemAdapter. It stays null until the first parsed reply, and each
	  * map holds display keys (Title, msg0 to msg2, IMG) plus the raw fields later forwarded to
	  * the detail and approval screens.
	  */
	 private ArrayList<HashMap<String, Object>> listItem=null;
	 private TextView msg_alert;
	 private String caozuo_flag="";
	 private String  CPLX_STR="";
	 private int  iiii=0;
	 /**
	  * Start and end dates sent to the server; onCreate fills both from the same RQ extra, so the
	  * query always spans a single date.
	  */
	 private String QSRQ="";
	 private String ZZRQ="";
	 /**
	  * Optional NAME extra; when it is null the request leaves out the NAME parameter entirely.
	  */
	 private String YWY_NAME="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			 sd_card_zzb_path=config.init_zzb_sd_card_filex();
			   // Must come before setContentView, because window features cannot be requested once
			   // content has been set.
			   this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			   setContentView(R.layout.qiandao_listview_activity);
		       config.err_program="list_qiandao_rq_Activity.java";
		       // Pads the root content view by the system bar insets so the list is not drawn
		       // under the status or navigation bars.
		       ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
		    	   Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		    	   v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		    	   return insets;
		       });
		       Intent intent =getIntent();//得到Intent
		       caozuo_flag=intent.getStringExtra("form");

		       Button return_bt=(Button)findViewById(R.id.title_left);
			    return_bt.setOnClickListener(new Button.OnClickListener(){
			    	@Override
			    	public void onClick(View v) {
			    	  finish();
			 
			    	}});
			    QSRQ=getIntent().getStringExtra("RQ");
			    Button title_center=(Button)findViewById(R.id.title_center);
			 		   // The title uses the RQ extra as passed; the trimmed copy used for the
			 		   // query is stored further down.
			 		   title_center.setText(QSRQ+"签到列表");		    
			   Button bt_cd=(Button)findViewById(R.id.title_right);
					    bt_cd.setOnClickListener(new Button.OnClickListener(){
					    	@Override
					    	public void onClick(View v) {
				 
					    	}});	
					    
					  // _xg and SP_SX decide what a row tap does: only when _xg is absent and
					  // SP_SX is present does a tap open the approval screen.
					  _lb=getIntent().getStringExtra("_lb");
			       _xg=getIntent().getStringExtra("_xg");	
			       SP_SX=getIntent().getStringExtra("SP_SX");	
			       
					   msg_alert=(TextView)findViewById(R.id.msg_alert);
						// Generic text shown when the request throws, as opposed to the server's
						// own reply text, which is shown for a non-ok reply.
						err_msg=getString(R.string.net_err).toString();
						    
						    pb=(ProgressBar)findViewById(R.id.pb);
							pb.setVisibility(View.GONE);
							
		 // Created on the main thread, so _jx_handler runs there and may touch views; it has to
		 // exist before get_addItem starts the worker thread that posts to it.
		 zzb_Handler=new Handler(_jx_handler); 
		 QSRQ=getIntent().getStringExtra("RQ");
		 // trim() throws if the RQ extra is missing, so callers must always pass RQ.
		 QSRQ=QSRQ.trim();
		 ZZRQ=getIntent().getStringExtra("RQ");
		 ZZRQ=ZZRQ.trim();
		 YWY_NAME=getIntent().getStringExtra("NAME");
		 get_addItem();

	 }
	/**
	 * Shows the progress bar and fetches on a new thread. The thread stores the reply in result
	 * and posts one Message: what is 1 for a reply starting with "ok:", 2 for any other reply, and
	 * 3 when the request throws.
	 */
	private void get_addItem() {
		pb.setVisibility(View.VISIBLE);
		
		 new Thread() {
	 			@Override
	 			public void run() {
	 				Message m = new Message();
	 				String ur="",URL_STR="";
	 				
	 				// The Msession value is read from shared preferences and sent as a query
	 				// parameter; if it was never saved, an empty value is sent.
	 				SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
 	   		        ur=settings.getString("Msession", "");   	

 			        if(YWY_NAME==null){
 			        						 // The two URLs differ only in the trailing NAME
 			        						 // parameter.
 			        						 URL_STR=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml4.jsp"+"?Msession="+ur
 				   					        		+"&CZ=QIANDAO_LIST&QSRQ="+QSRQ+"&ZZRQ="+ZZRQ;
 					}
					else{
 												 URL_STR=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml4.jsp"+"?Msession="+ur
 				   					        		+"&CZ=QIANDAO_LIST&QSRQ="+QSRQ+"&ZZRQ="+ZZRQ+"&NAME="+YWY_NAME;
  					}
 			         
 			         try {
					     	 // result is a field written here on the worker thread and read on the
					     	 // main thread by the handler and addItem, after the message has been
					     	 // delivered.
					     	 result=config.httpPOST(URL_STR,"");
					     	 
					     	if(result.startsWith("ok:")){  	
					     	  		m.what =1;
						    	                 }
					else{
				    				  m.what =2;
						    	  }  
			         }catch(Exception e){
						 //过程异常
						  m.what =3;
					 }
				// Each run ends by sending exactly one message, so the handler always gets the
				// chance to hide the progress bar.
				zzb_Handler.sendMessage(m);	  
	 			}
	 		}.start();
}
	private Handler zzb_Handler;
	String err_msg="";
	String result="";
	  String _lb="",_xg="" ,SP_SX="" ;
	//处理服务下传的消息
	  private Handler.Callback _jx_handler = new Handler.Callback() { 
		    @Override
		    public boolean handleMessage(Message msg) {   
		         // Case 1 rebuilds the list, case 2 shows the server's reply text, and case 3
		         // shows the generic network error. Any other value only hides the progress bar.
		         if(msg.what ==1){
		        	 addItem() ;
		         }else if(msg.what ==2){
		        	 try{
		        					  showAlert(result);
		 	   		         }catch(Exception ex){
		 	   		        	// ignored, the progress bar is hidden below
		 	   		         }
		         }else if(msg.what ==3){
		        	 try{
		        		 showAlert(err_msg);
		         	}catch(Exception ex){ 		
		         		// ignored, the progress bar is hidden below
	   		        }
		         }  
		          // Runs for every message, so the spinner is hidden whether the request succeeded
		          // or failed.
		          pb.setVisibility(View.GONE);
		          return true;
		    }
   };
   
   private  ListView list;
   private    sp_MyAdapter_spgl listItemAdapter;
   private void deleteItem(){
	   	
		  // Removes from the end backwards, so each remove(i-1) takes the current last element and
		  // no remaining index shifts.
		  for(int i=listItem.size();i>0;i--){
			  listItem.remove(i-1);
		      listItemAdapter.notifyDataSetChanged();
		  }
	  }
	private void addItem(){
		 // On a reload the old rows are cleared first. On the first load listItem is still null,
		 // so this step is skipped.
		 if(listItem!=null){
			  deleteItem();
			   }
		 try{
			 // addItem is only reached for what == 1, so the ok branch is the one normally taken.
			 if(!result.startsWith("ok:")){
				 Toast.makeText(getApplicationContext(), result, Toast .LENGTH_LONG ).show();
	        	Toast.makeText(getApplicationContext(), result, Toast .LENGTH_LONG ).show();
			 }else{
			
			 // Each newline-separated token is one record. Tokens shorter than 20 characters are
			 // skipped without being counted; a bare "ok:" token, for example, is only 3
			 // characters.
			 StringTokenizer st = new StringTokenizer(result,"\n");
		        int t=0;
		        int tt=0;
		        
			      list = (ListView)findViewById(R.id.ListView01);
				
				 listItem = new ArrayList<HashMap<String, Object>>();
				
				 HashMap map;
				  String TYPE="";
				  String RQ_D="",BEIZHU="",LA="",LO="",DZ="";
				  String SH_DATE="";
				  String SH_JIEGUO="",SH_MSG="",ROWID="";
				String PIC_NAME="";
		        while(st.hasMoreTokens()){
		        	
		        	String line=st.nextToken();
		        	if(line.length()<20){
		        		continue;
		        	}
		        		// t numbers the rows from 1 for the Title text. tt counts the rows
		        		// actually added and is what the empty check uses.
		        		t++;
		        		//获取记录信息
		        		TYPE=get_zd(line,"TYPE");
		        		// get_zd returns null for a missing key. Only PIC_NAME is replaced with an
		        		// empty string. A line without TYPE makes TYPE.equals throw, which ends
		        		// parsing in the outer catch.
		        		RQ_D=get_zd(line,"RQ_D");
		        		BEIZHU=get_zd(line,"BEIZHU");
		        		
		        		LA=get_zd(line,"LA");
		        		LO=get_zd(line,"LO");
		        		DZ=get_zd(line,"DZ");
		        		
		        		SH_DATE=get_zd(line,"SH_DATE");
		        		
		        		SH_JIEGUO=get_zd(line,"SH_JIEGUO");
		        		SH_MSG=get_zd(line,"SH_MSG"); 
		        		// The record id is read from the XROWID key but stored under ROWID, which
		        		// both target screens receive.
		        		ROWID=get_zd(line,"XROWID");  
		        		PIC_NAME=get_zd(line,"PIC_NAME");  
		        		if( PIC_NAME==null){
		        			 PIC_NAME="";
		        		}
		        		
		        		map = new HashMap<String, Object>();   
		             // Example: the third kept record with TYPE=C and RQ_D value v gets the Title
		             // "3-C:v".
		             map.put("Title", "" + t+"-"+TYPE+":"+RQ_D);   
		             map.put("msg0", BEIZHU);   
		             map.put("msg1", DZ);   
		             // Joins the review date, result and message with "-". Because this is string
		             // concatenation, a missing field shows as the text "null".
		             map.put("msg2","" + SH_DATE+"-"+SH_JIEGUO+"-"+SH_MSG);  
		             
		             map.put("ROWID", ROWID);
		             map.put("TYPE", TYPE);
		             
		             if(  TYPE.equals("A") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"上班");
		            	 map.put("IMG", R.drawable.xs);   
		             }else if( TYPE.equals("B") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"下班");
		            	 map.put("IMG", R.drawable.xx);   
		             }else if( TYPE.equals("C") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"外出");
		            	 map.put("IMG", R.drawable.xw);   
		             }else if( TYPE.equals("D") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"拜访");
		            	 map.put("IMG", R.drawable.xf);   
		             }else if( TYPE.equals("E") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"出差");
		            	 map.put("IMG", R.drawable.xc);   
		             }else if( TYPE.equals("F") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"返回");
		            	 map.put("IMG", R.drawable.xh);   
		             }else if( TYPE.equals("G") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"办公");
		            	 map.put("IMG", R.drawable.xb);   
		             }else if( TYPE.equals("H") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"会议");
		            	 map.put("IMG", R.drawable.xz);   
		             }else if( TYPE.equals("I") ){
		            	 map.put("TYPE_m","到达");
		            	 map.put("IMG", R.drawable.xd);   
		             }else if( TYPE.equals("J") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"加班");
		            	 map.put("IMG", R.drawable.xj);   
		             }else if( TYPE.equals("L") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"离开");
		            	 map.put("IMG", R.drawable.xk);   
		             }else if( TYPE.equals("90") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"现场");
		            	 map.put("IMG", R.drawable.xf);   
		             }else if( TYPE.equals("99") ){
		            	 map.put("TYPE_m",RQ_D+"-"+"联系");
		            	 map.put("IMG", R.drawable.xl);   
		             }else{
		            	 map.put("TYPE_m",RQ_D+"-"+"其他");
		            	 map.put("IMG", R.drawable.kun);   
		             }
		           
		             map.put("SH_DATE", SH_DATE);
		             map.put("SH_JIEGUO", SH_JIEGUO);
		             map.put("SH_MSG", SH_MSG); 
			             
		             map.put("LA",LA);
		             map.put("LO",LO);
		             map.put("PIC_NAME", PIC_NAME);
		             
		             listItem.add(map);    
		             tt++;             
		          
		        }
		        
		        // The toast appears only when no line produced a row. The adapter below is still
		        // set, with an empty list, so old rows disappear.
		        if(tt<=0){
		        	
		        	 Toast.makeText(getApplicationContext(), "没有签到记录", Toast .LENGTH_LONG ).show();
		        }
			 }
		        // A new adapter is built over the fresh listItem on every successful load,
		        // replacing the previous one.
		        listItemAdapter = new sp_MyAdapter_spgl(this,listItem,//数据源
		                R.layout.listview_kq_wdlb_item,//ListItem的XML实现
		                //动态数组与ListItem对应的子项        
		                new String[] {"Title", "msg0","msg1","msg2","LA","LO","ROWID","IMG"},     

		                //ListItem的XML文件里面的控件ID
		                new int[] {R.id.title, R.id.msg0,R.id.msg1,R.id.msg2,R.id.LA,R.id.LO,R.id.ROWID,R.id.ItemImage}
		               );
		        //添加并且显示
		        list.setAdapter(listItemAdapter);
		
		        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Both operands of & are plain null checks, so the result matches &&. It
						// is true when there is no _xg extra and there is an SP_SX extra.
						boolean flag=(_xg==null)&(SP_SX!=null);
						
						if(flag){//审批
							 kq_shenhe(position);
						}else{
						    // Outside approval mode the row's stored fields go to the detail
						    // screen. DZ joins TYPE_m, msg1 and msg0 with newlines.
						    String ROWID=(String)listItem.get(position).get("ROWID");
						    String PIC_NAME=(String)listItem.get(position).get("PIC_NAME");
							  Intent intent=new Intent();
							  intent.setClass(list_qiandao_rq_Activity.this, qiandao_view_Activity.class);
							   intent.putExtra("ROWID",ROWID);
							   intent.putExtra("PIC_NAME",PIC_NAME);
							   intent.putExtra("position",""+position);
							   
							   intent.putExtra("SP_SX",SP_SX);
							
							   intent.putExtra("DZ",listItem.get(position).get("TYPE_m")+"\n"+listItem.get(position).get("msg1")+"\n"+listItem.get(position).get("msg0")); 
							   intent.putExtra("TYPE",(String)listItem.get(position).get("TYPE")); 
							   intent.putExtra("SH_DATE",(String)listItem.get(position).get("SH_DATE")); 
							   intent.putExtra("SH_JIEGUO",(String)listItem.get(position).get("SH_JIEGUO")); 
							   intent.putExtra("SH_MSG",(String)listItem.get(position).get("SH_MSG")); 
							   
							   startActivity(intent);   
						}
						
					}});
		      
			}catch(Exception e){
				// Any parse or view error during the rebuild ends up here and is shown as a toast
				// containing the exception text.
				Toast.makeText(getApplicationContext(), "出现网络问题"+e, Toast .LENGTH_LONG ).show();
			}
		}
	
	
	 /**
	  * Called by each row's image button with the position of the row that button is showing.
	  */
	 public void map_show(int position) {
			  String  Title=(String)listItem.get(position).get("Title");
				    String msg0=(String)listItem.get(position).get("msg0");
				    String LA=(String)listItem.get(position).get("LA");
				    String LO=(String)listItem.get(position).get("LO");
				    Toast.makeText(getApplicationContext(), ".baidu.map_qd_view_Overlay", Toast .LENGTH_LONG ).show();
		  }
	     public void showAlert(String  result) {
	 	   		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 	   		// setCancelable(false) means the back key and outside taps cannot close the
	 	   		// dialog, so only the single button dismisses it.
	 	   		builder.setMessage(result).setCancelable( false ).setPositiveButton("确定",    new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(DialogInterface dialog, int id) {
                    
                		     }
                			});
	 	   			AlertDialog alert = builder.create();
	 	   			alert.show();
	 	}
	     
	/**
	 * Looks for "&KEY=" and returns the text up to the next '&', or the trimmed rest of the line
	 * when no '&' follows. It returns null if the key is absent. Because the search needs a
	 * leading '&', a key at the very start of the line is not found.
	 */
	public  String get_zd( String xx,String flag_str){
		 String t="&"+flag_str+"=";
	      int t0=xx.indexOf(t);
		 
	      int t1=0;
	      if(t0>=0){//get zd
	        // Skips the '&', the key and the '='. Example: for get_zd("x&TYPE=A&RQ_D=9", "TYPE"),
	        // the match is at index 1, so the substring starts at 1+4+2 = 7, giving "A&RQ_D=9",
	        // which is cut at the '&' to "A".
	        String xx_zd=xx.substring(t0+flag_str.length()+2);
	        t1=xx_zd.indexOf("&");
	        if(t1>=0){
	        	xx_zd=xx_zd.substring(0, t1);
	        }else{
	        	
	        	xx_zd=xx_zd.trim();
	        } 
	        return xx_zd;
	      }else{
	    	  return null;
	      }
		 
	}
	 /**
		    * 监听物理按键
		    * <p>
		    * 键盘事件
		    */
		   @Override
		   public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Closes the screen on the first back press only, so auto-repeat events from a held
		    // key do nothing extra.
		    if (keyCode == KeyEvent.KEYCODE_BACK  //凡退出的事件
		                     && event.getRepeatCount() == 0) {
		    	this.finish();
		     }
		  return false;
		}


	
	/**
	 * Opens the approval screen with request code 1. position is sent as a string and has to come
	 * back in the result so onActivityResult can find the row to replace.
	 */
	public void kq_shenhe(int position) {
		   String ROWID=(String)listItem.get(position).get("ROWID");
		    String PIC_NAME=(String)listItem.get(position).get("PIC_NAME");
		   Intent intent=new Intent();
		 
			   intent.putExtra("ROWID",ROWID); //用intent将数据传给
			   intent.putExtra("PIC_NAME",PIC_NAME); //用intent将数据传给
			   intent.putExtra("position",""+position); //用intent将数据传给
			   intent.putExtra("SP_SX",SP_SX); //用intent将数据传给
				
				String TYPE=(String)listItem.get(position).get("TYPE");
				intent.putExtra("TYPE",TYPE);
				 intent.putExtra("DZ",listItem.get(position).get("TYPE_m")+"\n"+listItem.get(position).get("msg1")+"\n"+listItem.get(position).get("msg0")); //用intent将数据传给主程序
				 intent.putExtra("SH_DATE",(String)listItem.get(position).get("SH_DATE")); 
				   intent.putExtra("SH_JIEGUO",(String)listItem.get(position).get("SH_JIEGUO")); 
				   intent.putExtra("SH_MSG",(String)listItem.get(position).get("SH_MSG")); 
		      
				   intent.setClass(list_qiandao_rq_Activity.this, qiandao_shxj_Activity.class);
			   
			   startActivityForResult(intent, 1);  
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches only on resultCode, so any RESULT_OK reply is treated as an approval outcome. A
		// missing or non-numeric position makes parseInt throw, which the catch reports as a
		// toast.
		switch(resultCode){
		case RESULT_OK:
			 try{
				  String qd_msg=data.getStringExtra("qd_msg");
				String qd_type=data.getStringExtra("qd_type");
				String qd_type_msg=data.getStringExtra("qd_type_msg");
				
				 int position=Integer.parseInt(data.getStringExtra("position"));
				  // Builds a replacement row that keeps the Title, display, location, picture and
				  // icon values but takes TYPE and the review fields from the returned extras. For
				  // example, qd_type_msg X and qd_msg Y give the msg2 text "审核：X-Y", and SH_DATE
				  // becomes a fixed label.
				  HashMap<String, Object> map = new HashMap<String, Object>();
				  map.put("Title", listItem.get(position).get("Title"));   
		          map.put("msg0", listItem.get(position).get("msg0"));
		          map.put("msg1", listItem.get(position).get("msg1"));   
		          map.put("msg2","审核："+qd_type_msg+"-"+ qd_msg );  //修改审核结果，后面具体内容
		            
		          map.put("ROWID", listItem.get(position).get("ROWID"));
		          map.put("TYPE", qd_type);
		         
		         map.put("SH_DATE", "今日");
	             map.put("SH_JIEGUO", qd_type_msg);
	             map.put("SH_MSG", qd_msg);
		            
		          map.put("TYPE_m", listItem.get(position).get("TYPE_m"));
		          map.put("LA", listItem.get(position).get("LA"));   
		          map.put("LO", listItem.get(position).get("LO"));   
		          map.put("PIC_NAME", listItem.get(position).get("PIC_NAME"));   
		          map.put("IMG", listItem.get(position).get("IMG"));   
		           
		           int t=position;
		           // Removing the row and then inserting at the same index keeps the row's place
		           // in the list; t holds that index.
		           listItem.remove(position);
		          listItemAdapter.notifyDataSetChanged();
		           
		           listItem.add(t, map);  
		           listItemAdapter.notifyDataSetChanged();
				 
			 }catch(Exception e){
				 Toast.makeText(getApplicationContext(),"err="+ e, Toast .LENGTH_LONG ).show();
			 }
			break;

		default:break;
		}
		
	}
	
			/**
			 * Adapter over the activity's listItem. It holds that same list object, so removals
			 * and inserts made by the activity show up after notifyDataSetChanged.
			 */
			public  class sp_MyAdapter_spgl extends BaseAdapter{
				  
	    	    //界面布局id   
		        private int  layoutID;   
	            //动态数组中的数据源的键对应到定义布局的View中   
	            private String  list[];   
	    	    //一个Context引用   
	    	    private Context context;   
	    	    //每一个item的是否选中的状态   
	    	    private boolean[] hasChecked;   
	    	    //存放控件的集合   
	    	    private LayoutInflater listContainer;   
	    	    //数据来源   
	    	    private ArrayList<HashMap<String, Object>> list2;   
	    	    private int[] ItemIDs;   
	    	    public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> list,int layoutID ,   
	    	                                                            String[] flag,int[] ItemIDs) {   
	              
	    	        this.context = context;   
	    	        this.listContainer = LayoutInflater.from(context); //创建试图容器并设置上下文   
	    	       this.list2 = list; 
	    	       this.layoutID = layoutID;   
	    	        this.list=flag;   
	    	        this.ItemIDs = ItemIDs;   
	    	        
	    	        hasChecked = new boolean[getCount()];   
	    	    }   
	          
	    	    //返回多少个项的数据   
	    	    @Override
	    	    public int getCount() {   
	    	        return list2.size();   
	    	    }   
	       
	    	    @Override
	    	    public Object getItem(int position) {   
	              
	    	        return 0;   
	    	    }   
	    	  
	    	    @Override
	    	    public long getItemId(int position) {   
	    	        return 0;   
	    	    }   
	          
	    	    //界面使用的控件   
	    	    public final class ListItemView {// 自定义控件集合
	    	    	 public TextView title;
	    	    	 public TextView msg0;
	    	    	 public TextView msg1;
	    	    	 public TextView msg2;
	    	    	 public TextView ROWID;
	    	    	 public TextView LA;
	    	    	 public TextView LO;
	    	       public ImageButton imageButton;
	    	       public ImageView itemImage;
	    	    }   
	          
	    		@Override
	    		public  View getView(final int position, View convertView, ViewGroup parent) {   
	              
	    	        final ListItemView listItemView;   
	                
	    	        // Only new rows are inflated and have their views looked up. Recycled rows
	    	        // take the cached ListItemView from the view's tag.
	    	        if (convertView == null) {   
	    	            listItemView = new ListItemView();   
	    	            //获取listitem的布局
	    	            convertView = listContainer.inflate(R.layout.listview_kq_wdlb_item, null);
	    	          
	    	            //获取布局中的控件   
	    	            listItemView.title = (TextView) convertView.findViewById(R.id.title);   
	    	            listItemView.msg0 = (TextView) convertView.findViewById(R.id.msg0);   
	    	            listItemView.msg1 = (TextView) convertView.findViewById(R.id.msg1);  
	    	            listItemView.msg2 = (TextView) convertView.findViewById(R.id.msg2);  
	    	            listItemView.ROWID = (TextView) convertView.findViewById(R.id.ROWID);  
	    	            listItemView.LA = (TextView) convertView.findViewById(R.id.LA);  
	    	            listItemView.LO = (TextView) convertView.findViewById(R.id.LO);    
	    	            
	    	            listItemView.imageButton = (ImageButton) convertView.findViewById(R.id.image_butt);
	    	            listItemView.itemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
	      	            //缓存控件集   
	    	            convertView.setTag(listItemView);  
	    	        } else {//convertView有状态，从缓存中获取控件集，这样就不用重新加载布局和findViewById了，提高运行速度   
	    	            listItemView = (ListItemView) convertView.getTag();   
	    	        }   
	                
	    	        // Every field and a fresh click listener are rebound on each call, so a
	    	        // recycled view always shows the current row's data, never the row it last
	    	        // held.
	    	        listItemView.title.setText((String)list2.get(position).get("Title"));    
	    	        listItemView.msg0.setText((String)list2.get(position).get("msg0"));   
	    	        listItemView.msg1.setText((String)list2.get(position).get("msg1"));   
	    	        listItemView.msg2.setText((String)list2.get(position).get("msg2"));   
	    	        listItemView.ROWID.setText((String)list2.get(position).get("ROWID"));
	    	        listItemView.LA.setText((String)list2.get(position).get("LA"));
	    	        listItemView.LO.setText((String)list2.get(position).get("LO"));   
	    	        // IMG must be an Integer resource id. Every row built by addItem sets one, and
	    	        // onActivityResult copies it over.
	    	        listItemView.itemImage.setImageResource((Integer)list2.get(position).get("IMG"));
	    	        listItemView.imageButton.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							 
							 // position is captured for each bind, so the button reports the row
							 // it is currently showing.
							 map_show(position);
	    	             }});
			
	      	        return convertView;   
	    	        }   
	    		}//end sp_MyAdapter_spgl
}
