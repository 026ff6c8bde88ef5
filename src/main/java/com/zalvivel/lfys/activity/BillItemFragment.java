/*
 * Lists one payment channel's orders for the day chosen in the hosting BillActivityNew, with
 * pull-to-refresh paging. The fragment's tag names the channel: it is sent as m_paytype, and it is
 * mapped to a payWay extra when an order is opened in OrderDetailsActivity. Pages of 10 orders are
 * posted through the activity's http client; page 0 replaces the list and later pages append to
 * it. endDate remembers the activity's end time at the last non-empty load, so becoming visible
 * triggers a reload only when the chosen day has changed.
 */
package com.zalvivel.lfys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class BillItemFragment extends Fragment{
	
	private PullToRefreshListView lvBill;
	/**
	 * All rows loaded so far across pages, in server order; the adapter is handed this same list.
	 */
	private List<OrderListBean.Order> datas = new ArrayList<OrderListBean.Order>();
	private BillListAdapter adapter;
	private BillActivityNew context;
	/**
	 * Rows per page, sent as pagesize and used to work out the next page number.
	 */
	private final static int pagesize = 10;
	// 记录最近一次fragment刷新的时间范围
	private String startDate = "";
	/**
	 * Starts empty, so it never matches the activity's end time and the first visible call always
	 * loads.
	 */
	private String endDate = "";
	
    public BillItemFragment() {
    }

    /**
     * Sets context at construction; onAttach sets it again, so a fragment rebuilt through the
     * no-argument constructor also gets its activity.
     */
    public BillItemFragment(BillActivityNew context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a BillActivityNew; any other activity makes this cast throw
        // ClassCastException.
        this.context = (BillActivityNew) context;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_item, container, false);

        initViews(view);
        return view;
    }
	
    /**
     * 切换fragment时，setUserVisibleHint()会被调用
     * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //如果fragment已经可见，并且需要刷新
        if (isVisibleToUser && !endDate.equals(context.getEndtime())) {
        	getOrderList(0);
        }
    }
    
    private void initViews(View view) {
		lvBill = (PullToRefreshListView) view.findViewById(R.id.lv_bill);
		adapter = new BillListAdapter(context);
		lvBill.setAdapter(adapter);
		lvBill.setOnRefreshListener(new OnPullTORefreshListener());
		lvBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the pull-to-refresh header row, so subtracting 1 gives the index
				// into datas.
				String orderId = datas.get(position - 1).orderid;
			    Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
			    intent.putExtra("orderId", orderId);

			    // Maps the tag to the payWay extra: "alipay" to "ALI_PAY", "wxpay" to "WX_PAY",
			    // "bdpay" to "BD_PAY", and anything else to "".
			    String payWay = getTag().equals("alipay") ? "ALI_PAY" : 
			        getTag().equals("wxpay") ? "WX_PAY" : 
			        	getTag().equals("bdpay") ? "BD_PAY" : "";
			    intent.putExtra("payWay", payWay);
			    startActivity(intent);
			}
		});
	}
	
	private class OnPullTORefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getOrderList(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Next page comes from the rows already held. For example, 25 rows gives ceil(2.5) + 1
			// = 4, and 10 rows gives 2.
			int currentPage = (int) Math.ceil(datas.size() / (double) pagesize) + 1;
			context.loadingDialog = null;
			getOrderList(currentPage);
		}
	} 
	
	/**
	 * 获取订单列表
	 * @param currentPage  当前页码
	 * */
	public void getOrderList(final int currentPage) {
		// The fragment's tag is the channel filter, so this only works on a fragment added with a
		// tag.
		String m_payway = getTag();
		String params = "starttime=" + context.getStarttime() + "&endtime=" +
        context.getEndtime() + "&currentpage=" + currentPage + "&pagesize=" +
        pagesize + "&m_paytype=" + m_payway;
		
		RequestParams httpParams = context.getPaymentParams(params);

		context.http.send(HttpRequest.HttpMethod.POST, context.getApiURLById(R.string.getPayOrderList), 
				httpParams, new RequestCallBack<String>(){

                   @Override
                   public void onFailure(HttpException error, String msg) {
                       PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
                       // Ends the pull animation on failure too, otherwise the list stays in its
                       // refreshing state.
                       lvBill.onRefreshComplete();
                   }

                   @Override
                   public void onSuccess(ResponseInfo<String> responseInfo) {
                       lvBill.onRefreshComplete();
                       // Page 0 means a fresh load, so old rows are dropped before parsing; if
                       // parsing then fails, the list stays empty.
                       if (currentPage == 0) {
                           datas.clear();
                           adapter.notifyDataSetChanged();
                       }
                       String decrypted = DesUtil.decrypt(responseInfo.result, context.getPaymentDesKey());
                       try {
                           JSONObject json = new JSONObject(decrypted);
                           // Rows are added only when status is "1" and count is not "0";
                           // otherwise the server's info text is toasted, including for a
                           // successful but empty day.
                           if (json.getString("status").equals("1") && !json.getJSONObject("data").getString("count").equals("0")) { // 请求成功
                               List<OrderListBean.Order> list = new Gson().fromJson(
                                   json.getJSONObject("data").getJSONArray("list").toString(),
                                   new TypeToken<List<OrderListBean.Order>>() {}.getType());
                               datas.addAll(list);

                               adapter.setData(datas);
                               adapter.notifyDataSetChanged();
                               
                               // Marks this list as current for the activity's chosen day, which
                               // stops setUserVisibleHint from reloading it.
                               endDate = context.getEndtime();
                           } else { // 获取订单失败
                               PromptUtil.toast(context, json.getString("info"));
                           }
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   }
		});
	}
}
