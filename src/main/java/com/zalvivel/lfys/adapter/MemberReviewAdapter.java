/*
 * Lists members with their name, telephone number and portrait, plus a button that opens a
 * MemberReviewDialog for that member. Items come from BaseListAdapter's typed getItem, and
 * recycled rows keep their views in a ViewHolder tag.
 */
package com.zalvivel.lfys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BaseActivity;
import com.zalvivel.lfys.entity.resp.MemberEntity;
import com.zalvivel.lfys.util.ImageLoader;
import com.zalvivel.lfys.view.circleimageview.MemberReviewDialog;

public class MemberReviewAdapter extends BaseListAdapter<MemberEntity> {

	public MemberReviewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_member_review,
					null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_member_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_portrait);
			holder.tvCardnum = (TextView) convertView
					.findViewById(R.id.tv_member_number);
			holder.btnReview = (Button) convertView
					.findViewById(R.id.btn_review);
			convertView.setTag(holder);
		}
		// entity is final so the click listener can capture it. The listener is replaced on every
		// bind, so a recycled row's button opens the dialog for the member now shown.
		final MemberEntity entity = getItem(position);
		// The number field is filled from getTel, not from the card number.
		holder.tvCardnum.setText(entity.getTel());
		holder.tvName.setText(entity.getTruename());
		holder.btnReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to BaseActivity, so this adapter must be built with a
				// BaseActivity context, or the click throws ClassCastException.
				MemberReviewDialog dialog = new MemberReviewDialog((BaseActivity)context);
				dialog.setMember(entity);
				dialog.show();
			}
		});
		// A new ImageLoader is created on each getView call.
		new ImageLoader(context).DisplayImage(entity.getPortrait(),
				holder.imageView);
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName;
		private TextView tvCardnum;
		private Button btnReview;
		private ImageView imageView;
	}

}
