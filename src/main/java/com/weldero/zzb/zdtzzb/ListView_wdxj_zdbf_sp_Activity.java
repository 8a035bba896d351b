/*
 * Shows the people below a given user in a list fetched from the server, and lets the user pick
 * one to open either a sales list or a map screen, or go one level further down. onCreate reads
 * the caller's extras and calls get_addItem. That method sends the request on a worker thread,
 * stores the reply text in result and posts a message code to zzb_Handler, which runs on the main
 * thread and either builds the list through addItem or shows an alert. The fields result, YWY_NAME
 * and rq are shared by the worker thread, the handler and the click listeners. The picture helpers
 * at the end download or compose images into app-private files.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_wdxj_zdbf_sp_Activity extends Activity {
	private ListView list;
	private SimpleAdapter listItemAdapter;
	private TextView msg_alert;
	private ProgressBar pb;
	private int dqdq_no=0;
	private int  ceng=1;
	/**
	 * Stays null until the first successful reply; each later call to addItem empties it and then
	 * replaces it with a new list.
	 */
	private ArrayList<HashMap<String,Object>> listItem=null;//一行一行的列表
	private String  caozuo_flag="";
	private String YWY_NAME="";
	private String m_NAME_S="";
	private int iiii=0;
	String err_msg="";
	/**
	 * Written by the worker thread before it sends its message, and read on the main thread only
	 * after the handler receives that message.
	 */
	String result="";
	String rq="";
	private Handler zzb_Handler;
	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tdgl_listview_activity);

		config.err_program="ListView_wdxj_zdbf_sp_Activity.java";

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		//自定义标题栏
		Button title_left = findViewById(R.id.title_left);
		title_left.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button title_center = findViewById(R.id.title_center);
		title_center.setText("选择人");

		Button title_right= findViewById(R.id.title_right);
		title_right.setVisibility( View.GONE);
		Intent intent_form=getIntent();
		// The value "销售清单" sends a chosen person to the sales list; any other value sends them to
		// the map screen.
		caozuo_flag=intent_form.getStringExtra("form");
		rq=intent_form.getStringExtra("RQ");

		setTitle("选择人");

		// The person whose subordinates are requested. Clicking a row overwrites it, so "列其下级"
		// later fetches the level below that person.
		YWY_NAME=intent_form.getStringExtra("p_name") ;      //ywy
		if (YWY_NAME==null) YWY_NAME="";


		msg_alert=findViewById(R.id.msg_alert);

		// Shown when the request throws, which the handler receives as code 3.
		err_msg=getString(R.string.net_err).toString();


		pb= findViewById(R.id.pb);
		pb.setVisibility(View.GONE);


		//用于主线程刷新显示
		zzb_Handler = new Handler(msg -> {
			if (msg.what == 1) {
				addItem();
			} else if (msg.what == 2) {
				try {
					showAlert(result);
				} catch (Exception ignored) {
				}
			} else if (msg.what == 3) {

				try {
					showAlert(err_msg);
				} catch (Exception ignored) {
				}
			}
			//通知结束转圈
			pb.setVisibility(View.GONE);

			return true;
		});

		get_addItem()   ;

	}









	//======================删除listItem清空=================================
	private void deleteItem() {
		//删除listItem清空

		int len_list = listItem.size();

		// Removes rows from the end and notifies the adapter after each removal, until the list is
		// empty. This clears the old rows before a rebuild.
		while (len_list > 0) {
			listItem.remove(len_list - 1);
			listItemAdapter.notifyDataSetChanged();
			len_list = listItem.size();
		}

	}
	//======================删除listItem清空=================================END==========

	protected void get_addItem() {
		// Stays visible until the handler hides it when the worker's message arrives.
		pb.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {

				// The session token is read from shared preferences and is an empty string if none
				// was saved.
				SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				String Msession = settings.getString("Msession", "");

				// P_NAME and RQ are escaped with Uri.encode, while Msession is appended as it is
				// stored.
				String urlStr = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml.jsp?Msession="+Msession+"&CZ=LIST_WDXJ_BF&P_NAME="+Uri.encode(YWY_NAME)+"&RQ="+Uri.encode(rq);
				// msg.what is set on every path, so each request posts exactly one message to the
				// handler.
				Message msg = new Message();
				try {
					result = config.httpPOST(urlStr,"");
					if (result.startsWith("ok:")) {
						//listItem中添加一条
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {

					//提示网络未连接
					msg.what = 3;
				}

				zzb_Handler.sendMessage(msg);
			}
		}.start();
	}
	private void addItem() {


		if (listItem!=null) deleteItem();  //删除listItem中

		try {
			if (result==null) result="";
			String ok = "";
			if (result.startsWith("ok:"))
				ok = "ok:";

			if (!ok.equals("")) {


				// Its return value is not used.
				get_zd(result,"rb_count");

				// The reply is split on newlines, and any line without "&NAME=" is skipped. Each
				// remaining line becomes one row whose fields are read with get_zd.
				StringTokenizer st=new StringTokenizer(result,"\n");
				list = findViewById(R.id.ListView01);
				listItem = new ArrayList<>();
				int hang=0;
				while (st.hasMoreTokens())
				{
					String line=st.nextToken();
					if (line.indexOf("&NAME=")<0) continue;

					String 帐户名=get_zd(line,"NAME");
					String NAME_S=get_zd(line,"NAME_S");
					String 昵称=get_zd(line,"NICHENG");
					String 角色=get_zd(line,"USER_LB");
					String 手机=get_zd(line,"PHONE");
					String 拜访数=get_zd(line,"TB_COUNT");
					String 客户数=get_zd(line,"KH_COUNT");
					HashMap<String, Object> map=new HashMap<String, Object>();


					map.put("NAME", 帐户名);//人员账号
					map.put("USER_LB", 角色);//角色
					map.put("NAME_S", NAME_S);//人员账号
					map.put("PHONE", 手机);//手机
					map.put("NICHENG", 昵称);//昵称

					map.put("TB_COUNT", "拜访客户数："+拜访数);
					map.put("KH_COUNT", "总客户数："+客户数);

					// Rows are numbered from 1. For example, the third row with role R, name S and
					// nickname N shows "3 - R - S - N".
					hang++;
					map.put("ywy_name",hang+" - "+ 角色+" - "+ NAME_S+" - "+昵称);

					map.put("XH",""+hang);


					map.put("tm_code","");
					map.put("CODE", 帐户名);


					listItem.add(map);

				}
				// Reached when no reply line contained "&NAME=", so the list is left empty.
				if (hang<=0) showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.backend.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");

				// Only four keys are shown in the row views. NAME and NAME_S stay in each map so
				// the click listener can read them.
				listItemAdapter = new SimpleAdapter(ListView_wdxj_zdbf_sp_Activity.this, listItem, R.layout.ywy_bf_listview_item,
						new String[] {"ywy_name", "TB_COUNT", "KH_COUNT","PHONE"  },
						new int[] {R.id.ywy_name,R.id.tb_count, R.id.kh_count,R.id.phone  });

				list.setAdapter(listItemAdapter);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> l, View v, int position, long id) {
						// Replacing YWY_NAME here lets both "就选此人" and "列其下级" act on the clicked
						// person.
						YWY_NAME= listItem.get(position).get("NAME").toString();
						m_NAME_S=listItem.get(position).get("NAME_S").toString();
						new AlertDialog.Builder(ListView_wdxj_zdbf_sp_Activity.this)
								.setTitle("请选择")
								.setMessage("："+m_NAME_S)
								.setPositiveButton("就选此人", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The sales list gets the date, NAME_S and the clicked
										// person's NAME.
										if (caozuo_flag.equals("销售清单")) {
											Intent intent = new Intent();
											intent.setClass(ListView_wdxj_zdbf_sp_Activity.this, ListView_cxy_xsqd_list_Activity.class);
											intent.putExtra("RQ", rq);
											intent.putExtra("NAME_S", m_NAME_S); // the sales list reads NAME_S
											intent.putExtra("YWY_NAME", YWY_NAME);
											startActivity(intent);
										} else {
											//打开地图
											Intent intent = new Intent();
											// The map screen gets the clicked person with SP_FLAG
											// "1" and empty zhuyi and form extras.
											intent.setClass(ListView_wdxj_zdbf_sp_Activity.this, list_gps_10f_Overlay.class);
											intent.putExtra("zhuyi", "");
											intent.putExtra("form", "");
											intent.putExtra("name_s", m_NAME_S);
											intent.putExtra("RQ", rq);
											intent.putExtra("YWY_NAME", YWY_NAME);
											intent.putExtra("SP_FLAG", "1");


											startActivity(intent);

										}
									}
								})
								.setNeutralButton("列其下级", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										//列出下级的下级
										get_addItem()   ;

									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.create()
								.show();

					}
				});

			} else {
				try {
					showAlert(result);
				} catch (Exception ignored) {
				}
			}

		}
		catch (Exception en)
		{
			try {
				// The exception's text is shown between markers so the parsing failure can be seen
				// on screen.
				showAlert("***"+en+"***222");
			} catch (Exception ignored) {
			}
		}

	}

	//输出提示信息
	public void showAlert(String msg){
		//使用Builder类来辅助我们构建AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//设置相同的属性
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Returns the value after "&zd=" up to the next "&", or the trimmed rest of the line, and null
	 * if the key is missing. Because "=" is part of the match, "NAME" does not hit "&NAME_S=". For
	 * example "&NAME=a1&NAME_S=b" gives "a1".
	 */
	public String get_zd(String line,String zd)
	{
		int pos=line.indexOf("&"+zd+"=");
		if (pos<0) return null;
		// Skips the key plus its "&" and "=", which is zd.length()+2 characters.
		line=line.substring(pos+zd.length()+"=".length()+"&".length());
		pos=line.indexOf("&");
		if (pos>=0)  return(line.substring(0,pos));
		else        return(line.trim());
	}
	//监听后退键,添加代码
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of the back key closes the screen. The method returns false in every
		// case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			//按下键盘上返回按钮
			finish();

		}

		return false;
	}
	/**
	 * Downloads and decodes an image on the calling thread, so it cannot run on the main thread on
	 * Android. It returns null when the URL is malformed, the connection fails, or BitmapFactory
	 * cannot decode the stream.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl;
		Bitmap bitmap=null;

		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			try {
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}



	/**
	 * Returns either a String file path or an Integer drawable id, so callers must check the type.
	 * The downloaded picture is cached in the app's files directory under YWY_PIC_<CODE>.jpg.
	 */
	public Object loadImageUrl(boolean jpgToIcon, String CODE, String time)  {
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		String user_name=settings.getString("user_name", "");
		String user_code=settings.getString("code", "");
		if (user_code==null) user_code="";

		// A stored code longer than 4 characters becomes a folder in the URL, and a shorter one is
		// left out. For example, "ABCDE" gives ".../pic/ABCDE/YWY_PIC_<CODE>.jpg".
		if (user_code.length()>4) {
			user_code = user_code+ "/";
		}
		final String urlpath=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zzb/pic/"+user_code+"YWY_PIC_"+CODE+".jpg";
		String filePath = getFilesDir().getAbsolutePath()+"/";
		String fileName="YWY_PIC_"+CODE+".jpg";

		File file = new File(filePath+fileName);

		long file_time=file.lastModified();

		// The file is downloaded again when it is missing or when time is at or after its
		// last-modified time. time must parse as a long, and lastModified is 0 for a missing file.
		if (!file.isFile()||!file.exists()||Long.parseLong(time)>=file_time){

			FileOutputStream  outStream = null;
			InputStream i=null;
			HttpURLConnection conn =null;
			try {
				URL myFileUrl = new URL(urlpath);
				conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				i = conn.getInputStream();

				// openFileOutput writes into getFilesDir, the same directory as filePath, so the
				// returned path points at this file.
				outStream=openFileOutput(fileName,MODE_PRIVATE);
				byte[] buf = new byte[2048];
				int len = 0;
				// read returns -1 at the end of the stream, which ends the copy loop.
				while ((len = i.read(buf)) >= 0) {
					outStream.write(buf, 0, len);
				}
				outStream.flush();
			}catch(Exception e){
				// A partly written file is deleted so that a later call does not treat it as
				// cached.
				if (outStream != null) file.delete();
				return  R.drawable.wuzhaop;
			} finally {
				if (i != null) {
					try {
						i.close();
					} catch (IOException e) {
					}
				}
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		// Returned both when the cached file was kept and when the download succeeded.
		return filePath+fileName;


	}



	/**
	 * Draws HC_BitMap centred on a mutable ARGB_8888 copy of BaseBitmap and saves the result as
	 * PNG under fileName in the files directory. For example, a 40x20 image on a 100x80 base is
	 * drawn at (30,30). The path is returned even if drawing or saving failed.
	 */
	public Object getHCpic(Bitmap  BaseBitmap,Bitmap  HC_BitMap,String fileName , int c_w, int c_h)  {


		String filePath = getFilesDir().getAbsolutePath()+"/";
		File file = new File(filePath+fileName);

		FileOutputStream stream = null;
		try
		{
			Bitmap modbitmap = BaseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(modbitmap);

			canvas.drawBitmap(HC_BitMap, (BaseBitmap.getWidth()-HC_BitMap.getWidth())/2
					, (BaseBitmap.getHeight()-HC_BitMap.getHeight())/2
					,null);
			canvas.save();
			canvas.restore();
			byte[] b=Bitmap2Bytes(modbitmap);
			stream=openFileOutput(fileName,MODE_PRIVATE);
			if (modbitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
				stream.flush();
			}
		}catch (Exception e){

		}
		finally
		{
			if(stream!=null)
			{
				try
				{
					stream.close();
				}
				catch(IOException e)
				{
					stream=null;
				}
			}
		}
		return filePath+fileName;


	}
	/**
	 * Encodes the bitmap as PNG and returns the bytes. PNG is lossless, so the quality value of
	 * 100 has no effect.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm){
		ByteArrayOutputStream  outStream =new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		return outStream.toByteArray();
	}


}
