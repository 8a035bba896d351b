/*
 * Loads one level of a product catalogue from the server and shows it as a list of product rows
 * and group rows. fetchItems runs the request on a background thread, pre-downloads product
 * pictures and stores the raw text in the shared field response. It then sends a message to
 * handler, and handler calls displayItems on the UI thread to parse that text into row maps for
 * ProductAdapter. Tapping a group row opens another instance of this activity for that group.
 * Tapping a product row shows a detail dialog, or opens a sales list chosen by the "from" extra.
 * The customer and location extras received in onCreate are forwarded unchanged to whatever screen
 * is opened next.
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

public class ListView_list_shangpin_Activity extends Activity {
	private TextView msgAlert;
	private ListView listView;
	/**
	 * Each row is a map keyed by field name, and displayItems rebuilds it. The adapter holds this
	 * same list object, so removals here followed by notifyDataSetChanged show in the list.
	 */
	private ArrayList<HashMap<String, Object>> items = null;// 用来存放数据的列表
	private Handler handler;
	private ProgressBar progressBar;
	String jlKh ;
	String la ;
	String lo ;
	String khLa ;
	String khLo ;
	private String khCode;
	private String khName;
	private String from;
	/**
	 * Breadcrumb of group names joined with "●". It is extended each time a group row opens a
	 * child list and is passed on as cp_path.
	 */
	private String cpPath = "";
	/**
	 * Group code sent as the CPLX_STR request parameter. A missing extra becomes an empty string
	 * and is sent as such.
	 */
	private String cplxStr="";
	String netErrorMsg ="";
	/**
	 * Written by the background thread in fetchItems and read on the UI thread after the handler
	 * message arrives. The write happens before sendMessage, so the UI side sees the new text.
	 */
	String response ="";
	String lxjl ="";
	private ProductAdapter adapter;
	/**
	 * Message codes for handler. POST_SHOW_LIST parses and shows the rows, POST_SHOW_RESPONSE
	 * shows a non-"ok:" reply as text, and POST_NET_ERROR shows the network error string.
	 */
	private static final int POST_SHOW_LIST = 1;
	private static final int POST_SHOW_RESPONSE = 2;
	private static final int POST_NET_ERROR= 3;
	private static final int POST_BACK= 0;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned "position" extra must be a decimal string, because Integer.parseInt throws
		// NumberFormatException otherwise. The row at that index is then removed from the shared
		// list.
		if (resultCode==RESULT_OK) {
			//取出Intent中附加的数据
			int pos = Integer.parseInt(data.getStringExtra("position"));
			items.remove(pos);
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config.init_zzb_sd_card_file();
		// 布局应用
		setContentView(R.layout.shangpin_listview_activity);
		config.err_program = "ListView_list_shangpin_Activity.java";
		lxjl = getIntent().getStringExtra("LXJL");
		khCode = getIntent().getStringExtra("kh_code");
		khName = getIntent().getStringExtra("kh_name"); 
		lo = getIntent().getStringExtra("lo");
		la = getIntent().getStringExtra("la");
		khLo = getIntent().getStringExtra("kh_lo");
		khLa = getIntent().getStringExtra("kh_la");
		jlKh = getIntent().getStringExtra("jl_kh");
		
		if(khName ==null) khName ="";
		// The " - " prefix is added only to a non-empty name with no hyphen, so it is not doubled
		// when the name is forwarded down the chain. For example, "张三" becomes " - 张三", and a
		// child activity that receives " - 张三" finds a "-" and keeps it as it is.
		boolean kz = (khName.length()>0) & (  ( khName.indexOf("-") <0 ) ) ;
		if(kz) khName = " - " + khName;

		from = getIntent().getStringExtra("from");
		cpPath = getIntent().getStringExtra("cp_path");
		if(cpPath ==null) cpPath = "";

		cplxStr = getIntent().getStringExtra("CPLX_STR");
		if(cplxStr==null) cplxStr="";

		setTitle(  "商品列表"+khName );

		msgAlert = (TextView) findViewById(R.id.msg_alert);

		netErrorMsg = getString( R.string.net_err).toString();
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);

		// The handler is created in onCreate on the main thread, so handleMessage and the dialogs
		// it shows run on the UI thread. Every message ends by hiding the progress bar, whatever
		// its code.
		handler = new Handler() {   //定义全局悄悄话处理程序
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == POST_BACK) {
					finish();
				} else if (msg.what == POST_SHOW_LIST) {
					displayItems();
				} else if (msg.what == POST_SHOW_RESPONSE) {
					// The dialog call is wrapped so that an exception from showing it is swallowed
					// rather than thrown out of handleMessage.
					try{
						showMessage(response);	
					} catch (Exception err) {}
				} else if (msg.what == POST_NET_ERROR) {
					try{
						showMessage(netErrorMsg);	
					} catch (Exception err) {}
				}
				
				progressBar.setVisibility(View.GONE);
			}// END MSG
		};



		final ImageButton systemBack = (ImageButton) findViewById(R.id.system_back_button);
		systemBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final ImageButton systemWo = (ImageButton) findViewById(R.id.system_wo_button);
		// These two buttons only get a background image here; no click listener is attached.
		systemWo.setBackgroundResource(R.drawable.kun);

		final ImageButton systemXzrq = (ImageButton) findViewById(R.id.system_xzrq_button);
		systemXzrq.setBackgroundResource(R.drawable.kun);

		final ImageButton systemHelp = (ImageButton) findViewById(R.id.system_help_button);
		systemHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(ListView_list_shangpin_Activity.this); //系统帮助
				View textEntryView = inflater.inflate( R.layout.help_dialog_msg, null);
				TextView msg1 = (TextView) textEntryView.findViewById(R.id.sys_help_msg1);
				TextView msg2 = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
				msg1.setText("       ●点击条目，查看或列出下一级产品。");
				msg2.setText( "" );
				new AlertDialog.Builder(ListView_list_shangpin_Activity.this)
				.setTitle( "帮助信息")
				.setView(textEntryView)
				.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
			}
		});

		// This is called last because the background thread needs handler and fetchItems needs
		// progressBar, and both are assigned above.
		fetchItems();
	};



	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		// A first press of the back key finishes the activity. The method returns false for every
		// key, so the system's default key handling still runs as well.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Binds row maps to shangpin_listview_item by hand in getView using fixed map keys. The
	 * resource, from and to arguments only mirror those keys.
	 */
	public class ProductAdapter extends BaseAdapter

	{
		private LayoutInflater inflater = null;
		/**
		 * This is the same list reference as the activity's items field, not a copy.
		 */
		private ArrayList<HashMap<String, Object>> items;

		public ProductAdapter( Context context, ArrayList<HashMap<String, Object>> data,
				int resource, String[] from, int[] to) {
			inflater = LayoutInflater.from(context);// 获取导入的LayoutInflater
			this.items = data;
			// 初始化选中状态，默认全为false
			boolean[] selection = new boolean[this.getCount()];
		}

		@Override
		public int getCount() {
			return (items.size());
		}

		@Override
		public Object getItem(int arg0) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 获得当前item的View
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ProductAdapter.ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored as the view's tag. Only newly inflated
			// rows look up their child views, which keeps findViewById out of scrolling.
			if (convertView == null) {
				holder = new ProductAdapter.ViewHolder();

				convertView = inflater.inflate( R.layout.shangpin_listview_item, null);

				holder.image = (ImageView) convertView.findViewById(R.id.ItemImage);
				holder.spName = (TextView) convertView.findViewById(R.id.sp_name);
				holder.tmCode = (TextView) convertView.findViewById(R.id.tm_code);
				holder.ttcrmLx = (TextView) convertView.findViewById(R.id.ttcrm_lx);
				holder.ggBz = (TextView) convertView.findViewById(R.id.GG_BZ);
				holder.type= (TextView) convertView.findViewById(R.id.TYPE);
				holder.cxld = (TextView) convertView.findViewById(R.id.ItemCXLD);
				holder.gjsm= (TextView) convertView.findViewById(R.id.ItemGJSM);
				holder.xh= (TextView) convertView.findViewById(R.id.sp_XH);
				holder.deleteButton = (ImageButton) convertView.findViewById(R.id.image_butt);
				convertView.setTag(holder);// 把holder存进convertView
			} else {
				// 根据不同的convertView获取其存储的holder
				holder = (ProductAdapter.ViewHolder) convertView.getTag();
			}

			String folderPath = getFilesDir().getAbsolutePath() + "/";
			String cpFileName = "CP_PIC_" + holder.tmCode.getText().toString() + ".jpg";
			String filePathName = folderPath + cpFileName;
			File pp = new File(filePathName);

			// ItemImage holds either an Integer drawable id or a String file path returned by
			// loadProductImage. For a path, the Integer cast throws ClassCastException, and the
			// catch decodes the file instead. For example, "/…/files/CP_PIC_A1_07.jpg" takes the
			// catch branch, while R.drawable.wuzhaop_n is set directly.
			try {
				holder.image.setBackgroundResource( (Integer)items.get(position).get("ItemImage") );
			} catch (Exception err) {
				String filename =  items.get(position).get("ItemImage").toString();
				BitmapFactory.Options opts = new BitmapFactory.Options();  
				// A sample size of 1 decodes the picture at full resolution.
				opts.inSampleSize = 1;  
				Bitmap btp = BitmapFactory.decodeFile(filename, opts);
				BitmapDrawable bpd = new BitmapDrawable(btp); 
				holder.image.setBackgroundDrawable(bpd);
			}

			holder.spName.setText( (String) items.get(position).get("sp_name"));
			holder.tmCode.setText( (String) items.get(position).get("tm_code") );
			holder.ttcrmLx.setText( (String) items.get(position).get("ttcrm_lx") );
			holder.ggBz.setText( (String) items.get(position).get("GG_BZ") );
			holder.type.setText( (String) items.get(position).get("TYPE") );
			holder.cxld.setText( (String) items.get(position).get("CXLD") );
			holder.gjsm.setText( (String) items.get(position).get("GJSM") );
			holder.xh.setText( (String) items.get(position).get("XH") );
			holder.deleteButton.setBackgroundResource( R.drawable.kun);

			return convertView;
		}


		public final class ViewHolder {
			public ImageView image;
			public TextView spName;
			public TextView ttcrmLx;
			public TextView tmCode;
			public TextView ggBz;
			public TextView type;
			public TextView cxld;
			public TextView gjsm;
			public TextView xh;
			public ImageButton deleteButton;
		}

	}

	/**
	 * Runs on the UI thread via handler. It parses response, rebuilds items, creates a new adapter
	 * and installs the click behaviour.
	 */
	private void displayItems() {
		if (items!=null) clearItems();   //清除原有

		try {

			// A reply that does not start with "ok:" is shown as text, and the list stays empty
			// after the clear above.
			if ( ! response.startsWith("ok:") ) {
				try {
					showMessage( response );
				} catch(Exception err0) {}
				return;
			}

			StringTokenizer st = new StringTokenizer( response, "\n" );

			listView = (ListView) findViewById(R.id.ListView01);
			items = new ArrayList<HashMap<String, Object>>();
			int spShu =0 ;
			int fzShu =0 ;
			int ii =0;
			while( st.hasMoreTokens() ) {

				String str = st.nextToken();
				// Only lines containing "&NAME=" become rows; every other line is skipped.
				int dd = str.indexOf("&NAME=");
				if(dd<0 ) continue;
				String xh = extractParam( str, "XH");
				String spName = extractParam( str, "NAME");
				String tm = extractParam( str, "TM_CODE");
				String ttcrmLx = extractParam( str, "TTCRM_LX");
				String rqd = extractParam( str, "RQ_d");

				String ggbz = extractParam( str, "GG_BZ");
				String bzjiage = extractParam( str, "BZJIAGE");
				String zdfl = extractParam( str, "ZDFL");
				String type = extractParam( str, "TYPE");
				// Only TYPE and SJLB fall back to an empty string, so a line without SJLB is
				// treated as a group rather than a product.
				if(type ==null) type ="";

				String sjlb = extractParam( str, "SJLB");
				if(sjlb ==null) sjlb ="";

				String cxld = extractParam( str, "CXLD");
				String gjsm = extractParam( str, "GJSM");

				String picf = extractParam( str, "PICF");
				String code = extractParam( str, "CODE");
				String time = extractParam( str, "TIME");


				HashMap<String, Object> map = new HashMap<String, Object>();
				ii++;
				// SJLB "CP" marks a product row. It gets a downloaded picture (a path, or a
				// fallback id on failure) when PICF is "1", and a placeholder otherwise.
				if (sjlb.equals("CP") ) {
					if( picf.equals("1") ) {
						map.put( "ItemImage", loadProductImage( false, code + "_" + ttcrmLx, time ) );
					} else {
						map.put("ItemImage", R.drawable.wuzhaop_n);
					}
					spShu++;
				} else {
					// The group icon depends on the counts in GG_BZ. If both "分组:0" and "产品:0" are
					// present it uses fz_pic_0, if only "分组:0" is present it uses fz_pic_1, and
					// otherwise it uses fz_pic_2.
					if( ggbz.indexOf("分组:0")>=0 && ggbz.indexOf("产品:0")>=0 )
						map.put("ItemImage", R.drawable.fz_pic_0); // 图像列表		
					else if( ggbz.indexOf("分组:0")>=0)
						map.put("ItemImage", R.drawable.fz_pic_1); // 图像列表		
					else 
						map.put("ItemImage", R.drawable.fz_pic_2); // 图像列表
					fzShu ++;
				}

				map.put("DEL_BUTT", R.drawable.sys_del_butt); // 图像列表
				// ii is a 1-based count of the rows accepted so far, so the third row reads "3 -
				// name". This numbered form is what later goes out as SP_NAME and into cp_path.
				map.put("sp_name", ii+" - "+spName );
				map.put("PICF", picf );
				map.put("XH", xh );
				map.put("tm_code", tm );
				map.put("CODE", code );
				map.put("GG_BZ", ggbz );
				map.put("BZJIAGE", bzjiage );
				map.put("ZDFL", zdfl );
				map.put("TYPE", type );
				map.put("SJLB", sjlb );
				map.put("CXLD", cxld );
				map.put("GJSM", gjsm );
				map.put("ttcrm_lx", ttcrmLx);					
				items.add(map);
			}

			// The toast reports how many groups and products were found. If there are none, a
			// dialog explains how to add products instead.
			if (fzShu+spShu>0) {
				Toast toast = Toast.makeText(getApplicationContext(),	"本目录有："+fzShu+"个分组，"+spShu+"个产品", Toast.LENGTH_LONG);
				toast.show();
			} else {
				try {
					showMessage( "没有产品，请选择“主菜单->商品管理->商品资料”增加：\n●如果您是个人版，请自行增加；\n●如果是企业版（包括管理者、业务员、促销员等），请系统管理员增加。");
				} catch(Exception err0) {}
			}

			// A new adapter is built on every call and replaces the one on the ListView.
			adapter = new ProductAdapter( this, items, R.layout.shangpin_listview_item, 
					new String[] { "ItemImage", "sp_name", "tm_code", "ttcrm_lx", "CXLD", "GJSM", "XH", "GG_BZ", "TYPE", "DEL_BUTT" },
					new int[] { R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.ttcrm_lx, R.id.ItemCXLD, R.id.ItemGJSM, R.id.sp_XH, R.id.GG_BZ, R.id.TYPE, R.id.image_butt }
					);
			listView.setAdapter( adapter);
			
			listView.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						public void onItemClick(
								AdapterView<?> parent, 
								View view, 
								int position, 
								long id) {
							// The click handler indexes items directly by position and does not go
							// through the adapter's getItem.
							String sjlb = items.get(position).get( "SJLB").toString();

							if ( sjlb.equals("CP") ) {
								String spName = items.get(position).get( "sp_name").toString();
								String tmCode = items.get(position).get( "tm_code").toString();
								String spXh = items.get(position).get( "XH").toString();
								String bzjiage = items.get(position).get( "BZJIAGE").toString();
								String zdfl = items.get(position).get( "ZDFL").toString();
								String cxld = items.get(position).get( "CXLD").toString();
								String gjsm = items.get(position).get( "GJSM").toString();
								String ttcrmLx = items.get(position).get( "ttcrm_lx").toString();

								// With no customer code the tap only shows a product detail dialog
								// and opens no screen.
								if(khCode ==null) {  //无客户代码时，显示商品信息
									String msg1= "●品名：\n       "+spName +"\n●条码：\n       "+tmCode +"\n●促销亮点：\n"+"       "+cxld+"\n●关键说明：\n"+"       "+gjsm;
									
									LayoutInflater inflater = LayoutInflater.from(ListView_list_shangpin_Activity.this);
									View textEntryView = inflater.inflate( R.layout.help_dialog_yingxiao_shangpin_activity, null);
									TextView msg0 = (TextView) textEntryView.findViewById(R.id.sp_name);
									msg0.setText( "       "+spName+"   代码:<"+ttcrmLx+">");
									msg0 = (TextView) textEntryView.findViewById(R.id.tm_code);
									msg0.setText( "       "+tmCode);
									msg0 = (TextView) textEntryView.findViewById(R.id.sp_xh);
									msg0.setText( "       "+spXh);
									msg0 = (TextView) textEntryView.findViewById(R.id.bzjiage);
									msg0.setText( "       "+bzjiage);
									msg0 = (TextView) textEntryView.findViewById(R.id.zdfl);
									msg0.setText( "       "+zdfl);
									msg0 = (TextView) textEntryView.findViewById(R.id.cxld);
									msg0.setText( "       "+cxld);
									msg0 = (TextView) textEntryView.findViewById(R.id.gjsm);
									msg0.setText( "       "+gjsm);

									new AlertDialog.Builder(ListView_list_shangpin_Activity.this)
									.setTitle( "营销帮助").setView(textEntryView).setPositiveButton("确定", 
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).create().show();
		
								} else {
									// Only "销售记录" and a value starting with "单件销售" open a screen.
									// Any other "from" value makes a product tap do nothing.
									if(from ==null ) from ="";
									if( from.equals("销售记录")  ) {
										Intent intent = new Intent();
										intent.setClass( ListView_list_shangpin_Activity.this, ListView_kh_xs_list_Activity.class);    //打开销售列表

										intent.putExtra("CPLX_STR", ttcrmLx );
										intent.putExtra("ttcrm_lx", ttcrmLx );

										intent.putExtra("SP_XH", spXh );
										intent.putExtra("SP_NAME", spName );
										intent.putExtra("TM_CODE", tmCode );

										intent.putExtra("kh_code", khCode );
										intent.putExtra("kh_name", khName );

										intent.putExtra("lo", lo );
										intent.putExtra("la", la );
										intent.putExtra("kh_lo", khLo );
										intent.putExtra("kh_la", khLa );
										intent.putExtra("jl_kh", jlKh );
										intent.putExtra("LXJL", lxjl );
										startActivity(intent);
									}
									else if(from.startsWith("单件销售") ) {   //单件销售
										Intent intent = new Intent();
										intent.setClass( ListView_list_shangpin_Activity.this, ListView_kh_djxs_list_Activity.class);    //打开单件销售列表

										intent.putExtra("CPLX_STR", ttcrmLx );
										intent.putExtra("ttcrm_lx", ttcrmLx );

										intent.putExtra("SP_XH", spXh );
										intent.putExtra("SP_NAME", spName );
										intent.putExtra("TM_CODE", tmCode );

										intent.putExtra("kh_code", khCode );
										intent.putExtra("kh_name", khName );

										intent.putExtra("lo", lo );
										intent.putExtra("la", la );
										intent.putExtra("kh_lo", khLo );
										intent.putExtra("kh_la", khLa );
										intent.putExtra("jl_kh", jlKh );
										intent.putExtra("LXJL", lxjl );
										startActivity(intent);
									}
								}
							} else {
								// A group row opens this same activity with the group's ttcrm_lx
								// as CPLX_STR, so the child requests that group's contents. For
								// example, cp_path "" becomes "●1 - 饮料".
								Intent intent = new Intent();
								intent.setClass( ListView_list_shangpin_Activity.this, ListView_list_shangpin_Activity.class);    //继续打开下级列表

								intent.putExtra("ttcrm_lx", items.get(position).get( "ttcrm_lx").toString() );
								intent.putExtra("CPLX_STR", items.get(position).get( "ttcrm_lx").toString() );

								intent.putExtra("SP_NAME", items.get(position).get( "sp_name").toString() );
								intent.putExtra("cp_path", cpPath + "●" + items.get(position).get( "sp_name").toString() );
								intent.putExtra("title", "");

								intent.putExtra("from", from);
								intent.putExtra("kh_code", khCode );
								intent.putExtra("kh_name", khName );

								intent.putExtra("lo", lo );
								intent.putExtra("la", la );
								intent.putExtra("kh_lo", khLo );
								intent.putExtra("kh_la", khLa );
								intent.putExtra("jl_kh", jlKh );
								intent.putExtra("LXJL", lxjl );
								startActivity(intent);
							}
						} 
					});	
		} catch(Exception err) {
			try {
				showMessage("***"+err+"***");
			} catch(Exception err0) {};
		}
	}

	/**
	 * Removes rows from the end one at a time and notifies the adapter after each removal. The
	 * loop re-reads the size every pass and ends when the list is empty.
	 */
	private void clearItems() {
		for (int ii=items.size(); ii>0 ; ii=items.size() ) {
			items.remove( ii-1 );
			adapter.notifyDataSetChanged();
		}
	}

	protected void fetchItems() {
		// The progress bar stays visible until handler processes the single message that this
		// thread always sends.
		progressBar.setVisibility(View.VISIBLE);

		new Thread() {
			public void run() {
				// The session id is read from shared preferences and is empty when it has not been
				// stored.
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS );
				String sessionId = settings.getString("Msession","");

				// cplxStr is appended to the query string as it is, without URL encoding.
				String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession=" +sessionId+ "&CZ=CPLX_LIST&CPLX_STR=" + cplxStr;
				Message msg = new Message();
				try {
					HttpPost httpRequest = HttpUtil.getHttpPost(url);
					response = HttpUtil.queryStringForPost( httpRequest);
					if(response ==null) response ="";
					// Pictures are downloaded here, off the UI thread. When displayItems later
					// calls loadProductImage for the same rows, the local files are newer than
					// TIME and no network request is made. A failure on one line is ignored so
					// that the remaining lines are still processed.
					if ( response.startsWith("ok:") )  {
						// 在后台线程预先下载产品图片，列表显示时直接取本地文件
						StringTokenizer st = new StringTokenizer( response, "\n" );
						while( st.hasMoreTokens() ) {
							String str = st.nextToken();
							if( str.indexOf("&NAME=")<0 ) continue;
							try {
								if( "CP".equals( extractParam( str, "SJLB") ) && "1".equals( extractParam( str, "PICF") ) )
									loadProductImage( false, extractParam( str, "CODE") + "_" + extractParam( str, "TTCRM_LX"), extractParam( str, "TIME") );
							} catch(Exception pe) {}
						}
						msg.what = POST_SHOW_LIST; 
					} else {
						msg.what = POST_SHOW_RESPONSE;
					}
				} catch (Exception err) {
					msg.what = POST_NET_ERROR;
				}

				// The message goes out on every path: list, raw reply or network error.
				handler.sendMessage(msg);   //响应
			}
		}.start();
	}

	/**
	 * The dialog can only be closed with its OK button, because setCancelable(false) means back
	 * and outside taps do not dismiss it.
	 */
	public void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}
	/*================ 从 url 中获取参数 ================== */
	public String extractParam(String str, String param) {
		// The leading "&" keeps "CODE" from matching inside "&TM_CODE=". For example, with
		// "&NAME=可乐&XH=3" and the key NAME, the substring starts 4+2 characters past the match,
		// giving "可乐&XH=3", which is cut at the "&" to "可乐". The last value on a line runs to the
		// end of the line, and a missing key returns null.
		int ii = str.indexOf("&"+param+"=");
		if(ii<0) return null;
		String value= str.substring(ii+param.length()+2);
		int j = value.indexOf("&");
		if(j>=0)  return value.substring(0, j);
		return value;
	}


	/*================= * 下载图像 并保存到本地* ===================== */
	public Object loadProductImage( boolean mayUp, String code, String xgTime) {
		// Returns the local file path when the picture is present or was just downloaded. It
		// returns R.drawable.wuzhaopian only when a download was attempted and failed.
		String imagefilePath = ""; 
		String imagefileName = "";
		try {
			SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS );
			String userName = settings.getString("user_name","");
			String orgCode = settings.getString("code","");
			if(orgCode ==null) orgCode ="";
			// An org code longer than four characters becomes a folder in the picture URL; shorter
			// codes are left out. For example, "ABCDE" gives ".../pic/ABCDE/CP_PIC_<code>.jpg".
			if(orgCode.length() >4) orgCode +="/";

			String imageUrl = "http://" + config.ZDT_SERVER + "/zzb/pic/"+orgCode+"CP_PIC_"+code+".jpg";
			imagefileName = getFilesDir().getAbsolutePath() + "/";

			String ff = "CP_PIC_"+code+".jpg";
			imagefilePath = imagefileName + ff ;
			// The same variable first holds the files folder and then only the bare file name.
			// openFileOutput takes a bare name and writes into getFilesDir, which is the same file
			// as imagefilePath.
			imagefileName = ff ;
			//从网络上 比较日期后 ，下载新图像
			File ggTp = new File( imagefilePath );
			long ll = ggTp.lastModified();   //本地文件的 日期		    
			Long err = null;

			// A download happens when there is no local file, or when TIME is not older than the
			// file's modification time in milliseconds. For example, TIME 500 against a file
			// modified at 400 downloads again. A non-numeric TIME throws NumberFormatException to
			// the caller.
			if( ! ggTp.isFile() || ! ggTp.exists() || Long.parseLong(xgTime) >= ll ) {			    
				InputStream is = null;
				FileOutputStream fos = null;
				HttpURLConnection con=null;
				try{
					URL url = new URL( imageUrl);
					con = (HttpURLConnection) url.openConnection();   // 打开连接
					con.setDoInput(true);
					con.connect();
					is = con.getInputStream();
					fos = openFileOutput(  imagefileName, Context.MODE_PRIVATE );
					// The stream is copied in 2 KB chunks until read returns -1 at end of stream.
					byte data[] = new byte[1024*2]; 
					while( true )  {  
						int count = is.read(data); 
						if(count <0 )  break;
						fos.write(data, 0, count);    //保存到本地
					}
					fos.flush();
					err = 0L;
				} catch (Exception e) {
					// If the output file was already opened, the partly written file is deleted,
					// so a later call retries the download instead of finding a truncated picture.
					if( fos !=null) ggTp.delete();
					err =1L;
				} 
				finally{
					if( fos !=null){
						try { fos.close(); }catch (IOException ex){}
					}
					if( is!= null ){
						try { is.close(); }catch (IOException e){}
					}
					if(con !=null) {
						con.disconnect();
					}
				}

				// err is 0 after a complete download and 1 after a failure. When no download was
				// needed, the code skips this block and returns the existing path.
				if( err !=0) {
					return R.drawable.wuzhaopian;
				}
			}
			return imagefilePath;
		} finally {}
	} 


}
