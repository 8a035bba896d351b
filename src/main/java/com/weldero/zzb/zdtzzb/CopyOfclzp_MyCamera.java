/*
 * Launches the system camera to capture a photo into a fixed file on external storage, then loads
 * it back, scales it, writes it as a JPEG and, for large targets, stamps a time string onto it in
 * red. The caller's parameters arrive as intent extras and survive activity recreation through the
 * saved instance state. A background thread started in onCreate fetches a server time that
 * replaces the local clock in the stamp once it arrives. The xxxx flag routes onActivityResult:
 * the first result comes from the camera and runs ssss, which opens Upload_zp_Activity. The second
 * result comes from that activity and is relayed back to this activity's caller.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.misaria.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;

public class CopyOfclzp_MyCamera extends Activity { 
	private Camera mCamera;
	private Uri uri;
	private Bitmap bmp ;
    final int latchedOrientation = 90 ;
    
    private static final String TAG = "Mypic";
	/**
	 * Stays empty until get_server_time's thread gets a reply starting with "ok:"; while empty,
	 * ssss stamps the local time instead.
	 */
	private String server_time = "";
	private Handler handler = new Handler();
	private Handler zzb_Handler;
	private String result;
	private Bitmap photo = null;
	private int RESIZE_BMP_h;
	/**
	 * Set by resizeImage to the scaled bitmap's width and read by ssss to centre the stamped text
	 * horizontally.
	 */
	private static int RESIZE_BMP_w;
	private String PIC_FILE_NAME;
	private String PIC_FILE_XH;
	private String kh_code;
	/**
	 * Stays 0 until the camera returns RESULT_OK; ssss sets it to 2 so the next onActivityResult
	 * is handled as the upload activity's reply. It is saved across recreation so that routing
	 * survives.
	 */
	private int xxxx = 0;
	private String P_SAVE;
	private String ZZB_PATH;
	private String CZ;
	private String dir_code;
	private String position;
	/**
	 * Encodes the whole bitmap in memory as a JPEG at quality 85; ssss uses it both before and
	 * after stamping.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);  
        return baos.toByteArray();  
  } 
	// 图像缩放
	public Drawable resizeImage(Bitmap bitmap, int h) {
		try {

			Bitmap BitmapOrg = bitmap;
			
			int width = BitmapOrg.getWidth();
			int height = BitmapOrg.getHeight();

			int newWidth = 0;
			int newHeight = h;

			float scaleWidth = 0.0f;
			float scaleHeight = 0.0f;
			// The shorter side is mapped to h with one factor, which keeps the aspect ratio. For
			// example, 4000x3000 with h=800 gives 800/3000 ≈ 0.267, so the result is about
			// 1067x800.
			if (height < width) {
				scaleWidth = ((float) newHeight) /  height;
				scaleHeight = ((float) newHeight) /  height;
			}
			else{
				scaleWidth = ((float) newHeight) /  width;
				scaleHeight = ((float) newHeight) /  width;
				
			}
			
			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// For targets under 100 px the width is mapped to h instead, whatever the orientation.
			// For example, width 3000 with h=80 gives a factor of 80/3000.
			if (h < 100) {
				newWidth = h;
				scaleWidth = ((float) newWidth) /  width;
				scaleHeight = scaleWidth;
			} 
			matrix.postScale(scaleWidth, scaleHeight);			
			// recreate the new Bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
					height, matrix, true);
			// Truncated to int. In the 1067x800 example this stores 1066 or 1067, depending on
			// float rounding.
			RESIZE_BMP_w = (int)(width * scaleWidth);
			return new BitmapDrawable(resizedBitmap);
			
		} catch (Exception e) {
			try{
			   showAlert("照片压缩出错，请调整相机的分辨率后再试试。");
			}
			catch (Exception e1) {
				
			}
			return null;
			
		}
		

	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config.err_program = "clzp_MyCamera.java";
		// Started before the camera opens, so the server time has the whole capture to arrive
		// before ssss needs it.
		get_server_time();
       P_SAVE = getIntent().getStringExtra("P_SAVE");
       kh_code = getIntent().getStringExtra("kh_code");	
       PIC_FILE_NAME = getIntent().getStringExtra("PIC_FILE_NAME");
       PIC_FILE_XH = getIntent().getStringExtra("PIC_FILE_XH");
       CZ = getIntent().getStringExtra("CZ");
       position = getIntent().getStringExtra("position");
       // Integer.parseInt throws NumberFormatException if this extra is missing or not numeric, so
       // the caller must always supply it.
       RESIZE_BMP_h = Integer.parseInt(getIntent().getStringExtra("RESIZE_BMP_h"));
       dir_code = getIntent().getStringExtra("dir_code");
		// On recreation, saved values override the intent extras, so state restored after the
		// process was killed behind the camera is used.
		if (savedInstanceState != null) {
			xxxx = savedInstanceState.getInt("xxxx");	
		    P_SAVE = savedInstanceState.getString("P_SAVE");
		    kh_code = savedInstanceState.getString("kh_code");	
		    PIC_FILE_NAME = savedInstanceState.getString("PIC_FILE_NAME");
		    PIC_FILE_XH = savedInstanceState.getString("PIC_FILE_XH");
		    CZ = savedInstanceState.getString("CZ");
		    position = savedInstanceState.getString("position");
		    RESIZE_BMP_h = savedInstanceState.getInt("RESIZE_BMP_h");
		    dir_code = savedInstanceState.getString("dir_code");
		}
		try {
			// Any exception leaves ZZB_PATH null, and that value is later concatenated into the
			// output path.
			ZZB_PATH = config.init_zzb_sd_card_file();

		} catch (Exception ed){
		}
		// 下来我们对SD卡进行判断
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sd_card_Root = Environment.getExternalStorageDirectory();
			String sd_card_zzb_path = sd_card_Root.getAbsolutePath();		
			String imgPath = sd_card_zzb_path + "/1.jpg";
			File imgF = new File(imgPath);
			// The camera writes its full-size image to this fixed 1.jpg in the storage root, so
			// each capture overwrites the last.
			uri = Uri.fromFile(imgF);
			// The camera is launched only on a fresh start; after recreation the pending camera
			// result is still delivered to onActivityResult.
			if (savedInstanceState == null) {
				Intent  intent = new Intent();

				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Both launches use request code 1, so onActivityResult tells the camera result
				// from the upload reply by xxxx, not by requestCode.
				startActivityForResult(intent, 1);			 
			}
			
		} else {

			// Without mounted storage no camera is started and the activity stays open.
			Toast.makeText(CopyOfclzp_MyCamera.this, "您的手机没有SD卡！", Toast.LENGTH_LONG).show();		
			Toast.makeText(CopyOfclzp_MyCamera.this, "您的手机没有SD卡！", Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Saves every caller parameter plus xxxx, which onCreate reads back when recreated.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    outState.putString("P_SAVE", P_SAVE);
	    outState.putString("kh_code", kh_code);
	    outState.putString("PIC_FILE_NAME", PIC_FILE_NAME);
	    outState.putString("PIC_FILE_XH", PIC_FILE_XH);
	    outState.putString("CZ", CZ);
	    outState.putString("position", position);
	    outState.putInt("RESIZE_BMP_h", RESIZE_BMP_h);
	    outState.putString("dir_code", dir_code);
		outState.putInt("xxxx", xxxx);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// First result, from the camera. A cancelled capture finishes with no result set.
		if (xxxx < 1) {
			switch (resultCode) {
				case RESULT_OK:
					xxxx = 2;
					ssss();
					break;
				default:
					finish();
					break;
				}
		}
		else{
			// Second result, from Upload_zp_Activity. On RESULT_OK it returns PIC_FILE_NAME and
			// position, plus the reply's "CZ" extra under the key "p_save". Any other code just
			// finishes.
			try 
	        {
	               String returnValue = "";	   
	               switch (resultCode) {  
	               case RESULT_OK:     
	    			returnValue = data.getStringExtra("CZ");
	    			if (returnValue == null) returnValue = "";
	    			Intent ix = new Intent(); 
	    			ix.putExtra("PIC_FILE_NAME",PIC_FILE_NAME); 
	    			ix.putExtra("p_save", returnValue); 
	    			ix.putExtra("position", position + "");
	    			setResult(RESULT_OK, ix);      
	                  break;  
	               default:     
	                   break;  
	               	}    
	               finish();
	         } 
	        catch (Exception ct) 
	         { 		
	         // Reached, for example, when data is null under RESULT_OK; in that case the toast
	         // shows and finish is not called.
	         Toast.makeText(CopyOfclzp_MyCamera.this, "44444444err=" + ct + "---resultCode=" + resultCode, Toast.LENGTH_LONG).show();	  	         
	         
	        }
		}

	}
	/**
	 * Makes up to 5 attempts 5 s apart on a background thread, re-reading the session from shared
	 * preferences on each try. The first reply starting with "ok:" supplies server_time from the
	 * text after that prefix. If all attempts fail, server_time stays empty.
	 */
	public void get_server_time(){
		Thread thread = new Thread() {
			public void run() {
				String urlPath = "";
				for (int xxx=0;xxx<5;xxx++){
					String Msession = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS ).getString("Msession", "");
				    urlPath = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=GET_SERVER_TIME";
			          
					try
					{
	                    HttpPost request = HttpUtil.getHttpPost(urlPath);
	                    result = HttpUtil.queryStringForPost(request);
	                    if (result == null) result = "";
	                    // A null reply becomes "" above, so this check cannot throw; network
	                    // exceptions fall through to the sleep and the next attempt.
	                    if (result.startsWith("ok:")){
	                    	server_time = result.substring(3);
	                    	return ;
	                    }
					}
					catch (Exception e){
						
					}
					
					try{
						sleep(5000);
					}
					catch(Exception ed){
						
					}
					
				}

			}
		};
		thread.start();
		
	    
	}
	/**
	 * Modal alert that the back key cannot cancel; its single button only dismisses it.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Handles a successful capture: decode, scale, write, optionally stamp, start the upload
	 * activity, then delete the camera's image.
	 */
	public void ssss(){
		String fname = "";
		FileOutputStream fos = null;
		// kk gives hours 1–24, so a capture just after midnight gets hour 24 in the 14-digit name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");  
		fname = sdf.format(new Date());
		// A caller-supplied name longer than 3 characters replaces the timestamp name.
		if (PIC_FILE_NAME !=null){
			if (PIC_FILE_NAME.length() > 3)
				 fname = PIC_FILE_NAME;			
		}
		Drawable bp = null;	
		bmp = null;
		String err_msg = "";
		ContentResolver resolver = getContentResolver();
		if (resolver == null) {
        	err_msg = "1、获取照相机数据出错，请依据帮助调整照相机参数试试。";
		}
		else	{
			try {
	            MediaStore.Images.Media media = null;
	            if (media == null) {
	                media = new MediaStore.Images.Media();
	            }
	            if (media == null) {
	            	err_msg = "2、获取照相机数据出错，请依据帮助调整照相机参数试试。";
	            }
	            else{
	                try{
	                    if (uri == null) {
	                    	err_msg = "2*、uri=null。拍照出错。";
	                    }
	                    else{
	                        // Decodes the full-resolution capture that the camera wrote to uri.
	                        bmp = MediaStore.Images.Media.getBitmap(resolver, uri);
	                    }

	                 }
	                 catch (Exception eqf){
	                	 if (uri == null) {
	                		 err_msg = "2*、uri=null。拍照出错。";
	                	 }
	                	 else{
	                		 err_msg = "2*、无法获取相机数据。" + eqf + "。";
	                	 }
	                	 
	                 }	                
	            }	
			}
			catch (Exception e){
		       	err_msg = "3、获取照相机数据出错，请依据帮助调整照相机参数试试。" + e + "。";
			}
		}		
		// err_msg accumulates: a failure from the decode step above is followed by the message
		// appended here or at the catch below.
		try {	
            if (bmp != null) {  
                bp = resizeImage(bmp, RESIZE_BMP_h);
            }
            else{
            	err_msg += "4、不能获取照片数据，请依据帮助调整照相机参数试试。";
            }
		}
		catch (Exception e1){
			bp = null;
			err_msg += "5、照片压缩出错，请逐个调整相机的分辨率试试。";
		}
		// On failure the alert and a toast both show the accumulated message; no result is set and
		// the activity stays open.
		if (bp == null) {
            try{
               showAlert(err_msg);
            }
            catch (Exception ert){
            	
            }
            Toast.makeText(CopyOfclzp_MyCamera.this, err_msg, Toast.LENGTH_LONG).show();					
		}
		else{
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd.kk:mm");  
			String date_time = sdf1.format(new Date());	

			// A fetched server time replaces the local "yyyy-MM-dd.kk:mm" string as the stamp
			// text.
			if (server_time.length() > 0) date_time = server_time;
         
			Bitmap bm = ((BitmapDrawable)bp).getBitmap();	
			int xxx = 0;
			String file_name = "";
	        try {	
	            byte[] ss = Bitmap2Bytes(bm);  	
	            // The target is ZZB_PATH plus PIC_FILE_NAME when that name has more than 3
	            // characters, otherwise /sdcard/<fname>_x.jpg.
	            if (PIC_FILE_NAME != null) {	       
	                 if (PIC_FILE_NAME.length() > 3){
	                	 fos = new FileOutputStream(ZZB_PATH + PIC_FILE_NAME);
	                	 fname = PIC_FILE_NAME;
	                	 file_name = ZZB_PATH + PIC_FILE_NAME;
	                 }
	                 else{
	                     fos = new FileOutputStream("/sdcard/" + fname + "_x.jpg");
	                     file_name = "/sdcard/" + fname + "_x.jpg";
	                 }
	            }
	            else {	          
	                fos = new FileOutputStream("/sdcard/" + fname + "_x.jpg");
	                file_name = "/sdcard/" + fname + "_x.jpg";
	            }   
	            fos.write(ss);   
	         } catch (Exception ex) { 
	         Toast.makeText(CopyOfclzp_MyCamera.this, "****1111******" + ex, Toast.LENGTH_LONG).show();	  
	        }
            
            if (fos != null) {  
                try{
      	          fos.close();  
                } catch (Exception ex) {  
          	      Toast.makeText(CopyOfclzp_MyCamera.this, "****2222******" + ex, Toast.LENGTH_LONG).show();	  
                }	            
            }
            
	         try {
	        	    // Targets of 200 px or less are left unstamped.
	        	    if (RESIZE_BMP_h > 200){

	                    Uri out_uri = Uri.fromFile(new File(file_name));
	    	            // Reads back the JPEG just written, and the stamped copy is drawn from it.
	    	            bm = MediaStore.Images.Media.getBitmap(getContentResolver(), out_uri);	    	
	                    // Drawing needs a mutable bitmap, so the pixels are copied onto a new
	                    // ARGB_8888 bitmap first.
	                    Bitmap bbmm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
	                    // xxx records how far stamping got, and the toast in the catch below
	                    // reports it to locate the failing step.
	                    xxx = 1;
	    	    		android.graphics.Canvas canvas = new android.graphics.Canvas(bbmm);
	    		          // 新建画笔
	    		          Paint paintText = new Paint();
	    			      canvas.drawBitmap(bm, 0f, 0f, paintText);  
	    	              xxx = 2;
	    		          paintText.setColor(Color.RED);
	    		          // 抗锯齿
	    		          paintText.setAntiAlias(true);
	  		          
	    		          // 字号 32
	    		          paintText.setTextSize(32f);
	    		          paintText.setFakeBoldText(true);
	    		          float tw = paintText.measureText(date_time);
	    		          xxx = 3;
	    		          // x centres the measured text on RESIZE_BMP_w and y puts the baseline at
	    		          // RESIZE_BMP_h minus 50. For example, width 1067, text width 300 and h
	    		          // 800 give (383.5, 750).
	    		          canvas.drawText(date_time, (float) ((RESIZE_BMP_w-tw)/2), (float) (RESIZE_BMP_h-50), paintText);                             
	    		                      
	        	    // store image on sd card  	
	    		      try{
						byte[] sy1 = Bitmap2Bytes(bbmm);    	
						// Overwrites the same file, so the uploaded image is the stamped one.
						FileOutputStream fos1 = new FileOutputStream(file_name);   
				        fos1.write(sy1);   
				        fos1.close();
		            } catch (Exception ex22) 
		            { 
				          Toast.makeText(CopyOfclzp_MyCamera.this, "****1111******" + ex22, Toast.LENGTH_LONG).show();	  
			        }  	    		  
	    		    if (bbmm != null) {
	                    if (!bbmm.isRecycled()) {	    
	                    	bbmm.recycle();
	                    }
	                } 	    		      
	        	 }
	    		
             } catch (Exception ex11) { 
    		       Toast.makeText(CopyOfclzp_MyCamera.this, xxx + "****aaaaa******" + ex11, Toast.LENGTH_LONG).show();	  
    	     }        
	         
	         // Routes the upload activity's reply to the relay branch of onActivityResult.
	         xxxx = 2;
	         // The full-size capture is freed, since only the written file is used from here on.
	         if (bmp != null) { 
	        	 if (!bmp.isRecycled()) {
	        		 bmp.recycle();   
	        		 bmp=null;
	             }
	        	 
	         }
	         
        	 if (bm != null) { 
        		 if (!bm.isRecycled()) {
        			 bm.recycle();   
	             } 
        	 }
		     // The file just written is passed as fname2, and the reply comes back with request
		     // code 1.
		     Intent i = new Intent();
		     i.setClass(CopyOfclzp_MyCamera.this, Upload_zp_Activity.class);
		     i.putExtra("fname1", "/sdcard/" + fname + ".jpg");
		     i.putExtra("fname2", file_name);
		     i.putExtra("kh_code", kh_code);
		     i.putExtra("P_SAVE", P_SAVE);
		     i.putExtra("position", position + "");
		     i.putExtra("CZ", CZ);
		     i.putExtra("BMP_h", RESIZE_BMP_h);
		     i.putExtra("dir_code", dir_code);
		     startActivityForResult(i, 1);
	         // Looks up the camera image's path through a content query and deletes it; any
	         // failure in the query or the delete is ignored.
	         if (uri != null) {
	             try{
	                  String[] proj = {MediaStore.Images.Media.DATA};  
	                  Cursor actualimagecursor = this.managedQuery(uri,proj,null,null,null);  
	                  int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	                  actualimagecursor.moveToFirst();  
	                  String img_path = actualimagecursor.getString(actual_image_column_index);  
	                  final File file = new File(img_path);  
	                  file.delete();	                  
	             }
	             catch (Exception err){
	                       	 
	             }  		       
	         }
		}	
	}

}
