package com.alroren.lockmanager.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat's answer to sns/oauth2/access_token (a bare body, not a Result).
 */
public class WXLogin {
    @SerializedName("access_token")
    private String accessToken;
    private String openid;
    private String unionid;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
