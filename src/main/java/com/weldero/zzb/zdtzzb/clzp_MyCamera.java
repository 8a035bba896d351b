/*
 * An Activity that takes one photo with the system camera, shrinks it, saves it as a JPEG and
 * hands it to Upload_zp_Activity, then passes that activity's result back to its own caller.
 * onCreate copies the caller's intent extras into fields and fires the camera intent, which writes
 * its output to the "1.jpg" URI. onActivityResult uses the stage field to tell the camera's reply
 * from the upload activity's reply, and onSaveInstanceState keeps stage and the fields across
 * recreation. ssss reads the photo back from the same URI, scales it and writes it to a file. For
 * large targets it also stamps red text with the time and labels onto the image before starting
 * the upload. A background thread started in onCreate may fill server_time, which then replaces
 * the device clock in that text.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class clzp_MyCamera extends Activity {

	private static final String TAG = "Mypic";
	
	private String PIC_FILE_NAME,PIC_FILE_XH,CZ,position;
	private String P_SAVE,kh_code,kh_name_s,Title;
	private Uri uri;
	private Camera mCamera;
	private Bitmap bmp;
	private String ZZB_PATH,result,dz,server_time="",pic_sm,dir_code;
	private int stage,RESIZE_BMP_h;
	String pic_lb_str="";
	private static int RESIZE_BMP_w;
	
	private Handler	zzb_Handler;
	private Handler handler = new Handler();
	private Bitmap photo = null;
	
	/**
	 * Uses JPEG at quality 85 into memory; ssss writes these bytes both for the plain resized
	 * photo and for the stamped copy.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {  
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
    	bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);  
    	return baos.toByteArray();  
	}
	/**
	 * One factor scales both axes, so the aspect ratio is kept. Example: a 3000x4000 photo with
	 * target 800 takes the height branch, giving 800/4000 = 0.2, so the result is 600x800 and
	 * RESIZE_BMP_w becomes 600. On any exception it shows an alert and returns null, which ssss
	 * treats as failure.
	 */
	public Bitmap resizeImage(Bitmap bitmap, int target_w)  {  
		try {
			int w = bitmap.getWidth();  
			int h = bitmap.getHeight();
			float target_h=target_w;
			float scaleWidth = target_w;  
			float scaleHeight =target_h;
			Matrix matrix = new Matrix();  
			// below 100 the target is a width, otherwise a height
			if (target_w<100) {
				scaleWidth  = ((float) target_w/w);
				scaleHeight = scaleWidth;
			} else {
				scaleHeight = ((float) target_w/h);
				scaleWidth = scaleHeight;
			}
			matrix.postScale(scaleWidth, scaleHeight);  
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			// The static field records the scaled width; ssss reads it to centre the stamped text,
			// so it must be set before the stamping step.
			RESIZE_BMP_w=(int) (w*scaleWidth);
			return newBitmap;
		} catch (Exception e) {
			try {
				showAlert("照片压缩出错，请调整相机的分辨率后再试试。");
			} catch (Exception e2) {
			}
			return null;
		}
	}
	
		
	final int latchedOrientation = 90;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        config.err_program="clzp_MyCamera.java";
		// The request starts early so the server time can arrive while the user is still taking
		// the photo.
		get_server_time();
		pic_lb_str = this.getIntent().getStringExtra("pic_lb_str");
		dz = this.getIntent().getStringExtra("dz");
		pic_sm = this.getIntent().getStringExtra("pic_sm");
		P_SAVE = this.getIntent().getStringExtra("P_SAVE");
		kh_code = this.getIntent().getStringExtra("kh_code");
		kh_name_s = this.getIntent().getStringExtra("kh_name_s");
		if (kh_name_s ==null) kh_name_s="";
		Title = this.getIntent().getStringExtra("Title");
		if (Title ==null) Title="";
		PIC_FILE_NAME = this.getIntent().getStringExtra("PIC_FILE_NAME");
		PIC_FILE_XH = this.getIntent().getStringExtra("PIC_FILE_XH");
		CZ = this.getIntent().getStringExtra("CZ");
		position = this.getIntent().getStringExtra("position");
		RESIZE_BMP_h = Integer.parseInt(this.getIntent().getStringExtra("RESIZE_BMP_h"));
		dir_code = this.getIntent().getStringExtra("dir_code");
		// On recreation the saved values replace the intent values. The URI must come back too,
		// because the camera has written to it.
		if (savedInstanceState != null) {
		
			stage = savedInstanceState.getInt("xxxx");
			dz = savedInstanceState.getString("dz");
			pic_sm = savedInstanceState.getString("pic_sm");
			P_SAVE = savedInstanceState.getString("P_SAVE");
			kh_code = savedInstanceState.getString("kh_code");
			kh_name_s = savedInstanceState.getString("kh_name_s");
			Title = savedInstanceState.getString("Title");
			PIC_FILE_NAME = savedInstanceState.getString("PIC_FILE_NAME");
			PIC_FILE_XH = savedInstanceState.getString("PIC_FILE_XH");
			CZ = savedInstanceState.getString("CZ");
			position = savedInstanceState.getString("position");
			RESIZE_BMP_h = savedInstanceState.getInt("RESIZE_BMP_h");
			dir_code = savedInstanceState.getString("dir_code");
			pic_lb_str=savedInstanceState.getString("pic_lb_str");
			String saved_uri = savedInstanceState.getString("uri");
			if (uri == null && saved_uri != null)
				uri = Uri.parse(saved_uri);
		}
	
		config.x("1111");
		try {
			ZZB_PATH =  config.init_zzb_sd_card_filex();
		} catch (Exception e) {
		}
		
		//拍照-------------------------------------------------
		SharedPreferences pref_dq_date =this.getApplicationContext().getSharedPreferences("SETTING_PREF_dq_date", Context.MODE_MULTI_PROCESS);
		// Both dates are eight-digit yyyyMMdd integers, whose numeric order matches calendar
		// order. A stored default of 0 lets the check pass. If formatting fails, system_dq_date
		// stays 0 and the check passes only when the stored value is also 0.
		int server_dq_date=pref_dq_date.getInt("server_dq_date", 0) ;
		int system_dq_date=0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat   ("yyyyMMdd");
			Date curDate =new Date(System.currentTimeMillis());//获取当前时间   
			String now_time =  formatter.format(curDate);
			system_dq_date=Integer.parseInt(now_time);
		} catch (Exception e7) {
		}
		// Capture starts only on a fresh launch; after recreation the camera result is still
		// pending, and relaunching would take a second photo.
		if (savedInstanceState == null && system_dq_date>=server_dq_date) {
			config.x("2222");
			try {
	    	    // The camera writes the full-size photo to this URI, and ssss later reads it from
	    	    // the same "1.jpg" name.
	    	    uri = config.get_pic_Urix("1.jpg");
	    	   	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	            
			
		    	if(config.context.getPackageManager().getLaunchIntentForPackage("com.android.camera")!=null) { 
		    	//判断内置相机的包名存不存在，如果存在那么就使用内置相机的包并告知相机包名 
	    			intent.setPackage("com.android.camera"); 
		    	} 	
                // These flags let the camera app write its output through the URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    	    	intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);	           
	    	   	// Request code 1 is used for both the camera and the upload activity; stage, not
	    	   	// the code, tells the two replies apart.
	    	   	startActivityForResult(intent, 1);
		    }catch(Exception err) {
	    	    config.x(""+err);
	    	    
		    }   
		}else if (savedInstanceState == null) {
			showAlert("您的手机时间不准，请调整后，再执行本步骤。");
		}
		
        config.x("3333");
        
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Each key here must match the key read in onCreate; a new field needs an entry in both
		// places.
		outState.putString("P_SAVE", P_SAVE);
		outState.putString("kh_code", kh_code);
		outState.putString("kh_name_s", kh_name_s);
		outState.putString("Title", Title);
		outState.putString("PIC_FILE_NAME", PIC_FILE_NAME);
		outState.putString("PIC_FILE_XH", PIC_FILE_XH);
		outState.putString("CZ", CZ);
		outState.putString("position", position);
		outState.putInt("RESIZE_BMP_h", RESIZE_BMP_h);
		outState.putString("dir_code", dir_code);
		outState.putString("dz", dz);
		outState.putString("pic_sm", pic_sm);
		outState.putString("pic_lb_str", pic_lb_str);
        
        outState.putInt("xxxx", stage);
        if (uri != null) outState.putString("uri", uri.toString());
    }
	
	//照相之后回调函数----------------------------------------------------
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	config.x("onA1="+"resultCode="+resultCode+"RESULT_OK=-1"+"xxxx="+stage);
        // Below 1 the result comes from the camera, and after ssss() sets
        // it to 2 the result comes from Upload_zp_Activity. It is saved in onSaveInstanceState so
        // the stage survives recreation while another activity is in front.
        if (stage<1) { 
        	// Only a taken photo (RESULT_OK) goes on to processing; a cancelled capture closes this
        	// activity.
        	if (resultCode == RESULT_OK) { 
        		config.x("onA3");
        		// Set before ssss so that any later result goes to the upload branch.
        		stage=2;
        		try {
					ssss();
				} catch (Exception e) {
					config.x("ssss()="+e);;
					Toast.makeText(config.context, "ssss()="+e, Toast.LENGTH_LONG).show();
				}
        		
        	} else finish();
        } else {
        	config.x("onA4");
        	try {
            	// On RESULT_OK the name and CZ from the upload activity are forwarded under
            	// PIC_FILE_NAME and p_save. Otherwise no result is set, so the caller gets the
            	// default RESULT_CANCELED.
            	if (resultCode == RESULT_OK) { 
            		config.x("onA5");
            		String cz = data.getStringExtra("CZ");
            		if (cz == null) cz="";
            		PIC_FILE_NAME = data.getStringExtra("PIC_FILE_NAME");
            		
            		Intent editIntent = new Intent();
            		editIntent.putExtra("PIC_FILE_NAME", PIC_FILE_NAME);
            		editIntent.putExtra("p_save", cz);
            		editIntent.putExtra("position", "" + position);
            		setResult(RESULT_OK,editIntent);
            	}
            	finish();
        	} catch (Exception e) {
        		Toast.makeText(this, "44444444err="+e+"---resultCode="+resultCode, Toast.LENGTH_LONG).show();
        	}
        }
    }
    
    /**
     * Makes up to five attempts, sleeping 5 seconds after each failure. It stops at the first
     * reply that starts with "ok:" and keeps the rest of the reply in server_time. If every
     * attempt fails, server_time stays empty and ssss uses the device clock.
     */
    public void get_server_time() {
		 new Thread() {
	        	public void run() {
        				for (int go_rz_no=0; go_rz_no<5; go_rz_no++) {
        					SharedPreferences pref_abc = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        	    	        String session = pref_abc.getString("Msession", "");
        	    	        String url = config.http_https+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+session+"&"+"CZ=GET_SERVER_TIME";
        	    	        String data="";
        					try {
        	    				result = config.httpPOST(url, data);
        	    				if (result.startsWith("ok:")) {
        	    					server_time=result.substring(3);
        	    					return;
        	    				}
        					} catch (Exception e) {
        					}
        					try {
            					sleep(5000); //休息5秒钟
        					} catch (Exception e2) {
        					
        					}
        				}
	        	}	
	        }.start();
			
	}
    /**
     * Builds a modal dialog that can't be cancelled; its only button just dismisses it.
     */
    private void showAlert(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s)
				.setCancelable(false)
				.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										return;
									}
								});
		AlertDialog alert = builder.create();
		alert.show();
	}   
    
    public void ssss() throws IOException {
    	String fname,fname2="";
    	// kk is the hour in 1–24. This timestamp names the file only when PIC_FILE_NAME is null or
    	// has 3 characters or fewer.
    	SimpleDateFormat formatter = new SimpleDateFormat   ("yyyyMMddkkmmss");
		Date dateNow = new Date(); 
		fname=formatter.format(dateNow);
		if (PIC_FILE_NAME !=null){ 
			if (PIC_FILE_NAME.length()>3){
				fname=PIC_FILE_NAME;
			}
		}
		bmp =null;
		Uri photo_uri = config.get_pic_Urix("1.jpg");
	    
	    String err="5、照片压缩出错，请逐个调整相机的分辨率试试。";
    	Bitmap newBitmap = null;
        MediaStore.Images.Media mm = new MediaStore.Images.Media();
		// This load sits outside the try, so an IOException leaves ssss and is caught by
		// onActivityResult, which shows a toast.
		bmp = mm.getBitmap(getContentResolver(), photo_uri);
	    try {		    	
			if (bmp == null) {
				err="4x、不能获取照片数据，请依据帮助调整照相机参数试试。";
			} else {
				newBitmap = resizeImage(bmp,RESIZE_BMP_h);
				
				try {bmp.recycle();} catch (Exception e) {}
				err="";
			}
			
			
		} catch (Exception e1) {
		}
		// A null bitmap covers both a missing photo and a failed resize. The method then returns
		// without starting the upload.
		if (newBitmap==null) {
			try{showAlert(err);	
			} catch (Exception e2) {
			}	
			Toast.makeText(this, err, Toast.LENGTH_LONG).show();
			return ;
	    } 
		
		String pic_lb = pic_lb_str; //默认用传过来的中文字符串做为水印
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd.HH:mm");
		Date curDate2 = new Date(System.currentTimeMillis());// 获取当前时间
		String time_y = "";
		time_y = formatter2.format(curDate2);	
		if (server_time.length() > 0) {
			// Cuts the value at its last colon to drop the seconds; for example, text ending in
			// 08:15:42 becomes text ending in 08:15.
			time_y = server_time.substring(0,server_time.lastIndexOf(":")); //用服务器时间
		}
		
		String time_y2=time_y+"-"+pic_lb;
				
		FileOutputStream b = null;
		
		try {
			byte[] temp_b=Bitmap2Bytes(newBitmap);
			// A name longer than 3 characters is written under ZZB_PATH; otherwise the file is
			// /sdcard/<timestamp>_x.jpg. fname2 keeps the path for the stamping pass and the
			// upload.
			if (PIC_FILE_NAME != null) {
				if (PIC_FILE_NAME.length()>3) {
					b = new FileOutputStream(ZZB_PATH + PIC_FILE_NAME);
					fname = PIC_FILE_NAME; 
					fname2 = ZZB_PATH + PIC_FILE_NAME;
				} else {
					b = new FileOutputStream("/sdcard/" + fname + "_x.jpg");
					fname2 = "/sdcard/" + fname + "_x.jpg";
				}
			} else {
				b = new FileOutputStream("/sdcard/" + fname + "_x.jpg");
				fname2 = "/sdcard/" + fname + "_x.jpg";
			}
			// A failed write only shows a toast, and the flow continues.
			b.write(temp_b);
			
		} catch (Exception e11) {
			Toast.makeText(this, "****1111******"+e11, Toast.LENGTH_LONG).show();
		}
		try {
			// The resized bitmap can be freed here because the stamping pass reloads the image
			// from fname2.
			newBitmap.recycle();

		} catch (Exception e) {	}
		
		if (b != null) {
			try {
				b.close();
			} catch (Exception e11) {
				Toast.makeText(this, "****2222******" + e11, Toast.LENGTH_LONG).show();
			}
		}
		
		Bitmap newBitmap2=null;
		// drawing stage reached, shown in the error message
		int step = 0;
		// The watermark is drawn only for targets above 200. It reloads the resized photo from
		// fname2 and draws on it.
		if (RESIZE_BMP_h>200) { //目标宽度
			try {
					newBitmap2=null;
					uri = config.get_pic_Urix("1.jpg");
					// A decoded image can't be drawn on directly, so it is copied into a new
					// mutable ARGB_8888 bitmap that the Canvas wraps.
					newBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(fname2)));
					try {
						newBitmap2 = Bitmap.createBitmap(newBitmap.getWidth(),newBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					} catch (Exception e) { //有可能内存不足
						Toast.makeText(this, "内存不足，无法压缩照片", Toast.LENGTH_LONG).show();
					}
					// If createBitmap failed, newBitmap2 is null, and the Canvas constructor
					// throws; the toast then reports step 1.
					step = 1;
					Canvas canvas2x = new Canvas(newBitmap2);    
			        Paint paint2x = new Paint();  
			        canvas2x.drawBitmap(newBitmap, 0, 0, paint2x);
			        step = 2;
			        paint2x.setColor(Color.RED);     // 设置画笔的颜色
			        paint2x.setAntiAlias(true);      // 去锯齿
			        paint2x.setTextSize(22);        // 设置文字大小
			        paint2x.setFakeBoldText(true);   // 加粗
					float textWidth = paint2x.measureText(time_y2);
					step = 3;
					// Capping the width keeps the x offset from going negative. Example: width 600
					// and text 200 give x = 200. The baseline sits 50 px above the bottom;
					// RESIZE_BMP_h equals the height here because targets above 200 always take
					// the height branch.
					textWidth  = textWidth > RESIZE_BMP_w ? RESIZE_BMP_w : textWidth;
					canvas2x.drawText(time_y2, (RESIZE_BMP_w - textWidth)/2f, RESIZE_BMP_h-50, paint2x);
					// onCreate defaults kh_name_s to "", so this second, smaller line is drawn
					// only for names of 2 or more characters, 20 px above the bottom.
					if (kh_name_s.length()>1) {
						paint2x.setColor(Color.RED);     // 设置画笔的颜色
				        paint2x.setAntiAlias(true);      // 去锯齿
				        paint2x.setTextSize(16);        // 设置文字大小
				        paint2x.setFakeBoldText(true);   // 加粗
						float tuxing_w2 = paint2x.measureText(kh_name_s + " - " + Title);
						canvas2x.drawText(kh_name_s + " - " + Title, (RESIZE_BMP_w - tuxing_w2)/2f, RESIZE_BMP_h-20, paint2x); 
					}
			        
			        //把数据写到文件上       
					try {
						byte[] temp_b=Bitmap2Bytes(newBitmap2);
						// Overwrites the unstamped file at fname2, so the upload gets the stamped
						// image.
						FileOutputStream out2 = new FileOutputStream(fname2);
						try {
							out2.write(temp_b);
						} finally {
							out2.close();
						}
					} catch (Exception e11) {
						Toast.makeText(this, "****1111******"+e11, Toast.LENGTH_LONG).show();
					}
					if(newBitmap2!=null &&!newBitmap2.isRecycled()){    
						newBitmap2.recycle();    
						newBitmap2=null; 
					}
			} catch (Exception e) {
				Toast.makeText(this, step+"****aaaaa******"+e, Toast.LENGTH_LONG).show();
			}
		} 
		stage = 2;
		if(bmp!=null && !bmp.isRecycled()){    
			bmp.recycle();    
			bmp=null; 
		}
        if (newBitmap !=null){ 
			if (!newBitmap.isRecycled()) newBitmap.recycle();
    	}
		Intent editIntent = new Intent();
		editIntent.setClass(this, Upload_zp_Activity.class);
		// fname1 is built from fname without the _x suffix; this method does not write that file.
		editIntent.putExtra("fname1","/sdcard/" + fname + ".jpg");	
		editIntent.putExtra("fname2",fname2);
		editIntent.putExtra("kh_code", kh_code);
		editIntent.putExtra("P_SAVE", P_SAVE);
		editIntent.putExtra("dz", dz);
		editIntent.putExtra("pic_sm", pic_sm);
		editIntent.putExtra("position", ""+position);
		editIntent.putExtra("CZ", CZ);
		editIntent.putExtra("BMP_h", RESIZE_BMP_h);
		editIntent.putExtra("dir_code", dir_code);
		// The reply arrives with stage 2 and is forwarded to the caller by the else branch of
		// onActivityResult.
		startActivityForResult(editIntent, 1);	
		
		try {
			// Runs after the upload activity is started, because startActivityForResult does not
			// block. It looks up the file path behind the URI and deletes the full-size capture;
			// any failure is ignored.
			if (uri != null) {
				String[] projection= new String[] {MediaStore.Images.Media.DATA}; //选择
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();// 将光标移动到开头 ，这个很重要，不小心很容易引起越界 
				String img_path=cursor.getString(column_index); //获取当前得到的数据
				File f_img = new File(img_path);
				f_img.delete();
			}
		}catch(Exception e2){}
    }
	
}
