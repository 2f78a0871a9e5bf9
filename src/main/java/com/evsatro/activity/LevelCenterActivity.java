/*
 * Shows the signed-in user's level and three cycle metrics: order count, on-time rate and comment
 * score. Each metric is compared with the targets for either keeping the current level (grading)
 * or moving up (level_up). fetchData fills the avatar and level from GlobalVariables, then
 * getCheckData fetches the current values and both target sets. On success it animates the grading
 * targets. The two tabs in onClick swap which target set doAnim draws. The shared isUp flag tells
 * doAnim and its end listeners which icon set to use. doAnim cancels the previous animators before
 * resetting the bars, so the three animations never overlap.
 */
package com.evsatro.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.gyf.immersionbar.ImmersionBar;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.ShadowDrawable;
import com.zhy.http.okhttp.OkHttpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;

/**
 * 等级中心
 *
 */

public class LevelCenterActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private TextView tvTitle;
    private CircleImageView ivAvatar;
    private ImageView ivLevel;
    private TextView tvLevelName;
    private TextView tvExtraTime;
    private LinearLayout llCurrentLevel;

    private ProgressBar progressOrderCount;
    private TextView tvOrderCount;
    private TextView tvOrderCountTarget;
    private LinearLayout llPinOrderCount;
    private View viewProgressOrderCountPoint;
    private ImageView ivPassOrderCount;

    private ProgressBar progressOnTime;
    private TextView tvOnTime;
    private TextView tvOnTimeTarget;
    private LinearLayout llPinOnTime;
    private View viewProgressOnTimePoint;
    private ImageView ivPassOnTime;

    private ProgressBar progressScore;
    private TextView tvScore;
    private TextView tvScoreTarget;
    private LinearLayout llPinScore;
    private View viewProgressScorePoint;
    private ImageView ivPassScore;

    private LinearLayout llLeaderboard;
    private LinearLayout llRecord;

    private LinearLayout llProgress;
    private TextView tvHighestLevel;

    private ImageButton btnTips;

    private TextView tvLevelGrading;
    private TextView tvLevelUp;


    private CheckData checkDataNow;
    private CheckData checkDataGrading;
    private CheckData checkDataUp;

    /**
     * Level icons indexed by level minus one, so level 1 maps to level1 and level 5 to level5.
     */
    private int[] levelIcons = new int[]{
            R.drawable.level1,
            R.drawable.level2,
            R.drawable.level3,
            R.drawable.level4,
            R.drawable.level5,
    };

    /**
     * True while the level-up tab is selected. doAnim and its end listeners read it when they run,
     * not when they were created, to pick between the "up" and "pass" icon sets.
     */
    private boolean isUp = false;

    /**
     * Kept in fields so the next doAnim call can cancel the previous run before starting new ones.
     */
    private ValueAnimator animatorCount;
    private ValueAnimator animatorOnTime;
    private ValueAnimator animatorScore;

    private View viewBottom;

    @Override
    protected void initView() {
        // The layout must be set before any of the findViewById calls below, or they return null.
        setContentView(R.layout.activity_level_center);

        // Makes the status bar transparent and uses top_view as its placeholder; the navigation
        // bar gets a white background with dark icons.
        ImmersionBar.with(this)
                .statusBarView(R.id.top_view)
                .transparentBar()
                .navigationBarDarkIcon(true)
                .navigationBarColor(R.color.white)
                .init();

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            finish();
        });

        tvTitle = findViewById(R.id.tv_title);
        ivAvatar = findViewById(R.id.iv_avatar);
        ivLevel = findViewById(R.id.iv_level);
        tvLevelName = findViewById(R.id.tv_level_name);
        tvExtraTime = findViewById(R.id.tv_extra_time);
        llCurrentLevel = findViewById(R.id.ll_current_level);
        llCurrentLevel.setOnClickListener(this);

        progressOrderCount = findViewById(R.id.progress_order_num);
        tvOrderCount = findViewById(R.id.tv_order_count);
        tvOrderCountTarget = findViewById(R.id.tv_order_count_target);
        llPinOrderCount = findViewById(R.id.ll_pin_order_count);
        viewProgressOrderCountPoint = findViewById(R.id.view_progress_order_count_point);
        ivPassOrderCount = findViewById(R.id.iv_pass_order_count);

        progressOnTime = findViewById(R.id.progress_on_time);
        tvOnTime = findViewById(R.id.tv_on_time);
        tvOnTimeTarget = findViewById(R.id.tv_on_time_target);
        llPinOnTime = findViewById(R.id.ll_pin_on_time);
        viewProgressOnTimePoint = findViewById(R.id.view_progress_on_time_point);
        ivPassOnTime = findViewById(R.id.iv_pass_on_time);

        progressScore = findViewById(R.id.progress_score);
        tvScore = findViewById(R.id.tv_score);
        tvScoreTarget = findViewById(R.id.tv_score_target);
        llPinScore = findViewById(R.id.ll_pin_score);
        viewProgressScorePoint = findViewById(R.id.view_progress_score_point);
        ivPassScore = findViewById(R.id.iv_pass_score);

        llLeaderboard = findViewById(R.id.ll_leaderboard);
        llLeaderboard.setOnClickListener(this);
        llRecord = findViewById(R.id.ll_record);
        llRecord.setOnClickListener(this);

        btnTips = findViewById(R.id.btn_tips);
        btnTips.setOnClickListener(this);

        tvLevelGrading = findViewById(R.id.tv_level_grading);
        tvLevelGrading.setOnClickListener(this);
        tvLevelUp = findViewById(R.id.tv_level_up);
        tvLevelUp.setOnClickListener(this);

        llProgress = findViewById(R.id.ll_progress);
        tvHighestLevel = findViewById(R.id.tv_highest_level);

        viewBottom = findViewById(R.id.view_bottom);
        
        // Each progress point is drawn as a white circle with a 3 dp shadow, one shadow colour per
        // metric, so the point matches its bar.
        ShadowDrawable.setShadowDrawable(
                viewProgressOrderCountPoint,
                ShadowDrawable.SHAPE_CIRCLE,
                Color.parseColor("#FFFFFF"),
                0,
                Color.parseColor("#F20F8FFF"),
                CommonUtils.dp2px(3.0F),
                0,
                0
        );
        ShadowDrawable.setShadowDrawable(
                viewProgressOnTimePoint,
                ShadowDrawable.SHAPE_CIRCLE,
                Color.parseColor("#FFFFFF"),
                0,
                Color.parseColor("#F217CE28"),
                CommonUtils.dp2px(3.0F),
                0,
                0
        );
        ShadowDrawable.setShadowDrawable(
                viewProgressScorePoint,
                ShadowDrawable.SHAPE_CIRCLE,
                Color.parseColor("#FFFFFF"),
                0,
                Color.parseColor("#F2FF510D"),
                CommonUtils.dp2px(3.0F),
                0,
                0
        );

        // The bottom spacer view is shown only when ImmersionBar reports that the device has a
        // navigation bar.
        if (ImmersionBar.hasNavigationBar(this)) {
            viewBottom.setVisibility(View.VISIBLE);
        } else {
            viewBottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void fetchData() {
        // Any exception while loading the avatar, such as a missing user or photo, is swallowed so
        // the level icon and the network request below still run.
        try {
            ImageLoader.loadImageFromHttp(
                    this,
                    GlobalVariables.INSTANCE.getUser().getPhoto(),
                    R.drawable.avatar_default,
                    ivAvatar);
        } catch (Exception e) {
        }

        // The server level is 1-based while the array is 0-based; a level outside 1 to 5 would
        // throw ArrayIndexOutOfBoundsException here.
        ivLevel.setImageResource(levelIcons[GlobalVariables.INSTANCE.getUser().getOpen_level_func().getLevel_info().getLevel() - 1]);
        tvLevelName.setText(GlobalVariables.INSTANCE.getUser().getOpen_level_func().getLevel_info().getLevel_name());

        // The level icon and name come from the cached user and show at once; the metric bars wait
        // for this request.
        getCheckData();

    }

    private void getCheckData() {
        // The progress dialog is dismissed in both onError and onResponse, so every outcome closes
        // it.
        showProgressDialog();

        // Tagging the request with this class lets OkHttpUtils find or cancel it by that tag.
        OkHttpUtils
                .get()
                .url(UrlConstants.GET_CYCLE_CHECK_DATA)
                .headers(CommonUtils.getHeader())
                .tag(LevelCenterActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();

                        if (response == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }

                        // Success is judged by the "code" field in the JSON body, not by the HTTP
                        // status. Any other code shows the server's "message" and leaves the
                        // earlier CheckData fields unchanged.
                        if (response.getIntValue("code") == 200) {
                            JSONObject data = response.getJSONObject("data");

                            // "now", "grading" and "level_up" are nested JSON objects parsed into
                            // CheckData. checkDataNow supplies the current values every doAnim
                            // call compares against.
                            checkDataNow =
                                    JSON.parseObject(data.getString("now"), CheckData.class);
                            checkDataGrading =
                                    JSON.parseObject(data.getString("grading"), CheckData.class);
                            checkDataUp = JSON.parseObject(data.getString("level_up"), CheckData.class);

                            tvExtraTime.setText(data.getString("extra_time"));
                            // The grading tab is the default view, so the flag is reset before the
                            // first animation uses it.
                            isUp = false;
                            // The first animation always shows the keep-level targets.
                            doAnim(checkDataGrading);

                        } else {
                            CommonUtils.toast(response.getString("message"));
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_current_level:
                startActivity(new Intent(this, LevelDescriptionActivity.class));
                break;
            case R.id.ll_leaderboard:
                startActivity(new Intent(this, LevelLeaderboardActivity.class));
                break;
            case R.id.ll_record:
                startActivity(new Intent(this, LevelRecordActivity.class));
                break;
            case R.id.btn_tips:
                new AlertDialog.Builder(this)
                        .setTitle("保级升级标准说明")
                        .setMessage("1.完成单量、送达准时率、用户评分都需达到目标，结算时才能保级或升级。\n" +
                                "2.开始计算的时间为考核周期开始的第一天。\n" +
                                "3.若订单接单时间和送达时间跨越考核周期，不计入结算。")
                        .setPositiveButton("知道了", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
                break;
            case R.id.tv_level_grading:
                // Acts only when switching away from the level-up tab; tapping the already
                // selected grading tab does nothing.
                if (isUp) {
                    tvLevelGrading.setBackgroundResource(R.drawable.bg_corner_left_30dp_blue);
                    tvLevelGrading.setTextColor(getResources().getColor(R.color.white));
                    tvLevelUp.setBackgroundResource(R.drawable.bg_corner_right_30dp_stroke_blue);
                    tvLevelUp.setTextColor(getResources().getColor(R.color.text_grey));
                    llProgress.setVisibility(View.VISIBLE);
                    tvHighestLevel.setVisibility(View.GONE);
                    isUp = false;
                    doAnim(checkDataGrading);
                }
                break;
            case R.id.tv_level_up:
                // checkDataUp is set only by a successful getCheckData response; until then the tab
                // does not switch.
                if (!isUp && checkDataUp != null) {
                    tvLevelGrading.setBackgroundResource(R.drawable.bg_corner_left_30dp_stroke_blue);
                    tvLevelGrading.setTextColor(getResources().getColor(R.color.text_grey));
                    tvLevelUp.setBackgroundResource(R.drawable.bg_corner_right_30dp_blue);
                    tvLevelUp.setTextColor(getResources().getColor(R.color.white));
                    isUp = true;

                    // All targets zero: already at the highest level
                    if (checkDataUp.getComment_score() == 0
                            && checkDataUp.getOntime_scale() == 0
                            && checkDataUp.getOrder_count() == 0){
                        // INVISIBLE rather than GONE keeps the progress area's space, so the
                        // layout does not jump when the highest-level text appears.
                        llProgress.setVisibility(View.INVISIBLE);
                        tvHighestLevel.setVisibility(View.VISIBLE);
                        return;
                    }
                    llProgress.setVisibility(View.VISIBLE);
                    tvHighestLevel.setVisibility(View.GONE);

                    // Reached only when at least one level-up target is non-zero.
                    doAnim(checkDataUp);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Animates all three metric rows against the targets in checkData, always comparing them with
     * checkDataNow. It must not run before checkDataNow is set. A metric counts as met when
     * current is greater than or equal to target; its end icon uses the isUp value current when
     * the animation ends.
     */
    private void doAnim(CheckData checkData) {
        // ValueAnimator.cancel also fires onAnimationEnd on the old listeners, which may set a
        // pass icon. The resets below run after all three cancels, so they overwrite any such
        // icon.
        if (animatorCount != null) {
            animatorCount.cancel();
        }
        if (animatorOnTime != null) {
            animatorOnTime.cancel();
        }
        if (animatorScore != null) {
            animatorScore.cancel();
        }

        // Resets the row to zero so a tab switch animates from the start rather than from the
        // previous tab's values.
        tvOrderCountTarget.setText("/0");
        progressOrderCount.setProgress(0);
        tvOrderCount.setText("0");
        ivPassOrderCount.setImageResource(isUp ? R.drawable.not_up : R.drawable.not_pass);
        llPinOrderCount.setTranslationX(0);
        viewProgressOrderCountPoint.setTranslationX(0);

        float orderCount = checkDataNow.getOrder_count();
        float orderCountTarget = checkData.getOrder_count();
        // The order target is shown as a whole number, for example 40.0f becomes "/40".
        tvOrderCountTarget.setText("/" + ((int) orderCountTarget));

        // This is the order-count bar's width, reused for the on-time and score pins. getWidth
        // returns 0 before layout, and then no pin moves.
        int w = progressOrderCount.getWidth();

        // If the target is met, the bar is driven by the animated fraction and always fills to
        // 100, while the text still counts up to the real value. For example, 50 orders against a
        // target of 40 shows a full bar and "50".
        if (orderCount >= orderCountTarget) {
            animatorCount = ValueAnimator.ofFloat(0, orderCount);
            animatorCount.setDuration(1000);
            animatorCount.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                float progress = animation.getAnimatedFraction();
                progressOrderCount.setProgress((int) (progress * 100));
                tvOrderCount.setText(String.valueOf((int) value));
            });
        } else {
            animatorCount = ValueAnimator.ofFloat(0, orderCount);
            animatorCount.setDuration(1000);
            animatorCount.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                // If the target is not met, the bar shows the ratio. For example, 30 orders
                // against 40 ends at (int)(30 / 40 * 100) = 75.
                progressOrderCount.setProgress((int) (value / orderCountTarget * 100));
                tvOrderCount.setText(String.valueOf((int) value));
            });
        }
        animatorCount.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (orderCount >= orderCountTarget) {
                    ivPassOrderCount.setImageResource(isUp ? R.drawable.up_order_count : R.drawable.pass_order_count);
                } else {
                    ivPassOrderCount.setImageResource(isUp ? R.drawable.not_up : R.drawable.not_pass);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // A met target moves the pin the full bar width; otherwise it moves in proportion. For
        // example, 30 of 40 on a 400 px bar gives 300.
        int translationXCount = orderCount >= orderCountTarget ? w : (int) (orderCount / orderCountTarget * w);
        // Offsets above 5 px are pulled back by 5, so the example above ends at 295. A met target
        // on a 400 px bar ends at 395, and offsets of 5 or less stay unchanged.
        if (translationXCount > 5) {
            translationXCount -= 5;
        }
        ObjectAnimator pinAnimCount = ObjectAnimator.ofFloat(llPinOrderCount, "TranslationX", 0, translationXCount);
        pinAnimCount.setDuration(1000);
        ObjectAnimator pointAnimCount = ObjectAnimator.ofFloat(viewProgressOrderCountPoint, "TranslationX", 0, translationXCount);
        pointAnimCount.setDuration(1000);
        // The pin, the point and the counter all last 1000 ms and start together, so they reach
        // their end values in step.
        pointAnimCount.start();
        pinAnimCount.start();
        animatorCount.start();




        tvOnTimeTarget.setText("/0%");
        progressOnTime.setProgress(0);
        tvOnTime.setText("0%");
        ivPassOnTime.setImageResource(isUp ? R.drawable.not_up : R.drawable.not_pass);
        llPinOnTime.setTranslationX(0);
        viewProgressOnTimePoint.setTranslationX(0);

        float onTimeScale = checkDataNow.getOntime_scale();

        float onTimeScaleTarget = checkData.getOntime_scale();

        // The on-time target keeps its float form, for example 95.0f shows as "/95.0%".
        tvOnTimeTarget.setText("/" + onTimeScaleTarget + "%");
        // The same met and not-met rule as the order count applies, with percentages as values.
        if (onTimeScale >= onTimeScaleTarget) {
            animatorOnTime = ValueAnimator.ofFloat(0, onTimeScale);
            animatorOnTime.setDuration(1000);
            animatorOnTime.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                float progress = animation.getAnimatedFraction();
                progressOnTime.setProgress((int) (progress * 100));
                // Truncates to two decimals while animating: 95.678 becomes (int) 9567.8 = 9567,
                // then 95.67.
                tvOnTime.setText(((int) (value * 100)) / 100f + "%");
            });
        } else {
            animatorOnTime = ValueAnimator.ofFloat(0, onTimeScale);
            animatorOnTime.setDuration(1000);
            animatorOnTime.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                // For example, 80 against a target of 95 gives (int)(80 / 95 * 100) = 84 on the
                // bar.
                progressOnTime.setProgress((int) (value / onTimeScaleTarget * 100));
                tvOnTime.setText(((int) (value * 100)) / 100f + "%");
            });
        }
        animatorOnTime.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end the exact value replaces the truncated text, so 95.678 shows as
                // "95.678%". Cancel also reaches this line, but the next doAnim resets the text
                // right after.
                tvOnTime.setText(onTimeScale + "%");
                if (onTimeScale >= onTimeScaleTarget) {
                    ivPassOnTime.setImageResource(isUp ? R.drawable.up_on_time : R.drawable.pass_on_time);
                } else {
                    ivPassOnTime.setImageResource(isUp ? R.drawable.not_up : R.drawable.not_pass);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Same offset rule as the order-count pin, using the order-count bar's width.
        int translationXOnTime = onTimeScale >= onTimeScaleTarget ? w : (int) (onTimeScale / onTimeScaleTarget * w);
        if (translationXOnTime > 5) {
            translationXOnTime -= 5;
        }
        ObjectAnimator pinAnimOnTime = ObjectAnimator.ofFloat(llPinOnTime, "TranslationX", 0, translationXOnTime);
        pinAnimOnTime.setDuration(1000);
        ObjectAnimator pointAnimOnTime = ObjectAnimator.ofFloat(viewProgressOnTimePoint, "TranslationX", 0, translationXOnTime);
        pointAnimOnTime.setDuration(1000);
        pointAnimOnTime.start();
        pinAnimOnTime.start();
        animatorOnTime.start();





        // The comment score is shown with one decimal, so the reset texts use "0.0".
        tvScoreTarget.setText("/0.0");
        progressScore.setProgress(0);
        tvScore.setText("0.0");
        ivPassScore.setImageResource(isUp ? R.drawable.not_up : R.drawable.not_pass);
        llPinScore.setTranslationX(0);
        viewProgressScorePoint.setTranslationX(0);

        float commentScore = checkDataNow.getComment_score();
        float commentScoreTarget = checkData.getComment_score();
        // The score target keeps its float form, for example 4.8f shows as "/4.8".
        tvScoreTarget.setText("/" + commentScoreTarget);
        if (commentScore >= commentScoreTarget) {
            animatorScore = ValueAnimator.ofFloat(0, commentScore);
            animatorScore.setDuration(1000);
            animatorScore.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                float progress = animation.getAnimatedFraction();
                progressScore.setProgress((int) (progress * 100));
                // Rounds to one decimal while animating: 4.86 becomes Math.round(48.6) = 49, then
                // 4.9.
                tvScore.setText(String.valueOf(Math.round(value * 10) / 10f));
            });
        } else {
            animatorScore = ValueAnimator.ofFloat(0, commentScore);
            animatorScore.setDuration(1000);
            animatorScore.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                // For example, a score of 4.2 against a target of 4.8 gives (int)(4.2 / 4.8 * 100)
                // = 87.
                progressScore.setProgress((int) (value / commentScoreTarget * 100));
                tvScore.setText(String.valueOf(Math.round(value * 10) / 10f));
            });
        }
        animatorScore.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Unlike on-time, the score text is not rewritten at the end. The last animated
                // value, rounded to one decimal, stays on screen.
                if (commentScore >= commentScoreTarget) {
                    ivPassScore.setImageResource(isUp ? R.drawable.up_score : R.drawable.pass_score);
                } else {
                    ivPassScore.setImageResource(isUp ? R.drawable.not_up : R.drawable.not_pass);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Same offset rule as the other pins; a met score moves the pin to the full bar width
        // minus 5.
        int translationXScore = commentScore >= commentScoreTarget ? w : (int) (commentScore / commentScoreTarget * w);
        if (translationXScore > 5) {
            translationXScore -= 5;
        }
        ObjectAnimator pinAnimScore = ObjectAnimator.ofFloat(llPinScore, "TranslationX", 0, translationXScore);
        pinAnimScore.setDuration(1000);
        ObjectAnimator pointAnimScore = ObjectAnimator.ofFloat(viewProgressScorePoint, "TranslationX", 0, translationXScore);
        pointAnimScore.setDuration(1000);
        pointAnimScore.start();
        pinAnimScore.start();

        animatorScore.start();
    }



    /**
     * Holds one set of the three metrics, parsed by fastjson from the "now", "grading" or
     * "level_up" objects through these setters. A field missing from the JSON stays at the float
     * default 0. When a level_up set has all three fields at 0, onClick shows the highest-level
     * text instead of the bars.
     */
    public static class CheckData{
        /**
         * Compared as a float but shown as a whole number in the target text.
         */
        private float order_count;
        /**
         * Percentage value; doAnim appends "%" to it.
         */
        private float ontime_scale;
        private float comment_score;

        public float getOrder_count() {
            return order_count;
        }

        public void setOrder_count(float order_count) {
            this.order_count = order_count;
        }

        public float getOntime_scale() {
            return ontime_scale;
        }

        public void setOntime_scale(float ontime_scale) {
            this.ontime_scale = ontime_scale;
        }

        public float getComment_score() {
            return comment_score;
        }

        public void setComment_score(float comment_score) {
            this.comment_score = comment_score;
        }
    }

}
