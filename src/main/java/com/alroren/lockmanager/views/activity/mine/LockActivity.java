/*
 * Shows one lock, taken from the launching intent's "lock" extra, and operates it over BLE, over
 * NFC, or with codes issued by the server, depending on its type. initData decides which controls
 * are shown from the lock type and the serial prefix, then fetches remaining counts or the NFC
 * config. For BLE types it asks for permissions, makes sure Bluetooth is on and scans. A device
 * whose name contains the serial stops the scan, becomes bleLock, gets the status listener
 * registered and is connected. Taps made before a connection set isAutoOpen or isAutoDelFinger,
 * and connectDevice runs that work once linked; onStop disconnects and clears bleLock. NFC tags
 * reach onNewIntent through foreground dispatch, which is enabled in onResume and disabled in
 * onPause.
 */
package com.alroren.lockmanager.views.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.common.ClientManager;
import com.alroren.lockmanager.common.NfcUtils;
import com.alroren.lockmanager.common.TipsUtil;
import com.alroren.lockmanager.common.WiFiUtils;
import com.alroren.lockmanager.model.entity.BleLock;
import com.alroren.lockmanager.model.entity.Lock;
import com.alroren.lockmanager.model.entity.LockNfc;
import com.alroren.lockmanager.model.entity.PasswordInfo;
import com.alroren.lockmanager.model.entity.SignalStrength;
import com.alroren.lockmanager.views.activity.bluetooth.BleLockManager;
import com.alroren.lockmanager.views.view.MyBattery;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.ixlatix.locksdk.ControlBuilder;
import com.ixlatix.locksdk.LockControlSdk;
import com.ixlatix.locksdk.listenner.LockAuthorizationListener;
import com.ixlatix.locksdk.listenner.LockOpenListener;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ACache;
import com.turing.framework.utils.ToastUtil;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;

public class LockActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "lock" extra in initData and used by every handler without a null check, so
     * the extra is required; it is also forwarded unchanged to the record and setup screens.
     */
    Lock lock;
    /**
     * Stays null until getNFCConfig succeeds; until then onNewIntent rejects every tag.
     */
    LockNfc lockNfcConfig;
    /**
     * Set as soon as a scan finds a matching device, before the connection has finished, and
     * cleared in onStop. Handlers treat null as "search first" and non-null as "send commands
     * now".
     */
    BleLock bleLock;
    /**
     * Cleared when each search starts, and only devices whose name contains the lock serial are
     * added, so an empty list in onSearchStopped means no matching lock was seen.
     */
    List<SearchResult> mDevices = new ArrayList<>();

    @InjectView(id = R.id.title_bar)
    MyTitleBar title_bar;
    @InjectView(id = R.id.tv_status, visible = false)
    TextView tv_status;
    @InjectView(id = R.id.iv_signal)
    ImageView iv_signal;
    @InjectView(id = R.id.ly_operate)
    LinearLayout ly_operate;
    @InjectView(id = R.id.tv_get_code_times)
    TextView tv_get_code_times;
    @InjectView(id = R.id.tv_reset_code_times)
    TextView tv_reset_code_times;
    @InjectView(id = R.id.tv_get_h_code_times)
    TextView tv_get_h_code_times;
    @InjectView(id = R.id.btn_ble_open,onClick = true)
    Button btn_ble_open;
    @InjectView(id = R.id.lock_charge,visible = false)
    MyBattery lock_charge;
    @InjectView(id = R.id.nfc_open,visible = false)
    ImageView nfc_open;
    @InjectView(id = R.id.img_bg)
    ImageView img_bg;

    /**
     * Request code for the system enable-Bluetooth dialog; onActivityResult matches on it.
     */
    private final int REQUEST_ENABLE_BT = 1000;

    @Override
    protected int getContentView() {
        return R.layout.activity_lock;
    }
    @Override
    protected void initView() {
        // btn_ble_open is not registered here because its InjectView annotation already sets
        // onClick = true.
        findViewById(R.id.btn_get_dec).setOnClickListener(this);
        findViewById(R.id.btn_get_open).setOnClickListener(this);
        findViewById(R.id.btn_h_get_dec).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);
        findViewById(R.id.btn_setup).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing or non-Lock extra fails right here, and the next line dereferences the result.
        lock = (Lock) getIntent().getSerializableExtra("lock");
        title_bar.setMiddleText(lock.getLockName());
        if(AppCacheInfo.getInstance().getMember().isAdmin()){ //如果是管理员
            // These labels are only made invisible, not removed, so the later setText calls still
            // fill them.
            tv_get_code_times.setVisibility(View.INVISIBLE);
            tv_reset_code_times.setVisibility(View.INVISIBLE);
            tv_get_h_code_times.setVisibility(View.INVISIBLE);
        }
        // Type 2 shows only the BLE button, type 3 adds the code buttons, type 4 relabels
        // btn_get_open as delete-all-fingerprints and hides btn_get_dec, type 5 shows the NFC
        // animation, and any other type shows only the code buttons with the background image.
        if(lock.getLockType()==2){
            ly_operate.setVisibility(View.GONE);
            img_bg.setVisibility(View.INVISIBLE);
            btn_ble_open.setVisibility(View.VISIBLE);
        }else if(lock.getLockType()==3){
            ly_operate.setVisibility(View.VISIBLE);
            img_bg.setVisibility(View.INVISIBLE);
            btn_ble_open.setVisibility(View.VISIBLE);
        }else if(lock.getLockType()==4){
            img_bg.setVisibility(View.INVISIBLE);
            btn_ble_open.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_get_dec).setVisibility(View.GONE);
            ((Button)findViewById(R.id.btn_get_open)).setText(getString(R.string.delete_all_finger));
        } else if(lock.getLockType()==5){
            ly_operate.setVisibility(View.GONE);
            img_bg.setVisibility(View.INVISIBLE);
            btn_ble_open.setVisibility(View.GONE);
            nfc_open.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.nfc_gif).into(nfc_open);
        }else{
            ly_operate.setVisibility(View.VISIBLE);
            img_bg.setVisibility(View.VISIBLE);
            btn_ble_open.setVisibility(View.INVISIBLE);
        }
        // The serial prefix chooses which of btn_get_open and btn_h_get_dec stays visible. Both
        // reach the same case in onClick, so this only changes the button and label the user sees.
        if(lock.getSerialNumber().startsWith("H")){
            findViewById(R.id.btn_get_open).setVisibility(View.GONE);
            tv_reset_code_times.setVisibility(View.GONE);
        }else{
            findViewById(R.id.btn_h_get_dec).setVisibility(View.GONE);
            tv_get_h_code_times.setVisibility(View.GONE);
        }
        // Only types 1 and 3 fetch remaining counts. The H label is filled from the reset count,
        // the same value onClick later writes into both reset labels.
        if(lock.getLockType()==1||lock.getLockType()==3){
            LockScene.getLock(lock.getLockId(), new BaseObserver<Lock>() {
                @Override
                public void OnSuccess(Lock data) {
                    tv_get_code_times.setText(String.format(getString(R.string.left_times_tv),data.getGetCodeTimes()));
                    tv_reset_code_times.setText(String.format(getString(R.string.left_times_tv),data.getResetCodeTimes()));
                    tv_get_h_code_times.setText(String.format(getString(R.string.left_times_tv),data.getResetCodeTimes()));
                }

                // On failure the labels keep whatever text the layout gives them.
                @Override
                public void OnFail(int code, String msg) {
                }
            });
        }
        if(lock.getLockType()==5){
            // A fetched config leaves this prompt up until a tag is tapped; a failed fetch
            // dismisses it and says why.
            showLoading("扫描中...\n请将手机紧贴NFC表面");
            LockScene.getNFCConfig(lock.getSerialNumber(), null, new BaseObserver<LockNfc>() {
                @Override
                public void OnSuccess(LockNfc data) {
                    lockNfcConfig = data;
                }

                @Override
                public void OnFail(int code, String msg) {
                    dismissLoading();
                    showToast(msg);
                }
            });
        }

        // Types 1 and 5 never use Bluetooth, so they skip permissions and scanning. The "showRule"
        // cache entry records that the rule dialog was accepted once; any non-empty value skips
        // the dialog on later visits.
        if (lock.getLockType() != 1&&lock.getLockType() != 5) {
            if(TextUtils.isEmpty(ACache.getInstance().getAsString("showRule"))){
                TipsUtil.showRuleInfo(this, getString(R.string.blutool_permission), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining the dialog finishes the activity, so accepting is the only way
                        // to start a scan here.
                        requestPermission();
                        ACache.getInstance().put("showRule","1");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }else{
                requestPermission();
            }
        }
    }
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 200;
    private void requestPermission(){
        // The request does not block. The method goes on to check the adapter and may start a
        // search at once, and a later grant runs this whole method a second time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH},
                    PERMISSION_REQUEST_COARSE_LOCATION);
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            ToastUtil.show("ble not support！");
            return;
        }
        // When Bluetooth is off, the scan starts from onActivityResult after the user answers the
        // system dialog.
        if(bluetoothAdapter.isEnabled()){
            searchDevice();
        }else{
            //请求开启蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            //请求码，用于获取返回值
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        }
    }

    private void searchDevice(){
        // Runs two BLE scan rounds of 5000 ms each, following the library's (duration, times)
        // arguments; results go to mSearchResponse.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(5000, 2).build();
        ClientManager.getClient().search(request, mSearchResponse);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION) {
            // Only the first result is checked, which is the coarse-location entry, since it was
            // requested first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            }
        }
    }

    /**
     * Needs bleLock to be non-null with its device set. It is called after a scan match and again
     * from the status listener on every disconnect.
     */
    private void connectDevice(){
        BleLockManager.connectLock(bleLock, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // The connecting prompt is dismissed before the result code is checked, so a
                // failed connection also clears it.
                dismissLoading();
                BluetoothLog.v(String.format("profile:\n%s", data));
                if(code==REQUEST_SUCCESS){
                    bleLock.setConnected(true);
                    tv_status.setText(getString(R.string.tv_ble_connected));
                    tv_status.setVisibility(View.VISIBLE);
                    // The level is used as an index into SignalStrength.values(), so WiFiUtils
                    // must return a value below that enum's constant count.
                    int signalLevel = WiFiUtils.calculateSignalLevel(bleLock.getDevice().rssi, 5);
                    SignalStrength signalStrength = SignalStrength.values()[signalLevel];
                    iv_signal.setImageResource(signalStrength.imageResource());
                    iv_signal.setColorFilter(ContextCompat.getColor(LockActivity.this, R.color.white));
                    tv_status.setTextColor(ContextCompat.getColor(LockActivity.this, R.color.green));
                    bleLock.setProfile(data);
                    // Battery is read in two steps: a battery command is written, and 1000 ms
                    // after that write succeeds the lock info is read back. A failed write skips
                    // the read, and the battery view stays hidden.
                    BleLockManager.readBatteryCommand(bleLock, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            if(code==REQUEST_SUCCESS){
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BleLockManager.readLockInfoCommand(bleLock, new BleReadResponse() {
                                            @Override
                                            public void onResponse(int code, byte[] data) {
                                                if(code==REQUEST_SUCCESS){
                                                    Log.d(TAG,"读取设备信息："+ ByteUtils.byteToString(data));
                                                    String dataString = BleLockManager.decode(ByteUtils.byteToString(data));
                                                    // Battery is two hex characters whose position
                                                    // depends on the decoded length: 8–10 for 14
                                                    // characters, 10–12 for 16, otherwise "00". Example:
                                                    // "AABBCCDD3CEEFF" has length 14, so substring(8,10)
                                                    // = "3C", which parses to 60. Characters that are
                                                    // not hex make parseInt throw.
                                                    String batteryStr = dataString.length()==14?dataString.substring(8,10):dataString.length()==16?dataString.substring(10,12):"00";
                                                    int batteryValue = Integer.parseInt(batteryStr,16);
                                                    lock_charge.setBatteryValue(batteryValue);
                                                    lock_charge.animalStart(1000);
                                                    lock_charge.setVisibility(View.VISIBLE);
                                                    Log.d(TAG,"设备电量："+batteryValue);
                                                }
                                            }
                                        });
                                    }
                                },1000);

                            }
                        }
                    });
                    // The operation log is sent before the open command, so it is recorded
                    // whatever the command returns.
                    if (isAutoOpen){ //如果需要主动开锁
                        //添加开锁记录
                        LockScene.addBleOperatorLog(lock.getLockId(), new BaseObserver<Object>() {
                            @Override
                            public void OnSuccess(Object data) {

                            }

                            @Override
                            public void OnFail(int code, String msg) {
                            }
                        });
                        BleLockManager.openLockCommand(bleLock, new BleWriteResponse() {
                            @Override
                            public void onResponse(int code) {
                                if(code==REQUEST_SUCCESS){
                                    ToastUtil.show(getString(R.string.tv_ble_open_success));
                                }else{
                                    ToastUtil.show(getString(R.string.tv_ble_open_failed));
                                }
                            }
                        });
                        // Cleared after the command is sent, so reconnects triggered by the status
                        // listener do not open the lock again.
                        isAutoOpen = false;
                    }
                    // A fingerprint deletion asked for before the connection runs here, once.
                    if (isAutoDelFinger){
                        isAutoDelFinger = false;
                        // Going back through onClick repeats its status check, log call and delete
                        // command; bleLock is set now, so it will not start another search.
                        onClick(findViewById(R.id.btn_get_open));
                    }
                }
            }
        });
    }
    /**
     * Scan callbacks. A match ends the search and starts the connection; no match ends with a
     * failure toast.
     */
    private final SearchResponse mSearchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            BluetoothLog.w("LockActivity.onSearchStarted");
            mDevices.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            BluetoothLog.w("MainActivity.onDeviceFounded " + device.device.getName());
            if (!mDevices.contains(device)) {
                // Devices are matched by their name containing the lock serial, so an advertised
                // name such as "LOCK-" followed by the serial matches. Devices without a name are
                // skipped.
                if(device.device.getName()!=null&&device.device.getName().contains(lock.getSerialNumber())){
                    mDevices.add(device);
                    //连接device
                    ClientManager.getClient().stopSearch();
                    bleLock = new BleLock();
                    bleLock.setDevice(device);
                    showLoading("正在连接");
                    // The listener is registered under the device address before connecting, so
                    // any later drop during this session reaches mConnectStatusListener.
                    ClientManager.getClient().registerConnectStatusListener(bleLock.getDevice().getAddress(), mConnectStatusListener);
                    connectDevice();
                }
            }
        }

        @Override
        public void onSearchStopped() {
            if(mDevices.size()==0){
                ToastUtil.show(getString(R.string.tv_ble_connect_fail));
            }
            // This runs whether or not a device was found, so it also hides the "searching" state
            // when the search ends empty.
            dismissLoading();
        }

        @Override
        public void onSearchCanceled() {
            BluetoothLog.w("MainActivity.onSearchCanceled");
        }
    };

    private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // Ignores reports that arrive after onStop has cleared bleLock.
            if (bleLock!=null){
                // 16 表示已连接
                boolean connected = (status == STATUS_CONNECTED);
                bleLock.setConnected(connected);
                if (!bleLock.isConnected()){
                    tv_status.setVisibility(View.VISIBLE);
                    tv_status.setTextColor(ContextCompat.getColor(LockActivity.this, R.color.red));
                    tv_status.setText(getString(R.string.tv_ble_dis_connected));
                    lock_charge.setVisibility(View.INVISIBLE);
                    // Every report of a non-connected state while bleLock is set triggers a new
                    // connect attempt, with the UI turned red and the battery view hidden in the
                    // meantime.
                    connectDevice();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        if(bleLock!=null){
            // Converts the stored address to a device and back to an address, then disconnects and
            // unregisters under that address.
            BluetoothDevice device = BluetoothUtils.getRemoteDevice(bleLock.getDevice().getAddress());
            ClientManager.getClient().disconnect(device.getAddress());
            ClientManager.getClient().unregisterConnectStatusListener(device.getAddress(), mConnectStatusListener);
        }
        // onResume and onPause only touch foreground dispatch while this static adapter is
        // non-null.
        if (NfcUtils.mNfcAdapter != null)
            NfcUtils.mNfcAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ble_open: //蓝牙开锁
                //判断设备有么有连接
                if(bleLock==null){
                    // No device has been matched yet, so the open is queued; connectDevice sends
                    // it once the link succeeds.
                    isAutoOpen = true;
                    ToastUtil.show(getString(R.string.tv_ble_searching));
                    searchDevice();
                    //连接开锁
                }else{
                    //添加开锁记录
                    if(lock.getLockType()==4){ //指纹锁
                        LockScene.addFingerResetLog(lock.getLockId(), new BaseObserver<Object>() {
                            @Override
                            public void OnSuccess(Object data) {

                            }

                            @Override
                            public void OnFail(int code, String msg) {

                            }
                        });
                    }else{
                        LockScene.addBleOperatorLog(lock.getLockId(), new BaseObserver<Object>() {
                            @Override
                            public void OnSuccess(Object data) {

                            }

                            @Override
                            public void OnFail(int code, String msg) {

                            }
                        });
                    }
                    // bleLock being non-null only means a device was matched, so this command can
                    // be sent while connectDevice is still running.
                    BleLockManager.openLockCommand(bleLock, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            if(code==REQUEST_SUCCESS){
                                ToastUtil.show(getString(R.string.tv_ble_open_success));
                            }else{
                                ToastUtil.show(getString(R.string.tv_ble_open_failed));
                            }
                        }
                    });
                }
                break;
            case R.id.btn_get_open:
            case R.id.btn_h_get_dec:
                // Status 1 stops both code paths before any server or BLE call.
                if(lock.getStatus()==1){
                    showToast("此锁已注销，请联系管理员");
                    return;
                }
                if(lock.getLockType()==4){ //如果为指纹锁
                    if(bleLock==null){
                        // The deletion is queued and the scan started; connectDevice clears the
                        // flag and calls onClick again once connected.
                        isAutoDelFinger = true;
                        ToastUtil.show(getString(R.string.tv_ble_searching));
                        searchDevice();
                        return;
                    }
                    LockScene.addDelFingerLog(lock.getLockId(), new BaseObserver<Object>() {
                        @Override
                        public void OnSuccess(Object data) {

                        }

                        @Override
                        public void OnFail(int code, String msg) {

                        }
                    });
                    BleLockManager.delFingerCommand(bleLock, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            // Only success shows a toast; a failed deletion shows nothing.
                            if(code==REQUEST_SUCCESS){
                                ToastUtil.show(getString(R.string.tv_clear_success));
                            }
                        }
                    });
                }else{
                    showLoading();
                    // Asks the server for a reset code, shows it in a bottom dialog, and writes
                    // the returned remaining count into both reset labels, since only one of them
                    // is visible for a given serial prefix.
                    LockScene.getResetCode(lock.getLockId(), new BaseObserver<PasswordInfo>() {
                        @Override
                        public void OnSuccess(PasswordInfo data) {
                            dismissLoading();
                            TipsUtil.showBottomDialog(LockActivity.this,getString(R.string.reset_code), data.getPassword(),getString(R.string.tv_reset_hint));
                            tv_reset_code_times.setText(String.format(getString(R.string.left_times_tv),data.getRemainCount()));
                            tv_get_h_code_times.setText(String.format(getString(R.string.left_times_tv),data.getRemainCount()));
                        }

                        @Override
                        public void OnFail(int code, String msg) {
                            dismissLoading();
                            showToast(getString(R.string.err_get_code));
                        }
                    });
                }
                break;
            case R.id.btn_get_dec:// 获得开锁密码
                if (lock.getStatus() == 1) {
                    showToast("此锁已注销，请联系管理员");
                    return;
                }
                showLoading();
                // Asks the server for an open code; only the plain remaining-count label is
                // updated.
                LockScene.getOpenCode(lock.getLockId(), new BaseObserver<PasswordInfo>() {
                    @Override
                    public void OnSuccess(PasswordInfo data) {
                        dismissLoading();
                        TipsUtil.showBottomDialog(LockActivity.this,getString(R.string.open_code), data.getPassword(),getString(R.string.tv_open_hint));
                        tv_get_code_times.setText(String.format(getString(R.string.left_times_tv),data.getRemainCount()));
                    }

                    @Override
                    public void OnFail(int code, String msg) {
                        dismissLoading();
                        showToast(getString(R.string.err_get_code));
                    }
                });
                break;
            case R.id.btn_record:
                Intent intentRecord = new Intent(getContext(), LockRecordActivity.class);
                intentRecord.putExtra("lock", lock);
                startActivity(intentRecord);
                break;
            case R.id.btn_setup:
                Intent intentSetup = new Intent(getContext(), LockSetupActivity.class);
                intentSetup.putExtra("lock", lock);
                startActivity(intentSetup);
                break;
        }

    }
    /**
     * Set by tapping btn_ble_open before any device is matched; connectDevice reads it and clears
     * it.
     */
    private boolean isAutoOpen = false;
    /**
     * Set by a fingerprint deletion tapped before a connection; connectDevice consumes it.
     */
    private boolean isAutoDelFinger = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //如果响应是蓝牙启动
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            searchDevice();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the screen ends the BLE session and shows it as disconnected, so a screen that
        // returns shows the red status until the user taps again.
        if(bleLock!=null){
            ClientManager.getClient().disconnect(bleLock.getDevice().getAddress());
            ClientManager.getClient().unregisterConnectStatusListener(bleLock.getDevice().getAddress(), mConnectStatusListener);
            tv_status.setTextColor(ContextCompat.getColor(LockActivity.this, R.color.red));
            tv_status.setText(getString(R.string.tv_ble_dis_connected));
            // Dropping bleLock makes the next tap on btn_ble_open search, register the listener
            // and connect again. It also leaves onDestroy's branch with nothing to do when onStop
            // ran first.
            bleLock =null;
        }
    }

    private void nfcOpen() {
        LockControlSdk.init(this)
                .initSpec()
                .lockCategory("LOCK_CATEGORY_O55")   //对应的锁品类
                .control(new ControlBuilder.Builder()
                        .type(1160)    //操作类型
                        .authCode("YOUR_AUTH_CODE")  //锁授权码
                        .build())
                .nfcIntent(getIntent())      //NFC启动执行的info
                .lockControlListener(new LockAuthorizationListener() {
                    @Override
                    public void onAuthorizationSuccess() {
                        //授权成功
                        TipsUtil.show(LockActivity.this,"onAuthorizationSuccess");
                    }
                    @Override
                    public void onFailed(int errorCode, String message) {
                        TipsUtil.show(LockActivity.this,"onFailed："+message);
                    }
                    @Override
                    public void onOperate(int code, String message) {
                        TipsUtil.show(LockActivity.this,"onOperate："+message);
                    }
                }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The instance is discarded; only what its constructor leaves in NfcUtils's static fields
        // is used by onResume and onPause.
        new NfcUtils(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (NfcUtils.mNfcAdapter != null)
            NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent, NfcUtils.mIntentFilter, NfcUtils.mTechList);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (NfcUtils.mNfcAdapter != null){
            NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("NFCTest","LockActivity.onNewIntent");
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // getUidFromTag returns null when the tag cannot be read as Mifare Ultralight.
        String tagId = getUidFromTag(tag);
        // The comparison is exact and case-sensitive against the configured UID, so that value
        // must be upper case like the one getUidFromTag returns. A tag tapped before the config
        // arrives is also rejected.
        if(tagId == null||lockNfcConfig==null||!tagId.equals(lockNfcConfig.getUid())){
            showToast("开锁失败，请确认锁号码是否正确");
            return;
        }
        showLoading("正在开锁，请勿移动");
        // Passes the tag intent and the configured authorization code to the lock SDK; the
        // listener below handles the result.
        LockControlSdk.init(this)
                .initSpec()
                .lockCategory("LOCK_CATEGORY_O55")
                .control(new ControlBuilder.Builder()
                        .type(1100)
                        .authCode(lockNfcConfig.getAuth())  //锁授权码
                        .build())
                .nfcIntent(intent)      //NFC启动执行的info
                .lockControlListener(new LockOpenListener() {
                    @Override
                    public void onOpenedSuccess() {
                        dismissLoading();
                        Log.d("NFCTest", "onOpenedSuccess");
                        showSuccessToast("开锁成功");
                        // The open log is sent only after the SDK reports success.
                        LockScene.addNFCOpenLog(lock.getLockId(), new BaseObserver<Object>() {
                            @Override
                            public void OnSuccess(Object data) {

                            }

                            @Override
                            public void OnFail(int code, String msg) {

                            }
                        });
                    }
                    @Override
                    public void onFailed(int errorCode, String message) {
                        dismissLoading();
                        // Failure code 2120 is logged without a toast; any other code shows the
                        // SDK message.
                        if(errorCode!=2120){
                            showToast(message);
                        }
                        Log.d("NFCTest", "onFailed:" + message);
                    }

                    @Override
                    public void onOperate(int code, String message) {
                        Log.d("NFCTest", "onOperate:" + message);
                    }
                }).start();

    }

    /**
     * Returns an identifier read from the tag, or null if anything fails. For a tag that is not
     * Mifare Ultralight, get returns null, so connect throws and the catch returns null; the close
     * in finally then throws as well, and that is caught.
     */
    public String getUidFromTag(Tag tag) {
        MifareUltralight ultralight = MifareUltralight.get(tag);
        String uid = null;
        try {
            ultralight.connect();
            // readPages(0) returns the first four pages, 16 bytes in all, starting at page 0.
            byte[] bytes = ultralight.readPages(0);
            uid = BleLockManager.bytesToHexString(bytes);
            // Only a string longer than 14 characters is cut to its first 14 and uppercased; a
            // string of 14 or fewer is returned as it is.
            if(uid!=null&&uid.length()>14){
                uid = uid.substring(0,14).toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                ultralight.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uid;
    }
}
