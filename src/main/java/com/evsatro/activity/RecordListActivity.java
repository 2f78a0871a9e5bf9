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
import com.evsatro.http.JSONCallBack;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 资金类记录列表（提现明细、资金明细、收款记录、薪资结算）。每条记录是 {title, create_time, money, status_desc}，
 * 子类只给出标题和接口地址。
 */
public abstract class RecordListActivity extends BaseActivity {

    private TextView tvNoRecord;
    private ListView listView;
    private RecordAdapter adapter;
    private List<JSONObject> records = new ArrayList<>();

    protected abstract String getTitleText();

    protected abstract String getUrl();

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
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        OkHttpUtils.get()
                .url(getUrl())
                .headers(CommonUtils.getHeader())
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        dismissProgressDialog();
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") != 200) {
                            CommonUtils.toast(object.getString("message"));
                            return;
                        }
                        records.clear();
                        records.addAll(JSON.parseArray(object.getString("data"), JSONObject.class));
                        adapter.notifyDataSetChanged();
                        tvNoRecord.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private class RecordAdapter extends BaseAdapter {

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
