package com.zalvivel.lfys.view.circleimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BaseActivity;

/**
 * Labelled switch row. When spStr is non-empty, every change is stored under that key through the
 * hosting BaseActivity's sputil, and a row that its screen does not set shows what is stored.
 */
public class SettingCheckItem extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{

	private Context context;
	private UISwitchButton switchButton;
	private String text;
	private String spStr;
	private boolean isChecked;
	private boolean isSet;// 已由代码设置过开关
	private OnCheckedChanged onCheckedChanged;

	public SettingCheckItem(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_setting_check, this);
		initViews();
	}

	public SettingCheckItem(Context context ,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_setting_check, this);
		// The indices follow the attribute order declared in SettingItem, so reordering that
		// declaration changes what is read. ischecked defaults to true.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
		// SettingItem属性下标：1 ischecked，2 sp，3 text
		spStr = (String)ta.getText(2);
		isChecked = ta.getBoolean(1, true);
		text = (String)ta.getText(3);
		ta.recycle();
		initViews();
	}

	private void initViews(){
		switchButton = (UISwitchButton)findViewById(R.id.sb_is_checked);
		// The state is set before the listener is attached, so the initial value neither writes
		// the preference nor notifies anyone.
		switchButton.setChecked(isChecked);
		switchButton.setOnCheckedChangeListener(this);
		tvLabel=(TextView)findViewById(R.id.tv_item_name);
		setText(text);
	}

	private TextView tvLabel;
	public void setText(String text)
	{
		if(tvLabel!=null && text!=null)
			tvLabel.setText(text);
	}

	public void setSp(String sp){
		spStr = sp;
	}

	/**
	 * When the switch reports a change, it passes through onCheckedChanged, so it is persisted and
	 * forwarded as well.
	 */
	public void setChecked(boolean checked){
		isSet = true;
		switchButton.setChecked(checked);
	}

	/**
	 * A row with an sp key that no code has set shows the stored value once it is on screen, with
	 * its layout's ischecked as the default.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(!isSet && !TextUtils.isEmpty(spStr))
			setChecked(((BaseActivity)context).sputil.getBoolean(spStr, isChecked));
	}

	public void setOnCheckedChanged(OnCheckedChanged onCheckedChanged){
		this.onCheckedChanged = onCheckedChanged;
	}

	public interface OnCheckedChanged{
		void onChanged(SettingCheckItem checkItem,boolean isChecked);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!TextUtils.isEmpty(spStr))
			((BaseActivity)context).sputil.putBoolean(spStr,isChecked);
		if(onCheckedChanged!=null){
			onCheckedChanged.onChanged(this,isChecked);
		}
	}
}
