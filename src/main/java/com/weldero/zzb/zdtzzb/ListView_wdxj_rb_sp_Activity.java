/*
 * Shows a list of people fetched from the server for a given parent name and date, and lets the
 * user open one person's detail screen or drill down to that person's own list. onCreate reads the
 * intent extras, builds a main-thread Handler and calls get_addItem. get_addItem runs a worker
 * thread that posts the request, keeps the raw reply in result and caches each person's photo into
 * pic_map, then sends message code 1, 2 or 3. The handler then calls addItem or shows an alert.
 * Each reply line carries "&KEY=value" pairs that get_zd reads.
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * One instance per level of the hierarchy: drilling down starts a new instance of this same class,
 * and finishing it returns to the level above.
 */
public class ListView_wdxj_rb_sp_Activity extends Activity { 
    // 声明一个下拉列表的项的列表List  
    private ListView list;
    private SimpleAdapter listItemAdapter;
    private int dqdq_no =0; //当前第几页
    private int ceng=1;
    /**
     * Stays null until the first addItem call; each map is one row whose keys feed the
     * SimpleAdapter.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private  TextView msg_alert;
    private Handler zzb_Handler;
    private String caozuo_flag="";
    /**
     * Sent as P_NAME in the request, then overwritten with the tapped row's NAME before the choice
     * dialog opens.
     */
    private String YWY_NAME=""; //业务员姓名
    private String m_NAME_S="";  //中文姓名
    private int iiii=0;
    private ProgressBar pb;
    String err_msg="";
    /**
     * Raw server reply. It is written by the worker thread and read on the main thread only after
     * the handler message arrives.
     */
    String result="";
    String rq=""; //日期
    /**
     * Maps a person's NAME to what loadImageUrl returned: a local file path String, or the wuzhaop
     * drawable id as an Integer when the download failed.
     */
    private HashMap<String, Object> pic_map = new HashMap<>(); //照片
    @Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  

        // Window features must be requested before setContentView, so these two calls have to stay
        // above it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tdgl_listview_activity);//main
        config.err_program="ListView_wdxj_rb_sp_Activity.java";
        // Pads the root view by the system bar insets so the list is not drawn under the status or
        // navigation bar. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                (view, insets) ->{
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                }
        );
        Button top_back = (Button) findViewById(R.id.title_left);
        top_back.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button top_center = (Button) findViewById(R.id.title_center);
        top_center.setText("选择人");
        Button top_right = (Button) findViewById(R.id.title_right);
        top_right.setVisibility(View.GONE);
        caozuo_flag=this.getIntent().getStringExtra("form");
//        根据日期查看日报，就要准备一个参数
        rq=this.getIntent().getStringExtra("RQ");
        setTitle("选择人");//支持中文
        YWY_NAME=this.getIntent().getStringExtra("p_name");
        // A missing p_name becomes empty so the URL does not carry the text "null".
        if (YWY_NAME==null) {
            YWY_NAME="";
        }
        msg_alert=(TextView) this.findViewById(R.id.msg_alert);//显示提示信息
        err_msg=this.getString(R.string.net_err).toString();
        pb=(ProgressBar)findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        // Built on the main thread, so this callback runs there and may touch views. Code 1 means
        // an "ok:" reply, 2 a reply without that prefix, and 3 an exception. Any code stops the
        // spinner.
        zzb_Handler=new Handler(msg -> {
            setProgressBarIndeterminateVisibility(false);
            if (msg.what == 1) {
                addItem();
            }else{
                if (msg.what == 2) {
                    //登录不成功
                    try{
                        showAlert(result);
                    }catch (Exception err2)
                    {
                    }
                }else{
                    if (msg.what == 3) {
                        //网络出错
                        try{
                            showAlert(err_msg);
                        }catch (Exception err)
                        {
                        }
                    }
                }
            }
            return true;
        });
        // Called last, so zzb_Handler already exists when the worker thread sends its message.
        get_addItem();
   }
    /**
     * Re-reads the size after each removal and always removes the last element until the list is
     * empty. For 3 rows it removes index 2, then 1, then 0, notifying the adapter each time.
     */
    private void deleteItem()
    {
        // 刷新页面
        int sv = listItem.size();
        for(int i = sv ; i > 0; i=listItem.size())
        {
            listItem.remove(i-1);
            listItemAdapter.notifyDataSetChanged(); //通知此时数据已经改变
        }
    }
    // 调出下级人员列表
    protected void get_addItem()
    {
        setProgressBarIndeterminateVisibility(true);//转圈
        new Thread(){
            public void run(){
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String msession=settings.getString("Msession","");
                // The request carries the stored session token, the fixed operation CZ, the parent
                // name P_NAME and the date RQ.
                String url =config.http_https + config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/zzb_ml.jsp?Msession="+msession+"&CZ=LIST_WDXJ_RB&P_NAME="+YWY_NAME+"&RQ="+rq;
                Message m = new Message();
                try
                {
                    result =config.httpPOST(url,"");
                    // 当返回 出错时
                    if (result.startsWith("ok:")){
                        // 在后台调入照片
                        HashMap<String, Object> pics = new HashMap<>();
                        // Photos are fetched here on the worker thread because Android forbids
                        // network access on the main thread. Only lines that contain &NAME= and
                        // have PICF equal to "1" are fetched.
                        StringTokenizer st = new StringTokenizer(result, "\n");
                        while (st.hasMoreTokens()) {
                            String line = st.nextToken();
                            if (line.indexOf("&NAME=")>=0 && "1".equals(get_zd(line,"PICF"))) {
                                String n = get_zd(line,"NAME");
                                // When the local file already exists, a missing or non-numeric
                                // TIME makes parseLong throw inside loadImageUrl. That reaches the
                                // catch below and reports code 3.
                                pics.put(n, loadImageUrl(false, n, get_zd(line,"TIME")));
                            }
                        }
                        // The map is swapped in whole after the loop, so addItem never sees a
                        // half-filled map.
                        pic_map = pics;
                        m.what = 1;
                    }else{
                        m.what = 2;
                    }
                } catch (Exception e)
                {
                    m.what = 3;
                }
                // Exactly one of the three codes has been set on every path through the try.
                zzb_Handler.sendMessage(m);
            } // run end
        }.start();
    }
    // 增加项目 根据result
    private void addItem(){
        // On a rebuild, the old rows are cleared through the old adapter before a new list and
        // adapter replace them.
        if (listItem!=null){
            deleteItem();
        }
        String i_result_s="";
        try
        {
            if (result==null){
                result="";
            }
            if (result.startsWith("ok:")){
                i_result_s=result;
            }else{
                try
                {
                    //登录不成功
                    showAlert(result);
                    return;
                }catch (Exception err2)
                {
                    return;
                }
            }
            String tb_count="";//提报数
            String phone="";  //手机号
            String name_s="";

            String user_lb="";  //用户类别

            // 取出记录数
            String rb_count=get_zd(i_result_s,"rb_count");
            // 换行
            final StringTokenizer tokenizer = new StringTokenizer(result, "\n");

            // 列表
            list = (ListView) this.findViewById(R.id.ListView01);

            listItem = new ArrayList<>();


            int jlcount=0;
            while (tokenizer.hasMoreTokens())
            {
                String h_line=tokenizer.nextToken();//取出一行
                // Lines without a NAME field are skipped and do not count toward jlcount.
                if (h_line.indexOf("&NAME=")<0){
                    continue;
                }
                //取出下拉列表信息
                name_s=get_zd(h_line,"NAME_S");
                String NAME=get_zd(h_line,"NAME");
                user_lb=get_zd(h_line,"USER_LB");//用户类别
                String NICHENG=get_zd(h_line,"NICHENG");
                String PICF=get_zd(h_line,"PICF"); //照片标记
                String picTime=get_zd(h_line,"TIME");//取照片时间
                name_s=get_zd(h_line,"NAME_S");
                phone=get_zd(h_line,"PHONE");
                tb_count=get_zd(h_line,"TB_COUNT");
                HashMap<String, Object> map = new HashMap<>();
                //如果有照片
                if (PICF.equals("1"))
                {
                    // 调出照片
                    map.put("ItemImage", pic_map.get(NAME));
                }else{ //没有加入 默认文件
                    map.put("ItemImage", R.drawable.wuzhaop_n);
                }
                // 加常规数据
                map.put("NAME", NAME);
                map.put("USER_LB", user_lb);
                map.put("NAME_S", name_s);
                map.put("PHONE", phone); //电话号码
                map.put("NICHENG", NICHENG);
                // 加列表名称
                String tti="提报数："+tb_count;
                map.put("TB_COUNT", tti);
                tti="项目数："+rb_count;
                map.put("RB_COUNT", tti);
                jlcount++;
                // 姓名 需加上
                map.put("ywy_name", jlcount+" - "+user_lb+" - "+name_s+" - "+NICHENG);
                map.put("PICF", PICF);
                map.put("XH", jlcount+"");
                map.put("tm_code", "");
                // 暂存起来
                map.put("CODE",NAME);
                listItem.add(map);
            }
            // An empty result still falls through, so the adapter is installed with an empty list
            // behind the alert.
            if (jlcount<=0){
                showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.admin.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
            }

            // 生成适配器的Item和动态数组对应的元素
            listItemAdapter = new SimpleAdapter(this,listItem,// 数据源
                    R.layout.ywy_rb_listview_item,//ListItem的XML实现
                    //动态数组与ImageItem对应的子项的XML文件（文件里写了怎么排列了）
                    new String[] {"ItemImage","ywy_name","TB_COUNT","RB_COUNT","PHONE"},
                    // 与上面数组中的动态数组（listItem）的元素相对应
                    new int[] {R.id.ItemImage,R.id.ywy_name,R.id.tb_count,R.id.rb_count,R.id.phone});
            // 添加并且显示  显示到list窗口
            list.setAdapter(listItemAdapter);
            // 添加点击
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // 点击后要进入
                public void onItemClick(AdapterView<?> parent,
                                        View view,// 点击的部分
                                        int position,// 点击的哪一行
                                        long id)
                {
                    YWY_NAME=listItem.get(position).get("NAME").toString(); //业务员代码
                    m_NAME_S=listItem.get(position).get("NAME_S").toString(); //业务员名称
                    AlertDialog.Builder builder = new AlertDialog.Builder(ListView_wdxj_rb_sp_Activity.this);
                    // The positive button opens the detail screen with SP_FLAG "1". The neutral
                    // button starts a new copy of this activity with the tapped NAME as p_name and
                    // the same date, one level lower.
                    builder.setTitle("请选择").setMessage("："+m_NAME_S).setPositiveButton("就选此人", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(ListView_wdxj_rb_sp_Activity.this,ywy_rb_view_Activity.class);
                            intent.putExtra("YWY_NAME",YWY_NAME);
                            intent.putExtra("name_s",m_NAME_S);
                            intent.putExtra("RQ",rq);
                            intent.putExtra("SP_FLAG","1");
                            startActivity(intent);
                        }
                    }).setNeutralButton("列其下级", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(ListView_wdxj_rb_sp_Activity.this,ListView_wdxj_rb_sp_Activity.class);
                            // This sets the title of the current screen, not of the activity being
                            // started.
                            setTitle("选择人");//支持中文
                            intent.putExtra("p_name", YWY_NAME);
                            intent.putExtra("form", "选择人");
                            intent.putExtra("RQ",rq);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 啥都不处理
                        }
                    }).create().show();
                }

            });
        }// try end
        catch (Exception err2)
        {
            try
            {
                // Any unexpected error while parsing or building the list is shown to the user
                // instead of crashing.
                showAlert("***"+err2+"***");
            }catch (Exception err)
            {
            }
        }
    }
    // 显示提示 信息
    public void showAlert(String message) {
        // The alert cannot be cancelled; only the confirm button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //cancel
                    }
                });
        builder.create().show();
    }
    // 解释数据
    // 取出zd的值
    public String get_zd(String h_line,String zdname)
    {
        String h_result="";

        // Searching for "&" plus the name plus "=" keeps NAME from matching NAME_S. Only the first
        // occurrence counts, and a missing key returns null rather than an empty string.
        int start=h_line.indexOf("&"+zdname+"=");
        if (start<0)
        {
            return null;
        }
        // The +2 skips the '&' and '='. For example, in "&NAME=a1&NAME_S=Li&PHONE=1" looking up
        // NAME_S gives start=8, the cut starts at 16, and the result is "Li".
        h_result=h_line.substring(start+zdname.length()+2);
        // 处理结束符号
        int end=h_result.indexOf("&");
        // The last field has no trailing "&", so only that field is trimmed, which drops line-end
        // whitespace such as a carriage return.
        if (end>=0){
            h_result=h_result.substring(0,end);
        }else{
            //去除最小的 trim
            h_result=h_result.trim();
        }
        return h_result;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first press of the back key closes the screen; repeated key events from holding it
        // are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 按下返回键,关闭
            finish();
        }

        return false;
    }
    //读取网络图片，使用URLConnection去请求数据
    //通过InputStream解析获取到的数据
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;
        }
        try {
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
    public Object loadImageUrl(boolean filetype,String YWY_CODE_IN,String picTime) {
        String pic_filename="";
        String pic_url="";
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String T_user_name=settings.getString("user_name","");//取出

        String code=settings.getString("code","");//取出
        if (code==null) code="";
        // A code longer than four characters becomes a subfolder. For example, "ab12cd" gives
        // ".../zzb/pic/ab12cd/YWY_PIC_x.jpg", while shorter codes put the file directly under pic.
        if (code.length()>4) code=code+"/";
        pic_url=config.http_https + config.get_ZDT_SERVER(getApplicationContext())+"/zzb/pic/"+ code +"YWY_PIC_"+YWY_CODE_IN + ".jpg";
        // 本地地址
        String dir = getFilesDir().getAbsolutePath() + "/";
        pic_filename="YWY_PIC_"+YWY_CODE_IN + ".jpg";

        //如果在本地存在，取得本地的修改日期，与网上的修改日期对比，如果网上的更新就调入
        File picFile = new File(dir+pic_filename);//本地文件

        //取得本地文件的修改时间
        long lastModified = picFile.lastModified();

        //本地不存在，或者网上的时间不早于本地修改时间时，从网上调入
        if (!picFile.isFile() || !picFile.exists() || Long.parseLong(picTime) >= lastModified)
        {
            // 下载
            URL myFileUrl = null;
            try {
                myFileUrl = new URL(pic_url);
            } catch (MalformedURLException e) {
                // On a malformed URL myFileUrl stays null, so openConnection below throws and the
                // method returns the fallback drawable.
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream outStream = null;
            try {
                conn = (HttpURLConnection) myFileUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                //将读取到的图片存到本地
                outStream = openFileOutput(pic_filename, Context.MODE_PRIVATE);
                byte[] buffer = new byte[2048];
                int byteread = -1;
                // read returns -1 only at end of stream, so every chunk, including zero-length
                // reads, is copied out.
                while( (byteread = is.read(buffer))>=0 ){
                    outStream.write(buffer,0,byteread);
                }
                outStream.flush();
            } catch (Exception e) {
                // The caller stores this Integer in pic_map instead of a path. The finally block
                // still closes whatever was opened.
                return R.drawable.wuzhaop;
            } finally{
                if (outStream != null){
                    try {
                        outStream.close();
                    } catch (IOException e) {
                    }
                }
                if (is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
        }// 从网上调入并保存end

        // The path is also returned when the cached file was fresh and no download happened.
        return dir +pic_filename;
    }
    // 获取照片并与底图合并
    public Object getHCpic(Bitmap bcimage,Bitmap fhimg,
                           String pic_filename,int m_w,int m_h) {
        String dir = getFilesDir().getAbsolutePath() + "/";
        File picFile = new File(dir+pic_filename);//本地文件
        String filename=pic_filename;
        Bitmap ew_Bitmap=null;
        FileOutputStream outStream = null;
        try {
            //获取到bitmap
            ew_Bitmap = bcimage.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvasTemp = new Canvas(ew_Bitmap);
            //叠加参照
            canvasTemp.drawBitmap(fhimg,(bcimage.getWidth() - fhimg.getWidth()) / 2,( bcimage.getHeight() - fhimg.getHeight()) / 2,null);//叠加 居中
            canvasTemp.save();
            canvasTemp.restore();
            byte[] bb = Bitmap2Bytes(ew_Bitmap);
            outStream = openFileOutput(filename, Context.MODE_PRIVATE);
            boolean pr;
            // compress returns false on failure, and then no flush happens; the stream is still
            // closed in finally.
            pr = ew_Bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            if (pr) {
                outStream.flush();
            }
        } catch (Exception e) {
            // 出错时仍返回文件地址
        } finally {
            if (outStream != null){
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
        }
        return dir +filename;
    }
    /**
     * The quality argument is ignored for PNG, since PNG is lossless.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //PNG是无损的，这里是转成png
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
