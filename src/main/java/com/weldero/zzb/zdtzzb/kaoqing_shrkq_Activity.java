/*
 * An Android screen for reviewing one person's attendance for one day. onCreate reads the day's
 * figures from the launching Intent and builds the result list from the "KQJG" preference string,
 * plus a fixed "_O" entry. The spinner listener then checks each later pick against that entry's
 * thresholds. On save, the score, reward/penalty points and work duration are validated, and a
 * background thread posts them to the server. That thread hands a code to zzb_Handler on the main
 * thread: code 4 returns the chosen values to the caller through setResult and closes the screen,
 * while other codes show the server reply or err_msg. The click handlers, the worker thread and
 * the handler share fields, so the save click sets every value it sends before starting the
 * thread.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class kaoqing_shrkq_Activity extends Activity 
{
	int xx=0;
	
	
	
	
	/**
	 * Built in onCreate, so it runs on the main thread. Each what code picks which shared field is
	 * displayed, and every code ends by hiding the progress spinner.
	 */
	private  Handler zzb_Handler;
	 /**
	  * Record id taken from the Intent. After a successful save it is replaced by the text
	  * following "&ROWID=" in the server reply, then sent back in the result Intent.
	  */
	 String ROWID="";
	String qiandao_beizhu="";
	private EditText JXPF, SF_FEN,QD_MSG,E_SB_TIME;
	private String NAME,SP_SX;
	private String ywy_name_s;
	/**
	 * qd_type holds the result code accepted by the spinner listener and stays empty until a
	 * choice passes its checks. qd_type_msg is the label of the most recent choice, accepted or
	 * not.
	 */
	private String qd_type,qd_type_msg,SH_JIEGUO,position;
	private Spinner sp_KQJG;
	private String RQ,KQ_JF,SH_JIEGUO_STR,SB_TIME,BF_TIME_sm,BF_TIME_LEN;
	private String sp_jxf_msg;
	String sb_time,sf_fen;
	private RadioButton radio;
	
	private TextView BF_TIME;
	Button btnBFTIME;
	
	/**
	 * Parallel to sp_kq_value. Index 0 is the empty code for 未审批, followed by one entry per
	 * listItem_kqjg row in order, so a spinner position maps straight to a code. Both arrays are
	 * static and are rebuilt in each onCreate.
	 */
	private static String[] sp_kq_arr;//数据(数据库值)
	private static String[] sp_jxf_arr={
		"0","1","2","3","4","5","6","7","8","9","10"
	};
	
	private static String[] sp_kq_value;//列表(文字)
	private static String[] sp_jxf_value=
	{
			"0分","1分","2分","3分","4分","5分","6分","7分","8分","9分","10分",
	};
	
	
	
	/**
	 * Holds one map per parsed result, with keys kq_code, kq_msg, SB_TIME, XB_TIME, DWD_SL,
	 * SB_TIME_LEN and QS_SB_TIME_LEN. The last entry is always the appended "_O" row.
	 */
	private ArrayList<HashMap<String, Object>> listItem_kqjg = null;
	/**
	 * result is written by get_sb_time's thread and read by handler codes 1 and 6. result2 comes
	 * from the save thread and is shown by codes 2 and 9. err_msg is shown by codes 3 and 7.
	 */
	String err_msg="", result="",result2="",Msession="";
	private String     jx_fenshu;

	
	String SP_FLAG="";
	String view_GUIJI="";
	/**
	 * Day figures parsed from Intent strings. time_start, time_end and TIME_LEN are printed as
	 * hours and minutes using /60 and %60.
	 */
	int dwd_sl=0, time_start=0,time_end=0,TIME_LEN=0,qs_dwd_sc=0;
	String dw_yc_time="";
	/**
	 * Stays 0 until the first onItemSelected call gets past its checks. While it is 0, that
	 * listener skips the "_O" refusal and every threshold rule.
	 */
	int flag=0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. The progress feature is what
        // setProgressBarIndeterminateVisibility toggles around each request.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kaoqing_shxj_activity);
        config.err_program="kaoqing_shrkq_Activity.java";
        
        // Pads the content view by the system bar insets, so the layout is not drawn under the
        // status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
       
        
        Button Title_left = (Button) findViewById(R.id.title_left);
		Title_left.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)  
			{
                finish();

			}// onClick

		}); 

		Button Title_center = (Button) findViewById(R.id.title_center);
		Title_center.setText("选择人");

		Button Title_right = (Button) findViewById(R.id.title_right);
		Title_right.setVisibility(View.GONE);
		
		zzb_Handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				// Drops the first three characters of result, which are the "ok:" prefix the
				// worker already checked.
				if (msg.what ==1) {//更新上班时间文本框
					E_SB_TIME.setText(result.substring(3));
				}
				else if (msg.what == 2) {
					// An exception while building or showing the dialog is swallowed, so it cannot
					// escape the handler.
					try { showAlert(result2);} catch (Exception e) {}
				}
				else if (msg.what == 3) {
					try { showAlert(err_msg);} catch (Exception e) {}
				}
				else if (msg.what == 9) {
					try { showAlert("---9999"+result2);} catch (Exception e) {}
				}else if (msg.what == 6) {
					Toast.makeText(	getApplicationContext(), "上班时长--"+result, Toast.LENGTH_LONG).show();
				}
				else if (msg.what == 7) {
					Toast.makeText(	getApplicationContext(), "上班时长--"+err_msg, Toast.LENGTH_LONG).show();
				}
				else if (msg.what ==4) {
					// Code 4 is the only path that returns data. SH_JIEGUO_STR carries the
					// accepted code and qd_type_msg its label, along with the values validated by
					// the save click.
					Toast.makeText(	getApplicationContext(), "正确审核", Toast.LENGTH_LONG).show();
					
					Intent intent = new Intent(); 
					intent.putExtra("CZ", "KQSP");
					intent.putExtra("qd_msg", qiandao_beizhu);
					intent.putExtra("qd_type_msg",qd_type_msg);//显示在界面上的文字
					intent.putExtra("SH_JIEGUO_STR",qd_type);//保存在数据表中
					intent.putExtra("SB_TIME",sb_time);
					intent.putExtra("sp_jxf_msg",jx_fenshu);
					intent.putExtra("sp_sf_fen",sf_fen);

					intent.putExtra("position", position);
					intent.putExtra("ROWID", ROWID);
					setResult(RESULT_OK, intent); 
					finish( );
				}
				
				// Runs for every code, so the spinner started before each request is always turned
				// off.
				setProgressBarIndeterminateVisibility(false);
				return true;
			}
			
		});//zzb_Handler
		
		ywy_name_s=getIntent().getStringExtra("name_s");
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

		// Defaults to empty. Only the value "1" disables the track button further down.
		view_GUIJI=getIntent().getStringExtra("view_GUIJI");if (view_GUIJI==null) view_GUIJI="";

		// These extras must be present and numeric. Integer.parseInt throws on null or non-digit
		// text, and onCreate does not catch it.
		dwd_sl=Integer.parseInt(getIntent().getStringExtra("dwd_sl"));
		time_start=Integer.parseInt(getIntent().getStringExtra("time_start"));
		time_end=Integer.parseInt(getIntent().getStringExtra("time_end"));
		TIME_LEN=Integer.parseInt(getIntent().getStringExtra("TIME_LEN"));
		qs_dwd_sc=Integer.parseInt(getIntent().getStringExtra("qs_dwd_sc"));
		dw_yc_time=getIntent().getStringExtra("dw_yc_time");
		
		ROWID = getIntent().getStringExtra("ROWID");
		position = getIntent().getStringExtra("position");
		RQ = getIntent().getStringExtra("RQ");
		NAME = getIntent().getStringExtra("NAME");
		SP_SX = getIntent().getStringExtra("SP_SX");
		KQ_JF = getIntent().getStringExtra("KQ_JF");
	
		
		SH_JIEGUO = getIntent().getStringExtra("SH_JIEGUO");//保存在数据表中的数据(只是字段)
		// This assignment replaces the value read just before. Both SH_JIEGUO and SH_JIEGUO_STR
		// end up holding the "SH_JIEGUO_STR" extra, which is matched against the result codes
		// below.
		SH_JIEGUO=SH_JIEGUO_STR=getIntent().getStringExtra("SH_JIEGUO_STR");
		
		SB_TIME=getIntent().getStringExtra("SB_TIME");
		BF_TIME_sm=getIntent().getStringExtra("BF_TIME_sm");
		
		SP_FLAG=getIntent().getStringExtra("SP_FLAG");
		
		BF_TIME_LEN=getIntent().getStringExtra("BF_TIME_LEN");
		
		// When the text is non-empty, the hint and a button labelled BF_TIME_LEN are shown. The
		// button copies BF_TIME_LEN into the duration field. The listener touches E_SB_TIME only
		// on click, after onCreate has assigned it.
		if (BF_TIME_sm.length()>0) {
			BF_TIME=((TextView)findViewById(R.id.BF_TIME));
			BF_TIME.setText(BF_TIME_sm);
			BF_TIME.setVisibility(View.VISIBLE);

			btnBFTIME=(Button)findViewById(R.id.btnBFTIME);
			btnBFTIME.setText(BF_TIME_LEN);
			btnBFTIME.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					E_SB_TIME.setText(BF_TIME_LEN);
				}
			});//btnBFTIME.setOnClickListener
		}
		
		
		
		E_SB_TIME=(EditText)findViewById(R.id.SB_TIME);
		if(SB_TIME==null){Toast.makeText(	getApplicationContext(), "SB_TIME==null", Toast.LENGTH_LONG).show();SB_TIME="";};
		// Shows TIME_LEN minutes as h:m without zero padding. For example, 485 gives 485/60=8 and
		// 485%60=5, so the field reads "8:5", a form the save click accepts.
		E_SB_TIME.setText(""+(TIME_LEN/60)+":"+(TIME_LEN%60));
		
		Title_center.setText("审考勤"+"（满分"+KQ_JF+"/日）");
		
		TextView name_s_EDITTEXT= (TextView) findViewById(R.id.name_s);
		name_s_EDITTEXT.setText(ywy_name_s); 
		
		
		//--------------------------------------------
		listItem_kqjg = new ArrayList<HashMap<String, Object>>();
        getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        
        SharedPreferences xjd_lb2 = getApplicationContext().getSharedPreferences("xjd_lb", MODE_MULTI_PROCESS);
        // Records are separated by ",^", and each record is a comma list of code, label, start,
        // end, point count, duration and the seventh threshold. An empty or missing value leaves
        // only the "_O" entry.
        String a_sql = xjd_lb2.getString("KQJG", "");//考勤结果
        
        // Each pass cuts one record off the front of a_sql. The last record has no separator, so
        // a_sql is emptied and the loop ends.
        while(a_sql.length()>0) 
		{ 
						 
			String record="";
			int y1=a_sql.indexOf(",^");
			if (y1>=0) 
			{
				record = a_sql.substring(0,y1);
				a_sql= a_sql.substring(y1+2);
		    }else {record = a_sql;a_sql="";};
		     	
		    // Records of one character or fewer are dropped.
		    if (record.length()>1) 
		    {
		    	//00,(不考勤无需上班签到),(无需考勤无需上班签到),0,0,0,0,^01,
		    	
		    	String kq_code=record,kq_msg=record,sb_time="",xb_time="",dwd_sl="",sb_time_len="",qs_sb_time="";
		    	// Fields are cut off the front one comma at a time. Once the record runs out, the
		    	// remaining fields keep their empty initial values. A field with no comma after it
		    	// takes the rest of the record.
		    	int x1=record.indexOf(",");
		    	if (x1>=0) {kq_code = record.substring(0,x1);record=record.substring(x1+1);}else {kq_code=record;record="";};
		    	
		    	x1=record.indexOf(",");
		    	if (x1>=0) {kq_msg = record.substring(0,x1);record=record.substring(x1+1);}else {kq_msg=record;record="";};
		    	
		    	x1=record.indexOf(",");//上班时间
		    	if (x1>=0) {sb_time = record.substring(0,x1);record=record.substring(x1+1);}else {sb_time=record;record="";};

		    	x1=record.indexOf(",");//下班时间
		    	if (x1>=0) {xb_time = record.substring(0,x1);record=record.substring(x1+1);}else {xb_time=record;record="";};

		    	x1=record.indexOf(",");//定位点数量
		    	if (x1>=0) {dwd_sl = record.substring(0,x1);record=record.substring(x1+1);}else {dwd_sl=record;record="";};	
		    	
		    	x1=record.indexOf(",");//上班时长
		    	if (x1>=0) {sb_time_len = record.substring(0,x1);record=record.substring(x1+1);}else {sb_time_len=record;record="";};

		    	x1=record.indexOf(",");//期上时长
		    	if (x1>=0) {qs_sb_time = record.substring(0,x1);record=record.substring(x1+1);}else {qs_sb_time=record;record="";};
		    		    	
		    	HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("kq_code",kq_code);
				// The label shown in the spinner is the code, a tab, then the text.
				map.put("kq_msg",kq_code +"\t"+kq_msg);
				map.put("SB_TIME",sb_time);
				map.put("XB_TIME",xb_time);
				map.put("DWD_SL",dwd_sl);
				map.put("SB_TIME_LEN",sb_time_len);
				map.put("QS_SB_TIME_LEN",qs_sb_time);
				
				listItem_kqjg.add(map);
		    }
		}//while
		 
		 
		 // Always appended last, with empty thresholds. It can be shown and preselected, but it is
		 // refused as a manual choice.
		 HashMap<String, Object> map = new HashMap<String, Object>();
		 map.put("kq_code", "_O");
		 map.put("kq_msg", "_O\t轨迹异常");
		 map.put("SB_TIME", ""); 
		 map.put("XB_TIME", ""); 
		 map.put("DWD_SL", ""); 
		 map.put("SB_TIME_LEN", ""); 
		 map.put("QS_SB_TIME_LEN", ""); 
		 
		 listItem_kqjg.add(map);
		 
		 
		 // Both arrays are one slot longer than the list, to hold the leading 未审批 entry.
		 sp_kq_arr=new String[listItem_kqjg.size()+1];
		 sp_kq_value=new String[listItem_kqjg.size()+1];

		sp_kq_arr[0] = "";
		sp_kq_value[0] = "未审批";
		for (int i=1; i<=listItem_kqjg.size(); i++) {
			sp_kq_arr[i] = listItem_kqjg.get(i-1).get("kq_code").toString();
			sp_kq_value[i] = listItem_kqjg.get(i-1).get("kq_msg").toString();
		}
	
		// Searches for the position whose code equals SH_JIEGUO. For example, with codes 00, 01
		// and _O the array is ["",00,01,_O], so "01" gives 2. With no match the index runs to the
		// length and is reset to 0. An empty SH_JIEGUO_STR also forces 0.
		int sp_index=0;
		while(sp_index<sp_kq_value.length){if (SH_JIEGUO.equals(sp_kq_arr[sp_index].toString())) break;sp_index++;}//while
		
		sp_index=sp_index>=sp_kq_value.length?0:sp_index;
		sp_index=SH_JIEGUO_STR.length()>0?sp_index:0;
		
		sp_KQJG=(Spinner)findViewById(R.id.KQJG);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item ,sp_kq_value);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    sp_KQJG.setAdapter(adapter);
	    sp_KQJG.setSelection(sp_index);
		sp_KQJG.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener()
			{
				// setSelection during onCreate also triggers this callback. flag is still 0 then,
				// so the preselected result skips the "_O" block and the threshold checks. Only
				// later user choices are checked. A refused choice leaves qd_type empty, so 保存 asks
				// for a result instead of sending it.
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
				{
					// The parameter position is the spinner index and shadows the field of the
					// same name.
					String kq_code = sp_kq_arr[position];
					qd_type = "";
					qd_type_msg = sp_kq_value[position];

					if (kq_code==null) kq_code="";
					
					if (kq_code.equals("_O")&flag>0) {
						showAlert("不能审批成："+qd_type_msg+"，该结果是由系统自动判定的，人工审批请选择其他结果。\n\n"
								+ "启用自动考勤功能后，系统每日凌晨自动检查前一日的轨迹，凡是上下班打卡时间不对，以及上班"
								+ "期间严重缺少定位的情况，都自动审批成《_O轨迹异常》。自动考勤由系统管理员登录电脑，在"
								+ "考勤管理-参数设置中启动。");
						return;
					 }
					
					
					//取考勤参数设置-----------------------
					SharedPreferences xjd_lb2 = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
			        // user_lb is read on every selection, so the current value in SETTING_PREF
			        // decides between warning only and refusing.
			        String user_lb2 = xjd_lb2.getString("user_lb", "");//登录用户类别(A-管理员)
					
					// The bound size()-1 leaves out the appended "_O" entry, whose thresholds are
					// empty strings.
					for(int x=0;x<listItem_kqjg.size()-1;x++) 
					{ 
						if(kq_code.equals(listItem_kqjg.get(x).get("kq_code").toString())&flag>0)
						{
							// User type "A" is only warned, and break stops at the first failed
							// rule. Other users get a return, so neither qd_type nor flag is set
							// by that call.
							if (user_lb2.equals("A")) //系统管理员只提醒，不受约束
							{
								// A threshold of 0 turns its rule off. This rule fails when the
								// required start is earlier than time_start. For example, SB_TIME
								// 540 with time_start 545 fails, and the message reads 9:5 later
								// than 9:0.
								if ((Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME").toString())>0) //上班时间
										&(Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME").toString())<time_start))
								{
									showAlert("系统管理员不受约束，请继续往下操作。本消息只是提醒：\n\n不能审批成"+qd_type_msg+"，因为上班时间"+(int)Math.floor(time_start/60)+":"+(time_start%60)+"晚于要求的"+(Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME").toString())/60)+":"+(Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME").toString())%60)+"。系统管理员登录电脑，在《考勤管理-系统管理员功能-考勤结果设置》功能中修改此参数。");
									break;
								}
								
								// Fails when the required end is later than time_end. For example,
								// XB_TIME 1080 with time_end 1070 fails, and the message shows
								// 17:50 against 18:0.
								if ((Integer.parseInt(listItem_kqjg.get(x).get("XB_TIME").toString())>0) //下班时间
										&(Integer.parseInt(listItem_kqjg.get(x).get("XB_TIME").toString())>time_end))
								{
									showAlert("系统管理员不受约束，请继续往下操作。本消息只是提醒：\n\n不能审批成"+qd_type_msg+"，因为下班时间"+(int)Math.floor(time_end/60)+":"+(time_end%60)+"早于要求的"+(Integer.parseInt(listItem_kqjg.get(x).get("XB_TIME").toString())/60)+":"+(Integer.parseInt(listItem_kqjg.get(x).get("XB_TIME").toString())%60)+"。系统管理员登录电脑，在《考勤管理-系统管理员功能-考勤结果设置》功能中修改此参数。");
									break;
								}
								
								// Fails when the required number of location points exceeds
								// dwd_sl. For example, a threshold of 20 with 15 points fails.
								if ((Integer.parseInt(listItem_kqjg.get(x).get("DWD_SL").toString())>0) //定位点数量
										&(Integer.parseInt(listItem_kqjg.get(x).get("DWD_SL").toString())>dwd_sl))
								{
									showAlert("系统管理员不受约束，请继续往下操作。本消息只是提醒：\n\n不能审批成"+qd_type_msg+"，因为定位点数量为"+dwd_sl+"少于要求的"+listItem_kqjg.get(x).get("DWD_SL").toString()+"个点。系统管理员登录电脑，在《考勤管理-系统管理员功能-考勤结果设置》功能中修改此参数。");
									break;
								}
								
								// Fails when the required minutes exceed TIME_LEN. For example, a
								// threshold of 480 with 470 worked minutes fails.
								if ((Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME_LEN").toString())>0) //上班时长
										&(Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME_LEN").toString())>TIME_LEN))
								{
									showAlert("系统管理员不受约束，请继续往下操作。本消息只是提醒：\n\n不能审批成"+qd_type_msg+"，因为上班时长为"+TIME_LEN+"分钟，少于要求的"+listItem_kqjg.get(x).get("SB_TIME_LEN").toString()+"分钟。系统管理员登录电脑，在《考勤管理-系统管理员功能-考勤结果设置》功能中修改此参数。");
									break;
								}
								
								
								// Fails when qs_dwd_sc exceeds the allowed minutes without a
								// location point. For example, a threshold of 30 with 45 fails.
								if ((Integer.parseInt(listItem_kqjg.get(x).get("QS_SB_TIME_LEN").toString())>0) //期上时长
										&(Integer.parseInt(listItem_kqjg.get(x).get("QS_SB_TIME_LEN").toString()) < qs_dwd_sc))
								{
									showAlert("系统管理员不受约束，请继续往下操作。本消息只是提醒：\n\n不能审批成"+qd_type_msg+"，因为"+dw_yc_time+"期间有"+qs_dwd_sc+"分钟，没有定位点或定位失败。系统管理员登录电脑，在《考勤管理-系统管理员功能-考勤结果设置》功能中修改此参数。");
									break;
								}
								

							}else {
								// Runs the same five rules in the same order as the admin branch,
								// with the same meaning for each threshold.
								if ((Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME").toString())>0) //上班时间
										&(Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME").toString())<time_start))
								{
									showAlert("不能审批成"+qd_type_msg+"，因为上班时间"+(int)Math.floor(time_start/60)+":"+(time_start%60)+"晚于要求的"+(Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME").toString())/60)+":"+(Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME").toString())%60)+"。特殊情况，由系统管理员审批，不受此约束。系统管理员登录电脑，在《考勤管理-系统管理员功能-考勤结果设置》功能中修改此参数。");
									return;
								}
								
								if ((Integer.parseInt(listItem_kqjg.get(x).get("XB_TIME").toString())>0) //下班时间
										&(Integer.parseInt(listItem_kqjg.get(x).get("XB_TIME").toString())>time_end))
								{
									showAlert("不能审批成"+qd_type_msg+"，因为下班时间"+(int)Math.floor(time_end/60)+":"+(time_end%60)+"早于要求的"+(Integer.parseInt(listItem_kqjg.get(x).get("XB_TIME").toString())/60)+":"+(Integer.parseInt(listItem_kqjg.get(x).get("XB_TIME").toString())%60)+"。特殊情况，由系统管理员审批，不受此约束。系统管理员登录电脑，在《考勤管理-系统管理员功能-考勤结果设置》功能中修改此参数。");
									return;
								}
								
								if ((Integer.parseInt(listItem_kqjg.get(x).get("DWD_SL").toString())>0) //定位点数量
										&(Integer.parseInt(listItem_kqjg.get(x).get("DWD_SL").toString())>dwd_sl))
								{
									showAlert("不能审批成"+qd_type_msg+"，因为定位点数量为"+dwd_sl+"少于要求的"+listItem_kqjg.get(x).get("DWD_SL").toString()+"个点。特殊情况，由系统管理员审批，不受此约束。系统管理员登录电脑，在《考勤管理-系统管理员功能-考勤结果设置》功能中修改此参数。");
									return;
								}
								
								if ((Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME_LEN").toString())>0) //上班时长
										&(Integer.parseInt(listItem_kqjg.get(x).get("SB_TIME_LEN").toString())>TIME_LEN))
								{
									showAlert("不能审批成"+qd_type_msg+"，因为上班时长为"+TIME_LEN+"分钟，少于要求的"+listItem_kqjg.get(x).get("SB_TIME_LEN").toString()+"分钟。特殊情况，由系统管理员审批，不受此约束。系统管理员登录电脑，在《考勤管理-系统管理员功能-考勤结果设置》功能中修改此参数。");
									return;
								}
								
								
								if ((Integer.parseInt(listItem_kqjg.get(x).get("QS_SB_TIME_LEN").toString())>0) //期上时长
										&(Integer.parseInt(listItem_kqjg.get(x).get("QS_SB_TIME_LEN").toString()) < qs_dwd_sc))
								{
									showAlert("不能审批成"+qd_type_msg+"，因为"+dw_yc_time+"期间有"+qs_dwd_sc+"分钟，没有定位点或定位失败。特殊情况，由系统管理员审批，不受此约束。系统管理员登录电脑，在《考勤管理-系统管理员功能-考勤结果设置》功能中修改此参数。");
									return;
								}
							}//判断是否系统管理员
							
						}
					}
					// Reached when no rule refused the choice, which includes the preselection
					// made in onCreate. Setting flag turns checking on for every later choice.
					qd_type = kq_code;
					flag=1;
					//-------------------------------------
			    }//onItemSelected
			


			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		});

		//-------------------------------------------------
		
		JXPF = (EditText) findViewById(R.id.JXPF);
		// The BR_MYD and SF_FEN extras prefill the score and reward/penalty fields.
		JXPF.setText(getIntent().getStringExtra("BR_MYD"));

		SF_FEN = (EditText) findViewById(R.id.SF_FEN);
		SF_FEN.setText(getIntent().getStringExtra("SF_FEN"));
		
		String SH_MSG = getIntent().getStringExtra("SH_MSG");
		// For an automatic "_O" result, the server note goes to the zdkq_str label and the
		// editable remark starts empty.
		if ("_O".equals(SH_JIEGUO)) {
			((TextView)findViewById(R.id.zdkq_str)).setText("(自动判定)"+getIntent().getStringExtra("SH_MSG"));
			SH_MSG="";
		}
		
		QD_MSG=(EditText) findViewById(R.id.qiandao_beizhu);
		QD_MSG.setText(SH_MSG);
		
		
		Button btnOk = (Button) findViewById(R.id.btnOk);
		
		// A null SP_SX counts as "0". When SP_FLAG is "0", the button is disabled and only labels
		// the record's state. Otherwise, SP_SX "0" disables it, and an unreviewed record with
		// SP_SX "1" shows 保存. A reviewed record with SP_SX "1" matches no branch and keeps the
		// layout's label, still enabled.
		SP_SX=SP_SX==null?"0":SP_SX;
		{
			if (SP_FLAG.equals("0")) {//0-不能审批，只能查看
				btnOk.setEnabled(false); 
				
				if (SH_JIEGUO_STR.length()<=0&SP_SX.equals("1")) {btnOk.setText("考勤待审");}
				else if (SH_JIEGUO_STR.length()<=0&SP_SX.equals("0")) {btnOk.setText("过期未审"); }
				else if (SH_JIEGUO_STR.length()>0&SP_SX.equals("0")) {btnOk.setText("只能查看");}
				else if (SH_JIEGUO_STR.length()>0&SP_SX.equals("1")) {btnOk.setText("只能查看");}

			}
			else //1-可以修改审批
			{
				if (SH_JIEGUO_STR.length()<=0&SP_SX.equals("1")) {btnOk.setText("保存");}
				else if (SH_JIEGUO_STR.length()<=0&SP_SX.equals("0")) {btnOk.setEnabled(false); btnOk.setText("过期未审");}
				else if (SH_JIEGUO_STR.length()>0&SP_SX.equals("0")) {btnOk.setEnabled(false); btnOk.setText("审批过期");}
				else if (SH_JIEGUO_STR.length()<=0&SP_SX.equals("1")) {btnOk.setText("保存");}
			}
		}
		
		btnOk.setOnClickListener(new Button.OnClickListener() 
		{

			public void onClick(View v) 
			{
			    // qd_type is empty until the spinner accepts a choice, so this rejects both 未审批
			    // and a refused choice.
			    if (qd_type.length() <= 0) 
			    {
					showAlert("请选择考勤结果");
					return;
				}
			    
			    if (qd_type==null) qd_type="";
				// A preselected "_O" gets past the listener because flag is still 0 during that
				// call. That is why it is refused here.
				if (qd_type.equals("_O"))  
		    	{
					showAlert("不能审批成："+qd_type_msg+"，该结果是由系统自动判定的，人工审批请选择其他结果。\n\n"
							+ "启用自动考勤功能后，系统每日凌晨自动检查前一日的轨迹，凡是上下班打卡时间不对，以及上班"
							+ "期间严重缺少定位的情况，都自动审批成《_O轨迹异常》。自动考勤由系统管理员登录电脑，在"
							+ "考勤管理-参数设置中启动。");
					return;
		    	}
			    
				EditText beizhu = (EditText) findViewById(R.id.qiandao_beizhu);
			    // Newlines are removed from the remark before makeEntity encodes it into the
			    // request body.
			    qiandao_beizhu =beizhu.getText().toString().replaceAll("\n", "");

				SharedPreferences prefs = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				Msession=prefs.getString("Msession", "");
				
				// An empty score counts as 0. The score must lie between 0 and KQ_JF inclusive. A
				// non-numeric score or KQ_JF falls into the catch and shows the same message. For
				// example, KQ_JF "5" with score "7" is refused.
				jx_fenshu = JXPF.getText().toString();
				if(jx_fenshu.length()<=0) jx_fenshu="0";
				try {
					if ((Integer.parseInt(jx_fenshu)<0)|(Integer.parseInt(jx_fenshu)>Integer.parseInt(KQ_JF))) 
						{Toast.makeText(getApplicationContext(), "绩效评分为 0-"+KQ_JF+" 之间的整数", Toast.LENGTH_LONG).show();return;}
				} catch (Exception e) 
				{Toast.makeText(getApplicationContext(), "绩效评分为 0-"+KQ_JF+" 之间的整数", Toast.LENGTH_LONG).show();return;}
				
				// An empty value counts as 0. Any integer is accepted, including negative ones.
				sf_fen = SF_FEN.getText().toString();
				if(sf_fen.length()<=0) sf_fen="0";
				try {Integer.parseInt(sf_fen);} catch (Exception e) 
				{Toast.makeText(getApplicationContext(), "赏罚分必须为整数", Toast.LENGTH_LONG).show();return;}	
				

					
				// The full-width colon is converted to ":", and the text is split at the first
				// colon. Hours from 0 to 24 and minutes from 0 to 60 pass. For example, "8：25"
				// becomes "8:25", while "8:" fails with 分钟错误 because the empty minutes do not
				// parse. The normalised text is what gets sent.
				sb_time=E_SB_TIME.getText().toString();
				sb_time=sb_time.replace("：", ":");
				int s_time=sb_time.indexOf(":");
				if(s_time<0) {Toast.makeText(getApplicationContext(), "上班时长必须为“小时：分钟”，比如：0:0或8:25", Toast.LENGTH_LONG).show();return;}
				try {
					int time_h=Integer.parseInt(sb_time.substring(0,s_time));
					if (time_h>24|time_h<0) {Toast.makeText(getApplicationContext(), "小时错误", Toast.LENGTH_LONG).show();return;}
				} catch (Exception e) {Toast.makeText(getApplicationContext(), "小时错误", Toast.LENGTH_LONG).show(); return;}
				
				try {
					int time_m=Integer.parseInt(sb_time.substring(s_time+1));
					if (time_m>60|time_m<0) {Toast.makeText(getApplicationContext(), "分钟错误", Toast.LENGTH_LONG).show();return;}
				} catch (Exception e) {Toast.makeText(getApplicationContext(), "分钟错误", Toast.LENGTH_LONG).show(); return;}
				

				// Stays visible until zzb_Handler hides it when the reply arrives.
				setProgressBarIndeterminateVisibility(true);

				new Thread() 
				{
					public void run() 
					{
						
						// Score, points and duration go into the query string as they stand. The
						// other values travel in the body built by makeEntity, which reads the
						// fields set above.
						String REQUESTURL= config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml3.jsp?"
						+"BR_MYD="+ jx_fenshu 
						+"&SF_FEN="+ sf_fen 
						+"&SB_TIME="+ sb_time
						;
						
						
				    	Message msg = new Message();
						try {
							result2 = config.httpPOST(REQUESTURL, makeEntity());
							
							// On "ok:", the text after "&ROWID=" becomes the new ROWID before code
							// 4 sends it back. For example, a reply ending "&ROWID=77" gives "77",
							// and k>0 ignores a marker at index 0. Any other reply is shown
							// through code 2, and an exception shows err_msg through code 3.
							if (result2.startsWith("ok:")) {
								int k=result2.indexOf("&ROWID=");
								if (k>0) ROWID=result2.substring(k+7);
								msg.what =4;
							} 
							else {msg.what = 2;}
						} catch (Exception e) {msg.what = 3;	}
						// Hands the code to the main thread, where views and dialogs may be
						// touched.
						zzb_Handler.sendMessage(msg);
		
					}// run
				}.start();// new Thread
			}// onClick
		});
		
		
		Button btnGj = (Button) findViewById(R.id.btnGj);
		
		if (view_GUIJI.equals("1")) 
		{ 
			btnGj.setEnabled(false); 
		} 
				
		btnGj.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v){
				// Starts list_gps_10f_Overlay with the day and the person's name. This screen
				// stays open and expects no result back.
				Intent intent = new Intent(); 
				intent.setClass(kaoqing_shrkq_Activity.this, list_gps_10f_Overlay.class);
				
				intent.putExtra("zhuyi", "");
				intent.putExtra("form", "审考勤");
				
				intent.putExtra("RQ", RQ);
				intent.putExtra("YWY_NAME", NAME);
				startActivity(intent);
			} 
		});
		 
		 
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) {finish();}
		});
		
		
		Button btnSM = (Button) findViewById(R.id.btnSM);
		btnSM.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(); 
				intent.setClass(kaoqing_shrkq_Activity.this, zzb_kqsp_sm_Activity.class);
				startActivity(intent);
			}
		});
		
		Button btnTIMESM = (Button) findViewById(R.id.btnTIMESM);
		btnTIMESM.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SharedPreferences xjd_lb = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		        // WDMC from SETTING_PREF is inserted twice into the help text.
		        String WDMC= xjd_lb.getString("WDMC", "");
				
		        showAlert( "上班时长=上班签到->下班签到之间的时间和（单位：时:分）。\n" +
						"连续上班，以最后一次为准；\n" +
						"连续下班，以第一次为准。\n" +
						"如下情况，时长计为0：\n" +
						"●当日有上班无下班；\n" +
						"●当日有下班无上班；\n" +
						"●下班早于上班；\n" +
						"●考勤审批时还未签下班。\n" +
						"\n" +
						" 走访时长=当日拜访第一家"+WDMC+
						"开始（提报当日第一条现场记录的时间），到拜访最后一家"+
						WDMC+"结束（提报当日最后一条现场记录）的时间（单位：时:分）。 ");
			}
		});
		

		// Loaded from resources at the end of onCreate. Handler codes 3 and 7 display it.
		err_msg = getString(R.string.net_err).toString();
		
    }//onCreate

     
    @Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Builds the POST body. It starts with "&". The remark is URL-encoded, and each other value
	 * is appended as it stands.
	 */
	private String makeEntity() 
	{
		String entity = "";
	
		entity += "&SHBZ=" + Uri.encode(qiandao_beizhu);
		entity += "&RQ=" + RQ;
		entity += "&NAME=" + NAME;
		entity += "&ROWID=" + ROWID;

		// Msession is read from SETTING_PREF in the save click, just before the thread starts.
		entity += "&Msession=" + Msession;
		entity += "&CZ=KAOQING_SH";
		// The code accepted by the spinner listener, checked as non-empty and not "_O" in the save
		// click.
		entity += "&TYPE=" + qd_type; 

		return entity;
	}// makeEntity
	
	/**
	 * Asks the server for the day's work duration on a worker thread. An "ok:" reply fills the
	 * duration field through code 1, any other reply is toasted through code 6, and an exception
	 * through code 7.
	 */
	private void get_sb_time() //上班时长--在线计算
	{
		setProgressBarIndeterminateVisibility(true);
		new Thread() 
		{
			public void run() 
			{
				
				SharedPreferences prefs = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);
				// Session, name, date and the GET_SB_TIME operation all go in the query string,
				// and the POST body is empty.
				String USES=prefs.getString("Msession", "");
				
				String REQUESTURL= config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml3.jsp?"
				+"Msession="+ USES
				+"&CZ="+ "GET_SB_TIME"
				+"&YWY_NAME="+ NAME
				+"&RQ="+ RQ
				;
				
				
		    	Message msg = new Message();
				try {
					result = config.httpPOST(REQUESTURL, "");
			
					if (result.startsWith("ok:")) {
						msg.what =1;
					} 
					else {msg.what =6;}
					
				} catch (Exception e) { msg.what =7;}
				zzb_Handler.sendMessage(msg);

			}// run
		}.start();// new Thread
	}
	 
	/**
	 * Shows mess in a dialog that only its 确定 button closes. Android requires it to run on the
	 * main thread, which is why worker results pass through zzb_Handler.
	 */
	private void showAlert(String mess) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mess).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() 
		{
					public void onClick(DialogInterface dialog, int id) {}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}// showAlert
}
