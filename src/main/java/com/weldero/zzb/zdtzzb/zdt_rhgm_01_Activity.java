/*
 * Shows purchase and recharge instructions with buttons that lead away from the screen. onCreate
 * takes Msession, user_lb, user_name and user_code from the launching intent. Whether user_name
 * came through decides both the instruction text and whether btnOk is shown. btnUrl and btnHT open
 * fixed web pages in a viewer app, btnZP opens zzb_ZvsP_Activity, btnOk forwards the four intent
 * values to call_zdt_Activity, and btnCancel closes the screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class zdt_rhgm_01_Activity extends Activity {

    private EditText edit_title;
    private EditText edit_msg;
    private TextView texturl;
    private TextView beizhu_TextView; 
    private TextView txt_shuoming1 ;

    private RatingBar ratingBar;
    private Button btnOk;
    private Button btnUrl;
    private Button btnZP;
    private Button btnCancel;
    private Button btnHT;
    
    private String pwd;
    private String Msession;
    private String name;
    private String user_name ;
    private String user_code="";
    private String user_lb;
    private String ywy_code;
    private String xm_str ;
    private String title_str;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zdt_rhgm_01_activity);
        setTitle("购买、充值");

        config.err_program="zdt_rhgm_01_Activity.java"; 
        
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        
        // Any missing extra leaves its field null; a null user_name is what the check further down
        // tests.
        Intent t = getIntent();
        Msession = t.getStringExtra("Msession");
        user_lb = t.getStringExtra("user_lb");
        user_name = t.getStringExtra("user_name");
        user_code = t.getStringExtra("user_code"); 

        //点此连接打开网页
        btnUrl = findViewById(R.id. btnUrl);
        btnUrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.shop.example/zzb_rhgm.jsp");   
				// ACTION_VIEW with an http URI lets the system pick an app, normally a browser, to
				// show the page.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});



        //点此连接查看合同
        btnHT = findViewById(R.id. btnHT);
        btnHT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.shop.example/zzb_online_ht.jsp");   
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        btnZP = findViewById(R.id. btnZP);
        btnZP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
 
                // Explicit intent with no extras, so the target gets nothing from this screen.
                it.setClass(zdt_rhgm_01_Activity.this,zzb_ZvsP_Activity.class);

                startActivity(it);
            }
        });
        
        // 取消
        btnCancel = findViewById(R.id. btnCancel);

        btnOk = findViewById(R.id. btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // Sends form "LXFS" plus the four values exactly as received, so a missing extra
                // is passed on as null.
                intent.setClass(zdt_rhgm_01_Activity.this,call_zdt_Activity.class);
                intent.putExtra("form","LXFS");
                intent.putExtra("Msession",Msession);
                intent.putExtra("user_lb",user_lb);
                intent.putExtra("user_name",user_name);
                intent.putExtra("user_code",user_code);

                startActivity(intent);
 
            }
        });


        TextView txt_shuoming1 = (TextView)findViewById(R.id. txtSM);
        // Without user_name the buy button is hidden and the text tells the user to log in as
        // system administrator. Otherwise the text points at the visible buy button, or at the
        // account menu while the account can still log in.
        if (user_name==null) {
	         btnOk.setVisibility(View.GONE);
	 
	         txt_shuoming1.setText(  "如何购买：" +"\n"+
	                 "       ●请确认接受《终端通服务合同》；"  +"\n"+
	                 "\n" +
	                 "       ●请系统管理员手机登录；"  +"\n"+
	                 "       ●点击“如何购买”按钮。" );
        }else{
	         txt_shuoming1.setText(  "如何购买：" +"\n"+
	                 "       ●请确认接受《终端通服务合同》；"  +"\n"+
	                 "\n" +
	                 "       ●点击“购买充值”按钮；"  +"\n"+
	                 "\n" +
	                 "       ●如您的账户尚未停止（能登录），可选择“账户管理->购买充值”。");
         
        }        
        
        // Wired after the text setup; it only closes this screen, returning to the one that
        // started it.
        btnCancel.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
    }

     
         
 

}
