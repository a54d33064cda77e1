/*
 * Binds a phone number to the account with a verification code. Tapping the code button sends the
 * typed number to UserScene.getVerificationCode and, on success, disables the button and runs a
 * 60-second countdown on its label. Tapping save sends the number and code to UserScene.bindPhone.
 * The timer is a field shared between the code request and onDestroy, which cancels it.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.UserScene;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.model.entity.Member;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.et_phone)
    EditText et_phone;
    @InjectView(id = R.id.et_code)
    EditText et_code;
    @InjectView(id = R.id.tv_get_code, onClick = true)
    TextView tv_get_code;

    /**
     * Runs for 60 000 ms with a tick every 1 000 ms; integer division shows whole seconds left, so
     * 42 500 ms left displays as 42.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_get_code.setText(String.format("%s", millisUntilFinished / 1000L));
        }

        @Override
        public void onFinish() {
            // This is the only place the code button is enabled again after a code has been sent.
            tv_get_code.setEnabled(true);
            tv_get_code.setText(getString(R.string.get_phone_code));
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_bind_phone;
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
        switch (v.getId()) {
            case R.id.btn_save:
                // Both fields must be non-empty before the request goes out; the number and code
                // format are checked by the server, not here.
                if (TextUtils.isEmpty(et_phone.getText())) {
                    showToast(getString(R.string.input_phone));
                    return;
                }
                if (TextUtils.isEmpty(et_code.getText())) {
                    showToast(getString(R.string.input_code));
                    return;
                }
                showLoading("");
                // On success the server's returned member replaces the cache, so the account
                // screen shows the new phone; this screen stays open.
                UserScene.bindPhone(et_phone.getText().toString(), et_code.getText().toString(), new BaseObserver<Member>() {
                    @Override
                    public void OnSuccess(Member data) {
                        dismissLoading();
                        showToast(getString(R.string.bind_success));
                        AppCacheInfo.getInstance().setMember(data);
                    }

                    @Override
                    public void OnFail(int code, String message) {
                        dismissLoading();
                        showToast(message);
                    }
                });
                break;
            case R.id.tv_get_code:
                // A code can only be requested once a phone number has been typed.
                if (TextUtils.isEmpty(et_phone.getText())) {
                    showToast(getString(R.string.input_phone));
                    return;
                }
                showLoading("");
                UserScene.getVerificationCode(et_phone.getText().toString(), new BaseObserver<String>() {
                    @Override
                    public void OnFail(int code, String message) {
                        dismissLoading();
                        showToast(message);
                    }

                    @Override
                    public void OnSuccess(String data) {
                        dismissLoading();
                        showToast(getString(R.string.get_code));
                        // The button stays disabled until the timer's onFinish, which blocks
                        // repeat requests during the 60 seconds.
                        tv_get_code.setEnabled(false);
                        timer.start();
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        timer.cancel();
    }
}
