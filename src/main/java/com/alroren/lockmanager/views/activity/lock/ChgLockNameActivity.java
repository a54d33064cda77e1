/*
 * Renames one lock. The lock arrives as a Serializable "lock" extra and its current name is placed
 * in the field. Saving sends the lock id with the new name to the server, and on success the app
 * returns to MainActivity with a refresh extra.
 */
package com.alroren.lockmanager.views.activity.lock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.model.entity.Lock;
import com.alroren.lockmanager.views.activity.MainActivity;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;

/**
 * 修改锁名称
 */
public class ChgLockNameActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.et_name)
    EditText et_name;

    Lock lock;

    @Override
    protected int getContentView() {
        return R.layout.activity_chg_name;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The "lock" extra must be present, since its name is read straight away, and the cursor
        // goes after the last character so typing appends.
        lock = (Lock) getIntent().getSerializableExtra("lock");
        et_name.setText(lock.getLockName());
        et_name.setSelection(lock.getLockName().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Only an empty name is refused; a name of just spaces still passes this check.
                if (TextUtils.isEmpty(et_name.getText())) {
                    showToast("锁名不能为空");
                    return;
                }
                showLoading();
                LockScene.modifyLockInfo(lock.getLockId(), et_name.getText().toString(), new BaseObserver<Object>() {
                    @Override
                    public void OnFail(int resultCode, String message) {
                        dismissLoading();
                        showToast(message);
                    }

                    @Override
                    public void OnSuccess(Object data) {
                        dismissLoading();
                        showToast(getString(R.string.vd_ok));
                        // CLEAR_TOP closes any screens above an existing MainActivity in the task,
                        // and the intent carries a "refresh" extra of "1" back to it; on failure
                        // the form stays open instead.
                        Intent intent = new Intent(ChgLockNameActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("refresh", "1");
                        startActivity(intent);
                        finish();
                    }
                });
                break;
        }
    }
}
