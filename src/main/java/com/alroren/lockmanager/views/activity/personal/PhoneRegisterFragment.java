/*
 * Phone-number registration page, shown as one tab of RegisterActivity. It uses the same code
 * request and 60-second countdown as the password-reset screen: a successful request disables
 * tv_get_code and starts timer, whose ticks show the seconds left and whose finish re-enables the
 * label; onDestroy cancels it. The register button checks the phone, password and code and
 * requires the host's licence checkbox to be ticked. It then registers with the MD5-hashed
 * password. On success it caches the phone under "phone" and closes the host activity.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.UserScene;
import com.alroren.lockmanager.model.entity.Member;
import com.turing.framework.base.BaseFragment;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ACache;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.utils.secururity.MD5Utils;

public class PhoneRegisterFragment extends BaseFragment implements View.OnClickListener{

    @InjectView(id = R.id.et_phone)
    EditText et_phone;
    @InjectView(id = R.id.et_code)
    EditText et_code;
    @InjectView(id = R.id.et_password)
    EditText et_password;
    @InjectView(id = R.id.tv_get_code, onClick = true)
    TextView tv_get_code;

    @Override
    protected int getContentView() {
        return R.layout.fragment_phone_register;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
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
            case R.id.btn_register:
                if (TextUtils.isEmpty(et_phone.getText())) {
                    showToast("手机号不能为空!");
                    return;
                }
                // The password is read once as a string and used for both the empty check and the
                // hash.
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showToast("密码不能为空");
                    return;
                }else if (TextUtils.isEmpty(et_code.getText())) {
                    showToast("验证码不能为空");
                    return;
                }
                // Casts the host to RegisterActivity to read its package-private checkBox. Hosting
                // this fragment in any other activity makes the cast throw ClassCastException.
                if (!((RegisterActivity)getActivity()).checkBox.isChecked()){
                    showToast(getString(R.string.license_agree));
                    return;
                }

                showLoading("");
                // Argument order here is phone, hashed password, code; resetPasswordByPhone takes
                // the code before the password.
                UserScene.registerByPhone(et_phone.getText().toString(), MD5Utils.signature(password), et_code.getText().toString(),
                        new BaseObserver<Member>(){
                    @Override
                    public void OnSuccess(Member member) {
                        dismissLoading();
                        showToast("注册成功");
                        // Stores the number under the same "phone" key that WXBindActivity writes
                        // after a login.
                        ACache.getInstance().put("phone", et_phone.getText().toString());
                        // Finishes the host activity, which closes both registration tabs at once.
                        getActivity().finish();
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
     * Each fragment instance owns its own timer: 60 s in 1 s ticks, whole seconds shown by integer
     * division.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
