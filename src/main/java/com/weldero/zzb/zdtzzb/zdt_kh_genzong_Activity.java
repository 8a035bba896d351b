package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

//客户跟踪信息的查看与提交
public class zdt_kh_genzong_Activity extends Activity {
    private static String[] BB_arr = {"0", "1", "2"};
    private static String[] BB_value = {"普及版", "专业版", "定位版"};
    
    TextView text_kh_name;
    EditText zh_sl;
    EditText br_cz_zh_sl;
    EditText qdsb_zh_sl;
    EditText gjerr_zh_sl;
    EditText rb_zh_sl;
    EditText bfjl_zh_sl;

    EditText lxjg;

    private Spinner BB;


    String BB_S = "";

    Button mBtnOk;

    String err_msg = "";
    String result = "";
    private Handler handler;

    String Msession = "";

    String WDMC = "";
    String KH_NAME = "";
    String CODE = "";

    String user_lb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.zdt_kh_genzong_activity);
        config.err_program = "zdt_kh_genzong_Activity.java";

        // 按系统栏尺寸设置内容区内边距
        View androidContent = findViewById(android.R.id.content);
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(androidContent, (v, insets) -> {
            androidx.core.graphics.Insets sysBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
            v.setPadding(sysBars.left, sysBars.top, sysBars.right, sysBars.bottom);
            return insets;
        });

        KH_NAME = this.getIntent().getStringExtra("KH_NAME");
        setTitle("跟踪 - " + KH_NAME);
        CODE = this.getIntent().getStringExtra("CODE");

        SharedPreferences settings;
        settings = getApplicationContext().getSharedPreferences("SETTING_PREF",
                Context.MODE_MULTI_PROCESS);
        Msession = settings.getString("Msession", "");
        WDMC = settings.getString("WDMC", "");
        user_lb = settings.getString("user_lb", "");
        err_msg = getString(R.string.net_err).toString();

        handler = new Handler(msg -> {

            setProgressBarIndeterminateVisibility(false);
            mBtnOk.setEnabled(true);
            if (msg.what == 1) {
                Toast.makeText(getApplicationContext(), "已提交", Toast.LENGTH_LONG).show();
                finish();
            } else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception err) { /* ignore */ }
            } else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception err) { /* ignore */ }
            } else if (msg.what == 8) {
                show();
            }
            return true;
        });

        text_kh_name = (TextView) findViewById(R.id.kh_name);

        zh_sl = (EditText) findViewById(R.id.zh_sl);
        br_cz_zh_sl = (EditText) findViewById(R.id.br_cz_zh_sl);
        qdsb_zh_sl = (EditText) findViewById(R.id.qdsb_zh_sl);
        gjerr_zh_sl = (EditText) findViewById(R.id.gjerr_zh_sl);
        rb_zh_sl = (EditText) findViewById(R.id.rb_zh_sl);
        bfjl_zh_sl = (EditText) findViewById(R.id.bfjl_zh_sl);
        BB = (Spinner) findViewById(R.id.BB);
        lxjg = (EditText) findViewById(R.id.lxjg);


        BB = (Spinner) findViewById(R.id.BB);
        //将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, BB_value);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        BB.setAdapter(adapter);
        //添加事件Spinner事件监听
        BB.setSelection(0);
        BB.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BB_S = BB_arr[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //返回
        Button mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //保存
        mBtnOk = (Button) findViewById(R.id.btnOk);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });

// 系统返回按键
        ImageButton sys_back_btn = (ImageButton) findViewById(R.id.system_back_button);
        sys_back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

// 帮助按键
        ImageButton sys_help_btn = (ImageButton) findViewById(R.id.system_help_button);
        sys_help_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view = LayoutInflater.from(zdt_kh_genzong_Activity.this).inflate(R.layout.help_dialog_kh_ywsj_xssb_activity, null);
                new AlertDialog.Builder(zdt_kh_genzong_Activity.this).setTitle("帮助信息").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        });

        get_kh_zh_setup();
    }

    //获取客户跟踪信息
    private void get_kh_zh_setup() {
        setProgressBarIndeterminateVisibility(true);

        new Thread() {
            public void run() {
                String path = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/" + "zzb_ml2.jsp?" + "Msession=" + Msession + "&CZ=GET_ZDT_KH_GENZONG&KH_NAME=" + Uri.encode(KH_NAME) + "&CODE=" + CODE;
                String Entity = "";
                Message msg = new Message();


                try {

                    result = config.httpPOST(path, Entity);

                    if (result.startsWith("ok:")) {
                        msg.what = 8;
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

    private void show() {
        if (result == null) {
            result = "";
        }
        if (result.startsWith("ok:")) {
            String tmp = result;
            text_kh_name.setText(get_zd(tmp, "QIYE_QC"));
            zh_sl.setText(get_zd(tmp, "ZH_SL"));
            br_cz_zh_sl.setText(get_zd(tmp, "BR_CZ_ZH_SL"));
            qdsb_zh_sl.setText(get_zd(tmp, "QDSB_ZH_SL"));
            gjerr_zh_sl.setText(get_zd(tmp, "GJERR_ZH_SL"));
            rb_zh_sl.setText(get_zd(tmp, "RB_ZH_SL"));
            bfjl_zh_sl.setText(get_zd(tmp, "BFJL_ZH_SL"));
            lxjg.setText(get_zd(tmp, "LXJG"));
            int BB_set = 0;
            try {
                BB_set = Integer.parseInt(get_zd(tmp, "BB"));
            } catch (Exception err) {
            }
            BB.setSelection(BB_set);

        }
    }

    //提交修改数据
    private void submit() {
        setProgressBarIndeterminateVisibility(true);
        mBtnOk.setEnabled(false);
        new Thread() {
            public void run() {
                String path = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/" + "zzb_ml2.jsp";
                String Entity = makeEntity();
                Message msg = new Message();
                try {
                    result = config.httpPOST(path, Entity);
                    if (result.startsWith("ok:")) {
                        msg.what = 1;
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

    //制作请求实体
    private String makeEntity() {
        SharedPreferences settings;
        String return_string = "";
        settings = getApplicationContext().getSharedPreferences("SETTING_PREF",
                Context.MODE_MULTI_PROCESS);
        String msession = settings.getString("Msession", "");
        return_string = "&Msession=" + msession;

        return_string += "&CODE=" + CODE;
        return_string += "&KH_NAME=" + Uri.encode(KH_NAME);

        return_string += "&CZ=ADD_ZDT_KH_GENZONG";
        return_string += "&ZH_SL=" + Uri.encode(zh_sl.getText().toString());
        return_string += "&BR_CZ_ZH_SL=" + Uri.encode(br_cz_zh_sl.getText().toString());
        return_string += "&QDSB_ZH_SL=" + Uri.encode(qdsb_zh_sl.getText().toString());
        return_string += "&GJERR_ZH_SL=" + Uri.encode(gjerr_zh_sl.getText().toString());
        return_string += "&RB_ZH_SL=" + Uri.encode(rb_zh_sl.getText().toString());
        return_string += "&BFJL_ZH_SL=" + Uri.encode(bfjl_zh_sl.getText().toString());
        return_string += "&LXJG=" + Uri.encode(lxjg.getText().toString());

        return_string += "&BB=" + BB_S;
        return return_string;
    }

    public String get_zd(String tmp, String key) {
        String return_string = "";
        int ixx = tmp.indexOf("&" + key + "=");
        if (ixx < 0) {
            return null;
        }
        tmp = tmp.substring(ixx + key.length() + 2);
        ixx = tmp.indexOf("&");
        if (ixx >= 0) {
            return_string = tmp.substring(0, ixx);
        } else {
            return_string = tmp.trim();
        }
        return return_string;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //警告框

    public void showAlert(String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(info).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
