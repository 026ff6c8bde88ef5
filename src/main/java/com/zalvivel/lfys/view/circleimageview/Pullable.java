/*
 * Reports whether a view is at its top or bottom edge.
 */
package com.zalvivel.lfys.view.circleimageview;

public interface Pullable {
	/**
	 * 判断是否可以加载更多，即是否滑到底部
	 */
	boolean canPullUp();

	/**
	 * 判断是否可以刷新，即是否滑到顶部
	 */
	boolean canPullDown();

}
