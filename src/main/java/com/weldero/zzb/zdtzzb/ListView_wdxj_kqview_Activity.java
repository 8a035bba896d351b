/*
 * Shows the people who report to a given account as a list and lets the user open one person's
 * records or drill down to that person's own reports. onCreate reads the intent extras and builds
 * a main-thread Handler, then get_addItem runs the server request on a worker thread. That thread
 * leaves the raw reply in the shared field result, caches row photos, and posts a message code to
 * the Handler. The Handler then either has addItem parse result into one map per row and bind the
 * adapter, or shows an alert. Row clicks start other screens, including a new instance of this
 * one; onActivityResult swaps a single row's map in place.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_wdxj_kqview_Activity extends Activity {
    /**
     * Built in onCreate on the main thread, so its callback runs there; the worker thread sends
     * what = 1 for a reply starting with "ok:", 2 for any other reply and 3 for an exception.
     */
    private Handler zzb_Handler;
    private int dqdq_no = 0;
    private int ceng = 1;
    private ProgressBar pb;
    /**
     * One HashMap per row; stays null until the first addItem. The adapter keeps this same list
     * object, so any change here must be followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    private ListView list;
    private sp_MyAdapter_spgl listItemAdapter;
    private TextView msg_alert;
    private String caozuo_flag = "";
    /**
     * Its single entry is both checked and requested in call_phone.
     */
    public static final String[] mpermission = {Manifest.permission.CALL_PHONE};

    /**
     * Account whose reports are listed, sent as P_NAME; empty when the "p_name" extra is absent,
     * and overwritten with the clicked row's NAME before any screen is opened from that row.
     */
    private String YWY_NAME = "";
    /**
     * Display name (NAME_S) of the last clicked row, forwarded as "name_s".
     */
    private String m_NAME_S = "";
    private int iiii = 0;
    /**
     * QSRQ and ZZRQ come from the intent and are passed on unchanged, possibly null, to every
     * screen opened from here.
     */
    private String QSRQ = "";
    private String ZZRQ = "";

    /**
     * Only its nullness is tested when picking a target screen; a non-null value is forwarded to
     * nested instances of this screen.
     */
    String dwgj_flag;

    /**
     * Normalised to "" in onCreate, so the later equals calls on it cannot hit null.
     */
    String from ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tdgl_listview_activity);

        // Records this screen's file name in a shared config field.
        config.err_program = "ListView_wdxj_kqview_Activity.java";

        // edge_to_edge 处理：为系统栏留出内边距
        View mainView = findViewById(android.R.id.content);
        // Pads the content view by the system bar sizes and returns the insets unchanged, so other
        // listeners still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        //左侧按钮处理
        Button title_left_btn = (Button) this.findViewById(R.id.title_left);
        // The left title button closes this screen, which returns to the previous level when
        // screens are stacked.
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Handle clicks for title_left
                finish();
            }

        });
        //中间按钮
        Button title_center_btn = (Button) this.findViewById(R.id.title_center);
        title_center_btn.setText("选择人");
        //右侧按钮（设置按钮）处理
        Button title_right_btn = (Button) this.findViewById(R.id.title_right);
        title_right_btn.setVisibility(View.GONE);
        caozuo_flag = getIntent().getStringExtra("form");

        this.setTitle("查看考勤记录");

        // No default is applied to QSRQ or ZZRQ; null values travel as null extras.
        QSRQ = getIntent().getStringExtra("QSRQ");
        ZZRQ = getIntent().getStringExtra("ZZRQ");

        from =  getIntent().getStringExtra("from");
        if(from == null){
            from ="";
        }

        // This "from" value changes the title here and, on row selection, the screen that is
        // opened.
        if(from.equals("下级绩效分")) {
            this.setTitle("下级绩效分");
        }

        // A missing "p_name" becomes "", which is still sent as an empty P_NAME parameter.
        YWY_NAME = getIntent().getStringExtra("p_name");
        if (YWY_NAME == null) YWY_NAME = "";

        dwgj_flag = getIntent().getStringExtra("dwgj_flag");

        msg_alert = (TextView) findViewById(R.id.msg_alert);

        // Text shown for what = 3, when the request itself threw.
        err_msg = getString(R.string.net_err).toString();
        //显示进度条
        pb = (ProgressBar) findViewById(R.id.pb);
        // Hidden until get_addItem shows it; the Handler hides it again after every message.
        pb.setVisibility(View.GONE);

        // what 1 parses and binds the rows, 2 shows the server's reply text as is, 3 shows the
        // network error text. Exceptions from building or showing the dialog are swallowed.
        zzb_Handler = new Handler(msg -> {
            if (msg.what == 1) {
                addItem();
            } else if (msg.what == 2) {
                try {

                    showAlert(result);
                } catch (Exception err) {
                }
            } else if (msg.what == 3) {
                try {

                    showAlert(err_msg);
                } catch (Exception err) {
                }
            }

            // Runs for every message code, so the spinner stops on success and on failure alike.
            pb.setVisibility(View.GONE);
            return true;
        });

        // The only load in this screen; it runs once per created instance.
        get_addItem();

    }

    /**
     * Both are written on the worker thread before sendMessage and read by the Handler on the main
     * thread after the message arrives.
     */
    String err_msg = "";
    String result = "";
    /**
     * Shows the spinner, then does the network work off the main thread; the message it sends is
     * the only way results reach the UI.
     */
    private void get_addItem() {
        pb.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {


                // The session token is read from the same preference file that loadImageUrl uses;
                // an empty string is sent if none is stored.
                SharedPreferences pref =
                        getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = pref.getString("Msession", "");

                // All parameters go in the query string and the POST body is empty. For example,
                // with session "abc" and no p_name extra, the query ends
                // "Msession=abc&CZ=LIST_WDXJ&P_NAME=".
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
                        +"/zdt/zzb_daibanshiyi.jsp?"
                        +"Msession="+Msession
                        +"&CZ="+"LIST_WDXJ"+"&P_NAME="+YWY_NAME;

                // Starts as 2, so any reply that does not begin with "ok:" is shown to the user as
                // an alert.
                int what=2;
                try {
                    result = config.httpPOST(url,"");
                    // A null reply becomes "", which then takes the what = 2 path and shows an
                    // empty alert.
                    if(result==null) result="";
                    // The body is newline-separated lines, each a run of "&KEY=value" pairs;
                    // addItem repeats this same split.
                    if(result.startsWith("ok:")) {
                        what=1;
                        // Pictures are downloaded here, off the main thread, so addItem finds them
                        // already cached.
                        StringTokenizer pics = new StringTokenizer(result, "\n");
                        while (pics.hasMoreTokens()) {
                            String row = pics.nextToken();
                            // Skips header lines without "&NAME=" and rows whose PICF is not "1";
                            // each download failure is ignored per row, so one bad photo does not
                            // stop the list.
                            if (row.indexOf("&NAME=") < 0 || !"1".equals(get_zd(row, "PICF"))) continue;
                            try {
                                loadImageUrl(false, get_zd(row, "NAME"), get_zd(row, "TIME"));
                            } catch (Exception err) {
                            }
                        }
                    }else{
                        what = 2;
                    }
                }catch (Exception err){
                    // Only exceptions thrown from httpPOST or the checks above reach here; photo
                    // errors were already caught inside the loop.
                    what = 3;
                }
                // Sent only after the photo loop finishes, so addItem runs with the files already
                // written.
                Message m = new Message();
                m.what = what;
                zzb_Handler.sendMessage(m);
            }
        }.start();

    }


    /**
     * Empties the list from the end one item at a time, notifying the adapter after each removal;
     * the list object itself is kept.
     */
    private void deleteItem() {
        int size = listItem.size();
        while (size > 0) {
            listItem.remove(size - 1);
            listItemAdapter.notifyDataSetChanged();
            size = listItem.size();
        }

    }

    /**
     * Binds each row map to the views of qd_td_listview_item, reading the keys filled by addItem
     * and onActivityResult directly from the shared list.
     */
    public class sp_MyAdapter_spgl extends BaseAdapter {

        private LayoutInflater listContainer;

        /**
         * Per-row view cache kept in the row view's tag, so findViewById runs only when a row view
         * is first inflated.
         */
        public final class ListItemView {
            public ImageView ItemImage;
            public TextView sp_name;
            public TextView tm_code;
            public TextView zhiwu;            //职务

            public TextView ttcrm_lx;
            public TextView GG_BZ;
            public TextView TYPE;//类型
            public TextView CXLD;
            public TextView GJSM;
            public TextView XH;//序号
            public CheckBox check;
            public ImageButton edit_ImageButton;
            public ImageButton map_ImageButton;

        }

        /**
         * The same object as the activity's listItem, so getCount always follows its current size.
         */
        private ArrayList<HashMap<String, Object>> list; //listItem
        /**
         * Sized to the row count when the adapter is constructed.
         */
        private boolean[] hasChecked;
        private int layoutID;                       //每个item的资源布局
        private String[] flag;                      //每个listItem（map）中的关键字
        private int[] ItemIDs;                      //每个资源元素的id

        private Context context;


        public sp_MyAdapter_spgl(Context context, ArrayList<HashMap<String, Object>> list,
                                 int resource, String[] flag, int[] ItemIDs) {
            this.context = context;
            this.listContainer = LayoutInflater.from(context);    //视图容器
            this.list = list;
            this.layoutID = resource;
            this.flag = flag;
            this.ItemIDs = ItemIDs;
            hasChecked = new boolean[getCount()];
        }

        /**
         * With listItem empty this is 0 and the ListView shows no rows.
         */
        public int getCount() {
            return list.size();
        }

        /**
         * getItem and getItemId return 0 for every position, so click handlers index listItem by
         * position instead.
         */
        public Object getItem(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * ListView Item设置
         */
        public View getView(final int selectID, View convertView, ViewGroup parent) {

            // 自定义视图
            ListItemView listItemView = null;
            // Recycled row views skip inflation; every text and image below is set again on each
            // call, so no value from the row's previous use is left showing.
            if (convertView == null) {
                listItemView = new ListItemView();
                //获取list_item布局文件的视图
                convertView = listContainer.inflate(R.layout.qd_td_listview_item, null);
                //获取控件对象
                listItemView.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);                        //图片
                listItemView.sp_name = (TextView) convertView.findViewById(R.id.sp_name);
                listItemView.tm_code = (TextView) convertView.findViewById(R.id.tm_code);
                listItemView.ttcrm_lx = (TextView) convertView.findViewById(R.id.ttcrm_lx);
                listItemView.GG_BZ = (TextView) convertView.findViewById(R.id.GG_BZ);
                listItemView.TYPE = (TextView) convertView.findViewById(R.id.TYPE);
                listItemView.CXLD = (TextView) convertView.findViewById(R.id.ItemCXLD);
                listItemView.GJSM = (TextView) convertView.findViewById(R.id.ItemGJSM);
                listItemView.XH = (TextView) convertView.findViewById(R.id.sp_XH);
                listItemView.zhiwu = (TextView) convertView.findViewById(R.id.zhiwu);
                listItemView.edit_ImageButton = (ImageButton) convertView.findViewById(R.id.image_butt);
                listItemView.map_ImageButton= (ImageButton)convertView.findViewById(R.id.image_butt_map);          //地图按钮
                convertView.setTag(listItemView);            //设置控件集到convertView
            }
            else {
                listItemView = (ListItemView) convertView.getTag();
            }

            String filesDir = getFilesDir().getAbsolutePath() + "/";
            String picPName = "YWY_PIC_" + list.get(selectID).get("NAME") + ".jpg";
            File jpgPFile = new File(filesDir + picPName);
            try {
                // ItemImage holds either an Integer drawable id (placeholder) or a String file
                // path from loadImageUrl/getHCpic. The Integer cast throws for a path, and the
                // catch then decodes that file instead.
                listItemView.ItemImage.setBackgroundResource((Integer) list.get(selectID).get("ItemImage"));            //设置图片项
            } catch (Exception err) {
                // ItemImage 不是资源id时，按本地文件路径加载
                String sp_photo_path = (list.get(selectID).get("ItemImage")).toString();
                BitmapFactory.Options o = new BitmapFactory.Options();
                // A sample size of 1 decodes the photo at full resolution.
                o.inSampleSize = 1;

                Bitmap bitmap = BitmapFactory.decodeFile(sp_photo_path, o);
                listItemView.ItemImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
            // Each view gets its text from a fixed key; for example, zhiwu shows "BM - ZW", built
            // in addItem.
            listItemView.sp_name.setText((String) list.get(selectID).get("sp_name"));
            listItemView.tm_code.setText((String) list.get(selectID).get("tm_code"));
            listItemView.ttcrm_lx.setText((String) list.get(selectID).get("ttcrm_lx"));
            listItemView.GG_BZ.setText((String) list.get(selectID).get("GG_BZ"));
            listItemView.TYPE.setText((String) list.get(selectID).get("TYPE"));
            listItemView.CXLD.setText((String) list.get(selectID).get("CXLD"));
            listItemView.GJSM.setText((String) list.get(selectID).get("GJSM"));
            listItemView.XH.setText((String) list.get(selectID).get("XH"));
            listItemView.zhiwu.setText((String) list.get(selectID).get("ZHIWU"));


            // Listeners are replaced on every bind, and selectID is the final position of this
            // call, so a click acts on the row currently shown in a recycled view.
            listItemView.GJSM.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    call_phone(selectID);
                }

            });

            // The map button passes the same position to map_show.
            listItemView.map_ImageButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            map_show(selectID);

                        }
                    }

            );


            return convertView;

        }


    }

    /**
     * handler传递数据过来
     */
    private void addItem() {
        // Runs on the main thread from the Handler. When a previous list exists it is emptied
        // first, so the old adapter sees no stale rows before the new adapter replaces it.
        if (listItem != null) deleteItem();    //删除所有item（首次进该页面，若listItem已经有value，则删除）
        try {
            // Checked again here, so a non-"ok:" reply reaching this method shows it as an alert
            // instead of building rows.
            if (result.startsWith("ok:")) {
                // The first token normally begins with "ok:" and is dropped by the "&NAME=" test
                // unless it also carries row data.
                StringTokenizer tokens = new StringTokenizer(result, "\n");
                // This is the activity's ListView field, not the adapter's list of maps.
                list = (ListView) findViewById(R.id.ListView01);        //获取listview实例

                listItem = new ArrayList<HashMap<String, Object>>();          //创建listItem（被赋值的listview实例）
                int i = 0;
                while (tokens.hasMoreTokens()) {
                    String S_zdy = tokens.nextToken();
                    // get_zd returns null for any missing key; a missing key's null value is
                    // stored in the map as it is.
                    if (S_zdy.indexOf("&NAME=") < 0) continue;
                    String S_NAME = get_zd(S_zdy, "NAME");
                    String S_USER_LB = get_zd(S_zdy, "USER_LB");
                     String S_ZC_D =get_zd(S_zdy,"ZC_D");
                     String S_ZJ_D =get_zd(S_zdy,"ZJ_D");

                    String S_XL_Z=get_zd(S_zdy,"XL_Z");
                    String S_XL_Y=get_zd(S_zdy,"XL_Y");
                    String S_XL_QY=get_zd(S_zdy,"XL_QY");
                    String S_XL_N=get_zd(S_zdy,"XL_N");
                    String S_XL_QN=get_zd(S_zdy,"XL_QN");

                    String S_LA=get_zd(S_zdy,"LA");
                    String S_LO=get_zd(S_zdy,"LO");
                    String S_WDWZ =get_zd(S_zdy,"WDWZ");
                    // A missing address or one shorter than two characters (for example "" or "A")
                    // is replaced by fixed placeholder text, so CXLD always has a readable second
                    // part.
                    if (S_WDWZ==null) S_WDWZ="";
                    if(S_WDWZ.length()<2){ S_WDWZ="无定位地址";}

                    String S_TIME = get_zd(S_zdy, "TIME");
                    String S_PICF = get_zd(S_zdy, "PICF");
                    String S_NAME_S = get_zd(S_zdy, "NAME_S");
                    String S_XB_S = get_zd(S_zdy, "XB_S");
                    String S_BM = get_zd(S_zdy, "BM");
                    String S_ZW = get_zd(S_zdy, "ZW");
                    String S_ZJ_NO = get_zd(S_zdy, "ZJ_NO");
                    String S_PHONE = get_zd(S_zdy, "PHONE");
                    String S_DW = get_zd(S_zdy, "DW");
                    String S_DZ = get_zd(S_zdy, "DZ");
                    String S_TEL = get_zd(S_zdy, "TEL");
                    String S_BZ = get_zd(S_zdy, "BZ");
                    String S_NICHENG = get_zd(S_zdy, "NICHENG");

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    // equals is called on PICF, so a row without a PICF field throws and the outer
                    // catch shows the exception text instead of the list.
                    if (S_PICF.equals("1")) {
                        // The worker thread has usually just cached this photo, so this call
                        // normally returns the file path without downloading. If it still
                        // downloads, the request runs on the main thread, and any exception
                        // returns the placeholder id.
                        map.put("ItemImage", loadImageUrl(
                                false, S_NAME, S_TIME));
                    } else {
                        // Rows without a photo get the wuzhaop_n drawable; failed downloads get
                        // wuzhaop instead.
                        map.put("ItemImage", R.drawable.wuzhaop_n);
                    }

                    map.put("NAME", S_NAME);
                    map.put("WDWZ", S_WDWZ);
                    map.put("NAME_S", S_NAME_S);
                    map.put("XB_S", S_XB_S);
                    map.put("BM", S_BM);
                    map.put("ZW", S_ZW);
                    map.put("ZJ_NO", S_ZJ_NO);
                    map.put("ZJ_D", S_ZJ_D);
                    map.put("PHONE", S_PHONE);
                    map.put("DW", S_DW);
                    map.put("DZ", S_DZ);
                    map.put("TEL", S_TEL);
                    map.put("BZ", S_BZ);
                    map.put("NICHENG", S_NICHENG);
                    map.put("LA", S_LA);
                    map.put("LO", S_LO);

                    map.put("USER_LB", S_USER_LB);
                    // i counts only accepted rows, so numbering has no gaps. For example, the
                    // third accepted row with USER_LB "A", NAME_S "B" and NICHENG "C" gets sp_name
                    // "3 - A - B - C" and XH "3".
                    i++;
                    map.put("sp_name", "" + i + " - " + S_USER_LB+ " - " + S_NAME_S+" - "+S_NICHENG);
                    map.put("PICF", S_PICF);
                    map.put("XH", "" + i);
                    map.put("tm_code", "");
                    map.put("CODE", S_NAME);                        //导航对象
                    map.put("ZHIWU",S_BM+" - "+S_ZW);
                    map.put("GG_BZ", S_BZ);
                    map.put("BZJIAGE", "");
                    map.put("TYPE", "");
                    // CXLD combines ZJ_D with the address, and GJSM combines PHONE with TEL; null
                    // parts appear as the text "null".
                    map.put("CXLD", S_ZJ_D + " - "+S_WDWZ);
                    map.put("GJSM", S_PHONE + " - "+S_TEL);
                    map.put("ttcrm_lx", "");
                    listItem.add(map);
                }

                // An empty reply still builds an empty adapter below, so the screen shows no rows
                // after the hint.
                if(i<=0) {
                    showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.backend.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");
                }

                // The key and id arrays are stored by the adapter, and getView binds each view by
                // a fixed key of its own.
                listItemAdapter = new sp_MyAdapter_spgl(
                        this,
                        listItem,                        //listitem数据源
                        R.layout.qd_td_listview_item,            //item的资源布局
                        new String[]{"ItemImage", "sp_name", "tm_code", "ttcrm_lx", "CXLD", "GJSM", "XH","GG_BZ","TYPE","ZHIWU"},
                        new int[]{R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.ttcrm_lx, R.id.ItemCXLD, R.id.ItemGJSM, R.id.sp_XH,R.id.GG_BZ,R.id.TYPE,R.id.zhiwu}
                );
                list.setAdapter(listItemAdapter);

                // position indexes listItem directly, as the adapter's getItem returns 0 for every
                // row.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, //The AdapterView where the click happened
                                            View view, //The view within the AdapterView that was clicked
                                            int position, //The position of the view in the adapter
                                            long id//The row id of the item that was clicked
                    ) {

                        // Both fields are overwritten on every click, so the dialog buttons below
                        // always use the last clicked row.
                        YWY_NAME = listItem.get(position).get("NAME").toString();
                        m_NAME_S = listItem.get(position).get("NAME_S").toString();

                        // "选此人" opens a record screen for this person, and "列下级" opens this screen
                        // again for them; the dialog stays open only until a button is chosen.
                        new AlertDialog.Builder(ListView_wdxj_kqview_Activity.this).setTitle("请选择").setMessage("《选此人》：就看本人\n\n"
                                        + "《列下级》：看他的下级员工").setPositiveButton("选此人",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // Three targets. For "下级绩效分" the keys are
                                                // name/name_s/from. Otherwise a non-null dwgj_flag
                                                // opens the track screen, and a null one opens the
                                                // attendance screen; both use YWY_NAME/name_s.
                                                if(from.equals("下级绩效分")) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(
                                                            ListView_wdxj_kqview_Activity.this,
                                                            list_ywy_jxf_Activity.class);

                                                    intent.putExtra("name", YWY_NAME);
                                                    intent.putExtra("name_s", m_NAME_S);
                                                    intent.putExtra("from", from);
                                                    intent.putExtra("QSRQ", QSRQ);
                                                    intent.putExtra("ZZRQ", ZZRQ);
                                                    startActivity(intent);
                                                }else{
                                                    if(dwgj_flag != null){
                                                        Intent intent = new Intent();
                                                        intent.setClass(ListView_wdxj_kqview_Activity.this, list_ywy_guiji_Activity.class);
                                                        intent.putExtra("YWY_NAME", YWY_NAME);
                                                        intent.putExtra("name_s", m_NAME_S);
                                                        intent.putExtra("QSRQ", QSRQ);
                                                        intent.putExtra("ZZRQ", ZZRQ);
                                                        startActivity(intent);

                                                    }else {

                                                        Intent intent = new Intent();
                                                        intent.setClass(ListView_wdxj_kqview_Activity.this, list_kq_rkq_Activity.class);
                                                        intent.putExtra("YWY_NAME", YWY_NAME);
                                                        intent.putExtra("name_s", m_NAME_S);
                                                        intent.putExtra("QSRQ", QSRQ);
                                                        intent.putExtra("ZZRQ", ZZRQ);
                                                        if (dwgj_flag != null) {
                                                            intent.putExtra("dwgj_flag",dwgj_flag);
                                                        }
                                                        startActivity(intent);
                                                    }
                                                }

                                            }

                                        })
                                .setNegativeButton("列下级", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens another instance of this screen for the chosen
                                        // person, so each level stacks on the back stack.
                                        // dwgj_flag is passed on when given, so a track
                                        // (dwgj) flow stays one at every level.
                                        Intent intent = new Intent();
                                        intent.setClass(ListView_wdxj_kqview_Activity.this, ListView_wdxj_kqview_Activity.class);
                                        intent.putExtra("p_name", YWY_NAME);
                                        intent.putExtra("QSRQ", QSRQ);
                                        intent.putExtra("ZZRQ", ZZRQ);
                                        intent.putExtra("from",from);
                                        if (dwgj_flag != null) intent.putExtra("dwgj_flag", dwgj_flag);
                                        startActivity(intent);
                                    }
                                })
                                .create().show();


                    }
                });

            } else {
                // A reply that is not "ok:" is shown verbatim, the same text the what = 2 path
                // shows.
                showAlert(result);
            }
        } catch (Exception err) {
            try {
            // The exception's toString is wrapped in asterisks; a failure while showing that
            // dialog is swallowed.
            showAlert("***" + err + "***");
			} catch (Exception err2) {
			}
        }


    }



    /**
     * Only RESULT_OK results change anything, and data must carry "position" as a decimal index
     * into listItem. A "PIC_FILE_NAME" extra selects the photo refresh path; without it the text
     * fields of that row are replaced.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        String CZ = "";
        if (resultCode != RESULT_OK) return;


        CZ = data.getStringExtra("CZ");

        String picFileName = data.getStringExtra("PIC_FILE_NAME");

        if (picFileName != null) {
            // Integer.parseInt throws when "position" is missing or not numeric.
            int position = Integer.parseInt(data.getStringExtra("position"));
            HashMap<String, Object> map = new HashMap<String, Object>();


            String filesDir = getFilesDir().getAbsolutePath() + "/";
            File jpgFile = new File(filesDir + picFileName);

            String S_NAME = (String) listItem.get(position).get("NAME");
            // The modification time of the returned file is passed as the timestamp, so
            // loadImageUrl compares it with the cached photo's time to decide whether to fetch
            // again.
            Bitmap photo_bitmap = BitmapFactory.decodeFile((String)loadImageUrl(
                    false, S_NAME, jpgFile.lastModified() + ""));

            // getHCpic centres the photo on the zhappian_gb frame and saves the result as
            // YWY_PIC_<NAME>.png; that path, or a placeholder id on failure, becomes the row
            // image.
            Bitmap photo_bitmap_qd = BitmapFactory.decodeResource(getResources(), R.drawable.zhappian_gb);
            map.put("ItemImage", getHCpic(photo_bitmap_qd, photo_bitmap
                                    , "YWY_PIC_" + S_NAME+ ".png", 4, 8)
            );
            // Every other key is copied from the old row unchanged, so only the image differs.
            map.put("NAME", listItem.get(position).get("NAME"));
            map.put("NAME_S", listItem.get(position).get("NAME_S"));
            map.put("XB_S", listItem.get(position).get("XB_S"));
            map.put("BM", listItem.get(position).get("BM"));
            map.put("ZW", listItem.get(position).get("ZW"));
            map.put("ZJ_NO", listItem.get(position).get("ZJ_NO"));
            map.put("ZJ_D", listItem.get(position).get("ZJ_D"));
            map.put("PHONE", listItem.get(position).get("PHONE"));
            map.put("DW", listItem.get(position).get("DW"));
            map.put("DZ", listItem.get(position).get("DZ"));
            map.put("TEL", listItem.get(position).get("TEL"));
            map.put("BZ", listItem.get(position).get("BZ"));
            map.put("NICHENG", listItem.get(position).get("NICHENG"));
            map.put("LA", listItem.get(position).get("LA"));
            map.put("LO", listItem.get(position).get("LO"));

            map.put("USER_LB", listItem.get(position).get("USER_LB"));
            map.put("sp_name", listItem.get(position).get("sp_name"));
            map.put("PICF", listItem.get(position).get("PICF"));
            map.put("XH", listItem.get(position).get("XH"));
            map.put("tm_code", listItem.get(position).get("tm_code"));
            map.put("CODE", listItem.get(position).get("CODE"));
            map.put("GG_BZ", listItem.get(position).get("GG_BZ"));
            map.put("BZJIAGE", listItem.get(position).get("BZJIAGE"));
            map.put("TYPE", listItem.get(position).get("TYPE"));
            map.put("CXLD", listItem.get(position).get("CXLD"));
            map.put("GJSM", listItem.get(position).get("GJSM"));
            map.put("ttcrm_lx", listItem.get(position).get("ttcrm_lx"));

            // Removing and then inserting at the same index keeps the row's place; the adapter is
            // notified after each step.
            listItem.remove(position);
            listItemAdapter.notifyDataSetChanged();
            listItem.add(position, map);
            listItemAdapter.notifyDataSetChanged();

            return;
        }

        // Edit path: the text fields come from the result extras, while the image, NAME,
        // coordinates, ZJ_D, PICF, XH and CXLD are kept from the old row.
        int position = Integer.parseInt(data.getStringExtra("position"));
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ItemImage", listItem.get(position).get("ItemImage")); //得到上一次的位图数据
        map.put("NAME", listItem.get(position).get("NAME"));
        map.put("NAME_S", data.getStringExtra("NAME_S"));
        map.put("XB_S", data.getStringExtra("XB_S"));
        map.put("BM", data.getStringExtra("BM"));
        map.put("ZW", data.getStringExtra("ZW"));
        map.put("ZJ_NO", data.getStringExtra("ZJ_NO"));
        map.put("PHONE", data.getStringExtra("PHONE"));
        map.put("DW", data.getStringExtra("DW"));
        map.put("DZ", data.getStringExtra("DZ"));
        map.put("TEL", data.getStringExtra("TEL"));
        map.put("BZ", data.getStringExtra("BZ"));
        map.put("NICHENG", data.getStringExtra("NICHENG"));
        map.put("LA", listItem.get(position).get("LA"));
        map.put("LO", listItem.get(position).get("LO"));
        map.put("ZJ_D", listItem.get(position).get("ZJ_D"));

        map.put("PICF", listItem.get(position).get("PICF"));
        map.put("XH", listItem.get(position).get("XH"));
        map.put("USER_LB", listItem.get(position).get("USER_LB"));
        // Rebuilt in the same format as addItem, with the old number and type and the new name.
        // For example, XH "2", USER_LB "A", NAME_S "B2" and NICHENG "C2" give "2 - A - B2 - C2".
        map.put("sp_name", ""+listItem.get(position).get("XH")+" - "+listItem.get(position).get("USER_LB") + " - " + data.getStringExtra("NAME_S")+ " - " + data.getStringExtra("NICHENG"));
        map.put("tm_code",  "");
        map.put("CODE",  listItem.get(position).get("NAME"));
        map.put("GG_BZ", data.getStringExtra("BZ"));
        map.put("BZJIAGE",  "");
        map.put("TYPE", "");
        map.put("CXLD", listItem.get(position).get("CXLD"));
        // GJSM is rebuilt from the new PHONE and TEL, so the call link and label follow the edit.
        map.put("GJSM", data.getStringExtra("PHONE") + " - " + data.getStringExtra("TEL"));
        map.put("ttcrm_lx", "");

        listItem.remove(position);
        listItemAdapter.notifyDataSetChanged();
        listItem.add(position, map);
        listItemAdapter.notifyDataSetChanged();


    }

    /**
     * Reads the row's coordinates. Only a latitude that parses as a whole number reaches the first
     * toast; a missing value or one with a decimal point takes the catch path.
     */
    public void map_show(int selectID) {

        String S_ZJ_D = (String) listItem.get(selectID).get("ZJ_D");
        String S_NAME_S = (String) listItem.get(selectID).get("NAME_S");

        String S_LA = (String) listItem.get(selectID).get("LA");
        String S_LO = (String) listItem.get(selectID).get("LO");

        // A null latitude becomes "", which fails the parse and shows the no-location message.
        if(S_LA==null) S_LA="";

        int int_LA;
        try {
            int_LA=Integer.parseInt(S_LA);

            Toast.makeText(getApplicationContext(),
                    "baidu.map_qd_view_Overlay", Toast.LENGTH_LONG).show();

        } catch (Exception err) {
            // The same message is queued twice, so it stays on screen for two long toast periods.
            Toast.makeText(getApplicationContext(),
                    "无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。",
                    Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(),
                    "无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。",
                    Toast.LENGTH_LONG).show();
            return;
        }


    }


    /*
     * 弹出提示框
     */
    public void showAlert(String msg) {
        // Non-cancelable dialog whose single button only dismisses it. It must be called on the
        // main thread; all callers here are the Handler, addItem and permission callbacks.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                ListView_wdxj_kqview_Activity.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }

                }

        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 提取字段值
     *
     * @param line 一行值
     * @param zdmc                 字段名称 "&"+zdmc+"="
     */
    public String get_zd(String line, String zdmc) {
        //提取@keyword字符串中的指定@zdmc的值
        int posA = line.indexOf("&" + zdmc + "=");

        // Returns null when the field is absent. The search includes "=", so "&NAME=" does not
        // match "&NAME_S=".
        if (posA < 0) return null;
        // Skips the key plus two characters for "&" and "=". For example, in
        // "&NAME=zhang&TIME=123" with zdmc "TIME", posA is 11, so the value starts at 11+4+2 = 17
        // and is "123".
        String duan = line.substring(posA + zdmc.length() + 2);

        // A value is cut at the next "&", so a value containing "&" comes back truncated. Only the
        // last field on a line is trimmed, which drops a trailing "\r" or spaces.
        int i = duan.indexOf("&");
        if (i >= 0) {
            duan = duan.substring(0, i);
        } else {
            duan = duan.trim();
        }

        return duan;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // The first back press finishes the screen; false is returned, so the event is not marked
        // as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }

        return false;

    }

    /**
     * 从网络直接加载图片
     */
    public Bitmap returnBitMap(String url) {
        // Blocking download of one image; an IOException gives null, and a stream that is not an
        // image also decodes to null.
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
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

    /**
     * 先下载图片到本地文件夹，再进行显示；判断本地是否有图片
     */
    public Object loadImageUrl(boolean imgLoad_flag, String NAME, String picName_lastModified) {

        // Returns the local photo path as a String, or R.drawable.wuzhaop as an Integer when the
        // download or write fails; callers tell the two apart by type.
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String user_nameStr = pref.getString("user_name", "");
        String user_code = pref.getString("code", "");
        if (user_code == null) user_code = "";
        // A code longer than four characters becomes a folder in the URL, and a shorter one is
        // prefixed to the file name. For example, "12345" gives ".../pic/12345/YWY_PIC_x.jpg",
        // while "123" gives ".../pic/123YWY_PIC_x.jpg".
        user_code = user_code.length() > 4 ? user_code + "/" : user_code;

        String urlString = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
                + "/zzb/pic/"
                + user_code
                + "YWY_PIC_" + NAME + ".jpg";                                    //http协议

        String filesDir = getFilesDir().getAbsolutePath() + "/";          // 若直接保存image读取的文件才可用
        String picName = "YWY_PIC_" + NAME + ".jpg";                             //图片名字

        File jpgFile = new File(filesDir + picName);        //建立图片文件
        // File.lastModified gives 0 for a missing file. The download runs when the file is
        // missing, or when the given timestamp is at or after the file's time: 500 against 1000
        // keeps the cache, 1000 against 1000 downloads again. A null or non-numeric timestamp
        // makes Long.parseLong throw to the caller.
        long picName_lastModified_file = jpgFile.lastModified();

        // 本地没有图片或图片已过期时重新下载
        if (!jpgFile.isFile() || !jpgFile.exists() || Long.parseLong(picName_lastModified) >= picName_lastModified_file) {
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                //通过一个URL地址来实例一个HttpURLConnection对象。
                conn = (HttpURLConnection) new URL(urlString).openConnection();
                conn.setDoInput(true);
                conn.connect();

                is = conn.getInputStream();

                // MODE_PRIVATE replaces any earlier contents of the file with the new download.
                fos = openFileOutput(picName, Context.MODE_PRIVATE); //覆盖原来的文件内容

                while (true) {
                    // Only count bytes of each 2048-byte read are written; read returns -1 at end
                    // of stream, which ends the loop.
                    byte[] buffer = new byte[2048];
                    //读取该输入流
                    int count = is.read(buffer);
                    if (count < 0) break;
                    try {
                        fos.write(buffer, 0, count);
                    } catch (Exception err) {
                        return R.drawable.wuzhaop;
                    }
                }
                fos.flush();

            } catch (Exception err) {
                // Any connection or read error yields the placeholder id; the finally block still
                // closes both streams and disconnects.
                return R.drawable.wuzhaop;
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException err) {
                }
                try {
                    if (is != null) is.close();
                } catch (IOException err) {
                }
                if (conn != null) conn.disconnect();
            }

        }
        // Reached when the cache is kept or the download completes.
        return filesDir + picName;

    }

    //打电话处理

    public void call_phone(int selectID) {
        // A null or empty PHONE shows a toast instead of dialling.
        String sjh = (String) listItem.get(selectID).get("PHONE");
        if (sjh != null && !"".equals(sjh)) {
            // After a grant the call is not placed; the
            // user taps the number again, as the alert says.
            if (ContextCompat.checkSelfPermission(this, mpermission[0]) != PackageManager.PERMISSION_GRANTED) {
                //申请授权
                ActivityCompat.requestPermissions(this, mpermission, 5);
            } else {//跳转到拨打电话界面，同时传递电话号码
                // ACTION_CALL places the call directly and needs the CALL_PHONE grant checked
                // above.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sjh)));
            }
        } else {
            Toast.makeText(this, "没有电话号码!", Toast.LENGTH_SHORT).show();
        }
    }

    //授权确认
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int i = 0;
        // i stops at the first denied permission. An empty result array, as when the request is
        // cancelled, is treated as denied.
        for (; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) break;
        }
        // With every entry granted, i ends equal to the array length; any denial leaves it
        // smaller.
        if (grantResults.length == 0 || i < grantResults.length) {
            showAlert("拒绝权限:无法通过本app直接拨打电话。");
        } else {
            showAlert("已授权，再次点号码，拨打电话");
        }
    }


    /**
     * 处理本地图片，并显示出来
     */
    public Object getHCpic(Bitmap old_bitmap, Bitmap hc_bitmap, String pic_FName, int offX, int offY) {
        // Returns the saved PNG's path, or the wuzhaop drawable id on any failure, matching the
        // two types that getView handles.
        String filesDir = getFilesDir().getAbsolutePath() + "/";          // 若直接保存image读取的文件才可用
        File jpgFile = new File(filesDir + pic_FName);        //建立图片文件
        FileOutputStream fos = null;

        // On any failure the placeholder drawable id is returned instead of the path.
        try {

            // old_bitmap is copied so the frame is drawn onto a mutable ARGB_8888 bitmap without
            // changing the decoded resource.
            Bitmap alteredBitmap = old_bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas cv = new Canvas(alteredBitmap);

            // The photo is centred. For a 200×240 frame and a 120×160 photo it lands at (40, 40);
            // a photo larger than the frame gets negative offsets and is clipped.
            cv.drawBitmap(hc_bitmap, (old_bitmap.getWidth() - hc_bitmap.getWidth()) / 2
                    , (old_bitmap.getHeight() - hc_bitmap.getHeight()) / 2, null);

            cv.save(); //存储新合成的图片
            cv.restore();

            //把图片写入到OutputStream中
            Bitmap2Bytes(alteredBitmap);

            fos = openFileOutput(pic_FName, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect. A false return from
            // compress yields the placeholder, and the finally block still closes the stream.
            if (alteredBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
            } else {
                return R.drawable.wuzhaop;
            }
        } catch (Exception err) {
            return R.drawable.wuzhaop;
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
        return filesDir + pic_FName;
    }

    /**
     * Encodes the bitmap as PNG into an in-memory byte array.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = null;
        baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


}
