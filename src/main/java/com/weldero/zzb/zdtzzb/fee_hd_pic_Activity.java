/*
 * Runs a screen for filing a recharge order with a photo of a bank slip, doing all HTTP work on
 * worker threads. onCreate rejects a launch without user_lb, loads the account list (when user_lb
 * is "A") and the server date in two background threads, and wires the buttons. Worker threads
 * report back through zzb_Handler, where the message code picks the outcome: 1 sent, 2 server
 * refusal text, 3 network error, 8 account list, 9 photo ready. The photo is taken through
 * clzp_MyCamera and fetched back from the server in onActivityResult for preview. submit() checks
 * the amount and account, then posts the form built by makeEntity.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class fee_hd_pic_Activity extends Activity
{
	/**
	 * Handles every worker result on the main thread; it is assigned in onCreate after the first
	 * worker has started, which is why that worker posts through handler.
	 */
	private Handler zzb_Handler;

	private EditText fee_je;
	private EditText qd_msg;// 备注
	private Button btnOk, btnCancel;

	private ImageView photo;
	private final static int PHOTO_GRAPH = 1; // 照相
	String dir_code;
	/**
	 * Photo sequence number, reset to 1 on each photo click and passed to the camera as
	 * PIC_FILE_XH.
	 */
	private int xh=1;
	private static int RESIZE_BMP_w;// 现场照相缩小尺寸
	/**
	 * Index into fee of the chosen account; submit() refuses index 0.
	 */
	int select_sp=0;
	private Handler handler = new Handler();// 主线程
	int xx = 0;
	/**
	 * Preview loaded by the onActivityResult worker and shown on message 9; Cancel() recycles it
	 * before closing.
	 */
	private Bitmap bmp = null;
	private String user_name = "", kh_code, qd_type, kh_name, dz, la, lo, jl_kh;
	private ImageView edit_tishi;
	private TextView text_view;
	TextView dz_msg;
	/**
	 * File name the camera reported back; when it is non-empty, leaving by back key, Cancel() or
	 * btnCancel needs an extra step.
	 */
	private String pic_name = "";
	private String Msession = "";
	private String user_lb = "";
	/**
	 * Server date with its dots removed, or empty until GET_SERVER_TIME succeeds; it is used in
	 * the photo file name.
	 */
	private String server_time="";
	private String pic_file_name;
	String err_msg = "";
	String result = "";
	String user_code="";
	private String tm_str;
	private LinearLayout layout_2;
	/**
	 * Account entries split from FEE_ZH on message 8; null until then, which submit() checks.
	 */
	String []fee;
	Spinner sp_fee_zh;
	String fee_zh="";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fee_hd_pic_activity);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
			return insets;
		});

		Button btn = (Button) findViewById(R.id.title_left);
		btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				fee_hd_pic_Activity.this.finish();
			}
		});
		final Button btn_center = findViewById(R.id.title_center);
		btn_center.setText("填写充值工单");

		Button btn_right = findViewById(R.id.title_right);
		btn_right.setVisibility(View.GONE);
		config.err_program = "fee_hd_pic_Activity.java";

		Intent intent = getIntent();
		Msession = intent.getStringExtra("Msession");
		user_lb = intent.getStringExtra("user_lb");
		user_name = intent.getStringExtra("user_name");
		user_code = intent.getStringExtra("user_code");
		
		
		// finish() does not return from onCreate, so the handler and listeners below are still set
		// up after the toast.
		if(user_lb==null)
		{
			Toast.makeText(getApplicationContext(), "非法调用",Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			setProgressBarIndeterminateVisibility(true);
			Thread t = new Thread()
			{
				public void run()
				{
					// If user_lb is not "A", an empty message (what 0) is still sent, which only
					// hides the progress bar. A failed request sends message 3.
					Message m = new Message();
					if(user_lb.equals("A"))
					{
						String urlStr = config.http_https+ config.ZDT_SERVER+
								"/zdt/zzb_ml4.jsp?CZ=QIYE_CZPGD"+
		        				"&Msession="+Msession+
		        				"&code="+user_code+
		        				"&user_name="+user_name+
		        				"&user_lb="+user_lb
		        				;
						// Set before the request so that an exception, caught silently, leaves
						// code 3 and the network error alert.
						m.what = 3;
						try
						{
							result=config.httpPOST(urlStr, "");
							if(result.startsWith("ok:"))
							{
								// Keeps only the payload after "ok:" so that get_zd can read its
								// fields on message 8.
								result=result.substring(3);
								m.what = 8;
							}
							else
							{
								m.what = 2;
							}
						}
						catch (Exception e)
						{
						
						}
					}
					// The handler is assigned later in onCreate, so the message is passed on from the main thread.
					handler.post(new Runnable()
					{
						public void run()
						{
							zzb_Handler.sendMessage(m);
						}
					});
				}
			};
			t.start();
		} 
		err_msg=getString(R.string.net_err).toString();	
		// After any message code this hides the progress indicator and re-enables OK, so a failed
		// submit can be tried again.
		zzb_Handler = new Handler(new Callback()
		{
			public boolean handleMessage(Message m)
			{

				if (m.what == 1)
				{
					showAlert_fee("充值派工单已传送至终端通，请等待充值结果，处理时间，与到账快慢有关，请耐心等待。若担心到账慢耽误时间，请派工单时，拍摄银行回单照片，我们即可根据回单先完成充值。谢谢");
				}
				else if (m.what == 2)
				{
					try
					{
						showAlert(result);
					}
					catch (Exception e)
					{
						
					}
				}
				else if (m.what == 3)
				{
					try
					{
						showAlert(err_msg);
					}
					catch (Exception e)
					{
						
					}
				}
				else if (m.what == 8)
				{
					// get_zd returns null when a field is absent from the reply.
					String dw_name=get_zd(result, "QIYE_QC");
					fee_zh=get_zd(result, "FEE_ZH");
					TextView tv_dw = (TextView) findViewById(R.id.dw_name);
					tv_dw.setText(dw_name); 
				
					TextView et_sm= (TextView)findViewById(R.id.sm);
							
					// The number of '-' characters sets the number of entries: each entry is the
					// text before a '-', and text after the last '-' is dropped. For "P-A-B-" shu
					// is 3 and fee becomes {"P","A","B"}; for "P-A-B" it becomes {"P","A"}.
					int shu=0;
					for(int i=0;i<fee_zh.length();i++)
					{
						if(fee_zh.charAt(i)=='-')
						{
							shu+=1;
						}
					}
					
					fee=new String[shu];
					String fee_temp;
					int temp1;
					
					for(int i=0;i<shu;i++)
					{
						temp1=fee_zh.indexOf("-");
						 
						// A '-' at index 0 gives an empty entry and fee_zh still advances.
						if(temp1>=0)
						 {
							 fee_temp = fee_zh.substring(0, temp1);
							 
							 fee[i]=fee_temp;													 
							 fee_zh=fee_zh.substring(temp1+1);
						 }
						 else
						 {
							 fee[i]=fee_zh;
						 }

					}
					
					sp_fee_zh = (Spinner)findViewById(R.id.sp_fee_zh);// 获得Spinner对象
	            
		            // 2、为Spinner准备内容适配器
		            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.myspinner, fee);
		          
		            // 下拉列表风格
		            spinnerAdapter
		                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		            
		            // 3、将适配器设置到spinner
		            sp_fee_zh.setAdapter(spinnerAdapter);
		          
		            // Starts on entry 0, which submit() treats as nothing chosen.
		            sp_fee_zh.setSelection(0);
		            // 4、为spinner设置事件监听
		            sp_fee_zh
		                    .setOnItemSelectedListener(new OnItemSelectedListener()
		                    {
		                    	public void onItemSelected(AdapterView<?> parent,
		                                View view, int position, long id)
		                        {
		                        	select_sp=position;
		                        	Toast.makeText(getApplicationContext(),fee[select_sp], Toast.LENGTH_LONG).show();
		                        }
		                        public void onNothingSelected(
		                                AdapterView<?> parent)
		                        {

		                        }

		                    });
		       	}				
				else if (m.what == 9)
				{
					try
					{
						// photo is assigned in onCreate, which has finished before any message 9
						// can arrive.
						photo.setImageBitmap(bmp);
					} 
					catch (Exception ex)
					{
						
					}
				}
				setProgressBarIndeterminateVisibility(false);
				try
				{
					btnOk.setEnabled(true);
				} catch (Exception e)
				{
					;
				}
			
				return true;
			}
		});
		dir_code=user_code;
		
		ImageButton system_back_button = (ImageButton) findViewById(R.id.system_back_button);
		system_back_button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Cancel();
			}
		});

		photo = (ImageView) findViewById(R.id.photo);
		photo.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				photo.setImageResource(R.drawable.click_pic);
				xh=1;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Date curDate = new Date(System.currentTimeMillis());
				String tmp_str = sdf.format(curDate);
				// Uses the server date once it has arrived and the local yyyyMMdd date before
				// that; user_code "U1" with server_time "X" gives "FEE_U1_X.jpg".
				if(server_time.length()>0) tmp_str=server_time;
				pic_file_name = "FEE_"+user_code + "_"+ tmp_str + ".jpg";
				Intent it = new Intent();
				it.setClass(fee_hd_pic_Activity.this, clzp_MyCamera.class);
				it.putExtra("CZ", "FEE_PIC");
				it.putExtra("kh_code", kh_code);
				it.putExtra("user_name", user_name);
				it.putExtra("la", la);
				it.putExtra("lo", lo);
				it.putExtra("jl_kh", jl_kh);
				it.putExtra("RESIZE_BMP_h", "480");
				it.putExtra("PIC_FILE_XH", "" + xh);
				it.putExtra("dir_code", user_code);
				it.putExtra("PIC_FILE_NAME", pic_file_name);
				// onActivityResult checks only resultCode, not this request code.
				startActivityForResult(it, 3);
			}
		});

		ImageButton btn_help = (ImageButton) findViewById(R.id.system_help_button);
		btn_help.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				View view = LayoutInflater.from(fee_hd_pic_Activity.this).inflate(R.layout.help_dialog_msg, null);
				TextView help_msg_text = (TextView) view.findViewById(R.id.sys_help_msg1);
				String help_msg = "       付款后：\n       ●拍摄回单照片；\n       ●填写说明；\n       ●移动到最后点击“确定”。";
				help_msg_text.setText(help_msg);
				help_msg_text = (TextView) view.findViewById(R.id.sys_help_msg2);
				help_msg_text.setText("");
				new AlertDialog.Builder(fee_hd_pic_Activity.this).setTitle("帮助信息").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton){}}).create().show();
			}
		});

		
	
		qd_msg = (EditText) findViewById(R.id.qd_msg);
		fee_je=(EditText) findViewById(R.id.fee_je);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				submit();
			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Asks for confirmation only when a photo was taken; an entered amount alone does
				// not stop this button, unlike the back key and Cancel().
				if(pic_name.length()>0)
				{
					new AlertDialog.Builder(fee_hd_pic_Activity.this)
					.setTitle("确认放弃？").setMessage("已拍照但未确定，充值无效。要真的取消吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							fee_hd_pic_Activity.this.finish();
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
	
						}
					}).create().show();
				}
				else
				{
					fee_hd_pic_Activity.this.finish();
				}
			}
		});
		Thread t = new Thread()
		{
			public void run()
			{
				// Takes the session from shared preferences; this local Msession hides the field
				// filled from the Intent.
				SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);
				String Msession = sp.getString("Msession", "");
				String urlStr = config.http_https+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp"	
		        				+"?Msession="+Msession
		        				+"&CZ=GET_SERVER_TIME"
								;
		        try
				{
		        	server_time = config.httpPOST(urlStr, "");
		        	// Any reply other than "ok:" leaves server_time empty, so photo names fall
		        	// back to the local date.
		        	if(server_time==null || !server_time.startsWith("ok:")) server_time="";
		        	if(server_time.startsWith("ok:"))
		        	{
		        		server_time = server_time.substring(3);
		        		// 只保留日期部分并去掉其中的点
		        		server_time=server_time.substring(0,server_time.indexOf(" "));
		        		server_time=server_time.replaceAll("\\.", "");
		        	}
				}
				catch (final Exception e)
				{
					server_time="";
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), "getServerTime err:"+ e, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
		t.start();
	}
	
	/**
	 * Consumes every key by returning true, but acts only on a first back press. That press
	 * finishes only when no photo was taken and the amount is not a positive integer; non-numeric
	 * text counts as 0.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			int fee = 0;
			try 
			{
				fee = Integer.parseInt(fee_je.getText().toString());
			}
			catch(Exception e)
			{
				
			}
			if (pic_name.length() > 0 ||fee>0 )
			{
				Toast.makeText(getApplicationContext(), "请点“确定”或“退出”。",Toast.LENGTH_LONG).show();
			}
			else
			{
				finish();
			}
		}
		return true;
	}
	
	private void submit()
	{
		int fee_value=0;		
		try 
		{
			fee_value = Integer.parseInt(fee_je.getText().toString());
			// The amount must parse as an int and be at least 1000. "999" gives the below-1000
			// toast, while "12.5" or an empty field gives the integer toast.
			if(fee_value<1000)
			{
				Toast.makeText(getApplicationContext(),
						"金额不能<1000" ,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		catch(Exception e)
		{
			Toast.makeText(getApplicationContext(),"金额错，必须为整数。" ,Toast.LENGTH_LONG).show();
			return;		
		}
		// fee stays null until message 8, so a submit before the list has loaded shows the network
		// error text.
		if(fee==null || fee.length==0)
		{
			Toast.makeText(getApplicationContext(),err_msg,Toast.LENGTH_LONG).show();
			return;
		}
		// Entry 0 acts as a prompt: its text is shown and nothing is sent.
		if(this.select_sp<=0)
		{
			Toast.makeText(getApplicationContext(),fee[select_sp],Toast.LENGTH_LONG).show();
			return;		
		}
		
		// Stays disabled until the handler processes the reply, so a second tap cannot send a
		// duplicate order.
		btnOk.setEnabled(false);
		setProgressBarIndeterminateVisibility(true);
		Thread t = new Thread()
		{
			public void run()
			{
				String urlStr = config.http_https	+ config.ZDT_SERVER	+ "/zdt/zzb_fee_hd.jsp";
				String content = fee_hd_pic_Activity.this.makeEntity();
				Message m = new Message();
				try
				{
					result = config.httpPOST(urlStr, content);
					
					// Code 1 leads to the dialog that closes the screen; code 2 shows the reply
					// kept in result.
					if (result.startsWith("ok:"))
					{
						m.what = 1;
					}
					else
						m.what = 2;
				}
				catch (Exception e)
				{
					m.what = 3;
				}
				// zzb_Handler was created on the main thread, so the message is processed there.
				zzb_Handler.sendMessage(m);
			}
		};
		t.start();
	}

	private void Cancel()
	{
		int fee = 0;
		try 
		{
			fee = Integer.parseInt(fee_je.getText().toString());
		}
		catch(Exception e)
		{
			
		}
		if (pic_name.length() > 0 ||fee>0 )
		{
			Toast.makeText(getApplicationContext(), "请点“确定”或“退出”。",Toast.LENGTH_LONG).show();
		}
		else
		{
			// Recycles the preview before finishing; the back-key path in onKeyDown finishes
			// without doing this.
			if (bmp != null && bmp.isRecycled() == false)
			{
				bmp.recycle();
				bmp = null;
			}
			finish();
		}
	}
	
	/**
	 * Builds the form body for zzb_fee_hd.jsp. Only the remark goes through Uri.encode; the
	 * picture name, user code, account entry and amount are appended as they stand. fee[select_sp]
	 * needs the list loaded, which submit() has already checked.
	 */
	private String makeEntity()
	{
		String content;
		content = "CZ=FEE_HD";
		content += "&PIC_NAME=" + pic_name;
		content += "&user_code=" + user_code;
		content += "&fee_zh=" + fee[select_sp];
		content+= "&BEIZHU=" + Uri.encode(qd_msg.getText().toString());
		content+= "&FEE_JE=" + fee_je.getText().toString();
		return content;
	}

	private void showAlert(String s)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s).setCancelable(false).setPositiveButton("确定",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id){}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Like showAlert, but confirming also closes the activity; it is used after a successful
	 * submission.
	 */
	private void showAlert_fee(String s)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s).setCancelable(false).setPositiveButton("确定",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						fee_hd_pic_Activity.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// pic_name is the name the camera returned, while the preview below is fetched using
			// pic_file_name, built before the camera started.
			pic_name = data.getStringExtra("PIC_FILE_NAME");
			try
			{
				setProgressBarIndeterminateVisibility(true);
				Thread t = new Thread()
				{
					public void run()
					{
						Message m = new Message();
						try
						{
							dir_code=user_code;
							if (dir_code == null) dir_code = "";
							// A user code longer than 4 characters becomes a subdirectory, so
							// "12345" gives ".../zzb/pic/12345/FEE_...jpg".
							if (dir_code.length() > 4) dir_code = dir_code + "/";

							String urlStr = config.http_https	+ config.ZDT_SERVER	+ "/zzb/pic/"+ dir_code + pic_file_name;
							// Runs on the worker thread; the handler reads bmp when message 9
							// arrives.
							bmp = getImage(urlStr);
							m.what = 9;
						}
						catch (Exception e)
						{
							m.what = 3;
						}
						zzb_Handler.sendMessage(m);
					}
				};
				t.start();

			}
			catch (Exception ex)
			{
				
			}
		}
	}
	
	/**
	 * Blocking download, so it runs only from the worker thread. getHeaderField(0) is the HTTP
	 * status line; if it is missing or shorter than 3 characters, the click_pic placeholder is
	 * returned without reading the body, and any IOException gives the same placeholder.
	 * decodeStream returns null for data it cannot decode.
	 */
	public Bitmap getImage(String urlStr)
	{
		try
		{
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(false);
			String temp = conn.getHeaderField(0);
			if (temp == null)
				temp = "0";
			if (temp.length() < 3)
			{
				return BitmapFactory.decodeResource(getResources(),R.drawable.click_pic);
			}
			InputStream is = conn.getInputStream();
			try
			{
				return BitmapFactory.decodeStream(is);
			}
			finally
			{
				is.close();
			}
		}
		catch (IOException ex)
		{
			return BitmapFactory.decodeResource(getResources(),R.drawable.click_pic);
		}
		
	}	

	
	
	/**
	 * Reads one field from an "&name=value&..." reply. The name must be preceded by '&', and null
	 * is returned when it is absent. The value ends at the next '&' and is trimmed only when it is
	 * the last field. From "&QIYE_QC=Co&FEE_ZH=P-A-", "FEE_ZH" gives "P-A-" and "QIYE_QC" gives
	 * "Co".
	 */
	public String get_zd(String html_str, String v_name)
	{
		int temp_i;
		String temp_str;
		String sourceString = html_str;
		temp_str = "&" + v_name + "=";
		String mResult;
		temp_i = sourceString.indexOf(temp_str);
		if (temp_i < 0)
		{
			return null;
		}
		mResult = sourceString.substring(temp_i + temp_str.length());

		temp_i = mResult.indexOf("&");
		if (temp_i >= 0)
		{
			mResult = mResult.substring(0, temp_i);
		} 
		else
		{
			mResult = mResult.trim();
		}
		return mResult;
	}
}
