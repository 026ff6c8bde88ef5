/*
 * Looks up a single order by order number or by transaction number, typed or scanned, and opens
 * its details. A shared TextWatcher clears one field whenever the other is typed in. The date
 * picked through the radio group or the month picker is sent only with transaction-number
 * searches. Clicks on the scan buttons check camera permission and start the capture screen with
 * request code 100 or 101; the scanned code fills the matching field, and a search is then clicked
 * programmatically. getOrderDetails posts an order.list request through CommonPresenter and, when
 * the list is non-empty, opens OrderDetailsActivity with the first order and finishes.
 */
package com.zalvivel.lfys.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.mpv.bean.OrderListBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.MyWheelDatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import jsc.kit.wheel.dialog.DateTimeWheelDialog;

/**
 * 通过订单或者流水号查询订单详情
 */
public class OrderSearchActivity extends NavigationActivity {
    @ViewInject(R.id.edit_order_num)
    private EditText editOrderNum;
    @ViewInject(R.id.edit_trans_no)
    private EditText editTransNum;
    @ViewInject(R.id.btn_search)
    private Button btnSearch;
    @ViewInject(R.id.rb_select_month)
    private RadioButton rbSelectMonth;
    @ViewInject(R.id.rg)
    private RadioGroup rg;

    private Dialog loadingDialog;
    private OrderListBean.Order entity;
    /**
     * Query date string built by DateUtil. It starts as today and changes with the radio buttons
     * or the month picker.
     */
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        super.initTopNavigationBar();
        ivTopbarLogo.setVisibility(View.GONE);
        tvTopbarTitle.setVisibility(View.GONE);
        btnTopbarSearch.setVisibility(View.GONE);
        btnTopbarBack.setVisibility(View.VISIBLE);
        btnSearch.setOnClickListener(this);
        tvTopbarTitle.setText("订单查询");
        tvTopbarTitle.setVisibility(View.VISIBLE);
        editOrderNum.addTextChangedListener(textWatcher);
        editTransNum.addTextChangedListener(textWatcher);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // After clearCheck the group reports -1, for which findViewById returns null, so
                // the null test skips that case.
                RadioButton rb = (RadioButton) findViewById(checkedId);
                if (rb != null && rb.isChecked()) {
                    // The month button is unchecked and its label cleared by hand whenever a
                    // preset is chosen.
                    rbSelectMonth.setChecked(false);
                    rbSelectMonth.setText("");
                    if (checkedId == R.id.rb1) {
                        // rb1 means the current date; any other button in the group means one
                        // month back.
                        date = DateUtil.currentDate();
                    } else {
                        date = DateUtil.addMonthDate(-1);
                    }
                }
            }
        });

        // Default used when the user picks no date.
        date = DateUtil.currentDate();
    }

    /**
     * 订单号与流水号只保留一个，输入其中一个时清空另一个
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Compares the Editable instances to tell which field changed. The listener is removed
            // around setText, so clearing the other field does not fire this watcher again and
            // wipe the field just typed in.
            if (editable == editOrderNum.getText() && !TextUtils.isEmpty(editTransNum.getText().toString())) {
                editTransNum.removeTextChangedListener(textWatcher);
                editTransNum.setText("");
                editTransNum.addTextChangedListener(textWatcher);
            } else if (editable == editTransNum.getText() && !TextUtils.isEmpty(editOrderNum.getText().toString())) {
                editOrderNum.removeTextChangedListener(textWatcher);
                editOrderNum.setText("");
                editOrderNum.addTextChangedListener(textWatcher);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so top-bar clicks such as back are handled by
        // NavigationActivity.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_order_id:
                // Request code 100 marks the order-number field and 101 the transaction-number
                // field, in both onRequestPermissionsResult and onActivityResult.
                scanPayCode(100);
                break;
            case R.id.btn_trans_id:
                scanPayCode(101);
                break;
            case R.id.btn_search:
                getOrderDetails();
                break;
            case R.id.rb_select_month:
                // The month button stays unchecked until the user confirms a month in the picker
                // callback.
                rbSelectMonth.setChecked(false);
                MyWheelDatePickerDialog.createDialog(2, null, Calendar.getInstance().getTime(), context, new DateTimeWheelDialog.OnClickCallBack() {
                    @Override
                    public boolean callBack(View v, Date date) {
                        rg.clearCheck();
                        rbSelectMonth.setChecked(true);
                        // Format 1 gives the button label and format 2 the stored query date, both
                        // produced by DateUtil.
                        rbSelectMonth.setText(DateUtil.dateToDateString(date, 1));
                        OrderSearchActivity.this.date = DateUtil.dateToDateString(date, 2);
                        return false;
                    }
                }, null).show();
                break;
        }
    }

    private void scanPayCode(int requestCode) {
        // A permission check returns either granted or denied, so one of the two branches always
        // runs. On denial, the field's request code goes to startRequestPermision.
        int result = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(context, CaptureActivity.class);
            startActivityForResult(intent, requestCode);
        } else if (result == PackageManager.PERMISSION_DENIED) {
            startRequestPermision(Manifest.permission.CAMERA, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100 || requestCode == 101) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                intent = new Intent(context, CaptureActivity.class);
                startActivityForResult(intent, requestCode);
            } else {
                PromptUtil.toast(context, "相机权限被拒绝,请到应用设置开启");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 从服务器获取订单详情
     */
    private void getOrderDetails() {
        final String orderId = editOrderNum.getText().toString().trim();
        final String tranId = editTransNum.getText().toString().trim();
        // At least one field must be filled; the watcher normally leaves at most one non-empty.
        if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(tranId)) {
            PromptUtil.toast(context, "请输入订单号或流水号");
            return;
        }

        BaseView<OrderListBean> baseView = new BaseView<OrderListBean>() {
            @Override
            public void onDataLoaded(OrderListBean bean) {
                // Only the first order of a successful, non-empty list is used; any other response
                // leaves the screen as it is.
                if (bean != null && bean.isSuccess() && bean.lists.size() > 0) {
                    entity = bean.lists.get(0);
                    intent = new Intent(OrderSearchActivity.this, OrderDetailsActivity.class);
                    intent.putExtra("entity", entity);
                    intent.putExtra("orderId", entity.orderid);
                    intent.putExtra("payWay", entity.m_paytype);
                    startActivity(intent);
                    finish();
                }
            }
        };
        BasePresenter presenter = new CommonPresenter<OrderListBean>(baseView, context, OrderListBean.class);
        // TreeMap keeps the request parameters sorted by key.
        Map<String, String> params = new TreeMap<>();
        params.put("service", "order.list");
        // The order number takes priority. order_time, converted from date by
        // DateUtil.dateToMillis2, is sent only with a transaction-number search.
        if (!TextUtils.isEmpty(orderId)) {
            params.put("orderid", orderId);
        } else if (!TextUtils.isEmpty(tranId)){
            params.put("trade_no", tranId);
            params.put("order_time", DateUtil.dateToMillis2(date));
        }
        presenter.getData(params, "payapi/pay/order_list");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 扫码页面以结果码100返回扫描内容
        if (resultCode == 100 && data != null && !TextUtils.isEmpty(data.getStringExtra("code"))) {
            String payCode = data.getStringExtra("code");
            // The request code picks the field. Setting its text fires the watcher, which clears
            // the other field, so performClick then searches by the scanned value alone through
            // onClick.
            if (requestCode == 100) {
                editOrderNum.setText(payCode);
                btnSearch.performClick();
            } else if (requestCode == 101) {
                editTransNum.setText(payCode);
                btnSearch.performClick();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
