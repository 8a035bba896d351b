/*
 * Lets the signed-in user view, edit and delete their own profile on a server. onCreate starts
 * loadProfile, and each of the three requests runs on a background thread, stores the reply in the
 * shared response field and posts a code to the handler: 1 loaded, 2 refused, 3 network failure, 5
 * done. On code 1 the handler calls populateFields, which fills the form and enables OK; OK then
 * runs validateInput before submitUpdate posts the fields from buildFormEntity. Deletion goes
 * through the confirmDelete dialog to deleteAccount, and every request carries the Msession value
 * read from the "SETTING_PREF" preferences.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

public class Edit_wdzh_Activity extends Activity
{
    /**
     * Paired by index with genderLabels: the spinner listener uses the selected position to pick
     * the code, so both arrays must keep the same length and order.
     */
    private static String[] genderValues = {"0", "1"};
    private static String[] genderLabels = {"女", "男"};
	private EditText nameInput, positionInput, departmentInput, idCardInput,
    phoneInput, unitInput, addressInput, telInput, remarkInput, nicknameInput;
    private Spinner genderSpinner;
    private Button okButton, cancelButton;
    private Handler handler;
    /**
     * Gender code sent as XB_S; the default "0" matches the spinner's initial selection 0.
     */
    private String gender = "0";
    /**
     * The worker threads pass each server reply to the handler through response: a thread writes
     * it before posting its message, and the handler reads it when showing an error or filling the
     * form.
     */
    String netErrorMessage = "", response = "";

    /**
     * Posts the edited profile on a worker thread and reports the outcome to the handler as code 5
     * (done), 2 (refused) or 3 (failed).
     */
    private void submitUpdate() {
    	setProgressBarIndeterminateVisibility(true);
    	new Thread() {
    		@Override
    		public void run() {
    			String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_ml.jsp";
    			HttpPost post = HttpUtil.getHttpPost(url);
    			UrlEncodedFormEntity formEntity = buildFormEntity();
    			post.setEntity(formEntity);
    			Message msg = new Message();
    			try {
    				response = HttpUtil.queryStringForPost(post);
    				if (response == null) response = "";
    				// Success is recognised only by the "ok:" prefix; any other reply, including
    				// an empty one from a null result, becomes code 2 and is shown to the user as
    				// it stands.
    				if (response.startsWith("ok:")) {
    					msg.what = 5;
    				} else {
    					msg.what = 2;
    				}
    			}
    			catch (Exception te) {
    				// Any exception from the request is reported as code 3, which shows the
    				// generic net_err text rather than the exception.
    				msg.what = 3;
    			}
    			handler.sendMessage(msg);
    		}
    	}.start();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing its message and
     * returning false. For example, a one-character name fails the first check and a 26-character
     * name fails the second. Unit, address, tel and remark have only upper bounds, so they may be
     * left empty. Lengths are measured before buildFormEntity strips newlines, so "ab\n" counts as
     * 3 characters here but is sent as "ab".
     */
    private boolean validateInput() {
        String name = nameInput.getText().toString();
        String gender_s = gender;
        String zw = positionInput.getText().toString();
        String bm = departmentInput.getText().toString();
        String zj_no = idCardInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String dw = unitInput.getText().toString();
        String dz = addressInput.getText().toString();
        String tel = telInput.getText().toString();
        String bz = remarkInput.getText().toString();
        String nicheng = nicknameInput.getText().toString();
    	try {
    		if (name.length()<2) {
    			showMessage("姓名长度2-25个字！");
    			return false;
    		}
    		else if (name.length()>25) {
    			showMessage("姓名长度2-25个字！");
    			return false;
    		}
    		else if (gender_s.length()<1) {
    			showMessage("性别1个字-"+gender+"*-*");
    			return false;
    		}
    		else if (gender_s.length()>1) {
    			showMessage("性别1个字-"+gender+"*-*");
    			return false;
    		}
    		else if (zw.length()<2) {
    			showMessage("职务2-10个字");
    			return false;
    		}
    		else if (zw.length()>10) {
    			showMessage("职务2-10个字");
    			return false;
    		}
    		else if (bm.length()<2) {
    			showMessage("部门2-10个字");
    			return false;
    		}
    		else if (bm.length()>10) {
    			showMessage("部门2-10个字");
    			return false;
    		}
    		else if (zj_no.length()<10) {
    			showMessage("检查身份证号10-20位");
    			return false;
    		}
    		else if (zj_no.length()>20) {
    			showMessage("检查身份证号10-20位");
    			return false;
    		}
    		else if (phone.length()<10) {
    			showMessage("检查手机号");
    			return false;
    		}
    		else if (phone.length()>13) {
    			showMessage("检查手机号");
    			return false;
    		}
    		else if (dw.length()>25) {
    			showMessage("单位25字内");
    			return false;
    		}
    		else if (dz.length()>25) {
    			showMessage("地址25字内");
    			return false;
    		}
    		else if (tel.length()>20) {
    			showMessage("电话20位内");
    			return false;
    		}
    		else if (bz.length()>25) {
    			showMessage("备注25字内");
    			return false;
    		}
    		else if (nicheng.length()<2) {
    			showMessage("昵称2-10字");
    			return false;
    		}
    		else if (nicheng.length()>10) {
    			showMessage("昵称2-10字");
    			return false;
    		}
    	}
    	catch (Exception ee) {}
    	// An exception swallowed by the catch above also reaches this line, so it counts as valid
    	// input.
    	return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the progress indicator toggled
        // by every request depends on this one.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.edit_wdzh_activity);
        setTitle("修改我的资料");
		
    	config.err_program = "Edit_wdzh_Activity.java";

        netErrorMessage = getString(R.string.net_err).toString();
        // The handler is created on the main thread, so its messages run there, where dialogs,
        // toasts and views may be touched.
        handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		if (msg.what == 1) {
        			populateFields();
        		}
        		else {
	        		try {
		        		if (msg.what == 2) {
		        			showMessage(response);
		        		}
		        		else if (msg.what == 3) {
		        			showMessage(netErrorMessage);
		        		}
	        		}
	        		catch (Exception ee) {}
	        		// Code 5 comes from both update and delete; the activity closes without
	        		// calling setResult.
	        		if (msg.what == 5) {
	        			Toast.makeText(getApplicationContext(), "成功操作。", Toast.LENGTH_LONG).show();
	        			finish();
	        		}
        		}
    			// The indicator is hidden for every code, including ones the branches above
    			// ignore.
    			setProgressBarIndeterminateVisibility(false);
        	}
        };

        nameInput = (EditText) findViewById(R.id.NAME_S);
        positionInput = (EditText) findViewById(R.id.ZW);
        departmentInput = (EditText) findViewById(R.id.BM);
        idCardInput = (EditText) findViewById(R.id.ZJ_NO);
        phoneInput = (EditText) findViewById(R.id.PHONE);
        unitInput = (EditText) findViewById(R.id.DW);
        addressInput = (EditText) findViewById(R.id.DZ);
        telInput = (EditText) findViewById(R.id.TEL);
        remarkInput = (EditText) findViewById(R.id.BZ);
        nicknameInput = (EditText) findViewById(R.id.NICHENG);
        
        // Reset so the value matches spinner position 0 until the loaded profile sets it.
        gender = "0";
        genderSpinner = (Spinner) findViewById(R.id.XB_S);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setSelection(0);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gender = genderValues[position];
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        // OK stays disabled until populateFields has filled the form, so an update cannot be sent
        // before the server data is shown.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (!validateInput()) return;
            	
            	submitUpdate();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        Button btnDel = (Button) findViewById(R.id.btnDel);
        btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDelete();
			}
		});

    	// Called last, once the views and handler it depends on exist.
    	loadProfile();
    }

    /**
     * Sends the session in the query string with CZ=DEL_WDZL; a reply starting with "ok:" yields
     * code 5, which closes the activity.
     */
    private void deleteAccount() {
    	setProgressBarIndeterminateVisibility(true);
    	new Thread() {
    		@Override
    		public void run() {
    	    	SharedPreferences PERF = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
    	    	String Msession = PERF.getString("Msession", "");
    			String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_ml4.jsp";
    			url += "?Msession=" + Msession + "&CZ=DEL_WDZL";
    			Message msg = new Message();
    			try {
        			HttpPost post1 = HttpUtil.getHttpPost(url);
        			response = HttpUtil.queryStringForPost(post1);
    				if (response == null) response = "";
    				if (response.startsWith("ok:")) {
    					msg.what = 5;
    				} else {
    					msg.what = 2;
    				}
    			}
    			catch (Exception te) {
    				msg.what = 3;
    			}
    			handler.sendMessage(msg);
    		}
    	}.start();
    }

    /**
     * Builds thirteen form fields: each text is stripped of newlines so it is sent as a single
     * line, followed by the session and the operation CZ=UPDATE_WDZL. It is encoded as UTF-8.
     */
    private UrlEncodedFormEntity buildFormEntity() {
        String name = nameInput.getText().toString().replaceAll("\n", "");
        String gender_s = gender;
        String zw = positionInput.getText().toString().replaceAll("\n", "");
        String bm = departmentInput.getText().toString().replaceAll("\n", "");
        String zj_no = idCardInput.getText().toString().replaceAll("\n", "");
        String phone = phoneInput.getText().toString().replaceAll("\n", "");
        String dw = unitInput.getText().toString().replaceAll("\n", "");
        String dz = addressInput.getText().toString().replaceAll("\n", "");
        String tel = telInput.getText().toString().replaceAll("\n", "");
        String bz = remarkInput.getText().toString().replaceAll("\n", "");
        String nicheng = nicknameInput.getText().toString().replaceAll("\n", "");
		
    	SharedPreferences PERF = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
    	String Msession = PERF.getString("Msession", "");

    	List< BasicNameValuePair > formparams = new ArrayList< BasicNameValuePair >();
    	formparams.add(new BasicNameValuePair("NAME_S", name));
    	formparams.add(new BasicNameValuePair("XB_S", gender_s));
    	formparams.add(new BasicNameValuePair("ZW", zw));
    	formparams.add(new BasicNameValuePair("BM", bm));
    	formparams.add(new BasicNameValuePair("ZJ_NO", zj_no));
    	formparams.add(new BasicNameValuePair("PHONE", phone));
    	formparams.add(new BasicNameValuePair("DW", dw));
    	formparams.add(new BasicNameValuePair("DZ", dz));
    	formparams.add(new BasicNameValuePair("TEL", tel));
    	formparams.add(new BasicNameValuePair("BZ", bz));
    	formparams.add(new BasicNameValuePair("NICHENG", nicheng));
    	formparams.add(new BasicNameValuePair("Msession", Msession));
    	formparams.add(new BasicNameValuePair("CZ", "UPDATE_WDZL"));
    	
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(formparams, "UTF-8");
		} catch (UnsupportedEncodingException e1) {}
		
		// Stays null if the UTF-8 encoding was rejected in the catch above.
		return entity;
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; only the confirm button calls
     * deleteAccount, and cancel simply closes it.
     */
    private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("警告")
		       .setMessage("删除账号，将连同您以往的全部数据（包括定位、考勤、业务数据等）一起删除，这可能导致您没有考勤，没有工作业绩，使您的利益受损。真要删除吗？")
		       .setCancelable(false)
		       .setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   deleteAccount();
		           }
		       })
		       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {}
		       });
		builder.create().show();
    }
    
    /**
     * Requests the profile with CZ=SELECT_WDZL; an "ok:" reply yields code 1, so the handler fills
     * the form from response.
     */
    protected void loadProfile() {
    	setProgressBarIndeterminateVisibility(true);
    	new Thread() {
    		@Override
    		public void run() {
    	    	SharedPreferences PERF = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
    	    	String Msession = PERF.getString("Msession", "");
    			String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp";
    			url += "?Msession=" + Msession + "&CZ=SELECT_WDZL";
    			Message msg = new Message();
    			try {
        			HttpPost post1 = HttpUtil.getHttpPost(url);
        			response = HttpUtil.queryStringForPost(post1);
    				if (response == null) response = "";
    				if (response.startsWith("ok:")) {
    					msg.what = 1;
    				} else {
    					msg.what = 2;
    				}
    			}
    			catch (Exception te) {
    				msg.what = 3;
    			}
    			handler.sendMessage(msg);
    		}
    	}.start();
    }

    /**
     * Parses the loaded reply into the form with extractField. If XB_S is absent, extractField
     * returns null and gender.equals throws; the catch then shows the error and OK stays disabled.
     * Any XB_S value other than "0" or "1" is treated as "0".
     */
    protected void populateFields() {
    	try {
	    	if (response.startsWith("ok:")) {
	    		nameInput.setText(extractField(response, "NAME_S"));
	    		gender = extractField(response, "XB_S");
	    		if (gender.equals("0")) {
	    		} else if (gender.equals("1")) {
	    		} else {
	    			gender = "0";
	    		}
	    		// Selecting the position runs the spinner listener, which writes the same code
	    		// back into gender.
	    		genderSpinner.setSelection(gender.equals("1") ? 1 : 0);
	    		positionInput.setText(extractField(response, "ZW"));
	    		departmentInput.setText(extractField(response, "BM"));
	    		idCardInput.setText(extractField(response, "ZJ_NO"));
	    		phoneInput.setText(extractField(response, "PHONE"));
	    		unitInput.setText(extractField(response, "DW"));
	    		addressInput.setText(extractField(response, "DZ"));
	    		telInput.setText(extractField(response, "TEL"));
	    		remarkInput.setText(extractField(response, "BZ"));
	    		nicknameInput.setText(extractField(response, "NICHENG"));
	    		// Enabled only after every field is set, so an update always starts from the
	    		// loaded data.
	    		okButton.setEnabled(true);
	    		
	    	} else {
	    		// The handler calls this only on code 1, whose reply already has the "ok:" prefix,
	    		// so this branch is a fallback.
	    		Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
	    	}
    	}
    	catch (Exception ee) {
    		try {
    			showMessage("err:::"+ee);
    		}
    		catch (Exception ef) {}
    	}
    }
    
    // Reads the value of "&field=" up to the next '&' from a server reply
    public String extractField(String s, String field) {
    	// Example: s = "ok:&NAME_S=Li&ZW=x" and field "NAME_S" give index 3. The substring starts
    	// at 3+6+2 = 11, where the 2 skips the '&' and '=', leaving "Li&ZW=x", which is cut at the
    	// next '&' to "Li". A key counts only when it follows '&'; the last field runs to the end
    	// of the reply, and values are not URL-decoded.
    	int index = s.indexOf("&"+field+"=");
    	if (index < 0) return null;
    	s = s.substring(index+field.length()+2);
    	index = s.indexOf("&");
    	if (index >= 0) s = s.substring(0, index);
    	return s;	
    }
    
	/**
	 * Shows a modal dialog that only its OK button dismisses; it is used both for validation
	 * messages and for server or network errors.
	 */
	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {}
		       });
		builder.create().show();
	}
}
