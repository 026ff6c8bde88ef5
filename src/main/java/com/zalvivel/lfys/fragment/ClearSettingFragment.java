/*
 * Displays the fragment_clear_setting layout with no behaviour added beyond BaseFragment's
 * initViews.
 */
package com.zalvivel.lfys.fragment;

import com.zalvivel.lfys.R;

public class ClearSettingFragment extends BaseFragment {

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_clear_setting;
    }
}
