/*
 * Registers a new member from a form. On start it fetches the card types that fill the card
 * spinner, and the registration field settings that decide whether the portrait row is shown.
 * Tapping the image offers the camera, after a permission request, or the gallery; the picture is
 * shown, compressed with Luban and uploaded, and the returned picture URL is kept in imageUrl.
 * Submit checks the form, builds a key=value string from the fields, the selected card's id and
 * imageUrl, and posts it. Each reply is decrypted with DesUtil using getMemberDesKey() and read as
 * JSON in which status "1" means success.
 */
package com.zalvivel.lfys.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.CardListEntity;
import com.zalvivel.lfys.entity.resp.ResInputEntity;
import com.zalvivel.lfys.entity.resp.YunUpLoadEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.ImageUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.RegularUtil;
import com.zalvivel.lfys.view.circleimageview.ActionSheetDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 描述:添加会员
 */
public class AddMemberActivity extends NavigationActivity {

	@ViewInject(R.id.sp_sex)
	private Spinner spSex;
	@ViewInject(R.id.sp_card)
	private Spinner spCard;
	@ViewInject(R.id.edit_remarks)
	private EditText editRemarks;
	@ViewInject(R.id.edit_pwd)
	private EditText editPassword;
	@ViewInject(R.id.edit_truename)
	private EditText editTruename;
	@ViewInject(R.id.edit_phone)
	private EditText editPhone;
	@ViewInject(R.id.img)
	private ImageView img;
	@ViewInject(R.id.ll_portrait)
	private LinearLayout llPortrait;
	/**
	 * Filled by getCardlist's success callback from the same JSON array as the card spinner rows,
	 * so a spinner position indexes it directly; null until that reply arrives.
	 */
	private List<CardListEntity> cardList;
	/**相机返回*/
	private final int CAMERA_RESULT_CODE = 100;
	/**相册返回*/
	private final int ALBUM_RESULT_CODE = 101;
	/**
	 * Empty until an upload succeeds; submit treats empty as no portrait and otherwise sends this
	 * URL as it is.
	 */
	private String    imageUrl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member);
		// Injection must run before initViews, which sets an adapter on the injected spSex.
		ViewUtils.inject(this);
		initViews();
		getRegInputs();
	}
	@Override
	public void initViews() {
		super.initViews();
		super.initTopNavigationBar();
		tvTopbarTitle.setVisibility(View.VISIBLE);
		tvTopbarTitle.setText("注册会员");
		// Asynchronous, so the card spinner stays empty until the reply arrives.
		getCardlist();//读取后台数据
		// Row order comes from R.array.sex; submit sends the selected position plus one.
		ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
			getResources().getStringArray(R.array.sex));		
		sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSex.setAdapter(sexAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		case R.id.img:
			// The order of these labels fixes the positions used below: 0 opens the camera, 1
			// opens the gallery.
			final String [] strings = new String []{"拍照","从相册中选择"};
			ActionSheetDialog dialog = new ActionSheetDialog(context, Arrays.asList(strings));
			dialog.setTitleHidden();
			dialog.setOnItemClickListenr(new ActionSheetDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					switch (position) {
						case 0:
							// The camera is opened from onRequestPermissionsResult when a grant
							// comes back with this request code.
							startRequestPermision(Manifest.permission.CAMERA,CAMERA_RESULT_CODE);
							break;
						case 1:
							// Restricts the pick to images; the result comes back to
							// onActivityResult as ALBUM_RESULT_CODE.
							Intent intentAblum = new Intent(Intent.ACTION_PICK);
							intentAblum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intentAblum, ALBUM_RESULT_CODE);
							break;
					}
				}
			});
			dialog.show();
			break;
		}
	}
	/**
	 * 读取提交的数据
	 */
	private void getRegInputs(){
		// Posts an empty parameter string. A failure is ignored, so the portrait row stays as the
		// layout left it.
		RequestParams params = getMemberParams("");
		http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.getRegInputs),params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String baseResult = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
				baseResult = baseResult.trim();
				try {
					JSONObject json = new JSONObject(baseResult);
					// The status is compared as the string "1"; a numeric 1 would be an Integer
					// and not match, so the reply would be ignored.
					if ("1".equals(json.get("status"))) {
						JSONArray array = json.getJSONObject("data").getJSONArray("system");
						Gson gson = new Gson();
						Type type = new TypeToken<List<ResInputEntity>>(){}.getType();
						List<ResInputEntity>list = gson.fromJson(array.toString(), type);
						/*判断头像是否必填*/
						if (ResInputEntity.isRequire(list,"portrait")) {
							llPortrait.setVisibility(View.VISIBLE);
						}					
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 注册
	 */
	private void submit(){
		// Checks run in this order, and each failure shows a toast and returns before anything is
		// sent. A portrait is needed only when its row is visible.
		if (TextUtils.isEmpty(imageUrl)&&llPortrait.getVisibility()==View.VISIBLE) {
			PromptUtil.toast(context,"请上传图像");
			return;
		}
		// Spinner positions start at 0, so the first sex entry is sent as 1.
		int sex = spSex.getSelectedItemPosition();
		int card=spCard.getSelectedItemPosition();
		// Reads -1 while the spinner has no items, for example when the card list reply never
		// arrived.
		if (card<0) {
			PromptUtil.toast(context, "请上选择卡类型");
			return;
		}
		/*真实名称*/
		String truename = editTruename.getText().toString().trim();
		if (TextUtils.isEmpty(truename)) {
			PromptUtil.toast(context, "请上输入姓名");
			return;
		}
		String phone =editPhone.getText().toString().trim();
		// Accepts exactly 11 digits starting with 1; ten digits, or a leading 2, are rejected.
		if (TextUtils.isEmpty(phone)||!RegularUtil.match("^1\\d{10}$", phone)) {
			PromptUtil.toast(context, "请上输入正确的手机号");
			return;
		}
		String password = editPassword.getText().toString().trim();
		// Only the trimmed length is checked, so at least 6 characters of any kind pass.
		if (TextUtils.isEmpty(password)||password.length()<6) {
			PromptUtil.toast(context, "请上输入6位数字密码");
			return;
		}
		String remarks=editRemarks.getText().toString().trim();
		// The card position picks the matching cardList entry, whose cardid is sent. The values
		// are joined as they are into the string that getMemberParams takes.
		String url = "cardid="+cardList.get(card).cardid+"&truename="+truename+"&sex="+(sex+1)+"&remarks="+remarks+"&password="+password+"&tel="+phone+"&portrait="+imageUrl;
		RequestParams params = getMemberParams(url);
		http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.addMember), params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				PromptUtil.toast(context, "新增会员失败，请重试");
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				// Kept in the shared loadingDialog field so that both outcomes below can dismiss
				// it.
				loadingDialog = PromptUtil.showProgressDialog(context, "新增会员,请稍候...");
			}
			

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String baseResult = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
				baseResult = baseResult.trim();
				JSONObject json;
				try {
					json = new JSONObject(baseResult);
					if ("1".equals(json.get("status"))) {
						PromptUtil.showAlertDialog(context, "新增成功", true);
					}else {
						// On a non-success status, the server's info text is shown to the user.
						PromptUtil.toast(context, json.getString("info"));
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			
		});		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case CAMERA_RESULT_CODE:
				// Opens the camera only when the permission is granted, with the same code, so the
				// photo comes back to onActivityResult.
				if (grantResults[0]== PackageManager.PERMISSION_GRANTED){
					ImageUtil.openCamera(context,CAMERA_RESULT_CODE);
				}else {
					PromptUtil.toast(context,"相机权限被拒绝,请到应用设置开启");
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so the image view and imageUrl keep their old
		// values.
		if (resultCode== Activity.RESULT_OK) {
			switch (requestCode) {
				case CAMERA_RESULT_CODE:
					// uriToBitmap takes no uri argument, so for a photo it relies on the uri and
					// path that ImageUtil holds from opening the camera.
					img.setImageBitmap(ImageUtil.uriToBitmap(context));
					compress(ImageUtil.path);
				break;
			case ALBUM_RESULT_CODE:
				Uri uri = data.getData();
				// Must be set before uriToBitmap, which reads this static uri instead of taking
				// one.
				ImageUtil.uri = uri;
				img.setImageBitmap(ImageUtil.uriToBitmap(context));
				compress(ImageUtil.uriToPath(context, uri));
				break;
			}
		}
	}
	

	/**
	 * Compresses in the background and uploads the result; on error it only logs, so imageUrl is
	 * unchanged and a required portrait still blocks submit.
	 */
	private void compress(String path) {
		File file = new File(path);
		Luban.with(this)
				.load(file)
				.putGear(Luban.THIRD_GEAR)
				.setCompressListener(new OnCompressListener() {
					@Override
					public void onStart() {
						// 压缩开始前调用
					}

					@Override
					public void onSuccess(File file) {
						// 压缩成功后上传压缩后的图片文件
						upload(file.getPath());
					}

					@Override
					public void onError(Throwable e) {
						// 当压缩过程出现问题时调用
						LogUtils.i("异常:"+e.getMessage());
					}
				}).launch();
	}

	/**
	 * 上传到服务器
	 */
	private void upload(String imgPath) {
		// Silently does nothing if the compressed file is missing. Otherwise it sends the file as
		// the multipart field "filepath".
		RequestParams params = getMemberParams("");
		final File file = new File(imgPath);
		if (!file.exists()) {
			return;
		}
		params.addBodyParameter("filepath", file);
		String url = getApiURLById(R.string.yunUpload);
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				PromptUtil.toast(context, "上传图片失败，请重试");
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				JSONObject json;
				String baseResult = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
				baseResult = baseResult.trim();
				try {
					json = new JSONObject(baseResult);
					if ("1".equals(json.get("status"))) {
						PromptUtil.toast(context, "上传成功");
						YunUpLoadEntity entity=gson.fromJson(json.getString("data"),YunUpLoadEntity.class);
						if (entity!=null) {
							// A later upload overwrites the URL from an earlier one, so submit
							// sends the most recent picture.
							imageUrl = entity.picurl;
						}
					} else {
						PromptUtil.toast(context, json.getString("info"));
					}
				} catch (JSONException e) {
					PromptUtil.toast(context, e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				loadingDialog = PromptUtil.showProgressDialog(context, "正在上传,请稍候...");
			}
			
		});
		
	}
	/**
	 * Parses the data array twice: into CardListEntity objects for the ids that submit sends, and
	 * into string maps whose "cardname" the SimpleAdapter shows. Both keep the array order, so
	 * spinner positions line up with cardList. On failure the spinner keeps no items.
	 */
	private void getCardlist(){
		RequestParams params = getMemberParams("");
		http.send(HttpRequest.HttpMethod.POST, getApiURLById(R.string.getCardList),params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String baseResult = DesUtil.decrypt(responseInfo.result, getMemberDesKey());
				JSONObject json;
				try {
					json = new JSONObject(baseResult);
					if ("1".equals(json.get("status"))) {
						cardList =gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<CardListEntity>>(){}.getType());
						Type type =new TypeToken<List<Map<String,String>>>(){}.getType();
						ArrayList<Map<String,String>>  datas = gson.fromJson(json.getJSONArray("data").toString(), type);
						SimpleAdapter adapter = new SimpleAdapter(context, datas, android.R.layout.simple_spinner_item, new String[]{"cardname"}, new int[]{android.R.id.text1});
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spCard.setAdapter(adapter);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			
		});
	}

}
