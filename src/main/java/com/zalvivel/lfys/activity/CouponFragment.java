/*
 * Hosts three coupon lists (platform, Alipay and WeChat) as child fragments stacked in
 * rl_container, with one shown at a time. initMiddleContainer adds all three in one transaction
 * and shows only the platform list. A tap on a tab header goes to showContainerContent, which
 * swaps which child is shown, restyles all three headers and tells the new child it is visible.
 * setUserVisibleHint passes visibility on to the current child. If no child exists yet, it sets
 * the static flag shownBeforeLists, which initMiddleContainer checks to pass the hint on once the
 * platform list is made.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.PromptUtil;

/**
 * 卡券页，切换平台、支付宝、微信卡券列表
 */
public class CouponFragment extends Fragment implements View.OnClickListener {

    /**
     * The flag is static, so it is shared by every instance and outlives any single one. Nothing
     * here sets it back to false.
     */
    public static boolean shownBeforeLists = false;

    private LinearLayout llPlatformCoupon;
    private LinearLayout llAlipayCoupon;
    private LinearLayout llWechatCoupon;
    private TextView tvPlatform;
    private TextView tvAlipay;
    private TextView tvWechat;

    /**
     * The host activity must be a BaseActivity; otherwise the cast in onCreateView throws.
     */
    private BaseActivity context;
    private Intent intent;
    /**
     * This stays null until initMiddleContainer runs; setUserVisibleHint relies on that to know
     * whether the children exist yet.
     */
    private Fragment currentFragment;
    public PlatformUsedFragment platformUsedFragment;
    public WechatUsedFragment wechatUsedFragment;
    public AlipayUsedFragment alipayUsedFragment;

    private ImageView ivPlatformCoupon;
    private ImageView ivAlipayCoupon;
    private ImageView ivWechatCoupon;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored for the toast and for reading colour resources in showContainerContent.
        context = (BaseActivity)getActivity();

        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        // This binds all tab views and sets this fragment as the click listener of the three tab
        // layouts.
        initViews(view);
        // A view made again finds its lists still held by the child fragment manager.
        if (platformUsedFragment == null)
            initMiddleContainer();

        return view;
    }

    private void initViews(View view) {
        ivPlatformCoupon = (ImageView) view.findViewById(R.id.iv_platform_coupon);
        ivAlipayCoupon = (ImageView) view.findViewById(R.id.iv_alipay_coupon);
        ivWechatCoupon = (ImageView) view.findViewById(R.id.iv_wechat_coupon);

        llPlatformCoupon = (LinearLayout) view.findViewById(R.id.ll_platform_coupon);
        llAlipayCoupon = (LinearLayout) view.findViewById(R.id.ll_alipay_coupon);
        llWechatCoupon = (LinearLayout) view.findViewById(R.id.ll_wechat_coupon);
        llPlatformCoupon.setOnClickListener(this);
        llAlipayCoupon.setOnClickListener(this);
        llWechatCoupon.setOnClickListener(this);

        tvPlatform = (TextView) view.findViewById(R.id.tv_platform_coupon);
        tvAlipay = (TextView) view.findViewById(R.id.tv_alipay_coupon);
        tvWechat = (TextView) view.findViewById(R.id.tv_wechat_coupon);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only becoming visible is handled; a hint of false is not passed on to any child.
        if(isVisibleToUser){
            if(currentFragment != null)
                currentFragment.setUserVisibleHint(true);
            else
                this.shownBeforeLists = true;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.ll_platform_coupon:
                // Each tab layout maps to its child list. The lists are created in
                // initMiddleContainer, so a tap before they exist passes null.
                showContainerContent(platformUsedFragment);
                break;
            case R.id.ll_alipay_coupon:
                showContainerContent(alipayUsedFragment);
                break;
            case R.id.ll_wechat_coupon:
                showContainerContent(wechatUsedFragment);
                break;
            case R.id.btn_topbar_coupon:
                PromptUtil.toast(context, "123");
                break;
            default:
                break;
        }
    }

    public void initMiddleContainer() {

        // All three lists are created at once and kept for the fragment's life, so switching tabs
        // only changes visibility and never reloads a list by recreating it.
        platformUsedFragment = new PlatformUsedFragment();
        alipayUsedFragment = new AlipayUsedFragment();
        wechatUsedFragment = new WechatUsedFragment();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The add of all three lists is recorded on the child fragment manager's back stack.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(R.id.rl_container, platformUsedFragment);
        fragmentTransaction.add(R.id.rl_container, alipayUsedFragment);
        fragmentTransaction.add(R.id.rl_container, wechatUsedFragment);
        // The first transaction shows only the platform list, so that list is the starting tab.
        fragmentTransaction.show(platformUsedFragment).hide(alipayUsedFragment).hide(wechatUsedFragment);
        fragmentTransaction.commit();

        // If this fragment became visible before the lists existed, the remembered flag lets the
        // platform list know now.
        if(this.shownBeforeLists)
            platformUsedFragment.setUserVisibleHint(true);

        // The platform list becomes current to match the transaction above, so a tap on its tab
        // returns early.
        currentFragment = platformUsedFragment;
    }

    private void showContainerContent(Fragment fragment) {
        // A tap on the tab already shown does nothing, not even restyling.
        if (currentFragment == fragment){
            return;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Each branch shows its list, hides the other two, and styles the headers: white
        // background, black text and the "_on" icon for the selected tab, and dark grey with white
        // text for the rest. A fragment that is not one of the three matches no branch.
        if (fragment == platformUsedFragment) {
            ft.show(platformUsedFragment).hide(alipayUsedFragment).hide(wechatUsedFragment);
            llPlatformCoupon.setBackgroundColor(getResources().getColor(R.color.bg_white));
            llAlipayCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));
            llWechatCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));

            // 换图
            this.ivPlatformCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_platform_on));
            this.ivAlipayCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_alipay));
            this.ivWechatCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_wechat));

            tvWechat.setTextColor(context.getResources().getColor(R.color.font_white));
            tvAlipay.setTextColor(context.getResources().getColor(R.color.font_white));
            tvPlatform.setTextColor(context.getResources().getColor(R.color.font_black));
        }
        if (fragment == alipayUsedFragment) {
            ft.show(alipayUsedFragment).hide(platformUsedFragment).hide(wechatUsedFragment);
            llPlatformCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));
            llAlipayCoupon.setBackgroundColor(getResources().getColor(R.color.bg_white));
            llWechatCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));

            // 换图
            this.ivPlatformCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_platform));
            this.ivAlipayCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_alipay_on));
            this.ivWechatCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_wechat));

            tvWechat.setTextColor(context.getResources().getColor(R.color.font_white));
            tvAlipay.setTextColor(context.getResources().getColor(R.color.font_black));
            tvPlatform.setTextColor(context.getResources().getColor(R.color.font_white));
        }
        if (fragment == wechatUsedFragment) {
            ft.show(wechatUsedFragment).hide(alipayUsedFragment).hide(platformUsedFragment);
            llPlatformCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));
            llAlipayCoupon.setBackgroundColor(getResources().getColor(R.color.bg_dark_grey));
            llWechatCoupon.setBackgroundColor(getResources().getColor(R.color.bg_white));

            // 换图
            this.ivPlatformCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_platform));
            this.ivAlipayCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_alipay));
            this.ivWechatCoupon.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_wechat_on));

            tvWechat.setTextColor(context.getResources().getColor(R.color.font_black));
            tvAlipay.setTextColor(context.getResources().getColor(R.color.font_white));
            tvPlatform.setTextColor(context.getResources().getColor(R.color.font_white));
        }

        // commit only schedules the transaction, so the visibility hint is sent straight to the
        // new list rather than waiting for it to appear.
        ft.commit();
        fragment.setUserVisibleHint(true);
        // Recording the new list lets later taps skip re-selecting it and lets setUserVisibleHint
        // reach it.
        currentFragment = fragment;
    }
}
