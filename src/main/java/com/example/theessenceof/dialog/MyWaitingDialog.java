/*
 * Shows an optional waiting dialog while a listener's doInBackground runs on a new thread, then
 * calls OnComplete with the result on the UI thread and dismisses that dialog. Call getDlg first
 * to set the context, which must be an Activity. Show captures the listener, activity and dialog,
 * so later getDlg calls leave a running task untouched.
 */
package com.example.theessenceof.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class MyWaitingDialog {
	Context context;
	MyOnProcessListener s_process;
	boolean running;
	int progress = 0;
	ProgressWheel pw_two;
	static MyWaitingDialog s_dlg = null;
	private LayoutInflater inflater; // 可以保存上下文并且用来加载资源文件
	private Dialog dialog; // 创建自定义风格的对话框

	private MyWaitingDialog(Context context, MyOnProcessListener process) {
		this.context = context;
		s_process = process;
	}

	/**
	 * One shared instance; each call swaps in the new context and listener for the next Show. A task
	 * still running from an earlier Show keeps its own listener, activity and dialog.
	 */
	public static MyWaitingDialog getDlg(Context context, MyOnProcessListener process) {
		if (s_dlg == null) {
			s_dlg = new MyWaitingDialog(context, process);
		} else {
			s_dlg.context = context;
			s_dlg.s_process = process;
		}
		return s_dlg;
	}

	public void Show(int resource, int id, int theme, boolean cancelable, int x, int y, int diaflag) {
		inflater = LayoutInflater.from(context);
		// Only diaflag 0 builds and shows a dialog; any other value runs the task with no dialog
		// and skips the dismissal.
		if (diaflag == 0) {// 前半部分先显示
			createDialog(resource, id, theme, cancelable, x, y);
			dialog.show();
		}
		// Copying these into finals lets the thread keep this call's listener, activity and dialog
		// even if getDlg or a later Show replaces the fields.
		final MyOnProcessListener process = s_process;
		// This cast throws ClassCastException unless the context is an Activity.
		final Activity activity = (Activity) context;
		final Dialog shown = dialog;
		// 运行一个线程去处理结果，完成后回到UI线程回调（界面已销毁则不再回调）
		new Thread() {
			public void run() {
				final int ret = process.doInBackground();// 处理在线程中
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A destroyed activity gets neither the callback nor the dismissal.
						if (activity.isDestroyed()) {
							return;
						}
						process.OnComplete(ret);// 线程结束后执行
						if (diaflag == 0) {
							shown.dismiss();
						}
					}
				});// 回到UI线程执行
			};
		}.start();// 线程启动处理
	}

	/**
	 * 关闭对话框
	 */
	public void Hide() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes a second Hide do nothing.
			dialog = null;
		}
	}

	/**
	 * 创建dialog对话框样式 资源布局为resource，按x、y偏移显示
	 */
	private View createDialog(int resource, int id, int theme, boolean cancelable,
			int x, int y) {
		// The layout is inflated without a parent and becomes the whole content of a dialog styled
		// by theme.
		View diaView = View.inflate(context, resource, null);
		dialog = new Dialog(context, theme);
		dialog.setCancelable(cancelable);
		dialog.setContentView(diaView); // 布局添加到对话框
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The offsets are written into the window's layout attributes, which
		// onWindowAttributesChanged then applies.
		lp.x = x;
		lp.y = y;
		dialog.onWindowAttributesChanged(lp);// 更新属性
		dialog.show();// 显示
		return diaView;
	}

	/**
	 * 显示Toast提示
	 */
	public static void showTost(Context context, String showStr, int duration) {
		Toast.makeText(context, showStr, duration).show();
	}
}
