/*
 * Sets open_rank_func to 1 for the courier on the server before login, then opens the ranking
 * screen from the mine centre. It waits for the list to fill and checks the first row's name and
 * delivery count.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RankingActivityTest extends AppTest {

    @Test
    public void teamRankingListsTheDeliveries() {
        server.courierByTel(TEL).put("open_rank_func", 1);
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.tv_ranking).performClick();
        Intent intent = nextStarted();
        assertEquals(RankingActivity.class.getName(), intent.getComponent().getClassName());
        RankingActivity ranking = start(RankingActivity.class, intent);
        ListView list = ranking.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The row is built through the adapter with a null convertView, so no measure or layout
        // pass is needed to read it.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("张三", text(first, R.id.tv_name));
        assertEquals("1单", text(first, R.id.tv_value));
    }
}
