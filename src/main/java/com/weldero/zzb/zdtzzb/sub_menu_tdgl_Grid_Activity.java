/*
 * Shows the staff-management menu screen: a grid of function tiles plus fixed help text and links.
 * onCreate reads the user category and the "BB" value from the shared SETTING_PREF preferences. It
 * builds one HashMap per tile and hands the list to a SimpleAdapter. It also wires the text views
 * and title buttons to open web pages through config.zzb_open_url_activity. Tile taps go to
 * ItemClickListener, which picks an action by comparing the tile's ItemText with the same literal
 * labels used when the tiles were built, so a label must be changed in both places together.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class sub_menu_tdgl_Grid_Activity extends Activity {
	private ImageView img;
	private TextView text_view;
	
	private Button cancelBtn;
	private Button tmBtn;
	private LinearLayout layout_2;
	 private ImageView edit_tishi;
	 private String tm_str ;
	 /**
	  * Loaded from the "BB" preference in onCreate before the adapter is attached. It decides
	  * whether the two task tiles appear and is sent as the bb parameter of the pages opened by
	  * tiles ② to ④.
	  */
	 int bbVersion=0;
	
	 	/**
	 	 * Filled from the "la", "lo", "kh_code" and "kh_name" intent extras in onCreate; each is
	 	 * null when the caller did not supply that extra.
	 	 */
	 	private String latitude;
	    private String longitude;
	    private String kh_code;
	    private String kh_name;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must be requested before setContentView; the screen uses its own title_left,
			// title_center and title_right buttons instead of the window title.
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			setContentView(R.layout.sub_menu_yggl_grid_activity);
			
			config.err_program="sub_menu_tdgl_Grid_Activity.java";
			
			View mainView = findViewById(android.R.id.content);
	        // Pads the content root by the system bar insets so the layout is not drawn under the
	        // status and navigation bars; the padding is recomputed each time insets are
	        // dispatched.
	        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
	            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
	            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
	            return insets;
	        });
			
			
			Intent intent = getIntent();
			latitude = intent.getStringExtra("la");
			longitude = intent.getStringExtra("lo");
			kh_code= intent.getStringExtra("kh_code");
			kh_name= intent.getStringExtra("kh_name");
			
			setTitle("员工管理");
		
			
			TextView text=(TextView) findViewById(R.id.text_ll1);
			text.setClickable(true); 
			text.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
		
					    	String url2="http://www.service.example/m/zzb_cjwd.jsp?id=66";
							config.zzb_open_url_activity(sub_menu_tdgl_Grid_Activity.this,url2);
			                
					    	
					        }
			    });
			
			
			
			
			 text=(TextView) findViewById(R.id.set_text);
			 
			 
			 
			  
			 // Html.fromHtml turns the font and bold tags into styled spans, so the colors render
			 // inside the TextView; tapping this notice opens the customer service page.
			 text.setText(Html.fromHtml(
					    "<b><font color=red>安卓</font>手机<font color=red>都要设置</font></b>，才能使app持续运行，<font color=red>否则</font>，<font color=red>app</font>一旦进入后台，<font color=red>会被</font>手机<font color=red>冻结</font>，无法运行，导致<font color=red>定位中断</font>。"
					    + "设置方法在《app主菜单-账户管理-手机设置》功能，谁有困难谁<font color=blue>加客服微信</font>（注意：员工本人才行），若不能尽快正常，领导可从员工、或客服处获取微信截图，判断谁的责任。<br><br>"
					    + "<font color=red>设置都能解决，不信，就找客服。</font>"));
			 text.setClickable(true); 
			 text.setOnClickListener(new View.OnClickListener() {
			                public void onClick(View v) {
			                	
			                	String url2="http://www.service.example/m/kefu.jsp";
			                	config.zzb_open_url_activity(sub_menu_tdgl_Grid_Activity.this,url2);
			                	
			             
			                }
			        });
			 
			TextView text_ll2	=(TextView) this.findViewById(R.id.text_ll2);
			text_ll2.setText(Html.fromHtml("<font color=red>如何</font><font color=blue>登录电脑</font>（电脑不用下载）"));
			text.setClickable(true); 
			 
			 // Switches from the first panel to the ll2 panel by hiding text_ll1, text_ll11,
			 // text_ll2 and set_ll. Nothing in this class makes them visible again, so the switch
			 // lasts until the activity is recreated.
			 text_ll2.setOnClickListener(new View.OnClickListener() {
			                public void onClick(View v) {
			                	// 隐藏第一层，显示 ll2 层
			                	  TextView text_ll1=(TextView) findViewById(R.id.text_ll1);
			                	  text_ll1.setVisibility(View.GONE);
			                	  TextView text_ll11=(TextView) findViewById(R.id.text_ll11);
			                	  text_ll11.setVisibility(View.GONE);
			                	  TextView text_ll2=(TextView) findViewById(R.id.text_ll2);
			                	  text_ll2.setVisibility(View.GONE);
			                	  LinearLayout ll1=(LinearLayout) findViewById(R.id.set_ll);
			                	  ll1.setVisibility(View.GONE);
			                	 
			                	  
			                	  LinearLayout ll2=(LinearLayout) findViewById(R.id.ll2);
			                	  ll2.setVisibility(View.VISIBLE);
			                	  
			                }
			        });			
			    
		 	
		
	        GridView menugGridView = (GridView) findViewById(R.id.GridView01);
	        
	       
	        
	        // Twelve tile background colors, chosen by mcount % 12, so a thirteenth tile would
	        // wrap to color_1 instead of running past the array.
	        int ItemImageN[]={
	        		R.drawable.color_1,
	        		R.drawable.color_2,
	        		R.drawable.color_3,
	        		R.drawable.color_4,
	        		R.drawable.color_5,
	        		R.drawable.color_6,
	        		R.drawable.color_7,
	        		R.drawable.color_8,
	        		R.drawable.color_9,
	        		R.drawable.color_10,
	        		R.drawable.color_11,
	        		R.drawable.color_12,
	        	};
	        
	  	 	
	  	 	
	        
	        // One map per tile; its ItemImage, ItemText and ItemImageN keys are bound to the
	        // night_item views by the SimpleAdapter below.
	        ArrayList<HashMap<String, Object>> imageItem = new ArrayList<HashMap<String, Object>>();
	        HashMap<String, Object> map = new HashMap<String, Object>();
	        
		    //获得分享的preferences
		 	SharedPreferences userPrefs=getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS); 
		 	//SHARED模式启动
		 	String user_lb=userPrefs.getString("user_lb", "");
		    String ZT=userPrefs.getString("zt", "");
		    String TEL=userPrefs.getString("code", "");
		    String Msession=userPrefs.getString("Msession", "");
		    bbVersion=userPrefs.getInt("BB", 0);
		    
		    Button szsm=(Button)this.findViewById(R.id.szsm);
		    // Opens the phone-setting help page with Build.BRAND as the BRAND query parameter. Any
		    // exception is caught and ignored, so a failure leaves the screen unchanged and shows
		    // no message.
		    szsm.setOnClickListener(new View.OnClickListener() {
           	    public void onClick(View v) {
           	    	
           	    	try {
           	    		
           	    	String BRAND=Build.BRAND;
           	    	
           	    	
           	    	String url2="http://www.service.example/m/phone_szsm.jsp?BRAND="+BRAND;  
		    		config.zzb_open_url_activity(sub_menu_tdgl_Grid_Activity.this,url2);
           	    	}catch(Exception NE){}
           	    }});
			 map = new HashMap<String, Object>();
			 // Counts the tiles added so far and picks each tile's color, so a tile's color
			 // depends on which earlier tiles were added.
			 int mcount=0;//菜单下标
			 
			 // indexOf is a substring test of user_lb against "A". The two task tiles are added
			 // only when bbVersion is also 10; they take colors 0 and 1 and leave mcount at 2.
			 if ("A".indexOf(user_lb)>=0){
				 
				 if(bbVersion==10)
				 {
				 
					 
				 
				 
		  	 	map.put("ItemImageN", ItemImageN[0]);//加载图片
	            map.put("ItemImage", R.drawable.x_menu_59);//加载图片
	            map.put("ItemText", "任务设置1");//加载文字	            
	            imageItem.add(map);
	            mcount++;
	            
	            
			 	// Each tile needs a fresh HashMap because the list keeps references; putting into
			 	// the previous map would overwrite the tile already added.
			 	map = new HashMap<String, Object>();
		  	 	map.put("ItemImageN", ItemImageN[1]);//加载图片
	            map.put("ItemImage", R.drawable.x_menu_73);//加载图片
	            map.put("ItemText", "任务设置2");//加载文字
	            imageItem.add(map);
	            mcount++;
				 }
	            
			 	
			}
			 
			 
			 // This is a substring test against "AGD", so "A", "G", "D", "AG", "GD" or "AGD" gets
			 // the four staff tiles. Example: for "A" with bbVersion 10, mcount enters at 2 and
			 // the tiles take colors 2 to 5; for "G" it starts at 0, giving colors 0 to 3.
			 if ("AGD".indexOf(user_lb)>=0){
			 	map = new HashMap<String, Object>();
		  	 	map.put("ItemImageN", ItemImageN[mcount%12]);//加载图片
	            map.put("ItemImage", R.drawable.x_menu_18);//加载图片
	            map.put("ItemText", "①增加员工");//加载文字
	            imageItem.add(map);
	            mcount++;
	            
			 	map = new HashMap<String, Object>();
		  	 	map.put("ItemImageN", ItemImageN[mcount%12]);//加载图片
	            map.put("ItemImage", R.drawable.x_menu_93);//加载图片
	            map.put("ItemText", "②员工下载");//加载文字
	            imageItem.add(map);
	            mcount++;
	            
	        
			 	map = new HashMap<String, Object>();
		  	 	map.put("ItemImageN", ItemImageN[mcount%12]);//加载图片
	              map.put("ItemImage", R.drawable.x_menu_2);//加载图片            
	            map.put("ItemText", "③员工打卡");//加载文字
	            imageItem.add(map);
	            mcount++;
	            
	            
			 	map = new HashMap<String, Object>();
		  	 	map.put("ItemImageN", ItemImageN[mcount%12]);//加载图片
	            map.put("ItemImage", R.drawable.x_menu_6);//加载图片
	            map.put("ItemText", "④看轨迹");//加载文字
	            imageItem.add(map);
	            mcount++;
	            
	            
	            
				
				 }
			 

			 
			 
			 
	        
	        
	        //添加条目		        
	        SimpleAdapter saItem = new SimpleAdapter(this,		
	                imageItem,//数据源 
	                R.layout.night_item,//night_item的XML实现
	 
	                //动态数组与ImageItem对应的子项		        
	                new String[] {"ItemImage","ItemText","ItemImageN"},
	                
	                //ImageItem的XML文件里面的一个ImageView,两个TextView ID
	                new int[] {R.id.ItemImage,R.id.ItemText,R.id.ItemImageN}
	        );
	         
	        //添加并且显示
	        menugGridView.setAdapter(saItem);
	        //添加消息处理
	        menugGridView.setOnItemClickListener(new ItemClickListener());
	        
	        
	        
	        
	      //复制
			Button btnCOPY = (Button)this.findViewById(R.id.btnCOPY);
			// Puts the fixed site address on the clipboard as plain text labelled "1", replacing
			// the previous primary clip, and confirms with a toast.
			btnCOPY.setOnClickListener(new View.OnClickListener() {
		              public void onClick(View v) {
		            	  // Gets a handle to the clipboard service.
		          		ClipboardManager clipboard = (ClipboardManager)getSystemService(sub_menu_tdgl_Grid_Activity.this.CLIPBOARD_SERVICE);

		          		// Creates a new text clip to put on the clipboard
		          		ClipData clip = ClipData.newPlainText("1", "http://www.service.example");
		          		clipboard.setPrimaryClip(clip);

		          		Toast.makeText(getApplicationContext(), "已复制", Toast.LENGTH_LONG).show();
		            	  
		              }
		          }
			);
	  
			  
	  
	  		
	  		/**退出
	          **/
	  		Button title_center = (Button)this.findViewById(R.id.title_center);
	  		title_center.setText("员工管理");
	  		
	  		Button title_left = (Button)this.findViewById(R.id.title_left);
	  		
	  		title_left.setOnClickListener(new View.OnClickListener() {
	              public void onClick(View v) {
	          
	                  
	                  finish();
                      
	               	  
	              }
	          }
	  		);

	  		Button title_right = (Button)this.findViewById(R.id.title_right);
	  		title_right.setOnClickListener(new View.OnClickListener() {
	              public void onClick(View v) {
			    	  // Records the help action through config.set_cz_list before opening the
			    	  // page, as tile taps do with their label.
			    	  config.set_cz_list("help:sub_yggl");
		        		if (true)
		        		{
		        	 		SharedPreferences userPrefs2=config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS); //SHARED模式启动
		        		    String my_ZHZT=userPrefs2.getString("ZHZT", "");
		        			String user_lb=userPrefs2.getString("user_lb", "");
		        			String user_name=userPrefs2.getString("user_name", "");
		        			
		        			/**帮助功能*/
		        	 		SharedPreferences sp=config.context.getSharedPreferences("user_lb_str", Activity.MODE_MULTI_PROCESS);
		        	 		//SHARED模式启动
		        	 		String user_lb_str=sp.getString("user_lb_str","");
		        	 		// The "user_lb_str" preference replaces the category only when it is
		        	 		// non-empty and the stored user_name equals the literal "123456";
		        	 		// otherwise the SETTING_PREF category is sent.
		        	 		if((user_lb_str.length()>0)&&user_name.equals("123456"))user_lb=user_lb_str;
		        			
		        	 		// Example: ZHZT "1" and category "A" give
		        	 		// .../m/zzb_help.jsp?id=sub_menu_yggl&os=android&qiye_zt=1&user_lb=A.
		        	 		// An absent preference is sent as an empty parameter.
		        	 		String url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())
		        	 				+"/m/zzb_help.jsp?id=sub_menu_yggl&os=android&qiye_zt="+my_ZHZT+"&user_lb="+user_lb;
		        	 		config.zzb_open_url_activity(sub_menu_tdgl_Grid_Activity.this,url);
		        		}
	              }
	          });
	     
	
	}
	
	
    /**
     * Routes a tile tap by its ItemText label. "①增加员工" opens ListView_tdgl_add_yg_Activity with
     * the label as the "title" extra. ② to ④ open zzb_ygcz.jsp with id 2, 3 or 4. "信息反馈" returns
     * silently. Any other label, including "任务设置1" and "任务设置2", only shows the coming-soon toast.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened 
				View view,//The view within the AdapterView that was clicked 
				int position,//The position of the view in the adapter 
				long id//The row id of the item that was clicked 
				) {
			//在本例中position=id
			HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position);
			//显示所选Item的ItemText
			 String item_text = (String) item.get("ItemText");
			
			 Intent it=new Intent();
  
			
			 // Every tap is recorded through config.set_cz_list before dispatch, even for labels
			 // that only show a toast.
			 config.set_cz_list(item_text);
			 
				//判断是哪个按钮
  
				if(item_text.equals("信息反馈"))
				{
					return;
				}
				
				else if(item_text.equals("①增加员工"))
				{
					Intent Intent3=new Intent();	
					Intent3.setClass(sub_menu_tdgl_Grid_Activity.this,ListView_tdgl_add_yg_Activity.class);	
				
					
					Intent3.putExtra("title", item_text);	
					sub_menu_tdgl_Grid_Activity.this.startActivity(Intent3);
					
					
				
				}
				else if(item_text.equals("②员工下载"))
				{
	  
					
			 		// The category is re-read from SETTING_PREF at tap time through
			 		// config.context, whereas bbVersion is the value loaded in onCreate.
			 		SharedPreferences userPrefs=config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS); //SHARED模式启动
			 		String lb=userPrefs.getString("user_lb", "");
			 	 	
	
			 		// Example: category "G" with bbVersion 0 gives
			 		// .../m/zzb_ygcz.jsp?id=2&os=android&lb=G&bb=0; branches ③ and ④ differ only
			 		// in id.
			 		String url=config.http_https+config.get_ZDT_SERVER(
		       	 			getApplicationContext())+"/m/zzb_ygcz.jsp?id=2&os=android&lb="+lb+"&bb="+bbVersion;
			 		config.zzb_open_url_activity(sub_menu_tdgl_Grid_Activity.this,url);
					
					
				}else if(item_text.equals("③员工打卡"))
				{
	  
					
			 		SharedPreferences userPrefs=config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS); //SHARED模式启动
			 		String lb=userPrefs.getString("user_lb", "");
			 	 	
	
			 		String url=config.http_https+config.get_ZDT_SERVER(
		       	 			getApplicationContext())+"/m/zzb_ygcz.jsp?id=3&os=android&lb="+lb+"&bb="+bbVersion;
			 		config.zzb_open_url_activity(sub_menu_tdgl_Grid_Activity.this,url);
					
					
				}else if(item_text.equals("④看轨迹"))
				{
	  
					
			 		SharedPreferences userPrefs=config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS); //SHARED模式启动
			 		String lb=userPrefs.getString("user_lb", "");
			 	 	
	
			 		String url=config.http_https+config.get_ZDT_SERVER(
		       	 			getApplicationContext())+"/m/zzb_ygcz.jsp?id=4&os=android&lb="+lb+"&bb="+bbVersion;
			 		config.zzb_open_url_activity(sub_menu_tdgl_Grid_Activity.this,url);
					
					
				}else {
					   Toast.makeText(getApplicationContext(), "新增功能，近期开通！", Toast.LENGTH_LONG).show();
					
				}
			
			 
 
		}		
	} 
    
    
    
    /**
     * Shows the message in a dialog that back or an outside tap cannot dismiss; its only button,
     * "确定", just closes it.
     */
    private void showAlert(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(info)
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		   
		           }
		       });
		AlertDialog alert = builder.create();  
		alert.show();
	    }
	

}
