/*
 * Shows one pending item, identified by the XH extra, and lets the user agree with it, reject it
 * or delete it with a feedback text. Every server call runs on a new worker thread, which posts a
 * Message to zzb_Handler; the handler runs on the main thread and branches on message.what. A
 * reply starting with "ok:" counts as success, and any String reply is kept in the shared field
 * result, which show_dbsy_view parses with get_zd as &KEY=value pairs. On a successful agree,
 * reject or delete, the activity returns RESULT_OK with the caller's position extra and finishes.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class dbsy_View_Activity extends Activity {

	/**
	 * position is only echoed back to the caller in the result Intent; xh identifies the item in
	 * every server URL.
	 */
	private String longitude = "",latitude = "",position = "",xh = "";
	CheckBox checkBox;
	/**
	 * result holds the latest String reply the handler received, and show_dbsy_view and the
	 * handler's alerts read it from there.
	 */
	String err_msg="",result = "",AP_NAME = "",RQ = "",YWY_NAME = "",YWY_D="";
	private Button btnOk,btnDEL,btnJJ,tmBtn,btnCancel,cancelBtn;
	private EditText fkmsg;
	private Handler zzb_Handler;
	private ImageView img,edit_tishi;
	private String tm_str = "";
	private LinearLayout layout_2;
	private String kh_code = "",CZ = "",kh_name = "";
	private TextView text_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 设置窗口的标题进度条
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
		setContentView(R.layout.dbsy_view_activity);

		final View contentView = findViewById(android.R.id.content);
		// Pads the content by the system bar insets so the layout does not sit under the status or
		// navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(contentView, (view, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

			// Apply the system bar paddings to the content view
			view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

			return insets;  // return the original insets
		});

		config.err_program = "dbsy_View_Activity.java";

		Button leftBtn = (Button) findViewById(R.id.title_left);
		leftBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Button centerBtn = (Button) findViewById(R.id.title_center);
		centerBtn.setText("待办处理");//显示标题

	    Button rightBtn = (Button) findViewById(R.id.title_right);
	    rightBtn.setVisibility(View.GONE);

	    // Extras are read once here; YWY_NAME and AP_NAME later choose whose location log or track
	    // is opened.
	    position = getIntent().getStringExtra("position");
	    xh = getIntent().getStringExtra("XH");
	    AP_NAME = getIntent().getStringExtra("AP_NAME");
	    YWY_NAME = getIntent().getStringExtra("YWY_NAME");
	    RQ = getIntent().getStringExtra("RQ");
		YWY_D = getIntent().getStringExtra("YWY_D");

		checkBox = findViewById(R.id.send_xtgly);
	    fkmsg = (EditText) findViewById(R.id.fkmsg);
	    fkmsg.setHintTextColor(Color.GRAY);
	    fkmsg.setTextColor(Color.BLACK);
	    // err_msg is the text shown when a request throws (what 3).
	    err_msg = getString(R.string.net_err).toString();

	    //处理服务器端返回的数据
	    zzb_Handler = new Handler(message -> {
		    setProgressBarIndeterminateVisibility(false);//圈圈不显示
		    // Only a String obj replaces result; when a request throws, obj stays null and result
		    // keeps its previous value.
		    if(message.obj instanceof String){
			    result = (String) message.obj;
		    }
		    // Codes: 1 details loaded, 2 server answered without "ok:" (its text is shown), 3
		    // request threw, 0 agree succeeded, 4 reject or delete succeeded, 20 re-decode and
		    // show result.
		    if(message.what == 1){
				show_dbsy_view();//显示工作指令
			}else if(message.what == 2){
				try {
					showAlert(result);
				} catch (Exception e) {}
			}else if(message.what == 3){
				try {
					showAlert(err_msg);
				} catch (Exception e) {}
			}else if(message.what == 0){
				Toast.makeText(getApplicationContext(), "成功反馈", Toast.LENGTH_LONG).show();
				// The caller gets back the same position it passed in, so it can tell which entry
				// was handled.
				Intent intent = new Intent();
				intent.putExtra("position",""+position);
				setResult(RESULT_OK,intent);
				finish();
			}else if(message.what == 4){
				Toast.makeText(getApplicationContext(), "成功拒绝", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("position",""+position);
				setResult(RESULT_OK,intent);
				finish();
			}else if(message.what == 20){
				try {
					// The chars of result are turned back into ISO-8859-1 bytes and decoded as
					// GBK; the UTF-8 encode and decode after that leave the GBK-decoded text as it
					// is.
					byte[] bb = result.getBytes("ISO-8859-1");
					result = new String(bb,"GBK");
					bb = result.getBytes("UTF-8");
					result = new String(bb,"UTF-8");
					showAlert(result);
				} catch (Exception e2) {
					showAlert("无法转换为utf-8：\n\n"+result);
				}
			}
		    return true;
	    });

	    btnCancel = (Button) findViewById(R.id.btnCancel);//取消
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	    //我同意
	    btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Line breaks are removed before the length check, so feedback made only of
				// newlines counts as empty and needs a confirmation first.
				if(fkmsg.getText().toString().replaceAll("\n", "").length() <= 0){
					AlertDialog.Builder builder = new AlertDialog.Builder(dbsy_View_Activity.this);
					builder.setMessage("输入信息为空，真的确定吗？")
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									setProgressBarIndeterminateVisibility(true);//圈圈显示
									new Thread(){
										public void run() {
											// The checkbox becomes send_xtgly "1" or "0" in the
											// query string.
											String send_xtgly = checkBox.isChecked() ? "1" : "0";
											// The session token saved in SETTING_PREF is sent with
											// every request; an empty string is used when none is
											// stored.
											SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS | MODE_PRIVATE);
											String Msession = preferences.getString("Msession","");//读数据
											// CZ=DBSY_CLJG is the agree action; the reject and
											// delete actions use DBSY_BACK.
											String http_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=DBSY_CLJG&send_xtgly="+send_xtgly+"&XH="+xh;
											Message message = new Message();
											try {
												String content = "FKMSG="+fkmsg.getText().toString().replaceAll("\n", "");
												String reply = config.httpPOST(http_url,content);
												if(reply == null){
													reply = "";
												}
												message.obj = reply;
												// Success is decided only by the "ok:" prefix; any
												// other reply goes to what 2 and is shown to the
												// user unchanged.
												if(reply.startsWith("ok:")){
													message.what = 0;
												}else{
													message.what = 2;
												}
											}catch (Exception e1) {
												message.what = 3;
											}
											// The worker thread never touches views itself; the
											// result reaches the UI through this message.
											zzb_Handler.sendMessage(message);
										}
									}.start();
								}
							})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					setProgressBarIndeterminateVisibility(true);//圈圈显示
					new Thread(){
						public void run() {
							String send_xtgly = checkBox.isChecked() ? "1" : "0";
							SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS | MODE_PRIVATE);
							String Msession = preferences.getString("Msession","");//读数据
							String http_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=DBSY_CLJG&send_xtgly="+send_xtgly+"&XH="+xh;
							Message message = new Message();
							try {
								// Uri.encode percent-encodes the feedback, so an & or = typed by
								// the user cannot split the form body into extra fields.
								String content = "FKMSG="+Uri.encode(fkmsg.getText().toString().replaceAll("\n", ""));
								String reply = config.httpPOST(http_url,content);
								message.obj = reply;
								if(reply.startsWith("ok:")){
									message.what = 0;
								}else{
									message.what = 2;
								}
							}catch (Exception e1) {
								message.what = 3;
							}
							zzb_Handler.sendMessage(message);
						}
					}.start();
				}
			}
		});

		    //拒绝
	    btnJJ = (Button) findViewById(R.id.btnJJ);
		btnJJ.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Rejecting always asks for confirmation, even when feedback was typed.
				AlertDialog alertDialog = new AlertDialog.Builder(dbsy_View_Activity.this).setTitle("请选择").setMessage("确定拒绝吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {//添加确定按钮
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setProgressBarIndeterminateVisibility(true);//圈圈显示
								new Thread(){
									public void run() {
										String send_xtgly = checkBox.isChecked() ? "1" : "0";
										SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS | MODE_PRIVATE);
										String Msession = preferences.getString("Msession","");//读数据
										// Reject posts CZ=DBSY_BACK; on success it maps to what 4,
										// so the caller gets the same RESULT_OK as after agreeing.
										String http_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=DBSY_BACK&send_xtgly="+send_xtgly+"&XH="+xh;
										Message message = new Message();
										try {
											String content = "FKMSG="+Uri.encode(fkmsg.getText().toString().replaceAll("\n", ""));
											String reply = config.httpPOST(http_url,content);
											if(reply == null){reply = "";}
											message.obj = reply;
											if(reply.startsWith("ok:")){
												message.what = 4;
											}else{
												message.what = 2;
											}
										}catch (Exception e1) {
											message.what = 3;
										}
										zzb_Handler.sendMessage(message);
									}
								}.start();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {//添加返回按钮

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();//在按键响应事件中显示此对话框
				alertDialog.show();
			}
		});

		btnDEL = (Button) findViewById(R.id.btnDEL);
		// The stored "code" value decides the delete rights: without the fixed prefix the delete
		// button is disabled; with it, the checkbox is made visible.
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS | MODE_PRIVATE);
		String psw_code = preferences.getString("code","");//读数据
		if(!psw_code.startsWith("001000000090")){
			btnDEL.setEnabled(false);
		}else{
			checkBox.setVisibility(View.VISIBLE);
		}
		btnDEL.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(dbsy_View_Activity.this).setTitle("请选择").setMessage("确定删除吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {//添加确定按钮
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setProgressBarIndeterminateVisibility(true);//圈圈显示
								new Thread(){
									public void run() {
										SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS | MODE_PRIVATE);
										String Msession = preferences.getString("Msession","");//读数据
										// Delete reuses CZ=DBSY_BACK with flag=del and no
										// send_xtgly, and its success also maps to what 4, so it
										// shows the same toast as a reject.
										String http_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=DBSY_BACK&XH="+xh+"&flag=del";
										Message message = new Message();
										try {
											String content = "FKMSG="+Uri.encode(fkmsg.getText().toString().replaceAll("\n", ""));
											String reply = config.httpPOST(http_url,content);
											message.obj = reply;
											if(reply.startsWith("ok:")){
												message.what = 4;
											}else{
												message.what = 2;
											}
										}catch (Exception e1) {
											message.what = 3;
										}
										zzb_Handler.sendMessage(message);
									}
								}.start();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {//添加返回按钮

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();//在按键响应事件中显示此对话框
				alertDialog.show();
			}
		});

		// Called last, once the handler and all buttons are ready for the reply.
		get_dbsy_view();//获取工作指令
	}

	//从服务器端获取详细工作指令
	protected void get_dbsy_view() {
		setProgressBarIndeterminateVisibility(true);//圈圈显示
		new Thread(){
			public void run() {
				SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS | MODE_PRIVATE);
				String Msession = preferences.getString("Msession","");//读数据
				// Fetches the details with an empty POST body; a reply with "ok:" leads to what 1
				// and show_dbsy_view.
				String http_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp?CZ=DBSY_VIEW&Msession="+Msession+"&XH="+xh;
				Message message = new Message();
				try {
					String reply = config.httpPOST(http_url,"");
					message.obj = reply;
					if(reply.startsWith("ok:")){
						message.what = 1;
					}else{
						message.what = 2;
					}
				}catch (Exception e1) {
					message.what = 3;
				}
				zzb_Handler.sendMessage(message);
			}
		}.start();
	}

	//显示工作指令
	protected void show_dbsy_view() {

		String str_xh = "";//标题
		str_xh = get_zd(result, "TITLE");
		str_xh = str_xh == null ? "" : str_xh;
		TextView view_wzjk = (TextView) findViewById(R.id.canshu);
		Button view_loc_rz = findViewById(R.id.view_loc_rz);
		Button view_loc_gj = findViewById(R.id.view_loc_gj);
		Button pro_zd = findViewById(R.id.pro_zd);
		// These four views become visible only after details load successfully.
		view_wzjk.setVisibility(View.VISIBLE);
		view_loc_rz.setVisibility(View.VISIBLE);
		view_loc_gj.setVisibility(View.VISIBLE);
		pro_zd.setVisibility(View.VISIBLE);

		view_loc_rz.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Starts the browser from a worker thread; only the URL is built there, and PHONE
				// is YWY_NAME when it is non-empty, otherwise AP_NAME.
				new Thread(){
					public void run() {
						SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS | MODE_PRIVATE);
						String Msession = preferences.getString("Msession","");//读数据
						Uri uri = Uri.parse(config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_loc_msg_list.jsp?PHONE="+AP_NAME) ;
						if(YWY_NAME.length() > 0){
							uri = Uri.parse(config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_loc_msg_list.jsp?PHONE="+YWY_NAME) ;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW,uri) ;
						startActivity(intent) ;
					}
				}.start();
			}
		});

		view_loc_gj.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The track screen gets RQ=YWY_D and the same YWY_NAME-or-AP_NAME choice; name_s
				// always uses YWY_NAME, so "D1 - Li -轨迹" for YWY_D "D1" and YWY_NAME "Li".
				intent.setClass(dbsy_View_Activity.this, list_gps_10f_Overlay.class);
				intent.putExtra("zhuyi","");
				intent.putExtra("form","");
				intent.putExtra("RQ",YWY_D);
				if(YWY_NAME.length() > 0){
					intent.putExtra("YWY_NAME",YWY_NAME);
				}else{
					intent.putExtra("YWY_NAME",AP_NAME);
				}
				intent.putExtra("name_s",YWY_D+" - "+YWY_NAME+" -轨迹");
				startActivity(intent);
			}
		});

		pro_zd.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Appends a fixed answer about track problems to the current feedback, after
				// removing its line breaks.
				fkmsg.setText(fkmsg.getText().toString().replaceAll("\n","") + "轨迹问题，都与手机设置有关。请在《账户管理-手机设置》功能里逐个检查（没有别的办法），见《用户必读》：（5）-（8）的说明，若反复检查确定设置正确，那重启一下手机再观察，若次日仍然不行，那就卸载重新下载安装app。设置好再观察，若次日仍不行，就由员工（必须是谁拿手机谁联系）加客服微信（用户必读最后部分有客服微信），按客服引导解决。");
			}
		});

		TextView view_title = (TextView) findViewById(R.id.pxzl_title);
		view_title.setText(str_xh);

	    String canshu = "";

		str_xh = get_zd(result, "RQ");
		TextView view_rq = (TextView) findViewById(R.id.pxzl_rq);
		view_rq.setText(str_xh==null?"":str_xh);

		String gzzl = get_zd(result, "MSG");//工作指令
		gzzl = gzzl == null ? "" : gzzl;
		// Every newline gets an indent and bullet, and a bullet directly followed by \r is
		// dropped; "x\ny" ends up as "       x\n       ●y" once the leading indent is added.
		gzzl = gzzl.replaceAll("\n","\n       ●").replaceAll("       ●\r","");
		gzzl = "       "+gzzl;
		TextView view = (TextView) findViewById(R.id.pxzl_msg);
		view.setText(gzzl);

		// get_zd returns null for a missing field, and that field is shown here as empty text.
		canshu = get_zd(result, "user_LB");
		canshu = canshu == null ? "" : canshu;
		str_xh = get_zd(result, "YWY_SB_ZT");
		canshu += ","+ (str_xh == null ? "" : str_xh);
		str_xh = get_zd(result, "YWY_WZJK");
		str_xh = str_xh==null?"":str_xh;
		// A value of "0" means no automatic location; any other value gets "0分一次" appended, so "3"
		// reads as every 30 minutes.
		canshu += ",业务"+(str_xh.equals("0")?"不自动定位":(str_xh+"0分一次"));//是否位置监控
		str_xh = get_zd(result, "GLZ_WZJK");
		str_xh = str_xh==null?"":str_xh;
		canshu += ",管理"+(str_xh.equals("0")?"不自动定位":(str_xh+"0分一次"));//是否位置监控
		str_xh = get_zd(result, "CLIENT_RQ");
		str_xh = str_xh==null?"":str_xh;
		canshu += ",客户端"+str_xh;

		view_wzjk.setText(canshu);
	}

	/**从result中取值*/
	public String get_zd(String result2, String zd) {
		// Returns the text between "&zd=" and the next & or the end of the string, and null when
		// the key is missing. For "ok:&TITLE=abc&RQ=x", zd "TITLE" gives "abc". The leading &
		// keeps "RQ" from matching inside "&CLIENT_RQ=". A key at the very start of the string,
		// with no & before it, is not found. Only the first match counts.
		String result_return = null;
		int index = result2.indexOf("&"+zd+"=");
		if(index < 0){
			return null;
		}
		// Skips zd plus its & and = (zd.length()+2 characters) so the cut starts at the value.
		result2 = result2.substring(index + zd.length()+2);
		index = result2.indexOf("&");
		if(index >= 0){
			result_return = result2.substring(0,index);
		}else{
			// Only the last value, which runs to the end, is trimmed; trailing whitespace or line
			// endings from the reply are removed there.
			result_return = result2.trim();
		}
		return result_return;
	}

	//显示提示信息
	private void showAlert(String message) {
		// The dialog cannot be closed with back or an outside touch; its only button just
		// dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
