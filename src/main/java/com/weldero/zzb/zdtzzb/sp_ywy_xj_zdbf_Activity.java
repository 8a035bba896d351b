/*
 * Shows one inspection record for review and sends the reviewer's verdict to the server. onCreate
 * reads the record from the Intent extras and builds the answer area according to TX: read-only
 * checkboxes plus a remark for choices, a text box for free text, or a filled-in template with
 * tap-to-dial number buttons. submit checks the review text and score, then posts makeEntity's
 * form on a worker thread. That thread, and the photo download in onActivityResult, report back
 * only through zzb_Handler, which runs on the main thread and either updates the UI or returns the
 * result to the caller with RESULT_OK.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Fields are filled in onCreate from the launching Intent and read later by submit, makeEntity and
 * the handler. Values written on worker threads (result, bmp, pic_name) are set before the thread
 * sends its message to zzb_Handler.
 */
public class sp_ywy_xj_zdbf_Activity extends Activity{

	private static int RESIZE_BMP_w;

	private static final int PHOTO_GRAPH = 1;

	/**
	 * Created in onCreate on the main thread, so messages from worker threads are handled there.
	 * The what codes are 1 success, 2 server reply, 3 network error, 8 unit name and 9 photo
	 * label.
	 */
	private Handler zzb_Handler ;
	String position="",TX,N_XH,PIC_FLAG, SERVER_DATE,XROWID,Title,YQ,pic_msg,ADAAN,BDAAN
		,PS_MSG,PS_D,XG_FLAG; 
	private String KH_NAME,YWY_NAME,RQ;
	private String PS_FEN,PS_GZJB; 
	private String BTFS; //本步满分
	TextView dz_msg; // 点照片时的提示 
	/**
	 * Parallel to sp_gzjb_value: the spinner shows the label and the listener stores the code at
	 * the same index, so both arrays must keep the same length and order.
	 */
	private static String[] sp_gzjb_arr = { "0","1","2","3" };
    private static String[] sp_gzjb_value = { "0级-不再关注" , "1级-一般关注","2级-比较关注","3级-非常关注"};
	private static String[] sp_jxf_arr = { "0","1","2","3","4","5","6","7","8","9","10" };
	private static String[] sp_jxf_value = { "0分","1分","2分","3分","4分","5分","6分","7分","8分","9分","10分"};

	private Button btnOk,picOk,btnCancel;
	
	LinearLayout ll;
	/**
	 * Counts the option views built so far; each checkbox takes the current count as its view id,
	 * and the remark box takes the final count.
	 */
	private int xh=1;
	String err_msg="";
	private Handler handler = new Handler();

	/**
	 * Holds one entry per option built in the choice branch: 1 when the stored answer marked that
	 * option, 0 otherwise.
	 */
	int[] checks;	
	private TextView title;
	int xx=0;
	private String pic_name="";

	private String server_time="";

	String result="";

	String Msession;

	String user_name;
	
	String user_code="";

	//照片下载返回来的文件名       
    private String pic_file_name;
    
	//相片类
	private Bitmap bmp;

	String da_msg="";

	String dir_code;


	private TextView yq;

	private EditText msg;
	
	//选择提醒方式之， 备注
	private EditText xzt_bz;
	
	private EditText JXPF,ps_msg;

	private TextView ps_d;
	
	private Spinner sp_GZJB;
	
	String code;

    private String sp_jxf_msg;
	private String jx_fenshu,jx_gzjb;
	String KT_CODE;
	String phone_num="";
	/**
	 * Requested with code 5 from the dial dialog; onRequestPermissionsResult reports the outcome.
	 */
	public static final String[] mpermission = new String[]{ Manifest.permission.CALL_PHONE };

	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.sp_ywy_rb_activity);
        
        config.err_program="sp_ywy_xj_zdbf_Activity.java";
        
        View rootView = findViewById(android.R.id.content);
        
        // Pads the root by the system bar insets so the layout is not drawn under the status or
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        
        getIntent().getStringExtra("ywy_name_s");
        
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_PRIVATE | MODE_MULTI_PROCESS);
        Msession = settings.getString("Msession", "");
        user_name = settings.getString("user_name", "");
        code = settings.getString("code", "");
        
        //所点的这条明细在列表中的位置
        position= getIntent().getStringExtra("position");
        KH_NAME= getIntent().getStringExtra("KH_NAME");
        //查询时传来的 控件标志
        KT_CODE= getIntent().getStringExtra("KT_CODE"); 
        // KT_CODE is concatenated into makeEntity, where a null would become the text "null", so a
        // missing extra is replaced by an empty string.
        if (KT_CODE == null) {
        	KT_CODE="";
        }
        //=0,做单项选择； =1，做填空； =2，做查询展开；
        TX= getIntent().getStringExtra("TX");
        N_XH= getIntent().getStringExtra("N_XH");
		PIC_FLAG= getIntent().getStringExtra("PIC_FLAG");
        //数据库当前时间
		SERVER_DATE= getIntent().getStringExtra("SERVER_DATE");
        Title= getIntent().getStringExtra("Title");
        YQ= getIntent().getStringExtra("YQ");
        //返回来的照片名称
        pic_name= getIntent().getStringExtra("pic_name");
        pic_msg= getIntent().getStringExtra("pic_msg");
        ADAAN= getIntent().getStringExtra("ADAAN");//A方案答案
        BDAAN= getIntent().getStringExtra("BDAAN");//B方案答案
        XG_FLAG= getIntent().getStringExtra("XG_FLAG");
        PS_D= getIntent().getStringExtra("PS_D");//稽查部原评审方
        PS_MSG= getIntent().getStringExtra("PS_MSG");
        XROWID= getIntent().getStringExtra("XROWID");//稽查部通知单rowid
        YWY_NAME= getIntent().getStringExtra("YWY_NAME"); //稽查的业务员
        RQ= getIntent().getStringExtra("RQ");//稽查通知的日期
        //审批分
        PS_FEN= getIntent().getStringExtra("PS_FEN");
        // An absent or empty score falls back to "0", so the score box starts with a number.
        if (PS_FEN == null) {
        	PS_FEN="0";
        }
        if (PS_FEN.length()<1) {
        	PS_FEN="0";
        }
        PS_GZJB= getIntent().getStringExtra("GZJB");
        if (PS_GZJB == null) {
        	PS_GZJB="0";
        }
        if (PS_GZJB.length()<1) {
        	PS_GZJB="0";
        }
        
        ps_d = (TextView) this.findViewById(R.id.ps_d);
        ps_msg = (EditText) this.findViewById(R.id.ps_msg);
        ps_d.setText(PS_D);
        ps_msg.setText(PS_MSG);

		//本步满分
		BTFS= getIntent().getStringExtra("BTFS");  
		this.setTitle("审巡检记录 - （本步满分："+BTFS+"）***");
		
		JXPF = (EditText) this.findViewById(R.id.JXPF);
		JXPF.setText(PS_FEN);
       
		//看照片按钮
		picOk=(Button) this.findViewById(R.id.picOk);
		// The viewer button is enabled only when the caller passed a non-empty pic_name.
		int i= 0;
		i= pic_name.length();
		if (i>0) {
			picOk.setText("查看照片");
		}else {
			picOk.setText("无照片");
			picOk.setEnabled(false);
		}
		
		picOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pic_file_name=pic_name;
				SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_PRIVATE | MODE_MULTI_PROCESS);
				String zzb_code = settings.getString("code", "");
				// The viewer page is addressed by the stored code and the photo name; any
				// exception from opening it is ignored, so a failure shows nothing.
				String URL= config.http_https+config.PIC_SERVER+"/zdt/zzb_pic_view.jsp?flag=new&CODE="+zzb_code+"&PIC_NAME="+pic_file_name;
				try {
					config.zzb_open_url_activity(sp_ywy_xj_zdbf_Activity.this, URL);
				} catch (Exception e) {
				}

			}
		});  
		
		
		//关注级别
		sp_GZJB = (Spinner) findViewById(R.id.GZJB);
        ArrayAdapter<String> aa=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,sp_gzjb_value);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);         
        sp_GZJB.setAdapter(aa);
        // PS_GZJB is parsed as the row index, so "2" selects the third row; a non-numeric value
        // throws NumberFormatException here.
        sp_GZJB.setSelection(Integer.parseInt(PS_GZJB));//默认值
        sp_GZJB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
            	// Stores the code rather than the label, for makeEntity and the result Intent; row
            	// 3 gives "3".
            	jx_gzjb = sp_gzjb_arr[index];
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });     

	    title = (TextView) this.findViewById(R.id.title);
	    title.setText(Title);

	    //预期效果
	    yq = (TextView) this.findViewById(R.id.yq);
	    yq.setText(YQ);

	   msg = (EditText) this.findViewById(R.id.msg);
	   ll = (LinearLayout) this.findViewById(R.id.ll);

	   //初始xh=编号
	   xh=0;
	   // =0,做单项选择
	   if (TX.equals("0")) { 
		   msg.setVisibility(View.GONE);
		   ll.setVisibility(View.VISIBLE);

		   //显示A方案的数据
		   String xstr = ADAAN;
	    	    // ADAAN lists option texts separated by "^0,"; BDAAN lists one flag per option
	    	    // separated by "^", followed by the remark. Each pass takes the text before the
	    	    // first "^0," as the current option and keeps the rest in zz. With no marker left,
	    	    // the whole remainder is the last option. Example: ADAAN "Clean^0,Dirty" with
	    	    // BDAAN "1^0^ok" gives a checked "Clean" box with id 0, an unchecked "Dirty" box
	    	    // with id 1, and the remark "ok".
	    	    int ix=0;
				String yy = "",zz = "",bj="";
				StringTokenizer st = new StringTokenizer(BDAAN, "^");							
				
		        while (xstr.length() > 0) {
		        	ix = xstr.indexOf("^0,");
		        	if (ix > 0) {
		        	   yy = xstr.substring(0, ix);
		        	   zz = xstr.substring(ix + "^0,".length());
		        	   xstr = yy;
		        	}else if ( ix == 0 ) {
		    			// A leading marker would produce an empty option, so it is stripped and
		    			// the shorter text is scanned again.
		    			ix = ix + "^0,".length();
		    			xstr = xstr.substring(ix);
		    			continue;
		        	}else {
			        	   zz = ""; 
		        	}
					// StringTokenizer skips empty tokens, so "1^^0" yields "1" then "0", and an
					// empty flag shifts later flags onto earlier options. Options with no flag
					// left count as unchecked.
					if (st.hasMoreTokens()) { 
						 String tmpTokenValue = st.nextToken();
						 bj = tmpTokenValue;
					}else {
						 bj = "0";
					}
					
					if (bj == null) {
						bj = "0";
					}
					
					CheckBox startBox = (CheckBox) new CheckBox(sp_ywy_xj_zdbf_Activity.this);
	 
						startBox.setId(xh);
						if (bj.equals("1")) {
							startBox.setChecked(true);
						} else {
							startBox.setChecked(false); 
						}
		
							startBox.setText(xstr);
							// The boxes are display-only: the reviewer sees the recorded choice
							// but cannot change it.
							startBox.setEnabled(false); 
					
						ll.addView(startBox);
						
						xh=xh+1;                    
		    			xstr = zz;
	         }
		    
		     // A fresh tokenizer rereads BDAAN from the start because the first one was consumed
		     // while building the boxes; after xh flags, the next token is the remark.
		     checks = new int[xh];        
		     
		     st = new StringTokenizer(BDAAN, "^");		     
		     String bz="";
		     for (int j = 0; j < checks.length; j++) {
		    	 checks[j] = 0;
		         if (st.hasMoreTokens()) {
		        	 bj = st.nextToken();
		         }else {
		        	 bj = "0";
		         }
		    	 
		    	 if (bj.equals("1")) {
		    		 checks[j] = 1;	
		    	 }else {
		    		 checks[j] = 0;  
		    	 }		    
		     }
		    //备注
		     bz="";
			 if (st.hasMoreTokens()) {
				 bz = st.nextToken();
			 }
	         //备注
			 xzt_bz = new EditText(this); 
			 xzt_bz.setHint("备注，50字内"); 
			 xzt_bz.setText(bz);
			 xzt_bz.setEnabled(false);
			 xzt_bz.setId(xh); 
			 ll.addView(xzt_bz);
	   }else if (TX.equals("1")) { 
		    //=1，做填空；  
		   msg.setVisibility(View.VISIBLE);
		   msg.setText(BDAAN);
		   //隐藏
		   ll.setVisibility(View.GONE); 
	   }else if (TX.equals("2")) { 
		    //=2，做查询展开
		   msg.setVisibility(View.VISIBLE);
		   ll.setVisibility(View.GONE);
		   // ADAAN is a template whose "[*x...]" markers are filled, in order, by the
		   // "^"-separated values of BDAAN. The single character after "[*" is the field kind, and
		   // kind "t" marks a phone field. Example: ADAAN "Room[*a]Tel[*t]" with BDAAN
		   // "5^123456789" shows "Room【5】Tel【123456789】". Because the second value is longer than
		   // 8 characters, "123456789," is added to da_tel.
		   String bb_bdaan,cc_bdaan;
		    	//方案的数据  
		    	bb_bdaan = ADAAN; 
		    	cc_bdaan = "";
		    	String da_tel="";
		    	int ix;
		        while (bb_bdaan.length() > 0) {
		        	ix=0;
		        	//取拚接提醒
		        	ix= bb_bdaan.indexOf("[*");
		        	if (ix >= 0) {
		        		 String kti = bb_bdaan.substring(ix+"[*".length(), ix+"[*k".length());
			        	 cc_bdaan = cc_bdaan + bb_bdaan.substring(0, ix) + "【";
			    	     ix = BDAAN.indexOf("^");
			    	     String data_tmp="";
			    		 if (ix >= 0) {
			    			data_tmp = BDAAN.substring(0, ix);
			    			// BDAAN itself is consumed value by value, so it no longer holds the
			    			// full answer after this loop.
			    			BDAAN = BDAAN.substring(ix + 1);
			    		 }else {
			    			data_tmp = BDAAN;
			    			BDAAN = "";
			    		 }
			    		 cc_bdaan = cc_bdaan + data_tmp + "】";
			    		 // Only values longer than 8 characters count as numbers, so short entries
			    		 // in a "t" field get no dial button.
			    		 if ((kti.equals("t")) & (data_tmp.length()>8) ) {
			    			 da_tel = da_tel + data_tmp + ",";
			    		 }
			       	     // Text resumes after the first "]" that follows the "[*"; with no "]" the
			       	     // rest is dropped.
			       	     int ie = bb_bdaan.indexOf("]", bb_bdaan.indexOf("[*"));
			       	     bb_bdaan = ie >= 0 ? bb_bdaan.substring(ie+"]".length()) : "";
		        	}
		        	else if (ix == 0) {
		        		int x;
		        		x=ix+"[*".length();
		        		 ix = ix+"[*k".length();
		        		 String kti = bb_bdaan.substring(x, ix);
			        	 cc_bdaan = cc_bdaan +"【";
			    	     ix = BDAAN.indexOf("^");
			    	     String data_tmp="";
			    		 if (ix > 0) {
			    			data_tmp = BDAAN.substring(0, ix);
			    			BDAAN = BDAAN.substring(ix+1);
			    		 }else {
			    			data_tmp = BDAAN;
			    			BDAAN = "";
			    		 } 
			    		 cc_bdaan = cc_bdaan + data_tmp + "】";
			             if ((kti.equals("t")) & (data_tmp.length()>8) ) {
			                  da_tel = da_tel + data_tmp + ",";
			                }
			        	 bb_bdaan = bb_bdaan.substring(bb_bdaan.indexOf("]")+"]".length());
		        	}
		        	else {
			     	   cc_bdaan = cc_bdaan + bb_bdaan;
		        	   bb_bdaan = "";
		        	}
		        } 
		        msg.setText(cc_bdaan);

				//明细中的手机号码，按钮显示，点一下就可拨号
		        String tel="";
		        // Every number was added with a trailing comma, so each pass removes one entry and
		        // the loop ends when da_tel is empty.
		        while (da_tel.length() > 0) {
		        	ix = da_tel.indexOf(",");
		        	if (ix >= 0) {
		        	   tel = da_tel.substring(0, ix);
		        	   da_tel = da_tel.substring(ix + 1);
		        	}else {
			        	 tel = "";  	
		        	}
		        	if (tel.length() > 0) {
						Button abtnStart = new Button(sp_ywy_xj_zdbf_Activity.this);
						abtnStart.setText(tel);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
						lp.setMargins(10, 20, 10, 20); 
						abtnStart.setLayoutParams(lp);  
						
						abtnStart.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
						        // The number is read back from the tapped button's label and kept
						        // in phone_num for the dialog.
						        phone_num=((Button)v).getText().toString(); 
								AlertDialog alert = new AlertDialog.Builder(sp_ywy_xj_zdbf_Activity.this).setTitle("请确认")
										.setMessage( "要拨："+phone_num+" 吗？\n\n注意：若未能拨打，请检查手机、或安全软件中的权限设置。")
										.setPositiveButton("是", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												// Without CALL_PHONE this only asks for the
												// permission; after granting, the user must tap the
												// number again.
												if (ContextCompat.checkSelfPermission(sp_ywy_xj_zdbf_Activity.this, mpermission[0]) != PackageManager.PERMISSION_GRANTED) {
										            //如果没有授予该权限，就去提示用户请求
												    ActivityCompat.requestPermissions(sp_ywy_xj_zdbf_Activity.this, mpermission,   5);
												}else {
													// ACTION_DIAL opens the dialer with the number
													// filled in and leaves placing the call to the user.
													Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_num));
													callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // this will open the dialer
													startActivity(callIntent);  
												}
											}
										}).setNegativeButton("否", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												;
											}
										}).create();
								alert.show();
							}
						});  
						ll.addView(abtnStart);
						ll.setVisibility(View.VISIBLE);
		        	}
		        }
		   
	   }
	   
	   //手机显示错误
	   err_msg=getString(R.string.net_err).toString();
	   
	   zzb_Handler = new Handler(new Handler.Callback() {
		  @Override
		  public boolean handleMessage(Message msg) {
		  	// On success, hands the row position, photo name, review text, score box text and
		  	// attention code back to the caller, then closes.
		  	if (msg.what == 1) {				
	  	      Toast.makeText(getApplicationContext(), "正确提报。", Toast.LENGTH_LONG).show(); 
	  	      Intent intent = new Intent();
	          intent.putExtra("position", "" + position);
	          intent.putExtra("pic_name", "" + pic_name);
	          intent.putExtra("da_msg", "" + da_msg);
	          intent.putExtra("PS_FEN", JXPF.getText().toString());
	          intent.putExtra("GZJB", jx_gzjb);
	          setResult(Activity.RESULT_OK, intent);
	  	      finish(); 
		  	}else if (msg.what == 2)  {
				try { 
					showAlert(result);
				} catch(Exception ex){}
	    	}else if (msg.what == 3)  {
					try { 
						showAlert(err_msg);
					}catch(Exception ex){}
		  	}else if (msg.what == 8)  {
				((TextView)sp_ywy_xj_zdbf_Activity.this.findViewById(R.id.dw_name)).setText(result);
		  	}else if (msg.what == 9)  {	  		
		  		// The label depends on PIC_FLAG: "2" means required, "1" means optional, and any
		  		// other value disables the button.
		  		if (PIC_FLAG.equals("2")) {
		  			  int i= 0;
		              i= pic_name.length();
		  			if (i>0) {
			             picOk.setText("照片（必须，已有）");
		  			}else {
			             picOk.setText("照片（必须，无）");	    
		            }
		  		}else if (PIC_FLAG.equals("1")) {
		  			  int i= 0;
		              i= pic_name.length();
		               if (i>0) {
				         picOk.setText("照片（可选，已有）");
						}else {
		                 picOk.setText("照片（可选，无）");
		               }	    
		  		}else {	
			        picOk.setText("无需照片");
		          	picOk.setEnabled(false);	
		  		}
		  	}  		
		  	// Every message, errors included, hides the progress indicator and enables btnOk
		  	// again.
		  	setProgressBarIndeterminateVisibility(false);
			try {
		  	    btnOk.setEnabled(true); 	 
			}catch(Exception ex){}		  	
	        return true;
		  }
		});

		dir_code = user_code;

		String sx = getIntent().getStringExtra("SP_SX");
		btnOk = (Button) this.findViewById(R.id.btnOk);
			// A missing SP_SX counts as "0", which blocks submitting and shows the expired label.
			if (sx == null) {
				sx = "0";
			}
			if (sx.equals("0")) {
			   btnOk.setText("审批过期");
			   btnOk.setEnabled(false);
			}

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cancel();
			}
		});

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	  	// Stops at the first denied permission. Any denial, or an empty result from an interrupted
	  	// request, shows the refusal message.
	  	int ix=0;
		while (ix < grantResults.length) {
            if (grantResults[ix] != PackageManager.PERMISSION_GRANTED) {
            	break;
            }
            ix++;
		}
		if (grantResults.length == 0 || ix < grantResults.length) {
        	showAlert("拒绝权限:无法通过本app直接拨打电话。");
		}else {
        	showAlert("已授权，再次点号码，拨打电话");
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through Cancel and is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Cancel();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
    
    private void submit() {

		// The review text is required, and the score must parse as an integer from 0 to BTFS
		// inclusive. With BTFS "5", "5" passes, while "6", "-1" or an empty box show the range
		// message. A non-numeric BTFS also lands in the catch.
		da_msg = ps_msg.getText().toString();
		if (da_msg.length()<1) {
  	        Toast.makeText(getApplicationContext(), "填写审批内容", Toast.LENGTH_LONG).show();	
			return;
		}
		jx_fenshu = JXPF.getText().toString();
		//判断输入的巡检分是否0~本步满分之间
		int zfs;
		try {
			 zfs =Integer.parseInt(jx_fenshu);
			 if (((zfs>Integer.parseInt(BTFS)) | (zfs<0))) {
		  	    Toast.makeText(getApplicationContext(), "分数为 0-"+BTFS+" 之间的整数", Toast.LENGTH_LONG).show();	
		  	    return;		
			 }
		} catch (Exception e) {
  	        Toast.makeText(getApplicationContext(), "分数为 0-"+BTFS+" 之间的整数", Toast.LENGTH_LONG).show();	
  	        return;
		}
		
		// Stays disabled until zzb_Handler handles the reply, so one tap sends one request.
		btnOk.setEnabled(false);
				
		setProgressBarIndeterminateVisibility(true);

		new Thread() {
			public void run() {
				String url = config.http_https
				  +config.get_ZDT_SERVER(sp_ywy_xj_zdbf_Activity.this.getApplicationContext())+"/zdt/zzb_ml2.jsp";
				String entity = makeEntity();
				
				Message msg = new Message();
				try {
					result = config.httpPOST(url, entity);
					// Only a reply starting with "ok:" counts as success. Any other body is shown
					// to the user through message 2, and a thrown exception shows the network
					// error text.
					if (result.startsWith("ok:")) {
						msg.what = 1;
					}else {
						msg.what = 2;
					}
					zzb_Handler.sendMessage(msg);
				}catch (Exception e) {
					 msg.what = 3;
					 zzb_Handler.sendMessage(msg);
				}
			}
		}.start();
		
	}
	
	private void Cancel() {
		finish();
	}

	private String makeEntity() {
		
		//答案： Msession,RQ,YWY_NAME,XJX_NAME,N_XH,msg(为：answer)
		//内容
		jx_fenshu = JXPF.getText().toString();
		String entity="";
        // msg is URL-encoded; the other values are appended as they are, so a "&" or "=" inside
        // them changes how the fields split.
        entity="&CZ=YWY_XJ_SP_NEW&XROWID="+XROWID;
        entity=entity+"&KT_CODE="+KT_CODE;
        entity=entity+"&RQ="+RQ; //RQ
        entity=entity+"&YWY_NAME="+YWY_NAME; //YWY_NAME
        entity=entity+"&XJX_NAME="+KH_NAME; //XJX_NAME
        entity=entity+"&N_XH="+N_XH;
        entity=entity+"&msg="+Uri.encode(da_msg);	
        entity=entity+"&FEN="+jx_fenshu;
        entity=entity+"&GZJB="+jx_gzjb;
        
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_PRIVATE | MODE_MULTI_PROCESS);
		// The session is read again from preferences here, not taken from the Msession field.
		String Msession = settings.getString("Msession", "");

		entity = entity +"&Msession="+Msession;

		return entity;
	}
	 
	private void showAlert(String msg) {
  		// Builds a non-cancelable dialog whose only button just dismisses it.
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
  				new DialogInterface.OnClickListener() {

  					public void onClick(DialogInterface dialog, int id) {
  					}
  				});
  		 
  		AlertDialog alert = builder.create();
  		alert.show();
  	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Runs for any OK result whatever the requestCode. It downloads pic_file_name on a
			// worker thread, then message 9 relabels the photo button.
			if (resultCode == Activity.RESULT_OK) {
			    try { 
			    	setProgressBarIndeterminateVisibility(true);
			   	 	new Thread() {
						public void run() {
							String url="";
							Message msg = new Message();
							try {
								dir_code = user_code;
								if (dir_code == null) {
									dir_code="";
								}
								// A directory segment with a slash is added only for codes longer
								// than 4 characters; shorter codes put the file directly under
								// /zzb/pic/.
								if (dir_code.length() > 4) {
									dir_code = dir_code+"/";
								}
								
								url= config.http_https+config.get_ZDT_SERVER(sp_ywy_xj_zdbf_Activity.this.getApplicationContext())+"/zzb/pic/"+dir_code+pic_file_name;
								
								// pic_name takes the downloaded name only when getImage returns
								// without throwing.
								bmp = getImage(url);
								pic_name = pic_file_name;
								
								msg.what = 9;
							} catch (Exception e) {
								msg.what = 3;
							}
							zzb_Handler.sendMessage(msg);
						}
					}.start();
			    } catch(Exception ex){}	
			}
	}

	//获取图片
	public Bitmap getImage(String imageUri) {
		try {
			 //下载
			URL url = new URL(imageUri);

			// Each openConnection call makes a separate connection, so the status check below and
			// the download are separate requests.
			url.openConnection().setDoOutput(false);
			
			//先查文件是否存在
			String headX= "0";
			// Header field 0 is the HTTP status line. If it is null or shorter than 3 characters,
			// the file is treated as absent and the click_pic drawable is returned instead.
			headX=url.openConnection().getHeaderField(0);
			if (headX == null) {
				headX="0";
			}
			
			if ((headX.length()<3)) {
				return BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
			}else {
               return BitmapFactory.decodeStream(url.openStream());
			}				

		} catch (IOException e) {
			//不成功
			return BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
		}
	}
}
