/*
 * Shows a fixed web page in a WebView and titles the screen from the intent's "form" extra. A hint
 * label is set on txtViewMap. Tapping the home menu image or the txtViewMap0 label finishes the
 * screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class WebUpdateActivity extends Activity {
	private WebView webView;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		// Sets the shared static config.err_program to this file's name.
		config.err_program="WebUpdateActivity.java";
		Intent intent = getIntent();
		String strForm = intent.getStringExtra("form");
		setTitle(strForm);

		TextView textView = (TextView) findViewById(R.id.txtViewMap);
		textView.setText("填写内容，上下拖拽，缩放");

		ImageView homeMenuView = (ImageView) this.findViewById(R.id.homemenu);
		homeMenuView.setOnClickListener(new OnClickListener() { // 实现点击事件的具体操作

					public void onClick(View v) {

						finish();

					}

				});

		// The textView variable is reused here, so from this point it refers to txtViewMap0 rather
		// than the hint label.
		textView = (TextView) this.findViewById(R.id.txtViewMap0);
		textView.setOnClickListener(new OnClickListener() { 
					public void onClick(View v) {

						finish();

					}

				});

		webView = (WebView) findViewById(R.id.webView1);
		
		// Only the default WebView settings apply, because this code sets no client and no
		// JavaScript options.
		webView.loadUrl("http://www.vendor.example/app/daily_report_phone.jsp");
	}

}
