/*
 * Lets the user edit four sales targets for one product: monthly volume, monthly amount, yearly
 * volume and yearly amount. The product and its current targets arrive as Intent extras. The user
 * can upload new targets or clear the product's targets on the server. Either request runs on a
 * background thread that POSTs a form, including the saved Msession value, to the same JSP page,
 * then sends a code to messageHandler, which handles it on the UI thread. A reply counts as
 * success only when it starts with "ok:".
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

public class Edit_rwl_Activity extends Activity  {

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there. The worker threads
	 * reach the UI only by sending it a message.
	 */
	private Handler messageHandler;
	private Button okButton;
	private Button clearButton;
	private Button cancelButton;
	String netErrorMessage="";
	/**
	 * Written by a worker thread before it sends its message, then read by handler case 2 to show
	 * the server's reply.
	 */
	String response="";
	private String complexType;
	/**
	 * position is never read or changed here. It is copied back unchanged into the RESULT_OK
	 * intent.
	 */
	private String barcode,productNo,productName,position;
	private EditText  monthVolumeTask,monthAmountTask,yearVolumeTask,yearAmountTask; 
	
	// 创建界面，读取传入的产品参数和任务量
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.edit_rwl_activity);
		config.err_program="Edit_rwl_Activity.java";		
		
		// 参数条码、型号和名称
		complexType = this.getIntent().getStringExtra("CPLX_STR");
		barcode= this.getIntent().getStringExtra("TM_CODE");
		productNo=this.getIntent().getStringExtra("SP_XH");
		productName=this.getIntent().getStringExtra("SP_NAME");
		position=this.getIntent().getStringExtra("position");
		// Example: productNo "A1" and productName "Pump" give the title "A1(Pump)任务量". A missing
		// extra shows as "null".
		setTitle(productNo+"("+productName+")任务量");
		//开始设置窗体内容
		netErrorMessage=this.getString(R.string.net_err).toString(); 
 			
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes: 1 means upload succeeded, 2 means the server replied without "ok:", 3
				// means an exception during the request, and 9 means the clear succeeded.
				switch (msg.what) {
					case 1:
						Toast.makeText(getApplicationContext(),"正确完成",Toast.LENGTH_LONG).show();			

						// 这几个月任务做为输出参数传送出去
						Intent intent= new Intent();
						// Returns the field text as it was validated and uploaded, so the caller
						// receives exactly what the server accepted.
						intent.putExtra("YD_RWL_XL",monthVolumeTask.getText().toString());
						intent.putExtra("YD_RWL_JE",monthAmountTask.getText().toString());
						intent.putExtra("ND_RWL_XL",yearVolumeTask.getText().toString());
						intent.putExtra("ND_RWL_JE",yearAmountTask.getText().toString());
						intent.putExtra("position",position);
						// setResult has to precede finish so that the result reaches the calling
						// activity.
						setResult(RESULT_OK, intent);
						finish();
						break;
					case 2:
						try {
							showMessage(response);
						} catch (Exception e) {
						}
						break;
					case 3:
						try {
							showMessage(netErrorMessage);
						} catch (Exception e) {
						}
						break;
					// 删除成功	
					case 9:
						Toast.makeText(getApplicationContext(),"任务量已经清除。",Toast.LENGTH_LONG).show();			
						finish();
						break;
				}
				 
				// Runs after every code, including unknown ones, and hides the title-bar spinner
				// turned on when a request started.
				setProgressBarIndeterminateVisibility(false);
			}
		};
		
		monthVolumeTask=(EditText) findViewById(R.id.YD_RWL_XL);
		monthAmountTask=(EditText) findViewById(R.id.YD_RWL_JE);
		yearVolumeTask=(EditText) findViewById(R.id.ND_RWL_XL);
		yearAmountTask=(EditText) findViewById(R.id.ND_RWL_JE);
		
        monthVolumeTask.setText(this.getIntent().getStringExtra("YD_RWL_XL"));
        monthAmountTask.setText(this.getIntent().getStringExtra("YD_RWL_JE"));
        yearVolumeTask.setText(this.getIntent().getStringExtra("ND_RWL_XL"));
        yearAmountTask.setText(this.getIntent().getStringExtra("ND_RWL_JE"));

		ImageButton setting_back = (ImageButton) this
				.findViewById(R.id.system_back_button);
		setting_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
        /** 确定：校验输入后上传任务量 **/ 	  	
		okButton = (Button) findViewById(R.id.btnOk);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is sent unless all four fields pass. The first failing field shows its
				// own toast and stops the check.
				if (validateInputs())
					submitTask();
			}
		});
		
		/**
		 *  取消：不保存直接返回
		 */	
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ends without sending any extras, even though the fields may have been edited.
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		
		//清除： 清除以前设定的任务量
		clearButton = (Button) findViewById(R.id.claerOk);
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					new AlertDialog.Builder(Edit_rwl_Activity.this)
					.setTitle("清除确认")
					.setMessage("确实清除:"+productNo+"(名称："+productName+",条码："+barcode+")的任务量？\n"
								+"注意：清除后不再监控该产品任务完成情况，清除后要想再次监控，只能重新设置任务量！")
					.setPositiveButton("确定清除",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {	
							// 设定进度框
							Edit_rwl_Activity.this.setProgressBarIndeterminateVisibility(true);

							// The clear request runs off the UI thread, and its outcome returns
							// only through messageHandler.
							new Thread() {
								public void run() {
									boolean result = false;
									//获取配置文件中保存的身份标识
									SharedPreferences settings = config.context.getSharedPreferences(
											 "SETTING_PREF",Context.MODE_MULTI_PROCESS);
									 // Falls back to an empty string when no Msession has been
									 // saved, and the request is still sent.
									 String Msession=settings.getString("Msession", "");
					
									//用client执行Post命令
									HttpPost method = 
											HttpUtil.getHttpPost("http://" + config.ZDT_SERVER
													+ "/zdt/zzb_daibanshiyi.jsp");
									Message msg = new Message();
									try {
										List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
										parameters.add(new BasicNameValuePair("Msession",Msession));
										// The clear form carries only Msession, CZ and TM_CODE. It
										// sends no target values.
										parameters.add(new BasicNameValuePair("CZ","DEL_QJ_RWL"));
										parameters.add(new BasicNameValuePair("TM_CODE",barcode));
										method.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
										response = HttpUtil.queryStringForPost(method);
										if(response==null)response="";
										// Example: "ok:done" sets result to true and sends code 9.
										// "error" sends code 2, and the text appears in a dialog.
										// A null reply becomes "" and also sends code 2.
										if(response.startsWith("ok:")) result=true;
										else result=false;
										
										if (result)
											msg.what = 9;
										else
											msg.what = 2;
									} catch (Exception e) {
										// Covers failures while building the entity or running the
										// POST, and shows the network-error text.
										msg.what = 3;
									}
									messageHandler.sendMessage(msg);
								}
							}.start();
						}
						})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
								}
							}).create().show();	
			}
		});
		  

		
		/*-------------- "帮助"按钮 ---------------------*/
		ImageButton help = (ImageButton) this.findViewById(R.id.system_help_button);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(Edit_rwl_Activity.this);
				View helpmsg = inflater.inflate(R.layout.help_dialog_msg, null);	  
				TextView helpmsg1 = (TextView)helpmsg.findViewById(R.id.sys_help_msg1);
				helpmsg1.setText("       本功能修改每个产品的总任务量："
						+ "\n       ●修改之后，需要将任务量分配给下级；"
						+ "\n       ●分配任务量后，统计报表会自动计算各级单位和人员的完成率；"
						+ "\n       ●“清除”按钮用于清除该产品以前设定的任务，这个操作将清除您直接下级的任务量，并发待办信息给下级，通知他清除任务量，如果在他负责的范围内，还需要设定这个任务量，则不用执行清除。清除后不再对该产品任务量指标进行监控。");
				TextView helpmsg2 = (TextView)helpmsg.findViewById(R.id.sys_help_msg2);
				helpmsg2.setText("       操作提示："
						+ "\n       ●任务量分解之后才能监控各级任务完成情况，分解任务量请选择“团队管理-->任务分配”功能；"
						+ "\n       ●任务设定后，系统会一直沿用，直到下次修改或者清除。");
				new AlertDialog.Builder(Edit_rwl_Activity.this)
					.setTitle("帮助信息").setView(helpmsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();
			}
		});

	}

	//提交修改后的任务量
	private void submitTask() {
		//设定进度框
		this.setProgressBarIndeterminateVisibility(true);

		// Follows the same steps as the clear thread, but success sends code 1, which returns the
		// new targets to the caller.
		new Thread() {
			public void run() {
				boolean result = false;
				//获取配置文件中保存的身份标识
				SharedPreferences settings = config.context.getSharedPreferences(
						 "SETTING_PREF",Context.MODE_MULTI_PROCESS);
				 String Msession=settings.getString("Msession", "");

				//用client执行Post命令
				HttpPost method = 
						HttpUtil.getHttpPost("http://" + config.ZDT_SERVER
								+ "/zdt/zzb_daibanshiyi.jsp");
				// Builds the entity here, outside the try, reading the EditText values at the
				// moment the thread runs.
				method.setEntity(buildFormEntity());
				Message msg = new Message();
				try {
					response = HttpUtil.queryStringForPost(method);
					if(response==null)response="";
					if(response.startsWith("ok:")) result=true;
					else result=false;
					
					if (result)
						msg.what = 1;
					else
						msg.what = 2;
				} catch (Exception e) {
					msg.what = 3;
				}
				messageHandler.sendMessage(msg);
			}
		}.start();
	}

	//验证输入的内容的合法性
	private boolean validateInputs() {
		// 月销量任务
		try {
			// parseInt throws on "", "1.5" or numbers beyond the int range, and the catch reports
			// each of these as "must be an integer". "0" passes, meaning no target.
			if(Integer.parseInt(monthVolumeTask.getText().toString())<0){
				Toast.makeText(getApplicationContext(),"月度销量任务不能小于0，0-不设任务",Toast.LENGTH_LONG).show();
				return false;
			}
		} catch (Exception error) {
			Toast.makeText(getApplicationContext(),"月度销量任务，必须为整数，0-不设任务",Toast.LENGTH_LONG).show();
			return false;
		}		
		// 月销售金额
		try {
			// parseDouble accepts forms like "12.5" or "1e3". Text that fails to parse goes to the
			// catch.
			double value=Double.parseDouble(monthAmountTask.getText().toString());
			if(Double.valueOf(value)<0){
				Toast.makeText(getApplicationContext(),"月度销售金额任务，不能小于0，0-不设任务",Toast.LENGTH_LONG).show();
				return false;
			}
		} catch (Exception error) {
			Toast.makeText(getApplicationContext(),"月度销售金额任务，为不小于0的数字，0-不设任务",Toast.LENGTH_LONG).show();
			return false;
		}	
		// 年度销量任务
		try {
			// Same integer rule as the monthly volume: "-3" is rejected by the check, and "abc" is
			// rejected by the catch.
			if(Integer.parseInt(yearVolumeTask.getText().toString())<0){
				Toast.makeText(getApplicationContext(),"年度销量任务不能小于0，0-不设任务",Toast.LENGTH_LONG).show();
				return false;
			}
		} catch (Exception error) {
			Toast.makeText(getApplicationContext(),"年度销量任务必须是整数数字",Toast.LENGTH_LONG).show();
			return false;
		}		
		// 年度金额任务
		try {
			// Same decimal rule as the monthly amount. Both the negative case and the unparsable
			// case show the same message.
			double value=Double.parseDouble(yearAmountTask.getText().toString());
			if(Double.valueOf(value)<0){
				Toast.makeText(getApplicationContext(),"年度销售额任务，必须为不小于0的数字，0-不设任务",Toast.LENGTH_LONG).show();
				return false;
			}
		} catch (Exception error) {
			Toast.makeText(getApplicationContext(),"年度销售额任务，必须为不小于0的数字，0-不设任务",Toast.LENGTH_LONG).show();
			return false;
		}	
		
		// Reached only after all four fields have parsed and none is negative.
		return true;
	}

	/**用HttpPost方式传送数据 **/
	private UrlEncodedFormEntity buildFormEntity() {
		// The field names match the extras read in onCreate and returned in case 1, so one key
		// names each value in the Intent, the form and the result.
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

		// CZ是操作参数 
		parameters.add(new BasicNameValuePair("CZ","SET_QJ_RWL"));
		parameters.add(new BasicNameValuePair("CPTM_CODE",barcode));
		// complexType comes straight from the CPLX_STR extra and may be null if the caller did not
		// supply it.
		parameters.add(new BasicNameValuePair("TTCRM_LX",complexType));
		
		// 月度和年度任务量
		parameters.add(new BasicNameValuePair("YD_RWL_XL",monthVolumeTask.getText().toString()));
		parameters.add(new BasicNameValuePair("YD_RWL_JE",monthAmountTask.getText().toString()));
		parameters.add(new BasicNameValuePair("ND_RWL_XL",yearVolumeTask.getText().toString()));
		parameters.add(new BasicNameValuePair("ND_RWL_JE",yearAmountTask.getText().toString()));


		//获取配置文件中保存的身份标识
		SharedPreferences settings = config.context.getSharedPreferences(
		 "SETTING_PREF",Context.MODE_MULTI_PROCESS);
		 // Read from the same preferences as the clear thread, under the same Msession key with an
		 // empty-string default.
		 String Msession=settings.getString("Msession", "");
		parameters.add(new BasicNameValuePair("Msession",Msession));

		// 准备写数据
		try {
			// UTF-8 encoding lets non-ASCII field text travel in the form body.
			return new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			try {showMessage("***" + e + "***");} catch (Exception ef) { };
			return null;
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled by touching outside it, so it closes only through
	 * its button. It is called from handleMessage, which keeps dialog creation on the UI thread.
	 */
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

}
