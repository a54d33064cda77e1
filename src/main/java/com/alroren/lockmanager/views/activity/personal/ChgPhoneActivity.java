/*
 * Edits the phone number in the member profile without a verification code. The field is filled
 * from the cached member. Save puts the typed number into the Member from AppCacheInfo and sends
 * it with UserScene.saveUser; on success the returned member is cached and the screen closes, and
 * on failure the server message is toasted. No loading indicator is shown during the request.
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

public class ChgPhoneActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.et_phone)
    EditText et_phone;
    @Override
    protected int getContentView() {
        return R.layout.activity_chg_phone;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Member member = AppCacheInfo.getInstance().getMember();
        // The field is filled directly, with no empty check or cursor move as on the other edit
        // screens.
        et_phone.setText(member.getUserPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // An empty number is rejected with a toast before any request.
                if(TextUtils.isEmpty(et_phone.getText())){
                    showToast("手机号不能为空!");
                    return;
                }

                Member member = AppCacheInfo.getInstance().getMember();
                // The whole member is sent with only the phone changed, so the other fields go as
                // cached.
                member.setUserPhone(et_phone.getText().toString());
                UserScene.saveUser(member, new BaseObserver<Member>() {
                    @Override
                    public void OnSuccess(Member data) {
                        showToast(getString(R.string.vd_ok));
                        // The returned member, not the edited one, becomes the cached copy.
                        AppCacheInfo.getInstance().setMember(data);
                        finish();
                    }

                    @Override
                    public void OnFail(int code, String message) {
                        showToast(message);
                    }
                });
                break;
            default:
        }
    }
}
