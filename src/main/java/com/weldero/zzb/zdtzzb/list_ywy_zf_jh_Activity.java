/*
 * Shows one salesperson's daily visit plans for a period as a list. onCreate reads the session
 * token from shared preferences, and the period and salesperson name from the launching Intent. It
 * then calls get_addItem, which fetches the plan text from the server on a worker thread and
 * stores it in result. The worker posts a code to zzb_Handler, which on the main thread either
 * rebuilds the rows through addItem (cutting each line into fields with get_zd) or shows an alert.
 * listItem backs the adapter, and onActivityResult replaces one of its rows in place with values
 * returned by another screen.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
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

public class list_ywy_zf_jh_Activity extends Activity {
  // 声明变量
  String from;
  private int dqdq_no = 0;
  private int ceng = 1;
  /**
   * Rows shown by the list, one map per plan day. The adapter and the click handler both index
   * into it by position, so its order must match what is on screen.
   */
  private ArrayList<HashMap<String, Object>> listItem = null;
  private SimpleAdapter listItemAdapter;
  private ListView list;
  private Handler zzb_Handler;
  private String sd_card_zzb_path;
  private String caozuo_flag="";
  private String CPLX_STR = "";
  private int iiii = 0;
  private TextView msg_alert;

  String err_msg = "";
  /**
   * Raw server reply. The worker thread in get_addItem writes it, and the main thread reads it
   * after the handler message arrives.
   */
  String result = "";
  String jh_yue_zhou = "";
  /**
   * Session token sent in the request URL. It is an empty string when the preferences hold none.
   */
  String Msession = "";
  String JF_YUAN="";
  String ywy_name="";
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 标题栏显示进度圈
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.qiandao_listview_activity);
    config.err_program="list_ywy_zf_jh_Activity.java";
   
    final View main_layout = findViewById(android.R.id.content);
    // Pads the root view by the system bar insets so the list is not drawn under the status or
    // navigation bar.
    ViewCompat.setOnApplyWindowInsetsListener(main_layout, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
    });

    ProgressBar pb=(ProgressBar) findViewById(R.id.pb);
    pb.setVisibility(View.GONE);

    sd_card_zzb_path = config.init_zzb_sd_card_file();
    SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
     Msession = preferences.getString("Msession","");

    Intent intent = getIntent();
    jh_yue_zhou = intent.getStringExtra("jh_yue_zhou");
    ywy_name = intent.getStringExtra("ywy_name");
     setTitle("下" + jh_yue_zhou + "计划");

    err_msg = getString( R.string.net_err).toString();

    // The handler is built here on the main thread, so handleMessage runs on the UI thread and may
    // touch views. Codes: 1 means the reply started with "ok:", 2 means the server returned other
    // text (shown as is), and 3 means the request threw (the net_err string is shown). The title
    // progress circle is hidden for every code.
    zzb_Handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
          addItem();
        }else if(msg.what == 2){
          try {
            showAlert(result);
          }catch (Exception e){
          }
        }else if(msg.what == 3){
          try {
            showAlert(err_msg);
          }catch (Exception e){
          }
        }
        list_ywy_zf_jh_Activity.this.setProgressBarIndeterminateVisibility(false);
        return true;
      }
    });

    ImageButton system_back_button = (ImageButton) findViewById(R.id.system_back_button);
    system_back_button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });

    ImageButton system_help_button = (ImageButton) findViewById(R.id.system_help_button);
    system_help_button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        LayoutInflater li = LayoutInflater.from(list_ywy_zf_jh_Activity.this);
        View myLoginView = li.inflate(R.layout.help_dialog_msg, null);
        TextView sys_help_msg = (TextView) myLoginView.findViewById(R.id.sys_help_msg1);
        sys_help_msg.setText("       点击条目，完成当日计划\n       计划后，必须提交领导才能审批\n       已提交但未审批的计划，可用保存撤回\n       撤回的计划要再次提交才生效\n       已审批的计划不能再做调整或撤回");
        sys_help_msg = (TextView) myLoginView.findViewById(R.id.sys_help_msg2);
        sys_help_msg.setText("       ");
        AlertDialog.Builder   my_alert_dialog = new AlertDialog.Builder(list_ywy_zf_jh_Activity.this);
        my_alert_dialog.setTitle("帮助信息");
        my_alert_dialog.setView(myLoginView);
        my_alert_dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            });
        AlertDialog my_Dialog = my_alert_dialog.create();
        my_Dialog.show();
      }
    });

    // Starts the first load. The progress circle turned on there is cleared by the handler.
    get_addItem();
  }
  /*******************************************************************************************************/
  private void get_addItem() {
    list_ywy_zf_jh_Activity.this.setProgressBarIndeterminateVisibility(true);
    // Network work stays off the main thread. The thread only sets result and a message code, and
    // leaves all UI work to zzb_Handler.
    Thread thread = new Thread() {
      public void run() {
        String json = "";
        //远程jsp地址
        String s1 = config.http_https +  config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?Msession="+Msession+"&CZ=YWY_ZF_JH_INDEX&YWY_NAME="+android.net.Uri.encode(ywy_name);
        Message message = new Message();
        try {
          //读取返回值
          result = config.httpPOST(s1,json);
          if (result.startsWith("ok:")) {
            message.what = 1;
          } else {
            message.what = 2;
          }
        } catch (Exception ep) {
          message.what = 3;
        }
        zzb_Handler.sendMessage(message);
      }
    };
    thread.start();
  }
  /*******************************************************************************************************/
  private void deleteItem(){
     // Removes rows from the end so the indices of the remaining rows do not shift during the
     // loop, and notifies the adapter after each removal.
     int ll_int2 = listItem.size();   //取得数组总长度
     while(ll_int2>0){
         listItem.remove(ll_int2 - 1);//删除数组尾部最后一个
        listItemAdapter.notifyDataSetChanged();
         ll_int2--;}
  }
  /*******************************************************************************************************/
  private void addItem() {

    // listItem is null on the first load. On later loads the old rows are cleared before a new
    // list is built.
    if(listItem!=null) {
      deleteItem();
    }

    // xu 记录出错时执行到的位置
    int xu=0;
    try {
      // 逐行解析返回的记录
      String JH_MSG = "";
      String JH_COUNT = "0";
      String SP_MSG = "";
      String ZT = "";
      String RQ="";
      String ZHOU="";
      if (result.startsWith("ok:")) {
        // Each line of the reply is one record. Lines shorter than 10 characters are skipped, so a
        // line holding only "ok:" never becomes a row.
        StringTokenizer st2 = new StringTokenizer(result, "\n");
        int jil = 0;
        int jh_sl = 0;
         xu=0;

        list = (ListView) findViewById(R.id.ListView01);

        //生成动态数组，加入数据
        listItem = new ArrayList<HashMap<String, Object>>();
        while (st2.hasMoreTokens()) {
          xu=-1;
          String sJSon = st2.nextToken();
          int jslen = sJSon.length();
          if (jslen < 10) {
            continue;
          }
          xu=-2;
          RQ = get_zd(sJSon, "RQ");
          JH_COUNT = get_zd(sJSon, "JH_COUNT");
          JH_MSG = get_zd(sJSon, "JH_MSG");
          SP_MSG = get_zd(sJSon, "SP_MSG");
          ZT = get_zd(sJSon, "ZT");
          ZHOU = get_zd(sJSon, "ZHOU");
          // ZHOU is the weekday index into "日一二三四五六". A value of 7 or more, or one that fails to
          // parse, becomes 0 (Sunday). For example, ZHOU "3" gives "三".
          int shi_num = 0;
          try {
            int ii1 = Integer.parseInt(ZHOU);
            if (ii1 >= 7) ii1 = 0;
            shi_num = ii1;
          }catch (Exception eii1){
          }

          // A missing or non-numeric JH_COUNT counts as 0 toward the total jh_sl, but msg0 still
          // shows the text as received.
          int KH_SL_INT = 0;
          try {
             KH_SL_INT = Integer.parseInt(JH_COUNT);
          }catch (Exception e3){

          }
          jh_sl = jh_sl +KH_SL_INT;
          if (ZT == null) {
            ZT = "";
          }
          xu=-5;
          // Status codes 0 to 3 map to planned, submitted, approved and executed. Any other code
          // reads as not planned when JH_COUNT is null or empty, and as an error state otherwise.
          String check_zt = "";
          if (ZT.equals("0")) {
            check_zt = "计划状态";
          } else if (ZT.equals("1")) {
            check_zt = "已提报，待审批";
          } else if (ZT.equals("2")) {
            check_zt = "已审批，待执行";
          } else if (ZT.equals("3")) {
            check_zt = "已执行";
          } else {
            if(JH_COUNT == null || JH_COUNT.length()<=0) {
              check_zt = "未计划";
            }else{
              check_zt = "错误状态";
            }
          }
          xu=1;

          HashMap<String, Object> map = new HashMap<String, Object>();
          map.put("RQ_D", RQ);
          // jil+1 is added as numbers before string concatenation, so the first row is titled "1 -
          // " followed by the date and the weekday character.
          map.put("Title", jil+1 + " - " + RQ + "          周" + "日一二三四五六".substring(shi_num,shi_num+1)  );//标题文字
          xu=11;
          map.put("msg0", "计划走访数：" + JH_COUNT);  //明细文字
          map.put("msg1", JH_MSG == null ? "" : JH_MSG);  //明细文字
          map.put("msg2","状态："+ check_zt);  //明细文字
          map.put("msg3",  SP_MSG);  //明细文字
          map.put("ZT",  ZT);  //状态代码
          map.put("img_gj", R.drawable.kun);//图像资源的ID
          map.put("img_kun", R.drawable.kun);//图像资源的ID

          xu=12;
          listItem.add(map);
          xu=13;
          jil++;
          xu=14;
        }
        // After parsing, the title changes from the period to the summed planned visit count; for
        // example, rows with counts 2 and 3 give "计划走访5次".
        if (jil <=0){
          Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
        } else {
          xu=16;
          setTitle("计划走访"+jh_sl+"次");
        }
      } else {
        xu=18;
        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
      }
      xu=2;
      //生成适配器的Item和动态数组对应的元素
      listItemAdapter = new SimpleAdapter(this,listItem,//数据源
        R.layout.listview_zf_jh_item,//ListItem的XML实现
        //动态数组与ImageItem对应的子项
        new String[] {"Title", "msg0", "msg1", "msg2", "msg3" , "img_gj",  "img_kun","img_kun"},
        //ListItem的XML文件里对应的TextView和ImageView ID
        new int[] {R.id.title, R.id.msg0, R.id.msg1, R.id.msg2, R.id.msg3 , R.id.image_gj, R.id.image_butt ,R.id.image_shenhe}
      );
      xu=3;
      //添加并且显示
      list.setAdapter(listItemAdapter);
      //添加点击
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          String RQ_D = (String) listItem.get(position).get("RQ_D");
          String JH_MSG = (String) listItem.get(position).get("msg1");
          String SP_MSG = (String) listItem.get(position).get("msg3");
          String ZT = (String) listItem.get(position).get("ZT");
          Toast.makeText(config.context,  ".baidu.list_kh_zf_jh_Overlay", Toast.LENGTH_LONG).show();
        }
      });
    }catch (Exception ee){
      Toast.makeText(getApplicationContext(), xu+"出现网络问题"+ee, Toast.LENGTH_LONG).show();
      Toast.makeText(getApplicationContext(), xu+"出现网络问题"+ee, Toast.LENGTH_LONG).show();
    }
  }
  /*******************************************************************************************************/
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or failed result leaves the list unchanged.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    // The returning screen must send position as a decimal string index into listItem; a
    // non-numeric value makes parseInt throw.
    String p2 = data.getStringExtra("position");

    String KH_SL = data.getStringExtra("KH_SL");
    String JH_MSG = data.getStringExtra("JH_MSG");
    String ZT = data.getStringExtra("ZT");

    int ip2 = Integer.parseInt(p2);

    // Uses the same status mapping as addItem, but the blank test here uses KH_SL.
    String check_zt = "未计划";
    if (ZT.equals("0")) {
      check_zt = "计划状态";
    } else if (ZT.equals("1")) {
      check_zt = "已提报，待审批";
    } else if (ZT.equals("2")) {
      check_zt = "已审批，待执行";
    } else if (ZT.equals("3")) {
      check_zt = "已执行";
    } else {
      if(KH_SL.length()<=0) {
        check_zt = "未计划";
      }else {
        check_zt = "错误状态";
      }
    }

    HashMap<String, Object> map = new HashMap<String, Object>();
    // Date and title are copied from the existing row, so only the count, message and status
    // change.
    map.put("RQ_D", listItem.get(ip2).get("RQ_D"));
    map.put("Title", listItem.get(ip2).get("Title"));
    map.put("msg0", "计划走访数：" + KH_SL);  //明细文字
    map.put("msg1", "" + JH_MSG);  //明细文字
    map.put("msg2", "状态：" + check_zt);  //明细文字
    map.put("ZT", ZT);  //状态代码
    map.put("img_gj", R.drawable.kun);//图像资源的ID
    map.put("img_kun", R.drawable.kun);//图像资源的ID

    //修改它。。。
    listItem.remove(ip2);
    listItemAdapter.notifyDataSetChanged();
    //修改它。。。
    listItem.add(ip2, map);
    listItemAdapter.notifyDataSetChanged();

  }
  /*******************************************************************************************************/
  public void showAlert(String s1) {
    // setCancelable(false) means the dialog closes only through its button.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(s1)
      .setCancelable(false)
      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }
  /*************************************************************************** ****************************/
  public String get_zd(String xx, String xx_field) {
    int ll = -1;

    String t_xx_field = "&" + xx_field + "=";
    ll = xx.indexOf(t_xx_field);
    if (ll < 0) {
      return null;
    } else {
      // The +2 skips the leading '&' and the '='.
      xx = xx.substring(ll + xx_field.length() + 2);
      ll = xx.indexOf("&");
      if (ll >= 0) {
        xx = xx.substring(0, ll);
      } else {
        xx = xx.trim();
      }
      return xx;
    }
  }
  /*******************************************************************************************************/
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    // Back with no key repeat closes the activity. False is returned in every case, so the event
    // is never reported as handled.
    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
      finish();
      return false;
    }
    return false;
  }

}
