/*
 * Drives the account and personal-info screens end to end through JobTestBase's helpers. Each test
 * logs in, opens a screen by tapping a row of a parent screen, types into fields, taps save, and
 * checks the toast and whether the screen finished. Successful changes are then confirmed twice:
 * once by reopening a screen and reading its text, and once by logging in again and reading the
 * Member cached in AppCacheInfo. A change that shows on only one of those two paths would fail.
 */
package com.alroren.lockmanager;

import android.app.Activity;

import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.model.entity.Member;
import com.alroren.lockmanager.views.activity.personal.AccountInfoActivity;
import com.alroren.lockmanager.views.activity.personal.BindPhoneActivity;
import com.alroren.lockmanager.views.activity.personal.ChgAddressActivity;
import com.alroren.lockmanager.views.activity.personal.ChgCompanyActivity;
import com.alroren.lockmanager.views.activity.personal.ChgEmailActivity;
import com.alroren.lockmanager.views.activity.personal.ChgNameActivity;
import com.alroren.lockmanager.views.activity.personal.ChgPasswordActivity;
import com.alroren.lockmanager.views.activity.personal.ChgPhoneActivity;
import com.alroren.lockmanager.views.activity.personal.PersonalInfoActivity;
import com.alroren.lockmanager.views.activity.personal.VerifyEmailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountJobsTest extends JobTestBase {

    @Test
    public void bindsAPhoneThenLogsInWithIt() throws Exception {
        // The code comes from server.smsCode for the number just typed, after the toast has shown
        // that a code was requested.
        BindPhoneActivity bind = open(account(), R.id.ly_phone, BindPhoneActivity.class);
        type(bind, R.id.et_phone, "13700000008");
        click(bind, R.id.tv_get_code);
        assertToast("验证码已发送，请注意查收");
        type(bind, R.id.et_code, server.smsCode("13700000008"));
        click(bind, R.id.btn_save);
        assertToast("绑定成功");
        // Logging in with the new number and the old password shows that the binding reached the
        // account, not just the info screen.
        assertEquals("13700000008", text(start(AccountInfoActivity.class), R.id.tv_phone));
        assertEquals("张三", relogin("13700000008", PASSWORD).getUserName());
    }

    @Test
    public void changesThePasswordOnlyWithTheRightOldOne() throws Exception {
        ChgPasswordActivity chg = open(account(), R.id.ly_password, ChgPasswordActivity.class);
        type(chg, R.id.et_password, "111111");
        type(chg, R.id.et_pwd_new, "abc999");
        type(chg, R.id.et_pwd_repeat, "abc999");
        click(chg, R.id.btn_save);
        // A wrong old password must leave the screen open for a retry; the new-password fields are
        // not retyped, so the second attempt relies on them keeping their values.
        assertToast("原密码错误");
        assertFalse(chg.isFinishing());
        type(chg, R.id.et_password, PASSWORD);
        click(chg, R.id.btn_save);
        assertToast("操作成功");
        assertTrue(chg.isFinishing());
        // relogin's return value is ignored; the check is that login with the new password goes
        // through.
        relogin(PHONE, "abc999");
    }

    @Test
    public void changesTheEmailThenVerifiesAndLogsInWithIt() throws Exception {
        ChgEmailActivity chg = open(account(), R.id.ly_email, ChgEmailActivity.class);
        assertEquals("zhangsan@example.com", text(chg, R.id.et_name));
        type(chg, R.id.et_name, "zs@example.org");
        // Saving on the email screen is expected to open the verify screen rather than just
        // finish.
        VerifyEmailActivity verify = open(chg, R.id.btn_save, VerifyEmailActivity.class);
        assertTrue(text(verify, R.id.tv_email).contains("zs@example.org"));
        assertEquals("zs@example.org", text(start(AccountInfoActivity.class), R.id.tv_email));
        relogin("zs@example.org", PASSWORD);
    }

    @Test
    public void editsNameCompanyAddressAndPhone() throws Exception {
        // The address row already holds the seeded value before any edit.
        PersonalInfoActivity info = open(login(PHONE, PASSWORD), R.id.ly_person, PersonalInfoActivity.class);
        assertEquals("北京市朝阳区示例路1号", text(info, R.id.tv_address));
        edit(info, R.id.ly_name, ChgNameActivity.class, R.id.et_name, "张小三");
        edit(info, R.id.ly_company, ChgCompanyActivity.class, R.id.et_name, "新公司");
        edit(info, R.id.ly_address, ChgAddressActivity.class, R.id.et_name, "新路2号");
        edit(info, R.id.ly_phone, ChgPhoneActivity.class, R.id.et_phone, "13700000007");
        info = start(PersonalInfoActivity.class);
        // Joining the four texts into one string reports every mismatched field in a single
        // assertion message.
        assertEquals("张小三 新公司 新路2号 13700000007", text(info, R.id.tv_name) + " " + text(info, R.id.tv_company)
                + " " + text(info, R.id.tv_address) + " " + text(info, R.id.tv_phone));
        Member saved = relogin("13700000007", PASSWORD);
        assertEquals("张小三 新公司 新路2号", saved.getUserName() + " " + saved.getCompany() + " " + saved.getAddress());
    }

    @Test
    public void accountScreensRefuseEmptyFieldsAndATakenPhone() throws Exception {
        // Each refuse call starts a fresh screen, clears one field and expects that screen's own
        // empty-field toast; the messages differ per screen, so each one is checked separately.
        login(PHONE, PASSWORD);
        refuse(ChgPasswordActivity.class, R.id.et_password, "原密码不能为空");
        refuse(ChgEmailActivity.class, R.id.et_name, "邮箱不能为空!");
        refuse(ChgNameActivity.class, R.id.et_name, "姓名不能为空");
        refuse(ChgCompanyActivity.class, R.id.et_name, "请输入公司名称");
        refuse(ChgAddressActivity.class, R.id.et_name, "请输入地址");
        refuse(ChgPhoneActivity.class, R.id.et_phone, "手机号不能为空!");
        BindPhoneActivity bind = refuse(BindPhoneActivity.class, R.id.et_phone, "请输入手机号");
        // Expects the taken-number message for a number that is bound to another account, even
        // with a code typed.
        type(bind, R.id.et_phone, "13800000002");
        type(bind, R.id.et_code, "000000");
        click(bind, R.id.btn_save);
        assertToast("该手机号已被其他账号绑定");
        ChgPasswordActivity chg = start(ChgPasswordActivity.class);
        type(chg, R.id.et_password, PASSWORD);
        type(chg, R.id.et_pwd_new, "abc999");
        // The repeat differs by one character, so the mismatch toast is expected.
        type(chg, R.id.et_pwd_repeat, "abc998");
        click(chg, R.id.btn_save);
        assertToast("新密码输入不一致");
    }

    private AccountInfoActivity account() throws Exception {
        return open(login(PHONE, PASSWORD), R.id.ly_account, AccountInfoActivity.class);
    }

    /** Logs in again and returns the member the server gave. */
    private Member relogin(String account, String password) throws Exception {
        login(account, password);
        return AppCacheInfo.getInstance().getMember();
    }

    /**
     * Opens one edit screen from a row of info, saves a value, and expects the success toast and a
     * finished screen; info itself is reopened later by the caller.
     */
    private static void edit(Activity info, int row, Class<? extends Activity> screen, int field, String value)
            throws Exception {
        Activity chg = open(info, row, screen);
        type(chg, field, value);
        submit(chg, R.id.btn_save, "操作成功");
        assertTrue(chg.isFinishing());
    }

    /**
     * Returns the still-open screen, so a caller can keep typing into it after the refusal, as the
     * bind-phone check does.
     */
    private static <T extends Activity> T refuse(Class<T> screen, int field, String toast) throws Exception {
        T chg = start(screen);
        type(chg, field, "");
        click(chg, R.id.btn_save);
        assertToast(toast);
        assertFalse(chg.isFinishing());
        return chg;
    }
}
