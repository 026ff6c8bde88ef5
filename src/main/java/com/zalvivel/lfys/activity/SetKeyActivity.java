/*
 * Asks for four keys, checks them against the server and, if they are accepted, saves them and
 * moves on to the login screen. setKey rejects the first blank field with a toast, then sends a
 * shop-info request with the app key in a header. The callback decrypts the reply with the app
 * secret key. Only a status of "1" stores all four keys, then starts LoginActivity with the app
 * key as an extra and finishes this screen.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.common.HttpCallBack;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import org.json.JSONObject;

public class SetKeyActivity extends NavigationActivity {

	@ViewInject(R.id.edit_app_key)
	private EditText editAppKey;
	@ViewInject(R.id.edit_app_secret_key)
	private EditText editAppSecretKey;
	@ViewInject(R.id.edit_seller_key)
	private EditText editSellerKey;
	@ViewInject(R.id.edit_seller_secret_key)
	private EditText editSellerSecretKey;
	@ViewInject(R.id.btn_ok)
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_key);

		ViewUtils.inject(this);

		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("Key设置");

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setKey();
			}
		});
	}

	private void setKey() {
		intent = new Intent(this, LoginActivity.class);
		// Each value is trimmed, so a field holding only spaces counts as empty.
		final String appKey = editAppKey.getText().toString().trim();
		final String appSecretKey = editAppSecretKey.getText().toString()
				.trim();
		final String sellerKey = editSellerKey.getText().toString()
				.trim();
		final String sellerSecretKey = editSellerSecretKey.getText()
				.toString().trim();
		// Fields are checked in screen order, and only the first blank one is reported.
		if(TextUtils.isEmpty(appKey)){
			PromptUtil.toast(getApplicationContext(), "终端key不能为空");
			return;
		}
		
		if(TextUtils.isEmpty(appSecretKey)){
			PromptUtil.toast(getApplicationContext(), "终端key密钥不能为空");
			return;
		}
		
		if(TextUtils.isEmpty(sellerKey)){
			PromptUtil.toast(getApplicationContext(), "商家key不能为空");
			return;
		}
		
		if(TextUtils.isEmpty(sellerSecretKey)){
			PromptUtil.toast(getApplicationContext(), "商家key密钥不能为空");
			return;
		}
		
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader(getLfKeyName(), appKey);

		// Validate the keys by fetching shop info; the response is DES-encrypted with the app secret key
		netUtil.setHttpCallBack(new HttpCallBack() {
			@Override
			public void httpCallBack(String result) {
				try {
					String data = DesUtil.decrypt(result, appSecretKey);
					JSONObject json = new JSONObject(data);
					String status = json.getString("status");
					// This is the only branch that writes the keys; a rejected key stores nothing.
					if ("1".equals(status)) {
						intent.putExtra("key", appKey);
						sputil.putString("APP_KEY", appKey);

						sputil.putString("APP_SECRET_KEY", appSecretKey);
						sputil.putString("SELLER_KEY", sellerKey);
						sputil.putString("SELLER_SECRET_KEY", sellerSecretKey);

						startActivity(intent);
						finish();
					} else {
						PromptUtil.toast(SetKeyActivity.this, "授权失败，key无效！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					PromptUtil.toast(SetKeyActivity.this, "授权失败，key无效！");
				}

			}
		});
		// The request goes out only after the callback above is set, and that callback handles the
		// reply.
		netUtil.doPost(getApiURLById(R.string.getShopInfo), params);
	}
}
