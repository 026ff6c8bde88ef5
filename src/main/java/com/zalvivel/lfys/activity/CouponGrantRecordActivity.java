/*
 * Shows coupon grant records on three tabs (platform, Alipay, WeChat), each backed by its own
 * fragment inside one shared container. onCreate injects the views, wires the top bar and the tab
 * clicks, then builds all three fragments, adds them to the container together and selects the
 * platform tab. After that, tab clicks only change visibility through showContainerContent, which
 * also restyles the tab bar and records the chosen fragment in currentFragment. Because the
 * fragments are added once and then only shown or hidden, each keeps its state while the user
 * switches tabs.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;

public class CouponGrantRecordActivity extends NavigationActivity implements View.OnClickListener {
	private BaseActivity context;

	@ViewInject(R.id.ll_platform_coupon)
	private LinearLayout llPlatformCoupon;
	@ViewInject(R.id.ll_alipay_coupon)
	private LinearLayout llAlipayCoupon;
	@ViewInject(R.id.ll_wechat_coupon)
	private LinearLayout llWechatCoupon;

	/**
	 * Fragment now visible in the container. It is null until the first call to
	 * showContainerContent, which lets the initial selection in initMiddleContainer go through.
	 */
	private Fragment currentFragment;
	private PlatformCouponGrantRecordFragment platformRecordFragment;
	private AlipayCouponGrantRecordFragment alipayRecordFragment;
	private WechatCouponGrantRecordFragment wechatRecordFragment;

	// 三个切换按钮的图片和文字
	@ViewInject(R.id.iv_platform_coupon)
	private ImageView ivPlatformCoupon;
	@ViewInject(R.id.iv_alipay_coupon)
	private ImageView ivAlipayCoupon;
	@ViewInject(R.id.iv_wechat_coupon)
	private ImageView ivWechatCoupon;
	@ViewInject(R.id.tv_wechat_coupon)
	private TextView tvWechat;
	@ViewInject(R.id.tv_alipay_coupon)
	private TextView tvAlipay;
	@ViewInject(R.id.tv_platform_coupon)
	private TextView tvPlatform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_grant_record);
		ViewUtils.inject(this);
		// initViews must run after ViewUtils.inject because it sets listeners on the injected
		// layouts. initMiddleContainer comes next because it restyles those same tab views.
		initViews();
		initMiddleContainer();
		context = this;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each tab layout maps to its own fragment. Other ids, such as the top bar buttons, are
		// left to the parent's onClick called above.
		switch (v.getId()) {
		case R.id.ll_platform_coupon:
			showContainerContent(platformRecordFragment);
			break;
		case R.id.ll_alipay_coupon:
			showContainerContent(alipayRecordFragment);
			break;
		case R.id.ll_wechat_coupon:
			showContainerContent(wechatRecordFragment);
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initViews();
		super.initTopNavigationBar();
		// The shared top bar's search and bill buttons have no use on this screen, so they are
		// hidden.
		btnTopbarSearch.setVisibility(View.GONE);
		btnTopbarBill.setVisibility(View.GONE);
		llPlatformCoupon.setOnClickListener(this);
		llAlipayCoupon.setOnClickListener(this);
		llWechatCoupon.setOnClickListener(this);
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("发放记录");
	}

	// 优惠券箱的中间容器
	private void initMiddleContainer() {

		// 创建三个fragment对象
		platformRecordFragment = new PlatformCouponGrantRecordFragment(this);
		alipayRecordFragment = new AlipayCouponGrantRecordFragment(this);
		wechatRecordFragment = new WechatCouponGrantRecordFragment(this);

		// 事务开始
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// 添加fragment
		transaction.add(R.id.rl_container, platformRecordFragment);
		// All three fragments share the rl_container slot. Adding them together means later
		// switches only need show and hide, not add or replace.
		transaction.add(R.id.rl_container, alipayRecordFragment);
		transaction.add(R.id.rl_container, wechatRecordFragment);

		// 显示平台fragment,隐藏其他的fragment,并提交
		transaction.show(platformRecordFragment).hide(alipayRecordFragment).hide(wechatRecordFragment);
		transaction.commit();
		// currentFragment is still null here, so this call is not skipped. It shows the platform
		// fragment again, gives the platform tab its selected styling and records it as current.
		showContainerContent(platformRecordFragment);
	}

	// 显示内容布局的方法，切换容器中的fragment
	private void showContainerContent(Fragment fragment) {
		// 如果需要切换的对象与原来一样
		if (currentFragment == fragment) {
			// Tapping the tab that is already selected does nothing, so no empty transaction is
			// committed and no repeat visibility hint is sent.
			return;
		}
		// 修改按钮的背景、图片、颜色
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Each branch shows one fragment and hides the other two. The chosen tab gets a white
		// background, its _on icon and black text, while the other two get dark grey backgrounds,
		// plain icons and white text.
		if (fragment == platformRecordFragment) {
			// 显示平台fragment,隐藏其他的fragment
			transaction.show(platformRecordFragment).hide(alipayRecordFragment).hide(wechatRecordFragment);

			/* 重设三个按钮的颜色 */
			llPlatformCoupon.setBackgroundColor(getResources().getColor(R.color.bg_white));
			llAlipayCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));
			llWechatCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));

			ivPlatformCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_platform_on));
			ivAlipayCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_alipay));
			ivWechatCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_wechat));

			tvWechat.setTextColor(getResources().getColor(R.color.font_white));
			tvAlipay.setTextColor(getResources().getColor(R.color.font_white));
			tvPlatform.setTextColor(getResources().getColor(R.color.font_black));

		}
		if (fragment == alipayRecordFragment) {
			// 显示支付宝fragment,隐藏其他的fragment
			transaction.show(alipayRecordFragment).hide(platformRecordFragment).hide(wechatRecordFragment);

			/* 重设三个按钮的颜色 */
			llPlatformCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));
			llAlipayCoupon.setBackgroundColor(getResources().getColor(R.color.bg_white));
			llWechatCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));

			ivPlatformCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_platform));
			ivAlipayCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_alipay_on));
			ivWechatCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_wechat));

			tvWechat.setTextColor(getResources().getColor(R.color.font_white));
			tvAlipay.setTextColor(getResources().getColor(R.color.font_black));
			tvPlatform.setTextColor(getResources().getColor(R.color.font_white));
		}

		if (fragment == wechatRecordFragment) {
			// 显示微信fragment,隐藏其他的fragment
			transaction.show(wechatRecordFragment).hide(alipayRecordFragment).hide(platformRecordFragment);

			/* 重设三个按钮的颜色 */
			llPlatformCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));
			llAlipayCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));
			llWechatCoupon.setBackgroundColor(getResources().getColor(R.color.bg_white));

			ivPlatformCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_platform));
			ivAlipayCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_alipay));
			ivWechatCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_wechat_on));

			tvWechat.setTextColor(getResources().getColor(R.color.font_black));
			tvAlipay.setTextColor(getResources().getColor(R.color.font_white));
			tvPlatform.setTextColor(getResources().getColor(R.color.font_white));

		}
		// 提交事务
		transaction.commit();

		// Stored so the next switch is compared against this fragment. A fragment other than the
		// three would match no branch, commit an empty transaction and still be stored here.
		currentFragment = fragment;

		// 对fragment 实时更新
		currentFragment.setUserVisibleHint(true);
	}

}
