/*
 * Binds each member in the list to a row showing portrait, name, card number, card type name and
 * phone number. It uses the classic holder pattern: a row is inflated once, its five views are
 * looked up and kept in a ViewHolder stored as the row's tag, and later calls only rebind the
 * data.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.MemberEntity;
import com.zalvivel.lfys.util.ImageLoader;

import java.util.List;

/**
 * 会员列表: 头像、姓名、卡号、卡类型、手机号
 */
public class MemberListViewAdapter extends BaseListAdapter<MemberEntity> {

    /**
     * One loader is created per adapter and is used by every row for its portrait.
     */
    private ImageLoader imageLoader;

    /**
     * The list given here becomes the adapter's data through setData, before the loader exists;
     * getView is only called later, once the adapter is attached to a list.
     */
    public MemberListViewAdapter(Context context, List<MemberEntity> datas) {
        super(context);
        setData(datas);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with false takes the parent's layout params without attaching the
            // row, which ListView does itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_list, parent, false);
            holder = new ViewHolder();
            holder.ivPortrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
            holder.tvTruename = (TextView) convertView.findViewById(R.id.tv_truename);
            holder.tvCardnum = (TextView) convertView.findViewById(R.id.tv_cardnum);
            holder.tvCardname = (TextView) convertView.findViewById(R.id.tv_cardname);
            holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
            // The tag is what lets the else branch skip all five findViewById calls when a row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberEntity entity = getItem(position);
        holder.tvTruename.setText(entity.getTruename());
        holder.tvCardnum.setText(entity.getCardnum());
        holder.tvCardname.setText(entity.getCardname());
        holder.tvTel.setText(entity.getTel());
        // This is called on every bind, recycled rows included, so the view always gets the
        // current member's portrait address.
        imageLoader.DisplayImage(entity.getPortrait(), holder.ivPortrait);
        return convertView;
    }

    static class ViewHolder {
        ImageView ivPortrait;
        TextView tvTruename;
        TextView tvCardnum;
        TextView tvCardname;
        TextView tvTel;
    }
}
