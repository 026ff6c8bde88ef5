/*
 * Loads remote images into ImageViews off the main thread. It uses a static memory cache, a static
 * three-thread pool and a per-instance file cache in the cache directory. DisplayImage tags the
 * view with the url and serves memory hits at once. Otherwise it queues loadBitmap, which tries
 * the cached file before downloading, then caches the result and posts it back to the main thread.
 * The view tag is the guard that stops a late result from landing on a recycled view.
 */
package com.zalvivel.lfys.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片(会员头像等), 内存缓存 + 文件缓存。
 * 缓存和线程池为全部实例共用, 列表每行新建实例也不会重复下载。
 */
public class ImageLoader {

    /** 解码后图片的最大边长(像素) */
    private static final int MAX_SIZE = 300;

    /**
     * The cache budget is one sixteenth of the heap limit in bytes, for example 16 MB for a 256 MB
     * heap. Each bitmap is weighed by its pixel bytes.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 显示 url 指向的图片。url 为空时清空图片;
     * 加载完成时 ImageView 已被复用到别的 url 则不再设置。
     */
    public void DisplayImage(final String url, final ImageView imageView) {
        // The tag is set first, even for an empty url, so a pending load for an earlier url sees
        // the mismatch and is dropped.
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Cleared so that a recycled view does not show the previous row's picture while the new
        // one loads.
        imageView.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = loadBitmap(url);
                if (bmp == null) {
                    return;
                }
                // Cached even if the view has moved on, so the next request for this url is a
                // memory hit.
                memoryCache.put(url, bmp);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadBitmap(String url) {
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
        // A missing or undecodable cached file returns null here, and the download that follows
        // overwrites it.
        Bitmap bitmap = decodeFile(file);
        if (bitmap != null) {
            return bitmap;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            return decodeFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partial download so that it is not taken for a cached image next time.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private Bitmap decodeFile(File file) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int scale = 1;
        // Doubles the scale while both sides would stay at least 300. For example, 1300x1000 stops
        // at scale 2 and decodes to 650x500. A failed bounds read leaves the scale at 1.
        while (options.outWidth / (scale * 2) >= MAX_SIZE
                && options.outHeight / (scale * 2) >= MAX_SIZE) {
            scale *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getPath(), decode);
    }
}
