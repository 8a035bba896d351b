/*
 * Shows one person's records for one date, with a point total for the day. onCreate reads the
 * session from shared preferences and the date, name and rate from the intent, then get_addItem
 * posts a query on a worker thread. The reply is stored in the shared field result and a Handler
 * message passes it to the UI thread. Code 1 has addItem parse the reply into list rows, and codes
 * 2 and 3 show the reply or a network error in a dialog. Tapping a row opens a detail screen for
 * it.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class list_ywy_jxf_index_Activity extends Activity {
    private int dqdq_no = 0;

    private int ceng = 1;
    private Handler zzb_Handler;
    private ListView list;
    //ListView的适配器
    private SimpleAdapter listItemAdapter;
    /**
     * Rows backing the list, each a map of display keys plus KT_CODE, KH_NAME and KH_JIANCHENG,
     * which are read back on click. It stays null until addItem first runs.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private String caozuo_flag = "";

    private TextView msg_alert;
    private ProgressBar pb;
    private String CPLX_STR = "";
    String _lb;
    String from;

    private int iiii = 0;
    private String RQ_D = "";
    private String sd_card_zzb_path;

    private String name = "";
    private String name_s = "";

    String err_msg = "";
    /**
     * Raw server reply. The worker thread in get_addItem writes it before sending its message, and
     * addItem or showAlert read it on the UI thread.
     */
    String result = "";
    String Msession = "";
    String WDMC = "";

    /**
     * Amount per point, taken from the intent. addItem multiplies it by each row's PS_FEN; if it
     * is null or not a number, the multiply throws and that row shows no bonus.
     */
    String JF_YUAN = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sd_card_zzb_path = config.init_zzb_sd_card_file();
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qiandao_listview_activity);
        config.err_program = "list_ywy_jxf_index_Activity.java";

        // Pads the content view by the system bar insets so the list is not drawn under the status
        // or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Button btn1 = (Button) findViewById(R.id.title_left); /*返回 */
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        btn1 = (Button) findViewById(R.id.title_center);
        btn1.setText("绩效分");
        btn1 = (Button) findViewById(R.id.title_right);

        btn1.setVisibility(View.GONE);
        // Both values default to an empty string when unset; Msession is put into the query URL.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        Msession = sp.getString("Msession", "");
        WDMC = sp.getString("WDMC", "");

        Intent mpintent = getIntent();
        _lb = mpintent.getStringExtra("_lb");
        from = mpintent.getStringExtra("from");
        name = mpintent.getStringExtra("name");
        name_s = mpintent.getStringExtra("name_s");

        JF_YUAN = mpintent.getStringExtra("JF_YUAN");

        RQ_D = mpintent.getStringExtra("RQ_D");

        // name_s is handed on to the detail screen for rows without KH_NAME, so null is replaced
        // by an empty string.
        if (name_s == null) name_s = "";

        err_msg = getString(R.string.net_err).toString();

        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        //获取消息，并改变表格内容
        zzb_Handler = new Handler(msg -> {
            if (msg.what == 1) {
                addItem();
            } else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception ee) {
                }
            } else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception ee) {
                }
            }
            pb.setVisibility(View.GONE);
            return true;
        });

        get_addItem();
    }


    /**
     * 第一步 - 连接后台调入数据
     */
    private void get_addItem() {
        pb.setVisibility(View.VISIBLE);
        //连接后台调入数据
        new Thread() {
            @Override
            public void run() {
                // Only NAME is URL-encoded; Msession and RQ_D go into the query string as they
                // are, and the POST body is empty.
                String uri = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) +
                        "/zdt/zzb_ml.jsp?Msession=" + Msession + "&CZ=JXF_LIST_INDEX&RQ_D=" + RQ_D + "&NAME=" + Uri.encode(name);

                Message m = new Message();
                try {
                    result = config.httpPOST(uri, "");

                    if (result.startsWith("ok:"))
                        m.what = 1;
                    else
                        m.what = 2;
                } catch (Exception ee) {
                    m.what = 3;
                }
                zzb_Handler.sendMessage(m);
            }
        }.start();
    }

    /**
     * Removes rows from the end one at a time and notifies the adapter after each removal, until
     * the list is empty.
     */
    private void deleteItem() {
        int temp = listItem.size();

        //循环删除所有数据项
        while (temp > 0) {
            listItem.remove(temp - 1);
            listItemAdapter.notifyDataSetChanged();
            temp = listItem.size();
        }

    }

    /**
     * Splits result into lines and reads each line as "&KEY=value" pairs. It builds one row per
     * line that has a KT_CODE, sums the points and any bonus, sets the title and binds a new
     * adapter.
     */
    private void addItem() {
        int i = 0;
        int cnt = 0 ;
        int cn1 = 0;
        // Old rows are cleared through the old adapter before listItem is replaced by a new list.
        if (listItem != null) deleteItem();
        try {
            if (result.startsWith("ok:")) {
                StringTokenizer st = new StringTokenizer(result, "\n");

                list = (ListView) findViewById(R.id.ListView01);
                listItem = new ArrayList<HashMap<String, Object>>();
                String KT_CODE = "";
                String KH_JIANCHENG = "";
                String KH_NAME = "";
                String NAME_S = "";
                String PS_FEN = "";
                String GZJB = "";
                String TBSL = "";
                String PS_SL = "";
                String D = "";
                String _jf="";
                BigDecimal bd_jf;
                String jf1="";
                String jf="0";
                int zd_fen=0;

                while (st.hasMoreTokens()) {
                    D = st.nextToken();
                    // Lines under 20 characters, such as a bare "ok:", are skipped before any key
                    // lookup.
                    if (D.length() < 20)  continue;

                    KT_CODE = get_zd(D, "KT_CODE");
                    if (KT_CODE == null) continue;

                    PS_FEN = get_zd(D, "PS_FEN");
                    // A missing or non-numeric PS_FEN is left out of zd_fen, but the row is still
                    // added with the raw text.
                    try {
                        zd_fen = zd_fen + Integer.parseInt(PS_FEN);
                    } catch (Exception ee) {
                    }

                    GZJB = get_zd(D, "GZJB");
                    TBSL = get_zd(D, "TBSL");
                    PS_SL = get_zd(D, "PS_SL");

                    KH_NAME = get_zd(D, "KH_NAME");
                    KH_JIANCHENG = get_zd(D, "KH_JIANCHENG");
                    NAME_S = get_zd(D, "NAME_S");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("KT_CODE", KT_CODE);
                    map.put("PS_FEN", PS_FEN);

                    map.put("KH_NAME", KH_NAME);
                    map.put("KH_JIANCHENG", KH_JIANCHENG);
                    map.put("NAME_S", NAME_S);
                    _jf="";
                    // Row bonus is JF_YUAN × PS_FEN; for example "1.5" × "4" gives "6.0". Unless
                    // JF_YUAN is exactly "0", it is added to the running total jf and shown after
                    // the points.
                    try {
                        bd_jf = new BigDecimal(JF_YUAN).multiply(new BigDecimal(PS_FEN));
                        jf1=bd_jf.toString();
                        if (!JF_YUAN.equals("0"))  {
                            jf=new BigDecimal(jf1).add(new BigDecimal(jf)).toString();
                            _jf="         奖金："+jf1+"元";
                        }
                    } catch (Exception ee) {
                    }


                    // A row with a non-empty KH_JIANCHENG gets a visit number and counts toward
                    // cnt. Otherwise it is numbered as a daily report only if the first "_RB"
                    // starts within the last three characters; for example "A12_RB" gives index 3
                    // >= 6-3. Rows matching neither get no Title but are still listed.
                    int rbIndex = KT_CODE.indexOf("_RB");
                    if (KH_JIANCHENG.length() > 0) {
                        i++;
                        map.put("Title", i + " - 走访 - " + KH_JIANCHENG);
                        cnt++;
                    } else  if (rbIndex >= KT_CODE.length() - 3) {
                        i++;
                        map.put("Title", i + " - 日报");
                    }

                    map.put("msg0", "提报数：" + TBSL + "            已审批：" + PS_SL );
                    map.put("msg1", "得分： " + PS_FEN+ _jf);

                    map.put("msg2", "被继续关注数：" + GZJB );

                    map.put("img_gj", R.drawable.kun);
                    map.put("img_kun", R.drawable.kun);
                    listItem.add(map);
                    cn1=cn1+1;
                }
                // For example, 3 visits and 12 points give RQ_D + "走访3，得分12". When the total bonus
                // jf is non-zero, the shorter form with the bonus replaces it.
                if ( cn1>0) {
                    setTitle(RQ_D + "走访" + cnt + "，得分" + zd_fen + "");
                    if (new BigDecimal(jf).signum() != 0) setTitle(RQ_D + "访" + cnt + "，"+zd_fen + "分，奖" + jf + "元");
                }
            } else {
                // Not reached through the handler, since code 1 is sent only for "ok:" replies.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }


            // 在定义完arraylist后，要加载列表内容
            listItemAdapter = new SimpleAdapter(this, listItem,//数据来源
                    R.layout.listview_kq_shrkq_item,//ListItem的XML实现
                    new String[]{
                            "Title",
                            "msg0",
                            "msg1",
                            "msg2",
                            "ROWID",
                            "img_gj",
                            "img_kun",
                            "img_kun"},
                    new int[]{R.id.title,
                            R.id.msg0,
                            R.id.msg1,
                            R.id.msg2,
                            R.id.ROWID,
                            R.id.image_gj,
                            R.id.image_butt,
                            R.id.image_shenhe}


            );
            list.setAdapter(listItemAdapter);

            //添加点击
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Reads the clicked row's keys by position in listItem. name_s is the intent's
                // value when KH_NAME is empty, otherwise the row's KH_JIANCHENG.
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    String KT_CODE = (String) listItem.get(position).get("KT_CODE");
                    String KH_NAME = (String) listItem.get(position).get("KH_NAME");
                    String KH_JIANCHENG = (String) listItem.get(position).get("KH_JIANCHENG");
                    Intent mainIntent = new Intent();

                        mainIntent.setClass(list_ywy_jxf_index_Activity.this, ywy_jxf_list_view_Activity.class);
                    mainIntent.putExtra("form", "");

                    mainIntent.putExtra("YWY_NAME", name);
                    mainIntent.putExtra("KH_NAME", KH_NAME);
                    if (KH_NAME.length()<=0) mainIntent.putExtra("name_s", name_s); else mainIntent.putExtra("name_s", KH_JIANCHENG);
                    mainIntent.putExtra("KT_CODE", KT_CODE);
                    mainIntent.putExtra("RQ", RQ_D);
                    startActivity(mainIntent);
                }
            });
        } catch (Exception ee) {
            Toast.makeText(getApplicationContext(), "出现网络问题"+ee, Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "出现网络问题"+ee, Toast.LENGTH_LONG).show();
        }
        // Shown whenever no row was built, including after the catch above.
        if ( cn1<=0) Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
    }

    /**
     * 弹出alert框
     */
    public void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(list_ywy_jxf_index_Activity.this);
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
     * Finds "&KEY=" and returns the text up to the next '&', or the trimmed rest of the line; a
     * missing key gives null. For rec "x&PS_FEN=5&GZJB=2" and _zd "PS_FEN", a1 is 1, the substring
     * from 1+6+2=9 is "5&GZJB=2", and the result is "5".
     */
    public String get_zd(String rec, String _zd) {
        int a1 = rec.indexOf("&" + _zd + "=");
        if (a1 < 0) return null;
        rec = rec.substring(a1 + _zd.length() + 2);

        a1 = rec.indexOf("&");
        if (a1 >= 0) return rec.substring(0, a1);
        else return rec.trim();
    }

    /**
     * Finishes on the first back-key event. It returns false for every key, so the system's
     * default key handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}
