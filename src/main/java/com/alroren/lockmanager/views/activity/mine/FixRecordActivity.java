/*
 * Lists the user's repair records in a paged pull-to-refresh list. PullRefreshProxy receives this
 * activity, which supplies the recycler view, a lazily created adapter and loadData. loadData
 * forwards each page request to LockScene.getRepairList.
 */
package com.alroren.lockmanager.views.activity.mine;

import android.view.View;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.api.scene.LockScene;
import com.alroren.lockmanager.views.adapter.FixRecordAdapter;
import com.alroren.lockmanager.views.viewdata.FixRecordView;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.base.PullRefreshProxy;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.viewdata.BaseListView;

public class FixRecordActivity extends BaseActivity implements FixRecordView,BaseListView {

    @InjectView(id = R.id.ly_recycle_view)
    LRecyclerView ly_recycle_view;

    FixRecordAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_fix_record;
    }

    @Override
    protected void initView() {

        // The proxy is not kept in a field; it receives this activity twice, as host and as the
        // BaseListView that supplies the list pieces.
        new PullRefreshProxy(this,this);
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
        // Created on the first request, so later calls return the same adapter.
        if (mAdapter == null) {
            mAdapter = new FixRecordAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public void loadData(int page, BaseObserver observer) {
        LockScene.getRepairList(page, observer);
    }

    /**
     * No item click handler and no custom empty view are supplied; both methods return null.
     */
    @Override
    public OnItemClickListener onItemClickListener() {
        return null;
    }

    @Override
    public View emptyView() {
        return null;
    }

}
