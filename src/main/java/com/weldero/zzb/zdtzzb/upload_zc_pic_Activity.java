/*
 * Uploads the photos listed in the local zzb_pic_table and then reports each uploaded photo to a
 * second server page, which leads to the deletion of its row and file. onCreate reads the table
 * into parallel arrays and drops rows whose files are missing. It then starts uploadFile, which
 * launches one background thread per photo that posts the bytes over HTTP. Background threads
 * reach the UI through handler (dialogs, counters, row deletion) and through zzb_Handler (toasts),
 * and update_pic_list reads the per-file upload_zt flags set on success when the user quits. A
 * socket-based path, upload_pic_file, steps through the same arrays one file at a time using
 * send_xh.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/**
 * The upload queue is kept in parallel arrays indexed by a file's position in f_name, and that
 * same index selects the file's progress dialog in pBar and its success flag in upload_zt.
 */
public class upload_zc_pic_Activity extends Activity {
    private String fname;
    /**
     * Stored file names, taken relative to ZZB_PATH in the main path; after onCreate only the
     * names whose files exist are kept, so this array can be shorter than the others.
     */
    private String [] f_name;
    /**
     * Per-row values carried into the update_pic_list post; kh_name holds the zd_name column, and
     * bmp_h is "0" when the table has no BMP_H column.
     */
    private String [] dz,pic_sm,kh_name,bz_msg,bmp_h;
    private Button saveBtn;
    private Button exitBtn;
    private ImageView jpgView;
    private TextView txtView;
    private String show_msg="";
    private DBHelper dbhelper;
    private String uploadFile_picfile = "";
    /**
     * Created with the activity, so it is bound to the main looper; background threads post UI
     * work through it.
     */
    private Handler handler = new Handler();
    /**
     * Stage reached by the current socket upload: it is set to 1 at the start, reaches 6 after the
     * file is streamed, and becomes 7 only when the server echoes the exact byte count.
     */
    public int  rrrr=0;
    public int flag=0;
    /**
     * Success and failure counts shown in txtView; both only grow, and both are changed on the UI
     * thread.
     */
    public int cgsl=0,sbsl=0;
    /**
     * Row count read in onCreate before rows with missing files are dropped; it is the total shown
     * in the counter text and dialog titles.
     */
    public int zsl =0;
    /**
     * Sequence position advanced by set_bmp; the socket loop runs until it reaches the file count,
     * and err_send_pic uses send_xh-1 as the index of the file just tried.
     */
    private int send_xh =0;
    /**
     * File last prepared by set_bmp and read by the socket upload; it is null until the posted
     * runnable has run.
     */
    private File f = null;
    String f_name_msg="";
    /**
     * Passed to setCanceledOnTouchOutside on every dialog here; false means a touch outside does
     * not close them.
     */
    boolean dlg_flag=false;
    /**
     * Directory prefix prepended to stored file names; it is refreshed from config before most
     * uses.
     */
    String ZZB_PATH = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.later_upload_pic);
        config.err_program = "upload_zc_pic_Activity.java";
        // Pads the root content view by the system bar insets so the layout is not drawn under the
        // status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        getIntent().getExtras();


        jpgView = (ImageView)findViewById(R.id.photo);
        txtView = (TextView)findViewById(R.id.textView1);



        exitBtn = (Button) findViewById(R.id.btn_exit);
        exitBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                quit();
            }
        });


        ZZB_PATH = config.init_zzb_sd_card_filex();
        dbhelper = new DBHelper(this);
        Cursor c = null;

        try
        {
            // The select lists BMP_H. If that column is missing the query throws, and the catch
            // creates the table only when it is missing and reads the rows it holds without BMP_H.
            c = dbhelper.query("select _id,file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,BMP_H,lo,la,rq,dz,pic_sm from zzb_pic_table");

            // zsl counts every row, including the rows about to be deleted for missing files.
            int cnt =c.getCount();
            zsl = cnt;
            if ((c!= null) && (cnt > 0)){
                f_name = new String[cnt];
                bz_msg=new String[cnt];
                dz=new String[cnt];
                pic_sm=new String[cnt];
                bmp_h=new String[cnt];
                kh_name=new String[cnt];
                upload_zt =new int[cnt];
                pBar = new ProgressDialog[cnt];
                int i=0;
                for(i=0;i<f_name.length;i++) {
                    f_name[i]="";
                }
                // Rows whose file exists are packed to the front of the arrays, and f_i counts
                // them. f_name is then cut to those f_i names; the other arrays keep length cnt.
                int f_i=0;
                c.moveToFirst();
                for (i = 0; i < f_name.length; i++) {
                    // Columns are read by position in the select list: 1 file_name, 3 zd_name, 6
                    // bz_msg, 7 BMP_H, 11 dz, 12 pic_sm. With rows A (exists), B (missing), C
                    // (exists), B is written to slot 1 and then overwritten by C, so f_name ends
                    // as [A, C].
                    int _id=c.getInt(0);

                    String file_name=c.getString(1);
                    c.getString(2);
                    String zd_name =c.getString(3);
                    String bz_msg1=c.getString(6);
                    String dz1=c.getString(11);
                    String pic_sm1=c.getString(12);
                    f_name[f_i]=file_name;
                    kh_name[f_i]=zd_name;
                    upload_zt[f_i]=0;
                    bz_msg[f_i]=bz_msg1;
                    dz[f_i]=dz1;
                    pic_sm[f_i]=pic_sm1;
                    bmp_h[f_i]=c.getString(7);
                    c.moveToNext();

                    String file_n=ZZB_PATH + file_name;
                    File ff = new File(file_n);
                    // A row whose file is gone is deleted from the table at once and does not
                    // advance f_i.
                    if(!ff.exists())
                    {
                        dbhelper.execSQL("delete from zzb_pic_table where _id="+_id);
                    }
                    else {
                        f_i++;
                    }
                }

                // When none of the listed files exist, the whole table is cleared.
                if(f_i<=0) dbhelper.execSQL("delete from zzb_pic_table");
                f_name = java.util.Arrays.copyOf(f_name, f_i);

                // The upload threads work from the arrays filled above rather than from the
                // cursor, so the cursor can be closed after this.
                uploadFile();
                try {
                    c.close();
                } catch (Exception e1160) {
                }
            }
            else
            {
                try {
                    // With no rows, a modal alert is shown, and its button quits the activity.
                    showAlert("\u6ca1\u6709\u8981\u4e0a\u4f20\u7684\u7167\u7247\uff01");
                }
                catch (Exception e1100){}
            }
        }
        catch (Exception e){

            // Creates the table with its full column set if it does not exist; an existing table
            // that lacks BMP_H is left as it is.
            String sql_c="create table if not exists zzb_pic_table (_id integer primary key autoincrement,ywy_name text,zd_name text,cxy_name text,file_name text,zt text,bz_msg text,dz text,pic_sm text,lo text,la text,rq text,BMP_H text)";
            dbhelper.execSQL(sql_c);

            // BMP_H is left out of this select, so dz and pic_sm sit at positions 10 and 11 here.
            c = dbhelper.query("select _id,file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,dz,pic_sm from zzb_pic_table");
            int cnt =c.getCount();
            zsl = cnt;
            if ((c!= null) && (cnt > 0)){
                f_name = new String[cnt];
                bz_msg=new String[cnt];
                dz=new String[cnt];
                pic_sm=new String[cnt];
                bmp_h=new String[cnt];
                kh_name=new String[cnt];
                upload_zt =new int[cnt];
                pBar = new ProgressDialog[cnt];
                int i=0;
                for(i=0;i<f_name.length;i++) {
                    f_name[i]="";
                }
                int f_i=0;
                c.moveToFirst();
                for (i = 0; i < f_name.length; i++) {
                    String file_name=c.getString(1);
                    int _id=c.getInt(0);
                    c.getString(2);
                    String zd_name =c.getString(3);
                    String bz_msg1=c.getString(6);
                    String dz1=c.getString(10);
                    String pic_sm1=c.getString(11);
                    c.moveToNext();
                    f_name[f_i]=file_name;
                    kh_name[f_i]=zd_name;
                    upload_zt[f_i]=0;
                    bz_msg[f_i]=bz_msg1;
                    // No BMP_H value is available on this path, so "0" is posted for these rows.
                    bmp_h[f_i]="0";
                    dz[f_i]=dz1;
                    pic_sm[f_i]=pic_sm1;

                    // On this path the existence test uses the stored name alone, without the
                    // ZZB_PATH prefix.
                    File ff = new File(file_name);
                    if(!ff.exists())
                    {
                        dbhelper.execSQL("delete from zzb_pic_table where _id="+_id);
                    }
                    else {
                        f_i++;
                    }
                }

                if(f_i<=0) dbhelper.execSQL("delete from zzb_pic_table");
                f_name = java.util.Arrays.copyOf(f_name, f_i);
                uploadFile();

                try {
                    c.close();
                } catch (Exception e1160) {
                }
                try {
                    // Holds the calling thread for five seconds after the uploads are started.
                    Thread.sleep(5000);
                }
                catch(Exception e7){}
            }
            else
            {
                try {
                    showAlert("\u6ca1\u6709\u8981\u4e0a\u4f20\u7684\u7167\u7247\uff01");
                }
                catch (Exception e1100){}
            }

        }

        try {
            dbhelper.close();
        }
        catch (Exception e){
        }

        // Every message clears the title-bar progress indicator. A what of 1 toasts result and a
        // what of 11 toasts show_msg, both set by update_pic_list. Other codes, such as 0 and 3
        // from the upload threads, only clear the indicator.
        zzb_Handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                setProgressBarIndeterminateVisibility(false);
                if(msg.what == 1) Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                else if(msg.what == 11)
                {
                    Toast.makeText(getApplicationContext(), show_msg, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

	}

    private Handler zzb_Handler;
    private String result;

    /**
     * Success flag per file, set to 1 once zq_send_pic has run for that index; the array is sized
     * to the full row count.
     */
    private int[] upload_zt;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses take the same quit path as the exit button. Every key, back or not, is
        // reported as handled, so no key reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
            quit();
        }
        return true;
    }

    public void quit()
    {
        // Starts the report thread and then finishes at once; the thread keeps running after the
        // activity is finished and posts its results through zzb_Handler.
        update_pic_list();
        this.finish();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();

    }

    /**
     * Uploads the files in f_name one at a time over a raw socket to the host part of
     * config.PIC_SERVER on port 11007. It returns rrrr as it stands when the thread is started,
     * not the outcome of any upload.
     */
    private int upload_pic_file() {
        Thread thread = new Thread() {
            public void run() {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String username = settings.getString("user_name", "");
                String orican = settings.getString("code", "");
                if(orican==null) orican="";
                // When the code preference is non-empty it gets a trailing colon, so code "AB" and
                // file "x.jpg" are sent as "AB:x.jpg"; with an empty code only the name is sent.
                if(orican.length()>0) orican +=":";
                ZZB_PATH = config.init_zzb_sd_card_filex();
                send_xh=0;
                // send_xh is advanced by set_bmp on the UI thread
                while(send_xh<f_name.length) {
                    f = null;
                    set_bmp(f_name[send_xh]);
                    Socket socket = null;
                    String SERVER = "";
                    DataInputStream is = null;
                    DataOutputStream os = null;
                    FileInputStream fis = null;
                    int s_n = 11007;
                    try {

                        rrrr = 1;
                        SERVER = config.PIC_SERVER;
                        // Only the host part is kept, so "host:8080" becomes "host"; a colon at
                        // position 0 leaves the string unchanged.
                        int h_i = SERVER.indexOf(":");
                        if (h_i > 0) {
                            SERVER = SERVER.substring(0, SERVER.indexOf(":"));
                        }
                        socket = new Socket(SERVER, s_n);
                        // Each blocking read waits at most 20 seconds and then throws, which ends
                        // this file's attempt.
                        socket.setSoTimeout(20000);
                        os = new DataOutputStream(socket.getOutputStream());
                        is = new DataInputStream(socket.getInputStream());
                        rrrr = 2;
                        rrrr++;
                        String zzzz = f.getName();
                        rrrr = 3;
                        int size = (int) f.length();
                        fis = new FileInputStream(f);
                        byte[] sendBytes = new byte[2048];
                        // Handshake: the name, then the size as decimal text, then the user name.
                        // After each one a reply is read into sendBytes before the next step, and
                        // the reply contents are not checked.
                        os.write((orican + zzzz).getBytes());
                        os.flush();
                        is.read(sendBytes);
                        os.write((size + "").getBytes());
                        os.flush();
                        is.read(sendBytes);
                        rrrr = 4;
                        os.write(username.getBytes());
                        os.flush();
                        is.read(sendBytes);
                        rrrr = 5;
                        // File bytes are sent in chunks of up to 2048, reusing sendBytes as the
                        // buffer.
                        while (true) {
                            int read = 0;
                            read = fis.read(sendBytes);
                            if (read == -1) {
                                break;
                            }
                            os.write(sendBytes, 0, read);
                            os.flush();
                        }
                        rrrr = 6;
                        // The final reply must parse as the byte count: a size of 50213 and a
                        // reply of "50213" give stage 7. A non-number, or a closed stream (len of
                        // -1), throws and leaves the stage below 7.
                        int len = is.read(sendBytes);
                        String tx = new String(sendBytes, 0, len).trim();
                        if (tx == null) tx = "0";
                        int ret_sl = Integer.parseInt(tx);
                        if (ret_sl == size) rrrr = 7;
                    } catch (Exception e) {
                    }
                    // Each resource is closed in its own try, so one that was never opened and is
                    // still null does not stop the others from closing.
                    try {
                        socket.close();
                    } catch (Exception e1) {
                    }
                    try {
                        is.close();
                    } catch (Exception e1) {
                    }
                    try {
                        os.close();
                    } catch (Exception e1) {
                    }
                    try {
                        fis.close();
                    } catch (Exception e1) {
                    }

                    // The index send_xh-1 is read when the posted runnable runs on the UI thread,
                    // not when it is posted.
                    if(rrrr >=7)
                    {
                        handler.post(new Runnable() {
                            public void run() {
                                zq_send_pic(send_xh-1);
                            }
                        });
                    }
                    else
                    {
                        // Any stage below 7 counts as a failure and is reported with code 1.
                        err_send_pic(1);
                    }

                }

            }
        };
        thread.start();
        return rrrr;
    }

    /**
     * Starts one thread that calls uploadFile(String) for each name in f_name. Each call starts
     * its own thread, so all files upload at the same time and their results can arrive in any
     * order.
     */
    private String uploadFile() {
        Thread thread = new Thread() {
            public void run() {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                settings.getString("user_name", "");
                settings.getString("code", "");
                settings.getString("Msession", "");
                ZZB_PATH = config.init_zzb_sd_card_filex();
                f_name_msg = "";
                for (int i_xh = 0; i_xh < f_name.length; i_xh++) {
                    uploadFile(f_name[i_xh]);
                }
            }
        };
        thread.start();
        return "";
    }


    /**
     * Sends one file to pic_upload.jsp on the ZDT server from a background thread. The POST body
     * is a short text header naming the file, followed by the raw file bytes. The whole reply,
     * with its lines joined, must be exactly "ok:" for the file to count as uploaded.
     */
    private String uploadFile(String pic_file_name)
    {
        Thread thread = new Thread(){
            public void run(){
                String pic_url = config.http_https +config.get_ZDT_SERVER(getApplicationContext())+"/zdt/pic_upload.jsp";
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                settings.getString("user_name", "");
                String DbName = settings.getString("code", "");
                settings.getString("Msession", "");

                try
                {

                    // The name sent is the part after the last slash, so "dir/a.jpg" gives
                    // "a.jpg".
                    int ida = pic_file_name.lastIndexOf("/");
                    String ret = "";
                    if (ida >= 0) {
                        ret = pic_file_name.substring(ida + 1);
                    } else {
                        ret = pic_file_name;
                    }



                    // With code "AB", the name sent is "and-AB:a.jpg".
                    String send_name = "and-" + DbName + ":" + ret;
                    // Shows the photo and opens its progress dialog on the UI thread, then
                    // continues without waiting for either.
                    set_bmp(pic_file_name);

                    URL url = new URL(pic_url);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod("POST");
                    int dataLength = send_name.length();

                    con.connect();
                    DataOutputStream os = new DataOutputStream(con.getOutputStream());

                    StringBuilder st_sb = new StringBuilder();
                    // The header is the name's length padded to three characters, followed by the
                    // name: "and-AB:a.jpg" is 12 characters long and gives "12 and-AB:a.jpg",
                    // while a 9-character name is preceded by "9" and two spaces. A length of 0,
                    // or of 100 or more, writes no header, only the file bytes.
                    if (dataLength > 0 && dataLength < 10)
                        st_sb.append(dataLength + "  " + send_name);
                    else if (dataLength > 9 && dataLength < 100)
                        st_sb.append(dataLength + " " + send_name);
                    os.write( st_sb.toString().getBytes() );



                    // The file bytes follow the header directly in the same body, in chunks of up
                    // to 2048.
                    File file = new File(ZZB_PATH+pic_file_name);
                    FileInputStream fStream = new FileInputStream(file);
                    byte[] buffer = new byte[2048 ];
                    int length = -1;
                    while ((length = fStream.read(buffer)) != -1)
                    {
                        os.write(buffer, 0, length);

                    }
                    fStream.close();

                    os.flush();
                    os.close();

                    // Reading the reply completes the request; readLine drops line breaks, so
                    // "ok:" is compared against the reply lines joined together.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    final Message msg32 = new Message();
                    if("ok:".equals(sb.toString()))
                    {
                        // The row is removed on the UI thread, matched by the full stored name; the
                        // file stays until update_pic_list has recorded it (PIC_NAME) on quit.
                        handler.post(new Runnable()
                        {
                        public void run()
                        {
                            File f = new File(  ZZB_PATH+pic_file_name);
                            String sql_33="";
                            sql_33= "delete from zzb_pic_table where file_name='" + pic_file_name+"'";
                            dbhelper.execSQL(sql_33);
                            zq_send_pic(java.util.Arrays.asList(f_name).indexOf(pic_file_name));
                        }
                        });

                    }
                    else {
                        // Any other reply is shown in an alert, and the file's dialog stays open;
                        // its row and its upload_zt flag are left unchanged.
                        handler.post(new Runnable() {
                            public void run() {
                                config.showAlertc(upload_zc_pic_Activity.this, sb.toString());
                            }
                        });
                    }
                    // msg32 carries a what of 0, so the handler only clears the progress
                    // indicator.
                    zzb_Handler.sendMessage(msg32);

                }
                catch (Exception e) {
                    // A failure at any step (URL, connection, missing file, I/O) sends a what of
                    // 3, which also only clears the indicator; no dialog is closed and no count
                    // changes.
                    Message msg31 = new Message();
                    msg31.what = 3;
                    zzb_Handler.sendMessage(msg31);

                }

            }
        };
        thread.start();
        return "";
    }
    /**
     * Runs on the UI thread. It shows the file at full size (inSampleSize 1), advances send_xh and
     * opens the file's own progress dialog titled send_xh/zsl.
     */
    void set_bmp(String pic_file_name1)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                // Once send_xh reaches the number of files, later calls do nothing, so no more
                // dialogs open.
                if (send_xh >= f_name.length) return;

                ZZB_PATH = config.init_zzb_sd_card_filex();
                f = new File(ZZB_PATH+pic_file_name1);

                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = 1;
                // A file that cannot be decoded gives a null bitmap, which clears the image view.
                Bitmap bitmap = BitmapFactory.decodeFile(ZZB_PATH+pic_file_name1, option);

                jpgView.setImageBitmap(bitmap);
                send_xh++;
                try
                {
                    // A name not found in f_name gives -1; the array access then throws, the
                    // exception is ignored, and no dialog is shown for that file.
                    int xh = java.util.Arrays.asList(f_name).indexOf(pic_file_name1);
                    pBar[xh] = new ProgressDialog(upload_zc_pic_Activity.this);
                    // The title uses send_xh after the increment, so the first dialog shows 1 over
                    // zsl.
                    pBar[xh].setTitle("\u6b63\u5728\u4e0a\u4f20\u7167\u7247:"+send_xh+"/"+zsl);
                    pBar[xh].setMessage("\u8bf7\u7a0d\u5019...");
                    pBar[xh].setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pBar[xh].setCanceledOnTouchOutside(dlg_flag);
                    pBar[xh].show();
                }
                catch(Exception eaaa){}

            }
        });
    }
    /** One progress dialog per file, at the file's index in f_name. */
    public ProgressDialog[] pBar;
    /**
     * Records a success for the file at index xh: it closes that file's dialog, sets upload_zt[xh]
     * so update_pic_list will report it, and refreshes the counter text. It runs on the UI thread
     * in both upload paths.
     */
    void zq_send_pic(int xh)
    {
        try
        {
            // If this file's dialog was never created this throws first, and the success count is
            // not updated.
            pBar[xh].cancel();
            flag=0;
            cgsl++;
            upload_zt[xh]=1;
            txtView.setText("\u5171" + zsl + "\u5f20\uff0c\u6210\u529f" + cgsl + "\u5f20\uff0c\u5931\u8d25" + sbsl + "\u5f20");
        }
        catch(Exception e){}
    }
    /**
     * Records a failure on the UI thread for the file at send_xh-1 and shows a toast with the code
     * tv01 appended. It also refreshes the counter text, and it leaves upload_zt at 0, so the file
     * is not reported on quit.
     */
    void err_send_pic(int tv01)
    {
        final int zz=tv01;
        handler.post(new Runnable()
        {
            public void run()
            {
                try
                {
                    pBar[send_xh-1].cancel();
                    Toast.makeText(getApplicationContext(),"\u672c\u5f20\u4f20\u9001\u5931\u8d25!"+zz,Toast.LENGTH_LONG).show();
                    flag=0;
                    sbsl++;
                    txtView.setText("\u5171" + zsl + "\u5f20\uff0c\u6210\u529f" + cgsl + "\u5f20\uff0c\u5931\u8d25" + sbsl + "\u5f20");
                }
                catch(Exception e){
                }
            }
        });
    }

/**
 * Builds a modal alert that the back key cannot dismiss; its only button calls quit.
 */
private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(upload_zc_pic_Activity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        quit();
                    }
                });
        AlertDialog alert = builder.create();
    alert.setCanceledOnTouchOutside(dlg_flag);
        alert.show();

    }

    /**
     * Reports each file flagged in upload_zt to zzb_daibanshiyi.jsp from a background thread, one
     * POST per file. On a reply starting with "ok:", it deletes the file's table row and the file
     * itself. Progress and results reach the user as toasts through zzb_Handler.
     */
    private void update_pic_list()
    {
        // Turns on the title-bar indicator; the first message that zzb_Handler handles turns it
        // off again.
        setProgressBarIndeterminateVisibility(true);
        Thread thread = new Thread() {
            public void run() {

                String url1 = config.http_https +config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp";

                // The arrays are never created when the table was empty, so there is nothing to
                // report.
                if (upload_zt==null) return;
                for(int ii_p=0;ii_p<upload_zt.length;ii_p++) {
                    if (upload_zt[ii_p] > 0) {
                        f = new File(ZZB_PATH + f_name[ii_p]);
                        String base_name = "";
                        // If the file is already gone, base_name stays empty and the record is
                        // still posted with an empty PIC_NAME.
                        if (f.exists()) {
                            base_name = f.getName();
                        }
                        show_msg = "uplist-" + base_name;
                        Message msg11 = new Message();
                        msg11.what = 11;
                        zzb_Handler.sendMessage(msg11);

                        // The body is key=value pairs joined by "&"; for "a.jpg" it starts
                        // "&CZ=PHOTO_INSERT&TYPE=&PIC_NAME=a.jpg&SHUOMING=", followed by the
                        // bz_msg text.
                        String picname="&CZ=PHOTO_INSERT&TYPE=&PIC_NAME=" + base_name;
                        String shuoming="&SHUOMING=";
                        String post_str=picname+shuoming+bz_msg[ii_p];
                        // A missing dz or pic_sm becomes empty; the other values are appended as
                        // they are, and a null among them is written as "null".
                        if (dz[ii_p]==null) dz[ii_p]="";
                        if (pic_sm[ii_p]==null) pic_sm[ii_p]="";
                        post_str+="&dz="+dz[ii_p] ;
                        post_str+="&pic_sm="+pic_sm[ii_p] ;
                        post_str+="&kh_code="+kh_name[ii_p] ;
                        post_str+="&BMP_h="+bmp_h[ii_p];post_str+="&Msession="+
                                getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
                        result = "";
                        try {
                            result = config.httpPOST(url1, post_str);
                            // A null reply is replaced by a fixed failure text, so the prefix
                            // check below cannot throw.
                            if(result==null) result="\u66f4\u65b0\u7167\u7247\u8bb0\u5f55\u5931\u8d25";
                            if(result.startsWith("ok:"))
                            {
                                result ="\u6210\u529f\u66f4\u65b0\u7167\u7247\u8bb0\u5f55";
                                String sql_33="";
                                String show_msg33= "";
                                try
                                {
                                    // Collects the file names still in the table, each followed by
                                    // ";", for the log line passed to config.dingwei_msg; errors
                                    // here are ignored and do not stop the deletion below.
                                    Cursor cursor = dbhelper.query("select _id,file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,BMP_H,lo,la,rq,dz,pic_sm from zzb_pic_table");
                                    try
                                    {
                                        int cnt =cursor.getCount();
                                        if ((cursor!= null) && (cnt > 0)) {
                                            cursor.moveToFirst();
                                            while (!cursor.isAfterLast()) {
                                                String file_name = cursor.getString(1);
                                                show_msg33 = show_msg33 + file_name + ";";
                                                cursor.moveToNext();
                                            }
                                        }
                                    }
                                    catch(Exception eaa){}
                                    try {
                                        cursor.close();
                                    } catch (Exception e1160) {
                                    }
                                }
                                catch(Exception ee){}
                                config.dingwei_msg("upload_zc_pic_Activity::::"+show_msg33);
                                File f = new File(ZZB_PATH + f_name[ii_p]);
                                if (f.exists()) {
                                    // This delete matches base_name, whereas the upload
                                    // path deletes by the full stored name.
                                    sql_33 = "delete from zzb_pic_table where file_name='" + base_name+"'";
                                    dbhelper.execSQL(sql_33);
                                    // The photo file is deleted only after the server has accepted
                                    // its record.
                                    f.delete();
                                    config.dingwei_msg("upload_zc_pic_Activity::::"+f_name[ii_p]+"*****"+sql_33);
                                }
                                else
                                {
                                    config.dingwei_msg("upload_zc_pic_Activity::::"+f_name[ii_p]+"*****\u4e0d\u5b58\u5728");
                                }
                            }


                        } catch (Exception e) {
                            // Any failure in this block, including one from the row delete,
                            // replaces result with a failure text followed by the exception.
                            result="\u66f4\u65b0\u7167\u7247\u8bb0\u5f55\u5931\u8d25\uff01"+e;
                        }
                        // A what of 1 makes the handler toast result, once for each flagged file.
                        Message msg3 = new Message();
                        msg3.what = 1;
                        zzb_Handler.sendMessage(msg3);
                    }
                }
            }
        };
        thread.start();
    }


}
