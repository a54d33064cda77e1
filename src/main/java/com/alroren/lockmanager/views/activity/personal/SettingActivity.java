/*
 * Settings screen that shows the cache size and app version, and lets the user clear the cache,
 * check for an update, open feedback or log out. initData fetches the latest release from
 * CommonScene into the update field without waiting. The update row reads that field, so a tap
 * before the fetch finishes, or after it failed, gets the same "up to date" toast as having no
 * newer version. A newer version opens a confirm dialog; after the storage permissions are
 * granted, DownloadUtils downloads update's url. Logout clears cached session data, closes tracked
 * activities and opens LoginActivity.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.CommonScene;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.common.DataCacheClean;
import com.alroren.lockmanager.common.DownloadUtils;
import com.alroren.lockmanager.common.TipsUtil;
import com.alroren.lockmanager.model.entity.Update;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ActivityManager;
import com.turing.framework.utils.AppUtils;
import com.turing.framework.utils.annotate.InjectView;

import rx.functions.Action1;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    @InjectView(id = R.id.tv_cache_size)
    TextView tv_cache_size;
    @InjectView(id = R.id.tv_update)
    TextView tv_update;
    /**
     * Null until getLatestVersion succeeds, and stays null if it fails.
     */
    Update update;

    @Override
    protected int getContentView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ly_cache).setOnClickListener(this);
        findViewById(R.id.ly_update).setOnClickListener(this);
        findViewById(R.id.ly_feedback).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_cache_size.setText(getDataSize());
        // The tv_version format string gets the installed version name substituted in.
        tv_update.setText(String.format(getString(R.string.tv_version), AppUtils.getAppVersionName()));

        CommonScene.getLatestVersion(new BaseObserver<Update>() {
            @Override
            public void OnSuccess(Update t) {
                update = t;
            }

            @Override
            public void OnFail(int code, String msg) {
                // A failed fetch only shows the message; update is left null.
                showToast(msg);
            }
        });
    }

    /**
     * A size of zero is shown as "0M" directly; any other byte count is formatted by
     * DataCacheClean.formatFileSize.
     */
    private String getDataSize() {
        long size = DataCacheClean.getAppCacheSize(this);
        if (size == 0)
            return "0M";
        return DataCacheClean.formatFileSize(size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_cache:
                DataCacheClean.clearAllCache(this);
                // The size is read again after clearing, so the label shows whatever remains.
                tv_cache_size.setText(getDataSize());
                showToast(getString(R.string.tv_clear_success));
                break;
            case R.id.ly_update:
                if(update == null){
                    showToast(getString(R.string.update_new));
                    return;
                }
                // shouldUpdate compares the installed version name with the server's version
                // string; the dialog appears only when it returns true.
                if (DownloadUtils.shouldUpdate(AppUtils.getAppVersionName(), update.getVersion())) {
                    TipsUtil.showUpdate(SettingActivity.this, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Permissions are requested only after the user confirms the update.
                            // RxPermissions.request emits true only if both read and write storage
                            // are granted.
                            RxPermissions rxPermission = new RxPermissions(SettingActivity.this);
                            rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean granted) {
                                            if (granted) {
                                                new DownloadUtils(SettingActivity.this).start(update.getUrl());
                                            } else {
                                                showToast("请授权文件读写权限！");
                                            }
                                        }
                                    });
                        }
                    }, null);
                } else {
                    showToast(getString(R.string.update_new));
                }
                break;
            case R.id.ly_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.btn_logout:
                // Session data is cleared first, then every activity ActivityManager tracks is
                // closed, then the login screen is started.
                AppCacheInfo.getInstance().clearAll();
                ActivityManager.removeAllActivity();
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }
}
