package com.alroren.lockmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.lock.AddLockActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen driving for jobs whose screens wait on timers (Bluetooth, NFC, camera): the main
 * looper's clock goes forward while waiting.
 */
public abstract class DeviceJobTestBase extends JobTestBase {

    protected static void waitTicking(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    protected static void assertToastTicking(final String text) throws Exception {
        waitTicking(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Waits until the screen starts another one of this class; that request. */
    protected static Intent started(final Activity from, final Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitTicking(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(from).getNextStartedActivity();
                if (intent != null && intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = intent;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, started(from, screen)).setup();
    }

    /** The finished screen's result goes back to the one that started it with this request. */
    protected static void giveBack(Activity to, Intent request, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog with this message (null: any) and clicks one of its buttons. */
    protected static void clickDialog(final String message, int button) throws Exception {
        waitTicking(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing() && (message == null
                        || message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()));
            }
        });
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets requests already sent reach the server. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The list row that shows this text, once it is there. */
    protected static View row(final RecyclerView list, final String text) throws Exception {
        final View[] found = new View[1];
        waitTicking(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                    if (shows(list.getChildAt(i), text)) {
                        found[0] = list.getChildAt(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds a lock by hand from the list's title bar, as a user does; the list shows it after. */
    protected static void addByHand(MainActivity main, String name, String serial, String code) throws Exception {
        click(main, R.id.framework_title_right);
        Intent request = started(main, AddLockActivity.class);
        AddLockActivity add = Robolectric.buildActivity(AddLockActivity.class, request).setup().get();
        type(add, R.id.et_name, name);
        type(add, R.id.et_sn, serial);
        type(add, R.id.et_sign, code);
        click(add, R.id.btn_add);
        assertToast("操作成功");
        giveBack(main, request, add);
        row((RecyclerView) main.findViewById(R.id.ly_recycle_view), name);
    }
}
