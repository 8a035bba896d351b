/*
 * Lets a user edit ten custom field titles, send them to the server and keep them on the device.
 * onCreate reads the stored titles and session values, creates a main-thread Handler and fills the
 * form through loadFormValues. Pressing OK disables the button and calls submitForm, which posts
 * the form built by buildFormEntity from a worker thread. The worker stores the reply in
 * serverResponse and sends a Message whose what code (1 success, 2 server refusal, 3 exception)
 * tells the Handler either to save the values and finish with RESULT_OK, or to show a dialog and
 * re-enable OK.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

public class Set_field_title_Activity extends Activity {

    /**
     * Holds the ten custom titles under the keys kh_WWW to kh_JQMB. loadFormValues reads them, and
     * the Handler writes them only after the server accepts a submit.
     */
    SharedPreferences fieldTitlePrefs;
    SharedPreferences settingPrefs;
    private Button okButton;
    private Button cancelButton;
    String sessionId; // 会话id
    String companyName;
    private Handler handler;
    /**
     * Written by the worker thread before it sends its message, then read by the Handler for the
     * code 2 dialog.
     */
    String serverResponse;
    String netErrorMessage;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 标题栏显示进度圈
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // 设置当前自定义的窗口
        setContentView(R.layout.set_field_title_activity);
        // 记录当前源文件名
        config.err_program = "Set_field_title_Activity.java";
        fieldTitlePrefs = config.context.getSharedPreferences("field_title",
                config.context.MODE_MULTI_PROCESS);
        // 读取之前设置的默认值
        settingPrefs = config.context.getSharedPreferences("SETTING_PREF",
                config.context.MODE_MULTI_PROCESS);
        settingPrefs.getString("user_name", "");
        settingPrefs.getString("user_lb", "");
        // Sent as Msession with every submit; it is an empty string if it was never stored.
        sessionId = settingPrefs.getString("Msession","");
        companyName = settingPrefs.getString("WDMC","");

        netErrorMessage=getString(R.string.net_err).toString();
        // 处理后台线程返回的消息
        handler = new Handler() {
            // Created in onCreate, so it runs on the main thread. This lets the worker in
            // submitForm hand its result to code that touches views.
            @Override
            public void handleMessage(Message msg) {
                // 正常返回
                if (msg.what == 1) {
                    // 保存到配置文件
                    String kh_WWW = ((EditText) findViewById(R.id.WWW)).getText().toString();
                    String kh_TEL = ((EditText) findViewById(R.id.TEL)).getText().toString();
                    String kh_KHJJ = ((EditText) findViewById(R.id.KHJJ)).getText().toString();
                    String kh_BZ = ((EditText) findViewById(R.id.BZ)).getText().toString();
                    String kh_ZYCP = ((EditText) findViewById(R.id.ZYCP)).getText().toString();
                    String kh_RYGM = ((EditText) findViewById(R.id.RYGM)).getText().toString();
                    String kh_HYDW = ((EditText) findViewById(R.id.HYDW)).getText().toString();
                    String kh_JQDT = ((EditText) findViewById(R.id.JQDT)).getText().toString();
                    String kh_XSE = ((EditText) findViewById(R.id.XSE)).getText().toString();
                    String kh_JQMB = ((EditText) findViewById(R.id.JQMB)).getText().toString();
                    // Values are read again from the EditTexts when the reply arrives, then
                    // committed under the same keys that loadFormValues reads, so the next opening
                    // shows them. An empty field is stored as an empty string.
                    fieldTitlePrefs.edit().putString("kh_WWW", kh_WWW).putString("kh_TEL", kh_TEL)
                            .putString("kh_KHJJ", kh_KHJJ).putString("kh_BZ", kh_BZ)
                            .putString("kh_ZYCP", kh_ZYCP).putString("kh_RYGM", kh_RYGM)
                            .putString("kh_HYDW", kh_HYDW).putString("kh_JQDT", kh_JQDT)
                            .putString("kh_XSE", kh_XSE).putString("kh_JQMB", kh_JQMB).commit();
                    // 显示保存完毕
                    Toast.makeText(getApplicationContext(), "正确修改", Toast.LENGTH_LONG).show();
                    // 回到原任务
                    Intent intent = new Intent();
                    // The caller receives RESULT_OK with the Operation extra before this activity
                    // closes.
                    intent.putExtra("Operation", "修改");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    try { // 服务器返回错误信息
                        // Code 2 means the server answered without the ok: prefix, and its text is
                        // shown as it is. For example, a null reply that was turned into "" gives
                        // an empty dialog.
                        if (msg.what == 2) {
                            showMessageDialog(serverResponse);
                            // 网络异常
                        } else if (msg.what == 3) {
                            showMessageDialog(netErrorMessage);
                        }
                    } catch (Exception e) {
                    }
                }
                // Runs for every code, so the spinner started in submitForm stops, and OK, which
                // was disabled on click, works again after a failure.
                setProgressBarIndeterminateVisibility(false);
                // 可以再次点击按钮
                try {
                    okButton.setEnabled(true);
                } catch (Exception e) {
                }
            }
        };
        // 帮助按钮被点击
        final Button helpButton = ((Button) super.findViewById(R.id.btnHelp));
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog("设置当前值之后，在业务员的手机上显示新的字段标题。如果设置值为空，则显示默认标题。改变设置后，员工手机重新登录才能生效。");
            }
        });
        okButton = ((Button) super.findViewById(R.id.btnOk));
        cancelButton = ((Button) super.findViewById(R.id.btnCancel));
        // 确定按钮被点击
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before submitting so a second tap cannot start a second request while
                // one is running; the Handler enables it again.
                okButton.setEnabled(false);
                submitForm();
            }
        });

        // 读取信息
        loadFormValues();
    }

    // 读取信息
    private void loadFormValues() {
        // Each of the ten rows sets a label and fills its EditText with the stored title, or with
        // an empty string when none is saved. The first three labels put companyName in front of a
        // fixed suffix; the other seven use fixed text only.
        TextView txtView;
        String s;

        txtView = ((TextView) findViewById(R.id.kh_WWW));
        s = fieldTitlePrefs.getString("kh_WWW", "");
        txtView.setText(companyName+"网址");
        ((EditText) findViewById(R.id.WWW)).setText(s);

        txtView = ((TextView) findViewById(R.id.kh_TEL));
        s = fieldTitlePrefs.getString("kh_TEL", "");
        txtView.setText(companyName+"电话");
        ((EditText) findViewById(R.id.TEL)).setText(s);

        txtView = ((TextView) findViewById(R.id.kh_KHJJ));
        s = fieldTitlePrefs.getString("kh_KHJJ", "");
        txtView.setText(companyName+"简介");
        ((EditText) findViewById(R.id.KHJJ)).setText(s);

        txtView = ((TextView) findViewById(R.id.kh_BZ));
        s = fieldTitlePrefs.getString("kh_BZ", "");
        txtView.setText("备注");
        ((EditText) findViewById(R.id.BZ)).setText(s);

        txtView = ((TextView) findViewById(R.id.kh_ZYCP));
        s = fieldTitlePrefs.getString("kh_ZYCP", "");
        txtView.setText("主要竞品");
        ((EditText) findViewById(R.id.ZYCP)).setText(s);

        txtView = ((TextView) findViewById(R.id.kh_RYGM));
        s = fieldTitlePrefs.getString("kh_RYGM", "");
        txtView.setText("人员规模");
        ((EditText) findViewById(R.id.RYGM)).setText(s);

        txtView = ((TextView) findViewById(R.id.kh_HYDW));
        s = fieldTitlePrefs.getString("kh_HYDW", "");
        txtView.setText("行业地位");
        ((EditText) findViewById(R.id.HYDW)).setText(s);

        txtView = ((TextView) findViewById(R.id.kh_JQDT));
        s = fieldTitlePrefs.getString("kh_JQDT", "");
        txtView.setText("近期动态");
        ((EditText) findViewById(R.id.JQDT)).setText(s);

        txtView = ((TextView) findViewById(R.id.kh_XSE));
        s = fieldTitlePrefs.getString("kh_XSE", "");
        txtView.setText("年销售额");
        ((EditText) findViewById(R.id.XSE)).setText(s);

        txtView = ((TextView) findViewById(R.id.kh_JQMB));
        s = fieldTitlePrefs.getString("kh_JQMB", "");
        txtView.setText("近期目标");
        ((EditText) findViewById(R.id.JQMB)).setText(s);
    }

    // 提交数据
    private void submitForm() {
        // The Handler hides this spinner whatever the outcome.
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            @Override
            public void run() {
                HttpPost httpPost = HttpUtil.getHttpPost("http://" + config.ZDT_SERVER + "/zdt/zzb_ml2.jsp");
                // 构建请求参数
                httpPost.setEntity(buildFormEntity());
                Message msg = new Message();
                try {
                    // 执行操作
                    serverResponse = HttpUtil.queryStringForPost(httpPost);
                    // A null reply becomes an empty string so the startsWith check below can run.
                    // For example, null becomes "", which lacks the ok: prefix and gives code 2.
                    if (serverResponse == null)
                        serverResponse = "";
                    // Only a reply that starts with ok:, such as ok:1, counts as success. Any
                    // other text gives code 2, and an exception thrown by the request gives code
                    // 3.
                    if (serverResponse.startsWith("ok:")) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                // serverResponse is assigned before this send, so the Handler reads the reply that
                // belongs to this request.
                handler.sendMessage(msg);
            }
        }.start();
    }

    // 构建请求参数
    private UrlEncodedFormEntity buildFormEntity() {
        // Builds twelve pairs: the fixed CZ operation, one pair for each field using the same keys
        // as local storage, and the session id.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        String tempString;
        // 固定值
        valuePairs.add(new BasicNameValuePair("CZ", "SET_field_title"));
        tempString = ((EditText) findViewById(R.id.WWW)).getText().toString();
        valuePairs.add(new BasicNameValuePair("kh_WWW", tempString));

        tempString = ((EditText) findViewById(R.id.TEL)).getText().toString();
        valuePairs.add(new BasicNameValuePair("kh_TEL", tempString));

        tempString = ((EditText) findViewById(R.id.KHJJ)).getText().toString();
        valuePairs.add(new BasicNameValuePair("kh_KHJJ", tempString));

        tempString = ((EditText) findViewById(R.id.BZ)).getText().toString();
        valuePairs.add(new BasicNameValuePair("kh_BZ", tempString));

        tempString = ((EditText) findViewById(R.id.ZYCP)).getText().toString();
        valuePairs.add(new BasicNameValuePair("kh_ZYCP", tempString));

        tempString = ((EditText) findViewById(R.id.RYGM)).getText().toString();
        valuePairs.add(new BasicNameValuePair("kh_RYGM", tempString));

        tempString = ((EditText) findViewById(R.id.HYDW)).getText().toString();
        valuePairs.add(new BasicNameValuePair("kh_HYDW", tempString));

        tempString = ((EditText) findViewById(R.id.JQDT)).getText().toString();
        valuePairs.add(new BasicNameValuePair("kh_JQDT", tempString));

        tempString = ((EditText) findViewById(R.id.XSE)).getText().toString();
        valuePairs.add(new BasicNameValuePair("kh_XSE", tempString));

        tempString = ((EditText) findViewById(R.id.JQMB)).getText().toString();
        valuePairs.add(new BasicNameValuePair("kh_JQMB", tempString));

        valuePairs.add(new BasicNameValuePair("Msession", sessionId));

        // 对参数编码
        try {
            // Encodes the pairs as a URL-encoded form body in UTF-8 so that non-ASCII titles
            // survive. On UnsupportedEncodingException it returns null instead.
            return new UrlEncodedFormEntity(valuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // 不可能发生的异常
            return null;
        }
    }

    // 显示消息对话框
    private void showMessageDialog(String message) {
        // The dialog cannot be cancelled, so back or a tap outside cannot close it. The empty
        // listener still closes it, because AlertDialog dismisses itself after a button click.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

}
