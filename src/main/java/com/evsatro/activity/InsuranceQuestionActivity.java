/*
 * Shows four fixed question-and-answer panels whose answers fold and unfold. Once the first layout
 * pass is done, each answer's natural height is recorded in tvHs. Every answer is then set to zero
 * height, and only then is the content made visible. A tap on a header animates its answer between
 * zero and that recorded height and turns its arrow. Index 0–3 links tvHs with tv1–tv4, iv1–iv4
 * and ll1–ll4.
 */
package com.evsatro.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;

public class InsuranceQuestionActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private TextView tvTitle;
    private ImageView iv1, iv2, iv3, iv4;
    private LinearLayout ll1, ll2, ll3, ll4;
    private TextView tv1, tv2, tv3, tv4;
    private LinearLayout llContent;

    /**
     * Natural answer heights by panel index. Each is 0 until the posted measurement runs, and
     * openOrHide expands to these values.
     */
    private int[] tvHs = new int[4];

    @Override
    protected void initView() {
        setContentView(R.layout.activity_insurance_question);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        iv1 = findViewById(R.id.iv_1);
        ll1 = findViewById(R.id.ll_1);
        ll1.setOnClickListener(this);
        tv1 = findViewById(R.id.tv_1);
        iv2 = findViewById(R.id.iv_2);
        ll2 = findViewById(R.id.ll_2);
        ll2.setOnClickListener(this);
        tv2 = findViewById(R.id.tv_2);
        iv3 = findViewById(R.id.iv_3);
        ll3 = findViewById(R.id.ll_3);
        ll3.setOnClickListener(this);
        tv3 = findViewById(R.id.tv_3);
        iv4 = findViewById(R.id.iv_4);
        ll4 = findViewById(R.id.ll_4);
        ll4.setOnClickListener(this);
        tv4 = findViewById(R.id.tv_4);
        llContent = findViewById(R.id.ll_content);

        tvTitle.setText("常见问题");
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
        // post runs after the layout pass, so getHeight returns the laid-out size here. Earlier it
        // would return 0.
        tv1.post(() -> {
            // 最开始展开所有后，设置成闭合状态
            tvHs[0] = tv1.getHeight();
            tvHs[1] = tv2.getHeight();
            tvHs[2] = tv3.getHeight();
            tvHs[3] = tv4.getHeight();
            for (TextView tv : new TextView[]{tv1, tv2, tv3, tv4}) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
                layoutParams.height = 0;
                tv.requestLayout();
            }

            // Revealed only after every answer is collapsed, so the fully open panels never show.
            llContent.setVisibility(View.VISIBLE);
        });
    }

    private void openOrHide(int index) {
        TextView[] tvs = new TextView[]{tv1, tv2, tv3, tv4};
        ImageView[] ivs = new ImageView[]{iv1, iv2, iv3, iv4};
        int initHeight = tvHs[index];
        TextView tv = tvs[index];
        ImageView iv = ivs[index];

        // Open or closed is judged by whether more than half of the natural height is showing, so
        // a tap during an animation goes by its progress. With a natural height of 200, a height
        // of 150 collapses and a height of 60 expands.
        if (tv.getHeight() > initHeight / 2) {
            ValueAnimator heightAnimator = ValueAnimator.ofInt(tv.getHeight(), 0);
            heightAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
                layoutParams.height = height;
                tv.requestLayout();
            });
            heightAnimator.setDuration(400);

            // The arrow turns to -180° on collapse and back to 0° on expand. It starts from its
            // current angle, so an interrupted turn carries on smoothly.
            ObjectAnimator imageAnimation = ObjectAnimator.ofFloat(iv, "Rotation",
                    iv.getRotation(), -180f);
            imageAnimation.setDuration(400);

            // Height and arrow run together for the same 400 ms.
            heightAnimator.start();
            imageAnimation.start();
        } else {
            // Grows back to the measured height from tvHs, not to wrap-content.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(tv.getHeight(), initHeight);
            heightAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
                layoutParams.height = height;
                tv.requestLayout();
            });
            heightAnimator.setDuration(400);

            ObjectAnimator imageAnimation = ObjectAnimator.ofFloat(iv, "Rotation",
                    iv.getRotation(), 0f);
            imageAnimation.setDuration(400);

            heightAnimator.start();
            imageAnimation.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_1:
                openOrHide(0);
                break;
            case R.id.ll_2:
                openOrHide(1);
                break;
            case R.id.ll_3:
                openOrHide(2);
                break;
            case R.id.ll_4:
                openOrHide(3);
                break;
        }
    }
}
