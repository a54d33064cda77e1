/*
 * Checks getting one-time codes from a lock's screen. Each code shows in a bottom dialog that
 * code() reads, lowers the remaining count on the screen, and is listed in the lock's log in
 * dashed form. The first test uses a lock with both unlock and reset codes and copies a logged
 * code to the clipboard. The second registers a lock with one unlock code and no reset codes, and
 * expects a failure toast once the count is used up.
 */
package com.alroren.lockmanager;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.mine.LockActivity;
import com.alroren.lockmanager.views.activity.mine.LockRecordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LockCodeJobsTest extends JobTestBase {

    private static final String OPEN_HINT = "请在门锁键盘上输入此密码开锁，密码只能使用一次";

    @Test
    public void getsCodesOfAnHLockThenReadsAndCopiesThemFromItsLog() throws Exception {
        LockActivity lock = openLock(login(PHONE, PASSWORD), "仓库密码锁");
        // The counts load from the server, so the first is waited for; the second is read once the
        // first has shown.
        waitForText(lock, R.id.tv_get_code_times, "剩余次数：20");
        assertEquals("剩余次数：10", text(lock, R.id.tv_get_h_code_times));
        assertEquals(View.GONE, lock.findViewById(R.id.btn_get_open).getVisibility());

        click(lock, R.id.btn_get_dec);
        String open = code("开锁密码", OPEN_HINT);
        assertEquals("剩余次数：19", text(lock, R.id.tv_get_code_times));
        click(lock, R.id.btn_h_get_dec);
        String reset = code("重置密码", "请在门锁键盘上输入此密码重置门锁，密码只能使用一次");
        assertEquals("剩余次数：9", text(lock, R.id.tv_get_h_code_times));

        LockRecordActivity log = open(lock, R.id.btn_record, LockRecordActivity.class);
        assertEquals("H10000001", text(log, R.id.tv_ser_no));
        String dashed = dashed(open);
        // The log lists the newest first: the reset code, then the open code.
        waitForRows(log, R.id.tv_password, Arrays.asList(dashed(reset), dashed));
        View list = log.findViewById(R.id.ly_recycle_view);
        assertEquals(Arrays.asList("获取重置密码", "获取开锁密码"), texts(list, R.id.tv_type));

        // Only the row text equal to the dashed open code is clicked, which copies it.
        for (View v : list.getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(dashed)) {
                assertTrue(v.performClick());
            }
        }
        assertToast("已复制到剪贴板");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the dashed form as shown, not the raw 15 digits.
        assertEquals(dashed, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aLockWithNoCountLeftRefusesCodes() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        // a code lock with one unlock code and no reset code left
        register("P10000002", "905146", "门卫室");
        // A lock registered outside the screens shows in the list only after a pull to refresh.
        pullDown(main.findViewById(R.id.ly_recycle_view));
        LockActivity lock = openLock(main, "门卫室");
        waitForText(lock, R.id.tv_reset_code_times, "剩余次数：0");
        assertEquals(View.GONE, lock.findViewById(R.id.btn_h_get_dec).getVisibility());

        click(lock, R.id.btn_get_dec);
        code("开锁密码", OPEN_HINT);
        assertEquals("剩余次数：0", text(lock, R.id.tv_get_code_times));
        // With the count at 0, both the unlock button and btn_get_open answer with the failure
        // toast.
        submit(lock, R.id.btn_get_dec, "获取密码失败，请稍后重试");
        submit(lock, R.id.btn_get_open, "获取密码失败，请稍后重试");
    }

    private static String dashed(String code) {
        // Splits a 15-digit code 4-4-4-3, so 123456789012345 becomes 1234-5678-9012-345.
        return code.substring(0, 4) + "-" + code.substring(4, 8) + "-" + code.substring(8, 12) + "-" + code.substring(12);
    }

    /** Waits for the bottom dialog with this title and hint, reads its code and closes it. */
    private static String code(String title, String hint) throws Exception {
        Dialog dialog = waitForDialog(R.id.tips_tv_title, title);
        assertEquals(hint, ((TextView) dialog.findViewById(R.id.tips_tv_hint)).getText().toString());
        String code = ((TextView) dialog.findViewById(R.id.tips_tv_code)).getText().toString();
        // Codes in the dialog are exactly 15 digits, which dashed() relies on.
        assertTrue(code, code.matches("\\d{15}"));
        assertTrue(dialog.findViewById(R.id.tips_btn_close).performClick());
        return code;
    }
}
