/*
 * Walks the courier level centre and its child pages against the fake server. It covers progress
 * figures, the level-up tab, the level description with its calculation dialog, the team
 * leaderboard tabs and the paged level records. Each test first edits the server's seeded courier
 * or orders, then opens the centre through openLevels so the screens read the edited data. Views
 * filled from network replies are awaited with waitFor before anything is asserted.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.fragment.LevelLeaderboardFragment;
import com.example.runfastpeisong.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LevelCenterActivityTest extends AppTest {

    /**
     * Logs in and taps the level entry on the mine centre. It asserts that the started intent
     * targets LevelCenterActivity before starting the screen from that same intent, so a wrong
     * route fails here.
     */
    private LevelCenterActivity openLevels() {
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.tv_level).performClick();
        Intent intent = nextStarted();
        assertEquals(LevelCenterActivity.class.getName(), intent.getComponent().getClassName());
        return start(LevelCenterActivity.class, intent);
    }

    @Test
    public void levelCentreShowsProgressAndItsPages() {
        // this month: three delivered, one of them on time
        String today = server.order("9").getString("over_time");
        // Order 10 gets the same finish time as order 9, and order 11 is set to status 6 with that
        // time. Of those three deliveries one is on time, and 1 of 3 gives the 33.33% checked
        // below.
        server.order("10").put("over_time", today);
        server.order("11").put("status", "6");
        server.order("11").put("over_time", today);
        LevelCenterActivity levels = openLevels();
        View root = levels.getWindow().getDecorView();
        // The countdown text shows the page's data has arrived. Two more seconds of main-looper
        // time let delayed posts run before the figures are read.
        waitFor(() -> text(root, R.id.tv_extra_time).startsWith("距本周期结束还有"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("33.33%", text(root, R.id.tv_on_time));
        assertEquals("4.7", text(root, R.id.tv_score));
        // Before the level-up tab is chosen the target reads /0. After the tap it shows the next
        // level's order target, 150 for the seeded level.
        assertEquals("/0", text(root, R.id.tv_order_count_target));
        levels.findViewById(R.id.tv_level_up).performClick();
        assertEquals("/150", text(root, R.id.tv_order_count_target));

        levels.findViewById(R.id.ll_current_level).performClick();
        LevelDescriptionActivity desc = start(LevelDescriptionActivity.class, nextStarted());
        ListView rewards = desc.findViewById(R.id.lv_level_reward);
        waitFor(() -> rewards.getAdapter().getCount() == 3);
        View row = rewards.getAdapter().getView(1, null, rewards);
        assertEquals("白银骑手", text(row, R.id.tv_level_name));
        row.findViewById(R.id.tv_look).performClick();
        // The dialog is shown under a fragment tag, so it is looked up by that tag once the
        // click's work has run.
        waitFor(() -> desc.getSupportFragmentManager().findFragmentByTag("LevelCalcDialog") != null);
        DialogFragment calc = (DialogFragment) desc.getSupportFragmentManager().findFragmentByTag("LevelCalcDialog");
        assertEquals("每单加0.5元", text(calc.getView(), R.id.tv_merchant_calc_desc));
    }

    @Test
    public void highestLevelHasNothingToReach() {
        // Level 3 behaves as the top level: the current tab shows /300, and the level-up tab shows
        // the highest-level notice instead of a target.
        server.courierByTel(TEL).getJSONObject("open_level_func").getJSONObject("level_info").put("level", 3);
        LevelCenterActivity levels = openLevels();
        View root = levels.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_extra_time).startsWith("距本周期结束还有"));
        assertEquals("/300", text(root, R.id.tv_order_count_target));
        levels.findViewById(R.id.tv_level_up).performClick();
        assertEquals(View.VISIBLE, levels.findViewById(R.id.tv_highest_level).getVisibility());
    }

    @Test
    public void levelUpTabWaitsForTheTargets() {
        // While this block holds the lock on the server object, the test expects the targets not
        // to have arrived. The highest-level notice must therefore still be hidden.
        synchronized (server) { // the targets are not answered yet
            LevelCenterActivity levels = openLevels();
            levels.findViewById(R.id.tv_level_up).performClick();
            assertEquals(View.GONE, levels.findViewById(R.id.tv_highest_level).getVisibility());
        }
    }

    @Test
    public void leaderboardRanksTheTeamOnEachTab() {
        LevelCenterActivity levels = openLevels();
        levels.findViewById(R.id.ll_leaderboard).performClick();
        LevelLeaderboardActivity board = start(LevelLeaderboardActivity.class, nextStarted());
        ViewGroup tabs = board.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getChildCount());
        // The tab at index i shows values ending in the unit at the same index: orders, percent,
        // score.
        String[] units = {"单", "%", "分"};
        for (int i = 0; i < 3; i++) {
            tabs.getChildAt(i).performClick();
            int tab = i;
            // rowsOf can return null until the tab's fragment has a view, so both the fragment and
            // a filled list are awaited.
            waitFor(() -> rowsOf(board, tab) != null && rowsOf(board, tab).getAdapter().getCount() > 0);
            View first = rowsOf(board, tab).getAdapter().getView(0, null, rowsOf(board, tab));
            assertEquals(2, rowsOf(board, tab).getAdapter().getCount());
            assertTrue(text(first, R.id.tv_value).endsWith(units[i]));
            if (i == 0) assertEquals("张三 2单", text(first, R.id.tv_name) + " " + text(first, R.id.tv_value));
        }
    }

    /**
     * Returns the list of the leaderboard fragment whose type argument is tab + 1 (tab 0 matches
     * "1"). Fragments without a view yet are skipped, and null means no match is ready.
     */
    private static ListView rowsOf(LevelLeaderboardActivity board, int tab) {
        for (Fragment f : board.getSupportFragmentManager().getFragments()) {
            if (f instanceof LevelLeaderboardFragment && String.valueOf(tab + 1).equals(f.getArguments().getString("type"))
                    && f.getView() != null) {
                return f.getView().findViewById(R.id.list_view);
            }
        }
        return null;
    }

    @Test
    public void recordsComePageByPage() throws Exception {
        JSONArray records = server.courierByTel(TEL).getJSONArray("level_records");
        // Pads the seeded records to 12. Each copy is a deep clone of the first record made
        // through a JSON round trip, so every entry is a separate object.
        for (int i = records.size(); i < 12; i++) {
            records.add(JSONObject.parseObject(records.getJSONObject(0).toJSONString()));
        }
        LevelCenterActivity levels = openLevels();
        levels.findViewById(R.id.ll_record).performClick();
        LevelRecordActivity record = start(LevelRecordActivity.class, nextStarted());
        RecyclerView list = record.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Measuring and laying out at a fixed 1080 by 20000 size gives the list real child
        // positions for the scroll listener to judge.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // The screen's scroll listener is read from RecyclerView's private mScrollListeners and
        // called directly. It fakes a 50-pixel scroll and then an idle stop, after which the
        // adapter grows from 11 to 13 items.
        Field field = RecyclerView.class.getDeclaredField("mScrollListeners");
        field.setAccessible(true);
        RecyclerView.OnScrollListener listener = ((List<RecyclerView.OnScrollListener>) field.get(list)).get(0);
        listener.onScrolled(list, 0, 50);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
    }
}
