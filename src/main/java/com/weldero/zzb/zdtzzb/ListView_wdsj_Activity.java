/*
 * Shows a pickable list of people fetched from the server and returns the chosen one to the
 * calling activity. onCreate sets up the title bar and a Handler, then get_addItem sends a
 * LIST_WDSJ request on a worker thread, keeps the reply text in the field result, prefetches
 * photos and signals the Handler with what 1, 2 or 3. On 1, addItem parses result line by line
 * with get_zd into row maps held in listItem, which sp_MyAdapter_spgl draws. Tapping a row and
 * confirming finishes with RESULT_OK; row buttons dial a number or check location data, and
 * onActivityResult rewrites one row in place.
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

public class ListView_wdsj_Activity extends Activity {
	private int dqdq_no=0;
	private int ceng=1;
	private ListView list;
	private ArrayList<HashMap<String, Object>> listItem = null;
	private sp_MyAdapter_spgl listItemAdapter; 
	private String caozuo_flag=""; 
	private String YWY_NAME="";
	private TextView msg_alert;
	private ProgressBar pb;
	private Handler zzb_Handler;
	private String m_NAME_S="";
	/**
	 * Value of the "XZREN_A" intent extra, read in onCreate.
	 */
	String XZREN_A;
	private int iiii=0;
	String err_msg="";
	/**
	 * Reply text of the last list request. The worker thread in get_addItem writes it before
	 * sending its message, and the Handler and addItem read it afterwards on the UI thread, so the
	 * message is the hand-off point.
	 */
	String result="";
	/**
	 * Single permission checked and requested by call_phone before it places a call.
	 */
	public static final String[] mpermission={Manifest.permission.CALL_PHONE};
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the indeterminate progress
		// feature backs the setProgressBarIndeterminateVisibility calls in get_addItem and the
		// Handler.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tdgl_listview_activity);
		config.err_program="ListView_wdsj_Activity.java";
		// Pads the content view by the system bar insets so the title bar and list are not drawn
		// under the status or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets insets_all= insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(insets_all.left, insets_all.top, insets_all.right, insets_all.bottom);
			return insets;
		});		
		Button button = (Button) this.findViewById(R.id.title_left);
		button.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				ListView_wdsj_Activity.this.finish();                	
		}
		});
		button = (Button) this.findViewById(R.id.title_center);
		button.setText("选择人");
		button = (Button) this.findViewById(R.id.title_right);
		button.setVisibility(Button.GONE);
		XZREN_A=getIntent().getStringExtra("XZREN_A");
		caozuo_flag=getIntent().getStringExtra("form");		
		setTitle("选择人");
		YWY_NAME=getIntent().getStringExtra("p_name");
		// The extra may be absent, so YWY_NAME falls back to an empty string; a row click later
		// overwrites it with the chosen person's NAME.
		if (YWY_NAME==null){YWY_NAME="";}
		msg_alert=(TextView)findViewById(R.id.msg_alert);		
		err_msg=getString(R.string.net_err).toString();
		pb=(ProgressBar)findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		// Built on the UI thread in onCreate, so this callback runs there too; addItem and the
		// alert dialogs are therefore only ever run from here, never from the worker thread.
		zzb_Handler=new Handler(msg->{
				setProgressBarIndeterminateVisibility(false);
				// 1 means a reply starting with "ok:" arrived, 2 means the server answered with
				// anything else (shown as is), 3 means the request threw and the generic network
				// error text is shown.
				if (msg.what==1){
					addItem();
				} else if(msg.what==2){
					try{showAlert(result);}catch (Exception ee){}
				} else if(msg.what==3){
					try{showAlert(err_msg);}catch (Exception ee){}
				}
				pb.setVisibility(View.GONE);
			return true;
		});
		get_addItem();
	}
	/**
	 * Empties listItem from the end, telling the adapter after each removal; the loop rereads
	 * size() each pass, so it stops only when the list is empty.
	 */
	private void deleteItem(){
		int count=listItem.size();
		while (count>0){
			listItem.remove(count-1);
			listItemAdapter.notifyDataSetChanged();
			count=listItem.size();			
		}
			
	}
	protected void get_addItem(){
		setProgressBarIndeterminateVisibility(true);
		// The HTTP request and photo downloads run on this thread; it only hands back through
		// zzb_Handler, never touching views directly.
		new Thread(){  
			public void run() {
	        String Msession="";
	        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	        // The session token is appended to the query string; when no token is stored it is
	        // sent as an empty value.
	        Msession=mPrefs.getString("Msession","");
			String http_url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp?Msession="+Msession+"&CZ=LIST_WDSJ";
			Message m=new Message();
			try{
				result=config.httpPOST(http_url,"");
				if (result.startsWith("ok:")){
					// The reply holds one record per line; only lines that contain "&NAME=" and
					// have PICF equal to "1" get their photo fetched here, so addItem can later
					// find the file already on disk.
					StringTokenizer pics=new StringTokenizer(result,"\n");
					while (pics.hasMoreTokens()){
						String row=pics.nextToken();
						if (row.indexOf("&NAME=")<0 || !"1".equals(get_zd(row,"PICF"))){continue;}
						// A failed download for one person is ignored so the remaining rows are
						// still fetched and the list still shows.
						try{loadImageUrl(false,get_zd(row,"NAME"),get_zd(row,"TIME"));}catch (Exception pe){}
					}
					m.what=1;
				} else {
					m.what=2;
				}
			}catch (Exception ee){
				m.what=3;
			}
			zzb_Handler.sendMessage(m);
		}}.start();
	}
	private void addItem(){
		String line,xh;
		String sep="";
		String NAME_S="",XB_S="",USER_LB="",ZW="",NAME="",ZJ_D="";
		String WDWZ="",ZJ_NO="",PHONE="",NICHENG="",LA="",LO="";
		// A repeated load first clears the previous rows so the old adapter does not keep showing
		// them.
		if (listItem!=null){deleteItem();}
		try{
			if (result==null){result="";}
			if (! result.startsWith("ok:")){try{showAlert(result);}catch (Exception ee){}return;}
			StringTokenizer st=new StringTokenizer(result,"\n");//按行分割
			try{
			list=(ListView) findViewById(R.id.ListView01);
			listItem = new ArrayList<HashMap<String, Object>>();  
			int i=0;
			while (st.hasMoreTokens()){  
				line=st.nextToken();
				// Lines without a NAME field, including the leading "ok:" status line if it has
				// none, are skipped and not counted in i.
				if (line.indexOf("&NAME=")<0){continue;}
				NAME=get_zd(line,"NAME");
				USER_LB=get_zd(line,"USER_LB");
				get_zd(line,"ZC_D");
				ZJ_D=get_zd(line,"ZJ_D");
				get_zd(line,"XL_Z");
				get_zd(line,"XL_Y");
				get_zd(line,"XL_QY");
				get_zd(line,"XL_N");
				get_zd(line,"XL_QN");
				LA=get_zd(line,"LA");
				LO=get_zd(line,"LO");
				WDWZ=get_zd(line,"WDWZ");
				if (WDWZ==null){WDWZ="";}
				// A location address shorter than two characters counts as missing and is replaced
				// by the "no location address" text shown in the CXLD column.
				if (WDWZ.length()<2){
					WDWZ="无定位地址";
				}
				String TIME=get_zd(line,"TIME");
				String PICF=get_zd(line,"PICF");//PICF=1表示有图片
				NAME_S=get_zd(line,"NAME_S");
				XB_S=get_zd(line,"XB_S");
				String BM=get_zd(line,"BM");
				ZW=get_zd(line,"ZW");
				ZJ_NO=get_zd(line,"ZJ_NO");
				PHONE=get_zd(line,"PHONE");
				String DW=get_zd(line,"DW");
				String DZ=get_zd(line,"DZ");
				String TEL=get_zd(line,"TEL");
				String BZ=get_zd(line,"BZ");
				NICHENG=get_zd(line,"NICHENG");
				HashMap<String, Object> map = new HashMap<String, Object>();
				i++;
				// ItemImage holds either an Integer drawable id or, from loadImageUrl, a String
				// file path; the adapter's getView handles both forms.
				if (!PICF.equals("1")){
					map.put("ItemImage",R.drawable.wuzhaop_n);
				} else {
					map.put("ItemImage",loadImageUrl(false,NAME,TIME));
				}
				map.put("NAME", NAME);
				map.put("USER_LB", USER_LB);
				map.put("WDWZ", WDWZ);
				map.put("NAME_S", NAME_S);
				map.put("XB_S", XB_S);
				map.put("BM", BM);
				map.put("ZW", ZW);
				map.put("ZJ_NO", ZJ_NO);
				map.put("ZJ_D", ZJ_D);
				map.put("PHONE", PHONE);
				map.put("DW", DW);
				map.put("DZ", DZ);
				map.put("TEL", TEL);
				map.put("BZ", BZ);
				map.put("NICHENG", NICHENG);
				map.put("LA", LA);//最新定位
				map.put("LO", LO);//最新定位
				xh=""+i;
				sep=" - ";
				// Builds the row heading from the running count, category, name and nickname; for
				// the third accepted line with USER_LB "A", NAME_S "Li" and NICHENG "L" it is "3 -
				// A - Li - L".
				map.put("sp_name", i+sep+USER_LB+sep+NAME_S+sep+NICHENG);
				map.put("PICF",PICF);
				map.put("XH",xh);
				map.put("tm_code","");
				map.put("CODE", NAME);
				String ZHIWU=BM+" - "+ZW;
				map.put("ZHIWU", ZHIWU);
				map.put("GG_BZ",BZ);
				map.put("BZJIAGE","");
				map.put("TYPE","");
				map.put("CXLD",ZJ_D+sep+WDWZ);
				map.put("GJSM",PHONE+sep+TEL);
				map.put("ttcrm_lx","");
				listItem.add(map);
			}
			// When no line carried a NAME field, a long toast says there is no superior and leave
			// cannot be requested; the empty list is still attached below.
			if (i<=0){Toast.makeText(getApplicationContext(),"没有上级，不能请假。", Toast.LENGTH_LONG).show();}
			// The adapter keeps a reference to listItem itself, so later edits to listItem
			// followed by notifyDataSetChanged are what update the screen.
			listItemAdapter = new sp_MyAdapter_spgl(this,listItem,R.layout.qd_td_listview_item, new String[] {"ItemImage","sp_name","tm_code","ttcrm_lx","CXLD","GJSM","XH","GG_BZ","TYPE","ZHIWU"}, new int[] {R.id.ItemImage,R.id.sp_name,R.id.tm_code,R.id.ttcrm_lx,R.id.ItemCXLD,R.id.ItemGJSM,R.id.sp_XH,R.id.GG_BZ,R.id.TYPE,R.id.zhiwu});
			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
					// The chosen row's NAME and NAME_S are kept in fields because the dialog's
					// button callback runs later and reads them from there.
					YWY_NAME=listItem.get(arg2).get("NAME").toString();
					m_NAME_S=listItem.get(arg2).get("NAME_S").toString();
					new AlertDialog.Builder(ListView_wdsj_Activity.this).setTitle("请选择").setMessage("："+m_NAME_S).setPositiveButton("就选此人", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent=new Intent();
								intent.putExtra("name",YWY_NAME);
								intent.putExtra("name_s",m_NAME_S);
								// The caller reads the extras "name" and
								// "name_s".
								ListView_wdsj_Activity.this.setResult(RESULT_OK,intent);
								finish();
							}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel */    
						}
					}).create().show();
				}
			});
			}catch (Exception e){
				try{showAlert("***"+e+"***");}catch (Exception ee){}
			}
		}catch (Exception e){
			try{showAlert("***"+e+"***");}catch (Exception ee){}
		}
	}
	/**
	 * Two result shapes: with a PIC_FILE_NAME extra only the row's picture is rebuilt, otherwise
	 * the row's text fields are replaced from the returned extras. Both need a "position" extra
	 * holding the row index as a decimal string.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		int position;
		String sep;
		if (resultCode != RESULT_OK ){return;}	
		data.getStringExtra("CZ");
		String PICF=data.getStringExtra("PIC_FILE_NAME");
		if (PICF!=null){
			position=Integer.parseInt(data.getStringExtra("position"));
			HashMap<String, Object> map = new HashMap<String, Object>();
			String PATH  = getFilesDir().getAbsolutePath()+"/";
			File f=new File(PATH+PICF);
			String NAME=(String) listItem.get(position).get("NAME");
			// Passing the new file's modification time as C_TIME makes loadImageUrl reuse the
			// cached YWY_PIC_ jpg only if it is newer than that file; otherwise it downloads the
			// photo again.
			Object picResult=loadImageUrl(false,NAME,f.lastModified()+"");
			Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.zhappian_gb);
			Bitmap bm2=BitmapFactory.decodeFile((String)picResult);
			// The photo is drawn centred on the zhappian_gb frame image and saved as a PNG under
			// the person's NAME; that PNG path becomes the row's new ItemImage.
			picResult=getHCpic(bm1,bm2,"YWY_PIC_"+NAME+".png",4,8);
			map.put("ItemImage",picResult);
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
			map.put("PICF",listItem.get(position).get("PICF"));
			map.put("XH",listItem.get(position).get("XH"));
			map.put("tm_code",listItem.get(position).get("tm_code"));
			map.put("CODE", listItem.get(position).get("CODE"));
			map.put("GG_BZ", listItem.get(position).get("GG_BZ"));
			map.put("BZJIAGE", listItem.get(position).get("BZJIAGE"));
			map.put("TYPE",listItem.get(position).get("TYPE"));
			map.put("CXLD",listItem.get(position).get("CXLD"));
			map.put("GJSM",listItem.get(position).get("GJSM"));
			map.put("ttcrm_lx",listItem.get(position).get("ttcrm_lx"));
			// Removing and reinserting at the same index keeps the row in its place in the list
			// while swapping in the new map.
			listItem.remove(position);
			listItemAdapter.notifyDataSetChanged();
			listItem.add(position, map);
			listItemAdapter.notifyDataSetChanged();
			return;
		}
		// Text fields come from the returned extras, while image, location, ZJ_D, PICF, XH and
		// USER_LB are carried over from the existing row.
		position=Integer.parseInt(data.getStringExtra("position"));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage",listItem.get(position).get("ItemImage"));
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
		map.put("PICF",listItem.get(position).get("PICF"));
		map.put("XH",listItem.get(position).get("XH"));
		map.put("USER_LB", listItem.get(position).get("USER_LB"));
		sep=" - ";
		// The heading is rebuilt with the row's old number and category but the returned name and
		// nickname, matching the format set in addItem.
		map.put("sp_name", listItem.get(position).get("XH")+sep+listItem.get(position).get("USER_LB")+sep+data.getStringExtra("NAME_S")+sep+data.getStringExtra("NICHENG"));
		map.put("tm_code","");
		map.put("CODE", listItem.get(position).get("NAME"));
		map.put("GG_BZ", data.getStringExtra("BZ"));
		map.put("BZJIAGE","");
		map.put("TYPE","");
		map.put("CXLD",listItem.get(position).get("CXLD"));
		
		map.put("GJSM",data.getStringExtra("PHONE")+" - "+data.getStringExtra("TEL"));
		map.put("ttcrm_lx","");
		listItem.remove(position);
		listItemAdapter.notifyDataSetChanged();
		listItem.add(position, map);
		listItemAdapter.notifyDataSetChanged();
	}
	/**
	 * Only an LA string that parses as a whole integer counts as having location data; an empty,
	 * null or decimal value such as "31.5" goes to the catch branch and shows the no-location
	 * reasons.
	 */
	public void map_show(int position){
		String XZRY_ZB=(String)listItem.get(position).get("ZJ_D");
		String XZRY_NAME=(String)listItem.get(position).get("NAME_S");
		String LA=(String)listItem.get(position).get("LA");
		String LO=(String)listItem.get(position).get("LO");
		try{
			Integer.parseInt(LA);
			Toast.makeText(getApplicationContext(),".baidu.map_qd_view_Overlay", Toast.LENGTH_LONG).show();
		}catch (Exception map_e){
			Toast.makeText(getApplicationContext(),"无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。", Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(),"无定位数据：\n（1）该员工还未登录使用本系统；\n（2）手机定位性能较差；\n（3）连接的WIFI不支持定位。", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Draws rows from the shared listItem into the qd_td_listview_item layout, using ListItemView
	 * as a holder so a recycled row view skips the findViewById calls.
	 */
	public class sp_MyAdapter_spgl extends BaseAdapter {  
		private boolean[] hasChecked;
		private Context context;
		private int[] ItemIDs;
		private String[] flag;
		private int layoutID;
		private LayoutInflater listContainer;  
		private ArrayList<HashMap<String, Object>> list;     
		public final class ListItemView{//自定义控件集合    
			public TextView tm_code;
			public TextView ttcrm_lx;
			public TextView sp_name;
			public TextView GG_BZ;
			public TextView TYPE;
			public TextView CXLD;
			public TextView GJSM;
			public TextView zhiwu;
			public TextView XH;
			public ImageView ItemImage;
			public CheckBox check;
			public ImageButton map_ImageButton;
			public ImageButton edit_ImageButton;	    
		} 
		public sp_MyAdapter_spgl(Context context,ArrayList<HashMap<String, Object>> data,int resource, String[] from, int[] to) {  
			this.context=context;
			listContainer = LayoutInflater.from(context);                
			this.list = data; 
			layoutID=resource;
			flag=from;
			ItemIDs=to;
			// Sized from the row count at construction; rows added later are not covered by this
			// array.
			hasChecked = new boolean[getCount()];
		}  
		public int getCount() {  
			return list.size();
		}  
		public Object getItem(int arg0) {return 0;}              
		public long getItemId(int arg0) {return 0;} 
		public View getView(final int selectID, View convertView, ViewGroup parent) {  
			ListItemView  listItemView = null;  
			// A fresh view is inflated and its children cached in a holder stored as the tag; a
			// recycled view reuses that holder.
			if (convertView == null) {  
				listItemView = new ListItemView();    
				convertView = listContainer.inflate(R.layout.qd_td_listview_item, null);  //取R.layout.qd_td_listview_item文件界面放控件
				listItemView.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
				listItemView.sp_name = (TextView) convertView.findViewById(R.id.sp_name);
				listItemView.tm_code = (TextView) convertView.findViewById(R.id.tm_code);
				listItemView.ttcrm_lx = (TextView) convertView.findViewById(R.id.ttcrm_lx);
				listItemView.GG_BZ = (TextView) convertView.findViewById(R.id.GG_BZ);
				listItemView.TYPE = (TextView) convertView.findViewById(R.id.TYPE);
				listItemView.CXLD = (TextView) convertView.findViewById(R.id.ItemCXLD);
				listItemView.GJSM = (TextView) convertView.findViewById(R.id.ItemGJSM);
				listItemView.XH = (TextView) convertView.findViewById(R.id.sp_XH);
				listItemView.zhiwu = (TextView) convertView.findViewById(R.id.zhiwu);
				listItemView.edit_ImageButton = (ImageButton)convertView.findViewById(R.id.image_butt);  
				listItemView.map_ImageButton = (ImageButton)convertView.findViewById(R.id.image_butt_map);  
				convertView.setTag(listItemView);  
			} else {  
				listItemView = (ListItemView)convertView.getTag();
			}  
			String PATH  = getFilesDir().getAbsolutePath()+"/";
			String filename="YWY_PIC_"+list.get(selectID).get("NAME")+".jpg";
			File f=new File(PATH+filename);
			try{
			// The Integer cast succeeds only for a drawable id; a String path makes it throw
			// ClassCastException, and the catch decodes the image file from that path instead.
			listItemView.ItemImage.setBackgroundResource((Integer) list.get(selectID).get("ItemImage"));  
			}catch (Exception e){
				// 不是资源号时按图片文件路径加载
				String bmpFileName   = list.get(selectID).get("ItemImage").toString();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes the file at full resolution.
				options.inSampleSize = 1;
				Bitmap bm 			 = BitmapFactory.decodeFile(bmpFileName, options);			
				listItemView.ItemImage.setBackgroundDrawable(new BitmapDrawable(bm));
			}
			listItemView.sp_name.setText((String)list.get(selectID).get("sp_name")); 
			listItemView.tm_code.setText((String)list.get(selectID).get("tm_code")); 
			listItemView.ttcrm_lx.setText((String)list.get(selectID).get("ttcrm_lx")); 
			listItemView.GG_BZ.setText((String)list.get(selectID).get("GG_BZ")); 
			listItemView.TYPE.setText((String)list.get(selectID).get("TYPE")); 
			listItemView.CXLD.setText((String)list.get(selectID).get("CXLD")); 
			listItemView.GJSM.setText((String)list.get(selectID).get("GJSM")); 
			listItemView.XH.setText((String)list.get(selectID).get("XH")); 
			listItemView.zhiwu.setText((String)list.get(selectID).get("ZHIWU")); 
			//在TextView 上设置点击监听器
			listItemView.GJSM.setOnClickListener(new TextView.OnClickListener() {
				public void onClick(View v){
					call_phone(selectID);
				}
				});
			listItemView.map_ImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					map_show(selectID);
				}
			});
			return convertView;  
		}
		}  
	/**
	 * The dialog cannot be dismissed by Back or an outside tap; only the confirm button closes it.
	 */
	public void showAlert(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(ListView_wdsj_Activity.this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Returns the text after "&"+zd+"=" up to the next "&", or null when the key is absent. For
	 * "ok:&NAME=ab&ZW=cd", "NAME" gives "ab" and "ZW" gives "cd". The "=" in the search text keeps
	 * "NAME" from matching "&NAME_S=".
	 */
	public String get_zd(String line,String zd){
		String value;
		String key="&"+zd+"=";
		int i_start,i_end;
		i_start=line.indexOf(key);
		if (i_start<0){return null;}
		// Skips the key name plus two characters, the leading "&" and the "=", so value begins
		// right at the field's content.
		value=line.substring(i_start+zd.length()+2);
		i_end=value.indexOf("&");
		if (i_end>=0) return value.substring(0, i_end);
		// Only the last field on a line reaches this trim, since every other field is cut at the
		// next "&" first.
		value=value.trim();
		return value;
	}
	/**
	 * A first Back press (not a held-key repeat) finishes the activity; false is returned in all
	 * cases, so the key is still reported as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ){
			finish();
		}
		return false;
	}
	/**
	 * Downloads and decodes one image from the given address, returning null if an IOException
	 * occurs.
	 */
	public Bitmap returnBitMap(String url) { 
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
	 * Returns the local jpg path on success or cache hit, or the Integer id of the wuzhaop
	 * drawable when the download fails; the adapter accepts either type.
	 */
	public Object loadImageUrl(boolean isDfs,String pic_NAME,String C_TIME) {	/**把需要的图片下载下来*/
		String URI_H=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zzb/";
		String code="";
		SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		mPrefs.getString("user_name","");
		code=mPrefs.getString("code","");
		if (code==null){code="";}
		// A stored code longer than four characters becomes an extra folder level under pic/, e.g.
		// "abcde" gives ".../pic/abcde/"; a code of four characters or fewer adds nothing.
		if (code.length()>4){code=code+"/";}
		URI_H=URI_H+"pic/"+code;
		FileOutputStream os=null;
		InputStream is=null;
		HttpURLConnection conn=null;
		String picfile="YWY_PIC_"+pic_NAME+".jpg";
		String PATH=getFilesDir().getAbsolutePath()+"/";
		File f=new File(PATH+picfile);
		// Cache hit when the local file is newer than the server time: with C_TIME "1000" and a
		// file modified at 2000, the path is returned without a request. C_TIME must be a decimal
		// number for this parse.
		if (f.isFile() && f.exists() && Long.parseLong(C_TIME)<f.lastModified()){return PATH+picfile;} 
		try{
			URL url = new URL(URI_H+picfile);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// The file is written in the app's private storage, the same folder PATH points to, so
			// the returned path names it.
			os=openFileOutput(picfile, MODE_PRIVATE);
			while(true) {
				byte[] bt = new byte[2048];
				int len = is.read(bt);
				if (len < 0)
					break;
				os.write(bt, 0, len);
			}
			os.flush();
		} catch (Exception ex) {
			// A failure after the output file was opened deletes the partial file so a later cache
			// check cannot accept it.
			if (os!=null) f.delete();
			return R.drawable.wuzhaop;
		} finally {
			if(os!=null) {try {os.close();} catch (IOException e){}}
			if(is!=null) {try {is.close();} catch (IOException e){}}
			if(conn!=null) {conn.disconnect();}
		}
		return PATH+picfile;
	}
	/**
	 * Dials the row's PHONE number directly; if the call permission is missing it only requests it
	 * (request code 5), and the user must tap the number again after granting.
	 */
	public void call_phone(int position){//拨打电话
		String mobile_no=(String) listItem.get(position).get("PHONE");
		if (mobile_no == null || "".equals(mobile_no)) {
			Toast.makeText(ListView_wdsj_Activity.this, "没有电话号码!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (ContextCompat.checkSelfPermission(this,mpermission[0]) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, mpermission, 5);
		}else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile_no));
			startActivity(intent);
		}
	}
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {		//拨打电话权限申请结果
		int i = 0;
		// i reaches grantResults.length only if every entry was granted. An empty result array
		// counts as refused.
		for (i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				break;
			}
		}
		// requestCode is not checked, so any permission result reaches these messages.
		if (grantResults.length > 0 && i >= grantResults.length) {
			showAlert("已授权，再次点号码，拨打电话");
		} else {
			showAlert("拒绝权限:无法通过本app直接拨打电话。");
		}		
	}	
	/**
	 * Draws bit2 centred on a mutable copy of bit1 and saves it as a PNG in app storage, returning
	 * the path even when saving failed.
	 */
	public Object getHCpic(Bitmap bit1,Bitmap bit2,String PIC_FILE_NAME,int in_beg,int inLength) {/**把bit2居中画到bit1上，存为PNG文件*/
		String PATH  = getFilesDir().getAbsolutePath()+"/";
		File file=new File(PATH+PIC_FILE_NAME);
		FileOutputStream fos=null;
		try{
			int xy_length=bit1.getHeight();	      
			int xy_x=bit1.getWidth();	
			// Canvas needs a mutable bitmap, and bitmaps decoded from resources may not be, so
			// bit1 is copied into a mutable ARGB_8888 bitmap first.
			Bitmap bit1_a = bit1.copy(Bitmap.Config.ARGB_8888, true);  
			Canvas cv= new Canvas(bit1_a);
			// Offsets are integer halves of the size difference: bit1 100x80 with bit2 60x40
			// places bit2 at (20, 20); a larger bit2 gives negative offsets and is clipped.
			cv.drawBitmap(bit2, (xy_x-bit2.getWidth())/2,(xy_length-bit2.getHeight())/2,null);
			cv.save( );
			cv.restore( );	
			Bitmap2Bytes(bit1_a);
			fos=openFileOutput(PIC_FILE_NAME, MODE_PRIVATE);
			// PNG is lossless, so the quality value 100 does not change the output; the stream is
			// flushed only when compress reports success.
			if(bit1_a.compress(Bitmap.CompressFormat.PNG, 100, fos)){
				fos.flush();
			}
		} catch (Exception ex) {
		} finally {
			if(fos!=null) {try {fos.close();} catch (IOException e){}}
		}
		return PATH+PIC_FILE_NAME;
	}
	/**
	 * Encodes the bitmap as PNG into an in-memory byte array and returns it.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm){
		{
    		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
    		bm.compress(Bitmap.CompressFormat.PNG, 100, baos); 
    		return baos.toByteArray();
		}
	}	
}
