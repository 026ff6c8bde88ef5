/*
 * Callback pair: doInBackground's int result is passed to OnComplete once it finishes.
 */
package com.example.theessenceof.dialog;

public abstract class MyOnProcessListener {
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_ERROR = 1;

	// 等待的内容
	public abstract int doInBackground();

	// 等待结束之后需要做的处理
	public abstract void OnComplete(int ret);
}
