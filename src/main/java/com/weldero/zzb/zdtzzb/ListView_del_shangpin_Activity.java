/*
 * Shows a server-provided listing for the incoming CPLX_STR value as rows in a ListView, each with
 * an icon and a delete button. onCreate reads the intent extras and calls fetchData, whose worker
 * thread posts to the server, pre-downloads row pictures through getProductPicture, stores the raw
 * text in response and sends the handler one message code. On the UI thread the handler either
 * calls populateList or shows a dialog. populateList parses response into the items maps shared
 * with ProductAdapter, openEditor and onActivityResult, so a row index means the same row in all
 * of them. Tapping a row shows a details dialog or opens this activity again one level deeper; the
 * delete button opens an editor for the row.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class ListView_del_shangpin_Activity
  extends Activity
{
  /**
   * One map per displayed row, keyed by strings such as "sp_name", "SJLB", "CODE" and "ItemImage".
   * populateList hands this same list object to ProductAdapter, so a removal here shows up in the
   * list after notifyDataSetChanged.
   */
  private ArrayList<HashMap<String, Object>> items = null;
  
  private ListView listView;
  private ProductAdapter adapter;
  private ProgressBar progressBar;
  private TextView alertText;
  /**
   * Trail shown for nested levels: each drill-down appends "●" and the tapped row's numbered name
   * before passing it on as the "cp_path" extra.
   */
  private String cpPath = "";
  private Handler handler;
  /**
   * Sent as the CPLX_STR query parameter in fetchData and forwarded unchanged to both editor
   * activities.
   */
  private String cplxStr = "";
  private String spName = "";
  String netErrorText = "";
  /**
   * Written by the worker thread in fetchData before it sends its message, and read on the UI
   * thread by the handler and populateList after that message arrives.
   */
  String response = "";
  
  /**
   * Runs when an editor started by openEditor returns. The "position"
   * extra is the row index that openEditor sent as a string. That row is dropped locally without
   * reloading from the server, so the list must not have been rebuilt while the editor was open.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Any other result code, including a cancelled editor, leaves the list as it is. On RESULT_OK
    // the "position" extra is required, because parseInt throws on a missing value.
    if (resultCode == RESULT_OK)
    {
      int pos = Integer.parseInt(data.getStringExtra("position"));
      this.items.remove(pos);
      this.adapter.notifyDataSetChanged();
    }
  }
  
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    config.init_zzb_sd_card_file();
    setContentView(R.layout.shangpin_listview_activity);
    
    config.err_program = "ListView_del_shangpin_Activity.java";
    
    // Missing extras fall back to "", so later string concatenation into the URL and the path
    // never inserts the text "null". Only SP_NAME gets a fixed fallback title.
    this.cpPath = getIntent().getStringExtra("cp_path");
    if (this.cpPath == null) {
      this.cpPath = "";
    }
    this.cplxStr = getIntent().getStringExtra("CPLX_STR");
    if (this.cplxStr == null) {
      this.cplxStr = "";
    }
    this.spName = getIntent().getStringExtra("SP_NAME");
    if (this.spName == null) {
      this.spName = "删除商品";
    }
    setTitle(this.spName);
    
    this.alertText = ((TextView)findViewById(R.id.msg_alert));
    // Resolved here on the UI thread, so the failure path only has to send message code 3.
    this.netErrorText = getString(R.string.net_err).toString();
    
    this.progressBar = ((ProgressBar)findViewById(R.id.pb));
    this.progressBar.setVisibility(View.GONE);
    
    // Created in onCreate on the UI thread, so handleMessage runs there and can touch views. Code
    // 1 means the response started with "ok:" and the list is rebuilt. Code 2 means the server
    // answered with other text, which is shown as is. Code 3 means the request threw, and the
    // network error text is shown.
    this.handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        switch (msg.what)
        {
        case 1: 
          ListView_del_shangpin_Activity.this.populateList();
          break;
        case 2: 
          try
          {
            ListView_del_shangpin_Activity.this.showMessage(ListView_del_shangpin_Activity.this.response);
          }
          catch (Exception ee) {}
          break;
        case 3: 
          try
          {
            ListView_del_shangpin_Activity.this.showMessage(ListView_del_shangpin_Activity.this.netErrorText);
          }
          catch (Exception ee) {}
        }
        // Runs after every message code, so the progress bar that fetchData showed is always
        // hidden once the worker reports back.
        ListView_del_shangpin_Activity.this.progressBar.setVisibility(View.GONE);
      }
    };
    ((ImageButton)findViewById(R.id.system_back_button)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ListView_del_shangpin_Activity.this.finish();
      }
    });
    ((ImageButton)findViewById(R.id.system_wo_button)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {}
    });
    ((ImageButton)findViewById(R.id.system_help_button)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        LayoutInflater factory = LayoutInflater.from(ListView_del_shangpin_Activity.this);
        View textEntryView = factory.inflate(R.layout.help_dialog_listview_shangpin_activity, null);
        new AlertDialog.Builder(ListView_del_shangpin_Activity.this).setTitle("帮助信息").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton) {}
        }).create().show();
      }
    });
    // Loads only once per activity instance; onActivityResult edits the loaded list in place
    // instead of fetching again.
    fetchData();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Only the first press finishes; auto-repeats are ignored.
    // Returning false reports the key as not handled.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      finish();
    }
    return false;
  }
  
  /**
   * Runs on the UI thread after message code 1. It rebuilds items from response, with one row per
   * line that contains "&NAME=". It counts rows with SJLB "CP" separately from all other rows and
   * attaches a fresh adapter and click listener. Any exception while parsing or binding is
   * reported through a dialog instead of being thrown.
   */
  private void populateList()
  {
    // Empties the previous rows before a fresh list replaces them.
    if (this.items != null) {
      clearItems();
    }
    try
    {
      // A response without the "ok:" prefix is shown as a dialog, and no rows are built.
      if (this.response.startsWith("ok:"))
      {
        // The "\n" delimiter makes StringTokenizer skip empty lines, so blank lines never become
        // rows.
        StringTokenizer st = new StringTokenizer(this.response, "\n");
        
        this.listView = ((ListView)findViewById(R.id.ListView01));
        
        this.items = new ArrayList();
        
        int cp_count = 0;
        int fz_count = 0;
        String xh;
        String tm_code;
        String ttcrm_lx;
        String RQ_d;
        String GG_BZ;
        String BZJIAGE;
        String TYPE;
        String SJLB;
        String CXLD;
        String GJSM;
        String PICF;
        String name;
        String code;
        int pos = 0;
        while (st.hasMoreTokens())
        {
          String str = st.nextToken();
          // Lines without "&NAME=" are skipped and get no row number.
          if (str.indexOf("&NAME=") >= 0)
          {
            xh = extractParam(str, "XH");
            name = extractParam(str, "NAME");
            tm_code = extractParam(str, "TM_CODE");
            ttcrm_lx = extractParam(str, "TTCRM_LX");
            // Only a placeholder: RQ_d is overwritten below by the TIME parameter, which is the
            // timestamp getProductPicture compares against the cached file. fetchData passes the
            // same TIME value.
            RQ_d = extractParam(str, "RQ_d");
            
            GG_BZ = extractParam(str, "GG_BZ");
            BZJIAGE = extractParam(str, "BZJIAGE");
            
            TYPE = extractParam(str, "TYPE");
            // extractParam returns null for absent keys. TYPE and SJLB are forced to "" because
            // SJLB.equals and the click handler's toString calls need a non-null value. The other
            // fields can stay null.
            if (TYPE == null) {
              TYPE = "";
            }
            SJLB = extractParam(str, "SJLB");
            if (SJLB == null) {
              SJLB = "";
            }
            CXLD = extractParam(str, "CXLD");
            GJSM = extractParam(str, "GJSM");
            PICF = extractParam(str, "PICF");
            
            code = extractParam(str, "CODE");
            RQ_d = extractParam(str, "TIME");
            
            HashMap<String, Object> map = new HashMap();
            pos++;
            
            // Numbers rows from 1 in display order, so the third row named "Tea" becomes "3 -
            // Tea". openEditor strips this prefix again before sending the name to an editor.
            name = pos + " - " + name;
            if (SJLB.equals("CP"))
            {
              // A CP row needs PICF present; if it is missing, equals throws NullPointerException
              // and the outer catch reports it. The picture file name joins CODE and TTCRM_LX, so
              // "A1" and "07" give "A1_07". The result is a path String or an Integer drawable id,
              // and getView handles both.
              if (PICF.equals("1"))
              {
                map.put("ItemImage", getProductPicture(false, code + "_" + ttcrm_lx, RQ_d));
              }
              else
              {
                map.put("ItemImage", Integer.valueOf(R.drawable.wuzhaop_n));
              }
              cp_count++;
            }
            else
            {
              // The icon is chosen by substrings of GG_BZ. "分组:0,产品:0" gives fz_pic_0, "分组:0,产品:3"
              // gives fz_pic_1, and anything without "分组:0" gives fz_pic_2.
              if ((GG_BZ.indexOf("分组:0") >= 0) && (GG_BZ.indexOf("产品:0") >= 0)) {
                map.put("ItemImage", Integer.valueOf(R.drawable.fz_pic_0));
              } else if (GG_BZ.indexOf("分组:0") >= 0) {
                map.put("ItemImage", Integer.valueOf(R.drawable.fz_pic_1));
              } else {
                map.put("ItemImage", Integer.valueOf(R.drawable.fz_pic_2));
              }
              fz_count++;
            }
            map.put("DEL_BUTT", Integer.valueOf(R.drawable.sys_del_butt));
            map.put("sp_name", name);
            map.put("PICF", PICF);
            map.put("XH", xh);
            map.put("tm_code", tm_code);
            map.put("CODE", code);
            map.put("GG_BZ", GG_BZ);
            map.put("BZJIAGE", BZJIAGE);
            map.put("TYPE", TYPE);
            map.put("SJLB", SJLB);
            map.put("CXLD", CXLD);
            map.put("GJSM", GJSM);
            map.put("ttcrm_lx", ttcrm_lx);
            this.items.add(map);
          }
        }
        // With no rows, a hint dialog replaces the count toast. The adapter is still attached
        // below, so any earlier rows vanish from the screen.
        if (cp_count + fz_count <= 0)
        {
          try
          {
            showMessage("没有产品，请选择“主菜单->商品管理->商品资料”增加：\n●如果您是个人版，请自行增加；\n●如果是企业版（包括管理者、业务员、促销员等），请系统管理员增加。");
          }
          catch (Exception ee) {}
        }
        else
        {
          // Toasts queue, so these two identical long toasts keep the count visible for two
          // display periods in a row.
          Toast tt = Toast.makeText(getApplicationContext(), "本目录有：" + fz_count + "个分组，" + cp_count + "个产品", Toast.LENGTH_LONG);tt.show();
          Toast tt2 = Toast.makeText(getApplicationContext(), "本目录有：" + fz_count + "个分组，" + cp_count + "个产品", Toast.LENGTH_LONG);tt2.show();
        }
        // ProductAdapter accepts the layout id and the from/to arrays, but its getView binds views
        // itself with fixed keys and view ids.
        this.adapter = new ProductAdapter(this, this.items, R.layout.shangpin_listview_item, new String[] { "ItemImage", "sp_name", "tm_code", "ttcrm_lx", "CXLD", "GJSM", "XH", "GG_BZ", "TYPE", "DEL_BUTT" }, new int[] { R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.ttcrm_lx, R.id.ItemCXLD, R.id.ItemGJSM, R.id.sp_XH, R.id.GG_BZ, R.id.TYPE, R.id.image_butt });
        
        this.listView.setAdapter(this.adapter);
        
        // For a row with SJLB "CP", a details dialog opens. Any other row starts a new instance of
        // this activity with the row's ttcrm_lx as CPLX_STR. For example, an empty cpPath and the
        // row "2 - X" give "●2 - X".
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          public void onItemClick(AdapterView<?> parent, View view, int position, long id)
          {
            String itemsType = ListView_del_shangpin_Activity.this.items.get(position).get("SJLB").toString();
            if (itemsType.equals("CP"))
            {

              String name = ListView_del_shangpin_Activity.this.items.get(position).get("sp_name").toString();
              
              String tm_code = ListView_del_shangpin_Activity.this.items.get(position).get("tm_code").toString();
              
              String xh = ListView_del_shangpin_Activity.this.items.get(position).get("XH").toString();
              
              String bzjiage = ListView_del_shangpin_Activity.this.items.get(position).get("BZJIAGE").toString();
              
              String cxld = ListView_del_shangpin_Activity.this.items.get(position).get("CXLD").toString();
              
              String gjsm = ListView_del_shangpin_Activity.this.items.get(position).get("GJSM").toString();
              
              String dm = ListView_del_shangpin_Activity.this.items.get(position).get("ttcrm_lx").toString();
              

              String message = "●品名：\n       " + name + "\n●条码：\n       " + tm_code + "\n●促销亮点：\n       " + cxld + "\n●关键说明：\n       " + gjsm;
              

              LayoutInflater factory = LayoutInflater.from(ListView_del_shangpin_Activity.this);
              // The dialog shows a custom view. The code value dm is appended after the numbered
              // name in angle brackets.
              View textEntryView = factory.inflate(R.layout.help_dialog_yingxiao_shangpin_activity, null);
              ((TextView)textEntryView.findViewById(R.id.sp_name)).setText("       " + name + "   代码:<" + dm + ">");
              
              ((TextView)textEntryView.findViewById(R.id.tm_code)).setText("       " + tm_code);
              ((TextView)textEntryView.findViewById(R.id.sp_xh)).setText("       " + xh);
              ((TextView)textEntryView.findViewById(R.id.bzjiage)).setText("       " + bzjiage);
              ((TextView)textEntryView.findViewById(R.id.cxld)).setText("       " + cxld);
              ((TextView)textEntryView.findViewById(R.id.gjsm)).setText("       " + gjsm);
              
              new AlertDialog.Builder(ListView_del_shangpin_Activity.this).setTitle("营销帮助").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int whichButton) {}
              }).create().show();
            }
            else
            {
              Intent intent = new Intent();
              intent.setClass(ListView_del_shangpin_Activity.this, ListView_del_shangpin_Activity.class);
              intent.putExtra("CPLX_STR", ListView_del_shangpin_Activity.this.items.get(position).get("ttcrm_lx").toString());
              

              // SP_NAME keeps the "n - " row number, so the nested screen's title starts with it.
              intent.putExtra("SP_NAME", ListView_del_shangpin_Activity.this.items.get(position).get("sp_name").toString());
              
              intent.putExtra("cp_path", ListView_del_shangpin_Activity.this.cpPath + "●" + ListView_del_shangpin_Activity.this.items.get(position).get("sp_name").toString());
              

              intent.putExtra("title", "");
              
              ListView_del_shangpin_Activity.this.startActivity(intent);
            }
          }
        });
      }
      else
      {
        try
        {
          showMessage(this.response);
        }
        catch (Exception ee) {}
      }
    }
    catch (Exception ee)
    {
      // The exception's toString is framed by "***" so it stands out from server text.
      try
      {
        showMessage("***" + ee + "***");
      }
      catch (Exception ee2) {}
    }
  }
  
  /**
   * Removes rows from the end one by one and notifies the adapter after each removal, until the
   * shared list is empty.
   */
  private void clearItems()
  {
    int size = this.items.size();
    while (size > 0)
    {
      this.items.remove(size - 1);
      this.adapter.notifyDataSetChanged();
      
      size = this.items.size();
    }
  }
  
  /**
   * Shows the progress bar and then does all network work on a new thread. Each call ends with
   * exactly one handler message: 1, 2 or 3.
   */
  protected void fetchData()
  {
    this.progressBar.setVisibility(View.VISIBLE);
    new Thread()
    {
      public void run()
      {
        // A missing session yields an empty Msession parameter.
        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String msession = settings.getString("Msession", "");
        String cz = "CPLX_LIST";
        
        // Builds the GET-style query on the URL even though the request is a POST made by
        // HttpUtil. Parameter values are appended as they are, with no encoding.
        String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession=" + msession + "&CZ=" + cz + "&CPLX_STR=" + ListView_del_shangpin_Activity.this.cplxStr;
        // Allocated before the try so the catch branch can still fill in and send it.
        Message msg = new Message();
        HttpPost request;
        try
        {
          request = HttpUtil.getHttpPost(url);
          ListView_del_shangpin_Activity.this.response = HttpUtil.queryStringForPost(request);
          if (ListView_del_shangpin_Activity.this.response == null) {
            ListView_del_shangpin_Activity.this.response = "";
          }
          if (ListView_del_shangpin_Activity.this.response.startsWith("ok:")) {
            // Product pictures are fetched here, off the UI thread, into the app's files; the
            // rows built by populateList then find them fresh and read them without the network.
            StringTokenizer st = new StringTokenizer(ListView_del_shangpin_Activity.this.response, "\n");
            while (st.hasMoreTokens()) {
              String t = st.nextToken();
              try
              {
                // Matches populateList's picture branch (CP rows with PICF "1", same CODE_TTCRM_LX
                // name and TIME), so the file is already on disk when the UI thread asks for it.
                // Exceptions are caught per line, so for example a non-numeric TIME skips only
                // that picture.
                if ((t.indexOf("&NAME=") >= 0) && "CP".equals(ListView_del_shangpin_Activity.this.extractParam(t, "SJLB")) && "1".equals(ListView_del_shangpin_Activity.this.extractParam(t, "PICF"))) {
                  ListView_del_shangpin_Activity.this.getProductPicture(false, ListView_del_shangpin_Activity.this.extractParam(t, "CODE") + "_" + ListView_del_shangpin_Activity.this.extractParam(t, "TTCRM_LX"), ListView_del_shangpin_Activity.this.extractParam(t, "TIME"));
                }
              }
              catch (Exception pe) {}
            }
            // Set only after every picture has been attempted, so the list appears once downloads
            // are done.
            msg.what = 1;
          } else {
            msg.what = 2;
          }
        }
        catch (Exception e)
        {
          // Any exception from the HTTP call lands here; response keeps the value from before the
          // call.
          msg.what = 3;
        }
        // Posts to the handler created on the UI thread. The worker thread ends after this line.
        ListView_del_shangpin_Activity.this.handler.sendMessage(msg);
      }
    }.start();
  }
  
  /**
   * Finds the first "&seed=" in msg and returns the text after it, up to the next "&" or the end
   * of the line. It returns null when the key is absent, and a key not preceded by "&" is not
   * found. For example, with "ok&XH=5&NAME=Tea" and seed "XH", i points at "&XH=", and skipping 2
   * + 2 characters leaves "5&NAME=Tea", which is cut to "5".
   */
  public String extractParam(String msg, String seed)
  {
    int i = msg.indexOf("&" + seed + "=");
    if (i < 0) {
      return null;
    }
    String value = msg.substring(i + seed.length() + 2);
    i = value.indexOf("&");
    if (i >= 0) {
      value = value.substring(0, i);
    }
    return value;
  }
  
  /**
   * Binds rows straight from the shared items list. getItem always returns 0 and getItemId always
   * returns 0L, so listeners read row data from items by position instead.
   */
  public class ProductAdapter
    extends BaseAdapter
  {
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> items;
    
    public ProductAdapter(Context context, ArrayList<HashMap<String, Object>> list, final int resource, String[] from, int[] to)
    {
      this.inflater = LayoutInflater.from(context);
      this.items = list;
      
      boolean[] refreshCPbz = new boolean[getCount()];
    }
    
    public int getCount()
    {
      return this.items.size();
    }
    
    public Object getItem(int position)
    {
      return Integer.valueOf(0);
    }
    
    public long getItemId(int position)
    {
      return 0L;
    }
    
    /**
     * Inflates a row and caches its views in a ViewHolder tag the first time. Recycled views reuse
     * the holder, and every field is rebound from items[position] on each call.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
      ListView_del_shangpin_Activity.ProductAdapter.ViewHolder holder = null;
      if (convertView == null)
      {
        holder = new ListView_del_shangpin_Activity.ProductAdapter.ViewHolder();
        convertView = this.inflater.inflate(R.layout.shangpin_listview_item, null);
        holder.itemImage = ((ImageView)convertView.findViewById(R.id.ItemImage));
        holder.spName = ((TextView)convertView.findViewById(R.id.sp_name));
        holder.tmCode = ((TextView)convertView.findViewById(R.id.tm_code));
        holder.ttcrmLx = ((TextView)convertView.findViewById(R.id.ttcrm_lx));
        
        holder.ggBz = ((TextView)convertView.findViewById(R.id.GG_BZ));
        holder.type = ((TextView)convertView.findViewById(R.id.TYPE));
        
        holder.cxld = ((TextView)convertView.findViewById(R.id.ItemCXLD));
        holder.gjsm = ((TextView)convertView.findViewById(R.id.ItemGJSM));
        holder.xh = ((TextView)convertView.findViewById(R.id.sp_XH));
        
        holder.deleteButton = ((ImageButton)convertView.findViewById(R.id.image_butt));
        convertView.setTag(holder);
      }
      else
      {
        holder = (ListView_del_shangpin_Activity.ProductAdapter.ViewHolder)convertView.getTag();
      }
      String sP_PIC_PATH = ListView_del_shangpin_Activity.this.getFilesDir().getAbsolutePath() + "/";
      String sP_PIC_NAME = "CP_PIC_" + holder.tmCode.getText().toString() + ".jpg";
      File cachedImageFile = new File(sP_PIC_PATH + sP_PIC_NAME);
      try
      {
        // ItemImage holds either an Integer drawable id or a String file path from
        // getProductPicture. A path makes this cast throw ClassCastException, which sends control
        // to the decode branch.
        holder.itemImage.setBackgroundResource(((Integer)this.items.get(position).get("ItemImage")).intValue());
      }
      catch (Exception ee)
      {
        // the item image is a cached file path rather than a drawable resource
        String imageName = this.items.get(position).get("ItemImage").toString();
        
        BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes the picture at full resolution.
        mBitmapOptions.inSampleSize = 1;
        Bitmap myBitmap = BitmapFactory.decodeFile(imageName, mBitmapOptions);
        holder.itemImage.setBackgroundDrawable(new BitmapDrawable(myBitmap));
      }
      holder.spName.setText((String)this.items.get(position).get("sp_name"));
      holder.tmCode.setText((String)this.items.get(position).get("tm_code"));
      holder.ttcrmLx.setText((String)this.items.get(position).get("ttcrm_lx"));
      
      holder.ggBz.setText((String)this.items.get(position).get("GG_BZ"));
      holder.type.setText((String)this.items.get(position).get("TYPE"));
      
      holder.cxld.setText((String)this.items.get(position).get("CXLD"));
      holder.gjsm.setText((String)this.items.get(position).get("GJSM"));
      holder.xh.setText((String)this.items.get(position).get("XH"));
      
      holder.deleteButton.setImageResource(R.drawable.sys_del_butt);
      // Replaced on every bind so that a recycled view opens the editor for the position it
      // currently shows, not the one it was created for.
      holder.deleteButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          ListView_del_shangpin_Activity.this.openEditor(position);
        }
      });
      return convertView;
    }
    
    public final class ViewHolder
    {
      public ImageView itemImage;
      public TextView spName;
      public TextView tmCode;
      public TextView ttcrmLx;
      public TextView ggBz;
      public TextView type;
      public TextView cxld;
      public TextView gjsm;
      public TextView xh;
      public ImageButton deleteButton;
    }
  }
  
  /**
   * Copies the row's fields into extras and starts an editor with request code 1. Rows with SJLB
   * "CP" go to del_shangpin_Activity with CZ "EDIT_SHANGPIN", and other rows go to
   * del_shangpin_fz_Activity with "EDIT_SHANGPIN_FZ". The name loses its row number: for "12 -
   * A-B", indexOf("-") is 3, and starting at index 5 gives "A-B".
   */
  public void openEditor(final int position)
  {
    String name = (String)this.items.get(position).get("sp_name");
    
    String tm_code = (String)this.items.get(position).get("tm_code");
    
    String xh = (String)this.items.get(position).get("XH");
    
    String ttcrm_lx = (String)this.items.get(position).get("ttcrm_lx");
    
    String GG_BZ = (String)this.items.get(position).get("GG_BZ");
    
    String BZJIAGE = (String)this.items.get(position).get("BZJIAGE");
    String TYPE = (String)this.items.get(position).get("TYPE");
    
    String CXLD = (String)this.items.get(position).get("CXLD");
    String GJSM = (String)this.items.get(position).get("GJSM");
    
    String SJLB = (String)this.items.get(position).get("SJLB");
    String cp_code = (String)this.items.get(position).get("CODE");
    
    String PICF = (String)this.items.get(position).get("PICF");
    if (SJLB.equals("CP"))
    {
      Intent intent = new Intent();
      intent.setClass(ListView_del_shangpin_Activity.this, del_shangpin_Activity.class);
      intent.putExtra("CZ", "EDIT_SHANGPIN");
      intent.putExtra("CPLX_STR", this.cplxStr);
      intent.putExtra("sp_name", name.substring(name.indexOf("-") + 2));
      intent.putExtra("tm_code", tm_code);
      intent.putExtra("XH", xh);
      intent.putExtra("CODE", cp_code);
      intent.putExtra("TTCRM_LX", ttcrm_lx);
      
      intent.putExtra("GG_BZ", GG_BZ);
      intent.putExtra("BZJIAGE", BZJIAGE);
      intent.putExtra("TYPE", TYPE);
      intent.putExtra("SJLB", SJLB);
      intent.putExtra("CXLD", CXLD);
      intent.putExtra("GJSM", GJSM);
      intent.putExtra("PICF", PICF);
      // Sent as a string; onActivityResult parses it back to decide which row to drop.
      intent.putExtra("position", position + "");
      startActivityForResult(intent, 1);
    }
    else
    {
      Intent intent = new Intent();
      intent.setClass(ListView_del_shangpin_Activity.this, del_shangpin_fz_Activity.class);
      intent.putExtra("CZ", "EDIT_SHANGPIN_FZ");
      intent.putExtra("CPLX_STR", this.cplxStr);
      intent.putExtra("sp_name", name.substring(name.indexOf("-") + 2));
      intent.putExtra("tm_code", tm_code);
      intent.putExtra("XH", xh);
      intent.putExtra("CODE", cp_code);
      intent.putExtra("TTCRM_LX", ttcrm_lx);
      
      intent.putExtra("GG_BZ", GG_BZ);
      intent.putExtra("BZJIAGE", BZJIAGE);
      intent.putExtra("TYPE", TYPE);
      intent.putExtra("SJLB", SJLB);
      intent.putExtra("CXLD", CXLD);
      intent.putExtra("GJSM", GJSM);
      intent.putExtra("PICF", PICF);
      intent.putExtra("position", position + "");
      startActivityForResult(intent, 1);
    }
  }
  
  /**
   * Shows a non-cancelable dialog that only its OK button closes. It builds a dialog, so it must
   * run on the UI thread; every caller here is populateList or the handler.
   */
  public void showMessage(String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton) {}
    });
    AlertDialog alert = builder.create();
    alert.show();
  }
  
  /**********************************************
   * 本对象图片的函数
   *************************************************/
  public Object getProductPicture(boolean refreshIt, String image_file_name, String RQ_d)
  {
    SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
    String user_name = settings.getString("user_name", "");
    String code = settings.getString("code", "");
    if (code == null) {
      code = "";
    }
    // A stored code longer than 4 characters becomes a server folder, so "12345" gives
    // ".../pic/12345/CP_PIC_...". A shorter code is prepended with no slash.
    if (code.length() > 4) {
      code = code + '/';
    }
    String sP_PIC_URL = "http://" + config.ZDT_SERVER + "/zzb/pic/" + code + "CP_PIC_" + image_file_name + ".jpg";
    
    String sP_PIC_PATH = getFilesDir().getAbsolutePath() + "/";
    String sP_PIC_NAME = "CP_PIC_" + image_file_name + ".jpg";
    
    File cachedImageFile = new File(sP_PIC_PATH + sP_PIC_NAME);
    
    // lastModified gives 0 for a missing file; the isFile check below keeps that case from
    // counting as a cache hit.
    long older = cachedImageFile.lastModified();
    
    // use the cached picture when it is newer than the server timestamp
    if ((cachedImageFile.isFile()) && (cachedImageFile.exists()) && 
      (Long.parseLong(RQ_d) < older)) {
      return sP_PIC_PATH + sP_PIC_NAME;
    }
    FileOutputStream fos = null;
    InputStream is = null;
    HttpURLConnection conn = null;
    try
    {
      URL myFileUrl = new URL(sP_PIC_URL);
      conn = (HttpURLConnection)myFileUrl.openConnection();
      conn.setDoInput(true);
      conn.connect();
      is = conn.getInputStream();
      // This replaces any older copy under the same name in the app's files
      // directory, the same path returned below.
      fos = openFileOutput(sP_PIC_NAME, MODE_PRIVATE);
      // Copies the stream in chunks of up to 2048 bytes until read returns -1 at end of stream.
      for (;;)
      {
        byte[] buffer = new byte[2048];
        int len = is.read(buffer);
        if (len < 0) {
          break;
        }
        fos.write(buffer, 0, len);
      }
      fos.flush();
    }
    catch (Exception e)
    {
      // A non-null fos means the file was already opened. The partial file is deleted so a
      // truncated picture is never mistaken for a fresh cache hit.
      if (fos != null) {
        cachedImageFile.delete();
      }
      // An HTTP error status makes getInputStream throw and ends up here as well. The finally
      // block still runs after this return, closing the streams and disconnecting.
      return Integer.valueOf(R.drawable.wuzhaopian);
    }
    finally
    {
      try
      {
        if (fos != null) {
          fos.close();
        }
      }
      catch (IOException e) {}
      try
      {
        if (is != null) {
          is.close();
        }
      }
      catch (IOException e) {}
      if (conn != null) {
        conn.disconnect();
      }
    }
    // Reached only after the whole picture was written; this is the same path the cache check
    // returns.
    return sP_PIC_PATH + sP_PIC_NAME;
  }
}
