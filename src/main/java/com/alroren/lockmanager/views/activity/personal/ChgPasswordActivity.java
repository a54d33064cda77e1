/*
 * Changes the password while the user is logged in. On save, validatePwd checks the three fields
 * and stops at the first problem with a toast. The old and new passwords are then each passed
 * through MD5Utils.signature and sent to UserScene.resetPassword. On success the returned member
 * replaces the cached one and the screen closes; on failure the server message is shown.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.UserScene;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.model.entity.Member;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.utils.secururity.MD5Utils;

public class ChgPasswordActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.et_password)
    EditText et_password;
    @InjectView(id = R.id.et_pwd_new)
    EditText et_pwd_new;
    @InjectView(id = R.id.et_pwd_repeat)
    EditText et_pwd_repeat;


    @Override
    protected int getContentView() {
        return R.layout.activity_chg_password;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // Nothing is sent unless every check passes, and the loading dialog appears only
                // after validation.
                if(!validatePwd()) return;
                showLoading();
                // The typed text goes through MD5Utils.signature before sending; the repeat field
                // is compared locally and is not sent.
                UserScene.resetPassword(MD5Utils.signature(et_password.getText().toString()),MD5Utils.signature(et_pwd_new.getText().toString()),new BaseObserver<Member>(){
                    @Override
                    public void OnFail(int code, String message) {dismissLoading();
                        showToast(message);
                    }

                    @Override
                    public void OnSuccess(Member data) {
                        dismissLoading();
                        AppCacheInfo.getInstance().setMember(data);
                        showToast(getString(R.string.vd_ok));
                        finish();
                    }
                });
                break;
            default:
        }
    }

    /**
     * Returns true only when all three fields are non-empty and the new and repeat entries match;
     * the checks run in field order, so only the first problem found is reported.
     */
    private boolean validatePwd(){
        if(TextUtils.isEmpty(et_password.getText())) {
            showToast("原密码不能为空");
            return false;
        }

        if(TextUtils.isEmpty(et_pwd_new.getText())) {
            showToast("新密码不能为空");
            return false;
        }

        if(TextUtils.isEmpty(et_pwd_repeat.getText())) {
            showToast("确认密码不能为空");
            return false;
        }

        // The match is exact and case-sensitive: "abc1" and "abc1 " fail because the trailing
        // space makes the strings differ.
        if(!et_pwd_new.getText().toString().equals(et_pwd_repeat.getText().toString())){
            showToast("新密码输入不一致");
            return false;
        }

        return true;
    }
}
