/*
 * Builds a bottom sheet from the dialog_select_list layout: one button per string, each followed
 * by a gray divider, below a title bar and above a cancel button. The constructor inflates the
 * layout, keeps the title, refresh and title-bar views for the setters, and calls createItems to
 * fill ll_content. A click on an item reports its index to the listener set through
 * setOnItemClickListenr and then dismisses the dialog. setItems clears and rebuilds the list on a
 * dialog that is already built.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvivel.lfys.R;

import java.util.List;

public class ActionSheetDialog extends Dialog {
    private Context context;
    private OnItemClickListener listener;
    private List<String> items;
    private TextView tvTitle;
    private ImageButton btnRefresh;
    private RelativeLayout rlTitle;

    public ActionSheetDialog(Context context, List<String> items) {
        super(context, R.style.ActionSheetDialog);
        getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        // As in ActionSheet, the context must be an Activity or this cast fails.
        this.setOwnerActivity((Activity) context);
        this.context = context;
        this.items = items;
        View view = View.inflate(context, R.layout.dialog_select_list, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        btnRefresh = (ImageButton) view.findViewById(R.id.btn_refresh);
        rlTitle = (RelativeLayout) view.findViewById(R.id.rl_title);
        setContentView(
                view,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        createItems(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int which);
    }

    public void setTitle(String title) {
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    public ImageButton getRefrshButton() {
        return btnRefresh;
    }

    public void setTitleHidden() {
        if (rlTitle != null)
            rlTitle.setVisibility(View.GONE);
    }

    /**
     * Each button's id is its index in items, which is how the shared click handler reports which
     * row was pressed. With no listener set, an item click does nothing and the dialog stays open.
     * With null items, only the cancel button is wired.
     */
    @SuppressLint("NewApi")
    private void createItems(View root) {
        if (items != null) {
            LinearLayout llContent = (LinearLayout) root.findViewById(R.id.ll_content);
            for (int i = 0; i < items.size(); i++) {
                Button btn = new Button(context);
                btn.setId(i);
                btn.setText(items.get(i));
                btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_btn_white));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                Divider divider = new Divider(context);
                // The 40 dp row height is converted with the screen density, so at a density of
                // 2.0 each row is 80 px tall.
                layoutParams.height = dp2px(40);
                btn.setLayoutParams(layoutParams);
                llContent.addView(btn);
                llContent.addView(divider);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v.getId());
                            dismiss();
                        }
                    }
                });
            }
        }
        Button btnCancle = (Button) root.findViewById(R.id.btn_cancle);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The rebuild starts from the decor view because ll_content lives inside the content view set
     * in the constructor. The cancel listener is attached again and replaces the earlier one.
     */
    public void setItems(List<String> items) {
        this.items = items;
        ((LinearLayout) findViewById(R.id.ll_content)).removeAllViews();
        createItems(getWindow().getDecorView());
    }

    public void setOnItemClickListenr(OnItemClickListener listener) {
        this.listener = listener;
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
