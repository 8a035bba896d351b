/*
 * Shows an edit form prefilled from the launching Intent's extras, lets the user change or delete
 * the record, and reports the outcome back through setResult. onCreate fills the fields and wires
 * the buttons: OK runs validateInput and then submitUpdate, while delete asks for confirmation
 * before deleteRequest. Both requests run on a background thread and post a form from
 * buildFormEntity to the same server page. Each stores the reply text in the shared response field
 * and then signals the shared handler with a code. On the UI thread, the handler turns code 1 or 9
 * into a result Intent and finishes, shows response for code 2 or the network text for code 3, and
 * hides the progress indicator.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

public class Edit_ywy_Activity extends Activity {

    private EditText nameInput;

    private EditText positionInput;

    private EditText departmentInput;

    private EditText idCardInput;

    private EditText phoneInput;

    private EditText deputyPhoneInput;

    private EditText unitInput;

    private EditText addressInput;

    private EditText telInput;

    private EditText remarkInput;

    private EditText nicknameInput;

    private Spinner genderSpinner;

    /**
     * Parallel to GENDER_LABELS by index, so a spinner position picks the code sent to the server;
     * "2" is paired with the prompt label, so an unset gender shows the prompt.
     */
    private static String[] GENDER_VALUES = { "0", "1", "2" };

    private static String[] GENDER_LABELS = { "女", "男", "请选择性别" };

    /**
     * Gender code posted as XB_S and returned on update; seeded from the Intent and replaced
     * whenever the spinner reports a selection.
     */
    private String gender;

    private Button okButton;

    private Button cancelButton;

    private Button deleteButton;

    /**
     * Written by the worker thread before it sends code 2, and read by the handler only for that
     * code.
     */
    private String response;

    /**
     * Taken from the Intent as given and echoed back in both the update and the delete results.
     */
    String position;

    /**
     * Sent as NAME in the update form and as user_name in the delete URL, and returned on update.
     */
    String userName;

    /**
     * Loaded once from resources in onCreate and shown for handler code 3.
     */
    String netErrorText = "";

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features; it enables
        // the title-bar indicator that the request methods toggle.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.edit_wdzh_activity);

        config.err_program = "Edit_ywy_Activity.java";

        position = getIntent().getStringExtra("position");
        userName = getIntent().getStringExtra("NAME");

        nameInput = (EditText) findViewById(R.id.NAME_S);
        positionInput = (EditText) findViewById(R.id.ZW);
        departmentInput = (EditText) findViewById(R.id.BM);
        idCardInput = (EditText) findViewById(R.id.ZJ_NO);
        phoneInput = (EditText) findViewById(R.id.PHONE);
        deputyPhoneInput = (EditText) findViewById(R.id.D_PHONE);
        unitInput = (EditText) findViewById(R.id.DW);
        addressInput = (EditText) findViewById(R.id.DZ);
        telInput = (EditText) findViewById(R.id.TEL);
        remarkInput = (EditText) findViewById(R.id.BZ);
        nicknameInput = (EditText) findViewById(R.id.NICHENG);

        // The title uses the NAME_S value the screen was opened with, so later edits to the name
        // field do not change it.
        setTitle("修改 - " + getIntent().getStringExtra("NAME_S"));

        netErrorText = getString(R.string.net_err).toString();
        // Created on the main thread, so handleMessage runs on the UI thread; the worker threads
        // only post codes here and never touch views themselves.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1)// 修改成功
                {
                    Toast.makeText(getApplicationContext(), "修改成功",
                            Toast.LENGTH_LONG).show();
                    // The result is built from the fields as they are now, not from the original
                    // extras, using the same keys the screen was opened with, plus CZ to mark the
                    // operation.
                    Intent aData = new Intent();
                    aData.putExtra("NAME", userName);
                    aData.putExtra("NAME_S", nameInput.getText()
                            .toString());
                    aData.putExtra("XB_S", gender);
                    aData.putExtra("BM", departmentInput.getText()
                            .toString());
                    aData.putExtra("ZW", positionInput.getText()
                            .toString());
                    aData.putExtra("ZJ_NO", idCardInput.getText()
                            .toString());
                    aData.putExtra("PHONE", phoneInput.getText().toString());
                    aData.putExtra("D_PHONE", deputyPhoneInput.getText()
                            .toString());
                    aData.putExtra("DW", unitInput.getText()
                            .toString());
                    aData.putExtra("DZ", addressInput.getText()
                            .toString());
                    aData.putExtra("TEL", telInput.getText().toString());
                    aData.putExtra("BZ", remarkInput.getText()
                            .toString());
                    aData.putExtra("NICHENG", nicknameInput.getText()
                            .toString());
                    aData.putExtra("CZ", "UPDATE_YWY");
                    // String concatenation turns a missing position extra into the text "null"
                    // rather than a null extra.
                    aData.putExtra("position", ""
                            + position);

                    setResult(Activity.RESULT_OK, aData);

                    Edit_ywy_Activity.this.finish();
                } else if (msg.what == 2)// 操作失败
                {
                    try {
                        // Holds the raw server reply, which is any text not starting with "ok:",
                        // or an empty string when the reply was null.
                        showMessage(response);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 9)// 删除成功
                {
                    Toast.makeText(getApplicationContext(), "删除成功",
                            Toast.LENGTH_LONG).show();
                    Intent aData = new Intent();
                    aData.putExtra("CZ", "DEL_YWY");
                    aData.putExtra("position", ""
                            + position);

                    setResult(Activity.RESULT_OK, aData);// 返回删除的位置
                    Edit_ywy_Activity.this.finish();// 删除成功后关闭
                } else if (msg.what == 3)// 网络错误
                {
                    try {
                        showMessage(netErrorText);
                    } catch (Exception e) {
                    }
                }
                // Runs after every code, including after finish(), so the indicator turned on by
                // submitUpdate or deleteRequest is always cleared.
                setProgressBarIndeterminateVisibility(false);
            }
        };

        nameInput.setText(getIntent().getStringExtra("NAME_S"));
        gender = getIntent().getStringExtra("XB_S");
        if (gender == null)
            gender = "2";// 未选择性别
        genderSpinner = (Spinner) findViewById(R.id.XB_S);
        // Maps the code to a spinner row: "1" gives 1, so the row labelled 男; "7" gives -1, which
        // the check below turns into row 2, the prompt.
        int iuser_gender = "012".indexOf(gender);
        if (iuser_gender < 0) {
            iuser_gender = 2;
        }
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, GENDER_LABELS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setSelection(iuser_gender);
        genderSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                // Position indexes GENDER_VALUES directly, so picking the prompt row sets gender
                // to "2".
                gender = GENDER_VALUES[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        positionInput.setText(getIntent().getStringExtra("ZW"));
        departmentInput.setText(getIntent().getStringExtra("BM"));
        idCardInput.setText(getIntent().getStringExtra("ZJ_NO"));
        phoneInput.setText(getIntent().getStringExtra("PHONE"));
        deputyPhoneInput.setText(getIntent().getStringExtra("D_PHONE"));
        unitInput.setText(getIntent().getStringExtra("DW"));
        addressInput.setText(getIntent().getStringExtra("DZ"));
        telInput.setText(getIntent().getStringExtra("TEL"));
        remarkInput.setText(getIntent().getStringExtra("BZ"));
        nicknameInput.setText(getIntent().getStringExtra("NICHENG"));

        deleteButton = (Button) findViewById(R.id.btnDel);
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput shows its own dialog on the first failing field, so nothing is
                // sent until every check passes.
                if (validateInput()) {
                    submitUpdate();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation shows the name currently in the field; only the positive button
                // starts deleteRequest, and the negative one just closes the dialog.
                AlertDialog.Builder del = new AlertDialog.Builder(
                        Edit_ywy_Activity.this)
                        .setTitle("确实删除？")
                        .setMessage(nameInput.getText().toString())
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRequest();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                del.create().show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancelled result carries no Intent, so the caller gets no data back.
                setResult(RESULT_CANCELED, null);// 返回null
                Edit_ywy_Activity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void submitUpdate() {
        // Turned on before the thread starts; the handler turns it off when the worker's message
        // arrives.
        setProgressBarIndeterminateVisibility(true);

        new Thread() {
            @Override
            public void run() {
                // The host comes from config.ZDT_SERVER; all fields go in the POST body, not the
                // URL.
                HttpPost request = HttpUtil.getHttpPost("http://"
                        + config.ZDT_SERVER + "/zdt/zzb_ml.jsp");
                // The form is built on this worker thread, so it reads the field text at the
                // moment the request is sent.
                request.setEntity(buildFormEntity());// 得到请求参数
                Message msg = new Message();
                try {
                    response = HttpUtil.queryStringForPost(request);
                    // Normalising null to "" lets the startsWith check run without a
                    // NullPointerException and makes an empty reply count as a failure.
                    if (response == null)
                        response = "";
                    // Only a reply beginning with "ok:" counts as success; for example "ok:1"
                    // gives code 1, while "error" or "" gives code 2 and is shown as it is.
                    if (response.startsWith("ok:"))
                        msg.what = 1;
                    else {
                        msg.what = 2;
                    }
                } catch (Exception e1) {
                    // Any exception from building or sending the request becomes code 3, which
                    // shows netErrorText instead of the reply.
                    msg.what = 3;
                }
                // Sent on every path, so the handler always gets a chance to clear the progress
                // indicator.
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void deleteRequest() {
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            public void run() {
                SharedPreferences settings = config.context
                        .getSharedPreferences("SETTING_PREF",
                                Context.MODE_MULTI_PROCESS);
                // The session is read from the SETTING_PREF preferences under Msession, defaulting
                // to an empty string.
                String session = settings.getString("Msession", "");
                // The query string carries CZ=DEL_YWY, user_name and the session; the body set
                // below is the same form that submitUpdate sends.
                HttpPost request = HttpUtil.getHttpPost("http://"
                        + config.ZDT_SERVER + "/zdt/zzb_ml.jsp?CZ=DEL_YWY&user_name=" + userName + "&Msession=" + session);
                request.setEntity(buildFormEntity());// 得到请求参数

                Message msg = new Message();
                try {
                    response = HttpUtil.queryStringForPost(request);
                    if (response == null)
                        response = "";

                    // Success uses code 9 rather than 1, so the handler returns the delete result
                    // with only CZ and position.
                    if (response.startsWith("ok:"))
                        msg.what = 9;
                    else {
                        msg.what = 2;
                    }
                } catch (Exception e1) {
                    msg.what = 3;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Strips newlines from each field, then checks the fields in a fixed order; the first
     * out-of-range field shows its message and returns false. For example, a one-character name
     * fails the first check before any other field is looked at.
     */
    private boolean validateInput() {
        String displayName = nameInput.getText().toString()
                .replaceAll("\n", "");
        String ZW = positionInput.getText().toString()
                .replaceAll("\n", "");
        String BM = departmentInput.getText().toString()
                .replaceAll("\n", "");
        String ZJ_NO = idCardInput.getText().toString()
                .replaceAll("\n", "");
        String PHONE = phoneInput.getText().toString()
                .replaceAll("\n", "");
        String DEPUTYPHONE = deputyPhoneInput
                .getText().toString().replaceAll("\n", "");
        String UNIT = unitInput.getText().toString()
                .replaceAll("\n", "");
        String ADDRESS = addressInput.getText()
                .toString().replaceAll("\n", "");
        String TEL = telInput.getText().toString()
                .replaceAll("\n", "");
        String REMARK = remarkInput.getText()
                .toString().replaceAll("\n", "");
        String NICKNAME = nicknameInput
                .getText().toString().replaceAll("\n", "");

        try {
            // Lengths count UTF-16 chars, so a two-character Chinese name passes the minimum of 2.
            if (displayName.length() < 2 || displayName.length() > 25) {
                showMessage("显示名长度2-25个字！");
                return false;
            } else if (gender.length() < 1 || gender.length() > 1) {
                showMessage("性别1个字");
                return false;
            } else if (ZW.length() < 2 || ZW.length() > 10) {
                showMessage("职务2-10个字");
                return false;
            } else if (BM.length() < 2 || BM.length() > 10) {
                showMessage("部门2-10个字");
                return false;
            } else if (ZJ_NO.length() < 10 || ZJ_NO.length() > 20) {
                showMessage("检查身份证号");
                return false;
            } else if (PHONE.length() < 10 || PHONE.length() > 13) {
                showMessage("检查手机号");
                return false;
            }// 主要字段检查完毕
            else if (UNIT.length() > 25) {
                showMessage("单位25字内");
                return false;
            } else if (ADDRESS.length() > 25) {
                showMessage("地址25字内");
                return false;
            } else if (TEL.length() > 20) {
                showMessage("电话20位内");
                return false;
            } else if (REMARK.length() > 25) {
                showMessage("备注25字内");
                return false;
            } else if (NICKNAME.length() < 2 || NICKNAME.length() > 10) {
                showMessage("姓名2-10字");
                return false;
            }

        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Applies the same newline stripping as validateInput, so the values sent match the ones that
     * were checked. CZ is always UPDATE_YWY and NAME is the userName from the Intent. Keys mirror
     * the Intent extras that the screen reads and returns.
     */
    private UrlEncodedFormEntity buildFormEntity() {

        String displayName = nameInput.getText().toString()
                .replaceAll("\n", "");
        String ZW = positionInput.getText().toString()
                .replaceAll("\n", "");
        String BM = departmentInput.getText().toString()
                .replaceAll("\n", "");
        String ZJ_NO = idCardInput.getText().toString()
                .replaceAll("\n", "");
        String PHONE = phoneInput.getText().toString()
                .replaceAll("\n", "");
        String DEPUTYPHONE = deputyPhoneInput
                .getText().toString().replaceAll("\n", "");
        String UNIT = unitInput.getText().toString()
                .replaceAll("\n", "");
        String ADDRESS = addressInput.getText()
                .toString().replaceAll("\n", "");
        String TEL = telInput.getText().toString()
                .replaceAll("\n", "");
        String REMARK = remarkInput.getText()
                .toString().replaceAll("\n", "");
        String NICKNAME = nicknameInput
                .getText().toString().replaceAll("\n", "");

        SharedPreferences settings = config.context
                .getSharedPreferences("SETTING_PREF",
                        Context.MODE_MULTI_PROCESS);
        // Reads the same preference key as deleteRequest, so both requests carry the same session
        // value.
        String Msession = settings.getString("Msession", "");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("NAME_S", displayName));
        list.add(new BasicNameValuePair("XB_S", gender));
        list.add(new BasicNameValuePair("ZW", ZW));
        list.add(new BasicNameValuePair("BM", BM));
        list.add(new BasicNameValuePair("ZJ_NO", ZJ_NO));
        list.add(new BasicNameValuePair("PHONE", PHONE));
        list.add(new BasicNameValuePair("D_PHONE", DEPUTYPHONE));
        list.add(new BasicNameValuePair("DW", UNIT));
        list.add(new BasicNameValuePair("DZ", ADDRESS));
        list.add(new BasicNameValuePair("TEL", TEL));
        list.add(new BasicNameValuePair("BZ", REMARK));
        list.add(new BasicNameValuePair("NICHENG", NICKNAME));
        list.add(new BasicNameValuePair("Msession", Msession));
        list.add(new BasicNameValuePair("CZ", "UPDATE_YWY"));
        list.add(new BasicNameValuePair("NAME", this.userName));

        try {
            // UTF-8 keeps Chinese text intact in the form encoding; if the charset is unsupported,
            // the method returns null and that null is passed to setEntity.
            return new UrlEncodedFormEntity(list, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private void showMessage(String message) {
        // Builds a dialog from the Activity context, so it must run on the UI thread; it is called
        // only from the handler and from validateInput under the OK click.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog cannot be cancelled, back or an outside touch will not close it; only
        // the confirm button, whose listener does nothing beyond closing it, dismisses it.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
