package com.evsatro.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.RewardPunishLog;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.AppealSuccessfullyDialog;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 奖惩中心：奖惩记录 {log_id, type（"1" 奖励，"2" 惩罚）, desc, comment, money, create_time, appeal_status}。
 * 未申诉的惩罚可申诉（AppealPunishActivity），提交后 "AppealSubmit" 刷新列表，回到本页显示 AppealSuccessfullyDialog。
 */
public class RewardPunishCenterActivity extends BaseActivity {

    private TextView tvNoRecord;
    private ListView listView;
    private LogAdapter adapter;
    protected List<JSONObject> logs = new ArrayList<>();
    /**
     * 申诉提交时本页在后台，回到本页时再显示“申诉已提交”
     */
    private boolean appealSubmitted = false;

    protected String getTitleText() {
        return "奖惩中心";
    }

    protected String getUrl() {
        return UrlConstants.GET_REWARD_PUNISH_LIST;
    }

    /**
     * appeal_status: "" 未申诉, "0" 申诉中, "1" 申诉通过, "-1" 申诉驳回
     */
    protected String getStatusText(JSONObject log) {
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
        return "2".equals(log.getString("type")) && TextUtils.isEmpty(log.getString("appeal_status"));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reward_punish_center);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getTitleText());
        tvNoRecord = findViewById(R.id.tv_no_record);
        listView = findViewById(R.id.list_view);
    }

    @Override
    protected void initVariables() {
        EventBus.getDefault().register(this);
        adapter = new LogAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        OkHttpUtils.get()
                .url(getUrl())
                .headers(CommonUtils.getHeader())
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        dismissProgressDialog();
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") != 200) {
                            CommonUtils.toast(object.getString("message"));
                            return;
                        }
                        logs.clear();
                        logs.addAll(JSON.parseArray(object.getString("data"), JSONObject.class));
                        adapter.notifyDataSetChanged();
                        tvNoRecord.setVisibility(logs.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppealSubmit(MessageEvent event) {
        if ("AppealSubmit".equals(event.action)) {
            appealSubmitted = true;
            fetchData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appealSubmitted) {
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
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int i) {
            return logs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(RewardPunishCenterActivity.this).inflate(R.layout.item_reward_punish, viewGroup, false);
            }
            JSONObject log = logs.get(i);
            ((TextView) view.findViewById(R.id.tv_desc)).setText(log.getString("desc"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(log.getString("create_time"));
            ((TextView) view.findViewById(R.id.tv_money)).setText(log.getString("money"));
            ((TextView) view.findViewById(R.id.tv_status)).setText(getStatusText(log));
            Button btnAppeal = view.findViewById(R.id.btn_appeal);
            btnAppeal.setVisibility(canAppeal(log) ? View.VISIBLE : View.GONE);
            btnAppeal.setOnClickListener(v -> appeal(log));
            return view;
        }
    }
}
