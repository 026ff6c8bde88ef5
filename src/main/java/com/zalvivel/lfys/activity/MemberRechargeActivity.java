/*
 * Runs a member top-up screen where staff enter an amount, pick a bonus rule loaded from the
 * server, and pay fully in cash, fully by mobile, or split between the two. onCreate wires the
 * views, seeds a placeholder rule at index 0 and then fetches the server rules, which are appended
 * after it. A text watcher keeps the amount valid and enables the pay buttons. A cash-only payment
 * goes through a confirm dialog to recharge(). Any mobile part goes to ChoosePayWayActivity, and
 * the entity it returns reaches payCallBack through onActivityResult. Both paths fill the shared
 * receipt fields before print() reads them.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zalvivel.lfys.entity.resp.RechargePostEntity;
import com.zalvivel.lfys.entity.resp.RechargeRuleEntity;
import com.zalvivel.lfys.module.CommonPrintModule;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.ColorUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.Md5Util;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员充值
 */
public class MemberRechargeActivity extends MemberBaseActivity implements
		View.OnClickListener {
	/**
	 * Submits a mixed payment through submit(); the watcher enables it only when the cash part
	 * plus the mobile part equals the total.
	 */
	@ViewInject(R.id.btn_ok)
	private Button btnOk;
	@ViewInject(R.id.rl_recharge_rules)
	private RelativeLayout rlRechargeRules;
	@ViewInject(R.id.tv_recharge_rule)
	private TextView tvRechargeRule;
	@ViewInject(R.id.edit_total_price)
	private EditText editTotalPrice;
	@ViewInject(R.id.tv_tip)
	private TextView tvTip;

	/**
	 * Tapping this row opens InputMoneyActivity to edit the cash part of a mixed payment; the
	 * mobile row below does the same for the mobile part.
	 */
	@ViewInject(R.id.btn_by_cash)
	private RelativeLayout btnByCash;
	@ViewInject(R.id.btn_by_mobile)
	private RelativeLayout btnByMobile;

	@ViewInject(R.id.btn_cash)
	private Button btnCash;

	@ViewInject(R.id.btn_mobile_pay)
	private Button btnMobilePay;

	@ViewInject(R.id.btn_mixtrue)
	private Button btnMixtrue;

	/**
	 * tvCash and tvMobilePayment hold the two split amounts as bare numbers, because the watcher,
	 * onClick and submit all run them through Double.parseDouble.
	 */
	@ViewInject(R.id.tv_cash)
	private TextView tvCash;
	@ViewInject(R.id.tv_money)
	private TextView tvMoney;
	@ViewInject(R.id.tv_mobile_payment)
	private TextView tvMobilePayment;

	@ViewInject(R.id.tv_tip_signle_way)
	private TextView tvTipSingleWay;

	@ViewInject(R.id.tv_truename)
	private TextView tvTruename;

	@ViewInject(R.id.tv_card_num)
	private TextView tvCardNum;

	@ViewInject(R.id.tv_score)
	private TextView tvScore;

	/**
	 * llSingle and llMixtrue are the single-way and mixed panels, swapped by btn_mixtrue and
	 * tv_back with slide animations.
	 */
	@ViewInject(R.id.ll_single)
	private LinearLayout llSingle;
	@ViewInject(R.id.ll_mixtrue)
	private LinearLayout llMixtrue;

	@ViewInject(R.id.ll_operations)
	private LinearLayout llOperations;

	/**
	 * Request codes for startActivityForResult; the payment screen is started with request code
	 * 100 instead.
	 */
	private static final int GETRULE = 0;
	private static final int BYCASH = 1;
	private static final int BYMOBILE = 2;
	private static final int SCAN = 3;

	// 充值规则序号
	private int rechargeRuleSelectedIndex = -1;
	// 充值规则的列表，在所有地方都会使用
	private ArrayList<String> selectionArrayList = new ArrayList<String>();
	// 充值规则
	private List<RechargeRuleEntity> rules = new ArrayList<>();

	// 需要现金的变量
	private String needMoney = "";
	// 最大充值金额(提示)
	private static final int maxMoney = 100000;

	/**
	 * Card number taken from memberDetailEntity in initViews and printed on the receipt.
	 */
	private String vipCardNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_recharge);
		ViewUtils.inject(this);
		initViews();
		fillData();
		// 初始化规则
		getRules();
	}

	@Override
	public void initViews() {
		super.initViews();
		initTopNavigationBar();
		btnTopbarSearch.setVisibility(View.GONE);
		btnTopbarBill.setVisibility(View.GONE);
		rlRechargeRules.setOnClickListener(this);
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("会员储值");
		btnByCash.setOnClickListener(this);
		btnByMobile.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		editTotalPrice.addTextChangedListener(watcher);

		// Placeholder rule with id, require and freemoney all "0", so selecting it gives no bonus;
		// it always stays at index 0 of rules.
		RechargeRuleEntity r = new RechargeRuleEntity();
		r.setId("0");
		r.setTitle("(无)");
		r.setFreemoney("0");
		r.setRequire("0");
		rules.add(r);
		if (memberDetailEntity != null) {
			vipCardNum = memberDetailEntity.getCardnum();
		}

	}

	/**
	 * Each setText call below fires onTextChanged again with the corrected text, so the nested
	 * call checks the new value.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			CharSequence c = s;
			// An empty field clears both tips and disables every pay button.
			if (c.length() == 0) {
				tvTip.setText("");
				tvTipSingleWay.setText("");
				btnCash.setEnabled(false);
				btnMobilePay.setEnabled(false);
				btnMixtrue.setEnabled(false);
				btnOk.setEnabled(false);
				return;
			}
			// A lone "." becomes "0." and the cursor moves to position 2, after the dot.
			if (c.toString().equals(".")) {
				c = "0" + c;
				editTotalPrice.setText(c);
				editTotalPrice.setSelection(2);
			}
			// A leading zero without a dot is dropped, e.g. "05" becomes "5"; "0.5" is left as it
			// is.
			if (c.toString().startsWith("0") && c.length() >= 2) {
				if (!c.toString().contains(".")) {
					editTotalPrice.setText(c.toString().substring(1));
					editTotalPrice.setSelection(1);
				}
			}
			// Keeps at most two decimals: for "1.234" dotIndex is 1 and three digits follow, so
			// the text becomes "1.23" with the cursor at 4.
			if (c.toString().contains(".")) {
				int dotIndex = c.toString().indexOf(".");
				int afterLength = c.subSequence(dotIndex + 1, c.length()).length();
				if (afterLength > 2) {
					editTotalPrice.setText(c.subSequence(0, dotIndex + 3));
					editTotalPrice.setSelection(dotIndex + 3);
				}
			}
			// Above maxMoney the last typed character is removed, e.g. "100001" becomes "10000".
			if (Double.parseDouble(c.toString()) > maxMoney) {
				editTotalPrice.setText(c.subSequence(0, c.length() - 1));
				editTotalPrice.setSelection(c.length() - 1);
			}
			setTipText();
			double money = Double.parseDouble(tvCash.getText().toString());
			double bankcardMoney = Double.parseDouble(tvMobilePayment.getText()
					.toString());
			double total = Double.parseDouble(c.toString());

			// The single-way buttons need a positive total; a value of "0" or "0.00" keeps them
			// disabled.
			if (total > 0) {
				btnCash.setEnabled(true);
				btnMobilePay.setEnabled(true);
				btnMixtrue.setEnabled(true);
			} else {
				btnCash.setEnabled(false);
				btnMobilePay.setEnabled(false);
				btnMixtrue.setEnabled(false);
			}
			// OK is enabled only when the split adds up exactly, e.g. cash 30 plus mobile 70 for a
			// total of 100.
			if (money + bankcardMoney == total && total > 0
					&& money + bankcardMoney == total) {
				btnOk.setEnabled(true);
			} else {
				btnOk.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 赠送多少Tip
	 */
	protected void setTipText() {
		// Returns early on an empty or non-positive amount and leaves the old tip text in place.
		if (editTotalPrice.getText().toString().isEmpty()) {
			return;
		}
		double total = Double.parseDouble(editTotalPrice.getText().toString());
		if (total <= 0) {
			return;
		}
		int ind = rechargeRuleSelectedIndex;
		String freemoney = "0";
		if (ind >= 0) {
			// The bonus applies only when the total reaches the rule's require value: with require
			// 500 and freemoney 50, an amount of 600 shows 50 and 400 shows 0.
			if (total >= Double.parseDouble(rules.get(ind).getRequire())) {
				// 如果本次充值是可以用 所选择 的规则的
				freemoney = rules.get(ind).getFreemoney();
			}
		}
		// 获取提示文字颜色
		String nav_color = ColorUtil.changeColor(R.color.navigation_top,
				context);
		// 需要替换提示文字
		String totalTxt = df.format(total);
		// HTML with font tags so the amount and the bonus are shown in the navigation colour;
		// Html.fromHtml turns it into spans shared by both tip views.
		String text = "本次充值<font color='" + nav_color + "'>" + totalTxt
				+ "</font>元,赠送<font color='" + nav_color + "'>" + freemoney
				+ "</font>元";

		Spanned sp = Html.fromHtml(text);
		tvTip.setText(sp);
		// 更新分段支付的提示
		tvTipSingleWay.setText(sp);
	}

	@Override
	public void onClick(View v) {
		// The total defaults to 0 when the field is blank, and both split amounts are parsed on
		// every click, whichever view was tapped.
		double total = 0;
		String totalStr = editTotalPrice.getText().toString().trim();
		if (!TextUtils.isEmpty(totalStr)) {
			total = Double.parseDouble(editTotalPrice.getText().toString());
		}
		double cash = Double.parseDouble(tvCash.getText().toString());
		double mobile = Double.parseDouble(tvMobilePayment.getText().toString());
		switch (v.getId()) {

		case R.id.btn_by_cash:
			// 修改现金金额
			this.intent = new Intent(MemberRechargeActivity.this,
					InputMoneyActivity.class);
			this.intent.putExtra("title", "现金支付");
			this.intent.putExtra("money", tvCash.getText());
			// needMoney is the total minus the other part, floored at 0: for a total of 100 with
			// mobile 30 it is 70 formatted by df; with mobile 120 it is "0".
			if ((total - mobile) < 0) {
				needMoney = "0";
			} else {
				needMoney = df.format(total - mobile);
			}
			this.intent.putExtra("needMoney", needMoney);
			MemberRechargeActivity.this.startActivityForResult(this.intent,
					BYCASH);
			break;

		case R.id.btn_by_mobile:
			this.intent = new Intent(MemberRechargeActivity.this,
					InputMoneyActivity.class);
			this.intent.putExtra("title", "移动支付");
			// 当前移动支付金额
			this.intent.putExtra("money", tvMobilePayment.getText());
			// 理想的移动支付金额
			if ((total - cash) < 0) {
				needMoney = "0";
			} else {
				needMoney = df.format(total - cash);
			}
			this.intent.putExtra("needMoney", needMoney);
			MemberRechargeActivity.this.startActivityForResult(this.intent,
					BYMOBILE);
			break;
		// 使用现金全额支付
		case R.id.btn_cash:
			// A full-cash payment is sent only after staff confirm in the dialog; recharge() then
			// sends the whole total as cash.
			CustomAlertDialog dialog = new CustomAlertDialog(context, "是否已收取现金?");
			dialog.setOkTitle("是");
			dialog.setCancleTitle("否");
			dialog.setOnOkClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					recharge();

				}
			});
			dialog.show();

			break;
		// Both buttons go through submit, which uses the view id to choose between the full total
		// and the mobile part.
		case R.id.btn_mobile_pay:
		case R.id.btn_ok:
			submit(v);
			break;
		case R.id.rl_recharge_rules:
			// 转至规则选择页面
			redirectToSelect();
			break;
		// The mixed panel slides in from one width to the left (-1 relative to itself) to 0 over
		// 500 ms; the single panel is hidden only when the animation ends.
		case R.id.btn_mixtrue:
			llMixtrue.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					llSingle.setVisibility(View.GONE);
					llOperations.setVisibility(View.VISIBLE);

				}
			});
			llMixtrue.startAnimation(animation);

			break;
		// Reverses the slide: the operations bar hides as the animation starts and the mixed panel
		// is removed when it ends.
		case R.id.tv_back:
			llSingle.setVisibility(View.VISIBLE);
			TranslateAnimation animation2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			animation2.setDuration(500);
			animation2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					llOperations.setVisibility(View.GONE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					llMixtrue.setVisibility(View.GONE);

				}
			});
			llMixtrue.startAnimation(animation2);
			break;
		case R.id.btn_topbar_back:
			this.finish();
			break;
		// Opens the QR capture screen with request code SCAN.
		case R.id.btn_topbar_scan:
			intent = new Intent(this, CaptureActivity.class);
			this.startActivityForResult(intent, SCAN);
			break;
		default:
			break;
		}
	}

	/**
	 * Falls back to rule id "0" when nothing is selected. If any mobile amount is due, the request
	 * is handed to ChoosePayWayActivity and nothing is posted here; otherwise it goes straight to
	 * the cash recharge().
	 */
	private void submit(View v) {
		// 选择充值规则的id
		int ind = rechargeRuleSelectedIndex;
		String ruleid = "0";
		if (ind >= 0 && rules.size() > 0) {
			ruleid = rules.get(ind).getId();
		}

		String total = editTotalPrice.getText().toString();
		double mobileMoney = 0;
		if (v.getId() == R.id.btn_mobile_pay) {
			mobileMoney = Double.parseDouble(total);
		} else {
			mobileMoney = Double.parseDouble(tvMobilePayment.getText().toString());
		}
		if (mobileMoney > 0) {
			// 开启二维码支付
			Intent intent = new Intent(getApplicationContext(),
					ChoosePayWayActivity.class);
			RechargePostEntity payEntity = new RechargePostEntity();
			// Concatenating a double gives text such as "50.0", which payCallBack later parses
			// again.
			payEntity.setM_money(mobileMoney + "");
			payEntity.setMemberid(memberDetailEntity.getId());
			// Order id and pay type are left empty here; payCallBack reads them from the entity
			// that comes back as resultEntity.
			payEntity.setM_orderid("");
			payEntity.setM_paytype("");
			payEntity.setReverseid("");
			payEntity.setRuleid(ruleid);
			payEntity.setBycash(tvCash.getText().toString());
			payEntity.setTotalprice(total);
			intent.putExtra("rechargePostEntity", payEntity);
			intent.putExtra("money", mobileMoney + "");
			startActivityForResult(intent, 100);
			return;
		}
		recharge();

	}

	/**
	 * Result code 100 is checked first, whatever the request code, and that returned entity drives
	 * payCallBack. Any other result must be RESULT_OK to be handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 100) {
			payCallBack((RechargePostEntity) data
					.getSerializableExtra("resultEntity"));
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// 返回 充值规则
		case GETRULE:
			// The index refers to selectionArrayList, which redirectToSelect rebuilt from rules in
			// the same order, so it is valid for both lists.
			int selectedIndex = data.getIntExtra("selectedIndex", -1);
			if (selectedIndex >= 0) {
				tvRechargeRule.setText(selectionArrayList.get(selectedIndex));
				rechargeRuleSelectedIndex = selectedIndex;
				setTipText();
			} else {
				tvRechargeRule.setText("");
			}
			rechargeRuleSelectedIndex = selectedIndex;
			break;
		// 现金金额返回
		case BYCASH:
			// 返回的现金
			String cashMoney = data.getStringExtra("money");
			double money = Double.parseDouble(cashMoney);
			// 总额
			String totalStr = editTotalPrice.getText().toString();
			// 如果都没输入总额，就直接赋值给现金，不设置另一个 否则出现负数
			if (totalStr.isEmpty()) {
				this.tvCash.setText(data.getStringExtra("money"));
			} else {
				double total = Double.parseDouble(totalStr);
				// Cash at or above the total is capped to the total and mobile is set to 0.
				// Otherwise mobile gets the remainder: for a total of 100 and cash of 33.5, mobile
				// becomes "66.5".
				if (money >= total) {
					// 如果现金大于支付总额，将移动支付的默认值设为0
					this.tvCash.setText(totalStr);
					this.tvMobilePayment.setText("0");
				} else {
					this.tvCash.setText(cashMoney);
					// 否则是正常的
					NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
					// US locale without grouping keeps a dot decimal and no commas, so the text
					// parses again with Double.parseDouble; at most two decimals are kept.
					nf.setGroupingUsed(false);
					nf.setMaximumFractionDigits(2);
					this.tvMobilePayment.setText(nf.format(total - money));
				}
				// The two parts now add up to the total by construction, so OK is enabled
				// directly.
				btnOk.setEnabled(true);
			}

			break;
		// 移动支付金额返回
		case BYMOBILE:
			String bankMoneyStr = data.getStringExtra("money");
			double bankMoney = Double.parseDouble(bankMoneyStr);
			// 总额
			String totalMobileStr = editTotalPrice.getText().toString();
			if (totalMobileStr.isEmpty()) {
				tvMobilePayment.setText(data.getStringExtra("money"));
			} else {
				double total = Double.parseDouble(totalMobileStr);
				// Mirrors the cash case with the two roles swapped: mobile is capped at the total
				// and cash gets the remainder.
				if (bankMoney >= total) {
					// 如果移动支付大于支付总额，将现金的默认值设为0
					tvMobilePayment.setText(totalMobileStr);
					tvCash.setText("0");
				} else {
					tvMobilePayment.setText(bankMoneyStr);
					// 否则是正常的
					NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
					nf.setGroupingUsed(false);
					nf.setMaximumFractionDigits(2);
					tvCash.setText(nf.format(total - bankMoney));
				}
				btnOk.setEnabled(true);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 充值规则API
	 */
	protected void getRules() {

		// Without a member no request is sent, and rules keeps only the placeholder.
		if (memberDetailEntity == null) {
			return;
		}
		RequestParams params = getMemberParams("memberid="
				+ memberDetailEntity.getId());
		http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.getRuleList),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(getApplicationContext(), "获取充值规则失败,请检查您的网络设置！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resultStr;
						try {
							// The response body is decrypted with the member key before JSON
							// parsing; status "1" marks success.
							resultStr = DesUtil.decrypt(responseInfo.result,
									getMemberDesKey());
							Log.i("platPass", resultStr);
							JSONObject obj = new JSONObject(resultStr);
							if ("1".equals(obj.getString("status"))) {
								JSONArray jsonArray = obj.getJSONArray("data");
								// 将ja转成集合，进行适配
								Gson gson = new Gson();
								// 结果列表
								List<RechargeRuleEntity> dataList = gson
										.fromJson(jsonArray.toString(),
												new TypeToken<List<RechargeRuleEntity>>() {
												}.getType());
								// An empty list only shows a toast, and the code still goes on to
								// select index 0.
								if (dataList.size() == 0) {
									PromptUtil.toast(getApplicationContext(),
											"没找到充值规则");
								}
								rules.addAll(dataList);
								// Selects index 0, the placeholder rule, not the first server
								// rule.
								tvRechargeRule.setText(rules.get(0).getTitle());
								rechargeRuleSelectedIndex = 0;
							} else {
								PromptUtil.toast(getApplicationContext(),
										"没找到充值规则");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 转至规则选择页面
	 */
	private void redirectToSelect() {
		// Titles are rebuilt from rules on every call so that the returned index matches rules;
		// the current index is passed along so the selection screen can mark it.
		if (rules.size() == 0) {
			PromptUtil.toast(getApplicationContext(), "读取充值规则失败，请重试");
			return;
		}
		intent = new Intent(
				MemberRechargeActivity.this.getApplicationContext(),
				SingleSelectionActivity.class);
		this.intent.putExtra("topBarTitle", "充值规则");
		selectionArrayList.clear();
		for (RechargeRuleEntity r : rules) {
			selectionArrayList.add(r.getTitle());
		}
		this.intent.putStringArrayListExtra("selections", selectionArrayList);
		this.intent.putExtra("selectedIndex", rechargeRuleSelectedIndex);
		this.startActivityForResult(this.intent, GETRULE);
	}

	/**
	 * Receipt fields written by recharge() or payCallBack() and read by print(); tradeType and
	 * printTitle are fixed.
	 */
	private String payWay = "";
	private String total = "";
	private String tradeNo = "";
	private String tradeType = "充值";
	private String printTitle = "会员充值";
	private String accountMoney = "";
	private String accountFreeMoney = "";

	/**
	 * 充值
	 */
	private void recharge() {
		// The reverse id doubles as the receipt's trade number. The request sends the total as
		// both totalprice and bycash, meaning the whole amount is paid in cash.
		String reverseid = getReverseId();
		// 选择充值规则的id
		int ind = rechargeRuleSelectedIndex;
		String ruleid = "0";
		if (ind >= 0 && rules.size() > 0) {
			ruleid = rules.get(ind).getId();
		}
		String totalprice = editTotalPrice.getText().toString();

		total = totalprice;
		tradeNo = reverseid;
		payWay = "现金";

		RequestParams params = getMemberParams("memberid=" + memberDetailEntity.getId() + "&staffid="+getMid()
				+ "&ruleid=" + ruleid + "&totalprice=" + totalprice
				+ "&reverseid=" + reverseid + "&bycash=" + totalprice
				+ "&staffid=" + getMid());

		http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.recharge),
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// OK is disabled while the request runs; onFailure and a non-success
						// status enable it again.
						btnOk.setEnabled(false);
						loadingDialog = PromptUtil.showProgressDialog(
								MemberRechargeActivity.this, "正在提交...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil
								.toast(getApplicationContext(), "网络连接失败,请检查您的网络设置！");
						btnOk.setEnabled(true);
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						String resultStr;
						try {

							resultStr = DesUtil.decrypt(responseInfo.result,
									getMemberDesKey());
							Log.i("GrantDetail", resultStr);
							JSONObject obj = new JSONObject(resultStr);

							// On success the base and bonus balances are read from data.money and
							// data.freemoney, and the receipt prints straight away.
							if ("1".equals(obj.getString("status"))) {
								// 储值成功 弹再继续弹框
								PromptUtil.showAlertDialog(context, "储值成功",
										true);
								accountMoney = obj.getJSONObject("data")
										.getString("money");

								accountFreeMoney = obj.getJSONObject("data")
										.getString("freemoney");
								// 现金储值下打印
								print();

							} else {
								PromptUtil.showAlertDialog(context,
										obj.getString("info"), false);
								btnOk.setEnabled(true);
							}
						} catch (JSONException e) {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							PromptUtil.toast(getApplicationContext(), "数据解释失败");
							btnOk.setEnabled(true);
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 返回订单号
	 */
	private String getReverseId() {
		// MD5 of the device id plus the current Unix time in seconds, so the value changes at most
		// once per second on a device.
		String deviceid = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
		String time = System.currentTimeMillis() / 1000L + "";
		return Md5Util.md5_16(deviceid + time);
	}

	/**
	 * 移动支付完成后提交充值
	 */
	private void payCallBack(RechargePostEntity payEntity) {
		try {

			String requestId = getReverseId();
			String totalprice = payEntity.getTotalprice();
			String ruleid = payEntity.getRuleid();
			String memberid = payEntity.getMemberid();
			String m_paytype = payEntity.getM_paytype();
			String m_orderid = payEntity.getM_orderid();
			String m_money = payEntity.getM_money();

			tradeNo = requestId;

			float bycash = Float.parseFloat(totalprice) - Float.parseFloat(m_money);
			payWay = "";
			total = "";
			// 现金不为0 就+=
			if (bycash > 0) {
				payWay += "现金+";
				total += bycash + "+";
			}
			// 移动支付不为0 就+=
			if (Double.parseDouble(m_money) > 0) {
				String payWayStr = "";
				// Maps the three known pay-type codes to display labels; any other code gives an
				// empty label.
				if (payEntity.getM_paytype().equals("alipay")) {
					payWayStr += "支付宝";
				} else if (payEntity.getM_paytype().equals("wxpay")) {
					payWayStr += "微信";
				} else if (payEntity.getM_paytype().equals("bdpay")) {
					payWayStr += "百度钱包";
				}
				payWay += payWayStr + "+";
				total += m_money + "+";
			}
			// 删除加号
			if (payWay.length() > 1) {
				payWay = payWay.substring(0, payWay.length() - 1);
			}
			// 删除加号
			if (total.length() > 1) {
				total = total.substring(0, total.length() - 1);
			}

			// Plain query string that is encrypted with the member key and then set both as the
			// "data" body parameter and as the raw UTF-8 body entity.
			String postData = "memberid=" + memberid + "&ruleid=" + ruleid
					+ "&totalprice=" + totalprice + "&reverseid=" + requestId
					+ "&m_paytype=" + m_paytype + "&m_money=" + m_money
					+ "&m_orderid=" + m_orderid + "&bycash=" + payEntity.getBycash() + "&staffid=" + getMid();
			Log.i("postdatarecharge:", postData);

			RequestParams rp;

			rp = new RequestParams("UTF-8");

			// Header name and value both come from the base activity.
			rp.addHeader(getLfKeyName(), getMemberKey());
			postData = DesUtil.encrypt(postData, getMemberDesKey());
			rp.addBodyParameter("data", postData);

			rp.setBodyEntity(new StringEntity(postData, "UTF-8"));

			http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.recharge),
					rp, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							loadingDialog = PromptUtil.showProgressDialog(
									context, "正在提交...");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							PromptUtil
									.toast(getApplicationContext(), "网络连接失败,请检查您的网络设置！");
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
							String resultStr;
							try {
								resultStr = DesUtil.decrypt(
										responseInfo.result,
										getMemberDesKey());
								Log.i("rechargeResult", resultStr);
								JSONObject obj = new JSONObject(resultStr);

								if ("1".equals(obj.getString("status"))) {
									// 储值成功 弹再继续弹框
									PromptUtil.showAlertDialog(context,
											"储值成功", true);
									accountMoney = obj.getJSONObject("data")
											.getString("money");

									accountFreeMoney = obj.getJSONObject("data")
											.getString("freemoney");
									// 延迟两秒 就行 打印
									Handler handler = new Handler();
									// The receipt prints 2000 ms after the success dialog, through
									// a Handler created on this callback's thread.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											print();
										}
									}, 2000);

								} else {
									PromptUtil.showAlertDialog(context,
											obj.getString("info"), false);
									btnOk.setEnabled(true);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the receipt from the saved shop names, the card number and the fields set by the last
	 * recharge path, then sends it to the Bluetooth printer under printTitle.
	 */
	private void print() {
		String content = " 商    户：" + sputil.getString("NICKNAME", "") + "\n"
				+ " 门    店：" + sputil.getString("SHOPNAME", "") + "\n"
				+ " 会员卡号：" + vipCardNum + "\n" + " 交易类型：" + tradeType + "\n"
				+ " 交易时间：" + DateUtil.currentDatetime() + "\n" + " 交易结果：成功"
				+ "\n" + " 交易金额：" + total + "\n" + " 支付方式：" + payWay + "\n"
				+ " 流 水 号：" + tradeNo + "\n" + " 基本账户：" + accountMoney + "\n"
				+ " 赠送账户：" + accountFreeMoney
				+ "\n------------------------------\n" + "  顾客签名：";
		CommonPrintModule m = new CommonPrintModule();
		m.title = printTitle;
		m.content = content;
		BluetoothPrintUtil.print(m);
	}
}
