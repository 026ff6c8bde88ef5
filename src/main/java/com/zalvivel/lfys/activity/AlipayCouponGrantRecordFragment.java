/*
 * Shows the member's issued coupon records in a pull-to-refresh list, ten per page. The first
 * fetch runs when the fragment becomes visible and loaded is still false. Pull-down refetches page
 * 1; pull-up works out the next page from the number of rows held. Each reply is decrypted and
 * parsed, and its records either replace or extend datas, the list the adapter shows. Tapping a
 * row opens CouponDetail with that record and the ALIPASS coupon type. All requests go through the
 * host BaseActivity's http, getMemberParams and getMemberDesKey.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.zalvivel.lfys.adapter.AliPassGrantRecordListAdapter;
import com.zalvivel.lfys.entity.resp.AliPassLogEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayCouponGrantRecordFragment extends Fragment  implements View.OnClickListener {


	/**
	 * Set by the constructor or by onAttach. The cast in onAttach throws ClassCastException if the
	 * host is not a BaseActivity.
	 */
	public   BaseActivity context;
	
	private AliPassGrantRecordListAdapter adapter;

	private PullToRefreshListView lvAlipayListView;

	/**
	 * The same list object is handed to the adapter and changed in place, so notifyDataSetChanged
	 * is enough to show new rows.
	 */
	private List<AliPassLogEntity> datas = new ArrayList<AliPassLogEntity>();

	/**
	 * Becomes true after the first successful page that has records. It stops further automatic
	 * loads on visibility and stops the progress dialog on later requests.
	 */
	private boolean loaded;

	private int currentpage=1;

	/**
	 * Sent to the server and also used to work out the next page on pull-up.
	 */
	private int pagesize=10;

	protected Dialog loadingDialog = null;
	
	/**
	 * Android recreates fragments through a public no-argument constructor; context is then filled
	 * in by onAttach.
	 */
	public AlipayCouponGrantRecordFragment() {
	}

	public AlipayCouponGrantRecordFragment(BaseActivity context) {
		this.context = context;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = (BaseActivity) context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_alipay_coupon_grant_record,container, false);
		initViews(view);
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser&&!loaded){
			getGrantRecordList(currentpage);
		}
	}

	private void initViews(View view) {
		lvAlipayListView = (PullToRefreshListView) view.findViewById(R.id.lv_alipay_coupon_grant_record);
		
		adapter = new AliPassGrantRecordListAdapter(context, datas);
		lvAlipayListView.setAdapter(adapter);
		lvAlipayListView.setOnRefreshListener(new AliOnRefreshListener());
		lvAlipayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context,CouponDetail.class);
				// The position includes the pull-to-refresh list's header row, so position 1 maps
				// to datas index 0.
				intent.putExtra("entity", datas.get(position-1));
				intent.putExtra("CouponType", EnumUtil.CouponType.ALIPASS.getType());
				startActivity(intent);
			}
		});
	}
	
	private class AliOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The currentpage field is never changed, so a pull-down always refetches page 1; the
			// rows shown stay until it comes.
			getGrantRecordList(currentpage);
			
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: 20 rows held gives ceil(20/10)+1 = 3; 25 rows gives ceil(2.5)+1 = 4. This
			// local variable shadows the field, which stays unchanged.
			int currentpage=(int)Math.ceil((double)datas.size()/pagesize)+1;
			getGrantRecordList(currentpage);
		}
		
	}
	/**
	 * 查询支付宝券发放记录
	 */
	protected void getGrantRecordList(int page) {
		String url="pagesize="+pagesize+"&currentpage="+page;
		RequestParams params = context.getMemberParams(url);
		context.http.send(HttpRequest.HttpMethod.POST, context.getApiURLById(R.string.aliPassLog), params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog shows only before the first load succeeds; later refreshes rely on
				// the list's own pull indicator.
				if (!loaded) {
					loadingDialog = PromptUtil.showProgressDialog(context, "正在加载...");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
				// Stops the pull indicator so the list can be pulled again after a failure.
				lvAlipayListView.onRefreshComplete();
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				lvAlipayListView.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				try {
					lvAlipayListView.onRefreshComplete();
					String baseResult = DesUtil.decrypt(responseInfo.result, context.getMemberDesKey());
					Log.i("coupon2:"+page, baseResult);
					JSONObject json = new JSONObject(baseResult);
					// getString turns a numeric status into text, so both 1 and "1" count as
					// success here.
					if ("1".equals(json.getString("status"))) {
						// A count of zero returns before loaded is set, so the next visibility change
						// retries.
						if (json.getJSONObject("data").getInt("count")==0) {
							PromptUtil.toast(context, "没有更多的数据了");
							return;
						} 
						JSONArray array = json.getJSONObject("data").getJSONArray("list");
						Log.i("count:", ""+array.length());
						Gson gson = new Gson();
						Type type = new TypeToken<List<AliPassLogEntity>>(){}.getType();
						List<AliPassLogEntity> entities = gson.fromJson(array.toString(), type);
						// Page 1 (a first load or a pull-down) replaces the rows; later pages append.
						if (page == 1) {
							datas.clear();
						}
						datas.addAll(entities);
						// Passes back the same list the adapter already holds, then tells it to
						// redraw.
						adapter.setDatas(datas);
						adapter.notifyDataSetChanged();
						loaded=true;
					} else {
						// A non-success status only gives a toast when rows are already shown; on
						// a first load it stays silent.
						if (datas.size()>0) {
							PromptUtil.toast(context, "没有更多的数据了");
						} 
					}
				} catch (JSONException e) {
					e.printStackTrace();
					lvAlipayListView.onRefreshComplete();
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {

	}
}
