/*
 * Collects a lock serial number and three photos, one of the lock and two ID photos, and submits
 * them as a retrieval request. Each picture button goes through question(), which shows a rule
 * dialog until it has been confirmed once (tracked by the "findRule" cache key), and then next()
 * opens the single-image picker with that button's request code. onActivityResult uses the code to
 * choose which preview and path field receive the picked image. Posting checks the serial number
 * and all three paths, compresses each photo, zips the results and passes the zip to
 * LockScene.addRetrieve, deleting the zip when either callback runs.
 */
package com.alroren.lockmanager.views.activity.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.common.GlideImageLoader;
import com.alroren.lockmanager.common.TipsUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nanchen.compresshelper.CompressHelper;
import com.turing.framework.base.BaseFragment;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ACache;
import com.turing.framework.utils.ZipUtils;
import com.turing.framework.utils.annotate.InjectView;

import java.io.File;
import java.util.ArrayList;

public class PersonFindBackFragment extends BaseFragment implements View.OnClickListener {
    @InjectView(id = R.id.btn_get_lock, onClick = true)
    ImageView btn_get_lock;
    @InjectView(id = R.id.btn_get_id_one, onClick = true)
    ImageView btn_get_id_one;
    @InjectView(id = R.id.btn_get_id_two, onClick = true)
    ImageView btn_get_id_two;
    @InjectView(id = R.id.et_ser_no)
    EditText et_ser_no;

    /**
     * path_lock is the lock photo, and path_id_one and path_id_two are the two ID photos. Each
     * stays null until its picker returns.
     */
    String path_lock, path_id_one, path_id_two;

    @Override
    protected int getContentView() {
        return R.layout.fragment_personal_fb;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.btn_post).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                // Only the first returned item is used, which matches the single-select mode set
                // in next().
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (requestCode == 100) {
                    new GlideImageLoader().displayImage(getActivity(), images.get(0).path, btn_get_lock);
                    path_lock = images.get(0).path;
                } else if (requestCode == 101) {
                    new GlideImageLoader().displayImage(getActivity(), images.get(0).path, btn_get_id_one);
                    path_id_one = images.get(0).path;
                } else {
                    new GlideImageLoader().displayImage(getActivity(), images.get(0).path, btn_get_id_two);
                    path_id_two = images.get(0).path;
                }
            }
        }
    }

    /**
     * The first time, this shows the photo permission rule dialog; its confirm listener stores "1"
     * under "findRule" so later calls go straight to next(). The cancel listener does nothing, so
     * dismissing leaves the key unset and the dialog appears again on the next tap.
     */
    public void question(final int type) {
        if (TextUtils.isEmpty(ACache.getInstance().getAsString("findRule"))) {
            String text = getString(R.string.photo_permission);
            TipsUtil.showRuleInfo(getContext(), text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ACache.getInstance().put("findRule", "1");
                    next(type);

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            next(type);
        }
    }

    /**
     * The shared ImagePicker instance is configured before every launch, and type is passed
     * through as the request code that onActivityResult later branches on.
     */
    private void next(int type) {
        ImagePicker.getInstance().setMultiMode(false);
        ImagePicker.getInstance().setShowCamera(true);
        ImagePicker.getInstance().setCrop(false);
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Request codes 100, 101 and 102 tie each button to its preview and path field in
            // onActivityResult.
            case R.id.btn_get_lock:
                question(100);
                break;
            case R.id.btn_get_id_one:
                question(101);
                break;
            case R.id.btn_get_id_two:
                question(102);
                break;
            case R.id.btn_post:
                // Checks run in order: serial number, lock photo, then both ID photos. The first
                // failure shows its toast and returns before the loading indicator is shown.
                if (TextUtils.isEmpty(et_ser_no.getText())) {
                    showToast(getString(R.string.vd_sn));
                    return;
                }
                if (TextUtils.isEmpty(path_lock)) {
                    showToast(getString(R.string.find_back_lock_pic));
                    return;
                }
                if (TextUtils.isEmpty(path_id_one) || TextUtils.isEmpty(path_id_two)) {
                    showToast(getString(R.string.find_back_id_pic));
                    return;
                }
                showLoading("");
                // The array order fixes the order in which files are compressed and handed to
                // ZipUtils: lock photo, then ID one, then ID two.
                String[] paths = {path_lock, path_id_one, path_id_two};
                File[] files = new File[paths.length];
                for (int i = 0; i < paths.length; i++) {
                    File file = new File(paths[i]);
                    // Each photo is compressed with CompressHelper's default settings, so the zip
                    // holds the compressed files returned here rather than the picked originals.
                    files[i] = CompressHelper.getDefault(getActivity()).compressToFile(file);
                }
                // The ID photos are zipped into the app's own cache folder, and the zip is
                // deleted once the upload is answered.
                final File zip = new File(getActivity().getCacheDir(), "upload.zip");
                try {
                    ZipUtils.zip(files, zip);
                    // The serial number text and the literal 1 are passed to addRetrieve
                    // unchanged. Both callbacks delete the zip and hide the loading indicator, and
                    // only success closes the host activity.
                    LockScene.addRetrieve(et_ser_no.getText().toString(), 1, zip, new BaseObserver<Object>() {
                        @Override
                        public void OnFail(int code, String msg) {
                            zip.delete();
                            dismissLoading();
                            showToast(msg);
                        }

                        @Override
                        public void OnSuccess(Object res) {
                            zip.delete();
                            dismissLoading();
                            showToast(getString(R.string.vd_ok));
                            getActivity().finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    showToast(getString(R.string.zip_error));
                }

                break;
        }
    }
}
