/*
 * Lets the user send a message to a server, shows recent contact records fetched from the server,
 * and adds one dial button for each phone number stored in shared preferences. onCreate sets up
 * the views, builds the phone buttons and starts a thread that loads the contact list. The OK
 * button runs validate and then submit, which posts the makeEntity body on a second thread. Both
 * threads send their result to zzb_Handler as a message code (1 list, 9 saved, 2 server error, 3
 * exception), and the handler updates the screen, shows an alert or closes the activity.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class call_zdt_Activity extends Activity {
    String CZ="";
    private Handler zzb_Handler;
    EditText call_msg;
    String position;
    String result;
    int xx=0;
    String err_msg="";
    TextView textView_msg;
    Button mButtonOk;
    Button phone1;
    Button phone2;
    Button phone3;
    String phoneNum,MSG,from,ZDT_ZJLX_MSG;
    /**
     * The whole array is passed to requestPermissions, and element 0 is checked before each call.
     */
    public static final String[] mpermission=new String[]{"android.permission.CALL_PHONE"};
    String SYS_LB="";
    String Msession="";
    String user_lb="";
    String user_name="";
    String user_code="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_zdt_activity);
        config.err_program="call_zdt_Activity.java";
        // Pads the root content view by the system bar insets so the layout is not drawn under the
        // status or navigation bars; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Intent intent = getIntent();
        Msession=intent.getStringExtra("Msession");
        user_lb=intent.getStringExtra("user_lb");
        user_name=intent.getStringExtra("user_name");
        user_code=intent.getStringExtra("user_code");
        // The extra is read under the key "form"; null becomes "" so the equals call cannot throw,
        // and only "LXFS" hides LL01.
        from= getIntent().getStringExtra("form");
        if(from==null) from="";
        if(from.equals("LXFS")){ 	((LinearLayout) call_zdt_Activity.this
                .findViewById(R.id.LL01))
                .setVisibility(View.GONE);}

        call_msg = (EditText)this.findViewById(R.id.call_msg);
        // Cached here because code 3 shows this text instead of a server reply.
        err_msg=getString(R.string.net_err).toString();

        // Both worker threads report here, passing their reply in msg.obj. Every message,
        // including the list load, ends by re-enabling OK and hiding the progress indicator.
        this.zzb_Handler = new Handler(msg -> {
            if(msg.what==1){
                TextView lxjl = (TextView) call_zdt_Activity.this.findViewById(R.id.lxjl);
                lxjl.setText("您最近联系的记录：\n"+ msg.obj);
            }else if(msg.what==9){
                // Code 9 comes only from submit when the reply starts with "ok:"; the toast is
                // shown and then finish closes the screen.
                Toast.makeText(getApplicationContext(), "正确保存", Toast.LENGTH_LONG).show();
                finish();
            }else if(msg.what==2){ //显示返回的错误信息
                try{
                    showAlert((String) msg.obj);
                }catch(Exception e2){
                }
            }else if(msg.what==3){
                try{
                    showAlert(err_msg);
                }catch(Exception e2){
                }
            }
            // Runs after every code, so a failed submit leaves OK tappable again.
            call_zdt_Activity.this.mButtonOk.setEnabled(true);
            call_zdt_Activity.this
                    .setProgressBarIndeterminateVisibility(false);
            return true;
        });

        // The same preference file supplies the session token to both worker threads.
        SharedPreferences shared = getApplicationContext(). getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String phone_tel = shared.getString("TEL", "");
        // A missing extra is normalised to "" so equals cannot throw; only user_lb "A" shows LL00
        // and wires hdOk.
        if(user_lb==null)user_lb="";
        if (user_lb.equals("A")){ 	((LinearLayout) call_zdt_Activity.this
                .findViewById(R.id.LL00))
                .setVisibility(View.VISIBLE);

            Button hdOk = (Button)findViewById(R.id.hdOk);
            hdOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the user extras this activity received in its own intent, not the
                    // session stored in preferences.
                    Intent intent = new Intent();
                    intent.setClass(call_zdt_Activity.this,
                            fee_hd_pic_Activity.class);
                    intent.putExtra("zhuyi", "说明");
                    intent.putExtra("form","");
                    intent.putExtra("Msession", Msession);
                    intent.putExtra("user_lb", user_lb);
                    intent.putExtra("user_name", user_name);
                    intent.putExtra("user_code", user_code);
                    startActivity(intent);

                }});
        }

        textView_msg = (TextView) this.findViewById(R.id.textView_msg);
        LinearLayout butllay=(LinearLayout)findViewById(R.id.butllay);

        // The loop runs while phone_tel is non-empty, and each pass consumes one comma-separated
        // entry and uses the index i as the button id. For "111,222" the first pass finds x=3,
        // labels a button "111" and keeps "222"; the second pass finds no comma, labels "222" and
        // empties the string. A leading comma gives x=0, so the else branch turns the whole
        // remainder into one button.
        for(int i=0;phone_tel.length()>0; i++){
            Button mButton0=new Button(this);
            int x= phone_tel.indexOf(",");
            if(x>0){
                phoneNum=phone_tel.substring(0,x);
                mButton0.setText(phone_tel.substring(0,x));
                phone_tel=phone_tel.substring(x+1);
                mButton0.setId(i);
            }else{
                mButton0.setText(phone_tel);
                mButton0.setId(i);
                phoneNum=phone_tel;
                phone_tel="";
            }
            mButton0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Button bt = (Button) v;
                    String str_bt=bt.getText().toString();
                    // A label such as "Office:123" dials only the part after the first colon, so
                    // the intent becomes "tel:123".
                    int x=str_bt.indexOf(":");
                    if(x>=0){
                        str_bt=str_bt.substring(x+1);
                    }
                    //确认权限
                    if(ContextCompat.checkSelfPermission(call_zdt_Activity.this,mpermission[0])!= PackageManager.PERMISSION_GRANTED){
                        //申请权限
                        ActivityCompat.requestPermissions(call_zdt_Activity.this,mpermission,5);
                    }else{
                        Uri uri=Uri.parse("tel:"+str_bt);
                        Intent intent=new Intent("android.intent.action.CALL",uri);
                        startActivity(intent);
                    }
                }
            });
            butllay.addView(mButton0);
        }

        mButtonOk =(Button) findViewById(R.id.btnOk);
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is disabled before the thread starts so a second tap cannot post the message
                // twice; the handler re-enables it when any reply arrives.
                if(validate()){
                    // 防止按钮重复提交
                    call_zdt_Activity.this.mButtonOk.setEnabled(false);
                    submit();
                }
            }
        });
        Button mButtonCancel =(Button) findViewById(R.id.btnCancel);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button clear =(Button) findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_msg.setText("");
            }
        });


        // Turned off by the handler when the list reply arrives.
        this.setProgressBarIndeterminateVisibility(true);
        //启动线程
        new Thread() {// 从服务器远程获取数据
            public void run() {
                SharedPreferences shared = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                // This local variable shadows the field, so the list request uses the session
                // stored in preferences rather than the one in the intent extra.
                String Msession = shared.getString("Msession", "");
                // The operation and session travel in the query string, and the POST body is
                // empty.
                final String entityURL = config.http_https
                        + config.ZDT_SERVER
                        + "/zdt/zzb_daibanshiyi.jsp?CZ=SELECT_ZCKH_CALL_ZDT_LIST&Msession="+Msession;
                Message msg = new Message();
                try {
                    // 从服务器端取值,取得返回值
                    String result = config.httpPOST(entityURL, "");
                    // Loading the contact list always reports code 1, whatever the reply. Only an
                    // "ok:" prefix is stripped before display; an exception reports code 3.
                    if(result == null) {
                        msg.what = 1;
                    }else if(result.startsWith("ok:")){
                        result = result.substring(3);
                        msg.what=1;
                    }else{
                        msg.what = 1;
                    }
                    msg.obj = result;
                } catch (Exception e) {
                    msg.what = 3;
                }
                // The worker thread hands the message to the handler, which runs on the thread
                // that created it in onCreate.
                zzb_Handler.sendMessage(msg);
            }
        }.start();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied entry shows the refusal alert and stops. An empty grantResults skips the loop
        // and shows the granted message.
        for(int i=0;i< grantResults.length;i++){
            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                showAlert("拒绝权限:无法通过本app直接拨打电话。");
                return;
            }
        }
        showAlert("已授权，再次点号码，拨打电话");
    }
    /**
     * Finds "&field=" and returns the text up to the next "&", or the trimmed rest of the string,
     * or null if the field is absent. For "&A=1&B=2", field "A" gives x=0, the remainder "1&B=2"
     * and the result "1". Field "B" gives x=4, the substring from 7 and the result "2". A field at
     * the very start with no leading "&" is not found.
     */
    public String get_zd(String xml,String field){
        int x= xml.indexOf("&"+field+"=");
        if(x<0) return null;
        xml=xml.substring(x+field.length()+2);
        x= xml.indexOf("&");
        if(x>=0) return xml.substring(0,x);
        return xml.trim();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    //将提交的数据，拼成请求参数
    private String makeEntity() {
        SharedPreferences shared = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String Msession = shared.getString("Msession", "");
        // Builds the body "Msession=…&CZ=ZCKH_CALL_ZDT_MSG&CALL_MSG=…". Only the message text is
        // URI-encoded.
        String xml="Msession=" + Msession;
        xml+= "&CZ=ZCKH_CALL_ZDT_MSG";
        xml+= "&CALL_MSG=" + Uri.encode(call_msg.getText().toString());
        return xml;
    }
    /*
     * 验证输入
     */
    private boolean validate() {
        //　格式上检查
        if (call_msg.getText().toString().length() < 1) {
            try{
                showAlert("信息不能空！");
            }catch(Exception e2){ }
            return false;
        }
        return true;
    }
    private void submit() {
        //加入等待光标
        this.setProgressBarIndeterminateVisibility(true);
        //启动线程
        new Thread() {// 向服务器提交数据
            public void run() {
                // This URL carries no query string; the operation code and session go in the body
                // from makeEntity.
                final String entityURL = config.http_https+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp";
                final String entity = makeEntity();
                Message msg = new Message();
                try {
                    // 从服务器端取值,取得返回值
                    String result = config.httpPOST(entityURL, entity);
                    // Only a reply starting with "ok:" counts as saved (code 9). A null or any
                    // other reply gives code 2, and the handler shows it as the alert text.
                    if(result == null){ msg.what = 2;}
                    else if(result.startsWith("ok:")){
                        result = result.substring(3);
                        msg.what=9;
                    }else{ msg.what = 2;}
                    msg.obj = result;
                } catch (Exception e) {
                    msg.what = 3;
                }
                zzb_Handler.sendMessage(msg);
            }
        }.start();
    }
    //显示结果
    private void showAlert(String msg){
        // The dialog cannot be cancelled by back or an outside tap. The OK listener is empty, so
        // the button's default dismissal closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,final int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
