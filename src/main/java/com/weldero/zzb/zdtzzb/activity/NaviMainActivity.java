/*
 * Shows a destination passed in the launching Intent (name, address and scaled integer
 * coordinates), gets the device position by broadcasting a location request, and plans a Baidu
 * navigation route from there when the navigate button is pressed. LocationReceiver writes
 * currentLat/currentLng, and startNavigation reads them; until a reply arrives, the button only
 * asks the user to retry. onCreate registers the receiver, asks for a location, then creates
 * TextToSpeech before initNavi, whose success callback routes navigation speech to that tts.
 * onDestroy undoes the receiver, the foreground service and the tts. A successful route plan opens
 * DemoGuideActivity.
 */
package com.weldero.zzb.zdtzzb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.weldero.zzb.zdtzzb.config;
import com.weldero.zzb.zdtzzb.ForegroundService;
import com.weldero.zzb.zdtzzb.R;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NaviMainActivity extends Activity {
    /**
     * Set to true only by the engine's initSuccess callback.
     */
    boolean naviReady;
    String destLng;
    String destLat;
    private TextToSpeech tts;
    String placeName;
    String placeAddress;
    /**
     * Checked by hasLocationPermission and requested with code 1, the only code
     * onRequestPermissionsResult acts on.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS"};

    String authMessage = "";//baidu的鉴权结果提示

    /**
     * Starts the navigation engine with the app's external files directory. The voice player is
     * installed only after init succeeds, so navigation speech is not redirected before then.
     */
    private void initNavi() {
        BaiduNaviManagerFactory.getBaiduNaviManager().init(this, getExternalFilesDir(null).
                getPath(), "Constraints", new IBaiduNaviManager.INaviInitListener() {
            @Override
            public void initStart() {
            }

            @Override
            public void initSuccess() {
                naviReady = true;
                initVoicePlayer();
            }

            @Override
            public void initFailed(int errCode) {
                Toast.makeText(NaviMainActivity.this, "导航引擎初始化失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthResult(int status, String msg) {
                // A non-zero status is a failed key check; the SDK's message is appended and shown
                // as a long toast.
                if (0 != status) {
                    authMessage = "key校验失败, " + msg;
                    Toast.makeText(getApplicationContext(), authMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void requestLocationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasLocationPermission()) {//Android M=6.0以上版本，没有获取到权限，申请权限
            requestPermissions(LOCATION_PERMISSIONS, 1);
        }
    }

    /**
     * Registers an outer TTS callback so the navigation SDK hands its spoken text to this
     * activity's Android TextToSpeech instead of speaking it itself.
     */
    private void initVoicePlayer() {
        IBNTTSManager.IBNOuterTTSPlayerCallback ocallback = new IBNTTSManager.IBNOuterTTSPlayerCallback() {
            @Override
            public int getTTSState() {
                return 0;
            }

            // 播放导航语音，把“百度导航”替换为“导航系统”
            @Override
            public int playTTSText(String speech, String s1, int i, String s2) {
                // Only the first occurrence is replaced; the +4 skips the four characters of the
                // searched phrase. For example, "欢迎使用百度导航" gives start=4, so the result is "欢迎使用"
                // + "导航系统".
                int start = speech.indexOf("百度导航");
                if(start >= 0){
                    speech = speech.substring(0,start) + "导航系统" + speech.substring(start+4);
                }
                tts.setSpeechRate(1.0f);
                // QUEUE_ADD appends to speech already playing instead of cutting it off.
                tts.speak(speech, TextToSpeech.QUEUE_ADD, null, "speech");
                return 0;
            }
            @Override
            public void stopTTS() {
                config.dingwei_msg("stopTTS()");
            }
        };
        BaiduNaviManagerFactory.getTTSManager().initTTS(ocallback);
    }
    /**
     * Empty until LocationReceiver stores a reply; startNavigation treats an empty value as "no
     * fix yet". Values are integer strings in millionths of a degree.
     */
    String currentLng = "";
    String currentLat = "";
    LocationReceiver locationReceiver=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.navi_start);
        SharedPreferences sharedPref = config.context.getSharedPreferences("SETTING_PREF",
                Context.MODE_MULTI_PROCESS);
        String wdmc = sharedPref.getString("WDMC", "网点");
        Intent in = getIntent();
        placeName = in.getStringExtra("name");
        placeAddress = in.getStringExtra("dz");
        destLng = in.getStringExtra("lo");
        destLat = in.getStringExtra("la");
        // Registered before requestLocationUpdate runs below, so the reply broadcast can be
        // received.
        locationReceiver = new LocationReceiver();
        IntentFilter locfilter = new IntentFilter();
        locfilter.addAction("com.zdt.zzb.action.czing_ZZB_location");
        registerReceiver(locationReceiver, locfilter);
        ((TextView)findViewById(R.id.name)).setText(placeName);
        ((TextView)findViewById(R.id.dz)).setText(placeAddress);

        ((Button) findViewById(R.id.naviBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNavigation();
            }
        });

        ((Button) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NaviMainActivity.this.finish();
            }
        });

        Button btnTitle = (Button) findViewById(R.id.title_center);
        btnTitle.setText("导航去" +wdmc);
        Button rtBtn = (Button)findViewById(R.id.title_right);
        rtBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        // Without permission only the request is made; the location broadcast follows from
        // onRequestPermissionsResult once every permission is granted.
        if(!hasLocationPermission()){
            requestLocationPermission();
        }else{
            requestLocationUpdate();
        }

        // Paired with stopService in onDestroy.
        Intent intent = new Intent(this,ForegroundService.class);
        startService(intent);
        // 初始化百度地图SDK
        SDKInitializer.initialize(this);
        // Route-plan nodes built in startNavigation are given in BD09LL latitude/longitude.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        // tts exists before initNavi runs, so initVoicePlayer's callback never sees it unset. If
        // Chinese is unavailable, only a toast is shown and tts is kept.
        if (tts == null){
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if(status == TextToSpeech.SUCCESS){
                        int result = tts.setLanguage(Locale.CHINESE);
                        if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
                            Toast.makeText(NaviMainActivity.this, "暂不支持该语言", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        initNavi();
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: the receiver is unregistered once and nulled, the service is stopped,
        // and the tts engine is released.
        super.onDestroy();
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
        Intent intent = new Intent(this,ForegroundService.class);
        stopService(intent);
        if (tts != null) {
            tts.shutdown();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission stops here with a toast. An empty grantResults array passes the
        // loop and still requests a location.
        if (requestCode == 1) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "缺少导航基本的权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            requestLocationUpdate();//运行权限获取成功时申请
        }
    }

    /**
     * A non-cancelable dialog whose OK button only dismisses it; used to show route-planning
     * errors.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a start node from the last received position and an end node from the Intent
     * coordinates, then asks the SDK to plan a route.
     */
    private void startNavigation() {
        if (currentLat.length() > 0 && currentLng.length() > 0){//有返回
            Toast.makeText(getApplicationContext(),"请稍等",Toast.LENGTH_LONG).show();
            BNRoutePlanNode.Builder builderStart = new BNRoutePlanNode.Builder();
            // Millionths of a degree to degrees, e.g. "39915000" becomes 39.915.
            double daLat = ((double)Long.parseLong(currentLat))*1.0/1000000.0;
            double daLng = ((double)Long.parseLong(currentLng))*1.0/1000000.0;
            BNRoutePlanNode startNode = builderStart.latitude(daLat).longitude(daLng).name("当前位置").description("当前位置").build();
            // Marks how far the try block got ("000" → "111" → "222"), so the error dialog shows
            // which step threw.
            String tmpStr = "000";
            try{
                BNRoutePlanNode.Builder builderEnd = new BNRoutePlanNode.Builder();
                // 终点的"lo"值用作纬度，"la"值用作经度
                daLat = ((double)Long.parseLong(destLng))*1.0/1000000.0;
                daLng = ((double)Long.parseLong(destLat))*1.0/1000000.0;
                BNRoutePlanNode endNode = builderEnd.latitude(daLat).longitude(daLng).name(placeName).description(placeName).build();
                tmpStr = "111";
                List<BNRoutePlanNode> list = new ArrayList<>();
                list.add(startNode);
                list.add(endNode);
                tmpStr = "222";
                // The handler runs on the main looper, so its toasts and startActivity happen on
                // the UI thread. Code 1003 shows a failure toast, and other codes are ignored.
                BaiduNaviManagerFactory.getRoutePlanManager().routePlanToNavi(list, 1, null, new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1003:
                                Toast.makeText(getApplicationContext(),"算路失败",Toast.LENGTH_SHORT).show();
                                break;
                            case 8000://算路成功
                                Intent intent = new Intent(NaviMainActivity.this, DemoGuideActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }catch (Exception e){
                // Reached when, for example, destLng or destLat is null or not a number, since
                // Long.parseLong then throws.
                showMessageDialog(tmpStr+"---err:la="+destLat+",lo="+destLng+",e="+e);
            }
        }else{
            if(hasLocationPermission())//已有权限
                Toast.makeText(getApplicationContext(), "2秒后再点一次", Toast.LENGTH_LONG).show();
            else
                showPermissionSettingsDialog("没有定位权限。");
            requestLocationUpdate();
        }
    }

    /**
     * Offers to open this app's system settings page. Because the Intent is started from the
     * application context, it needs FLAG_ACTIVITY_NEW_TASK. The resolveActivity check skips the
     * launch when no settings screen handles it.
     */
    private void showPermissionSettingsDialog(String message) {
        new AlertDialog.Builder(this).setTitle("请选择").setMessage(message)
                .setPositiveButton("开权限", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                        intent.setData(uri);
                        if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                            getApplicationContext().startActivity(intent);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Checks the two permissions in config.LOCATION_mpermission, not LOCATION_PERMISSIONS. If
     * either is missing, the rationale dialog is shown. Otherwise a location request is broadcast,
     * and its answer arrives through LocationReceiver.
     */
    protected void requestLocationUpdate() {
        if (ContextCompat.checkSelfPermission(this, config.LOCATION_mpermission[0])!= PackageManager.PERMISSION_GRANTED
                |ContextCompat.checkSelfPermission(this, config.LOCATION_mpermission[1])!= PackageManager.PERMISSION_GRANTED) {
            showPermissionRationale("必须《始终允许》定位，否则，锁屏后轨迹中断，会影响您的考勤。\n\n"
                    + "一旦选择《仅使用期间》，锁屏、或app进入后台，就无法定位了，因为，安卓的使用期间，就是app显示在屏幕上可以看见。"
                    + "点击《确定》开始设置。");
        }else{
            // Turned back off in LocationReceiver.onReceive.
            NaviMainActivity.this.setProgressBarIndeterminateVisibility(true);
            Intent intent = new Intent("com.zdt.zzb.action.czing_ZZB_LOC");
            intent.putExtra("GPS",1);
            // Both extras are set to 1 in the request; the reply carries "la" and "lo".
            intent.putExtra("hc_flag",1);//要求返回坐标
            sendBroadcast(intent);
        }
    }

    /**
     * Returns false at the first permission not granted, and true only when every entry in
     * LOCATION_PERMISSIONS is granted.
     */
    private boolean hasLocationPermission() {
        PackageManager pm = getApplicationContext().getPackageManager();
        for (String perm : LOCATION_PERMISSIONS) {
            boolean hasPerm = (pm.checkPermission(perm, getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }
        return true;
    }
    // 描述 : 显示提示信息（window弹窗处理）
    private void showPermissionRationale(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(NaviMainActivity.this, config.LOCATION_mpermission, 5001);//动态申请这2个权限
            }
        });
        AlertDialog dialog = builder.create();
        // This overrides the builder's setCancelable(false), so back or an outside touch dismisses
        // the dialog without requesting permissions.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Stores the coordinates from location broadcasts into currentLat/currentLng, replacing any
     * earlier fix.
     */
    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The progress indicator is hidden before the action check, so any delivered intent
            // clears it.
            NaviMainActivity.this.setProgressBarIndeterminateVisibility(false);

            if (!action.equals("com.zdt.zzb.action.czing_ZZB_location")) {
                return;
            }
            currentLat = intent.getStringExtra("la"); //latitude获取纬度
            currentLng = intent.getStringExtra("lo"); //lontitude获取经度
        }
    }
}
