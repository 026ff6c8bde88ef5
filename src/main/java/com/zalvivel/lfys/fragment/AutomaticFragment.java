/*
 * Displays the fragment_automatic layout with no behaviour added beyond BaseFragment's initViews.
 */
package com.zalvivel.lfys.fragment;

import com.zalvivel.lfys.R;

public class AutomaticFragment extends BaseFragment {

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_automatic;
    }
}
