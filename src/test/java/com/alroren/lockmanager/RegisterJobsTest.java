/*
 * Covers registration by phone and by email, the licence dialog, and password recovery by phone
 * and by email, mostly ending in a real login. Codes come from the test server through
 * server.smsCode and server.lastMail, so each flow uses exactly what was sent. The register tabs
 * are fragments of RegisterActivity and share ids such as et_password and btn_register. For that
 * reason page finds one tab's view, and fill and press look fields up inside it instead of across
 * the whole activity.
 */
package com.alroren.lockmanager;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.views.activity.personal.EmailFindPwdActivity;
import com.alroren.lockmanager.views.activity.personal.EmailRegisterFragment;
import com.alroren.lockmanager.views.activity.personal.LoginActivity;
import com.alroren.lockmanager.views.activity.personal.PhoneFindPwdActivity;
import com.alroren.lockmanager.views.activity.personal.PhoneRegisterFragment;
import com.alroren.lockmanager.views.activity.personal.RegisterActivity;
import com.alroren.lockmanager.views.activity.personal.VerifyEmailActivity;
import com.alroren.lockmanager.views.activity.personal.WebActivity;
import com.turing.framework.utils.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterJobsTest extends JobTestBase {

    @Test
    public void registersByPhoneThenLogsIn() throws Exception {
        // Marks consent as given so the login screen shows no privacy dialog.
        ACache.getInstance().put("isFirstOpen", "1");
        // Login is built by controller so it can be paused and stopped behind the register screen,
        // then restarted to see what it shows on return.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        RegisterActivity register = open(login.get(), R.id.tv_register, RegisterActivity.class);
        login.pause().stop();
        View page = page(register, PhoneRegisterFragment.class);
        fill(page, R.id.et_phone, "13700000009");
        press(page, R.id.tv_get_code);
        assertToast("验证码已发送，请注意查收");
        // Uses the code the server sent to this number, so the registration passes the code check.
        fill(page, R.id.et_code, server.smsCode("13700000009"));
        fill(page, R.id.et_password, "pass99");
        // The licence checkbox belongs to the activity, outside both tabs, so it is clicked there.
        register.findViewById(R.id.checkbox).performClick();
        press(page, R.id.btn_register);
        assertToast("注册成功");
        assertTrue(register.isFinishing());
        // The login screen, back in front, offers the new number; it logs in with the new password.
        assertEquals("13700000009", text(login.restart().resume().get(), R.id.et_username));
        login("13700000009", "pass99");
        assertEquals("13700000009", AppCacheInfo.getInstance().getMember().getUserPhone());
    }

    @Test
    public void registersByEmailThenVerifiesAndLogsIn() throws Exception {
        RegisterActivity register = openRegister();
        View page = page(register, EmailRegisterFragment.class);
        fill(page, R.id.et_email, "new@example.com");
        fill(page, R.id.et_password, "mail99");
        register.findViewById(R.id.checkbox).performClick();
        press(page, R.id.btn_register);
        // Email registration goes on to the verification screen, which shows the address
        // registered.
        VerifyEmailActivity verify = next(register, VerifyEmailActivity.class);
        assertTrue(text(verify, R.id.tv_email).contains("new@example.com"));
        login("new@example.com", "mail99");
    }

    @Test
    public void licenceShowsThePrivacyPageAndDisagreeLeaves() throws Exception {
        RegisterActivity register = openRegister();
        click(register, R.id.ly_licence);
        // The neutral button of the licence dialog opens the privacy page.
        clickDialog(null, AlertDialog.BUTTON_NEUTRAL);
        WebActivity web = next(register, WebActivity.class);
        WebView page = (WebView) web.findViewById(R.id.web_content);
        // The page loads from the app's assets; the read below confirms that asset exists and is
        // not empty.
        assertEquals("file:///android_asset/privacy.htm", shadowOf(page).getLastLoadedUrl());
        assertTrue(web.getAssets().open("privacy.htm").read() > 0);
        // The negative button of the dialog still showing closes the register screen.
        clickDialog(null, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerChecksFieldsLicenceCodeAndAccount() throws Exception {
        RegisterActivity register = openRegister();
        View phone = page(register, PhoneRegisterFragment.class);
        // The checks run in order: empty phone, licence not accepted, wrong code, and then a
        // number already registered.
        press(phone, R.id.btn_register);
        assertToast("手机号不能为空!");
        fill(phone, R.id.et_phone, "13700000009");
        fill(phone, R.id.et_password, "pass99");
        fill(phone, R.id.et_code, "000000");
        press(phone, R.id.btn_register);
        assertToast("请先阅读并同意《用户协议与隐私政策》");
        register.findViewById(R.id.checkbox).performClick();
        press(phone, R.id.btn_register);
        assertToast("验证码错误");
        // The code is still wrong, yet the already-registered message is shown for a registered
        // number.
        fill(phone, R.id.et_phone, PHONE);
        press(phone, R.id.btn_register);
        assertToast("该手机号已注册");

        // The email tab has no code field; a registered address is refused as soon as it is
        // submitted.
        View mail = page(register, EmailRegisterFragment.class);
        press(mail, R.id.btn_register);
        assertToast("邮箱不能为空!");
        fill(mail, R.id.et_email, "zhangsan@example.com");
        fill(mail, R.id.et_password, "mail99");
        press(mail, R.id.btn_register);
        assertToast("该邮箱已注册");
        assertFalse(register.isFinishing());
    }

    @Test
    public void findsPasswordByPhoneThenLogsIn() throws Exception {
        LoginActivity login = openLogin();
        PhoneFindPwdActivity find = open(login, R.id.tv_phone_find_pwd, PhoneFindPwdActivity.class);
        type(find, R.id.et_phone, PHONE);
        click(find, R.id.tv_get_code);
        assertToast("验证码已发送，请注意查收");
        type(find, R.id.et_code, server.smsCode(PHONE));
        type(find, R.id.et_pwd, "newpw1");
        type(find, R.id.et_pwd_repeat, "newpw1");
        click(find, R.id.btn_go);
        assertToast("密码修改成功，请使用新密码登陆");
        assertTrue(find.isFinishing());
        login(PHONE, "newpw1");
    }

    @Test
    public void findsPasswordByEmailThenLogsIn() throws Exception {
        LoginActivity login = openLogin();
        EmailFindPwdActivity find = open(login, R.id.tv_email_find_pwd, EmailFindPwdActivity.class);
        type(find, R.id.et_email, "zhangsan@example.com");
        VerifyEmailActivity verify = open(find, R.id.btn_go, VerifyEmailActivity.class);
        assertTrue(text(verify, R.id.tv_email).contains("zhangsan@example.com"));
        // The recovery mail carries an eight-digit number, and the first one found is used as the
        // new login password.
        Matcher mailed = Pattern.compile("\\d{8}").matcher(server.lastMail("zhangsan@example.com"));
        assertTrue(mailed.find());
        login("zhangsan@example.com", mailed.group());
    }

    @Test
    public void findPasswordChecksFieldsCodeAndAccount() throws Exception {
        // Started directly, with no login screen behind it.
        PhoneFindPwdActivity phone = start(PhoneFindPwdActivity.class);
        click(phone, R.id.btn_go);
        assertToast("手机号不能为空!");
        type(phone, R.id.et_phone, PHONE);
        type(phone, R.id.et_code, "000000");
        type(phone, R.id.et_pwd, "newpw1");
        // The mismatched repeat is caught before the code is checked; after fixing it, the wrong
        // code is reported.
        type(phone, R.id.et_pwd_repeat, "newpw2");
        click(phone, R.id.btn_go);
        assertToast("两次密码输入不一致");
        type(phone, R.id.et_pwd_repeat, "newpw1");
        click(phone, R.id.btn_go);
        assertToast("验证码错误");

        EmailFindPwdActivity mail = start(EmailFindPwdActivity.class);
        click(mail, R.id.btn_go);
        assertToast("邮箱号不能为空!");
        // An address with no account behind it is refused.
        type(mail, R.id.et_email, "nobody@example.com");
        click(mail, R.id.btn_go);
        assertToast("该邮箱未注册");
    }

    /**
     * Sets consent first, then starts the login screen.
     */
    private static LoginActivity openLogin() {
        ACache.getInstance().put("isFirstOpen", "1");
        return start(LoginActivity.class);
    }

    private static RegisterActivity openRegister() throws Exception {
        return open(openLogin(), R.id.tv_register, RegisterActivity.class);
    }

    /**
     * Returns the view of the first attached fragment of the given class, or throws AssertionError
     * naming the class if there is none.
     */
    private static View page(RegisterActivity register, Class<?> tab) {
        for (Fragment fragment : register.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(tab);
    }

    /**
     * Looks the field up inside the tab's view, so the same id in the other tab is not touched.
     */
    private static void fill(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * performClick returns false when the view has no click listener, so a dead button fails the
     * test here.
     */
    private static void press(View page, int id) {
        assertTrue(page.findViewById(id).performClick());
    }
}
