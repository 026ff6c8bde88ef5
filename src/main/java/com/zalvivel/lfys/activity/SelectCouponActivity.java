/*
 * Lets the user pick one coupon of a given kind from a server-supplied list and grant it to a
 * member. The launching Intent supplies the title, the member record and a TYPE of 1, 2 or 3.
 * initViews fetches the list for that type, and its titles fill a single-choice ListView through
 * the shared selections list. Pressing OK dispatches on the same type: type 1 hands the chosen
 * model id to CouponRemarkActivity, while types 2 and 3 post the chosen template or card id with
 * the member's id straight to the server and close this screen on success. Every response is
 * decrypted with getMemberDesKey() before JSON parsing.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.SingleSelectionListViewAdapter;
import com.zalvivel.lfys.entity.resp.AliPassEntity;
import com.zalvivel.lfys.entity.resp.MemberDetailEntity;
import com.zalvivel.lfys.entity.resp.PlatPassEntity;
import com.zalvivel.lfys.entity.resp.WechatPassEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCouponActivity extends NavigationActivity implements View.OnClickListener{

    @ViewInject(R.id.lv_single_selection)
    private ListView lvSingleSelection;
    @ViewInject(R.id.btn_ok)
    private Button btnOk;
    public String topBarTitle;//activity标题
    /**
     * Member the coupon is granted to, read from the entity extra; the grant methods take its id,
     * open_id or wecha_id from here.
     */
    protected MemberDetailEntity memberDetailEntity;
    private SingleSelectionListViewAdapter adapter;
    /**
     * Titles shown in the list, built in the same order as the entity list for the current type,
     * so a checked row position indexes straight into that entity list; the adapter is built on
     * this same list object.
     */
    private List<String> selections = new ArrayList<String>();
    /**
     * Each of these three lists is replaced wholesale by the Gson result of its own fetch, and
     * initViews starts only the one fetch that matches type, so only one of them is ever filled.
     */
    private List<PlatPassEntity> platPassEntities = new ArrayList<PlatPassEntity>();
    private List<AliPassEntity> aliPassEntities = new ArrayList<AliPassEntity>();
    private List<WechatPassEntity> wechatPassEntities = new ArrayList<WechatPassEntity>();
    /**
     * Values the TYPE extra may carry; any other value matches no switch case in initViews or
     * grantCoupon, so nothing is fetched and the list stays empty.
     */
    private static final int PLATFORM = 1;
    private static final int ALIPAY = 2;
    private static final int WECHAT = 3;
    private int type = 1;//优惠券类型
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_selection);
        // Injection must come before initViews, which uses lvSingleSelection and btnOk.
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        btnTopbarSearch.setVisibility(View.GONE);
        btnTopbarBill.setVisibility(View.GONE);
        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText(getIntent().getStringExtra("topBarTitle"));
        memberDetailEntity = (MemberDetailEntity) getIntent().getSerializableExtra("entity");
        btnOk.setOnClickListener(this);
        // getIntExtra falls back to 1 (PLATFORM) when the launching Intent carries no TYPE.
        type = this.getIntent().getIntExtra("TYPE", 1);
        // The request is asynchronous, so its result arrives after initViews returns; by then the
        // adapter below has been created, and onSuccess can safely call adapter.setDatas.
        switch (type) {
            case PLATFORM:
                getPlatPass();
                break;
            case ALIPAY:
                getAliPass();
                break;
            case WECHAT:
                getWechatPass();
                break;
        }
        // The adapter starts over the still-empty selections and shows rows only once a fetch
        // succeeds.
        adapter = new SingleSelectionListViewAdapter(SelectCouponActivity.this, selections);
        lvSingleSelection.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The grant methods index their entity list with getCheckedItemPosition, which is
                // -1 when nothing is checked, so this count check has to run before any of them.
                if(lvSingleSelection.getCheckedItemCount() == 0){
                    PromptUtil.toast(SelectCouponActivity.this, "请先选择优惠券");
                    return ;
                }
                grantCoupon();
                break;
            // This case fires only if this activity is also set as the back button's click
            // listener; initViews here attaches it only to btnOk.
            case R.id.btn_topbar_back:
                finish();
                break;
        }
    }

    /**
     * Posts with no body, only the member key header (its name comes from getLfKeyName) to the
     * platPassList API. A status of "1" with a non-empty data array replaces the titles in
     * selections and redraws the list; any other outcome just shows a toast.
     */
    protected void getPlatPass(){
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader(getLfKeyName(), getMemberKey());
        http.send(HttpRequest.HttpMethod.POST,
                getApiURLById(R.string.platPassList),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // loadingDialog is a shared field, so each callback dismisses whichever
                        // dialog the most recent request stored there.
                        loadingDialog = PromptUtil.showProgressDialog(
                                SelectCouponActivity.this, "正在加载...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        PromptUtil.toast(SelectCouponActivity.this, "网络连接失败,请检查您的网络设置！");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        // The dialog is dismissed before parsing, so it closes even when parsing
                        // throws below.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        try {
                            String result = DesUtil.decrypt(res.result,
                                    getMemberDesKey());
                            Log.i("platPass", result);
                            JSONObject jsonObject = new JSONObject(result);
                            // Status is compared as a string; JSONObject.getString also turns a
                            // numeric 1 into "1", while a missing status key throws and lands in
                            // the catch.
                            if ("1".equals(jsonObject.getString("status"))) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                // The data array is turned back into text and handed to Gson,
                                // which maps each element onto a PlatPassEntity; a missing data
                                // key throws JSONException before this point.
                                platPassEntities = new Gson().fromJson(array.toString(), new TypeToken<List<PlatPassEntity>>(){}.getType());
                                // An empty result returns before selections is touched, so the
                                // list keeps whatever it showed before, which is nothing on the
                                // first load.
                                if (platPassEntities.size() == 0) {
                                    PromptUtil.toast(SelectCouponActivity.this,
                                            "没找到可发放的平台优惠券");
                                    return;
                                }
                                // Clearing and refilling keeps the same list object the adapter
                                // was built on, and positions line up with platPassEntities, e.g.
                                // the third title shown is platPassEntities.get(2).
                                selections.clear();
                                for (PlatPassEntity platPassEntity : platPassEntities) {
                                    selections.add(platPassEntity.getTitle());
                                }
                                adapter.setDatas(selections);
                                adapter.notifyDataSetChanged();
                            } else {
                                PromptUtil.toast(SelectCouponActivity.this,
                                        "没找到可发放的平台优惠券");
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught here; any failure from decryption is
                            // handled, if at all, inside DesUtil or by its caller.
                            e.printStackTrace();
                            PromptUtil.toast(SelectCouponActivity.this, "数据解释失败");
                        }
                    }
                });
    }

    /**
     * Same flow as getPlatPass, but against the alipassList API with aliPassEntities as the
     * backing list.
     */
    protected void getAliPass(){
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader(getLfKeyName(), getMemberKey());
        http.send(HttpRequest.HttpMethod.POST,
                getApiURLById(R.string.alipassList),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog = PromptUtil.showProgressDialog(
                                SelectCouponActivity.this, "正在加载...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        PromptUtil.toast(SelectCouponActivity.this, "网络连接失败,请检查您的网络设置！");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        try {
                            String result = DesUtil.decrypt(res.result,
                                    getMemberDesKey());
                            Log.i("aliPass", result);
                            JSONObject jsonObject = new JSONObject(result);
                            if ("1".equals(jsonObject.getString("status"))) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                aliPassEntities = new Gson().fromJson(array.toString(), new TypeToken<List<AliPassEntity>>(){}.getType());
                                if (aliPassEntities.size() == 0) {
                                    PromptUtil.toast(SelectCouponActivity.this,
                                            "没找到可发放的支付宝优惠券");
                                    return;
                                }
                                selections.clear();
                                for (AliPassEntity aliPassEntity : aliPassEntities) {
                                    // Rows are labelled with each entry's grant_title, in list
                                    // order.
                                    selections.add(aliPassEntity.getGrant_title());
                                }
                                adapter.setDatas(selections);
                                adapter.notifyDataSetChanged();
                            } else {
                                PromptUtil.toast(SelectCouponActivity.this,
                                        "没找到可发放的支付宝优惠券");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PromptUtil.toast(SelectCouponActivity.this, "数据解释失败");
                        }
                    }
                });
    }

    /**
     * Same flow as getPlatPass, but against the wxpassList API with wechatPassEntities as the
     * backing list.
     */
    protected void getWechatPass(){
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader(getLfKeyName(), getMemberKey());
        http.send(HttpRequest.HttpMethod.POST,
                getApiURLById(R.string.wxpassList),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog = PromptUtil.showProgressDialog(
                                SelectCouponActivity.this, "正在加载...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        PromptUtil.toast(SelectCouponActivity.this, "网络连接失败,请检查您的网络设置！");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        try {
                            String result = DesUtil.decrypt(res.result,
                                    getMemberDesKey());
                            Log.i("wechatPass", result);
                            JSONObject jsonObject = new JSONObject(result);
                            if ("1".equals(jsonObject.getString("status"))) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                wechatPassEntities = new Gson().fromJson(array.toString(), new TypeToken<List<WechatPassEntity>>(){}.getType());
                                if (wechatPassEntities.size() == 0) {
                                    PromptUtil.toast(SelectCouponActivity.this,
                                            "没找到可发放的微信优惠券");
                                    return;
                                }
                                selections.clear();
                                for (WechatPassEntity wechatPassEntity : wechatPassEntities) {
                                    // Rows are labelled with each entry's card_title, in list
                                    // order.
                                    selections.add(wechatPassEntity.getCard_title());
                                }
                                adapter.setDatas(selections);
                                adapter.notifyDataSetChanged();
                            } else {
                                PromptUtil.toast(SelectCouponActivity.this,
                                        "没找到可发放的微信优惠券");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PromptUtil.toast(SelectCouponActivity.this, "数据解释失败");
                        }
                    }
                });
    }

    /**
     * Dispatches on the type read in initViews, so the grant always uses the same entity list that
     * filled the ListView.
     */
    private void grantCoupon(){
        switch (type) {
            case PLATFORM:
                grantPlatformCoupon();
                break;
            case ALIPAY:
                grantAliCoupon();
                break;
            case WECHAT:
                grantWechatCoupon();
                break;
        }
    }

    /**
     * Sends no request itself: it passes the member id and the chosen modelid to
     * CouponRemarkActivity and leaves this screen open behind it.
     */
    private void grantPlatformCoupon(){
        // The checked position indexes platPassEntities directly, which holds because selections
        // was built from that list in the same order.
        String modelid = platPassEntities.get(lvSingleSelection.getCheckedItemPosition()).getModelid();
        intent = new Intent(SelectCouponActivity.this, CouponRemarkActivity.class);
        intent.putExtra("memberid", memberDetailEntity.getId());
        intent.putExtra("modelid", modelid);
        startActivity(intent);
    }

    private void grantAliCoupon(){
        // The checked position picks the matching template, e.g. checking the second row takes
        // aliPassEntities.get(1).
        String tpl_id = aliPassEntities.get(lvSingleSelection.getCheckedItemPosition()).getTpl_id();
        String open_id = memberDetailEntity.getOpen_id();
        // Builds a form-style string, e.g. tpl_id T1 and open_id O9 give tpl_id=T1&open_id=O9,
        // which getMemberParams turns into the request parameters for sendAlipass.
        String postData = "tpl_id="+tpl_id+"&open_id="+open_id;
        RequestParams params = getMemberParams(postData);
        http.send(HttpRequest.HttpMethod.POST,
                getApiURLById(R.string.sendAlipass),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog = PromptUtil.showProgressDialog(
                                SelectCouponActivity.this, "正在加载...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The application context is used here because finish() may close this
                        // activity while the toast is still showing.
                        PromptUtil.toast(getApplicationContext(),
                                "网络连接失败,请检查您的网络设置！");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        try {
                            String result = DesUtil.decrypt(res.result,
                                    getMemberDesKey());
                            Log.i("GrantDetail", result);
                            JSONObject jsonObject = new JSONObject(result);
                            // On status "1" the screen closes and returns to the one before it;
                            // otherwise the server's info text is shown and the user can pick
                            // again.
                            if ("1".equals(jsonObject.getString("status"))) {
                                PromptUtil.toast(getApplicationContext(), "发放成功");
                                finish();
                            }else{
                                // A missing info key throws JSONException and falls into the
                                // catch, which shows the parse-failure toast instead.
                                PromptUtil.toast(getApplicationContext(), jsonObject.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            PromptUtil.toast(getApplicationContext(), "数据解释失败");
                            btnOk.setEnabled(true);
                        }
                    }
                });
    }

    private void grantWechatCoupon(){
        // The checked position indexes wechatPassEntities the same way selections was built from
        // it.
        String card_id = wechatPassEntities.get(lvSingleSelection.getCheckedItemPosition()).getCard_id();
        String wecha_id = memberDetailEntity.getWecha_id();
        // Built like the template case, e.g. card_id C1 and wecha_id W2 give
        // card_id=C1&wecha_id=W2, posted to the sendWxpass API.
        String postData = "card_id="+card_id+"&wecha_id="+wecha_id;
        RequestParams params = getMemberParams(postData);
        http.send(HttpRequest.HttpMethod.POST,
                getApiURLById(R.string.sendWxpass),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog = PromptUtil.showProgressDialog(
                                SelectCouponActivity.this, "正在加载...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        PromptUtil.toast(getApplicationContext(),
                                "网络连接失败,请检查您的网络设置！");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        try {
                            String result = DesUtil.decrypt(res.result,
                                    getMemberDesKey());
                            Log.i("GrantDetail", result);
                            JSONObject jsonObject = new JSONObject(result);
                            // Same outcome rule as the template grant: status "1" toasts success
                            // and closes the screen, any other status shows the server's info
                            // text.
                            if ("1".equals(jsonObject.getString("status"))) {
                                PromptUtil.toast(getApplicationContext(), "发放成功");
                                finish();
                            }else{
                                PromptUtil.toast(getApplicationContext(), jsonObject.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            PromptUtil.toast(getApplicationContext(), "数据解释失败");
                            btnOk.setEnabled(true);
                        }
                    }
                });
    }
}
