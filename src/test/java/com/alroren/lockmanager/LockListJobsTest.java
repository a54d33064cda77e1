/*
 * Checks the main lock list for a logged-in owner. One test checks that it pages as more locks are
 * registered and scrolled, and that a row opens its lock. Another checks that the search box
 * filters on the search action and reloads when emptied. A third checks that an account without
 * locks shows the empty view. Each test logs in first and then waits on the list through
 * JobTestBase helpers, so rows and counts are checked only after the adapter has them.
 */
package com.alroren.lockmanager;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alroren.lockmanager.views.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class LockListJobsTest extends JobTestBase {

    /**
     * Lock names the default account sees right after login; the tests use it as the unfiltered
     * list to expect after loading or after clearing a search.
     */
    static final List<String> MINE = Arrays.asList("NFC门锁", "仓库密码锁", "办公室锁", "大门蓝牙锁");

    @Test
    public void listsLocksPageByPageAndOpensOne() throws Exception {
        final MainActivity main = login(PHONE, PASSWORD);
        waitForRows(main, R.id.tv_lock_name, MINE);
        // Flattened pairs for register, serial first, then its second value (empty in the last
        // pair). Seven pairs plus the four existing locks make eleven, so the test expects ten
        // rows after the refresh and eleven after the first scroll.
        String[] more = {"S20000002", "7B41D0", "S30000002", "C8A713", "S80000001", "71A6C3", "S80000002",
                "2F0E9B", "P10000001", "263817", "P10000002", "905146", "C50000002", ""};
        // Steps by two, so the array length must stay even or more[i + 1] runs past the end.
        for (int i = 0; i < more.length; i += 2) {
            register(more[i], more[i + 1], "新锁" + i);
        }
        View list = main.findViewById(R.id.ly_recycle_view);
        // Pulling down reloads the list from the start, which is what brings the newly registered
        // locks in.
        pullDown(list);
        waitForCount(main, 10);
        list.scrollBy(0, 3000);
        waitForCount(main, 11);
        list.scrollBy(0, 3000);
        List<String> serials = texts(list, R.id.tv_lock_sn);
        assertEquals("S20000001", serials.get(serials.size() - 1));
        // The lock screen shows the opened lock's name in the middle of its title bar.
        assertEquals("仓库密码锁", text(openLock(main, "仓库密码锁"), R.id.framework_title_middle));
    }

    @Test
    public void searchesByTheSearchKeyAndReloadsWhenCleared() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        waitForRows(main, R.id.tv_lock_name, MINE);
        EditText search = (EditText) main.findViewById(R.id.et_search);
        search.setText("仓库");
        // Setting the text alone does not search; the IME search action starts it, while emptying
        // the box below reloads the full list with no action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(main, R.id.tv_lock_name, Arrays.asList("仓库密码锁"));
        search.setText("");
        waitForRows(main, R.id.tv_lock_name, MINE);
    }

    @Test
    public void showsTheEmptyViewWithoutLocks() throws Exception {
        // An account with no locks bound, so the list has nothing to show.
        MainActivity main = login("13800000002", "654321");
        final View empty = main.findViewById(R.id.ly_no_data);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Waits until the adapter holds exactly this many rows, counting every page loaded so far.
     */
    private static void waitForCount(final MainActivity main, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getAdapter().getItemCount() == rows;
            }
        });
    }
}
