/*
 * Declares the Retrofit endpoints under /api/admin that are used when the cached member is an
 * administrator. Each method returns an rx Observable of a Result wrapper, and LockScene or
 * AdminScene choose these calls over the matching LockApi ones by checking isAdmin. Retrofit
 * builds the implementation from the annotations: @Query values go into the URL query string, and
 * @Field values form a URL-encoded body, which is why every @Field method also carries
 * @FormUrlEncoded. Creating an Observable sends nothing; the request runs when it is subscribed.
 */
package com.alroren.lockmanager.api;

import com.alroren.lockmanager.model.entity.Lock;
import com.alroren.lockmanager.model.entity.OperationLog;
import com.alroren.lockmanager.model.entity.PasswordInfo;
import com.alroren.lockmanager.model.entity.Token;
import com.turing.framework.model.PageList;
import com.turing.framework.rx.Result;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Paged lists take pageNumber and pageSize as plain query values, and LockScene passes 10 as the
 * size for each paged call it makes here. For example, getLocks(2, 10) issues GET
 * /api/admin/getLockList?pageNumber=2&pageSize=10, and lockStatus in chgStatus travels the same
 * way, as a query value on a GET.
 */
public interface AdminApi {
    //判断当前钥匙是否存在
    @GET("/api/admin/exists")
    Observable<Result<Object>> exists(@Query("serialNumber") String serialNumber);

    //注册一把钥匙
    @FormUrlEncoded
    @POST("/api/admin/registerLock")
    Observable<Result<Object>> registerLock(
            @Field("serialNumber") String serialNumber,
            @Field("registerCode") String registerCode,
            @Field("lockName") String lockName
    );

    //我的钥匙
    @GET("/api/admin/getLockList")
    Observable<Result<PageList<Lock>>> getLocks(
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );

    //获取钥匙信息
    @GET("/api/admin/getLock")
    Observable<Result<Lock>> getLock(
            @Query("lockId") int lockId
    );

    //获取操作日志
    @GET("/api/admin/getOperationLog")
    Observable<Result<PageList<OperationLog>>> getOperationLogs(
            @Query("lockId") Integer lockId,
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );

    //根据关键字搜索钥匙
    @GET("/api/admin/searchLock")
    Observable<Result<PageList<Lock>>> searchLock(
            @Query("searchWord") String searchWord,
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );

    //删除钥匙
    @FormUrlEncoded
    @POST("/api/admin/deleteLock")
        Observable<Result<Object>> delLock(
        @Field("lockId") Integer lockId
        );

    //编辑钥匙
    @FormUrlEncoded
    @POST("/api/admin/modifyLock")
    Observable<Result<Object>> modifyLockInfo(
            @Field("lockId") Integer lockId,
            @Field("lockName") String lockName
    );

    //获取临时密码
    @GET("/api/admin/getUnlockPassword")
    Observable<Result<PasswordInfo>> getOpenCode(
            @Query("lockId") Integer lockId
    );

    //获取复位密码
    @GET("/api/admin/getResetPassword")
    Observable<Result<PasswordInfo>> getResetCode(
            @Query("lockId") Integer lockId
    );

    //管理界面修改钥匙状态
    @GET("/api/admin/chgLockStatus")
    Observable<Result<Object>> chgStatus(
            @Query("lockId") Integer lockId,
            @Query("lockStatus") Integer lockStatus
    );

    //登录
    @GET("/api/admin/login")
    Observable<Result<Token>> adminLogin(
            @Query("userName") String userName,
            @Query("password") String password
    );

    //删除用户钥匙
    @FormUrlEncoded
    @POST("/api/admin/deleteUserLock")
    Observable<Result<Object>> delUserLock(
            @Field("lockId") Integer lockId
    );
}
