package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 下载条码扫描程序 (TMSM = 条码扫描). Every barcode button opens it when the phone has no scanner
 * program to answer "com.google.zxing.client.android.SCAN" (Edit_shangpin_Activity,
 * Edit_and_Add_sales_list_Activity, Edit_and_Add_dj_sales_list_Activity, ListView_xjx_ksxj_Activity,
 * ListView_ywy_xjd_cx_Activity); no extras, no result. Like the download step of
 * UpdateProgramActivity it hands the download to the phone with ACTION_VIEW: here the app market's
 * page of the scanner those screens look for (package com.google.zxing.client.android).
 */
public class DOWNLOAD_TMSM_Program_Activity extends Activity {

	static final String TMSM_PACKAGE = "com.google.zxing.client.android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_tmsm_program_activity);

		config.err_program = "DOWNLOAD_TMSM_Program_Activity.java";
		setTitle("下载条码扫描程序");

		TextView msg = (TextView) findViewById(R.id.tmsm_msg);
		msg.setText("手机中没有条码扫描程序（条码扫描器），不能扫描条码。"
				+ "\n\n若选择下载，将打开应用市场下载安装“条码扫描器”；"
				+ "\n安装后回到本软件，再点击扫描按钮。");

		Button button = (Button) findViewById(R.id.quxiao);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DOWNLOAD_TMSM_Program_Activity.this.finish();
			}
		});

		button = (Button) findViewById(R.id.btn_download);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 下载安装
				Uri uri = Uri.parse("market://details?id=" + TMSM_PACKAGE);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "手机中没有应用市场，请另行下载安装“条码扫描器”。", Toast.LENGTH_LONG).show();
				}
				DOWNLOAD_TMSM_Program_Activity.this.finish();
			}
		});
	}
}
