/*
 * Activity built on BaseActivity that returns 0 as its layout id and does nothing in initView or
 * initData.
 */
package com.alroren.lockmanager.views.activity.bluetooth;

import com.turing.framework.base.BaseActivity;

public class QRAddLockActivity extends BaseActivity {
    @Override
    protected int getContentView() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
