/*
 * Shows the remaining trial period passed in through the intent and offers three actions. btn01
 * opens the purchase/top-up screen for user category "A" and otherwise shows a permission toast.
 * btn02 opens the menu screen for the current user category and closes this screen. btn03 asks the
 * server on a worker thread to extend the trial, then posts a numeric code to zzb_Handler, which
 * updates the UI on the main thread. The fields result and err_msg carry the server outcome from
 * the worker thread to the handler.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ywy_test_ts_Activity extends Activity {
    /**
     * Trial-period text taken from the "TEST_TS" intent extra and shown between spaces in zc_ts.
     */
    private String TEST_TS;
    /**
     * Text shown by the handler for code 3, when the server request throws.
     */
    String err_msg = "";
    String result = "";
    /**
     * User category from the intent, defaulted to "". btn01 later overwrites it from preferences,
     * so btn02 and btn03 act on whichever value was set last.
     */
    private String user_lb;
    private Handler zzb_Handler;
    private TextView zc_ts;
    private TextView dls_msg;
    private Button btn01;
    private Button btn02;
    private Button btn03;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.ywy_test_ts_activity);
        setTitle("试用期限提醒");

        config.err_program = "ywy_test_ts_Activity.java";

        final View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        // Built in onCreate, so messages run on the main thread. Codes: 1 means the extension
        // succeeded; 2 means the server reply did not start with "ok:" and the reply is shown; 3
        // means the request threw; 4 means the user is not category "A"; 0 means btn01 was pressed
        // without permission. Every code ends by hiding the progress spinner.
        zzb_Handler = new Handler(msg ->
        {
            if (msg.what == 1) {
                // After a successful extension the display is set to a fixed " 7 " and not to a
                // value parsed from the reply.
                zc_ts.setText(" 7 ");
            } else if (msg.what == 2) {
                try {
                    // Any exception from building or showing the dialog is swallowed, so a failed
                    // alert still lets the spinner be hidden below.
                    showAlert(result);
                } catch (Exception e) {

                }
            } else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception e) {

                }
            } else if (msg.what == 4) {
                try {
                    showAlert("延长期限只能由系统管理员申请");
                } catch (Exception e) {

                }
            } else if (msg.what == 0) {
                Toast.makeText(getApplicationContext(), "本功能需要系统管理员权限！", Toast.LENGTH_LONG).show();
            }
            setProgressBarIndeterminateVisibility(false);
            return true;
        });

        Intent itt = getIntent();
        TEST_TS = itt.getStringExtra("TEST_TS");
        user_lb = itt.getStringExtra("user_lb");
        // Defaulting to "" lets the equals checks in btn02 and btn03 run without a null test.
        if (user_lb == null) user_lb = "";
        zc_ts = (TextView) findViewById(R.id.syqx);
        zc_ts.setText(" " + TEST_TS + " ");

        dls_msg = (TextView) findViewById(R.id.dls_msg);
        btn01 = (Button) findViewById(R.id.btn01);
//关闭代理商
        if (!"*".equals("*")) {
            btn01.setEnabled(false);
            btn01.setText("请联系代理商购买/充值");
            dls_msg.setText("如果您直接向终端通购买服务，请在官网（www.vendor.example）下载安装终端通通用版本。否则：");
        } else {
            dls_msg.setVisibility(View.GONE);
        }


        btn01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preferences are the source here, not the intent. This listener also refreshes
                // the user_lb field as a side effect.
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                //用户信息
                user_lb = settings.getString("user_lb", "");
                String user_name = settings.getString("user_name", "");
                String user_code = settings.getString("code", "");
                String Msession = settings.getString("Msession", "");
                // Only category "A" may open the purchase screen; session and user details are
                // forwarded as extras.
                if (user_lb.equals("A")) {

                    Intent it = new Intent();
                    it.setClass(ywy_test_ts_Activity.this, gmcz_zdt_Activity.class);
                    it.putExtra("form", "LXFS");
                    it.putExtra("Msession", Msession);
                    it.putExtra("user_lb", user_lb);
                    it.putExtra("user_name", user_name);
                    it.putExtra("user_code", user_code);
                    startActivity(it);

                } else {
                    // The toast is routed through the handler as code 0. The handler also hides
                    // the spinner, which is harmless here.
                    Message msg3 = new Message();
                    msg3.what = 0;
                    zzb_Handler.sendMessage(msg3);
                }

            }
        });
        btn02 = (Button) findViewById(R.id.btn02);
        btn02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent it = new Intent();
                // Maps the category letter to a menu screen: A, G, Y, D, F and W each have their
                // own screen. Any other value, including "", falls through to
                // menu_cxy_Grid_Activity.
                if (user_lb.equals("A")) {
                    it.setClass(ywy_test_ts_Activity.this, menu_xtgly_Grid_Activity.class);
                } else if (user_lb.equals("G")) {
                    it.setClass(ywy_test_ts_Activity.this, menu_guanli_Grid_Activity.class);

                } else if (user_lb.equals("Y")) {
                    it.setClass(ywy_test_ts_Activity.this, menu_ywy_Grid_Activity.class);

                } else if (user_lb.equals("D")) {
                    it.setClass(ywy_test_ts_Activity.this, menu_ddy_Grid_Activity.class);

                } else if (user_lb.equals("F")) {
                    it.setClass(ywy_test_ts_Activity.this, menu_shy_Grid_Activity.class);

                } else if (user_lb.equals("W")) {
                    it.setClass(ywy_test_ts_Activity.this, menu_dingwei_Grid_Activity.class);
                } else if (user_lb.equals("M")) {
                    Toast.makeText(config.context, "user_lb==M被注释", Toast.LENGTH_LONG).show();
                } else {
                    it.setClass(ywy_test_ts_Activity.this, menu_cxy_Grid_Activity.class);
                }
                // finish() removes this reminder from the back stack once a menu screen is opened.
                startActivity(it);
                finish();

            }
        });

        btn03 = (Button) findViewById(R.id.btn03);
        btn03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spinner is shown before the thread starts; each handler code hides it again.
                setProgressBarIndeterminateVisibility(true);
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        // The category check runs on the worker thread. A non-"A" user gets code 4
                        // without any network call.
                        if (user_lb.equals("A")) {
                            SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);

                            String Msession = "";
                            Msession = settings.getString("Msession", "");

                            // The session is appended to the query string as is, and the POST body
                            // below is empty.
                            String use_url_str = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?CZ=YC_SYQ&Msession=" + Msession;
                            try {
                                // Stored in the shared field so the handler can show it for code
                                // 2. For example, a reply of "ok:..." gives code 1, and any other
                                // text gives code 2.
                                result = config.httpPOST(use_url_str, "");
                                if (result.startsWith("ok:")) {
                                    msg.what = 1;
                                } else {
                                    msg.what = 2;
                                }
                            } catch (Exception e) {
                                msg.what = 3;
                            }
                        } else {
                            msg.what = 4;
                        }
                        // Hands the outcome from the worker thread to the main thread.
                        zzb_Handler.sendMessage(msg);
                    }
                }.start();

            }
        });
    }

    /**
     * Modal alert that cannot be dismissed with Back or by tapping outside. Its only button just
     * closes it.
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
        AlertDialog alert = builder.create();
        alert.show();
    }
}
