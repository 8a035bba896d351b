/*
 * Shows a captured photo with a caption field and lets the user discard it, keep it locally for a
 * later upload, or upload it now. Discarding deletes both photo files, and keeping writes a row to
 * the local zzb_pic_table and returns CZ "1" to the caller. Uploading runs on worker threads: the
 * file bytes go out by HTTP POST, then a second POST registers the photo record. Each outcome
 * reaches zzb_Handler on the UI thread as a Message code, and the handler re-enables the buttons
 * and then finishes, either directly or through an alert. upload_pic_file is a raw-socket way of
 * sending the bytes that ends in the same two reporting methods, and the shared fields fname2,
 * dir_code, pic_sm, code and user_name are read and in places rewritten by these threads.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Upload_zp_Activity extends Activity {
    /**
     * Built in onCreate on the UI thread, so messages sent from the upload threads are handled
     * there; message.what picks the outcome, where 0, 1 and 4 count as uploaded and 2 and 3 as
     * failed.
     */
    private Handler zzb_Handler;
    private Button saveBtn, cancelBtn, submitBtn;
    private TextView txtView;
    private EditText editText1;
    private Bitmap bm;
    private ProgressDialog pBar;
    private ImageView jpgView;
    private String fname1, fname2, CZ;
    private String P_SAVE;//P_SAVE:0=不能以后再传
    private String dir_code;
    private WebView webview;
    private Handler handler = new Handler();
    /**
     * Progress marker of upload_pic_file, set back to 1 at the start of each run; only a value of
     * 7 or more leads on to the record registration.
     */
    private int upload_step =0;
    private String Msession = "";
    private String user_name = "";
    private String code = "";
    private String fname = "";
    private String dz = "";
    private String pic_sm = "";
    private String kh_code;
    private int BMP_h = 0;
    /**
     * Passed to setCanceledOnTouchOutside of the progress and alert dialogs; while it is false, a
     * tap outside a dialog does not dismiss it.
     */
    boolean dlg_flag = false;

    // SQL字符串中的单引号转义
    private static String sqlEscape(String s) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Hara
        // becomes O''Hara; null stays null, which string concatenation then writes as the text
        // null.
        return s == null ? null : s.replace("'", "''");
    }

    // 表单参数值编码
    private static String formEncode(String s) {
        // String.valueOf turns a null argument into the text "null", so a missing field is sent as
        // that word rather than as an empty value; if encoding throws, the raw text is returned
        // instead.
        String v = String.valueOf(s);
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.upload_zp);

        config.err_program = "Upload_zp_Activity.java";

        // Pads the content view by the system bar insets so the layout is not drawn under the
        // status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Login values are read from the shared settings, and any missing key becomes an empty
        // string.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "SETTING_PREF", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        user_name = prefs.getString("user_name", "");
        code = prefs.getString("code", "");
        Msession = prefs.getString("Msession", "");

        Bundle extras1 = getIntent().getExtras();
        //获取跳转传过来的值
        dz = getIntent().getStringExtra("dz");
        pic_sm = getIntent().getStringExtra("pic_sm");
        fname1 = extras1.getString("fname1");
        fname2 = extras1.getString("fname2");
        kh_code = extras1.getString("kh_code");
        // kh_code and P_SAVE default to empty strings so the later equals call and the SQL and
        // form building never receive null for them.
        if (kh_code == null) {
            kh_code = "";
        }
        CZ = extras1.getString("CZ");
        P_SAVE = extras1.getString("P_SAVE");
        if (P_SAVE == null) {
            P_SAVE = "";
        }
        // getInt yields 0 when the extra is absent.
        BMP_h = extras1.getInt("BMP_h");

        dir_code = extras1.getString("dir_code");

        editText1 = (EditText) findViewById(R.id.pic_shuoming);

        pBar = new ProgressDialog(this);
        pBar.setTitle("正在上传照片");
        pBar.setMessage("请稍候...");


        // 上传结果处理
        zzb_Handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                try {
                    // Each outcome first closes the progress dialog and re-enables the three
                    // buttons that the submit click disabled.
                    pBar.cancel();  // 关闭等待框
                    setProgressBarIndeterminateVisibility(false);
                } catch (Exception exx1) {
                }

                cancelBtn.setEnabled(true);
                saveBtn.setEnabled(true);
                submitBtn.setEnabled(true);

                final String bare_name;
                String filename2;
                filename2 = fname2;
                // Reduces the stored path to its file name, e.g. /sdcard/x/p1.jpg gives p1.jpg;
                // that bare name is what the caller receives.
                int i = filename2.lastIndexOf("/");
                if (i >= 0) {
                    filename2 = filename2.substring(i + 1);
                }
                bare_name = filename2;
                // Codes 0, 1 and 4 all save the bare name under Camera_pic_name and return it with
                // CZ "2" before finishing; they differ only in the toast text.
                if (msg.what == 0) {
                    getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().putString("Camera_pic_name", bare_name).commit();
                    Toast.makeText(getApplicationContext(), "成功更新照片记录。", Toast.LENGTH_LONG).show();
                    Intent data = new Intent();
                    data.putExtra("PIC_FILE_NAME", bare_name);
                    data.putExtra("CZ", "2");
                    setResult(RESULT_OK, data);
                    finish();

                } else if (msg.what == 1) {
                    getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().putString("Camera_pic_name", bare_name).commit();
                    Toast.makeText(getApplicationContext(), "成功上传", Toast.LENGTH_LONG).show();
                    Intent data = new Intent();
                    data.putExtra("PIC_FILE_NAME", bare_name);
                    data.putExtra("CZ", "2");
                    setResult(RESULT_OK, data);
                    finish();
                } else if (msg.what == 2) {
                    try {
                        showAlert("照片上传失败，请稍后再试\n如因网络问题导致上传失败，可暂存在 手机中，等到网络好的时候，再上传。\n\n网络不佳、或手机运行不稳定，会引起此类问题，如以前基本正常，但近期突然较为频繁的出现这个问题，可清理一下手机。");
                    } catch (Exception ee) {
                    }
                } else if (msg.what == 3) {
                    try {
                        showAlert("照片上传失败，检查网络后再试\n如因网络问题导致上传失败，可暂存在 手机中，等到网络好的时候，再上传。\n\n网络不佳、或手机运行不稳定，会引起此类问题，如以前基本正常，但近期突然较为频繁的出现这个问题，可清理一下手机。");
                    } catch (Exception ee) {
                    }
                } else if (msg.what == 4) {
                    getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().putString("Camera_pic_name", bare_name).commit();
                    Toast.makeText(getApplicationContext(), "照片上传成功，但记录更新失败", Toast.LENGTH_LONG).show();
                    Intent data = new Intent();
                    data.putExtra("PIC_FILE_NAME", bare_name);
                    data.putExtra("CZ", "2");
                    setResult(RESULT_OK, data);
                    finish();
                }
                return true;
            }
        });


        jpgView = (ImageView) findViewById(R.id.photo);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        // inSampleSize 1 decodes the photo at full resolution; the bitmap is recycled in
        // onDestroy.
        bm = BitmapFactory.decodeFile(fname2, opt);
        jpgView.setImageBitmap(bm);

        // set btn listener
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        saveBtn = (Button) findViewById(R.id.btn_later_save);
        submitBtn = (Button) findViewById(R.id.btn_save);

        // Keeping the photo for later is blocked when P_SAVE is "0".
        if (P_SAVE.equals("0")) {
            saveBtn.setEnabled(false);
        }

        // 取消 within cancel button listener
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both photo files are deleted and Camera_pic_name is cleared; finishing
                    // without setResult leaves the caller with RESULT_CANCELED.
                    File temp = new File(fname1);
                    if (temp.exists()) {
                        temp.delete();
                    }

                    File temp2 = new File(fname2);
                    if (temp2.exists()) {
                        temp2.delete();
                    }
                } catch (Exception e) {

                }
                getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().putString("Camera_pic_name", "").commit();
                finish();
            }
        });

//模块：照片暂存处理处理
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fname3;
                fname3 = fname2;
                int i = fname3.lastIndexOf("/");
                if (i >= 0) {
                    fname3 = fname3.substring(i + 1);
                }
                // fname2 is overwritten with the bare name, so from here on every reader of fname2
                // gets the name without its directory.
                fname2 = fname3;
                String text1;
                text1 = editText1.getText().toString();
                try {
                    String whereClause;
                    DBHelper dbHelper = new DBHelper(Upload_zp_Activity.this);

                    // Any existing row for this file name is deleted first, so keeping the same
                    // photo twice leaves a single row.
                    whereClause = "select zt,dz,pic_sm from zzb_pic_table where file_name='" + sqlEscape(fname2) + "'";
                    Cursor cursor = dbHelper.query(whereClause);
                    if (cursor != null) {
                        //第一步：判断照片记录是否存在
                        if (cursor.getCount() > 0) {
                            whereClause = "delete from zzb_pic_table where file_name='" + sqlEscape(fname2) + "'";
                            dbHelper.execSQL(whereClause);
                        }
                        cursor.close();
                    }
                    //第二步：保存照片上传信息到数据库
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
                    Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
                    String   now_str   =   formatter.format(curDate);

                    // zt is stored as '1'; cxy_name, lo and la get fixed literal text
                    // rather than real values.
                    whereClause = "Insert into zzb_pic_table(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm) values('" + sqlEscape(fname2) + "','"+sqlEscape(user_name)+"','"+sqlEscape(kh_code)+"','cxy_name','1','"+sqlEscape(editText1.getText().toString())+"','lo','la','"+now_str+"','"+BMP_h+"','"+sqlEscape(dz)+"','"+sqlEscape(pic_sm)+"')";

                    dbHelper.execSQL(whereClause);
                    dbHelper.close();
                } catch (Exception ee) {
                    //第三步：发生错误，表不存在时建表（保留已暂存的照片记录）
                    DBHelper dbHelper = new DBHelper(Upload_zp_Activity.this);
                    String create_tb_sql = "create table if not exists zzb_pic_table (_id integer primary key autoincrement,"
                            + "ywy_name text,zd_name text,cxy_name text,file_name text,"
                            + "zt text,bz_msg text,lo text,la text,dz text,pic_sm text,rq text,"
                            + "BMP_H text"
                            + ")";
                    dbHelper.execSQL(create_tb_sql);

SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
String   now_str   =   formatter.format(curDate);
String whereClause = "Insert into zzb_pic_table(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm) values('" + sqlEscape(fname2) + "','"+sqlEscape(user_name)+"','"+sqlEscape(kh_code)+"','cxy_name','1','"+sqlEscape(editText1.getText().toString())+"','lo','la','"+now_str+"','"+BMP_h+"','"+sqlEscape(dz)+"','"+sqlEscape(pic_sm)+"')";
                    dbHelper.execSQL(whereClause);

                    dbHelper.close();
                    Toast.makeText(getApplicationContext(), "本照片暂存", Toast.LENGTH_LONG).show();
                }
                // The bare name goes to Camera_pic_name and back to the caller with CZ "1"; the
                // notice dialog then finishes the activity whichever of its buttons is pressed.
                getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().putString("Camera_pic_name", fname2).commit();

                Intent data = new Intent();
                data.putExtra("PIC_FILE_NAME", fname2);
                data.putExtra("CZ", "1");
                setResult(RESULT_OK, data);
                showAlert2("●照片是评估您工作的重要依据；\n" +
                        "●本功能仅用于网络不通时暂存照片；\n" +
                        "●暂存而未上传的照片，相当于未拍摄；\n" +
                        "●照片缺失，可能导致本次提报无效；\n" +
                        "●待网络恢复后，请及时点击“主菜单->待传资料”上传暂存照片！");
            }
        });

        // 上传 within submit button
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three buttons stay disabled until zzb_Handler receives an outcome, so a
                // second upload cannot start in the meantime.
                cancelBtn.setEnabled(false);
                saveBtn.setEnabled(false);
                submitBtn.setEnabled(false);
                pBar.setCanceledOnTouchOutside(dlg_flag);
                pBar.show();

                String text1;
                text1 = editText1.getText().toString();
                if (text1 == null) {
                    text1 = "";
                }
                int fieldLen = text1.length();

                setProgressBarIndeterminateVisibility(true);
                // uploadFile returns at once, and the result arrives later through zzb_Handler.
                uploadFile(fname2);
            }
        });
    }

    /**
     * Raw socket upload protocol: send the target name, then the length, then a fixed note, then
     * the file bytes. Each header step waits for one reply read before the next. Only upload_step
     * reaching 7 counts as success.
     */
    private int upload_pic_file(String filePath) {
        new Thread() {
            public void run() {

                // dir_code falls back to code when it is shorter than three characters, but the
                // later check overwrites it with code whenever code is not null.
                if (dir_code == null) {
                    dir_code = "";
                }
                if (dir_code.length() < 3) {
                    dir_code = code;
                }

                Socket sfd = null;
                OutputStream os = null;
                InputStream is = null;
                DataOutputStream dos = null;   //对流的封装 字符流输出
                DataInputStream dis = null;
                FileInputStream fis = null;

                try {
                    upload_step=1;
                    String ip = config.PIC_SERVER;
                    int sf_port = 11007;
                    // Only the host part of PIC_SERVER is used, e.g. host:8080 becomes host, and
                    // the fixed port takes the place of 8080.
                    int x1 = ip.indexOf(":");
                    if (x1 > 0) {
                        ip = ip.substring(0, x1);
                    }
                    sfd = new Socket(ip, sf_port);//创建新的Socket对象用来连接服务器

                    // Each blocking read gives up after 20 seconds; the exception skips to cleanup
                    // with upload_step below 7.
                    sfd.setSoTimeout(20000);
                    os = sfd.getOutputStream();
                    dos = new DataOutputStream(os);
                    is = sfd.getInputStream();
                    dis = new DataInputStream(is);

                    upload_step=2;
                    File file = new File(fname2);
                    upload_step++;//3

                    fname = file.getName();
                    upload_step=3;
                    int filelen = (int) file.length();
                    fis = new FileInputStream(file);
                    byte[] tmp = new byte[2048];
                    int nn;

                    // A non-empty prefix gets a trailing colon, so code A1 and file p1.jpg are
                    // sent as A1:p1.jpg.
                    if(code != null){
                        dir_code = code;
                    }
                    if(dir_code.length()>0){
                        dir_code += ":";
                    }

                    // Names starting with DLS_ are sent without a prefix; clearing the shared
                    // fields code and user_name also affects later requests in this activity, and
                    // makeEntity then sends an empty dir_code.
                    if(fname.startsWith("DLS_")){
                        dir_code = "";
                        code = "";
                        user_name = "";
                    }

                    // Each header write is followed by one read that takes the server's
                    // acknowledgement, whatever its content, before the next step.
                    dos.write((dir_code+fname).getBytes());
                    dos.flush();
                    dis.read(tmp);
                    dos.write(("" + filelen).getBytes());
                    dos.flush();
                    dis.read(tmp);
                    upload_step=4;
                    dos.write(("shuoming").getBytes());
                    dos.flush();
                    dis.read(tmp);

                    upload_step=5;
                    // The file is streamed in chunks of up to 2048 bytes, with a flush after each.
                    while ((nn= fis.read(tmp)) != -1) {
                        dos.write(tmp, 0, nn);
                        dos.flush();

                    }

                    upload_step=6;
                    nn = dis.read(tmp);
                    // The server echoes the byte count it received. If the read hits end of stream
                    // (nn = -1) or the text is not a number, an exception leaves upload_step at 6.
                    String t = (new String(tmp, 0, nn)).trim();
                    if (t == null) {
                        t = "0";
                    }

                    // 服务器返回的长度与文件长度一致才算成功
                    int tlen = Integer.parseInt(t);
                    if (tlen == filelen) {
                        upload_step=7;
                    }

                } catch (Exception ee) {
                }
                try {    // 关闭sock索引口

                    if (sfd != null) {
                        sfd.close();
                    }
                } catch (Exception e2) {
                }

                try {    // 关闭dis索引口
                    if (dis != null) {
                        dis.close();
                    }
                } catch (Exception e2) {
                }
                try {    // 关闭dos索引口
                    if (dos != null) {
                        dos.close();
                    }
                } catch (Exception e2) {
                }

                try {    // 关闭fis索引口
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e2) {
                }


                // Only a matching echoed length reaches the record registration; any earlier
                // failure reports code 3 through err_send_pic.
                if (upload_step >= 7) {
                    zq_send_pic();
                } else {
                    err_send_pic();
                }

            }
        }.start();
        // This returns as soon as the thread starts, so the value is whatever upload_step held at that
        // moment, not this upload's outcome.
        return upload_step;
    }

    /**
     * Registers the uploaded photo with the app server on a new thread: the bare file name goes in
     * the query string and makeEntity builds the form body. A reply starting with ok: gives code
     * 0, while an exception from httpPOST gives code 3.
     */
    void zq_send_pic() {
        new Thread() {
            public void run() {

                    String filename2 = fname2;
                    Message message = new Message();
                    int i = filename2.lastIndexOf("/");
                    if (i >= 0) {
                        filename2 = filename2.substring(i + 1);
                    }
                    String text1;
                    text1 = editText1.getText().toString();
                    String url = config.http_https + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?" +
                            "PIC_NAME=" + filename2 ;
                    String postBody = makeEntity();
                    try{
                        String rstr = config.httpPOST(url,postBody);

                        // If rstr is null or not "ok:", message.what is 4, which finishes
                        // with the record-update-failed toast.
                        message.what = 4;
                        if(rstr!=null){
                            if(rstr.startsWith("ok:")) {
                                message.what = 0;
                            }else{
                                message.what = 4;
                            }

                        }

                    }catch(Exception ee){
                        message.what = 3;

                    }
                    zzb_Handler.sendMessage(message);

            }
        }.start();
    }

    /**
     * Builds the form body with each text value URL-encoded; TYPE is sent empty and BMP_h as a
     * plain number. A non-empty caption replaces the shared pic_sm field, so typed text wins over
     * the value passed in. Example: caption a b and an empty dz give
     * CZ=PHOTO_INSERT&TYPE=&SHUOMING=a+b&dz=&...
     */
    private String makeEntity(){

        String text1;
        text1 = editText1.getText().toString();
        if(text1.length()>0){pic_sm=text1;}
        String url1 = "CZ=PHOTO_INSERT&TYPE=" + "&SHUOMING=" + formEncode(pic_sm);
        url1 += "&dz=" + formEncode(dz);
        url1 += "&kh_code=" + formEncode(kh_code);
        url1 += "&BMP_h=" + BMP_h;
        url1 += "&dir_code=" + formEncode(dir_code);
        url1 += "&Msession=" + formEncode(Msession);
        return url1;
    }

    /**
     * Reports failure code 3 and may be called from any thread, because zzb_Handler delivers the
     * message on the UI thread.
     */
    void err_send_pic() {
        Message message = new Message();
        message.what = 3;
        zzb_Handler.sendMessage(message);
    }
    // 提示框
    private void showAlert(String msg) {
        // A non-cancelable alert whose only button finishes the activity; it is used for the
        // failure codes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                Upload_zp_Activity.this.finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(dlg_flag);
        alert.show();
    }

    //模块--照片暂存方面
    private void showAlert2(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) means the back key cannot dismiss the notice, so one of its two
        // buttons must be pressed.
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        //点确定返回
                        Upload_zp_Activity.this.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //点取消返回
                        Upload_zp_Activity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(dlg_flag);
        alert.show();
        //运行后弹窗点确定或取消都返回上级
    }

    @Override
    protected Dialog onCreateDialog(int id /*dialog id*/) {
        // Returns the same non-cancelable, indeterminate upload dialog for every id.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("上传照片");
        dialog.setIndeterminate(true);
        dialog.setMessage("正在上传，请稍侯！");
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void onDestroy() {

        // Each cleanup step sits in its own try, so a failure closing the dialog does not skip
        // recycling the bitmap.
        try {
            pBar.cancel();  // 关闭等待框
            setProgressBarIndeterminateVisibility(false);
        } catch (Exception exx1) {
        }
        try {
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        } catch (Exception ee) {
        }
        super.onDestroy();
    }

    // 通过HTTP上传照片文件，成功后登记照片记录
    private String uploadFile(final String pathName) {
        // Sends the photo by HTTP POST on a worker thread: a length-prefixed header naming the
        // file, then the raw bytes, with no multipart framing. The whole reply, with its lines
        // joined without separators, must equal ok: exactly; then zq_send_pic registers the
        // record, and otherwise code 3 is reported.
        new Thread() {
            public void run() {

                Context ctx = getApplicationContext();
                SharedPreferences prefs = ctx.getSharedPreferences(
                        "SETTING_PREF", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                // Login values are read again from preferences here; the local Msession shadows
                // the field, while makeEntity still uses the field.
                String m_name = prefs.getString("user_name", "");
                String ecode = prefs.getString("code", "");
                String ko = "and-";
                String Msession = prefs.getString("Msession", "");
                try {

                    String fname2_sh = fname2;
                    int i = fname2_sh.lastIndexOf("/");
                    if (i >= 0) {
                        fname2_sh = fname2_sh.substring(i + 1);
                    }

                    URL url=new URL(config.http_https + "pics.example/zdt/pic_upload.jsp");
                    HttpURLConnection conn= (HttpURLConnection)url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");

                    // The header is the length of attr_v, padded to three characters, followed by
                    // the value: ecode A1 and name p1.jpg give and-A1:p1.jpg, 12 characters, sent
                    // as "12 and-A1:p1.jpg". A length under 10 gets two spaces, and at 100 or more
                    // no header is written.
                    String attr_v=ko+ecode+":"+fname2_sh;
                    int attr_len = attr_v.length();
                    String attr="";
                    conn.connect();
                    DataOutputStream ds= new DataOutputStream(conn.getOutputStream());
                    if(attr_len>0 && attr_len < 10 )
                    {
                        attr +=(attr_len +"  "+attr_v) ;

                    }else if(attr_len>9 && attr_len< 100)
                    {
                        attr +=(attr_len+" "+attr_v);
                    }
                     ds.write(attr.toString().getBytes());


                    //-----------------------------------------------------
                    File file=new File(fname2);
                    DataInputStream fis=new DataInputStream(new FileInputStream(file));
                    int bufferSize = 2048;
                    byte[] buffer = new byte[bufferSize];
                    int length = -1;
                    try {
                    while((length = fis.read(buffer))!=-1)
                    {
                        //将要上传的文件写入到流中
                        ds.write(buffer,0,length);
                    }
                    } finally {
                    fis.close();
                    }
                    ds.flush();
                    ds.close();

                    BufferedReader bufs= new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                    String lines;
                    StringBuffer sb=new StringBuffer();
                    while(( lines = bufs.readLine())!=null)
                    {
                        sb.append(lines );
                    }
                    bufs.close();
                    conn.disconnect();

                    Message message = new Message();
                    // The reply is compared as a whole, so a body with extra text or spaces counts
                    // as a failure.
                    if("ok:".equals(sb.toString())){
                        zq_send_pic();
                    }else
                    {
                        err_send_pic();
                    }
                    return;
                } catch (Exception e) {
				}
				// Reached only after an exception, since both normal branches return above.
				Message message = new Message();
				message.what = 3;
				zzb_Handler.sendMessage(message);

			}
		}.start();

		// Returns an empty string at once; the upload outcome is known only through zzb_Handler.
		return "";
	}


}
