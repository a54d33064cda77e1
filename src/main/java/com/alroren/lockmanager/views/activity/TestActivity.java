/*
 * Test screen that reads NFC tags and hands each one to the lock control SDK. It follows the same
 * foreground-dispatch cycle through NfcUtils as the main screen. When a new intent arrives, it
 * reads the tag's UID and, only if that is non-empty, starts an SDK control run on the intent,
 * logging success, failure and progress.
 */
package com.alroren.lockmanager.views.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.util.Log;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.common.NfcUtils;
import com.alroren.lockmanager.views.activity.bluetooth.BleLockManager;
import com.ixlatix.locksdk.ControlBuilder;
import com.ixlatix.locksdk.LockControlSdk;
import com.ixlatix.locksdk.listenner.LockOpenListener;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.utils.Logger;
import com.turing.framework.utils.StringUtils;

public class TestActivity extends BaseActivity {


    @Override
    protected int getContentView() {
        return R.layout.activity_test;
    }

    @Override
    protected void initView() {
        Logger.d("NFCTest", "initView");
    }

    @Override
    protected void initData() {

    }

    /**********************************NFC START******************************************/
    @Override
    protected void onStart() {
        super.onStart();

        // Same NFC lifecycle as the main screen: NfcUtils is built on start, dispatch is enabled
        // on resume and disabled on pause, and the shared static adapter is cleared on destroy.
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

        if (NfcUtils.mNfcAdapter != null)
            NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (NfcUtils.mNfcAdapter != null)
            NfcUtils.mNfcAdapter = null;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("NFCTest", "MainActivity.onNewIntent");
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // The UID only decides whether the SDK runs; the SDK is given the whole intent through
        // nfcIntent.
        String uid = getUidFromTag(tag);
        Log.d("NFCTest", uid + "");

        // A null or empty UID, which is what getUidFromTag returns when reading throws, skips the
        // SDK call entirely.
        if (!StringUtils.isEmpty(uid)) {
            // Builds the control request in one chain: lock category, a control with type and auth
            // code, the NFC intent, and a listener. start() then begins the run, and the
            // listener's three callbacks only log the outcome.
            LockControlSdk.init(this)
                    .initSpec()
                    .lockCategory("LOCK_CATEGORY_O55")
                    .control(new ControlBuilder.Builder()
                            .type(1100)
                            .authCode("YOUR_AUTH_CODE")
                            .build())
                    .nfcIntent(intent)
                    .lockControlListener(new LockOpenListener() {

                        @Override
                        public void onOpenedSuccess() {
                            Log.d("NFCTest", "onOpenedSuccess");
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Log.d("NFCTest", "onFailed: " + msg);
                        }

                        @Override
                        public void onOperate(int code, String msg) {
                            Log.d("NFCTest", "onOperate:" + msg);
                        }
                    }).start();
        }
    }

    /**
     * Same reading as in MainActivity: page 0 is read and hex-encoded, then the first 14
     * characters are uppercased. Any exception during connect or read returns null, and close runs
     * in finally.
     */
    public String getUidFromTag(Tag tag) {
        //读取第0页，取前14位十六进制字符作为UID
        MifareUltralight mifareUtralight = MifareUltralight.get(tag);
        String uid = null;
        try {
            mifareUtralight.connect();
            uid = BleLockManager.bytesToHexString(mifareUtralight.readPages(0));
            if (uid != null && uid.length() > 14) {
                uid = uid.substring(0, 14).toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            try{
                mifareUtralight.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return uid;
    }
}
