/*
 * Shows a pickable list of subordinate staff fetched from the server and lets the user open a plan
 * screen for one of them or drill down into that person's own subordinates. get_addItem posts a
 * request on a worker thread, stores the reply in the shared field result, and signals zzb_Handler
 * on the main thread, which calls addItem to parse the reply and rebuild the ListView. YWY_NAME is
 * both the P_NAME sent to the server and the name set by tapping a row, so each "列其下级" fetch lists
 * the subordinates of the last tapped person. The remaining methods download a staff photo into
 * internal storage with a timestamp check, and draw one bitmap centred on another.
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
import android.graphics.Canvas;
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

public class ListView_wdxj_zfjh_sp_Activity extends Activity {
    private ProgressBar pb;
    private TextView msg_alert;
    private ListView list;
    private SimpleAdapter listItemAdapter;
    private Handler zzb_Handler;
    private int dqdq_no = 0, ceng = 1;
    /**
     * Backing rows for listItemAdapter, one map per staff record; it stays null until the first
     * reply is parsed and is replaced by a new list on each successful parse.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    /**
     * YWY_NAME starts from the "p_name" extra (empty when absent) and is overwritten with the
     * tapped row's NAME; the field m_NAME_S holds the tapped row's NAME_S for the dialog and the
     * next screen.
     */
    private String caozuo_flag = "", YWY_NAME = "", m_NAME_S = "";
    private int iiii = 0;

    /**
     * result is written by the worker thread before sendMessage and read only by the handler
     * afterwards, so the message hand-off orders the write before the read.
     */
    String err_msg = "", result = "", rq = "", jh_yue_zhou = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tdgl_listview_activity);
        config.err_program = "ListView_wdxj_zfjh_sp_Activity.java";
        // Pads the root content by the system bar insets so the list is not drawn beneath the
        // status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Button btn_back = (Button) findViewById(R.id.title_left);
        btn_back.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { finish(); } });

        Button btn = (Button) findViewById(R.id.title_center);
        btn.setText("选择人");
        btn = (Button) findViewById(R.id.title_right);
        btn.setVisibility(View.GONE);

        caozuo_flag = getIntent().getStringExtra("form");
        rq = getIntent().getStringExtra("RQ");
        String temp = getIntent().getStringExtra("p_name");
        if (temp == null) temp = ""; YWY_NAME = temp;
        jh_yue_zhou = getIntent().getStringExtra("jh_yue_zhou");

        msg_alert = (TextView) findViewById(R.id.msg_alert);
        err_msg = getString(R.string.net_err).toString();
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        // Built in onCreate without a Looper, so callbacks run on the main thread; what=1 means
        // the reply starts with "ok:", 2 means any other reply, 3 means the request threw; the
        // progress bar is hidden in every case.
        zzb_Handler = new Handler(msg -> {
            if (msg.what == 1){
                addItem();
            } else if (msg.what == 2) { // 服务器返回结果不正常
                try {	showAlert(result);}catch (Exception err){}
            } else if (msg.what == 3) { // 网络链接故障
                try {	showAlert(err_msg);}catch (Exception err){}
            }
            pb.setVisibility(View.GONE);
            return true;
        });

        get_addItem();
    } // -----------------------结束-----------------------

    /**
     * Removes rows from the end and notifies the old adapter after each removal, so the adapter
     * never sees a list larger than its data.
     */
    private void deleteItem() {
        while(this.listItem.size()>0){
            this.listItem.remove(this.listItem.size()-1);
            //  保证数据和适配器绑定的集合的内容修改
            this.listItemAdapter.notifyDataSetChanged();
        }
    }
    // -----------------------获取查看内容---------------------

    protected void get_addItem() {
        pb.setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {
                // The session token comes from shared preferences and is empty when none was
                // stored.
                SharedPreferences getPreferences = getApplicationContext().getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
                String m_session = getPreferences.getString("Msession", "");

                // YWY_NAME is appended verbatim, so an empty name sends "P_NAME=" with nothing
                // after it.
                String urlStr = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?Msession="+ m_session + "&CZ=LIST_WDXJ&P_NAME=" + YWY_NAME;
                Message msg = new Message();
                try {
                    result = config.httpPOST(urlStr,"");
                    if (result.startsWith("ok:")) msg.what = 1;
                    else msg.what = 2;
                } catch (Exception err) { msg.what = 3; }
                zzb_Handler.sendMessage(msg);
            };
        }.start();
    }

    // -----------------------增加item---------------------
    private void addItem() {
        // Old rows are cleared before parsing so a drill-down never mixes two people's
        // subordinates.
        if( this.listItem != null) deleteItem();

        try {
            if (result == null) result = "";
            if (!result.startsWith("ok:")) {
                try { showAlert(result); } catch (Exception err) {}
                return;
            }
            String m_count = get_zd(result, "rb_count");
            // The reply is split on newlines, and each line carrying "&NAME=" is one staff record.
            StringTokenizer fenxi_result = new StringTokenizer(result, "\n");
            list = (ListView) findViewById(R.id.ListView01);
            this.listItem = new ArrayList<HashMap<String, Object>>();

            String  m_TB_COUNT="",m_KH_COUNT="",m_NAME="",m_NAME_S="",m_NICHENG="",m_USER_LB="",m_PHONE="";
            int No=0;
            while (fenxi_result.hasMoreTokens()) {
                String result_temp = fenxi_result.nextToken();
                // Lines without that exact key, such as a header line, are skipped; "&NAME_S="
                // does not match because the character after NAME differs.
                if (result_temp.indexOf("&NAME=") < 0) continue;
                // get_zd returns null for a missing key, so an absent field shows as "null" in the
                // concatenated display text.
                m_NAME          = get_zd(result_temp, "NAME");
                m_NAME_S        = get_zd(result_temp, "NAME_S");
                m_NICHENG       = get_zd(result_temp, "NICHENG");
                m_USER_LB       = get_zd(result_temp, "USER_LB");
                m_PHONE         = get_zd(result_temp, "PHONE");
                m_TB_COUNT      = get_zd(result_temp, "TB_COUNT");
                m_KH_COUNT      = get_zd(result_temp, "KH_COUNT");
                No=No+1;

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("NAME",m_NAME);
                map.put("USER_LB",m_USER_LB);
                map.put("NAME_S",m_NAME_S);
                map.put("PHONE",m_PHONE);
                map.put("NICHENG",m_NICHENG);
                map.put("TB_COUNT","拜访客户数："+ m_TB_COUNT);
                map.put("KH_COUNT","总客户数："+ m_KH_COUNT);
                // The row title joins the 1-based index, USER_LB, NAME_S and NICHENG, e.g. "1 - a
                // - b - c".
                map.put("ywy_name",No+" - "+m_USER_LB+" - "+m_NAME_S+" - "+m_NICHENG);

                map.put("XH"        ,No + "");
                map.put("tm_code"   ,"");
                map.put("CODE",     m_NAME);
                this.listItem.add(map);
            } // (fenxi_result.hasMoreTokens())
            // An empty reply still reaches the adapter code below, leaving an empty list on screen
            // behind the alert.
            if(No<=0) showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.app-admin.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。" );

            // 生成适配器的Item和动态数组对应的元素
            listItemAdapter = new SimpleAdapter(this, listItem,
                    R.layout.ywy_bf_listview_item,
                    new String[] { "ywy_name", "TB_COUNT", "KH_COUNT", "PHONE"},
                    new int[] { R.id.ywy_name, R.id.tb_count, R.id.kh_count, R.id.phone }
            );

            //添加并且显示
            list.setAdapter(listItemAdapter);
            //添加点击
            list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                // arg2 is the tapped position and is used directly as the index into listItem.
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                    // YWY_NAME changes as soon as a row is tapped, even if the dialog is
                    // cancelled, so a later fetch uses this person.
                    YWY_NAME = listItem.get(arg2).get("NAME").toString();
                    // The field must be qualified because addItem's local m_NAME_S is in scope
                    // here and, being reassigned in the loop, cannot be captured by this inner
                    // class.
                    ListView_wdxj_zfjh_sp_Activity.this.m_NAME_S = listItem.get(arg2).get("NAME_S").toString();

                    new AlertDialog.Builder(ListView_wdxj_zfjh_sp_Activity.this).setTitle("请选择").setMessage("："+ListView_wdxj_zfjh_sp_Activity.this.m_NAME_S).setPositiveButton("就选此人", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent();
                            // Opens the next screen with the period value received at creation
                            // plus the chosen person's NAME and NAME_S.
                            intent.setClass(ListView_wdxj_zfjh_sp_Activity.this, list_ywy_zf_jh_sp_Activity.class);
                            intent.putExtra("jh_yue_zhou",jh_yue_zhou);
                            intent.putExtra("ywy_name",YWY_NAME);
                            intent.putExtra("ywy_name_s",ListView_wdxj_zfjh_sp_Activity.this.m_NAME_S);
                            startActivity(intent);
                        }
                    })
                            .setNeutralButton("列其下级", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Re-runs the fetch in this same screen with the updated
                                    // YWY_NAME, replacing the rows with that person's
                                    // subordinates.
                                    get_addItem();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {}
                            }).create().show();

                } // end public void onItemClick
            }); // end list.setOnItemClickListener
        }catch (Exception e){	 try { showAlert("***"+e+"***222"); } catch (Exception err) {} }
    } // -----------------------结束---------------------

    /**
     * Modal alert that cannot be dismissed by back or outside taps; its single button just closes
     * it.
     */
    public void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg) .setCancelable(false)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { }});
        AlertDialog alert = builder.create();
        alert.show();
    } // ---------------------------------------------

    /**
     * Returns the value of the first "&key=" in str up to the next '&', or null if absent.
     * Example: "&NAME=a1&PHONE=9 " with "NAME" skips 4+2 characters past the match, giving
     * "a1&PHONE=9 ", then cuts at '&' to "a1"; only a final field is trimmed, so "PHONE" yields
     * "9".
     */
    public String get_zd(String str,String zd_name) {
        int i = str.indexOf("&" + zd_name + "=");
        if(i<0) return null;
        str = str.substring(i+zd_name.length()+2);
        i = str.indexOf("&");
        if(i>=0) str = str.substring(0,i);
        else str = str.trim();
        return str;
    } // ----------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the activity; returning false still lets the key fall
        // through to default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) finish();
        return false;
    }

    /**
     * Blocking download; Android rejects network calls on the main thread, so this must run on a
     * worker thread, and it returns null on IOException or undecodable data.
     */
    public Bitmap returnBitMap(String url) {
        Bitmap bitmap = null;

        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e) { e.printStackTrace(); }

        return bitmap;
    }

/**
 * Returns either a String file path or the Integer drawable id for the placeholder, so callers
 * must check the type of the result.
 */
public Object loadImageUrl(boolean bl,String YWY_NAME,String tupian_update_time) {
    SharedPreferences getPreferences = getApplicationContext().getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
    String user_name = getPreferences.getString("user_name", "");
    String m_code = getPreferences.getString("code", "");
    if (m_code == null) m_code = "";
    // Codes longer than four characters become a path segment: "ABCDE" gives
    // ".../pic/ABCDE/YWY_PIC_<name>.jpg".
    if (m_code.length() > 4) m_code = m_code + "/";

    String urlStr =config.http_https+ config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + m_code + "YWY_PIC_" +YWY_NAME+".jpg";
    // 这里是获取文件名
    String m_tu_pian_path = getFilesDir().getAbsolutePath()+"/";

    String localfileNamae = "YWY_PIC_" +YWY_NAME+".jpg";
    File file = new File(m_tu_pian_path + localfileNamae);
    // A cached copy is reused only when its lastModified milliseconds exceed tupian_update_time; a
    // non-numeric time makes parseLong throw out of this method, since it is outside the try.
    if (file.isFile() && file.exists()) {
        // 本地图片比服务器更新时间新，则直接使用本地图片
        long ltime = file.lastModified();
        long l_server_time = Long.parseLong(tupian_update_time);
        if(l_server_time < ltime) {
            return m_tu_pian_path + localfileNamae;
        }
    }

    FileOutputStream fos = null;
    InputStream is = null;
    HttpURLConnection conn = null;

    try {
        URL url = new URL(urlStr);
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.connect();
        is = conn.getInputStream();

        // openFileOutput writes into the same files directory as m_tu_pian_path, so the returned
        // path names the file just written.
        fos = openFileOutput(localfileNamae, Context.MODE_PRIVATE);
        byte[] buffer = new byte[2048];
        int length = 0;
        while ((length = is.read(buffer)) >= 0) fos.write(buffer, 0, length);
        fos.flush();
        return m_tu_pian_path + localfileNamae;
    } catch (Exception e) {
        // Once the output file was opened, a failure deletes it so a partial image is not later
        // treated as a fresh cache.
        if (fos != null) file.delete();
    } finally {
        if (fos != null) try {
            fos.close();
        } catch (IOException e) {
        }
        if (is != null) try {
            is.close();
        } catch (IOException e) {
        }
        if (conn != null) conn.disconnect();
    }
    // Reached when the download fails: the built-in placeholder drawable is returned instead of a
    // path.
    return R.drawable.wuzhaop;
}



    /**
     * Copies orgbm into a mutable ARGB_8888 bitmap, draws drawBm centred on it and saves it as PNG
     * under drawPath; for 100x100 and 40x40 the offset is (30,30). The same path is returned even
     * when saving fails.
     */
    public Object getHCpic( Bitmap orgbm, Bitmap drawBm, String drawPath,int h,int w) {
        String m_tu_pian_path = getFilesDir().getAbsolutePath() + "/";
        File file =new File(m_tu_pian_path + drawPath);
        FileOutputStream fos = null;
        try {
            // 创建一个bitmap
            Bitmap newb = orgbm.copy(Bitmap.Config.ARGB_8888, true);
            // 将创建的图片作为画板
            Canvas cv = new Canvas(newb);
            // 在新bitmap中央绘制drawBm
            cv.drawBitmap(drawBm, (orgbm.getWidth() - drawBm.getWidth()) / 2, (orgbm.getHeight() - drawBm.getHeight()) / 2,null);
            cv.save();// 保存
            cv.restore();
            byte[] byteArray = Bitmap2Bytes(newb);

            fos = openFileOutput(drawPath, Context.MODE_PRIVATE);
            // The stream is flushed only when compression reports success.
            if (newb.compress(Bitmap.CompressFormat.PNG, 100, fos)) fos.flush();
            return m_tu_pian_path + drawPath;
        } catch (Exception e) { }
        finally { if (fos != null) try { fos.close(); } catch (IOException e) {} }
        return m_tu_pian_path + drawPath;
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the bytes.
     */
    private byte[] Bitmap2Bytes(Bitmap bitmap){
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
