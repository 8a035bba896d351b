/*
 * Shows an account-management screen that displays the ZC_TS Intent extra and lets the user go on
 * to the main menu for their stored user type. btn01 only toasts a fixed text and closes. btn03
 * reads user_lb from SETTING_PREF and starts one of five menu activities, for G, Y, D, F or C. For
 * any other value, including an absent one, no menu opens. In either case btn03 then shows a
 * warning toast and finishes.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class set_ywy_Grid_Activity extends Activity {

    /**
     * Taken from the Intent extra, and null when the caller did not pass one.
     */
    private String ZC_TS;
	private TextView zc_ts;
	private Button btn01; 
	private Button btn02;
	private Button btn03;
	
	
   	@Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     
	     setContentView(R.layout.set_ywy_grid_activity);
	     this.setTitle("账户管理");
	     
	     config.err_program ="set_ywy_Grid_Activity.java";
	     
	     // 沉浸布局
		 ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			   Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			   v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			   return insets;
		  });
        
       
        //传入参数
        ZC_TS = this.getIntent().getStringExtra("ZC_TS");
        
        zc_ts = (TextView)findViewById(R.id.syqx);
        // With a null extra the concatenation yields " null ", which the block below replaces with
        // empty text.
        zc_ts.setText(" "+ZC_TS+" ");
        
        TextView sm1        =(TextView)this.findViewById(R.id.sm1);
        TextView sm2        =(TextView)this.findViewById(R.id.sm2);
        
        // Clears all three texts when no ZC_TS was passed.
        if (ZC_TS ==null)
        {
        	zc_ts.setText("");
        	sm1.setText("");
        	sm2.setText("");
        }
        
        
        btn01 = (Button)findViewById(R.id.btn01);
        btn03 = (Button)findViewById(R.id.btn03);

        
    	//***************************************    	
        //点击事件-管理权限
        btn01.setOnClickListener(new Button.OnClickListener() {  
            public void onClick(View v) {  
            	
             	 // Shows a fixed text through config.context and opens nothing.
             	 Toast.makeText(config.context, "set_guanli_jrzz_Activity", Toast.LENGTH_LONG).show();
                 finish(); 
            } 
        });
 
     	//***************************************    	
        //点击事件-进入主页
        btn03.setOnClickListener(new Button.OnClickListener() {  
            public void onClick(View v) {  
            	
            	 SharedPreferences cc;
            	 String user_lb;
               	 // Read at click time, so the stored user type in effect at that moment decides
               	 // the menu.
               	 cc = config.context.getSharedPreferences("SETTING_PREF",Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);  //找到存盘参数
                 user_lb =cc.getString("user_lb","");  //用户类别
                 
                 // Matching is exact and case-sensitive, so "g" or "" selects no menu.
                 if ((user_lb.equals("G")))
    			   {         
    			           Intent intent = new Intent();   
    			           intent.setClass(set_ywy_Grid_Activity.this, menu_guanli_Grid_Activity.class);
    			           startActivity(intent);
    			   }
    			   else if ((user_lb.equals("Y") ) )
    			   {         
    			           Intent intent = new Intent();   
    			           intent.setClass(set_ywy_Grid_Activity.this, menu_ywy_Grid_Activity.class);
    			           startActivity(intent);
    			   }
    			   else if ((user_lb.equals("D") ))
    			   {         
    			           Intent intent = new Intent();   
    			           intent.setClass(set_ywy_Grid_Activity.this, menu_ddy_Grid_Activity.class);
    			           startActivity(intent);
    			   }else if ((user_lb.equals("F") ) )
    			   {         
    			           Intent intent = new Intent();   
    			           intent.setClass(set_ywy_Grid_Activity.this, menu_shy_Grid_Activity.class);
    			           startActivity(intent);
    			   }else if ((user_lb.equals("C") ) )
    			   {         
    			           Intent intent = new Intent();   
    			           intent.setClass(set_ywy_Grid_Activity.this, menu_cxy_Grid_Activity.class);
    			           startActivity(intent);
    			   }
                
         	 	// Shown after every branch, including when no type matched.
         	 	Toast.makeText(getApplicationContext(), "未正式加入组织，部分功能可能无效！", Toast.LENGTH_LONG).show();

                // Closing here lets the started menu replace this screen.
                finish(); 
            } 
        });
  
    	
   	}
   
   
}
