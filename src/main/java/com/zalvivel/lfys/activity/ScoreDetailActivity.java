/*
 * Shows one points record, passed in through the launching Intent, as read-only text. onCreate
 * sets the layout and lets xUtils inject the annotated TextViews, then initViews sets the top bar
 * title and calls fillData, which copies the record's fields into those views. Injection has to
 * run before initViews, or every view field would still be null when fillData writes to it.
 */
package com.zalvivel.lfys.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.ScoreRecordEntity;
import com.zalvivel.lfys.util.DateUtil;

/**
 * 积分详情
 */
public class ScoreDetailActivity extends NavigationActivity {

    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @ViewInject(R.id.tv_money)
    private TextView tvMoney;
    @ViewInject(R.id.tv_cardnum)
    private TextView tvCardnum;
    @ViewInject(R.id.tv_reason)
    private TextView tvReason;
    @ViewInject(R.id.tv_change)
    private TextView tvChange;
    @ViewInject(R.id.tv_type)
    private TextView tvType;
    @ViewInject(R.id.tv_info)
    private TextView tvInfo;
    @ViewInject(R.id.tv_leftscore)
    private TextView tvLeftscore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initTopNavigationBar();
        tvTopbarTitle.setVisibility(View.VISIBLE);
        tvTopbarTitle.setText("积分详情");
        fillData();

    }

    private void fillData() {

        // The record arrives serialized under the extra key INTENT_ENTITY; when that extra is
        // absent the cast gives null, nothing is set, and every view keeps its layout text.
        ScoreRecordEntity itemScoreRecordEntity = (ScoreRecordEntity)getIntent().getSerializableExtra("INTENT_ENTITY");
        if(itemScoreRecordEntity != null){
            // Name and card number are joined as name（card), e.g. truename A with cardnum 123
            // shows A（123).
            tvCardnum.setText(itemScoreRecordEntity.truename+"（"+itemScoreRecordEntity.cardnum+")");
            tvMoney.setText(itemScoreRecordEntity.change);
            // The raw time value is passed through DateUtil.timestampToString for display rather
            // than shown as is.
            tvTime.setText(DateUtil.timestampToString(itemScoreRecordEntity.time));
            tvReason.setText(itemScoreRecordEntity.reason);
            tvChange.setText(itemScoreRecordEntity.change);
            tvLeftscore.setText(itemScoreRecordEntity.leftscore);
            tvType.setText(itemScoreRecordEntity.type);
            tvInfo.setText(itemScoreRecordEntity.info);
        }
    }
}
