/*
 * Shows a leave request received through Intent extras and lets an approver send it back, approve,
 * deny or forward it to a superior, always with an approval remark. onCreate fills the fields from
 * extras, parses the attendance-code list saved in preferences into the second spinner, and wires
 * four decision buttons, each of which sets zt before calling submit. submit asks for
 * confirmation, then posts the form on a background thread that stores the reply in result and
 * reports to zzb_Handler as what 1, 2 or 3. The handler re-enables the buttons and either finishes
 * with RESULT_OK or shows an alert.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ywy_qingjia_sp_Activity extends Activity {
	TimePicker mTimePicker;
	private Handler zzb_Handler;
	
	EditText QSRQ;
	EditText ZZRQ;
	EditText TIME1;
	EditText TIME2;
	EditText qingjia_msg;
	
	Spinner SP_LB;
	Spinner SH_JIEGUO;

	TextView sp1_msg;
	Button btnPZ;
	Button btnBH;
	Button btnBZ;
	Button btnSJ;

	Button btnQX;
	int xx=0;
	String _lb="";
	String qingjia_msg_str="";
	String QSRQ_str="";
	String ZZRQ_str="";
	String tianshu_str="";
	String xiaoshi_str="";
	String err_msg="";
	String result="";
	/**
	 * Decision code sent as ZT: "0" send back, "2" approve, "3" deny, "9" forward to the superior;
	 * each button sets it just before submit.
	 */
	String zt="0";
	String from;
	String user_name;
	String YWY_NAME_S="";
	String ROWID="";
	String sp_msg_str="";
	private ArrayList<HashMap<String, Object>> listItem_kqjg = null;
	
	/**
	 * Parallel to sp_value: the label at index i is shown and the code at the same index is sent
	 * as LB, so both arrays must keep the same order and length.
	 */
	private static String[] sp_arr={"0","1","2"};
	private static String[] sp_value={"事假","病假","其他假"};
	
	/**
	 * Built in onCreate from the KQJG records, in record order; static, so every instance of this
	 * activity shares and overwrites them.
	 */
	private static String[] shjg_arr;
	private static String[] shjg_value;
	/**
	 * Keeps "E" until a SH_JIEGUO selection callback fires; with an empty code list the spinner
	 * has no items and "E" is what gets sent.
	 */
	String SH_JG="E";
	/**
	 * "0" matches index 0 of sp_arr, which is also the spinner's initial selection.
	 */
	String LB="0";

	String YWY_NAME="";
	String position="";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.ywy_qingjia_sp_activity);
		config.err_program="ywy_qingjia_sp_Activity.java";
		final View rootView = findViewById(android.R.id.content);
		// Pads the content by the system bar insets so the form is not drawn under the status or
		// navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		position = getIntent().getStringExtra("position");
		YWY_NAME=getIntent().getStringExtra("YWY_NAME");
		YWY_NAME_S=getIntent().getStringExtra("YWY_NAME_S");
		if (YWY_NAME_S==null)
		{	setTitle("请假");
		}
		else{
			 setTitle(YWY_NAME_S + " - 请假");
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		 user_name=settings.getString("user_name", "");
		 from=getIntent().getStringExtra("from");
		 if (from==null)
		 {
			 from="";
		 }

		err_msg=getString(R.string.net_err).toString();
		
		// Built on the UI thread, so this callback runs there and may touch views even though the
		// message is sent from the worker thread in submit.
		zzb_Handler = new Handler(msg -> {
			ywy_qingjia_sp_Activity.this.setProgressBarIndeterminateVisibility(false);
			btnPZ.setEnabled(true);
			btnBZ.setEnabled(true);
			btnSJ.setEnabled(true);
			btnQX.setEnabled(true);
			btnBH.setEnabled(true);
			// result参数返回值为ok:保存成功
			if (msg.what == 1) // success
			{

				// An approval also opens the attendance list for this person over the dates in
				// QSRQ and ZZRQ, before this screen finishes.
				if (zt.equals("2"))
				{
					Intent intent = new Intent();
					intent.setClass(ywy_qingjia_sp_Activity.this,
							ListView_kq_shrkq_Activity.class);
					intent.putExtra("name",YWY_NAME);
					intent.putExtra("name_s", YWY_NAME_S);
					intent.putExtra("QSRQ",QSRQ.getText().toString());
					intent.putExtra("ZZRQ", ZZRQ.getText().toString());
					startActivity(intent);
				}
				else
				{
				Toast.makeText(getApplicationContext(), "操作完成",Toast.LENGTH_LONG).show();
				}

				// Returning the position extra lets the caller find the row that was decided.
				Intent intent = new Intent();
				intent.putExtra("position", "" + position);
				setResult(RESULT_OK, intent);
				finish();

			} else if (msg.what == 2) // failed
			{
				// Any exception from showing the alert is ignored, so a failed dialog does not
				// crash the callback.
				try
				{
					showAlert(result);
				}
				catch(Exception err)
				{
				}
			} else if (msg.what == 3) // maybe net failed
			{
				try
				{
					showAlert(err_msg);
				}
				catch(Exception err)
				{
				}
			}
			return true;
		});

		ROWID=getIntent().getStringExtra("ROWID");
		QSRQ=(EditText) findViewById(R.id.QSRQ);
		QSRQ.setText(getIntent().getStringExtra("QS_D"));
		
		ZZRQ=(EditText) findViewById(R.id.ZZRQ);
		ZZRQ.setText(getIntent().getStringExtra("ZZ_D"));
		
		TIME1=(EditText) findViewById(R.id.TIME1);
		TIME1.setText(getIntent().getStringExtra("TIME1"));
		
		TIME2=(EditText) findViewById(R.id.TIME2);
		TIME2.setText(getIntent().getStringExtra("TIME2"));
		qingjia_msg=(EditText)findViewById(R.id.qingjia_msg);
		qingjia_msg.setText(getIntent().getStringExtra("SHIYOU"));
		
		sp1_msg=(TextView) findViewById(R.id.sp1_msg);
		String sp_msg=getIntent().getStringExtra("SP_MSG");
		// An empty earlier remark hides the TextView instead of leaving a blank line.
		if (sp_msg.length()<=0)sp1_msg.setVisibility(View.GONE);
		sp1_msg.setText(sp_msg);
		
		EditText cc=(EditText) findViewById(R.id.tian);
		cc.setText(getIntent().getStringExtra("TIANSHU"));
		
		cc=(EditText) findViewById(R.id.xiaoshi);
		cc.setText(getIntent().getStringExtra("XIAOSHI"));
		
		cc=(EditText) findViewById(R.id.gongzuo_msg);
		cc.setText(getIntent().getStringExtra("GZAP"));
		
		//---------------
		SP_LB=(Spinner) findViewById(R.id.LB);
		ArrayAdapter<String> arrAdapter = 	new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,sp_value);
		arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_LB.setAdapter(arrAdapter);
		SP_LB.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?>  adapterView, View view, int i, long l)
			{
				LB=sp_arr[i];
			}
			public void onNothingSelected(AdapterView<?>  adapterview)
			{
			}
		});
		SP_LB.setSelection(0);
		
		//---------------
		listItem_kqjg=new ArrayList<>();
		
		SharedPreferences xjd_lb_xz_m = getApplicationContext().getSharedPreferences( "xjd_lb",MODE_MULTI_PROCESS);
		String	KQJG = xjd_lb_xz_m.getString("KQJG","");
		
		String dbKQ_code="",dbKQ_name="",dbSB_TIME="",dbXB_TIME="",dbDWD_SL="",dbSB_TIME_LEN="",dbQS_SB_TIME_LEN="";
		
		int ii=0;

		String m_KQJG="";
		// 格式：KQJG="kq_code,kq_name,SB_TIME,XB_TIME,DWD_SL,SB_TIME_LEN,QS_SB_TIME_LEN,^kq_code,kq_name,SB_TIME,XB_TIME,DWD_SL,SB_TIME_LEN,QS_SB_TIME_LEN,^"

		m_KQJG=KQJG;
		// Records are split on ",^" and each record's fields are peeled off by successive
		// indexOf(","); the last record needs no terminator. Example: "A1,Day,08:00,17:00,1,8,0,^"
		// yields record "A1,Day,08:00,17:00,1,8,0", giving kq_code "A1", kq_msg "A1\tDay", SB_TIME
		// "08:00" and so on; once the remainder is "", every later field becomes "".
		while(m_KQJG.length()>0)
		{
			String  m_KQJG_A;
			ii=m_KQJG.indexOf(",^");
			if (ii>=0)
			{
				m_KQJG_A=m_KQJG.substring(0,ii);
				m_KQJG=m_KQJG.substring(ii+2);
			}
			else
			{
				m_KQJG_A=m_KQJG;
				m_KQJG="";
			}
			// Records of zero or one character are skipped, so stray separators add no empty
			// spinner entries.
			if (m_KQJG_A.length()>1)
			{
				ii=m_KQJG_A.indexOf(",");
				if (ii>=0)
				{
					dbKQ_code=m_KQJG_A.substring(0,ii);
					m_KQJG_A=m_KQJG_A.substring(ii+1);
				}
				else
				{
					dbKQ_code=m_KQJG_A;
					m_KQJG_A="";
				}
				
				ii=m_KQJG_A.indexOf(",");
				if (ii>=0)
				{
					dbKQ_name=m_KQJG_A.substring(0,ii);
					m_KQJG_A=m_KQJG_A.substring(ii+1);
				}
				else
				{
					dbKQ_name=m_KQJG_A;
					m_KQJG_A="";
				}
				
				HashMap<String, Object> map = new HashMap<>();
				map.put("kq_code", dbKQ_code);
				// The tab-joined code and name is the spinner label; kq_code alone is what is
				// sent.
				map.put("kq_msg", dbKQ_code + "\t" + dbKQ_name);

				ii=m_KQJG_A.indexOf(",");
				if (ii>=0)
				{
					dbSB_TIME=m_KQJG_A.substring(0,ii);
					m_KQJG_A=m_KQJG_A.substring(ii+1);
				}
				else
				{
					dbSB_TIME=m_KQJG_A;
					m_KQJG_A="";
				}
				map.put("SB_TIME", dbSB_TIME);

				ii=m_KQJG_A.indexOf(",");
				if (ii>=0)
				{
					dbXB_TIME=m_KQJG_A.substring(0,ii);
					m_KQJG_A=m_KQJG_A.substring(ii+1);
				}
				else
				{
					dbXB_TIME=m_KQJG_A;
					m_KQJG_A="";
				}
				map.put("XB_TIME", dbXB_TIME);
			
				ii=m_KQJG_A.indexOf(",");
				if (ii>=0)
				{
					dbDWD_SL=m_KQJG_A.substring(0,ii);
					m_KQJG_A=m_KQJG_A.substring(ii+1);
				}
				else
				{
					dbDWD_SL=m_KQJG_A;
					m_KQJG_A="";
				}
				map.put("DWD_SL", dbDWD_SL);
				
				ii=m_KQJG_A.indexOf(",");
				if (ii>=0)
				{
					dbSB_TIME_LEN=m_KQJG_A.substring(0,ii);
					m_KQJG_A=m_KQJG_A.substring(ii+1);
				}
				else
				{
					dbSB_TIME_LEN=m_KQJG_A;
					m_KQJG_A="";
				}
				map.put("SB_TIME_LEN", dbSB_TIME_LEN);
				
				ii=m_KQJG_A.indexOf(",");
				if (ii>=0)
				{
					dbQS_SB_TIME_LEN=m_KQJG_A.substring(0,ii);
					m_KQJG_A=m_KQJG_A.substring(ii+1);
				}
				else
				{
					dbQS_SB_TIME_LEN=m_KQJG_A;
					m_KQJG_A="";
				}
				map.put("QS_SB_TIME_LEN", dbQS_SB_TIME_LEN);
				
				listItem_kqjg.add(map);
			}
		}
		
		// Index j in both arrays is the j-th parsed record, which keeps the spinner position and
		// the sent code aligned.
		shjg_arr=new String[listItem_kqjg.size()];
		shjg_value=new String[listItem_kqjg.size()];
		for (int j=0;j<listItem_kqjg.size();j++)
		{
			shjg_arr[j]=listItem_kqjg.get(j).get("kq_code").toString();
			shjg_value[j]=listItem_kqjg.get(j).get("kq_msg").toString();
		}
		
		SH_JIEGUO=(Spinner) findViewById(R.id.SH_JIEGUO);
		ArrayAdapter<String> arrAdapter1 = 	new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,shjg_value);
		arrAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SH_JIEGUO.setAdapter(arrAdapter1);
		SH_JIEGUO.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?>  adapterView, View view, int i, long l)
			{
				SH_JG=shjg_arr[i];
			}
			public void onNothingSelected(AdapterView<?>  adapterview)
			{
			}
		});
		SH_JIEGUO.setSelection(0);
		
		btnBH=(Button) findViewById(R.id.btnBH);
		btnBH.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Send back: zt "0" makes submit use its default wording.
				zt="0";
				submit();			
			}
		});
		
		btnPZ=(Button) findViewById(R.id.btnPZ);
		btnPZ.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Approve.
				zt="2";
				submit();			
			}
		});

		btnBZ=(Button) findViewById(R.id.btnBZ);
		btnBZ.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Deny.
				zt="3";
				submit();			
			}
		});
		
		btnSJ=(Button) findViewById(R.id.btnSJ);
		btnSJ.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Forward to the superior.
				zt="9";
				submit();			
			}
		});
		
		btnQX=(Button) findViewById(R.id.btnQX);
		btnQX.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives the default RESULT_CANCELED.
				finish();
			}
		});
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the POST body, which starts with "&". Only the remark and ROWID are URL-encoded; the
	 * remark first loses its line breaks. Example: zt "2", LB "1", SH_JG "A1" give
	 * "&sp_msg=…&Msession=…&ZT=2&LB=1&SH_JIEGUO=A1&ROWID=…&CZ=ZZB_SP_QINGJIA".
	 */
	private String makeEntity() {
		String entity="";
		entity = "&sp_msg=" + encodeParam(sp_msg_str.replaceAll("\n", "").replaceAll("\r", ""));
		
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String Msession = settings.getString("Msession", "");
		entity = entity + "&Msession=" + Msession;
		entity=entity+"&ZT="+zt;	
		entity=entity+"&LB="+LB;	
		entity=entity+"&SH_JIEGUO="+SH_JG;	
		entity=entity+"&ROWID="+encodeParam(ROWID);	
		entity = entity + "&" + "CZ=ZZB_SP_QINGJIA";
		return entity;
	}

	private static String encodeParam(String value) {
		// String.valueOf turns null into the text "null", so a missing ROWID is encoded rather
		// than throwing.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this fallback to the raw text is not reached
			// in practice.
			return text;
		}
	}

	/**
	 * Requires a non-empty remark, then confirms the decision in zt with a dialog; the request
	 * starts only on the dialog's positive button.
	 */
	private void submit() {
		EditText shenhe_msg=(EditText)findViewById(R.id.sp_msg);
		sp_msg_str=shenhe_msg.getText().toString();
		if (sp_msg_str.length()<1)
		{
			Toast.makeText(getApplicationContext(),"请填写您的审批意见",Toast.LENGTH_LONG).show();
			return;
		}

		// These defaults are the wording for zt "0"; any zt without a branch below also shows
		// them.
		String shenhe="驳回";
		String shenhe_noti="驳回后，请假人可重新调整请假事由、期限等，调整后重新提交请假。";
		if (zt.equals("0")){}
		else if (zt.equals("2")){shenhe="批准";shenhe_noti="批准后，请假生效，请假人可在“我的请假表”功能看到审批结果。";}
		else if (zt.equals("3")){shenhe="不准";shenhe_noti="不准后，请假人可在“我的请假表”功能看到审批结果。";}
		else if (zt.equals("9")){shenhe="请上级审批";shenhe_noti="一旦确定，本次请假将转交您的上级审批，请假人在“我的请假表”功能查看审批结果。";}

		DialogInterface.OnClickListener OK_Listener=new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// All five buttons stay disabled while the request runs, so a second decision
				// cannot be posted until the handler re-enables them.
				btnPZ.setEnabled(false);
				btnBZ.setEnabled(false);
				btnQX.setEnabled(false);
				btnSJ.setEnabled(false);
				btnBH.setEnabled(false);
				ywy_qingjia_sp_Activity.this.setProgressBarIndeterminateVisibility(true);		
				new Thread()
				{
					public void run() {
						String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/zzb_ml2.jsp";
						// makeEntity runs on the worker thread and reads zt, LB and SH_JG as they
						// are at send time.
						String at_entity = makeEntity();
						Message msg = new Message();
						try {
							// Only a reply starting with "ok:" counts as success; any other reply
							// text is kept in result and shown in an alert through what 2.
							result = config.httpPOST(url,at_entity);
							if (result.startsWith("ok:")) {
								msg.what = 1;
							} else {
								msg.what = 2;// failed
							}
						} catch (Exception e) {
							// Any exception, including a network failure, becomes what 3, which
							// shows the net_err string instead of the reply.
							msg.what = 3;// net failed
						}
						zzb_Handler.sendMessage(msg);
					}
				}.start();
			}
		};
		
		new AlertDialog.Builder(this)
		.setTitle("要真的"+shenhe+"？")
		.setMessage(shenhe_noti).setPositiveButton("确定", OK_Listener).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create().show();
	}

	/**
	 * Non-cancelable, so only the OK button closes the message.
	 */
	private void showAlert(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(info).setCancelable(false).setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
