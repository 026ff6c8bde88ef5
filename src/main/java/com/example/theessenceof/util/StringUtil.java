package com.example.theessenceof.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.example.theessenceof.dialog.MyWaitingDialog;
import com.example.theessenceof.http.HttpConnection;

import java.io.File;
import java.io.FileOutputStream;

public class StringUtil {

	/** This app's package information (versionName, versionCode). */
	public static PackageInfo Version(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * When newVersion is above the installed one, shows the dialog of the given layout (its
	 * cancelId view, shown here, closes it); "立即更新" downloads url into
	 * files/&lt;apkDir&gt;/&lt;fileName&gt; under a progress dialog saying loadingRes, then offers the
	 * file to the package installer.
	 */
	public static void showUpdateDialog(final Activity activity, PackageInfo current, String newVersion,
			int layout, int cancelId, final int loadingRes, final String url, final String apkDir,
			final String fileName) {
		if (compareVersion(newVersion, current.versionName) <= 0) {
			return;
		}
		View view = LayoutInflater.from(activity).inflate(layout, null);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("发现新版本 " + newVersion)
				.setView(view).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						download(activity, loadingRes, url, new File(new File(activity.getFilesDir(), apkDir), fileName));
					}
				}).create();
		View cancel = view.findViewById(cancelId);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Compares dotted versions part by part as numbers ("1.10" is above "1.9"); a missing part counts 0. */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(x, i) - number(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	private static void download(final Activity activity, int loadingRes, final String url, final File file) {
		final ProgressDialog pd = ProgressDialog.show(activity, null, activity.getString(loadingRes));
		new Thread() {
			public void run() {
				boolean done = false;
				try {
					byte[] data = HttpConnection.getHttpConnection().doHttpRequest(HttpConnection.GET, url, null);
					if (data != null) {
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
						done = true;
					}
				} catch (Exception e) {
					System.out.println("download " + url + ": " + e);
				}
				final boolean ok = done;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (ok) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(FileProvider.getUriForFile(activity, "com.lfwin.lfys.fileProvider", file),
									"application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							activity.startActivity(intent);
						} else {
							MyWaitingDialog.showTost(activity, "下载失败", Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Images of Html.fromHtml, drawn w x h: mode 1 takes the source as a resource id, mode 2 as a
	 * file path, mode 3 as an http address (fetched on the calling thread).
	 */
	public static Html.ImageGetter imageGetter(final int mode, final Context context, final int w, final int h) {
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable d = null;
				try {
					if (mode == 1) {
						d = context.getResources().getDrawable(Integer.parseInt(source));
					} else if (mode == 2) {
						d = Drawable.createFromPath(source);
					} else {
						byte[] data = HttpConnection.getHttpConnection().doHttpRequest(HttpConnection.GET, source, null);
						if (data != null) {
							d = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
						}
					}
				} catch (Exception e) {
					System.out.println("image " + source + ": " + e);
				}
				if (d != null) {
					d.setBounds(0, 0, w, h);
				}
				return d;
			}
		};
	}

	/** The digits of a card number with a space after every group of four: "62220212" gives "6222 0212 ". */
	public static String formatCardNum(String num) {
		String digits = num.replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			sb.append(digits.charAt(i));
			if (i % 4 == 3) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}
}
