/*
 * Shows the products that the server lists for one barcode (the TM_CODE extra) and lets the user
 * set order quantities and prices on them. onCreate starts fetchItems, which posts the query on a
 * worker thread, stores the reply in responseText, caches product pictures and sends a message
 * code to the main-thread handler. Code 1 makes loadItems parse the reply, look up each product's
 * saved quantity and unit price in the local zzb_dd_table, and bind one map per product to a
 * SimpleAdapter. Tapping a row opens Edit_dd_Activity with request code 1, and onActivityResult
 * writes the returned quantity, price and amount back into that same row.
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

public class ListView_select_shangpin_dd_tm_Activity extends Activity {

	private Handler handler;
	private ProgressBar progressBar;

	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Holds one map per product row, and the adapter reads it directly, so edits here must be
	 * followed by notifyDataSetChanged; it stays null until the first successful loadItems.
	 */
	private ArrayList<HashMap<String, Object>> itemList = null;
	private String tmCode = "";
	private String from = "";
	String netErrorMessage = "";
	/**
	 * Written by the worker thread in fetchItems and read on the main thread only after the
	 * handler receives the message that the same thread sends.
	 */
	String responseText = "";

	/**
	 * These four fields are scratch values for the product being parsed in loadItems, reset for
	 * each product and copied into its row map.
	 */
	private String quantity;
	private String factoryPrice;
	private String unitPrice;
	private String amount;

	OrderDbHelper dbHelper = null;

	// *-------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	// -----------------------------------------------------------------------
	{
		// Only resultCode is checked, not requestCode; the returned "position" extra is the row
		// index this activity sent out from onItemClick, so it must still be valid in itemList.
		if (resultCode == RESULT_OK)// 如果你操作的结果没有问题，例如按了确定按钮
		{
			int position = Integer.parseInt(data.getStringExtra("position"));
			// Builds a fresh map from the old row rather than changing it in place, keeping every
			// value the adapter displays but taking sl, dj and je from the editor; CXLD, GJSM and
			// DEL_BUTT are not copied and none of them is bound by the adapter.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", itemList.get(position).get("ItemImage"));
			map.put("sp_name", itemList.get(position).get("sp_name").toString());
			map.put("PICF", itemList.get(position).get("PICF").toString());
			map.put("XH", itemList.get(position).get("XH").toString());
			map.put("tm_code", itemList.get(position).get("tm_code").toString());
			map.put("CODE", itemList.get(position).get("CODE").toString());
			map.put("GG_BZ", itemList.get(position).get("GG_BZ").toString());
			map.put("BZJIAGE", itemList.get(position).get("BZJIAGE").toString());
			map.put("TYPE", itemList.get(position).get("TYPE").toString());
			map.put("SJLB", itemList.get(position).get("SJLB").toString());

			// "1" in RW_CPSL is shown in the row as the mark of an edited item; loadItems writes
			// "0" for rows not yet edited.
			map.put("RW_CPSL", "1");
			map.put("sl", data.getStringExtra("sl"));
			map.put("kc", itemList.get(position).get("kc").toString());
			map.put("ckj", itemList.get(position).get("ckj").toString());
			map.put("dj", data.getStringExtra("dj"));
			map.put("je", data.getStringExtra("je"));
			map.put("ttcrm_lx", itemList.get(position).get("ttcrm_lx").toString());
			itemList.remove(position);

			adapter.notifyDataSetChanged();
			// Inserting at the same index after removing keeps the row order, so positions passed
			// to later edits still match.
			itemList.add(position, map);

			adapter.notifyDataSetChanged();
		}

	}

	// *------------------------------------------------------------------
	public void onCreate(Bundle savedInstanceState)
	// -------------------------------------------------------------------------------
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_shangpin_listview_activity);

		config.err_program = "ListView_select_shangpin_dd_tm_Activity.java";
		this.setTitle("点击商品下订单");

		Intent intent = getIntent();
		tmCode = intent.getStringExtra("TM_CODE");

		from = getIntent().getStringExtra("from");
		if (from == null)
			from = "";

		getIntent().getStringExtra("kh_name");
		getIntent().getStringExtra("kh_code");
		getIntent().getStringExtra("lo");
		getIntent().getStringExtra("la");
		getIntent().getStringExtra("kh_lo");
		getIntent().getStringExtra("kh_la");
		getIntent().getStringExtra("jl_kh");

		netErrorMessage = getString(R.string.net_err).toString();

		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);

		// Runs on the main thread: 1 means a reply starting with "ok:" is ready for loadItems, 2
		// means the server's reply is shown as is, 3 means the request threw and the network error
		// text is shown; the progress bar is hidden after any code.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			// **********************************************************************
			{
				switch (msg.what)
				{
				case 0:
					finish();
					break;
				case 1:
					loadItems();
					break;
				case 2:
					try
					{
						showMessage(responseText);
					}
					catch (Exception eSM)
					{
					}
					break;
				case 3:
					try
					{
						showMessage(netErrorMessage);
					}
					catch (Exception eSM)
					{
					}
					break;

				}

				progressBar.setVisibility(View.GONE);
			}
		};

		/*
		 * 按钮事件 > 返回
		 */
		ImageButton backImageButton = (ImageButton) findViewById(R.id.system_back_button);
		backImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		ImageButton woImageButton = (ImageButton) findViewById(R.id.system_wo_button);
		woImageButton.setBackgroundResource(R.drawable.kun);
		woImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
			}
		});

		/*
		 * 系统帮助
		 */
		ImageButton helpImageButton = (ImageButton) findViewById(R.id.system_help_button);
		helpImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				LayoutInflater factory = LayoutInflater.from(ListView_select_shangpin_dd_tm_Activity.this);
				final View helpView = factory.inflate(R.layout.help_dialog_msg, null);

				TextView textView_msg1 = (TextView) helpView.findViewById(R.id.sys_help_msg1);
				textView_msg1.setText("       列出指定条码的产品：\n" + "       ●点击商品条目。");

				TextView textView_msg2 = (TextView) helpView.findViewById(R.id.sys_help_msg2);
				textView_msg2.setText("");

				new AlertDialog.Builder(ListView_select_shangpin_dd_tm_Activity.this).setTitle("帮助信息").setView(helpView).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create().show();

			}
		});

		// The list is filled only after the background request answers, so itemList and adapter
		// are not yet set when onCreate returns.
		fetchItems();
	}

	// *--------------------------------------------------------------------------
	public boolean onKeyDown(int keyCode, KeyEvent event)
	// --------------------------------------------------------------------
	{
		// 按下的如果是BACK，同时没有重复
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{

			// Closes the screen on the first BACK press and ignores key repeats.
			finish();

		}
		return false;
	}

	// *--------------------------------------------
	private void loadItems()
	// --------------------------------------------
	{
		int i = 0;

		if (itemList != null)
		{
			// Empties the old rows through the current adapter before a new list and adapter
			// replace them.
			clearItems();
		}

		try {
			// Any reply without the "ok:" prefix is shown to the user as a message instead of
			// being parsed.
			if (responseText.startsWith("ok:")) {
				StringTokenizer stringTokenizer = new StringTokenizer(responseText, "\n");

				dbHelper = new OrderDbHelper(ListView_select_shangpin_dd_tm_Activity.this);
				Cursor cursor = null;
				// If the query fails, the table is created with its full column set and the query
				// is tried once more; the selected columns are read later by index: 1 is ttcrm_lx,
				// 2 is sl, 4 is dj.
				try {
					// 查询语句
					cursor = dbHelper.query(
							"select _id,ttcrm_lx,sl,ckj,dj,je from zzb_dd_table order by ttcrm_lx");
				} catch (Exception e) {
					try {
						dbHelper.execSql("create table if not exists zzb_dd_table (_id integer primary key autoincrement,tm_code text,ttcrm_lx text,cp_name text,cp_xh text,sl text,ckj text,dj text,je text)");
						cursor = dbHelper.query(
								"select _id,ttcrm_lx,sl,ckj,dj,je from zzb_dd_table order by ttcrm_lx");
					} catch (Exception et2) {
					}
				}
				
				
				listView = (ListView) findViewById(R.id.ListView01);
				itemList = new ArrayList<HashMap<String, Object>>();
				while (stringTokenizer.hasMoreTokens()) {
					String content = stringTokenizer.nextToken();
					// Each line of the reply is one product; lines without an &NAME= parameter,
					// such as the status line, are skipped.
					if (content.indexOf("&NAME=") < 0)
						continue;

					String xh_t=getParamValue(content, "XH");
					String name_t=getParamValue(content, "NAME");

					String tm_code_t=getParamValue(content, "TM_CODE");
					String ttcrm_list_id_t=getParamValue(content, "TTCRM_LX");
					getParamValue(content, "RQ_d");
					String gg_bz_t=getParamValue(content, "GG_BZ");
					String bzjia_t=getParamValue(content, "BZJIAGE");
					String ttype_t=getParamValue(content, "TYPE");
					// TYPE and SJLB default to empty so the equals checks below work when the
					// server leaves them out.
					if (ttype_t == null)
						ttype_t = "";

					String sjlb_t=getParamValue(content, "SJLB");
					if (sjlb_t == null)
						sjlb_t = "";

					String cxld_t=getParamValue(content, "CXLD");
					String gjsm_t=getParamValue(content, "GJSM");
					String picf_t=getParamValue(content, "PICF");
					String code_t=getParamValue(content, "CODE");
					factoryPrice=getParamValue(content, "CHJG");
					String kc_t=getParamValue(content, "KC");
					String timestamp_t = getParamValue(content, "TIME");

					quantity="";
					unitPrice="";
					amount="";
					// Scans the saved order rows from the start for each product and uses only the
					// first row whose ttcrm_lx matches; with no match, quantity, price and amount
					// stay empty.
					cursor.moveToFirst();
					while (!cursor.isAfterLast())
					{
						if (ttcrm_list_id_t.equals(cursor.getString(1))) {
							try {
								quantity = cursor.getString(2);
								if (quantity.length() > 0) {
									unitPrice = cursor.getString(4);
									if (unitPrice.length() > 0)
										amount = new BigDecimal(quantity).multiply(new BigDecimal(unitPrice)).toString();
									else {
										unitPrice = "";
										amount = "";
									}
								} else {
									quantity = "";
									unitPrice = "";
									amount = "";
								}
							} catch (Exception et) {
							}
							break;
						}
						cursor.moveToNext();
					}
					
					HashMap<String, Object> map = new HashMap<String, Object>();

					// Counts parsed products so that an empty result raises a "no products" toast.
					i++;
					// Products (SJLB "CP") with PICF "1" get the cached or downloaded picture, as
					// a file path or a placeholder resource id; other products get a fixed
					// placeholder, and non-product rows get one of three group icons chosen by
					// markers in GG_BZ.
					if (sjlb_t.equals("CP")) {
						if (picf_t.equals("1"))
							map.put("ItemImage", loadPicture(false, code_t + "_" + ttcrm_list_id_t, timestamp_t)); // 以产品代码加结尾编号;
						else
							map.put("ItemImage", R.drawable.wuzhaop_n);
					} else {
						if (gg_bz_t.indexOf("分组:0") >= 0 && gg_bz_t.indexOf("产品:0") >= 0) 
						{
							map.put("ItemImage", R.drawable.fz_pic_0);
						} 
						else if (gg_bz_t.indexOf("分组:0") >= 0) 
						{
							map.put("ItemImage", R.drawable.fz_pic_1);
						}
						else
						{
							map.put("ItemImage", R.drawable.fz_pic_2);
						}
					}

					map.put("DEL_BUTT", R.drawable.sys_del_butt);

					map.put("sp_name", name_t);
					map.put("PICF", picf_t);
					map.put("XH", xh_t);
					map.put("tm_code", tm_code_t);
					map.put("CODE", code_t);
					map.put("GG_BZ", gg_bz_t);
					map.put("BZJIAGE", bzjia_t);
					map.put("TYPE", ttype_t);
					map.put("SJLB", sjlb_t);
					map.put("CXLD", cxld_t);
					map.put("GJSM", gjsm_t);
					map.put("ttcrm_lx", ttcrm_list_id_t);

					map.put("RW_CPSL", "0");
					map.put("sl", quantity);
					map.put("kc", kc_t);
					map.put("ckj", factoryPrice);
					map.put("dj", unitPrice);
					map.put("je", amount);

					itemList.add(map);

				}
				if (i <= 0)
					Toast.makeText(getApplicationContext(), "没有商品", Toast.LENGTH_LONG).show();

				// SimpleAdapter binds each key to the view id at the same index in the two arrays,
				// so both arrays must stay the same length and order; an ImageView accepts either
				// the Integer resource or the String file path stored under ItemImage.
				adapter = new SimpleAdapter(this, itemList,
						// 显示方式（***必须为HashMap对应的key）
						R.layout.shangpin_listview_dd_item, new String[] { "ItemImage", "sp_name", "tm_code", "ttcrm_lx", "RW_CPSL", "sl", "ckj", "dj", "je", "XH", "GG_BZ", "TYPE", "kc" },
						// SimpleAdapter的构造函数参数
						new int[] { R.id.ItemImage, R.id.sp_name, R.id.tm_code, R.id.ttcrm_lx, R.id.RW_CPSL, R.id.sl, R.id.ckj, R.id.dj, R.id.je, R.id.sp_XH, R.id.GG_BZ, R.id.TYPE, R.id.kc });

				listView.setAdapter(adapter);

				/* 在叫表中点击项目事件 */
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					// Sends the row's current values and its index to the editor; the index comes
					// back in onActivityResult so the reply is written into this same row.
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					// **********************************************************************************
					{
						String mod_name = itemList.get(position).get("sp_name").toString();
						String mod_tm_code = itemList.get(position).get("tm_code").toString();
						String xh = itemList.get(position).get("XH").toString();
						String ttcrm_lx = itemList.get(position).get("ttcrm_lx").toString();

						Intent edit_intent = new Intent();
						edit_intent.setClass(ListView_select_shangpin_dd_tm_Activity.this, Edit_dd_Activity.class);
						
						edit_intent.putExtra("CPLX_STR", ttcrm_lx);
						edit_intent.putExtra("SP_XH", xh);
						edit_intent.putExtra("SP_NAME", mod_name);
						edit_intent.putExtra("TM_CODE", mod_tm_code);
						edit_intent.putExtra("position", position + "");
						edit_intent.putExtra("kc", itemList.get(position).get("kc").toString());
						edit_intent.putExtra("sl", itemList.get(position).get("sl").toString());
						edit_intent.putExtra("dj", itemList.get(position).get("dj").toString());
						edit_intent.putExtra("ckj", itemList.get(position).get("ckj").toString());
						edit_intent.putExtra("je", itemList.get(position).get("je").toString());
						startActivityForResult(edit_intent, 1);
					}
				});
			
			}
			else
			{

				try
				{
					showMessage(responseText);
				}
				catch (Exception eSM)
				{
				}

			}

		}
		catch (Exception e)
		{
			try
			{
				showMessage("***" + e + "***");
			}
			catch (Exception eSM)
			{
			}

		}
	}

	// *----------------------------------------------
	private void clearItems()
	// ----------------------------------------------
	{
		int size = this.itemList.size();
		// Removes rows from the end one at a time and notifies the adapter after each removal.
		while (size > 0)
		{
			this.itemList.remove(size - 1);
			adapter.notifyDataSetChanged();
			size = this.itemList.size();
		}
	}

	// *----------------------------------------------
	protected void fetchItems()
	// ----------------------------------------------
	{
		// Shown here and hidden by the handler after whichever message the worker thread sends.
		progressBar.setVisibility(View.VISIBLE);

		Thread thread = new Thread() {
			public void run() {

				SharedPreferences sharedPrefs = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				String Msession = sharedPrefs.getString("Msession", "");
				// The session token saved in SETTING_PREF and the barcode from the intent are put
				// directly into the query string of the request URL.
				String urlZDT = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=CP_TM_LIST&TM_CODE=" + tmCode;

				Message msg = new Message();
				try {
					HttpPost httpPost = HttpUtil.getHttpPost(urlZDT); // http请求串
					responseText = HttpUtil.queryStringForPost(httpPost);
					if (responseText == null)
						responseText = "";
					if (responseText.startsWith("ok:")) {
						// Downloads pictures on the worker thread, so the files are on disk before
						// loadItems asks for them on the main thread.
						prefetchPictures(responseText);
						msg.what = 1;
					} else
						msg.what = 2;
				} catch (Exception e) {
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	// *------------------------------------------
	public void showMessage(String msg)
	// --------------------------------------------------------------
	{
		// The dialog cannot be cancelled with BACK; only its OK button, which does nothing else,
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {

			}
		});

		final AlertDialog dlg = builder.create();
		dlg.show();

	}
	// --------------------------------------------

	public String getParamValue(String content, String pran_name) {
		// *------------------------------------------------------
		int start = content.indexOf("&" + pran_name + "=");
		if (start < 0)
			return null;
		// Skips the name plus the two characters '&' and '='.
		String content_tmp = content.substring(start + pran_name.length() + 2);
		int end = content_tmp.indexOf("&");
		if (end < 0)
			return content_tmp;
		return content_tmp.substring(0, end);
	}

	/**
	 * Applies the same line filter and picture rule as loadItems, and ignores a failure on any one
	 * line so the other pictures are still fetched.
	 */
	private void prefetchPictures(String text) {
		StringTokenizer st = new StringTokenizer(text, "\n");
		while (st.hasMoreTokens()) {
			String content = st.nextToken();
			if (content.indexOf("&NAME=") < 0)
				continue;
			try {
				if ("CP".equals(getParamValue(content, "SJLB")) && "1".equals(getParamValue(content, "PICF")))
					loadPicture(false, getParamValue(content, "CODE") + "_" + getParamValue(content, "TTCRM_LX"), getParamValue(content, "TIME"));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the local file path as a String when a picture is available, or the Integer resource
	 * of a placeholder when the download fails; the DirectReSede flag is not read.
	 */
	public Object loadPicture(boolean DirectReSede, String code, String timeStamp) {
		// *-----------------------------------------------------------------------
		
		SharedPreferences sharedPrefs = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		sharedPrefs.getString("user_name", "");
		String ws_azm = sharedPrefs.getString("code", "");
		if (ws_azm == null)
			ws_azm = "";
		// An account code longer than four characters becomes a folder in the picture URL, for
		// example code "12345" gives ".../pic/12345/CP_PIC_...", while shorter codes leave the
		// folder out.
		if (ws_azm.length() > 4)
			ws_azm = ws_azm + "/";

		String adress = "http://" + config.ZDT_SERVER + "/zzb/pic/" + ws_azm + "CP_PIC_" + code + ".jpg";

		String saveName = "CP_PIC_" + code + ".jpg";
		String filesDir = this.getFilesDir().getAbsolutePath() + "/";

		// 第 1 步：检查本地是否已经存在
		File file = new File(filesDir + saveName);
		// lastModified is in milliseconds and is 0 when the file does not exist.
		long localfileCreatetime = file.lastModified();

		if (file.isFile() && file.exists()) {
			// The cached file is reused only when the server's TIME value is less than the file's
			// last-modified time; otherwise the picture is downloaded again and overwrites it.
			if (Long.parseLong(timeStamp) < localfileCreatetime) // 检查时间，如果小于服务器端时间，直接取内存的文件
				return filesDir + saveName;
		}

		URL url = null;
		HttpURLConnection connection = null;
		InputStream input = null;
        FileOutputStream fos = null;

		try {

			// 第 2 步：如本地不存在,则取远程,加入URL
			url = new URL(adress);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			
			input = connection.getInputStream();

			// 第 3 步：保存获取到文件
			fos = this.openFileOutput(saveName, Context.MODE_PRIVATE);
			// Copies the response in 2048-byte chunks until read signals the end of the stream.
			byte[] buffer = new byte[2048];
			int temp = 0;

			// 循环方式来读取文件并写入文件
			while ((temp = input.read(buffer)) >= 0) {
				fos.write(buffer, 0, temp);

			}

			fos.flush();

		} catch (Exception e) {
			// A file that was opened but not fully written is deleted, so a later call downloads
			// it again instead of reusing a partial picture.
			if (fos != null)
				file.delete();
			return R.drawable.wuzhaopian;
		} finally {

			// 关闭流
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}

			if (connection != null)
				connection.disconnect();
		}

		// Reached only after the whole stream has been written, flushed and closed.
		return filesDir + saveName;
	}

}
