/*
 * Reuses the reward and punishment list for appeals. It changes the title and URL, appends reason
 * to the parent's status text, and answers canAppeal true only for rows whose appeal_status is -1.
 */
package com.evsatro.activity;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.http.UrlConstants;

/**
 * 我的申诉：已申诉的惩罚记录（行同奖惩中心，另有 reason），被驳回的可重新申诉
 */
public class MyAppealActivity extends RewardPunishCenterActivity {

    @Override
    protected String getTitleText() {
        return "我的申诉";
    }

    @Override
    protected String getUrl() {
        return UrlConstants.GET_APPEAL_LIST;
    }

    @Override
    protected String getStatusText(JSONObject log) {
        return super.getStatusText(log) + "：" + log.getString("reason");
    }

    @Override
    protected boolean canAppeal(JSONObject log) {
        return "-1".equals(log.getString("appeal_status"));
    }
}
