/*
 * Checks WeChat login against a WeChatApiServer started with the app's resource id and a given
 * secret, and a WeChatApp installed under a nickname. A first WeChat login leads to
 * WXBindActivity, where phone and password bind the account and open MainActivity. A later WeChat
 * login goes straight to MainActivity. A wrong secret makes the grant fail, which keeps the user
 * on the login screen.
 */
package com.alroren.lockmanager;

import android.app.Activity;

import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.personal.LoginActivity;
import com.alroren.lockmanager.views.activity.personal.WXBindActivity;
import com.turing.framework.utils.ACache;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.wechat.WeChatApiServer;
import standin.wechat.WeChatApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WeChatLoginJobsTest extends JobTestBase {

    /**
     * It is set by startWeChat and stopped after each test. A test that never calls startWeChat
     * leaves it null, and stopWeChat then throws NullPointerException.
     */
    private WeChatApiServer weChatApi;

    private WeChatApp startWeChat(String secret, String nickname) throws Exception {
        String appId = RuntimeEnvironment.getApplication().getString(R.string.wechat_app_id);
        weChatApi = WeChatApiServer.start(0, appId, secret);
        return WeChatApp.install(nickname);
    }

    @After
    public void stopWeChat() {
        weChatApi.stop();
    }

    /** Clicks the WeChat button of a new login screen; the WeChat answer's entry screen. */
    private Activity weChatLogin(final WeChatApp weChat) throws Exception {
        // The flag is stored before LoginActivity is started, so it is in place when that screen
        // is created.
        ACache.getInstance().put("isFirstOpen", "1");
        click(start(LoginActivity.class), R.id.btn_wechat);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return weChat.getLastEntry() != null;
            }
        });
        return weChat.getLastEntry().get();
    }

    @Test
    public void bindsWeChatToAccountThenLogsInWithIt() throws Exception {
        WeChatApp weChat = startWeChat(RuntimeEnvironment.getApplication().getString(R.string.wechat_app_secret), "李四");
        // This WeChat account is not bound yet, so the entry screen leads to the bind screen.
        WXBindActivity bind = next(weChatLogin(weChat), WXBindActivity.class);
        type(bind, R.id.et_username, "13800000002");
        type(bind, R.id.et_password, "654321");
        open(bind, R.id.btn_login, MainActivity.class);
        assertTrue(LoginActivity.instance.isFinishing());

        // Clearing the cache logs out. Landing on MainActivity without the bind screen shows the
        // binding was kept, and the member's name is the WeChat nickname.
        AppCacheInfo.getInstance().clearAll();
        next(weChatLogin(weChat), MainActivity.class);
        assertEquals("李四", AppCacheInfo.getInstance().getMember().getUserName());
    }

    @Test
    public void bindScreenRefusesEmptyAndWrongPasswords() throws Exception {
        WeChatApp weChat = startWeChat(RuntimeEnvironment.getApplication().getString(R.string.wechat_app_secret), "李四");
        WXBindActivity bind = next(weChatLogin(weChat), WXBindActivity.class);
        // The checks run in order: empty phone, then empty password, then wrong password; each
        // click toasts only the first that fails.
        click(bind, R.id.btn_login);
        assertToast(bind.getString(R.string.input_phone));
        type(bind, R.id.et_username, "13800000002");
        click(bind, R.id.btn_login);
        assertToast(bind.getString(R.string.input_password));
        type(bind, R.id.et_password, "000000");
        click(bind, R.id.btn_login);
        assertToast("用户名或密码错误");
        assertFalse(bind.isFinishing());
        assertEquals(null, AppCacheInfo.getInstance().getMember());
    }

    @Test
    public void refusedWeChatGrantToastsAndStaysOnLogin() throws Exception {
        // A secret other than the app's makes WeChat refuse the grant.
        WeChatApp weChat = startWeChat("not the app's secret", "张三");
        Activity entry = weChatLogin(weChat);
        assertToast(entry.getString(R.string.login_wechat_auth_fail));
        // The entry screen closes while the login screen stays open.
        assertTrue(entry.isFinishing());
        assertEquals(null, AppCacheInfo.getInstance().getMember());
        assertFalse(LoginActivity.instance.isFinishing());
    }
}
