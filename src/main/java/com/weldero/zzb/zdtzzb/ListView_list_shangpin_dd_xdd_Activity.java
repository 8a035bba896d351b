/*
 * Shows one level of a product catalogue as a list of groups and products with their shipping
 * prices, fetched from the server by the category string passed in the launching intent. onCreate
 * builds the UI and calls fetchProducts, which downloads the listing on a worker thread,
 * prefetches product pictures and posts a result code to the handler. On the UI thread the handler
 * either runs populateList, which parses the reply into rows for a SimpleAdapter, or shows an
 * alert. Tapping a group opens another instance of this same screen one level deeper. Tapping a
 * product opens the price editor for a result, and onActivityResult writes the returned price back
 * into that row.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_list_shangpin_dd_xdd_Activity extends Activity {
    private ListView listView = null;
    private SimpleAdapter adapter = null;
    /**
     * Backing data for the adapter: one map per list entry, keyed by the names populateList fills;
     * the click listener and onActivityResult read the same keys, so they must stay in step.
     */
    private ArrayList<HashMap<String, Object>> rows = null;//listitem

    private ProgressBar progressBar;
    private TextView messageView;
    private Handler handler;
    /**
     * Breadcrumb of group names, each prefixed by "●"; it is only extended and passed on to the
     * child screen.
     */
    private String cpPath = "";//初始化为空串或null效果都一样的
    /**
     * Category key sent to the server as CPLX_STR; a missing extra becomes "" so the URL never
     * contains "null".
     */
    private String cplxStr = "";

    String netErrorMessage = "";
    /**
     * Written by the fetch thread and read by populateList and the handler on the UI thread; the
     * handler message is sent only after it is set.
     */
    String response = "";

    //子窗口传回数据后，更新相应条目的单价
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed edit changes anything; the requestCode is not checked, since this
        // screen starts only one activity for a result.
        if (resultCode == RESULT_OK) {
            // The position travels as a string extra, set as position + "" in onItemClick, so it
            // is parsed back here.
            int pos = Integer.parseInt(data.getStringExtra("position"));

            // Builds a full copy of the row with every key populateList sets, replacing only "dj"
            // with the price returned by the editor.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", rows.get(pos).get("ItemImage"));
            map.put("sp_name", rows.get(pos).get("sp_name").toString());
            map.put("PICF", rows.get(pos).get("PICF").toString());
            map.put("XH", rows.get(pos).get("XH").toString());
            map.put("tm_code", rows.get(pos).get("tm_code").toString());
            map.put("CODE", rows.get(pos).get("CODE").toString());
            map.put("GG_BZ", rows.get(pos).get("GG_BZ").toString());
            map.put("BZJIAGE", rows.get(pos).get("BZJIAGE").toString());
            map.put("TYPE", rows.get(pos).get("TYPE").toString());
            map.put("SJLB", rows.get(pos).get("SJLB").toString());
            map.put("dj", data.getStringExtra("dj"));
            map.put("ttcrm_lx", rows.get(pos).get("ttcrm_lx").toString());

            // Replacing at the same index keeps the list order; e.g. editing row 3 removes it and
            // reinserts the new map at 3.
            rows.remove(pos);
            adapter.notifyDataSetChanged();
            rows.add(pos, map);
            adapter.notifyDataSetChanged();
        }
    }

    //@一开始
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so the storage setup is in place before any later file
        // work.
        config.init_zzb_sd_card_file();

        setContentView(R.layout.shangpin_listview_activity);

        config.err_program = "ListView_list_shangpin_dd_xdd_Activity.java";//当前画面的java文件名
        //@接收传回来的参数
        cpPath = getIntent().getStringExtra("cp_path");
        // A top-level screen has no path yet, so it starts from an empty breadcrumb.
        if (cpPath == null) {
            cpPath = "";
        }

        String TM_CODE = getIntent().getStringExtra("TM_CODE");

        cplxStr = getIntent().getStringExtra("CPLX_STR");
        if (cplxStr == null) {
            cplxStr = "";
        }


        setTitle("出货价格-商品列表");

        //顶部消息条
        messageView = (TextView) findViewById(R.id.msg_alert);


        netErrorMessage = getString(R.string.net_err).toString();

        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // Hidden until fetchProducts shows it; the handler hides it again after every result.
        progressBar.setVisibility(View.GONE);

        // Created on the UI thread, so handleMessage runs there and may touch views. The codes
        // come from fetchProducts: 1 means an "ok:" reply, 2 means any other reply text, 3 means
        // the request threw.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1://有数据返回时
                        populateList();
                        break;
                    default:
                        try {
                            if (msg.what == 2) {//响应信息
                                // Code 2 shows the server's own reply text as the message.
                                showAlert(response);
                            }
                            if (msg.what == 3) {//网络故障
                                showAlert(netErrorMessage);
                            }
                        } catch (Exception ex) {
                        }
                }
                // 隐藏进度条
                progressBar.setVisibility(View.GONE);
            }
        };

        //@“返回”按钮
        ImageButton back_button = (ImageButton) findViewById(R.id.system_back_button);
        // Closes just this level; the parent level stays on the back stack.
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();//关闭当前界面
            }
        });

        //@扩充按钮背景
        ImageButton system_wo_button = (ImageButton) findViewById(R.id.system_wo_button);
        // Both buttons only get a background image here, with no click handling.
        system_wo_button.setBackgroundResource(R.drawable.kun);
        ImageButton system_xzrq_button = (ImageButton) findViewById(R.id.system_xzrq_button);
        system_xzrq_button.setBackgroundResource(R.drawable.kun);

        //@“帮助”按钮
        ImageButton help_button = (ImageButton) findViewById(R.id.system_help_button);
        help_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fills the two help lines of a shared help layout; the second is blanked so no
                // leftover text shows.
                LayoutInflater inflater = LayoutInflater.from(ListView_list_shangpin_dd_xdd_Activity.this);
                final View textEntryView = inflater.inflate(R.layout.help_dialog_msg, null);
                TextView help_msg = (TextView) textEntryView.findViewById(R.id.sys_help_msg1);
                help_msg.setText("       ●点击条目，设定或列出下一级产品。");
                help_msg = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
                help_msg.setText("");

                //显示帮助信息
                new AlertDialog.Builder(ListView_list_shangpin_dd_xdd_Activity.this)
                        .setTitle("帮助信息")
                        .setView(textEntryView)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    // The OK button only dismisses the dialog.
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                })
                        .create()
                        .show();

            }
        });

        // Starts loading as the last step, after the handler and progress bar it depends on exist.
        fetchProducts();

    }//^onCreate

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //@系统按钮响应
    @Override
    public boolean onKeyDown(int Keycode, KeyEvent event) {
        switch (Keycode) {
            case KeyEvent.KEYCODE_BACK: {
                // Repeat events from a held key are ignored, so one press finishes the screen only
                // once.
                if (event.getRepeatCount() == 0) {
                    finish();//关闭当前界面
                }
            }
        }
        // Returns false for every key, so the event is also left for default handling.
        return false;
    }//^onKeyDown


    //@填充listview
    private void populateList() {
        // Empties the old rows through the old adapter before the new list is built, so a refresh
        // does not show stale entries.
        if (rows != null) {
            clearRows();
        }

        try {
            // Checked again here because populateList can run with any reply in the field; a reply
            // without the "ok:" prefix is shown as text.
            if (response.startsWith("ok:") == false) {//非正常返回
                showAlert(response);
            } else {
                StringTokenizer tokens = new StringTokenizer(response, "\n");

                // The view is looked up on each fill and gets a fresh adapter below.
                listView = (ListView) findViewById(R.id.ListView01);

                rows = new ArrayList<HashMap<String, Object>>();

                int spsl = 0;//产品数量
                int tzsl = 0;//分组数量
                //=================处理服务器发回的商品信息
                while (tokens.hasMoreTokens()) {
                    String ln = tokens.nextToken();

                    // Only lines carrying a NAME field are entries; any other line of the reply,
                    // such as header text, is skipped.
                    if (ln.indexOf("&NAME=") < 0) {
                        continue;
                    }

                    String p_xh = getParam(ln, "XH");
                    String p_name = getParam(ln, "NAME");
                    String p_tm_code = getParam(ln, "TM_CODE");
                    String p_TTCRM_LX = getParam(ln, "TTCRM_LX");
                    String p_RQ_are = getParam(ln, "RQ_d");
                    String p_GG_BZ = getParam(ln, "GG_BZ");
                    String p_BZJIAGE = getParam(ln, "BZJIAGE");
                    String p_TYPE = getParam(ln, "TYPE");
                    // TYPE, SJLB and CHJG may be absent and become "" so the comparisons and
                    // adapter binding below get a string.
                    if (p_TYPE == null) {
                        p_TYPE = "";
                    }
                    String p_SJLB = getParam(ln, "SJLB");
                    if (p_SJLB == null) {
                        p_SJLB = "";
                    }
                    String p_PICF = getParam(ln, "PICF");
                    String p_CODE = getParam(ln, "CODE");
                    String p_CHJG = getParam(ln, "CHJG");
                    if (p_CHJG == null) {
                        p_CHJG = "";
                    }
                    String p_TIME = getParam(ln, "TIME");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Any SJLB other than "CP" counts as a group. Its icon depends on the counts
                    // in GG_BZ: both "分组:0" and "产品:0" give fz_pic_0, only "分组:0" gives fz_pic_1,
                    // anything else gives fz_pic_2.
                    if (!p_SJLB.equals("CP")) {//keys: 分组
                        if (p_GG_BZ.indexOf("分组:0") >= 0 && p_GG_BZ.indexOf("产品:0") >= 0) {
                            map.put("ItemImage", R.drawable.fz_pic_0);
                        } else if (p_GG_BZ.indexOf("分组:0") >= 0)
                            map.put("ItemImage", R.drawable.fz_pic_1);
                        else {
                            map.put("ItemImage", R.drawable.fz_pic_2);
                        }
                        tzsl++;
                    } else {//keys:产品
                        if (p_PICF.equals("1")) {//有图片
                            // Usually served from the file fetchProducts has just downloaded,
                            // because that file is newer than the server TIME; see loadItemImage.
                            map.put("ItemImage", loadItemImage(false, p_CODE + "_" + p_TTCRM_LX, p_TIME));
                        } else {
                            map.put("ItemImage", R.drawable.wuzhaop_n);
                        }
                        spsl++;
                    }
                    map.put("sp_name", p_name);
                    map.put("PICF", p_PICF);
                    map.put("XH", p_xh);
                    map.put("tm_code", p_tm_code);
                    map.put("CODE", p_CODE);
                    map.put("GG_BZ", p_GG_BZ);
                    map.put("BZJIAGE", p_BZJIAGE);
                    map.put("TYPE", p_TYPE);
                    map.put("SJLB", p_SJLB);

                    // The adapter shows "dj", which here holds the shipping price CHJG; the editor
                    // and onActivityResult use the same key.
                    map.put("dj", p_CHJG);
                    map.put("ttcrm_lx", p_TTCRM_LX);

                    rows.add(map);
                }//^while

                // The toast gives counts for this level only, e.g. 2 groups and 5 products; with
                // no entries an alert tells the user how to add products instead.
                if (spsl + tzsl > 0) {//==============================
                    Toast.makeText(getApplicationContext(), "本目录有：" + tzsl + "个分组，" + spsl + "个产品", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        showAlert("没有产品，请选择“主菜单->商品管理->商品资料”增加：\n●如果您是个人版，请自行增加；\n●如果是企业版，请系统管理员增加。");
                    } catch (Exception ex) {
                    }
                }

                //创建一个SimpleAdapter适配器，将map映射到Item项布局的某些值
                adapter = new SimpleAdapter(
                        this,
                        rows,//键值-map的数组
                        R.layout.shangpin_listview_dd_chjg_item,    //Item的XML实现
                        new String[]{"ItemImage", "sp_name", "tm_code", "dj", "XH", "GG_BZ", "TYPE"},    //map中名称的动态列表
                        new int[]{R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.dj, R.id.sp_XH, R.id.GG_BZ, R.id.TYPE}    //对应于Item布局的R.id.
                );

                //添加并且显示
                listView.setAdapter(adapter);
                //添加消息处理
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows with SJLB "CP" are products and open the price editor; all others
                        // are groups and open a child list.
                        if (rows.get(position).get("SJLB").toString().equals("CP")) {
                            String spName = rows.get(position).get("sp_name").toString();
                            String sptm_code = rows.get(position).get("tm_code").toString();
                            String spXH = rows.get(position).get("XH").toString();

                            String TTCRM_LX_px = rows.get(position).get("ttcrm_lx").toString();

                            Intent intent_execute = new Intent();
                            intent_execute.setClass(ListView_list_shangpin_dd_xdd_Activity.this, Edit_dd_chjg_Activity.class);
                            intent_execute.putExtra("CPLX_STR", TTCRM_LX_px);
                            intent_execute.putExtra("SP_XH", spXH);
                            intent_execute.putExtra("SP_NAME", spName);
                            intent_execute.putExtra("TM_CODE", sptm_code);
                            intent_execute.putExtra("dj", rows.get(position).get("dj").toString());
                            // The index is sent so onActivityResult can find the row again when
                            // the editor returns.
                            intent_execute.putExtra("position", position + "");

                            startActivityForResult(intent_execute, 1);
                        } else {//是分组
                            Intent intent_execute = new Intent();
                            // Recursion into this same screen: the group's ttcrm_lx becomes the
                            // child's CPLX_STR.
                            intent_execute.setClass(ListView_list_shangpin_dd_xdd_Activity.this, ListView_list_shangpin_dd_xdd_Activity.class);//本类自身

                            intent_execute.putExtra("CPLX_STR", rows.get(position).get("ttcrm_lx").toString());
                            intent_execute.putExtra("SP_NAME", rows.get(position).get("sp_name").toString());//此分组的名称
                            //目录路径
                            intent_execute.putExtra("cp_path", cpPath + "●" + rows.get(position).get("sp_name").toString());
                            startActivity(intent_execute);
                        }
                    }//^OnItemClick
                }); //^OnItemClickListener
            }
        } catch (Exception ex) {
            // Any parsing or view failure is shown to the user wrapped in "***" instead of being
            // thrown.
            String err = "" + ex;
            try {
                showAlert("***" + err + "***");
            } catch (Exception ex2) {
            }
        }
    }//^populateList

    //@清空原有的item
    private void clearRows() {
        // Removes from the end one item at a time, notifying the adapter after each removal, until
        // the list is empty.
        int s = rows.size();
        while (s > 0) {
            rows.remove(s - 1);
            adapter.notifyDataSetChanged();
            s = rows.size();
        }
    }

    //@获取数据
    private void fetchProducts() {
        // Shown here and hidden by the handler once the worker thread reports back.
        progressBar.setVisibility(View.VISIBLE);

        //新建线程访问WEB端数据
        Thread t = new Thread() {
            public void run() {
                // The session token is read from shared settings on the worker thread and sent
                // URL-encoded with the category.
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String Msession = settings.getString("Msession", "");
                String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp" +
                        "?Msession=" + encodeParam(Msession) +
                        "&CZ=CPLX_DD_CHJG_LIST" +
                        "&CPLX_STR=" + encodeParam(cplxStr);

                Message msg = new Message();
                try {
                    HttpPost request = HttpUtil.getHttpPost(url);
                    response = HttpUtil.queryStringForPost(request);

                    // A null reply becomes "", which then fails the "ok:" test and is reported as
                    // code 2.
                    if (response == null) {
                        response = "";//以防null
                    }

                    if (response.startsWith("ok:")) {
                        // 在后台线程预先下载商品图片，populateList在UI线程取用缓存
                        StringTokenizer st = new StringTokenizer(response, "\n");
                        // Applies the same line filter as populateList, so pictures are fetched
                        // here for exactly the product rows it will show with an image.
                        while (st.hasMoreTokens()) {
                            String ln = st.nextToken();
                            try {
                                if (ln.indexOf("&NAME=") >= 0 && "CP".equals(getParam(ln, "SJLB")) && "1".equals(getParam(ln, "PICF"))) {
                                    loadItemImage(false, getParam(ln, "CODE") + "_" + getParam(ln, "TTCRM_LX"), getParam(ln, "TIME"));
                                }
                            } catch (Exception pe) {
                            }
                        }
                        msg.what = 1;
                    } else {
                        msg.what = 2;//响应信息
                    }
                } catch (Exception ex) {
                    // Any exception from the request maps to code 3, the network error message.
                    msg.what = 3;//网络故障
                }

                handler.sendMessage(msg);
            }
        };
        t.start();
    }//^fetchProducts

    //@URL参数编码
    private static String encodeParam(String value) {
        try {
            // On the impossible UnsupportedEncodingException the raw value is returned unencoded.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    //@从response中提取指定参数
    public String getParam(String inParams, String ParamName) {
        // Finds "&NAME=" by adding the "&" and "=". For "&XH=12&NAME=Bolt" and "XH" it skips 2 + 2
        // characters to get "12&NAME=Bolt" and cuts at the next "&", giving "12". For "NAME" no
        // "&" follows, so "Bolt" is returned. A missing field returns null.
        int p = inParams.indexOf("&" + ParamName + "=");
        if (p < 0) {
            return null;
        }
        String outStr = inParams.substring(p + ParamName.length() + 2);
        p = outStr.indexOf("&");
        if (p >= 0)
            return outStr.substring(0, p);
        return outStr;
    }

    //@显示警告框(信息)
    public void showAlert(String message) {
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

    //@加载商品图片
    public Object loadItemImage(boolean isRefresh, String picName, String serverTime) {
        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String user_name = settings.getString("user_name", "");
        String code = settings.getString("code", "");
        if (code == null) {
            code = "";
        }
        // A company code longer than four characters becomes its own folder in the download URL,
        // e.g. "ABCDE" gives "/zzb/pic/ABCDE/CP_PIC_x.jpg".
        if (code.length() > 4) {
            code = code + "/";
        }

        String 下载文件 = "/zzb/pic/" + code + "CP_PIC_" + picName + ".jpg";
        String url = "http://" + config.ZDT_SERVER + 下载文件; //图片下载网址

        // openFileOutput below writes into this same private files directory, so the checked path
        // and the written path match.
        String picPath = getFilesDir().getAbsolutePath() + "/";
        String picFile = "CP_PIC_" + picName + ".jpg";
        //本地文件
        File file = new File(picPath + picFile);
        //文件时间
        long localTime = file.lastModified();

        // The cache is used only when the server TIME is older than the local file date, e.g. TIME
        // 1000 and a file dated 5000 return the path with no download. An equal or newer TIME
        // downloads again.
        if (file.isFile() && file.exists()) {
            long serverMillis = Long.parseLong(serverTime);
            if (serverMillis < localTime) {
                //本地文件较新，不用下载
                return picPath + picFile;
            }
        }

        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();

            fos = openFileOutput(picFile, MODE_PRIVATE);

            byte[] buffer = new byte[2048];
            int len = 0;
            // Copies in 2048-byte chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer)) >= 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return picPath + picFile;
        } catch (Exception e) {
            // A download that fails after the file was opened deletes the partial file, so the
            // cache check never accepts a broken image.
            if (fos != null) {
                file.delete();
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ie) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ie) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when the download failed, so a missing picture shows the placeholder
        // drawable.
        return R.drawable.wuzhaopian;
    }
}
