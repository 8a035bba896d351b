/*
 * Shows the subordinates of one person, loaded from the server, so that their attendance can be
 * reviewed, and lets the user walk down the staff hierarchy. onCreate reads the date range and the
 * superior's name from the starting Intent. get_addItem then queries the server on a worker
 * thread, keeps the reply in the shared field result, and downloads staff photos ahead of time
 * through loadImageUrl. The worker posts a code to zzb_Handler, whose callback either runs
 * addItem, which parses the reply into listItem maps and binds sp_MyAdapter_spgl, or shows an
 * alert. Tapping a row opens ListView_kq_shrkq_Activity for that person or starts another instance
 * of this activity one level lower, and onActivityResult rewrites one row in place.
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

public class ListView_wdxj_kqsh_Activity extends Activity
	{

	private ProgressBar pb;
	/**
	 * One map per displayed row. It is rebuilt by addItem and read by position from the click
	 * handlers, map_show, call_phone and onActivityResult, so its order must match the adapter's
	 * rows.
	 */
	private ArrayList<HashMap<String, Object>> listItem=null;
	private ListView list = null;
	private int						dqdq_no	= 0;
	private	int ceng=1;
	private	String caozuo_flag="";
	/**
	 * YWY_NAME and m_NAME_S hold the row tapped last, so the dialog button callbacks, which run
	 * later, can read them.
	 */
	private	String YWY_NAME="";
	/**
	 * The superior whose subordinates are listed. It is sent URL-encoded as P_NAME and is never
	 * null after onCreate.
	 */
	private	String p_NAME="";
	private	String m_NAME_S="";
	private int									iiii	= 0;
	/**
	 * Built on the main thread in onCreate, so its callback (and therefore addItem and showAlert)
	 * runs on the UI thread even though the worker thread posts to it.
	 */
	private Handler						zzb_Handler;  
	private TextView						msg_alert;
	/**
	 * The date range is only passed through, unchanged, to whichever activity a tapped row opens.
	 */
	private	String QSRQ="";
	private	String ZZRQ="";

	private	sp_MyAdapter_spgl listItemAdapter;
	/**
	 * The request array passed to requestPermissions. Index 0 is the only entry checked before
	 * dialing.
	 */
	public static final String[]	mpermission	= {
			Manifest.permission.CALL_PHONE
	};
	String	err_msg	= "";
	/**
	 * Creates the screen, reads the Intent extras, installs the handler and starts the first load.
	 * The handler must exist before get_addItem runs, because the worker thread posts to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.tdgl_listview_activity);

		config.err_program = "ListView_wdxj_kqsh_Activity.java";

		// 按系统栏留出边距
		ViewCompat.setOnApplyWindowInsetsListener( findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			// Returning the insets unconsumed lets child views still receive them.
			return insets;
		});

		// title_left
		(( Button ) findViewById( R.id.title_left )).setOnClickListener( new Button.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					ListView_wdxj_kqsh_Activity.this.finish();
				}
			} );
		// title_center
		(( Button ) findViewById( R.id.title_center )).setText( "选择人" );
		// title_right
		(( Button ) findViewById( R.id.title_right )).setVisibility( View.GONE );

		//取得传递过来的数据
		Intent intent = getIntent();
		caozuo_flag=intent.getStringExtra("form");
		
		this.setTitle("审核下级考勤");
		QSRQ=intent.getStringExtra("QSRQ");
		ZZRQ=intent.getStringExtra("ZZRQ");
		p_NAME=intent.getStringExtra("p_NAME"); 
		// A missing extra becomes an empty string, so Uri.encode in get_addItem never gets null.
		if ( p_NAME == null ) { p_NAME=""; }

		err_msg	= getString(R.string.net_err).toString();

		pb=(ProgressBar) findViewById(R.id.pb);  
		pb.setVisibility(View.GONE);

		// Message codes: 1 means the reply began with "ok:" and the list is built; 2 means any
		// other reply, and result is shown as the message; 3 means the request threw, and the
		// localized network error is shown.
		zzb_Handler	= new Handler((msg)->
		{
			if ( msg.what == 1 )
			{
				addItem();
			}else if ( msg.what == 2 )
			{
				try { showAlert(result); } catch ( Exception chanshu_ee ) { };
			}else if ( msg.what == 3 )
			{
				try { showAlert(err_msg); } catch ( Exception chanshu_ee ) { };
			}
			// The spinner is hidden for every code, including ones the branches above do not
			// handle.
			pb.setVisibility(View.GONE);
			return true;
		} );

		//提示消息显示
		msg_alert=(TextView) findViewById(R.id.msg_alert);
		get_addItem();
	}

	/**
	 * Starts the load for p_NAME. It returns at once, and the result reaches the UI only through
	 * zzb_Handler.
	 */
	private void get_addItem()
		{
			/*
				 参数：
				 p_NAME：上级的名字。
				 取得下级人员列表。
				 */
			pb.setVisibility( View.VISIBLE );
			new Thread() {
				public void run()
				{
					//取得通讯密码
					SharedPreferences getse	= getApplicationContext().getSharedPreferences( "SETTING_PREF", Context.MODE_MULTI_PROCESS );
					String Msession	= getse.getString( "Msession", "" );
					// Everything travels in the query string: the session token read from
					// SETTING_PREF, the operation code and the encoded superior name. The POST
					// body is empty.
					String httpURL	= config.http_https + config.get_ZDT_SERVER( getApplicationContext() ) + "/zdt/zzb_ml2.jsp?Msession=" + Msession + "&CZ=LIST_WDXJ_KQSH&P_NAME=" + Uri.encode( p_NAME );
					Message msg=new Message();
					try
					{
						// result is written here on the worker thread and read by the handler on
						// the UI thread after the message is sent. The send provides the ordering
						// between the two.
						result=config.httpPOST(httpURL ,"");
						if ( result.startsWith( "ok:" ) )
						{
							// Rows are newline separated. Only rows that carry a NAME and have
							// PICF exactly "1" get a photo download.
							StringTokenizer pics = new StringTokenizer( result, "\n" );
							while ( pics.hasMoreTokens() )
							{
								String row = pics.nextToken();
								if ( row.indexOf( "&NAME=" ) < 0 || !"1".equals( get_zd( row, "PICF" ) ) ) continue;
								// Photos are written to local files here, off the UI thread.
								// addItem later calls loadImageUrl again with the same NAME and
								// TIME. A failing photo is skipped, so one bad row does not stop
								// the others.
								try { loadImageUrl( false, get_zd( row, "NAME" ), get_zd( row, "TIME" ) ); } catch ( Exception pe ) { }
							}
							msg.what = 1;
						} else { msg.what = 2; }
					}
					catch ( Exception chanshu_ee )
					{
						// Any exception, including a network failure or a null reply from httpPOST
						// hitting startsWith, ends in code 3.
						msg.what = 3;
					}
					// 发送消息
					zzb_Handler.sendMessage(msg);
				}
			}.start();
		}
	/**
	 * Empties listItem from the end, calling notifyDataSetChanged after each removal. It assumes
	 * listItemAdapter was already created for the same list.
	 */
	private  void deleteItem(){
		int size = listItem.size();     
		while(size>0){     
			listItem.remove(size-1);     
			listItemAdapter.notifyDataSetChanged();     
			size = listItem.size();
		}
	}

	/**
	 * Raw server reply shared between get_addItem and addItem. It starts empty, so an early read
	 * simply fails the "ok:" check.
	 */
	private String result = "";
	//添加listview内容项
	private  void addItem(){
		// On a reload, the old rows are cleared through the old adapter before a new list and
		// adapter replace them.
		if(listItem!=null){     
			deleteItem();
		}
		try {
			if(result==null)
			{result="";}
			// Only a reply starting with "ok:" is parsed. Any other text goes to the alert in the
			// else branch.
			if(result.startsWith("ok:")){
				//取得每行记录
				StringTokenizer st= new StringTokenizer(result, "\n");
				String tmp="";
				list = (ListView) findViewById(R.id.ListView01);
				listItem= new ArrayList<HashMap<String, Object>>();
				int xx=0;
				while(st.hasMoreTokens()){
					tmp=st.nextToken();
					// Lines without "&NAME=" are skipped, so xx counts only real staff rows.
					if(tmp.indexOf("&NAME=")<0)
						continue;
					String name=get_zd(tmp,"NAME");
					String userLb=get_zd(tmp,"USER_LB");
					get_zd(tmp,"ZC_D");
					String zjD=get_zd(tmp,"ZJ_D");
					get_zd(tmp,"XL_Z");
					get_zd(tmp,"XL_Y");
					get_zd(tmp,"XL_QY");
					get_zd(tmp,"XL_N");
					get_zd(tmp,"XL_QN");
					String LA=get_zd(tmp,"LA");
					String LO=get_zd(tmp,"LO");
					String wdwz=get_zd(tmp,"WDWZ");
					if(wdwz==null){wdwz="";}
					// A location text shorter than 2 characters, empty included, is shown as the
					// "no location" wording.
					if(wdwz.length()<2){ wdwz="无定位地址";}

					String TIME=get_zd(tmp,"TIME");
					String PICF=get_zd(tmp,"PICF");
					String NAME_S=get_zd(tmp,"NAME_S");
					String XB_S=get_zd(tmp,"XB_S");
					String BM=get_zd(tmp,"BM");
					String ZW=get_zd(tmp,"ZW");
					String ZJ_NO=get_zd(tmp,"ZJ_NO");
					String PHONE=get_zd(tmp,"PHONE");
					String DW=get_zd(tmp,"DW");
					String DZ=get_zd(tmp,"DZ");
					String TEL=get_zd(tmp,"TEL");
					String BZ=get_zd(tmp,"BZ");
					String NICHENG=get_zd(tmp,"NICHENG");

					HashMap<String, Object> map = new HashMap<String, Object>();
					// PICF is compared without a null check. A row lacking PICF throws here, and
					// the outer catch shows the exception text instead of building the list.
					if(PICF.equals("1"))
					{
						// ItemImage holds either a String file path returned by loadImageUrl or an
						// Integer drawable id. getView tells the two apart by trying the Integer
						// cast.
						map.put("ItemImage", loadImageUrl(false,name,TIME));//添加图像资源的ID
					}else{
						map.put("ItemImage", R.drawable.wuzhaop_n);//添加图像资源的ID
					}

					map.put("NAME",name);
					map.put("USER_LB",userLb);
					map.put("WDWZ",wdwz);

					map.put("NAME_S",NAME_S);
					map.put("XB_S",XB_S);
					map.put("BM",BM);
					map.put("ZW",ZW);
					map.put("ZJ_NO",ZJ_NO);
					map.put("ZJ_D",zjD);
					map.put("PHONE",PHONE);
					map.put("DW",DW);
					map.put("DZ",DZ);
					map.put("TEL",TEL);
					map.put("BZ",BZ);
					map.put("NICHENG",NICHENG);
					map.put("LA",LA);
					map.put("LO",LO);
					xx++;
					// Row title, for example the second row with USER_LB "A", NAME_S "Li" and
					// NICHENG "x" gives "2 - A - Li - x". XH below stores the same counter on its
					// own.
					map.put("sp_name", xx+" - "+userLb+" - "+NAME_S+" - "+NICHENG);//名字
					map.put("PICF",PICF);
					map.put("XH",""+xx);//序号
					map.put("tm_code","");
					map.put("CODE",name);//代码
					map.put("ZHIWU",BM+" - "+ZW);
					map.put("GG_BZ",BZ);
					map.put("BZJIAGE","");
					map.put("TYPE","");
					map.put("CXLD",zjD+" - "+wdwz);//最近操作地点
					map.put("GJSM",PHONE+" - "+TEL);//电话
					map.put("ttcrm_lx","");

					listItem.add(map);
				}
				// With no staff rows an alert is shown, but the empty adapter is still set, so any
				// previous content is gone.
				if(xx<=0){
					showAlert("没有下级。请在app《主菜单-员工管理》看看如何增加下级员工。登录电脑后台（http://www.backend.example），选择《功能区-组织管理-增加员工》完成增加员工，为员工分配账号。");}
				listItemAdapter = new sp_MyAdapter_spgl( ListView_wdxj_kqsh_Activity.this,
						listItem,
						R.layout.qd_td_listview_item,
						new String[] {"ItemImage", "sp_name","tm_code","ttcrm_lx","CXLD","GJSM","XH","GG_BZ","TYPE","ZHIWU"},
						new int[] { R.id.ItemImage,R.id.sp_name, R.id.tm_code, R.id.ttcrm_lx,R.id.ItemCXLD,R.id.ItemGJSM,R.id.sp_XH, R.id.GG_BZ, R.id.TYPE, R.id.zhiwu }
				);


				list.setAdapter(listItemAdapter);
				//添加点击事件
				list.setOnItemClickListener(new ListView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent,View view,int position,long id){
						// position indexes listItem directly, because the adapter's getItem always
						// returns 0 and is not used.
						YWY_NAME=listItem.get(position).get("NAME").toString();
						m_NAME_S=listItem.get(position).get("NAME_S").toString();
						// The positive button opens ListView_kq_shrkq_Activity for this person and
						// the date range. The negative button starts this same activity with the
						// person as p_NAME, listing one level lower.
						new AlertDialog.Builder(ListView_wdxj_kqsh_Activity.this).setTitle("请选择").setMessage("《选此人》：就看本人\n\n《列下级》：看他的下级员工").setPositiveButton("选此人", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent();
								intent.setClass(ListView_wdxj_kqsh_Activity.this, ListView_kq_shrkq_Activity.class);
								intent.putExtra("name",YWY_NAME);
								intent.putExtra("name_s",m_NAME_S);
								intent.putExtra("QSRQ",QSRQ);
								intent.putExtra("ZZRQ",ZZRQ);
								startActivity(intent);
							}
						}).setNegativeButton("列下级", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent();
								// Each level is a new activity on the back stack, so Back returns
								// to the level above.
								intent.setClass(ListView_wdxj_kqsh_Activity.this, ListView_wdxj_kqsh_Activity.class);
								intent.putExtra("p_NAME",YWY_NAME);
								intent.putExtra("QSRQ",QSRQ);
								intent.putExtra("ZZRQ",ZZRQ);
								startActivity(intent);
							}
						}).create().show(); 
					}
				});
			} else {
				try { showAlert(result); } catch (Exception e2) { }
			}
		} catch (Exception ee) {
			try { showAlert("***"+ee+"***"); } catch (Exception e2) { }
		} 
	}
	/**
	 * Rewrites the row at the "position" extra with a new map, so that adapter rows keep their
	 * order. Results with any code other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{ 
			if (resultCode != RESULT_OK)
			{
				return;
			}
			String CZ = data.getStringExtra("CZ");
			String PIC_FILE_NAME = data.getStringExtra("PIC_FILE_NAME");
			// A PIC_FILE_NAME extra means the photo changed. Without it, the extras carry edited
			// text fields for the same person.
			if ( PIC_FILE_NAME != null )
			{
				// "position" must be a decimal string within listItem's range. Otherwise parseInt
				// or get throws here.
				int position	= Integer.parseInt( data.getStringExtra( "position" ) );
				HashMap<String, Object> map = new HashMap<String, Object>();
				// 取得图像文件
				String filesPath		= getFilesDir().getAbsolutePath() + "/";
				File file_saved	= new File( filesPath + PIC_FILE_NAME );
				String code_name=( String ) listItem.get( position ).get( "NAME" );
				// The returned file's lastModified is used as the time, so loadImageUrl downloads
				// again whenever that value is at least the cached photo's timestamp. If the file
				// is absent, the value is 0 and only a missing photo triggers a download.
				Bitmap mBitmap=BitmapFactory.decodeFile( ( String ) loadImageUrl( false, code_name, "" + file_saved.lastModified() ) ); 
				Bitmap mBitmap2 = BitmapFactory.decodeResource( getResources(), R.drawable.zhappian_gb );
				// The photo is drawn centered on the zhappian_gb frame and saved as a PNG. The
				// row's ItemImage becomes that PNG's path.
				map.put("ItemImage", getHCpic(mBitmap2,mBitmap,"YWY_PIC_"+code_name+".png",4,8));//添加图像资源的ID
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

				// Removing and re-inserting at the same index keeps the row's place and its XH
				// number.
				listItem.remove(position );     
				listItemAdapter.notifyDataSetChanged();     
				listItem.add(position ,map);     
				listItemAdapter.notifyDataSetChanged();     
			} else
			{

				int position	= Integer.parseInt( data.getStringExtra( "position" ) );
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Image, location, XH and USER_LB are kept from the old row. Only the person's
				// text details come from the result extras.
				map.put("ItemImage", listItem.get(position ).get("ItemImage"));//添加图像资源的ID
				map.put("NAME", listItem.get(position ).get("NAME"));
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
				map.put("LA", listItem.get(position ).get("LA"));
				map.put("LO", listItem.get(position ).get("LO"));
				map.put("ZJ_D", listItem.get(position ).get("ZJ_D"));
				map.put("PICF", listItem.get(position ).get("PICF"));
				map.put("XH", listItem.get(position ).get("XH"));
				map.put("USER_LB", listItem.get(position ).get("USER_LB"));

				// The title is rebuilt in the same "XH - USER_LB - NAME_S - NICHENG" form that
				// addItem uses, with the new NAME_S and NICHENG.
				map.put("sp_name", listItem.get(position).get("XH") + " - " + listItem.get(position).get("USER_LB") + " - " + data.getStringExtra("NAME_S")+" - "+data.getStringExtra("NICHENG"));
				map.put("tm_code", "");
				map.put("CODE", listItem.get(position).get("NAME"));
				map.put("GG_BZ",  data.getStringExtra("BZ"));
				map.put("BZJIAGE", "");
				map.put("TYPE", "");
				map.put("CXLD", listItem.get(position ).get("CXLD"));
				map.put("GJSM", data.getStringExtra("PHONE")+" - "+data.getStringExtra("TEL"));
				map.put("ttcrm_lx", "");

				listItem.remove(position);     
				listItemAdapter.notifyDataSetChanged();     
				listItem.add(position,map);     
				listItemAdapter.notifyDataSetChanged();     
			}
		} 

	/**
	 * Handles the map button for a row. Whether LA parses as an int decides the branch; a missing,
	 * empty or non-numeric LA shows the no-location explanation.
	 */
	public void map_show(int position)
		{
			String zjD=(String) listItem.get(position).get("ZJ_D");
			String CODE=(String) listItem.get(position).get("NAME_S");
			String LA=(String) listItem.get(position).get("LA");
			String LO=(String) listItem.get(position).get("LO");
			if(LA==null){LA="";}
			try{//取得LA数据，模拟异常
				int iii=Integer.parseInt(LA);
				//说明没有异常，有定位数据
				Toast.makeText(getApplicationContext(), "baidu.map_qd_view_Overlay", Toast.LENGTH_LONG).show();
			}catch(Exception ee){
				Toast.makeText(getApplicationContext(), "无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。", Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), "无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。", Toast.LENGTH_LONG).show();
			}
		}
	//弹出alert窗口
	public void showAlert(String message)
		{
			// Modal alert with a single button that does nothing but close it.
			// setCancelable(false) means Back cannot dismiss it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id){
							}
						});
			builder.create().show();
		}
	/**
	 * Returns the text after "&key=" up to the next "&", or null when the key is absent. The key
	 * is matched together with its "=", so NAME never matches NAME_S. Only a value at the end of
	 * the line gets trimmed: in "&NAME=a1&TEL= 12 ", NAME gives "a1" and TEL gives "12".
	 */
	public String get_zd(String allLine,String key )
		{
			String ret=null;
			int start=allLine.indexOf("&"+key+"=");
			if(start<0){return ret;}
			// Skips the leading "&" and the "=". For key "TEL", found at index 3 of "&NAME=a1&TEL=
			// 12 ", the value starts at 3+3+2 = 8 + ... that is, right after "&TEL=".
			ret=allLine.substring(start+key.length()+2);
			int end=ret.indexOf("&");
			if(end>=0)
				return ret.substring(0,end);
			ret = ret.trim();
			return ret;
		}
	//捕获返回按键，返回上个画面
	public boolean onKeyDown(int keyCode, KeyEvent event)
		{ 
			// Only the first Back press event finishes the activity, and key repeats are ignored.
			// Returning false lets the system's default handling still run for every key.
			if (   (keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)
					) {
				ListView_wdxj_kqsh_Activity.this.finish();
			}
			return false;
		}
	//从网络地址取得图片
	public Bitmap returnBitMap(String url)
		{
			// Fetches and decodes an image over HTTP. It returns null when an IOException occurs
			// or when the stream cannot be decoded.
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
	//******************************自定义内部 类 开始 *****************************
	//定义新的类  simpleadapter  
	public class sp_MyAdapter_spgl extends BaseAdapter { 
		/**
		 * Row adapter over the activity's listItem. Views are recycled through ListItemView
		 * holders, and click listeners call back into the outer activity.
		 */
		private LayoutInflater listContainer;           //视图容器   
		private boolean[] hasChecked;                                  //记录选中状态  
		private int layoutID;                       //自定义控件布局id  
		private String[] flag;                    //自定义控件的，id标识    
		private int[] ItemIDs;                        //自定义控件中每项的内容组成

		/**
		 * The same ArrayList object as listItem, so notifyDataSetChanged on this adapter reflects
		 * changes the activity makes to it.
		 */
		private ArrayList<HashMap<String, Object>> list;
		private Context context;
		public sp_MyAdapter_spgl(Context context, 
				ArrayList<HashMap<String, Object>> list, 
				int layoutID, 
				String[] flag, 
				int[] ItemIDs) {  
			this.context = context;
			this.listContainer = LayoutInflater.from(context);   
			this.list=list;  
			this.layoutID=layoutID;  
			this.flag=flag;  
			this.ItemIDs=ItemIDs;  
			// Sized to the row count at construction time. It does not grow when rows are added
			// later.
			hasChecked = new boolean[this.getCount()];
		}
		public int getCount() { 
			return list.size();
		} 

		/**
		 * getItem and getItemId always return 0. Callers index listItem by position instead.
		 */
		public Object getItem(int arg0){
			return 0; 
		}
		public long getItemId(int arg0) { 
			return 0; 
		} 

		// 获取自定义View，每项
		public View getView(final int selectID, View convertView, ViewGroup parent) {  
			ListItemView  listItemView = null;
			// A new row view is inflated only when there is none to recycle. Otherwise the holder
			// stored in the view's tag gives the child views without further findViewById calls.
			if (convertView == null) {
				//获取list_item布局文件的布局，通过findviewbyid获取具体布局文件的实例
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.qd_td_listview_item, null);
				listItemView.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
				listItemView.sp_name = (TextView) convertView.findViewById(R.id.sp_name);//id跟布局文件中的相同 
				listItemView.tm_code = (TextView) convertView.findViewById(R.id.tm_code);//id跟布局文件中的相同 
				listItemView.ttcrm_lx = (TextView) convertView.findViewById(R.id.ttcrm_lx);//id跟布局文件中的相同 
				listItemView.GG_BZ = (TextView) convertView.findViewById(R.id.GG_BZ);//id跟布局文件中的相同 
				listItemView.TYPE = (TextView) convertView.findViewById(R.id.TYPE);//id跟布局文件中的相同 
				listItemView.CXLD  = (TextView) convertView.findViewById(R.id.ItemCXLD);//id跟布局文件中的相同 
				listItemView.GJSM  = (TextView) convertView.findViewById(R.id.ItemGJSM);//id跟布局文件中的相同 
				listItemView.XH  = (TextView) convertView.findViewById(R.id.sp_XH);//id跟布局文件中的相同 
				listItemView.zhiwu = (TextView) convertView.findViewById(R.id.zhiwu);//id跟布局文件中的相同 
				listItemView.edit_ImageButton = (ImageButton) convertView.findViewById(R.id.image_butt);//id跟布局文件中的相同 
				listItemView.map_ImageButton = (ImageButton) convertView.findViewById(R.id.image_butt_map);//id跟布局文件中的相同 
				convertView.setTag(listItemView);
			} else {
				listItemView = ( ListItemView )convertView.getTag();
			}
			//设置文字和图片  
			String filesPath=getFilesDir().getAbsolutePath()+"/";
			String PIC_NAME="YWY_PIC_"+list.get(selectID).get("NAME")+".jpg";
			File file_saved=new File(filesPath+PIC_NAME);
			try{
				// An Integer ItemImage is a drawable id. A String path makes the cast throw, and
				// the catch decodes that file instead.
				listItemView.ItemImage.setBackgroundResource((Integer) list.get(selectID).get("ItemImage"));
			}catch(Exception ee){
				// 不是资源ID时，按本地图像文件路径读取
				String imgPath=list.get(selectID).get("ItemImage").toString();
				// inSampleSize 1 decodes the file at full size. If decoding fails, bm is null and
				// the background drawable shows nothing.
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				options.inSampleSize = 1; 
				Bitmap bm = BitmapFactory.decodeFile(imgPath, options); 
				BitmapDrawable bd= new BitmapDrawable(bm); 
				listItemView.ItemImage.setBackgroundDrawable(bd);
			}
			listItemView.sp_name.setText((String)list.get(selectID).get("sp_name"));//文字同上，利用键值对能够对maplist中的信息进行读写  
			listItemView.tm_code.setText((String) list.get(selectID).get("tm_code"));
			listItemView.ttcrm_lx.setText((String) list.get(selectID).get("ttcrm_lx"));
			listItemView.GG_BZ.setText((String) list.get(selectID).get("GG_BZ"));
			listItemView.TYPE.setText((String) list.get(selectID).get("TYPE"));
			listItemView.CXLD.setText((String) list.get(selectID).get("CXLD"));
			listItemView.GJSM.setText((String) list.get(selectID).get("GJSM"));
			listItemView.XH.setText((String) list.get(selectID).get("XH"));
			listItemView.zhiwu.setText((String) list.get(selectID).get("ZHIWU"));
			// Listeners are set again on every bind, because a recycled view would otherwise keep
			// the position of the row it showed before.
			listItemView.map_ImageButton.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						map_show(selectID);
					} 
				}); 
			// Tapping the phone text dials the row's PHONE, not the combined text that is
			// displayed.
			listItemView.GJSM.setOnClickListener( new View.OnClickListener() //电话
				{
					@Override
					public void onClick( View v )
					{
						call_phone(selectID);
					}
				}); 
			return convertView;
		}   

		//*************************自定义内部　内部类 开始 *****************************
		public final class ListItemView{                //自定义控件集合
			/**
			 * Holder for one row's child views, kept in the row view's tag. check and
			 * edit_ImageButton are never assigned by getView, so they may be null.
			 */
			public ImageView ItemImage;
			public TextView zhiwu;
			public TextView sp_name;
			public TextView tm_code;
			public TextView ttcrm_lx;
			public TextView GG_BZ;
			public TextView TYPE;
			public TextView CXLD;//最近操作地点
			public TextView GJSM;//电话
			public TextView XH;//序号
			public CheckBox check;
			public ImageButton edit_ImageButton;//编辑按钮
			public ImageButton map_ImageButton;//地图按钮
		}
		//*************************自定义内部　内部类 结束 *****************************
	}
	/**
	 * Dials the row's PHONE directly with ACTION_CALL. Without CALL_PHONE granted, it only asks
	 * for the permission with request code 5 and does not dial.
	 */
	public void call_phone(int position)
		{
			String PHONE=(String) listItem.get(position).get("PHONE");
			if(PHONE!=null && !"".equals(PHONE)){
				// The check runs on every tap, so once the permission is granted, the next tap
				// dials straight away.
				if ( ContextCompat.checkSelfPermission( this,mpermission[0]) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, mpermission, 5);// 请求的动作码
				}else{
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ PHONE));
					startActivity(intent);
				} 
			}else{
				Toast.makeText(this, "没有电话号码!", Toast.LENGTH_SHORT).show();
			}
		}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults)
		{
			// 权限请求，第一次允许后要再点一次号码才拨打
			int n=0;
			// n reaches the array length only when every result is granted. An empty array, as on
			// a cancelled request, counts as refused.
			for( ;n<grantResults.length;n++ )
			{
				if ( grantResults[ n ] != PackageManager.PERMISSION_GRANTED )
				{
					break;
				}
			}
			if ( grantResults.length > 0 && n >= grantResults.length )
			{
				showAlert("已授权，再次点号码，拨打电话");
			} else
			{
				showAlert( "拒绝权限:无法通过本app直接拨打电话。" );
			}
		}
	public void setSd_card_zzb_path(String tmp) {
	   }
	/************************************合成图片并保存*******************************************
	*
	*
	*/
	public Object getHCpic(Bitmap bitKK,Bitmap bitXBXCur,String PIC_FILE_NAME,int head_width,int head_high)
		{
			// Composes the photo onto a frame, writes the result as a PNG in app-private storage
			// and returns its absolute path. The path is returned even when drawing or writing
			// failed, because exceptions are swallowed.
			String filesPath=getFilesDir().getAbsolutePath()+"/";
			File file_saved=new File(filesPath+PIC_FILE_NAME);
			FileOutputStream out = null;
			try{
				// Copying the frame gives a mutable ARGB_8888 bitmap that a Canvas can draw on,
				// leaving bitKK unchanged.
				Bitmap bitmap = bitKK.copy(Bitmap.Config.ARGB_8888, true);//拷贝/创建图片
				Canvas canvas=new Canvas(bitmap);//画布
				// Centers the photo. For example, a 200x240 frame with a 160x200 photo places it
				// at (20, 20). A larger photo gets negative offsets and is clipped.
				canvas.drawBitmap(bitXBXCur,(bitKK.getWidth()-bitXBXCur.getWidth())/2,(bitKK.getHeight()-bitXBXCur.getHeight())/2,null);//画到底图中央
				canvas.save();//保存画布
				canvas.restore();//存储
				Bitmap2Bytes(bitmap);
				//加入磁盘缓存
				out = this.openFileOutput(PIC_FILE_NAME,Context.MODE_PRIVATE);
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
				}
			}catch(Exception e){
			}finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
			return filesPath+PIC_FILE_NAME;
		}
	/*******************************将图片转为byte数组*****************************************/
	private byte[] Bitmap2Bytes(Bitmap bm) {
		// Encodes the bitmap as a lossless PNG in memory and returns the bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
/***************************** 取得员工头像 *****************************
 * 函数说明：本地没有或已过期时从服务器下载，返回本地文件路径；下载失败时返回默认图像的资源ID
 *
 */
 public Object loadImageUrl(boolean getNew,String code_name, String time)
	 {
		 //取得通讯密码
		 SharedPreferences getse	= getApplicationContext().getSharedPreferences( "SETTING_PREF", Context.MODE_MULTI_PROCESS );
		 String name	= getse.getString( "user_name", "" );
		 String code	= getse.getString( "code", "" );
		 if(code==null){code="";}
		 // An account code longer than 4 characters becomes a subfolder in the photo URL. A
		 // shorter one is left out entirely.
		 if(code.length()>4){ code=code+"/";}

		 String httpURL=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zzb/pic/"+code+"YWY_PIC_"+code_name+".jpg";
		 String filesPath=getFilesDir().getAbsolutePath()+"/";
		 String PIC_FILE_NAME="YWY_PIC_"+code_name+".jpg";
		 File file_saved=new File(filesPath+PIC_FILE_NAME);
		 // lastModified is 0 when the file does not exist.
		 long pic_time=file_saved.lastModified();
		 // A download happens when there is no local file, or when time is at least the file's
		 // timestamp. For example, a file stamped 1000 with time "1500" is fetched again. time
		 // must parse as a long, or NumberFormatException reaches the caller.
		 if(!(file_saved.isFile()&&file_saved.exists())||(Long.parseLong(time)>=pic_time))
		 {//开始下载图像
			 InputStream inStr = null;
			 FileOutputStream os = null;
			 HttpURLConnection connection = null;
			 {
				 try {
					 URL url = new URL(httpURL);
					 connection = (HttpURLConnection) url.openConnection();
					 connection.setDoInput(true);//设置是否从httpUrlConnection读入，默认情况下是true
					 connection.connect();
					 inStr = connection.getInputStream();
					 byte[] bb;
					 // The local file is opened only after the connection succeeds, so a failed
					 // connect leaves any cached photo untouched.
					 os= this.openFileOutput(PIC_FILE_NAME,Context.MODE_PRIVATE);
					 while(true){
						 // The photo is copied in chunks of up to 2048 bytes until read returns
						 // -1.
						 bb = new byte[2048];
						 int len=inStr.read(bb);
						 if(len<0)
						 { os.flush(); break;}
						 os.write(bb,0,len);
					 }
					 // The finally block closes both streams and the connection before the caller
					 // receives this path.
					 return  filesPath+PIC_FILE_NAME;
				 } catch (Exception e)
				 {
					 // If the file was already opened, the partly written copy is deleted, so the
					 // next call sees no file and downloads again.
					 if (os != null) file_saved.delete();
					 return R.drawable.wuzhaop;
				 }
				 finally {
					 if (os != null) {
						 try {
							 os.close();
						 } catch (IOException e) 
						 { }
					 }

					 if (inStr != null) {
						 try {
							 inStr.close();
						 } catch (IOException e){ }
					 }

					 if (connection != null) {
						 connection.disconnect();
					 }
				 }
			 }

		 }else
		 {//直接赋值现存的图像文件
			 // The cached file is newer than time, so no network access happens on this branch.
			 return filesPath+PIC_FILE_NAME;
		 }
	 }
}
