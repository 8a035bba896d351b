/*
 * Stand-in for the navigation SDK's engine manager (the SDK needs native code and the vendor's
 * servers). See BaiduNaviManagerFactory for what the stand-in does.
 */
package com.baidu.navisdk.adapter;

import android.content.Context;

public interface IBaiduNaviManager {

    boolean isInited();

    void enableOutLog(boolean enable);

    void init(Context context, String sdcardRootPath, String appFolderName, INaviInitListener listener);

    String getCUID();

    interface INaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed(int errCode);
    }
}
