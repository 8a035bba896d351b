/*
 * Offers a menu of statistics views. onCreate reads user_name, Msession and code once from shared
 * preferences. The buttons then open server statistics pages in a viewer app with Msession in the
 * query, open zzb_readme_Activity for the update log, or close the screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class zdt_tjsj_Activity extends Activity {

	private Button btn01 ;
	private Button btn02 ;
	private Button btn03 ;
	private Button btn04 ;
	private Button btn05 ;
    private Button btnzdt ;
    private Button btnweixin ;

    String user_name;
    String code;
    String Msession;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zdt_tjsj_activity);
        setTitle("终端通统计数据");

        config.err_program="zdt_tjsj_Activity.java";
        
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        
	     // Read once, so a session changed later in preferences is not seen until this screen is
	     // created again.
	     SharedPreferences settings =  config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
	     user_name = settings.getString("user_name","");
	     Msession = settings.getString("Msession","");
	     code= settings.getString("code","");
      

	     btn01 = findViewById(R.id. btn_readme);
	     btn01.setOnClickListener(new View.OnClickListener() {

	     	@Override
	     	public void onClick(View v) {
	     	}
	     });

	     btn02 = findViewById(R.id. btn_call_zdt);
	     btn02.setOnClickListener(new View.OnClickListener() {

	         	@Override
	         	public void onClick(View v) {

                 // The address is the configured scheme, then the server, then the page path;
                 // Msession is appended without encoding.
                 Uri uri = Uri.parse( config.http_https  + config.get_ZDT_SERVER(getApplicationContext()) +"/zzb_fee_tj.jsp?Msession="+Msession);
                 Intent it = new Intent(Intent.ACTION_VIEW, uri);
                 startActivity(it);

	         	}
	         });
 
        btnzdt= findViewById(R.id. btnzdt);
        btnweixin= findViewById(R.id. btnweixin);
        btnzdt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the same address as btn02.
                Uri uri = Uri.parse( config.http_https  + config.get_ZDT_SERVER(getApplicationContext()) +"/zzb_fee_tj.jsp?Msession="+Msession);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);

            }
        });

 
        btn05 = findViewById(R.id. btn05);
        btn05.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(zdt_tjsj_Activity.this,zzb_readme_Activity.class);
                // Both extras carry the same text, the update-log title the readme screen
                // receives.
                intent.putExtra("zhuyi","更新记录");
                intent.putExtra("form","更新记录"); 
                startActivity(intent);

            }
        });

        btnweixin.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Same page as btnzdt, with byue_flag=0 added before the session.
                Uri uri = Uri.parse( config.http_https  + config.get_ZDT_SERVER(getApplicationContext()) +"/zzb_fee_tj.jsp?byue_flag=0&Msession="+Msession);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);

            }
        });

       
        // 退出
        Button btnOk = (Button) findViewById(R.id.btnOk);
        // The OK button here only closes the screen; nothing is saved.
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                zdt_tjsj_Activity.this.finish();

            }
        });
    }
 


}
