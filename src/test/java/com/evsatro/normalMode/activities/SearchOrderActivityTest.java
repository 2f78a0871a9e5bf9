/*
 * Drives the order search screen against the test server. A keyword is typed and submitted through
 * the search action, and the test then waits on the result list, the empty view or a toast.
 * mainButton always reads the first row, so each test needs its match at position 0. The cupboard
 * test reads the activity's private loopDisposable field by reflection, so renaming that field
 * breaks the test.
 */
package com.evsatro.normalMode.activities;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchOrderActivityTest extends AppTest {

    private SearchOrderActivity screen;

    /**
     * Setting the text alone does not search; the IME_ACTION_SEARCH editor action is what submits
     * the keyword.
     */
    private void search(String keyword) {
        EditText et = screen.findViewById(R.id.et_search);
        et.setText(keyword);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private Button mainButton() {
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        // getChildAt(0) is null while the list is empty, so callers check getChildCount first.
        return rv.getChildAt(0).findViewById(R.id.btn_main);
    }

    @Test
    public void orderFoundByCustomerPhoneIsAcceptedFromItsRow() {
        loginAs(TEL);
        screen = start(SearchOrderActivity.class);
        search("13900003456");
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        // The wait ends only once the row's button shows the accept label, the state the click
        // below needs.
        waitFor(() -> rv.getChildCount() > 0 && mainButton() != null && "接单".contentEquals(mainButton().getText()));
        mainButton().performClick();
        waitForToast("收单成功");
        assertEquals("4", server.order("4").getString("status"));
        waitFor(() -> "到店取货".contentEquals(mainButton().getText()));
    }

    @Test
    public void noMatchShowsTheEmptyViewAndEmptyKeywordIsRefused() {
        loginAs(TEL);
        screen = start(SearchOrderActivity.class);
        search("不存在的订单");
        waitFor(() -> screen.findViewById(R.id.ll_no_order).getVisibility() == View.VISIBLE);
        // A single space is used so that blank input, not only empty input, is shown to be
        // refused.
        search(" ");
        waitForToast("请输入搜索内容");
    }

    private void cancelMeal() {
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        rv.getChildAt(0).findViewById(R.id.btn_put_meal).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // answered lets the pending cancel response arrive before the caller goes on.
        answered();
    }

    @Test
    public void cancellingTheStoredMealAgainStopsTheEarlierPoll() {
        JSONObject order = server.order("7");
        order.put("cupboard_info", JSON.parseObject("{'box_status':0,'box_id':'1','box_size':'0','cell_no':'101','get_code':'123456'}"));
        loginAs(TEL);
        screen = start(SearchOrderActivity.class);
        search("样例小区7栋707");
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.btn_put_meal) != null);
        // The status is changed after the row has loaded, so the cancel runs on an order whose
        // meal is in the box.
        order.put("status", "6"); // the meal waits in the box
        cancelMeal();
        server.list("cupboard_ops").getJSONObject(0).put("cupboard_order_id", "9"); // its polls now fail
        waitForToast("存餐记录不存在");
        // The first poll's handle is captured before the second cancel, so the assertion shows
        // that a new cancel disposes the earlier poll.
        Disposable first = ReflectionHelpers.getField(screen, "loopDisposable");
        cancelMeal();
        assertTrue(first.isDisposed());
    }
}
