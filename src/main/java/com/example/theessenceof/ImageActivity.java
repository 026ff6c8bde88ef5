/*
 * Fetches advertisement entries on a background thread and shows them as a scrolling image
 * carousel. getImageGuanG requests the ad list and trims everything before the first "{" with
 * JSONTokener. guangao_parser then turns each entry of the "result" array into a map holding
 * file_path and title. The list goes on the UI thread to HuaDong, together with the title view,
 * the pager, the indicator group and the handler. For message 1001, the handler moves the pager
 * passed in msg.obj to the page given in arg1.
 */
package com.example.theessenceof;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.theessenceof.http.HttpConnection;
import com.example.theessenceof.util.HuaDong;
import com.zalvivel.lfys.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滚动图片
 */
public class ImageActivity extends Activity {
	ViewPager viewPager;

	TextView tvTitle;
	ViewGroup imageCircleView;
	ScheduledExecutorService scheduledExecutorService;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_grant_points);

		// 主线程中做网络操作的问题
		if (android.os.Build.VERSION.SDK_INT > 10) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork() // or
																			// .detectAll()
																			// for
																			// all
																			// detectable
																			// problems
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		imageCircleView = (ViewGroup) findViewById(R.id.iv_image_circle);

		// 广告在后台线程获取，取到后回到UI线程显示
		new Thread() {
			public void run() {
				final List<Map<String, String>> ads = getImageGuanG("0", "5");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// ads is null when the request or the parsing failed, and it is passed to
						// HuaDong unchanged.
						HuaDong carousel = new HuaDong(ImageActivity.this, ads, "file_path",
								"title", tvTitle, viewPager, imageCircleView, handler,
								R.drawable.bill_bg, R.drawable.btn_active, R.drawable.btn);
						carousel.init();
					}
				});
			}
		}.start();
	}

	// 处理{之前的信息
	public static String JSONTokener(String in) {// 处理{之前的信息
		if (in != null) {
			// For example, "abc{\"result\":[]}" becomes "{\"result\":[]}".
			int k = in.indexOf("{");
			in = in.substring(k);
		}
		return in;
	}

	// 获取广告图片数据
		public List<Map<String, String>> getImageGuanG(String position, String count) {
			// Stays null when the request throws or returns no data, and also carries the parser's
			// null for malformed JSON.
			List<Map<String, String>> imageList = null;
			String url = "https://shop.example/index.php?app=appAd&act=getAds&position="
					+ position + "&count=" + count;
			byte[] data = null;
			try {
				data = HttpConnection.getHttpConnection().doHttpRequest(
						HttpConnection.GET, url, null);
				if (data != null) {
					String str = new String(data, "UTF-8");
					str = JSONTokener(str);
					System.out.println("str=" + str);
					imageList = guangao_parser(str);
				}
			} catch (Exception e) {
				System.out.println("2.1yichang=====" + e.toString());
			}
			return imageList;
		}

		// 编写广告图listView所需要的数据(返回)
		public List<Map<String, String>> guangao_parser(String str) {
			List<Map<String, String>> guanggaoList = new ArrayList<Map<String, String>>();
			// Null or empty input gives an empty list, while a JSON error gives null, so callers
			// see two different results for failure.
			if (str == null || str.equals("")) {
				return guanggaoList;
			}
			try {
				JSONObject jsonObject = new JSONObject(str);
				JSONArray jsonArray = jsonObject.getJSONArray("result");// 广告返回结果
				for (int i = 0; i < jsonArray.length(); i++) {
					// Only file_path and title are kept, but all six fields are read with
					// getString. An entry missing any of them throws, and the whole list becomes
					// null.
					JSONObject ad = (JSONObject) jsonArray.opt(i);
					String ad_id = ad.getString("ad_id");// 广告id
					String url = ad.getString("url");// 广告url
					String title = ad.getString("title");// 广告标题
					String file_path = ad.getString("file_path");// 广告图片位置
					String ad_type = ad.getString("ad_type");// 广告类型
					String item_id = ad.getString("item_id");// 广告项item_id
					// 数据放map里在放list里，供父listView使用
					Map<String, String> map = new HashMap<String, String>();
					map.put("file_path", file_path);
					map.put("title", title);
					guanggaoList.add(map);
				}
			} catch (JSONException e) {
				System.out.println("2.1yichang=====" + e.toString());
				guanggaoList = null;
			}
			return guanggaoList;
		}
	
	public final  Handler handler = new Handler(){
		
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
             // Code 1000 only logs the page index. Code 1001 expects a ViewPager in obj and
             // switches it to page arg1.
             if (msg.what==1000){
            	
            	int pageIndex = msg.arg1;
            	
            	System.out.println("pageIndex=="+pageIndex);
            	
            }else if (msg.what==1001){
            	ViewPager vp = (ViewPager) msg.obj;
            	
            	int pageIndex = msg.arg1;
            	
            	System.out.println("pageIndex2=="+pageIndex);
            	
            	
        		vp.setCurrentItem(pageIndex);
        	}
            
        }  
	};
}
