/*
 * Shows a screen of links. On creation it copies session and user values from the intent extras
 * into fields, then wires four buttons. Two buttons open fixed web pages through ACTION_VIEW, one
 * starts zzb_ZvsP_Activity, and the cancel button closes the screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class view_ht_Activity extends Activity {
	
	private Button btnUrl;
	private Button btnHT;
	private Button btnZP;
	private Button btnCancel;
	private Button btnOk;
	private String Msession;
	private String user_lb;
	private String user_name;
	private String user_code = "";
	private TextView beizhu_TextView;
	private EditText edit_msg;
	private EditText edit_title;
	private String name;
	private String pwd;
	private RatingBar ratingBar;
	private TextView texturl;
	private String title_str;
	private TextView txt_shuoming1;
	private String xm_str;
	private String ywy_code;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_ht_activity);
		this.setTitle("查看合同等资料");
		config.err_program = "view_ht_Activity.java";

        // 布局避开系统栏
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        
		// getStringExtra returns null for an extra the caller did not put, so in that case
		// user_code's empty default is replaced by null.
		Intent intent = getIntent();
		
		Msession = intent.getStringExtra("Msession");
		user_lb = intent.getStringExtra("user_lb");
		user_name = intent.getStringExtra("user_name");
		user_code = intent.getStringExtra("user_code");
			
		btnUrl = (Button)findViewById(R.id.btnUrl);
		// The text set here overrides whatever label the layout gives this button.
		btnUrl.setText("按第4、5、6三步骤完成充值购买");
		btnUrl.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {              
                Uri uri = Uri.parse("http://www.vendor.example/zzb_rhgm.jsp");
                // ACTION_VIEW on an http URI lets the system choose an app to show the page; if no
                // app can handle it, startActivity throws ActivityNotFoundException, which nothing
                // here catches.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
		
		btnHT = (Button)findViewById(R.id.btnHT);
		btnHT.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {              
                Uri uri = Uri.parse("http://www.vendor.example/zzb_online_ht.jsp");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });	
		
		btnZP = (Button)findViewById(R.id.btnZP);
		btnZP.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {              
              	// An explicit intent with no extras, so the session and user values read above are
              	// not passed on.
              	Intent intent = new Intent();
				intent.setClass(view_ht_Activity.this, zzb_ZvsP_Activity.class);
				startActivity(intent);
            }
        });	


        
		// Cancel only finishes this activity, returning to whichever screen started it.
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) { 
                finish();
            }
        });			


			
	}	
}
