package com.evsatro.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NoTeamSpreadActivityTest extends AppTest {

    private static final String NO_TEAM = "13800000003";

    private static View laidOutRow(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(i);
    }

    @Test
    public void spreadCourierWithoutTeamAsksANearbyTeamToWorkTogether() {
        server.courierByTel(NO_TEAM).put("spread_id", "1");
        loginAs(NO_TEAM);
        MineCenterActivity mine = start(MineCenterActivity.class);
        assertEquals("暂无团队", ((TextView) mine.findViewById(R.id.tv_cooperation_team)).getText().toString());
        mine.findViewById(R.id.ll_cooperation_team).performClick();
        Intent intent = nextStarted();
        assertEquals(NoTeamSpreadActivity.class.getName(), intent.getComponent().getClassName());
        NoTeamSpreadActivity spread = start(NoTeamSpreadActivity.class, intent);
        RecyclerView list = spread.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View first = laidOutRow(list, 0);
        String team = ((TextView) first.findViewById(R.id.tv_name)).getText().toString();
        first.findViewById(R.id.btn_contact).performClick();
        waitForToast("已发送合作申请");
        waitFor(() -> "合作中".equals(((TextView) laidOutRow(list, 0).findViewById(R.id.btn_contact)).getText().toString()));
        assertTrue(server.courierByTel(NO_TEAM).getJSONArray("join_applies").size() == 1);
        assertEquals(team, ((TextView) laidOutRow(list, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aTeamIsAskedOnlyOnce() {
        loginAs(NO_TEAM);
        NoTeamSpreadActivity spread = start(NoTeamSpreadActivity.class);
        RecyclerView list = spread.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        String name = ((TextView) laidOutRow(list, 0).findViewById(R.id.tv_name)).getText().toString();
        JSONArray applied = new JSONArray();
        for (Object t : server.list("teams")) {
            if (name.equals(((JSONObject) t).getString("team_name"))) applied.add(((JSONObject) t).getString("team_id"));
        }
        server.courierByTel(NO_TEAM).put("join_applies", applied);
        laidOutRow(list, 0).findViewById(R.id.btn_contact).performClick();
        waitForToast("已发送过合作申请");
        assertEquals(1, applied.size());
    }
}
