package com.alroren.lockmanager.views.activity;

import android.text.TextUtils;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.turing.framework.base.IBaseRequirement;

/**
 * What the framework needs from this app: the server address, the request token and the
 * WeChat API base.
 */
public class BaseFrameworkInit implements IBaseRequirement {

    @Override
    public String getBaseUrl() {
        return MyApplication.getInstance().getString(R.string.server_url);
    }

    @Override
    public String getToken() {
        return AppCacheInfo.getInstance().getToken();
    }

    /**
     * The system property "wechat.api.base" wins when set, so runs and tests can point the
     * WeChat calls at a stand-in on this machine.
     */
    @Override
    public String getWeChatApiBase() {
        String base = System.getProperty("wechat.api.base");
        if (!TextUtils.isEmpty(base)) {
            return base;
        }
        return MyApplication.getInstance().getString(R.string.wechat_api_base);
    }
}
