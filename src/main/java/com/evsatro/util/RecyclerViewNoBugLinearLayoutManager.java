/*
 * A vertical LinearLayoutManager whose layout pass catches IndexOutOfBoundsException and only
 * prints it, so that pass ends early instead of crashing; any other exception still propagates.
 */
package com.evsatro.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据在布局过程中被替换时，RecyclerView 可能抛出 IndexOutOfBoundsException（Inconsistency detected），
 * 这里吞掉该异常，避免列表刷新时崩溃
 */
public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

    public RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
