/*
 * Account screen that shows the cached member's phone and email and links to the screens that
 * change phone, password and email. initData copies the values from AppCacheInfo, and onResume
 * calls it again so a member stored by an edit screen shows when the user comes back. onClick
 * picks the target screen from the tapped row's id.
 */
package com.alroren.lockmanager.views.activity.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.model.entity.Member;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.utils.annotate.InjectView;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.tv_phone)
    TextView tv_phone;
    @InjectView(id = R.id.tv_email)
    TextView tv_email;

    @Override
    protected int getContentView() {
        return R.layout.activity_account_info;
    }

    @Override
    protected void initData() {
        // The member is read from the cache on each call rather than kept from the first load, so
        // a member stored by another screen is picked up on resume.
        member = AppCacheInfo.getInstance().getMember();
        // Empty values are skipped so the layout's default text is not replaced with a blank.
        if(!TextUtils.isEmpty(member.getUserPhone()))
            tv_phone.setText(member.getUserPhone());
        if(!TextUtils.isEmpty(member.getUserMail()))
        tv_email.setText(member.getUserMail());
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    Member member;

    @Override
    protected void initView() {
        // All three rows share this activity as listener, and onClick tells them apart by view id.
        findViewById(R.id.ly_phone).setOnClickListener(this);
        findViewById(R.id.ly_password).setOnClickListener(this);
        findViewById(R.id.ly_email).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ly_phone:
                startActivity(new Intent(this,BindPhoneActivity.class));
                break;
            case R.id.ly_password:
                startActivity(new Intent(this,ChgPasswordActivity.class));
                break;
            case R.id.ly_email:
                startActivity(new Intent(this,ChgEmailActivity.class));
                break;
        }
    }
}
