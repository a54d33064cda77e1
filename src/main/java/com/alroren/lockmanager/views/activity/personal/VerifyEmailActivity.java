/*
 * Tells the user that a verification email went to the address passed in the "email" extra. Its
 * button opens a mail app through an ACTION_SENDTO intent addressed to that address.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.utils.annotate.InjectView;

public class VerifyEmailActivity extends BaseActivity implements View.OnClickListener{

    String email;

    @InjectView(id = R.id.tv_email)
    TextView tv_email;

    @Override
    protected int getContentView() {
        return R.layout.activity_verify_email;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        email = getIntent().getStringExtra("email");
        // The address is substituted into the tv_email_hint2 format string.
        tv_email.setText(String.format(getString(R.string.tv_email_hint2), email));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // String concatenation makes a missing extra become the text "mailto:null".
                Uri uri = Uri.parse("mailto:"+email);
                startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                break;
        }
    }
}
