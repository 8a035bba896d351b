/*
 * Collects search filters for the paying-customer list and hands them to
 * ListView_fee_qiye_Activity. The user category, code and name are read from the shared
 * "SETTING_PREF" preferences on creation; the OK button checks the name input against the category
 * and then replaces this form with the list screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class select_list_fee_kh_qiye_Activity extends Activity {
    int xx=0;
    private CheckBox checkBox;

    String user_name="";
    String user_lb="";
    String CODE="";

    EditText KH_NAME_S;

    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window title is removed, so the visible heading comes from the title_center button
        // set below rather than from setTitle.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
        setContentView(R.layout.select_rq_fee_kh_activity);
        config.err_program="select_list_fee_kh_qiye_Activity.java";

        final View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        setTitle("付款客户查询");
        // Keeps the soft keyboard closed when the screen opens until the user taps the name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button slide_back = this.findViewById(R.id.title_left);
        slide_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button title_center=this.findViewById(R.id.title_center);
        title_center.setText("付款客户查询");

        Button title_right=this.findViewById(R.id.title_right);
        title_right.setVisibility(View.GONE);

        // Read through config.context with MODE_MULTI_PROCESS, which makes the call reload the
        // file if another process has changed it.
        settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);

        CODE=settings.getString("code","");
        user_lb=settings.getString("user_lb","");
        user_name=settings.getString("user_name","");

        KH_NAME_S=(EditText)findViewById(R.id.KH_NAME_S);
        checkBox=(CheckBox)findViewById(R.id.SHBZ);

        Button btnOk=(Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only categories found in "AG" may search with an empty name: "A" gives index 0
                // and "G" index 1, so both skip the check, while "B" gives -1 and must enter a
                // customer name.
                if ("AG".indexOf(user_lb)<0){
                    if (KH_NAME_S.getText().toString().length()<=0){
                        Toast.makeText(getApplicationContext(),"输入客户名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The checkbox becomes the flag "1" when ticked and "0" otherwise, passed to the
                // list screen as the SHBZ extra.
                String shbz="0";
                if (checkBox.isChecked())
                    shbz="1";
                Intent localIntent = new Intent() ;
                localIntent.setClass(select_list_fee_kh_qiye_Activity.this,ListView_fee_qiye_Activity.class);
                localIntent.putExtra("SHBZ",shbz);
                localIntent.putExtra("KH_NAME_S",KH_NAME_S.getText().toString());
                startActivity(localIntent);
                // Finishing after startActivity means Back from the list skips this form.
                select_list_fee_kh_qiye_Activity.this.finish();
            }
        });

        Button btnCancel=(Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                select_list_fee_kh_qiye_Activity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
