/*
 * Shows one product's details from the launching intent, and on "删除" posts a form from a worker
 * thread, then reports the outcome to a main-thread Handler. Message 1, a reply starting with
 * "ok:", finishes with RESULT_OK and the row position; 2 shows the server's text; 3 shows the
 * network-error string. The form is built from the extras read in onCreate plus the session token
 * in SETTING_PREF. The operation code, title and description are overridable, so a subclass can
 * reuse the whole flow.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.misaria.util.HttpUtil;

/**
 * 删除商品: confirm-and-delete screen of one product. ListView_del_shangpin_Activity opens it for
 * result with the product's edit extras (CZ "EDIT_SHANGPIN", CPLX_STR, sp_name, tm_code, XH, CODE,
 * TTCRM_LX, GG_BZ, BZJIAGE, TYPE, SJLB, CXLD, GJSM, PICF, position), as Edit_shangpin_Activity reads
 * them. "删除" posts CZ=DEL_SHANGPIN (Msession, CZ, CPLX_STR, CODE, TTCRM_LX); on "ok:" it returns
 * RESULT_OK with position, and the list drops that row. del_shangpin_fz_Activity does the same for
 * a product group.
 */
public class del_shangpin_Activity extends Activity {
	String code = "";
	String ttcrmType = "";
	String cplxType = "";
	String position;
	/**
	 * Field initializers run before a subclass constructor body, so del_shangpin_fz_Activity's
	 * DEL_SHANGPIN_FZ replaces this value before onCreate and buildFormEntity read it.
	 */
	String operation = "DEL_SHANGPIN";

	private Handler handler;
	/**
	 * Written by the worker thread in submit and read by the handler for message 2; the message is
	 * sent only after it is set.
	 */
	String responseText = "";
	String netErrorMessage = "";
	String url = "/zdt/zzb_daibanshiyi.jsp";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must be requested before setContentView; it lets submit and the handler show and hide
		// the title-bar spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.del_shangpin_activity);
		config.err_program = getClass().getSimpleName() + ".java";

		Intent intent = getIntent();
		position = intent.getStringExtra("position");
		code = intent.getStringExtra("CODE");
		ttcrmType = intent.getStringExtra("TTCRM_LX");
		cplxType = intent.getStringExtra("CPLX_STR");

		setTitle(title(intent));
		((TextView) findViewById(R.id.sp_msg)).setText(describe(intent));

		netErrorMessage = getString(R.string.net_err).toString();
		// Runs on the main thread, so dialogs and finish happen here rather than on the worker;
		// the spinner is turned off after every message, success included.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_LONG).show();

					Intent mIntent = new Intent();
					mIntent.putExtra("position", position + "");
					del_shangpin_Activity.this.setResult(RESULT_OK, mIntent);
					del_shangpin_Activity.this.finish();
				} else {
					// Any exception from building or showing the dialog is ignored; a message
					// number other than 1, 2 or 3 shows nothing.
					try {
						if (msg.what == 2)
							showMessage(responseText);
						else if (msg.what == 3)
							showMessage(netErrorMessage);
					} catch (Exception err) {
					}
				}
				del_shangpin_Activity.this.setProgressBarIndeterminateVisibility(false);
			}
		};

		Button submitButton = (Button) findViewById(R.id.btnOk);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});

		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				del_shangpin_Activity.this.finish();
			}
		};
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(close);
		((ImageButton) findViewById(R.id.system_back_button)).setOnClickListener(close);
	}

	/**
	 * Hook replaced by the group subclass; a missing extra appears as "null" through string
	 * concatenation.
	 */
	String title(Intent in) {
		return "删除商品>>" + in.getStringExtra("sp_name") + " - " + in.getStringExtra("XH");
	}

	/**
	 * Hook replaced by the group subclass; this version lists barcode, model, name, spec, standard
	 * price and type.
	 */
	String describe(Intent in) {
		return "条码：" + in.getStringExtra("tm_code") + "\n型号代码：" + in.getStringExtra("XH") + "\n名称："
				+ in.getStringExtra("sp_name") + "\n规格说明：" + in.getStringExtra("GG_BZ") + "\n标准价："
				+ in.getStringExtra("BZJIAGE") + "\n类型：" + in.getStringExtra("TYPE")
				+ "\n\n点击“删除”，该商品将从商品资料中删除。";
	}

	private void submit() {
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				final HttpPost request = HttpUtil.getHttpPost("http://" + config.ZDT_SERVER + url);
				request.setEntity(buildFormEntity());
				Message msg = new Message();
				try {
					responseText = HttpUtil.queryStringForPost(request);
					// A null reply becomes "" so startsWith cannot throw; it then counts as
					// failure (message 2) and shows an empty dialog.
					if (responseText == null)
						responseText = "";
					if (responseText.startsWith("ok:"))
						msg.what = 1;
					else
						msg.what = 2;
				} catch (Exception e) {
					// Any exception while building or sending the request becomes message 3 and
					// the generic net_err text.
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private UrlEncodedFormEntity buildFormEntity() {
		// The session token is read through the shared config.context, so that context has to be
		// set before the first submit.
		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		String session = settings.getString("Msession", "");
		List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		formparams.add(new BasicNameValuePair("Msession", session));
		formparams.add(new BasicNameValuePair("CZ", operation));
		formparams.add(new BasicNameValuePair("CPLX_STR", cplxType));
		formparams.add(new BasicNameValuePair("CODE", code));
		formparams.add(new BasicNameValuePair("TTCRM_LX", ttcrmType));
		try {
			// The five fields are sent form-encoded as UTF-8, so non-ASCII values survive.
			return new UrlEncodedFormEntity(formparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The only button just closes the dialog; setCancelable(false) keeps back from dismissing
		// it.
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.create().show();
	}
}
