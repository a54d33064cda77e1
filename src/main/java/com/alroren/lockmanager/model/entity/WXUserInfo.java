package com.alroren.lockmanager.model.entity;

/**
 * WeChat's answer to sns/userinfo (a bare body, not a Result).
 */
public class WXUserInfo {
    private String openid;
    private String nickname;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUnionid() {
        return unionid;
    }
}
