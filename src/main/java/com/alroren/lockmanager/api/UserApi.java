/*
 * Declares the account endpoints: login by name and password, by an older login path or by a
 * WeChat unionId, registration by mail or by phone with an SMS code, profile reads and edits,
 * password resets, and binding of phone, mail or WeChat. UserScene wraps each method in a static
 * call that passes the observer on. The two methods oauth2 and userinfo carry absolute URLs to the
 * public WeChat API, which Retrofit uses in place of the base URL, and they return WXLogin and
 * WXUserInfo directly rather than inside a Result.
 */
package com.alroren.lockmanager.api;

import com.alroren.lockmanager.model.entity.Member;
import com.alroren.lockmanager.model.entity.Token;
import com.alroren.lockmanager.model.entity.WXLogin;
import com.alroren.lockmanager.model.entity.WXUserInfo;
import com.turing.framework.rx.Result;

import java.util.Objects;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface UserApi {
    //通过用户名密码登录
    @GET("/api/security/login")
    Observable<Result<Token>> login(
            @Query("loginName") String loginName,
            @Query("password") String password
    );

    //原系统通过用户名密码登录
    @GET("/api/security/oldLogin")
    Observable<Result<Token>> oldLogin(
            @Query("loginName") String loginName,
            @Query("password") String password
    );

    //通过微信unionId登录
    @GET("/api/security/wxlogin")
    Observable<Result<Token>> wxlogin(
            @Query("unionId") String unionId,
            @Query("nickname") String nickname
    );

    //通过用户ID获取用户信息
    @GET("/api/user/getUser")
    Observable<Result<Member>> getUser(
            @Query("userId") int userId
    );

    //通过邮箱注册
    @FormUrlEncoded
    @POST("/api/user/registerByMail")
    Observable<Result<Member>> registerByMail(
            @Field("userMail") String userMail,
            @Field("password") String password
    );

    //通过手机短信注册
    @FormUrlEncoded
    @POST("/api/user/registerByPhone")
    Observable<Result<Member>> registerByPhone(
            @Field("userPhone") String userPhone,
            @Field("password") String password,
            @Field("verificationCode") String verificationCode
    );

    //修改用户信息
    @POST("/api/user/modifyUser")
    Observable<Result<Member>> saveUser(
            @Body RequestBody body
    );

    //获取短信验证码
    @GET("/api/sms/getSmsVerificationCode")
    Observable<Result<String>> getVerificationCode(
            @Query("userPhone") String userPhone
    );

    //重置用户密码
    @POST("/api/user/resetPassword")
    Observable<Result<Member>> resetPassword(
            @Query("pwd_old") String oldPassword,
            @Query("pwd_new") String newPassword
    );

    //获取微信授权
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<WXLogin> oauth2(
            @Query("appid") String appid,
            @Query("secret") String secret,
            @Query("grant_type") String grantType,
            @Query("code") String code
    );

    //获取微信用户信息
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<WXUserInfo> userinfo(
            @Query("access_token") String access_token,
            @Query("openid") String openid
    );

    //绑定手机号
    @FormUrlEncoded
    @POST("/api/user/bindPhone")
    Observable<Result<Member>> bindPhone(
            @Field("userPhone") String userPhone,
            @Field("verificationCode") String verificationCode
    );

    //绑定微信
    @FormUrlEncoded
    @POST("/api/user/bindUnionId")
    Observable<Result<Object>> bindUnionId(
            @Field("userId") int userId,
            @Field("unionId") String unionId
    );

    //绑定邮箱
    @FormUrlEncoded
    @POST("/api/user/bindMail")
    Observable<Result<Member>> bindEmail(
            @Field("userMail") String userMail
    );

    //通过手机短信重置密码
    @FormUrlEncoded
    @POST("/api/user/resetPasswordByPhone")
    Observable<Result<Objects>> resetPasswordByPhone(
            @Field("userPhone") String userPhone,
            @Field("newPassword") String newPassword,
            @Field("verificationCode") String verificationCode
    );

    //通过邮件重置密码
    @FormUrlEncoded
    @POST("/api/user/resetPasswordByMail")
    Observable<Result<Objects>> resetPasswordByEmail(
            @Field("userMail") String userMail
    );
}
