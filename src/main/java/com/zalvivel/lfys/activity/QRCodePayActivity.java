/*
 * Shows a payment QR code for an amount and wallet, polls the order until it reaches a final
 * status, then prints a receipt and opens the result screen. initViews reads the intent. It then
 * either draws the QR code from a restarted order or asks the server for a new one through
 * getPayQrCode. When the code arrives, its order id, pay type and amount are copied onto whichever
 * recharge or pay-order entity was passed in, and pollOrderStatus starts a repeating status query.
 * A paid status prints and calls toPayResult. Status "2" calls toPayResult without printing.
 * toPayResult opens PayResultActivity and clears the screen stack back to the screen that started
 * the payment.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.common.Constants;
import com.zalvivel.lfys.entity.OrderPayQrCodeEntiy;
import com.zalvivel.lfys.entity.resp.PayOrderPostEntity;
import com.zalvivel.lfys.entity.resp.RechargePostEntity;
import com.zalvivel.lfys.module.PayPrintModule;
import com.zalvivel.lfys.mpv.bean.BarCodeBean;
import com.zalvivel.lfys.mpv.bean.QrCodeBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.ImageUtil;
import com.zalvivel.lfys.util.MyTimer;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.ScreenManager;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class QRCodePayActivity extends NavigationActivity {
    @ViewInject(R.id.iv_qrcodes)
    private ImageView ivQrCode;

    @ViewInject(R.id.iv_payway_icon)
    private ImageView ivPayway;

    @ViewInject(R.id.tv_payway)
    private TextView tvPayWay;

    @ViewInject(R.id.tv_money_label)
    private TextView tvMoneyLabel;

    private Dialog loadingDialog = null;
    private String url = null;
    private boolean isRestartPay = false;
    private QrCodeBean entity;
    private BarCodeBean orderEntity;
    /**
     * Created by pollOrderStatus and set to null once a final status arrives. The poll callback
     * checks for null so that a late response cannot finish the payment a second time.
     */
    private MyTimer timer = null;
    private String payway = "";
    private String remarks="";
    /**
     * The status query in flight. Each poll tick cancels it before sending the next one, and
     * onDestroy cancels it too.
     */
    private HttpHandler handler;
    /**
     * Wallet key from the intent, such as "alipay" or "wxpay". It picks the icon, prefixes the
     * service name and is stamped as the pay type on the entities and on each status result.
     */
    private String payWay;
    private String money;
    private OrderPayQrCodeEntiy restartPayOrderEntity;
    private RechargePostEntity rechargePostEntity;
    private PayOrderPostEntity payOrderPostEntity;
    private boolean isPrinted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_pay);
        // Must run after setContentView so the annotated views resolve before initViews uses them.
        ViewUtils.inject(this);

        initViews();
    }

    @Override
    public void initViews() {
        initTopNavigationBar();
        ivTopbarLogo.setVisibility(View.GONE);
        tvTopbarTitle.setVisibility(View.GONE);
        btnTopbarSearch.setVisibility(View.GONE);
        btnTopbarBill.setVisibility(View.GONE);

        payWay = getIntent().getStringExtra("payWay");
        // The amount stays a string: it is shown with a currency sign and sent to the server
        // unchanged.
        money = getIntent().getStringExtra("money");

        tvMoneyLabel.setText("￥" + money);
        remarks = getIntent().
                getStringExtra("remarks");


        // The title is hidden with the other top-bar items above and then shown again here with
        // this screen's text.
        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("支付二维码");

        // Any other payWay value leaves the icon and the prompt at their layout defaults.
        if ("alipay".equals(payWay)) {
            ivPayway.setImageResource(R.drawable.icon_alisys);
            tvPayWay.setText("请顾客使用支付宝钱包");
        } else if("wxpay".equals(payWay)){
            ivPayway.setImageResource(R.drawable.icon_wxsys);
            tvPayWay.setText("请顾客使用微信钱包");
        }else if("bdpay".equals(payWay)){
            ivPayway.setImageResource(R.drawable.icon_baiduscan);
            tvPayWay.setText("请顾客使用百度钱包");
        }else if("unpay".equals(payWay)){
            ivPayway.setImageResource(R.drawable.icon_baiduscan);
            tvPayWay.setText("请顾客使用云闪付钱包");
        }

        // Passed on to the result screen unchanged.
        isRestartPay = getIntent().getBooleanExtra("isRestartPay", false);

        // Either entity may be null. Whichever is present receives the order data, and it also
        // decides where toPayResult returns to.
        rechargePostEntity = (RechargePostEntity) getIntent().getSerializableExtra(
                "rechargePostEntity");

        payOrderPostEntity = (PayOrderPostEntity) getIntent().getSerializableExtra("payOrderPostEntity" );

        // A restarted payment carries its order and new QR code in the intent: the code is shown
        // and polled like a freshly requested one.
        if (isRestartPay) {
            restartPayOrderEntity = (OrderPayQrCodeEntiy) getIntent().getSerializableExtra(
                    "restartPayOrderEntity");
            // No service is passed for a restarted order; only its order id drives the polling.
            ivQrCode.setImageBitmap(ImageUtil.createQRImage(context, restartPayOrderEntity.getQr_code(), null));
            pollOrderStatus(null, restartPayOrderEntity.getOrderid());
        } else {
            getPayQrCode();
        }

    }

    /**
     * Requests a new QR code with the amount, remarks and merchant id, then displays it and starts
     * polling once a successful response arrives.
     */
    private void getPayQrCode() {
        if ("ALI_PAY".equals(payWay)) {

        } else if ("WX_PAY".equals(payWay)) {

        }else if("BD_PAY".equals(payWay)){

        }else if ("unpay".equals(payWay)){

        }


        // A null or unsuccessful result returns without drawing a QR code, so no polling starts.
        BaseView baseDataView = new BaseView<QrCodeBean>() {
            @Override
            public void onDataLoaded(QrCodeBean result) {
                if (result != null) {
                    if (result.isSuccess()) {

                        entity = result;
                        bitmapUtils.configDefaultConnectTimeout(Constants.DEFAULT_TIME_OUT);
                        bitmapUtils.configDefaultReadTimeout(Constants.DEFAULT_TIME_OUT);

                        // Fills in the order id, pay type and amount so the result screen can post
                        // them for the recharge or member order.
                        if (rechargePostEntity != null) {
                            rechargePostEntity.setM_orderid(entity.orderid);
                            rechargePostEntity.setM_paytype(payWay);
                            rechargePostEntity.setM_money(money);
                        }

                        if (payOrderPostEntity != null) {
                            payOrderPostEntity.setM_orderid(entity.orderid);
                            payOrderPostEntity.setM_paytype(payWay);
                            payOrderPostEntity.setM_money(money);
                        }

                        // The QR image is built locally from the string the server returned.
                        Bitmap bitmap = ImageUtil.createQRImage(context, entity.qr_code, null);
                        ivQrCode.setImageBitmap(bitmap);

                        pollOrderStatus(result.service,entity.orderid);
                    }
                }

            }
        };
        BasePresenter presenter = new CommonPresenter<>(baseDataView, context, QrCodeBean.class);
        // A TreeMap keeps the parameters in key order.
        Map<String, String> map = new TreeMap<>();
        // For example, payWay "wxpay" gives the service "wxpay.comm.qrcode".
        map.put("service", payWay + ".comm.qrcode");
        map.put("money", money);
        map.put("remarks",remarks);
        map.put("mid", getMid());
        // The chosen vouchers' goods detail goes with the order, as with a pay code.
        String detail = getIntent().getStringExtra("INTENT_GOODS_DETAIL");
        if (!TextUtils.isEmpty(detail)) {
            // The goods detail is parsed as a flat string-to-string map. putAll replaces any
            // parameter with the same key that was set above.
            Map<String, String> goods = gson.fromJson(detail, new TypeToken<Map<String, String>>() {}.getType());
            map.putAll(goods);
        }
        // Adds store_dis=1 only when the merchant-event preference is on.
        if (sputil.getBoolean(getString(R.string.sp_merchant_event), false)) {
            map.put("store_dis", "1");
        }
        presenter.getData(map, "payapi/pay/qrcode");
    }


    /**
     * Starts a timer that queries the order by id on each tick. The service argument is not used
     * in the query.
     */
    private void pollOrderStatus(String service,String orderId) {
        // A fresh timer is created on every call and stored in the field so that the callbacks and
        // onDestroy can cancel it.
        timer = new MyTimer();
        // Polls the order status every 3000 ms, starting 3000 ms after the QR code is shown.
        timer.schedule(Objects.requireNonNull(timer).new MyTimerTask() {
            @Override
            public void run() {
                super.run();
                // Drops a query that has not answered yet, so requests do not pile up when the
                // server is slower than the 3 s tick.
                if(handler!=null)
                {
                    handler.cancel();
                }

                BaseView baseDataView = new BaseView<BarCodeBean>() {
                    @Override
                    public void onDataLoaded(BarCodeBean bean) {
                        if (bean != null) {
                            if (bean.isSuccess()) {
                                orderEntity = bean;
                                orderEntity.setM_paytype(payWay);
                                // Status "1" prints and opens the result screen, and status "2"
                                // opens it without printing. Any other status leaves the timer
                                // running for the next tick.
                                if ("1".equals(bean.paystatus) )
                                {
                                    // Several queued responses can report a final status. Only the
                                    // first one still finds the timer, so the print and the
                                    // navigation happen once.
                                    if ( timer!=null)
                                    {
                                        timer.cancel();
                                        timer=null;
                                        print(bean);
                                      toPayResult();
                                    }
                                }
                                if ("2".equals(bean.paystatus) )
                                {
                                    if ( timer!=null)
                                    {
                                        timer.cancel();
                                        timer=null;
                                         toPayResult();
                                    }
                                }

                            }
                        }
                    }
                };
                BasePresenter presenter = new CommonPresenter<>(baseDataView, QRCodePayActivity.this.context, BarCodeBean.class);
                // No loading dialog is shown, so the repeating background query does not flash one
                // every 3 s.
                presenter.setShowLoading(false);
                Map<String, String> map = new TreeMap<>();
                map.put("service", "pay.comm.query_order");
                map.put("orderid", orderId);
                // The returned handler is kept so the next tick or onDestroy can cancel this
                // request.
                handler=presenter.getData(map, "payapi/pay/query_order");
            }
        }, 3000, 3000);
    }

    @Override
    protected void onDestroy() {
        // Without this cleanup, the timer would keep querying and navigating after the screen is
        // gone.
        super.onDestroy();
        if (timer != null)
        {
            timer.cancel();
        }
        if (handler != null)
        {
            handler.cancel();
        }
    }

    /**
     * 显示处理中提示，延迟后跳转到支付结果页并关闭之前的页面
     */
    private void toPayResult() {
        // The dialog stays up for the 500 ms delay and is dismissed just before the result screen
        // opens.
        final Dialog progressDialog = PromptUtil.showProgressDialog(QRCodePayActivity.this, "处理支付中...");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                intent = new Intent(QRCodePayActivity.this, PayResultActivity.class);
                intent.putExtra("orderEntity", orderEntity);
                intent.putExtra("money", money);
                intent.putExtra("rechargePostEntity", rechargePostEntity);
                intent.putExtra("payOrderPostEntity", payOrderPostEntity);

                // FLAG_ACTIVITY_FORWARD_RESULT passes any result the result screen sets back to
                // the activity that started this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtra("isRestartPay", isRestartPay);
                startActivity(intent);
                // Clears the stack back to the screen that started the payment. A member order
                // returns to MemberConsumeActivity, and a recharge returns to whichever recharge
                // screen is found first. Any other payment returns to HomeActivity.
                if(payOrderPostEntity!=null)
                {
                    ScreenManager.getInstance().popAfterActivity(MemberConsumeActivity.class);
                    return;
                }

                if(rechargePostEntity != null )
                {
                    if(ScreenManager.getInstance().isEsixt(MemberRechargeActivity.class)) {
                        ScreenManager.getInstance().popAfterActivity(MemberRechargeActivity.class);
                        return;
                    }
                    if(ScreenManager.getInstance().isEsixt(TimesRechargeActivity.class)){
                        ScreenManager.getInstance().popAfterActivity(TimesRechargeActivity.class);
                        return;
                    }
                    // For a recharge with neither recharge screen on the stack, no screens are
                    // popped.
                    return;
                }
                ScreenManager.getInstance().popAfterActivity(HomeActivity.class);
            }
        }, 500);
    }


    /**
     * Builds a receipt from the paid order and sends it to the Bluetooth printer. A null bean
     * prints nothing.
     */
    private void print(BarCodeBean bean){
        if (isPrinted) {
            return;
        }

        if (bean!=null)
        {
            PayPrintModule module = new PayPrintModule(context);
            // The title is the display name of the pay type stamped by the poll callback, and
            // payWay appends the QR-pay label to it.
            module.title = EnumUtil.MPayType.getName(bean.getM_paytype());
            module.addtime = bean.order_time;
            module.buyer = bean.buyer_account;
            module.mMoney = bean.paymoney;
            module.orderId = bean.orderid;
            module.paytime = bean.paytime;
            module.priMoney = bean.pri_paymoney;
            module.payStatus="支付成功";
            // The coupon discount comes from the bean's total-discount value rather than from a
            // raw field.
            module.coupondiscount=bean.getTotalDiscount();
            module. remarks=remarks;
            module.payWay = module.title + EnumUtil.PayType.QRCODE_PAY.getName();
            BluetoothPrintUtil.print( module);
        }
    }
}
