package com.evsatro.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.adapters.RankingAdapter;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 排行榜（团队开启排行功能时）：团队骑手按今日完成单量排名
 */
public class RankingActivity extends BaseActivity {

    private ListView listView;
    private TextView tvNoRecord;
    private RankingAdapter adapter;
    private List<JSONObject> rows = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ranking);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("排行榜");
        listView = findViewById(R.id.list_view);
        tvNoRecord = findViewById(R.id.tv_no_record);
    }

    @Override
    protected void initVariables() {
        adapter = new RankingAdapter(this, rows, "单");
        listView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        OkHttpUtils.get()
                .url(UrlConstants.GET_RANKING_LIST)
                .headers(CommonUtils.getHeader())
                .tag(RankingActivity.class)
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
                        rows.clear();
                        rows.addAll(JSON.parseArray(object.getString("data"), JSONObject.class));
                        adapter.notifyDataSetChanged();
                        tvNoRecord.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(RankingActivity.class);
    }
}
