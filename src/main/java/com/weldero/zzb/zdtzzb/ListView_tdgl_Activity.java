/*
 * Fetches and shows the staff listed under one person (the YWY_NAME extra, or an empty P_NAME when
 * that extra is absent), with a photo, location text, phone numbers and per-row actions. onCreate
 * starts fetchList, whose worker thread posts the request, caches each listed photo through
 * loadPhoto and sends a result code to the main-thread handler. The handler then calls loadList,
 * which parses the reply's "&KEY=value" lines into the items list of maps and binds that list to
 * ItemAdapter. Row buttons call editStaff, showLocation, callPhone, callShortPhone or takePhoto by
 * position, and tapping elsewhere on a row opens this same activity for that person, one level
 * further down. The edit and camera screens both reply through onActivityResult under request code
 * 1, which replaces the row's map in place; items is shared with the adapter and is changed only
 * on the main thread.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldero.zzb.zdtzzb.baidu.map_qd_view_Overlay;

import androidx.core.app.ActivityCompat;
import com.misaria.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

public class ListView_tdgl_Activity extends Activity {

    /**
     * Requested with request code 5 from callPhone and callShortPhone; onRequestPermissionsResult
     * reports the outcome without checking that code.
     */
    public static final String[] PERMISSIONS_CALL_PHONE = {android.Manifest.permission.CALL_PHONE};

    /**
     * Loaded from R.string.net_err in onCreate and shown when the fetch thread hits an exception
     * (handler code 3).
     */
    String netErrorMsg = "";
    /**
     * Raw server reply. The fetchList worker writes it before sending its handler message, and the
     * main thread reads it only once that message is handled. A reply that does not start with
     * "ok:" is shown as an error text.
     */
    String responseBody = "";
    /**
     * One map per list row, keyed by server field names plus the display keys getView reads
     * (sp_name, CXLD, GJSM, ZHIWU, XH and others); null until loadList runs. The adapter holds
     * this same list object, so each change must be followed by notifyDataSetChanged on the main
     * thread.
     */
    private ArrayList<HashMap<String,Object>> items = null;
    private ItemAdapter adapter;
    private ListView listView = null;
    /**
     * Person whose staff are listed, sent as P_NAME; an empty string when the launching Intent has
     * no YWY_NAME.
     */
    private String ywyName = "";
    private ProgressBar progressBar;
    /**
     * Created in onCreate on the main thread, so worker threads can hand result codes and row
     * updates back to it.
     */
    private Handler handler;
    private TextView messageView;
    /**
     * Starts the camera screen for one row with request code 1. It names the photo
     * YWY_PIC_<NAME>.jpg, the same name loadPhoto caches under, and sends the index as the
     * position text that onActivityResult parses back.
     */
    public void takePhoto(int index) {
        String ch_name  = (String) items.get(index).get("sp_name");
        String ch_code  = (String) items.get(index).get("tm_code");
        String ch_store = (String) items.get(index).get("ttcrm_lx");
        String ch_gg    = (String) items.get(index).get("CXLD");
        String ch_type  = (String) items.get(index).get("GJSM");
        String ch_kh    = (String) items.get(index).get("NAME");
        Intent intent = new Intent();
        intent.setClass(ListView_tdgl_Activity.this, clzp_MyCamera.class);
        intent.putExtra("CZ", "CHENLIE_PIC");
        intent.putExtra("kh_code", "");
        intent.putExtra("RESIZE_BMP_h", "80");
        intent.putExtra("PIC_FILE_XH", "");
        intent.putExtra("PIC_FILE_NAME", "YWY_PIC_" + ch_kh + ".jpg");
        intent.putExtra("position", ""+index);
        startActivityForResult(intent, 1);
    }
    /**
     * Handles replies from both the camera (takePhoto) and the edit screen (editStaff), which
     * share request code 1, by checking the extras: CZ equal to DEL_YWY deletes the row, a
     * PIC_FILE_NAME extra marks a new photo, and anything else is an edited record. Each branch
     * finds its row by parsing the position extra, so the reply has to carry it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String ch_cz = data.getStringExtra("CZ");
        String bmp_file = data.getStringExtra("PIC_FILE_NAME");
        // A missing CZ becomes "" so equals can be called on it.
        if (ch_cz == null) ch_cz = "";
        if (ch_cz.equals("DEL_YWY")) {
            int position = Integer.parseInt(data.getStringExtra("position"));
            // Deleting shifts every later row down by one, while their XH values and sp_name
            // prefixes keep the old numbering until the list is loaded again.
            items.remove(position);
            adapter.notifyDataSetChanged();
           return;
        }
        if (bmp_file != null) {
            final int position = Integer.parseInt(data.getStringExtra("position"));
            // A fresh map replaces the row instead of the old one being edited, and the worker
            // thread below writes the downloaded photo into this new map only.
            final HashMap<String, Object> item = new HashMap<String, Object>();
            File file = null;
            // getFilesDir is the folder openFileOutput in loadPhoto writes to, so this path names
            // the row's cached photo.
            String data_path = this.getFilesDir().getAbsolutePath() + "/";
            String mFile = data_path + bmp_file;
            file = new File(mFile);
            // The time passed is the cached file's own, so loadPhoto always downloads: the row keeps
            // its image until the worker thread below has fetched the new one.
            item.put("ItemImage", items.get(position).get("ItemImage"));
            final String time = "" + file.lastModified();

            item.put("NAME",  items.get(position).get("NAME"));
            item.put("NAME_S",   items.get(position).get("NAME_S"));
            item.put("XB_S",     items.get(position).get("XB_S"));
            item.put("BM",       items.get(position).get("BM"));
            item.put("ZW",       items.get(position).get("ZW"));

            item.put("ZJ_NO",    items.get(position).get("ZJ_NO"));

            item.put("ZJ_D", items.get(position).get("ZJ_D"));

            item.put("PHONE",    items.get(position).get("PHONE"));
            item.put("D_PHONE",  items.get(position).get("D_PHONE"));
            item.put("DW",       items.get(position).get("DW"));
            item.put("DZ",       items.get(position).get("DZ"));
            item.put("TEL",      items.get(position).get("TEL"));
            item.put("BZ",       items.get(position).get("BZ"));
            item.put("NICHENG",  items.get(position).get("NICHENG"));
            item.put("LA",  items.get(position).get("LA"));
            item.put("LO",  items.get(position).get("LO"));

            item.put("USER_LB",  items.get(position).get("USER_LB"));
            item.put("sp_name",  items.get(position).get("sp_name"));
            item.put("PICF", items.get(position).get("PICF"));
            item.put("XH",       items.get(position).get("XH"));
            item.put("tm_code",  items.get(position).get("tm_code"));
            item.put("CODE",     items.get(position).get("CODE"));
            item.put("GG_BZ",    items.get(position).get("GG_BZ"));
            item.put("BZJIAGE",  items.get(position).get("BZJIAGE"));
            item.put("TYPE",     items.get(position).get("TYPE"));
            item.put("CXLD",     items.get(position).get("CXLD"));
            item.put("GJSM",     items.get(position).get("GJSM"));
            item.put("ttcrm_lx", items.get(position).get("ttcrm_lx"));
            item.put("ZHIWU",    items.get(position).get("ZHIWU"));
            // Removing and re-adding at the same index puts the new map exactly where the old one
            // was.
            items.remove(position);
            adapter.notifyDataSetChanged();
            items.add(position, item);
            adapter.notifyDataSetChanged();
            // The download runs off the main thread, and the result is applied through
            // handler.post, so the map and the adapter are only touched on the main thread.
            new Thread() {
                public void run() {
                    // loadPhoto returns either a file path or the placeholder drawable id, and
                    // getView accepts both.
                    final Object photo = loadPhoto(false, (String) item.get("NAME"), time);
                    handler.post(new Runnable() {
                        public void run() {
                            item.put("ItemImage", photo);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }.start();
        } else {
            // Edited record: the fields the edit screen returns are taken from the reply, and the
            // rest (NAME, LA, LO, ZJ_D, PICF, XH, USER_LB, CXLD and the photo) are kept from the
            // old row.
            int position = Integer.parseInt(data.getStringExtra("position"));
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("ItemImage",  items.get(position).get("ItemImage"));
            item.put("NAME",     items.get(position).get("NAME"));
            item.put("NAME_S",   data.getStringExtra("NAME_S"));
            item.put("XB_S",     data.getStringExtra("XB_S"));
            item.put("BM",       data.getStringExtra("BM"));
            item.put("ZW",       data.getStringExtra("ZW"));
            item.put("ZJ_NO",    data.getStringExtra("ZJ_NO"));
            item.put("PHONE",    data.getStringExtra("PHONE"));
            item.put("D_PHONE",  data.getStringExtra("D_PHONE"));
            item.put("DW",       data.getStringExtra("DW"));
            item.put("DZ",       data.getStringExtra("DZ"));
            item.put("TEL",      data.getStringExtra("TEL"));
            item.put("BZ",       data.getStringExtra("BZ"));
            item.put("NICHENG",  data.getStringExtra("NICHENG"));
            item.put("LA",  items.get(position).get("LA"));
            item.put("LO",  items.get(position).get("LO"));
            item.put("ZJ_D",     items.get(position).get("ZJ_D"));
            item.put("PICF",     items.get(position).get("PICF"));
            item.put("XH",       items.get(position).get("XH"));
            item.put("USER_LB",  items.get(position).get("USER_LB"));
            // Rebuilt in the same "XH - USER_LB - NAME_S - NICHENG" shape that loadList uses, so
            // an edited row reads like a loaded one; for example XH 3, USER_LB A, NAME_S B and
            // NICHENG C give "3 - A - B - C".
            item.put("sp_name", items.get(position).get("XH")+" - "+items.get(position).get("USER_LB") + " - " +
                    data.getStringExtra("NAME_S") + " - " + data.getStringExtra("NICHENG"));
            item.put("tm_code",  "");
            item.put("CODE",     items.get(position).get("NAME"));
            item.put("GG_BZ",    data.getStringExtra("BZ"));
            item.put("BZJIAGE",  "");
            item.put("TYPE",     "");
            item.put("CXLD",     items.get(position).get("CXLD"));
            // GJSM is the text shown in the tappable phone field, kept equal to PHONE as loadList
            // does.
            item.put("GJSM",     data.getStringExtra("PHONE"));
            item.put("ZHIWU",    data.getStringExtra("BM") + " - " + data.getStringExtra("ZW"));
            item.put("ttcrm_lx", "");
            items.remove(position);
            adapter.notifyDataSetChanged();
            items.add(position, item);
            adapter.notifyDataSetChanged();
        }
        return;
    }
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        config.init_zzb_sd_card_file();
        // requestWindowFeature has to run before setContentView. It enables the title-bar progress
        // indicator that fetchList turns on and the handler turns off; the layout's own
        // ProgressBar stays hidden.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.tdgl_listview_activity);
        config.err_program = "ListView_tdgl_Activity.java";
        setTitle("下级列表");
        ywyName = getIntent().getStringExtra("YWY_NAME");
        if (ywyName == null) ywyName = "";
        messageView = (TextView)findViewById(R.id.msg_alert);
        netErrorMsg = getString(R.string.net_err).toString();
        progressBar = (ProgressBar)findViewById(R.id.pb);
        progressBar.setVisibility(View.GONE);
        // Each message ends the fetch started by fetchList: code 1 is an "ok:" reply ready for
        // loadList, code 2 a reply shown as an error text, code 3 a request that threw. The
        // progress indicator is hidden for every code.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ListView_tdgl_Activity.this.setProgressBarIndeterminateVisibility(false);
                switch (msg.what) {
                    case 1:
                        loadList();
                        break;
                    case 2:
                        // Any exception from building or showing the dialog is swallowed so
                        // message handling carries on.
                        try{
                            showMessage(responseBody);
                        } catch (Exception e) {
                        }
                        break;
                    case 3:
                        try{
                            showMessage(netErrorMsg);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        };
        ImageButton button = (ImageButton) findViewById(R.id.system_back_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        button = (ImageButton) findViewById(R.id.system_wo_button);
        button.setBackgroundResource(R.drawable.kun);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        button = (ImageButton) findViewById(R.id.system_help_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The help dialog fills two text fields from a layout: the first lists the row
                // actions and the second holds a note about approvals.
                View msgView = LayoutInflater.from(ListView_tdgl_Activity.this).inflate(R.layout.help_dialog_msg, null);
                String help_msg = "";
                TextView msgViews = (TextView) msgView.findViewById(R.id.sys_help_msg1);
                help_msg = "       该功能完成团队人员的管理：\n";
                help_msg += "       ●点击右上角图标修改人员资料；\n";
                help_msg += "       ●点击右下角地图图标，查看人员位置；\n";
                help_msg += "       ●点击照片，重新拍摄；\n";
                help_msg += "       ●点击电话小图标，拨打电话；\n";
                help_msg += "       ●点击其他地方，列下级成员。";
                msgViews.setText(help_msg);
                msgViews = (TextView) msgView.findViewById(R.id.sys_help_msg2);
                help_msg = "       提示：\n";
                help_msg += "       ●如有人员申请加入组织，必须由直接上级审批才能在此看到，请及时检查待办事宜完成审批。";
                msgViews.setText(help_msg);
                new AlertDialog.Builder(ListView_tdgl_Activity.this)
                        .setTitle("帮助信息")
                        .setView(msgView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                return;
                            }
                        })
                        .create().show();
            }
        });
        // Called last so that handler already exists when the worker thread sends to it.
        fetchList();
    }
    /**
     * Only a first, non-repeated back press finishes the activity. The method returns false for
     * every key and does not call super.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // x stops at the index of the first result that is not granted, or at grantResults.length
        // when all are granted; for example [GRANTED, DENIED] stops with x = 1 and counts as
        // refused.
        int x = 0;
        for (x=0; x<grantResults.length; x++) {
            if (grantResults[x] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            break;
        }
        // An empty grantResults array is treated as refused. The call itself is never retried
        // here; the user has to tap the number again.
        if (grantResults.length > 0 && x >= grantResults.length) {
            showMessage("已授权，再次点号码，拨打电话");
        } else {
            showMessage("拒绝权限:无法通过本app直接拨打电话。");
        }
    }

    /**
     * Runs on the main thread after a code 1 message. It rebuilds items from responseBody, one map
     * per line containing "&NAME=", and numbers rows from 1 in reply order. Each call creates a
     * new ItemAdapter and item-click listener.
     */
    private void loadList() {
        // Emptying the old list first lets the current adapter redraw with no rows before items is
        // replaced.
        if (items != null) clearList();

        try {
            // A reply without the "ok:" prefix is shown as a toast, and the list stays empty.
            if (responseBody.startsWith("ok:") == false) {
                Toast.makeText(getApplicationContext(), responseBody, Toast.LENGTH_LONG).show();
                return;
            }
            StringTokenizer tokens = new StringTokenizer(responseBody, "\n");
            listView= (ListView) findViewById(R.id.ListView01);
            items = new ArrayList<HashMap<String,Object>>();
            int x = 0;
            while(tokens.hasMoreTokens()) {
                String msgs = tokens.nextToken();
                int kk = msgs.indexOf("&NAME=");
                // Lines without an "&NAME=" pair are skipped and do not advance the row number x.
                if (kk < 0) continue;
                String  NAME = extractParam(msgs, "NAME");
                String  USER_LB = extractParam(msgs, "USER_LB");
                String  CHECKP = extractParam(msgs, "ZC_D");
                String ZJ_D = extractParam(msgs, "ZJ_D");
                String XL_Z = extractParam(msgs, "XL_Z");
                String XL_Y = extractParam(msgs, "XL_Y");
                String XL_QY = extractParam(msgs, "XL_QY");
                String XL_N = extractParam(msgs, "XL_N");
                String XL_QN = extractParam(msgs, "XL_QN");
                String LA = extractParam(msgs, "LA");
                String LO = extractParam(msgs, "LO");
                String WDWZ = extractParam(msgs, "WDWZ");
                if (WDWZ == null) WDWZ = "";
                // A WDWZ of zero or one character is replaced by a fixed no-address text before it
                // is joined into CXLD.
                if (WDWZ.length() < 2) WDWZ = "无定位地址";
                String  TIME  = extractParam(msgs, "TIME");
                String  PICF  = extractParam(msgs, "PICF");
                String  NAME_S = extractParam(msgs, "NAME_S");
                String  XB_S   = extractParam(msgs, "XB_S");
                String  BM     = extractParam(msgs, "BM");
                String  ZW     = extractParam(msgs, "ZW");
                String  ZJ_NO  = extractParam(msgs, "ZJ_NO");
                String  PHONE  = extractParam(msgs, "PHONE");
                String  D_PHONE  = extractParam(msgs, "D_PHONE");
                if (D_PHONE == null) D_PHONE = "";
                String  DW     = extractParam(msgs, "DW");
                String  DZ     = extractParam(msgs, "DZ");
                String  TEL    = extractParam(msgs, "TEL");
                String  BZ     = extractParam(msgs, "BZ");
                String NICHENG = extractParam(msgs, "NICHENG");
                HashMap<String, Object> item = new HashMap<String, Object>();
                // For rows with PICF "1", fetchList has already tried the download on its worker
                // thread. When the cached file is newer than TIME, loadPhoto returns its path here
                // without any network read. Other rows get the placeholder drawable.
                if (PICF.equals("1")) {
                    item.put("ItemImage", loadPhoto(false, NAME, TIME));
                } else {
                    item.put("ItemImage", R.drawable.wuzhaop_jpg);
                }
                item.put("NAME", NAME);
                item.put("USER_LB", USER_LB);
                item.put("WDWZ", WDWZ);
                item.put("NAME_S",  NAME_S);
                item.put("XB_S",    XB_S);
                item.put("BM",      BM);
                item.put("ZW",      ZW);
                item.put("ZJ_NO",   ZJ_NO);
                item.put("ZJ_D",    ZJ_D);
                item.put("PHONE",   PHONE);
                item.put("DW",      DW);
                item.put("DZ",      DZ);
                item.put("TEL",     TEL);
                item.put("BZ",      BZ);
                item.put("NICHENG", NICHENG);
                item.put("LA",      LA);
                item.put("LO",      LO);
                // x is incremented before it is used, so the first row is numbered 1 and XH
                // matches the sp_name prefix.
                x++;
                item.put("sp_name", x+" - "+USER_LB+ " - " +NAME_S + " - " + NICHENG);
                item.put("PICF", PICF);
                item.put("XH",      ""+x);
                item.put("tm_code", "");
                item.put("CODE", NAME);
                item.put("ZHIWU", BM + " - " + ZW);
                item.put("GG_BZ",  BZ );
                item.put("BZJIAGE", "");
                item.put("TYPE", "");
                item.put("CXLD", ZJ_D + " - " + WDWZ);
                item.put("GJSM", PHONE);
                item.put("D_PHONE", D_PHONE);
                item.put("ttcrm_lx", "");
                items.add(item);
            }
            // An "ok:" reply with no row lines shows a dialog about adding staff; the empty list
            // is still attached below.
            if (x <= 0) {
                showMessage("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.admin-site.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
            }
            // ItemAdapter uses only the context and the list; getView reads its own fixed keys and
            // view ids rather than these arrays.
            adapter = new ItemAdapter(this,items,R.layout.tdgl_listview_item,
                    new String[]{"ItemImage","sp_name", "tm_code", "ttcrm_lx", "CXLD", "GJSM", "XH", "GG_BZ", "TYPE", "ZHIWU", "D_PHONE"},
                    new int[]{R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.ttcrm_lx, R.id.ItemCXLD, R.id.ItemGJSM, R.id.sp_XH, R.id.GG_BZ, R.id.TYPE, R.id.zhiwu, R.id.d_phone});
            listView.setAdapter(adapter);
            // Tapping a row outside its buttons opens another instance of this activity for that
            // row's NAME, listing the next level down; each level stays on the back stack.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(android.widget.AdapterView<?> arg0, android.view.View arg1, int index, long arg3) {
                    String kh_name = items.get(index).get("NAME").toString();
                    Intent intent = new Intent();
                    intent.setClass(ListView_tdgl_Activity.this, ListView_tdgl_Activity.class);
                    intent.putExtra("YWY_NAME", kh_name);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            // Any exception while parsing or binding ends with this toast, for example a row
            // without a PICF pair, which leaves PICF null. If it happens before the new adapter is
            // set, no rows are shown.
            Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Removes rows from the end, one at a time, notifying the adapter after each removal until
     * items is empty; adapter must already be set.
     */
    private void clearList() {
        int k = items.size();
        while (k > 0) {
            items.remove(k-1);
            adapter.notifyDataSetChanged();
            k = items.size();
        }
    }
    /**
     * Requests ywyName's staff list on a new thread, using the session token saved in
     * SETTING_PREF, and reports back to handler with code 1, 2 or 3.
     */
    private void fetchList() {
        this.setProgressBarIndeterminateVisibility(true);
        Thread t = new Thread() {
            public void run() {
                SharedPreferences preferences = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = preferences.getString("Msession", "");
                // ywyName is URL-encoded, while Msession is inserted exactly as stored.
                String url = "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=LIST_WDXJ&P_NAME="+Uri.encode(ywyName);
                Message message = new Message();
                try {
                    HttpPost request = HttpUtil.getHttpPost(url);
                    responseBody = HttpUtil.queryStringForPost(request);
                    if (responseBody == null) responseBody = "";
                    // For an "ok:" reply, each row marked PICF=1 has its photo fetched here, off
                    // the main thread, so loadList can find it in the cache. A failure on one
                    // photo is ignored, and that row gets whatever loadPhoto returns when loadList
                    // calls it.
                    if (responseBody.startsWith("ok:") == true) {
                        StringTokenizer pics = new StringTokenizer(responseBody, "\n");
                        while (pics.hasMoreTokens()) {
                            String row = pics.nextToken();
                            if (row.indexOf("&NAME=") < 0 || !"1".equals(extractParam(row, "PICF"))) continue;
                            try { loadPhoto(false, extractParam(row, "NAME"), extractParam(row, "TIME")); } catch (Exception pe) { }
                        }
                        message.what = 1;
                    } else {
                        message.what = 2;
                    }
                } catch (Exception e) {
                    message.what = 3;
                }
                // responseBody is written before this send and read only once the message is
                // handled.
                handler.sendMessage(message);
            }
        };
        t.start();
    }

    /**
     * Opens the map screen for the row's LA and LO. LA must be at least three characters long and
     * parse as an int: "12" gives the no-position toast, "31234567" opens the map, and "31.2"
     * fails the parse and shows the explanation toast. LO is passed on without any check.
     */
    public void showLocation(int index) {
        String ZJ_D    = (String) items.get(index).get("ZJ_D");
        String kh_desc    = (String) items.get(index).get("NAME_S");
        String kh_la  = (String) items.get(index).get("LA");
        String kh_lo = (String) items.get(index).get("LO");
        if (kh_la == null) kh_la = "";
        if (kh_la.length() < 3) {
            Toast.makeText(getApplicationContext(), "无位置数据。", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The parsed value serves only as this check; the strings themselves are what the map
            // screen receives.
            int k = Integer.parseInt(kh_la);
            Intent intent = new Intent();
            intent.setClass(ListView_tdgl_Activity.this, map_qd_view_Overlay.class);
            intent.putExtra("TITLE", ZJ_D);
            intent.putExtra("MSG", ZJ_D + "-" + kh_desc);
            intent.putExtra("la", kh_la);
            intent.putExtra("lo", kh_lo);

            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。",
                    Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(),
                    "无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。",
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Opens the edit screen with the row's editable fields and its index, and the reply comes back
     * through onActivityResult. Every field read here must be non-null, because toString is called
     * on each.
     */
    public void editStaff(int index) {
        Intent intent = new Intent();
        intent.setClass(ListView_tdgl_Activity.this, Edit_ywy_Activity.class);
        intent.putExtra("CZ", "EDIT_YWY");
        intent.putExtra("NAME",     items.get(index).get("NAME").toString() );
        intent.putExtra("NAME_S",   items.get(index).get("NAME_S").toString() );
        intent.putExtra("XB_S",     items.get(index).get("XB_S").toString() );
        intent.putExtra("BM",       items.get(index).get("BM").toString() );
        intent.putExtra("ZW",       items.get(index).get("ZW").toString() );
        intent.putExtra("ZJ_NO",    items.get(index).get("ZJ_NO").toString() );
        intent.putExtra("PHONE",    items.get(index).get("PHONE").toString() );
        intent.putExtra("D_PHONE",    items.get(index).get("D_PHONE").toString() );
        intent.putExtra("DW",       items.get(index).get("DW").toString() );
        intent.putExtra("DZ",       items.get(index).get("DZ").toString() );
        intent.putExtra("TEL",      items.get(index).get("TEL").toString() );
        intent.putExtra("BZ",       items.get(index).get("BZ").toString() );
        intent.putExtra("NICHENG",  items.get(index).get("NICHENG").toString() );
        intent.putExtra("position", ""+index);
        startActivityForResult(intent, 1);
    }
    /**
     * Dials PHONE directly with ACTION_CALL. Without the CALL_PHONE permission it only requests it
     * and returns, so nothing is dialled on that tap.
     */
    public void callPhone(int index) {
        String desc = (String) items.get(index).get("PHONE");
        if ((desc == null) || "".equals(desc)) {
            Toast.makeText(this, "没有电话号码!", Toast.LENGTH_SHORT).show();
            return;
        }
        int per = ContextCompat.checkSelfPermission(this, PERMISSIONS_CALL_PHONE[0]);
        if (per != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CALL_PHONE, 5);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + desc));
        startActivity(intent);
    }
    /**
     * The dialog cannot be cancelled by back or by an outside tap; only its OK button closes it.
     */
    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Returns the value of the first "&param=" pair in one response line, or null when the pair is
     * absent. Because the leading "&" and trailing "=" are part of the search, "PHONE" never
     * matches "&D_PHONE=" and "NAME" never matches "&NAME_S=". A value that itself contains "&"
     * comes back cut at that character.
     */
    public String extractParam(String msg, String param) {
        String key = "&"+param+"=";
        int start = msg.indexOf(key);
        if (start < 0) return null;
        // Skipping param.length() + 2 characters passes over the key's "&" and "=". For
        // "&NAME=a1&PHONE=123" and PHONE, the key starts at 8 and the value at 15, giving "123".
        msg = msg.substring(start+param.length()+2);
        int end = msg.indexOf("&");
        if (end >= 0) {
            msg = msg.substring(0, end);
        }
        return msg;
    }
    /**
     * Same flow as callPhone but dials D_PHONE. loadList stores "" when the reply has no D_PHONE,
     * which leads to the no-short-number toast.
     */
    public void callShortPhone(int index) {
        String desc = (String) items.get(index).get("D_PHONE");
        if ((desc == null) || "".equals(desc)) {
            Toast.makeText(this, "没有短号码!", Toast.LENGTH_SHORT).show();
            return;
        }
        int per = ContextCompat.checkSelfPermission(this, PERMISSIONS_CALL_PHONE[0]);
        if (per != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CALL_PHONE, 5);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + desc));
        startActivity(intent);
    }
    // Returns the local photo path, or the placeholder drawable id when the download fails.
    public Object loadPhoto(boolean isOnline, String c_name, String time) {
        String picUrl ="";
        Object picResult = R.drawable.wuzhaop_jpg;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;

        // The server folder comes from the saved code. A code longer than four characters becomes
        // a subfolder, so "abcde" gives /zzb/pic/abcde/YWY_PIC_<name>.jpg, while a shorter code
        // goes straight in front of the file name with no slash.
        SharedPreferences preferences = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String user_name = preferences.getString("user_name", "");
        String code = preferences.getString("code", "");
        if (code == null) code = "";
        String codes = code;
        if (codes.length() > 4) {
            codes += "/";
        }
        picUrl = "http://" + config.ZDT_SERVER + "/zzb/pic/"+codes+"YWY_PIC_"+c_name+".jpg";
        String data_path = this.getFilesDir().getAbsolutePath() + "/";
        File file = null;
        String mFile = "YWY_PIC_"+c_name+".jpg";
        file = new File(data_path+ mFile);
        long lstM = file.lastModified();
        // The cached copy is used when it is newer than the server's timestamp.
        if(file.isFile() && file.exists()) {
            // time must be a decimal long, and it is compared with lastModified in milliseconds.
            // For example, TIME 1000 and a file modified at 2000 return the cached path, while
            // equal values download again. A time that does not parse throws out of this method.
            long lstR = Long.parseLong(time);
            if (lstR < lstM) {
                picResult = data_path + mFile;
                return picResult;
            }
        }
        try {
            URL url = new URL(picUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            // openFileOutput writes into getFilesDir under mFile, which is the same file as
            // data_path + mFile, and MODE_PRIVATE overwrites any earlier copy.
            fos = openFileOutput(mFile, Context.MODE_PRIVATE);
            while(true) {
                byte[] buffer = new byte[2048];
                // read returns -1 at end of stream. Each chunk writes only the count bytes actually
                // read.
                int count = is.read(buffer);
                if (count < 0) break;
                fos.write(buffer, 0, count);
            }
            fos.flush();
            picResult = data_path+mFile;
        } catch (Exception e) {
            // A partly written file is deleted only if it had been opened. picResult stays the
            // placeholder id, so the row shows the default picture.
            if (fos != null) file.delete();
        } finally {
            // Streams and the connection are closed whether or not the download worked; close
            // errors are ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return picResult;
    }
    /**
     * Binds each map in items to a tdgl_listview_item row, reusing recycled row views through
     * ViewHolder. Rows are looked up in items by position; getItem and getItemId return 0 for
     * every row.
     */
    public class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * The same list object as the activity's items when the adapter was built, so the
         * activity's changes show after notifyDataSetChanged.
         */
        private ArrayList<HashMap<String, Object>> items = null;

        public ItemAdapter(Context context, ArrayList<HashMap<String, Object>> obj,
                           int resource, String[] from, int[] to) {
            inflater = LayoutInflater.from(context);
            items = obj;
            boolean[] checkMask = new boolean[this.getCount()];
        }
        public int getCount() {
            return items.size();
        }
        public Object getItem(int arg0) {
            return 0;
        }
        public long getItemId(int arg0) {
            return 0;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated and its child views are stored in a ViewHolder tag, while
            // a recycled view reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.tdgl_listview_item, null);
                holder.itemImage = (ImageView)convertView.findViewById(R.id.ItemImage);
                holder.spName=(TextView)convertView.findViewById(R.id.sp_name);
                holder.tmCode=(TextView)convertView.findViewById(R.id.tm_code);
                holder.ttcrmLx=(TextView)convertView.findViewById(R.id.ttcrm_lx);
                holder.ggBz=(TextView)convertView.findViewById(R.id.GG_BZ);
                holder.type=(TextView)convertView.findViewById(R.id.TYPE);
                holder.cxld=(TextView)convertView.findViewById(R.id.ItemCXLD);
                holder.gjsm=(TextView)convertView.findViewById(R.id.ItemGJSM);
                holder.dPhone=(TextView)convertView.findViewById(R.id.d_phone);
                holder.spXh=(TextView)convertView.findViewById(R.id.sp_XH);
                holder.zhiwu=(TextView)convertView.findViewById(R.id.zhiwu);
                holder.editButton = (ImageButton) convertView.findViewById(R.id.image_butt);
                holder.mapButton = (ImageButton) convertView.findViewById(R.id.image_butt_map);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            String data_path = ListView_tdgl_Activity.this.getFilesDir().getAbsolutePath() + "/";
            String mFile = "YWY_PIC_"+ items.get(position).get("NAME") + ".jpg";
            File file = new File(data_path+mFile);
            // ItemImage holds either a drawable id or a local file path.
            try {
                // A drawable id casts to Integer. A path string makes the cast throw, and the
                // catch then decodes that file at full size (inSampleSize 1).
                holder.itemImage.setBackgroundResource((Integer)items.get(position).get("ItemImage"));
            } catch (Exception e) {
                String data_ok = items.get(position).get("ItemImage").toString();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                Bitmap bm1 = BitmapFactory.decodeFile(data_ok, opts);
                holder.itemImage.setBackgroundDrawable(new BitmapDrawable(bm1));
            }
            holder.spName.setText((String)items.get(position).get("sp_name"));
            holder.tmCode.setText((String)items.get(position).get("tm_code"));
            holder.ttcrmLx.setText((String)items.get(position).get("ttcrm_lx"));
            holder.ggBz.setText((String)items.get(position).get("GG_BZ"));
            holder.type.setText((String)items.get(position).get("TYPE"));
            holder.cxld.setText((String)items.get(position).get("CXLD"));
            holder.gjsm.setText((String)items.get(position).get("GJSM"));
            holder.dPhone.setText((String)items.get(position).get("D_PHONE"));
            holder.spXh.setText((String)items.get(position).get("XH"));
            holder.zhiwu.setText((String)items.get(position).get("ZHIWU"));
            // Listeners are set on every bind because a recycled view may have shown another
            // position; each one captures the current position.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    editStaff(position);
                }
            });
            holder.mapButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showLocation(position);
                }
            });
            holder.gjsm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    callPhone(position);
                }
            });
            holder.dPhone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    callShortPhone(position);
                }
            });
            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    takePhoto(position);
                }
            });

            return convertView;
        }
        /**
         * Child views of one row view, looked up once at inflation and kept as its tag.
         */
        public final class ViewHolder {
            public ImageView itemImage;
            public TextView spName;
            public TextView tmCode;
            public TextView ttcrmLx;
            public TextView ggBz;
            public TextView type;
            public TextView cxld;
            public TextView gjsm;
            public TextView dPhone;
            public TextView spXh;
            public TextView zhiwu;
            public ImageButton editButton;
            public ImageButton mapButton;
        }
    }
}
