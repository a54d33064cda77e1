/*
 * Edits the member's address. initData fills the field from the cached member with the cursor at
 * the end. Save puts the new text into the Member from AppCacheInfo and sends it through
 * UserScene.saveUser; on success the server's returned member is cached and the screen closes, and
 * on failure the screen stays open with the server message.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.UserScene;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.model.entity.Member;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;

public class ChgAddressActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.et_name)
    EditText et_name;

    @Override
    protected int getContentView() {
        return R.layout.activity_chg_address;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String address = AppCacheInfo.getInstance().getMember().getAddress();
        if(!TextUtils.isEmpty(address)){
            et_name.setText(address);
            // Placing the cursor after the last character lets typing continue at the end; a
            // 12-character address puts the cursor at position 12.
            et_name.setSelection(address.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // An empty field is rejected before any request; whitespace-only text passes,
                // since TextUtils.isEmpty checks only for null or zero length.
                if(TextUtils.isEmpty(et_name.getText())){
                   showToast(getString(R.string.input_address));
                   return;
                }

                showLoading();
                Member member = AppCacheInfo.getInstance().getMember();
                // The whole member is sent, with only the address changed here, so the other
                // profile fields go along as cached.
                member.setAddress(et_name.getText().toString());
                UserScene.saveUser(member, new BaseObserver<Member>() {
                    @Override
                    public void OnFail(int code, String message) {
                        dismissLoading();
                        showToast(message);
                    }

                    @Override
                    public void OnSuccess(Member data) {
                        dismissLoading();
                        // The returned member, not the locally edited one, becomes the cached
                        // copy, so any values set by the server are kept.
                        AppCacheInfo.getInstance().setMember(data);
                        showToast(getString(R.string.vd_ok));
                        finish();
                    }
                });
                break;
            default:
        }
    }
}
