/*
 * Starts the map and navigation SDKs, a TextToSpeech engine and a screen whose button opens
 * DemoMainActivity. onCreate registers this activity for application-wide activity lifecycle
 * callbacks. activityCount follows started minus stopped activities, so the Logger window is shown
 * while any activity is started and hidden when none is; on API 23 and above this happens only
 * when overlay drawing is allowed. Navigation init is skipped when the manager already reports
 * itself initialized, and on success initTts routes the navigator's spoken prompts to the local
 * TextToSpeech. onDestroy unregisters the callbacks, hides the window and shuts the engine down.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.weldero.zzb.zdtzzb.activity.DemoMainActivity;
import com.weldero.zzb.zdtzzb.debug.Logger;

import java.util.Locale;

public class ONApplication_activity extends Activity implements Application.ActivityLifecycleCallbacks {

	/**
	 * Started minus stopped activities seen since registration in onCreate; because registration
	 * happens before this activity starts, its own start is counted too.
	 */
	public int activityCount;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		activityCount++;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Without overlay permission the count is still updated, but the window is left alone.
			if (!Settings.canDrawOverlays(this)) {
				return;
			}
			if (!Logger.getInstance().windowShown) {
				Logger.getInstance().showWindow(this);
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		activityCount--;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				return;
			}
			// At count 0 no activity is started, so the window is hidden; otherwise it is shown
			// again if it was hidden.
			if (activityCount == 0) {
				if (Logger.getInstance().windowShown) {
					Logger.getInstance().hideWindow();
				}
			} else {
				if (!Logger.getInstance().windowShown) {
					Logger.getInstance().showWindow(this);
				}
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	/**
	 * tts对象
	 */
	private TextToSpeech tts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApplication().registerActivityLifecycleCallbacks(this);
		setContentView(R.layout.sub_menu_kqgl_grid_activity);

		SDKInitializer.initialize(this);
		SDKInitializer.setCoordType(CoordType.BD09LL);
		// 初始化tts对象
		if (tts == null) {
			// The engine initializes asynchronously. onInit sets Chinese (China) and shows a toast
			// when neither the language nor the country variant is available.
			tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						// 默认设定语言为中文，原生的android貌似不支持中文。
						int result = tts.setLanguage(Locale.CHINA);
						// 判断语音是否支持
						if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
							Toast.makeText(ONApplication_activity.this, "暂不支持该语言", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		/**
		 * 初始化导航功能
		 */
		initNavi();
		/**
		 * 模拟导航demo
		 */
		Button mSimpleNaviButton = (Button) findViewById(R.id.title_right);
		mSimpleNaviButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ONApplication_activity.this, DemoMainActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		getApplication().unregisterActivityLifecycleCallbacks(this);
		Logger.getInstance().hideWindow();
		if (tts != null) tts.shutdown();
		super.onDestroy();
	}

	/**
	 * 初始化导航引擎
	 */
	private void initNavi() {
		// These three preferences are written on every call, before the already-initialized check.
		PreferenceHelper.putBoolean(this, "gb_routeSort", true);
		PreferenceHelper.putBoolean(this, "gb_routeSearch", true);
		PreferenceHelper.putBoolean(this, "gb_moreSettings", true);

		if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
			return;
		}

		BaiduNaviManagerFactory.getBaiduNaviManager().enableOutLog(true);
		// Initializes with the app's external files directory as the SDK folder. The listener
		// mostly reports progress, and initSuccess also logs the CUID, calls initTts and
		// broadcasts com.navi.ready.
		BaiduNaviManagerFactory.getBaiduNaviManager().init(this, getExternalFilesDir(null).getPath(), "BNSDKSimpleDemo",
				new IBaiduNaviManager.INaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						String result;
						// Status 0 is reported as a successful key check; any other value shows
						// the message passed in.
						if (0 == status) {
							result = "key校验成功!-activity";
						} else {
							result = "key校验失败, " + msg;
						}
						Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
						Log.e("BNSDKSimpleDemo", result);
					}

					@Override
					public void initStart() {
						Toast.makeText(getApplicationContext(), "initStart()", Toast.LENGTH_SHORT).show();
						Log.e("BNSDKSimpleDemo", "initStart");
					}

					@Override
					public void initSuccess() {
						Log.e("BNSDKSimpleDemo", "initSuccess");
						Toast.makeText(getApplicationContext(), "开始获取cuid:", Toast.LENGTH_SHORT).show();
						String cuid = BaiduNaviManagerFactory.getBaiduNaviManager().getCUID();
						Log.e("BNSDKSimpleDemo", "cuid = " + cuid);
						Toast.makeText(getApplicationContext(), "获取的cuid:" + cuid, Toast.LENGTH_SHORT).show();
						Logger.getInstance().logValue("cuid:", cuid);
						// 初始化tts
						Toast.makeText(getApplicationContext(), "初始化tts", Toast.LENGTH_SHORT).show();
						initTts();
						sendBroadcast(new Intent("com.navi.ready"));
						BaiduNaviManagerFactory.getBaiduNaviManager().enableOutLog(true);
					}

					@Override
					public void initFailed(int error) {
						Toast.makeText(getApplicationContext(), "initFailed-" + error, Toast.LENGTH_SHORT).show();
						Log.e("BNSDKSimpleDemo", "initFailed-" + error);
					}
				});
	}

	private void initTts() {
		IBNTTSManager.IBNOuterTTSPlayerCallback ttsCallback = new IBNTTSManager.IBNOuterTTSPlayerCallback() {

			@Override
			public int playTTSText(String speech, String s1, int OutTTSPlayerResult, String s2) {
				Logger.getInstance().log("playTTSText()---" + speech);
				tts.setSpeechRate(1.0f);
				tts.speak(speech, TextToSpeech.QUEUE_ADD, null, "speech");
				return 0;
			}

			@Override
			public void stopTTS() {
				Logger.getInstance().log("stopTTS()");
			}

			@Override
			public int getTTSState() {
				return 0;
			}
		};
		BaiduNaviManagerFactory.getTTSManager().initTTS(ttsCallback);

	}
}
