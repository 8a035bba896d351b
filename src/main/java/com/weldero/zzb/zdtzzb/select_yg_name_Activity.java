/*
 * Lets a user enter an employee account and, after confirming, asks the server to release that
 * account's binding to its phone. onCreate prefills the account field from the name saved under
 * jcbd_name and then wires the buttons. The confirm dialog's positive button starts a worker
 * thread that posts to zzb_ml2.jsp and reports back to messageHandler with a what code. The worker
 * stores the reply in the shared result field before sending the message, and the handler reads it
 * on the UI thread. On success the handler saves the account name back to jcbd_name, so it becomes
 * the prefill the next time this screen opens.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class select_yg_name_Activity  extends Activity {

    int xx=0;
    private String title="";
    /**
     * Account being worked on: filled from preferences in onCreate, overwritten from the field by
     * OK, cleared by the delete button, and read by both the worker thread and the success
     * message.
     */
    private String YWY_NAME = "";
    private String  SP_FLAG = "";
    private String result = "";
    /**
     * Filled from the net_err string in onCreate and shown when the request throws (what code 3).
     */
    private String err_msg = "";

    private Handler messageHandler;

    EditText RQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_yg_name_activity);
        config.err_program="select_yg_name_Activity.java";

        setTitle("请输入员工账号");

        // Pads the content root by the system bar insets so the layout is not drawn under the
        // status or navigation bars; returning the insets unconsumed lets child views still see
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets1) -> {
            Insets systemBars = insets1.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets1;
        });
        // 始终隐藏虚拟键盘
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        Intent it = this.getIntent();
        // The OK button acts only when this extra equals "解除绑定"; with any other title, pressing OK
        // after a non-empty entry does nothing.
        title = it.getStringExtra("title");

        EditText name = findViewById(R.id.NAME);


        // YWY_NAME starts as an empty string, so this test always passes at creation and the field
        // gets the last successfully unbound name, or stays empty when none was saved.
        if(YWY_NAME.length()<6){
            SharedPreferences settings =
                    config.context.getSharedPreferences("SETTING_PREF_jcbd", Context.MODE_MULTI_PROCESS);
            YWY_NAME =settings.getString("jcbd_name", "");
            name.setText(YWY_NAME);
        }



        // If no account was unbound before, fall back to the logged-in user_name. This fallback is
        // not written into the text field, and an empty field opens no confirm dialog.
        if(YWY_NAME.length()<=0){
            SharedPreferences settings=
                    config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
            YWY_NAME= settings.getString("user_name","");
        }

        // An absent extra leaves the flag as "0".
        SP_FLAG = it.getStringExtra("SP_FLAG");
        if(SP_FLAG==null)SP_FLAG="0";

        err_msg = getString(R.string.net_err).toString();
        // Built on the UI thread's looper because onCreate runs there. Code 1 only hides the
        // spinner, 2 shows the server's non-ok reply as is, 3 shows the network error text, and 4
        // is the success path.
        messageHandler = new Handler(msg -> {
            // 关闭不定旋转进度条
            setProgressBarIndeterminateVisibility(false);

            if (msg.what == 1) {

            } else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception e) {}
            }else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception e) {
                }
            } else if (msg.what == 4) {
                // Saving the name under jcbd_name makes it the field's prefill on the next visit;
                // commit writes it synchronously.
                SharedPreferences settings =
                        config.context.getSharedPreferences("SETTING_PREF_jcbd", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = settings.edit(); //获取Editor
                editor.putString("jcbd_name",YWY_NAME);
                editor.commit();//提交修改

                EditText name1 =findViewById(R.id.NAME);
                // With the field empty, another OK press only shows the toast instead of sending
                // the same account again.
                name1.setText("");



                try {
                    showAlert("成功解除了《"+YWY_NAME+"》的绑定。现在请"+YWY_NAME+"用新手机登录。注意：登录时，会再次绑定新的手机，一旦绑定，"+YWY_NAME+"以后也只能用这个手机，直到下一次解除绑定。");
                } catch (Exception e) {
                }
            }

            return true;
        });


        Button btn = findViewById(R.id.btnOk);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText aa = findViewById(R.id.NAME);
                // An empty field only shows a toast, and no confirm dialog opens.
                int length=aa.getText().toString().length();
                if(length>0){
                    YWY_NAME = aa.getText().toString();
                }else{
                    Toast.makeText(getApplicationContext(), "输入账号", Toast.LENGTH_LONG).show();
                    return;
                }

                if(title.equals("解除绑定")) {
                    new AlertDialog.Builder(select_yg_name_Activity.this)
                            .setTitle("解除账号与手机或手机卡的绑定")
                            .setMessage("用户账号："+YWY_NAME)
                            .setPositiveButton("解除", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    setProgressBarIndeterminateVisibility(true);

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                                            String Msession = settings.getString("Msession", "");
                                            if(Msession==null) Msession="";
                                            // A stored session of eight characters or fewer,
                                            // including the empty default, is replaced by
                                            // config.get_css("Msession", ...); a nine-character
                                            // session is used as it is.
                                            if(Msession.length()<=8){
                                                Msession  = config.get_css("Msession", Msession);
                                            }

                                            // Everything goes in the query string and the POST
                                            // body is empty, e.g.
                                            // ...?Msession=<session>&CZ=ZDT_RESET_PHONE&YWY_NAME=<name>;
                                            // only the name is percent-encoded.
                                            String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp"
                                                    +"?Msession="+Msession
                                                    +"&CZ="+"ZDT_RESET_PHONE"
                                                    +"&YWY_NAME="+Uri.encode(YWY_NAME);

                                            Message msg = new Message();
                                            try {
                                                result = config.httpPOST(url,"");
                                                // Only a reply beginning with "ok:" counts as
                                                // success (4); any other text is shown verbatim (2),
                                                // and an exception from the request becomes 3.
                                                if(result.startsWith("ok:")) {
                                                    msg.what = 4;
                                                } else {
                                                    msg.what = 2;
                                                }
                                            } catch (Exception e) {
                                                msg.what = 3;
                                            }
                                            // result was assigned before this call, so the handler
                                            // sees the reply when it runs on the UI thread.
                                            messageHandler.sendMessage(msg);
                                        }
                                    }.start();

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .create().show();
                }
            }
        });

        btn = (Button) findViewById(R.id.btnCancel);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        btn = (Button) findViewById(R.id.btnDel);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                EditText aa = findViewById(R.id.NAME);
                aa.setText("");
                // Clearing also resets YWY_NAME; OK with the empty field then only shows the toast.
                YWY_NAME = "";
            }
        });

    }

    /**
     * Modal message box that back or an outside touch cannot dismiss; its single 确定 button only
     * closes it.
     */
    public void showAlert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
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




    @Override
    protected void onResume() {
        super.onResume();
    }


}
