/*
 * Loads one day's report items for a person from the server on a background thread, turns the
 * reply into list rows with totals in the title, and opens a detail screen when a row is tapped.
 * get_ywy_rb_list writes the raw reply into the shared field result and posts a code to
 * zzb_Handler. The Handler runs on the UI thread and calls show_ywy_rb_list on success, or
 * showAlert on failure. show_ywy_rb_list parses lines of "&name=value" fields into maps held in
 * listItem. onActivityResult then replaces the tapped row in place, using the position string that
 * was sent to the detail screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class ywy_rb_view_Activity extends Activity {
    private int dqdq_no = 0;
    private int ceng = 1;
    private EditText xzt_bz;
    private SimpleAdapter listItemAdapter;
    private ListView list;
    private ArrayList<HashMap<String, Object>> listItem = null;
    private TextView msg_alert;
    private String caozuo_flag = "";//传递过来的操作标志。
    private ProgressBar pb;
    private Handler zzb_Handler;
    private String CPLX_STR = "";
    String SP_FLAG;//=0：非审批模式（日报修改）；1：审批模式（日报审批）
    private int iiii = 0;
    String err_msg = "";
    /**
     * Raw server reply. It is written by the worker thread in get_ywy_rb_list and read on the UI
     * thread only after the Handler gets its message; for code 2 it is also the text shown in the
     * alert.
     */
    String result = "";
    /**
     * Taken from the reply's SERVER_DATE field and passed unchanged to every detail screen opened
     * from a row.
     */
    String SERVER_DATE = "";
    String rq = "";
    String YWY_NAME = "";
    String ywy_name_s = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so both calls
        // must stay above it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qiandao_listview_activity);
        config.err_program = "ywy_rb_view_Activity.java";
        // Pads the root view by the system bar insets so the list and title bar are not drawn
        // under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        final Button title_left = (Button) findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        final Button title_center = (Button) findViewById(R.id.title_center);
        Button title_right_btn = (Button) findViewById(R.id.title_right);
        title_right_btn.setVisibility(View.GONE);

        // Missing extras get defaults: SP_FLAG becomes "0" (edit mode) and the others become empty
        // strings. Without this, the URL and the title would contain the text "null".
        caozuo_flag = this.getIntent().getStringExtra("form");
        SP_FLAG = this.getIntent().getStringExtra("SP_FLAG");
        if (SP_FLAG==null) SP_FLAG="0";
        YWY_NAME = this.getIntent().getStringExtra("YWY_NAME");
        if (YWY_NAME==null) YWY_NAME="";
        ywy_name_s = this.getIntent().getStringExtra("name_s");
        if (ywy_name_s==null) ywy_name_s="";
        rq = this.getIntent().getStringExtra("RQ");
        if (rq==null) rq="";
        this.getIntent().getStringExtra("name_s");

        title_center.setText(rq+"日报");//标题栏显示日期加“日报”

        msg_alert = (TextView) findViewById(R.id.msg_alert);
        // Preset text for code 3, which the worker thread sends when the request throws.
        err_msg = getString(R.string.net_err).toString();

        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        // Created in onCreate on the UI thread, so the callback runs there and may touch views.
        // Codes 1, 2 and 3 match the values set by the worker. The title-bar spinner is turned off
        // for every code.
        zzb_Handler = new Handler(msg -> {
            setProgressBarIndeterminateVisibility(false);
            if (msg.what == 1) {
                show_ywy_rb_list();//返回成功，则显示日报项目列表
            } else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception ignored) {
                }
            } else if (msg.what == 3) {//返回失败处理
                try {
                    showAlert(err_msg);
                } catch (Exception ignored) {
                }
            }
            return true;
        });//处理结束。

        // The list is built only when the reply arrives through the Handler, not here.
        get_ywy_rb_list();//获取日报项目列表，以便下步建立清单。

    }

    /**
     * Empties listItem from its last element down to the first, notifying the adapter after each
     * removal. It is called only when a list already exists, before show_ywy_rb_list builds a new
     * one.
     */
    private void deleteItem() {
        int size = listItem.size();
        while (size > 0) {
            listItem.remove(size - 1);
            listItemAdapter.notifyDataSetChanged();
            size = listItem.size();
        }
    }

    //*************************************************************************************************在网络线程中提交这信息
    protected void get_ywy_rb_list() {
        // The spinner shown here is hidden again by the Handler callback.
        setProgressBarIndeterminateVisibility(true);

        // The network call runs off the main thread, because Android throws
        // NetworkOnMainThreadException for network access on the UI thread.
        new Thread() {
            @Override
            public void run() {
                StringBuilder post_data = new StringBuilder();

                // The session token comes from SETTING_PREF and is an empty string if it was never
                // stored.
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);//读出 个性化设置 的 信息
                String Msession = settings.getString("Msession", "");

                // All parameters travel in the query string; the POST body built from post_data
                // stays empty because nothing is appended to it.
                String url2post = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?" +
                        "Msession=" + Msession + "&CZ=YWY_RB_LIST&RQ=" + rq+"&YWY_NAME="+YWY_NAME;

                Message msg = new Message();
                try {
                    result = config.httpPOST(url2post, post_data.toString());

                    // Any reply starting with "ok:" counts as success (code 1). Any other text is
                    // shown as an alert (code 2), and an exception gives code 3.
                    if (result.startsWith("ok:")) {
                        msg.what = 1;//成功
                    } else {
                        msg.what = 2;//失败信息返回框。
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                // Hands control to the UI thread; result has already been set before this point.
                zzb_Handler.sendMessage(msg);
            }
        }.start();

    }


    //============================显示日报项目列表。
    private void show_ywy_rb_list() {
        // listItem is null on the first load. On later loads the old rows are removed first.
        if (listItem != null) {//第一次进入，则listItem=null
            deleteItem();//删除原来的列表
        }

        try {
            if (result == null) result = "";
            // A reply without the "ok:" prefix is shown as a toast, and nothing is built.
            if (!result.startsWith("ok:")) {//只显示成功的内容
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }
            // get_zd finds the first "&SERVER_DATE=" anywhere in the whole reply, not in one
            // particular line.
            SERVER_DATE=get_zd(result,"SERVER_DATE");

            //每行格式：&字段名=值&字段名=值...
            String onedata = result;//ok:
            // Each line of the reply is one record; the tokenizer drops empty lines.
            StringTokenizer fenxi = new StringTokenizer(onedata, "\n");//按行分解

            list = (ListView) findViewById(R.id.ListView01);//页面布局里面的ListView对象
            listItem = new ArrayList<HashMap<String, Object>>();//listItem是要获取的数据的容器

            String XH = "";
            String N_XH = "";
            String TITLE = "";
            String TB_D = "";
            String YQ = "";
            String ADAAN = "";
            String BDAAN = "";
            String TX = "";//为0时是选择项目
            String DAAN = "";//答案
            String PIC_FLAG = "";
            String PIC_NAME = "";
            String XG_FLAG = "";
            String PS_D = "";
            String PS_MSG = "";//返回的评估信息。
            String BTFS = "";
            String PS_FEN = "";
            String SP_SX="";
            String GZJB="";
            String XROWID="";
            String msg="";
            // vvv sums the PS_FEN values and nnn sums the BTFS values. mmm counts item lines, and
            // ooo counts items whose BDAAN is not empty. All four start at zero for each load.
            int vvv = 0;
            int mmm = 0;
            int nnn = 0;
            int ooo=0;
            HashMap<String, Object> map = null;
            while (fenxi.hasMoreTokens()) {
                // A line is skipped unless it contains "TX" somewhere. The test matches the
                // substring anywhere in the line, not only the field "&TX=".
                onedata = fenxi.nextToken();//分解一行

                //#################################################先确定记录类型
                if (onedata.indexOf("TX") < 0)
                    continue;//本行不含TX，跳过。

                //#################################################开始以下处理
              mmm=mmm+1;//总数
                SP_SX = get_zd(onedata, "SP_SX");//
                TX = get_zd(onedata, "TX");//
                XH = get_zd(onedata, "XH");//
                TITLE = get_zd(onedata, "TITLE");//
                YQ = get_zd(onedata, "YQ");//
                PIC_FLAG = get_zd(onedata, "PIC_FLAG");//
                // Sets the photo text shown in msg1: "1" gives 可选, "2" gives 必须, and any other
                // value, including null, gives 不需要.
                if (PIC_FLAG.equals("1")) msg="可选";//1：可选；2：必须；其他：不需要
                else if (PIC_FLAG.equals("2")) msg="必须";
                else msg="不需要";

              String pic_msg=msg;
              N_XH = get_zd(onedata, "N_XH");//
                ADAAN = get_zd(onedata, "ADAAN");//
                BDAAN = get_zd(onedata, "BDAAN");//
                // get_zd returns null for an absent field. It is turned into "" so the length test
                // below works; an item with a non-empty BDAAN adds one to ooo.
                if (BDAAN==null)  BDAAN="";
              //若回答项已经有值，则计数。
                if (BDAAN.length()>0) ooo=ooo+1;

                XG_FLAG = get_zd(onedata, "XG_FLAG");//
                PS_MSG = get_zd(onedata, "PS_MSG");//
                TB_D = get_zd(onedata, "TB_D");//
                PS_D = get_zd(onedata, "PS_D");//
                PIC_NAME = get_zd(onedata, "PIC_NAME");//
                if (PIC_NAME==null) PIC_NAME="";
                XROWID = get_zd(onedata, "XROWID");//
                PS_FEN = get_zd(onedata, "PS_FEN");//
                GZJB = get_zd(onedata, "GZJB");//
                // GZJB defaults to "0" both when the field is absent and when it is empty.
                if (GZJB==null) GZJB="0";

                if (GZJB.length()<=0) GZJB="0";

                BTFS = get_zd(onedata, "BTFS");//

                        try {
                            // Values that are non-numeric or missing are skipped. For example,
                            // PS_FEN values "3", "" and "4" give vvv = 7.
                            int    fentemp=Integer.parseInt(PS_FEN);
                            vvv=vvv+fentemp;
                        }catch (Exception ignored){}


                try {
                    // BTFS is summed the same way into nnn, and unparsable values are ignored.
                    nnn=nnn+Integer.parseInt(BTFS);
                }catch (Exception ignored){}

              //答案的显示处理***************************************************答案的显示处理--------------------------------
                  if (TX.equals("0"))//选择项目：多项目选择
                  {
                      // ADAAN holds the options joined by "^0,", and BDAAN holds one "^"-separated
                      // flag per option. Trace: ADAAN "A^0,B^0,C" with BDAAN "1^0^1" gives "A"
                      // flag 1, "B" flag 0, "C" flag 1, so DAAN = "A；C；".
                      DAAN = "";//答案
                      StringTokenizer rst_xxx = new StringTokenizer(BDAAN, "^");
                      String adaan_left = ADAAN;//待分解的剩余部分
                      while (adaan_left.length() > 0) { //循环，分开取
                          String da = "";
                          String stop_str = "";
                          String sssp = "";
                          int sss = adaan_left.indexOf("^0,");//看这个串的首标志
                          // sss > 0 takes the text before the separator as one option. sss == 0
                          // drops a leading separator without using a flag. sss < 0 means the rest
                          // is the last option.
                          if (sss > 0) {
                              da = adaan_left.substring(0, sss);
                              sssp = adaan_left.substring(sss + 3);
                              adaan_left = sssp;
                          } else if (sss == 0) {
                              sssp = adaan_left.substring(sss + 3);
                              adaan_left = sssp;
                              continue;
                          } else {//已经是最后1段。
                              da = adaan_left;
                              adaan_left = "";
                          }

                          stop_str = "0";//给出默认值
                          // Options beyond the number of flags count as flag "0", so they are left
                          // out of DAAN.
                          if (rst_xxx.hasMoreTokens())
                              stop_str = rst_xxx.nextToken();

                          if (stop_str.equals("1")) DAAN = DAAN + da + "；";
                      }
                  }
                  else{
                      // Items that are not choices show the stored answer text unchanged.
                      DAAN=BDAAN;
                  }
              //答案的显示处理****************************************************答案的显示处理------------------------------------

              map = new HashMap<String, Object>();//hashmap将list获取的资源进行 映射，引入map，再将map对象添加到listtem中
              map.put("SP_SX", SP_SX);
              map.put("TX", TX);
              map.put("XH", XH);
              map.put("N_XH", N_XH);
              map.put("PIC_FLAG", PIC_FLAG);
              // The row heading is XH, TB_D and TITLE joined by "-". For example, XH "2", TB_D
              // "a", TITLE "b" gives "2-a-b".
              map.put("Title", XH+"-"+TB_D+"-"+TITLE);
              map.put("YQ", YQ);
              map.put("pic_msg", pic_msg);
              map.put("pic_name", PIC_NAME);
              map.put("msg1","照片："+msg+"   满分:"+BTFS+"  得分:"+PS_FEN);
              map.put("ADAAN", ADAAN);
              map.put("BDAAN", BDAAN);
              map.put("DAAN", DAAN);//答案。
              map.put("XG_FLAG", XG_FLAG);
              map.put("TB_D", TB_D);
              map.put("PS_D", PS_D);
              map.put("PS_MSG", PS_MSG);
              map.put("PS_FEN", PS_FEN);
              map.put("BTFS", BTFS);
              map.put("GZJB", GZJB);
              map.put("XROWID", XROWID);
              // An empty PIC_NAME gets the kun icon; any other value gets menu_pic_03.
              if (PIC_NAME.length()<=0)
                  map.put("img", R.drawable.kun);//添加图象
              else   map.put("img", R.drawable.menu_pic_03);//添加图象
              listItem.add(map);

          }

            //ok:返回后看哪些项目没有回答****************************************
            String name_ss = ywy_name_s;
            // Falls back to the date when no display name was passed in.
            if (name_ss.length()<=0)  name_ss=rq;
            // For example, 5 items with 2 answered, a score sum of 7 and a BTFS sum of 10 give
            // "name（2/5，得分7/10）".
            setTitle(name_ss + "（" + ooo + "/" + mmm+"，得分"+vvv+"/"+nnn+"）");


            //处理完毕。开始加载连接器
          //---------------------------------开始显示
        try {
            // At most one alert appears: one when no item lines were found, otherwise one when
            // none of the items has an answer.
            if (mmm <= 0) {//无数据时提供
              String ff = "没有定义日报的提报项目，请系统管理员登录电脑，在“工作日报->系统管理员功能->自定义工作日报”中指定要提报的项目。";
              showAlert(ff);
          }
        else if (ooo<=0)
          {
              String ff="当日未填写任何一项。员工在《app主菜单-工作日报-提交日报》功能中填写。\n\n系统管理员登录电脑，可在“工作日报->系统管理员功能->自定义工作日报”中修改、调整日报内容。";
              showAlert(ff);
        }

    }catch(Exception ignored){}
          // 使用SimpleAdapter显示：传递listItem、布局、字段名数组及对应的布局id数组
          listItemAdapter = new SimpleAdapter(this,listItem, R.layout.listview_view_rb_item, new String[]{"Title", "YQ", "msg1", "DAAN", "img", "PS_MSG"}, new int[]{R.id.title, R.id.msg0, R.id.msg1, R.id.msg2, R.id.image_butt, R.id.ps_msg});
          list.setAdapter(listItemAdapter);
          //添加点击
          list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                  // The map returned is the same object stored in listItem at that position.
                  HashMap<String, Object> map = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);//如果是1号item，则position=1

                  // SP_FLAG "0" opens view_ywy_rb_Activity for editing. Any other value opens
                  // sp_ywy_rb_Activity, which also receives SP_SX and XROWID but not
                  // YWY_NAME-independent fields beyond those listed.
                  if ((SP_FLAG==null) | SP_FLAG.equals("0")){//=0：非审批模式（日报修改）；1：审批模式（日报审批）

                      Intent intent = new Intent();
                      intent.setClass(getApplicationContext(), view_ywy_rb_Activity.class);
                      intent.putExtra("TX", (String) map.get("TX"));
                      intent.putExtra("N_XH", (String) map.get("N_XH"));
                      intent.putExtra("PIC_FLAG", (String) map.get("PIC_FLAG"));
                      intent.putExtra("Title", (String) map.get("Title"));
                      intent.putExtra("SERVER_DATE", SERVER_DATE);//服务器当前日期
                      intent.putExtra("YQ", (String) map.get("YQ"));
                      intent.putExtra("pic_name", (String) map.get("pic_name"));//如果无图片，则为空。
                      intent.putExtra("pic_msg", (String) map.get("pic_msg"));//
                      intent.putExtra("ADAAN", (String) map.get("ADAAN"));
                      intent.putExtra("BDAAN", (String) map.get("BDAAN"));
                      intent.putExtra("XG_FLAG", (String) map.get("XG_FLAG"));
                      intent.putExtra("PS_MSG", (String) map.get("PS_MSG"));//
                      intent.putExtra("TB_D", (String) map.get("TB_D"));//
                      intent.putExtra("PS_D", (String) map.get("PS_D"));
                      intent.putExtra("PS_FEN", (String) map.get("PS_FEN"));
                      intent.putExtra("GZJB", (String) map.get("GZJB"));
                      intent.putExtra("BTFS", (String) map.get("BTFS"));
                      intent.putExtra("RQ", rq);//
                      intent.putExtra("YWY_NAME", YWY_NAME);//
                      intent.putExtra("ywy_name_s", ywy_name_s);//
                      // The row index is sent as a string; onActivityResult reads it back to know
                      // which row to replace.
                      intent.putExtra("position", "" + arg2);
                      // onActivityResult does not check the request code, so both branches share
                      // the value 1.
                      startActivityForResult(intent, 1);//第1个窗口
                      return;
                  }

                  Intent intent = new Intent();
                  intent.setClass(getApplicationContext(), sp_ywy_rb_Activity.class);
                  intent.putExtra("SP_SX", (String) map.get("SP_SX"));
                  intent.putExtra("TX", (String) map.get("TX"));
                  intent.putExtra("N_XH", (String) map.get("N_XH"));
                  intent.putExtra("PIC_FLAG", (String) map.get("PIC_FLAG"));
                  intent.putExtra("Title", (String) map.get("Title"));
                  intent.putExtra("SERVER_DATE", SERVER_DATE);//服务器当前日期
                  intent.putExtra("YQ", (String) map.get("YQ"));
                  intent.putExtra("pic_name", (String) map.get("pic_name"));//如果无图片，则为空。
                  intent.putExtra("pic_msg", (String) map.get("pic_msg"));//
                  intent.putExtra("ADAAN", (String) map.get("ADAAN"));
                  intent.putExtra("BDAAN", (String) map.get("BDAAN"));
                  intent.putExtra("XG_FLAG", (String) map.get("XG_FLAG"));
                  intent.putExtra("PS_MSG", (String) map.get("PS_MSG"));//
                  intent.putExtra("TB_D", (String) map.get("TB_D"));//
                  intent.putExtra("PS_D", (String) map.get("PS_D"));
                  intent.putExtra("XROWID", (String) map.get("XROWID"));
                  intent.putExtra("PS_FEN", (String) map.get("PS_FEN"));
                  intent.putExtra("BTFS", (String) map.get("BTFS"));
                  intent.putExtra("GZJB", (String) map.get("GZJB"));

                  intent.putExtra("RQ", rq);//
                  intent.putExtra("YWY_NAME", YWY_NAME);//
                  intent.putExtra("ywy_name_s", ywy_name_s);//
                  intent.putExtra("position", "" + arg2);
                  startActivityForResult(intent, 1);//第1个窗口
              }
          });

      } catch (Exception fe) {
          // Any exception while parsing the reply or setting up the adapter ends here with a
          // generic toast.
          Toast.makeText(getApplicationContext(), "出现网络问题", Toast.LENGTH_LONG).show();
      }

  }

//==============================================================================取第二窗口返回的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates a row; a cancelled detail screen leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK) return;//主要取第二窗口页数据

        // The detail screen must return the "position" extra that was sent with the row, as a
        // numeric string.
        int position = Integer.parseInt(data.getStringExtra("position"));//获得第几条item条目
        data.getStringExtra("pic_name");
      String PS_FEN = data.getStringExtra("PS_FEN");//得分
      String GZJB = data.getStringExtra("GZJB");//
      String da_msg = data.getStringExtra("da_msg");//

      String PS_MSG="";
      // If the detail screen returns no da_msg, the row keeps its previous PS_MSG.
      if (da_msg==null)
        PS_MSG = (String) listItem.get(position).get("PS_MSG");//
      else
      PS_MSG=da_msg;

        // Builds a copy of the old row with new PS_FEN, GZJB and PS_MSG values. msg1 is rebuilt
        // from the stored pic_msg and BTFS plus the new score; the totals in the title are not
        // recomputed here.
        HashMap<String, Object> map = new HashMap<String, Object>();//hashmap将list获取的资源进行 映射，引入map，再将map对象添加到listtem中
      map.put("SP_SX", listItem.get(position).get("SP_SX"));
        map.put("TX", listItem.get(position).get("TX"));
        map.put("XH", listItem.get(position).get("XH"));
        map.put("N_XH", listItem.get(position).get("N_XH"));
        map.put("PIC_FLAG", listItem.get(position).get("PIC_FLAG"));
        map.put("Title", listItem.get(position).get("Title"));
        map.put("YQ", listItem.get(position).get("YQ"));
        map.put("pic_msg", listItem.get(position).get("pic_msg"));//照片要求
        String pic_msg=(String)listItem.get(position).get("pic_msg");//照片要求
        map.put("msg1","照片："+pic_msg+"   满分:"+ listItem.get(position).get("BTFS")+"  得分:"+PS_FEN);
        map.put("ADAAN", listItem.get(position).get("ADAAN"));
        map.put("BDAAN", listItem.get(position).get("BDAAN"));
        map.put("PS_MSG",  PS_MSG);

        map.put("DAAN", listItem.get(position).get("DAAN"));
        map.put("pic_name", listItem.get(position).get("pic_name"));
        map.put("XG_FLAG", listItem.get(position).get("XG_FLAG"));

      map.put("TB_D", listItem.get(position).get("TB_D"));
      map.put("PS_D", listItem.get(position).get("PS_D"));
      map.put("PS_FEN", PS_FEN);
      map.put("BTFS", listItem.get(position).get("BTFS"));
      map.put("GZJB", GZJB);

      map.put("XROWID", listItem.get(position).get("XROWID"));

        map.put("img", listItem.get(position).get("img"));

        // Removing the row and inserting the new map at the same index keeps the list order
        // unchanged.
        listItem.remove(position);//
        listItemAdapter.notifyDataSetChanged();
        listItem.add(position, map);
        listItemAdapter.notifyDataSetChanged();

    }

//==============================================================================
public void showAlert(String msg) {
    // The dialog cannot be cancelled with back or an outside touch. The single button closes it
    // because an AlertDialog dismisses itself on a button click.
    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
    builder2.setMessage(msg).setCancelable(false).setPositiveButton("确定",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
    AlertDialog alert3 = builder2.create();
    alert3.show();
}

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++取字段值
  public String get_zd(String recstr, String xx) {
    // Returns the text between "&name=" and the next "&". For example,
    // get_zd("ok:&XH=3&TITLE=abc", "XH") finds "&XH=" and returns "3".
    String ret = null;
    xx = "&" + xx + "=";
    int a = recstr.indexOf(xx);
    // Returns null when the field is absent, so callers must check for null before using the
    // result.
    if (a < 0) return null;
    ret = recstr.substring(a + xx.length());//该字段开始处的值
    a = ret.indexOf("&");
    // Only a value that ends the record is trimmed, which strips the trailing whitespace of the
    // line. A value followed by "&" is returned as is.
    if (a >= 0) ret = ret.substring(0, a);
    else ret = ret.trim();
    return ret;
  }


//=================================================================================系统返回键的处理程序

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back without auto-repeat closes the screen; every key returns false, so the default handling
    // still runs.
    if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {//如果是返回键,直接关闭本页

        finish();
        return false;

    }
    return false;
}
}
