/*
 * Ranking list built on RecordListActivity: it supplies the title and ranking URL and replaces the
 * default rows with a RankingAdapter over the shared records, passing the string 单.
 */
package com.evsatro.activity;

import android.widget.BaseAdapter;

import com.evsatro.adapters.RankingAdapter;
import com.evsatro.http.UrlConstants;

/**
 * 排行榜（团队开启排行功能时）：团队骑手按今日完成单量排名
 */
public class RankingActivity extends RecordListActivity {

    @Override
    protected String getTitleText() {
        return "排行榜";
    }

    @Override
    protected String getUrl() {
        return UrlConstants.GET_RANKING_LIST;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new RankingAdapter(this, records, "单");
    }
}
