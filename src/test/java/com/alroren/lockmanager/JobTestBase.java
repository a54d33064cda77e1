package com.alroren.lockmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alroren.lockmanager.common.ClientManager;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.personal.LoginActivity;
import com.turing.framework.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.server.LockServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server for each test and drives screens as a user would.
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
        // The app's one Bluetooth client and its file cache belong to the application of the test
        // that made them.
        for (Field single : new Field[]{ClientManager.class.getDeclaredField("mClient"),
                ACache.class.getDeclaredField("instance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast with this text was shown. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen starts another one of this class, and opens it. */
    protected static <T extends Activity> T next(final Activity from, final Class<T> screen) throws Exception {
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
        return Robolectric.buildActivity(screen, started[0]).setup().get();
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

    /** Logs in through the login screen, as a user does, and returns the lock list it opens. */
    protected MainActivity login(String account, String password) throws Exception {
        ACache.getInstance().put("isFirstOpen", "1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, account);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return next(login, MainActivity.class);
    }

    protected static void assertToast(String text) throws Exception {
        waitForToast(text);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
