/*
 * Loads a list of software users from the server for a date range given by the caller, shows them
 * in a filterable list, and lets the user open a call screen, a track screen or a location check
 * for any row. get_addItem runs the request on a worker thread, stores the raw reply in result and
 * posts a message code to zzb_Handler, which runs on the main thread and calls addItem, show or
 * showAlert. addItem parses the newline-separated records, each made of "&KEY=value" fields, into
 * maps in listItem. sx then copies the rows matching the text in sx_str into listItem_new, and
 * binds them through sp_MyAdapter_spgl. Every row action reads listItem_new by its position in the
 * list view. When the call screen returns, onActivityResult rebuilds that row and writes it into
 * both lists.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

/**
 * listItem holds every parsed row and listItem_new holds only the rows that pass the current
 * filter. The adapter and all click positions refer to listItem_new, so a position must never be
 * used to index listItem.
 */
public class ListView_x_bb_Activity extends Activity {
    
	private int dqdq_no=0,ceng=1;//----------当前地区；层级
	/**
	 * listItem stays null until addItem parses a successful reply. sx and deleteItem depend on
	 * that null check.
	 */
	private ArrayList<HashMap<String, Object>> listItem=null,listItem_new=null;
	private sp_MyAdapter_spgl listItemAdapter;
	private ListView list;
	/**
	 * Created in onCreate, so it delivers its messages on the main thread, where views may be
	 * touched. It is the only way the worker thread hands results back.
	 */
	private Handler zzb_Handler;
	
	private ProgressBar pb;
	String  QSRQ="",ZZRQ="";
    private String caozuo_flag="",XTGLY="",CPLX_STR="";
    private TextView msg_alert ;
    private int itemCount=0;
    /**
     * result holds the whole raw server reply. The worker thread writes it before sendMessage, and
     * the handler reads it afterwards. addItem, show and onActivityResult all parse this same
     * string.
     */
    String err_msg="",result="";
    EditText sx_str;
    Button zdt_ywy_name;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the framework throws.
        // Without it the title-bar spinner toggled in get_addItem and the handler would not
        // appear.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.qiandao_listview_activity);
        config.err_program="ListView_zckh_zjsy_Activity.java";
        // Pads the root view by the system bar insets, so the list is not drawn under the status
        // or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                });
       //-------------------------------------------------------------------
        Intent intent = getIntent();
        // QSRQ and ZZRQ are appended unchanged as the date range of the list request in
        // get_addItem.
        QSRQ = intent.getStringExtra("QSRQ");
        ZZRQ = intent.getStringExtra("ZZRQ");        
        caozuo_flag=intent.getStringExtra("form");
    
        SharedPreferences prefs = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
      	 String XBB= prefs.getString("XBB", "");
      	 // Only a first title; addItem replaces it with the row count once data arrives.
      	 setTitle("使用最"+XBB+"软件的用户"  );
         
      	msg_alert=(TextView) findViewById(R.id.msg_alert);
    	
    	err_msg=getString(R.string.net_err).toString();
    	//-------------------------------------------------------------------
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        
      //更新进度条的线程
		zzb_Handler = new Handler(msg -> {
            setProgressBarIndeterminateVisibility(false);
            if (msg.what == 1) {
                //正常操作
                addItem();
            } else if (msg.what == 2) {
                //返回值不正确处理
                try {
                    showAlert(result);
                } catch (Exception e) {
                }
            } else if (msg.what == 3) {
                //异常处理
                try {
                    showAlert(err_msg);
                } catch (Exception e) {
                }
            } else if (msg.what == 8) {
                try {
                    showAlert("您已成为该客户的经理，请及时联系、维护，客户在自己的软件中，能查到您的联系方式，可能随时联系，请确保通信畅通。\n\n在 “我的客户” 功能中，可查到您维护的所有客户。");
                } catch (Exception e) {
                }
            } else if (msg.what == 9) {
                //本月，上月扣费
                show();
            }
            // Runs for every code, so the progress bar is hidden whatever the outcome.
            pb.setVisibility(View.GONE);
            return true;
        });

        LinearLayout ll=(LinearLayout)findViewById(R.id.ll);
	      

        Button kh_gz_list=(Button)findViewById(R.id.kh_gz_list);
        kh_gz_list.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {  
    			Intent intent = new Intent();
    			intent.setClass(ListView_x_bb_Activity.this , zdt_list_kh_genzong_Activity.class );
    			startActivity(intent);
    		}}
    		); 
        Button kh_gz_set=(Button)findViewById(R.id.kh_gz_set);
        kh_gz_set.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {  
    			Intent intent = new Intent();
    			intent.setClass(ListView_x_bb_Activity.this , zdt_kh_genzong_Activity.class );
    			startActivity(intent);
    		}}
    		); 
       
        zdt_ywy_name =(Button)findViewById(R.id.zdt_ywy_name);
        zdt_ywy_name.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {  
    			// The claim request is sent only after the user confirms in this dialog.
    			showAlert_zdt_ywy_name("此客户当前无人维护，要抢过来吗？");
    			
    		}}
    		); 
       //-------------------------------------
        sx_str=(EditText) findViewById(R.id.sx_str);
        // Each edit re-runs sx on the already loaded rows, so filtering needs no new server call.
        // Exceptions from sx are dropped.
        sx_str.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable s) {
              try{
            	  sx();
              }catch(Exception e){}
              
         }
         public void beforeTextChanged(CharSequence s,int start, int count, int after){}
         public void onTextChanged(CharSequence s, int start,int before, int count){}
        });
        //-------------------------------------
        Button app_zz_Button2_Con1_b=(Button) findViewById(R.id.get_kh_zd);
        app_zz_Button2_Con1_b.setOnClickListener(new View.OnClickListener() {
  		  @Override
  		   public void onClick(View v) {      
  		   }
  		  });
        
        
        //-------------------------------------
     
		 get_addItem();
	
   }
	/**
	 * Builds a text summary of one account from result, when a code 9 message arrives. Each field
	 * comes from get_zd, so a missing field is null and string concatenation shows it as "null".
	 */
	private void show() {
    	String result_str=result;
    	// Only result is reset. result_str stays null, but the startsWith test below is made on
    	// result, so an empty reply simply shows nothing.
    	if (result_str==null ) {
            result = "";
        }
        if (result.startsWith("ok:")) 
    	{
    		
    		String QIYE_QC = get_zd(result_str,"QIYE_QC");
    		String BZ = get_zd(result_str,"BZ");
    		String ZHYUE = get_zd(result_str,"ZHYUE");
    		String ZC_RQ = get_zd(result_str,"ZC_RQ");
    		String TEST_TS = get_zd(result_str,"TEST_TS");
    		String YYTS = get_zd(result_str,"YYTS");
    		String FEE_ZK = get_zd(result_str,"FEE_ZK");
    		String FEE_DJ = get_zd(result_str,"FEE_DJ");
    		int FEE_FS=0;
    		try{
    			FEE_FS = Integer.parseInt(get_zd(result_str,"FEE_FS"));
    		}catch( Exception  e){
    			
    		}
    		// BB picks the edition name. 0, 1 and 2 map to the three names; any other number
    		// leaves BBname empty. A missing or non-numeric BB falls back to 0 through the caught
    		// exception, so it shows the first name.
    		int BB=0;
    		try{
    			 BB = Integer.parseInt(get_zd(result_str,"BB"));
    		}catch( Exception  e){
    			
    		}
    		String BBname="";
    		if (BB==0) {
                BBname = "普及版";
            }
    		if (BB==1) {
                BBname = "专业版";
            }
    		if (BB==2) {
                BBname = "定位版";
            }
    		int SJTB=0;
    		try{
    			 SJTB = Integer.parseInt(get_zd(result_str,"SJTB"));
    		}catch( Exception  e){
    			
    		}
    		
    		String SY_FEE=get_zd(result_str,"SY_FEE");
    		String BY_FEE=get_zd(result_str,"BY_FEE");
    		
    		String JM_FEE=get_zd(result_str,"JM_FEE");
    		String JM_SM=get_zd(result_str,"JM_SM");
    		String JM_FLAG=get_zd(result_str,"jm_flag");
    		String ZDT_YWY_NAME =get_zd(result_str,"ZDT_YWY_NAME");
    		
    		
    		showAlert(  QIYE_QC  
    				+"\n客户经理："+ZDT_YWY_NAME
    				+"\n注册日期："+ZC_RQ
    				+"\n版本" + BBname
    				+"\n剩余试用天数：" + TEST_TS
    				+"\n计费日期："+get_zd(result_str,"FEE_RQ")
    				+"\n余额："+ZHYUE
    				+"\n上月计费：" + SY_FEE
    				+"\n本月计费：" + BY_FEE
    				+"\n减免："+JM_FEE 
    				+"\n说明："+JM_SM );		
    		
    			
	     }
    	
    }
	/**
	 * Builds the list URL from the server address in config, the saved session Msession, the
	 * X_BB_LIST operation and the two dates. It posts on a separate thread because the HTTP call
	 * blocks. The handler receives 1 when the reply starts with "ok:", 2 for any other reply and 3
	 * when httpPOST throws.
	 */
	protected void get_addItem()
    {
		setProgressBarIndeterminateVisibility(true);
		Thread t = new Thread() {
			public void run() {
		    	SharedPreferences prefs = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		      	 String Msession= prefs.getString("Msession", "");
		    	 String url = config.http_https
		      		+ config.get_ZDT_SERVER(getApplicationContext())
		      		+ "/zdt/zzb_ml3.jsp?Msession=" + Msession
		      		+"&CZ="   +"X_BB_LIST"
		      		+"&QSRQ=" +QSRQ
		      		+"&ZZRQ=" +ZZRQ;
		    	
		        Message msg = new Message();
		      	
		    	try { 
		    		result= config.httpPOST(url,"");
					
					if (result.startsWith("ok:")) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
		    	} catch(Exception e) { 
		    		msg.what=3; 
		    	}
		    	zzb_Handler.sendMessage(msg);
			}
		};
		t.start();
    }
		
	//list remove_utem
	private void deleteItem()
    {
        while (true)
        {
            int n = listItem.size();
            if (n>0)
            {
            	listItem.remove(n-1);
            	listItemAdapter.notifyDataSetChanged();
            }else
            { break; }
        }
    }
	
	/**
	 * Rebuilds listItem from result, then applies the filter through sx. It is called both for a
	 * fresh reply (code 1) and from onActivityResult. In the second case it re-parses the reply
	 * already held, without a new request.
	 */
	private void addItem()
    {
		if (listItem!=null) {
            deleteItem();
        }
		try{    String result_str= result;
        if (result_str.startsWith("ok:")) 
        {
        	
        	
        		String temp =result ;
        		
        	 	// StringTokenizer skips empty tokens, so blank lines between records produce
        	 	// nothing.
        	 	StringTokenizer st = new StringTokenizer(temp,"\n");
        	    // list is looked up before listItem is assigned. Any later sx call that sees a
        	    // non-null listItem can therefore use list.
        	    list = (ListView) findViewById(R.id.ListView01);
        	  
        	    //准备要添加的数据条目
        	    listItem = new ArrayList<>();
        	    
        	    
        	    String KH_CODE,NAME,PHONE,ZDT_ZJLX_MSG;
                String ver;
        	    int Titleno=1;
        	    String USER_LB,ZC_D;
        	    int jl_temp=0;//记录数
        	    String msg0;
                String Client_rq,IMEI,WDWZ, SYSC, ZDT_ZJLX_D, LA, LO,NAME_S,ZJ_D,ZT_S, P_NAME,CODE;
               
        	   do { 
        		   	
        	    	if (!st.hasMoreTokens()) {
                        break;
                    }
        	         temp = st.nextToken();
        	    
        	    // Lines under 20 characters are skipped. The 3-character "ok:" header line is one
        	    // such case, so it never becomes a row.
        	    if (temp.length( )<20) {
                    continue;
                }
        	    
        	    ZC_D=get_zd(temp,"ZC_D");//注册
        	    KH_CODE=get_zd(temp,"KH_CODE");
        	    NAME=get_zd(temp,"NAME");
        	    NAME_S=get_zd(temp,"NAME_S");
        	    USER_LB=get_zd(temp,"USER_LB");
        	    // Example: NAME "ab", NAME_S "x" and LOGIN_CS "5" give "账号ab-x-登5次". A missing
        	    // field shows as "null".
        	    msg0="账号"+get_zd(temp,"NAME")+"-"+NAME_S+"-登"+get_zd(temp,"LOGIN_CS")+"次";
        	    LA=get_zd(temp,"LA");
        	    LO=get_zd(temp,"LO");
        	    
        		PHONE =get_zd(temp,"PHONE") ;
        		ZJ_D = get_zd(temp,"ZJ_D"); 
        		ZT_S =get_zd(temp,"ZT_S") ;
        		CODE =get_zd(temp,"CODE") ;
        		P_NAME =get_zd(temp,"P_NAME") ;
        		IMEI =get_zd(temp,"IMEI") ;
        		CODE = CODE+" - "+P_NAME;
        		WDWZ = get_zd(temp,"WDWZ");
        		SYSC = get_zd(temp,"SYSC");
        		ZDT_ZJLX_D= get_zd(temp,"ZDT_ZJLX_D");
        		ZDT_ZJLX_MSG= get_zd(temp,"ZDT_ZJLX_MSG");
                ver=get_zd(temp,"VER");
                Client_rq=get_zd(temp,"CLIENT_RQ");
          	   
        		HashMap<String, Object> map = new HashMap<>();
						 // Titleno starts at 1 and is raised before use, and the title prints
						 // Titleno-1. The first record is therefore numbered 1: on the third
						 // record Titleno becomes 4 and the title starts "3 - ".
						 Titleno++;
        	       // The leading ordinal keeps titles distinct even when the other fields repeat.
        	       // onActivityResult relies on this, because it finds rows in listItem by an
        	       // equal Title.
        	       map.put("Title",Titleno-1+" - "+USER_LB+" :"+ZC_D+" v"+ver);
	        	   
		           map.put("RQ", ZC_D);
		           map.put("KH_CODE", KH_CODE);//
		           map.put("NAME",NAME);
		           map.put("NAME_S",NAME_S);//简称
		           map.put("Client_rq",Client_rq);//
		           map.put("PHONE",PHONE);
                   map.put("ZJ_D",ZJ_D);//最新时间
                   map.put("ZDT_ZJLX_MSG",ZDT_ZJLX_MSG);
		           //--------------------------------
		           map.put("msg0",msg0);//
		           map.put("msg1",WDWZ);//
		           // Built as SYSC, then "-联系：", then the contact fields. onActivityResult keeps
		           // everything before the first '-' and rewrites the rest, so the marker always
		           // supplies at least one '-'.
		           map.put("msg2",SYSC+"-联系："+ZDT_ZJLX_D+ZDT_ZJLX_MSG);//
		           // ROWID is always empty text, but the adapter still binds it to its view.
		           map.put("ROWID","");// 
		           //hidden
		           map.put("LA",LA);
                   map.put("LO",LO);
	          
    			listItem.add(map);
    			jl_temp++;
              
          }while(true);
        	  
        	    	 // The count is of accepted records only; skipped short lines are not counted.
        	    	 setTitle( "使用人数:"+jl_temp   );
        	  if (jl_temp<=0 ){
        		  Toast.makeText(getApplicationContext(),  "没有记录" , Toast.LENGTH_LONG).show();
        	  }
        	  
        	  // Applies whatever filter text is already typed, so a reload keeps the current
        	  // filtering.
        	  sx();
        	  
        }else {
            try {
                showAlert(result);
            } catch (Exception e) {
            }
        }
	          
   	  }catch(Exception e){
   		  Toast.makeText(getApplicationContext(),  "出现网络问题" , Toast.LENGTH_LONG).show();  	  
   	  }      
  }	
	
	 
	//--------------------------------------------------

	protected void sx()
    {
		String STR=sx_str.getText().toString().toUpperCase();
		listItem_new = new ArrayList<>();
		if (listItem!=null){
        	deleteItem_new();
        	for (int i_x=0;i_x<listItem.size();i_x++ )
        	{	  
		        String RQ,STR1 ,STR2,STR4;
		        boolean match=true;
		        
        		if (STR.length()>0) {
        			
        			// A null in NAME, NAME_S, PHONE or Client_rq is read as empty text.
        			RQ=sx_field(listItem.get(i_x).get("NAME")).toUpperCase();
        			STR1=sx_field(listItem.get(i_x).get("NAME_S")).toUpperCase();
        			STR2=sx_field(listItem.get(i_x).get("PHONE")).toUpperCase();
                    STR4=sx_field(listItem.get(i_x).get("Client_rq")).toUpperCase();
        			if (    !( RQ.indexOf(STR)>=0 || STR2.indexOf(STR)>=0 || STR1.indexOf(STR)>=0 || STR4.indexOf(STR)>=0 ) ) {
                        match=false;
                    }
        		 
        		}
        		
        		if (match) {
    			 HashMap<String, Object> map = new HashMap<>();
    					
    			// listItem_new receives the same map objects held in listItem, not copies. A
    			// change to one of these maps therefore shows in both lists.
    			map = listItem.get(i_x);
	        	listItem_new.add(map);
        		}
	        	
	        	// the adapter is rebuilt after every row
        	listItemAdapter = new sp_MyAdapter_spgl(this,listItem_new,
                        R.layout.listview_kq_wdlb_item,
        	          new String[]{"Title","msg0","msg1","msg2","LA","LO","ROWID"}, 
                          new int[]{R.id.title,R.id.msg0,R.id.msg1,R.id.msg2,R.id.LA,R.id.LO,R.id.ROWID});
        	   
       		list.setAdapter(listItemAdapter);
       		// Tapping a row passes its position in listItem_new, which is the list this adapter
       		// was built on.
       		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       				call_phone(position);
       			}
       		});
       		list.setAdapter(listItemAdapter);
       		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       				call_phone(position);
       			}
       		});
       		listItemAdapter.notifyDataSetChanged();				 
           }
        }
    }
	/**
	 * Returns the stored value's toString, or empty text for null, so indexOf in sx never sees
	 * null.
	 */
	private String sx_field(Object o)
    {
		return o == null ? "" : o.toString();
    }
	/**
	 * Clears listItem_new from the end and notifies the adapter after each removal. A null list is
	 * left as it is.
	 */
	private void deleteItem_new()
    {
		if (listItem_new==null){
			return;
		}
		
        while (true)
        {
            int n = listItem_new.size();
            if (n>0)
            {
            	listItem_new.remove(n-1);
            	listItemAdapter.notifyDataSetChanged();
            }else
            	{ break; }
        }
    }
	
	
	/**
	 * Binds each row map to an inflated listview_kq_wdlb_item view. It reuses recycled views
	 * through the ListItemView holder kept in the view tag.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter {
	        private Context context;                        //运行上下文  
	        private ArrayList<HashMap<String, Object>> list ;
	        private LayoutInflater listContainer;           //视图容器  
	        
	        private int layoutID;                           //自定义ListItem的布局编号  
	        private String[] flag;                          //ListItem的标题头部

	        private int[] ItemIDs;
	        
	        private boolean[] hasChecked;//记录选中的条目 
	      
	        
	 	   //实例化一个构造函数  
	 	   public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> list, 
	 			   int layoutID, String[] flag ,int[] ItemIDs ) {
	 		   this.context = context;     
	 		   //LayoutInflater.from指定Item视图的布局  
	 		   listContainer = LayoutInflater.from(context); 
	 		   
	 		   this.list = list;  
	 		   this.layoutID=layoutID;
	 		   this.flag = flag;
	 		   this.ItemIDs = ItemIDs;
	 		   // Sized once from the row count at construction, so it matches only the list given
	 		   // here.
	 		   hasChecked = new boolean[getCount()];
	 		} 
	 	   
	        public int getCount()  {  
	            return list.size();  
	        }  
	  
	        public Object getItem(int arg0) {  
	            return 0;  
	        }  
	  
	        public long getItemId(int arg0)  {  
	            return 0;  
	        }  
	        
	        /**
	         * A recycled convertView keeps its holder and is only re-filled; findViewById runs
	         * just for newly inflated views. All listeners are set again on every call because
	         * selectID changes when a view is reused. Without that, a recycled row would act on
	         * the row it showed before.
	         */
	        public View getView(final int selectID, View convertView, ViewGroup parent)   {  

	            ListItemView listItemView = null; 
	            
	            if (convertView == null) {  
	            	// 获取list_item布局文件的视图  
	            	listItemView = new ListItemView();
	            	convertView = listContainer.inflate(R.layout.listview_kq_wdlb_item, null);  
	            	    //获取控件对象  
	             
	            	    listItemView.title = (TextView)convertView.findViewById(R.id.title);
	                    listItemView.msg0 = (TextView)convertView.findViewById(R.id.msg0);
	                    listItemView.msg1 = (TextView)convertView.findViewById(R.id.msg1);
	                    listItemView.msg2 = (TextView)convertView.findViewById(R.id.msg2);
	                    listItemView.ROWID = (TextView)convertView.findViewById(R.id.ROWID);
	                    listItemView.LA= (TextView)convertView.findViewById(R.id.LA);
	                    listItemView.LO = (TextView)convertView.findViewById(R.id.LO); 
	                    listItemView.imageButton=(ImageButton)convertView.findViewById(R.id.image_butt);
	                    listItemView.image_gj=(ImageButton)convertView.findViewById(R.id.image_gj);
	                     
					    convertView.setTag(listItemView); 
	            }
	            else
	            {
	            	listItemView = (ListItemView)convertView.getTag();
	            }  
	
	           
	            // Values are cast to String; addItem stores every bound key as a String.
	            listItemView.title.setText((String) list.get(selectID).get("Title")); 
	            listItemView.msg0.setText((String) list.get(selectID).get("msg0"));
	            
	            
	            listItemView.msg1.setText( (String) list.get(selectID).get("msg1"));
	            listItemView.msg2.setText( (String) list.get(selectID).get("msg2"));	            
	            listItemView.ROWID.setText( (String) list.get(selectID).get("ROWID"));
	            
	            listItemView.LA.setText( (String) list.get(selectID).get("LA"));
	            listItemView.LO.setText( (String) list.get(selectID).get("LO"));
		             
		            listItemView.imageButton.setOnClickListener(new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				map_show(selectID);
		    			}
		    		});
	                listItemView.msg1.setOnClickListener(new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				call_phone(selectID);
		    			}
		    		});
	                
	                listItemView.image_gj.setOnClickListener(new View.OnClickListener() {
		    			public void onClick(View v) {
  		                    // RQ keeps only the text before the first '-', trimmed, and only when
  		                    // that '-' is past index 0. Example: "ab - cd" becomes "ab", while
  		                    // "-ab" is passed unchanged.
  		                    String RQ4=(String) listItem_new.get(selectID).get("RQ") ;
  		                    if (RQ4==null) {
                 				RQ4="";
                 			}
  		                    if (RQ4.indexOf("-")>0){
  		                    	RQ4=RQ4.substring(0,RQ4.indexOf("-") ).trim();
		              		}
  		                    String YWY_NAME=(String) listItem_new.get(selectID).get("NAME");
		                    Intent intent = new Intent();//new个intent的目的是存放数据，然后在定位页面取出来显示
	        				intent.setClass(ListView_x_bb_Activity.this , list_gps_10f_Overlay.class );
	        				intent.putExtra("zhuyi", "");
	        				intent.putExtra("form", "");
		        			intent.putExtra("RQ", RQ4);
		        			intent.putExtra("YWY_NAME", YWY_NAME);
		        			intent.putExtra("name_s", (String) listItem_new.get(selectID).get("NAME_S"));
	        				startActivity(intent); 
		    			}
		    		});
	                
			 
	            return convertView; 
	        }  
	        
	        public final class ListItemView {    //自定义控件集合  
	        	public TextView title,msg0,msg1,msg2,LA,LO,ROWID;
	        	public  ImageButton  imageButton,image_gj ;
	        }  
	    }
	
	 //------------------
	    //返回按钮事件
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Only the first back press finishes, not auto-repeated ones. Every key returns false,
	    	// so the event is never reported as consumed.
	    	if (keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    		this.finish( );	
			}
			return false;
	    }
	//--------------------------
	public void map_show(int position) {
		String title=(String) listItem_new.get(position).get("Title");
        String msg0=(String) listItem_new.get(position).get("msg0");
		String LA =(String) listItem_new.get(position).get("LA");
		String LO =(String) listItem_new.get(position).get("LO");
		
		if (LA==null){
			LA="";
		}
		
		if ( LA.length()<3 ) {
			Toast.makeText(getApplicationContext(), "无位置数据。", Toast.LENGTH_LONG).show();
			return;
		}
		
    	try {
    		int LA_X = Integer.parseInt(LA);
    		
    		Toast.makeText(config.context ,".baidu.map_qd_view_Overlay3" , Toast.LENGTH_LONG).show();
		} catch( Exception  e){
			Toast.makeText(getApplicationContext(), "该客户使用的手机定位性能可能较差，无定位记录。", Toast.LENGTH_LONG).show();  
			Toast.makeText(getApplicationContext(), "该客户使用的手机定位性能可能较差，无定位记录。", Toast.LENGTH_LONG).show();
		} 
		
		
		
	} 
	/**
	 * Shows a dialog that cannot be cancelled by touching outside it. "是" sends the ZDT_YWY_NAME
	 * request to zzb_ml2.jsp and routes the outcome through zzb_Handler: 8 when the reply starts
	 * with "ok:", 2 for any other reply and 3 on an exception. "否" only closes the dialog.
	 */
	public void showAlert_zdt_ywy_name(String mess) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

         builder.setMessage( mess)
                 .setCancelable(false)
                 .setPositiveButton("是", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, final int id) {
                     	    	SharedPreferences prefs = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                     	      	 String Msession= prefs.getString("Msession", "");	
                     	  
                     	      	 String url = config.http_https
                     	      		+ config.get_ZDT_SERVER(getApplicationContext())
                     	      		+ "/zdt/zzb_ml2.jsp?Msession=" + Msession
                     	      		+"&CZ="   +"ZDT_YWY_NAME"
                     	      		
                     	      		+"&KH_CODE=" ;
                     	    	Message msg = new Message();
                     	      	
                     	    	try { 
                     	    		// result is overwritten here, so a later addItem from
                     	    		// onActivityResult would parse this reply instead of the list
                     	    		// reply.
                     	    		result= config.httpPOST(url,"");
                     				
                     				if (result.startsWith("ok:")) {
                                        msg.what = 8;
                                    } else {
                                        msg.what = 2;
                                    }
                     	    	} catch( Exception  e) { 
                     	    		msg.what=3; 
                     	    	}
                     	    	zzb_Handler.sendMessage(msg);
                         
                     }
                 })
                 .setNegativeButton("否", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, final int id) {

                     }
                 });
                 
         AlertDialog alert = builder.create();
         alert.show();
     }
      
      /**
       * Shows mess in a dialog that cannot be cancelled; only the confirm button closes it.
       * Callers in the handler wrap it in try and drop any exception.
       */
      public void showAlert(String mess) {
      	AlertDialog.Builder builder = new AlertDialog.Builder(this);

           builder.setMessage( mess)
                   .setCancelable(false)
                   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, final int id) {

               }
           });
           AlertDialog alert = builder.create();
           alert.show();
      }
         
    //get_value from server
    public String get_zd(String st,String field)  {
    	int t1=st.indexOf("&"+field+"=");

    	if(t1<0 ) {
             return null;
        }
    	st=st.substring( t1+field.length()+2 );
    	int t2 = st.indexOf("&");
    	String st2 = st;
    	if(t2 >= 0) {
             st2 = st.substring(0 , t2);
        } else {
             st2 = st2.trim();
        }
    
    	return  st2 ;
    }	

 //--------------------------------
    public void call_phone(int position) {
	    String phoneNum = (String) listItem_new.get(position).get("PHONE");
	    
		String code= (String) listItem_new.get(position).get("KH_CODE");
		String kh_name= (String) listItem_new.get(position).get("NAME");
		String name_s= (String) listItem_new.get(position).get("NAME_S");
		String  title=(String) listItem_new.get(position).get("Title");
		String  msg0=(String) listItem_new.get(position).get("msg0");
		String  msg1=(String) listItem_new.get(position).get("msg1");
		String  msg2=(String) listItem_new.get(position).get("msg2");
		String ZJ_D=(String) listItem_new.get(position).get("ZJ_D");
		String ZDT_ZJLX_MSG=(String) listItem_new.get(position).get("ZDT_ZJLX_MSG");
        String Client_rq=(String) listItem_new.get(position).get("Client_rq");

		Intent intent = new Intent();
				             
	    intent.setClass(ListView_x_bb_Activity.this,  call_phone_Activity.class );
				             
	    intent.putExtra("phoneNum", phoneNum);
	    intent.putExtra("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);
	    intent.putExtra("CZ", "ZDT_CALL_ZCKH_MSG" );
	    intent.putExtra("CODE", code );	    
	    intent.putExtra("KH_NAME", kh_name );
	    // MSG joins title, msg0, msg1 and msg2 with the latest use time and client date, giving
	    // the call screen one block of text.
	    intent.putExtra("MSG", title+"\n"+msg0+"\n"+msg1+"\n"+ msg2 +"\n最近使用：" +  ZJ_D+" 客户端日期："+Client_rq  );
	    
	    intent.putExtra("position", position+"" );
	    
	    startActivityForResult(intent,1); 
}  
    /**
     * Acts only on RESULT_OK and does not check requestCode. A QSRQ extra causes a re-parse of
     * result. Otherwise "position" and "call_msg" are read to update one row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==RESULT_OK){
           String QSRQ=data .getStringExtra("QSRQ");
           String ZZRQ=data .getStringExtra("ZZRQ");
           String SHBZ=data .getStringExtra("SHBZ");
           if (QSRQ!=null) {
               addItem();
           }else {
               int position=Integer. parseInt(data .getStringExtra("position"))  ;
               String MSG=data .getStringExtra("call_msg");
	          
	          //----------------update item
	        	HashMap<String, Object> map = new HashMap<>();
	        	
	            map.put("Title",listItem_new.get(position).get("Title"));
	            
	            map.put("NAME", listItem_new.get(position).get("NAME")); 	        	   
	            map.put("PHONE",listItem_new.get(position).get("PHONE"));
	            map.put("ZJ_D",listItem_new.get(position).get("ZJ_D"));
	            
	            //--------------------------------
	            map.put("msg0",listItem_new.get(position).get("msg0"));
	            map.put("msg1",listItem_new.get(position).get("msg1"));
	            String msg2=listItem_new.get(position).get("msg2").toString();
	            map.put("ZDT_ZJLX_MSG",MSG);
	            // Keeps msg2 up to its first '-' and appends the new message. Example: "12-联系：old"
	            // with MSG "new" becomes "12-联系：new".
	            map.put("msg2",msg2.substring(0,msg2.indexOf("-") ) +"-联系："+MSG);
	            map.put("ROWID", "");// 
	            //hidden
	            map.put("LA",listItem_new.get(position).get("LA"));
	            map.put("LO",listItem_new.get(position).get("LO"));
	            
	            map.put("Client_rq",listItem_new.get(position).get("Client_rq"));
	            map.put("NAME_S",listItem_new.get(position).get("NAME_S")); // kept for sx() and the track button
	            map.put("RQ",listItem_new.get(position).get("RQ"));
	            map.put("KH_CODE",listItem_new.get(position).get("KH_CODE"));
	            // Removing and then re-inserting at the same index keeps the row's place in the
	            // visible list.
	            listItem_new.remove(position); 
	 	           
	 	        listItemAdapter.notifyDataSetChanged();
	 	        
	 	        listItem_new.add(position,map);
	 	        listItemAdapter.notifyDataSetChanged();
	 	        String Title=listItem_new.get(position).get("Title" ).toString();
	 	       // listItem still holds the old map object, and sx rebuilds listItem_new from
	 	       // listItem. Without this swap the next filter edit would bring the old contact text
	 	       // back. Matching uses the unique numbered Title.
	 	       for ( int i=0;i<listItem.size();i++){
	 	    	  String Title_one=listItem.get(i).get("Title" ).toString();
	 	    	 if (  Title_one.equals(Title)  ){
	 	    		listItem.remove(i);
	 	    		listItem.add(i,map );
	 	    	 }
	 	       }
           }
      }
   }   
}
