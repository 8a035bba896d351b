/*
 * Shows one person's daily performance scores between two dates, as fetched from the server, and
 * sums them into a total score and an optional bonus. onCreate reads the intent extras and the
 * stored session, builds a UI-thread Handler, then calls get_addItem. That method sends the
 * request on a worker thread, stores the reply in the shared field result and posts a message
 * code. The handler then parses the reply with addItem, shows the server text, or shows a network
 * error. addItem pulls "&KEY=value" fields out with get_zd and fills the list, and tapping a row
 * opens list_ywy_jxf_index_Activity for that day.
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

public class list_ywy_jxf_Activity extends Activity {

    private String sd_card_zzb_path;
    private Handler zzb_Handler;
    private ListView list;
    private int dqdq_no = 0, ceng = 1;
    /**
     * Rows behind the adapter; it stays null until the first successful parse and is rebuilt on
     * each addItem.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private ProgressBar pb;
    private SimpleAdapter listItemAdapter;
    private String caozuo_flag = "", CPLX_STR = "";
    private int iiii = 0;
    String from, _lb;
    private String QSRQ = "", ZZRQ = "";
    private TextView msg_alert;
    private String name = "", name_s = "";

    /**
     * result is written by the worker thread in get_addItem and read on the UI thread once the
     * handler gets the message; err_msg holds the localized network error shown for code 3.
     */
    String err_msg = "", result = "", Msession = "";
    /**
     * Money per score point, read from the reply; it is "0" when the field is absent and is
     * forwarded to the detail screen.
     */
    String JF_YUAN = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sd_card_zzb_path = config.init_zzb_sd_card_file();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.qiandao_listview_activity);
        config.err_program = "list_ywy_jxf_Activity.java";
        // 为根布局添加系统栏内边距
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Button title_left = (Button) findViewById(R.id.title_left);
        title_left.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                list_ywy_jxf_Activity.this.finish();
            }
        });
        Button title_center = (Button) findViewById(R.id.title_center);
        title_center.setText("绩效分");
        Button title_right = (Button) findViewById(R.id.title_right);
        title_right.setVisibility(View.GONE);
        // The session token is empty when it was never stored, and it is appended unencoded to the
        // request URL.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        Msession = settings.getString("Msession", "");

        //取出传过来的参数
        Intent intent = getIntent();
        _lb = intent.getStringExtra("_lb");
        from = intent.getStringExtra("from");
        name = intent.getStringExtra("name");
        name_s = intent.getStringExtra("name_s");
        QSRQ = intent.getStringExtra("QSRQ");
        ZZRQ = intent.getStringExtra("ZZRQ");
        // name_s is the only extra given a default; it is only forwarded to the detail screen.
        if (name_s == null)
            name_s = "";
        err_msg = getString(R.string.net_err).toString();
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        // The handler is created in onCreate, so it runs on the main thread: code 1 parses the
        // reply, 2 shows the server's text, 3 shows the network error, and the progress bar is
        // hidden in every case.
        zzb_Handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {  //此方法在ui线程运行

                if (msg.what == 1) {
                    addItem();
                } else if (msg.what == 2) {
                    try {
                        showAlert(result);
                    } catch (Exception b) {
                    }

                } else if (msg.what == 3) {
                    try {
                        showAlert(err_msg);
                    } catch (Exception b) {
                    }
                }
                pb.setVisibility(View.GONE);
                return true;
            }
        });
        get_addItem();
    }

    /**
     * The message goes in the first text view, while the second is blanked with spaces; the OK
     * button only closes the dialog.
     */
    private void help(String msg) {

        LayoutInflater inflater = LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(R.layout.help_dialog_msg, null);
        TextView tv = (TextView) textEntryView.findViewById(R.id.sys_help_msg1);
        tv.setText(msg);
        TextView tv2 = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
        tv2.setText("       ");

        new AlertDialog.Builder(this)
                .setTitle("帮助信息")
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }

    /**
     * The request runs on a new thread because Android forbids network calls on the main thread.
     * result is assigned before sendMessage, so the handler reads this reply. A reply starting
     * with "ok:" gives code 1, any other reply gives code 2, and a thrown exception gives code 3.
     * Of the parameters, only NAME is passed through Uri.encode.
     */
    private void get_addItem() {
        pb.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?Msession=" + Msession + "&CZ=JXF_LIST&QSRQ=" + QSRQ + "&ZZRQ=" + ZZRQ + "&NAME=" + Uri.encode(name);
                Message msg = new Message();
                try {

                    result = config.httpPOST(url, "");
                    if (result.startsWith("ok:")) {
                        msg.what = 1;
                    } else
                        msg.what = 2;

                } catch (Exception e) {
                    msg.what = 3;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Removes rows from the tail one at a time and notifies the adapter after each removal, until
     * the size reaches 0.
     */
    private void deleteItem() {
        int ost = listItem.size();
        while (ost > 0) {
            listItem.remove(ost - 1);
            listItemAdapter.notifyDataSetChanged();
            ost = listItem.size();
        }
    }

    /**
     * 从数据获取数据加到ListView里
     */
    private void addItem() {

        // Old rows are cleared first, so a reload does not append to the previous list.
        if (listItem != null)
            deleteItem();
        int cont = 0;
        int cont2 = 0;
        try {

            if (!result.startsWith("ok:")) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            } else {
                // The reply is split into lines; each line of 20 or more characters is treated as
                // one day's record.
                StringTokenizer st = new StringTokenizer(result, "\n");
                list = (ListView) findViewById(R.id.ListView01);
                listItem = new ArrayList<HashMap<String, Object>>();
                cont = 0;
                // Taken from the first "&JF_YUAN=" anywhere in the reply, not from a single row.
                JF_YUAN = get_zd(result, "JF_YUAN");
                if (JF_YUAN == null)
                    JF_YUAN = "0";
                String JF_YUAN_HJJ = "0";
                String ZF_FEN, RB_FEN, KQ_FEN, SF_FEN;
                String KHSL_STR, RBSL_STR, RQ_D;
                String ZHOU;

                // zjfz is the current row's subtotal, zf the running total over all rows, and
                // rownu the 1-based number shown in each title.
                int zjfz = 0;
                int zf = 0;
                int rownu = 1;

                String JF_YUAN_STR = "";

                while (st.hasMoreTokens()) {
                    String row = st.nextToken();
                    if (row.length() < 20)
                        continue;

                    RQ_D = get_zd(row, "RQ_D");
                    ZF_FEN = get_zd(row, "ZF_FEN");
                    RB_FEN = get_zd(row, "RB_FEN");
                    KQ_FEN = get_zd(row, "KQ_FEN");
                    SF_FEN = get_zd(row, "SF_FEN");
                    get_zd(row, "GZJB");
                    get_zd(row, "TBSL");
                    get_zd(row, "PS_SL");
                    KHSL_STR = get_zd(row, "KH_SL");
                    RBSL_STR = get_zd(row, "RB_SL");
                    ZHOU = get_zd(row, "ZHOU");

                    // Weekday index, 0 when missing or not numeric; it picks a character from
                    // "日一二三四五六", so ZHOU=3 gives "三" and 0 gives "日".
                    int zhou = 0;
                    try {
                        zhou = Integer.parseInt(ZHOU);
                    } catch (Exception e) {
                    }
                    try {
                        Integer.parseInt(KHSL_STR);
                    } catch (Exception e) {
                    }
                    try {
                        Integer.parseInt(RBSL_STR);
                    } catch (Exception e) {
                    }
                    // Each of the four scores is added only if it parses; a missing field makes
                    // parseInt throw and adds nothing. For example, ZF_FEN=5, RB_FEN=3, no KQ_FEN
                    // and SF_FEN=-2 give zjfz=6.
                    zjfz = 0;
                    int ii = 0;
                    try {
                        ii = Integer.parseInt(ZF_FEN);
                        zjfz = zjfz + ii;
                    } catch (Exception e) {
                    }
                    try {
                        ii = Integer.parseInt(RB_FEN);
                        zjfz = zjfz + ii;
                    } catch (Exception e) {
                    }
                    try {
                        ii = Integer.parseInt(KQ_FEN);
                        zjfz = zjfz + ii;
                    } catch (Exception e) {
                    }
                    try {
                        ii = Integer.parseInt(SF_FEN);
                        zjfz = zjfz + ii;
                    } catch (Exception e) {
                    }
                    zf = zf + zjfz;

                    String JF_YUAN_STR1;
                    JF_YUAN_STR = "";
                    try {

                        // BigDecimal keeps the money exact: JF_YUAN "0.5" times 6 gives "3.0". The
                        // row bonus is added to JF_YUAN_HJJ and shown only when JF_YUAN is not the
                        // text "0". A non-numeric JF_YUAN throws here, which leaves the bonus text
                        // empty.
                        JF_YUAN_STR1 = new BigDecimal(JF_YUAN).multiply(new BigDecimal("" + zjfz)).toString();
                        if (!JF_YUAN.equals("0")) {

                            JF_YUAN_HJJ = new BigDecimal(JF_YUAN_STR1).add(new BigDecimal(JF_YUAN_HJJ)).toString();
                            JF_YUAN_STR = "奖金：" + JF_YUAN_STR1 + "元";
                        }
                    } catch (Exception b) {

                    }
                    // RQ_D is kept in the map so the click handler can read the row's day.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("RQ_D", RQ_D);
                    // For example, row 1 on a day with ZHOU=1 gets the title "1 - <RQ_D>
                    // 周一".
                    map.put("Title", rownu + " - " + RQ_D + "          " + "周" + "日一二三四五六".substring(zhou, zhou + 1));
                    map.put("msg0", "走访数：" + KHSL_STR + "    走访分：" + ZF_FEN + "       日报分：" + RB_FEN);

                    map.put("msg1", "考勤分：" + KQ_FEN + "    赏罚分：" + SF_FEN);
                    map.put("msg2", "得分小计：" + zjfz + "      " + JF_YUAN_STR);
                    map.put("img_gj", R.drawable.kun);
                    map.put("img_kun", R.drawable.kun);
                    listItem.add(map);
                    rownu++;

                    cont++;
                    // cont2 counts rows with a nonzero subtotal and decides below whether the
                    // scoring help is shown.
                    if (zjfz != 0)
                        cont2++;
                }
                // The header changes to the total only when at least one row was parsed.
                if (cont > 0) {
                    Button title_center = (Button) findViewById(R.id.title_center);

                    title_center.setText("总分" + zf);
                    // JF_YUAN_HJJ starts as "0" and only ever takes BigDecimal text, so the bonus
                    // total is shown only when it is not zero.
                    if (new BigDecimal(JF_YUAN_HJJ).signum() != 0) {

                        title_center.setText("总分" + zf + "  奖金" + JF_YUAN_HJJ + "元");
                    }

                }
            }
            // 生成适配器的Item和动态数组对应的元素
            listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
                    R.layout.listview_kq_shrkq_item,// ListItem的XML实现
                    // 动态数组与ImageItem对应的子项
                    new String[]{"Title", "msg0", "msg1", "msg2", "ROWID", "img_gj", "img_kun", "img_kun"},
                    new int[]{R.id.title, R.id.msg0, R.id.msg1, R.id.msg2, R.id.ROWID, R.id.image_gj, R.id.image_butt, R.id.image_shenhe});
            // 添加并且显示

            list.setAdapter(listItemAdapter);
            // position indexes listItem directly, so the tapped row's day, the person, the rate
            // and _lb are passed to the detail screen.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {

                    String RQ_D = (String) listItem.get(position).get("RQ_D");

                    Intent intent = new Intent();
                    intent.setClass(list_ywy_jxf_Activity.this, list_ywy_jxf_index_Activity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("name_s", name_s);
                    intent.putExtra("RQ_D", RQ_D);
                    intent.putExtra("JF_YUAN", JF_YUAN);
                    intent.putExtra("_lb", _lb);
                    startActivity(intent);

                }
            });
        } catch (Exception e) {
            // Any exception while parsing or binding shows this message instead of the list.
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
        }
        // No rows, which includes a reply without "ok:", gives the "no records" alert. Rows that
        // all scored zero give the help dialog that explains how scores are formed.
        if (cont <= 0) {
            showAlert("没有记录。上级在审批考勤、日报、走访记录等工作时，打分之后，次日凌晨统计形成绩效分，这时本表才有记录。");
        } else if (cont2 <= 0)//没有得分
        {
            help("得分小计=当日考勤分+日报分+走访分+赏罚分。\n"
                    + "考勤分=领导在查看轨迹时，根据合格程度打的分。\n"
                    + "日报、走访=在查看日报、现场走访记录时打的分。\n"
                    + "赏罚分=根据当日工作情况额外给的赏罚分数。\n"
                    + "这些分数于次日凌晨汇总进入绩效统计表，在此就能看到。\n"
                    + "\n"
                    + "登录电脑，在考勤管理下，有绩效评分表，可统计、导出所有员工一个月的绩效分。\n"
                    + "\n"
                    + "绩效奖=根据绩效分计算的奖金，由系统管理员登录电脑，在《功能区-考勤管理-系统管理员功能-参数设置》设置每分兑换多少钱，系统就自动计算成奖金，员工随时可以查到自己当日工作所获奖金。\n"
                    + "\n"
                    + "让员工及时看到昨天的工作中，哪个部分干的好，得到奖励，哪个环节干的不好，被扣分了，才能知道自己今天的工作如何改善，才能及时、不断提升工作能力，这才是绩效管理的最终目标。");
        }
    }

    //显示对话框
    public void showAlert(String result) {
        // The dialog cannot be dismissed by tapping outside it; its only button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(result)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Finds "&"+zd+"=" and skips those zd.length()+2 characters, then returns the text up to the
     * next "&", or the trimmed rest when there is none. It returns null when the key is absent.
     * For "&ZF_FEN=5&RB_FEN=3 ", ZF_FEN gives "5" and RB_FEN gives "3".
     */
    public String get_zd(String str, String zd) {
        int index, index2;
        index = str.indexOf("&" + zd + "=");
        if (index < 0)
            return null;
        str = str.substring(index + zd.length() + 2);
        index2 = str.indexOf("&");
        if (index2 >= 0) {
            str = str.substring(0, index2);
            return str;
        } else
            return str.trim();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key, with repeat count 0, closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            finish();
        }
        return false;
    }

}
