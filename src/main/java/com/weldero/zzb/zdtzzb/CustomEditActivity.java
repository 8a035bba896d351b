/*
 * Form screen for a customer record: onCreate reads the operation and coordinates from the
 * launching intent, and the OK button runs confirm. confirm validates the two names, posts the
 * form to the server and, on a reply starting with "ok:", returns the short name, coordinates,
 * type and level to the caller. buildFormEntity copies every widget value into fields that confirm
 * later reads, so it must run (through submitToServer) before the result intent is built. Errors
 * appear in a modal dialog from showMessage.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CustomEditActivity extends Activity {
	private EditText companyName;
	private EditText jcCompany;
	private EditText address;
	private EditText contactMan;
	private EditText contactTel;
	private EditText status;
	private EditText target;

	private RadioGroup typeGroup;
	private RadioButton radioA, radioB, radioC, radioD, radioE, radioF, radioG;

	private RadioGroup levelGroup;
	private RadioButton radio1, radio2, radio3;

	private RatingBar ratingBar;

	private Button okButton;

	private Button cancelButton;

	private String operation;
	/**
	 * These are set only when the operation is "增加"; otherwise they stay null and are sent and
	 * returned as null.
	 */
	private String longitude;
	private String latitude;

	/**
	 * Raw reply from the last submit; only a reply that begins with "ok:" counts as success.
	 */
	private String response;

	// Strings for get the result value.
	private String nameValue = null;
	private String jcValue = null;
	private String addressValue = null;
	private String httpValue = null;
	private String telValue = null;
	private String tipValue = null;
	private String mbValue = null;
	private String ratingValue = null;
	/**
	 * typeValue and levelValue stay null when no button in their group is checked.
	 */
	private String typeValue = null;
	private String levelValue = null;

	/**
	 * Get the ID of the layer items.
	 */
	private void initViews() {
		companyName = (EditText) findViewById(R.id.editcompany);
		jcCompany = (EditText) findViewById(R.id.editjccompany);
		address = (EditText) findViewById(R.id.editaddress);
		contactMan = (EditText) findViewById(R.id.editcontactman);
		contactTel = (EditText) findViewById(R.id.editcontacttel);
		status = (EditText) findViewById(R.id.editstatus);
		target = (EditText) findViewById(R.id.edittarget);

		typeGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioA = (RadioButton) findViewById(R.id.radioA);
		radioB = (RadioButton) findViewById(R.id.radioB);
		radioC = (RadioButton) findViewById(R.id.radioC);
		radioD = (RadioButton) findViewById(R.id.radioD);
		radioE = (RadioButton) findViewById(R.id.radioE);
		radioF = (RadioButton) findViewById(R.id.radioF);
		radioG = (RadioButton) findViewById(R.id.radioG);

		levelGroup = (RadioGroup) findViewById(R.id.radioGroup2);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);

		ratingBar = (RatingBar) findViewById(R.id.ratingbar_default);

		okButton = (Button) findViewById(R.id.btnOk);
		cancelButton = (Button) findViewById(R.id.btnCancel);

	}

	/** 使用表单值创建一个实体 **/
	private UrlEncodedFormEntity buildFormEntity() {

		nameValue = companyName.getText().toString();
		jcValue = jcCompany.getText().toString();
		addressValue = address.getText().toString();
		httpValue = contactMan.getText().toString();
		telValue = contactTel.getText().toString();
		tipValue = status.getText().toString();
		mbValue = target.getText().toString();
		// The star count is doubled and turned into text, so 3.5 stars is sent as "7.0".
		ratingValue = (ratingBar.getRating()*2) + "";

		// Reset on each build so that a choice from an earlier submit can't carry over when
		// nothing is checked now.
		typeValue = null;

		levelValue = null;

		// Buttons are tested in order A to G and the first checked one wins.
		if (radioA.isChecked()) {

			typeValue = "A";

		} else if (radioB.isChecked()) {

			typeValue = "B";

		} else if (radioC.isChecked()) {

			typeValue = "C";

		} else if (radioD.isChecked()) {

			typeValue = "D";

		} else if (radioE.isChecked()) {

			typeValue = "E";

		} else if (radioF.isChecked()) {

			typeValue = "F";

		} else if (radioG.isChecked()) {

			typeValue = "G";
		}

		if (radio1.isChecked()) {

			levelValue = "1";

		} else if (radio2.isChecked()) {

			levelValue = "2";

		} else if (radio3.isChecked()) {

			levelValue = "3";

		}

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("dw_name", nameValue));
		parameters.add(new BasicNameValuePair("dw_jc", jcValue));
		parameters.add(new BasicNameValuePair("dw_addr", addressValue));
		parameters.add(new BasicNameValuePair("dw_http", httpValue));
		parameters.add(new BasicNameValuePair("dw_tel", telValue));
		parameters.add(new BasicNameValuePair("dw_tishi", tipValue));
		parameters.add(new BasicNameValuePair("dw_mb", mbValue));
		parameters.add(new BasicNameValuePair("dw_zyx", ratingValue));
		parameters.add(new BasicNameValuePair("type", typeValue));
		parameters.add(new BasicNameValuePair("jibie", levelValue));

		// Coordinates are passed through as the raw strings from the launching intent.
		parameters.add(new BasicNameValuePair("lo", longitude));
		parameters.add(new BasicNameValuePair("la", latitude));

		// The saved session token goes with every submit; when none is stored, an empty string is
		// sent.
		SharedPreferences settings = config.context.getSharedPreferences(
				"SETTING_PREF", Context.MODE_MULTI_PROCESS);
		parameters.add(new BasicNameValuePair("Msession", settings.getString(
				"Msession", "")));

		try {
			// Encode the values into a new entity
			return new UrlEncodedFormEntity(parameters, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			try {
				this.showMessage("***" + e1 + "***");
			} catch (Exception e) {
			}
			// A null entity makes EntityUtils.toString in submitToServer throw, so the failure
			// ends up in that method's catch and its dialog.
			return null;
		}
	}

	/**
	 * Submit user input values to the server and put result to respond
	 */
	private boolean submitToServer() {
		boolean result = false;
		// The host comes from config.ZDT_SERVER, and the request is always plain http to a fixed
		// path.
		String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_add_kh.jsp";
		try {
			// Execute the http POST request (config.httpPOST runs it off the main thread)
			response = config.httpPOST(url, EntityUtils.toString(buildFormEntity()));
			// A null reply and any reply without the "ok:" prefix both leave result false.
			if (response != null && response.startsWith("ok:")) {
				result = true;

			}
		} catch (Exception e) {
			// Display the error message for connection error
			try {
				this.showMessage("***" + e + "****" + url + "***");
				// A connection or encoding failure returns at once, so the response dialog below
				// is not shown as well.
				return false;
			} catch (Exception e1) {
				return false;
			}
		}

		if (!result) {
			try {
				// Shows the server's own text, which may be null, so the user sees why the save
				// was refused.
				this.showMessage(response);
			} catch (Exception e) {

			}

		}

		return result;
	}

	/**
	 * Check the Company Name and JC Name of the company. Both names must have
	 * at least two characters.
	 */
	private boolean checkNames() {
		boolean companyNameFlag = false;
		boolean jcFlag = false;

		String company = companyName.getText().toString();
		String jc = jcCompany.getText().toString();

		// Each name needs at least two characters, so "A" or an empty field fails.
		companyNameFlag = company.length() < 2;
		jcFlag = jc.length() < 2;

		if (companyNameFlag | jcFlag) {
			// Display the error message for name error
			try {
				this.showMessage("请检查名称、简称");
			} catch (Exception e) {
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customedit);
		Intent intent = getIntent();
		// The launching intent must carry "Operation": the equalsIgnoreCase call below
		// dereferences it.
		operation = intent.getStringExtra("Operation");
		this.setTitle("客户资料");
		config.err_program = "CustomEditActivity.java";
		ImageButton sysmain = (ImageButton) findViewById(R.id.system_back_button);
		sysmain.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});
		initViews();

		// Set the text of the OK Button.
		okButton.setText(operation);
		// Coordinates are read only for this operation; other operations leave longitude and
		// latitude null.
		if (operation.equalsIgnoreCase("增加")) {

			longitude = intent.getStringExtra("lo");
			latitude = intent.getStringExtra("la");

			try {
				@SuppressWarnings("unused")
				int pv = Integer.parseInt(latitude);// note in this way the
													// number should not be too
													// big, or it will cause
													// error
				@SuppressWarnings("unused")
				int pb = Integer.parseInt(longitude);// note in this way the
														// number should not be
														// too big, or it will
														// cause error
			} catch (Exception e) {
				// A coordinate that is not a plain integer within int range makes parseInt throw,
				// and this toast then shows both raw strings with the exception; the strings
				// themselves are kept unchanged.
				Toast.makeText(getApplicationContext(),
						longitude + "----" + latitude + e, Toast.LENGTH_LONG)
						.show();

			}

		}

		// The listener for the OK Button.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});

		// The listener for the Cancel Button.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel returns RESULT_CANCELED with no data, the same result the back button
				// gets by finishing without setResult.
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
	}

	/** Perform if the okButton clicked **/
	private void confirm() {
		// The result intent is built only if the names pass and the server replies with "ok:";
		// otherwise the screen stays open for another try.
		if (checkNames()) {
			if (submitToServer()) {
				Intent intent = new Intent();
				// The operation extra is always "增加", whatever operation opened the screen, and
				// "company" carries the short name from the jcCompany field.
				intent.putExtra("Operation", "增加");
				intent.putExtra("company", jcValue);
				intent.putExtra("lo", longitude);
				intent.putExtra("la", latitude);
				intent.putExtra("type", typeValue);
				intent.putExtra("jibie", levelValue);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		// The names are checked again after submission, so a short name shows this toast as well
		// as the dialog from checkNames.
		String company = companyName.getText().toString();
		String jc = jcCompany.getText().toString();

		boolean companyNameFlag = company.length() < 2;
		boolean jcFlag = jc.length() < 2;

		if (companyNameFlag | jcFlag) {
			// Display the error message for name error

			Toast.makeText(getApplicationContext(), "请检查名称、简称", Toast.LENGTH_LONG)
					.show();

		}
	}

	/**
	 * Show the message.
	 */
	private void showMessage(String message) {
		// The dialog can't be cancelled by back or an outside tap; only the single button closes
		// it, and that button does nothing else.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
