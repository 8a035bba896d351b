/*
 * Loads a server-defined form of items for one record and lets the user open each item in
 * Edit_ywy_zdy_rb_Activity to answer it. It then posts a summary text and a status flag back to
 * the server. onCreate reads the record keys from the starting Intent and calls get_ywy_rb_list,
 * whose worker thread stores the reply in result and posts a code to zzb_Handler. The handler runs
 * show_ywy_rb_list on the UI thread, which parses the reply into listItem. Edited items return
 * through onActivityResult, which rebuilds the row and marks it changed. The store, submit and
 * delete buttons set sp_flag and go through validate and submit, and an "ok:" reply hands BZ and
 * position back to the caller with setResult.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Worker threads never touch views: they write the shared result field and post a what-code to
 * zzb_Handler, and the handler reads result on the UI thread after it receives the message.
 */
public class ywy_zdy_rb_Activity extends Activity {

    Button butt1;
    Button butt2;
    Button butt3;
    Button butt4;
    Button butt5;

    EditText BZ;

    String SP_MSG;
    String la;
    String lo;
    String kh_lo;
    String kh_la;
    String kh_name="";
    String KH_CODE="";
    String TITLE;
    String bz;
    String YWY_MSG;
    String old_ywy_msg;
    String KT_CODE;
    String RQ="";
    String jl_kh;
    String kh_name_s;
    String position;

    LinearLayout sp_msg_ll;

    private int dqdq_no=0;
    private int ceng=1;

    /**
     * Holds one map per form item, built by show_ywy_rb_list, and is null until the first load
     * succeeds, which is why validate and quit test for null before using it.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;

    private Handler zzb_Handler;

    String err_msg="";
    /**
     * Shared between the worker threads and the handler: each request overwrites it, so the
     * handler always shows or parses the most recent reply.
     */
    String result ="";
    String SERVER_DATE="";

    /**
     * Read from the Intent extra "form" and never read again in this class.
     */
    private String caozuo_flag = "";

    private SimpleAdapter listItemAdapter;

    private ListView list;


    private String CPLX_STR="";

    private int iiii=0;

    /**
     * Approval state from the Intent, tested with "234".indexOf(SP_FLAG): "2", "3", "4" and any
     * other substring of "234", the empty string included, lock the form.
     */
    String SP_FLAG="";
    /**
     * Status sent with each save: 0 store only, 2 submit, 9 delete. The button sets it just before
     * validate, and makeEntity and the handler read it.
     */
    int sp_flag=0;


    String SPD_MENU_MC="";
    String WDMC="";

    /**
     * Copy of TITLE that is passed on to the item editor.
     */
    String pic_lb_str="";

    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or requestWindowFeature
        // throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ywy_zdy_rb_activity);
        config.err_program="ywy_zdy_rb_Activity.java";
        
        // Pads the content view by the system-bar insets so the title row and buttons are not
        // drawn under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Button title_left = (Button)findViewById(R.id.title_left);
        title_left.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });

        Button title_center = (Button)findViewById(R.id.title_center);
        Button title_right = (Button)findViewById(R.id.title_right);
        
        // MODE_MULTI_PROCESS makes the preferences reread values that another process of the app
        // may have written.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS); 
        
        SPD_MENU_MC = prefs.getString("SPD_MENU_MC", "");
        WDMC = prefs.getString("WDMC", "");
        
        Intent i = getIntent();
        // Kept only to be echoed back in the result Intent, so the caller knows which of its rows
        // was edited.
        position=i.getStringExtra("position");

        caozuo_flag = i.getStringExtra("form");
        
        kh_name = i.getStringExtra("name_s");
        lo = i.getStringExtra("lo");
        la = i.getStringExtra("la");
        kh_lo = i.getStringExtra("kh_lo");
        kh_la = i.getStringExtra("kh_la");
        jl_kh = i.getStringExtra("jl_kh");

        // RQ goes into both request strings, where a null would be written as the text "null", so
        // it is set to "" instead.
        RQ = i.getStringExtra("RQ");
        if(RQ==null)
            RQ="";
        KT_CODE = i.getStringExtra("KT_CODE");
        kh_name_s = i.getStringExtra("kh_name");

        TITLE = i.getStringExtra("TITLE");
        pic_lb_str=TITLE;
        YWY_MSG = i.getStringExtra("YWY_MSG");
        // Baseline for quit's change check. A null message becomes "" so that the equals call in
        // quit never runs on null.
        old_ywy_msg=YWY_MSG;
        if(YWY_MSG==null)
            old_ywy_msg="";

        KH_CODE = i.getStringExtra("KH_CODE");
        // Replaces the value read from "name_s" above, so the "kh_name" extra wins when both are
        // present.
        kh_name = i.getStringExtra("kh_name");

        SP_FLAG = i.getStringExtra("SP_FLAG");
        SP_MSG = i.getStringExtra("SP_MSG");
        sp_msg_ll=(LinearLayout)findViewById(R.id.sp_msg_ll);
        // The panel that shows the approval note is made visible only when the note is non-empty;
        // a null note counts as empty.
        if(SP_MSG == null)
            SP_MSG="";
        if(SP_MSG.length()>0)
        {
        	sp_msg_ll.setVisibility(View.VISIBLE);
        	TextView sp_msg_txt=(TextView)findViewById(R.id.sp_msg);
        	sp_msg_txt.setText(SP_MSG);
        }
        bz = i.getStringExtra("bz");

        title_center.setText(TITLE);

        // Stored once here because the worker threads cannot show it. Message code 3 shows this
        // text on any request exception.
        err_msg = getString(R.string.net_err).toString();

        // Message codes: 1 shows the fetched list, 2 shows the server reply, 3 shows the network
        // error, and 8 ends a successful save. Every case hides the progress spinner first and
        // enables again the buttons that submit turned off (store stays off on a locked form).
        zzb_Handler = new Handler(msg -> {
            ywy_zdy_rb_Activity.this.setProgressBarIndeterminateVisibility(false);
            butt1.setEnabled(true);
            butt3.setEnabled("234".indexOf(SP_FLAG)<0);
            if(msg.what==1)
            {
                show_ywy_rb_list();
            }
            else if (msg.what==2)
            {
                try{
                    showAlert(result);
                }
                catch(Exception ex)
                {
                }
            }
            else if (msg.what==3)
            {
                try{
                    showAlert(err_msg);
                }
                catch(Exception ex)
                {
                }
            }
            else if(msg.what==8)
            {
                // sp_flag 0 is the store button, so the user is warned the form was not submitted,
                // but the activity still returns its result and closes.
                if(sp_flag==0)
                {
                    Toast.makeText(getApplicationContext(), "注意：未提交", Toast.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(), "注意：未提交", Toast.LENGTH_LONG).show();
                }


                Intent intent =new Intent();

                // The caller receives the summary as typed and the position it passed in, so it
                // can update its own row without reloading.
                intent.putExtra("YWY_MSG",BZ.getText().toString());

                intent.putExtra("position",""+position);
                setResult(RESULT_OK,intent);
                finish();    
            }
            return true;
        });

        // The buttons are looked up before get_ywy_rb_list runs at the end of onCreate, because
        // the handler enables butt1 and butt3 when the reply arrives.
        butt1=(Button)findViewById(R.id.butt1);
        butt2=(Button)findViewById(R.id.butt2);
        butt3=(Button)findViewById(R.id.butt3);
        butt4=(Button)findViewById(R.id.butt4);
        butt5=(Button)findViewById(R.id.butt5);

        BZ=(EditText)findViewById(R.id.BZ);

        BZ.setText(YWY_MSG);



        butt1.setOnClickListener(new Button.OnClickListener(){   

            public void onClick(View v) {
                quit();
            }
        });

        butt2.setText("删除");
        butt2.setOnClickListener(new Button.OnClickListener(){   

            public void onClick(View v) {
                // Asks for confirmation before delete. Only the positive button sets sp_flag to 9
                // and goes through validate, so the delete also needs at least one answered item.
                new AlertDialog.Builder(ywy_zdy_rb_Activity.this).setTitle("请选择")
                .setMessage( "要真的删除本记录？" )
                .setPositiveButton( "删除" , new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                            sp_flag=9  ; // 删除的标志
             	    	    validate();	
                    }
                } )
                .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                    }
                } )
                .create().show();

            }
        });

        butt3.setText("暂存");
        butt3.setOnClickListener(new Button.OnClickListener(){   

            public void onClick(View v) {
                // Store only: status 0 saves the answers, and the handler warns that nothing was
                // submitted.
                sp_flag=0;
                validate();
            }
        });

        butt4.setClickable(true);

        // A locked form disables delete, store and submit, and relabels the submit button to show
        // the state it is locked in.
        if("234".indexOf(SP_FLAG)>=0)
        {
            butt2.setEnabled(false);
            butt3.setEnabled(false);
            butt4.setEnabled(false);
            butt4.setText("已审批");
            // "2" gives the submitted label. "3" and "4" keep the approved label set just above.
            if("2".indexOf(SP_FLAG)>=0)
            butt4.setText("已提交");
        }

        butt4.setOnClickListener(new Button.OnClickListener(){   

            public void onClick(View v) {
                	// Status 2 marks a real submission, which the handler does not warn about.
                	sp_flag = 2;
                    validate();
            }
        });

        butt5.setOnClickListener(new Button.OnClickListener(){

            public void onClick(View v) {
            	// Help text on filling in and submitting. WDMC and SPD_MENU_MC, read from the
            	// shared preferences, are inserted into the menu path it names.
            	showAlert(
						"●请按要求填报每个项目；\n●之后，在此《提交》。\n\n●暂存-只存储不提交；\n●未提交的项目，无效；\n●当日内提交，过期无效；\n●与"+WDMC+"相关的项目，请在“"+WDMC+"管理->计划内 或 计划外走访->选择"+WDMC+"->"+SPD_MENU_MC+"提交。"
        );
            }

        });

        // Called last, after every button is assigned and wired, because the handler it posts to
        // uses butt1 and butt3.
        get_ywy_rb_list();
    }    

    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Only the first key-down of a held back key is handled, so holding the key does not open
        // several exit dialogs.
        if(keyCode== android.view.KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            quit();
        }
        return false;
    }

    public void quit(){

        // Counts local edits. Each row's xg_flag is "0" when loaded and "1" after onActivityResult
        // rebuilds it, and the loop stops at the first changed row. For example, if row 2 was
        // edited, iii becomes 1 and the confirm dialog appears.
        int iii=0;
        if(listItem!=null){
            for(int ci=0;ci<listItem.size();ci++)
            {
                try
                {
                    iii=iii+Integer.parseInt(listItem.get(ci).get("xg_flag").toString());
                }
                catch(Exception ex)
                {
                }
                if(iii>0)
                    break;
            }
        }


        // A changed summary also counts as an edit, even when no item was opened.
        if(!old_ywy_msg.equals(BZ.getText().toString()))
            iii=iii+1;

        if(iii>0){
            // Only the positive button leaves. Nothing was sent to the server here, so leaving
            // drops the local edits.
            new android.app.AlertDialog.Builder(this).setTitle("确定退出？")
            .setMessage("必须《提交》才能生效。\n选择 《是》 将取消改变。")
            .setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {  
                    finish();
                }
            }
                                      )
            .setNegativeButton("否",new android.content.DialogInterface.OnClickListener()
                               {
                public void onClick(DialogInterface dialog, int i)
                {
                }
            })
            .create().show();
        }
        else
        {
            finish();
        }
    }

    /**
     * Does nothing while the list is not loaded (its error was shown). It submits as soon as one
     * item has a non-empty BDAAN, and asks first if the summary BZ is empty. When no item has an
     * answer, it shows the item count instead.
     */
    private void validate(){

        if(listItem==null) return;

        int i=0;
        String bdaan="";

        for(;i<listItem.size();i++){

            // BDAAN holds the item's raw answer, either as loaded or as returned by the editor.
            // One non-empty answer is enough to go on.
            bdaan= (String) listItem.get(i).get("BDAAN");
            if(bdaan==null) bdaan="";

            if(bdaan.length()>0)
            {
                

                if(BZ.getText().toString().length()<=0)
                {
                    new android.app.AlertDialog.Builder(this).setTitle("确定提交？")
                    .setMessage("概要说明空，确定要提交吗。")
                    .setPositiveButton("是", new android.content.DialogInterface.OnClickListener()  {
                        public void onClick(DialogInterface dialog, int i)  {
                            submit();
                        }
                    }
                                       )
                    .setNegativeButton("否",new android.content.DialogInterface.OnClickListener()
                                       {
                        public void onClick(DialogInterface dialog, int i)
                        {
                        }  }  ).create().show();	                	
                }
                else
                    submit();
                return; // 有一个以上项目，就提交
            }
        }
        // Reached only when every item's BDAAN is empty or null. For example, a form of 5
        // unanswered items reports 5.
        i=listItem.size();
        showAlert("您不能提交空表，本表共有 "+i+" 项，至少填写一项，才能提交。");
    }

    /**
     * Disables butt1 and butt3 while the request runs so they cannot be pressed again; the handler
     * enables them again. The reply is placed in result and read on the UI thread through the
     * handler.
     */
    private void submit(){

        setProgressBarIndeterminateVisibility(true);
        butt1.setEnabled(false);
        butt3.setEnabled(false);


        new Thread() {
            public void run() {

                String urlPath;
                // Same endpoint as the list request. The action is chosen by the CZ parameter in
                // the posted body.
                urlPath = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp";
                String entity = makeEntity();


                Message m = new Message();

                try
                {
                    // Written to the shared field before the message is posted, so the handler can
                    // show the server's text for code 2.
                    result= config.httpPOST(urlPath, entity);

                    if(result==null)
                        result="";

                    // The reply must begin with "ok:" to count as saved and close the form. Any
                    // other text is shown in a dialog, and an exception is reported with code 3.
                    if(result.startsWith("ok:"))
                        m.what = 8;
                    else
                        m.what = 2;
                }
                catch(Exception ex)
                {
                    m.what = 3;
                }

                // Posted in every case, so the handler always runs and enables the buttons again
                // after a request.
                zzb_Handler.sendMessage(m);
            }}.start();
    }

    private String makeEntity(){

        String entity="";
        SharedPreferences setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
        String Msession = setting.getString("Msession", "");
        // Builds a form-encoded body that starts with "&". Only BZ goes through Uri.encode and the
        // other values are added as they are. For example, submit with RQ "" gives
        // "...&RQ=&sp_flag=2".
        entity="&Msession=" + Msession + 
        "&BZ="+Uri.encode(BZ.getText().toString())+
        "&CZ=SUBMIT_SBSP" 
        +"&KT_CODE="+KT_CODE
        +"&KH_CODE="+KH_CODE
        +"&bz="+bz
        +"&RQ="+RQ
		+"&sp_flag="+sp_flag

        ;
        return entity;
    }

    /**
     * Empties listItem from the last row backwards, notifying the adapter after each removal. It
     * needs listItemAdapter to exist, which holds once a list was shown.
     */
    private void deleteItem() 
    {
        int i=0;
        i=listItem.size();
        while(i>0)
        {
            listItem.remove(i-1);
            listItemAdapter.notifyDataSetChanged();
            i=listItem.size();
        }
    }

    /**
     * Fetches the form items. All parameters go in the URL query and the POST body is empty, and
     * the customer code is sent under the name KH_NAME.
     */
    protected void get_ywy_rb_list() 
    {
        setProgressBarIndeterminateVisibility(true);
        new Thread() 
        {
            public void run() 
            {
                SharedPreferences setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                String Msession = setting.getString("Msession", "");

                Message m= new Message();

                String urlPath ;
                urlPath = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp?"
                + "Msession=" + Msession+"&CZ=YWY_ZDY_RB_LIST&bz="+bz+"&KH_NAME="+KH_CODE
                +"&RQ="+RQ
                ;
                // KT_CODE is added only when the Intent supplied it, so a missing code is left out
                // rather than sent as "null".
                if(KT_CODE!=null)
                    urlPath=urlPath+"&KT_CODE="+KT_CODE;

                try
                {
                    result= config.httpPOST(urlPath,"" );
                    // A null reply would throw on startsWith, so it lands in the catch and is
                    // reported as a network error.
                    if(result.startsWith("ok:"))
                    {
                        m.what=1;
                    }
                    else
                        m.what=2;
                }
                catch(Exception ex)
                {
                    m.what=3;
                }
                zzb_Handler.sendMessage(m);
            }
        }.start();           
    }

    private void show_ywy_rb_list()
    {
        // Clears the previous rows in place so that the adapter shown from an earlier load empties
        // before a new list and adapter replace it.
        if(listItem!=null)
            deleteItem();

        try
        {
            String strTp;
            int iii;

            StringTokenizer token;

            if(result==null)
                result="";

            // A reply without "ok:" is shown as a toast and leaves the list empty.
            if(!result.startsWith("ok:"))
            {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }

            // get_zd returns null when SERVER_DATE is missing, and parseInt then throws, so a
            // missing or non-numeric date is stored as 0.
            SERVER_DATE=get_zd(result,"SERVER_DATE");

            iii=0;
            try
            {
                iii=Integer.parseInt(SERVER_DATE);
            }
            catch(Exception ex)
            {
                iii=0;
            }

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("SETTING_PREF_dq_date", Activity.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("server_dq_date", iii);
            editor.commit();

            // Each line of the reply is one record of "&KEY=value" pairs.
            token=new StringTokenizer(result,"\n");

            setTitle(SERVER_DATE+"("+TITLE+")");

            list = (ListView) findViewById(R.id.ListView01);

            listItem = new ArrayList<HashMap<String, Object>>();

            iii=0;
            String tx,title,xh,yq,pic_flag,bdaan,adaan,n_xh,pic_msg,x_flag,pic_name,ps_msg,btfs,ps_fen,da_msg;

            while(true)
            {
                if(token.hasMoreTokens()==false)
                    break;

                strTp=token.nextToken();

                tx=get_zd(strTp,"TX");
                // Lines with no "TX" anywhere, such as the header with SERVER_DATE, are skipped
                // and add no row.
                if(strTp.indexOf("TX") <0 ) continue;

                xh=get_zd(strTp,"XH");
                title=get_zd(strTp,"TITLE");
                yq=get_zd(strTp,"YQ");
                pic_flag=get_zd(strTp,"PIC_FLAG");
                // PIC_FLAG "1" means a photo is optional, "2" required, and any other value not
                // needed. The label goes into msg1 and is passed to the editor.
                if(pic_flag.equals("1"))
                    pic_msg="可选";
                else if(pic_flag.equals("2"))
                    pic_msg="必须";
                else
                    pic_msg="不需要";

                n_xh=get_zd(strTp,"N_XH");

                adaan=get_zd(strTp,"ADAAN");

                bdaan=get_zd(strTp,"BDAAN");

                x_flag=get_zd(strTp,"XG_FLAG");

                pic_name=get_zd(strTp,"PIC_NAME");
                if(pic_name==null)
                    pic_name="";

                ps_msg=get_zd(strTp,"PS_MSG");

                btfs=get_zd(strTp,"BTFS");
                ps_fen=get_zd(strTp,"PS_FEN");
                if(tx.equals("0"))
                {
                    // 选择题：ADAAN 以 "^0," 分隔各选项，BDAAN 以 "^" 分隔各选项的选中标志，拼接选中("1")的选项
                    StringTokenizer token_xz=new StringTokenizer(bdaan,"^");
                    strTp=adaan;
                    da_msg="";
                    while(true)
                    {
                        if(strTp.length()<=0)
                            break;

                        String rest;
                        // Worked example: with ADAAN "Red^0,Blue^0,Green" and BDAAN "1^0^1", Red
                        // is taken with flag 1, Blue with 0, and Green with 1, so da_msg becomes
                        // "Red；Green；". A separator at the start is skipped without using a flag,
                        // and missing flags count as "0".
                        int i0=strTp.indexOf("^0,");
                        if(i0>0){
                            rest=strTp.substring(i0+3);
                            strTp=strTp.substring(0,i0);
                        }
                        else 
                        if(i0==0){
                            strTp=strTp.substring(i0+3);
                            continue;
                        }
                        else
                            rest="";

                        if((token_xz.hasMoreTokens() ? token_xz.nextToken() : "0").equals("1"))
                            da_msg=da_msg+strTp+"；";
                        strTp=rest;
                    }
                }
                else
                    da_msg=bdaan;

                HashMap<String, Object> map;
                map = new HashMap<String, Object>();
                map.put("TX", tx);
                map.put("XH", xh);
                map.put("N_XH",n_xh);
                map.put("PIC_FLAG",pic_flag);

                // The row title puts the item number before the text, for example "3-Tidy shelf".
                // This combined title is also what the editor receives.
                map.put("Title", xh+"-"+title);
                map.put("YQ", yq);
                map.put("BTFS",btfs);

                map.put("pic_msg", pic_msg);
                map.put("pic_name", pic_name);

                map.put("msg1", "照片："+pic_msg+"   满分:"+btfs+"  得分:"+ps_fen);
                map.put("ADAAN", adaan);
                map.put("BDAAN", bdaan);
                map.put("DAAN", da_msg);
                map.put("PS_FEN", ps_fen);

                // XG_FLAG is the server's own flag and is passed to the editor. The lowercase
                // xg_flag below is the local edit marker that quit checks.
                map.put("XG_FLAG", x_flag);

                map.put("xg_flag", "0");

                map.put("PS_MSG", ps_msg);
                // The row icon tells the user whether a picture name is already recorded for the
                // item.
                if(pic_name.length()<=0)
                {
                    map.put("img", R.drawable.kun);
                }
                else
                {
                    map.put("img", R.drawable.menu_pic_03);
                }
                listItem.add(map);
                iii=iii+1;

            }

            // No item lines were parsed. bz "1" picks the message that points to the WDMC menu,
            // and any other bz the generic one.
            if(iii<=0)
            {

                try
                {

                    if(bz.equals("1"))
                        showAlert("没有定义填报项目，请系统管理员登录电脑，在“"+WDMC+"管理->自定义"+WDMC+SPD_MENU_MC+"。");
                    else
                        showAlert("没有定义填报项目，请系统管理员登录电脑，在“工作日报-系统管理员功能-自定义审批单”中增加要提报的项目。");
                }
                catch(Exception ex)
                {
                }
            }

            // Binds six map keys to the row views by position. ADAAN, BDAAN and the other keys are
            // kept only for the editor and for validate.
            listItemAdapter = new SimpleAdapter(this, listItem,
                    R.layout.listview_rb_list_item,
                new String[] { "Title", "YQ","msg1","DAAN","img","PS_MSG" }, 
                new int[] {R.id.title,R.id.msg0,R.id.msg1,R.id.msg2,R.id.image_butt,R.id.ps_msg}
            );

            list.setAdapter(listItemAdapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("unchecked")
                public void onItemClick(AdapterView< ? > av, View v, int index, long id) 
                {
                    Map<String, String> map = (Map<String, String>) av.getItemAtPosition(index);

                    Intent itt =new Intent();
                    itt.setClass(getApplicationContext(),Edit_ywy_zdy_rb_Activity.class);
                    itt.putExtra("RQ",RQ);
                    itt.putExtra("TX",map.get("TX"));
                    itt.putExtra("KT_CODE",KT_CODE);
                    itt.putExtra("kh_name_s",kh_name_s);
                    itt.putExtra("N_XH", map.get("N_XH"));
                    itt.putExtra("PIC_FLAG", map.get("PIC_FLAG"));
                    itt.putExtra("Title", map.get("Title"));
                    itt.putExtra("SERVER_DATE", SERVER_DATE);
                    itt.putExtra("lo", lo);
                    itt.putExtra("la", la);
                    itt.putExtra("kh_lo", kh_lo);
                    itt.putExtra("kh_la", kh_la);
                    itt.putExtra("jl_kh", jl_kh);
                    itt.putExtra("bz", bz);

                    itt.putExtra("SP_FLAG",SP_FLAG);
                    itt.putExtra("KH_CODE", KH_CODE);
                    itt.putExtra("YQ", map.get("YQ"));
                    itt.putExtra("BTFS", map.get("BTFS"));
                    itt.putExtra("pic_name", map.get("pic_name"));
                    itt.putExtra("pic_msg", map.get("pic_msg"));
                    itt.putExtra("ADAAN", map.get("ADAAN"));
                    itt.putExtra("BDAAN", map.get("BDAAN"));
                    itt.putExtra("XG_FLAG", map.get("XG_FLAG"));
                    itt.putExtra("PS_FEN", map.get("PS_FEN"));
                    itt.putExtra("PS_MSG", map.get("PS_MSG"));

                    // Sent as a string because the editor returns it as an extra, and
                    // onActivityResult parses it with Integer.parseInt to find the row to replace.
                    itt.putExtra("position",""+index);

                    itt.putExtra("pic_lb_str",pic_lb_str);

                    // Request code 1. The edited answer comes back through onActivityResult.
                    startActivityForResult(itt, 1);
                }
            });
        }
        catch(Exception ex)
        {
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
        }
    }

    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // step records how far the row rebuild got. Its value appears in the error dialog so a
        // failure can be traced to a stage.
        int step=0;

        if(data == null)
        {
            Toast.makeText(getApplicationContext(),"返回数据空", Toast.LENGTH_LONG).show();
            return;
        }
        else if("".equals(data))
        {
            Toast.makeText(getApplicationContext(),"返回数据空", Toast.LENGTH_LONG).show();
            return;
        }

        switch (resultCode)
        { 
            case RESULT_OK:

                int iii=-1;
                String pic_name;
                String strTp,da_msg;
        	    try
        	    {
            	    // A missing or non-numeric position throws here and is reported with step 0.
            	    iii=Integer.parseInt(data.getStringExtra("position"));

                    pic_name=data.getStringExtra("pic_name");

                    da_msg=data.getStringExtra("da_msg");

                    HashMap<String, Object>  map = new HashMap<String, Object>();

                    step=10;

                    if(listItem==null)
                        step=101;

                    // These lookups only move step forward. A null list or a bad index throws
                    // here, before any map key is copied.
                    listItem.get(iii);
                        step=102;
                    listItem.get(iii).get("TX");
                    step=103;

                    map.put("TX", listItem.get(iii).get("TX"));
                    map.put("XH",  listItem.get(iii).get("XH"));
                    map.put("N_XH",  listItem.get(iii).get("N_XH"));
                    map.put("PIC_FLAG",  listItem.get(iii).get("PIC_FLAG"));
                    map.put("Title",  listItem.get(iii).get("Title"));
                    map.put("YQ",  listItem.get(iii).get("YQ"));
                    map.put("pic_msg",  listItem.get(iii).get("pic_msg"));

                    map.put("msg1",  listItem.get(iii).get("msg1"));
                    map.put("ADAAN",  listItem.get(iii).get("ADAAN"));
                    // The editor returns the raw answer as da_msg. It becomes the new BDAAN, which
                    // validate checks, and is decoded below for display.
                    map.put("BDAAN",  da_msg);
                    map.put("BTFS",  listItem.get(iii).get("BTFS"));
                    map.put("PS_FEN",  listItem.get(iii).get("PS_FEN"));
                    map.put("PS_MSG",  listItem.get(iii).get("PS_MSG"));

                    step=2;

                    // Same decoding as in show_ywy_rb_list: "^0,"-separated options are paired
                    // with "^"-separated flags, and options flagged "1" are joined with "；".
                    if(listItem.get(iii).get("TX").equals("0"))
                    {
                        StringTokenizer token=new StringTokenizer(da_msg,"^");
                        strTp= (String)listItem.get(iii).get("ADAAN");

                        da_msg="";
                        while(true)
                        {
                            if(strTp.length()<=0)
                                break;

                            String rest;
                            int i0=strTp.indexOf("^0,");
                            if(i0>0){
                                rest=strTp.substring(i0+3);
                                strTp=strTp.substring(0,i0);
                            }
                            else 
                            if(i0==0){
                                strTp=strTp.substring(i0+3);
                                continue;
                            }
                            else
                                rest="";

                            if((token.hasMoreTokens() ? token.nextToken() : "0").equals("1"))
                                da_msg=da_msg+strTp+"；";
                            strTp=rest;
                        }
                    }

                    step=3;

                    map.put("DAAN",  da_msg);
                    map.put("pic_name", pic_name);

                    map.put("XG_FLAG",  listItem.get(iii).get("XG_FLAG"));

                    // A null pic_name from the editor throws here and is reported with step 3.
                    if(pic_name.length()<=0)
                        map.put("img", R.drawable.kun);
                    else
                        map.put("img", R.drawable.menu_pic_03);

                    step=4;

                    // Marks the row as edited, so quit asks before discarding the change.
                    map.put("xg_flag","1");

                    // Removing then inserting at the same index keeps the row order while
                    // replacing the row's map.
                    listItem.remove(iii);
                    listItemAdapter.notifyDataSetChanged();
                    listItem.add(iii, map);
                    listItemAdapter.notifyDataSetChanged();

                }
                catch(Exception ex)
                {
                    showAlert("代码："+step+"："+"刷新屏幕出错，但已经正确保存:"+ex+"。您的手机不稳定可能导致这个问题。该问题只影响本列表的显示（可能看起来没变化），重新进入本功能，可以看到列表已经改变。");
                }
                break;
            case RESULT_CANCELED: 
            default: 
            break;
        } 
    }

    /**
     * Reads the row's fields, then shows a toast naming a map view class. The toast is its only
     * visible effect.
     */
    public void map_show(int iii)
    {

        String xmlx="0";
        xmlx=(String)listItem.get(iii).get("Title");
        xmlx=(String)listItem.get(iii).get("msg0");
        xmlx=(String)listItem.get(iii).get("LA");
        xmlx=(String)listItem.get(iii).get("LO");

        Toast.makeText(getApplicationContext(), "com.weldero.zzb.zdtzzb.baidu.map_qd_view_Overlay", Toast.LENGTH_LONG).show();
    }
    /**
     * Opens qiandao_shxj_Activity for the row's ROWID. Request code 1 sends its result to
     * onActivityResult too, which expects a "position" extra back.
     */
    public void kq_shenhe(int iii)
    {

        Intent itt =new Intent();

        String ROWID;
        ROWID=(String)listItem.get(iii).get("ROWID");
        itt.putExtra("ROWID",ROWID);
        itt.putExtra("position",""+iii);

        itt.setClass(this,qiandao_shxj_Activity.class);
        startActivityForResult(itt, 1);
    }

    /**
     * Adapter that inflates listview_kq_shxj_item rows showing Title, msg0 to msg2, ROWID, LA and
     * LO from each map.
     */
    public class sp_MyAdapter_spgl extends BaseAdapter 
    {
        private LayoutInflater listContainer;           //视图容器
        private int[] ItemIDs;
        private boolean [] hasChecked;
        private int layoutID;                   //界面布局id
        private ArrayList<HashMap<String, Object>> list;
        private String [] flag;
        private Context context;

        public sp_MyAdapter_spgl(Context context,ArrayList<HashMap<String, Object>> data,
                                 int resource,String[] from,int[] to){
            this.context = context;
            listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
            this.list=data;
            layoutID=resource;
            flag=from;
            ItemIDs=to;
            // Sized from the list at construction, so rows added later have no entry in it.
            hasChecked = new boolean[getCount()];

        }
        public int getCount() {

            return list.size();
        }

        public Object getItem(int position) {
            return 0;
        }

        public long getItemId(int position) {

            return 0;
        }

        /**
         * Reuses convertView and its tagged ListItemView holder to avoid repeated findViewById
         * calls. Listeners are set again on every bind so they use the current selectID.
         */
        public View getView(final int selectID, View convertView, ViewGroup parent) {

            ListItemView  listItemView = null;
            if (convertView == null) {
                listItemView = new ListItemView();

                convertView = listContainer.inflate(R.layout.listview_kq_shxj_item, null);  
                listItemView.title = (TextView) convertView.findViewById(R.id.title);
                listItemView.msg0 = (TextView) convertView.findViewById(R.id.msg0);
                listItemView.msg1 = (TextView) convertView.findViewById(R.id.msg1);
                listItemView.msg2 = (TextView) convertView.findViewById(R.id.msg2);
                listItemView.ROWID = (TextView) convertView.findViewById(R.id.ROWID);

                listItemView.LA = (TextView) convertView.findViewById(R.id.LA);
                listItemView.LO = (TextView) convertView.findViewById(R.id.LO);

                listItemView.imageButton=(ImageButton)convertView.findViewById(R.id.image_butt);
                listItemView.image_shenhe=(ImageButton)convertView.findViewById(R.id.image_shenhe);

                convertView.setTag(listItemView);
            }
            else {
                listItemView = (ListItemView)convertView.getTag();
            }

            listItemView.title.setText((String)list.get(selectID).get("Title"));
            listItemView.msg0.setText((String)list.get(selectID).get("msg0"));
            listItemView.msg1.setText((String)list.get(selectID).get("msg1"));
            listItemView.msg2.setText((String)list.get(selectID).get("msg2"));
            listItemView.ROWID.setText((String)list.get(selectID).get("ROWID"));

            listItemView.LA.setText((String)list.get(selectID).get("LA"));
            listItemView.LO.setText((String)list.get(selectID).get("LO"));

            listItemView.imageButton.setOnClickListener(new Button.OnClickListener(){
                public void onClick(View v) {
                    map_show(selectID);
                }
            });


            listItemView.image_shenhe.setOnClickListener(new Button.OnClickListener(){
                public void onClick(View v) {
                    kq_shenhe(selectID);
                }
            });

            listItemView.msg2.setOnClickListener(new Button.OnClickListener(){

                public void onClick(View v) {
                    kq_shenhe(selectID);
                }
            });


            return convertView;
        }


        /**
         * View holder stored as the row view's tag.
         */
        public final class ListItemView {                

            public TextView title;
            public TextView msg0;
            public TextView msg1;
            public TextView msg2;
            public TextView ROWID;

            public TextView LA;
            public TextView LO; 

            public ImageButton imageButton;
            public ImageButton image_shenhe;

        }
    }

    /**
     * Shows a non-cancelable dialog whose only button dismisses it, so the user has to tap it to
     * go on.
     */
    @SuppressWarnings("deprecation")
    public void showAlert(String msg)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
        .setCancelable(false)
        .setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the value of key zd from a "&KEY=value&..." string, or null when "&zd=" is absent.
     * For example, get_zd("&TX=0&XH=3","XH") skips "&XH=" to index 9 and returns "3". Only a value
     * at the end of the string is trimmed, which drops trailing whitespace such as a line's "\r".
     */
    public String get_zd(String str,String zd)
    {
        String temp;

        int i;
        i=str.indexOf("&"+zd+"=");

        if(i<0)
        return null;

        temp=str.substring(i+zd.length()+2);

        i=temp.indexOf("&");
        if(i>=0)
            temp=temp.substring(0,i);
        else
            temp=temp.trim();

        return temp;
    }
}
