/*
 * Shows a form for creating or editing one entry, sends it to a server as a form-encoded POST, and
 * returns the entered values to the calling screen. The CZ extra picks the mode: "EDIT_" pre-fills
 * the form from intent extras, and "ADD_" takes the new name and row id from the server reply. Two
 * dependent spinners are built from the "^"-separated XJXLB_S preference: a category list parsed
 * in onCreate, and a subcategory list rebuilt by set_sp_jb each time a category is picked. Picking
 * a category, submitting, and the server's reply all go through zzb_Handler on the main thread, so
 * the worker thread never touches views. Scan and photo results come back through onActivityResult
 * and onResume, and scan_flag and pic_flag tell those results apart.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class xjx_zd_addActivity extends Activity {
    String OBJ_LB_STR = "", OBJ_JB_STR = "", err_msg = "";
    String Msession = "", ADD_KH_PIC = "", KHZL = "", user_name = "", pic_file_name = "", pic_name = "", WDMC = "", KHLB_S = "", ZZB_PATH = "";
    String lb_jb_str = "", p_save = "", position = "", CZ = "", XJX_NAME = "", ROWID = "", XJD_NAME = "", NAME_S = "",
            TM = "", RFID = "", XJX_ZD1 = "", XJX_ZD2 = "", XJX_ZD3 = "", XJX_ZD4 = "", XJX_ZD5 = "", XJX_BZ = "",
            OBJ_LB = "", OBJ_JB = "", OBJ_JB_first = "";
    /**
     * scan_flag is 1 from the scan button until a scan result or a cancelled request 0 arrives;
     * pic_flag becomes 1 once the photo button has launched the camera and enables the photo-name
     * check in onResume.
     */
    int scan_flag = 0, pic_flag = 0;
    /**
     * Static, so these arrays are shared by every instance of this screen; position k in each
     * *_arr array lines up with position k in the matching *_value array shown by the spinner.
     */
    private static String[] sp_lb_value, sp_lb_arr, sp_jb_value, sp_jb_arr, sp_jb_str;
    private Spinner sp_OBJ_LB, sp_OBJ_JB;
    private Button btnOk, btnCancel, btnTM, btnRFID, picOk;
    private Spinner sp;
    /**
     * Static holder for the scanned or pre-filled barcode text; onCreate resets it so a value left
     * by an earlier instance is not sent.
     */
    public static String $contents = "";
    /**
     * Holds the two-character code of the chosen subcategory, set by its spinner listener and kept
     * across recreation; it is not part of the submitted body.
     */
    String OBJ_JB_str;
    private String Operation;
    private Handler zzb_Handler;
    SharedPreferences settings;
    /**
     * result is written by the submit worker thread before it posts its message and is read by the
     * handler afterwards, so the handler always sees the reply for that message.
     */
    private String result, xjd_code;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; this one enables the title-bar
        // progress indicator that submit turns on and the handler turns off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.xjx_edit_activity);
        CZ =getIntent().getStringExtra("CZ");
        // Clears any barcode left in the static field by a previous instance before this form uses
        // it.
        $contents = "";
        config.err_program = "xjx_zd_addActivity.java";
        // Pads the root view by the system bar insets so the form is not drawn under the status or
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // If the storage path cannot be set up, the error is swallowed and ZZB_PATH stays "".
        try {
            ZZB_PATH = config.init_zzb_sd_card_file();
        } catch (Exception e) {
        }
        settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        user_name = settings.getString("user_name", "");
        settings.getString("user_lb", "");
        Msession = settings.getString("Msession", "");
        ADD_KH_PIC = settings.getString("ADD_KH_PIC", "0");
        KHZL = settings.getString("XJXZL", "0");
        WDMC = settings.getString("XJXMC", "");
        KHLB_S = settings.getString("XJXLB_S", "");
        // This local settings shadows the field; clearing Camera_pic_name here keeps onResume from
        // picking up a photo name stored by an earlier session.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Camera_pic_name", "");
        editor.commit();
        String tmp_lb = "";
        String tmp = "";
        int i = 0;
        // 收集第2位是","的分类项，以"^"分隔
        while (KHLB_S.length() > 0) {
            // 第1位字符是 ^ 的位置
            int i1 = KHLB_S.indexOf("^");
            // Each pass takes the text before the next "^" and removes it from KHLB_S; the last
            // piece, which has no "^", is taken whole, so the loop ends with KHLB_S as "". For
            // "1,Pump,x^11,Valve,A" the pieces are "1,Pump,x" and "11,Valve,A".
            tmp = KHLB_S;
            if (i1 < 0) {
                KHLB_S = "";
            } else {
                tmp = KHLB_S.substring(0, i1);
                KHLB_S = KHLB_S.substring(i1 + 1);
            }
            // Only entries whose one-character code is followed by a comma at index 1 count as
            // categories, so "1,Pump,x" is kept and "11,Valve,A" is left for set_sp_jb; i sizes
            // the arrays below.
            if(tmp.indexOf(",")==1){
                i++;
                tmp_lb+=tmp+"^";
            }
        }
        sp_lb_arr = new String[i];
        sp_lb_value = new String[i];
        for (int k = 0; k < i; k++) {
            // 第1位字符是 ^ 的位置
            tmp = "";
            int i1 = tmp_lb.indexOf("^");
            if (i1 < 0) {
                tmp = tmp_lb;
                tmp_lb = "";
            } else {
                tmp = tmp_lb.substring(0, i1);
                tmp_lb = tmp_lb.substring(i1 + 1);
            }
            int i2 = tmp.indexOf(",");
            // Each kept entry needs a second comma after the name, or substring(0, -1) throws. For
            // "1,Pump,x" the code is "1", tmp becomes "Pump,x", and the name is "Pump".
            sp_lb_arr[k] = tmp.substring(0, 1);//代号
            tmp = tmp.substring(2);
            int i3 = tmp.indexOf(",");
            sp_lb_value[k] = tmp.substring(0, i3);//分类名称
        }
        sp_OBJ_LB = (Spinner) findViewById(R.id.OBJ_LB);
        //将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sp_lb_value);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        sp_OBJ_LB.setAdapter(adapter);
        //添加事件Spinner事件监听
        sp_OBJ_LB.setSelection(0);
        // Picking a category stores its one-character code and asks for the subcategory list to be
        // rebuilt for it.
        sp_OBJ_LB.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                OBJ_LB_STR = sp_lb_arr[position];
                // Posting message 6 instead of calling set_sp_jb directly defers the rebuild to
                // the handler, which onCreate has assigned before any selection callback can run.
                Message message = new Message();
                message.what = 6;
                zzb_Handler.sendMessage(message);
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The default title comes from the intent; the EDIT branch below replaces it.
        setTitle(getIntent().getStringExtra("title"));
        ((ImageButton) findViewById(R.id.system_back_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();//关闭当前的activity
            }
        });
        err_msg=getString(R.string.net_err).toString();
         // Built on the main thread inside onCreate, so every message runs there. Codes: 0 closes
         // the screen, 1 handles a successful reply, 2 shows the server's reply text, 3 shows the
         // connection error, and 6 rebuilds the subcategory spinner.
         zzb_Handler = new Handler(msg -> {
            if (msg.what == 0) {
                finish();
            }else  if (msg.what == 1) {
                // Removes the "ok:" prefix that submit checked before sending code 1.
                result = result.substring(3);
                if (CZ.startsWith("ADD_")) {
                    // In ADD mode the remaining text is "name^rowid", so "A12^345" gives XJX_NAME
                    // "A12" and ROWID "345"; with no "^", or one at index 0, both keep their
                    // previous values.
                    int a0 = result.indexOf("^");
                    if (a0 > 0) {
                        XJX_NAME = result.substring(0, a0);
                        ROWID = result.substring(a0+1);
                    }
                }
                Toast.makeText(xjx_zd_addActivity.this, "正确操作", Toast.LENGTH_LONG).show();// 操作正确
                /** 传回数据
                 * */
                Intent intent = new Intent();
                intent.putExtra("CZ",CZ);
                intent.putExtra("rowid", ROWID);
                intent.putExtra("NAME", XJX_NAME);
                // The text fields are read again and newlines removed, so the caller gets the same
                // values that makeEntity sent.
                intent.putExtra("NAME_S",((EditText) findViewById(R.id.NAME_S)).getText().toString().replaceAll("\n",""));
                intent.putExtra("XG_FLAG", "1");
                intent.putExtra("TM",$contents);
                intent.putExtra("RFID", RFID);
                intent.putExtra("OBJ_LB", OBJ_LB_STR);
                intent.putExtra("OBJ_JB", OBJ_JB_STR);
                intent.putExtra("XJX_ZD1",((EditText) findViewById(R.id.XJX_ZD1)).getText().toString().replaceAll("\n",""));
                intent.putExtra("XJX_ZD2",((EditText) findViewById(R.id.XJX_ZD2)).getText().toString().replaceAll("\n",""));
                intent.putExtra("XJX_ZD3",((EditText) findViewById(R.id.XJX_ZD3)).getText().toString().replaceAll("\n",""));
                intent.putExtra("XJX_ZD4",((EditText) findViewById(R.id.XJX_ZD4)).getText().toString().replaceAll("\n",""));
                intent.putExtra("XJX_ZD5",((EditText) findViewById(R.id.XJX_ZD5)).getText().toString().replaceAll("\n",""));
                intent.putExtra("XJX_BZ",((EditText) findViewById(R.id.BZ)).getText().toString().replaceAll("\n",""));

                // position is the string from the edit intent or from a photo result, passed back
                // unchanged so the caller can find the row.
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == 2) {
                try {
                    // result still holds the full server reply at this point, because only code 1
                    // strips its prefix.
                    showAlert(result);
                } catch (Exception e) {}
            } else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception e) {}
            }else if (msg.what == 6) {
                set_sp_jb();
            }
            // Runs after every message, including code 6, and re-enables the OK button that its
            // click handler disabled before submitting.
            setProgressBarIndeterminateVisibility(false);
            try {
                btnOk.setEnabled(true);
            } catch (Exception e) {
            }
            return true;
        });
        picOk = (Button) findViewById(R.id.picOk);
        picOk.setText("拍照（无）");
        picOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 检测摄像头
                if (ContextCompat.checkSelfPermission(xjx_zd_addActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(xjx_zd_addActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    return;
                }
                // Clears the stored photo name first, so the onResume check only sees a name
                // stored after this capture started.
                SharedPreferences settings = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("Camera_pic_name", "");
                editor.commit();
                pic_flag = 1;
                // The photo file name is built from the logged-in user name, so each capture by
                // the same user reuses one name.
                pic_file_name ="KH_" + user_name + ".jpg";
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), clzp_MyCamera.class);
                intent.putExtra("CZ", "QD_PIC");
                intent.putExtra("kh_code", xjd_code);
                intent.putExtra("user_name",user_name);
                intent.putExtra("jl_kh","0");
                intent.putExtra("RESIZE_BMP_h", "480");
                intent.putExtra("PIC_FILE_XH", "0");
                intent.putExtra("PIC_FILE_NAME", pic_file_name);
                intent.putExtra("P_SAVE", "1");
                intent.putExtra("position", position);
                // onActivityResult treats any RESULT_OK that arrives while scan_flag is 0 as this
                // photo result; it does not check the request code.
                startActivityForResult(intent, 3);//QD_PIC
            }
        });
        btnTM = (Button) findViewById(R.id.btnTM);
        btnTM.setOnClickListener(mScanProduct);//弹出二维码
        btnRFID = (Button) findViewById(R.id.btnRFID);
        btnRFID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAlert("该功能需要手机支持，读取信息存在RFID中");
            }
        });
        ((Button) findViewById(R.id.btnSM)).setOnClickListener(new View.OnClickListener() {//增加手动扫描提示
            public void onClick(View v) {
                showAlert("巡检点安装射频卡、或粘贴条码，以后巡检扫描可提升效率，请确保二维码、射频卡与巡检点一一对应。");
            }
        });
        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Validation runs first, so a rejected name leaves the button enabled; a passing
                // form disables it to block a second submit until the handler re-enables it.
                if (validate()) {
                    btnOk.setEnabled(false);
                    submit();
                }
            }
        });
        //////////////////////增加巡检项目///////////
        xjd_code = getIntent().getStringExtra("XJD_NAME");
        getIntent().getStringExtra("Operation");
        btnOk.setText("增加");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling returns RESULT_CANCELED with no data, so the caller gets none of the
                // form values.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        ((Button) findViewById(R.id.btnHelp_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert("系统管理员登录电脑，在“巡检管理-》" + WDMC + "类别管理”功能中，可设置和调整分类和类别，系统支持6大分类，每个分类可容纳15个类别。");
            }
        });

        // Field labels are set before the EDIT branch fills in the values, and apply in both
        // modes.
        set_kh_title();
        // EDIT mode copies the intent extras into fields and views; a later restore from
        // savedInstanceState overwrites the fields again.
        if (CZ.startsWith("EDIT_")) {
            setTitle("修改巡检项");
            btnOk.setText("修改");
            ROWID = getIntent().getStringExtra("rowid");
            XJD_NAME = getIntent().getStringExtra("xjd_name");
            XJX_NAME = getIntent().getStringExtra("NAME");
            NAME_S = getIntent().getStringExtra("NAME_S");
            $contents = getIntent().getStringExtra("TM");
            RFID = getIntent().getStringExtra("RFID");
            XJX_ZD1 = getIntent().getStringExtra("XJX_ZD1");
            XJX_ZD2 = getIntent().getStringExtra("XJX_ZD2");
            XJX_ZD3 = getIntent().getStringExtra("XJX_ZD3");
            XJX_ZD4 = getIntent().getStringExtra("XJX_ZD4");
            XJX_ZD5 = getIntent().getStringExtra("XJX_ZD5");
            XJX_BZ = getIntent().getStringExtra("XJX_BZ");
            OBJ_LB = getIntent().getStringExtra("OBJ_LB");//第1位分类，第2位类别
            OBJ_JB = getIntent().getStringExtra("OBJ_JB");
            // Missing TM or RFID extras become "" so the length checks below do not throw.
            if ($contents==null) {$contents="";}
            if ($contents.length() > 0) {
                btnTM.setText("条码（有）");
            }
            if (RFID==null) {RFID="";}
            if (RFID.length() > 0) {
                btnRFID.setText("射频（有）");}
            // 将原值写入界面
            position = getIntent().getStringExtra("position");
            ((EditText) findViewById(R.id.NAME_S)).setText(NAME_S);
            ((EditText) findViewById(R.id.XJX_ZD1)).setText(XJX_ZD1);
            ((EditText) findViewById(R.id.XJX_ZD2)).setText(XJX_ZD2);
            ((EditText) findViewById(R.id.XJX_ZD3)).setText(XJX_ZD3);
            ((EditText) findViewById(R.id.XJX_ZD4)).setText(XJX_ZD4);
            ((EditText) findViewById(R.id.XJX_ZD5)).setText(XJX_ZD5);
            ((EditText) findViewById(R.id.BZ)).setText(XJX_BZ);
            // OBJ_LB must have at least one character. With two characters, as in "3A", the
            // category is "3" and the subcategory key is "A"; with one, the key is the first
            // character of OBJ_JB.
            OBJ_LB_STR = OBJ_LB.substring(0,1);
            if(OBJ_LB.length() >1) {
                OBJ_JB_STR = OBJ_LB.substring(1,2);
            }else {
                OBJ_JB_STR = OBJ_JB.substring(0,1);
            }
            // OBJ_JB_first makes the first set_sp_jb run select the saved subcategory instead of
            // the first entry; set_sp_jb clears it afterwards.
            OBJ_JB_first=OBJ_JB_STR;
            // Selecting the saved category fires the category listener, which in turn triggers the
            // subcategory rebuild.
            for(int k=0;k<sp_lb_arr.length;k++) {
                if(sp_lb_arr[k].equals(OBJ_LB_STR)) {
                    sp_OBJ_LB.setSelection(k);
                    break;
                }
            }
        }
        // Restoring after recreation runs last in onCreate, so saved values replace both
        // preference and intent values; the barcode is stored under the key "contents".
        if (savedInstanceState != null) {
            user_name = savedInstanceState.getString("user_name");
            xjd_code = savedInstanceState.getString("xjd_code");
            result= savedInstanceState.getString("result");
            OBJ_LB_STR = savedInstanceState.getString("OBJ_LB_STR");
            OBJ_JB_str = savedInstanceState.getString("OBJ_JB_str");
            Msession = savedInstanceState.getString("Msession");
            p_save = savedInstanceState.getString("p_save");
            position = savedInstanceState.getString("position");
            CZ = savedInstanceState.getString("CZ");

            XJX_NAME = savedInstanceState.getString("XJX_NAME");
            lb_jb_str = savedInstanceState.getString("lb_jb_str");
            ADD_KH_PIC = savedInstanceState.getString("ADD_KH_PIC");
            KHZL = savedInstanceState.getString("KHZL");
            pic_file_name = savedInstanceState.getString("pic_file_name");
            pic_name = savedInstanceState.getString("pic_name");
            WDMC= savedInstanceState.getString("WDMC");
            KHLB_S= savedInstanceState.getString("KHLB_S");
            ZZB_PATH= savedInstanceState.getString("ZZB_PATH");
            ROWID= savedInstanceState.getString("ROWID");
            XJD_NAME= savedInstanceState.getString("XJD_NAME");
            NAME_S= savedInstanceState.getString("NAME_S");
            TM= savedInstanceState.getString("TM");
            RFID= savedInstanceState.getString("RFID");
            XJX_ZD1= savedInstanceState.getString("XJX_ZD1");
            XJX_ZD2= savedInstanceState.getString("XJX_ZD2");
            XJX_ZD3= savedInstanceState.getString("XJX_ZD3");
            XJX_ZD4= savedInstanceState.getString("XJX_ZD4");
            XJX_ZD5= savedInstanceState.getString("XJX_ZD5");
            XJX_BZ= savedInstanceState.getString("XJX_BZ");
            OBJ_LB= savedInstanceState.getString("OBJ_LB");
            OBJ_JB= savedInstanceState.getString("OBJ_JB");
            OBJ_JB_first= savedInstanceState.getString("OBJ_JB_first");
            $contents= savedInstanceState.getString("contents");

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys here must match the ones read back in onCreate; a field added to one side
        // without the other is lost on recreation.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("user_name", user_name);
        savedInstanceState.putString("xjd_code", xjd_code);
        savedInstanceState.putString("result", result);
        savedInstanceState.putString("OBJ_LB_STR", OBJ_LB_STR);
        savedInstanceState.putString("OBJ_JB_str", OBJ_JB_str);
        savedInstanceState.putString("Msession", Msession);
        savedInstanceState.putString("p_save", p_save);
        savedInstanceState.putString("position", position);
        savedInstanceState.putString("CZ", CZ);
        savedInstanceState.putString("XJX_NAME", XJX_NAME);
        savedInstanceState.putString("lb_jb_str", lb_jb_str);
        savedInstanceState.putString("ADD_KH_PIC", ADD_KH_PIC);
        savedInstanceState.putString("KHZL", KHZL);
        savedInstanceState.putString("pic_file_name", pic_file_name);
        savedInstanceState.putString("pic_name", pic_name);
        savedInstanceState.putString("WDMC", WDMC);
        savedInstanceState.putString("KHLB_S", KHLB_S);
        savedInstanceState.putString("ZZB_PATH", ZZB_PATH);
        savedInstanceState.putString("ROWID", ROWID);
        savedInstanceState.putString("XJD_NAME", XJD_NAME);
        savedInstanceState.putString("NAME_S", NAME_S);
        savedInstanceState.putString("TM", TM);
        savedInstanceState.putString("RFID", RFID);
        savedInstanceState.putString("XJX_ZD1", XJX_ZD1);
        savedInstanceState.putString("XJX_ZD2", XJX_ZD2);
        savedInstanceState.putString("XJX_ZD3", XJX_ZD3);
        savedInstanceState.putString("XJX_ZD4", XJX_ZD4);
        savedInstanceState.putString("XJX_ZD5", XJX_ZD5);
        savedInstanceState.putString("XJX_BZ", XJX_BZ);
        savedInstanceState.putString("OBJ_LB", OBJ_LB);
        savedInstanceState.putString("OBJ_JB", OBJ_JB);
        savedInstanceState.putString("OBJ_JB_first", OBJ_JB_first);
        savedInstanceState.putString("contents", $contents);
    }
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        // A single denied permission shows the refusal message and stops; when all are granted,
        // the user is asked to tap again, because the click handler had already returned.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                showAlert("拒绝权限:无法拍照。");
                return;
            }
        }
        showAlert("已授权，重新点击拍照");
    }
    /**
     * Replaces the labels of the five extra fields with titles stored in the "field_title"
     * preferences under the same keys; an empty title keeps the label from the layout.
     */
    private void set_kh_title() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("field_title", Context.MODE_MULTI_PROCESS);
        TextView zd1_view =  ((TextView)findViewById(R.id.t_XJX_ZD1));
        String zd1_title = settings.getString("XJX_ZD1","");
        if (zd1_title.length() > 0) {
            zd1_view.setText(zd1_title);
        }
        TextView zd2_view = ((TextView)findViewById(R.id.t_XJX_ZD2));
        String zd2_title = settings.getString("XJX_ZD2","");
        if (zd2_title.length() > 0) {
            zd2_view.setText(zd2_title);
        }
        TextView zd3_view = ((TextView)findViewById(R.id.t_XJX_ZD3));
        String zd3_title = settings.getString("XJX_ZD3","");
        if (zd3_title.length() > 0) {
            zd3_view.setText(zd3_title);
        }
        TextView zd4_view = ((TextView)findViewById(R.id.t_XJX_ZD4));
        String zd4_title = settings.getString("XJX_ZD4","");
        if (zd4_title.length() > 0) {
            zd4_view.setText(zd4_title);
        }
        TextView zd5_view = ((TextView)findViewById(R.id.t_XJX_ZD5));
        String zd5_title = settings.getString("XJX_ZD5","");
        if (zd5_title.length() > 0) {
            zd5_view.setText(zd5_title);
        }
      }
    /**
     * Rebuilds the subcategory spinner for the category in OBJ_LB_STR, and is run only through
     * handler message 6.
     */
    private void set_sp_jb() {
        // The list is read from preferences again because the parse in onCreate leaves the KHLB_S
        // field empty.
        KHLB_S = settings.getString("XJXLB_S", "");
        String tmp_lb ="";
        int i=0;
        // 收集属于当前分类、第3位是","的类别项
        while (KHLB_S.length() > 0) {
            // 第1位字符是 ^ 的位置
            int i1 = KHLB_S.indexOf("^");
            String tmp = KHLB_S;
            if (i1 < 0) {
                KHLB_S = "";
            } else {
                tmp = KHLB_S.substring(0, i1);
                KHLB_S = KHLB_S.substring(i1 + 1);
            }
            // A subcategory entry starts with the current category code and has its comma at index
            // 2; with OBJ_LB_STR "1", "11,Valve,A" is kept and "21,Fan,B" is skipped.
            if(tmp.startsWith(OBJ_LB_STR) & tmp.indexOf(",")==2) {
                i++;
                tmp_lb+=tmp.substring(0)+"^";
            }
        }
        sp_jb_str = new String[i];
        sp_jb_arr = new String[i];
        sp_jb_value = new String[i];
        for (int k = 0; k < i; k++) {
            // 第1位字符是 ^ 的位置
            String tmp = "";
            int i1 = tmp_lb.indexOf("^");
            if (i1 < 0) {
                tmp = tmp_lb;
                tmp_lb = "";
            } else {
                tmp = tmp_lb.substring(0, i1);
                tmp_lb = tmp_lb.substring(i1 + 1);
            }
            int i2 = tmp.indexOf(",");
            // For "11,Valve,A" this gives code "11", display name "Valve" and key "A"; each entry
            // needs at least two commas, or the name substring throws.
            sp_jb_str[k] =  tmp.substring(0,i2);//代号
            tmp=tmp.substring(i2+1);
            i2=tmp.indexOf(",");
            sp_jb_value[k] = tmp.substring(0, i2);//类别名称
            tmp=tmp.substring(i2+1);
            // This third field is the key compared with OBJ_JB_STR and sent as OBJ_JB, not the
            // two-character code.
            sp_jb_arr[k] = tmp.substring(0);//分层序

        }
        sp_OBJ_JB = (Spinner) findViewById(R.id.OBJ_JB);
        //将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sp_jb_value);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        sp_OBJ_JB.setAdapter(adapter);
        //添加事件Spinner事件监听
        if(OBJ_JB_first.length()>0) {
            // On the first build in EDIT mode, the entry whose key equals the saved OBJ_JB_STR is
            // selected.
            for(int k=0;k<sp_jb_arr.length;k++) {
                if(sp_jb_arr[k].equals(OBJ_JB_STR)) {
                    sp_OBJ_JB.setSelection(k);
                    break;
                }
            }
        }else {
            sp_OBJ_JB.setSelection(0);
        }
        // Clearing the flag makes later category changes start at the first subcategory instead of
        // searching for the saved one.
        OBJ_JB_first = "";
        // A selection stores the key, which is submitted and returned, and the two-character code,
        // which is only kept in state; with an empty list neither is changed.
        sp_OBJ_JB.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                OBJ_JB_STR = sp_jb_arr[position];
                OBJ_JB_str = sp_jb_str[position];
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // While a scan is pending, the camera check is skipped. onActivityResult clears scan_flag
        // when the scan returns.
        if (scan_flag == 1) {
            return;
        }
        // The photo-name lookup runs only after the photo button has been used, and stops once
        // pic_name is set by onActivityResult or by this lookup.
        if (pic_flag > 0) {
            if((pic_name==null ? "" : pic_name).length()>0) {
                return;
            }
            SharedPreferences settings = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
            // If no result intent delivered a name, the name stored under Camera_pic_name is used
            // instead.
            String camera_pic_name=settings.getString("Camera_pic_name","");
            if (camera_pic_name==null) {camera_pic_name="";}
            if(camera_pic_name.length()>0) {
                pic_name=camera_pic_name;
                picOk.setText("拍照（已有）");
            }
        }
        config.dingwei_msg( "add_qdjl_pic_Activity qd--p_save=" + p_save + "--666----onResume()" + " pic_flag=" + pic_flag);
    }
    @Override
    protected void onDestroy() {
        // Clears the stored photo name so the next instance of this screen does not treat it as a
        // new photo.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("Camera_pic_name", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Camera_pic_name", "");
        editor.commit();
        super.onDestroy();
    }
    @Override
    /*
     * requestCode==0 条码扫描，==3 拍照上传*/
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any non-OK result leaves pic_flag unchanged; only a cancelled request 0 clears
        // scan_flag.
        if (resultCode == RESULT_OK) {
            // scan_flag, not requestCode, decides whether an OK result is a scan or a photo.
            if (scan_flag == 1) {
                scan_flag = 0;
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                $contents = contents;
                btnTM.setText("条码（有）");
                return;
            }
            // A photo result also replaces p_save and position with the values the camera screen
            // returns.
            pic_name = intent.getStringExtra("PIC_FILE_NAME");
            p_save = intent.getStringExtra("p_save");
            position = intent.getStringExtra("position");
            picOk.setText("拍照（已有）");
        } else if (requestCode == 0) {
            scan_flag = 0;
        }
    }
    /**
     * Builds a form body that starts with "&". Typed values have newlines removed and are URL-encoded.
     * Msession is read fresh from SETTING_PREF instead of from the field.
     */
    private String makeEntity() {
        String entity = "";
        entity=entity+"&CZ="+CZ;
        // ROWID is "" in ADD mode unless it was restored from saved state.
        entity=entity+"&ROWID="+ROWID;
        // The XJD_NAME parameter takes xjd_code, which came from the "XJD_NAME" intent extra, not
        // from the XJD_NAME field.
        entity=entity+"&XJD_NAME="+xjd_code;
        entity=entity+"&NAME_S="+Uri.encode(((EditText)findViewById(R.id.NAME_S)).getText().toString().replaceAll("\n",""));
        entity=entity+"&TM="+Uri.encode($contents);
        // RFID, both spinner keys and pic_name are appended without URL encoding, unlike the typed
        // fields.
        entity=entity+"&RFID="+RFID;
        entity=entity+"&XJX_ZD1="+Uri.encode(((EditText)findViewById(R.id.XJX_ZD1)).getText().toString().replaceAll("\n",""));
        entity=entity+"&XJX_ZD2="+Uri.encode(((EditText)findViewById(R.id.XJX_ZD2)).getText().toString().replaceAll("\n",""));
        entity=entity+"&XJX_ZD3="+Uri.encode(((EditText)findViewById(R.id.XJX_ZD3)).getText().toString().replaceAll("\n",""));
        entity=entity+"&XJX_ZD4="+Uri.encode(((EditText)findViewById(R.id.XJX_ZD4)).getText().toString().replaceAll("\n",""));
        entity=entity+"&XJX_ZD5="+Uri.encode(((EditText)findViewById(R.id.XJX_ZD5)).getText().toString().replaceAll("\n",""));
        entity=entity+"&XJX_BZ="+Uri.encode(((EditText)findViewById(R.id.BZ)).getText().toString().replaceAll("\n",""));
        entity=entity+"&OBJ_LB="+OBJ_LB_STR;
        entity=entity+"&OBJ_JB="+OBJ_JB_STR;
        entity=entity+"&PIC_NAME="+pic_name;
        entity=entity+"&Msession="+getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS).getString("Msession", "");
        return entity;
    }
    /**
     * Accepts the name only if, after newline removal, it has between 5 and 25 characters
     * inclusive; 4 characters fails and 25 passes.
     */
    private boolean validate() {
        /**
         * 判断NAME_S最大最小
         * */
        String NAME_S1 = ((EditText)findViewById(R.id.NAME_S)).getText().toString().replaceAll("\n","");
        boolean boo5= NAME_S1.length() < 5 | NAME_S1.length() > 25 ;
        if (boo5 ) {
            try {
                showAlert("名称5-25字");
            } catch (Exception e) {
            }
            return false;
        }
        return true;
    }
    /**
     * The POST runs on a new thread because Android forbids network calls on the main thread;
     * results return only through zzb_Handler.
     */
    private void submit() {
        setProgressBarIndeterminateVisibility(true);
        Thread thread = new Thread() {
            String entity;
            public void run() {
                // The URL is the configured scheme and server host followed by a fixed path and
                // query string.
                String path = config.http_https + config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/zzb_ml2.jsp?xxas=1212";//提交 的URL
                entity = makeEntity();//字符串拼接实体
                Message message = new Message();
                try {
                    result = config.httpPOST(path, entity);
                    // A reply starting with "ok:" gives code 1 and any other reply gives code 2.
                    // An exception, including one from a null reply, gives code 3.
                    if (result.startsWith("ok:")) {
                        message.what = 1;
                    } else {//err:
                        message.what = 2;
                    }
                } catch (Exception e) {//无服务器连接
                    message.what = 3;
                }
                // Each submit posts exactly one message, so the progress indicator and the OK
                // button are always reset.
                zzb_Handler.sendMessage(message);// 完成
            }
        };
        thread.start();// 启动线程
    }
    /**
     * Shows a dialog that cannot be dismissed by tapping outside it; its only button just closes
     * it, and it is called only from main-thread code.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder( this);
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Returns the value of key zd in an "&key=value" string, or null if the key is absent. For
     * ("&CZ=ADD_X&ROWID=7", "ROWID") it skips the 7 characters of "&ROWID=" and, finding no
     * further "&", returns the trimmed "7".
     */
    public String get_zd(String zd_value, String zd) {
        String tmp="&"+ zd+"=";
        int start = zd_value.indexOf(tmp);
        if (start < 0) {
            return null;
        }
        String value = zd_value.substring(start + zd.length() + 2);
        int end = value.indexOf("&");
        if (end >= 0) {
            return value.substring(0, end);
        } else {
            return value.trim();
        }
    }
    private boolean SCAN_apk() {
        return false;
    }

    /**
     * scan_flag is set before launching, so onResume skips the photo check while scanning and
     * onActivityResult treats the result as a scan.
     */
    public final View.OnClickListener mScanProduct = new View.OnClickListener() {//弹出二维码扫描
        public void onClick(View v) {
            scan_flag = 1;
            try {
                if (SCAN_apk()) {
                    Toast.makeText(config.context, "DOWNLOAD_TMSM_Program_Activity", Toast.LENGTH_LONG).show();
                    return;
                }
                // Launches a ZXing-style scanner by its SCAN action; if no app handles the intent,
                // startActivityForResult throws and the catch shows a toast.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                xjx_zd_addActivity.this.startActivityForResult(intent, 0);
            } catch (Exception e) {
                Toast.makeText(config.context, "DOWNLOAD_TMSM_Program_Activity", Toast.LENGTH_LONG).show();
            }
        }
    };
}
