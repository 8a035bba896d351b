/*
 * Shows one inspection item for editing, lays out answer widgets from the intent extras, and
 * either posts the answer to the server or stores it in a local table. onCreate reads the item
 * fields and then builds check boxes, a single text box, a read-only box or labelled entry fields
 * depending on the TX extra, giving each added widget a view id equal to its position. submit and
 * saveLocal both pack the answers into a caret-joined string in daMsg and check the photo rule.
 * They then report through the Handler built in onCreate, which updates the screen and hands
 * position, pic_name and da_msg back to the caller. A photo name can arrive through
 * onActivityResult or through a shared preference that onResume reads.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import androidx.core.app.ActivityCompat;
import com.misaria.util.HttpUtil;

/**
 * Item state is kept in plain fields copied from the intent and preferences in onCreate; the
 * handler, submit and saveLocal read these fields rather than the widgets wherever they can.
 */
public class Edit_xj_bfjl_Activity extends Activity {
	
	
	private TextView titleView;
	private TextView yqView;
	String session;
	String latitude;
	String longitude;
	String userName;
	String xjName;
	String ktCode;
	String khCode = "";
	String nXh;
	String tx;
	String title;
	String yq;
	String daMsg = "";
	String position;
	/**
	 * View id of the field last focused or clicked; the date dialog, message 12 and the
	 * detail-field watchers use it as an index.
	 */
	int currentId;
	String adaan;
	String bdaan;
	String jlKh;
	private EditText msgEdit;
	private Button okButton;
	private Button cancelButton;
	LinearLayout container;
	/**
	 * One 0/1 flag per option in mode 0, indexed by check box id; it is created only after every
	 * box has been added.
	 */
	int[] checks;
	private Button picButton;
	private Bitmap bitmap;
	private String picFileName;
	/**
	 * An empty value means no photo yet; when picFlag is "2", a non-empty value is required before
	 * submit or saveLocal goes on.
	 */
	private String picName = "";
	private Handler handler;
	/**
	 * "2" means a photo is required, "1" means it is optional, and any other value disables the
	 * photo button.
	 */
	String picFlag;
	
	String netErr = "";
	/**
	 * Server reply text, written on the worker thread in submit and then shown by handler message
	 * 2 or 8.
	 */
	String result = "";
	String lxjl = "";
	
	String spare = "";
	
	/**
	 * Last date picked, in year.month.day form, waiting for message 12 to put it into the field
	 * with id currentId.
	 */
	String selectedDate = "";
	
	/**
	 * Text of each detail field in mode 2, indexed by EditText id, one slot per field created.
	 */
	String[] values;
	String serverDate ;

	String xRowId = "";
	private EditText remarkEdit;
	/**
	 * Part of KT_CODE after its last underscore, or "XJ" when KT_CODE is empty; it starts the
	 * photo file name.
	 */
	String ktType = "";
	/**
	 * Set to 1 once the camera screen has been started; onResume checks the camera preference only
	 * after that.
	 */
	int cameraFlag = 0;

	/**
	 * Every OK result, whatever its request code, takes the photo name from the returned extra and
	 * posts message 9 so the handler relabels the photo button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (resultCode == RESULT_OK) {
			picName = intent.getStringExtra("PIC_FILE_NAME");
			Message message = new Message();
			message.what = 9;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Reads the item from the intent and preferences, builds the widgets for the TX mode, creates
	 * the handler and wires the buttons. Saved instance state, if present, then overrides the
	 * session, location, result and photo fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView so that setProgressBarIndeterminateVisibility can later
		// show the busy spinner in the title bar.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.edit_ywy_rb_activity);
		
		setTitle("巡检记录");
		config.err_program = "Edit_xj_bfjl_Activity.java";
		config.init_zzb_sd_card_file();
				
		latitude = getIntent().getStringExtra("la");
		longitude = getIntent().getStringExtra("lo");
		jlKh = getIntent().getStringExtra("jl_kh");
		// MODE_MULTI_PROCESS makes the preference file reload from disk, so values written by
		// another process are picked up.
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
		session = settings.getString("Msession", "");
		userName = settings.getString("user_name", "");
		settings.getString("code", "");
		xjName=settings.getString("XJXMC","");
		
		// Clears the camera hand-off name so that onResume cannot pick up a photo left over from
		// an earlier item.
		SharedPreferences settings1 = config.context.getSharedPreferences("Camera_pic_name",Activity.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings1.edit();
		editor.putString("Camera_pic_name", "");
		editor.commit();



		position = getIntent().getStringExtra("position");
		tx = getIntent().getStringExtra("TX");
		nXh = getIntent().getStringExtra("N_XH");
		picFlag=getIntent().getStringExtra("PIC_FLAG");
		
		khCode = getIntent().getStringExtra("KH_CODE");
		
		//类型取KT_CODE最后一个下划线之后的部分
		ktCode = getIntent().getStringExtra("KT_CODE");
		if(ktCode==null)ktCode="";
		ktType = "XJ";
		// Example: for KT_CODE "A_B_PT", lastIndexOf finds the last underscore and ktType becomes
		// "PT"; with no underscore lastIndexOf returns -1 and the whole code is kept.
		if(ktCode.length()>0){
			ktType = ktCode.substring(ktCode.lastIndexOf("_")+1);
		}

		serverDate = getIntent().getStringExtra("SERVER_DATE");
		
		
		title = getIntent().getStringExtra("Title");
		
		yq = getIntent().getStringExtra("YQ");
				
		picName = getIntent().getStringExtra("pic_name");
		
		getIntent().getStringExtra("pic_msg");
		
		adaan = getIntent().getStringExtra("ADAAN");
		bdaan = getIntent().getStringExtra("BDAAN");
		
		getIntent().getStringExtra("XG_FLAG");
		
		xRowId = getIntent().getStringExtra("XROWID");
		
		lxjl = getIntent().getStringExtra("LXJL");
		if(lxjl==null)lxjl="";
		
		
		picButton = (Button)findViewById(R.id.picOk);
		//2的时候，控制必须要有照片。
		picButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(Edit_xj_bfjl_Activity.this, "android.permission.CAMERA");
				if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
					permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(Edit_xj_bfjl_Activity.this, "android.permission.READ_EXTERNAL_STORAGE");
				}
				if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
					permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(Edit_xj_bfjl_Activity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
				}

				if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
					SharedPreferences settings1 = config.context.getSharedPreferences("Camera_pic_name",Activity.MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = settings1.edit();
					editor.putString("Camera_pic_name", "");
					editor.commit();
					// Tells onResume that a photo name may now come through the Camera_pic_name
					// preference.
					cameraFlag = 1;

					// Example: ktType "PT", khCode "K01", nXh "3" and serverDate "S" give the name
					// PT_K01_3_S.jpg.
					picFileName =ktType+"_"+khCode+"_"+nXh+"_"+serverDate+".jpg";
			    	Intent intent = new Intent();
					intent.setClass(getApplicationContext(), clzp_MyCamera.class);
					intent.putExtra("CZ", "CL_PIC");
					intent.putExtra("kh_code", khCode);
					intent.putExtra("user_name", userName);
					intent.putExtra("la", "0");
					intent.putExtra("lo", "0");
					intent.putExtra("jl_kh", "0");
					intent.putExtra("RESIZE_BMP_h","480");
					intent.putExtra("PIC_FILE_XH", "0");
					intent.putExtra("PIC_FILE_NAME", picFileName);
					// Request code 3; onActivityResult looks only at the result code, not at this
					// value.
					startActivityForResult(intent,3);
				} else {
					ActivityCompat.requestPermissions(Edit_xj_bfjl_Activity.this,
							new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				}
			}
		});
		
		Button btnHelp = (Button)findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				showMessage("如果拍照上传出错，请：" 
						+"\n●调整照相机照片大小（分辨率），多个选项都试试；"
						+"\n●分别试试前置或后置摄像头；"
						+"\n●手机中内容太多，删除或卸载一部分；"
						+"\n●照相机软件不稳定，可关机重启一下试试。"
						+"\n" 
						+"\n●如仍无法解决请及时联系客服。"
						+"\n" 
						+"\n      相对其他操作来说，拍照是出现问题较多的功能，示例软件会不断总结手机问题，将这些问题列在“公司首页-》产品服务-》系统概述-》适用于哪些手机？”这个目录下，请选择手机时，先看看这里。"
						);
			}
		});
		// The same labelling is repeated by handler message 9 whenever a new photo name arrives.
		if(picFlag.equals("2")){
			if(picName.length()>0) {
				picButton.setText("照片（必须，已有）");
			}else{
				picButton.setText("照片（必须，无）");
			}
		}else if(picFlag.equals("1")){
			if(picName.length()>0) {
				picButton.setText("照片（可选，已有）");
			}else{
				picButton.setText("照片（可选，无）");
			}
		}
		else{
			picButton.setText("无需照片");
			picButton.setEnabled(false);
		}


		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		yqView = (TextView) findViewById(R.id.yq);
		yqView.setText(yq);


		
		msgEdit =(EditText)findViewById(R.id.msg);				

		container = (LinearLayout)findViewById(R.id.ll);		
		
		
		// Mode 0: ADAAN lists the options separated by "^0,", and BDAAN holds one "^"-separated
		// 0/1 flag per option followed by the remark.
		if(tx.equals("0")){
			//0、多项选择
			msgEdit.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
			
			String a_Data=adaan;
			StringTokenizer tokenizer_b = new StringTokenizer(bdaan,"^");
			
			
			int kxh =0;
			// Example: ADAAN "Clean^0,Dry" finds the separator at 5, gives option "Clean" and
			// keeps "Dry" after the three-char separator. The next pass finds no separator, takes
			// "Dry" whole and ends the loop. A separator at position 0 is skipped without adding a
			// box.
			while (a_Data.length() > 0) {
				String a_str = "";
				int index = a_Data.indexOf("^0,");
				if (index > 0) {
					a_str = a_Data.substring(0, index);
					a_Data = a_Data.substring(index + 3);
				} else if (index == 0) {
					a_Data = a_Data.substring(index + 3);
					continue;
				} else {
					a_str = a_Data;
					a_Data = "";
				}
				
				String tmpT = "0";
				// StringTokenizer drops empty fields, so BDAAN "1^^0" yields two tokens rather
				// than three, and options with no token start unchecked.
				if (tokenizer_b.hasMoreTokens()) {
					
					tmpT = tokenizer_b.nextToken();

				}
				if(tmpT == null) tmpT = "0";

							    
			    CheckBox cb = new CheckBox(this);
			    // The box id is its option index, which the listener below uses to pick its slot
			    // in checks.
			    cb.setId(kxh);
			    
			    if (tmpT.equals("1")) {
			    	cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
			    
			    
			    cb.setText(a_str);
			    
			    container.addView(cb);
			    
			    // checks is assigned after this loop, and the listener runs only on later taps, so
			    // the array exists by then.
			    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			    	 
			     @Override
			     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			      if(isChecked){
			    	  checks[buttonView.getId()]=1;
			      }else{
			    	  checks[buttonView.getId()]=0;
			    	  
			      }
			     }
			    });
				
				kxh = kxh+1;
			}
			// A second pass with a fresh tokenizer sets the flags again from BDAAN, using the same
			// token order as the first pass.
			checks = new int[kxh];
			tokenizer_b = new StringTokenizer(bdaan,"^");
			int kxh_t =0;
			for (kxh_t = 0; kxh_t<checks.length;kxh_t++){
				checks[kxh_t]=0;
				String tmpT = "0";
				if (tokenizer_b.hasMoreTokens()) {	
					tmpT = tokenizer_b.nextToken();
				}

				  if(tmpT.equals("1")){
				   
					  checks[kxh_t]=1;
				  
				  }else{
					  checks[kxh_t]=0;
				  }

			}
			//备注栏
			String mem = "";
			// The token after the flags is the remark. Example: with two options and BDAAN
			// "1^note", the second flag reads "note" and becomes 0, and the remark is empty.
			if (tokenizer_b.hasMoreTokens()) {
				mem = tokenizer_b.nextToken();
			}
			remarkEdit = new EditText(this);
			remarkEdit.setHint("备注，50字内");
			remarkEdit.setText(mem);
			// The remark takes id kxh, one past the last check box, so ids in the container stay
			// distinct.
			remarkEdit.setId(kxh);
		    
			container.addView(remarkEdit);
			
		} else if(tx.equals("1")){
			//1、输入框
			msgEdit.setVisibility(View.VISIBLE);
			
			// The whole of BDAAN is shown unsplit as the answer.
			msgEdit.setText(bdaan);

			
			container.setVisibility(View.GONE);			
		} else if(tx.equals("3")){
			//3、无需提报
			msgEdit.setVisibility(View.VISIBLE);
			
			msgEdit.setText(bdaan);
			// The box is read-only here because submit and saveLocal both stop early for mode 3.
			msgEdit.setEnabled(false);		
			
			container.setVisibility(View.GONE);
			picButton.setText("该项目无需填报，请按要求执行");
			picButton.setEnabled(false);

		} else if(tx.equals("2")){
			//2、明细录入
			//格式：标签[*类型]
			msgEdit.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
			
			// Example: ADAAN "Qty[*n]Note[*s]" gives label "Qty" with a numeric field, then label
			// "Note" with a text field. The first letter after "[*" picks the field kind, and
			// trailing text with no "[*" becomes a plain label.
			String a_Data=adaan;
			StringTokenizer tokenizer_b = new StringTokenizer(bdaan,"^");
			
			int kxh =0;
			while (a_Data.length() > 0) {
				String a_str = "";
				String a_name = "";
				int index = a_Data.indexOf("[*");
				if (index > 0) {
					a_str = a_Data.substring(0, index);
					a_Data = a_Data.substring(index+2);
				  //0第一个字节n 数的  t电话  s说明文字  d 日期	
					index = a_Data.indexOf("]");
					if (index >= 0) {
						a_name = a_Data.substring(0, index);
					}else{
						a_name = a_Data;
					}
					String tp_t = a_name.substring(0,1);
					// With no closing "]", index is -1 and substring(0) keeps the remaining text
					// whole for the next pass.
					a_Data = a_Data.substring(index+1);
					
					String tmpT = "";
					if (tokenizer_b.hasMoreTokens()) {
						
						tmpT = tokenizer_b.nextToken();
	
					}
					if(tmpT == null) tmpT = "";
					
				    TextView textview = new TextView(this);

				    textview.setText(a_str);
				    container.addView(textview);	
				    
					EditText et = new EditText(this);
				    et.setText(tmpT);
				    // Field ids count up from 0 in creation order; they index values and are the
				    // keys submit and saveLocal pass to findViewById.
				    et.setId(kxh);
					container.addView(et);
					kxh = kxh+1;
				    
					
	
					
					
					// n allows digits, dot and minus up to 20 chars; t uses the phone keyboard
					// with 20 chars; s allows free text up to 50 chars; d is read-only and filled
					// from a date dialog; any other letter leaves a plain field.
					if (tp_t.equals("n")) {
						et.setHint("只能是数字");
						et.setHintTextColor(Color.LTGRAY);
						// The phone keyboard is used for numbers, and the watcher still strips
						// anything other than digits, dot and minus.
						et.setInputType(InputType.TYPE_CLASS_PHONE);  
						
						
						InputFilter[] filters = {new InputFilter.LengthFilter(20)};//字符长度
			            et.setFilters(filters);
			            
			            // 设置特殊符号监听器
			            et.addTextChangedListener(new TextWatcher() {
			            	@Override
			     		   public void onTextChanged(CharSequence s, int start, int before, int count) {			     			
			     		   }
			     		   @Override
			     		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {			     			
			     		   }
			     		   @Override
			     		   public void afterTextChanged(Editable s) {	
			     			   String string = s.toString();
			     			   try {						
			     				  // This length test is always true, so clearing the field is allowed.
			     				  if (string.length() >= 0) {
			     					  String hqx = "1234567890.-";
			     					// Every character is checked, so typing or pasting "1a2" drops
			     					// the "a". The replace fires this watcher again on the
			     					// filtered text.
			     					String ok = config.onlyChars(string, hqx);
			     					if (ok.length()==string.length()) {
			     						
			     					}else{
			     						s.replace(0,s.length(),ok);
			     					}
			     				  }
			     			   }catch (Exception e) {
			     			   }
			     		   }
			     	   });
					}else if (tp_t.equals("t")) {
						et.setHint("只能输入电话号码");
						et.setHintTextColor(Color.LTGRAY);
						et.setInputType(InputType.TYPE_CLASS_PHONE);
						
						
						InputFilter[] filters = {new InputFilter.LengthFilter(20)};//字符长度
			            et.setFilters(filters);

					}else if (tp_t.equals("s")) {
						et.setHint("可输入文字");
						et.setHintTextColor(Color.LTGRAY);
						InputFilter[] filters = {new InputFilter.LengthFilter(50)};//字符长度
			            et.setFilters(filters);


					}else if (tp_t.equals("d")) {
						et.setHint("点击选择日期");
						et.setHintTextColor(Color.LTGRAY);
						// With the key listener and input type removed, the keyboard cannot edit
						// the field, so only the dialog's date reaches it.
						et.setKeyListener(null);
						et.setInputType(InputType.TYPE_NULL);
						//设置焦点监听事件
					    et.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
							@Override
				            public void onFocusChange(View v, boolean hasFocus) {
				                // Focus alone records the field and hides any soft keyboard left
				                // open by the previous field.
				                if (v.hasFocus()) {
				                	//取键盘类
						            currentId = v.getId();				            
						            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						            imm.hideSoftInputFromWindow(findViewById(currentId).getWindowToken(), 0);
				                }
				            }
				        });
						//设置点击监听事件
					    et.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// Records which field opened the dialog; message 12 later writes
								// selectedDate into the view with this id.
								currentId = v.getId();
								
								LayoutInflater factory = LayoutInflater.from(Edit_xj_bfjl_Activity.this);
								final View dialogView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
								new AlertDialog.Builder(Edit_xj_bfjl_Activity.this)
				                .setTitle("选择日期")
				                .setView(dialogView)
				                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int whichButton) {
										DatePicker picker=(DatePicker)dialogView.findViewById(R.id.mDatePicker);  
										// DatePicker months start at 0, hence the +1. Picking day
										// 5 of month index 3 gives year.4.5, with no zero padding.
										selectedDate = picker.getYear() + "."  
										            + (picker.getMonth() + 1) + "." + picker.getDayOfMonth();
										
										Message message = new Message();
										message.what = 12;
										// The field is not set here; message 12 reads currentId
										// and selectedDate and sets its text.
										handler.sendMessage(message);
										
				                    }
				                })
				                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int whichButton) {
				                    }
				                })
				                .create().show();
							}
					    });	
						
		
					}
					
					
				}else if(index == 0){
					
					String tmpT = "";
					if (tokenizer_b.hasMoreTokens()) {
						
						tmpT = tokenizer_b.nextToken();
	
					}
					if(tmpT == null) tmpT = "";
					
					
					EditText et = new EditText(this);

					
				    et.setText(tmpT);
				    et.setId(kxh);
					container.addView(et);
					kxh = kxh+1;
					
					a_Data = a_Data.substring(index+2);
					// The kind letter is the first char after "[*"; for "d]rest" it is "d", and
					// a_Data becomes "rest" once the "]" is passed.
					String tp_t = a_Data.substring(0,1);
					
					index = a_Data.indexOf("]");
					if (index >= 0) {
						a_Data = a_Data.substring(index+1);
					}
					
					if (tp_t.equals("n")) {
						et.setHint("只能是数字");
						et.setInputType(InputType.TYPE_CLASS_PHONE);
						et.setHintTextColor(Color.LTGRAY);
						InputFilter[] filters = {new InputFilter.LengthFilter(20)};//字符长度
			            et.setFilters(filters);
			            
			            // 设置特殊符号监听器
			            et.addTextChangedListener(new TextWatcher() {
			            	@Override
			     		   public void onTextChanged(CharSequence s, int start, int before, int count) {			     			
			     		   }
			     		   @Override
			     		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {			     			
			     		   }
			     		   @Override
			     		   public void afterTextChanged(Editable s) {	
			     			   String string = s.toString();
			     			   try {						
			     				  if (string.length() >= 0) {
			     					  String hqx = "1234567890.-";
			     					String ok = config.onlyChars(string, hqx);
			     					if (ok.length()==string.length()) {
			     						// In this unlabelled branch, accepted text is also copied
			     						// into values at index currentId.
			     						values[currentId]=string;
			     						
			     					}else{
			     						s.replace(0,s.length(),ok);
			     					}
			     				  }
			     			   }catch (Exception e) {
			     			   }
			     		   }
			     	   });
						
					}else if (tp_t.equals("s")) {
						et.setHint("可输入文字");
						et.setHintTextColor(Color.LTGRAY);
						InputFilter[] filters = {new InputFilter.LengthFilter(50)};//字符长度
			            et.setFilters(filters);
			            
			            et.addTextChangedListener(new TextWatcher() {
			            	
			     		   @Override
			     		   public void onTextChanged(CharSequence s, int start, int before, int count) {			     			
			     		   }
			     		   @Override
			     		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {			     			
		     		   }
			     		   @Override
			     		   public void afterTextChanged(Editable s) {			     			
			     			   // Every edit copies the full text into values at index currentId.
			     			   values[currentId]=s.toString();
		     		   }
		     	   });

					}else if (tp_t.equals("d")) {
						et.setHint("点击选择日期");
						et.setHintTextColor(Color.LTGRAY);
						et.setKeyListener(null);
						et.setInputType(InputType.TYPE_NULL);
						//设置焦点监听事件
					    et.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
							@Override
				            public void onFocusChange(View v, boolean hasFocus) {
				                if (v.hasFocus()) {
				                	//取键盘类
						            currentId = v.getId();				            
						            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						            imm.hideSoftInputFromWindow(findViewById(currentId).getWindowToken(), 0);
				                }
				            }
				        });
						//设置点击监听事件
					    et.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								currentId = v.getId();
								
								LayoutInflater factory = LayoutInflater.from(Edit_xj_bfjl_Activity.this);
								final View dialogView = factory.inflate(R.layout.zzb_xzrq_dialog, null);
								new AlertDialog.Builder(Edit_xj_bfjl_Activity.this)
				                .setTitle("选择日期")
				                .setView(dialogView)
				                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int whichButton) {
										DatePicker picker=(DatePicker)dialogView.findViewById(R.id.mDatePicker);  
										selectedDate = picker.getYear() + "."  
										            + (picker.getMonth() + 1) + "." + picker.getDayOfMonth();
										
										// This branch also stores the date in values before the
										// handler shows it.
										values[currentId]=selectedDate;
										Message message = new Message();
										message.what = 12;
										handler.sendMessage(message);
										
				                    }
				                })
				                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int whichButton) {
				                    }
				                })
				                .create().show();
							}
					    });	
						

					}				
					
					
				}else{
					// Text with no "[*" left is shown as a trailing label, and clearing a_Data
					// ends the loop.
					TextView textview = new TextView(this);
				    textview.setText(a_Data);
				    container.addView(textview);
				    a_Data = "";
				}

			}
			
			// The third pass splits BDAAN on "^" with indexOf, which keeps empty fields: "5^^x"
			// gives "5", "" and "x". Each piece goes into values and into the field with that id.
			values = new String[kxh];
			tokenizer_b = new StringTokenizer(bdaan,"^");
			for (int kxh_t = 0; kxh_t<values.length;kxh_t++){
				values[kxh_t]="";
				int index = bdaan.indexOf("^");
				if (index >= 0) {
					a_Data = bdaan.substring(0, index);
					bdaan = bdaan.substring(index+1);
				} else {
					a_Data = bdaan;
					bdaan = "";
				}
				if(a_Data == null) a_Data="";
				values[kxh_t]=a_Data;
				EditText et = (EditText) findViewById(kxh_t);
                et.setText(a_Data);
			}			
		}

		
		netErr = getString(R.string.net_err).toString();
		
		// Built with no looper argument inside onCreate, so it runs on the main thread. Codes: 1
		// server accepted, 2 server reply shown, 3 network error, 8 reply shown in dw_name, 9
		// photo label refresh, 12 date into field, 30 local save done. After every code it hides
		// the spinner and re-enables OK.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.what == 1) {
					
					SharedPreferences settings = config.context
							.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
					// zt set to "0" in the shared settings selects the longer confirmation, which
					// names the review screen.
					String tp_zt = settings.getString("zt", "");
					
					if (tp_zt == null)
						tp_zt = "";

					if (tp_zt.equals("0")) {
						Toast.makeText(getApplicationContext(), "正确提报。管理人员可在电脑“巡检管理-》审巡检记录”功能查看。", Toast.LENGTH_LONG)
						.show();						
						Toast.makeText(getApplicationContext(), "正确提报。管理人员可在电脑“巡检管理-》审巡检记录”功能查看。", Toast.LENGTH_LONG)
								.show();
					}else{
						Toast.makeText(getApplicationContext(), "正确提报。", Toast.LENGTH_LONG).show();
					}

					// The caller gets the item position, the photo name and the packed answer, so
					// it can update its list without reloading.
					Intent intent = new Intent();
					intent.putExtra("position", "" + position);
					intent.putExtra("pic_name", picName + "");	
					intent.putExtra("da_msg", daMsg + "");

					setResult(RESULT_OK, intent);
					close();
					
				}else if (msg.what == 2) {	
					try {
						showMessage(result);
					} catch (Exception e) {
					}
				}else if (msg.what == 3) {	
					try {
						showMessage(netErr);
					} catch (Exception e) {
					}
				}else if (msg.what == 8) {	
					TextView tv=(TextView)findViewById(R.id.dw_name);
					tv.setText(result);					
				} else if (msg.what == 9) {
					// Nulls are defaulted here before the same labelling rules used in onCreate.
					if(picFlag==null)picFlag="1";
					if(picName==null)picName="";
					if(picFlag.equals("2")){
						if(picName.length()>0){
							picButton.setText("照片（必须，已有）");
						}else{
							picButton.setText("照片（必须，无）");
						}
					}else if(picFlag.equals("1")){
						if(picName.length()>0){
							picButton.setText("照片（可选，已有）");
						}else{
							picButton.setText("照片（可选，无）");
						}
					}
					else{
						picButton.setText("无需照片");
						picButton.setEnabled(false);
					}
				}else if (msg.what == 12) {
					// currentId was set by the date field's click, so the chosen date lands in the
					// field that opened the dialog.
					EditText et = (EditText) findViewById(currentId);
                   	et.setText(selectedDate);  

				}else if (msg.what == 30) {
								
									Toast.makeText(getApplicationContext(), "已暂存。", Toast.LENGTH_LONG).show();
									Intent intent = new Intent();
									intent.putExtra("position", "" + position);
									intent.putExtra("pic_name", picName + "");	
									intent.putExtra("da_msg", daMsg + "");
							
									setResult(RESULT_OK, intent);
									close();

				}
				
				
				setProgressBarIndeterminateVisibility(false);
				try {
					okButton.setEnabled(true);
				} catch (Exception e) {
				}
				
			}
		};
		
		ImageButton activity_back = (ImageButton)findViewById(R.id.system_back_button);
		activity_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// The bitmap is recycled only when one is held and not already recycled, then the
				// screen closes.
				if (Edit_xj_bfjl_Activity.this.bitmap != null && !Edit_xj_bfjl_Activity.this.bitmap.isRecycled()) {
					Edit_xj_bfjl_Activity.this.bitmap.recycle();
				}
				
				close();
				
			}
		});
		config.init_zzb_sd_card_file();	
		ImageButton helpButton = (ImageButton)findViewById(R.id.system_help_button);
		helpButton.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v) {
				// Builds the help dialog from a layout with two text views, the second of them
				// left empty.
				View msgView = LayoutInflater.from(Edit_xj_bfjl_Activity.this).inflate(R.layout.help_dialog_msg, null);
				TextView dxdx = (TextView)msgView.findViewById(R.id.sys_help_msg1);
				dxdx.setText("       ●输入日报内容；"
						+ "\n       ●或选择日报项目；"
						+ "\n       ●拍摄上传必要的照片；"
						+ "\n       ●点击“确定”提报本项目。"
								);
				TextView msg_dx = (TextView)msgView.findViewById(R.id.sys_help_msg2);
				msg_dx.setText("");
				
				new AlertDialog.Builder(Edit_xj_bfjl_Activity.this)
                .setTitle("帮助信息")
                .setView(msgView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create().show();
			
			}
		});

		okButton = (Button)findViewById(R.id.btnOk);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
				

			}
		});			
		// Stores the answer in the local table instead of posting it to the server.
		Button p_save = (Button)findViewById(R.id.p_save);
		
		p_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveLocal();
			}
		});				
		
		cancelButton = (Button)findViewById(R.id.btnCancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		
		// Restored values replace those read from the intent and preferences above; widgets
		// already built from the intent are left as they are.
		if(savedInstanceState != null){
			userName = savedInstanceState.getString("user_name");
			longitude = savedInstanceState.getString("lo");
			latitude = savedInstanceState.getString("la");
			session = savedInstanceState.getString("Msession");
			result = savedInstanceState.getString("result");
			xjName= savedInstanceState.getString("WDMC");
			picName= savedInstanceState.getString("pic_name");
			picFileName= savedInstanceState.getString("pic_file_name");
		}
		
	}

	@Override
	protected void onDestroy() {
		// Clears the camera hand-off name so that a later screen does not read this item's photo.
		SharedPreferences sharedPreferences = config.context.getSharedPreferences("Camera_pic_name",Activity.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("Camera_pic_name", "");
		editor.commit();
		super.onDestroy();
	}



	/**
	 * Returns true for every key, so no key reaches default handling; only BACK with no repeat
	 * closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			close();
		}
		return true;
	}

	/**
	 * Only reports the outcome; the user must tap the photo button again, which checks the
	 * permissions afresh.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		int i  = 0;
		// Every permission must be granted. An empty grantResults, as from a cancelled request,
		// counts as refused. The request code is not checked.
		for(; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				break;
			}
		}
		if(grantResults.length > 0 && i >= grantResults.length) {
			showMessage("已授权，重新点击操作");
		}else{
			showMessage("拒绝权限:无法完成功能");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only after the camera has been started and while no photo name is known does a non-empty
		// Camera_pic_name preference become picName; message 9 then relabels the button. Once
		// picName is set, later resumes skip the preference.
		if(cameraFlag>0) {
			if ((picName == null ? "" : picName).length() <= 0) {
				SharedPreferences settings1 = config.context.getSharedPreferences("Camera_pic_name", Activity.MODE_MULTI_PROCESS);
				String temp = settings1.getString("Camera_pic_name", "");
				if (temp == null)
					temp = "";
				if (temp.length() > 0) {
					picName = temp;
					Message message = new Message();
					message.what = 9;
					handler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * These keys must match the ones read at the end of onCreate; "WDMC" carries xjName.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("user_name", userName);
		savedInstanceState.putString("lo", longitude);
		savedInstanceState.putString("la", latitude);
		savedInstanceState.putString("Msession", session);				
		savedInstanceState.putString("result", result);			
		savedInstanceState.putString("WDMC", xjName);	
		savedInstanceState.putString("pic_name", picName);	
		savedInstanceState.putString("pic_file_name", picFileName);	
	}
	
	/**
	 * Mode 0 sends each flag plus "^" and then the remark plus "^": flags 1,0 and remark "ok" give
	 * "1^0^ok^". Mode 2 joins the text of every field with a trailing "^", and mode 1 sends the
	 * text box as it is. An empty answer, possible in mode 1, in mode 2 with no fields or for an
	 * unknown mode, is refused.
	 */
	private void submit() {
		
		if(tx.equals("3")){
			Toast.makeText(getApplicationContext(), "无需填报", Toast.LENGTH_LONG).show();
			return;
		}
		
		daMsg="";
		
		if(tx.equals("0")){   
			int kxh =0;
			for (kxh = 0; kxh<checks.length;kxh++){ 
				daMsg = daMsg + checks[kxh] + "^";
				
			}
			
			daMsg = daMsg + remarkEdit.getText().toString() + "^";	
			
		}else if(tx.equals("2")){
			
			int kxh =0;
			for (kxh = 0; kxh<values.length;kxh++){
				EditText et = (EditText) findViewById(kxh);
				daMsg = daMsg + et.getText().toString() + "^";	
			}
			
	    }else if(tx.equals("1")){
	    	daMsg = msgEdit.getText().toString();
	    }
		
		if(daMsg.length()<1){
			Toast.makeText(getApplicationContext(), "填写不正确", Toast.LENGTH_LONG).show();
			return;
		}
		// The non-short-circuit & evaluates picName.length() in every case, not only when picFlag
		// is "2".
		if((picFlag.equals("2")) & (picName.length()<=0)){
			Toast.makeText(getApplicationContext(), "必须有照片。", Toast.LENGTH_LONG).show();
			return;
		}

		
		
		// OK stays disabled until the handler's last step re-enables it, so a second post cannot
		// start while one is running.
		okButton.setEnabled(false);
		setProgressBarIndeterminateVisibility(true);

		// The request runs off the main thread; result is written here and read by the handler
		// after the message arrives.
		new Thread() {
			public void run() {
				HttpPost httpPost = HttpUtil.getHttpPost("http://" + config.ZDT_SERVER + "/zdt/zzb_ml4.jsp");        	             
				httpPost.setEntity(buildEntity());
				Message message = new Message();
				try {
					
					result = HttpUtil.queryStringForPost(httpPost);
					if(result==null) result = "";
					
					// A reply starting with "ok:" counts as success. Any other reply is shown as
					// text, and any exception, including a network failure, becomes message 3.
					if (result.startsWith("ok:")) {
						message.what = 1;
					}else{
						message.what = 2;
					}
				} catch (Exception e) {
					message.what = 3;
				}
				
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Calls finish; the only result set is one the handler may have set just before calling this.
	 */
	private void close() {
		finish();
	}
	
	/**
	 * The session is read fresh from the preferences rather than taken from the session field, and
	 * all values are encoded as UTF-8. If that encoding is refused, null is returned.
	 */
	private UrlEncodedFormEntity buildEntity() {

		List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		

		formparams.add(new BasicNameValuePair("CZ", "XJ_BFJL_SUBMIT"));
		formparams.add(new BasicNameValuePair("XROWID", xRowId));
		formparams.add(new BasicNameValuePair("PIC_NAME", picName));		
		formparams.add(new BasicNameValuePair("KH_CODE", this.khCode));
		formparams.add(new BasicNameValuePair("KT_CODE", this.ktCode));
		formparams.add(new BasicNameValuePair("TX", this.tx));
		formparams.add(new BasicNameValuePair("N_XH", this.nXh));
		formparams.add(new BasicNameValuePair("Title", this.title));
		formparams.add(new BasicNameValuePair("msg", daMsg));

		
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
		formparams.add(new BasicNameValuePair("Msession", settings.getString("Msession", "")));
		formparams.add(new BasicNameValuePair("lo", longitude));
		formparams.add(new BasicNameValuePair("la", latitude));
		formparams.add(new BasicNameValuePair("jl_kh", jlKh));
		formparams.add(new BasicNameValuePair("LXJL", lxjl));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(formparams, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			try {
				showMessage("***" + e1 + "***");
			} catch (java.lang.Exception e) {
			}
			
		}
		return entity;
	}

	//转义单引号，作为SQL字符串常量内容
	private static String sqlText(String value) {
		// Example: O'Neil becomes O''Neil; String.valueOf turns a null value into the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Uses the same answer building and checks as submit, then upserts a row keyed by KH_CODE,
	 * KT_CODE and N_XH. All of this runs on the main thread, and message 30 then closes the
	 * screen.
	 */
	private void saveLocal() {
		
		if(tx.equals("3")){
			Toast.makeText(getApplicationContext(), "无需填报", Toast.LENGTH_LONG).show();
			return;
		}
		
		daMsg="";
		if(tx.equals("0")){   
			int kxh =0;
			// As in submit, the remark is appended after the option flags.
			for (kxh = 0; kxh<checks.length;kxh++){ 
				daMsg = daMsg + checks[kxh] + "^";
				
			}
			
			daMsg = daMsg + remarkEdit.getText().toString() + "^";
			
		}else if(tx.equals("2")){
			
			int kxh =0;
			for (kxh = 0; kxh<values.length;kxh++){
				EditText et = (EditText) findViewById(kxh);
				daMsg = daMsg + et.getText().toString() + "^";	
			}
			
	    }else if(tx.equals("1")){
	    	daMsg = msgEdit.getText().toString();
	    }
		
		if(daMsg.length()<1){
			Toast.makeText(getApplicationContext(), "填写不正确", Toast.LENGTH_LONG).show();
			return;
		}
		if((picFlag.equals("2")) & (picName.length()<=0)){
			Toast.makeText(getApplicationContext(), "必须先有照片。", Toast.LENGTH_LONG).show();
			return;
		}		
		okButton.setEnabled(false);

		OrderDbHelper parHelper = new OrderDbHelper(this);

		Cursor parCursor = null;

	    // Looks for a row saved earlier for the same item; every value is quoted through sqlText.
	    String parStr = "select _id,CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL from zzb_bfjl_table where KH_CODE='"+sqlText(khCode)+"' and KT_CODE='"+sqlText(ktCode)+"' and N_XH='"+sqlText(nXh)+"'";
		
		try {

			 parCursor = parHelper.query(parStr);
			 int parCount = parCursor.getCount();

			         // An existing row is overwritten in place, so saving one item again and again
			         // keeps a single row.
			         if(parCount>0){

				         String updateSql = "update zzb_bfjl_table set CZ='XJ_BFJL_SUBMIT',PIC_NAME='"+sqlText(picName)+"',KH_CODE='"+sqlText(khCode)+"',KT_CODE='"+sqlText(ktCode)+"',TX='"+sqlText(tx)+"',N_XH='"+sqlText(nXh)+"',Title='"+sqlText(title)+"',msg='"+sqlText(daMsg)+"',lo='"+sqlText(longitude)+"',la='"+sqlText(latitude)+"',jl_kh='"+sqlText(jlKh)+"',LXJL='"+sqlText(lxjl)+"' "+"where KH_CODE='"+sqlText(khCode)+"' and KT_CODE='"+sqlText(ktCode)+"' and N_XH='"+sqlText(nXh)+"'";       
					       //执行数据库操作语句
					     parHelper.execute(updateSql);

			        }else{
			        	
			        	 String sql_1="Insert into zzb_bfjl_table(CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL) values('XJ_BFJL_SUBMIT','"+sqlText(picName)+"','"+sqlText(khCode)+"','"+sqlText(ktCode)+"','"+sqlText(tx)+"','"+sqlText(nXh)+"','"+sqlText(title)+"','"+sqlText(daMsg)+"','"+sqlText(longitude)+"','"+sqlText(latitude)+"','"+sqlText(jlKh)+"','"+sqlText(lxjl)+"')";
			 	        parHelper.execute(sql_1);
			         }
					 
					parHelper.close();
					
			}catch (Exception e) {
				//表不存在
				// Any failure in the query, update or insert ends up here. The table is created
				// when it is missing, keeping the rows saved earlier, and this record is inserted.
				//创建表
				parHelper.execute("create table if not exists zzb_bfjl_table (_id integer primary key autoincrement,CZ text,PIC_NAME text,KH_CODE text,KT_CODE text,TX text,N_XH text,Title text,msg text,lo text,la text,jl_kh text,LXJL text)");
				    //插入一条语句
				     String sql_1="Insert into zzb_bfjl_table(CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL) values('XJ_BFJL_SUBMIT','"+sqlText(picName)+"','"+sqlText(khCode)+"','"+sqlText(ktCode)+"','"+sqlText(tx)+"','"+sqlText(nXh)+"','"+sqlText(title)+"','"+sqlText(daMsg)+"','"+sqlText(longitude)+"','"+sqlText(latitude)+"','"+sqlText(jlKh)+"','"+sqlText(lxjl)+"')";
				       //执行数据库操作语句
				     parHelper.execute(sql_1);
				     parHelper.close();

			}
		
		

		try {
			// parCursor stays null when the query itself failed, and the try absorbs the failed
			// close.
			parCursor.close();
		}catch (Exception e) {
		}
				
        // The spinner shows only briefly, because handler message 30 hides it as its last step.
        setProgressBarIndeterminateVisibility(true);
   	
		Message message = new Message();
		message.what = 30;
		handler.sendMessage(message);

	}
	
	
	/**
	 * A modal dialog that can be dismissed only with its button; it builds views, so it must be
	 * called on the main thread.
	 */
	private void showMessage(String msgTxt) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(msgTxt).setCancelable(
				false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {

				
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}	
	

}
