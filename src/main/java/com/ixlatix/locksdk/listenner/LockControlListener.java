package com.ixlatix.locksdk.listenner;

/**
 * What every lock operation reports, on the main thread.
 */
public interface LockControlListener {

    void onFailed(int code, String msg);

    /** Progress of the running operation. */
    void onOperate(int code, String msg);
}
