/*
 * Shows one stored-value recharge record, received as the Serializable extra INTENT_ENTITY, and
 * lets the operator revoke it. The confirm dialog's OK calls cancel, which posts the record id to
 * revokeRecharge with member parameters. It then decrypts the reply with the member DES key. On
 * status "1" it posts a RechargeRevokeEvent carrying that id on the default EventBus and closes
 * the screen. The revoke button is enabled only for records not yet revoked.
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
import com.zalvivel.lfys.entity.resp.RechareRecordEntity;
import com.zalvivel.lfys.event.RechargeRevokeEvent;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 储值详情
 */
public class RechargeDetailActivity extends NavigationActivity {

	/**
	 * These fields are filled by ViewUtils.inject from the annotated ids, so they stay null until
	 * onCreate has run the injection.
	 */
	@ViewInject(R.id.tv_cardnum)
	private TextView tvCardnum;
	@ViewInject(R.id.tv_money)
	private TextView tvMoney;
	@ViewInject(R.id.tv_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_cash)
	private TextView tvCash;
	@ViewInject(R.id.tv_realmoneyin)
	private TextView tvRealmoneyin;
	@ViewInject(R.id.tv_freemoneyin)
	private TextView tvFreemoneyin;
	@ViewInject(R.id.tv_orderid)
	private TextView tvOrderid;
	@ViewInject(R.id.tv_leftmoney)
	private TextView tvLeftmoney;
	@ViewInject(R.id.tv_leftfreemoney)
	private TextView tvLeftfreemoney;
	@ViewInject(R.id.tv_info)
	private TextView tvInfo;
	@ViewInject(R.id.tv_mobile)
	private TextView tvMobile;
	@ViewInject(R.id.tv_score)
	private TextView tvScore;
	@ViewInject(R.id.tv_rule)
	private TextView tvRule;
	@ViewInject(R.id.btn_cancle)
	private Button btnCancle;

	/**
	 * setContentView has to run before ViewUtils.inject, because injection looks the annotated ids
	 * up in the content view. initViews then uses the injected fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_detail);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("储值详情");

		// 获取充值记录并填充
		fillData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// 撤销
		case R.id.btn_cancle:
			// Revocation starts only after the user confirms. The dialog is dismissed before
			// cancel sends the request.
			final CustomAlertDialog dialog = new CustomAlertDialog(context,
					"确定撤销该充值吗？");
			dialog.setOnOkClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					cancel();
				}
			});
			dialog.show();
			break;

		default:
			break;
		}
	}

	private void cancel() {
		// The record is read again from the intent. Without it, no request is sent and nothing is
		// shown.
		final RechareRecordEntity entity = (RechareRecordEntity) this.getIntent().getSerializableExtra(
				"INTENT_ENTITY");
		if (entity != null) {
			String reqParams = "id=" + entity.id;
			RequestParams params = context.getMemberParams(reqParams);
			String url = context.getApiURLById(R.string.revokeRecharge);

			context.http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							// The progress dialog is kept on context.loadingDialog so that both
							// onFailure and onSuccess can dismiss it.
							context.loadingDialog = PromptUtil.showProgressDialog(
									context, "正在加载...");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							PromptUtil.toast(context,
									"网络连接失败,请检查您的网络设置！");
							context.loadingDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							context.loadingDialog.dismiss();
							try {
								String respJsonStr = DesUtil
										.decrypt(responseInfo.result, context
												.getMemberDesKey());
								JSONObject respObj = new JSONObject(respJsonStr);
								// Only status "1" counts as success. Any other status shows the
								// server's info text and keeps the screen open.
								if ("1".equals(respObj.getString("status"))) {
									PromptUtil.toast(context, "撤销成功");
									// 通知该充值记录已撤销
									EventBus.getDefault().post(
											new RechargeRevokeEvent(entity.id));
									// The screen closes on success, so the button state here is
									// not updated to the revoked look.
									finish();
								} else {
									PromptUtil.toast(context,
											respObj.getString("info"));
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON, or that lacks status or info, is
								// reported as a revoke failure.
								PromptUtil.toast(context, "撤销失败");
							}
						}
					});
		}
	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		RechareRecordEntity e = (RechareRecordEntity) this.getIntent().getSerializableExtra(
				"INTENT_ENTITY");
		if (e != null) {
			// The amount field and the real-money field both show realmoneyin, and tvScore shows
			// freescorein. The time is formatted by DateUtil from the raw timestamp. tvCash and
			// tvMobile are not filled here.
			tvCardnum.setText(e.truename + "（" + e.cardnum + ")");
			tvMoney.setText(e.realmoneyin);
			tvTime.setText(DateUtil.timestampToString(e.time));
			tvRealmoneyin.setText(e.realmoneyin);
			tvFreemoneyin.setText(e.freemoneyin);
			tvOrderid.setText(e.orderid);
			tvLeftmoney.setText(e.leftmoney);
			tvLeftfreemoney.setText(e.leftfreemoney);
			tvScore.setText(e.freescorein);
			tvRule.setText(e.title);
			tvInfo.setText(e.info);

			// A revoked record keeps the button disabled and relabelled 已撤销 (revoked), so it
			// cannot be revoked again from this screen.
			if (!e.isRevoke()) {
				btnCancle.setEnabled(true);
			} else {
				btnCancle.setEnabled(false);
				btnCancle.setText("已撤销");
			}
		}
	}

}
