/*
 * Stand-in for the Bluetooth LE door lock that DeviceListActivity registers and LockActivity
 * opens, run through Robolectric's Bluetooth shadows. It advertises its 15-character name
 * (9-character serial, then the 6-character register code), accepts a GATT connection,
 * offers service fff0 with the write characteristic fff1 and the read characteristic fff4,
 * decodes every command written to fff1 with the same zero-filled key and secret tables the
 * app's BleLockManager holds, answers the battery command in fff4, opens, and deletes its
 * fingerprints (fingerprint locks only, serials starting with "S8").
 */
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BleLockStandIn {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID READ = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    public static final int CMD_OPEN = 0x01;
    public static final int CMD_BATTERY = 0x02;
    public static final int CMD_DELETE_FINGERPRINTS = 0x03;

    // the lock's own copies of the tables BleLockManager holds (zero-filled there too)
    private static final byte[] secret = new byte[256];
    private static final byte[] key = new byte[16];

    private final String serial;
    private final String name;
    private final String address;
    private final int battery;
    private final List<Integer> executed = new ArrayList<>();
    private BluetoothGattCharacteristic readCharacteristic;

    private BleLockStandIn(String serial, String registerCode, int battery) {
        this.serial = serial;
        this.name = serial + registerCode;
        this.battery = battery;
        int h = serial.hashCode();
        this.address = String.format("C0:%02X:%02X:%02X:%02X:%02X", serial.length(),
                (h >>> 24) & 0xff, (h >>> 16) & 0xff, (h >>> 8) & 0xff, h & 0xff);
    }

    /**
     * Puts a powered lock in range of the phone (whose Bluetooth is switched on): the LE scan
     * finds it with the given signal strength, and it accepts connections.
     */
    public static BleLockStandIn install(String serial, String registerCode, int rssi, int batteryPercent) {
        if (serial.length() != 9 || !serial.startsWith("S") || registerCode.length() != 6) {
            throw new IllegalArgumentException("serial is 9 characters starting with S, register code 6");
        }
        final BleLockStandIn lock = new BleLockStandIn(serial, registerCode, batteryPercent);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        BluetoothDevice device = adapter.getRemoteDevice(lock.address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(lock.name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                lock.accept(gatt);
            }
        });

        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(lock.advertisement()),
                rssi, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
        shadowScanner.addScanResult(result);
        // scans already running hear the lock as it comes into range
        for (ScanCallback callback : new ArrayList<>(shadowScanner.getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return lock;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public boolean wasOpened() {
        return executed.contains(CMD_OPEN);
    }

    public boolean fingerprintsDeleted() {
        return executed.contains(CMD_DELETE_FINGERPRINTS);
    }

    // flags, the 16-bit service fff0, the complete local name
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes();
        byte[] adv = new byte[3 + 4 + 2 + nameBytes.length];
        int i = 0;
        adv[i++] = 0x02; adv[i++] = 0x01; adv[i++] = 0x06;
        adv[i++] = 0x03; adv[i++] = 0x03; adv[i++] = (byte) 0xf0; adv[i++] = (byte) 0xff;
        adv[i++] = (byte) (nameBytes.length + 1); adv[i++] = 0x09;
        System.arraycopy(nameBytes, 0, adv, i, nameBytes.length);
        return adv;
    }

    // the lock takes the connection: its service becomes discoverable and the link comes up
    private void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        readCharacteristic = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(readCharacteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.setGattCallback(new LockLink(shadowGatt.getGattCallback()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shadowGatt.notifyConnection(address);
            }
        });
    }

    // a frame written to fff1: undo the key, then the secret, check it, carry it out
    private void receive(byte[] written) {
        if (written == null || written.length < 15) {
            return;
        }
        byte[] data = written.clone();
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i];
        }
        int randomKey = data[2] & 0xff;
        for (int i = 3; i < data.length - 2; i++) {
            data[i] ^= secret[randomKey];
        }
        byte check = 0;
        for (int i = 0; i < data.length - 1; i++) {
            check ^= data[i];
        }
        if (data[0] != 0x3c || data[data.length - 1] != 0x3e || (data[1] & 0xff) != data.length - 2 || check != 0) {
            return;
        }
        if (!new String(data, 4, 9).equals(serial)) {
            return;
        }
        int command = data[3] & 0xff;
        if (command == CMD_BATTERY) {
            readCharacteristic.setValue(batteryFrame());
        } else if (command == CMD_DELETE_FINGERPRINTS && !serial.startsWith("S8")) {
            return;
        } else if (command != CMD_OPEN && command != CMD_DELETE_FINGERPRINTS) {
            return;
        }
        executed.add(command);
    }

    // 3c 05 <random key> 02 <battery> <check> 3e, encrypted the way BleLockManager.decode undoes it
    private byte[] batteryFrame() {
        int randomKey = new Random().nextInt(256);
        byte[] frame = new byte[]{0x3c, 0x05, (byte) randomKey, CMD_BATTERY, (byte) battery, 0x00, 0x3e};
        for (int i = 0; i < 5; i++) {
            frame[5] ^= frame[i];
        }
        for (int i = 3; i < 5; i++) {
            frame[i] ^= secret[randomKey];
        }
        for (int i = 0; i < frame.length; i++) {
            frame[i] ^= key[i];
        }
        return frame;
    }

    /** Passes the GATT events the app's client handles on to its callback; a write to fff1 reaches the lock first. */
    private class LockLink extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        LockLink(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (WRITE.equals(characteristic.getUuid())) {
                receive(characteristic.getValue());
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }
    }
}
