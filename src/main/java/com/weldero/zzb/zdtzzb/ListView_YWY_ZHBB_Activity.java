/*
 * Shows a per-person business report list: it fetches report rows from the server on a background
 * thread, parses them, and lets the user filter, inspect and drill into them. fetchData posts a
 * request and sends a message code to the main-thread handler, which either calls loadData or
 * shows an alert. loadData parses each response line into a map and puts the same map into both
 * the displayed list (items) and the full list (allItems). onActivityResult rebuilds items from
 * allItems using the thresholds returned by the filter screen, and ItemAdapter draws whatever
 * items holds.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_YWY_ZHBB_Activity extends Activity {
   /**
    * Rows currently shown; the adapter holds this same list object, so in-place edits here are
    * what appear on screen.
    */
   private ArrayList<HashMap<String, Object>> items=null;
   /**
    * Every row parsed from the last response; filtering reads from here and never changes it, so a
    * stricter filter can later be relaxed without refetching.
    */
   private ArrayList<HashMap<String, Object>> allItems=null;
   /**
    * Null until the first successful loadData; clearData and the filter path both call it, so they
    * depend on that load having happened.
    */
   private ItemAdapter adapter;
   private ListView listView;
   /**
    * Report date from the "RQ" extra, sent to the server and passed on to the screens opened from
    * rows.
    */
   private String reportDate="";
   /**
    * Person whose report is requested; forced to "" in onCreate before fetchData builds the URL.
    */
   private String ywyName;
   private TextView alertView;
   private String title="";
   /**
    * Report type from the "BB_TYPE" extra, forwarded unchanged to the server and to child screens.
    */
   private String bbType="";
   private ProgressBar progressBar;
   /**
    * Created in onCreate on the main thread, so handleMessage runs on the UI thread even though
    * fetchData sends from a worker thread.
    */
   private Handler handler;
   
   /**
    * Text shown for code 0x003, which fetchData sends when the request throws.
    */
   String netErrorMsg="";
   /**
    * Written by the fetch thread and read by loadData or showAlert after the handler message
    * arrives, so it always holds the latest server reply.
    */
   String response="";


  
	/**
	    * 重载：从筛选条件界面回调
	    * 
	    * 
        */
   
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
       // Switches on resultCode only; requestCode is ignored, so any activity started for a result
       // that returns RESULT_OK triggers refiltering.
       switch (resultCode) {

       case Activity.RESULT_OK:
           // Empties the displayed list in place; allItems keeps its own references to the same
           // maps, so no data is lost.
           if (items!=null) {
               clearData();
           }
           // Each criterion comes as a pair: a *_FLAG ("B" or "C") choosing the comparison and a
           // *_STR holding the threshold; a missing extra is null and failsFilter treats it as no
           // filter.
           String KHS_FLAG = intent.getStringExtra("KHS_FLAG");
           String STAR_A_KHS_FLAG = intent.getStringExtra("STAR_A_KHS_FLAG");
           String STAR_B_KHS_FLAG = intent.getStringExtra("STAR_B_KHS_FLAG");
           String STAR_C_KHS_FLAG = intent.getStringExtra("STAR_C_KHS_FLAG");
           String STAR_D_KHS_FLAG = intent.getStringExtra("STAR_D_KHS_FLAG");
           String ADD_KHS_FLAG = intent.getStringExtra("ADD_KHS_FLAG");
           String HZ_KHS_FLAG = intent.getStringExtra("HZ_KHS_FLAG");
           String A_KHS_FLAG = intent.getStringExtra("A_KHS_FLAG");
           String B_KHS_FLAG = intent.getStringExtra("B_KHS_FLAG");
           String C_KHS_FLAG = intent.getStringExtra("C_KHS_FLAG");
           String JE_FLAG = intent.getStringExtra("JE_FLAG");
           String RWL_WCL_FLAG = intent.getStringExtra("RWL_WCL_FLAG");
           String YXL_KHS_FLAG = intent.getStringExtra("YXL_KHS_FLAG");
           String WXL_KHS_FLAG = intent.getStringExtra("WXL_KHS_FLAG");
           String KCGJ_KHS_FLAG = intent.getStringExtra("KCGJ_KHS_FLAG");
           String MAX_JULI_FLAG = intent.getStringExtra("MAX_JULI_FLAG");
           String WCL_KHS_FLAG = intent.getStringExtra("WCL_KHS_FLAG");
           String WXX_KHS_FLAG = intent.getStringExtra("WXX_KHS_FLAG");
           String NAME_STR = intent.getStringExtra("NAME_STR");
           String KHS_STR = intent.getStringExtra("KHS_STR");
           String STAR_A_KHS_STR = intent.getStringExtra("STAR_A_KHS_STR");
           String STAR_B_KHS_STR = intent.getStringExtra("STAR_B_KHS_STR");
           String STAR_C_KHS_STR = intent.getStringExtra("STAR_C_KHS_STR");
           String STAR_D_KHS_STR = intent.getStringExtra("STAR_D_KHS_STR");
           String ADD_KHS_STR = intent.getStringExtra("ADD_KHS_STR");
           String HZ_KHS_STR = intent.getStringExtra("HZ_KHS_STR");
           String A_KHS_STR = intent.getStringExtra("A_KHS_STR");
           String B_KHS_STR = intent.getStringExtra("B_KHS_STR");
           String C_KHS_STR = intent.getStringExtra("C_KHS_STR");
           String JE_STR = intent.getStringExtra("JE_STR");
           String RWL_WCL_STR = intent.getStringExtra("RWL_WCL_STR");
           String YXL_KHS_STR = intent.getStringExtra("YXL_KHS_STR");
           String WXL_KHS_STR = intent.getStringExtra("WXL_KHS_STR");
           String KCGJ_KHS_STR = intent.getStringExtra("KCGJ_KHS_STR");
           String MAX_JULI_STR = intent.getStringExtra("MAX_JULI_STR");
           String WCL_KHS_STR = intent.getStringExtra("WCL_KHS_STR");
           String WXX_KHS_STR = intent.getStringExtra("WXX_KHS_STR");            

           //列表尚未加载时无可筛选的数据
           if (adapter==null || allItems==null) {
               // Nothing has been loaded yet, so the result is ignored and the list stays as it
               // was.
               break;
           }

           // Refreshes the list after it was emptied above, before refilling.
           adapter.notifyDataSetChanged();
           
           // Counts the rows that pass, used both to renumber XH and for the summary toast.
           int ii=0;
           for (int i = 0; i < allItems.size(); i++) {
               
               //名称
               if (NAME_STR==null) {
                   // A missing name criterion becomes "", which the next check treats as "no name
                   // filter".
                   NAME_STR="";
               }
               if (NAME_STR.length()>0) {
                   String NAME=allItems.get(i).get("NAME_S").toString();
                   if (NAME==null) {
                       NAME="";
                   }
                   
                   // Both sides are upper-cased, so the match is a case-insensitive substring test
                   // on NAME_S; for example "ab" keeps a row whose NAME_S is "XABY".
                   NAME=NAME.toUpperCase();
                   NAME_STR=NAME_STR.toUpperCase();
                   
                   if (NAME.indexOf(NAME_STR)<0) {
                       // Skips this row without running the numeric filters.
                       continue;
                   }
               }
               
               //任一条件不符合则不显示；经销、店面、直隶三项同时不符合才不显示
               if (
                       failsFilter(JE_FLAG,JE_STR,allItems.get(i).get("JINE").toString())
                       ||
                       failsFilter(KHS_FLAG,KHS_STR,allItems.get(i).get("KH_COUNT").toString())
                       ||
                       failsFilter(STAR_A_KHS_FLAG,STAR_A_KHS_STR,allItems.get(i).get("KH_STAR_A").toString())
                       ||
                       failsFilter(STAR_B_KHS_FLAG,STAR_B_KHS_STR,allItems.get(i).get("KH_STAR_B").toString())
                       ||
                       failsFilter(STAR_C_KHS_FLAG,STAR_C_KHS_STR,allItems.get(i).get("KH_STAR_C").toString())
                       ||
                       failsFilter(STAR_D_KHS_FLAG,STAR_D_KHS_STR,allItems.get(i).get("KH_STAR_D").toString())
                       ||
                       failsFilter(ADD_KHS_FLAG,ADD_KHS_STR,allItems.get(i).get("KH_ADD").toString())
                       ||
                       failsFilter(HZ_KHS_FLAG,HZ_KHS_STR,allItems.get(i).get("KH_ZCHZ").toString())
                       ||
                       failsFilter(A_KHS_FLAG,A_KHS_STR,allItems.get(i).get("KH_JXS_1").toString())
                       &
                       failsFilter(A_KHS_FLAG,A_KHS_STR,allItems.get(i).get("KH_DM_A").toString())
                       &
                       failsFilter(A_KHS_FLAG,A_KHS_STR,allItems.get(i).get("KH_ZG_1").toString())
                       ||
                       failsFilter(B_KHS_FLAG,B_KHS_STR,allItems.get(i).get("KH_JXS_2").toString())
                       &
                       failsFilter(B_KHS_FLAG,B_KHS_STR,allItems.get(i).get("KH_DM_B").toString())
                       &
                       failsFilter(B_KHS_FLAG,B_KHS_STR,allItems.get(i).get("KH_ZG_2").toString())
                       ||
                       failsFilter(C_KHS_FLAG,C_KHS_STR,allItems.get(i).get("KH_JXS_3").toString())
                       &
                       failsFilter(C_KHS_FLAG,C_KHS_STR,allItems.get(i).get("KH_DM_C").toString())
                       &
                       failsFilter(C_KHS_FLAG,C_KHS_STR,allItems.get(i).get("KH_ZG_3").toString())
                       ||
                       failsFilter(RWL_WCL_FLAG,RWL_WCL_STR,allItems.get(i).get("WCL_JINE").toString())
                       ||
                       failsFilter(YXL_KHS_FLAG,YXL_KHS_STR,allItems.get(i).get("YXL_KHS").toString())
                       ||
                       failsFilter(WXL_KHS_FLAG,WXL_KHS_STR,allItems.get(i).get("WXL_KHS").toString())
                       ||
                       failsFilter(KCGJ_KHS_FLAG,KCGJ_KHS_STR,allItems.get(i).get("KCGG_KHS").toString())
                       ||
                       failsFilter(MAX_JULI_FLAG,MAX_JULI_STR,allItems.get(i).get("MAX_JULI").toString())
                       ||
                       failsFilter(WCL_KHS_FLAG,WCL_KHS_STR,allItems.get(i).get("WCL_KHS").toString())
                       ||
                       failsFilter(WXX_KHS_FLAG,WXX_KHS_STR,allItems.get(i).get("WXL_WXX_KHS").toString())
                       
                   ) {
                   } else {
                       // Reached only when the combined test is false. Because & binds tighter
                       // than ||, each grade's three columns (dealer, store, direct) form one AND
                       // group, so a grade rejects a row only when all three fail, while every
                       // other criterion rejects on its own; the non-short-circuit & also
                       // evaluates all three calls.
                       HashMap<String, Object> map = new HashMap<String, Object>();
                       
                       // Kept rows are renumbered from 1 in list order, so XH reflects the
                       // position within the filtered list, not the original row number.
                       ii=ii+1;
                       map.put("XH",""+ii);
                       // A fresh map is built so that giving it a new XH does not overwrite the XH
                       // of the shared map held in allItems.
                       map.put("NAME",allItems.get(i).get("NAME"));
                       map.put("NAME_S",allItems.get(i).get("NAME_S"));
                       map.put("USER_LB",allItems.get(i).get("USER_LB"));
                       map.put("KH_COUNT",allItems.get(i).get("KH_COUNT"));
                       map.put("KH_ZCHZ",allItems.get(i).get("KH_ZCHZ"));
                       map.put("KH_ZZKF",allItems.get(i).get("KH_ZZKF"));
                       map.put("KH_KFSB",allItems.get(i).get("KH_KFSB"));
                       map.put("KH_ADD",allItems.get(i).get("KH_ADD"));
                       map.put("KH_DEL",allItems.get(i).get("KH_DEL"));
                       map.put("KH_STAR_A",allItems.get(i).get("KH_STAR_A"));
                       map.put("KH_STAR_B",allItems.get(i).get("KH_STAR_B"));
                       map.put("KH_STAR_C",allItems.get(i).get("KH_STAR_C"));
                       map.put("KH_STAR_D",allItems.get(i).get("KH_STAR_D"));
                       
                       map.put("KH_JXS",allItems.get(i).get("KH_JXS"));
                       map.put("KH_JXS_1",allItems.get(i).get("KH_JXS_1"));
                       map.put("KH_JXS_2",allItems.get(i).get("KH_JXS_2"));
                       map.put("KH_JXS_3",allItems.get(i).get("KH_JXS_3"));
                       
                       map.put("KH_DM",allItems.get(i).get("KH_DM"));
                       map.put("KH_DM_A",allItems.get(i).get("KH_DM_A"));
                       map.put("KH_DM_B",allItems.get(i).get("KH_DM_B"));
                       map.put("KH_DM_C",allItems.get(i).get("KH_DM_C"));
                       
                       map.put("KH_ZG",allItems.get(i).get("KH_ZG"));
                       map.put("KH_ZG_1",allItems.get(i).get("KH_ZG_1"));
                       map.put("KH_ZG_2",allItems.get(i).get("KH_ZG_2"));
                       map.put("KH_ZG_3",allItems.get(i).get("KH_ZG_3"));
                       
                       map.put("JINE",allItems.get(i).get("JINE"));
                       map.put("RWL_JINE",allItems.get(i).get("RWL_JINE"));
                       map.put("WCL_JINE",allItems.get(i).get("WCL_JINE"));
                       map.put("HBZZ",allItems.get(i).get("HBZZ"));
                       map.put("TBZZ",allItems.get(i).get("TBZZ"));
                       map.put("YXL_KHS",allItems.get(i).get("YXL_KHS"));
                       map.put("WXL_KHS",allItems.get(i).get("WXL_KHS"));
                       map.put("TJSJ_KHS",allItems.get(i).get("TJSJ_KHS"));
                       map.put("MAX_JULI",allItems.get(i).get("MAX_JULI"));
                       map.put("PJ_JULI",allItems.get(i).get("PJ_JULI"));
                       map.put("KCGG_KHS",allItems.get(i).get("KCGG_KHS"));
                       
                       map.put("KHGJ_CS",allItems.get(i).get("KHGJ_CS"));
                       map.put("DH_KHS",allItems.get(i).get("DH_KHS"));
                       map.put("DH_CS",allItems.get(i).get("DH_CS"));
                       map.put("WCL_KHS",allItems.get(i).get("WCL_KHS"));
                       map.put("WCL_CS",allItems.get(i).get("WCL_CS"));
                       map.put("WXL_WXX_KHS",allItems.get(i).get("WXL_WXX_KHS"));
                       
                       // Adds to the list the adapter already holds; the notify call after the
                       // loop makes the new rows visible.
                       items.add(map);                        
                   }
                   
           }
           adapter.notifyDataSetChanged();
           
           Toast toast = null;
           // Shows kept over total, for example "5 条/共 12 条" when 5 of 12 rows pass.
           toast = Toast.makeText(getApplicationContext(), ii+ " 条/共 "+allItems.size()+" 条", Toast.LENGTH_LONG);
           toast.show();
           
           break;

       default:
           break;
       }
   }
    
    

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		config.init_zzb_sd_card_file();
        setContentView(R.layout.listview_ywy_zhbb_activity);
        config.err_program = "ListView_YWY_ZHBB_Activity.java";
        
        Intent intent = getIntent();
   	    // Null when the extra is absent; it is then encoded into the request as given.
   	    bbType=intent.getStringExtra("BB_TYPE");

   	    setTitle("业务员综合报表");
    	
    	
        // Message view looked up here; nothing else in this class uses it after this assignment.
        alertView=(TextView) findViewById(R.id.msg_alert);
        
   	    title=intent.getStringExtra("title");
   	    ywyName=intent.getStringExtra("YWY_NAME");
   	    reportDate=intent.getStringExtra("RQ");       
                	        	    
   	    // The resource is read once, here on the UI thread, and then reused for every network
   	    // failure.
   	    netErrorMsg=getString(R.string.net_err).toString();
   	    
   	    //进度条提示
   	    progressBar = (ProgressBar) findViewById(R.id.pb);
   	    // Hidden until fetchData starts a request.
   	    progressBar.setVisibility(View.GONE);		
   		
   	    
   		// Maps fetchData's result codes to UI actions; it is created before fetchData runs,
   		// because the worker thread sends to it.
   		handler = new Handler() {
			
   	        @Override
   	        public void handleMessage(Message msg) {

   	            switch (msg.what) 
   	            {
                	case 0x001:
                		// Success: parse the response into the list.
                		loadData();
                	break;
                	
                	case 0x002:
                		try {
							// The server answered without the "ok:" prefix, so its text is shown
							// as the error.
							showAlert(response);
						} catch (Exception e) {
						}
                	break;  	
                	
                	case 0x003:
						try {
							// The request itself threw, so the generic network message is shown.
							showAlert(netErrorMsg);
						} catch (Exception e) {
						}
					break;
                	
                	
   	            }
   	            
   	         //无论成功还是失败，都隐藏进度条
   	         progressBar.setVisibility(View.GONE);		
   	            
   	        }
   	    };

   	    
        //操作自定义SystemTitle
        ImageButton butt = (ImageButton)findViewById(R.id.system_back_button);
        butt.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
     
                // The title-bar back button just closes this screen.
                finish();
            }
        });
        
        
        
        ImageButton buttX = (ImageButton)findViewById(R.id.system_wo_button);

        buttX.setBackgroundResource(R.drawable.sys_sx_butt_x);
        buttX.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent();  

                intent.setClass(ListView_YWY_ZHBB_Activity.this, ListView_YWY_select_shaixuan_tj_Activity.class);

                intent.putExtra("Operation","筛选条件");

                // The filter screen's answer comes back through onActivityResult; request code 1
                // is not checked there.
                startActivityForResult(intent, 1);


            }
        });
        
        ImageButton buttD = (ImageButton)findViewById(R.id.system_xzrq_button);
        buttD.setBackgroundResource(R.drawable.sys_menu_tjt_butt);
        // Derives two numeric series from the displayed rows: customer counts and stock-warning
        // counts, with the warnings scaled against the counts.
        buttD.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                
                // No data has been loaded yet, so there is nothing to chart.
                if (items==null) {
                    return;
                }
                int ii=items.size();
                
                //客户数
                double[] ItemsValue_x=new double[ii];
                for (int i = 0; i < ii; i++) {
                    try {
                        // Values that are missing or not numeric count as 0, so one bad cell does
                        // not abort the loop.
                        ItemsValue_x[i]=Double.parseDouble((String) items.get(i).get("KH_COUNT"));
                    } catch (Exception e) {
                        ItemsValue_x[i]=0;
                    }
                        
                }

                //库存告警客户数
                double[] ItemsValue_x1=new double[ii];
                for (int i = 0; i < ii; i++) {
                    try {
                        ItemsValue_x1[i]=Double.parseDouble((String) items.get(i).get("KCGG_KHS"));
                    } catch (Exception e) {
                        ItemsValue_x1[i]=0;
                    }
                        
                }
                
                //X轴最大值
                double MAX_X=0;
                for (int i = 0; i < ii; i++) {
                    if (ItemsValue_x[i]>MAX_X) {
                        // Maxima start at 0, so with no positive values they stay 0.
                        MAX_X=ItemsValue_x[i];
                    } 
                }
                
                double MAX_Y=0;
                for (int i = 0; i < ii; i++) {
                    if (ItemsValue_x1[i]>MAX_Y) {
                        MAX_Y=ItemsValue_x1[i];
                    } 
                }
                
                //缩放比例：使库存告警最大值对应客户数最大值的1/3
                double BiLi=(MAX_X/3)/MAX_Y;

                //数据进行比例缩放BiLi
                for (int i = 0; i < ItemsValue_x1.length; i++) {
                    // Scale factor = (MAX_X/3)/MAX_Y: with a largest customer count of 30 and a
                    // largest warning count of 5 it is 10/5 = 2, so a warning count of 5 becomes
                    // 10, one third of 30. If every warning count is 0, double division gives
                    // Infinity or NaN instead of throwing.
                    ItemsValue_x1[i]=ItemsValue_x1[i]*BiLi;
                }  
                
                
                Toast toast = null;
                // Reports how many rows (people) the series cover, for example "共 8 个人员".
                toast = Toast.makeText(getApplicationContext(), "共 "+ii+" 个人员", Toast.LENGTH_LONG);
                toast.show();
                
            }
        });
        
              
        
        ImageButton butt2 = (ImageButton)findViewById(R.id.system_help_button);
        // Help button: fills the shared help layout with this report's column meanings and shows
        // it in a dialog.
        butt2.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {

                LayoutInflater inflater = LayoutInflater.from(ListView_YWY_ZHBB_Activity.this);
                View v2 = inflater.inflate(R.layout.help_dialog_msg, null);


                ((TextView) v2.findViewById(R.id.sys_help_msg1)).setText("       本功能统计业务开展数据。");
                ((TextView) v2.findViewById(R.id.sys_help_msg2)).setText("       操作提示与数据说明：\n"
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
                        +"       ●潜水：期内无任何数据或信息提报的客户数。\n"
                        +"       ●点击“列下级...”按钮，查看下级人员统计数据；\n"
                        +"       ●点击“人员条目”，进一步查看该员工所负责客户的统计表。"
                        );

                new AlertDialog.Builder(ListView_YWY_ZHBB_Activity.this)
                        .setTitle("帮助信息")
                        .setView(v2)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            // Empty handler; the positive button closes the dialog on its own.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create()
                        .show();
            }
        }); 


        if (ywyName==null) {
        	// Normalized before fetchData so the URL never receives a null name.
        	ywyName="";
        }
        

   	    
   	    //网络取数据
   	    fetchData();

    }

    /**
     * A first back press (repeat count 0) closes the screen; held-down repeats are ignored.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 退出activity
            finish();
        }
        // Always reports the key as unhandled, so other keys keep their default handling.
        return false;
    }
    
    
    //解析网络返回的列表数据
   	private void loadData() {

   		//清空原有数据
		if (this.items!=null) {
			// Clears the old rows in place so the adapter and list stay bound to the same list
			// object.
			clearData();
		}
		
		

   		// Any exception during parsing or list setup is caught below and shown as a toast, so a
   		// bad response cannot crash the screen.
   		try {
   			//网络字符串
   			String strResult = response;           				
   			
   			//按行分隔返回结果
   			if (strResult.startsWith("ok:")) {
   				// One token per line; empty lines produce no tokens.
   				StringTokenizer st = new StringTokenizer(strResult,"\n");


   				//显示列表
   				listView = (ListView) findViewById(R.id.ListView01);         		
   				// Fresh lists replace the old ones, so the adapter created below is the one bound
   				// to the new items list.
   				items = new ArrayList<HashMap<String, Object>>();
   				allItems = new ArrayList<HashMap<String, Object>>();

   				// j numbers the rows shown in XH and m counts accepted rows; both rise together
   				// for each accepted line.
   				int j=1,m=0; 
   				while (st.hasMoreTokens()) {              			

   					//过短的行跳过
   					String LineStr = st.nextToken();
   					// Lines under 20 characters are treated as non-data and skipped; the "ok:"
   					// header line is parsed like any other if it is long enough.
   					if (LineStr.length()<20) {
   						continue;
   					}         		    


   					//取出各个字段值
   					String NAME = extractParam(LineStr,"NAME");
   					// Keys are matched with their "&" and "=", so looking up "NAME" does not catch
   					// "&NAME_S=" and "KH_JXS" does not catch "&KH_JXS_1="; an absent key gives
   					// null.
   					String NAME_S = extractParam(LineStr,"NAME_S");
   					String USER_LB = extractParam(LineStr,"USER_LB");

   					String KH_COUNT = extractParam(LineStr,"KH_COUNT");
   					String KH_ZCHZ = extractParam(LineStr,"KH_ZCHZ");                			
   					String KH_ZZKF = extractParam(LineStr,"KH_ZZKF");
   					String KH_KFSB = extractParam(LineStr,"KH_KFSB");
   					String KH_ADD = extractParam(LineStr,"KH_ADD");
   					String KH_DEL = extractParam(LineStr,"KH_DEL");
   					String KH_STAR_A = extractParam(LineStr,"KH_STAR_A");
   					String KH_STAR_B = extractParam(LineStr,"KH_STAR_B");
   					String KH_STAR_C = extractParam(LineStr,"KH_STAR_C");
   					String KH_STAR_D = extractParam(LineStr,"KH_STAR_D");

   					String KH_JXS = extractParam(LineStr,"KH_JXS");
   					String KH_JXS_1 = extractParam(LineStr,"KH_JXS_1");                			
   					String KH_JXS_2 = extractParam(LineStr,"KH_JXS_2");
   					String KH_JXS_3 = extractParam(LineStr,"KH_JXS_3");

   					String KH_DM = extractParam(LineStr,"KH_DM");
   					String KH_DM_A = extractParam(LineStr,"KH_DM_A");
   					String KH_DM_B = extractParam(LineStr,"KH_DM_B");
   					String KH_DM_C = extractParam(LineStr,"KH_DM_C");
   					
   					
   					String KH_ZG = extractParam(LineStr,"KH_ZG");
   					String KH_ZG_1 = extractParam(LineStr,"KH_ZG_1");                			
   					String KH_ZG_2 = extractParam(LineStr,"KH_ZG_2");
   					String KH_ZG_3 = extractParam(LineStr,"KH_ZG_3");   					

   					String JINE = extractParam(LineStr,"JINE");
   					String RWL_JINE = extractParam(LineStr,"RWL_JINE");
   					String WCL_JINE = extractParam(LineStr,"WCL_JINE");  

   					String HBZZ = extractParam(LineStr,"HBZZ");
   					String TBZZ = extractParam(LineStr,"TBZZ");

   					String YXL_KHS = extractParam(LineStr,"YXL_KHS");
   					String WXL_KHS = extractParam(LineStr,"WXL_KHS");
   					String TJSJ_KHS = extractParam(LineStr,"TJSJ_KHS");

   					String MAX_JULI = extractParam(LineStr,"MAX_JULI");
   					String PJ_JULI = extractParam(LineStr,"PJ_JULI");
   					
   					String KCGG_KHS = extractParam(LineStr,"KCGG_KHS");
   					
   					String KHGJ_CS = extractParam(LineStr,"KHGJ_CS");
   					String DH_KHS = extractParam(LineStr,"DH_KHS");
   					String DH_CS = extractParam(LineStr,"DH_CS");
   					String WCL_KHS = extractParam(LineStr,"WCL_KHS");
   					String WCL_CS = extractParam(LineStr,"WCL_CS");
   					String WXL_WXX_KHS = extractParam(LineStr,"WXL_WXX_KHS");
   					
   					//在ListView中显示
   					HashMap<String, Object> map = new HashMap<String, Object>();

   					// XH follows the order of the data lines in the response.
   					map.put("XH",""+j);
   					map.put("NAME",NAME);
   					map.put("NAME_S",NAME_S);
   					map.put("USER_LB",USER_LB);
   					
   					map.put("KH_COUNT",KH_COUNT);
   					map.put("KH_ZCHZ",KH_ZCHZ);
   					map.put("KH_ZZKF",KH_ZZKF);
   					map.put("KH_KFSB",KH_KFSB);
   					map.put("KH_ADD",KH_ADD);
   					map.put("KH_DEL",KH_DEL);
   					map.put("KH_STAR_A",KH_STAR_A);
   					map.put("KH_STAR_B",KH_STAR_B);
   					map.put("KH_STAR_C",KH_STAR_C);
   					map.put("KH_STAR_D",KH_STAR_D);

   					map.put("KH_JXS",KH_JXS);
   					map.put("KH_JXS_1",KH_JXS_1);
   					map.put("KH_JXS_2",KH_JXS_2);
   					map.put("KH_JXS_3",KH_JXS_3);

   					map.put("KH_DM",KH_DM);
   					map.put("KH_DM_A",KH_DM_A);
   					map.put("KH_DM_B",KH_DM_B);
   					map.put("KH_DM_C",KH_DM_C);
   					
   					map.put("KH_ZG",KH_ZG);
   					map.put("KH_ZG_1",KH_ZG_1);
   					map.put("KH_ZG_2",KH_ZG_2);
   					map.put("KH_ZG_3",KH_ZG_3);   					

   					map.put("JINE",JINE);
   					map.put("RWL_JINE",RWL_JINE);
   					map.put("WCL_JINE",WCL_JINE);
   					
   					map.put("HBZZ",HBZZ);
   					map.put("TBZZ",TBZZ);
   					map.put("YXL_KHS",YXL_KHS);
   					map.put("WXL_KHS",WXL_KHS);
   					
   					map.put("TJSJ_KHS",TJSJ_KHS);
   					map.put("MAX_JULI",MAX_JULI);
   					map.put("PJ_JULI",PJ_JULI);
   					
   					map.put("KCGG_KHS",KCGG_KHS);
   					
   					map.put("KHGJ_CS",KHGJ_CS);
   					map.put("DH_KHS",DH_KHS);
   					map.put("DH_CS",DH_CS);
   					map.put("WCL_KHS",WCL_KHS);
   					map.put("WCL_CS",WCL_CS);
   					map.put("WXL_WXX_KHS",WXL_WXX_KHS);
   					
   					// The same map object goes into both lists; filtering later copies it rather
   					// than changing it.
   					items.add(map);
   					
   					allItems.add(map);
   					
   					m++;
   					j++;
   					
   				} 
   				
   				
   				//没有记录时提示
   				if (m<=0) {
   					// A successful reply with no usable lines still builds an empty list but shows
   					// "没有记录".
   					Toast toast = null;
   					toast = Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG);
   					toast.show();                 			                 			
   				} 

   				//在ListView中显示
   				adapter = new ItemAdapter(this,items,R.layout.listview_ywy_zhbb_item,new String[]{
   						"XH","USER_LB","NAME_S"
   						,"KH_COUNT","KH_ZCHZ","KH_ZZKF","KH_KFSB","KH_ADD"
   						,"KH_JXS_1","KH_JXS_2","KH_JXS_3"
   						,"KH_DM_A","KH_DM_B","KH_DM_C"
   						,"KH_ZG_1","KH_ZG_2","KH_ZG_3"
   						,"JINE","WCL_JINE","TJSJ_KHS"
   						,"MAX_JULI","KHGJ_CS","WXL_WXX_KHS"
   				},
   				new int[]{R.id.XH,R.id.USER_LB,R.id.NAME_S
   						,R.id.KH_COUNT,R.id.KH_ZCHZ,R.id.KH_ZZKF,R.id.KH_KFSB,R.id.KH_ADD
   						, R.id.KH_JXS_1,R.id.KH_JXS_2,R.id.KH_JXS_3
   						, R.id.KH_DM_A,R.id.KH_DM_B,R.id.KH_DM_C
   	    				, R.id.KH_ZG_1,R.id.KH_ZG_2,R.id.KH_ZG_3
   	    				, R.id.JINE,R.id.WCL_JINE,R.id.TJSJ_KHS
   						, R.id.MAX_JULI,R.id.KHGJ_CS,R.id.WXL_WXX_KHS
   				}
   				);

   				// The adapter gets the list, layout and key/id arrays; it draws from the items
   				// list it holds.
   				listView.setAdapter(adapter);
   				// Item positions index items, which is the same list the adapter shows, so a tap
   				// after filtering still opens the row that was tapped.
   				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   					public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long id) { 
   						
   						//单击用户条目，列出其下客户的
   						String US=(String)  items.get(pos).get("NAME");
   				        String USS=(String)  items.get(pos).get("NAME_S");
   						
   						Intent intent = new Intent();                   
   						// Opens the customer report for this person, passing both NAME and NAME_S
   						// together with the current date, type and title.
   						intent.setClass(ListView_YWY_ZHBB_Activity.this, ListView_KH_ZHBB_Activity.class);
   						
   						//给客户综合报表界面传递参数                           

   						intent.putExtra("title",title);
   						intent.putExtra("RQ",reportDate);
   						intent.putExtra("BB_TYPE",bbType);
   			            intent.putExtra("YWY_NAME",US);
   			            intent.putExtra("YWY_NAME_S",USS);
   			         
   						//进入客户综合报表界面
   						startActivity(intent);                                                       
   					}
   				});	

   			} else {
   				//错误代码提示
   				try {
   					// Only reached if response lost the "ok:" prefix after the handler chose code
   					// 0x001; the raw reply is shown.
   					showAlert(response);
   				} catch (Exception e) {
   				}
   			}
   		} catch (Exception e) {
   			//显示错误信息
   			Toast toast = null;
   			// Appends the exception's text to the message so the cause is visible.
   			toast = Toast.makeText(getApplicationContext(), "出现网络问题"+e, Toast.LENGTH_LONG);
   			toast.show(); 		
   		}   			


   	}
    
  //清空原有数据
	private void clearData() {
		// Requires items and adapter to be non-null; callers check items first.
		int ii = this.items.size();
        while (ii>0) {
        	// Removes from the end so no elements shift, and notifies the adapter after each
        	// removal so the list never shows removed rows.
        	this.items.remove(ii-1);
            adapter.notifyDataSetChanged();
            ii = this.items.size();
        }  
	}
    

    //定义ListView数据显示Adapter
    public class ItemAdapter extends BaseAdapter {
        /**
         * Renders rows from the list passed in, using a view holder so each recycled row does its
         * findViewById lookups only once.
         */
        private LayoutInflater inflater;
        private ArrayList<HashMap<String, Object>> items;
        public ItemAdapter(Context context,
                ArrayList<HashMap<String, Object>> items, int resource,
                String[] from, int[] to) {
            inflater = LayoutInflater.from(context);
            // Keeps a reference to the caller's list rather than a copy, which is why the activity
            // edits items in place.
            this.items = items;
            boolean[] check = new boolean[getCount()];
        }

        public int getCount() {
            // The row count comes straight from the shared list, so adding or removing rows there
            // changes it immediately.
            return items.size();
        }

        public Object getItem(int arg0) {
            return 0;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Caches one row's views; it is stored as the row view's tag.
         */
        public final class ViewHolder {
            private TextView XH;                                               //序号
            private TextView USER_LB;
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

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated only when no recycled view is available.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_ywy_zhbb_item, null);
                
                holder.XH = (TextView) convertView.findViewById(R.id.XH);
                holder.USER_LB = (TextView) convertView.findViewById(R.id.USER_LB);
                holder.NAME_S = (TextView) convertView.findViewById(R.id.NAME_S);                
                
   				holder.KH_COUNT = (TextView) convertView.findViewById(R.id.KH_COUNT);
   				holder.KH_ZCHZ = (TextView) convertView.findViewById(R.id.KH_ZCHZ);                			
   				holder.KH_ZZKF = (TextView) convertView.findViewById(R.id.KH_ZZKF);
   				holder.KH_KFSB = (TextView) convertView.findViewById(R.id.KH_KFSB);
   				holder.KH_ADD = (TextView) convertView.findViewById(R.id.KH_ADD);

   				holder.KH_JXS_1 = (TextView) convertView.findViewById(R.id.KH_JXS_1);                			
   				holder.KH_JXS_2 = (TextView) convertView.findViewById(R.id.KH_JXS_2);
   				holder.KH_JXS_3 = (TextView) convertView.findViewById(R.id.KH_JXS_3);

   				holder.KH_DM_A = (TextView) convertView.findViewById(R.id.KH_DM_A);                			
   				holder.KH_DM_B = (TextView) convertView.findViewById(R.id.KH_DM_B);
   				holder.KH_DM_C = (TextView) convertView.findViewById(R.id.KH_DM_C);
   				
  				holder.KH_ZG_1 = (TextView) convertView.findViewById(R.id.KH_ZG_1);                			
   				holder.KH_ZG_2 = (TextView) convertView.findViewById(R.id.KH_ZG_2);
   				holder.KH_ZG_3 = (TextView) convertView.findViewById(R.id.KH_ZG_3);   				

   				holder.JINE = (TextView) convertView.findViewById(R.id.JINE);
   				holder.WCL_JINE = (TextView) convertView.findViewById(R.id.WCL_JINE);
   				holder.TJSJ_KHS = (TextView) convertView.findViewById(R.id.TJSJ_KHS);
   				holder.MAX_JULI = (TextView) convertView.findViewById(R.id.MAX_JULI);
   				holder.KHGJ_CS = (TextView) convertView.findViewById(R.id.KHGJ_CS);
   				holder.WXL_WXX_KHS = (TextView) convertView.findViewById(R.id.WXL_WXX_KHS);    			
                
                holder.imageButton = (ImageButton) convertView.findViewById(R.id.image_butt);
                
                
                // The holder is attached so the same view can be reused without repeating the
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            //设置每行显示的内容
            holder.XH.setText((String) items.get(position).get("XH"));
            holder.USER_LB.setText((String) items.get(position).get("USER_LB"));
            holder.NAME_S.setText((String) items.get(position).get("NAME_S"));
			
   			holder.KH_COUNT.setText((String) items.get(position).get("KH_COUNT"));
   			holder.KH_ZCHZ.setText((String) items.get(position).get("KH_ZCHZ"));                			
   			holder.KH_ZZKF.setText((String) items.get(position).get("KH_ZZKF"));
   			holder.KH_KFSB.setText((String) items.get(position).get("KH_KFSB"));
   			holder.KH_ADD.setText((String) items.get(position).get("KH_ADD"));

   			holder.KH_JXS_1.setText((String) items.get(position).get("KH_JXS_1"));                			
   			holder.KH_JXS_2.setText((String) items.get(position).get("KH_JXS_2"));
   			holder.KH_JXS_3.setText((String) items.get(position).get("KH_JXS_3"));

   			holder.KH_DM_A.setText((String) items.get(position).get("KH_DM_A"));                			
   			holder.KH_DM_B.setText((String) items.get(position).get("KH_DM_B"));
   			holder.KH_DM_C.setText((String) items.get(position).get("KH_DM_C"));
   			
  			holder.KH_ZG_1.setText((String) items.get(position).get("KH_ZG_1"));                			
   			holder.KH_ZG_2.setText((String) items.get(position).get("KH_ZG_2"));
   			holder.KH_ZG_3.setText((String) items.get(position).get("KH_ZG_3"));   			

   			holder.JINE.setText((String) items.get(position).get("JINE"));
   			holder.WCL_JINE.setText((String) items.get(position).get("WCL_JINE"));
   			holder.TJSJ_KHS.setText((String) items.get(position).get("TJSJ_KHS"));
   			holder.MAX_JULI.setText((String) items.get(position).get("MAX_JULI"));
   			holder.KHGJ_CS.setText((String) items.get(position).get("KHGJ_CS"));
   			holder.WXL_WXX_KHS.setText((String) items.get(position).get("WXL_WXX_KHS"));
            
            
            
            // The listener is set again on every bind because a recycled view may now stand for a
            // different position.
            holder.imageButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                	openDetail(position);
                }
            	
            });

            return convertView;
        }
    }    

    
	/**
	 * Must run on the UI thread because it shows the progress bar; the network work happens on a
	 * new thread.
	 */
	protected void fetchData() {
 		//进度条提示
    	progressBar.setVisibility(View.VISIBLE);        	
		
		new Thread() { 
			@Override 
			public void run() {
		        
		        // MODE_MULTI_PROCESS makes the read reflect changes written by other processes; an
		        // absent session id becomes "".
		        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);

		        //会话标识
		        String Msession = settings.getString("Msession", "");
		                
		        //从服务器获取时返回集合
		        String strUrl = "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?"
		        		  +"Msession="+Uri.encode(Msession)
			              +"&CZ=TJ_YWY_ZHB"
			              +"&RQ="+Uri.encode(reportDate)
			              +"&bb_type="+Uri.encode(bbType)
			              +"&YWY_NAME="+Uri.encode(ywyName);


		        // Exactly one message is sent per fetch, carrying one of three codes that the
		        // handler maps to load, server error or network error.
		        Message msg = new Message();
		        
		        try {
			        
			        //请求HTTP POST
			        HttpPost request = HttpUtil.getHttpPost(strUrl);
			        // The reply is stored in the shared field before the message is sent, so the
			        // handler reads it after it is written.
			        response = HttpUtil.queryStringForPost(request);
		        
			        //为空时置为“”
			        if(response == null) {
			        	// A null reply becomes "", which fails the prefix test and is shown as an
			        	// empty server message.
			        	response = "";
			        }

			        //服务器返回ok:表示成功
			        if (response.startsWith("ok:")) {
			        	// Only replies starting with "ok:" go on to parsing; anything else is
			        	// shown to the user as is.
			        	msg.what = 0x001;
			        } else {
			        	msg.what = 0x002;
			        }               	        	
			        
		        } catch (Exception e) {                	
		        	// Any exception during the request, including a failure to build it, is
		        	// reported with the generic network message.
		        	msg.what = 0x003;
		           
		        }

		        //发送信息
		        handler.sendMessage(msg);            

		    } 
		
			 
		}.start();
		
	}


    
    
    //打开所选人员的综合报表
    public void openDetail(int pos) {

	    	// Uses NAME (not NAME_S) from the currently displayed list, so the position must come
	    	// from this adapter.
	    	String US=(String)  items.get(pos).get("NAME");

	        Intent intent = new Intent();   
					
			// Starts a new instance of this same screen with YWY_NAME set to the row's NAME, so
			// the report is fetched again for that person with the same date, type and title.
			intent.setClass(ListView_YWY_ZHBB_Activity.this, ListView_YWY_ZHBB_Activity.class);


			//activity互相传值
			intent.putExtra("title",title);
			intent.putExtra("RQ",reportDate);
			intent.putExtra("BB_TYPE",bbType);
            intent.putExtra("YWY_NAME",US);
         

			startActivity(intent);
			
	    
    } 
  
    

     /**
      * Shows msg in a dialog that cannot be dismissed by back or an outside tap, only by its
      * button.
      */
     public void showAlert(String msg) {
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
   			public void onClick(DialogInterface dialog, int id) {
   			}
           });


        builder.create().show();
    }     
     
     /**
      * Returns the value between "&paraStr=" and the next "&" (or the end of the line), or null
      * when the key is absent. For example, on "…&KH_COUNT=12&JINE=3.5" with "KH_COUNT" it skips
      * the 10 characters of "&KH_COUNT=" and returns "12"; with "JINE" it returns "3.5".
      */
     public String extractParam(String LineStr,String paraStr) {

         //查找“&参数名=”
         int ii=LineStr.indexOf("&"+paraStr+"=");
         if (ii<0) {
             return null;
         }
         
         //注意：&和等号各占用了1位
         LineStr=LineStr.substring(ii+paraStr.length()+2);
         
         // Only the first match of the key is used; a later repeat of the same key in the line is
         // ignored.
         int jj=LineStr.indexOf("&");
         if (jj>=0) {
             LineStr=LineStr.substring(0,jj);
         }

         return LineStr;
     }
     
     
     /**
      * Returns true when a row value should be rejected. With flag "B" it keeps only values
      * strictly greater than the threshold, and with "C" only values strictly less: with "B" and
      * "10", value "10" is rejected and "11" kept.
      */
     private boolean failsFilter(String FilterFlag,String FilterStr,String values) {

         //没有选大于、小于，则直接返回false
         if (FilterFlag==null) {
             FilterFlag="";
         }
         // Any flag other than exactly "B" or "C", including null turned into "", disables this
         // criterion.
         if (!(FilterFlag.equals("B")|FilterFlag.equals("C"))) {
             return false;
         }
         
         //从界面接收参数值
         Double d;
         try {
             if (FilterStr==null) {
                 FilterStr="";
             }
             // A blank or non-numeric threshold also disables the criterion, so an empty input
             // field does not filter.
             d=Double.parseDouble(FilterStr);
         } catch (Exception e) {
             //出现错误，一般为转换为非数字字符串
             //视为没有选大于小于，返回false
             return false;
         }
         
         //转化为数字
         if (values==null) {
             values="";
         }
         Double d1;
         try {
             // A non-numeric row value, including "" from a missing field, rejects the row
             // whenever this criterion is active.
             d1=Double.parseDouble(values);
         } catch (Exception e) {
             //出现错误，一般为转换为非数字字符串
             //视为不符合条件，返回true
             return true;
         }
         
         //判断是否符合参数
         if (FilterFlag.equals("B")) {
             // The threshold is at least the value, so the value is not above it and the row fails
             // "B".
             if (d>=d1) {
                 return true;
             } else {
                 return false;
             }
         } else if (FilterFlag.equals("C")) {
             // The threshold is at most the value, so the value is not below it and the row fails
             // "C".
             if (d<=d1) {
                 return true;
             } else {
                 return false;
             }
         } else {
             //前面已经判断过，不会执行else
             return true;
         }                
     }
          
}
