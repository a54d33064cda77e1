/*
 * Collects a company's lock-recovery request: a serial number plus two photos, one of the lock and
 * one of the company id, chosen with ImagePicker. Photo taps pass request codes 100 and 101
 * through question and next to the picker, and onActivityResult stores each chosen path by that
 * code. Posting checks all three inputs, compresses both photos, zips them, and uploads the zip
 * with the serial through LockScene.addRetrieve. On success it closes the host activity.
 */
package com.alroren.lockmanager.views.activity.lock;

import android.content.Intent;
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

public class CompanyFindBackFragment extends BaseFragment implements View.OnClickListener {

    @InjectView(id = R.id.et_ser_no)
    EditText et_ser_no;

    @InjectView(id = R.id.img_lock, onClick = true)
    ImageView img_lock;

    @InjectView(id = R.id.img_company_id, onClick = true)
    ImageView img_company_id;

    /**
     * Both paths stay null until a photo is chosen, and posting is refused while either one is
     * empty.
     */
    String path_lock;

    String path_company_id;

    @Override
    protected int getContentView() {
        return R.layout.fragment_company_fb;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.btn_post).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reports its items with its own result code rather than RESULT_OK; any other
        // result code leaves both photos unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                // Single mode is set before launching, so only the first item is used, and the
                // request code decides which preview and path it fills.
                if (requestCode == 100) {
                    new GlideImageLoader().displayImage(getActivity(), images.get(0).path, img_lock);
                    path_lock = images.get(0).path;
                } else if (requestCode == 101) {
                    new GlideImageLoader().displayImage(getActivity(), images.get(0).path, img_company_id);
                    path_company_id = images.get(0).path;
                }

            }
        }
    }

    /**
     * Cancelling the note stores nothing and opens no picker, so the note appears again on the
     * next tap.
     */
    public void question(final int type) {
        // 不再提示
        // One key covers both photo buttons, so confirming once skips the note for both.
        if (TextUtils.isEmpty(ACache.getInstance().getAsString("findRule"))) {
            String msg = getString(R.string.photo_permission);
            TipsUtil.showRuleInfo(getContext(), msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ACache.getInstance().put("findRule", "1");
                    next(type);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            next(type);
        }
    }

    /**
     * The picker is a shared singleton, so single mode, camera and no cropping are set again
     * before each launch; type becomes the request code that onActivityResult switches on.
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
        ImagePicker.getInstance().setMultiMode(false);
        ImagePicker.getInstance().setShowCamera(true);
        ImagePicker.getInstance().setCrop(false);
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        switch (v.getId()) {
            case R.id.img_lock:
                question(100);
                break;
            case R.id.img_company_id:
                question(101);
                break;
            case R.id.btn_post:
                // Checks run in the order serial, lock photo, company photo, and only the first
                // failure is reported.
                if (TextUtils.isEmpty(et_ser_no.getText())) {
                    showToast(getString(R.string.vd_sn));
                    return;
                }
                if (TextUtils.isEmpty(path_lock)) {
                    showToast(getString(R.string.find_back_lock_pic));
                    return;
                }
                if (TextUtils.isEmpty(path_company_id)) {
                    showToast(getString(R.string.find_back_company_pic));
                    return;
                }
                showLoading("");
                String[] paths = {path_lock, path_company_id};
                File[] files = new File[paths.length];
                // files keeps the order of paths, so the lock photo comes first and the company id
                // photo second.
                for (int i = 0; i < paths.length; i++) {
                    File from = new File(paths[i]);
                    files[i] = CompressHelper.getDefault(getActivity()).compressToFile(from);
                }
                // The photos are zipped into the app's own cache folder, and the zip is deleted
                // once the upload is answered.
                final File target = new File(getActivity().getCacheDir(), "upload.zip");
                try {
                    // Both upload outcomes delete the zip and close the loading dialog; success
                    // also closes the host activity, while failure keeps the form so the user can
                    // retry.
                    ZipUtils.zip(files, target);
                    LockScene.addRetrieve(et_ser_no.getText().toString(), 2, target, new BaseObserver<Object>() {
                        @Override
                        public void OnFail(int resultCode, String message) {
                            target.delete();
                            dismissLoading();
                            showToast(message);
                        }

                        @Override
                        public void OnSuccess(Object data) {
                            target.delete();
                            dismissLoading();
                            showToast(getString(R.string.vd_ok));
                            getActivity().finish();
                        }
                    });
                } catch (Exception e) {
                    // A failure while zipping or starting the upload lands here, and closing the
                    // loading dialog keeps the screen usable.
                    e.printStackTrace();
                    dismissLoading();
                    showToast(getString(R.string.zip_error));
                }
                break;
        }
    }
}
