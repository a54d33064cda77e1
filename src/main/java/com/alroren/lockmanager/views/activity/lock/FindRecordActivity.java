/*
 * Shows the user's lock-recovery records as a paged pull-to-refresh list. The activity implements
 * BaseListView and hands itself to PullRefreshProxy. It supplies the list view, the adapter, the
 * empty-state layout, and a loader that forwards each requested page number and observer to
 * LockScene.getRetrieveList.
 */
package com.alroren.lockmanager.views.activity.lock;

import android.view.View;
import android.widget.RelativeLayout;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.views.adapter.FindLockRecordAdapter;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.base.PullRefreshProxy;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.viewdata.BaseListView;

/**
 * 找回记录
 */
public class FindRecordActivity extends BaseActivity implements BaseListView {

    @InjectView(id = R.id.ly_recycle_view)
    LRecyclerView ly_recycle_view;

    @InjectView(id = R.id.ly_no_data)
    RelativeLayout ly_no_data;

    private FindLockRecordAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_record;
    }

    @Override
    protected void initView() {
        new PullRefreshProxy(this, this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public LRecyclerView getRecycleView() {
        return ly_recycle_view;
    }

    @Override
    public ListBaseAdapter getAdapter() {
        // The adapter is built on first request and reused afterwards, so each call returns the
        // same instance.
        if (adapter == null) {
            adapter = new FindLockRecordAdapter(this);
        }
        return adapter;
    }

    @Override
    public View emptyView() {
        return ly_no_data;
    }

    @Override
    public OnItemClickListener onItemClickListener() {
        // No item click listener is supplied for the record rows.
        return null;
    }

    @Override
    public void loadData(int page, BaseObserver observer) {
        LockScene.getRetrieveList(page, observer);
    }
}
