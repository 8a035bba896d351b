/*
 * Lets the user write a to-do message, pick its receivers and a send scope, and post it to the
 * server. onCreate wires the views. The OK button runs validate, disables itself and calls submit.
 * submit builds the form body with makeEntity on a background thread and posts it with
 * config.httpPOST. The thread reports back through zzb_Handler with what=1 when the reply starts
 * with "ok:", 2 for any other reply (kept in result) or 3 on an exception. The handler then closes
 * the screen or shows an alert, and the receiver picker fills JSR_NAME through onActivityResult.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class add_dbsy_Activity extends Activity {
    /**
     * Request code for the receiver picker that btn_jsr starts.
     */
    private static final int PICK_RECEIVER = 1;
    private Handler zzb_Handler;
    EditText title, msg;
    CheckBox cbox;
    TextView textView_msg;
    String MSG,CZ,position,ZDT_ZJLX_MSG,LB;
    /**
     * JSR_NAME starts empty, so if no receiver is picked makeEntity sends an empty JSR_NAME.
     * err_msg holds the network-error text loaded in onCreate.
     */
    String JSR_NAME="",err_msg = "";
    Button phone,btn_jsr,btnOk;
    /**
     * Server reply, written by the submit thread before it sends its message and shown by the
     * handler when what is 2.
     */
    String result = "";
    int xx = 0;
    private Spinner sp_fsfw;
    /**
     * sp_arr and sp_value are parallel: the spinner shows sp_value, and the chosen position picks
     * the FSFW code from sp_arr, e.g. position 2 gives "2".
     */
    private static String[] sp_arr = { "0", "1", "2",
            "3","4" };
    private static String[] sp_value = {"只发送给选定的人","发送给选定的人及直接下级", "发送给管理层", "发送给业务员层", "发送给其下所有人" };
    String fsfw;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before setContentView. It enables the title-bar progress spinner
        // that submit turns on and the handler turns off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.add_dbsy_activity);
        setTitle("安排待办");
        // Records this screen's file name in the shared config.err_program field.
        config.err_program = "add_dbsy_Activity.java";
        err_msg = getString(R.string.net_err).toString();

        //------------- 绑定到Root视图 ----------------------------
        final View rootView = this.findViewById(android.R.id.content);
        // Pads the root view by the system bar insets so the form is not drawn under the status or
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        // Create the Handler.
        zzb_Handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Success: returns RESULT_OK with CZ=ADD to the activity that started this one,
                // then closes.
                if(msg.what==1){
                    Intent intent = new Intent();
                    intent.putExtra("CZ", "ADD");
                    add_dbsy_Activity.this.setResult(RESULT_OK, intent);
                    add_dbsy_Activity.this.finish();
                }else if(msg.what==2){
                    try {
                        // Exceptions from showing the dialog are swallowed so the progress reset
                        // below still runs.
                        showAlert(result);
                    }catch (Exception ex){}
                }else if (msg.what==3){
                    try {
                        showAlert(err_msg);
                    }catch (Exception ex){}
                }
                // Runs for every outcome, so the spinner stops and OK becomes usable again after a
                // failed post.
                add_dbsy_Activity.this.setProgressBarIndeterminateVisibility(false);
                try { btnOk.setEnabled(true); }catch(Exception ex){}
                return true;
            }
        });

        cbox = (CheckBox)findViewById(R.id.xg_flag);
        // ------------------------------------------------
        sp_fsfw = (Spinner) findViewById(R.id.fsfw);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, sp_value);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_fsfw.setAdapter(adapter);
        // Index 0 is the starting scope. fsfw is set in onItemSelected when the spinner reports
        // the selection.
        sp_fsfw.setSelection(0);
        sp_fsfw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // position indexes sp_arr directly, so the two arrays must keep the same length
                // and order.
                fsfw = sp_arr[position];
            }

            public void onNothingSelected(AdapterView<?> arg0) { }
        });
        // -----------------------------------------------------

        title = (EditText)findViewById(R.id.dbsy_title);
        msg = (EditText)findViewById(R.id.dbsy_msg);
        // ----3、清空按钮---------------------
        Button btnClear = (Button)findViewById(R.id.clear);
        btnClear.setOnClickListener(new OnClickListener() {
            // Clears only the title and body. The receiver, scope and feedback checkbox keep their
            // values.
            public void onClick(View v) { title.setText(""); msg.setText(""); }
        });

        // ----- 4、取消按钮 ---------
        Button btnCancel =  (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { add_dbsy_Activity.this.finish(); }
        });

        // ----- 5、确定按钮(校验填写内容后提交) -----
        btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(validate()) {
                    // Disabled before submit so a second tap cannot post the same item twice. The
                    // handler re-enables it, and a failed validation leaves it enabled.
                    btnOk.setEnabled(false);
                    submit();
                }
            }
        });

        // ----- 6、帮助按钮 -----
        Button btn_help = (Button)findViewById(R.id.btnHelp);
        btn_help.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    showAlert( "员工上班期间，收到待办消息手机会自动告警（每隔20秒有滴滴滴声音和短暂震动），但告警须满足如下条件：\n\n" +
                            "（1）签到上班期间，收到消息才会声音、震动告警。也就是说，下班后，即使收到消息，也不会告警的（但可以自行查看）；\n\n" +
                                    "（2）您发送的待办消息、查岗指令，10分钟内到达手机，可能马上到，也可能10分钟才到。也就是说，手机可能马上告警，也可能晚一些才告警，时间是随机的，但不会晚过10分钟（手机网络正常）；\n\n"+
                                    "（3）如告警前，该消息已经被员工查看（进入待办消息列表，并显示了该消息标题），则系统认为员工已知晓，无需告警。所以，如果测试，请发送后，手机等待，不要急于查看；\n\n" +
                                    "（4）限时消息，从告警那一刻起开始计时，告警前就已经显示的消息，从列表显示的那一刻起开始计时；\n\n" +
                                    "（5）媒体音量要调整较大，如无音量或关闭则告警声音听不到。 ");

                } catch(Exception ex) { }
            }
        });

        // ----- 7、发送给选定人 -----
        btn_jsr = (Button)findViewById(R.id.jsr);
        btn_jsr.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(add_dbsy_Activity.this, ListView_wdxj_send_dbsy_Activity.class);
                // The picker's reply comes back in onActivityResult.
                startActivityForResult(it, PICK_RECEIVER );
            }
        });
    }

    // ---------------------------------------------------------------
    // 用户选定接收人后返回
    //----------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Cancelling the picker keeps the earlier JSR_NAME and button text. requestCode is not
        // checked because PICK_RECEIVER is the only request this screen starts.
        if (resultCode != RESULT_OK) {
            return;
        }
        // "name" is the value sent to the server, while "name_s" is only shown on the button.
        JSR_NAME = resultIntent.getStringExtra("name");
        String name_s = resultIntent.getStringExtra("name_s");
        btn_jsr.setText("发给："+name_s);
    }
    // ---------------------------------------------------------------
    // 构造发送数据
    // ---------------------------------------------------------------
    private String makeEntity() {
        // Builds a form body that starts with "&", e.g.
        // "&Msession=…&CZ=ADD_DBSY_X&JSR_NAME=…&FSFW=0&TITLE=…&MSG=…&FKBZ=1". JSR_NAME, TITLE and
        // MSG are URL-encoded as UTF-8.
        String entity = "";
        // Reads the session token stored under "Msession". A missing entry sends an empty
        // Msession.
        SharedPreferences prefereces = getApplicationContext().getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
        entity += "&Msession="+ prefereces.getString("Msession", "");
        entity += "&CZ=ADD_DBSY_X";
        entity += "&JSR_NAME="+Uri.encode(JSR_NAME);
        entity += "&FSFW="+fsfw;
        // Line breaks are removed before encoding, so a multi-line title goes out as one line,
        // e.g. "a\nb" becomes "ab".
        entity += "&TITLE="+Uri.encode(title.getText().toString().replaceAll("\n", ""));
        entity += "&MSG="+Uri.encode(msg.getText().toString().replaceAll("\n", ""));
        // FKBZ is 1 when the xg_flag checkbox is ticked and 0 otherwise.
        if(cbox.isChecked()) { entity += "&FKBZ=1"; }
        else                 { entity += "&FKBZ=0"; }

        return entity;
    }

    // ---------------------------------------------------------------
    // 校验选择与填写项参数
    // ---------------------------------------------------------------
    private boolean validate() {
        // Length is checked after line breaks are removed, so a field holding only newlines counts
        // as empty, while spaces still pass. The title is checked first, so only one alert appears
        // per tap.
        if(title.getText().toString().replaceAll("\n", "").length()<1) {
            try { showAlert("标题不能空！"); }catch (Exception ex){}
            return false;
        } else if(msg.getText().toString().replaceAll("\n", "").length()<1) {
            try { showAlert("内容不能空！"); }catch (Exception ex){}
            return false;
        }
        return true;
    }
    // ---------------------------------------------------------------
    // 提交待办事项
    // ---------------------------------------------------------------
    private void submit() {
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                // The URL joins the protocol prefix from config, the configured server host and
                // the fixed page path.
                String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp";
                // The body is built inside the thread, from the field values at the time of
                // submission.
                String entity = makeEntity();
                Message msg = new Message();
                try {
                    result = config.httpPOST(url,entity);
                    // Only a reply starting with "ok:" counts as success. Any other reply text is
                    // shown to the user as it is.
                    if(result.startsWith("ok:")) {
                        msg.what =1;
                    } else {
                        msg.what =2;
                    }
                } catch(Exception e) { msg.what =3; }
                // The handler always gets exactly one message per submit, whatever the outcome.
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }
    // ---------------------------------------------------------------
    // 弹出提示框
    // ---------------------------------------------------------------
    private void showAlert(String  message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so it closes only through its single button, whose listener does nothing
        // beyond the default dismiss.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
