/*
 * Shows the service description menu. Each page button starts its screen with an explicit Intent
 * and no extras, keeping this screen on the back stack so Back returns here.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 服务说明: the index of the service description pages, opened by the help screen's btn_readme.
 * btn01 opens zdt_fwsm01_Activity, btn02 zdt_fwsm02_Activity; OK closes.
 */
public class zdt_fwsm_Activity extends Activity {

    private Button btn01, btn02;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zdt_fwsm_activity);
        setTitle("服务说明");
        config.err_program = "zdt_fwsm_Activity.java";
        // Pads the content by the system-bar insets so the buttons are not drawn under the status
        // or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        btn01 = (Button) findViewById(R.id.btn01);
        btn01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An explicit class Intent with no extras; the page screen needs nothing from this
                // one.
                Intent i = new Intent();
                i.setClass(zdt_fwsm_Activity.this, zdt_fwsm01_Activity.class);
                startActivity(i);
            }
        });
        btn02 = (Button) findViewById(R.id.btn02);
        btn02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(zdt_fwsm_Activity.this, zdt_fwsm02_Activity.class);
                startActivity(i);
            }
        });
        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only closes this screen; the pages it opened have already been closed by the
                // user to reach this button.
                finish();
            }
        });
    }
}
