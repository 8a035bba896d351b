/*
 * Shows a single notice fetched from the server by its XH and CZ, and lets the user mark it as
 * read. Network calls run on plain threads, store the reply in the shared field result, then post
 * a code to zzb_Handler, which acts on the UI thread: 1 fills the views, 2 shows the server's
 * text, 3 shows the network error, and 0 returns "position" and "CZ" to the caller and finishes.
 * Reply fields are read from "&KEY=value" pairs. When the notice already has a read date, the
 * confirm button is hidden.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class pxzl_View_Activity extends Activity {

 /**
  * Receives the result codes posted by both worker threads, so views are only touched on the main
  * thread.
  */
 private Handler zzb_Handler;
 String err_msg="";
 String result="";
 private String position;
 private String xh;
 private String CZ;
 private Button tmBtn;
 private ImageView img;
 private ImageView edit_tishi;
 private Button cancelBtn;
 private LinearLayout layout_2;
 private TextView text_view;
 private ProgressBar pb;
 private String kh_name;
 private String kh_code;
 private String longitude;
 private String latitude;
 private Button btnOk;
 private Button btnCancel;
 private String tm_str;
 String YUEDU_RQ="";

 @Override
 public void onCreate(Bundle savedInstanceState){
  super.onCreate(savedInstanceState);
  // Window features must be requested before setContentView, or the call throws.
  this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
  this.requestWindowFeature(Window.FEATURE_NO_TITLE);//将标题去掉
  setContentView(R.layout.pxzl_view_activity);

  //配置文件记录程序
  config.err_program="pxzl_View_Activity.java";
  //为系统栏预留内边距，避免内容被系统栏遮住
  ViewCompat.setOnApplyWindowInsetsListener(
          findViewById(android.R.id.content),
          (v, insets) -> {
   Insets bars = insets.getInsets(
           WindowInsetsCompat.Type.systemBars());
   v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
   return insets;
  });
  //退出按钮
  final Button back_btn = (Button) findViewById(R.id.title_left);
  back_btn.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    finish();
   }
  });

  final Button title = (Button) findViewById(R.id.title_center);
  title.setText("通知信息");

  //隐藏右侧刷新按钮
  final Button refreshButton = (Button) findViewById(R.id.title_right);
  refreshButton.setVisibility(View.GONE);

  // Network error text, shown when a request throws (code 3).
  err_msg =this.getString(R.string.net_err).toString();
  pb = (ProgressBar) findViewById(R.id.pb);
  pb.setVisibility(View.GONE);

  zzb_Handler = new Handler(new Handler.Callback() {
   @Override
   public boolean handleMessage(Message msg) {
    // Any reply hides the title-bar spinner that was shown when the request started.
    setProgressBarIndeterminateVisibility(false);
    if (msg.what == 1) {
     show_pxzl_list();
    }else if  (msg.what ==2) {
     try {
      showAlert(result);
     } catch (Exception e) {
     }
    }else if  (msg.what ==3) {
     try {
      showAlert(err_msg);
     } catch (Exception e) {
     }
    }else if  (msg.what ==0) {
     Intent i=new Intent();
     // Concatenating with "" turns a missing extra into the text "null".
     i.putExtra("position",""+position);
     i.putExtra("CZ",CZ);
     setResult(RESULT_OK, i);
     finish();
    }

    return true;
   }
  });

  position = this.getIntent().getStringExtra("position");
  xh = this.getIntent().getStringExtra("XH");
  CZ = this.getIntent().getStringExtra("CZ");

  btnCancel = (Button) findViewById(R.id.btnCancel);
  btnCancel.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    finish();
   }
  });

  btnOk = (Button) findViewById(R.id.btnOk);
  btnOk.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    // Only the "GSTZ_VIEW" mode sends a mark-as-read request; in any other mode this button does
    // nothing.
    if(CZ.equals("GSTZ_VIEW")) {
     setProgressBarIndeterminateVisibility(true);
     new Thread() {
      @Override
      public void run() {
       SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_PRIVATE
               | Context.MODE_MULTI_PROCESS);
       String Msession = sp.getString("Msession", "");
       // The same server page is called with CZ=GSTZ_YUEDU to record the read.
       String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=GSTZ_YUEDU&XH=" + xh;
       Message msg = new Message();
       try {
        String reply = config.httpPOST(url, "");
        // Any reply not starting with "ok:" is treated as an error message from the server and
        // shown as is.
        if (reply.startsWith("ok:")) {
         msg.what = 0;
        } else {
         result = reply;
         msg.what =2;//错误信息
        }
       } catch (Exception e) {
        msg.what =3;//无法连接网络
       }
       zzb_Handler.sendMessage(msg);
      }
     }.start();

    }
   }
  });


  // The notice is fetched as soon as the screen is created; the views stay empty until code 1
  // arrives.
  get_pxzl_list();
 }

 protected void get_pxzl_list(){
  setProgressBarIndeterminateVisibility(true);
  new Thread() {
   @Override
   public void run() {
    SharedPreferences sp = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_PRIVATE
            | Context.MODE_MULTI_PROCESS);
    String Msession = sp.getString("Msession", "");
    // Uses the CZ passed in by the caller, so the server decides which kind of notice to return.
    String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?CZ="+CZ+"&Msession=" + Msession
            +  "&XH=" + xh;
    Message msg = new Message();
    try {
     result = config.httpPOST(url, "");
     if (result.startsWith("ok:")) {
      msg.what = 1;
     } else {
      msg.what =2;//错误信息
     }
    } catch (Exception e) {
     msg.what =3;//无法连接网络
    }
    zzb_Handler.sendMessage(msg);
   }
  }.start();
 }
 //显示通知信息
 protected void show_pxzl_list() {
  try {
   String TITLE = get_zd(result, "TITLE");
   final TextView text_v = (TextView) findViewById(R.id.pxzl_title);
   text_v.setText(TITLE);

   String RQ = get_zd(result, "RQ");
   final TextView text_rq = (TextView) findViewById(R.id.pxzl_rq);
   text_rq.setText(RQ);

   String MSG = get_zd(result, "MSG");
   if (MSG == null) MSG = "";
   // Each line after the first gets an indent and a bullet: "a\nb" becomes "       a\n       ●b".
   MSG="       "+MSG.replaceAll("\n","\n       ●");
   // For CRLF text, an empty line would leave a lone bullet: "a\r\n\r\nb" becomes "       a\r\n
   // ●\r\n       ●b", and this removes "       ●\r" so the blank line shows no bullet.
   MSG=MSG.replaceAll("       ●\r","");
   final TextView text_msg = (TextView) findViewById(R.id.pxzl_msg);
   text_msg.setText(MSG);

 //YUEDU_RQ阅读日期
   String YUEDU_RQ = get_zd(result, "YUEDU_RQ");
   if (YUEDU_RQ == null) YUEDU_RQ = "";
   // A read date means the notice was already confirmed, so only the exit button is left.
   if (YUEDU_RQ.length()>0) {
    final TextView YUEDU_RQV = (TextView) findViewById(R.id.YUEDU_RQ);
    YUEDU_RQV.setText("阅读："+YUEDU_RQ);
    btnOk.setVisibility(View.GONE);
    btnCancel.setText("退出");
   }
  } catch (Exception e) {
   // Any failure while filling the views is shown as a toast instead of closing the screen.
   Toast.makeText(getApplicationContext(), "erro---:" + e, Toast.LENGTH_LONG).show();
  }
 }
 /**
  * Returns the text after "&zd=" up to the next "&", or null when the key is absent: for
  * "ok:&TITLE=abc&RQ=x" and "TITLE", index 3 plus 5 plus 2 gives 10, leaving "abc&RQ=x", then
  * "abc". A value cannot contain "&", and only the last field is trimmed.
  */
 public String get_zd(String str, String zd) {
  int i = str.indexOf("&" + zd + "=");
  if (i < 0) return null;
  str = str.substring(i + zd.length() + 2);
  i = str.indexOf("&");
  if (i >= 0) {
   str = str.substring(0, i);
  } else {
   str = str.trim();
  }
  return str;
 }

 /**
  * The dialog can only be closed with its button, and the button does nothing else.
  */
 private void showAlert(String err_msg) {
  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setMessage(err_msg).setCancelable(false)
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {

           @Override
           public void onClick(DialogInterface dialog, int id) {
           }
          });
  AlertDialog alert = builder.create();
  alert.show();
 }
}
