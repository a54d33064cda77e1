/*
 * Runs the NFC lock's open and authorization commands through LockControlSdk against a shadowed
 * NfcA tag, then checks which listener outcome arrives. run builds an activity, starts the SDK
 * with the tag's discovery intent and a listener, and advances the main looper. It then waits
 * until the listener has written into a one-slot array. ResultPageShadow has two static switches:
 * one replaces the result page, the other loses the tag at the status read. The @After method
 * resets both so each test starts from the plain tag.
 */
package com.alroren.lockmanager;

import android.app.Activity;
import android.nfc.TagLostException;
import android.nfc.tech.NfcA;
import android.os.Looper;

import com.ixlatix.locksdk.ControlBuilder;
import com.ixlatix.locksdk.LockControlSdk;
import com.ixlatix.locksdk.listenner.LockAuthorizationListener;
import com.ixlatix.locksdk.listenner.LockControlListener;
import com.ixlatix.locksdk.listenner.LockOpenListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.nfc.NfcLockAShadow;
import standin.nfc.NfcLockTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * What LockO55Command reports for the NFC lock's answers, run through LockControlSdk as
 * LockActivity runs it.
 */
@Config(shadows = LockO55CommandTest.ResultPageShadow.class)
public class LockO55CommandTest extends JobTestBase {

    /**
     * Tag identifier, with AUTH the code this tag accepts; any other code fails authentication.
     */
    private static final String UID = "04A1B2C3D4E580";
    private static final String AUTH = "1A2B3C4D";

    @After
    public void clearResultPage() {
        ResultPageShadow.resultPage = null;
        ResultPageShadow.goneAtReadyCheck = false;
    }

    @Test
    public void reportsWhyAnOpenFailed() throws Exception {
        NfcLockTag tag = NfcLockTag.create(UID, AUTH);
        // A wrong code fails with 2105, and the tag must still be closed afterwards.
        assertEquals("failed 2105", run(tag, 1100, "5E6F7081"));
        assertFalse(tag.isOpen());
        // The right code on a tag that is already open is reported as 2135 rather than as success.
        tag.setOpen(true);
        assertEquals("failed 2135", run(tag, 1100, AUTH));
        tag.setOpen(false);
        // Puts bytes the lock never sends onto the result page; the right code then fails with
        // 2130.
        ResultPageShadow.resultPage = new byte[]{(byte) 0xa3, 0x00, 0x00, 0x00};
        assertEquals("failed 2130", run(tag, 1100, AUTH));
        // the phone moves off the tag after authenticating: the ready check's failure, not each read's
        ResultPageShadow.resultPage = null;
        ResultPageShadow.goneAtReadyCheck = true;
        assertEquals("failed 2115", run(tag, 1100, AUTH));
    }

    @Test
    public void authorizationOnlyAuthenticates() throws Exception {
        NfcLockTag tag = NfcLockTag.create(UID, AUTH);
        // Type 1160 succeeds through onAuthorizationSuccess, and the tag is checked to be still
        // closed.
        assertEquals("authorized", run(tag, 1160, AUTH));
        assertFalse(tag.isOpen());
    }

    /** Starts the operation on the tag as LockActivity does and returns what the listener heard. */
    private static String run(NfcLockTag tag, int type, String authCode) throws Exception {
        // One-slot array shared by the listener and the waitFor condition; it stays null until a
        // callback fires.
        final String[] outcome = new String[1];
        // Here 1160 selects the authorization listener and every other type the open listener, so
        // only the success callback for the requested type can fill the slot.
        LockControlListener listener = type == 1160 ? new AuthOutcome(outcome) : new OpenOutcome(outcome);
        // The SDK is given a fresh, set-up activity on each run, so earlier runs leave no activity
        // state behind.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockControlSdk.init(activity)
                .initSpec()
                .lockCategory("LOCK_CATEGORY_O55")
                .control(new ControlBuilder.Builder().type(type).authCode(authCode).build())
                .nfcIntent(tag.discoveredIntent())
                .lockControlListener(listener)
                .start();
        // Advances the main looper by one second of virtual time so the SDK's queued or delayed
        // work runs before the wait begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        return outcome[0];
    }

    /**
     * Shared base: a failure records "failed" plus its code, and progress reports are ignored.
     * Each subclass adds the success callback for its type.
     */
    private static class Outcome implements LockControlListener {
        final String[] outcome;

        Outcome(String[] outcome) {
            this.outcome = outcome;
        }

        @Override
        public void onFailed(int code, String msg) {
            outcome[0] = "failed " + code;
        }

        @Override
        public void onOperate(int code, String msg) {
        }
    }

    private static class OpenOutcome extends Outcome implements LockOpenListener {
        OpenOutcome(String[] outcome) {
            super(outcome);
        }

        @Override
        public void onOpenedSuccess() {
            outcome[0] = "opened";
        }
    }

    private static class AuthOutcome extends Outcome implements LockAuthorizationListener {
        AuthOutcome(String[] outcome) {
            super(outcome);
        }

        @Override
        public void onAuthorizationSuccess() {
            outcome[0] = "authorized";
        }
    }

    /**
     * The NFC lock stand-in, whose result page can be made to hold a pair the lock never sends,
     * and which can leave the phone when the status page is read.
     */
    @Implements(NfcA.class)
    public static class ResultPageShadow extends NfcLockAShadow {
        /**
         * When set, reads of page 0xc1 get a copy of this instead of the tag's answer. It is
         * static and therefore cleared after each test.
         */
        static byte[] resultPage;
        /**
         * When true, the status page read throws TagLostException, as if the phone had left the
         * tag.
         */
        static boolean goneAtReadyCheck;

        @Override
        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            // Matches only the two-byte command 0x30 0xed, the status page read; every other
            // command reaches the tag.
            if (goneAtReadyCheck && data.length == 2 && data[0] == 0x30 && data[1] == (byte) 0xed) {
                throw new TagLostException();
            }
            // The command still runs on the tag first, so its state moves on as usual and only the
            // bytes returned are swapped.
            byte[] answer = super.transceive(data);
            if (resultPage != null && data.length == 2 && data[0] == 0x30 && data[1] == (byte) 0xc1) {
                // Returns a clone so the caller cannot change the static array used by later
                // reads.
                return resultPage.clone();
            }
            return answer;
        }

        @Override
        @Implementation
        protected void setTimeout(int timeout) {
            super.setTimeout(timeout);
        }
    }
}
