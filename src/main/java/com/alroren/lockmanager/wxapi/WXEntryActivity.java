/*
 * Receives the WeChat SDK's callback after LoginActivity's authorization request and turns the
 * returned code into an app login. oauth2 exchanges the code for an access token and openid,
 * userinfo then reads the unionid and nickname, and wxlogin signs in by unionid. Success stores
 * the token, loads the member, opens the main screen and also closes LoginActivity. A wxlogin
 * failure sends the user to WXBindActivity with the unionid. Every other failure after the code
 * arrives goes through fail. Loading is shown once in onResp and dismissed at the end of each
 * branch.
 */
package com.alroren.lockmanager.wxapi;

import android.content.Intent;
import android.text.TextUtils;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.UserScene;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.model.entity.Member;
import com.alroren.lockmanager.model.entity.Token;
import com.alroren.lockmanager.model.entity.WXLogin;
import com.alroren.lockmanager.model.entity.WXUserInfo;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.personal.LoginActivity;
import com.alroren.lockmanager.views.activity.personal.WXBindActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;

/**
 * Description:微信回调页面，收到授权码后用微信账号登录，未绑定账号时去绑定
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    IWXAPI api;

    @Override
    protected int getContentView() {
        return R.layout.activity_wx_entry;
    }

    @Override
    protected void initView() {
        //不校验微信客户端的签名
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), false);
    }

    @Override
    protected void initData() {
        //不是微信的回调则没有可做的
        if (!api.handleIntent(getIntent(), this))
            finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest callback when this activity
        // is reused rather than recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //用户取消或拒绝授权
        if (!(baseResp instanceof SendAuth.Resp) || baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }

        showLoading();
        String code = ((SendAuth.Resp) baseResp).code;
        // The app id and secret come from string resources and are sent together with the one-time
        // code to obtain the access token.
        UserScene.oauth2(getString(R.string.wechat_app_id), getString(R.string.wechat_app_secret), code,
                new BaseObserver<WXLogin>() {
                    @Override
                    public void OnSuccess(WXLogin wxLogin) {
                        //微信的错误应答没有access_token
                        if (TextUtils.isEmpty(wxLogin.getAccessToken())) {
                            fail(getString(R.string.login_wechat_auth_fail));
                            return;
                        }
                        // The access token and openid travel together, since userinfo needs both.
                        getUserInfo(wxLogin);
                    }

                    @Override
                    public void OnFail(int code, String msg) {
                        fail(msg);
                    }
                });
    }

    private void getUserInfo(WXLogin wxLogin) {
        UserScene.userinfo(wxLogin.getAccessToken(), wxLogin.getOpenid(), new BaseObserver<WXUserInfo>() {
            @Override
            public void OnSuccess(WXUserInfo userInfo) {
                // The unionid is what wxlogin signs in with and what the bind screen receives, so
                // without it the chain cannot continue.
                if (TextUtils.isEmpty(userInfo.getUnionid())) {
                    fail(getString(R.string.login_wechat_auth_fail));
                    return;
                }
                wxLogin(userInfo);
            }

            @Override
            public void OnFail(int code, String msg) {
                fail(msg);
            }
        });
    }

    private void wxLogin(final WXUserInfo userInfo) {
        UserScene.wxlogin(userInfo.getUnionid(), userInfo.getNickname(), new BaseObserver<Token>() {
            @Override
            public void OnSuccess(Token token) {
                loginSuccess(token);
            }

            @Override
            public void OnFail(int code, String msg) {
                //还没有绑定账号，去绑定
                dismissLoading();
                // The failure code and message are not inspected here. The unionid extra is what
                // WXBindActivity receives to link the WeChat account.
                Intent intent = new Intent(getContext(), WXBindActivity.class);
                intent.putExtra("unionId", userInfo.getUnionid());
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Same steps as LoginActivity.loginSuccess except that no username is cached. It also finishes
     * the login screen that sent the request, so that screen does not remain open under the main
     * screen.
     */
    private void loginSuccess(Token token) {
        AppCacheInfo.getInstance().setToken(token.getToken());
        UserScene.getUser(token.getUserId(), new BaseObserver<Member>() {
            @Override
            public void OnSuccess(Member member) {
                dismissLoading();
                AppCacheInfo.getInstance().setMember(member);
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                // Checked for null because the field is only set once a LoginActivity has run
                // initView.
                if (LoginActivity.instance != null)
                    LoginActivity.instance.finish();
            }

            @Override
            public void OnFail(int code, String msg) {
                fail(msg);
            }
        });
    }

    /**
     * Shared end for every failure after the code arrives: it hides loading, shows the message and
     * closes this screen.
     */
    private void fail(String msg) {
        dismissLoading();
        showToast(msg);
        finish();
    }
}
