/*
 * Serves as a help menu in which each button either opens another screen of the app with an
 * explicit Intent or opens a web page through ACTION_VIEW. The video button builds its page
 * address from the WZJK value in the gz_zt_str preferences, scaled to an integer delay parameter.
 * The OK button closes the screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class zdt_zzb_help_Activity extends Activity {

    private Button btn01;
    private Button btn02;
    private Button btn03;
    private Button btn04;
    private Button btn05;
    private Button btnweixin;
    private Button btnzdt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zdt_zzb_help_activity);

        setTitle("终端通帮助");
        config.err_program="zdt_zzb_help_Activity.java";
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
            return windowInsets;
        });
       

        // Opens zdt_fwsm_Activity with no extras.
        btn01 = (Button) findViewById(R.id.btn_readme);
        btn01.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(zdt_zzb_help_Activity.this, zdt_fwsm_Activity.class);
                startActivity(i);
            }
        });
       
        // Opens zdt_rhgm_01_Activity with no extras.
        btn02 = (Button) findViewById(R.id.btn_call_zdt);
        btn02.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(zdt_zzb_help_Activity.this, zdt_rhgm_01_Activity.class);
                startActivity(i);
            }
        });


        btnzdt = (Button) findViewById(R.id.btnzdt);
        btnweixin = (Button) findViewById(R.id.btnweixin);

        // ACTION_VIEW with an http Uri hands the page to whatever app handles web links, usually a
        // browser.
        btnzdt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.vendor.example/m/");
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(i);
            }
        });

        
        btn05 = (Button) findViewById(R.id.btn05);
        btn05.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // zzb_readme_Activity receives "更新记录" in both the zhuyi and form extras.
                Intent i = new Intent();
                i.setClass(zdt_zzb_help_Activity.this, zzb_readme_Activity.class);
                i.putExtra("zhuyi","更新记录");
                i.putExtra("form","更新记录");
                startActivity(i);
            }
        });

        // Opens join_weixin_Activity with no extras.
        btnweixin.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(zdt_zzb_help_Activity.this, join_weixin_Activity.class);
                startActivity(i);
            }
        });


                       Button btn_dwgj_video = (Button) findViewById(R.id.btn_dwgj_video);
                       btn_dwgj_video.setOnClickListener(new OnClickListener() {
                              public void onClick(View v) {
                                  final SharedPreferences setting_ddws_share = getApplicationContext().getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
                                  // Defaults to 1 when WZJK is missing from the preferences.
                                  float delay_float=1 ;
                                  // WZJK may have been stored as a float or as an int
                                  try {
                                      // getFloat throws ClassCastException when the key holds a
                                      // value of another type, and the catch then reads the value
                                      // as an int.
                                      delay_float = setting_ddws_share.getFloat("WZJK", 1);
                                  } catch (Exception ex) {
                                      delay_float = setting_ddws_share.getInt("WZJK", 1);
                                  }
                                  // Multiplies by 10 and truncates toward zero: 1.5 gives 15, 0.25
                                  // gives 2, and the default 1 gives 10.
                                  int delay_int=(int)( delay_float*10);
                                  // Any exception from startActivity, for example when no
                                  // installed app can open the page, is ignored and the screen
                                  // stays as it is.
                                  try {
                                      Uri uri = Uri.parse("http://www.vendor.example/m/zzb_guiji_video.jsp?os=android&delay="+delay_int);
                                      Intent it_url = new Intent(Intent.ACTION_VIEW, uri);
                                      startActivity(it_url);
                                  }catch (Exception ex){}
                              }
                       });



        // The OK button only closes the help screen.
        Button btnOk = (Button) this.findViewById(R.id.btnOk);
        
        
        btnOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               finish();
            }
        });

       
    }
}
