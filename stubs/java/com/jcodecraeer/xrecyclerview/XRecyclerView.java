// Stand-in for the unpublished com.jcodecraeer:xrecyclerview library: a RecyclerView with
// pull-to-refresh (a downward drag at the top), load-more at the end and a text footer row
// (empty unless loading more or out of data).
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener { void onRefresh(); void onLoadMore(); }

    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private LoadingListener mListener;
    private boolean mRefreshing, mLoadingMore, mNoMore;
    private String mLoadingText = "Loading...", mNoMoreText = "No more";
    private WrapAdapter mWrap;
    private TextView mFooter;
    private float mLastY;
    private final int mSlop;

    public XRecyclerView(Context context) { this(context, null); }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLoadingListener(LoadingListener listener) { mListener = listener; }

    /**
     * Does nothing in this stub; XRecyclerView applies this style to the progress indicator of its
     * refresh header.
     */
    public void setRefreshProgressStyle(int style) {}

    /**
     * Ignored here; XRecyclerView passes this style to the progress indicator of its load-more
     * footer.
     */
    public void setLoadingMoreProgressStyle(int style) {}

    public void setFootViewText(String loading, String noMore) {
        mLoadingText = loading;
        mNoMoreText = noMore;
        updateFooter();
    }

    public void refreshComplete() {
        mRefreshing = false;
        setNoMore(false);
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        mLoadingMore = false;
        mNoMore = noMore;
        updateFooter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrap != null) mWrap.mInner.unregisterAdapterDataObserver(mWrap.mObserver);
        // Wraps with only a footer row; XRecyclerView's own wrapping adapter also puts a refresh
        // header at position 0.
        mWrap = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrap);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - mLastY;
            // Starts a refresh as soon as a downward drag at the top passes the touch slop.
            // XRecyclerView instead pulls out a refresh header and calls onRefresh only on
            // release, once the header has been pulled far enough.
            if (dy > mSlop && !canScrollVertically(-1) && !mRefreshing && !mLoadingMore && mListener != null) {
                mRefreshing = true;
                mListener.onRefresh();
            } else if (dy < -mSlop && !canScrollVertically(1)) {
                checkLoadMore();
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) checkLoadMore();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) checkLoadMore();
    }

    private void checkLoadMore() {
        if (mListener == null || mWrap == null || mRefreshing || mLoadingMore || mNoMore || getChildCount() == 0) return;
        int count = mWrap.mInner.getItemCount();
        if (count == 0 || getChildAdapterPosition(getChildAt(getChildCount() - 1)) < count - 1) return;
        mLoadingMore = true;
        updateFooter();
        mListener.onLoadMore();
    }

    private void updateFooter() {
        if (mFooter == null) return;
        mFooter.setText(mLoadingMore ? mLoadingText : mNoMore ? mNoMoreText : "");
    }

    /** The caller's adapter plus one footer row; forwards the caller's change notifications. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter mInner;
        final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override public void onChanged() { notifyDataSetChanged(); }
            @Override public void onItemRangeChanged(int start, int count) { notifyItemRangeChanged(start, count); }
            @Override public void onItemRangeChanged(int start, int count, Object payload) { notifyItemRangeChanged(start, count, payload); }
            @Override public void onItemRangeInserted(int start, int count) { notifyItemRangeInserted(start, count); }
            @Override public void onItemRangeRemoved(int start, int count) { notifyItemRangeRemoved(start, count); }
            @Override public void onItemRangeMoved(int from, int to, int count) {
                if (count == 1) notifyItemMoved(from, to); else notifyDataSetChanged();
            }
        };

        WrapAdapter(Adapter inner) {
            mInner = inner;
            inner.registerAdapterDataObserver(mObserver);
        }

        @Override public int getItemCount() { return mInner.getItemCount() + 1; }

        @Override public int getItemViewType(int position) {
            return position == mInner.getItemCount() ? TYPE_FOOTER : mInner.getItemViewType(position);
        }

        @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            if (type != TYPE_FOOTER) return mInner.onCreateViewHolder(parent, type);
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(footer) {};
        }

        @Override public void onBindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder(holder, position, java.util.Collections.emptyList());
        }

        @Override public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (getItemViewType(position) != TYPE_FOOTER) {
                mInner.onBindViewHolder(holder, position, payloads);
            } else {
                mFooter = (TextView) holder.itemView;
                updateFooter();
            }
        }
    }
}
