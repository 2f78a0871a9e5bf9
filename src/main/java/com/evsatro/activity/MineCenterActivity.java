/*
 * Shows the signed-in user's personal center: avatar, name, masked phone, level, role, insurance
 * and real-name status, today's figures, and entries that open other screens. Setup runs in three
 * stages. initView binds the views and registers with EventBus, initVariables reads the launch
 * mode and a stored partner flag, and fetchData fills the header from the global user and starts
 * two requests. One request counts today's figures up from zero; the other replaces the global
 * user and redraws the header through loadUserInfo, and a "getUserInfo" event can repeat that
 * refresh. A bottom sheet picks another mode, which is posted to the server before that mode's
 * main screen replaces the whole task.
 */
package com.evsatro.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.example.runfastpeisong.R;
import com.gyf.immersionbar.ImmersionBar;
import com.evsatro.base.BaseActivity;
import com.evsatro.campus.activities.CampusMainActivity;
import com.evsatro.center.activity.CenterMainActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.ImageLoader;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.User;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.views.InsuranceNewFunction;
import com.zhy.http.okhttp.OkHttpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own clicks: every listener set in initView points at this activity, so all taps
 * arrive in one switch on the view id in onClick.
 */
public class MineCenterActivity extends BaseActivity implements View.OnClickListener {

    private View topView, viewBottom;
    private ImageButton btnBack, btnSetting;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvTel;
    private TextView tvRole, tvLevelName;
    private ImageView ivLevel;
    private RelativeLayout llLevel;
    private LinearLayout llPersonalInfo, llInfo;
    private TextView tvMode, tvLevel, tvRewardPunish, tvMyAppeal, tvSendStatistics, tvAccountBalance, tvReceiptPayment, tvDeposit, tvPayrollRecord;
    private LinearLayout llItem, llGetOrder, llSelfEntry, llCooperationTeam, llHistoryOrders;
    private TextView tvGetOrder, tvSelfEntry, tvCooperationTeam, tvRanking, tvPartner, tvInsurance, tvVerified;
    private LinearLayout llCount, llMoney, llBalance;
    /**
     * Indexed by level minus one, so only levels 1 to 5 have an icon; for example, level 3 picks
     * level3 at index 2.
     */
    private int[] levelIcons = new int[]{R.drawable.level1, R.drawable.level2, R.drawable.level3, R.drawable.level4, R.drawable.level5};
    private ImageView ivInsuranceStatus;
    private TextView tvInsuranceStatus;
    private TextView tvRealNameStatus;
    /**
     * The current mode from the launching intent. initVariables labels 0, 1 and 5, and changeMode
     * compares against it so that confirming the same mode sends no request.
     */
    private int mode = 0;
    TextView tvCount, tvMoney, tvBalance;
    /**
     * Assigned only when a stats response succeeds; it animates the three figures once per
     * response.
     */
    ValueAnimator animator;
    /**
     * Built on the first open and reused afterwards, so the three marker views below stay null
     * until showChangeModeDialog has run once.
     */
    private BottomSheetDialog changeModeDialog;
    /**
     * Selection markers inside the mode sheet. modeSelect leaves exactly one of them visible, and
     * changeMode reads that visibility as the user's choice.
     */
    private ImageView ivTrans, ivNormal, ivCenter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mine_center);
        // Registering lets fetchUser receive events; onDestroy unregisters again, otherwise the
        // bus would keep a reference to this activity after it is gone.
        EventBus.getDefault().register(this);
        // Makes the status and navigation bars transparent, passes top_view as the view sized to
        // the status bar, and keeps dark navigation icons on white.
        ImmersionBar.with(this)
                .statusBarView(R.id.top_view)
                .transparentBar()
                .navigationBarDarkIcon(true)
                .navigationBarColor(R.color.white)
                .init();
        topView = findViewById(R.id.top_view);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnSetting = findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(this);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvTel = findViewById(R.id.tv_tel);
        tvRole = findViewById(R.id.tv_role);
        tvLevelName = findViewById(R.id.tv_level_name);
        ivLevel = findViewById(R.id.iv_level);
        llLevel = findViewById(R.id.ll_level);
        llPersonalInfo = findViewById(R.id.ll_personal_info);
        llPersonalInfo.setOnClickListener(this);
        llInfo = findViewById(R.id.ll_info);
        tvMode = findViewById(R.id.tv_mode);
        tvMode.setOnClickListener(this);
        tvLevel = findViewById(R.id.tv_level);
        tvLevel.setOnClickListener(this);
        tvRewardPunish = findViewById(R.id.tv_reward_punish);
        tvRewardPunish.setOnClickListener(this);
        tvMyAppeal = findViewById(R.id.tv_my_appeal);
        tvMyAppeal.setOnClickListener(this);
        tvSendStatistics = findViewById(R.id.tv_send_statistics);
        tvSendStatistics.setOnClickListener(this);
        tvAccountBalance = findViewById(R.id.tv_account_balance);
        tvAccountBalance.setOnClickListener(this);
        tvReceiptPayment = findViewById(R.id.tv_receipt_payment);
        tvReceiptPayment.setOnClickListener(this);
        tvDeposit = findViewById(R.id.tv_deposit);
        tvDeposit.setOnClickListener(this);
        tvPayrollRecord = findViewById(R.id.tv_payroll_record);
        tvPayrollRecord.setOnClickListener(this);
        llItem = findViewById(R.id.ll_item);
        tvGetOrder = findViewById(R.id.tv_get_order);
        llGetOrder = findViewById(R.id.ll_get_order);
        llGetOrder.setOnClickListener(this);
        tvSelfEntry = findViewById(R.id.tv_self_entry);
        llSelfEntry = findViewById(R.id.ll_self_entry);
        llSelfEntry.setOnClickListener(this);
        tvCooperationTeam = findViewById(R.id.tv_cooperation_team);
        llCooperationTeam = findViewById(R.id.ll_cooperation_team);
        llCooperationTeam.setOnClickListener(this);
        llHistoryOrders = findViewById(R.id.ll_history_orders);
        llHistoryOrders.setOnClickListener(this);
        tvRanking = findViewById(R.id.tv_ranking);
        tvRanking.setOnClickListener(this);
        tvPartner = findViewById(R.id.tv_partner);
        tvPartner.setOnClickListener(this);
        tvInsurance = findViewById(R.id.tv_insurance);
        tvInsurance.setOnClickListener(this);
        tvVerified = findViewById(R.id.tv_verified);
        tvVerified.setOnClickListener(this);
        tvCount = findViewById(R.id.tv_count);
        tvMoney = findViewById(R.id.tv_money);
        tvBalance = findViewById(R.id.tv_balance);
        llCount = findViewById(R.id.ll_count);
        llCount.setOnClickListener(this);
        llMoney = findViewById(R.id.ll_money);
        llMoney.setOnClickListener(this);
        llBalance = findViewById(R.id.ll_balance);
        llBalance.setOnClickListener(this);
        ivInsuranceStatus = findViewById(R.id.iv_insurance_status);
        tvInsuranceStatus = findViewById(R.id.tv_insurance_status);
        tvRealNameStatus = findViewById(R.id.tv_real_name_status);
        viewBottom = findViewById(R.id.view_bottom);
        // view_bottom is shown only on devices that report a navigation bar and is removed from
        // layout on the others.
        if (ImmersionBar.hasNavigationBar(this)) {
            viewBottom.setVisibility(View.VISIBLE);
        } else {
            viewBottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initVariables() {
        // A missing extra counts as 0. This needs tvMode, so initView must already have run; modes
        // other than 0, 1 and 5 keep the label from the layout.
        mode = getIntent().getIntExtra("mode", 0);
        switch (mode) {
            //                普通模式
            case 0:
                tvMode.setText("抢派模式");
                break;
            case 1:
                tvMode.setText("中转模式");
                break;
            case 5:
                tvMode.setText("校园配送模式");
                break;
            default:
                break;
        }
        // A stored partner_master of 1 shows the partner entry; any other value, including a
        // missing key read as 0, hides it and also turns off its clicks.
        if (SharedPreferenceUtil.getInt("partner_master", 0) == 1) {
            tvPartner.setVisibility(View.VISIBLE);
        } else {
            tvPartner.setVisibility(View.GONE);
            tvPartner.setClickable(false);
        }
    }

    @Override
    protected void fetchData() {
//        用户信息的显示
        loadUserInfo();
        // When the integer resource is_independent is 1, both insurance views are hidden.
        // loadUserInfo has already run, so the icon still gets its image but stays out of sight.
        if (getResources().getInteger(R.integer.is_independent) == 1) {
            ivInsuranceStatus.setVisibility(View.GONE);
            tvInsurance.setVisibility(View.GONE);
        }
//        更新信息
        getData();
        // getData and getInfo run at the same time and may answer in either order; they write to
        // different views, so the order does not matter.
        getInfo();
    }

    /**
     * Loads today's count, money and balance. A failed request, a null body or a code other than
     * 200 leaves the three figures as they were.
     */
    private void getData() {
        OkHttpUtils.get()
                .url(UrlConstants.GET_TODAY_MONEY_STAT)
                .headers(CommonUtils.getHeader())
                .tag(MineCenterActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        if (object == null) {
                            return;
                        }
                        if (object.getIntValue("code") == 200) {
                            // On code 200 the data object is read without a null check, so a
                            // success reply must carry it.
                            JSONObject jsonObject = object.getJSONObject("data");
                            int count = jsonObject.getIntValue("count");
                            float money = jsonObject.getFloatValue("money");
                            float balance = jsonObject.getFloatValue("balance");
                            // Runs a 0-to-1 fraction over 1000 ms that starts slow, speeds up and
                            // slows down again, so the figures seem to count up from zero.
                            animator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator.addUpdateListener(animation -> {
                                // Each frame shows the value times the fraction, cast to int.
                                // Example: count 40 at fraction 0.5 shows 20, and money 12.5 at
                                // 0.5 shows 6 because the cast drops the fraction.
                                float fraction = (float) animation.getAnimatedValue();
                                tvCount.setText(String.valueOf((int) (count * fraction)));
                                tvMoney.setText(String.valueOf((int) (money * fraction)));
                                tvBalance.setText(String.valueOf((int) (balance * fraction)));
                            });
                            animator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // At the end the frames are replaced by the server's own
                                    // strings, so a value such as 12.5 shows its decimals only
                                    // once the animation has finished.
                                    tvCount.setText(jsonObject.getString("count"));
                                    tvMoney.setText(jsonObject.getString("money"));
                                    tvBalance.setText(jsonObject.getString("balance"));
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            animator.start();
                        }
                    }
                });
    }

    /**
     * Derives the target mode from which marker is visible: ivTrans gives 1, ivNormal gives 0 and
     * ivCenter gives 5. The checks run in order, so a later visible marker would win, but
     * modeSelect keeps only one visible.
     */
    private void changeMode() {
        int mode = this.mode;
        String targetModeStr;
        if (ivTrans.getVisibility() == View.VISIBLE) {
            mode = 1;
        }
        if (ivNormal.getVisibility() == View.VISIBLE) {
            mode = 0;
        }
        if (ivCenter.getVisibility() == View.VISIBLE) {
            mode = 5;
        }
        // Picking the current mode again returns before the progress dialog and the request; the
        // confirm handler still closes the sheet.
        if (this.mode == mode) {
            return;
        }
        showProgressDialog();
        // Stored in a string because the callback below may only capture effectively final locals,
        // and the local mode is reassigned above; the switch after success matches on this string.
        targetModeStr = String.valueOf(mode);
        OkHttpUtils.post()
                .url(UrlConstants.OPEN_OTHER_MODE)
                .headers(CommonUtils.getHeader())
                .addParams("mode", targetModeStr)
                .tag(MineCenterActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        // The progress dialog is closed first so it never stays open on any path
                        // through the response.
                        dismissProgressDialog();
                        if (object == null) {
                            dismissProgressDialog();
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        // Only code 200 switches screens; the value sent as "mode" chooses the
                        // next activity.
                        if (object.getIntValue("code") == 200) {
                            Intent intent = new Intent();
                            switch (targetModeStr) {
//                            普通模式
                                case "0":
                                    intent.setClass(MineCenterActivity.this, NormalModeActivity.class);
                                    break;
                                case "1":
                                    intent.setClass(MineCenterActivity.this, CampusMainActivity.class);
                                    break;
                                case "5":
                                    intent.setClass(MineCenterActivity.this, CenterMainActivity.class);
                                    break;
                                default:
                                    break;
                            }
                            // NEW_TASK together with CLEAR_TASK finishes every activity in the
                            // current task, this one included, so the new mode's screen becomes
                            // the root and Back does not return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else {
                            // On any other code the server's message is shown and mode keeps its
                            // old value, so the sheet will reselect the old mode next time.
                            CommonUtils.toast(object.getString("message"));
                        }
                    }
                });
    }

    /**
     * Fills the header from GlobalVariables' user; with no user it returns at once and leaves
     * every view as laid out. It runs again after each successful getInfo, so each branch sets
     * both states of its views.
     */
    private void loadUserInfo() {
        if (GlobalVariables.INSTANCE.getUser() == null) {
            return;
        }
        try {
            // A failing image load is caught and printed so the rest of the header still fills in;
            // avatar_default is the placeholder image.
            ImageLoader.loadImageFromHttp(this, GlobalVariables.INSTANCE.getUser().getPhoto(), R.drawable.avatar_default, ivAvatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvName.setText(GlobalVariables.INSTANCE.getUser().getUser_name());
        // Masks the middle of the phone number. Example: 13812345678 becomes 138****5678. The
        // number must have at least 7 characters, or substring throws.
        tvTel.setText(String.format("%s****%s", GlobalVariables.INSTANCE.getUser().getTel().substring(0, 3)
                , GlobalVariables.INSTANCE.getUser().getTel().substring(7)));
        // With no level feature object the level row keeps its current visibility; status "1"
        // shows it and any other status hides it.
        if (GlobalVariables.INSTANCE.getUser().getOpen_level_func() != null) {
            if ("1".equals(GlobalVariables.INSTANCE.getUser().getOpen_level_func().getStatus())) {
                llLevel.setVisibility(View.VISIBLE);
                // The server level must be between 1 and 5 to index levelIcons; 0 or 6 would go
                // past the array.
                ivLevel.setImageResource(levelIcons[GlobalVariables.INSTANCE.getUser().getOpen_level_func().getLevel_info().getLevel() - 1]);
                tvLevelName.setText(GlobalVariables.INSTANCE.getUser().getOpen_level_func().getLevel_info().getLevel_name());
            } else {
                llLevel.setVisibility(View.GONE);
            }
        }
        // tvGetOrder is hidden when quick collect is 1 and shown otherwise; tvSelfEntry below
        // follows the same pattern with show_send_page.
        if (GlobalVariables.INSTANCE.getUser().getAllow_quick_collect() == 1) {
            tvGetOrder.setVisibility(View.GONE);
        } else {
            tvGetOrder.setVisibility(View.VISIBLE);
        }
        if (GlobalVariables.INSTANCE.getUser().getShow_send_page() == 1) {
            tvSelfEntry.setVisibility(View.GONE);
        } else {
            tvSelfEntry.setVisibility(View.VISIBLE);
        }
        // A team id of "0" means no team and shows the placeholder label; getTeam must not return
        // null here.
        if (GlobalVariables.INSTANCE.getUser().getTeam().getTeam_id().equals("0")) {
            tvCooperationTeam.setText("暂无团队");
        } else {
            tvCooperationTeam.setText(GlobalVariables.INSTANCE.getUser().getTeam().getTeam_name());
        }
        // An empty role hides the tag. Role "1" and "2" set the text, and any other non-empty role
        // shows the tag with whatever text it already had.
        if (TextUtils.isEmpty(GlobalVariables.INSTANCE.getUser().getRole())) {
            tvRole.setVisibility(View.GONE);
        } else {
            tvRole.setVisibility(View.VISIBLE);
            if (GlobalVariables.INSTANCE.getUser().getRole().equals("1")) {
                tvRole.setText("全职");
            } else if (GlobalVariables.INSTANCE.getUser().getRole().equals("2")) {
                tvRole.setText("兼职");
            }
        }
        // Insure 1 hides the status text and keeps only the icon. Values other than 0 and 1 leave
        // the layout's defaults. A refreshed user shows the text again.
        tvInsuranceStatus.setVisibility(View.VISIBLE);
        switch (GlobalVariables.INSTANCE.getUser().getIs_insure()) {
            case 0:
                ivInsuranceStatus.setImageResource(R.drawable.weicanbao);
                tvInsuranceStatus.setText("未参保");
                break;
            case 1:
                ivInsuranceStatus.setImageResource(R.drawable.canbaozhong);
                tvInsuranceStatus.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The status text is shown again before the switch so it can be reused after a refresh;
        // only status 1 hides it, and values outside 0 to 4 keep earlier text.
        tvRealNameStatus.setVisibility(View.VISIBLE);
        switch (GlobalVariables.INSTANCE.getUser().getReal_name_auth().getAuth_status()) {
            //    0:认证中 1:已认证 2:未通过 3:已失效 4:未实名
            case 0:
                tvRealNameStatus.setText("认证中");
                break;
            case 1:
                tvRealNameStatus.setVisibility(View.GONE);
                break;
            case 2:
                tvRealNameStatus.setText("未通过");
                break;
            case 3:
                tvRealNameStatus.setText("已失效");
                break;
            case 4:
                tvRealNameStatus.setText("未实名");
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the user from the server. Failures, null bodies and other codes change nothing, so
     * the header keeps showing the cached user.
     */
    private void getInfo() {
        OkHttpUtils.get()
                .url(UrlConstants.GET_INFO)
                .headers(CommonUtils.getHeader())
                .tag(MineCenterActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        if (object == null) {
                            return;
                        }
                        if (object.getIntValue("code") == 200) {
                            // Replaces the global user with the parsed data, copies its phone
                            // number to the global tel, and stores the raw JSON under "user" and
                            // the state under "state" in preferences before redrawing the header.
                            GlobalVariables.INSTANCE.setUser(JSON.parseObject(object.getString("data"), User.class));
                            GlobalVariables.INSTANCE.setUserTel(GlobalVariables.INSTANCE.getUser().getTel());
                            SharedPreferenceUtil.putString("user", object.getString("data"));
                            SharedPreferenceUtil.putString("state", GlobalVariables.INSTANCE.getUser().getState());
                            loadUserInfo();
                        }
                    }
                });
    }

    /**
     * Darkens the screen with alpha 192 out of 255 and highlights tvInsurance with a padding of
     * -8. Auto-dismiss and outside touches are off, so only the component's click closes it. That
     * click opens the insurance introduction and saves true under "showInsuranceNewFunction" in
     * its own preferences file.
     */
    private void showInsuranceNewFunction() {
        GuideBuilder builder = new GuideBuilder()
                .setTargetView(tvInsurance)
                .setAlpha(192)
                .setAutoDismiss(false)
                .setOutsideTouchable(false)
                .setHighTargetGraphStyle(1)
                .setHighTargetPadding(-8);
        InsuranceNewFunction function = new InsuranceNewFunction();
        builder.addComponent(function);
        Guide guide = builder.createGuide();
        guide.show(this);
        function.setOnClick(() -> {
            startActivity(new Intent(this, InsuranceIntroductionActivity.class));
            guide.dismiss();
            getSharedPreferences("showInsuranceNewFunction", MODE_PRIVATE)
                    .edit()
                    .putBoolean("showInsuranceNewFunction", true)
                    .apply();
        });
    }

    /**
     * Opens the mode sheet, building it only once. It may be opened many times; each opening
     * resets the marker to the current mode.
     */
    private void showChangeModeDialog() {
        if (changeModeDialog == null) {
            changeModeDialog = new BottomSheetDialog(this);
            changeModeDialog.setCanceledOnTouchOutside(true);
            View sheetView = LayoutInflater.from(this).inflate(R.layout.layout_mode_change, null);
            RelativeLayout rlTrans = sheetView.findViewById(R.id.rl_trans);
            ivTrans = sheetView.findViewById(R.id.iv_trans);
            RelativeLayout rlNormal = sheetView.findViewById(R.id.rl_normal);
            ivNormal = sheetView.findViewById(R.id.iv_normal);
            RelativeLayout rlCenter = sheetView.findViewById(R.id.rl_center);
            ivCenter = sheetView.findViewById(R.id.iv_center);
            TextView tvConfirm = sheetView.findViewById(R.id.tv_confirm);
            TextView tvCancel = sheetView.findViewById(R.id.tv_cancel);
            changeModeDialog.setContentView(sheetView);
            // Row to index mapping: the trans row selects 0 (ivTrans), the normal row 1 (ivNormal)
            // and the center row 2 (ivCenter), matching the array order in modeSelect.
            rlTrans.setOnClickListener(v -> {
                modeSelect(0);
            });
            rlNormal.setOnClickListener(v -> {
                modeSelect(1);
            });
            rlCenter.setOnClickListener(v -> {
                modeSelect(2);
            });
            // The center row is hidden, so only two rows can be tapped. When mode is 5, ivCenter
            // is still preselected, and confirming without a tap keeps mode 5, so no request is
            // sent.
            rlCenter.setVisibility(View.GONE);
            // changeMode runs before the dismiss; it reads the marker visibility, which dismissing
            // does not change.
            tvConfirm.setOnClickListener(v -> {
                changeMode();
                changeModeDialog.dismiss();
            });
            tvCancel.setOnClickListener(v -> {
                changeModeDialog.dismiss();
            });
        }
        // Mode 0 marks ivNormal, 1 marks ivTrans and 5 marks ivCenter, so taps that were never
        // confirmed are undone on the next opening. Any other mode keeps the last selection.
        switch (this.mode){
            case 0:
                modeSelect(1);
                break;
            case 1:
                modeSelect(0);
                break;
            case 5:
                modeSelect(2);
                break;
            default:
                break;
        }
        changeModeDialog.show();
    }

    /**
     * Hides all three markers and then shows the one at index i, which keeps the choice single. i
     * must be 0 to 2, and the sheet must be built first or the markers are null.
     */
    private void modeSelect(int i) {
        ImageView[] views = new ImageView[]{ivTrans, ivNormal, ivCenter};
        for (ImageView view : views) {
            view.setVisibility(View.GONE);
        }
        views[i].setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the ids given a listener in initView; several ids share a case
        // when they lead to the same screen.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.ll_personal_info:
                startActivity(new Intent(this, PersonalInfoActivity.class));
                break;
            case R.id.tv_mode:
                showChangeModeDialog();
                break;
            case R.id.tv_level:
                // Uses the same test as the header: the level screen opens only when the level
                // feature exists with status "1", otherwise the same toast is shown in both cases.
                if (GlobalVariables.INSTANCE.getUser().getOpen_level_func() != null) {
                    if ("1".equals(GlobalVariables.INSTANCE.getUser().getOpen_level_func().getStatus())) {
                        startActivity(new Intent(this, LevelCenterActivity.class));
                    } else {
                        CommonUtils.toast("暂未开启等级功能");
                    }
                } else {
                    CommonUtils.toast("暂未开启等级功能");
                }
                break;
            case R.id.tv_reward_punish:
                startActivity(new Intent(this, RewardPunishCenterActivity.class));
                break;
            case R.id.tv_my_appeal:
                startActivity(new Intent(this, MyAppealActivity.class));
                break;
            case R.id.tv_send_statistics:
            // The statistics entry and the count and money figures all open the same statistics
            // screen; the balance figure goes with the balance entry below.
            case R.id.ll_count:
            case R.id.ll_money:
                startActivity(new Intent(this, SendStatisticsActivity.class));
                break;
            case R.id.tv_account_balance:
            case R.id.ll_balance:
                startActivity(new Intent(this, AccountBalanceActivity.class));
                break;
            case R.id.tv_receipt_payment:
                startActivity(new Intent(this, ReceiptPaymentActivity.class));
                break;
            case R.id.tv_deposit:
                startActivity(new Intent(this, DepositActivity.class));
                break;
            case R.id.tv_payroll_record:
                startActivity(new Intent(this, XinZhiJieSuanActivity.class));
                break;
            case R.id.ll_get_order:
                // These two gates check the same flags that loadUserInfo uses for tvGetOrder and
                // tvSelfEntry; a value other than 1 shows a no-permission toast instead of opening
                // the screen.
                if (GlobalVariables.INSTANCE.getUser().getAllow_quick_collect() == 1) {
                    startActivity(new Intent(this, GetOrderActivity.class));
                } else {
                    CommonUtils.toast("没有操作权限");
                }
                break;
            case R.id.ll_self_entry:
                if (GlobalVariables.INSTANCE.getUser().getShow_send_page() == 1) {
                    startActivity(new Intent(this, SelfEntryActivity.class));
                } else {
                    CommonUtils.toast("没有操作权限");
                }
                break;
            case R.id.ll_cooperation_team:
                // A user with no team (id "0") whose spread id is not "0" goes to
                // NoTeamSpreadActivity; every other case, including any user in a team, goes to
                // CooperationTeamActivity.
                if (GlobalVariables.INSTANCE.getUser().getTeam().getTeam_id().equals("0")
                        && !GlobalVariables.INSTANCE.getUser().getSpread().getSpread_id().equals("0")) {
                    startActivity(new Intent(this, NoTeamSpreadActivity.class));
                } else {
                    startActivity(new Intent(this, CooperationTeamActivity.class));
                }
                break;
            case R.id.ll_history_orders:
                startActivity(new Intent(this, HistoryOrderActivity.class));
                break;
            case R.id.tv_ranking:
                if (GlobalVariables.INSTANCE.getUser().getOpen_rank_func() == 1) {
                    startActivity(new Intent(this, RankingActivity.class));
                } else {
                    CommonUtils.toast("团队未开启排行榜");
                }
                break;
            case R.id.tv_partner:
                startActivity(new Intent(this, PartnerWebActivity.class));
                break;
            case R.id.tv_insurance:
                startActivity(new Intent(this, InsuranceActivity.class));
                break;
            case R.id.tv_verified:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Statuses 0, 2 and 3 open a dialog first; 1, 4 and any other value go straight to
                // VerifiedActivity, with no prompt.
                switch (GlobalVariables.INSTANCE.getUser().getReal_name_auth().getAuth_status()) {
                    //    0:认证中 1:已认证 2:未通过 3:已失效 4:未实名
                    case 0:
                        builder.setTitle("认证中");
                        // Html.fromHtml renders the team's contact phone in blue inside the
                        // message; status 2 also puts the server's desc text in front of it.
                        builder.setMessage(Html.fromHtml(
                                "<p>待团队审核，若有疑问，请联系团队</p>" +
                                        "<p>团队电话：<font color='#338FFF'>" + GlobalVariables.INSTANCE.getUser().getTeam().getContact_tel() + "</font></p>"));
                        builder.setPositiveButton("知道了", (dialog, which) -> {
                            dialog.dismiss();
                        });
                        builder.show();
                        break;
                    case 2:
                        builder.setTitle("未通过");
                        builder.setMessage(Html.fromHtml(
                                "<p>" + GlobalVariables.INSTANCE.getUser().getReal_name_auth().getDesc() + "，如有疑问请联系团队</p>" +
                                        "<p>团队电话：<font color='#338FFF'>" + GlobalVariables.INSTANCE.getUser().getTeam().getContact_tel() + "</font></p>"));
                        // Statuses 2 and 3 offer the same two buttons: one opens VerifiedActivity
                        // to verify again and the other only closes the dialog.
                        builder.setPositiveButton("重新认证", (dialog, which) -> {
                            startActivity(new Intent(this, VerifiedActivity.class));
                            dialog.dismiss();
                        });
                        builder.setNegativeButton("稍后认证", (dialog, which) -> {
                            dialog.dismiss();
                        });
                        builder.show();
                        break;
                    case 3:
                        builder.setTitle("已失效");
                        builder.setMessage(Html.fromHtml(
                                "<p>您的实名认证资料已失效，请重新认证</p>" +
                                        "<p>团队电话：<font color='#338FFF'>" + GlobalVariables.INSTANCE.getUser().getTeam().getContact_tel() + "</font></p>"));
                        builder.setPositiveButton("重新认证", (dialog, which) -> {
                            startActivity(new Intent(this, VerifiedActivity.class));
                            dialog.dismiss();
                        });
                        builder.setNegativeButton("稍后认证", (dialog, which) -> {
                            dialog.dismiss();
                        });
                        builder.show();
                        break;
                    default:
                        startActivity(new Intent(this, VerifiedActivity.class));
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread, so the refresh may start from any thread that posts the event.
     * Events with any action other than "getUserInfo" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fetchUser(MessageEvent event) {
        if ("getUserInfo".equals(event.action)) {
            getInfo();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // All three requests use this class as their tag, so this single call cancels any of them
        // still pending once the activity is going away.
        OkHttpUtils.getInstance().cancelTag(MineCenterActivity.class);
        super.onDestroy();
    }
}
