package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.MemberEntity;
import com.zalvivel.lfys.util.ImageLoader;

import java.util.List;

/**
 * 会员列表: 头像、姓名、卡号、卡类型、手机号
 */
public class MemberListViewAdapter extends BaseAdapter {

    private List<MemberEntity> datas;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public MemberListViewAdapter(Context context, List<MemberEntity> datas) {
        this.datas = datas;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    public void setDatas(List<MemberEntity> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public MemberEntity getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_member_list, parent, false);
            holder = new ViewHolder();
            holder.ivPortrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
            holder.tvTruename = (TextView) convertView.findViewById(R.id.tv_truename);
            holder.tvCardnum = (TextView) convertView.findViewById(R.id.tv_cardnum);
            holder.tvCardname = (TextView) convertView.findViewById(R.id.tv_cardname);
            holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberEntity entity = datas.get(position);
        holder.tvTruename.setText(entity.getTruename());
        holder.tvCardnum.setText(entity.getCardnum());
        holder.tvCardname.setText(entity.getCardname());
        holder.tvTel.setText(entity.getTel());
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
