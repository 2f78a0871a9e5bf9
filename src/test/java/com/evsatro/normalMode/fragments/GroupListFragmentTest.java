/*
 * Tests the grab list and the group screen. Open orders are listed by address, and a row's main
 * button or the order dialog grabs one; the result is checked on the server's copy of the order.
 * Helpers inherited from OrdersTest open the screens, find rows by address and tap them, and
 * waitForGrab is the shared success check. Two tests reach private state by reflection: the
 * grabSuccess player and RecyclerView's mScrollListeners, so renaming either breaks them.
 */
package com.evsatro.normalMode.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatro.model.Groups;
import com.evsatro.normalMode.OrdersTest;
import com.evsatro.normalMode.activities.GroupActivity;
import com.evsatro.normalMode.views.OrderDialog;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class GroupListFragmentTest extends OrdersTest {

    private GroupListFragment grabList() {
        return grabList(grabHome().get());
    }

    /**
     * A grab counts as done when the toast shows and the server has status "4" and courier "1" on
     * the order.
     */
    private void waitForGrab(String orderId) {
        waitForToast("抢单成功");
        assertEquals("4", server.order(orderId).getString("status"));
        assertEquals("1", server.order(orderId).getString("courier_id"));
    }

    @Test
    public void courierGrabsAnOrderFromTheList() {
        GroupListFragment grab = grabList();
        RecyclerView rv = grab.getView().findViewById(R.id.recycler_view);
        View row = waitForRow(rv, "样例小区1栋101");
        waitForRow(rv, "样例小区2栋202");
        tap(row.findViewById(R.id.btn_main));
        waitForGrab("1");
        // The grabbed row leaves while the other row stays, so the list is reloaded rather than
        // cleared.
        waitForNoRow(rv, "样例小区1栋101");
        waitForRow(rv, "样例小区2栋202");
        // the success sound is played
        waitFor(() -> grabSoundPlays(grab));
    }

    /**
     * The player is null until a sound has been set up, which counts as not playing. Reflection
     * errors are rethrown unchecked so the waitFor lambda needs no throws clause.
     */
    private boolean grabSoundPlays(GroupListFragment grab) {
        try {
            Field field = GroupListFragment.class.getDeclaredField("grabSuccess");
            field.setAccessible(true);
            MediaPlayer player = (MediaPlayer) field.get(grab);
            return player != null && player.isPlaying();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void delayedGrabOpensTheDialogWhichCountsDownBeforeGrabbing() {
        // With delayed_grab_order at 2, the dialog's action first counts down two seconds instead
        // of grabbing.
        server.courierByTel(TEL).put("delayed_grab_order", 2);
        loginAs(TEL);
        Groups group = new Groups();
        group.setGroup_id("2");
        group.setGroup_name("样例二组");
        GroupActivity screen = start(GroupActivity.class, new Intent().putExtra("group", group));
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        tap(waitForRow(rv, "样例小区2栋202").findViewById(R.id.btn_main));
        // A one-element array lets the lambda store the dialog it finds for use after the wait.
        OrderDialog[] dialog = new OrderDialog[1];
        waitFor(() -> (dialog[0] = (OrderDialog) screen.getSupportFragmentManager().findFragmentByTag("OrderDetailsDialog")) != null
                && dialog[0].getView() != null);
        TextView action = dialog[0].getView().findViewById(R.id.tv_action);
        assertEquals("延时抢单：2秒", action.getText().toString());
        action.performClick();
        // The status is still "2" because the first click only starts the delay.
        assertEquals("2", server.order("2").getString("status"));
        // Moves the main looper's clock on by two seconds, so the count down ends without any real
        // waiting.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> "抢单".equals(action.getText().toString()));
        action.performClick();
        waitForGrab("2");
        waitFor(() -> !dialog[0].isAdded());
    }

    @Test
    public void countDownHoldsTheGrabAndTheServerRefusesItsOwnErrors() {
        // A count_down of 30 labels order 1's button with a countdown, and a tap is then refused
        // while the status stays "2".
        server.order("1").put("count_down", 30);
        GroupListFragment grab = grabList();
        RecyclerView rv = grab.getView().findViewById(R.id.recycler_view);
        TextView main = waitForRow(rv, "样例小区1栋101").findViewById(R.id.btn_main);
        waitFor(() -> main.getText().toString().startsWith("抢单倒计时："));
        tap(main);
        waitForToast("团队已开启【抢单倒计时】，倒计时时间结束后即可开始抢单");
        assertEquals("2", server.order("1").getString("status"));

        // someone else takes order 2 first: the server's message is shown and the order stays his
        server.order("2").put("status", "4");
        // Marking the order as taken by courier "2" makes the server refuse the grab, and its own
        // message is shown.
        server.order("2").put("courier_id", "2");
        tap(waitForRow(rv, "样例小区2栋202").findViewById(R.id.btn_main));
        waitForToast("订单已被抢走");
        assertEquals("2", server.order("2").getString("courier_id"));
    }

    @Test
    public void restingCourierSeesNoOrders() {
        // The rest state "-1" is set both on the server and in local preferences; the list then
        // shows the resting view and no rows.
        server.courierByTel(TEL).put("state", "-1");
        SharedPreferenceUtil.putString("state", "-1");
        GroupListFragment grab = grabList();
        waitFor(() -> grab.getView().findViewById(R.id.ll_resting).getVisibility() == View.VISIBLE);
        assertEquals(null, row(grab.getView().findViewById(R.id.recycler_view), "样例小区1栋101"));
    }

    @Test
    public void groupStyleShowsCountsAndTheGroupScreenGrabs() {
        // Style 1 lists groups instead of orders. Moving order 2 into group 1 gives the first
        // group a count of 2 and the second a count of 0.
        SharedPreferenceUtil.putInt("group_list_style", 1);
        server.order("2").put("group_id", "1");
        GroupListFragment grab = grabList();
        RecyclerView rv = grab.getView().findViewById(R.id.recycler_view);
        View[] group = new View[1];
        waitFor(() -> {
            // The list is measured and laid out by hand on each poll so that it creates its rows;
            // the wait ends when both group rows exist.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 5000);
            group[0] = rv.getChildCount() == 2 ? rv.getChildAt(0) : null;
            return group[0] != null;
        });
        assertEquals("样例一组", ((TextView) group[0].findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2", ((TextView) group[0].findViewById(R.id.tv_order_count)).getText().toString());
        assertEquals("0", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_order_count)).getText().toString());

        group[0].performClick();
        // The click may start other activities first, so started intents are skipped until one
        // targets GroupActivity, which is then started with that intent.
        Intent next = nextStarted();
        while (!GroupActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        GroupActivity groupScreen = start(GroupActivity.class, next);
        assertEquals("样例一组", ((TextView) groupScreen.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = groupScreen.findViewById(R.id.recycler_view);
        waitForRow(list, "样例小区1栋101");
        waitForRow(list, "样例小区2栋202").performClick();
        OrderDialog[] dialog = new OrderDialog[1];
        waitFor(() -> (dialog[0] = (OrderDialog) groupScreen.getSupportFragmentManager().findFragmentByTag("OrderDetailsDialog")) != null
                && dialog[0].getView() != null);
        dialog[0].getView().findViewById(R.id.tv_action).performClick();
        waitForGrab("2");
        waitForNoRow(list, "样例小区2栋202");
    }

    /**
     * The group is given only an id, no name.
     */
    private GroupActivity groupScreen(String id) {
        loginAs(TEL);
        Groups group = new Groups();
        group.setGroup_id(id);
        return start(GroupActivity.class, new Intent().putExtra("group", group));
    }

    @Test
    public void groupScreenLoadsAgainAfterAFailedPage() {
        RecyclerView rv = groupScreen("1").findViewById(R.id.recycler_view);
        waitForRow(rv, "样例小区1栋101");
        server.courierByTel(TEL).remove("team_id"); // the server fails every page now
        // Takes the first listener registered on the list and calls it directly, standing in for a
        // real scroll that reaches the end.
        RecyclerView.OnScrollListener pager = ReflectionHelpers.<List<RecyclerView.OnScrollListener>>getField(rv, "mScrollListeners").get(0);
        // Two rounds show that a failed page does not stop a later scroll from asking again.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            pager.onScrolled(rv, 0, 1);
            pager.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
            waitForToast("网络异常");
        }
    }

    @Test
    public void orderDialogShowsAnAddressEntrysAddress() {
        // The custom entry of type "2" holds its value as a JSON string; the dialog's second row
        // must show the address inside it, not the raw string.
        server.order("2").put("custom", "[{'type':'2','name':'收货地址','value':\"{'address':'样例路8号'}\"}]");
        GroupActivity screen = groupScreen("2");
        waitForRow(screen.findViewById(R.id.recycler_view), "样例小区2栋202").performClick();
        OrderDialog[] dialog = new OrderDialog[1];
        waitFor(() -> (dialog[0] = (OrderDialog) screen.getSupportFragmentManager().findFragmentByTag("OrderDetailsDialog")) != null
                && dialog[0].getView() != null);
        ListView list = dialog[0].getView().findViewById(R.id.list_view);
        assertEquals("样例路8号", text(list.getAdapter().getView(1, null, list), R.id.tv_content));
    }
}
