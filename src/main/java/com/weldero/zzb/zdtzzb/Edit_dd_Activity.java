/*
 * Lets the user edit one product's order line (quantity, gift quantity, deal price and remark),
 * starting from values passed in the launching Intent, and stores it as a row of the local
 * zzb_dd_table keyed by the product category code. Two text watchers keep the read-only amount
 * field equal to quantity times deal price whenever either input changes. Saving runs
 * validateInput and then saveOrder, which deletes any row for the category code and inserts a
 * fresh one, then returns the edited values and the list position as RESULT_OK. Delete removes the
 * row and returns blanks instead. On success both paths close the screen; on failure they show a
 * toast and stay open.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

/**
 * 编辑产品订单
 */
public class Edit_dd_Activity extends Activity {
												 
	/**
	 * 保存
	 */
	private Button saveButton;
	/**
	 * 删除记录
	 */
	private Button deleteButton;
	/**
	 * 取消
	 */
	private Button cancelButton;

	/**
	 * 产品型号
	 */
	private String productCode;
	
	/**
	 * 产品名称
	 */
	private String productName;

	/**
	 * 产品类型数字码
	 */
	private String categoryCode;
	/**
	 * 产品条码
	 */
	private String barcode;
	/**
	 * 产品数量编辑框
	 */
	private EditText quantityEdit;
	
	/**
	 * 厂价编辑框
	 */
	private EditText factoryPriceEdit;
	
	/**
	 * 单价编辑框
	 */
	private EditText unitPriceEdit;
	
	/**
	 * 订单金额编辑框
	 */
	private EditText amountEdit;
	/**
	 * 备注编辑框
	 */
	private EditText remarkEdit;
	/**
	 * 赠品数量
	 */
	private EditText giftQuantityEdit;
	
	/**
	 * 库存(不处理)
	 */
	private TextView stockView;
	/**
	 * 进货数量
	 */
	private TextView purchaseQuantityView;
		
	/**
	 * 产品列表位置
	 */
	private String listPosition;
	
	/**
	 * 订单量
	 */
	private String quantity;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 赠品数量
	 */
	private String giftQuantity;
	
	/**
	 * 进货参考价
	 */
	private String factoryPrice;
	
	/**
	 * 进货单价
	 */
	private String unitPrice;
	/**
	 * 库存(不处理)
	 */
	String stock ; 
	/**
	 * 进货参考单位数
	 */
	String purchaseQuantity ; 
	/**
	 * 订单金额
	 */
	private String amount;
	
	/**
	 * Reads the extras into fields, fills the editors, attaches the two recalculating watchers,
	 * locks the reference price and amount editors, then wires the buttons; nothing is written to
	 * the database until a button handler runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature request that follows has to come before setContentView, because
		// Android rejects feature requests once content has been set.
		super.onCreate(savedInstanceState);
		//标题栏显示进度
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// 指定layout布局模板
		setContentView(R.layout.edit_dd_activity);	
		config.err_program="Edit_dd_Activity.java";

		// 初始化控件
		Intent mIntent = getIntent();
		// The category code is the key for every SQL statement on this screen: both delete and
		// insert match it against the ttcrm_lx column.
		categoryCode = mIntent.getStringExtra("CPLX_STR");
		barcode = mIntent.getStringExtra("TM_CODE");
		productCode = mIntent.getStringExtra("SP_XH");
		productName = mIntent.getStringExtra("SP_NAME");
		quantity = mIntent.getStringExtra("sl");//订单量 
		giftQuantity = mIntent.getStringExtra("zp_sl");//赠品数量 
		factoryPrice  = mIntent.getStringExtra("ckj");//参考价 
		stock   = mIntent.getStringExtra("kc");//库存(不处理)
		purchaseQuantity = mIntent.getStringExtra("JH_SL");//进货参考单位数 
		unitPrice  = mIntent.getStringExtra("dj");//成交价 
		amount  = mIntent.getStringExtra("je");//金额
		remark   = mIntent.getStringExtra("DD_BZ");//备注

		// The position is handed back in the result as text; if the extra is absent, "" + null
		// sends the string null.
		listPosition = mIntent.getStringExtra("position");
		//经度纬度
		mIntent.getStringExtra("la");//纬度
		mIntent.getStringExtra("lo");//经度
		mIntent.getStringExtra("jl_kh");//客户
		
		setTitle(productCode + "("+productName + ")订单" );

		getString(R.string.net_err).toString();// load error

		// 初始化成交价
		if(unitPrice == null) unitPrice="";
		// A null or empty deal price falls back to the reference price. For example, with no dj
		// extra and a ckj of 12.5, the price editor shows 12.5. The null check above keeps
		// length() from throwing.
		if(unitPrice.length()<1) unitPrice = factoryPrice;
		
		giftQuantityEdit = (EditText) this.findViewById(R.id.zp_SL);
		quantityEdit = (EditText) this.findViewById(R.id.DD_SL);
		factoryPriceEdit = (EditText) this.findViewById(R.id.DD_CKJ);
		unitPriceEdit = (EditText) this.findViewById(R.id.DD_DJ);
		amountEdit = (EditText) this.findViewById(R.id.DD_JE);
		remarkEdit = (EditText) this.findViewById(R.id.DD_BZ);
		////////////////////////////////////////////////////////////////////////////////
		stockView = (TextView) this.findViewById(R.id.kc);
		// Stock and purchase quantity are shown only; they are never read back, validated or
		// saved.
		stockView.setText(stock);
		purchaseQuantityView = (TextView) this.findViewById(R.id.jh_sl);
		purchaseQuantityView.setText(purchaseQuantity);
		////////////////////////////////////////////////////////////////////////////////
		quantityEdit.setText(quantity);
		giftQuantityEdit.setText(giftQuantity);
		factoryPriceEdit.setText(factoryPrice);
		unitPriceEdit.setText(unitPrice);
		// The editors are filled before the watchers are attached, so the incoming je is shown as
		// passed and is not recomputed until quantity or price is edited.
		amountEdit.setText(amount);
		remarkEdit.setText(remark);
		//订单量 变化
		quantityEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			// Recomputes the amount from the current editor texts rather than from s, so the
			// result is the same whichever field changed.
			@Override
			public void afterTextChanged(Editable s) {

			    //订单金额=订单量*单价
				try{
				   String quantityText = quantityEdit.getText().toString();
				   if(quantityText == null) quantityText = "";
				   String priceText = unitPriceEdit.getText().toString();
				   if(priceText == null) priceText  = "";

					// If either field is empty the amount is cleared. Otherwise the amount is the
					// BigDecimal product, which keeps decimal scale without floating-point
					// rounding: quantity 3 and price 12.50 give 37.50.
					if( (quantityText.length() >0) && (priceText.length() >0) ){
					String d_je =new BigDecimal(quantityEdit.getText().toString()).
							multiply(new BigDecimal(unitPriceEdit.getText().toString())).toString();
					// The amount editor has no watcher of its own, so writing to it here does not
					// trigger another recalculation.
					amountEdit.setText(d_je);
					}else{
						amountEdit.setText("");
					}
					
				}
				catch(Exception e){
				   // Text that BigDecimal cannot parse, such as a lone "-" while the user is
				   // typing, throws NumberFormatException; the amount is then blanked instead of
				   // keeping a stale value.
				   amountEdit.setText("");
				}
			}
			
		});
		////////////////////////////
		//单价 变化
		unitPriceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			// Applies the same quantity × price rule as the quantity watcher; the formula is
			// written in both places, so a change must be made in both.
			@Override
			public void afterTextChanged(Editable s) {
				try{
					   String quantityText = quantityEdit.getText().toString();
					   if(quantityText == null) quantityText = "";
					   String priceText = unitPriceEdit.getText().toString();
					   if(priceText == null) priceText  = "";
	
						if( (quantityText.length() >0) && (priceText.length() >0) ){
						String d_je =new BigDecimal(quantityEdit.getText().toString()).
								multiply(new BigDecimal(unitPriceEdit.getText().toString())).toString();
						amountEdit.setText(d_je);
						}else{
							amountEdit.setText("");
						}
				}
				catch(Exception e){
				   amountEdit.setText("");
				}
			}
		});		
		////////////////////////////
		//厂价、金额 不可编辑
		factoryPriceEdit.setEnabled(false);//不可编辑
		// Disabling the field and removing its key listener means neither focus nor the keyboard
		// can change it; the reference price stays as it came in the Intent.
		factoryPriceEdit.setKeyListener(null);// 不可编辑
		////////////////////////////
		//////////////////////////////////////
		amountEdit.setEnabled(false);//不可编辑
		// The amount can change only through the two watchers, so the saved je always reflects the
		// last successful calculation, or is blank.
		amountEdit.setKeyListener(null);// 不可编辑			
		////////////////////////////////////////////////////////////////////////////////
		ImageButton backButton = (ImageButton) findViewById(R.id.system_back_button);
		//返回
		backButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Finishing without setResult gives the caller Android's default RESULT_CANCELED
				// with no data.
				finish();
			}
		});

		////////////////////////////
		//确定
		saveButton = (Button) findViewById(R.id.btnOk);
		saveButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// saveOrder runs only after validateInput passes; validateInput shows its own
				// toast for each rejection.
				if (validateInput()) {
					saveOrder();
				}
			}
		});
		//取消
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// An explicit cancel carries no data, so the caller keeps its current values.
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
		});		
		////////////////////////////
		//清除记录
		deleteButton = (Button) findViewById(R.id.claerOk);
		deleteButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The delete happens only after the user confirms in this dialog; the negative
				// button just dismisses it.
				new AlertDialog.Builder(Edit_dd_Activity.this)
				.setTitle("删除确认")
				.setMessage("确实删除:" + productCode
						  + "(名称："+productName
						  + ",条码："+barcode
						  + ")的订单？")
				.setPositiveButton("确定删除",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						try{							
							String sql=null;
							OrderDbHelper orderDbHelper = new OrderDbHelper(Edit_dd_Activity.this);
							// The fields are blanked so that the result Intent carries empty
							// strings, which tells the caller that this line no longer has an
							// order.
							giftQuantity   = "" ; 
							quantity   = "" ; 
							factoryPrice  = ""; //参考价 
							unitPrice   ="" ; 
							amount  ="" ; 
							remark ="" ;
							// Removes every row with this category code; escapeSql doubles any
							// single quote so the code stays inside the SQL literal.
							sql="delete from zzb_dd_table where ttcrm_lx='" + escapeSql(categoryCode) + "'";
							orderDbHelper.execSql(sql);
							orderDbHelper.close();
							Intent mIntent = new Intent();
							mIntent.putExtra("bz",remark);
							mIntent.putExtra("zp_sl",giftQuantity);
							mIntent.putExtra("sl",quantity);
							mIntent.putExtra("ckj",factoryPrice);
							mIntent.putExtra("dj",unitPrice);
							mIntent.putExtra("je",amount);
							mIntent.putExtra("position", "" + listPosition);														
							// RESULT_OK is used for deletion too; the caller tells the two cases
							// apart only by the empty values.
							setResult(Activity.RESULT_OK, mIntent);//关闭自己	
							finish();
						}
						catch(Exception e){
							// On any failure the screen stays open and no result is set.
							Toast.makeText(getApplicationContext(), "出现错误:" + e, Toast.LENGTH_LONG).show();				
						}
					}
				})
				.setNegativeButton("取消", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
				.create().show();
			}
		});	
		//系统_帮助按钮
		ImageButton helpButton = (ImageButton) findViewById(R.id.system_help_button);
		helpButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			    // Builds a help dialog for display only; it reads and changes no order state.
			    View helpView = LayoutInflater.from(Edit_dd_Activity.this)
						.inflate(R.layout.help_dialog_msg, null);
				TextView  sys_help_msg1= (TextView) helpView.findViewById(R.id.sys_help_msg1);
				sys_help_msg1.setText("       输入订货量；\n"+
						              "       ●修正实际出货价；\n"+
						              "       ●点击“下单”按钮。");
				TextView  sys_help_msg2= (TextView) helpView.findViewById(R.id.sys_help_msg2);
				sys_help_msg2.setText("");
				new AlertDialog.Builder(Edit_dd_Activity.this)
				.setTitle("帮助信息")
				.setView(helpView)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
			}
		});
	}	
	//////////////////////////////////////////////////////////////////
	//保存订货
	private void saveOrder() {
		// Persists the line in three stages: clear any existing row for the category code, copy
		// the editors into the fields, then insert a new row; after that the values go back to the
		// caller.
		try{
			OrderDbHelper orderDbHelper = new OrderDbHelper(Edit_dd_Activity.this);			
			Cursor myCursor=null;
			// Any exception from this lookup is treated as a missing table: the catch below
			// creates zzb_dd_table and ignores a failure of that creation.
			String existSql = "select _id,zp_sl from zzb_dd_table where ttcrm_lx='"+ escapeSql(categoryCode) + "'";
			try {
				myCursor = orderDbHelper.query(existSql);
				int recordCount = myCursor.getCount();
				if (myCursor != null && recordCount > 0) {
					// The old row is deleted and the helper is reopened; the insert further down
					// runs on this new helper.
					orderDbHelper.execSql("delete from zzb_dd_table where ttcrm_lx='" + escapeSql(categoryCode) + "'");
					orderDbHelper.close();
					orderDbHelper = new OrderDbHelper(Edit_dd_Activity.this);
				}
			} catch (Exception e) {
				try {
					String sql = "create table zzb_dd_table "+
							 "(_id integer primary key autoincrement,"+
							 "tm_code text,"+		          
							 "ttcrm_lx text,"+
							 "cp_name text,"+
							 "cp_xh text,"+
							 "cp_bz text,"+							 
							 "zp_sl text,"+
							 "sl text,"+
							 "ckj text,"+
							 "dj text,"+		           
							 "je text)";								
					orderDbHelper.execSql(sql);
				} catch (Exception e1) {
				}
			}
			finally {
				// The cursor is closed whether or not the lookup threw.
				if (myCursor != null) myCursor.close();
			}
			///////////////////////////////////////////////////////////////////
	        //赠品、厂价、单价、金额
	         giftQuantity  = giftQuantityEdit.getText().toString();
	         // A blank gift quantity or quantity is saved as "0". Price, amount and remark are
	         // saved exactly as typed, blanks included.
	         if(giftQuantity.length() <= 0) 
	        	 giftQuantity="0";
	         
	         quantity = quantityEdit.getText().toString();
	         if(quantity.length() <=0) 
	        	 quantity="0";
	         
	         factoryPrice  = factoryPriceEdit.getText().toString();//参考价 
	         unitPrice   = unitPriceEdit.getText().toString();//成交价
	         // The saved amount is whatever the watchers last wrote, so it is blank if the last
	         // calculation failed.
	         amount  = amountEdit.getText().toString();//金额
	         remark = remarkEdit.getText().toString();
			///////////////////////////////////////////////////////////////////
			try {
				// The values follow the column list order (TM_CODE … zp_sl), not the table's
				// declared column order, so reordering one list means reordering the other.
				String sql2="Insert into zzb_dd_table(TM_CODE,ttcrm_lx,cp_name,cp_xh,cp_bz,sl,ckj,dj,je,zp_sl) "
						+"values ('"+escapeSql(barcode)
						+"','"+escapeSql(categoryCode)
						+"','"+escapeSql(productName)
						+"','"+escapeSql(productCode)
						+"','"+escapeSql(remark)
						+"','"+escapeSql(quantity)
						+"','"+escapeSql(factoryPrice)
						+"','"+escapeSql(unitPrice)
						+"','"+escapeSql(amount)
						+"','"+escapeSql(giftQuantity)
						+"')";

				orderDbHelper.execSql(sql2);
									
			} catch (Exception e) {
				try {
					// If the insert fails, the whole table is dropped and recreated before one
					// retry. This discards every other saved order line, not only this product's.
					orderDbHelper.execSql("drop table zzb_dd_table");
				} catch (Exception e1) {
				}
				String sql="create table zzb_dd_table "+
				 "(_id integer primary key autoincrement,"+
				 "tm_code text,"+		          
				 "ttcrm_lx text,"+
				 "cp_name text,"+
				 "cp_xh text,"+
				 "cp_bz text,"+
				 "zp_sl text,"+
				 "sl text,"+
				 "ckj text,"+
				 "dj text,"+		           
				 "je text)";								
				// If the recreate or the retry also throws, the exception reaches the outer catch
				// and is shown as a toast; no result is set.
				orderDbHelper.execSql(sql);
				
				String sql2="Insert into zzb_dd_table(TM_CODE,ttcrm_lx,cp_name,cp_xh,cp_bz,sl,ckj,dj,je,zp_sl) "
						+"values ('"+escapeSql(barcode)
						+"','"+escapeSql(categoryCode)
						+"','"+escapeSql(productName)
						+"','"+escapeSql(productCode)
						+"','"+escapeSql(remark)
						+"','"+escapeSql(quantity)
						+"','"+escapeSql(factoryPrice)
						+"','"+escapeSql(unitPrice)
						+"','"+escapeSql(amount)
						+"','"+escapeSql(giftQuantity)
						+"')";

				orderDbHelper.execSql(sql2);
			}
			
			orderDbHelper.close();
			Intent mIntent = new Intent();
			mIntent.putExtra("zp_sl",giftQuantity);
			mIntent.putExtra("sl",quantity);
			mIntent.putExtra("ckj",factoryPrice);
			mIntent.putExtra("dj",unitPrice);
			mIntent.putExtra("je",amount);			
			// The remark goes back under the key bz, although it arrived as DD_BZ; the caller must
			// read bz.
			mIntent.putExtra("bz",remark);			
			mIntent.putExtra("position", "" + listPosition);
			setResult(Activity.RESULT_OK, mIntent);
			Edit_dd_Activity.this.finish();
		}
		catch(Exception e){
			Toast.makeText(getApplicationContext(), "出现错误:" + e, Toast.LENGTH_LONG).show();				
		}
	}

	/**
	 * 转义SQL字符串值中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil. Null stays null, and inside a
		// quoted literal it becomes the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 提交之间验证输入
	 * 订单量(必须是数字) 赠品量(必须是数字) 进货单价(必须 >= 0)
	 */
	private boolean validateInput() {
		//订单量(必须是数字) 赠品量(必须是数字)
		// 验证订单量
		try {
		  // Checks the quantities first and the price second; each failure shows a toast and
		  // returns false, so saveOrder never runs.
		  String ddsl  = quantityEdit.getText().toString();
		  String zpsl  = giftQuantityEdit.getText().toString();
		  // The joined text is empty only when both fields are empty. For example, "" and "2" give
		  // "2" and pass this check.
		  String zpddsl =ddsl + zpsl;

		  if( zpddsl.length() <=0){
			  Toast.makeText(getApplicationContext(), "订货数量 或 赠品数量 错", Toast.LENGTH_LONG).show();
			  return false;
	      }	
		  //把参与计算的数量 转换为 数字
		  Double ddsl_double = 0.0;  
		  // An empty field counts as 0. Text that parseDouble cannot read throws and is reported
		  // by the catch below with the same message as the empty case.
		  ddsl = quantityEdit.getText().toString();
		  if (ddsl.length() > 0)
			  ddsl_double = Double.parseDouble(ddsl);
		  
		  Double zpsl_double = 0.0; 
		  zpsl = giftQuantityEdit.getText().toString();
		  if (zpsl.length() > 0)
			  zpsl_double = Double.parseDouble(zpsl);
	        
	      // 订货数量、赠品数量 不能都为 0
	      if( (ddsl_double == 0.0) && (zpsl_double == 0.0) ){
	    	  // Quantity "0" with gift "0" is rejected, and so is an empty quantity with gift "0".
	    	  // Quantity "" with gift "2" passes, because only one of the two has to be non-zero.
	    	  Toast.makeText(getApplicationContext(), "数量  赠品 = 0", Toast.LENGTH_LONG).show();
	    	  return false;
		  }

		  //////////////////////////////////////////////////
	      
	     } catch (Exception e) {
			Toast.makeText(getApplicationContext(), "订货数量 或 赠品数量 错", Toast.LENGTH_LONG).show();
			return false;
		 }
		 
		// 验证进货单价
		try {
			 // The deal price must parse as a double and be at least 0. An empty price throws and
			 // is rejected; "0" passes and "-1" is rejected.
			 Double djDbl = Double.valueOf(Double
					.parseDouble(unitPriceEdit.getText().toString()));
			 if (djDbl < 0.0d) {
				 Toast.makeText(getApplicationContext(), "单价错", Toast.LENGTH_LONG).show();
				 return false;
			 }
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "单价错", Toast.LENGTH_LONG).show();
			return false;
		}		
		return true;
	}			
}
