/*
 * Submits a repair request for the lock passed in the "lock" intent extra. The done button runs
 * validate() over the four fields, builds a Repair from them and sends it with the lock's id
 * through LockScene.repair. The screen closes on success and shows the server message on failure.
 */
package com.alroren.lockmanager.views.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.model.entity.Lock;
import com.alroren.lockmanager.model.entity.Repair;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.widget.InputCounter;

public class FixLockActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.et_desc)
    InputCounter et_desc;
    @InjectView(id = R.id.et_name)
    EditText et_name;
    @InjectView(id = R.id.et_phone)
    EditText et_phone;
    @InjectView(id = R.id.et_addr)
    EditText et_addr;

    Lock lock;

    @Override
    protected int getContentView() {
        return R.layout.activity_lock_fix;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Set from the caller's "lock" extra, which LockSetupActivity supplies; onClick reads the
        // lock id from this field.
        lock = (Lock) getIntent().getSerializableExtra("lock");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                if (validate()) {
                    Repair repair = new Repair();
                    repair.setContactAddress(et_addr.getText().toString());
                    repair.setContactPerson(et_name.getText().toString());
                    repair.setContactPhone(et_phone.getText().toString());
                    repair.setDescription(et_desc.getText());
                    // The loading indicator stays up until one of the two callbacks dismisses it.
                    showLoading();
                    LockScene.repair(lock.getLockId(), repair, new BaseObserver<Object>() {
                        @Override
                        public void OnFail(int code, String msg) {
                            dismissLoading();
                            showToast(msg);
                        }

                        @Override
                        public void OnSuccess(Object res) {
                            dismissLoading();
                            showToast(getString(R.string.vd_ok));
                            finish();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Checks description, name, phone and address in that order and stops at the first empty one,
     * showing a prompt for that field. Returns true only when all four have text.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(et_desc.getText())) {
            showToast("请输入故障描述");
            return false;
        }
        if (TextUtils.isEmpty(et_name.getText())) {
            showToast("请输入联系人姓名");
            return false;
        }
        if (TextUtils.isEmpty(et_phone.getText())) {
            showToast("请输入联系方式");
            return false;
        }
        if (TextUtils.isEmpty(et_addr.getText())) {
            showToast("请输入地址");
            return false;
        }
        return true;
    }
}
