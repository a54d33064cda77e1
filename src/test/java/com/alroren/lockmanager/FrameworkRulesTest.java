package com.alroren.lockmanager;

import android.view.View;

import com.alroren.lockmanager.views.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.server.LockServer;

import static org.junit.Assert.assertEquals;

/**
 * The framework rules the list jobs rest on.
 */
public class FrameworkRulesTest extends JobTestBase {

    @Test
    public void failedLoadEndsTheRefreshAndTheEmptyViewFollowsTheRows() throws Exception {
        login(PHONE, PASSWORD);
        server.stop();
        // the list opened while the server is gone: the error, no rows, the empty view shows
        MainActivity main = start(MainActivity.class);
        assertToast("网络异常");
        final View empty = main.findViewById(R.id.ly_no_data);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        // back online (the new server knows the user by a new sign-in): the failed refresh has
        // ended, so the user can pull again, and the rows replace the empty view
        server = LockServer.start();
        login(PHONE, PASSWORD);
        pullDown(main.findViewById(R.id.ly_recycle_view));
        waitForRows(main, R.id.tv_lock_name, LockListJobsTest.MINE);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
