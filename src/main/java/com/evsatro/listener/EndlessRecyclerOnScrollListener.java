/*
 * Triggers onLoadMore when the list stops scrolling after its last movement was toward the end and
 * the final item is visible. onScrolled keeps only the direction of the latest delta, and
 * onScrollStateChanged reads it when the state becomes idle. Only a LinearLayoutManager or a
 * subclass of it is checked; any other layout manager never triggers loading.
 */
package com.evsatro.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 上拉加载更多：朝列表末尾滚动（dy > 0）后停下、且最后一项已经可见时调用 onLoadMore
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * 上一次滚动是否朝列表末尾（dy > 0，手指向上滑）
     */
    private boolean scrollingToEnd = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollingToEnd) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                int lastItemPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                // Example: with 20 items and position 19 visible when the list stops, 19 == 20 -
                // 1, so onLoadMore runs once for that stop.
                if (lastItemPosition == manager.getItemCount() - 1) {
                    onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Each callback overwrites the flag, so a final delta of dy == 0 or an upward delta before
        // idle cancels loading.
        scrollingToEnd = dy > 0;
    }

    /**
     * 加载更多
     */
    public abstract void onLoadMore();
}
