/*
 * Loads, from the server, the records listed under the name given in the YWY_NAME extra, and shows
 * them in a list with a cached picture for each. The response is newline-separated text whose
 * record lines carry "&KEY=value" fields; get_zd extracts these into one map per row, and the
 * inner adapter binds them. Worker threads store the server text in the shared result field and
 * post a code to zzb_Handler, which on the main thread rebuilds the list, shows that text, shows
 * the network error, or confirms a reset. Tapping a row either opens a password-reset dialog, when
 * the title extra is the reset title, or starts another instance of this activity for the tapped
 * record. onActivityResult replaces one row in place with data returned by another activity.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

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

public class ListView_tdtxl_czmm_Activity extends Activity {
    private ListView list;
    /**
     * Row data, one map per record; null until the first successful addItem, then the same object
     * the adapter reads, so changes to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private sp_MyAdapter_spgl listItemAdapter;
    private TextView msg_alert;
    private Handler zzb_Handler;
    private ProgressBar pb;
    private int dqdq_no = 0;
    private int ceng = 1;
    /**
     * Name whose records are listed; taken from the intent and sent as P_NAME, with "" when the
     * extra is absent.
     */
    private String YWY_NAME = "";
    private int iiii = 0;
    /**
     * Replaced in onCreate by the net_err string resource and shown when a request throws (handler
     * code 3).
     */
    String err_msg = "";
    /**
     * Written by whichever worker thread finished last (list or reset) before it posts its
     * message; the handler reads it afterwards, so the two requests share this one slot.
     */
    String result = "";
    /**
     * Set from the tapped row before the dialog opens; the reset thread reads this name when it
     * builds its URL.
     */
    String p_YWY_NAME = "";
    /**
     * Compared exactly with the reset title on each tap to choose between the reset dialog and
     * opening a child list.
     */
    String title = "";
    /**
     * Display field of the tapped row, used in the dialog title and in the code-4 success message.
     */
    String YWY_NAME_S = "";
    /**
     * Password typed in the dialog; set on the main thread, then read by the reset worker thread.
     */
    String new_mm = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why both calls come
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tdgl_listview_activity);
        config.err_program = "ListView_tdtxl_czmm_Activity.java";
        // Pads the content view by the system-bar insets so the layout is not drawn under the
        // status or navigation bar; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Button button_title_left = (Button) findViewById(R.id.title_left);
        button_title_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button button_title_center = (Button) findViewById(R.id.title_center);
        button_title_center.setText("选择人");
        Button button_r = (Button) findViewById(R.id.title_right);
        button_r.setVisibility(View.GONE);
        setTitle("下级列表");
        // Both extras are optional; null becomes "" so later equals calls and string concatenation
        // never see null.
        title = getIntent().getStringExtra("title");
        if (title == null) {
            title = "";
        }
        YWY_NAME = getIntent().getStringExtra("YWY_NAME");
        if (YWY_NAME == null) {
            YWY_NAME = "";
        }

        msg_alert = (TextView) findViewById(R.id.msg_alert);
        err_msg = getString(R.string.net_err).toString();

        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        // Runs on the main thread that created it. The spinner is hidden for every code: 1
        // rebuilds the rows from result, 2 shows the server text, 3 shows err_msg, 4 confirms a
        // reset. Failures while showing a dialog are caught so a message never crashes the
        // activity; returning true marks the message handled.
        zzb_Handler = new Handler(msg -> {
            setProgressBarIndeterminateVisibility(false);
            if (msg.what == 1) {
                addItem();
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
            } else if (msg.what == 4) {
                try {
                    showAlert("成功重置了《" + YWY_NAME_S + "》的密码。现在请 " + YWY_NAME_S + " 用新密码登录。");
                } catch (Exception e) {
                }
            }
            return true;
        });
        // First load; the list stays empty until code 1 arrives.
        get_addItem();
    }

    /**
     * Shows the title-bar spinner, then on a new thread posts the LIST_TXL request with the stored
     * session and YWY_NAME, both URL-encoded. A reply starting with "ok:" gives code 1, any other
     * reply code 2, and an exception code 3.
     */
    private void get_addItem() {
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                // The session token is read from preferences on every request, so a value saved
                // elsewhere in the app is picked up without restarting this screen.
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = sharedPreferences.getString("Msession", "");
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?Msession=" + encodeParam(Msession) + "&CZ=LIST_TXL&P_NAME=" + encodeParam(YWY_NAME);
                Message msg = new Message();
                try {
                    result = config.httpPOST(url, "");
                    if (result.startsWith("ok:")) {
                        // Pictures are downloaded here, on the worker thread, before code 1 is
                        // posted, so that loadImageUrl calls made later by addItem on the main
                        // thread find a fresh file and skip the network.
                        prefetchPictures(result);
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                // The message is queued to the main looper; the thread then ends, and the handler
                // never runs on this worker.
                zzb_Handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Downloads the pictures of flagged records on the calling worker thread, so addItem finds
     * them already cached.
     */
    private void prefetchPictures(String text) {
        // Handles only lines that contain "&NAME=" and whose PICF field is exactly "1"; a missing
        // PICF gives null, which equals rejects. Each line has its own try, so one bad line, such
        // as a non-numeric TIME that makes Long.parseLong throw inside loadImageUrl, does not stop
        // the rest.
        StringTokenizer st = new StringTokenizer(text, "\n");
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            try {
                if (line.indexOf("&NAME=") >= 0 && "1".equals(get_zd(line, "PICF"))) {
                    loadImageUrl(false, get_zd(line, "NAME"), get_zd(line, "TIME"));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * UTF-8 is always available on the platform, so the fallback returning the raw value is not
     * reached in practice; callers pass non-null values.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Removes from the end until the list is empty, notifying after each removal; with three rows
     * it removes index 2, then 1, then 0, each time re-reading the size.
     */
    private void deleteItem() {
        for (int i = listItem.size(); i > 0; i = listItem.size()) {
            listItem.remove(i - 1);
            listItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the rows from result on the main thread; i counts accepted record lines and
     * supplies each row's 1-based number.
     */
    private void addItem() {
        int i = 0;
        if (listItem != null) {
            deleteItem();
        }

        try {
            // The old rows are already cleared at this point, so a reply without "ok:" leaves an
            // empty list and only a toast.
            if (!result.startsWith("ok:")) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }
            StringTokenizer st = new StringTokenizer(result, "\n");
            list = (ListView) findViewById(R.id.ListView01);

            // A new list object is built each time, so a new adapter is created below and set on
            // the ListView.
            listItem = new ArrayList<HashMap<String, Object>>();

            while (st.hasMoreTokens()) {
                String line = st.nextToken();
                // Only lines with an "&NAME=" field are records; any other line, such as a bare
                // status line, is skipped.
                if (line.indexOf("&NAME=") < 0) {
                    continue;
                }
                // get_zd returns null for a field the line lacks; only WDWZ is given a fallback,
                // with values shorter than two characters replaced by placeholder text.
                String NAME = get_zd(line, "NAME");
                String USER_LB = get_zd(line, "USER_LB");
                String ZC_D = get_zd(line, "ZC_D");
                String ZJ_D = get_zd(line, "ZJ_D");
                String XL_Z = get_zd(line, "XL_Z");
                String XL_Y = get_zd(line, "XL_Y");
                String XL_QY = get_zd(line, "XL_QY");
                String XL_N = get_zd(line, "XL_N");
                String XL_QN = get_zd(line, "XL_QN");
                String LA = get_zd(line, "LA");
                String LO = get_zd(line, "LO");
                String WDWZ = get_zd(line, "WDWZ");
                if (WDWZ == null) WDWZ = "";
                if (WDWZ.length() < 2) WDWZ = "无定位地址";
                String TIME = get_zd(line, "TIME");
                String PICF = get_zd(line, "PICF");
                String NAME_S = get_zd(line, "NAME_S");
                String XB_S = get_zd(line, "XB_S");
                String BM = get_zd(line, "BM");
                String ZW = get_zd(line, "ZW");
                String ZJ_NO = get_zd(line, "ZJ_NO");
                String PHONE = get_zd(line, "PHONE");
                String D_PHONE = get_zd(line, "D_PHONE");
                String DW = get_zd(line, "DW");
                String DZ = get_zd(line, "DZ");
                String TEL = get_zd(line, "TEL");
                String BZ = get_zd(line, "BZ");
                String NICHENG = get_zd(line, "NICHENG");

                HashMap<String, Object> map = new HashMap<String, Object>();

                // PICF must be present: a null here throws, and the outer catch ends the rebuild
                // with a toast. The value is "1" when a picture exists.
                if (PICF.equals("1")) {
                    // ItemImage holds either a String file path (a cached or newly downloaded
                    // picture) or an Integer drawable id; the adapter tells them apart by trying
                    // the Integer cast.
                    map.put("ItemImage", loadImageUrl(false, NAME, TIME));
                } else {
                    map.put("ItemImage", R.drawable.wuzhaop_jpg);
                }
                map.put("NAME", NAME);
                map.put("USER_LB", USER_LB);
                map.put("WDWZ", WDWZ);
                map.put("NAME_S", NAME_S);
                map.put("XB_S", XB_S);
                map.put("BM", BM);
                map.put("ZW", ZW);
                map.put("ZJ_NO", ZJ_NO);
                map.put("ZJ_D", ZJ_D);
                map.put("PHONE", PHONE);
                map.put("D_PHONE", D_PHONE);
                map.put("DW", DW);
                map.put("DZ", DZ);
                map.put("TEL", TEL);
                map.put("BZ", BZ);
                map.put("NICHENG", NICHENG);

                map.put("LA", LA);
                map.put("LO", LO);
                i++;
                // Visible row title; for the second record with USER_LB "u", NAME_S "s" and
                // NICHENG "n" it reads "2 - u - s - n".
                map.put("sp_name", i + " - " + USER_LB + " - " + NAME_S + " - " + NICHENG);
                map.put("PICF", PICF);
                // Row number as a string; onActivityResult reuses it when it rebuilds sp_name
                // after an edit.
                map.put("XH", "" + i);
                map.put("tm_code", "");
                map.put("CODE", NAME);
                map.put("ZHIWU", BM + " - " + ZW);
                map.put("GG_BZ", BZ);
                map.put("BZJIAGE", "");
                map.put("TYPE", "");
                map.put("CXLD", "");
                // Shows PHONE alone here; after an edit returns, onActivityResult writes PHONE and
                // TEL joined with " - ".
                map.put("GJSM", PHONE);
                map.put("ttcrm_lx", "");
                listItem.add(map);
            }
            // With no records an instruction alert is shown, but the adapter is still installed on
            // the empty list.
            if (i <= 0) {
                try {
                    showAlert("没有下级，无法继续。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.admin-portal.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
                } catch (Exception e) {
                }
            }
            // The from keys and to view ids are paired by index, so both arrays must keep the same
            // length and order.
            listItemAdapter = new sp_MyAdapter_spgl(this,
                    listItem,
                    R.layout.tdgl_listview_item,
                    new String[]{"ItemImage", "sp_name", "tm_code", "ttcrm_lx", "CXLD", "GJSM", "XH", "GG_BZ", "TYPE", "ZHIWU", "D_PHONE"},
                    new int[]{R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.ttcrm_lx, R.id.ItemCXLD, R.id.ItemGJSM, R.id.sp_XH, R.id.GG_BZ, R.id.TYPE, R.id.zhiwu, R.id.d_phone}
            );

            list.setAdapter(listItemAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // NAME is non-null here, because rows are only built from lines that contain
                    // "&NAME=".
                    p_YWY_NAME = listItem.get(position).get("NAME").toString();
                    YWY_NAME_S = listItem.get(position).get("NAME_S").toString();

                    // Reset mode: the dialog offers reset, open the child list, or cancel; the
                    // return below stops the child list from also opening.
                    if (title.equals("重置密码")) {
                        LayoutInflater factory = LayoutInflater.from(ListView_tdtxl_czmm_Activity.this);
                        // Inflated without a parent and kept final so the positive button can read
                        // the password field from it after the dialog closes.
                        final View textEntryView = factory.inflate(R.layout.zzb_dialog_czmm, null);

                        AlertDialog.Builder builder = new AlertDialog.Builder(ListView_tdtxl_czmm_Activity.this).setTitle("重置 " + YWY_NAME_S + " 的密码").setView(textEntryView)
                                .setPositiveButton("重置", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        EditText et_new_mm = (EditText) textEntryView.findViewById(R.id.new_mm);
                                        new_mm = et_new_mm.getText().toString();

                                        // Passwords shorter than six characters are refused
                                        // locally with an alert and no request; the dialog still
                                        // closes when the button is pressed.
                                        if (new_mm.length() < 6) {
                                            try {
                                                showAlert("密码不能少于6位");
                                            } catch (Exception e) {
                                            }
                                            return;
                                        }
                                        setProgressBarIndeterminateVisibility(true);
                                        new Thread() {
                                            public void run() {
                                                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                                                String Msession = sharedPreferences.getString("Msession", "");
                                                // The session and target name go in the query
                                                // string, while the new password goes URL-encoded in
                                                // the POST body. "ok:" gives code 4, any other reply
                                                // code 2 with the server text, and an exception code
                                                // 3; the list is not reloaded afterwards.
                                                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml4.jsp?Msession=" + encodeParam(Msession) + "&CZ=RESET_MM&YWY_NAME=" + encodeParam(p_YWY_NAME);
                                                Message msg = new Message();
                                                try {
                                                    result = config.httpPOST(url, "new_mm=" + encodeParam(new_mm));
                                                    if (result.startsWith("ok:")) {
                                                        msg.what = 4;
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
                                })
                                .setNeutralButton("列下级", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(ListView_tdtxl_czmm_Activity.this, ListView_tdtxl_czmm_Activity.class);
                                        // Passing title on keeps the child list in reset mode, so
                                        // taps there open the dialog again.
                                        mIntent.putExtra("YWY_NAME", p_YWY_NAME);
                                        mIntent.putExtra("title", title);
                                        startActivity(mIntent);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        builder.create().show();

                        return;
                    }

                    // Outside reset mode the child gets no title extra, so its title becomes ""
                    // and every tap there opens a further level.
                    Intent mIntent = new Intent();
                    mIntent.setClass(ListView_tdtxl_czmm_Activity.this, ListView_tdtxl_czmm_Activity.class);
                    mIntent.putExtra("YWY_NAME", p_YWY_NAME);
                    startActivity(mIntent);
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled or failed results change nothing. The returned intent comes in two forms: one
        // with PIC_FILE_NAME after a picture, one with edited fields.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String CZ = intent.getStringExtra("CZ");

        String PIC_FILE_NAME = intent.getStringExtra("PIC_FILE_NAME");
        if (PIC_FILE_NAME != null) {
            // position is the row index sent out as a string by sp_pic; a missing or non-numeric
            // value makes parseInt throw.
            int pos_xh = Integer.parseInt(intent.getStringExtra("position"));

            HashMap<String, Object> map = new HashMap<String, Object>();
            String imagePath = getFilesDir().getAbsolutePath() + "/";

            File fi = new File(imagePath + PIC_FILE_NAME);
            // The saved file's modification time is passed as szDate, and ItemImage becomes
            // whatever loadImageUrl returns for that name; every other key is copied from the old
            // row unchanged.
            map.put("ItemImage", loadImageUrl(false, (String) listItem.get(pos_xh).get("NAME"), "" + fi.lastModified()));
            map.put("NAME", listItem.get(pos_xh).get("NAME"));
            map.put("NAME_S", listItem.get(pos_xh).get("NAME_S"));
            map.put("XB_S", listItem.get(pos_xh).get("XB_S"));
            map.put("BM", listItem.get(pos_xh).get("BM"));
            map.put("ZW", listItem.get(pos_xh).get("ZW"));
            map.put("ZJ_NO", listItem.get(pos_xh).get("ZJ_NO"));
            map.put("ZJ_D", listItem.get(pos_xh).get("ZJ_D"));
            map.put("PHONE", listItem.get(pos_xh).get("PHONE"));
            map.put("D_PHONE", listItem.get(pos_xh).get("D_PHONE"));
            map.put("DW", listItem.get(pos_xh).get("DW"));
            map.put("DZ", listItem.get(pos_xh).get("DZ"));
            map.put("TEL", listItem.get(pos_xh).get("TEL"));
            map.put("BZ", listItem.get(pos_xh).get("BZ"));
            map.put("NICHENG", listItem.get(pos_xh).get("NICHENG"));
            map.put("LA", listItem.get(pos_xh).get("LA"));
            map.put("LO", listItem.get(pos_xh).get("LO"));
            map.put("USER_LB", listItem.get(pos_xh).get("USER_LB"));
            map.put("sp_name", listItem.get(pos_xh).get("sp_name"));
            map.put("PICF", listItem.get(pos_xh).get("PICF"));
            map.put("XH", listItem.get(pos_xh).get("XH"));
            map.put("tm_code", listItem.get(pos_xh).get("tm_code"));
            map.put("CODE", listItem.get(pos_xh).get("CODE"));
            map.put("GG_BZ", listItem.get(pos_xh).get("GG_BZ"));
            map.put("BZJIAGE", listItem.get(pos_xh).get("BZJIAGE"));
            map.put("TYPE", listItem.get(pos_xh).get("TYPE"));
            map.put("CXLD", listItem.get(pos_xh).get("CXLD"));
            map.put("GJSM", listItem.get(pos_xh).get("GJSM"));
            map.put("ttcrm_lx", listItem.get(pos_xh).get("ttcrm_lx"));
            map.put("ZHIWU", listItem.get(pos_xh).get("ZHIWU"));

            // Removing and then inserting at the same index replaces the row in place, keeping the
            // order and the row numbers.
            listItem.remove(pos_xh);
            listItemAdapter.notifyDataSetChanged();

            listItem.add(pos_xh, map);
            listItemAdapter.notifyDataSetChanged();

            return;
        }

        // Edited-details result: the image, NAME, coordinates, ZJ_D, PICF, XH, USER_LB and CXLD
        // are kept from the old row, and the text fields come from the extras.
        int pos_xh = Integer.parseInt(intent.getStringExtra("position"));
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ItemImage", listItem.get(pos_xh).get("ItemImage"));
        map.put("NAME", listItem.get(pos_xh).get("NAME"));
        map.put("NAME_S", intent.getStringExtra("NAME_S"));
        map.put("XB_S", intent.getStringExtra("XB_S"));
        map.put("BM", intent.getStringExtra("BM"));
        map.put("ZW", intent.getStringExtra("ZW"));
        map.put("ZJ_NO", intent.getStringExtra("ZJ_NO"));
        map.put("PHONE", intent.getStringExtra("PHONE"));
        map.put("D_PHONE", intent.getStringExtra("D_PHONE"));
        map.put("DW", intent.getStringExtra("DW"));
        map.put("DZ", intent.getStringExtra("DZ"));
        map.put("TEL", intent.getStringExtra("TEL"));
        map.put("BZ", intent.getStringExtra("BZ"));
        map.put("NICHENG", intent.getStringExtra("NICHENG"));
        map.put("LA", listItem.get(pos_xh).get("LA"));
        map.put("LO", listItem.get(pos_xh).get("LO"));
        map.put("ZJ_D", listItem.get(pos_xh).get("ZJ_D"));
        map.put("PICF", listItem.get(pos_xh).get("PICF"));
        map.put("XH", listItem.get(pos_xh).get("XH"));
        map.put("USER_LB", listItem.get(pos_xh).get("USER_LB"));
        // Rebuilt from the old number and USER_LB plus the new NAME_S and NICHENG; with XH "3",
        // USER_LB "u", NAME_S "s2" and NICHENG "n2" it reads "3 - u - s2 - n2". A missing extra
        // appears as "null" through string concatenation.
        map.put("sp_name", listItem.get(pos_xh).get("XH") + " - " + listItem.get(pos_xh).get("USER_LB") + " - " + intent.getStringExtra("NAME_S") + " - " + intent.getStringExtra("NICHENG"));
        map.put("tm_code", "");
        map.put("CODE", listItem.get(pos_xh).get("NAME"));
        map.put("GG_BZ", intent.getStringExtra("BZ"));
        map.put("BZJIAGE", "");
        map.put("TYPE", "");
        map.put("CXLD", listItem.get(pos_xh).get("CXLD"));
        // A missing PHONE or TEL extra shows as "null" in this joined text, for example "p -
        // null".
        map.put("GJSM", intent.getStringExtra("PHONE") + " - " + intent.getStringExtra("TEL"));
        map.put("ZHIWU", intent.getStringExtra("BM") + " - " + intent.getStringExtra("ZW"));
        map.put("ttcrm_lx", "");

        listItem.remove(pos_xh);
        listItemAdapter.notifyDataSetChanged();

        listItem.add(pos_xh, map);
        listItemAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a dialog that cannot be cancelled and closes only through its single button; it has to
     * be called on the main thread, as the handler and click callbacks do.
     */
    public void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    /**
     * Finds "&" + name + "=" and returns the text up to the next "&". For "ok:&NAME=a1&PICF=1"
     * with "PICF", the start lands after "&PICF=" (4 + 2 characters past the match) and gives "1".
     * Because "=" is part of the search, "NAME" does not match "&NAME_S=". A field with no leading
     * "&" is not found and gives null. Only a value at the end of the line is trimmed.
     */
    public String get_zd(String str, String zd_name) {
        String out = null;
        int pos_ZD = -1;
        pos_ZD = str.indexOf("&" + zd_name + "=");
        if (pos_ZD < 0) return out;
        out = str.substring(pos_ZD + zd_name.length() + 2);
        pos_ZD = out.indexOf("&");
        if (pos_ZD < 0) {
            return out.trim();
        }
        out = out.substring(0, pos_ZD);

        return out;

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the first back press and ignores auto-repeats from a held key; false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Blocking download decoded into a Bitmap; it returns null on an IOException or undecodable
     * data, and on Android it has to run off the main thread.
     */
    public Bitmap returnBitMap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Replaces the row at pos_1 with a map of fixed literal texts and a fixed drawable; an index
     * outside the list throws IndexOutOfBoundsException.
     */
    public void ssss(int pos_1) {
        String log = "";
        for (int i = 0; i < listItem.size(); i++) {
            log = log + i + ":" + listItem.get(i).get("sp_name") + "\n";
        }
        int in = pos_1;
        listItem.remove(in);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.add_kh);
        map.put("sp_name", "name---" + "name");
        map.put("tm_code", "TM_CODE-" + "");
        map.put("CODE", "CODE-" + "");
        map.put("CXLD", "CXLD");
        map.put("GJSM", "GJSM");
        map.put("ttcrm_lx", "TTCRM_LX");

        listItem.add(in, map);
        listItemAdapter.notifyDataSetChanged();
    }

    ;

    /**
     * Starts clzp_MyCamera with request code 1 and a file name built from the row's NAME plus the
     * row index as a string; onActivityResult expects PIC_FILE_NAME and position back to update
     * that row.
     */
    public void sp_pic(int pos_1) {
        String name = (String) listItem.get(pos_1).get("sp_name");
        String code = (String) listItem.get(pos_1).get("tm_code");
        String sp_id = (String) listItem.get(pos_1).get("ttcrm_lx");
        String xxid = (String) listItem.get(pos_1).get("CXLD");
        String pic = (String) listItem.get(pos_1).get("GJSM");
        String NAME = (String) listItem.get(pos_1).get("NAME");

        Bundle bundle = null;
        Intent mIntent = new Intent();

        mIntent.setClass(ListView_tdtxl_czmm_Activity.this, clzp_MyCamera.class);
        bundle = new Bundle();
        bundle.putString("CZ", "CHENLIE_PIC");
        bundle.putString("kh_code", "");
        bundle.putString("RESIZE_BMP_h", "80");
        bundle.putString("PIC_FILE_XH", "");
        bundle.putString("PIC_FILE_NAME", "YWY_PIC_" + NAME + ".jpg");
        bundle.putString("position", "" + pos_1);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 1);
    }

    /**
     * Returns the local path of the picture for pic_name, downloading it first unless a fresh copy
     * exists; if the download fails it returns the placeholder drawable id instead. The remote
     * path puts the stored code, with "/" added only when it is longer than four characters,
     * before the file name: code "ABCDE" gives "ABCDE/YWY_PIC_n.jpg", and code "" gives
     * "YWY_PIC_n.jpg".
     */
    public Object loadImageUrl(boolean my_user_name, String pic_name, String szDate) {
        URL url;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);

        sharedPreferences.getString("user_name", "");

        String code = sharedPreferences.getString("code", "");
        String USC_CODE = "";
        if (code != null) USC_CODE = code;
        String user_code = "";

        if (USC_CODE.length() > 4) {
            user_code = USC_CODE + "/";
        } else user_code = USC_CODE;
        String path = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + user_code + "YWY_PIC_" + pic_name + ".jpg";

        String imagePath = getFilesDir().getAbsolutePath() + "/";
        String picName = "YWY_PIC_" + pic_name + ".jpg";
        HttpURLConnection httpUrlConnection = null;

        File fi = new File(imagePath + picName);
        long l = fi.lastModified();

        // The cache counts as fresh only when the file exists and its lastModified strictly
        // exceeds szDate read as a long: a file stamped 5000 skips the download for szDate "4000"
        // but downloads again for "5000". A non-numeric szDate throws here, outside the try.
        if (fi.isFile()
                && fi.exists()
                && (Long.parseLong(szDate) < l)) {
        } else {
            try {
                url = new URL(path);
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.connect();
                inputStream = httpUrlConnection.getInputStream();

                // openFileOutput writes to getFilesDir(), the same directory as imagePath,
                // replacing any old file; the copy runs in 2048-byte chunks until read returns -1.
                fileOutputStream = openFileOutput(picName, Context.MODE_PRIVATE);
                do {
                    byte[] b = new byte[2048];
                    int i = inputStream.read(b);
                    if (i < 0) {
                        break;
                    }
                    fileOutputStream.write(b, 0, i);
                } while (true);
                fileOutputStream.flush();

            } catch (Exception ex) {
                // Any failure yields the placeholder drawable id; the finally block still closes
                // both streams and disconnects before this value is returned.
                return R.drawable.wuzhaop_jpg;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ex) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                    }
                }
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
        }
        return imagePath + picName;
    }

    /**
     * Adapter over the same list object the activity changes, so getCount always reflects the
     * current rows.
     */
    public class sp_MyAdapter_spgl extends BaseAdapter {
        private LayoutInflater listContainer;
        private int layoutID;
        private String[] flag;
        private Context context;
        private int[] itemIds;
        private boolean hasChecked[];
        private ArrayList<HashMap<String, Object>> list;

        public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> listItems,
                                 int resource, String[] from, int[] to) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.list = listItems;
            layoutID = resource;
            flag = from;
            itemIds = to;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ListItemView listItemView = null;
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.tdgl_listview_item, null);
                listItemView.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
                listItemView.sp_name = (TextView) convertView
                        .findViewById(R.id.sp_name);
                listItemView.tm_code = (TextView) convertView.findViewById(R.id.tm_code);
                listItemView.ttcrm_lx = (TextView) convertView.findViewById(R.id.ttcrm_lx);
                listItemView.GG_BZ = (TextView) convertView.findViewById(R.id.GG_BZ);
                listItemView.TYPE = (TextView) convertView.findViewById(R.id.TYPE);
                listItemView.CXLD = (TextView) convertView.findViewById(R.id.ItemCXLD);
                listItemView.GJSM = (TextView) convertView.findViewById(R.id.ItemGJSM);
                listItemView.D_PHONE = (TextView) convertView.findViewById(R.id.d_phone);
                listItemView.XH = (TextView) convertView.findViewById(R.id.sp_XH);
                listItemView.zhiwu = (TextView) convertView.findViewById(R.id.zhiwu);
                listItemView.edit_ImageButton = (ImageButton) convertView.findViewById(R.id.image_butt);
                listItemView.map_ImageButton = (ImageButton) convertView.findViewById(R.id.image_butt_map);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            String imagePath = getFilesDir().getAbsolutePath() + "/";
            String picName = "YWY_PIC_" + list.get(position).get("NAME") + ".jpg";

            File newfile = new File(imagePath + picName);
            // An Integer ItemImage is set as a resource; a String path makes the cast throw, and
            // the catch decodes that file at full size instead.
            try {
                listItemView.ItemImage.setBackgroundResource((Integer) list.get(position).get("ItemImage"));
            } catch (Exception ex) {
                // ItemImage holds a local file path instead of a drawable resource id
                String fileName = list.get(position).get("ItemImage").toString();

                if (true) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;

                    options.inJustDecodeBounds = false;
                    Bitmap bmp = BitmapFactory.decodeFile(fileName, options);
                    listItemView.ItemImage.setBackgroundDrawable(new BitmapDrawable(bmp));

                }

            }

            // These casts rely on every bound key holding a String, which addItem and
            // onActivityResult both ensure.
            listItemView.sp_name.setText((String) list.get(position).get("sp_name"));
            listItemView.tm_code.setText((String) list.get(position).get("tm_code"));
            listItemView.ttcrm_lx.setText((String) list.get(position).get("ttcrm_lx"));
            listItemView.GG_BZ.setText((String) list.get(position).get("GG_BZ"));
            listItemView.TYPE.setText((String) list.get(position).get("TYPE"));
            listItemView.CXLD.setText((String) list.get(position).get("CXLD"));
            listItemView.GJSM.setText((String) list.get(position).get("GJSM"));
            listItemView.D_PHONE.setText((String) list.get(position).get("D_PHONE"));
            listItemView.XH.setText((String) list.get(position).get("XH"));
            listItemView.zhiwu.setText((String) list.get(position).get("ZHIWU"));

            listItemView.edit_ImageButton.setBackgroundResource(R.drawable.kun);
            listItemView.map_ImageButton.setBackgroundResource(R.drawable.kun);
            listItemView.GJSM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            listItemView.D_PHONE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            listItemView.ItemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }

        /**
         * Holds the child views of one inflated row so getView can rebind them without calling
         * findViewById again.
         */
        public final class ListItemView {
            public ImageView ItemImage;
            public TextView sp_name;
            public TextView ttcrm_lx;
            public TextView tm_code;
            public TextView GG_BZ;
            public TextView TYPE;
            public TextView CXLD;
            public TextView GJSM;
            public TextView zhiwu;
            public TextView D_PHONE;
            public TextView XH;
            public ImageButton edit_ImageButton;
            public ImageButton map_ImageButton;
            public CheckBox check;
        }
    }
}
