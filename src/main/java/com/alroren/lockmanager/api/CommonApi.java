/*
 * Declares two parameterless GET endpoints under /api/setting whose Result payloads CommonScene
 * forwards to its observers.
 */
package com.alroren.lockmanager.api;

import com.alroren.lockmanager.model.entity.About;
import com.alroren.lockmanager.model.entity.Update;
import com.turing.framework.rx.Result;

import retrofit2.http.GET;

import rx.Observable;

public interface CommonApi {
    //获当前最新版本
    @GET("/api/setting/getLatestVersion")
    Observable<Result<Update>> getLatestVersion();

    /**
     * It takes no query parameters, so every call requests the same URL.
     */
    @GET("/api/setting/getAboutInfo")
    Observable<Result<About>> getAboutInfo();
}
