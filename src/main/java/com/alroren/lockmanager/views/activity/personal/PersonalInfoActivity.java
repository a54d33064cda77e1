/*
 * Shows the profile fields of the member held in AppCacheInfo and opens the matching edit screen
 * for the tapped row. The data is read from the cache, not fetched, and the read is repeated on
 * every resume. Changes made in an edit screen therefore appear here once the member stored in
 * AppCacheInfo reflects them.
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

/**
 * Lists the cached member's name, company, address and phone, and links to the screens that change
 * each of them.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.tv_name)
    TextView tv_name;
    @InjectView(id = R.id.tv_company)
    TextView tv_company;
    @InjectView(id = R.id.tv_address)
    TextView tv_address;
    @InjectView(id = R.id.tv_phone)
    TextView tv_phone;

    /**
     * Reassigned from the cache on each initData call, so it always points at the member cached at
     * the latest resume.
     */
    Member member;

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ly_name).setOnClickListener(this);
        findViewById(R.id.ly_company).setOnClickListener(this);
        findViewById(R.id.ly_address).setOnClickListener(this);
        findViewById(R.id.ly_phone).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Read anew each time rather than kept from the first call, so a member object replaced in
        // the cache by an edit screen is picked up.
        member = AppCacheInfo.getInstance().getMember();
        // Empty values are skipped, which leaves the layout's hint in place.
        if (!TextUtils.isEmpty(member.getUserName()))
            tv_name.setText(member.getUserName());
        if (!TextUtils.isEmpty(member.getCompany()))
            tv_company.setText(member.getCompany());
        if (!TextUtils.isEmpty(member.getAddress()))
            tv_address.setText(member.getAddress());
        if (!TextUtils.isEmpty(member.getUserPhone()))
            tv_phone.setText(member.getUserPhone());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-run on every resume so edits made in the child screens show when the user comes back.
        initData();
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one edit screen; these screens are opened without extras, so they
        // work from the cached member rather than from data passed here.
        switch (v.getId()) {
            case R.id.ly_name:
                startActivity(new Intent(this, ChgNameActivity.class));
                break;
            case R.id.ly_company:
                startActivity(new Intent(this, ChgCompanyActivity.class));
                break;
            case R.id.ly_address:
                startActivity(new Intent(this, ChgAddressActivity.class));
                break;
            case R.id.ly_phone:
                startActivity(new Intent(this, ChgPhoneActivity.class));
                break;
        }
    }
}
