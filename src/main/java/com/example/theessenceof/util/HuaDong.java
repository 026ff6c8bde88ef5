package com.example.theessenceof.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.theessenceof.http.HttpConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 滚动图片: shows the ViewPager, title and dot row it is given (a layout may keep them hidden) and
 * fills them with the images at data's imageKey addresses, the current one's titleKey text and one
 * dot per image. Every page change is sent to the handler as what 1000 (arg1 = page); every 3 s
 * while the pager is on screen, what 1001 (obj = the pager, arg1 = next page) asks the handler to
 * turn the page.
 */
public class HuaDong {
	private static final long INTERVAL = 3000;

	private Context context;
	private List<Map<String, String>> data;
	private String imageKey, titleKey;
	private TextView title;
	private ViewPager viewPager;
	private ViewGroup dots;
	private Handler handler;
	private int defaultImage, dotActive, dotNormal;
	private List<ImageView> images = new ArrayList<ImageView>();

	public HuaDong(Context context, List<Map<String, String>> data, String imageKey, String titleKey,
			TextView title, ViewPager viewPager, ViewGroup dots, Handler handler, int defaultImage,
			int dotActive, int dotNormal) {
		this.context = context;
		this.data = data == null ? new ArrayList<Map<String, String>>() : data;
		this.imageKey = imageKey;
		this.titleKey = titleKey;
		this.title = title;
		this.viewPager = viewPager;
		this.dots = dots;
		this.handler = handler;
		this.defaultImage = defaultImage;
		this.dotActive = dotActive;
		this.dotNormal = dotNormal;
	}

	public void init() {
		viewPager.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		dots.setVisibility(View.VISIBLE);
		dots.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(defaultImage);
			images.add(image);
			load(image, data.get(i).get(imageKey));
			ImageView dot = new ImageView(context);
			dot.setPadding(5, 0, 5, 0);
			dots.addView(dot);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(images.get(position));
				return images.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				show(position);
				handler.obtainMessage(1000, position, 0).sendToTarget();
			}
		});
		show(0);
		if (images.size() > 1) {
			viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					handler.postDelayed(turn, INTERVAL);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					handler.removeCallbacks(turn);
				}
			});
			if (viewPager.isAttachedToWindow()) { // data that arrives after the screen is shown
				handler.postDelayed(turn, INTERVAL);
			}
		}
	}

	private Runnable turn = new Runnable() {
		@Override
		public void run() {
			int next = (viewPager.getCurrentItem() + 1) % images.size();
			handler.obtainMessage(1001, next, 0, viewPager).sendToTarget();
			handler.postDelayed(this, INTERVAL);
		}
	};

	private void show(int position) {
		if (position < data.size()) {
			title.setText(data.get(position).get(titleKey));
		}
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == position ? dotActive : dotNormal);
		}
	}

	/** Fetches the image on a worker thread; it replaces the default image when it arrives. */
	private void load(final ImageView image, final String url) {
		new Thread() {
			public void run() {
				try {
					byte[] bytes = HttpConnection.getHttpConnection().doHttpRequest(HttpConnection.GET, url, null);
					final Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								image.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					System.out.println("ad image " + url + ": " + e);
				}
			}
		}.start();
	}
}
