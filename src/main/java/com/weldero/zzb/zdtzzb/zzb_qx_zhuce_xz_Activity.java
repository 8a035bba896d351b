package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 消注册限制 (lift a registration limit), a tool of the vendor's back office. Its only caller, the
 * branch "消注册限制" of sub_menu_zdt_Grid_Activity (a text no grid builds), starts it with the extra
 * title; the code names no server operation for it, so the screen shows its title and goes back.
 */
public class zzb_qx_zhuce_xz_Activity extends Activity {

    String title;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_qx_zhuce_xz_activity);
        config.err_program = "zzb_qx_zhuce_xz_Activity.java";

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        title = getIntent().getStringExtra("title");
        if (title == null) title = "";
        setTitle(title);
        Button title_center = (Button) findViewById(R.id.title_center);
        title_center.setText(title);

        Button title_left = (Button) findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                zzb_qx_zhuce_xz_Activity.this.finish();
            }
        });
    }
}
