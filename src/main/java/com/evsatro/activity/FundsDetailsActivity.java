/*
 * Funds history list: it gives RecordListActivity a title and the GET_FUNDS_DETAILS URL and keeps
 * the default record rows.
 */
package com.evsatro.activity;

import com.evsatro.http.UrlConstants;

/**
 * 资金明细
 */
public class FundsDetailsActivity extends RecordListActivity {

    @Override
    protected String getTitleText() {
        return "资金明细";
    }

    @Override
    protected String getUrl() {
        return UrlConstants.GET_FUNDS_DETAILS;
    }
}
