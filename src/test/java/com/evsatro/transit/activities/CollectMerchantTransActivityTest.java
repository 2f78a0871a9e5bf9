/*
 * Tests the screen for marking merchants, which marking() reaches through the station list, the
 * merchant list and the collect button's confirmation dialog. Marked merchants come first under
 * "☆", and the confirmed choice replaces the server's marked_merchants list. A refresh follows the
 * merchants' transit flag, and confirming a merchant no longer in transit is refused.
 */
package com.evsatro.transit.activities;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.campus.activities.CampusMainActivity;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class CollectMerchantTransActivityTest extends AppTest {

    private CollectMerchantTransActivity marking() {
        loginAs(TEL);
        CampusMainActivity main = start(CampusMainActivity.class);
        main.findViewById(R.id.tv_station).performClick();
        RecyclerView stations = main.findViewById(R.id.rv_station);
        waitFor(() -> stations.getChildCount() == 3);
        stations.getChildAt(0).performClick();
        BillingMerchantReceiveActivity billing = start(BillingMerchantReceiveActivity.class, nextStarted());
        RecyclerView rv = billing.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getChildCount() == 2);
        billing.findViewById(R.id.btn_collect).performClick();
        // The dialog can exist before its content is inflated, so the wait is for its tv_positive
        // button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_positive).performClick();
        CollectMerchantTransActivity collect = start(CollectMerchantTransActivity.class, nextStarted());
        // Returns only once both merchant rows are laid out, so callers can tap them at once.
        waitFor(() -> ((RecyclerView) collect.findViewById(R.id.recycler_view)).getChildCount() == 2);
        return collect;
    }

    @Test
    public void markedMerchantIsSavedAndComesFirst() {
        // Merchant 2 is marked on the server before login, so the screen loads it as already
        // marked.
        server.courierByTel(TEL).getJSONArray("marked_merchants").add("2");
        CollectMerchantTransActivity collect = marking();
        RecyclerView rv = collect.findViewById(R.id.recycler_view);
        assertEquals("样例超市", text(rv.getChildAt(0), R.id.tv_name));
        // A marked merchant's header letter is "☆" instead of its initial; the next merchant falls
        // under "Y".
        assertEquals("☆", text(rv.getChildAt(0), R.id.tv_letter));
        assertEquals("Y", text(rv.getChildAt(1), R.id.tv_letter));

        rv.getChildAt(0).performClick(); // unmark 样例超市
        rv.getChildAt(1).performClick(); // mark 样例餐厅
        collect.findViewById(R.id.tv_confirm).performClick();
        waitForToast("标记成功");
        // Unmarking 2 and marking 1 leaves only "1" on the server, so the confirmed set replaces
        // the old one rather than adding to it.
        assertEquals(Arrays.asList("1"), server.courierByTel(TEL).getJSONArray("marked_merchants"));
    }

    @Test
    public void refreshWithNoMerchantsEmptiesTheListAndALaterOneRefillsIt() {
        loginAs(TEL);
        CollectMerchantTransActivity collect = start(CollectMerchantTransActivity.class);
        RecyclerView rv = collect.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getChildCount() == 2);
        server.list("merchants").forEach(m -> ((JSONObject) m).put("transit", 0));
        collect.onRefresh();
        waitFor(() -> rv.getChildCount() == 0);
        server.list("merchants").forEach(m -> ((JSONObject) m).put("transit", 1));
        collect.onRefresh();
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals(View.VISIBLE, collect.findViewById(R.id.quickSideBarView).getVisibility());
    }

    @Test
    public void merchantNoLongerInTransitIsRefused() {
        CollectMerchantTransActivity collect = marking();
        ((RecyclerView) collect.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The merchants leave transit only after the screen has loaded, so the refusal can only
        // come from the server's answer at confirm.
        for (Object m : server.list("merchants")) ((JSONObject) m).put("transit", 0);
        collect.findViewById(R.id.tv_confirm).performClick();
        waitForToast("商家不存在");
    }
}
