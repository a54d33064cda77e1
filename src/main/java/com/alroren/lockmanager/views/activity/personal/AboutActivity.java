/*
 * Shows the app's contact details and a link to the privacy page. initView wires the privacy link
 * to open WebActivity on a page bundled with the app. initData asks CommonScene for the about info
 * and fills the phone, email and WeChat fields on success, or toasts the server message on
 * failure.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.CommonScene;
import com.alroren.lockmanager.model.entity.About;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;

public class AboutActivity extends BaseActivity {

    @InjectView(id = R.id.tv_phone)
    TextView tv_phone;
    @InjectView(id = R.id.tv_email)
    TextView tv_email;
    @InjectView(id = R.id.tv_wechat)
    TextView tv_wechat;
    @Override
    protected int getContentView() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this,WebActivity.class);
                intent.putExtra("url","file:///android_asset/privacy.htm");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        CommonScene.getAboutInfo(new BaseObserver<About>() {
            @Override
            public void OnFail(int code, String message) {showToast(message);
            }

            @Override
            public void OnSuccess(About info) {
                // The fields are filled only from a successful response; until then they keep the
                // text the layout gives them.
                tv_email.setText(info.getEmailAddress());
                tv_phone.setText(info.getPhoneNumber());
                tv_wechat.setText(info.getWechatAccount());
            }
        });
    }

}
