/*
 * Shows a service-term reminder. The remaining-days value from the TEST_TS extra is displayed, and
 * the button opens the menu that matches the user_lb category, then closes this screen.
 * zzb_Handler maps message codes 0 to 4 to a toast, an alert or a fixed count, and hides the
 * title-bar progress indicator after each message.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ywy_yong_ts_Activity extends Activity {

	private Handler zzb_Handler;                   //handler线程
	private Button btn01,btn02,btn03;			   //功能
	private String user_lb;                        //用户类别
	private TextView zc_ts;        		
	private String TEST_TS;
	private TextView dls_msg;
	
	String err_msg="";
	String result="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		setContentView(R.layout.ywy_yong_ts_activity);
		setTitle("服务期限提醒");
		
		config.err_program="ywy_yong_ts_Activity.java";
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
			return insets;
		});

		// Runs on the main looper because the handler is built in onCreate. Code 1 sets the count,
		// 2 shows result, 3 the network error, 4 the administrator-only notice, and 0 a permission
		// toast.
		zzb_Handler=new Handler(message -> {
			if (message.what==1) {
				zc_ts.setText(" 7 ");
			} else if (message.what==2){		
				try {
					showAlert(result);
				} catch (Exception ee) {}
			} else if (message.what==3){				//网络故障		
				try {
					showAlert(err_msg);
				} catch (Exception ee) {}
			} else if (message.what==4){
				try {
					showAlert("延长期限只能由系统管理员申请");
				} catch (Exception ee) {}
				
			} else if (message.what==0){
				Toast.makeText(getApplicationContext(), "本功能需要系统管理员权限！", Toast.LENGTH_LONG).show();
				
			}
			// Hides the title-bar spinner after every message.
			setProgressBarIndeterminateVisibility(false);
			return true;
		});

		TEST_TS=getIntent().getStringExtra("TEST_TS");
    	user_lb=getIntent().getStringExtra("user_lb");			    /* 用户类别 */
    	// Defaulted to empty so the equals calls in the click handler cannot throw.
    	if (user_lb==null) {user_lb="";}
    	
    	
    	zc_ts=(TextView)findViewById(R.id.syqx);
    	// Spaces pad the number on both sides.
    	zc_ts.setText(" "+TEST_TS+" ");
    	
    	dls_msg=(TextView)findViewById(R.id.dls_msg);
		
		btn02=(Button)findViewById(R.id.btn02);
		btn02.setOnClickListener(new View.OnClickListener(){		//按用户类别进入对应菜单
			public void onClick(View v){
				Intent intent02=new Intent();
				// Categories A, G, Y, D and F each open their own menu. Any other value, including
				// the empty default, opens the cxy menu.
				if (user_lb.equals("A")){
					intent02.setClass(ywy_yong_ts_Activity.this, menu_xtgly_Grid_Activity.class);
				} else if (user_lb.equals("G")){
					intent02.setClass(ywy_yong_ts_Activity.this, menu_guanli_Grid_Activity.class );
				} else if (user_lb.equals("Y")){
					intent02.setClass(ywy_yong_ts_Activity.this, menu_ywy_Grid_Activity.class );
				} else if (user_lb.equals("D")){
					intent02.setClass(ywy_yong_ts_Activity.this, menu_ddy_Grid_Activity.class );
				} else if (user_lb.equals("F")){
					intent02.setClass(ywy_yong_ts_Activity.this, menu_shy_Grid_Activity.class );
				}	else {
					intent02.setClass(ywy_yong_ts_Activity.this, menu_cxy_Grid_Activity.class );
				}				
				startActivity(intent02);
				// Finishing removes the reminder from the back stack, so back from the menu does
				// not return here.
				ywy_yong_ts_Activity.this.finish();
			}
		});

	}
	/**
	 * Same modal alert pattern: it cannot be dismissed with back, and its button only closes it.
	 */
	private void showAlert(String msg) {
        DialogInterface.OnClickListener dialogListener=null; // 创建一个按钮事件调用接口   
        AlertDialog.Builder builder=new AlertDialog.Builder(ywy_yong_ts_Activity.this); // 创建对话框构建器   
        builder.setMessage(msg)   // 设置提示消息
        .setCancelable(false) // 设置后退键不关闭对话框   
        .setPositiveButton("确定", dialogListener);   
        AlertDialog adlg=builder.create(); // 创建对话框   
        adlg.show(); // 显示对话框		
	}

}
