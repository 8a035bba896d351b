/*
 * Shows where one check took place and the photo taken there, in two WebViews. The map page is
 * picked from the "ht_run_fs" preference. Once it has loaded, JavaScript is injected to resize the
 * map and drop a marker at the la/lo coordinates from the Intent. The photo view loads a server
 * page that takes the stored "code" preference and the YWY_PIC extra.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class view_cg_Activity extends Activity {
    WebView mMapView,picView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置窗口特征
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map);
        // 设置系统边缘到边缘适配
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        // 返回按钮
        ((Button) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.title_center)).setText("查岗结果");
        ((Button) findViewById(R.id.title_right)).setVisibility(View.GONE);
        SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String code=sp.getString("code","");
        String la = getIntent().getStringExtra("la");
        String lo = getIntent().getStringExtra("lo");
        String YWY_PIC = getIntent().getStringExtra("YWY_PIC");
        mMapView = (WebView) findViewById(R.id.bmapView);
        WebSettings ws = mMapView.getSettings();
        //WebView加载web资源
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The stored value defaults to "2", so the s2_tdt.html page loads unless something else
        // has been saved. Any other value loads s2_bd.html.
        String b_t = config.context.getSharedPreferences("ht_run_fs", Context.MODE_MULTI_PROCESS).getString("ht_run_fs", "2");
        boolean bt_tdt = b_t.equals("2");
        if (bt_tdt)
            mMapView.loadUrl(config.http_https + config.get_ZDT_SERVER(this.getApplicationContext()) + "/zdt/s2_tdt.html");
        else
            mMapView.loadUrl(config.http_https + config.get_ZDT_SERVER(this.getApplicationContext()) + "/zdt/s2_bd.html");
        mMapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);  // 可选：调用父类方法
                // 延迟触发（确保地图资源完全加载）
                view.postDelayed(() -> {
                    // 触发JS中的checkResize函数，调整地图尺寸
                    view.evaluateJavascript(
                            "javascript:(function() { " +
                                    "  if (typeof map !== 'undefined' && map) { " +  // 安全判断：确保map变量已定义
                                    "    console.log('Android 触发 checkResize'); " +
                                    "    map.checkResize(); " +  // 调用JS函数（确保网页中已定义该函数）
                                    "  } " +
                                    "})();",
                            null  // 回调：无需处理返回结果时传null
                    );
                    // 创建标记
                    String wo_js = "javascript:wo(" + lo + "/1000000.0," + la + "/1000000.0,'查岗位置')";
                    // la and lo are passed as integer strings and divided by one million inside
                    // the script. For example, lo "116397000" becomes 116.397. The call assumes
                    // the page defines a function named wo.
                    mMapView.evaluateJavascript(wo_js, null);

                }, 300);
            }
        });

        // 照片内容
        picView = (WebView) findViewById(R.id.pic);
        ws = picView.getSettings();
        //WebView加载web资源
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The photo host is config.PIC_SERVER, not the server used for the map page, and the
        // parameters are appended without encoding.
        String URL = config.http_https + config.PIC_SERVER + "/zdt/zzb_pic_view.jsp?flag=new&CODE=" + code + "&PIC_NAME=" + YWY_PIC;
        picView.loadUrl(URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unlike the other screen's version, this dialog also ignores taps outside it, so only the OK
     * button closes it.
     */
    private void showAlert(String alertMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMsg).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

}
