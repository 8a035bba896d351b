/*
 * Shows a list of dated attendance and location-track records for one person over a date range,
 * fetched from the server, with buttons that open per-day map and sign-in screens. onCreate reads
 * the session and the map-permission flag from shared preferences, reads the person and dates from
 * the intent, and then calls get_addItem. That method runs the request on a worker thread, stores
 * the reply in the shared field result, and posts a message code to zzb_Handler on the UI thread.
 * On code 1, addItem parses each reply line with get_zd into listItem maps, which
 * sp_MyAdapter_spgl renders. kq_shenhe opens a detail screen for a result, and onActivityResult
 * then rewrites that row.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class list_ywy_guiji_Activity extends Activity {
    private ListView list;
    private Handler zzb_Handler;
    private  ProgressBar pb;
    private TextView msg_alert;
    private int dqdq_no = 0;
    private int ceng = 1;
    /**
     * Holds one map per record and stays null until the first successful reply. The adapter keeps
     * this same list object, so removals and notifyDataSetChanged calls made here show up in the
     * ListView.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;

    private String caozuo_flag = "";

    private String CPLX_STR = "";

    private int iiii=0;

    private sp_MyAdapter_spgl listItemAdapter;

    private String QSRQ = "";
    private String ZZRQ = "";
    private String YWY_NAME="";
    private String name_s="";

    /**
     * err_msg is set from the net_err string resource, and result is written by the worker thread
     * and then read by the handler once the message is delivered.
     */
    String err_msg = "";
    String result = "";
    String Msession = "";

    //览我的考勤轨迹(0:不允许,1:允许)
    String yg_see_wo_gj = "";


    /**
     * Comes from the intent extra and is only passed on unchanged to the sign-in screen.
     */
    String _lb;

    private String sd_card_zzb_path;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sd_card_zzb_path=config.init_zzb_sd_card_file();

        setContentView(R.layout.qiandao_listview_activity);


        config.err_program="list_ywy_guiji_Activity.java";
        // 设置应用顶部状态栏
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pads the content view by the system bar insets so the list does not sit under the
            // status or navigation bar.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        // The default is "0", so the per-row map buttons stay disabled unless a stored value of
        // "1" is present.
        SharedPreferences  perferences = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        Msession=perferences.getString("Msession", "");
        yg_see_wo_gj=perferences.getString("YG_SEE_WO_GJ", "0");

        _lb=getIntent().getStringExtra("_lb");
        // A null YWY_NAME selects the request for the caller's own records in get_addItem.
        YWY_NAME=getIntent().getStringExtra("YWY_NAME");
        name_s=getIntent().getStringExtra("name_s");

        QSRQ=getIntent().getStringExtra("QSRQ");
        ZZRQ=getIntent().getStringExtra("ZZRQ");

        if(name_s==null){
            name_s="";
        }
        // When YWY_NAME is missing, the title shows empty parentheses.
        this.setTitle("定位轨迹 - "+name_s+"("+(YWY_NAME==null?"":YWY_NAME)+")");

        err_msg= getString(R.string.net_err).toString();

        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        // The handler receives results from the worker thread: code 1 builds the list, code 2
        // shows the server's reply text, and code 3 shows the network error string. The progress
        // bar is hidden for every code.
        zzb_Handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    addItem();
                } else   if (msg.what == 2) {
                    // An exception while showing the dialog is ignored, so execution still reaches
                    // the line that hides the progress bar.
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
                pb.setVisibility(View.GONE);
                return true;
            }
        });

        // 返回按钮
        ImageButton system_back_button=(ImageButton) findViewById(R.id.system_back_button);
        system_back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 帮助////////////////////////////////////////////////////////////////////
        ImageButton system_help_button=(ImageButton) findViewById(R.id.system_help_button);
        system_help_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(list_ywy_guiji_Activity.this);
                final View textEntryView = inflater.inflate(R.layout.help_dialog_msg, null);
                TextView sys_help_msg1=(TextView) textEntryView.findViewById(R.id.sys_help_msg1);
                sys_help_msg1.setText("       本功能查看员工轨迹：\n");
                TextView sys_help_msg2=(TextView) textEntryView.findViewById(R.id.sys_help_msg2);
                sys_help_msg2.setText("       操作提示：\n       ●点击条目，查看当日轨迹。");

                AlertDialog.Builder aertDialog = new AlertDialog.Builder(list_ywy_guiji_Activity.this)
                        .setTitle("帮助信息").setView(textEntryView).setPositiveButton("确定",
                                new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                aertDialog.create().show();
            }
        });
         // The records are loaded once when the activity is created.
         get_addItem();


    }

    /**
     * Shows the progress bar and performs the request off the UI thread, so the HTTP call does not
     * block the screen. Only the message code crosses back to the UI thread; the data itself
     * travels through the result field.
     */
    private void get_addItem() {
        pb.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {

                String URL = "";
                // With a person name, the request asks for that person's list (CZ=KAOQING_LIST
                // plus NAME). Without one, it asks for the caller's own list (CZ=WO_KAOQING_LIST).
                // Both requests send the same session and date range.
                if(YWY_NAME!=null){
                    URL = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?Msession=" +Msession
                            + "&CZ=KAOQING_LIST"
                            + "&QSRQ=" + QSRQ
                            + "&ZZRQ=" + ZZRQ
                            + "&NAME=" + YWY_NAME;
                }else{
                    URL = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?Msession=" +Msession
                            + "&CZ=WO_KAOQING_LIST"
                            + "&QSRQ=" + QSRQ
                            + "&ZZRQ=" + ZZRQ;
                }
                Message msg = new Message();
                try {
                    result = config.httpPOST(URL, "");
                    // A reply counts as data only when it starts with "ok:". Any other reply is
                    // shown as a message through code 2.
                    if (result.startsWith("ok:")) {
                        msg.what = 1;	//OK
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    // Any exception, including a null reply reaching startsWith, is reported with
                    // code 3.
                    msg.what = 3;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }

    // 删除
    private void deleteItem() {
        // Removes rows from the end one at a time and notifies the adapter after each removal,
        // until the list is empty.
        int iis=listItem.size();
        while (iis>0) {
            listItem.remove(iis-1);
            listItemAdapter.notifyDataSetChanged();
            iis=listItem.size();
        }

    }

    // 添加
    private void addItem() {
        // Clears the old rows before a new list object replaces listItem and a new adapter is
        // bound.
        if (listItem != null) {
            deleteItem();
        }
        try {
            if (result.startsWith("ok:")) {
                // The reply is split on newlines. A token shorter than 20 characters is skipped,
                // so a token holding only the "ok:" prefix never becomes a row.
                StringTokenizer st2 = new StringTokenizer(result, "\n");
                list = (ListView) findViewById(R.id.ListView01);
                listItem = new ArrayList<HashMap<String, Object>>();
                int line_count=0;
                int xh=1;
                while (st2.hasMoreTokens()) {

                    String aa =st2.nextToken();
                    if (aa.length() < 20) {
                        continue;
                    }
                    // get_zd returns null for a key missing from the line. A null SH_JIEGUO makes
                    // the length check below throw, which lands in the outer catch.
                    String RQ=get_zd(aa,"RQ");
                    String XROWID=get_zd(aa,"XROWID");
                    String BR_MYD=get_zd(aa,"BR_MYD");
                    String SF_FEN=get_zd(aa,"SF_FEN");
                    String SH_DATE=get_zd(aa,"SH_DATE");
                    String SH_JIEGUO=get_zd(aa,"SH_JIEGUO");
                    String SH_MSG=get_zd(aa,"SH_MSG");
                    String SB_TIME=get_zd(aa,"SB_TIME");


                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("RQ", RQ);

                    // xh counts only the lines that were accepted, so the second valid record is
                    // titled "2 - " followed by its RQ and SB_TIME.
                    map.put("Title",xh+" - "+RQ+"       上班："+SB_TIME);

                    // An empty SH_JIEGUO leaves the three review lines blank. Otherwise they show
                    // the review date, the result with its scores, and the review remark.
                    if (SH_JIEGUO.length() < 1) {
                        map.put("msg0", "");
                        map.put("msg1", "");
                        map.put("msg2", "");
                    } else {
                        map.put("msg0", "审核："+SH_DATE+" -"+name_s);
                        map.put("msg1", "结果："+SH_JIEGUO+"；"+BR_MYD+"分；赏罚:"+SF_FEN);
                        map.put("msg2", "审核意见："+SH_MSG);
                    }
                    map.put("SB_TIME", SB_TIME);

                    map.put("BR_MYD", BR_MYD);
                    map.put("SF_FEN", SF_FEN);
                    map.put("SH_DATE", SH_DATE);
                    map.put("SH_JIEGUO", SH_JIEGUO);
                    map.put("SH_MSG", SH_MSG);
                    map.put("ROWID",XROWID);

                    map.put("img_gj", R.drawable.ywy_gj_map_40);
                    listItem.add(map);
                    line_count++;
                    xh++;
                }
                // With zero accepted lines, a "no records" toast appears, but an empty adapter is
                // still bound below.
                if(line_count<1){
                    Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }
            // The adapter is handed the same listItem object, so the row-level changes in
            // onActivityResult appear after notifyDataSetChanged.
            listItemAdapter = new sp_MyAdapter_spgl(this, listItem,
                    R.layout.listview_kq_shrkq_item,
                    new String[] { "Title","msg0","msg1","msg2","ROWID"},
                    new int[] { R.id.title,R.id.msg0,R.id.msg1,R.id.msg2,R.id.ROWID });

            // 添加并且显示
            list.setAdapter(listItemAdapter);

            // Tapping a row always opens the map screen for that row's RQ, whatever yg_see_wo_gj
            // holds. The row's map button, by contrast, depends on that flag.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String RQ = (String) listItem.get(position).get("RQ");
                    Toast.makeText(getApplicationContext(), "baidu.list_gps_10f_Overlay", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent();
                    intent.setClass(list_ywy_guiji_Activity.this,list_gps_10f_Overlay.class);
                    intent.putExtra("zhuyi","");
                    intent.putExtra("form","");
                    intent.putExtra("RQ",RQ);
                    intent.putExtra("YWY_NAME",YWY_NAME);
                    intent.putExtra("name_s",name_s);
                    startActivity(intent);

                }
            });
        } catch (Exception e) {
            // Any exception while parsing or binding lands here. Rows parsed before the failure
            // stay in listItem, but no new adapter is bound for them.
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only RESULT_OK is handled. The "position" extra is the row index that kq_shenhe sent as
     * text, and it is parsed back into an int.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                String qd_msg=data.getStringExtra("qd_msg");
                String qd_type_msg=data.getStringExtra("qd_type_msg");
                String position=data.getStringExtra("position");
                String ROWID=data.getStringExtra("ROWID");

                int position_int=Integer.parseInt(position);
                String Title = (String) listItem.get(position_int).get("Title");
                String SB_TIME = (String) listItem.get(position_int).get("SB_TIME");
                String msg1="结果："+qd_type_msg;
                String msg2="审核意见："+qd_msg;
                if(ROWID==null){
                    ROWID="";
                }
                // A returned ROWID that is missing or shorter than 5 characters is replaced by the
                // row's existing ROWID.
                if(ROWID.length()<5){
                    ROWID =(String) listItem.get(position_int).get("ROWID");
                }

                // The row is replaced at the same index. The new map carries only Title, SB_TIME,
                // ROWID and the review lines, so RQ and the stored review fields read later for
                // this row are null.
                listItem.remove(position_int);	// 删除

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Title", Title);
                map.put("SB_TIME", SB_TIME);
                map.put("msg0", "审核时间：今日");
                map.put("msg1", msg1);
                map.put("msg2", msg2);
                map.put("ROWID",ROWID);
                listItem.add(position_int, map);
                listItemAdapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    // 录签到
    public void list_qiandao(int position) {
        // Opens the sign-in screen for this row's date, passing _lb through and sending _xg as
        // "0".
        String RQ = (String) listItem.get(position).get("RQ");

        Intent intent = new Intent();
        intent.setClass(list_ywy_guiji_Activity.this,list_qiandao_rq_Activity.class);
        intent.putExtra("NAME", YWY_NAME);
        intent.putExtra("RQ", RQ);
        intent.putExtra("_lb", _lb);
        intent.putExtra("_xg", "0");
        startActivity(intent);
    }

    // 考勤审核详情
    public void kq_shenhe(int position) {
        // Copies the row's stored fields into the intent. The row index goes as text so that
        // onActivityResult can find the row again; request code 1 is not checked when the result
        // comes back.
        String ROWID_TMP = (String) listItem.get(position).get("ROWID");

        Intent intent = new Intent();
        intent.putExtra("ROWID",ROWID_TMP);

        intent.putExtra("YWY_NAME",YWY_NAME);
        intent.putExtra("RQ", (String) listItem.get(position).get("RQ"));

        intent.putExtra("BR_MYD", (String) listItem.get(position).get("BR_MYD"));
        intent.putExtra("SF_FEN", (String) listItem.get(position).get("SF_FEN"));
        intent.putExtra("SH_DATE", (String) listItem.get(position).get("SH_DATE"));
        intent.putExtra("SH_JIEGUO", (String) listItem.get(position).get("SH_JIEGUO"));
        intent.putExtra("SH_MSG", (String) listItem.get(position).get("SH_MSG"));
        intent.putExtra("SB_TIME",  (String) listItem.get(position).get("SB_TIME"));
        intent.putExtra("name_s", name_s);

        intent.putExtra("position",""+position);

        intent.setClass(list_ywy_guiji_Activity.this, kaoqing_view_Activity.class);

        startActivityForResult(intent, 1);
    }

    // 显示信息
    public void showAlert(String content) {
        // The dialog cannot be cancelled by touch or back; only its OK button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content).setCancelable(false).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Renders rows directly from the list by index, so getItem and getItemId return 0 instead of
     * looking anything up. Each recycled row view is updated in getView.
     */
    public class sp_MyAdapter_spgl extends BaseAdapter {
        private Context context;
        private LayoutInflater listContainer;// 视图容器
        private int[] ItemIDs;
        private int layoutID;   // 自定义布局ID
        private String[] flag;
        private ArrayList<HashMap<String, Object>> list;
        private boolean[] hasChecked;

        public sp_MyAdapter_spgl(Context context,ArrayList<HashMap<String, Object>> mlist,
                                 int layoutID2, String[] flag, int[] iDs) {
            this.context=context;
            listContainer = LayoutInflater.from(context);
            list = mlist;
            this.layoutID = layoutID2;
            this.flag = flag;
            this.ItemIDs = iDs;
            // hasChecked is sized from the list length at construction time, so it does not grow
            // when rows are added later.
            hasChecked = new boolean[getCount()];
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int selectID, View convertView, ViewGroup parent) {
            final ListItemView listItemView;
            // Each row view is inflated only once and its child views are cached in a ListItemView
            // tag. A recycled convertView reuses those cached references instead of calling
            // findViewById again.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.listview_kq_shrkq_item, null);

                listItemView.title = (TextView) convertView.findViewById(R.id.title);
                listItemView.msg0 = (TextView) convertView.findViewById(R.id.msg0);
                listItemView.msg1 = (TextView) convertView.findViewById(R.id.msg1);
                listItemView.msg2 = (TextView) convertView.findViewById(R.id.msg2);
                listItemView.ROWID = (TextView) convertView.findViewById(R.id.ROWID);
                listItemView.imageButton = (ImageButton) convertView.findViewById(R.id.image_butt);
                listItemView.image_shenhe = (ImageButton) convertView.findViewById(R.id.image_shenhe);
                listItemView.image_gj = (ImageButton) convertView.findViewById(R.id.image_gj);


                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            // 设置文字和图片
            listItemView.title.setText((String) list.get(selectID).get("Title"));
            listItemView.msg0.setText((String) list.get(selectID).get("msg0"));
            listItemView.msg1.setText((String) list.get(selectID).get("msg1"));
            listItemView.msg2.setText((String) list.get(selectID).get("msg2"));
            listItemView.ROWID.setText((String) list.get(selectID).get("ROWID"));

            // Because row views are recycled, both branches set the button background on every
            // bind, so no row keeps the look from a previous row.
            if(yg_see_wo_gj.equals("1")){
                listItemView.image_gj.setBackgroundResource(R.drawable.ywy_gj_map_40);
            }else{
                listItemView.image_gj.setBackgroundResource(R.drawable.kun);
                listItemView.image_gj.setImageResource(R.drawable.kun);
            }

            // The listener is set again on every bind so that the captured selectID matches the
            // row currently shown in this recycled view.
            listItemView.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_qiandao(selectID);		// 录签到
                }
            });

            if(yg_see_wo_gj.equals("1")){
                listItemView.image_gj.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads from the activity's listItem, which is the same object the adapter
                        // holds.
                        String RQ = (String) listItem.get(selectID).get("RQ");


                        Intent intent = new Intent();
                        intent.setClass(list_ywy_guiji_Activity.this,list_gps_10f_Overlay.class);
                        intent.putExtra("zhuyi","");
                        intent.putExtra("form","");
                        intent.putExtra("RQ",RQ);
                        intent.putExtra("YWY_NAME",YWY_NAME);
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        public final class ListItemView { // 自定义控件集合

            public ImageButton imageButton;
            public ImageButton image_shenhe;
            public ImageButton image_gj;
            public TextView title;
            public TextView msg0;
            public TextView msg1;
            public TextView msg2;
            public TextView ROWID;

        }

    }

    /**
     * Returns the value after "&key=" up to the next "&". For example, with line "x&RQ=abc&SB=def"
     * and key "RQ", the marker "&RQ=" is found at index 1, the cut starts at 1+2+2=5, the
     * remainder is "abc&SB=def", and the result is "abc". The leading "&" in the marker keeps
     * "ROWID" from matching inside "&XROWID=". A field at the very start of the line, with no "&"
     * before it, is not found, and a missing key gives null.
     */
    public String get_zd(String line,String key){
        int t_int;
        String res=null;
        String marker="&"+key+"=";
        t_int=line.indexOf(marker);
        if(t_int<0){
            return res;
        }

        String tmp=line.substring(t_int+key.length()+2);
        t_int=tmp.indexOf("&");
        if(t_int<0) {
            // Only the last field on the line is trimmed, which removes a trailing carriage return
            // or spaces. Values in the middle of the line are returned as they are.
            return tmp.trim();
        }
        res=tmp.substring(0,t_int);

        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back press finishes the activity, so held-key repeats are
        // ignored. The method returns false for every key and does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}
