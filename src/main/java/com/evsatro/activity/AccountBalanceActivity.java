/*
 * Shows the courier's account balance and whether a payout account is bound, and routes the user
 * to the withdraw, payout-setting, withdraw-history and funds-detail screens. Each onResume fires
 * three requests: balance and withdraw type go through the base class's doHttp and come back in
 * onHttpRequest, while the courier config is fetched directly with OkHttpUtils. Those responses
 * fill the shared fields bind, withdraw_type and courier_withdraw_type, which onClick reads to
 * pick a screen or a binding dialog. Until the responses arrive, bind is 0 and withdraw_type is
 * "", so the withdraw button does nothing.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.gyf.immersionbar.ImmersionBar;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvTitle, tvBalance, tvSettingStatus, tvWithdrawStatus;
    private Button btnWithdraw;
    private RelativeLayout rl;
    private LinearLayout llWithdrawHistory;
    private LinearLayout llFundsDetails;
    private LinearLayout llReceiptSetting;
    /**
     * Request ids passed to doHttp and matched in onHttpRequest's switch; they only need to differ
     * from each other.
     */
    private final int GET_BALANCE = 1;//获取余额
    private final int GET_WITHDRAW_TYPE = 2;//获取提现类型
    /**
     * Binding state from the withdraw-type response: 0 unbound, 1 bound. Any other value leaves
     * the status label and the click branches untouched.
     */
    private int bind;
    /**
     * Start as empty strings so the equals checks in onClick are false before any response.
     */
    private String courier_withdraw_type = "", withdraw_type = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_account_balance);
        // Lays the status bar over the view with id top_view and gives the navigation bar white
        // colour with dark icons.
        ImmersionBar.with(this).statusBarView(R.id.top_view).transparentBar()
                .navigationBarDarkIcon(true).navigationBarColor(R.color.white).init();
        btnBack = findViewById(R.id.btn_back);
        tvTitle = findViewById(R.id.tv_title);
        btnBack.setOnClickListener(this);
        tvBalance = findViewById(R.id.tv_balance);
        btnWithdraw = findViewById(R.id.btn_withdraw);
        btnWithdraw.setOnClickListener(this);
        rl = findViewById(R.id.rl);
        tvSettingStatus = findViewById(R.id.tv_setting_status);
        llReceiptSetting = findViewById(R.id.ll_receipt_setting);
        llReceiptSetting.setOnClickListener(this);
        tvWithdrawStatus=findViewById(R.id.tv_withdraw_status);
        llWithdrawHistory = findViewById(R.id.ll_withdraw_history);
        llWithdrawHistory.setOnClickListener(this);
        llFundsDetails = findViewById(R.id.ll_funds_details);
        llFundsDetails.setOnClickListener(this);
        tvTitle.setText("账户余额");
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void fetchData() {
        // Only shows the dialog; the requests are sent from onResume, and onHttpRequest dismisses
        // the dialog on the first response to come back.
        showProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume rather than once, so returning from the binding or withdraw screens
        // shows the current balance and binding state.
        doHttp(GET_BALANCE, HttpMethod.GET, UrlConstants.GET_BALANCE, null, AccountBalanceActivity.class);
        getCourierConf();
        doHttp(GET_WITHDRAW_TYPE, HttpMethod.GET, UrlConstants.GET_WITHDRAW_TYPE, null, AccountBalanceActivity.class);

    }

    /**
     * Reads courier_withdraw_type, which onClick forwards to all four follow-up screens. It
     * bypasses onHttpRequest, so failures are silent and the field stays "".
     */
    private void getCourierConf() {
        OkHttpUtils.get()
                .url(UrlConstants.GET_COURIER_CONF)
                .headers(CommonUtils.getHeader())
                .tag(AccountBalanceActivity.class)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject object = JSON.parseObject(s);
                            if (object.getIntValue("code") == 200) {
                                // The data field is read as a string and parsed again, so it works
                                // whether the server sends an object or a JSON string.
                                JSONObject data = JSON.parseObject(object.getString("data"));
                                courier_withdraw_type = data.getString("courier_withdraw_type");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onHttpRequest(int id, JSONObject response) {
        // Runs for each response, including errors, so the dialog from fetchData does not stay up
        // after a failed request.
        dismissProgressDialog();
        // A null response is treated as a network failure and the field updates are skipped.
        if (response == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        // Any code other than 200 shows the server's message and leaves the current fields and
        // labels as they were.
        if (response.getInteger("code") != 200) {
            CommonUtils.toast(response.getString("message"));
            return;
        }
        switch (id) {
            case GET_BALANCE:
                JSONObject object = JSON.parseObject(response.getString("data"));
                tvBalance.setText(object.getString("balance"));
                break;
            case GET_WITHDRAW_TYPE:
                JSONObject data = response.getJSONObject("data");
                withdraw_type = data.getString("withdraw_type");
                bind = data.getIntValue("bind");
//                0未绑定  1已绑定
                if (bind == 0) {
                    tvSettingStatus.setText("未绑定");
                } else if (bind == 1) {
                    tvSettingStatus.setText("已绑定");
                    // The green colour is only set here; the unbound branch changes just the text.
                    tvSettingStatus.setTextColor(getResources().getColor(R.color.text_green));
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            //申请提现
            case R.id.btn_withdraw:
                // A bound courier goes straight to the withdraw form whatever the withdraw type.
                if (bind == 1) {
                    Intent intent = new Intent(this, ApplyWithdrawActivity.class);
                    intent.putExtra("courier_withdraw_type", courier_withdraw_type);
                    intent.putExtra("withdraw_type", withdraw_type);
                    startActivity(intent);

                } else {
                    if (bind == 0) {
                        // Unbound with type 1 still opens the withdraw form; type 2 needs a bound
                        // account, so a dialog asks the user to bind through the web link instead.
                        // Example: bind 0 and withdraw_type "2" shows the dialog, bind 1 and
                        // withdraw_type "2" opens ApplyWithdrawActivity.
                        if (withdraw_type.equals("1")) {
                            Intent intent = new Intent(this, ApplyWithdrawActivity.class);
                            intent.putExtra("courier_withdraw_type", courier_withdraw_type);
                            intent.putExtra("withdraw_type", withdraw_type);
                            startActivity(intent);
                        } else if (withdraw_type.equals("2")) {
                            // The link is the web_prefix string resource plus "/#/BindLogin". The
                            // same address is built again for the clipboard, so both places must
                            // change together.
                            new AlertDialog.Builder(this).setTitle("提示").setMessage(Html.fromHtml("<p>    团队管理员已将配送员提现打款切换成系统自动打款，因此配送员收款账户需重新提交绑定。\n" +
                                    "由于系统自动打款是调用微信接口自动下发配送员绑定的微信零钱中，请联系团队管理员获取绑定链接或直接复制以下链接，发送到微信中，使用微信访问页面进行绑定。如需修改也请访问链接重新绑定。</p>"
                                    + "<p>    链接<font color='#1c8fe7'>" + getResources().getString(R.string.web_prefix) + "/#/BindLogin</font></p>"))
                                    .setPositiveButton("复制链接", (dialog, which) -> {
                                //获取剪贴板管理器：
                                ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                                // 创建普通字符型ClipData
                                ClipData clipData = ClipData.newPlainText("Label", getResources().getString(R.string.web_prefix) + "/#/BindLogin");
                                // 将ClipData内容放到系统剪贴板里。
                                if (cm != null) {
                                    // The dialog closes only after a successful copy; if the
                                    // clipboard service is missing it stays open after the failure
                                    // toast.
                                    cm.setPrimaryClip(clipData);
                                    CommonUtils.toast("复制成功");
                                    dialog.dismiss();
                                } else {
                                    CommonUtils.toast("复制失败");
                                }

                            }).setNegativeButton("暂不绑定", (dialog, which) -> dialog.dismiss()).show();
                        }
                    }
                }
                break;
            //到账设置
            case R.id.ll_receipt_setting:

                // Payout setting depends only on withdraw_type: type 1 opens the settings screen,
                // type 2 shows the binding-link dialog.
                if (withdraw_type.equals("1")) {
                    Intent intent = new Intent(this, WithdrawSettingActivity.class);
                    intent.putExtra("courier_withdraw_type", courier_withdraw_type);

                    startActivity(intent);
                } else if (withdraw_type.equals("2")) {
                    // The negative button's label depends on bind: "关闭" when bound, "暂不绑定" when
                    // unbound, and empty for any other value.
                    String text = "";
                    if (bind == 1) {
                        text = "关闭";
                    } else {
                        if (bind == 0) {
                            text = "暂不绑定";
                        }
                    }

                    new AlertDialog.Builder(this).setTitle("提示").setMessage(Html.fromHtml("<p>    团队管理员已将配送员提现打款切换成系统自动打款，因此配送员收款账户需重新提交期定。由于系统自动打款是调用微信接口自动下发配送员绑定的微信零钱中，请联系团队管理员获取绑定链接或直接复制以下链接，发送到微信中，使用微信访问页面进行绑定。如需修改也请访问链接重新绑定。</p>"
                            + "<p>    链接<font color='#1c8fe7'>" + getResources().getString(R.string.web_prefix) + "/#/BindLogin</font></p>"))
                            .setPositiveButton("复制链接", (dialog, which) -> {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData clipData = ClipData.newPlainText("Label", getResources().getString(R.string.web_prefix) + "/#/BindLogin");
                        // 将ClipData内容放到系统剪贴板里。
                        if (cm != null) {
                            cm.setPrimaryClip(clipData);
                            CommonUtils.toast("复制成功");
                            dialog.dismiss();
                        } else {
                            CommonUtils.toast("复制失败");
                        }

                    }).setNegativeButton(text, (dialog, which) -> dialog.dismiss()).show();
                }

                break;
            // 提现明细
            case R.id.ll_withdraw_history:
                // Both detail screens get courier_withdraw_type only; withdraw_type and bind are
                // not passed to them.
                Intent intent = new Intent(this, WithdrawHistoryActivity.class);
                intent.putExtra("courier_withdraw_type", courier_withdraw_type);
                startActivity(intent);
                break;
            case R.id.ll_funds_details:
                Intent intent1 = new Intent(this, FundsDetailsActivity.class);
                intent1.putExtra("courier_withdraw_type", courier_withdraw_type);
                startActivity(intent1);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending calls tagged with this class, so their callbacks do not touch views
        // after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(AccountBalanceActivity.class);
    }
}
