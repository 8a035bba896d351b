/*
 * Shows one level of the ordering catalogue as a list of product groups and products, and lets the
 * user open a deeper group or enter an order for a product. onCreate starts fetchList, whose
 * worker thread sends an HTTP POST, stores the reply in the shared response field and pre-caches
 * product pictures. It then sends a message to handler, which runs on the UI thread. For a reply
 * starting with "ok:", loadList parses each line, merges quantities and prices saved in the local
 * table zzb_dd_table, and binds the rows. Tapping a group opens a new instance of this activity
 * for that group. Tapping a product opens Edit_dd_Activity for a result, and onActivityResult
 * writes the returned figures back into that row.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

//==========================================================================================
// 订货-商品列表：显示商品分组与商品
//==========================================================================================
public class ListView_list_shangpin_dd_Activity extends Activity
{
  /**
   * Row maps keyed by the adapter's column names; loadList rebuilds the list and onActivityResult
   * replaces single rows in it.
   */
  private ArrayList<HashMap<String,Object>> items;  //定义一个动态数组
  private SimpleAdapter adapter; //适配器
  private ListView listView;
  /**
   * Breadcrumb of group names, each prefixed with "●"; a child screen gets this value plus the
   * tapped group's name.
   */
  private String cpPath = "";
  private String fromSource;
  /**
   * Group key sent to the server as CPLX_STR to choose which catalogue level is listed.
   */
  private String cplxStr = "";
  private ProgressBar progressBar;
  private TextView alertText;
  String errorText = "";
  /**
   * Written by the worker thread in fetchList and read on the UI thread only after handler gets
   * the message, so the two threads take turns on it.
   */
  String response = "";
  private Handler handler;

  /**
   * Opened in loadList and closed in onDestroy; it stays null when no "ok:" reply was loaded.
   */
  OrderDbHelper db = null;

  //
  //============1======================================================================
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The request code is not checked, so any RESULT_OK result must carry the extras "position",
    // "sl", "dj" and "je".
    if(resultCode==RESULT_OK)
    {
      // 返回条目位置及订货数据
      int pos = Integer.parseInt(data.getStringExtra("position"));

      // The new row copies the old row's fields and takes sl, dj and je from the edit screen;
      // RW_CPSL is set to "1".
      HashMap<String,Object> map = new HashMap<String,Object>();
      map.put("ItemImage",items.get(pos).get("ItemImage"));
      map.put("sp_name",items.get(pos).get("sp_name").toString());
      map.put("PICF",items.get(pos).get("PICF").toString());
      map.put("XH",items.get(pos).get("XH").toString());
      map.put("tm_code",items.get(pos).get("tm_code").toString());
      map.put("CODE",items.get(pos).get("CODE").toString());
      map.put("GG_BZ",items.get(pos).get("GG_BZ").toString());
      map.put("BZJIAGE",items.get(pos).get("BZJIAGE").toString());
      map.put("TYPE",items.get(pos).get("TYPE").toString());
      map.put("SJLB",items.get(pos).get("SJLB").toString());
      map.put("kc",items.get(pos).get("kc").toString());
      map.put("RW_CPSL","1");
      map.put("sl",data.getStringExtra("sl"));
      map.put("ckj",items.get(pos).get("ckj"));
      map.put("dj",data.getStringExtra("dj"));
      map.put("je",data.getStringExtra("je"));
      map.put("ttcrm_lx",items.get(pos).get("ttcrm_lx").toString());

      // Removing and re-inserting at the same index keeps the row in place and gives the adapter
      // the new map.
      items.remove(pos);
      adapter.notifyDataSetChanged();
      items.add(pos, map);
      adapter.notifyDataSetChanged();
      
    }
  }

  //===================2=================================================================
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    config.init_zzb_sd_card_file();
    setContentView(R.layout.shangpin_listview_activity);
    config.err_program = "ListView_list_shangpin_dd_Activity.java";
    // A missing extra becomes "", so later string concatenation and equals calls work on a value.
    String cp_path = getIntent().getStringExtra("cp_path");
    if(cp_path == null)  cp_path = "";
    cpPath = cp_path;
    //
    getIntent().getStringExtra("TM_CODE");

    String from = getIntent().getStringExtra("from");
    if(from == null)  from = "";
    fromSource = from;

    // The top level arrives without CPLX_STR and sends an empty key; child screens pass the tapped
    // group's ttcrm_lx.
    String cplx_str = getIntent().getStringExtra("CPLX_STR");
    if(cplx_str == null)  cplx_str = "";
    cplxStr = cplx_str;
    //------------------
    //
    setTitle("订货-商品列表");



    alertText = (TextView)findViewById(R.id.msg_alert);

    errorText = getString(R.string.net_err).toString();

    progressBar = (ProgressBar) findViewById(R.id.pb);
    progressBar.setVisibility(View.GONE);
    //
    handler = new Handler(){
          // The Handler is built on the UI thread, so this runs there: 1 builds the list from
          // response, 2 shows the server's reply text, 3 shows the network error text.
          public void handleMessage(Message msg)
          {
            int flag = msg.what;
            if(flag==1)
            {
              loadList();
            }
            else
            {
              try
              {
                if(flag==2)
                {
                  showMessage(response);
                }
                else if(flag==3)
                {
                  showMessage(errorText);
                }
              } catch(Exception exps) { }
            }
            // The progress bar shown by fetchList is hidden after every outcome.
            progressBar.setVisibility(View.GONE);
          }
    };
    //
    ImageButton img_back_button = (ImageButton)findViewById(R.id.system_back_button);  //返回
    img_back_button.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        finish();
      }
    });
    ImageButton img_wo_button = (ImageButton)findViewById(R.id.system_wo_button);
    img_wo_button.setBackgroundResource(R.drawable.kun);

    ImageButton img_Button = (ImageButton)findViewById(R.id.system_xzrq_button);
    img_Button.setBackgroundResource(R.drawable.kun);

    //
    ImageButton img_help = (ImageButton)findViewById(R.id.system_help_button);
    img_help.setOnClickListener(new ImageButton.OnClickListener()
    {
      public void onClick(View v)
            {
        //
        LayoutInflater factory = LayoutInflater.from(ListView_list_shangpin_dd_Activity.this);
        final View textEntryView = factory.inflate(R.layout.help_dialog_msg, null);
        TextView msg1 = (TextView)textEntryView.findViewById(R.id.sys_help_msg1);
        msg1.setText("       ●点击条目，列出下级分组；\n       ●点击单品，输入订货量；\n       ●全部录入完毕，退出商品选择；\n       ●回到”订单“列表，点击”提交“。");
        TextView msg2 = (TextView)textEntryView.findViewById(R.id.sys_help_msg2);
        msg2.setText("");
        //
        new AlertDialog.Builder(ListView_list_shangpin_dd_Activity.this)
          .setTitle("帮助信息")
          .setView(textEntryView)
          .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
            public void onClick(DialogInterface dialog, int whichButton)
                    {

                    }
          })
          .create()
          .show();
      }
    });
    //
    fetchList();
  }

  //==================================================================================
  @Override
  public void onDestroy()
  {
    // The catch also covers db still being null when no list was loaded.
    try
    {
      db.close();
    } catch(Exception exps1) { }
    //------------
    super.onDestroy();
  }
  //
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Only the first, non-repeated back press finishes; super is not called, so no key gets
    // Activity's default onKeyDown handling here.
    if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
    {
      finish();
    }
    return false;
  }
  //
  //==============3======================================================================
  private void loadList()
  {
    String code = "";
    String groupName = "";
    String spXH = "";
    //
    String kc = "";

    String picf = "";
    String tmCode = "";
    String keyid = "";
    String dw = "";
    String price = "";
    String type = "";
    String ggbz = "";
    String sjlb = "";

    // Empties the old list one row at a time before a reload; on the first load items is null and
    // this is skipped.
    if(items != null)  clearItems();
    // 从response中取items的方法
    try
    {
      //
      if(response.startsWith("ok:"))
      {
        // The reply is one record per line; fields are written as "&NAME=value" pairs, read by
        // extractParam.
        StringTokenizer st = new StringTokenizer(response, "\n");
        //
        String tmp = "";
        kc = "";
        String ttcrm_lx = "";
        String rw_cpsl = "";

        String sl = "";
        String ckj = "";
        String dj = "";
        String je = "";

        int absCount = 0;  //分组
        int ttCount = 0;  //产品

        //-----------------------------------------------------------
        db = new OrderDbHelper(this);
        // If the query fails, the table is created with "if not exists" and queried again, so rows
        // entered earlier are kept.
        Cursor cursor = null;
        try
        {
          // Columns by index: 0 _id, 1 ttcrm_lx, 2 sl, 3 ckj, 4 dj, 5 je; the loop below reads 1,
          // 2 and 4.
          cursor = db.query("select _id,ttcrm_lx,sl,ckj,dj,je from zzb_dd_table order by ttcrm_lx");

        }
        catch(Exception exps1)
        {
          // 查询失败时，订货表不存在则建表（保留已录入的订货）
          try
          {
            db.execSQL("create table if not exists zzb_dd_table (_id integer primary key autoincrement,tm_code text,ttcrm_lx text,cp_name text,cp_xh text,sl text,ckj text,dj text,je text)");
            //
              cursor = db.query("select _id,ttcrm_lx,sl,ckj,dj,je from zzb_dd_table order by ttcrm_lx");
          } catch(Exception exps3) { }
        }

        listView = (ListView) findViewById(R.id.ListView01);
        items = new ArrayList<HashMap<String,Object>>();

        //------------------------
        while(st.hasMoreTokens())
        {
          String nextToken = st.nextToken();
          // Lines without a NAME field, such as the "ok:" header, are skipped.
          if(nextToken.indexOf("&NAME=") < 0) continue;
          //-------------------------
          spXH = extractParam(nextToken, "XH");
          //
          groupName = extractParam(nextToken, "NAME");
          tmCode = extractParam(nextToken, "TM_CODE");
          keyid = extractParam(nextToken, "TTCRM_LX"); //
          //
          tmp= extractParam(nextToken,"RQ_d");
          ggbz = extractParam(nextToken,"GG_BZ");
          price= extractParam(nextToken,"BZJIAGE");
          dw = extractParam(nextToken,"JLDW");
          type = extractParam(nextToken,"TYPE");
          sjlb  = extractParam(nextToken, "SJLB");
          if(type == null)  type = "";
          if(sjlb == null)  sjlb = "";
          rw_cpsl = extractParam(nextToken,"RW_CPSL");
          picf = extractParam(nextToken,"PICF");
          code = extractParam(nextToken,"CODE");
          ckj = extractParam(nextToken,"CHJG"); // 参考价格
          kc = extractParam(nextToken, "KC");
          //
          tmp = extractParam(nextToken,"TIME");

          // 查找本地已录入的订货数量与价格
          ttcrm_lx = keyid;
          // Reset for each line so a product with no saved order shows empty quantity and price.
          sl = "";
          dj = "";
          je = "";
          //
          cursor.moveToFirst();
          // The cursor is scanned from the start for every line, and only the first row with the
          // same ttcrm_lx is used.
          while(cursor.isAfterLast() == false)
          {
            if(ttcrm_lx.equals(cursor.getString(1)))
            {
              try
              {
                // The total is recomputed from quantity and price, not read from column 5.
                // Example: sl "3" and dj "2.50" give je "7.50".
                sl = cursor.getString(2);
                if(sl.length() > 0)
                {
                  // A value that BigDecimal cannot parse leaves je empty while sl and dj keep what
                  // was read.
                  dj = cursor.getString(4);
                  if(dj.length() > 0)
                    je = new BigDecimal(sl).multiply(new BigDecimal(dj)).toString();
                  else
                    dj = "";
                }
              } catch(Exception exps2) { je = ""; }
              break;
            }
            cursor.moveToNext();
          }
          //

          //------------
          HashMap<String, Object> map = new HashMap<String, Object>();
          // Products with PICF "1" get the result of getItemImage, either a cached file path or a
          // fallback drawable id. Any other PICF value gets a default drawable. An item TIME that
          // is missing or not a number makes Long.parseLong throw, and that ends the whole load in
          // the outer catch.
          if(sjlb.equals("CP")==true)
          {
                  if(picf.equals("1") == true)
                    map.put("ItemImage",getItemImage(false, code + "_" + keyid, tmp));
                  else
                    map.put("ItemImage",R.drawable.wuzhaop_n);
                  ttCount++;
          }
          else
          {
            //分组
            if(ggbz.indexOf("分组:0") >= 0 && ggbz.indexOf("产品:0") >= 0)
            {
                   // GG_BZ contains both "分组:0" and "产品:0".
                   map.put("ItemImage",R.drawable.fz_pic_0);
            }
            else if(ggbz.indexOf("分组:0") >= 0)
                  {
                   // Only "分组:0" is found in GG_BZ.
                   map.put("ItemImage",R.drawable.fz_pic_1);
            }
           else
                  {
                   // Neither text matched, or only "产品:0" did.
                   map.put("ItemImage",R.drawable.fz_pic_2);
            }
                absCount++;
           }
          //
            if(dw == null) dw = "";
            // Only a non-empty unit gets the "单位：" label.
            if(dw.length() > 0)  dw = "单位：" + dw;
             //
          //
           map.put("sp_name", groupName);
           map.put("PICF", picf);
           map.put("XH", spXH);

           map.put("tm_code", tmCode);
           map.put("CODE", code);
           map.put("GG_BZ", ggbz);
           // The adapter binds JLDW to the view sp_XH, so that view shows the labelled unit; XH is
           // passed to the edit screen but not displayed.
           map.put("JLDW", dw);
           map.put("BZJIAGE", price);
           map.put("TYPE", type);
           map.put("SJLB", sjlb);
           //
             map.put("RW_CPSL", rw_cpsl);  //
               map.put("sl", sl);
                map.put("ckj", ckj); // 参考价格
               map.put("kc", kc); //
            map.put("dj", dj); // 订货价格
                 map.put("je", je); //

          map.put("ttcrm_lx", keyid);  //
          //
          items.add(map);
        //-----------------------------------------
          } //end while

          // Example: 2 groups and 5 products show "本目录有：2个分组，5个产品"; zero lines of either kind show
          // the add-products message instead.
          if(ttCount + absCount > 0)
            {
              Toast.makeText(getApplicationContext(),
                      "本目录有：" + absCount + "个分组，" + ttCount + "个产品",
                      Toast.LENGTH_LONG).show();
          }
          else
          {
            //------------------------------------------------
            try
          {
              showMessage("没有产品，请选择“主菜单->商品管理->商品资料”增加：\n●如果您是个人版，请自行增加；\n●如果是企业版，请系统管理员增加。");
          } catch(Exception e) { }
          }
          //
          //---------------------------
          adapter = new SimpleAdapter(this, items, R.layout.shangpin_listview_dd_item,
        		    new String[]{"ItemImage","sp_name","tm_code","ttcrm_lx","RW_CPSL","sl","ckj","dj","je","JLDW","GG_BZ","TYPE","kc"},
        		    new int[]{R.id.ItemImage,R.id.sp_name,R.id.tm_code,R.id.ttcrm_lx,R.id.RW_CPSL,R.id.sl,R.id.ckj,R.id.dj,R.id.je,R.id.sp_XH,R.id.GG_BZ,R.id.TYPE,R.id.kc});
          //---------------------------
          listView.setAdapter(adapter);
          //--------
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
              // arg2 is the row index in items; SJLB "CP" marks a product and anything else is
              // treated as a group.
              public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
            {
              //------------------------------
              if(items.get(arg2).get("SJLB").toString().equals("CP") == true)
              {
                // 单品：录入订货量
                String spName = items.get(arg2).get("sp_name").toString();
                //
                String tm_code = items.get(arg2).get("tm_code").toString();
                String xh = items.get(arg2).get("XH").toString();
                String ttcrm_lx = items.get(arg2).get("ttcrm_lx").toString();
                Intent intent = new Intent();
                //从A跳转到B
                intent.setClass(ListView_list_shangpin_dd_Activity.this,Edit_dd_Activity.class);
                intent.putExtra("CPLX_STR", ttcrm_lx);
                intent.putExtra("SP_XH", xh);
                intent.putExtra("SP_NAME", spName); //---
                intent.putExtra("TM_CODE", tm_code); //--
                // Sent as a string; onActivityResult parses it back to find the row to replace.
                intent.putExtra("position", "" + arg2);
                intent.putExtra("sl", items.get(arg2).get("sl").toString());
                intent.putExtra("ckj", items.get(arg2).get("ckj").toString());
                intent.putExtra("kc", items.get(arg2).get("kc").toString());
                intent.putExtra("dj", items.get(arg2).get("dj").toString());
                intent.putExtra("je", items.get(arg2).get("je").toString());
                // Request code 1; the result arrives in onActivityResult.
                startActivityForResult(intent, 1);
              }
              else
              {
                Intent intent = new Intent();
                //从A跳转到B
                intent.setClass(ListView_list_shangpin_dd_Activity.this,ListView_list_shangpin_dd_Activity.class);
                // The child screen lists the level under this group by sending its key to the
                // server.
                intent.putExtra("CPLX_STR", items.get(arg2).get("ttcrm_lx").toString());
                intent.putExtra("SP_NAME", items.get(arg2).get("sp_name").toString());
                //
                String str = cpPath;
                // Example: path "●A" and tapped group "B" give "●A●B".
                str = str + "●" + items.get(arg2).get("sp_name").toString();
                intent.putExtra("cp_path", str);
                startActivity(intent);
              }
           }
         });
         } // 判断返回的数据
        else
        {
          // A reply that does not start with "ok:" is shown to the user as it is.
          try
          {
            showMessage(response);  // 出错信息
          } catch(Exception exps01) { }

           //
        }
     } catch(Exception exps) {
      // Any other exception during parsing or binding is shown inside "***" marks, and the list is
      // left as far as it was built.
      try
     {
      showMessage("***" + exps + "***");
     } catch(Exception ex1) { }
     }
  }

  //--------------------------------
  private void clearItems()
  {
  // i is re-read from items.size() after each removal, so the loop stops when the list is empty;
  // the adapter is notified after every removal.
  for(int i = items.size(); i > 0; i = items.size())
    {
      items.remove(i - 1);
      adapter.notifyDataSetChanged();
  }
  }

  // 获得数据信息
  private void fetchList()
  {
    // Network work runs on a separate thread; results reach the UI only through handler.
    progressBar.setVisibility(View.VISIBLE);
    new Thread() {
            public void run()
            {
              // The session token saved under "Msession" in SETTING_PREF is sent with the request.
              SharedPreferences mySharePreferences = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
              String msession = mySharePreferences.getString("Msession", "");

             String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession=" + msession + "&CZ=CPLX_DD_LIST" + "&CPLX_STR=" + cplxStr;
                  Message msg = new Message();
                try {
                //-----------------------------------------------------
                 HttpPost httpRequest = HttpUtil.getHttpPost(url);
                // A null reply is turned into "" so startsWith can be called and the reply falls
                // into the error branch.
                response = HttpUtil.queryStringForPost(httpRequest);  //发出HTTP POST请求
                if(response == null)
                    response = "";
                // Pictures are fetched here so that getItemImage, called again on the UI thread in
                // loadList, finds a cache file newer than TIME and returns without downloading.
                if(response.startsWith("ok:") == true)
                {
                   // 在后台线程预先下载商品图片，loadList在UI线程取用缓存
                   StringTokenizer st = new StringTokenizer(response, "\n");
                   while(st.hasMoreTokens())
                   {
                     String t = st.nextToken();
                     try
                     {
                       // The same filter as loadList: list lines with SJLB "CP" and PICF "1"; a
                       // failure on one line only skips that picture.
                       if(t.indexOf("&NAME=") >= 0 && "CP".equals(extractParam(t, "SJLB")) && "1".equals(extractParam(t, "PICF")))
                         getItemImage(false, extractParam(t, "CODE") + "_" + extractParam(t, "TTCRM_LX"), extractParam(t, "TIME"));
                     } catch(Exception pe) { }
                   }
                   // Only this code makes the handler call loadList.
                   msg.what = 1; // ok:加载列表
                }
                else
                {
                   // The server replied but not with "ok:"; the handler shows response.
                   msg.what = 2; // Error:提示错误信息
                 }
                } catch(Exception exps1)
                   {
                    // An exception from the request itself; the handler shows errorText instead of
                    // response.
                    msg.what = 3;  //网络错误
                  }
                // Exactly one message is sent per fetch, whichever branch ran.
                handler.sendMessage(msg);
            }
     }.start();
   }
  //
  //
  /**
     * Show Message
     */
  //==================================================================================
  public void showMessage(String msg)
  {
    //
    AlertDialog.Builder aler = new AlertDialog.Builder(ListView_list_shangpin_dd_Activity.this);
    // The dialog cannot be dismissed by tapping outside; the button only closes it.
    aler.setMessage(msg)
            .setCancelable(false)   //点击空白处不关闭
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
           {
                 public void onClick(DialogInterface dialog, int id)
                  {
                   }
           });
   AlertDialog alert = aler.create();
   alert.show();
  }
  // end show message
  //==================================================================================
  //
  public String extractParam(String tmp, String param_name)
  {
    // Returns null when the field is absent; callers compare with the constant first or check for
    // null.
    String ret = null;
    // The leading "&" keeps a request for CODE from matching inside "&TM_CODE=". A field at the
    // very start of a line without "&" is not found.
    int pos = tmp.indexOf("&" + param_name + "=");
    if(pos < 0)  return ret;
    // Skips the name plus the "&" and "=". Example: for "&XH=12&NAME=Tea" and "XH", the text after
    // "XH=" is "12&NAME=Tea", which the next step cuts to "12".
    ret = tmp.substring(pos + param_name.length() + 2);
    // Cuts at the next "&", so a value can never contain "&"; the last field on a line runs to the
    // line's end.
    pos = ret.indexOf("&");
    if(pos >= 0)
      ret = ret.substring(0, pos);
      //
      return ret;
  }
  //
  public Object getItemImage(boolean flag, String code, String updateTime)
        {
      // Returns either a file path String or an Integer drawable id. SimpleAdapter can bind either
      // one to an ImageView: an integer as a resource, and other text as a URI.
      SharedPreferences mySharePreferences = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
      mySharePreferences.getString("user_name", "");
      // Only a saved code longer than four characters is added to the picture URL as a subfolder.
      String ecode = mySharePreferences.getString("code", "");
      if(ecode == null) ecode = "";
      //
      if(ecode.length() > 4)  ecode = ecode + "/";
                //
      String strURL = "http://" + config.ZDT_SERVER + "/zzb/pic/" + ecode + "CP_PIC_" + code + ".jpg";
      // 图片缓存于应用的files目录
      String disk = getFilesDir().getAbsolutePath() + "/";
      //
          //
      String fileName = "CP_PIC_" + code + ".jpg";
        // openFileOutput below writes into the same files directory, so this path names the file
        // it creates.
        String filePath = disk + fileName;
          // 缓存文件比更新时间新则直接使用
        File f = new File(filePath);  //
          // lastModified gives 0 when the file is absent, and then the exists check fails anyway.
          long lastModifiedTime = f.lastModified();
          // The cache is used only when the file is newer than updateTime, which is compared as
          // milliseconds. A download sets the file time to now, so a later call reuses it.
          if((f.isFile() && f.exists()) && (Long.parseLong(updateTime) < lastModifiedTime)) return filePath;
        //
        //
          HttpURLConnection connection = null;
          InputStream is = null;
          FileOutputStream out = null;
          try {
            // A failed connect or read jumps to the catch, which returns the no-photo drawable.
            connection = (HttpURLConnection)new URL(strURL).openConnection();
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            //-----------------------------------------------------
           // 设定缓存文件位置及其读写权限
              int buffer_size = 2 * 1024;
            // MODE_PRIVATE overwrites any older file of the same name.
            out = openFileOutput(fileName, MODE_PRIVATE);
           byte[] buffer = new byte[buffer_size];
           int index;
          // read returns -1 at end of stream; each chunk of up to 2048 bytes is written out whole.
          while ((index = is.read(buffer)) >= 0)
          {
            out.write(buffer, 0, index);
          } //end while
          out.flush();
        } catch (Exception exps02)
          {
             // A partly written file is removed so the next call does not take it for a fresh
             // cache.
             if(null != out) f.delete();
             return   R.drawable.wuzhaopian; //无照片
          } finally {
            // The finally block runs for both the success and the catch return, closing the
            // streams and the connection.
            if(null != out) { try { out.close(); } catch (IOException exps2) { } }
                  if(null != is) { try { is.close(); } catch (IOException exps3) { } }
                  if(null != connection) connection.disconnect();
       } // try-catch
         // Reached only after a full download; the returned path names the file just written.
         return   filePath;
  }
} // end class
