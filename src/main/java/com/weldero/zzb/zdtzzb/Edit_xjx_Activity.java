/*
 * Edits one inspection item and posts it to the server. It builds a category spinner and a level
 * spinner from the '^'-separated preference string XJXLB_S, and changing the category rebuilds the
 * level list. Pressing OK validates the names and posts every form field, the chosen codes and the
 * session on a worker thread. The worker reports back only through the Handler, by message code,
 * which either returns the edited values to the caller or shows an error dialog. Coming from
 * "下级资料" opens the screen read-only.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

public class Edit_xjx_Activity  extends Activity { 
	
	/**
	 * Carries results from the worker thread and spinner events to the UI thread: 0 success, 1
	 * apply a parsed reply, 2 server text, 3 network failure, 6 rebuild the level spinner.
	 */
	private Handler handler;

	String fromSource;
	String userName;
	String session;
	
	SharedPreferences prefs;

	private Spinner lbSpinner;
	private Spinner jbSpinner;
	
	private Button okButton;
	private Button cancelButton;
	private Button picButton;
	
	
	/**
	 * Static, so every instance shares these arrays; each parse in onCreate replaces them. Index i
	 * of lbCodes matches index i of lbNames and the lbSpinner position.
	 */
	private static String[] lbNames;
	private static String[] lbCodes;
	
	/**
	 * Three parallel arrays indexed by jbSpinner position, rebuilt by every loadLevels call.
	 */
	private static String[] typeStrings;
	private static String[] levelNames;
	private static String[] levelCodes;
	
	private String customerCode;
	String customerName;
	
	int  picState ;
	String picFileName;
	
  	/**
  	 * Both start empty. While lbCode is "", loadLevels' startsWith test matches every
  	 * two-character code, because any string starts with "".
  	 */
  	String lbCode="";
  	String jbCode="";
  	/**
  	 * Stays null until a level is selected, and is then sent as OBJ_LB_STR.
  	 */
  	String objLbStr;

	String networkErrorMsg="";
	/**
	 * Written by the worker thread in submitUpdate and read on the UI thread after the Handler
	 * message arrives.
	 */
	String response="";

	private String typeValue=null;
	private String levelValue=null;
  	String categorySpec="";
  	/**
  	 * Counts category selection events so that the first one, from the spinner's initial
  	 * selection, does not trigger a level reload.
  	 */
  	int k2=0;

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Any RESULT_OK, whatever the request code (the camera uses 3), only refreshes the field
		// labels.
		if (resultCode == RESULT_OK) {
			loadFieldTitles();
		}
	}
	
	@Override
	public
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.xjx_edit_activity);
		com.weldero.zzb.zdtzzb.config.err_program="Edit_xjx_Activity.java";
		
		// MODE_MULTI_PROCESS makes the read pick up values written by other processes of the app.
		prefs = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		session = prefs.getString("Msession", "");
		userName = prefs.getString("user_name", "");
		prefs.getString("user_lb", "");
		prefs.getString("XJXMC", "");
		categorySpec=prefs.getString("XJXLB_S", "");
		
		// Clears the last camera picture name so that a stale name from an earlier capture is not
		// picked up.
		config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS).edit().putString("Camera_pic_name", "").commit();
				
		fromSource=getIntent().getStringExtra("from");
		if (fromSource==null) fromSource="";
		
		customerName=getIntent().getStringExtra("kh_name");
		if (customerName==null) customerName="";
		
		// First pass: keep only segments whose first comma sits at index 1, meaning a
		// one-character category code. For "A,Pumps,x^A1,Valve,17", only "A,Pumps,x" is kept and j
		// becomes 1.
		String matched="";
		int j=0;
		while (categorySpec.length()>0) {
			int i=categorySpec.indexOf("^");
			String segment;
			if (i<0) {segment=categorySpec;categorySpec="";}
			else {
				segment=categorySpec.substring(0, i);
				categorySpec=categorySpec.substring(i + 1); 
			}
			
			if (segment.indexOf(",")==1) {
				j++;
				matched+=segment+"^";
			}
		}
		
		lbCodes=new String[j];
		lbNames=new String[j];
		
		// Second pass over the kept segments: the code is the text before the first comma, the
		// name is the text between the first and second comma. "A,Pumps,x" gives code "A" and name
		// "Pumps".
		for (int k7=0;k7<j;k7++){
			int i=matched.indexOf("^");
			String segment;
			if (i<0) {segment=matched;matched="";}
			else {
				segment=matched.substring(0, i);
				matched=matched.substring(i + 1); 
			}
		
			i=segment.indexOf(",");
			lbCodes[k7]=segment.substring(0, i);
			lbNames[k7]=segment.substring(i + 1);
			i=lbNames[k7].indexOf(",");
			lbNames[k7]=lbNames[k7].substring(0, i);
		}
		
		
		lbSpinner=(Spinner) findViewById(R.id.OBJ_LB);
	    
		//第二步：为下拉列表定义一个适配器
	    ArrayAdapter<String> adapter=new ArrayAdapter<String>(
	    		this, android.R.layout.simple_spinner_item,
	    		lbNames);

	    //第三步：为适配器设置下拉列表下拉时的菜单样式//第三步：为适配器设置下拉列表下拉时的菜单样式  
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	      
	        
	    //第四步：将适配器添加到下拉列表上//第四步：将适配器添加到下拉列表上  
	    lbSpinner.setAdapter(adapter);
	    
	    // Selecting a category sets lbCode, which loadLevels filters on.
	    lbSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				lbCode = lbCodes[position];
				// Reloads levels through the Handler only after the first event, and only once a
				// level code exists, meaning loadLevels has already had a selection.
				if (k2 > 0) {
					if (jbCode==null) {jbCode = "";}
					if (jbCode.length() > 0) {
						Message message = new  Message();
						message.what = 6;
						handler.sendMessage(message);
					}
				}
				k2++;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	      });
	    
		okButton = (Button)findViewById(R.id.btnOk);
		cancelButton = (Button)findViewById(R.id.btnCancel);
		
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (validateInput()) {
					okButton.setEnabled(false);
					submitUpdate();
				}
			}
		});
		
		// Read-only mode: the title says view instead of edit and OK starts disabled.
		if (fromSource.equals("下级资料")) {
			setTitle("查阅:"+customerName);
			okButton.setEnabled(false);
		} else {
			setTitle("修改:"+customerName);
		}
		
		((ImageButton)findViewById(R.id.system_back_button)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		networkErrorMsg=getString(R.string.net_err).toString();
		
		// Runs on the UI thread, so its cases may touch views even though most messages come from
		// the worker thread.
		handler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case 0: {
						Toast.makeText(getApplicationContext(),
								"正确修改", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.putExtra("Operation", "修改");
						intent.putExtra("NAME_S", ((EditText) findViewById(R.id.NAME_S)).getText().toString());
						intent.putExtra("KH_JIANCHENG", ((EditText) findViewById(R.id.KH_JIANCHENG)).getText().toString());
						intent.putExtra("DZ", ((EditText) findViewById(R.id.DZ)).getText().toString());
						intent.putExtra("WWW", ((EditText) findViewById(R.id.WWW)).getText().toString());
						intent.putExtra("TEL", ((EditText) findViewById(R.id.TEL)).getText().toString());
						intent.putExtra("type", typeValue);
						intent.putExtra("jibie", levelValue);
						setResult(RESULT_OK, intent);
						finish();
					}
					break;
				case 1:	
					handleResponse();
					break;
				case 2:
					// The dialog is wrapped in try because the activity may already be finishing
					// when the message arrives.
					try {showMessage(response);} catch(Exception e) {};
					break;
				case 3:
					try {showMessage(networkErrorMsg);} catch(Exception e) {};
					break;
				case 6:
					loadLevels();
					break;
				}
				// Runs after every message, so the progress spinner is hidden and OK re-enabled
				// once the request has answered.
				setProgressBarIndeterminateVisibility(false);
				try {
					okButton.setEnabled(true);
				} catch(Exception e) {};
			}
		};	
		
		customerCode=getIntent().getStringExtra("kh_code");
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		
		picButton=(Button)findViewById(R.id.picOk);
		picButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS).edit().putString("Camera_pic_name", "").commit();
				
				picState=1;
				// The file name is derived from the customer code, so "C01" gives "KH_C01.jpg".
				picFileName="KH_"+customerCode+".jpg";
						
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), clzp_MyCamera.class);
				intent.putExtra("CZ","QD_PIC");
				intent.putExtra("kh_code",customerCode);
				intent.putExtra("user_name", userName);
				intent.putExtra("jl_kh","0");
				intent.putExtra("RESIZE_BMP_h","480");
				intent.putExtra("PIC_FILE_XH","0");
				intent.putExtra("PIC_FILE_NAME", picFileName);
				intent.putExtra("P_SAVE","0");
				startActivityForResult(intent, 3);
			}
		});
		
		((Button) findViewById(R.id.btnSM)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessage("巡检点安装射频卡、或粘贴条码，以后巡检扫描可提升效率，请确保二维码、射频卡与巡检点一一对应。");
			}
		});
		
		((Button) findViewById(R.id.btnHelp_1)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessage("系统管理员登录电脑，在“巡检管理->巡检项类别管理”功能中，可设置和调整分类、类别，系统支持6大分类，每个分类可容纳15个类别。");
			}
		});
		
		// Labels first, then levels. lbCode is still "" here, so the first level list holds every
		// two-character entry.
		loadFieldTitles();
		loadLevels();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Collects the form as UTF-8 url-encoded pairs and strips newlines from each text field. NAME
	 * carries customerCode, and CZ is fixed at "1".
	 */
	private UrlEncodedFormEntity buildFormEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("NAME", customerCode));
		params.add(new BasicNameValuePair("NAME_S", ((EditText) findViewById(R.id.NAME_S)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("KH_JIANCHENG", ((EditText) findViewById(R.id.KH_JIANCHENG)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("DZ", ((EditText) findViewById(R.id.DZ)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("WWW", ((EditText) findViewById(R.id.WWW)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("TEL", ((EditText) findViewById(R.id.TEL)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("KHJJ", ((EditText) findViewById(R.id.KHJJ)).getText().toString().replaceAll("\n","")));

		params.add(new BasicNameValuePair("OBJ_LB", lbCode));
		params.add(new BasicNameValuePair("OBJ_JB", jbCode));
		params.add(new BasicNameValuePair("OBJ_LB_STR", objLbStr));

		params.add(new BasicNameValuePair("BZ", ((EditText) findViewById(R.id.BZ)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("ZYCP", ((EditText) findViewById(R.id.ZYCP)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("RYGM", ((EditText) findViewById(R.id.RYGM)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("HYDW", ((EditText) findViewById(R.id.HYDW)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("JQDT", ((EditText) findViewById(R.id.JQDT)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("XSE", ((EditText) findViewById(R.id.XSE)).getText().toString().replaceAll("\n","")));
		params.add(new BasicNameValuePair("JQMB", ((EditText) findViewById(R.id.JQMB)).getText().toString().replaceAll("\n","")));
		// The rating float is sent as text, so 3.5 stars becomes "3.5".
		params.add(new BasicNameValuePair("JINDU", ""+((RatingBar) findViewById(R.id.JINDU)).getRating()));
		params.add(new BasicNameValuePair("CZ", "1"));
		params.add(new BasicNameValuePair("Msession", session));
		
		try {
			return new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this branch does not run in practice and the
			// entity is not null.
			return null;
		}
	}
	
	private void loadFieldTitles() {
		final SharedPreferences prefs = config.context.getSharedPreferences("field_title", MODE_MULTI_PROCESS);
		TextView xjx_ZD1=(TextView)findViewById(R.id.t_XJX_ZD1);
		String xjx_ZD1_value=prefs.getString("XJX_ZD1", "");
		if (xjx_ZD1_value.length()>0) xjx_ZD1.setText(xjx_ZD1_value);
		
		TextView xjx_ZD2=(TextView)findViewById(R.id.t_XJX_ZD2);
		String xjx_ZD2_value=prefs.getString("XJX_ZD2", "");
		if (xjx_ZD2_value.length()>0) xjx_ZD2.setText(xjx_ZD2_value);
		
		TextView xjx_ZD3=(TextView)findViewById(R.id.t_XJX_ZD3);
		String xjx_ZD3_value=prefs.getString("XJX_ZD3", "");
		if (xjx_ZD3_value.length()>0) xjx_ZD3.setText(xjx_ZD3_value);
		
		TextView xjx_ZD4=(TextView)findViewById(R.id.t_XJX_ZD4);
		String xjx_ZD4_value=prefs.getString("XJX_ZD4", "");
		if (xjx_ZD4_value.length()>0) xjx_ZD4.setText(xjx_ZD4_value);
		
		TextView xjx_ZD5=(TextView)findViewById(R.id.t_XJX_ZD5);
		String xjx_ZD5_value=prefs.getString("XJX_ZD5", "");
		if (xjx_ZD5_value.length()>0) xjx_ZD5.setText(xjx_ZD5_value);
	}
	
	/**
	 * Rebuilds the level spinner from XJXLB_S for the current lbCode. It rereads the preference
	 * because the parse loop consumes categorySpec.
	 */
	private void loadLevels() {
	    categorySpec=prefs.getString("XJXLB_S", "");
	    
	    String matched="";
		int j=0;
		
		while (categorySpec.length() > 0) {
			int i=categorySpec.indexOf("^");
			String segment;
			if (i<0) {segment=categorySpec;categorySpec="";}
			else {
				segment=categorySpec.substring(0, i);
				categorySpec=categorySpec.substring(i + 1); 
			}
			
			i=segment.indexOf(",");
			// Keeps segments whose code starts with lbCode and whose first comma is at index 2.
			// With lbCode "A", "A1,Valve,17" is kept and "B1,Pipe,9" is not.
			if ((segment.startsWith(lbCode)&(i==2))) {
				segment=segment.substring(0);
				j++;
				matched+=segment+"^";
			}
		}
		
		int k1=j;
		typeStrings=new String[k1];
		levelCodes=new String[k1];
		levelNames=new String[k1];
		
		for (int k7=0;k7<k1;k7++) {
			int i=matched.indexOf("^");
			String segment;
			if (i<0) {segment=matched;matched="";}
			else {
				segment=matched.substring(0, i);
				matched=matched.substring(i+1); 
			}
		
			// "A1,Valve,17" splits into type "A1", name "Valve" and code "17"; the code is
			// everything after the second comma.
			i=segment.indexOf(",");
			typeStrings[k7]=segment.substring(0, i);
			
			segment=segment.substring(i+1); //去掉第一字段
			i=segment.indexOf(",");
			levelNames[k7]=segment.substring(0, i);
			levelCodes[k7]=segment.substring(i+1);
		}
	    
		jbSpinner=(Spinner) findViewById(R.id.OBJ_JB);
	    
		//第二步：为下拉列表定义一个适配器
	    ArrayAdapter<String> adapter=new ArrayAdapter<String>(
	    		this, android.R.layout.simple_spinner_item,
	    		levelNames);

	    //第三步：为适配器设置下拉列表下拉时的菜单样式//第三步：为适配器设置下拉列表下拉时的菜单样式  
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	      
	        
	    //第四步：将适配器添加到下拉列表上//第四步：将适配器添加到下拉列表上  
	    jbSpinner.setAdapter(adapter);
	    // Selects the first level so that jbCode and objLbStr are set by the listener without the
	    // user touching this spinner.
	    jbSpinner.setSelection(0);
	    
	    jbSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				jbCode = levelCodes[position];
				objLbStr = typeStrings[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	      });
	}
	
	// Posts the edited fields on a background thread
	private void submitUpdate() {
		setProgressBarIndeterminateVisibility(true);
		// The network call runs off the UI thread. The outcome code and the shared response field
		// reach the UI only through handler.sendMessage.
		new Thread() {
			public void run() {
				HttpPost post = HttpUtil.getHttpPost("http://"+config.ZDT_SERVER+"/zdt/zzb_update_kh.jsp?kh_code="+customerCode);
				
				post.setEntity(buildFormEntity());
				Message msg = new Message();
				try {
					response = HttpUtil.queryStringForPost(post);
					if (response==null) response="";
					
					// Only a reply starting with "ok:" counts as success; any other text is shown
					// to the user as-is through message 2.
					if (response.startsWith("ok:")){
						msg.what = 0; 
					} else msg.what=2;
				} catch (Exception e) {
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Writes the newline-stripped names back into their fields, so the checked text matches what
	 * buildFormEntity sends. The short name must be 2–5 characters and the full name 5–25.
	 */
	private boolean validateInput() {
		String st2=((EditText) findViewById(R.id.KH_JIANCHENG)).getText().toString().replaceAll("\n","");
		((EditText) findViewById(R.id.KH_JIANCHENG)).setText(st2);
		
		String st1=((EditText) findViewById(R.id.NAME_S)).getText().toString().replaceAll("\n","");
		((EditText) findViewById(R.id.NAME_S)).setText(st1);

		// Newlines are removed before the length check, so "AB\nC" counts as 3 characters and
		// passes.
		if (st2.length() < 2|st2.length() > 5) {
			try {
				showMessage("请检查简称2-5字内");
			} catch (Exception e) {
			}
			return false;
		}
		
		if (st1.length() < 5 | st1.length() > 25) {
			try {
				showMessage("请检查全称5-25字内");
			} catch (Exception e) {
			}
			return false;
		}

		return true;
	}
	
	/**
	 * Builds a dialog that cannot be dismissed with Back; its single button only closes it.
	 */
	private void showMessage(String str_Msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str_Msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Applies an "ok:" reply: it fills NAME_S, sets lbCode and jbCode, and moves the category
	 * spinner to lbCode. Any exception on the way shows the poor-network message, and a reply that
	 * is not "ok:" is shown verbatim.
	 */
	protected void handleResponse() { // response is "ok:..." followed by &NAME=value pairs
		try {
			if ((response != null) && (response.startsWith("ok:"))) {
				
				((EditText) findViewById(R.id.NAME_S)).setText(getParam(response,"NAME_S"));
								
				lbCode=getParam(response,"OBJ_LB");
				jbCode=getParam(response,"OBJ_JB");
								
				int k1=0;
				// Linear search; if no code matches, k1 ends equal to lbCodes.length, which
				// selects the error toast below.
				for (k1=0;k1<lbCodes.length;k1++) {
					if (lbCodes[k1].equals(lbCode)) break;
				}
				
				if (k1<lbCodes.length) {
					lbSpinner.setSelection(k1);
				} else {
					Toast.makeText(getApplicationContext(),
							"分类--错误", Toast.LENGTH_LONG).show();
				}
				
				// Rebuilds the levels for the new lbCode, because the spinner's own selection
				// event may be the first one and k2 would skip it.
				loadLevels();
				return;
			}
		} catch (Exception e1) {
			try {
				showMessage("网络质量差，请重新操作");
			} catch (Exception e) {
			}
			return;
		}
		try {
			showMessage(response);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the text after "&param=" up to the next '&' or the end of the string, or null if the
	 * key is absent. The value is not URL-decoded.
	 */
	public String getParam(String kq,String param) {
		int k1 = kq.indexOf("&" + param + "=");
		if (k1 < 0) { return null; }
		// The added 2 skips the '&' and '='. For "ok:&NAME_S=Foo&OBJ_LB=A" with "NAME_S", the
		// value starts at "Foo" and is cut at the next '&', giving "Foo".
		String value = kq.substring(k1 + param.length() + 2);
		k1=value.indexOf("&");
		if (k1 >= 0) { value=value.substring(0, k1); }
        return value;
	}
}
