/*
 * Shows one item of a work order for the user to answer, and sends the answer to the server or
 * saves it in a local table. The answer is shown as checkboxes, one free text box, or a template
 * of labelled typed fields, chosen by TX, and the item may also take an optional or required
 * photo. onCreate reads the item from the launching intent, builds the widgets and parses the
 * saved answer BDAAN against the template ADAAN. Each generated checkbox or field gets view id 0,
 * 1, 2 and so on, which links it to the checks or daan_str arrays that submit and p_save read
 * back. Server replies, date picks and camera results reach the UI as what-codes on zzb_Handler.
 * Both send paths return position, pic_name and da_msg to the caller and finish. XG_FLAG "0"
 * disables the inputs and both send buttons, and an item owned by another YWY_NAME blocks the
 * photo, OK and save buttons.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Widgets and form state live in fields so the click listeners, the submit thread and the handler
 * can share them; item data arrives as strings and is compared with equals.
 */
public class Edit_gd_Activity extends Activity {
    private EditText yq, msg;
    private Button   btnOk;
    private Button   btnCancel;
    private Button   p_save;
    private Button   picOk;
    private Handler zzb_Handler;
    /**
     * Used as the request code when asking for camera permission; the camera activity itself is
     * started with request code 3.
     */
    private static final int PHOTO_GRAPH = 1;          // 拍照
    private int xh=1;
    private Handler handler = new Handler();
    private Bitmap bmp;
    int xx=0;
    /**
     * Empty means no accepted photo; submit and p_save refuse to go on when PIC_FLAG is "2" and
     * this is empty. After creation only onActivityResult and the saved-state restore replace it.
     */
    private String pic_name="";     //拍照后生成的文件名
    private String server_time="";
    /**
     * Date text from a date dialog, as year.month.day without zero padding; message 12 copies it
     * into the field whose id is onclick_v.
     */
    String d_str="";
    // ---------------------------------
    String err_msg="";
    /**
     * Raw server reply, written by the submit worker thread and read by the handler after the
     * message is posted; message 8 also puts it in dw_name.
     */
    String result="";
    String user_code="";
    /**
     * Answer built by submit or p_save, in two formats: submit puts '^' before each value
     * (checkbox values also get a trailing ','), p_save puts '^' after each. It goes back to the
     * caller in the result intent.
     */
    String da_msg="";
    String Msession;
    String ADAAN;
    String BDAAN;
    /**
     * Form type: "0" checkboxes, "1" one text box, "2" labelled typed fields. submit and p_save
     * branch on the same values; any other value leaves da_msg empty, so their length checks
     * refuse it.
     */
    String TX;
    String Title;
    String LBS_FLAG;
    String code;
    String user_name;
    String YWY_NAME,YWY_NAME_S;
    // ----------------------
    String position;
    String GD_CODE;
    String KH_CODE;
    String XH;
    String ZT;
    String PIC_FLAG;
    String pic_save;
    String pic_msg;
    String LO;
    String LA;
    String CREATE_REN;
    TextView dz_msg;
    String YQ;
    /**
     * When "0", onCreate disables the text boxes, checkboxes, generated fields and both send
     * buttons, and a photo that already exists can only be viewed.
     */
    String XG_FLAG;  // 修改标志
    // ---------------------------------
    String[] daan_str;
    /**
     * One 0/1 entry per checkbox in a TX "0" form, indexed by checkbox view id; the checkbox
     * listeners write it and submit and p_save read it.
     */
    int[] checks;
    String dir_code;
    // ------------
    private TextView title;
    LinearLayout ll;
    /**
     * View id of the date field last focused or clicked; message 12 and the field text watchers
     * index by it.
     */
    int onclick_v=0;
    /**
     * Name given to the camera, GD_<GD_CODE>_<XH>.jpg, then replaced by the name the camera hands
     * back; it becomes pic_name only when the camera reports p_save "1" or "2".
     */
    private String pic_file_name;
    private static int RESIZE_BMP_w;
    // ---------------------------------
    int pic_flag=0; // 启动相机时为1；从相机活动返回时为2；
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; it enables the title-bar spinner that submit and p_save
        // show and the handler hides.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.edit_gd_activity);
        config.err_program="Edit_gd_Activity.java";
        // Pads the root content by the system bar insets so the layout is not drawn under the
        // status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Kept as a local because the handler below reads its "zt" key when a submit succeeds.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        Msession = settings.getString("Msession", "");
        user_name = settings.getString("user_name", "");
        code = settings.getString("code", "");
        // ---------------------------------------------------------------------
        SharedPreferences settings_CAMERA = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
        // Clears the shared camera file-name key on entry; it is cleared again before each camera
        // launch and in onDestroy.
        settings_CAMERA.edit().putString("Camera_pic_name","").commit();
        // -------------------------------
        position=getIntent().getStringExtra("position");
        GD_CODE=getIntent().getStringExtra("GD_CODE");
        KH_CODE=getIntent().getStringExtra("KH_CODE");
        ZT=getIntent().getStringExtra("ZT");
        if (ZT==null) ZT="";
        CREATE_REN=getIntent().getStringExtra("CREATE_REN");
        TX=getIntent().getStringExtra("TX");
        XH=getIntent().getStringExtra("XH");
        PIC_FLAG=getIntent().getStringExtra("PIC_FLAG");
        LBS_FLAG=getIntent().getStringExtra("LBS_FLAG");
        LO=getIntent().getStringExtra("LO");
        LA=getIntent().getStringExtra("LA");
        Title=getIntent().getStringExtra("Title");
        YQ=getIntent().getStringExtra("YQ");
        pic_name=getIntent().getStringExtra("pic_name");
        pic_msg=getIntent().getStringExtra("pic_msg");
        ADAAN=getIntent().getStringExtra("ADAAN");
        BDAAN=getIntent().getStringExtra("BDAAN");
        XG_FLAG=getIntent().getStringExtra("XG_FLAG");        // 修改标志
        YWY_NAME=getIntent().getStringExtra("YWY_NAME");        // 业务员姓名
        if (YWY_NAME==null) YWY_NAME="";
        YWY_NAME_S=getIntent().getStringExtra("YWY_NAME_S");        // 业务员姓名
        // ---------------------------------------------------------------------
        if (YWY_NAME.length()>0 && !YWY_NAME.equals(user_name)) Title=Title+"（已由 "+YWY_NAME_S+" 填写）";
        // ---------------------------------------------------------------------
        setTitle("工单处理");
        // indexOf tests membership in a digit set, so ZT "1" or "3" gives the unclaimed title and
        // "7", "8" or "9" the archived one; "2" keeps the plain title.
        if ("13".indexOf(ZT)>=0) setTitle("工单处理（未领取）");
        else if ("789".indexOf(ZT)>=0) setTitle("工单处理（已归档）");
        //-------------------------------------------------------------------
        picOk = (Button) findViewById(R.id.picOk);
        picOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without camera permission the request is made and the click ends;
                // onRequestPermissionsResult then asks the user to tap again.
                if (ContextCompat.checkSelfPermission(Edit_gd_Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Edit_gd_Activity.this,new String[]{Manifest.permission.CAMERA},PHOTO_GRAPH);
                    return;
                }
                // The owner check comes after the permission step, so another user's item still
                // asks for camera permission first.
                if (YWY_NAME.length()>0 && !YWY_NAME.equals(user_name)) {
                    showAlert("该项目已由 "+YWY_NAME_S+" 填写，您不能修改。");
                    return;
                }
                // ---------------------------------
                getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                SharedPreferences settings_CAMERA = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
                settings_CAMERA.edit().putString("Camera_pic_name","").commit();
                // --------------------------------
                pic_flag=1;
                pic_file_name="GD_"+GD_CODE+"_"+XH+".jpg";
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), clzp_MyCamera.class);
                intent.putExtra("CZ", "QD_PIC");
                intent.putExtra("kh_code", "");
                intent.putExtra("user_name", user_name);
                intent.putExtra("la", "0");
                intent.putExtra("lo", "0");
                intent.putExtra("jl_kh", "0");
                intent.putExtra("RESIZE_BMP_h", "480");
                intent.putExtra("PIC_FILE_XH", "0");
                intent.putExtra("PIC_FILE_NAME", pic_file_name);
                intent.putExtra("P_SAVE", "1");
                // The camera gets fixed zero location values and saves under PIC_FILE_NAME; its
                // reply arrives in onActivityResult, which acts on it whatever the request code.
                startActivityForResult(intent, 3);
            }
        });
        //---------------------------------
        if ( PIC_FLAG.equals("2") ) { // 必须
            if(pic_name.length()>0){
                picOk.setText("照片（必须，已有）");
                if(XG_FLAG.equals("0")) {
                    picOk.setText("照片（点击查看）");
                    // Replaces the camera listener set above, since a view holds only one click
                    // listener; the viewer URL carries the user code from preferences and the
                    // stored photo name.
                    picOk.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            pic_file_name=pic_name;
                            SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                            String user_code = settings.getString("code", "");

                            String url = config.http_https+config.PIC_SERVER+ "/zdt/zzb_pic_view.jsp?flag=new&CODE="+ user_code + "&PIC_NAME=" + pic_file_name;
                            try {
                                // If the viewer fails to open, the exception is swallowed and the
                                // tap does nothing.
                                config.zzb_open_url_activity(Edit_gd_Activity.this,url);
                            }catch (Exception ex1){}
                        }
                    });
                }
            }
            else  {
                picOk.setText("照片（必须，无）");
                if(XG_FLAG.equals("0")) picOk.setEnabled(false);
            }
        }
        //---------------------------------
        else if ( PIC_FLAG.equals("1") ) { // 可选
            // Same handling as the required case, with the optional labels.
            if(pic_name.length()>0){
                picOk.setText("照片（可选，已有）");
                if(XG_FLAG.equals("0")) {
                    picOk.setText("照片（点击查看）");
                    picOk.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            pic_file_name=pic_name;
                            SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                            String user_code = settings.getString("code", "");

                            String url = config.http_https+config.PIC_SERVER+ "/zdt/zzb_pic_view.jsp?flag=new&CODE="+ user_code + "&PIC_NAME=" + pic_file_name;
                            try {
                                config.zzb_open_url_activity(Edit_gd_Activity.this,url);
                            }catch (Exception ex1){}
                        }
                    });
                }
            }
            else  {
                picOk.setText("照片（可选，无）");
                if(XG_FLAG.equals("0")) picOk.setEnabled(false);
            }
        } else {
            picOk.setText("无需照片");
            picOk.setEnabled(false);
        }
        //---------------------------------
        final Button btnHelp = (Button) findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAlert("如果拍照上传出错，请：\n" +
                        "●调整照相机照片大小（分辨率），多个选项都试试；\n" +
                        "●分别试试前置或后置摄像头；\n" +
                        "●手机中内容太多，删除或卸载一部分；\n" +
                        "●照相机软件不稳定，可关机重启一下试试。\n\n" +
                        "●如仍无法解决请及时联系客服。\n\n" +
                        "      相对其他操作来说，拍照是出现问题较多的功能，示例公司会不断总结手机问题，将这些问题列在“公司首页-》产品服务-》系统概述-》适用于哪些手机？”这个目录下，请选择手机时，先看看这里。");
            }
        });
        // -------------------------------
        title = (TextView) findViewById(R.id.title);
        title.setText(Title);
        // -------------------------------
        yq = (EditText) findViewById(R.id.yq);
        yq.setText(YQ);
        // -------------------------------
        msg = (EditText) findViewById(R.id.msg);
        // Read-only items lock both text boxes; the TX branches below lock their own generated
        // views.
        if(XG_FLAG.equals("0")) {
            yq.setEnabled(false);
            msg.setEnabled(false);
        }
        // -------------------------------
        ll = (LinearLayout) findViewById(R.id.ll);
        /////////////////////////////////////////////////////////////
        if (TX.equals("0")) {       // 0：有或无
            msg.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            CheckBox cb;
            int n=0;
            String check_str=ADAAN;
            String daan_str=BDAAN;
            //--------------------------------
            String st1;
            String st2;
            // Each pass cuts one label from check_str and keeps the rest in st1, still starting
            // with that label. For ADAAN "^0,A^0,B" the first pass skips the marker, finds the
            // next one at 1 and labels the box "A" with st1 "A^0,B". The second pass skips four
            // chars to "B", finds no marker and labels it "B" with st1 empty, which ends the loop.
            while (check_str.length() > 0) {
                // --------------------------------
                int k = check_str.indexOf("^" + "0,");
                if (k >= 0) {
                    check_str = check_str.substring(k + 3);
                    k = check_str.indexOf("^" + "0,");
                    if (k > 0) {
                        st1 = check_str;
                        check_str = check_str.substring(0, k);
                    } else st1 = "";
                } else st1 = "";
                // --------------------------------
                k = daan_str.indexOf("^");
                if(k>=0) {
                    daan_str = daan_str.substring(k+1);
                    st2 = daan_str;
                } else st2 = "";
                // --------------------------------------
                cb = new CheckBox(Edit_gd_Activity.this);
                // The box id equals its index, which the listener uses to address checks.
                cb.setId(n);
                // The initial state is set before the listener is attached, so it does not touch
                // checks, which is only allocated after the loop.
                if (daan_str.startsWith("1")) cb.setChecked(true);
                else cb.setChecked(false);
                // --------------------------------------
                cb.setText(check_str);
                ll.addView(cb);
                // -----------------------------------
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) checks[buttonView.getId()] = 1;
                        else           checks[buttonView.getId()] = 0;
                    }
                });
                if(XG_FLAG.equals("0")) cb.setEnabled(false);
                // -----------------------------------
                n++;
                check_str = st1;
                daan_str = st2;
            }
            // --------------------------------------------
            checks=new int[n];
            //--------------------------------
            daan_str=BDAAN;
            for (int i=0;i<checks.length;i++){
                checks[i]=0;
                // -------------------------------------------------------------
                int k = daan_str.indexOf("^");
                if(k>=0) {
                    daan_str = daan_str.substring(k+1);
                    st2 = daan_str;
                } else st2 = "";
                // ---------------------------------------------------
                if (daan_str.startsWith("1")) checks[i] = 1;
                else                          checks[i] = 0;
                // ---------------------------------------------------
                daan_str = st2;
            }
        }
        /////////////////////////////////////////////////////////////
        else if (TX.equals("1")) {  // 1：文本
            // Text form: the whole saved answer fills the single box, and submit sends the box
            // text unchanged.
            msg.setVisibility(View.VISIBLE);
            msg.setText(BDAAN);
            if(XG_FLAG.equals("0")) msg.setEnabled(false);
        }
        /////////////////////////////////////////////////////////////
        else if (TX.equals("2")) {  // 2：其它
            // Field form: ADAAN is text with markers "[*x]", for example "Name[*s]Age[*n]". Text
            // before a marker becomes a label and each marker an EditText with id 0, 1 and so on.
            // x sets the input: n digits with '.' and '-', t digits and '-', s free text up to 50
            // chars, d a date picker. BDAAN holds the saved values as "^v0^v1".
            msg.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            TextView textView;
            EditText editText;
            int n=0;
            String check_str=ADAAN;
            String daan_str=BDAAN;
            int k;
            //--------------------------------
            String st1;
            String st2,st3;
            String st4;
            while (check_str.length() > 0) {
                // k>0 is a label followed by a marker, k==0 a marker with no label, and no marker
                // means the rest is a final label that ends the loop.
                k = check_str.indexOf("[*");
                if(k>0) {                         // 正常
                    st1=check_str.substring(0,k);    // 第1段；纯文本
                    st4=check_str.substring(k+2);
                    k = st4.indexOf("]");
                    // Only the first char inside the brackets is the type. For "Name[*s]Age[*n]"
                    // this pass gives st1 "Name", st2 "s" and check_str "Age[*n]"; the next gives
                    // "Age", "n" and an empty rest.
                    st2 = (k >= 0 ? st4.substring(0, k) : st4).substring(0, 1);        // 取类型字符
                    check_str = st4.substring(k + 1);
                    // ----------
                    k = daan_str.indexOf("^");
                    if(k>=0) {
                        daan_str = daan_str.substring(k+1);
                        k = daan_str.indexOf("^");
                        if (k >= 0) {
                            st3 = daan_str;
                            daan_str = daan_str.substring(0, k);
                        } else st3 = "";
                    } else st3 = "";
                    if(daan_str==null) daan_str="";
                    //----------------------------------------------------------
                    textView = new TextView(Edit_gd_Activity.this);
                    textView.setText(st1);
                    ll.addView(textView);
                    //----------------------------------------------------------
                    editText = new EditText(Edit_gd_Activity.this);
                    // This text is replaced in the second pass after the loop, which sets each
                    // field to its parsed value alone.
                    editText.setText(daan_str+"***111***");
                    // Field ids count from 0 and are what findViewById uses in the second pass,
                    // submit and p_save.
                    editText.setId(n);
                    ll.addView(editText);
                    // --------------------------
                    n++;
                    // --------------------------
                    if (st2.equals("n")) {
                        editText.setHint("只能是数字");
                        editText.setHintTextColor(Color.LTGRAY);
                        // Every character is checked after each change, and any that is not a
                        // digit, '.' or '-' is removed, wherever it was typed or pasted.
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        // A cap of 20 chars; setFilters replaces any filters the field already
                        // had.
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    String text = s.toString();
                                    String filtered = config.onlyChars(text, "1234567890.-");
                                    // Replacing the text calls this watcher again; the length
                                    // comparison keeps it from replacing when nothing was removed.
                                    if (filtered.length() != text.length()) s.replace(0, s.length(), filtered);
                                } catch(Exception ex){}
                            }
                        });
                    } else if (st2.equals("t")) {
                        editText.setHint("只能输入电话号码");
                        editText.setHintTextColor(Color.LTGRAY);
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    String text = s.toString();
                                    // Only the last char is checked. A disallowed one is deleted,
                                    // which runs the watcher again on the shorter text; an allowed
                                    // one stores the whole text at index onclick_v. On empty text
                                    // the negative substring index throws, and the empty catch
                                    // skips it.
                                    String lastChar = text.substring(text.length() - 1, text.length());
                                    if ("1234567890-".indexOf(lastChar) < 0) {
                                        s.delete(text.length() - 1, text.length());
                                    } else {
                                        Edit_gd_Activity.this.daan_str[onclick_v]=text;
                                    }
                                } catch(Exception ex){}
                            }
                        });
                    } else if (st2.equals("s")) {
                        editText.setHint("可输入文字3");
                        editText.setHintTextColor(Color.LTGRAY);
                        // s fields only get a 50-char cap here, with no watcher.
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                    } else if (st2.equals("d")) {
                        editText.setHint("点击选择日期");
                        editText.setHintTextColor(Color.LTGRAY);
                        // Removing the key listener and using TYPE_NULL stops typing, so the value
                        // can only come from the date dialog.
                        editText.setKeyListener(null);
                        editText.setInputType(InputType.TYPE_NULL);
                        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // On focus the field id is recorded and the soft keyboard closed,
                                // since the field takes no typed input.
                                if (v.hasFocus()) {
                                    // -------------------------------------------------------------------
                                    onclick_v=v.getId();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                                    EditText et_c = (EditText)findViewById(onclick_v);

                                    imm.hideSoftInputFromWindow(et_c.getWindowToken(), 0);
                                    // -------------------------------------------------------------------
                                }
                            }
                        });
                        editText.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View view) {
                               onclick_v=view.getId();
                               // -------------------------------------------------------------------
                               final View textEntryView = LayoutInflater.from(Edit_gd_Activity.this).inflate(R.layout.zzb_xzrq_dialog, null);
                               AlertDialog xz_dialog=new AlertDialog.Builder(Edit_gd_Activity.this).setTitle("选择日期").setView(textEntryView)
                               .setPositiveButton("确定", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
                                                DatePicker datePicker_c = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                                                // DatePicker months count from 0, hence the +1:
                                                // month index 0 is written as 1, with no zero
                                                // padding of month or day. The value reaches the
                                                // field through message 12 on the main thread.
                                                d_str=datePicker_c.getYear()+"."+(datePicker_c.getMonth()+1)+"."+datePicker_c.getDayOfMonth();
                                                Message m = new Message();
                                                m.what = 12;
                                                zzb_Handler.sendMessage(m);
                                        }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {} }).create();
                                xz_dialog.show();
                                // -------------------------------------------------------------------
                            }
                        });
                        // Only date fields are disabled inside this branch; every field is
                        // disabled again in the second pass when XG_FLAG is "0".
                        if (XG_FLAG.equals("0")) editText.setEnabled(false);
                    }
                    // Moves to the remaining answers for the next marker.
                    daan_str = st3;
                } else if (k==0){
                    // ----------
                    k = daan_str.indexOf("^");
                    if(k>=0) {
                        daan_str = daan_str.substring(k+1);
                        k = daan_str.indexOf("^");
                        if (k >= 0) {
                            st3 = daan_str;
                            daan_str = daan_str.substring(0, k);
                        } else st3 = "";
                    } else st3 = "";
                    if(daan_str==null) daan_str="";
                    //----------------------------------------------------------
                    editText = new EditText(Edit_gd_Activity.this);
                    editText.setText(daan_str+"***222***");
                    editText.setId(n);
                    ll.addView(editText);
                    // --------------------------
                    n++;
                    // --------------------------
                    check_str = check_str.substring(2);
                    st2 = check_str.substring(0, 1);        // 取类型字符
                    k = check_str.indexOf("]");
                    if (k >= 0) check_str = check_str.substring(k + 1);
                    // --------------------------
                    if (st2.equals("n")) {
                        editText.setHint("只能是数字");
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        editText.setHintTextColor(Color.LTGRAY);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    String text = s.toString();
                                    // Same last-char check as the phone field, also allowing '.'.
                                    String lastChar = text.substring(text.length() - 1, text.length());
                                    if ("1234567890.-".indexOf(lastChar) < 0) {
                                        s.delete(text.length() - 1, text.length());
                                    } else {
                                        Edit_gd_Activity.this.daan_str[onclick_v]=text;
                                    }
                                } catch(Exception ex){}
                            }
                        });
                    } else if (st2.equals("t")) {
                        editText.setHint("只能是电话号码");
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        editText.setHintTextColor(Color.LTGRAY);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    String text = s.toString();
                                    String lastChar = text.substring(text.length() - 1, text.length());
                                    if ("1234567890-".indexOf(lastChar) < 0) {
                                        s.delete(text.length() - 1, text.length());
                                    } else {
                                        Edit_gd_Activity.this.daan_str[onclick_v]=text;
                                    }
                                } catch(Exception ex){}
                            }
                        });
                    } else if (st2.equals("s")) {
                        editText.setHint("可输入文字4");
                        editText.setHintTextColor(Color.LTGRAY);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                // Each change of this field is stored at index onclick_v in
                                // this.daan_str.
                                Edit_gd_Activity.this.daan_str[onclick_v]=s.toString();
                            }
                        });
                    } else if (st2.equals("d")) {
                        editText.setHint("点击选择日期");
                        editText.setHintTextColor(Color.LTGRAY);
                        editText.setKeyListener(null);
                        editText.setInputType(InputType.TYPE_NULL);
                        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (v.hasFocus()) {
                                    // -------------------------------------------------------------------
                                    onclick_v=v.getId();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                                    EditText et_c = (EditText)findViewById(onclick_v);

                                    imm.hideSoftInputFromWindow(et_c.getWindowToken(), 0);
                                    // -------------------------------------------------------------------
                                }
                            }
                        });
                        editText.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View view) {
                               onclick_v=view.getId();
                               // -------------------------------------------------------------------
                               final View textEntryView = LayoutInflater.from(Edit_gd_Activity.this).inflate(R.layout.zzb_xzrq_dialog, null);
                               AlertDialog xz_dialog=new AlertDialog.Builder(Edit_gd_Activity.this).setTitle("选择日期").setView(textEntryView)
                               .setPositiveButton("确定", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
                                                DatePicker datePicker_c = (DatePicker) textEntryView.findViewById(R.id.mDatePicker);
                                                d_str=datePicker_c.getYear()+"."+(datePicker_c.getMonth()+1)+"."+datePicker_c.getDayOfMonth();
                                                // This branch also stores the date in this.daan_str
                                                // at onclick_v before posting message 12.
                                                Edit_gd_Activity.this.daan_str[onclick_v]=d_str;
                                                Message m = new Message();
                                                m.what = 12;
                                                zzb_Handler.sendMessage(m);
                                        }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {} }).create();
                                xz_dialog.show();
                                // -------------------------------------------------------------------
                            }
                        });
                    }
                    // Here the read-only lock covers every field type, not just dates.
                    if (XG_FLAG.equals("0")) editText.setEnabled(false);
                    daan_str = st3;
                } else {
                    // ----------
                    textView = new TextView(Edit_gd_Activity.this);
                    textView.setText(check_str);
                    ll.addView(textView);
                    //----------
                    check_str = "";
                }
            }
            // -----------------------------
            this.daan_str = new String[n];
            // --------------------------------------------
            daan_str=BDAAN;
            // Second pass over BDAAN with the same stepping, setting the field with id i to the
            // i-th value.
            for (int i=0;i<this.daan_str.length;i++){
                this.daan_str[i]="";
                // -------------------------------------------------------------
                k = daan_str.indexOf("^");
                if(k>=0) {
                    daan_str=daan_str.substring(k+1);
                    k=daan_str.indexOf("^");
                    if(k>=0) {
                        st3 = daan_str;
                        daan_str = daan_str.substring(0, k);
                    } else st3="";
                } else st3="";
                // ---------------------------------------------------
                if (daan_str==null) daan_str = "";
                editText = (EditText) findViewById(i);
                editText.setText(daan_str);
                if(XG_FLAG.equals("0")) editText.setEnabled(false);
                daan_str = st3;
            }
        }
        //--------------------------------
        err_msg=getString(R.string.net_err).toString();
        // Created on the main thread and bound to its looper. Codes: 1 submit accepted, 2 server
        // refused (its reply is shown), 3 network error, 8 puts result in dw_name, 9 refreshes the
        // photo label, 12 writes d_str into the date field, 30 saved locally. Every code ends by
        // hiding the spinner and enabling OK.
        zzb_Handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Reads the onCreate preferences object; zt "0" queues the longer toast twice
                    // in a row.
                    String zt = settings.getString("zt", "");
                    if(zt==null) zt="";
                    if (zt.equals("0")) {
                        Toast toast = Toast.makeText(getApplicationContext(), "正确提报。管理人员可在电脑“考勤管理-》业务员日报”功能查看。", Toast.LENGTH_LONG);
                        toast.show();
                        toast = Toast.makeText(getApplicationContext(), "正确提报。管理人员可在电脑“考勤管理-》业务员日报”功能查看。", Toast.LENGTH_LONG);
                        toast.show();
                    } else{
                        Toast toast = Toast.makeText(getApplicationContext(), "正确提报。", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    // ---------------------------
                    Intent intent = new Intent();
                    // String concatenation writes a null field as the text "null"; pic_save is
                    // still null if no photo came back and none was restored.
                    intent.putExtra("position", ""+position);
                    intent.putExtra("pic_name", ""+pic_name);
                    intent.putExtra("da_msg", ""+da_msg);
                    intent.putExtra("p_save", ""+pic_save);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (msg.what == 2) {
                    try {
                        showAlert(result);
                    } catch (Exception ex) {
                    }
                } else if (msg.what == 3) {
                    try {
                        showAlert(err_msg);
                    } catch (Exception ex) {
                    }
                } else if (msg.what == 8) {
                    TextView tv = (TextView) findViewById(R.id.dw_name);
                    tv.setText(result);
                } else if (msg.what == 9) {
                    // Same labels as onCreate, refreshed after the camera accepted a photo.
                    if ( PIC_FLAG.equals("2") ) {
                        if(pic_name.length()>0) picOk.setText("照片（必须，已有）");
                        else picOk.setText("照片（必须，无）");
                    } else if ( PIC_FLAG.equals("1") ) {
                        if(pic_name.length()>0) picOk.setText("照片（可选，已有）");
                        else picOk.setText("照片（可选，无）");
                    } else {
                        picOk.setText("无需照片");
                        picOk.setEnabled(false);
                    }
                } else if (msg.what == 12) {
                    // onclick_v must still name the date field that opened the dialog.
                    final EditText   txtCtrl = (EditText)findViewById(onclick_v);
                    txtCtrl.setText(d_str);
                } else if (msg.what == 30) {
                    Toast toast = Toast.makeText(getApplicationContext(), "已暂存。", Toast.LENGTH_LONG);
                    toast.show();
                    // The local-save result carries no p_save extra, unlike a submit.
                    Intent intent = new Intent();
                    intent.putExtra("position", ""+position);
                    intent.putExtra("pic_name", ""+pic_name);
                    intent.putExtra("da_msg", ""+da_msg);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                setProgressBarIndeterminateVisibility(false);
                try {
                    btnOk.setEnabled(true);
                } catch (Exception ex11) { }
                return true;
            }
        });
        // ----------------------------
        dir_code=user_code;
        // -----------------------------------------------------
        ImageButton ib=(ImageButton) findViewById(R.id.system_back_button);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Frees the bitmap's pixel memory before leaving, if one is held.
                if(bmp!=null){
                    bmp.recycle();
                }
                Cancel();
            }
        });

        // -----------------------------------------------------
        ImageButton ib_help=(ImageButton) findViewById(R.id.system_help_button);
        ib_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final View textEntryView = LayoutInflater.from(Edit_gd_Activity.this).inflate(R.layout.help_dialog_msg, null);
                // ------------------------------------------------------------------------------------------------------------------------------------------------------------
                TextView myMsg;
                myMsg = (TextView) textEntryView.findViewById(R.id.sys_help_msg1);
                myMsg.setText("       ●选择要提报的项目；\n" +
                        "       ●填写内容；\n" +
                        "       ●拍摄上传照片；\n" +
                        "       ●点击“确定”提报本项。");
                myMsg = (TextView) textEntryView.findViewById(R.id.sys_help_msg2);
                myMsg.setText("");
                // ------------------------------------------------------------------------------------------------------------------------------------------------------------
                AlertDialog help_dilog= new AlertDialog.Builder(Edit_gd_Activity.this).setTitle("帮助信息").setView(textEntryView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {} })
                        .create();
                help_dilog.show();
            }
        });
        // -----------------------------------------------------
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (YWY_NAME.length()>0 && !YWY_NAME.equals(user_name)) {
                    showAlert("该项目已由 "+YWY_NAME_S+" 填写，您不能修改。");
                    return;
                }
                submit();
            }
        });
        //---------------------------------
        p_save = (Button) findViewById(R.id.p_save);
        p_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (YWY_NAME.length()>0 && !YWY_NAME.equals(user_name)) {
                    showAlert("该项目已由 "+YWY_NAME_S+" 填写，您不能修改。");
                    return;
                }
                p_save();
            }
        });
        // ---------------------------------------
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Cancel();
            }
        });
        // Read-only items can be neither sent nor saved.
        if(XG_FLAG.equals("0")) {
            btnOk.setEnabled(false);
            p_save.setEnabled(false);
        }
        // --------------------------------------------------------------------
        if (savedInstanceState != null) {
            //恢复保存的照片信息
            pic_save = savedInstanceState.getString("pic_save");
            pic_file_name = savedInstanceState.getString("pic_file_name");
            pic_name = savedInstanceState.getString("pic_name");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // View states and the photo fields are kept across recreation.
        super.onSaveInstanceState(state);
        state.putString("pic_save", pic_save);
        state.putString("pic_name", pic_name);
        state.putString("pic_file_name", pic_file_name);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This counts leading granted results; reaching the end means every permission was
        // granted. An empty grantResults gets the refusal message.
        int i=0;
        while (i<grantResults.length && grantResults[i]==PackageManager.PERMISSION_GRANTED) i++;
        if (grantResults.length>0 && i>=grantResults.length) showAlert("已授权，重新点击操作");
        else showAlert("拒绝权限:无法完成功能");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press closes the screen. Back is consumed; other keys get the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Cancel();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds da_msg from the form, checks it, then posts it to zzb_ml2.jsp on a new thread; the
     * reply comes back as handler code 1, 2 or 3. For TX "0" each box adds "^1," or "^0,".
     */
    private void submit() {
        int n=0;
        da_msg="";
        if (TX.equals("0")) {
            for (int i=0;i<checks.length;i++){
                    da_msg=da_msg+"^"+checks[i]+",";
            }
            n=checks.length;
        } else if (TX.equals("1")) {
            da_msg=msg.getText().toString();
            n=0;
        } else if (TX.equals("2")) {
            EditText txtCtrl = null;
            // Reads the fields in id order, so the values follow their order in ADAAN.
            for (int i=0;i<daan_str.length;i++){
                txtCtrl=(EditText) findViewById(i);
                da_msg=da_msg+"^"+txtCtrl.getText().toString();
            }
            n=daan_str.length;
        }
// -------------------------------------------------
        if (da_msg.length()<(n+1)) {
            Toast toast = Toast.makeText(getApplicationContext(), "填写不正确", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // A required photo must already be accepted; pic_name fills only after the camera returns
        // p_save "1" or "2".
        boolean tf= PIC_FLAG.equals("2") & pic_name.length() <= 0;
        if (tf) {
            Toast toast = Toast.makeText(getApplicationContext(), "必须有照片。", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // OK stays disabled until the handler processes the reply, so a second send cannot start
        // while one is running.
        btnOk.setEnabled(false);
        setProgressBarIndeterminateVisibility(true);
        Thread t = new Thread() {
            public void run() {
                // Runs off the main thread, where Android rejects network access; result reaches
                // the handler through the field.
                String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/zzb_ml2.jsp";
                String s = makeEntity();
                Message m = new Message();
                try {
                    result=config.httpPOST(url,s);
                    // Only a reply starting with "ok:" counts as accepted; any other text is shown
                    // to the user.
                    if(result.startsWith("ok:")) m.what = 1;
                    else m.what = 2;
                } catch (Exception ex) {
                    m.what = 3;
                }
                zzb_Handler.sendMessage(m);
            }
        };
        t.start();
    }

    /**
     * Saves the answer in the local table zzb_bfjl_table under GD_CODE and XH, then closes through
     * code 30. Here each value is followed by '^', so two boxes give "1^0^".
     */
    private void p_save() {
        da_msg="";
        boolean tf;
        if (TX.equals("0")) {
            for (int i=0;i<checks.length;i++){
                da_msg=da_msg+checks[i]+"^";
            }
        } else if( TX.equals("1")) {
            da_msg=msg.getText().toString();
        } else if( TX.equals("2")) {
            EditText txtCtrl = null;
            for (int i=0;i<daan_str.length;i++){
                txtCtrl = (EditText) findViewById(i);
                da_msg=da_msg+txtCtrl.getText().toString()+"^";
            }
        }
        // ---------------------------------------
        if (da_msg.length()<1) {
            Toast toast = Toast.makeText(getApplicationContext(), "填写不正确", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // ---------------------------------------
        tf=  PIC_FLAG.equals("2") & pic_name.length() <= 0;
        if (tf) {
            Toast toast = Toast.makeText(getApplicationContext(), "必须先有照片。", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        btnOk.setEnabled(false);
        //---------------------
        Cursor cursor=null;
        DBHelper myhelper = new DBHelper(Edit_gd_Activity.this);
        // Every value is quoted with sql_str, which doubles single quotes inside the literals.
        String sql = "select _id,CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL from zzb_bfjl_table where  KT_CODE='" + sql_str(GD_CODE) + "' and N_XH='"+ sql_str(XH) +"'";
        try {
            cursor = myhelper.query(sql);
            int n2=cursor.getCount();
            // An existing row for this item is updated in place, otherwise a new row is inserted,
            // so repeated saves of the item reuse its row.
            if (n2>0)   myhelper.execSQL("update zzb_bfjl_table set CZ='"+"YWY_GD"+"',PIC_NAME='"+sql_str(pic_name)+"',KH_CODE='"+ "" +"',KT_CODE='"+sql_str(GD_CODE)+"',TX='"+sql_str(TX)+"',N_XH='"+sql_str(XH)+"',Title='"+sql_str(Title)+"',msg='"+sql_str(da_msg)+"',lo='0',la='0',jl_kh='"+"0"+"',LXJL='0' where KT_CODE='"+sql_str(GD_CODE)+"' and N_XH='"+sql_str(XH)+"'");
            else  myhelper.execSQL("Insert into zzb_bfjl_table(CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL) values('YWY_GD','"+sql_str(pic_name)+"','"+""+"','"+sql_str(GD_CODE)+"','"+sql_str(TX)+"','"+sql_str(XH)+"','"+sql_str(Title)+"','"+sql_str(da_msg)+"','0','0','"+"0"+"','0')");
            myhelper.close();
        } catch(Exception ex) {
            myhelper.execSQL("create table zzb_bfjl_table (_id integer primary key autoincrement,CZ text,PIC_NAME text,KH_CODE text,KT_CODE text,TX text,N_XH text,Title text,msg text,lo text,la text,jl_kh text,LXJL text)");
            myhelper.execSQL("Insert into zzb_bfjl_table(CZ,PIC_NAME,KH_CODE,KT_CODE,TX,N_XH,Title,msg,lo,la,jl_kh,LXJL) values('YWY_GD','" +sql_str(pic_name)+ "','"+""+"','"+sql_str(GD_CODE)+"','"+sql_str(TX)+"','"+sql_str(XH)+"','"+sql_str(Title)+"','"+sql_str(da_msg)+"','0','0','"+"0"+"','0')");
            myhelper.close();
        }
        // cursor is still null when the query threw, hence the guarded close.
        try{
            cursor.close();
        } catch (Exception ex11) {}
        // -----------------------------------------------------------------------------
        //  存盘
        setProgressBarIndeterminateVisibility(true);
        // ----------------------------------
        Message m = new Message();
        m.what = 30;
        zzb_Handler.sendMessage(m);
    }

    // 转义SQL字符串常量中的单引号
    private static String sql_str(String s) {
        // For a'b it returns a''b; null comes back as null, which concatenation writes as the text
        // null.
        if (s == null) return null;
        return s.replace("'", "''");
    }

    private void Cancel() {
        // No result is set, so the caller gets the default cancel result.
        Edit_gd_Activity.this.finish();
    }

    /**
     * Builds the form body for zzb_ml2.jsp, starting with "&", for example
     * "&CZ=YWY_GD&GD_CODE=A7&XH=3...". The title, the typed YQ and the answer are URL-encoded,
     * so they stay single fields; the other values are appended as given.
     * Msession is read from preferences again at send time.
     */
    private String makeEntity() {
        String s;
        s = "&CZ=" + "YWY_GD";
        s = s + "&GD_CODE=" + GD_CODE;
        s = s + "&XH=" + XH;
        s = s + "&ZT=" + ZT;
        s = s + "&KH_CODE=" + KH_CODE;
        s = s + "&PIC_NAME=" + pic_name;
        s = s + "&TX=" + TX;
        s = s + "&Title=" + Uri.encode(Title);
        s = s + "&YQ=" + Uri.encode(yq.getText().toString());
        s = s + "&msg=" + Uri.encode(da_msg);
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        s = s + "&Msession=" + settings.getString("Msession", "");
        return s;
    }

    private void showAlert(String msg_str) {
        // Not cancelable, so the dialog stays until its one button is pressed; it must run on the
        // main thread, which is why the worker thread reports through the handler.
        AlertDialog.Builder builder = new AlertDialog.Builder(Edit_gd_Activity.this);
        builder.setMessage(msg_str)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //接收拍照后返回的文件名
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pic_flag becomes 2 whatever the result. Only RESULT_OK with p_save "1" or "2" accepts
        // the file as pic_name; "0" deletes the file and clears pic_name, and other values leave
        // pic_name as it was.
        pic_flag=2;
        if (resultCode == RESULT_OK) {
            pic_save=data.getStringExtra("p_save");
            if(pic_save==null) pic_save="";
            pic_file_name=data.getStringExtra("PIC_FILE_NAME");
            // ----------------------
            if (pic_save.equals("1") || pic_save.equals("2") ) {
                pic_name=pic_file_name;

                Message m = new Message();
                m.what = 9;
                // The label refresh goes through the handler as code 9, which also hides the
                // spinner and enables OK.
                zzb_Handler.sendMessage(m);
            }  else if (pic_save.equals("0")) {
                try {
                    // The path is the returned directory string joined directly with the file
                    // name; a missing file or a failed delete is ignored.
                    String filexx = config.init_zzb_sd_card_filex();
                    File myFile = new File(filexx + pic_file_name);
                    if (myFile.exists()) myFile.delete();
                } catch (Exception ex) { }
                pic_name="";
            }
        }
    }

    /**
     * Fetches an image and returns the click_pic drawable when the status line is shorter than
     * three chars or an IOException occurs. It reads the status line through a connection of its
     * own and the bytes through openStream, and does network work, so callers must keep it off the
     * main thread. decodeStream returns null for data it cannot decode.
     */
    public Bitmap getImage(String url) {
        try {
            //创建一个url对象
            URL url_bmp = new URL(url);
            //创建一个HTTP连接
            url_bmp.openConnection().setDoOutput(false);
            String statusLine=url_bmp.openConnection().getHeaderField(0);
            // A missing status line becomes "0", which the length test then sends to the drawable.
            if(statusLine==null) statusLine="0";
            if(statusLine.length()<3) return BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
            // --------------------------------------------------------------------
            //使用IO流读取数据
            InputStream is = url_bmp.openStream();
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.click_pic);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the camera file-name key again as the screen is destroyed.
        SharedPreferences settings_c = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
        settings_c.edit().putString("Camera_pic_name", "").commit();
        super.onDestroy();
    }
}
