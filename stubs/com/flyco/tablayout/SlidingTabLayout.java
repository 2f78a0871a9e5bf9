// Stand-in for FlycoTabLayout's SlidingTabLayout: one tab per ViewPager page (title from the
// adapter), an indicator under the current tab, taps switch pages, a badge (MsgView) per tab.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.widget.MsgView;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int SELECTED = 0xFF2196F3;
    private static final int UNSELECTED = 0xFF666666;

    private final List<TextView> titles = new ArrayList<>();
    private final List<MsgView> badges = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int currentTab;
    private int scrollPosition;
    private float scrollOffset;
    private int tabPadding;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(SELECTED);
        tabPadding = dp(20);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Builds the tabs from the pager's adapter, which must be set first. */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        removeAllViews();
        titles.clear();
        badges.clear();
        PagerAdapter adapter = pager.getAdapter();
        // A null pager or adapter ends in a NullPointerException here, where FlycoTabLayout checks
        // both and throws IllegalStateException.
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        currentTab = pager.getCurrentItem();
        scrollPosition = currentTab;
        updateTitles();
    }

    private void addTab(int position, CharSequence title) {
        FrameLayout tab = new FrameLayout(getContext());
        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setPadding(tabPadding, 0, tabPadding, 0);
        tab.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        MsgView badge = new MsgView(getContext());
        badge.setVisibility(GONE);
        tab.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        tab.setOnClickListener(v -> pager.setCurrentItem(position));
        // Tabs split the width equally and cannot scroll here, whereas the library's
        // SlidingTabLayout is a HorizontalScrollView whose tabs fit their titles unless equal
        // spacing is set.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        titles.add(tv);
        badges.add(badge);
    }

    private void updateTitles() {
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = titles.get(i);
            tv.setTextColor(i == currentTab ? SELECTED : UNSELECTED);
            tv.setTypeface(null, i == currentTab ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    /** Left and right padding of each tab's title, in dp. */
    public void setTabPadding(float padding) {
        tabPadding = dp(padding);
        for (TextView tv : titles) {
            tv.setPadding(tabPadding, 0, tabPadding, 0);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** Shows the badge of a tab with a count; above 99 it reads "99+". */
    public void showMsg(int position, int num) {
        MsgView badge = badges.get(position);
        // Every count is shown as text here, zero and negatives included; the library shows a
        // plain dot with no text for a count of 0 or less.
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
        badge.setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        badges.get(position).setVisibility(GONE);
    }

    /** Places a tab's badge leftPadding dp from the tab's left edge and bottomPadding dp from its top. */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        MsgView badge = badges.get(position);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) badge.getLayoutParams();
        // The margins here count from the tab's top-left corner, whereas the library measures
        // leftPadding from the right end of the title text and bottomPadding upward from the top
        // of that text.
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.leftMargin = dp(leftPadding);
        lp.topMargin = dp(bottomPadding);
        badge.setLayoutParams(lp);
    }

    public MsgView getMsgView(int position) {
        return badges.get(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titles.isEmpty()) {
            return;
        }
        // a bar under the title of the current tab, following the pager while it scrolls
        View tab = getChildAt(scrollPosition);
        float left = tab.getLeft() + tab.getWidth() / 4f;
        float right = tab.getRight() - tab.getWidth() / 4f;
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View next = getChildAt(scrollPosition + 1);
            float shift = (next.getLeft() - tab.getLeft()) * scrollOffset;
            left += shift;
            right += shift;
        }
        canvas.drawRect(left, getHeight() - dp(2), right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        scrollPosition = position;
        scrollOffset = 0;
        updateTitles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            currentTab = pager.getCurrentItem();
            scrollPosition = currentTab;
            scrollOffset = 0;
            updateTitles();
        }
    }
}
