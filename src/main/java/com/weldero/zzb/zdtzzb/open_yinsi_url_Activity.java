/*
 * Shows one of two agreement pages in a WebView. The "url_flag" extra picks the page and the
 * title: "2" gives the privacy page, and any other value, including a missing extra, gives the
 * user agreement. The back button closes the screen, and the content is padded by the system bar
 * insets.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class open_yinsi_url_Activity extends Activity{

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.open_yinsi_url);

		//退出按钮
		final Button back_btn = (Button) findViewById(R.id.title_left);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//为系统栏预留内边距，避免内容被系统栏遮住
		ViewCompat.setOnApplyWindowInsetsListener(
				findViewById(android.R.id.content),
				(v, insets) -> {
					Insets bars = insets.getInsets(
							WindowInsetsCompat.Type.systemBars());
					// Padding the root content view by the bar sizes keeps the title buttons and
					// the page clear of the status and navigation bars.
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return insets;
				});

		//标题
		final Button title = (Button) findViewById(R.id.title_center);

		//取回传过来的参数
		String url_flag=this.getIntent().getStringExtra("url_flag");
		String url_str;

		//为空时取空串
		if (url_flag == null) { url_flag = "";}
		title.setText("用户协议");
		// A missing extra was turned into "" just above, so it falls through to the user agreement
		// page.
		if(url_flag.equals("2")){
			title.setText("隐私协议");
			url_str = "http://www.vendor.example/m/yinsi_2.htm";
		}else {
			url_str = "http://www.vendor.example/m/yinsi_1.htm";
		}

		WebView view=(WebView)findViewById(R.id.webview);

		view.getSettings().setJavaScriptEnabled(true);

		view.setWebChromeClient(new WebChromeClient());

		view.loadUrl(url_str);

		// Once this client is set, links tapped in the page are loaded in this same WebView
		// instead of being handed to another app.
		view.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
