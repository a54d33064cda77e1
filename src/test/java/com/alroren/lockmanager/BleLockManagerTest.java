/*
 * Checks, through Robolectric's Bluetooth shadows, the byte frames BleLockManager writes to a
 * connected lock and how it decodes the lock's answers. Each test connects through connect(),
 * which stores the GATT profile in the BleLock and returns the newest BluetoothGatt, so the last
 * bytes written on it can be read back and matched by assertFrame. The one-slot arrays code and
 * read carry each callback's status and data out of the anonymous responses. Because -1 in code
 * means no answer yet, it is reset before a command, as write() does, so that waitFor(answered())
 * tells that command's answer from an earlier one.
 */
package com.alroren.lockmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.alroren.lockmanager.model.entity.BleLock;
import com.alroren.lockmanager.views.activity.bluetooth.BleLockManager;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.ByteUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ble.BleLockStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The frames BleLockManager writes to a lock over the app's Bluetooth client, and how it reads
 * the lock's answers.
 */
public class BleLockManagerTest extends JobTestBase {

    private static final String SERIAL = "S80000001";

    /**
     * Status of the latest callback, -1 until one arrives; an array so the anonymous responses can
     * assign it.
     */
    private final int[] code = new int[1];
    /**
     * Data of the latest read answer, kept here so it can be decoded after waitFor returns.
     */
    private final byte[][] read = new byte[1][];

    @Test
    public void writesCommandFramesAndReadsTheBattery() throws Exception {
        BleLock bleLock = new BleLock();
        BluetoothGatt gatt = connect(bleLock, BleLockStandIn.install(SERIAL, "71A6C3", -60, 77));

        // The battery read is a 15-byte frame with command 0x02: four header bytes, the nine
        // serial bytes, the check byte and 0x3e.
        BleLockManager.readBatteryCommand(bleLock, write());
        waitFor(answered());
        assertFrame(shadowOf(gatt).getLatestWrittenBytes(), 0x02, 15);

        // the lock's answer: 3c 05 <key> 02 <battery> <check> 3e, its battery at chars 8-9
        code[0] = -1;
        BleLockManager.readLockInfoCommand(bleLock, new BleReadResponse() {
            @Override
            public void onResponse(int status, byte[] data) {
                read[0] = data;
                code[0] = status;
            }
        });
        waitFor(answered());
        String info = BleLockManager.decode(ByteUtils.byteToString(read[0]));
        // Seven answer bytes give 14 hex characters; chars 8-9 are byte 4, and 0x4d is 77, the
        // level getDeviceBattery also returns.
        assertEquals(14, info.length());
        assertEquals("4d", info.substring(8, 10));
        assertEquals(77, BleLockManager.getDeviceBattery(read[0]));

        // open writes a battery frame first, then the open frame 50 ms later
        BleLockManager.openLockCommand(bleLock, write());
        // Moving the main looper's clock on by 50 ms lets the delayed open frame go out, so the
        // latest written bytes are that frame rather than the battery one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        waitFor(answered());
        // The open frame is 16 bytes because it carries an extra 0x03 after the serial.
        assertFrame(shadowOf(gatt).getLatestWrittenBytes(), 0x01, 16);

        BleLockManager.delFingerCommand(bleLock, write());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        waitFor(answered());
        assertFrame(shadowOf(gatt).getLatestWrittenBytes(), 0x03, 15);
    }

    @Test
    public void commandsWaitForTheServicesAndTakeTheSerialWithoutSpaces() throws Exception {
        BleLockStandIn lock = BleLockStandIn.install(SERIAL, "71A6C3", -60, 77);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.getAddress());
        BleLock bleLock = new BleLock();
        bleLock.setDevice(new SearchResult(device, -60));
        // not connected yet: nothing is written
        BleLockManager.openLockCommand(bleLock, write());
        BleLockManager.delFingerCommand(bleLock, write());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(-1, code[0]);

        // Spaces are dropped from the name and its first nine characters taken, so " S8000 0001
        // 71A6C3" still gives S80000001, the SERIAL the frames are checked against.
        shadowOf(device).setName(" S8000 0001 71A6C3");
        BluetoothGatt gatt = connect(bleLock, lock);
        BleLockManager.readBatteryCommand(bleLock, write());
        waitFor(answered());
        assertFrame(shadowOf(gatt).getLatestWrittenBytes(), 0x02, 15);
        BleLockManager.delFingerCommand(bleLock, write());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        waitFor(answered());
        assertFrame(shadowOf(gatt).getLatestWrittenBytes(), 0x03, 15);

        // a name too short to hold a serial gets no command
        shadowOf(device).setName("S8");
        BleLockManager.readBatteryCommand(bleLock, write());
        // settle gives any command time to go out; code still at -1 shows that none was answered.
        settle();
        assertEquals(-1, code[0]);
    }

    @Test
    public void decodesAndPrintsBytesAsHex() {
        // a random key byte above 0x7f still indexes the secret table
        assertEquals("3c05f0025a993e", BleLockManager.decode("3C05F0025A993E"));
        // Each byte prints as two lowercase hex digits, so 0xa1 becomes "a1"; empty or null input
        // gives null rather than an empty string.
        assertEquals("04a100ff", BleLockManager.bytesToHexString(new byte[]{0x04, (byte) 0xa1, 0x00, (byte) 0xff}));
        assertNull(BleLockManager.bytesToHexString(new byte[0]));
        assertNull(BleLockManager.bytesToHexString(null));
        // only the 7-byte battery answer carries a battery level
        assertEquals(0, BleLockManager.getDeviceBattery(new byte[]{0x3c, 0x04, 0x00, 0x02, 0x3a, 0x3e}));
    }

    /** 3c, length - 2, the random key, the command, the 9-character serial, [03,] check, 3e. */
    private static void assertFrame(byte[] frame, int command, int length) {
        byte[] expected = new byte[length];
        expected[0] = 0x3c;
        expected[1] = (byte) (length - 2);
        // The key byte is copied from the written frame itself, since it differs from write to
        // write.
        expected[2] = frame[2];
        expected[3] = (byte) command;
        System.arraycopy(SERIAL.getBytes(), 0, expected, 4, 9);
        // Only the 16-byte open frame holds 0x03 at index 13, which moves the check byte to index
        // 14.
        if (length == 16) {
            expected[13] = 0x03;
        }
        // The check byte is the XOR of every byte before it (indices 0 to length-3), starting from
        // the array's initial zero.
        for (int i = 0; i < length - 2; i++) {
            expected[length - 2] ^= expected[i];
        }
        expected[length - 1] = 0x3e;
        assertArrayEquals(expected, frame);
    }

    /** Connects to the lock and returns the link the frames go over. */
    private BluetoothGatt connect(final BleLock bleLock, BleLockStandIn lock) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.getAddress());
        bleLock.setDevice(new SearchResult(device, -60));
        code[0] = -1;
        BleLockManager.connectLock(bleLock, new BleConnectResponse() {
            @Override
            public void onResponse(int status, BleGattProfile profile) {
                bleLock.setProfile(profile);
                code[0] = status;
            }
        });
        waitFor(answered());
        assertEquals(0, code[0]);
        // The last BluetoothGatt in the device shadow's list is the one this connectLock call
        // opened.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    private BleWriteResponse write() {
        // Resetting code before the command is sent makes answered() wait for this command's
        // status.
        code[0] = -1;
        return new BleWriteResponse() {
            @Override
            public void onResponse(int status) {
                code[0] = status;
            }
        };
    }

    private Callable<Boolean> answered() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != -1;
            }
        };
    }
}
