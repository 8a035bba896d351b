/*
 * Shows one staff member's custom daily-report items for a date, lets a reviewer give a verdict
 * with a written opinion, posts it to the server and hands the opinion back to the calling screen.
 * onCreate reads the report keys from the launching Intent, sets up the buttons and the Handler,
 * then starts get_ywy_rb_list. Each network call runs on its own thread, stores the reply in the
 * shared result field and sends a message code to zzb_Handler. Code 1 builds the list from the
 * reply and code 8 returns to the caller; codes 2 and 3 show an alert and re-enable the buttons.
 * Tapping a row opens a per-item screen, and onActivityResult writes that item's new score and
 * opinion back into its row.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ywy_zdy_rb_view_Activity extends Activity {
	/**
	 * Mode passed by the caller, defaulting to "0" when absent; "0" disables the opinion box,
	 * hides the footer buttons and makes row taps open the read-only item screen.
	 */
	String SP_FLAG;
	private Handler zzb_Handler;
	private int dqdq_no = 0;
	private int ceng = 1;
	private ArrayList<HashMap<String, Object>> listItem = null;
	private String caozuo_flag = "";
	private String CPLX_STR = "";
	private int iiii = 0;
	String err_msg = "";
	/**
	 * Last server reply. A worker thread writes it before sending its message, and the Handler and
	 * show_ywy_rb_list read it on the main thread.
	 */
	String result = "";
	String SERVER_DATE = "";
	String rq = "";
	String YWY_NAME = "";
	String ywy_name_s = "";
	String KH_NAME = "";
	String KT_CODE = "";
	private ListView list;
	private SimpleAdapter listItemAdapter;
	Button butt1, butt2, butt3, butt4, butt5;
	/**
	 * Row index the caller passed in; it is echoed back unchanged in the result Intent so the
	 * caller knows which row to update.
	 */
	String position = "";
	String SP_MSG = "";
	EditText BZ;
	String YWY_MSG = "";
	String XSP_MSG = "";
	/**
	 * Verdict code sent as sp_flag. In approval mode 1 returns the report for refilling, 2
	 * forwards it to a superior, 3 approves and 4 rejects; in grading mode 1 to 4 run from poor to
	 * excellent.
	 */
	int sp_flag = 0;
	String XROWID_INDEX = "";
	String SP_MSG_INDEX = "";
	String YWY_MSG_INDEX = "";
    String ROWID = "";
    /**
     * Verdict style, defaulting to "1"; the value "2" swaps the four approval buttons for grades.
     */
    String SP_FS = "";
    private TextView msg_alert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so both requests come first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ywy_zdy_rb_view_activity);

		config.err_program = "ywy_zdy_rb_view_Activity.java";
		// Pads the content view by the system bar insets so the layout does not sit under the
		// status or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		Button title_left = (Button) findViewById(R.id.title_left);
		title_left.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ywy_zdy_rb_view_Activity.this.finish();

			}
		});
		Button title_center = (Button) findViewById(R.id.title_center);
		Button title_right = (Button) findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);

		Intent t = this.getIntent();
		position = t.getStringExtra("position");
		caozuo_flag = t.getStringExtra("form");
		SP_FLAG = t.getStringExtra("SP_FLAG");
		if (SP_FLAG == null)
			SP_FLAG = "0";
		YWY_NAME = t.getStringExtra("YWY_NAME");
		if (YWY_NAME == null)
			YWY_NAME = "";
		 ywy_name_s = t.getStringExtra("name_s");
		if (ywy_name_s == null)
			 ywy_name_s = "";
		rq = t.getStringExtra("RQ");
		if (rq == null)
			rq = "";

        YWY_MSG=t.getStringExtra("YWY_MSG");
		SP_MSG = t.getStringExtra("SP_MSG");
		KH_NAME = t.getStringExtra("KH_NAME");
		if (KH_NAME == null)
			KH_NAME = "";
		KT_CODE = t.getStringExtra("KT_CODE");
		if (KT_CODE == null)
			KT_CODE = "";
        ROWID = t.getStringExtra("ROWID");
        if (ROWID == null)
            ROWID = "";

		SP_FS = t.getStringExtra("SP_FS");
		if (SP_FS == null)
			SP_FS = "1";

        XSP_MSG = t.getStringExtra("XSP_MSG");
		if (XSP_MSG == null)
			XSP_MSG = "";


		t.getStringExtra("name_s");

		// The window title uses the full name, but the title button text below is cut to its first
		// five characters; for example "ABCDEFG" shows as "ABCDE".
		setTitle(""+rq+ywy_name_s);
		if(ywy_name_s.length()>5)
			ywy_name_s=ywy_name_s.substring(0,5);
		title_center.setText(""+rq+ywy_name_s);
		msg_alert=(TextView)findViewById(R.id.msg_alert);
		// The alert line shows YWY_MSG alone, or YWY_MSG and XSP_MSG on two lines when XSP_MSG is
		// non-empty.
		if(XSP_MSG.length()<=0)
			msg_alert.setText(YWY_MSG);
		else
			msg_alert.setText(""+YWY_MSG+"\n"+XSP_MSG);

		err_msg = getString(R.string.net_err).toString();

		butt1 = (Button) findViewById(R.id.butt1);
		butt2 = (Button) findViewById(R.id.butt2);
		butt3 = (Button) findViewById(R.id.butt3);
		butt4 = (Button) findViewById(R.id.butt4);
		butt5 = (Button) findViewById(R.id.butt5);

		// Each verdict button only records its code in sp_flag; validate then checks the opinion
		// and asks for confirmation before anything is sent.
		butt1.setText("批准");
		butt1.setTextSize(12);
		butt1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp_flag = 3;
				validate();
			}
		});
		butt2.setText("不准");
		butt2.setTextSize(12);
		butt2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp_flag = 4;
				validate();
			}
		});
		butt3.setText("驳回重填");
		butt3.setTextSize(12);
		butt3.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp_flag = 1;
				validate();
			}
		});
		butt4.setText("转上级");
		butt4.setTextSize(12);
		butt4.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp_flag = 2;
				validate();
			}
		});
		butt5.setText("帮助");
		butt5.setTextSize(12);

        // In grading mode the same four buttons get new labels and listeners, and the codes run in
        // reverse order: butt1 (excellent) sends 4 and butt4 (poor) sends 1. butt5 keeps its label
        // and gets no listener in either mode.
        if(SP_FS.equals("2")){
            butt1.setText("优");
            butt1.setTextSize(12);
            butt1.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp_flag = 4;
                    validate_yl();
                }
            });
            butt2.setText("良");
            butt2.setTextSize(12);
            butt2.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp_flag = 3;
                    validate_yl();
                }
            });
            butt3.setText("中");
            butt3.setTextSize(12);
            butt3.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp_flag = 2;
                    validate_yl();
                }
            });
            butt4.setText("差");
            butt4.setTextSize(12);
            butt4.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp_flag = 1;
                    validate_yl();
                }
            });
        }

		BZ = (EditText) findViewById(R.id.BZ);
		BZ.setText(SP_MSG);

		if (SP_FLAG.equals("0")) {
			BZ.setEnabled(false);
			LinearLayout xh_layout = (LinearLayout) findViewById(R.id.foot_butt);
			xh_layout.setVisibility(View.GONE);
		}

		// The Handler is created on the main thread during onCreate, so its callback runs there.
		// Worker threads therefore touch views only through these messages.
		zzb_Handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				ywy_zdy_rb_view_Activity.this
						.setProgressBarIndeterminateVisibility(false);
				// On failure replies (2) and exceptions (3) the buttons are re-enabled so the
				// reviewer can retry; on success (8) the activity finishes instead.
				if (msg.what == 2 || msg.what == 3) {
					butt1.setEnabled(true);
					butt2.setEnabled(true);
					butt3.setEnabled(true);
					butt4.setEnabled(true);
				}

				if (msg.what == 1) {
					show_ywy_rb_list();

				} else if (msg.what == 2) {
					try {
						showAlert(result);
					} catch (Exception ee) {

					}
				} else if (msg.what == 3) {
					try {
						showAlert(err_msg);
					} catch (Exception ee) {

					}

				} else if (msg.what == 8) {

					// sp_flag is still 0 only if no verdict button was pressed, so the reviewer is
					// warned that nothing was submitted.
					if(sp_flag==0){
						Toast.makeText(getApplicationContext(),
								"注意：未提交", Toast.LENGTH_LONG)
								.show();
						Toast.makeText(getApplicationContext(),
								"注意：未提交", Toast.LENGTH_LONG)
								.show();
					}


					// Returns the current opinion text as SP_MSG and the original position with
					// RESULT_OK, then closes.
					Intent t = new Intent();
					t.putExtra("SP_MSG", BZ.getText().toString());
					t.putExtra("position", "" + position);
					setResult(RESULT_OK, t);
					finish();


				}
				return true;
			}
		});

		get_ywy_rb_list();
	}

	private void validate() {
		// Only the length is checked, so an opinion of just spaces passes; an empty one shows a
		// toast and no dialog.
		if (BZ.getText().toString().length() <= 0) {
			Toast.makeText(getApplicationContext(), "审批意见不能空",
					Toast.LENGTH_LONG).show();
			return;
		}
        String oo="";
        if(sp_flag==1){
            oo="驳回重填";
        }else if(sp_flag==2){
            oo="转上级审批";
        }else if(sp_flag==3){
            oo="批准";
        }else if(sp_flag==4){
            oo="不准";
        }
		// submit runs only when the reviewer picks Yes; No simply closes the dialog and leaves
		// sp_flag set.
		new AlertDialog.Builder(this)
				.setTitle("确定提交？")
				.setMessage(oo + "，确定要提交吗。")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						submit();

					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();

	}

	private void validate_yl() {
		if (BZ.getText().toString().length() <= 0) {
			Toast.makeText(getApplicationContext(), "审批意见不能空",
					Toast.LENGTH_LONG).show();
			return;
		}
	    String oo="";
		if(sp_flag==1){
			oo="差";
		}else if(sp_flag==2){
			oo="中";
		}else if(sp_flag==3){
			oo="良";
		}else if(sp_flag==4){
			oo="优";
		}
		new AlertDialog.Builder(this)
				.setTitle("确定提交？")
				.setMessage(oo + "，确定要提交吗。")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						submit();

					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();

	}
	/**
	 * Disables the four verdict buttons before posting so a second tap cannot send a duplicate
	 * while the request is in flight. The Handler re-enables them on codes 2 and 3.
	 */
	private void submit() {
		setProgressBarIndeterminateVisibility(true);

		butt1.setEnabled(false);
		butt2.setEnabled(false);
		butt3.setEnabled(false);
		butt4.setEnabled(false);
		new Thread() {
			public void run() {
				String url = config.http_https
						+ config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_ml2.jsp";
				String re = makeEntity();
				Message message = new Message();
				try {
					result = config.httpPOST(url, re);

					// Only a reply starting with "ok:" counts as success; any other text goes into
					// result and is shown as an alert through code 2.
					if (result.startsWith("ok:")) {
						message.what = 8;

					} else {
						message.what = 2;
					}
				} catch (Exception e) {
					message.what = 3;

				}
				zzb_Handler.sendMessage(message);

			}
		}.start();

	}

	/**
	 * Body fields are joined as "&key=value"; only the typed opinion BZ is encoded. KH_CODE carries the value of
	 * KH_NAME. Msession is empty when the preference is not stored.
	 */
	private String makeEntity() {
		String Msession = getApplicationContext()
				.getSharedPreferences("SETTING_PREF",
						Context.MODE_MULTI_PROCESS)
				.getString("Msession", "");
		String re = "&Msession=" + Msession;
		re = re + "&BZ=" + Uri.encode(BZ.getText().toString());
		re = re + "&CZ=" + ("SUBMIT_SBSP_SP");
		re = re + "&KT_CODE=" + (KT_CODE);
		re = re + "&KH_CODE=" + (KH_NAME);
		re = re + "&RQ=" + (rq);
		// sp_flag goes out as its integer value, read in the mode set by SP_FS.
		re = re + "&sp_flag=" + (sp_flag);
        re = re + "&ROWID=" + (ROWID);
		re = re + "&SP_FS=" + (SP_FS);

		return re;
	}

	/**
	 * Removes rows from the end until the list is empty, notifying the adapter after each removal,
	 * so a reload starts from an empty list.
	 */
	private void deleteItem() {
		int size = this.listItem.size();
		while (size > 0) {
			this.listItem.remove(size - 1);
			listItemAdapter.notifyDataSetChanged();
			size = this.listItem.size();
		}
	}

	/**
	 * Fetches the report items with all parameters in the URL query and an empty POST body. The
	 * session token comes from SETTING_PREF and is empty when not stored.
	 */
	protected void get_ywy_rb_list() {

		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {

				String Msession = getApplicationContext()
						.getSharedPreferences("SETTING_PREF",
								Context.MODE_MULTI_PROCESS)
						.getString("Msession", "");
				String url = config.http_https
						+ config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_ml2.jsp?Msession=" + Msession
						+ "&CZ=YWY_ZDY_RB_LIST_SP" + "&RQ=" + rq
						+ "&YWY_NAME=" + YWY_NAME + "&KH_NAME=" + KH_NAME
						+ "&KT_CODE=" + KT_CODE;

				Message message = new Message();
				try {

					result = config.httpPOST(url, "");

					// Success is again recognised by the "ok:" prefix; code 1 makes the Handler
					// call show_ywy_rb_list, which parses result.
					if (result.startsWith("ok:")) {
						message.what = 1;

					} else {
						message.what = 2;
					}
				} catch (Exception e) {
					message.what = 3;
				}
				zzb_Handler.sendMessage(message);
			}
		}.start();

	}

	private void show_ywy_rb_list() {
		if (this.listItem != null) {
			deleteItem();
		}

		try {
			if (result == null)
				result = "";

			// Guards against a reply without "ok:" by showing it as a toast and leaving the list
			// unchanged.
			if (!result.startsWith("ok:")) {
				Toast.makeText(getApplicationContext(), "" + result,
						Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), "" + result,
						Toast.LENGTH_LONG).show();
				return;
			}

			// SERVER_DATE is read from the whole reply, not from a single line, and is passed to
			// every item screen opened from the list.
			SERVER_DATE = get_zd(result, "SERVER_DATE");
			StringTokenizer xx = new StringTokenizer(result, "\n");

			list = (ListView) findViewById(R.id.ListView01);
			listItem = new ArrayList<HashMap<String, Object>>();
			XROWID_INDEX = get_zd(result, "XROWID");
			SP_MSG_INDEX = get_zd(result, "SP_MSG");
			YWY_MSG_INDEX = get_zd(result, "YWY_MSG");
			int rec_num = 0,ii=0;
			// answered items, score obtained, full score
			int dtda=0;
			int dtdf=0;
			int tsdf=0;
			// The reply is split on newlines, and each line holding one item is parsed with
			// get_zd. A line that contains a field without "&TX=" yields a null TX, and TX.equals
			// then throws into the outer catch, which shows the network-problem toast.
			while (xx.hasMoreTokens()) {

				String line = xx.nextToken();
				// This is a plain substring test, so any line containing the letters "TX" anywhere
				// is treated as an item line.
				if (line.indexOf("TX") < 0) {
					continue;
				}
                ii++;
				String sp_sx = get_zd(line, "SP_SX");
				String TX = get_zd(line, "TX");
				String XH = get_zd(line, "XH");

				String TITLE = get_zd(line, "TITLE");
				String YQ = get_zd(line, "YQ");
				String PIC_FLAG = get_zd(line, "PIC_FLAG");
				// A missing PIC_FLAG counts as "1" (photo optional); "2" means required, and any
				// other value means no photo is needed.
				if (PIC_FLAG == null)
					PIC_FLAG = "1";
				String pic_msg = "不需要";
				if (PIC_FLAG.equals("1")) {
					pic_msg = "可选";
				} else if (PIC_FLAG.equals("2")) {
					pic_msg = "必须";
				}

				String N_XH = get_zd(line, "N_XH");
				String ADAAN = get_zd(line, "ADAAN");

				String BDAAN = get_zd(line, "BDAAN");
				if (BDAAN == null)
					BDAAN = "";
				// dtda counts answered items, those with a non-empty BDAAN, and ii counts every
				// item line, so the title shows for example 3/5 when three of five items are
				// answered.
				if(BDAAN.length()>0){
					dtda=dtda+1;
				}
				String XG_FLAG = get_zd(line, "XG_FLAG");

				String PS_MSG = get_zd(line, "PS_MSG");
				String TB_D = get_zd(line, "TB_D");
				String PS_D = get_zd(line, "PS_D");
				String pic_name = get_zd(line, "PIC_NAME");
				if (pic_name == null)
					pic_name = "";

				String XROWID = get_zd(line, "XROWID");


				String PS_FEN = get_zd(line, "PS_FEN");
				String GZJB = get_zd(line, "GZJB");

				// GZJB defaults to "0" whether the field is missing or empty.
				if(GZJB==null)
					GZJB="0";

				if (GZJB.length() <= 0)
					GZJB = "0";

				String BTFS = get_zd(line, "BTFS");
				// Scores that are missing or not integers are skipped, so they add nothing to the
				// obtained (dtdf) or full (tsdf) totals.
				try {
					dtdf=dtdf+Integer.parseInt(PS_FEN);
				}catch
				(Exception ee){

				}
				try {
					tsdf=tsdf+Integer.parseInt(BTFS);
				}catch
				(Exception ee){

				}

				String daan = "";
				// For TX "0" the displayed answer keeps only the options whose matching flag is
				// "1". For example, ADAAN "A^0,B^0,C" with BDAAN "1^0^1" gives options A, B, C
				// with flags 1, 0, 1, so daan becomes "A；C；".
				if (TX.equals("0")) {
					// options separated by "^0,", selection flags by "^"
					StringTokenizer flag_st = new StringTokenizer(BDAAN, "^");
					String rest = "";
					String option = "",flag="";
					int index_ss = 0;
					rest = ADAAN;

					while (rest.length() > 0) {
						flag = "0";
						index_ss = rest.indexOf("^0,");
						if (index_ss > 0) {
							option = rest.substring(0, index_ss);
							rest = rest.substring(index_ss + 3);
						} else if (index_ss == 0) {
							rest = rest.substring(+3);
							continue;

						} else {
							option = rest;
							rest = "";
						}
						if (flag_st.hasMoreTokens()) {
							flag = flag_st.nextToken();

						} else {
							flag = "0";

						}
						if (flag.equals("1")) {
							daan = daan + option + "；";
						}

					}
				} else {
					daan = BDAAN;
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("SP_SX", sp_sx);
				map.put("TX", TX);
				map.put("XH", XH);
				map.put("N_XH", N_XH);
				map.put("PIC_FLAG", PIC_FLAG);
				// The row title joins XH, TB_D and TITLE with "-"; a null part shows as the text
				// "null".
				map.put("Title", "" + XH + "-" + TB_D + "-" + TITLE);
				map.put("YQ", YQ);

				map.put("pic_msg", pic_msg);
				map.put("pic_name", pic_name);
				map.put("msg1", "照片：" + pic_msg + "   满分:" + BTFS + "  得分:"
						+ PS_FEN);

				map.put("ADAAN", ADAAN);
				map.put("BDAAN", BDAAN);
				map.put("DAAN", daan);

				map.put("XG_FLAG", XG_FLAG);
				map.put("TB_D", TB_D);
				map.put("PS_D", PS_D);
				map.put("PS_MSG", PS_MSG);
				map.put("PS_FEN", PS_FEN);
				map.put("BTFS", BTFS);
				map.put("GZJB", GZJB);
				map.put("XROWID", XROWID);

				// The row icon shows whether the item has a photo name.
				if (pic_name.length() <= 0) {
					map.put("img", R.drawable.kun);

				} else {
					map.put("img", R.drawable.menu_pic_03);
				}
				this.listItem.add(map);

				rec_num++;
			}
            try {
                // The title uses the short name, or the date when the name is empty. For example,
                // 3 answered out of 5 with a score of 12 out of 20 gives "(3/5，得分12/20)".
                setTitle(""+(ywy_name_s.length()<=0 ? rq : ywy_name_s)+"（"+dtda+"/"+ii+"，得分"+dtdf+"/"+tsdf+"）");

                // With no item lines the reviewer is told that the report items have not been
                // configured, but the adapter is still built over the empty list.
                if (rec_num <= 0) {
					try {
						showAlert("没有定义日报的提报项目，请系统管理员登录电脑，在“工作日报->系统管理员功能->自定义工作日报”中指定要提报的项目。");
					} catch (Exception ee) {

					}

				}
                // The key and view id arrays pair by position, so Title fills R.id.title, YQ fills
                // msg0, msg1 fills msg1, DAAN fills msg2, img fills image_butt and PS_MSG fills
                // ps_msg.
                listItemAdapter = new SimpleAdapter(this, listItem,
                        R.layout.listview_view_rb_item, new String[] { "Title", "YQ",
                        "msg1", "DAAN", "img", "PS_MSG" }, new int[] {
                        R.id.title, R.id.msg0, R.id.msg1, R.id.msg2,
                        R.id.image_butt, R.id.ps_msg });
            }catch (Exception ee){
                Toast.makeText(getApplicationContext(),
                        "出现网络问题", Toast.LENGTH_LONG).show();
                return;
            }

			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					HashMap<String, Object> map = (HashMap<String, Object>) parent
							.getItemAtPosition(position);

					// In view-only mode the item opens the read-only screen; otherwise it opens
					// the review screen, which also gets SP_SX and XROWID. Both use request code
					// 1.
					if (SP_FLAG == null | SP_FLAG.equals("0")) {
						Intent i = new Intent();

						i.setClass(getApplicationContext(),
								view_ywy_rb_Activity.class);

						i.putExtra("TX", (String) map.get("TX"));
						i.putExtra("N_XH", (String) map.get("N_XH"));
						i.putExtra("PIC_FLAG", (String) map.get("PIC_FLAG"));
						i.putExtra("Title", (String) map.get("Title"));
						i.putExtra("SERVER_DATE", SERVER_DATE);
						i.putExtra("YQ", (String) map.get("YQ"));
						i.putExtra("pic_name", (String) map.get("pic_name"));
						i.putExtra("pic_msg", (String) map.get("pic_msg"));
						i.putExtra("ADAAN", (String) map.get("ADAAN"));
						i.putExtra("BDAAN", (String) map.get("BDAAN"));
						i.putExtra("XG_FLAG", (String) map.get("XG_FLAG"));
						i.putExtra("PS_MSG", (String) map.get("PS_MSG"));
						i.putExtra("TB_D", (String) map.get("TB_D"));
						i.putExtra("PS_D", (String) map.get("PS_D"));
						i.putExtra("PS_FEN", (String) map.get("PS_FEN"));
						i.putExtra("GZJB", (String) map.get("GZJB"));
						i.putExtra("BTFS", (String) map.get("BTFS"));
						i.putExtra("RQ", "" + rq);
						i.putExtra("YWY_NAME", "" + YWY_NAME);
						i.putExtra("KH_NAME", "" + KH_NAME);
						i.putExtra("KT_CODE", "" + KT_CODE);

						i.putExtra("ywy_name_s", "" + ywy_name_s);
						// This position is the tapped list row, which shadows the field of the
						// same name; the item screen must return it so onActivityResult can find
						// the row.
						i.putExtra("position", "" + position);
						startActivityForResult(i, 1);
					} else {
						Intent i = new Intent();

						i.setClass(getApplicationContext(),
								sp_ywy_rb_Activity.class);

						i.putExtra("SP_SX", (String) map.get("SP_SX"));
						i.putExtra("TX", (String) map.get("TX"));
						i.putExtra("N_XH", (String) map.get("N_XH"));
						i.putExtra("PIC_FLAG", (String) map.get("PIC_FLAG"));
						i.putExtra("Title", (String) map.get("Title"));
						i.putExtra("SERVER_DATE", SERVER_DATE);
						i.putExtra("YQ", (String) map.get("YQ"));
						i.putExtra("pic_name", (String) map.get("pic_name"));
						i.putExtra("pic_msg", (String) map.get("pic_msg"));
						i.putExtra("ADAAN", (String) map.get("ADAAN"));
						i.putExtra("BDAAN", (String) map.get("BDAAN"));
						i.putExtra("XG_FLAG", (String) map.get("XG_FLAG"));
						i.putExtra("PS_MSG", (String) map.get("PS_MSG"));
						i.putExtra("TB_D", (String) map.get("TB_D"));
						i.putExtra("PS_D", (String) map.get("PS_D"));
                        i.putExtra("XROWID", (String) map.get("XROWID"));
						i.putExtra("PS_FEN", (String) map.get("PS_FEN"));
						i.putExtra("BTFS", (String) map.get("BTFS"));
						i.putExtra("GZJB", (String) map.get("GZJB"));

						i.putExtra("RQ", "" + rq);
						i.putExtra("YWY_NAME", "" + YWY_NAME);
						i.putExtra("KH_NAME", "" + KH_NAME);
						i.putExtra("KT_CODE", "" + KT_CODE);

						i.putExtra("ywy_name_s", "" + ywy_name_s);
						i.putExtra("position", "" + position);

						startActivityForResult(i, 1);
						return;
					}
				}
			});
		} catch (Exception ee) {
			Toast.makeText(getApplicationContext(), "出现网络问题",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {

		// Results other than RESULT_OK, such as the back key in the item screen, leave the list
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		String position = result.getStringExtra("position");

		// The returned position is parsed as the index into listItem, so it must be the row index
		// this activity sent.
		int ii = Integer.parseInt(position);

		result.getStringExtra("pic_name");
		String PS_FEN = result.getStringExtra("PS_FEN");

		String GZJB = result.getStringExtra("GZJB");
		String da_msg = result.getStringExtra("da_msg");

		// When the item screen returns no opinion, the row keeps its existing PS_MSG.
		if (da_msg == null) {
			da_msg = (String) listItem.get(ii).get("PS_MSG");
		}

		// A new map copies every key of the old row, replaces PS_FEN, GZJB and PS_MSG from the
		// result, and rebuilds msg1 with the new score.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("SP_SX", (String) listItem.get(ii).get("SP_SX"));
		map.put("TX", (String) listItem.get(ii).get("TX"));
		map.put("XH", (String) listItem.get(ii).get("XH"));
		map.put("N_XH", (String) listItem.get(ii).get("N_XH"));
		map.put("PIC_FLAG", (String) listItem.get(ii).get("PIC_FLAG"));
		map.put("Title", (String) listItem.get(ii).get("Title"));
		map.put("YQ", (String) listItem.get(ii).get("YQ"));

		map.put("pic_msg", (String) listItem.get(ii).get("pic_msg"));
		map.put("msg1",
				"照片："
						+ (String) listItem.get(ii).get("pic_msg")
						+ "   满分:" + (String) listItem.get(ii).get("BTFS")
						+ "  得分:" + PS_FEN);
		map.put("ADAAN", (String) listItem.get(ii).get("ADAAN"));
		map.put("BDAAN", (String) listItem.get(ii).get("BDAAN"));

		map.put("PS_MSG", da_msg);

		map.put("DAAN", (String) listItem.get(ii).get("DAAN"));
		map.put("pic_name", (String) listItem.get(ii).get("pic_name"));
		map.put("XG_FLAG", (String) listItem.get(ii).get("XG_FLAG"));
		map.put("img", listItem.get(ii).get("img"));
		map.put("TB_D", (String) listItem.get(ii).get("TB_D"));
		map.put("PS_D", (String) listItem.get(ii).get("PS_D"));
		map.put("PS_FEN", PS_FEN);
		map.put("BTFS", (String) listItem.get(ii).get("BTFS"));
		map.put("GZJB", GZJB);
        map.put("XROWID", (String) listItem.get(ii).get("XROWID"));
		// Removing and re-inserting at the same index puts the updated row back in its original
		// place.
		listItem.remove(ii);
		listItemAdapter.notifyDataSetChanged();

		listItem.add(ii, map);
		listItemAdapter.notifyDataSetChanged();

	}

	/**
	 * The dialog cannot be cancelled by the back key or by touching outside it; its single button
	 * just dismisses it.
	 */
	public void showAlert(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								return;

							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the text after "&field=" up to the next '&', or to the end of the input with
	 * whitespace trimmed, and null when the key is absent. Because of the leading '&' and trailing
	 * '=', "ROWID" does not match "&XROWID=". For example, on "&TX=0&XH=3\n" the field XH gives
	 * "3".
	 */
	public String get_zd(String result, String field) {
		int aa = result.indexOf("&" + field + "=");
		if (aa < 0)
			return null;
		String value = result.substring(aa + field.length() + 2);
		int bb = value.indexOf("&");
		if (bb >= 0)
			value = value.substring(0, bb);
		else
			value = value.trim();
		return value;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key closes the screen; repeats from holding the key are
		// ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
		}

		return false;
	}

}
