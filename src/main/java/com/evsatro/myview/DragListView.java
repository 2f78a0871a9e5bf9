/*
 * Extends ListView with a pull-down header and a load-more footer driven by a small state machine:
 * touch moves push state from DONE to PULL or RELEASE as the header is dragged, and lifting the
 * finger in RELEASE switches to REFRESHING and calls onRefresh. The header is hidden by a negative
 * top padding equal to its measured height and shown by raising that padding. When scrolling stops
 * on the last row, onLoadMore is called once, guarded by loadingMore and noMore. The owner must
 * call onRefreshComplete and onLoadMoreComplete after loading, or the list stays in its refreshing
 * or loading state.
 */
package com.evsatro.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、滑到底部加载更多的 ListView。
 * 下拉超过头部高度后松手触发 onRefresh，数据回来后调用 onRefreshComplete；
 * 滑到最后一条触发 onLoadMore，之后调用 onLoadMoreComplete(是否没有更多)
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * 手指移动距离与头部拉出距离之比
     */
    private static final int RATIO = 2;

    private final TextView headerView;
    private final TextView footerView;
    private final int headerHeight;
    /**
     * One of the four STATE_ values; REFRESHING blocks new pull gestures and load-more until
     * onRefreshComplete resets it.
     */
    private int state = STATE_DONE;
    /**
     * Y where the current pull started; -1 means no pull is being tracked because the list was not
     * at its top.
     */
    private float startY = -1;
    private boolean loadingMore;
    private boolean noMore;
    private OnRefreshLoadingMoreListener listener;

    public interface OnRefreshLoadingMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        headerView = createTipView(context, padding);
        headerView.setText("下拉刷新");
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Unspecified specs let the header be measured before any layout, so headerHeight is known
        // at once and stays fixed as the pull threshold.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // A top padding of -headerHeight pushes the header fully above the list, so it is hidden
        // but still occupies position 0.
        setHeaderPadding(-headerHeight);
        // Added as non-selectable; it counts in getCount and in visible positions, which the pull
        // and load-more checks rely on.
        addHeaderView(headerView, null, false);

        footerView = createTipView(context, padding);
        footerView.setText("加载更多");
        // 外面包一层，底部隐藏时不占高度
        FrameLayout footer = new FrameLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.addView(footerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The footer is the last adapter position, so onScrollStateChanged's last-position test
        // really means the footer row is on screen.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private TextView createTipView(Context context, int padding) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#FF999999"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setPadding(0, padding, 0, padding);
        return tv;
    }

    /**
     * Final top padding is the offset plus the 15dp base: -headerHeight hides the header, 0 shows
     * it at its natural height, and positive values stretch it further.
     */
    private void setHeaderPadding(int top) {
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        headerView.setPadding(0, top + padding, 0, padding);
    }

    public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新结束，收起头部
     */
    public void onRefreshComplete() {
        state = STATE_DONE;
        headerView.setText("下拉刷新");
        setHeaderPadding(-headerHeight);
    }

    /**
     * 加载更多结束；noMore 为 true 时不再加载，隐藏底部
     */
    public void onLoadMoreComplete(boolean noMore) {
        loadingMore = false;
        // While noMore stays true, onScrollStateChanged never calls onLoadMore; only a later call
        // with false enables it again.
        this.noMore = noMore;
        footerView.setText("加载更多");
        footerView.setVisibility(noMore ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only if the gesture starts while the header position is the
                // first visible one; otherwise tracking waits.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_REFRESHING) {
                    break;
                }
                // If the list reaches its top during the same gesture, the pull distance is
                // counted from this point instead of from the down event.
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0) {
                    // Finger travel is halved: with a 90px header, moving 200px gives distance
                    // 100, which is at least 90, so state becomes RELEASE and the top padding
                    // becomes 10px plus the 15dp base.
                    int distance = (int) ((ev.getY() - startY) / RATIO);
                    if (distance > 0) {
                        state = distance >= headerHeight ? STATE_RELEASE : STATE_PULL;
                        headerView.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
                        setHeaderPadding(distance - headerHeight);
                        // Keeps the header pinned at the top; returning true then consumes the
                        // move so the list does not scroll as well.
                        setSelection(0);
                        return true;
                    } else if (state != STATE_DONE) {
                        state = STATE_DONE;
                        setHeaderPadding(-headerHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // Only a release past the header height starts a refresh; the header then stays
                // shown at its natural height until onRefreshComplete.
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    headerView.setText("正在刷新...");
                    setHeaderPadding(0);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (state == STATE_PULL) {
                    state = STATE_DONE;
                    setHeaderPadding(-headerHeight);
                }
                break;
        }
        // ListView still gets every event, so normal scrolling and item clicks keep working when
        // no pull is active.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs only when scrolling stops; the guards allow one load at a time and none during a
        // refresh or after noMore.
        if (scrollState == SCROLL_STATE_IDLE && !noMore && !loadingMore && state != STATE_REFRESHING
                && getLastVisiblePosition() == getCount() - 1 && listener != null) {
            loadingMore = true;
            footerView.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    /**
     * Required by OnScrollListener; nothing is done per frame because loading is checked only when
     * scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
