/*
 * Lets the user pick a platform, Alipay or WeChat coupon for the member held by the base activity,
 * and sends the chosen platform coupon. Each fetch method posts the member key header, decrypts
 * the reply with the member DES key and parses a JSON envelope whose status "1" means success. It
 * keeps the data array as entities and hands their titles to SelectCouponActivity through
 * redirectToSelect. That selector is started for a result whose request code is the coupon type,
 * and onActivityResult maps the returned index back to the matching list, shows its title and
 * enables OK. grantCoupon then posts the chosen platform coupon's model id for the member and
 * clears the selection on success.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.AliPassEntity;
import com.zalvivel.lfys.entity.resp.PlatPassEntity;
import com.zalvivel.lfys.entity.resp.WechatPassEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡券发放
 */
public class GrantCouponActivity extends MemberBaseActivity {

    /**
     * Coupon types. Each value is the "TYPE" extra in onClick and the request code in
     * redirectToSelect, which is how onActivityResult tells the three selection results apart.
     */
    private static final int PLATFORM = 1;
    private static final int ALIPAY = 2;
    private static final int WECHAT = 3;

    @ViewInject(R.id.tv_card_num) private TextView tvCardNum;
    @ViewInject(R.id.tv_money) private TextView tvMoney;
    @ViewInject(R.id.tv_score) private TextView tvScore;
    @ViewInject(R.id.tv_truename) private TextView tvTruename;
    @ViewInject(R.id.tv_plat_pass) private TextView tvPlatPass;
    @ViewInject(R.id.tv_ali_pass) private TextView tvAliPass;
    @ViewInject(R.id.tv_wechat_pass) private TextView tvWechatPass;
    @ViewInject(R.id.btn_plat_pass) private RelativeLayout btnPlatPass;
    @ViewInject(R.id.btn_alipay_coupon) private RelativeLayout btnAlipayCoupon;
    @ViewInject(R.id.btn_wechat_coupon) private RelativeLayout btnWechatCoupon;
    @ViewInject(R.id.btn_ok) private Button btnOk;

    /**
     * Cached coupon lists, filled from the server by the get methods, which skip the fetch while
     * their list is non-empty. Each list's order must match the titles sent to the selector,
     * because the returned index is used directly with get().
     */
    private List<PlatPassEntity> platPassEntities = new ArrayList<>();
    private List<AliPassEntity> aliPassEntities = new ArrayList<>();
    private List<WechatPassEntity> wechatPassEntities = new ArrayList<>();
    /**
     * Reused buffer of titles sent to the selector; redirectToSelect clears it first so titles of
     * one type never mix with another's.
     */
    private ArrayList<String> selectionArrayList = new ArrayList<>();

    /**
     * Index of the chosen coupon in the matching entity list, or -1 when nothing is chosen;
     * onActivityResult sets it and redirectToSelect sends it back to the selector as the initial
     * choice.
     */
    private int platPassSelectedIndex = -1;
    private int aliPassSelectedIndex = -1;
    private int wechatPassSelectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant_coupon);
        // Injection fills the @ViewInject fields, so it must run after setContentView has inflated
        // the layout and before initViews sets listeners on those fields.
        ViewUtils.inject(this);
        initViews();
        super.fillData();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        super.btnTopbarSearch.setVisibility(View.GONE);
        super.btnTopbarBill.setVisibility(View.GONE);
        super.tvTopbarTitle.setVisibility(View.VISIBLE);
        super.tvTopbarTitle.setText("卡券发放");

        // The activity itself is the click listener for all four controls, and onClick dispatches
        // on the view id.
        btnPlatPass.setOnClickListener(this);
        btnAlipayCoupon.setOnClickListener(this);
        btnWechatCoupon.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first; the cases below add this screen's handling, including the
        // top bar back and scan buttons.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_topbar_back:
                finish();
                break;
            case R.id.btn_topbar_scan:
                // Request code 0 matches none of the type cases in onActivityResult, so the scan
                // result is not handled in this class.
                intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_plat_pass:
                // These three buttons start the selector with startActivity, not for a result, so
                // its reply never reaches onActivityResult. They pass the member entity and the
                // type instead of the title list and index that redirectToSelect sends.
                intent = new Intent(this, SelectCouponActivity.class);
                intent.putExtra("entity", memberDetailEntity);
                intent.putExtra("topBarTitle", "平台券发放");
                intent.putExtra("TYPE", PLATFORM);
                startActivity(intent);
                break;

            case R.id.btn_wechat_coupon:
                intent = new Intent(this, SelectCouponActivity.class);
                intent.putExtra("entity", memberDetailEntity);
                intent.putExtra("topBarTitle", "微信券发放");
                intent.putExtra("TYPE", WECHAT);
                startActivity(intent);
                break;

            case R.id.btn_alipay_coupon:
                intent = new Intent(this, SelectCouponActivity.class);
                intent.putExtra("entity", memberDetailEntity);
                intent.putExtra("topBarTitle", "支付宝券发放");
                intent.putExtra("TYPE", ALIPAY);
                startActivity(intent);
                break;
            case R.id.btn_ok:
                grantCoupon();
                break;
        }
    }

    /**
     * When the list already holds coupons, the selector opens at once with them. Otherwise the
     * list is requested, and the selector opens on a status of "1" with at least one item. An
     * empty array or any other status shows a "none found" toast and leaves the list empty, so the
     * next call requests again.
     */
    protected void getPlatPass() {
        if (platPassEntities.size() > 0) {
            redirectToSelect(PLATFORM);
            return;
        }
        RequestParams params = new RequestParams("UTF-8");
        // Only the member key header goes with this request; no body parameters are added.
        params.addHeader(getLfKeyName(), getMemberKey());
        http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.platPassList), params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is stored in the shared loadingDialog field so the failure and
                // success callbacks below can dismiss it.
                loadingDialog = PromptUtil.showProgressDialog(GrantCouponActivity.this, "正在加载...");
            }

            @Override
            public void onFailure(HttpException e, String errInfo) {
                PromptUtil.toast(getApplicationContext(), "网络连接失败,请检查您的网络设置！");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    // The reply body is DES-encrypted with the member key and must be decrypted
                    // before it can be parsed as JSON.
                    String decryptData = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                    Log.i("platPass", decryptData);
                    JSONObject resultJson = new JSONObject(decryptData);
                    String status = resultJson.getString("status");
                    if ("1".equals(status)) {
                        JSONArray dataArray = resultJson.getJSONArray("data");
                        // The anonymous TypeToken subclass keeps the generic element type at
                        // runtime, so Gson builds PlatPassEntity objects. This replaces the list
                        // object, but it runs only when the list was empty, so indices handed out
                        // earlier stay valid.
                        platPassEntities = new Gson().fromJson(dataArray.toString(), new TypeToken<List<PlatPassEntity>>() {
                        }.getType());
                        if(platPassEntities.size() == 0) {
                            PromptUtil.toast(getApplicationContext(),"没找到可发放的平台优惠券");
                            return;
                        }
                        redirectToSelect(PLATFORM);
                    } else {
                        PromptUtil.toast(getApplicationContext(),"没找到可发放的平台优惠券");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as getPlatPass for Alipay coupons, with its own list, endpoint, log tag and
     * messages.
     */
    protected void getAliPass() {
        if (aliPassEntities.size() > 0) {
            redirectToSelect(ALIPAY);
            return;
        }
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader(getLfKeyName(), getMemberKey());
        http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.alipassList), params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog = PromptUtil.showProgressDialog(GrantCouponActivity.this, "正在加载...");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                PromptUtil.toast(getApplicationContext(), "网络连接失败,请检查您的网络设置！");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    String decryptData = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                    Log.i("aliPass", decryptData);
                    JSONObject resultJson = new JSONObject(decryptData);
                    String status = resultJson.getString("status");
                    if ("1".equals(status)) {
                        JSONArray dataArray = resultJson.getJSONArray("data");
                        aliPassEntities = new Gson().fromJson(dataArray.toString(), new TypeToken<List<AliPassEntity>>() {
                        }.getType());
                        if (aliPassEntities.size() == 0) {
                            PromptUtil.toast(getApplicationContext(),"没找到可发放的支付宝优惠券");
                            return;
                        }
                        redirectToSelect(ALIPAY);
                    } else {
                        PromptUtil.toast(getApplicationContext(),"没找到可发放的支付宝优惠券");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as getPlatPass for WeChat coupons, with its own list, endpoint, log tag and
     * messages.
     */
    protected void getWechatPass() {
        if (wechatPassEntities.size() > 0) {
            redirectToSelect(WECHAT);
            return;
        }
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader(getLfKeyName(), getMemberKey());
        http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.wxpassList), params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog = PromptUtil.showProgressDialog(GrantCouponActivity.this, "正在加载...");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                PromptUtil.toast(getApplicationContext(), "网络连接失败,请检查您的网络设置！");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    String decryptData = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                    Log.i("wechatPass", decryptData);
                    JSONObject resultJson = new JSONObject(decryptData);
                    String status = resultJson.getString("status");
                    if ("1".equals(status)) {
                        JSONArray dataArray = resultJson.getJSONArray("data");
                        wechatPassEntities = new Gson().fromJson(dataArray.toString(), new TypeToken<List<WechatPassEntity>>() {
                        }.getType());
                        if (wechatPassEntities.size() == 0) {
                            PromptUtil.toast(getApplicationContext(),"没找到可发放的微信优惠券");
                            return;
                        }
                        redirectToSelect(WECHAT);
                    } else {
                        PromptUtil.toast(getApplicationContext(),"没找到可发放的微信优惠券");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the selector's inputs for one type: its title, the titles of the cached entities in
     * list order, and the last chosen index so the selector can mark it. Each type reads a
     * different title getter. The request code equals the type so onActivityResult can route the
     * chosen index. Any other type value leaves the title and the list empty.
     */
    private void redirectToSelect(int type) {
        intent = new Intent(getApplicationContext(), SelectCouponActivity.class);
        String topBarTitle = "";
        int selectedIndex = -1;
        selectionArrayList.clear();
        switch (type) {
            case PLATFORM:
                topBarTitle = "平台券发放";
                selectedIndex = platPassSelectedIndex;
                for (PlatPassEntity entity : platPassEntities) {
                    selectionArrayList.add(entity.getTitle());
                }
                break;
            case ALIPAY:
                topBarTitle = "支付宝券发放";
                selectedIndex = aliPassSelectedIndex;
                for (AliPassEntity entity : aliPassEntities) {
                    selectionArrayList.add(entity.getGrant_title());
                }
                break;
            case WECHAT:
                topBarTitle = "微信券发放";
                selectedIndex = wechatPassSelectedIndex;
                for (WechatPassEntity entity : wechatPassEntities) {
                    selectionArrayList.add(entity.getCard_title());
                }
                break;
        }
        intent.putExtra("topBarTitle", topBarTitle);
        intent.putStringArrayListExtra("selections", selectionArrayList);
        intent.putExtra("selectedIndex", selectedIndex);
        startActivityForResult(intent, type);
    }

    /**
     * 平台券发放
     */
    private void grantCoupon() {
        // Only the platform selection is sent. If OK was enabled by an Alipay or WeChat pick while
        // platPassSelectedIndex is still -1, this toast shows and nothing is posted.
        int index = platPassSelectedIndex;
        if (index < 0) {
            PromptUtil.toast(getApplicationContext(), "请先选择优惠券");
            return;
        }
        String passId = platPassEntities.get(index).getModelid();
        // For member id 12 and model id 7 the string reads "memberid=12&modelid=7"; it is passed
        // to getMemberParams to build the request.
        String params = "memberid="+memberDetailEntity.getId()+"&modelid="+passId;
        RequestParams requestParams = getMemberParams(params);
        http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.sendPlatPass), requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog = PromptUtil.showProgressDialog(GrantCouponActivity.this, "正在加载...");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                PromptUtil.toast(getApplicationContext(), "网络连接失败,请检查您的网络设置！");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    String decryptData = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
                    Log.i("GrantDetail", decryptData);
                    JSONObject resultJson = new JSONObject(decryptData);
                    String status = resultJson.getString("status");
                    // On success the platform selection and its label are cleared and OK is
                    // disabled, so the same coupon cannot be sent again until a new pick in
                    // onActivityResult re-enables the button.
                    if ("1".equals(status)) {
                        PromptUtil.toast(getApplicationContext(), "发放成功");
                        platPassSelectedIndex = -1;
                        btnOk.setEnabled(false);
                        tvPlatPass.setText("");
                    } else {
                        // Any other status shows the server's "info" text and keeps the selection,
                        // so the grant can be retried.
                        PromptUtil.toast(getApplicationContext(), resultJson.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure re-enables OK so the grant can be tried again.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    PromptUtil.toast(getApplicationContext(), "数据解释失败");
                    btnOk.setEnabled(true);
                }
            }
        });

    }

    /**
     * Handles results from redirectToSelect, whose request codes are the types. A non-OK result,
     * such as backing out, leaves the earlier choice untouched. An OK result with index -1, or
     * with no index extra, clears the label and stores -1 but leaves the button state as it was.
     * An index of 0 or more must lie within the cached list; it shows that entity's title and
     * enables OK. Example: the selector returns 2 for PLATFORM, so tvPlatPass shows
     * platPassEntities.get(2).getTitle() and platPassSelectedIndex becomes 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int selectedIndex;
        switch (requestCode) {
            case PLATFORM:
                if(resultCode != RESULT_OK) {
                    return;
                }
                selectedIndex = data.getIntExtra("selectedIndex", -1);
                if(selectedIndex >= 0) {
                    tvPlatPass.setText(platPassEntities.get(selectedIndex).getTitle());
                } else {
                    tvPlatPass.setText("");
                }
                platPassSelectedIndex = selectedIndex;
                if(selectedIndex >= 0) {
                    btnOk.setEnabled(true);
                }
                break;
            // Same steps for Alipay, using the grant title getter that redirectToSelect also uses,
            // so the label matches the entry picked.
            case ALIPAY:
                if(resultCode != RESULT_OK) {
                    return;
                }
                selectedIndex = data.getIntExtra("selectedIndex", -1);
                if(selectedIndex >= 0) {
                    tvAliPass.setText(aliPassEntities.get(selectedIndex).getGrant_title());
                } else {
                    tvAliPass.setText("");
                }
                aliPassSelectedIndex = selectedIndex;
                if(selectedIndex >= 0) {
                    btnOk.setEnabled(true);
                }
                break;
            // Same steps for WeChat, using the card title getter that redirectToSelect also uses.
            case WECHAT:
                if(resultCode != RESULT_OK) {
                    return;
                }
                selectedIndex = data.getIntExtra("selectedIndex", -1);
                if(selectedIndex >= 0) {
                    tvWechatPass.setText(wechatPassEntities.get(selectedIndex).getCard_title());
                } else {
                    tvWechatPass.setText("");
                }
                wechatPassSelectedIndex = selectedIndex;
                if(wechatPassSelectedIndex >= 0) {
                    btnOk.setEnabled(true);
                }
                break;
        }
    }
}
