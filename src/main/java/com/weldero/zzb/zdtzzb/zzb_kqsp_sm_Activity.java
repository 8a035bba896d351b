/*
 * Shows a fixed help page on approving attendance. It pads its content clear of the system bars
 * and closes when OK is pressed; it loads no data and returns no result.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/** 考勤审批说明：审考勤（kaoqing_shrkq_Activity）的《说明》按钮打开的静态说明页。 */
public class zzb_kqsp_sm_Activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_kqsp_sm_activity);
        setTitle("考勤审批说明");
        // Writes this screen's file name into the shared static config.err_program each time the
        // screen is created.
        config.err_program = "zzb_kqsp_sm_Activity.java";

        // 按系统栏尺寸设置内容区内边距
        View androidContent = findViewById(android.R.id.content);
        // Padding the content view by the system-bar insets keeps the text and the OK button out
        // from under the status and navigation bars; the insets are returned so they are passed on
        // unchanged.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(androidContent, (v, insets) -> {
            androidx.core.graphics.Insets sysBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
            v.setPadding(sysBars.left, sysBars.top, sysBars.right, sysBars.bottom);
            return insets;
        });

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish() goes back to the screen that opened this one without setting any
                // result.
                finish();
            }
        });
    }
}
