/*
 * Shows a per-person business report fetched from the server as a list, lets the user narrow it
 * with criteria from a filter screen, and opens further report screens for a chosen person.
 * onCreate reads the report parameters from the launching intent and calls fetchData, whose worker
 * thread stores the reply in the response field and signals the main-thread handler, which calls
 * parseResponse on success or shows an alert otherwise. parseResponse turns each reply line of
 * &KEY=value pairs into a map and puts the same map into both rows, the list the adapter shows,
 * and filteredRows, which keeps every parsed row. When the filter screen returns, onActivityResult
 * empties rows and refills it from filteredRows with only the rows that pass the name match and
 * every numeric threshold. Row clicks and each row's image button start other screens, passing on
 * title, date, report type and the row's person name.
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

import com.misaria.util.HttpUtil;

import org.apache.http.client.methods.HttpPost;

public class ListView_YWY_DPBB_Activity extends Activity { 

    private TextView messageView;
    private ProgressBar progressBar;
    /**
     * Created in onCreate on the main thread, so messages sent from the fetch thread are handled
     * on the UI thread, where views may be changed.
     */
    private Handler handler;
    /**
     * Loaded from a string resource in onCreate and shown when the request throws, which is
     * message code 3.
     */
    String netErrorText = "";

	private ListView listView; 
	/**
	 * Built in parseResponse, so it stays null until the first successful reply; onActivityResult
	 * returns early while it is null.
	 */
	private RowAdapter adapter; 
	/**
	 * Rows currently shown. The adapter holds this same list object, so emptying and refilling it
	 * and then calling notifyDataSetChanged updates the screen; click positions index into this
	 * list.
	 */
	private ArrayList<HashMap<String,Object>> rows=null; 
	/**
	 * Every row from the last successful reply, left as is while filters run; onActivityResult
	 * rebuilds rows from it, so each new set of criteria starts from the full set, not from the
	 * previous result.
	 */
	private ArrayList<HashMap<String,Object>> filteredRows=null;
	
	/**
	 * Read from the launching intent and passed on unchanged to the screens opened from here;
	 * ywyName and reportType also go into the request URL.
	 */
	private String title="", reportType="", ywyName;
	/**
	 * Written by the fetch thread before it sends its message, then read on the UI thread by the
	 * handler and parseResponse.
	 */
	String response = "";
	private String date = "";
	
    /**
     * Applies the criteria returned by the filter screen. Only RESULT_OK is acted on, so backing
     * out of the filter screen leaves the current list untouched; each criterion arrives as a
     * *_FLAG extra naming how to compare and a *_STR extra holding the threshold.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {        	
        	// Emptied first so kept rows are appended to an empty list; only this list shrinks,
        	// the maps themselves stay in filteredRows.
        	if (rows != null) clearRows();	        		
        	
        	// A flag extra that is absent comes back as null, which failsFilter turns into an
        	// inactive criterion.
        	String khsFlag = data.getStringExtra("KHS_FLAG");
        	String starAKhsFlag = data.getStringExtra("STAR_A_KHS_FLAG");
        	String starBKhsFlag = data.getStringExtra("STAR_B_KHS_FLAG");
        	String starCKhsFlag = data.getStringExtra("STAR_C_KHS_FLAG");
        	String starDKhsFlag = data.getStringExtra("STAR_D_KHS_FLAG");
        	String addKhsFlag = data.getStringExtra("ADD_KHS_FLAG");
        	String hzKhsFlag = data.getStringExtra("HZ_KHS_FLAG");
        	String aKhsFlag = data.getStringExtra("A_KHS_FLAG");
        	String bKhsFlag = data.getStringExtra("B_KHS_FLAG");
        	String cKhsFlag = data.getStringExtra("C_KHS_FLAG");        	
        	String jeFlag = data.getStringExtra("JE_FLAG");        	
        	String rwlWclFlag = data.getStringExtra("RWL_WCL_FLAG");   
        	String yxlKhsFlag = data.getStringExtra("YXL_KHS_FLAG");
        	String wxlKhsFlag = data.getStringExtra("WXL_KHS_FLAG");
        	String kcgjKhsFlag = data.getStringExtra("KCGJ_KHS_FLAG");
        	String maxJuliFlag = data.getStringExtra("MAX_JULI_FLAG");

        	String wclKhsFlag = data.getStringExtra("WCL_KHS_FLAG"); 
        	String wxxKhsFlag = data.getStringExtra("WXX_KHS_FLAG");
        	
        	// NAME_STR is a name fragment; the other *_STR values are numeric thresholds, and one
        	// that does not parse as a number switches its criterion off.
        	String nameStr = data.getStringExtra("NAME_STR");
        	String khsStr = data.getStringExtra("KHS_STR");
        	String starAKhsStr = data.getStringExtra("STAR_A_KHS_STR");
        	String starBKhsStr = data.getStringExtra("STAR_B_KHS_STR");
        	String starCKhsStr = data.getStringExtra("STAR_C_KHS_STR");
        	String starDKhsStr = data.getStringExtra("STAR_D_KHS_STR");
        	String addKhsStr = data.getStringExtra("ADD_KHS_STR");
        	String hzKhsStr = data.getStringExtra("HZ_KHS_STR");
        	String aKhsStr = data.getStringExtra("A_KHS_STR");
        	String bKhsStr = data.getStringExtra("B_KHS_STR");
        	String cKhsStr = data.getStringExtra("C_KHS_STR");        		
        	String jeStr = data.getStringExtra("JE_STR");        		
        	String rwlWclStr = data.getStringExtra("RWL_WCL_STR");        		
        	String yxlKhsStr = data.getStringExtra("YXL_KHS_STR");
        	String wxlKhsStr = data.getStringExtra("WXL_KHS_STR");
        	String kcgjKhsStr = data.getStringExtra("KCGJ_KHS_STR");
        	String maxJuliStr = data.getStringExtra("MAX_JULI_STR");

        	String wclKhsStr = data.getStringExtra("WCL_KHS_STR"); 
        	String wxxKhsStr = data.getStringExtra("WXX_KHS_STR");        	
        	
        	// Nothing was loaded yet, so there is nothing to filter.
        	if (adapter == null || filteredRows == null) return;
        	adapter.notifyDataSetChanged();
        	// Counts kept rows and becomes their new XH, so the shown sequence restarts at 1, 2, 3
        	// after filtering.
        	int pdrs = 0;
        	for(int i=0; i < filteredRows.size(); i++) {
        		if (nameStr == null) nameStr = "";
       			// Case-insensitive substring test on NAME_S; an empty or missing NAME_STR skips
       			// it. For example NAME_STR "ab" keeps NAME_S "XABY" because "XABY" contains "AB".
       			if (nameStr.length() > 0) {       				
       				
       				String nameS = filteredRows.get(i).get("NAME_S").toString();     				
       				if (nameS == null) nameS = "";
       				nameS=nameS.toUpperCase();
       				
       				nameStr=nameStr.toUpperCase();
       				
       				if ( nameS.indexOf(nameStr)<0) {continue;};    	
       			}
       			
				// a row is listed only when no filter excludes it
				if (!(
				failsFilter(jeFlag,jeStr,filteredRows.get(i).get("JINE").toString())
				||
			     failsFilter(khsFlag,khsStr,filteredRows.get(i).get("KH_COUNT").toString())
				 ||
			     failsFilter(starAKhsFlag,starAKhsStr,filteredRows.get(i).get("KH_STAR_A").toString())
				 ||
			     failsFilter(starBKhsFlag,starBKhsStr,filteredRows.get(i).get("KH_STAR_B").toString())
				 ||			     
			     failsFilter(starCKhsFlag,starCKhsStr,filteredRows.get(i).get("KH_STAR_C").toString())
				 ||	
			     failsFilter(starDKhsFlag,starDKhsStr,filteredRows.get(i).get("KH_STAR_D").toString())
				 ||			     
			     failsFilter(addKhsFlag,addKhsStr,filteredRows.get(i).get("KH_ADD").toString())
				 ||
			     failsFilter(hzKhsFlag,hzKhsStr,filteredRows.get(i).get("KH_ZCHZ").toString())
				 ||
			     (failsFilter(aKhsFlag,aKhsStr,filteredRows.get(i).get("KH_JXS_1").toString())
			      & 
			      failsFilter(aKhsFlag,aKhsStr,filteredRows.get(i).get("KH_DM_A").toString())
			      & 
			      failsFilter(aKhsFlag,aKhsStr,filteredRows.get(i).get("KH_ZG_1").toString())
			      )
				 ||
			     (failsFilter(bKhsFlag,bKhsStr,filteredRows.get(i).get("KH_JXS_2").toString())
			      & 
			      failsFilter(bKhsFlag,bKhsStr,filteredRows.get(i).get("KH_DM_B").toString())
			      & 
			      failsFilter(bKhsFlag,bKhsStr,filteredRows.get(i).get("KH_ZG_2").toString())
			      )
				 ||
			     (failsFilter(cKhsFlag,cKhsStr,filteredRows.get(i).get("KH_JXS_3").toString())
				  & 	
				  failsFilter(cKhsFlag,cKhsStr,filteredRows.get(i).get("KH_DM_C").toString())
				  & 
				  failsFilter(cKhsFlag,cKhsStr,filteredRows.get(i).get("KH_ZG_3").toString())   
				 )
				 ||
				 failsFilter(rwlWclFlag,rwlWclStr,filteredRows.get(i).get("WCL_JINE").toString())
				 ||
			     failsFilter(yxlKhsFlag,yxlKhsStr,filteredRows.get(i).get("YXL_KHS").toString())
				 ||
			     failsFilter(wxlKhsFlag,wxlKhsStr,filteredRows.get(i).get("WXL_KHS").toString())
				 ||
			     failsFilter(kcgjKhsFlag,kcgjKhsStr,filteredRows.get(i).get("KCGG_KHS").toString())
				 ||
			     failsFilter(maxJuliFlag,maxJuliStr,filteredRows.get(i).get("MAX_JULI").toString())
				 ||
			     (failsFilter(wclKhsFlag,wclKhsStr,filteredRows.get(i).get("WCL_KHS").toString())
			     )
			     ||
			     failsFilter(wxxKhsFlag,wxxKhsStr,filteredRows.get(i).get("WXL_WXX_KHS").toString())
				)){							
       									
	       			// Reaching here means the row passed. Each single column must pass its own
	       			// threshold, but in the A, B and C groups the three columns are joined with &,
	       			// so a group only excludes the row when all three fail. With flag B and
	       			// threshold 5, columns "2", "7" and "0" give fail, pass, fail, so the group
	       			// result is false and the row stays. A new map is built so the renumbered XH
	       			// does not overwrite the XH stored in the source map.
	       			HashMap<String,Object> map=new HashMap<String,Object>();
					pdrs++;
	       			map.put("XH", ""+pdrs);
	       			map.put("NAME", filteredRows.get(i).get("NAME"));
	       			map.put("NAME_S", filteredRows.get(i).get("NAME_S"));  			
					map.put("USER_LB", filteredRows.get(i).get("USER_LB"));  			
					map.put("KH_COUNT", filteredRows.get(i).get("KH_COUNT")); 
					map.put("KH_ZCHZ", filteredRows.get(i).get("KH_ZCHZ")); 
					map.put("KH_ZZKF", filteredRows.get(i).get("KH_ZZKF")); 
					map.put("KH_KFSB", filteredRows.get(i).get("KH_KFSB")); 
					map.put("KH_ADD", filteredRows.get(i).get("KH_ADD")); 
					map.put("KH_DEL", filteredRows.get(i).get("KH_DEL")); 
					map.put("KH_STAR_A", filteredRows.get(i).get("KH_STAR_A")); 
					map.put("KH_STAR_B", filteredRows.get(i).get("KH_STAR_B")); 
					map.put("KH_STAR_C", filteredRows.get(i).get("KH_STAR_C")); 
					map.put("KH_STAR_D", filteredRows.get(i).get("KH_STAR_D")); 
					
					map.put("KH_JXS", filteredRows.get(i).get("KH_JXS")); 
					map.put("KH_JXS_1", filteredRows.get(i).get("KH_JXS_1")); 
					map.put("KH_JXS_2", filteredRows.get(i).get("KH_JXS_2")); 
					map.put("KH_JXS_3", filteredRows.get(i).get("KH_JXS_3")); 
					
					map.put("KH_DM", filteredRows.get(i).get("KH_DM"));						
					map.put("KH_DM_A", filteredRows.get(i).get("KH_DM_A")); 
					map.put("KH_DM_B", filteredRows.get(i).get("KH_DM_B")); 
					map.put("KH_DM_C", filteredRows.get(i).get("KH_DM_C")); 	
					
					map.put("KH_ZG", filteredRows.get(i).get("KH_ZG")); 						
					map.put("KH_ZG_1", filteredRows.get(i).get("KH_ZG_1")); 
					map.put("KH_ZG_2", filteredRows.get(i).get("KH_ZG_2")); 
					map.put("KH_ZG_3", filteredRows.get(i).get("KH_ZG_3")); 	
					
					map.put("JINE", filteredRows.get(i).get("JINE")); 	
					map.put("RWL_JINE", filteredRows.get(i).get("RWL_JINE")); 	
					map.put("WCL_JINE", filteredRows.get(i).get("WCL_JINE")); 				
					
					map.put("HBZZ", filteredRows.get(i).get("HBZZ")); 	
					map.put("TBZZ", filteredRows.get(i).get("TBZZ")); 	
					
					map.put("YXL_KHS", filteredRows.get(i).get("YXL_KHS")); 	
					map.put("WXL_KHS", filteredRows.get(i).get("WXL_KHS")); 

					map.put("TJSJ_KHS", filteredRows.get(i).get("TJSJ_KHS")); 
					map.put("MAX_JULI", filteredRows.get(i).get("MAX_JULI")); 	
					map.put("PJ_JULI", filteredRows.get(i).get("PJ_JULI")); 	
					map.put("KCGG_KHS", filteredRows.get(i).get("KCGG_KHS")); 	
					map.put("KHGJ_CS", filteredRows.get(i).get("KHGJ_CS")); 
					map.put("DH_KHS", filteredRows.get(i).get("DH_KHS")); 	
					map.put("DH_CS", filteredRows.get(i).get("DH_CS")); 
					
					map.put("WCL_KHS", filteredRows.get(i).get("WCL_KHS")); 	
					map.put("WCL_CS", filteredRows.get(i).get("WCL_CS")); 	
					
					map.put("WXL_WXX_KHS", filteredRows.get(i).get("WXL_WXX_KHS")); 
	       								
					// Kept rows are appended in their original order.
					rows.add(map); 	
       			}
       		}        
        	
        	adapter.notifyDataSetChanged();    		
        	// Reads "<kept> 条/共 <total> 条", for example 3 kept out of 10 loaded.
        	Toast.makeText(getApplicationContext(), pdrs +" 条/共 "+filteredRows.size()+" 条", Toast.LENGTH_LONG).show();
        }
    }
    /** Called when the activity is first created. */	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        config.init_zzb_sd_card_file();
        
        setContentView(R.layout.listview_ywy_zhbb_activity);	
        config.err_program = "ListView_YWY_DPBB_Activity.java";
        
        // BB_TYPE, title, YWY_NAME and RQ select which report is fetched and are forwarded to the
        // screens opened from here.
        reportType = this.getIntent().getStringExtra("BB_TYPE");

        setTitle("请选择人员");
        
        messageView = (TextView)findViewById(R.id.msg_alert);
        title = getIntent().getStringExtra("title");
        
        ywyName = getIntent().getStringExtra("YWY_NAME");
        date = this.getIntent().getStringExtra("RQ");
        
        netErrorText = this.getString(R.string.net_err).toString();
        
        progressBar = (ProgressBar) findViewById(R.id.pb); 
        progressBar.setVisibility(View.GONE);
        // Codes come from fetchData: 1 for a reply starting with "ok:", 2 for any other reply, 3
        // when the request threw.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    	parseResponse();
                        break;
                    case 2:
                        try {
                        	// Shows the server's reply text as is.
                        	showAlert(response);
                        }
                        catch(Exception ex) {
                        }
                	    break;                        
                    case 3:
                        try {
                        	showAlert(netErrorText);
                        }
                        catch(Exception ex) {
                        }
                        break;                    
                }
                // Runs for every code, so the spinner fetchData showed is hidden whatever the
                // outcome; the empty catches above keep a failing dialog from skipping this step.
                progressBar.setVisibility(android.view.View.GONE);
            }
        };
        
        ImageButton button_back = (ImageButton) this.findViewById(R.id.system_back_button);
        button_back.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
            	finish();
                }
         }); 
        
        // Opens the filter screen with request code 1; its criteria come back through
        // onActivityResult, which does not look at the request code.
        ImageButton button_sx = (ImageButton) this.findViewById(R.id.system_wo_button);        
        button_sx.setBackgroundResource(R.drawable.sys_sx_butt_x);
        button_sx.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
                Intent myIntent = new Intent();
            	
                myIntent.setClass(ListView_YWY_DPBB_Activity.this, ListView_YWY_select_shaixuan_tj_Activity.class);
                myIntent.putExtra("Operation", "筛选条件");
                startActivityForResult(myIntent, 1);    
                }
         });     
        
        ImageButton btpl = (ImageButton) this.findViewById(R.id.system_xzrq_button);     
        btpl.setBackgroundResource(R.drawable.sys_menu_tjt_butt);
        
        btpl.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
            	// Works on the currently shown rows, so after filtering the toast counts only the
            	// kept people.
            	int rowCount = rows == null ? 0 : rows.size();
            	double[] rwlJines = new double[rowCount];
            	
            	for(int i=0; i < rowCount; i++) {
            		try {
            			rwlJines[i] = Double.parseDouble((String) rows.get(i).get("RWL_JINE"));
            		}
            		catch(Exception ex) {
            			rwlJines[i]=0;
            		}
            	}
            	
            	double[] jines = new double[rowCount];
            	for(int i=0; i < rowCount; i++) {
            		try {
            			jines[i] = Double.parseDouble((String) rows.get(i).get("JINE"));
            		}
            		catch(Exception ex) {
            			jines[i]=0;
            		}
            	} 
            	
            	double maxAmount=0;
            	for(int i=0; i < rowCount; i++) {
            		if ( rwlJines[i] > maxAmount ) maxAmount=rwlJines[i];           		 
            	}     
            	
            	for(int i=0; i < rowCount; i++) {
            		if ( jines[i] > maxAmount ) maxAmount=jines[i];           		 
            	}     
            	
            	
            	Toast.makeText(getApplicationContext(), "共 "+rowCount+" 个人", Toast.LENGTH_LONG).show();
               
             }
       }); 
        
        // Shows a fixed help text explaining the report's columns.
        ImageButton btbz = (ImageButton) this.findViewById(R.id.system_help_button);
        btbz.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
            	LayoutInflater factory = LayoutInflater.from(ListView_YWY_DPBB_Activity.this);
            	final View textEntryView = factory.inflate(R.layout.help_dialog_msg, null);                		
            	
            	((TextView)textEntryView.findViewById(R.id.sys_help_msg1)).setText("       本功能统计业务开展数据。");
            	((TextView)textEntryView.findViewById(R.id.sys_help_msg2)).setText(
            			"       操作提示与数据说明：\n"+
            			"       ●每一条列出一个人负责范围内的业务统计数据：\n" +
            			"       ●“合作”目前或期末处于正常合作状态的客户数；\n" +
            			"       ●“开发”目前或期末处于正在开发状态的客户数；\n" +
            			"       ●“失败”期内开发失败的客户数；\n" +
            			"       ●“新增”期内新增的客户数；\n" +
            			"       ●经销商、店面、直销客户后都有三个数字，分别表示“一级、二级、三级”或“A类、B类、C类”的客户数量；\n" +
            			"       ●销售额、完成率，只有设置了任务量，才能计算完成率，如查询月度统计表，则计算的是月度任务完成率，如查询的是年度表，计算的也是年度完成率。如查询周报，则计算本周内完成本月任务的百分比；\n" +
            			"       ●拜访数：期内拜访客户的次数，一天内一个客户只计算一次，无论实际拜访多少次；\n" +     
           			    "       ●最大***m：本期内，定位点距离客户最远一次的距离，单位为“米”，只要该距离“合理”，即可判断该业务员本期内拜访客户都到达了现场，无需再检查每次位置；\n" +
            			"       ●库存告警：期内所负责范围内的所有客户库存告警的合计次数；\n" +
            			"       ●沉寂：期内无任何数据或信息提报的客户数。\n" +  
            			"       ●点击“列下级...”按钮，查看下级人员统计数据；\n" +
            			"       ●点击“人员条目”，进一步查看该员工所负责客户的统计表。"            			
            			
            			);                    			
            	// The positive button's listener is empty; pressing it just closes the dialog.
            	new AlertDialog.Builder(ListView_YWY_DPBB_Activity.this)
                  .setTitle("帮助信息")
                  .setView(textEntryView)
                  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {

                      }
                  })
                  .create().show();	
                }
         });
        
        
 		// Defaulted to empty because it is joined into the request URL.
 		if (ywyName == null) ywyName = "";
        fetchData();
    	
    }    
    
    /**
     * The first back press finishes the screen; returning false leaves every key unconsumed, so
     * default handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
      }
      return false;
    }      
    
    /**
     * Called only from the handler for code 1, so it runs on the UI thread and may build views.
     */
    private void parseResponse() {
	    if (rows != null) clearRows();		
        
	    try {
		    // A reply without the "ok:" prefix builds no list and is shown as an alert instead.
		    if (response.startsWith("ok:")) 	{	    	
		    	// Each newline-separated token is one candidate record; StringTokenizer yields no
		    	// empty tokens for blank lines.
		    	StringTokenizer tok = new StringTokenizer(response,"\n");    
		    
		    listView = (ListView) findViewById(R.id.ListView01);
		   
		    // New lists on each parse; a new adapter built below replaces the one holding the
		    // previous list.
		    rows = new ArrayList<HashMap<String,Object>>();
		    filteredRows = new ArrayList<HashMap<String,Object>>();
	       
		    String name="",name_s="",user_lb="",kh_count="",kh_zchz="",kh_zzkf="",kh_kfsb="",kh_add="",kh_del="";
		    String kh_star_a="",kh_star_b="",kh_star_c="",kh_star_d="";
    	    String kh_jxs="",kh_jxs_1="",kh_jxs_2="",kh_jxs_3="";
    	    String kh_dm="",kh_dm_a="",kh_dm_b="",kh_dm_c="";
    	    String kh_zg="",kh_zg_1="",kh_zg_2="",kh_zg_3="";
    	    String jine="",rwl_jine="",wcl_jine="",hbzz="",tbzz="";
    	    String yxl_khs="",wxl_khs="",tjsj_khs="",max_juli="",pj_juli="",kcgg_khs="";
    	    String khgj_cs="",dh_khs="",dh_cs="",wcl_khs="",wcl_cs="",wxl_wxx_khs="";
    	    
		    // pdrs numbers records from 1 for the XH column; jlts counts them to detect an empty
		    // reply.
		    int pdrs=1;
		    int jlts=0;
		    while(tok.hasMoreTokens()) {
		    	String line = tok.nextToken();
		    	// Lines shorter than 20 characters are skipped and never become rows.
		    	if (line.length() < 20) continue;	
		    	
		    	// A key missing from the line gives null from getParam, and that null is stored in
		    	// the map.
		    	name = getParam(line,"NAME");  		    	
		    	name_s = getParam(line,"NAME_S"); 
		    	user_lb = getParam(line,"USER_LB"); 
		    	kh_count = getParam(line,"KH_COUNT"); 
		    	
		    	kh_zchz = getParam(line,"KH_ZCHZ"); 
		    	kh_zzkf = getParam(line,"KH_ZZKF"); 
		    	kh_kfsb = getParam(line,"KH_KFSB"); 
		    	kh_add = getParam(line,"KH_ADD"); 
		    	kh_del = getParam(line,"KH_DEL"); 
		    	
		    	kh_star_a = getParam(line,"KH_STAR_A");
		    	kh_star_b = getParam(line,"KH_STAR_B");
		    	kh_star_c = getParam(line,"KH_STAR_C");
		    	kh_star_d = getParam(line,"KH_STAR_D");
		    	
		    	kh_jxs = getParam(line,"KH_JXS");
		    	kh_jxs_1 = getParam(line,"KH_JXS_1");
		    	kh_jxs_2 = getParam(line,"KH_JXS_2");
		    	kh_jxs_3 = getParam(line,"KH_JXS_3");
		    	
		    	kh_dm = getParam(line,"KH_DM");
		    	kh_dm_a = getParam(line,"KH_DM_A");
		    	kh_dm_b = getParam(line,"KH_DM_B");
		    	kh_dm_c = getParam(line,"KH_DM_C");
		    	
		    	kh_zg = getParam(line,"KH_ZG");
		    	kh_zg_1 = getParam(line,"KH_ZG_1");
		    	kh_zg_2 = getParam(line,"KH_ZG_2");
		    	kh_zg_3 = getParam(line,"KH_ZG_3");
		    	
		    	jine = getParam(line,"JINE");		    	
		    	rwl_jine = getParam(line,"RWL_JINE");
		    	wcl_jine = getParam(line,"WCL_JINE");
		    	hbzz = getParam(line,"HBZZ");
		    	tbzz = getParam(line,"TBZZ");
		    	
		    	yxl_khs = getParam(line,"YXL_KHS");
		    	wxl_khs = getParam(line,"WXL_KHS");
		    	tjsj_khs = getParam(line,"TJSJ_KHS");
		    	max_juli = getParam(line,"MAX_JULI");
		    	pj_juli = getParam(line,"PJ_JULI");
		    	kcgg_khs = getParam(line,"KCGG_KHS");
		    	
		    	khgj_cs = getParam(line,"KHGJ_CS");
		    	dh_khs = getParam(line,"DH_KHS");
		    	dh_cs = getParam(line,"DH_CS");
		    	wcl_khs = getParam(line,"WCL_KHS");
		    	wcl_cs = getParam(line,"WCL_CS");
		    	wxl_wxx_khs = getParam(line,"WXL_WXX_KHS");
		    	
		    	HashMap<String,Object> map=new HashMap<String,Object>();
		    	
		    	map.put("XH", ""+pdrs);
		    	map.put("NAME", name);
				map.put("NAME_S", name_s);  			
				map.put("USER_LB", user_lb);  			
				map.put("KH_COUNT", kh_count); 
				map.put("KH_ZCHZ", kh_zchz);
				map.put("KH_ZZKF", kh_zzkf);
				map.put("KH_KFSB", kh_kfsb);
				map.put("KH_ADD", kh_add);
				map.put("KH_DEL", kh_del);
				
				map.put("KH_STAR_A", kh_star_a); 
				map.put("KH_STAR_B", kh_star_b); 
				map.put("KH_STAR_C", kh_star_c); 
				map.put("KH_STAR_D", kh_star_d); 
				
				map.put("KH_JXS", kh_jxs); 	
				map.put("KH_JXS_1", kh_jxs_1); 
				map.put("KH_JXS_2", kh_jxs_2); 
				map.put("KH_JXS_3", kh_jxs_3); 	
				
				map.put("KH_DM", kh_dm); 	
				map.put("KH_DM_A", kh_dm_a); 	
				map.put("KH_DM_B", kh_dm_b); 	
				map.put("KH_DM_C", kh_dm_c); 	
				
				map.put("KH_ZG", kh_zg); 	
				map.put("KH_ZG_1", kh_zg_1); 	
				map.put("KH_ZG_2", kh_zg_2); 	
				map.put("KH_ZG_3", kh_zg_3); 	
				
				map.put("JINE", jine);
				map.put("RWL_JINE", rwl_jine);				
				map.put("WCL_JINE", wcl_jine);				
				
				map.put("HBZZ", hbzz);			
				map.put("TBZZ", tbzz);
				
				map.put("YXL_KHS", yxl_khs);			
				map.put("WXL_KHS", wxl_khs);
				map.put("TJSJ_KHS", tjsj_khs);			
				map.put("MAX_JULI", max_juli);
				map.put("PJ_JULI", pj_juli);	
				map.put("KCGG_KHS",kcgg_khs);		
				
				map.put("KHGJ_CS", khgj_cs);			
				map.put("DH_KHS", dh_khs);
				map.put("DH_CS", dh_cs);			
				map.put("WCL_KHS", wcl_khs);
				map.put("WCL_CS", wcl_cs);
				
				map.put("WXL_WXX_KHS", wxl_wxx_khs);				
		    	
		    	// The same map object goes into both lists; onActivityResult copies instead of
		    	// editing, so these maps keep their original XH.
		    	rows.add(map); 
		    	filteredRows.add(map);
		    	jlts++;
		    	pdrs++;
		    }
		       
		    if (jlts <= 0) {
		    	Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
		    }
	        
	        // Given the rows list itself, not a copy, which is what lets clearRows and
	        // onActivityResult change what is displayed.
	        adapter = new RowAdapter(this,
                    rows,
                    R.layout.listview_ywy_dpbb_item,
                    new String[] {"XH","USER_LB","NAME_S","JINE","WCL_JINE"},                      
                    new int[] {R.id.XH,R.id.USER_LB,R.id.NAME_S,R.id.JINE,R.id.WCL_JINE}
            );

            listView.setAdapter(adapter);
			// Opens the per-person statistics screen for the tapped row; position indexes rows, so
			// it still finds the right person after filtering.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			      	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			      		
			      		// This local shadows the ywyName field, which keeps its value.
			      		String ywyName = (String)rows.get(position).get("NAME");
			      		String ywyName_s = (String)rows.get(position).get("NAME_S");
			      		
			            Intent intent = new Intent();
			            intent.setClass(ListView_YWY_DPBB_Activity.this, ListView_YWY_DPTJ_BB_Activity.class);
			            
			            intent.putExtra("title", title);
			            intent.putExtra("RQ", date);
			            intent.putExtra("BB_TYPE", reportType);
			            intent.putExtra("YWY_NAME", ywyName);
			            intent.putExtra("YWY_NAME_S", ywyName_s);
			            startActivity(intent);  	
			         	
			         }
			    });	  
	    
		    }
		    else {  
		    	try {
		    		showAlert(response);
		    	}
		    	catch(Exception ex) {
		    	}
		    }	    	
	    }
	    catch(Exception ex) {
	    	// Any exception while parsing or binding ends here as a toast including the exception
	    	// text.
	    	Toast.makeText(getApplicationContext(), "出现网络问题"+ex, Toast.LENGTH_LONG).show();
	    }

    }      

    /**
     * Removes from the end one row at a time, notifying the adapter after each; the adapter must
     * exist whenever rows is not empty.
     */
    private void clearRows() { 
        int count = rows.size(); 
        while(count>0){
        	rows.remove(count-1);
        	adapter.notifyDataSetChanged();
        	count = rows.size();
        }      
    } 
    
    /**
     * Runs the request on a plain background thread and reports back only through handler
     * messages, because views may be touched only on the UI thread.
     */
    protected void fetchData() {
    	progressBar.setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {
                // The session value saved in shared preferences is sent with the request; an empty
                // string is used when none was saved.
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = settings.getString("Msession", "");
                
	             // CZ, RQ, bb_type and YWY_NAME pick the report; the values are joined into the
	             // URL as they are.
	             String url = "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=TJ_YWY_ZHB&RQ="+date+"&bb_type="+reportType+"&YWY_NAME="+ywyName;
                Message msg = new Message();
                try {
                	HttpPost httpRequest = HttpUtil.getHttpPost(url);
                	response = HttpUtil.queryStringForPost(httpRequest);
                	// A null reply becomes empty so the prefix test below cannot throw and the
                	// reply is treated as code 2.
                	if (response == null) response = "";
                	if (response.startsWith("ok:")) {
                		msg.what = 1;
                	}
                	else {
                		msg.what = 2;
                	}
                }
                catch(Exception ex) {
                	msg.what = 3;
                } 
                // Exactly one message is sent per fetch, in every outcome.
                handler.sendMessage(msg);

            };
        }.start();        	
    	
    }    
    
    /**
     * Starts a new instance of this same screen for the row's NAME, so that screen fetches the
     * report for that person; title, date and report type carry over unchanged.
     */
    public void openDetail(int pos) {    	
    	String ywyName = (String)rows.get(pos).get("NAME");
    	
        Intent intent = new Intent();
        intent.setClass(ListView_YWY_DPBB_Activity.this, ListView_YWY_DPBB_Activity.class);
        
        intent.putExtra("title", title);
        intent.putExtra("RQ", date);
        intent.putExtra("BB_TYPE", reportType);
        intent.putExtra("YWY_NAME", ywyName);
        startActivity(intent);        
    }    
    
    /**
     * Binds each shown row's XH, USER_LB, NAME_S, JINE and WCL_JINE values into a fixed item
     * layout and wires its image button to openDetail.
     */
    public class RowAdapter extends BaseAdapter
    {
    	private LayoutInflater mInflater;
    	/**
    	 * The list given to the constructor, which here is the activity's rows list, so changes to
    	 * it show after notifyDataSetChanged.
    	 */
    	private ArrayList<HashMap<String,Object>> rows;
    	
    	public RowAdapter(Context context,ArrayList<HashMap<String, Object>> data,int resource,
    			String[] from,int[] to)
    	{
    		mInflater = LayoutInflater.from(context);
    		rows = data;
    	  	boolean[] done = new boolean[getCount()];   	    
    	}

    	public int getCount(){
    		return rows.size();
    	}

    	/**
    	 * Row data is not served through getItem or getItemId; getView and the click handlers read
    	 * the list directly by position.
    	 */
    	@Override
    	public Object getItem(int position){
    		return 0;
    	}

    	@Override
    	public long getItemId(int position){
    		return 0;
    	}    	

    	/**
    	 * Inflates an item view only when no recycled view is supplied; a recycled view brings its
    	 * ViewHolder in its tag, skipping the findViewById lookups.
    	 */
    	public View getView(final int position, View view, ViewGroup parent)
    	{      	    
    		ViewHolder holder = null;
    		View view1 = view;
    		if (view1 == null) {
    			holder = new ViewHolder();
    			view1 = mInflater.inflate(R.layout.listview_ywy_dpbb_item,null);
    			holder.XH = (TextView) view1.findViewById(R.id.XH);
    			holder.USER_LB = (TextView) view1.findViewById(R.id.USER_LB);
    			holder.NAME_S = (TextView) view1.findViewById(R.id.NAME_S);
    			holder.JINE = (TextView) view1.findViewById(R.id.JINE);
    			holder.WCL_JINE = (TextView) view1.findViewById(R.id.WCL_JINE);

    			holder.image_butt = (ImageButton) view1.findViewById(R.id.image_butt);
    			view1.setTag(holder);    			
    		}
    		else {
    			holder = (ViewHolder)view1.getTag();
    		}
    		holder.XH.setText((String)rows.get(position).get("XH"));
    		
    		holder.USER_LB.setText((String)rows.get(position).get("USER_LB"));
    		holder.NAME_S.setText((String)rows.get(position).get("NAME_S"));
    		holder.JINE.setText((String)rows.get(position).get("JINE"));    		
    		holder.WCL_JINE.setText((String)rows.get(position).get("WCL_JINE"));

    		// Set on every bind, because a recycled view may last have shown another position and
    		// its old listener would open the wrong person.
    		holder.image_butt.setOnClickListener(new View.OnClickListener() { 
                public void onClick(View v) { 
        			openDetail(position);
                        }
                 }); 
    		
    		return view1;
    	}

    	/**
    	 * Caches the item's child views so each row is looked up once, when its view is first
    	 * inflated.
    	 */
    	public final class ViewHolder{ 
    	    private TextView XH,USER_LB,NAME_S,JINE,WCL_JINE;
    	    private ImageButton image_butt;
    	}   

    	}    
    

    /**
     * Non-cancelable, so it closes only through its button, whose empty listener simply dismisses
     * it.
     */
    public void showAlert(String msg){

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
       	builder.setMessage(msg)
       	       .setCancelable(false)
       	       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
       	           public void onClick(DialogInterface dialog, int id) {
       	           }
       	       });
       	AlertDialog alert = builder.create();
       	alert.show();
 
    }
    
    /**
     * Returns the text after "&Name=" up to the next "&" or line end, or null when absent. The
     * leading "&" and trailing "=" stop "JINE" from matching "&RWL_JINE=" and "KH_JXS" from
     * matching "&KH_JXS_1=". For "&NAME=ab&KH_COUNT=7" and KH_COUNT, the match is at 8, the cut is
     * at 8+8+2=18 and "7" is returned.
     */
    public String getParam(String line,String Name) {    	
   		String param = "&"+Name+"=";
   		int start = line.indexOf(param);
   		if (start < 0) return null;
   		// The +2 skips the "&" and "=" around the name, leaving the value at the start.
   		line=line.substring(start+Name.length()+2);
   		int endPos = line.indexOf("&");
   		if (endPos >= 0) {
   			line = line.substring(0,endPos);
   		}
   		return line;    	
    }

	// Only flags "B" and "C" filter; a non-numeric source value always fails
	private boolean failsFilter(String filterFlag,String filterStr, String sourceValue) {
		// A null flag becomes empty, which is inactive and returns false.
		if (filterFlag == null) filterFlag="";
		// The single | evaluates both equals calls; the result matches a short-circuit or.
		if ( !(filterFlag.equals("B") | filterFlag.equals("C")) ) {
			return false;			
		}
		
		try {
			if (filterStr == null) filterStr="";	
			// An empty or non-numeric threshold throws here and the outer catch returns false, so
			// that criterion excludes nothing.
			double a = Double.parseDouble(filterStr);		
			if (sourceValue == null) sourceValue = "";			
			
			double b = 0;
			try {
				b = Double.parseDouble(sourceValue);
			}
			catch(Exception ex) {				
				return true;
			}
			
			// B needs the value strictly above the threshold: threshold 100 with value 150 gives
			// 100 >= 150 false, so it passes, while value 100 fails.
			if (filterFlag.equals("B")) {
				return a >= b;
			}
			else if (filterFlag.equals("C")) {
				// C needs the value strictly below the threshold: threshold 50 keeps 49 and
				// excludes 50.
				return a <= b;
			}
			else
			return true;
		}
		catch(Exception ex) {
			return false;
		}	
	}     

}
