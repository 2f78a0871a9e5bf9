/*
 * Shows a paged list of insurance report records fetched from the server, and lets the user
 * download each record's scene photos to a folder on external storage. fetchData resets the page
 * to 1 and requests the first page. The scroll listener set up in initVariables requests later
 * pages, guarded by the shared isLoading and isNoMore flags. getRecords appends each non-empty
 * page to the records list, which the inner adapter reads through a LoadMoreWrapper that shows the
 * footer load state. savePics starts one download per photo and counts finished ones, so only the
 * last callback to finish closes the progress dialog.
 */
package com.evsatro.activity;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.listener.EndlessRecyclerOnScrollListener;
import com.evsatro.model.InsuranceReportRecord;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.LoadMoreWrapper;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class InsuranceReportRecordActivity extends BaseActivity {

    private ImageButton btnBack;
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private LinearLayout llNoRecord;
    private LoadMoreWrapper adapter;
    /**
     * Page number sent with the next request. It starts at 1 and goes up only after a non-empty
     * page arrives, so a failed or empty request asks for the same page again.
     */
    private int mPage = 1;
    /**
     * Cleared in both callbacks of getRecords, so a failed request does not block later load-more
     * attempts.
     */
    private boolean isLoading = false; //正在刷新或加载时，不允许再次刷新和加载
    /**
     * Set once an empty page arrives after page 1. Nothing in this class resets it, so load-more
     * stops for the activity's lifetime.
     */
    private boolean isNoMore = false; //没有更多
    /**
     * Backing list for the inner adapter. Pages are appended in the order they arrive and the list
     * is never cleared here.
     */
    private List<InsuranceReportRecord> records = new ArrayList<>();
    /**
     * Target folder for saved photos: the external storage root plus the app name. It ends in a
     * slash so file names can be appended directly, and the same path is handed to the media
     * scanner.
     */
    final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/"
            + RunFastApplication.getAppInstance().getString(R.string.app_name) + "/";


    @Override
    protected void initView() {
        setContentView(R.layout.activity_insurance_report_record);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        tvTitle = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        llNoRecord = findViewById(R.id.ll_no_record);
        tvTitle.setText("报案记录");
    }

    @Override
    protected void initVariables() {
        // The plain adapter is wrapped so the wrapper can add a load-state footer. The
        // RecyclerView holds the wrapper, so change notifications go to it.
        Adapter recordAdapter = new Adapter();
        adapter = new LoadMoreWrapper(recordAdapter);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Returns early when the last page was empty or a request is in flight, so
                // scrolling does not fire duplicate requests for the same page.
                if (isNoMore || isLoading) {
                    return;
                }
                adapter.setLoadState(LoadMoreWrapper.LOADING); // 正在加载
                getRecords();
                isLoading = true;
            }
        });
    }

    @Override
    protected void fetchData() {
        // Going back to page 1 means an empty result shows the no-record view rather than the
        // end-of-list footer.
        mPage = 1;
        showProgressDialog();
        getRecords();
    }

    /**
     * 获取保险报案记录
     */
    private void getRecords() {
        // Requests one page of records using the shared headers. The callback updates views, the
        // records list and the paging flags.
        OkHttpUtils.get().url(UrlConstants.GET_DECLARE_LIST)
                .headers(CommonUtils.getHeader())
                .tag(InsuranceRecordActivity.class)
                .addParams("page", String.valueOf(mPage))
                .build().execute(new JSONCallBack() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // The error path and the response path both close the dialog and clear isLoading,
                // so the next scroll can retry.
                dismissProgressDialog();
                isLoading = false;
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                dismissProgressDialog();
                isLoading = false;
                if (response == null) {
                    CommonUtils.toast("网络异常");
                } else if (response.getIntValue("code") != 200) {
                    CommonUtils.toast(response.getString("message"));
                } else {
                    String resultStr = response.getString("data");
                    // The data field is parsed as a JSON array of records.
                    List<InsuranceReportRecord> resultList = JSON.parseArray(resultStr, InsuranceReportRecord.class);
                    // An empty first page means there are no records at all, so the list is hidden
                    // and the placeholder is shown.
                    if (mPage == 1 && resultList.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        llNoRecord.setVisibility(View.VISIBLE);
                        return;
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    llNoRecord.setVisibility(View.GONE);
                    // An empty later page marks the end. For example, pages 1 and 2 held records,
                    // so mPage is 3; page 3 returns an empty array, the footer shows the end
                    // state, and isNoMore stops further loads.
                    if (resultList.size() == 0) {
                        adapter.setLoadState(LoadMoreWrapper.LOADING_END); // 加载到底
                        isNoMore = true;//没有更多了！
                    } else {
                        records.addAll(resultList);
                        adapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE); // 加载完成
                        adapter.notifyDataSetChanged();
                        // Advances only after data arrives, so the next load asks for the
                        // following page.
                        mPage++;
                    }
                }
            }
        });
    }

    /**
     * Binds entries of the outer records list and reports records.size() as its count. The footer
     * row comes from the wrapper, not from this adapter.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_insurance_report_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            InsuranceReportRecord record = records.get(position);
            holder.tvApplyTime.setText(record.getApply_time());
            holder.tvCreateTime.setText(record.getCreate_time());
            holder.tvDetailAddress.setText(record.getDetail_address());
            //保存图片
            holder.tvSavePics.setOnClickListener(v -> {
                savePics(record);
            });

            // Hides the divider under the last record. For example, with 5 records only position 4
            // loses its line.
            if (position == getItemCount() - 1) {
                holder.viewLine.setVisibility(View.GONE);
            } else {
                holder.viewLine.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvApplyTime;
            private TextView tvCreateTime;
            private TextView tvDetailAddress;
            private TextView tvSavePics;
            private View viewLine;

            public ViewHolder(View itemView) {
                super(itemView);
                tvApplyTime = itemView.findViewById(R.id.tv_apply_time);
                tvCreateTime = itemView.findViewById(R.id.tv_create_time);
                tvDetailAddress = itemView.findViewById(R.id.tv_detail_address);
                tvSavePics = itemView.findViewById(R.id.tv_save_pics);
                viewLine = itemView.findViewById(R.id.view_line);
            }
        }

    }

    /**
     * Downloads every scene photo of a record into ALBUM_PATH, naming each file applyTime plus a
     * 1-based index plus .jpeg; the second photo, for example, becomes applyTime + "2.jpeg".
     * Success and failure counts live in one-element arrays so the callbacks can update them.
     */
    private void savePics(InsuranceReportRecord record) {
        String applyTime = record.getApply_time();
        showProgressDialog();
        int totalCount = record.getScene_photos().size();//图片总数
        int[] failCount = new int[]{0};
        int[] successCount = new int[]{0};
        showProgressDialog();
        // With no photo no download calls back, so nothing else would close the dialog.
        if (totalCount == 0) {
            dismissProgressDialog();
            return;
        }
        for (int i = 0; i < totalCount; i++) {

            OkHttpUtils.get().url(record.getScene_photos().get(i)).build().execute(
                    new FileCallBack(ALBUM_PATH, applyTime + (i + 1) + ".jpeg") {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            failCount[0]++;//失败数+1
                            // Only the final callback gets past this check, whether it reports
                            // success or failure. With 3 photos, 2 saved and 1 failed, the
                            // callback that brings the sum to 3 does the finishing work.
                            if (failCount[0] + successCount[0] == totalCount) {//完成数=图片总数
                                if (successCount[0] == 0) {//成功数为0，表示图片全部保存失败
                                    CommonUtils.toast("图片保存失败");
                                    dismissProgressDialog();
                                } else {
                                    //图片插入媒体库，会多线程更新
                                    Activity activity = InsuranceReportRecordActivity.this;
                                    // Scans the album folder so new files show up in media apps.
                                    // The scan-complete callback is posted back with runOnUiThread
                                    // before the toast and the dismiss.
                                    MediaScannerConnection.scanFile(activity, new String[]{ALBUM_PATH},
                                            new String[]{"image/jpeg"}, (path, uri) -> {
                                                activity.runOnUiThread(() -> {
                                                    CommonUtils.toast("已存入文件管理-" + RunFastApplication
                                                            .getAppInstance().getString(R.string.app_name) + "图片文件夹！");
                                                    dismissProgressDialog();
                                                });
                                            });
                                }
                            }
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            successCount[0]++;
                            // Same completion check as onError. When the last download succeeds,
                            // the scan runs even if earlier downloads failed.
                            if (failCount[0] + successCount[0] == totalCount) {
                                //图片插入媒体库，会多线程更新
                                Activity activity = InsuranceReportRecordActivity.this;
                                MediaScannerConnection.scanFile(activity, new String[]{ALBUM_PATH},
                                        new String[]{"image/jpeg"}, (path, uri) -> {
                                            activity.runOnUiThread(() -> {
                                                CommonUtils.toast("已存入文件管理-" + RunFastApplication
                                                        .getAppInstance().getString(R.string.app_name) + "图片文件夹！");
                                                dismissProgressDialog();
                                            });
                                        });
                            }
                        }
                    });
        }
    }

}
