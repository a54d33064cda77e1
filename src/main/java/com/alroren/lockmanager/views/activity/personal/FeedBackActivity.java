/*
 * Sends feedback by handing it to the device's mail app. On the send button it rejects empty text,
 * then fetches the About info so the recipient address comes from the server on every send. It
 * then starts a mailto ACTION_SENDTO intent with a fixed subject and the typed text as body.
 * Loading covers the fetch and is dismissed on both outcomes, and a failed fetch only shows the
 * server's message.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.CommonScene;
import com.alroren.lockmanager.model.entity.About;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.widget.InputCounter;

/**
 * Description:意见反馈，没有反馈接口，交给邮件应用发到关于页面的邮箱
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.et_content)
    InputCounter et_content;

    @Override
    protected int getContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Final so the anonymous observer can still read the text once the About request
                // returns.
                final String content = et_content.getText();
                if (TextUtils.isEmpty(content)) {
                    showToast(getString(R.string.feedback_empty));
                    return;
                }

                showLoading();
                CommonScene.getAboutInfo(new BaseObserver<About>() {
                    @Override
                    public void OnSuccess(About about) {
                        dismissLoading();
                        // The address is appended as-is to the mailto: scheme, so the recipient is
                        // whatever the server returns at that moment.
                        Uri uri = Uri.parse("mailto:" + about.getEmailAddress());
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                        // The subject comes from a string resource and only the body carries what
                        // the user typed.
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                        startActivity(intent);
                    }

                    @Override
                    public void OnFail(int code, String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
                break;
        }
    }
}
