/*
 * Adds a lock to the user's account in one of four ways: typing a serial and sign, scanning a QR
 * code, picking a Bluetooth device, or reading an NFC tag. QR and Bluetooth run in child
 * activities, and their results come back through onActivityResult. NFC tags arrive through
 * onNewIntent while foreground dispatch is enabled between onResume and onPause. A tag's id is
 * looked up on the server, which fills the serial and sets nfcStatus, and the Add button then
 * registers the lock. Every successful registration returns RESULT_OK to the caller and finishes.
 */
package com.alroren.lockmanager.views.activity.lock;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.common.NfcUtils;
import com.alroren.lockmanager.common.TipsUtil;
import com.alroren.lockmanager.model.entity.LockNfc;
import com.alroren.lockmanager.views.activity.bluetooth.BleLockManager;
import com.alroren.lockmanager.views.activity.bluetooth.DeviceListActivity;
import com.alroren.lockmanager.views.activity.bluetooth.QRCaptureActivity;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ACache;
import com.turing.framework.utils.annotate.InjectView;

/**
 * 锁管理_添加
 */
public class AddLockActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.et_sn)
    EditText et_sn;

    @InjectView(id = R.id.et_sign)
    EditText et_sign;

    @InjectView(id = R.id.et_name)
    EditText et_name;

    @InjectView(id = R.id.ly_nfc_view)
    RelativeLayout ly_nfc_view;

    /**
     * 二维码扫码
     */
    private final int QR_REQUEST_CODE = 1000;

    /**
     * 蓝牙连接扫描
     **/
    private final int CONN_REQUEST_CODE = 2000;

    // NFC 监测状态
    boolean nfcStatus = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_add;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_scan_add).setOnClickListener(this);
        findViewById(R.id.btn_qr_add).setOnClickListener(this);
        findViewById(R.id.btn_nfc_add).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A caller that already knows the serial passes it as "lockSno". The form then switches to
        // the NFC layout and locks the serial and sign fields, so the sign is sent empty.
        String sn = getIntent().getStringExtra("lockSno");
        if (sn != null) {
            nfcStatus = true;
            et_name.setText("我的爱锁");
            et_sn.setText(sn);
            et_sn.setEnabled(false);
            et_sign.setHint("NFC锁无需输入");
            et_sign.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                validate();
                break;
            case R.id.btn_scan_add:
            case R.id.btn_nfc_add:
            case R.id.btn_qr_add:
                question(v.getId());
                break;
        }
    }

    /**
     * 权限说明
     *
     * @param type
     */
    public void question(final int type) {
        // 不再提示
        // The key includes the button id, so each add method's permission note is confirmed on its
        // own. "1" is stored only on confirm, so cancelling shows the note again next time.
        if (TextUtils.isEmpty(ACache.getInstance().getAsString("addRule_" + type))) {
            // The camera note is the default, so the QR button gets it, while the Bluetooth and
            // NFC buttons replace it with their own notes.
            String msg = getString(R.string.camera_permission);
            if (type == R.id.btn_scan_add) {
                msg = getString(R.string.location_permission);
            } else if (type == R.id.btn_nfc_add) {
                msg = getString(R.string.nfc_permission);
            }
            TipsUtil.showRuleInfo(this, msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ACache.getInstance().put("addRule_" + type, "1");
                    next(type);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            next(type);
        }
    }

    private void next(int type) {
        switch (type) {
            case R.id.btn_qr_add:// 二维码
                Intent startQrCode = new Intent(AddLockActivity.this, QRCaptureActivity.class);
                startActivityForResult(startQrCode, QR_REQUEST_CODE);
                break;
            case R.id.btn_scan_add:// 蓝牙搜索
                Intent connIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(connIntent, CONN_REQUEST_CODE);
                break;
            case R.id.btn_nfc_add:// NFC搜索
                // The NFC path only shows a waiting overlay; the tag itself is read in
                // onNewIntent, which hides the overlay again.
                ly_nfc_view.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(R.mipmap.nfc_gif)
                        .into((ImageView) findViewById(R.id.nfc_loading));
                break;
        }
    }

    /**
     * 校验
     */
    private void validate() {
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            TipsUtil.show(getContext(), getString(R.string.vd_name));
            return;
        }
        if (TextUtils.isEmpty(et_sn.getText().toString())) {
            TipsUtil.show(getContext(), getString(R.string.vd_sn));
            return;
        }
        // Serials starting with C, in either case, pass only after nfcStatus was set by initData
        // or by a successful tag lookup; for example "c1234" becomes "C1234" and is refused when
        // typed by hand.
        if (et_sn.getText().toString().toUpperCase().startsWith("C") && !nfcStatus) {
            TipsUtil.show(getContext(), "NFC锁请贴近设备添加");
            return;
        }
        registerLock(et_sn.getText().toString(), et_sign.getText().toString(), et_name.getText().toString());
    }

    /**
     * 注册
     */
    public void registerLock(String sn, String sign, final String name) {
        // On success the caller receives RESULT_OK and this screen closes; on failure the server's
        // message is shown and the form stays filled so the user can retry.
        showLoading();
        LockScene.registerLock(sn, sign, name, new BaseObserver<Object>() {
            @Override
            public void OnFail(int resultCode, String message) {
                dismissLoading();
                showToast(message);
            }

            @Override
            public void OnSuccess(Object data) {
                dismissLoading();
                TipsUtil.show(getContext(), getString(R.string.vd_ok));
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 二维码扫描
        if (requestCode == QR_REQUEST_CODE) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // Type 1 carries the decoded text and type 2 a decode failure; any other type, a
            // missing intent or a missing bundle is ignored.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                // Spaces are removed and only 15-character results are used. The first nine
                // characters become the serial and the last six the sign, so "123456789 ABCDEF"
                // registers serial "123456789" with sign "ABCDEF"; other lengths are dropped
                // without a message. This call goes straight to registerLock, so validate's
                // C-prefix check does not run here.
                if (result != null && result.replace(" ", "").length() == 15) {
                    registerLock(result.replace(" ", "").substring(0, 9), result.replace(" ", "").substring(9, 15), "我的爱锁");
                }
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(AddLockActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
            // 蓝牙搜索，注册
        } else if (requestCode == CONN_REQUEST_CODE) {
            // No registration happens in this branch; an OK from the device list is only forwarded
            // to this screen's caller, and any other result leaves the form open.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lifecycle methods below read NfcUtils' static adapter, pending intent, filters and
        // tech list.
        new NfcUtils(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch routes scanned tags to this activity through onNewIntent, and
        // Android requires it only while the activity is resumed, hence the pairing with onPause.
        // Without an adapter both calls are skipped.
        if (NfcUtils.mNfcAdapter != null)
            NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent, NfcUtils.mIntentFilter, NfcUtils.mTechList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (NfcUtils.mNfcAdapter != null)
            NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared static adapter makes the null checks in onResume and onPause skip
        // all NFC calls until it is set again.
        if (NfcUtils.mNfcAdapter != null) NfcUtils.mNfcAdapter = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("NFCTest", "MainActivity.onNewIntent");
        Tag nfctag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // The overlay is hidden for every new intent, even one without a tag, and a tag whose id
        // cannot be read shows the read-failure message.
        ly_nfc_view.setVisibility(View.GONE);
        if (nfctag != null) {
            String record = getUidFromTag(nfctag);
            Log.d("NFCTest", "" + record);
            if (record == null) {
                showToast(getString(R.string.nfc_read_failed));
                return;
            }
            analyseNFCLock(record);
        }
    }

    /**
     * NFC 信息解析
     *
     * @param record
     */
    protected void analyseNFCLock(String record) {
        // The tag id is sent as the second argument, with null as the first. A successful answer
        // fills the serial and puts the form into NFC mode as initData does, but registration
        // still waits for the Add button.
        LockScene.getNFCConfig(null, record, new BaseObserver<LockNfc>() {
            @Override
            public void OnFail(int resultCode, String message) {
                showToast(message);
            }

            @Override
            public void OnSuccess(LockNfc data) {
                nfcStatus = true;
                et_name.setText("我的爱锁");
                et_sn.setText(data.getSno());
                et_sn.setEnabled(false);
                et_sign.setHint("NFC锁无需输入");
                et_sign.setEnabled(false);
            }
        });
    }

    /**
     * 取前7个字节的十六进制大写串作为Tag的ID
     */
    public String getUidFromTag(Tag tag) {
        String record = null;
        // MifareUltralight.get returns null for tags of other types, so connect throws, the catch
        // returns null, and the close in finally fails quietly too; such tags end as a read
        // failure.
        MifareUltralight mifareUlTag = MifareUltralight.get(tag);
        try {
            mifareUlTag.connect();
            // 块0-3: 0~15 byte,可以获得tag的唯一id
            record = BleLockManager.bytesToHexString(mifareUlTag.readPages(0));

            // readPages(0) returns 16 bytes from four pages. Only the first 14 characters of their
            // hex text are kept and uppercased, and a string of 14 characters or fewer is returned
            // unchanged and not uppercased.
            if (null != record && record.length() > 14) {
                record = record.substring(0, 14).toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                mifareUlTag.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return record;
    }
}
