/*
 * Builds QR and CODE_128 bitmaps with ZXing and handles camera and picked images. Both barcode
 * methods encode to a BitMatrix and share toBitmap to turn it into black and white pixels.
 * openCamera fills the static path and uri fields, and uriToBitmap later reads that same uri
 * field. So openCamera, or code that assigns uri, must run before uriToBitmap in the result
 * handler. uriToPath instead takes its uri as a parameter and, when no readable file path exists,
 * copies the content into the cache directory.
 */
package com.zalvivel.lfys.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具:二维码、条形码、拍照
 */
public class ImageUtil {
    /**
     * 拍照保存的文件路径
     */
    public static String path;
    /**
     * 拍照或相册选择的图片
     */
    public static Uri uri;

    /**
     * Must match the authority of the FileProvider declared in the manifest, or getUriForFile
     * throws.
     */
    private static final String AUTHORITY = "com.lfwin.lfys.fileProvider";

    /**
     * 生成二维码图片
     *
     * @param content 二维码内容
     * @param logo    中间的logo,可为null
     */
    public static Bitmap createQRImage(Context context, String content, Bitmap logo) {
        // Empty content returns null without encoding.
        if (content == null || content.length() == 0) {
            return null;
        }
        // The side length is two thirds of the screen width, for example 720 on a 1080-pixel
        // screen. 400 is used if the metrics report nothing.
        int size = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        if (size <= 0) size = 400;
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H keeps the code readable while its centre is covered by the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            Bitmap bitmap = toBitmap(matrix);
            if (logo != null) {
                Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(result);
                // The logo is a fifth of the side, for example 144 on a 720 code, drawn at
                // (720-144)/2 = 288 on both axes.
                int logoSize = size / 5;
                Bitmap scaled = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);
                canvas.drawBitmap(scaled, (size - logoSize) / 2f, (size - logoSize) / 2f, null);
                return result;
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 生成一维码(CODE_128)
     */
    public static Bitmap CreateOneDCode(String content) {
        if (content == null || content.length() == 0) {
            return null;
        }
        try {
            // Output is a fixed 384x100 bitmap. Content that CODE_128 cannot encode throws, and
            // the method returns null.
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, 384, 100);
            return toBitmap(matrix);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout as setPixels expects, with the stride equal to the width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 打开相机拍照,照片保存到path,uri指向该文件
     */
    public static void openCamera(Activity activity, int requestCode) {
        File dir = new File(activity.getCacheDir(), "camera");
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        path = file.getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write into the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 读取uri对应的图片(缩小到边长不超过1024)
     */
    public static Bitmap uriToBitmap(Context context) {
        // Reads the static uri, not a parameter, so it decodes the last image that openCamera or
        // other code assigned.
        if (uri == null) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            if (in != null) in.close();
            // Doubles the sample until both sides fit in 1024, for example 4000x3000 gives 4 and
            // decodes to 1000x750.
            int sample = 1;
            while (options.outWidth / sample > 1024 || options.outHeight / sample > 1024) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取得uri对应的文件路径,取不到时复制到缓存目录
     */
    public static String uriToPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(0);
                // The media DATA column may be missing or may point to an unreadable file, in
                // which case the content is copied instead.
                if (data != null && new File(data).canRead()) {
                    return data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        File dir = new File(context.getCacheDir(), "album");
        if (!dir.exists()) dir.mkdirs();
        // The millisecond time names each copy, so repeated calls create new files in cache/album.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream or an I/O failure makes the result null.
            if (in == null) return null;
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
