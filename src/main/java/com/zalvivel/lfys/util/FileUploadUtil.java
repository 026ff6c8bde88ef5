/*
 * Uploads one or several local files as a multipart POST through xUtils HttpUtils. It shows a
 * horizontal progress dialog that the callbacks update, then a toast on the outcome. Context and
 * dialog are static, so an instance must be constructed first to supply the context, and all
 * uploads share the last dialog created.
 */
package com.zalvivel.lfys.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.File;
import java.util.List;

public class FileUploadUtil {
	private static final String UPLOAD_IMG_URL ="http://192.168.1.141:8080/testService/upload"; 
	private static ProgressDialog dialog; 
	/**
	 * Set only by the constructor. Both upload methods read it in their callbacks, so calling them
	 * before any instance exists leaves it null.
	 */
	private static Context context; 

	/**
	 * Overwrites the shared static context each time, so the most recently constructed instance
	 * decides where dialogs and toasts appear.
	 */
	public FileUploadUtil(Context context){ 
		FileUploadUtil.context=context; 
	}

	/** 
	 * upload image or file;support the http protocol. 
	 * @param file The local file to upload. 
	 */ 
	public static void uploadImage(File file) { 
		HttpUtils http = new HttpUtils(); 
		RequestParams params = new RequestParams(); 
		MultipartEntity multipartEntity = new MultipartEntity(); 
		multipartEntity.addPart("file", new FileBody(file)); //set request param name and value to the multipartEntity object. 
		params.setBodyEntity(multipartEntity); 
		http.send(HttpRequest.HttpMethod.POST, 
				UPLOAD_IMG_URL, 
				params, 
				new RequestCallBack<String>() { 
			// The dialog is created here, before any onLoading call uses it. It is not cancelable,
			// so only onSuccess or onFailure removes it.
			@Override 
			public void onStart() { 
				dialog=new ProgressDialog(context); 
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
				dialog.setMessage("上传中...");
				dialog.setCancelable(false); 
				dialog.show(); 
			} 
			@Override 
			public void onLoading(long total, long current, boolean isUploading) { 
				// Max is set on each progress tick from the reported total, so the bar scales to
				// the request size without knowing it in advance.
				dialog.setMax((int) total); 
				dialog.setProgress((int) current); 
			} 
			@Override 
			public void onSuccess( ResponseInfo<String> responseInfo) { 
				Toast.makeText(context, "成功！", Toast.LENGTH_LONG).show(); 
				// Dismisses whichever dialog the static field holds at this moment, which is the
				// one created by the latest onStart.
				dialog.dismiss();
			} 

			@Override 
			public void onFailure(HttpException e, String msg) { 
				Toast.makeText(context, "失败！", Toast.LENGTH_LONG).show(); 
				dialog.dismiss();
			} 
		}); 
	} 

	/**
	 * Sends every file in one request to the caller's url, naming parts by list index. A
	 * three-file list yields parts file0, file1 and file2.
	 */
	public static void uploadImage(List<File> files,String url) { 
		HttpUtils http = new HttpUtils(); 
		RequestParams params = new RequestParams(); 
		MultipartEntity multipartEntity = new MultipartEntity(); 
		for(int i=0;i<files.size();i++){
			multipartEntity.addPart("file"+i, new FileBody(files.get(i)));
		}
		params.setBodyEntity(multipartEntity); 
		http.send(HttpRequest.HttpMethod.POST, 
				url, 
				params, 
				new RequestCallBack<String>() { 
			@Override 
			public void onStart() { 
				dialog=new ProgressDialog(context); 
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
				dialog.setMessage("上传中...");
				dialog.setCancelable(false); 
				dialog.show(); 
			} 
			@Override 
			public void onLoading(long total, long current, boolean isUploading) { 
				dialog.setMax((int) total); 
				dialog.setProgress((int) current); 
			} 
			@Override 
			public void onSuccess( ResponseInfo<String> responseInfo) { 
				Toast.makeText(context, "成功！", Toast.LENGTH_LONG).show(); 
				dialog.dismiss();
			} 

			@Override 
			public void onFailure(HttpException e, String msg) { 
				Toast.makeText(context, "失败！", Toast.LENGTH_LONG).show(); 
				dialog.dismiss();
			} 
		}); 
	} 

}
