package com.turing.framework.base;

/**
 * What the framework needs from the application.
 */
public interface IBaseRequirement {
    /** The REST server's base URL, e.g. http://127.0.0.1:8090/ */
    String getBaseUrl();

    /** The token sent with each request (header "token"); null or empty when logged out. */
    String getToken();

    /** Where the absolute https://api.weixin.qq.com/ URLs are sent instead (that host by default). */
    String getWeChatApiBase();
}
