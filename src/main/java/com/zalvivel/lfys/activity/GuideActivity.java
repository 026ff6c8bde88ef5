/*
 * Shows the first-launch guide. Its start button stores SP_ISFIRST_LAUNCH_APP as "1", opens
 * HomeActivity and closes the guide.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;

/**
 * 首次启动的引导页：看完后记下SP_ISFIRST_LAUNCH_APP，以后LaunchActivity直接进首页
 */
public class GuideActivity extends BaseActivity {
    @ViewInject(R.id.btn_start)
    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate skips its layout step because getLayoutId stays 0 here, so layout,
        // injection and initViews are done in this method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        btnStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            sputil.putString("SP_ISFIRST_LAUNCH_APP", "1");
            intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
            // Finishing takes the guide off the back stack, so Back from the home screen does not
            // return here.
            finish();
        }
        super.onClick(v);
    }
}
