/*
 * Lists salary settlement records by giving RecordListActivity this page's title and the salary
 * list URL.
 */
package com.evsatro.activity;

import com.evsatro.http.UrlConstants;

/**
 * 薪资结算
 */
public class XinZhiJieSuanActivity extends RecordListActivity {

    @Override
    protected String getTitleText() {
        return "薪资结算";
    }

    @Override
    protected String getUrl() {
        return UrlConstants.GET_SALARY_LIST;
    }
}
