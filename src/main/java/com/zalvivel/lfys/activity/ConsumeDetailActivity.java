/*
 * Shows the details of one consumption record passed in through the intent under "INTENT_ENTITY",
 * and lets the user revoke it when it is an offline consumption. initViews sets the title and
 * calls fillData, which copies the record into the text views and decides whether the revoke
 * button is shown and enabled. A tap on that button opens a confirmation dialog, and its OK button
 * calls cancel(). cancel() posts the record id to the revokeExpense API, DES-decrypts the reply
 * and parses it as JSON. On success it broadcasts a ConsumeRevokeEvent and closes the page.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.ConsumeRecordEntity;
import com.zalvivel.lfys.event.ConsumeRevokeEvent;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录详情页
 */
public class ConsumeDetailActivity extends NavigationActivity {

    /**
     * The headline amount; fillData puts the actual expense here, the same value as
     * tvActualexpense.
     */
    @ViewInject(R.id.tv_money) private TextView tvMoney;
    @ViewInject(R.id.tv_time) private TextView tvTime;

    @ViewInject(R.id.tv_cardnum) private TextView tvCardnum;
    @ViewInject(R.id.tv_expense) private TextView tvExpense;
    @ViewInject(R.id.tv_actualexpense) private TextView tvActualexpense;
    @ViewInject(R.id.tv_payby) private TextView tvPayby;
    @ViewInject(R.id.tv_costmoney) private TextView tvCostmoney;
    @ViewInject(R.id.tv_costfreemoney) private TextView tvCostfreemoney;
    @ViewInject(R.id.tv_type) private TextView tvType;
    @ViewInject(R.id.tv_leftmoney) private TextView tvLeftmoney;
    @ViewInject(R.id.tv_leftfreemoney) private TextView tvLeftfreemoney;
    @ViewInject(R.id.tv_score) private TextView tvScore;
    @ViewInject(R.id.tv_info) private TextView tvInfo;

    /**
     * Only fillData makes this button visible, and only for offline records; for every other type
     * its visibility is left as the layout sets it.
     */
    @ViewInject(R.id.btn_cancle) private Button btnCancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_detail);

        // This must run after setContentView and before initViews, because fillData writes to the
        // injected views; without it every view field would be null.
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        // tvTopbarTitle is a field of the parent class, prepared by initTopNavigationBar on the
        // line above.
        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("消费详情");

        fillData();
    }

    @Override
    public void onClick(View v) {
        // The click goes to the parent class first; only the revoke button is handled here.
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.btn_cancle:
                // The dialog is final so the OK listener below can dismiss it.
                final CustomAlertDialog dialog = new CustomAlertDialog(this.context, "确定撤销该消费吗？");
                dialog.setOnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation closes before cancel() starts the request, which opens
                        // its own loading dialog.
                        dialog.dismiss();
                        cancel();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void cancel(){

        // The record is read from the intent again instead of being kept in a field; it is final
        // so the callback can use entity.id. If it is null, no request is sent and no message is
        // shown.
        final ConsumeRecordEntity entity = (ConsumeRecordEntity)getIntent()
                .getSerializableExtra("INTENT_ENTITY");

        if(entity != null){
            //参数准备
            String memberParams = "id="+entity.id;
            RequestParams params = context.getMemberParams(memberParams);
            String url = context.getApiURLById(R.string.revokeExpense);

            context.http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog is stored on context so that both onFailure and onSuccess can
                    // dismiss it.
                    context.loadingDialog = PromptUtil.showProgressDialog(context, "正在加载...");
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
                    context.loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    String response = info.result;
                    // The loading dialog is dismissed before parsing, so it closes whether or not
                    // the reply can be read.
                    context.loadingDialog.dismiss();

                    try {
                        //先做解密处理
                        String desKey = context.getMemberDesKey();
                        // The reply body is DES-encrypted with the member key and must be
                        // decrypted before it can be parsed as JSON.
                        response = DesUtil.decrypt(response, desKey);

                        JSONObject resp = new JSONObject(response);
                        String status = resp.getString("status");
                        // Only the string "1" counts as success. If "status" is missing, getString
                        // throws, and the catch below shows "撤销失败".
                        if("1".equals(status)){
                            PromptUtil.toast(context, "撤销成功");
                            // The event carries the revoked record's id, so any subscriber can
                            // update the matching record.
                            EventBus.getDefault().post(new ConsumeRevokeEvent(entity.id));
                            //finish
                            finish();
                        }
                        else{
                            // The server's "info" text is shown as the reason. If that key is
                            // missing, getString throws and the generic failure toast appears
                            // instead.
                            PromptUtil.toast(context, resp.getString("info"));
                        }

                    } catch (JSONException e) {
                        // This catches only JSON errors, from a malformed reply or from a missing
                        // "status" or "info".
                        PromptUtil.toast(context, "撤销失败");
                    }
                }
            });
        }
    }

    private void fillData(){

        // If the extra is missing, no field is filled and every view keeps its layout text.
        ConsumeRecordEntity entity = (ConsumeRecordEntity)getIntent()
                .getSerializableExtra("INTENT_ENTITY");

        if(entity != null){
            // The card line reads name, then card number, in full-width brackets; for example,
            // truename "A" and cardnum "1001" give "A（1001)".
            tvCardnum.setText(entity.truename+"（"+entity.cardnum+")");
            tvMoney.setText(entity.actualexpense);
            // The record's time is a timestamp; DateUtil turns it into display text.
            tvTime.setText(DateUtil.timestampToString(entity.time));
            tvExpense.setText(entity.expense);
            tvActualexpense.setText(entity.actualexpense);
            // The payment method and the consumption type are stored as codes, and EnumUtil maps
            // each code to its display name.
            tvPayby.setText(EnumUtil.PayBy.getName(entity.payby));
            tvCostmoney.setText(entity.costmoney);
            tvCostfreemoney.setText(entity.costfreemoney);
            tvLeftmoney.setText(entity.leftmoney);
            tvLeftfreemoney.setText(entity.leftfreemoney);
            tvScore.setText(entity.score);
            tvType.setText(EnumUtil.Type.getName(entity.type));

            //只有线下消费才有撤消功能
            if(EnumUtil.Type.OFFLINE.getId().equals(entity.type)){
                // The check compares from the constant's side, so a null entity.type just fails it
                // and the button stays as the layout sets it.
                btnCancle.setVisibility(View.VISIBLE);

                //是否已撤销
                if(!entity.isRevoke()){
                    // A record that has not been revoked gets a usable button.
                    btnCancle.setEnabled(true);
                }
                else{
                    // A revoked record keeps the button on screen but disabled, and its label
                    // changes to "已撤销".
                    btnCancle.setEnabled(false);
                    btnCancle.setText("已撤销");
                }
            }

            // The record's remark goes into the info field.
            tvInfo.setText(entity.mark);
        }
    }
}
