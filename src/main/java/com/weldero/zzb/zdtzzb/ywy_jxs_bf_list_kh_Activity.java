/*
 * Lists the dealer visits of one person on one day, fetched from the server and shown in a
 * ListView. onCreate reads the extras, falling back to defaults, and sets the titles. It builds a
 * main-thread Handler and then calls get_jxs_bf_list. That method posts the request on a new
 * thread, stores the reply in the shared field result, and signals the Handler with one message.
 * On success the Handler calls show_jxs_bf_list, which turns each record line into a row map for a
 * SimpleAdapter. The Handler must exist before the request starts, because the worker thread sends
 * to it.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

/**
 * 经销商拜访记录: the dealers (经销商) one person visited on one day, the dealer twin of
 * ywy_zdbf_list_kh_Activity. Started by ListView_wdxj_jxs_bf_sp_Activity (《就选此人》 on a
 * subordinate) with YWY_NAME, name_s, RQ and SP_FLAG; no result.
 */
public class ywy_jxs_bf_list_kh_Activity extends Activity {

    private ListView list;
    private Handler zzb_Handler;
    String SP_FLAG = "";

    private ProgressBar pb;
    private SimpleAdapter listItemAdapter;
    /**
     * Stays null until the first successful reply is parsed, so show_jxs_bf_list clears old rows
     * only when it is non-null.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;

    String err_msg = "";
    /**
     * Written by the worker thread in get_jxs_bf_list and read on the main thread after its
     * message arrives; it holds the whole server reply.
     */
    String result = "";

    String rq = "";
    String YWY_NAME = "";
    String ywy_name_s = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qiandao_listview_activity);
        config.err_program = "ywy_jxs_bf_list_kh_Activity.java";
        // Pads the root view by the system-bar insets so the title buttons and list are not drawn
        // under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(sysBars.left, sysBars.top, sysBars.right, sysBars.bottom);
            return insets;
        });
        Button title_left = (Button) this.findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        Button title_center = (Button) this.findViewById(R.id.title_center);
        Button title_right = (Button) this.findViewById(R.id.title_right);
        title_right.setVisibility(View.GONE);
        // Each extra falls back to a default so the titles and the request never contain null; a
        // missing RQ or YWY_NAME is sent as an empty value.
        SP_FLAG = getIntent().getStringExtra("SP_FLAG");
        if (SP_FLAG == null) {
            SP_FLAG = "0";
        }
        YWY_NAME = getIntent().getStringExtra("YWY_NAME");
        if (YWY_NAME == null) {
            YWY_NAME = "";
        }
        ywy_name_s = getIntent().getStringExtra("name_s");
        if (ywy_name_s == null) {
            ywy_name_s = "";
        }
        rq = getIntent().getStringExtra("RQ");
        if (rq == null) {
            rq = "";
        }
        // Date and name are joined with no separator in front of the fixed label.
        this.setTitle(rq + ywy_name_s + "经销商拜访记录");
        title_center.setText(rq + ywy_name_s + "经销商拜访");

        // Loaded on the main thread before any request, so the Handler can show it when the
        // request throws.
        err_msg = getString(R.string.net_err).toString();

        pb = (ProgressBar) this.findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        // 1: an "ok:" reply to list; 2: any other reply; 3: the request threw.
        zzb_Handler = new Handler(message -> {
            if (message.what == 1) {
                show_jxs_bf_list();
            } else if (message.what == 2) {
                try {
                    config.showAlert(ywy_jxs_bf_list_kh_Activity.this, result);
                } catch (Exception e1) {
                }
            } else if (message.what == 3) {
                try {
                    config.showAlert(ywy_jxs_bf_list_kh_Activity.this, err_msg);
                } catch (Exception e) {
                }
            }
            // Reached for every message code, so the spinner shown by get_jxs_bf_list is hidden
            // whatever the outcome.
            pb.setVisibility(View.GONE);
            return true;
        });
        get_jxs_bf_list();
    }

    /**
     * Removes rows from the end one at a time and notifies the adapter after each removal; the
     * loop ends when the size reaches 0.
     */
    private void deleteItem() {
        int i = listItem.size();
        while (i > 0) {
            listItem.remove(i - 1);
            listItemAdapter.notifyDataSetChanged();
            i = listItem.size();
        }
    }

    protected void get_jxs_bf_list() {
        pb.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run() {
                // The session token is read on the worker thread and is empty when none was saved.
                SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                String Msession = sp.getString("Msession", "");

                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp";
                Message m = new Message();
                try {
                    String Params = "&CZ=YWY_WO_JXS_BFKH_LIST&RQ=" + rq;
                    Params += "&YWY_NAME=" + YWY_NAME;
                    Params += "&Msession=" + Msession;
                    // If httpPOST returns null, startsWith throws and the catch sends code 3. A
                    // reply without the "ok:" prefix gives code 2.
                    result = config.httpPOST(url, Params);
                    if (result.startsWith("ok:")) {
                        m.what = 1;
                    } else {
                        m.what = 2;
                    }
                } catch (Exception e) {
                    m.what = 3;
                }
                // Sent after the try, so each request produces exactly one message.
                zzb_Handler.sendMessage(m);
            }
        }.start();
    }

    private void show_jxs_bf_list() {
        if (listItem != null) {
            deleteItem();
        }
        try {
            if (result == null) {
                result = "";
            }
            // A reply without the "ok:" prefix is shown as a toast and the old list stays cleared.
            if (result.startsWith("ok:") == false) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }
            String s = result;
            int xh = 0;
            StringTokenizer st = new StringTokenizer(s, "\n");
            list = (ListView) findViewById(R.id.ListView01);
            listItem = new ArrayList<HashMap<String, Object>>();
            while (st.hasMoreTokens()) {
                s = st.nextToken();
                // Only lines with TB_D are records.
                if (s.indexOf("TB_D") < 0) {
                    continue;
                }
                // xh counts only record lines, so rows are numbered 1, 2, 3… with no gaps. For
                // example, lines "ok:", "a TB_D…", "x", "b TB_D…" give XH "1" and "2".
                xh++;
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("XH", "" + xh);
                map.put("TB_D", config.get_zd(ywy_jxs_bf_list_kh_Activity.this, s, "TB_D"));
                map.put("SC", config.get_zd(ywy_jxs_bf_list_kh_Activity.this, s, "SC"));
                map.put("TITLE", config.get_zd(ywy_jxs_bf_list_kh_Activity.this, s, "TITLE"));
                map.put("NAME_S", config.get_zd(ywy_jxs_bf_list_kh_Activity.this, s, "NAME_S"));
                map.put("DZ", config.get_zd(ywy_jxs_bf_list_kh_Activity.this, s, "DZ"));
                map.put("KH_NAME", config.get_zd(ywy_jxs_bf_list_kh_Activity.this, s, "KH_NAME"));
                map.put("TB_COUNT", config.get_zd(ywy_jxs_bf_list_kh_Activity.this, s, "TB_COUNT"));
                map.put("SUM_COUNT", config.get_zd(ywy_jxs_bf_list_kh_Activity.this, s, "SUM_COUNT"));
                listItem.add(map);
            }
            // With no records an alert is shown, but an adapter over the empty list is still set,
            // so the view shows no old rows.
            if (xh <= 0) {
                try {
                    config.showAlert(ywy_jxs_bf_list_kh_Activity.this, "没有记录：" + rq + ywy_name_s + "没有经销商拜访记录。");
                } catch (Exception xe) {
                }
            }
            // The key and view-id arrays pair by position: XH→XH, TB_D→TIME, SC→sc, TITLE→title,
            // NAME_S→name_s, DZ→dz, TB_COUNT→tbs, SUM_COUNT→sum.
            listItemAdapter = new SimpleAdapter(this, listItem,
                    R.layout.listview_view_bf_item, new String[]{"XH",
                    "TB_D", "SC", "TITLE", "NAME_S", "DZ", "TB_COUNT", "SUM_COUNT"}, new int[]{
                    R.id.XH, R.id.TIME, R.id.sc, R.id.title, R.id.name_s, R.id.dz, R.id.tbs, R.id.sum});
            list.setAdapter(listItemAdapter);
        } catch (Exception e) {
            // Any exception while parsing or binding ends here with a generic network toast, and
            // the adapter may not be set.
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the screen; every key, back or not, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return false;
    }
}
