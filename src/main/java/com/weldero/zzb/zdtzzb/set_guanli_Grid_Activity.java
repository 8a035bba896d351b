package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Account menu of a system administrator whose company account is not complete (company code too
 * short), opened from set_zc_err_Activity: create the company account, or go on to the
 * administrator's home menu. The counterpart of set_ywy_Grid_Activity for user type "A".
 */
public class set_guanli_Grid_Activity extends Activity {

	private Button btn01;
	private Button btn03;

   	@Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);

	     setContentView(R.layout.set_guanli_grid_activity);
	     this.setTitle("账户管理");

	     config.err_program ="set_guanli_Grid_Activity.java";

	     // 沉浸布局
		 ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			   Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			   v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			   return insets;
		  });

        btn01 = (Button)findViewById(R.id.btn01);
        btn03 = (Button)findViewById(R.id.btn03);

    	//***************************************
        //点击事件-创建企业账户
        btn01.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	 Intent intent = new Intent();
            	 intent.setClass(set_guanli_Grid_Activity.this, set_guanli_zhuce_qyzh_Activity.class);
            	 startActivity(intent);
                 finish();
            }
        });

     	//***************************************
        //点击事件-进入主页
        btn03.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	 Intent intent = new Intent();
            	 intent.setClass(set_guanli_Grid_Activity.this, menu_xtgly_Grid_Activity.class);
            	 startActivity(intent);

         	 	 Toast.makeText(getApplicationContext(), "未完成企业创建，部分功能可能无效！", Toast.LENGTH_LONG).show();
                 finish();
            }
        });
   	}
}
