/*
 * Takes payment for a given amount in one of three ways: it opens a QR-code screen for a chosen
 * wallet, reads a customer's payment barcode from the camera or from text typed into the scan
 * field, or pushes a face-pay order. A barcode goes to the barcode pay endpoint. The reply is
 * handled by status: paid, the other final status ("2"), or pending. A pending order is queried
 * once a second through a MyTimer until a final status comes back. The replies fill shared order
 * fields, which print() sends to the Bluetooth receipt printer. toPayResult() passes the reply and
 * the recharge or consumption entities to the result screen and then trims the activity stack.
 */
package com.zalvivel.lfys.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.PayOrderPostEntity;
import com.zalvivel.lfys.entity.resp.RechargePostEntity;
import com.zalvivel.lfys.entity.resp.RequestPayBarCodeEntity;
import com.zalvivel.lfys.module.PayPrintModule;
import com.zalvivel.lfys.mpv.bean.BarCodeBean;
import com.zalvivel.lfys.mpv.bean.BaseBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.MyTimer;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.ScreenManager;
import com.zalvivel.lfys.view.circleimageview.ActionSheet;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ChoosePayWayActivity extends NavigationActivity {
    /**
     * 扫码输入框
     */
    @ViewInject(R.id.edit_scan_code)
    private EditText editScanCode;

    /**
     * 应付金额
     */
    @ViewInject(R.id.tv_money)
    private TextView tvMoney;
    /**
     * 支付宝支付
     */
    @ViewInject(R.id.btn_alipay)
    private Button btnAlipay;
    /**
     * 微信支付
     */
    @ViewInject(R.id.btn_wxpay)
    private Button btnWXPay;
    /**
     * 百度支付
     */
    @ViewInject(R.id.btn_bdpay)
    private Button btnBdPay;

    /**
     * 输入扫码功能
     */
    @ViewInject(R.id.rl_saoyisao)
    private RelativeLayout rlSaoYiSao;

    /**
     * 充值传递参数实体
     */
    private RechargePostEntity rechargePostEntity;
    /**
     * 消费传递参数实体
     */
    private PayOrderPostEntity payOrderPostEntity;

    /**
     * 获取条码信息
     */
    private RequestPayBarCodeEntity entity;

    /**
     * Shown only while a pending barcode order waits for the customer. Whichever path reaches a
     * final status dismisses it.
     */
    private Dialog loadingDialog = null;
    /**
     * Polling timer for the current pending order. A new poll replaces it, and onDestroy cancels
     * it.
     */
    private MyTimer timer = null;
    /**
     * The HttpHandler of the latest order query. It is cancelled before each new query and in
     * onDestroy, so queries from earlier ticks are not left running.
     */
    private HttpHandler handler;

    private String ali_c;
    private String wx_c;
    /**
     * Amount from the "money" extra. It is shown with a ￥ prefix and sent unchanged in every
     * request and on the receipt.
     */
    private String money;

    private String url;
    private String bd_c;

    /**
     * 菜品详情
     */
    private String voucher;

    /**
     * 支付方式
     */
    private String payway = "";

    /**
     * 订单备注
     */
    private String remarks = "";

    /**
     * 扫码输入停止后，用输入框内容发起条码支付
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the runnable runs, so it gets the whole code typed so
                    // far. requestBarCodePay clears the field, and that change schedules this
                    // runnable again. The second run finds the field empty and returns at once.
                    requestBarCodePay(editScanCode.getText().toString().trim());
                }
            });
        }
    };

    /**
     * The fields from here through coupondiscount hold details of the last paid order, taken from
     * the barcode or query reply and read by print().
     */
    private String serialNumber = "";
    private String orderId = "";
    private String addTime = "";
    private String printPayWay = "";
    private String payAccount = "";
    private String payTime = "";
    private String payTypeName;
    /**
     * The reply object handed to PayResultActivity as "orderEntity".
     */
    private BarCodeBean orderEntity;
    private String priMoney = "";
    private String coupondiscount = "";

    /**
     * Debounces the scan field. Every text change removes the pending runnable and posts it again
     * 500 ms later, so a pay request goes out only after input pauses for half a second. A scanner
     * that types 18 digits within 100 ms therefore causes one request, 500 ms after the last
     * digit.
     */
    private void setScanListener() {
        editScanCode.requestFocus();
        final Handler handler = new Handler();
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 500);
            }
        };
        editScanCode.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pay_way);
        ViewUtils.inject(this);
        // Either entity is null when its extra is absent, and the later code checks each one
        // before use. They are read before initViews, whose default pay way may leave at once.
        rechargePostEntity = (RechargePostEntity) getIntent().getSerializableExtra("rechargePostEntity");
        payOrderPostEntity = (PayOrderPostEntity) getIntent().getSerializableExtra("payOrderPostEntity");
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is kept on the scan field while the screen is visible, so a scanner's input lands
        // there. onPause clears it again.
        editScanCode.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        editScanCode.clearFocus();
    }

    @Override
    public void initViews() {
        initTopNavigationBar();
        ivTopbarLogo.setVisibility(View.GONE);
        tvTopbarTitle.setVisibility(View.GONE);
        btnTopbarSearch.setVisibility(View.GONE);
        btnTopbarBill.setVisibility(View.VISIBLE);
        ((TextView) btnTopbarBill.findViewById(R.id.tv_topbar_right)).setText("备注");
        btnTopbarBill.setOnClickListener(this);

        btnAlipay.setOnClickListener(this);
        btnWXPay.setOnClickListener(this);
        btnBdPay.setOnClickListener(this);
        rlSaoYiSao.setOnClickListener(this);

        // Each QR, barcode and face-pay request reuses this string as it came in, without parsing
        // it.
        money = getIntent().getStringExtra("money");

        ali_c = sputil.getString("ALI_C", "");
        wx_c = sputil.getString("WX_C", "");
        bd_c = sputil.getString("BD_C", "");

        tvMoney.setText("￥" + money);

        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("支付方式");

        voucher = getIntent().getStringExtra("INTENT_GOODS_DETAIL");
        setScanListener();

        // The face-pay button stays visible only when a stored SP_SN is present and the stored
        // SP_TYPE is one of the face_type array entries. Otherwise the button and its divider are
        // hidden, and the alternate tip is shown.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.face_type));
        if (TextUtils.isEmpty(sputil.getString("SP_SN", "")) || !list.contains(sputil.getString("SP_TYPE", ""))) {
            findViewById(R.id.btn_face_pay).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_split_two).setVisibility(View.GONE);
            findViewById(R.id.tv_tip).setVisibility(View.GONE);
            findViewById(R.id.tv_tip1).setVisibility(View.VISIBLE);
        }

        // Stored default: 1 opens the scanner at once, 2 opens the QR screen for the stored QR
        // default, and 0 or any other value does nothing. Under 2, a QR default of 1 picks Alipay,
        // 2 picks the btnBdPay route, and every other value, including 0, picks WeChat.
        int defaultPayType = sputil.getInt("SP_PAY_DEFAULT", 0);
        switch (defaultPayType) {
            case 0://无默认
                break;
            case 1://默认扫一扫
                rlSaoYiSao.performClick();
                break;
            case 2://默认二维码支付
                int defaultQrcodeType = sputil.getInt("SP_QRCODE_DEFAULT", 0);
                switch (defaultQrcodeType) {
                    default://微信
                        btnWXPay.performClick();
                        break;
                    case 1://支付宝
                        btnAlipay.performClick();
                        break;
                    case 2://百付宝
                        btnBdPay.performClick();
                        break;
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Each pay button maps to a fixed payWay string for the QR screen. The btnBdPay button
        // sends "unpay".
        switch (v.getId()) {
            case R.id.btn_topbar_right:
                inputRemarks();
                break;
            case R.id.btn_alipay:
                toQrcode("alipay");
                break;
            case R.id.btn_wxpay:
                toQrcode("wxpay");
                break;
            case R.id.btn_bdpay:
                toQrcode("unpay");
                break;
            case R.id.rl_saoyisao:
                scanPayCode();
                break;
            case R.id.btn_face_pay:
                facePay();
                break;
        }
        super.onClick(v);
    }

    /**
     * 刷脸支付
     */
    private void facePay() {
        // Sends the amount to the push endpoint with the fixed service name and the face-pay type
        // id. Only a successful reply gives feedback; a failed or null reply shows nothing here.
        Map<String, String> map = new TreeMap<>();
        map.put("money", money);
        map.put("service", "pos.wxpay.push");
        map.put("paytype", EnumUtil.PayType.FACE_PAY.getId());
        BaseView<BaseBean> baseView = new BaseView<BaseBean>() {
            @Override
            public void onDataLoaded(BaseBean data) {
                if (data != null) {
                    if (data.isSuccess()) {
                        PromptUtil.toast(context, "下单成功");
                    }
                }
            }
        };
        new CommonPresenter<BaseBean>(baseView, context, BaseBean.class).getData(map, "bsapi/pos/push");
    }

    /**
     * 二维码支付
     *
     * @param payMethod 支付类型
     */
    private void toQrcode(String payMethod) {
        // FLAG_ACTIVITY_FORWARD_RESULT makes the QR screen return its result to whoever started
        // this activity, not to this one. The goods-detail extra is added only when voucher is
        // non-empty.
        intent = new Intent(this, QRCodePayActivity.class);
        intent.putExtra("payWay", payMethod);
        intent.putExtra("money", money);
        intent.putExtra("remarks", remarks);
        intent.putExtra("rechargePostEntity", rechargePostEntity);
        intent.putExtra("payOrderPostEntity", payOrderPostEntity);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        if (!TextUtils.isEmpty(voucher)) {
            intent.putExtra("INTENT_GOODS_DETAIL", voucher);
        }
        startActivity(intent);
    }

    /**
     * 输入备注
     */
    private void inputRemarks() {
        // The dialog starts with the current remarks. Confirming empty text shows a toast and
        // keeps the dialog open, so this dialog only ever replaces remarks with non-empty text.
        // Cancel and outside touches keep the old value.
        final ActionSheet customAlertDialog = new ActionSheet(context, R.style.ActionSheetDialog);
        customAlertDialog.setCanceledOnTouchOutside(true);
        View customView = View.inflate(context, R.layout.dialog_input_remarks, null);
        Button positiveButton = (Button) customView.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) customView.findViewById(R.id.negativeButton);
        final EditText editRemarks = (EditText) customView.findViewById(R.id.edit_input_remarks);
        editRemarks.setText(remarks);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = editRemarks.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    PromptUtil.toast(context, "请输入订单备注");
                } else {
                    remarks = msg;
                    customAlertDialog.dismiss();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlertDialog.dismiss();
            }
        });
        customAlertDialog.setContentView(customView);
        customAlertDialog.show();
    }

    /**
     * 扫一扫
     */
    private void scanPayCode() {
        // Request code 0 marks the capture result handled in onActivityResult. If the camera
        // permission is denied, it is requested with code 100, and onRequestPermissionsResult
        // starts the same capture.
        int permissionState = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 0);
        } else if (permissionState == PackageManager.PERMISSION_DENIED) {
            startRequestPermision(Manifest.permission.CAMERA, 100);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Only the first result is checked, because just one permission was requested. An
            // empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 0);
            } else {
                PromptUtil.toast(context, "相机权限被拒绝,请到应用设置开启");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // Success needs result code 100 plus a non-empty "code" extra. Result code 102 returns
            // silently. Any other code, or 100 without a code, shows the failure toast.
            if (resultCode == 100 && data != null && !TextUtils.isEmpty(data.getStringExtra("code"))) {
                PromptUtil.toast(this, "扫描成功！");
                requestBarCodePay(data.getStringExtra("code"));
            } else if (resultCode != 102) {
                PromptUtil.toast(this, "扫描失败,请重试！！");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 条码支付
     *
     * @param payBarCode 扫描码
     */
    private void requestBarCodePay(final String payBarCode) {
        // An empty code returns early. This also absorbs the empty-text callback caused by
        // clearing the field on the next line.
        if (TextUtils.isEmpty(payBarCode))
            return;
        editScanCode.setText("");
        // Label appended to the wallet name to form the receipt's pay-way text.
        final String barcodePayName = EnumUtil.PayType.BARCODE_PAY.getName();
        BaseView<BarCodeBean> baseView = new BaseView<BarCodeBean>() {
            @Override
            public void onDataLoaded(final BarCodeBean data) {
                if (data != null) {
                    if (data.isSuccess()) {
                        // Status "1" is paid, "2" goes straight to the result screen with only
                        // the reply as its order, and any other status starts polling.
                        if ("1".equals(data.paystatus)) {
                            PromptUtil.toast(context, "支付成功");
                            orderId = data.orderid;
                            serialNumber = payBarCode;
                            priMoney = data.pri_paymoney;
                            addTime = data.order_time;
                            payTime = data.paytime;
                            coupondiscount = data.getTotalDiscount();
                            payAccount = data.buyer_account;
                            payway = "";
                            String service = data.service;
                            // The wallet is the second dot-separated part of the service name. For
                            // example, "a.b.c" gives payway "b", and a service with no dot leaves
                            // payway empty.
                            String[] services = service.split("\\.");
                            if (services.length > 1) {
                                payway = services[1];
                            }
                            payTypeName = EnumUtil.MPayType.getName(payway);
                            printPayWay = payTypeName + barcodePayName;
                            payAccount = data.buyer_account;
                            // The receipt is printed from the fields just set, before the dialog
                            // closes and the result screen opens.
                            print();
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            orderEntity = data;
                            orderEntity.setM_paytype(payway);
                            // On this direct path the entities get the reply's paymoney. The
                            // polling path stores the local money instead.
                            if (rechargePostEntity != null) {
                                rechargePostEntity.setM_orderid(data.orderid);
                                rechargePostEntity.setM_paytype(payway);
                                rechargePostEntity.setM_money(data.paymoney);
                            }

                            if (payOrderPostEntity != null) {
                                payOrderPostEntity.setM_orderid(data.orderid);
                                payOrderPostEntity.setM_paytype(payway);
                                payOrderPostEntity.setM_money(data.paymoney);
                            }
                            toPayResult();
                        } else if ("2".equals(data.paystatus)) {
                            orderEntity = data;
                            toPayResult();
                        } else {
                            // Touching outside closes the dialog but does not stop polling. The
                            // timer runs until a final status, a newer poll, or onDestroy.
                            loadingDialog = PromptUtil.showProgressDialog(context, "等待用户确认...");
                            loadingDialog.setCanceledOnTouchOutside(true);
                            pollOrderStatus(payBarCode, data.orderid);
                            orderId = data.orderid;
                            serialNumber = payBarCode;
                        }
                    }
                }
            }
        };
        BasePresenter basePresenter = new CommonPresenter<>(baseView, context, BarCodeBean.class);
        // Values are Objects, so parsed goods entries can be added with their own types.
        Map map = new TreeMap<String, Object>();
        map.put("money", money);
        map.put("dynamic_id", payBarCode);
        map.put("mid", getMid());
        map.put("remarks", remarks);
        map.put("service", "pay.comm.barcode");
        try {
            if (!TextUtils.isEmpty(voucher)) {
                Gson gson = new Gson();
                // The voucher JSON object is parsed with Gson, and each top-level key is copied
                // into the request. A key named like an existing parameter, such as money,
                // replaces it. Gson reads untyped numbers as Double, so a 2 is sent as 2.0.
                Map<String, Object> goods = gson.fromJson(voucher, Map.class);
                Set<String> keys = goods.keySet();
                for (String key : keys) {
                    map.put(key, goods.get(key));
                }
            }
        } catch (Exception e) {
            // 商品详情无法解析时，按已有参数下单
        } finally {
            // The request is sent whether or not the voucher parses. store_dis is added only when
            // the merchant-event preference is true.
            if (sputil.getBoolean(getString(R.string.sp_merchant_event), false)) {
                map.put("store_dis", "1");
            }
            basePresenter.getData(map, "payapi/pay/barcode");
        }
    }

    /**
     * 轮询查询订单状态
     */
    private void pollOrderStatus(final String payBarCode, final String orderId) {
        // The first query runs after 1 s and then repeats every 1 s until the timer is cancelled.
        // A timer left from an earlier scan is cancelled first, so only the newest order is polled.
        if (timer != null) {
            timer.cancel();
        }
        timer = new MyTimer();
        timer.schedule(timer.new MyTimerTask() {
            @Override
            public void run() {
                super.run();
                // Cancels the previous tick's query before starting another, so a slow reply does
                // not overlap the next query.
                if (handler != null) {
                    handler.cancel();
                }
                BaseView<BarCodeBean> baseView = new BaseView<BarCodeBean>() {
                    @Override
                    public void onDataLoaded(final BarCodeBean data) {
                        if (data != null) {
                            if (data.isSuccess()) {
                                // Paid: the timer stops and the dialog closes before the fields
                                // are filled. If the service has no dot, payway keeps the value it
                                // held before.
                                if ("1".equals(data.paystatus)) {
                                    if (timer != null) {
                                        timer.cancel();
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }

                                    addTime = data.order_time;
                                    payTime = data.paytime;
                                    priMoney = data.pri_paymoney;
                                    coupondiscount = data.getTotalDiscount();
                                    payAccount = data.buyer_account;
                                    String[] services = data.service.split("\\.");
                                    if (services.length > 1) {
                                        payway = services[1];
                                    }
                                    payTypeName = EnumUtil.MPayType.getName(payway);
                                    printPayWay = payTypeName + EnumUtil.PayType.BARCODE_PAY.getName();

                                    if (rechargePostEntity != null) {
                                        rechargePostEntity.setM_orderid(data.orderid);
                                        rechargePostEntity.setM_paytype(payway);
                                        rechargePostEntity.setM_money(money);
                                    }

                                    if (payOrderPostEntity != null) {
                                        payOrderPostEntity.setM_orderid(data.orderid);
                                        payOrderPostEntity.setM_paytype(payway);
                                        payOrderPostEntity.setM_money(money);
                                    }
                                    orderEntity = data;
                                    orderEntity.setM_paytype(payway);
                                    // On this path the result screen opens first and the receipt
                                    // prints afterwards. Both read fields that are already set.
                                    toPayResult();
                                    print();
                                } else if ("2".equals(data.paystatus)) {
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    orderEntity = data;
                                    toPayResult();
                                }

                            }
                        }
                    }
                };

                BasePresenter basePresenter = new CommonPresenter<>(baseView, context, BarCodeBean.class);
                Map<String, String> map = new TreeMap<>();
                map.put("service", "pay.comm.query_order");
                map.put("orderid", orderId);
                basePresenter.setShowLoading(false);
                // The handler is kept so the next tick or onDestroy can cancel this query.
                handler = basePresenter.getData(map, "payapi/pay/query_order");
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and any query in flight once the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * 支付结果
     */
    private void toPayResult() {
        // The dialog is closed here because both final statuses reach this method, including the
        // "2" paths that never dismiss it themselves.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("orderEntity", orderEntity);
        intent.putExtra("rechargePostEntity", rechargePostEntity);
        intent.putExtra("payOrderPostEntity", payOrderPostEntity);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("money", money);
        startActivity(intent);
        // After the result screen starts, the stack is trimmed with popAfterActivity. A
        // consumption passes MemberConsumeActivity. A recharge passes MemberRechargeActivity if it
        // exists, otherwise TimesRechargeActivity if that exists, and otherwise nothing. A plain
        // payment passes HomeActivity.
        if (payOrderPostEntity != null) {
            ScreenManager.getInstance().popAfterActivity(MemberConsumeActivity.class);
        } else if (rechargePostEntity != null) {
            if (ScreenManager.getInstance().isEsixt(MemberRechargeActivity.class)) {
                ScreenManager.getInstance().popAfterActivity(MemberRechargeActivity.class);
            } else if (ScreenManager.getInstance().isEsixt(TimesRechargeActivity.class)) {
                ScreenManager.getInstance().popAfterActivity(TimesRechargeActivity.class);
            }
        } else {
            ScreenManager.getInstance().popAfterActivity(HomeActivity.class);
        }
    }


    /**
     * Returns the current local time as 14 digits with no separators: four-digit year, then month,
     * day, 24-hour hour, minute and second.
     */
    public String getsysTime() {
        String time = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        time = sdf.format(date);
        return time;
    }


    /**
     * 获取应用第一次安装时间
     *
     * @return 安装时间的毫秒值，获取失败时为空串
     */
    private String getApkFirstInstallTime() {
        // firstInstallTime is milliseconds since the epoch, turned into a decimal string. If the
        // package lookup throws NameNotFoundException, the method returns the empty string.
        String time = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            time = String.valueOf(packageInfo.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 小票打印
     */
    public void print() {
        // Builds the receipt from the shared fields, so it reflects the last paid reply. The title
        // is the wallet name, payWay is that name joined with the barcode label, and the status
        // text is always the fixed success string.
        PayPrintModule printBean = new PayPrintModule(context);
        printBean.title = payTypeName;
        printBean.addtime = addTime;
        printBean.buyer = payAccount;
        printBean.mMoney = money;
        printBean.orderId = orderId;
        printBean.paytime = payTime;
        printBean.priMoney = priMoney;
        printBean.remarks = remarks;
        printBean.payWay = printPayWay;
        printBean.coupondiscount = coupondiscount;
        printBean.payStatus = "支付成功";
        BluetoothPrintUtil.print(printBean);
    }

}
