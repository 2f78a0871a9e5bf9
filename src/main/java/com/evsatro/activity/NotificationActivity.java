/*
 * Loads the notice list with one GET request and shows it in a RecyclerView with an empty-list
 * notice. A tap on a row passes its position to showNotification, which opens a NotificationDialog
 * holding that Notification as a Serializable argument.
 */
package com.evsatro.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.adapters.NotificationAdapter;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.Notification;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.evsatro.views.NotificationDialog;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知：团队通知和系统通知列表，点一条在 NotificationDialog 中查看
 */
public class NotificationActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView tvNoRecord;
    private NotificationAdapter adapter;
    private List<Notification> notifications = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_notification);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("消息通知");
        tvNoRecord = findViewById(R.id.tv_no_record);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
    }

    @Override
    protected void initVariables() {
        adapter = new NotificationAdapter(notifications);
        // Click positions index straight into notifications, the list the adapter was built with.
        adapter.setIRecyclerViewItemClick(this::showNotification);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        // This is the only request, so its code is 0 and onHttpRequest does not check what.
        doHttp(0, HttpMethod.GET, UrlConstants.GET_NOTICE_LIST, null, NotificationActivity.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        if (!succeeded(response)) {
            return;
        }
        notifications.clear();
        // data is parsed as a JSON array of Notification objects, replacing the previous contents.
        notifications.addAll(JSON.parseArray(response.getString("data"), Notification.class));
        adapter.notifyDataSetChanged();
        tvNoRecord.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showNotification(int position) {
        Bundle args = new Bundle();
        // The Notification travels in the Bundle as a Serializable, and the dialog is created
        // through newInstance with these arguments.
        args.putSerializable("notification", notifications.get(position));
        NotificationDialog dialog = NotificationDialog.newInstance(args);
        // The dialog's own listener callback just dismisses it.
        dialog.setOnNoticeDialogListener(dialog::dismiss);
        // Shown through the support FragmentManager under the tag NotificationDialog.
        dialog.show(getSupportFragmentManager(), "NotificationDialog");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(NotificationActivity.class);
    }
}
