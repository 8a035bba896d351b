/*
 * Shows one recorded visit answer for a customer, lets the user dial numbers found in it, and
 * posts the answer back to the server. onCreate reads the question, score, focus level, photo name
 * and answer strings from the launching Intent. It builds the answer view from the question type:
 * disabled check boxes plus a remark field for type 0, plain text for type 1, and for type 2 the
 * option text with the answers placed in 【】 brackets and one dial button per long flagged answer.
 * submit and onActivityResult each do their network work on a worker thread and report a result
 * code to zzb_Handler, which runs on the main thread and updates the screen, shows an alert, or
 * returns the answer to the caller.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class view_ywy_zdbf_Activity extends Activity {
    private static final int PHOTO_GRAPH = 1;//拍照
    private static int RESIZE_BMP_w;

    /**
     * Its single entry is checked before each dial, and it is requested with request code 5 when
     * it is not yet granted.
     */
    public static final String[] mpermission =
            new String[]{Manifest.permission.CALL_PHONE};


    TextView dz_msg;


    String Msession;
    String user_name;
    String code;
    /**
     * Raw Intent extras. TX picks the answer layout (0, 1 or 2), PIC_FLAG sets the photo rule used
     * by submit and by handler message 9, and onCreate replaces GZJB's code with its label.
     */
    String position, TX, N_XH, PIC_FLAG, SERVER_DATE, Title, YQ, ADAAN, BDAAN, XG_FLAG, PS_D, PS_MSG, PS_FEN, GZJB, BTFS,
            kh_name, KH_NAME_S;

    /**
     * Never assigned in this class, so dir_code stays empty and picture URLs get no subfolder.
     */
    String user_code = "";

    private EditText msg;
    private EditText xzt_bz;
    private TextView title;
    private TextView yq;
    LinearLayout ll;
    private TextView ps_d;
    private TextView ps_msg;
    private TextView ps_fen;
    private TextView ps_gzjb;
    /**
     * One 0/1 flag per check box, in box order, filled from BDAAN in onCreate and serialised by
     * submit.
     */
    int[] checks;


    private Button btnOk, picOk;

    private Button btnCancel;
    private String sd_card_zzb_path;
    private int xh = 1;
    private Handler handler = new Handler();
    int xx = 0;

    /**
     * Comes from the Intent. Whether it is empty decides picOk's label and the PIC_FLAG "2" check
     * in submit, and onActivityResult overwrites it once a picture has loaded.
     */
    private String pic_name = "";//图片名称
    private String pic_file_name;//图片名称
    String pic_msg;//图片说明
    /**
     * Written by the picture worker thread in onActivityResult and recycled by the back button.
     */
    private Bitmap bmp;
    private String server_time = "";//服务器时间
    String err_msg = "";
    /**
     * Server reply from the last post. The worker thread writes it and the handler reads it for
     * messages 2 and 8.
     */
    String result = "";

    String dir_code;  // 目录名

    /**
     * Worker threads send 1 for an accepted post, 2 for a server reply that does not start with
     * "ok:", 3 for a failure, and 9 when a picture has loaded.
     */
    private Handler zzb_Handler;  ///用于接收 网络线程传送回来的      msg/数据，
    /**
     * Built by submit and handed back to the caller in the result Intent.
     */
    String da_msg = "";
    /**
     * Number on the last tapped dial button. The confirm dialog reads it when "是" is pressed.
     */
    String phone_num = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window features must be requested before setContentView. The progress feature is
        // what lets setProgressBarIndeterminateVisibility show a spinner during posts.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_ywy_rb_activity);
        config.err_program = "view_ywy_zdbf_Activity.java";

        // Pads the content view by the system bar insets so nothing is drawn under the status or
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        //  标题  ------------------------------
        Button title_left_button = (Button) findViewById(R.id.title_left);
        title_left_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button title_txt_Button = (Button) findViewById(R.id.title_center);
        Button title_right_button = (Button) findViewById(R.id.title_right);
        title_right_button.setVisibility(View.GONE);

        kh_name = getIntent().getStringExtra("KH_NAME");
        KH_NAME_S = getIntent().getStringExtra("KH_NAME_S");

        this.setTitle("走访:" + KH_NAME_S);
        title_txt_Button.setText("现场记录");

        //    网络参数-------------------------------
        sd_card_zzb_path = config.init_zzb_sd_card_filex();

        final SharedPreferences custom = getApplicationContext().getSharedPreferences("SETTING_PREF", android.content.Context.MODE_MULTI_PROCESS);
        Msession = custom.getString("Msession", "");
        user_name = custom.getString("user_name", "");
        code = custom.getString("code", "");

        position = this.getIntent().getStringExtra("position");
        TX = this.getIntent().getStringExtra("TX");//  0 多选  1 文本  2 电话
        N_XH = this.getIntent().getStringExtra("N_XH");
        PIC_FLAG = this.getIntent().getStringExtra("PIC_FLAG");
        SERVER_DATE = this.getIntent().getStringExtra("SERVER_DATE");
        Title = this.getIntent().getStringExtra("Title");
        YQ = this.getIntent().getStringExtra("YQ");
        pic_name = this.getIntent().getStringExtra("pic_name");
        pic_msg = this.getIntent().getStringExtra("pic_msg");
        ADAAN = this.getIntent().getStringExtra("ADAAN");///所有选项
        BDAAN = this.getIntent().getStringExtra("BDAAN");///选中的选项，tx=1时为说明

        XG_FLAG = this.getIntent().getStringExtra("XG_FLAG");
        // 考核时的分数
        PS_D = this.getIntent().getStringExtra("PS_D");
        PS_MSG = this.getIntent().getStringExtra("PS_MSG");
        PS_FEN = this.getIntent().getStringExtra("PS_FEN");
        GZJB = this.getIntent().getStringExtra("GZJB");//   0不再关注，1一般关注，2比较关注、3非常关注
        BTFS = this.getIntent().getStringExtra("BTFS");

        // Replaces the earlier title with the score over the full score: PS_FEN "8" and BTFS "10"
        // give "走访:name（得分：8/10）".
        this.setTitle("走访:" + KH_NAME_S + "（得分：" + PS_FEN + "/" + BTFS + "）");
        // GZJB must be present, because equals is called on it. Codes 0 to 3 become labels, and
        // any other value is shown exactly as it was sent.
        if (GZJB.equals("0")) {
            GZJB = "不再关注";
        } else if (GZJB.equals("1")) {
            GZJB = "一般关注";
        } else if (GZJB.equals("2")) {
            GZJB = "比较关注";
        } else if (GZJB.equals("3")) {
            GZJB = "非常关注";
        }

        ps_d = (TextView) findViewById(R.id.ps_d);
        ps_msg = (TextView) findViewById(R.id.ps_msg);
        ps_d.setText(PS_D);
        ps_msg.setText(PS_MSG);

        ps_fen = (TextView) findViewById(R.id.ps_fen);
        ps_fen.setText(PS_FEN);

        ps_gzjb = (TextView) findViewById(R.id.ps_gzjb);
        ps_gzjb.setText(GZJB);

        //====照片按钮 begin-------------------------------
        picOk = (Button) this.findViewById(R.id.picOk);
        //初始化按钮事件
        picOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Keeps the name that onActivityResult later uses to build the picture URL.
                pic_file_name = pic_name;

                final SharedPreferences custom = getApplicationContext().getSharedPreferences("SETTING_PREF", android.content.Context.MODE_MULTI_PROCESS);
                String code = custom.getString("code", "");

                // Code and picture name go into the query without encoding.
                String url = config.http_https + config.PIC_SERVER + "/zdt/zzb_pic_view.jsp?flag=new&CODE=" + code + "&PIC_NAME=" + pic_file_name;

                try {
                    // Any failure while opening the viewer is ignored, so a failed tap does
                    // nothing.
                    config.zzb_open_url_activity(view_ywy_zdbf_Activity.this, url);
                } catch (Exception ex) {
                }
            }
        });
        //====照片按钮 end-------------------------------

        if (pic_name.length() > 0) {
            // pic_name must be non-null here. A non-empty name enables viewing, and an empty one
            // disables the button.
            picOk.setText("查看照片");
        } else {
            picOk.setText("无照片");
            picOk.setEnabled(false);
        }

        title = (TextView) findViewById(R.id.title);
        title.setText(Title);

        yq = (TextView) findViewById(R.id.yq);
        yq.setText(YQ);

        msg = (EditText) findViewById(R.id.msg);
        ll = (LinearLayout) findViewById(R.id.ll);


        // Type 0 example: ADAAN "A^0,B^0,C" with BDAAN "1^0^1^note" gives box A checked, B
        // unchecked, C checked, and the remark "note".
        if (TX.equals("0")) {///多选框
            msg.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);

            String bb = ADAAN;

            StringTokenizer st = new StringTokenizer(BDAAN, "^");
            int xh1 = 0;
            while (bb.length() > 0) {
                int xx = bb.indexOf("^0,");
                String lei_name1 = "";
                // When the separator "^0," is at the start, it is skipped without making a box or
                // using up a BDAAN flag, so "^0,A" makes only box A.
                if (xx > 0) {
                    lei_name1 = bb.substring(0, xx);
                    bb = bb.substring(xx + 3);
                } else if (xx == 0) {
                    bb = bb.substring(xx + 3);

                    continue;
                } else {
                    lei_name1 = bb;
                    bb = "";
                }


                String yn1;

                // Options beyond the last BDAAN token get unchecked boxes. StringTokenizer drops
                // empty tokens, so "1^^0" gives the flags 1 then 0.
                if (st.hasMoreTokens()) {
                    yn1 = st.nextToken();
                } else {
                    yn1 = "0";
                }
                if (yn1 == null) {
                    yn1 = "0";
                }


                ///------------动态生成多选框--begin-----
                CheckBox checkBox = new CheckBox(this);

                // Boxes get ids 0 to n-1, and the remark field below takes id n.
                checkBox.setId(xh1);
                if (yn1.equals("1")) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setText(lei_name1);
                // Boxes are disabled, so the checks array keeps exactly the flags read from BDAAN.
                checkBox.setEnabled(false);
                ll.addView(checkBox);

                //   ----------------动态生成多选框--end-----------------------------------
                xh1++;
            }
            checks = new int[xh1];

            //------------再自定义选择-----------------begin----------------

            StringTokenizer st2 = new StringTokenizer(BDAAN, "^");
            for (int aa1 = 0; aa1 < checks.length; aa1++) {
                checks[aa1] = 0;
                String yn1;

                if (st2.hasMoreTokens()) {
                    yn1 = st2.nextToken();
                } else {
                    yn1 = "0";
                }
                if (yn1.equals("1")) { //1是已选中的
                    checks[aa1] = 1;
                } else {
                    checks[aa1] = 0;
                }
            }
            //============初始化 end===========================

            String bz = "";//其他，备注
            // Only one token is kept as the remark, so a "^" inside the remark text cuts it short.
            if (st2.hasMoreTokens()) {
                bz = st2.nextToken();
            }

            //动态生成其他备注
            xzt_bz = new EditText(this);
            xzt_bz.setHint("备注，50字内");
            xzt_bz.setText(bz);
            xzt_bz.setEnabled(false);
            xzt_bz.setId(xh1);
            ll.addView(xzt_bz);


            //------------结束--------------------end-----------------------
        } else if (TX.equals("1")) {///文本编辑框
            // The answer stays editable here, and submit sends whatever text the field holds.
            msg.setVisibility(View.VISIBLE);
            msg.setText(BDAAN);    ///被答案

            ll.setVisibility(View.GONE);
        } else if (TX.equals("2")) {///电话转拨
            // Type 2 example: ADAAN "Call [*t] now [*f]" with BDAAN "123456789^yes" shows "Call
            // 【123456789】 now 【yes】" and adds one dial button for 123456789.
            msg.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);

            ///------转拨电话分开-----begin---------
            String bb = ADAAN;

            String s1 = "";
            String tel = "";
            while (bb.length() > 0) {
                int xx = bb.indexOf("[*");
                if (xx >= 0) {
                    // The character right after "[*" is the flag, so at least one character must
                    // follow the marker. Only "t" makes an answer dialable.
                    String yn1 = bb.substring(xx + 2, xx + 3);///判断是否拨打电话
                    s1 = s1 + bb.substring(0, xx);
                    s1 = s1 + "【";
                    String bb1 = BDAAN;
                    xx = bb1.indexOf("^");
                    ////如果电话没回答时**********
                    if (xx >= 0) {
                        bb1 = bb1.substring(0, xx);///回答的电话内容
                        BDAAN = BDAAN.substring(xx + 1);
                    } else {
                        // With no "^" left, the whole remaining BDAAN is this marker's answer, and
                        // every later marker gets an empty 【】.
                        BDAAN = "";
                    }
                    s1 = s1 + bb1 + "】";

                    // Only flagged answers longer than 8 characters are treated as numbers. Each
                    // is followed by a comma, so one answer that contains commas becomes several
                    // buttons.
                    if (yn1.equals("t") & (bb1.length() > 8)) {///==点击拨打电话，可能不是电话，要分割
                        tel = tel + bb1 + ",";
                    }

                    // The marker ends at the first "]" after its "[*". If there is none, the rest
                    // of the text is dropped.
                    int xxx4 = bb.indexOf("]", bb.indexOf("[*"));
                    bb = xxx4 >= 0 ? bb.substring(xxx4 + 1) : "";
                } else if (xx == 0) {///以[*开头
                    String yn1 = bb.substring(xx + 2, xx + 3);///判断是否拨打电话
                    s1 = s1 + "【";
                    String bb1 = BDAAN;
                    xx = bb1.indexOf("^");
                    if (xx > 0) {
                        bb1 = bb1.substring(0, xx);
                        BDAAN = BDAAN.substring(xx + 1);
                    } else {
                        BDAAN = "";
                    }
                    s1 = s1 + bb1 + "】";

                    if (yn1.equals("t") & (bb1.length() > 8)) {///==点击拨打电话，可能不是电话，要分割
                        tel = tel + bb1 + ",";
                    }

                    int xxx4 = bb.indexOf("]");
                    bb = bb.substring(xxx4 + 1);
                } else {
                    // Once no markers remain, the rest of the text is shown unchanged.
                    s1 = s1 + bb;
                    bb = "";
                }
            }


            //----------begin----------------
            msg.setText(s1);
            //----------END----------------
            // ==================电话拨打---------------------

            String phone = "";
            // Splits the comma list back into numbers. A trailing comma ends the list, and a comma
            // at the very start also stops it.
            while (tel.length() > 0) {
                int xx = tel.indexOf(",");
                if (xx > 0) {
                    phone = tel.substring(0, xx);
                    tel = tel.substring(xx + 1);
                } else {
                    tel = "";
                    phone = "";
                }
                if (phone.length() > 0) {
                    Button btn = new Button(this);
                    btn.setText(phone);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    params.setMargins(10, 20, 10, 20);
                    btn.setLayoutParams(params);
                    btn.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {

                            // The number to dial is read back from the button's own label.
                            phone_num = ((Button) v).getText().toString();
                            new AlertDialog.Builder(view_ywy_zdbf_Activity.this)
                                    .setTitle("请确认")
                                    .setMessage("要拨：" + phone_num + " 吗？" + "\n\n注意：若未能拨打，请检查手机、或安全软件中的权限设置。")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Without the permission the app only asks for it, and
                                            // onRequestPermissionsResult tells the user to tap
                                            // again. With the permission it opens the dialer with
                                            // the number filled in, and the user still has to
                                            // press call.
                                            if (ContextCompat.checkSelfPermission(view_ywy_zdbf_Activity.this, mpermission[0]) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(view_ywy_zdbf_Activity.this, mpermission, 5);//自定义的code
                                            } else {
                                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_num));
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        }
                                    })
                                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    });
                    ll.addView(btn);
                    // TX "2" hid this layout earlier, so it is shown again once a button exists.
                    ll.setVisibility(View.VISIBLE);///显示拨打电话
                }
            }
        }

        //==============全局变量-------------------------------------------

        err_msg = this.getString(R.string.net_err).toString();

        //==================================================网络数据处理===begin===============

        zzb_Handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Success: returns position, photo name and the sent answer to the caller with
                // RESULT_OK, then closes the screen.
                if (msg.what == 1) {///提交成功

                    Toast toast = Toast.makeText(getApplicationContext(), "正确提报。", Toast.LENGTH_LONG);
                    toast.show();
                    Intent intent = new Intent();
                    intent.putExtra("position", "" + position);
                    intent.putExtra("pic_name", "" + pic_name);
                    intent.putExtra("da_msg", "" + da_msg);

                    setResult(RESULT_OK, intent);
                    finish();

                } else if (msg.what == 2) {///网络请求，返回结果
                    try {

                        // The server's own reply text is shown as it was received.
                        showAlert(result);
                    } catch (Exception ex) {
                    }
                } else if (msg.what == 3) {///网络请求，返回结果
                    try {
                        // Network or loading failure shows the generic net_err text.
                        showAlert(err_msg);
                    } catch (Exception ex) {
                    }
                } else if (msg.what == 8) {

                    TextView dz_title = (TextView) findViewById(R.id.dw_name);
                    dz_title.setText(result);
                } else if (msg.what == 9) {
                    // Sent after a picture has loaded. "2" means a photo is required and "1" that
                    // it is optional; any other value disables the button.
                    if (PIC_FLAG.equals("2")) {
                        if (pic_name.length() > 0) {
                            picOk.setText("照片（必须，已有）");
                        } else {
                            picOk.setText("照片（必须，无）");
                        }
                    } else if (PIC_FLAG.equals("1")) {
                        if (pic_name.length() > 0) {
                            picOk.setText("照片（可选，已有）");
                        } else {
                            picOk.setText("照片（可选，无）");
                        }
                    } else {
                        picOk.setText("无需照片");
                        picOk.setEnabled(false);
                    }
                }
                // Every message ends by hiding the spinner and enabling btnOk again, which undoes
                // what submit set before posting.
                setProgressBarIndeterminateVisibility(false);
                try {
                    btnOk.setEnabled(true);
                } catch (Exception ex) {
                }
                return true;
            }
        });

        //==================================================网络数据处理===end=================


        dir_code = user_code;
        ImageButton sys_back = (ImageButton) findViewById(R.id.system_back_button);
        sys_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Frees the downloaded picture's memory before leaving.
                if (bmp != null) {
                    bmp.recycle();    //回收图片所占的内存
                }
                Cancel();
            }
        });
        // Overwrites the path set earlier from init_zzb_sd_card_filex.
        sd_card_zzb_path = config.init_zzb_sd_card_file();

        ImageButton sys_help = (ImageButton) findViewById(R.id.system_help_button);

        sys_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(view_ywy_zdbf_Activity.this);

                final View helpview = factory.inflate(R.layout.help_dialog_msg, null);

                TextView sys_help_msg1 = (TextView) helpview.findViewById(R.id.sys_help_msg1);
                sys_help_msg1.setText("       ●批示时间空-领导还未审批。");
                TextView sys_help_msg2 = (TextView) helpview.findViewById(R.id.sys_help_msg2);
                sys_help_msg2.setText("");

                // Static help text telling the user that an empty approval time means the leader
                // has not reviewed it yet.
                new AlertDialog.Builder(view_ywy_zdbf_Activity.this)
                        .setTitle("帮助信息")
                        .setView(helpview)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .create()
                        .show();
            }
        });

        // btnOk is assigned only here. submit disables it during a post and zzb_Handler enables it
        // again.
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Cancel();
            }
        });
    }


    /**
     * 动态权限申请授权之后的回调
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reports success only when every entry is granted. An empty result array counts as
        // refused.
        int ii = 0;
        for (; ii < grantResults.length; ii++) {
            if (grantResults[ii] != PackageManager.PERMISSION_GRANTED) {

                break;
            }
        }
        // requestCode is not checked, so the answer to any permission request leads to one of
        // these two messages.
        if (grantResults.length > 0 && ii >= grantResults.length) {
            showAlert("已授权，再次点号码，拨打电话");
        } else {
            showAlert("拒绝权限:无法通过本app直接拨打电话。");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed; other keys get the default handling. Only the first back press, not
        // auto-repeats, closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Cancel();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the answer text, checks it against the input and photo rules, then posts it on a
     * worker thread. The outcome comes back to zzb_Handler as message 1, 2 or 3.
     */
    private void submit() {  // 提交答案

        da_msg = "";
        if (TX.equals("0")) {
            for (int aa = 0; aa < checks.length; aa++) {
                // The answer for TX "0" holds the flags, each followed by "^", then the remark and
                // "^", as the edit screen sends it: [1,0,1] with "note" gives "1^0^1^note^".
                da_msg = da_msg + checks[aa] + "^";
            }
            da_msg = da_msg + xzt_bz.getText().toString() + "^";
        } else {
            // For type 2 this sends the displayed text with its 【】 answers, not the raw BDAAN.
            da_msg = msg.getText().toString();
        }
        // Only types 1 and 2 can fail this check, because type 0 always ends with "^".
        if (da_msg.length() < 1) {
            Toast.makeText(getApplicationContext(), "填写不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // When PIC_FLAG is "2", a photo name is required before anything is sent.
        if (PIC_FLAG.equals("2") & (pic_name.length() <= 0)) {
            Toast.makeText(getApplicationContext(), "必须有照片。", Toast.LENGTH_LONG).show();
            return;
        }


        // Disabled so a second tap cannot post again while this request is in flight.
        btnOk.setEnabled(false);
        setProgressBarIndeterminateVisibility(true);

        new Thread() {
            public void run() {
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml.jsp";
                String newtable = makeEntity();
                Message reg_msg = new Message();
                try {
                    // result is written on this thread and read on the main thread only after the
                    // message below has been delivered.
                    result = config.httpPOST(url, newtable);

                    // The post counts as accepted only when the reply starts with "ok:".
                    if (result.startsWith("ok:")) {
                        reg_msg.what = 1;
                    } else {
                        reg_msg.what = 2;
                    }
                } catch (Exception e) {
                    // Any exception, including one from the URL or body building, is reported as a
                    // network failure.
                    reg_msg.what = 3;
                }
                zzb_Handler.sendMessage(reg_msg);
            }
        }.start();
    }

    private void Cancel() {
        // Finishes without setting a result, so the caller receives RESULT_CANCELED.
        view_ywy_zdbf_Activity.this.finish();
    }

    /**
     * Form body that starts with "&". Only Title and the answer are URI-encoded, and the session
     * value is read fresh from preferences rather than from the field set in onCreate.
     */
    private String makeEntity() {
        StringBuffer sb = new StringBuffer();

        sb.append("&CZ=YWY_RB");
        sb.append("&PIC_NAME=" + pic_name);
        sb.append("&TX=" + TX);
        sb.append("&N_XH=" + N_XH);
        sb.append("&Title=" + Uri.encode(Title));
        sb.append("&msg=" + Uri.encode(da_msg));
        final SharedPreferences custom = getApplicationContext().getSharedPreferences("SETTING_PREF", android.content.Context.MODE_MULTI_PROCESS);
        String Msession = custom.getString("Msession", "");
        sb.append("&Msession=" + Msession);

        return sb.toString();
    }


    /**
     * The alert cannot be dismissed with back or by tapping outside it; only "确定" closes it.
     * Callers run on the main thread.
     */
    private void showAlert(String mess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mess)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code that returns RESULT_OK starts a picture load on a worker thread.
        if (resultCode == RESULT_OK) {
            try {

                setProgressBarIndeterminateVisibility(true);
                new Thread() {
                    public void run() {
                        Message reg_msg = new Message();
                        try {

                            dir_code = user_code;
                            if (dir_code == null) {
                                dir_code = "";
                            }
                            // Only a code longer than 4 characters is used as a subfolder, and it
                            // gets a trailing "/".
                            if (dir_code.length() > 4) {
                                dir_code = dir_code + "/";
                            }
                            // pic_file_name is the name set by the last photo button tap.
                            bmp = getImage(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zzb/pic/" + dir_code + pic_file_name);

                            // Storing the name lets the message 9 label and the photo check in
                            // submit see the loaded picture.
                            pic_name = pic_file_name;
                            reg_msg.what = 9;
                        } catch (Exception e) {
                            reg_msg.what = 3;
                        }
                        zzb_Handler.sendMessage(reg_msg);
                    }
                }.start();

            } catch (Exception ex10) {
            }
        }
    }


    /**
     * Returns the downloaded picture, or the click_pic placeholder when there is no status line,
     * the status line is under 3 characters, or an IOException occurs. decodeStream returns null
     * when the data is not an image.
     */
    public Bitmap getImage(String url) {

        Bitmap bmp = null;
        try {

            URL aURL = new URL(url);

            URLConnection conn = aURL.openConnection();
            conn.setDoOutput(false);
            // Header field 0 is the status line, for example "HTTP/1.1 200 OK", and reading it
            // makes the connection connect.
            String ss = conn.getHeaderField(0);
            if (ss == null) {
                ss = "0";
            }
            if (ss.length() < 3) {
                bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.click_pic);
                return bmp;
            }
            // A second connection is opened here to read the body that gets decoded.
            bmp = BitmapFactory.decodeStream(aURL.openStream());
        } catch (IOException e) {
            bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.click_pic);
        }

        return bmp;
    }


}
