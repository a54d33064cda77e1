/*
 * Starts a password reset by email. The typed address goes to UserScene.resetPasswordByEmail. On
 * success VerifyEmailActivity opens with the address in the "email" extra, and this screen stays
 * on the back stack because it is not finished. On failure the server message is toasted.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.UserScene;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;

import java.util.Objects;

public class EmailFindPwdActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.et_email)
    EditText et_email;

    @Override
    protected int getContentView() {
        return R.layout.activity_email_find_pwd;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_go).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_go:
                // Only an empty field is checked here; the address format is left to the server.
                if(TextUtils.isEmpty(et_email.getText())){
                    showToast("邮箱号不能为空!");
                    return;
                }
                showLoading();
                UserScene.resetPasswordByEmail(et_email.getText().toString(), new BaseObserver<Objects>() {
                    @Override
                    public void OnFail(int code, String message) {dismissLoading();
                        showToast(message);
                    }

                    @Override
                    public void OnSuccess(Objects data) {dismissLoading();
                        Intent intent = new Intent(getContext(),VerifyEmailActivity.class);
                        intent.putExtra("email",et_email.getText().toString());
                        startActivity(intent);
                    }
                });
                break;
        }
    }
}
