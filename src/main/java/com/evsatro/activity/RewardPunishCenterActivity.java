/*
 * Shows the courier's reward and penalty records in the inherited record list, giving each row a
 * status label and, for penalties not yet appealed, an appeal button that opens
 * AppealPunishActivity with the row converted to RewardPunishLog. The page listens on EventBus for
 * the "AppealSubmit" action: it reloads the list at once and sets a flag, and onResume consumes
 * that flag to show the success dialog once the user is back here. Registration happens in
 * initVariables and is undone in onDestroy.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.RewardPunishLog;
import com.evsatro.views.AppealSuccessfullyDialog;
import com.example.runfastpeisong.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 奖惩中心：奖惩记录 {log_id, type（"1" 奖励，"2" 惩罚）, desc, comment, money, create_time, appeal_status}。
 * 未申诉的惩罚可申诉（AppealPunishActivity），提交后 "AppealSubmit" 刷新列表，回到本页显示 AppealSuccessfullyDialog。
 */
public class RewardPunishCenterActivity extends RecordListActivity {

    /**
     * 申诉提交时本页在后台，回到本页时再显示“申诉已提交”
     */
    private boolean appealSubmitted = false;

    @Override
    protected String getTitleText() {
        return "奖惩中心";
    }

    @Override
    protected String getUrl() {
        return UrlConstants.GET_REWARD_PUNISH_LIST;
    }

    /**
     * appeal_status: "" 未申诉, "0" 申诉中, "1" 申诉通过, "-1" 申诉驳回
     */
    protected String getStatusText(JSONObject log) {
        // An appeal state overrides the type label; only when none of the three known statuses is
        // present does type decide, and any type other than "1", null included, reads as penalty.
        String appealStatus = log.getString("appeal_status");
        if ("0".equals(appealStatus)) {
            return "申诉中";
        } else if ("1".equals(appealStatus)) {
            return "申诉通过";
        } else if ("-1".equals(appealStatus)) {
            return "申诉驳回";
        }
        return "1".equals(log.getString("type")) ? "奖励" : "惩罚";
    }

    protected boolean canAppeal(JSONObject log) {
        // TextUtils.isEmpty treats a missing appeal_status (null) the same as "", so a type "2"
        // row with either shows the button, while "0", "1" or "-1" hides it.
        return "2".equals(log.getString("type")) && TextUtils.isEmpty(log.getString("appeal_status"));
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new RecordAdapter() {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Rows are recycled, so every bind below resets text, visibility and the click
                // listener; leaving one out would show a previous row's state.
                if (view == null) {
                    view = LayoutInflater.from(RewardPunishCenterActivity.this).inflate(R.layout.item_reward_punish, viewGroup, false);
                }
                JSONObject log = records.get(i);
                ((TextView) view.findViewById(R.id.tv_desc)).setText(log.getString("desc"));
                ((TextView) view.findViewById(R.id.tv_time)).setText(log.getString("create_time"));
                ((TextView) view.findViewById(R.id.tv_money)).setText(log.getString("money"));
                ((TextView) view.findViewById(R.id.tv_status)).setText(getStatusText(log));
                Button btnAppeal = view.findViewById(R.id.btn_appeal);
                btnAppeal.setVisibility(canAppeal(log) ? View.VISIBLE : View.GONE);
                btnAppeal.setOnClickListener(v -> appeal(log));
                return view;
            }
        };
    }

    @Override
    protected void initVariables() {
        // Paired with unregister in onDestroy; EventBus finds onAppealSubmit through its
        // @Subscribe annotation.
        EventBus.getDefault().register(this);
        super.initVariables();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppealSubmit(MessageEvent event) {
        if ("AppealSubmit".equals(event.action)) {
            // The appeal page is on top when this fires, so the dialog is deferred to onResume
            // instead of being shown on a page the user can't see; the list reloads now so the new
            // status is in place on return.
            appealSubmitted = true;
            fetchData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appealSubmitted) {
            // Cleared before showing so the dialog appears once per submission, not on every later
            // resume.
            appealSubmitted = false;
            AppealSuccessfullyDialog.newInstance(null).show(getSupportFragmentManager(), "AppealSuccessfullyDialog");
        }
    }

    private void appeal(JSONObject log) {
        Intent intent = new Intent(this, AppealPunishActivity.class);
        intent.putExtra("log", JSON.toJavaObject(log, RewardPunishLog.class));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
