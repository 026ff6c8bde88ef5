/*
 * Lists WeChat coupon grant records in a pull-to-refresh list, ten records per page. The first
 * load happens when the fragment becomes visible and nothing has loaded yet. Pulling down reloads
 * page 1 and replaces the list; pulling up requests the next page and appends it. Each request
 * uses the host BaseActivity's member params and HTTP client. The reply is DES-decrypted with the
 * member key, parsed as JSON, and its list is mapped into AliPassLogEntity objects in the list
 * shared with the adapter. Tapping a row opens CouponDetail for that entity.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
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
import com.zalvivel.lfys.adapter.WxPassGrantRecordListAdapter;
import com.zalvivel.lfys.entity.resp.AliPassLogEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatCouponGrantRecordFragment extends Fragment implements View.OnClickListener {
    /**
     * This is the host activity, set by the constructor or by onAttach. Every request, dialog and
     * toast here goes through it.
     */
    public BaseActivity context;

    private PullToRefreshListView lvWechatListView;

    private WxPassGrantRecordListAdapter adapter;

    /**
     * This flag turns true after the first successful list reply. After that, visibility changes
     * no longer trigger a reload, and later requests show no progress dialog.
     */
    private boolean loaded;

    /**
     * Nothing in this class changes this value, so the first visible load always asks for page 1.
     */
    private int currentpage = 1;

    private int pagesize = 10;
    /**
     * The adapter receives this same list instance, so clearing or appending here changes what the
     * adapter shows.
     */
    private List<AliPassLogEntity> datas = new ArrayList<AliPassLogEntity>();
    protected Dialog loadingDialog = null;

    /**
     * When this no-argument constructor is used, context stays null until onAttach sets it.
     */
    public WechatCouponGrantRecordFragment() {
    }

    public WechatCouponGrantRecordFragment(BaseActivity context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        this.context = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wechat_coupon_grant_record, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!loaded) {
                getGrantRecordList(currentpage);
            }
        }
    }

    private void initViews(View view) {
        lvWechatListView = (PullToRefreshListView) view.findViewById(R.id.lv_wechat_coupon_grant_record);
        adapter = new WxPassGrantRecordListAdapter(this.context, datas);
        lvWechatListView.setAdapter(adapter);
        lvWechatListView.setOnRefreshListener(new WxOnRefreshListener());
        lvWechatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CouponDetail.class);
                // The row position includes one header row ahead of the data, so position 1 maps
                // to datas index 0.
                intent.putExtra("entity", datas.get(position - 1));
                intent.putExtra("CouponType", EnumUtil.CouponType.WXPASS.getType());
                startActivity(intent);
            }
        });
    }

    protected void getGrantRecordList(int page) {
        // For example, page 2 gives "pagesize=10&currentpage=2".
        String paramStr = "pagesize=" + pagesize + "&currentpage=" + page;

        RequestParams params = this.context.getMemberParams(paramStr);
        this.context.http.send(HttpRequest.HttpMethod.POST, this.context.getApiURLById(R.string.wxPassLog),
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The blocking dialog appears only before the first successful load. Later
                        // refreshes show only the list's own pull indicator.
                        if (!loaded) {
                            loadingDialog = PromptUtil.showProgressDialog(context, "正在加载...");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
                        lvWechatListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        lvWechatListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The pull indicator is stopped before parsing so it ends even when the
                        // reply cannot be parsed.
                        lvWechatListView.onRefreshComplete();

                        try {
                            String strJson = DesUtil.decrypt(responseInfo.result, context.getMemberDesKey());
                            JSONObject json = new JSONObject(strJson);
                            if ("1".equals(json.getString("status"))) {
                                // A count of 0 while rows are already shown means the request went
                                // past the last page. The list is left untouched. When datas is
                                // empty, execution continues and shows an empty list.
                                if (json.getJSONObject("data").getInt("count") == 0 && datas.size() > 0) {
                                    PromptUtil.toast(context, "没有更多的数据了");
                                    return;
                                }
                                JSONArray jsonArr = json.getJSONObject("data").getJSONArray("list");

                                List<AliPassLogEntity> tempList = new Gson().fromJson(jsonArr.toString(),
                                        new TypeToken<List<AliPassLogEntity>>() {
                                        }.getType());
                                // Page 1 clears the list first, so a pull-down replaces the rows
                                // instead of duplicating them.
                                if (page == 1) {
                                    datas.clear();
                                }
                                datas.addAll(tempList);
                                adapter.setDatas(datas);
                                adapter.notifyDataSetChanged();
                                loaded = true;
                            } else {
                                // A failure status toasts only when rows are already on screen, so
                                // an empty first load stays silent.
                                if (datas.size() > 0) PromptUtil.toast(context, "没有更多的数据了");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lvWechatListView.onRefreshComplete();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    private class WxOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getGrantRecordList(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Next page number derived from the number of items already loaded
            int page = (int) Math.ceil(datas.size() / (double) pagesize) + 1;
            // For example, 20 loaded rows gives ceil(2.0)+1 = 3. A short last page of 15 rows
            // gives ceil(1.5)+1 = 3 as well.
            getGrantRecordList(page);
        }
    }
}
