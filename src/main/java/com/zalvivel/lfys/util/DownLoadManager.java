/*
 * Downloads a file over HTTP into update.apk under the app's external Downloads folder, falling
 * back to internal files, and drives a ProgressDialog in bytes as it goes. The call blocks on
 * network I/O, so it must run off the main thread. Each download overwrites the previous file.
 */
package com.zalvivel.lfys.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk到应用的外部文件目录Download/下（无外部存储时用内部files目录）
 */
public class DownLoadManager {

    /**
     * 下载文件，进度显示在pd上（单位字节），失败抛异常
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(30000);
        int code = conn.getResponseCode();
        // Any final status other than 200 aborts before the output file is opened.
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new Exception("download failed: HTTP " + code);
        }
        pd.setMax(conn.getContentLength());

        Context context = Global.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "update.apk");
        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int len;
            int total = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // Progress is the running byte count, matching the max set from Content-Length.
                pd.setProgress(total);
            }
        } finally {
            // The streams and the connection are released even when a read or write throws.
            fos.close();
            is.close();
            conn.disconnect();
        }
        return file;
    }
}
