// Stand-in for the XRecyclerView library (com.jcodecraeer.xrecyclerview): a support RecyclerView
// with pull-refresh and load-more switches, a LoadingListener and an empty view. No header or
// footer views are drawn.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class XRecyclerView extends RecyclerView {

    /** How far a touch must be dragged down at the top of the list to ask for a refresh. */
    private static final int PULL_DISTANCE_DP = 60;

    private boolean mPullRefreshEnabled = true;
    private boolean mLoadingMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private LoadingListener mLoadingListener;
    private View mEmptyView;
    private float mDownY = -1;

    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    /** Switching load-more on or off also ends a pending load. */
    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        mLoadingMore = false;
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
    }

    public void refreshComplete() {
        mRefreshing = false;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /** The empty view is shown (and this list hidden) while the adapter has no items. */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * A drag down that ends (ACTION_UP) with the list at its top asks for a refresh. It is checked
     * before the list handles the event, so the scroll that ends with it does not also load more.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getY() - mDownY;
                if (mDownY >= 0 && mPullRefreshEnabled && !mRefreshing && mLoadingListener != null
                        && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
                        && !canScrollVertically(-1)) {
                    mRefreshing = true;
                    mLoadingListener.onRefresh();
                }
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    /** Calls onLoadMore once when the last item is on screen, until loadMoreComplete. */
    private void checkLoadMore() {
        Adapter adapter = getAdapter();
        if (mLoadingListener == null || !mLoadingMoreEnabled || mLoadingMore || mRefreshing
                || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int last = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildLayoutPosition(getChildAt(i)));
        }
        if (last >= adapter.getItemCount() - 1) {
            mLoadingMore = true;
            mLoadingListener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
