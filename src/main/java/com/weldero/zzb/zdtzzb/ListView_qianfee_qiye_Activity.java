/*
 * Shows a filterable list of companies, all fetched from the server in one request. onCreate wires
 * the toolbar buttons and the filter box, then calls get_addItem. get_addItem posts to the server
 * on a worker thread, stores the raw reply in result and signals zzb_Handler. On the main thread,
 * zzb_Handler either parses the reply with addItem or shows an alert. addItem turns each reply
 * line into a map of fields taken out by get_zd and keeps the maps in listItem. sx copies the rows
 * that match the filter text into listItem_new and binds a new sp_MyAdapter_spgl to it; row taps
 * then lead to call_phone or map_show.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class ListView_qianfee_qiye_Activity extends Activity {

    /**
     * Replaced by a new instance on every sx call, so the adapter always wraps the current
     * listItem_new.
     */
    private sp_MyAdapter_spgl listItemAdapter;
    private ListView list;
    private ProgressBar pb;
    /**
     * Created in onCreate on the main thread, so its callback runs there. The worker thread in
     * get_addItem only signals it, with what set to 1 for parse, 2 for server error and 3 for a
     * failed request.
     */
    private Handler zzb_Handler;
    private int dqdq_no = 0;
    private int ceng = 1;
    /**
     * listItem holds every record from the last reply. listItem_new holds only the rows that pass
     * the current filter, and positions from the adapter and from call_phone index listItem_new.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private ArrayList<HashMap<String, Object>> listItem_new = null;
    private String caozuo_flag="";
    private String CPLX_STR="";
    private int iiii=0;
    private TextView msg_alert;
    EditText sx_str;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listview_zjsy_qiye_activity);
        config.err_program="ListView_qianfee_qiye_Activity.java";
        // Pads the content root by the system bar insets so the layout is not drawn under the
        // status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // The "form" extra is the initial title; addItem later replaces it with the record count.
        caozuo_flag =getIntent().getStringExtra("form");
        setTitle(caozuo_flag);

        msg_alert=(TextView)findViewById(R.id.msg_alert);

        title=getIntent().getStringExtra("title");
        err_msg = getString(R.string.net_err).toString();

        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        zzb_Handler = new Handler(msg -> {
            if (msg.what == 1) {
                addItem();
            } else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception ex) {
                }
            } else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception e) {
                }
            }

            // Runs after every message type, so the spinner shown by get_addItem is hidden whether
            // the load succeeded or failed.
            pb.setVisibility(View.GONE);
            return true;
        });

        ImageButton back_button = (ImageButton)
                findViewById(R.id.system_back_button);
        back_button.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
        ImageButton wo_button=findViewById(R.id.system_wo_button);
        wo_button.setBackgroundResource(R.drawable.sys_sx_butt_x);
        wo_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ListView_qianfee_qiye_Activity.this, select_rq_Activity.class);
                intent.putExtra("Operation", "选择日期");
                startActivityForResult(intent, 1);
            }
        });
        ImageButton  help_button=findViewById(R.id.system_help_button);
        help_button.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View v) {

                        LayoutInflater inflater = LayoutInflater.from(ListView_qianfee_qiye_Activity.this);
                        View help_view = inflater.inflate(R.layout.help_dialog_msg, null);
                        TextView sys_help_msg1 =(TextView) help_view.findViewById(R.id.sys_help_msg1);

                        TextView sys_help_msg2 =(TextView) help_view.findViewById(R.id.sys_help_msg2);

                        sys_help_msg1.setText("       本功能列出掌中宝注册企业。");

                        sys_help_msg2.setText("       操作提示：\n" +
                                "       ●点击右边图标，查看最近使用客户具体位置；\n" +
                                "       ●点击下方“筛选”，查询其他日期的记录。");

                        AlertDialog.Builder builder = new AlertDialog.Builder(ListView_qianfee_qiye_Activity.this);
                        builder.setTitle("帮助信息")
                                .setView(help_view)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {

                                            }
                                        });
                        AlertDialog  dialog = builder.create();
                        dialog.show();
                    }
                });
        sx_str=(EditText)findViewById(R.id.sx_str);
        // Every edit re-runs the filter. Exceptions from sx are swallowed here, so a bad row
        // cannot crash typing.
        sx_str.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    sx();
                }catch (Exception ex){}
            }
        });

        Button sy_butt=findViewById(R.id.sy_butt);
        //   查询试用
        sy_butt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Puts a fixed keyword into the filter box and filters by it; the cancel button
                // below clears the box, which brings back every row.
                sx_str.setText("试用");
                sx();
            }
        });
        Button sx_butt=findViewById(R.id.sx_butt);
        //   取消
        sx_butt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sx_str.setText("");
                sx();
            }
        });

        get_addItem();
    }
    protected void get_addItem() {
        pb.setVisibility(View.VISIBLE);

        // The network call runs off the main thread. The reply is kept in the result field, which
        // the handler reads once the message arrives.
        new Thread() {
            public void run() {
                Message msg = new Message();
                String msession = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");

                // The session token from shared preferences and the list command are passed as
                // query parameters, and the POST body is empty.
                String strURL = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?Msession=" + msession + "&CZ=QIANFEE_QIYE_LIST";
                try {

                    result = config.httpPOST(strURL, "");

                    // A reply starting with "ok:" is parsed as data; any other reply is shown
                    // verbatim as an alert. An exception from the request leads to the generic
                    // network message held in err_msg.
                    if (result.startsWith("ok:")) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }

                } catch (Exception err) {
                    msg.what = 3;

                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }
    /**
     *
     * ◆清空已添加项
     *
     */
    private void deleteItem() {

        int len = listItem.size();
        // Removes from the end one item at a time and notifies the adapter after each removal,
        // until the list is empty.
        while (len > 0) {

            listItem.remove(len - 1);
            len = listItem.size();
            listItemAdapter.notifyDataSetChanged();
        }
    }


    String err_msg = "";
    String result = "";
    String title = "";
    private void addItem() {

        // listItem is null before the first successful parse, so the clear step is skipped on the
        // first load.
        if (listItem != null) {
            deleteItem();
        }

        try {
            if (result.startsWith("ok:")) {

                // Each line of the reply is a candidate record, and its fields are read from that
                // line alone with get_zd.
                StringTokenizer fenxi_Token = new StringTokenizer(result, "\n");
                get_zd(result, "SYSL");

                list = (ListView) findViewById(R.id.ListView01);
                listItem = new ArrayList<HashMap<String, Object>>();

                String fenxi;
                int i = 1;
                while (fenxi_Token.hasMoreTokens()) {
                    fenxi = fenxi_Token.nextToken();
                    // Lines shorter than 20 characters are treated as non-records and skipped;
                    // they do not advance the row number.
                    if (fenxi.length() < 20)
                        continue;

                    String QIYE_CODE = get_zd(fenxi, "CODE");
                    String QIYE_QC = get_zd(fenxi, "QIYE_QC");
                    String QIYE_JC = get_zd(fenxi, "QIYE_JC");
                    String TEL = get_zd(fenxi, "TEL");
                    String WWW = get_zd(fenxi, "WWW");
                    String DIZHI = get_zd(fenxi, "DIZHI");
                    String KH_ZCRQ = get_zd(fenxi, "ZCRQ");
                    get_zd(fenxi, "ZHUCEREN_NAME");
                    String ZDT_ZJLX_D = get_zd(fenxi, "ZDT_ZJLX_D");
                    String ZDT_ZJLX_MSG= get_zd(fenxi, "ZDT_ZJLX_MSG");
                    String ZDT_YWY_NAME = get_zd(fenxi, "ZDT_YWY_NAME");
                    String BB = get_zd(fenxi, "BB");
                    if (BB == null) BB = "";

                    // Rows are numbered from 1 in reply order. With three records, i ends at 4, so
                    // the title count below uses i - 1, which gives 3.
                    String Title = (i) + " - " + QIYE_QC;

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    i = i + 1;
                    BB.indexOf("试用");
                    map.put("Title", Title);
                    map.put("CODE", QIYE_CODE);
                    // The phone value is normalized to an empty string when absent. In msg0 and
                    // msg1, string concatenation prints any absent field as the text null.
                    map.put("PHONE", TEL == null ? "" : TEL);
                    map.put("ZDT_YWY_NAME",ZDT_YWY_NAME);
                    map.put("QIYE_JC",QIYE_JC);
                    map.put("ZJ_D",ZDT_ZJLX_D);
                    map.put("ZDT_ZJLX_MSG",ZDT_ZJLX_MSG);
                    map.put("msg0", QIYE_JC+ " - 注册：" + KH_ZCRQ);
                    map.put("msg1", TEL + " - " + DIZHI+"-"+WWW);
                    map.put("msg2", BB);
                    // ROWID, LA and LO are stored blank, and the adapter binds them to their views
                    // as they are.
                    map.put("ROWID", "");
                    map.put("BB",BB);
                    map.put("LA","");
                    map.put("LO","");
                    listItem.add(map);
                }
                setTitle((i-1) + "个企业（欠费）" );
                if ((i - 1) <= 0)
                    Toast.makeText(getApplicationContext(), "没有记录",
                            Toast.LENGTH_LONG).show();

                // Applies whatever filter text is already in the box, so a reload keeps the
                // current filter.
                sx();
            } else {
                try {
                    showAlert(result);
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "出现网络问题",
                    Toast.LENGTH_LONG).show();
        }
    }






    protected void sx() {
        // Matching ignores case because both the filter and the row fields are upper-cased. For
        // example, filter "ab" becomes "AB" and matches a title "1 - Abc Co", which upper-cases to
        // "1 - ABC CO".
        String sx_value = sx_str.getText().toString().toUpperCase();
        listItem_new = new ArrayList<HashMap<String, Object>>();
        if (listItem != null) {
        deleteItem_new();
            // With an empty filter, every row is copied. Otherwise a row is kept when its title,
            // phone, msg1 or msg2 contains the filter text.
            for (int i = 0; i < listItem.size(); i++) {
                // A field read here that get_zd could not find is stored as an empty string, so
                // toString does not throw on it. The TextWatcher caller swallows any exception.
                if (sx_value.length() > 0) {
                    String Title = listItem.get(i).get("Title").toString().toUpperCase();
                    String PHONE= listItem.get(i).get("PHONE").toString().toUpperCase();
                    String msg1 = listItem.get(i).get("msg1").toString().toUpperCase();
                    String msg2 = listItem.get(i).get("msg2").toString().toUpperCase();
                    int a = Title.indexOf(sx_value);
                    int a1 = PHONE.indexOf(sx_value);
                    int b = msg1.indexOf(sx_value);
                    int c = msg2.indexOf(sx_value);
                    if (a < 0 && a1<0&& b < 0 && c < 0 )
                        continue;
                }

                HashMap<String, Object> map = listItem.get(i);
                listItem_new.add(map);
            }

            // getView reads the keys and view ids directly, not from the key and id arrays passed
            // here.
            listItemAdapter = new sp_MyAdapter_spgl(
                    this,
                    listItem_new,//需要绑定的数据
                    R.layout.listview_kq_wdlb_item,//每一行的布局//动态数组中的数据源的键对应到定义布局的View中
                    new String[]{"Title", "msg0", "msg1", "msg2", "LA", "LO", "ROWID"},
                    new int[]{R.id.title, R.id.msg0, R.id.msg1, R.id.msg2, R.id.LA, R.id.LO, R.id.ROWID});
            list.setAdapter(listItemAdapter);
            // The tap position indexes listItem_new, which is the same list this adapter shows, so
            // the positions line up.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                    call_phone(i);
                }
            });

            listItemAdapter.notifyDataSetChanged();

        }

    }
    private void deleteItem_new() {
        if (listItem_new != null) {

            int len = listItem_new.size();
            while (len > 0) {

                listItem_new.remove(len - 1);
                len = listItem_new.size();
                listItemAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Reads from listItem, the unfiltered list. The integer parse of LA decides which toast is
     * shown: a successful parse shows the first toast, and any non-integer value lands in the
     * catch.
     */
    public void map_show(int position) {
        String title = (String) listItem.get(position).get("Title");
        String code = (String) listItem.get(position).get("msg0");
        String LA = (String) listItem.get(position).get("LA");
        String LO = (String) listItem.get(position).get("LO");

        try {
            Integer.parseInt(LA); // 纬度
            Toast.makeText(config.context,".baidu.map_qd_view_Overlay2",Toast.LENGTH_LONG).show();

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), "该客户使用的手机定位性能可能较差，无定位记录。",
                    Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "该客户使用的手机定位性能可能较差，无定位记录。",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     *
     * 自定义适配器
     *
     */
    public class sp_MyAdapter_spgl extends BaseAdapter {
        private LayoutInflater listContainer;
        private ArrayList<HashMap<String, Object>> list; // 存放搜索后显示数据的集合
        private int layoutID;
        private boolean[] hasChecked;
        private int[] ItemIDs;
        private Context context;
        private String[] flag;


        public sp_MyAdapter_spgl(Context context,
                                 ArrayList<HashMap<String, Object>> list, int layoutID, String[] flag,
                                 int[] ItemIDs) {
            this.context = context;
            this.listContainer = LayoutInflater.from(context);
            this.list = list;
            this.layoutID = layoutID;

            this.flag = flag;
            this.ItemIDs = ItemIDs;
            // Sized once from the list length at construction; a later change in list length does
            // not resize it.
            hasChecked = new boolean[this.getCount()];
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        // 获取listItem的某一项的id
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ListItemView listItemView;
            // View-holder pattern: a new row inflates the layout once and caches its child views
            // in the tag, and a recycled row reuses them.
            if (null == convertView) {

                listItemView = new ListItemView();
                convertView = listContainer.inflate(
                        R.layout.listview_kq_wdlb_item, null);

                listItemView.title = (TextView) convertView.findViewById(R.id.title);
                listItemView.msg0 = (TextView) convertView.findViewById(R.id.msg0);
                listItemView.msg1 = (TextView) convertView.findViewById(R.id.msg1);
                listItemView.msg2 = (TextView) convertView.findViewById(R.id.msg2);
                listItemView.ROWID = (TextView) convertView.findViewById(R.id.ROWID);
                listItemView.LA = (TextView) convertView.findViewById(R.id.LA);
                listItemView.LO = (TextView) convertView.findViewById(R.id.LO);

                listItemView.imageButton = (ImageButton) convertView.findViewById(R.id.image_butt);

                convertView.setTag(listItemView); // 绑定ViewHolder对象
            } else {
                listItemView = (ListItemView) convertView.getTag(); // 取出ViewHolder对象
            }

            listItemView.title.setText((String) list.get(position).get("Title"));
            listItemView.msg0.setText((String) list.get(position).get("msg0"));
            listItemView.msg1.setText((String) list.get(position).get("msg1"));
            listItemView.msg2.setText((String) list.get(position).get("msg2"));
            listItemView.ROWID.setText((String) list.get(position).get("ROWID"));
            listItemView.LA.setText((String) list.get(position).get("LA"));
            listItemView.LO.setText((String) list.get(position).get("LO"));

            // Listeners are set again on every bind, so a recycled row acts on its current
            // position and not on the position it first showed.
            listItemView.imageButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    map_show(position);
                }
            });
            listItemView.msg1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    call_phone(position);
                }
            });

            return convertView;
        }

        public final class ListItemView { // 自定义控件集合
            public TextView title;
            public TextView msg0;
            public TextView msg1;
            public TextView ROWID;
            public ImageButton imageButton;
            public TextView msg2;
            public TextView LA;
            public TextView LO;
        }

    }

    /**
     * 弹出提示
     *
     * @param message
     *            提示信息
     */
    public void showAlert(String message) {
        // The dialog cannot be cancelled with back or an outside tap; only the OK button closes
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * 取指定字段的值
     *
     * @param GET
     *            服务器返回的数据（字段形如：&SJC=ECHO&SJ0=0）
     * @param data
     *            字段名称
     */
    public String get_zd(String GET, String data) {
        // Returns the text after "&name=" up to the next "&", or null when the key is absent, and
        // only the first match counts. For "&SJC=ECHO&SJ0=0", "SJC" gives "ECHO" and "SJ0" gives
        // "0", the last field being trimmed. The leading "&" stops "JC" from matching inside
        // "&QIYE_JC=".
        String key = "&" + data + "=";
        int a = GET.indexOf(key);
        if (a < 0)
            return null;
        data = GET.substring(a + key.length());
        a = data.indexOf("&");
        if (a >= 0)
            data = data.substring(0, a);
        else
            data = data.trim();

        return data;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the activity; auto-repeat events from a held key are
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }

        return false;
    }
    public void call_phone(int position) {
        // Uses the filtered list, so the position must come from the adapter currently bound in
        // sx. The record code, short name and staff name go to the detail screen as extras, with
        // XTGLY fixed at "0".
        String CODE = (String) listItem_new.get(position).get("CODE");
        String QIYE_JC = (String) listItem_new.get(position).get("QIYE_JC");
        String ZDT_YWY_NAME = (String) listItem_new.get(position).get("ZDT_YWY_NAME");

        Intent intent = new Intent();
        intent.setClass(ListView_qianfee_qiye_Activity.this, ListView_zckh_zjsy_Activity.class);
        intent.putExtra("QIYE_JC", QIYE_JC);
        intent.putExtra("ZDT_YWY_NAME", ZDT_YWY_NAME);
        intent.putExtra("XTGLY", "0");
        intent.putExtra("KH_CODE", CODE);
        startActivityForResult(intent, 1);

    }

}
