package com.weldero.zzb.zdtzzb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;

/**
 * 模拟导航demo (started by ONApplication_activity's title_right, no extras): shows whether the
 * navigation engine is initialised and the device's id for it (CUID).
 */
public class DemoMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView state = new TextView(this);
        boolean inited = BaiduNaviManagerFactory.getBaiduNaviManager().isInited();
        state.setText(inited ? "导航引擎已初始化\ncuid:" + BaiduNaviManagerFactory.getBaiduNaviManager().getCUID()
                : "导航引擎未初始化");
        setContentView(state);
    }
}
