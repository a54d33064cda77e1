/*
 * Stands in for the phone's NFC-A radio link (android.nfc.tech.NfcA) under Robolectric, which
 * only shadows connect and close: transceive reaches the NfcLockTag behind the tag, and the
 * timeout is kept. A test adds it with @Config(shadows = {NfcLockAShadow.class, ...}).
 */
package standin.nfc;

import android.nfc.TagLostException;
import android.nfc.tech.NfcA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(NfcA.class)
public class NfcLockAShadow extends ShadowBasicTagTechnology {

    @RealObject
    private NfcA realNfcA;

    private int timeout;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        NfcLockTag lockTag = NfcLockTag.of(realNfcA.getTag());
        if (lockTag == null) {
            throw new TagLostException();
        }
        return lockTag.transceive(data);
    }

    @Implementation
    protected void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Implementation
    protected int getTimeout() {
        return timeout;
    }
}
