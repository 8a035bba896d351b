/*
 * Shows a screen with two buttons: one opens config.weixin_url in whatever app handles an
 * ACTION_VIEW intent for it, and the other closes the screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class join_weixin_Activity extends Activity {

    private Button btnOk;
    private Button btnCancel;
    private EditText edit_title;
    private EditText edit_msg;
    private String name;
    private String pwd;

    private String title_str;
    private TextView txt_shuoming1;
    private TextView beizhu_TextView;
    private RatingBar ratingBar;
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_weixin_activity);
        config.err_program = "join_weixin_Activity.java";
        // The title reads "follow the official WeChat account"; the layout supplies the
        // explanatory text.
        this.setTitle("关注官方微信");

        // Pads the root view by the system bar insets so the buttons are not hidden under the
        // status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        getIntent().getStringExtra("xtgly");

        btnOk = (Button) findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app can handle the URI, startActivity throws
                // ActivityNotFoundException, which is caught here and reported to the user.
                Uri uri = Uri.parse(config.weixin_url);
                // ACTION_VIEW lets the system choose the handler, such as a browser or the WeChat
                // app, based on the URI's scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(join_weixin_Activity.this, "未找到可打开该链接的应用", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen without returning a result.
                join_weixin_Activity.this.finish();
            }
        });
    }


}
