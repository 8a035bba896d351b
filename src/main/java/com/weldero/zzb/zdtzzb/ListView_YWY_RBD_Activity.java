/*
 * Shows a per-person business statistics report for one date and report type, one row per person,
 * and lets the user drill down. onCreate reads the title, person, date and report type from the
 * launching Intent and calls get_addItem, whose worker thread posts a request to the server and
 * stores the reply text in the result field. The worker then sends what 1, 2 or 3 to zzb_Handler,
 * which on the UI thread either parses result in addItem or shows result or the network error text
 * through showAlert. addItem splits the reply into lines, pulls &KEY=value fields out with get_zd,
 * and binds the rows through the inner sp_MyAdapter_spgl. A row tap opens
 * list_KHBF_qiandao_Activity for that person, each row's button reopens this same screen one level
 * down through list_xj, and picking a new date reloads the list.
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
import android.widget.ImageButton;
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

public class ListView_YWY_RBD_Activity extends Activity
{
    private int dqdq_no=0;
    private ProgressBar pb;
	/**
	 * Created in onCreate with no Looper argument, so it runs on the thread that created it; the
	 * worker thread in get_addItem reaches the UI only through this handler.
	 */
	private Handler zzb_Handler;
	private TextView msg_alert;
	private int ceng=1;
	/**
	 * Rows of the current report, one map per server line with String values keyed by field name;
	 * null until the first successful parse, replaced by a new list on each parse, and read by
	 * position in row taps and list_xj.
	 */
	private ArrayList<HashMap<String, Object>> listItem=null;
    private ListView list;
	private sp_MyAdapter_spgl listItemAdapter;
	private String CPLX_STR="";
    private int iiii=0;
    /**
     * Report date sent as RQ; it starts from the Intent, is replaced by the date picker result,
     * and is passed on to drill-down screens.
     */
    private String rq="";
    private String title="";
    /**
     * Person whose subordinates are listed; an empty string sends no person filter, and list_xj
     * sets it to the tapped row's NAME for the next level.
     */
    private String YWY_NAME;
    private String bb_type="";
    /**
     * Network error text from resources, shown when the request throws.
     */
    String err_msg="";
    /**
     * Raw server reply, written by the worker thread before it messages the handler and read by
     * addItem and the error path on the UI thread.
     */
    String result="";
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features can't be requested once content
        // is set; this enables the title-bar spinner that is toggled around each load.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
        setContentView(R.layout.qiandao_listview_activity);
        config.err_program="ListView_YWY_RBD_Activity.java";

		this.setTitle("业务员日报 - 选择人员");
       
        
		// 为系统栏留出边距
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            // Pads the content view by the status and navigation bar sizes so the layout isn't
            // drawn under them; the insets are returned unchanged so they still reach the rest of
            // the view hierarchy.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        
        msg_alert=(TextView)findViewById(R.id.msg_alert);
        
        // These four extras are set by whoever launches this screen; list_xj sets all four when
        // drilling down.
        title=this.getIntent().getStringExtra("title");
        YWY_NAME=this.getIntent().getStringExtra("YWY_NAME");
        rq=this.getIntent().getStringExtra("RQ");
        bb_type=this.getIntent().getStringExtra("BB_TYPE");

		err_msg=this.getString(R.string.net_err).toString(); 
 
		pb=(ProgressBar)findViewById(R.id.pb);
		// The inline bar stays hidden; loading is shown by the title-bar spinner instead.
		pb.setVisibility(View.GONE);
	      
		zzb_Handler = new Handler(msg -> {
           // Every outcome ends the load, so the spinner is cleared before branching.
           setProgressBarIndeterminateVisibility(false); 
           // what 1 means the reply starts with ok: and is parsed; 2 is any other reply, shown as
           // it is; 3 means the request threw.
           if (msg.what ==1) 
           {
        	   addItem();
           }
           else if (msg.what ==2) 
           {
				// Any exception from building or showing the dialog is swallowed here.
				try{
					showAlert(result);
				}
				catch(Exception err){}
           }
           else if (msg.what ==3) 
           {
				try{
					showAlert(err_msg);
				}
				catch(Exception err){}
           }
           // Returning true marks the message as handled.
           return true;
		});
		
		//////返回
		ImageButton system_back_button =(ImageButton)findViewById(R.id.system_back_button); 
		system_back_button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		  
		//////选择日期
		ImageButton system_wo_button =(ImageButton)findViewById(R.id.system_wo_button); 
		// The top-right button is reused here as the date picker.
		system_wo_button.setBackgroundResource(R.drawable.sys_sx_butt_x);
		system_wo_button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent rrel=new Intent();
				rrel.setClass(ListView_YWY_RBD_Activity.this,select_rq_Activity.class);
				rrel.putExtra("Operation","选择日期");
				// Request code 1 is what onActivityResult checks for before taking the chosen
				// date.
				ListView_YWY_RBD_Activity.this.startActivityForResult(rrel, 1);
			}
		});
        
		
		//////帮助
		ImageButton system_help_button =(ImageButton)findViewById(R.id.system_help_button); 
 		system_help_button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
		        LayoutInflater inflater;
		        inflater=LayoutInflater.from(ListView_YWY_RBD_Activity.this);
		        View yh_view;
		        yh_view=inflater.inflate(R.layout.help_dialog_msg, null);
		        
		        TextView dialog_title=(TextView)yh_view.findViewById(R.id.sys_help_msg1);
		        dialog_title.setText("       本功能统计业务开展数据。");
		        
		        dialog_title=(TextView)yh_view.findViewById(R.id.sys_help_msg2);
		        dialog_title.setText("       操作提示与数据说明：\n"
		        		+"       ●每一条列出一个人负责范围内的业务统计数据：\n"
		        		+"       ●“合作”目前或期末处于正常合作状态的客户数；\n"
		        		+"       ●“开发”目前或期末处于正在开发状态的客户数；\n"
		        		+"       ●“失败”期内开发失败的客户数；\n"
		        		+"       ●“新增”期内新增的客户数；\n"
		        		
		        		+"       ●经销商、店面、直销客户后都有三个数字，分别表示“一级、二级、三级”或“A类、B类、C类”的客户数量；\n"
		        		+"       ●销售额、完成率，只有设置了任务量，才能计算完成率，如查询月度统计表，则计算的是月度任务完成率，如查询的是年度表，计算的也是年度完成率。如查询周报，则计算本周内完成本月任务的百分比；\n"
		        		+"       ●拜访数：期内拜访客户的次数，一天内一个客户只计算一次，无论实际拜访多少次；\n"
		        		+"       ●最大***m：本期内，定位点距离客户最远一次的距离，单位为“米”，只要该距离“合理”，即可判断该业务员本期内拜访客户都到达了现场，无需再检查每次位置；\n"
		        		+"       ●库存告警：期内所负责范围内的所有客户库存告警的合计次数；\n"
		        		+"       ●沉寂：期内无任何数据或信息提报的客户数。\n"
		        		+"       ●点击“列下级...”按钮，查看下级人员统计数据；\n"
		        		+"       ●点击“人员条目”，进一步查看该员工所负责客户的统计表。");
		                
		        // Dialog with the help text; its OK button only dismisses it.
		        new AlertDialog.Builder(ListView_YWY_RBD_Activity.this)
		        .setTitle("帮助信息")
		        .setView(yh_view)          
		        .setPositiveButton("确定",
		        	new DialogInterface.OnClickListener()
		        	{ 
		        		public void onClick(DialogInterface dialog, int which) 
		        		{
		        		} 
		        	}
		        ) 
		        .create()
		        .show();
			}
		});
        // String concatenation would put the text null into the request, so a missing extra
        // becomes an empty parameter instead.
        if(YWY_NAME==null) YWY_NAME="";
		// Starts the first load; the handler has to exist already because the worker sends to it.
		get_addItem();
    }
    
	/**
	 * Each call starts a new worker thread; the shared result field holds whichever reply was
	 * written last.
	 */
	protected void get_addItem() 
    {
        // The handler clears the spinner whatever the outcome.
        setProgressBarIndeterminateVisibility(true);
        Thread t = new Thread() 
        {
            public void run() 
            {
        		// Session token read from the SETTING_PREF store under Msession; the default is
        		// sent when none is stored.
        		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS); 
        		String Msession= settings.getString("Msession", "");
        		String url=config.http_https;
        		url+=config.get_ZDT_SERVER(getApplicationContext());
        		// Scheme and server host come from config, then the query adds CZ=TJ_YWY_ZHB with
        		// the date, report type and person filter.
        		url+="/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=TJ_YWY_ZHB&RQ="+rq+"&bb_type="+bb_type+"&YWY_NAME="+YWY_NAME;

        		// A fresh Message per load; its what field is set on every path before it is sent.
        		Message msg = new Message();
        		try{  
        				result=config.httpPOST(url,"");
        				
        				// Only the ok: prefix counts as success; any other reply is shown to the
        				// user as text.
        				if(result.startsWith("ok:")==true)
        				{
        					msg.what =1;
        				}
        				else
        				{
        					msg.what =2;
        				}
        		}
        		catch(Exception err) 
        		{
         			// Any exception from the request leads to the generic net_err text rather than
         			// the exception message.
         			msg.what =3;
        		}
        		// Sent after result is written, so the handler reads this load's reply.
        		zzb_Handler.sendMessage(msg);
           }
        };
        t.start();
    }

	/**
	 * Empties listItem from the end, notifying the current adapter after each removal so the
	 * ListView never shows rows past the list's size; afterwards the list is empty.
	 */
	private void deleteItem() 
	{   	

    	int k=listItem.size();
    	while(k>0)
    	{
    		listItem.remove(k-1);
			listItemAdapter.notifyDataSetChanged();
			k=listItem.size();
    	}
    }
    /**
     * Runs on the UI thread from the handler and rebuilds the whole list from result each time.
     */
    private void addItem()
    {  
		// listItem is null before the first successful parse, so there is nothing to clear then.
		if(listItem!=null)
		{
			deleteItem();
		}
		try 
		{ 
				// Checked again here because addItem reads the shared field, not the message.
				if(result.startsWith("ok:")==true)
				{
					// Each newline-separated line of the reply is one person's record;
					// StringTokenizer skips empty lines.
					StringTokenizer zzb = new StringTokenizer(result,"\n");
					
					list=(ListView) findViewById(R.id.ListView01);
					
					// A new list and, below, a new adapter replace the old ones, so row taps and
					// list_xj index into these new rows.
					listItem = new ArrayList<HashMap<String, Object>>();
					
					String KH_COUNT,KH_ADD,JINE;
					String NAME,NAME_S,KH_ZCHZ,KH_ZZKF,KH_KFSB,KH_JXS,KH_JXS_1,KH_JXS_2,KH_JXS_3;
					String KH_DM,KH_DM_A,KH_DM_B,KH_DM_C,KH_ZG,KH_ZG_1,KH_ZG_2,KH_ZG_3;
					String RWL_JINE,WCL_JINE,HBZZ,TBZZ,YXL_KHS,WXL_KHS,TJSJ_KHS,PJ_JULI,MAX_JULI;
					String KH_DEL,KH_STAR_A,KH_STAR_B,KH_STAR_C,KH_STAR_D;
					String DH_KHS,DH_CS,WCL_KHS,WCL_CS,WXL_WXX_KHS;
					
					// i counts added rows for the empty check; xh is the 1-based sequence shown in
					// the XH column, so both rise together.
					int i=0;
					int xh=1;
					while (zzb.hasMoreTokens()) 
					{
						String Record=zzb.nextToken();
						// Lines shorter than 20 characters are dropped, so a line holding only the
						// ok: prefix never becomes a row.
						if(Record.length()<20) continue;
						
						// Each field is looked up by an exact &KEY= match, so NAME does not pick
						// up NAME_S; a key missing from the line gives null.
						NAME=get_zd(Record,"NAME");
						NAME_S=get_zd(Record,"NAME_S");
						KH_COUNT=get_zd(Record,"KH_COUNT");
						KH_ZCHZ=get_zd(Record,"KH_ZCHZ");
						KH_ZZKF=get_zd(Record,"KH_ZZKF");
						KH_KFSB=get_zd(Record,"KH_KFSB");
						KH_ADD=get_zd(Record,"KH_ADD");
						KH_DEL=get_zd(Record,"KH_DEL");
						KH_STAR_A=get_zd(Record,"KH_STAR_A");
						KH_STAR_B=get_zd(Record,"KH_STAR_B");
						KH_STAR_C=get_zd(Record,"KH_STAR_C");
						KH_STAR_D=get_zd(Record,"KH_STAR_D");
						
						KH_JXS=get_zd(Record,"KH_JXS");
						KH_JXS_1=get_zd(Record,"KH_JXS_1");
						KH_JXS_2=get_zd(Record,"KH_JXS_2");
						KH_JXS_3=get_zd(Record,"KH_JXS_3");
						
						KH_DM=get_zd(Record,"KH_DM");
						KH_DM_A=get_zd(Record,"KH_DM_A");
						KH_DM_B=get_zd(Record,"KH_DM_B");
						KH_DM_C=get_zd(Record,"KH_DM_C");
						
						KH_ZG=get_zd(Record,"KH_ZG");
						KH_ZG_1=get_zd(Record,"KH_ZG_1");
						KH_ZG_2=get_zd(Record,"KH_ZG_2");
						KH_ZG_3=get_zd(Record,"KH_ZG_3");
						
						JINE=get_zd(Record,"JINE");
						RWL_JINE=get_zd(Record,"RWL_JINE");
						WCL_JINE=get_zd(Record,"WCL_JINE");
						HBZZ=get_zd(Record,"HBZZ");
						TBZZ=get_zd(Record,"TBZZ");
						
						YXL_KHS=get_zd(Record,"YXL_KHS");
						WXL_KHS=get_zd(Record,"WXL_KHS");
						TJSJ_KHS=get_zd(Record,"TJSJ_KHS");
						MAX_JULI=get_zd(Record,"MAX_JULI");
						PJ_JULI=get_zd(Record,"PJ_JULI");
						
						String KCGG_KHS=get_zd(Record,"KCGG_KHS");
						String KHGJ_CS=get_zd(Record,"KHGJ_CS");
						
						DH_KHS=get_zd(Record,"DH_KHS");
						DH_CS=get_zd(Record,"DH_CS");
						WCL_KHS=get_zd(Record,"WCL_KHS");
						WCL_CS=get_zd(Record,"WCL_CS");
						
						WXL_WXX_KHS=get_zd(Record,"WXL_WXX_KHS");
						
						// All values are Strings or null, and getView casts them back to String.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("XH", ""+xh);
						map.put("NAME", NAME);
						map.put("NAME_S", NAME_S);
						map.put("KH_COUNT", KH_COUNT);
						map.put("KH_ZCHZ", KH_ZCHZ);
						map.put("KH_ZZKF", KH_ZZKF);
						map.put("KH_KFSB", KH_KFSB);
						map.put("KH_ADD", KH_ADD);
						map.put("KH_DEL", KH_DEL);
						map.put("KH_STAR_A", KH_STAR_A);
						map.put("KH_STAR_B", KH_STAR_B);
						map.put("KH_STAR_C", KH_STAR_C);
						map.put("KH_STAR_D", KH_STAR_D);
						
						map.put("KH_JXS", KH_JXS);
						map.put("KH_JXS_1", KH_JXS_1);
						map.put("KH_JXS_2", KH_JXS_2);
						map.put("KH_JXS_3", KH_JXS_3);
						
						map.put("KH_DM", KH_DM);
						map.put("KH_DM_A", KH_DM_A);
						map.put("KH_DM_B", KH_DM_B);
						map.put("KH_DM_C", KH_DM_C);
						
						map.put("KH_ZG", KH_ZG);
						map.put("KH_ZG_1", KH_ZG_1);
						map.put("KH_ZG_2", KH_ZG_2);
						map.put("KH_ZG_3", KH_ZG_3);
						
						map.put("JINE", JINE);
						map.put("RWL_JINE", RWL_JINE);
						map.put("WCL_JINE", WCL_JINE);
						map.put("HBZZ", HBZZ);
						map.put("TBZZ", TBZZ);
						
						map.put("YXL_KHS", YXL_KHS);
						map.put("WXL_KHS", WXL_KHS);
						map.put("TJSJ_KHS", TJSJ_KHS);
						map.put("MAX_JULI", MAX_JULI);
						map.put("PJ_JULI", PJ_JULI);
						map.put("KCGG_KHS", KCGG_KHS);
						map.put("KHGJ_CS", KHGJ_CS);
						
						map.put("DH_KHS", DH_KHS);
						map.put("DH_CS", DH_CS);
						map.put("WCL_KHS", WCL_KHS);
						map.put("WCL_CS", WCL_CS);
						map.put("WXL_WXX_KHS", WXL_WXX_KHS);
						
						listItem.add(map);	
						
						xh++;
						i++;
					}
					
					// Zero rows still builds an empty adapter below, so the previous rows are gone
					// and a toast says there are no records.
					if(i<=0)
					{
						Toast.makeText(getApplicationContext(), "没有记录",Toast.LENGTH_LONG).show();
					}
					
					//生成adapter
					listItemAdapter = new sp_MyAdapter_spgl(this, listItem,
							R.layout.listview_ywy_zhbb_item,
							new String[] {"XH","NAME_S",
                                    "KH_COUNT","KH_ZCHZ","KH_ZZKF","KH_KFSB","KH_ADD",
                                    "KH_JXS_1","KH_JXS_2","KH_JXS_3",
                                    "KH_DM_A","KH_DM_B","KH_DM_C",
                                    "KH_ZG_1","KH_ZG_2","KH_ZG_3",
                                    "JINE","WCL_JINE",
                                    "TJSJ_KHS","MAX_JULI","KHGJ_CS",
                                    "WXL_WXX_KHS"
							},

							new int[] {R.id.XH,R.id.NAME_S,
                                    R.id.KH_COUNT,R.id.KH_ZCHZ,R.id.KH_ZZKF,R.id.KH_KFSB,R.id.KH_ADD,
                                    R.id.KH_JXS_1,R.id.KH_JXS_2,R.id.KH_JXS_3,
                                    R.id.KH_DM_A,R.id.KH_DM_B,R.id.KH_DM_C,
                                    R.id.KH_ZG_1,R.id.KH_ZG_2,R.id.KH_ZG_3,
                                    R.id.JINE,R.id.WCL_JINE,
                                    R.id.TJSJ_KHS,R.id.MAX_JULI,R.id.KHGJ_CS,
                                    R.id.WXL_WXX_KHS
							});
					
					// Attaching the new adapter refreshes the list; the click listener below is
					// set again on each parse.
					list.setAdapter(listItemAdapter);
			
					// 当选择一项后进行的操作！ 
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
					{
					        @Override
					    public void onItemClick(AdapterView<?> arg0, View view,
					                int index, long arg3) 
					        {
						        // NAME is the person key and NAME_S the display name; only NAME is
						        // passed to the next screen, together with the current date.
						        String cj_mcode = (String) listItem.get(index).get("NAME");
						        String cj_mname = (String) listItem.get(index).get("NAME_S");
						        
						        Intent rrel=new Intent();
						        rrel.setClass(ListView_YWY_RBD_Activity.this, list_KHBF_qiandao_Activity.class);
						        rrel.putExtra("NAME",cj_mcode);
								rrel.putExtra("RQ",rq);
							    startActivity(rrel);
					        }
					});
				}
				else
				{
					// A reply without the ok: prefix is shown to the user as text.
					try{
						showAlert(result);
					}
					catch(Exception err){}
				}
		}
		catch(Exception err) 
		{  
			// Any exception while parsing or binding rows ends with a generic network-problem
			// toast.
			Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
		}
    }
    
    // The date picker (select_rq_Activity, request 1) gives the day of the report as QSRQ.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// All four checks must pass: a cancelled picker, another request code or a missing QSRQ
    	// leaves rq and the shown list as they are.
    	if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getStringExtra("QSRQ") != null)
    	{
    		rq = data.getStringExtra("QSRQ");
    		get_addItem();
    	}
    }

    /////列下级
    public void list_xj(int index)
    {
    	// Reads from the list the adapter was built on; index is the row position passed in from
    	// getView.
    	String cj_mcode = (String) listItem.get(index).get("NAME");
    	
        Intent rrel=new Intent();
        // Opens a new copy of this screen for the tapped person with the same title, date and
        // report type, so each level keeps its own list and back returns up one level.
        rrel.setClass(ListView_YWY_RBD_Activity.this,ListView_YWY_RBD_Activity.class);
        rrel.putExtra("title",title);
		rrel.putExtra("RQ",rq);
		rrel.putExtra("BB_TYPE",bb_type);
		rrel.putExtra("YWY_NAME",cj_mcode);
	    startActivity(rrel);
    }
    
    
    ///////////////显示提示
    public void showAlert(String mess){
		// Not cancelable, so the user has to press OK to close it; used for server replies and
		// network errors.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mess)
			   .setCancelable(false)
			   .setPositiveButton("确定",
				   new DialogInterface.OnClickListener() { 
					   public void onClick(DialogInterface dialog, int id) {}
				   });
		AlertDialog alert = builder.create();
        alert.show();
	}
    
  
    
    ///////////取字段值
    public String get_zd(String zfc, String zdname)
    {
    	// Finds the value of field zdname in a record of &KEY=value pairs: for the record
    	// &NAME=a01&NAME_S=Li&KH_COUNT=5 and NAME_S, the key &NAME_S= is found at 9, the rest
    	// after it is Li&KH_COUNT=5, and the text before the next & gives Li.
    	int s=0,e=0;
    	
    	// The leading & and trailing = stop one key from matching inside another; a field at the
    	// very start of a line, with no & before it, is not found.
    	zdname="&"+zdname+"=";
    	
    	s=zfc.indexOf(zdname);
    	
    	// A missing field returns null, which is stored in the row map as it is.
    	if(s<0) return(null);
    	
    	// The + 0 adds nothing; the cut starts right after the =.
    	zfc=zfc.substring(s+zdname.length()+0);
    	
    	e=zfc.indexOf("&");
    	
    	// The last field has no following &, so the rest of the line is returned trimmed; in the
    	// example, KH_COUNT gives 5. Values that end at an & are returned untrimmed.
    	if(e>=0)
    		return(zfc.substring(0,e));
    	else
    	    return(zfc.trim());
    }
    

	/**
	 * Adapter for the report rows; it reads rows from the list given to it, fills a fixed set of
	 * TextViews, and wires each row's button to list_xj.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter 
	{
		private Context context;
		private ArrayList<HashMap<String, Object>> list;
		private String[] flag;
		private int layoutID;
		private int[] ItemIDs;
		private LayoutInflater listContainer;
		private boolean[] hasChecked; 
		public sp_MyAdapter_spgl(Context context,
				ArrayList<HashMap<String, Object>> list, int layoutID,
				String[] flag, int[] ItemIDs) 
		{
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.list = list;
			this.layoutID = layoutID;
			this.flag = flag;
			this.ItemIDs = ItemIDs;
			// getCount reads this.list, so this line has to follow the assignment of the list.
			hasChecked = new boolean[getCount()];
		}
	
		public int getCount() 
		{
			// Reflects the shared list's current size, so each removal in deleteItem shrinks the
			// view on the next notify.
			return list.size();  //返回列表的长度
		}
 
		public Object getItem(int position) 
		{
			return 0;
		}
	
		public long getItemId(int position) 
		{
			return 0;
		}

		/**
		 * Holds a row's views once they are looked up; it is stored as the row view's tag so
		 * recycled rows skip findViewById.
		 */
		public final class ListItemView 
		{
			private TextView XH;
            private TextView NAME_S;
            private TextView KH_COUNT;
            private TextView KH_ZCHZ;
            private TextView KH_ZZKF;
            private TextView KH_KFSB;
            private TextView KH_ADD;
            private TextView KH_JXS_1;
            private TextView KH_JXS_2;
            private TextView KH_JXS_3;
            private TextView KH_DM_A;
            private TextView KH_DM_B;
            private TextView KH_DM_C;
            private TextView KH_ZG_1;
            private TextView KH_ZG_2;
            private TextView KH_ZG_3;
            private TextView JINE;
            private TextView WCL_JINE;
            private TextView TJSJ_KHS;
            private TextView MAX_JULI;
            private TextView KHGJ_CS;
            private TextView WXL_WXX_KHS;
            private ImageButton imageButton;
		}
	
		public View getView(final int selectID, View convertView, ViewGroup parent) 
		{
			ListItemView listItemView = null;
			// A null convertView means no recycled row is available, so a row is inflated and its
			// views are looked up once.
			if (convertView == null) 
			{
				// 获取list_item布局文件的视图
				listItemView = new ListItemView();
				// 获取控件对象
				convertView = listContainer.inflate(R.layout.listview_ywy_zhbb_item, null);	
				
				listItemView.XH = (TextView) convertView.findViewById(R.id.XH);
				listItemView.NAME_S = (TextView) convertView.findViewById(R.id.NAME_S);
                listItemView.KH_COUNT = (TextView) convertView.findViewById(R.id.KH_COUNT);
                listItemView.KH_ZCHZ = (TextView) convertView.findViewById(R.id.KH_ZCHZ);
                listItemView.KH_ZZKF = (TextView) convertView.findViewById(R.id.KH_ZZKF);
                listItemView.KH_KFSB = (TextView) convertView.findViewById(R.id.KH_KFSB);
                listItemView.KH_ADD = (TextView) convertView.findViewById(R.id.KH_ADD);
                
                listItemView.KH_JXS_1 = (TextView) convertView.findViewById(R.id.KH_JXS_1);
                listItemView.KH_JXS_2 = (TextView) convertView.findViewById(R.id.KH_JXS_2);
                listItemView.KH_JXS_3 = (TextView) convertView.findViewById(R.id.KH_JXS_3);
                listItemView.KH_DM_A = (TextView) convertView.findViewById(R.id.KH_DM_A);
                listItemView.KH_DM_B = (TextView) convertView.findViewById(R.id.KH_DM_B);
                listItemView.KH_DM_C = (TextView) convertView.findViewById(R.id.KH_DM_C);
                listItemView.KH_ZG_1 = (TextView) convertView.findViewById(R.id.KH_ZG_1);
                listItemView.KH_ZG_2 = (TextView) convertView.findViewById(R.id.KH_ZG_2);
                listItemView.KH_ZG_3 = (TextView) convertView.findViewById(R.id.KH_ZG_3);
                listItemView.JINE = (TextView) convertView.findViewById(R.id.JINE);
                listItemView.WCL_JINE = (TextView) convertView.findViewById(R.id.WCL_JINE);
                listItemView.TJSJ_KHS = (TextView) convertView.findViewById(R.id.TJSJ_KHS);
                listItemView.MAX_JULI = (TextView) convertView.findViewById(R.id.MAX_JULI);
                listItemView.KHGJ_CS = (TextView) convertView.findViewById(R.id.KHGJ_CS);
                listItemView.WXL_WXX_KHS = (TextView) convertView.findViewById(R.id.WXL_WXX_KHS);
                
                listItemView.imageButton = (ImageButton) convertView.findViewById(R.id.image_butt);
				convertView.setTag(listItemView);
			} 
			else 
			{
				// A recycled row already carries its holder in the tag.
				listItemView = (ListItemView) convertView.getTag();
			}
			// 设置文字
	        listItemView.XH.setText((String) this.list.get(selectID).get("XH"));
	        // Values are set on every call because a recycled row still shows the previous row's
	        // text; a null value leaves the TextView empty.
	        listItemView.NAME_S.setText((String) this.list.get(selectID).get("NAME_S"));
	        listItemView.KH_COUNT.setText((String) this.list.get(selectID).get("KH_COUNT"));
	        listItemView.KH_ZCHZ.setText((String) this.list.get(selectID).get("KH_ZCHZ"));
	        listItemView.KH_ZZKF.setText((String) this.list.get(selectID).get("KH_ZZKF"));
	        listItemView.KH_KFSB.setText((String) this.list.get(selectID).get("KH_KFSB"));
	        listItemView.KH_ADD.setText((String) this.list.get(selectID).get("KH_ADD"));
	        
	        listItemView.KH_JXS_1.setText((String) this.list.get(selectID).get("KH_JXS_1"));
	        listItemView.KH_JXS_2.setText((String) this.list.get(selectID).get("KH_JXS_2"));
	        listItemView.KH_JXS_3.setText((String) this.list.get(selectID).get("KH_JXS_3"));
	        listItemView.KH_DM_A.setText((String) this.list.get(selectID).get("KH_DM_A"));
	        listItemView.KH_DM_B.setText((String) this.list.get(selectID).get("KH_DM_B"));
	        listItemView.KH_DM_C.setText((String) this.list.get(selectID).get("KH_DM_C"));
	        listItemView.KH_ZG_1.setText((String) this.list.get(selectID).get("KH_ZG_1"));
	        listItemView.KH_ZG_2.setText((String) this.list.get(selectID).get("KH_ZG_2"));
	        listItemView.KH_ZG_3.setText((String) this.list.get(selectID).get("KH_ZG_3"));
	        
	        listItemView.JINE.setText((String) this.list.get(selectID).get("JINE"));
	        listItemView.WCL_JINE.setText((String) this.list.get(selectID).get("WCL_JINE"));
	        
	        listItemView.TJSJ_KHS.setText((String) this.list.get(selectID).get("TJSJ_KHS"));
	        listItemView.MAX_JULI.setText((String) this.list.get(selectID).get("MAX_JULI"));
	        listItemView.KHGJ_CS.setText((String) this.list.get(selectID).get("KHGJ_CS"));
	        listItemView.WXL_WXX_KHS.setText((String) this.list.get(selectID).get("WXL_WXX_KHS"));
	        
	        //列下级按钮点击
	        listItemView.imageButton.setOnClickListener(new View.OnClickListener() 
			{  	
				public void onClick(View v) 
				{
					// The listener is replaced on each bind so the button of a recycled row acts
					// on the row it now shows.
					list_xj(selectID);
				}			
			});
			return convertView;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Only the first down event of a back press finishes the screen; repeats from holding the
    	// key do nothing more.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			finish();	
		}
		// Returns false for every key, including back after the finish call.
		return false;
    }
}
