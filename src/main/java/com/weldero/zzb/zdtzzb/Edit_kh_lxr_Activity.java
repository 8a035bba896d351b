/*
 * Lets the user edit, add or delete one contact belonging to a customer, with the starting values
 * and the operation code handed in through the launching Intent's extras. Save and delete each
 * post a form to the same server page from a new background thread. Each then sends a Message
 * whose what code (0 delete done, 1 save done, 2 reply not starting with "ok:", 3 exception) the
 * main-thread Handler turns into a result Intent and finish, or an alert dialog. The worker
 * threads and the Handler share the responseText and contactName fields: each is written on the
 * worker before sendMessage and read later in handleMessage. On success the values go back to the
 * caller with RESULT_OK, under the same extra names they arrived with.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import com.misaria.util.HttpUtil;

public class Edit_kh_lxr_Activity extends Activity {

	/**
	 * Spinner choices; the index picked in the spinner is also the index into this array, and
	 * index 1 is the value onCreate matches when preselecting.
	 */
	private static String[] sexOptions = new String[] {
	        "女", "男"
	};
	
	// 下拉框
	private Spinner sexSpinner;
	
    // Handler
    private Handler handler;
    
	/**
	 * Operation code from the CZ extra: a value starting with "EDIT_" means edit mode and anything
	 * else add mode; a value starting with "ADD_" also makes submit take the new contact key from
	 * the reply.
	 */
	String operation;
	String contactName;
	/**
	 * Only echoed back in the result Intent so the caller can match the row it opened; a missing
	 * extra comes back as the text "null" because it is concatenated with "".
	 */
	String position; //修改的当前位置
	
    private EditText birthdayEdit; 
    private EditText nameEdit;
    private EditText phone1Edit; 
    private EditText phone2Edit; 
    private EditText telEdit; 
    private EditText remarkEdit;
    private EditText userLevelEdit;
    private EditText positionEdit;
    private EditText deptEdit;
    
    private Button deleteButton;
    private Button okButton; 
    private Button cancelButton;
    
    private Button birthdayButton;
    
    private String customerName;
    private String customerDisplayName;
    
    private String sex;
    
    /**
     * Loaded from the net_err string resource in onCreate and shown for message code 3.
     */
    String netErrorText="";
    /**
     * Raw body of the last server reply, written by a worker thread and shown as-is for message
     * code 2.
     */
    String responseText="";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.edit_kh_lxr_activity);	        
        config.err_program="Edit_kh_lxr_Activity.java";
		netErrorText = getString(R.string.net_err).toString();
        
		/* Handler */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread; codes 0 and 1 end the activity with RESULT_OK, while 2
				// and 3 leave it open with an alert so the user can try again.
				if (msg.what == 0) {//执行删除操作
					Toast.makeText(getApplicationContext(), "已删除："+nameEdit.getText().toString(), Toast.LENGTH_LONG).show();
					Intent intent =new Intent();  
					intent.putExtra("CZ","DEL_KH_LXR");
					intent.putExtra("position", ""+position);
	                setResult(RESULT_OK, intent);    
	        	    finish();
	        	    
				} else if (msg.what == 1) {//执行编辑操作
					Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_LONG).show();
					Intent intent =new Intent();  
					// The result repeats the operation code and the NAME key, which for adds is
					// the key parsed from the reply in submit, next to the values now in the form.
					intent.putExtra("CZ",operation);
					intent.putExtra("NAME",contactName);
					intent.putExtra("NAME_S",nameEdit.getText().toString());
					intent.putExtra("XB_S",sex);
					intent.putExtra("SR_D",birthdayEdit.getText().toString());
					intent.putExtra("BM",deptEdit.getText().toString());
					intent.putExtra("ZW",positionEdit.getText().toString());
					intent.putExtra("PHONE1",phone1Edit.getText().toString());
					intent.putExtra("PHONE2",phone2Edit.getText().toString());
					intent.putExtra("TEL",telEdit.getText().toString());
					intent.putExtra("USER_LB",userLevelEdit.getText().toString());
					intent.putExtra("BZ",remarkEdit.getText().toString());
					intent.putExtra("position", ""+position);
	                setResult(RESULT_OK, intent);    
	        	    finish();
	        	    
				} else if (msg.what == 2) {
					// Any exception from showing the dialog is swallowed so that the progress
					// indicator below is still hidden.
					try {
					    showAlert(responseText);
					} catch (Exception e) { } 
				} else if (msg.what == 3) {
					try {
					    showAlert(netErrorText); 
					} catch (Exception e) { }
				}
				// Reached for every code, so the indicator started by submit or by the delete
				// confirmation is always stopped.
				setProgressBarIndeterminateVisibility(false);
			}
		};


        /* 获得从调用者传人的数据 */
        position = getIntent().getStringExtra("position");
        contactName = getIntent().getStringExtra("NAME");
        // Defaulted to empty so that the NAME parameter and the NAME result extra are never null
        // in add mode.
        if (contactName == null){ contactName = ""; }
        operation = getIntent().getStringExtra("CZ");
        customerName = getIntent().getStringExtra("KH_NAME");
        customerDisplayName = getIntent().getStringExtra("KH_NAME_S");
       
		nameEdit = (EditText) findViewById(R.id.NAME_S);
        birthdayEdit = (EditText) findViewById(R.id.SR_D); 
        positionEdit = (EditText) findViewById(R.id.ZW);
        deptEdit = (EditText) findViewById(R.id.BM);        
        phone1Edit = (EditText) findViewById(R.id.PHONE1); 
        phone2Edit = (EditText) findViewById(R.id.PHONE2); 
        telEdit = (EditText) findViewById(R.id.TEL); 
        userLevelEdit = (EditText) findViewById(R.id.USER_LB);
        remarkEdit = (EditText) findViewById(R.id.BZ);
		
        // Kept apart because the title uses the name as passed in, before the user edits the
        // field.
        String contactDisplayName = getIntent().getStringExtra("NAME_S");
        nameEdit.setText(getIntent().getStringExtra("NAME_S"));
        sex=getIntent().getStringExtra("XB_S");
        birthdayEdit.setText(getIntent().getStringExtra("SR_D"));
        positionEdit.setText(getIntent().getStringExtra("ZW"));
        deptEdit.setText(getIntent().getStringExtra("BM"));        
        phone1Edit.setText(getIntent().getStringExtra("PHONE1"));
        phone2Edit.setText(getIntent().getStringExtra("PHONE2"));
        telEdit.setText(getIntent().getStringExtra("TEL"));
        userLevelEdit.setText(getIntent().getStringExtra("USER_LB"));
        remarkEdit.setText(getIntent().getStringExtra("BZ"));
        
        // 选中正确的性别
        if (sex == null){ sex = ""; }
        // Maps the incoming sex text to a spinner index: only exactly "男" selects index 1;
        // anything else, including a missing value, selects index 0.
        int selectedPosition = 0;  
        if (sex.equals("男")){ selectedPosition = 1;  }
        
        // 性别下拉框
        sexSpinner=(Spinner) findViewById(R.id.XB_S);
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, sexOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(adapter);
        sexSpinner.setSelection(selectedPosition);
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
            	// validate and buildParams read this field, so once an item is picked it holds one
            	// of the two array strings.
            	sex =sexOptions[position];
            }
            @Override  
            public void onNothingSelected(AdapterView<?> arg0) {
            }  
        });
        
        
        // 选择生日日期
        birthdayButton = (Button) findViewById(R.id.btnXZRQ);
        birthdayButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(Edit_kh_lxr_Activity.this);
                final View  dialogView = factory.inflate(R.layout.zzb_xzrq_dialog, null); 
                
				new AlertDialog.Builder(Edit_kh_lxr_Activity.this)
					.setTitle("选择日期")
				    .setView(dialogView)
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
	                        DatePicker mDatePicker=(DatePicker)dialogView.findViewById(R.id.mDatePicker);  
	                        // Builds year.month.day with no zero padding; getMonth is zero-based,
	                        // so month index 2 and day 5 give a string ending in ".3.5".
	                        String riqi=mDatePicker.getYear()+"."+(mDatePicker.getMonth()+1)+"."+mDatePicker.getDayOfMonth();  
	                        birthdayEdit.setText(riqi);
				        }
				    })
				    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        }
				    })
				    .create()
				    .show();
        		
        	}
        });


        deleteButton = (Button) findViewById(R.id.btnDel);
        okButton = (Button) findViewById(R.id.btnOk);
        // The caller must supply CZ, since startsWith is called on it directly; in add mode delete
        // is disabled because no stored contact exists yet.
        if (operation.startsWith("EDIT_")){
        	this.setTitle("修改 - " + contactDisplayName);
        }else{
        	this.setTitle("增加联系人 - " + customerDisplayName);
        	okButton.setText("增加");
        	deleteButton.setEnabled(false);
        }
        
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Nothing is sent unless every length check passes; validate has already shown the
            	// reason in an alert.
            	if (validate() == false) { return; }
            	submit();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				new AlertDialog.Builder(Edit_kh_lxr_Activity.this)
				.setTitle("确实要删除？")
				.setMessage( nameEdit.getText().toString() + "\n\n   （注意：删除后不能恢复）" )
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
		                setProgressBarIndeterminateVisibility(true);
		        		new Thread() {
		        			public void run() {
								// The session token is read on the worker thread from shared
								// preferences; if none was stored, an empty string is sent.
								SharedPreferences sharedata = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
			    			    String msession = sharedata.getString("Msession", "");
							    Message msg = new Message();
							    try {   
							    	HttpPost request = HttpUtil.getHttpPost("http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp");
							    	List<NameValuePair> params = new ArrayList<NameValuePair>();
							    	params.add(new BasicNameValuePair("Msession", msession));
							    	// Deletion is keyed by the NAME value passed in, not by the
							    	// name currently typed in the field.
							    	params.add(new BasicNameValuePair("CZ", "DEL_KH_LXR"));
							    	params.add(new BasicNameValuePair("NAME", contactName));
							    	request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
							    	responseText = HttpUtil.queryStringForPost(request);
							        if (responseText == null) { responseText=""; }
							        // Only a reply beginning with "ok:" counts as success; any
							        // other text, including the empty string used in place of
							        // null, is shown to the user as a server error.
							        if (responseText.startsWith("ok:")){
										msg.what = 0;
							        }else{
							        	msg.what = 2;
							        }
								} catch(Exception e) {
								    msg.what = 3; // network error
								}
								handler.sendMessage(msg); // 任务完成，通知handler隐藏等待提示
		        			}
		        		}.start();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Toast.makeText(getApplicationContext(), "取消删除", Toast.LENGTH_LONG).show();
					}
				})
				.create()
				.show();
            	
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns no data, so the caller receives RESULT_CANCELED with no extras.
                setResult(RESULT_CANCELED, null);
        	    finish();        	
            }
        });
        
    }


	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Posts the current field values with the current operation code on a new thread and reports
	 * the outcome to the Handler; handleMessage hides the progress indicator shown here.
	 */
	private void submit() {
        setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
			    HttpPost request = HttpUtil.getHttpPost("http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp");
			    // buildParams reads the EditText fields from this worker thread, so the values
			    // sent are those present when the thread runs.
			    request.setEntity(buildParams()); // 设置参数
			    
			    Message msg = new Message();
			    try {
			        responseText = HttpUtil.queryStringForPost(request);
			        if (responseText == null) { responseText=""; }
			        if (responseText.startsWith("ok:")){
				        // For an add, the new contact key is whatever follows the first "-" in the
				        // reply: for "ok:x-42" that is "42". With no "-", indexOf gives -1,
				        // substring(0) keeps the whole reply, and that becomes the key.
				        if (operation.startsWith("ADD_")){ contactName=responseText.substring(responseText.indexOf("-") + 1); }
					    msg.what = 1;
			        }else{
			        	msg.what = 2;
			        }
				} catch(Exception e) {
				    msg.what = 3; // network error
				}
				handler.sendMessage(msg); // 任务完成，通知handler隐藏等待提示
			}
		}.start();
	}



    /**
     * Counts lengths in characters, so each Chinese character counts as one. Checks run in field
     * order and stop at the first failure, which is shown in an alert; the birthday and the two
     * mobile numbers are not checked.
     */
    private boolean validate() {
        String name = nameEdit.getText().toString();  // 姓名，25个汉字
        String sex = this.sex;  // 性别，3个汉字
        String position = positionEdit.getText().toString(); // 职务，10个汉字
        String dept = deptEdit.getText().toString(); // 部门，10个汉字
        String tel = telEdit.getText().toString();  // 固定电话，20位
        String remark = remarkEdit.getText().toString(); // 备注，25个汉字
        String level = userLevelEdit.getText().toString(); // 权限级别，5个汉字
        // Bounds are inclusive: a one-character name fails and a two-character name passes.
        if ( name.length()<2 || name.length()>25 ) {
        	try {
			    showAlert("姓名长度2-25个字！");
			} catch (Exception e) { } 
            return false; 
        }
        if ( sex.length() > 3 ) {
        	try {
			    showAlert("性别不超过3个字");
			} catch (Exception e) { } 
            return false;
        }
        if ( position.length() < 2 || position.length() > 10 ) {
        	try {
			    showAlert("职务2-10个字");
			} catch (Exception e) { } 
            return false;
        }
        if ( dept.length() < 2 || dept.length() > 10 ) {
        	try {
			    showAlert("部门2-10个字");
			} catch (Exception e) { } 
            return false;
        }
        if ( tel.length() > 20 ) {
        	try {
			    showAlert("电话20位内");
			} catch (Exception e) { } 
            return false;
        }
        if ( remark.length() > 25 ) {
        	try {
			    showAlert("备注25字内");
			} catch (Exception e) { } 
            return false;
        }
        // Unlike the remark, the level field is required, because an empty value fails the minimum
        // of 2.
        if ( level.length() < 2 || level.length() > 5 ) {
        	try {
			    showAlert("权限2-5字内");
			} catch (Exception e) { } 
        	return false;
        }
        return true;
    }
	
	
    private UrlEncodedFormEntity buildParams() {
        // Line breaks are stripped from every text field before sending; other whitespace is sent
        // as typed.
        String name = nameEdit.getText().toString().replaceAll("\n", "");
        String sex =this.sex;
        String birthday = birthdayEdit.getText().toString().replaceAll("\n", "");
        String position = positionEdit.getText().toString().replaceAll("\n", "");
        String dept = deptEdit.getText().toString().replaceAll("\n", "");
        String phone1 = phone1Edit.getText().toString().replaceAll("\n", "");
        String phone2 = phone2Edit.getText().toString().replaceAll("\n", "");
        String tel= telEdit.getText().toString().replaceAll("\n", "");
        String level = userLevelEdit.getText().toString().replaceAll("\n", "");
        String remark = remarkEdit.getText().toString().replaceAll("\n", "");
		SharedPreferences sharedata = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String msession = sharedata.getString("Msession", "");
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("NAME_S", name));
        params.add(new BasicNameValuePair("XB_S", sex));
        params.add(new BasicNameValuePair("SR_D", birthday));
        params.add(new BasicNameValuePair("ZW", position));
        params.add(new BasicNameValuePair("BM", dept));
        params.add(new BasicNameValuePair("PHONE1", phone1));
        params.add(new BasicNameValuePair("PHONE2", phone2));
        params.add(new BasicNameValuePair("TEL", tel));
        params.add(new BasicNameValuePair("USER_LB", level));
        params.add(new BasicNameValuePair("BZ", remark));
        
        // Besides the form fields, the request carries the session token, the operation code, the
        // contact key (empty for a fresh add) and the customer name from the launching Intent.
        params.add(new BasicNameValuePair("Msession", msession));
        params.add(new BasicNameValuePair("CZ", operation));
        params.add(new BasicNameValuePair("NAME", contactName));
        params.add(new BasicNameValuePair("KH_NAME", customerName));
        
        UrlEncodedFormEntity entity = null;
        try {
			// UrlEncodedFormEntity percent-encodes each name and value as UTF-8, so Chinese text
			// is sent as a normal form body.
			entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
        	try {
			    showAlert("***"+e+"***");
			} catch (Exception e2) { } 
		}
        return entity;
    }


	/**
	 * Modal message with one confirm button; back-key cancel is disabled, so the user must tap the
	 * button, which only closes the dialog.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		builder.create().show();
	}
	
}
