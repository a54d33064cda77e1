package com.ixlatix.locksdk.command;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Handler;
import android.os.Looper;

import com.ixlatix.locksdk.ControlSpec;
import com.ixlatix.locksdk.R;
import com.ixlatix.locksdk.listenner.LockAuthorizationListener;
import com.ixlatix.locksdk.listenner.LockControlListener;
import com.ixlatix.locksdk.listenner.LockOpenListener;

/**
 * Base of a lock category's command: the NFC-A connection to the tag in the spec's intent and
 * the delivery of results to the spec's listener on the main thread.
 */
public abstract class LockCommand {

    protected Context context;
    protected ControlSpec mSpec;
    protected Handler commandHandler;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NfcA mNfcA;

    public LockCommand(Context context) {
        this.context = context;
        this.commandHandler = new Handler(Looper.getMainLooper());
    }

    public void setSpec(ControlSpec spec) {
        this.mSpec = spec;
    }

    public abstract void startCommand();

    /**
     * The NfcA of the intent's tag, connected on first use (and again after closeNfc); null when
     * the intent carries no tag.
     */
    public NfcA getNfcA() {
        if (mNfcA == null) {
            Intent intent = mSpec.nfcIntent;
            Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag == null) {
                return null;
            }
            mNfcA = NfcA.get(tag);
            if (mNfcA == null) {
                return null;
            }
        }
        if (!mNfcA.isConnected()) {
            try {
                mNfcA.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mNfcA;
    }

    /**
     * Connects to the tag and tells whether the connection is up.
     */
    public boolean checkConnected() {
        NfcA nfcA = getNfcA();
        return nfcA != null && nfcA.isConnected();
    }

    public void closeNfc() {
        if (mNfcA != null) {
            try {
                mNfcA.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The progress text shown once authentication has passed, naming the operation.
     */
    public String getOperateMsg() {
        int operation;
        switch (mSpec.controlBuilder.controlType) {
            case 1100:
                operation = R.string.lock_sdk_operation_open;
                break;
            case 1110:
                operation = R.string.lock_sdk_operation_close;
                break;
            case 1120:
                operation = R.string.lock_sdk_operation_set_parameter;
                break;
            case 1140:
                operation = R.string.lock_sdk_operation_read_parameter;
                break;
            case 1150:
                operation = R.string.lock_sdk_operation_set_key;
                break;
            case 1160:
                operation = R.string.lock_sdk_authorization;
                break;
            default:
                operation = R.string.lock_sdk_operation_read_status;
                break;
        }
        return String.format(context.getString(R.string.lock_sdk_nfc_in_operation), context.getString(operation));
    }

    /**
     * Success of the operation: onOpenedSuccess or onAuthorizationSuccess, after the listener's
     * kind. The result itself (status code or parameters) has no listener that takes it.
     */
    public void successResult(Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LockControlListener listener = mSpec.listener;
                if (listener instanceof LockOpenListener) {
                    ((LockOpenListener) listener).onOpenedSuccess();
                } else if (listener instanceof LockAuthorizationListener) {
                    ((LockAuthorizationListener) listener).onAuthorizationSuccess();
                }
            }
        });
    }

    public void failedResult(final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSpec.listener != null) {
                    mSpec.listener.onFailed(code, msg);
                }
            }
        });
    }

    public void operateResult(final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSpec.listener != null) {
                    mSpec.listener.onOperate(code, msg);
                }
            }
        });
    }
}
