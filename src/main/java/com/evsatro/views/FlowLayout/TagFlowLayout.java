/*
 * Builds one clickable wrapper per adapter item and tracks which positions are selected.
 * setAdapter attaches this layout as the adapter's listener and builds the tags. Each
 * notifyDataChanged from the adapter rebuilds all tags, clears the current selection and
 * re-applies the adapter's pre-selected positions. A click first updates the selection through
 * doSelect and then informs the click listener, whose return value is ignored.
 */
package com.evsatro.views.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 可选择的标签流式布局：点击标签切换选中状态。
 * maxSelectCount 为 1 时是单选（点另一个标签会换选），大于 1 时最多选这么多个，-1 不限
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter tagAdapter;
    private int maxSelectCount = -1;
    /**
     * Insertion-ordered, so the single-choice path reads the one selected position as the first
     * element.
     */
    private final Set<Integer> selectedPositions = new LinkedHashSet<>();
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public void setAdapter(TagAdapter adapter) {
        tagAdapter = adapter;
        // Attached before the first build so that the adapter's later notifyDataChanged calls
        // reach this layout.
        tagAdapter.setOnDataChangedListener(this);
        onChanged();
    }

    /**
     * 按适配器重新生成标签，并选中预选的位置
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onChanged() {
        removeAllViews();
        // Selection from the previous build is dropped; only the adapter's pre-selected positions
        // survive a rebuild.
        selectedPositions.clear();
        Set<Integer> preChecked = tagAdapter.getPreCheckedList();
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            View view = tagAdapter.getView(this, i, tagAdapter.getItem(i));
            TagView tagView = new TagView(getContext());
            // The inner view takes its drawable state from the wrapper, so checking the wrapper
            // can restyle the view through state lists.
            view.setDuplicateParentStateEnabled(true);
            // 标签的 margin 移到外层容器上，由 FlowLayout 计算间距
            MarginLayoutParams lp;
            if (view.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams vlp = (MarginLayoutParams) view.getLayoutParams();
                lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(vlp.leftMargin, vlp.topMargin, vlp.rightMargin, vlp.bottomMargin);
                // The inner view keeps its width and height but loses its margins, so they are not
                // counted twice.
                view.setLayoutParams(new MarginLayoutParams(vlp.width, vlp.height));
            } else {
                lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            tagView.addView(view);
            addView(tagView, lp);
            // Pre-selection calls setChecked directly, so maxSelectCount does not apply to it.
            if (preChecked.contains(i)) {
                setChecked(i, tagView, true);
            }
            final int position = i;
            tagView.setOnClickListener(v -> {
                doSelect(tagView, position);
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tagView, position, this);
                }
            });
        }
    }

    private void doSelect(TagView tagView, int position) {
        // Clicking a selected tag always unselects it, whatever the limit.
        if (tagView.isChecked()) {
            setChecked(position, tagView, false);
            return;
        }
        if (maxSelectCount == 1 && selectedPositions.size() == 1) {
            // 单选：换选
            int old = selectedPositions.iterator().next();
            // Child index equals adapter position because onChanged adds exactly one wrapper per
            // item, in order.
            setChecked(old, (TagView) getChildAt(old), false);
        } else if (maxSelectCount > 0 && selectedPositions.size() >= maxSelectCount) {
            // Limit reached, for example 3 of a maximum of 3: the click changes nothing, but the
            // click listener is still called.
            return;
        }
        setChecked(position, tagView, true);
    }

    private void setChecked(int position, TagView tagView, boolean checked) {
        // Updates the wrapper's checked state, the selection set and the adapter hook together, so
        // the three stay in step.
        tagView.setChecked(checked);
        if (checked) {
            selectedPositions.add(position);
            tagAdapter.onSelected(position, tagView.getTagView());
        } else {
            selectedPositions.remove(position);
            tagAdapter.unSelected(position, tagView.getTagView());
        }
    }
}
