/*
 * A form for entering a new sales record, or editing an existing one, for one customer and
 * product. onCreate reads the record from the launching intent and fills the inputs, fully for an
 * "EDIT_" operation and partly for an "ADD_" one. Helper buttons work out the amount and the stock
 * left after the sale, scan a member code with an external scanner, and take a receipt photo with
 * clzp_MyCamera. OK runs validateInput, then submitData posts the buildFormEntity fields on a
 * worker thread. The worker reports to resultHandler on the main thread, which on success returns
 * every field to the caller through setResult. pendingAction tells onActivityResult whether the
 * photo or the scan screen returned.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

/**
 * Its state lives in fields: the intent extras and the inputs fill the posted form and the success
 * intent, and the worker thread writes result and rowIndex before it messages the handler.
 */
public class Edit_and_Add_sales_list_Activity extends Activity {
  /**
   * Loaded in onCreate from R.string.net_err and shown when the worker reports code 3.
   */
  String netErrorMessage = "";
  /**
   * Raw server reply, written by the worker thread and shown as is by the handler on code 2; it is
   * also kept across recreation through the saved-state bundle.
   */
  String result = "";
  /**
   * Last scanned member code. Being static, it is shared by every instance, and
   * onSaveInstanceState and onCreate carry it across recreation.
   */
  public static String scanCode;

  // 定义UI控件
  private Button okButton;
  private Button cancelButton;

  /**
   * Input fields bound in onCreate; their text is read both by buildFormEntity for the post and by
   * the handler's success branch for the returned intent.
   */
  private EditText priceInput;
  private EditText discountInput;
  private EditText secondDiscountInput;
  private EditText amountInput;
  private EditText couponInput;
  private EditText giftInput;
  private EditText memberCodeInput;
  private EditText remarkInput;
  private EditText countInput;
  private EditText stockInput;
  private EditText stockMinInput;
  private EditText displayInput;
  private EditText receiptCodeInput;

  /**
   * Receives what codes 1 (success), 2 (server reply not starting with "ok:") and 3 (exception)
   * from the worker thread started in submitData.
   */
  private Handler resultHandler;

  /**
   * Matches gradeLabels index by index: a spinner at position 2 shows the third label and stores
   * code "C". All three spinners use these five labels and codes.
   */
  private static String gradeCodes[] = { "A", "B", "C", "D", "E" };
  private static String gradeLabels[] = { "最佳", "较佳", "一般", "较差", "很差" }; // 评级
  /**
   * Filled from the four radio buttons, A to D; there is no radio for E, so if none is checked it
   * keeps its earlier value, "" on a fresh add.
   */
  private String grade = "";
  /**
   * The display codes start from the CL_FS, CL_WZ and CL_GD extras and are then overwritten by the
   * spinner listeners; they are sent in the post and returned on success.
   */
  private String displayMethod = "";
  private String displaySite = "";

  /**
   * Sales count the record had before editing (extra "XL"); the stock button adds it back in edit
   * mode.
   */
  private String salesCount = "";
  private String displayGrade = "";

  private String customerCode;
  private String barcode;
  private String serialNo;
  private String customerName;
  private String longitude;
  private String latitude;
  private String distance;
  private String operation;
  /**
   * Row index from extra ROWIDX; for an "ADD_" operation submitData replaces it with the text the
   * server returns after "ok:".
   */
  private String rowIndex = "";
  /**
   * Passed through unchanged to the result intent as "position".
   */
  private String listPosition = "";

  private String session = "";
  private String userName = "";

  /**
   * Sent as PIC_NAME; set only when the camera returns RESULT_OK, so it stays "" if no photo was
   * taken.
   */
  private String picName = "";

  private RadioButton gradeARadio;
  private RadioButton gradeBRadio;
  private RadioButton gradeCRadio;
  private RadioButton gradeDRadio;
  private Spinner spinnerMethod;
  private Spinner spinnerSite;
  private Spinner spinnerGrade;
  private Button priceClearButton;
  private Button stockButton;
  private Button amountButton;
  private Button photoButton;
  /**
   * Value of extra LXJL, sent unchanged as form field LXJL.
   */
  private String contactRecord = "";
  /**
   * Built before the camera starts as "P_" + userName + "_" + receipt code + ".jpg"; user "u1"
   * with receipt "12345" gives "P_u1_12345.jpg".
   */
  private String picFileName;

  int picState;
  /**
   * 2 while the photo screen is open, otherwise 1, which marks a scan; reset to 1 after every
   * result.
   */
  int pendingAction = 1;

  /**
   * requestCode is not checked here; pendingAction alone decides whether the result came from the
   * camera or the scanner.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (resultCode == RESULT_OK) {

      // After a successful photo the file name is adopted and the receipt code is locked, so the
      // code can no longer drift from the name the photo was saved under.
      if (pendingAction == 2) {
        picName = picFileName;
        receiptCodeInput.setEnabled(false);

      } else {
        // The scanner returns its text in the "SCAN_RESULT" extra; it fills the member code field
        // and the static scanCode.
        String contents = data.getStringExtra("SCAN_RESULT");
        data.getStringExtra("SCAN_RESULT_FORMAT");
        // Handle successful scan
        scanCode = contents;
        memberCodeInput.setText(scanCode);
      }
    } else if (resultCode == RESULT_CANCELED) {
      // A cancelled photo drops the planned file name, so picName keeps its earlier value.
      if (pendingAction == 2) {
        // 拍照取消了
        picFileName = "";
      } else {
        // Handle cancel
        showTitledAlert(R.string.result_failed, "未成功扫描条码");
      }
    }
    // Reset after every result, so the next result counts as a scan unless the photo button sets 2
    // again.
    pendingAction = 1;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Order matters: the window feature has to be requested before setContentView, and the handler
    // and listeners must exist before the prefill and state restore at the end.
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.edit_and_add_sales_list_activity);
    // config is shared state elsewhere in the app; the activity records its own file name in
    // config.err_program.
    config.err_program = "Edit_and_Add_sales_list_Activity.java";
    SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",
        Context.MODE_MULTI_PROCESS);

    // User name and session come from the SETTING_PREF preferences; the session is sent as form
    // field Msession.
    userName = settings.getString("user_name", "");
    session = settings.getString("Msession", "");

    // The shared Camera_pic_name key is cleared at start, at each photo launch and in onDestroy,
    // so a value left from an earlier screen is not reused.
    SharedPreferences settings1 = config.context.getSharedPreferences("Camera_pic_name",
        Context.MODE_MULTI_PROCESS);
    SharedPreferences.Editor editor1 = settings1.edit();
    editor1.putString("Camera_pic_name", "").commit();

    // The extras hold the record's identity (CZ, kh_code, tm_code, XH, ROWIDX) and the visit
    // position and distance. CZ must start with "EDIT_" or "ADD_" for the prefill below to run.
    contactRecord = getIntent().getStringExtra("LXJL");

    operation = getIntent().getStringExtra("CZ");
    customerCode = getIntent().getStringExtra("kh_code");
    barcode = getIntent().getStringExtra("tm_code");
    serialNo = getIntent().getStringExtra("XH");
    customerName = this.getIntent().getStringExtra("kh_name");
    // These three extras are read and their values discarded.
    getIntent().getStringExtra("sp_name");
    longitude = getIntent().getStringExtra("lo");
    latitude = getIntent().getStringExtra("la");
    getIntent().getStringExtra("kh_lo");
    getIntent().getStringExtra("kh_la");
    distance = getIntent().getStringExtra("jl_kh");
    salesCount = getIntent().getStringExtra("XL");
    rowIndex = getIntent().getStringExtra("ROWIDX");
    listPosition = getIntent().getStringExtra("position");

    displayMethod = getIntent().getStringExtra("CL_FS");
    displaySite = getIntent().getStringExtra("CL_WZ");
    displayGrade = getIntent().getStringExtra("CL_GD");

    // Title joins serial number, customer name and distance in metres, for example
    // "3记录-Shop-距离:120m".
    setTitle(serialNo + "记录-" + customerName + "-距离:" + distance + "m");
    // 加载错误标识
    netErrorMessage = getString(R.string.net_err).toString();

    // Created with no looper argument while on the main thread, so handleMessage runs on the UI
    // thread, where the worker thread cannot touch views directly.
    resultHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {

        // Re-enabled whatever the outcome, undoing the disable done in the OK listener, so a
        // failed post can be retried.
        okButton.setEnabled(true);
        switch (msg.what) {
        case 1:
          // 1.正确完成
          Toast.makeText(getApplicationContext(), "正确完成", Toast.LENGTH_LONG).show();
          // The returned intent uses the same keys as the posted form, so the caller gets exactly
          // what was sent; KH_NAME carries the customer code.
          Intent resultIntent = new Intent();
          resultIntent.putExtra("CZ", operation);
          resultIntent.putExtra("ROWIDX", rowIndex);
          resultIntent.putExtra("KH_NAME", customerCode);
          resultIntent.putExtra("CPTM_CODE", barcode);
          resultIntent.putExtra("WZJL", distance);
          resultIntent.putExtra("COUNT", countInput.getText().toString());
          resultIntent.putExtra("DANJIA", priceInput.getText().toString());
          resultIntent.putExtra("ZK", discountInput.getText().toString());
          resultIntent.putExtra("ZSZ", secondDiscountInput.getText().toString());
          resultIntent.putExtra("YOUH", couponInput.getText().toString());
          // The grade is worked out again from the radios in case buildFormEntity has not run on
          // this path.
          if (gradeARadio.isChecked()) {
            grade = "A";
          } else if (gradeBRadio.isChecked()) {
            grade = "B";
          } else if (gradeCRadio.isChecked()) {
            grade = "C";
          } else if (gradeDRadio.isChecked()) {
            grade = "D";
          }
          resultIntent.putExtra("SHEQ", grade);
          resultIntent.putExtra("JINE", amountInput.getText().toString());
          resultIntent.putExtra("ZP", giftInput.getText().toString());
          resultIntent.putExtra("HY_CODE", memberCodeInput.getText().toString());
          resultIntent.putExtra("BZ", remarkInput.getText().toString());
          resultIntent.putExtra("KC_COUNT", stockInput.getText().toString());
          resultIntent.putExtra("CL_COUNT", displayInput.getText().toString());
          resultIntent.putExtra("KC_MIN", stockMinInput.getText().toString());

          resultIntent.putExtra("CL_GD", displayGrade);
          resultIntent.putExtra("CL_WZ", displaySite);
          resultIntent.putExtra("CL_FS", displayMethod);

          resultIntent.putExtra("position", listPosition);

          // RESULT_OK plus finish hands the record back to the caller; the progress spinner is
          // still hidden after the switch.
          setResult(RESULT_OK, resultIntent);
          finish();

          break;

        case 2:
          // 2.提示服务器返回的内容
          try {
            // Shows whatever the server returned when it did not start with "ok:".
            showAlert(result);
          } catch (Exception ex) {
          }

          break;
        case 3:
          // 3.提示：网络错误，无法完成.
          try {
            showAlert(netErrorMessage);

          } catch (Exception ex) {
          }

          break;
        default:
        }
        // 进度条为不确定的循环，圆形的进度
        setProgressBarIndeterminateVisibility(false);
      }

    };

    // 查找控件
    // 1.定义控件
    countInput = (EditText) findViewById(R.id.xl);
    priceInput = (EditText) findViewById(R.id.dj);
    discountInput = (EditText) findViewById(R.id.zk);
    secondDiscountInput = (EditText) findViewById(R.id.zsz);
    amountInput = (EditText) findViewById(R.id.je);
    couponInput = (EditText) findViewById(R.id.youh);
    giftInput = (EditText) findViewById(R.id.zp);
    memberCodeInput = (EditText) findViewById(R.id.hy);
    remarkInput = (EditText) findViewById(R.id.bz);
    stockInput = (EditText) findViewById(R.id.kc);
    stockMinInput = (EditText) findViewById(R.id.kc_min);
    displayInput = (EditText) findViewById(R.id.cl);

    gradeARadio = (RadioButton) findViewById(R.id.radioA);
    gradeBRadio = (RadioButton) findViewById(R.id.radioB);
    gradeCRadio = (RadioButton) findViewById(R.id.radioC);
    gradeDRadio = (RadioButton) findViewById(R.id.radioD);

    receiptCodeInput = (EditText) findViewById(R.id.pj_code);

    // Only warns: any text outside 0–100, including an empty field (the parse throws), raises a
    // toast on every edit, but entry is never blocked. The real check is in validateInput.
    discountInput.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        int i = 0;
        try {
          i = Integer.parseInt(discountInput.getText().toString());
          if (i < 0 | i > 100) {
            Toast.makeText(getApplicationContext(), "必须0-100", Toast.LENGTH_LONG).show();
          }
        } catch (Exception ex) {
          Toast.makeText(getApplicationContext(), "必须0-100", Toast.LENGTH_LONG).show();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    // Same warning-only check as the discount field, for the second discount.
    secondDiscountInput.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        int i = 0;
        try {
          i = Integer.parseInt(secondDiscountInput.getText().toString());
          if (i < 0 | i > 100) {
            Toast.makeText(getApplicationContext(), "必须0-100", Toast.LENGTH_LONG).show();
          }
        } catch (Exception ex) {
          Toast.makeText(getApplicationContext(), "必须0-100", Toast.LENGTH_LONG).show();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    // The coupon accepts decimals and warns on negatives or text that does not parse; blocking is
    // left to validateInput.
    couponInput.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        double i = 0;
        try {
          i = Double.valueOf(Double.parseDouble(couponInput.getText().toString()));
          if (i < 0) {
            Toast.makeText(getApplicationContext(), "必须>=0", Toast.LENGTH_LONG).show();
          }
        } catch (Exception ex) {
          Toast.makeText(getApplicationContext(), "必须>=0", Toast.LENGTH_LONG).show();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    ((ImageButton) findViewById(R.id.system_back_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });

    // Works out the stock left after this sale from the previous stock in extra KC_COUNT and
    // writes it to the stock field.
    stockButton = (Button) findViewById(R.id.btnKC);
    stockButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // 显示库存，并扣减
        int stockNum = 0;// 上次库存
        int saleNum = 0;// 今次销量
        try {
          // A missing or non-numeric KC_COUNT is taken as a first report: the user is told to type
          // the stock by hand, and nothing is computed.
          stockNum = Integer
              .parseInt(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra(
                  "KC_COUNT"));
        } catch (Exception ex) {
          try {
            // 首次上报
            showAlert("首次上报，请手动设置库存数为本次销售后的库存数量。" + "以后每增减库存，请手动设置为当前的准确库存。");
          } catch (Exception exx) {
          }
          return;
        }

        try {
          saleNum = Integer.parseInt(countInput.getText().toString());
          int newStockNum = 0;// 本次销售后的库存
          try {
            // Add: 50 in stock with 8 sold gives 42. Edit: the old sale is added back, so 50 in
            // stock, old XL 10 and new count 8 give 50 + (10 - 8) = 52.
            if (operation.startsWith("EDIT_")) {
              // 修改情况：加回原销量
              newStockNum = stockNum + (Integer.parseInt(salesCount) - saleNum);
            } else {
              newStockNum = stockNum - saleNum;
            }

            // Below zero raises a stock-check alert; otherwise the result is compared with the
            // warning stock typed in the stock-minimum field.
            if (newStockNum < 0) {
              try {
                showAlert("库存<0，请及时盘库，调整库存数。");
              } catch (Exception ex) {
              }
            } else if (newStockNum < Integer.parseInt(stockMinInput.getText().toString())) {
              try {
                showAlert("库存告警 ：当前库存已 < 预警库存" + stockMinInput.getText().toString() + "，预警库存"
                    + "可手动设置。");
              } catch (Exception ex) {
              }
            }
          } catch (Exception ex) {
            try {
              // 预警库存未设置
              showAlert("首次上报，请手动设置：预警库存数。以后当库存数少于该值时，自动预警。");
            } catch (Exception exx) {
            }
          }
          // Written as text, not as a hint, so validateInput's stock check passes once this has
          // run.
          stockInput.setText(newStockNum + "");

        } catch (Exception ex) {
          try {
            showAlert("检查销量是否正确。");
          } catch (Exception exx) {
          }
        }

      }
    });

    // Only empties the price field.
    priceClearButton = (Button) findViewById(R.id.btnDJ);
    priceClearButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // 清空单价
        priceInput.setText("");
      }
    });

    // Works out amount = price × count × discount × second discount ÷ 10000 − coupon, then rounds
    // by the checked radio button.
    amountButton = (Button) findViewById(R.id.btnJE);
    amountButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        double amount = 0.0;
        // Cleared first, so a failed calculation leaves the field empty and validateInput then
        // asks for the amount to be worked out.
        amountInput.setText("");
        // 折扣
        int discount;
        // 折外折
        int discountSecond;
        // 优惠
        double privilege;

        // Each operand is checked in turn; the first bad one shows a toast and stops the
        // calculation.
        try {
          discount = Integer.parseInt(discountInput.getText().toString());
          if (discount < 0 | discount > 100) {
            Toast.makeText(getApplicationContext(), "折扣必须0-100", Toast.LENGTH_LONG).show();
            return;
          }
        } catch (Exception ex) {
          Toast.makeText(getApplicationContext(), "折扣必须0-100", Toast.LENGTH_LONG).show();
          return;
        }

        try {
          discountSecond = Integer.parseInt(secondDiscountInput.getText().toString());
          if (discountSecond < 0 | discountSecond > 100) {
            Toast.makeText(getApplicationContext(), "折上折必须0-100", Toast.LENGTH_LONG).show();
            return;
          }
        } catch (Exception ex) {
          Toast.makeText(getApplicationContext(), "折上折必须0-100", Toast.LENGTH_LONG).show();
          return;
        }

        try {
          privilege = Double.valueOf(Double.parseDouble(couponInput.getText().toString()));
          if (privilege < 0) {
            Toast.makeText(getApplicationContext(), "优惠必须>=0", Toast.LENGTH_LONG).show();
            return;
          }
        } catch (Exception ex) {
          Toast.makeText(getApplicationContext(), "优惠必须>=0", Toast.LENGTH_LONG).show();
          return;
        }

        try {
          // Parsing the count as an int makes a decimal count such as "2.5" fall to the catch,
          // even though BigDecimal below would accept it.
          amount = Integer.parseInt(countInput.getText().toString());
          // 金额=单价*数量*折扣*折上折/10000-优惠
          BigDecimal b1 = new BigDecimal(priceInput.getText().toString());
          BigDecimal b2 = new BigDecimal(countInput.getText().toString());
          BigDecimal b3 = new BigDecimal(discountInput.getText().toString());
          BigDecimal b4 = new BigDecimal(secondDiscountInput.getText().toString());
          // 10的负4次方
          BigDecimal b5 = new BigDecimal("0.0001");
          // BigDecimal keeps the product exact. Price 12.5, count 4, discount 90 and second
          // discount 100 give 450000 × 0.0001 = 45.0.
          amount = b1.multiply(b2).multiply(b3).multiply(b4).multiply(b5).doubleValue();
          // 优惠，相减就OK
          b1 = new BigDecimal(Double.toString(amount));
          b2 = new BigDecimal(couponInput.getText().toString());
          amount = b1.subtract(b2).doubleValue();

          // Rounding of 1234.567: A gives 1234.57, B gives 1234, C gives 1230, D gives 1200; with
          // no radio checked it is left as is. Math.floor goes down, so B turns -3.5 into -4.
          if (gradeARadio.isChecked()) {
            amount = Math.round(amount * 100) / 100.0d;
          } else if (gradeBRadio.isChecked()) {
            // 舍去小数
            amount = Math.floor(amount);
          } else if (gradeCRadio.isChecked()) {
            // 舍去个位
            amount = Math.floor(amount / 10) * 10;
          } else if (gradeDRadio.isChecked()) {
            // 舍去十位
            amount = Math.floor(amount / 100) * 100;
          }
          amountInput.setText(amount + "");
          // A negative amount is still written, and validateInput accepts it; this alert is the
          // only signal.
          if (amount < 0) {
            try {
              showAlert("金额<0");
            } catch (Exception ex) {
            }
          }
        } catch (Exception ex) {
          try {
            showAlert("请检查销量、单价、折扣值、优惠，均不能为空，必须是数字。");
          } catch (Exception exx) {
          }
        }
      }
    });

    photoButton = (Button) findViewById(R.id.btnPJPIC);
    photoButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // All three of camera, read-storage and write-storage must be granted; otherwise they are
        // requested together with code 1, and onRequestPermissionsResult asks the user to tap
        // again.
        if ((androidx.core.content.ContextCompat.checkSelfPermission(Edit_and_Add_sales_list_Activity.this,
            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            && (androidx.core.content.ContextCompat.checkSelfPermission(Edit_and_Add_sales_list_Activity.this,
            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            && (androidx.core.content.ContextCompat.checkSelfPermission(Edit_and_Add_sales_list_Activity.this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            ) {

          String recCode = receiptCodeInput.getText().toString();
          // The receipt code becomes part of the photo file name and is locked after the photo, so
          // at least five characters are required first.
          if (recCode.length() < 5) {
            Toast.makeText(getApplicationContext(), "先输入票据号,拍照后不能修改",
                Toast.LENGTH_LONG).show();
            return;
          }
          // Set before the camera starts so onActivityResult treats the coming result as the
          // photo.
          pendingAction = 2;

          config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
          SharedPreferences picSettings = config.context.getSharedPreferences(
              "Camera_pic_name", Context.MODE_MULTI_PROCESS);
          picSettings.edit().putString("Camera_pic_name", "").commit();
          picState = 1;
          // File name is taken from the receipt code at this moment; picName copies it only if the
          // camera returns OK.
          picFileName = "P_" + userName + "_" + recCode + ".jpg";

          Intent intent = new Intent();
          intent.setClass(Edit_and_Add_sales_list_Activity.this, clzp_MyCamera.class);
          intent.putExtra("CZ", "QD_PIC");
          intent.putExtra("kh_code", customerCode);
          intent.putExtra("user_name", userName);
          intent.putExtra("la", latitude);
          intent.putExtra("lo", longitude);
          intent.putExtra("jl_kh", distance);
          intent.putExtra("RESIZE_BMP_h", "480");// 480标准
          intent.putExtra("PIC_FILE_XH", "1");// 图片序号
          intent.putExtra("PIC_FILE_NAME", picFileName);// 图片文件名
          // Started with request code 3; extras pass the customer, user, position, a 480 resize
          // height, picture number 1 and the planned file name.
          startActivityForResult(intent, 3);

        } else {
          androidx.core.app.ActivityCompat.requestPermissions(
                            Edit_and_Add_sales_list_Activity.this,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

      }
    });

    okButton = (Button) findViewById(R.id.btnOk);
    okButton.setOnClickListener(new View.OnClickListener() {
      // Validation runs first; the button is disabled until the handler re-enables it, so one tap
      // sends one post.
      public void onClick(View v) {
        // 1.数据校验
        if (validateInput()) {
          // 发送之前，设置为不可用，防止重复点击
          okButton.setEnabled(false);
          submitData();
        }
      }
    });

    cancelButton = (Button) findViewById(R.id.btnCancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      // Returns RESULT_CANCELED with no data.
      public void onClick(View v) {
        // 返回一个状态码
        setResult(RESULT_CANCELED, null);
        finish();
      }
    });

    // All three display spinners list the same five labels; the chosen position is turned into its
    // gradeCodes letter in the listener.
    spinnerMethod = (Spinner) findViewById(R.id.clfs);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, gradeLabels);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // 设置下拉列表的样式
    spinnerMethod.setAdapter(adapter);
    spinnerMethod.setSelection(0); // 默认选中第1个
    spinnerMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        displayMethod = gradeCodes[position];
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    spinnerSite = (Spinner) findViewById(R.id.clwz);
    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, gradeLabels);
    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerSite.setAdapter(adapter1);
    spinnerSite.setSelection(0); // 默认选中第1个

    spinnerSite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        displaySite = gradeCodes[position];
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // 评级
    spinnerGrade = (Spinner) findViewById(R.id.clgd);
    ArrayAdapter<String> gradeAdapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, gradeLabels);
    gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerGrade.setAdapter(gradeAdapter);
    spinnerGrade.setSelection(0); // 默认选中第1个

    spinnerGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        displayGrade = gradeCodes[position];
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // Edit mode fills every input from the extras, keyed by the same names the form posts.
    if (operation.startsWith("EDIT_")) {
      okButton.setText("确定修改");
      countInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("XL"));
      priceInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra(
          "DANJIA"));

      discountInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("ZK"));
      secondDiscountInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra(
          "ZSZ"));

      couponInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("YOUH"));

      // SHEQ picks the matching radio; a value outside A–D checks none of them.
      grade = Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("SHEQ");
      if (grade.equals("A")) {
        gradeARadio.setChecked(true);
      }
      if (grade.equals("B")) {
        gradeBRadio.setChecked(true);
      }
      if (grade.equals("C")) {
        gradeCRadio.setChecked(true);
      }
      if (grade.equals("D")) {
        gradeDRadio.setChecked(true);
      }

      amountInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("JINE"));
      giftInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("ZP"));
      memberCodeInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra(
          "HY_CODE"));
      remarkInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("BZ"));
      // The old stock goes in as a hint, not as text, so the stock field stays empty until the
      // stock button runs or a value is typed, and validateInput holds back submission until then.
      stockInput.setHint(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra(
          "KC_COUNT"));
      displayInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra(
          "CL_COUNT"));
      stockMinInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra(
          "KC_MIN"));

      // Moves each spinner to the position of its incoming code; a code outside A–E leaves it on
      // the first entry.
      for (int j = 0; j < gradeCodes.length; j++) {
        if (displayMethod.equals(gradeCodes[j])) {
          spinnerMethod.setSelection(j);
        }
        if (displayGrade.equals(gradeCodes[j])) {
          spinnerGrade.setSelection(j);
        }
        if (displaySite.equals(gradeCodes[j])) {
          spinnerSite.setSelection(j);
        }
      }

    } else if (operation.startsWith("ADD_")) {
      okButton.setText("增加");
      stockMinInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra(
          "KC_MIN"));
      priceInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra(
          "DANJIA"));
      String dis=Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("ZK");
      // A missing discount extra is treated as empty, and an empty one leaves the field's existing
      // text in place.
      if (dis==null){dis="";}
      if (dis.length()>0) {
        discountInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("ZK"));
      }
      dis=Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("ZSZ");
      if (dis==null){dis="";}
      if (dis.length()>0) {
        secondDiscountInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("ZSZ"));
      }
      giftInput.setText(Edit_and_Add_sales_list_Activity.this.getIntent().getStringExtra("ZP"));
      stockInput.setHint(Edit_and_Add_sales_list_Activity.this.getIntent()
          .getStringExtra("KC_COUNT"));

      for (int j = 0; j < gradeCodes.length; j++) {
        if (displayMethod.equals(gradeCodes[j])) {
          spinnerMethod.setSelection(j);
        }
        if (displayGrade.equals(gradeCodes[j])) {
          spinnerGrade.setSelection(j);
        }
        if (displaySite.equals(gradeCodes[j])) {
          spinnerSite.setSelection(j);
        }
      }

    }

    // Starts a member-code scan; see memberPickListener.
    View memberButton = this.findViewById(R.id.btnHY);
    memberButton.setOnClickListener(memberPickListener);

    // 帮助
    ((ImageButton) findViewById(R.id.system_help_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // 帮助的内容
            LayoutInflater inflater = LayoutInflater.from(Edit_and_Add_sales_list_Activity.this);
            View infoView = inflater.inflate(R.layout.help_dialog_msg, null);

            TextView t1 = (TextView) infoView.findViewById(R.id.sys_help_msg1);
            t1.setText("       本功能上报终端销售数据：\n" + "       ●填写销售数量；\n" + "       ●填写销售单价；\n"
                + "       ●填写折扣数据；\n" + "       ●点击“计算金额”（也可手动填写）；\n"
                + "       ●点击“计算库存”，库存是依据上次库存量计算的，如果不准，应核实库存填写准确数值，注意该值是本次销售以后的库存量；\n"
                + "       ●修改警界库存、陈列数量等参数；\n" + "       ●点击“增加”或“确定修改”提交数据。");
            TextView t2 = (TextView) infoView.findViewById(R.id.sys_help_msg2);
            t2.setText("       操作提示：\n"
                + "       ●价格、折扣、告警库存、陈列参数等会保留，直到下次修改，修改之前，提交数据将一直使用这个值；\n"
                + "       ●金额为本次销售的实际金额，如计算后数值不符（比如每天只报一次，多个产品但销售价格不同），请手工填写金额。");
            AlertDialog dialog = new AlertDialog.Builder(Edit_and_Add_sales_list_Activity.this)
                .setTitle("帮助信息").setView(infoView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                }).create();
            dialog.show();
          }
        });

    // Restored after the prefill, so saved values override the extras; pendingAction is restored
    // so a photo result arriving after recreation is still handled as a photo.
    if (savedInstanceState != null) {
      picFileName = savedInstanceState.getString("pic_file_name");
      picName = savedInstanceState.getString("pic_name");
      latitude = savedInstanceState.getString("la");
      longitude = savedInstanceState.getString("lo");
      customerCode = savedInstanceState.getString("kh_code");
      session = savedInstanceState.getString("Msession");
      result = savedInstanceState.getString("result");
      pendingAction = savedInstanceState.getInt("pending_action", 1);
      String contents = savedInstanceState.getString("contents");
      // A saved scan result is written back into the member field over the prefilled code.
      if (contents != null) {
        scanCode = contents;
        memberCodeInput.setText(scanCode);
      }
    }

  }

  /**
   * Clears the shared Camera_pic_name key so the next screen does not find this activity's value.
   */
  @Override
  protected void onDestroy() {
    // 清空.
    config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
    SharedPreferences picSettings = config.context.getSharedPreferences("Camera_pic_name",
        Context.MODE_MULTI_PROCESS);
    picSettings.edit().putString("Camera_pic_name", "").commit();
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] requestPermission, int[] grantResults) {
    // The loop stops at the first permission not granted, so i reaches the array length only if
    // all were granted; an empty result array also counts as all granted.
    int i = 0;
    for (; i < grantResults.length; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
        continue;
      }
      break;
    }
    if (i >= grantResults.length) {
      showAlert("已授权，重新点击操作");
    } else {
      showAlert("拒绝权限:无法完成功能");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  // Save UI state changes to the savedInstanceState.
  // This bundle will be passed to onCreate if the process is
  // killed and restarted.
  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    savedInstanceState.putString("user_name", userName);
    savedInstanceState.putString("lo", longitude);
    savedInstanceState.putString("la", latitude);
    savedInstanceState.putString("kh_code", customerCode);
    savedInstanceState.putString("Msession", session);
    savedInstanceState.putString("result", result);
    savedInstanceState.putString("contents", scanCode);
    savedInstanceState.putString("pic_name", picName);
    savedInstanceState.putString("pic_file_name", picFileName);
    // Saves pendingAction so onActivityResult can tell a camera result from a scan after the
    // process is restarted.
    savedInstanceState.putInt("pending_action", pendingAction);

  }

  /**
   * Empties the member field, then either opens the scanner-download screen or starts the external
   * scan intent with request code 0.
   */
  public final View.OnClickListener memberPickListener = new View.OnClickListener() {
    public void onClick(View v) {
      memberCodeInput.setText("");
      // Any exception on launch, such as no activity answering the scan action, also leads to the
      // download screen.
      try {// 包一层try防闪退
        // avoid break if scanner missing
        if (Edit_and_Add_sales_list_Activity.this.isScannerMissing()) {
          Intent intent = new Intent();
          intent.setClass(Edit_and_Add_sales_list_Activity.this,
                            DOWNLOAD_TMSM_Program_Activity.class);
          startActivity(intent);
        } else {
          Intent intent = new Intent("com.google.zxing.client.android.SCAN");
          startActivityForResult(intent, 0);
        }
      } catch (Exception ex) {
        Intent intent = new Intent();
        intent.setClass(Edit_and_Add_sales_list_Activity.this, DOWNLOAD_TMSM_Program_Activity.class);
        startActivity(intent);

      }
    }

  };

  /**
   * Returns false only when an installed package has the expected scanner package name and one of
   * the two expected labels; any other case counts as missing.
   */
  private boolean isScannerMissing() {
    PackageManager pm = getPackageManager();
    List<PackageInfo> packages = pm.getInstalledPackages(0);

    for (int i = 0; i < packages.size(); i++) {
      PackageInfo packageInfo = packages.get(i);
      String appName = pm.getApplicationLabel(packageInfo.applicationInfo)
          .toString();
      String packageName = packageInfo.packageName;
      // Both the label and the package name must match; a package with that name under another
      // label is treated as missing.
      if ((appName.equals("条码扫描器") | appName.equals("掌中宝.条码扫描器"))
          & packageName.equals("com.google.zxing.client.android")) {
        return false;
      }

    }
    return true;
  }

  // 构造Entity
  private UrlEncodedFormEntity buildFormEntity() {

    // 构造Entity
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // Field order and keys mirror the result intent; the server tells add from edit by the CZ
    // prefix and finds the record by ROWIDX.
    params.add(new BasicNameValuePair("lo", longitude));
    params.add(new BasicNameValuePair("la", latitude));
    params.add(new BasicNameValuePair("CZ", operation));// ADD_/EDIT_
    params.add(new BasicNameValuePair("KH_NAME", customerCode));
    params.add(new BasicNameValuePair("CPTM_CODE", barcode));
    params.add(new BasicNameValuePair("WZJL", distance));// 位置距离
    params.add(new BasicNameValuePair("ROWIDX", rowIndex));// 记录号
    params.add(new BasicNameValuePair("COUNT", countInput.getText().toString()));// 数量
    params.add(new BasicNameValuePair("DANJIA", priceInput.getText().toString()));
    params.add(new BasicNameValuePair("ZK", discountInput.getText().toString()));// 折扣
    params.add(new BasicNameValuePair("ZSZ", secondDiscountInput.getText().toString()));// 折上折
    params.add(new BasicNameValuePair("YOUH", couponInput.getText().toString()));// 优惠
    params.add(new BasicNameValuePair("LXJL", contactRecord));

    // The grade is worked out from the radios again just before sending, so the posted SHEQ
    // matches what is on screen.
    if (gradeARadio.isChecked()) {
      grade = "A";
    } else if (gradeBRadio.isChecked()) {
      grade = "B";
    } else if (gradeCRadio.isChecked()) {
      grade = "C";
    } else if (gradeDRadio.isChecked()) {
      grade = "D";
    }

    params.add(new BasicNameValuePair("SHEQ", grade));
    params.add(new BasicNameValuePair("JINE", amountInput.getText().toString()));// 金额
    // Newlines are stripped from gift, member code and remark; the other inputs are sent as typed.
    params.add(new BasicNameValuePair("ZP", giftInput.getText().toString().replaceAll("\n", "")));
    params.add(new BasicNameValuePair("HY_CODE", memberCodeInput.getText().toString()
        .replaceAll("\n", "")));
    params.add(new BasicNameValuePair("BZ", remarkInput.getText().toString().replaceAll("\n", "")));
    params.add(new BasicNameValuePair("KC_COUNT", stockInput.getText().toString()));
    params.add(new BasicNameValuePair("CL_COUNT", displayInput.getText().toString()));// 陈列
    params.add(new BasicNameValuePair("KC_MIN", stockMinInput.getText().toString()));
    params.add(new BasicNameValuePair("CL_GD", displayGrade));
    params.add(new BasicNameValuePair("CL_WZ", displaySite));
    params.add(new BasicNameValuePair("CL_FS", displayMethod));

    // Receipt code and picture name are sent together; PIC_NAME is "" when no photo came back.
    params.add(new BasicNameValuePair("PJ_CODE", receiptCodeInput.getText().toString()));// 票据号
    params.add(new BasicNameValuePair("PIC_NAME", picName));
    params.add(new BasicNameValuePair("Msession", session));// session

    UrlEncodedFormEntity entity;
    entity = null;
    // The entity is encoded as UTF-8 so the Chinese text survives; null is returned only if that
    // encoding is refused.
    try {
      entity = new UrlEncodedFormEntity(params, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // 编码不支持时返回null
    }

    return entity;
  }

  /**
   * Shows the progress indicator and posts the form on a new thread; the outcome reaches the UI
   * only through resultHandler.
   */
  private void submitData() {
    // 圆形的进度
    setProgressBarIndeterminateVisibility(true);

    // 在子线程中通讯
    new Thread() {
      public void run() {
        // The session is read from preferences here and discarded; the posted session is the
        // session field, set in onCreate or restored from saved state.
        config.context.getSharedPreferences("SETTING_PREF",
            Context.MODE_MULTI_PROCESS).getString("Msession", "");

        HttpPost request = HttpUtil.getHttpPost("http://" + config.ZDT_SERVER
            + "/zdt/zzb_daibanshiyi.jsp");

        request.setEntity(buildFormEntity());

        Message m = new Message();
        try {
          result = HttpUtil.queryStringForPost(request);
          // Success is any reply starting with "ok:"; a null or different reply becomes code 2 and
          // is shown to the user.
          if (result != null && result.startsWith("ok:")) {
            if (operation.startsWith("ADD_")) {
              // For an add, the text after the first colon is the new row index: "ok:157" gives
              // "157", which the handler then returns as ROWIDX.
              rowIndex = result.substring(result.indexOf(":") + 1);
            }
            m.what = 1;
          } else {
            m.what = 2;
          }
        } catch (Exception e) {
          // Any exception during the post, network or otherwise, becomes code 3 and shows
          // netErrorMessage.
          m.what = 3;
        }
        resultHandler.sendMessage(m);
      }
    }.start();
  }

  // check input has error or not
  private boolean validateInput() {
    // 销量检查
    try {
      // Checks run in a fixed order and stop at the first failure, which shows its own toast and
      // returns false. The sales count must parse as an int; zero and negatives pass.
      Integer.parseInt(countInput.getText().toString());
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), "销量，必须为整数", Toast.LENGTH_LONG).show();
      return false;
    }

    // 单价检查
    try {
      // Price must parse as a decimal and not be negative.
      double priceValue = Double.parseDouble(priceInput.getText().toString());
      priceValue = Double.valueOf(priceValue);
      if (priceValue < 0) {
        Toast.makeText(getApplicationContext(), "单价不能小于0", Toast.LENGTH_LONG).show();
        return false;
      }
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), "单价为不小于0的数字", Toast.LENGTH_LONG).show();
      return false;
    }

    // 折扣检查
    try {
      // Both discounts must be whole numbers from 0 to 100; "90.5" fails the parse.
      int countDiscount = Integer.parseInt(discountInput.getText().toString());
      if (countDiscount < 0 | countDiscount > 100) {
        Toast.makeText(getApplicationContext(), "折扣必须是0-100的数字", Toast.LENGTH_LONG).show();
        return false;
      }
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), "折扣必须是0-100的数字", Toast.LENGTH_LONG)
          .show();
      return false;
    }

    // 折上折检查
    try {
      int countDiscount = Integer.parseInt(secondDiscountInput.getText().toString());
      if (countDiscount < 0 | countDiscount > 100) {
        Toast.makeText(getApplicationContext(), "折上折必须是0-100的数字", Toast.LENGTH_LONG)
            .show();
        return false;
      }
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), "折上折必须是0-100的数字", Toast.LENGTH_LONG)
          .show();
      return false;
    }

    // 优惠
    try {
      // Coupon may be a decimal but not below zero.
      double coupon = Double.valueOf(Double
          .parseDouble(couponInput.getText().toString()));
      if (coupon < 0) {
        Toast.makeText(getApplicationContext(), "优惠值必须为不小于0的数字", Toast.LENGTH_LONG)
            .show();
        return false;
      }
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), "优惠值必须为不小于0的数字", Toast.LENGTH_LONG)
          .show();
      return false;
    }

    // 警界库存
    try {
      // Warning stock and display count must be whole numbers not below zero.
      int i = Integer.parseInt(stockMinInput.getText().toString());
      if (i < 0) {
        Toast.makeText(getApplicationContext(), "预警库存必须为不小于0的整数", Toast.LENGTH_LONG)
            .show();
        return false;
      }
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), "预警库存必须为不小于0的整数", Toast.LENGTH_LONG)
          .show();
      return false;
    }

    // 陈列
    try {
      int i = Integer.parseInt(displayInput.getText().toString());
      if (i < 0) {
        Toast.makeText(getApplicationContext(), "陈列数量必须为不小于0的整数", Toast.LENGTH_LONG)
            .show();
        return false;
      }
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), "陈列数量必须为不小于0的整数", Toast.LENGTH_LONG)
          .show();
      return false;
    }

    // 金额
    try {
      // The amount only has to parse; a negative value passes, and an empty field (left by a
      // failed calculation) is rejected.
      Double.parseDouble(amountInput.getText().toString());
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), "请计算金额", Toast.LENGTH_LONG).show();
      return false;
    }

    // 库存
    try {
      // The stock only has to parse as an int; negative stock passes, but the empty field left by
      // the edit and add prefill fails.
      Integer.parseInt(stockInput.getText().toString());
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), "请计算库存，将库存修改成实际值", Toast.LENGTH_LONG)
          .show();
      return false;
    }

    return true;
  }

  /**
   * Dialog with a title resource and a plain "OK" button; used only when a scan is cancelled.
   */
  private void showTitledAlert(int titleId, String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(titleId);
    builder.setMessage(message);
    builder.setPositiveButton("OK", null);
    builder.show();
  }

  /**
   * Modal message with one confirm button; setCancelable(false) means back cannot dismiss it, only
   * the button can.
   */
  private void showAlert(String message) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setMessage(message).setCancelable(false)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }
}
