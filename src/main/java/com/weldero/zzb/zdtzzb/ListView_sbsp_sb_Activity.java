/*
 * Fetches the list of pending approval forms from the server and shows it in a list, opening the
 * detail screen when a row is tapped. On every resume, get_dbsy_list runs an HTTP POST on a worker
 * thread and stores the reply in the shared field result. It then posts a message to zzb_Handler,
 * which runs on the UI thread. Message 1 makes show_dbsy_list parse result line by line with
 * get_zd into row maps for a SimpleAdapter. Message 2 alerts the server's reply and message 3
 * alerts a network error.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_sbsp_sb_Activity extends Activity {

    private ListView list;
    private SimpleAdapter listItemAdapter;
    private ProgressBar pb;

    /**
     * Row maps backing the adapter; stays null until the first successful parse, which is how
     * show_dbsy_list knows whether there are old rows to clear.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private String daibanshiyi_fkjg = "";
    private String CZ = "";

    LinearLayout wele;

    String err_net_msg = "";

    private String selected_xh;

    private Handler zzb_Handler;
    /**
     * Written by the worker thread before it sends its message and read on the UI thread by the
     * handler, so it always holds the latest server reply.
     */
    String result = "";
    int position = 0;
    String bzX = "";
    String kh_name = "";
    String KH_CODE = "";
    String bz = "";
    String title = "";
    String pic_lb_str = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.listview_sbsp_sb_activity);
        // Stores this class's file name in the shared config field err_program.
        config.err_program = "ListView_sbsp_sb_Activity.java";

        // Pads the content view by the system bar insets so the layout is not drawn under the
        // status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        Button ret = findViewById(R.id.title_left);
        ret.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button zzb_more = findViewById(R.id.title_center);
        zzb_more.setText("待审单据");

        Button right = findViewById(R.id.title_right);
        right.setVisibility(View.GONE);

        title = getIntent().getStringExtra("from");
        // The "from" extra is kept so it can be forwarded to the detail screen as pic_lb_str.
        pic_lb_str = title;
        zzb_more.setText(title);

        bz = getIntent().getStringExtra("bz");
        // Defaulting to "" lets the equals check below run when the extra is absent.
        if (bz == null) bz = "";
        if (bz.equals("1")) {
            KH_CODE = getIntent().getStringExtra("KH_CODE");
            kh_name = getIntent().getStringExtra("kh_name");
            setTitle(kh_name + " - " + getIntent().getStringExtra("form"));
        }

        err_net_msg = getString(R.string.net_err).toString();
        pb = findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        wele = findViewById(R.id.wele);

        // Built in onCreate on the main thread, so this callback runs on the UI thread. Every
        // outcome hides the progress indicator first.
        zzb_Handler = new Handler(msg -> {
            setProgressBarIndeterminateVisibility(false);
            if (msg.what == 1) {
                show_dbsy_list();
            } else if (msg.what == 2) {
                try { showAlert(result); } catch (Exception ignored) {}
            } else if (msg.what == 3) {
                try { showAlert(err_net_msg); } catch (Exception ignored) {}
            }
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the detail screen started from a row
        // click returns.
        get_dbsy_list();
    }

    private void deleteItem() {
        int length = listItem.size();
        // Removes from the end, notifying the adapter after each removal, until the list is empty.
        while (length > 0) {
            listItem.remove(length - 1);
            listItemAdapter.notifyDataSetChanged();
            length = listItem.size();
        }
    }

    protected void get_dbsy_list() {
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                // The session token comes from shared preferences and defaults to "" when none is
                // stored.
                SharedPreferences setting = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String Msession = setting.getString("Msession", "");
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp?Msession=" + Msession + "&CZ=LIST_SBSP_SB";
                Message msg = new Message();
                try {
                    // An empty body is posted. Only a reply starting with "ok:" counts as success;
                    // any other reply becomes message 2 and is shown as is.
                    result = config.httpPOST(url, "");
                    if (result.startsWith("ok:")) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception unused) {
                    msg.what = 3;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }

    protected void show_dbsy_list() {
        // Clears the rows from the previous load so a reload does not append duplicates.
        if (listItem != null) deleteItem();
        try {
            if (result == null) result = "";
            if (!result.startsWith("ok:")) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }

            StringTokenizer st = new StringTokenizer(result, "\n");
            list = findViewById(R.id.ListView01);
            listItem = new ArrayList<>();
            int count = 1;

            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                // Lines shorter than 20 characters are skipped, so blank or short lines, such as a
                // bare status line, yield no row.
                if (s.length() < 20) continue;

                String KT_CODE = null;
                String ItemTitle = null;
                String RQ = null;
                String YWY_NAME = null;
                String NAME_S = null;
                String KH_NAME = null;
                String KH_NAME_S = null;
                String ItemText = null;
                String ZT = null;
                String SP_MSG = null;
                String SP_FLAG = null;
                String BZ = null;
                String YWY_MSG = null;

                KT_CODE = get_zd(s, "KT_CODE");
                ItemTitle = get_zd(s, "TITLE");
                RQ = get_zd(s, "RQ");
                YWY_NAME = get_zd(s, "YWY_NAME");
                NAME_S = get_zd(s, "NAME_S");
                KH_NAME = get_zd(s, "KH_NAME");
                KH_NAME_S = get_zd(s, "KH_NAME_S");
                // When NAME_S is absent this shows the text "null" after the date, because get_zd
                // returns null.
                ItemText = RQ + " - " + get_zd(s, "NAME_S");
                YWY_MSG = get_zd(s, "YWY_MSG");

                ZT = get_zd(s, "ZT");
                if (ZT == null) ZT = "";
                if (ZT.length() > 0) ZT = ZT + ":";

                BZ = get_zd(s, "BZ");
                if (BZ == null) BZ = "";
                SP_MSG = get_zd(s, "SP_MSG");
                SP_FLAG = get_zd(s, "SP_FLAG");
                if (SP_FLAG == null) SP_FLAG = "0";

                // Both a missing and an empty SP_FLAG end up as "0".
                if (SP_FLAG.length() <= 0) SP_FLAG = "0";

                HashMap<String, Object> map = new HashMap<>();
                map.put("ItemImage", R.drawable.red_dian_7);
                // count starts at 1, so rows are numbered 1, 2, 3 in display order.
                map.put("ItemTitle", count + " - " + ItemTitle);
                map.put("TITLE", ItemTitle);
                map.put("RQ", RQ);
                map.put("YWY_NAME", YWY_NAME);
                map.put("NAME_S", NAME_S);
                map.put("KH_NAME", KH_NAME);
                map.put("KH_NAME_S", KH_NAME_S);

                map.put("KT_CODE", KT_CODE);
                map.put("ItemText", ItemText);
                map.put("YWY_MSG", YWY_MSG);

                map.put("ZT", ZT);
                map.put("BZ", BZ);
                map.put("SP_MSG", SP_MSG);
                map.put("SP_FLAG", SP_FLAG);
                map.put("ItemText_fkxx", ZT + (SP_MSG == null ? "" : SP_MSG));
                // Every row gets the same fixed value for the ItemXH view.
                map.put("ItemXh", "222");

                listItem.add(map);
                count++;
            }

            // count is one past the number of rows, so count > 1 means at least one row was
            // parsed; otherwise the empty-state view wele is shown.
            if (count > 1) {
                wele.setVisibility(View.GONE);
            } else {
                wele.setVisibility(View.VISIBLE);
            }

            setTitle(getIntent().getStringExtra("from") + "（共：" + (count - 1) + " 项）");

            // The six keys map position by position onto the six view ids of list_item_4.
            listItemAdapter = new SimpleAdapter(this, listItem, R.layout.list_item_4,
                    new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemXh", "KH_NAME_S", "ItemText_fkxx"},
                    new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemXH, R.id.ItemText2, R.id.ItemText_fkxx});

            // With no rows, a fixed help message is also shown in an alert.
            if (count <= 1)
                try {
                    showAlert("员工在《app主菜单-工作日报-新填审批单》功能中填写。\n\n系统管理员登录电脑，可在“工作日报->系统管理员功能->自定义审批单”中修改、调整审批单格式。");
                } catch (Exception ignored) {
                }

            list.setAdapter(listItemAdapter);

            list.setOnItemClickListener(new ListView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The clicked item is the row map built above, so its fields are forwarded
                    // unchanged to the detail screen.
                    HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.setClass(ListView_sbsp_sb_Activity.this, ywy_zdy_rb_Activity.class);
                    intent.putExtra("RQ", (String) map.get("RQ"));
                    intent.putExtra("KT_CODE", (String) map.get("KT_CODE"));
                    intent.putExtra("TITLE", (String) map.get("TITLE"));
                    intent.putExtra("YWY_MSG", (String) map.get("YWY_MSG"));
                    // The KH_CODE extra is filled from the row's KH_NAME field and kh_name from
                    // KH_NAME_S.
                    intent.putExtra("KH_CODE", (String) map.get("KH_NAME"));
                    intent.putExtra("kh_name", (String) map.get("KH_NAME_S"));
                    intent.putExtra("SP_MSG", (String) map.get("SP_MSG"));
                    intent.putExtra("SP_FLAG", (String) map.get("SP_FLAG"));
                    intent.putExtra("bz", (String) map.get("BZ"));
                    // The row position is sent as a string; the detail screen returns it under the
                    // same key.
                    intent.putExtra("position", position + "");
                    intent.putExtra("cz", "xg");
                    intent.putExtra("pic_lb_str", pic_lb_str);
                    // Request code 1; the result comes back through onActivityResult, and onResume
                    // reloads the list anyway.
                    startActivityForResult(intent, 1);
                }
            });

        } catch (Exception err) {
            try {
                showAlert("网络异常:" + err);
            } catch (Exception xx) {
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns are ignored, so data is only read when the result is
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String xh = data.getStringExtra("position");
        String status = data.getStringExtra("SP_MSG");
        // Integer.parseInt throws NumberFormatException if the returned position is missing or not
        // a number.
        int zxh = Integer.parseInt(xh);
        String cz = data.getStringExtra("cz");
    }

    // Returns the value of "&zd=..." in tmp, up to the next '&', or null if the field is absent
    public String get_zd(String tmp, String zd) {
        int start = 0;
        int end = 0;
        String value = null;
        // The leading '&' keeps NAME_S from matching inside "&KH_NAME_S=", because the key must
        // follow '&' directly. A field at the very start of a line without '&' is never found.
        start = tmp.indexOf("&" + zd + "=");
        if (start < 0) return value;
        // Skips the '&', the key and the '=' (key length + 2). E.g. in "&KT_CODE=A1&TITLE=Trip",
        // TITLE is found at 11, and cutting from 11 + 5 + 2 = 18 leaves "Trip".
        tmp = tmp.substring(start + zd.length() + 2);
        end = tmp.indexOf("&");
        // Only the last field of a line, which has no following '&', is trimmed; in the example
        // KT_CODE yields "A1" and TITLE yields "Trip".
        if (end >= 0)
            value = tmp.substring(0, end);
        else
            value = tmp.trim();
        return (value);
    }

    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert;

        // The dialog cannot be cancelled with the back key; its only button just closes it.
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alert = builder.create();
        alert.show();
    }

}
