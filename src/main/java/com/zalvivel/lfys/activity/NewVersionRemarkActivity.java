/*
 * Shows an available app update passed in as a serialized UpdateVersionEntity under the "entity"
 * extra, with its version, description and download size, and installs it on request. The size
 * comes from a background HTTP GET on the download URL. On Android 8.0 and later, the update
 * button first checks that the app may install packages; if not, it sends the user to the system
 * setting and resumes in onActivityResult. downLoadApk downloads on a worker thread behind a
 * progress dialog, then launches the package installer, and reports failures through the handler
 * on the main thread.
 */
package com.zalvivel.lfys.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.UpdateVersionEntity;
import com.zalvivel.lfys.util.DownLoadManager;
import com.zalvivel.lfys.util.PromptUtil;

import java.io.File;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新Activity
 *
 */
public class NewVersionRemarkActivity extends NavigationActivity {
	@ViewInject(R.id.btn_update)
	private Button btnUpdate;
	@ViewInject(R.id.tv_version)
	private TextView tvVersion;
	private TextView tvVersionRemark;
	@ViewInject(R.id.tv_apk_size)
	private TextView tvApkSize;
	private UpdateVersionEntity entity;
	public ProgressDialog pd;
	private String installUrl = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_version_remark);
		// Injection has to come before initViews and the setText calls, because btnUpdate,
		// tvVersion and tvApkSize are set only by ViewUtils.inject.
		ViewUtils.inject(this);
		initViews();
		tvVersionRemark = (TextView) findViewById(R.id.tv_version_remark);
		// The caller must supply the entity extra; without it, getVersion on the next line throws.
		entity = (UpdateVersionEntity) getIntent().getSerializableExtra("entity");
		tvVersion.setText("v" + entity.getVersion());
		tvVersionRemark.setText(entity.getDesc());
		getApkSize();
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
                    boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
                    if (canInstall) {
                        downLoadApk();
                    } else {
                        //请求安装未知应用来源的权限
                        startInstallPermissionSettingActivity();
                    }

                }else {
                    downLoadApk();

                }

            }
        });

	}

    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Request code 100 matches the return from the settings screen in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100){
            // Downloads only if the user allowed installs; otherwise nothing happens, and tapping
            // the button again leads back to the setting.
            if (getPackageManager().canRequestPackageInstalls()){
                downLoadApk();
            }
        }
    }

    /**
	 * 获取apk大小
	 */
	private void getApkSize() {
		new AsyncTask<String ,Void, Float>() {
			@Override
			protected Float doInBackground(String... params) {
				// Stays 0 on any exception or non-200 response, so the label then reads 0.0M.
				float floatSize = 0;
				try {
					URL url = new URL(params[0]);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(5000);
					int code = connection.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						int size = connection.getContentLength();//获取文件大小
						BigDecimal sizeBytes = new BigDecimal(size);
						BigDecimal bytesPerMb = new BigDecimal(1024*1024);
						// Converts bytes to megabytes with two decimals, rounded up. For example,
						// 5,000,000 / 1,048,576 = 4.768…, which becomes 4.77.
						floatSize = sizeBytes.divide(bytesPerMb,2,BigDecimal.ROUND_UP).floatValue();
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				return floatSize;
			}
			@Override
			protected void onPostExecute(Float sizeMb) {
				super.onPostExecute(sizeMb);
				// onPostExecute runs on the main thread, so the view can be updated here.
				tvApkSize.setText(sizeMb+"M");
			}
		}.execute(entity.getDownurl());
	}

	@Override
	public void initViews() {
		initTopNavigationBar();
		ivTopbarLogo.setVisibility(View.GONE);
		tvTopbarTitle.setVisibility(View.GONE);
        btnTopbarSearch.setVisibility(View.GONE);
		tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("版本更新");
	}

	protected void downLoadApk() {
		pd = new ProgressDialog(this);
		// The horizontal style draws a progress bar; the dialog itself is handed to
		// DownLoadManager.getFileFromServer.
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(entity.getDownurl(), pd);
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
				    // Any exception from the download, the wait or the install becomes a message,
				    // so the dialog is dismissed and the alert is shown on the main thread by
				    // handler.
				    Message message = new Message();
					message.obj = "下载失败,请重新下载";
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * A Handler built without arguments binds to the looper of the thread that creates it. Here
	 * that is the main thread during activity construction, so handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            if (pd != null) {
                pd.dismiss();
            }
            // msg.obj must be non-null; the one sender shown always puts the failure text there.
            PromptUtil.showAlertDialog(context, msg.obj.toString(), false);
		}
	};

	public void installApk(File file) {
        Uri fileUri;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From Android 7.0, file URIs may not be passed to other apps, so a content URI from
        // FileProvider is used, with read access granted to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, "com.lfwin.lfys.fileProvider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }

        // The package-archive MIME type routes the intent to the system installer.
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
