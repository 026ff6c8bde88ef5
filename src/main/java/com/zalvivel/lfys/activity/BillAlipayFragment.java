/*
 * Shows a paged list of payment orders for one payment type, where the type is the fragment's tag,
 * in a pull-to-refresh list. Each request posts the host activity's start and end times, the page
 * and the page size, then DES-decrypts the response and parses its JSON. Orders parsed from a good
 * reply are appended to the shared datas list, which feeds the adapter. Pulling down, or becoming
 * visible after the host's end time has changed, clears the list and reloads page 0. Pulling up
 * asks for the page that follows the rows already held.
 */
package com.zalvivel.lfys.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.BillListAdapter;
import com.zalvivel.lfys.mpv.bean.OrderListBean;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillAlipayFragment extends Fragment {
    private BillActivityNew context;
    private PullToRefreshListView lvBill;
    /**
     * Collects rows across pages; it is emptied before every page-0 reload so appended pages never
     * mix with an older query.
     */
    private List<OrderListBean.Order> datas = new ArrayList<OrderListBean.Order>();
    private BillListAdapter adapter;
    private static final int pagesize = 10;
    /**
     * endDate holds the end time of the last load that returned rows; it starts empty, so the
     * first visible call always differs from the host's time and triggers a load.
     */
    private String startDate = "", endDate = "";  // 开始、结束时间
    private boolean loaded;

    public BillAlipayFragment() {
    }

    public BillAlipayFragment(BillActivityNew context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any context from the constructor with the attaching host, which must be a
        // BillActivityNew or the cast throws.
        this.context = (BillActivityNew) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_alipay, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 如果Activity中传递过来的时间不等于endDate，就要刷新数据
            if (!endDate.equals(context.getEndtime())) {
                datas.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getOrderList(0);
            }
        }
    }

    private void initViews(View view) {
        lvBill = (PullToRefreshListView) view.findViewById(R.id.lv_bill);
        adapter = new BillListAdapter(context);
        lvBill.setAdapter(adapter);
        // One listener handles both pull directions, resetting on pull-down and paging on pull-up.
        lvBill.setOnRefreshListener(new OnPullTORefreshListener());
    }

    /**
     * 获取支付宝订单列表
     * @param page 要请求数据的页码
     */
    public void getOrderList(int page) {
        // A missing tag would be concatenated as the text "null" in the form.
        String m_paytype = getTag();// 支付方式
        // 得到表单参数
        String postData = "starttime=" + context.getStarttime()
                + "&endtime=" + context.getEndtime() + "&currentpage="
                + page + "&pagesize=" + pagesize + "&m_paytype="
                + m_paytype;
        RequestParams params = context.getPaymentParams(postData);
        context.http.send(HttpRequest.HttpMethod.POST,
                context.getApiURLById(R.string.getPayOrderList), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        PromptUtil.toast(context,
                                "网络连接失败,请检查您的网络设置！");
                        // Both callbacks end the refresh animation, so a failed pull does not
                        // leave the spinner running.
                        lvBill.onRefreshComplete();// 恢复
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        lvBill.onRefreshComplete();// 恢复
                        String result = DesUtil.decrypt(responseInfo.result,
                                context.getPaymentDesKey());// des解码
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = json.getString("status");
                            // A count of "0" falls to the else branch and shows the server's info
                            // text; a missing status, data or count field throws JSONException,
                            // which is only printed.
                            if (status.equals("1")// 1代表状态成功
                                    && !json.getJSONObject("data")
                                            .getString("count").equals("0")) {// 说明数据不为空
                                List<OrderListBean.Order> orderEntities = new Gson()
                                        .fromJson(
                                                json.getJSONObject("data")
                                                        .getJSONArray("list")
                                                        .toString(),
                                                new TypeToken<List<OrderListBean.Order>>() {
                                                }.getType());
                                datas.addAll(orderEntities);
                                adapter.setData(datas);
                                adapter.notifyDataSetChanged();
                                // Set only after rows arrive, so an empty or failed result leaves
                                // endDate stale and the next visibility change retries.
                                endDate = context.getEndtime();
                            } else {
                                PromptUtil.toast(context, json.getString("info") + "----");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private class OnPullTORefreshListener implements
            PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            datas.clear();
            adapter.notifyDataSetChanged();
            getOrderList(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Example: 10 rows give ceil(1.0)+1 = 2, 15 rows give ceil(1.5)+1 = 3, and an empty
            // list gives 1.
            int page = (int) Math.ceil(datas.size() / (double) pagesize) + 1; // 由当前的数据行数算出下一页应该是多少
            context.loadingDialog = null;
            getOrderList(page);
        }

    }
}
