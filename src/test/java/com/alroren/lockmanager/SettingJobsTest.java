/*
 * Tests the settings-side screens after login. The About screen must show the contact details the
 * server supplies and open the bundled privacy page. The cache size must be shown and cleared, and
 * feedback must require text before handing off to a mail app. Logout must close the screens and
 * forget the member. Results are read from views, from the intents activities started and from
 * AppCacheInfo.
 */
package com.alroren.lockmanager;

import android.content.Intent;
import android.webkit.WebView;

import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.personal.AboutActivity;
import com.alroren.lockmanager.views.activity.personal.FeedBackActivity;
import com.alroren.lockmanager.views.activity.personal.LoginActivity;
import com.alroren.lockmanager.views.activity.personal.SettingActivity;
import com.alroren.lockmanager.views.activity.personal.WebActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingJobsTest extends JobTestBase {

    @Test
    public void aboutShowsTheServersContactsAndOpensThePrivacyPage() throws Exception {
        AboutActivity about = open(login(PHONE, PASSWORD), R.id.ly_about, AboutActivity.class);
        // Waits for the email field to fill, since the details arrive after the screen opens; the
        // phone and other contact fields are then read straight away.
        waitForText(about, R.id.tv_email, "service@example.com");
        assertEquals("400-800-8090", text(about, R.id.tv_phone));
        assertEquals("lock_service", text(about, R.id.tv_wechat));
        WebActivity web = open(about, R.id.tv_privacy, WebActivity.class);
        assertEquals("file:///android_asset/privacy.htm",
                shadowOf((WebView) web.findViewById(R.id.web_content)).getLastLoadedUrl());
    }

    @Test
    public void showsAndClearsTheCache() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        File file = new File(main.getCacheDir(), "picture.tmp");
        FileOutputStream out = new FileOutputStream(file);
        // A 3072-byte file in the cache directory; 3072 / 1024 = 3.0, so the size should read
        // "3.0K".
        out.write(new byte[3072]);
        out.close();
        SettingActivity setting = open(main, R.id.ly_setting, SettingActivity.class);
        assertEquals("3.0K", text(setting, R.id.tv_cache_size));
        click(setting, R.id.ly_cache);
        assertToast("清除成功");
        // After clearing, the screen shows "0M" and the file is gone.
        assertEquals("0M", text(setting, R.id.tv_cache_size));
        assertFalse(file.exists());
    }

    @Test
    public void feedbackNeedsTextThenGoesToAMailAppForTheAboutAddress() throws Exception {
        SettingActivity setting = open(login(PHONE, PASSWORD), R.id.ly_setting, SettingActivity.class);
        final FeedBackActivity feedback = open(setting, R.id.ly_feedback, FeedBackActivity.class);
        click(feedback, R.id.btn_send);
        // Sending with an empty text box is refused with a toast.
        assertToast("请输入反馈内容");
        type(feedback, R.id.framework_input, "开锁有点慢");
        click(feedback, R.id.btn_send);
        // One slot so the polling condition can hand the intent out; getNextStartedActivity
        // consumes each intent it returns, so the one found must be kept.
        final Intent[] mail = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                mail[0] = shadowOf(feedback).getNextStartedActivity();
                return mail[0] != null;
            }
        });
        assertEquals(Intent.ACTION_SENDTO, mail[0].getAction());
        // The mail goes to the same address the About screen shows, with the typed feedback as its
        // text.
        assertEquals("mailto:service@example.com", mail[0].getDataString());
        assertEquals("开锁有点慢", mail[0].getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutClosesTheAppsScreensAndForgetsTheMember() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        SettingActivity setting = open(main, R.id.ly_setting, SettingActivity.class);
        // Logout starts LoginActivity and finishes both screens opened before it.
        LoginActivity login = open(setting, R.id.btn_logout, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        assertNull(AppCacheInfo.getInstance().getMember());
        // Nobody is logged in, so the login screen stays, offering the last account.
        assertFalse(login.isFinishing());
        assertEquals(PHONE, text(login, R.id.et_username));
    }
}
