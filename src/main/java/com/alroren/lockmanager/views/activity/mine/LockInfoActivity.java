/*
 * Shows the name and serial number of the lock passed in the "lock" extra and offers renaming and
 * deleting. Deleting asks for confirmation through TipsUtil.delLockDialog, calls LockScene.delLock
 * and then returns to MainActivity with a refresh extra. Renaming opens ChgLockNameActivity with
 * request code 100; onActivityResult then replaces the held lock with the one sent back and
 * updates the name label.
 */
package com.alroren.lockmanager.views.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.common.TipsUtil;
import com.alroren.lockmanager.model.entity.Lock;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.alroren.lockmanager.views.activity.lock.ChgLockNameActivity;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;

public class LockInfoActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.tv_lock_name)
    TextView tv_lock_name;
    @InjectView(id = R.id.tv_ser_no)
    TextView tv_ser_no;

    Lock lock;

    @Override
    protected int getContentView() {
        return R.layout.activity_lock_info;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ly_del).setOnClickListener(this);
        findViewById(R.id.ly_name).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The extra is read and both labels are filled here, so the caller must put a Lock under
        // "lock".
        lock = (Lock) getIntent().getSerializableExtra("lock");
        tv_lock_name.setText(lock.getLockName());
        tv_ser_no.setText(lock.getSerialNumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_del:
                // Only the dialog's confirm listener starts the delete, so nothing is sent until
                // the user confirms.
                TipsUtil.delLockDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        LockScene.delLock(lock.getLockId(), new BaseObserver<Object>() {
                            @Override
                            public void OnFail(int code, String msg) {
                                dismissLoading();
                                showToast(msg);
                            }

                            @Override
                            public void OnSuccess(Object re) {
                                dismissLoading();
                                showToast(getString(R.string.vd_ok));
                                // Uses the same return path as after a transfer: activities above
                                // MainActivity are cleared and "refresh" is set to "1".
                                Intent i = new Intent(LockInfoActivity.this,MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("refresh","1");
                                startActivity(i);
                                finish();
                            }
                        });
                    }
                });
                break;
            case R.id.ly_name:
                Intent i = new Intent(getContext(), ChgLockNameActivity.class);
                i.putExtra("lock", lock);
                startActivityForResult(i, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to code 100 is handled, so a cancelled rename leaves the current
        // lock and label unchanged. The returned Intent's "lock" extra becomes the held lock.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            lock = (Lock) data.getSerializableExtra("lock");
            tv_lock_name.setText(lock.getLockName());
        }
    }
}
