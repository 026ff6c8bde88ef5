package com.zalvivel.lfys.common;

/**
 * The implementer receives the request result as one string and parses it itself.
 */
public interface HttpCallBack {
	/**
	 * 返回值
	 * @param result
	 *            返回的结果
	 * @return void
	 */
	public void httpCallBack(String result);

}
