/*
 * Lists KeyValue pairs as single-selection rows that show only each pair's value, reusing recycled
 * rows through a tagged holder.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.lidroid.xutils.db.table.KeyValue;
import com.zalvivel.lfys.R;

public class DropDownAdapter extends BaseListAdapter<KeyValue> {
    public DropDownAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Every row this adapter creates gets its holder tag here, so a recycled view handed back
        // can be cast without further checks.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_single_selection, null);
            viewHolder = new ViewHolder();
            viewHolder.ctv = (CheckedTextView) convertView.findViewById(R.id.ctv_selection);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        KeyValue keyValue = getItem(position);
        // Only value is shown, through toString, so any object type works as the label.
        viewHolder.ctv.setText(keyValue.value.toString());

        return convertView;
    }

    class ViewHolder {
        CheckedTextView ctv;
    }
}
