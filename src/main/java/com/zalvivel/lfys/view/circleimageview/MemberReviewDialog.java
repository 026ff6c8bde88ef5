/*
 * Dialog for reviewing a member: it shows the member's name and lets the user pick an expiry date
 * on a wheel picker. On OK it builds request params from the card number and expiry through
 * BaseActivity.getMemberParams and POSTs them with the activity's HTTP client. setMember must be
 * called with a non-null member before OK does anything. The reply is decrypted with the member
 * key and read as JSON. Status "1" posts RefreshReviewEvent on EventBus and closes the dialog; any
 * other status shows the server's info text.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BaseActivity;
import com.zalvivel.lfys.entity.resp.MemberEntity;
import com.zalvivel.lfys.event.RefreshReviewEvent;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.util.SharedPreferencesUtil;

import java.util.Calendar;
import java.util.Date;

import jsc.kit.wheel.dialog.DateTimeWheelDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberReviewDialog extends Dialog {
    private BaseActivity context;
    private MemberEntity memberEntity;
    private TextView tvDate;
    private SharedPreferencesUtil spUtil;
    private Dialog loadingDialog;

    public MemberReviewDialog(BaseActivity context) {
        super(context, R.style.CustomAlertDialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
        spUtil = new SharedPreferencesUtil(context);
        View view = View.inflate(context, R.layout.dialog_member_review, null);
        view.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvDate = (TextView) view.findViewById(R.id.tv_date);
        view.findViewById(R.id.ll_select_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 3 maps to wheel mode 2. With a null end, the range runs from three years
                // back to 99 years ahead. The picked date is written to tvDate using DateUtil
                // format 2.
                MyWheelDatePickerDialog.createDialog(3, Calendar.getInstance().getTime(), null, context, new DateTimeWheelDialog.OnClickCallBack() {
                    @Override
                    public boolean callBack(View v, Date date) {
                        String dateStr = DateUtil.dateToDateString(date, 2);
                        tvDate.setText(dateStr);
                        return false;
                    }
                }, null);
            }
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberEntity != null) {
                    String endDateStr = tvDate.getText().toString();
                    // "0" is sent as the expiry when no date has been picked. Otherwise the picked
                    // day is extended to 23:59:59, so the expiry covers that whole day, before
                    // DateUtil turns it into milliseconds.
                    String timeStamp = "0";
                    if (!TextUtils.isEmpty(endDateStr)) {
                        timeStamp = DateUtil.dateToMillis1(endDateStr + " 23:59:59");
                    }
                    doReview(timeStamp);
                }
            }
        });

        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The width is written into the window's attributes object as 75% of the screen width,
        // e.g. 1080 px gives 810 px.
        params.width = (int) (screenWidth * 0.75);

    }

    /**
     * The name view is looked up through the dialog, which works because the content view is set
     * in the constructor. A null member is still stored, which leaves the OK button inactive.
     */
    public void setMember(MemberEntity member) {
        this.memberEntity = member;
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        if (tvName != null && member != null) {
            tvName.setText(memberEntity.getTruename());
        }
    }

    @SuppressWarnings("deprecation")
    private void chooseDate() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                String date = year + "-" + String.valueOf(monthOfYear + 1) + "-"
                        + dayOfMonth;
                Date selectedDate = DateUtil.stringToDate(date);
                // Today is parsed back from DateUtil's own date string, so both sides of the
                // comparison go through the same string parsing instead of using the current
                // instant.
                Date currentDate = DateUtil.stringToDate(DateUtil.currentDate());
                if (selectedDate.getTime() <= currentDate.getTime()) {
                    PromptUtil.toast(getContext(), "\u8bf7\u9009\u62e9\u6b63\u786e\u7684\u8fc7\u671f\u65e5\u671f");
                } else {
                    tvDate.setText(date);
                }
            }
        };

        Calendar calendar = Calendar.getInstance();
        Date now = DateUtil.stringToDate(DateUtil.currentDate());
        calendar.setTime(now);

        MyDatePickerDialog dialog = new MyDatePickerDialog(getContext(),
                listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("请选择到期日期");
        dialog.show();

    }

    /**
     * The loadingDialog field is shared by the three callbacks: onStart shows it, and both
     * onFailure and onSuccess dismiss it before handling the result.
     */
    private void doReview(String expiredate) {
        String content = "cardnum=" + memberEntity.getCardnum() + "&expiredate=" + expiredate;
        RequestParams params = context.getMemberParams(content);
        context.http.send(HttpRequest.HttpMethod.POST,
                context.getApiURLById(R.string.doReview), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog = PromptUtil.showProgressDialog(context, "正在加载...");
                    }

                    @Override
                    public void onFailure(HttpException e,  String status) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        PromptUtil.toast(getContext(), "网络连接失败,请检查您的网络设置！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        try {
                            String decrypt = DesUtil.decrypt(response.result, context.getMemberDesKey());
                            JSONObject json = new JSONObject(decrypt);
                            String statusCode = json.getString("status");
                            if ("1".equals(statusCode)) {
                                EventBus.getDefault().post(new RefreshReviewEvent());
                                PromptUtil.toast(context, "审核成功");
                                dismiss();
                            } else {
                                PromptUtil.toast(context, json.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
}
