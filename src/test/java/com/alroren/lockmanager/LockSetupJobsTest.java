/*
 * Exercises the setup screens behind one lock in the list: transfer, repair request, rename,
 * delete, and an admin's disable and delete. Each test logs in, reaches the lock's setup screen
 * through setup, and submits forms until each expected toast appears. It then returns to the main
 * list and checks the rows changed. The admin tests act under a separate account and then log in
 * as the owner, so changes made on the server in the first login must show in the second.
 */
package com.alroren.lockmanager;

import android.content.DialogInterface;
import android.view.View;

import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.lock.ChgLockNameActivity;
import com.alroren.lockmanager.views.activity.mine.FixLockActivity;
import com.alroren.lockmanager.views.activity.mine.FixRecordActivity;
import com.alroren.lockmanager.views.activity.mine.LockActivity;
import com.alroren.lockmanager.views.activity.mine.LockGiftActivity;
import com.alroren.lockmanager.views.activity.mine.LockInfoActivity;
import com.alroren.lockmanager.views.activity.mine.LockSetupActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LockSetupJobsTest extends JobTestBase {

    /**
     * Admin login; on its setup screen the disable and delete rows are visible, while an ordinary
     * owner sees them hidden.
     */
    private static final String ADMIN = "13800000000";
    private static final String ADMIN_PASSWORD = "admin888";
    /**
     * The default list with the lock under test removed, expected after a transfer or a deletion.
     */
    private static final List<String> WITHOUT_IT = Arrays.asList("NFC门锁", "办公室锁", "大门蓝牙锁");

    @Test
    public void transfersALockToAnotherAccount() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        LockSetupActivity setup = setup(main, "仓库密码锁");
        // An owner sees neither the disable row nor the delete row on setup.
        assertEquals(View.GONE, setup.findViewById(R.id.ly_disable).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.ly_del).getVisibility());
        LockGiftActivity gift = open(setup, R.id.ly_gift, LockGiftActivity.class);
        // The checks run in order: empty target, missing confirmation, mismatch, unknown account,
        // success. Each step leaves the other field as typed, so after the next two lines the
        // fields hold different numbers and the mismatch message is expected.
        submit(gift, R.id.btn_done, "请输入对方账号");
        type(gift, R.id.et_other, "13800000002");
        submit(gift, R.id.btn_done, "请再次输入对方账号");
        type(gift, R.id.et_other1, "13800000003");
        submit(gift, R.id.btn_done, "两次输入的账号不一致");
        // With both fields equal to an unregistered number, the failure moves from mismatch to
        // unknown user.
        type(gift, R.id.et_other, "13800000003");
        submit(gift, R.id.btn_done, "该用户不存在");
        type(gift, R.id.et_other, "13800000002");
        type(gift, R.id.et_other1, "13800000002");
        submit(gift, R.id.btn_done, "操作成功");
        // Back on the list, the transferred lock is no longer there.
        backTo(main, gift);
        waitForRows(main, R.id.tv_lock_name, WITHOUT_IT);
    }

    @Test
    public void asksForARepairAndListsTheRequest() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        LockSetupActivity setup = setup(main, "仓库密码锁");
        FixLockActivity fix = open(setup, R.id.ly_fix, FixLockActivity.class);
        // Fields are checked in order (description, contact name, phone, address), and each submit
        // stops at the first empty one.
        submit(fix, R.id.btn_done, "请输入故障描述");
        type(fix, R.id.framework_input, "键盘按键失灵");
        submit(fix, R.id.btn_done, "请输入联系人姓名");
        type(fix, R.id.et_name, "张三");
        submit(fix, R.id.btn_done, "请输入联系方式");
        type(fix, R.id.et_phone, PHONE);
        submit(fix, R.id.btn_done, "请输入地址");
        type(fix, R.id.et_addr, "北京市朝阳区示例路1号");
        submit(fix, R.id.btn_done, "操作成功");
        // A successful repair request closes the form.
        assertTrue(fix.isFinishing());

        // The request list is reached from the main screen and shows the fault description in each
        // row's type field.
        FixRecordActivity records = open(main, R.id.ly_fix_record, FixRecordActivity.class);
        waitForRows(records, R.id.tv_type, Arrays.asList("键盘按键失灵"));
    }

    @Test
    public void renamesALock() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        LockInfoActivity info = info(setup(main, "仓库密码锁"));
        ChgLockNameActivity rename = open(info, R.id.ly_name, ChgLockNameActivity.class);
        // The rename screen starts prefilled with the current name; the next steps clear it to
        // check that an empty name is refused.
        assertEquals("仓库密码锁", text(rename, R.id.et_name));
        type(rename, R.id.et_name, "");
        submit(rename, R.id.btn_save, "锁名不能为空");
        type(rename, R.id.et_name, "库房锁");
        submit(rename, R.id.btn_save, "操作成功");
        backTo(main, rename);
        // The list must then show the new name in place of the old one, with the other three locks
        // unchanged.
        waitForRows(main, R.id.tv_lock_name, Arrays.asList("NFC门锁", "库房锁", "办公室锁", "大门蓝牙锁"));
    }

    @Test
    public void deletesALockAfterConfirming() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        LockInfoActivity info = info(setup(main, "仓库密码锁"));
        click(info, R.id.ly_del);
        // Deletion waits for the confirmation dialog's positive button; the toast follows only
        // after it.
        clickDialog("确定要删除这把锁吗？删除后无法恢复。", DialogInterface.BUTTON_POSITIVE);
        assertToast("操作成功");
        backTo(main, info);
        waitForRows(main, R.id.tv_lock_name, WITHOUT_IT);
    }

    @Test
    public void adminDisablesAUsersLockWhichThenRefusesCodes() throws Exception {
        LockSetupActivity setup = setup(login(ADMIN, ADMIN_PASSWORD), "仓库密码锁");
        assertEquals(View.VISIBLE, setup.findViewById(R.id.ly_disable).getVisibility());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.ly_del).getVisibility());
        // The status text names the action the button will take next. The three submits below
        // toggle disabled, enabled, disabled, so the lock ends disabled.
        assertEquals("禁用", text(setup, R.id.tv_lock_status));
        submit(setup, R.id.ly_disable, "操作成功");
        assertEquals("解除禁用", text(setup, R.id.tv_lock_status));
        submit(setup, R.id.ly_disable, "操作成功");
        assertEquals("禁用", text(setup, R.id.tv_lock_status));
        submit(setup, R.id.ly_disable, "操作成功");

        // Logged back in as the owner, both code buttons are refused with the deregistered-lock
        // message.
        LockActivity lock = openLock(login(PHONE, PASSWORD), "仓库密码锁");
        submit(lock, R.id.btn_get_dec, "此锁已注销，请联系管理员");
        submit(lock, R.id.btn_h_get_dec, "此锁已注销，请联系管理员");
    }

    @Test
    public void adminDeletesAUsersLock() throws Exception {
        LockSetupActivity setup = setup(login(ADMIN, ADMIN_PASSWORD), "仓库密码锁");
        submit(setup, R.id.ly_del, "操作成功");
        // Logging in as the owner afterwards gives a list without the deleted lock.
        waitForRows(login(PHONE, PASSWORD), R.id.tv_lock_name, WITHOUT_IT);
    }

    /**
     * Opens the named lock from the list, then its setup screen through the setup button.
     */
    private static LockSetupActivity setup(MainActivity main, String name) throws Exception {
        LockActivity lock = openLock(main, name);
        return open(lock, R.id.btn_setup, LockSetupActivity.class);
    }

    /**
     * Opens lock info from setup and checks the name and serial, so every caller works on the same
     * lock.
     */
    private static LockInfoActivity info(LockSetupActivity setup) throws Exception {
        LockInfoActivity info = open(setup, R.id.ly_info, LockInfoActivity.class);
        assertEquals("仓库密码锁", text(info, R.id.tv_lock_name));
        assertEquals("H10000001", text(info, R.id.tv_ser_no));
        return info;
    }
}
