/*
 * Collects a prepayment by barcode. The on-screen keypad builds an amount in editMoney, and the QR
 * button opens CaptureActivity through the host activity. The scanned code comes back as a
 * ScanEvent on EventBus and is sent with the amount and remarks to deposit/pay/barcode.
 * onDataLoaded branches on the returned paystatus: "1" and "2" go straight to PayResultActivity,
 * while "0" starts a timer that polls query_order through queryOrder until a final status arrives.
 * The timer and loadingDialog fields are shared between onDataLoaded and queryOrder's anonymous
 * view, and that view is the one that cancels and dismisses them.
 */
package com.zalvivel.lfys.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.HomeActivity;
import com.zalvivel.lfys.activity.PayResultActivity;
import com.zalvivel.lfys.util.MoneyTextWatcher;
import com.zalvivel.lfys.event.CameraEvent;
import com.zalvivel.lfys.event.DepositPrintEvent;
import com.zalvivel.lfys.event.RefreshBillEvent;
import com.zalvivel.lfys.event.ScanEvent;
import com.zalvivel.lfys.mpv.bean.BarCodeBean;
import com.zalvivel.lfys.mpv.bean.DepositBarcodeBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.MyTimer;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.Map;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 预收款
 */
public class DepositReceivableFragment extends BaseFragment implements BaseView<DepositBarcodeBean> {

    @ViewInject(R.id.btn_qrcode)
    private Button btnQrcode;
    @ViewInject(R.id.edit_money)
    private EditText editMoney;
    @ViewInject(R.id.btn0)
    private Button btn0;
    @ViewInject(R.id.btn1)
    private Button btn1;
    @ViewInject(R.id.btn2)
    private Button btn2;
    @ViewInject(R.id.btn3)
    private Button btn3;
    @ViewInject(R.id.btn4)
    private Button btn4;
    @ViewInject(R.id.btn5)
    private Button btn5;
    @ViewInject(R.id.btn6)
    private Button btn6;
    @ViewInject(R.id.btn7)
    private Button btn7;
    @ViewInject(R.id.btn8)
    private Button btn8;
    @ViewInject(R.id.btn9)
    private Button btn9;
    @ViewInject(R.id.btn_del)
    private Button btnDel;
    @ViewInject(R.id.btn_dot)
    private Button btnDot;
    @ViewInject(R.id.edit_remarks)
    private EditText editRemarks;
    /**
     * Progress dialog shown while a pending order with status "0" is polled; onDataLoaded creates
     * it and queryOrder's callback dismisses it once the status is "1" or "2".
     */
    private Dialog loadingDialog = null;
    /**
     * Polling timer; at most one is kept, because onDataLoaded cancels the previous one before
     * replacing it.
     */
    private MyTimer timer = null;

    @Override
    public void onClick(View v) {
        String money;
        switch (v.getId()) {
            case R.id.btn_qrcode:
                // The scan button does nothing unless getRule("32") allows it and the amount
                // parses to a value above zero; for example, an empty field or "0.00" opens no
                // scanner.
                if (!context.getRule("32")) return;
                money = editMoney.getText().toString();
                if (!TextUtils.isEmpty(money) && Double.parseDouble(money) > 0) {
                    scanPayCode();
                }
                break;
            case R.id.btn0:
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
            case R.id.btn_dot:
                // Digits and the dot are appended at the end of the text, not at the cursor, using
                // the button's own label as the character; pressing 1, dot and 5 gives "1.5".
                editMoney.append(((Button) v).getText().toString());
                break;
            case R.id.btn_del:
                money = editMoney.getText().toString();
                if (money.length() > 0) {
                    // Removes the one character before the cursor: with "12.5" and the cursor at
                    // 4, the range 3..4 is deleted, leaving "12."; at cursor 0 nothing is removed,
                    // and with a selection only the character before its start goes.
                    int start = editMoney.getSelectionStart();
                    if (start > 0) {
                        editMoney.getText().delete(start - 1, start);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        // Registered here and unregistered in onDestroyView; CameraEvent and ScanEvent are delivered
        // only in between.
        EventBus.getDefault().register(this);

        btnQrcode.setOnClickListener(this);
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnDot.setOnClickListener(this);

        editMoney.addTextChangedListener(new MoneyTextWatcher(context, editMoney));
    }

    /**
     * 扫码支付
     */
    private void scanPayCode() {
        // checkSelfPermission returns either GRANTED or DENIED, so exactly one branch runs:
        // granted opens the scanner with the deposit request code, and denied asks the host
        // activity to request the camera permission with request code 100.
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            Intent scanIntent = new Intent(context, CaptureActivity.class);
            context.startActivityForResult(scanIntent, HomeActivity.RESULT_FOR_DEPOSIT_RECEIVALBE);
        } else if (permission == PackageManager.PERMISSION_DENIED) {
            context.startRequestPermision(Manifest.permission.CAMERA, 100);
        }
    }

    @Subscribe
    public void onCameraEvent(CameraEvent event) {
        // Opens the scanner with the same request code as scanPayCode but without the rule or
        // amount checks, so a zero amount is stopped only later, in barCodePay.
        Intent scanIntent = new Intent(context, CaptureActivity.class);
        context.startActivityForResult(scanIntent, HomeActivity.RESULT_FOR_DEPOSIT_RECEIVALBE);
    }

    /**
     * 扫码
     */
    @Subscribe
    public void onScanEvent(ScanEvent event) {
        // The scanned code is paid against whatever amount is in editMoney at the moment the event
        // arrives.
        barCodePay(event.code);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_deposit_receivable;
    }

    @Override
    public void onDataLoaded(final DepositBarcodeBean bean) {
        if (bean != null && bean.isSuccess()) {
            // Status "1" shows the result and then clears the amount and remarks for the next
            // sale; status "2" shows a failure toast and keeps both fields so the same payment can
            // be tried again.
            if ("1".equals(bean.paystatus)) {
                toPayResult(bean);
                editMoney.setText("");
                editRemarks.setText("");
            } else if ("2".equals(bean.paystatus)) {
                PromptUtil.toast(context, "支付失败");
                toPayResult(bean);
            } else if ("0".equals(bean.paystatus)) { //下单成功，延时查询支付结果
                // The dialog can be closed by touching outside it, which does not stop the timer;
                // polling ends only when queryOrder cancels it.
                loadingDialog = PromptUtil.showProgressDialog(context, "请稍候...");
                loadingDialog.setCanceledOnTouchOutside(true);
                // Polls query_order 1 s after the order is placed and then every 2 s, until
                // queryOrder sees status 1 or 2 and cancels, or a later pending order replaces it.
                if (timer != null) timer.cancel();
                timer = new MyTimer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // bean is final, so the task captures this order's orderid, and each tick
                        // sends a separate query request.
                        queryOrder(bean.orderid);
                    }
                }, 1000, 2000);
            }
        }
    }

    /**
     * 条码支付
     */
    private void barCodePay(String code) {
        // The trimmed amount string is sent as typed, so "12.5" is not padded to "12.50"; an empty
        // field or a value at or below zero sends nothing.
        String money = editMoney.getText().toString().trim();
        if (!TextUtils.isEmpty(money)) {
            double m = Double.parseDouble(money);
            if (m <= 0) return;
            // A new presenter for each payment reports back to this fragment's onDataLoaded.
            BasePresenter presenter = new CommonPresenter<>(this, context, DepositBarcodeBean.class);
            // TreeMap orders the parameters by key: dynamic_id, mid, money, remarks, service.
            Map<String, String> map = new TreeMap<>();
            map.put("service", "pay.comm.barcode");
            map.put("money", money);
            map.put("dynamic_id", code);
            map.put("mid", context.getMid());
            map.put("remarks", editRemarks.getText().toString());
            presenter.getData(map, "deposit/pay/barcode");
        }
    }

    private void queryOrder(String orderid) {
        // The anonymous view ignores failed responses and status "0", so the timer keeps polling.
        // Only a final status "1" or "2" clears both fields, opens the result, cancels the timer
        // and closes the dialog. A failure reached by polling therefore clears the inputs, while a
        // direct failure does not.
        BaseView view = new BaseView<DepositBarcodeBean>() {
            @Override
            public void onDataLoaded(final DepositBarcodeBean bean) {
                if (bean != null && bean.isSuccess()) {
                    if ("1".equals(bean.paystatus) || "2".equals(bean.paystatus)) {
                        editMoney.setText("");
                        editRemarks.setText("");
                        toPayResult(bean);
                        if (timer != null) timer.cancel();
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                }
            }
        };
        Map<String, String> map = new TreeMap<>();
        map.put("service", "pay.comm.query_order");
        map.put("orderid", orderid);
        BasePresenter presenter = new CommonPresenter<>(view, context, DepositBarcodeBean.class);
        // Loading is turned off so that each 2-second poll does not show its own indicator over
        // loadingDialog.
        presenter.setShowLoading(false);
        presenter.getData(map, "deposit/pay/query_order");
    }

    private void toPayResult(DepositBarcodeBean bean) {
        // The pay type is the second dot-separated part of service, so "pay.comm.barcode" gives
        // "comm"; a service with no dot leaves it empty.
        String[] arrays = bean.service.split("\\.");
        String payType = "";
        if (arrays.length > 1) payType = arrays[1];

        // Only a successful payment posts the receipt-print event, carrying the orderid, and the
        // bill-refresh event.
        if ("1".equals(bean.paystatus)) {
            EventBus.getDefault().post(new DepositPrintEvent(bean.orderid));
            EventBus.getDefault().post(new RefreshBillEvent());
        }

        BarCodeBean orderEntity = new BarCodeBean();
        orderEntity.orderid = bean.orderid;
        orderEntity.paytime = bean.paytime;
        orderEntity.paystatus = bean.paystatus;
        orderEntity.paymoney = bean.paymoney;
        orderEntity.setM_paytype(EnumUtil.MPayType.getName(payType));
        // PayResultActivity receives the converted order, the paid amount and INTENT_IS_PREPAY set
        // to true.
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.putExtra("orderEntity", orderEntity);
        intent.putExtra("money", bean.paymoney);
        intent.putExtra("INTENT_IS_PREPAY", true);
        context.startActivity(intent);
    }
}
