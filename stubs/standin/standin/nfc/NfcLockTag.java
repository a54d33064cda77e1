/*
 * Stand-in for the NFC lock tag of an O55 lock: a MIFARE Ultralight / NfcA tag whose memory
 * starts with the 7-byte UID the server's inventory knows, guarded by a 4-byte auth code. It
 * answers the frames LockO55Command sends to open the lock the way the lock does: 1B + its one key
 * (the auth code; 00 00 00 00 on a tag made without one) answers 00 00, writes (A2 page data) answer ACK 0A, the status page
 * ED holds 0x21 in byte 2 while the lock is ready and 0x29 once the command written to page F8
 * ran (on the end frame A2 FF), and the result page C1 holds the outcome: A3 A4 done, A3 A5
 * already in that state. The tag is handed to an activity as a foreground-dispatch intent; the
 * shadows NfcLockAShadow and NfcLockUltralightShadow route the app's NfcA / MifareUltralight
 * calls to it.
 */
package standin.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NfcLockTag {

    private static final int READY = 0x21;
    private static final int DONE = 0x29;
    private static final byte[] DEFAULT_KEY = new byte[4];

    private static final Map<String, NfcLockTag> tags = new HashMap<>();

    private final byte[] uid;
    private final byte[] authCode;
    private final byte[] memory = new byte[256 * 4];
    private final Tag tag;

    private boolean authenticated;
    private boolean opened;
    private int status;
    private byte[] result = new byte[4];

    private NfcLockTag(byte[] uid, byte[] authCode) {
        this.uid = uid;
        this.authCode = authCode;
        System.arraycopy(uid, 0, memory, 0, uid.length);

        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x00);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x00});
        Bundle ultralight = new Bundle();
        ultralight.putBoolean(MifareUltralight.EXTRA_IS_UL_C, false);
        tag = Tag.createMockTag(uid, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT},
                new Bundle[]{nfcA, ultralight}, 0L);
    }

    /**
     * A locked lock's tag.
     *
     * @param uidHex      14 hex characters, the UID as the server's inventory holds it
     * @param authCodeHex 8 hex characters, the lock's auth code (null: the default key 00 00 00 00)
     */
    public static NfcLockTag create(String uidHex, String authCodeHex) {
        byte[] uid = hex(uidHex);
        if (uid.length != 7) {
            throw new IllegalArgumentException("UID is 7 bytes: " + uidHex);
        }
        NfcLockTag lockTag = new NfcLockTag(uid, authCodeHex == null ? DEFAULT_KEY : hex(authCodeHex));
        synchronized (tags) {
            tags.put(uidHex.toUpperCase(), lockTag);
        }
        return lockTag;
    }

    /** The stand-in behind a tag the app was handed; null for any other tag. */
    static NfcLockTag of(Tag tag) {
        if (tag == null) {
            return null;
        }
        synchronized (tags) {
            return tags.get(toHex(tag.getId()));
        }
    }

    public Tag getTag() {
        return tag;
    }

    /** What the system delivers to the foreground activity when the phone touches the tag. */
    public Intent discoveredIntent() {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        intent.putExtra(NfcAdapter.EXTRA_ID, uid.clone());
        return intent;
    }

    /** The phone touches the tag while the controller's (singleTop) activity is in front. */
    public void tap(ActivityController<?> controller) {
        synchronized (this) {
            authenticated = false;
            status = 0;
        }
        controller.newIntent(discoveredIntent());
    }

    public synchronized boolean isOpen() {
        return opened;
    }

    public synchronized void setOpen(boolean open) {
        opened = open;
    }

    synchronized byte[] transceive(byte[] frame) throws IOException {
        if (frame == null || frame.length == 0) {
            throw new IOException("Transceive failed");
        }
        int command = frame[0] & 0xff;
        if (command == 0x1B && frame.length == 5) {
            byte[] key = Arrays.copyOfRange(frame, 1, 5);
            authenticated = Arrays.equals(key, authCode);
            if (!authenticated) {
                throw new IOException("Transceive failed");
            }
            status = READY;
            return new byte[]{0x00, 0x00};
        }
        if (command == 0x30 && frame.length == 2) {
            return read(frame[1] & 0xff);
        }
        if (command == 0xA2 && frame.length == 6 && authenticated) {
            write(frame[1] & 0xff, Arrays.copyOfRange(frame, 2, 6));
            return new byte[]{0x0A};
        }
        throw new IOException("Transceive failed");
    }

    /** READ: four pages from the given one (16 bytes). */
    private byte[] read(int page) {
        byte[] pages = new byte[16];
        if (page == 0xED) {
            pages[2] = (byte) status;
        } else if (page == 0xC1) {
            System.arraycopy(result, 0, pages, 0, result.length);
            if (status == DONE) {
                status = READY;
            }
        } else {
            for (int i = 0; i < pages.length; i++) {
                pages[i] = memory[(page * 4 + i) % memory.length];
            }
        }
        return pages;
    }

    private void write(int page, byte[] data) {
        System.arraycopy(data, 0, memory, page * 4, 4);
        if (page == 0xF8) {
            status = READY;
        } else if (page == 0xFF) {
            run();
        }
    }

    // the end frame: carry out the open command waiting in page F8 (any other one is refused)
    private void run() {
        int c0 = memory[0xF8 * 4] & 0xff;
        int c1 = memory[0xF8 * 4 + 1] & 0xff;
        if (c0 == 0x35 && c1 == 0xCB) {
            result = new byte[]{(byte) 0xA3, (byte) (opened ? 0xA5 : 0xA4), 0, 0};
            opened = true;
        } else {
            result = new byte[]{(byte) 0xA3, (byte) 0xA5, 0, 0};
        }
        status = DONE;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
