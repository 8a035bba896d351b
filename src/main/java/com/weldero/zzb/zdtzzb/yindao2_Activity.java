/*
 * Shows a five-page swipeable introduction. Each page is a separately inflated copy of the
 * yindao2_activity layout, filled with its own badge image, title, picture and HTML-styled
 * description, and the pages go to a ViewPager through GuideAdapter. A row of five dot images
 * tracks the current page through setPointImg, which onPageSelected calls with exactly one flag
 * set. The btn_back field is first bound to page one's button and later rebound to page five's,
 * and the page-change listener only changes whichever button the field holds at that moment. The
 * back key shows a swipe hint toast.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class yindao2_Activity extends Activity {
	private Button btn_back;
	private ViewPager mViewPager;
	/**
	 * Order in mList is page order; GuideAdapter reads it by position, so it must be filled before
	 * setAdapter is called.
	 */
	private List<View> mList = new ArrayList<>();
	private View view1, view2, view3,view4,view5 ;
	private ImageView point1, point2, point3,point4,point5;

	int[] color = { R.drawable.color_1, R.drawable.color_2,R.drawable.color_3,R.drawable.color_4,R.drawable.color_5,
			R.drawable.color_6,R.drawable.color_7,R.drawable.color_8,R.drawable.color_9,R.drawable.color_10,
			R.drawable.color_11,R.drawable.color_12
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.yindao2_activity);

		initView();


	}

	private void initView() {
		point1 = (ImageView) findViewById(R.id.point1);
		point2 = (ImageView) findViewById(R.id.point2);
		point3 = (ImageView) findViewById(R.id.point3);
		point4 = (ImageView) findViewById(R.id.point4);
		point5 = (ImageView) findViewById(R.id.point5);
		// lastPointTime starts at 0, so this first call always passes the 50 ms gate and lights
		// dot 1.
		setPointImg(0, true, false, false,false,false);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		// Each page gets its own inflation, so the five views hold separate children that share
		// the same ids; calling findViewById on a page view finds that page's widget, not the
		// activity's.
		view1 = View.inflate(this, R.layout.yindao2_activity, null);
		view2 = View.inflate(this, R.layout.yindao2_activity, null);
		view3 = View.inflate(this, R.layout.yindao2_activity, null);
		view4 = View.inflate(this, R.layout.yindao2_activity, null);
		view5 = View.inflate(this, R.layout.yindao2_activity, null);


		view1.setBackgroundResource(R.drawable.yindao_beijing);
		view2.setBackgroundResource(R.drawable.yindao_beijing);
		view3.setBackgroundResource(R.drawable.yindao_beijing);
		view4.setBackgroundResource(R.drawable.yindao_beijing);
		view5.setBackgroundResource(R.drawable.yindao_beijing);


		// This is page one's button; the field is reassigned further down to page five's button.
		btn_back = (Button) view1.findViewById(R.id.btn_back);
		btn_back.setText(" 定位轨迹视频 ");
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				config.zzb_open_url_activity(yindao2_Activity.this, config.http_https+config.get_ZDT_SERVER(yindao2_Activity.this.getApplicationContext())+"/m/guiji_video.jsp");
			}
		});

		ImageView tu = (ImageView) view1.findViewById(R.id.tu);
		tu.setImageResource(R.drawable.a_yd_1);
		tu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(yindao2_Activity.this.getApplicationContext(), "左右滑动", Toast.LENGTH_LONG).show();

			}
		});
		TextView bb_title1 = (TextView) view1.findViewById(R.id.bb_title);
		ImageView bbname_img1 = (ImageView) view1.findViewById(R.id.bbname_img);
		// tu1 is the same view as tu above, so icon_45 replaces a_yd_1 while the toast listener
		// already set on it stays.
		ImageView tu1 = (ImageView) view1.findViewById(R.id.tu);
		tu1.setImageResource(R.drawable.icon_45);
		TextView bb_sm1 = (TextView) view1.findViewById(R.id.bb_sm);//说明，介绍，禅述
		bbname_img1.setImageResource(R.drawable.zzb_zt1_3bb);
		// params is a single LayoutParams instance; assigning it to the other badge images below
		// shares it, so any later change to it reaches all five. The width is left as read and the
		// height becomes 120 pixels.
		ViewGroup.LayoutParams params = bbname_img1.getLayoutParams();
		params.width = bbname_img1.getLayoutParams().width;
		params.height = 120;
		bbname_img1.setLayoutParams(params);



		bb_sm1.setText("业务掌中宝app，是一套外勤业务定位管理工具，有三个版本：定位版、普及版、专业版，不同版本功能不同，适用于不同的单位。");

		// This HTML version replaces the plain text set just above; Html.fromHtml turns the font,
		// b, big and br tags into styled spans.
		bb_sm1.setText(
				Html.fromHtml("业务掌中宝app，是一套外勤业务定位管理工具，" +
				"有三个版本：定位版、普及版、专业版，不同版本功能不同，适用于不同的单位。用定位考勤手段<font color=red><b>解决</b></font>外出员工的<font color=red><b><BIG>脱岗问题</BIG></b></font>。<br><br><font color=red><b><BIG>十几年</BIG></b></font>的系统了，<font color=red><b>不怕你试</b></font>：注册之日起试用7日。之后<font color=red>每月</font>可激活<font color=red>试用3日</font>，您可择机激活（如节假日、夜间）严格测试系统（人数、功能不限），<font color=red>持续观察</font>数月、甚至几年，<font color=red>完全信任之前，请勿付款</font>。<br>"));


		ImageView bbname_img2 = (ImageView) view2.findViewById(R.id.bbname_img);
		TextView bb_title2 = (TextView) view2.findViewById(R.id.bb_title);
		ImageView tu2 = (ImageView) view2.findViewById(R.id.tu);
		TextView bb_sm2 = (TextView) view2.findViewById(R.id.bb_sm);//说明，介绍，禅述

		bbname_img2.setImageResource(R.drawable.zzb_zt1_dwbb);
		bbname_img2.setLayoutParams(params);

		bb_title2.setText("定位拍照打卡、定位轨迹、考勤管理...");
		tu2.setImageResource(R.drawable.zzb_xt1);

		bb_sm2.setText(
				Html.fromHtml(
						"<font color=red><b>按轨迹考勤、管控脱岗</b></font>：如上图，该员工8:26打卡上班，在附近停留4小时，于12:31到下个位置，" +
						"又停留大概70分钟，13:42到再下个位置，并停留较长时间（有多个点在此）。" +
						"上班期间，无论停止、还是运动，每10分钟<font color=red><b>自动定位</b></font>一次（一个点）,连续不断。持续记录我的活动轨迹，让领导随时看到我在哪里（证明我一直在岗）。"));

		ImageView bbname_img3 = (ImageView) view3.findViewById(R.id.bbname_img);
		TextView bb_title3 = (TextView) view3.findViewById(R.id.bb_title);
		ImageView tu3 = (ImageView) view3.findViewById(R.id.tu);
		TextView bb_sm3 = (TextView) view3.findViewById(R.id.bb_sm);//说明，介绍，禅述

		bbname_img3.setImageResource(R.drawable.zzb_zt1_pjbb);
		bbname_img3.setLayoutParams(params);

		bb_title3.setText("含定位版全部功能。增加：日报管理、审批单...");

		bb_title3.setText(
				Html.fromHtml("<font color=red><b>含定位版</b></font>全部功能。增加：日报管理、审批单..."));
		tu3.setImageResource(R.drawable.zzb_xt0);

		bb_sm3.setText(
				"普及版的打卡、轨迹、考勤等功能与定位版相同。形成的轨迹（如上图），也和定位版没区别，不同之处，就是比定位版多了日报管理、审批管理功能，您可以自定义日报、自定义多个审批单据，供员工用手机填写，领导用手机审批。");


		ImageView bbname_img4 = (ImageView) view4.findViewById(R.id.bbname_img);
		TextView bb_title4 = (TextView) view4.findViewById(R.id.bb_title);
		ImageView tu4 = (ImageView) view4.findViewById(R.id.tu);
		TextView bb_sm4 = (TextView) view4.findViewById(R.id.bb_sm);//说明，介绍，禅述

		bbname_img4.setImageResource(R.drawable.zzb_zt1_zybb);
		bbname_img4.setLayoutParams(params);

		bb_title4.setText("含普及版。增加：网点管理、现场记录、绩效...");

		bb_title4.setText(
				Html.fromHtml("<font color=red><b>含普及版</b></font>，增加：网点管理、现场记录、绩效..."));
		tu4.setImageResource(R.drawable.zzb_xt2);

		bb_sm4.setText(
				Html.fromHtml("<font color=red><b>确保员工到达工作地点</b></font>：如上图，该员工当日于8:56、11:55、16:03到达三个网点完成工作，让领导不去现场也能<font color=red><b>看到真实的现场</b></font>和工作结果（文字、数据、照片等），并按质量打分，将<font color=red><b>绩效管理</b></font>落实在日常工作中，让员工随时查到昨天的得分，真正<font color=red><b>提升</b></font>员工<font color=red><b>积极性</b></font>。"));


		ImageView bbname_img5 = (ImageView) view5.findViewById(R.id.bbname_img);
		TextView bb_title5 = (TextView) view5.findViewById(R.id.bb_title);
		ImageView tu5 = (ImageView) view5.findViewById(R.id.tu);
		TextView bb_sm5 = (TextView) view5.findViewById(R.id.bb_sm);//说明，介绍，禅述

		bbname_img5.setImageResource(R.drawable.xt_qhbb);
		bbname_img5.setLayoutParams(params);

		// Page five has no title; the empty string clears any text coming from the layout.
		bb_title5.setText("");

		tu5.setImageResource(R.drawable.icon_45);

		// Plain text rather than Html.fromHtml, so the line breaks come from the \n characters
		// instead of br tags.
		bb_sm5.setText(
				"系统管理员随时切换不同版本：\n" +
						"\n" +
						"app主菜单-账户管理-切换版本\n" +
						"电脑功能区-系统管理-切换版本\n" +
						"\n" +
						"更多信息，请浏览官网：\n" +
						"http://www.vendor-site.example\n或\n" +
						"http://"+config.get_ZDT_SERVER(this.getApplicationContext()));


		// From here on btn_back refers to page five's button, so the listener below and every
		// change made in onPageSelected apply to that button.
		btn_back = (Button) view5.findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});


		// Adding in this order gives the pages positions 0 to 4, which match the cases in
		// onPageSelected.
		mList.add(view1);
		mList.add(view2);
		mList.add(view3);
		mList.add(view4);
		mList.add(view5);
		mViewPager.setAdapter(new GuideAdapter());

		// 设置ViewPager的页面切换监听器
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each case lights dot position+1 through setPointImg; for example, swiping to
				// position 2 calls it with only the third flag true.
				switch (position) {
					case 0:
						setPointImg(position, true, false, false,false,false);

						btn_back.setVisibility(View.VISIBLE);
						btn_back.setText(" 看看轨迹视频 ");
						btn_back.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(
										config.context,
										"轨迹视频", Toast.LENGTH_LONG).show();

							}
						});
						break;
					case 1:
						setPointImg(position, false, true, false,false,false);

						btn_back.setVisibility(View.GONE);
						break;

					case 2:
						setPointImg(position, false, false, true,false,false);

						btn_back.setVisibility(View.GONE);

						break;

					case 3:
						setPointImg(position, false, false, false,true,false);

						btn_back.setVisibility(View.GONE);

						// falls through to the last page's handling
					case 4:
						setPointImg(position, false, false, false,false,true);

						// On position 4 the button becomes a visible close button whose click
						// finishes the activity.
						btn_back.setVisibility(View.VISIBLE);
						// 设置按钮文字
						btn_back.setText(" 关闭 ");
						btn_back.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 limits the toast to the initial press, not to auto-repeated events
		// while the key is held. Returning false reports the key as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			//不退出
			Toast.makeText(yindao2_Activity.this.getApplicationContext(), "左右滑动", Toast.LENGTH_LONG).show();
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:

			break;
		default:
			break;
		}
	}


	// 定义适配器
	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough to match them.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			((ViewPager) container).addView(mList.get(position));

			return mList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(mList.get(position));
		}
	}

	/**
	 * Time in milliseconds of the last dot update that was applied; 0 means none yet.
	 */
	long lastPointTime = 0;

	private void setPointImg(int index, boolean point1On, boolean point2On, boolean point3On,boolean point4On,boolean point5On) {
		long now = new Date().getTime();
		// ignore updates less than 50 ms apart
		if (now - lastPointTime < 50) {
			return;
		}
		config.getVerName(this);

		lastPointTime = now;
		// Each flag maps to one dot, point_on when true and point_off otherwise, so all five dots
		// are repainted on every applied call.
		if (point1On) {
			point1.setBackgroundResource(R.drawable.point_on);
		} else {
			point1.setBackgroundResource(R.drawable.point_off);
		}
		if (point2On) {
			point2.setBackgroundResource(R.drawable.point_on);
		} else {
			point2.setBackgroundResource(R.drawable.point_off);
		}
		if (point3On) {
			point3.setBackgroundResource(R.drawable.point_on);
		} else {
			point3.setBackgroundResource(R.drawable.point_off);
		}
		if (point4On) {
			point4.setBackgroundResource(R.drawable.point_on);
		} else {
			point4.setBackgroundResource(R.drawable.point_off);
		}
		if (point5On) {
			point5.setBackgroundResource(R.drawable.point_on);
		} else {
			point5.setBackgroundResource(R.drawable.point_off);
		}

	}

}
