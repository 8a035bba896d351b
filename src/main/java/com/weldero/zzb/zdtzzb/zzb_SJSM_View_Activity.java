/*
 * Shows a read-only page describing a software update, built from extras passed in the Intent.
 * onCreate reads ver, title, msg, gx_msg and ver_flag, wires the back and exit buttons to finish
 * and hides OK. It then calls show_pxzl_list, which turns the "<br>"-separated texts into bulleted
 * lines and appends a closing note chosen by ver_flag and by the content of ver.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class zzb_SJSM_View_Activity extends Activity {
	
    private TextView text_view;
    private ProgressBar pb;
	private Button  btnCancel,btnOk,tmBtn,cancelBtn;
	private ImageView img,edit_tishi;
    private LinearLayout layout_2;
    private Handler zzb_Handler;

    String err_msg="",result = "";
    String YUEDU_RQ="";
    private String Position,CZ,kh_code,kh_name,tm_str,xh,la,lo;
    
    String title,ver,msg;
    String ver_flag;
    String gx_msg;

	/********************项目资料更新*********************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pxzl_view_activity);
        config.err_program="zzb_SJSM_View_Activity.java";
		// Pads the content root by the system bar insets so the page is not drawn under the status
		// or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(
				findViewById(android.R.id.content),
				(v, windowInsets) -> {
					Insets insets = windowInsets.getInsets
							(WindowInsetsCompat.Type.systemBars());
					v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
					return windowInsets;
				});

        
		//读取系统错误提示
        err_msg = getString(R.string.net_err).toString();
            
        // Hidden at start and not shown again by this activity.
        pb=(ProgressBar)findViewById(R.id.pb);
        pb.setVisibility(View.GONE);   //设置隐藏 

       
        //得到同步消息
		Intent it=getIntent(); 
		
		ver=it.getStringExtra("ver");
		title=it.getStringExtra("title");
		msg=it.getStringExtra("msg");
		gx_msg=it.getStringExtra("gx_msg");
		
		 ver_flag=it.getStringExtra("ver_flag");
		 // A missing ver_flag becomes empty, which falls into the else branch of show_pxzl_list.
		 if (ver_flag==null) {ver_flag="";}
	     
		 
   	    ImageButton  jk_xx=(ImageButton)findViewById(R.id.system_back_button);
		jk_xx.setOnClickListener(new OnClickListener(){    public void onClick(View v){
			
      	     finish();   
	    }});	//返回
		
        /*********************确认*************************************************************************/
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk = (Button) findViewById(R.id.btnOk);

        // Only the exit path is offered, because OK is hidden and its listener does nothing.
        btnOk.setVisibility(View.GONE); 
        btnCancel.setText("退出");
        
         btnCancel.setOnClickListener(new OnClickListener() {   public void onClick(View v) {
        	finish();
             }
         });
         
         btnOk.setOnClickListener(new OnClickListener() {   public void onClick(View v) {
             }
         });
		
        //显示版本更新说明
        show_pxzl_list();
	}
    
    /*************************************************************************************************/
    protected void show_pxzl_list() {

    	// Any exception here, such as a NullPointerException from a missing gx_msg or msg extra,
    	// is caught and shown as a long toast instead of crashing the activity.
    	try {
    	  
    		TextView tm_txt=(TextView)findViewById(R.id.pxzl_title); 
    		tm_txt.setText(title);	
    		
    		
    		tm_txt=(TextView)findViewById(R.id.pxzl_rq); 
    		tm_txt.setText(ver);	
    		 
    		 // Each "<br>" starts a new indented bullet line, and then any bullet followed
    		 // directly by a carriage return is removed, dropping empty bullets from CRLF text;
    		 // e.g. "a<br>b" becomes a header line followed by bullet lines for a and b.
    		 gx_msg=gx_msg.replaceAll("<br>", "\n       ●");
  			 gx_msg=gx_msg.replaceAll("       ●\r", "");  
    		 gx_msg="变更内容："+"\n       ●"+gx_msg;
    		 
    		msg=msg.replaceAll("<br>", "\n       ●");
    		msg=msg.replaceAll("       ●\r", "");  
    		// msg gets the same bullet treatment under its own header, two blank lines below the
    		// change list.
    		msg="\n\n操作方法："+"\n       ●"+msg;
    		
    		// ver_flag "0" picks one of two notes, depending on whether ver contains 手机; any other
    		// value, including empty, appends the third note.
    		if (ver_flag.equals("0")){ //未升级
    			
    		
    			//客户端
    			  if (ver.indexOf("手机")>=0)   	{  
    				  gx_msg=gx_msg+msg+"\n\n说明：\n       ●手机软件有变化，但未更新版本，要使用新功能，请自行更新软件，方法：账户管理->软件更新"; }
    			  else {  gx_msg=gx_msg+msg+"\n\n说明：\n       ●手机软件未做变化";}
    			   
    		}else {//升级
    			
    			 gx_msg=gx_msg+msg+"\n\n说明：\n       ●手机软件已更新，请更新您的软件，以便使用最新功能，方法：账户管理->软件更新";
    		}
    		
    		
    		tm_txt=(TextView)findViewById(R.id.pxzl_msg); 
    		tm_txt.setText(gx_msg);

         } catch (Exception e) {Toast.makeText(getApplicationContext(),"erro---:"+e,Toast.LENGTH_LONG).show();
        }
    }
   
 
    /**
     * The same &key=value parser as in the registration activity: the first "&key=" match, with
     * the value running up to the next '&', and null when the key is absent.
     */
    public String get_zd(String data_args,String zd_str){
		String mystr,v_str=null;
							
		mystr="&"+zd_str+"="; 	
		int  index=data_args.indexOf(mystr);    

		if (index<0) {v_str=null; } else
		{
			v_str=data_args.substring(index+mystr.length());
			
	         data_args=v_str;
	   		 index=data_args.indexOf("&");
	   		 
	   				 
	   		 if (index>=0) {v_str=data_args.substring(0,index);}
	   		 else{v_str=data_args.trim();}
		}  
		
         return	v_str;
	}
    /**************************************************************************************************/
	private void showAlert(String Msg) {
		// A modal alert whose single button only closes it; Back cannot dismiss it.
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Msg).setCancelable(false).setPositiveButton("确定",
		new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				return;
				}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

 	

}
