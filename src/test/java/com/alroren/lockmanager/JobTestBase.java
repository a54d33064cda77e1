package com.alroren.lockmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.common.ClientManager;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.lock.AddLockActivity;
import com.alroren.lockmanager.views.activity.mine.LockActivity;
import com.alroren.lockmanager.views.activity.personal.LoginActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;
import standin.server.LockServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server for each test and drives screens as a user would; reads lists, texts
 * and dialogs as the user sees them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /** The account that owns a few locks in the server's inventory. */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "123456";

    protected LockServer server;

    @Before
    public void startServer() throws Exception {
        server = LockServer.start();
        // As on a phone, only screens that a manifest registers start: the app's own, and those of
        // the outside apps a phone has (the permission dialog, a mail app, the package installer).
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        outsideApp(packages.getPermissionControllerPackageName(), PackageManager.ACTION_REQUEST_PERMISSIONS, null);
        outsideApp("mail", Intent.ACTION_SENDTO, "mailto");
        outsideApp("installer", Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        // The app's one Bluetooth client and its file cache belong to the application of the test
        // that made them.
        for (Field single : new Field[]{ClientManager.class.getDeclaredField("mClient"),
                ACache.class.getDeclaredField("instance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
    }

    /** Registers an outside app's screen for the action, and for a data scheme or type (with a "/"). */
    private static void outsideApp(String app, String action, String data) throws Exception {
        ComponentName screen = new ComponentName(app, app + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (data != null && data.contains("/")) {
            filter.addDataType(data);
        } else if (data != null) {
            filter.addDataScheme(data);
        }
        packages.addIntentFilterForActivity(screen, filter);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock going forward in small steps (screens wait on timers), until the
     * condition holds (requests answer on other threads).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast with this text was shown; it is the latest one. */
    protected static void assertToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen starts another one of this class; that request. */
    protected static Intent started(final Activity from, final Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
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

    /** Waits until the screen starts another one of this class, and opens it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** Clicks a row of the screen and opens the screen it starts. */
    protected static <T extends Activity> T open(Activity from, int row, Class<T> screen) throws Exception {
        click(from, row);
        return next(from, screen);
    }

    protected static void type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button and waits for the toast it brings. */
    protected static void submit(Activity screen, int button, String toast) throws Exception {
        ShadowToast.reset();
        click(screen, button);
        assertToast(toast);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The shown texts of the views with this id (0: of all) inside the view, in screen order. */
    protected static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if ((id == 0 || view.getId() == id) && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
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

    /** The row of the screen's list that shows this text, once it is there. */
    protected static View row(Activity screen, final String text) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.ly_recycle_view);
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                    if (texts(list.getChildAt(i), 0).contains(text)) {
                        found[0] = list.getChildAt(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Taps the row of the lock list that shows this name and opens the lock's screen. */
    protected static LockActivity openLock(MainActivity main, String name) throws Exception {
        assertTrue(row(main, name).performClick());
        return next(main, LockActivity.class);
    }

    /** Waits for a shown dialog with this text in a view of this id (null: any shown dialog). */
    protected static Dialog waitForDialog(final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && (text == null || texts(dialog.getWindow().getDecorView(), id).contains(text));
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for an alert dialog with this message (null: any) and taps one of its buttons; the dialog. */
    protected static AlertDialog clickDialog(String message, int button) throws Exception {
        AlertDialog dialog = (AlertDialog) waitForDialog(android.R.id.message, message);
        assertTrue(dialog.getButton(button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Logs in through the login screen, as a user does, and returns the lock list it opens. Whoever
     * was logged in is logged out first (else the login screen goes straight to their list).
     */
    protected MainActivity login(String account, String password) throws Exception {
        AppCacheInfo.getInstance().clearAll();
        ACache.getInstance().put("isFirstOpen", "1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, account);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        MainActivity main = next(login, MainActivity.class);
        // The list offers the server's newer version once it answers; later dialogs show over it.
        updateDialog();
        return main;
    }

    protected static AlertDialog updateDialog() throws Exception {
        return (AlertDialog) waitForDialog(android.support.v7.appcompat.R.id.alertTitle, "发现新版本");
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

    /** Adds a lock by hand from the list's title bar, as a user does; the list shows it after. */
    protected static void addByHand(MainActivity main, String name, String serial, String code) throws Exception {
        click(main, R.id.framework_title_right);
        Intent request = started(main, AddLockActivity.class);
        AddLockActivity add = start(AddLockActivity.class, request);
        type(add, R.id.et_name, name);
        type(add, R.id.et_sn, serial);
        type(add, R.id.et_sign, code);
        click(add, R.id.btn_add);
        assertToast("操作成功");
        giveBack(main, request, add);
        row(main, name);
    }

    /** The finished screen's result goes back to the one that started it with this request. */
    protected static void giveBack(Activity to, Intent request, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen went back to the list (CLEAR_TOP to the singleTop MainActivity), which gets the intent. */
    protected static void backTo(MainActivity main, Activity from) throws Exception {
        Intent back = started(from, MainActivity.class);
        assertTrue(from.isFinishing());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
    }

    /** Pulls the list down from its top and lets go. */
    protected static void pullDown(View list) {
        int[] ys = {20, 60, 150, 300, 450};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 50, ys[Math.min(i, ys.length - 1)], 0));
        }
    }

    /** Lets requests already sent reach the server. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
