/*
 * Checks the app's update flow end to end. After login the main screen offers a newer version in a
 * dialog. Accepting it asks for storage access, downloads the package in the background and starts
 * an ACTION_VIEW intent, whose package file is read back as a zip. Ignoring the version keeps the
 * next start from asking again. Choosing the neutral button leaves the settings screen free to
 * offer the version again, without the ignore button. The version comparison is tested directly,
 * and answerPermissions plays the system's answer to the permission request.
 */
package com.alroren.lockmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.alroren.lockmanager.common.DownloadUtils;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.personal.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateJobsTest extends JobTestBase {

    @Test
    public void offersTheNewerVersionDownloadsItAndHandsItToTheInstaller() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        AlertDialog dialog = updateDialog();
        assertTrue(texts(dialog.getWindow().getDecorView(), android.R.id.message).contains("检测到新版本，是否立即更新？"));
        // The download starts only after the permission request raised by this click is answered,
        // so the toast is checked after answerPermissions.
        clickDialog(null, AlertDialog.BUTTON_POSITIVE);
        answerPermissions(main, true);
        assertToast("正在后台下载新版本…");

        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous Callable keep the intent it finds, because
        // captured locals must be final.
        final Intent[] install = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric's getNextStartedActivity removes each intent it returns, so other
                // started activities are used up and skipped on each poll until the ACTION_VIEW
                // one shows up.
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                    install[0] = started;
                }
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The intent's data URI is opened through the content resolver, as the installer would
        // read it; an APK is a zip, whose first entry must carry the expected version line.
        ZipInputStream apk = new ZipInputStream(app.getContentResolver().openInputStream(install[0].getData()));
        assertEquals("version.txt", apk.getNextEntry().getName());
        assertEquals("lockmanager 1.1.0", new BufferedReader(new InputStreamReader(apk, "UTF-8")).readLine());
    }

    @Test
    public void ignoringTheVersionStopsTheNextStartAsking() throws Exception {
        login(PHONE, PASSWORD);
        AlertDialog dialog = updateDialog();
        clickDialog(null, AlertDialog.BUTTON_NEGATIVE);

        MainActivity again = start(MainActivity.class);
        waitForRows(again, R.id.tv_lock_name, LockListJobsTest.MINE);
        // The rows are awaited twice around a pause, giving a late update check time to show a
        // dialog; the same object still being the latest dialog proves none appeared.
        Thread.sleep(300);
        waitForRows(again, R.id.tv_lock_name, LockListJobsTest.MINE);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsOffersTheUpdateWithoutIgnoreAndNeedsStorageAccess() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        final AlertDialog later = updateDialog();
        // Neutral closes the dialog without ignoring the version, so settings may still offer it.
        clickDialog(null, AlertDialog.BUTTON_NEUTRAL);
        final SettingActivity setting = open(main, R.id.ly_setting, SettingActivity.class);
        assertEquals("当前版本 1.0.0", text(setting, R.id.tv_update));
        // until the latest version has arrived the row says this one is the latest
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll clicks the row again and stops once a dialog other than the earlier
                // one is the latest.
                click(setting, R.id.ly_update);
                return ShadowDialog.getLatestDialog() != later;
            }
        });
        AlertDialog dialog = updateDialog();
        // The settings dialog hides the negative (ignore) button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        clickDialog(null, AlertDialog.BUTTON_POSITIVE);
        answerPermissions(setting, false);
        assertToast("请授权文件读写权限！");
    }

    @Test
    public void aVersionIsNewerOnlyByItsNumbers() {
        assertTrue(DownloadUtils.shouldUpdate("1.0.0", "1.1.0"));
        // Parts compare as numbers: 9 < 10, so "1.10" is newer, though as text "1.10" sorts before
        // "1.9".
        assertTrue(DownloadUtils.shouldUpdate("1.9", "1.10"));
        // A longer version with an extra non-zero part is newer; "1.1.0" against "1.1" is not, so
        // a trailing zero adds nothing.
        assertTrue(DownloadUtils.shouldUpdate("1.0", "1.0.1"));
        assertFalse(DownloadUtils.shouldUpdate("1.1.0", "1.1"));
        assertFalse(DownloadUtils.shouldUpdate("2.0.0", "1.9.9"));
        // A suffix such as "-beta" does not count as newer, and an empty current version or a null
        // latest one never asks for an update.
        assertFalse(DownloadUtils.shouldUpdate("1.0.0", "1.0.0-beta"));
        assertFalse(DownloadUtils.shouldUpdate("", "1.1.0"));
        assertFalse(DownloadUtils.shouldUpdate("1.0.0", null));
    }

    /** The system asks for storage access; the user allows or denies it. */
    private static void answerPermissions(Activity screen, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting also updates the application's permission state, so later permission checks
            // agree with the result array; on deny the permissions stay missing.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The request's own code is passed back, as the system would do after its dialog.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
