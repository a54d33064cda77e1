package com.turing.framework.base;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.turing.framework.model.PageList;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.utils.ToastUtil;
import com.turing.framework.view.ListBaseAdapter;
import com.turing.framework.view.viewdata.BaseListView;

import java.util.Collections;
import java.util.List;

/**
 * Drives a paged list screen: joins its LRecyclerView to its adapter, row taps and empty view;
 * pull to refresh loads page 1 and replaces the rows, scrolling to the end loads the next page
 * and appends it, up to the last page. The list refreshes once when the proxy is built.
 */
public class PullRefreshProxy {

    private final BaseListView mListView;
    private final LRecyclerView mRecyclerView;
    private final ListBaseAdapter mAdapter;
    private final View mEmptyView;

    /** The last page loaded. */
    private int mPage = 1;
    /** Counts the loads started; only the answer to the latest one is used. */
    private int mLoadCount;

    public PullRefreshProxy(Activity activity, BaseListView listView) {
        mListView = listView;
        mRecyclerView = listView.getRecycleView();
        mAdapter = listView.getAdapter();
        mEmptyView = listView.emptyView();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setOnItemClickListener(listView.onItemClickListener());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnRefreshListener(new LRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new LRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                load(mPage + 1);
            }
        });
        mRecyclerView.forceToRefresh();
    }

    private void load(final int page) {
        final int load = ++mLoadCount;
        mListView.loadData(page, new BaseObserver<PageList<Object>>() {
            @Override
            @SuppressWarnings("unchecked")
            public void OnSuccess(PageList<Object> pageList) {
                if (load != mLoadCount) {
                    return;
                }
                List<Object> rows = pageList == null || pageList.getList() == null
                        ? Collections.emptyList() : pageList.getList();
                if (page == 1) {
                    mAdapter.setDataList(rows);
                } else {
                    mAdapter.addAll(rows);
                }
                mPage = page;
                mRecyclerView.setNoMore(pageList == null || page >= pageList.getTotalPage());
                mRecyclerView.refreshComplete(rows.size());
                showEmptyView();
            }

            @Override
            public void OnFail(int code, String message) {
                if (load != mLoadCount) {
                    return;
                }
                mRecyclerView.refreshComplete(0);
                showEmptyView();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.show(message);
                }
            }
        });
    }

    /** The empty view shows while the list has no rows. */
    private void showEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
