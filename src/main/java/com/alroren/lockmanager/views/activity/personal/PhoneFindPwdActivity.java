/*
 * Lets the user set a new password after proving ownership of a phone number with a verification
 * code. Tapping tv_get_code asks UserScene for a code. On success the label is disabled and the
 * shared timer starts, and its ticks write the seconds left into that label. The go button checks
 * all four fields and compares the two password entries, then sends the phone, the code and the
 * MD5Utils-hashed password to UserScene.resetPasswordByPhone. onDestroy cancels the timer so no
 * tick writes to the label after the screen is gone.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.UserScene;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.utils.secururity.MD5Utils;

import java.util.Objects;

/**
 * Description:手机找回密码
 */
public class PhoneFindPwdActivity extends BaseActivity implements View.OnClickListener{

    @InjectView(id = R.id.tv_get_code, onClick = true)
    TextView tv_get_code;

    @InjectView(id = R.id.et_phone)
    EditText et_phone;
    @InjectView(id = R.id.et_pwd)
    EditText et_pwd;
    @InjectView(id = R.id.et_pwd_repeat)
    EditText et_pwd_repeat;
    @InjectView(id = R.id.et_code)
    EditText et_code;

    @Override
    protected void initView() {
        // Only btn_go is registered here; tv_get_code gets its click through the onClick = true
        // flag on its InjectView annotation.
        findViewById(R.id.btn_go).setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_phone_find_pwd;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a CountDownTimer that was never started does nothing, so this is fine even if
        // no code was requested.
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                // The phone number is the only input the code request needs, and it is sent as
                // typed, with no format check.
                if (TextUtils.isEmpty(et_phone.getText())) {
                    showToast("手机号不能为空!");
                    return;
                }
                showLoading("");
                UserScene.getVerificationCode(et_phone.getText().toString(), new BaseObserver<String>() {
                    @Override
                    public void OnSuccess(String s) {
                        dismissLoading();
                        showToast(getString(R.string.get_code));
                        // The label stays disabled for the whole countdown so a second request
                        // cannot be sent; onFinish re-enables it.
                        tv_get_code.setEnabled(false);
                        timer.start();
                    }

                    @Override
                    public void OnFail(int code, String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
                break;
            case R.id.btn_go:
                if (TextUtils.isEmpty(et_phone.getText())) {
                    showToast("手机号不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(et_code.getText())) {
                    showToast("验证码不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(et_pwd.getText())) {
                    showToast("密码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(et_pwd_repeat.getText())) {
                    showToast("确认密码不能为空");
                    return;
                }
                // The plain entries are compared before hashing, so a mismatch is reported without
                // a network call.
                if (!et_pwd.getText().toString().equals(et_pwd_repeat.getText().toString())) {
                    showToast("两次密码输入不一致");
                    return;
                }
                showLoading();
                String password = et_pwd.getText().toString();
                // Only the hashed password is sent; the phone and code go out exactly as typed.
                password = MD5Utils.signature(password);
                UserScene.resetPasswordByPhone(et_phone.getText().toString(), et_code.getText().toString(),
                        password, new BaseObserver<Objects>() {

                    @Override
                    public void OnSuccess(Objects s) {
                        dismissLoading();
                        showToast("密码修改成功，请使用新密码登陆");
                        finish();
                    }

                    @Override
                    public void OnFail(int code, String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
                break;
        }
    }

    /**
     * Counts down 60 000 ms in 1 000 ms steps. onTick shows whole seconds by integer division, so
     * 45 300 ms left displays as 45.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_get_code.setText(String.format("%s", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            tv_get_code.setEnabled(true);
            tv_get_code.setText(getString(R.string.get_phone_code));
        }
    };

}
