/*
 * Wraps another RecyclerView adapter and adds one footer row after its items, passing every other
 * position, view type, holder creation and bind on to the inner adapter. Positions pass through
 * unchanged because the footer is always last. The footer shows a spinner and text while loading,
 * an end marker when there is no more data, and nothing otherwise. Callers change it through
 * setLoadState, which refreshes the whole list.
 */
package com.evsatro.util;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.runfastpeisong.R;

import java.util.List;

/**
 * 给列表适配器加一个加载更多的底部栏：加载中 / 加载完成（不显示）/ 没有更多
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 正在加载
     */
    public static final int LOADING = 1;
    /**
     * 加载完成
     */
    public static final int LOADING_COMPLETE = 2;
    /**
     * 没有更多
     */
    public static final int LOADING_END = 3;

    /**
     * Integer.MIN_VALUE is reserved for the footer, so the inner adapter must not use it as a view
     * type.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter adapter;
    /**
     * Starts as complete, so the footer stays blank until loading is reported.
     */
    private int loadState = LOADING_COMPLETE;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, even when the inner adapter is empty and the
        // footer is the only row.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer, parent, false);
            return new FootViewHolder(view);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            // 加载完成时底部栏是空的，但仍占位置：列表滑到底时它可见，才能触发加载更多
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            boolean loading = loadState == LOADING;
            footViewHolder.pbLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            footViewHolder.tvLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            footViewHolder.llEnd.setVisibility(loadState == LOADING_END ? View.VISIBLE : View.GONE);
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payload binds go to the inner adapter for its own rows; the footer, or an empty payload
        // list, falls back to the full bind.
        if (holder instanceof FootViewHolder || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            adapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an inner count of 0 still gives 1.
        return adapter.getItemCount() + 1;
    }

    /**
     * 设置底部栏状态：LOADING、LOADING_COMPLETE 或 LOADING_END
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Rebinds every row, the inner adapter's too, in order to refresh the footer; any value
        // other than LOADING or LOADING_END leaves the footer empty.
        notifyDataSetChanged();
    }

    /**
     * Holds the three footer parts, looked up once from layout_refresh_footer.
     */
    private static class FootViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar pbLoading;
        final TextView tvLoading;
        final LinearLayout llEnd;

        FootViewHolder(View itemView) {
            super(itemView);
            pbLoading = itemView.findViewById(R.id.pb_loading);
            tvLoading = itemView.findViewById(R.id.tv_loading);
            llEnd = itemView.findViewById(R.id.ll_end);
        }
    }
}
