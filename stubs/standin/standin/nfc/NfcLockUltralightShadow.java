/*
 * Stands in for the phone's MIFARE Ultralight access (android.nfc.tech.MifareUltralight) under
 * Robolectric, which only shadows connect and close: readPages sends the READ frame to the
 * NfcLockTag behind the tag. A test adds it with @Config(shadows = {NfcLockUltralightShadow.class, ...}).
 */
package standin.nfc;

import android.nfc.TagLostException;
import android.nfc.tech.MifareUltralight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(MifareUltralight.class)
public class NfcLockUltralightShadow extends ShadowBasicTagTechnology {

    @RealObject
    private MifareUltralight realUltralight;

    @Implementation
    protected byte[] readPages(int pageOffset) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        NfcLockTag lockTag = NfcLockTag.of(realUltralight.getTag());
        if (lockTag == null) {
            throw new TagLostException();
        }
        return lockTag.transceive(new byte[]{0x30, (byte) pageOffset});
    }
}
