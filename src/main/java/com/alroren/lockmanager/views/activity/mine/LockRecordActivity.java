/*
 * Shows the operation log of the lock passed in the "lock" extra, with its serial number and name
 * above a paged list. The lock is read in initView before PullRefreshProxy is built. loadData
 * sends each page request to LockScene.getOperationLogs with that lock's id.
 */
package com.alroren.lockmanager.views.activity.mine;

import android.view.View;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.model.entity.Lock;
import com.alroren.lockmanager.views.adapter.LockRecordAdapter;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.base.PullRefreshProxy;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.viewdata.BaseListView;

public class LockRecordActivity extends BaseActivity implements BaseListView {
    @InjectView(id = R.id.tv_name)
    TextView tv_name;
    @InjectView(id = R.id.tv_ser_no)
    TextView tv_ser_no;
    @InjectView(id = R.id.ly_recycle_view)
    LRecyclerView ly_recycle_view;

    Lock lock;
    LockRecordAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_lock_record;
    }

    @Override
    protected void initView() {
        // Read before the proxy is created, so lock is already set for initData and for any
        // loadData call.
        lock = (Lock) getIntent().getSerializableExtra("lock");
        new PullRefreshProxy(this, this);
    }

    @Override
    protected void initData() {
        tv_ser_no.setText(lock.getSerialNumber());
        tv_name.setText(lock.getLockName());
    }

    @Override
    public LRecyclerView getRecycleView() {
        return ly_recycle_view;
    }

    @Override
    public ListBaseAdapter getAdapter() {
        // Created on the first call and reused afterwards.
        if (mAdapter == null) {
            mAdapter = new LockRecordAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public void loadData(int page, BaseObserver observer) {
        // The page number comes from the proxy, and the observer it supplies receives the result.
        LockScene.getOperationLogs(lock.getLockId(),page,observer);
    }

    @Override
    public OnItemClickListener onItemClickListener() {
        return null;
    }

    @Override
    public View emptyView() {
        return null;
    }

}
