/*
 * Shows the settings screen for a store terminal: it fills the account, shop, terminal and printer
 * labels from the host activity's stored preferences and sends each row tap to a settings
 * activity, a dialog, the logout flow or a server call. The host must be a BaseActivity, and every
 * request path shares its sputil, http client, gson, loadingDialog and key helpers. The version
 * check and the shop-owner checks post parameters built by getPaymentParams, DES-decrypt the reply
 * with the payment key, and treat a JSON status of "1" as success. Changing the app key or seller
 * key first passes a rule check, then an automatic login with the remembered credentials, and
 * falls back to a sheet where a shop-owner account is typed in.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.common.Constants;
import com.zalvivel.lfys.entity.resp.UpdateVersionEntity;
import com.zalvivel.lfys.util.BluetoothUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.Md5Util;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.ActionSheet;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;
import com.zalvivel.lfys.view.circleimageview.PayDefaultDialog;

import java.io.File;

import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private ImageView ivPhoto;
	private TextView tvLoginAccount, tvShopName, tvStoreName;
	private RelativeLayout rlVersionUpdate, rlVoucher, rlFixQrCode;
	private RelativeLayout rlAppkeySetting, rlSettingPwd;
	private Button btnLogout;
	private TextView tvSettingVersion;
	public static int RequestEdit = 100;
	private BaseActivity context;
	private Intent intent;
	/**
	 * These tags travel through checkIsShopOwner and showCheckOwnerDialog, and decide whether a
	 * passed owner check calls setAppKey or setSellerKey.
	 */
	private final int TAG_SET_APP_KEY = 0;// app_key
	private final int TAG_SET_SELLER_KEY = 1;// seller_key

	@ViewInject(R.id.tv_printer)
	private TextView tvPrinter;// 当前已连接的打印机
	@ViewInject(R.id.tv_terminal)
	private TextView tvTerminal; // 当前设备终端号

	@ViewInject(R.id.rl_pwd_setting)
	private RelativeLayout rlPwdSetting;

	@ViewInject(R.id.rl_setting_print)
	private RelativeLayout rlSettingPrint;

	@ViewInject(R.id.rl_setting_pay_default)
	private RelativeLayout rlSettingPayDefault;
	
	@ViewInject(R.id.ll_deposit)
	private LinearLayout llDeposit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast fails with ClassCastException if the fragment is hosted by any activity that is
		// not a BaseActivity.
		context = (BaseActivity) getActivity();
		View contentView = inflater.inflate(R.layout.fragment_setting, container, false);
		// Injection must come before initViews, which sets listeners on rlSettingPayDefault,
		// rlSettingPrint, rlPwdSetting and llDeposit and writes to tvTerminal and tvPrinter; in
		// the reverse order those fields would still be null.
		ViewUtils.inject(this, contentView);
		initViews(contentView);

		return contentView;
	}

	private void initViews(View contentView) {
		tvLoginAccount = (TextView) contentView.findViewById(R.id.tv_login_account);
		tvShopName = (TextView) contentView.findViewById(R.id.tv_shop_name);
		tvStoreName = (TextView) contentView.findViewById(R.id.tv_store_name);
		ivPhoto = (ImageView) contentView.findViewById(R.id.circle_photo);
		rlAppkeySetting = (RelativeLayout) contentView.findViewById(R.id.rl_appkey_setting);
		rlSettingPwd = (RelativeLayout) contentView.findViewById(R.id.rl_setting_update_pwd);
		rlVersionUpdate = (RelativeLayout) contentView.findViewById(R.id.rl_setting_version);
		rlFixQrCode = (RelativeLayout) contentView.findViewById(R.id.rl_setting_fix_qrcode);
		rlVoucher = (RelativeLayout) contentView.findViewById(R.id.rl_setting_voucher);
		btnLogout = (Button) contentView.findViewById(R.id.btn_logout);
		tvSettingVersion = (TextView) contentView.findViewById(R.id.tv_setting_version);

		rlVoucher.setOnClickListener(this);
		rlSettingPayDefault.setOnClickListener(this);
		rlAppkeySetting.setOnClickListener(this);
		rlSettingPwd.setOnClickListener(this);
		rlVersionUpdate.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		rlFixQrCode.setOnClickListener(this);
		rlSettingPrint.setOnClickListener(this);
		rlPwdSetting.setOnClickListener(this);
		llDeposit.setOnClickListener(this);
		
		contentView.findViewById(R.id.rl_setting_event).setOnClickListener(this); //活动管理

		// fillData runs here and again in onResume, so values changed in other screens, such as a
		// newly paired printer, show up when the user comes back.
		fillData();

		// If the package lookup fails, the stack trace is printed and the version label keeps its
		// layout text.
		try {
			String versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;

			tvSettingVersion.setText("（当前版本V" + versionName + "）");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		fillData();
	}

	private void fillData() {
		// loginID
		tvLoginAccount.setText(context.sputil.getString("SP_USERNAME", ""));
		tvShopName.setText(context.sputil.getString("SHOPNAME", ""));
		tvStoreName.setText(context.sputil.getString("NICKNAME", ""));
		// The terminal label joins the device name and app key; for example, DEVICENAME "POS1" and
		// APP_KEY "k9" give "POS1(k9)", and with neither stored it reads "()".
		tvTerminal.setText(context.sputil.getString("DEVICENAME", "") + "("
				+ context.sputil.getString("APP_KEY", "") + ")");

		// The logout button is shown only while a username is stored, so after logout clears
		// SP_USERNAME it stays hidden.
		if (TextUtils.isEmpty(context.sputil.getString("SP_USERNAME", "")))
			btnLogout.setVisibility(View.GONE);
		else
			btnLogout.setVisibility(View.VISIBLE);
		
		// The printer name comes from BluetoothUtil's current printer, and the label is cleared
		// when there is none, so a disconnect is shown on the next resume.
		if (BluetoothUtil.getPrinter() != null) {
			tvPrinter.setText(BluetoothUtil.getPrinter().getName());
		} else {
			tvPrinter.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting_pay_default:// 设置默认支付方式
			PayDefaultDialog dialog = new PayDefaultDialog(context);
			dialog.show();
			break;

		case R.id.rl_setting_print:// 设置打印
			intent = new Intent(context, PrintSettingActivity.class);
			context.startActivity(intent);
			break;

		case R.id.rl_setting_version: // 检测版本
			checkUpdate();
			break;

		case R.id.btn_logout: // 退出
			logout();
			break;

		case R.id.rl_setting_fix_qrcode: // 台卡密设置
			intent = new Intent(context, FixQrcodeSettingActivity.class);
			context.startActivity(intent);
			break;

		case R.id.rl_setting_voucher: // 凭证打印设置
			intent = new Intent(context, VoucherSettingActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_appkey_setting: // APP_KEY设置

			// When getRule("18") returns false, nothing more happens here; the same pattern with
			// "17" guards the seller-key row below.
			if (!context.getRule("18"))
				break;

			checkIsShopOwner(TAG_SET_APP_KEY);

			break;

		case R.id.rl_setting_update_pwd: // 修改操作密码（原SellerKey）
			if (!context.getRule("17"))
				break;

			checkIsShopOwner(TAG_SET_SELLER_KEY);

			break;
		case R.id.rl_pwd_setting: // 操作密码设置

			// checkLogin must pass before the password screen opens.
			if (!context.checkLogin())
				break;

			intent = new Intent(context, ModifyPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_deposit://押金
			intent = new Intent(context, DepositSettingActivity.class);
			startActivity(intent);
			break;
			
		// -----活动管理----
		case R.id.rl_setting_event:
			intent = new Intent(context, MerchantEventActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for confirmation, then clears the stored username, password and staff login but keeps
	 * APP_KEY, which is handed to LoginActivity as "key". The host activity is finished, so Back
	 * does not return to this screen.
	 */
	private void logout() {
		final CustomAlertDialog customAlertDialog = new CustomAlertDialog(
				context, "您确定要退出当前账号吗？");
		customAlertDialog.setOnOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The isShowing check makes a second OK tap, after the dialog is gone, do nothing.
				if (customAlertDialog != null
						&& customAlertDialog.isShowing()) {
					customAlertDialog.dismiss();
					context.sputil.putString("SP_USERNAME", "");
					context.sputil.putString("SP_PASSWORD", "");
					context.sputil.putString("SP_STAFF", ""); // 登出清除员工登录信息
					PromptUtil.toast(context, "退出成功！");
					intent = new Intent(context, LoginActivity.class);
					intent.putExtra("key", context.sputil.getString("APP_KEY", ""));
					startActivity(intent);
					context.finish();
				}
			}
		});
		customAlertDialog.show();
	}

	/**
	 * Posts the client id to the update endpoint and compares only the integer versionCode. For
	 * example, a local 12 against a server 13 opens NewVersionRemarkActivity, while a server 12 or
	 * 11 shows the up-to-date toast. Errors from the package lookup are only printed.
	 */
	private void checkUpdate() {
		try {
			// 检查版本信息
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			final String localVersionName = packageInfo.versionName;
			final int localVersioncode = packageInfo.versionCode;

			String params = "client_id=" + Constants.CLIENT_ID;

			RequestParams rp = context.getPaymentParams(params);

			context.http.send(HttpRequest.HttpMethod.POST,
					context.getApiURLById(R.string.checkAppUpdate), rp,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							// The progress dialog is stored on the host so that both onFailure and
							// onSuccess can dismiss it.
							context.loadingDialog = PromptUtil.showProgressDialog(context,
									"正在加载...");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A network failure only closes the progress dialog and shows no
							// message.
							if (context.loadingDialog != null
									&& context.loadingDialog.isShowing()) {
								context.loadingDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(
								com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
							if (context.loadingDialog != null
									&& context.loadingDialog.isShowing()) {
								context.loadingDialog.dismiss();
							}

							try {
								String result = responseInfo.result;
								result = DesUtil.decrypt(result,
										context.getPaymentDesKey());

								JSONObject json = new JSONObject(result);

								// The entity is parsed before status is checked, so a reply
								// without "data" throws into the catch and shows the retry toast
								// even when the status is not "1".
								UpdateVersionEntity updateVersionEntity = context.gson.fromJson(json.getString("data"), UpdateVersionEntity.class);
								
								if ("1".equals(json.getString("status"))
										&& localVersioncode < json.getJSONObject("data").getInt("versionCode")) {
									PromptUtil.toast(context, "发现新版本");
									Intent intent = new Intent(context, NewVersionRemarkActivity.class);
									intent.putExtra("entity", updateVersionEntity);
									startActivity(intent);
								} else {
									PromptUtil.toast(context, "当前已经是最新版本,无需更新");
								}
							} catch (Exception e) {
								PromptUtil.toast(context, "获取新版本失败,请重试！");
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an install request for the given APK file, using a file URI and the standard
	 * package-archive MIME type, and starts it from this fragment.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		startActivity(intent);
	}

	/**
	 * Steps run in order. If no APP_KEY is stored, setAppKey is called straight away with no owner
	 * check. Otherwise checkLogin must pass, and then a login is posted with SP_USERNAME and
	 * REMEBER_PASSWORD, whose reply decides the next step.
	 */
	protected void checkIsShopOwner(final int tag) {
		// 用主账号和已经记住的密码自动登录，验证是否为店长
		final String username = context.sputil.getString("SP_USERNAME", "");
		final String password = context.sputil.getString("REMEBER_PASSWORD",
				"");

		if (TextUtils.isEmpty(context.sputil.getString("APP_KEY", ""))) {
			context.setAppKey();
			return;
		}

		if (!context.checkLogin()) {
			return;
		}

		// The stored password value is sent as stored, with no hashing here, unlike the dialog
		// path below, which runs typed input through Md5Util.
		String params = "username=" + username + "&password=" + password;

		final RequestParams rp = context.getPaymentParams(params);

		context.http.send(HttpRequest.HttpMethod.POST,
				context.getApiURLById(R.string.doLogin), rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						context.loadingDialog = PromptUtil.showProgressDialog(context,
								"正在验证店长权限...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The HttpException code is logged before the failure toast so failed
						// checks can be traced.
						Log.i("lfys", error.getExceptionCode() + "");
						PromptUtil.toast(context, "验证失败");
						context.loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						context.loadingDialog.dismiss();

						String result = responseInfo.result;
						try {
							result = DesUtil.decrypt(result,
									context.getPaymentDesKey());

							JSONObject jsonObject = new JSONObject(result);
							// Three outcomes: status "1" with data.job equal to "2" calls the
							// setter chosen by tag; status "1" with any other job shows the
							// not-owner toast and opens the manual owner sheet; any other status
							// reports bad credentials.
							if ("1".equals(jsonObject.getString("status"))
									&& jsonObject.getJSONObject("data").get("job")
											.equals("2")) {
								if (tag == TAG_SET_APP_KEY) {
									context.setAppKey();
								} else if (tag == TAG_SET_SELLER_KEY) {
									context.setSellerKey();
								}
								PromptUtil.toast(context, "验证成功！");
							} else if ("1".equals(jsonObject.getString("status"))) {
								PromptUtil.toast(context, "您不是店长，不能进行此操作");
								showCheckOwnerDialog(tag);
							} else {
								PromptUtil.toast(context, "验证失败，用户名或密码错误,请重新登录");
							}
						} catch (Exception e) {
							// Decrypt or JSON errors are only printed; the progress dialog is
							// already gone and no toast is shown.
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Opens an ActionSheet that an outside touch cannot close, where a shop-owner account and
	 * password are typed in. OK checks that both trimmed fields are non-empty and posts them to
	 * the same login endpoint as checkIsShopOwner. Only a reply accepted by the same status and
	 * job test closes the sheet and calls the setter for tag; any other reply leaves the sheet
	 * open for another try.
	 */
	public void showCheckOwnerDialog(final int tag) {
		final Dialog customAlertDialog = new ActionSheet(context,
				R.style.ActionSheetDialog);
		customAlertDialog.setCanceledOnTouchOutside(false);
		View v = View.inflate(context, R.layout.dialog_check_shop_owner, null);

		final EditText editUserName = (EditText) v.findViewById(R.id.edit_username);
		final EditText editPassWord = (EditText) v.findViewById(R.id.edit_pwd);
		Button btnOk = (Button) v.findViewById(R.id.btn_ok);
		Button btnCancle = (Button) v.findViewById(R.id.btn_cancle);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String username = editUserName.getText().toString().trim();
				final String pwd = editPassWord.getText().toString().trim();

				if (TextUtils.isEmpty(username)) {
					PromptUtil.toast(context, "店长账号不能为空！");
					return;
				}
				if (TextUtils.isEmpty(pwd)) {
					PromptUtil.toast(context, "密码不能为空！");
					return;
				}

				// The typed password goes through Md5Util.md5 before it is put into the
				// parameters.
				String params = "username=" + username + "&password="
						+ Md5Util.md5(pwd);

				RequestParams rp = context.getPaymentParams(params);

				context.http.send(HttpRequest.HttpMethod.POST,
						context.getApiURLById(R.string.doLogin), rp,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
								context.loadingDialog = PromptUtil.showProgressDialog(
										context, "正在验证店长权限...");
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								PromptUtil.toast(context, "验证失败！");
								context.loadingDialog.dismiss();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								context.loadingDialog.dismiss();

								String result = responseInfo.result;
								try {
									result = DesUtil.decrypt(result,
											context.getPaymentDesKey());

									JSONObject jsonObject = new JSONObject(result);
									if ("1".equals(jsonObject.getString("status"))
											&& jsonObject.getJSONObject("data").get(
													"job").equals("2")) {
										// The sheet is dismissed before the setter runs, so
										// whatever setAppKey or setSellerKey shows is not stacked
										// under the owner sheet.
										if (customAlertDialog != null
												&& customAlertDialog.isShowing()) {
											customAlertDialog.dismiss();
										}
										if (tag == TAG_SET_APP_KEY) {
											context.setAppKey();
										} else if (tag == TAG_SET_SELLER_KEY) {
											context.setSellerKey();
										}
										PromptUtil.toast(context, "验证成功！");
									} else {
										PromptUtil.toast(context, "用户名或密码错误");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

			}
		});

		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customAlertDialog != null && customAlertDialog.isShowing()) {
					customAlertDialog.dismiss();
				}
			}
		});

		// The inflated view is attached just before show; the button listeners above were bound on
		// that same view.
		customAlertDialog.setContentView(v);
		customAlertDialog.show();
	}

}
