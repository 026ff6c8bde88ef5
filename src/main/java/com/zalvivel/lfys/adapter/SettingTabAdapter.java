/*
 * Connects a FlowRadioGroup of tabs to a list of fragments shown in one container. Each child of
 * the group is a RelativeLayout whose first child's id is the id the group checks. The child's
 * position is also the index into the fragment list. A check finds that index, hides the current
 * fragment and shows or adds the chosen one, then marks only that child as selected.
 */
package com.zalvivel.lfys.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.zalvivel.lfys.view.circleimageview.FlowRadioGroup;

import java.util.List;

public class SettingTabAdapter implements FlowRadioGroup.OnCheckedChangeListener {
	/**
	 * Has an empty callback; callers subclass it to learn the checked id and tab index after each
	 * switch.
	 */
	static class OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(FlowRadioGroup radioGroup, int checkedId, int i) {
			
		}
	}

	private List<Fragment> fragments;

	private FlowRadioGroup rgTab;

	private int fragmentContentId;

	/**
	 * Starts at 0, matching the fragment added in the constructor.
	 */
	private int currentTab;

	private FragmentActivity fragmentActivity;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	private FragmentTransaction ft;

	public SettingTabAdapter(FragmentActivity fragmentActivity, 
			List<Fragment> fragments,int fragmentContentId, FlowRadioGroup rgs) {
		this.fragments = fragments;
		this.rgTab = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		ft = this.fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		// The first tab is checked before this object is registered as the listener, so that check
		// does not run showTab. Fragment 0 is added directly instead.
		setChecked(0);
		ft.commit();
		rgs.setOnCheckedChangeListener(this);
	}

	private void setChecked(int pos) {
		RelativeLayout layout = (RelativeLayout) rgTab.getChildAt(pos);
		layout.setSelected(true);
		int id = layout.getChildAt(0).getId();
		rgTab.check(id);
	}

	private final int maxTab = 6;
	private void showTab(int idx) {
		Fragment fragment = fragments.get(idx);
		if (currentTab != idx) {
			ft = fragmentActivity.getSupportFragmentManager()
					.beginTransaction();
			// A fragment is added on its first selection and only hidden or shown after that, so
			// switching back keeps its state. For example, moving from tab 0 to tab 2 the first
			// time hides fragment 0 and adds fragment 2.
			if (!fragment.isAdded()) {
				ft.hide(getCurrentFragment())
						.add(fragmentContentId, fragment).commit();
			} else {
				ft.hide(getCurrentFragment()).show(fragment).commit();
			}
			currentTab = idx;
		}
		// This runs even when the tab did not change, so the selected state of the children always
		// matches idx.
		for (int i = 0; i < rgTab.getChildCount(); i++) {
			if (i == idx) {
				((RelativeLayout) rgTab.getChildAt(i)).setSelected(true);
			} else {
				((RelativeLayout) rgTab.getChildAt(i)).setSelected(false);
			}
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	@Override
	public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
		for (int i = 0; i < rgTab.getChildCount(); i++) {
			// Finds the child whose first view carries the checked id. Its position picks the
			// fragment, so the fragment list order must match the child order.
			if (((RelativeLayout) rgTab.getChildAt(i)).getChildAt(0).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener!=null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(group, checkedId, i);
				}
			}
		}
	}
}
