/*
 * Fetches a list of registered customers for a date range from the server and shows each one as a
 * row with a phone action and a location action. onCreate reads the start and end dates from the
 * intent and calls get_addItem. get_addItem runs the HTTP request on a worker thread, stores the
 * reply in the shared field result, and sends message 1, 2 or 3 to zzb_Handler. On message 1 the
 * handler calls addItem, which parses result line by line with get_zd into the maps held in
 * listItem, and the inner adapter binds those maps to rows. The call screen and the date picker
 * both return through onActivityResult under request code 1.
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

public class ListView_zcdls_Activity extends Activity {
    private int pendingNo = 0;
    // 层
    private int ceng = 1;
    /**
     * Holds one map per displayed row and stays null until the first successful addItem; map_show
     * and call_phone look rows up in it by list position.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private sp_MyAdapter_spgl listItemAdapter;
    private ListView list;
    private TextView msg_alert;
    private ProgressBar progressBar;
    private Handler zzb_Handler;
    private String caozuo_flag = "";
    private String CPLX_STR = "";
    private int counter = 0;
    private String QSRQ = "";
    private String ZZRQ = "";
    private String auditFlag = "";
    /**
     * Text shown when the request throws (message 3); it is loaded from a string resource in
     * onCreate.
     */
    String err_msg = "";
    /**
     * The worker thread writes the raw server reply here before it sends its message, and the
     * handler and addItem read it afterwards on the main thread.
     */
    String result = "";
    String adminId = "";


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiandao_listview_activity);

        config.err_program = "ListView_zcdls_Activity.java";
// 按系统栏设置内容区边距
        final View rootView = findViewById(android.R.id.content);
        // Pads the root content by the system bar sizes so rows are not drawn under the status or
        // navigation bar; the insets are returned so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            // 获取状态栏和导航栏的insets
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 按系统栏调整四边padding
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        caozuo_flag = this.getIntent().getStringExtra("form");
        setTitle("审批代理");
        msg_alert = (TextView) findViewById(R.id.msg_alert);
        QSRQ = getIntent().getStringExtra("QSRQ");
        ZZRQ = getIntent().getStringExtra("ZZRQ");
        adminId = getIntent().getStringExtra("XTGLY");
        err_msg = getString(R.string.net_err).toString();

        // 显示处理状态
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setVisibility(View.GONE);
        // http通讯处理事件
        zzb_Handler = new Handler(msg -> {
            // The handler is created in onCreate, so it runs on the main thread: code 1 means the
            // reply starts with "ok:", 2 means the server returned other text, which is shown as
            // is, and 3 means the request threw.
            if (msg.what == 1) {
                addItem();
            } else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception er) {
                }
            } else if (msg.what == 3) {
                // 网络出错
                try {
                    showAlert(err_msg);
                } catch (Exception er) {
                }
            }


            // 滚动条消失
            progressBar.setVisibility(View.GONE);

            // All three codes fall through to hiding the progress bar, and returning true marks
            // the message as handled.
            return true;
        });


        //返回按钮监听
        ImageButton img_butt = (ImageButton) findViewById(R.id.system_back_button);
        img_butt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

// 设置我的按钮
        ImageButton imgwo_butt = (ImageButton) findViewById(R.id.system_wo_button);
        // This button opens the date picker under request code 1, and the picked dates come back
        // in the second branch of onActivityResult.
        imgwo_butt.setBackgroundResource(R.drawable.sys_sx_butt_x);
        imgwo_butt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ListView_zcdls_Activity.this, select_rq_Activity.class);
                intent.putExtra("Operation", "选择日期");
                startActivityForResult(intent, 1);
            }
        });

        //帮助按钮监听
        ImageButton img_help = (ImageButton) findViewById(R.id.system_help_button);
        img_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final LayoutInflater factory = LayoutInflater.from(ListView_zcdls_Activity.this);
                final View alert = factory.inflate(R.layout.help_dialog_msg, null);

                ((TextView) alert.findViewById(R.id.sys_help_msg1)).setText("       本功能列出掌中宝注册客户。");
                ((TextView) alert.findViewById(R.id.sys_help_msg2)).setText(
                        "       操作提示：\n"
                                + "       ●点击右边图标，查看注册客户具体位置；\n"
                                + "       ●点击下方“筛选”，查询其他日期的记录。");

                new AlertDialog.Builder(ListView_zcdls_Activity.this).setTitle("帮助信息")
                        .setView(alert)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create().show();
            }
        });

        // The first load uses the dates passed in the intent extras.
        get_addItem();

    }

    /**
     * Shows the progress bar, then on a new thread builds a GET-style URL from the saved session,
     * the operation code ZCDLS_LIST and QSRQ/ZZRQ, and posts it with an empty body. When a date
     * extra is absent, string concatenation puts the text "null" in the URL.
     */
    protected void get_addItem() {
        // 滚动条显示
        progressBar.setVisibility(View.VISIBLE);

        // 组织查询参数
        new Thread() {
            public void run() {
                // The session comes from shared preferences and defaults to an empty string when
                // it has never been saved.
                String Msession = config.context.getSharedPreferences("SETTING_PREF",
                        Context.MODE_MULTI_PROCESS).getString("Msession", "");

                String Url = config.http_https
                        + config.get_ZDT_SERVER(getApplicationContext())
                        + "/zdt/zzb_ml.jsp?Msession=" + Msession + "&CZ=" + "ZCDLS_LIST"
                        + "&QSRQ=" + QSRQ + "&ZZRQ=" + ZZRQ;
                Message m = new Message();
                try {
                    result = config.httpPOST(Url, "");
                    if (result.startsWith("ok:")) {
                        m.what = 1;
                    } else {
                        m.what = 2;
                    }
                } catch (Exception er0) {
                    m.what = 3;
                }
                // Only the message crosses back to the UI thread; the views are touched in the
                // handler and not here.
                zzb_Handler.sendMessage(m);
            }
        }.start();
    }

    /**
     * Removes rows from the tail one at a time and notifies the adapter after each removal, until
     * the list is empty, so the old adapter shows an empty list before the new one replaces it.
     */
    private void deleteItem() {

        while (true) {
            if (listItem.size() > 0) {
                listItem.remove(listItem.size() - 1);
                listItemAdapter.notifyDataSetChanged();
            } else {
                break;
            }
        }
    }

    /**
     * Expects result to be lines separated by "\n", each holding fields written as &KEY=value. It
     * builds one map per usable line into a new listItem, then creates a new adapter and sets it
     * on the ListView.
     */
    private void addItem() {

        // 先删除所有项
        if (listItem != null) {
            deleteItem();
        }

        try {
            // Repeats the worker's "ok:" check, so a reply that is not ok shows an alert and
            // leaves the list cleared.
            if (!result.startsWith("ok:")) {
                try {
                    this.showAlert(result);
                } catch (Exception er) {
                }
                return;
            }


            StringTokenizer hangX = new StringTokenizer(result, "\n");
            String hangStr = "";


            //生成动态数组，加入数据
            list = (ListView) findViewById(R.id.ListView01);
            // A fresh list is made on every load, so the adapter built below is bound to this new
            // list and not to the old one.
            listItem = new ArrayList<HashMap<String, Object>>();

            String NAME = "";        // 代理商名称
            String DLS_LB_S = "";    //代理商类别
            String DLS_LJT = "";
            String NAME_S = "";
            String la = "";
            String lo = "";
            String PHONE = "";
            String wdwz = "";
            String sysc = "";
            String ZDT_ZJLX_D = "";
            String ZDT_ZJLX_MSG = "";
            String ZJ_D = "";

            HashMap<String, Object> map;
            int orderNo = 1;
            // This local counter is separate from the field of the same name; it counts only the
            // rows added in this pass.
            int counter = 0;

            while (true) {
                if (!hangX.hasMoreTokens())
                    break;

                // 组织显示内容
                hangStr = hangX.nextToken();
                // Lines shorter than 20 characters are skipped and produce no row.
                if (hangStr.length() < 20)
                    continue;

                NAME = get_zd(hangStr, "NAME");    // 名称
                DLS_LB_S = get_zd(hangStr, "USER_LB");   //类别
                DLS_LJT = get_zd(hangStr, "ZC_D");
                // For NAME_S "X", NAME "Y" and LOGIN_CS "5", msg0 becomes "X - Y - 登录5次"; a
                // missing key makes get_zd return null, which prints as "null".
                NAME_S = get_zd(hangStr, "NAME_S") + " - "
                        + get_zd(hangStr, "NAME") + " - 登录" + get_zd(hangStr, "LOGIN_CS") + "次";

                la = get_zd(hangStr, "LA");    // LA
                lo = get_zd(hangStr, "LO");    // LO

                PHONE = get_zd(hangStr, "PHONE");    // 电话
                ZJ_D = get_zd(hangStr, "ZJ_D");
                get_zd(hangStr, "ZT_S");
                sysc = get_zd(hangStr, "CODE") + " - " + get_zd(hangStr, "P_NAME");

                get_zd(hangStr, "IMEI");
                wdwz = get_zd(hangStr, "WDWZ");

                // sysc ends up as the SYSC field, and that is the value msg2 shows.
                sysc = get_zd(hangStr, "SYSC");
                ZDT_ZJLX_D = get_zd(hangStr, "ZDT_ZJLX_D");
                ZDT_ZJLX_MSG = get_zd(hangStr, "ZDT_ZJLX_MSG");

                // 生成一条记录
                map = new HashMap<String, Object>();

                // orderNo is 1-based, so for the third row with USER_LB "A" and ZC_D "B" the title
                // is "3 - A :B".
                map.put("Title", orderNo + " - " + DLS_LB_S + " :" + DLS_LJT);
                map.put("NAME", NAME);
                map.put("PHONE", PHONE);    // 电话
                map.put("ZJ_D", ZJ_D);
                map.put("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);

                map.put("msg0", NAME_S);
                map.put("msg1", PHONE + "-" + wdwz);

                map.put("msg2", sysc + "-联系：" + ZDT_ZJLX_D + ZDT_ZJLX_MSG);

                // ROWID is empty for every row; the row view still binds it.
                map.put("ROWID", "");
                map.put("LA", la);
                map.put("LO", lo);

                // 加入显示数组
                listItem.add(map);

                // 记数加1
                counter += 1;
                orderNo += 1;

            }

            // The toast appears when no line passed the length check, even if the reply itself was
            // ok.
            if (counter <= 0) {
                // 如果无记录,提示
                Toast toast = Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG);
                toast.show();
            }


            // The key and id arrays are stored, but getView binds the fixed layout and fields
            // itself.
            listItemAdapter = new sp_MyAdapter_spgl(this, listItem,//数据源
                    R.layout.listview_kq_wdlb_item,//每一行的布局
                    //动态数组与ImageItem对应的子项
                    new String[]{"Title", "msg0", "msg1", "msg2", "LA", "LO", "ROWID"},
                    // 布局
                    new int[]{R.id.title, R.id.msg0, R.id.msg1, R.id.msg2, R.id.LA, R.id.LO, R.id.ROWID}
            );

            //添加并且显示
            list.setAdapter(listItemAdapter);

            //添加消息处理
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Tapping anywhere on the row goes through the same phone path as tapping the msg1
                // line.
                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                    call_phone(pos);
                }

            });

        } catch (Exception e) {
            // Any exception while parsing or binding ends here with a toast, and the list keeps
            // whatever state it had reached.
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads rows straight from the shared list, so removals in deleteItem or onActivityResult
     * appear after notifyDataSetChanged.
     */
    public class sp_MyAdapter_spgl extends BaseAdapter {
        private LayoutInflater listContainer;//视图容器
        private ArrayList<HashMap<String, Object>> list;
        private Context context;
        private int layoutID;
        private String[] flag;
        private int[] ItemIDs;
        private boolean[] hasChecked;

        public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> list,
                                 int layoutID, String[] flag, int[] Ids) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.list = list;
            this.layoutID = layoutID;
            this.flag = flag;
            this.ItemIDs = Ids;
            hasChecked = new boolean[getCount()];

        }

        public int getCount() {
            // The size is read on every call, so the row count follows the list as it changes.
            return list.size();
        }

        public Object getItem(int arg0) {

            return 0;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        //生成每一行的视图
        public View getView(final int selectID, View convertView, ViewGroup parent) {
            ListItemView listItemView = null;
            // A new view is inflated only when none is recycled; its child views are cached in a
            // holder stored as the tag and reused on later binds.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.listview_kq_wdlb_item, null);
                listItemView.title = (TextView) convertView.findViewById(R.id.title);
                listItemView.msg0 = (TextView) convertView.findViewById(R.id.msg0);
                listItemView.msg1 = (TextView) convertView.findViewById(R.id.msg1);
                listItemView.msg2 = (TextView) convertView.findViewById(R.id.msg2);
                listItemView.ROWID = (TextView) convertView.findViewById(R.id.ROWID);
                listItemView.LA = (TextView) convertView.findViewById(R.id.LA);
                listItemView.LO = (TextView) convertView.findViewById(R.id.LO);
                listItemView.imageButton = (ImageButton) convertView.findViewById(R.id.image_butt);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            listItemView.title.setText((String) list.get(selectID).get("Title"));
            listItemView.msg0.setText((String) list.get(selectID).get("msg0"));
            listItemView.msg1.setText((String) list.get(selectID).get("msg1"));
            listItemView.msg2.setText((String) list.get(selectID).get("msg2"));

            listItemView.ROWID.setText((String) list.get(selectID).get("ROWID"));

            listItemView.LA.setText((String) list.get(selectID).get("LA"));
            listItemView.LO.setText((String) list.get(selectID).get("LO"));

            // 设置监听事件
            listItemView.imageButton.setOnClickListener(new View.OnClickListener() {
                // Both listeners are set again on every bind, so a recycled view always acts on
                // its current row position and not on the row it first showed.
                @Override
                public void onClick(View v) {
                    map_show(selectID);
                }
            });

            // 电话号码
            listItemView.msg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call_phone(selectID);
                }
            });


            return convertView;
        }

        /**
         * Holder that caches one row's child views so getView avoids a findViewById lookup on each
         * bind.
         */
        public final class ListItemView {
            public TextView title;
            public TextView msg0;
            public TextView msg1;
            public TextView msg2;
            public ImageButton imageButton;
            public TextView LA;
            public TextView LO;
            public TextView ROWID;
        }


    }

    // 处理子窗口传回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens use request code 1, so the branch is chosen by the returned extras.
        // The call screen returns only a position, and that row is removed; for example, position
        // "2" removes the third row.
        if (resultCode == RESULT_OK && data.getStringExtra("QSRQ") == null) { // the 筛选 date picker returns QSRQ and no position
            // parseInt throws when the position extra is missing or not a number.
            int position = Integer.parseInt(data.getStringExtra("position"));
            listItem.remove(position);
            listItemAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK) { // 筛选: the list again for the picked dates
            QSRQ = data.getStringExtra("QSRQ");
            ZZRQ = data.getStringExtra("ZZRQ");
            get_addItem();
        } else {
            return;
        }
    }


    // 地图显示
    public void map_show(int selectID) {
        // Needs an LA value of at least 3 characters, or it shows a no-position toast. An LA that
        // parses as a whole number, such as "12345", takes the first toast, while a decimal such
        // as "31.23" fails parseInt and shows the poor-location toast.
        String title = (String) listItem.get(selectID).get("Title");
        String msg0 = (String) listItem.get(selectID).get("msg0");
        String la = (String) listItem.get(selectID).get("LA");
        String lo = (String) listItem.get(selectID).get("LO");

        if (la == null) {
            la = "";
        }
        if (la.length() < 3) {
            Toast.makeText(getApplicationContext(), "无位置数据。", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            Integer.parseInt(la);
            Toast.makeText(config.context, ".baidu.map_qd_view_Overlay5", Toast.LENGTH_LONG).show();
            return;
        } catch (Exception er) {
            Toast.makeText(getApplicationContext(), "可能手机定位性能较差，无定位数据。", Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "可能手机定位性能较差，无定位数据。", Toast.LENGTH_LONG).show();
            return;
        }

    }


    //显示提示信息
    public void showAlert(final String message) {
        // The dialog cannot be cancelled and closes only through its OK button; the handler wraps
        // each call in try/catch.
        AlertDialog.Builder builder = new AlertDialog.Builder(ListView_zcdls_Activity.this);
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


    //截取strXML中strKey的值
    public String get_zd(String strXML, String strKey) {
        // 寻找开始标记
        int iB = strXML.indexOf("&" + strKey + "=");
        // Searches for "&KEY=" including the equals sign, so looking up NAME does not match
        // NAME_S. A field with no leading "&" is not found, and null is returned.
        if (iB < 0)
            return null;

        // Skips the key plus its "&" and "=". For "x&NAME=Li&PHONE=1" and key NAME, the match is
        // at index 1 and the cut starts at 1+4+2=7, giving "Li&PHONE=1".
        String zdStr = strXML.substring(iB + strKey.length() + 2);

        // 寻找结束标记
        iB = zdStr.indexOf("&");
        // The value ends at the next "&", giving "Li" above; only the last field on a line is
        // trimmed.
        if (iB >= 0)
            return zdStr.substring(0, iB);
        else
            return zdStr.trim();
    }

    //按键响应事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back finishes the screen, and repeats from a held key are
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Stops with a toast when the row has no phone number. Otherwise it packs the name, the
     * contact text, the row's summary lines and the last-use time into the call screen's extras
     * and starts that screen under request code 1.
     */
    public void call_phone(int selectID) {
        final String phone = (String) listItem.get(selectID).get("PHONE");
        if (phone == null || "".equals(phone)) {
            Toast.makeText(getApplicationContext(), "没有电话号码!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 传递到对话框
        String DLS_NAME = (String) listItem.get(selectID).get("NAME");
        String title = (String) listItem.get(selectID).get("Title");
        String msg0 = (String) listItem.get(selectID).get("msg0");
        String msg1 = (String) listItem.get(selectID).get("msg1");
        String msg2 = (String) listItem.get(selectID).get("msg2");
        // 最近使用时间
        String ZJ_D = (String) listItem.get(selectID).get("ZJ_D");
        String ZDT_ZJLX_MSG = (String) listItem.get(selectID).get("ZDT_ZJLX_MSG");
        Intent intent = new Intent();
        intent.setClass(ListView_zcdls_Activity.this, call_dls_phone_Activity.class);
        intent.putExtra("phoneNum", phone);
        intent.putExtra("ZDT_ZJLX_MSG", ZDT_ZJLX_MSG);
        intent.putExtra("DLS_NAME", DLS_NAME);
        intent.putExtra("CZ", "ZDT_CALL_ZCKH_MSG");
        intent.putExtra("MSG", title + "\n" + msg0 + "\n" + msg1 + "\n" + msg2 + "\n最近使用：" + ZJ_D);
        // The position is sent as a string because onActivityResult reads it back with
        // Integer.parseInt to remove this row.
        intent.putExtra("position", selectID + "");
        startActivityForResult(intent, 1);

    }


}
