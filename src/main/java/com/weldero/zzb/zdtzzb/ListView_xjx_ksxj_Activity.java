/*
 * Shows the inspection items of one inspection point for a date, lets the user filter them, scan a
 * code into the filter, and open an item to record a result. onCreate wires the views and ends by
 * calling fetchList, whose worker thread stores the server reply in the shared response field and
 * posts a code to handler; on success handler calls parseResponse, which fills allItems and then
 * calls applyFilter. applyFilter copies the matching rows into filteredItems and builds a new
 * adapter over them. Child screens started from openDetail, openAddActivity or the scan button
 * report back through onActivityResult, which patches allItems and runs applyFilter again.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

/**
 * @描述：巡检单列表显示与处理页
 */
public class ListView_xjx_ksxj_Activity extends Activity {

    /*全局变量*/
    public static String scannedCode;
    /**
     * Filter text box; any text change, including the setText calls in onActivityResult, re-runs
     * applyFilter through its TextWatcher.
     */
    EditText filterEdit;
    /**
     * Looked up in parseResponse, not in onCreate; applyFilter only reaches it after allItems is
     * set, which happens after this lookup.
     */
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Created in onCreate before fetchList starts its thread, which needs it to post the result to
     * the UI thread.
     */
    private Handler handler;
    /**
     * Replaced with a new SimpleAdapter on every applyFilter call, always bound to the current
     * filteredItems list.
     */
    private SimpleAdapter adapter;
    private TextView msgView;
    /**
     * Master list of row maps, one per item; each map's TITLE, ZJ_XJ, BCXJ and XJX_ZD1 values feed
     * the list row, the rest feed filtering and child screens.
     */
    private ArrayList<HashMap<String, Object>> allItems = null; // 所有记录
    /**
     * Holds the same map objects as allItems, not copies, so a put on a filtered row also changes
     * the master row; list positions handed to child screens index this list.
     */
    private ArrayList<HashMap<String, Object>> filteredItems = null; // 过滤后显示的
    private String formType = ""; // 页面标题前缀
    private String salesmanName = ""; // 巡检业务员名称
    private String xjdCode = ""; // 巡检点编码
    private String xjdName = ""; // 巡检点名称
    String date = ""; // 巡检单日期
    String distance = ""; // 离巡检点距离
    Button scanButton; // 扫描按钮
    /**
     * Set to 1 when the scan button is pressed and back to 0 when a scan result arrives.
     */
    int scanPending = 0; // 是否正在扫码中
    String networkErrorMsg = ""; // 网络通讯异常提示
    /**
     * Written by the fetchList worker thread and read on the UI thread by handler and
     * parseResponse.
     */
    String response = ""; // 服务器响应内容
    String itemLabel = ""; // 巡检项（采集项）标签称谓
    String xjdLabel = ""; // 巡检点标签称谓
    /**
     * Toggled between 0 and 1 by the hidden button; when 1 and the filter text is empty, rows with
     * a non-empty BCXJ are left out.
     */
    int hideChecked = 0; // 隐藏本次巡检勾选状态

    /*点击扫描查询二维码*/
    public final View.OnClickListener scanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Marks a scan as in progress; onActivityResult clears it when request code 0 comes
            // back with RESULT_OK.
            scanPending = 1;
            try {
                // hasScanner returns false, so the else branch is the one taken.
                if (hasScanner()) {
                    Intent intent = new Intent();
                    intent.setClass(ListView_xjx_ksxj_Activity.this.getApplicationContext(), DOWNLOAD_TMSM_Program_Activity.class);
                    startActivity(intent); // 打开扫描程序下载页面
                } else {
                    //自动调用标准二维码识别程序
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    // Request code 0 is what onActivityResult uses to tell a scan result from a
                    // child-screen result.
                    startActivityForResult(intent, 0);
                }
            } catch (Exception e) {/*避免无扫描程序异常闪退*/
                Intent intent = new Intent();
                intent.setClass(ListView_xjx_ksxj_Activity.this.getApplicationContext(), DOWNLOAD_TMSM_Program_Activity.class);
                startActivity(intent); // 打开扫描程序下载页面
            }
        }
    };

    /*自定义函数*/
    // 清除过滤后显示的列表
    private void clearFiltered() {
        // Nothing to clear before the first list has been built.
        if (filteredItems == null) {
            return;
        }
        int len = filteredItems.size();
        // Removes from the end so no element shifts, notifying the adapter after each removal.
        while (len > 0) {
            filteredItems.remove(len - 1);
            adapter.notifyDataSetChanged();
            len = filteredItems.size();
        }
    }

    /*执行网络通讯，获取巡检单明细*/
    private void fetchList() {
        // Hidden again by handler once any result code is handled.
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                // The session token saved in shared preferences is sent as the Msession query
                // parameter.
                SharedPreferences settings = config.context.getSharedPreferences(
                        "SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = settings.getString("Msession", "");

                // Asks the server for the item list (CZ=XJX_LIST) of point xjdCode on the date
                // taken from the RQ extra.
                String URL = "http://" + config.ZDT_SERVER + "/zdt/zzb_ml2.jsp?Msession=" + Msession
                        + "&CZ=XJX_LIST&XJD_NAME=" + xjdCode
                        + "&RQ=" + date;

                Message m = new Message();
                try {
                    HttpPost httppost = HttpUtil.getHttpPost(URL);
                    // A null reply is turned into an empty string so the prefix check below cannot
                    // throw and the reply falls into the failure code.
                    response = HttpUtil.queryStringForPost(httppost);
                    if (response == null) {
                        response = "";
                    }
                    // Only replies beginning with "ok:" count as success; any other text is later
                    // shown as-is in a dialog by handler.
                    if (response.startsWith("ok:")) {
                        m.what = 1; // 成功
                    } else {
                        m.what = 2; // 失败
                    }
                } catch (Exception e) {
                    // Any exception during the request is reported as code 3, which shows the
                    // net_err string resource.
                    m.what = 3;// 通讯异常
                }
                // 返回值发给 handler，把 m 转入 handleMessage(Message msg) 方法
                handler.sendMessage(m);
            }
        }.start();
    }

    /*
     * onActivityResult接收子Activity返回的值
     * 	 1、接收扫描返回值，显示查询结果；
     *   2、接收采集项返回值，处理列表更新；
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String scanResult = ""; // 扫码程序返回：扫描结果
        String CZ = ""; // 操作码
        String XGZJGuid = ""; // 条目rowid
        String REGION_CODE;
        String REGION_NAME;
        String OBJ_LB;
        String XH_CODE;
        String XH_NAME;
        int position = 0;

        // Cancelled or failed child results are ignored, so neither the list nor the filter
        // changes.
        if (resultCode == RESULT_OK) {
            // 处理扫描结果
            if (requestCode == 0) {
                scanPending = 0;
                // The scanned text goes into the filter box, so the TextWatcher filters the list
                // to the scanned code.
                scanResult = intent.getStringExtra("SCAN_RESULT");
                intent.getStringExtra("SCAN_RESULT_FORMAT");
                scannedCode = scanResult;
                filterEdit.setText(scanResult);
                // Returns early, so the applyFilter at the end of this method does not run for
                // scans; the filter-box change already triggers it.
                return;
            }
            // 子窗口数据引起的返回
            CZ = intent.getStringExtra("CZ");
            // The child screen returns its own CZ value; a missing CZ extra would make equals
            // throw here.
            if (CZ.equals("XJ_XJX_SUBMIT")) { // 某个巡检项巡检结果勾选后，填写提交的返回
                // The returned position is the index into filteredItems that openDetail sent out.
                position = Integer.parseInt(intent.getStringExtra("position"));
                String ZT = intent.getStringExtra("ZT");
                String WT_MSG = intent.getStringExtra("BZ");

                filteredItems.get(position).put("ZJ_XJ", ""); // 勾选后，更新提交日期显示
                filteredItems.get(position).put("ZT", ZT); // 勾选后，更新提交状态显示
                filteredItems.get(position).put("WT_MSG", WT_MSG); // 勾选后，更新提交状态显示
                if (ZT == null) {
                    ZT = "";
                }
                String BC_ZT = ""; // 本次提交后状态
                // ZT "0" means normal; for example ZT "0" and BZ "leak" give "本次：正常      leak",
                // any other ZT gives "本次：x      leak".
                if (ZT.equals("0")) {
                    BC_ZT = "本次：正常" + "      " + WT_MSG;
                } else {
                    BC_ZT = "本次：x" + "      " + WT_MSG;
                }
                filteredItems.get(position).put("BCXJ", BC_ZT); // 提交后显示本次提交的巡检结果
                // The item code is used to find the same row in allItems, matching on the first
                // equal NAME.
                String JL_XJX_NAME = (String) filteredItems.get(position)
                        .get("NAME").toString();
                // 更新初始化数据，以备filter过滤后再次显示，否则刚提交的巡检单项显示即不准确
                for (position = 0; position < allItems.size(); position++) {
                    String allXjxName = allItems.get(position).get("NAME")
                            .toString();
                    if (JL_XJX_NAME.equals(allXjxName)) {
                        allItems.get(position).put("ZJ_XJ", "");
                        allItems.get(position).put("ZT", ZT);
                        allItems.get(position).put("WT_MSG", WT_MSG);
                        allItems.get(position).put("BCXJ", BC_ZT);
                        break;
                    }
                }

                // 通知数据改变
                adapter.notifyDataSetChanged();
            } else if (CZ.startsWith("EDIT_")) { // 填写界面编辑修改后的返回，修改为最新
                // 获取位置
                position = allItems.indexOf(filteredItems.get(Integer.parseInt(intent.getStringExtra("position"))));
                // 重建列表项
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The replacement map is rebuilt mostly from the returned extras, keeping ZC_D,
                // ZJ_D, XH, BCXJ, ZT and WT_MSG from the old row so numbering and this session's
                // result are not lost.
                map.put("ItemImage", R.drawable.red_dian_7);// 图像资源的ID

                XGZJGuid = intent.getStringExtra("rowid");
                map.put("rowid", XGZJGuid);

                REGION_CODE = intent.getStringExtra("NAME");
                map.put("NAME", REGION_CODE);

                REGION_NAME = intent.getStringExtra("NAME_S");
                map.put("NAME_S", REGION_NAME);

                OBJ_LB = intent.getStringExtra("XG_FLAG");
                map.put("XG_FLAG", OBJ_LB);

                XH_CODE = intent.getStringExtra("TM");
                map.put("TM", XH_CODE);

                XH_NAME = intent.getStringExtra("RFID");
                map.put("RFID", XH_NAME);

                OBJ_LB = intent.getStringExtra("OBJ_LB");
                map.put("OBJ_LB", OBJ_LB);

                OBJ_LB = intent.getStringExtra("OBJ_JB");
                map.put("OBJ_JB", OBJ_LB);

                OBJ_LB = allItems.get(position).get("ZC_D").toString();
                map.put("ZC_D", OBJ_LB);

                OBJ_LB = allItems.get(position).get("ZJ_D").toString();
                map.put("ZJ_D", OBJ_LB);

                map.put("YWY_NAME", salesmanName);

                XH_NAME = intent.getStringExtra("XJX_ZD1");
                map.put("XJX_ZD1", XH_NAME);

                XH_NAME = intent.getStringExtra("XJX_ZD2");
                map.put("XJX_ZD2", XH_NAME);

                XH_NAME = intent.getStringExtra("XJX_ZD3");
                map.put("XJX_ZD3", XH_NAME);

                XH_NAME = intent.getStringExtra("XJX_ZD4");
                map.put("XJX_ZD4", XH_NAME);

                XH_NAME = intent.getStringExtra("XJX_ZD5");
                map.put("XJX_ZD5", XH_NAME);

                XH_NAME = intent.getStringExtra("XJX_BZ");
                map.put("XJX_BZ", XH_NAME);

                XH_CODE = allItems.get(position).get("XH").toString();
                REGION_CODE = intent.getStringExtra("OBJ_LB");
                REGION_NAME = intent.getStringExtra("NAME_S");
                OBJ_LB = allItems.get(position).get("ZC_D").toString();

                // For example XH "3", OBJ_LB "Valve", NAME_S "Pump" and ZC_D "Z" give the title "3
                // - Valve - Pump - Z".
                XH_NAME = XH_CODE + " - " + REGION_CODE + " - " + REGION_NAME + " - " + OBJ_LB;
                map.put("TITLE", XH_NAME);

                OBJ_LB = allItems.get(position).get("ZJ_D").toString();
                // Unlike parseResponse, this line shows the salesman name, which onCreate sets to
                // an empty string.
                XH_NAME = "最近巡检： " + OBJ_LB + " - " + salesmanName;
                map.put("ZJ_XJ", XH_NAME);

                OBJ_LB = allItems.get(position).get("XH").toString();
                map.put("XH", "" + OBJ_LB);
                map.put("BCXJ", allItems.get(position).get("BCXJ"));
                map.put("ZT", allItems.get(position).get("ZT"));
                map.put("WT_MSG", allItems.get(position).get("WT_MSG"));

                // Removing then inserting at the same index replaces the row in place, so the
                // order of the list is kept.
                allItems.remove(position); // 从原位置移除
                adapter.notifyDataSetChanged();
                allItems.add(position, map); // 插到原位置，再加进去（加进去后原位置条目随之后移）
                adapter.notifyDataSetChanged();
            } else if (CZ.startsWith("ADD_")) { // 新增一条后的返回
                // 新建列表项
                HashMap<String, Object> map = new HashMap<String, Object>();
                // A new row gets empty ZC_D, ZJ_D and BCXJ because the server has no history for
                // it yet.
                map.put("ItemImage", R.drawable.red_dian_7);// 图像资源的ID

                XGZJGuid = intent.getStringExtra("rowid");
                map.put("rowid", XGZJGuid);

                REGION_CODE = intent.getStringExtra("NAME");
                map.put("NAME", REGION_CODE);

                REGION_NAME = intent.getStringExtra("NAME_S");
                map.put("NAME_S", REGION_NAME);

                OBJ_LB = intent.getStringExtra("XG_FLAG");
                map.put("XG_FLAG", OBJ_LB);

                XH_CODE = intent.getStringExtra("TM");
                map.put("TM", XH_CODE);

                XH_NAME = intent.getStringExtra("RFID");
                map.put("RFID", XH_NAME);

                OBJ_LB = intent.getStringExtra("OBJ_LB");
                map.put("OBJ_LB", OBJ_LB);

                OBJ_LB = intent.getStringExtra("OBJ_JB");
                map.put("OBJ_JB", OBJ_LB);

                OBJ_LB = "";
                map.put("ZC_D", OBJ_LB);

                OBJ_LB = "";
                map.put("ZJ_D", OBJ_LB);

                map.put("YWY_NAME", salesmanName);

                XH_NAME = intent.getStringExtra("XJX_ZD1");
                map.put("XJX_ZD1", XH_NAME);

                XH_NAME = intent.getStringExtra("XJX_ZD2");
                map.put("XJX_ZD2", XH_NAME);

                XH_NAME = intent.getStringExtra("XJX_ZD3");
                map.put("XJX_ZD3", XH_NAME);

                XH_NAME = intent.getStringExtra("XJX_ZD4");
                map.put("XJX_ZD4", XH_NAME);

                XH_NAME = intent.getStringExtra("XJX_ZD5");
                map.put("XJX_ZD5", XH_NAME);

                XH_NAME = intent.getStringExtra("XJX_BZ");
                map.put("XJX_BZ", XH_NAME);

                OBJ_LB = "";
                map.put("BCXJ", OBJ_LB); // 提交后显示本次提交的巡检结果
                map.put("ZT", ""); // a new item has no result yet; openDetail reads both
                map.put("WT_MSG", "");

                // The new row is numbered after the current count; with 5 items it gets XH "6" and
                // a title such as "6 - Valve - Pump".
                OBJ_LB = "" + (allItems.size() + 1);
                REGION_CODE = intent.getStringExtra("OBJ_LB");
                REGION_NAME = intent.getStringExtra("NAME_S");

                XH_NAME = OBJ_LB + " - " + REGION_CODE + " - " + REGION_NAME;
                map.put("TITLE", XH_NAME);

                XH_NAME = "最近巡检： " + " -  - ";
                map.put("ZJ_XJ", XH_NAME);

                map.put("XH", "" + OBJ_LB);

                // Appended at the end of allItems, matching the number just assigned.
                allItems.add(map);
                adapter.notifyDataSetChanged();

                // Clearing the filter makes the new row visible; the TextWatcher and the
                // applyFilter below both rebuild the list.
                filterEdit.setText("");
            } else if (CZ.startsWith("DEL_")) { // 删除一条后的返回
                // 获取位置
                position = allItems.indexOf(filteredItems.get(Integer.parseInt(intent.getStringExtra("position"))));
                allItems.remove(position);
                adapter.notifyDataSetChanged();
            }
            // Rebuilds filteredItems and the adapter so the display matches the updated allItems.
            applyFilter(); // 再次过滤显示
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before config.context is used for shared preferences just below.
        config.init_zzb_sd_card_file(); // 初始化配置

        setContentView(R.layout.xjx_listview_activity);

        // 读取标签名称称谓
        SharedPreferences settings = config.context.getSharedPreferences(
                "SETTING_PREF", Context.MODE_MULTI_PROCESS);
        // Display names for an inspection item and an inspection point, used in the help text and
        // in the empty-list message.
        itemLabel = settings.getString("XJXMC", "");
        xjdLabel = settings.getString("XJDMC", "");

        config.err_program = "ListView_xjx_ksxj_Activity.java";

        // The form extra becomes the title prefix once the list is loaded.
        formType = getIntent().getStringExtra("form");
        xjdCode = getIntent().getStringExtra("xjd_code");
        xjdName = getIntent().getStringExtra("xjd_name");
        setTitle("巡检>点选开始");

        msgView = (TextView) findViewById(R.id.msg_alert);
        // Kept as text and parsed to an int each time a row is tapped, to check the distance
        // limit.
        distance = getIntent().getStringExtra("jl_xjd"); // 上一页面传入的距离值

        networkErrorMsg = this.getString(R.string.net_err).toString();

        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setVisibility(View.GONE);

        date = getIntent().getStringExtra("RQ"); // 上一页面传入的日期

        // 创建handler接口，处理解析后的请求信息
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Codes match those set in fetchList: 1 success, 2 server refusal, 3 network
                // error; 0 closes the page.
                switch (msg.what) {
                    case 1: // 成功
                        parseResponse(); // 处理服务器返回的数据
                        break;
                    case 2: // 失败
                        try {
                            // The server's refusal text is shown unchanged in a dialog.
                            showMessage(response);
                        } catch (Exception e) {
                        }
                        break;
                    case 0: // finish 页面
                        ListView_xjx_ksxj_Activity.this.finish();
                        break;
                    case 3:
                        try {
                            showMessage(networkErrorMsg);
                        } catch (Exception e) {
                        }
                        break;
                }
                progressBar.setVisibility(View.GONE);
            }
        };


        // 搜索条件框
        filterEdit = (EditText) findViewById(R.id.sx_str);
        filterEdit.setHint("筛选：名称、条码等");
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Exceptions during filtering are swallowed so typing cannot crash the screen.
                    applyFilter();
                } catch (Exception ex) {
                }
            }
        });

        scanButton = (Button) findViewById(R.id.sm_butt);
        scanButton.setOnClickListener(scanClickListener);

        Button hidden_butt = (Button) findViewById(R.id.hidden_butt);
        hidden_butt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press flips the hide flag and uses the hint to show which mode is active.
                if (hideChecked == 0) {
                    hideChecked = 1;
                    filterEdit.setHint("隐藏本次已检项");
                } else {
                    hideChecked = 0;
                    filterEdit.setHint("筛选：名称、条码等");
                }

                // Re-filters at once so the toggle takes effect without new input.
                applyFilter();
            }
        });


        // 注册返回事件
        ImageButton back_button = (ImageButton) this
                .findViewById(R.id.system_back_button);
        back_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ListView_xjx_ksxj_Activity.this.finish();
            }
        });

        // 注册新增按钮事件
        ImageButton gywm_button = (ImageButton) this.findViewById(R.id.system_wo_button);
        // The shared footer button is reused here as the add button by swapping its background.
        gywm_button.setBackgroundResource(R.drawable.system_xinzeng_button);

        gywm_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openAddActivity();
            }
        });

        // 注册帮助按钮事件
        ImageButton help_button = (ImageButton) this.findViewById(R.id.system_help_button);
        help_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                LayoutInflater factory = LayoutInflater
                        .from(ListView_xjx_ksxj_Activity.this);
                final View textEntryView = factory.inflate(
                        R.layout.help_dialog_msg, null);
                TextView msgtv = (TextView) textEntryView
                        .findViewById(R.id.sys_help_msg1);
                // The help text is built from the label names read from preferences in onCreate.
                msgtv.setText("       本功能列出一个" + xjdLabel + "的" + itemLabel + "，点击一个" + itemLabel + "即可填写此" + itemLabel + "的巡检记录。");
                msgtv = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
                msgtv.setText("       操作提示：\n       ●暂无。");

                AlertDialog dlg = new AlertDialog.Builder(ListView_xjx_ksxj_Activity.this).setTitle("帮助信息")
                        .setView(textEntryView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                dlg.show();

            }
        });

        // Cleared before loading; rows rebuilt by the EDIT_ branch of onActivityResult show this
        // value.
        salesmanName = "";

        // Runs last, after handler, the filter box and all buttons exist, because the reply drives
        // all of them.
        fetchList();// 获取巡检项目列表
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event closes the page; held-key repeats are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            ListView_xjx_ksxj_Activity.this.finish();
        }

        // Returning false leaves the key event unconsumed.
        return false;
    }

    private boolean hasScanner() {
        return false;
    }

    /*
     * 解析服务器返回数据并显示
     */
    private void parseResponse() {
        // Empties the old list in place before a reload replaces it.
        if (allItems != null) {
            clearAll();
        }
        StringTokenizer st;
        String YHBM; // 序号

        try {
            // Checked again here; a non-"ok:" reply is shown as a toast and the list is left as it
            // was.
            if (!response.startsWith("ok:")) {
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                return;
            }

            // The reply is split into lines, and only lines containing "&NAME=" become rows, so
            // the leading "ok:" header and other lines are skipped.
            st = new StringTokenizer(response, "\n");
            listView = (ListView) findViewById(R.id.ListView01); // 列表区
            allItems = new ArrayList<HashMap<String, Object>>();
            // COUNT numbers the rows from 1 in reply order and ends up as the total shown in the
            // title.
            int COUNT = 0; // 巡检项计数

            while (st.hasMoreTokens()) {
                String dataRow = st.nextToken();
                if (dataRow.indexOf("&NAME=") >= 0) {
                    String XROWID = extractParam(dataRow, "XROWID");
                    String NAME = extractParam(dataRow, "NAME");
                    String NAME_S = extractParam(dataRow, "NAME_S");
                    String XG_FLAG = extractParam(dataRow, "XG_FLAG");
                    String TM = extractParam(dataRow, "TM");
                    String RFID = extractParam(dataRow, "RFID");
                    String OBJ_LB = extractParam(dataRow, "OBJ_LB");
                    String OBJ_JB = extractParam(dataRow, "OBJ_JB");
                    String ZC_D = extractParam(dataRow, "ZC_D");
                    String ZJ_D = extractParam(dataRow, "ZJ_D");
                    String YWY_NAME = extractParam(dataRow, "YWY_NAME");
                    extractParam(dataRow, "XJ_JIEGUO");
                    String XJX_ZD1 = extractParam(dataRow, "XJX_ZD1");
                    String XJX_ZD2 = extractParam(dataRow, "XJX_ZD2");
                    String XJX_ZD3 = extractParam(dataRow, "XJX_ZD3");
                    String XJX_ZD4 = extractParam(dataRow, "XJX_ZD4");
                    String XJX_ZD5 = extractParam(dataRow, "XJX_ZD5");
                    String XJX_BZ = extractParam(dataRow, "XJX_BZ");
                    String ZT = extractParam(dataRow, "ZT");
                    String WT_MSG = extractParam(dataRow, "WT_MSG");

                    //处理列表显示内容
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("ItemImage", R.drawable.red_dian_7);// 图像资源的ID

                    map.put("rowid", XROWID);

                    map.put("NAME", NAME);

                    map.put("NAME_S", NAME_S);

                    map.put("XG_FLAG", XG_FLAG);

                    map.put("TM", TM);

                    map.put("RFID", RFID);

                    map.put("OBJ_LB", OBJ_LB);

                    map.put("OBJ_JB", OBJ_JB);

                    map.put("ZC_D", ZC_D);

                    map.put("ZJ_D", ZJ_D);

                    map.put("YWY_NAME", YWY_NAME); // 巡检业务员名称

                    map.put("XJX_ZD1", XJX_ZD1); // 字段1

                    map.put("XJX_ZD2", XJX_ZD2); // 字段2

                    map.put("XJX_ZD3", XJX_ZD3); // 字段3

                    map.put("XJX_ZD4", XJX_ZD4); // 字段4

                    map.put("XJX_ZD5", XJX_ZD5); // 字段5

                    map.put("XJX_BZ", XJX_BZ); // 备注

                    map.put("ZT", ZT); // 状态
                    map.put("WT_MSG", WT_MSG); // 问题描述

                    // BCXJ starts empty for every row; onActivityResult fills it after a submit,
                    // and the hide filter tests it.
                    map.put("BCXJ", ""); // 初始化本次巡检状态

                    COUNT++;

                    // For example row 2 with OBJ_LB "Valve", NAME_S "Pump" and ZC_D "Z" gets the
                    // title "2 - Valve - Pump - Z".
                    OBJ_LB = COUNT + " - " + OBJ_LB + " - " + NAME_S;
                    ZC_D = " - " + ZC_D;

                    OBJ_LB += ZC_D;
                    map.put("TITLE", OBJ_LB); // 标题

                    String txt = "最近巡检： " + ZJ_D + " - " + ZT + " - " + WT_MSG;
                    map.put("ZJ_XJ", txt); // 最近巡检

                    YHBM = "" + COUNT;
                    map.put("XH", YHBM); // 序号

                    allItems.add(map); // 添加到列表

                }
            }
            // An empty list shows a dialog telling the user how to add items.
            if (COUNT <= 0) {
                showMessage("此" + xjdLabel + "还没有" + itemLabel + "，点击屏底“新增”图标增加" + itemLabel + "，或者选择“巡检管理-》管理" + itemLabel + "”可增加、修改每个" + xjdLabel + "的" + itemLabel);
            }
            setTitle(formType + ">" + xjdName + "（共" + COUNT + "项）");
            // Builds filteredItems and the adapter for the freshly loaded rows.
            applyFilter(); // 过滤显示
        } catch (Exception ex) {
            // Any exception while parsing, including from a missing field, is shown as a
            // poor-network toast and leaves the list partly built.
            Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG).show();
            return;
        }
    }

    // 清空，将allitem及其显示列表都清空
    private void clearAll() {
        // Empties from the end, one element at a time, notifying the adapter after each removal.
        int len = allItems.size();
        while (len > 0) {
            allItems.remove(len - 1);
            adapter.notifyDataSetChanged();
            len = allItems.size();
        }
    }

    /*点选一个条目，填写巡检结果*/
    // 打开采集项细节页面
    public void openDetail(int positionInList) {
        // Sends the row's code, name, status and problem text, plus its filtered position, which
        // comes back in the result so onActivityResult can find the row.
        Intent intent = new Intent();
        intent.setClass(ListView_xjx_ksxj_Activity.this, xjx_xj_Activity.class);
        intent.putExtra("form", "*****");
        intent.putExtra("KH_CODE", filteredItems.get(positionInList).get("NAME").toString());
        intent.putExtra("kh_name", filteredItems.get(positionInList).get("NAME_S").toString());
        intent.putExtra("ZT", filteredItems.get(positionInList).get("ZT").toString()); // 状态
        intent.putExtra("WT_MSG", filteredItems.get(positionInList).get("WT_MSG").toString()); // 问题描述
        intent.putExtra("xjd_name", xjdCode);
        intent.putExtra("position", "" + positionInList); // 位置
        intent.putExtra("jl_kh", "0"); // 巡检点距离范围设置
        // Request code 1 separates child-screen results from scan results (code 0).
        startActivityForResult(intent, 1); // 显示子Activity，显示后该页面不关闭
    }



    /*过滤属于条件的列表数据并显示*/
    protected void applyFilter() {
        // Upper-casing the filter and the TM, RFID, NAME and NAME_S values below makes matching
        // case-insensitive.
        String filterExpressText = filterEdit.getText().toString().toUpperCase();
        filteredItems = new ArrayList<HashMap<String, Object>>();

        // Before the first successful load there is no data, so nothing is filtered or shown.
        if (allItems == null) return;
        if (filteredItems != null) {
            clearFiltered();
        }
        // 遍历所有记录，将要filter的显示的放入filteredItems
        for (int i = 0; i < allItems.size(); i++) {
            int flag = 0; // 初始未满足过滤条件，默认不显示（当为0时）

            // With filter text, a row is shown if TM, RFID or NAME equals the text exactly or
            // NAME_S contains it; the hide flag gives the same test in both branches here.
            if (filterExpressText.length() > 0) {
                String TM = allItems.get(i).get("TM").toString().toUpperCase();
                String RFID = allItems.get(i).get("RFID").toString().toUpperCase();
                String NAME = allItems.get(i).get("NAME").toString().toUpperCase();
                String NAME_S = allItems.get(i).get("NAME_S").toString().toUpperCase();
                String BCXJ = allItems.get(i).get("BCXJ").toString();

                if (hideChecked == 0) { // 未勾选隐藏本次已检项
                    if (TM.equals(filterExpressText) || RFID.equals(filterExpressText) || NAME.equals(filterExpressText) || NAME_S.indexOf(filterExpressText) >= 0) {
                        flag++; // 不为0表示满足过滤条件，应显示
                    }
                } else { // 勾选隐藏本次已检项，有筛选条件时仍只按条件过滤
                    BCXJ.length();
                    if (TM.equals(filterExpressText) || RFID.equals(filterExpressText) || NAME.equals(filterExpressText) || NAME_S.indexOf(filterExpressText) >= 0) {
                        flag++; // 不为0表示满足过滤条件，应显示
                    }
                }
            } else {
                String BCXJ = allItems.get(i).get("BCXJ").toString();
                // With an empty filter and hiding on, only rows without a result this session
                // (empty BCXJ) are shown; with hiding off, all rows are shown.
                if (hideChecked != 0) { // 勾选隐藏本次已检项

                    if (BCXJ.length() > 0) { // 本次巡检结果不空表示已检，过滤掉
                        flag = 0;
                    } else {
                        flag++; // 不为0表示满足过滤条件，应显示
                    }
                } else {
                    flag++; // 不为0表示满足过滤条件，应显示
                }
            }

            // 条件判断结束后，显示或隐藏
            if (flag > 0) {

                // Adds the same map object, not a copy, so later puts through filteredItems reach
                // allItems too.
                filteredItems.add(allItems.get(i));
            }
        }

        // 使用一个自定义的适配器，绑定ArrayList到ListView
        adapter = new SimpleAdapter(this, filteredItems,
                R.layout.list_item, new String[]{"ItemImage", "TITLE", "ZJ_XJ", "BCXJ", "XJX_ZD1"},
                new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemText_fkxx, R.id.ItemXH,});
        // 添加并且显示
        listView.setAdapter(adapter);
        // 处理列表条目点击事件：单击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                // 判断巡检点距离范围，在范围内方可巡检
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                int set_jl = settings.getInt("XJ_DZWL", 0);
                // Blocks only when the radius is at least 30 and the distance is greater; with
                // radius 50, distance 80 is blocked and 40 is allowed, and a radius of 20 never
                // blocks.
                if ((Integer.parseInt(distance) > set_jl) && (set_jl >= 30)) {
                    try {
                        showMessage("必须在巡检点" + set_jl + "m之内，才能开始巡检，若定位误差导致距离过远，请返回上一界面，重新定位。");
                    } catch (Exception e) {
                    }
                    return;
                }
                // The click position indexes filteredItems, which this adapter is built on.
                openDetail(position); // 打开巡检项细节
            }
        });

        adapter.notifyDataSetChanged();
    }


    //点击"新增"图标，显示添加页
    public void openAddActivity() {
        // 切换到添加页面
        Intent intent = new Intent();
        intent.setClass(ListView_xjx_ksxj_Activity.this,
                xjx_zd_addActivity.class);

        // The child receives the CZ value; onActivityResult adds a row only when the returned CZ
        // starts with "ADD_".
        intent.putExtra("form", "增加");

        // 增加指令
        intent.putExtra("Operation", "增加");
        intent.putExtra("title", "增加巡检项");

        // 添加到采集项代码表
        intent.putExtra("CZ", "ADD_XJX"); // 区分增加指令，预处理界面列表刷新。

        // Identifies the point the new item belongs to, by code and by name.
        intent.putExtra("XJD_NAME", xjdCode);

        intent.putExtra("XJD_NAME_S", xjdName);

        startActivityForResult(intent, 1);
    }

    /**
     * 信息框
     *
     */
    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or an outside tap; only the button closes it.
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 提取服务器传递的参数
     *
     * @param url
     * @param paramName
     */

    public String extractParam(String url, String paramName) {
        // Looks for "&name=", so "NAME" does not match "&NAME_S="; a missing parameter returns
        // null.
        int pos = url.indexOf("&" + paramName + "=");
        if (pos < 0) {
            return null;
        }
        // Skips the "&", the name and the "="; for "ok:&NAME=A1&NAME_S=Pump" and NAME it takes
        // "A1&NAME_S=Pump", then cuts at the next "&" to return "A1".
        String ret = url.substring(pos + paramName.length() + 2);
        pos = ret.indexOf("&");
        if (pos >= 0) {
            ret = ret.substring(0, pos);
        }
        return ret;
    }

}
