/*
 * Searches members by card number, name or phone, either from typed text or from a scanned code,
 * and lists the matches ten per page. searchKey holds the last submitted keyword, and every page
 * request reuses it, so pulls page through the last search rather than the current text. Results
 * gather in datas, which is the same list the adapter draws and the item click indexes into. A new
 * search, scan or pull-down clears datas before asking for page 1. Tapping a row opens
 * MemberDetailActivity with that member's card number.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.MemberListViewAdapter;
import com.zalvivel.lfys.entity.resp.MemberEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.LineEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberSearchActivity extends NavigationActivity {

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;

	@ViewInject(R.id.edit_search_key)
	private LineEditText editSearchKey;
	@ViewInject(R.id.lv_member)
    private PullToRefreshListView pullMemberListView;
	@ViewInject(R.id.tv_search_tip)
	private TextView tvSearchTip;
	
	@ViewInject(R.id.btn_search)
	private Button btnSearch;

	private MemberListViewAdapter adapter;

	/**
	 * This is the single list shared with the adapter, and both paging and click lookup depend on
	 * its size and order.
	 */
	private List<MemberEntity> datas = new ArrayList<MemberEntity>();
	
	/**
	 * Holds the last submitted search text. It stays empty until a search or a scan sets it.
	 */
	private String searchKey = "";
	
	private int currentpage = 1;
	/**
	 * Sets the request page size and is also the divisor used to work out the next page on
	 * pull-up.
	 */
	private int pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_search);
		ViewUtils.inject(this);

		this.initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		// The top bar shows only the scan button, and its clicks arrive in this activity's
		// onClick.
		btnTopbarSearch.setVisibility(View.GONE);
		btnTopbarBill.setVisibility(View.GONE);
		btnTopbarScan.setVisibility(View.VISIBLE);
		btnTopbarScan.setOnClickListener(this);
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("会员搜索");
		
		
		 adapter = new MemberListViewAdapter(this, datas);
		pullMemberListView.setAdapter(adapter);
        pullMemberListView.setOnRefreshListener(new SearchOnRefreshListener());
        pullMemberListView.setOnItemClickListener(listener);
        btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank input only shows a prompt, leaving searchKey and the current results
				// unchanged.
				if(editSearchKey.getText().toString().trim().equals("")){
					PromptUtil.toast(MemberSearchActivity.this,"请输入会员卡号/姓名/手机号");
	            	return;
	            }
				searchKey = editSearchKey.getText().toString().trim();
				// Clearing before the request makes a new search replace the old results instead
				// of adding to them.
				datas.clear();
				// The dialog is opened here rather than in a request callback, so pull refreshes
				// run without it.
				loadingDialog = PromptUtil.showProgressDialog(MemberSearchActivity.this,"正在加载...");
				getMemberList(1);
			}
		});
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MemberSearchActivity.this,MemberDetailActivity.class);
			// Positions are shifted by one because the pull-to-refresh list places its header view
			// at position 0.
			intent.putExtra("cardnum", datas.get(position-1).getCardnum());
			startActivity(intent);
		}
	};
	
	@Override
	public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_topbar_scan:
                intent = new Intent(MemberSearchActivity.this,
                        CaptureActivity.class);
                // Request code 0 is used here, but onActivityResult looks only at the result code.
                startActivityForResult(intent, 0);
                break;
			default:
				break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 100 with a non-empty "code" extra becomes the new search. Every other
        // code except 102 shows the scan-failed toast, including the standard cancel code 0.
        if (resultCode == 100 && data != null && !TextUtils.isEmpty(data.getStringExtra("code"))) {
        	searchKey = data.getStringExtra("code");
        	loadingDialog = PromptUtil.showProgressDialog(MemberSearchActivity.this,"正在加载...");
        	datas.clear();
        	getMemberList(1);
        } else if (resultCode != 102) {
            PromptUtil.toast(MemberSearchActivity.this, "扫描失败,请重试！！");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /*获取会员列表*/
    protected void getMemberList(final int page){

        // The keyword is always appended. For example, a pull before any search sends "keyword="
        // with an empty value.
        String params = "currentpage=" + page + "&pagesize="+pagesize+"&keyword="+searchKey;
        RequestParams requestParams = getMemberParams(params);
        http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.getMemberList), requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				pullMemberListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				try{
					pullMemberListView.onRefreshComplete();
               	 	String result = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                    JSONObject data = new JSONObject(result);
                    if ("1".equals(data.getString("status"))) {
                   	 	 int count = data.getJSONObject("data").getInt("count");
                   	 	 // A zero count with rows already listed only shows a toast and returns,
                   	 	 // leaving the tip as it was. A zero count on an empty list falls through
                   	 	 // to parsing and then shows the tip.
                   	 	 if(count == 0 && datas.size() > 0){
                   	 		 PromptUtil.toast(context, "没有更多的数据了");
                   	 		 return;
                   	 	 }
                   	 	JSONArray jsonArray = data.getJSONObject("data").getJSONArray("list");
                   	 	List<MemberEntity> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MemberEntity>>() {}.getType());
                   	 	datas.addAll(list);
                   	 	// The same list is passed back to the adapter, then it is redrawn.
                   	 	adapter.setDatas(datas);
                   	 	adapter.notifyDataSetChanged();
                   } else {
                       // A non-success status counts as the end of the results. The toast appears
                       // only when something is already listed.
                       if (datas.size() > 0) {
                           PromptUtil.toast(MemberSearchActivity.this, "没有更多的数据了");
                       }
                   }
					// After any parsed reply, the tip is visible exactly when no results are held.
					if(datas.size() == 0){
						tvSearchTip.setVisibility(View.VISIBLE);
					}else{
						tvSearchTip.setVisibility(View.GONE);
					}
               } catch ( JSONException e) {
                   e.printStackTrace();
                   pullMemberListView.onRefreshComplete();
               }
			}
		});
    }
	
	private class SearchOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        	// Pull-down reruns the last submitted search from page 1, ignoring any unsubmitted
        	// text in the box.
        	datas.clear();
        	getMemberList(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	// For example, 20 rows with a page size of 10 gives ceil(20 / 10.0) + 1 = 3.
        	int page = (int)Math.ceil((double)datas.size()/pagesize)+1;
            getMemberList(page);
        }

    }
}
