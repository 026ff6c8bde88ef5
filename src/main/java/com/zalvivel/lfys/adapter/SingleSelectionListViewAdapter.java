/*
 * Each row is just the root view of item_single_selection2, and its text is set from the string at
 * that position. No holder is needed because the root itself is the only view.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.zalvivel.lfys.R;

import java.util.List;

/**
 * 单选列表, 每行一个 CheckedTextView(行的根视图), 选中状态由 ListView 的单选模式维护
 */
public class SingleSelectionListViewAdapter extends BaseListAdapter<String> {

    public SingleSelectionListViewAdapter(Context context, List<String> datas) {
        super(context);
        setData(datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_single_selection2, parent, false);
        }
        ((CheckedTextView) convertView).setText(getItem(position));
        return convertView;
    }
}
