/*
 * Shows one level of a product catalogue for setting sales targets. The level is fetched from the
 * server on a background thread, each reply line of "&KEY=value" fields is parsed into a row map,
 * and the rows are shown in a ListView through a SimpleAdapter. fetchList stores the reply in the
 * shared response field and downloads product pictures ahead of time. It then posts a message to
 * the handler, which runs showList on the UI thread or shows an alert. Tapping a group opens this
 * activity again one level deeper. Tapping a product opens Edit_rwl_Activity for a result, and
 * onActivityResult rebuilds that row with the returned values.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_list_shangpin_set_rwl_Activity extends Activity {

    /**
     * Rows built by showList; besides the keys bound to views, each map also keeps PICF, CODE,
     * SJLB and the target fields, which the click listener and onActivityResult read back.
     */
    private ArrayList<HashMap<String,Object>> items = null;
    private SimpleAdapter adapter;
    /**
     * Taken from the TM_CODE extra and left null when absent; fetchList adds the TM_CODE query
     * parameter only when it is non-null.
     */
    private String tmCode;
    private ListView listView;
    /**
     * Written by the background thread in fetchList and read on the UI thread by the handler and
     * showList, only after the message is sent.
     */
    String response = "" ;
    private Handler handler;
    private ProgressBar pb;
    private TextView Tnotice;
    private String from;
    /**
     * Trail of opened group names joined with "●", handed to the child level as the cp_path extra.
     */
    private String PATH = "";
    /**
     * Sent as the CPLX_STR query parameter; a child level receives the tapped group's ttcrm_lx
     * here.
     */
    private String CPLX_STR = "";
    String netErrMsg = "";

    /*
     产品图片：本地缓存较新时直接返回本地路径，否则从服务器下载到内部存储；下载失败返回默认图片资源
    */
    public Object loadPicture(boolean isLoadPic, String picCode, String lastPicTime) {

        int picSize = 2048;
        String code = "";
        SharedPreferences preferences = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        preferences.getString("user_name", "");
        // A stored code longer than 4 characters becomes a subfolder in the picture URL: "ABCDE"
        // gives .../zzb/pic/ABCDE/CP_PIC_x.jpg, while a shorter code leaves the file directly
        // under /zzb/pic/.
        code = preferences.getString("code","");

        if ( code == null ) {code  = "";}
        if ( code.length() > 4 ) { code = code + "/" ;}

        String url = "http://"+ config.ZDT_SERVER +"/zzb/pic/"+code+"CP_PIC_"+picCode+".jpg";

        String path =this.getFilesDir().getAbsolutePath()+"/";
        String fileName = "CP_PIC_"+picCode+".jpg";

        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        // Rejects a picCode containing a path separator, so the cached file always sits directly
        // in the files directory; the caller then gets the placeholder drawable id instead of a
        // path.
        if (fileName.indexOf('/') >= 0 || fileName.indexOf(File.separatorChar) >= 0) {
            return R.drawable.wuzhaopian;
        }

        // 本地文件比服务器图片时间新时，直接使用本地文件
        File file = new File(path + fileName);
        // lastModified is 0 when the file does not exist, and the isFile check below covers that
        // case anyway.
        long existPicTime = file.lastModified();

        // lastPicTime is parsed as a long and compared with the file's modification time. With
        // TIME 1000 and a file modified at 2000, the cached path is returned with no download. A
        // null or non-numeric TIME throws NumberFormatException out of this method, because it is
        // outside the try.
        if (file.isFile() && file.exists() && Long.parseLong(lastPicTime)<existPicTime ) {
            return path + fileName;
        }
        try {
            connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            // openFileOutput writes into getFilesDir(), the same directory as path, so the path
            // returned below points at the file just written.
            fos = this.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buf = new byte[picSize];
            while (true) {
                int read = is.read(buf);
                if (read == -1) {
                    break;
                }
                fos.write(buf, 0, read); // 写文件到内部存储
            }
            fos.flush();// 刷到Buff,但未必写了文件系统
        } catch (Exception e) {
            // A partly written file is deleted only when the output stream had been opened; a
            // failure while connecting leaves any older cached copy in place.
            if (fos != null) {
                file.delete();
            }
            return R.drawable.wuzhaopian;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The result is either a String path or an Integer drawable id; SimpleAdapter's image
        // binding accepts both kinds of value for the ItemImage view.
        return path + fileName;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==RESULT_OK){
            // The row index travels to the editor and back as a string extra, set in the click
            // listener.
            int position = Integer.parseInt (data.getStringExtra("position"));
            String YD_RWL_XL = data.getStringExtra("YD_RWL_XL");
            String YD_RWL_JE = data.getStringExtra("YD_RWL_JE");
            String ND_RWL_XL = data.getStringExtra("ND_RWL_XL");
            String ND_RWL_JE = data.getStringExtra("ND_RWL_JE");

            // Copies every field of the old row except the targets: RW_CPSL is set to "1", and the
            // four target values come from the editor's result.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", items.get(position).get("ItemImage"));
            map.put("sp_name", items.get(position).get("sp_name").toString());
            map.put("PICF", items.get(position).get("PICF").toString());
            map.put("XH", items.get(position).get("XH").toString());
            map.put("tm_code", items.get(position).get("tm_code").toString());
            map.put("CODE", items.get(position).get("CODE").toString());
            map.put("GG_BZ", items.get(position).get("GG_BZ").toString());
            map.put("BZJIAGE", items.get(position).get("BZJIAGE").toString());
            map.put("TYPE", items.get(position).get("TYPE").toString());
            map.put("SJLB", items.get(position).get("SJLB").toString());
            map.put("RW_CPSL", "1");
            map.put("YD_RWL_XL", YD_RWL_XL);
            map.put("YD_RWL_JE", YD_RWL_JE);
            map.put("ND_RWL_XL", ND_RWL_XL);
            map.put("ND_RWL_JE", ND_RWL_JE);
            map.put("ttcrm_lx", items.get(position).get("ttcrm_lx").toString());
            // Removing and re-inserting at the same index keeps the row in its place while the
            // adapter shows the new values.
            items.remove(position);
            adapter.notifyDataSetChanged();
            items.add(position,map);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config.init_zzb_sd_card_file();
        config.err_program = "ListView_list_shangpin_set_rwl_Activity.java";
        setContentView(R.layout.shangpin_listview_activity);
        // Missing extras default to "", except TM_CODE, which stays null so that fetchList can
        // leave that parameter out.
        PATH = getIntent().getStringExtra("cp_path");
        if (null == PATH) {
            PATH = "";
        }

        tmCode = getIntent().getStringExtra("TM_CODE");
        from = getIntent().getStringExtra("from");
        if (null == from){
            from = "";
        }
        CPLX_STR = getIntent().getStringExtra("CPLX_STR");
        if ( null == CPLX_STR ) { CPLX_STR = "";}

        this.setTitle("任务量设定-商品列表");
        Tnotice = findViewById(R.id.msg_alert);
        netErrMsg = getString(R.string.net_err).toString();

        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        // 主线程，创建消息MSG
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showList();
                        break;
                    case 2:
                        try {
                            showAlert(response);
                        } catch (Exception ee){}
                        break;
                    case 3:
                        try {
                            showAlert(netErrMsg);
                        } catch (Exception ee){

                        }
                        break;
                }
                // The progress bar is hidden after every message code, including failures.
                pb.setVisibility(View.GONE);
            }
        };

        ImageButton back_button = (ImageButton) this.findViewById(R.id.system_back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 关闭Activity
                ListView_list_shangpin_set_rwl_Activity.this.finish();
            }
        });
        ImageButton wo_button = (ImageButton) this.findViewById(R.id.system_wo_button);
        // These two buttons only get a background image here; no click listener is attached.
        wo_button.setBackgroundResource(R.drawable.kun);
        ImageButton xzrq_button = (ImageButton) this.findViewById(R.id.system_xzrq_button);
        xzrq_button.setBackgroundResource(R.drawable.kun);

        ImageButton help_button = (ImageButton) this.findViewById(R.id.system_help_button);
        help_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //显示帮助信息
                LayoutInflater factorya = LayoutInflater.from(ListView_list_shangpin_set_rwl_Activity.this);
                View help_view = factorya.inflate(R.layout.help_dialog_msg, null);
                TextView help_msg1 = (TextView) help_view.findViewById(R.id.sys_help_msg1);
                help_msg1.setText("       ●点击条目，设定或列出下一级产品。");
                TextView help_msg2 =  help_view.findViewById(R.id.sys_help_msg2);
                help_msg2.setText("");
                AlertDialog alert = new AlertDialog.Builder(ListView_list_shangpin_set_rwl_Activity.this)
                        .setTitle("帮助信息").setView(help_view)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        return;
                                    }
                                }).create();
                alert.show();
            }
        });

        // 列表
        fetchList();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no key repeat closes the activity; false is returned for every key, so other
        // keys fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    private void  showList()
    {
        if ( items != null ) {
            // Rows left from an earlier load are cleared through the old adapter before a new
            // adapter replaces it.
            clearItems();
        }
        try {
            // A reply without the "ok:" prefix is shown to the user as is, and the list is not
            // rebuilt.
            if ( ! response.startsWith("ok:") ) {
                try {
                    showAlert(response);
                } catch (Exception ee){}
                return;
            }
            StringTokenizer sp = new StringTokenizer(response, "\n");
            listView = (ListView) findViewById(R.id.ListView01);

            int groupCnt = 0;
            int prdCnt = 0;
            int i = 0;
            items = new ArrayList<HashMap<String, Object>>();

            while (sp.hasMoreTokens()) {
                String token = sp.nextToken();
                // Only lines containing "&NAME=" become rows; any other line is skipped.
                if (token.indexOf("&NAME=")<0){continue;}
                // getParam returns null for a missing key, and only TYPE and SJLB are defaulted. A
                // CP line without PICF, or a group line without GG_BZ, throws below; the outer
                // catch then shows it as an alert.
                String XH = getParam(token, "XH");
                String NAME = getParam(token, "NAME");
                String TM_CODE = getParam(token, "TM_CODE");
                String TTCRM_LX = getParam(token, "TTCRM_LX");
                String RQ_d = getParam(token, "RQ_d");
                String GG_BZ = getParam(token, "GG_BZ");
                String BZJIAGE = getParam(token, "BZJIAGE");
                String TYPE = getParam(token, "TYPE");
                if (TYPE == null){TYPE = "";}
                String SJLB = getParam(token, "SJLB");
                if (SJLB == null){SJLB = "";}
                String RW_CPSL = getParam(token, "RW_CPSL");
                String YD_RWL_XL = getParam(token, "YD_RWL_XL");
                String YD_RWL_JE = getParam(token, "YD_RWL_JE");
                String ND_RWL_XL = getParam(token, "ND_RWL_XL");
                String ND_RWL_JE = getParam(token, "ND_RWL_JE");

                String PICF = getParam(token, "PICF");
                String CODE = getParam(token, "CODE");
                String TIME = getParam(token, "TIME");

                HashMap<String, Object> map = new HashMap<String, Object>();
                // i numbers rows from 1, and the number becomes part of the shown name, e.g. "3 -
                // Tea".
                i += 1;
                if ( SJLB.equals("CP") ) {
                    if ( PICF.equals("1") ) {
                        // Because fetchList has already fetched the picture, this call on the UI
                        // thread can find a cached file newer than TIME and return its path
                        // without going to the network.
                        map.put("ItemImage", loadPicture(false, CODE + "_" +TTCRM_LX, TIME));
                    } else {
                        map.put("ItemImage", R.drawable.wuzhaop_n);
                    }
                    prdCnt += 1;
                } else {
                // Picks the group icon from GG_BZ: "分组:0" together with "产品:0" gives fz_pic_0,
                // "分组:0" alone gives fz_pic_1, and anything else gives fz_pic_2.
                if ( GG_BZ.indexOf("分组:0")>=0 && GG_BZ.indexOf("产品:0")>=0 ) {
                    map.put("ItemImage", R.drawable.fz_pic_0 );
                } else if ( GG_BZ.indexOf("分组:0")>=0 ) {
                    map.put("ItemImage", R.drawable.fz_pic_1 );
                } else {
                    map.put("ItemImage", R.drawable.fz_pic_2 );
                }
                    groupCnt += 1;
                }
                map.put("sp_name", "" + i + " - " + NAME);
                map.put("PICF", PICF);
                map.put("XH", XH);
                map.put("tm_code", TM_CODE);
                map.put("CODE", CODE);
                map.put("GG_BZ", GG_BZ);
                map.put("BZJIAGE", BZJIAGE);
                map.put("TYPE",TYPE );
                map.put("SJLB",SJLB );
                map.put("RW_CPSL",RW_CPSL );
                map.put("YD_RWL_XL",YD_RWL_XL );
                map.put("YD_RWL_JE",YD_RWL_JE );
                map.put("ND_RWL_XL",ND_RWL_XL );
                map.put("ND_RWL_JE",ND_RWL_JE );
                map.put("ttcrm_lx", TTCRM_LX);

                items.add(map);
            }
            // A reply with no rows shows instructions for adding products; otherwise a toast
            // reports the group and product counts.
            if (groupCnt+prdCnt<=0){
                try {
                    showAlert("没有产品，请选择“主菜单->商品管理->商品资料”增加：\n●如果您是个人版，请自行增加；" +
                            "\n●如果是企业版（包括管理者、业务员、促销员等），请系统管理员增加。");
                }catch (Exception EE){}
            }else{
                Toast.makeText(getApplicationContext(), "本目录有："+groupCnt+"个分组，"+prdCnt+"个产品", Toast.LENGTH_LONG).show();
            }

            // Binds twelve map keys to view ids in the same order; PICF, CODE and SJLB stay in the
            // maps without being shown.
            adapter = new SimpleAdapter(this,
                    items,//数据来源
                    R.layout.shangpin_listview_set_rwl_item,
                    //动态数组与ImageItem对应的子项
                    new String[]{"ItemImage", "sp_name", "tm_code", "ttcrm_lx",
                            "RW_CPSL", "YD_RWL_XL", "YD_RWL_JE", "ND_RWL_XL", "ND_RWL_JE",
                            "XH", "GG_BZ", "TYPE"},
                    new int[]{R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.ttcrm_lx,
                            R.id.RW_CPSL, R.id.YD_RWL_XL, R.id.YD_RWL_JE, R.id.ND_RWL_XL, R.id.ND_RWL_JE,
                            R.id.sp_XH, R.id.GG_BZ, R.id.TYPE});

            //添加并且显示
            listView.setAdapter(adapter);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                //parent为listView，view为单个Item元素，position为点击的item的位置，id为item的id号
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String SP_NAME ;
                    String tmCode ;
                    String xh ;
                    String ttcrmLx ;
                    String SJLB =  items.get(position).get("SJLB").toString();
                    // Any row whose SJLB is not "CP" counts as a group and opens a new instance of
                    // this activity. No TM_CODE is passed, so the child request omits that
                    // parameter.
                    if ( ! SJLB.equals("CP") ) {
                        // 选择分组
                        Intent intent = new Intent();
                        intent.setClass(ListView_list_shangpin_set_rwl_Activity.this, ListView_list_shangpin_set_rwl_Activity.class);
                        intent.putExtra("CPLX_STR", items.get(position).get("ttcrm_lx").toString());
                        intent.putExtra("SP_NAME", items.get(position).get("sp_name").toString());
                        // Extends the trail: PATH "" and row "2 - Drinks" give "●2 - Drinks".
                        intent.putExtra("cp_path", PATH+"●"+items.get(position).get("sp_name").toString());
                        startActivity(intent);
                        return;
                    }
                    // 设定单个产品的任务量
                    SP_NAME = items.get(position).get("sp_name").toString();
                    tmCode = items.get(position).get("tm_code").toString();
                    xh = items.get(position).get("XH").toString();
                    ttcrmLx = items.get(position).get("ttcrm_lx").toString();

                    Intent intent = new Intent();
                    intent.setClass(ListView_list_shangpin_set_rwl_Activity.this,Edit_rwl_Activity.class);
                    intent.putExtra("CPLX_STR", ttcrmLx);
                    intent.putExtra("SP_XH",xh );
                    intent.putExtra("SP_NAME",SP_NAME );
                    intent.putExtra("TM_CODE", tmCode);
                    // Passed as a string; onActivityResult parses it back to find the row it
                    // replaces.
                    intent.putExtra("position", ""+position);

                    intent.putExtra("RW_CPSL", items.get(position).get("RW_CPSL").toString());
                    intent.putExtra("YD_RWL_XL", items.get(position).get("YD_RWL_XL").toString());
                    intent.putExtra("YD_RWL_JE", items.get(position).get("YD_RWL_JE").toString());
                    intent.putExtra("ND_RWL_XL", items.get(position).get("ND_RWL_XL").toString());
                    intent.putExtra("ND_RWL_JE", items.get(position).get("ND_RWL_JE").toString());

                    // A result is only acted on when it is RESULT_OK; onActivityResult then
                    // rebuilds the row at the returned position.
                    startActivityForResult(intent,1);
                }
            });

        } catch (Exception e) {
            // Any exception while building the list ends up here and is shown in an alert between
            // asterisks.
            try {
                showAlert("***" + e + "***");
            }catch (Exception ee){}
            return;
        }

    }

    private void clearItems(){

        // The loop re-reads the size after each removal and notifies the adapter every time, so it
        // stops once the list is empty.
        for (int i = items.size();i>0;i=items.size()){
            items.remove(i-1);
            adapter.notifyDataSetChanged();
        }
    }


    private void fetchList() {
        pb.setVisibility(View.VISIBLE);

        // The network request runs off the UI thread; the result only reaches the UI through the
        // message sent at the end.
        new Thread() {
            @Override
            public void run() {
                SharedPreferences myPref = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                // The session value from preferences is put into the query string as stored,
                // without URL encoding.
                String Msession = myPref.getString("Msession", "");

                String url;
                if ( tmCode != null ) {
                    url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=CPLX_RWL_LIST&CPLX_STR="+CPLX_STR+"&TM_CODE=" + tmCode;
                } else {
                    url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=CPLX_RWL_LIST&CPLX_STR="+CPLX_STR;
                }

                Message msg = new Message();
                try {

                    HttpPost request_post = HttpUtil.getHttpPost(url);
                    response = HttpUtil.queryStringForPost(request_post);

                    if (response == null){
                        response = "";
                    }
                    // Only an "ok:" reply triggers the picture download and message 1; a null
                    // reply is turned into "" first and so leads to message 2.
                    if (response.startsWith("ok:")){
                        // 在后台线程预先下载产品图片到内部存储
                        try {
                            StringTokenizer st = new StringTokenizer(response, "\n");
                            while (st.hasMoreTokens()) {
                                String t = st.nextToken();
                                // Uses the same rule as showList (SJLB "CP" and PICF "1") and the
                                // same CODE_TTCRM_LX name, so showList looks for exactly the files
                                // cached here.
                                if ("CP".equals(getParam(t, "SJLB")) && "1".equals(getParam(t, "PICF"))) {
                                    loadPicture(false, getParam(t, "CODE") + "_" + getParam(t, "TTCRM_LX"), getParam(t, "TIME"));
                                }
                            }
                        } catch (Exception pe) {}
                        msg.what = 1;
                    }else{
                        msg.what = 2;
                    }

                } catch (Exception e) {
                    // Any exception from the request leads to the generic network error text in
                    // netErrMsg.
                    msg.what = 3;
                }
                // Sent in every case, so the handler always runs and hides the progress bar.
                handler.sendMessage(msg);
            }
        }.start();
    }

    public void showAlert(String message) {
        // The dialog cannot be cancelled with back or an outside tap; only the OK button closes
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(ListView_list_shangpin_set_rwl_Activity.this);
        builder.setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    // 取出参数
    public String getParam(String token,String param) {
        String str;
        // A key is matched only when "&" comes right before it. The value starts after
        // "&"+param+"=" (hence the +2) and runs to the next "&" or the end of the line. For
        // "x&NAME=Tea&TIME=5" with NAME, sta is 1, so the substring starts at 7, giving
        // "Tea&TIME=5", which is then cut to "Tea".
        String kk = "&" + param + "=";
        int sta = token.indexOf(kk);
        if ( sta < 0 ) {
            return null;
        }
        str = token.substring(sta+param.length()+2);
        int end = str.indexOf("&");
        if ( end >= 0 ) {
            str = str.substring(0,end);
        }
        return str;
    }

}
