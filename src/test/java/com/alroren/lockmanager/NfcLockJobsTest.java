/*
 * Taps NFC tags on the app's screens with NfcA and Ultralight shadowed. It checks that the list
 * opens a bound lock's screen or offers to bind an unknown tag, and that binding fills the serial
 * from the tag. The lock screen must open only its own lock's tag and log the opening, and the
 * test screen must open a tag. Tags are tapped through activity controllers, so each screen that
 * receives a tap is built with Robolectric.buildActivity rather than taken from login.
 */
package com.alroren.lockmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.TestActivity;
import com.alroren.lockmanager.views.activity.lock.AddLockActivity;
import com.alroren.lockmanager.views.activity.mine.LockActivity;
import com.alroren.lockmanager.views.activity.mine.LockRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.nfc.NfcLockAShadow;
import standin.nfc.NfcLockTag;
import standin.nfc.NfcLockUltralightShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config(shadows = {NfcLockAShadow.class, NfcLockUltralightShadow.class})
public class NfcLockJobsTest extends JobTestBase {

    /** 13800000001's NFC lock C50000001, and C50000002 that nobody has bound. */
    private static final String UID = "04A1B2C3D4E580";
    // The bound tag's code; the unbound tag below is always created with a different one.
    private static final String AUTH = "1A2B3C4D";
    private static final String FREE_UID = "04F3E2D1C0B781";

    @Test
    public void tagOnListOpensBoundLockOrOffersToBindIt() throws Exception {
        login(PHONE, PASSWORD);
        // A MainActivity built by controller, since tap works on a controller rather than on the
        // activity login returned.
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = list.get();
        NfcLockTag.create(UID, AUTH).tap(list);
        // A bound tag opens that lock's screen, whose title bar includes the lock name.
        assertTrue(texts(next(main, LockActivity.class).findViewById(R.id.title_bar), 0).contains("NFC门锁"));

        // An unbound tag shows the bind prompt, and its positive button starts the add screen.
        NfcLockTag.create(FREE_UID, "5E6F7081").tap(list);
        clickDialog("您还没有绑定该设备，是否去绑定?", DialogInterface.BUTTON_POSITIVE);
        // The started intent is kept so the add screen is launched with it and its result handed
        // back to main.
        Intent request = started(main, AddLockActivity.class);
        AddLockActivity add = start(AddLockActivity.class, request);
        EditText serial = (EditText) add.findViewById(R.id.et_sn);
        // The serial comes from the tag, and both serial and sign fields are locked against
        // editing.
        assertEquals("C50000002", serial.getText().toString());
        assertFalse(serial.isEnabled());
        assertFalse(add.findViewById(R.id.et_sign).isEnabled());
        click(add, R.id.btn_add);
        assertToast("操作成功");
        giveBack(main, request, add);
        // The list must then hold a row for the newly bound serial.
        row(main, "C50000002");
    }

    // Logs in, clicks the NFC lock's row, and builds LockActivity by controller from the intent
    // that click started, so tags can be tapped on it. It settles before returning so the screen
    // has finished loading.
    private ActivityController<LockActivity> nfcLockScreen() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        row(main, "NFC门锁").performClick();
        ActivityController<LockActivity> screen =
                Robolectric.buildActivity(LockActivity.class, started(main, LockActivity.class)).setup();
        settle();
        return screen;
    }

    @Test
    public void opensNfcLockWithItsTagAndLogsIt() throws Exception {
        ActivityController<LockActivity> screen = nfcLockScreen();
        NfcLockTag tag = NfcLockTag.create(UID, AUTH);
        tag.tap(screen);
        assertToast("开锁成功");
        assertTrue(tag.isOpen());
        // Settles before opening the records so the new open entry is already listed.
        settle();
        row(open(screen.get(), R.id.btn_record, LockRecordActivity.class), "NFC开锁");
    }

    @Test
    public void tagOfAnotherLockDoesNotOpen() throws Exception {
        ActivityController<LockActivity> screen = nfcLockScreen();
        // On the bound lock's screen, another lock's tag is refused and stays closed.
        NfcLockTag other = NfcLockTag.create(FREE_UID, "5E6F7081");
        other.tap(screen);
        assertToast("开锁失败，请确认锁号码是否正确");
        assertFalse(other.isOpen());
    }

    @Test
    public void testScreenOpensTagWithDefaultKeys() throws Exception {
        // Created with no authorization code; the test screen must still open it.
        final NfcLockTag tag = NfcLockTag.create(FREE_UID, null);
        tag.tap(Robolectric.buildActivity(TestActivity.class).setup());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tag.isOpen();
            }
        });
    }
}
