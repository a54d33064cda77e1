/*
 * Stands in for the LRecyclerView library (com.github.jdsjlzx), which is not served: a
 * RecyclerView with pull-to-refresh, load-more at the end of the list and row taps, written for
 * what this app calls.
 */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

/**
 * The adapter given to setAdapter is shown between a refresh header and a load-more footer.
 * Pulling the list down from its top past the header's height and letting go refreshes
 * (OnRefreshListener); scrolling to the last row loads more (OnLoadMoreListener) unless
 * setNoMore(true) was called. refreshComplete ends either.
 */
public class LRecyclerView extends RecyclerView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    /** The header follows the finger at this fraction of its movement. */
    private static final float DRAG_RATE = 0.5f;

    private final int mHeaderHeight;
    private final int mFooterHeight;

    private WrapAdapter mWrapAdapter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private OnItemClickListener mItemClickListener;

    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mNoMore;
    /** Set by refreshComplete: look for the end of the list once the new rows are laid out. */
    private boolean mCheckLoadMore;

    /** The header's height while it is pulled or refreshing. */
    private float mPullOffset;
    private float mLastY;
    /** This touch gesture pulls the header. */
    private boolean mPulling;

    private final Runnable mCheckLoadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (56 * density);
        mFooterHeight = (int) (44 * density);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            mWrapAdapter.release();
        }
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Row taps; positions count the adapter's rows only. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** true: the last page is shown, scrolling to the end loads nothing more. */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    /** Shows the refresh header at the top of the list and refreshes now. */
    public void forceToRefresh() {
        mLoadingMore = false;
        mRefreshing = true;
        mPullOffset = mHeaderHeight;
        updateHeaderAndFooter();
        scrollToPosition(0);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /**
     * Ends the refresh or load-more under way.
     *
     * @param count the number of rows the load brought; when there were some, the list loads the
     *              next page at once if its end is already on screen
     */
    public void refreshComplete(int count) {
        mRefreshing = false;
        mLoadingMore = false;
        mPullOffset = 0;
        updateHeaderAndFooter();
        if (count > 0) {
            mCheckLoadMore = true;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mCheckLoadMore) {
            mCheckLoadMore = false;
            post(mCheckLoadMoreRunnable);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (mLoadMoreListener == null || mRefreshing || mLoadingMore || mNoMore || mWrapAdapter == null
                || mWrapAdapter.mAdapter.getItemCount() == 0
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // the last row (the footer is the item after it)
        if (last >= mWrapAdapter.getItemCount() - 2) {
            mLoadingMore = true;
            updateHeaderAndFooter();
            mLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
            mPulling = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mRefreshListener != null && !mRefreshing) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    float y = e.getRawY();
                    float dy = y - mLastY;
                    mLastY = y;
                    if (!mPulling && dy > 0 && isAtTop()) {
                        mPulling = true;
                    }
                    if (mPulling) {
                        // the rest of this gesture moves the header only
                        mPullOffset = Math.max(0, mPullOffset + dy * DRAG_RATE);
                        updateHeaderAndFooter();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mPulling) {
                        mPulling = false;
                        if (mPullOffset >= mHeaderHeight && e.getActionMasked() == MotionEvent.ACTION_UP) {
                            forceToRefresh();
                        } else {
                            mPullOffset = 0;
                            updateHeaderAndFooter();
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    /** Whether the first row is at the top, so a pull down shows the header. */
    private boolean isAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        int position = getChildAdapterPosition(first);
        return position == 0 || (position == 1 && first.getTop() >= getPaddingTop());
    }

    private void updateHeaderAndFooter() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int type = getChildViewHolder(child).getItemViewType();
            if (type == TYPE_HEADER) {
                bindHeader((TextView) child);
            } else if (type == TYPE_FOOTER) {
                bindFooter((TextView) child);
            }
        }
    }

    private void bindHeader(TextView header) {
        if (mRefreshing) {
            header.setText("正在刷新...");
        } else if (mPullOffset >= mHeaderHeight) {
            header.setText("松开刷新");
        } else {
            header.setText("下拉刷新");
        }
        setHeight(header, (int) mPullOffset);
    }

    /**
     * This footer only ever shows a loading text, or collapses to zero height. The library's
     * footer also shows an end-of-list text after setNoMore(true), which this stub never does.
     */
    private void bindFooter(TextView footer) {
        footer.setText("正在加载...");
        setHeight(footer, mLoadingMore ? mFooterHeight : 0);
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    private TextView newStateView() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#757575"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    /** The given adapter's rows between the header (position 0) and the footer (last). */
    private class WrapAdapter extends RecyclerView.Adapter<ViewHolder> {

        final Adapter mAdapter;

        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + 1, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
        };

        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
            mAdapter.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return mAdapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                return new ViewHolder(newStateView()) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(final ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            if (type == TYPE_HEADER) {
                bindHeader((TextView) holder.itemView);
                return;
            }
            if (type == TYPE_FOOTER) {
                bindFooter((TextView) holder.itemView);
                return;
            }
            mAdapter.onBindViewHolder(holder, position - 1);
            if (mItemClickListener == null) {
                holder.itemView.setOnClickListener(null);
                holder.itemView.setClickable(false);
            } else {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int row = holder.getAdapterPosition() - 1;
                        if (mItemClickListener != null && row >= 0 && row < mAdapter.getItemCount()) {
                            mItemClickListener.onItemClick(v, row);
                        }
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            int type = holder.getItemViewType();
            if (type == TYPE_HEADER) {
                bindHeader((TextView) holder.itemView);
            } else if (type == TYPE_FOOTER) {
                bindFooter((TextView) holder.itemView);
            } else {
                mAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            int type = holder.getItemViewType();
            if (type != TYPE_HEADER && type != TYPE_FOOTER) {
                mAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            int type = holder.getItemViewType();
            if (type != TYPE_HEADER && type != TYPE_FOOTER) {
                mAdapter.onViewRecycled(holder);
            }
        }
    }
}
