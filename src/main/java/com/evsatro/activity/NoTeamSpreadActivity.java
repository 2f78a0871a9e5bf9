/*
 * Lists teams near the courier and lets the courier apply to one. fetchData sends the stored
 * location and fills teams from the reply. The adapter's listener passes a row position to
 * applyJoinTeam, which looks up that row's team_id and posts an application. Both replies go
 * through onHttpRequest by request code, and a successful application reloads the list.
 */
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
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.NearbyTeam;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 暂无团队（经推广注册、尚未加入团队的骑手）：附近的团队，点“联系”向该团队发出合作申请
 */
public class NoTeamSpreadActivity extends BaseActivity {

    private final int GET_NEARBY_TEAMS = 1;
    private final int APPLY_JOIN_TEAM = 2;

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
        // The listener receives an adapter position, which is used directly as an index into rows.
        adapter.setListener(this::applyJoinTeam);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        // tag is longitude then latitude joined by a comma; for example, 120.15 and 30.28 become
        // 120.15,30.28.
        params.put("tag", GlobalVariables.INSTANCE.getLongitude() + "," + GlobalVariables.INSTANCE.getLatitude());
        doHttp(GET_NEARBY_TEAMS, HttpMethod.GET, UrlConstants.GET_NEARBY_TEAMS, params, NoTeamSpreadActivity.class);
    }

    private void applyJoinTeam(int position) {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        // Relies on rows keeping the same order and length as teams, which onHttpRequest keeps by
        // building teams from rows.
        params.put("team_id", rows.getJSONObject(position).getString("team_id"));
        doHttp(APPLY_JOIN_TEAM, HttpMethod.POST, UrlConstants.APPLY_JOIN_TEAM, params, NoTeamSpreadActivity.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        if (!succeeded(response)) {
            return;
        }
        if (what == APPLY_JOIN_TEAM) {
            CommonUtils.toast("已发送合作申请");
            // Reloading after an application shows the teams as the server now returns them.
            fetchData();
            return;
        }
        rows = response.getJSONArray("data");
        teams.clear();
        // teams is refilled in place, keeping the list object given to NearbyTeamAdapter when it
        // was created.
        teams.addAll(rows.toJavaList(NearbyTeam.class));
        adapter.notifyDataSetChanged();
        // The empty notice appears only when the reply holds no teams.
        tvNoRecord.setVisibility(teams.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(NoTeamSpreadActivity.class);
    }
}
