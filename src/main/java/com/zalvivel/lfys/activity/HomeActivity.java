/*
 * Hosts a tabbed home screen whose middle container stacks the receivable, deposit, member, coupon
 * and setting fragments and switches between them by hiding all but one. onCreate injects views,
 * registers with EventBus in initViews, builds the fragment stack and may simulate a tab click
 * chosen by the "index" extra. Bottom and top bar clicks go through onClick, which checks stored
 * keys, login and rule checks before showing a fragment or starting another activity.
 * showContainerContent keeps currentFragment and the bar styling in step, and onActivityResult
 * routes scanned codes by request code to the coupon or member fragments or posts them as events.
 */
package com.zalvivel.lfys.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.event.CameraEvent;
import com.zalvivel.lfys.event.DepositQueryEvent;
import com.zalvivel.lfys.event.DepositSettingEvent;
import com.zalvivel.lfys.event.ScanEvent;
import com.zalvivel.lfys.event.TTSEvent;
import com.zalvivel.lfys.fragment.DepositFragment;
import com.zalvivel.lfys.util.PromptUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends NavigationActivity {

    /**
     * Request codes 0 to 5 decide where onActivityResult sends a scanned code; in this class only
     * scanPayCode starts a scan, using RESULT_FOR_DEPOSIT_QUERY.
     */
    public static final int RESULT_FOR_PLATFORM = 0x00;
    public static final int RESULT_FOR_ALIPAY  = 0x01;
    public static final int RESULT_FOR_WECHAT  = 0x02;
    public static final int RESULT_FOR_MEMBER  = 0x03;
    public static final int RESULT_FOR_DEPOSIT_RECEIVALBE  = 0x04;
    public static final int RESULT_FOR_DEPOSIT_QUERY  = 0x05;

    // middle container for fragment
    @ViewInject(R.id.rl_middle_container)
    private RelativeLayout rlMiddleContainer;

    // top: navigation component
    @ViewInject(R.id.iv_back)
    private ImageView ivBack;
    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.btn_add)
    private ImageButton btnAdd;
    @ViewInject(R.id.btn_record)
    private ImageButton btnRecord;

    @ViewInject(R.id.btn_review)
    private ImageButton btnReview;

    // bottom: navigation component
    @ViewInject(R.id.rl_btn_receivable)
    protected RelativeLayout btnReceivable;
    @ViewInject(R.id.iv_bottom_receivable)
    protected ImageView ivBottomReceivable;
    @ViewInject(R.id.tv_bottom_receivable)
    protected TextView tvBottomReceivable;
    @ViewInject(R.id.rl_btn_member)
    protected RelativeLayout btnMember;
    @ViewInject(R.id.iv_bottom_member)
    protected ImageView ivBottomMember;
    @ViewInject(R.id.tv_bottom_member)
    protected TextView tvBottomMember;
    @ViewInject(R.id.rl_btn_coupon)
    protected RelativeLayout btnCoupon;
    @ViewInject(R.id.iv_bottom_coupon)
    protected ImageView ivBottomCoupon;
    @ViewInject(R.id.tv_bottom_coupon)
    protected TextView tvBottomCoupon;
    @ViewInject(R.id.rl_btn_setting)
    protected RelativeLayout btnSetting;
    @ViewInject(R.id.iv_bottom_setting)
    protected ImageView ivBottomSetting;
    @ViewInject(R.id.tv_bottom_setting)
    protected TextView tvBottomSetting;


    @ViewInject(R.id.rl_btn_deposit)
    protected RelativeLayout btnDeposit;


    /**
     * Copied from the "index" extra, -1 when absent; the values 1, 2 and 3 simulate clicks on the
     * member tab, the coupon tab and the top bar bill button, and any other value leaves the
     * receivable tab showing.
     */
    private int index;
    private ReceivableFragment receivableFragment;
    private MemberFragmentNew memberFragment;
    private SettingFragment settingFragment;
    private CouponFragment couponFragment;
    private DepositFragment depositFragment;
    /**
     * The fragment last passed to showContainerContent, compared by identity; it is null until
     * initMiddleContainer shows the receivable tab.
     */
    private Fragment currentFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        index = getIntent().getIntExtra("index", -1);
        // Injection has to follow setContentView so the ids resolve in the inflated layout, and it
        // has to precede initViews, which dereferences the injected fields.
        ViewUtils.inject(this);
        initViews();
        EventBus.getDefault().post(new TTSEvent());
        // The fragments are created here, so this must run before the simulated clicks below,
        // whose handlers show those fragments.
        initMiddleContainer();
        if (index != -1) {
            switch (index) {
                case 1: {
                    btnMember.performClick();
                    break;
                }
                case 2: {
                    btnCoupon.performClick();
                    break;
                }
                case 3: {
                    // By now initMiddleContainer has styled the receivable tab, which made the
                    // bill button visible and set its tag to "0".
                    btnTopbarBill.performClick();
                    break;
                }
            }
        }
        // Crash reports are tagged with the stored APP_KEY, or with an empty string when none is
        // stored.
        CrashReport.setUserId(sputil.getString("APP_KEY",""));
    }


    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        initBottomNavigationBar();
        btnTopbarBack.setVisibility(View.GONE);
        btnTopbarSearch.setVisibility(View.GONE);
        btnTopbarBill.setVisibility(View.GONE);
        ivTopbarLogo.setVisibility(View.VISIBLE);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDepositEvent(DepositSettingEvent event){
        if(sputil.getBoolean(getString(R.string.sp_prepay),false)){
            btnDeposit.setVisibility(View.VISIBLE);
        }else{
            btnDeposit.setVisibility(View.GONE);
            if(currentFragment == depositFragment){
                showContainerContent(receivableFragment);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 100){
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                EventBus.getDefault().post(new CameraEvent());
            }else{
                PromptUtil.toast(context,"相机权限被拒绝,请到应用设置开启");
            }
        }
        if(requestCode == 101){ //标识扫描
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                scanPayCode();
            }else{
                PromptUtil.toast(context,"相机权限被拒绝,请到应用设置开启");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the receivable tab, back sends the user to the launcher home screen rather than
        // finishing this activity; from any other tab it returns to the receivable tab. Returning
        // true consumes the key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(currentFragment==receivableFragment){
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }else{
                showContainerContent(receivableFragment);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets this activity as the listener for the five bottom tabs and the top scan button; onClick
     * tells them apart by view id.
     */
    public void initBottomNavigationBar() {
        btnReceivable.setOnClickListener(this);
        btnMember.setOnClickListener(this);
        btnCoupon.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnDeposit.setOnClickListener(this);
        btnTopbarScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn_receivable: {
                if (TextUtils.isEmpty(sputil.getString("APP_KEY", ""))) {
                    setAppKey();
                } else
                    showContainerContent(receivableFragment);
                break;
            }
            case R.id.rl_btn_member: {
                if (TextUtils.isEmpty(sputil.getString("SELLER_KEY", ""))) {
                    setSellerKey();
                } else if (!checkLogin()) {
                    return;
                } else {
                    if (!getRule("8")) {
                        return;
                    } else
                        showContainerContent(memberFragment);
                }
                break;
            }
            case R.id.rl_btn_coupon: {
                if (TextUtils.isEmpty(sputil.getString("SELLER_KEY", ""))) {
                    setSellerKey();
                } else if (!checkLogin()) {
                    return;
                } else {
                    if (!getRule("6")) {
                        return;
                    } else
                        showContainerContent(couponFragment);
                }
                break;
            }
            case R.id.rl_btn_deposit: {
                if (TextUtils.isEmpty(sputil.getString("APP_KEY", ""))) {
                    setAppKey();
                } else {
                    showContainerContent(depositFragment);
                }
                break;
            }

            case R.id.btn_topbar_scan:{
                scanPayCode();
                break;
            }
            case R.id.rl_btn_setting: {
                if (TextUtils.isEmpty(sputil.getString("APP_KEY", ""))) {
                    setAppKey();
                } else
                    showContainerContent(settingFragment);
                break;
            }
            case R.id.btn_topbar_search: {
                intent = new Intent(this, OrderSearchActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_topbar_right: {
                // The tag "0" is set by setBottomButtonStyle while the receivable tab is styled,
                // so the bill screen opens only from that state.
                if (v.getTag().equals("0")) {
                    if (TextUtils.isEmpty(sputil.getString("APP_KEY", ""))) {
                        setAppKey();
                    } else if (!checkLogin()) {
                        return;
                    } else {
                        if (!context.getRule("2")) {
                            return;
                        } else {
                            intent = new Intent(this, BillActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
            }

            case R.id.btn_add:{
                if (TextUtils.isEmpty(sputil.getString("SELLER_KEY", ""))) {
                    setSellerKey();
                } else if (!checkLogin()) {
                    return;
                } else {
                    if (!getRule("9")) {
                        return;
                    } else {
                        intent = new Intent(context, AddMemberActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            }

            case R.id.btn_review:{
                if (TextUtils.isEmpty(sputil.getString("SELLER_KEY", ""))) {
                    setSellerKey();
                } else if (!checkLogin()) {
                    return;
                } else {
                    if (!getRule("39")) {
                        return;
                    } else {
                        intent = new Intent(context, MemberReviewActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            }

            case R.id.btn_record:{
                if (TextUtils.isEmpty(sputil.getString("SELLER_KEY", ""))) {
                    setSellerKey();
                } else if (!checkLogin()) {
                    return;
                } else {
                    if (!context.getRule("10")) {
                        return;
                    } else {
                        intent = new Intent(this, MemberRecordActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            }

            case R.id.btn_topbar_coupon:{
                intent = new Intent(this, CouponGrantRecordActivity.class);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }



    /**
     * With camera permission the scanner opens under RESULT_FOR_DEPOSIT_QUERY, so the result is
     * posted as a DepositQueryEvent. Without it, permission is requested with code 101, and
     * onRequestPermissionsResult calls back here once it is granted.
     */
    private void scanPayCode(){
        int permissionState = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if(permissionState == PackageManager.PERMISSION_GRANTED){
            intent = new Intent(context, CaptureActivity.class);
            startActivityForResult(intent, RESULT_FOR_DEPOSIT_QUERY);
        }else if(permissionState == PackageManager.PERMISSION_DENIED){
            startRequestPermision(Manifest.permission.CAMERA, 101);
        }
    }


    // 多个Fragment叠加
    private void initMiddleContainer() {
        // All five fragments are added once to the same container and afterwards only shown or
        // hidden, so each keeps its views and state across tab switches.
        receivableFragment = new ReceivableFragment();
        depositFragment = new DepositFragment();
        memberFragment = new MemberFragmentNew();
        couponFragment = new CouponFragment();
        settingFragment = new SettingFragment();
        // The deposit tab button is visible only while the stored prepay flag is true; it defaults
        // to false.
        boolean prepayEnabled = sputil.getBoolean(getString(R.string.sp_prepay),false);
        if(prepayEnabled){
            btnDeposit.setVisibility(View.VISIBLE);
        }else{
            btnDeposit.setVisibility(View.GONE);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.add(R.id.rl_middle_container, receivableFragment);
        ft.add(R.id.rl_middle_container, depositFragment);
        ft.add(R.id.rl_middle_container, memberFragment);
        ft.add(R.id.rl_middle_container, couponFragment);
        ft.add(R.id.rl_middle_container, settingFragment);
        ft.show(receivableFragment).hide(memberFragment).hide(settingFragment).hide(couponFragment).hide(depositFragment);
        ft.commit();
        // currentFragment is still null here, so this call does not return early and it sets
        // currentFragment and styles the bars for the receivable tab.
        showContainerContent(receivableFragment);
    }


    private void showContainerContent(Fragment fragment) {
        // Returns early when the fragment is already current, so tapping the active tab does
        // nothing. Otherwise at most one identity check below matches, and it shows that fragment
        // and hides the other four in a single transaction.
        if(currentFragment == fragment) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (receivableFragment == fragment) {
            transaction.show(receivableFragment).hide(memberFragment).hide(settingFragment).hide(couponFragment).hide(depositFragment);
        }
        if (memberFragment == fragment) {
            transaction.show(memberFragment).hide(receivableFragment).hide(settingFragment).hide(couponFragment).hide(depositFragment);
        }

        if (couponFragment == fragment) {
            transaction.show(couponFragment).hide(receivableFragment).hide(settingFragment).hide(memberFragment).hide(depositFragment);
        }
        if (settingFragment == fragment) {
            transaction.show(settingFragment).hide(receivableFragment).hide(memberFragment).hide(couponFragment).hide(depositFragment);
        }
        if (depositFragment == fragment) {
            transaction.show(depositFragment).hide(receivableFragment).hide(memberFragment).hide(couponFragment).hide(settingFragment);
        }
        // Marks the newly shown fragment as visible to the user; the hidden fragments keep
        // whatever hint they had before.
        fragment.setUserVisibleHint(true);
        transaction.commit();
        // Recorded for the early return above, for onKeyDown and for onDepositEvent, which all
        // compare against it.
        currentFragment = fragment;
        setBottomButtonStyle(fragment);
    }

    private void setBottomButtonStyle(Fragment fragment) {

        // 全部参数还原成灰色
        ivBottomReceivable.setImageResource(R.drawable.icon_bottom_receivable);
        ivBottomMember.setImageResource(R.drawable.icon_bottom_member);
        ivBottomCoupon.setImageResource(R.drawable.icon_bottom_coupon);
        ivBottomSetting.setImageResource(R.drawable.icon_bottom_setting);
        tvBottomReceivable.setTextColor(getResources().getColor(R.color.navigation_bottom_font_off));
        tvBottomMember.setTextColor(getResources().getColor(R.color.navigation_bottom_font_off));
        tvBottomSetting.setTextColor(getResources().getColor(R.color.navigation_bottom_font_off));
        tvBottomCoupon.setTextColor(getResources().getColor(R.color.navigation_bottom_font_off));
        btnTopbarSearch.setVisibility(View.GONE);
        btnTopbarBill.setVisibility(View.GONE);
        btnTopbarCoupon.setVisibility(View.GONE);
        // The label is looked up inside the bill button; only the receivable branch shows it
        // again, with its text set.
        TextView tvRight = (TextView) btnTopbarBill.findViewById(R.id.tv_topbar_right);
        tvRight.setVisibility(View.GONE);

        if (fragment == memberFragment) {
            ivBottomMember.setImageResource(R.drawable.icon_bottom_member_on);
            tvBottomMember.setTextColor(getResources().getColor(R.color.navigation_top));
            btnAdd.setVisibility(View.VISIBLE);
            btnRecord.setVisibility(View.VISIBLE);
            btnReview.setVisibility(View.VISIBLE);
        }
        if (fragment == receivableFragment) {
            ivBottomReceivable.setImageResource(R.drawable.icon_bottom_receivable_on);
            tvBottomReceivable.setTextColor(getResources().getColor(R.color.navigation_top));
            btnTopbarBill.setVisibility(View.VISIBLE);
            tvRight.setText("流水");
            tvRight.setVisibility(View.VISIBLE);
            // This tag is what onClick checks before opening the bill screen.
            btnTopbarBill.setTag("0");
            // 标题设置
            tvTopbarTitle.setText("收款");
            btnTopbarBack.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            btnRecord.setVisibility(View.GONE);
            btnReview.setVisibility(View.GONE);
        }

        if (fragment == couponFragment) {
            ivBottomCoupon.setImageResource(R.drawable.icon_bottom_coupon_on);
            tvBottomCoupon.setTextColor(getResources().getColor(R.color.navigation_top));
            btnTopbarCoupon.setVisibility(View.VISIBLE);
            tvTopbarTitle.setText("卡券核销");
            btnTopbarBack.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            btnRecord.setVisibility(View.GONE);
            btnReview.setVisibility(View.GONE);
        }

        if (fragment == settingFragment) {
            ivBottomSetting.setImageResource(R.drawable.icon_bottom_setting_on);
            tvBottomSetting.setTextColor(getResources().getColor(R.color.navigation_top));
            tvTopbarTitle.setText("设置");
            btnTopbarBack.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            btnRecord.setVisibility(View.GONE);
            btnReview.setVisibility(View.GONE);
        }

        // The deposit tab marks its selected state on the button instead of swapping an icon, and
        // it is the only tab that shows the top scan button.
        if(fragment == depositFragment){
            btnDeposit.setSelected(true);
            btnTopbarBack.setVisibility(View.GONE);
            btnTopbarScan.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            btnRecord.setVisibility(View.GONE);
            btnReview.setVisibility(View.GONE);
        } else {
            btnDeposit.setSelected(false);
            btnTopbarScan.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 100 && data != null && !TextUtils.isEmpty(data.getStringExtra("code"))) {
            switch (requestCode) {
                case RESULT_FOR_PLATFORM: { // platform
                    couponFragment.platformUsedFragment.verifyCoupon(data.getStringExtra("code"));
                    break;
                }
                case RESULT_FOR_ALIPAY: { // alipay
                    couponFragment.alipayUsedFragment.verifyCoupon(data.getStringExtra("code"));
                    break;
                }
                case RESULT_FOR_WECHAT: { // wechat
                    couponFragment.wechatUsedFragment.verifyCoupon(data.getStringExtra("code"));
                    break;
                }
                case RESULT_FOR_MEMBER: { // member
                    String code = data.getStringExtra("code");
                    memberFragment.getMemberList(code);
                    break;
                }
                case RESULT_FOR_DEPOSIT_RECEIVALBE: {
                    EventBus.getDefault().post(new ScanEvent(data.getStringExtra("code")));
                    break;
                }
                case RESULT_FOR_DEPOSIT_QUERY: { //查询
                    EventBus.getDefault().post(new DepositQueryEvent(data.getStringExtra("code")));
                    break;
                }
            }
        } else if (resultCode != 102) {
            PromptUtil.toast(this, "扫描失败,请重试！！");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
