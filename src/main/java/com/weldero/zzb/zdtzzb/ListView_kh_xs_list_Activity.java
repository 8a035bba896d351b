/*
 * Shows one customer's sales records for one product and lets the user add or edit them.
 * fetchSalesList queries the server on a worker thread, stores the reply in response, and posts a
 * code to handler; code 1 makes loadSalesList parse the reply into salesList, which backs a
 * SimpleAdapter. Tapping a row or the add button opens Edit_and_Add_sales_list_Activity with
 * request code 1. onActivityResult then appends or replaces a row. The many string fields are
 * shared scratch space for parsing, for returned results and for the defaults the add button
 * sends, so whatever last wrote them decides what the next step sees.
 */
package com.weldero.zzb.zdtzzb;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

import com.misaria.util.HttpUtil;

public class ListView_kh_xs_list_Activity extends Activity {

	private String customerCode = "";
	private String barcode = "";
	private String productName;
	private String productModel;
	private String customerName;
	private String distance;
	private String customerLongitude;
	private String customerLatitude;
	private String longitude;
	private String latitude;
	String contactRecord = "";
	
	private TextView messageView;
	private ProgressBar progressBar;
	private Handler handler;
	private SimpleAdapter adapter;
	private ListView listView;
	private ArrayList<HashMap<String,Object>> salesList = null;

	/**
	 * Scratch fields. Each parsed line overwrites them, and so does each returned result. After a
	 * load they hold the values from the last line that set them, and the add button forwards
	 * those as defaults.
	 */
	private String rowIndex;
	private String coupon;
	private String remark;
	private String date;
	private String quantity;
	private String locationRecord;
	private String amount;
	private String discount;
	private String secondDiscount;
	private String unitPrice;
	private String displayLevel;
	private String displayMethod;
	private String displayPosition;
	private String cleanCount;
	private String photo;
	private String community;
	private String memberCode;
	private String stockMinimum;
	private String stockCount;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){		
		
		// Only RESULT_OK is handled. The returned data is read without a null check, and its CZ
		// extra chooses between append and replace.
		if(resultCode== RESULT_OK) {        	
        	String kh_czzt = data.getStringExtra("CZ");
        	
        	// 加入数组
        	locationRecord = data.getStringExtra("WZJL");
    		quantity = data.getStringExtra("COUNT");
    		unitPrice = data.getStringExtra("DANJIA");
    		discount = data.getStringExtra("ZK");
    		secondDiscount = data.getStringExtra("ZSZ");
    		coupon = data.getStringExtra("YOUH");
    		community = data.getStringExtra("SHEQ");
    		amount = data.getStringExtra("JINE");
    		stockCount = data.getStringExtra("KC_COUNT");
    		stockMinimum = data.getStringExtra("KC_MIN");
    		cleanCount = data.getStringExtra("CL_COUNT");
    		displayLevel = data.getStringExtra("CL_GD");
    		displayMethod = data.getStringExtra("CL_FS");
    		displayPosition = data.getStringExtra("CL_WZ");
    		photo = data.getStringExtra("ZP");
    		memberCode = data.getStringExtra("HY_CODE");
    		remark = data.getStringExtra("BZ");
    		rowIndex = data.getStringExtra("ROWIDX");
        	
        	// ADD_ results become a new row labelled "今日" (today). The row stores the COUNT extra
        	// under the XL key, which is the key the adapter and the edit intent use.
        	if(kh_czzt.startsWith("ADD_")) {
        		HashMap<String,Object> pricemap = new HashMap<String,Object>();       		
        		pricemap.put("RQ", "今日");
        		// Decides the stock icon. For example, stock 3 with minimum 5 gives 3 < 5, so the
        		// row shows kun_qh; 5 and 5 gives kun. An empty or non-numeric value makes
        		// parseInt throw.
        		if (Integer.parseInt(stockCount) < Integer.parseInt(stockMinimum)) {
        			pricemap.put("QH_IMG", R.drawable.kun_qh);
        		} else {
        			pricemap.put("QH_IMG", R.drawable.kun);
        		}
        		pricemap.put("WZJL", locationRecord);
        		pricemap.put("XL", quantity);
        		pricemap.put("DANJIA", unitPrice);
        		pricemap.put("ZK", discount);
        		pricemap.put("ZSZ", secondDiscount);
        		pricemap.put("YOUH", coupon);
        		pricemap.put("SHEQ", community);
        		pricemap.put("JINE", amount);
        		pricemap.put("KC_COUNT", stockCount);
        		pricemap.put("KC_MIN", stockMinimum);
        		pricemap.put("CL_COUNT", cleanCount);
        		pricemap.put("CL_GD", displayLevel);
        		pricemap.put("CL_FS", displayMethod);
        		pricemap.put("CL_WZ", displayPosition);
        		pricemap.put("ZP", photo);
        		pricemap.put("HY_CODE", memberCode);
        		pricemap.put("BZ", remark);
        		pricemap.put("ROWIDX", rowIndex);
        		// The row is appended only after a successful load has created the list and the
        		// adapter. Before that, the result still overwrites the scratch fields but nothing
        		// is shown.
        		if (salesList != null && adapter != null) {
        			salesList.add(pricemap);  
        		
		    		adapter.notifyDataSetChanged();
        		}
	    		
	        }
	        if(kh_czzt.startsWith("EDIT_")) {
	        	// position is the row index that the item-click listener sent as a string, so the
	        	// edited row is replaced in place.
	        	int curPos=Integer.parseInt(data.getStringExtra("position"));
	        	
	        	HashMap<String,Object> pricemap = new HashMap<String,Object>();
	        	// Keeps the tapped row's existing RQ label, such as "2 - date", so its number and
	        	// date are not replaced by the edit.
	        	pricemap.put("RQ", salesList.get(curPos).get("RQ"));
	        	if (Integer.parseInt(stockCount) < Integer.parseInt(stockMinimum)) {
        			pricemap.put("QH_IMG", R.drawable.kun_qh);
        		} else {
        			pricemap.put("QH_IMG", R.drawable.kun);
        		}
	    		pricemap.put("WZJL", locationRecord);
	    		pricemap.put("XL", quantity);
	    		pricemap.put("DANJIA", unitPrice);
	    		pricemap.put("ZK", discount);
	    		pricemap.put("ZSZ", secondDiscount);
	    		pricemap.put("YOUH", coupon);
	    		pricemap.put("SHEQ", community);
	    		pricemap.put("JINE", amount);
	    		pricemap.put("KC_COUNT", stockCount);
	    		pricemap.put("KC_MIN", stockMinimum);
	    		pricemap.put("CL_COUNT", cleanCount);
	    		pricemap.put("CL_GD", displayLevel);
	    		pricemap.put("CL_FS", displayMethod);
	    		pricemap.put("CL_WZ", displayPosition);
	    		pricemap.put("ZP", photo);
	    		pricemap.put("HY_CODE", memberCode);
	    		pricemap.put("BZ", remark);
	    		pricemap.put("ROWIDX", rowIndex);
	    		
	    		//修改数据
	    		salesList.remove(curPos);
	    		//显示刷新数据
	    		adapter.notifyDataSetChanged();
	    		
	    		//在第curPos条位置重新插入数据
	    		salesList.add(curPos, pricemap);
	    		//显示刷新数据
	    		adapter.notifyDataSetChanged();
	    			
	    	}
        	
        }
	}
	/**
	 * errorMessage holds the localized network-error text shown for handler code 3. response is
	 * written on the worker thread in fetchSalesList and read on the UI thread only after the
	 * message for it arrives.
	 */
	String errorMessage = "";
	String response="";
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        config.init_zzb_sd_card_file();
        
        setContentView(R.layout.qiandao_listview_activity);
               
        // Records this file's name in config.err_program.
        config.err_program="ListView_kh_xs_list_Activity.java";
        Intent intent = this.getIntent();
        
        intent.getStringExtra("ttcrm_lx");
        intent.getStringExtra("form");
               
        customerCode = intent.getStringExtra("kh_code");
        barcode = intent.getStringExtra("TM_CODE");        
        customerName = intent.getStringExtra("kh_name");
        productName = intent.getStringExtra("SP_NAME");
        productModel = intent.getStringExtra("SP_XH");
        
        longitude = intent.getStringExtra("lo");
        latitude = intent.getStringExtra("la");
        customerLongitude = intent.getStringExtra("kh_lo");
        customerLatitude = intent.getStringExtra("kh_la");
        distance = intent.getStringExtra("jl_kh");
        contactRecord = intent.getStringExtra("LXJL");
        // The title joins model, customer and distance. For example, model "A1", customer "Shop"
        // and distance "120" give "A1记录-Shop -距离：120m".
        setTitle(productModel+"记录-"+customerName+" -距离："+distance+"m");
        
        messageView = (TextView) findViewById(R.id.msg_alert);
        errorMessage = getString(R.string.net_err).toString();
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setVisibility(View.GONE);
        // The Handler is created on the UI thread, so handleMessage runs there. Codes: 0 closes
        // the screen, 1 builds the list from response, 2 shows the server's reply, 3 shows the
        // network error. The progress bar is hidden whatever the code.
        handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		
        		
        		if (msg.what == 0) {
        			finish();
        			
        		} else if (msg.what == 1) {
        			loadSalesList();

        		} else {
        			try {
        				if (msg.what == 2) {
        					showMessage(response);
        				} else if (msg.what == 3) {
        					showMessage(errorMessage);
        				}
        			} catch (Exception e) {
        				
        			}
        			
        		}
        		progressBar.setVisibility(View.GONE);
        	}
        };
        
    	//--标题栏----------------------------------------
		ImageButton sbb = (ImageButton) findViewById(R.id.system_back_button);
		// 返回
		sbb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    	        
        //wo----------------------------------------
		ImageButton wo_b = (ImageButton) findViewById(R.id.system_wo_button);
		// Reuses the title-bar button as the "add" button by swapping its background.
		wo_b.setBackgroundResource(R.drawable.system_xinzeng_button);
		wo_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(ListView_kh_xs_list_Activity.this, Edit_and_Add_sales_list_Activity.class);
		        
		        // CZ marks this launch as an add. The result comes back with its own CZ, whose
		        // ADD_ or EDIT_ prefix onActivityResult checks.
		        intent.putExtra("CZ", "ADD_SALES_LIST");

		 		intent.putExtra("kh_code", customerCode);
				intent.putExtra("tm_code", barcode);				
				intent.putExtra("XH", productModel);
				intent.putExtra("kh_name", customerName);
				intent.putExtra("sp_name", productName);	
				
				intent.putExtra("lo", longitude);
				intent.putExtra("la", latitude);
				intent.putExtra("kh_lo", customerLongitude);
				intent.putExtra("kh_la", customerLatitude);
				intent.putExtra("jl_kh", distance);
				intent.putExtra("LXJL", contactRecord);
				
				// These fields stay null until a load sets them, and getParamValue also returns
				// null for a missing key. Null is turned into "" so the extras carry empty
				// strings.
				if (unitPrice == null) {
					unitPrice = "";
				}
				if (discount == null) {
					discount = "";
				}
				if (secondDiscount == null) {
					secondDiscount = "";
				}
				if (stockCount == null) {
					stockCount = "";
				}
				if (stockMinimum == null) {
					stockMinimum = "";
				}
				if (cleanCount == null) {
					cleanCount = "";
				}
				if (displayLevel == null) {
					displayLevel = "";
				}
				if (displayMethod == null) {
					displayMethod = "";
				}
				if (displayPosition == null) {
					displayPosition = "";
				}
				if (photo == null) {
					photo = "";
				}

				intent.putExtra("DANJIA", unitPrice);
				intent.putExtra("ZK", discount);
				intent.putExtra("ZSZ", secondDiscount);
				intent.putExtra("KC_COUNT", stockCount);
				intent.putExtra("KC_MIN", stockMinimum);
				intent.putExtra("CL_COUNT", cleanCount);
				intent.putExtra("CL_GD", displayLevel);
				intent.putExtra("CL_FS", displayMethod);
				intent.putExtra("CL_WZ", displayPosition);
				intent.putExtra("ZP", photo);
		                
		        // Add and edit both use request code 1, so onActivityResult tells them apart by
		        // CZ, not by request code.
		        startActivityForResult(intent, 1);
			}
		});
		//--帮助----------------------------------------
        ImageButton button_hp = (ImageButton)findViewById(R.id.system_help_button);
        button_hp.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View arg0) {
				LayoutInflater factory = LayoutInflater.from(ListView_kh_xs_list_Activity.this);
		        // Inflates the help layout and fills its two text views with the usage notes and
		        // the operating tips.
		        final View textEntryView = factory.inflate(R.layout.help_dialog_msg, null);
		        TextView sys_help_msg1 = (TextView) textEntryView.findViewById(R.id.sys_help_msg1);
		        String msg1 ="       本功能查看和提报当日销售记录。\n       ●点击记录条目，修改；\n       ●点击下方的”新增“图标增加销售记录。";
		        sys_help_msg1.setText(msg1);
		        TextView sys_help_msg2 = (TextView)textEntryView.findViewById(R.id.sys_help_msg2);
		        String msg2 ="       操作提示：\n       ●您只能修改当日记录，过期无法修改；\n       ●日期后若出现黄色小图标，则表示库存不足（小于警界库存）；\n       ●距离是提交数据当时你离该店面的直线距离；\n       ●折扣：第一个为折扣，第二个数为折上折，有折上折时，金额打折两次；\n       ●该记录每天可以提交多次。";
		        sys_help_msg2.setText(msg2);
		        new AlertDialog.Builder(ListView_kh_xs_list_Activity.this)
		            .setTitle("帮助信息")
		            .setView(textEntryView)
		            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                // The OK button has no action of its own; the dialog closes when it is
		                // pressed.
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    
		                }
		            })
		            .create().show(); 
			}
    		  
        }); 
		
        //取得指定产品的销售记录
        fetchSalesList();
        
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)   
    {   
        // Closes the screen on the first back press and ignores repeats from a held key. Returning
        // false reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)   
        {   
        	finish();
        }   
        return false;   
    }  
    
    
    /**
     * Runs on the UI thread from handler code 1, after fetchSalesList has filled response.
     */
    private void loadSalesList() {
    	if (barcode==null) {barcode="";}
        
		// Without a barcode the list is never built. The user is asked to have the product's
		// barcode added.
		if (barcode.length()<=0) {
			try {
				this.showMessage(productModel+"（"+productName+"）产品条码为空，无法完成，请系统管理员修改商品，补充条码");
			} catch (Exception ex) {
    		}
        	return;
		}
		
    	// Empties the current list through its adapter before a new list and adapter replace it.
    	if (salesList != null) {
			this.clearList();
		}
		
		try {
			if (response.startsWith("ok:")) {
					
				// The reply is split into newline-separated lines. The first line, which starts
				// with "ok:", is parsed like any other line without ROWIDX.
				StringTokenizer st = new StringTokenizer(response, "\n");
				listView = (ListView) findViewById(R.id.ListView01);
				salesList = new ArrayList<HashMap<String, Object>>();
				
				int count = 0;
				int row =1;
				String s="";
				while (st.hasMoreTokens()) {
					s= st.nextToken();
					
					// 含ROWIDX的行为一条销售记录，否则为产品的默认值
					if(s.indexOf("&ROWIDX=")>=0){
						
						rowIndex = getParamValue(s, "ROWIDX");
						date = getParamValue(s, "RQ");
						locationRecord = getParamValue(s, "WZJL");
						quantity = getParamValue(s, "COUNT");
						unitPrice = getParamValue(s, "DANJIA");
						discount = getParamValue(s, "ZK");
						secondDiscount = getParamValue(s, "ZSZ");
						coupon = getParamValue(s, "YOUH");
						community = getParamValue(s, "SHEQ");
						amount = getParamValue(s, "JINE");
						stockCount = getParamValue(s, "KC_COUNT");
						stockMinimum = getParamValue(s, "KC_MIN");
						cleanCount = getParamValue(s, "CL_COUNT");
						displayLevel = getParamValue(s, "CL_GD");
						displayMethod = getParamValue(s, "CL_FS");
						displayPosition = getParamValue(s, "CL_WZ");
						photo = getParamValue(s, "ZP");
						memberCode = getParamValue(s, "HY_CODE");
						remark = getParamValue(s, "BZ");

						HashMap<String, Object> item = new HashMap<String, Object>();
						
						// Numbers records from 1 in reply order. The third record with RQ value X
						// shows "3 - X".
						item.put("RQ", row++ + " - " + date);
						// A parse failure here is caught by the outer catch, which shows the
						// network-problem toast instead of the list.
						if (Integer.parseInt(stockCount) < Integer.parseInt(stockMinimum)) {
				        		item.put("QH_IMG", R.drawable.kun_qh);
				        } else {
				        		item.put("QH_IMG", R.drawable.kun);
				        }
						item.put("WZJL", locationRecord);
						item.put("XL", quantity);
						item.put("DANJIA", unitPrice);
						item.put("ZK", discount);
						item.put("ZSZ", secondDiscount);
						item.put("YOUH", coupon);
						item.put("SHEQ", community);
						item.put("JINE", amount);
						item.put("KC_COUNT", stockCount);
						item.put("KC_MIN", stockMinimum);
						item.put("CL_COUNT", cleanCount);
						item.put("CL_GD", displayLevel);
						item.put("CL_FS", displayMethod);
						item.put("CL_WZ", displayPosition);
						item.put("ZP", photo);
						item.put("HY_CODE", memberCode);
						item.put("BZ", remark);
						item.put("ROWIDX", rowIndex);

						salesList.add(item);
						count++;
						
					}
					else{
						
						// Default lines set only these ten fields. The others keep the values from
						// the previous record line.
						discount = getParamValue(s, "ZK");
						secondDiscount = getParamValue(s, "ZSZ");
						stockMinimum = getParamValue(s, "KC_MIN");
						stockCount = getParamValue(s, "KC_COUNT");
						cleanCount = getParamValue(s, "CL_COUNT");
						displayLevel = getParamValue(s, "CL_GD");
						displayMethod = getParamValue(s, "CL_FS");
						displayPosition = getParamValue(s, "CL_WZ");
						
						unitPrice = getParamValue(s, "DANJIA");
						photo = getParamValue(s, "ZP");
						
					}
					
				}
				
			    // A successful reply with no record lines still builds an empty list, and the user
			    // is told to add a record.
			    if (count <= 0) {
			    	try {
			    		showMessage(customerName+ "-今日无:"+productModel+"("+barcode+")产品的销售记录\n点击”新增“图标增加记录");
					} catch (Exception ex) {
						
			    		}
				}
				
				// Binds map keys to row views by position in the two arrays. YOUH, SHEQ, KC_MIN
				// and ROWIDX are not displayed but stay in each map for the edit intent.
				adapter = new SimpleAdapter(this, salesList, R.layout.listview_xs_list_item,
						new String[] { "RQ", "QH_IMG", "WZJL", "XL", "DANJIA", "JINE", "KC_COUNT", "CL_COUNT", "CL_WZ", "CL_FS", "CL_GD", "ZP", "HY_CODE", "BZ", "ZK", "ZSZ" },
						new int[] { R.id.xtitle, R.id.qh_Image, R.id.xjl, R.id.xxl,R.id.xdj, R.id.xje, R.id.xkc, R.id.xcl, R.id.xclwz, R.id.xclfs,R.id.xclgd, R.id.xzp, R.id.xhy, R.id.xbz, R.id.zk, R.id.zsz });
				
				listView.setAdapter(adapter);
				
				// Sends every stored field of the tapped row plus its index. onActivityResult uses
				// that index to put the edited row back in the same place.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						Intent xs = new Intent();
						xs.setClass(ListView_kh_xs_list_Activity.this, Edit_and_Add_sales_list_Activity.class);
				        
				        xs.putExtra("CZ", "EDIT_SALES_LIST");

				 		xs.putExtra("kh_code", customerCode);
						xs.putExtra("tm_code", barcode);				
						xs.putExtra("XH", productModel);
						xs.putExtra("kh_name", customerName);
						xs.putExtra("sp_name", productName);
	
						xs.putExtra("WZJL", salesList.get(position).get("WZJL").toString());
						xs.putExtra("XL", salesList.get(position).get("XL").toString());
						xs.putExtra("DANJIA", salesList.get(position).get("DANJIA").toString());
						xs.putExtra("ZK", salesList.get(position).get("ZK").toString());
						xs.putExtra("ZSZ", salesList.get(position).get("ZSZ").toString());
						xs.putExtra("YOUH", salesList.get(position).get("YOUH").toString());
						xs.putExtra("SHEQ", salesList.get(position).get("SHEQ").toString());
						xs.putExtra("JINE", salesList.get(position).get("JINE").toString());
						xs.putExtra("KC_COUNT", salesList.get(position).get("KC_COUNT").toString());
						xs.putExtra("KC_MIN", salesList.get(position).get("KC_MIN").toString());
						xs.putExtra("CL_COUNT", salesList.get(position).get("CL_COUNT").toString());
						xs.putExtra("CL_GD", salesList.get(position).get("CL_GD").toString());
						xs.putExtra("CL_FS", salesList.get(position).get("CL_FS").toString());
						xs.putExtra("CL_WZ", salesList.get(position).get("CL_WZ").toString());
						xs.putExtra("ZP", salesList.get(position).get("ZP").toString());	
						xs.putExtra("HY_CODE", salesList.get(position).get("HY_CODE").toString());
						xs.putExtra("BZ", salesList.get(position).get("BZ").toString());	
						xs.putExtra("ROWIDX", salesList.get(position).get("ROWIDX").toString());
						
						xs.putExtra("position", ""+position);
						
						xs.putExtra("lo", longitude);
						xs.putExtra("la", latitude);
						xs.putExtra("kh_lo", customerLongitude);
						xs.putExtra("kh_la", customerLatitude);
						xs.putExtra("jl_kh", distance);
						xs.putExtra("LXJL", contactRecord);
										                
						startActivityForResult(xs, 1);
						
						
					}
				});

			} else {				
				try {
					this.showMessage(response);
				} catch (Exception ex) {
		    	}
			}
			
		} catch (Exception e) {	
			// Any exception while building the list, parse errors included, ends here with this
			// toast.
			Toast.makeText(getApplicationContext(),"出现网络问题",Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Removes entries from the end one at a time and notifies the adapter after each removal,
	 * until size is 0.
	 */
	private void clearList() {
		int len = salesList.size();
		while (len > 0) {
			salesList.remove(len - 1);
			adapter.notifyDataSetChanged();
			len = salesList.size();
		}
	}
    //取得指定产品的销售记录
    protected void fetchSalesList() {
		// Shows the spinner before the request. handler hides it whatever the outcome.
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				
				// Reads the session token from the SETTING_PREF preferences, using "" if none is
				// stored.
				SharedPreferences sharedPreferences = config.context.getSharedPreferences("SETTING_PREF",
						Context.MODE_MULTI_PROCESS);
				
				String Msession = sharedPreferences.getString("Msession", "");

				// 格式：&CZ=SELECT_SALES_LIST&kh_code=&tm_code=
				
				
		    	HttpPost p;
		    	Message m = new Message();
		    	try {
					// Customer and barcode are URI-encoded. The session value is inserted as read.
					String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=SELECT_SALES_LIST&kh_code="+Uri.encode(customerCode)+"&tm_code="+Uri.encode(barcode);
		    		p = HttpUtil.getHttpPost(url);
					response = HttpUtil.queryStringForPost(p);
					// A null reply is turned into "" so that the startsWith check below works. An
					// empty reply then gets code 2.
					if (response == null) {
						response = "";
					}

					// An "ok:" prefix means records follow (code 1). Any other reply is shown
					// as-is (code 2). An exception gives code 3.
					if (response.startsWith("ok:")) {
						m.what = 1;						
					} else {
						m.what = 2;
					}
				} catch (Exception e) {
					m.what = 3;				
				}				
				// Hands the result to the UI thread. Reading response there is the only use of
				// what this thread wrote.
				handler.sendMessage(m);
			}
		}.start();
	}
    
    public void showMessage(String msg) {
		// Builds a dialog that cannot be dismissed with back, so the user must press its single OK
		// button, which closes it.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListView_kh_xs_list_Activity.this);
		alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,final int id) {
					}
				});
		final AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
    
    /**
     * Returns the value after the first "&field=" up to the next & or the end of the line, or null
     * if the key is absent. For example, line "&RQ=x&COUNT=5&ZK=9" with field COUNT: the substring
     * starts 5+2 characters past the match, giving "5&ZK=9", which is cut to "5".
     */
    public String getParamValue(String line,String field) {
		String value = null;
		int p = line.indexOf("&" + field + "=");
		if (p < 0) {
			return value;
		}
		// The offset adds 2 for the & and = around the field name, so the value starts just after
		// the =.
		value = line.substring(p + field.length() + 2);
		p = value.indexOf("&");
		if (p >= 0) {
			value = value.substring(0,p);
		}
		return value;
	}
}
