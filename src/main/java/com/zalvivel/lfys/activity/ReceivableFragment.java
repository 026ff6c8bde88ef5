/*
 * Runs the cashier keypad screen. The digit keys build an amount string in tvMoney, which shows
 * the receivable_input_money placeholder when it is empty, and OK turns that amount into a
 * ChoosePayWayActivity launch. Every key first needs a stored APP_KEY and a passing checkLogin on
 * the host BaseActivity. When the sp_open_voucher preference is on, OK first offers a list of
 * single-item vouchers. The list is fetched through the host's netUtil and cached in vouchers, and
 * the chosen voucher goes to the payment screen as a goods_detail extra. onResume resets the
 * amount once PayResultActivity's static flag is set.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.common.HttpCallBack;
import com.zalvivel.lfys.entity.GoodsDetailEntity;
import com.zalvivel.lfys.entity.VoucherEntity;
import com.zalvivel.lfys.util.DecimalUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.ActionSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ReceivableFragment extends Fragment implements View.OnClickListener {
	private TextView tvMoneyLabel, tvMoney, tvUserName, tvShopName, tvMsg;
	private RelativeLayout rlOne, rlTwo, rlThree, rlFour, rlFive, rlSix,
			rlSeven, rlAight, rlNine, rlPoint, rlZero, rlTwoZero, rlDelete,
			rlOk;
	/**
	 * Host activity, cast in onCreateView. Its preferences (sputil), network helper, gson and key
	 * and URL helpers are used by every handler below.
	 */
	private BaseActivity context;
	private Intent intent;

	/**
	 * Vouchers from the last successful fetch, and null until then. OK reuses a non-empty list and
	 * refetches when the list is null or empty, so an empty server list is asked for again on each
	 * OK press.
	 */
	private List<VoucherEntity> vouchers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = (BaseActivity) getActivity();
		View v = inflater.inflate(R.layout.fragment_receivable, container,
				false);
		initViews(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The operator name is shown, and tvMsg hidden, only once an APP_KEY has been stored.
		if (!TextUtils.isEmpty(context.sputil.getString("APP_KEY", ""))) {
			tvUserName.setText("操作员:"
					+ context.sputil.getString("SP_USERNAME", ""));
			tvMsg.setVisibility(View.GONE);
		}

		// When PayResultActivity's static flag is set, the amount goes back to the placeholder.
		// The flag is cleared here, so the reset happens once per time the flag is raised.
		if (PayResultActivity.currentPayStatus) {
			tvMoney.setText(getResources().getString(
					R.string.receivable_input_money));
			tvMoneyLabel.setVisibility(View.GONE);
			PayResultActivity.currentPayStatus = false;
		}
	}

	private void initViews(View view) {
		tvMoneyLabel = (TextView) view.findViewById(R.id.tv_money_label);
		tvMoney = (TextView) view.findViewById(R.id.tv_money);
		tvUserName = (TextView) view.findViewById(R.id.tv_username);
		tvMsg = (TextView) view.findViewById(R.id.tv_msg);

		rlOne = (RelativeLayout) view.findViewById(R.id.rl_one);
		rlTwo = (RelativeLayout) view.findViewById(R.id.rl_two);
		rlThree = (RelativeLayout) view.findViewById(R.id.rl_three);
		rlFour = (RelativeLayout) view.findViewById(R.id.rl_four);
		rlFive = (RelativeLayout) view.findViewById(R.id.rl_five);
		rlSix = (RelativeLayout) view.findViewById(R.id.rl_six);
		rlSeven = (RelativeLayout) view.findViewById(R.id.rl_seven);
		rlAight = (RelativeLayout) view.findViewById(R.id.rl_aight);
		rlNine = (RelativeLayout) view.findViewById(R.id.rl_nine);
		rlPoint = (RelativeLayout) view.findViewById(R.id.rl_point);
		rlZero = (RelativeLayout) view.findViewById(R.id.rl_zero);
		rlTwoZero = (RelativeLayout) view.findViewById(R.id.rl_two_zero);
		rlDelete = (RelativeLayout) view.findViewById(R.id.rl_delete);
		rlOk = (RelativeLayout) view.findViewById(R.id.rl_ok);
		tvShopName = (TextView) view.findViewById(R.id.tv_shop_name);

		rlOne.setOnClickListener(this);
		rlTwo.setOnClickListener(this);
		rlThree.setOnClickListener(this);
		rlFour.setOnClickListener(this);
		rlFive.setOnClickListener(this);
		rlSix.setOnClickListener(this);
		rlSeven.setOnClickListener(this);
		rlAight.setOnClickListener(this);
		rlNine.setOnClickListener(this);
		rlPoint.setOnClickListener(this);
		rlZero.setOnClickListener(this);
		rlTwoZero.setOnClickListener(this);
		rlDelete.setOnClickListener(this);
		rlOk.setOnClickListener(this);

		// Long-pressing delete wipes the whole amount and restores the placeholder. Returning
		// false leaves the long press unconsumed, so on release the ordinary click runs too. With
		// the placeholder showing, the delete branch just puts it back.
		rlDelete.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				tvMoney.setText("");
				if (TextUtils.isEmpty(tvMoney.getText().toString())) {
					tvMoney.setText(getResources().getString(
							R.string.receivable_input_money));
					tvMoneyLabel.setVisibility(View.GONE);
				}
				return false;
			}
		});

		// The shop line is built only here, from the stored SHOPNAME and DEVICENAME. It is not
		// refreshed in onResume, so changes show only when the view is recreated.
		tvShopName.setText(context.sputil.getString("SHOPNAME", "") + "-"
				+ context.sputil.getString("DEVICENAME", ""));
	}

	@Override
	public void onClick(View v) {
		// Without an APP_KEY, a key press only starts setAppKey. After that, checkLogin blocks
		// input whenever it returns false.
		if (TextUtils.isEmpty(context.sputil.getString("APP_KEY", ""))) {
			context.setAppKey();
			return;
		}
		//检查当前工作的设备是否已经下班
		if(!context.checkLogin()){
			return;
		}
		switch (v.getId()) {
		// The placeholder counts as empty. It is cleared first so the trailing-character removal
		// never trims the placeholder text. An emptied amount then gets the placeholder back and
		// the label is hidden. Example: "12" becomes "1", then "", and finally the placeholder.
		case R.id.rl_delete:
			// 当前金额是默认金额删除后要变成空
			if (getResources().getString(R.string.receivable_input_money)
					.equals(tvMoney.getText().toString()))
				tvMoney.setText("");
			if (tvMoney.getText().toString().length() > 0)
				tvMoney.setText(tvMoney.getText()
						.toString()
						.substring(0, tvMoney.getText().toString().length() - 1));

			if (TextUtils.isEmpty(tvMoney.getText().toString())) {
				tvMoney.setText(getResources().getString(
						R.string.receivable_input_money));
				tvMoneyLabel.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_one:// 输入1
			appendMoney("1");
			break;
		case R.id.rl_two:// 输入2
			appendMoney("2");
			break;
		case R.id.rl_three:// 输入3
			appendMoney("3");
			break;
		case R.id.rl_four:// 输入4
			appendMoney("4");
			break;
		case R.id.rl_five:// 输入5
			appendMoney("5");
			break;
		case R.id.rl_six:// 输入6
			appendMoney("6");
			break;
		case R.id.rl_seven:// 输入7
			appendMoney("7");
			break;
		case R.id.rl_aight:// 输入8
			appendMoney("8");
			break;
		case R.id.rl_nine:// 输入9
			appendMoney("9");
			break;
		case R.id.rl_point:// .
			appendMoney(".");
			break;
		case R.id.rl_zero:// 输入0
			appendMoney("0");
			break;
		case R.id.rl_two_zero:// 00
			appendMoney("00");
			break;
		case R.id.rl_ok:// OK
			//判断权限
			if(!context.getRule("1")){
				return;
			}
			// A blank field and the placeholder are both rejected before parsing, so parseDouble
			// only sees typed input.
			String tempMoney = tvMoney.getText().toString().trim();
			if (tempMoney.length() <= 0) {
				PromptUtil.toast(context, "请输入付款金额！");
				return;
			}
			if (getResources().getString(R.string.receivable_input_money)
					.equals(tempMoney)) {
				PromptUtil.toast(context, "请输入付款金额！");
				return;
			}
			if (!TextUtils.isEmpty(tempMoney)) {
				// The amount passed on is the twoDecimal result, and it must parse above zero, so
				// an all-zero entry is refused.
				tempMoney = DecimalUtil.twoDecimal(tempMoney);
				if (Double.parseDouble(tempMoney) <= 0) {
					PromptUtil.toast(context, "付款金额必须大于0！");
					return;
				}
			}

			boolean isOpenVoucher = context.sputil.getBoolean(
					context.getString(R.string.sp_open_voucher), false);
			// With vouchers enabled, the payment screen is opened from the voucher dialog instead
			// of here.
			if (isOpenVoucher) {
				if (vouchers == null || vouchers.size() == 0) {
					getVoucher();
				} else {
					showActionSheetDialog();
				}
			} else {
				Intent intent = new Intent(context, ChoosePayWayActivity.class);
				intent.putExtra("money", tempMoney);
				startActivity(intent);
			}

			break;
		}
	}

	/**
	 * Applies the entry rules: "." needs an existing digit and may appear once, and "00" cannot
	 * start an amount. At most two decimals are kept, and the integer part is capped at five
	 * digits.
	 */
	private void appendMoney(String s) {
		String current = tvMoney.getText().toString().trim();
		if (".".equals(s)) {
			if (getResources().getString(R.string.receivable_input_money)
					.equals(current) || TextUtils.isEmpty(current))
				return;
		}
		if (".".equals(s) && current.contains(".")) {
			return;
		}
		if ("00".equals(s) && (current.length() <= 0 || getResources().getString(R.string.receivable_input_money).equals(current))) {
			return;
		}
		// The substring from indexOf(".") includes the point. So "12.3" gives ".3" (length 2,
		// accepted) and "12.34" gives ".34" (length 3, rejected).
		if (current.contains(".")) {
			if (current.substring(current.indexOf(".")).length() > 2)
				return;

		} else {
			// Five integer digits accept only the point. At four digits, "00" shrinks to "0", so
			// "1234" becomes "12340" rather than six digits.
			if (current.length() == 5) {
				if (!".".equals(s)) {
					return;
				}
			}
			if (current.length() == 4) {
				if ("00".equals(s)) {
					s = "0";
				}
			}
		}
		// The placeholder is cleared before appending, so the first digit replaces it instead of
		// joining it. The label is shown from then on.
		if (getResources().getString(R.string.receivable_input_money).equals(current)) {
			tvMoney.setText("");
		}
		tvMoneyLabel.setVisibility(View.VISIBLE);
		tvMoney.setText(tvMoney.getText() + s);
	}

	/**
	 * Registers the response handler on the host's netUtil before doPost, then posts with payment
	 * params and a loading message. The reply is DES-decrypted with the payment key. Status "1"
	 * stores data as vouchers and opens the dialog, any other status shows the server's info, and
	 * decrypt or parse errors show a retry toast.
	 */
	private void getVoucher() {
		context.netUtil.setHttpCallBack(new HttpCallBack() {

			@Override
			public void httpCallBack(String respStr) {
				try {
					String respJsonStr = DesUtil.decrypt(respStr,
							context.getPaymentDesKey());
					JSONObject respObj = new JSONObject(respJsonStr);
					if ("1".equals(respObj.getString("status"))) {
						vouchers = context.gson.fromJson(
								respObj.getJSONArray("data").toString(),
								new TypeToken<List<VoucherEntity>>() {
								}.getType());
						showActionSheetDialog();
					} else {
						PromptUtil.toast(context, respObj.getString("info"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					PromptUtil.toast(context, "获取单品券失败,请重试！");
				}
			}

		});
		RequestParams params = context.getPaymentParams("");
		context.netUtil.setLoadingMsg("正在获取单品券...");
		context.netUtil.doPost(context.getApiURLById(R.string.getSkuList),
				params);
	}

	/**
	 * Row 0 is the no-voucher choice, so row n maps to vouchers.get(n - 1). For example, picking
	 * row 2 uses the second voucher.
	 */
	private void showActionSheetDialog() {
		List<String> voucherTitles = new ArrayList<String>();
		voucherTitles.add("不使用单品券");
		for (VoucherEntity voucher : vouchers) {
			voucherTitles.add(voucher.getItem_name());
		}

		final ActionSheetDialog dialog = new ActionSheetDialog(context, voucherTitles);
		dialog.setTitle("选择单品券");
		dialog.setOnItemClickListenr(new ActionSheetDialog.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// The money is read again from tvMoney at selection time. It is the text as typed,
				// not the twoDecimal value that the non-voucher path sends.
				String tempMoney = tvMoney.getText().toString().trim();
				Intent intent = new Intent(context, ChoosePayWayActivity.class);
				intent.putExtra("money", tempMoney);
				if (position > 0) {
					VoucherEntity voucher = vouchers.get(position - 1);
					if (voucher != null) {
						List<GoodsDetailEntity> goods = new ArrayList<GoodsDetailEntity>();
						GoodsDetailEntity good = new GoodsDetailEntity();
						good.item_goods_id = voucher.getItem_goods_id();
						good.item_price = voucher.getItem_price();
						good.min_consume = voucher.getMin_consume();
						// The voucher becomes one goods entry with quantity 1. The goods list is
						// serialised to a JSON string, and that string is placed under
						// goods_detail in a second JSON object, so goods_detail holds encoded
						// text, not an array.
						good.item_quantity = "1";
						goods.add(good);
						intent.putExtra(
								"INTENT_GOODS_DETAIL",
								context.gson.toJson(Collections.singletonMap("goods_detail", context.gson.toJson(goods))));
					}
				}
				startActivity(intent);
			}
		});
		// Refresh closes this dialog and refetches. A successful reply replaces vouchers and opens
		// a fresh dialog.
		dialog.getRefrshButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getVoucher();
			}
		});
		dialog.show();
	}

}
