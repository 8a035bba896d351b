/*
 * Lets the user send a titled message to the server: the OK button validates both fields, and
 * submit posts them on a background thread to zzb_daibanshiyi.jsp. The outcome reaches the main
 * thread as a message code that zzb_Handler turns into a toast and close, or an alert. The "form"
 * intent extra sets the window title and, in makeEntity, the CZ operation code. The screen draws
 * its own title bar from three layout buttons instead of the window title.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class zdt_xxhb_Activity extends Activity {

    private Button btnOk;
    private Button btnCancel;
    private RatingBar ratingBar;
    private TextView txt_shuoming1;
    private TextView beizhu_TextView;
    private EditText edit_title ;
    private EditText edit_msg ;
    private String msg_title ;
    private String msg ;
    private  Handler zzb_Handler;
    private String title_str;
    String err_msg="" ;
    /**
     * Written by the worker thread in submit and read by the handler when the reply is not a
     * success.
     */
    String result="" ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Both window features must be requested before setContentView; the layout's title_left,
        // title_center and title_right buttons take the place of the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zdt_xxhb);
        config.err_program="zdt_xxhb_Activity.java";
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
            return windowInsets;
        });
        // The left title button acts as a back button and closes the screen.
        Button title_left = (Button) this.findViewById(R.id.title_left);
        title_left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button title_center = (Button) this.findViewById(R.id.title_center);
        title_center.setText("信息汇报");

        Button title_right = (Button) this.findViewById(R.id.title_right);
        // GONE removes the right title button from layout so it takes no space.
        title_right.setVisibility(View.GONE);

        edit_title= (EditText) findViewById(R.id.zhuti);
        edit_msg= (EditText) findViewById(R.id.fknr);
        // Kept for makeEntity, where "客户服务" selects a different CZ code.
        title_str = getIntent().getStringExtra("form");
        setTitle(title_str);
        // Shown by the handler when the POST throws.
        err_msg =  this.getString(R.string.net_err).toString();


        // Runs on the main thread because it is created in onCreate: 1 shows a toast and finishes,
        // 2 shows the server reply, 3 shows err_msg, and the spinner is hidden after any code.
        zzb_Handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                 if (msg.what==1 ) {
                     Toast toast=Toast.makeText(getApplicationContext(),"成功发送", Toast.LENGTH_LONG);
                     toast.show();
                    finish();
                 } else  if (msg.what==2 ) {
                     try {
                         showAlert(result);
                     } catch (Exception E){}
                } else  if (msg.what==3 ) {
                     try {
                         showAlert(err_msg);
                     } catch (Exception E){}
                }
                 setProgressBarIndeterminateVisibility(false);
                 return true;
            }
        });


        
        txt_shuoming1 = (TextView)findViewById(R.id.txt_shuoming);
    


        btnOk =  (Button)this.findViewById(R.id.btnOk);


        //取消按钮
        btnCancel = (Button)this.findViewById(R.id.btnCancel);
        // Returns RESULT_CANCELED to the caller and closes.
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        //设置按钮，跳转到效验模块
        btnOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The request is sent only when both fields pass validate.
                if(validate()){
                    submit();
                }
            }
        });


        // 返回键
        ImageButton system_back_button = (ImageButton) this.findViewById(R.id.system_back_button);
        system_back_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        ImageButton system_wo_button = (ImageButton) this.findViewById(R.id.system_wo_button);
        system_wo_button.setBackgroundResource(R.drawable.kun);
        system_wo_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });


        // Shows a help dialog built from help_dialog_msg with one line of instructions and an
        // empty second line.
        ImageButton system_help_button = (ImageButton) this.findViewById(R.id.system_help_button);
        system_help_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(zdt_xxhb_Activity.this);
                final View textEntryView = inflater.inflate(R.layout.help_dialog_msg, null);
                TextView txt_shuoming1 = (TextView) textEntryView.findViewById(R.id.sys_help_msg1);
                txt_shuoming1.setText("       录入信息，点击发送按钮。");
                TextView txt_shuoming2 = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
                txt_shuoming2.setText("");		
                AlertDialog.Builder help_dialog = new AlertDialog.Builder(zdt_xxhb_Activity.this);
                help_dialog.setTitle("帮助信息").setView(textEntryView).setPositiveButton("确定",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                            }
                        }).create().show();
            }
        });
    }



    /**
     * Shows the spinner and moves the POST to a new thread; the outcome comes back through
     * zzb_Handler.
     */
    private void  submit(){
         //显示INDETERMINATE时，不要调用setProgress,设置STYLE_SPINNER表示INDETERMINATE，当你想在页面右上角用旋转提示时，在onCreate中调用requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
         // 然后调用setProgressBarIndeterminateVisibility(false)或(true)取消或显示圈
         setProgressBarIndeterminateVisibility(true);
         new Thread(){//开启线程
            public void run(){
                // POST url, 指向Servlet
                 String url =config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp";
                 final String temp_str =makeEntity();
                 Message message =new Message();
                try{
                    // POST 请求
                    result =config.httpPOST(url, temp_str);
                    // Only a reply starting with "ok:" counts as success; anything else is shown
                    // to the user as is.
                    if(result.startsWith("ok:")){
                        message.what=1;
                    } 
                    else{
                      message.what=2;
                    }
                 }catch (Exception e) {
                      // Any exception during the request leads to the generic network error
                      // message.
                      message.what=3;
                  }
                  zzb_Handler.sendMessage(message);
            }
        }.start();
    }
    

    /**
     * Both fields must be non-empty once "\n" characters are removed, so a message consisting only
     * of line breaks is rejected, while one made of spaces passes.
     */
    private boolean validate(){
        String title = edit_title.getText().toString().replaceAll("\n","");
        String msg = edit_msg.getText().toString().replaceAll("\n","");
    	
        if(title.length()==0){
              Toast toast=Toast.makeText(getApplicationContext(),"请输入标题！", Toast.LENGTH_LONG);
              toast.show();
              return false;
        }
        if(msg.length()==0){
            Toast toast=Toast.makeText(getApplicationContext(),"请输入内容！", Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * Produces a body such as "&TITLE=A&MSG=B&CZ=HBXX_DBSY&Msession=S", with the title and message
     * encoded by Uri.encode after newlines are removed.
     */
    private String makeEntity(){
        String title = edit_title.getText().toString().replaceAll("\n","");
        String msg = edit_msg.getText().toString().replaceAll("\n","");
        String temp_str="&TITLE=";
        temp_str=temp_str+Uri.encode(title);
        temp_str=temp_str+"&MSG=";
        temp_str=temp_str+Uri.encode(msg);
        // "客户服务" maps to ZDT_XTJY, and every other form, including a missing one, maps to
        // HBXX_DBSY.
        if(title_str.equals("客户服务")){
            temp_str=temp_str+"&CZ=ZDT_XTJY" ;
        }
        else{
            temp_str=temp_str+"&CZ=HBXX_DBSY" ;      
        }
        
        // Msession comes from the SETTING_PREF preferences and is empty when the key is missing.
        final SharedPreferences setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		String Msession = setting.getString("Msession", "");
		temp_str=temp_str+"&Msession="+Msession ;
		return temp_str;
    }


    /**
     * The alert is not cancelable, so it closes only through its "确定" button.
     */
    private void showAlert(String msg_str){
   	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	 builder.setMessage(msg_str)
   	 		   .setCancelable(false)
   	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
   	 	           public void onClick(DialogInterface dialog, int id) { 
   	 	           
   	 	           }
   	        });
   	 builder.create().show();	
    }
    
}
