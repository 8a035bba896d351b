/*
 * Shows one worker's inspection checklist for a date and, when opened in approval mode, lets a
 * reviewer grade it. onCreate reads the caller's extras, sets up the grade spinner and button,
 * then get_ywy_rb_list posts a request on a worker thread. The reply is stored in the shared
 * result field, and a message to zzb_Handler makes the main thread parse it in show_ywy_rb_list
 * into listItem rows. Tapping a row opens a detail screen whose result updates that row in
 * onActivityResult. submit posts the grade and note; on an "ok:" reply the handler returns them to
 * the caller and finishes.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ywy_xj_list_view_Activity extends Activity {
    private int dqdq_no=0;
    private int ceng=1;
    private Handler zzb_Handler;
    private ListView list;
    /**
     * One map per checklist item, keyed by the field names the adapter and the detail screens
     * read; null until the first successful load.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private SimpleAdapter listItemAdapter;
    Button	buttOk;
    private Spinner sp;
    private ProgressBar pb;

    private String caozuo_flag="";
    private String CPLX_STR="";
    private int iiii=0;

    /**
     * Values taken from the launching intent; most are echoed into the list request or forwarded
     * to the detail screens.
     */
    String KH_NAME_S,KT_CODE,XJD_NAME,XJX_NAME,SP_FLAG;
    EditText	 bz;

    private TextView msg_alert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xjx_xj_activity);
        // Stores this file's name in the shared config before anything else runs.
        config.err_program="ywy_xj_list_view_Activity.java";
        // Pads the root view by the system-bar insets so the list and button are not drawn under
        // the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(android.R.id.content),(v,insets)->{
                    Insets bars=insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(bars.left,bars.top,bars.right,bars.bottom);
                    return insets;
                }
        );
        Intent intent = getIntent();
        caozuo_flag=intent.getStringExtra("form");
        SP_FLAG = intent.getStringExtra("SP_FLAG");
        if (SP_FLAG == null) SP_FLAG = "0";  // default to read-only display
        position= intent.getStringExtra("position");
        YWY_NAME = intent.getStringExtra("YWY_NAME");
        if (YWY_NAME == null) YWY_NAME = "";
        ywy_name_s = intent.getStringExtra("name_s");
        if (ywy_name_s == null) ywy_name_s = "";
        XJD_NAME = intent.getStringExtra("XJD_NAME");
        if (XJD_NAME == null) XJD_NAME = "";
        XJX_NAME = intent.getStringExtra("XJX_NAME");
        if (XJX_NAME == null) XJX_NAME = "";
        KT_CODE  = intent.getStringExtra("KT_CODE");
        if (KT_CODE  == null) KT_CODE  = "";
        KH_NAME_S  = intent.getStringExtra("KH_NAME_S");
        if (KH_NAME_S  == null) KH_NAME_S  = "";
        READ_FLAG = intent.getStringExtra("READ_FLAG");
        // Only "0" triggers update_read_flag after a successful load, so a missing extra means the
        // record is not marked as read.
        if (READ_FLAG == null) READ_FLAG = "1";
        ZT		    = intent.getStringExtra("ZT");
        WT_MSG		= intent.getStringExtra("WT_MSG");
        SP_REN      = intent.getStringExtra("SP_REN");
        SP_TIME     = intent.getStringExtra("SP_TIME");
        SP_FEN      = intent.getStringExtra("SP_FEN");
        SP_MSG      = intent.getStringExtra("SP_MSG");
        XROWID	    = intent.getStringExtra("XROWID");

        rq	= intent.getStringExtra("RQ");
        if(rq == null){ rq="";}
        intent.getStringExtra("name_s");
        // Provisional title; show_ywy_rb_list replaces it with the answered and score totals once
        // the list arrives.
        this.setTitle(rq+ywy_name_s+"巡检记录");
        msg_alert = findViewById(R.id.msg_alert);
        // Resource text shown when a request throws (message 3).
        err_msg = getString(R.string.net_err).toString();
        pb=(ProgressBar) this.findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        // Built on the main thread, so every branch below runs on the UI thread. Worker threads
        // send what=1 (list ok), 2 (server reply without "ok:", shown verbatim from result), 3
        // (exception) or 10 (submit accepted).
        zzb_Handler = new Handler(msg -> {
            // submit disables the button before posting, so every reply re-enables it; buttOk is
            // assigned before any request starts.
            buttOk.setEnabled(true);
            if (msg.what == 1) {
                show_ywy_rb_list();
                if (READ_FLAG.equals("0")) {
                    // The read-mark request is fire-and-forget and only sent after the list itself
                    // loaded successfully.
                    update_read_flag();
                }
            } else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception err) {	}
            } else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception err) {	}
            }else if (msg.what == 10) {
                // Hands the grade code and note back to the launching screen together with its row
                // position and the operation name, so it can update that row.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("position", ""+position);

                resultIntent.putExtra("SP_FEN", sp_zt);
                resultIntent.putExtra("SP_MSG", sp_str);

                resultIntent.putExtra("CZ", "XJ_XJX_SUBMIT");  //启动的这个函数名称，返回的时候用
                setResult(RESULT_OK,resultIntent);
                finish();

            }
            pb.setVisibility(View.GONE);
            return true;
        });

        // dq is the initial spinner index. In approval mode it is 4 minus the stored grade,
        // matching sp_arr: SP_FEN "4" gives index 0 ("优"), "1" gives 3 ("差"). Otherwise index 1 is
        // picked when ZT holds any status other than "正常".
        int dq=0;
        if(SP_FLAG.equals("1")) {
            dq = 4 - Integer.parseInt(SP_FEN);
        }else{
            if(ZT.length()>0 && !ZT.equals("正常")) {
                dq=1;
            }
        }
        TextView wt_msg= (TextView) this.findViewById(R.id.wt_msg);
        wt_msg.setText(ZT + "：" + WT_MSG);

        sp= (Spinner)findViewById(R.id.ZT_sp);
        ArrayAdapter<String> adapter= new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sp_value) ;
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        sp.setPrompt("员工评价");
        // setSelection fires the listener below, which keeps sp_zt (grade code) and sp_sm (label)
        // in step with the chosen index.
        sp.setSelection(dq);
        sp.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(
                            AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        sp_zt = sp_arr[arg2];
                        sp_sm = sp_value[arg2];
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                        Toast.makeText(getApplicationContext(),"没选中", Toast.LENGTH_LONG).show();
                    }
                });
        // With no approver recorded yet, the spinner is forced to index 4 ("未审"), overriding dq.
        if(SP_REN.length()<=0){
            sp.setSelection(4);
        }
        bz=(EditText)findViewById(R.id.BZ);
        bz.setText(SP_MSG);

        buttOk= (Button)findViewById(R.id.buttOK);
        // Outside approval mode the screen is read-only: note and grade are locked and the button
        // just closes.
        if(!SP_FLAG.equals("1")){
            bz.setEnabled(false);
            sp.setEnabled(false);
            buttOk.setText("退出");
        }
        buttOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(SP_FLAG.equals("1")) {
                    // "未审" means no grade was chosen, so submission is refused until the reviewer
                    // picks one of the four grades.
                    if(sp_sm.equals("未审")){
                        showAlert("请选择对本次工作的评价：\n优、良、中、差\n当您认为员工的工作还需要改进（未达到良好）时，请填写问题说明，提出改进要求，以便员工明白从何处入手改善。");
                    }else{
                        submit();
                    }

                }else{
                    finish();
                }
            }
        });

        get_ywy_rb_list();
    }

    /**
     * Parallel arrays: index i pairs grade code sp_arr[i] with label sp_value[i], so the code is
     * always 4 minus the index.
     */
    private static String[] sp_arr=new String[]{"4","3","2","1","0"};
    private static String[] sp_value=new String[]{"优","良","中","差","未审"};
    private void submit() {
        // sp_sx comes from the first loaded row that carries SP_SX; "0" marks an approval outside
        // its valid period. The button is then relabelled and rewired to just close, and nothing
        // is sent. A null sp_sx does not block.
        if("0".equals(sp_sx)&&SP_FLAG.equals("1")){  //0是生效期限外的
            buttOk.setText("审批过期");
            buttOk.setOnClickListener((v)->finish());
            return;
        }

        sp_str = bz.getText().toString();
        // Codes "0" and "1" require a note. For example "差" gives sp_zt "1", found in "01", so an
        // empty note is rejected; "中" gives "2", which is not found, so it passes.
        if("01".indexOf(sp_zt)>=0 && sp_str.length()<=0) {
            showAlert("当您认为员工的工作还需要改进（未达到良好）时，必须填写问题说明，提出改进要求，以便员工明白从何处入手改善。");
            return;
        }
        buttOk.setEnabled(false);  //防止手快点击两次。
        // Same worker-thread pattern as get_ywy_rb_list; the reply text lands in result and the
        // message code tells the handler how to treat it.
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                String SERVER_80 =config.http_https+ config.get_ZDT_SERVER(getApplicationContext());
                String urlAddress = SERVER_80+"/zdt/zzb_ml2.jsp";
                String entity = makeEntity();
                Message msg = new Message();
                try {
                    result = config.httpPOST(urlAddress, entity);
                    // Only a reply starting with "ok:" counts as accepted and leads to the
                    // handler's return-and-finish branch.
                    if (result.startsWith("ok:")) {
                        msg.what = 10;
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

    /**
     * The POST body is a chain of "&key=value" pairs. The typed note is encoded, the other values are appended as they are, and the
     * session token comes from SETTING_PREF, empty if never stored.
     */
    private String makeEntity(){
        String entity="";
        entity+="&CZ=XJ_XJX_SP_SUBMIT";
        entity+="&XROWID="+XROWID;

        // sp_zt is the grade code from sp_arr, not the spinner label.
        entity+="&sp_zt="+sp_zt;
        entity+="&sp_str="+Uri.encode(sp_str);

        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
        String Msession= settings.getString("Msession","");
        entity += "&Msession=" + Msession;
        return entity;
    }


    /**
     * Empties the list from the end one item at a time, notifying the adapter after each removal,
     * so the old rows vanish before a reload rebuilds listItem.
     */
    private void deleteItem(){
        int len=listItem.size();
        while(len>0){
            listItem.remove(len-1);
            this.listItemAdapter.notifyDataSetChanged();
            len=listItem.size();
        }
    }
    /**
     * Shared between threads: each worker thread assigns it before sending its message, and the
     * handler reads it afterwards on the main thread.
     */
    String result="";
    //标记为已读
    protected void update_read_flag() {
        // Posts to zzb_ml.jsp, not zzb_ml2.jsp; the reply is discarded and any exception is
        // swallowed, so a failed read-mark is silent.
        new Thread() {
            public void run() {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
                String Msession= settings.getString("Msession","");
                String SERVER_80 =config.http_https+ config.get_ZDT_SERVER(getApplicationContext());
                String urlAddress = SERVER_80+"/zdt/zzb_ml.jsp";
                try {
                    String entity="";
                    entity+="&CZ=update_read_flag";
                    entity+="&XROWID="+XROWID;
                    entity += "&Msession=" + Msession;
                    config.httpPOST(urlAddress, entity);
                } catch (Exception e) {}
            }
        }.start();
    }

    protected void get_ywy_rb_list() {
        // The spinner is hidden again by the handler whatever the outcome.
        pb.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
                String Msession= settings.getString("Msession","");
                String SERVER_80 =config.http_https+ config.get_ZDT_SERVER(getApplicationContext());
                String urlAddress = SERVER_80+"/zdt/zzb_ml2.jsp";
                Message msg =new Message();
                try {
                    String entity="";

                    // The filter values go into the body without encoding, unlike the note in
                    // makeEntity.
                    entity+="&XJD_NAME="+XJD_NAME;
                    entity+="&XJX_NAME="+XJX_NAME;
                    entity+="&KT_CODE="+KT_CODE;
                    entity+="&YWY_NAME="+YWY_NAME;
                    entity+="&RQ="+rq;
                    entity+="&CZ=YWY_XJ_JL_LIST";
                    entity += "&Msession=" + Msession;
                    result = config.httpPOST(urlAddress, entity);
                    if (result.startsWith("ok:")) {
                        msg.what = 1;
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

    /**
     * SP_* values come from the intent; sp_zt and sp_sm follow the spinner; sp_sx stays null until
     * show_ywy_rb_list sees a row carrying SP_SX.
     */
    String SERVER_DATE="",SP_REN,SP_TIME,SP_FEN,SP_MSG;
    String XROWID="",READ_FLAG="",sp_str="";
    String err_msg="";
    String rq="",YWY_NAME="",ywy_name_s="";
    String ZT,WT_MSG,position,sp_zt="",sp_sm="",sp_sx;

    private void show_ywy_rb_list() {
        // Clears the previous rows first so a reload does not append to stale data.
        if(listItem!=null){ deleteItem();}
        try {
            if (result == null) {
                result = "";
            }
            // A non-"ok:" reply is only toasted (twice) and leaves the list empty; the generic
            // network toast at the end is skipped by this return.
            if (!result.startsWith("ok:")) {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(),
                        result, Toast.LENGTH_LONG).show();
                return;
            }
            // These header values are read from the whole reply, so get_zd takes the first
            // "&KT_CODE=" or "&SERVER_DATE=" anywhere in it.
            KT_CODE = get_zd(result, "KT_CODE");
            SERVER_DATE = get_zd(result, "SERVER_DATE");
            int len = 0;
            int da_len = 0;
            int fen = 0;
            int fen_X = 0;
            // The reply is split into lines; len counts item rows, da_len rows with an answer, fen
            // sums awarded scores (PS_FEN) and fen_X sums full marks (BTFS).
            StringTokenizer st = new StringTokenizer(result, "\n");

            list = (ListView) findViewById(R.id.ListView01);
            listItem = new ArrayList<>();
            while (st.hasMoreTokens()) {
                String one_str = st.nextToken();

                // Any line containing the letters "TX" anywhere is treated as an item row; other
                // lines are skipped.
                if (one_str.indexOf("TX") >= 0) {  //并不是所有行都是有用的，只有包含了TX的才是有效的一条条题
                    len++;

                    String SP_SX = get_zd(one_str, "SP_SX");
                    // Keeps the first non-null SP_SX seen, so submit checks the validity flag of
                    // the earliest row that supplies one.
                    if (sp_sx == null) {
                        sp_sx = SP_SX;
                    }

                    String TX = get_zd(one_str, "TX");
                    String XH = get_zd(one_str, "XH");
                    String TITLE = get_zd(one_str, "TITLE");
                    String YQ = get_zd(one_str, "YQ");
                    String PIC_FLAG = get_zd(one_str, "PIC_FLAG");
                    String pic_msg = "不需要";
                    // PIC_FLAG "1" makes a photo optional, "2" required; anything else, including
                    // a missing field, shows "不需要".
                    if (PIC_FLAG.equals("1")) {
                        pic_msg = "可选";
                    } else if (PIC_FLAG.equals("2")) {
                        pic_msg = "必须";
                    }
                    String N_XH = get_zd(one_str, "N_XH");  //原序号
                    String ADAAN = get_zd(one_str, "ADAAN");
                    String BDAAN = get_zd(one_str, "BDAAN");  // 分标记:1(得分)，0（未得分）
                    if (BDAAN == null) {
                        BDAAN = "";
                    }
                    if (BDAAN.length() > 0) {
                        da_len++;
                    }
                    String XG_FLAG = get_zd(one_str, "XG_FLAG");
                    String BTFS = get_zd(one_str, "BTFS");
                    String PS_MSG = get_zd(one_str, "PS_MSG");
                    String TB_D = get_zd(one_str, "TB_D");
                    String PS_D = get_zd(one_str, "PS_D");
                    String PIC_NAME = get_zd(one_str, "PIC_NAME");
                    if (PIC_NAME == null) {
                        PIC_NAME = "";
                    }
                    String XROWID = get_zd(one_str, "XROWID");
                    String PS_FEN = get_zd(one_str, "PS_FEN");
                    String GZJB = get_zd(one_str, "GZJB");
                    if (GZJB == null) {
                        GZJB = "0";
                    }
                    if (GZJB.length() <= 0) {
                        GZJB = "0";
                    }

                    // Unparseable or missing scores are skipped, so they add nothing to the totals
                    // instead of aborting the load.
                    try {
                        fen += Integer.parseInt(PS_FEN);
                    } catch (Exception err1) {	}
                    try {
                        fen_X += Integer.parseInt(BTFS); //全答满分
                    } catch (Exception err2) {	}

                    String DAAN;
                    // For single-choice items ADAAN lists the options separated by "^0," and BDAAN
                    // holds one "^"-separated flag per option; options flagged "1" are joined,
                    // each followed by "；". Example: ADAAN "A^0,B^0,C" with BDAAN "0^1^0" yields
                    // "B；". Missing flags count as "0", and a leading separator is skipped without
                    // using up a flag.
                    if (TX.equals("0")) {  //单选
                        StringTokenizer s = new StringTokenizer(BDAAN, "^");
                        String daan = ADAAN;
                        DAAN = "";
                        while (daan.length() > 0) {
                            String da = "";
                            int pos = daan.indexOf("^0,");
                            if (pos > 0) {
                                da = daan.substring(0, pos);
                                daan = daan.substring(pos + 3);
                            } else if (pos == 0) {
                                daan = daan.substring(pos + 3);
                                continue;
                            } else {
                                da = daan;
                                daan = "";
                            }
                            String fen_st = "0";
                            if (s.hasMoreTokens()) {
                                fen_st = s.nextToken();
                            }
                            if (fen_st.equals("1")) {
                                DAAN += da + "；";
                            }
                        }
                    } else {
                        // For other item types the stored answer is shown as it is.
                        DAAN = BDAAN;
                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("SP_SX", SP_SX);  //生效期限1是，0否
                    map.put("TX", TX);        //0单选，1多选，2判断
                    map.put("XH", XH);
                    map.put("N_XH", N_XH);
                    map.put("PIC_FLAG", PIC_FLAG);
                    // The displayed title joins XH, TB_D and TITLE with dashes.
                    map.put("Title", XH + "-" + TB_D + "-" + TITLE);
                    map.put("YQ", YQ);
                    map.put("pic_msg", pic_msg);
                    map.put("pic_name", PIC_NAME);
                    map.put("msg1", "照片：" + pic_msg + "   满分:" + BTFS + "  得分:" + PS_FEN);
                    map.put("ADAAN", ADAAN);
                    map.put("BDAAN", BDAAN);
                    map.put("DAAN", DAAN); //答案
                    map.put("XG_FLAG", XG_FLAG);
                    map.put("TB_D", TB_D);
                    map.put("PS_D", PS_D);
                    map.put("BTFS",BTFS);
                    map.put("PS_MSG", PS_MSG);
                    map.put("PS_FEN", PS_FEN);
                    map.put("GZJB", GZJB);
                    map.put("XROWID", XROWID);

                    // The row icon signals whether a photo name exists; the second icon marks
                    // whether the item has an answer.
                    if (PIC_NAME.length() <= 0) {
                        map.put("img", R.drawable.kun);
                    } else {
                        map.put("img", R.drawable.menu_pic_03);
                    }
                    if (BDAAN.length() > 0) {
                        map.put("da_img", R.drawable.shenhe_icon);
                    } else {
                        map.put("da_img", R.drawable.kun);
                    }
                    listItem.add(map);

                }
            }
            String ywy_name_hz;
            ywy_name_hz=ywy_name_s;
            if (ywy_name_hz.length()<=0) {ywy_name_hz=rq; }
            // The title falls back to the date when no name was passed. Example: 3 of 5 items
            // answered with scores 7 of 10 gives "name（3/5，得分7/10）".
            this.setTitle(ywy_name_hz+"（"+da_len+"/"+len+"，得分"+fen+"/"+fen_X+"）");


            // No item rows means no checklist is defined, so the user is told to configure one on
            // the desktop system.
            if(len<=0) {
                try {
                    showAlert("没有定义巡检记录表，请系统管理员登录电脑，在“巡检管理-->自定义巡检记录表”中指定要提报的项目。");
                }catch(Exception err){}
            }

            // Binds the map keys to the row layout's views in order: title, requirement,
            // photo/score line, answer, photo icon, review note and answer icon.
            listItemAdapter = new SimpleAdapter(this, listItem, R.layout.listview_view_rb_item, new String[]{"Title", "YQ", "msg1", "DAAN", "img","PS_MSG","da_img"}, new int[]{R.id.title, R.id.msg0, R.id.msg1, R.id.msg2, R.id.image_butt, R.id.ps_msg,R.id.image_shenhe});
            list.setAdapter(listItemAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("unchecked")
                public void onItemClick(AdapterView<?> arg0, View v, int p,long arg3) {
                    HashMap<String, String> map =
                            (HashMap<String, String>) arg0.getItemAtPosition(p);
                    // SP_FLAG "0" opens the view-only detail screen. Any other value opens the
                    // approval detail screen, which also receives SP_SX, XROWID, the date and the
                    // worker names. Both receive the row index as "position", which
                    // onActivityResult uses to find the row.
                    if (SP_FLAG == null | SP_FLAG.equals("0")) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), view_ywy_zdbf_Activity.class);
                        intent.putExtra("KH_NAME", XJX_NAME);
                        intent.putExtra("KH_NAME_S", KH_NAME_S);
                        intent.putExtra("KT_CODE", KT_CODE);
                        intent.putExtra("TX", map.get("TX"));
                        intent.putExtra("N_XH", map.get("N_XH"));
                        intent.putExtra("PIC_FLAG", map.get("PIC_FLAG"));
                        intent.putExtra("Title", map.get("Title"));
                        intent.putExtra("SERVER_DATE", SERVER_DATE);
                        intent.putExtra("YQ", map.get("YQ"));
                        intent.putExtra("pic_name", map.get("pic_name"));
                        intent.putExtra("pic_msg", map.get("pic_msg"));
                        intent.putExtra("ADAAN", map.get("ADAAN"));
                        intent.putExtra("BDAAN", map.get("BDAAN"));  //答案
                        intent.putExtra("XG_FLAG",map.get("XG_FLAG"));
                        intent.putExtra("PS_MSG", map.get("PS_MSG"));
                        intent.putExtra("TB_D", map.get("TB_D"));
                        intent.putExtra("PS_D", map.get("PS_D"));
                        intent.putExtra("PS_FEN", map.get("PS_FEN"));
                        intent.putExtra("GZJB", map.get("GZJB"));
                        intent.putExtra("BTFS", map.get("BTFS"));

                        intent.putExtra("position", ""+p);

                        startActivityForResult(intent,1);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), sp_ywy_xj_zdbf_Activity.class);
                        intent.putExtra("SP_SX", map.get("SP_SX"));
                        intent.putExtra("XROWID", map.get("XROWID"));
                        intent.putExtra("KH_NAME", XJX_NAME);
                        intent.putExtra("KH_NAME_S", KH_NAME_S);
                        intent.putExtra("KT_CODE", KT_CODE);
                        intent.putExtra("TX", map.get("TX"));
                        intent.putExtra("N_XH", map.get("N_XH"));
                        intent.putExtra("PIC_FLAG", map.get("PIC_FLAG"));
                        intent.putExtra("Title", map.get("Title"));
                        intent.putExtra("SERVER_DATE", SERVER_DATE);
                        intent.putExtra("YQ", map.get("YQ"));
                        intent.putExtra("pic_name", map.get("pic_name"));
                        intent.putExtra("pic_msg", map.get("pic_msg"));
                        intent.putExtra("ADAAN", map.get("ADAAN"));
                        intent.putExtra("BDAAN", map.get("BDAAN"));  //答案
                        intent.putExtra("XG_FLAG",map.get("XG_FLAG"));
                        intent.putExtra("PS_MSG", map.get("PS_MSG"));
                        intent.putExtra("TB_D", map.get("TB_D"));
                        intent.putExtra("PS_D", map.get("PS_D"));
                        intent.putExtra("XROWID", map.get("XROWID"));
                        intent.putExtra("BTFS", map.get("BTFS"));
                        intent.putExtra("PS_FEN", map.get("PS_FEN"));
                        intent.putExtra("GZJB", map.get("GZJB"));

                        intent.putExtra("RQ", rq);
                        intent.putExtra("YWY_NAME",YWY_NAME);
                        intent.putExtra("ywy_name_s",ywy_name_s);
                        intent.putExtra("position", ""+p);

                        startActivityForResult(intent,1);

                    }
                }
            });
            return;
        } catch (Exception err) {
        }
        Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies change the row; backing out of the detail screen leaves it
        // untouched.
        if(resultCode!=RESULT_OK){  //如果是按了返回键，就不处理
            return;
        }
        int P=Integer.parseInt(data.getStringExtra("position"));
        data.getStringExtra("pic_name");
        String PS_FEN=data.getStringExtra("PS_FEN");
        String GZJB=data.getStringExtra("GZJB");
        // The detail screen returns its note as "da_msg"; when absent the row keeps its old note,
        // while PS_FEN and GZJB are always overwritten with whatever came back.
        String PS_MSG=data.getStringExtra("da_msg");
        if(PS_MSG==null){
            PS_MSG=(String)listItem.get(P).get("PS_MSG");
        }
        listItem.get(P).put("PS_MSG", PS_MSG);
        listItem.get(P).put("PS_FEN", PS_FEN);
        listItem.get(P).put("GZJB",GZJB);
        // msg1 is rebuilt so the visible score line shows the new PS_FEN next to the unchanged
        // photo rule and full marks.
        listItem.get(P).put("msg1","照片：" + listItem.get(P).get("pic_msg") + "   满分:" +listItem.get(P).get("BTFS") + "  得分:" + PS_FEN);
        listItemAdapter.notifyDataSetChanged();
    }

    /**
     * A dialog that cannot be dismissed by back or outside taps; the single button only closes it.
     */
    public void showAlert(String msg) {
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

    /**
     * Reads one field from "&name=value" text. The value ends at the next "&", or at the end of
     * the string, where it is trimmed. Returns null when the key is absent. Example: in
     * "&TX=0&XH=3", name "XH" gives "3".
     */
    public String get_zd(String str, String name) {
        String rets = "";
        String zd_s = "&" + name + "=";
        int i = str.indexOf(zd_s);
        if (i < 0) {
            return null;
        }
        // Skips the "&", the name and the "=", hence name length plus 2.
        rets = str.substring(i + name.length() + 2);
        i = rets.indexOf("&");
        if (i >= 0) {
            return rets.substring(0, i);
        }
        rets = rets.trim();
        return rets;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the screen without calling setResult; the method returns
        // false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return false;
    }
}
