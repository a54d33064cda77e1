/*
 * Registers an account by email from a fragment hosted in RegisterActivity. A click on the
 * register button checks three things in order: the email is non-empty, the password is non-empty,
 * and the host activity's agreement checkbox is ticked. The first failure shows a toast and stops.
 * Otherwise it sends the email and an MD5Utils signature of the password, never the plain text. On
 * success it stores the email in the cache, opens the email verification screen with the address
 * and finishes the host activity.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.UserScene;
import com.alroren.lockmanager.model.entity.Member;
import com.turing.framework.base.BaseFragment;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ACache;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.utils.secururity.MD5Utils;

public class EmailRegisterFragment extends BaseFragment implements View.OnClickListener{

    @InjectView(id = R.id.et_email)
    EditText et_email;
    @InjectView(id = R.id.et_password)
    EditText et_password;

    @Override
    protected int getContentView() {
        return R.layout.fragment_email_register;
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
            case R.id.btn_register:
                if (TextUtils.isEmpty(et_email.getText())) {
                    showToast("邮箱不能为空!");
                    return;
                }
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showToast("密码不能为空");
                    return;
                }
                // The cast ties this fragment to RegisterActivity as its host, because the
                // checkbox belongs to that activity's layout, not to this fragment.
                if (!((RegisterActivity)getActivity()).checkBox.isChecked()){
                    showToast(getString(R.string.license_agree));
                    return;
                }

                showLoading("");
                // The loading indicator shown just before is dismissed in both callbacks, so every
                // outcome of the request clears it.
                UserScene.registerByMail(et_email.getText().toString(), MD5Utils.signature(password), new BaseObserver<Member>(){
                    @Override
                    public void OnSuccess(Member member) {
                        dismissLoading();
                        showToast("注册成功");
                        // Stored under the "phone" key because LoginActivity reads that key on
                        // resume to prefill its username field, so the new address appears there.
                        ACache.getInstance().put("phone", et_email.getText().toString());
                        Intent intent = new Intent(getActivity(), VerifyEmailActivity.class);
                        intent.putExtra("email", et_email.getText().toString());
                        startActivity(intent);
                        // Finishes the host activity, not only this fragment, so back from the
                        // verification screen skips the registration form.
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
}
