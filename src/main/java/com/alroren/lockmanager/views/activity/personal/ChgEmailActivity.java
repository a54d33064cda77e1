/*
 * Changes the account email and then moves on to verifying it. The field is filled from the cached
 * member. Save sends the typed address to UserScene.bindEmail, and on success sets the cached
 * member's mail to that address, closes this screen and opens VerifyEmailActivity with the address
 * in the "email" extra. A failure keeps the screen open and toasts the server message.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.content.Intent;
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

public class ChgEmailActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.et_name)
    EditText et_name;

    @Override
    protected int getContentView() {
        return R.layout.activity_chg_email;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Member member =  AppCacheInfo.getInstance().getMember();
        if(!TextUtils.isEmpty(member.getUserMail())){
            et_name.setText(member.getUserMail());
            // Cursor goes after the last character; a 15-character address puts it at position 15.
            et_name.setSelection(member.getUserMail().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // An empty address is stopped here with a toast, before any request.
                if(TextUtils.isEmpty(et_name.getText())){
                    showToast("邮箱不能为空!");
                    return;
                }

                showLoading();
                UserScene.bindEmail(et_name.getText().toString(), new BaseObserver<Member>() {
                    @Override
                    public void OnFail(int code, String message) {
                        dismissLoading();
                        showToast(message);
                    }

                    @Override
                    public void OnSuccess(Member data) {
                        showToast(getString(R.string.vd_ok));
                        dismissLoading();
                        // finish() does not end this callback; the lines after it still run and
                        // read et_name.
                        finish();
                        // Unlike the other edit screens, the returned data is not cached; the
                        // cached member gets the typed address instead.
                        Member member = AppCacheInfo.getInstance().getMember();
                        member.setUserMail(et_name.getText().toString());
                        AppCacheInfo.getInstance().setMember(member);
                        Intent intent = new Intent(getContext(),VerifyEmailActivity.class);
                        // VerifyEmailActivity receives the address under the "email" key, the same
                        // key EmailFindPwdActivity uses.
                        intent.putExtra("email",et_name.getText().toString());
                        startActivity(intent);
                    }
                });
                break;
            default:
        }
    }
}
