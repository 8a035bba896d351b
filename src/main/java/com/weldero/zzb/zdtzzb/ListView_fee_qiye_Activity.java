/*
 * Shows a list of customer records fetched from the server, under the title text 客户付款清单, and lets
 * the user open a detail screen for any row. onCreate sets up the title bar and a Handler, then
 * calls get_addItem. get_addItem posts the query on a worker thread, stores the raw reply in
 * result and sends the Handler a code of 1, 2 or 3. On code 1, addItem splits the reply into
 * lines, reads the &NAME=value fields with get_zd and binds the rows through a SimpleAdapter.
 * Tapping a row calls call_phone, which starts ListView_fee_hd_Activity for a result, and
 * onActivityResult then rewrites that row's contact line in place.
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

public class ListView_fee_qiye_Activity extends Activity {
    private int dqdq_no=0;
    private int ceng=1;
    private ListView list;
    private ArrayList<HashMap<String, Object>> listItem = null;
    private SimpleAdapter listItemAdapter;
    private String caozuo_flag = "";
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qiandao_listview_activity);
        config.err_program = "ListView_fee_qiye_Activity.java";

        View rootView = findViewById(android.R.id.content);
        // Pads the content view by the system-bar insets so the title bar and list are not drawn
        // under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return windowInsets;
        });


        caozuo_flag= getIntent().getStringExtra("form");
        setTitle("掌中宝付款客户列表");
        msg_alert = (TextView) findViewById(R.id.msg_alert);
        // SHBZ goes into the query string and is forwarded to the detail screen, while KH_NAME_S
        // is URL-encoded into the POST body.
        SHBZ= getIntent().getStringExtra("SHBZ");
        KH_NAME_S= getIntent().getStringExtra("KH_NAME_S");


        Button title_left = (Button)findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        Button title_center = (Button)findViewById(R.id.title_center);
        title_center.setText("客户付款清单");

        Button title_right = (Button)findViewById(R.id.title_right);
        title_right.setVisibility(View.GONE);
        err_msg = getString(R.string.net_err).toString();

        pb = (ProgressBar)findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        //用Handler更新UI
       zzb_Handler = new Handler((msg)->{
            setProgressBarIndeterminateVisibility(false);
            if (msg.what == 1) {
                addItem();
            }else
            if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception e) {

                }
            }
            else
            if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception e) {

                }
            }
            return true;
        });
        // The Handler must be assigned before this call because the worker thread posts to it.
        get_addItem();
    }
    protected void get_addItem() {
        setProgressBarIndeterminateVisibility(true);
        // Network I/O stays off the main thread. The thread only writes result and hands control
        // back through zzb_Handler, which is why result is a field.
        new Thread() {
            public void run() {
                SharedPreferences mySharedPreferences = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                String Msession = mySharedPreferences.getString("Msession", "");
                String url = "";
                // The session token, the operation code FEE_QIYE_LIST and SHBZ travel in the query
                // string, and only KH_NAME_S goes in the body.
                url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml3.jsp?Msession="+Msession+"&CZ=FEE_QIYE_LIST&SHBZ="+SHBZ;

                Message msg = new Message();
                try {
                    String params1="&KH_NAME_S="+Uri.encode(KH_NAME_S);
                    result = config.httpPOST(url,params1);
                    // Only the exact prefix "ok:" counts as success, and any other reply becomes
                    // code 2.
                    if (result.startsWith("ok:")){
                        msg.what = 1;
                    }else{
                        msg.what = 2;}
                } catch (Exception e) {
                    // If httpPOST throws, result is never assigned and keeps its previous value.
                    msg.what = 3;

                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }
    private Handler zzb_Handler ;
    private String KH_NAME_S = "";
    private ProgressBar pb;
    private int iiii = 0;
    private String SHBZ = "";
    private TextView msg_alert ;
    String err_msg = "";
    /**
     * Raw server reply, written by the worker thread before it sends its message and read
     * afterwards by the Handler and addItem.
     */
    String result = "";
    /**
     * Removes rows from the end one at a time and notifies the adapter after each removal. The
     * loop stops when the size reaches 0, so an empty list does nothing.
     */
    private void deleteItem() {
        int count = listItem.size();
        while (count > 0) {
            listItem.remove(--count);
            listItemAdapter.notifyDataSetChanged();
            count = listItem.size();
        }
    }

    private void addItem() {
        String CODE = "";
        String QIYE_QC = "";
        String QIYE_JC = "";
        String TEL = "";
        String WWW = "";
        String DIZHI = "";
        String ZCRQ = "";
        String ZHUCEREN_NAME = "";
        String ZDT_ZJLX_DH = "";
        String ZDT_ZJLX_MSG = "";
        // A reload clears the old rows first, and on the first load listItem is still null.
        if (listItem != null) {
            deleteItem();
        }
        try {
            // Guards against a failed reply: the alert shows the server text and no list is built.
            if (!result.startsWith("ok:")) {
                try {
                    showAlert(result);
                } catch (Exception ignored) {
                }
                return;
            }
            // Each newline-separated line is one record of &NAME=value pairs, and the first line
            // still carries the ok: prefix.
            StringTokenizer strsToken = new StringTokenizer(result, "\n");

            list = (ListView) findViewById(R.id.ListView01);
            listItem = new ArrayList<HashMap<String, Object>>();
            int i = 0;
            // i counts the rows added, for the empty check. j is the 1-based number shown in each
            // title, so the third kept record reads "3 - " followed by QIYE_QC.
            int j = 1;
            while (strsToken.hasMoreTokens()) {
                String chiditem = strsToken.nextToken();
                // Lines shorter than 20 characters hold no record
                if (chiditem.length() < 20) {
                    continue;
                }
                CODE = get_zd(chiditem, "CODE");
                QIYE_QC = get_zd(chiditem, "QIYE_QC");
                QIYE_JC = get_zd(chiditem, "QIYE_JC");
                TEL = get_zd(chiditem, "TEL");
                WWW = get_zd(chiditem, "WWW");
                DIZHI = get_zd(chiditem, "DIZHI");
                ZCRQ = get_zd(chiditem, "ZCRQ");
                ZHUCEREN_NAME = get_zd(chiditem, "ZHUCEREN_NAME");
                ZDT_ZJLX_DH = get_zd(chiditem, "ZDT_ZJLX_D");
                ZDT_ZJLX_MSG = get_zd(chiditem, "ZDT_ZJLX_MSG");
                // CODE, PHONE, ZJ_D and ZDT_ZJLX_MSG are kept only for call_phone and
                // onActivityResult, and the adapter binds just the seven keys listed below.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Title", j+" - "+QIYE_QC);
                map.put("CODE", CODE);
                map.put("PHONE", TEL);
                map.put("ZJ_D", ZDT_ZJLX_DH);
                map.put("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);
                map.put("msg0", QIYE_JC + " - 注册：" + ZCRQ);
                map.put("msg1", TEL + " - " + DIZHI + "-" + WWW);
                // msg2 always starts with "-", which onActivityResult relies on when it cuts the
                // text at the first "-".
                map.put("msg2", "-联系：" + ZDT_ZJLX_DH + ZDT_ZJLX_MSG);
                map.put("ROWID", "");
                map.put("LA", "");
                map.put("LO", "");
                listItem.add(map);
                i++;
                j++;
            }
            // i stays 0 when every line was shorter than 20 characters. That gives the no-records
            // toast but still installs an empty adapter.
            if(i<=0){
                Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
            }

            // 生成适配器
            listItemAdapter = new SimpleAdapter(this, listItem,
                    R.layout.listview_kq_wdlb_item, new String[]{"Title", "msg0",
                    "msg1", "msg2", "LA", "LO", "ROWID"}, new int[]{R.id.title, R.id.msg0,
                    R.id.msg1, R.id.msg2, R.id.LA, R.id.LO, R.id.ROWID});
            list.setAdapter(listItemAdapter);

            list.setOnItemClickListener(new ListView.OnItemClickListener() {
                public void onItemClick(
                        AdapterView<?> parent, // The AdapterView where the click happened.
                        View view,  // The view within the AdapterView that was clicked
                        int position,  // The position of the view in the adapter.
                        long id // The row id of the item that was clicked.
                ) {
                    // The adapter is backed by listItem directly, so the clicked position is also
                    // the row's index in listItem.
                    call_phone(position);
                }
            })   ;
        } catch (Exception e) {
            // Any exception while parsing or binding ends here as a network-problem toast, and the
            // old rows are already gone.
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String msg;
        // A canceled result leaves both the list and SHBZ unchanged.
        if (resultCode != RESULT_OK)
            return;

        // SHBZ is updated before the list check, so later row taps forward the value returned by
        // the detail screen.
        SHBZ	= data.getStringExtra("SHBZ");
        if (listItem == null || listItemAdapter == null)
            return;
        // position comes back as the string call_phone sent and indexes listItem directly.
        int position = Integer.parseInt(data.getStringExtra("position"));
        String  call_msg = data.getStringExtra("call_msg");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Title",  listItem.get(position).get("Title")); //面板标题
        map.put("CODE", listItem.get(position).get("CODE"));
        map.put("PHONE", listItem.get(position).get("PHONE"));
        map.put("ZJ_D", listItem.get(position).get("ZJ_D"));
        map.put("msg0",  listItem.get(position).get("msg0"));
        map.put("msg1", listItem.get(position).get("msg1"));
         msg = listItem.get(position).get("msg2").toString(); //msg2

        map.put("ZDT_ZJLX_MSG",  call_msg);
        // The stored msg2 has its first "-" at index 0, so substring(0,0) is empty and the line
        // becomes "-联系：" followed by call_msg.
        map.put("msg2", msg.substring(0,msg.indexOf("-"))+"-联系："+call_msg);
        map.put("ROWID", "");

        map.put("LA", listItem.get(position).get("LA"));	//LA
        map.put("LO", listItem.get(position).get("LO"));	//LO
        // Removing and then inserting at the same index replaces the row without changing the
        // order of the others.
        listItem.remove(position);
        listItemAdapter.notifyDataSetChanged();
        listItem.add(position, map);
        listItemAdapter.notifyDataSetChanged();
    }
    /**
     * Non-cancelable dialog whose single 确定 button only dismisses it.
     */
    public void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Finds "&"+zd1+"=" and skips its length to reach the value. For example, with
     * "&CODE=A12&TEL=555" and "TEL" the tag sits at index 9, the cut starts at 9+3+2=14, and "555"
     * is returned.
     */
    public String get_zd(String params,String zd1){
        String r_z="";
        String ss = params;
        String tag = "&"+zd1+"=";
        int tag1 = ss.indexOf(tag);
        // An absent field returns null, while a present but empty field returns "".
        if(tag1<0)
            return null;
        ss = ss.substring(tag1+zd1.length()+2);
        int jj = ss.indexOf("&");
        // The value runs up to the next "&", and only the last field of a line is trimmed.
        if(jj>=0)
            r_z = ss.substring(0,jj);
        else
            r_z =ss.trim();
        return r_z;
    }
    /**
     * The first press of Back finishes the activity. Returning false leaves the event unconsumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.finish();
        }
        return false;
    }
    /**
     * Builds the detail text from the title, the three message lines and ZJ_D. The position is
     * sent as a string under request code 1, so onActivityResult can find the row again.
     */
    public void call_phone(int position){
        String TEL = (String) listItem.get(position).get("PHONE");
        String CODE = (String) listItem.get(position).get("CODE");
        String QY_QC = (String) listItem.get(position).get("QY_QC");
        String title = (String) listItem.get(position).get("Title");
        String msg0 = (String) listItem.get(position).get("msg0");
        String msg1 = (String) listItem.get(position).get("msg1");
        String msg2 = (String) listItem.get(position).get("msg2");
        String ZJ_D = (String) listItem.get(position).get("ZJ_D");
        String ZDT_ZJLX_MSG = (String) listItem.get(position).get("ZDT_ZJLX_MSG");
        Intent intent = new Intent();
        intent.setClass(ListView_fee_qiye_Activity.this, ListView_fee_hd_Activity.class);
        intent.putExtra("CODE",CODE);
        intent.putExtra("SHBZ",SHBZ);
        intent.putExtra("MSG",title+"\n"+msg0+"\n"+msg1+"\n"+msg2+"\n最近使用："+ZJ_D);
        intent.putExtra("position",""+position);

        startActivityForResult(intent,1);
    }
}
