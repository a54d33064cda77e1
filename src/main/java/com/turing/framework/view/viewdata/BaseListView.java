package com.turing.framework.view.viewdata;

import android.view.View;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.turing.framework.rx.BaseObserver;
import com.turing.framework.view.ListBaseAdapter;

/**
 * A paged list screen, as PullRefreshProxy drives it.
 */
public interface BaseListView extends BaseView {

    /** The list view the rows are shown in. */
    LRecyclerView getRecycleView();

    /** The adapter holding the rows; the same object on every call. */
    ListBaseAdapter getAdapter();

    /** What a tap on a row does, or null when rows are not clickable. */
    OnItemClickListener onItemClickListener();

    /** The view shown while the list has no rows, or null. */
    View emptyView();

    /**
     * Loads page {@code page} (1 is the first) and hands the result, a
     * {@code PageList} of rows, to {@code observer}.
     */
    void loadData(int page, BaseObserver observer);
}
