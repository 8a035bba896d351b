/*
 * Reads a work-order type, title, preset note and, only when bz is "1", a customer from the
 * intent, lets the user edit the note, and posts CZ=CREATE_GD to zzb_ml2.jsp on a worker thread.
 * The thread stores the reply in result and sends message 1, 2 or 3 to a main-thread Handler. The
 * handler re-enables the button, hides the progress bar, and then either returns RESULT_OK with
 * the edited note and position or shows an alert. submit disables btnOk first, so only one request
 * runs until the handler has answered.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 派工单-创建: creates a work order (工单) of one type that the company defined (KT_CODE), with the
 * creator's description; with bz="1" it is for the customer KH_CODE. Started for a result by
 * ListView_gdgl_new_gd_Activity with KT_CODE, TITLE, YWY_MSG, KH_CODE, kh_name, SP_MSG, SP_FLAG, bz,
 * position; gives back position and YWY_MSG. The new order is open and not yet assigned: it is
 * claimed or dispatched in the work-order list (gd_gdtx_list_Activity).
 */
public class gd_pgd_create_Activity extends Activity {

    /**
     * The string extras below are replaced by "" when missing, so later concatenation and length
     * checks never meet null; position is only echoed back in the result.
     */
    String KT_CODE = "";
    String TITLE = "";
    String YWY_MSG = "";
    String KH_CODE = "";
    String kh_name = "";
    String SP_MSG = "";
    String bz = "";
    String position = "";

    EditText BZ;
    Button btnOk;
    private ProgressBar pb;
    private Handler zzb_Handler;

    String err_msg = "";
    String result = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gd_pgd_create_activity);
        config.err_program = "gd_pgd_create_Activity.java";

        // Pads the root content view by the system-bar insets so the layout is not drawn under the
        // status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Intent i = getIntent();
        position = i.getStringExtra("position");
        KT_CODE = i.getStringExtra("KT_CODE");
        if (KT_CODE == null) KT_CODE = "";
        TITLE = i.getStringExtra("TITLE");
        if (TITLE == null) TITLE = "";
        YWY_MSG = i.getStringExtra("YWY_MSG");
        if (YWY_MSG == null) YWY_MSG = "";
        bz = i.getStringExtra("bz");
        if (bz == null) bz = "";
        // Only a work order for a customer (bz "1") carries the customer.
        if (bz.equals("1")) {
            KH_CODE = i.getStringExtra("KH_CODE");
            kh_name = i.getStringExtra("kh_name");
        }
        // Runs after the bz check, so for any bz other than "1" both customer fields stay "" and
        // the request sends an empty KH_CODE.
        if (KH_CODE == null) KH_CODE = "";
        if (kh_name == null) kh_name = "";
        SP_MSG = i.getStringExtra("SP_MSG");
        if (SP_MSG == null) SP_MSG = "";

        Button title_left = (Button) findViewById(R.id.title_left);
        title_left.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button title_center = (Button) findViewById(R.id.title_center);
        // With a customer the title reads "<customer> - <type title>", otherwise it is just the
        // type title.
        title_center.setText(kh_name.length() > 0 ? kh_name + " - " + TITLE : TITLE);

        // The type's note, shown only when there is one.
        if (SP_MSG.length() > 0) {
            ((LinearLayout) findViewById(R.id.sp_msg_ll)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sp_msg)).setText(SP_MSG);
        }

        err_msg = getString(R.string.net_err).toString();
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        // 1: created (the reply names the new GD_CODE); 2: the server's own text; 3: the request threw.
        zzb_Handler = new Handler(msg -> {
            pb.setVisibility(View.GONE);
            btnOk.setEnabled(true);
            if (msg.what == 1) {
                // GD_CODE is looked up with config.get_zd in the whole reply, "ok:" prefix
                // included, and is used only in the toast.
                String GD_CODE = config.get_zd(gd_pgd_create_Activity.this, result, "GD_CODE");
                Toast.makeText(getApplicationContext(), "工单已创建：" + GD_CODE, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                // The caller receives the note as currently typed, which can differ from the
                // YWY_MSG extra it passed in.
                intent.putExtra("YWY_MSG", BZ.getText().toString());
                intent.putExtra("position", "" + position);
                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == 2) {
                try {
                    config.showAlert(gd_pgd_create_Activity.this, result);
                } catch (Exception ex) {
                }
            } else if (msg.what == 3) {
                try {
                    config.showAlert(gd_pgd_create_Activity.this, err_msg);
                } catch (Exception ex) {
                }
            }
            return true;
        });

        BZ = (EditText) findViewById(R.id.BZ);
        BZ.setText(YWY_MSG);

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submit() {
        // Blank notes are refused before anything is disabled, e.g. "  " trims to length 0 and
        // only the alert shows.
        if (BZ.getText().toString().trim().length() <= 0) {
            config.showAlert(gd_pgd_create_Activity.this, "请填写工单说明。");
            return;
        }
        btnOk.setEnabled(false); // 防止手快点击两次。
        pb.setVisibility(View.VISIBLE);
        // The body is built here on the main thread because it reads the EditText; the worker only
        // gets the finished string.
        final String entity = makeEntity();
        new Thread() {
            public void run() {
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp";
                Message m = new Message();
                try {
                    // If the call returns null, startsWith throws and the outcome is message 3,
                    // the same as a network error.
                    result = config.httpPOST(url, entity);
                    if (result.startsWith("ok:")) {
                        m.what = 1;
                    } else {
                        m.what = 2;
                    }
                } catch (Exception e) {
                    m.what = 3;
                }
                zzb_Handler.sendMessage(m);
            }
        }.start();
    }

    /** The POST body: "&key=value" pairs; the note is URL-encoded. */
    private String makeEntity() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        // Each pair starts with "&", so the body begins "&CZ=CREATE_GD". Only the note goes
        // through Uri.encode, e.g. "a b" becomes "a%20b"; the other values are sent exactly as
        // held.
        String entity = "&CZ=CREATE_GD";
        entity += "&KT_CODE=" + KT_CODE;
        entity += "&BZ=" + bz;
        entity += "&KH_CODE=" + KH_CODE;
        entity += "&YWY_MSG=" + Uri.encode(BZ.getText().toString());
        entity += "&Msession=" + settings.getString("Msession", "");
        return entity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press closes without setResult, so the caller gets RESULT_CANCELED; the
        // method returns false for every key and never calls super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return false;
    }
}
