/*
 * Lets the user pick one of seven radio options and sends it to the server as an EXIT_YSZH request
 * tagged with the stored session. The request runs inside the OK click handler and waits for the
 * reply. A reply starting with "ok:" shows a re-login toast and closes the screen. Any other
 * reply, or the exception text plus URL, is shown in a dialog. Cancel only shows a toast built
 * from the stored XBB preference and closes.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class sys_cxbb_Activity extends Activity {
	private  RadioButton radioP;
	private  RadioButton radioY;
	private  RadioButton radioD;
	private  RadioButton radioF;
	private  RadioButton radioC;
	private  RadioButton radioG;
	private  RadioButton radioS;
	private  Button btnOk;
	private  Button btnCancel;
	private String type;
	private String result;
	private  EditText xingming;
	private  EditText tuijianzhe;
	private  EditText mphone;
	private  EditText editcompany;
	private  EditText mima;
	private  EditText nicheng;
	private String remsg;
	private String  longitude;
	private String  latitude;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_cxbb_activity);
		setTitle("重选版本");
		// Shared static field in config that takes this file's name each time the screen is
		// created.
		config.err_program = "sys_cxbb_Activity.java";
		View contentView = findViewById(android.R.id.content);
		// Pads the root content by the system bar insets so views sit clear of the status and
		// navigation bars; the insets are returned unconsumed.
		ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
			Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
			return insets;
		});
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String url,session;
				// The radio buttons are looked up again on every click rather than once in
				// onCreate.
				radioP = (RadioButton) findViewById(R.id.radioP);
				radioY = (RadioButton) findViewById(R.id.radioY);
				radioD = (RadioButton) findViewById(R.id.radioD);
				radioF = (RadioButton) findViewById(R.id.radioF);
				radioC = (RadioButton) findViewById(R.id.radioC);
				radioG = (RadioButton) findViewById(R.id.radioG);
				radioS = (RadioButton) findViewById(R.id.radioS);
				// Reset on each click so an earlier choice is not reused; if several buttons were
				// checked, the first match in the order Y, D, F, C, G, P, S wins.
				type=null;
				if(radioY.isChecked())
					type="Y";
				else if(radioD.isChecked())
					type="D";
				else if(radioF.isChecked())
					type="F";
				else if(radioC.isChecked())
					type="C";
				else if(radioG.isChecked())
					type="G";
				else if(radioP.isChecked())
					type="P";
				else if(radioS.isChecked())
					type="S";
				// With nothing checked, no request is made.
				if(type==null){
					Toast.makeText(getApplicationContext(), "请选择版本！", Toast.LENGTH_LONG).show();
					return;
				}
				SharedPreferences settings = getApplicationContext().getSharedPreferences(
						"SETTING_PREF", Context.MODE_MULTI_PROCESS);
				session = settings.getString("Msession", "");
				// The choice travels as a query parameter and the POST body is empty, e.g.
				// choosing D ends the URL with "&CZ=EXIT_YSZH&TYPE=D".
				url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())
						+"/zdt/zzb_daibanshiyi.jsp?Msession="+session+"&CZ=EXIT_YSZH&TYPE="+type;
				try {
					result=config.httpPOST(url, "");
				    // The null check comes first so a missing reply falls through to the dialog
				    // instead of throwing.
				    if((result!=null) && result.startsWith("ok:")){
					    Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_LONG).show();
					    finish();
					    return;
					}
				} catch (Exception e) {	
					// The dialog shows the exception and the full request URL between asterisks; a
					// failure while showing it is ignored.
					try {showAlert("***"+e+"****"+ url+"***");} catch (Exception e1) {}
					return;
				}
				try {showAlert(result);} catch (Exception e) {}
			}				
		});
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// "XBB" defaults to an empty string, giving just "未选择！".
				SharedPreferences settings=getApplicationContext().getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
				String XBB = settings.getString("XBB", "");
				Toast.makeText(getApplicationContext(), "未选择"+XBB+"！",
		                   Toast.LENGTH_LONG).show();
				finish();
			}
		});	
	}
	/**
	 * Builds a dialog that cannot be dismissed by back or outside taps; its single confirm button
	 * has an empty handler, so tapping it only closes the dialog.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
