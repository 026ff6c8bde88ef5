/*
 * Renews a member's times-based card. It loads the renewal rules for the current member from the
 * server and lists their titles for single selection. It then charges the chosen rule's price by
 * cash, by mobile payment, or by a cash/mobile split. The checked list position is the shared
 * state: onClick, submit, recharge and onActivityResult all index entity.data with
 * vipListView.getCheckedItemPosition(), so a rule must be chosen first. Cash-only payments post
 * straight to the timesRecharge endpoint, while any mobile share goes through
 * ChoosePayWayActivity, whose result drives payCallBack. On a status of "1", the receipt fields
 * gathered along the way are printed over Bluetooth.
 */
package com.zalvivel.lfys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.SingleSelectionListViewAdapter;
import com.zalvivel.lfys.entity.resp.RechargePostEntity;
import com.zalvivel.lfys.entity.resp.TimesRulesEntity;
import com.zalvivel.lfys.module.CommonPrintModule;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.CountBackDialog;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.Md5Util;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员续卡
 */
public class TimesRechargeActivity extends MemberBaseActivity implements
        View.OnClickListener {
    @ViewInject(R.id.tv_tip)
    private TextView tvTip;

    /**
     * Format with two %s slots, the rule's money first and its times second, wrapped in font tags
     * so the numbers show in colour; it must go through Html.fromHtml. For example, money "100"
     * and times "10" render both numbers in green.
     */
    private final String tip = "本次充值<font color='#38AA24'>%s</font>元,续<font color='#38AA24'>%s</font>次";
    private SingleSelectionListViewAdapter adapter;

    /**
     * Rules response parsed by Gson. It stays null until getTimesRuleList succeeds, and every
     * payment path indexes its data list by the checked row, so a loaded entity and a checked row
     * are preconditions for those paths.
     */
    private TimesRulesEntity entity;
    private static final int GETRULE = 0;
    /**
     * BYCASH and BYMOBILE are the request codes used when opening InputMoneyActivity;
     * onActivityResult switches on them to know which amount came back.
     */
    private static final int BYCASH = 1;
    private static final int BYMOBILE = 2;
    private static final int SCAN = 3;

    @ViewInject(R.id.tv_cash)
    private TextView tvCash;
    @ViewInject(R.id.tv_mobile_payment)
    private TextView tvMobilePayment;
    /**
     * Amount still due for the part being entered, passed to InputMoneyActivity; it is "0" when
     * the other part already covers the rule price.
     */
    private String needMoney = "";
    @ViewInject(R.id.btn_mobile_pay)
    private Button btnMobilePay;
    @ViewInject(R.id.tv_tip1)
    private TextView tvTip1;
    @ViewInject(R.id.btn_cash)
    private Button btnCash;
    @ViewInject(R.id.btn_mixtrue)
    private Button btnMixtrue;

    /**
     * 打印参数
     */
    private String vipCardNum;
    private String printTitle = "会员充值";
    private String tradeType = "充值";
    /**
     * Receipt fields read by print. payWay, total and tradeNo are filled by recharge or
     * payCallBack, while times is set when a rule is tapped.
     */
    private String payWay = "", total = "", tradeNo = "", times = "";

    /**
     * Result entity returned by the payment activity and handed to payCallBack.
     */
    private RechargePostEntity rechargePostEntity;
    private CountBackDialog myDialog;

    @ViewInject(R.id.ll_operations)
    private LinearLayout llOperations;
    @ViewInject(R.id.ll_mixtrue)
    private LinearLayout llMixtrue;
    @ViewInject(R.id.ll_single)
    private LinearLayout llSingle;

    @ViewInject(R.id.listview) //单选
    private ListView vipListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_times_recharge);
        // Injection has to follow setContentView so that the @ViewInject fields resolve against
        // the inflated layout, and initViews dereferences them right after.
        ViewUtils.inject(this);

        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Single-choice mode makes getCheckedItemPosition report the tapped row, which all later
        // steps use as the index into entity.data.
        vipListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("会员续卡");
        // The adapter starts empty; setData later fills it with rule titles in list order, so
        // adapter positions match entity.data indices.
        adapter = new SingleSelectionListViewAdapter(context, new ArrayList<String>());
        vipListView.setAdapter(adapter);

        vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Guards taps that arrive before any rules are parsed.
                if(entity == null)
                    return;
                TimesRulesEntity.TimesRules item = entity.data.get(position);
                if (memberDetailEntity != null){
                    // The receipt's available count is the member's current times plus the rule's
                    // times; for example, 3 available plus a 10-time rule gives "13". Both strings
                    // must be integers or parseInt throws.
                    int newTimes = Integer.parseInt(memberDetailEntity
                            .getAvail_times())
                            + Integer.parseInt(item.times);
                    times = ""+newTimes;
                }

                String s = String.format(tip, item.money, item.times);
                tvTip.setText(Html.fromHtml(s));
                tvTip1.setText(item.title);
                // The three payment buttons are enabled here, after a rule is chosen, because
                // their handlers read the checked row.
                btnCash.setEnabled(true);
                btnMobilePay.setEnabled(true);
                btnMixtrue.setEnabled(true);
            }
        });

        // The request is asynchronous; the list is filled later by setData from the success
        // callback. Nothing is fetched when there is no member detail.
        getTimesRuleList();
        if (memberDetailEntity != null)
            vipCardNum = memberDetailEntity.getCardnum();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back button is handled by the superclass; returning here skips the parsing below,
        // which needs a selected rule and numeric amount texts.
        if(v.getId() == R.id.btn_topbar_back){
            return;
        }
        // This is evaluated for every other click before the switch, so each of these clicks
        // requires a loaded entity, a checked row, and tvCash and tvMobilePayment holding numbers.
        double fact_cash = Double.parseDouble(entity.data.get(vipListView.getCheckedItemPosition()).money);
        double cash = Double.parseDouble(tvCash.getText().toString());
        double mobile = Double.parseDouble(tvMobilePayment.getText().toString());
        switch (v.getId()) {
            // The confirm and mobile-pay buttons both go to submit, which tells them apart by view
            // id.
            case R.id.btn_ok:
            case R.id.btn_mobile_pay:
                submit(v);
                break;
            case R.id.btn_cash:
                // Cash-only payment asks the staff member to confirm that cash was received before
                // recharge posts the request.
                final CustomAlertDialog dialog = new CustomAlertDialog(context,
                        "是否已收取现金?");
                dialog.setOkTitle("是");
                dialog.setCancleTitle("否");
                dialog.setOnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        recharge();
                    }
                });

                dialog.show();
                break;
            case R.id.btn_by_cash:
                intent = new Intent(context, InputMoneyActivity.class);
                intent.putExtra("title", "现金支付");
                intent.putExtra("money", tvCash.getText());
                // The cash still due is the rule price minus the mobile amount already entered,
                // floored at zero; price 100 with mobile 30 gives "70", and mobile 120 gives "0".
                // df is inherited from the base class.
                double _cash = fact_cash - mobile;
                if (_cash < 0) {
                    needMoney = "0";
                } else {
                    needMoney = df.format(_cash);
                }
                intent.putExtra("needMoney", needMoney);
                startActivityForResult(intent, BYCASH);
                break;
            case R.id.btn_by_mobile:
                intent = new Intent(context, InputMoneyActivity.class);
                intent.putExtra("title", "移动支付");
                intent.putExtra("money", tvMobilePayment.getText());
                // Mirror of the cash case: the mobile amount still due is the rule price minus the
                // cash entered, floored at zero.
                double _mobile = fact_cash - cash;
                if (_mobile < 0) {
                    needMoney = "0";
                } else {
                    needMoney = df.format(_mobile);
                }
                intent.putExtra("needMoney", needMoney);
                startActivityForResult(intent, BYMOBILE);
                break;
            case R.id.btn_mixtrue:
                llMixtrue.setVisibility(View.VISIBLE);
                // Slides the mixed-payment panel in from one full width to the left over 500 ms.
                // When the slide ends, the single-payment row is hidden and the operation buttons
                // are shown.
                TranslateAnimation ta = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, -1,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
                ta.setDuration(500);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llSingle.setVisibility(View.GONE);
                        llOperations.setVisibility(View.VISIBLE);
                    }
                });
                llMixtrue.startAnimation(ta);
                break;
            case R.id.tv_back:
                llSingle.setVisibility(View.VISIBLE);
                // Reverse slide out to the left. The operation buttons hide as it starts, and the
                // mixed panel hides once it ends.
                TranslateAnimation ta1 = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, -1,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
                ta1.setDuration(500);
                ta1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        llOperations.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llMixtrue.setVisibility(View.GONE);
                    }
                });
                llMixtrue.startAnimation(ta1);
                break;
        }
    }

    /**
     * 现金充值
     */
    private void recharge() {
        // Cash-only path. One reverse id serves both as the request's reverseid and as the printed
        // trade number, and the total is the rule's full price.
        TimesRulesEntity.TimesRules item = entity.data.get(vipListView.getCheckedItemPosition());
        String reverseid = getReverseId();
        tradeNo = reverseid;
        total = item.money;
        payWay = "现金";
        StringBuffer data = new StringBuffer();
        // Builds a query-style body of memberid, ruleid, reverseid, staffid and a fixed paymode of
        // cashpay; getMemberParams from the base class turns it into request params.
        data.append("memberid=" + memberDetailEntity.getId()).append("&")
                .append("ruleid=" + item.id).append("&")
                .append("reverseid=" + reverseid).append("&")
                .append("staffid=" + getMid()).append("&")
                .append("paymode=" + "cashpay");
        RequestParams params = getMemberParams(data.toString());
        http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.timesRecharge),
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // btnOk stays disabled while the request runs. It is re-enabled on network
                        // failure, a non-"1" status or a parse error, and it remains disabled
                        // after a success.
                        btnOk.setEnabled(false);
                        loadingDialog = PromptUtil.showProgressDialog(context,
                                "正在提交...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        PromptUtil.toast(getApplicationContext(), "网络连接失败,请检查您的网络设置！");
                        btnOk.setEnabled(true);
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        try {
                            String decrypto = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                            Log.i("GrantDetail", decrypto);
                            JSONObject jb = new JSONObject(decrypto);
                            // Status "1" means the renewal succeeded: a success dialog is shown
                            // and the receipt printed with the fields set above. Any other status
                            // shows the server's info text.
                            if ("1".equals(jb.getString("status"))) {
                                PromptUtil.showAlertDialog(context, "储值成功", true);
                                print();
                            } else {
                                PromptUtil.showAlertDialog(context,
                                        jb.getString("info"), false);
                                btnOk.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            PromptUtil.toast(getApplicationContext(), "数据解释失败");
                            btnOk.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Assembles the receipt text from the NICKNAME and SHOPNAME preferences, the card number and
     * the trade fields. The time printed is the moment print runs, not the server's time.
     */
    private void print() {
        StringBuffer content = new StringBuffer();
        content.append(" 商    户：").append(sputil.getString("NICKNAME", ""))
                .append("\n")
                .append(" 门    店：").append(sputil.getString("SHOPNAME", ""))
                .append("\n").append(" 会员卡号：").append(vipCardNum).append("\n")
                .append(" 交易类型：").append(tradeType).append("\n")
                .append(" 交易时间：").append(DateUtil.currentDatetime()).append("\n")
                .append(" 交易结果：成功").append("\n").append(" 交易金额：")
                .append(total).append("\n").append(" 支付方式：").append(payWay)
                .append("\n").append(" 流 水 号：").append(tradeNo).append("\n")
                .append(" 可用次數：").append(times);
        // Adds a divider and a customer signature line below the details before the module is sent
        // to the Bluetooth printer.
        content.append("\n")
                .append("------------------------------").append("\n")
                .append("  顾客签名：");
        CommonPrintModule commonPrintModule = new CommonPrintModule();
        commonPrintModule.title = printTitle;
        commonPrintModule.content = content.toString();
        BluetoothPrintUtil.print(commonPrintModule);
    }

    /**
     * Works out the mobile share: the whole rule price when btn_mobile_pay is pressed, otherwise
     * the amount shown in the mixed panel. A positive share opens ChoosePayWayActivity carrying a
     * RechargePostEntity, while a zero share falls back to the cash-only recharge.
     */
    private void submit(View v) {
        TimesRulesEntity.TimesRules item = entity.data.get(vipListView.getCheckedItemPosition());
        double fact_cash = Double.parseDouble(entity.data.get(vipListView.getCheckedItemPosition()).money);

        // For example, a price of 100 with a mixed split of cash 60 and mobile 40 yields m_money
        // "40.0", bycash "60" and totalprice "100.0", since a double concatenated with "" keeps
        // its decimal.
        double mobile = v.getId() == R.id.btn_mobile_pay ? fact_cash : Double.parseDouble(tvMobilePayment.getText()
                .toString());
        if (mobile > 0) {
            Intent it = new Intent(getApplicationContext(),
                    ChoosePayWayActivity.class);
            RechargePostEntity r = new RechargePostEntity();
            r.setM_money(mobile + "");
            r.setMemberid(memberDetailEntity.getId());
            r.setM_orderid("");
            r.setM_paytype("");
            r.setReverseid("");
            r.setRuleid(item.id);
            r.setBycash(tvCash.getText().toString());
            r.setTotalprice(fact_cash + "");
            it.putExtra("rechargePostEntity", r);
            it.putExtra("money", mobile + "");
            // onActivityResult matches on result code 100 rather than this request code, so the
            // payment activity is expected to finish with result code 100.
            startActivityForResult(it, 100);
        } else {
            recharge();
        }
    }

    /**
     * 获取续卡规则
     */
    protected void getTimesRuleList() {
        // Without member detail no request is sent, and the list stays empty.
        if (memberDetailEntity == null)
            return;

        try {
            // The body is the memberid string DES-encrypted with the member key, sent raw as UTF-8
            // with the key header; the reply is decrypted with the same key.
            RequestParams params = new RequestParams("UTF-8");
            params.addHeader(getLfKeyName(), getMemberKey());
            StringBuffer data = new StringBuffer();
            data.append("memberid=" + memberDetailEntity.getId());
            String raw = DesUtil.encrypt(data.toString(), getMemberDesKey());
            params.setBodyEntity(new StringEntity(raw, "UTF-8"));

            http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.getTimesRuleList),
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            loadingDialog = PromptUtil.showProgressDialog(
                                    context, "正在加载...");
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                if (loadingDialog != null
                                        && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                String raw = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                                LogUtils.i(raw);
                                JSONObject json = new JSONObject(raw);
                                // On status "1", the whole decrypted JSON is parsed into entity,
                                // replacing any earlier rule list, and then the list is refreshed.
                                if ("1".equals(json.getString("status"))) {
                                    Gson gson = new Gson();
                                    entity = gson.fromJson(raw.trim(),
                                            TimesRulesEntity.class);
                                    setData();
                                } else {
                                    PromptUtil.toast(context, "获取续费规则失败");
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged; entity and the list keep their
                                // previous state.
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 显示规则列表
     */
    private void setData() {
        if (entity == null) {
            return;
        }

        // Titles are copied in iteration order so that row n of the list is entity.data element n.
        List<String> list = new ArrayList<String>();
        for (Iterator<TimesRulesEntity.TimesRules> it = entity.data
                .iterator(); it.hasNext(); ) {
            TimesRulesEntity.TimesRules r = it.next();
            list.add(r.title);
        }
        adapter.setDatas(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 comes from the payment activity. The back button is disabled so the
        // staff member stays while the mobile recharge is posted. data must carry resultEntity.
        if (resultCode == 100) { // 支付返回
            btnTopbarBack.setEnabled(false);
            rechargePostEntity = (RechargePostEntity) data
                    .getSerializableExtra("resultEntity");
            payCallBack(rechargePostEntity);
        } else if (resultCode == RESULT_OK) {// 输入金额返回
            switch (requestCode) {
                // Entered cash at or above the rule price is capped at the price, and mobile
                // becomes "0". Otherwise mobile gets the remainder, formatted in US style without
                // grouping and with at most two decimals; price 100 and cash 35.5 give mobile
                // "64.5".
                case BYCASH:
                    String cash = data.getStringExtra("money");
                    double c = Double.parseDouble(cash);
                    String af_cash_s = entity.data.get(vipListView.getCheckedItemPosition()).money;
                    // If the rule price is empty, the entered amount is shown with no split, and
                    // btnOk is not enabled.
                    if (!af_cash_s.isEmpty()) {
                        double af_cash = Double.parseDouble(af_cash_s);
                        if (c >= af_cash) {
                            tvCash.setText(af_cash_s);
                            tvMobilePayment.setText("0");
                        } else {
                            tvCash.setText(cash);
                            double rest = af_cash - c;
                            NumberFormat n = NumberFormat.getNumberInstance(Locale.US);
                            n.setGroupingUsed(false);
                            n.setMaximumFractionDigits(2);
                            tvMobilePayment.setText(n.format(rest));
                        }
                        btnOk.setEnabled(true);
                    } else
                        tvCash.setText(data.getStringExtra("money"));
                    break;
                // Mirror of the cash case, with the roles of mobile and cash swapped.
                case BYMOBILE:
                    String mobile = data.getStringExtra("money");
                    double m = Double.parseDouble(mobile);
                    String af_mobile_s = entity.data.get(vipListView.getCheckedItemPosition()).money;
                    if (!af_mobile_s.isEmpty()) {
                        double af_mobile = Double.parseDouble(af_mobile_s);
                        if (m >= af_mobile) {
                            tvMobilePayment.setText(af_mobile_s);
                            tvCash.setText("0");
                        } else {
                            tvMobilePayment.setText(mobile);
                            double rest = af_mobile - m;
                            NumberFormat n = NumberFormat.getNumberInstance(Locale.US);
                            n.setGroupingUsed(false);
                            n.setMaximumFractionDigits(2);
                            tvCash.setText(n.format(rest));
                        }
                        btnOk.setEnabled(true);
                    } else
                        tvMobilePayment.setText(data.getStringExtra("money"));

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts the renewal after a mobile payment. The receipt's payWay and total list each positive
     * part joined by "+": the cash part is totalprice minus the mobile money, then the payment
     * type's name. A total of "100.0" with mobile "40.0" gives a total of "60.0+40.0".
     */
    private void payCallBack(RechargePostEntity rechargePostEntity) {// 移动支付回调
        if (entity == null)
            return;
        try {
            String reverseid = getReverseId();
            String totalprice = rechargePostEntity.getTotalprice();
            String ruleid = rechargePostEntity.getRuleid();
            String memberid = rechargePostEntity.getMemberid();
            String type = rechargePostEntity.getM_paytype();
            rechargePostEntity.getM_orderid();
            String mobile = rechargePostEntity.getM_money();

            tradeNo = reverseid;

            // 组装打印信息参数
            float _cash = Float.parseFloat(totalprice)
                    - Float.parseFloat(mobile);

            payWay = "";
            total = "";
            if (_cash > 0) {
                payWay += "现金+";
                total += _cash + "+";
            }
            if (Double.parseDouble(mobile) > 0) {
                payWay += EnumUtil.MPayType.getName(type) + "+";
                total += mobile + "+";
            }
            // These length checks remove the trailing "+"; when neither part is positive, both
            // strings stay empty.
            if (payWay.length() > 1)
                payWay = payWay.substring(0, payWay.length() - 1);
            if (total.length() > 1)
                total = total.substring(0, total.length() - 1);

            StringBuffer data = new StringBuffer();
            // The paymode sent is the payment type returned by the payment activity, with a
            // freshly generated reverseid that is also used as the trade number.
            data.append("memberid=" + memberid).append("&")
                    .append("ruleid=" + ruleid).append("&")
                    .append("reverseid=" + reverseid).append("&")
                    .append("staffid=" + getMid()).append("&")
                    .append("paymode=" + rechargePostEntity.getM_paytype());
            Log.i("postdatarecharge:", data.toString());
            RequestParams params = new RequestParams("UTF-8");
            params.addHeader(getLfKeyName(), getMemberKey());
            // The request string is DES-encrypted with the member key and sent as the UTF-8 body
            // under the key header.
            String raw = DesUtil.encrypt(data.toString(), getMemberDesKey());
            params.addBodyParameter("data", raw);
            params.setBodyEntity(new StringEntity(raw, "UTF-8"));
            http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.timesRecharge),
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            loadingDialog = PromptUtil.showProgressDialog(
                                    context, "正在提交...");
                            // The dialog cannot be cancelled, so it stays up until the request
                            // reports back.
                            loadingDialog.setCancelable(false);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            PromptUtil.toast(getApplicationContext(),
                                    "网络连接失败,请检查您的网络设置！");
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            if (myDialog != null && !myDialog.isShowing()) {
                                myDialog.setMsg("储值失败,请重试");
                                myDialog.showDialog();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            try {
                                String decrypto = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                                Log.i("rechargeResult", decrypto);
                                JSONObject jb = new JSONObject(decrypto);
                                if ("1".equals(jb.getString("status"))) {
                                    PromptUtil.showAlertDialog(context, "储值成功", true);
                                    // Printing is posted two seconds after the success dialog
                                    // appears, on a Handler tied to the thread running this
                                    // callback.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            print();
                                        }
                                    }, 2000);

                                } else {
                                    if (myDialog != null && !myDialog.isShowing()) {
                                        myDialog.setMsg(jb.getString("info"));
                                        myDialog.showDialog();
                                    }
                                    btnOk.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the reverse id by passing the device id concatenated with the current time in whole
     * seconds to Md5Util.md5_16. Calls on one device within the same second get the same value.
     */
    private String getReverseId() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = tm.getDeviceId();
        return Md5Util.md5_16(device_id + System.currentTimeMillis() / 1000);
    }
}
