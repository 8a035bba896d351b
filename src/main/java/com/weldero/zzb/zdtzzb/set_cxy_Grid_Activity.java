/*
 * Account-management screen that shows the ZC_TS text passed by the caller and offers two exits.
 * btn01 just closes the screen. btn03 opens menu_cxy_Grid_Activity, shows a toast saying the
 * function needs a formally bound store, and closes this screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class set_cxy_Grid_Activity extends Activity {

    private TextView zc_ts;
    private String ZC_TS;

    private Button btn02;
    private Button btn01;
    private Button btn03;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_cxy_grid_activity);

        setTitle("账户管理");
        config.err_program = "set_cxy_Grid_Activity.java";

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Intent it = getIntent();
        ZC_TS = it.getStringExtra("ZC_TS");

        zc_ts = (TextView)findViewById(R.id.syqx);
        // The text is padded with one space on each side; a missing extra is concatenated as the
        // word null.
        zc_ts.setText(" "+ZC_TS+" ");

        btn01 = (Button)findViewById(R.id.btn01);
        btn03 = (Button)findViewById(R.id.btn03);

        btn01.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        btn03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(set_cxy_Grid_Activity.this,menu_cxy_Grid_Activity.class);
                set_cxy_Grid_Activity.this.startActivity(it);
                Toast.makeText(getApplicationContext(), "未正式绑定店面，无法完成功能！", Toast.LENGTH_LONG).show();
                // Finishing right after startActivity takes this screen off the back stack, so
                // going back from the menu skips it.
                finish();
            }

        });

    }





}
