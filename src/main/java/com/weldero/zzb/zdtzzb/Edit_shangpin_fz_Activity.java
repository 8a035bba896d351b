/*
 * Adds or edits a product group. onCreate reads the operation ("CZ") and the group identifiers
 * from the launching intent. For EDIT_ operations it fills the form; for ADD_ it shows where the
 * group will go. Submitting checks the name, then a background thread posts the form fields and
 * the stored session to the server. It reports the outcome to a Handler through msg.what: 1 for
 * success, 2 for a refusal from the server, 3 for an exception. On success the Handler returns the
 * group's fields to the caller and finishes. The thread may overwrite code and ttcrmType for ADD_
 * replies, and the Handler reads them afterwards.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

public class Edit_shangpin_fz_Activity extends Activity {
	/**
	 * Group code and type sent back to the caller. For ADD_ operations submit() replaces both with
	 * the values the server assigns.
	 */
	String code = "";
    String ttcrmType = "";
    String cplxType = "";
	String position;
	String picfFlag;
	/**
	 * Value of the "CZ" extra. Its EDIT_ or ADD_ prefix decides how onCreate prepares the form. It
	 * is also sent to the server and returned in the result.
	 */
	String operation;
	
	EditText nameEdit;
	EditText sellingPointEdit;
	EditText descriptionEdit;
	EditText noteEdit;
	

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.edit_shangpin_fz_activity);
    	config.err_program="Edit_shangpin_fz_Activity.java";
        
        Intent intent = getIntent();
        picfFlag = intent.getStringExtra("PICF");
        position = intent.getStringExtra("position");
        code = intent.getStringExtra("CODE");
        ttcrmType = intent.getStringExtra("TTCRM_LX");
        operation = intent.getStringExtra("CZ");
        cplxType = intent.getStringExtra("CPLX_STR");
        
        String cp_path = intent.getStringExtra("cp_path");

        nameEdit = (EditText) findViewById(R.id.cp_name);
        noteEdit = (EditText) findViewById(R.id.gg_bz);
        sellingPointEdit = (EditText) findViewById(R.id.cx_liangdian);
        descriptionEdit = (EditText) findViewById(R.id.gj_shuoming);
   
        netErrorMessage=getString(R.string.net_err).toString();
        // Created on the UI thread. Messages posted from submit()'s worker thread are therefore
        // handled here, where views and dialogs may be touched.
        handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 means the server reply began with "ok:". The result carries the current text
			// fields plus code and ttcrmType; for ADD_, submit() has already updated those two
			// before sending the message. Fields this form does not edit go back blank, and SJLB
			// is fixed to "FZ".
			if(msg.what ==1)
			{
				Toast.makeText(getApplicationContext(), "操作成功" , Toast.LENGTH_LONG).show();
				
				Intent mIntent = new Intent();
				mIntent.putExtra("CZ", operation);
				mIntent.putExtra("CPLX_STR", cplxType);
				mIntent.putExtra("sp_name", nameEdit.getText().toString());
				mIntent.putExtra("tm_code", "");
				mIntent.putExtra("XH", "");
				mIntent.putExtra("SJLB", "FZ");
				mIntent.putExtra("CODE", code);
				mIntent.putExtra("TTCRM_LX", ttcrmType);
				mIntent.putExtra("GG_BZ", "");
    			mIntent.putExtra("BZJIAGE", "");
    			mIntent.putExtra("TYPE", "");
    			mIntent.putExtra("CXLD", sellingPointEdit.getText().toString());
    			mIntent.putExtra("GJSM",descriptionEdit.getText().toString());
				mIntent.putExtra("PICF", picfFlag);
				mIntent.putExtra("position", position + "");
				Edit_shangpin_fz_Activity.this.setResult(RESULT_OK, mIntent);
	            Edit_shangpin_fz_Activity.this.finish();
			}
			else
			{
				// Outcome 2 shows the server's reply text as it is, and 3 shows the network-error
				// string. Showing the dialog is wrapped, so an exception there stays inside the
				// handler.
				try{
					if(msg.what ==2)
						showMessage(responseText);
					else if(msg.what ==3)
						showMessage(netErrorMessage);
				}
				catch(Exception err)
				{	
				}
			}
			// Runs for every outcome, so the spinner started in submit() is hidden once a reply or
			// an error arrives.
			Edit_shangpin_fz_Activity.this.setProgressBarIndeterminateVisibility(false);
		}//end handleMessage(Message
	};//end handler
   
		
        Button submitButton = (Button) findViewById(R.id.btnOk);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is sent unless validate() passes; on failure it shows its own dialog.
                if (validate()) {
                    submit();
                }
            }
        });
        
        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Edit_shangpin_fz_Activity.this.finish();
            }
        });
        
        ImageButton system_back_button = (ImageButton) findViewById(R.id.system_back_button);
        system_back_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Edit_shangpin_fz_Activity.this.finish();
			}
		});

        ImageButton system_help_button = (ImageButton) findViewById(R.id.system_help_button);
        system_help_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(Edit_shangpin_fz_Activity.this);
				final View textEntryView = factory.inflate(R.layout.help_dialog_kh_ywsj_xssb_activity, null);
				
				TextView span1=(TextView)textEntryView.findViewById(R.id.sys_help_msg);		
				
				span1.setText("       ●本功能增加、修改商品分组。\n" + 
						"       ●商品最多可分10层；\n" + 
						"       ●每层最多容纳62个分组；\n" + 
						"       ●每个分组又可容纳62个下级分组；\n" + 
						"       ●每个分组所能容纳的商品数为一万种（一万个条码）；\n" + 
						"       ●说明和备注，用于向一线人员传递与该分组相关的关键信息" +
						"（如营销政策、促销亮点等）内容，帮助一线人员提升业务能力；\n" + 
						"       ●说明和备注，会在“数据提报”和“学习园地”中显示。");
				
				new AlertDialog.Builder(Edit_shangpin_fz_Activity.this)
						.setTitle("帮助信息")
						.setView(textEntryView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// OK
									}
								}).create().show();

			}
		});
        
        
        // EDIT_ fills name, selling point and description from the intent extras and retitles the
        // screen as a modification.
        if (operation.startsWith("EDIT_")) {
        	ttcrmType = intent.getStringExtra("TTCRM_LX");
        	
        	EditText editText1=(EditText)findViewById(R.id.cp_name);
    		editText1.setText(intent.getStringExtra("sp_name"));
        	
        	editText1=(EditText)findViewById(R.id.cx_liangdian);
    		editText1.setText(intent.getStringExtra("CXLD"));

    		editText1=(EditText)findViewById(R.id.gj_shuoming);
    		editText1.setText(intent.getStringExtra("GJSM"));
    		
    		code=intent.getStringExtra("CODE");
        	this.setTitle("商品分组>>修改分组");
		}
		else if (operation.startsWith("ADD_")) {
			submitButton.setText("增加");
			
			TextView tv1=(TextView)findViewById(R.id.cp_path);
			
			// A missing or empty path means the new group goes at the top level. The label then
			// shows that wording instead of a path.
			if(cp_path==null)
				cp_path="";
			
			tv1.setText("位置："+((cp_path.length()<1)?"最顶层":cp_path));
			
			this.setTitle("商品分组>>增加");
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
    
    /**
     * Starts the spinner and runs the network call off the UI thread. The outcome reaches the
     * activity only through handler.
     */
    private void submit() {
    	setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
               final HttpPost request = HttpUtil.getHttpPost( "http://" + config.ZDT_SERVER + url );
                request.setEntity(buildFormEntity());
                Message msg=new Message();
                try {
    				responseText = HttpUtil.queryStringForPost(request);
    				if(responseText==null)
    					responseText="";
    				// Any reply not starting with "ok:" counts as a refusal, and its text is shown
    				// (what 2). A null reply is turned into empty text, so it ends up in that case
    				// too.
    				if(responseText.startsWith("ok:"))
    				{
    					// for ADD the server replies "ok:<code>,<ttcrm type>"
    					if (operation.startsWith("ADD_")) {	
							// Example: the reply "ok:A01,3" gives "A01,3" after the prefix. The
							// comma is at index 3, so code becomes "A01" and ttcrmType becomes
							// "3".
							ttcrmType=responseText.substring(3);
							int p2=ttcrmType.indexOf(",");
							code=ttcrmType.substring(0, p2);
							ttcrmType=ttcrmType.substring(p2+1);
						}
    					msg.what = 1;
    				}
    				else
    					msg.what = 2;
    			} catch (Exception e) {
    				// Any exception while building the body, sending the request or parsing the
    				// reply is reported as a network error (what 3).
    				msg.what = 3;
    			}
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Only the name is checked. Fewer than 2 characters, such as "A", shows a prompt and blocks
     * the submit, while "AB" passes; selling point and description may be empty.
     */
    private boolean validate() {
        String name = nameEdit.getText().toString();
        String sellPoint = sellingPointEdit.getText().toString();
		String des = descriptionEdit.getText().toString();
        if (name.length()<2) {
            try {
				showMessage("请填写分组名称！");
			} catch (Exception e) {
			}
            return false;
        }
        return true;
    }

    /**
     * Builds the UTF-8 form body on the worker thread. It holds the session token saved under
     * "Msession" (empty if none is stored), the operation, both type values and three text fields.
     * Line breaks are removed from the text fields, so a multi-line description is sent as one
     * line.
     */
    private UrlEncodedFormEntity buildFormEntity() {
    	SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
		String session=settings.getString("Msession", "");
        String name = nameEdit.getText().toString().replaceAll("\n", "");
        String sellPoint = sellingPointEdit.getText().toString().replaceAll("\n", "");
		String des = descriptionEdit.getText().toString().replaceAll("\n", "");
        List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
        formparams.add(new BasicNameValuePair("Msession", session));
        formparams.add(new BasicNameValuePair("CZ", operation));
        formparams.add(new BasicNameValuePair("CPLX_STR", cplxType));
        formparams.add(new BasicNameValuePair("TTCRM_LX", ttcrmType));
        formparams.add(new BasicNameValuePair("CP_NAME", name));
        formparams.add(new BasicNameValuePair("CXLD", sellPoint));
        formparams.add(new BasicNameValuePair("GJSM", des));

        try {
            return new UrlEncodedFormEntity(formparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            try {
				showMessage("***" + e + "***");
			} catch (Exception e1) {
			}
            return null;
        }
    }
    private void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
        	   .setCancelable(false)
               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        AlertDialog alert = builder.create();
		alert.show();
	}  
    /**
     * Set in onCreate before any button can call submit(), which relies on it to deliver results.
     */
    private Handler handler ;
    /**
     * Written by the worker thread before the message is sent; the handler reads it for outcome 2.
     */
    String responseText="";
    String netErrorMessage="";
    String url="/zdt/zzb_daibanshiyi.jsp";
}
