/*
 * Loads the company profile from the server when the screen opens, fills five text fields from the
 * reply, and posts the edited values back on confirm. The load and the save each run on a new
 * thread that stores the reply in responseText and then signals the main-thread Handler with a
 * what code: 1 for a loaded profile, 9 for a saved one, 2 for a reply not starting with "ok:", and
 * 3 for an exception. extractParam reads the loaded reply as "&KEY=value" pairs. loadCompanyInfo
 * is started last in onCreate, so the Handler and the buttons exist before any reply can arrive.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import com.misaria.util.HttpUtil;

public class Edit_qyzh_Activity extends Activity {

    // Handler
    private Handler handler;
	
    private EditText fullNameEdit; 
    private EditText shortNameEdit; 
    private EditText telEdit; 
    private EditText websiteEdit; 
    private EditText addressEdit; 
    
    private Button okButton; 
    private Button cancelButton;
    
    /**
     * Written by the worker threads and read by the Handler after the message arrives;
     * showCompanyInfo parses it, and code 2 displays it.
     */
    private String responseText;
    
	String netErrorText="";

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.edit_qyzh_activity);	        
        this.setTitle("修改企业资料");
	        
        config.err_program="Edit_qyzh_Activity.java";
        
        fullNameEdit = (EditText) findViewById(R.id.qiye_quancheng); 
        shortNameEdit = (EditText) findViewById(R.id.qiye_jiancheng);
        telEdit = (EditText) findViewById(R.id.tel);
        websiteEdit = (EditText) findViewById(R.id.www_url);
        addressEdit = (EditText) findViewById(R.id.dizhi);
        netErrorText = getString(R.string.net_err).toString();
        
        /* Handler */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 1 fills the form and code 9 closes the screen after a save; any other code
				// shows an alert, and the progress indicator is hidden in every case.
				if (msg.what == 1) {//加载消息
					showCompanyInfo();
				} else if (msg.what == 9) {
                    Toast.makeText(getApplicationContext(), "成功修改", Toast.LENGTH_LONG).show();
                    finish();
				} else {
					try {
						if (msg.what == 2) {
							showAlert(responseText); // 服务器返回的错误内容
						} else if (msg.what == 3) {
							showAlert(netErrorText); // network ERROR
						}
					} catch (Exception e) {
					}
				}
				setProgressBarIndeterminateVisibility(false);
			}
		};

        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (validate() == false) { return; }
            	submit();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setResult(RESULT_CANCELED, null);
        	    finish();        	
            }
        });

		/* 加载数据 */
		loadCompanyInfo();		
    }



	private void submit() {
        setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
			    // Same server page as the load; the body's CZ value EDIT_QIYE distinguishes this
			    // request from the load, which sends SELECT_QIYE.
			    HttpPost request = HttpUtil.getHttpPost("http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp");
			    request.setEntity(buildParams()); // 设置参数
			    
			    Message msg = new Message();
			    try {
			        responseText = HttpUtil.queryStringForPost(request);
			        if (responseText == null) { responseText=""; }
			        // Any reply starting with "ok:" counts as a successful save; the rest of the
			        // reply is not read.
			        if (responseText.startsWith("ok:")){
					    msg.what = 9;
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



    private UrlEncodedFormEntity buildParams() {
        // Newlines are stripped so each value stays on one line in the form body.
        String qiye_quancheng = fullNameEdit.getText().toString().replaceAll("\n", "");
        String qiye_jiancheng = shortNameEdit.getText().toString().replaceAll("\n", "");
        String tel = telEdit.getText().toString().replaceAll("\n", "");
        String www_url = websiteEdit.getText().toString().replaceAll("\n", "");
        String dizhi = addressEdit.getText().toString().replaceAll("\n", "");

		SharedPreferences sharedata = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String msession = sharedata.getString("Msession", "");
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("qiye_quancheng", qiye_quancheng));
        params.add(new BasicNameValuePair("qiye_jiancheng", qiye_jiancheng));
        params.add(new BasicNameValuePair("tel", tel));
        params.add(new BasicNameValuePair("www_url", www_url));
        params.add(new BasicNameValuePair("dizhi", dizhi));
        // The session token comes from shared preferences and is empty if none was stored.
        params.add(new BasicNameValuePair("Msession", msession));
        params.add(new BasicNameValuePair("CZ", "EDIT_QIYE"));
        UrlEncodedFormEntity entity = null;
        try {
			entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			try {
			    showAlert("***"+e+"***");
			} catch (Exception e2) {}
		}
        return entity;
    }
    
    
    
    /**
     * Lengths count characters and bounds are inclusive; the first failing check shows its own
     * alert and returns false. The website field is not length-checked.
     */
    private boolean validate() {
    	String qiyequancheng = fullNameEdit.getText().toString().replaceAll("\n", "");
        String qiyejiancheng = shortNameEdit.getText().toString().replaceAll("\n", "");
        String tel = telEdit.getText().toString().replaceAll("\n", "");
        websiteEdit.getText().toString().replaceAll("\n", "");
        String dizhi = addressEdit.getText().toString().replaceAll("\n", "");
    	try {
    		if (qiyequancheng.length()<5 || qiyequancheng.length()>20) {
    			showAlert("企业全称长度5-20个汉字！");
            	return false;
    		}
    		if (qiyejiancheng.length()<2 || qiyejiancheng.length()>5) {
    			showAlert("简称2-5个汉字");
            	return false;
    		}
    		// Requires 10 to 20 characters, so a number shorter than 10 characters is rejected.
    		if (tel.length()<10 || tel.length()>20) {
    			showAlert("正确填写——电话号码");
            	return false;
    		}
    		if (dizhi.length()<6 || dizhi.length()>30) {
    			showAlert("地址6-30个汉字");
            	return false;
    		}
    	} catch (Exception e) { }
        return true;
    }    
    
    
    

    
    
	/**
	 * Unlike submit, this request sends the session and the operation in the query string of the
	 * POST URL rather than in a form body.
	 */
	protected void loadCompanyInfo() {
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				SharedPreferences sharedata = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
			    String msession = sharedata.getString("Msession", "");
			    HttpPost request = HttpUtil.getHttpPost("http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+msession+"&CZ=SELECT_QIYE"); 
			    Message msg = new Message();
			    try {
			        responseText = HttpUtil.queryStringForPost(request);
			        if (responseText == null) { responseText=""; }
			        if (responseText.startsWith("ok:")){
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
	 * Fills each field from its key in the reply; a key missing from the reply makes extractParam
	 * return null for that field.
	 */
	protected void showCompanyInfo(){
    	try {
            if (responseText.startsWith("ok:")){ // 成功加载企业资料 
            	fullNameEdit.setText(extractParam(responseText, "QIYE_QC"));
            	shortNameEdit.setText(extractParam(responseText, "QIYE_JC"));
            	telEdit.setText(extractParam(responseText, "TEL"));
                websiteEdit.setText(extractParam(responseText, "WWW"));
                addressEdit.setText(extractParam(responseText, "DIZHI"));
            	
            }else{ // 其它
            	Toast.makeText(getApplicationContext(), responseText, Toast.LENGTH_LONG).show();
            }
        }catch(Exception e) {
        	try {
			    showAlert("err:::"+e);
			} catch (Exception e2) {}
        }
	}
	
	
	
    /**
     * Finds "&" + param + "=" and returns the text after it, up to the next "&" or the end. For
     * "ok:&TEL=123&WWW=x" and "TEL", it skips param.length()+2 characters from the "&" and returns
     * "123". It returns null when the key is absent, so a key at the very start with no leading
     * "&" is not found. Values are returned as they stand, with no URL decoding.
     */
    public String extractParam(String url,String param){
    	int p = url.indexOf("&"+param+"=");
    	if (p<0){
    		return null;
    	}{
    		// The +2 covers the leading "&" and the trailing "=" around the key.
    		String val = url.substring(p+param.length()+2);
    		p = val.indexOf("&");
    		if (p>=0){
    			val = val.substring(0,p);
    		}   		
    		return val;
    	}
    }
	
    
    

	/**
	 * Non-cancelable alert with one button, which only closes it.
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
