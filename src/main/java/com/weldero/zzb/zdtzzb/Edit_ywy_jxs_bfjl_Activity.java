/*
 * An Android screen that fills in one visit-record item and posts it to the server. onCreate reads
 * the item from intent extras and builds one of three forms: free text when TX is "1", checkboxes
 * when TX is "0", or labels plus typed inputs when TX is "2". The "2" form is built from the ADAAN
 * template, and BDAAN supplies the "^"-separated saved answers. The photo button starts a camera
 * activity, and onActivityResult then loads the image from the server on a worker thread. submit
 * joins the answers into daMsg and posts them on a worker thread. Both worker threads report back
 * through the handler's message codes (1, 2, 3, 9), and date dialogs use code 12. checkStates,
 * fieldValues, focusedIndex, pickedDate and picName are shared between the views, the dialogs and
 * the handler.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

public class Edit_ywy_jxs_bfjl_Activity extends Activity{

	private EditText msgEdit;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Bitmap loaded after the camera returns; it is recycled when the back image button is
	 * pressed.
	 */
	private Bitmap picture;
	private Button picButton;
	private TextView titleView;
	private TextView yqView;
	
	/**
	 * Photo file name in the form BF_<khCode>_<nXh>_<serverDate>.jpg; the photo button sets it,
	 * and onActivityResult rebuilds it if it is null.
	 */
	private String picFileName;

	/**
	 * One entry per input field of the TX "2" form, indexed by the field's view id (0, 1, 2 …).
	 */
	String[] fieldValues;// 输入项的值
	/**
	 * View id of the date field last focused or clicked; handler case 12 writes pickedDate into
	 * the EditText with this id.
	 */
	int focusedIndex;// 输入的项目序号
	private Handler handler;// 消息句柄
	/**
	 * One 0/1 entry per checkbox of the TX "0" form, indexed by the checkbox's view id.
	 */
	int[] checkStates;
	String latitude;// 纬度
	String longitude;// 经度
	String jlKh;
	String userName;
	
	/**
	 * Name of the attached photo; an empty value means no photo, which drives the button label and
	 * the required-photo check in submit.
	 */
	private String picName="";//附照片
	String netErrMsg="",response="";// 网络错误信息
	String serverDate;
	LinearLayout layout;
	/**
	 * type holds the TX extra, which selects the form; adaan is the item template and bdaan the
	 * saved answers, both read in onCreate.
	 */
	String type,picDir,picDirName="",khCode = "",position,nXh,picFlag,title,yq,adaan,bdaan,daMsg="",pickedDate="";
	
	/**
	 * Sets string fields to empty and focusedIndex to 0; the handler this class uses is assigned
	 * later in onCreate.
	 */
	public Edit_ywy_jxs_bfjl_Activity(){
		new Handler();
		picName="";
		netErrMsg="";
		response="";
		picDirName="";
		khCode = "";
		daMsg = "";
		focusedIndex = 0;
		pickedDate="";
	}
	
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only resultCode is checked, so any RESULT_OK return reloads the photo; requestCode is
	// ignored and any other result leaves the photo state as it was.
	if (resultCode == RESULT_OK) {
		try {		
			// Shows the title-bar spinner; the handler hides it after it receives message 9 or 3.
			setProgressBarIndeterminateVisibility(true);
			// loadBitmap does network I/O, so it runs off the UI thread and its outcome comes back
			// as message 9 (loaded) or 3 (exception).
			new Thread() {
            public void run() {
			Message m=new Message();
					try{
						
						picDir = picDirName;
						if(picDir == null) picDir = "";
						
						// A folder name longer than four characters gets a trailing slash; a
						// shorter or empty one puts the image directly under /zzb/pic/.
						if(picDir.length() > 4) picDir = picDir + "/";
						// Uses the same pattern as the photo button, e.g. khCode K01, nXh 3 and
						// serverDate S give BF_K01_3_S.jpg.
						if(picFileName == null) picFileName = "BF_"+khCode+"_"+nXh+"_"+serverDate+".jpg";
						picture = loadBitmap("http://" + config.ZDT_SERVER + "/zzb/pic/"
								+ picDir + picFileName);
						// loadBitmap handles IOException itself and returns a placeholder, so a
						// failed download still reaches this line and records the photo name.
						picName=picFileName;
						 m.what=9;						
					}catch(Exception e){
						 m.what=3;
					}		
			       // The handler is created in onCreate, so it exists before any activity result
			       // can arrive.
			       handler.sendMessage(m);
		       }
			}.start();	
		} catch (Exception e) {
		}
	}
 }
  
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be requested before setContentView; it enables the progress spinner that both
		// worker threads toggle.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.edit_ywy_rb_activity);
		
		config.err_program = "Edit_ywy_jxs_bfjl_Activity.java";
		this.setTitle("填写拜访记录");
		config.init_zzb_sd_card_file();
		latitude = getIntent().getStringExtra("la");
		longitude = getIntent().getStringExtra("lo");
		jlKh = getIntent().getStringExtra("jl_kh");
		
		SharedPreferences sp = config.context.getSharedPreferences("SETTING_PREF",
				Context.MODE_MULTI_PROCESS); // 初始化
		
		sp.getString("Msession", "");
		// The user name is forwarded to the camera activity.
		userName = sp.getString("user_name", "");
		sp.getString("code", "");
		
		// TX, PIC_FLAG and pic_name are dereferenced below without null checks, as are ADAAN and
		// BDAAN when TX is "0" or "2", so callers must supply them or onCreate throws.
		position=getIntent().getStringExtra("position");
		type = getIntent().getStringExtra("TX");
		nXh=getIntent().getStringExtra("N_XH");
		picFlag= getIntent().getStringExtra("PIC_FLAG");
		khCode = getIntent().getStringExtra("KH_CODE");
		serverDate=getIntent().getStringExtra("SERVER_DATE");
		title=getIntent().getStringExtra("Title");
		yq=getIntent().getStringExtra("YQ");
		picName=getIntent().getStringExtra("pic_name");
		getIntent().getStringExtra ("pic_msg");
		adaan = getIntent().getStringExtra("ADAAN");
		bdaan = getIntent().getStringExtra("BDAAN");
		getIntent().getStringExtra("XG_FLAG");
		
		picButton = (Button)this.findViewById(R.id.picOk);
		picButton
		.setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {	
			    	
			    	// Rebuilt on each click so it reflects the current khCode, nXh and serverDate;
			    	// onActivityResult uses the same name to build the image URL.
			    	picFileName= "BF_"+khCode+"_"+
			                 nXh+"_"+serverDate+".jpg";
			    	
			    	 Intent aInt = new Intent();
			         
			    	 aInt.setClass(Edit_ywy_jxs_bfjl_Activity.this.getApplicationContext(), clzp_MyCamera.class);  
			    	 aInt.putExtra("CZ", "CL_PIC");
			    	 aInt.putExtra("kh_code", "");
			    	 aInt.putExtra("user_name", userName); 
			    	 aInt.putExtra("la","0");
					 aInt.putExtra("lo","0");
					 aInt.putExtra("jl_kh","0");
					 aInt.putExtra("RESIZE_BMP_h", "480");
					 aInt.putExtra("PIC_FILE_XH", "0");
					 aInt.putExtra("PIC_FILE_NAME",picFileName);
					 aInt.putExtra("P_SAVE", "0");
					 
					 // Request code 3; the result arrives in onActivityResult.
					 Edit_ywy_jxs_bfjl_Activity.this.startActivityForResult(aInt, 3);		
					
		    }
		});
		// PIC_FLAG "2" means the photo is required and "1" means optional; anything else disables
		// the button. The suffix reflects whether picName is non-empty, and handler case 9 repeats
		// the same rules.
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
		}else{
			picButton.setText("无需照片");		
			picButton.setEnabled(false);
		}
		
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(title);
		yqView = (TextView) this.findViewById(R.id.yq);
		yqView.setText(yq);
		
		msgEdit = (EditText) this.findViewById(R.id.msg);
		layout = (LinearLayout) this.findViewById(R.id.ll);

		// The template lists checkbox labels separated by "^0,". For example, "A^0,B^0,C" gives
		// boxes A, B and C, and saved answers "1^0^1" check A and C.
		if (type.equals("0")) {
			msgEdit.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			
			String kt = adaan;
			int msgNum = 0;
			// One token is read per checkbox, and a missing token counts as unchecked.
			// StringTokenizer skips empty tokens, so "1^^1" yields only "1", "1".
			StringTokenizer stkn = new StringTokenizer(bdaan, "^");
			
			int jj = 0;
			int jk = 0;
			while (kt.length() > 0) {
				String qtmsg = "";
				jk = kt.indexOf("^0,");
				// jj is always 0, so this takes the label before the separator; a leading "^0,"
				// (jk == 0) is dropped without creating a box.
				if (jk > 0) {
					qtmsg = kt.substring(jk + 3);
					kt = kt.substring(jj, jk);
				} else {
					if (jk == 0) {
						kt = kt.substring(jk + 3);
						continue;
					} else {
						qtmsg = "";
					}
				}

				String itemMsg = "";
				if (stkn.hasMoreTokens()) {
					itemMsg = stkn.nextToken();
				} else {
					itemMsg = "0";
				}
				if (itemMsg == null)
					itemMsg = "0";

				CheckBox cb = new CheckBox(this);
				// The view id equals the box's index, which the listener uses to address
				// checkStates.
				cb.setId(msgNum);
				if (itemMsg.equals("1")) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				cb.setText(kt);

				layout.addView(cb);
				// The listener is added after setChecked, so initial states do not fire it; it
				// only runs on user taps, after checkStates has been created below.
				cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkStates[buttonView.getId()] = 1;
						} else {
							checkStates[buttonView.getId()] = 0;
						}

					}
				});

				msgNum++;
				kt = qtmsg;
			}

			// Sized to the number of boxes built and filled from a fresh tokenizer, so it matches
			// the initial check marks.
			checkStates = new int[msgNum];

			StringTokenizer stkn2 = new StringTokenizer(bdaan, "^");

			for (int k = 0; k < checkStates.length; k++) {
				checkStates[k] = 0;
				String itemMsg = "";
				if (stkn2.hasMoreTokens()) {
					itemMsg = stkn2.nextToken();
				} else {
					itemMsg = "0";
				}

				if (itemMsg.equals("1")) {
					checkStates[k] = 1;
				} else {
					checkStates[k] = 0;
				}

			}

			
		} else if (type.equals("1")) {
			// Free-text form, prefilled with the saved answer.
			msgEdit.setVisibility(View.VISIBLE);
			msgEdit.setText(bdaan);
			layout.setVisibility(View.GONE);
		} else if (type.equals("2")) {// 需要输入时
			msgEdit.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);

			int msgNum = 0;
			String kt = adaan;
			StringTokenizer stkn = new StringTokenizer(bdaan, "^");

			int jj = 0;
			int jk = 0;
			String ty = "n", part_msg = "";
			EditText editText;
			TextView textView;
			while (kt.length() > 0) {
				String qtmsg = "", itemMsg;
				jk = kt.indexOf("[*");
				if (jk > 0) {
					// 标签在前：标签文字 + [*类型] 输入框
					qtmsg = kt.substring(jj, jk);
					part_msg = kt.substring(jk + 2);
					int i0 = part_msg.indexOf("]");
					kt = part_msg.substring(i0 + 1);
					if (i0 >= 0) {
						part_msg = part_msg.substring(jj, i0);
					}
					// Only the first character after "[*" decides the field type.
					ty = part_msg.substring(0, 1);

					if (stkn.hasMoreTokens()) {
						itemMsg = stkn.nextToken();
					} else {
						itemMsg = "";
					}

					if (itemMsg == null)
						itemMsg = "";

					textView = new TextView(this);
					textView.setText(qtmsg);
					layout.addView(textView);

					editText = new EditText(this);
					editText.setText(itemMsg);
					// Field ids start at 0 and run in template order; fieldValues, submit and the
					// refill loop all use findViewById with these ids.
					editText.setId(msgNum);
					layout.addView(editText);

					msgNum++;

					// Phone keypad with a 20-character limit. The watcher deletes the last
					// character unless it is a digit, "." or "-", so typing "12a" leaves "12". On
					// an empty field, substring throws and the catch ignores it.
					if (ty.equals("n")) {
						editText.setHint("只能是数字");
						editText.setHintTextColor(Color.LTGRAY);
						editText.setInputType(InputType.TYPE_CLASS_PHONE);
						InputFilter[] filters = { new InputFilter.LengthFilter(20) };
						editText.setFilters(filters);
						editText.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								try {
									String x = s.toString();
									if ((("1234567890.-").indexOf(x.substring(x
											.length() - 1, x.length()))) < 0) {
										s.delete(x.length() - 1, x.length());
									}
								} catch (Exception e) {

								}
							}
						});
					} else if (ty.equals("t")) {
						editText.setHint("只能输入电话号码");
						editText.setHintTextColor(Color.LTGRAY);
						editText.setInputType(InputType.TYPE_CLASS_PHONE);
						InputFilter[] filters = { new InputFilter.LengthFilter(20) };
						editText.setFilters(filters);
					} else if (ty.equals("s")) {
						editText.setHint("可输入文字");
						editText.setHintTextColor(Color.LTGRAY);
						InputFilter[] filters = {new InputFilter.LengthFilter(50) };
						editText.setFilters(filters);
					} else if (ty.equals("d")) {
						editText.setHint("点击选择日期");
						editText.setHintTextColor(Color.LTGRAY);
						editText.setKeyListener(null);// 不弹出软键盘
						editText.setInputType(InputType.TYPE_NULL);
						// On focus it records the field id and hides the soft keyboard that
						// focusing would otherwise show.
						editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
							public void onFocusChange(View v, boolean hasFocus) {
								if (v.hasFocus()) {
									focusedIndex = v.getId();
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									EditText etText= (EditText) findViewById(focusedIndex);
									imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);
								}
							}
						});
						// focusedIndex is set before the dialog opens, so the chosen date goes to
						// the field that was clicked.
						editText.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								focusedIndex = v.getId();
								LayoutInflater inflater = LayoutInflater.from(Edit_ywy_jxs_bfjl_Activity.this);
								final View dialogView =inflater.inflate(R.layout.zzb_xzrq_dialog,null);
								AlertDialog alertDialog=new AlertDialog.Builder(Edit_ywy_jxs_bfjl_Activity.this)
									.setTitle("选择日期")
									.setView(dialogView)
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which){
											DatePicker   mDatePicker=(DatePicker) dialogView.findViewById(R.id.mDatePicker);
											// Format is year.month.day without zero padding;
											// DatePicker months are zero-based, hence +1, so month
											// index 2 with day 5 gives year.3.5.
											pickedDate = mDatePicker.getYear()
												+ "." + (mDatePicker.getMonth() + 1)
												+ "." + mDatePicker.getDayOfMonth();

											// The field's text is updated in handler case 12,
											// using pickedDate and focusedIndex.
											Message m = new Message();
											m.what = 12;
											handler.sendMessage(m);
										}
									})
									.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which){
										}
									}).create();
								alertDialog.show();
							}
						});
					}
				} else {
					// A marker at the very start has no label. For "[*s]tail", the type becomes s,
					// kt becomes "tail", and a field with no label is added.
					if (jk == 0) {
						kt = kt.substring(jk + 2);
						part_msg = kt.substring(0, 1);

						int i0 = kt.indexOf("]");
						if (i0 >= 0) {
							kt = kt.substring(i0 + 1);
						}

						ty = part_msg;
					} else {
						// Text with no marker left is shown as a plain label and ends the loop.
						textView = new TextView(this);
						textView.setText(kt);
						qtmsg = "";
						layout.addView(textView);
						itemMsg = "";
						part_msg = "";
						kt = "";
						continue;
					}

					if (stkn.hasMoreTokens()) {
						itemMsg = stkn.nextToken();
					} else {
						itemMsg = "";
					}
					if (itemMsg == null)
						itemMsg = "";

					// Unlike the labelled branch, this one configures only n, s and d; a "t" field
					// here gets no hint, filter or input type.
					editText = new EditText(this);
					editText.setText(itemMsg);
					editText.setId(msgNum);
					layout.addView(editText);
					msgNum++;

					if (ty.equals("n")) {
						editText.setHint("只能是数字");
						editText.setInputType(InputType.TYPE_CLASS_PHONE);
						editText.setHintTextColor(Color.LTGRAY);
						InputFilter[] filters = { new InputFilter.LengthFilter(20) };
						editText.setFilters(filters);
						// Added after setText, so the initial text is not written into
						// fieldValues, which does not exist until the loop ends.
						editText.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								try {
									String x = s.toString();
									if ((("1234567890.-").indexOf(x.substring(x
											.length() - 1, x.length()))) < 0) {
										s.delete(x.length() - 1, x.length());
									} else {
										fieldValues[focusedIndex] = x;
									}
								} catch (Exception e) {

								}
							}
						});
					} else if (ty.equals("s")) {
						editText.setHint("可输入文字");
						editText.setHintTextColor(Color.LTGRAY);
						InputFilter[] filters = {new InputFilter.LengthFilter(50) };
						editText.setFilters(filters);
						editText.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// submit reads the EditText views themselves, not fieldValues.
								fieldValues[focusedIndex] = s.toString();
							}
						});
					}else if (ty.equals("d")) {
						editText.setHint("点击选择日期");
						editText.setHintTextColor(Color.LTGRAY);
						editText.setKeyListener(null);// 不弹出软键盘
						editText.setInputType(InputType.TYPE_NULL);   
						editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
							public void onFocusChange(View v, boolean hasFocus) {		
				                if (v.hasFocus()) {		                	
				                	focusedIndex = v.getId();
				                	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				                	EditText etText= (EditText) findViewById(focusedIndex);
				                	imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);  
				                }
				            }
				        });
						editText.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								focusedIndex = v.getId();
								LayoutInflater inflater = LayoutInflater.from(Edit_ywy_jxs_bfjl_Activity.this);
				                final View dialogView =inflater.inflate(R.layout.zzb_xzrq_dialog,null);
				                	AlertDialog alertDialog=new AlertDialog.Builder(Edit_ywy_jxs_bfjl_Activity.this)   
				                    .setTitle("选择日期")				                    
				                    .setView(dialogView) 
				                    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
				                    	@Override
				                    	public void onClick(DialogInterface dialog, int which){
				                      	DatePicker   mDatePicker=(DatePicker) dialogView.findViewById(R.id.mDatePicker);
				                        pickedDate = mDatePicker.getYear() 
									            + "." + (mDatePicker.getMonth() + 1) 
									            + "." + mDatePicker.getDayOfMonth();  
				                        // Unlike the labelled date field, this branch also stores
				                        // the picked date in fieldValues.
				                        fieldValues[focusedIndex] = pickedDate;
				                        				                         				                        
				                        Message m = new Message();
								            m.what = 12;
				                         handler.sendMessage(m);
				                       }
				                    })   
				                    .setNegativeButton("取消",new DialogInterface.OnClickListener() {   
				                    	@Override
				                    	public void onClick(DialogInterface dialog, int which){
				                    	}
				                    }).create();
				                    alertDialog.show();
							}	
						});
					}
				}
			}
			// Refill by splitting bdaan on "^" by hand, which keeps empty values: "5^^x" gives
			// "5", "", "x". bdaan is consumed by this loop.
			fieldValues = new String[msgNum];
			StringTokenizer stkn2 = new StringTokenizer(bdaan, "^");
			for (int k = 0; k < fieldValues.length; k++) {
				fieldValues[k] = "";
				String ws = "";
				int i0 = bdaan.indexOf("^");
				if (i0 >= 0) {
					ws = bdaan.substring(jj, i0);
					bdaan = bdaan.substring(i0 + 1);
				} else {
					ws = bdaan;
					bdaan = "";
				}

				if (ws == null) {
					ws = "";
				}
				fieldValues[k] = ws;
				// Relies on the ids 0…n-1 assigned while building; this text overrides the
				// tokenizer-based text set during parsing.
				editText = (EditText) this.findViewById(k);
				editText.setText(ws);

			}
		}
		netErrMsg = getString(R.string.net_err).toString();
		// Created on the UI thread, so worker threads and dialogs post here to touch views. Codes:
		// 1 success, 2 server reply, 3 network error, 9 photo loaded, 12 date picked.
		handler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				switch (m.what) {
				// Code 1 is sent on a server reply starting with "ok:". The toast text depends on
				// the shared zt setting, then position, pic_name and da_msg are returned to the
				// caller with RESULT_OK.
				case 1:
					SharedPreferences s = config.context.getSharedPreferences("SETTING_PREF",
							Context.MODE_MULTI_PROCESS);
					String zt = s.getString("zt", "");	
					if (zt == null) {
						zt = "";
					}
					
					if(zt.equals("0")){
            			Toast.makeText(getApplicationContext(),
        					    "正确提报。管理人员可在电脑“客户管理-》拜访记录”功能查看。",Toast.LENGTH_LONG).show();
            			Toast.makeText(getApplicationContext(),
        					    "正确提报。管理人员可在电脑“客户管理-》拜访记录”功能查看。",Toast.LENGTH_LONG).show();
        			 		
            		}else{
            			Toast.makeText(getApplicationContext(),
        				 	    "正确提报。",Toast.LENGTH_LONG).show();				            			
            		}
					
					Intent myIntent = new Intent();

					myIntent.putExtra("position",
							position + "");
					myIntent.putExtra("pic_name",picName + "");
					myIntent.putExtra("da_msg",daMsg + "");					
					setResult(RESULT_OK, myIntent);
					finish();
					break;
				// Code 2 is any reply without the "ok:" prefix, including an empty one, and it is
				// shown verbatim.
				case 2:
					try {
						showMessage(response);

					} catch (Exception e) {

					}
					break;
				case 3:
					try {
						showMessage(netErrMsg);
					} catch (Exception e) {

					}
					break;
				case 8:
					TextView dwmsg = (TextView) findViewById(R.id.dw_name);
					dwmsg.setText(response);
					break;
				// Refreshes the photo button label after a photo load, using the same rules as
				// onCreate.
				case 9:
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
					}else{
						picButton.setText("无需照片");		
						picButton.setEnabled(false);
					}
					break;
				// Writes the picked date into the date field that was last clicked or focused.
				case 12:
					EditText et = (EditText) findViewById(focusedIndex);	
						et.setText(pickedDate);
					break;
				default:
				}
				// Runs for every message: hides the spinner and re-enables OK, which submit
				// disabled. The try guards okButton, which is assigned later in onCreate.
				setProgressBarIndeterminateVisibility(false);

				try {
					okButton.setEnabled(true);
				} catch (Exception e) {

				}
			}
		};

		picDir =picDirName;
	
		ImageButton clickButton = (ImageButton) findViewById(R.id.system_back_button);
		clickButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Frees the bitmap's pixel memory before leaving; picture is null if no photo was
				// loaded.
				if(picture != null) picture.recycle();
				goBack();
			}
		});
		
		config.init_zzb_sd_card_file();
		
		// Shows a static help dialog whose OK button only dismisses it.
		clickButton = (ImageButton) findViewById(R.id.system_help_button);
		clickButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater
				.from(Edit_ywy_jxs_bfjl_Activity.this);
				final View myDialogView = factory.inflate(
				R.layout.help_dialog_msg, null); // 自定义窗口
					TextView tx = (TextView) myDialogView
					.findViewById(R.id.sys_help_msg1);
					tx
					.setText("       ●输入日报内容；\n       ●或选择日报项目；\n       ●拍摄上传必要的照片；\n       ●点击“确定”提报本项目。");
					tx = (TextView) myDialogView
					.findViewById(R.id.sys_help_msg2);
					tx.setText("");

					new AlertDialog.Builder(Edit_ywy_jxs_bfjl_Activity.this).setTitle(
					"帮助信息").setView(myDialogView).setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
						int which) {
							};
					}).create().show();
				}
		});

		
		okButton = (Button) this.findViewById(R.id.btnOk);
		okButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
				}
		});

		cancelButton = (Button) this.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * The first back-key press finishes the screen through goBack and consumes the event; held-key
	 * repeats go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the UTF-8 form body: operation code, photo name, item keys, the answer string daMsg,
	 * the session read fresh from preferences, and the location extras. It returns null if UTF-8
	 * encoding is unsupported.
	 */
	private UrlEncodedFormEntity buildFormEntity() {	
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("CZ","YWY_JXS_BFJL"));
		nvps.add(new BasicNameValuePair("PIC_NAME",picName));
		nvps.add(new BasicNameValuePair("KH_CODE", khCode));
		nvps.add(new BasicNameValuePair("TX",type));
		nvps.add(new BasicNameValuePair("N_XH",nXh));
		nvps.add(new BasicNameValuePair("Title",title));
		nvps.add(new BasicNameValuePair("msg",daMsg));
		
		SharedPreferences sp = config.context.getSharedPreferences("SETTING_PREF",
				Context.MODE_MULTI_PROCESS); // 初始化
		String session=sp.getString("Msession", "");	
		nvps.add(new BasicNameValuePair("Msession", session));	
		nvps.add(new BasicNameValuePair("lo", longitude));
		nvps.add(new BasicNameValuePair("la", latitude));
		nvps.add(new BasicNameValuePair("jl_kh", jlKh));	
				
		try {
			return new UrlEncodedFormEntity(nvps, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			try{
				showMessage("***"+e+"***");
			}catch(Exception e2){
									
			}
			return null;
		}

	}
	
	/**
	 * For TX "0", each state is followed by "^", so {1,0,1} gives "1^0^1^". For TX "2", each
	 * field's text is followed by "^", so "5" and "" give "5^^". For TX "1", it is the raw text.
	 */
	private void submit() {
		daMsg = "";
		if (type.equals("0")) {
				for (int j = 0; j < checkStates.length; j++) {
					daMsg = daMsg + checkStates[j] + "^";
				}
		} else if (type.equals("2")) {
				for (int j = 0; j < fieldValues.length; j++) {
					daMsg = daMsg + ((EditText) findViewById(j)).getText().toString()	+ "^";
				}		
		} else if (type.equals("1")) {
			daMsg = msgEdit.getText().toString();		
		}

		// For TX "0" and "2", this is empty only when the form has no items; for TX "1", it
		// catches an empty text box.
		if (daMsg.length() < 1)	{
			Toast.makeText(getApplicationContext(),
					"填写不正确",Toast.LENGTH_LONG).show();
			return;
		}
		
		// The non-short-circuit & evaluates both sides; submission is blocked only when the photo
		// is required and none is attached.
		if(picFlag.equals("2") & picName.length()<=0){
			Toast.makeText(getApplicationContext(),
					"必须有照片。",Toast.LENGTH_LONG).show();
			return;
		}
		// Disabled so repeated taps cannot start a second upload; the handler re-enables it after
		// any message.
		okButton.setEnabled(false);
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_ml.jsp";
				HttpPost httpRequst = HttpUtil.getHttpPost(url);

				httpRequst.setEntity(buildFormEntity());
				
				Message m = new Message();
							
				try {
					// A null response is treated as empty, which leads to code 2; an exception
					// leads to code 3.
					response = HttpUtil.queryStringForPost(httpRequst);
					
					if (response == null) {
						response = "";
					}
					
					if(response.startsWith("ok:")){
						 m.what=1;
					}else{
						 m.what=2;
					}				
				} catch (Exception e) {					
					 m.what=3;
				}
				handler.sendMessage(m);

			}
		}.start();

	}

	/**
	 * Finishes without setResult, so the caller receives RESULT_CANCELED.
	 */
	private void goBack() {		
		this.finish();
	}
	

	/**
	 * Returns the downloaded image, or the click_pic drawable when the header is null, shorter
	 * than 3 characters, or an IOException occurs. decodeStream can still return null for a body
	 * that is not an image. It blocks on the network, so it runs on a worker thread.
	 */
	public Bitmap loadBitmap(String url) {
		URL getImgUrl;
		try {
			getImgUrl = new URL(url);

			URLConnection conn = getImgUrl.openConnection();
			conn.setDoOutput(false);
			// Reading header 0 (the HTTP status line) opens the connection.
			String head = conn.getHeaderField(0);
			if (head == null) {
				head = "0";
			}
			if (head.length() < 3) {
				if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
				return BitmapFactory.decodeResource(this.getResources(),
						R.drawable.click_pic);
			} else {

				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					// The stream is closed even if decoding throws.
					in.close();
				}
			}
		} catch (IOException e) {
			return BitmapFactory.decodeResource(this.getResources(),
					R.drawable.click_pic);
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled and has one button that just dismisses it; it must
	 * run on the UI thread, as handler cases 2 and 3 do.
	 */
	private void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.create().show();
	}
}
