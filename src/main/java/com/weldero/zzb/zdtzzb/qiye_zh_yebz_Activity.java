/*
 * Tells a company user the account balance is too low and offers ways to pay or record a payment.
 * Buttons open other screens, open web pages in the browser, or, for btn04, send a request on a
 * worker thread whose outcome comes back to zzb_Handler as a numbered Message. The worker thread
 * writes the shared fields result and err_msg before sending the message, and the handler, running
 * on the main thread because it was created there, reads them to build a dialog. Recording a
 * payment through btn01 is limited to users whose category is "A".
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
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class qiye_zh_yebz_Activity extends Activity {
    private Handler zzb_Handler;
    private TextView sy_msg;
    private Button btn01;
    private Button btn02;
    private Button btn03;
    private Button btn04;

    String err_msg="";
    String result="";
    String Msession="";
    private String user_lb;
    String user_code="";
    private String user_name;

    private String TEST_TS;
    private TextView zc_ts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView; it provides the spinner that btn04 shows and
        // the handler hides.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.qiye_zh_yebz_activity);

        config.err_program="qiye_zh_yebz_Activity.java";

        setTitle("余额不足提醒");

        final View rootView = findViewById(android.R.id.content);
        // Pads the content root by the system bar insets so nothing is drawn under the status or
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Session token and user details come from the launching intent and are forwarded to the
        // payment screen and server URLs.
        Msession=getIntent().getStringExtra("Msession");
        user_lb=getIntent().getStringExtra("user_lb");
        user_name=getIntent().getStringExtra("user_name");
        user_code=getIntent().getStringExtra("user_code");

        sy_msg=this.findViewById(R.id.sy_msg);

        sy_msg.setText(getIntent().getStringExtra("sy_msg"));
        // user_lb comes from an intent extra and can be null; defaulting it here lets the later
        // equals calls run safely on a string.
        if (user_lb==null) user_lb="";
        sy_msg.setText("●如已付款，请点如上按钮，填写派工单；\n●否则，请点击如下（2）：充值购买；\n●按第 5 步说明续费充值；\n●按第 6 步说明填写充值派工单；\n●工单是将某一笔款对应到企业账户的依据。");

        // Maps msg.what to a reaction: 1 toasts and closes the screen, 2 shows the raw server
        // reply, 3 shows the network error text, 4 shows the administrator-only notice, and 5
        // shows the reply in a dialog that closes the screen when confirmed. Every message,
        // handled or not, hides the title-bar spinner afterwards.
        zzb_Handler=new Handler((msg) -> {
            if (msg.what==1){
                Toast.makeText(getApplicationContext(),"申请成功，请重新登录",Toast.LENGTH_LONG).show();
                finish();
            }else if (msg.what==2){
                try {
                    showAlert(result);
                }catch (Exception err){

                }
            }else if (msg.what==3){
                try {
                    showAlert(err_msg);
                }catch (Exception err){

                }
            }else if (msg.what==4){
                try {
                    showAlert("只能由系统管理员操作");
                }catch (Exception err){

                }
            }else if (msg.what==5){
                try {
                   showAlert_5(result);
                }catch (Exception err){

                }
            }
            setProgressBarIndeterminateVisibility(false);
            return true;
        });

        btn01=(Button)this.findViewById(R.id.btn01);
        btn01.setOnClickListener(new View.OnClickListener() {
            // Only category "A" may continue; the next screen gets the session and user extras,
            // and finishing here means Back from it does not return to this reminder.
            public void onClick(View v) {
                if (user_lb==null) user_lb="";
                if (user_lb.equals("A")){
                    Intent localIntent = new Intent() ;
                    localIntent.setClass(qiye_zh_yebz_Activity.this, fee_hd_pic_Activity.class);
                    localIntent.putExtra("zhuyi","说明");
                    localIntent.putExtra("form","");
                    localIntent.putExtra("Msession",Msession);
                    localIntent.putExtra("user_lb",user_lb);
                    localIntent.putExtra("user_name",user_name);
                    localIntent.putExtra("user_code",user_code);
                    startActivity(localIntent);

                    finish();
                }else{
                    showAlert("本功能只能由您公司系统管理员操作，请通知他完成，谢谢");
                }
            }//end onClick
        });


        btn03=(Button)this.findViewById(R.id.btn03);
        btn03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }//end onClick
        });

        btn04=(Button)this.findViewById(R.id.btn04);
        btn04.setOnClickListener(new View.OnClickListener() {
            // Sends the request on a worker thread because the main thread may not do network I/O;
            // the spinner stays up until the handler receives the result.
            public void onClick(final View v) {

                setProgressBarIndeterminateVisibility(true);
                new Thread() {
                    public void run() {
                        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml4.jsp?Msession=" + Msession + "&CZ=QFEE_LJCQ_ZH"  ;
                        Message msg = new Message();
                        try {
                            result = config.httpPOST(url,"");
                            // On success the three-character "ok:" prefix is dropped, so "ok:Done"
                            // shows "Done" and message 5 closes the screen once the user confirms;
                            // any other reply is shown as is via message 2 and the screen stays
                            // open.
                            if (result.startsWith("ok:")){
                                result=result.substring(3);
                                msg.what = 5;
                            }else{
                                msg.what=2;
                            }
                        }catch (Exception err){
                            // err_msg is written before message 3 is sent because the handler
                            // reads the field, not the message.
                            err_msg=getString(R.string.net_err);
                            msg.what=3;
                        }
                        zzb_Handler.sendMessage(msg);
                    }
                }.start();

            }//end onClick
        });

        Button btnzdt=(Button)this.findViewById(R.id.btnzdt);
        Button btnweixin=(Button)this.findViewById(R.id.btnweixin);
        // Opens a fixed web page in whatever browser handles ACTION_VIEW.
        btnzdt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url ="http://www.vendor.example/zzb_rhgm.jsp";
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }//end onClick
        });
        btnweixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Puts the session token in the query string, so the fee page opened in the
                // browser is tied to this login.
                String url =config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_fee.jsp?Msession="+Msession;
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }//end onClick
        });
    }

    /**
     * Non-cancelable dialog whose button only dismisses it, leaving this screen open.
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

    /**
     * Same dialog as showAlert, except that confirming it also finishes this activity.
     */
    private void showAlert_5(String err_message){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

        builder1.setMessage(err_message)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
