/*
 * Binds a WeChat unionId, passed in the launching intent, to an existing account the user logs
 * into here. Login is tried with the MD5-hashed password. Only a failure with code 203 triggers a
 * second attempt through UserScene.oldLogin with a PasswordEncryptor value. Either success goes
 * through loginSuccess, which stores the token, fetches and caches the member and phone, and binds
 * the unionId. It then opens MainActivity and finishes both this screen and
 * LoginActivity.instance. The loading indicator stays up across the whole chain, and each terminal
 * success or failure dismisses it.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.UserScene;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.common.PasswordEncryptor;
import com.alroren.lockmanager.model.entity.Member;
import com.alroren.lockmanager.model.entity.Token;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ACache;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.utils.secururity.MD5Utils;

/**
 * Description:微信绑定页面
 */
public class WXBindActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read from the "unionId" extra in initData and passed to bindUnionId unchanged.
     */
    String unionId;
    @InjectView(id = R.id.et_password)
    EditText et_password;
    @InjectView(id = R.id.et_username)
    EditText et_username;

    @Override
    protected void initView() {
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_wx_bind;
    }

    @Override
    protected void initData() {
        unionId = getIntent().getStringExtra("unionId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The username field is checked with the input_phone prompt, and the typed value
                // is later cached as "phone".
                if (TextUtils.isEmpty(et_username.getText())) {
                    showToast(getString(R.string.input_phone));
                    return;
                } else if (TextUtils.isEmpty(et_password.getText())) {
                    showToast(getString(R.string.input_password));
                    return;
                }

                // Declared final because the anonymous observers, including the nested fallback,
                // capture them.
                final String userName = et_username.getText().toString();
                final String password = et_password.getText().toString();

                showLoading();
                UserScene.login(userName, MD5Utils.signature(password), new BaseObserver<Token>() {
                    @Override
                    public void OnSuccess(Token token) {
                        loginSuccess(token);
                    }

                    @Override
                    public void OnFail(int code, String msg) {
                        // 203 is the only failure code that triggers the fallback; any other code
                        // ends the attempt with the server message.
                        if(code == 203) {
                            // The fallback derives its credential from both the username and the
                            // plain password, not from the MD5 value.
                            UserScene.oldLogin(userName, PasswordEncryptor.encrypt(userName, password),
                                    new BaseObserver<Token>() {
                                        @Override
                                        public void OnSuccess(Token token) {
                                            loginSuccess(token);
                                        }

                                        @Override
                                        public void OnFail(int code, String msg) {
                                            dismissLoading();
                                            showToast(msg);
                                        }
                                    });
                        }else {
                            dismissLoading();
                            showToast(msg);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Shared by both login paths. It expects the loading indicator to be showing, and every exit
     * path dismisses it.
     */
    private void loginSuccess(final Token token) {
        // The token is stored before getUser is called, so it is already in AppCacheInfo when that
        // request goes out.
        AppCacheInfo.getInstance().setToken(token.getToken());
        UserScene.getUser(token.getUserId(), new BaseObserver<Member>() {
            @Override
            public void OnSuccess(Member member) {
                AppCacheInfo.getInstance().setMember(member);
                // Writes the typed username under the same "phone" key that PhoneRegisterFragment
                // uses.
                ACache.getInstance().put("phone", et_username.getText().toString());
                UserScene.bindUnionId(token.getUserId(), unionId, new BaseObserver<Object>(){

                    @Override
                    public void OnSuccess(Object o) {
                        dismissLoading();
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity to the front and clears the
                        // activities above it in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                        // Reads the static LoginActivity.instance, so this screen must be reached
                        // while a LoginActivity has set that field.
                        LoginActivity.instance.finish();
                    }

                    @Override
                    public void OnFail(int code, String msg) {
                        // If binding fails, the token and member are already cached, but the user
                        // stays on this screen.
                        dismissLoading();
                        showToast(msg);
                    }
                });
            }

            @Override
            public void OnFail(int code, String msg) {
                dismissLoading();
                showToast(msg);
            }
        });
    }
}
