/*
 * Shows the details of one record chosen by the RQ intent extra. On creation it asks the server
 * for that record, using the session key saved in preferences, and fills the screen from the
 * reply. get_kh_zl makes the request and reads every value through get_zd, which pulls one
 * &key=value pair out of a string. Header values such as staff, customer, visit time and distance
 * come from the whole reply. Each reply line carrying a NAME key adds a block of product rows
 * under the cp_xs_sj container. Both the back button and the submit button only close the screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.StringTokenizer;

public class view_cxy_zdrb_xx_Activity extends Activity {

	private TextView ywy_name_s; 	// 营销员
	private TextView kh_name_s;     // 客户
	private TextView bf_time;		// 拜访时间
	private TextView juli;
	private TextView kh_ywsj_hdzx;
	private TextView kh_ywsj_jpdt;
	private TextView kh_ywsj_scfk;
	private TextView kh_ywsj_wtjy;
	private TextView kh_ywsj_gzjh;
	private TextView kh_ywsj_kqgx;
	
	private Button submitBtn;	
	private Spinner wt_Spinner01;
	int wt_code = 0;
	/**
	 * Seven spaces put before each of the six business-event texts so they start indented.
	 */
	String qianzhi = "       ";
	/**
	 * Set once in onCreate from the RQ extra and sent as the RQ query parameter; if the extra is
	 * absent, string concatenation puts the text null into the URL.
	 */
	private String RQ;
	private String result;
	
	private static String[] sp_value = {"没问题，一切正常","一般问题，能自行解决","紧急问题，需要领导关注","严重问题"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_khbf_xx_activity);
		  
		config.err_program = "view_cxy_zdrb_xx_Activity.java";
		// 布局避开系统栏
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
			});
			

		ywy_name_s = (TextView)findViewById(R.id.ywy_name_s);
		kh_name_s = (TextView)findViewById(R.id.kh_name_s);
		bf_time = (TextView)findViewById(R.id.bf_time);
		juli = (TextView)findViewById(R.id.juli);
		kh_ywsj_hdzx = (TextView)findViewById(R.id.kh_ywsj_hdzx);
		kh_ywsj_jpdt = (TextView)findViewById(R.id.kh_ywsj_jpdt);
		kh_ywsj_scfk = (TextView)findViewById(R.id.kh_ywsj_scfk);
		kh_ywsj_wtjy = (TextView)findViewById(R.id.kh_ywsj_wtjy);
		kh_ywsj_gzjh = (TextView)findViewById(R.id.kh_ywsj_gzjh);
		kh_ywsj_kqgx = (TextView)findViewById(R.id.kh_ywsj_kqgx);

		Intent intent = getIntent();
		RQ = intent.getStringExtra("RQ");

		ImageButton btnBack = findViewById(R.id.system_back_button);
		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		submitBtn = (Button) findViewById(R.id.btn_submit);				
		// Submit sends nothing; like the back button it only closes the screen.
		submitBtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
			     finish();
			 }			
		 });		    


        // Runs last, after every view is bound and RQ is read, because it writes into those views
        // and builds its URL from RQ; the request runs synchronously inside onCreate.
        get_kh_zl();
		   
	}
		
    /**
     * Modal message whose OK button only dismisses it; setCancelable(false) means the back key or
     * an outside tap cannot close it.
     */
    private void showAlert(String mess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mess)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void get_kh_zl() {
		// 从 SharedPreferences 读取 Msession
	    int mode = Activity.MODE_MULTI_PROCESS + Activity.MODE_PRIVATE;
	    SharedPreferences myPrefere = getApplicationContext().getSharedPreferences("SETTING_PREF", mode);
	    String Msession = myPrefere.getString("Msession","");
	    
        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=VIEW_KHBF_RB_XX&RQ=" + RQ;
        String result = "";
        int k = 0;
        LinearLayout.LayoutParams mlp ; 
        try {
			// Posts with an empty body. Any exception here or while building views jumps to the
			// catch, which shows the error text and the URL.
			result = config.httpPOST(url, "");

			// A reply that does not start with "ok:" leaves every field empty and is shown.
			if (result.startsWith("ok:")) {
					// Lines are split on newlines. The header check only tests that at least one
					// line exists, and the header values are read from the whole reply, so the
					// first line is not consumed and is also seen by the loop below.
					StringTokenizer rightStringTokenizer = new StringTokenizer(result, "\n");
					if (rightStringTokenizer.hasMoreTokens()) {
						
						ywy_name_s.setText(get_zd(result,"ywy_name_s"));
						kh_name_s.setText(get_zd(result,"kh_name_s"));
						bf_time.setText(get_zd(result,"BF_TIME"));
						juli.setText(get_zd(result,"JULI"));
						// get_zd returns null for a missing key, and concatenation then shows the
						// text null after the indent.
						kh_ywsj_hdzx.setText(qianzhi + get_zd(result,"kh_ywsj_hdzx"));
						kh_ywsj_jpdt.setText(qianzhi + get_zd(result,"kh_ywsj_jpdt"));
						kh_ywsj_scfk.setText(qianzhi + get_zd(result,"kh_ywsj_scfk"));
						kh_ywsj_wtjy.setText(qianzhi + get_zd(result,"kh_ywsj_wtjy"));
						kh_ywsj_gzjh.setText(qianzhi + get_zd(result,"kh_ywsj_gzjh"));
						kh_ywsj_kqgx.setText(qianzhi + get_zd(result,"kh_ywsj_kqgx"));
						
					}

					LinearLayout cp_xs_sj = (LinearLayout)findViewById(R.id.cp_xs_sj);
					
					while (rightStringTokenizer.hasMoreTokens()) {
				        String nextRightToken = rightStringTokenizer.nextToken();
				        // Lines without an &NAME= pair are skipped and do not advance k, so
				        // products are numbered over kept lines only; a header line followed by
				        // two product lines gives 1 and 2.
				        if(get_zd(nextRightToken,"NAME") == null) continue;
				        k++;
				        
				        // Each product adds four horizontal rows: name, XH and barcode; sales,
				        // amount, stock and minimum stock; three alert values; display count,
				        // height, position and mode.
				        LinearLayout liner0 = new LinearLayout(this);
				        liner0.setOrientation(LinearLayout.HORIZONTAL);  
			        	TextView ts01 = new TextView(this);
			        	// Only the numbered name uses this light red; values in later rows use a
			        	// darker red, and labels keep the default color.
			        	ts01.setText(k + " - " + get_zd(nextRightToken,"NAME"));
			        	ts01.setTextColor(Color.rgb(255, 100, 100));
			        	liner0.addView(ts01);
			        	
			        	ts01 = new TextView(this);
			        	ts01.setText("  ");
			        	liner0.addView(ts01);
			        	ts01 = new TextView(this);
			        	ts01.setText(get_zd(nextRightToken,"XH"));
			        	ts01.setTextColor(Color.rgb(100, 100, 100));
			        	liner0.addView(ts01);
			        	
			        	ts01 = new TextView(this);
			        	ts01.setText("  条码:");
			        	liner0.addView(ts01);
			        	ts01 = new TextView(this);
			        	ts01.setText(get_zd(nextRightToken,"TM_CODE"));
			        	ts01.setTextColor(Color.rgb(100, 100, 100));
			        	liner0.addView(ts01);

				        cp_xs_sj.addView(liner0);
				        
				        LinearLayout liner1 = new LinearLayout(this);
				        liner1.setOrientation(LinearLayout.HORIZONTAL);	        	
			        	TextView ts = new TextView(this);
			        	ts.setText("  销量:");
			        	liner1.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"COUNT"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
		        		liner1.addView(ts);

			        	ts = new TextView(this);
			        	ts.setText("  金额:");
			        	liner1.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"JINE"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
		        		liner1.addView(ts);

			        	ts = new TextView(this);
			        	ts.setText("  库存:");
			        	liner1.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"KC_COUNT"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
		        		liner1.addView(ts);
			        	
			        	ts = new TextView(this);
			        	ts.setText("  最低库存:");
			        	liner1.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"KC_MIN"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
		        		liner1.addView(ts);
		        		
				        cp_xs_sj.addView(liner1);

			        	LinearLayout liner2 = new LinearLayout(this);
			        	liner2.setOrientation(LinearLayout.HORIZONTAL);
			        	ts = new TextView(this);
			        	ts.setText("  库存告警:");
			        	liner2.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"KCGJ"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
			        	liner2.addView(ts);
			        	
			        	ts = new TextView(this);
			        	ts.setText("  断货告警:");
			        	liner2.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"DUANH"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
			        	liner2.addView(ts);
			        	
			        	ts = new TextView(this);
			        	ts.setText("  无陈列告警:");
			        	liner2.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"WCL"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
			        	liner2.addView(ts);
			        			        	
				        cp_xs_sj.addView(liner2);
			        	
			        	
			        	LinearLayout liner3 = new LinearLayout(this);
			        	liner3.setOrientation(LinearLayout.HORIZONTAL);
			        	ts = new TextView(this);
			        	ts.setText("  陈列数:");
			        	liner3.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"CL_COUNT"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
			        	liner3.addView(ts);

			        	ts = new TextView(this);
			        	ts.setText("  高度:");
			        	liner3.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"CL_GD"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
			        	liner3.addView(ts);
			        	
			        	ts = new TextView(this);
			        	ts.setText("  位置:");
			        	liner3.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"CL_WZ"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
			        	liner3.addView(ts);
			        	
			        	ts = new TextView(this);
			        	ts.setText("  方式:");
			        	liner3.addView(ts);
			        	ts = new TextView(this);
			        	ts.setText(get_zd(nextRightToken,"CL_FS"));
			        	ts.setTextColor(Color.rgb(200, 20, 20));
			        	liner3.addView(ts);
			        	
				        cp_xs_sj.addView(liner3);
				        
				        TextView fgx;
				        // A thin line drawn from the fgx_bg drawable separates one product block
				        // from the next.
				        fgx = new TextView(this);        
				        fgx.setBackgroundResource(R.drawable.fgx_bg);
				        cp_xs_sj.addView(fgx);
				        mlp = (LinearLayout.LayoutParams)fgx.getLayoutParams();
		        		mlp.height = 1;
		        		mlp.width = 320;
		        		mlp.bottomMargin = 10;		        		
		        		mlp.topMargin = 10;
		        		fgx.setLayoutParams(mlp);

					}
			} else {
				showAlert(result);
			}
		} catch (Exception e) {
			// The nested try keeps a failure while showing the dialog from escaping onCreate; that
			// second failure is ignored.
			try {
				showAlert("err:::" + e + "****url=" + url);
				
			} catch (Exception e2 ) {
        		
			}
		}
	}
	
    /**
     * Returns the value of fdname within zdname, or null when "&fdname=" is absent, so a key at
     * the very start without a leading & is not found. The value ends at the next & anywhere after
     * it and is trimmed only when no & follows: "&JULI=12 " gives "12", but "&JULI=12 &X=1" keeps
     * "12 ".
     */
    public String get_zd(String zdname, String fdname) {
    	int start,end; 
    	String rtnstr = null;
    	
    	start = zdname.indexOf("&" + fdname + "=");
    	if(start < 0) {
    		return rtnstr;
    	}
    	// The +2 skips the "&" and "=" around the key. For example, with "&XH=5&TM_CODE=9" and
    	// fdname "XH", start is 0 and the value starts at index 4, giving "5".
    	rtnstr = zdname.substring(start + fdname.length() + 2);
    	end = rtnstr.indexOf("&");
    	if(end >= 0) {
    		rtnstr = rtnstr.substring(0,end);
    	} else {
    		rtnstr = rtnstr.trim();
    	}
    	
    	return rtnstr;
    }	

}
