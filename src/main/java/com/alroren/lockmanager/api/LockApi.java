/*
 * Declares the Retrofit endpoints outside /api/admin for locks, operation logs, repair reports and
 * retrieve (loss) reports, spread over the /api/lock, /api/operation, /api/repair and
 * /api/retrieve paths. LockScene wraps each method, picks the AdminApi counterpart for
 * administrators where one exists, and fixes the page size at 10. Three calling styles appear:
 * plain query strings on GET, URL-encoded @Field bodies under @FormUrlEncoded, and POSTs whose raw
 * RequestBody is built by the caller while identifying values such as lockId or serialNumber still
 * travel in the query string.
 */
package com.alroren.lockmanager.api;

import com.alroren.lockmanager.model.entity.Lock;
import com.alroren.lockmanager.model.entity.LockNfc;
import com.alroren.lockmanager.model.entity.OperationLog;
import com.alroren.lockmanager.model.entity.PasswordInfo;
import com.alroren.lockmanager.model.entity.Repair;
import com.alroren.lockmanager.model.entity.Retrieve;
import com.turing.framework.model.PageList;
import com.turing.framework.rx.Result;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface LockApi {
    //我的钥匙
    @GET("/api/lock/getLockList")
    Observable<Result<PageList<Lock>>> getLocks(
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );

    //获取钥匙信息
    @GET("/api/lock/getLock")
    Observable<Result<Lock>> getLock(
            @Query("lockId") int lockId
    );

    //查询操作日志
    @GET("/api/operation/getOperationLog")
    Observable<Result<PageList<OperationLog>>> getOperationLogs(
            @Query("lockId") Integer lockId,
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );

    //开锁时添加操作日志
    @FormUrlEncoded
    @POST("/api/operation/addOperationLog")
    Observable<Result<Object>> addBleOperaLog(
            @Field("lockId") Integer lockId,
            @Field("operationType") Integer operationType,
            @Field("password") String password
    );

    //判断当前钥匙是否存在
    @GET("/api/lock/exists")
    Observable<Result<Object>> exists(
            @Query("serialNumber") String serialNumber
    );

    //删除钥匙
    @FormUrlEncoded
    @POST("/api/lock/deleteLock")
    Observable<Result<Object>> delLock(
            @Field("lockId") Integer lockId
    );

    //编辑钥匙
    @FormUrlEncoded
    @POST("/api/lock/modifyLock")
    Observable<Result<Object>> modifyLockInfo(
            @Field("lockId") Integer lockId,
            @Field("lockName") String lockName
    );

    //注册一把钥匙
    @FormUrlEncoded
    @POST("/api/lock/registerLock")
    Observable<Result<Object>> registerLock(
            @Field("serialNumber") String serialNumber,
            @Field("registerCode") String registerCode,
            @Field("lockName") String lockName
    );

    //提交锁的报修事件
    @POST("/api/repair/repairLock")
    Observable<Result<Object>> repair( @Query("lockId") Integer lockId,@Body RequestBody body);

    //查询锁的报修事件
    @GET("/api/repair/getRepairList")
    Observable<Result<PageList<Repair>>> getRepairList(
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );

    //获取复位密码
    @GET("/api/operation/getResetPassword")
    Observable<Result<PasswordInfo>> getResetCode(
        @Query("lockId") Integer lockId
    );

    //获取临时密码
    @GET("/api/operation/getUnlockPassword")
    Observable<Result<PasswordInfo>> getOpenCode(
            @Query("lockId") Integer lockId
            );

    //根据关键字搜索钥匙
    @GET("/api/lock/searchLock")
    Observable<Result<PageList<Lock>>> searchLock(
            @Query("searchWord") String searchWord,
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );

    //根据编号查询钥匙信息
    @GET("/api/lock/getLockBySno")
    Observable<Result<Lock>> findLockBySno(
            @Query("sno") String sno
    );

    //根据sno查询NFC数据
    @GET("/api/lock/getNfcInfo")
    Observable<Result<LockNfc>> getNFCConfig(
            @Query("sno") String sno,
            @Query("uid") String uid
    );

    //移交管理
    @POST("/api/lock/transferOwner")
    Observable<Result<Object>> transferOwner(
            @Query("lockId") Integer lockId,
            @Query("newOwner") String newOwner
    );

    //挂失
    @POST("/api/retrieve/addRetrieve")
    Observable<Result<Object>> addRetrieve(@Query("serialNumber")String serialNumber,@Query("type")int type,@Body RequestBody body);

    //查询挂失列表
    @GET("/api/retrieve/getRetrieveList")
    Observable<Result<PageList<Retrieve>>> getRetrieveList(
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );
}
