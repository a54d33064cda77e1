package com.alroren.lockmanager.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Build;

/**
 * Fills the static state that an activity's NFC foreground dispatch uses: tags found while it
 * is in front come back to the same activity through onNewIntent.
 */
public class NfcUtils {

    /** Null on a device without NFC. */
    public static NfcAdapter mNfcAdapter;
    public static PendingIntent mPendingIntent;
    public static IntentFilter[] mIntentFilter;
    public static String[][] mTechList;

    public NfcUtils(Activity activity) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The system fills in the tag, so the intent must stay mutable from Android 12 on.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        mPendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
        mIntentFilter = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        mTechList = new String[][]{{MifareUltralight.class.getName()}, {NfcA.class.getName()}};
    }
}
