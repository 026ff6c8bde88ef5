/*
 * Lists platform coupon grant records in a pull-to-refresh list, fetched page by page from the
 * getCouponSendLog API. The first request waits until the fragment becomes visible and is repeated
 * on each later visibility until one succeeds, as tracked by loaded. Pull-down reloads page 1 and
 * replaces the list; pull-up requests the page after the records already held and appends it.
 * Responses are DES-decrypted with the member key, parsed as JSON, and converted with Gson into
 * the shared datas list that backs the adapter; tapping a row opens CouponDetail.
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
import com.zalvivel.lfys.adapter.CouponGrantRecordListAdapter;
import com.zalvivel.lfys.entity.resp.PlatPassLogEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台优惠券发放记录
 */
public class PlatformCouponGrantRecordFragment extends Fragment implements View.OnClickListener{

	private PullToRefreshListView lvPlatformListView;
	private CouponGrantRecordListAdapter adapter;
	/**
	 * Shared with the adapter; grows as pages are appended and is cleared only when a first-page
	 * response is applied.
	 */
	private List<PlatPassLogEntity> datas = new ArrayList<PlatPassLogEntity>();
	/**
	 * Set by the constructor or onAttach and used for HTTP, API URLs, keys and dialogs, so no
	 * request can run before it is set.
	 */
	public BaseActivity context;
	/**
	 * Never changed here, so it stays 1 and pull-down always reloads the first page.
	 */
	private int currentpage = 1;//当前页码
	private int pagesize = 10;//每页大小
	/**
	 * Becomes true only after a list has been parsed and applied; while false, becoming visible
	 * triggers a load and each request shows a progress dialog.
	 */
	private boolean loaded = false;//是否已成功加载过数据
	protected Dialog loadingDialog = null;
	
	public PlatformCouponGrantRecordFragment(){
	}

	public PlatformCouponGrantRecordFragment(BaseActivity activity){
		this.context = activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Replaces any activity given to the constructor; the attached context must be a
		// BaseActivity or the cast fails.
		this.context = (BaseActivity) context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_platform_coupon_grant_record,
				container, false);
		initViews(view);
		return view;
	}
	
	//懒加载
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && loaded == false) {
			//加载数据的方法
			getGrantRecordList(currentpage);
		}
	}
	
	private void initViews(View rootView){
		lvPlatformListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_platform_coupon_grant_record);
		adapter = new CouponGrantRecordListAdapter(context, datas);
		lvPlatformListView.setAdapter(adapter);
		lvPlatformListView.setOnRefreshListener(new PlatOnRefreshListener());
		
		lvPlatformListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, CouponDetail.class);
				// Row positions count the refresh header, so position minus one indexes datas.
				intent.putExtra("entity", datas.get(position - 1));
				intent.putExtra("CouponType", EnumUtil.CouponType.PLATPASS.getType());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		
		default:
			break;
		}
	}
	
	/**
	 * 上拉下拉刷新接口
	 *
	 */
	private class PlatOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			getGrantRecordList(currentpage);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			
			// Next page after the records held: e.g. 10 records with pagesize 10 gives ceil(1.0)+1
			// = 2, and an empty list gives page 1.
			int page = (int) (Math.ceil((double) datas.size()/pagesize)+1);
			getGrantRecordList(page);
		}
		
	}
	
	/**
	 * 获取优惠券发放记录列表数据
	 */
	protected void getGrantRecordList(int currentpage) {
		// Page size, requested page and passtype platPass are joined into a query string that
		// getMemberParams turns into the POST parameters.
		String param = "pagesize=" + pagesize+"&currentpage="+currentpage+"&passtype=platPass";
		RequestParams postparams = context.getMemberParams(param);
		final String url = context.getApiURLById(R.string.getCouponSendLog);
		context.http.send(HttpRequest.HttpMethod.POST, url, postparams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// Only loads before the first success show a dialog; later refreshes rely
						// on the list's own refresh indicator.
						if (loaded == false) {
							loadingDialog = PromptUtil
									.showProgressDialog(context, "正在加载...");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
						lvPlatformListView.onRefreshComplete();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						lvPlatformListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						lvPlatformListView.onRefreshComplete();
						try {
							String result = responseInfo.result;
							result = DesUtil.decrypt(result,context.getMemberDesKey());
							
							Log.i("coupon1:",result);
							
							JSONObject json = new JSONObject(result);
							// Status "1" with count 0 while rows exist means the end was reached,
							// so the current rows are kept. Any other status leaves the list
							// unchanged, with the toast only when rows exist.
							if ("1".equals(json.getString("status"))) {
								int count = json.getJSONObject("data").getInt("count");//判断是否还有更多数据
								if(count == 0&& datas.size()>0){//没有更多数据
									PromptUtil.toast(context, "没有更多的数据了");
									return ;
								}
							}else{//没有更多数据
								if(datas.size()>0){//没有更多数据
									PromptUtil.toast(context, "没有更多的数据了");
								}
								return ;
							}
							JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
							List<PlatPassLogEntity> resultlist = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<PlatPassLogEntity>>() {}.getType());
							// Checks the requested page parameter, which shadows the field, so a
							// page-1 response replaces the list and any later page appends.
							if (currentpage == 1) {//第一页替换原有数据
								datas.clear();
							}
							datas.addAll(resultlist);
							adapter.setDatas(datas);
							adapter.notifyDataSetChanged();
							loaded = true;
						} catch (JSONException e) {
							e.printStackTrace();
							lvPlatformListView.onRefreshComplete();
						}
						
					}
				});
	}
	
}
