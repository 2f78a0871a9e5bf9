/*
 * Runs the flow in which a courier with a spread_id but an empty relate_teams list finds nearby
 * teams and applies to one. The courier record on the test server is edited before loginAs, so the
 * mine centre shows no team and routes the cooperation-team row to NoTeamSpreadActivity. The first
 * "联系" tap must store exactly one relate_teams entry with appeal_status "0" for the team shown in
 * the first row. A second tap on that row gets a different toast and adds nothing.
 */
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

public class NoTeamSpreadActivityTest extends AppTest {

    private static final String NO_TEAM = "13800000003";

    /**
     * Measures and lays the RecyclerView out at an exact 1080 by 20000 pixels so that its rows are
     * bound as child views and getChildAt can reach them; the tall height lets every row fit.
     */
    private static View laidOutRow(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(i);
    }

    @Test
    public void spreadCourierWithoutTeamAsksANearbyTeamToWorkTogether() {
        server.courierByTel(NO_TEAM).put("spread_id", "1");
        server.courierByTel(NO_TEAM).put("relate_teams", new JSONArray());
        loginAs(NO_TEAM);
        MineCenterActivity mine = start(MineCenterActivity.class);
        assertEquals("暂无团队", ((TextView) mine.findViewById(R.id.tv_cooperation_team)).getText().toString());
        mine.findViewById(R.id.ll_cooperation_team).performClick();
        Intent intent = nextStarted();
        assertEquals(NoTeamSpreadActivity.class.getName(), intent.getComponent().getClassName());
        NoTeamSpreadActivity spread = start(NoTeamSpreadActivity.class, intent);
        RecyclerView list = spread.findViewById(R.id.recycler_view);
        // The adapter fills after the team list request returns, so the test polls for the three
        // teams before touching any row.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View first = laidOutRow(list, 0);
        assertEquals("联系", ((TextView) first.findViewById(R.id.btn_contact)).getText().toString());
        first.findViewById(R.id.btn_contact).performClick();
        waitForToast("已发送合作申请");
        JSONObject applied = server.courierByTel(NO_TEAM).getJSONArray("relate_teams").getJSONObject(0);
        assertEquals("0", applied.getString("appeal_status"));
        // The list is laid out again after the click so that the name is read from the row as it
        // is bound now. It is then matched by team_id against the server's teams array, which ties
        // the stored application to the team in the first row.
        String name = ((TextView) laidOutRow(list, 0).findViewById(R.id.tv_name)).getText().toString();
        assertEquals(name, server.state().getJSONArray("teams").stream().map(t -> (JSONObject) t)
                .filter(t -> t.getString("team_id").equals(applied.getString("team_id"))).findFirst().get().getString("team_name"));

        // A repeated tap on the same team must be answered locally or by the server without a
        // second relate_teams entry, as the size check of 1 below shows.
        laidOutRow(list, 0).findViewById(R.id.btn_contact).performClick();
        waitForToast("已申请，请等待团队审核");
        assertEquals(1, server.courierByTel(NO_TEAM).getJSONArray("relate_teams").size());
    }
}
