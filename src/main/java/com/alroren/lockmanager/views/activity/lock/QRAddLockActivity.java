/*
 * Empty activity shell that supplies layout id 0 and does no view setup or data loading.
 */
package com.alroren.lockmanager.views.activity.lock;

import com.turing.framework.base.BaseActivity;

/**
 * 添加门锁页面
 */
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
