/*
 * Drives the lost-lock retrieval screen as a user would: it picks the person or company tab, taps
 * post until each missing field's toast shows, picks photos through the image picker, and checks
 * the zip the server received. The @Before step puts three pictures on the device, grants image
 * reading and logs in, so the picker's grid has three entries and login's dialogs are already up.
 * page() returns the chosen tab's fragment view, which post() and pick() work on. pick() builds
 * the picker from the intent the screen requested and hands its result back to the screen.
 */
package com.alroren.lockmanager;

import android.Manifest;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.lock.CompanyFindBackFragment;
import com.alroren.lockmanager.views.activity.lock.FindBackActivity;
import com.alroren.lockmanager.views.activity.lock.FindRecordActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import standin.pictures.DevicePictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindBackJobsTest extends JobTestBase {

    private MainActivity main;

    @Before
    public void picturesAndLogin() throws Exception {
        // pick() waits for the picker grid to show exactly these three pictures.
        DevicePictures.install().takeSome(3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main = login(PHONE, PASSWORD);
    }

    @Test
    public void asksToRetrieveALostLockAsAPersonAndListsTheRequest() throws Exception {
        FindBackActivity find = findBack();
        View page = page(find, "个人找回");
        // Each post with a field missing must bring that field's toast before the field is filled
        // in.
        post(page, "请输入锁序列号");
        ((EditText) page.findViewById(R.id.et_ser_no)).setText("P10000001");
        post(page, "请上传门锁照片");
        pick(find, page.findViewById(R.id.btn_get_lock), 0);
        pick(find, page.findViewById(R.id.btn_get_id_one), 1);
        post(page, "请上传身份证正反面照片");
        pick(find, page.findViewById(R.id.btn_get_id_two), 2);
        post(page, "操作成功");
        assertTrue(find.isFinishing());
        // The server stores the upload as <serial>-1.zip, here with three entries: the lock photo
        // and both ID sides.
        assertEquals(3, new ZipFile(new File(server.uploadDir(), "P10000001-1.zip")).size());
        // the ID photos' zip is kept from other apps and gone once sent
        assertFalse(new File(Environment.getExternalStorageDirectory(), "upload.zip").exists());
        assertFalse(new File(find.getCacheDir(), "upload.zip").exists());

        // Reopened from the list, the title bar's right button leads to the request records, which
        // list the serial just sent.
        find = findBack();
        FindRecordActivity records = open(find, R.id.framework_title_right, FindRecordActivity.class);
        waitForRows(records, R.id.tv_sn, Arrays.asList("P10000001"));
        assertEquals(Arrays.asList("审核中"), texts(records.findViewById(R.id.ly_recycle_view), R.id.tv_status));
    }

    @Test
    public void asksToRetrieveALostLockAsACompany() throws Exception {
        FindBackActivity find = findBack();
        View page = page(find, "企业找回");
        ((EditText) page.findViewById(R.id.et_ser_no)).setText("S20000002");
        pick(find, page.findViewById(R.id.img_lock), 1);
        post(page, "请上传营业执照照片");
        pick(find, page.findViewById(R.id.img_company_id), 0);
        post(page, "操作成功");
        assertTrue(find.isFinishing());
        // Two photos were picked (lock and licence), so the company zip holds two entries.
        assertEquals(2, new ZipFile(new File(server.uploadDir(), "S20000002-1.zip")).size());
    }

    private FindBackActivity findBack() throws Exception {
        return open(main, R.id.ly_find_back, FindBackActivity.class);
    }

    /** Switches to the tab and returns its page. */
    private static View page(FindBackActivity find, String tab) {
        // Tabs are found by their shown label among the tab layout's touchable views.
        for (View v : find.findViewById(R.id.sliding_tab_layout).getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(tab)) {
                assertTrue(v.performClick());
            }
        }
        for (Fragment f : find.getSupportFragmentManager().getFragments()) {
            // The company tab maps to CompanyFindBackFragment, and any other tab to the first
            // fragment that is not one; a tab with no match fails with its name.
            if (f instanceof CompanyFindBackFragment == tab.equals("企业找回")) {
                return f.getView();
            }
        }
        throw new AssertionError(tab);
    }

    private static void post(View page, String toast) throws Exception {
        // Clearing earlier toasts keeps assertToast from matching a toast that a previous post
        // showed.
        ShadowToast.reset();
        assertTrue(page.findViewById(R.id.btn_post).performClick());
        assertToast(toast);
    }

    /** Taps the photo button, agrees to the photo note if it shows, and picks a picture. */
    private static void pick(FindBackActivity find, View button, int picture) throws Exception {
        assertTrue(button.performClick());
        // The latest dialog may be an older one, such as login's update dialog, so it must be
        // showing and carry the photo note before it is accepted.
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        if (note.isShowing() && texts(note.getWindow().getDecorView(), android.R.id.message)
                .contains(find.getString(R.string.photo_permission))) {
            clickDialog(null, AlertDialog.BUTTON_POSITIVE);
        }
        // The button starts the picker for a result; that request's intent is used to build a real
        // ImageGridActivity.
        ShadowActivity.IntentForResult request = shadowOf(find).getNextStartedActivityForResult();
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, request.intent).setup().get();
        final GridView grid = grid(picker.getWindow().getDecorView());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 3;
            }
        });
        // Clicking item picture (0 to 2) picks that picture and finishes the picker; its result
        // code and intent are then delivered to the screen.
        grid.performItemClick(grid.getChildAt(picture), picture, picture);
        assertTrue(picker.isFinishing());
        shadowOf(find).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static GridView grid(View view) {
        // Depth-first search that returns the first GridView in the view tree, or null when there
        // is none.
        GridView grid = view instanceof GridView ? (GridView) view : null;
        for (int i = 0; grid == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            grid = grid(((ViewGroup) view).getChildAt(i));
        }
        return grid;
    }
}
