/*
 * A lock control listener that adds a callback for successful authorization.
 */
package com.ixlatix.locksdk.listenner;

public interface LockAuthorizationListener extends LockControlListener {

    void onAuthorizationSuccess();
}
