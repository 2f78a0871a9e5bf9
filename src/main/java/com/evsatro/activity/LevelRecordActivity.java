/*
 * Lists past cycle records, loading them page by page. fetchData requests page 1 while a progress
 * dialog is shown. After that, the scroll listener asks for the next page when the list end is
 * reached, guarded by isLoading and isNoMore. Each non-empty page is appended to levelRecords,
 * shown through RecordAdapter inside LoadMoreWrapper, and advances mPage. An empty page ends
 * loading, or shows the no-record text if it is the first page.
 */
package com.evsatro.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.listener.EndlessRecyclerOnScrollListener;
import com.evsatro.model.LevelRecord;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.LoadMoreWrapper;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LevelRecordActivity extends BaseActivity {

    private ImageButton btnBack;
    private TextView tvTitle;
    private TextView tvNoRecord;
    private RecyclerView mRecyclerView;

    private LoadMoreWrapper adapter;
    private List<LevelRecord> levelRecords = new ArrayList<>();

    /**
     * The next page to request. It starts at 1 and advances only after a page that contains
     * records.
     */
    private int mPage = 1;

    /**
     * True while a load-more request is running, and cleared in both callbacks. This stops further
     * scrolling from sending a second request for the same page.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back empty. From then on, onLoadMore returns at once.
     */
    private boolean isNoMore = false;

    private int[] levelIcons = {R.drawable.level1, R.drawable.level2, R.drawable.level3,
            R.drawable.level4, R.drawable.level5};

    @Override
    protected void initView() {
        setContentView(R.layout.activity_level_record);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> finish());
        tvTitle = findViewById(R.id.tv_title);
        tvNoRecord = findViewById(R.id.tv_no_record);

        tvTitle.setText("往期记录");
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
    }

    @Override
    protected void initVariables() {
        RecordAdapter recordAdapter = new RecordAdapter();
        // RecordAdapter is wrapped so the wrapper can show the loading footer state. Changes are
        // reported through the wrapper, not the inner adapter.
        adapter = new LoadMoreWrapper(recordAdapter);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (isNoMore || isLoading) {
                    return;
                }
                adapter.setLoadState(LoadMoreWrapper.LOADING);
                getLevelRecord();
                // getLevelRecord only sends the request. Its callbacks clear this flag again when
                // the request finishes.
                isLoading = true;
            }
        });
    }

    @Override
    protected void fetchData() {
        // Restarts from the first page. The progress dialog is shown only for this first load;
        // load-more shows the footer instead.
        mPage = 1;
        showProgressDialog();
        getLevelRecord();
    }

    private void getLevelRecord() {

        OkHttpUtils
                .get()
                .url(UrlConstants.GET_CYCLE_STAT_DATA)
                .headers(CommonUtils.getHeader())
                .addParams("page", String.valueOf(mPage))
                .tag(LevelRecordActivity.class)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                        isLoading = false;
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        isLoading = false;
                        dismissProgressDialog();
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") != 200) {
                            CommonUtils.toast(object.getString("message"));
                        } else {
                            // The records sit under data.list, not directly under data.
                            List<LevelRecord> records = JSON.parseArray(object.getJSONObject("data").getString("list"),
                                    LevelRecord.class);
                            // An empty first page means there is no history at all. The
                            // placeholder text is shown, and the footer state is left as it was.
                            if (mPage == 1 && records.size() == 0) {
                                tvNoRecord.setVisibility(View.VISIBLE);
                                return;
                            }
                            // An empty later page marks the end. The footer switches to
                            // LOADING_END, and isNoMore blocks any further requests.
                            if (records.size() == 0) {
                                adapter.setLoadState(LoadMoreWrapper.LOADING_END);
                                isNoMore = true;
                                return;
                            }
                            levelRecords.addAll(records);
                            adapter.notifyDataSetChanged();
                            adapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                            // For example, after page 1 returns ten records, mPage becomes 2, so
                            // the next scroll to the end asks for page 2.
                            mPage++;
                            isNoMore = false;
                        }
                    }
                });
    }


    private class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {

        @NonNull
        @Override
        public RecordAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecordAdapter.ViewHolder(LayoutInflater.from(LevelRecordActivity.this)
                    .inflate(R.layout.item_level_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecordAdapter.ViewHolder holder, int position) {

            // The first row hides its separator line and every later row shows it. Both cases are
            // set explicitly because a recycled holder may carry either state.
            if (position == 0) {
                holder.viewLine.setVisibility(View.GONE);
            } else {
                holder.viewLine.setVisibility(View.VISIBLE);
            }

            LevelRecord record = levelRecords.get(position);

            // level_num counts from 1, so a level_num of 3 gives index 2, which is the level3
            // icon.
            holder.ivLevelNum.setImageResource(levelIcons[record.getLevel_num() - 1]);
            holder.tvTime.setText(record.getStart_time() + "-" + record.getEnd_time());
            holder.tvLevelName.setText(record.getLevel_name());
            holder.tvOrderCount.setText(record.getOrder_count());
            holder.tvOntimeScale.setText(record.getOntime_scale() + "%");
            holder.tvCommentScore.setText(record.getComment_score());
        }

        @Override
        public int getItemCount() {
            return levelRecords.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View viewLine;
            ImageView ivLevelNum;
            TextView tvTime;
            TextView tvLevelName;
            TextView tvOrderCount;
            TextView tvOntimeScale;
            TextView tvCommentScore;

            public ViewHolder(View itemView) {
                super(itemView);
                viewLine = itemView.findViewById(R.id.view_line);
                ivLevelNum = itemView.findViewById(R.id.iv_level_num);
                tvTime = itemView.findViewById(R.id.tv_time);
                tvLevelName = itemView.findViewById(R.id.tv_level_name);
                tvOrderCount = itemView.findViewById(R.id.tv_order_count);
                tvOntimeScale = itemView.findViewById(R.id.tv_ontime_scale);
                tvCommentScore = itemView.findViewById(R.id.tv_comment_score);

            }
        }
    }
}
