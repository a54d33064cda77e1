package com.alroren.lockmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.mine.LockActivity;
import com.turing.framework.rx.BaseObserver;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reads lists, texts and dialogs as the user sees them; the ways into the lock screens.
 */
public abstract class LockJobTestBase extends JobTestBase {

    /** The shown texts of the views with this id inside the view, in screen order. */
    protected static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void waitForText(final Activity screen, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(screen, id));
            }
        });
    }

    /** Waits until the screen's list shows these texts in its views of this id. */
    protected static void waitForRows(Activity screen, final int id, final List<String> rows) throws Exception {
        final View list = screen.findViewById(R.id.ly_recycle_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list, id).equals(rows);
            }
        });
    }

    /** Taps the button and waits for the toast it brings. */
    protected static void submit(Activity screen, int button, String toast) throws Exception {
        ShadowToast.reset();
        click(screen, button);
        assertToast(toast);
    }

    /** Taps the row of the lock list that shows this name and opens the lock's screen. */
    protected static LockActivity openLock(MainActivity main, final String name) throws Exception {
        final ViewGroup list = (ViewGroup) main.findViewById(R.id.ly_recycle_view);
        final View[] row = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i), R.id.tv_lock_name).contains(name)) {
                        row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        assertTrue(row[0].performClick());
        return next(main, LockActivity.class);
    }

    /** Registers a lock to the signed-in account (outside the screens). */
    protected static void register(String serial, String code, String name) throws Exception {
        final boolean[] done = new boolean[1];
        LockScene.registerLock(serial, code, name, new BaseObserver<Object>() {
            @Override
            public void OnSuccess(Object o) {
                done[0] = true;
            }

            @Override
            public void OnFail(int code, String message) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** The screen went back to the list (CLEAR_TOP to the singleTop MainActivity), which gets the intent. */
    protected static void backTo(MainActivity main, final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertTrue(from.isFinishing());
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, started[0]);
    }

    /** Pulls the list down from its top and lets go. */
    protected static void pullDown(View list) {
        int[] ys = {20, 60, 150, 300, 450};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 50, ys[Math.min(i, ys.length - 1)], 0));
        }
    }

    /** Waits for a shown dialog with this text in a view of this id. */
    protected static Dialog waitForDialog(final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView(), id).contains(text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of an alert dialog (the click arrives through the main looper). */
    protected static void press(AlertDialog dialog, int which) {
        assertTrue(dialog.getButton(which).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
