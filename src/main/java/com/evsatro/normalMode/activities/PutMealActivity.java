/*
 * Puts an order's meal into a chosen cupboard compartment and then shows the pickup code. The
 * courier picks a size tag and presses open, and putCupboardMeal asks the server to open a
 * compartment. On success it gets back a cupboard order id, and checkPutResult polls the door-open
 * result every 3 seconds through check. The outcome "1" switches to the success view and sets suc,
 * while "0" stops polling so the courier can retry. The back button and onBackPressed both return
 * RESULT_OK only when suc is set, which tells MealBoxListActivity to close.
 */
package com.evsatro.normalMode.activities;

import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.google.common.collect.Lists;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.FlowLayout.FlowLayout;
import com.evsatro.views.FlowLayout.TagAdapter;
import com.evsatro.views.FlowLayout.TagFlowLayout;
import com.evsatro.views.SimpleDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * 存餐页面
 */

public class PutMealActivity extends BaseActivity {
    private TextView tvTitle; //标题
    private ImageButton btnBack; //返回
    private LinearLayout llPutMeal; //存餐下半部分
    private TextView tvBoxName; //存餐机名称
    private TagFlowLayout flowLayout; //流式布局
    private Button btnOpen; //提交存餐按钮
    private TagAdapter<String> tagAdapter;
    /**
     * Index of the chosen size tag (0 small, 1 medium, 2 large), sent as box_size; it starts at 0
     * to match the tag preselected in initVariables.
     */
    private int selectSize = 0;

    private LinearLayout llPutSuc; //存餐成功后的显示
    private TextView tvGetCode; //取餐码
    private TextView tvCellNo; //多少号柜

    /**
     * Handle to the running poll, set in onSubscribe and disposed on a final result or in
     * onDestroy.
     */
    private Disposable loopDisposable;

    private String orderId;
    private String box_id;
    private String box_name;
    /**
     * Set only when the door-open result is "1"; it decides whether leaving returns RESULT_OK.
     */
    private boolean suc = false; //是否存餐成功

    @Override
    protected void initView() {
        setContentView(R.layout.put_meal_activity);
        tvTitle = findViewById(R.id.tv_title);
        btnBack = findViewById(R.id.btn_back);
        llPutMeal = findViewById(R.id.ll_put_meal);
        tvBoxName = findViewById(R.id.tv_box_name);
        flowLayout = findViewById(R.id.flow_layout);
        btnOpen = findViewById(R.id.btn_open);
        llPutSuc = findViewById(R.id.ll_put_suc);
        tvGetCode = findViewById(R.id.tv_get_code);
        tvCellNo = findViewById(R.id.tv_cell_no);

        tvTitle.setText("骑手存餐");
        // Behaves the same as onBackPressed, so both ways out report a completed put.
        btnBack.setOnClickListener(v -> {
            if (suc) {
                setResult(RESULT_OK);
            }
            finish();
        });
        btnOpen.setOnClickListener(v -> putCupboardMeal());
    }

    @Override
    protected void initVariables() {
        // These keys match the extras sent by MealBoxListActivity.selectBox.
        orderId = getIntent().getStringExtra("orderId");
        box_id = getIntent().getStringExtra("box_id");
        box_name = getIntent().getStringExtra("box_name");
        tvBoxName.setText(box_name);

        // The order of these labels fixes the index sent as box_size.
        tagAdapter = new TagAdapter<String>(Lists.newArrayList("小格", "中格", "大格")) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tvTag = (TextView) LayoutInflater.from(PutMealActivity.this).inflate
                        (R.layout.tv_tag, flowLayout, false);
                tvTag.setText(s);
                return tvTag;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                // Only selection is handled, so deselecting a tag keeps the last chosen index.
                selectSize = position;
            }
        };
        // Single choice, with the first tag preselected so a size is always sent even if the
        // courier never taps.
        flowLayout.setMaxSelectCount(1);
        flowLayout.setAdapter(tagAdapter);
        tagAdapter.setSelectedList(0);
    }

    private void putCupboardMeal() {
        // On success the dialog stays open through polling and closes only when check sees a final
        // result of "1" or "0".
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.PUT_CUPBOARD_MEAL)
                .headers(CommonUtils.getHeader())
                .addParams("box_id", box_id)
                .addParams("box_size", String.valueOf(selectSize))
                .addParams("order_id", orderId)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response == null) {
                            CommonUtils.toast("网络异常");
                            dismissProgressDialog();
                            return;
                        }
                        int code = response.getIntValue("code");
                        if (code != 200) {
                            dismissProgressDialog();
                            // A non-200 code shows the server message in a dialog that offers to
                            // call the team's contact number.
                            new SimpleDialog.Builder()
                                    .setTitle("联系团队")
                                    .setMessage(response.getString("message"))
                                    .setNegativeButton("取消", DialogFragment::dismiss)
                                    .setPositiveButton("拨打电话", dialogFragment -> {
                                        dialogFragment.dismiss();
                                        CommonUtils.call(PutMealActivity.this,
                                                GlobalVariables.INSTANCE.getUser().getTeam().getContact_tel());
                                    }).show(PutMealActivity.this);
                        } else {
                            JSONObject data = response.getJSONObject("data");
                            // The returned cupboard_order_id identifies this put for every poll.
                            checkPutResult(data.getString("cupboard_order_id"));
                        }
                    }
                });
    }

    //判断存餐结果，每3秒轮询一次
    final void checkPutResult(final String cupboard_order_id) {
        // The first tick fires at once, then one every 3 seconds (0, 3, 6 s...), and each tick
        // sends a new request without waiting for the previous one. observeOn moves each tick to
        // the main thread, so check and its view updates start there. interval never completes, so
        // polling stops only by disposal.
        Observable.interval(0, 3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        loopDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        check(cupboard_order_id);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Network errors, null responses and non-200 codes are ignored, and the next tick simply asks
     * again; any operate_result other than "1" or "0" also leaves polling running.
     */
    private void check(String cupboard_order_id) {
        OkHttpUtils.post()
                .url(UrlConstants.GET_OPEN_BOX_RESULT)
                .headers(CommonUtils.getHeader())
                .addParams("cupboard_order_id", cupboard_order_id)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response == null) {
                            return;
                        }
                        int code = response.getIntValue("code");
                        if (code != 200) {
                            return;
                        }
                        JSONObject data = response.getJSONObject("data");
                        String operate_result = data.getString("operate_result");
                        // For example, cell_no "5" shows as "5柜门已打开" next to the pickup code, and
                        // the put form is hidden.
                        if (operate_result.equals("1")) { //成功打开柜门
                            dismissProgressDialog();
                            llPutSuc.setVisibility(View.VISIBLE);
                            llPutMeal.setVisibility(View.GONE);
                            tvGetCode.setText(data.getString("get_code"));
                            tvCellNo.setText(data.getString("cell_no") + "柜门已打开");
                            // Disposing stops further ticks, but requests already sent can still
                            // answer afterwards.
                            loopDisposable.dispose();
                            suc = true;
                        }
                        // The form stays visible and suc stays false, so pressing open again
                        // starts a new put and a new poll.
                        if (operate_result.equals("0")) { //打开柜门失败
                            dismissProgressDialog();
                            loopDisposable.dispose();
                            CommonUtils.toast("打开柜门失败，请重试");
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (suc) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Null when no put ever returned a cupboard order id, because polling never started.
        if (loopDisposable != null) {
            loopDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void fetchData() {

    }
}
