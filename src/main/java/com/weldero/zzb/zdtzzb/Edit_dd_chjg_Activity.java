/*
 * Edits a product's guide price and stock count and sends them to the ZDT server; the starting
 * values come from the launching Intent and the results go back to the caller. OK runs
 * validateInput and then submitUpdate, which posts from a background thread and passes the outcome
 * to messageHandler on the main thread as a code: 1 when the reply starts with ok:, 2 for any
 * other reply, 3 when an exception is thrown. Code 1 returns dj, kc and position with RESULT_OK
 * and closes the screen; codes 2 and 3 show a dialog and keep it open. Delete removes the local
 * zzb_dd_table rows for the category code and returns blanks.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.misaria.util.HttpUtil;
import org.apache.http.client.methods.HttpPost;

/**
 * 编辑产品指导价、库存
 */
public class Edit_dd_chjg_Activity extends Activity {
												 
	/**
	 * 更新
	 */
	private Button okButton;
	/**
	 * 删除记录
	 */
	private Button deleteButton;
	/**
	 * 取消
	 */
	private Button cancelButton;

	/**
	 * 产品型号
	 */
	private String productCode;
	
	/**
	 * 产品名称
	 */
	private String productName;

	/**
	 * 产品类型数字码
	 */
	private String categoryCode;
	/**
	 * 产品条码
	 */
	private String barcode;

	/**
	 * 指导价编辑框
	 */
	private EditText unitPriceEdit;
	/**
	 * 库存编辑框
	 */
	private EditText stockEdit;
	
	/**
	 * 产品列表位置
	 */
	private String listPosition;

	/**
	 * 进货单价
	 */
	private String unitPrice;

	/**
	 * Reads the extras, fills the two editors, creates the main-thread handler that receives the
	 * server outcome, then wires the buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//标题栏显示进度
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// 指定layout布局模板
		setContentView(R.layout.edit_dd_chjg_activity);	
		config.err_program="Edit_dd_chjg_Activity.java";

		// 初始化控件
		Intent mIntent = getIntent();
		// The category code is sent to the server as TTCRM_LX and is also the key for the local
		// delete.
		categoryCode = mIntent.getStringExtra("CPLX_STR");
		barcode = mIntent.getStringExtra("TM_CODE");
		productCode = mIntent.getStringExtra("SP_XH");
		productName = mIntent.getStringExtra("SP_NAME");
		unitPrice   = mIntent.getStringExtra("dj");//指导价 
		listPosition = mIntent.getStringExtra("position");
		
		setTitle(productCode + "("+productName + ") - 指导价、库存" );

		// errorMessage is the text shown for message code 3, when the request itself threw.
		errorMessage = getString(R.string.net_err).toString();// load error

		unitPriceEdit = (EditText) this.findViewById(R.id.DD_DJ);
		stockEdit = (EditText) this.findViewById(R.id.KC);
		
		////////////////////////////////////////////////////////////////////////////////
		stockEdit.setText(mIntent.getStringExtra("kc"));
		unitPriceEdit.setText(mIntent.getStringExtra("dj"));
		
		////////////////////////////////////////////////////////////////////////////////
		// 出错信息
		errorMessage = getString(R.string.net_err).toString();
		// 用消息线程处理器。显示消息框
		messageHandler = new Handler() {
			// The handler is created on the UI thread inside onCreate, so handleMessage runs
			// there; this is why the worker thread sends codes here instead of touching views
			// itself.
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
					case 1:		
					   Toast.makeText(getApplicationContext(), "正确完成", Toast.LENGTH_LONG).show();
					   Intent mIntent = new Intent();
						// Code 1 reads the values from the editors when the message arrives, not
						// the values captured when the request was sent.
						mIntent.putExtra("dj",unitPriceEdit.getText().toString());
						mIntent.putExtra("kc",stockEdit.getText().toString());
						mIntent.putExtra("position", "" + listPosition);
						setResult(Activity.RESULT_OK, mIntent);//关闭自己	
		    			finish();
						break;
					case 2:
						try {
							// Shows the server's reply exactly as received, stored in
							// serverResponse by the worker before it sent the message.
							showMessage(serverResponse);
						} catch (Exception e) {
						}
						break;
					case 3:
						try {
							showMessage(errorMessage);
						} catch (Exception e) {
						}
						break;
				}
				// The title-bar spinner is hidden after every code, including code 1, where the
				// activity is already finishing.
				setProgressBarIndeterminateVisibility(false);//关闭progress
			}
		};
		////////////////////////////////////////////////////////////////////////////////

		ImageButton backButton = (ImageButton) findViewById(R.id.system_back_button);
		//返回
		backButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});

		////////////////////////////
		//确定
		okButton = (Button) findViewById(R.id.btnOk);
		okButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (validateInput()) {
					submitUpdate();
				}
			}
		});
		//取消
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
		});		
		////////////////////////////
		//清除记录
		deleteButton = (Button) findViewById(R.id.claerOk);
		deleteButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				new AlertDialog.Builder(Edit_dd_chjg_Activity.this)
				.setTitle("删除确认")
				.setMessage("确实删除:" + productCode
						  + "(名称："+productName
						  + ",条码："+barcode
						  + ")的指导价、库存记录？")
				.setPositiveButton("确定删除",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						try{							
							String sql=null;
							OrderDbHelper orderDbHelper = new OrderDbHelper(Edit_dd_chjg_Activity.this);
							unitPrice   ="" ; 
							// Deletes only local rows for this category code in zzb_dd_table and
							// makes no server request; the server's guide price and stock stay as
							// they were.
							sql="delete from zzb_dd_table where ttcrm_lx='" + escapeSql(categoryCode) + "'";
							orderDbHelper.execSql(sql);
							orderDbHelper.close();
							Intent mIntent = new Intent();
							mIntent.putExtra("dj",unitPrice);
							// kc is returned as an empty string so the caller clears its stock
							// value.
							mIntent.putExtra("kc","");
							mIntent.putExtra("position", "" + listPosition);														
							setResult(Activity.RESULT_OK, mIntent);//关闭自己	
							finish();
						}
						catch(Exception e){
							Toast.makeText(getApplicationContext(), "出现错误:" + e, Toast.LENGTH_LONG).show();				
						}
					}
				})
				.setNegativeButton("取消", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
				.create().show();
			}
		});	
		//系统_帮助按钮
		ImageButton helpButton = (ImageButton) findViewById(R.id.system_help_button);
		helpButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			    View helpView = LayoutInflater.from(Edit_dd_chjg_Activity.this)
						.inflate(R.layout.help_dialog_msg, null);
				TextView  sys_help_msg1= (TextView) helpView.findViewById(R.id.sys_help_msg1);
				// Help text is display only; the empty positive listener just closes the dialog.
				sys_help_msg1.setText("       输入指导价、库存数，点击“修改”按钮。");
				TextView  sys_help_msg2= (TextView) helpView.findViewById(R.id.sys_help_msg2);
				sys_help_msg2.setText("");
				new AlertDialog.Builder(Edit_dd_chjg_Activity.this)
				.setTitle("帮助信息")
				.setView(helpView)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
			}
		});
	}	
	//////////////////////////////////////////////////////////////////
	//更新
	String errorMessage = "";
	/**
	 * serverResponse is written by the worker thread and read by the handler on the UI thread.
	 */
	String serverResponse="";
	private Handler messageHandler = null;
	
	//提交指导价、库存的更新请求
	private void submitUpdate() {
		// The spinner is turned on before the thread starts and turned off in handleMessage once
		// the outcome arrives.
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				SharedPreferences sharedPreferences = config.context.getSharedPreferences("SETTING_PREF",
																MODE_MULTI_PROCESS);
				// A missing Msession preference gives "", which is still sent as an empty
				// parameter.
				String Msession = sharedPreferences.getString("Msession","");
			   //更新
			   String posturl =  "http://" + config.ZDT_SERVER 
					   	+"/zdt/"
					   	+"zzb_daibanshiyi.jsp?"
						+ "CZ=UPDATE_DD_CHJG"
						+"&Msession=" + Msession;
		    
		        String str_chjg=unitPriceEdit.getText().toString();//单价
		        String str_kc = stockEdit.getText().toString();//库存 
			    
				// Parameters are appended as raw text. For example, price 12.5 and stock 30 give
				// …&CHJG=12.5&KC=30&TTCRM_LX= followed by the category code.
				posturl=posturl
						+ "&CHJG=" + str_chjg
						+ "&KC="+str_kc
						+ "&TTCRM_LX="+categoryCode;						

				HttpPost httpPost = HttpUtil.getHttpPost(posturl);
				
				Message message = new Message();
				try {
					// 发送
					serverResponse = HttpUtil.queryStringForPost(httpPost);
					// Only a reply starting with ok: counts as success; a null reply or any other
					// text becomes code 2.
					if (serverResponse != null && serverResponse.startsWith("ok:")) {
						// 消息内容
						message.what = 1;
					} else {
						message.what = 2;
					}
				} catch (Exception e) {
					message.what = 3;
				}
				// Exactly one message is sent for each request, whatever the outcome, so the
				// spinner is always turned off.
				messageHandler.sendMessage(message);
			}
		}.start();
	}	
	
	/**
	 * 验证输入
	 * 指导价(必须 >= 0) 库存(必须是整数 >= 0)
	 */
	private boolean validateInput() {
		// 验证指导价
		try {
			 // The guide price must parse as a double and be at least 0; an empty field throws and
			 // is rejected.
			 Double djDbl = Double.valueOf(Double
					.parseDouble(unitPriceEdit.getText().toString()));
			 if (djDbl < 0.0d) {
				 Toast.makeText(getApplicationContext(), "单价错", Toast.LENGTH_LONG).show();
				 return false;
			 }
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "单价错", Toast.LENGTH_LONG).show();
			return false;
		}
		
	    // 验证库存
		try {
		 // Stock must be a whole number of at least 0: "30" and "0" pass, while "3.5", "" and "-1"
		 // are rejected with the same toast.
		 int kcInt = Integer
			.parseInt(stockEdit.getText().toString());
		 if (kcInt < 0.0d) {
			 Toast.makeText(getApplicationContext(), "库存错", Toast.LENGTH_LONG).show();
			 return false;
		 }
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "库存错", Toast.LENGTH_LONG).show();
			return false;
		}		
		return true;
	}		
	
	/**
	 * 转义SQL字符串值中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal; null stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	private void showMessage(String msg) {
		// The dialog cannot be cancelled, so the user has to tap 确定; its empty listener only
		// dismisses it.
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
