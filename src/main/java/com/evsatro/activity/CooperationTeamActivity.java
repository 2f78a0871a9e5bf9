/*
 * Shows the courier's cooperation teams and lets them switch the active team or end a cooperation.
 * onCreate reads the user's team id from GlobalVariables: "0" with is_oem 1 loads pending join
 * appeals, "0" with is_oem 0 shows the no-team panel at once, and any other value, including the
 * empty default, loads related teams. Both loaders refill the shared merchants list in place, pick
 * which panels are visible, and notify the inner adapter. The edit button toggles between a
 * selection mode, where tapping a row confirms a switch through selectTeam, and an edit mode with
 * per-row dismiss buttons that post a cancellation and then force a logout through quitLogin.
 * Every request is tagged with the activity class so onDestroy can cancel whatever is still
 * pending.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.global.GlobalVariables;
import com.evsatro.helperinfo.CooperationMerchant;
import com.evsatro.http.HttpGetUtils;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.PushHelper;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.evsatro.util.SharedPreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;


/**
 * Acts as its own click listener for the back and edit buttons; row taps reach itemClick and
 * onDismiss through the inner adapter's listeners.
 */
public class CooperationTeamActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private Button btnEdit;
    private TextView tvTitle;
    private LinearLayout llNoTuandui;
    private LinearLayout llNoTuanduiOEM;
    private RecyclerView mRecyclerView;

    private CooperationTeamAdapter adapter;
    /**
     * Edit-mode flag mirrored into the adapter's status: 0 means rows are tappable for switching,
     * 1 means dismiss buttons show instead; only the btn_edit branch of onClick changes it.
     */
    private int adapterStatus=0;
    /**
     * Held by reference by the adapter, so loaders must clear and addAll into this same list
     * rather than assign a new one, or the adapter would keep showing the old rows.
     */
    private ArrayList<CooperationMerchant>merchants=new ArrayList<>();

    private TextView tvNotice;
    /**
     * Stays empty unless the global user has a non-empty team id; an empty value takes the
     * getRelateTeams branch in onCreate, while "0" is treated as having no team.
     */
    private String team_id="";

    /**
     * Read from the launching intent with a default of 0; when it is 1, both the back button and
     * system back only show a toast, so the screen can be left only by switching teams.
     */
    private int need_select_team;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_tuandui);
        initView();
        // The adapter is attached before any request starts so the network callbacks can call
        // notifyDataSetChanged on it.
        adapter=new CooperationTeamAdapter(merchants);
        mRecyclerView.setAdapter(adapter);

        need_select_team=getIntent().getIntExtra("need_select_team",0);

        if (GlobalVariables.INSTANCE.getUser().getTeam().getTeam_id()!=null&&!GlobalVariables.INSTANCE.getUser().getTeam().getTeam_id().isEmpty())
            team_id=GlobalVariables.INSTANCE.getUser().getTeam().getTeam_id();

        // For example, team "0" with is_oem 1 asks for join appeals; team "0" with is_oem 0 makes
        // no request and shows only the no-team panel; team "12" or "" loads related teams.
        if (team_id.equals("0")&&getResources().getInteger(R.integer.is_oem)==1)
            getTeamJoinAppeals();
        else if (team_id.equals("0")&&getResources().getInteger(R.integer.is_oem)==0){
            llNoTuandui.setVisibility(View.VISIBLE);
            llNoTuanduiOEM.setVisibility(View.GONE);
            tvNotice.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }else
            getRelateTeams();
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this class, so no callback touches the views after the
        // activity is gone.
        OkHttpUtils.getInstance().cancelTag(CooperationTeamActivity.class);
        super.onDestroy();
    }

    private void initView(){
        btnBack = this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = this.findViewById(R.id.tv_title);

        tvNotice= findViewById(R.id.tv_notice);

        llNoTuanduiOEM= findViewById(R.id.ll_no_tuandui_oem);
        llNoTuandui= findViewById(R.id.ll_no_tuandui);
        mRecyclerView= findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        btnEdit= findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(this);

        tvTitle.setText("\u5408\u4f5c\u56e2\u961f");
    }

    private void getTeamJoinAppeals(){
       // JSONCallBack hands over an already parsed object, which can be null, hence the null check
       // before reading code.
       OkHttpUtils.get().url(UrlConstants.GET_TEAM_JOIN_APPEAL).tag(CooperationTeamActivity.class).headers(CommonUtils.getHeader()).build().execute(new JSONCallBack() {
           @Override
           public void onError(Call call, Exception e, int id) {
               CommonUtils.toast("\u7f51\u7edc\u5f02\u5e38");
           }

           @Override
           public void onResponse(JSONObject object, int id) {
               if (object==null)
                   CommonUtils.toast("\u7f51\u7edc\u5f02\u5e38");
               else {
                   if (object.getIntValue("code")!=200)
                       CommonUtils.toast(object.getString("message"));
                   else {
                       merchants.clear();
                       // Rows come from the data field; an empty array leads to the OEM empty
                       // panel below.
                       merchants.addAll(JSON.parseArray(object.getString("data"), CooperationMerchant.class));

                       // Zero appeals shows only the OEM empty panel; otherwise the appeals are
                       // listed under a notice and the edit button stays hidden, so appeal rows
                       // cannot enter dismiss mode from here.
                       if (merchants.size()==0) {
                           llNoTuanduiOEM.setVisibility(View.VISIBLE);
                           llNoTuandui.setVisibility(View.GONE);
                           tvNotice.setVisibility(View.GONE);
                           btnEdit.setVisibility(View.GONE);
                           mRecyclerView.setVisibility(View.GONE);
                       }else{
                           llNoTuandui.setVisibility(View.GONE);
                           llNoTuanduiOEM.setVisibility(View.GONE);
                           tvNotice.setVisibility(View.VISIBLE);
                           tvNotice.setText("系统已提交您的入驻申请，待团队审核通过后方可达成合作");
                           btnEdit.setVisibility(View.GONE);
                           mRecyclerView.setVisibility(View.VISIBLE);
                       }

                       adapter.notifyDataSetChanged();

                   }
               }
           }
       });
    }

    final void getRelateTeams(){
        // The connectivity check runs first, so an offline device gets a toast and no request is
        // sent.
        if (HttpGetUtils.isOpenNetwork(this)){
            OkHttpUtils.get().url(UrlConstants.GET_RELATE_TEAMS).headers(CommonUtils.getHeader()).tag(CooperationTeamActivity.class).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    CommonUtils.toast("\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }

                @Override
                public void onResponse(String response, int id) {
                    try{
                        // Malformed text throws JSONException, which the catch below turns into a
                        // toast; a non-200 code shows the server's message instead.
                        JSONObject object= JSON.parseObject(response);
                        if (object.getIntValue("code")==200){
                            merchants.clear();
                            merchants.addAll(JSON.parseArray(object.getString("data"),CooperationMerchant.class));

                            if (merchants.size()==0){
                                // The empty panel depends on is_oem; a value other than 0 or 1
                                // leaves both panels as they were.
                                if (getResources().getInteger(R.integer.is_oem)==1){
                                    llNoTuanduiOEM.setVisibility(View.VISIBLE);
                                    llNoTuandui.setVisibility(View.GONE);
                                }else if (getResources().getInteger(R.integer.is_oem)==0){
                                    llNoTuanduiOEM.setVisibility(View.GONE);
                                    llNoTuandui.setVisibility(View.VISIBLE);
                                }
                                tvNotice.setVisibility(View.GONE);
                                btnEdit.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.GONE);
                            }else{
                                llNoTuandui.setVisibility(View.GONE);
                                llNoTuanduiOEM.setVisibility(View.GONE);
                                // In this branch tvNotice keeps whatever text it already has and
                                // btnEdit's visibility is left unchanged.
                                tvNotice.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }

                            adapter.notifyDataSetChanged();
                        }else{
                            CommonUtils.toast(object.getString("message"));
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                        CommonUtils.toast("\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    }
                }
            });
        }else
            CommonUtils.toast("\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u8fde\u63a5\u7f51\u7edc");
    }

    /**
     * Inner, non-static adapter, so it can call back into the activity's itemClick and onDismiss
     * and read its resources for the status colours.
     */
    public class CooperationTeamAdapter extends RecyclerView.Adapter<CooperationTeamAdapter.ViewHolder> {
        private ArrayList<CooperationMerchant>mData;
        /**
         * 0 is selection mode, any other value shows dismiss buttons and makes rows non-clickable;
         * changed only through setStatus.
         */
        private int status=0;

        public CooperationTeamAdapter(ArrayList<CooperationMerchant> data){
            mData=data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cooperation_tuandui,parent,false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final CooperationMerchant merchant=mData.get(position);
            holder.tvName.setText(merchant.getTeam_name());
            holder.tvTel.setText(merchant.getTel());
            holder.tvAddress.setText(merchant.getAddress());
            // Default for the dismiss button from the mode; the appeal-status block below can
            // override it.
            holder.btnDismissCooperation.setVisibility(status==0?View.GONE:View.VISIBLE);

            // Only a selected value of exactly "1" shows the tick; INVISIBLE instead of GONE keeps
            // the row layout the same width either way.
            holder.ivSelect.setVisibility("1".equals(merchant.getSelected())?View.VISIBLE:View.INVISIBLE);

            // Listeners are rebuilt on each bind and capture the bound position, which the
            // activity methods then use to index merchants.
            holder.btnDismissCooperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDismiss(position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClick(position);
                }
            });

            // Must come after setOnClickListener, because setting a listener makes the view
            // clickable again; in edit mode this blocks team switching from a row tap.
            holder.itemView.setClickable(status==0);

            // A non-empty appeal status always hides the dismiss button, even in edit mode, and
            // shows the status label: "0" in blue, "-1" in red.
            if (!TextUtils.isEmpty(merchant.getAppeal_status())){
                holder.btnDismissCooperation.setVisibility(View.GONE);
                holder.tvStatus.setVisibility(View.VISIBLE);

                if (merchant.getAppeal_status().equals("0")){
                    holder.tvStatus.setText("审核中");
                    holder.tvStatus.setTextColor(getResources().getColor(R.color.text_blue));
                }else if (merchant.getAppeal_status().equals("-1")){
                    holder.tvStatus.setText("被拒绝");
                    holder.tvStatus.setTextColor(getResources().getColor(R.color.text_red));
                }
            }else{
                // Rows without an appeal status follow the mode again and hide the label, which
                // matters because recycled holders may still show it from an appeal row.
                holder.btnDismissCooperation.setVisibility(status==0?View.GONE:View.VISIBLE);
                holder.tvStatus.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Rebinds every row so the dismiss buttons and clickability follow the new mode at once.
         */
        public void setStatus(int status){
            this.status=status;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView ivSelect;
            TextView tvName;
            TextView tvTel;
            TextView tvAddr;
            Button btnDismissCooperation;
            TextView tvAddress;

            TextView tvStatus;

            public ViewHolder(View itemView) {
                super(itemView);
                ivSelect= itemView.findViewById(R.id.iv_select);
                tvName= itemView.findViewById(R.id.tv_name);
                tvTel= itemView.findViewById(R.id.tv_tel);
                btnDismissCooperation=itemView.findViewById(R.id.btn_dismiss_cooperation);
                tvAddr= itemView.findViewById(R.id.tvAddr);
                tvAddress= itemView.findViewById(R.id.tv_address);
                tvStatus= itemView.findViewById(R.id.tv_status);
            }
        }
    }

    /**
     * Asks for confirmation before ending cooperation with the team at this position; the request
     * and everything after it happen only on the positive button.
     */
    private void onDismiss(final int position){
        new AlertDialog.Builder(this).setTitle("解除合作")
                .setMessage("是否解除与<" + merchants.get(position).getTeam_name() + ">的合作关系? 解除后关联后，需重新登录。方可继续正常使用")
                .setNegativeButton("否", (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton("确认", (dialog, which) -> {
                    // Uses the application context for the connectivity check; when offline the
                    // dialog closes and a toast is shown without a request.
                    if (HttpGetUtils.isOpenNetwork(RunFastApplication.getAppInstance())) {
                        OkHttpUtils.post().url(UrlConstants.CANCEL_COURIER_RELATE_TEAM).headers(CommonUtils.getHeader())
                                .addParams("team_id", String.valueOf(merchants.get(position).getTeam_id()))
                                .tag(CooperationTeamActivity.class)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        CommonUtils.toast("请稍后重试");
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        try {
                                            JSONObject object = JSON.parseObject(response);
                                            // On success the list is reloaded and quitLogin opens
                                            // a non-cancelable dialog, so the user has to log in
                                            // again after the relation is removed.
                                            if (object.getIntValue("code") == 200){
                                                dialog.dismiss();
                                                getRelateTeams();
                                                quitLogin();
                                            } else {
                                                // On failure the list is still reloaded, then the
                                                // server's message is shown in a plain dialog rather
                                                // than a toast.
                                                getRelateTeams();
                                                dialog.dismiss();
                                                new AlertDialog.Builder(CooperationTeamActivity.this).setMessage(object.getString("message"))
                                                        .setPositiveButton("知道了", (d, w) -> d.dismiss())
                                                        .show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            CommonUtils.toast("请稍后重试");
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    } else {
                        dialog.dismiss();
                        CommonUtils.toast("没有网络连接，请连接网络");
                    }
                })
                .show();
    }

    /**
     * Its only button clears saved preferences and the global user, removes push tags, and opens
     * LoginActivity in a fresh task; setCancelable(false) leaves no other way out.
     */
    final void quitLogin(){
        new AlertDialog.Builder(this).setTitle("解除成功")
                .setMessage("需重新登录,方可继续正常使用")
                .setCancelable(false)
                .setPositiveButton("\u91cd\u65b0\u767b\u5f55", (dialogInterface, i) -> {
                    SharedPreferenceUtil.logout();
                    GlobalVariables.INSTANCE.logout();
                    PushHelper.INSTANCE.aliyunUnbindTag();
                    PushHelper.INSTANCE.cleanTags();
                    Intent intent = new Intent(this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK drops every activity in the current task, so back
                    // cannot return to screens of the logged-out session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                })
                .show();
    }

    /**
     * Posts the chosen team id as the current team; on success shows a toast and restarts
     * NormalModeActivity in a cleared task, and otherwise shows the server's message.
     */
    private void selectTeam(final int position){
        OkHttpUtils.post().url(UrlConstants.SELECT_TEAM).headers(CommonUtils.getHeader()).addParams("team_id", merchants.get(position).getTeam_id()).tag(CooperationTeamActivity.class).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                CommonUtils.toast("\u7f51\u7edc\u5f02\u5e38");

            }

            @Override
            public void onResponse(String response, int id) {
                try{
                    JSONObject object= JSON.parseObject(response);
                    if (object.getIntValue("code")==200){
                        CommonUtils.toast("\u5207\u6362\u6210\u529f");
                        // The task is cleared so the main screen starts over with the new team and
                        // this screen cannot be reached with back.
                        Intent intent = new Intent(CooperationTeamActivity.this, NormalModeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }else
                        CommonUtils.toast(object.getString("message"));
                }catch (JSONException e){
                    e.printStackTrace();
                    CommonUtils.toast("\u7f51\u7edc\u5f02\u5e38");

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back and edit buttons are registered with this listener, so other ids fall
        // through doing nothing.
        switch (v.getId()){
            case R.id.btn_back:
                if (need_select_team==1) {
                    CommonUtils.toast("请选择团队");
                }else
                    finish();
                break;

            case R.id.btn_edit:
                // Toggles between 0 and 1, pushes the new value to the adapter and swaps the
                // button label, so pressing twice returns to selection mode.
                if (adapterStatus==0){
                    adapterStatus=1;
                    adapter.setStatus(adapterStatus);
                    btnEdit.setText("\u53d6\u6d88\u7f16\u8f91");
                }else{
                    adapterStatus=0;
                    adapter.setStatus(adapterStatus);
                    btnEdit.setText("\u7f16\u8f91");
                }
                break;
        }
    }

    /**
     * Row taps only arrive in selection mode, since edit mode makes rows non-clickable; confirming
     * calls selectTeam with the same position and cancelling just closes the dialog.
     */
    private void itemClick(final int position){
        new AlertDialog.Builder(this).setMessage("\u786e\u8ba4\u5207\u6362<"+merchants.get(position).getTeam_name()+">"+"\u4e3a\u5f53\u524d\u670d\u52a1\u56e2\u961f\uff1f")
                .setPositiveButton("\u786e\u8ba4", (dialogInterface, i) -> selectTeam(position))
                .setNegativeButton("\u53d6\u6d88", (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button: with need_select_team at 1 the system back only shows a
        // toast.
        if (need_select_team==1) {
            CommonUtils.toast("请选择团队");
        }else
            super.onBackPressed();
    }
}
