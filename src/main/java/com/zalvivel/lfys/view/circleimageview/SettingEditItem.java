/*
 * Settings row with a label and a current-value text. Tapping anywhere on the row asks the hosting
 * BaseActivity to open InputTextActivity for a result, passing the row's sp key as the INTENT_SP
 * extra. Both texts come from the SettingItem attributes or the setters.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BaseActivity;
import com.zalvivel.lfys.activity.InputTextActivity;
import com.zalvivel.lfys.activity.SettingFragment;

public class SettingEditItem extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private String text;
	private String content;
	private String spStr;
	public SettingEditItem(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_setting_edit, this);
		initViews();
	}

	public SettingEditItem(Context context ,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_setting_edit, this);
		// Indices are positions in the SettingItem styleable. An attribute left out yields null,
		// which setText and setContent ignore, so the layout's own text stays.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
		// SettingItem属性下标：0 content，2 sp，3 text
		spStr = (String)ta.getText(2);
		text = (String)ta.getText(3);
		content = (String)ta.getText(0);
		initViews();
	}

	private void initViews(){
		tvContent=(TextView)findViewById(R.id.tv_content);
		tvLabel=(TextView)findViewById(R.id.tv_item_name);

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl_item);
		rl.setOnClickListener(this);

		setText(text);
		setContent(content);
	}

	private TextView tvLabel,tvContent;
	public void setText(String text)
	{
		if(tvLabel!=null && text!=null)
			tvLabel.setText(text);
	}

	public void setContent(String text)
	{
		if(tvContent!=null && text!=null)
			tvContent.setText(text);
	}

	public void setSp(String sp){
		spStr = sp;
	}

	@Override
	public void onClick(View v) {
		// The cast fails unless the view was inflated with a BaseActivity context.
		BaseActivity activity = ((BaseActivity)context);
		Intent intentText = new Intent(activity, InputTextActivity.class);
		// spStr stays null when neither the sp attribute nor setSp supplied it.
		intentText.putExtra("INTENT_SP",spStr);
		activity.startActivityForResult(intentText, SettingFragment.RequestEdit);
	}
}
