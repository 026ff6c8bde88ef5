/*
 * Shows the member page as a tab strip of membership card types, with a search box and a scan
 * button above it. When the view is created, the tab host starts with a single "全部" tab backed by
 * an empty Fragment. The first time the page is visible without a loaded list, getCardList posts
 * to the card-list API, decrypts the reply, parses it into cardList and calls addTab. addTab
 * rebuilds the tabs as MemberItemListFragment pages: a "-1" all-members tab plus one tab per card,
 * tagged with the card id. getMemberList looks members up by keyword and opens the first match's
 * detail screen.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.CardEntity;
import com.zalvivel.lfys.entity.resp.MemberEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberFragmentNew extends Fragment implements View.OnClickListener{

	/**
	 * Shared by both requests in this class: each request's onStart stores the progress dialog
	 * here, and its success or failure callback dismisses it if it is still showing.
	 */
	protected Dialog loadingDialog = null;

	protected EditText editSearchKey;//关键字查询
	/**
	 * Host activity, set in onCreateView; every request uses it for the HTTP client, the keys, the
	 * API URLs and the toasts.
	 */
	private BaseActivity context;
	private Intent intent;

	private Button btnScan;
	/**
	 * Static, and reassigned in each onCreateView, so it points at whichever instance most
	 * recently built its view.
	 */
	public static Fragment fragment;
	/**卡类型集合**/
	private List<CardEntity> cardList = new ArrayList<CardEntity>();
	/**
	 * Rebuilt by addTab after each successful card-list reply; tab tags are what
	 * MemberItemListFragment reads to choose its card filter.
	 */
	private FragmentTabHost tabHost;

	/**
	 * Kept per instance; a new view clears it, since its tabs start empty. It is false until
	 * card types load with at least one entry, and while false every time the page becomes visible
	 * it reloads them. reloadData() sets it back to false.
	 */
	public boolean loaded;
	/**
	 * Does not fetch anything itself; the reload happens on the next setUserVisibleHint(true).
	 */
	public void reloadData() {
		loaded = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisible) {
		super.setUserVisibleHint(isVisible);
		// Visibility alone is not enough: once cards have loaded, later visits keep the existing
		// tabs.
		if (isVisible && !loaded) {
			getCardList();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = (BaseActivity)getActivity();
		fragment = this;
		loaded = false;
		View view = inflater.inflate(R.layout.fragment_member_new, container, false);
		tabHost = (FragmentTabHost) view.findViewById(R.id.tabhost_member);
		// The child fragment manager makes the tab pages nested fragments of this one, shown in
		// the layout's android.R.id.tabcontent container.
		tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

		RelativeLayout tabview = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.tabwidget, null);
		TextView tvTitle = (TextView) tabview.findViewById(R.id.tv_title);
		tvTitle.setText("全部");
		// Tag "-2" with a plain Fragment gives an empty page until card types arrive; it is not a
		// MemberItemListFragment, so no member request runs for it.
		this.tabHost.addTab(tabHost.newTabSpec("-2").setIndicator(tabview), Fragment.class, null);

		initViews(view);

		return view;
	}
	

	public void initViews(View view) 
	{
		editSearchKey = (EditText) view.findViewById(R.id.edit_search_key);
		// Tapping the field opens MemberSearchActivity; the search happens on that screen.
		editSearchKey.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,MemberSearchActivity.class);
				context.startActivity(intent);
			}
		});
		
		btnScan = (Button) view.findViewById(R.id.btn_scan);
		btnScan.setOnClickListener(this);
		this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
			}
		});
	}

	/**
	 * 查询会员卡种类
	 */
	private void getCardList() {
		// Cleared first so that a non-"1" status leaves the list empty; addTab then falls back to
		// the single "-2" tab.
		this.cardList.clear();
		RequestParams params = new RequestParams("UTF-8");
		//添加秘钥到请求头
		params.addHeader(context.getLfKeyName(), context.getMemberKey());
		context.http.send(HttpRequest.HttpMethod.POST, context.getApiURLById(R.string.getCardList), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！"+error.getExceptionCode());
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();

				try 
				{
					// The response body is DES-encrypted with the member key and must be decrypted
					// before it can be parsed as JSON.
					String responseData = DesUtil.decrypt(response.result, context.getMemberDesKey());
					JSONObject jObject;
					jObject = new JSONObject(responseData);
					// Only status "1" with a non-empty "data" array sets loaded. Any other reply
					// leaves it false, so the next time the page is shown it tries again.
					if("1".equals(jObject.getString("status"))){
						JSONArray jsonArray=jObject.getJSONArray("data");	//数据
						if(jsonArray.length()==0){
							PromptUtil.toast(context, "未找到相关会员类型");
						}else{
							Gson gson = new Gson();											
							// Gson replaces cardList with a new list rather than filling the one
							// cleared above.
							cardList = gson.fromJson(jsonArray.toString(),new TypeToken<List<CardEntity>>(){}.getType());
							loaded = true;
						}
					} else {
						PromptUtil.toast(context, "未找到相关会员类型");
					}
					// Runs for both status branches but not after a JSONException, in which case
					// the tabs stay as they were.
					addTab();

				} catch (JSONException e) {
					e.printStackTrace();
					PromptUtil.toast(context, "未找到相关会员类型");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = PromptUtil.showProgressDialog(context, "正在加载...");
			}
		});
	}

	/**
	 * 添加tab
	 */
	private void addTab() 
	{
		// Every tab is cleared and rebuilt. For example, cards with ids "3" and "7" yield tags
		// "-1", "3", "7"; each list fragment sends its tag as cardid unless it is "-1".
		this.tabHost.clearAllTabs();
		if (cardList.size() == 0) {
			RelativeLayout tabview = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.tabwidget, null);
			TextView tvTitle = (TextView) tabview.findViewById(R.id.tv_title);
			tvTitle.setText("全部");
			this.tabHost.addTab(tabHost.newTabSpec("-2").setIndicator(tabview), Fragment.class, null);
			return;
		}
		RelativeLayout tabview = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.tabwidget, null);
		TextView tvTitle = (TextView) tabview.findViewById(R.id.tv_title);
		tvTitle.setText("全部");
		// Tag "-1" tells MemberItemListFragment to send no cardid, so this tab lists every member.
		this.tabHost.addTab(tabHost.newTabSpec("-1").setIndicator(tabview), MemberItemListFragment.class, null);
		for (CardEntity card : cardList) {
			tabview = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.tabwidget, null);
			tvTitle = (TextView) tabview.findViewById(R.id.tv_title);
			tvTitle.setText(card.getCardname());
			this.tabHost.addTab(tabHost.newTabSpec(card.getCardid()).setIndicator(tabview), MemberItemListFragment.class, null);
		}
	}

	/**
	 * 查询会员列表
	 * @param key 关键字
	 */
	protected void getMemberList(String key) 
	{
		// The keyword is appended to the query as given; only page 1 with up to 10 results is
		// requested.
		String query = "currentpage=1&pagesize=10&keyword="+key;
		// The activity turns the query string into the request parameters.
		RequestParams params = context.getMemberParams(query);
		context.http.send(HttpRequest.HttpMethod.POST, context.getApiURLById(R.string.getMemberList), params, new RequestCallBack<String>() {

			

			@Override
			public void onFailure(HttpException error, String msg) {
				PromptUtil.toast(context,"网络连接失败,请检查您的网络设置！");
				if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

				try 
				{
					String responseData = DesUtil.decrypt(responseInfo.result, context.getMemberDesKey());
					JSONObject jObject = new JSONObject(responseData);
					if("1".equals(jObject.getString("status"))){
						// Unlike the card list, member results sit under data.list.
						JSONArray jsonArray = jObject.getJSONObject("data").getJSONArray("list");//数据
						if(jsonArray.length()==0){
							PromptUtil.toast(context,"未搜索到相关会员");
							return;
						}else{
							Gson gson = new Gson();											
							List<MemberEntity> list = gson.fromJson(jsonArray.toString(),new TypeToken<List<MemberEntity>>(){}.getType());
							// Only the first match is used; its card number is all the detail
							// screen receives.
							MemberEntity entity=list.get(0);
							intent=new Intent(context,MemberDetailActivity.class);
							intent.putExtra("cardnum", entity.getCardnum());
							context.startActivity(intent);
						}
					} else {
						PromptUtil.toast(context, "未搜索到相关会员");
					}

				} catch (JSONException e) {
					e.printStackTrace(); 
					PromptUtil.toast(context, "未搜索到相关会员");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = PromptUtil.showProgressDialog(context, "正在搜索...");
			}
		});
	}


	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.btn_scan:
			intent=new Intent(context,CaptureActivity.class);
			// Started from the activity, so the scan result goes to the activity's
			// onActivityResult under HomeActivity.RESULT_FOR_MEMBER.
			context.startActivityForResult(intent, HomeActivity.RESULT_FOR_MEMBER);
			break;

		default:
			break;
		}
		
	}
}
