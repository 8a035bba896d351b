/*
 * Shows one visit's work record as a list of report items. A background thread posts a query to
 * the server and stores the reply in the shared field result, then signals a handler created on
 * the main thread. The handler parses the reply into row maps, one per line holding an item, and
 * puts the answered count and score totals in the title. For records not yet read, it also starts
 * a read-flag update. Tapping a row opens one of two editor activities, chosen by SP_FLAG, and the
 * score, level and message they return are written back into that row.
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

public class ywy_zdkhbf_view_Activity extends Activity {

    /**
     * Built in onCreate on the main thread, so messages sent from the worker threads run its
     * callback on the UI thread.
     */
    private Handler zzb_Handler;

    private ListView list;
    private SimpleAdapter listItemAdapter;
    private int dqdq_no = 0, ceng = 1;
    /**
     * Rows that back the adapter; null until the first successful load. Each map holds the display
     * keys bound by the adapter plus the raw fields passed on to the editors.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;

    private String caozuo_flag = "";
    private String CPLX_STR = "";
    private int iiii = 0;

    private ProgressBar pb;
    private TextView msg_alert;
    /**
     * Shared between threads: the list fetch and the read-flag update both write the server reply
     * here, and the handler and show_ywy_rb_list read it on the main thread.
     */
    String err_msg = "", result = "";
    String KT_CODE;
    String KH_NAME, KH_NAME_S;
    String SERVER_DATE = "";
    String rq = "";
    String YWY_NAME = "", ywy_name_s = "";
    /**
     * SP_FLAG is "0" by default, which sends row taps to the editor the code marks as the
     * salesperson's own feedback; any other value opens the superior's editor.
     */
    String SP_FLAG, QD_ROWID;
    /**
     * READ_FLAG defaults to "1"; only "0" causes update_read_flag to run after a successful load.
     */
    String XROWID = "", READ_FLAG = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qiandao_listview_activity);

        config.err_program = "ywy_zdkhbf_view_Activity.java";

        // Pads the content view by the system bar insets so the list is not drawn under the status
        // or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Button send = (Button) findViewById(R.id.title_left);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ywy_zdkhbf_view_Activity.this.finish();
            }

        });
        Button button2 = (Button) findViewById(R.id.title_center);
        Button button3 = (Button) findViewById(R.id.title_right);
        // Only the left title button acts (it closes the screen); the centre one is only
        // relabelled and the right one is hidden.
        button3.setVisibility(View.GONE);

        caozuo_flag = getIntent().getStringExtra("form");


        SP_FLAG = getIntent().getStringExtra("SP_FLAG");
        // Each missing extra gets a default so the later string concatenations and equals calls do
        // not meet null.
        if (SP_FLAG == null) SP_FLAG = "0";

        YWY_NAME = getIntent().getStringExtra("YWY_NAME");
        if (YWY_NAME == null) YWY_NAME = "";

        ywy_name_s = getIntent().getStringExtra("name_s");
        if (ywy_name_s == null) ywy_name_s = "";

        KH_NAME = getIntent().getStringExtra("KH_NAME");
        if (KH_NAME == null) KH_NAME = "";

        KT_CODE = getIntent().getStringExtra("KT_CODE");
        if (KT_CODE == null) KT_CODE = "";

        KH_NAME_S = getIntent().getStringExtra("KH_NAME_S");
        if (KH_NAME_S == null) KH_NAME_S = "";

        READ_FLAG = getIntent().getStringExtra("READ_FLAG");
        if (READ_FLAG == null) READ_FLAG = "1";

        XROWID = getIntent().getStringExtra("XROWID");

        QD_ROWID = getIntent().getStringExtra("QD_ROWID");
        rq = getIntent().getStringExtra("RQ");
        if (rq == null) rq = "";

        String name_s = getIntent().getStringExtra("name_s");


        // Provisional title; show_ywy_rb_list replaces it with counts and scores after a
        // successful load.
        this.setTitle(KH_NAME_S + rq + ywy_name_s + "走访记录");
        button2.setText("现场记录");

        msg_alert = (TextView) findViewById(R.id.msg_alert);
        err_msg = this.getString(R.string.net_err).toString();


        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        // Codes from get_ywy_rb_list: 1 means the reply began with "ok:", 2 means the server
        // replied with something else (shown as an alert), 3 means the request threw (a generic
        // network message is shown).
        zzb_Handler = new Handler(msg -> {

            if (msg.what == 1) {

                show_ywy_rb_list();
                // Runs after the list is built, because update_read_flag overwrites result;
                // parsing first keeps the list reply intact.
                if (READ_FLAG.equals("0")) update_read_flag();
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

            // Hides the spinner shown by get_ywy_rb_list, whatever the outcome.
            pb.setVisibility(View.GONE);
            return true;
        });

        get_ywy_rb_list();

    }

    /**
     * Empties the current rows from the end, notifying the old adapter after each removal, so it
     * shows nothing before listItem is replaced by a new list.
     */
    private void deleteItem()
    {
        //可以一条一条删除
        for(int ss = listItem.size(); ss > 0;ss = listItem.size())
        {
            listItem.remove(ss-1);
            listItemAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Posts CZ=update_read_flag with this record's XROWID and the saved session on a background
     * thread. The reply lands in result, no handler message is sent, and failures are ignored.
     */
    protected void update_read_flag() {
        Thread update_read_flag_Thread = new Thread() {
            @Override
            public void run() {

                SharedPreferences setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = setting.getString("Msession", "");

                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp";

                try {

                    // Parameters begin with "&", the same "&KEY=value" form used by the list
                    // request.
                    String parameters = "&CZ=update_read_flag&XROWID=" + XROWID;

                    parameters = parameters + "&Msession=" + Msession;

                    result = config.httpPOST(url, parameters);

                } catch (Exception e) {

                }

            }
        };
        update_read_flag_Thread.start();


    }

    /**
     * Shows the spinner, then posts the customer, category code, salesperson, date, CZ=YWY_BF_LIST
     * and the session token on a worker thread. The outcome code goes to zzb_Handler, which does
     * all UI work.
     */
    protected void get_ywy_rb_list() {


        pb.setVisibility(View.VISIBLE);
        Thread main_photo_Thread = new Thread() {
            public void run() {
                Message msg = new Message();

                SharedPreferences setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = setting.getString("Msession", "");


                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp";

                try {

                    String parameters = "&KH_NAME=" + KH_NAME;
                    parameters = parameters + "&KT_CODE=" + KT_CODE;
                    parameters = parameters + "&YWY_NAME=" + YWY_NAME;
                    parameters = parameters + "&RQ=" + rq;
                    parameters = parameters + "&CZ=" + "YWY_BF_LIST";
                    parameters = parameters + "&Msession=" + Msession;

                    result = config.httpPOST(url, parameters);

                    // A reply counts as success only if it begins with "ok:"; any other text is
                    // kept in result and shown to the user.
                    if (result.startsWith("ok:") == false) {
                        msg.what = 2;
                    } else {
                        msg.what = 1;
                    }

                } catch (Exception e) {
                    msg.what = 3;

                }
                // Sent in every case, including after an exception, so the handler always hides
                // the spinner.
                zzb_Handler.sendMessage(msg);
            }
        };
        main_photo_Thread.start();


    }

    /**
     * Parses result into rows, computes totals, sets the title, binds a new SimpleAdapter and
     * installs the row click handler. It runs only on the main thread through the handler.
     */
    private void show_ywy_rb_list() {


        if (listItem != null)
            deleteItem();

        // ksu counts rows built, ysu counts rows with a non-empty BDAAN answer, psfen sums PS_FEN
        // and btfsSum sums BTFS.
        int ksu = 0,ysu=0;// 列表项数、已填写的项数
        int psfen = 0,btfsSum=0; // 得分合计、满分合计
        int aa=0;
        try {

            if(result==null) result="";

            if (result.startsWith("ok:")) {

                // These are taken from the first match anywhere in the whole reply and become null
                // when the field is absent.
                KT_CODE = get_zd(result, "KT_CODE");
                SERVER_DATE = get_zd(result, "SERVER_DATE");

                // The reply is split into lines; every line containing "TX" anywhere is treated as
                // one report item.
                StringTokenizer token = new StringTokenizer(result, "\n");

                list = (ListView) findViewById(R.id.ListView01);
                /**
                 * 步骤1：创建List<Map<String,Object>>对象
                 */
                listItem = new ArrayList<HashMap<String, Object>>();

                int TXS = 0; // 提报项目总数
                String it;
                String spsx, tx, xh, nxh, title, yq, pic_flag, ptms, pic_name, btfs, aa_da, bb_da, da_str, ps_msg;
                String tb_d, ps_d, xg_flag;
                while (token.hasMoreTokens()) {
                    it = token.nextToken();



                    if (it.indexOf("TX") >= 0)
                    {
                        TXS = TXS + 1;

                        spsx = get_zd(it, "SP_SX");
                        tx = get_zd(it, "TX");
                        xh = get_zd(it, "XH");
                        title = get_zd(it, "TITLE");
                        yq = get_zd(it, "YQ");
                        pic_flag = get_zd(it, "PIC_FLAG");
                        ptms = "不需要";

                        if(pic_flag.equals("1")) ptms="可选";
                        else if(pic_flag.equals("2")) ptms="必须";
                        else ptms="不需要";
                        nxh = get_zd(it, "N_XH");
                        aa_da = get_zd(it, "ADAAN");
                        bb_da = get_zd(it, "BDAAN");
                        if(bb_da==null) bb_da="";
                        da_str = "";


                        // An item counts as filled in when its BDAAN answer is non-empty.
                        if(bb_da.length()>0) ysu=ysu+1;

                        xg_flag = get_zd(it, "XG_FLAG");
                        btfs = get_zd(it, "BTFS");
                        ps_msg = get_zd(it, "PS_MSG");
                        tb_d = get_zd(it, "TB_D");
                        ps_d = get_zd(it, "PS_D");

                        pic_name = get_zd(it, "PIC_NAME");
                        if(pic_name==null) pic_name="";
                        String xrowid = get_zd(it, "XROWID");
                        String PS_FEN=get_zd(it, "PS_FEN");

                        String gzjb=get_zd(it, "GZJB");
                        // A missing or empty GZJB becomes "0".
                        if (gzjb==null ) gzjb="0";
                        if (gzjb.length() <=0 ) gzjb="0";

                        // Scores that are missing or not integers are skipped, so they add nothing
                        // to the totals.
                        try{
                            aa = Integer.parseInt(PS_FEN);
                            psfen += aa;
                        }catch(Exception err){}
                        try{
                            aa = Integer.parseInt(btfs);
                            btfsSum += aa;
                        }catch(Exception err){}

                        // Type "0" answers are decoded: ADAAN lists options separated by "^0," and
                        // BDAAN lists "^"-separated flags in the same order, with a missing flag
                        // read as "0". Options whose flag is "1" are joined with "；". Example:
                        // ADAAN "红^0,蓝^0,绿" and BDAAN "0^1^1" give "蓝；绿；".
                        if (tx.equals("0"))// 单选框
                        {

                            StringTokenizer daan1 = new StringTokenizer(bb_da, "^");// 是否选中
                            String st = aa_da;
                            int xx = 0;
                            while (st.length() > 0) {
                                xx = st.indexOf("^0,");
                                if (xx > 0) {
                                    String sx = st.substring(0, xx);
                                    String da = "0";
                                    if (daan1.hasMoreTokens())
                                        da = daan1.nextToken();

                                    if (da.equals("1")) {
                                        da_str = da_str + sx + "；";
                                    }
                                    st = st.substring(xx + 3);
                                } else if (xx == 0)
                                    st = st.substring(xx + 3);
                                else {
                                    // 最后一个选项
                                    String da = "0";
                                    if (daan1.hasMoreTokens())
                                        da = daan1.nextToken();

                                    if (da.equals("1")) {
                                        da_str = da_str + st + "；";
                                    }
                                    st = "";
                                }

                            }
                        } else {
                            // For every other type, the stored answer is shown as it is.
                            da_str = bb_da;
                        }

                        /**
                         * 步骤3：为了方便使用，定义一个HashMap对象
                         */
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        /**
                         * 步骤4：将数据装入map中
                         */

                        map.put("SP_SX", spsx);
                        map.put("TX", tx);
                        map.put("XH", xh);
                        map.put("N_XH", nxh);
                        map.put("PIC_FLAG", pic_flag);
                        // The shown title is item number, TB_D and item title joined by "-", e.g.
                        // "3-2-卫生".
                        map.put("Title",  xh + "-" + tb_d + "-" + title);
                        map.put("YQ", yq);
                        map.put("pic_msg", ptms);
                        map.put("pic_name", pic_name);
                        // Summary line with the photo rule ("不需要" for "0" or anything else, "可选"
                        // for "1", "必须" for "2"), full marks and the score.
                        map.put("msg1", "照片："+ptms+"   满分:"+btfs+"  得分:"+PS_FEN);
                        map.put("ADAAN", aa_da);
                        map.put("BDAAN", bb_da);
                        map.put("DAAN", da_str);

                        map.put("XG_FLAG", xg_flag);

                        map.put("TB_D", tb_d);
                        map.put("PS_D", ps_d);
                        map.put("BTFS", btfs);
                        map.put("PS_MSG", ps_msg);
                        map.put("PS_FEN", PS_FEN);
                        map.put("GZJB", gzjb);

                        map.put("XROWID", xrowid);

                        int da_no = R.drawable.menu_pic_03;

                        // Photo icon: menu_pic_03 when a picture name exists, otherwise kun.
                        if (pic_name.length() <= 0)
                            da_no = R.drawable.kun;
                        else da_no=R.drawable.menu_pic_03;
                        map.put("img", da_no);

                        da_no=R.drawable.kun;
                        // Status icon: shenhe_icon when the item has an answer, otherwise kun.
                        if (bb_da.length() > 0) {
                            da_no = R.drawable.shenhe_icon;
                        }
                        else{
                            da_no=R.drawable.kun;
                        }

                        map.put("da_img", da_no);

                        /**
                         * 步骤5：将map增加到listItem中
                         */
                        listItem.add(map);
                        ksu = ksu + 1;

                    }

                }


                String title_name = ywy_name_s;
                if(title_name.length()<=0)
                    title_name=rq;


                // Example: three items, two answered, PS_FEN 5, 3 and empty, BTFS 10 each, give
                // "（2/3，得分8/30）" after the customer short name and salesperson or date.
                this.setTitle(KH_NAME_S+"-"+title_name+"（"+ysu+"/"+TXS+"，得分"+psfen+"/"+btfsSum+"）"+this.ywy_name_s);
                // 步骤2：创建适配器（new SimleAdapter）


                if(ksu<=0)
                {
                    SharedPreferences setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                    String WDMC = setting.getString("WDMC", "");

                    try{
                        showAlert("没有定义走访的提报项目，请系统管理员登录电脑，在“"+WDMC+"管理-->系统管理员功能->自定义现场工作记录表”中指定要提报的项目。");
                    }catch(Exception err){}
                }

                // Binds seven map keys to the row layout's views in order; img and da_img hold
                // drawable ids, so SimpleAdapter sets them as images.
                listItemAdapter = new SimpleAdapter(this,
                        listItem,// 数据源
                        R.layout.listview_view_rb_item,// 对应的XML实现
                        new String[]{"Title", "YQ", "msg1", "DAAN","img","PS_MSG","da_img"}, // 对应map中的key

                        new int[]{R.id.title, R.id.msg0, R.id.msg1, R.id.msg2, R.id.image_butt,R.id.ps_msg,R.id.image_shenhe} // 对应View的Id
                );

                // 步骤4：为ListView对象添加数据
                list.setAdapter(listItemAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The row map comes from listItem, and the text fields read below were all
                        // stored as strings.
                        HashMap<String, String> map = (HashMap<String, String>) parent
                                .getItemAtPosition(position);

                        if (SP_FLAG==null | SP_FLAG.equals("0")) {//业务员自己反馈

                            Intent intent = new Intent();

                            intent.setClass(getApplicationContext(),view_ywy_zdbf_Activity.class);
                            intent.putExtra("KH_NAME", KH_NAME);
                            intent.putExtra("KH_NAME_S", KH_NAME_S);
                            intent.putExtra("KT_CODE", KT_CODE);

                            intent.putExtra("TX", map.get("TX"));
                            intent.putExtra("N_XH", map.get("N_XH"));
                            intent.putExtra("PIC_FLAG", map.get("PIC_FLAG"));
                            intent.putExtra("Title", map.get("Title"));

                            intent.putExtra("SERVER_DATE", SERVER_DATE);
                            intent.putExtra("YQ", map.get("YQ"));
                            intent.putExtra("pic_name", map.get("pic_name"));
                            intent.putExtra("pic_msg", map.get("pic_msg"));
                            intent.putExtra("ADAAN", map.get("ADAAN"));
                            intent.putExtra("BDAAN", map.get("BDAAN"));

                            intent.putExtra("XG_FLAG", map.get("XG_FLAG"));

                            intent.putExtra("PS_MSG", map.get("PS_MSG"));
                            intent.putExtra("TB_D", map.get("TB_D"));
                            intent.putExtra("PS_D", map.get("PS_D"));
                            intent.putExtra("PS_FEN", map.get("PS_FEN"));
                            intent.putExtra("GZJB", map.get("GZJB"));
                            intent.putExtra("BTFS", map.get("BTFS"));

                            // The row index travels as a string; onActivityResult needs it echoed
                            // back to know which row to replace.
                            intent.putExtra("position", "" + position);

                            ywy_zdkhbf_view_Activity.this.startActivityForResult(intent, 1);

                        } else {//上级反馈
                            Intent intent = new Intent();

                            // The superior's editor also gets the sequence, row id, date,
                            // salesperson and check-in row id that the own-feedback editor does
                            // not.
                            intent.setClass(getApplicationContext(),sp_ywy_zdbf_Activity.class);
                            intent.putExtra("SP_SX", map.get("SP_SX"));
                            intent.putExtra("KH_NAME", KH_NAME);
                            intent.putExtra("KH_NAME_S", KH_NAME_S);
                            intent.putExtra("KT_CODE", KT_CODE);

                            intent.putExtra("TX", map.get("TX"));
                            intent.putExtra("N_XH", map.get("N_XH"));
                            intent.putExtra("PIC_FLAG", map.get("PIC_FLAG"));
                            intent.putExtra("Title", map.get("Title"));

                            intent.putExtra("SERVER_DATE", SERVER_DATE);
                            intent.putExtra("YQ", map.get("YQ"));
                            intent.putExtra("pic_name", map.get("pic_name"));
                            intent.putExtra("pic_msg", map.get("pic_msg"));
                            intent.putExtra("ADAAN", map.get("ADAAN"));
                            intent.putExtra("BDAAN", map.get("BDAAN"));

                            intent.putExtra("XG_FLAG", map.get("XG_FLAG"));

                            intent.putExtra("PS_MSG", map.get("PS_MSG"));
                            intent.putExtra("TB_D", map.get("TB_D"));
                            intent.putExtra("PS_D", map.get("PS_D"));
                            intent.putExtra("XROWID", map.get("XROWID"));
                            intent.putExtra("BTFS", map.get("BTFS"));
                            intent.putExtra("PS_FEN", map.get("PS_FEN"));
                            intent.putExtra("GZJB", map.get("GZJB"));

                            intent.putExtra("RQ", rq);
                            intent.putExtra("YWY_NAME", YWY_NAME);
                            intent.putExtra("ywy_name_s", ywy_name_s);
                            intent.putExtra("QD_ROWID", QD_ROWID);

                            intent.putExtra("position", "" + position);

                            ywy_zdkhbf_view_Activity.this.startActivityForResult(intent, 1);

                        }

                    }
                });

            } else {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_LONG).show();
            }

        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), "出现网络问题",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Any request code is treated as a row edit. A non-OK result changes nothing. Otherwise the
     * returned "position" must parse to an existing index, and the row there is rebuilt from its
     * old values plus the returned score, level and message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {

            return;
        }
        String position = data.getStringExtra("position");
        int no = Integer.parseInt(position);

        String pic_name = data.getStringExtra("pic_name");
        String ps_fen = data.getStringExtra("PS_FEN");
        String gzjb = data.getStringExtra("GZJB");

        // The message comes back under "da_msg"; when it is absent, the row keeps its previous
        // PS_MSG.
        String PS_MSG=data.getStringExtra("da_msg");
        if (PS_MSG==null)
            PS_MSG=(String) listItem.get(no).get("PS_MSG");

        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("SP_SX", listItem.get(no).get("SP_SX"));
        map.put("TX", listItem.get(no).get("TX"));
        map.put("XH", listItem.get(no).get("XH"));
        map.put("N_XH", listItem.get(no).get("N_XH"));
        map.put("PIC_FLAG", listItem.get(no).get("PIC_FLAG"));
        map.put("Title", listItem.get(no).get("Title"));
        map.put("YQ", listItem.get(no).get("YQ"));
        map.put("pic_msg", listItem.get(no).get("pic_msg"));
        // The summary line is rebuilt so the new score shows, while the photo rule and full marks
        // stay as they were.
        map.put("msg1", "照片："+listItem.get(no).get("pic_msg")+"   满分:"+listItem.get(no).get("BTFS")+"  得分:"+ps_fen);
        map.put("ADAAN", listItem.get(no).get("ADAAN"));
        map.put("BDAAN", listItem.get(no).get("BDAAN"));
        map.put("PS_MSG", PS_MSG);
        map.put("DAAN", listItem.get(no).get("DAAN"));
        map.put("pic_name", listItem.get(no).get("pic_name"));
        map.put("XG_FLAG", listItem.get(no).get("XG_FLAG"));
        map.put("img", listItem.get(no).get("img"));
        map.put("da_img", listItem.get(no).get("da_img"));

        map.put("TB_D", listItem.get(no).get("TB_D"));
        map.put("PS_D", listItem.get(no).get("PS_D"));
        map.put("PS_FEN", ps_fen);
        map.put("BTFS", listItem.get(no).get("BTFS"));
        map.put("GZJB", gzjb);
        map.put("XROWID", listItem.get(no).get("XROWID"));

        // Remove then insert at the same index keeps the row's place in the list.
        listItem.remove(no);
        listItemAdapter.notifyDataSetChanged();

        listItem.add(no, map);
        listItemAdapter.notifyDataSetChanged();

    }

    /**
     * Modal dialog: it cannot be cancelled by back or outside taps, and its single "确定" button
     * only dismisses it.
     */
    public void showAlert(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    // 取子串符。。
    public String get_zd(String smg, String zd) {

        // Finds the first "&key=" and returns the text up to the next "&", or the trimmed rest
        // when no "&" follows, or null when the key is absent. Example: on "&TX=0&XH=3", "XH"
        // gives "3". The leading "&" stops "XH" from matching inside "&N_XH=".
        String ss = "", str = "&" + zd + "=";
        int xx = smg.indexOf(str);
        if (xx < 0) return null;

        ss = smg.substring(xx + str.length());
        xx = ss.indexOf("&");
        if (xx >= 0) ss = ss.substring(0, xx);
        else ss = ss.trim();
        return ss;
    }

    // 捕获按键事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 这里重写返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // Only the first back press (repeat count 0) closes the screen.
            this.finish();

        }
        // False for every key, so the system also handles each key press in its default way.
        return false;
    }

}
