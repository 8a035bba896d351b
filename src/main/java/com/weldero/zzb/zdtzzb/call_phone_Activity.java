/*
 * Shows one customer record passed in through intent extras, lets the user dial the customer or an
 * administrator, edit and submit a follow-up note, and run account actions such as password reset,
 * phone unbinding, deletion and taking over the customer. Most server calls run on a new thread
 * that posts an integer code to zzb_Handler, and the handler updates views, shows alerts or
 * finishes on the main thread. A company-name lookup starts at the end of onCreate on every
 * launch, and an administrator lookup starts only when a CODE extra is present. Submitting the
 * note goes through validate, then submit, then makeEntity, and on success returns the note,
 * position and CZ to the caller with RESULT_OK.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class call_phone_Activity extends Activity {

    String MSG;
    String KH_NAME;
    String LB;
    String CZ;
    /**
     * Starts empty and is reset to "" in onCreate when the CODE extra is absent. This lets the
     * length check and the query strings that append it rely on a non-null value.
     */
    String CODE = "";
    String ZDT_ZJLX_MSG;
    CheckBox cbox;
    String position;
    String phoneNum;
    Button phone;
    TextView textView_msg;
    EditText call_msg;
    Button zdt_ywy_name;
    int xx = 0;
    /**
     * Filled once in onCreate from the net_err string resource. Codes 3 and 13 show it when an
     * HTTP call throws.
     */
    String err_msg = "";
    /**
     * Last reply text from the most recent request that writes here. Background threads assign it
     * before they send their code, and the handler reads it for codes 2 and 12.
     */
    String result = "";
    private Handler zzb_Handler;
    String ZDT_YWY_NAME = "";
    /**
     * Counts accepted dial taps on both phone buttons, whether the dial screen opened or the
     * permission was requested instead.
     */
    int phone_cs = 0;
    TextView xt_name_s;
    Button xt_phone;
    /**
     * Stays null until a code 1 reply arrives. The delete-company dialog shows it, so that dialog
     * reflects whatever reply has come in by the time it opens.
     */
    String qy_msg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content. That is why this
        // call comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.call_phone_activity);
        config.err_program = "call_phone_Activity.java";
        // Pads the content root by the system-bar insets so the layout is not drawn under the
        // status or navigation bars. Returning the insets unchanged leaves them available to child
        // views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Every read of SETTING_PREF in this class passes MODE_MULTI_PROCESS.
        SharedPreferences setting = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        // user_lb is read once here and decides which admin-only buttons (SET_WEB, zh_setup,
        // set_fee_yue) are shown.
        String MY_LB = setting.getString("user_lb", "");
        String MY_NAME = setting.getString("user_name", "");
        position = getIntent().getStringExtra("position");
        phoneNum = getIntent().getStringExtra("phoneNum");
        KH_NAME = getIntent().getStringExtra("KH_NAME");
        MSG = getIntent().getStringExtra("MSG");
        LB = getIntent().getStringExtra("LB");
        // CZ and CODE are normalised to "" because later code calls equals and length on them. The
        // other extras may stay null.
        if ((CZ = getIntent().getStringExtra("CZ")) == null)
            CZ = "";
        if ((CODE = getIntent().getStringExtra("CODE")) == null)
            CODE = "";
        ZDT_ZJLX_MSG = getIntent().getStringExtra("ZDT_ZJLX_MSG");
        textView_msg = (TextView) findViewById(R.id.textView_msg);
        cbox = (CheckBox) findViewById(R.id.xg_flag);
        phone = (Button) findViewById(R.id.phone);
        call_msg = (EditText) findViewById(R.id.call_msg);
        textView_msg.setText(MSG);
        phone.setText(phoneNum);
        call_msg.setText(ZDT_ZJLX_MSG);
        err_msg = this.getString(R.string.net_err).toString();
        // The handler is created in onCreate, so its messages are handled on the main thread. The
        // two start-up requests (codes 1 and 6) hand their reply over in msg.obj, since they run
        // at once; the other requests write the shared result field before sending their code.
        zzb_Handler = new Handler(msg -> {
            if (msg.what == 1) {
                // Code 1 is only sent when the reply starts with "ok:", so substring(3) removes
                // exactly that prefix. For example, "ok:ABC" becomes "ABC".
                qy_msg = ((String) msg.obj).substring(3);
                ((TextView) findViewById(R.id.dw_name)).setText("注册：" + qy_msg);
            } else {
                if (msg.what == 2) {
                    try {
                        // Code 2 comes both from the start-up lookup, which puts its reply in
                        // msg.obj, and from requests that leave obj null and write result. For
                        // that reason the text is taken from obj when present.
                        showAlert(msg.obj != null ? msg.obj.toString() : result);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 3) {
                    try {
                        showAlert(err_msg);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 4) {
                    // Code 4 means submit succeeded. The caller gets the edited note, position and
                    // CZ back. The "" + position concatenation turns a null position into the text
                    // null rather than a null extra.
                    Intent mIntent = new Intent();
                    mIntent.putExtra("call_msg", call_msg.getText().toString());
                    mIntent.putExtra("position", "" + position);
                    mIntent.putExtra("CZ", CZ);
                    call_phone_Activity.this.setResult(RESULT_OK, mIntent);
                    call_phone_Activity.this.finish();
                } else if (msg.what == 6) {
                    xt_name_s = (TextView) findViewById(R.id.xt_name_s);
                    xt_phone = (Button) findViewById(R.id.xt_phone);
                    // The administrator reply is "ok:" followed by &NAME=value pairs. get_zd pulls
                    // out the NICHENG and PHONE fields after the prefix is removed.
                    String xtgly = ((String) msg.obj).substring(3);
                    xt_name_s.setText(get_zd(xtgly, "NICHENG"));
                    xt_phone.setText(get_zd(xtgly, "PHONE"));
                    xt_phone.setVisibility(View.VISIBLE);
                    xt_phone.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String txthh = xt_phone.getText().toString();
                            // Numbers shorter than 8 characters are rejected before any permission
                            // check or dial attempt.
                            if (txthh.length() < 8) {
                                Toast.makeText(getApplicationContext(), "电话号码错", Toast.LENGTH_SHORT).show();
                            } else {
                                // If CALL_PHONE is not yet granted, only the permission request
                                // (code 5) is made and no dial screen opens.
                                // onRequestPermissionsResult then tells the user to tap again.
                                if (ContextCompat.checkSelfPermission(call_phone_Activity.this, mpermission[0]) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(call_phone_Activity.this, mpermission, 5);
                                } else {
                                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txthh));
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                                phone_cs++;
                            }
                        }
                    });
                } else if (msg.what == 8) {
                    try {
                        // The reset notice toast appears only when an administrator phone has been
                        // loaded and is longer than 8 characters. The success toast below appears
                        // in every case.
                        if (xt_phone != null && xt_phone.getText().toString().length() > 8) {
                            SmsManager sm = SmsManager.getDefault();
                            Toast.makeText(config.context, "您的终端通登录密码已经被重置为000000（六个零），请用新密码登录，登录后第一件事情：修改您的密码。", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        showAlert("因软件商店政策限制，从软件商店下载的版本，短信发送功能不能正常使用，请选择“账户管理-》软件更新”，强制更新后再用，或到官网www.vendor.example下载安装完整功能版本。给您带来不便，我们深表歉意。");
                    }
                    // Reached after the try block whether or not it threw, so a successful reset
                    // always ends with this toast.
                    Toast.makeText(getApplicationContext(), "成功重置，已发短信通知", Toast.LENGTH_LONG).show();
                } else if (msg.what == 9) {
                    // Code 9 comes only from the SET_WEB request. The activity finishes without
                    // setting a result.
                    Toast.makeText(getApplicationContext(), "发布成功!", Toast.LENGTH_SHORT).show();
                    call_phone_Activity.this.finish();
                } else if (msg.what == 10) {
                    // Code 10 means the take-over succeeded. The current user's name from
                    // SETTING_PREF becomes the owner shown on the button and is held in
                    // ZDT_YWY_NAME, so the next tap offers the new owner in its question.
                    ZDT_YWY_NAME = setting.getString("user_name", "");
                    zdt_ywy_name.setText(ZDT_YWY_NAME);
                    try {
                        showAlert("您已成为该客户的经理，请及时联系、维护，客户在自己的软件中，能查到您的联系方式，可能随时联系，请确保通信畅通。\n\n在 “我的客户” 功能中，可查到您维护的所有客户。");
                    } catch (Exception e) {
                    }
                } else if (msg.what == 12) {
                    try {
                        showAlert(result);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 13) {
                    try {
                        showAlert(err_msg);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 14) {
                    try {
                        showAlert("成功解除了《" + KH_NAME + "》的绑定。现在请" + KH_NAME + "用新手机登录。注意：再次登录时，会绑定所用手机，一旦绑定，" + KH_NAME + "以后也只能用这个手机，直到下一次解除绑定。");
                    } catch (Exception e) {
                    }
                } else if (msg.what == 15) {
                    try {
                        showAlert("已删除《" + KH_NAME + "》。");
                    } catch (Exception e) {
                    }
                }
            }
            // Runs for every message, including codes no branch matches. Any request therefore
            // ends by hiding the progress indicator.
            setProgressBarIndeterminateVisibility(false);
            return true;
        });

        phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null or empty phoneNum extra only shows a toast. Otherwise the same
                // permission-then-dial steps as the administrator phone apply.
                if (phoneNum != null && !"".equals(phoneNum)) {
                    if (ContextCompat.checkSelfPermission(call_phone_Activity.this, mpermission[0]) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(call_phone_Activity.this, mpermission, 5);
                    } else {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                    phone_cs++;
                } else {
                    Toast.makeText(getApplicationContext(), "没有电话号码!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button SET_WEB = (Button) findViewById(R.id.set_web);
        String DW_KH = getIntent().getStringExtra("DW_KH");
        // The web-setting button is offered only when the activity was opened with CZ equal to
        // ZDT_CALL_qiye_MSG.
        if (CZ.equals("ZDT_CALL_qiye_MSG")) {
            // The check passes when MY_LB is a substring of "AG", such as A, G or AG. An empty
            // user_lb also passes, because indexOf of an empty string returns 0.
            if ("AG".indexOf(MY_LB) >= 0) {//只有当前登录用户是AG才能设置
                SET_WEB.setVisibility(View.VISIBLE);
            }
            SET_WEB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setProgressBarIndeterminateVisibility(true);
                    Thread thread = new Thread() {
                        public void run() {
                            String Msession = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
                            // Session and customer name travel as query parameters, and the POST
                            // body is empty. Success sends code 9, a non-ok reply sends code 2,
                            // and an exception sends code 3.
                            String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?CZ=SET_WEB&Msession=" +
                                    Msession + "&KH_NAME=" + KH_NAME;
                            Message msg = new Message();
                            try {
                                result = config.httpPOST(url, "");
                                if (result != null && result.startsWith("ok:")) {
                                    msg.what = 9;//完成
                                } else {
                                    msg.what = 2;//报错
                                }
                            } catch (Exception e) {
                                msg.what = 3;//错误
                            }
                            zzb_Handler.sendMessage(msg);
                        }
                    };
                    thread.start();
                }
            });
        }

        // The administrator lookup runs only when a customer CODE was passed. Without it, the
        // xt_name_s and xt_phone views are never filled.
        if (CODE.length() > 0) {
            Thread thread = new Thread() {
                public void run() {
                    String Msession = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
                    String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?CZ=GET_XTGLY&Msession=" +
                            Msession + "&CODE=" + CODE;
                    // When the reply does not start with "ok:" or the call throws, msg.what stays
                    // 0. No handler branch matches 0, so the only visible effect is the progress
                    // indicator being hidden.
                    Message msg = new Message();
                    try {
                        msg.obj = config.httpPOST(url, "");
                        if (msg.obj != null && msg.obj.toString().startsWith("ok:")) {
                            msg.what = 6;//完成
                        }
                    } catch (Exception e) {
                    }
                    zzb_Handler.sendMessage(msg);
                }
            };
            thread.start();
        }

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // submit starts only after validate accepts the note. A rejected note leaves the
                // screen open with an alert.
                if (validate()) {
                    submit();
                }
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button list_yg = (Button) findViewById(R.id.list_yg);
        list_yg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                // Opens the customer list filtered to this customer, with empty start and end
                // dates, the current owner name and XTGLY set to "0".
                i.setClass(call_phone_Activity.this, ListView_zckh_zjsy_Activity.class);
                i.putExtra("QSRQ", "");
                i.putExtra("ZZRQ", "");
                i.putExtra("ZDT_YWY_NAME", ZDT_YWY_NAME);
                i.putExtra("QIYE_JC", KH_NAME);
                i.putExtra("XTGLY", "0");
                i.putExtra("KH_CODE", CODE);
                startActivityForResult(i, 1);
            }
        });
        Button guiji = (Button) findViewById(R.id.guiji);
        guiji.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(call_phone_Activity.this, list_gps_10f_Overlay.class);
                i.putExtra("YWY_NAME", KH_NAME);
                startActivityForResult(i, 1);
            }
        });

        Button zh_setup = (Button) findViewById(R.id.zh_setup);
        // zh_setup is hidden unless the same AG check passes. Its listener is still attached.
        if ("AG".indexOf(MY_LB) >= 0) {
        } else {
            zh_setup.setVisibility(View.GONE);
        }
        zh_setup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CODE == null)
                    CODE = "";
                Toast.makeText(config.context, "zh_setup_Activity", Toast.LENGTH_LONG).show();
                Intent i = new Intent(call_phone_Activity.this, zh_setup_Activity.class);
                i.putExtra("KH_NAME", KH_NAME);
                i.putExtra("CODE", CODE);
                startActivityForResult(i, 1);
            }
        });

        Button apk_list = (Button) findViewById(R.id.apk_list);
        apk_list.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CODE == null)
                    CODE = "";
                Toast.makeText(config.context, "apk_list_Activity", Toast.LENGTH_LONG).show();
            }
        });

        Button set_fee_yue = (Button) findViewById(R.id.set_fee_yue);
        // set_fee_yue is made visible and given a listener only when the AG check passes.
        if ("AG".indexOf(MY_LB) >= 0) {
            set_fee_yue.setVisibility(View.VISIBLE);
            set_fee_yue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (CODE == null)
                        CODE = "";
                    Intent i = new Intent(call_phone_Activity.this, set_fee_yue_Activity.class);
                    i.putExtra("KH_NAME", KH_NAME);
                    i.putExtra("CODE", CODE);
                    startActivityForResult(i, 1);
                }
            });
        }

        Button clear = (Button) findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                call_msg.setText("");
            }
        });

        Button re_password = (Button) findViewById(R.id.re_password);
        re_password.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is sent until the user confirms. The confirm button then starts a thread
                // that posts RE_PASSWORD with the customer name and CODE. An ok reply sends code
                // 8, a non-ok reply sends code 2, and an exception sends code 3.
                new AlertDialog.Builder(call_phone_Activity.this).setTitle("重置密码->000000").setMessage("：" + KH_NAME).setPositiveButton("确定重置",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setProgressBarIndeterminateVisibility(true);
                                Thread thread = new Thread() {
                                    public void run() {
                                        String Msession = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
                                        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp?CZ=RE_PASSWORD&Msession=" +
                                                Msession + "&KH_NAME=" + KH_NAME + "&CODE=" + CODE;
                                        Message msg = new Message();
                                        try {
                                            result = config.httpPOST(url, "");
                                            if (result != null && result.startsWith("ok:")) {
                                                msg.what = 8;//完成
                                            } else {
                                                msg.what = 2;//报错
                                            }
                                        } catch (Exception e) {
                                            msg.what = 3;//错误
                                        }
                                        zzb_Handler.sendMessage(msg);
                                    }
                                };
                                thread.start();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
            }
        });

        Button jcbd = (Button) findViewById(R.id.jcbd);
        jcbd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(call_phone_Activity.this).setTitle("解除登录手机绑定").setMessage("：" + KH_NAME).setPositiveButton("解除",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setProgressBarIndeterminateVisibility(true);
                                Thread thread = new Thread() {
                                    public void run() {
                                        String Msession = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
                                        // A stored session of 8 characters or fewer is handed to
                                        // config.get_css together with the key Msession, and
                                        // whatever that returns is used in the URL.
                                        if (Msession == null)
                                            Msession = "";
                                        if (Msession.length() <= 8)
                                            Msession = config.get_css("Msession", Msession);
                                        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp?Msession=" +
                                                Msession + "&CZ=ZDT_RESET_PHONE&YWY_NAME=" + KH_NAME;
                                        Message msg = new Message();
                                        try {
                                            result = config.httpPOST(url, "");
                                            // A null reply throws here and is caught, which yields
                                            // code 13. A non-ok reply yields code 12, whose alert
                                            // shows result.
                                            if (result.startsWith("ok:")) {
                                                msg.what = 14;//完成
                                            } else {
                                                msg.what = 12;//报错
                                            }
                                        } catch (Exception e) {
                                            msg.what = 13;//错误
                                        }
                                        zzb_Handler.sendMessage(msg);
                                    }
                                };
                                thread.start();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
            }
        });

        //删除企业
        Button del_qy = (Button) findViewById(R.id.del_qy);
        del_qy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirmation shows the account name and the registered company text from
                // qy_msg. This lets the user check which company will be removed before anything
                // is sent.
                new AlertDialog.Builder(call_phone_Activity.this).setTitle("将这个企业彻底删除（不能恢复）").setMessage("账号：" + KH_NAME + "\n\n（仔细核对,千万不能误删）:\n\n注册：" + qy_msg).setPositiveButton("删除",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setProgressBarIndeterminateVisibility(true);
                                Thread thread = new Thread() {
                                    public void run() {
                                        // Reads the session through config.context rather than
                                        // this activity, but the short-session fallback to get_css
                                        // is the same as for unbinding.
                                        String Msession = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
                                        if (Msession == null)
                                            Msession = "";
                                        if (Msession.length() <= 8)
                                            Msession = config.get_css("Msession", Msession);
                                        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml4.jsp?Msession=" +
                                                Msession + "&CZ=DEL_QY&YWY_NAME=" + KH_NAME;
                                        Message msg = new Message();
                                        try {
                                            result = config.httpPOST(url, "");
                                            if (result.startsWith("ok:")) {
                                                // This request reports success with its own code 15.
                                                msg.what = 15;//完成
                                            } else {
                                                msg.what = 12;//报错
                                            }
                                        } catch (Exception e) {
                                            msg.what = 13;//错误
                                        }
                                        zzb_Handler.sendMessage(msg);
                                    }
                                };
                                thread.start();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
            }
        });

        // The current owner comes from the ZDT_YWY_NAME extra, with null turned into "". The
        // button's question depends on whether this is empty.
        ZDT_YWY_NAME = getIntent().getStringExtra("ZDT_YWY_NAME");
        zdt_ywy_name = (Button) findViewById(R.id.zdt_ywy_name);
        if (ZDT_YWY_NAME == null)
            ZDT_YWY_NAME = "";
        zdt_ywy_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ZDT_YWY_NAME.length() > 0) {
                    showAlert_zdt_ywy_name("此客户当前由 " + ZDT_YWY_NAME + " 维护，要抢过来吗？");
                } else {
                    showAlert_zdt_ywy_name("此客户当前无人维护，要抢过来吗？");
                }
            }
        });

        ImageButton system_back_button = (ImageButton) findViewById(R.id.system_back_button);
        system_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton system_help_button = (ImageButton) findViewById(R.id.system_help_button);
        system_help_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(call_phone_Activity.this);
                View textEntryView = inflater.inflate(R.layout.help_dialog_kh_ywsj_xssb_activity, null);
                TextView sys_help_msg = (TextView) textEntryView.findViewById(R.id.sys_help_msg);
                // Fixed help text shown in a dialog built from the
                // help_dialog_kh_ywsj_xssb_activity layout.
                String s = "       ●本功能增加、修改商品及其分类。\n" +
                        "       ●商品分三层类别，先增加大类，大类下再增加小类，小类下增加具体产品；\n" +
                        "       ●分类条码、型号代码可以为空；\n" +
                        "       ●名称就是具体分类或产品的名称；\n" +
                        "       ●型号代码要显示在报表（如日报单）中，用来区分每种产品，所以，请保证每个型号代码简洁、明了、唯一；\n" +
                        "       ●规格说明，用来描述该产品的较为详细的信息，请根据产品情况填写；\n" +
                        "       ●促销亮点和关键说明都是为了给一线销售人员快速、准确掌握产品营销知识而提供的，将显示在培训资料中；\n" +
                        "       ●类型可以自定义，您自行定义成A类表示重点产品，B类代表代理产品等等。";

                sys_help_msg.setText(s);
                new AlertDialog.Builder(call_phone_Activity.this).setTitle("帮助信息").setView(textEntryView).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create().show();
            }
        });

        // The progress indicator is shown before the company-name lookup starts. It is hidden when
        // that request's message, or any other message, reaches the handler.
        setProgressBarIndeterminateVisibility(true);
        Thread thread = new Thread() {
            public void run() {
                String Msession = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?CZ=SELECT_DW_NAME&Msession=" +
                        Msession + "&GR_NAME=" + KH_NAME;
                Message msg = new Message();
                try {
                    // The reply goes into msg.obj in both the success and non-ok cases. Code 1
                    // strips the prefix and shows it, and code 2 shows the raw text. An exception
                    // sends code 3 with obj left null.
                    msg.obj = config.httpPOST(url, "");
                    if (msg.obj != null && msg.obj.toString().startsWith("ok:")) {
                        msg.what = 1;//完成
                    } else {
                        msg.what = 2;//报错
                    }
                } catch (Exception e) {
                    msg.what = 3;//错误
                }
                zzb_Handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Finds the first "&" + fieldsname + "=" and returns the text up to the next &, or the trimmed
     * rest of the string when the field is last. A field is found only when an & precedes it, and
     * null is returned when it is missing. For example, with "&NICHENG=A&PHONE=123 ", PHONE
     * matches at 10 and the value starts at 10+5+2=17, giving "123 " trimmed to "123". NICHENG
     * gives "A".
     */
    public String get_zd(String result, String fieldsname) {
        int a = result.indexOf("&" + fieldsname + "=");
        if (a < 0)
            return null;
        String r = result.substring(a + fieldsname.length() + 2);
        int b = r.indexOf("&");
        if (b >= 0)
            r = r.substring(0, b);
        else
            r = r.trim();
        return r;
    }

    /**
     * The only permission requested, always with request code 5 from both phone buttons.
     */
    public static final String[] mpermission = {Manifest.permission.CALL_PHONE};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int i = 0;
        for (; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }
        if (i < grantResults.length) {
            showAlert("拒绝权限:无法通过本app直接拨打电话。");
        } else {
            showAlert("已授权，再次点号码，拨打电话");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the form body for submit as &-separated pairs starting with &, on submit's worker
     * thread, reading the note text and checkbox. Only CALL_MSG is URL-encoded. update_msg_flag is
     * 0 when the checkbox is ticked and 1 when it is not.
     */
    private String makeEntity() {
        SharedPreferences setting = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String Msession = setting.getString("Msession", "");
        Msession = "&Msession=" + Msession;
        Msession += "&CZ=" + CZ;
        Msession += "&LB=" + LB;
        Msession += "&KH_NAME=" + KH_NAME;
        Msession += "&CALL_MSG=" + Uri.encode(call_msg.getText().toString());
        if (cbox.isChecked())
            Msession += "&update_msg_flag=" + 0;
        else
            Msession += "&update_msg_flag=" + 1;
        return Msession;
    }

    private boolean validate() {
        boolean valid = true;
        // Only an empty note is rejected, so a note of spaces passes. The alert is the only
        // feedback.
        if (call_msg.getText().toString().length() < 1) {
            valid = false;
            try {
                showAlert("信息不能空！");
            } catch (Exception e) {
            }
            return valid;
        }
        return valid;
    }

    private void submit() {
        setProgressBarIndeterminateVisibility(true);
        Thread thread = new Thread() {
            public void run() {
                // The URL has no query string. All parameters, including the session, go in the
                // body built by makeEntity. An ok reply sends code 4, a non-ok reply sends code 2,
                // and an exception sends code 3.
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp";
                String entity = makeEntity();
                Message msg = new Message();
                try {
                    result = config.httpPOST(url, entity);
                    if (result != null && result.startsWith("ok:")) {
                        msg.what = 4;//完成
                    } else {
                        msg.what = 2;//报错
                    }
                } catch (Exception e) {
                    msg.what = 3;//错误
                }
                zzb_Handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    private void showAlert(String msg) {
        // The dialog is not cancelable, so it closes only through its OK button, which does
        // nothing else.
        Builder builder = new Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Asks whether to take over this customer. On yes, the ZDT_YWY_NAME request is made directly
     * inside the click callback rather than on a new thread, and the progress indicator is not
     * shown first. An ok reply sends code 10, a non-ok reply sends code 2, and an exception sends
     * code 3.
     */
    public void showAlert_zdt_ywy_name(String msg) {
        Builder builder = new Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String Msession = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp?Msession=" +
                        Msession + "&CZ=ZDT_YWY_NAME&KH_CODE=" + CODE;
                Message msg = new Message();
                try {
                    result = config.httpPOST(url, "");
                    // A null reply throws here and is caught, so it is reported as code 3 with
                    // err_msg.
                    if (result.startsWith("ok:")) {
                        msg.what = 10;//完成
                    } else {
                        msg.what = 2;//报错
                    }
                } catch (Exception e) {
                    msg.what = 3;//错误
                }
                zzb_Handler.sendMessage(msg);
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
