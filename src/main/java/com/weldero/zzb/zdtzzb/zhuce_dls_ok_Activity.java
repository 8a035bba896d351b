/*
 * This is the last step of agent sign-up. zhuce_dls_Activity starts it only after the server reply
 * begins with "ok:", and passes that reply as the "result" extra. The name and password after that
 * prefix are shown and written to SETTING_PREF with checkBox set to true; OK just finishes.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class zhuce_dls_ok_Activity extends Activity
{
	private String name,pwd;
	private TextView txt_shuoming1;
	private TextView beizhu_TextView;
	private Button btnOk,btnCancel;
	private RatingBar ratingBar;
	private EditText edit_title,edit_msg;
	private String  title_str;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.zhuce_dls_ok);
		config.err_program="zhuce_dls_ok_Activity.java";

		final View mainScrollView = findViewById(android.R.id.content);
		ViewCompat.setOnApplyWindowInsetsListener(mainScrollView, (v, compat) -> {
			Insets systemBars = compat.getInsets(WindowInsetsCompat.Type.systemBars());			
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);	
			return compat;		
		});
		
        Intent intent = getIntent();
		// 格式：前3个字符之后为“用户名;密码”
		title_str = intent.getStringExtra("result");
		// substring(3) drops the "ok:" prefix. For "ok:lee01;abc999", the semicolon sits at index
		// 5 of "lee01;abc999", giving name "lee01" and pwd "abc999". Only the first semicolon
		// splits the text.
		name=title_str.substring(3);
		int i=name.indexOf(";");
		pwd=name.substring(i+1);
		name=name.substring(0,i);
		
		((TextView)findViewById(R.id.zhanghuming)).setText(name);
		((TextView)findViewById(R.id.mima)).setText(pwd);
		
		//保存用户名、密码，设置checkbox状态
		SharedPreferences settingPreferen = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);
		// commit() writes synchronously and returns only after the save is done, so the account is
		// stored before this screen can close.
		settingPreferen.edit()	.putString("user_name", name)
								.putString("user_password", pwd)
								.putBoolean("checkBox", true)
								.commit();
		
		//跳转--------------------------------------------
		btnOk =  (Button)this.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				finish();
			}
		});
	}
	
}
