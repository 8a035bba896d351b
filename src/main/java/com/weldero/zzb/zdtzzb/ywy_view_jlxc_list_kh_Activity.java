/*
 * Fetches a list of supervisor inspection records from the server, filtered by date range, client
 * code and name taken from the intent, and shows them in a ListView. onCreate starts
 * get_ywy_rb_list, which posts on a worker thread and stores the reply in result. The handler then
 * calls show_ywy_rb_list on the main thread. That method splits the reply into lines of
 * "&KEY=value" pairs, turns each record line into a map in listItem and binds listItem through a
 * SimpleAdapter. Tapping a row opens a detail screen for a result; on RESULT_OK the row at the
 * returned position is replaced in place.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ywy_view_jlxc_list_kh_Activity extends Activity {

    String new_flag;
    /**
     * Start and end date filters from the "QSRQ" and "ZZRQ" extras, defaulted to "" and sent
     * unchanged as request parameters.
     */
    String rq1;
    String rq2;
    String KT_CODE;
    String MC;
    String auditFlag;
    private TextView msg_alert;

    private ListView list;
    /**
     * 数据变量
     */
    private int currentIndex = 0;
    private int ceng = 1;

    /**
     * Stays null until the first reply is parsed. show_ywy_rb_list checks it before clearing old
     * rows.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private SimpleAdapter listItemAdapter;

    private String CPLX_STR = "";

    private int counter = 0;
    String err_msg = "";
    String result = "";
    String SERVER_DATE = "";
    private Handler zzb_Handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.ywy_view_jlxc_list_kh_activity);
        config.err_program = "ywy_view_jlxc_list_kh_Activity.java";

        final View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        rq1 = getIntent().getStringExtra("QSRQ");
        if (rq1 == null) {
            rq1 = "";
        }
        rq2 = getIntent().getStringExtra("ZZRQ");
        if (rq2 == null) {
            rq2 = "";
        }
        KT_CODE = getIntent().getStringExtra("KT_CODE");
        if (KT_CODE == null) {
            KT_CODE = "";
        }
        MC = getIntent().getStringExtra("MC");

        if (MC == null) {
            MC = "";
        }

        new_flag = getIntent().getStringExtra("new_flag");
        getIntent().getStringExtra("name_s");
        //标题
        setTitle("上级巡查记录");

        msg_alert = (TextView) findViewById(R.id.msg_alert);

        // Preloaded with the network error text so that handler code 3 has a message to show.
        err_msg = getString(R.string.net_err).toString();

        // Code 1 means an "ok:" reply, so the list is built; code 2 shows the server reply; code 3
        // shows err_msg. The spinner is hidden after any code.
        zzb_Handler = new Handler(msg ->
        {
            if (msg.what == 1) {
                show_ywy_rb_list();
            } else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception e) {

                }
            } else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception e) {

                }
            }
            setProgressBarIndeterminateVisibility(false);
            return true;
        });
        /* 返回按钮 */
        ImageButton sys_button = (ImageButton) findViewById(R.id.system_back_button);
        sys_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ywy_view_jlxc_list_kh_Activity.this.finish();
            }
        });

        // This button gets the refresh image, but it only shows a "not yet available" toast.
        ImageButton button = (ImageButton) findViewById(R.id.system_wo_button);
        button.setBackgroundResource(R.drawable.sys_sx_butt_x);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "本功能暂未开放", Toast.LENGTH_LONG).show();

            }
        });
        /* 帮助按钮 */
        ImageButton help_button = (ImageButton) findViewById(R.id.system_help_button);
        help_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The help dialog reuses a shared layout: the first line gets the usage hint and
                // the second is cleared.
                View Myview = LayoutInflater.from(ywy_view_jlxc_list_kh_Activity.this).inflate(R.layout.help_dialog_msg, null);
                TextView msg1 = (TextView) Myview.findViewById(R.id.sys_help_msg1);
                msg1.setText("       ●点击项目，逐条提报或查看。");
                TextView msg2 = (TextView) Myview.findViewById(R.id.sys_help_msg2);
                msg2.setText("");

                new AlertDialog.Builder(ywy_view_jlxc_list_kh_Activity.this)
                        .setTitle("帮助信息")
                        .setView(Myview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }
        });

        // Loading starts as soon as the screen is created; no other call in this file repeats it.
        get_ywy_rb_list();
    }


    /**
     * Removes rows from the end one at a time, notifying the adapter after each removal. It relies
     * on listItemAdapter already being set from an earlier build.
     */
    private void deleteItem() {
        while (listItem.size() > 0) {
            listItem.remove(listItem.size() - 1);
            listItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the spinner, then runs the POST on a worker thread and reports back through
     * zzb_Handler.
     */
    protected void get_ywy_rb_list() {
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            @Override
            public void run() {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                settings.getString("user_name", "");
                String Msession = settings.getString("Msession", "");
                String use_url_str = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp";
                Message msg = new Message();
                try {
                    // The form body starts with "&". Only MC is passed through Uri.encode; the
                    // other values are sent raw.
                    String params = "&CZ=YWY_VIEW_JLXC_LIST";
                    params += "&QSRQ=" + rq1;
                    params += "&ZZRQ=" + rq2;
                    params += "&KT_CODE=" + KT_CODE;
                    params += "&new_flag=" + new_flag;
                    params += "&MC=" + Uri.encode(MC);
                    params += "&Msession=" + Msession;
                    // Written to the shared field before the message is sent, so the handler reads
                    // the finished reply.
                    result = config.httpPOST(use_url_str, params);
                    if (result.startsWith("ok:")) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }

    /* 显示 */
    private void show_ywy_rb_list() {
        String TB_D;
        String DZ;
        String RQ;
        // This local shadows the KT_CODE field, so each row gets its own client code and the
        // filter field is left unchanged.
        String KT_CODE;
        String KH_NAME;
        String KH_COUNT;
        String TB_COUNT;
        String NAME_S;
        String READ_FLAG;
        String SUM_COUNT;
        String XROWID;

        int iget = 0;
        // Clears the previous rows before a rebuild, so the old adapter does not keep stale
        // entries.
        if (listItem != null)
            deleteItem();
        try {
            if (result == null) result = "";
            if (!result.startsWith("ok:")) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }
            // Searches the whole reply, so it returns the first "&SERVER_DATE=" value wherever it
            // appears.
            SERVER_DATE = get_zd(result, "SERVER_DATE");


            // Each line is one record. Lines without "TB_D" are skipped, so header lines such as
            // the "ok:" line add no row.
            StringTokenizer fp_st = new StringTokenizer(result, "\n");
            list = (ListView) findViewById(R.id.ListView01);
            listItem = new ArrayList<HashMap<String, Object>>();
            while (fp_st.hasMoreTokens()) {
                String token = fp_st.nextToken();
                if (token.indexOf("TB_D") < 0) continue;
                // 1-based running number, stored under "XH" and shown as the row's serial number.
                iget = iget + 1;
                TB_D = get_zd(token, "TB_D");
                NAME_S = get_zd(token, "NAME_S");
                RQ = get_zd(token, "RQ");
                DZ = get_zd(token, "DZ");
                KT_CODE = get_zd(token, "KT_CODE");
                KH_NAME = get_zd(token, "KH_NAME");
                KH_COUNT = get_zd(token, "KH_COUNT");
                TB_COUNT = get_zd(token, "TB_COUNT");
                SUM_COUNT = get_zd(token, "SUM_COUNT");
                READ_FLAG = get_zd(token, "READ_FLAG");
                XROWID = get_zd(token, "XROWID");
                try {

                    //添加一条新记录
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("TITLE", "巡查记录");
                    map.put("XH", iget);
                    map.put("RQ", RQ);
                    map.put("TB_D", TB_D);
                    map.put("NAME_S", NAME_S);
                    map.put("DZ", DZ);
                    map.put("KT_CODE", KT_CODE);
                    map.put("KH_NAME", KH_NAME);
                    map.put("KH_COUNT", KH_COUNT);
                    map.put("TB_COUNT", TB_COUNT);
                    map.put("SUM_COUNT", SUM_COUNT);
                    map.put("READ_FLAG", READ_FLAG);
                    map.put("XROWID", XROWID);
                    listItem.add(map);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // With no records an alert is shown, but the adapter below is still set, on an empty
            // list.
            if (iget <= 0) {
                try {
                    showAlert("没有记录。");
                } catch (Exception e) {

                }
            }

            //生成适配器的Item和动态数组对应的元素
            try {
                // The arrays pair map keys with view ids by position; for example, "TB_D" fills
                // R.id.TIME and "SUM_COUNT" fills R.id.sum. The Integer under "XH" is displayed as
                // text.
                listItemAdapter = new SimpleAdapter(this, listItem,//数据源
                        R.layout.listview_view_bf_item,
                        new String[]{"XH", "TB_D", "TITLE", "NAME_S", "DZ", "TB_COUNT", "SUM_COUNT"},
                        new int[]{R.id.XH, R.id.TIME, R.id.title, R.id.name_s, R.id.dz, R.id.tbs, R.id.sum});
                //添加并且显示
                list.setAdapter(listItemAdapter);
                //添加处理
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("unchecked")
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        HashMap<String, Object> listmap;
                        // The clicked row's map. Its position is sent as a string extra so the
                        // detail screen can return it in its result.
                        listmap = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);

                        Intent it = new Intent();
                        it.setClass(getApplicationContext(), ywy_zdkhbf_view_Activity.class);
                        it.putExtra("KT_CODE", (String) listmap.get("KT_CODE"));
                        it.putExtra("KH_NAME", (String) listmap.get("KH_NAME"));
                        it.putExtra("KH_NAME_S", (String) listmap.get("NAME_S"));
                        it.putExtra("RQ", (String) listmap.get("RQ"));
                        it.putExtra("READ_FLAG", (String) listmap.get("READ_FLAG"));
                        it.putExtra("XROWID", (String) listmap.get("XROWID"));
                        it.putExtra("position", "" + arg2);
                        // Request code 1. onActivityResult switches only on resultCode.
                        startActivityForResult(it, 1);
                    }

                });

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
        }
    }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        switch (resultCode) {
        case RESULT_OK:
            // The position returned by the detail screen must still be a valid index in listItem;
            // a missing or non-numeric value makes parseInt throw.
            int position = Integer.parseInt(it.getStringExtra("position"));
            it.getStringExtra("pic_name");
            // If the detail screen returns no "da_msg", the row keeps its existing "PS_MSG" value.
            String da_msg = it.getStringExtra("da_msg");
            if (da_msg == null)
                da_msg = (String) listItem.get(position).get("PS_MSG");
            // Rebuilds the row by copying the listed keys from the old map. Keys not copied here
            // are dropped from the new row.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("TX", listItem.get(position).get("TX"));
            map.put("XH", listItem.get(position).get("XH"));
            map.put("N_XH", listItem.get(position).get("N_XH"));
            map.put("PIC_FLAG", listItem.get(position).get("PIC_FLAG"));
            map.put("Title", listItem.get(position).get("Title"));
            map.put("YQ", listItem.get(position).get("YQ"));
            map.put("pic_msg", listItem.get(position).get("pic_msg"));
            map.put("msg1", listItem.get(position).get("msg1"));
            map.put("ADAAN", listItem.get(position).get("ADAAN"));
            map.put("BDAAN", listItem.get(position).get("BDAAN"));
            map.put("PS_MSG", da_msg);
            map.put("DAAN", listItem.get(position).get("DAAN"));

            map.put("pic_name", listItem.get(position).get("pic_name"));
            map.put("XG_FLAG", listItem.get(position).get("XG_FLAG"));
            map.put("img", listItem.get(position).get("img"));
            map.put("TB_D", listItem.get(position).get("TB_D"));
            map.put("PS_D", listItem.get(position).get("PS_D"));
            map.put("PS_FEN", listItem.get(position).get("PS_FEN"));
            map.put("XROWID", listItem.get(position).get("XROWID"));

            // 先移除该项再在原位置插入更新后的项
            listItem.remove(position);
            listItemAdapter.notifyDataSetChanged();
            listItem.add(position, map);
            listItemAdapter.notifyDataSetChanged();
        break;
        case RESULT_CANCELED:
        break;
        }
        }

    /**
     * 对话框
     *
     * @param msg
     */
    public void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    /**
     * Returns the value of zd_name from an "&KEY=value" string, or null when "&zd_name=" is
     * absent. For example, with "&A=1&B=2", get_zd for "A" skips the 3 characters of "&A=" and
     * cuts at the next "&", giving "1". For "B" there is no later "&", so the rest, trimmed, gives
     * "2". A key is found only when it is preceded by "&".
     */
    public String get_zd(String token, String zd_name) {

        int start_int = token.indexOf("&" + zd_name + "=");
        if (start_int < 0)
            return null;
        String strss = token.substring(start_int + zd_name.length() + 2);
        int str_end = strss.indexOf("&");
        if (str_end >= 0)
            return strss.substring(0, str_end);
        return strss.trim();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press closes the screen; repeated key events from holding Back are
        // ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
        }
        return false;
    }


}
