/*
 * Base for member screens: it binds the shared member views, holds the MemberDetailEntity passed
 * in the "entity" extra and can refresh that entity from the server. Subclasses set a layout
 * containing these view ids and call initViews. They then call fillData to show the entity, or
 * getMemberDetail to reload it, which calls fillData on success. scan launches the zxing
 * CaptureActivity with a request code chosen by the caller. Touches that no view consumes hide the
 * soft keyboard.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.MemberDetailEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberBaseActivity extends NavigationActivity {
    protected TextView tvTruename, tvMoney, tvCardNum, tvScore, tvFreeMoney;

    protected Button btnOk;

    protected Dialog loadingDialog = null;

    /**
     * Formats amounts with at most two decimals and a '.' separator whatever the device locale,
     * e.g. 1234.5 → "1234.5" and 3.0 → "3".
     */
    protected DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

    protected MemberDetailEntity memberDetailEntity;

    private InputMethodManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here so onTouchEvent can reuse it on every touch.
        manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
    }

    @Override
    public void initViews() {
        // Must run after the subclass's setContentView, since every findViewById below depends on
        // that layout.
        super.initViews();

        super.initTopNavigationBar();
        tvTruename = ((TextView) findViewById(R.id.tv_truename));
        tvMoney = ((TextView) findViewById(R.id.tv_money));
        tvCardNum = ((TextView) findViewById(R.id.tv_card_num));
        tvScore = ((TextView) findViewById(R.id.tv_score));
        btnOk = ((Button) findViewById(R.id.btn_ok));
        tvFreeMoney = ((TextView) super.findViewById(R.id.tv_free_money));

        // Keeps thousands separators out of the output, e.g. "12345" rather than "12,345".
        df.setGroupingUsed(false);

        // Null if the caller passed no entity; fillData then does nothing.
        memberDetailEntity=((MemberDetailEntity) getIntent().getSerializableExtra("entity"));
    }

    protected void fillData() {
        // With a null entity, the views keep whatever the layout shows.
        if (this.memberDetailEntity == null)
            return;
        this.tvTruename.setText(this.memberDetailEntity.getTruename());
        this.tvCardNum.setText(this.memberDetailEntity.getCardnum());
        this.tvMoney.setText(this.memberDetailEntity.getMoney());
        this.tvScore.setText(this.memberDetailEntity.getAvail_score());
        this.tvFreeMoney.setText(this.memberDetailEntity.getFreemoney());
    }

    /**
     * The result comes back to the subclass's onActivityResult under requestCode.
     */
    protected void scan(Context context, int requestCode) {
        this.intent = new Intent(context, CaptureActivity.class);
        startActivityForResult(this.intent, requestCode);
    }

    /**
     * Needs memberDetailEntity to be set, since the request body is built from its card number.
     */
    protected void getMemberDetail() {
        try {
            RequestParams params = new RequestParams("UTF-8");

            params.addHeader(getLfKeyName(), this.getMemberKey());

            // The body is "cardnum=<number>", encrypted by DesUtil with getMemberDesKey() and sent
            // as UTF-8. The reply is decrypted with the same key.
            @SuppressWarnings("deprecation")
            StringEntity entity = new StringEntity(DesUtil.encrypt("cardnum="
                    + memberDetailEntity.getCardnum(), this.getMemberDesKey()),
                    "UTF-8");

            params.setBodyEntity(entity);
            http.send(HttpRequest.HttpMethod.POST,
                    this.getApiURLById(R.string.getUserInfo), params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Shown when the request starts and dismissed in the failure and
                            // success callbacks below.
                            loadingDialog = PromptUtil.showProgressDialog(MemberBaseActivity.this, "正在提交...");
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            PromptUtil.toast(getApplicationContext(),
                                    "网络连接失败,请检查您的网络设置！");
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            try {
                                String decryptResult = DesUtil.decrypt(responseInfo.result,
                                        MemberBaseActivity.this.getMemberDesKey());
                                JSONObject jsonObj = new JSONObject(decryptResult);
                                // Only status "1" replaces the entity and refreshes the views; any
                                // other status leaves both unchanged and shows no message.
                                if ("1".equals(jsonObj.getString("status"))) {
                                    memberDetailEntity = new Gson().fromJson(jsonObj
                                            .getString("data"),
                                            MemberDetailEntity.class);
                                    fillData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (loadingDialog != null
                                        && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // Raised by the StringEntity constructor, before the request is sent, so none of the
            // callbacks run.
            e.printStackTrace();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space hides the keyboard. The focus and token checks skip the call when nothing holds
        // focus.
        if ((event.getAction() == MotionEvent.ACTION_DOWN)
                && (getCurrentFocus() != null)
                && (getCurrentFocus().getWindowToken() != null)) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }
}
