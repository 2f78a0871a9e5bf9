/*
 * Shows the level rules in two lists built from one server fetch. StandardAdapter and AwardAdapter
 * both read the shared levelDescs list, so one successful response appended to it refreshes both
 * lists. initVariables attaches the adapters to the list views that initView looks up, so initView
 * must run first, and the fetch fills the data after that. Tapping a reward row's look text opens
 * LevelCalcDialog with that level's two calculation descriptions.
 */
package com.evsatro.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.LevelDesc;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.LevelCalcDialog;
import com.evsatro.views.MyListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LevelDescriptionActivity extends BaseActivity {

    private ImageButton btnBack;
    private TextView tvTitle;
    private MyListView lvLevelStandard;
    private MyListView lvLevelReward;

    private StandardAdapter standardAdapter;
    private AwardAdapter awardAdapter;

    /**
     * Backing data for both adapters. It is only ever appended to, once per successful fetch, and
     * is never cleared in this class.
     */
    private List<LevelDesc> levelDescs = new ArrayList<>();

    /**
     * Icons are picked by row position, not by any field of the record, so row 0 shows level1 and
     * row 4 shows level5.
     */
    private int[] levelIcons = {R.drawable.level1, R.drawable.level2, R.drawable.level3,
            R.drawable.level4, R.drawable.level5};

    @Override
    protected void initView() {
        setContentView(R.layout.activity_level_description);
        btnBack = findViewById(R.id.btn_back);
        tvTitle = findViewById(R.id.tv_title);
        lvLevelStandard = findViewById(R.id.lv_level_standard);
        lvLevelReward = findViewById(R.id.lv_level_reward);
        tvTitle.setText("等级说明");
        btnBack.setOnClickListener(view -> finish());
    }

    @Override
    protected void initVariables() {
        // This needs the list views from initView. Each adapter sizes itself from levelDescs, so
        // both lists stay empty until the fetch returns.
        standardAdapter = new StandardAdapter();
        lvLevelStandard.setAdapter(standardAdapter);
        awardAdapter = new AwardAdapter();
        lvLevelReward.setAdapter(awardAdapter);
    }

    @Override
    protected void fetchData() {
        getLevelDesc();
    }

    private void getLevelDesc() {
        // Both callbacks dismiss this dialog, so it closes whether the request fails or a response
        // arrives.
        showProgressDialog();

        OkHttpUtils
                .get()
                .url(UrlConstants.GET_LEVEL_DESC)
                .headers(CommonUtils.getHeader())
                .tag(LevelDescriptionActivity.class)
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
                        // JSONCallBack can deliver a null object, and that case is handled the
                        // same way as a network error.
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        // Any code other than 200 shows the server's own message and leaves both
                        // lists untouched.
                        if (object.getIntValue("code") != 200) {
                            CommonUtils.toast(object.getString("message"));
                        } else {
                            // The data field is parsed as an array of LevelDesc and appended. The
                            // two adapters redraw only after they are notified.
                            levelDescs.addAll(JSON.parseArray(object.getString("data"), LevelDesc.class));
                            standardAdapter.notifyDataSetChanged();
                            awardAdapter.notifyDataSetChanged();
                        }
                    }
                });


    }

    /**
     * Copies the two calculation descriptions of the level at this row into the dialog's
     * arguments, under the keys merchantCalcDesc and runCalcDesc.
     */
    private void lookCalcDesc(int position){
        Bundle bundle = new Bundle();
        bundle.putSerializable("merchantCalcDesc",levelDescs.get(position).getMerchant_calc_desc());
        bundle.putSerializable("runCalcDesc",levelDescs.get(position).getRun_calc_desc());
        LevelCalcDialog.newInstance(bundle).show(getSupportFragmentManager(),"LevelCalcDialog");
    }

    private class StandardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return levelDescs.size();
        }

        @Override
        public Object getItem(int i) {
            return levelDescs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A recycled row already carries its holder in its tag. This avoids inflating the
            // layout and calling findViewById again.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(LevelDescriptionActivity.this).inflate(R.layout.item_level_standard, null);
                holder.ivLevel = view.findViewById(R.id.iv_level);
                holder.tvLevelName = view.findViewById(R.id.tv_level_name);
                holder.tvTargetOrderCount = view.findViewById(R.id.tv_target_order_count);
                holder.tvTargetOntimeScale = view.findViewById(R.id.tv_target_ontime_scale);
                holder.tvTargetUserGrade = view.findViewById(R.id.tv_target_user_grade);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            LevelDesc desc = levelDescs.get(i);
            holder.ivLevel.setImageResource(levelIcons[i]);
            holder.tvLevelName.setText(desc.getLevel_name());
            holder.tvTargetOrderCount.setText(desc.getTarget_order_count());
            // The on-time target is shown with a percent sign appended, so a value of 95 is shown
            // as 95%.
            holder.tvTargetOntimeScale.setText(desc.getTarget_ontime_scale() + "%");
            holder.tvTargetUserGrade.setText(desc.getTarget_user_grade());
            return view;
        }

        class ViewHolder {
            ImageView ivLevel;
            TextView tvLevelName;
            TextView tvTargetOrderCount;
            TextView tvTargetOntimeScale;
            TextView tvTargetUserGrade;
        }
    }

    private class AwardAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return levelDescs.size();
        }

        @Override
        public Object getItem(int i) {
            return levelDescs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(LevelDescriptionActivity.this).inflate(R.layout.item_level_award, null);
                holder.ivLevel = view.findViewById(R.id.iv_level);
                holder.tvLevelName = view.findViewById(R.id.tv_level_name);
                holder.tvHandOrderCount = view.findViewById(R.id.tv_hand_order_count);
                holder.tvAwardMoney = view.findViewById(R.id.tv_award_money);
                holder.tvLook = view.findViewById(R.id.tv_look);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            LevelDesc desc = levelDescs.get(i);
            holder.ivLevel.setImageResource(levelIcons[i]);
            holder.tvLevelName.setText(desc.getLevel_name());
            holder.tvHandOrderCount.setText(desc.getHand_order_count());
            holder.tvAwardMoney.setText(desc.getAward_money());
            // The listener is set on every bind, not only when the row is inflated. That way a
            // recycled row opens the dialog for its current position and not the one it was first
            // built for.
            holder.tvLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lookCalcDesc(i);
                }
            });
            return view;
        }

        class ViewHolder {
            ImageView ivLevel;
            TextView tvLevelName;
            TextView tvHandOrderCount;
            TextView tvAwardMoney;
            TextView tvLook;
        }
    }
}
