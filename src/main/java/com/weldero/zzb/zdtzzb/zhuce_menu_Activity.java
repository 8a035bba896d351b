/*
 * Menu for company account sign-up. One button opens zhuce_xtgly_Activity and closes this menu,
 * one opens the vendor site in a browser, and one just closes the menu. The video button opens a
 * guide page in the browser, with a delay taken from a stored setting.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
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

public class zhuce_menu_Activity extends Activity
{
	private Button btn01,btn02,btn03,btn04,btn05;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.zhuce_menu_activity);
		this.setTitle("注册企业账号");
		config.err_program="zhuce_menu_Activity.java";		
		
		final View mainScrollView = findViewById(android.R.id.content);
		ViewCompat.setOnApplyWindowInsetsListener(mainScrollView, (v, compat) -> {
			Insets systemBars = compat.getInsets(WindowInsetsCompat.Type.systemBars());			
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);	
			return compat;		
		});
		
		
		btn01 =  (Button)this.findViewById(R.id.btn01);
		btn02 =  (Button)this.findViewById(R.id.btn02);
		btn03 =  (Button)this.findViewById(R.id.btn03);
		btn04 =  (Button)this.findViewById(R.id.btn04);
		btn05 =  (Button)this.findViewById(R.id.btn05);
		
		//跳转--------------------------------------------
		btn01.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				Intent intent = new Intent();   //启动				
				intent.setClass(zhuce_menu_Activity.this, zhuce_xtgly_Activity.class);
				startActivity(intent);
				
				// Finishing here means Back from the next screen does not return to this menu.
				finish();
			}
			}
			);

		btn02.setOnClickListener(new OnClickListener(){
				public void onClick(View view){
					String url="http://www.vendor.example/m/";
					Uri uri = Uri.parse(url);
					// ACTION_VIEW with an http Uri hands the page to whichever browser the system
					// picks.
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);					
				}
				});


		
		btn03.setOnClickListener(new OnClickListener(){
				public void onClick(View view){					
					
					
				}
				});
		
		
		
		//视频----------------------------------------------		
		((Button)findViewById(R.id.btn_dwgj_video)).setOnClickListener(new OnClickListener() {  
                    public void onClick(View arg0) {						
						SharedPreferences settings = getApplicationContext().getSharedPreferences("gz_zt_str",MODE_MULTI_PROCESS);
						float v_float=1;
						// getFloat throws ClassCastException when WZJK was stored as an int, so
						// the catch reads it as an int instead. The default is 1 either way.
						try{v_float=settings.getFloat("WZJK", 1);}catch(Exception e){v_float=settings.getInt("WZJK", 1);}
						// The setting scales a base of 10: 1.5 gives 15 and the default 1 gives
						// 10. The int cast drops fractions, so 1.25 gives 12.
						int delay=(int)(10*v_float);
						try{
						String url="http://www.vendor.example/m/zzb_guiji_video.jsp?os=android&delay="+delay;
						
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						}catch(Exception e){;}
                    }  
            });  

		
		btn04.setOnClickListener(new OnClickListener(){
				public void onClick(View view){					
					finish();
				}
				});
		btn05.setOnClickListener(new OnClickListener(){
			public void onClick(View view){					
			}
			});

		
	}
	
}
