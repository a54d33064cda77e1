/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: BLE search,
 * GATT connection with service discovery, characteristic read and write, and listeners for a
 * device's link and for the phone's Bluetooth, built on android.bluetooth. Every response and
 * listener call is delivered on the main thread.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {

    /** Milliseconds a device may take to answer one read or write. */
    private static final int REQUEST_TIMEOUT = 10000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> mConnections = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> mStatusListeners = new HashMap<>();
    private final List<BluetoothStateListener> mStateListeners = new ArrayList<>();
    private BroadcastReceiver mStateReceiver;
    private Search mSearch;

    public BluetoothClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---------------------------------------------------------------- search

    /** Scans for BLE devices; a search still running is canceled first. */
    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        mSearch = new Search(request, response);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
            }
        });
        mSearch.nextRound();
    }

    /** Ends the running search, whose response is told onSearchCanceled. */
    public void stopSearch() {
        final Search search = mSearch;
        if (search == null) {
            return;
        }
        mSearch = null;
        mHandler.removeCallbacks(search);
        search.stopScan();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                search.response.onSearchCanceled();
            }
        });
    }

    private class Search extends ScanCallback implements Runnable {
        final SearchRequest request;
        final SearchResponse response;
        int round;
        BluetoothLeScanner scanner;

        Search(SearchRequest request, SearchResponse response) {
            this.request = request;
            this.response = response;
        }

        /** Starts the next round, or tells the response the search is over. */
        void nextRound() {
            BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
            scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (round >= request.getTimes() || scanner == null) {
                mSearch = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onSearchStopped();
                    }
                });
                return;
            }
            round++;
            // Each round is a BLE scan only; the library's search can also run classic Bluetooth
            // discovery, which this stub never does.
            scanner.startScan(this);
            mHandler.postDelayed(this, request.getDuration());
        }

        void stopScan() {
            if (scanner != null) {
                try {
                    scanner.stopScan(this);
                } catch (IllegalStateException e) {
                    // Bluetooth was switched off meanwhile, which ends the scan as well.
                }
                scanner = null;
            }
        }

        /** End of a round. */
        @Override
        public void run() {
            stopScan();
            nextRound();
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final SearchResult found = new SearchResult(result.getDevice(), result.getRssi());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSearch == Search.this) {
                        response.onDeviceFounded(found);
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            BluetoothLog.w("scan failed: " + errorCode);
        }
    }

    // ---------------------------------------------------------------- connection

    /**
     * Connects to the device and discovers its services. The response gets code 0 and the
     * profile, or a non-zero code once every attempt failed or timed out; the device's status
     * listeners are told STATUS_CONNECTED on success.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Connection connection = mConnections.get(mac);
        if (connection == null) {
            connection = new Connection(mac, options);
            mConnections.put(mac, connection);
            connection.responses.add(response);
            connection.open();
        } else if (connection.profile != null) {
            answer(response, Constants.REQUEST_SUCCESS, connection.profile);
        } else {
            // Already connecting: this response waits for the same outcome.
            connection.responses.add(response);
        }
    }

    /** Closes the link; the device's status listeners are told STATUS_DISCONNECTED if it was up. */
    public void disconnect(String mac) {
        Connection connection = mConnections.remove(mac);
        if (connection == null) {
            return;
        }
        boolean wasConnected = connection.profile != null;
        connection.close(Constants.REQUEST_FAILED);
        if (wasConnected) {
            notifyStatus(mac, Constants.STATUS_DISCONNECTED);
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = mStatusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mStatusListeners.put(mac, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = mStatusListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private void notifyStatus(final String mac, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> listeners = mStatusListeners.get(mac);
                if (listeners != null) {
                    for (BleConnectStatusListener listener : new ArrayList<>(listeners)) {
                        listener.onConnectStatusChanged(mac, status);
                    }
                }
            }
        });
    }

    private void answer(final BleConnectResponse response, final int code, final BleGattProfile profile) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code, profile);
            }
        });
    }

    // ---------------------------------------------------------------- read / write

    /** Reads a characteristic of a connected device. */
    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        enqueue(mac, new Request(service, character, null, response, null));
    }

    /** Writes a value to a characteristic of a connected device. */
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        enqueue(mac, new Request(service, character, value, null, response));
    }

    private void enqueue(String mac, Request request) {
        Connection connection = mConnections.get(mac);
        if (connection == null || connection.profile == null) {
            request.answer(Constants.REQUEST_FAILED, null);
            return;
        }
        connection.requests.add(request);
        connection.nextRequest();
    }

    /** One read (value null) or write, answered on the main thread. */
    private class Request {
        final UUID service;
        final UUID character;
        final byte[] value;
        final BleReadResponse readResponse;
        final BleWriteResponse writeResponse;

        Request(UUID service, UUID character, byte[] value, BleReadResponse readResponse,
                BleWriteResponse writeResponse) {
            this.service = service;
            this.character = character;
            this.value = value;
            this.readResponse = readResponse;
            this.writeResponse = writeResponse;
        }

        void answer(final int code, final byte[] data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (readResponse != null) {
                        readResponse.onResponse(code, data);
                    } else if (writeResponse != null) {
                        writeResponse.onResponse(code);
                    }
                }
            });
        }
    }

    /**
     * The link to one device. GATT callbacks arrive on a binder thread and are handed to the main
     * thread, where they are dropped when they come from a BluetoothGatt this link already closed.
     * The GATT runs one request at a time, so reads and writes wait in a queue.
     */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        final BleConnectOptions options;
        final List<BleConnectResponse> responses = new ArrayList<>();
        final LinkedList<Request> requests = new LinkedList<>();
        BluetoothGatt gatt;
        /** Set once the services are discovered: the link is usable. */
        BleGattProfile profile;
        Request current;
        int connectTries;
        int discoverTries;

        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                BluetoothLog.w("connect timeout: " + mac);
                retryConnect();
            }
        };

        final Runnable discoverTimeout = new Runnable() {
            @Override
            public void run() {
                BluetoothLog.w("service discover timeout: " + mac);
                retryDiscover();
            }
        };

        final Runnable requestTimeout = new Runnable() {
            @Override
            public void run() {
                finishRequest(Constants.REQUEST_TIMEDOUT, null);
            }
        };

        Connection(String mac, BleConnectOptions options) {
            this.mac = mac;
            this.options = options;
        }

        void open() {
            connectTries++;
            BluetoothDevice device = BluetoothUtils.getRemoteDevice(mac);
            gatt = device == null ? null : device.connectGatt(mContext, false, this);
            if (gatt == null) {
                retryConnect();
                return;
            }
            mHandler.postDelayed(connectTimeout, options.getConnectTimeout());
        }

        void retryConnect() {
            closeGatt();
            if (connectTries <= options.getConnectRetry()) {
                open();
            } else {
                fail();
            }
        }

        void discover() {
            discoverTries++;
            mHandler.postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
            if (!gatt.discoverServices()) {
                mHandler.removeCallbacks(discoverTimeout);
                retryDiscover();
            }
        }

        void retryDiscover() {
            if (discoverTries <= options.getServiceDiscoverRetry()) {
                discover();
            } else {
                fail();
            }
        }

        /** Connecting failed for good. */
        void fail() {
            mConnections.remove(mac);
            close(Constants.REQUEST_FAILED);
        }

        /** Ends the link, answering whatever still waits with the code. */
        void close(int code) {
            closeGatt();
            for (BleConnectResponse response : responses) {
                answer(response, code, null);
            }
            responses.clear();
            if (current != null) {
                current.answer(code, null);
                current = null;
            }
            for (Request request : requests) {
                request.answer(code, null);
            }
            requests.clear();
        }

        void closeGatt() {
            mHandler.removeCallbacks(connectTimeout);
            mHandler.removeCallbacks(discoverTimeout);
            mHandler.removeCallbacks(requestTimeout);
            if (gatt != null) {
                BluetoothGatt closing = gatt;
                gatt = null;
                closing.disconnect();
                closing.close();
            }
        }

        /** Runs on the main thread: the callback's gatt must still be this link's. */
        boolean isCurrent(BluetoothGatt callbackGatt) {
            return callbackGatt == gatt && mConnections.get(mac) == this;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(g)) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (profile == null) {
                            mHandler.removeCallbacks(connectTimeout);
                            discoverTries = 0;
                            discover();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        if (profile == null) {
                            retryConnect();
                        } else {
                            // The link was up and is lost.
                            mConnections.remove(mac);
                            close(Constants.REQUEST_FAILED);
                            notifyStatus(mac, Constants.STATUS_DISCONNECTED);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(g) || profile != null) {
                        return;
                    }
                    mHandler.removeCallbacks(discoverTimeout);
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        retryDiscover();
                        return;
                    }
                    profile = new BleGattProfile(g.getServices());
                    for (BleConnectResponse response : responses) {
                        answer(response, Constants.REQUEST_SUCCESS, profile);
                    }
                    responses.clear();
                    notifyStatus(mac, Constants.STATUS_CONNECTED);
                }
            });
        }

        void nextRequest() {
            if (current != null || requests.isEmpty()) {
                return;
            }
            current = requests.removeFirst();
            BluetoothGattCharacteristic characteristic = null;
            BluetoothGattService service = gatt.getService(current.service);
            if (service != null) {
                characteristic = service.getCharacteristic(current.character);
            }
            boolean started = false;
            if (characteristic != null) {
                if (current.value == null) {
                    started = gatt.readCharacteristic(characteristic);
                } else {
                    characteristic.setValue(current.value);
                    started = gatt.writeCharacteristic(characteristic);
                }
            }
            if (started) {
                mHandler.postDelayed(requestTimeout, REQUEST_TIMEOUT);
            } else {
                finishRequest(Constants.REQUEST_FAILED, null);
            }
        }

        void finishRequest(int code, byte[] data) {
            mHandler.removeCallbacks(requestTimeout);
            Request done = current;
            current = null;
            if (done != null) {
                done.answer(code, data);
            }
            nextRequest();
        }

        /** A callback for the request in progress: same characteristic and same kind. */
        void onRequestDone(final BluetoothGatt g, final UUID character, final boolean read,
                           final byte[] data, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(g) || current == null || !current.character.equals(character)
                            || (current.value == null) != read) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        finishRequest(Constants.REQUEST_SUCCESS, data);
                    } else {
                        finishRequest(Constants.REQUEST_FAILED, null);
                    }
                }
            });
        }

        /** Before Android 13. */
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            onRequestDone(g, characteristic.getUuid(), true, value == null ? null : value.clone(), status);
        }

        /** Android 13 and later. */
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                         byte[] value, int status) {
            onRequestDone(g, characteristic.getUuid(), true, value == null ? null : value.clone(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onRequestDone(g, characteristic.getUuid(), false, null, status);
        }
    }

    // ---------------------------------------------------------------- adapter state

    /** The listener is told when the phone's Bluetooth is switched on (true) or off (false). */
    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
        if (mStateReceiver == null) {
            mStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                        for (BluetoothStateListener l : new ArrayList<>(mStateListeners)) {
                            l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                        }
                    }
                }
            };
            mContext.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        mStateListeners.remove(listener);
    }
}
