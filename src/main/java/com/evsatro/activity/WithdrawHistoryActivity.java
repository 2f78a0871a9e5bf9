/*
 * Lists the courier's withdrawal records by giving RecordListActivity this page's title and list
 * URL.
 */
package com.evsatro.activity;

import com.evsatro.http.UrlConstants;

/**
 * 提现明细
 */
public class WithdrawHistoryActivity extends RecordListActivity {

    @Override
    protected String getTitleText() {
        return "提现明细";
    }

    @Override
    protected String getUrl() {
        return UrlConstants.GET_WITHDRAW_LIST;
    }
}
