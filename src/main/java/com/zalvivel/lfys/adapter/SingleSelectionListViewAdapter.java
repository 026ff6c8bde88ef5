package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zalvivel.lfys.R;

import java.util.List;

/**
 * 单选列表, 每行一个 CheckedTextView(行的根视图), 选中状态由 ListView 的单选模式维护
 */
public class SingleSelectionListViewAdapter extends BaseAdapter {

    private List<String> datas;
    private LayoutInflater inflater;

    public SingleSelectionListViewAdapter(Context context, List<String> datas) {
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 替换数据, 调用方自行 notifyDataSetChanged
     */
    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public String getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_single_selection2, parent, false);
        }
        ((CheckedTextView) convertView).setText(datas.get(position));
        return convertView;
    }
}
