/*
 * Static wrappers that send the latest-version and about-info requests from CommonApi, then pass
 * each Observable with the caller's observer to setSubscribe.
 */
package com.alroren.lockmanager.api.scene;

import com.alroren.lockmanager.api.CommonApi;
import com.alroren.lockmanager.model.entity.About;
import com.alroren.lockmanager.model.entity.Update;
import com.turing.framework.network.RetrofitUtils;
import com.turing.framework.rx.BaseObserver;

public class CommonScene extends RetrofitUtils {
    /**
     * The proxy is built once at class initialization and shared by both calls.
     */
    private static final CommonApi commonApi = getRetrofit().create(CommonApi.class);

    public static void getLatestVersion(BaseObserver<Update> observer){
        setSubscribe(commonApi.getLatestVersion(),observer);
    }

    public static void getAboutInfo(BaseObserver<About> observer){
        setSubscribe(commonApi.getAboutInfo(),observer);
    }
}
