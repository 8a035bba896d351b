/*
 * Lets the user see their recent contact records, call one of the configured phone numbers and
 * send a free-text message to the server. onCreate reads the session extras and builds one call
 * button per comma-separated number in the "TEL" preference. It then starts a background POST that
 * loads the recent records. The OK button runs validate and submit, and submit's thread posts the
 * body from makeEntity. Both threads leave the reply in the shared result field and send a code to
 * zzb_Handler, which updates the screen on the main thread and re-enables OK.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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

public class gmcz_zdt_Activity extends Activity {
    /**
     * Made in onCreate on the main thread, so its callback runs there. Worker threads hand their
     * outcome to it as message.what: 1 shows the records, 9 means saved, 2 shows the server reply
     * and 3 shows the network error.
     */
    private Handler zzb_Handler;
    String result;
    String from;
    String CZ = "";
    String err_msg = "";
    EditText call_msg;

    Button mButtonOk;
    /**
     * Dialing through ACTION_CALL needs CALL_PHONE at runtime; index 0 is checked before each call
     * and the whole array is requested.
     */
    public static final String mpermission[] = {Manifest.permission.CALL_PHONE};
    String SYS_LB = "";
    String Msession = "";
    String user_lb = "";
    String user_name = "";
    String user_code = "";
    String MSG;
    String ZDT_ZJLX_MSG;
    String position;

    Button phone1, phone2, phone3, ht_view;
    int xx = 0;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; it enables the title-bar spinner that
        // setProgressBarIndeterminateVisibility toggles while requests run.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.gmcz_zdt_activity);

        config.err_program="gmcz_zdt_Activity.java";
        View rootView = findViewById(android.R.id.content);
        // Pads the content by the system bar insets so the layout is not drawn under the status or
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Msession = getIntent().getStringExtra("Msession");
        user_lb = getIntent().getStringExtra("user_lb");
        user_name = getIntent().getStringExtra("user_name");
        user_code = getIntent().getStringExtra("user_code");
        // The extra key is "form", the same key that the launched screens below receive; null
        // becomes "" so equals cannot throw.
        from = getIntent().getStringExtra("form");
        if (from == null) from = "";
        if (from.equals("LXFS")) {
            LinearLayout ll01 = (LinearLayout) findViewById(R.id.LL01);
            ll01.setVisibility(LinearLayout.GONE);
        }
        err_msg = getString(R.string.net_err).toString();
        zzb_Handler = new Handler(message -> {
            if (message.what == 1) {
                TextView lxjl = (TextView) findViewById(R.id.lxjl);
                lxjl.setText("您最近联系的记录：\n" + result);
            } else if (message.what == 9) {
                Toast.makeText(getApplicationContext(), "正确保存", Toast.LENGTH_LONG).show();
                gmcz_zdt_Activity.this.finish();
            } else if (message.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception e) {
                }
            } else if (message.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception e) {
                }
            }
            // Runs for every message code, so the OK button disabled in its click handler is
            // re-enabled after any reply and the spinner stops.
            mButtonOk.setEnabled(true);
            setProgressBarIndeterminateVisibility(false);
            return true;
        });
        // MODE_MULTI_PROCESS reloads the preferences file so values written by another process are
        // seen.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String Tel = sp.getString("TEL", "");

        if (user_lb == null) user_lb = "";
        // Only user_lb "A" sees LL00 and its button, which opens fee_hd_pic_Activity with the same
        // session extras.
        if (user_lb.equals("A")) {
            LinearLayout LL00 = (LinearLayout) findViewById(R.id.LL00);
            LL00.setVisibility(LinearLayout.VISIBLE);
            Button hdOk = (Button) findViewById(R.id.hdOk);
            hdOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.setClass(gmcz_zdt_Activity.this, fee_hd_pic_Activity.class);
                    it.putExtra("zhuyi", "说明");
                    it.putExtra("form", "");
                    it.putExtra("Msession", Msession);
                    it.putExtra("user_lb", user_lb);
                    it.putExtra("user_name", user_name);
                    it.putExtra("user_code", user_code);
                    startActivity(it);
                }
            });
        }
        call_msg = (EditText) findViewById(R.id.call_msg);
        LinearLayout butllay = (LinearLayout) findViewById(R.id.butllay);
        int i = 0;
        // Splits the comma-separated list into buttons with ids 0, 1, 2… For example
        // "Office:123,456" gives the buttons "Office:123" and "456".
        while (Tel.length() > 0) {
            Button phone = new Button(this);
            // 使用indexOf方法查找指定字符的索引
            int commaIndex = Tel.indexOf(",");
            // A comma at index 0 is not > 0, so it falls to the else branch and the whole
            // remaining text, comma included, becomes one button.
            if (commaIndex > 0) {
                phoneNum = Tel.substring(0, commaIndex);
                Tel = Tel.substring(commaIndex + 1);
                phone.setText(phoneNum);
                phone.setId(i);
            } else {
                phoneNum = Tel;
                phone.setText(Tel);
                phone.setId(i);
                Tel = "";
            }
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = ((Button) v).getText().toString();
                    int x = 0;
                    // Only the text after the first ':' is dialed, so the label "Office:123" calls
                    // "tel:123"; text without ':' is dialed whole.
                    x = phone.indexOf(":");
                    if (x >= 0) phone = phone.substring(x + 1);
                    String url = "tel:" + phone;

                    // Without the permission the tap only asks for it and returns. The user has to
                    // tap the number again after granting, as onRequestPermissionsResult tells
                    // them.
                    if ((ContextCompat.checkSelfPermission(gmcz_zdt_Activity.this, mpermission[0]) != PackageManager.PERMISSION_GRANTED)) {
                        //申请权限mpermission[0]
                        ActivityCompat.requestPermissions(gmcz_zdt_Activity.this, mpermission, 5);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    startActivity(intent);
                }
            });
            butllay.addView(phone);
            i++;
        }
        ht_view = (Button) findViewById(R.id.ht_view);
        // Opens view_ht_Activity with "form" set to "title" and the session extras.
        ht_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(gmcz_zdt_Activity.this, view_ht_Activity.class);
                it.putExtra("zhuyi", "说明");
                it.putExtra("form", "title");
                it.putExtra("Msession", Msession);
                it.putExtra("user_lb", user_lb);
                it.putExtra("user_name", user_name);
                it.putExtra("user_code", user_code);
                startActivity(it);
            }
        });

        mButtonOk = findViewById(R.id.btnOk);
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button stays disabled until zzb_Handler handles the reply, which blocks a
                // second submit while one is in flight.
                if (validate()) {
                    //不允许重复点击
                    mButtonOk.setEnabled(false);
                    //提交到服务器
                    submit();
                }
            }
        });
        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gmcz_zdt_Activity.this.finish();
            }
        });
        final Button btnclear = findViewById(R.id.clear);
        btnclear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                call_msg.setText("");
            }
        });
        //提示界面运行中
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                // This Msession comes from the preferences, not from the intent extra, and hides
                // the field of the same name inside this thread.
                SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String Msession = sp.getString("Msession", "");
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?CZ=SELECT_ZCKH_CALL_ZDT_LIST&Msession=" + Msession;
                Message message = new Message();
                try {
                    result = config.httpPOST(url, "");
                    // An "ok:" prefix is stripped, so "ok:abc" leaves "abc". A reply without the
                    // prefix also sends code 1 and is shown unchanged.
                    if (result != null && result.startsWith("ok:")) {
                        result = result.substring(3);
                        message.what = 1;
                    } else {
                        message.what = 1;
                    }
                } catch (Exception e) {
                    message.what = 2;
                }
                zzb_Handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Returns the value of key zd in a "&key=value&…" string, or null if "&zd=" is missing. For
     * "&A=1&B=2", "A" cuts at index 0+1+2=3 and returns "1"; "B" gives "2".
     */
    public String get_zd(String Msg_str, String zd) {
        int x = Msg_str.indexOf("&" + zd + "=");
        if (x < 0) return null;
        // Skips the '&', the key and the '='. Only a last value is trimmed, and a key at the very
        // start without a leading '&' is not found.
        Msg_str = Msg_str.substring(x + zd.length() + 2);
        x = Msg_str.indexOf("&");
        if (x >= 0) return Msg_str.substring(0, x);
        return Msg_str.trim();
    }

    String phoneNum;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int i = 0;
        // Counts leading grants; i stops at the first result that is not granted.
        while (i < grantResults.length) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                i++;
            } else {
                break;
            }
        }
        // An empty grantResults, which the system returns when the request is cancelled, leaves i
        // at 0 and takes the "granted" branch. requestCode is not checked.
        if (i < grantResults.length) {
            showAlert("拒绝权限:无法通过本app直接拨打电话。");
        } else {
            showAlert("已授权，再次点号码，拨打电话");
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the form body with a leading '&', in the same key=value form that get_zd reads. It is
     * called from submit's worker thread.
     */
    private String makeEntity() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String _Msession = sp.getString("Msession", "");
        String entity = "&Msession=" + _Msession;
        entity += "&CZ=ZCKH_CALL_ZDT_MSG";
        String call_msgS = call_msg.getText().toString();
        // Uri.encode escapes '&', '=' and non-ASCII text so the message cannot break the key=value
        // pairs.
        entity += "&CALL_MSG=" + Uri.encode(call_msgS);
        return entity;
    }

    private boolean validate() {
        // Only an empty field is rejected; text of only spaces passes.
        if (call_msg.getText().toString().isEmpty()) {
            try {
                showAlert("信息不能空！");
            } catch (Exception e) {
            }
            return false;
        }
        return true;
    }

    /**
     * 把输入框中所有的信息提交到服务器。
     */
    private void submit() {
        //提示界面运行中
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp";
                Message message = new Message();
                try {
                    result = config.httpPOST(url, makeEntity());
                    // Code 9 shows "saved" and closes the screen; code 2 shows the server's reply
                    // in a dialog; code 3, from an exception, shows the net_err string.
                    if (result != null && result.startsWith("ok:")) {
                        result = result.substring(3);
                        message.what = 9;
                    } else {
                        message.what = 2;
                    }
                } catch (Exception e) {
                    message.what = 3;
                }
                zzb_Handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * The dialog cannot be dismissed by Back or an outside touch, only by its single button.
     */
    private void showAlert(String Message) {
        //定义AlertDialog.Builder对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置Message显示内容
        builder.setMessage(Message).setCancelable(false)
                //确定按钮的Click事件
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // Empty on purpose: the positive button already dismisses the dialog, so
                    // nothing else happens.
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        //创建Dialog并显示
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
