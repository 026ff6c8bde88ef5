/*
 * Changes the logged-in staff password by checking three fields locally, then sending the old and
 * new passwords with the saved username to the server. The fragment is its own view, so the reply
 * comes back to onDataLoaded, which clears the fields only on success.
 */
package com.zalvivel.lfys.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.mpv.bean.LoginBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.Global;

import java.util.Map;
import java.util.TreeMap;

public class ModifyPwdFragment extends BaseFragment implements BaseView<LoginBean> {
    @ViewInject(R.id.edit1)
    private EditText editOldPwd;
    @ViewInject(R.id.edit2)
    private EditText editNewPwd;
    @ViewInject(R.id.edit3)
    private EditText editConfirmPwd;
    @ViewInject(R.id.btn_ok)
    private Button btnOk;

    @Override
    protected void initViews() {
        super.initViews();
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onDataLoaded(LoginBean result) {
        // A null or failed reply does nothing here, leaving the typed passwords in place.
        if (result != null && result.isSuccess()) {
            Global.showToast("修改成功");
            editOldPwd.setText("");
            editNewPwd.setText("");
            editConfirmPwd.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Passwords are not trimmed, so spaces count as characters.
            String oldPwd = editOldPwd.getText().toString();
            String newPwd = editNewPwd.getText().toString();
            String confirmPwd = editConfirmPwd.getText().toString();
            if (TextUtils.isEmpty(oldPwd)) {
                editOldPwd.setError("请输入旧密码");
                return;
            } else if (TextUtils.isEmpty(newPwd)) {
                editNewPwd.setError("请输入新密码");
                return;
            } else if (!newPwd.equals(confirmPwd)) {
                editNewPwd.setError("两次输入密码不一致");
                return;
            }
            BasePresenter basePresenter = new CommonPresenter<LoginBean>(this, context, LoginBean.class);
            Map<String, String> info = new TreeMap<>();
            // Uses the staff.login service, with new_pwd added to the login fields.
            info.put("service", "staff.login");
            info.put("username", context.sputil.getString("SP_USERNAME", ""));
            info.put("pwd", oldPwd);
            info.put("new_pwd", newPwd);
            basePresenter.getData(info, "bsapi/merchant/staff_login");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_modify_pwd;
    }
}
