/*
 * Shows a category "A" user the trial or activation state of the company account and lets them
 * activate it or go on to buying a top-up. onCreate wires the views and buttons, then starts a
 * worker thread that queries the server with the session token and posts a numbered Message to
 * zzb_Handler; the activate button does the same with a second request. Worker threads fill the
 * shared fields result and err_msg and send a message, and the handler reads those fields on the
 * main thread to update the views, so each field must be written before its message is sent.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class qiye_zh_gqtz_Activity extends Activity {
    /**
     * Created in onCreate on the main thread, so messages sent from worker threads are handled on
     * the UI thread, where touching views is allowed.
     */
    private Handler zzb_Handler;
    private TextView sy_msg;
    private TextView dls_msg;
    private Button btn01;
    private Button btn02;
    private Button btn03;

    /**
     * Written by a worker thread just before it sends message 3; the handler reads this field, not
     * the message.
     */
    String err_msg="";
    /**
     * Server reply with its four-character status prefix stripped, written by the startup thread
     * before messages 5 to 8 and shown in sy_msg.
     */
    String result="";
    /**
     * Session token from the launching intent, appended to every server URL and forwarded to the
     * purchase screen.
     */
    String Msession="";
    private String user_lb;
    String user_code="";
    private String user_name;

    private String TEST_TS;
    private TextView zc_ts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; it enables the title-bar spinner that the activate
        // button turns on and the handler turns off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.qiye_zh_gqtz_activity);

        config.err_program="qiye_zh_gqtz_Activity.java";

        setTitle("激活、或充值");


        final View rootView = findViewById(android.R.id.content);
        // Pads the content root by the system bar insets so the layout is not drawn under the
        // status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Any of these extras is null if the caller did not set it; user_lb is replaced by an
        // empty string only inside the startup thread.
        Msession=getIntent().getStringExtra("Msession");
        user_lb=getIntent().getStringExtra("user_lb");
        user_name=getIntent().getStringExtra("user_name");
        user_code=getIntent().getStringExtra("user_code");

        config.set_cz_list("激活、或充值");

        sy_msg=this.findViewById(R.id.sy_msg);
        dls_msg=this.findViewById(R.id.dls_msg);

        // Dispatches on msg.what: 1 activation succeeded, 2 server refused with its reply in
        // msg.obj, 3 network error, 4 user is not category "A", 5 and 6 show the status and
        // relabel btn03, 7 and 8 show the status and disable btn03. Any other value, such as the 0
        // left when the startup reply matches no prefix or the request throws, changes no view but
        // still hides the spinner.
        zzb_Handler=new Handler((msg) -> {
            if (msg.what==1){
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                String msg1="已激活，确定后，重新登录系统。从现在起，您的员工账号都可登录了。注意：请抓紧时间，过期自动停止。";

                // Not cancelable, so the only way out is the button, which closes this screen.
                builder1.setMessage(msg1)
                        .setCancelable(false)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }else if (msg.what==2){
                try {
                    // Wrapped so a failure while showing the alert does not propagate out of the
                    // handler callback.
                    config.showAlert(this, (String) msg.obj);
                }catch (Exception err){

                }
            }else if (msg.what==3){
                try {
                    config.showAlert(this, err_msg);
                }catch (Exception err){

                }
            }else if (msg.what==4){
                try {
                    config.showAlert(this, "只能由系统管理员申请="+user_lb);
                }catch (Exception err){

                }
            }else if (msg.what==5){
                sy_msg.setText(result);
                btn03.setText("立即激活");
            }else if (msg.what==6){
                sy_msg.setText(result);
                btn03.setText("立即激活");
            }else if (msg.what==7){
                sy_msg.setText(result);
                btn03.setEnabled(false);
            }else if (msg.what==8){
                sy_msg.setText(result);
                btn03.setEnabled(false);
            }
            // Runs after every branch, including unknown codes, so the spinner started by btn03 is
            // cleared once any reply arrives.
            setProgressBarIndeterminateVisibility(false);
            return true;
        });

        btn01=(Button)this.findViewById(R.id.btn01);
        // Opens the purchase screen, forwarding the session and user extras and tagging the
        // request with form "LXFS".
        btn01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                config.set_cz_list("选择购买充值");
                Intent localIntent = new Intent() ;
                localIntent.setClass(qiye_zh_gqtz_Activity.this, gmcz_zdt_Activity.class);
                localIntent.putExtra("form","LXFS");
                localIntent.putExtra("Msession",Msession);
                localIntent.putExtra("user_lb",user_lb);
                localIntent.putExtra("user_name",user_name);
                localIntent.putExtra("user_code",user_code);
                startActivity(localIntent);
            }//end onClick
        });

        Button btnzdt=(Button)this.findViewById(R.id.btnzdt);
        Button btnweixin=(Button)this.findViewById(R.id.btnweixin);
        btnzdt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                config.set_cz_list("查看网站首页");
                String url ="http://www.vendor.example/m/";
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }//end onClick
        });
        btnweixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                config.set_cz_list("选择加入微信");

                Intent localIntent = new Intent() ;
                localIntent.setClass(qiye_zh_gqtz_Activity.this, join_weixin_Activity.class);
                startActivity(localIntent);
            }//end onClick
        });

        btn03=(Button)this.findViewById(R.id.btn03);
        // Runs the activation request on a worker thread because network calls are not allowed on
        // the main thread; the spinner stays on until the handler receives the resulting message.
        btn03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                config.set_cz_list("选择激活");

                setProgressBarIndeterminateVisibility(true);

                new Thread(){
                    public void run() {
                        String url;
                        Message msg = new Message();
                        // The category check comes before any request; for other categories the
                        // thread sends message 4 and returns without contacting the server.
                        if (user_lb.equals("A")){
                            url =config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?CZ=YC_SYQ&Msession=" + Msession;
                        }else{
                            msg.what=4;
                            zzb_Handler.sendMessage(msg);
                            return;
                        }
                        try {
                            String res = config.httpPOST(url,"");
                            // A reply starting with "ok:" counts as success; anything else is
                            // shown verbatim and its first 30 characters are recorded, so a
                            // 50-character reply logs characters 0 to 29 and a 10-character one
                            // logs all 10.
                            if (res.startsWith("ok:")){
                                msg.what=1;
                            }else{
                                config.set_cz_list("jh:"+res.substring(0,Math.min(30,res.length())));
                                msg.obj=res;
                                msg.what=2;
                            }
                        }catch (Exception err){
                            err_msg=getString(R.string.net_err);
                            msg.what=3;
                        }
                        zzb_Handler.sendMessage(msg);
                    }
                }.start();

            }//end onClick
        });

        // Fetches the trial status once when the screen opens; the reply decides whether btn03 is
        // relabelled or disabled.
        new Thread(){
            public void run() {
                Message msg = new Message();
                //获取试用帐号配置
                String url ;
                // user_lb comes from an intent extra and may be null; defaulting it keeps the
                // equals call below from throwing.
                if (user_lb==null) user_lb="";

                if (user_lb.equals("A")){

                    url =config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?CZ=SYQ_JS&Msession=" + Msession;

                    try {
                        result = config.httpPOST(url,"");
                        // Each branch strips the four-character prefix, so "ok:2 remaining" leaves
                        // " remaining" in result and sends message 6. A reply with none of these
                        // prefixes, or an exception, leaves msg.what at 0.
                        if (result.startsWith("ok:1")){
                            result=result.substring(4);
                            msg.what=5;

                        }else if (result.startsWith("ok:2")){
                            result=result.substring(4);
                            msg.what=6;

                        }else if (result.startsWith("ok:3")){
                            result=result.substring(4);
                            msg.what=7;
                        }else if (result.startsWith("ok:9")){
                            result=result.substring(4);
                            msg.what=8;
                        }
                    }catch (Exception err){
                    }
                }else{
                    msg.what=4;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Shows a non-cancelable message whose only button just dismisses it, leaving the screen open.
     */
    private void showAlert(String err_message){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

        builder1.setMessage(err_message)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

}
