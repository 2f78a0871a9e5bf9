/*
 * Wraps a single tag child (index 0) in a FrameLayout and adds Checkable support. setChecked or
 * toggle changes the flag and refreshes the drawable state, and onCreateDrawableState then merges
 * state_checked into it. As a result, checked selectors on this view, or on children sharing its
 * state, switch appearance.
 */
package com.evsatro.views.FlowLayout;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * TagFlowLayout 中包住每个标签的容器，带选中状态（state_checked），
 * 标签 View 通过 duplicateParentState 显示选中的样式
 */
public class TagView extends FrameLayout implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public TagView(Context context) {
        super(context);
    }

    public View getTagView() {
        return getChildAt(0);
    }

    @Override
    public void setChecked(boolean checked) {
        // The refresh is skipped when the value does not change, so repeated calls with the same
        // flag do no drawable work.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room to append state_checked.
        int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(states, CHECKED_STATE);
        }
        return states;
    }
}
