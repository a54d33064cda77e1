/*
 * Checks Bluetooth lock work from a lock's own screen: opening a lock, finding a lock that comes
 * into range later, and deleting fingerprints. Locks are made present with BleLockStandIn.install,
 * sometimes after the screen is already trying to connect. Each test checks the toast, what the
 * installed lock recorded and, through assertLogged, a row in the lock's record list. main is kept
 * between calls to lockScreen, so one login serves several screens within a test.
 */
package com.alroren.lockmanager;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.mine.LockActivity;
import com.alroren.lockmanager.views.activity.mine.LockRecordActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.ble.BleLockStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BleLockJobsTest extends JobTestBase {

    private MainActivity main;

    /** The user's lock of this name opened from the list, its rule note confirmed. */
    private LockActivity lockScreen(String name) throws Exception {
        if (main == null) {
            main = login(PHONE, PASSWORD);
        }
        LockActivity screen = openLock(main, name);
        // Each lock screen here opens with the Bluetooth rule note; accepting it lets the screen
        // go on to connect, while declining finishes it, as the out-of-range test checks.
        clickDialog(screen.getString(R.string.blutool_permission), DialogInterface.BUTTON_POSITIVE);
        return screen;
    }

    private static void waitConnected(final LockActivity screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, R.id.tv_status).equals("已连接")
                        && screen.findViewById(R.id.lock_charge).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static void assertLogged(LockActivity screen, String label) throws Exception {
        // settle lets pending work finish first, so the record written by the action is in place
        // before the record list is opened.
        settle();
        // row serves as the check: the test expects it to fail when no row carries the label.
        row(open(screen, R.id.btn_record, LockRecordActivity.class), label);
    }

    @Test
    public void opensBluetoothLockAndLogsIt() throws Exception {
        BleLockStandIn lock = BleLockStandIn.install("S20000001", "A3F9C2", -55, 80);
        LockActivity screen = lockScreen("大门蓝牙锁");
        waitConnected(screen);
        click(screen, R.id.btn_ble_open);
        assertToast(screen.getString(R.string.tv_ble_open_success));
        assertTrue(lock.wasOpened());
        assertLogged(screen, screen.getString(R.string.ble_open_type));
    }

    @Test
    public void lockOutOfRangeIsReportedAndOpensOnceFound() throws Exception {
        main = login(PHONE, PASSWORD);
        LockActivity declined = openLock(main, "办公室锁");
        clickDialog(declined.getString(R.string.blutool_permission), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());

        // A different lock in range is expected to be passed over: the screen reports a connect
        // failure, and other is never opened.
        BleLockStandIn other = BleLockStandIn.install("S20000001", "A3F9C2", -50, 50);
        LockActivity screen = lockScreen("办公室锁");
        assertToast(screen.getString(R.string.tv_ble_connect_fail));
        click(screen, R.id.btn_ble_open);
        // Installed only after the open tap, so the tap is expected to wait for this lock and open
        // it once it is found.
        BleLockStandIn lock = BleLockStandIn.install("S30000001", "5E2D90", -70, 60);
        assertToast(screen.getString(R.string.tv_ble_open_success));
        assertTrue(lock.wasOpened());
        assertFalse(other.wasOpened());
    }

    @Test
    public void deletesFingerprintsOfFingerprintLock() throws Exception {
        main = login(PHONE, PASSWORD);
        addByHand(main, "指纹锁", "S80000001", "71A6C3");
        // Bluetooth on, the lock not yet in range
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LockActivity screen = lockScreen("指纹锁");
        Button delete = (Button) screen.findViewById(R.id.btn_get_open);
        assertEquals(screen.getString(R.string.delete_all_finger), delete.getText().toString());
        assertToast(screen.getString(R.string.tv_ble_connect_fail));
        // tapped before the lock is in range: the deletion runs once it is connected
        click(screen, R.id.btn_get_open);
        BleLockStandIn lock = BleLockStandIn.install("S80000001", "71A6C3", -60, 90);
        assertToast(screen.getString(R.string.tv_clear_success));
        assertTrue(lock.fingerprintsDeleted());
        assertFalse(lock.wasOpened());
        waitConnected(screen);
        assertLogged(screen, screen.getString(R.string.ble_finger_del));
    }
}
