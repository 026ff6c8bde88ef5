/*
 * Shows a paged, pull-to-refresh list of members for one tab of MemberFragmentNew, filtered by the
 * card id held in this fragment's tab tag. Its view is built once and reused when the tab host
 * recreates it. Page 1 loads on first creation or whenever the tab becomes visible while not yet
 * loaded. Pull-down reloads page 1, and pull-up works out the next page from how many rows are
 * held. Every reply is appended to datas, the list the adapter shows, and the progress dialog is
 * stored on the host activity so the callbacks can dismiss it.
 */
package com.zalvivel.lfys.activity;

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
import com.zalvivel.lfys.adapter.MemberListViewAdapter;
import com.zalvivel.lfys.entity.resp.MemberEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberItemListFragment extends Fragment {

	private PullToRefreshListView listView;
	private BaseActivity context;
	private View cacheView;
	private List<MemberEntity> datas = new ArrayList<MemberEntity>();
	private MemberListViewAdapter adapter;
	/**
	 * Used both as the request page size and to work out the next page number on pull-up.
	 */
	private int pagesize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built only on the first call; later calls reuse the cached view, its adapter and the
		// rows already loaded.
		if (cacheView == null) {
			context = (BaseActivity) getActivity();
			cacheView = inflater.inflate(R.layout.activity_member_item_list, container, false);
			listView = (PullToRefreshListView) cacheView.findViewById(R.id.lv_member);
			adapter = new MemberListViewAdapter(this.getActivity(), datas);
			listView.setAdapter(adapter);
			listView.setOnRefreshListener(new SearchOnRefreshListener());
			//列表Item点击查看会员详情
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The pull-to-refresh list puts its header row at position 0, so item
					// positions are one ahead of their datas indices.
					MemberEntity memberEntity = datas.get(position-1);
					context.intent = new Intent(context,MemberDetailActivity.class);
					context.intent.putExtra("cardnum", memberEntity.getCardnum());
					context.startActivity(context.intent);
				}
			});
		}
		// A view can have only one parent, so the cached view is detached from its previous
		// container before being returned for re-adding.
		ViewGroup parent = (ViewGroup) cacheView.getParent();
		if (parent != null) {
			parent.removeView(cacheView);
		}

		// Both this and setUserVisibleHint can start a page-1 fetch while not loaded; each clears
		// datas first so the rows are not duplicated.
		if (!loaded) {
			context.loadingDialog = PromptUtil.showProgressDialog(getActivity(), "正在加载...");
			datas.clear();
			getMemberList(1);
		}
		return cacheView;
	}

	/**
	 * Per-instance flag, separate from MemberFragmentNew.loaded. It is set true after the first page
	 * with a non-zero count.
	 */
	public boolean loaded;

	@Override
	public void setUserVisibleHint(boolean isVisible) {
		super.setUserVisibleHint(isVisible);
		if (isVisible && !loaded) {
			datas.clear();
			getMemberList(1);
		}
	}

	/**
	 * 查询会员列表
	 * @param pageNumber
	 */
	protected void getMemberList(int pageNumber) 
	{
		String cardparams ="";
		// The tag is the tab spec tag set by MemberFragmentNew. For example, tag "7" on page 1
		// gives "currentpage=1&pagesize=20&cardid=7", while "-1" leaves cardid out.
		if (!getTag().equals("-1")) {
			cardparams = "&cardid="+getTag();
		}
		String query = "currentpage="+pageNumber+"&pagesize="+pagesize+cardparams;
		RequestParams params = context.getMemberParams(query);
		context.http.send(HttpRequest.HttpMethod.POST, context.getApiURLById(R.string.getMemberList), params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				PromptUtil.toast(context,"网络连接失败,请检查您的网络设置！");
				if(context.loadingDialog != null && context.loadingDialog.isShowing()){
					context.loadingDialog.dismiss();}
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				if(context.loadingDialog != null && context.loadingDialog.isShowing()){
					context.loadingDialog.dismiss();}
				try 
				{
					// Ends the pull spinner for both pull-down and pull-up requests.
					listView.onRefreshComplete();

					String responseData = DesUtil.decrypt(responseInfo.result, context.getMemberDesKey());
					JSONObject jObject;
					jObject = new JSONObject(responseData);
					if("1".equals(jObject.getString("status"))){
						// A zero count returns before loaded is set, so the next visible call loads
						// again.
						if(jObject.getJSONObject("data").getInt("count")==0){
							PromptUtil.toast(context,"没有更多的数据了");
							return;
						}
						JSONArray jsonArray=jObject.getJSONObject("data").getJSONArray("list");//数据
						Gson gson = new Gson();											
						List<MemberEntity> list = gson.fromJson(jsonArray.toString(),new TypeToken<List<MemberEntity>>(){}.getType());

						// Appends the rows: page-1 callers clear datas beforehand, and pull-up
						// keeps the earlier pages.
						datas.addAll(list);
						adapter.setDatas(datas);
						adapter.notifyDataSetChanged();
						loaded=true;

					} else if (datas.size()>0) {
						PromptUtil.toast(context,"没有更多的数据了");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					listView.onRefreshComplete();
				}
			}
		});
	}


	private class SearchOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			datas.clear();
			// Dropping the activity's dialog means the success and failure checks find nothing to
			// dismiss; the pull spinner is the only progress shown.
			context.loadingDialog = null;
			getMemberList(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The held row count decides the next page. For example, 40 rows give ceil(40/20) = 2,
			// so page 3 is requested; 45 rows give 3, so page 4.
			int pagenum = (int) Math.ceil((double)datas.size()/pagesize);
			context.loadingDialog = null;
			getMemberList(pagenum+1);
		}
	}
}
