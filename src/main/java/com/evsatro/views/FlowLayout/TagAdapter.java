/*
 * Supplies tag data and views to TagFlowLayout and keeps the set of positions to pre-select.
 * setSelectedList replaces that set and calls notifyDataChanged, which asks the attached layout to
 * rebuild every tag; the layout reads the set back through getPreCheckedList. onSelected and
 * unSelected are empty hooks that a subclass overrides to restyle a tag when its state changes.
 */
package com.evsatro.views.FlowLayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TagFlowLayout 的数据源：getView 给出每个标签的 View；
 * setSelectedList 设定预选的位置，onSelected / unSelected 在选中状态变化时回调
 */
public abstract class TagAdapter<T> {

    private List<T> datas;
    private final Set<Integer> checkedPositions = new HashSet<>();
    private OnDataChangedListener onDataChangedListener;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    Set<Integer> getPreCheckedList() {
        // Returns the live set, not a copy, so the layout sees later changes at its next rebuild.
        return checkedPositions;
    }

    /**
     * 预选这些位置并重新生成标签（不传参数时清空选择）
     */
    public void setSelectedList(int... positions) {
        // Duplicate positions collapse in the set; positions at or past getCount are kept but
        // never match a tag.
        Set<Integer> set = new HashSet<>();
        for (int position : positions) {
            set.add(position);
        }
        setSelectedList(set);
    }

    public void setSelectedList(Set<Integer> positions) {
        checkedPositions.clear();
        if (positions != null) {
            checkedPositions.addAll(positions);
        }
        notifyDataChanged();
    }

    public int getCount() {
        // A null list counts as empty, so the layout builds no tags.
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * 数据变化后重新生成全部标签，选择恢复为预选的位置
     */
    public void notifyDataChanged() {
        // Does nothing until TagFlowLayout.setAdapter has attached a listener.
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }
}
