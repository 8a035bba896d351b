/*
 * Shows one level of a hierarchy of accounts fetched from a server, and lets the user add an
 * account below it, open a row to see the level below that row, take a new picture for a row, or
 * call a row's numbers. onCreate reads the parent name from the intent and wires the buttons, then
 * calls get_addItem. get_addItem posts to the server on a worker thread, caches flagged pictures,
 * stores the reply in result and sends a what code to zzb_Handler. On code 1 the handler runs
 * addItem on the main thread, which parses result line by line with get_zd into the maps of
 * listItem and binds them through sp_MyAdapter_spgl. onActivityResult patches listItem in place
 * when the add or camera screen returns, and loadImageUrl keeps pictures as app-private files
 * named after each row's NAME.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_tdgl_add_yg_Activity extends Activity {

    private int dqdq_no = 0;
    private int ceng = 1;
    /**
     * Row maps shown by the list. The adapter holds this same list object, and positions in it
     * match list positions, so sp_pic, call_phone and onActivityResult index it directly by row
     * position. It stays null until the first successful addItem.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private ListView list;
    /**
     * Created in addItem and null before that; onActivityResult checks it to decide between
     * appending a row and reloading everything.
     */
    private sp_MyAdapter_spgl listItemAdapter;
    /**
     * Name of the account whose lower level is listed, sent to the server as P_NAME; empty means
     * the current user's own level.
     */
    private String YWY_NAME = "";
    private String YWY_NAME_S = "";
    /**
     * Type letter of the parent account. The new button tests it against "CWF" before it allows
     * adding, and it is forwarded to the add screen.
     */
    private String p_user_lb = "";
    private ProgressBar pb;
    private TextView msg_alert;
    private Handler zzb_Handler;
    /**
     * Running row number, reset to 0 for each parse; rows are numbered from 1 in sp_name and XH.
     */
    private int itemCount = 0;

    /**
     * Set in onCreate from the net_err string resource and shown when the worker thread reports
     * code 3.
     */
    String err_msg = "";
    /**
     * Whole server reply. It is written on the worker thread before the message is sent and read
     * on the main thread only after the message arrives, so the handler always sees the reply that
     * belongs to the message.
     */
    String result = "";

    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws; the
        // indeterminate feature is what setProgressBarIndeterminateVisibility later toggles.
        requestWindowFeature (Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.listview_tdgl_add_yg_activity);
        config.err_program = "ListView_tdgl_add_yg_Activity.java";
        View rootView = findViewById(android.R.id.content);
        // Pads the root by the system bar insets so content does not sit under the status or
        // navigation bars; the insets are returned unconsumed for child views.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
//=================================================================返回,新建
        Button btn_left = (Button) findViewById (R.id.title_left);
        btn_left.setOnClickListener (new Button.OnClickListener () {
            @Override
            public void onClick (View v) {
                finish ();
            }
        });
        Button btn_Center = (Button) findViewById (R.id.title_center);
        btn_Center.setText ("增加员工");
        Button btn_right = (Button) findViewById (R.id.title_right);
        btn_right.setOnClickListener (new Button.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Opens a help page on the configured server; the host comes from
                // config.get_ZDT_SERVER at click time.
                config.zzb_open_url_activity (ListView_tdgl_add_yg_Activity.this, config.http_https + config.get_ZDT_SERVER (getApplicationContext ()) + "/m/zzb_add_ywy_sm.jsp");
            }
        });
        //---------------------------------------
        YWY_NAME = this.getIntent ().getStringExtra ("YWY_NAME");
        // Missing extras become empty strings. Otherwise length() would throw, and concatenating
        // null into the request URL would send the text "null" as P_NAME.
        if (YWY_NAME == null) YWY_NAME = "";
        YWY_NAME_S = this.getIntent ().getStringExtra ("YWY_NAME_S");
        if (YWY_NAME_S == null) YWY_NAME_S = "";
        p_user_lb = this.getIntent ().getStringExtra ("P_USER_LB");
        if (p_user_lb == null) p_user_lb = "";
        // With no parent name the screen lists the user's own level, so the type letter comes from
        // stored settings and replaces any P_USER_LB extra.
        if (YWY_NAME.length () <= 0) {
            setTitle (("增加员工账户 - 在 我 下面"));
            // This class opens "SETTING_PREF" with the same
            // mode everywhere.
            SharedPreferences SETTING_Sp = getApplicationContext ().getSharedPreferences ("SETTING_PREF", Context.MODE_MULTI_PROCESS);
            p_user_lb = SETTING_Sp.getString ("user_lb", "");
        } else setTitle (("增加员工账户 - 在 " + YWY_NAME_S + " 之下"));

        msg_alert = (TextView) findViewById (R.id.msg_alert);
        err_msg = getString (R.string.net_err).toString ();
        pb = (ProgressBar) findViewById (R.id.pb);
        // The layout's bar stays hidden; loading is shown by the window's indeterminate indicator
        // instead.
        pb.setVisibility (View.GONE);
        LinearLayout loginRoot = (LinearLayout) findViewById (R.id.loginRoot);
        loginRoot.setOnClickListener (
                new Button.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        try {
                            showAlert ("点击最下面 中间 新建 按钮增加员工，建议阅读《员工管理-如何登录电脑》用电脑增加员工。");
                        } catch (Exception ee) {
                        }
                    }
                });
        // Created on the main thread, so this callback runs there even though the messages come
        // from the worker thread. Code 1 means an "ok:" reply, code 2 a reply without that prefix,
        // shown as is, and code 3 an exception during the request. The indicator is switched off
        // first in every case.
        zzb_Handler = new Handler (msg -> {
            setProgressBarIndeterminateVisibility (false);
            if (msg.what == 1) {//=================================================正常
                addItem ();
            } else if (msg.what == 2) {//=================================================不正常
                // A dialog can fail to show, for example when the activity has already finished;
                // the catch keeps that from crashing the callback.
                try {
                    showAlert (result);
                } catch (Exception e) {
                }
            } else if (msg.what == 3) {//============================================= 异常
                try {
                    showAlert (err_msg);
                } catch (Exception e) {
                }
            }
            return true;
        });
        //=================================================================返回按钮,窝.
        ImageButton sys_back_button = (ImageButton) findViewById (R.id.system_back_button);
        sys_back_button.setOnClickListener (new Button.OnClickListener () {
            @Override
            public void onClick (View v) {
                ListView_tdgl_add_yg_Activity.this.finish ();
                return;
            }
        });
        ImageButton sys_wo_button = (ImageButton) findViewById (R.id.system_wo_button);
        // This bottom button is given the "new" artwork and acts as the add button.
        sys_wo_button.setBackgroundResource (R.drawable.sys_xj_butt_x);
        sys_wo_button.setOnClickListener (new Button.OnClickListener () {
            @Override
            public void onClick (View v) {
                // indexOf is true when p_user_lb is one of C, W or F, or any run of them such as
                // "CW". An empty p_user_lb also matches, because indexOf("") returns 0, so adding
                // is refused then too.
                if ("CWF".indexOf (p_user_lb) >= 0) {
                    try {
                        showAlert ("定位版员工/促销员/送货员下不能再有对象！ ");
                    } catch (Exception ee) {
                    }
                    return;
                }
                Intent intent = new Intent ();
                intent.setClass (ListView_tdgl_add_yg_Activity.this, Add_ywy_Activity.class);
                intent.putExtra ("CZ", "ADD_YWY");
                intent.putExtra ("YWY_NAME", YWY_NAME);
                intent.putExtra ("YWY_NAME_S", YWY_NAME_S);
                intent.putExtra ("P_USER_LB", p_user_lb);
                // Request code 1 is also used by sp_pic, so onActivityResult tells the two results
                // apart by the CZ and PIC_FILE_NAME extras, not by requestCode.
                startActivityForResult (intent, 1);
            }
        });
        //=================================================================返回按钮,help
        ImageButton sys_help_button = (ImageButton) findViewById (R.id.system_help_button);
        sys_help_button.setOnClickListener (new Button.OnClickListener () {
            @Override
            public void onClick (View v) {
                show_help ();
            }
        });
//############################################################员工列表
        get_addItem ();
    }

    /**
     * Builds a help dialog from the help_dialog_msg layout. The second text view is cleared, and
     * the only button just closes the dialog.
     */
    private void show_help () {
        LayoutInflater factory = LayoutInflater.from (this);
        final View DialogView = factory.inflate (R.layout.help_dialog_msg, null);
        TextView sys_help_msg1 = (TextView) DialogView.findViewById (R.id.sys_help_msg1);
        sys_help_msg1.setText ("       点击屏幕下方《新建》按钮，增加员工，为员工分配账号。\n" +
                "       要对员工进行更为复杂的分层分级管理，请登录电脑后台，功能区-组织管理-增加员工。\n" +
                "       后台登录方法见：app主菜单-员工管理。");
        TextView sys_help_msg2 = (TextView) DialogView.findViewById (R.id.sys_help_msg2);
        sys_help_msg2.setText ("");
        new AlertDialog.Builder (this).setTitle ("帮助信息").setView (DialogView)
                .setPositiveButton ("确定", new DialogInterface.OnClickListener () {
                    public void onClick (DialogInterface dialog, int whichButton) {
                    }
                }).create ().show ();
    }

    /**
     * Permission list used by call_phone and call_D_phone, both requesting with code 5.
     */
    public static final String[] mpermission = {Manifest.permission.CALL_PHONE};

    /**
     * Handles both request code 1 (camera) and 5 (phone) the same way, because requestCode is not
     * read. The pending action is not retried, so the dialog tells the user to tap again.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        int i;
        // The loop stops at the first denied entry, so i reaches grantResults.length only when all
        // were granted. An empty array, which is what a cancelled request returns, counts as
        // refused.
        for (i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }
        if (grantResults.length > 0 && i >= grantResults.length)//============已经授权了
            showAlert ("已授权，重新点击操作");
        else//==================================不授权
            showAlert ("拒绝权限:无法完成功能");
    }

    /**
     * Starts the server load. The indicator turns on here and the handler turns it off. The token
     * and URL are built inside the thread, and the outcome always comes back as one message to
     * zzb_Handler.
     */
    private void get_addItem () {
//============================================================进度条效果
        setProgressBarIndeterminateVisibility (true);
//==============================================================读取资料
        Thread thread = new Thread () {
            @Override
            public void run () {
                SharedPreferences SETTING_Sp = getApplicationContext ().getSharedPreferences ("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = SETTING_Sp.getString ("Msession", ""); //读取令牌
                String URL_get_Item = config.http_https + config.get_ZDT_SERVER (getApplicationContext ()) + "/zdt/zzb_daibanshiyi.jsp" +
                        "?Msession=" + Msession + "&CZ=LIST_WDXJ&P_NAME=" + YWY_NAME;
                Message msg = new Message ();
                try {
                    // result is assigned before the prefix test so the handler can show a
                    // non-"ok:" reply as is. If httpPOST throws, result keeps its earlier value
                    // and the generic error is shown instead.
                    result = config.httpPOST (URL_get_Item, "");
                    if (result.startsWith ("ok:")) {
                        msg.what = 1;
                        // Network I/O is not allowed on the main thread in Android, so pictures
                        // are fetched here before the message is sent, not in addItem.
                        pre_download_pics (result);
                    } else msg.what = 2;
                } catch (Exception e) {
                    msg.what = 3;
                }
                // Each branch above sets msg.what, so exactly one message is sent per load.
                zzb_Handler.sendMessage (msg);
            }
        };
        thread.start ();
    }

    // Runs on the worker thread so that addItem finds the pictures already stored locally.
    private void pre_download_pics (String res) {
        // Splits the reply into lines and calls loadImageUrl only for lines that have a NAME field
        // and PICF equal to "1". A failure on one picture is swallowed, so the rest are still
        // fetched; the returned path or drawable id is ignored here.
        StringTokenizer tokenizer = new StringTokenizer (res, "\n");
        while (tokenizer.hasMoreTokens ()) {
            String itemString = tokenizer.nextToken ();
            // get_zd returns null for a missing field, and "1".equals(null) is false, so lines
            // without PICF are skipped rather than failing.
            if (itemString.indexOf ("&NAME=") < 0 || !"1".equals (get_zd (itemString, "PICF"))) continue;
            try {
                loadImageUrl (false, get_zd (itemString, "NAME"), get_zd (itemString, "TIME"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Empties listItem from the end one element at a time, notifying the adapter after each
     * removal so the list never binds a stale index.
     */
    private void deleteItem () {
        int count = listItem.size ();
        while (count > 0) {
            listItem.remove (count - 1);
            listItemAdapter.notifyDataSetChanged ();
            count = listItem.size ();
        }
    }

    private void addItem () {
        // Clears the previous rows before listItem is replaced by a new ArrayList below.
        if (listItem != null) deleteItem ();
//================================================================逐行解析返回结果
        try {
            // Only "ok:" replies are parsed; anything else is shown as a toast in the else branch.
            if (result.startsWith ("ok:")) {
                // The first token still carries the "ok:" prefix. Like every line, it is kept only
                // if it contains a NAME field.
                StringTokenizer tokenizer = new StringTokenizer (result, "\n");
                list = ((ListView) findViewById (R.id.ListView01));
                listItem = new ArrayList<HashMap<String, Object>> ();
                itemCount = 0;
                while (tokenizer.hasMoreTokens ()) {
                    String itemString = tokenizer.nextToken ();
                    // Lines without "&NAME=" are skipped and do not advance itemCount.
                    if (itemString.indexOf ("&NAME=") < 0) continue;
                    String NAME = get_zd (itemString, "NAME");
                    String USER_LB = get_zd (itemString, "USER_LB");
                    get_zd (itemString, "ZC_D");
                    String ZJ_D = get_zd (itemString, "ZJ_D");
                    get_zd (itemString, "XL_Z");
                    get_zd (itemString, "XL_Y");
                    get_zd (itemString, "XL_QY");
                    get_zd (itemString, "XL_N");
                    get_zd (itemString, "XL_QN");
                    String LA = get_zd (itemString, "LA");
                    String LO = get_zd (itemString, "LO");
                    String WDWZ = get_zd (itemString, "WDWZ");
                    if (null == WDWZ) WDWZ = "";
                    // A missing, empty or one-character location becomes the placeholder text; for
                    // example "" or "x" is replaced, while "ab" is kept.
                    WDWZ = WDWZ.length () < 2 ? "无定位地址" : "" + WDWZ;
                    String TIME = get_zd (itemString, "TIME");
                    String PICF = get_zd (itemString, "PICF");
                    String NAME_S = get_zd (itemString, "NAME_S");
                    String XB_S = get_zd (itemString, "XB_S");
                    String BM = get_zd (itemString, "BM");
                    String ZW = get_zd (itemString, "ZW");
                    String ZJ_NO = get_zd (itemString, "ZJ_NO");
                    String PHONE = get_zd (itemString, "PHONE");
                    String D_PHONE = get_zd (itemString, "D_PHONE");
                    String DW = get_zd (itemString, "DW");
                    String DZ = get_zd (itemString, "DZ");
                    String TEL = get_zd (itemString, "TEL");
                    String BZ = get_zd (itemString, "BZ");
                    String NICHENG = get_zd (itemString, "NICHENG");
                    //-------------------------
                    HashMap<String, Object> map = new HashMap<String, Object> ();
                    // ItemImage holds either a String file path from loadImageUrl or an Integer
                    // drawable id, and getView tells them apart by trying the Integer cast. If a
                    // line has no PICF field, PICF is null and this call throws; the outer catch
                    // then shows the "网络质量差" toast and no adapter is set for this load.
                    if (PICF.equals ("1"))
                        map.put ("ItemImage", loadImageUrl (false, NAME, TIME));
                    else
                        map.put ("ItemImage", R.drawable.wuzhaop_jpg);
                    map.put ("NAME", NAME);
                    map.put ("USER_LB", USER_LB);
                    map.put ("WDWZ", WDWZ);
                    map.put ("NAME_S", NAME_S);
                    map.put ("XB_S", XB_S);
                    map.put ("BM", BM);
                    map.put ("ZW", ZW);
                    map.put ("ZJ_NO", ZJ_NO);
                    map.put ("ZJ_D", ZJ_D);
                    map.put ("PHONE", PHONE);
                    map.put ("DW", DW);
                    map.put ("DZ", DZ);
                    map.put ("TEL", TEL);
                    map.put ("BZ", BZ);
                    map.put ("NICHENG", NICHENG);
                    map.put ("LA", LA);
                    map.put ("LO", LO);
                    itemCount += 1;
                    // Display title, e.g. row 3 with USER_LB "C", NAME_S "Li" and NICHENG "Lee"
                    // gives "3 - C - Li - Lee"; a missing field appears as "null".
                    map.put ("sp_name", itemCount + " - " + USER_LB + " - " + NAME_S + " - " + NICHENG);
                    map.put ("PICF", PICF);
                    map.put ("XH", itemCount + "");
                    map.put ("tm_code", "");
                    // CODE repeats NAME; onActivityResult rebuilds it from NAME as well.
                    map.put ("CODE", NAME);
                    map.put ("ZHIWU", BM + " - " + ZW);
                    map.put ("GG_BZ", BZ);
                    map.put ("BZJIAGE", "");
                    map.put ("TYPE", "");
                    //------
                    map.put ("CXLD", ZJ_D + " - " + WDWZ);
                    map.put ("GJSM", PHONE);
                    map.put ("D_PHONE", D_PHONE);
                    map.put ("ttcrm_lx", "");
                    //------
                    listItem.add (map);
                }
//================================================================================如果没有内容
                if (itemCount <= 0) //无下级员工时提示
                    showAlert ("没有下级。请点击屏幕底部中间的《新建》增加下级员工。或登录电脑后台（http://www.backend.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
                // The adapter keeps a reference to listItem itself, so later add and remove calls
                // on listItem appear after notifyDataSetChanged without building a new adapter.
                listItemAdapter = new sp_MyAdapter_spgl (this
                        , listItem//数据源
                        , R.layout.listview_tdgl_add_yg_item //ListItem的XML实现
                        , new String[]{"ItemImage", "sp_name", "tm_code", "ttcrm_lx", "CXLD", "GJSM", "XH", "GG_BZ", "TYPE", "ZHIWU", "D_PHONE"}
                        , new int[]{R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.ttcrm_lx, R.id.ItemCXLD, R.id.ItemGJSM, R.id.sp_XH, R.id.GG_BZ, R.id.TYPE, R.id.zhiwu, R.id.d_phone}
                );
                list.setAdapter (listItemAdapter);
                // Opens a new instance of this same activity for the tapped row. Its NAME becomes
                // the next P_NAME, NAME_S goes into the title, and USER_LB is used by that
                // screen's add check. Each tap goes one level deeper, and back returns to this
                // level.
                list.setOnItemClickListener (new AdapterView.OnItemClickListener () {
                    @Override
                    public void onItemClick (AdapterView<?> parent, View arg1, int arg2, long arg3) {
                        String NAME = listItem.get (arg2).get ("NAME").toString ();
                        String NAME_S = listItem.get (arg2).get ("NAME_S").toString ();
                        String USER_LB = listItem.get (arg2).get ("USER_LB").toString ();
                        Intent intent = new Intent ();
                        intent.setClass (ListView_tdgl_add_yg_Activity.this, ListView_tdgl_add_yg_Activity.class);
                        intent.putExtra ("YWY_NAME", NAME);
                        intent.putExtra ("YWY_NAME_S", NAME_S);
                        intent.putExtra ("P_USER_LB", USER_LB);
                        startActivity (intent);
                    }
                });
//-----------------
            } else {
                Toast.makeText (getApplicationContext (), result, Toast.LENGTH_LONG).show ();
            }
        } catch (Exception e) {
            Toast.makeText (getApplicationContext (), "网络质量差", Toast.LENGTH_LONG).show ();
        }
    }

    /**
     * Three outcomes are told apart by the extras: CZ "ADD_YWY" appends a row, a PIC_FILE_NAME
     * extra refreshes one row's picture, and anything else is treated as an edit of the row at
     * "position". A null intent shows a toast and is checked before resultCode, so a cancelled
     * screen that returns no data still shows it.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (data == null) {
            Toast.makeText (getApplicationContext (), "不增加？", Toast.LENGTH_LONG).show ();
            return;
        }
        if (resultCode != RESULT_OK) { //此处的 RESULT_OK 是系统自定义常量
            return;
        }
        String PIC_FILE_NAME = data.getStringExtra ("PIC_FILE_NAME");
        String CZ = data.getStringExtra ("CZ");
        if (CZ == null) CZ = "";
        if (CZ.equals ("ADD_YWY")) {
            // If the list was never loaded there is nothing to append to, so the whole list is
            // fetched again instead.
            if (listItem == null || listItemAdapter == null) {
                get_addItem ();
                return;
            }
//添加一个item代表新增加的员工
            HashMap<String, Object> map = new HashMap<String, Object> ();
            map.put ("ItemImage", R.drawable.wuzhaop_jpg);
            map.put ("NAME", data.getStringExtra ("NAME"));
            map.put ("NAME_S", data.getStringExtra ("NAME_S"));
            map.put ("XB_S", data.getStringExtra ("XB_S"));
            map.put ("BM", data.getStringExtra ("BM"));
            map.put ("ZW", data.getStringExtra ("ZW"));
            map.put ("ZJ_NO", data.getStringExtra ("ZJ_NO"));
            map.put ("ZJ_D", data.getStringExtra ("ZJ_D"));
            map.put ("PHONE", data.getStringExtra ("PHONE"));
            map.put ("D_PHONE", data.getStringExtra ("D_PHONE"));
            map.put ("DW", data.getStringExtra ("DW"));
            map.put ("DZ", data.getStringExtra ("DZ"));
            map.put ("TEL", data.getStringExtra ("TEL"));
            map.put ("BZ", data.getStringExtra ("BZ"));
            map.put ("NICHENG", data.getStringExtra ("NICHENG"));
            map.put ("LA", data.getStringExtra ("LA"));
            map.put ("LO", data.getStringExtra ("LO"));
            map.put ("USER_LB", data.getStringExtra ("USER_LB"));
            // The new row continues the numbering, e.g. with 4 rows it becomes "5 - ..." and XH
            // "5".
            map.put ("sp_name", (listItem.size () + 1) + " - " + data.getStringExtra ("USER_LB") + " - " + data.getStringExtra ("NAME_S") + " - " + data.getStringExtra ("NICHENG"));
            map.put ("PICF", "0"); //新增加的员工没有图片
            map.put ("XH", "" + (listItem.size () + 1));
            map.put ("tm_code", "");
            map.put ("CODE", data.getStringExtra ("NAME"));
            map.put ("GG_BZ", data.getStringExtra ("BZ"));
            map.put ("BZJIAGE", data.getStringExtra ("BZJIAGE"));
            map.put ("TYPE", "");
            map.put ("CXLD", "");
            map.put ("GJSM", data.getStringExtra ("PHONE"));
            map.put ("ttcrm_lx", "");
            map.put ("ZHIWU", data.getStringExtra ("BM") + " - " + data.getStringExtra ("ZW"));
            listItem.add (map);
            listItemAdapter.notifyDataSetChanged (); //显示新增的item
        } else if (PIC_FILE_NAME != null) {
            // position comes back as the string sp_pic put in the intent. If the extra is missing,
            // parseInt(null) throws NumberFormatException.
            int position = Integer.parseInt (data.getStringExtra ("position"));
            HashMap<String, Object> map = new HashMap<String, Object> ();
            final String FILES_PATH = getFilesDir ().getAbsolutePath () + "/";
            File f_pic = new File (FILES_PATH + PIC_FILE_NAME);
            // time_s here is the timestamp of the file named in the camera result. When that is
            // the same file loadImageUrl checks, it cannot be later than itself, so the picture is
            // fetched from the server again.
            map.put ("ItemImage", loadImageUrl (false, (String) listItem.get (position).get ("NAME"), f_pic.lastModified () + ""));
            // Every other field is copied from the old row unchanged, so only ItemImage differs in
            // the replacement map.
            map.put ("NAME", listItem.get (position).get ("NAME"));
            map.put ("NAME_S", listItem.get (position).get ("NAME_S"));
            map.put ("XB_S", listItem.get (position).get ("XB_S"));
            map.put ("BM", listItem.get (position).get ("BM"));
            map.put ("ZW", listItem.get (position).get ("ZW"));
            map.put ("ZJ_NO", listItem.get (position).get ("ZJ_NO"));
            map.put ("ZJ_D", listItem.get (position).get ("ZJ_D"));
            map.put ("PHONE", listItem.get (position).get ("PHONE"));
            map.put ("D_PHONE", listItem.get (position).get ("D_PHONE"));
            map.put ("DW", listItem.get (position).get ("DW"));
            map.put ("DZ", listItem.get (position).get ("DZ"));
            map.put ("TEL", listItem.get (position).get ("TEL"));
            map.put ("BZ", listItem.get (position).get ("BZ"));
            map.put ("NICHENG", listItem.get (position).get ("NICHENG"));
            map.put ("LA", listItem.get (position).get ("LA"));
            map.put ("LO", listItem.get (position).get ("LO"));
            map.put ("USER_LB", listItem.get (position).get ("USER_LB"));
            map.put ("sp_name", listItem.get (position).get ("sp_name"));
            map.put ("PICF", listItem.get (position).get ("PICF"));
            map.put ("XH", listItem.get (position).get ("XH"));
            map.put ("tm_code", listItem.get (position).get ("tm_code"));
            map.put ("CODE", listItem.get (position).get ("CODE"));
            map.put ("GG_BZ", listItem.get (position).get ("GG_BZ"));
            map.put ("BZJIAGE", listItem.get (position).get ("BZJIAGE"));
            map.put ("TYPE", listItem.get (position).get ("TYPE"));
            map.put ("CXLD", listItem.get (position).get ("CXLD"));
            map.put ("GJSM", listItem.get (position).get ("GJSM"));
            map.put ("ttcrm_lx", listItem.get (position).get ("ttcrm_lx"));
            map.put ("ZHIWU", listItem.get (position).get ("ZHIWU"));
//=============更新一条listitem的图片
            listItem.remove (position);
            listItemAdapter.notifyDataSetChanged (); //刷新的显示,改显示效果
            listItem.add (position, map);
            listItemAdapter.notifyDataSetChanged (); //刷新的显示,改显示效果
        } else {
            // Edit result: NAME, LA, LO, ZJ_D, PICF, XH, USER_LB, the image and CXLD are kept from
            // the old row, the text fields come from the returned intent, and sp_name is rebuilt
            // with the old XH and USER_LB.
            int position = Integer.parseInt (data.getStringExtra ("position"));
            HashMap<String, Object> map = new HashMap<String, Object> ();
            map.put ("ItemImage", listItem.get (position).get ("ItemImage"));
            map.put ("NAME", listItem.get (position).get ("NAME"));
            map.put ("NAME_S", data.getStringExtra ("NAME_S"));
            map.put ("XB_S", data.getStringExtra ("XB_S"));
            map.put ("BM", data.getStringExtra ("BM"));
            map.put ("ZW", data.getStringExtra ("ZW"));
            map.put ("ZJ_NO", data.getStringExtra ("ZJ_NO"));
            map.put ("PHONE", data.getStringExtra ("PHONE"));
            map.put ("D_PHONE", data.getStringExtra ("D_PHONE"));
            map.put ("DW", data.getStringExtra ("DW"));
            map.put ("DZ", data.getStringExtra ("DZ"));
            map.put ("TEL", data.getStringExtra ("TEL"));
            map.put ("BZ", data.getStringExtra ("BZ"));
            map.put ("NICHENG", data.getStringExtra ("NICHENG"));
            map.put ("LA", listItem.get (position).get ("LA"));
            map.put ("LO", listItem.get (position).get ("LO"));
            map.put ("ZJ_D", listItem.get (position).get ("ZJ_D"));
            map.put ("PICF", listItem.get (position).get ("PICF"));
            map.put ("XH", listItem.get (position).get ("XH"));
            map.put ("USER_LB", listItem.get (position).get ("USER_LB"));
            map.put ("sp_name", (listItem.get (position).get ("XH")) + " - " + listItem.get (position).get ("USER_LB") + " - " + data.getStringExtra ("NAME_S") + " - " + data.getStringExtra ("NICHENG"));
            map.put ("tm_code", "");
            map.put ("CODE", listItem.get (position).get ("NAME"));
            map.put ("GG_BZ", data.getStringExtra ("BZ"));
            map.put ("BZJIAGE", "");
            map.put ("TYPE", "");
            map.put ("CXLD", listItem.get (position).get ("CXLD"));
//----------
            map.put ("GJSM", data.getStringExtra ("PHONE"));
            map.put ("ZHIWU", data.getStringExtra ("BM") + " - " + data.getStringExtra ("ZW"));
//---------
            map.put ("ttcrm_lx", "");
//============更新一条listitem
            listItem.remove (position);
            listItemAdapter.notifyDataSetChanged (); //刷新的显示,改显示效果
            listItem.add (position, map);
            listItemAdapter.notifyDataSetChanged (); //刷新的显示,改显示效果
        }
    }

    /**
     * Non-cancelable dialog: back and outside taps do not dismiss it, only the OK button does.
     */
    public void showAlert (String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder (this);
        builder.setMessage (msg).setCancelable (false).
                setPositiveButton ("确定",
                        new DialogInterface.OnClickListener () {
                            public void onClick (DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create ();
        alert.show ();
    }

    //===========================================取 &字段=值 中的值
    public String get_zd (String itemString, String zd) {
        // Searches for "&" + zd + "=", so "NAME" does not match "&NAME_S=". For "&NAME=a1&PICF=1"
        // with zd "NAME", idx_s is 0 and the value starts at 0+4+2=6; the next "&" is at index 2
        // of "a1&PICF=1", giving "a1". With zd "PICF" the value starts at 8+4+2=14 and has no "&"
        // after it, so the tail "1" is trimmed. Only a final field is trimmed, the first
        // occurrence wins, and a missing field gives null.
        int idx_s = itemString.indexOf ("&" + zd + "=");
        if (idx_s < 0)
            return null;
        String sub_zd = itemString.substring (idx_s + zd.length () + 2);
        int idx_e = sub_zd.indexOf ("&");
        if (idx_e >= 0)
            return sub_zd.substring (0, idx_e);
        else
            return sub_zd.trim ();
    }

    //============================================back键时,返回
    public boolean onKeyDown (int keyCode, KeyEvent event) {//按钮
        // Finishes on the first press only; held-key repeats are ignored. Returning false leaves
        // the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount () == 0) {
            finish ();
        }
        return false;
    }

    //=================================================================通过网络连接的url路径获取到网络图片的bitmap资源
    public Bitmap returnBitMap (String url) {
        // Blocking network call, so it must run off the main thread. It returns null when an
        // IOException occurs or the stream cannot be decoded.
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL (url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection ();
            conn.setDoInput (true);
            conn.connect ();
            InputStream is = conn.getInputStream ();
            bitmap = BitmapFactory.decodeStream (is);
            is.close ();
        } catch (IOException e) {
            e.printStackTrace ();
        }
        return bitmap;
    }

    //==================================================================删除添加start
    public void ssss (int index) {

        // 显示列表内容（调试用）
        String tempmsg = "";
        // Replaces the row at index with fixed placeholder values and notifies the adapter; an
        // index outside 0..size-1 throws IndexOutOfBoundsException.
        for (int x = 0; x < listItem.size (); x++) {
            tempmsg = tempmsg + "" + x + ":" + listItem.get (x).get ("sp_name") + "\n";
        }
        // 删除原条目
        listItem.remove (index);
        // 添加新条目
        HashMap<String, Object> newItem = new HashMap<String, Object> ();
        newItem.put ("ItemImage", R.drawable.add_kh);
        newItem.put ("sp_name", "name---name");
        newItem.put ("tm_code", "TM_CODE-");
        newItem.put ("CODE", "CODE-");
        newItem.put ("CXLD", "CXLD");
        newItem.put ("GJSM", "GJSM");
        newItem.put ("ttcrm_lx", "TTCRM_LX");
        listItem.add (index, newItem);
        //通知ListView数据源已经改变，重新加载，界面就多了一条
        listItemAdapter.notifyDataSetChanged ();
    }

    /**
     * Binds each row map to the listview_tdgl_add_yg_item views. getCount reads the shared list,
     * so the row count follows listItem after each notifyDataSetChanged.
     */
    public class sp_MyAdapter_spgl extends BaseAdapter {
        private LayoutInflater listContainer; //视图容器
        private ArrayList<HashMap<String, Object>> list;//存放文字、图片信息
        private int layoutID;      //每个Item的布局
        private int[] ItemIDs;
        private String[] flag;
        private boolean[] hasChecked; //记录选中状态
        private Context context;  //上下文

        public sp_MyAdapter_spgl (Context context, ArrayList<HashMap<String, Object>> list, int layoutID, String[] flag, int[] ItemIDs) { //构造函数，自定义Item布局和内容
            this.context = context;
            this.listContainer = LayoutInflater.from (context);   //创建视图容器并设置上下文
            this.list = list;
            this.layoutID = layoutID;
            this.flag = flag;
            this.ItemIDs = ItemIDs;
            this.hasChecked = new boolean[this.getCount ()]; //保存相应记录（item）选中的状态
        }

        @Override
        public int getCount () {
            return list.size (); //ListView的元素数量，即ListView里面有多少个Item，list表示存放文字、图片信息
        }

        @Override
        public Object getItem (int arg0) {
            // Rows are not looked up through the adapter; callers index listItem by position
            // directly.
            return 0;
        }

        @Override
        public long getItemId (int arg0) {
            return 0;
        }

        @Override
        public View getView (final int position, View convertView, ViewGroup parent) {
            final ListItemView listItemView; //缓存当前行的控件
            View view;
            // Views are inflated and looked up once per recycled row and cached in the tag, so a
            // reused convertView skips findViewById.
            if (convertView == null) {
                listItemView = new ListItemView ();
                view = listContainer.inflate (R.layout.listview_tdgl_add_yg_item, null);  //获取自定义的Item布局
                listItemView.ItemImage = (ImageView) view.findViewById (R.id.ItemImage);
                listItemView.sp_name = (TextView) view.findViewById (R.id.sp_name);
                listItemView.tm_code = (TextView) view.findViewById (R.id.tm_code);
                listItemView.ttcrm_lx = (TextView) view.findViewById (R.id.ttcrm_lx);
                listItemView.GG_BZ = (TextView) view.findViewById (R.id.GG_BZ);
                listItemView.TYPE = (TextView) view.findViewById (R.id.TYPE);
                listItemView.CXLD = (TextView) view.findViewById (R.id.ItemCXLD);
                listItemView.GJSM = (TextView) view.findViewById (R.id.ItemGJSM);
                listItemView.D_PHONE = (TextView) view.findViewById (R.id.d_phone);
                listItemView.XH = (TextView) view.findViewById (R.id.sp_XH);
                listItemView.zhiwu = (TextView) view.findViewById (R.id.zhiwu);
                view.setTag (listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag (); //如果已经存在了convertView,不需要再实例化了
                view = convertView;
            }
//设置文字和图片
            String FILES_PATH = getFilesDir ().getAbsolutePath () + "/";
            String PIC_FILE_PATH = FILES_PATH + "YWY_PIC_" + list.get (position).get ("NAME") + ".jpg";
            File f_pic = new File (PIC_FILE_PATH);
            // An Integer ItemImage is a drawable id. Any other value makes the cast throw, and the
            // catch treats the value as a file path and decodes it at full size (inSampleSize 1).
            try {
                listItemView.ItemImage.setBackgroundResource ((Integer) list.get (position).get ("ItemImage"));
            } catch (Exception e) {
                String pathName = list.get (position).get ("ItemImage").toString ();//图片的文件路径
                BitmapFactory.Options options = new BitmapFactory.Options ();
                options.inSampleSize = 1;//图片的缩放倍数
                Bitmap bitmap = BitmapFactory.decodeFile (pathName, options);
                listItemView.ItemImage.setBackgroundDrawable (new BitmapDrawable (bitmap));
            }
            listItemView.sp_name.setText ((String) list.get (position).get ("sp_name"));
            listItemView.tm_code.setText ((String) list.get (position).get ("tm_code"));
            listItemView.ttcrm_lx.setText ((String) list.get (position).get ("ttcrm_lx")); //TTCRM_LX
            listItemView.GG_BZ.setText ((String) list.get (position).get ("GG_BZ"));
            listItemView.TYPE.setText ((String) list.get (position).get ("TYPE"));
            listItemView.CXLD.setText ((String) list.get (position).get ("CXLD")); //CXLD
            listItemView.GJSM.setText ((String) list.get (position).get ("GJSM")); //GJSM
            listItemView.D_PHONE.setText ((String) list.get (position).get ("D_PHONE")); //D_PHONE
            listItemView.XH.setText ((String) list.get (position).get ("XH"));
            listItemView.zhiwu.setText ((String) list.get (position).get ("ZHIWU")); //职务
            // The listener is set on every bind so the captured position follows the row this
            // recycled view now shows.
            listItemView.ItemImage.setOnClickListener (new ImageView.OnClickListener () {
                @Override
                public void onClick (View v) {
                    sp_pic (position);
                }
            });
            return view;
        }

        /**
         * Holder for one row's views, stored as the row view's tag by getView.
         */
        public final class ListItemView { //自定义控件集合

            public ImageView ItemImage;
            public TextView sp_name;
            public TextView tm_code;
            public TextView ttcrm_lx;
            public TextView GG_BZ;
            public TextView TYPE;
            public TextView CXLD;
            public TextView GJSM;
            public TextView XH;
            public TextView zhiwu;
            public TextView D_PHONE;
            public CheckBox check;
            public ImageButton map_ImageButton;
            public ImageButton edit_ImageButton;
        }
    }

    //*********************************************************************************callphone start
    public void call_phone (int position) {
        // Reads the row's PHONE; a null or empty number shows a toast. Without CALL_PHONE it only
        // requests the permission with code 5 and returns, so the user taps again after granting.
        // ACTION_CALL dials at once, without a dialer screen.
        final String llPHONE_Str = (String) listItem.get (position).get ("PHONE");
        if (llPHONE_Str == null || "".equals (llPHONE_Str)) {
            Toast.makeText (this, "没有电话号码!", Toast.LENGTH_SHORT).show ();
            return;
        }
        final String llPHONE = ("tel:" + llPHONE_Str);
        if (ContextCompat.checkSelfPermission (this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions (this, mpermission, 5);
        } else {
            Intent intent = new Intent (Intent.ACTION_CALL, Uri.parse (llPHONE));
            startActivity (intent);
        }
    }

    public void call_D_phone (int position) {
        // Same flow as call_phone, but dials the row's D_PHONE field.
        final String llPHONE_Str = (String) listItem.get (position).get ("D_PHONE");
        if (llPHONE_Str == null || "".equals (llPHONE_Str)) {
            Toast.makeText (this, "没有电话号码!", Toast.LENGTH_SHORT).show ();
            return;
        }
        final String llPHONE = ("tel:" + llPHONE_Str);
        if (ContextCompat.checkSelfPermission (this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions (this, mpermission, 5);
        } else {
            Intent intent = new Intent (Intent.ACTION_CALL, Uri.parse (llPHONE));
            startActivity (intent);
        }
    }
    //*********************************************************************************callphone end

    //*********************************************************************************sp_pic start
    public void sp_pic (int position) {
        // Camera permission is requested with code 1 and the method returns, so the user taps
        // again after granting. The camera screen is given the target file name "YWY_PIC_" + NAME
        // + ".jpg" and the row position, which come back to the PIC_FILE_NAME branch of
        // onActivityResult.
        if (ContextCompat.checkSelfPermission (this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions (this, new String[]{Manifest.permission.CAMERA},
                    1);
            return;
        }
        String sp_name = (String) listItem.get (position).get ("sp_name");
        String tm_code = (String) listItem.get (position).get ("tm_code");
        String ttcrm_lx = (String) listItem.get (position).get ("ttcrm_lx");
        String CXLD = (String) listItem.get (position).get ("CXLD");
        String GJSM = (String) listItem.get (position).get ("GJSM");
        String NAME = (String) listItem.get (position).get ("NAME");
//=======================================================拍照获取jpg
        Intent intent = new Intent ();
        intent.setClass (this, clzp_MyCamera.class);
        intent.putExtra ("CZ", "CHENLIE_PIC");
        intent.putExtra ("kh_code", "");
        intent.putExtra ("RESIZE_BMP_h", "80");
        intent.putExtra ("PIC_FILE_XH", "");
        intent.putExtra ("PIC_FILE_NAME", "YWY_PIC_" + NAME + ".jpg");
        intent.putExtra ("position", position + "");
        startActivityForResult (intent, 1);
    }
    //*********************************************************************************sp_pic end

    //=================================================================通过网络连接的url路径获取到网络图片，写入本地
    public Object loadImageUrl (boolean down_only_bmp, String sp_code, String time_s) {
        // Returns the local path of "YWY_PIC_" + sp_code + ".jpg" in the files directory, or the
        // placeholder drawable id if the download fails. The server URL puts the stored code
        // before the file name, and a code longer than four characters gets a trailing slash
        // first, e.g. "ab12345" becomes "ab12345/". It blocks on the network, so callers other
        // than the worker thread risk Android's main-thread network rule.
        String PIC_FILE_URL = "";

        SharedPreferences SETTING_Sp = config.context.getSharedPreferences ("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        SETTING_Sp.getString ("user_name", "");
        String code = SETTING_Sp.getString ("code", "");
        if (code == null) code = "";
        if (code.length () > 4) {
            code = code + "/";
        }
        PIC_FILE_URL = config.http_https + config.get_ZDT_SERVER (getApplicationContext ()) + "/zzb/pic/" + code + "YWY_PIC_" + sp_code + ".jpg";

        String FILES_PATH = getFilesDir ().getAbsolutePath () + "/";
        String PIC_FILE_NAME = "YWY_PIC_" + sp_code + ".jpg";
        String PIC_FILE_PATH = FILES_PATH + PIC_FILE_NAME;
        File f_pic = new File (PIC_FILE_PATH);
        // The download below is skipped only when the local file exists and its lastModified
        // (milliseconds) is later than time_s. time_s must be a decimal long. The parse runs
        // outside the try, so a non-numeric value throws to the caller; in addItem that ends in
        // the "网络质量差" toast for the whole list.
        long PIC_LASTModified = f_pic.lastModified ();
//==================================本地文件比给定时间新时,不下载

        if (f_pic.isFile () && f_pic.exists () && Long.parseLong (time_s) < PIC_LASTModified) {
        } else {
            // 网络操作无法执行在主线程
            URL myFileUrl;
            InputStream is = null;
            FileOutputStream fos = null;
            HttpURLConnection conn = null;
            // Copies in 2048-byte chunks until read returns -1 at end of stream.
            byte[] data = new byte[2048]; //接受缓冲区
            int len;
            try {
                myFileUrl = new URL (PIC_FILE_URL);
                conn = (HttpURLConnection) myFileUrl.openConnection(); // 获得连接
                conn.setDoInput (true);
                conn.connect (); // 获得连接
                is = conn.getInputStream (); // 获得输入流，自动访问服务器
                // openFileOutput writes into getFilesDir, so the path returned below points at
                // this same file.
                fos = this.openFileOutput (PIC_FILE_NAME, Context.MODE_PRIVATE);
                while ((len = is.read (data)) >= 0) {
                    fos.write (data, 0, len); //写入手机文件
                }
                fos.flush ();
            } catch (Exception e) {
                // The finally block still runs after this return, closing the stream and
                // connection.
                return R.drawable.wuzhaop_jpg; //下载失败时用空图片代替
            } finally {
                // 关闭文件流，不然会出现文件隐式错误
                if (fos != null) {
                    try {
                        fos.close ();
                    } catch (IOException e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close ();
                    } catch (IOException e) {
                    }
                }
                if (conn != null) {
                    conn.disconnect ();
                }
                // 断开连接，网络连接必须关闭，资源释放
            }
        }
        return FILES_PATH + PIC_FILE_NAME;
    }

    //*********************************************本地化存盘并返回合并后的图片路径
    public Object getHCpic (Bitmap bmp_imgBase, Bitmap bmp_img, String NAME, int cut_w, int cut_h) {
        // Draws bmp_img, scaled to 0.9, onto a copy of bmp_imgBase and saves the result as PNG
        // under NAME in the files directory. The path is returned even when drawing or writing
        // fails, because the catch is empty.
        String FILES_PATH = getFilesDir ().getAbsolutePath () + "/";
        String PIC_FILE_NAME = NAME;
        File f_pic = new File (FILES_PATH + PIC_FILE_NAME);
        FileOutputStream fos = null;
        try {
//==========================================合并图片start
            Bitmap temp = Bitmap.createBitmap (bmp_imgBase);//初始化画布绘制的图像到icon上
            Canvas canvas = new Canvas (temp);
            Matrix matrix = new Matrix ();
            float scaleX = 0.9f, scaleY = 0.9f;
            matrix.postScale (scaleX, scaleY);//图片缩小
            // Takes a region of bmp_img the size of the base before scaling, so bmp_img must be at
            // least that large, or this throws and the silent catch skips the file write.
            Bitmap resizeBmp = Bitmap.createBitmap (bmp_img, 0, 0, bmp_imgBase.getWidth (), bmp_imgBase.getHeight (), matrix, true);
            // Centered horizontally and one third down. For a 100x100 base the scaled image is
            // 90x90 and lands at x=(100-90)/2=5 and y=(100-90)/3=3, using integer division.
            canvas.drawBitmap (resizeBmp, (bmp_imgBase.getWidth () - resizeBmp.getWidth ()) / 2, (bmp_imgBase.getHeight () - resizeBmp.getHeight ()) / 3, null);//将缩小后的图片绘制到底图上
            canvas.save ();
            canvas.restore ();
            Bitmap2Bytes (temp);
//==========================================合并图片end
            fos = this.openFileOutput (PIC_FILE_NAME, Context.MODE_PRIVATE);
            // If compress returns false the stream is not flushed, but it is still closed and the
            // path is still returned.
            boolean flag = temp.compress (Bitmap.CompressFormat.PNG, 100, fos); //保存为 本地文件
            if (flag) {
                fos.flush ();
            }
        } catch (Exception e) {
        } finally { // 关闭文件流，不然会出现文件隐式错误
            if (fos != null) {
                try {
                    fos.close ();
                } catch (IOException e) {
                }
            }
        }
        return FILES_PATH + PIC_FILE_NAME;
    }

    /**
     * Encodes to PNG in memory; PNG is lossless, so the quality argument of 100 has no effect.
     */
    private byte[] Bitmap2Bytes ( Bitmap bm ) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        bm.compress (Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray ();
    }

    // 不保存界面状态
    protected void onSaveInstanceState (Bundle savedInstanceState) {
    }

}
