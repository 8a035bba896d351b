/*
 * Screen for adjusting a customer account's balance. On creation it reads KH_NAME and CODE from
 * the intent and the session from SETTING_PREF. It then fetches the account's current figures with
 * GET_KH_SETUP on a worker thread; the handler turns what code 8 into show(), which uses get_zd to
 * copy &key=value pairs from the reply into the fields. OK runs submit(), which checks the two
 * input fields, posts the SET_ZHYUE_SUBMIT body built by makeEntity and closes the screen on an
 * ok: reply. Both requests share the result field and use codes 2 and 3 for a server refusal and a
 * network failure.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class set_fee_yue_Activity extends Activity {

    String err_msg="";
    String result="";
    private Handler messageHandler;

    TextView text_kh_name;
    EditText zhyue;
    EditText sy_fee, by_fee;
    EditText new_yue, new_yue_sm;

    String Msession="";
    String WDMC="";
    String KH_NAME ="";
    String CODE="";
    String user_lb;

    Button mBtnOk;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set; it provides the spinner that setProgressBarIndeterminateVisibility
        // toggles.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.set_fee_yue_activity);
        config.err_program="set_fee_yue_Activity.java";


        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        setTitle("调整账户余额");
        err_msg = getString(R.string.net_err);

        Intent intent = getIntent();
        KH_NAME = intent.getStringExtra("KH_NAME");
        CODE = intent.getStringExtra("CODE");

        SharedPreferences preferences = getApplicationContext().
                getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        // Captured once here for the setup query; makeEntity reads the preference again at submit
        // time.
        Msession = preferences.getString("Msession","");
        WDMC = preferences.getString("WDMC","");
        user_lb = preferences.getString("user_lb","");

        // Every message first hides the spinner and re-enables OK, which undoes what submit did.
        // Code 1 is an accepted submit, 2 shows the server text, 3 shows the network error, and 8
        // fills the fields.
        messageHandler = new Handler(msg -> {
            // 关闭不定旋转进度条
            setProgressBarIndeterminateVisibility(false);
            mBtnOk.setEnabled(true);
            if (msg.what == 1) {
                Toast.makeText(getApplicationContext(), "已提交", Toast.LENGTH_LONG).show();
                finish();
            }else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception e) {
                }
            } else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception e) {
                }
            } else if (msg.what == 8) {
                show();
            }

            return true;
        });


        text_kh_name = (TextView) findViewById(R.id.kh_name);
        zhyue = (EditText)findViewById(R.id.zhyue);

        // Only user_lb "A" enables the current-balance field here; for other users it keeps
        // whatever enabled state the layout gives it.
        if(user_lb.equals("A")){
            zhyue.setEnabled(true);
        }

        sy_fee = (EditText)findViewById(R.id.sy_fee);
        by_fee = (EditText)findViewById(R.id.by_fee);
        new_yue = (EditText)findViewById(R.id.new_yue);
        new_yue_sm = (EditText)findViewById(R.id.new_yue_sm);




        Button  btn = (Button)findViewById(R.id.btnCancel);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mBtnOk = (Button)findViewById(R.id.btnOk);
        mBtnOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        ImageButton img_btn = (ImageButton) findViewById(R.id.system_back_button);
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img_btn = (ImageButton) findViewById(R.id.system_help_button);
        img_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //创建View
                LayoutInflater factory = LayoutInflater.from(set_fee_yue_Activity.this);
                // The help layout is inflated without a parent and used as the dialog body; 确定
                // only dismisses it.
                View ArrivedWaringView = factory.inflate(R.layout.help_dialog_kh_ywsj_xssb_activity, null);
                //创建AlertDialog对话框
                AlertDialog dialog = new AlertDialog.Builder(set_fee_yue_Activity.this).setTitle("帮助信息").setView(ArrivedWaringView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                //显示对话框
                dialog.show();
            }
        });
        // Started last, so every view and mBtnOk are bound before any reply can reach the handler.
        get_kh_zh_setup();
    }


    private void get_kh_zh_setup() {
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            @Override
            public void run() {

                // KH_NAME is percent-encoded, but Msession and CODE are inserted as they are; the
                // POST body is empty.
                String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp"
                        +"?Msession="+Msession
                        +"&CZ="+"GET_KH_SETUP"
                        +"&KH_NAME="+Uri.encode(KH_NAME)
                        +"&CODE="+CODE;

                Message msg = new Message();
                try {
                    result = config.httpPOST(url,"");
                    if(result.startsWith("ok:")) {
                        msg.what = 8;
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                messageHandler.sendMessage(msg);

            }
        }.start();
    }

    private void show(){
        if(result==null) result="";
        // Repeats the worker's ok: check, so calling show() with any other result leaves the
        // fields unchanged.
        if(result.startsWith("ok:")){
            String json = result;

            // A key missing from the reply makes get_zd return null, and that null is passed
            // straight to setText.
            String name = get_zd(json,"QIYE_QC");
            text_kh_name.setText(name);

            name = get_zd(json,"ZHYUE");
            zhyue.setText(name);

            name = get_zd(json,"SY_FEE");
            sy_fee.setText(name);

            name = get_zd(json,"BY_FEE");
            by_fee.setText(name);

        }
    }

    private void submit(){

        String new_yue1 = new_yue.getText().toString();
        String new_yue_sm1 = new_yue_sm.getText().toString();
        // Both the new balance and the explanation are required; the first empty one stops with a
        // toast and no request is sent.
        if(new_yue1.length()<=0){
            Toast.makeText(getApplicationContext(),"请填调整后余额",Toast.LENGTH_LONG).show();
            return;
        }
        if(new_yue_sm1.length()<=0) {
            Toast.makeText(getApplicationContext(),"请填调整说明",Toast.LENGTH_LONG).show();
            return;
        }

        setProgressBarIndeterminateVisibility(true);
        // Disabling OK blocks a second submit while the request runs; the handler re-enables it
        // for every outcome.
        mBtnOk.setEnabled(false);

        new Thread() {
            @Override
            public void run() {

                String path = null;
                path = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml2.jsp";
                String class_obj = makeEntity();

                Message msg = new Message();
                try {
                    result = config.httpPOST(path,class_obj);
                    // Turning a null reply into an empty string lets it fall to code 2, so an
                    // empty alert is shown instead of startsWith throwing.
                    if(result==null) result="";
                    if(result.startsWith("ok:")) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                messageHandler.sendMessage(msg);
            }
        }.start();
    }

    private String makeEntity(){
        // Every pair is appended with a leading &, so the body looks like
        // &Msession=<session>&CODE=<code>&CZ=SET_ZHYUE_SUBMIT&new_yue=100.5&new_yue_sm=<note>;
        // only the two user inputs are encoded.
        String class_obj="";
        Context ctx1 = getApplicationContext();
        SharedPreferences preferences = ctx1.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String Msession=preferences.getString("Msession","");

        class_obj+="&Msession="+Msession;
        class_obj+="&CODE="+CODE;
        class_obj+="&CZ="+"SET_ZHYUE_SUBMIT";
        class_obj+="&new_yue="+Uri.encode(new_yue.getText().toString());
        class_obj+="&new_yue_sm="+Uri.encode(new_yue_sm.getText().toString());

        return class_obj;
    }


    /**
     * Finds "&KEY=" and returns the text up to the next &. For "ok:&ZHYUE=12.5&SY_FEE=3" with
     * ZHYUE, the match is at index 3 and the cut starts at 3+5+2=10, giving "12.5&SY_FEE=3" and
     * then "12.5". A key without a leading & is not found and gives null.
     */
    public String get_zd(String result, String qymc){
        int x = result.indexOf("&" + qymc + "=");
        if(x<0) return null;
        // The +2 skips the & and the = around the key.
        String jg = result.substring(x + qymc.length() + 2);
        x = jg.indexOf("&");
        if(x>=0) {
            jg = jg.substring(0, x);
        }else{
            // A last pair has no closing &, so the rest is trimmed instead, e.g. "3 " after
            // SY_FEE= becomes "3"; values cut at & are not trimmed.
            jg=jg.trim();
        }

        return jg;
    }




    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Same modal box as the other screens: no dismissal by back or outside touch, only through 确定.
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

}
