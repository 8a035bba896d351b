/*
 * Lets the user confirm an order quantity for one list row. onCreate reads the order quantity,
 * unit price, amount and any earlier confirmed values from the launching intent and shows them. A
 * text watcher recomputes the read-only amount field as quantity times unit price on each edit, so
 * the amount follows the quantity field. Confirm runs validateInput() and then returnResult(),
 * which hands the row position, confirmed quantity and amount back as the activity result. Cancel
 * returns RESULT_CANCELED.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

public class Edit_shy_shqr_Activity extends Activity {
	private Button confirmButton; 
	private Button cancelButton;
    private Button allButton;
    private EditText quantityEdit;
    private EditText amountEdit;
    TextView messageView;
    /**
     * Strings taken from intent extras. listPosition has "" appended, so it is never null, and it
     * is returned unchanged so the caller can locate its row.
     */
    String title="",orderQty="",unitPrice=""
    	,amount="",confirmedQty="",confirmedAmount="",listPosition="";

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);   
        setContentView(R.layout.edit_shy_shqr_activity);
        config.err_program = "Edit_shy_shqr_Activity.java";
        messageView=(TextView)findViewById(R.id.dd_msg);
        Intent mIntent = getIntent();
        mIntent.getStringExtra("ROWID");
        title = mIntent.getStringExtra("TITLE");
        orderQty = mIntent.getStringExtra("DD_SL");
        unitPrice = mIntent.getStringExtra("DD_DJ");
        amount = mIntent.getStringExtra("DD_JE");
        confirmedQty = mIntent.getStringExtra("DDY_SL");
        confirmedAmount = mIntent.getStringExtra("DDY_JE");
        listPosition = mIntent.getStringExtra("position")+"";
        
        this.setTitle(title);  
        messageView.setText("审核数量："+orderQty+"；单价："+unitPrice+"；金额："+amount);
        getString(R.string.net_err).toString();
        
        quantityEdit = (EditText) findViewById(R.id.DD_SL);
	    amountEdit = (EditText) findViewById(R.id.DD_JE);
	    
	    // show the previously confirmed values, if any
	    if (!confirmedQty.equals("0")) {
	    	quantityEdit.setText(confirmedQty);
	    	amountEdit.setText(confirmedAmount);
	    }

        quantityEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				try
				{
					String qtyTxt=quantityEdit.getText().toString();
					String priceTxt=unitPrice;
					if(qtyTxt==null)
						qtyTxt="";
					
					if(priceTxt==null)
						priceTxt="";
					
					// Example: quantity "3" and price "2.50" give the BigDecimal 7.50, which keeps
					// the price's two decimal places. An empty field clears the amount.
					// Non-numeric text throws, and the catch below clears it as well.
					if(qtyTxt.length()>0&&priceTxt.length()>0)
					{
						BigDecimal qty = new BigDecimal(qtyTxt);
						BigDecimal price = new BigDecimal(priceTxt);
						BigDecimal amount = qty.multiply(price);	
						amountEdit.setText(amount.toString());
					}
					else
					{
						amountEdit.setText("");
					}
				}
				catch(Exception err)
				{
					amountEdit.setText("");
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		// Disabled and without a key listener, so the amount can change only through the watcher
		// above.
		amountEdit.setEnabled(false);	
		amountEdit.setKeyListener(null);
        	
        
        ImageButton system_back_button = (ImageButton) findViewById(R.id.system_back_button);
        system_back_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Edit_shy_shqr_Activity.this.finish();
			}
		});
        
        allButton = (Button)findViewById(R.id.btnXDS);
        allButton.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) { 
                // Copies the order quantity into the field. This fires the watcher, which fills in
                // the matching amount.
                quantityEdit.setText(orderQty);
            } 
        });        
        
        confirmButton = (Button) findViewById(R.id.btnOk);
        confirmButton.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) { 
            	// Only validated input is returned. Failures show a toast and keep the screen
            	// open.
            	if(validateInput())   
            	{    
            		returnResult();         		
            	} 
            } 
        });
        
        
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	setResult(RESULT_CANCELED, null);
            	Edit_shy_shqr_Activity.this.finish();
            }
        });
       
        ImageButton system_help_button = (ImageButton) findViewById(R.id.system_help_button);
        system_help_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(Edit_shy_shqr_Activity.this);
				final View textEntryView = factory.inflate(R.layout.help_dialog_msg, null);
				
				TextView span1=(TextView)textEntryView.findViewById(R.id.sys_help_msg1);		
				span1.setText("       输入确认后的订货量，点击“确定”按钮。");

				span1=(TextView)textEntryView.findViewById(R.id.sys_help_msg2);		
				span1.setText("");
				
				
				new AlertDialog.Builder(Edit_shy_shqr_Activity.this)
						.setTitle("帮助信息")
						.setView(textEntryView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create().show();

			}
		});

         
    }   
    /**
     * Returns the text shown in both fields. The amount is whatever the watcher last computed from
     * that quantity.
     */
    private void returnResult() {
    	try
    	{
    		//在此执行返回操作
			Intent mIntent = new Intent();
			mIntent.putExtra("position", listPosition.toString());
			mIntent.putExtra("DDY_SL", quantityEdit.getText().toString());
			mIntent.putExtra("DDY_JE", amountEdit.getText().toString());
			Edit_shy_shqr_Activity.this.setResult(RESULT_OK, mIntent);
			Edit_shy_shqr_Activity.this.finish();
    	}
    	catch(Exception err)
    	{
    		Toast.makeText(getApplicationContext(), "出现错误:"+err, Toast.LENGTH_LONG).show();
    	}

	}
	/**
	 * Quantity must parse as an int and must not be 0: "5" passes, while "0", "" or "2.5" are
	 * rejected, even though the watcher accepts decimals when computing the amount. The unit price
	 * from the intent must parse as a double and be at least 0: "2.50" passes and "-1" fails.
	 */
	private boolean validateInput()
    {
    	boolean bl=true;
    	int qty=0;
    	double jiage=0;
    	//判断订货数量是否正确
    	try
    	{
    		qty=Integer.parseInt(quantityEdit.getText().toString());
    		if(qty==0)
    		{
    			Toast.makeText(getApplicationContext(), "数量错" , Toast.LENGTH_LONG).show();
    			bl=false;
    			return bl;
    		}    		
    	}
    	catch(Exception err)
    	{
    		bl=false;
    		Toast.makeText(getApplicationContext(), "数量错" , Toast.LENGTH_LONG).show();
			return bl;
    	}
    	//判断单价是否正确
    	try
    	{
    		
    		jiage=Double.valueOf(Double.parseDouble(unitPrice));
    		
    		if(jiage<0)
    		{
    			bl=false;
    			Toast.makeText(getApplicationContext(), "单价错，请订单员修正后重试" , Toast.LENGTH_LONG).show();
    			return bl;
    		}
    		
    	}
    	catch(Exception err)
    	{
    		bl=false;
    		Toast.makeText(getApplicationContext(), "单价错，请订单员修正后重试" , Toast.LENGTH_LONG).show();
			return bl;
    	}
    	
    	
    	return bl;
    }
}
