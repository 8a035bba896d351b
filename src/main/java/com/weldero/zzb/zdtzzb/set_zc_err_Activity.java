/*
 * Shows the set_zc_err_activity layout, pads it clear of the system bars, and on a tap of btnOk
 * opens set_guanli_Grid_Activity and closes itself.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class set_zc_err_Activity extends Activity {
	private EditText edit_title;

	private EditText edit_msg;
	private String ywy_code;
	private String pwd;
	private String name;
	private TextView beizhu_TextView;
	private TextView txt_shuoming1;
	private RatingBar ratingBar;
	private String title_str;
	private String xm_str;
	
	
	private Button btnOk;

	private Button btnCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_zc_err_activity);
		// Overwrites the static config.err_program with this file's name, replacing the value set
		// by the previous screen.
		config.err_program="set_zc_err_Activity.java";
		// Pads the root content view by the status and navigation bar sizes so the layout is not
		// drawn under them; the insets are returned unconsumed so child views still receive them.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
	        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
	        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
	        return insets;
	    });
		btnOk = findViewById(R.id.btnOk);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(set_zc_err_Activity.this, set_guanli_Grid_Activity.class);
				startActivity(intent);
				// Finishing after startActivity removes this screen from the back stack, so Back
				// from the next screen skips it.
				set_zc_err_Activity.this.finish();
			}
		});
		
	}

}
