package com.evsatro.normalMode.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SearchOrderActivityTest extends AppTest {

    private SearchOrderActivity a;

    private void search(String keyword) {
        EditText et = a.findViewById(R.id.et_search);
        et.setText(keyword);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private Button mainButton() {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        return rv.getChildAt(0).findViewById(R.id.btn_main);
    }

    @Test
    public void orderFoundByCustomerPhoneIsAcceptedFromItsRow() {
        loginAs(TEL);
        a = start(SearchOrderActivity.class);
        search("13900003456");
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getChildCount() > 0 && mainButton() != null && "接单".contentEquals(mainButton().getText()));
        mainButton().performClick();
        waitForToast("收单成功");
        assertEquals("4", server.order("4").getString("status"));
        waitFor(() -> "到店取货".contentEquals(mainButton().getText()));
    }

    @Test
    public void noMatchShowsTheEmptyViewAndEmptyKeywordIsRefused() {
        loginAs(TEL);
        a = start(SearchOrderActivity.class);
        search("不存在的订单");
        waitFor(() -> a.findViewById(R.id.ll_no_order).getVisibility() == View.VISIBLE);
        search(" ");
        waitForToast("请输入搜索内容");
    }
}
