/*
 * Lets the user pick either one preset discount or one of the member's coupons, and hands the
 * choice back to the calling screen. onCreate injects the views and fills both single-choice lists
 * from intent extras, then starts getCoupon. That request's success callback replaces the coupon
 * list and re-checks the coupon passed in. The click listeners keep at most one of the two lists
 * checked by calling clearChoices on the other. The OK button, the top-bar back button and the
 * back key all lead to returnResult, which packs the checked discount index, the chosen coupon and
 * a display title into the result.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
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
import com.zalvivel.lfys.adapter.SingleSelectionListViewAdapter1;
import com.zalvivel.lfys.adapter.SingleSelectionListViewAdapter2;
import com.zalvivel.lfys.entity.resp.CouponAvailEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDiscountActivity extends NavigationActivity implements
		View.OnClickListener {

	@ViewInject(R.id.lv_select_discount)
	private ListView lvSelectDiscount;
	@ViewInject(R.id.lv_single_selection)
	private ListView lvSingleSelection;
	@ViewInject(R.id.btn_ok)
	private Button btnOk;

	private List<String> discounts;
	/**
	 * Starts empty so the coupon adapter can be built before the request returns; a successful
	 * response replaces it wholesale.
	 */
	private List<CouponAvailEntity> coupons = new ArrayList<CouponAvailEntity>();
	private SingleSelectionListViewAdapter2 discountAdapter;
	private SingleSelectionListViewAdapter1 adapter;
	public String topBarTitle;
	private String memberid;
	/**
	 * The coupon picked on an earlier visit, read from the intent; it is used only to restore the
	 * check once coupons load.
	 */
	private CouponAvailEntity couponAvailEntity;
	private Dialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_disount);
		ViewUtils.inject(this);
		initViews();
		getCoupon();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();

		memberid = getIntent().getStringExtra("memberid");
		btnTopbarSearch.setVisibility(View.GONE);
		btnTopbarBill.setVisibility(View.GONE);
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("优惠折扣");
		btnOk.setOnClickListener(this);

		adapter = new SingleSelectionListViewAdapter1(this, coupons);
		lvSingleSelection.setAdapter(adapter);
		couponAvailEntity = (CouponAvailEntity) getIntent().getSerializableExtra("couponAvailEntity");

		discounts = getIntent().getStringArrayListExtra("discount");
		discountAdapter = new SingleSelectionListViewAdapter2(this, discounts);
		lvSelectDiscount.setAdapter(discountAdapter);
		// Restores the previously checked discount row; the extra defaults to -1 when the caller
		// sends none.
		lvSelectDiscount.setItemChecked(
				getIntent().getIntExtra("discountSelectedIndex", -1), true);

		// Discounts and coupons are mutually exclusive: picking one clears the other list
		lvSelectDiscount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clearChoices(lvSingleSelection);
			}
		});

		lvSingleSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clearChoices(lvSelectDiscount);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
		case R.id.btn_topbar_back:
			returnResult();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * getCheckedItemPosition returns -1 when nothing is checked. With discount row 2 checked and
	 * no coupon, the result holds title discounts[2], a null coupon and index 2. A checked coupon
	 * replaces the title with that row's text, read by asking the adapter for a fresh view of that
	 * position.
	 */
	public void returnResult() {
		intent = new Intent();
		String title = "";
		if (lvSelectDiscount.getCheckedItemPosition() > -1) {
			title = discounts.get(lvSelectDiscount.getCheckedItemPosition());
		}
		CouponAvailEntity selectedCoupon = null;
		if (lvSingleSelection.getCheckedItemPosition() > -1) {
			// Indexing coupons by list position works because the adapter is always given this
			// same list.
			selectedCoupon = coupons.get(lvSingleSelection.getCheckedItemPosition());
			title = ((CheckedTextView) adapter.getView(
					lvSingleSelection.getCheckedItemPosition(), null, lvSingleSelection))
					.getText().toString();
		}
		intent.putExtra("couponAvailEntity", selectedCoupon);
		intent.putExtra("discountSelectedIndex",
				lvSelectDiscount.getCheckedItemPosition());
		intent.putExtra("title", title);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * ListView.clearChoices resets only the stored check state, so rows already on screen would
	 * still show a tick; unchecking each visible child fixes the display. Every child is cast to
	 * CheckedTextView.
	 */
	protected void clearChoices(ListView lv) {
		lv.clearChoices();
		for (int i = 0; i < lv.getChildCount(); i++) {
			((CheckedTextView) lv.getChildAt(i)).setChecked(false);
		}
	}
	
	/**
	 * Posts the member id to the coupon endpoint; onStart shows a progress dialog, and each
	 * callback path dismisses it if it is still showing.
	 */
	protected void getCoupon() {
		RequestParams params = getMemberParams("memberid=" + memberid);
		http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.getCoupon),
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(
								getApplicationContext(),
								"网络连接失败,无法获取会员优惠券！");
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							// The reply is DES-encrypted with the member key; a status of "1"
							// means the data array holds the coupons.
							String data = DesUtil.decrypt(info.result,
									getMemberDesKey());
							Log.i("platPass", data);
							JSONObject json = new JSONObject(data);
							String status = json.getString("status");

							if ("1".equals(status)) {
								JSONArray jsonArray = json.getJSONArray("data");
								coupons = new Gson().fromJson(
										jsonArray.toString(),
										new TypeToken<List<CouponAvailEntity>>() {
										}.getType());
								adapter.setDatas(coupons);
								adapter.notifyDataSetChanged();
								// Runs after the adapter receives the new list, so the restored
								// position matches the rows shown.
								setSelection(couponAvailEntity);
								
							} else {
								PromptUtil.toast(
										getApplicationContext(),
										"没有可用的优惠 券");
							}
						} catch (JSONException e) {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = PromptUtil.showProgressDialog(
								SelectDiscountActivity.this, "正在获取优惠券信息...");
					}
				});
	}
	
	/**
	 * Checks the first coupon whose id equals the given one; nothing is checked if none matches or
	 * the argument is null.
	 */
	protected void setSelection(CouponAvailEntity couponAvailEntity) {
		if (couponAvailEntity == null) {
			return;
		}
		for (int i = 0; i < coupons.size(); i++) {
			if (coupons.get(i).getId().equals(couponAvailEntity.getId())) {
				lvSingleSelection.setItemChecked(i, true);
				break;
			}
		}
	}
}
