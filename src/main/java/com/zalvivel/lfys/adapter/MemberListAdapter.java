/*
 * Backs a two-level expandable member list. groupData holds one map per group with "group" and
 * "amount" text, and childData holds that group's MemberEntity list at the same index. Every
 * count, lookup and view method indexes both lists by groupPosition, so childData needs an entry
 * for each group. Group rows show name, amount and an arrow that follows the expanded state. Child
 * rows show a member's name, card number and portrait, loaded through one ImageLoader built in the
 * constructor and shared by all child rows.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.entity.resp.MemberEntity;
import com.zalvivel.lfys.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class MemberListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<Map<String,String>> groupData;
    private List<List<MemberEntity>> childData;

    public MemberListAdapter(Context context, List<Map<String,String>> groupData, List<List<MemberEntity>> childData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groupData = groupData;
        this.childData = childData;
		imageLoader = new ImageLoader(context);
    }
	public List<Map<String, String>> getGroupData() {
		return groupData;
	}

	/**
	 * The setters only swap references. groupData and childData should be replaced together so
	 * their indexes keep matching, and the list view redraws after notifyDataSetChanged.
	 */
	public void setGroupData(List<Map<String, String>> groupData) {
		this.groupData = groupData;
	}

	public List<List<MemberEntity>> getChildData() {
		return childData;
	}

	public void setChildData(List<List<MemberEntity>> childData) {
		this.childData = childData;
	}

	//返回一级列表的名称
    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    //返回二级列表的名称
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The member is reached through the group's inner list, so childPosition must be below
        // that list's size.
        return childData.get(groupPosition).get(childPosition);
    }

    //返回一级列表的个数
    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    //返回每个二级列表的大小
    @Override
    public int getChildrenCount(int groupPosition) {
        return childData.get(groupPosition).size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    //每个item的样式-一级列表
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView==null) { //convertView复用的缓存
            convertView = inflater.inflate(R.layout.groups, parent, false);
        }
        // The views are looked up on every call because no holder is stored in the row's tag.
        TextView groupName = (TextView) convertView.findViewById(R.id.textGroup);
        TextView groupAmount = (TextView) convertView.findViewById(R.id.textAmount);
        groupName.setText(groupData.get(groupPosition).get("group"));
        groupAmount.setText(groupData.get(groupPosition).get("amount"));

        ImageView indicator = (ImageView) convertView.findViewById(R.id.imageIndicator);
        // Both branches set an image, so a recycled group row never keeps the arrow of the group
        // it showed before.
        if (isExpanded == false)
            indicator.setImageResource(R.drawable.icon_arrow_right1);
        else
            indicator.setImageResource(R.drawable.icon_arrow_down);
        return convertView;
    }

    //每个item的样式-二级列表
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.childs, parent, false);
        }
		ImageView childImage = (ImageView) convertView.findViewById(R.id.imageChild);
		TextView childName = (TextView) convertView.findViewById(R.id.textChild);
        TextView childNumber = (TextView) convertView.findViewById(R.id.tv_vip_number_label);
		// Name, card number and portrait all come from the same MemberEntity, at
		// childData[groupPosition][childPosition].
		childName.setText(childData.get(groupPosition).get(childPosition).getTruename());
        childNumber.setText(childData.get(groupPosition).get(childPosition).getCardnum());
		String url = childData.get(groupPosition).get(childPosition).getPortrait();
		imageLoader.DisplayImage(url, childImage);
		return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
