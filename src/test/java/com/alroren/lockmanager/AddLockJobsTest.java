/*
 * Runs the ways of adding a lock from the add screen reached through the lock list's drawer: by
 * typing a name and serial, by QR code, by a Bluetooth scan list and by an NFC tag. A child screen
 * is built from the Intent the add screen started, driven, and then its result is handed back with
 * giveBack, so the add screen's result handling runs as it does in the app. Permission notes are
 * answered through clickDialog. Asynchronous work is awaited with waitFor or settle before toasts
 * and finishing are checked.
 */
package com.alroren.lockmanager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.bluetooth.DeviceListActivity;
import com.alroren.lockmanager.views.activity.bluetooth.QRCaptureActivity;
import com.alroren.lockmanager.views.activity.lock.AddLockActivity;
import com.uuzuche.lib_zxing.activity.CameraManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.ble.BleLockStandIn;
import standin.camera.QrCameraStandIn;
import standin.nfc.NfcLockAShadow;
import standin.nfc.NfcLockTag;
import standin.nfc.NfcLockUltralightShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddLockJobsTest extends JobTestBase {

    /** The add screen opened from the drawer of the logged-in user's lock list. */
    private ActivityController<AddLockActivity> addScreen() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        click(main, R.id.ly_add);
        // Building from the Intent that main actually started checks that the drawer tap launches
        // this screen with whatever extras it passes.
        return Robolectric.buildActivity(AddLockActivity.class, started(main, AddLockActivity.class)).setup();
    }

    /** The camera of the QR screen the add screen started sees this text (null: nothing). */
    private static void scan(Activity add, String text) throws Exception {
        Intent request = started(add, QRCaptureActivity.class);
        // The permission is granted before the QR screen starts, so no system prompt is involved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final QRCaptureActivity qr = start(QRCaptureActivity.class, request);
        SurfaceView preview = (SurfaceView) qr.findViewById(R.id.sv_preview);
        // Robolectric's fake surface never reports creation by itself, so each registered callback
        // gets surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        if (text != null) {
            // With no text shown, the camera sees nothing; the failed-decode case relies on this.
            QrCameraStandIn.show(CameraManager.get().getCamera(), text);
        }
        // The QR screen is expected to finish on its own once it has an outcome, so its finishing
        // is the signal to pass that outcome back.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qr.isFinishing();
            }
        });
        giveBack(add, request, qr);
    }

    @Test
    public void addsLockByHand() throws Exception {
        addByHand(login(PHONE, PASSWORD), "仓库二号", "P10000001", "263817");
    }

    @Test
    public void addsLockByQrCode() throws Exception {
        AddLockActivity add = addScreen().get();
        click(add, R.id.btn_qr_add);
        // The camera rule note is a dialog that must be accepted before the scan screen is
        // started.
        clickDialog(add.getString(R.string.camera_permission), DialogInterface.BUTTON_POSITIVE);
        scan(add, "S20000002" + "7B41D0");
        assertToast("操作成功");
        assertTrue(add.isFinishing());
        // After a successful add, the add screen finishes with RESULT_OK for its opener to read.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void qrScanIgnoresOtherLengthsAndToastsFailedDecode() throws Exception {
        AddLockActivity add = addScreen().get();
        click(add, R.id.btn_qr_add);
        clickDialog(add.getString(R.string.camera_permission), DialogInterface.BUTTON_POSITIVE);
        // This text is expected to be ignored: no toast appears and the add screen stays open.
        scan(add, "S20000002 7B41D");
        settle();
        assertEquals(null, ShadowToast.getLatestToast());
        assertFalse(add.isFinishing());

        // the rule note only comes the first time
        click(add, R.id.btn_qr_add);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        scan(add, null);
        assertToast("解析二维码失败");
        assertFalse(add.isFinishing());
    }

    @Test
    public void addChecksNameSerialAndNfcPrefix() throws Exception {
        AddLockActivity add = addScreen().get();
        // Each tap fixes one more field, so the toasts show the checks run in order: name, then
        // serial, then the NFC rule refusing that serial when it is typed by hand.
        click(add, R.id.btn_add);
        assertToast(add.getString(R.string.vd_name));
        type(add, R.id.et_name, "新锁");
        click(add, R.id.btn_add);
        assertToast(add.getString(R.string.vd_sn));
        type(add, R.id.et_sn, "C50000002");
        click(add, R.id.btn_add);
        assertToast("NFC锁请贴近设备添加");
    }

    @Test
    public void addsLockFoundByBluetoothScan() throws Exception {
        // Installed before the add screen opens, so the scan list can find it by the name the lock
        // reports.
        BleLockStandIn lock = BleLockStandIn.install("S20000002", "7B41D0", -60, 76);
        AddLockActivity add = addScreen().get();
        click(add, R.id.btn_scan_add);
        clickDialog(add.getString(R.string.location_permission), DialogInterface.BUTTON_POSITIVE);
        Intent request = started(add, DeviceListActivity.class);
        final DeviceListActivity devices = start(DeviceListActivity.class, request);
        final String name = lock.getName();
        row(devices, name).performClick();
        // A row is ready once its first text reads connected and its lock_charge view is visible.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                View item = row(devices, name);
                return texts(item, 0).contains("已连接")
                        && item.findViewById(R.id.lock_charge).getVisibility() == View.VISIBLE;
            }
        });

        row(devices, name).performClick();
        // The device dialog's negative button opens the lock, as the toast and wasOpened show; its
        // positive button, used by enterPassword, leads on to the password dialog.
        clickDialog(devices.getString(R.string.tips_device_msg), DialogInterface.BUTTON_NEGATIVE);
        assertToast(devices.getString(R.string.tv_ble_open_success));
        assertTrue(lock.wasOpened());

        // A wrong password gives the incorrect-password toast and leaves the list open for a
        // second try.
        enterPassword(devices, name, "1234");
        assertToast(devices.getString(R.string.tv_incorrect_pwd));
        enterPassword(devices, name, "8888");
        assertToast("操作成功");
        // The list's result is passed back only after a correct password, and the add screen then
        // finishes with RESULT_OK.
        giveBack(add, request, devices);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    private static void enterPassword(DeviceListActivity devices, String name, String password) throws Exception {
        row(devices, name).performClick();
        clickDialog(devices.getString(R.string.tips_device_msg), DialogInterface.BUTTON_POSITIVE);
        // The password dialog follows the device dialog, so the latest dialog is the one holding
        // the password field; its positive button is then pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tips_et_pwd)).setText(password);
        clickDialog(null, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    @Config(shadows = {NfcLockAShadow.class, NfcLockUltralightShadow.class})
    public void addsLockByNfcTag() throws Exception {
        ActivityController<AddLockActivity> screen = addScreen();
        final AddLockActivity add = screen.get();
        click(add, R.id.btn_nfc_add);
        clickDialog(add.getString(R.string.nfc_permission), DialogInterface.BUTTON_POSITIVE);
        View overlay = add.findViewById(R.id.ly_nfc_view);
        // Accepting the NFC note shows the overlay that asks for a tap; reading the tag hides it
        // again.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        NfcLockTag.create("04F3E2D1C0B781", "5E6F7081").tap(screen);
        assertEquals(View.GONE, overlay.getVisibility());
        // The serial is filled in from the tag asynchronously, and after that the sign field is
        // expected to be locked against edits.
        waitForText(add, R.id.et_sn, "C50000002");
        assertFalse(add.findViewById(R.id.et_sign).isEnabled());
        click(add, R.id.btn_add);
        assertToast("操作成功");
        assertTrue(add.isFinishing());
    }
}
