/*
 * Collects the settings of one lock operation through chained setters and then runs it. start
 * chooses the command class from lockCategory, hands this spec to it and starts it, and the
 * command reads its intent, control and listener from the spec. These fields therefore need to be
 * set before start. Only the O55 category is recognised; any other value, null included, throws
 * IllegalArgumentException.
 */
package com.ixlatix.locksdk;

import android.content.Context;
import android.content.Intent;

import com.ixlatix.locksdk.command.LockCommand;
import com.ixlatix.locksdk.command.LockO55Command;
import com.ixlatix.locksdk.listenner.LockControlListener;

/**
 * One lock operation: the lock category, what to do, the NFC intent that carries the tag and
 * who hears the result. start() creates the category's command and runs it.
 */
public class ControlSpec {

    private static final String LOCK_CATEGORY_O55 = "LOCK_CATEGORY_O55";

    public final Context context;
    public String lockCategory;
    public ControlBuilder controlBuilder;
    public Intent nfcIntent;
    public LockControlListener listener;

    /**
     * Package-private, so callers get instances through LockControlSdk.initSpec, which passes its
     * activity as the context.
     */
    ControlSpec(Context context) {
        this.context = context;
    }

    public ControlSpec lockCategory(String lockCategory) {
        this.lockCategory = lockCategory;
        return this;
    }

    public ControlSpec control(ControlBuilder controlBuilder) {
        this.controlBuilder = controlBuilder;
        return this;
    }

    public ControlSpec nfcIntent(Intent nfcIntent) {
        this.nfcIntent = nfcIntent;
        return this;
    }

    public ControlSpec lockControlListener(LockControlListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        LockCommand command;
        // equals is called on the constant, so a null category reaches the exception branch
        // instead of throwing NullPointerException.
        if (LOCK_CATEGORY_O55.equals(lockCategory)) {
            command = new LockO55Command(context);
        } else {
            throw new IllegalArgumentException("Unknown lock category: " + lockCategory);
        }
        // setSpec has to come before startCommand, because the command reads all of its inputs
        // from the spec.
        command.setSpec(this);
        command.startCommand();
    }
}
