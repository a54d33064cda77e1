/*
 * Routes lock requests either to AdminApi or to LockApi by reading the cached member's isAdmin
 * flag from AppCacheInfo on each call, so a role change takes effect on the next request. Both API
 * proxies are static and built once from getRetrofit. Each method creates its Observable and hands
 * it, with the caller's observer, to the inherited setSubscribe. The four log writers and
 * transferOwner do nothing for administrators. Repair, retrieve, NFC and serial-number calls go to
 * LockApi whatever the role.
 */
package com.alroren.lockmanager.api.scene;

import com.alroren.lockmanager.api.AdminApi;
import com.alroren.lockmanager.api.LockApi;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.model.entity.Lock;
import com.alroren.lockmanager.model.entity.LockNfc;
import com.alroren.lockmanager.model.entity.OperationLog;
import com.alroren.lockmanager.model.entity.PasswordInfo;
import com.alroren.lockmanager.model.entity.Repair;
import com.alroren.lockmanager.model.entity.Retrieve;
import com.google.gson.Gson;
import com.turing.framework.model.PageList;
import com.turing.framework.network.RetrofitUtils;
import com.turing.framework.rx.BaseObserver;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class LockScene extends RetrofitUtils {
    private static final LockApi lockApi = getRetrofit().create(LockApi.class);
    /**
     * This is a second AdminApi proxy, separate from the one in AdminScene, and it is used only by
     * the admin branches below.
     */
    private static final AdminApi adminApi = getRetrofit().create(AdminApi.class);

    public static void getLock(int lockId, BaseObserver<Lock> observer) {
        if (AppCacheInfo.getInstance().getMember().isAdmin()) {
            setSubscribe(adminApi.getLock(lockId), observer);
        } else {
            setSubscribe(lockApi.getLock(lockId), observer);
        }
    }

    /**
     * The page size is fixed at 10. For a non-admin, getLocks(2, obs) issues GET
     * /api/lock/getLockList?pageNumber=2&pageSize=10, and an admin gets the same query on
     * /api/admin/getLockList.
     */
    public static void getLocks(int pageNumber,
                                BaseObserver<PageList<Lock>> observer) {

        if (AppCacheInfo.getInstance().getMember().isAdmin()) {
            setSubscribe(adminApi.getLocks(pageNumber, 10), observer);
        } else {
            setSubscribe(lockApi.getLocks(pageNumber, 10), observer);
        }
    }

    public static void getOperationLogs(int lockId, int pageNumber,
                                        BaseObserver<PageList<OperationLog>> observer) {
        if (AppCacheInfo.getInstance().getMember().isAdmin()) {
            setSubscribe(adminApi.getOperationLogs(lockId, pageNumber, 10), observer);
        } else {
            setSubscribe(lockApi.getOperationLogs(lockId, pageNumber, 10), observer);
        }
    }

    /**
     * Writes an operation log with operationType 3 and an empty password. For an admin no request
     * is made and the observer never receives a callback, so callers must not wait on it.
     */
    public static void addBleOperatorLog(int lockId,
                                         BaseObserver<Object> observer) {
        if (!AppCacheInfo.getInstance().getMember().isAdmin()){
            setSubscribe(lockApi.addBleOperaLog(lockId, 3, ""), observer);
        }
    }

    /**
     * Like addBleOperatorLog, this is silent for admins; only the operationType differs (4 here, 5
     * in addDelFingerLog, 6 in addNFCOpenLog).
     */
    public static void addFingerResetLog(int lockId,
                                         BaseObserver<Object> observer) {
        if (!AppCacheInfo.getInstance().getMember().isAdmin()){
            setSubscribe(lockApi.addBleOperaLog(lockId, 4,""), observer);
        }
    }

    public static void addDelFingerLog(int lockId,
                                         BaseObserver<Object> observer) {
        if (!AppCacheInfo.getInstance().getMember().isAdmin()){
            setSubscribe(lockApi.addBleOperaLog(lockId, 5,""), observer);
        }
    }

    public static void addNFCOpenLog(int lockId,
                                       BaseObserver<Object> observer) {
        if (!AppCacheInfo.getInstance().getMember().isAdmin()){
            setSubscribe(lockApi.addBleOperaLog(lockId, 6,""), observer);
        }
    }

    public static void searchLock(String searchWord, int pageNumber,
                                  BaseObserver<PageList<Lock>> observer) {
        if (AppCacheInfo.getInstance().getMember().isAdmin()) {
            setSubscribe(adminApi.searchLock(searchWord, pageNumber, 10), observer);
        } else {
            setSubscribe(lockApi.searchLock(searchWord, pageNumber, 10), observer);
        }
    }

    /**
     * registerLock, exists, delLock and modifyLockInfo follow the same rule: the arguments are
     * identical, and only the path prefix, /api/admin or /api/lock, depends on isAdmin.
     */
    public static void registerLock(String serialNumber, String registerCode,
                                    String lockName, BaseObserver<Object> observer) {
        if (AppCacheInfo.getInstance().getMember().isAdmin()) {
            setSubscribe(adminApi.registerLock(serialNumber, registerCode, lockName), observer);
        } else {
            setSubscribe(lockApi.registerLock(serialNumber, registerCode, lockName), observer);
        }
    }

    public static void exists(String serialNumber, BaseObserver<Object> observer) {
        if (AppCacheInfo.getInstance().getMember().isAdmin()) {
            setSubscribe(adminApi.exists(serialNumber), observer);
        } else {
            setSubscribe(lockApi.exists(serialNumber), observer);
        }
    }

    public static void delLock(Integer lockId,
                               BaseObserver<Object> observer) {
        if (AppCacheInfo.getInstance().getMember().isAdmin()) {
            setSubscribe(adminApi.delLock(
                    lockId
            ), observer);
        } else {
            setSubscribe(lockApi.delLock(
                    lockId
            ), observer);
        }
    }

    public static void modifyLockInfo(Integer lockId, String lockName,
                                      BaseObserver<Object> observer) {
        if (AppCacheInfo.getInstance().getMember().isAdmin()) {
            setSubscribe(adminApi.modifyLockInfo(
                    lockId,
                    lockName
            ), observer);
        } else {
            setSubscribe(lockApi.modifyLockInfo(
                    lockId,
                    lockName
            ), observer);
        }
    }

    public static void repair(int lockId, Repair repair,BaseObserver<Object> observer) {
        // The Repair object is serialized to JSON with Gson and sent with UserScene's JSON media
        // type, while lockId goes in the query string rather than in the body.
        RequestBody body = RequestBody.create(UserScene.MEDIA_JSON,new Gson().toJson(repair));
        setSubscribe(lockApi.repair(lockId,body), observer);
    }

    /**
     * There is no admin branch here, so administrators also read the list from /api/repair.
     */
    public static void getRepairList(int pageNumber, BaseObserver<PageList<Repair>> observer) {
        setSubscribe(lockApi.getRepairList(pageNumber, 10),observer);
    }

    public static void transferOwner(int lockId,String newOwner,BaseObserver<Object> observer){
        // Only non-admins can transfer ownership; for an admin the method returns without
        // subscribing, so the observer is never called.
        if (!AppCacheInfo.getInstance().getMember().isAdmin()) {
            setSubscribe(lockApi.transferOwner(
                    lockId,
                    newOwner
            ), observer);
        }
    }

    public static void addRetrieve(String serialNumber, int type, File file,BaseObserver<Object> observer){
        // The file is sent as a raw octet-stream part, and OkHttp reads its contents only when it
        // writes the request body, so the file must still exist at that point.
        RequestBody fileRequestBody=RequestBody.create(MediaType.parse("application/octet-stream"),file);
        // The part is named file and labelled upload.zip whatever the real file name is; the
        // serial number and type travel as query parameters.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file","upload.zip",fileRequestBody)
                .build();
        setSubscribe(lockApi.addRetrieve(serialNumber,type,requestBody),observer);
    }

    /**
     * Like getRepairList, this uses LockApi for every role with a page size of 10.
     */
    public static void getRetrieveList(int pageNumber, BaseObserver<PageList<Retrieve>> observer) {
        setSubscribe(lockApi.getRetrieveList(pageNumber, 10),observer);
    }

    /**
     * Reset and open codes both come back as PasswordInfo; the branch only chooses between the
     * /api/admin and /api/operation paths.
     */
    public static void getResetCode(int lockId,BaseObserver<PasswordInfo> observer){
        if (AppCacheInfo.getInstance().getMember().isAdmin()) {
            setSubscribe(adminApi.getResetCode(lockId),observer);
        } else {
            setSubscribe(lockApi.getResetCode(lockId),observer);
        }
    }

    public static void getOpenCode(int lockId,BaseObserver<PasswordInfo> observer){
        if (AppCacheInfo.getInstance().getMember().isAdmin()){
            setSubscribe(adminApi.getOpenCode(lockId),observer);
        } else {
            setSubscribe(lockApi.getOpenCode(lockId),observer);
        }
    }

    /**
     * Both lookups use LockApi for every role and are keyed by sno, plus uid for NFC, rather than
     * by lockId.
     */
    public static void getNFCConfig(String sno, String uid, BaseObserver<LockNfc> observer){
        setSubscribe(lockApi.getNFCConfig(sno,uid),observer);
    }

    public static void getLockBySno(String sno, BaseObserver<Lock> observer){
        setSubscribe(lockApi.findLockBySno(sno),observer);
    }
}
