/*
 * Base for list screens that load one JSON array and show it in a ListView. Subclasses supply the
 * title and URL and may override createAdapter. The adapter is built once in initVariables over
 * the protected records list, and each successful reply clears records, refills it and notifies
 * the adapter. The same activity instance is passed to doHttp and to cancelTag in onDestroy.
 */
package com.evsatro.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.HttpMethod;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录列表（提现明细、资金明细、收款记录、薪资结算，以及排行榜、奖惩中心）。资金记录的每条是
 * {title, create_time, money, status_desc}；子类给出标题和接口地址，其他列表另给适配器。
 */
public abstract class RecordListActivity extends BaseActivity {

    private TextView tvNoRecord;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * Protected so subclass adapters can show the same list; it is refilled in place on every
     * load.
     */
    protected List<JSONObject> records = new ArrayList<>();

    protected abstract String getTitleText();

    protected abstract String getUrl();

    /**
     * 列表的适配器，默认每行一条资金记录
     */
    protected BaseAdapter createAdapter() {
        return new RecordAdapter();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_record_list);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getTitleText());
        tvNoRecord = findViewById(R.id.tv_no_record);
        listView = findViewById(R.id.list_view);
    }

    @Override
    protected void initVariables() {
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        // 0 is the only request code, and onHttpRequest ignores what.
        doHttp(0, HttpMethod.GET, getUrl(), null, this);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        if (!succeeded(response)) {
            return;
        }
        records.clear();
        // Each item stays a raw JSONObject, so any adapter can read whatever keys its rows use.
        records.addAll(JSON.parseArray(response.getString("data"), JSONObject.class));
        adapter.notifyDataSetChanged();
        // The empty notice follows the latest reply; a failed reply leaves both the list and the
        // notice unchanged.
        tvNoRecord.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    protected class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are rebound in full, so every field of the previous record is
            // overwritten.
            if (view == null) {
                view = LayoutInflater.from(RecordListActivity.this).inflate(R.layout.item_money_record, viewGroup, false);
            }
            JSONObject record = records.get(i);
            ((TextView) view.findViewById(R.id.tv_title)).setText(record.getString("title"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(record.getString("create_time"));
            ((TextView) view.findViewById(R.id.tv_money)).setText(record.getString("money"));
            ((TextView) view.findViewById(R.id.tv_status)).setText(record.getString("status_desc"));
            return view;
        }
    }
}
