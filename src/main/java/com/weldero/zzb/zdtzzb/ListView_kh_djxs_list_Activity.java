/*
 * Shows one customer's sales records for one product for the current day, fetched from the server,
 * and opens an editor screen to add or change them. onCreate reads the customer, product and
 * location extras, wires the buttons and calls fetchRecords. fetchRecords runs on a background
 * thread, stores the reply in response and posts a code to handler, which then calls loadRecords
 * or shows a dialog on the main thread. loadRecords parses each reply line with extractParam into
 * a map in recordList, and a SimpleAdapter binds that list to the ListView. Rows returned from the
 * editor through onActivityResult are appended or replaced in recordList without a new fetch.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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

public class ListView_kh_djxs_list_Activity extends Activity {
    // Color codes as sent by the server; COLOR_NAMES holds the display name at the same index
    private static String[] COLOR_CODES = {
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23",
            "24",
            "25",
            "26",
            "27",
            "28",
            "29",
    };

    /**
     * The lookup loops run only up to this array's length, so only codes "0" through "13" ever get
     * a name. Codes "14" to "29", an unknown code or null leave the name empty.
     */
    private static String[] COLOR_NAMES = {
            "无选择",
            "黑色",
            "银色",
            "白色",
            "红色",
            "蓝色",
            "金色",
            "粉色",
            "绿色",
            "紫色",
            "黄色",
            "橘色",
            "褐色",
            "其他",
    };

    private ListView listView;
    /**
     * Null until the first reply starting with "ok:" is parsed. Each row holds the server fields
     * RQ, IMEI, COLOR, WZJL, DANJIA, ZP, HY_CODE, HY_NAME, BZ and ROWIDX plus the derived
     * COLOR_msg, and list positions match ListView positions.
     */
    private ArrayList<HashMap<String, Object>> recordList = null;
    private SimpleAdapter adapter;
    private TextView messageView;
    private String customerCode = "";
    private String ttcrmType = "";
    private String tmCode = "";
    private String customerName;
    private String productName;
    private String productCode;
    private String longitude;
    private String latitude;
    private String customerLongitude;
    private String customerLatitude;
    private String distance;
    String contactRecord = "";
    private String date;
    /**
     * Scratch fields for one record. loadRecords leaves them holding the last parsed row, and
     * onActivityResult overwrites them with the editor's reply.
     */
    private String imei;
    private String color;
    String colorName;
    private String positionLog;
    private String unitPrice;
    private String photo;
    private String memberCode;
    private String memberName;
    private String remark;
    private String rowIndex;
    private ProgressBar progressBar;
    private Handler handler;
    String userName;
    String session;
    /**
     * Written by the worker thread in fetchRecords and read on the main thread once the handler
     * message arrives, so the message is sent only after this is set.
     */
    String response = "";
    String networkError = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config.init_zzb_sd_card_file();
        setContentView(R.layout.qiandao_listview_activity);
        config.err_program = "ListView_kh_djxs_list_Activity.java";

        // User name and session come from the SETTING_PREF preferences and default to empty
        // strings when absent; both are later sent with the fetch request.
        SharedPreferences sp = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        userName = sp.getString("user_name", "");
        session = sp.getString("Msession", "");

        getIntent().getStringExtra("form");
        customerCode = getIntent().getStringExtra("kh_code");
        ttcrmType = getIntent().getStringExtra("ttcrm_lx");
        tmCode = getIntent().getStringExtra("TM_CODE");
        customerName = getIntent().getStringExtra("kh_name");
        productName = getIntent().getStringExtra("SP_NAME");
        productCode = getIntent().getStringExtra("SP_XH");

        longitude = getIntent().getStringExtra("lo");
        latitude = getIntent().getStringExtra("la");
        customerLongitude = getIntent().getStringExtra("kh_lo");
        customerLatitude = getIntent().getStringExtra("kh_la");
        distance = getIntent().getStringExtra("jl_kh");
        contactRecord = getIntent().getStringExtra("LXJL");

        setTitle(productCode + "记录-" + customerName + " -距：" + distance + "m");
        messageView = findViewById(R.id.msg_alert);
        networkError = getString(R.string.net_err).toString();
        progressBar = findViewById(R.id.pb);
        progressBar.setVisibility(View.GONE);

        // Runs on the thread that created it, here the main thread, so the worker thread in
        // fetchRecords hands its results over through it. Code 1 parses response into the list, 2
        // shows the server's non-ok reply, and 3 shows the network error text. The progress bar is
        // hidden after any code.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        loadRecords();
                        break;
                    case 2:
                        try {
                            showMessage(response);
                        } catch (Exception e) {
                        }
                        break;
                    case 3:
                        try {
                            showMessage(networkError);
                        } catch (Exception e) {
                        }
                        break;
                }
                progressBar.setVisibility(View.GONE);
            }
        };

        ImageButton btn_1 = findViewById(R.id.system_back_button);
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton btn_3 = findViewById(R.id.system_wo_button);
        btn_3.setBackgroundResource(R.drawable.system_xinzeng_button);
        btn_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the editor in add mode with the customer, product and location context;
                // the result comes back to onActivityResult with request code 1.
                Intent intent = new Intent();
                intent.setClass(ListView_kh_djxs_list_Activity.this, Edit_and_Add_dj_sales_list_Activity.class);
                intent.putExtra("CZ", "ADD_DJ_SALES_LIST");
                intent.putExtra("kh_code", customerCode);
                intent.putExtra("ttcrm_lx", ttcrmType);
                intent.putExtra("tm_code", tmCode);
                intent.putExtra("XH", productCode);
                intent.putExtra("kh_name", customerName);
                intent.putExtra("sp_name", productName);

                intent.putExtra("lo", longitude);
                intent.putExtra("la", latitude);
                intent.putExtra("kh_lo", customerLongitude);
                intent.putExtra("kh_la", customerLatitude);
                intent.putExtra("jl_kh", distance);

                // unitPrice and photo are null until a record has been loaded or returned. After
                // that they hold the last record's values, which the editor receives as its
                // starting values.
                if (unitPrice == null)
                    unitPrice = "";
                if (photo == null)
                    photo = "";
                intent.putExtra("DANJIA", unitPrice);
                intent.putExtra("ZP", photo);
                intent.putExtra("LXJL", contactRecord);

                startActivityForResult(intent, 1);
            }
        });

        ((ImageButton) findViewById(R.id.system_help_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(ListView_kh_djxs_list_Activity.this);
                View dialogView = li.inflate(R.layout.help_dialog_msg, null);

                TextView msg1 = dialogView.findViewById(R.id.sys_help_msg1);
                msg1.setText("       本功能查看和提报当日销售记录。\n" +
                        "       ●点击记录条目，修改；\n" +
                        "       ●点击下方的”新增“图标增加销售记录。");
                TextView msg2 = dialogView.findViewById(R.id.sys_help_msg2);
                msg2.setText("       操作提示：\n" +
                        "       ●您只能修改当日记录，过期无法修改；\n" +
                        "       ●日期后若出现黄色小图标，则表示库存不足（小于警界库存）；\n" +
                        "       ●距离是提交数据当时你离该店面的直线距离；\n" +
                        "       ●折扣：第一个为折扣，第二个数为折上折，有折上折时，金额打折两次；\n" +
                        "       ●该记录每天可以提交多次。");

                // The dialog's only button has no action beyond closing it.
                new AlertDialog.Builder(ListView_kh_djxs_list_Activity.this).setTitle("帮助信息").setView(dialogView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }
        });

        // The first load starts as soon as the screen is built; the list stays empty until the
        // handler receives code 1.
        fetchRecords();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed edits change nothing, and the list keeps its current rows.
        if (resultCode != RESULT_OK)
            return;

        String cz = data.getStringExtra("CZ");
        imei = data.getStringExtra("IMEI");
        color = data.getStringExtra("COLOR");
        // Same lookup as in loadRecords: COLOR "4" gives the name at index 4 of COLOR_NAMES, while
        // a code with no name gives an empty string.
        colorName = "";
        for (int m = 0; m < COLOR_NAMES.length; m++) {
            if (COLOR_CODES[m].equals(color))
                colorName = COLOR_NAMES[m];
        }
        positionLog = data.getStringExtra("WZJL");
        unitPrice = data.getStringExtra("DANJIA");
        photo = data.getStringExtra("ZP");
        memberCode = data.getStringExtra("HY_CODE");
        memberName = data.getStringExtra("HY_NAME");
        remark = data.getStringExtra("BZ");
        rowIndex = data.getStringExtra("ROWIDX");

        // An added row is labelled with the fixed today text instead of a numbered server date and
        // takes the screen's distance for WZJL. If no list exists yet, a full fetch rebuilds it
        // instead.
        if (cz.startsWith("ADD_")) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("RQ", "今日");
            map.put("IMEI", imei);
            map.put("COLOR", color);
            map.put("COLOR_msg", colorName);
            map.put("WZJL", distance);
            map.put("DANJIA", unitPrice);
            map.put("ZP", photo);
            map.put("HY_CODE", memberCode);
            map.put("HY_NAME", memberName);
            map.put("BZ", remark);
            map.put("ROWIDX", rowIndex);

            if (recordList != null) {
                recordList.add(map);
                adapter.notifyDataSetChanged();
            } else {
                fetchRecords();
            }
        }

        // position is the row index that the item click listener sent to the editor as a string.
        // The row keeps its original RQ label and WZJL and takes every other field from the
        // editor. It is removed and reinserted at the same index so its place in the list does not
        // change.
        if (cz.startsWith("EDIT_")) {
            int i = Integer.parseInt(data.getStringExtra("position"));
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("RQ", recordList.get(i).get("RQ"));
            map.put("IMEI", imei);
            map.put("COLOR", color);
            map.put("COLOR_msg", colorName);
            map.put("WZJL", recordList.get(i).get("WZJL").toString());
            map.put("DANJIA", unitPrice);
            map.put("ZP", photo);
            map.put("HY_CODE", memberCode);
            map.put("HY_NAME", memberName);
            map.put("BZ", remark);
            map.put("ROWIDX", rowIndex);

            recordList.remove(i);
            adapter.notifyDataSetChanged();
            recordList.add(i, map);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key closes the screen. Repeats and all other keys
        // return false here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
            finish();
        return false;
    }

    /**
     * Removes rows from the end one at a time and notifies the adapter after each removal, so the
     * old adapter sees an empty list before loadRecords replaces both the list and the adapter.
     */
    private void clearRecords() {
        int count = recordList.size();
        while (count > 0) {
            recordList.remove(count - 1);
            adapter.notifyDataSetChanged();
            count = recordList.size();
        }
    }

    // Parses the server reply (one record per line) into the list and binds it to the ListView
    private void loadRecords() {

        if (recordList != null)
            clearRecords();
        try {
            // A reply not starting with "ok:" is shown as it is in a dialog; any exception while
            // parsing shows a network-problem toast instead.
            if (this.response.startsWith("ok:")) {
                StringTokenizer st1 = new StringTokenizer(this.response, "\n");
                listView = findViewById(R.id.ListView01);
                recordList = new ArrayList<HashMap<String, Object>>();
                int p = 0;
                int startNum = 1;
                while (st1.hasMoreTokens()) {
                    String record = st1.nextToken();
                    // Only lines containing "&ROWIDX=" count as records; any line without it, such
                    // as an "ok:" line carrying no fields, is skipped. Because extractParam
                    // searches for "&key=", each record line is a chain like
                    // "&ROWIDX=7&RQ=...&IMEI=...".
                    if (record.indexOf("&ROWIDX=") < 0)
                        continue;

                    rowIndex = extractParam(record, "ROWIDX");
                    date = extractParam(record, "RQ");
                    imei = extractParam(record, "IMEI");
                    color = extractParam(record, "COLOR");
                    positionLog = extractParam(record, "WZJL");
                    unitPrice = extractParam(record, "DANJIA");
                    photo = extractParam(record, "ZP");
                    memberCode = extractParam(record, "HY_CODE");
                    memberName = extractParam(record, "HY_NAME");
                    remark = extractParam(record, "BZ");

                    colorName = "";
                    for (int m = 0; m < COLOR_NAMES.length; m++) {
                        if (COLOR_CODES[m].equals(color))
                            colorName = COLOR_NAMES[m];
                    }

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Rows are numbered from 1 in reply order, so the second record with date d
                    // shows "2 - d".
                    map.put("RQ", startNum++ + " - " + date);
                    map.put("IMEI", imei);
                    map.put("COLOR", color);
                    map.put("COLOR_msg", colorName);
                    map.put("WZJL", positionLog);
                    map.put("DANJIA", unitPrice);
                    map.put("ZP", photo);
                    map.put("HY_CODE", memberCode);
                    map.put("HY_NAME", memberName);
                    map.put("BZ", remark);
                    map.put("ROWIDX", rowIndex);

                    recordList.add(map);
                    p++;
                }
                // p counts kept records. When there are none, a dialog says there are no sales of
                // this product today. The empty list and its adapter are still installed, so later
                // adds can append to them.
                if (p <= 0) {
                    try {
                        showMessage(customerName + "-今日无:" + productCode + "(" + tmCode + ")产品的销售记录\n" +
                                "点击”新增“图标增加记录");
                    } catch (Exception e) {
                    }
                }
                adapter = new SimpleAdapter(this, recordList, R.layout.xs_dj_listview_item,
                        new String[] {
                                "IMEI",
                                "DANJIA",
                                "COLOR_msg",
                                "ZP",
                                "BZ"
                        },
                        new int[] {
                                R.id.IMEI,
                                R.id.DJ,
                                R.id.COLOR,
                                R.id.ZP,
                                R.id.BZ
                        });

                listView.setAdapter(adapter);
                // Opens the editor in edit mode for the tapped row, passing its stored fields and
                // its position as a string so that onActivityResult can replace the same row.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        Intent intent = new Intent();
                        intent.setClass(ListView_kh_djxs_list_Activity.this,
                                Edit_and_Add_dj_sales_list_Activity.class);
                        intent.putExtra("CZ", "EDIT_DJ_SALES_LIST");
                        intent.putExtra("ttcrm_lx", ttcrmType);
                        intent.putExtra("kh_code", customerCode);
                        intent.putExtra("XH", productCode);
                        intent.putExtra("sp_name", productName);
                        intent.putExtra("tm_code", tmCode);
                        intent.putExtra("kh_code", customerCode);
                        intent.putExtra("kh_name", customerName);
                        intent.putExtra("lo", longitude);
                        intent.putExtra("la", latitude);
                        intent.putExtra("kh_lo", customerLongitude);
                        intent.putExtra("kh_la", customerLatitude);
                        intent.putExtra("jl_kh", distance);
                        intent.putExtra("LXJL", contactRecord);

                        intent.putExtra("IMEI", recordList.get(position).get("IMEI")
                                .toString());
                        intent.putExtra("COLOR", recordList.get(position).get("COLOR")
                                .toString());
                        intent.putExtra("WZJL", recordList.get(position).get("WZJL")
                                .toString());
                        intent.putExtra("DANJIA", recordList.get(position).get("DANJIA")
                                .toString());
                        intent.putExtra("ZP", recordList.get(position).get("ZP")
                                .toString());
                        intent.putExtra("HY_CODE", recordList.get(position).get("HY_CODE")
                                .toString());
                        intent.putExtra("HY_NAME", recordList.get(position).get("HY_NAME")
                                .toString());
                        intent.putExtra("BZ", recordList.get(position).get("BZ")
                                .toString());

                        intent.putExtra("ROWIDX", recordList.get(position)
                                .get("ROWIDX").toString());
                        intent.putExtra("position", position + "");
                        startActivityForResult(intent, 1);
                    }
                });
            } else {
                try {
                    showMessage(this.response);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
        }
    }

    // Requests today's sales records in the background; the result is handled by the handler
    protected void fetchRecords() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {

            @Override
            public void run() {
                // The customer code is sent as the KH_NAME parameter and the user name as
                // YWY_NAME. Those values and the type go through Uri.encode, while the session is
                // appended as stored.
                String url = ("http://" + config.ZDT_SERVER + "/zdt/zzb_ml2.jsp?Msession=" + session +
                        "&CZ=SELECT_DJ_SALES_LIST&KH_NAME=" + Uri.encode(customerCode) + "&YWY_NAME=" + Uri.encode(userName) + "&TTCRM_LX=" + Uri.encode(ttcrmType));
                Message m = new Message();
                try {
                    HttpPost post = HttpUtil.getHttpPost(url);
                    response = HttpUtil.queryStringForPost(post);
                    if (response == null)
                        response = "";
                    // A null reply is treated as empty, which does not start with "ok:" and so
                    // gives code 2 with an empty message. Any exception while posting gives code
                    // 3.
                    if (response.startsWith("ok:")) {
                        m.what = 1;
                    } else {
                        m.what = 2;
                    }
                } catch (Exception ex) {
                    m.what = 3;
                }
                handler.sendMessage(m);
            }
        }.start();
    }

    /**
     * Shows msg in a dialog that back presses and outside taps cannot close; only its single
     * button, which has no other action, dismisses it.
     */
    public void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Returns the value of "&key=value" in the record, up to the next '&'; null if the key is absent
    public String extractParam(String record, String paramKey) {
        String value = "";
        // The leading '&' stops a key from matching the end of another key. For example, "CODE"
        // finds no match in "&HY_CODE=".
        int pst = record.indexOf("&" + paramKey + "=");
        if (pst < 0) {
            value = null;
        } else {
            // The offset skips the '&', the key and the '=' (key length + 2). For example, in
            // "&ROWIDX=7&IMEI=86" with key "IMEI", pst points at "&IMEI=" and the substring starts
            // at "86". With no further '&', the rest of the line is returned.
            value = record.substring(pst + paramKey.length() + 2);
            int pend = value.indexOf("&");
            if (pend >= 0) {
                value = value.substring(0, pend);
            }
        }
        return value;
    }

}
