/*
 * Lets the user fill in a new customer record, optionally with a photo, and post it to the server.
 * onCreate builds a category spinner from preferences and a status spinner from fixed arrays.
 * Picking a category posts message 6, so set_sp_jb rebuilds the level spinner for that category.
 * The photo button starts the camera into xxx.jpg, and onActivityResult shrinks that image into
 * kh_Image.jpg. The add button runs validate, then submit posts makeEntity's form on a worker
 * thread and reports through zzb_Handler. On an "ok:<id>" reply, p_save renames the photo to
 * KH_<id>.jpg and records it in the local zzb_pic_table before the new record's data is returned
 * to the caller.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fields such as result, err_no and pic_file_name are written on submit's worker thread and read
 * later by zzb_Handler on the UI thread.
 */
public class kh_zd_addActivity extends Activity {
	private String Operation;
	private Spinner sp,sp_OBJ_LB,sp_OBJ_JB;
	/**
	 * Status codes sent as OBJ_ZT. Index i of sp_arr is the code for label i of sp_value, so both
	 * arrays must keep the same length and order.
	 */
	private static String[] sp_arr={"0","1","8","9"};
	private static String[] sp_value={"正在开发","已经合作","合作终止","开发失败"};
	/**
	 * Category codes and labels, rebuilt from KHLB_S in each onCreate. They are static, so every
	 * instance of this activity shares the latest arrays.
	 */
	private static String[] sp_lb_arr;
	private static String[] sp_lb_value;
	/**
	 * Level arrays filled by set_sp_jb: sp_jb_str holds the two-character level code, sp_jb_value
	 * the label shown, and sp_jb_arr the rest of the entry after the label.
	 */
	private static String[] sp_jb_str;
	private static String[] sp_jb_arr;
	private static String[] sp_jb_value;
	/**
	 * Coordinates taken from the launching intent as strings. They are written into the form
	 * unencoded and returned to the caller on success.
	 */
	private String la, lo;
	private Button btnOk;
	private Button btnCancel;
	private String kh_code;// 是公司的id
	private Button picOk;
	/**
	 * Raw server reply, written by submit's worker thread and shown by message 2.
	 */
	private String result;

	SharedPreferences settings;
	String user_name = "";
	String Msession = "";
    /**
     * A value of "1" makes a photo mandatory in validate. It defaults to "0" when the preference
     * is absent.
     */
    String ADD_KH_PIC = "";
	String KHZL="";
	/**
	 * Target name KH_<id>.jpg, set by submit once the server returns an id; p_save renames the
	 * photo to it.
	 */
	String pic_file_name = "";
	/**
	 * Empty until a photo is processed. onActivityResult sets it to kh_Image.jpg, and submit calls
	 * p_save only when it is non-empty.
	 */
	String pic_name = "";
	String WDMC = "";
	String KHLB_S = "";
	/**
	 * Photo directory; file names are concatenated directly onto it.
	 */
	String ZZB_PATH="";
	String lb_jb_str = "";
	String p_save="";
	String position="";
	/**
	 * Set to 1 when the camera is launched and to 2 by onActivityResultx.
	 */
	int pic_flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. The indeterminate progress
		// feature is the one submit and zzb_Handler toggle.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kh_zd_edit_activity);
		config.err_program = "kh_zd_addActivity.java";
		// Pads the content view by the system bar insets so the form is not drawn under the status
		// or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		// If the lookup throws, ZZB_PATH stays empty. The camera button and onActivityResult set
		// it again before a photo is stored.
		try {
			ZZB_PATH = config.init_zzb_sd_card_file();
		}catch (Exception e){}

		Button btn_p = (Button) findViewById(R.id.title_left);
		btn_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button login_dlg_title = (Button) findViewById(R.id.title_center);
		Button cxy_close_btn = (Button) findViewById(R.id.title_right);
		settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		user_name = settings.getString("user_name", "");
		String user_lb=settings.getString("user_lb", "");
		Msession = settings.getString("Msession", "");
		ADD_KH_PIC = settings.getString("ADD_KH_PIC", "0");
		KHZL=settings.getString("KHZL", "0");
		WDMC=settings.getString("WDMC", "");
		KHLB_S=settings.getString("KHLB_S", "");
		login_dlg_title.setText(WDMC+"资料");


		// KHLB_S holds entries separated by ^. This first pass keeps only category entries, whose
		// code is one character, so the first comma is at index 1; it counts them to size the
		// arrays. Example: "A,Shops,x^A1,Gold,5" keeps "A,Shops,x" and skips the level entry. The
		// loop consumes KHLB_S down to an empty string.
		int i=0;
		int p;
		String old="";
		String out="";
		//取得 分类数量
		while (KHLB_S.length()>0) {
			p=KHLB_S.indexOf("^");
			if(p<0) {
				out=KHLB_S;
				KHLB_S="";
			}else {
				out=KHLB_S.substring(0,p);
				KHLB_S=KHLB_S.substring(p+1);
			}
			if(out.indexOf(",")==1) {
				i++;
				old+=out+"^";
			}
		}
		//设置分类
		sp_lb_arr=new String[i];
		sp_lb_value=new String[i];
		// The second pass splits each kept entry. The first character is the code, and the text
		// between the first and second commas is the label, so "A,Shops,x" gives code A and label
		// Shops. Each kept entry needs a second comma, otherwise indexOf returns -1 and substring
		// throws.
		i=0;
		while (i<sp_lb_arr.length) {
			p=old.indexOf("^");
			if(p<0) {
				out=old;
				old="";
			}else {
				out=old.substring(0,p);
				old=old.substring(p+1);
			}
			p=out.indexOf(",");
			sp_lb_arr[i]=out.substring(0,1);
			out=out.substring(2);
			sp_lb_value[i]=out.substring(0,out.indexOf(","));

			i++;
		}


		sp_OBJ_LB=(Spinner)findViewById(R.id.OBJ_LB);
		ArrayAdapter adapter_OBJ_LB = new ArrayAdapter(kh_zd_addActivity.this,android.R.layout.simple_spinner_item,sp_lb_value);
		adapter_OBJ_LB.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_OBJ_LB.setAdapter(adapter_OBJ_LB);
		sp_OBJ_LB.setSelection(0);
		sp_OBJ_LB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The category code drives set_sp_jb's filter, so the level list is rebuilt
				// through the handler. zzb_Handler is read when the callback runs, not when the
				// listener is created.
				OBJ_LB_STR=sp_lb_arr[position];
				//分类变动，分级别也要变动。
				Message msg = new Message();
				msg.what = 6;
				zzb_Handler.sendMessage(msg);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		Intent intent = getIntent();
		setTitle(intent.getStringExtra("title"));
		ImageButton icon = (ImageButton) findViewById(R.id.system_back_button);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Prefix for the message 3 alert; err_no is appended to it.
		err_msg = getString(R.string.net_err).toString();
		// Message codes: 0 finishes, 1 returns the new record to the caller, 2 shows the server
		// reply, 3 shows err_msg+err_no, and 6 rebuilds the level spinner. Every code except 6
		// also hides the progress indicator and re-enables btnOk.
		zzb_Handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					finish();
				} else if (msg.what == 1) {
					Toast.makeText(kh_zd_addActivity.this, "正确增加", Toast.LENGTH_LONG)
							.show();
					// type and jibie come from the current selections. This setResult replaces the
					// RESULT_OK intent that p_save set on the worker thread, so the caller
					// receives these extras rather than PIC_FILE_NAME.
					type=OBJ_LB_STR;
					jibie=OBJ_JB_STR;
					Intent data = new Intent();
					data.putExtra("Operation", "增加");
					data.putExtra("company", ((EditText) findViewById(R.id.KH_JIANCHENG)).getText().toString());
					data.putExtra("lo", lo);
					data.putExtra("la", la);
					data.putExtra("type", type);
					data.putExtra("jibie", jibie);
					setResult(RESULT_OK, data);
					finish();
				} else if (msg.what == 2) {
					try {
						showAlert(result);
					} catch (Exception e) {
					}
				} else if (msg.what == 3) {
					try {
						showAlert(err_msg + err_no);
					} catch (Exception e) {
					}
				} else if (msg.what == 6) {
					set_sp_jb();
					return true;
				}
				setProgressBarIndeterminateVisibility(false);
				try {
					btnOk.setEnabled(true);
				} catch (Exception e) {
				}
				return true;
			}
		});


		// Status spinner. kh_zt takes the code at the same index, so the third label maps to "8".
		sp = (Spinner) findViewById(R.id.OBJ_ZT_sp);
		ArrayAdapter adapter = new ArrayAdapter(kh_zd_addActivity.this,
				android.R.layout.simple_spinner_item, sp_value);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		sp.setSelection(0);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
									   long arg3) {
				kh_zt = sp_arr[position];

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(kh_zd_addActivity.this, "没选中", Toast.LENGTH_LONG).show();
			}
		});

		Button btn_Set_title=(Button) findViewById(R.id.btn_Set_title);
		// Only users of kind A see the field-title editor. Its result (request 3) comes back
		// through onActivityResult, which reloads the labels with set_kh_title.
		if(user_lb.equals("A")) {
			btn_Set_title.setVisibility(View.VISIBLE);
			btn_Set_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Set_field_title_Activity.class);
					intent.putExtra("CZ", "KH_field_title");
					startActivityForResult(intent, 3);
				}
			});
		}


		picOk = (Button) findViewById(R.id.picOk);
		picOk.setText("拍照（无）");
		picOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Without camera permission the request is made and nothing else happens; the user
				// has to tap again after granting it.
				if(ContextCompat.checkSelfPermission(kh_zd_addActivity.this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED){
					ActivityCompat.requestPermissions(kh_zd_addActivity.this,
							new String[]{Manifest.permission.CAMERA}, 1);
				}else{
					config.dingwei_msg("picOk 调用拍照");
					pic_flag=1;
					// The camera writes to xxx.jpg in this directory through a FileProvider URI.
					// onActivityResult reads the same path, so both must resolve ZZB_PATH the same
					// way.
					ZZB_PATH = config.init_zzb_sd_card_filex();
					File f = new File(ZZB_PATH + "xxx.jpg");
					String authority_name=kh_zd_addActivity.this.getPackageName()+".fileprovider";
					Uri imageUri = FileProvider.getUriForFile(kh_zd_addActivity.this, authority_name, f);

					Uri outputFileUri = Uri.fromFile(new File(config.init_zzb_sd_card_file(kh_zd_addActivity.this) + "1.jpg"));
					// 调用系统拍照
					Intent iCamera = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
					final PackageManager packageManager = kh_zd_addActivity.this.getPackageManager();
					packageManager.getLaunchIntentForPackage( "com.android.camera" );
					// 授予读、写 uri 的权限
					iCamera.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
					iCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					iCamera.putExtra( MediaStore.EXTRA_OUTPUT, imageUri );

					startActivityForResult( iCamera, 1 );
				}
			}
		});

		Button picOkx = (Button) findViewById(R.id.picSM);
		picOkx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlert("此照片的目的，是为证明您在增加 "+WDMC+" 时，就在 "+WDMC+" 的位置，"+
						"比如拍摄店面门头，证明你就在客户正门处定位并增加这个客户。请勿重复增加 "+WDMC+"。\n"
						+"若拍照有问题，请先在签到打卡功能中拍照打卡后，再来操作。");
			}
		});

		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		// The button stays disabled until zzb_Handler answers, so a second tap cannot post the
		// record twice. A failed validate leaves it enabled.
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validate()) {
					btnOk.setEnabled(false);
					//上传
					submit();
				}
			}
		});
		// Extras from the caller: kh_code becomes NAME in the form, and la/lo become the
		// coordinates.
		kh_code=getIntent().getStringExtra("kh_code");
		getIntent().getStringExtra("Operation");
		la=getIntent().getStringExtra("la");
		lo=getIntent().getStringExtra("lo");
		// The address hint keeps only its last 25 characters, so a 30-character address loses its
		// first 5.
		String wdwz = getIntent().getStringExtra("wdwz");
		if (wdwz == null) wdwz = "";
		if (wdwz.length() > 25) {
			wdwz = wdwz.substring(wdwz.length() - 25);
		}
		EditText DZ = (EditText) findViewById(R.id.DZ);
		DZ.setText(wdwz);

		// This is the same view as the btnOk field, only relabelled.
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setText("增加");
		// Cancelling returns RESULT_CANCELED with no data.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});

		Button Button_HELP_1 = (Button) findViewById(R.id.btnHelp_1);
		Button_HELP_1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showAlert("系统管理员登录电脑，在“" + WDMC
						+ "管理-》" + WDMC
						+ "类别管理”功能中，可设置和调整分类和类别，系统支持6大分类，每个分类可容纳15个类别。");
			}
		});

		// Restoring runs last, so saved values replace what was read from preferences and the
		// intent above.
		set_kh_title();
		if (savedInstanceState != null) {
			user_name = savedInstanceState.getString("user_name");
			Msession = savedInstanceState.getString("Msession");
			pic_file_name = savedInstanceState.getString("pic_file_name");
			pic_name = savedInstanceState.getString("pic_name");

			p_save = savedInstanceState.getString("p_save");
			ZZB_PATH = savedInstanceState.getString("ZZB_PATH");

			la = savedInstanceState.getString("la");
			lo = savedInstanceState.getString("lo");
			kh_code = savedInstanceState.getString("kh_code");


			WDMC = savedInstanceState.getString("WDMC");
			result = savedInstanceState.getString("result");
			type = savedInstanceState.getString("type");
			jibie = savedInstanceState.getString("jibie");
			kh_zt = savedInstanceState.getString("kh_zt");
			OBJ_LB_STR = savedInstanceState.getString("OBJ_LB_STR");
			OBJ_JB_STR = savedInstanceState.getString("OBJ_JB_STR");
			OBJ_JB_str = savedInstanceState.getString("OBJ_JB_str");
			ADD_KH_PIC=savedInstanceState.getString("ADD_KH_PIC");
			KHLB_S=savedInstanceState.getString("KHLB_S");
			lb_jb_str=savedInstanceState.getString("lb_jb_str");
			position = savedInstanceState.getString("position");

		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("user_name", user_name);
		outState.putString("Msession", Msession);
		outState.putString("pic_file_name", pic_file_name);
		outState.putString("pic_name", pic_name);
		outState.putString("p_save", p_save);
		outState.putString("ZZB_PATH", ZZB_PATH);

		outState.putString("la", la);
		outState.putString("lo", lo);
		outState.putString("kh_code", kh_code);

		outState.putString("WDMC", WDMC);
		outState.putString("result", result);
		outState.putString("type", type);
		outState.putString("jibie", jibie);
		outState.putString("kh_zt", kh_zt);
		outState.putString("OBJ_LB_STR", OBJ_LB_STR);
		outState.putString("OBJ_JB_STR", OBJ_JB_STR);
		outState.putString("OBJ_JB_str", OBJ_JB_str);
		outState.putString("ADD_KH_PIC", ADD_KH_PIC);
		outState.putString("KHLB_S", KHLB_S);
		outState.putString("lb_jb_str", lb_jb_str);
		outState.putString("position", position);

	}

	/**
	 * Replaces each form label with a custom title from the field_title preferences when one is
	 * stored. An empty value keeps the layout's text.
	 */
	private void set_kh_title(){
		SharedPreferences settings = config.context.getSharedPreferences("field_title", MODE_MULTI_PROCESS);
		TextView txv = (TextView) findViewById(R.id.kh_WWW);
		String value=settings.getString("kh_WWW", "");
		if (value.length() > 0) txv.setText(value);
		TextView txv_kh_TEL = (TextView) findViewById(R.id.kh_TEL);
		value=settings.getString("kh_TEL", "");
		if (value.length() > 0) txv_kh_TEL.setText(value);
		TextView txv_kh_KHJJ = (TextView) findViewById(R.id.kh_KHJJ);
		value=settings.getString("kh_KHJJ", "");
		if (value.length() > 0) txv_kh_KHJJ.setText(value);
		TextView txv_kh_BZ = (TextView) findViewById(R.id.kh_BZ);
		value=settings.getString("kh_BZ", "");
		if (value.length() > 0) txv_kh_BZ.setText(value);
		TextView txv_kh_ZYCP = (TextView) findViewById(R.id.kh_ZYCP);
		value=settings.getString("kh_ZYCP", "");
		if (value.length() > 0) txv_kh_ZYCP.setText(value);
		TextView kh_RYGM = (TextView) findViewById(R.id.kh_RYGM);
		value=settings.getString("kh_RYGM", "");
		if (value.length() > 0) kh_RYGM.setText(value);
		TextView kh_HYDW = (TextView) findViewById(R.id.kh_HYDW);
		value=settings.getString("kh_HYDW", "");
		if (value.length() > 0) kh_HYDW.setText(value);
		TextView kh_JQDT = (TextView) findViewById(R.id.kh_JQDT);
		value=settings.getString("kh_JQDT", "");
		if (value.length() > 0) kh_JQDT.setText(value);
		TextView kh_XSE = (TextView) findViewById(R.id.kh_XSE);
		value=settings.getString("kh_XSE", "");
		if (value.length() > 0) kh_XSE.setText(value);
		TextView kh_JQMB = (TextView) findViewById(R.id.kh_JQMB);
		value=settings.getString("kh_JQMB", "");
		if (value.length() > 0) kh_JQMB.setText(value);
		TextView kh_BZ = (TextView) findViewById(R.id.kh_BZ);
		value=settings.getString("kh_BZ", "");
		if (value.length() > 0) kh_BZ.setText(value);
	}

	String err_no="";
	private String type = null;
	private String jibie = null;
	private String kh_zt = "";
	String OBJ_JB_str;
	/**
	 * Rebuilds the level spinner for the selected category. It re-reads KHLB_S from preferences
	 * because the onCreate pass emptied the field.
	 */
	private void set_sp_jb(){
		KHLB_S=settings.getString("KHLB_S", "");
		int i=0;
		int p;
		String old="";
		String out="";
		while (KHLB_S.length()>0) {
			p=KHLB_S.indexOf("^");
			if(p<0) {
				out=KHLB_S;
				KHLB_S="";
			}else {
				out=KHLB_S.substring(0,p);
				KHLB_S=KHLB_S.substring(p+1);
			}
			// Keeps level entries of the current category: they start with its code and have a
			// two-character code, so the first comma is at index 2. For category A this keeps
			// "A1,Gold,5".
			if(out.startsWith(OBJ_LB_STR)&&out.indexOf(",")==2) {
				i++;
				old+=out.substring(0)+"^";
			}
		}
		//设置分级别
		sp_jb_str=new String[i];
		sp_jb_arr=new String[i];
		sp_jb_value=new String[i];
		i=0;
		while (i<sp_jb_str.length) {
			p=old.indexOf("^");
			if(p<0) {
				out=old;
				old="";
			}else {
				out=old.substring(0,p);
				old=old.substring(p+1);
			}
			// Splits a kept entry into code, label and remainder: "A1,Gold,5" gives sp_jb_str A1,
			// sp_jb_value Gold and sp_jb_arr 5. Each entry needs at least two commas.
			p=out.indexOf(",");
			sp_jb_str[i]=out.substring(0,p);
			out=out.substring(p+1);
			p=out.indexOf(",");
			sp_jb_value[i]=out.substring(0,p);
			out=out.substring(p+1);
			sp_jb_arr[i]=out;
			i++;
		}

		// A new adapter replaces the old one on each category change. The level listener then sets
		// OBJ_JB_STR and OBJ_JB_str for makeEntity.
		sp_OBJ_JB=(Spinner)findViewById(R.id.OBJ_JB);
		ArrayAdapter adapter_OBJ_JB = new ArrayAdapter(kh_zd_addActivity.this,android.R.layout.simple_spinner_item,sp_jb_value);
		adapter_OBJ_JB.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_OBJ_JB.setAdapter(adapter_OBJ_JB);
		sp_OBJ_JB.setSelection(0);
		sp_OBJ_JB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				OBJ_JB_STR=sp_jb_arr[position];
				OBJ_JB_str=sp_jb_str[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}


	/**
	 * Handles every returned activity whatever its request or result code. Labels are reloaded
	 * first. Then, if the camera left xxx.jpg, the image is recompressed into kh_Image.jpg and
	 * marked as the record's photo. Any failure while reading or writing shows the check-in hint
	 * and leaves pic_name unchanged.
	 */
	@Override
	protected void onActivityResult (int requestCode,int resultCode, final Intent intent)
	{
		set_kh_title();
		ZZB_PATH = config.init_zzb_sd_card_filex();
		File file = new File(ZZB_PATH + "xxx.jpg");
		Uri imageUri = Uri.fromFile(file);
		// No xxx.jpg means nothing was captured into it; a toast reports this and nothing else is
		// done.
		if (!file.exists()) {
			Toast.makeText(kh_zd_addActivity.this, "pic没有", Toast.LENGTH_LONG).show();
			return;
		} else {
			Toast.makeText(kh_zd_addActivity.this, "pic有", Toast.LENGTH_LONG).show();
		}
		try {

			InputStream ipt = kh_zd_addActivity.this.getContentResolver().
					openInputStream(imageUri);
			Bitmap bitmap = BitmapFactory.decodeStream(ipt);
			if (ipt != null) ipt.close();
			// A null decode still reaches getHeight below, which throws and ends in the catch
			// block's alert.
			if (bitmap == null) file.delete();
			int k = bitmap.getHeight();
			//删除原始图像
			try {
				// The camera's file is removed once decoded; kh_Image.jpg takes its place.
				file.delete();
			} catch (Exception ek) {
			}

			config.x("****1");

			File f = new File(ZZB_PATH + "kh_Image.jpg");
			FileOutputStream b = new FileOutputStream(f);
			config.x("****2");

			// First pass: JPEG at quality 60 into kh_Image.jpg.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, b);// 把数据写入文件
			config.x("****3");

			b.flush();
			b.close();
			bitmap.recycle();
			bitmap = null;
			config.x("****4");

			k = (int) f.length();

			//虽然前面已经压缩过的，但还是弄得更小些
			Bitmap bp = BitmapFactory.decodeFile(f.getPath());
			config.x("****5");

			bp = config.scaleBitmap(bp, 640, 640, true);
			config.x("****6");

			b = new FileOutputStream(f);
			config.x("****7");

			bp.compress(Bitmap.CompressFormat.JPEG, 80, b);// 把数据写入文件
			config.x("****8");

			b.flush();
			b.close();
			bp.recycle();
			bp.recycle();
			// From here validate's photo check passes, since "kh_Image.jpg" has more than 5
			// characters, and submit will rename this file.
			pic_name = "kh_Image.jpg";
			picOk.setText("拍照（已有）");

		} catch (Exception e) {
			config.showAlertc(kh_zd_addActivity.this,"有些手机，要先完成一次《签到打卡》，注意打卡时拍照，再到其他功能操作。注意拍照打卡时开启相关权限。");
			return;
		}
	}
	/**
	 * Reads a picture name returned by another screen: PIC_FILE_NAME from the result, or else the
	 * Camera_pic_name preference. pic_flag is set even when the result is not OK.
	 */
	protected void onActivityResultx(int requestCode, int resultCode, final Intent data)
	{
		config.dingwei_msg("kh_zd_add onActivityResult 000:pic_flag="+pic_flag);
		pic_flag=2;
		if (resultCode != RESULT_OK) return;
		pic_file_name=data.getStringExtra("PIC_FILE_NAME");
		config.dingwei_msg("kh_zd_add onActivityResult 111:pic_file_name="+pic_file_name);
		if(pic_file_name==null)pic_file_name="";
		if(pic_file_name.length()<=0) {
			SharedPreferences setting= config.context.getSharedPreferences("Camera_pic_name",MODE_MULTI_PROCESS);
			pic_file_name=setting.getString("Camera_pic_name", "");
			config.dingwei_msg("kh_zd_add onActivityResult 222:pic_file_name="+pic_file_name);
		}
		if(pic_file_name==null)pic_file_name="";
		p_save=data.getStringExtra("p_save");
		position = data.getStringExtra("position");
		config.dingwei_msg("kh_zd_add onActivityResult 333:pic_file_name="+pic_file_name);
		// Names of 5 characters or fewer are ignored and leave pic_name as it was.
		if(pic_file_name.length()>5) {
			pic_name=pic_file_name;
			picOk.setText("拍照（已有）");
		}


		set_kh_title();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private Handler zzb_Handler;
	String err_msg ="";
	

	String OBJ_LB_STR="";
	String OBJ_JB_STR="";
	/**
	 * Builds the form body as "&KEY=value" pairs. Text fields are sent URL-encoded with newlines
	 * removed. LA/LO and la/lo both carry the same coordinates.
	 */
	private String makeEntity() {
		String data;
		type=OBJ_LB_STR;
    	jibie=OBJ_JB_STR;
		// NAME carries kh_code from the intent, not typed text.
		data="&NAME="+kh_code;  //公司代码
		EditText kh_UNIT = (EditText) findViewById(R.id.NAME_S);
		data += "&NAME_S="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));  //公司全称
		kh_UNIT = (EditText) findViewById(R.id.KH_JIANCHENG);
		data += "&KH_JIANCHENG="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));  //简称
		kh_UNIT = (EditText) findViewById(R.id.DZ);
		data += "&DZ="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));  //地址
		kh_UNIT = (EditText) findViewById(R.id.WWW);
		data += "&WWW="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));  //WWW
		kh_UNIT = (EditText) findViewById(R.id.TEL);
		data += "&TEL="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));  //TEL
		kh_UNIT = (EditText) findViewById(R.id.KHJJ);
		data += "&KHJJ="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));  //客户简介
		data += "&LA="+la;  //LA
		data += "&LO="+lo;  //lo
		data += "&OBJ_LB="+OBJ_LB_STR;  //OBJ_LB
		data += "&OBJ_JB="+OBJ_JB_STR;  //OBJ_JB
		// Despite the key name, this sends OBJ_JB_str, the two-character level code such as A1.
		// OBJ_JB carries the remainder after the label.
		data += "&OBJ_LB_STR="+OBJ_JB_str;  //OBJ_LB_STR 主要是分级别
		RatingBar OBJ_ZYX = (RatingBar) findViewById(R.id.OBJ_ZYX);
    	// RatingBar values are floats, so the field reads like 3.0 rather than 3.
    	float rating= OBJ_ZYX.getRating();
    	data += "&OBJ_ZYX="+rating;
    	
    	data += "&OBJ_ZT="+kh_zt;  //状态
		kh_UNIT = (EditText) findViewById(R.id.BZ);
		data += "&BZ="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));  //备注
		
		// 客户资料
		kh_UNIT = (EditText) findViewById(R.id.ZYCP);
		data += "&ZYCP="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));// 主营产品
		kh_UNIT = (EditText) findViewById(R.id.RYGM);
		data += "&RYGM="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));// 人员规模
		kh_UNIT = (EditText) findViewById(R.id.HYDW);
		data += "&HYDW="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));// 行业地位
		kh_UNIT = (EditText) findViewById(R.id.JQDT);
		data += "&JQDT="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));// 近期动态
		kh_UNIT = (EditText) findViewById(R.id.XSE);
		data += "&XSE="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));// 销售额
		kh_UNIT = (EditText) findViewById(R.id.JQMB);
		data += "&JQMB="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));// 近期目标
		
		kh_UNIT = (EditText) findViewById(R.id.ddy_phone); 
		data += "&DDY_PHONE="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));//到达员手机号码 

		RatingBar JINDU = (RatingBar) findViewById(R.id.JINDU);
    	float JINDU_rating= JINDU.getRating();
    	data += "&JINDU="+JINDU_rating;  
    	 
		// Empty when no photo was taken; otherwise it is kh_Image.jpg, the name before submit
		// renames the file.
		data += "&PIC_NAME="+pic_name;//图片名称

		kh_UNIT = (EditText) findViewById(R.id.YJRQ); 
		data += "&YJRQ="+Uri.encode(kh_UNIT.getText().toString().replaceAll("\n", ""));//月结日期

		data += "&lo="+lo;//经度 
		data += "&la="+la;//纬度


		data += "&CZ=1";//操作
		data += "&ver="+"H,";//版本
		
		// Msession is the field read from preferences in onCreate or from restored state.
		data +="&Msession="+Msession;		
		return data;
	}

	/**
	 * Checks run in order, and the first failure shows an alert and returns false. Both names are
	 * stripped of newlines and written back, so the user sees exactly what will be sent.
	 */
	private boolean validate() {
		EditText kh_UNIT = (EditText) findViewById(R.id.KH_JIANCHENG);  
		String sw=kh_UNIT.getText().toString().replaceAll("\n", "");  
		kh_UNIT.setText(sw);
		kh_UNIT = (EditText) findViewById(R.id.NAME_S);  
		String sl=kh_UNIT.getText().toString().replaceAll("\n", "");  
		kh_UNIT.setText(sl);
		// A short name of 2 to 5 characters and a full name of 5 to 25 characters pass, so a
		// six-character short name such as "ABCDEF" is refused.
		if ((sw.length() < 2) | (sw.length() > 5)) {
			try {
				showAlert("请检查简称2-5字内");
			} catch (Exception e) {
			}
			return false;
		}
		if ((sl.length() < 5) | (sl.length() > 25)) {
			try {
				showAlert("请检查全称5-25字内");
			} catch (Exception e) {
			}
			return false;
		}
		EditText YJRQ = (EditText) findViewById(R.id.YJRQ);  
		String syj=YJRQ.getText().toString().replaceAll("\n", "");  
		// The month-end day is optional. When given, it must parse as an integer from 0 to 31, so
		// "32" or "1a" is refused.
		if(syj.length()>0) {
			try {
				int day=Integer.parseInt(syj);
				if (day>31|day<0) {
					showAlert("月结日期须在0-31之间，0-无月结");
					return false;
				}
			} catch (Exception e) {
				showAlert("月结日期须在0-31之间，0-无月结");
				return false;
			}
		}
		// When the setting requires a photo, a name under 5 characters, including the empty
		// default, counts as no photo.
		if(ADD_KH_PIC.equals("1")&&pic_name.length()<5) {
			try {
				showAlert("照片必须，请先拍照！"+pic_name);
			} catch (Exception e) {
			}
			return false;
		}
		return true;
	}
	/**
	 * Posts the form on a new thread and reports back only through zzb_Handler, since views and
	 * dialogs belong to the UI thread.
	 */
	private void submit() {
		setProgressBarIndeterminateVisibility(true);

		new Thread() {
			public void run() {
				SharedPreferences settings= config.context.getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);
				String Msession=settings.getString("Msession", "");
				String user_name=settings.getString("user_name", "");
				String url =config.http_https+ config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_add_kh.jsp";
				// err_no records how far the attempt got: 111, then 222 with the form, then 333
				// with the reply. Message 3 appends it to err_msg.
				err_no = "111";
				String entity = makeEntity();

				Message msg = new Message();
				try {
					err_no = "222"+entity;
					result = config.httpPOST(url,entity);
					// A null reply is treated like an empty one and ends as message 2.
					if (result == null) {
						result = "";
					}
					err_no = "333"+result;

					// A reply such as "ok: 115" gives kh_id 115 after trim and the photo name
					// KH_115.jpg.
					if (result.startsWith("ok:")) {
						msg.what = 1;
						if(pic_name.length()>0) {
						 String kh_id=result.substring(3);
						 String p_from = config.init_zzb_sd_card_filex();
						 kh_id=kh_id.trim();
						 pic_file_name="KH_"+kh_id+".jpg";
					     // p_save runs here on the worker thread before the message is sent. If it
					     // throws, the catch below sets the code to 3, so the error alert is shown
					     // although the server already answered ok:.
					     p_save();   //保存照片 kh_Image.jpg
						}
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 3;// err_msg+err_no
				}
				zzb_Handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * A non-cancelable alert whose single button only dismisses it.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(kh_zd_addActivity.this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the value of key id in a string of &KEY=value pairs, or null if the key is missing;
	 * n + id.length() + 2 skips the & and =. Example: get_zd("&NAME=12&TEL=5", "NAME") gives "12",
	 * and for TEL, the last pair, it gives "5" trimmed.
	 */
	public String get_zd(String str_source, String id) {// "&NAME="
		int n;
		String s = "&" + id+"=";
		n = str_source.indexOf(s);
		if (n < 0)
			return null;
		str_source = str_source.substring(n + id.length()+2);
		n = str_source.indexOf("&");
		if (n >= 0)
			return str_source.substring(0, n);
		str_source = str_source.trim();

		return str_source;
	}

	/**
	 * Variant of p_save() that moves myImage.jpg instead of pic_name and writes literal text such
	 * as 'lo' and 'la' for the user and coordinates. The argument is not read.
	 */
	private String p_save(String ignored) { //Camera_pic_name
		
		String aa=pic_file_name;		
		File tmp_pic_file = new File(ZZB_PATH + "myImage.jpg");
	    File zzb_pic_file_x = new File(ZZB_PATH + aa);    	
	    try {
			// Files.move exists from API 26 and replaces an existing target; older devices use
			// File.renameTo. A failed move is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Files.move(tmp_pic_file.toPath(),zzb_pic_file_x.toPath(),StandardCopyOption.REPLACE_EXISTING);
    		}else {
    			tmp_pic_file.renameTo(zzb_pic_file_x);    		    
    		}
		} catch (IOException e) { }    		 
	    
	    Bitmap bp = BitmapFactory.decodeFile(zzb_pic_file_x.getAbsolutePath());
        int k  = bp.getHeight();         
        try {bp.recycle(); }catch(Exception ek) {}
        bp=null;
	    int p=aa.lastIndexOf("/");
    	if (p>=0)aa=aa.substring(p+1);
    	// SQL 中的单引号转义
    	String aa_sql=aa.replace("'", "''");
    	String kh_code_sql=String.valueOf(kh_code).replace("'", "''");
     	
		try {
		   String sql;
		   DBHelper dbh=new DBHelper(this);
		   
	   	   //取已有记录		  
		   sql="select zt,dz,pic_sm from zzb_pic_table where file_name='"+aa_sql+"'";
		   // Any row for the same file name is deleted first, so a repeated save leaves one row
		   // per file.
		   Cursor cursor=dbh.query(sql);
		   if(cursor!=null&&cursor.getCount()>0) {
			   dbh.execSQL("delete from zzb_pic_table where file_name='"+aa_sql+"'");
		   }
		   
		   SimpleDateFormat formatter=new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
		   Date curDate=new Date(System.currentTimeMillis());
		   String rq=formatter.format(curDate);
		   sql="Insert into zzb_pic_table(";
		   sql+="file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm";
			  
		   sql+=") values(";
		   sql+="'"+aa_sql+"'";
		   sql+=",'ywy_name+'";
		   sql+=",'"+kh_code_sql+"'";
		   sql+=",'cxy_name'";
		   sql+=",'1'";
		   sql+=",''";
		   sql+=",'lo'";
		   sql+=",'la'";
		   sql+=",'"+rq+"'";
		   sql+=",'"+k+"'";
		   sql+=",'','')";
		   		   
		   dbh.execSQL(sql);
	       dbh.close();
		}catch(Exception e) {
			DBHelper dbh=new DBHelper(this);
			   String sql="create table if not exists zzb_pic_table (_id integer primary key autoincrement";
			   sql+=",ywy_name text"; //业务员姓名
			   sql+=",zd_name text";
			   sql+=",cxy_name text";
			   sql+=",file_name text";
			   sql+=",zt text";//状态
			   sql+=",bz_msg text";//备注
			   sql+=",lo text";
			   sql+=",la text";
			   sql+=",dz text";//地址
			   sql+=",pic_sm text";//说明
			   sql+=",rq text";//日期
			   sql+=",BMP_H text";//图片高度
			   sql+=")";

				dbh.execSQL(sql);
				SimpleDateFormat formatter=new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
				Date curDate=new Date(System.currentTimeMillis());
				String rq=formatter.format(curDate);
				sql="Insert into zzb_pic_table(";
				   sql+="file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm";
				   
				   sql+=") values(";
				   sql+="'"+aa_sql+"'";
				   sql+=",'ywy_name+'";
				   sql+=",'"+kh_code_sql+"'";
				   sql+=",'cxy_name'";
				   sql+=",'1'";
				   sql+=",''";
				   sql+=",'lo'";
				   sql+=",'la'";
				   sql+=",'"+rq+"'";
				   sql+=",'"+k+"'";
				   sql+=",'','')";
				   		   
				   dbh.execSQL(sql);
			       dbh.close();		
		}
		SharedPreferences settings= config.context.getSharedPreferences("Camera_pic_name",MODE_MULTI_PROCESS);
		settings.edit().putString("Camera_pic_name", aa).commit();
		
		// 返回数据
		Intent intent = new Intent();
		intent.putExtra("PIC_FILE_NAME", aa);
		intent.putExtra("CZ", "1");
		setResult(RESULT_OK, intent);
		return "ok:";
	}

	/**
	 * Moves the processed photo from pic_name to pic_file_name inside ZZB_PATH. It records the
	 * photo in zzb_pic_table with its height, user, customer code and coordinates, and stores the
	 * name in the Camera_pic_name preference. Called from submit's worker thread after the server
	 * returned the new id.
	 */
	private String p_save() { //Camera_pic_name

		String aa=pic_file_name;
		File tmp_pic_file = new File(ZZB_PATH + pic_name); //kh_Image.jpg
		File zzb_pic_file_x = new File(ZZB_PATH + aa); //"KH_115.jpg"
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Files.move(tmp_pic_file.toPath(),zzb_pic_file_x.toPath(),StandardCopyOption.REPLACE_EXISTING);
			}else {
				tmp_pic_file.renameTo(zzb_pic_file_x);
			}
		} catch (IOException e) { }

		// The photo is decoded only to store its height as BMP_H. If the file is missing,
		// decodeFile returns null and getHeight throws out of p_save.
		Bitmap bp = BitmapFactory.decodeFile(zzb_pic_file_x.getAbsolutePath());
		int k  = bp.getHeight();
		try {bp.recycle(); }catch(Exception ek) {}
		bp=null;
		//把路径去掉
		int p=aa.lastIndexOf("/");
		if (p>=0)aa=aa.substring(p+1);
		// SQL 中的单引号转义
		String aa_sql=aa.replace("'", "''");
		String kh_code_sql=String.valueOf(kh_code).replace("'", "''");


		try {
			String sql;
			DBHelper dbh=new DBHelper(this);

			//取已有记录
			sql="select zt,dz,pic_sm from zzb_pic_table where file_name='"+aa_sql+"'";
			Cursor cursor=dbh.query(sql);
			if(cursor!=null&&cursor.getCount()>0) {
				dbh.execSQL("delete from zzb_pic_table where file_name='"+aa_sql+"'");
			}
			if(cursor!=null)cursor.close();

			// rq is the current time in a zero-padded year-first pattern, so stored dates sort as
			// text in time order.
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
			Date curDate=new Date(System.currentTimeMillis());
			String rq=formatter.format(curDate);
			sql="Insert into zzb_pic_table(";
			sql+="file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm";

			sql+=") values(";
			// Values follow the column list order and end with empty dz and pic_sm. zt is fixed at
			// '1', and cxy_name is the literal text cxy_name.
			sql+="'"+aa_sql+"'";
			sql+=",'"+String.valueOf(user_name).replace("'", "''")+"'";
			sql+=",'"+kh_code_sql+"'";
			sql+=",'cxy_name'";
			sql+=",'1'";
			sql+=",''";
			sql+=",'"+String.valueOf(lo).replace("'", "''")+"'";
			sql+=",'"+String.valueOf(la).replace("'", "''")+"'";
			sql+=",'"+rq+"'";
			sql+=",'"+k+"'";
			sql+=",'','')";

			dbh.execSQL(sql);
			dbh.close();
		}catch(Exception e) {
			DBHelper dbh=new DBHelper(this);
			// Any failure in the query, delete or insert above lands here. The table is created
			// when it is missing, keeping the rows already in zzb_pic_table, and this photo's
			// row is inserted again.
			String sql="create table if not exists zzb_pic_table (_id integer primary key autoincrement";
			sql+=",ywy_name text"; //业务员姓名
			sql+=",zd_name text";
			sql+=",cxy_name text";
			sql+=",file_name text";
			sql+=",zt text";//状态
			sql+=",bz_msg text";//备注
			sql+=",lo text";
			sql+=",la text";
			sql+=",dz text";//地址
			sql+=",pic_sm text";//说明
			sql+=",rq text";//日期
			sql+=",BMP_H text";//图片高度
			sql+=")";

			dbh.execSQL(sql);
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
			Date curDate=new Date(System.currentTimeMillis());
			String rq=formatter.format(curDate);
			sql="Insert into zzb_pic_table(";
			sql+="file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm";

			sql+=") values(";
			sql+="'"+aa_sql+"'";
			sql+=",'"+String.valueOf(user_name).replace("'", "''")+"'";
			sql+=",'"+kh_code_sql+"'";
			sql+=",'cxy_name'";
			sql+=",'1'";
			sql+=",''";
			sql+=",'"+String.valueOf(lo).replace("'", "''")+"'";
			sql+=",'"+String.valueOf(la).replace("'", "''")+"'";
			sql+=",'"+rq+"'";
			sql+=",'"+k+"'";
			sql+=",'','')";

			dbh.execSQL(sql);
			dbh.close();



			// p_save() runs on the submit worker thread: the toast is shown on the UI thread.
			runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(),"本照片暂存", Toast.LENGTH_LONG).show(); } });
		}
		// The bare name is kept in Camera_pic_name, the same preference onActivityResultx falls
		// back to.
		SharedPreferences settings= config.context.getSharedPreferences("Camera_pic_name",MODE_MULTI_PROCESS);
		settings.edit().putString("Camera_pic_name", aa).commit();

		// 返回数据
		Intent intent = new Intent();
		intent.putExtra("PIC_FILE_NAME", aa);
		intent.putExtra("CZ", "1");
		setResult(RESULT_OK, intent);
		return "ok:";
	}


}
