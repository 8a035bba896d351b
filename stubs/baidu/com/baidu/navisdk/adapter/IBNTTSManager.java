/*
 * Stand-in for the navigation SDK's voice manager (the SDK needs native code and the vendor's
 * servers). The app gives it the player that speaks; see BaiduNaviManagerFactory for when the
 * stand-in speaks.
 */
package com.baidu.navisdk.adapter;

public interface IBNTTSManager {

    void initTTS(IBNOuterTTSPlayerCallback callback);

    interface IBNOuterTTSPlayerCallback {
        int getTTSState();

        int playTTSText(String speech, String speechId, int queueType, String extra);

        void stopTTS();
    }
}
