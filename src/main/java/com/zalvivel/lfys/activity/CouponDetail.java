/*
 * Shows the details of one coupon, whose kind is chosen by the int extra "CouponType" and whose
 * data comes from the serializable extra "entity". Type 1 is a platform coupon
 * (PlatPassLogEntity), which shows start and end dates and a remark. Types 2 and 3 are Alipay and
 * WeChat coupons; both use AliPassLogEntity and differ only in the enum that names their status,
 * and both hide the date and card-level rows. onCreate injects the views, fills them, and then
 * sets up the top bar. A missing entity or an unknown type leaves the layout untouched.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.AliPassLogEntity;
import com.zalvivel.lfys.entity.resp.PlatPassLogEntity;
import com.zalvivel.lfys.util.EnumUtil;

/**
 * 卡券详情页
 */
public class CouponDetail extends NavigationActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title) private TextView tvTitle;
    @ViewInject(R.id.tv_status) private TextView tvStatus;
    @ViewInject(R.id.ll_remark) private LinearLayout llRemark;
    @ViewInject(R.id.tv_vcode) private TextView tvVcode;
    @ViewInject(R.id.tv_truename) private TextView tvTruename;
    @ViewInject(R.id.tv_card_num) private TextView tvCardNum;
    @ViewInject(R.id.tv_card_name) private TextView tvCardName;
    @ViewInject(R.id.tv_tel) private TextView tvTel;
    @ViewInject(R.id.tv_get_time) private TextView tvGetTime;
    @ViewInject(R.id.tv_start_date) private TextView tvStartDate;
    @ViewInject(R.id.tv_end_date) private TextView tvEndDate;
    @ViewInject(R.id.tv_remark) private TextView tvRemark;
    @ViewInject(R.id.ll_start_date) private LinearLayout llStartDate;
    @ViewInject(R.id.ll_end_date) private LinearLayout llEndDate;
    @ViewInject(R.id.ll_card_level) private LinearLayout llCardLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        // Injection must come before fillData, which writes to the injected fields.
        ViewUtils.inject(this);
        fillData();
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        // Both buttons are top-bar views from the parent class; this page needs neither.
        btnTopbarSearch.setVisibility(View.GONE);
        btnTopbarBill.setVisibility(View.GONE);

        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("卡券详情");

    }

    protected void fillData(){
        // A missing extra yields -1, which falls to the default case, and no field is filled.
        int couponType = getIntent().getIntExtra("CouponType", -1);
        switch (couponType) {
            case 1:
                // A null entity returns early and leaves the layout's default text.
                PlatPassLogEntity platPassLogEntity = (PlatPassLogEntity)getIntent().getSerializableExtra("entity");
                if (platPassLogEntity == null) {
                    return;
                }

                tvTitle.setText(platPassLogEntity.getTitle());
                // The platform status code is mapped through CouponStatus; Alipay uses
                // AliPassStatus and WeChat uses WxPassStatus.
                tvStatus.setText(EnumUtil.CouponStatus.getName(platPassLogEntity.getStatus()));
                tvVcode.setText(platPassLogEntity.getVcode());
                tvTruename.setText(platPassLogEntity.getTruename());
                tvCardNum.setText(platPassLogEntity.getCardnum());
                tvCardName.setText(platPassLogEntity.getCardname());
                tvTel.setText(platPassLogEntity.getTel());
                tvGetTime.setText(platPassLogEntity.getGettime());
                tvEndDate.setText(platPassLogEntity.getEnddate());
                tvStartDate.setText(platPassLogEntity.getStartdate());
                // Only platform coupons reveal the remark row; the other two cases leave it as the
                // layout sets it.
                llRemark.setVisibility(View.VISIBLE);
                tvRemark.setText(platPassLogEntity.getRemarks());
                break;
            case 2:
                // The Alipay entity has no title getter, so the card name serves as both title and
                // card name.
                AliPassLogEntity aliPassLogEntity = (AliPassLogEntity)getIntent().getSerializableExtra("entity");
                if (aliPassLogEntity == null) {
                    return;
                }

                tvTitle.setText(aliPassLogEntity.getCardname());
                tvStatus.setText(EnumUtil.AliPassStatus.getName(aliPassLogEntity.getStatus()));
                tvVcode.setText(aliPassLogEntity.getVerify_code());
                tvTruename.setText(aliPassLogEntity.getTruename());
                tvCardNum.setText(aliPassLogEntity.getCardnum());
                tvCardName.setText(aliPassLogEntity.getCardname());
                tvTel.setText(aliPassLogEntity.getTel());
                tvGetTime.setText(aliPassLogEntity.getGettime());
                // Alipay and WeChat coupons carry no start date, end date or card level, so those
                // rows are hidden.
                llStartDate.setVisibility(View.GONE);
                llEndDate.setVisibility(View.GONE);
                llCardLevel.setVisibility(View.GONE);
                break;
            case 3:
                // WeChat coupons share the Alipay entity class; only the status enum below
                // differs.
                AliPassLogEntity wechatEntity = (AliPassLogEntity)getIntent().getSerializableExtra("entity");
                if (wechatEntity == null) {
                    return;
                }

                tvTitle.setText(wechatEntity.getCardname());
                tvStatus.setText(EnumUtil.WxPassStatus.getName(wechatEntity.getStatus()));
                tvVcode.setText(wechatEntity.getVerify_code());
                tvTruename.setText(wechatEntity.getTruename());
                tvCardNum.setText(wechatEntity.getCardnum());
                tvCardName.setText(wechatEntity.getCardname());
                tvTel.setText(wechatEntity.getTel());
                tvGetTime.setText(wechatEntity.getGettime());
                llStartDate.setVisibility(View.GONE);
                llEndDate.setVisibility(View.GONE);
                llCardLevel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so every click goes straight to the parent class below.
        int viewId = v.getId();
        switch (viewId) {
        }

        super.onClick(v);
    }
}
