/*
 * Lists the people returned by the server for a person name and a date range, showing each one's
 * visited count, total count and visit rate, and lets a tapped row either be chosen or drill down
 * to that person's own list. onCreate reads the intent extras and builds a main-thread Handler,
 * then get_addItem runs the HTTP request on a worker thread, stores the reply in the shared field
 * result and posts a message code. The Handler then calls addItem, which splits the reply into
 * lines and uses get_zd to read "&KEY=value" fields into adapter rows. The remaining methods
 * download and cache pictures and draw a centered watermark onto a bitmap.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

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

// ListView组件
public class ListView_wdxj_tj_kh_zfl_Activity extends Activity {

    private SimpleAdapter listItemAdapter; // 从ArrayList到ListView的映射
    private int iiii = 0;
    private int ceng = 1;
    private ListView list;
    private int dqdq_no=0; //当前的
    /**
     * Rows of the list, one map per person; null until the first successful addItem, and the click
     * handler reads NAME and NAME_S back from it by position.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private Handler zzb_Handler;
    /**
     * Network error text loaded in onCreate and shown when the request throws (message code 3).
     */
    String err_msg = "";
    /**
     * Written by the worker thread before it posts its message and read on the UI thread by the
     * Handler and addItem.
     */
    String result = "";
    private TextView msg_alert;

    private String caozuo_flag = ""; //操作标志
    /**
     * Date range sent to the server as the QSRQ and ZZRQ query parameters.
     */
    String QSRQ="",ZZRQ = "";
    /**
     * Person whose list is requested; a row click overwrites it so that the neutral dialog button
     * re-queries for the clicked person.
     */
    private String YWY_NAME = "",m_NAME_S="";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        /*********
         * 浮动进度条
         *******************************/
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws; progress is
        // shown through the title-bar indeterminate spinner.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // process title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tdgl_listview_activity);

        config.err_program="ListView_wdxj_tj_kh_zfl_Activity.java";
        View contentView = findViewById(android.R.id.content);
        // Pads the root view by the system bar insets so the list is not drawn under the status or
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // 标题按钮事件---------------------------------
        Button left_btn = (Button) findViewById(R.id.title_left);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标题按钮事件---------------------------------
        Button center_btn = (Button) findViewById(R.id.title_center);
        center_btn.setText("选择人");

        // 标题按钮事件---------------------------------
        Button right_btn = (Button) findViewById(R.id.title_right);
        right_btn.setVisibility(View.GONE);

        caozuo_flag=	 getIntent().getStringExtra("form");
        QSRQ=  getIntent().getStringExtra("QSRQ");
        ZZRQ=  getIntent().getStringExtra("ZZRQ");

        this.setTitle("选择人");
        // A missing extra gives null, and it is replaced with an empty string so it can be
        // URL-encoded.
        YWY_NAME = getIntent().getStringExtra("p_name");
        if (YWY_NAME == null) {
            YWY_NAME = "";
        }
        msg_alert = (TextView) this.findViewById(R.id.msg_alert);
        err_msg = getString(R.string.net_err).toString();
        // ///////// 浮动进度条
        ProgressBar pb = (ProgressBar) findViewById(R.id.pb);
        // The layout's own ProgressBar stays hidden; get_addItem and the Handler switch the window
        // spinner instead.
        pb.setVisibility(View.GONE);

        // 事件处理-------------------------------------

        zzb_Handler = new Handler(msg -> {
            if (msg.what == 1) {
                addItem();
            } else if (msg.what == 2) {
                try {
                    // 错误
                    showAlert(result);
                } catch (Exception e) {
                }
            } else if (msg.what == 3) {
                try {
                    // //跳出错误提示：
                    showAlert(err_msg);
                } catch (Exception e) {
                }
            }
            // The spinner is cleared for every message code, so each request started by
            // get_addItem ends with it hidden.
            ListView_wdxj_tj_kh_zfl_Activity.this.setProgressBarIndeterminateVisibility(false);
            return true;
        });
        // First load uses the p_name extra; later loads come from the dialog's "列其下级" button.
        get_addItem();
    }

    /**
     * Removes rows from the end one at a time until the list is empty, telling the adapter after
     * each removal; it needs listItemAdapter to be set whenever listItem is not null.
     */
    private void deleteItem() {
        int count = this.listItem.size();
        while (count > 0) {
            this.listItem.remove(count - 1);
            listItemAdapter.notifyDataSetChanged();
            count = this.listItem.size();
        }
    }

    /*----------*/
    protected void get_addItem()
    {
        // Turned off again by the Handler once the worker thread posts its result.
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {

                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",
                        Activity.MODE_MULTI_PROCESS);
                String Msession = settings.getString("Msession", "");
                //----------------------
                String url_calling = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
                        + "/zdt/zzb_ml.jsp?Msession=" + Msession + "&CZ=LIST_WDXJ_TJ_KH_ZFL&P_NAME=" + Uri.encode(YWY_NAME) +
                		 "&QSRQ="+Uri.encode(QSRQ)+"&ZZRQ="+Uri.encode(ZZRQ);
                Message msg = new Message();
                try {

                    // The body is empty, and all parameters travel in the query string.
                    result = config.httpPOST(url_calling, "");
                    if (result.startsWith("ok:")) {// 加入List

                        msg.what = 1;
                    } else { //
                        msg.what = 2;
                    }

                } catch (Exception e) {
                    msg.what = 3;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }


    /*数据向listview的适配器中添加*/
    private void addItem() {
        // Clears the old rows before a reload, so drilling down replaces the list instead of
        // adding to it.
        if (listItem != null) { //如果不为空列表先删除，再加记录
            deleteItem();
        }
        try {
            if (result == null) {
                result = "";
            }
            if (result.startsWith("ok:") == false) {
                try {
                    showAlert(result);
                } catch (Exception e) {
                }

                return;
            }

            get_zd(result, "rb_count");

            // ///------------定义 listview
            StringTokenizer fz = new StringTokenizer(result, "\n");

            list = (ListView) findViewById(R.id.ListView01);
            listItem = new ArrayList<HashMap<String, Object>>();

            String NAME = "";
            String NAME_S="";
            String NICHENG = "";
            String PHONE = "";
            String KHSL = "";
            String USER_LB = "";
            String ZF_CS="";
            String ZF_KHS="";

            int iii = 0;
            while (fz.hasMoreTokens()) {

                String values = fz.nextToken();
                if (values.indexOf("&NAME=") < 0) {
                    continue;
                }
                //-------
                NAME = get_zd(values, "NAME");
                NAME_S = get_zd(values, "NAME_S");
                NICHENG = get_zd(values, "NICHENG");
                USER_LB = get_zd(values, "USER_LB");
                PHONE = get_zd(values, "PHONE");
                KHSL = get_zd(values, "KHSL");
                ZF_CS=get_zd(values, "ZF_CS");
                ZF_KHS=get_zd(values, "ZF_KHS");

                // A null or non-numeric KHSL makes parseInt throw, and the count stays 0; ZF_KHS
                // below is handled the same way.
                int khsl=0;
                try {
                    khsl=Integer.parseInt(KHSL);
                }
                catch(Exception E2)
                {

                }

                int zfs_khs=0;
                try {
                    zfs_khs=Integer.parseInt(ZF_KHS);
                }
                catch(Exception E2)
                {

                }

                // 走访率，保留两位小数
                String zlls_str="";
                // Skipping a zero total avoids division by zero and leaves the rate empty.
                // Example: 1 visited of 3 gives 10000/3 = 3333.33, cut to 3333, then 33.33, shown
                // as "33.33%". The value is truncated, not rounded, and 50 of 100 prints as
                // "50.0%".
                if(khsl>0)
                {
                    zlls_str=(int) (zfs_khs * 10000.0 / khsl) / 100.0+"%";
                }
                //----------------------------------------------------------
                //----------------------------------------------------------
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("NAME", NAME);
                map.put("USER_LB", USER_LB);
                map.put("NAME_S", NAME_S);
                map.put("PHONE", PHONE);
                map.put("NICHENG", NICHENG);
                map.put("TB_COUNT", "已走访数：" + ZF_KHS);
                map.put("KH_COUNT", "总数：" + KHSL + "    走访率："+ zlls_str);


                // One-based serial number, counted only over lines that became rows.
                iii++;
                map.put("ywy_name", iii + " - " + USER_LB + " - " + NAME_S + " - " + NICHENG);
                map.put("XH", iii + "");

                map.put("tm_code", "");
                map.put("CODE", NAME);
                //-------------------------------------------------------------------------
                listItem.add(map);

            }
            //------------------------------------------------------ //生成适配器的Item和动态数组对应的元素
            if (iii<=0)
            {
                showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.backend.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");

            }
            // Only four keys are bound to views; NAME, NAME_S and the other entries stay in each
            // map for the click handler.
            listItemAdapter = new SimpleAdapter(this, listItem, // 数据源
                    R.layout.ywy_bf_listview_item, // ListItem的XML实现

                    // 动态数组与ImageItem对应的子项
                    new String[]{ "ywy_name","TB_COUNT","KH_COUNT","PHONE"},
                    // ImageItem的XML文
                    new int[]{ R.id.ywy_name,R.id.tb_count,R.id.kh_count,R.id.phone});

            list.setAdapter(listItemAdapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    // Saving NAME here is what makes the next get_addItem list the clicked
                    // person's subordinates.
                    YWY_NAME= listItem.get(position).get("NAME").toString();
                    m_NAME_S= listItem.get(position).get("NAME_S").toString();

                    //*************** 弹出对话框
                    AlertDialog.Builder myDialog =
                            new AlertDialog.Builder(ListView_wdxj_tj_kh_zfl_Activity.this);
                    //---------------------------------
                    myDialog.setTitle("请选择");
                    myDialog.setMessage("：" + m_NAME_S );

                    // Choosing only shows a fixed toast; nothing is returned to the caller and the
                    // screen stays open.
                    myDialog.setPositiveButton("就选此人", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(ListView_wdxj_tj_kh_zfl_Activity.this, ".baidu.list_kh_zfcs_Overlay", Toast.LENGTH_SHORT).show();
                        }

                    });

                    myDialog.setNeutralButton("列其下级", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Reloads with the YWY_NAME just set from the tapped row, keeping the
                            // original dates.
                            get_addItem();

                        }

                    });

                    myDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    //----------- 显示对话框
                    AlertDialog dialog = myDialog.create();
                    dialog.show();
                    //----------------弹出对话框 结束---------------

                }
            });



        } catch (Exception e) {
            try {
                // Any exception while building the list is shown in a dialog rather than ending
                // the activity.
                showAlert("***" + e + "***222");
            } catch (Exception e2) {
            }
        }

    }

    /*alert方法*/
    public void showAlert(String msg) {
        // The dialog cannot be cancelled, so the user must press "确定" to close it.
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


    // get_zd方法：取字段值
    public String get_zd(String values, String zd_name) {
        String rest = "";
        int pos = 0;
        String t_str = "";
        pos = values.indexOf("&" + zd_name + "=");
        if (pos >= 0) {
            rest = values.substring(pos + zd_name.length() + 2);
            pos = rest.indexOf("&");
            if (pos >= 0) {
                t_str = rest.substring(0, pos);
            } else {
                t_str = rest.trim();
            }

            return t_str;
        } else {
            return null;
        }

    }

    /*按键响应*/
    // (设置)响应函数:-----------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen on the first press only, ignoring key repeats; returning false
        // still leaves the event to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;

    }

    /*由URL得到图片*/
    public Bitmap returnBitMap(String url) {
        URL myFileUrl;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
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

    //加下载pic：---------------------------

    /*更新账户图片*/
    public Object loadImageUrl(boolean subdir, String ywpic, String ima_date) {

        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",
                Activity.MODE_MULTI_PROCESS);

        String u_name = settings.getString("user_name", "");

        String CODE = settings.getString("code", "");
        if (CODE == null) {
            CODE = "";
        }
        // Codes longer than four characters become a subfolder in the picture URL.
        if (CODE.length() > 4) {
            CODE = CODE + "/";
        }
        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
                + "/zzb/" + "pic/" + CODE + "YWY_PIC_" + ywpic + "" + ".jpg";

        String mSavePath = getFilesDir().getAbsolutePath() + "/";
        String fileName = "YWY_PIC_" + ywpic + "" + ".jpg";
        Integer wuzhaop = R.drawable.wuzhaop;
        File fileSave = new File(mSavePath + fileName);
        long fileTime = fileSave.lastModified();

        // 本地文件比服务器的新时直接使用本地文件
        if (fileSave.isFile() && fileSave.exists()
                && (Long.parseLong(ima_date) < fileTime)) {
            return (mSavePath + fileName);
        }
        FileOutputStream output = null;
        InputStream is = null;

        HttpURLConnection conn = null;
        try {
            URL myFileUrl;

            myFileUrl = new URL(url);

            conn = (HttpURLConnection) myFileUrl.openConnection();

            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            // openFileOutput writes into getFilesDir(), the same folder as mSavePath, so the
            // returned path points at this file.
            output = this.openFileOutput(fileName, MODE_PRIVATE);
            byte[] buff = new byte[2048];
            // Copies in 2048-byte chunks until read returns -1 at end of stream.
            while (true) {
                int c = is.read(buff);
                if (c < 0) {
                    break;
                }
                output.write(buff, 0, c);
            }
            output.flush();
            return (mSavePath + fileName);

        } catch (Exception e) {

            // Any failure in connecting, reading or writing falls back to the placeholder drawable
            // id.
            return wuzhaop;
        } finally {
            // Each resource is closed in its own try, so a failed close does not skip the others.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ee) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ee) {
            }
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ee) {
            }
        }

    }

    /*得到加水印的合成图*/
    public Object getHCpic(Bitmap orgBm, Bitmap watermarkBm, String file_name,
                           int paddingLeft, int paddingTop) {

        // Writes the composed image into app storage as file_name and returns that path, even when
        // drawing or writing failed.
        String file_path = getFilesDir().getAbsolutePath() + "/";
        File file = new File(file_path + file_name);

        FileOutputStream fos = null;

        try {
            // A Canvas needs a mutable bitmap, so the source is copied as a mutable ARGB_8888
            // image.
            Bitmap bmp = orgBm.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bmp);


            //加水印
            //--------------------------

            canvas.drawBitmap(watermarkBm,
                    (orgBm.getWidth() - watermarkBm.getWidth()) / 2,
                    (orgBm.getHeight() - watermarkBm.getHeight()) / 2, null);
            canvas.save();
            canvas.restore();
            byte[] data = Bitmap2Bytes(bmp);
            fos = this.openFileOutput(file_name, MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            if (bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
            }

        } catch (Exception e) {
        }

        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
        }

        return (file_path + file_name);
    }

    /*转为字节数组*/
    private byte[] Bitmap2Bytes(Bitmap bm) {
        // Encodes the bitmap as PNG into memory and returns the bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


}
