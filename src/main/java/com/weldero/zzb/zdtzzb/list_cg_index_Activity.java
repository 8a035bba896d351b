/*
 * Shows a list of result records for a date range. onCreate sets up the title bar, reads QSRQ and
 * ZZRQ from the launching Intent and calls get_addItem. get_addItem requests the list on a
 * background thread, stores the reply in the shared field result, and sends zzb_Handler a code: 1
 * for a reply starting with "ok:", 2 for any other reply, 3 for an exception. On the main thread,
 * code 1 runs addItem, which parses the reply with get_zd into ListView rows; codes 2 and 3 show
 * an alert. Tapping a row opens cg_list_Activity with that row's ML_CODE.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class list_cg_index_Activity extends Activity
{
    private ProgressBar pb;
    private ListView list;
    private SimpleAdapter listItemAdapter;
    private TextView msg_alert;

    private int dqdq_no=0;
    private int ceng=1;
    /**
     * Row data bound to the list. It is null until the first parse, and addItem empties it before
     * building a new one.
     */
    private ArrayList<HashMap<String, Object>> listItem=null;
    private String caozuo_flag="";
    private String CPLX_STR="";
    private int iiii=0;


    private String QSRQ="";  // 起始日期
    private String ZZRQ="";  // 终止日期

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qiandao_listview_activity);	//设置当前页为qiandao_listview_activity.xml
        config.err_program="list_cg_index_Activity.java";
        // Pads the content view by the system bar insets so the layout is not drawn under the
        // status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Button title_left=(Button)findViewById(R.id.title_left);  //标题栏红色"返回"
        title_left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) // 单击本按钮后
            {
                finish();	//退出本页
            }});
        Button title_center=(Button)findViewById(R.id.title_center);
        title_center.setText("查岗.任务结果");
        Button title_right=(Button)findViewById(R.id.title_right);
        title_right.setVisibility(View.GONE);  // 红色的不要了。

        _lb=getIntent().getStringExtra("_lb");
        QSRQ=getIntent().getStringExtra("QSRQ");
        ZZRQ=getIntent().getStringExtra("ZZRQ");

        // Loaded before any request starts so that message code 3 always has text to show.
        err_msg=this.getString(R.string.net_err).toString();

        // 旋转等待滚动条
        pb=(ProgressBar)this.findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        // 消息处理
        zzb_Handler=new Handler (msg -> {
            if (msg.what==1) addItem();
            else if (msg.what==2) try{showAlert(result);}catch(Exception e){}
            else if (msg.what==3) try{showAlert(err_msg);}catch(Exception e){}
            // 旋转等待滚动条-结束
            pb.setVisibility(View.GONE);
            return true;
        });

        // 在线处理
        get_addItem();
    }
    String _lb;
    private Handler zzb_Handler;
    String err_msg = "";
    /**
     * Written by the worker thread and read by the handler only after the message the worker
     * sends.
     */
    String result="";

    private void get_addItem() // 在线处理
    {
        // 旋转等待滚动条
        pb.setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {
                // Session token saved in SETTING_PREF; an empty string is used when none is
                // stored.
                String Msession = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS).getString("Msession", "");

                // The action CZ=CG_INDEX_LIST and both dates travel in the query string, so the
                // POST body sent below is empty.
                String url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml.jsp?Msession="+Msession+"&CZ=CG_INDEX_LIST&QSRQ="+QSRQ+"&ZZRQ="+ZZRQ;

                Message msg=new Message();
                try{
                    result = config.httpPOST(url,"");
                    if( result.startsWith("ok:")==true) msg.what=1;
                    else msg.what=2;
                }catch(Exception e){
                    // Any failure of the request, including a network error, becomes code 3 and
                    // shows the net_err text.
                    msg.what=3;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }

    private void deleteItem()
    {
        // Removes rows from the end one at a time and notifies the adapter after each removal; the
        // loop ends with the list empty.
        int asize = listItem.size();
        while(asize>0){
            listItem.remove(asize-1);
            listItemAdapter.notifyDataSetChanged();
            asize = listItem.size();
        }
    }
    private void addItem()
    {
        if( listItem!=null ) deleteItem();

        int cd=0;
        try{
            // 检查抛错
            if (!result.startsWith("ok:")){
                Toast.makeText(this.getApplicationContext(),
                        result,Toast.LENGTH_LONG).show();
                Toast.makeText(this.getApplicationContext(),
                        result,Toast.LENGTH_LONG).show();
            }
            else {
                int jj=1;
                String cgrq,ml_code,cg_rs,cg_fw,msg,MSG,msg_rest;
                // The reply is split into lines. Lines shorter than 20 characters, such as a bare
                // "ok:" line, are skipped, and so are lines with no ML_CODE field.
                StringTokenizer result_st = new StringTokenizer(result, "\n");
                list=(ListView)findViewById(R.id.ListView01);	// 先找到listview01

                listItem=new ArrayList<HashMap<String,Object>>();
                while(result_st.hasMoreTokens()) {
                    String LogInfo=result_st.nextToken();
                    if( LogInfo.length()<20) continue;
                    HashMap<String, Object> map;
                    map = new HashMap<String, Object>();

                    ml_code=get_zd(LogInfo,"ML_CODE");
                    if( ml_code==null ) continue;
                    cgrq=get_zd(LogInfo,"CGRQ");
                    cg_fw=get_zd(LogInfo,"CG_FW");
                    cg_rs=get_zd(LogInfo,"CG_RS");
                    msg=get_zd(LogInfo,"MSG");
                    if( msg==null ) msg="";
                    // Splits at the first '。'. For msg "abc。def", MSG is "abc。" and msg_rest is
                    // "def". With no '。', indexOf gives -1, so MSG is "" and msg_rest is the whole
                    // text.
                    MSG=msg.substring(0,msg.indexOf("。")+1);  // 取前面唠叨的，到了'。'
                    msg_rest=msg.substring(msg.indexOf("。")+1);  // 取后面做的
                    if( msg_rest==null ) msg_rest="";

                    map.put("ML_CODE", ml_code);	// 点击后传给下一页
                    // jj counts only the lines that were kept, so the displayed numbers run 1, 2,
                    // 3 with no gaps.
                    map.put("CGRQ", jj+" - "+cgrq);	// 序号 - 查岗日期
                    map.put("CG_FW", cg_fw+" - "+cg_rs+"人");	// 范围 - 人数
                    map.put("msg", MSG);	// '。'之前的部分
                    map.put("MSG", msg_rest);  // '。'之后的部分
                    map.put("img_kun", R.drawable.kun);	// 图片
                    listItem.add(map);	// 存入listItem
                    cd++;
                    jj++;
                }
            }
            // The keys map by position to the view ids. "img_kun" appears twice, so both image
            // views get the same drawable.
            this.listItemAdapter=new SimpleAdapter(this,listItem,	// 数据源
                R.layout.listview_kq_shrkq_item,// 显示样式
                new String[]{"CGRQ","CG_FW","msg","MSG","img_kun","img_kun"},	// ==>'标记'
                new int[]{R.id.title,R.id.msg0,R.id.msg1,R.id.msg2,R.id.image_gj,R.id.image_butt}	// ==>listview_kq_shrkq_item.xml的id
            );
            list.setAdapter(listItemAdapter);

            // 响应在listview上的点击。选项目后，转到cg_list_Activity
            list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View view, int position,long id)
                {
                    // 取"ML_CODE"
                    HashMap<String,Object> listapp= (HashMap<String, Object>) parent.getItemAtPosition(position);
                    String mlCode=(String) listapp.get("ML_CODE");

                    Intent intent_one=new Intent();
                    intent_one.setClass(list_cg_index_Activity.this, cg_list_Activity.class);
                    intent_one.putExtra("ML_CODE", mlCode);
                    startActivityForResult(intent_one, 1);	// 转页 --> cg_list_Activity
                }});
        }
        catch(Exception e){
            Toast.makeText(this.getApplicationContext(),
                    "出现网络问题"+e,Toast.LENGTH_LONG).show();
            Toast.makeText(this.getApplicationContext(),
                    "出现网络问题"+e,Toast.LENGTH_LONG).show();
        }

        // cd counts rows added. It stays 0 when nothing parses or an exception is caught, and then
        // the explanatory alert is shown, unless the page has been left meanwhile.
        if( cd<=0 && !isFinishing() ) {
            showAlert("没有查岗 或 限时任务 记录。这些记录是领导发给你，或者你发给下级员工的查岗或任务。在app《考勤管理-查岗  或  限时任务》功能中发送的。");
        }
    }

    public void showAlert(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Finds "&" + dfo + "=" and returns the text after it, up to the next '&' or the end of the
     * line. Only a value at the end of the line is trimmed. It returns null when the field is
     * absent, and a field at the very start of a line without a leading '&' is not found. Example:
     * for "&ML_CODE=12&CGRQ=x " and dfo "CGRQ", the start skips the six characters of "&CGRQ=", no
     * '&' follows, and the result is "x".
     */
    public String get_zd(String onezd,String dfo)
    {
        String ret;

        int begin=onezd.indexOf("&"+dfo+"=");
        if( begin<0 ) return null;
        ret=onezd.substring(begin+dfo.length()+2);
        int end=ret.indexOf("&");
        if( end>=0 )
            return ret.substring(0,end);
        else
            return ret.trim();
    }

    /**按下手机的返回按钮时触发！ */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first Back press closes the page and held-key repeats are ignored. It returns false
        // for every key, so the system still sees each key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {finish();}
        return false;
    }
}
