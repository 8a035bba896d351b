/*
 * Shows a form of dropdowns and text fields for narrowing a customer list, and hands the chosen
 * conditions back to the activity that started it. onCreate wires each Spinner to an ArrayAdapter
 * over one of the static label arrays. Each spinner also gets a listener that copies the chosen
 * label, or the code at the same index in a parallel array, into a matching static String field.
 * Nothing is sent while the user edits. Only the OK button reads those fields and the current
 * EditText contents, packs them as string extras under fixed keys and finishes with RESULT_OK,
 * while Cancel and back finish without a result.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Lets the user pick customer filter conditions and returns them as intent extras.
 */
public class ListView_KH_ZHBB_select_shaixuan_tj_Activity extends Activity {
    // Selected filter values, returned to the caller when "OK" is pressed.

    private static String kcgjFlag="";
    /**
     * These six fields have no initializer, so they hold null until their spinner's listener first
     * assigns them, unlike the fields below, which start as empty strings.
     */
    private  static  String kcgjDpsFlag;
    private static String ykcDpsFlag;
    private static String yclDpsFlag;
    private static String clGd;
    private static String clFs ;
    private static String clWz;
    /**
     * Being static, every field here belongs to the class, not the activity instance. A value
     * assigned during one visit to this screen stays after it finishes and is seen by the next
     * instance until a listener overwrites it.
     */
    private static  String khZt="";
    private static  String khStar="";
    private static  String khJb="";
    private static  String xlFlag="";
    private static  String jeFlag="";
    private static  String yxlDpsFlag="";

    /**
     * Codes stored for the comparison dropdowns, paired by index with flagLabels: choosing 大于 at
     * position 1 stores "B", and 不限 at position 0 stores "A". Both arrays must keep the same
     * length and order.
     */
    private static final String[] flagValues = {"A","B","C"};
    private static final String[] flagLabels = {"不限","大于","小于"};
    /**
     * Unlike the comparison and grade dropdowns, these three option lists are stored as-is: the
     * selected label text itself becomes the extra, so position 2 of khStarOptions sends 潜力.
     */
    private static final String[] khZtOptions = {"不限","开发","合作","失败","解约"};
    private static final String[] khStarOptions = {"不限","明星","潜力","问题","瘦狗"};
    private static final String[] khJbOptions = {"不限","一级或A类","二级或B类","三级或C类"};
    /**
     * Codes for the three CL_ dropdowns, aligned by index with clOptions; both have six entries,
     * so position 0 (不限) gives "0" and position 3 (一般) gives "C". Adding an option to one array
     * but not the other would misalign the codes or index past the end.
     */
    private static final String[] gradeValues = {"0","A","B","C","D","E"};
    private static final String[] clOptions = {"不限","最佳","较佳","一般","较差","很差"};
    /**
     * Kept as fields so each setup block can reference its spinner; the result intent is built
     * from the static strings, not by reading these spinners when OK is pressed.
     */
    private Spinner khZtSpinner, khStarSpinner, khJbSpinner, xlFlagSpinner, jeFlagSpinner, yxlDpsFlagSpinner, kcgjFlagSpinner,ykcDpsFlagSpinner,yclDpsFlagSpinner,clGdSpinner,clFsSpinner,clWzSpinner,kcgjDpsFlagSpinner;
    /**
     * Builds the whole form in one pass: header buttons first, then thirteen spinners in the same
     * adapter-and-listener pattern, then the OK and Cancel buttons. Every findViewById here
     * depends on setContentView having run first.
     */
    @Override
    protected void onCreate( Bundle icicle ) {
        super.onCreate( icicle ) ;
        setContentView( R.layout.listview_kh_zhbb_select_shaixuan_tj_activity );
        setTitle("客户筛选条件");
        // Stores this source file's name in the static err_program field of config, replacing
        // whatever value was there before.
        config.err_program = "ListView_KH_ZHBB_select_shaixuan_tj_Activity.java" ;
        // Keeps the soft keyboard closed when the window gains focus, even though the form
        // contains several EditText fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // back button
        ImageButton button =  findViewById(R.id.system_back_button);
        // Finishing here without setResult leaves the result as RESULT_CANCELED with no data, the
        // same outcome as the Cancel button.
        button.setOnClickListener( new View.OnClickListener() {
            public void onClick( View view ) {
                ListView_KH_ZHBB_select_shaixuan_tj_Activity.this.finish();
            }
        } );
        button =  findViewById(R.id.system_help_button);
        // Reuses the button variable for the help icon; this listener only shows text and changes
        // no filter value.
        button.setOnClickListener( new View.OnClickListener() {
            public void onClick( View view ) {
                LayoutInflater inflater =LayoutInflater.from( ListView_KH_ZHBB_select_shaixuan_tj_Activity.this ) ;
                // Inflated with a null parent because the view is handed to the dialog through
                // setView. Its text views must therefore be found on dialogView, not on the
                // activity.
                View dialogView = inflater.inflate( R.layout.help_dialog_msg, null ) ;
                // 需要注意的是： 形参view对应的是加载的xml 后面用的是该view.findViewById(id)
                TextView tvmsg = (TextView) dialogView.findViewById( R.id.sys_help_msg1);
                tvmsg.setText("       选择或填写相关筛选项，移动到最后，点击”确定“按钮。");
                tvmsg = (TextView) dialogView.findViewById( R.id.sys_help_msg2);
                tvmsg.setText("       ");
                // A new dialog is built on every tap of the help button rather than kept in a
                // field.
                new AlertDialog.Builder(ListView_KH_ZHBB_select_shaixuan_tj_Activity.this)
                        .setTitle( "帮助信息" )
                        .setView(dialogView)
                        .setPositiveButton( "确定", new DialogInterface.OnClickListener() {
                            // Left empty because the dialog's positive button closes the dialog by
                            // itself.
                            public void onClick( DialogInterface dialog, int whichButton ) {
                            }
                        } )
                        .create()
                        .show() ;
            }
        } );
        // 客户状态下拉菜单
        khZtSpinner = (Spinner) findViewById(R.id.KH_ZT);
        // simple_spinner_item draws the closed spinner, and the dropdown resource set next draws
        // each row of the open list. The adapter and the listener both index khZtOptions, so any
        // reported position stays in range.
        ArrayAdapter<String> adapterKhZt = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, khZtOptions);
        adapterKhZt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        khZtSpinner.setAdapter(adapterKhZt);
        // Position 0 is 不限 in every option list in this form, so each spinner starts on its
        // no-limit entry; every spinner below repeats this.
        khZtSpinner.setSelection(0);
        khZtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Stores the label text, not an index or code; for example, position 2 stores 合作.
                khZt = khZtOptions[position];
            }
            // Left empty, so khZt keeps whatever it last held; every other spinner's empty
            // onNothingSelected behaves the same way.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 客户星级下拉菜单
        khStarSpinner = (Spinner) findViewById(R.id.KH_STAR);
        ArrayAdapter<String> adapterKhStar = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, khStarOptions);
        adapterKhStar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        khStarSpinner.setAdapter(adapterKhStar);
        khStarSpinner.setSelection(0);
        khStarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                khStar = khStarOptions[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 客户级别下拉菜单
        khJbSpinner = (Spinner) findViewById(R.id.KH_JB);
        ArrayAdapter<String> adapterKhJb = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, khJbOptions);
        adapterKhJb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        khJbSpinner.setAdapter(adapterKhJb);
        khJbSpinner.setSelection(0);
        khJbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,  long id) {
                khJb = khJbOptions[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // XL_FLAG 比较条件下拉菜单
        xlFlagSpinner = (Spinner) findViewById(R.id.XL_FLAG);
        // Seven spinners display flagLabels, each through its own adapter, and all of them
        // translate positions through flagValues.
        ArrayAdapter<String> adapterxlflag = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,flagLabels);
        adapterxlflag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        xlFlagSpinner.setAdapter(adapterxlflag);
        xlFlagSpinner.setSelection(0);
        xlFlagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Turns the visible label into its code by index: 小于 at position 2 becomes "C".
                xlFlag = flagValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // JE_FLAG 比较条件下拉菜单
        jeFlagSpinner = (Spinner) findViewById(R.id.JE_FLAG);
        ArrayAdapter<String> adapterjeflag = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,flagLabels);
        adapterjeflag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jeFlagSpinner.setAdapter(adapterjeflag);
        jeFlagSpinner.setSelection(0);
        jeFlagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                jeFlag = flagValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // YXL_DPS_FLAG 比较条件下拉菜单
        yxlDpsFlagSpinner = (Spinner) findViewById(R.id.YXL_DPS_FLAG);
        // The YXL_DPS, YKC_DPS and YCL_DPS blocks repeat the comparison pattern, each writing only
        // its own static field.
        ArrayAdapter<String> adapteryxldpsflag = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,flagLabels);
        adapteryxldpsflag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yxlDpsFlagSpinner.setAdapter(adapteryxldpsflag);
        yxlDpsFlagSpinner.setSelection(0);
        yxlDpsFlagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                yxlDpsFlag = flagValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // YKC_DPS_FLAG 比较条件下拉菜单
        ykcDpsFlagSpinner = (Spinner) findViewById(R.id.YKC_DPS_FLAG);
        ArrayAdapter<String> adapterykcdpsflag = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,flagLabels);
        adapterykcdpsflag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ykcDpsFlagSpinner.setAdapter(adapterykcdpsflag);
        ykcDpsFlagSpinner.setSelection(0);
        ykcDpsFlagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ykcDpsFlag = flagValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // YCL_DPS_FLAG 比较条件下拉菜单
        yclDpsFlagSpinner = (Spinner) findViewById(R.id.YCL_DPS_FLAG);
        ArrayAdapter<String> adapterycldpsflag = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,flagLabels);
        adapterycldpsflag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yclDpsFlagSpinner.setAdapter(adapterycldpsflag);
        yclDpsFlagSpinner.setSelection(0);
        yclDpsFlagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                yclDpsFlag = flagValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // CL_GD 等级下拉菜单
        clGdSpinner = (Spinner) findViewById(R.id.CL_GD);
        // The three CL_ spinners display clOptions but store codes from gradeValues, so the two
        // arrays act as one lookup table.
        ArrayAdapter<String> adapterclgd = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,clOptions);
        adapterclgd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clGdSpinner.setAdapter(adapterclgd);
        clGdSpinner.setSelection(0);
        clGdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Choosing 较差 at position 4 stores "D"; choosing 不限 stores "0", not an empty
                // string.
                clGd = gradeValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // CL_FS 等级下拉菜单
        clFsSpinner = (Spinner) findViewById(R.id.CL_FS);
        ArrayAdapter<String> adapterclfs = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,clOptions);
        adapterclfs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clFsSpinner.setAdapter(adapterclfs);
        clFsSpinner.setSelection(0);
        clFsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,  long id) {
                clFs = gradeValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // CL_WZ 等级下拉菜单
        clWzSpinner = (Spinner) findViewById(R.id.CL_WZ);
        ArrayAdapter<String> adapterclwz = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,clOptions);
        adapterclwz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clWzSpinner.setAdapter(adapterclwz);
        clWzSpinner.setSelection(0);
        clWzSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                clWz = gradeValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // KCGJ_FLAG 比较条件下拉菜单
        kcgjFlagSpinner = (Spinner) findViewById(R.id.KCGJ_FLAG);
        ArrayAdapter<String> adapterkcgjflag = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,flagLabels);
        adapterkcgjflag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        kcgjFlagSpinner.setAdapter(adapterkcgjflag);
        kcgjFlagSpinner.setSelection(0);
        kcgjFlagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Replaces the empty-string start value of kcgjFlag once a selection is reported.
                kcgjFlag = flagValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // KCGJ_DPS_FLAG 比较条件下拉菜单
        kcgjDpsFlagSpinner = (Spinner) findViewById(R.id.KCGJ_DPS_FLAG);
        ArrayAdapter<String> adapterkcgjdpsflag = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,flagLabels);
        adapterkcgjdpsflag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        kcgjDpsFlagSpinner.setAdapter(adapterkcgjdpsflag);
        kcgjDpsFlagSpinner.setSelection(0);
        kcgjDpsFlagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id ) {
                // kcgjDpsFlag starts as null and is replaced by a code from flagValues once a
                // selection is reported.
                kcgjDpsFlag = flagValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent ) {
            }
        });
        // 确定按钮
        Button okButton = (Button) findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All thirteen spinner-backed extras come from the static fields as the listeners
                // last set them, so each reflects the most recent selection its spinner reported.
                Intent iResult = new Intent();
                iResult.putExtra("KH_ZT", khZt);
                iResult.putExtra("KH_STAR", khStar);
                iResult.putExtra("KH_JB", khJb);
                iResult.putExtra("XL_FLAG", xlFlag);
                iResult.putExtra("JE_FLAG", jeFlag);
                iResult.putExtra("YXL_DPS_FLAG", yxlDpsFlag);
                iResult.putExtra("YKC_DPS_FLAG", ykcDpsFlag);
                iResult.putExtra("YCL_DPS_FLAG", yclDpsFlag);
                iResult.putExtra("KCGJ_DPS_FLAG", kcgjDpsFlag);
                iResult.putExtra("KCGJ_FLAG", kcgjFlag);
                iResult.putExtra("CL_GD", clGd);
                iResult.putExtra("CL_FS", clFs);
                iResult.putExtra("CL_WZ", clWz);
                // Text fields are read only now, at click time, and sent exactly as typed, with no
                // trimming, parsing or checks; an empty field gives an empty-string extra. One
                // local variable is reused for all eight lookups.
                EditText txtvs_edittxt = (EditText) findViewById(R.id.KH_NAME_STR);
                iResult.putExtra("KH_NAME_STR",txtvs_edittxt.getText().toString());
                txtvs_edittxt = (EditText) findViewById(R.id.XL_STR);
                iResult.putExtra("XL_STR",txtvs_edittxt.getText().toString());
                txtvs_edittxt = (EditText) findViewById(R.id.JE_STR);
                iResult.putExtra("JE_STR",txtvs_edittxt.getText().toString());
                txtvs_edittxt = (EditText) findViewById(R.id.KCGJ_STR);
                iResult.putExtra("KCGJ_STR",txtvs_edittxt.getText().toString());
                txtvs_edittxt = (EditText) findViewById(R.id.YXL_DPS_STR);
                iResult.putExtra("YXL_DPS_STR",txtvs_edittxt.getText().toString());
                txtvs_edittxt = (EditText) findViewById(R.id.YKC_DPS_STR);
                iResult.putExtra("YKC_DPS_STR",txtvs_edittxt.getText().toString());
                txtvs_edittxt = (EditText) findViewById(R.id.KCGJ_DPS_STR);
                iResult.putExtra("KCGJ_DPS_STR",txtvs_edittxt.getText().toString());
                txtvs_edittxt = (EditText) findViewById(R.id.YCL_DPS_STR);
                iResult.putExtra("YCL_DPS_STR",txtvs_edittxt.getText().toString());

                // The starting activity receives RESULT_OK and this intent only if it launched
                // this screen for a result; finish then returns control to it.
                setResult(Activity.RESULT_OK, iResult);
                finish();
            }

        });
        // 取消按钮
        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        // Finishes without setResult, so the caller sees RESULT_CANCELED and receives none of the
        // extras.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Only calls the superclass: nothing is reset or reread when the screen returns to the
     * foreground, so the static fields keep their current values.
     */
    @Override
    protected void onResume(){
        super.onResume();

    }
}
