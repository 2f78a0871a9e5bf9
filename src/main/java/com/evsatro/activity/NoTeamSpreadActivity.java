package com.evsatro.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.adapters.NearbyTeamAdapter;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.NearbyTeam;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 暂无团队（经推广注册、尚未加入团队的骑手）：附近的团队，点“联系”向该团队发出合作申请
 */
public class NoTeamSpreadActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView tvNoRecord;
    private NearbyTeamAdapter adapter;
    private List<NearbyTeam> teams = new ArrayList<>();
    /**
     * 与 teams 一一对应的原始行，取 team_id 用
     */
    private JSONArray rows = new JSONArray();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_no_team_spread);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("附近团队");
        tvNoRecord = findViewById(R.id.tv_no_record);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
    }

    @Override
    protected void initVariables() {
        adapter = new NearbyTeamAdapter(teams);
        adapter.setListener(this::applyJoinTeam);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        OkHttpUtils.get()
                .url(UrlConstants.GET_NEARBY_TEAMS)
                .headers(CommonUtils.getHeader())
                .addParams("tag", GlobalVariables.INSTANCE.getLongitude() + "," + GlobalVariables.INSTANCE.getLatitude())
                .tag(NoTeamSpreadActivity.class)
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
                        rows = object.getJSONArray("data");
                        teams.clear();
                        teams.addAll(rows.toJavaList(NearbyTeam.class));
                        adapter.notifyDataSetChanged();
                        tvNoRecord.setVisibility(teams.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    private void applyJoinTeam(int position) {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.APPLY_JOIN_TEAM)
                .headers(CommonUtils.getHeader())
                .addParams("team_id", rows.getJSONObject(position).getString("team_id"))
                .tag(NoTeamSpreadActivity.class)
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
                        CommonUtils.toast(object.getIntValue("code") == 200 ? "已发送合作申请" : object.getString("message"));
                        if (object.getIntValue("code") == 200) {
                            fetchData();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(NoTeamSpreadActivity.class);
    }
}
