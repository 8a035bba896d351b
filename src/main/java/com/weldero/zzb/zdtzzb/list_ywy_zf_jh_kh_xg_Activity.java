/*
 * Shows one customer's visit plans fetched from a server, lets the user add, edit, move or delete
 * entries on the device, and posts only the changed rows back. Network calls run on background
 * threads. Each call stores the reply in the shared result field and posts a code to zzb_Handler,
 * which was created in onCreate and handles it there: 8 rebuilds the list through addItem, 1
 * closes after a successful submit, 2 shows the server reply and 3 shows the network error text.
 * Each row is a HashMap whose xg_flag records its change: 0 unchanged, 1 added, 2 edited, 3
 * deleted, 4 moved to a new date.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class list_ywy_zf_jh_kh_xg_Activity extends Activity
{
	EditText RQ;
	String from;
	private int dqdq_no=0;
	private int ceng=1;
	private Handler zzb_Handler;
	Button submitOk;
	private ListView list;
	private ArrayList<HashMap<String, Object>> listItem=null;
	private SimpleAdapter listItemAdapter;
	
	String err_msg="";
	String result="";
	String Msession="";
	String WDMC="";
	String JF_YUAN="";
	String ywy_name="";
	String kh_name="";
	String kh_code="";

	// 覆写onCreate方法
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the title-bar spinner it enables is switched on for
		// each network call and off in the handler.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// 设置当前屏幕
		setContentView(R.layout.list_ywy_zf_jh_xg_activity);
		config.err_program = "list_ywy_zf_jh_kh_xg_Activity.java";

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		//=======通讯部分============
		zzb_Handler = new Handler(msg -> {
			setProgressBarIndeterminateVisibility(false);
			// Re-enables the button that submit disabled, whatever the outcome.
			try{submitOk.setEnabled(true);}catch (Exception ignored){}
			if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), "已提交", Toast.LENGTH_LONG).show();
				finish();
			}//提交成功
			else if (msg.what == 2) { try{ showAlert(result);}catch(Exception e){} }
			else if (msg.what == 3) { try{ showAlert(err_msg);}catch(Exception e){} }
			else if (msg.what == 8) { addItem();
			}
			return true;
		});


		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		Msession = settings.getString("Msession", "");
		// A colon is appended so the value can be shown as a label in each row.
		WDMC = settings.getString("WDMC", "")+"：";
		kh_name = this.getIntent().getStringExtra("kh_name");
		kh_code = this.getIntent().getStringExtra("KH_CODE");
		ywy_name = this.getIntent().getStringExtra("ywy_name");

		// 设置当前屏幕的标题
		this.setTitle("调整未执行计划 - "+kh_name);
		// Preloaded because code 3 shows err_msg, which the worker threads never set.
		err_msg = this.getString(R.string.net_err).toString();


		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				quit();
			}
		});

		Button btnAdd = (Button)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {

				// Position "-1" and flag "0" mark a new entry; onActivityResult treats position -1
				// as either a new row or a change to the row that already has the returned date.
				Intent intent = new Intent();
				intent.setClass(list_ywy_zf_jh_kh_xg_Activity.this,Add_and_Edit_zf_jh_Activity.class);
				intent.putExtra("CZ", "Edit_ZFJH");
				intent.putExtra("position", "-1");
				intent.putExtra("kh_name", kh_name);
				intent.putExtra("flag", "0");
				intent.putExtra("RQ_D", "");
				intent.putExtra("jh_msg", "");
				intent.putExtra("sp_msg", "");
				startActivityForResult(intent, 1);
			}
		});

		submitOk = (Button)findViewById(R.id.submitOk);
		submitOk.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				int xg_flag=0;
				if(listItem!=null)
					for(int i=0;i<listItem.size();i++) {
						// Flags are summed until the total is positive, so any changed row is
						// enough to allow submitting; a missing or unparsable flag counts as 0.
						try { xg_flag = xg_flag + Integer.parseInt(listItem.get(i).get("xg_flag").toString()); } catch (Exception ignored) {}
						if(xg_flag>0) break;
					}
				if(xg_flag<=0){
					Toast.makeText(getApplicationContext(), "未做修改，不必提交", Toast.LENGTH_LONG).show();
					return;
				}

				new AlertDialog.Builder(list_ywy_zf_jh_kh_xg_Activity.this)
						.setTitle("确定《提交》？")
						.setPositiveButton("是", (dialog, whichButton) -> submit())
						.setNegativeButton("否", (dialog, whichButton) -> {

						})
						.create().show();
			}
		});

		get_addItem();
	}

	private void submit(){
		// Checked again because the list could change between opening the dialog and confirming
		// it.
		int xg_flag=0;
		if(listItem!=null)
			for(int i=0;i<listItem.size();i++){
				try{ xg_flag = xg_flag+ Integer.parseInt(listItem.get(i).get("xg_flag").toString());}catch(Exception ignored){}
				if(xg_flag>0)	break;
			}
		if(xg_flag<=0) {Toast.makeText(getApplicationContext(), "未做修改，不必提交", Toast.LENGTH_LONG).show(); return; }

		setProgressBarIndeterminateVisibility(true);
		// Disabled so the same changes cannot be posted twice while the request is running; the
		// handler enables it again.
		submitOk.setEnabled(false);

		new Thread() {
			@Override
			public void run() {
				String zzb_url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp";
				String data=makeEntity();
				Message msg = new Message();
				try {
					result = config.httpPOST(zzb_url, data);
					if(result ==null) result ="";
					// Only a reply starting with "ok:" counts as success; a null reply is turned
					// into an empty string and reported as code 2.
					if(result.startsWith("ok:"))	msg.what = 1;
					else	msg.what = 2;
				} catch (Exception e) {
					msg.what = 3;
				}
				zzb_Handler.sendMessage(msg);
			}
		}.start();
	}
	private String makeEntity() {
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		String Msession = settings.getString("Msession", "");
		String user_name = settings.getString("user_name", "");
		String data_string = "&Msession=" + Msession;
		data_string += "&YWY_NAME=" + user_name;
		// The customer code, not the display name, is sent under KH_NAME.
		data_string += "&KH_NAME=" +kh_code;
		data_string += "&CZ=YWY_ZF_JH_XG_UPDATE";

		String MSG="";
		for(int i=0;i<listItem.size();i++){
			int xg_flag=0;
			try{ xg_flag=Integer.parseInt(listItem.get(i).get("xg_flag").toString());}catch(Exception ignored){}
			// Rows with flag 0 are left out, so the server only receives changed rows.
			if(xg_flag<=0) continue;
			String jh_msg=listItem.get(i).get("jh_msg").toString();
			// Line breaks are removed because each changed row must stay on a single line of MSG.
			jh_msg=jh_msg.replaceAll("\n", "").replaceAll("\r", "");

			// Each line is flag, current date, second date and plan text, separated by tabs. For a
			// row moved from date A to date B the line is "4\tA\tB\ttext".
			MSG = MSG + listItem.get(i).get("xg_flag").toString() + "\t";
			MSG = MSG + listItem.get(i).get("RQ_D").toString() + "\t";
			MSG = MSG + listItem.get(i).get("Y_RQ_D").toString() + "\t";
			MSG = MSG + jh_msg+"\n";
		}
		data_string += "&MSG=" + MSG;

		return data_string;
	}

	//覆写键盘按下方法，用户点击返回按钮的触发事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Leaving goes through quit so that unsent changes get a confirmation dialog.
			quit();
		}
		return false;
	}

	//退出
	public void quit() {
		int xg_flag=0;
		if(listItem!=null)
			for(int i=0;i<listItem.size();i++){
				try{ xg_flag = xg_flag+ Integer.parseInt(listItem.get(i).get("xg_flag").toString());}catch(Exception ignored){}
				if(xg_flag>0) break;
			}
		// If any row is changed, the user must confirm, because leaving drops the changes;
		// otherwise the screen closes at once.
		if(xg_flag>0) {
			new AlertDialog.Builder(list_ywy_zf_jh_kh_xg_Activity.this)
				.setTitle("确定退出？")
				.setMessage("必须《提交》才能生效。\n选择 《是》 将取消改变。")
				.setPositiveButton("是", (dialog, whichButton) -> { finish(); })
				.setNegativeButton("否", (dialog, whichButton) -> { })
				.create().show();
		} else {
			finish();
		}
	}

	private void get_addItem() {
		setProgressBarIndeterminateVisibility(true);

		new Thread() {
			@Override
			public void run() {
				String zzb_url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp";
				// All parameters go in the query string and the POST body is empty; ZT is sent
				// blank.
				String url = zzb_url+"?Msession="+Msession+"&CZ=LIST_YWY_ZF_JH_KH&YWY_NAME="+ywy_name
						+"&KH_NAME="+kh_code+"&ZT=";
				Message msg = new Message();
				try {
					result = config.httpPOST(url, "");
					// Code 8 sends the reply to addItem, which parses it on the handler's thread.
					if(result.startsWith("ok:"))	{ msg.what = 8;}
					else { msg.what=2;}
				} catch (Exception e) {
					msg.what = 3;
				}
				zzb_Handler.sendMessage(msg);
			}
		}.start();
	}

	private void deleteItem(){
		// Rows are removed one at a time from the end, and the adapter is notified after each
		// removal, until the list is empty.
		int size= listItem.size();
		while(size>0) {
			listItem.remove(size-1);
			listItemAdapter.notifyDataSetChanged();
			size= listItem.size();
		}
	}
	private void addItem(){
		// Clears the previous rows first, so a reload or the empty-list case in onActivityResult
		// starts from nothing.
		if(listItem!=null) deleteItem();

		// 出错时提示所到的步骤
		int step=0;
		try {

			// A reply that does not start with "ok:" is shown as a toast and no rows are parsed.
			if (!result.startsWith("ok:")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}
			else{
				StringTokenizer fenxi = new StringTokenizer(result, "\n");
				String data = "";
				list = findViewById(R.id.ListView01);
				listItem = new ArrayList<>();

				String ZT="";
				String RQ_D="";
				String KH_NAME="";
				int zhou_i=0;
				String zhou="";
				int items=0;
				String jh_msg="";
				String sp_msg="";
				while (fenxi.hasMoreTokens()) {
					HashMap<String, Object> map;

					data = fenxi.nextToken();
					// Lines shorter than 10 characters are skipped, such as a bare "ok:" header
					// line.
					if(data.length()<10) continue;
					ZT=get_zd(data,"ZT");
					RQ_D=get_zd(data,"ZF_D");
					KH_NAME=get_zd(data,"KH_JIANCHENG");
					jh_msg=get_zd(data,"JH_MSG");
					sp_msg=get_zd(data,"SP_MSG");

					zhou=get_zd(data,"ZHOU");
					try{
						zhou_i=Integer.parseInt(zhou);
						// Values 0 to 6 pick a character from the seven-character weekday string.
						// Values of 7 or more, and values that cannot be parsed, fall back to 0.
						if(zhou_i>=7) zhou_i=0;
					}
					catch(Exception e){ zhou_i=0; }

					step=1;
					items++;
					// 生成一个Map(用来存放一个列表项的各个信息项)的ArrayList
					map = new HashMap<>();
					map.put("RQ_D", RQ_D);
					// Y_RQ_D starts equal to RQ_D for loaded rows. Edits and deletes clear it, and
					// a date change puts the new date there.
					map.put("Y_RQ_D", RQ_D);
					map.put("Title", items+" - "+RQ_D+"          周"+"日一二三四五六".substring(zhou_i,zhou_i+1));
					map.put("WDMC", WDMC);
					map.put("jh_title", "计划：");
					map.put("kh_name", KH_NAME);
					map.put("jh_msg", jh_msg);
					map.put("msg2", "状态："+ZT);
					map.put("msg3", "审批："+sp_msg);
					map.put("ZT", ZT);
					// Every loaded row starts unchanged.
					map.put("xg_flag", "0");

					listItem.add(map);
				}
				if(items<=0) {
					Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_LONG).show();
				} else {
					// The title is replaced with the count of loaded visits, e.g. 5 rows give "...
					// - 5 次走访".
					this.setTitle("调整未执行计划 - "+items+" 次走访");
				}
			}

			// step records how far the build got, so the error toast shows the stage where the
			// failure happened.
			step=2;
			// 生成待处理列表的列表项
			listItemAdapter = new SimpleAdapter(this,
					listItem,
					R.layout.listview_zf_jh_xg_item,
					// 与ArrayList中的键对应
					new String[] {"Title","WDMC","jh_title","kh_name","jh_msg","msg2","msg3"},
					// 与layout中指定组件的id对应
					new int[] {R.id.title,R.id.wdmc,R.id.jh_title,R.id.kh_name,R.id.jh_msg,R.id.msg2,R.id.msg3}
			);

			step=3;
			// 添加及设置ListView对应的Adapter
			list.setAdapter(listItemAdapter);
			// 为ListView设置监听器
			list.setOnItemClickListener(new ListView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> listView, View v, int position, long id){
					Intent intent = new Intent();
					intent.setClass(list_ywy_zf_jh_kh_xg_Activity.this,Add_and_Edit_zf_jh_Activity.class);
					intent.putExtra("CZ", "Edit_ZFJH");
					intent.putExtra("position", position + "");
					intent.putExtra("kh_name", kh_name);
					// Flag "1" together with the row index tells the editor it is changing an
					// existing row, and the row's date and texts are passed in.
					intent.putExtra("flag", "1");
					intent.putExtra("RQ_D", (String) listItem.get(position).get("RQ_D"));
					intent.putExtra("jh_msg", (String) listItem.get(position).get("jh_msg"));
					intent.putExtra("sp_msg", (String) listItem.get(position).get("msg3"));
					startActivityForResult(intent, 1);

				}
			});
		}
		catch(Exception e){
			Toast.makeText(getApplicationContext(), step+"出现网络问题"+e, Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), step+"出现网络问题"+e, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//requestCode：发出请求标识，目前是1。
		//resultCode：目标模块处理完请求后返回的标识，目前是OK。
		//data：为目标模块处理后的结果数据。
		if(resultCode == RESULT_OK) {
			// 列表未加载成功时，先建立空列表
			if(listItem==null) { result="ok:"; addItem(); }

			// 得到新Activity 关闭后返回的数据
			String position=data.getStringExtra("position");
			// When the list never loaded, addItem runs first with result "ok:". That produces no
			// rows and an empty list with its adapter, so the code below has a list to work on.
			String CZ_value=data.getStringExtra("CZ");
			String RQ_D=data.getStringExtra("RQ_D");
			String jh_msg=data.getStringExtra("jh_msg");
			int position_int=-1;
			// A missing or non-numeric position stays -1, the same as a new entry.
			try{position_int=Integer.parseInt(position);}catch(Exception e){}
			int is_he_ji_hua=-1;
			// Looks for a row whose current date equals the returned date. The first match wins.
			for(int i=0;i<listItem.size();i++){
				if(listItem.get(i).get("RQ_D").toString().equals(RQ_D)){
					is_he_ji_hua=i;
					break;
				}
			}
			// 新增 (position -1) of a day that is already in the list: that day's row is the one changed
			if(is_he_ji_hua>=0 && position_int<0) position_int=is_he_ji_hua;
			//如果合计划了
			if(is_he_ji_hua>=0) {
				// With a date match, the row at position_int is rewritten. That is the matched row
				// when position was -1; otherwise it is the row the editor was opened on. DEL
				// marks it 3, and anything else marks it 2 with the new text.
				if(CZ_value.equals("DEL")) {
					HashMap<String, Object> map = new HashMap<>();
					map.put("RQ_D", listItem.get(position_int).get("RQ_D"));
					map.put("Y_RQ_D", "");
					map.put("Title", "删除 - " + listItem.get(position_int).get("RQ_D"));
					map.put("WDMC", WDMC);
					map.put("jh_title", "计划：");
					map.put("kh_name", kh_name);
					map.put("jh_msg", jh_msg);
					map.put("msg2", "状态：删除");
					map.put("msg3", listItem.get(position_int).get("msg3"));
					map.put("ZT", listItem.get(position_int).get("ZT"));
					map.put("xg_flag", "3");

					// Removing and then inserting at the same index swaps in the new map without
					// moving the row.
					listItem.remove(position_int);
					listItemAdapter.notifyDataSetChanged();

					listItem.add(position_int, map);
					listItemAdapter.notifyDataSetChanged();
				}
				else {
					HashMap<String, Object> map = new HashMap<>();
					map.put("RQ_D", listItem.get(position_int).get("RQ_D"));
					map.put("Y_RQ_D", "");
					map.put("Title", "修改计划内容 - " + listItem.get(position_int).get("RQ_D"));
					map.put("WDMC", WDMC);
					map.put("jh_title", "计划：");
					map.put("kh_name", kh_name);
					map.put("jh_msg", jh_msg);
					map.put("msg2", "状态：修改");
					map.put("msg3", listItem.get(position_int).get("msg3"));
					map.put("ZT", listItem.get(position_int).get("ZT"));
					map.put("xg_flag", "2");

					listItem.remove(position_int);
					listItemAdapter.notifyDataSetChanged();

					listItem.add(position_int, map);
					listItemAdapter.notifyDataSetChanged();
				}
			}
			//新增计划
			else if(is_he_ji_hua<0 && position_int==-1){
				// No row has this date and the editor was opened for a new entry, so a row with
				// flag 1 is appended at the end.
				HashMap<String, Object> map = new HashMap<>();
				map.put("RQ_D", RQ_D);
				map.put("Y_RQ_D", "");
				map.put("Title", "新增 - "+RQ_D);
				map.put("WDMC", WDMC);
				map.put("jh_title", "计划：");
				map.put("kh_name", kh_name);
				map.put("jh_msg", jh_msg);
				map.put("msg2", "状态：");
				map.put("msg3", "");
				map.put("ZT", "1");
				map.put("xg_flag", "1");

				listItem.add(map);
				listItemAdapter.notifyDataSetChanged();
			}
			//合为新日期了
			else{
				// The remaining case is an existing row given a date no row has. RQ_D keeps the
				// old date, Y_RQ_D takes the new one, and the flag is 4. For example, row 2 moved
				// from date A to date B gets the title "A - 改期为 - B".
				String old_RQ_D=listItem.get(position_int).get("RQ_D").toString();
				HashMap<String, Object> map = new HashMap<>();
				map.put("RQ_D", listItem.get(position_int).get("RQ_D"));
				map.put("Y_RQ_D", RQ_D);
				map.put("Title", old_RQ_D+" - 改期为 - "+RQ_D);
				map.put("WDMC", WDMC);
				map.put("jh_title", "计划：");
				map.put("kh_name", kh_name);
				map.put("jh_msg", jh_msg);
				map.put("msg2", "状态：修改");
				map.put("msg3", listItem.get(position_int).get("msg3"));
				map.put("ZT", listItem.get(position_int).get("ZT"));
				map.put("xg_flag", "4");
				listItem.remove(position_int);
				listItemAdapter.notifyDataSetChanged();

				listItem.add(position_int, map);
				listItemAdapter.notifyDataSetChanged();
			}
		}
	}

	public void showAlert(String message) 
	{
		// Not cancelable, so the message stays until the button is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setPositiveButton(
				"确定",
				(dialog, id) -> { });
		AlertDialog alert = builder.create();
		alert.show();
	}
	//获取相应key和value
	public String get_zd(String data,String key){
		// Finds "&key=" in a line and returns what follows it, up to the next '&' or the end of
		// the line; an absent key returns null. Example: in "&A=x&B=y", key B is found at index 4
		// and reading starts at 4+1+2=7, giving "y"; key A gives "x&B=y" cut at the '&' to "x".
		int n1=-1;
		n1=data.indexOf("&"+key+"=");
		if(n1<0) return null;
		String val=data.substring(n1+key.length()+1+1);
		int n2=val.indexOf("&");
		if(n2>=0) return val.substring(0,n2);
		// Only a value at the end of the line is trimmed; values cut at '&' keep any surrounding
		// spaces.
		return val.trim();
	}
}
