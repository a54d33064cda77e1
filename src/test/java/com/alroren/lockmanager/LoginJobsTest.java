/*
 * Checks the login screen. Tests cover a normal login, an old-system account that logs in with its
 * old password and is remembered, the field and password checks, and the first-open privacy
 * dialog. The "isFirstOpen" entry in ACache decides whether the privacy dialog appears, so the
 * tests set it before starting LoginActivity. The logged-in member is read back from AppCacheInfo.
 */
package com.alroren.lockmanager;

import android.support.v7.app.AlertDialog;

import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.personal.LoginActivity;
import com.turing.framework.utils.ACache;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginJobsTest extends JobTestBase {

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        // After login, the cached member carries the account's user name.
        assertEquals("张三", AppCacheInfo.getInstance().getMember().getUserName());
    }

    @Test
    public void oldSystemAccountLogsInWithItsOldPasswordAndStaysLoggedIn() throws Exception {
        login("13900000003", "old12345");
        assertEquals("王五", AppCacheInfo.getInstance().getMember().getUserName());
        // The next start skips the login screen.
        LoginActivity again = start(LoginActivity.class);
        next(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswords() throws Exception {
        // A non-null value marks consent as given, so no privacy dialog covers the fields.
        ACache.getInstance().put("isFirstOpen", "1");
        LoginActivity login = start(LoginActivity.class);
        // The checks run in order: empty phone, empty password, then the credentials against the
        // server.
        type(login, R.id.et_username, "");
        click(login, R.id.btn_login);
        assertToast("请输入手机号");
        type(login, R.id.et_username, PHONE);
        click(login, R.id.btn_login);
        assertToast("请输入密码");
        type(login, R.id.et_password, "000000");
        click(login, R.id.btn_login);
        assertToast("用户名或密码错误");
        // An old-system account with a wrong password fails in the old login.
        ShadowToast.reset();
        type(login, R.id.et_username, "13900000003");
        click(login, R.id.btn_login);
        assertToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // A failed login leaves no member cached and keeps the login screen open.
        assertNull(AppCacheInfo.getInstance().getMember());
    }

    @Test
    public void firstOpenAsksForPrivacyConsent() throws Exception {
        // A null entry counts as a first open; refusing consent with the negative button finishes
        // the login screen.
        ACache.getInstance().put("isFirstOpen", null);
        LoginActivity login = start(LoginActivity.class);
        clickDialog(null, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());

        login = start(LoginActivity.class);
        AlertDialog dialog = clickDialog(null, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
        // Agreed once: the next start asks no more.
        ShadowDialog.reset();
        start(LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
