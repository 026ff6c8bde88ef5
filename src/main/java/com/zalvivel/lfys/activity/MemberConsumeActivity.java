/*
 * Runs the member purchase screen. Staff enter a total, choose the member discount or a coupon,
 * and settle the purchase with one payment method or a mix of balance, cash and mobile amounts.
 * The text watcher and onActivityResult both lead to setTipText, which works out the discounted
 * actualprice and the remaining needMoney, and enables the confirm button only when nothing is
 * left to pay. payOrder checks the coupon condition and may route through checkMemberPwd before
 * pay. pay either hands a mobile amount to ChoosePayWayActivity, whose result code 100 comes back
 * to payCallBack, or posts the order itself; both posting paths fill the trade fields that print
 * reads for the receipt.
 */
package com.zalvivel.lfys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.common.HttpCallBack;
import com.zalvivel.lfys.entity.resp.CouponAvailEntity;
import com.zalvivel.lfys.entity.resp.PayOrderPostEntity;
import com.zalvivel.lfys.entity.resp.PlatPassLogEntity;
import com.zalvivel.lfys.module.CommonPrintModule;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.ColorUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.MathUtil;
import com.zalvivel.lfys.util.Md5Util;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.ActionSheet;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 会员消费Activity
 */
public class MemberConsumeActivity extends MemberBaseActivity {
    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult; the
     * mobile-payment hand-off uses a separate literal 100.
     */
    private static final int SCAN = 0;
    private static final int GETDISCOUNT = 1;
    private static final int BYCASH = 2;
    private static final int BYBALANCE = 3;
    private static final int BYMOBILE = 4;
    private static final int REMARK = 5;
    @ViewInject(R.id.tv_discount)
    private TextView tvDiscount;
    @ViewInject(R.id.rl_discount)
    private RelativeLayout rlDiscount;
    @ViewInject(R.id.edit_remark)
    private EditText editRemark;
    @ViewInject(R.id.rl_remark)
    private RelativeLayout rlRemark;
    @ViewInject(R.id.tv_remark)
    private TextView tvRemark;
    @ViewInject(R.id.edit_total_price)
    private EditText editTotalPrice;
    @ViewInject(R.id.btn_cash)
    private Button btnCash;
    @ViewInject(R.id.btn_balance)
    private Button btnBalance;
    @ViewInject(R.id.tv_tip)
    private TextView tvTip;
    @ViewInject(R.id.tv_tip_signle_way)
    private TextView tvTipSingleWay;
    @ViewInject(R.id.ll_single)
    private LinearLayout llSingle;
    @ViewInject(R.id.ll_mixtrue)
    private LinearLayout llMixtrue;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout llBottom;
    @ViewInject(R.id.btn_mixtrue)
    private Button btnMixtrue;
    @ViewInject(R.id.btn_mobile_pay)
    private Button btnMobilePay;
    @ViewInject(R.id.btn_by_cash)
    private RelativeLayout btnByCash;
    @ViewInject(R.id.btn_by_balance)
    private RelativeLayout btnByBalance;
    @ViewInject(R.id.btn_by_mobile)
    private RelativeLayout btnByMobile;
    @ViewInject(R.id.tv_cash)
    private TextView tvCash;
    @ViewInject(R.id.tv_balance)
    private TextView tvBalance;
    @ViewInject(R.id.tv_m_money)
    private TextView tvMMoney;
    /**
     * Set from the member's card number in initViews and used only on the printed receipt.
     */
    private String vipCardNum;
    /**
     * Replaced with the parsed server list in getCoupon's success callback.
     */
    private List<PlatPassLogEntity> coupons = new ArrayList<PlatPassLogEntity>();
    /**
     * Upper bound on the entered total; the watcher drops the last typed character when it is
     * exceeded, e.g. "100001" becomes "10000".
     */
    private static final int maxMoney = 100000;
    /**
     * -1 means no member discount is selected; setTipText falls back to the member rate only when
     * this is not -1 and no coupon is set.
     */
    private int discountSelectedIndex = -1;
    /**
     * Holds the single member-card label built in initViews; onClick builds its own local list for
     * SelectDiscountActivity.
     */
    ArrayList<String> discount = new ArrayList<String>();
    /**
     * The coupon returned by SelectDiscountActivity; when non-null, it takes precedence over the
     * member discount in setTipText and payOrder.
     */
    private CouponAvailEntity couponAvailEntity;
    /**
     * Discounted price computed by setTipText; it starts each run equal to the entered total and
     * is sent as actualprice when posting.
     */
    private double actualprice = 0.0d;
    /**
     * Remaining amount as formatted by setTipText, clamped to "0" when overpaid;
     * InputMoneyActivity receives it, and pay uses it as the default amount for single-method
     * payment.
     */
    private String needMoney = "";

    /**
     * Dispatches every registered click; the three direct pay buttons and the mixed-payment
     * confirm button all end in payOrder, which branches on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // btn_ok confirms a mixed payment, so payOrder and pay read the balance, cash and
                // mobile amounts from their text views.
                payOrder(v);
                break;
            case R.id.btn_topbar_scan:
                scan(this, SCAN);
                break;
            case R.id.rl_discount:
                // Passes the current selection and coupon so SelectDiscountActivity can show them;
                // its answer is handled under GETDISCOUNT. If member data is missing, the activity
                // starts with no extras.
                intent = new Intent(this, SelectDiscountActivity.class);
                if (memberDetailEntity != null) {
                    ArrayList<String> discount = new ArrayList<String>();
                    discount.add(memberDetailEntity.getCardname() + "(" + memberDetailEntity.getDiscountrate() + "折)");
                    intent.putStringArrayListExtra("discount", discount);
                    intent.putExtra("memberid", memberDetailEntity.getId());
                    intent.putExtra("discountSelectedIndex", discountSelectedIndex);
                    intent.putExtra("couponAvailEntity", couponAvailEntity);
                }
                startActivityForResult(intent, GETDISCOUNT);
                break;
            case R.id.rl_remark:
                intent = new Intent(getApplicationContext(), InputRemarkActivity.class);
                intent.putExtra("remark", tvRemark.getText().toString());
                intent.putExtra("title", "备注");
                startActivityForResult(intent, REMARK);
                break;
            case R.id.btn_balance:
                payOrder(v);
                break;
            case R.id.btn_by_cash:
                // Sends the current cash amount and the remaining amount; the returned value is
                // written back into tvCash under BYCASH.
                intent = new Intent(getApplicationContext(), InputMoneyActivity.class);
                intent.putExtra("title", "现金支付");
                intent.putExtra("money", tvCash.getText());
                intent.putExtra("needMoney", needMoney);
                startActivityForResult(intent, BYCASH);
                break;
            case R.id.btn_mobile_pay:
                payOrder(v);
                break;
            case R.id.btn_by_balance:
                if (memberDetailEntity == null) {
                    PromptUtil.toast(getApplicationContext(), "会员信息获取失败");
                    return;
                }
                // Available balance is the base money plus the free money, e.g. "50" and "10.5"
                // give 60.5, which is passed as the input ceiling.
                double balance = Double.parseDouble(memberDetailEntity.getMoney()) + Double.parseDouble(memberDetailEntity.getFreemoney());
                if (balance <= 0) {
                    PromptUtil.toast(getApplicationContext(), "会员余额为0");
                    return;
                }
                intent = new Intent(getApplicationContext(), InputMoneyActivity.class);
                intent.putExtra("money", tvBalance.getText());
                intent.putExtra("title", "余额支付");
                intent.putExtra("maxMoney", df.format(balance));
                intent.putExtra("needMoney", needMoney);
                startActivityForResult(intent, BYBALANCE);
                break;
            case R.id.btn_by_mobile:
                intent = new Intent(getApplicationContext(), InputMoneyActivity.class);
                intent.putExtra("money", tvMMoney.getText());
                intent.putExtra("title", "移动支付");
                intent.putExtra("needMoney", needMoney);
                startActivityForResult(intent, BYMOBILE);
                break;
            case R.id.btn_mixtrue:
                // The coupon condition is checked before the mixed panel opens, so an unmet
                // condition is reported here rather than at confirm.
                if (!checkCoupon()) {
                    return;
                }
                llMixtrue.setVisibility(View.VISIBLE);
                // Slides the mixed panel in from one width to the left; only when the slide ends
                // is the single-method panel hidden and the bottom bar shown.
                TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                t.setDuration(500);
                t.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llSingle.setVisibility(View.GONE);
                        llBottom.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                llMixtrue.startAnimation(t);
                break;
            case R.id.btn_cash:
                if (!checkCoupon()) {
                    return;
                }
                // Asks for confirmation that cash was collected; payOrder gets the btn_cash view
                // v, so pay treats the whole remaining amount as cash.
                final CustomAlertDialog dialog = new CustomAlertDialog(context, "是否已收取现金?");
                dialog.setOkTitle("是");
                dialog.setCancleTitle("否");
                dialog.setOnOkClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        payOrder(v);
                    }
                });
                dialog.show();

                break;
            case R.id.tv_back:
                llSingle.setVisibility(View.VISIBLE);
                // Reverses the slide: the bottom bar hides as the animation starts, and the mixed
                // panel is removed only after it has moved off screen.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(500);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        llBottom.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llMixtrue.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                llMixtrue.startAnimation(translateAnimation);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject must run before initViews, because the @ViewInject fields stay null
        // until it fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_consume);
        ViewUtils.inject(this);
        initViews();
        super.fillData();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        btnTopbarSearch.setVisibility(View.GONE);
        btnTopbarBill.setVisibility(View.GONE);
        rlDiscount.setOnClickListener(this);
        rlRemark.setOnClickListener(this);
        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("会员消费");
        btnOk.setOnClickListener(this);
        btnByCash.setOnClickListener(this);
        btnByBalance.setOnClickListener(this);
        btnByMobile.setOnClickListener(this);
        if (memberDetailEntity != null) {
            discount.add(memberDetailEntity.getCardname() + "(" + memberDetailEntity.getDiscountrate() + "折)");
            tvDiscount.setText(discount.get(0));
            discountSelectedIndex = 0;
            vipCardNum = memberDetailEntity.getCardnum();
        }
        editTotalPrice.addTextChangedListener(watcher);
    }

    /**
     * Result code 100 is checked before RESULT_OK and without regard to request code; it carries
     * the PayOrderPostEntity back from the mobile-payment flow and goes straight to payCallBack.
     */
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (resultCode == 100) {
            PayOrderPostEntity entity = (PayOrderPostEntity) data.getSerializableExtra("resultEntity");
            payCallBack(entity);
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        String str = "";
        switch (requestCode) {
            case SCAN:
                // A scan result is only shown as a toast here.
                str = data.getStringExtra("code");
                PromptUtil.toast(getApplicationContext(), str);

                break;
            case GETDISCOUNT:
                if (resultCode != RESULT_OK) {
                    return;
                }
                String title = data.getStringExtra("title");
                // Defaults to -1, meaning no member discount, when the picker leaves the index
                // out.
                discountSelectedIndex = data.getIntExtra("discountSelectedIndex", -1);
                couponAvailEntity = (CouponAvailEntity) data.getSerializableExtra("couponAvailEntity");
                tvDiscount.setText(title);
                break;
            case BYCASH:
                str = data.getStringExtra("money");
                // An empty amount is stored as "0" so later Double.parseDouble calls on this view
                // get a number; the early return means the tip is not recomputed for it.
                if (TextUtils.isEmpty(str)) {
                    tvCash.setText("0");
                    return;
                }
                tvCash.setText(str);
                break;
            case BYBALANCE:
                str = data.getStringExtra("money");
                if (TextUtils.isEmpty(str)) {
                    tvBalance.setText("0");
                    return;
                }
                tvBalance.setText(str);
                break;
            case BYMOBILE:
                str = data.getStringExtra("money");
                if (TextUtils.isEmpty(str)) {
                    tvMMoney.setText("0");
                    return;
                }
                tvMMoney.setText(str);
                break;
            case REMARK:
                str = data.getStringExtra("remark");
                tvRemark.setText(str);
                break;
        }
        // Recomputes the tip, remaining amount and confirm-button state after any discount, amount
        // or remark change.
        setTipText();

    }

    /**
     * Returns false with a toast when a coupon is set and the entered total is below its
     * conditionprice; with no coupon it always returns true.
     */
    private boolean checkCoupon() {
        double totalPrice = Double.parseDouble(editTotalPrice.getText().toString());
        if (couponAvailEntity != null) {
            if (totalPrice < Double.parseDouble(couponAvailEntity.getConditionprice())) {
                PromptUtil.toast(getApplicationContext(), "消费金额未满足优惠券条件");
                return false;
            }
        }
        return true;
    }

    /**
     * Normalises the total as it is typed. Each setText call below fires this listener again with
     * the corrected text, so the later checks in this pass still see the original s.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An emptied field clears both tips and disables every pay button and the confirm
            // button.
            if (s.length() == 0) {
                tvTip.setText("");
                tvTipSingleWay.setText("");
                btnCash.setEnabled(false);
                btnMobilePay.setEnabled(false);
                btnMixtrue.setEnabled(false);
                btnBalance.setEnabled(false);
                btnOk.setEnabled(false);
                return;
            }

            if (s.toString().equals(".")) {
                // A lone "." becomes "0." with the cursor after it.
                s = "0" + s;
                editTotalPrice.setText(s);
                editTotalPrice.setSelection(2);
            }
            // 去掉整数开头多余的0
            if (s.toString().startsWith("0") && s.length() >= 2 && !s.toString().contains(".")) {
                // Drops a leading zero from an integer value, e.g. "05" becomes "5"; "0.5" is left
                // alone because it contains a dot.
                editTotalPrice.setText(s.toString().substring(1));
                editTotalPrice.setSelection(1);
            }

            // 小数点后只能输入两位
            if (s.toString().contains(".")) {
                // Keeps at most two decimals, e.g. for "12.345" the index is 2, the fraction "345"
                // has length 3, so the text is cut to "12.34" with the cursor at 5.
                int index = s.toString().indexOf(".");
                if (s.subSequence(index + 1, s.length()).length() > 2) {
                    editTotalPrice.setText(s.subSequence(0, index + 3));
                    editTotalPrice.setSelection(index + 3);
                }
            }
            // Over the limit, the newest character is removed and the cursor goes to the new end.
            if (Double.parseDouble(s.toString()) > maxMoney) {
                editTotalPrice.setText(s.subSequence(0, s.length() - 1));
                editTotalPrice.setSelection(s.length() - 1);
            }
            setTipText();
            // A parsed value of zero, such as "0" or "0.00", leaves the pay buttons disabled even
            // though the field is not empty.
            if (Double.parseDouble(s.toString()) > 0) {
                btnCash.setEnabled(true);
                btnMobilePay.setEnabled(true);
                btnBalance.setEnabled(true);
                btnMixtrue.setEnabled(true);
            } else {
                btnCash.setEnabled(false);
                btnBalance.setEnabled(false);
                btnMobilePay.setEnabled(false);
                btnMixtrue.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Discount amount (total minus actualprice) set by setTipText and printed as the discount line
     * on the receipt.
     */
    private double disMoney = 0.0d;
    /**
     * Coupon title or member card label, set by setTipText and printed as the discount method.
     */
    private String discountDes = "";

    /**
     * Posts the member id to the coupon endpoint, DES-decrypts the reply with the member key, and
     * parses its data array into coupons with Gson, toasting the count.
     */
    protected void getCoupon() {
        String params = "memberid=" + memberDetailEntity.getId();
        RequestParams memberParams = getMemberParams(params);
        http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.getCoupon), memberParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        PromptUtil.toast(getApplicationContext(), "网络连接失败,无法获取会员优惠券！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String decryptResult = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                            Log.i("platPass", decryptResult);
                            JSONObject json = new JSONObject(decryptResult);
                            // getString throws JSONException when status is absent, which the
                            // catch below reports.
                            json.getString("status");
                            JSONArray array = json.getJSONArray("data");
                            coupons = new Gson().fromJson(array.toString(),
                                    new TypeToken<List<PlatPassLogEntity>>() {
                                    }.getType());
                            PromptUtil.toast(getApplicationContext(), coupons.size() + "");
                            if (coupons.size() == 0) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 设置提示的文字
     */
    protected void setTipText() {
        // Derives the price after discount and subtracts the amounts already entered for cash,
        // mobile and balance. Coupon rules are applied first, then the member rate. The result
        // drives the tip text, needMoney and whether btnOk is enabled.
        String totalPriceStr;
        double needPayMoney = 0.0d;
        String addPayMoneyStr = "";
        String tipTitle = "";
        // Empty or non-positive totals only prompt for an amount and leave needMoney and the
        // button state as they were.
        if (TextUtils.isEmpty(editTotalPrice.getText().toString())) {
            tvTip.setText("请输入消费金额");
            return;
        }
        double totalPrice = Double.parseDouble(editTotalPrice.getText().toString());
        if (totalPrice <= 0) {
            totalPriceStr = "请输入消费金额";
            tvTip.setText(totalPriceStr);
            return;
        }
        String bycash = tvCash.getText().toString();
        String bybalance = tvBalance.getText().toString();
        String m_money = tvMMoney.getText().toString();
        actualprice = totalPrice;
        // Colour string placed into the font tags of the HTML tip.
        String redColor = ColorUtil.changeColor(R.color.navigation_top, context);

        if (couponAvailEntity != null) {// 优惠券
            // Below the coupon threshold, the full total is owed, amounts already entered are not
            // subtracted, and no discount is applied.
            if (totalPrice < Double.parseDouble(couponAvailEntity.getConditionprice())) {
                needPayMoney = totalPrice;
                tipTitle = "消费金额未满足优惠券条件";
                discountDes = couponAvailEntity.getTitle();
            } else {

                if ("0".equals(couponAvailEntity.getType())) { // 现金券
                    // Cash coupon: subtracts discountmoney, floored at zero. E.g. total 80 and
                    // discountmoney 20 give actualprice 60 and disMoney 20; with 30 already
                    // entered as cash, 30 is still owed.
                    actualprice = totalPrice - Double.parseDouble(couponAvailEntity.getDiscountmoney()) > 0 ? totalPrice
                            - Double.parseDouble(couponAvailEntity.getDiscountmoney())
                            : 0;
                    disMoney = totalPrice - actualprice;
                    needPayMoney = MathUtil.sub(actualprice, Double.parseDouble(bycash));
                    needPayMoney = MathUtil.sub(needPayMoney, Double.parseDouble(m_money));
                    needPayMoney = MathUtil.sub(needPayMoney, Double.parseDouble(bybalance));
                    tipTitle = "总计<font color='" + redColor + "'>" + df.format(totalPrice) + "</font>元,减后<font color='"
                            + redColor + "'>" + df.format(actualprice) + "</font>元";
                } else {// 折扣券
                    // The rate is on a scale of ten, so 8.5 on a total of 200 gives 170; any rate
                    // outside (0, 10] is treated as 10, meaning no discount.
                    double discount = Double.parseDouble(couponAvailEntity.getDiscountrate());
                    if (discount <= 0 || discount > 10) {
                        discount = 10;
                    }
                    actualprice = discount * totalPrice / 10;
                    disMoney = totalPrice - actualprice;
                    needPayMoney = MathUtil.sub(actualprice, Double.parseDouble(bycash));
                    needPayMoney = MathUtil.sub(needPayMoney, Double.parseDouble(m_money));
                    needPayMoney = MathUtil.sub(needPayMoney, Double.parseDouble(bybalance));
                    tipTitle = "总计<font color='" + redColor + "'>" + df.format(totalPrice) + "</font>元,折后<font color='"
                            + redColor + "'>" + df.format(actualprice) + "</font>元";

                }

            }
        } else if (discountSelectedIndex != -1) {// 会员优惠
            // Member discount uses the card's rate with the same scale and clamping as a discount
            // coupon.
            double discount = Double.parseDouble(memberDetailEntity.getDiscountrate());
            if (discount <= 0 || discount > 10) {
                discount = 10;
            }
            actualprice = discount * totalPrice / 10;
            disMoney = totalPrice - actualprice;
            needPayMoney = MathUtil.sub(actualprice, Double.parseDouble(bycash));
            needPayMoney = MathUtil.sub(needPayMoney, Double.parseDouble(m_money));
            needPayMoney = MathUtil.sub(needPayMoney, Double.parseDouble(bybalance));
            tipTitle = "总计<font color='" + redColor + "'>" + df.format(totalPrice) + "</font>元,折后<font color='"
                    + redColor + "'>" + df.format(actualprice) + "</font>元";
            discountDes = memberDetailEntity.getCardname() + "("
                    + memberDetailEntity.getDiscountrate() + "折)";
        } else {
            // With neither coupon nor member discount the whole total is owed, and tipTitle stays
            // empty, so tvTip is overwritten below with only the remaining-amount text.
            tvTip.setText("选择优惠方式有误，请重试");
            needPayMoney = totalPrice;
        }

        // Decisions use the df-formatted value so they match the figure shown. Positive means more
        // is owed, negative means overpayment, and only an exact zero enables the confirm button.
        if (Double.parseDouble(df.format(needPayMoney)) > 0) {
            addPayMoneyStr = ",仍需支付<font color='" + redColor + "'>" + df.format(needPayMoney) + "</font>元";
            btnOk.setEnabled(false);
        } else if (Double.parseDouble(df.format(needPayMoney)) < 0) {
            btnOk.setEnabled(false);
            addPayMoneyStr = "(支付金额已超过消费)";
        } else {
            btnOk.setEnabled(true);
        }
        // needMoney never goes negative, so a later mobile or cash default is never below zero.
        if (Double.parseDouble(df.format(needPayMoney)) < 0) {
            needMoney = "0";
        } else {
            needMoney = df.format(needPayMoney);
        }
        // tvTip shows the totals plus what is still owed; the single-method tip shows only the
        // totals line.
        Spanned tipStr = Html.fromHtml(tipTitle + addPayMoneyStr);
        tvTip.setText(tipStr);
        tvTipSingleWay.setText(Html.fromHtml(tipTitle));
    }

    /**
     * Trade details filled by pay or payCallBack just before posting and read by print after a
     * successful post.
     */
    private String tradeNo = "";
    private String accountMoney = "";
    private String accountFreeMoney = "";
    private String printTitle = "会员消费";
    private String tradeType = "消费";
    private String payWay = "";
    private String total = "";

    /**
     * Validates member data and the coupon condition before paying. When a coupon's discountmoney
     * covers the whole total, it pays without a password check. Otherwise it asks for the member
     * password only when balance is being used and the member's nopwd flag is "0".
     */
    private void payOrder(View v) {

        if (memberDetailEntity == null) {
            PromptUtil.toast(getApplicationContext(), "会员信息获取失败");
            return;
        }
        double totalPrice = Double.parseDouble(editTotalPrice.getText().toString());
        if (couponAvailEntity != null) {// 优惠券
            if (totalPrice < Double.parseDouble(couponAvailEntity.getConditionprice())) {
                PromptUtil.toast(getApplicationContext(), "消费金额未满足优惠券条件");
                return;
            }
            if (totalPrice <= Double.parseDouble(couponAvailEntity.getDiscountmoney())) {
                pay(v);
                return;
            }
        }
        double bymoney = 0;
        // Only the balance button and the mixed confirm button can draw on the balance: the first
        // uses the full total, the second the entered balance amount; every other button leaves
        // bymoney at 0 and skips the password.
        if (v.getId() == R.id.btn_balance) {
            bymoney = Double.parseDouble(editTotalPrice.getText().toString());
        } else if (v.getId() == R.id.btn_ok) {
            bymoney = Double.parseDouble(tvBalance.getText().toString());
        }
        // 余额支付时输入需支付的全额，或 组合支付时，使用余额支付

        if (bymoney > 0 && memberDetailEntity.getNopwd().equals("0")) {
            checkMemberPwd(v);
        } else {
            pay(v);
        }
    }

    /**
     * Builds the reverseid and trade number as a 16-character MD5 of the device id plus the
     * current time in whole seconds, so two calls on one device within the same second give the
     * same value.
     */
    private String getReverseId() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        String deviceid = tm.getDeviceId();
        String currentTime = java.lang.System.currentTimeMillis() / 1000 + "";
        return Md5Util.md5_16(deviceid + currentTime);
    }

    /**
     * Shows a password sheet that touches outside cannot close. OK posts the member id and the MD5
     * of the password through netUtil's callback, and only a status of "1" dismisses the sheet and
     * continues to pay with the originally clicked button.
     */
    public void checkMemberPwd(final View btn) {
        final ActionSheet dialog = new ActionSheet(this, R.style.ActionSheetDialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_input_pwd, null);
        final EditText editMemberPwd = (EditText) view.findViewById(R.id.edit_member_pwd);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancle = (Button) view.findViewById(R.id.btn_cancle);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String pwd = editMemberPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    PromptUtil.toast(MemberConsumeActivity.this, "请输入会员密码");
                    return;
                }
                // The request is sent only while the sheet is still showing.
                if (null != dialog && dialog.isShowing()) {
                    String postData = "memberid=" + memberDetailEntity.getId() + "&password=" + Md5Util.md5(pwd);
                    RequestParams memberParams = getMemberParams(postData);
                    netUtil.setHttpCallBack(new HttpCallBack() {

                        @Override
                        public void httpCallBack(String result) {
                            try {
                                String decrptyResult = DesUtil.decrypt(result, getMemberDesKey());
                                JSONObject json = new JSONObject(decrptyResult);
                                if ("1".equals(json.getString("status"))) {
                                    PromptUtil.toast(MemberConsumeActivity.this, "密码验证成功");
                                    dialog.dismiss();
                                    pay(btn);
                                } else {
                                    PromptUtil.toast(MemberConsumeActivity.this, "密码错误");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    netUtil.doPost(getApiURLById(R.string.memberPaypwd), memberParams);
                }
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 支付
     */
    private void pay(View v) {
        // Splits the payment into balance, cash and mobile amounts according to the clicked
        // button, then either defers to the mobile-payment screen or posts the order directly.
        double totalPrice = Double.parseDouble(editTotalPrice.getText().toString());
        double bycash = 0;
        double bymoney = 0;
        // Starts from the remaining amount computed by setTipText; the switch then moves it to the
        // right method.
        double m_money = Double.parseDouble(needMoney);

        switch (v.getId()) {

            case R.id.btn_ok:
                // Mixed payment takes each amount from its text view, which onActivityResult keeps
                // numeric.
                bymoney = Double.parseDouble(tvBalance.getText().toString());
                bycash = Double.parseDouble(tvCash.getText().toString());
                m_money = Double.parseDouble(tvMMoney.getText().toString());
                break;
            case R.id.btn_cash:
                // Single cash payment turns the whole remainder into cash, e.g. needMoney "60"
                // gives bycash 60 and m_money 0.
                bycash = m_money;
                m_money = 0;
                break;
            case R.id.btn_balance:
                bymoney = m_money;
                m_money = 0;
                break;
            case R.id.btn_mobile_pay:
                // Single mobile payment keeps the remainder in m_money, so it goes to
                // ChoosePayWayActivity below.
                break;
            default:
                // Any other button zeroes all three amounts and posts with nothing paid.
                m_money = 0;
                break;

        }
        String couponid = couponAvailEntity == null ? "" : couponAvailEntity.getId();
        String memberid = memberDetailEntity.getId();
        String cardid = memberDetailEntity.getCardid();
        String mark = tvRemark.getText().toString().trim();
        // 有移动支付金额时，转到选择支付方式页面
        if (m_money > 0) {
            PayOrderPostEntity ent=new PayOrderPostEntity();
            ent.setActualprice(actualprice+"");
            ent.setBycash(bycash+"");
            ent.setBymoney(bymoney + "");
            ent.setCardid(cardid);
            ent.setCouponid(couponid);
            ent.setMark(mark);
            ent.setMemberid(memberid);
            ent.setTotalprice(totalPrice + "");
            intent=new Intent(getApplicationContext(),ChoosePayWayActivity.class);
            intent.putExtra("money",m_money+"");
            intent.putExtra("payOrderPostEntity",ent);
            startActivityForResult(intent,100);
            return;
        }
        // Each direct post gets a new trade number, which is sent as reverseid and printed.
        tradeNo = getReverseId();
        payWay = "";
        total = "";

        // Builds matching method and amount labels joined by '+' and trims the trailing '+', e.g.
        // balance 20 and cash 10 give "余额+现金" and "20.0+10.0".
        if (bymoney > 0) {
            payWay += "余额+";
            total += bymoney + "+";
        }
        if (bycash > 0) {
            payWay += "现金+";
            total += bycash + "+";
        }
        if (payWay.length() > 1) {
            payWay = payWay.substring(0, payWay.length() - 1);
        }
        if (total.length() > 1) {
            total = total.substring(0, total.length() - 1);
        }
        // When nothing was paid, e.g. a coupon covers the total, the method label is the clicked
        // button's text and the amount is "0".
        if (TextUtils.isEmpty(total)) {
            payWay = ((Button) v).getText().toString();
            total = 0 + "";
        }
        String params = "memberid=" + memberid + "&staffid=" + getMid() + "&totalprice=" + df.format(totalPrice)
                + "&couponid=" + couponid + "&reverseid=" + tradeNo + "&actualprice=" + df.format(actualprice)
                + "&bymoney=" + df.format(bymoney) + "&bycash=" + df.format(bycash) + "&cardid=" + cardid + "&mark=" + mark;
        // Amounts are formatted with df; the plain query string is handed to getMemberParams to
        // build the request.
        RequestParams memberParams = getMemberParams(params);
        http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.payOrder), memberParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The confirm button is disabled while submitting; it is re-enabled on
                        // network or parse failure but not after a reply.
                        btnOk.setEnabled(false);
                        loadingDialog = PromptUtil.showProgressDialog(MemberConsumeActivity.this,
                                "正在提交...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        PromptUtil.toast(getApplicationContext(), "网络连接失败,请检查您的网络设置！");
                        btnOk.setEnabled(true);
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String decryptResult = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                            Log.i("GrantDetail", decryptResult);
                            JSONObject json = new JSONObject(decryptResult);
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // On status "1" the new base and free balances are stored for the
                            // receipt before printing; any other status shows the server's info
                            // message.
                            if ("1".equals(json.getString("status"))) {
                                PromptUtil.showAlertDialog(context, "消费成功", true);
                                accountMoney = json.getJSONObject("data").getString("money");
                                accountFreeMoney = json.getJSONObject("data").getString("freemoney");
                                print();
                            } else {
                                PromptUtil.showAlertDialog(context, json.getString("info"), false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            PromptUtil.toast(getApplicationContext(), "数据解释失败");
                            btnOk.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Posts the order once the external mobile payment has finished. It uses the amounts, mobile
     * pay type and order id returned in the entity, under a new reverseid, and rebuilds the method
     * and amount labels for the receipt.
     */
    private void payCallBack(PayOrderPostEntity entity) {
        try {
            String reverseid = getReverseId();
            String actualprice=entity.getActualprice();
            String totalprice=entity.getTotalprice();
            String bymoney=entity.getBymoney();
            String bycash=entity.getBycash();
            String m_money = entity.getM_money();
            String couponid=entity.getCouponid();
            String memberid=entity.getMemberid();
            String cardid=entity.getCardid();
            String mark=entity.getMark();
            String m_paytype=entity.getM_paytype();
            String m_orderid=entity.getM_orderid();
            tradeNo=reverseid;
            payWay="";
            total="";
            if (Double
                    .parseDouble(bymoney) > 0) {
                payWay += "余额+";
                total += bymoney + "+";
            }
            if (Double
                    .parseDouble(bycash) > 0) {
                payWay += "现金+";
                total += bycash + "+";
            }
            if (Double
                    .parseDouble(m_money) > 0) {
                // Maps the three known pay-type codes to display labels; any other code gives an
                // empty label followed by '+'.
                String mType = "" + (entity.getM_paytype().equals("alipay") ? "支付宝"
                        : entity.getM_paytype().equals("wxpay") ? "微信" : entity.getM_paytype().equals("bdpay") ? "百度钱包" : "");
                payWay += mType + "+";
                total += m_money + "+";
            }
            if (payWay.length() > 1) {
                payWay = payWay.substring(0, payWay.length() - 1);
            }
            if (total.length() > 1) {
                total = total.substring(0, total.length() - 1);
            }
            String postData = "bymoney=" + bymoney + "&bycash="
                    + bycash + "&cardid="
                    + cardid + "&couponid="
                    + couponid + "&mark="
                    + mark + "&memberid="
                    + memberid + "&actualprice="
                    + actualprice + "&totalprice="
                    + totalprice + "&reverseid="
                    + reverseid + "&m_paytype="
                    + m_paytype
                    + "&m_money="
                    + m_money
                    + "&m_orderid="
                    + m_orderid;
            Log.i("postdatacomsume:", postData);
            // Builds the request directly: the key header, plus the DES-encrypted query string set
            // both as the data body parameter and as the raw body entity.
            RequestParams memberParams = new RequestParams("UTF-8");
            memberParams.addHeader(getLfKeyName(), getMemberKey());
            String data = DesUtil.encrypt(postData, getMemberDesKey());
            memberParams.addBodyParameter("data", data);
            // The StringEntity constructor can throw UnsupportedEncodingException, which the outer
            // catch handles.
            StringEntity se = new StringEntity(data, "UTF-8");
            memberParams.setBodyEntity(se);
            http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.payOrder), memberParams,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            loadingDialog = PromptUtil.showProgressDialog(context, "正在提交...");
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            PromptUtil.toast(getApplicationContext(), "网络连接失败,请检查您的网络设置！");
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            try {
                                String result = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                                Log.i("comsumeResult", result);
                                JSONObject json = new JSONObject(result);
                                if ("1".equals(json.getString("status"))) {
                                    PromptUtil.showAlertDialog(context, "消费成功", true);
                                    accountMoney = json.getJSONObject("data").getString("money");
                                    accountFreeMoney = json.getJSONObject("data").getString("freemoney");
                                    // Printing starts 2000 ms after the success dialog, posted on
                                    // a Handler created on the current thread.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            print();
                                        }
                                    }, 2000);
                                } else {
                                    PromptUtil.showAlertDialog(context, json.getString("info"), false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 消费打印
     */
    private void print() {
        // Assembles the receipt from the merchant and shop names held in sputil, the card number,
        // and the trade fields set by the last successful post. It also includes disMoney and
        // discountDes from setTipText, then sends the text to the Bluetooth printer with
        // printTitle as the heading.
        String content = " 商    户：" + sputil.getString("NICKNAME", "") + "\n" +
                " 门    店：" + sputil.getString("SHOPNAME", "") + "\n" +
                " 会员卡号：" + vipCardNum + "\n" +
                " 交易类型：" + tradeType + "\n" +
                " 交易时间：" + DateUtil.currentDatetime() + "\n" +
                " 交易结果：成功\n" +
                " 交易金额：" + total + "\n" +
                " 优惠方式：" + discountDes + "\n" +
                " 优惠金额：" + formatMoney(disMoney) + "\n" +
                " 支付方式：" + payWay + "\n" +
                " 流 水 号：" + tradeNo + "\n" +
                " 基本账户：" + accountMoney + "\n" +
                " 赠送账户：" + accountFreeMoney + "\n" +
                "------------------------------\n" +
                "  顾客签名：";

        CommonPrintModule pm = new CommonPrintModule();
        pm.title = printTitle;
        pm.content = content;
        BluetoothPrintUtil.print(pm);
    }

}
