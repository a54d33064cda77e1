/*
 * Login screen with three routes: name and password, WeChat authorization, and links to
 * registration and password recovery. A password login first calls the current endpoint with an
 * MD5Utils signature. On code 203 it retries the legacy endpoint with PasswordEncryptor's encoding
 * of the name and password. Either success goes through loginSuccess, which stores the token,
 * fetches and caches the member, saves the name for the next prefill and opens the main screen.
 * The WeChat button only sends the authorization request. The answer arrives in WXEntryActivity,
 * which finishes this screen through the static instance.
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
import com.alroren.lockmanager.common.TipsUtil;
import com.alroren.lockmanager.model.entity.Member;
import com.alroren.lockmanager.model.entity.Token;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ACache;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.utils.secururity.MD5Utils;

/**
 * Description:登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * WXBindActivity and WXEntryActivity finish the login screen through this after a WeChat login.
     */
    public static LoginActivity instance;

    @InjectView(id = R.id.et_username)
    EditText et_username;
    @InjectView(id = R.id.et_password)
    EditText et_password;

    IWXAPI api;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        instance = this;
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_wechat).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_phone_find_pwd).setOnClickListener(this);
        findViewById(R.id.tv_email_find_pwd).setOnClickListener(this);

        //不校验微信客户端的签名
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), false);
        // Registers the same app id passed to createWXAPI, so the later sendReq in the WeChat
        // branch goes out under that id.
        api.registerApp(getString(R.string.wechat_app_id));
    }

    @Override
    protected void initData() {
        //已登录过则直接进入主页
        if (AppCacheInfo.getInstance().getMember() != null) {
            // The return matters: startMain finishes this activity, and without it the first-open
            // privacy dialog would still be built on a closing screen.
            startMain();
            return;
        }

        //首次打开先看隐私政策
        if (TextUtils.isEmpty(ACache.getInstance().getAsString("isFirstOpen"))) {
            // Takes three listeners: view policy, agree and disagree. Only the agree listener
            // writes isFirstOpen, so the dialog comes back on each start until the user agrees
            // once.
            TipsUtil.showPrivacyInfo(LoginActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                    // Loads the policy page bundled in the app's assets, so it opens without a
                    // network request.
                    intent.putExtra("url", "file:///android_asset/privacy.htm");
                    startActivity(intent);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ACache.getInstance().put("isFirstOpen", "1");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //不同意
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //上次登录或刚注册的账号，注册后回到此页时也要带上
        String phone = ACache.getInstance().getAsString("phone");
        if (!TextUtils.isEmpty(phone)) {
            et_username.setText(phone);
            // Puts the cursor after the prefilled text; an 11-character value places it at
            // position 11, ready for editing.
            et_username.setSelection(phone.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The name is checked before the password, so with both fields empty only the name
                // prompt is shown.
                if (TextUtils.isEmpty(et_username.getText())) {
                    showToast(getString(R.string.input_phone));
                    return;
                } else if (TextUtils.isEmpty(et_password.getText())) {
                    showToast(getString(R.string.input_password));
                    return;
                }

                // Final because the nested observers use both values, and the legacy retry needs
                // the plain password to encode it its own way.
                final String userName = et_username.getText().toString();
                final String password = et_password.getText().toString();

                showLoading();
                // Loading stays visible through loginSuccess and is dismissed only when the member
                // fetch ends or a login call fails.
                UserScene.login(userName, MD5Utils.signature(password), new BaseObserver<Token>() {
                    @Override
                    public void OnSuccess(Token token) {
                        loginSuccess(token);
                    }

                    @Override
                    public void OnFail(int code, String msg) {
                        //老系统用户
                        if (code == 203) {
                            // Retries with the same name, with the password encoded by
                            // PasswordEncryptor from both name and password; a failure here ends
                            // the attempt with the legacy server's message.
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
                        } else {
                            // Any code other than 203 ends the attempt without a retry.
                            dismissLoading();
                            showToast(msg);
                        }
                    }
                });
                break;
            case R.id.btn_wechat:
                SendAuth.Req req = new SendAuth.Req();
                // The profile scope lets WXEntryActivity fetch the unionid and nickname once the
                // authorization code comes back.
                req.scope = "snsapi_userinfo";
                req.state = "lock_manager_login";
                // A false return means the SDK could not hand the request over, and only a toast
                // follows. On true nothing more happens here, because the answer is delivered to
                // WXEntryActivity.
                if (!api.sendReq(req)) {
                    showToast(getString(R.string.login_wechat_fail));
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_phone_find_pwd:
                startActivity(new Intent(this, PhoneFindPwdActivity.class));
                break;
            case R.id.tv_email_find_pwd:
                startActivity(new Intent(this, EmailFindPwdActivity.class));
                break;
        }
    }

    /**
     * Shared by the current and legacy password routes. The token is stored first, then the member
     * is fetched by the token's user id. Only when that fetch succeeds are the member and typed
     * name cached and the main screen opened. If it fails the token stays stored but no member is
     * cached, so initData still shows this screen on the next start.
     */
    private void loginSuccess(Token token) {
        AppCacheInfo.getInstance().setToken(token.getToken());
        UserScene.getUser(token.getUserId(), new BaseObserver<Member>() {
            @Override
            public void OnSuccess(Member member) {
                dismissLoading();
                AppCacheInfo.getInstance().setMember(member);
                ACache.getInstance().put("phone", et_username.getText().toString());
                startMain();
            }

            @Override
            public void OnFail(int code, String msg) {
                dismissLoading();
                showToast(msg);
            }
        });
    }

    private void startMain() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity in the task forward and drops what sits above
        // it. finish() removes this screen so back from the main screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
