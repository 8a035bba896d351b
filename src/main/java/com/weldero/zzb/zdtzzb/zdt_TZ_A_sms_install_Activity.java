package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.StringTokenizer;

public class zdt_TZ_A_sms_install_Activity extends Activity {

    String MSG;
    String ZDT_ZJLX_MSG;

    String SMS_msg;
    TextView sl1;
    TextView sl2;
    TextView textView_msg;
    TextView phone;

    private Handler handler;//消息处理
    private static final int PHOTO_GRAPH = 1;

    String yg_phone = "";
    String name = "";
    String mm = "";
    int send_xh = 0;

    String err_msg = "";
    String result = "";
    int xx = 0;
    String CZ;
    String LB;
    EditText send_msg;
    Button btnCX, btnOk;

    SmsManager sManager;

    //程序创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //标题栏不确定的进度条
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.zdt_tz_a_sms_install_activity);
        setTitle("发送短信帮助安装新系统");
        config.err_program = "zzb_TZ_A_sms_install_Activity.java";
        err_msg = getString(R.string.net_err);

        // 按系统栏尺寸设置内容区内边距
        View androidContent = findViewById(android.R.id.content);
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(androidContent, (v, insets) -> {
            androidx.core.graphics.Insets sysBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
            v.setPadding(sysBars.left, sysBars.top, sysBars.right, sysBars.bottom);
            return insets;
        });

        sManager = SmsManager.getDefault();
        handler = new Handler(msg -> {
            if (msg.what == PHOTO_GRAPH) {
                sl2.setText(result.substring(0, result.indexOf(":")));
                result = result.substring(result.indexOf(":") + 1);
                setProgressBarIndeterminateVisibility(false);
                btnCX.setEnabled(true);
                btnOk.setEnabled(true);
            } else if (msg.what == 2) {
                setProgressBarIndeterminateVisibility(false);
                btnCX.setEnabled(true);
                btnOk.setEnabled(true);
                try {
                    showAlert(result);
                } catch (Exception err) {
                }
            } else if (msg.what == 3) {
                setProgressBarIndeterminateVisibility(false);
                btnCX.setEnabled(true);
                btnOk.setEnabled(true);
                try {
                    showAlert(err_msg);
                } catch (Exception err) {
                }
            } else if (msg.what == 8) {
                try {
                    SMS_msg = send_msg.getText().toString();
                    String s = SMS_msg.replace("@zh", name);
                    s = s.replace("@mm", mm);
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                    sManager.sendTextMessage(yg_phone, null, s, pi, null);
                    sl1.setText(send_xh + "");
                    phone.setText(yg_phone + "");
                    Toast.makeText(getApplicationContext(), send_xh + ":" + yg_phone + "-" + s, Toast.LENGTH_LONG).show();

                } catch (Exception e1) {
                    showAlert("因软件商店政策限制，从软件商店下载的版本，短信发送功能不能正常使用，请选择“账户管理-》软件升级”，强制升级后再用，或到官网www.software.example下载安装完整功能版本。给您带来不便，我们深表歉意。");
                }
            } else if (msg.what == 9) {
                setProgressBarIndeterminateVisibility(false);
                btnCX.setEnabled(true);
                btnOk.setEnabled(true);
            }
            return true;
        });

        sl1 = (TextView) findViewById(R.id.sl1);
        sl2 = (TextView) findViewById(R.id.sl2);
        phone = (TextView) findViewById(R.id.phone);
        send_msg = (EditText) findViewById(R.id.send_msg);


        Button mBtnCX = (Button) findViewById(R.id.btnCancel);
        mBtnCX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        btnCX = (Button) findViewById(R.id.btnCX);
        btnCX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnCX.setEnabled(false);
                btnOk.setEnabled(false);
                get_zh();
            }
        });


        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnCX.setEnabled(false);
                btnOk.setEnabled(false);
                send_sms();
            }
        });

    }


    //制作请求实体
    private String makeEntity() {
        SharedPreferences settings;
        settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String msession = settings.getString("Msession", "");
        String return_string = "&Msession=" + msession;
        return_string += "&CZ=GET_ZDT_WLQH_INSTALL_SMS";
        return return_string;
    }

    //获取待发送安装短信的名单
    private void get_zh() {
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                String path = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/" + "zzb_ml2.jsp";
                String Entity = makeEntity();
                Message msg = new Message();

                try {

                    result = config.httpPOST(path, Entity);

                    if (result.startsWith("ok:")) {
                        msg.what = PHOTO_GRAPH;
                        result = result.substring(3);//去掉关键字
                    } else {
                        msg.what = 2;
                    }

                } catch (Exception e) {
                    msg.what = 3;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    //发送短信帮助安装新系统
    private void send_sms() {
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {

                StringTokenizer st = new StringTokenizer(result, "\n");
                while (st.hasMoreTokens()) {
                    String temp = st.nextToken();
                    StringTokenizer st2 = new StringTokenizer(temp, ",");
                    if (st2.hasMoreTokens()) {
                        yg_phone = st2.nextToken();
                    } else {
                        yg_phone = "";
                    }
                    if (st2.hasMoreTokens()) {
                        name = st2.nextToken();
                    } else {
                        name = "";
                    }

                    if (st2.hasMoreTokens()) {
                        mm = st2.nextToken();
                    } else {
                        mm = "";
                    }
                    send_xh++;

                    Message msg = new Message();
                    msg.what = 8;
                    handler.sendMessage(msg);

                    try {
                        sleep(6000);
                    } catch (Exception err) {
                    }

                }

                Message msg = new Message();
                msg.what = 9;
                handler.sendMessage(msg);

            }
        }.start();
    }


    //警告框
    private void showAlert(String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(zdt_TZ_A_sms_install_Activity.this);
        builder.setMessage(info)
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
