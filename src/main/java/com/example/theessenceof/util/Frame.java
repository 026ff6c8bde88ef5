package com.example.theessenceof.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Builds a bottom tab bar: one FragmentTabHost tab per fragment class, each with its title and icon.
 */
public class Frame {
	private FragmentActivity activity;
	private Class[] fragments;
	private String[] titles;
	private int[] icons;

	public Frame(FragmentActivity activity, Class[] fragments, String[] titles, int[] icons) {
		this.activity = activity;
		this.fragments = fragments;
		this.titles = titles;
		this.icons = icons;
	}

	/**
	 * Sets up the tab host (its pages go into realContentId, each created with args), gives each tab
	 * an indicator inflated from indicatorLayout (titleId and imageId filled) on tabBackground, and
	 * opens the tab current.
	 */
	public void initView(int tabHostId, FragmentManager manager, int realContentId, Bundle args, int tabBackground,
			int indicatorLayout, int titleId, int imageId, int current) {
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(tabHostId);
		tabHost.setup(activity, manager, realContentId);
		for (int i = 0; i < fragments.length; i++) {
			View indicator = LayoutInflater.from(activity).inflate(indicatorLayout, null);
			((TextView) indicator.findViewById(titleId)).setText(titles[i]);
			((ImageView) indicator.findViewById(imageId)).setImageResource(icons[i]);
			tabHost.addTab(tabHost.newTabSpec(titles[i]).setIndicator(indicator), fragments[i], args);
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(tabBackground);
		}
		tabHost.setCurrentTab(current);
	}
}
