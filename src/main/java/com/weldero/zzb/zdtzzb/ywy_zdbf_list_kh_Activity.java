/*
 * Shows the visit records for one date and one salesperson, read from the launching Intent, in a
 * list. onCreate builds the Handler and then calls get_ywy_rb_list, which posts the date,
 * salesperson and session to the server on a worker thread, stores the reply in the shared result
 * field and sends the Handler a message code. On code 1, show_ywy_rb_list runs on the UI thread:
 * it cuts the reply into lines, reads &KEY=value fields with get_zd and binds one row per record.
 * Tapping a row opens ywy_zdkhbf_view_Activity, and a RESULT_OK reply rebuilds that row in place.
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

/**
 * 走访客户列表
 */
public class ywy_zdbf_list_kh_Activity extends Activity {

    private ListView list;
    private int currentNo = 0;
    private Handler zzb_Handler;
    private String sd_card_zzb_path ;
    String SP_FLAG="";

    private ProgressBar pb;
    private SimpleAdapter listItemAdapter;

    private int ceng = 1;
    /**
     * Backing rows for listItemAdapter, one HashMap per record line; it stays null until the first
     * reply has been parsed.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;

    private String caozuo_flag = "";
    private String CPLX_STR = "";
    private TextView msg_alert;
    private int itemCount = 0;
    String err_msg = "";
    /**
     * Raw server reply, written by the worker thread before it sends its message and read
     * afterwards on the UI thread by the Handler callback.
     */
    String result = "";
    String SERVER_DATE="";

    String rq="";
    String YWY_NAME="";
    String ywy_name_s="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sd_card_zzb_path=config.init_zzb_sd_card_filex();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qiandao_listview_activity);
        config.err_program="ywy_zdbf_list_kh_Activity.java";
        final View rootView = findViewById(android.R.id.content);
        // Pads the root view by the system bar insets so the title buttons and list stay clear of
        // the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(sysBars.left, sysBars.top, sysBars.right, sysBars.bottom);
            return insets;
        });
        Button title_left = (Button) this.findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        Button title_center = (Button) this.findViewById(R.id.title_center);
        Button title_right = (Button) this.findViewById(R.id.title_right);
        title_right.setVisibility(View.GONE);
        caozuo_flag = getIntent().getStringExtra("form");
        // SP_FLAG, YWY_NAME, name_s and RQ fall back to "0" or "" when absent, because they are
        // later concatenated into the title and request and forwarded to the detail screen.
        SP_FLAG = getIntent().getStringExtra("SP_FLAG");
        if(SP_FLAG==null){
            SP_FLAG="0";
        }
        YWY_NAME = getIntent().getStringExtra("YWY_NAME");
        if(YWY_NAME==null){
            YWY_NAME="";
        }
        ywy_name_s= getIntent().getStringExtra("name_s");
        if(ywy_name_s==null){
            ywy_name_s="";
        }
        rq = getIntent().getStringExtra("RQ");
        if(rq==null){rq="";}

        String name_s = getIntent().getStringExtra("name_s");
        this.setTitle(rq+ywy_name_s+"走访记录");
        title_center.setText(rq+"现场记录");
        msg_alert = (TextView) findViewById(R.id.msg_alert);

        err_msg = getString(R.string.net_err).toString();

        pb = (ProgressBar) this.findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        // Built before get_ywy_rb_list starts its thread, which sends to zzb_Handler. The callback
        // runs on the thread that runs onCreate: code 1 builds the list, 2 shows the server's
        // reply, and 3 shows the net_err text. The progress bar is hidden whatever the code.
        zzb_Handler = new Handler(message -> {
            if (message.what == 1) {
            	show_ywy_rb_list();
            }else if (message.what == 2) {
				try {
					showAlert(result);
				} catch (Exception e1) {}
            }else if(message.what==3){
				try {
					showAlert(err_msg);
				} catch (Exception e) {}
			}
            pb.setVisibility(View.GONE);

            return true;
        });
        get_ywy_rb_list() ;
    }


    /**
     * Empties listItem from the last index down, notifying the adapter after each removal so the
     * ListView never holds a position past the list's end.
     */
    private void deleteItem() {
        int i = listItem.size();
        while (i > 0) {
            listItem.remove(i - 1);
            listItemAdapter.notifyDataSetChanged();
            i=listItem.size();
        }
    }

    /**
     * Shows the progress bar, then does the network call off the UI thread; the message code it
     * sends decides how the Handler reacts.
     */
    protected void get_ywy_rb_list() {
        pb.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run() {
                // User name and session token come from the SETTING_PREF preferences; a missing
                // value becomes "".
                SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                String user_name = sp.getString("user_name", "");
                String Msession = sp.getString("Msession", "");

                String zdt_server = config.get_ZDT_SERVER(getApplicationContext());
                String url = config.http_https + zdt_server + "/zdt/zzb_ml.jsp";
                Message m = new Message();
                try {
                        // CZ names the server operation; RQ and YWY_NAME narrow the list to one
                        // date and one salesperson.
                        String Params = "&CZ=YWY_WO_BFKH_LIST&RQ="+rq;

						Params += "&YWY_NAME="+YWY_NAME;
						Params += "&Msession="+Msession;
                        result = config.httpPOST(url, Params) ;
                        result += "----params="+Params;
                        // Only a reply starting with "ok:" counts as success (code 1); any other
                        // reply is shown as it stands (code 2), and an exception from the POST
                        // gives code 3.
                        if (result.startsWith("ok:")) {
                            m.what = 1;
                        } else {
                            m.what = 2;
                        }

                } catch (Exception e) {
                    m.what = 3;
                }

                zzb_Handler.sendMessage(m);

            }
        }.start();

    }

    private void show_ywy_rb_list() {
    	// A refresh first clears rows left by an earlier load.
    	if (listItem != null) {
            deleteItem();
        }
        try {
            if (result == null) {
                result = "";
            }
            if (result.startsWith("ok:") == false) {

                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(),result,Toast.LENGTH_LONG).show();
                return;
            }
			SERVER_DATE=get_zd(result, "SERVER_DATE");
            String s = result;
            int xh = 0;
            StringTokenizer st = new StringTokenizer(s, "\n");
            list = (ListView) findViewById(R.id.ListView01);
            listItem = new ArrayList<HashMap<String, Object>>();
            while (st.hasMoreTokens()) {
                s = st.nextToken();
                // Only lines containing "TB_D" count as records, so the status line and any other
                // lines are skipped, and xh numbers the records from 1 for the XH column.
                if (s.indexOf("TB_D")<0) {
                	continue;
                }
                xh++;

				String TITLE=get_zd(s, "TITLE");
				String TB_D=get_zd(s, "TB_D");
				String NAME_S=get_zd(s, "NAME_S");
				String DZ=get_zd(s, "DZ");
				String KT_CODE=get_zd(s, "KT_CODE");
				String KH_NAME=get_zd(s, "KH_NAME");
				String KH_COUNT=get_zd(s, "KH_COUNT");
				String TB_COUNT=get_zd(s, "TB_COUNT");
				String SUM_COUNT=get_zd(s, "SUM_COUNT");
				// A record without an SC field shows "8:30".
				String SC=get_zd(s, "SC");if(SC==null) SC="8:30";
				String QD_ROWID=get_zd(s, "QD_ROWID");

                try {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("TITLE", TITLE);
                    map.put("XH", xh);
                    map.put("TB_D", TB_D);
                    map.put("SC", SC);
                    map.put("NAME_S", NAME_S);
                    map.put("DZ",DZ);
                    map.put("KT_CODE", KT_CODE);
                    map.put("KH_NAME", KH_NAME);
                    map.put("KH_COUNT", KH_COUNT);
                    map.put("TB_COUNT",TB_COUNT);
                    map.put("SUM_COUNT", SUM_COUNT);
                    map.put("QD_ROWID", QD_ROWID);
                    listItem.add(map);
                } catch (Exception xe) {
					Toast.makeText(getApplicationContext(),"出现网络问题", Toast.LENGTH_LONG).show();
					return;
                }
            }
            // When no line qualified, an alert shows the reply and explains that records entered
            // through the standard report screen are not listed here.
            if (xh <= 0) {
                try {
                	showAlert(result+"---没有记录。本功能查自定义走访记录，如使用系统标准示例”信息上报“，则在此查不到。");
                } catch (Exception xe) {
                 }
            }
            try {
				// Binds the keys XH, TB_D, SC, TITLE, NAME_S, DZ, TB_COUNT and SUM_COUNT, in
				// order, to the row views with the same positions in the id array; the other map
				// values are kept only for the click handler.
				listItemAdapter = new SimpleAdapter(this, listItem,
						R.layout.listview_view_bf_item, new String[] { "XH",
								"TB_D","SC", "TITLE", "NAME_S", "DZ", "TB_COUNT", "SUM_COUNT"}, new int[] {
								R.id.XH, R.id.TIME, R.id.sc, R.id.title, R.id.name_s, R.id.dz, R.id.tbs, R.id.sum});


				list.setAdapter(listItemAdapter);

				// Sends the record's customer keys plus this screen's filters to the detail
				// screen. The row position goes as a String so onActivityResult can find the row
				// again.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> item2 = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),ywy_zdkhbf_view_Activity.class);
						intent.putExtra("YWY_NAME", YWY_NAME);
						intent.putExtra("KT_CODE", (String)item2.get("KT_CODE"));
						intent.putExtra("KH_NAME", (String)item2.get("KH_NAME"));
						intent.putExtra("KH_NAME_S", (String)item2.get("NAME_S"));
						intent.putExtra("QD_ROWID", (String)item2.get("QD_ROWID"));
						intent.putExtra("name_s", ywy_name_s);
						intent.putExtra("RQ", rq);
						intent.putExtra("SP_FLAG", SP_FLAG);
						intent.putExtra("position", "" + arg2);
						startActivityForResult(intent, 1);
					}
				});
			} catch (Exception xe) {
				Toast.makeText(getApplicationContext(),"出现网络问题", Toast.LENGTH_LONG).show();
			}
        } catch (Exception e) {
			Toast.makeText(getApplicationContext(),"出现网络问题", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // The position string comes back from the detail screen and is parsed back into
                // the index of the row to rebuild.
                int i = Integer.parseInt(data.getStringExtra("position"));
                String pic_name = data.getStringExtra("pic_name");
                String da_msg = data.getStringExtra("da_msg");
                // If the detail screen sent no da_msg, the row's current PS_MSG value is kept.
                if (da_msg == null) {
                    da_msg = (String) listItem.get(i).get("PS_MSG");
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("TX", listItem.get(i).get("TX"));
                map.put("XH", listItem.get(i).get("XH"));
                map.put("N_XH", listItem.get(i).get("N_XH"));
                map.put("PIC_FLAG", listItem.get(i).get("PIC_FLAG"));
                map.put("Title", listItem.get(i).get("Title"));
                map.put("YQ", listItem.get(i).get("YQ"));
                map.put("pic_msg", listItem.get(i).get("pic_msg"));
                map.put("msg1", listItem.get(i).get("msg1"));
                map.put("ADAAN", listItem.get(i).get("ADAAN"));
                map.put("BDAAN", listItem.get(i).get("BDAAN"));
                map.put("PS_MSG", da_msg);
                map.put("DAAN", listItem.get(i).get("DAAN"));
                map.put("pic_name", listItem.get(i).get("pic_name"));
                map.put("XG_FLAG", listItem.get(i).get("XG_FLAG"));
                map.put("img", listItem.get(i).get("img"));
                map.put("TB_D", listItem.get(i).get("TB_D"));
                map.put("PS_D", listItem.get(i).get("PS_D"));
                map.put("PS_FEN", listItem.get(i).get("PS_FEN"));
                map.put("XROWID", listItem.get(i).get("XROWID"));
                // Removing at i and then inserting at i swaps the rebuilt map into the same place,
                // so the other rows keep their order.
                listItem.remove(i);
                listItemAdapter.notifyDataSetChanged();
                listItem.add(i, map);
                listItemAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    /**
     * Modal dialog with one confirm button that only closes it; setCancelable(false) means Back
     * cannot dismiss it.
     */
    public void showAlert(String showmsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ywy_zdbf_list_kh_Activity.this);
        builder.setMessage(showmsg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the value after "&zdm=" up to the next '&' or the end of the string, or null when
     * the field is missing. With s "&TB_D=10:00&SC=9" and zdm "TB_D", len is 4, m is 0, and the
     * substring starts at 6, giving "10:00&SC=9", cut at index 5 to "10:00". A last field such as
     * "&SC=9 " is trimmed to "9".
     */
    public String get_zd(String s, String zdm) {
        // The leading '&' stops "NAME_S" from matching inside "&KH_NAME_S=" or "&TT_NAME_S=".
        String zd_name="&"+zdm+"=";
    	int len=zdm.length();
        int m = s.indexOf(zd_name);
        if(m<0) {return null;}
        String value = s.substring(m+len+2);  //2为=和&
        int n = value.indexOf("&");
        if(n>=0) {
        	value=value.substring(0,n);
        	return value;
        }
        value = value.trim();
        return value;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press closes the screen, and key repeats are ignored. False is returned
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return false;
    }
}
