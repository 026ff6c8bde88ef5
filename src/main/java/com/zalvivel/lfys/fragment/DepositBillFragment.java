/*
 * Shows deposit payments for one chosen day: a summary request fills the total, Alipay and WeChat
 * amounts, and only when it succeeds is the first page of orders loaded. Pulling down reloads page
 * 1, and pulling up asks for the next page of 10, worked out from how many rows the adapter
 * already holds. starttime and endtime hold the day's range and feed both requests; the date
 * picker and RefreshBillEvent reset them and rerun the summary. Tapping a row opens the order
 * detail when context.getRule allows it.
 */
package com.zalvivel.lfys.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.DepositDetailActivity;
import com.zalvivel.lfys.adapter.DepositBillListAdapter;
import com.zalvivel.lfys.event.RefreshBillEvent;
import com.zalvivel.lfys.mpv.bean.DepositBillListBean;
import com.zalvivel.lfys.mpv.bean.DepositGatherBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.view.circleimageview.MyDatePickerDialog;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DepositBillFragment extends BaseFragment implements BaseView<DepositBillListBean> {
    @ViewInject(R.id.lv_bill)
    private PullToRefreshListView lvBill;

    @ViewInject(R.id.tv_money)
    private TextView tvMoney;
    @ViewInject(R.id.tv_money_alipay)
    private TextView tvMoneyAlipay;
    @ViewInject(R.id.tv_money_wxpay)
    private TextView tvMoneyWechat;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    @ViewInject(R.id.btn_refresh)
    private RelativeLayout btnRefresh;
    private DepositBillListAdapter adapter;
    /**
     * Day bounds from DateUtil for the shown date; set before the first gather and shared by the
     * summary and list requests.
     */
    private String starttime, endtime;

    @Override
    public void onDataLoaded(DepositBillListBean result) {
        // Stops the refresh indicator for failed responses too.
        lvBill.onRefreshComplete();
        if (result != null && result.isSuccess()) {
            // Results are appended; page 1 clears the adapter before it is sent and again when it
            // answers, so overlapping page-1 loads do not show the same bills twice.
            if ("1".equals(result.current_no)) adapter.clear();
            adapter.addDatas(result.lists);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvDate.setText(DateUtil.currentDate());
        tvDate.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        starttime = DateUtil.getDayForStart(DateUtil.currentDate());
        endtime = DateUtil.getDayForEnd(DateUtil.currentDate());
        adapter = new DepositBillListAdapter(context);
        lvBill.setAdapter(adapter);
        lvBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the rule check with code "34" fails, the tap is ignored.
                if (!context.getRule("34")) {
                    return;
                }
                Intent intent = new Intent(context, DepositDetailActivity.class);
                // the pull-to-refresh header occupies position 0
                intent.putExtra("INTENT_ENTITY", adapter.getItem(position - 1));
                getActivity().startActivity(intent);
            }
        });
        lvBill.setOnRefreshListener(listener);
        // Loads the summary first; the list itself is requested from gather's callback.
        gather();
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onRefreshEvent(RefreshBillEvent event) {
        // Resets to the current day, then reloads the summary and the list.
        starttime = DateUtil.getDayForStart(DateUtil.currentDate());
        endtime = DateUtil.getDayForEnd(DateUtil.currentDate());
        tvDate.setText(DateUtil.currentDate());
        gather();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getList(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The next page comes from the rows loaded: 20 rows give ceil(2.0) + 1 = 3, 25 rows
            // give ceil(2.5) + 1 = 4, and 0 rows give 1, which getList treats as a fresh reload.
            int next = (int) Math.ceil(adapter.getDatas().size() / 10.0) + 1;
            getList(next);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                chooseDate();
                break;
            case R.id.btn_refresh:
                gather();
                break;

            default:
                break;
        }
    }

    private void chooseDate() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the + 1; parts are not zero-padded, so day 5
                // stays "5".
                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                tvDate.setText(date);
                starttime = DateUtil.getDayForStart(date);
                endtime = DateUtil.getDayForEnd(date);
                gather();
            }
        };
        Calendar calendar = Calendar.getInstance();
        // The picker opens at the shown date, parsed back from tvDate, so the text set here must
        // stay readable by DateUtil.stringToDate.
        calendar.setTime(DateUtil.stringToDate(tvDate.getText().toString()));

        MyDatePickerDialog dialog = new MyDatePickerDialog(context, listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("请选择查询日期");
        dialog.show();
    }

    private void getList(int page) {
        // Any page below 2, including 0 or negatives, becomes page 1 and empties the adapter
        // first.
        if (page < 2) {
            adapter.clear();
            page = 1;
        }
        // A new presenter per request reports to this fragment, so results land in onDataLoaded.
        BasePresenter presenter = new CommonPresenter<DepositBillListBean>(this, context, DepositBillListBean.class);
        Map<String, String> postMap = new TreeMap<String, String>();
        postMap.put("service", "order.list");
        postMap.put("order_time_s", starttime);
        postMap.put("order_time_e", endtime);
        postMap.put("page_no", "" + page);
        // Must match the 10.0 divisor in onPullUpToRefresh, or the next-page number drifts.
        postMap.put("page_size", "" + 10);
        presenter.getData(postMap, "deposit/pay/order_list");
    }

    private void gather() {
        // Uses its own callback instead of this fragment, so summary results never reach the
        // list's onDataLoaded.
        BaseView callback = new BaseView<DepositGatherBean>() {

            @Override
            public void onDataLoaded(DepositGatherBean result) {
                if (result != null && result.isSuccess()) {
                    double alipayMoney = Double.parseDouble(result.alipay.finish_money);
                    double wechatMoney = Double.parseDouble(result.wxpay.finish_money);
                    // Both amounts are parsed as doubles and shown with two decimals; e.g. 12.5
                    // and 3 give a total of "15.50".
                    String totalMoney = String.format("%.2f", alipayMoney + wechatMoney);
                    tvMoney.setText("￥" + totalMoney);
                    tvMoneyAlipay.setText("￥" + String.format("%.2f", alipayMoney));
                    tvMoneyWechat.setText("￥" + String.format("%.2f", wechatMoney));

                    // The order list loads only after a successful summary, so a failed summary
                    // leaves the old rows in place.
                    getList(1);
                }
            }
        };
        Map<String, String> postMap = new TreeMap<String, String>();
        postMap.put("service", "mer.gather");
        postMap.put("order_time_s", starttime);
        postMap.put("order_time_e", endtime);
        CommonPresenter<DepositGatherBean> presenter = new CommonPresenter<DepositGatherBean>(callback, context,
                DepositGatherBean.class);
        presenter.getData(postMap, "deposit/pay/mer_gather");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_deposit_bill;
    }

}
