/*
 * Static wrappers that forward admin login, lock status changes and user-lock deletion to
 * AdminApi, then pass each Observable with the caller's observer to the inherited setSubscribe.
 */
package com.alroren.lockmanager.api.scene;

import com.alroren.lockmanager.api.AdminApi;
import com.alroren.lockmanager.model.entity.Token;
import com.turing.framework.network.RetrofitUtils;
import com.turing.framework.rx.BaseObserver;

public class AdminScene extends RetrofitUtils {
    /**
     * The proxy is created once, when the class initializes, from the Retrofit instance returned
     * by getRetrofit.
     */
    private static final AdminApi adminApi = getRetrofit().create(AdminApi.class);

    public static void adminLogin(String userName, String password,
                                  BaseObserver<Token> observer) {
        setSubscribe(adminApi.adminLogin(userName, password), observer);
    }

    public static void chgStatus(int lockId, int lockStatus,
                                          BaseObserver<Object> observer){
        setSubscribe(adminApi.chgStatus(lockId, lockStatus),observer);
    }

    public static void delUserLock(
            Integer lockId,
            BaseObserver<Object> observer){
        setSubscribe(adminApi.delUserLock(lockId),observer);
    }

}
