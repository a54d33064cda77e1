/*
 * Edits the member's display name. initData fills the field from the cached member with the cursor
 * at the end. Save puts the new name into the Member from AppCacheInfo and sends it through
 * UserScene.saveUser; on success the returned member is cached and the screen closes, and on
 * failure the server message is toasted and the screen stays.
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

public class ChgNameActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.et_name)
    EditText et_name;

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
        String name =  AppCacheInfo.getInstance().getMember().getUserName();
        if(!TextUtils.isEmpty(name)){
            et_name.setText(name);
            // Cursor goes after the last character; a 4-character name puts it at position 4.
            et_name.setSelection(name.length());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // An empty name is rejected with a toast before any request; whitespace-only text
                // is not caught here.
                if(TextUtils.isEmpty(et_name.getText())){
                    showToast("姓名不能为空");
                    return;
                }

                showLoading();
                Member member = AppCacheInfo.getInstance().getMember();
                // Only the name is changed on the member sent, so the other profile fields travel
                // as cached.
                member.setUserName(et_name.getText().toString());
                UserScene.saveUser(member, new BaseObserver<Member>() {
                    @Override
                    public void OnFail(int code, String message) {
                        dismissLoading();
                        showToast(message);
                    }

                    @Override
                    public void OnSuccess(Member data) {
                        dismissLoading();
                        // The server's returned member becomes the cached copy, so the new name
                        // shows wherever the cache is read.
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
