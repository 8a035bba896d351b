/*
 * Shows a customer's payment records fetched from the ZDT server and lets the user act on one
 * record. onCreate reads the customer code and SHBZ filter from the launching Intent and calls
 * get_addItem, which posts the query on a worker thread and stores the reply in the shared result
 * field. The worker reports through zzb_Handler, whose message codes drive the UI on the main
 * thread: 1 builds the list, 2 shows the server text, 3 shows the network error and 8 confirms a
 * recorded commission. Tapping a row either asks whether to record the payment as the user's
 * commission or opens cz_fee_Activity, whose result updates that row in place.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_fee_hd_Activity extends Activity { 
	private ListView list;

	/**
	 * Backing rows for the adapter, one map per record; stays null until the first successful
	 * reply is parsed.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	private SimpleAdapter listItemAdapter;
	
	private Handler zzb_Handler;
	private ProgressBar pb;

	private String SHBZ = "";

	/**
	 * Text shown for handler code 3; filled from the net_err string resource in onCreate.
	 */
	String err_msg = "";
	/**
	 * Raw server reply, written by the worker thread or feeAlert and read by the handler callbacks
	 * and addItem.
	 */
	String result = "";

	SharedPreferences  settings;

	String CODE="";
	String position_qiye = "";
	String user_name = "";
	private String KH_NAME_S; 
	
	/**
	 * User category from preferences; addItem's click listener uses it to choose between recording
	 * a commission and opening the edit screen.
	 */
	String user_lb = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qiandao_listview_activity);
        setTitle("客户付款清单");

		config.err_program = "ListView_fee_hd_Activity.java";
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Button button_l = findViewById(R.id.title_left);
		button_l.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				finish();
            }
        });

		Button button_c = findViewById(R.id.title_center);
		button_c.setText("客户付款清单");

		Button button_r = findViewById(R.id.title_right);
		button_r.setVisibility(View.GONE);

		// The same SETTING_PREF store also supplies the Msession token that get_addItem and
		// makeEntity send with each request.
		settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		user_lb = settings.getString("user_lb", "");
        
		user_name = settings.getString("user_name","");
		Intent i = getIntent();
		CODE = i.getStringExtra("CODE");
		SHBZ = i.getStringExtra("SHBZ");

		KH_NAME_S = i.getStringExtra("KH_NAME_S");
		position_qiye = i.getStringExtra("position");
		err_msg=getString(R.string.net_err).toString(); 
		
		pb = findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		
		// The Handler is created on the main thread, so messages sent from the worker arrive there
		// and the UI can be touched; every code ends by hiding the progress bar.
		zzb_Handler=new Handler(msg -> {
            if(msg.what==1)
            	addItem();
            else if(msg.what==2)
            	try {
                    showAlert(result);
                } catch (Exception e) {
                }
            else if(msg.what==3)
            	try {
                    showAlert(err_msg);
                } catch (Exception e) {
                }
            else if(msg.what==8)
            	Toast.makeText(getApplicationContext(), "已为您记录业绩", Toast.LENGTH_LONG).show();
			pb.setVisibility(View.GONE);
            return true;
        });

        get_addItem();
	}

	/**
	 * Shows the progress bar, then runs the request off the main thread; the query string carries
	 * the session, the LIST_KH_FEE_HD operation, SHBZ and CODE, and the POST body is empty.
	 */
	protected void get_addItem() {
		pb.setVisibility(View.VISIBLE);
		
		new Thread() {
			@Override
			public void run() {
				SharedPreferences  settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				String Msession = settings.getString("Msession", "");
				String ZDT_SERVER = config.get_ZDT_SERVER(getApplicationContext());

				String URL = config.http_https+ ZDT_SERVER
						+ "/zdt/zzb_ml3.jsp?Msession=" + Msession
						+"&CZ=LIST_KH_FEE_HD&SHBZ="+SHBZ
						+"&CODE="+CODE;
	
				
			    Message tmsg=new Message();
				try {
					String BILL_CONTENT = "";
					
			        result = config.httpPOST(URL, BILL_CONTENT);
	
			        // A reply starting with "ok:" means success (code 1); any other reply is shown
			        // as text (code 2), and an exception becomes code 3.
			        if(result.startsWith("ok:")==true)
			        	tmsg.what=1;
			        else
			        	tmsg.what=2;
				} catch (Exception e) {
					tmsg.what=3;
				}
				zzb_Handler.sendMessage(tmsg);
			}
		}.start();		
	}

	/**
	 * Empties listItem one element at a time from the end, notifying the adapter after each
	 * removal so the view never holds a position past the list's end.
	 */
	private void deleteItem() {
		int n = listItem.size();
		while(n>0) {
			listItem.remove(n-1);
			listItemAdapter.notifyDataSetChanged();
			n = listItem.size();
		}
	}
	
	/**
	 * Rebuilds the list from result: any old rows are cleared first, then each reply line becomes
	 * one map.
	 */
	private void addItem() {
		if(listItem != null) {
            deleteItem();
		}
		
		try {
	        if(result.startsWith("ok:")==true) {
	        	StringTokenizer st = new StringTokenizer(result,"\n");

				list = findViewById(R.id.ListView01);
	 
		        listItem = new ArrayList<>();
		        
		        int i = 0;
				while (st.hasMoreTokens()) {
					String line=st.nextToken();
					// Lines shorter than 20 characters are skipped and produce no row and no
					// number.
					if(line.length()<20)
						continue;
					// Each field is pulled from "&NAME=value" pairs by get_zd; a missing field
					// yields null.
					String ROWID=get_zd(line,"ROWIDX");
					String FEE_D=get_zd(line,"FEE_D");
					String FLAG=get_zd(line,"FLAG");
					String FK_FEE=get_zd(line,"FK_FEE");
					String FK_FEE_SM=get_zd(line,"FK_FEE_SM");
					String QR_FEE=get_zd(line,"QR_FEE");
					String YUE_FEE=get_zd(line,"YUE_FEE");
					String CZ_D=get_zd(line,"CZ_D");
					String CZ_FEE_SM=get_zd(line,"CZ_FEE_SM");
					String FEE_ZH=get_zd(line,"FEE_ZH");
					
					HashMap<String, Object> map = new HashMap<>();

					// i counts kept rows from 1, so the third kept line gets a title like "3 -
					// FEE_D - FEE_ZH".
					i +=1;
					map.put("Title", i+" - "+FEE_D+" - "+FEE_ZH);
					map.put("CODE", CODE);
					map.put("FLAG", FLAG);
					map.put("FK_FEE", FK_FEE);
					map.put("QR_FEE", QR_FEE);
					map.put("YUE_FEE", YUE_FEE);
					map.put("FK_FEE_SM", FK_FEE_SM);
					map.put("CZ_D", CZ_D);
					map.put("CZ_FEE_SM", CZ_FEE_SM);
					map.put("FEE_ZH", FEE_ZH);
					map.put("ROWID", ROWID);
					listItem.add(map);
				}
				// With no kept rows a "no records" toast is shown, but the empty adapter is still
				// attached below.
				if(i<=0)
			    	Toast.makeText(getApplicationContext(),"没有记录", Toast.LENGTH_LONG).show();

                // Eight keys map to eight views in listview_fee_hd_item; CODE, FEE_ZH and ROWID
                // are shown nowhere and only travel with the click.
                listItemAdapter = new SimpleAdapter(this,listItem,
						R.layout.listview_fee_hd_item,
						new String[] {"Title","FLAG","FK_FEE","QR_FEE","YUE_FEE","FK_FEE_SM","CZ_D","CZ_FEE_SM"},
						new int[] {R.id.title,R.id.msg0,R.id.msg1,R.id.qrje,R.id.yue,R.id.msg2,R.id.qrd,R.id.msg3}
				);

				list.setAdapter(listItemAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// If user_lb is not a substring of "AG" (for example "B"), the tap
						// remembers the row's ROWID and asks about recording the commission; "A"
						// or "G" open the edit screen instead.
						if( "AG".indexOf(user_lb)<0) {
							XROWID = (String) listItem
									.get(position).get("ROWID");
							feeAlert();
						} else {		
							Intent mIntent = new Intent();
							mIntent.setClass(ListView_fee_hd_Activity.this, cz_fee_Activity.class);		
                    /*向Intent中添加数据*/
							mIntent.putExtra("Title", (String) listItem
									.get(position).get("Title"));
							mIntent.putExtra("CODE", (String) listItem
									.get(position).get("CODE"));
							mIntent.putExtra("FLAG", (String) listItem
									.get(position).get("FLAG"));
	
							mIntent.putExtra("FK_FEE", (String) listItem
									.get(position).get("FK_FEE"));
							mIntent.putExtra("QR_FEE", (String) listItem
									.get(position).get("QR_FEE"));
							mIntent.putExtra("YUE_FEE", (String) listItem
									.get(position).get("YUE_FEE"));
	
							mIntent.putExtra("FK_FEE_SM", (String) listItem
									.get(position).get("FK_FEE_SM"));
							mIntent.putExtra("CZ_D", (String) listItem
									.get(position).get("CZ_D"));
							mIntent.putExtra("CZ_FEE_SM", (String) listItem
									.get(position).get("CZ_FEE_SM"));
							mIntent.putExtra("FEE_ZH", (String) listItem
									.get(position).get("FEE_ZH"));
	
							mIntent.putExtra("ROWID", (String) listItem
									.get(position).get("ROWID"));
	
							// The row index goes out as a string and comes back in
							// onActivityResult so the same row can be replaced.
							mIntent.putExtra("position", "" + position);
							startActivityForResult(mIntent,1);
						}
					}});
				} else {
			        try {
						showAlert(result);
			        } catch (Exception e) {}
				}
			} catch (Exception e) {
		    	Toast.makeText(getApplicationContext(),"出现网络问题", Toast.LENGTH_LONG).show();
		    }
		
	} 

	/**
	 * On RESULT_OK the tapped row is rebuilt: Title, CODE, FK_FEE, FK_FEE_SM, FEE_ZH and ROWID are
	 * kept, FLAG, QR_FEE and YUE_FEE come from the returned Intent, CZ_FEE_SM from its BZ extra,
	 * and CZ_D becomes "今日".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			int xpostion = Integer.parseInt(data
					.getStringExtra("position"));
			String xcall_msg = data.getStringExtra("call_msg");
			String xFLAG=data.getStringExtra("FLAG");

			HashMap<String, Object> map = new HashMap<>();

			map.put("Title", listItem.get(xpostion).get("Title"));
			map.put("CODE", listItem.get(xpostion).get("CODE"));
			map.put("FLAG", xFLAG);

			map.put("FK_FEE", listItem.get(xpostion).get("FK_FEE"));
			map.put("QR_FEE", data.getStringExtra("QR_FEE"));
			map.put("YUE_FEE", data.getStringExtra("YUE_FEE"));

			map.put("FK_FEE_SM", listItem.get(xpostion).get("FK_FEE_SM"));
			map.put("CZ_D", "今日");
			map.put("CZ_FEE_SM", data.getStringExtra("BZ"));
			map.put("FEE_ZH", listItem.get(xpostion).get("FEE_ZH"));
			map.put("ROWID", listItem.get(xpostion).get("ROWID"));
			
			// Removing and re-inserting at the same index keeps the row's position while swapping
			// in the new map.
			listItem.remove(xpostion);
			listItemAdapter.notifyDataSetChanged();
			listItem.add(xpostion, map);
			listItemAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Modal message box with a single confirm button that just closes it; used for server replies
	 * and errors.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ListView_fee_hd_Activity.this);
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
	 * Asks whether the tapped payment is the user's commission; "是" posts the request built by
	 * makeEntity and reports code 8 on an "ok:" reply, otherwise code 2 or 3 as in get_addItem.
	 */
	public void feeAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ListView_fee_hd_Activity.this);
		builder.setMessage("此回款是您的业绩吗？\n\n"
				+"注意：及时登记，若在您登记前有客户联系公司财务部门，完成充值，则您的业绩将无法记录。")
				.setCancelable(false)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String ZDT_SERVER = config.get_ZDT_SERVER(getApplicationContext());
                        String URL = config.http_https+ ZDT_SERVER+"/zdt/zzb_ml2.jsp";
						
						Message tmsg=new Message();
						try {
							String BILL_CONTENT =makeEntity(); 
							result = config.httpPOST(URL, BILL_CONTENT);
							if(result.startsWith("ok:")==true)
								tmsg.what=8;
							else
								tmsg.what=2;
						} catch (Exception e) {
							tmsg.what=3;
						}
						zzb_Handler.sendMessage(tmsg);
					}
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * ROWID of the last row tapped in the commission branch; makeEntity sends it.
	 */
	String XROWID;
	/**
	 * Builds the form body "&Msession=…&CZ=…YJ_JL_FEE&ROWID=…", with the CZ value formed from
	 * czpra followed by YJ_JL_FEE.
	 */
	private String makeEntity() {
		String BILL_CONTENT = "";
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		String Msession = settings.getString("Msession", "");
		BILL_CONTENT = BILL_CONTENT+"&Msession="+Msession;
		String czpra="";
	  	BILL_CONTENT = BILL_CONTENT+"&CZ="+czpra+"YJ_JL_FEE";
		BILL_CONTENT = BILL_CONTENT+"&ROWID="+XROWID;

		return BILL_CONTENT;
	}
	/**
	 * Reads one value from a line like "x&FEE_D=100&FLAG=1": for "FEE_D" it finds "&FEE_D=", keeps
	 * "100&FLAG=1" and cuts at the next "&" to return "100"; the last field on a line has no "&"
	 * after it and is trimmed instead.
	 */
	public String get_zd(String s,String zd_name) {
		int istart;
		zd_name="&"+zd_name+"=";
		istart=s.indexOf(zd_name);
		if(istart<0)
			return null;
		s=s.substring(istart+zd_name.length());
		istart=s.indexOf("&");
		if(istart>=0)
			return s.substring(0,istart);
		s=s.trim();
		
		return s;
	}
	/**
	 * The first Back press closes the screen and key repeats are ignored; false is returned in
	 * every case, so the key event is never reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				finish();
            }
        }
		return false;
		
	}
}
