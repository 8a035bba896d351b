/*
 * Shows a form for adding an employee account under a parent account, checks it, posts it to the
 * server and hands the entered values back to the caller. onCreate fills the fields from the
 * launching intent, sets up two spinners that keep the gender code XB_S and the account type code
 * BB_S, and wires the buttons. Pressing OK runs validate and then submit, which builds the body in
 * makeEntity and posts it on a worker thread. The worker stores the reply in result and sends a
 * message code to zzb_Handler, which runs on the main thread. On success add_yg_ok_showAlert sets
 * RESULT_OK with the form values and finishes, while every rejection or error is shown through
 * showAlert.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Add_ywy_Activity extends Activity {
    /**
     * Gender codes sent to the server, matched by index to the labels in sp_value, so spinner
     * position 0 gives "0" and position 1 gives "1".
     */
    private static String[] sp_arr = { "0", "1" };
    private static String[] sp_value = { "女", "男" };
    String XB_S;
    String BB_S;
    String NAME;
    String PICF;
    /**
     * Read from the stored "BB" setting; any value above zero offers the six-entry type list,
     * while zero or below offers the three-entry list.
     */
    int BB = 0;

    private Button btnOk;
    private Button btnCancel;
    private Button btnSM;
    private EditText NAME_S;
    private EditText mima;
    private EditText user_name;
    private EditText email;
    private EditText ZW;
    private EditText BM;
    private EditText BZ;
    private EditText ZJ_NO;
    private EditText DW;
    private EditText DZ;
    private EditText TEL;
    private EditText PHONE;
    private EditText D_PHONE;
    private EditText NICHENG;
    private EditText ZD_NAME;

    private Spinner SP_XB_S;
    private Spinner SP_BB_S;

    private LinearLayout bddm_ll;

    private TextView dm_NAME;
    String position;

    /**
     * Account type codes matched by index to both label arrays, so the three-entry list maps its
     * positions to "G", "Y" and "W" only.
     */
    private String[] sp_bb_arr = {"G","Y","W","C","D","F"};
    private String[] sp_bb_value = {"管理人员（下面还可有人）",
    	"外勤员工（下面可有驻点员工）",
    	"纯定位账号（下面不能有人）",
    	"驻点员工（下面不能有人）",
    	"订单员（下面可有送货员）",
    	"送货员（下面不能有人）"};
    private String[] sp_bb_value1 = {"子管理账号",
        	"业务员账号",
        	"纯定位账号"};

	private Button bddmBtn;

	/**
	 * Set from the "CZ" intent extra; the request body always sends CZ=ADD_YWY no matter what this
	 * holds.
	 */
	String CZ = "";
	String YWY_NAME = "";
	String YWY_NAME_S = "";
	String kh_code = "";
    String kh_name = "";
    /**
     * Type code of the parent account, read from the intent and used by validate to decide which
     * child types may be added beneath it.
     */
    String P_USER_LB = "";
    int xx = 0;
    String err_msg = "";
    /**
     * Reply text shared between the worker thread in submit and zzb_Handler; it is written before
     * the message is sent, so the handler reads the finished reply.
     */
    String result = "";

    private Handler zzb_Handler;
	/** Called on activity start-up. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_ywy_activity);
		// Records which screen is active in the shared config before any other setup runs.
		config.err_program = "Add_ywy_Activity.java";

		// Pads the content view by the system bar insets so the form is not drawn under the status
		// or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		((Button) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Add_ywy_Activity.this.finish();
			}
		});
		((Button) findViewById(R.id.title_center)).setText("增加员工");
		((Button) findViewById(R.id.title_right)).setVisibility(View.GONE);

		SharedPreferences settings = getApplicationContext().getSharedPreferences(
				"SETTING_PREF", Context.MODE_MULTI_PROCESS);

		settings.getString("user_lb", "");
		settings.getString("zt", "");

		settings.getString("code", "");
		settings.getString("code", "");

		BB = settings.getInt("BB", 0);

		YWY_NAME_S = getIntent().getStringExtra("YWY_NAME_S");
		YWY_NAME = getIntent().getStringExtra("YWY_NAME");

		P_USER_LB = getIntent().getStringExtra("P_USER_LB");

		CZ = getIntent().getStringExtra("CZ");
		if (YWY_NAME_S == null)
			YWY_NAME_S = "";

		TextView p_name_s = (TextView) findViewById(R.id.p_name_s);

		// An empty parent name places the new account directly under the signed-in user; otherwise
		// the label names the parent's display name.
		if (YWY_NAME.length() <= 0)
			p_name_s.setText("在 我 下面");
		else
			p_name_s.setText(YWY_NAME_S + " 之下");

		// Message shown for code 3, the case where the POST threw an exception.
		err_msg = getString(R.string.net_err).toString();
		// Built without a Looper argument, so it binds to the main thread that runs onCreate; this
		// lets the worker thread in submit show dialogs safely through it.
		zzb_Handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Code 1 is a reply beginning with "ok:", code 2 is any other reply shown as is,
				// and code 3 is a failed request.
				if (msg.what == 1) {
					result = result.substring(3); // 切除前面的"ok:"字符串
					if (!isFinishing()) // a reply after the form was left shows no dialog
						add_yg_ok_showAlert(result);
				} else if (msg.what == 2) {
					try {
						showAlert(result);
					} catch (Exception e) {
					}
				} else if (msg.what == 3) {
					try {
						showAlert(err_msg);
					} catch (Exception e) {
					}
				}
				// Runs after all three codes, so the progress indicator is hidden and OK is
				// enabled again whether the add worked or not.
				setProgressBarIndeterminateVisibility(false);
				try {
					btnOk.setEnabled(true);
				} catch (Exception e) {
				}

				return true;
			}
		});

		position = getIntent().getStringExtra("position");

		NAME_S = (EditText) this.findViewById(R.id.NAME_S);
		email = (EditText) this.findViewById(R.id.email);
		user_name = (EditText) this.findViewById(R.id.user_name);
		mima = (EditText) this.findViewById(R.id.mima);
		ZW = (EditText) this.findViewById(R.id.ZW);
		BM = (EditText) this.findViewById(R.id.BM);
		ZJ_NO = (EditText) this.findViewById(R.id.ZJ_NO);
		PHONE = (EditText) this.findViewById(R.id.PHONE);
		D_PHONE = (EditText) this.findViewById(R.id.D_PHONE);
		DW = (EditText) this.findViewById(R.id.DW);
		DZ = (EditText) this.findViewById(R.id.DZ);
		TEL = (EditText) this.findViewById(R.id.TEL);
		BZ = (EditText) this.findViewById(R.id.BZ);
		NICHENG = (EditText) this.findViewById(R.id.NICHENG);

		ZD_NAME = (EditText) this.findViewById(R.id.ZD_NAME);
		dm_NAME = (TextView) this.findViewById(R.id.dm_NAME);
		// With no key listener the field cannot be typed into; its value only arrives from
		// onActivityResult.
		ZD_NAME.setKeyListener(null);

		bddm_ll = (LinearLayout) this.findViewById(R.id.bddm_ll);
		bddmBtn = (Button) this.findViewById(R.id.bddmBtn);
		bddmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(config.context, ".baidu.list_kh_Overlay",
						Toast.LENGTH_LONG).show();
			}
		});

		this.user_name = (EditText) findViewById(R.id.user_name);
		this.mima = (EditText) findViewById(R.id.mima);

		getIntent().getStringExtra("NAME_S");
		NAME_S.setText(getIntent().getStringExtra("NAME_S"));

		XB_S = getIntent().getStringExtra("XB_S");
		if (XB_S == null)
			XB_S = "2";

		// Turns the gender code into a spinner position: "1" gives 1, and a missing extra falls
		// back to "2", which "01".indexOf reports as -1, so position 0 is chosen.
		int xb_xuanzhong = 0;
		if ((xb_xuanzhong = "01".indexOf(XB_S)) < 0)
			xb_xuanzhong = 0;

		SP_XB_S = (Spinner) findViewById(R.id.XB_S);
		ArrayAdapter<String> SP_XB_S_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sp_value);
		SP_XB_S_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		SP_XB_S.setAdapter(SP_XB_S_adapter);
		SP_XB_S.setSelection(xb_xuanzhong);

		SP_XB_S
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The listener, not the initial selection, is what assigns XB_S, so the
						// value posted always matches the visible choice.
						XB_S = sp_arr[position];
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		SP_BB_S = (Spinner) findViewById(R.id.BB_S);
        ArrayAdapter<String> SP_BB_S_adapter = null;

        // Both lists use sp_bb_arr by position, so the shorter list still yields valid codes for
        // its first three entries.
        if (BB > 0) {
    		SP_BB_S_adapter = new ArrayAdapter<String>(this,
    				android.R.layout.simple_spinner_item, sp_bb_value);
        } else {
    		SP_BB_S_adapter = new ArrayAdapter<String>(this,
    				android.R.layout.simple_spinner_item, sp_bb_value1);
        }

		SP_BB_S_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		SP_BB_S.setAdapter(SP_BB_S_adapter);
		// Preselects position 1, which maps to code "Y" in both lists.
		SP_BB_S.setSelection(1);

		SP_BB_S
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// BB_S is assigned only here; validate and makeEntity both read it, so
						// they depend on the spinner having reported a selection.
						BB_S = sp_bb_arr[position];

						// 驻点员工需要绑定店面
						if (BB_S.equals("C"))
							bddm_ll.setVisibility(View.VISIBLE);
						else
							bddm_ll.setVisibility(View.GONE);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		this.ZW.setText(getIntent().getStringExtra("ZW"));
		this.BM.setText(getIntent().getStringExtra("BM"));
		this.ZJ_NO.setText(getIntent().getStringExtra("ZJ_NO"));
		this.PHONE.setText(getIntent().getStringExtra("PHONE"));
		this.D_PHONE.setText(getIntent().getStringExtra("D_PHONE"));
		this.DW.setText(getIntent().getStringExtra("DW"));
		this.DZ.setText(getIntent().getStringExtra("DZ"));
		this.TEL.setText(getIntent().getStringExtra("TEL"));
		this.BZ.setText(getIntent().getStringExtra("BZ"));
		this.NICHENG.setText(getIntent().getStringExtra("NICHENG"));

		btnOk = (Button) this.findViewById(R.id.btnOk);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnSM = (Button) this.findViewById(R.id.btnSM);

		// OK stays disabled from the start of submit until zzb_Handler re-enables it, which
		// prevents a second POST while one is still in flight.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					btnOk.setEnabled(false);
					submit();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signals the caller that nothing was added.
				Add_ywy_Activity.this.setResult(RESULT_CANCELED, null);
				Add_ywy_Activity.this.finish();
			}
		});

		btnSM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the help page address from the shared protocol prefix and server host,
				// then opens it; any failure to open is ignored.
				String http_api_server = config.http_https
						+ config.get_ZDT_SERVER(getApplicationContext())
						+ "/m/zzb_add_ywy_sm.jsp";
				try {
					config.zzb_open_url_activity(Add_ywy_Activity.this, http_api_server);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * The title comes from a string resource id, while the body is plain text.
     */
    private void showDialog(int message,String result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setMessage(result);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * 生成DATA
     *
     * @return
     */
    private String makeEntity() {
		// Newlines are removed from every field before it is encoded, so each value stays on one
		// line in the body.
		String NAME_S_str = this.NAME_S.getText().toString().replaceAll("\n","");
		String XB_S_str =  this.XB_S;
		String EMAIL_str =  this.email.getText().toString().replaceAll("\n","");
		String NAME_str =  this.user_name.getText().toString().replaceAll("\n","");
		String mima_str =  this.mima.getText().toString().replaceAll("\n","");
		String ZW_str =  this.ZW.getText().toString().replaceAll("\n","");
		String BM_str =  this.BM.getText().toString().replaceAll("\n","");
		String ZJ_NO_str =  this.ZJ_NO.getText().toString().replaceAll("\n","");
		String PHONE_str =  this.PHONE.getText().toString().replaceAll("\n","");
		String D_PHONE_str =  this.D_PHONE.getText().toString().replaceAll("\n","");
		String DW_str =  this.DW.getText().toString().replaceAll("\n","");
		String DZ_str =  this.DZ.getText().toString().replaceAll("\n","");
		String TEL_str =  this.TEL.getText().toString().replaceAll("\n","");
		String BZ_str =  this.BZ.getText().toString().replaceAll("\n","");
		String NICHENG_str =  this.NICHENG.getText().toString().replaceAll("\n","");
		String ZD_NAME_str =  this.ZD_NAME.getText().toString().replaceAll("\n","");

		SharedPreferences settings = this.getApplicationContext().getSharedPreferences(
				"SETTING_PREF", Context.MODE_MULTI_PROCESS);

		final String Msession = settings.getString("Msession", "");

        // The body is a chain of &key=value pairs, starting with "&", the form's values Uri-encoded.
        // CZ=ADD_YWY names the operation, and P_NAME is the parent account from the intent.
        String entity = "&NAME_S=" + Uri.encode(NAME_S_str);
        entity += "&EMAIL=" + Uri.encode(EMAIL_str);
        // The gender code, type code, session value and parent name are appended as they are,
        // without Uri.encode; all other values are encoded, e.g. "a b" becomes "a%20b".
        entity += "&XB_S=" + XB_S_str;
        entity += "&user_lb=" + BB_S;
        entity += "&ZD_NAME=" + Uri.encode(ZD_NAME_str);
        entity += "&user_name=" + Uri.encode(NAME_str);
        entity += "&user_mm=" + Uri.encode(mima_str);
        entity += "&ZW=" + Uri.encode(ZW_str);
        entity += "&BM=" + Uri.encode(BM_str);
        entity += "&ZJ_NO=" + Uri.encode(ZJ_NO_str);
        entity += "&PHONE=" + Uri.encode(PHONE_str);
        entity += "&D_PHONE=" + Uri.encode(D_PHONE_str);
        entity += "&DW=" + Uri.encode(DW_str);
        entity += "&DZ=" + Uri.encode(DZ_str);
        entity += "&TEL=" + Uri.encode(TEL_str);
        entity += "&BZ=" + Uri.encode(BZ_str);
        entity += "&NICHENG=" + Uri.encode(NICHENG_str);
        entity += "&Msession=" + Msession;
        entity += "&CZ=ADD_YWY";

		entity += "&P_NAME=" + YWY_NAME;

		return entity;
	}

    // 表单校验
    private boolean validate() {
        // Most fields are stripped of newlines before their length is checked, while the password
        // and username are kept raw, so a newline in them fails the character check below.
        String NAME_S_str = NAME_S.getText().toString().replaceAll("\n","");
        String EMAIL_str =  email.getText().toString().replaceAll("\n","");
        String ZW_str =  ZW.getText().toString().replaceAll("\n","");
        String BM_str =  BM.getText().toString().replaceAll("\n","");
        String ZJ_NO_str =  ZJ_NO.getText().toString().replaceAll("\n","");
        String PHONE_str =  PHONE.getText().toString().replaceAll("\n","");
        String D_PHONE_str =  D_PHONE.getText().toString().replaceAll("\n","");
        String DW_str =  DW.getText().toString().replaceAll("\n","");
        String DZ_str =  DZ.getText().toString().replaceAll("\n","");
        String TEL_str =  TEL.getText().toString().replaceAll("\n","");
        String BZ_str =  BZ.getText().toString().replaceAll("\n","");
        String NICHENG_str =  NICHENG.getText().toString().replaceAll("\n","");
        String mima_str =  mima.getText().toString();
        String NAME_str =  user_name.getText().toString();
        String ZD_NAME_str =  ZD_NAME.getText().toString().replaceAll("\n","");

        // A type "C" account skips every parent-type rule and instead needs a bound store code of
        // at least three characters, which only onActivityResult can supply.
        if (BB_S.equals("C")) { // 驻点员工
            if (ZD_NAME_str == null)
                ZD_NAME_str = "";

            if (ZD_NAME_str.length() < 3) {
                try {
                    showAlert("促销员必须绑定店面！ " );
                } catch (Exception e) {
                }
                return false;
            }
        } else {
        	// Parents of type "F", "C", "W" or "Y" reject every non-"C" child, so under a "Y"
        	// parent only type "C" can be added.
        	if (P_USER_LB.equals("F") ||
    				P_USER_LB.equals("C")) { // 送货员/驻点员工
                try {
                    showAlert("促销员/送货员下不能再有对象！ " );
                } catch (Exception e) {
                }
                return false;
        	}

        	if (P_USER_LB.equals("W")) {
                try {
                    showAlert("订货版员工下不能再有对象！ " );
                } catch (Exception e) {
                }
                return false;
        	}

        	if (P_USER_LB.equals("Y")) { // 业务员
                try {
                    showAlert("业务员下只能增加促销员！ " );
                } catch (Exception e) {
                }
                return false;
        	}

        	if (BB_S.equals("D")) { // 订单员
        		// Only parents "A" or "G" may hold type "D"; an empty P_USER_LB also passes
        		// because indexOf of an empty string is 0.
        		if ("AG".indexOf(P_USER_LB) < 0) {
                    try {
                        showAlert("订单员只能在管理版下！ " );
                    } catch (Exception e) {
                    }
                    return false;
                }
        	} else if (BB_S.equals("F")) { // 送货员
        		// Type "F" needs a "D" parent, e.g. P_USER_LB "G" gives -1 and is rejected; an
        		// empty parent code also passes here.
        		if ("D".indexOf(P_USER_LB) < 0) {
                    try {
                        showAlert("送货员只能在订单员下！ " );
                    } catch (Exception e) {
                    }
                    return false;
                }
        	} else { // 其它（管理，业务，定位）
        		// A "D" parent accepts only "F" children (plus "C", handled above), so every
        		// remaining type is refused beneath it.
        		if (P_USER_LB.equals("D")) { // 订单员
                    try {
                        showAlert("订单员下只能增加送货员！ " );
                    } catch (Exception e) {
                    }
                    return false;
                }
        	}
        }

        // Digits, ASCII letters and underscore are the only characters accepted in the password
        // and username; the first character not found here is named in the alert.
        String allowedChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKMLNOPQRSTUVWXYZ_";
        // Characters are checked before length, so "ab#" reports the bad "#" rather than a length
        // that is too short.
        for (int ii = 0; ii < mima_str.length(); ii++) {
            if (allowedChars.indexOf(mima_str.substring(ii, ii + 1)) < 0) {
                try {
                    showAlert("密码含有非法字符，密码只能是6-16位的数字、字母: " + mima_str.substring(ii, ii + 1));
                } catch (Exception e) {
                }
                return false;
            }
        }

        // The username is optional: when empty, both the character check and the 6-16 length check
        // are skipped.
        if (NAME_str.length() > 0) {
            for (int ii = 0; ii < NAME_str.length(); ii++) {
                if (allowedChars.indexOf(NAME_str.substring(ii, ii + 1)) < 0) {
                    try {
                        showAlert("用户名含有非法字符，只能是6-16位的数字、字母: " + NAME_str.substring(ii, ii + 1));
                    } catch (Exception e) {
                    }
                    return false;
                }
			}
        }

		// Length counts UTF-16 units, so each common Chinese character counts as one toward the
		// 2-25 limit.
		if (!(NAME_S_str.length() >= 2 && NAME_S_str.length() <= 25)) {
            try {
                showAlert("显示名长度2-25个字！");
            } catch (Exception e) {
            }
			return false;
		}

		if (!(NICHENG_str.length() >= 2 && NICHENG_str.length() <= 10)) {
            try {
                showAlert("姓名2-10字");
            } catch (Exception e) {
            }
			return false;
		}

        // Email is optional; only a non-empty value is checked against the pattern.
        if (EMAIL_str.length() > 0) {
            if (!checkEmail(EMAIL_str)) {
                try {
                    showAlert("请检查邮件地址！");
                } catch (Exception e) {
                }
                return false;
            }
        }
        // Only the length of the mobile number is checked, 10 to 13 characters; its characters are
        // not.
        if (!(PHONE_str.length() >= 10 && PHONE_str.length() <= 13)) {
            try {
                showAlert("检查手机号");
            } catch (Exception e) {
            }
            return false;
        }

        if (NAME_str.length() > 0 && (NAME_str.length() < 6 || NAME_str.length() > 16)) {
            try {
                showAlert("用户名6-16位数字或字母，建议用qq、手机号作为用户名，避免忘记！");
            } catch (Exception e) {
            }
            return false;
        }
        // The password is required: an empty value fails here with length 0.
        if (!(mima_str.length() >= 6 && mima_str.length() <= 16)) {
            try {
                showAlert("密码6-16位之间");
            } catch (Exception e) {
            }
            return false;
        }

        // The remaining fields are optional, with only an upper length bound, and an empty value
        // passes each check.
        if (ZW_str.length() > 10) {
            try {
                showAlert("职务10个字之内");
            } catch (Exception e) {
            }
            return false;
        }
        if (BM_str.length() > 10) {
            try {
                showAlert("部门10个字以内");
            } catch (Exception e) {
            }
            return false;
        }
        if (ZJ_NO_str.length() > 20) {
            try {
                showAlert("检查身份证号");
            } catch (Exception e) {
            }
            return false;
        }
        if (DW_str.length() > 25) {
            try {
                showAlert("单位25字内");
            } catch (Exception e) {
            }
            return false;
        }
        if (DZ_str.length() > 25) {
            try {
                showAlert("地址25字内");
            } catch (Exception e) {
            }
            return false;
        }
        if (TEL_str.length() > 20) {
            try {
                showAlert("电话20位内");
            } catch (Exception e) {
            }
            return false;
        }
        if (BZ_str.length() > 25) {
            try {
                showAlert("备注25字内");
            } catch (Exception e) {
            }
            return false;
        }
        // Reached only when every rule passes; each failure has already shown its own alert and
        // returned false.
        return true;

	}

    private boolean checkEmail(String email) {
        // find() accepts the input if any part of it matches, so text around a valid-looking
        // address still passes.
        Pattern p = Pattern.compile(
                "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = p.matcher(email);
        if (m.find())
            return true;
        return false;
    }

    private void submit() {
        // Shows the title-bar spinner requested in onCreate; zzb_Handler hides it when the reply
        // arrives.
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            @Override
            public void run() {
                Add_ywy_Activity.this.getApplicationContext()
                        .getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS)
                        .getString("Msession", "");

                String http_api_server = config.http_https
                        + config.get_ZDT_SERVER(getApplicationContext())
                        + "/zdt/zzb_ml.jsp";
                // The body is built on this worker thread, reading the current field values and
                // the stored session.
                String http_api_entity = makeEntity();
                Message message = new Message();
                try {
                    // Stores the reply in the shared field before the message is sent; the handler
                    // later strips the "ok:" prefix from this same string.
                    result = config.httpPOST(http_api_server,
                            http_api_entity);

                    if (result.startsWith("ok:"))
                        message.what = 1;
                    else {
                        message.what = 2;
                    }
                } catch (Exception e) {
                    // Any exception from the POST, including a failed connection, becomes code 3,
                    // so the generic network message is shown instead of a reply.
                    message.what = 3;
                }

                // Every path sets a code before this line, so the handler is always called and the
                // OK button is always enabled again.
                zzb_Handler.sendMessage(message);
            }
        }.start();
    }

    // 返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled and the request code is not checked, so any child screen that
        // returns OK with these extras fills the store binding.
        switch (resultCode) {
            case RESULT_OK:
                kh_code = data.getStringExtra("kh_code");
                kh_name = data.getStringExtra("kh_name");

                this.dm_NAME.setText("绑定：" + kh_name);
                // The store code goes into the read-only field that validate checks and makeEntity
                // sends as ZD_NAME.
                this.ZD_NAME.setText(kh_code);
                break;
            default:
                break;
        }
	}

    // 显示结果
    private void showAlert(String mess) {
        // The dialog can only be closed with its button, which does nothing beyond dismissing it,
        // so the user stays on the form to correct it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mess)
	       .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // 显示结果
    private void add_yg_ok_showAlert(String mess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("成功增加")
                .setMessage(mess)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
		            public void onClick(DialogInterface dialog, int id) {
                		// The result intent carries the values as typed, without newline
                		// stripping, so the caller can show the new account without reloading it.
                		Intent intent = new Intent();

                		intent.putExtra("CZ", "ADD_YWY");
                		intent.putExtra("P_NAME", YWY_NAME);

                		// 没有用户名时用手机号
                		String p_name = user_name.getText().toString();
                		if (p_name.length() <= 0)
                			p_name = PHONE.getText().toString();

                		intent.putExtra("NAME", p_name);

                		String NAME_S_str = NAME_S.getText().toString();
                		intent.putExtra("NAME_S", NAME_S_str);

                		intent.putExtra("XB_S", XB_S);

                		intent.putExtra("USER_LB", BB_S);

                		intent.putExtra("BM", BM.getText().toString());
                		intent.putExtra("ZW", ZW.getText().toString());
                		intent.putExtra("ZJ_NO", ZJ_NO.getText().toString());
                		intent.putExtra("PHONE", PHONE.getText().toString());
                		intent.putExtra("D_PHONE", D_PHONE.getText().toString());
                		intent.putExtra("DW", DW.getText().toString());
                		intent.putExtra("DZ", DZ.getText().toString());
                		intent.putExtra("TEL", TEL.getText().toString());
                		intent.putExtra("BZ", BZ.getText().toString());
                		intent.putExtra("NICHENG", NICHENG.getText().toString());

                		// Sets OK and closes only when the user confirms the dialog; leaving the
                		// dialog open leaves the form open too.
                		Add_ywy_Activity.this.setResult(Activity.RESULT_OK, intent);
                	    Add_ywy_Activity.this.finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
