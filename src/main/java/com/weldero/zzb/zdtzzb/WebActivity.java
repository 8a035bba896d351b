/*
 * Shows a fixed server page in a WebView under a title given by the caller. The title comes from
 * the form extra and a hint text is set. Both the home image and the txtViewMap0 text close the
 * activity.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class WebActivity extends Activity {
    private WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);

        // 传输过来的页面标题
        Intent intent = getIntent();
        String webFileName = intent.getStringExtra("form");
        // 设置页面标题
        setTitle(webFileName);
        // 记录当前源文件名
        config.err_program = "WebActivity.java";
        // 提示文字
        String show="查看资料，上下拖拽，缩放";
        TextView txtView = ((TextView) findViewById(R.id.txtViewMap));
        txtView.setText(show);
        // 点击返回
        ImageView homemenu = ((ImageView) findViewById(R.id.homemenu));
        // Both back controls only call finish, which returns to the previous activity.
        homemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                return;
            }
        });
        // 点击返回
        TextView txtViewMap0 = ((TextView) findViewById(R.id.txtViewMap0));
        txtViewMap0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                return;
            }
        });

        webView = (WebView) findViewById(R.id.webView1);
        // The page address is fixed; the form extra changes only the title, not what is loaded.
        webView.loadUrl("http://www.app-server.example/zdt/zdt_Y_rb_ck_phone.jsp");
    }
}
