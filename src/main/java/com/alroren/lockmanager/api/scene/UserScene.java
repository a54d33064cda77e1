/*
 * Static wrappers around UserApi that turn caller arguments into requests, then pass each
 * Observable with the caller's observer to the inherited setSubscribe. The class also owns
 * MEDIA_JSON, which LockScene reuses for its repair body. It fills in fixed values such as the
 * WeChat grant type and reorders arguments where the API's order differs.
 */
package com.alroren.lockmanager.api.scene;

import com.alroren.lockmanager.api.UserApi;
import com.alroren.lockmanager.model.entity.Member;
import com.alroren.lockmanager.model.entity.Token;
import com.alroren.lockmanager.model.entity.WXLogin;
import com.alroren.lockmanager.model.entity.WXUserInfo;
import com.google.gson.Gson;
import com.turing.framework.network.RetrofitUtils;
import com.turing.framework.rx.BaseObserver;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observer;

public class UserScene extends RetrofitUtils {
    /**
     * This UTF-8 JSON media type is shared by saveUser here and by LockScene.repair, so changing
     * it changes both request bodies.
     */
    public static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The proxy is built once, when the class loads, from getRetrofit.
     */
    private static final UserApi userApi = getRetrofit().create(UserApi.class);

    //普通用户使用用户名密码登录
    public static void login(String loginName, String password,
                             BaseObserver<Token> observer) {
        setSubscribe(userApi.login(loginName, password), observer);
    }

    //老系统用户登录
    public static void oldLogin(String loginName, String password,
                                BaseObserver<Token> observer) {
        setSubscribe(userApi.oldLogin(loginName, password), observer);
    }

    //微信登录
    public static void wxlogin(String unionId, String nickname,
                               BaseObserver<Token> observer) {
        setSubscribe(userApi.wxlogin(unionId, nickname), observer);
    }

    //通过用户ID获取用户信息
    public static void getUser(int userId, BaseObserver<Member> observer) {
        setSubscribe(userApi.getUser(userId), observer);
    }

    //邮件注册
    public static void registerByMail(String userMail,
                                      String password,
                                      BaseObserver<Member> observer) {
        setSubscribe(userApi.registerByMail(userMail, password), observer);
    }

    //手机注册
    public static void registerByPhone(String userPhone, String password,
                                       String verificationCode,
                                       BaseObserver<Member> observer) {
        setSubscribe(userApi.registerByPhone(userPhone, password, verificationCode), observer);
    }

    //修改用户信息
    public static void saveUser(Member member,
                                BaseObserver<Member> observer) {
        // The whole Member is serialized with Gson, which by default leaves out null fields, so
        // only the non-null fields Gson can see are sent.
        RequestBody body = RequestBody.create(MEDIA_JSON, new Gson().toJson(member));
        setSubscribe(userApi.saveUser(body), observer);
    }

    //获取手机验证码
    public static void getVerificationCode(String userPhone, BaseObserver<String> observer) {
        setSubscribe(userApi.getVerificationCode(userPhone), observer);
    }

    //用户重置密码
    public static void resetPassword(String oldPassword, String newPassword,
                                     BaseObserver<Member> observer) {
        setSubscribe(userApi.resetPassword(oldPassword, newPassword), observer);
    }

    //获取授权登录
    public static void oauth2(String appid, String secret,String code,
                              BaseObserver<WXLogin> observer) {
        // grant_type is fixed to authorization_code, so callers supply only appid, secret and the
        // code. This Observable emits a bare WXLogin rather than a Result, and the observer is
        // passed through a raw Observer cast.
        setSubscribe(userApi.oauth2(appid, secret, "authorization_code", code), (Observer) observer);
    }

    //获取微信用户信息
    public static void userinfo(String access_token,String openid,BaseObserver<WXUserInfo> observer){
        // As with oauth2, the response is the WeChat object itself, and the observer is passed in
        // through a raw Observer cast.
        setSubscribe(userApi.userinfo(access_token, openid), (Observer) observer);
    }

    //绑定手机监听
    public static void bindPhone(String userPhone, String verificationCode,
                                 BaseObserver<Member> observer){
        setSubscribe(userApi.bindPhone(userPhone,verificationCode),observer);
    }

    //绑定微信
    public static void bindUnionId(int userId,String unionId, BaseObserver<Object> observer){
        setSubscribe(userApi.bindUnionId(userId, unionId),observer);
    }

    //绑定邮箱
    public static void bindEmail(String userMail, BaseObserver<Member> observer){
        setSubscribe(userApi.bindEmail(userMail),observer);
    }

    //手机重置密码
    public static void resetPasswordByPhone(String userPhone, String verificationCode,
                                            String newPassword, BaseObserver<Objects> observer){
        // Callers give the code before the new password, but UserApi expects phone, new password,
        // code, so the arguments are reordered here; keep both lists in step when changing either.
        setSubscribe(userApi.resetPasswordByPhone(userPhone,newPassword,verificationCode),observer);
    }

    //邮箱重置密码
    public static void resetPasswordByEmail(String userMail, BaseObserver<Objects> observer){
        setSubscribe(userApi.resetPasswordByEmail(userMail),observer);
    }
}
