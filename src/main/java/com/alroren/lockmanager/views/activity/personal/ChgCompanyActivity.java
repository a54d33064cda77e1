/*
 * Edits the member's company name. initData fills the field from the cached member with the cursor
 * at the end. Save puts the new text into the Member from AppCacheInfo and sends it through
 * UserScene.saveUser; on success the returned member is cached and the screen closes, and on
 * failure the screen stays open with the server message.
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

public class ChgCompanyActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.et_name)
    EditText et_name;

    @Override
    protected int getContentView() {
        return R.layout.activity_chg_company;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String company =  AppCacheInfo.getInstance().getMember().getCompany();
        if(!TextUtils.isEmpty(company))
        {
            et_name.setText(company);
            // Moves the cursor past the last character; a company name of 8 characters puts it at
            // position 8.
            et_name.setSelection(company.length());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // An empty field is rejected locally, so no request is sent for it.
                if(TextUtils.isEmpty(et_name.getText())){
                    showToast(getString(R.string.input_comp_name));
                    return;
                }
                showLoading();
                Member member = AppCacheInfo.getInstance().getMember();
                // The whole member goes to saveUser with only the company changed, so the other
                // profile fields are sent as cached.
                member.setCompany(et_name.getText().toString());
                UserScene.saveUser(member, new BaseObserver<Member>() {
                    @Override
                    public void OnFail(int code, String message) {
                        dismissLoading();
                        showToast(message);
                    }

                    @Override
                    public void OnSuccess(Member data) {
                        dismissLoading();
                        // The server's returned member replaces the cached one, so values the
                        // server sets are kept.
                        AppCacheInfo.getInstance().setMember(data);
                        showToast(getString(R.string.vd_ok));
                        finish();
                    }
                });
                break;
        }
    }
}
