/*
 * Transfers ownership of the lock passed in the "lock" extra to another account, which the user
 * types twice. On done, both inputs must be filled and equal; LockScene.transferOwner then sends
 * the lock id and the first input. Success returns to MainActivity with a refresh extra.
 */
package com.alroren.lockmanager.views.activity.mine;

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

public class LockGiftActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.et_other)
    EditText et_other;
    @InjectView(id = R.id.et_other1)
    EditText et_other1;

    Lock lock;

    @Override
    protected int getContentView() {
        return R.layout.activity_lock_gift;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        lock = (Lock) getIntent().getSerializableExtra("lock");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // Checks run in order: empty first field, empty confirmation, then a mismatch,
                // each with its own toast. The string comparison is exact, so "abc" and "abc "
                // differ and the request is not sent.
                if (TextUtils.isEmpty(et_other.getText())) {
                    showToast(getString(R.string.vd_transfer_other));
                } else if (TextUtils.isEmpty(et_other1.getText())) {
                    showToast(getString(R.string.vd_transfer_repeat));
                } else if (!et_other.getText().toString().equals(et_other1.getText().toString())) {
                    showToast(getString(R.string.vd_again));
                } else {
                    showLoading();
                    LockScene.transferOwner(lock.getLockId(), et_other.getText().toString(), new BaseObserver<Object>() {
                        @Override
                        public void OnFail(int code, String msg) {
                            dismissLoading();
                            showToast(msg);
                        }

                        @Override
                        public void OnSuccess(Object res) {
                            dismissLoading();
                            showToast(getString(R.string.vd_ok));
                            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                            // MainActivity from the back stack, the "refresh" extra carries "1" to
                            // it, and finish() also closes this screen.
                            Intent i = new Intent(LockGiftActivity.this,MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("refresh","1");
                            startActivity(i);
                            finish();
                        }
                    });
                }
                break;
        }
    }
}
