/*
 * Fetches the customers still waiting to be marked from the server on a worker thread, parses the
 * newline-separated "&KEY=value" reply into maps and shows them in a ListView that can be filtered
 * by typing or through a dialog. get_kh_maker_list stores the reply in the shared field result and
 * signals zzb_Handler, which on the main thread calls show_kh_maker_list for an "ok:" reply or
 * shows an alert otherwise. listItem_b keeps every parsed row while listItem holds the rows the
 * adapter currently shows, and each filter rebuilds listItem from listItem_b. onActivityResult
 * drops a customer from both lists by NAME.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class ListView_kh_maker_Activity extends Activity
{
	/** 进度条 显示 */
	private ProgressBar pb;
	/** 列表 内容 管理器 */
	private SimpleAdapter listItemAdapter;
	/**
	 * Rows the adapter displays; cleared and refilled on every filter, so it is a subset of
	 * listItem_b.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	/**
	 * Full parsed set; stays null until the first successful parse, which both filter paths test
	 * before touching it.
	 */
	private ArrayList<HashMap<String, Object>> listItem_b = null;
	EditText sx_str,sxtj_msg;
	private String daibanshiyi_fkjg = "";
	private String daibanshiyi_title = "";
	private String cg_flag = "";
	private String selected_xh;
	private Handler zzb_Handler;
	private Handler handler = new Handler();
	String err_msg = "";
	/**
	 * Written by the worker thread before it sends its message, then read on the main thread by
	 * the handler and show_kh_maker_list.
	 */
	String result = "";
	private String XH_STR = "";
	private String Msession = "";
	/** 当前 页面 的 列表 */
	private ListView list;
	
	/**
	 * Last filter text, shared by the typed filter and the dialog filter.
	 */
	String sxtj="";
	/**
	 * Display word read from preferences and spliced into the filter label and the help texts.
	 */
	String WDMC="";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		setContentView(R.layout.listview_kh_maker_activity);
		config.err_program = "ListView_kh_maker_Activity.java";
		setTitle("待标记客户列表");

		final View rootView = findViewById(android.R.id.content);

        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bar; the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            // 获取系统条(StatusBar/NavigationBar)的Insets
            Insets systemBars = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
            );
            // 给根布局加上上下左右的padding
            v.setPadding(systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom);
            return windowInsets;
        });
		
		SharedPreferences settings_user = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		settings_user.getString("Msession", "");
		WDMC=settings_user.getString("WDMC", "");
		
		err_msg = this.getString(R.string.net_err).toString();
		//联网的进度条 显示控制
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		// Built on the main thread in onCreate, so handleMessage runs on the UI thread; what 1
		// means an "ok:" reply, 2 any other reply, 3 a network exception, and the spinner is
		// hidden in every case.
		zzb_Handler = new Handler(new Handler.Callback()
                {
                	@Override
                	public boolean handleMessage(Message msg) 
                	{
                		setProgressBarIndeterminateVisibility(false);
                		if (msg.what == 1)
                			show_kh_maker_list();
                		else if (msg.what == 2)
                		{
                			// Any exception raised while showing the alert is swallowed so the
                			// handler still returns normally.
                			try {showAlert(result);} catch (Exception  c) {}
                			return true;
                		}
                		else if (msg.what == 3)
                		{
                			try {showAlert(err_msg);} catch (Exception  c) {}
                			return true;
                		}
                		return true;
                	}
                });

		/****************** 底部 按钮处理 1  ********************************/
		ImageButton back_button = (ImageButton) findViewById(R.id.system_back_button);// 返回主界面
		back_button.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();		
			}
		});	
		ImageButton system_wo_button = (ImageButton) findViewById(R.id.system_wo_button);// 筛选
		system_wo_button.setBackgroundResource(R.drawable.sys_sx_butt_x);
		system_wo_button.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{ 
				// A null full list means nothing has been loaded yet, so there is nothing to
				// filter.
				if (listItem_b == null)
				{
					Toast.makeText(getApplicationContext(), "没有待标识客户", Toast.LENGTH_LONG).show();
					return;
				}
				LayoutInflater factory = LayoutInflater.from(ListView_kh_maker_Activity.this);
				final View dialog_view = factory.inflate(R.layout.zzb_khsx_dialog, null);
				sxtj_msg = (EditText) dialog_view.findViewById(R.id.qiandao_beizhu);
				TextView weizhi = (TextView)dialog_view.findViewById(R.id.weizhi);
				weizhi.setText(WDMC+"简称、全称、电话、地址："); 
				new AlertDialog.Builder(ListView_kh_maker_Activity.this)
				.setTitle("筛选条件").setView(dialog_view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The dialog uses the text exactly as typed, unlike sx which uppercases
						// it; "abc" here matches only lowercase data, while sx searches for "ABC".
						sxtj=sxtj_msg.getText().toString();
						// Displayed rows are cleared and rebuilt, and k renumbers matches from 1,
						// so if only source rows 2 and 5 match they are titled "1 - ..." and "2 -
						// ...".
						deleteItem();
						int k = 0;
						for(int i=0;i<listItem_b.size();i++)
						{					
							String NAME = (String) listItem_b.get(i).get("NAME");
							String NAME_S = (String) listItem_b.get(i).get("NAME_S");
							String DZ = (String) listItem_b.get(i).get("DZ");
							String XH = (String)listItem_b.get(i).get("ItemXh");
							String KH_JIANCHENG = (String)listItem_b.get(i).get("KH_JIANCHENG");
							String TEL = (String)listItem_b.get(i).get("TEL");
							
							if (sxtj.length()>0)
							{
								// Plain substring match on the short name, abbreviation, address
								// and phone; the full NAME is not searched.
								if (NAME_S.indexOf(sxtj)>=0||KH_JIANCHENG.indexOf(sxtj)>=0||DZ.indexOf(sxtj)>=0||TEL.indexOf(sxtj)>=0)
								{
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("ItemImage", R.drawable.red_dian_7);
									k++;
									map.put("ItemTitle", k+" - "+KH_JIANCHENG+" - "+TEL);
									map.put("NAME_S", NAME_S);	
									map.put("DZ", DZ);
									map.put("ItemXh", XH);
									map.put("NAME", NAME);
									map.put("KH_JIANCHENG", KH_JIANCHENG);
									map.put("XH", XH);
									map.put("TEL", TEL);
									listItem.add(map);
								}
							}
							else
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemImage", R.drawable.red_dian_7);
								k++;
								map.put("ItemTitle", k+" - "+KH_JIANCHENG+" - "+TEL);
								map.put("NAME_S", NAME_S);
								map.put("DZ", DZ);
								map.put("ItemXh", XH);
								map.put("NAME", NAME);
								map.put("KH_JIANCHENG", KH_JIANCHENG);
								map.put("XH", XH);
								map.put("TEL", TEL);
								listItem.add(map);
							}
							listItemAdapter.notifyDataSetChanged();
						}

					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create().show();
			}
		});
		
		// 帮助
		ImageButton help_button = (ImageButton) findViewById(R.id.system_help_button);
		help_button.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{
				LayoutInflater factory = LayoutInflater.from(ListView_kh_maker_Activity.this);
				final View ShowZdtHelpView = factory.inflate(R.layout.help_dialog_msg, null);
				TextView sys_help_msg1 = (TextView) ShowZdtHelpView.findViewById(R.id.sys_help_msg1);
				// Help text is assembled at click time so it always uses the display word loaded
				// in onCreate.
				sys_help_msg1.setText("       关于标记"+WDMC+"：" 	+
									"\n       ●后台导入的"+WDMC+"没有定位地址；" +
									"\n       ●标记是将"+WDMC+"放置在地图上；" +
									"\n       ●本列表包括所有当前未标记的"+WDMC+"；" +
									"\n       ●请到达"+WDMC+"，依据定位标记。");
				TextView sys_help_msg2 = (TextView) ShowZdtHelpView.findViewById(R.id.sys_help_msg2);
				sys_help_msg2.setText(	"       提示：" +
									"\n       ●确保到达"+WDMC+"位置；" +
									"\n       ●确保在室外、取得GPS信号；" +
									"\n       ●在走访的必经之处（如大门口）；" +
									"\n       ●尽量靠近主路一侧。");

				new AlertDialog.Builder(ListView_kh_maker_Activity.this)
				.setTitle("帮助信息").setView(ShowZdtHelpView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create().show();
			}
		});
		sx_str=(EditText)findViewById(R.id.sx_str);
		sx_str.addTextChangedListener(new TextWatcher()
        {
            @Override 
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
 
            @Override 
            public void onTextChanged(CharSequence s, int start, int before,int count)
            {
            	
            }
 
            @Override 
            public void afterTextChanged(Editable s)
            {   
            	try
            	{
            		sx();
            	}
            	catch (Exception e)
            	{}
            }
            
        });
		Button sx_butt=(Button)findViewById(R.id.sx_butt);
		sx_butt.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v){
				// An empty filter copies every row of listItem_b back, so clearing the box
				// restores the full list.
				sx_str.setText("");
				sx();    
		    }
		});
		// Loading starts last, after zzb_Handler and the views exist, because the worker's message
		// is delivered through that handler.
		get_kh_maker_list();
	}

	protected void sx()
	{
		// Uppercased before matching, so typing "ab" searches for "AB" in the four fields.
		sxtj = sx_str.getText().toString().toUpperCase();
		// 列表尚未加载时无可筛选内容
		if (listItem_b == null) return;
		deleteItem();
		int k = 0;
		for(int i=0;i<listItem_b.size();i++)
		{					
			String NAME = (String) listItem_b.get(i).get("NAME");
			String NAME_S = (String) listItem_b.get(i).get("NAME_S");
			String DZ = (String) listItem_b.get(i).get("DZ");
			String XH = (String)listItem_b.get(i).get("ItemXh");
			String KH_JIANCHENG = (String)listItem_b.get(i).get("KH_JIANCHENG");
			String TEL = (String)listItem_b.get(i).get("TEL");
			
			if (sxtj.length()>0)
			{
				if (NAME_S.indexOf(sxtj)>=0||KH_JIANCHENG.indexOf(sxtj)>=0||DZ.indexOf(sxtj)>=0||TEL.indexOf(sxtj)>=0)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", R.drawable.red_dian_7);
					k++;
					map.put("ItemTitle", k+" - "+KH_JIANCHENG+" - "+TEL);
					map.put("NAME_S", NAME_S);	
					map.put("DZ", DZ);
					map.put("ItemXh", XH);
					map.put("NAME", NAME);
					map.put("KH_JIANCHENG", KH_JIANCHENG);
					map.put("XH", XH);
					map.put("TEL", TEL);
					listItem.add(map);
				}
			}
			else
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", R.drawable.red_dian_7);
				k++;
				map.put("ItemTitle", k+" - "+KH_JIANCHENG+" - "+TEL);
				map.put("NAME_S", NAME_S);
				map.put("DZ", DZ);
				map.put("ItemXh", XH);
				map.put("NAME", NAME);
				map.put("KH_JIANCHENG", KH_JIANCHENG);
				map.put("XH", XH);
				map.put("TEL", TEL);
				listItem.add(map);
			}
			listItemAdapter.notifyDataSetChanged();
		}
	}

	private void deleteItem()
	{
		if (listItem!=null)
		{
			// Removes from the end, re-reading the size each pass, until the list is empty;
			// listItem keeps its identity so the adapter still points at it.
			for (int i = listItem.size(); i > 0; i = listItem.size())
			{
				listItem.remove(i-1);
				listItemAdapter.notifyDataSetChanged();
			}
		}
	}
	// 按下back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first press of back closes the screen; returning true consumes every key, so no
		// other key gets default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			finish();		
		return true;
	}
	
	/********************* 取 待标记 列表 **********************************/
	protected void get_kh_maker_list()
	{
		// Spinner shown through the window feature requested in onCreate; the handler hides it
		// again.
		setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread()
        {
                	public void run()
                	{
                		SharedPreferences settings_user = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                		Msession = settings_user.getString("Msession", "");
                		// The session token is sent as a query parameter together with the
                		// CZ=LIST_KH_MAKER command.
                		String send_url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml.jsp?Msession=" + Msession+"&CZ=LIST_KH_MAKER";
                	
            		    XH_STR = "";
                		Message m = new Message();
                		try
                		{ 
                				// Empty POST body; a reply starting with "ok:" selects what 1,
                				// anything else what 2, and a thrown exception what 3.
                				result = config.httpPOST(send_url, "");
                			
            			    if (result.startsWith("ok:"))
            				    m.what = 1;
            			    else  
            			    	m.what = 2;
                		} 
                		catch (Exception e)
                		{	            			
                			m.what = 3;            				
                		}
                		// result is assigned before this call, so the handler reads the reply that
                		// belongs to this message.
                		zzb_Handler.sendMessage(m) ;
                	}
        };
        thread.start();
	}
	
	protected void show_kh_maker_list()
	{	
		// Old rows are removed before reparsing so a reload never duplicates entries.
		if (listItem!=null)		deleteItem();
		
		String strLine = "";
		int k = 0; XH_STR = "";
		try
		{
			// A null reply is treated as empty, which fails the "ok:" test and shows an alert with
			// an empty message.
			if (result==null)    result="";
			if (!result.startsWith("ok:"))
			{
				try {showAlert(result);} catch (Exception  c) {}
				return;
			}
			// One record per line; lines shorter than 20 characters are skipped, such as a bare
			// "ok:" line.
			StringTokenizer p = new StringTokenizer(result, "\n");
			list = (ListView) findViewById(R.id.ListView01);
			// Fresh lists are made on each load, and the same map object goes into both lists, so
			// the two share row instances.
			listItem = new ArrayList<HashMap<String, Object>>();
			listItem_b = new ArrayList<HashMap<String, Object>>();
			while(p.hasMoreTokens())
			{
				strLine = p.nextToken();
				if (strLine.length()<20) continue;

				String NAME= get_zd(strLine, "NAME");
				String XH = get_zd(strLine, "XH");
				String KH_JIANCHENG = get_zd(strLine, "KH_JIANCHENG");
				String NAME_S = get_zd(strLine, "NAME_S");
				String DZ = get_zd(strLine, "DZ");
				String TEL = get_zd(strLine, "TEL");

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", R.drawable.red_dian_7);
				k++;
				map.put("ItemTitle", k+" - "+KH_JIANCHENG+" - "+TEL);
				map.put("NAME_S", NAME_S);
				map.put("DZ", DZ);
				map.put("ItemXh", XH);
				map.put("NAME", NAME);
				map.put("KH_JIANCHENG", KH_JIANCHENG);
				map.put("XH", XH);
				map.put("TEL", TEL);
				listItem.add(map);
				listItem_b.add(map);
			}
			
			// k counts accepted rows; with zero rows a toast is shown but the empty adapter is
			// still installed.
			if (k<=0)
			{
				Toast.makeText(getApplicationContext(), "没有待标识客户", Toast.LENGTH_LONG).show();
			}
			this.setTitle("待标记客户列表（"+k+"个）");
			// Keys map to views by position: ItemImage, ItemTitle, NAME_S to ItemText, ItemXh to
			// ItemXH and DZ to ItemText_fkxx.
			listItemAdapter = new SimpleAdapter(this,
					listItem, 
					R.layout.list_item,   //// 显示布局
					new String[]{	"ItemImage","ItemTitle", "NAME_S",  "ItemXh", "DZ"	},      //MAP中关键字
					new int[]{		R.id.ItemImage , R.id.ItemTitle,  R.id.ItemText,  R.id.ItemXH , 	R.id.ItemText_fkxx	});
					list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new ListView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// A tap records the row's ItemXh in selected_xh and shows a short toast.
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map=(HashMap<String, Object>)parent.getItemAtPosition(position);
					selected_xh = (String) map.get("ItemXh");
					String flag =  (String) map.get("flag");
					Toast.makeText(ListView_kh_maker_Activity.this, "baidu.maker_kh_Overlay", Toast.LENGTH_SHORT).show();
				}
			});			
		}
        catch (Exception e)
        {
        	// Any parsing or view error is reported in a dialog, prefixed with "err:::".
        	try {showAlert("err:::"+e);}catch (Exception  c) {}        
        }

	}

	/**
	 * The key must appear as "&KEY=", so asking for NAME does not match "&NAME_S="; a missing key
	 * gives null. For "&XH=12&NAME=abc " the key XH yields "12" (cut at the next "&", untrimmed)
	 * and NAME yields "abc" (rest of line, trimmed).
	 */
	public String get_zd(String strLine,String xm) 
	{
		String zd_out;
		int i = strLine.indexOf("&"+xm+"=");
		if (i < 0)
			return null;
		else 
		{
			// Skips the key plus the two characters "&" and "=" to land on the first character of
			// the value.
			zd_out = strLine.substring(i + xm.length() + 2);
			i = zd_out.indexOf("&");
			if (i >= 0)
			{
				zd_out = zd_out.substring(0, i);
				return zd_out;
			}
			else
			{
				zd_out = zd_out.trim();
				return zd_out;
			}

		}
	}

	/**
	 * Modal message dialog that cannot be cancelled by back or an outside tap; only OK closes it.
	 */
	private void showAlert(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				return;
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {    
        // Acts only on RESULT_OK with a non-empty bj_sm, removing every row whose NAME equals
        // KH_NAME.
        if (resultCode== RESULT_OK)
        {     
        	String KH_NAME = data.getStringExtra("KH_NAME");
        	String bj_sm =   data.getStringExtra("bj_sm");
        	if (bj_sm==null) bj_sm="";
        	if (bj_sm.length()>0)
        	{
        		for(int i=0;i<listItem.size();i++)
					if (((String) listItem.get(i).get("NAME")).equals(KH_NAME))
					{
						// The decrement offsets the loop's increment, so the row that shifts into
						// index i is checked too; with rows A, A, B and KH_NAME A, both A rows go.
						listItem.remove(i--);
						listItemAdapter.notifyDataSetChanged();
					}
        		// The full list is pruned as well so a later filter does not bring the marked
        		// customer back; no notify is needed because the adapter does not use this list.
        		for(int i=0;i<listItem_b.size();i++)
					if (((String) listItem_b.get(i).get("NAME")).equals(KH_NAME))
					{
						listItem_b.remove(i--);
					}
        	}
        }    
    }
}
