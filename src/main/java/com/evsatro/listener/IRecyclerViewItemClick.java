/*
 * Callback that hands the position of a clicked list item to its receiver.
 */
package com.evsatro.listener;

/**
 * 列表项点击
 */
public interface IRecyclerViewItemClick {
    void onItemClick(int position);
}
