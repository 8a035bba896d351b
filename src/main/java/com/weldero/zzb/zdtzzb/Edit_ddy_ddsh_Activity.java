/*
 * Lets the user confirm a quantity, gift quantity and unit price for one line passed in through
 * the launching Intent, then hands the edited values back to the caller as an activity result.
 * onCreate reads the line's original values from Intent extras, shows them in a summary line and
 * preloads the editable fields. Two identical text watchers keep the read-only amount field equal
 * to quantity times price whenever either input changes. The OK button runs validateInput before
 * returnResult, so RESULT_OK is only set after every check passes, while Cancel returns
 * RESULT_CANCELED.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

public class Edit_ddy_ddsh_Activity extends Activity {

    private EditText ddyGiftQtyEdit, ddyPriceEdit, orderQtyEdit, orderAmountEdit;
    private Button okButton, cancelButton, fillQtyButton, fillPriceButton;

    TextView msgView;
    String title = "";
    String giftQty = "";
    String orderQty = "";
    String orderPrice = "";
    String ddyPrice = "";
    String orderAmount = "";
    String ddyQty = "";
    String ddyAmount = "";
    /**
     * Kept exactly as received and echoed back in the result so the caller can match the result to
     * the row it came from.
     */
    String position = "";
    String guidePrice = "";
    String stock = "";
    String ddyGiftQty = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.edit_ddy_ddsh_activity);

        config.err_program = "Edit_ddy_ddsh_Activity.java";

        msgView = (TextView) findViewById(R.id.dd_msg);

        getIntent().getStringExtra("ROWID");
        title = getIntent().getStringExtra("TITLE");
        orderQty = getIntent().getStringExtra("DD_SL");
        giftQty = getIntent().getStringExtra("ZP_SL");
        ddyGiftQty = getIntent().getStringExtra("DDY_ZP_SL");
        stock = getIntent().getStringExtra("KC");
        guidePrice = getIntent().getStringExtra("CKJ");
        ddyPrice = getIntent().getStringExtra("DDY_DJ");
        orderPrice = getIntent().getStringExtra("DD_DJ");
        orderAmount = getIntent().getStringExtra("DD_JE");
        ddyQty = getIntent().getStringExtra("DDY_SL");
        ddyAmount = getIntent().getStringExtra("DDY_JE");
        position = getIntent().getStringExtra("position");

        // 设置标题
        setTitle(title);
        // The summary always shows the original order values, not the edited ones; a missing extra
        // appears as the text "null" because string concatenation converts a null reference that
        // way.
        msgView.setText("当前库存：" + stock + "；指导价：" + guidePrice + "；订货数量：" + orderQty + "；单价：" + orderPrice
                + "；金额：" + orderAmount + "；赠品数量：" + giftQty);

        getString(R.string.net_err).toString();

        // 订胆赠品数量
        ddyGiftQtyEdit = (EditText) findViewById(R.id.DDY_ZP_SL);
        ddyPriceEdit = (EditText) findViewById(R.id.DDY_DJ);
        // With no price extra the field shows the placeholder "****", while a price of exactly "0"
        // leaves the field empty so the user has to type a price.
        if (ddyPrice == null)
            ddyPrice = "****";
        if (!ddyPrice.equals("0"))
            ddyPriceEdit.setText(ddyPrice);
        // 订胆单价变化后也要重新计算订胆订货金额
        ddyPriceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String qty = orderQtyEdit.getText().toString();
					if (qty == null) {
						qty = "";
					}
					String price = ddyPriceEdit.getText().toString();
					if (price == null) {
						price = "";
					}
					// Either field being empty clears the amount instead of leaving a value that
					// no longer matches the inputs.
					if (qty.length() > 0 && price.length() > 0) {
						BigDecimal a1 = new BigDecimal(qty);
						BigDecimal b1 = new BigDecimal(price);
						String t = a1.multiply(b1).toString();
						orderAmountEdit.setText(t);
					} else {
						orderAmountEdit.setText("");
					}
				} catch (Exception e) {
					orderAmountEdit.setText("");
				}
			}
		});        
        
        // 订胆赠品数量
        ddyGiftQtyEdit = (EditText) findViewById(R.id.DDY_ZP_SL);
        ddyGiftQtyEdit.setText(ddyGiftQty);
        // 订胆订单数量
        orderQtyEdit = (EditText) findViewById(R.id.DD_SL);
        // 订胆订单金额
        orderAmountEdit = (EditText) findViewById(R.id.DD_JE);
        // The stored amount is copied as-is instead of recomputed, because the quantity watcher is
        // only attached below, so this setText does not trigger it.
        if (!ddyQty.equals("0")) {
            orderQtyEdit.setText(ddyQty);
            orderAmountEdit.setText(ddyAmount);
        }

		// 订胆数量变化后自动计算金额
		orderQtyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String qty = orderQtyEdit.getText().toString();
					if (qty == null) {
						qty = "";
					}
					String price = ddyPriceEdit.getText().toString();
					if (price == null) {
						price = "";
					}
					if (qty.length() > 0 && price.length() > 0) {
						BigDecimal a1 = new BigDecimal(qty);
						BigDecimal b1 = new BigDecimal(price);
						String t = a1.multiply(b1).toString();
						orderAmountEdit.setText(t);
					} else {
						orderAmountEdit.setText("");
					}
				} catch (Exception e) {
					orderAmountEdit.setText("");
				}
			}
		});
        // Disabling the field and removing its key listener means only code writes the amount,
        // keeping it tied to quantity and price.
        orderAmountEdit.setEnabled(false);
        orderAmountEdit.setKeyListener(null);

        // 返回
        ImageButton backButton = (ImageButton) findViewById(R.id.system_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller receives the default
                // RESULT_CANCELED with no data, just as with Cancel.
                Edit_ddy_ddsh_Activity.this.finish();
            }
        });

        // 帮助
        ImageButton helpBtn = (ImageButton) findViewById(R.id.system_help_button);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 自定义帮助显示界面
                LayoutInflater inflater = LayoutInflater
                        .from(Edit_ddy_ddsh_Activity.this);
                final View helpDialogView = inflater.inflate(
                        R.layout.help_dialog_msg, null);
                ((TextView) helpDialogView.findViewById(R.id.sys_help_msg1))
                        .setText("       输入确认后的订货量和价格，点击“确定”按钮。");

                ((TextView) helpDialogView.findViewById(R.id.sys_help_msg2))
                        .setText("");

                new AlertDialog.Builder(Edit_ddy_ddsh_Activity.this)
                        .setTitle("帮助信息").setView(helpDialogView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        });

        // 录入数量全数
        fillQtyButton = (Button) findViewById(R.id.btnXDS);
        fillQtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 带入原始数量
                orderQtyEdit.setText(orderQty);
            }
        });

        // 赠品全数
        Button fillGiftQtyButton = (Button) findViewById(R.id.btnZPS);
        fillGiftQtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 带入原始数量
                ddyGiftQtyEdit.setText(giftQty);
            }
        });

        // 录入价格全数
        fillPriceButton = (Button) findViewById(R.id.btnXDJ);
        fillPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 带入原始单价
                ddyPriceEdit.setText(orderPrice);
            }
        });

        // 确定按钮事件
        okButton = (Button) findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 输入校验
                if (!validateInput())
                    return;

                returnResult();
            }
        });

        // 取消按钮事件
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives no extras in this case, only the cancelled result code.
                setResult(RESULT_CANCELED, null);
                Edit_ddy_ddsh_Activity.this.finish();
            }
        });

    }

    // 返回调用明细页面
    private void returnResult() {
        try {
            // Each of the four values is returned as the raw text of its field under the same keys
            // onCreate read them from, so the amount may be empty if the last calculation failed.
            Intent result = new Intent();
            // 回写调用明细行的位置
            result.putExtra("position", position + "");
            result.putExtra("DDY_ZP_SL", ddyGiftQtyEdit.getText().toString());
            result.putExtra("DDY_SL", orderQtyEdit.getText().toString());
            result.putExtra("DDY_DJ", ddyPriceEdit.getText().toString());
            result.putExtra("DDY_JE", orderAmountEdit.getText().toString());
            setResult(RESULT_OK, result);
            Edit_ddy_ddsh_Activity.this.finish();

        } catch (Exception ex) {
            Toast.makeText(this.getApplicationContext(),
                    "出现错误:" + ex, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rejects the input when either quantity field is empty or not a number, when both quantities
     * are zero, or when the price is empty, not a number or negative. A zero quantity with a
     * nonzero gift quantity passes, for example quantity 0 and gift 2, and so does a price of 0.
     * Each failure shows a toast and returns false before any later check runs.
     */
    private boolean validateInput() {
        // 基本数量合法性校验
        try {
            Double qty = Double.parseDouble(orderQtyEdit.getText().toString());
            Double giftQty = Double
                    .parseDouble(ddyGiftQtyEdit.getText().toString());
            // Only the combination of both being zero is refused; a negative quantity is not
            // checked and passes.
            if (qty == 0 && giftQty == 0) {
                Toast.makeText(this.getApplicationContext(), "数量 赠品错",
                        Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception ex) {
            Toast.makeText(this.getApplicationContext(), "数量 或 赠品错",
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // 单价合法性校验
        try {
            // Parsed with Double here while the amount uses BigDecimal, so inputs such as "1e2"
            // pass this check.
            Double price = Double.valueOf(Double.parseDouble(ddyPriceEdit
                    .getText().toString()));
            if (price < 0) {
                Toast.makeText(this.getApplicationContext(), "单价错",
                        Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception ex) {
            Toast.makeText(this.getApplicationContext(), "单价错",
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // 校验通过
        return true;
    }

}
