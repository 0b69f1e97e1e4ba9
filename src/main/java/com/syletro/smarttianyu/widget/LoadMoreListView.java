/*
 * A ListView that registers itself as its own scroll listener. Every scroll event is first
 * forwarded to an optional second listener. When scrolling stops with the last row visible, the
 * list adds a footer, jumps to it and calls the load-more listener. The loading flag then blocks
 * further calls until onLoadComplete clears it and removes the footer, so each load must be
 * finished with onLoadComplete before another can start. setCanBeLoaded(false) stops new loads,
 * for example when no more data exists, until it is set back to true.
 */
package com.syletro.smarttianyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that calls onLoadMore once when it comes to rest on its last row, showing a
 * "加载中..." footer until onLoadComplete.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Null means stopping at the bottom triggers nothing.
     */
    private OnLoadMoreListener loadMoreListener;
    /**
     * Needed because the list occupies the platform scroll-listener slot itself; calling
     * setOnScrollListener from outside would replace this list's own listener.
     */
    private AbsListView.OnScrollListener selfOnScrollListener;
    private TextView footer;
    /**
     * True by default, so loading works until a caller turns it off.
     */
    private boolean canBeLoaded = true;
    /**
     * Set before onLoadMore runs and cleared only in onLoadComplete, so repeated idle events at
     * the bottom start at most one load.
     */
    private boolean loading;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setText("加载中...");
        footer.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels, e.g. density 2.0 gives 24 px above and below the text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        super.setOnScrollListener(this);
    }

    /** Registers the load-more listener (the name is the one the callers use). */
    public void setOnRefreshListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** A second scroll listener that receives every scroll event of this list. */
    public void setSelfOnScrollListener(AbsListView.OnScrollListener listener) {
        this.selfOnScrollListener = listener;
    }

    public void setCanBeLoaded(boolean canBeLoaded) {
        this.canBeLoaded = canBeLoaded;
    }

    public void onLoadComplete() {
        loading = false;
        // Also removes the footer again if onLoadComplete is called twice; a footer that is no
        // longer attached is simply not found.
        removeFooterView(footer);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (selfOnScrollListener != null) {
            selfOnScrollListener.onScrollStateChanged(view, scrollState);
        }
        // getCount() > 0 keeps an empty list from loading, since getCount() - 1 would be -1.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1
                && canBeLoaded && !loading && loadMoreListener != null) {
            loading = true;
            // Added as not selectable, so tapping the footer does not fire item clicks.
            addFooterView(footer, null, false);
            // After addFooterView, getCount() includes the footer, so this selects the footer row
            // itself and scrolls it into view.
            setSelection(getCount() - 1);
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (selfOnScrollListener != null) {
            selfOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
