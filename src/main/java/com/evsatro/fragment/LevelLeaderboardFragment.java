/*
 * Shows one leaderboard tab as a ListView fed by RankingAdapter, requesting GET_LEVEL_LEADERBOARD
 * once in fetchData with the type argument. rows is handed to RankingAdapter, then refilled in
 * place before notifyDataSetChanged, which is how new data reaches the screen. initViews must run
 * before initVariables, because initVariables attaches the adapter to the ListView that initViews
 * finds.
 */
package com.evsatro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.adapters.RankingAdapter;
import com.evsatro.base.BaseFragment;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 等级排行榜的一页。参数 type："1" 单量，"2" 准时率，"3" 评分。
 */
public class LevelLeaderboardFragment extends BaseFragment {

    private ListView listView;
    private TextView tvNoRecord;
    private RankingAdapter adapter;
    private List<JSONObject> rows = new ArrayList<>();
    private String type = "1";

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_level_leaderboard, container, false);
        listView = view.findViewById(R.id.list_view);
        tvNoRecord = view.findViewById(R.id.tv_no_record);
    }

    @Override
    protected void initVariables() {
        // The type argument is used only when present; otherwise the default "1" is sent. The
        // value is sent unchecked.
        if (getArguments() != null && getArguments().getString("type") != null) {
            type = getArguments().getString("type");
        }
        // The unit label follows type: "2" gives %, "3" gives 分, and "1" or any other value gives
        // 单.
        String unit = "2".equals(type) ? "%" : "3".equals(type) ? "分" : "单";
        adapter = new RankingAdapter(mActivity, rows, unit);
        listView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        OkHttpUtils.get()
                .url(UrlConstants.GET_LEVEL_LEADERBOARD)
                .headers(CommonUtils.getHeader())
                .addParams("type", type)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") != 200) {
                            CommonUtils.toast(object.getString("message"));
                            return;
                        }
                        // Rows are replaced, not appended, so a repeated fetch shows only the
                        // latest list. data must be a JSON array, and each element is kept as a
                        // raw JSONObject.
                        rows.clear();
                        rows.addAll(JSON.parseArray(object.getString("data"), JSONObject.class));
                        adapter.notifyDataSetChanged();
                        // The empty-state text is toggled both ways, so it hides again if a later
                        // response has rows.
                        tvNoRecord.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this fragment's request if it is still running when the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
