package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 专业版 (Z) vs 普及版 (P): what each version holds, in the words of the version guide
 * (yindao2_Activity) and the version choice (sys_A_XTBB_Activity). Opened from the purchase help
 * (zdt_rhgm_01_Activity) and the contract page (view_ht_Activity) before buying; OK closes.
 */
public class zzb_ZvsP_Activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_z_vs_p_activity);
        setTitle("专业版 与 普及版");
        config.err_program = "zzb_ZvsP_Activity.java";
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TextView txt = (TextView) findViewById(R.id.txtSM);
        txt.setText(Html.fromHtml(
                "<b>普及版</b>：<font color=red><b>含定位版</b></font>全部功能（定位拍照打卡、定位轨迹、考勤管理...）。"
                + "增加：日报管理、审批单。您可以自定义日报、自定义多个审批单据，供员工用手机填写，领导用手机审批。<br><br>"
                + "<b>专业版</b>：<font color=red><b>含普及版</b></font>，增加：网点管理、现场记录、绩效...。"
                + "<font color=red><b>确保员工到达工作地点</b></font>，让领导不去现场也能看到真实的现场和工作结果（文字、数据、照片等），"
                + "并按质量打分，将<font color=red><b>绩效管理</b></font>落实在日常工作中。<br><br>"
                + "系统管理员随时切换不同版本：app主菜单-账户管理-切换版本。"));

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
