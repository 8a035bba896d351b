/*
 * Fetches a filtered list of records from the server and shows them in a ListView, opening a
 * detail screen when one is tapped. onCreate reads the filter values from the launching Intent,
 * builds a main-thread Handler and calls get_ywy_rb_list. That method's worker thread POSTs the
 * query, stores the reply in result and posts message 1, 2 or 3. The Handler then either builds
 * the list through show_ywy_rb_list or shows an alert. show_ywy_rb_list parses each reply line
 * with get_zd into a map, binds the maps with a SimpleAdapter, and a tap forwards the row's fields
 * plus the filter values to gzrd_ywy_rb_Activity.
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

public class ywy_rb_gzrd_list_Activity extends Activity {
    private int dqdq_no = 0;
    private int ceng = 1;
    private ArrayList<HashMap<String, Object>> listItem = null;
    private SimpleAdapter listItemAdapter;
    private ListView list;
    private Handler zzb_Handler;
    private ProgressBar pb;
    private TextView msg_alert;
    private String caozuo_flag = "";
    private String CPLX_STR = "";
    private int iiii = 0;
    /**
     * result is written by the worker thread in get_ywy_rb_list and read on the UI thread only
     * after the Handler receives the message, so the send/receive pair orders the two accesses.
     */
    String err_msg = "", result = "";
    String SERVER_DATE = "";
    String qsrq = "";
    String zzrq = "";
    String gzjb = "";
    String YWY_NAME = "";
    String SP_FLAG;
    String ywy_name_s = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these two calls have to stay
        // above it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //取消标题
        setContentView(R.layout.qiandao_listview_activity);
        config.err_program = "ywy_rb_gzrd_list_Activity.java";
        // Pads the root content view by the system bar insets so the title buttons and list are
        // not drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return windowInsets;
        });

        Button title_left = (Button) findViewById(R.id.title_left);
        title_left.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button title_center = (Button) findViewById(R.id.title_center);
        title_center.setText("关注热点");
        Button title_rigth = (Button) findViewById(R.id.title_right);
        title_rigth.setVisibility(View.GONE);


        caozuo_flag = getIntent().getStringExtra("form");

        // Every filter extra falls back to a default when absent, so the URL built in
        // get_ywy_rb_list never contains the text "null" for them.
        SP_FLAG = getIntent().getStringExtra("SP_FLAG");
        if (SP_FLAG == null) SP_FLAG = "0";

        YWY_NAME = getIntent().getStringExtra("YWY_NAME");
        if (YWY_NAME == null) YWY_NAME = "";
        ywy_name_s = getIntent().getStringExtra("name_s");
        if (ywy_name_s == null) ywy_name_s = "";

        qsrq = getIntent().getStringExtra("QSRQ");
        if (qsrq == null) qsrq = "";
        zzrq = getIntent().getStringExtra("ZZRQ");
        if (zzrq == null) zzrq = "";
        gzjb = getIntent().getStringExtra("GZJB");
        if (gzjb == null) gzjb = "";
        String MLNAME = getIntent().getStringExtra("name_s");

        msg_alert = (TextView) findViewById(R.id.msg_alert);
        // Generic network error text, shown by the Handler for message 3, which is sent when the
        // HTTP call throws.
        err_msg = getString(R.string.net_err).toString();


        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        // Created on the main thread, so this Handler is bound to the main looper and its callback
        // may touch views even though messages come from the worker thread. Codes: 1 means the
        // reply starts with "ok:", 2 means any other reply (shown as-is), 3 means an exception.
        zzb_Handler = new Handler(message -> {
            setProgressBarIndeterminateVisibility(false);
            if (message.what == 1) {
                show_ywy_rb_list();
            } else if (message.what == 2) {
                // Any exception from building or showing the dialog is swallowed so a late message
                // cannot crash the screen.
                try {
                    showAlert(result);
                } catch (Exception err) {
                }
            } else if (message.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception err) {
                }
            }
            return true;
        });

        // The request starts as soon as the screen is created, so every new instance of the
        // activity fetches again.
        get_ywy_rb_list();
    }

    //*********************删除项目************************

    private void deleteItem() {
        // Removes rows from the end one at a time and refreshes the adapter after each removal,
        // leaving listItem empty but still attached to the current adapter.
        int i = listItem.size();
        while (i > 0) {
            listItem.remove(i - 1);
            listItemAdapter.notifyDataSetChanged();
            i = listItem.size();
        }
    }

    protected void get_ywy_rb_list() {
        setProgressBarIndeterminateVisibility(true);
        Thread gridT = new Thread() {
            public void run() {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);

                String Msession = settings.getString("Msession", "");

                String http_url = "";
                String server_url = config.get_ZDT_SERVER(getApplicationContext());
                Message m = new Message();
                String cz = "YWY_RB_GZRD_LIST";
                // The query carries the stored session, the operation code, the date range, the
                // level and the name taken from the Intent, all appended as raw query-string
                // values.
                http_url = config.http_https + server_url + "/zdt/zzb_ml.jsp?Msession=" + Msession + "&CZ=" + cz
                        + "&QSRQ=" + qsrq + "&ZZRQ=" + zzrq + "&GZJB=" + gzjb + "&YWY_NAME=" + YWY_NAME;
                try {
                    result = config.httpPOST(http_url, "");
                    if (result.startsWith("ok:")) {
                        m.what = 1;
                    } else {
                        m.what = 2;
                    }
                } catch (Exception err) {
                    m.what = 3;
                }
                // Exactly one message is sent per request, whichever branch set m.what.
                zzb_Handler.sendMessage(m);
            }
        };
        gridT.start();
    }

    private void show_ywy_rb_list() {
        // On the first call listItem is still null, so there is nothing to clear; later calls
        // empty the old rows before a new list is built.
        if (listItem != null) deleteItem();
        try {
            int mysize;
            if (result == null) result = "";
            // Only message 1 leads here and that already required "ok:", so this test repeats the
            // worker's check; a failing reply is toasted verbatim.
            if (!result.startsWith("ok:")) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }
            // The value runs up to the next '&' anywhere in the reply, so if this field ends a
            // line, the newline and text from the next line are included.
            SERVER_DATE = get_zd(result, "SERVER_DATE");
            StringTokenizer st1;
            st1 = new StringTokenizer(result, "\n");
            list = (ListView) findViewById(R.id.ListView01);
            listItem = new ArrayList<>();
            mysize = 0;
            while (st1.hasMoreTokens()) {
                String temp_str = st1.nextToken();
                // This is a plain substring test, so any line containing "TX" anywhere is kept and
                // others, such as a header line, are skipped.
                if (temp_str.indexOf("TX") < 0) continue;
                String RQ_D = get_zd(temp_str, "RQ_D");
                String KT_CODE = get_zd(temp_str, "KT_CODE");
                // mysize counts kept lines and becomes the 1-based row number shown in the title.
                mysize = mysize + 1;
                String TX = get_zd(temp_str, "TX");
                String XH = get_zd(temp_str, "XH");
                String TITLE = get_zd(temp_str, "TITLE");
                String YQ = get_zd(temp_str, "YQ");
                String PIC_FLAG = get_zd(temp_str, "PIC_FLAG");
                String pic_msg = "";
                // "1" maps to optional, "2" to required and any other value to not needed.
                if (PIC_FLAG.equals("1")) pic_msg = "可选";
                else if (PIC_FLAG.equals("2")) pic_msg = "必须";
                else pic_msg = "不需要";
                String N_XH = get_zd(temp_str, "N_XH");
                String ADAAN = get_zd(temp_str, "ADAAN");
                String BDAAN = get_zd(temp_str, "BDAAN");
                if (BDAAN == null) BDAAN = "";
                if (BDAAN.length() > 0) {
                    int tk = 0;
                }
                String XG_FLAG = get_zd(temp_str, "XG_FLAG");

                String PS_MSG = get_zd(temp_str, "PS_MSG");
                String PS_NAME = get_zd(temp_str, "PS_NAME");
                String TB_D = get_zd(temp_str, "TB_D");
                String PS_D = get_zd(temp_str, "PS_D");


                String pic_name = get_zd(temp_str, "PIC_NAME");
                if (pic_name == null) pic_name = "";
                String XROWID = get_zd(temp_str, "XROWID");
                String PS_FEN = get_zd(temp_str, "PS_FEN");
                String GZJB = get_zd(temp_str, "GZJB");
                // A missing or empty level becomes "0", which later yields no stars.
                if (GZJB == null) GZJB = "0";
                if (GZJB.length() <= 0) GZJB = "0";

                String ZZB_RB_XH = get_zd(temp_str, "ZZB_RB_XH");

                String YWY_NAME_S = get_zd(temp_str, "YWY_NAME_S");
                String PS_NAME_S = get_zd(temp_str, "PS_NAME_S");
                String DAAN = "";
                // For TX "0", ADAAN holds options separated by "^0," and BDAAN holds one
                // "^"-separated flag per option. Example: ADAAN "A^0,B^0,C" with BDAAN "1^0^1"
                // peels off A (flag 1), B (flag 0), then C (flag 1), giving DAAN "A；C；". Other TX
                // values use BDAAN unchanged.
                if (TX.equals("0")) {
                    int ilen;
                    int ii_p;
                    String strD1 = "", strD2 = "", strD3 = "";
                    StringTokenizer st2;
                    st2 = new StringTokenizer(BDAAN, "^");
                    DAAN = "";
                    strD1 = ADAAN;
                    ilen = strD1.length();
                    ii_p = 0;
                    while (ilen > 0) {
                        ii_p = strD1.indexOf("^0,");
                        if (ii_p > 0) {
                            strD2 = strD1.substring(0, ii_p);//选项
                            strD3 = strD1.substring(ii_p + 3);
                            strD1 = strD2;
                        } else {
                            // A separator at position 0 means an empty leading option; it is
                            // dropped and the loop restarts without consuming a flag.
                            if (ii_p == 0) {
                                strD3 = strD1.substring(ii_p + 3);
                                strD1 = strD3;
                                ilen = strD1.length();
                                continue;
                            }
                            ilen = 0;
                            strD3 = "";
                        }
                        String mycheck = "0";
                        // When BDAAN has fewer flags than options, the remaining options count as
                        // unchecked.
                        if (st2.hasMoreTokens()) mycheck = st2.nextToken();
                        if (mycheck.equals("1")) DAAN += strD1 + "；";
                        strD1 = strD3;
                        ilen = strD1.length();
                    }
                } else DAAN = BDAAN;

                String gzjb_str = "";
                // Levels 1 to 3 become that many stars; any other value leaves the string empty.
                if (GZJB.equals("1")) gzjb_str = "★";
                else if (GZJB.equals("2")) gzjb_str = "★★";
                else if (GZJB.equals("3")) gzjb_str = "★★★";
                HashMap<String, Object> map = new HashMap<>();
                map.put("RQ_D", RQ_D);
                map.put("KT_CODE", KT_CODE);
                map.put("ZZB_RB_XH", ZZB_RB_XH);
                map.put("TX", TX);
                map.put("XH", XH);
                map.put("N_XH", N_XH);

                map.put("PIC_FLAG", PIC_FLAG);
                // For example, row 2 with level "2" gives "2-★★-" followed by TB_D, "-" and TITLE.
                String ititle = mysize + "-" + gzjb_str + "-" + TB_D + "-" + TITLE;
                map.put("Title", ititle);
                map.put("YQ", YQ);
                map.put("pic_msg", pic_msg);
                map.put("pic_name", pic_name);
                map.put("msg1", "报:" + YWY_NAME_S + "   审:" + PS_NAME_S);
                map.put("ADAAN", ADAAN);
                map.put("BDAAN", BDAAN);
                map.put("DAAN", DAAN);
                map.put("XG_FLAG", XG_FLAG);
                map.put("TB_D", TB_D);
                map.put("PS_D", PS_D);
                map.put("PS_MSG", PS_MSG);
                map.put("PS_FEN", PS_FEN);
                map.put("PS_NAME", PS_NAME);
                map.put("YWY_NAME_S", YWY_NAME_S);
                map.put("PS_NAME_S", PS_NAME_S);
                map.put("GZJB", GZJB);
                map.put("gzjb_str", gzjb_str);
                map.put("XROWID", XROWID);

                // The row icon only signals whether a picture name is present, not which picture
                // it is.
                if (pic_name.length() <= 0) map.put("img", R.drawable.kun);
                else map.put("img", R.drawable.menu_pic_03);
                listItem.add(map);
            }
            // An empty result still gets an empty adapter below, so the old rows do not stay
            // visible.
            if (mysize <= 0) {
                try {
                    showAlert("没有关注项目。");
                } catch (Exception err) {
                }
            }
            // The keys and view ids pair up by position; the other map entries are not displayed
            // and are carried only for the click handler.
            listItemAdapter = new SimpleAdapter(this, listItem,//数据源
                    R.layout.listview_view_rb_item,
                    new String[]{"Title", "YQ", "msg1", "DAAN", "img", "PS_MSG"},
                    new int[]{R.id.title, R.id.msg0, R.id.msg1, R.id.msg2, R.id.image_butt, R.id.ps_msg}
            );
            list.setAdapter(listItemAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The adapter returns the same HashMap that was added to listItem, so every
                    // key put above is available here.
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    Intent it = new Intent();
                    it.setClass(getApplicationContext(), gzrd_ywy_rb_Activity.class);
                    it.putExtra("ZZB_RB_XH", (String) map.get("ZZB_RB_XH"));
                    it.putExtra("RQ_D", (String) map.get("RQ_D"));

                    it.putExtra("KT_CODE", (String) map.get("KT_CODE"));
                    it.putExtra("TX", (String) map.get("TX"));
                    it.putExtra("N_XH", (String) map.get("N_XH"));

                    it.putExtra("PIC_FLAG", (String) map.get("PIC_FLAG"));
                    it.putExtra("Title", (String) map.get("Title"));
                    it.putExtra("SERVER_DATE", SERVER_DATE);
                    it.putExtra("YQ", (String) map.get("YQ"));
                    it.putExtra("pic_name", (String) map.get("pic_name"));
                    it.putExtra("pic_msg", (String) map.get("pic_msg"));
                    it.putExtra("ADAAN", (String) map.get("ADAAN"));
                    it.putExtra("BDAAN", (String) map.get("BDAAN"));
                    it.putExtra("XG_FLAG", (String) map.get("XG_FLAG"));
                    it.putExtra("PS_MSG", (String) map.get("PS_MSG"));
                    it.putExtra("PS_NAME", (String) map.get("PS_NAME"));
                    it.putExtra("TB_D", (String) map.get("TB_D"));
                    it.putExtra("PS_D", (String) map.get("PS_D"));

                    it.putExtra("XROWID", (String) map.get("XROWID"));
                    it.putExtra("PS_FEN", (String) map.get("PS_FEN"));
                    it.putExtra("GZJB", (String) map.get("GZJB"));
                    it.putExtra("gzjb_str", (String) map.get("gzjb_str"));

                    it.putExtra("YWY_NAME", YWY_NAME);
                    it.putExtra("ywy_name_s", ywy_name_s);
                    it.putExtra("YWY_NAME_S", (String) map.get("YWY_NAME_S"));
                    it.putExtra("PS_NAME_S", (String) map.get("PS_NAME_S"));


                    // The position is passed as a String extra rather than an int.
                    it.putExtra("position", "" + position);

                    // Started for a result with request code 1.
                    startActivityForResult(it, 1);
                }
            });

        } catch (Exception myerr) {
            // Any exception while parsing or binding ends here, leaving whatever rows were cleared
            // above.
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog is not cancelable, so only its single confirm button closes it; that button's
     * listener does nothing beyond the default dismissal.
     */
    public void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the value of field zdm from a string of "&NAME=value" pairs, or null when "&zdm=" is
     * absent. Example: in "x&TX=0&XH=5", looking up "TX" finds index 1, skips 1+2+2 characters to
     * "0&XH=5" and cuts at '&' to give "0".
     */
    public String get_zd(String wfxx_str, String zdm) {
        String mydata;
        mydata = "";
        int i = wfxx_str.indexOf("&" + zdm + "=");
        if (i < 0) return null;
        mydata = wfxx_str.substring(i + zdm.length() + 2);
        i = mydata.indexOf("&");
        if (i >= 0) mydata = mydata.substring(0, i);
        else mydata = mydata.trim();
        return mydata;
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes the screen, and held-key repeats are ignored.
        // Because false is returned for every key, no key event is marked as handled here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }


}
