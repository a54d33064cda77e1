/*
 * A lock control listener that adds a callback for a successful opening.
 */
package com.ixlatix.locksdk.listenner;

public interface LockOpenListener extends LockControlListener {

    void onOpenedSuccess();
}
