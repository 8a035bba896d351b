/*
 * Shrinks its window to one pixel at the top-left corner, records when it was created and logs
 * each lifecycle step. During onCreate it hands itself to ActivityHelper and passes a message to
 * config.dingwei_msg. onResume finishes the activity once more than 200 ms have passed since
 * creation.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.Date;

public class OnePixelActivity extends Activity {

    /**
     * Wall-clock milliseconds taken in onCreate, which onResume compares against.
     */
    long startTime=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime=new Date().getTime();
        Window win = this.getWindow();
        win.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = win.getAttributes();
        params.x = 0;
        params.y = 0;
        // A width and height of 1, with the origin at 0,0 under the gravity set above, leave a
        // single visible pixel.
        params.height = 1;
        params.width = 1;
        win.setAttributes(params);
        new ActivityHelper().init(this);
        config.dingwei_msg("OnePixelActivity onCreate");
        Log.e("OnePixelActivity","onCreate");
    }
    @Override
    protected void onDestroy() {
        Log.e("OnePixelActivity","onDestroy");
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("OnePixelActivity","onPause");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("OnePixelActivity","onResume");
        // The first resume comes right after creation, for example at 30 ms, so the activity
        // stays. A later resume, for example at 5000 ms, finishes it.
        if((new Date().getTime()-startTime)>200){
            finish();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.e("OnePixelActivity","onStart");
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("OnePixelActivity","onStop");
    }
}
