/*
 * Adds no behaviour. It has the same constructor, rows and data as its parent, and only the type
 * name differs.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;

import java.util.List;

/**
 * 单选列表(优惠选择页的折扣列表), 行视图同 SingleSelectionListViewAdapter
 */
public class SingleSelectionListViewAdapter2 extends SingleSelectionListViewAdapter {

    public SingleSelectionListViewAdapter2(Context context, List<String> datas) {
        super(context, datas);
    }
}
