/*
 * Collects a title and a message from the user and posts them to a server on a background thread,
 * with the "form" intent extra deciding the prefilled text, the target page and the CZ operation
 * code. onCreate reads the extras, fills the fields and wires the buttons. The OK button runs
 * validate and then submit. submit builds the body with makeEntity, calls config.httpPOST and
 * sends code 1, 2 or 3 to zzb_Handler, which runs on the main thread and either closes the screen
 * or shows an alert. The server reply travels from the worker thread to the handler through the
 * shared result field.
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

public class zdt_xxfk_Activity extends Activity {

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
    /**
     * Filled from the net_err string resource in onCreate and shown when the POST throws (handler
     * code 3).
     */
    String err_msg="" ;
    /**
     * Written by the worker thread in submit and read by the handler for code 2, so it holds the
     * last server reply.
     */
    String result="" ;
    /**
     * YWY_NAME, kf_mag and RQ come from intent extras and are set to "" when absent, so later
     * concatenation and RQ.length() never see null.
     */
    String YWY_NAME="" ;
    String kf_mag="" ;
    String RQ="" ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView; it enables the indeterminate spinner that
        // submit shows and the handler hides.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.zdt_xxfk);
        // Stores this file's name in the shared config.err_program field, replacing whatever value
        // the previous screen put there.
        config.err_program="zdt_xxfk_Activity.java";
        // Pads the root content view by the system bar insets so the layout is not drawn under the
        // status and navigation bars; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
            return windowInsets;
        });

        edit_title= (EditText) findViewById(R.id.zhuti);
        RQ=getIntent().getStringExtra("RQ");
        if(RQ==null ) { RQ="";}

        edit_msg= (EditText) findViewById(R.id.fknr);
        title_str = getIntent().getStringExtra("form");
        YWY_NAME= getIntent().getStringExtra("YWY_NAME");
        if(YWY_NAME==null ) { YWY_NAME="";}
        kf_mag=getIntent().getStringExtra("kf_mag");
        if(kf_mag==null ) { kf_mag="";}
        setTitle(title_str);
        // For "私信" the explanation names the recipient, and the title becomes RQ plus "轨迹" when a
        // date was passed (RQ "X" gives "X轨迹"), otherwise a fixed default; the message is
        // prefilled from kf_mag.
        if(title_str.equals("私信")){
            TextView txt_shuoming = (TextView) findViewById(R.id.txt_shuoming);
            txt_shuoming.setText("向账号："+YWY_NAME+"发送私信，他可以在待办消息中看到。");
            TextView txt_shuoming2 = (TextView) findViewById(R.id.txt_shuoming2);
            txt_shuoming2.setText("");
            if( RQ.length()>0 ){
                edit_title.setText(RQ+"轨迹");
            }
            else{
                edit_title.setText("请按时打卡上班");
            }

            edit_msg.setText(kf_mag);
        }
        else if(title_str.equals("客服")) {
            TextView txt_shuoming = (TextView) findViewById(R.id.txt_shuoming);
            txt_shuoming.setText("此信息发送给业务掌中宝客服，请客服帮助看账号："+YWY_NAME+"，日期："+RQ+"的轨迹，客服处理结果，会回复到您的待办消息中。该信息需要人工处理，三个工作日内回复您。");
            TextView txt_shuoming2 = (TextView) findViewById(R.id.txt_shuoming2);
            txt_shuoming2.setText("");
            if( RQ.length()>0 ){
                edit_title.setText("请协助查看定位轨迹");
            }
            edit_msg.setText(kf_mag);
        }

        err_msg =  this.getString(R.string.net_err).toString();


        // Created in onCreate on the main thread, so its callback runs there and may touch views:
        // 1 shows a toast and closes the screen, 2 shows the server reply, 3 shows the network
        // error; the spinner is hidden in every case, and exceptions from showing a dialog are
        // ignored.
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
        // Reports RESULT_CANCELED with no data to the calling activity before closing.
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        //设置按钮，跳转到效验模块
        btnOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // submit runs only after validate returns true; on failure validate has already
                // shown a toast.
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


        // Builds the help dialog from help_dialog_msg, fills the first line and clears the second;
        // its OK button only dismisses the dialog.
        ImageButton system_help_button = (ImageButton) this.findViewById(R.id.system_help_button);
        system_help_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(zdt_xxfk_Activity.this);
                final View textEntryView = inflater.inflate(R.layout.help_dialog_msg, null);
                TextView txt_shuoming1 = (TextView) textEntryView.findViewById(R.id.sys_help_msg1);
                txt_shuoming1.setText("       录入信息，点击发送按钮。");
                TextView txt_shuoming2 = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
                txt_shuoming2.setText("");		
                AlertDialog.Builder help_dialog = new AlertDialog.Builder(zdt_xxfk_Activity.this);
                help_dialog.setTitle("帮助信息").setView(textEntryView).setPositiveButton("确定",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                            }
                        }).create().show();
            }
        });
    }



    /**
     * Shows the spinner, then does the network call on a new thread and reports the outcome to
     * zzb_Handler by message code.
     */
    private void  submit(){
         //显示INDETERMINATE时，不要调用setProgress,设置STYLE_SPINNER表示INDETERMINATE，当你想在页面右上角用旋转提示时，在onCreate中调用requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
         // 然后调用setProgressBarIndeterminateVisibility(false)或(true)取消或显示圈
         setProgressBarIndeterminateVisibility(true);
         new Thread(){//开启线程
            public void run(){
                // POST url, 指向Servlet
                 String url =config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp";
                 if(title_str.equals("客服")) {
                     url =config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml3.jsp";
                 }
                 // The body is built on the worker thread from the current text of the two edit
                 // fields.
                 final String temp_str =makeEntity();
                 Message message =new Message();
                try{
                    // POST 请求
                    result =config.httpPOST(url, temp_str);
                    // Success is decided only by the "ok:" prefix; any other reply, including an
                    // empty one, becomes code 2 and is shown verbatim.
                    if(result.startsWith("ok:")){
                        message.what=1;
                    } 
                    else{
                      message.what=2;
                    }
                 }catch (Exception e) {
                      // Any exception from building or sending the request gives code 3, and
                      // result keeps its previous value.
                      message.what=3;
                  }
                  // Hands the outcome to the main thread, since the views can only be changed
                  // there.
                  zzb_Handler.sendMessage(message);
            }
        }.start();
    }
    

    /**
     * Newlines are removed before measuring, the same way makeEntity does, so the text that is
     * checked matches the text that is sent.
     */
    private boolean validate(){
        String title = edit_title.getText().toString().replaceAll("\n","");
        String msg = edit_msg.getText().toString().replaceAll("\n","");
    	
        if(title.length()==0){
              Toast toast=Toast.makeText(getApplicationContext(),"请输入标题！", Toast.LENGTH_LONG);
              toast.show();
              return false;
        }

        // Counts UTF-16 characters after removing "\n": "abc\ndefghij" has 10 and passes, while
        // nine Chinese characters fail; spaces are counted, so ten spaces pass.
        if(msg.length()<10){
            Toast toast=Toast.makeText(getApplicationContext(),"请描述清楚您的内容，不能少于10个字！", Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * Builds the POST body, which starts with "&". Example for "私信" with title "A":
     * "&TITLE=A&MSG=...&CZ=HBXX_DBSY&YWY_NAME=...&Msession=...". The title and message values are
     * URL-encoded before they are appended.
     */
    private String makeEntity(){
        String title = edit_title.getText().toString().replaceAll("\n","");
        String msg = edit_msg.getText().toString().replaceAll("\n","");
        String temp_str="&TITLE=";
        temp_str=temp_str+Uri.encode(title);
        temp_str=temp_str+"&MSG=";
        temp_str=temp_str+Uri.encode(msg);
        
        // The form extra selects CZ: "系统建议" gives ZDT_XTJY, "私信" gives HBXX_DBSY plus YWY_NAME,
        // "客服" gives KEFU_HELP plus YWY_NAME and RQ, and any other value gives HBXX_DBSY alone.
        if(title_str.equals("系统建议")){
            temp_str=temp_str+"&CZ=ZDT_XTJY" ;
        }
        else if(title_str.equals("私信")){
            temp_str=temp_str+"&CZ=HBXX_DBSY" ;
            temp_str=temp_str+"&YWY_NAME="+YWY_NAME ;
        }
        else if(title_str.equals("客服")){
            temp_str=temp_str+"&CZ=KEFU_HELP" ;
            temp_str=temp_str+"&YWY_NAME="+YWY_NAME ;
            temp_str=temp_str+"&RQ="+RQ ;
        }
        else{
            temp_str=temp_str+"&CZ=HBXX_DBSY" ;      
        }
        
        // Msession is read from the SETTING_PREF preferences; when it is missing, "&Msession=" is
        // sent with an empty value.
        final SharedPreferences setting = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		String Msession = setting.getString("Msession", "");
		temp_str=temp_str+"&Msession="+Msession ;
		return temp_str;
    }


    /**
     * The dialog is not cancelable, so it closes only through its "确定" button, whose listener does
     * nothing beyond the default dismiss.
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
