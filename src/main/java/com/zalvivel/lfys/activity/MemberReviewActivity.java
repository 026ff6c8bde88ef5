/*
 * Shows a list of members fetched from the member list API with status=-2, ten per page, and lets
 * the user narrow it by keyword. Each load goes through getMemberList, which posts the query
 * string, DES-decrypts the reply with the member key, parses it as JSON and fills the adapter. A
 * page-1 load replaces the adapter's contents, and any later page appends to them. Page 1 is
 * loaded on start, on pull-down, on the keyboard's search action and on each posted
 * RefreshReviewEvent. Pull-up asks for the page after the rows already held.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.zalvivel.lfys.adapter.MemberReviewAdapter;
import com.zalvivel.lfys.entity.resp.MemberEntity;
import com.zalvivel.lfys.event.RefreshReviewEvent;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员审核
 */
public class MemberReviewActivity extends NavigationActivity {
    @ViewInject(R.id.lv_member)
    private PullToRefreshListView listView;
    private MemberReviewAdapter adapter;
    @ViewInject(R.id.edit_search_key)
    private EditText editSearchKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_review);
        ViewUtils.inject(this);

        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("会员审核");
        adapter = new MemberReviewAdapter(context);
        listView.setAdapter(adapter);
        initEventBus();
        getMemberList(1);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                getMemberList(1);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The next page is derived from the rows already shown. For example, 20 rows gives
                // ceil(2.0) + 1 = 3, and an empty adapter gives page 1.
                int page = (int) Math.ceil(adapter.getCount() / 10.0) + 1;
                getMemberList(page);
            }

        });
        editSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a reload, and it uses whatever is typed
                // at that moment.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    getMemberList(1);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }
    /**
     * An EventBus subscriber that reloads the first page whenever a RefreshReviewEvent is
     * delivered to this activity.
     */
    @Subscribe
    public void onRefresh(RefreshReviewEvent event){
        getMemberList(1);
    }
    /*获取会员列表*/
    private void getMemberList(final int page){
    	// The keyword is read from the edit box on every call, so pull refreshes also apply the
    	// current text.
    	String keyword = editSearchKey.getText().toString().trim();
        String params = "currentpage=" + page + "&pagesize=10&status=-2";
        // A blank keyword is left out of the query entirely rather than sent as an empty value.
        if (!TextUtils.isEmpty(keyword)) {
        	params +="&keyword="+keyword;
        }
        // The plain query string is turned into the request body by the shared activity's
        // getMemberParams.
        RequestParams requestParams = context.getMemberParams(params);
        context.http.send(HttpRequest.HttpMethod.POST, context.getApiURLById(R.string.getMemberList), requestParams, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is stored on the shared context field so that either callback can
				// dismiss it later.
				context.loadingDialog = PromptUtil.showProgressDialog(context, "正在加载...");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
				if(context.loadingDialog != null && context.loadingDialog.isShowing()){
					context.loadingDialog.dismiss();
				}
				// Ends the pull indicator even on failure, or the list would stay stuck in its
				// refreshing state.
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(context.loadingDialog != null && context.loadingDialog.isShowing()){
					context.loadingDialog.dismiss();
				}
				try{
					listView.onRefreshComplete();
               	 	// The reply body is DES-encrypted, so it must be decrypted with the member key
               	 	// before JSON parsing.
               	 	String result = DesUtil.decrypt(responseInfo.result, context.getMemberDesKey());
                    JSONObject data = new JSONObject(result);
                    if ("1".equals(data.getString("status"))) {
                   	 	 int count = data.getJSONObject("data").getInt("count");
                   	 	// The clear happens before the count check, so a first page with zero
                   	 	// results still empties the old list.
                   	 	if(page < 2){
                   	 		adapter.clear();
                   	 	}
                   	 	 // With a count of zero, the toast is shown and nothing is appended or
                   	 	 // redrawn.
                   	 	 if(count == 0){
                   	 		PromptUtil.toast(context, "没有更多的数据了");
                   	 		return;
                   	 	}
                   	 	JSONArray jsonArray = data.getJSONObject("data").getJSONArray("list");
                   	 	// Gson needs the TypeToken to keep the generic List<MemberEntity> element
                   	 	// type at runtime.
                   	 	List<MemberEntity> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MemberEntity>>() {}.getType());
                   	 	// Rows are appended to the adapter's own list and only then redrawn.
                   	 	adapter.getDatas().addAll(list);
                   	 	adapter.notifyDataSetChanged();
                   } else {
                       // When status is anything other than "1", the server's info text is shown
                       // and the list is left untouched.
                       PromptUtil.toast(context, data.getString("info"));
                   }
               } catch ( JSONException e) {
                   // A malformed reply only logs the error, so the list keeps its previous rows.
                   e.printStackTrace();
                   listView.onRefreshComplete();
               }
			}
		});
    }
}
