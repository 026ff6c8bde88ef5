/*
 * Keeps the items in one list that getCount, getItem and getItemId read. Callers can replace,
 * append to or clear that list, and each of these calls notifyDataSetChanged so the view redraws.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只需实现getView
 *
 * @param <T> 列表项类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> datas = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 当前数据列表(不为null)，改动后需调用notifyDataSetChanged
     */
    public List<T> getDatas() {
        return datas;
    }

    /**
     * 替换数据并刷新
     */
    public void setData(List<T> list) {
        // The caller's list itself is kept rather than copied, so later addDatas and clear calls
        // change that list too; null becomes an empty list.
        datas = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    /**
     * 同setData
     */
    public void setDatas(List<T> list) {
        setData(list);
    }

    /**
     * 追加数据并刷新
     */
    public void addDatas(List<T> list) {
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空数据并刷新
     */
    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the data changes.
        return position;
    }
}
