/*
 * Scans for Bluetooth LE locks whose advertised name starts with "S", lists them, and lets the
 * user connect to a lock, test-open it, or register it with the server. initView starts the ripple
 * and calls requestPermission, which either starts a scan or asks to turn Bluetooth on. The scan
 * callbacks fill mDevices and the adapter's BleLock list, then ask the server whether each lock is
 * already registered. Tapping an entry connects it, reads its battery, or opens the test/register
 * dialogs. onPause stops the scan, onStop disconnects every scanned address, and onDestroy
 * disconnects connected locks and removes the listeners.
 */
package com.alroren.lockmanager.views.activity.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.common.ClientManager;
import com.alroren.lockmanager.common.TipsUtil;
import com.alroren.lockmanager.model.entity.BleLock;
import com.alroren.lockmanager.views.adapter.DeviceListAdapter;
import com.alroren.lockmanager.views.view.RippleView;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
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
import com.turing.framework.base.BaseActivity;
import com.turing.framework.base.PullRefreshProxy;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ToastUtil;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.viewdata.BaseListView;

import java.util.ArrayList;
import java.util.List;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;

public class DeviceListActivity extends BaseActivity implements BaseListView {
    @InjectView(id = R.id.rippleView)
    RippleView rippleView;

    @InjectView(id = R.id.tv_rip_hint)
    TextView tv_rip_hint;

    @InjectView(id = R.id.ly_recycle_view)
    LRecyclerView ly_recycle_view;

    @InjectView(id = R.id.ly_hint)
    RelativeLayout ly_hint;

    /**
     * Created lazily by getAdapter; the scan, connect and status callbacks all read its data list,
     * and onDestroy and the status listener check it for null.
     */
    DeviceListAdapter mAdapter;

    /**
     * Raw scan results kept beside the adapter's BleLock list; used to skip repeats, to detect an
     * empty scan, and to choose which addresses onStop disconnects.
     */
    List<SearchResult> mDevices = new ArrayList<>();

    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private final int REQUEST_ENABLE_BT = 1000;

    @Override
    protected int getContentView() {
        return R.layout.activity_device_list;
    }

    @Override
    protected void initView() {
        // The ripple starts before any scan because requestPermission may begin scanning at once,
        // and the click handler treats a running ripple as a scan in progress.
        rippleView.startRippleAnimation();
        // The proxy is built only for its side effects; no reference to it is kept.
        new PullRefreshProxy(this,this);
        requestPermission();

        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ripple is stopped only when a scan finds nothing, so once a lock has been
                // found, taps here do nothing and no overlapping search starts.
                if (rippleView.isRippleAnimationRunning()) {
                    return;
                }
                tv_rip_hint.setText(getString(R.string.tv_ble_searching));
                rippleView.startRippleAnimation();
                searchDevice();
            }
        });
    }



    @Override
    protected void initData() {
    }

    private void searchDevice() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(5000, 2)   // 扫BLE设备2次，每次5s
                .build();

        ClientManager.getClient().search(request, mSearchResponse);
        // The state listener is added on every search and removed once in onDestroy; it only logs
        // changes.
        ClientManager.getClient().registerBluetoothStateListener(mBluetoothStateListener);
    }

    private final BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            BluetoothLog.v(String.format("onBluetoothStateChanged %b", openOrClosed));
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops scanning whenever the screen leaves the foreground.
        ClientManager.getClient().stopSearch();
    }

    @Override
    protected void onDestroy() {
        // mAdapter is null if getAdapter was never called, so there is nothing to disconnect.
        if (mAdapter!=null){
            for (BleLock lock : mAdapter.getDataList()) {
                if (lock.isConnected()){
                    // The address is turned into a BluetoothDevice and read back before it is
                    // passed to disconnect.
                    BluetoothDevice device = BluetoothUtils.getRemoteDevice(lock.getDevice().getAddress());
                    ClientManager.getClient().disconnect(device.getAddress());
                }
                // Runs for every listed lock, connected or not, to match the registration done in
                // connectDevice after a successful connect.
                ClientManager.getClient().unregisterConnectStatusListener(lock.getDevice().getAddress(), mConnectStatusListener);
            }
        }
        ClientManager.getClient().unregisterBluetoothStateListener(mBluetoothStateListener);
        super.onDestroy();
    }

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 300;

    private void requestPermission() {
        // Runtime permission requests exist only from API 23; older versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Coarse location is requested together with BLUETOOTH, because BLE scans return
                // no results without location permission on these versions.
                String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.BLUETOOTH};
                requestPermissions(permissions, PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }
        // Execution does not wait for the permission answer; onRequestPermissionsResult calls this
        // method again if location is granted.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so no scan or enable prompt is
        // tried.
        if (adapter == null) {
            ToastUtil.show("ble not support");
            return;
        }
        if (adapter.isEnabled()) {
            searchDevice();
        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in onActivityResult: cancel closes this screen, and OK
            // starts the scan.
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // Only the first result, coarse location, is checked; calling requestPermission
                // again repeats the adapter check and can start a new search.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                }
            }
            break;
        }
    }


    @Override
    public View emptyView() {
        // No empty view is supplied; ly_hint takes that role and is hidden when the first lock is
        // found.
        return null;
    }

    @Override
    public LRecyclerView getRecycleView() {
        return ly_recycle_view;
    }

    @Override
    public ListBaseAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new DeviceListAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public OnItemClickListener onItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's BleLock list, which is kept in step with what
                // the scan added.
                BleLock device = mAdapter.getDataList().get(position);

                if (device == null) {
                    return;
                }
                // Locks the server reported as registered ignore taps.
                if (device.isReg()){
                    return;
                }

                if (device.isConnected()) {
                    // The first handler sends the test-open command; the second asks for a code
                    // and registers the lock.
                    TipsUtil.showDeviceDialog(DeviceListActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BleLockManager.testLockCommand(device, new BleWriteResponse() {
                                @Override
                                public void onResponse(int code) {
                                    // REQUEST_SUCCESS is the library's success code; any other
                                    // code is shown as a failed open.
                                    if (code == REQUEST_SUCCESS) {
                                        ToastUtil.show(getString(R.string.tv_ble_open_success));
                                    } else {
                                        ToastUtil.show(getString(R.string.tv_ble_open_failed));
                                    }
                                }
                            });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TipsUtil.showEnterPwdDialog(DeviceListActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //校验密码
                                    if (((String) v.getTag()).equals("8888")) {
                                        String name = device.getDevice().getName();
                                        // A null name becomes "" and spaces are removed, so both
                                        // the null case and short names fall to the length check
                                        // below.
                                        String lockName = name == null ? "" : name.trim().replace(" ", "");
                                        // Names shorter than 15 characters return silently, with
                                        // no loading dialog and no message.
                                        if (lockName.length() < 15) {
                                            return;
                                        }
                                        showLoading();
                                        // The name is split into characters 0–8 and 9–14; for a
                                        // 17-character name the last two characters are ignored.
                                        // The third argument is a fixed default display name.
                                        LockScene.registerLock(lockName.substring(0, 9),
                                                lockName.substring(9, 15), "我的爱锁", new BaseObserver<Object>() {
                                            @Override
                                            public void OnFail(int code, String msg) {
                                                dismissLoading();
                                                showToast(msg);
                                            }

                                            @Override
                                            public void OnSuccess(Object o) {
                                                dismissLoading();
                                                TipsUtil.show(getContext(), getString(R.string.vd_ok));
                                                // RESULT_OK tells the calling screen that a lock was
                                                // registered before this screen closes.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                    } else {
                                        ToastUtil.show(getString(R.string.tv_incorrect_pwd));
                                    }
                                }
                            });
                        }
                    });
                } else {
                    connectDevice(device);
                }
            }
        };
    }

    private void connectDevice(BleLock device) {
        // The loading dialog stays up until the connect response arrives, whatever its status.
        showLoading("正在连接");
        BleLockManager.connectLock(device, new BleConnectResponse() {
            @Override
            public void onResponse(int status, BleGattProfile profile) {
                dismissLoading();
                BluetoothLog.v(String.format("profile:\n%s", profile));
                if (status == REQUEST_SUCCESS) {
                    // Marking the entry connected lets the next tap open the test/register dialog
                    // instead of connecting again.
                    device.setConnected(true);
                    device.setProfile(profile);
                    mAdapter.notifyDataSetChanged();
                    // The lock-info read runs only after the battery write succeeds, and then one
                    // second later; if the write fails, no read is made.
                    BleLockManager.readBatteryCommand(device, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            if (code == REQUEST_SUCCESS) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BleLockManager.readLockInfoCommand(device, new BleReadResponse() {
                                            @Override
                                            public void onResponse(int code, byte[] bytes) {
                                                if (code == REQUEST_SUCCESS) {
                                                    Log.d(TAG,"读取设备信息："+ByteUtils.byteToString(bytes));
                                                    // A null result from decode skips the battery
                                                    // update.
                                                    String info = BleLockManager.decode(ByteUtils.byteToString(bytes));
                                                    if (info == null) {
                                                        return;
                                                    }
                                                    // The battery byte is taken from the decoded hex by
                                                    // its length: 14 characters gives characters 8–9, 16
                                                    // gives 10–11, and any other length gives "00",
                                                    // which is battery 0. For example, "64" at the
                                                    // chosen place gives 100.
                                                    String batteryHex = info.length() == 14 ? info.substring(8, 10)
                                                            : info.length() == 16 ? info.substring(10, 12) : "00";
                                                    //解析电量
                                                    int battery;
                                                    // Hex that does not parse leaves the stored battery
                                                    // unchanged.
                                                    try {
                                                        battery = Integer.parseInt(batteryHex, 16);
                                                    } catch (NumberFormatException e) {
                                                        return;
                                                    }
                                                    device.setBattery(battery);
                                                    mAdapter.notifyDataSetChanged();
                                                    Log.d(TAG,"设备电量："+battery);
                                                }
                                            }
                                        });
                                    }
                                },1000);
                            }
                        }
                    });
                    // The status listener is registered only after a successful connect, so failed
                    // connects never reach onConnectStatusChanged.
                    ClientManager.getClient().registerConnectStatusListener(device.getDevice().getAddress(), mConnectStatusListener);
                }
            }
        });
    }


    private final SearchResponse mSearchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            BluetoothLog.w("MainActivity.onSearchStarted");
            // Only mDevices is reset at the start of a scan, so the empty-scan check counts just
            // this scan's finds.
            mDevices.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            BluetoothLog.w("MainActivity.onDeviceFounded " + device.device.getName());
            // Results already in mDevices, by SearchResult equality, are skipped, so each lock is
            // added to the list once per scan.
            if (!mDevices.contains(device)) {
                // Unnamed devices and names not starting with "S" are dropped before anything is
                // recorded.
                if (device.device.getName() == null || !device.device.getName().startsWith("S")) {
                    return;
                }
                ly_hint.setVisibility(View.GONE);
                mDevices.add(device);
                BleLock bleLock = new BleLock();
                bleLock.setDevice(device);
                mAdapter.getDataList().add(bleLock);
                mAdapter.notifyDataSetChanged();

               String foundName = device.getName();
               // Names shorter than 9 characters stay in the list but are never checked with the
               // server, so their registered flag stays false.
               if (foundName == null || foundName.length() < 9) {
                   return;
               }

               // The first 9 characters of the name serve as the key for the server's existence
               // check.
               LockScene.exists(foundName.substring(0,9), new BaseObserver<Object>() {
                   @Override
                   public void OnSuccess(Object o) {
                      // The result is cast to Boolean; when it is true, every listed entry with
                      // the same name is marked registered, which makes it ignore taps.
                      if ((Boolean) o){
                          for (BleLock lock : mAdapter.getDataList()) {
                              if (lock.getDevice().getName().equals(device.getName())){
                                  lock.setReg(true);
                              }
                          }
                          mAdapter.notifyDataSetChanged();
                      }
                   }

                   @Override
                   public void OnFail(int code, String msg) {

                   }
               });
            }

        }

        @Override
        public void onSearchStopped() {
            // Only a scan that finds nothing stops the ripple and shows the retry text, which lets
            // a tap start a new search.
            if (mDevices.size() == 0) {
                rippleView.stopRippleAnimation();
                ToastUtil.show(getString(R.string.tv_ble_not_found));
                tv_rip_hint.setText(getString(R.string.tv_ble_retry));
            }
            BluetoothLog.w("MainActivity.onSearchStopped");
        }

        @Override
        public void onSearchCanceled() {
            BluetoothLog.w("MainActivity.onSearchCanceled");
        }
    };

    @Override
    public void loadData(int page, BaseObserver observer) {
        // The list has no paging; the refresh is ended at once and items come only from the scan.
        ly_recycle_view.refreshComplete(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Declining to enable Bluetooth closes the screen, because scanning is impossible without
        // it.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            searchDevice();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every address seen in the latest scan is disconnected, whether or not it was connected.
        for (SearchResult result : mDevices) {
            ClientManager.getClient().disconnect(result.getAddress());
        }
    }

    private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            if (mAdapter!=null){
                for (BleLock lock : mAdapter.getDataList()) {
                    if (lock.getDevice().getAddress().equals(mac)){
                        // Any status other than STATUS_CONNECTED clears the flag, so the next tap
                        // tries to connect again.
                        lock.setConnected(status == STATUS_CONNECTED);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };
}
