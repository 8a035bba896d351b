/*
 * Shows a per-product report for one customer, fetched from the server and listed in a ListView
 * that the user can then filter. onCreate wires the buttons and calls loadData, which queries the
 * server on a worker thread, stores the reply in the shared response field and posts a status code
 * to the handler. On the UI thread, the handler then calls parseResults, which fills shownRows and
 * keeps a copy in allRows. The filter button opens another activity, and onActivityResult rebuilds
 * shownRows in place from allRows using the returned criteria.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_KH_DPBB_Activity extends Activity 
{
    private ProgressBar progressBar;
    private Handler handler;
    private TextView msgAlert;
    private ListView listView;
    /**
     * Backing list of the SimpleAdapter; it is cleared and refilled in place so the adapter, which
     * holds this same list object, sees each change.
     */
    private ArrayList<HashMap<String, Object>> shownRows = null;        // 显示的List
    /**
     * Shallow copy of the full parsed result: a separate list sharing the row maps, so clearing
     * shownRows leaves it intact as the source for every later filter pass.
     */
    private ArrayList<HashMap<String, Object>> allRows = null;    // 全部数据的备份，用于筛选
    private SimpleAdapter adapter;
    private String customerName;
    private String customerShortName;
    private String date ="";
    private String reportType = "";
    /**
     * Filled from the net_err string resource in onCreate and shown when the request throws.
     */
    String netErrorMsg = "";
    /**
     * Written by the worker thread in loadData and read on the UI thread by the handler and
     * parseResults; the write happens before the message is sent.
     */
    String response = "";

    /**
     * Runs only after data has loaded (allRows and adapter non-null); any RESULT_OK return is
     * handled, whatever the request code, and each pass starts again from allRows, so filters
     * replace rather than stack.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // RESULT_OK 用户操作成功
        if (resultCode == RESULT_OK && allRows != null && adapter != null) 
        {
            String xlFlag = data.getStringExtra("XL_FLAG");
            String jeFlag = data.getStringExtra("JE_FLAG");
            String kcgjFlag = data.getStringExtra("KCGJ_FLAG");
            String kcFlag = data.getStringExtra("KC_FLAG");
            String clFlag = data.getStringExtra("CL_FLAG");
            String xlStr = data.getStringExtra("XL_STR");
            String jeStr = data.getStringExtra("JE_STR");
            String kcgjStr = data.getStringExtra("KCGJ_STR");
            String kcStr = data.getStringExtra("KC_STR");
            String clStr = data.getStringExtra("CL_STR");
            String clGd = data.getStringExtra("CL_GD");
            String clFs = data.getStringExtra("CL_FS");
            String clWz = data.getStringExtra("CL_WZ");
            String cpxhStr = data.getStringExtra("CPXH_STR");
            // A missing search text becomes "", which turns the text test below off.
            if ( cpxhStr==null )
            {
                cpxhStr = "";
            }
            cpxhStr = cpxhStr.toUpperCase();
            
            /*** 清除原有的ListView内容 ***/
            if (shownRows != null)
            {
                // Empties the adapter's list before refilling it with the rows that pass.
                clearRows();
            }
            adapter.notifyDataSetChanged();

            int xh = 0;
            int i;
            
            for (i=0; i<allRows.size(); i++)
            {
                // Case-insensitive substring search: a row stays if either its name or its CPXH
                // contains the text, e.g. "ab" matches a name "XAB-1".
                if ( cpxhStr.length() > 0 )
                {
                    String myCP = (String) allRows.get(i).get("CP_NAME");
                    if ( myCP==null ) myCP = "";
                    
                    String myXH = (String) allRows.get(i).get("CPXH");
                    if ( myXH==null ) myXH = "";
                    
                    myCP = myCP.toUpperCase();
                    myXH = myXH.toUpperCase();
                    if ((myCP.indexOf(cpxhStr) < 0) & (myXH.indexOf(cpxhStr) < 0)) 
                    {
                        continue;
                    }
                }
                // checkFilter returns true to drop the row; the five numeric tests are ANDed,
                // since any one of them can skip the row.
                if (checkFilter(xlFlag, xlStr, (String) allRows.get(i).get("COUNT")))
                    continue;
                if (checkFilter(jeFlag, jeStr, (String) allRows.get(i).get("JINE")))
                    continue;
                if (checkFilter(kcgjFlag, kcgjStr, (String) allRows.get(i).get("KCGJ")))
                    continue;
                if (checkFilter(kcFlag, kcStr, (String) allRows.get(i).get("KC_COUNT")))
                    continue;
                if (checkFilter(clFlag, clStr, (String) allRows.get(i).get("CL_COUNT")))
                    continue;
                
                // "不限" 表示不按该项筛选
                if (clGd == null) clGd = "";
                // A missing extra becomes "", so only rows whose value equals "" (not a null
                // value) pass this test.
                if (!clGd.equals("不限") && !clGd.equals(allRows.get(i).get("CL_GD")))
                    continue;
                if (clFs == null) clFs = "";
                if (!clFs.equals("不限") && !clFs.equals(allRows.get(i).get("CL_FS")))
                    continue;
                if (clWz == null) clWz = "";
                if (!clWz.equals("不限") && !clWz.equals(allRows.get(i).get("CL_WZ")))
                    continue;
                
                // Renumbers the kept rows from 1, so XH reflects position in the filtered list
                // rather than the original one.
                xh = xh+1;

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("XH", xh+"");
                map.put("CP_NAME", allRows.get(i).get("CP_NAME"));    // 名称
                map.put("CPXH", allRows.get(i).get("CPXH"));
                map.put("TM_CODE", allRows.get(i).get("TM_CODE"));    // 条码
                map.put("COUNT", allRows.get(i).get("COUNT"));        // 销量
                map.put("JINE", allRows.get(i).get("JINE"));        // 金额
                map.put("KC_COUNT", allRows.get(i).get("KC_COUNT"));    // 库存
                map.put("KC_MIN", allRows.get(i).get("KC_MIN"));    // 警戒库存
                map.put("KCGJ", allRows.get(i).get("KCGJ"));        // 库存告警
                map.put("DUANH", allRows.get(i).get("DUANH"));        // 断货告警
                map.put("CL_COUNT", allRows.get(i).get("CL_COUNT"));    // 陈列数
                map.put("WCL", allRows.get(i).get("WCL"));
                map.put("CL_GD", allRows.get(i).get("CL_GD"));
                map.put("CL_FS", allRows.get(i).get("CL_FS"));
                map.put("CL_WZ", allRows.get(i).get("CL_WZ"));

                shownRows.add(map);
            }
            // The toast shows kept / total, e.g. "3 条 / 共 20 条" when 3 of 20 rows pass.
            adapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), 
                    xh + " 条 / 共 " + allRows.size() + " 条", Toast.LENGTH_LONG).show();
        }

    }
    
    /**
     * Reads the customer, date and report type from the starting intent, sets up the handler and
     * buttons, and starts loadData last so the handler exists before the worker thread posts to
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        config.init_zzb_sd_card_file();
        setContentView(R.layout.listview_ywy_zhbb_activity);
        config.err_program = "ListView_KH_DPBB_Activity.java";

        msgAlert = (TextView)findViewById(R.id.msg_alert);

        String title = getIntent().getStringExtra("title");
        String ywyName = getIntent().getStringExtra("YWY_NAME");
        this.customerName = getIntent().getStringExtra("KH_NAME");
        this.customerShortName = getIntent().getStringExtra("KH_NAME_S");
        this.date = getIntent().getStringExtra("RQ");
        this.reportType = getIntent().getStringExtra("BB_TYPE");
        if (this.reportType==null) this.reportType = "";
        // Report types A–D give a daily, weekly, monthly or yearly title; any other value leaves
        // the default title.
        if ( this.reportType.equals("A") )
        {
            this.setTitle(this.customerShortName + " - 单品日报");
        }
        else if (this.reportType.equals("B"))
        {
            this.setTitle(this.customerShortName + " - 单品周报");
        }
        else if (this.reportType.equals("C"))
        {
            this.setTitle(this.customerShortName + " - 单品月报");
        }
        else if (this.reportType.equals("D"))
        {
            this.setTitle(this.customerShortName + " - 单品年报");
        }
        this.netErrorMsg = getString(R.string.net_err).toString();
        
        // 转圈圈
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setVisibility(View.GONE);
        
        // 处理后台线程发来的消息
        handler = new Handler() 
        {
            // The handler is created on the UI thread in onCreate, so this runs there: 1 parses
            // and shows the data, 2 shows the server's reply text, 3 shows the network error, and
            // the spinner is hidden in every case.
            @Override
            public void handleMessage(Message msg) 
            {
                // 读取数据成功
                if (msg.what == 1) 
                {
                    /******** 显示数据 **********/
                    parseResults();
                } 
                else 
                {// 返回消息 错误
                    // A non-"ok:" reply is shown as it came from the server.
                    if (msg.what == 2) 
                    {
                        try
                        {
                            //弹出警告
                            showMessage(response);
                        }
                        catch(Exception e)
                        {}
                    } 
                    else 
                    {// 或者连接网络错误
                        if (msg.what == 3)
                        {
                            try
                            {
								showMessage( netErrorMsg );
                            }
                            catch(Exception e)
                            {}
                        }
                    }
                }
                
                // 关闭提示
                progressBar.setVisibility(View.GONE);
            }
        };

        // 系统返回按钮
        ImageButton button1 = (ImageButton) findViewById(R.id.system_back_button);
        // Back button: closes this screen.
        button1.setOnClickListener(
		    new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
            {
				// 返回操作
				finish();
			}
		});
        
        ImageButton b2 = (ImageButton) findViewById(R.id.system_wo_button);
        b2.setBackgroundResource(R.drawable.sys_sx_butt_x);
        b2.setOnClickListener(
            new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                // Opens the filter screen; its result comes back through onActivityResult.
                Intent intent = new Intent();
                intent.setClass(ListView_KH_DPBB_Activity.this,
                                ListView_KH_DPBB_select_shaixuan_tj_Activity.class);
                intent.putExtra("Operation", "筛选条件");
                intent.putExtra("KH_NAME_S", customerShortName);
                startActivityForResult(intent, 1);
            }
        });
        
        ImageButton b3 = (ImageButton) findViewById(R.id.system_xzrq_button);
        b3.setBackgroundResource(R.drawable.sys_menu_tjt_butt);
        b3.setOnClickListener(
            new View.OnClickListener()
            {
                // Works on the currently shown (filtered) rows; does nothing before data has
                // loaded.
                public void onClick(View view) {
                    // 统计图
                    if (shownRows == null) return;
                    int size = shownRows.size();
                    double[] dx = new double[size];
                    for (int i=0; i<size; i++)
                    {
                        try
                        {
                            // Amounts that are missing or not numeric count as 0.
                            dx[i] = Double.parseDouble((String) shownRows.get(i).get("JINE"));
                        }
                        catch(Exception e)
                        {
                            dx[i] = 0;
                        }
                    }
                    double[] dy = new double[size];
                    for (int i=0; i<size; i++)
                    {
                        try
                        {
                            dy[i] = Double.parseDouble((String) shownRows.get(i).get("KCGJ"));
                        }
                        catch(Exception e)
                        {
                            dy[i] = 0;
                        }
                    }
                    // Both maxima start at 0, so negative values never become the maximum and
                    // all-zero data gives 0.
                    double maxX = 0;
                    for (int i=0; i<size; i++)
                    {
                        if (dx[i] > maxX)
                            maxX = dx[i];
                    }
                    double maxY = 0;
                    for (int i=0; i<size; i++)
                    {
                        if (dy[i] > maxY)
                            maxY = dy[i];
                    }
                    // Scales the KCGJ values so their largest equals one third of the largest
                    // amount, e.g. maxX 900 and maxY 30 give a = 10, so a KCGJ of 30 becomes 300;
                    // when maxY is 0 every scaled value is 0.
                    double a = (maxY > 0) ? maxX/3/maxY : 0;
                    for (int i=0; i<size; i++)
                    {
                        dy[i] = dy[i]*a;
                    }
                    // The toast reports how many rows are shown now, not the full total.
                    String msg = "共 "+size+" 个单品";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    
                }
            }
        );

        ImageButton b4 = (ImageButton) findViewById(R.id.system_help_button);
        b4.setOnClickListener(
            new View.OnClickListener() {
                
                public void onClick(View view) 
                {
                    // Help dialog built from a separate layout with two text areas; its OK button
                    // only closes the dialog.
                    LayoutInflater inflater = LayoutInflater.from(ListView_KH_DPBB_Activity.this);
                    View v2 = inflater.inflate(R.layout.help_dialog_msg, null);
                    
                    TextView text = (TextView)v2.findViewById(R.id.sys_help_msg1);
                    text.setText("       本功查看指定客户的单品信息。\n"
                            +"       ●点击”筛选“按钮，筛选记录，只显示如”陈列高度很差“的记录。");
                    TextView text2 = (TextView)v2.findViewById(R.id.sys_help_msg2);
                    text2.setText("       说明：\n"
                            +"       ●“销量”、“金额”是该客户本品销售数据；\n"
                            +"       ●“库存”、“陈列数”：是当前或期末数量；\n"
                            +"       ●“警戒库存”事先设定的该客户本品最低库存；\n"
                            +"       ●“库存告警”期内告警次数；\n"
                            +"       ●“断货告警”期内断货（库存为0）的次数；\n"
                            +"       ●“陈列告警”期内陈列为0的次数。");
                    new AlertDialog.Builder(ListView_KH_DPBB_Activity.this)
                      .setTitle("帮助信息")
                      .setView(v2)
                      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,
                                  int whichButton) {
                          }
                      })
                      .create().show();
                }
            }
        );

        // 装载数据
        loadData();
    }
    
    /**
     * 用户按下返回键调用的方法.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // A back press with repeat count 0 closes the screen; returning false still leaves the key
        // event unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
        {
            finish();
        }
        return false;
    }

    /**
     * 解析查询的结果.
     */
    private void parseResults() 
    {
    	// 清除原有的ListView内容
        if (shownRows != null)
        {
            // Also called when shownRows already holds rows, in which case the adapter must exist
            // for clearRows.
            clearRows();
        }
        int i = 0;
        
        try
        {
        	// Only a reply starting with "ok:" is parsed; anything else is shown to the user as
        	// text.
        	if (response.startsWith("ok:")) 
        	{// 如果查询数据成功，则填入ListView
        		// One product per line; each line carries "&KEY=value" pairs that getParam
        		// extracts.
        		StringTokenizer tk = new StringTokenizer(response,"\n");
        		
        		/*** 定义填充数据的ListView ***/
        		listView = (ListView) findViewById(R.id.ListView01);
            	shownRows = new ArrayList<HashMap<String, Object>>();
        		int xh = 0;    // 序号
        		
        		while (tk.hasMoreTokens()) 
            	{
        			// 1) 取出每行的数据
        			String res_line = tk.nextToken();
        			
        			// Lines under 20 characters are skipped, so a first line holding just "ok:" (3
        			// characters) never becomes a row.
        			if (res_line.length() < 20) 
        			{// 不是正常的行，直接跳过
        				continue;
        			}
        			
        			// 单品名称
        			String cp_Name = "";
        			// Keys absent from a line give null, which is stored as is and shown empty.
        			cp_Name = getParam(res_line, "NAME");
        			String cp_ID = "";
        			cp_ID = getParam(res_line, "XH");
        			// 条码
        			String cp_tm = "";
        			cp_tm = getParam(res_line, "TM_CODE");
        			// 数量
        			String cp_count = "";
        			cp_count = getParam(res_line, "COUNT");
        			// 金额
        			String cp_je = "";
        			cp_je = getParam(res_line, "JINE");
        			// 库存
        			String cp_kc = "";
        			cp_kc = getParam(res_line, "KC_COUNT");
        			// 警戒库存
        			String cp_kcmin = "";
        			cp_kcmin = getParam(res_line, "KC_MIN");
        			// 库存告警
        			String cp_kcgj = "";
        			cp_kcgj = getParam(res_line, "KCGJ");
        			// 断货告警
        			String cp_duanh = "";
        			cp_duanh = getParam(res_line, "DUANH");
        			// 陈列数
        			String cp_clCount = "";
        			cp_clCount = getParam(res_line, "CL_COUNT");
        			String cp_wcl = "";
        			cp_wcl = getParam(res_line, "WCL");
        			String cp_clgd = "";
        			cp_clgd = getParam(res_line, "CL_GD");
        			String cp_clfs = "";
        			cp_clfs = getParam(res_line, "CL_FS");
        			String cp_clwz = "";
        			cp_clwz = getParam(res_line, "CL_WZ");
        			
        			// 2） 放入List中
                	HashMap<String, Object> map = new HashMap<String, Object>();
                	// XH is the 1-based order in the reply, assigned before any filtering.
                	map.put("XH", ""+(++xh));
                	map.put("CP_NAME", cp_Name);    // 名称
                	map.put("CPXH", cp_ID);
                	map.put("TM_CODE", cp_tm);    // 条码
                	map.put("COUNT", cp_count);        // 销量
                	map.put("JINE", cp_je);        // 金额
                	map.put("KC_COUNT", cp_kc);    // 库存
                	map.put("KC_MIN", cp_kcmin);    // 警戒库存
                	map.put("KCGJ", cp_kcgj);    // 库存告警
                	map.put("DUANH", cp_duanh);    // 断货告警
                	map.put("CL_COUNT", cp_clCount);    // 陈列数
                	map.put("WCL", cp_wcl);
                	map.put("CL_GD", cp_clgd);
                	map.put("CL_FS", cp_clfs);
                	map.put("CL_WZ", cp_clwz);
                	
                	// 4) 填入ListView中
                	shownRows.add(map);
                	++i;
            	}
            	
            	/*** 保存筛选数据 ****/
            	allRows = new ArrayList<HashMap<String, Object>>();
        		// ArrayList.clone gives a new list holding the same map objects, so later clears
        		// of shownRows do not empty allRows.
        		allRows = ((ArrayList<HashMap<String, Object>>) shownRows.clone());
            	
            	// 2) 无记录？
            	if (i<=0) 
            	{
        			// An empty result still gets an adapter below, so filtering later works on an
        			// empty list.
        			Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
            	}
            
            	// 3) 填入ListView中
                adapter = new SimpleAdapter(this, shownRows, 
                		R.layout.listview_kh_dpbb_item,
                		new String[] { "XH", "CPXH","CP_NAME","TM_CODE", "COUNT", "JINE","KC_COUNT","KC_MIN","KCGJ","DUANH","CL_COUNT","WCL","CL_GD","CL_FS","CL_WZ" }, 
                		new int[] { R.id.XH, R.id.CPXH, 
                		R.id.CP_NAME, R.id.TM_CODE, R.id.COUNT, R.id.JINE, R.id.KC_COUNT, R.id.KC_MIN, R.id.KCGJ, R.id.DUANH, R.id.CL_COUNT, R.id.WCL, R.id.CL_GD, R.id.CL_FS, R.id.CL_WZ,});
                
                // The adapter is bound to shownRows, which is why later filter passes must modify
                // that list rather than replace it.
                listView.setAdapter(adapter);
                
                /*** 填充结束 ***/
        	} 
        	else 
        	{
            	// 1) 弹出错误
            	try
            	{
            		showMessage(response);
            	}
            	catch(Exception e)
            	{}
        	}
        }
        catch(Exception e)
        {
        	// Any exception while parsing or binding is reported as a network problem.
        	Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
        }
    }
    
    // 清除原有的ListView内容 
    private void clearRows()
    {
        // Removes rows from the end one at a time, notifying the adapter after each removal, until
        // the list is empty; needs a non-null adapter whenever the list has rows.
        int k = shownRows.size();
        while (k>0)
        {
            shownRows.remove(k-1);
            adapter.notifyDataSetChanged();
            k = shownRows.size();
        }
    }

    // 获取数据
    protected void loadData() 
    {
    	// 转圈圈开始        
    	progressBar.setVisibility(View.VISIBLE);

        // 1. 发起线程，获取信息
        new Thread() 
        {
    	    // Runs off the UI thread; it must not touch views, so it only writes response and
    	    // posts a status code 1, 2 or 3 to the handler.
    	    public void run() 
    	    {
    	    	// 1) 初始化变量  
            	String MsessionId = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
            	
    	    	// Date, report type and customer name are URL-encoded; the session id from shared
    	    	// preferences is appended unencoded.
    	    	String strURL = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession=" 
                           + MsessionId + "&CZ=TJ_KH_DPB"
                           + "&RQ=" + encodeParam(date)
                           + "&bb_type=" + encodeParam(reportType)
                           + "&KH_NAME=" + encodeParam(customerName);

    	    	Message msg = new Message();
    	    	try 
                {
    	    		// 2.1) 连接Post方式
    	    		HttpPost httppost = HttpUtil.getHttpPost(strURL);
    	    		
    				// 2.2) http请求接收到的回应.
    	    		response = HttpUtil.queryStringForPost(httppost);
    	    		// A null reply is treated as "", which then counts as an error reply (code 2).
    	    		if( response==null )
    	    		{
    	    			response = "";
    	    		}
    	    		
    	    		// 显示结果
    	    		if (response.startsWith("ok:")) 
                    {
    	    			// Code 1 tells the handler to call parseResults, which checks the same
    	    			// "ok:" prefix again.
    	    			msg.what = 1;
    	    		} 
                    else 
                    {
    	    			msg.what = 2;
    	    		}
    				
    			} 
                catch (Exception e) 
                {// 联网错误
    	    		msg.what = 3;
    			}
    	    	// 2.3) 发送消息给主线程
    	    	handler.sendMessage(msg);
    	    }
    	}.start();
    }
    
    // URL 参数编码
    private static String encodeParam(String value)
    {
        try
        {
            // String.valueOf turns a null argument into the text "null", which is then encoded and
            // sent as is.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // On an encoding failure the parameter is sent as an empty value.
            return "";
        }
    }
    
    // 弹出错误对话框
    public void showMessage(String message) 
    {
        // The dialog cannot be cancelled with the back key; the user must press 确定 to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
               .setCancelable(false)
               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) 
                   {// do nothing
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    // 获取参数
    public String getParam(String line, String paramName)
    {
    	int idx = 0;
    	// Matching includes the leading "&" and trailing "=", so searching NAME does not hit
    	// KH_NAME, and a key at the very start of a line without "&" is not found.
    	idx = line.indexOf("&"+paramName+"=");
    	if (idx < 0)
    	{
    		return null;
    	}
    	
    	// 1) 去除参数名称
    	String tmp = "";
    	// Skips the key plus its "&" and "=" (length + 2), e.g. "a&COUNT=12&JINE=30" with COUNT
    	// leaves "12&JINE=30".
    	tmp = line.substring(idx+paramName.length()+2);
    	
    	// 2) 参数数值
    	idx = tmp.indexOf("&");
    	// The value ends at the next "&", giving "12" above; the last key on a line runs to the
    	// end of the line.
    	if (idx >= 0)
    	{
    		tmp = tmp.substring(0, idx);
    	}
    	return tmp;
    }
    
    // 筛选数据判断，返回 true 表示该记录被过滤掉
    private boolean checkFilter(String xlFlag, String xlStr, String rowValue)
    {
    	// 1) 初始化
    	if (xlFlag == null) xlFlag = "";
    	// Only flags B (greater than) and C (less than) filter; any other flag, including null,
    	// keeps the row.
    	if ( !(
    		      (xlFlag.equals("B"))  // 大于
    		    | (xlFlag.equals("C"))  // 小于
    		  )
    	   ) 
    	{// 返回去
    		return false;
    	}
    	
    	// 2) 判断数据
    	Double t1, t2;
    	String value;
    	try
    	{
    		// An empty or non-numeric threshold throws here, so that criterion is ignored and the
    		// row is kept.
    		t1 = Double.parseDouble( (xlStr==null)?"":xlStr );
    		value = (rowValue==null)?"":rowValue;
    	}
    	catch(Exception e)
    	{
    		return false;
    	}
    	try
    	{
    		t2 = Double.parseDouble( value );
    	}
    	catch(Exception e)
    	{
    		// With a valid threshold, a row whose value is missing or not numeric is dropped.
    		return true;
    	}
    	
    	// 3）判断Flag
    	if (xlFlag.equals("B"))
    	{// 大于
    		// B drops rows whose value is at or below the threshold, keeping only greater values,
    		// e.g. threshold 10: row 15 kept, rows 10 and 8 dropped.
    		return t1 >= t2;
    	}
    	else if (xlFlag.equals("C"))
    	{// 小于
    		// C drops rows at or above the threshold, keeping only smaller values, e.g. threshold
    		// 10: row 8 kept, row 10 dropped.
    		return t1 <= t2;
    	}
    	return true;
    }    
}
