/*
 * Registers a new staff account from a phone form. Tapping OK runs validate(), then submit(),
 * which posts the form on the click itself. On an "ok:" reply, OK opens zhuce_chenggong_Activity
 * with the reply and closes this screen; Cancel sets RESULT_CANCELED and closes. Every failed
 * check or server error is reported through a dialog, and the form stays open.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class zhuce_Activity  extends Activity{
	private EditText xingming, mphone, nicheng,email,mima,user_name,editcompany,tuijianzhe;
	private RadioButton radioC,radioY, radioG;
	private String lo,la,type;
	private String result,remsg;
	private Button btnOk, btnCancel;
 
   @Override
   public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.zhuce_ywy); 
         setTitle("员工注册（手机方式）");
         config.err_program="zhuce_Activity.java";
         
         ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                         (view, windowInsets) -> {
                                 Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                                 view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                                 return windowInsets;
                 });
         
         xingming = (EditText) findViewById(R.id.xingming); 
         mphone = (EditText) findViewById(R.id.mphone); 
         nicheng = (EditText) findViewById(R.id.nicheng); 
         email = (EditText) findViewById(R.id.email);
         mima = (EditText) findViewById(R.id.mima); 
         user_name = (EditText) findViewById(R.id.user_name);  
         
         btnOk = (Button) findViewById(R.id.btnOk);
         btnCancel = (Button) findViewById(R.id.btnCancel);
         
         btnOk.setOnClickListener(new View.OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				
				// validate shows its own alert for the first failing check, so a false result just
				// stops here.
				if(!validate())  {
					return;
				}
				// submit returns true only when the reply starts with "ok:"; on failure it has
				// already shown an alert.
				if (submit()) {
			        Intent it = new Intent(zhuce_Activity.this, zhuce_chenggong_Activity.class);
			        // Hands the full reply text to the success screen.
			        it.putExtra("result", result);
			        startActivity(it);     //打开新的activity
			         
			     	zhuce_Activity.this.finish(); 
				}
			    	
					  
			}
      
   });
         btnCancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                     setResult(RESULT_CANCELED , null);
                     zhuce_Activity.this.finish();
                   
                }
         });
 
         
   }
   /**
    * Joins the fields as name=value pairs separated by '&', with no leading '&'. Spaces and
    * newlines are removed from every value, and the values are not URL-encoded. For example, a
    * phone typed as "138 0000 0000" is sent as "phone=13800000000".
    */
   private String makeEntity() {
		String myEntity = "";
		String xingming_S=xingming.getText().toString().replaceAll("\n","").replaceAll(" ","");;
		myEntity += "phone="+mphone.getText().toString().replaceAll("\n","").replaceAll(" ",""); //手机号
		myEntity += "&xingming="+xingming_S;
		myEntity += "&nicheng="+nicheng.getText().toString().replaceAll("\n","").replaceAll(" ",""); 
		myEntity += "&email="+email.getText().toString().replaceAll("\n","").replaceAll(" ","");
		myEntity += "&mima="+mima.getText().toString().replaceAll("\n","").replaceAll(" ","");
		myEntity += "&user_name="+user_name.getText().toString().replaceAll("\n","").replaceAll(" ","");
		return myEntity;
	}
   /**
    * Checks run in a fixed order and stop at the first failure with an alert. Password and
    * username are checked unstripped, so a space in either fails the character check.
    */
   private boolean validate() {
	      String phone =mphone.getText().toString().replaceAll("\n","").replaceAll(" ","");
	      String xingming=this.xingming.getText().toString().replaceAll("\n","").replaceAll(" ","");
	      String nicheng=this.nicheng.getText().toString().replaceAll("\n","").replaceAll(" ","");
	      String email=this.email.getText().toString().replaceAll("\n","").replaceAll(" ","");
	      String mima=this.mima.getText().toString();
	      String user_name=this.user_name.getText().toString();
	      
	      // 密码和用户名只允许数字、字母和下划线
	      for (int i = 0; i < mima.length(); i++) {
				String ch=mima.substring(i, i + 1);
				// A character is allowed only if indexOf finds it in the set of digits, ASCII
				// letters and underscore. For "ab-1" the loop stops at "-" and shows it in the
				// message.
				int pos="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKMLNOPQRSTUVWXYZ_".indexOf(ch);
		    	if (pos < 0) {
		    		try {
		    			showAlert("密码含有非法字符，密码只能是6-16位的数字、字母: "+mima.substring(i, i + 1));
					} catch (Exception e) {
						
					}
		    		return false;
		    	}
		    	
	      }
	      // The username is optional: when it is empty, both its character and length checks are
	      // skipped.
	      if (user_name.length() > 0) {
		      	for (int i = 0; i < user_name.length(); i++) {
					String ch=user_name.substring(i, i + 1);
					int pos="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKMLNOPQRSTUVWXYZ_".indexOf(ch);
			    	if (pos < 0) {
			    		try {
			    			showAlert("用户名含有非法字符，只能是6-16位的数字、字母: "+user_name.substring(i, i + 1));
						} catch (Exception e) {
							
						}
			    		return false;
			    	}
			    	
		      }
	      }
	      
	     try {
	    	
	    	if (user_name.length() > 0) {
		    	// A username that is given must be 6 to 16 characters long; both bounds show the
		    	// same message.
		    	if (user_name.length() < 6) {
		    		showAlert("用户名6-16位数字或字母，建议用qq、手机号作为用户名，避免忘记！");
		    		return false;
		    	}
		    	if (user_name.length() > 16) {
		    		showAlert("用户名6-16位数字或字母，建议用qq、手机号作为用户名，避免忘记！");
		    		return false;
		    	}
	    	}
	    	   
	    	   // Display name is checked after spaces and newlines are removed, and must be 2 to
	    	   // 16 characters.
	    	   if (xingming.length() < 2 || xingming.length() > 16 ) {
		    		showAlert("正确填写——显示名");
		    		return false;
		    	}	    	   
	    	   if (nicheng.length() < 1  ) {
		    		showAlert("姓名——不能为空");
		    		return false;
		    	}
	    	   if ( email.length() <6 ) {
		    		showAlert("正确填写——电子邮件");
		    		return false;
		    	}
	    	   // Only the length of the phone is checked (10 to 12 characters), not whether it is
	    	   // all digits.
	    	   if (phone.length() < 10 || phone.length() > 12) {
		    		showAlert("正确填写——手机号");
		    		return false;
		    	}
	    	   if ( mima.length() < 6  || mima.length() > 16) {
		    		showAlert("密码6-16位之间");
		    		return false;
		    	}
	    
	     } catch (Exception e1) {
		}
	     
	     return true;
	} 
   private boolean submit() {
		// The URL is built from config.http_https and config.ZDT_SERVER.
		String post_ur =config.http_https+config.ZDT_SERVER+"/zdt/ywy_zhuce.jsp";
		String payload = makeEntity();
		try {

			 result = config.httpPOST(post_ur, payload);
			
			// A null reply or one not starting with "ok:" is shown as an alert and the method
			// returns false.
			if (result != null && result.startsWith("ok:")) {         
                 
	              	 return true;
				   
				
			 } else {
				 try {
					 showAlert(result);
				 } catch (Exception e1) {
				 }
				 
			 }
			 
			
		} catch (Exception e) {
			
			try {
				// The alert shows both the exception text and the URL that was posted to.
				showAlert("***"+e+"****"+post_ur+"***");
			} catch (Exception e2) {
			}
		}
		return false;
}
   /**
    * Shows a dialog that can't be cancelled by touch or back, with one button that only dismisses
    * it.
    */
   private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
							}
						});
		AlertDialog alert11 = builder.create(); 
		alert11.show();
	}


}
