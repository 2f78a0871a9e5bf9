/*
 * Sends all order ids from the extras, with the ids of the filter tags, in one transfer request,
 * after showing the order count and the tag names. The tag ids are gathered once from filterTags
 * in initVariables and only read again when confirm is pressed. On success it tells order lists to
 * refresh and closes.
 */
package com.evsatro.center.activity;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.center.model.Tag;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.TagView.TagContainerLayout;
import com.example.runfastpeisong.R;
import com.google.common.base.Joiner;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 批量中转：把勾选的订单（extra orderIds）按筛选的标签（extra filterTags）转出
 */
public class BatchTransferActivity extends BaseActivity {

    private static final int TRANSFER = 1;

    private ArrayList<String> orderIds;
    /**
     * Ids in the same order as the tag names shown, both taken from filterTags.
     */
    private List<String> tagIds = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_batch_transfer);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            showProgressDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("order_ids", Joiner.on(",").join(orderIds));
            // Ids joined by commas, e.g. tags 3 and 7 give "3,7"; an empty tag list gives an empty
            // string.
            params.put("tag_ids", Joiner.on(",").join(tagIds));
            doHttp(TRANSFER, HttpMethod.POST, UrlConstants.TRANSFER_CENTER_ORDERS, params, BatchTransferActivity.class);
        });
    }

    @Override
    protected void initVariables() {
        orderIds = getIntent().getStringArrayListExtra("orderIds");
        // The intent must carry filterTags; the loop below reads it without a null check.
        List<Tag> filterTags = getIntent().getParcelableArrayListExtra("filterTags");
        List<String> tagNames = new ArrayList<>();
        for (Tag tag : filterTags) {
            tagIds.add(tag.getTag_id());
            tagNames.add(tag.getTag_name());
        }
        ((TextView) findViewById(R.id.tv_count)).setText(String.valueOf(orderIds.size()));
        ((TagContainerLayout) findViewById(R.id.tag_container)).setTags(tagNames);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        // One request code is used, so what is not checked.
        dismissProgressDialog();
        if (response == null) {
            CommonUtils.toast("网络异常");
        } else if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
        } else {
            CommonUtils.toast("中转成功");
            EventBus.getDefault().post(new MessageEvent("refreshCenterOrder"));
            finish();
        }
    }
}
