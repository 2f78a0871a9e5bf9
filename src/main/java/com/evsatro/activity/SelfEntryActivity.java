/*
 * Lets a courier key in one delivery order by hand and post it to the server. fetchData loads the
 * teams with their merchants into three static collections that the picker popup reads, and a pick
 * comes back through the static setPeisongyuan, which reaches the live page via the static
 * instance field. The fee is read back from shared preferences when its popup closes, the photo
 * arrives as an EventBus event, and the optional rows shown follow the saved configuration,
 * reapplied when PeiZhiActivity returns. submit checks team, merchant, phone and address before
 * posting, then either clears the form for the next order or closes.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.helperinfo.TuanduiMerchant;
import com.evsatro.helperinfo.Tuanduidata;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.pic.ChoosePic;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.views.MyPopWindow;
import com.evsatro.views.UserPopWindow;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 自主录单：骑手自己录入一单。先选配送团队和商户（MyPopWindow 的名称表格），再填客户和订单信息、
 * 配送费（MyPopWindow 金额，存在 "qian"）、送达时间（UserPopWindow）、订单照片（ChoosePic flag 1）。
 * 显示哪些选填项由 PeiZhiActivity 存的 "userstring"/"orderstring" 决定，"tianjia" 为提交后继续录入下一单。
 */
public class SelfEntryActivity extends BaseActivity {

    /**
     * 团队名称、团队名称到 id、团队 id 到其商户，MyPopWindow 读取
     */
    public static List<String> peisongtuanList = new ArrayList<>();
    public static Map<String, String> peisongTuanMap = new HashMap<>();
    public static Map<String, Tuanduidata> tuanduiMap = new HashMap<>();
    /**
     * Set in initView and cleared in onDestroy only if it still points to this page, so a newer
     * page is not unhooked when an older one is destroyed; setPeisongyuan does nothing while it is
     * null.
     */
    private static SelfEntryActivity instance;

    private TextView tvTeam, tvMerchant, tvFee, tvSendTime;
    private EditText etCustomerName, etCustomerTel, etCustomerAddress;
    private EditText etOrderContent, etOrderNo, etOrderFrom, etOrderRemark, etOrderMark;
    private RadioButton rbMale;
    private ImageView ivPhoto;
    private ChoosePic choosePic;
    /**
     * Empty until a team is picked; showMerchants and submit refuse to continue while it is empty.
     */
    private String teamId = "";
    /**
     * Reset to empty whenever a team is picked, since a merchant is looked up within one team.
     */
    private String merchantId = "";
    /**
     * Value carried by the upload event (s1) and sent as order_photo; empty means no photo.
     */
    private String photo = "";
    /**
     * Loaded from the "qian" preference each time the fee popup closes; 0 until then.
     */
    private float fee = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_self_entry);
        instance = this;
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("自主录单");
        TextView tvAction = findViewById(R.id.tv_action);
        // Request 1001 marks the configuration page, so onActivityResult reapplies the visible
        // rows instead of passing the result to ChoosePic.
        tvAction.setOnClickListener(v -> startActivityForResult(new Intent(this, PeiZhiActivity.class), 1001));
        tvTeam = findViewById(R.id.tv_team);
        tvMerchant = findViewById(R.id.tv_merchant);
        tvFee = findViewById(R.id.tv_fee);
        tvSendTime = findViewById(R.id.tv_send_time);
        etCustomerName = findViewById(R.id.et_customer_name);
        etCustomerTel = findViewById(R.id.et_customer_tel);
        etCustomerAddress = findViewById(R.id.et_customer_address);
        etOrderContent = findViewById(R.id.et_order_content);
        etOrderNo = findViewById(R.id.et_order_no);
        etOrderFrom = findViewById(R.id.et_order_from);
        etOrderRemark = findViewById(R.id.et_order_remark);
        etOrderMark = findViewById(R.id.et_order_mark);
        rbMale = findViewById(R.id.rb_male);
        ivPhoto = findViewById(R.id.iv_photo);
        // The popup gets its own copy of the team names.
        tvTeam.setOnClickListener(v -> new MyPopWindow(this, new ArrayList<>(peisongtuanList), false, true).showPopWindow(v));
        tvMerchant.setOnClickListener(v -> showMerchants());
        tvFee.setOnClickListener(v -> showFee());
        tvSendTime.setOnClickListener(v -> showSendTime());
        ivPhoto.setOnClickListener(v -> choosePic.getPic());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    @Override
    protected void initVariables() {
        EventBus.getDefault().register(this);
        // Created in initVariables, which onCreate runs right after initView, so it exists before
        // the photo click or onActivityResult can use it.
        choosePic = new ChoosePic(this, UrlConstants.UPLOAD_IMG, "order", 1);
        // Rows are shown or hidden from the saved configuration before any data loads.
        applyFieldConfig();
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        OkHttpUtils.get()
                .url(UrlConstants.GET_SELF_ENTRY_TEAMS)
                .headers(CommonUtils.getHeader())
                .tag(SelfEntryActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        if (!succeeded(object)) {
                            return;
                        }
                        // data: {团队 id: {team_name, merchant: [{merchant_id, merchant_name}]}}
                        JSONObject data = object.getJSONObject("data");
                        // All three collections are static and shared, so they are emptied before
                        // refilling; otherwise a reload would duplicate team names.
                        peisongtuanList.clear();
                        peisongTuanMap.clear();
                        tuanduiMap.clear();
                        for (String id : data.keySet()) {
                            JSONObject team = data.getJSONObject(id);
                            peisongtuanList.add(team.getString("team_name"));
                            // If two teams share a name the list shows both, but this map keeps
                            // the id of the one iterated last.
                            peisongTuanMap.put(team.getString("team_name"), id);
                            tuanduiMap.put(id, team.toJavaObject(Tuanduidata.class));
                        }
                        // With exactly one team it is selected automatically so the courier can go
                        // straight to the merchant; with none or several the choice is left open.
                        if (peisongtuanList.size() == 1) {
                            setPeisongyuan(peisongtuanList.get(0), false, true);
                        }
                    }
                });
    }

    /**
     * MyPopWindow 的名称表格选中一项时调用：isMerchant 为 true 是商户，否则是配送团队（换团队清空商户）
     */
    public static void setPeisongyuan(String name, boolean isMerchant, boolean show) {
        SelfEntryActivity activity = instance;
        if (activity == null) {
            return;
        }
        if (isMerchant) {
            // Only merchants of the current team are searched; if several share the name the last
            // one wins, and if none matches merchantId keeps its previous value.
            for (TuanduiMerchant merchant : tuanduiMap.get(activity.teamId).getMerchant()) {
                if (merchant.getMerchant_name().equals(name)) {
                    activity.merchantId = merchant.getMerchant_id();
                }
            }
            if (show) activity.tvMerchant.setText(name);
        } else {
            // Picking a team, even the same one again, clears the merchant id so a merchant chosen
            // under another team is not submitted with it.
            activity.teamId = peisongTuanMap.get(name);
            activity.merchantId = "";
            // With show false only the ids change and the labels stay as they are.
            if (show) {
                activity.tvTeam.setText(name);
                activity.tvMerchant.setText("");
            }
        }
    }

    private void showMerchants() {
        // The merchant list depends on the team, so nothing can be shown before one is chosen.
        if (TextUtils.isEmpty(teamId)) {
            CommonUtils.toast("请先选择配送团队");
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (TuanduiMerchant merchant : tuanduiMap.get(teamId).getMerchant()) {
            names.add(merchant.getMerchant_name());
        }
        new MyPopWindow(this, names, true, true).showPopWindow(tvMerchant);
    }

    private void showFee() {
        MyPopWindow popWindow = new MyPopWindow(this, false);
        popWindow.setOnDismissListener(() -> {
            // Restores full opacity of the page behind the popup when it closes.
            popWindow.backgroundAlpha(this, 1f);
            // The popup hands the amount over through the "qian" entry of the "runfastpeisong"
            // preferences, so it is read only after dismissal; 0 if it was never written.
            fee = getSharedPreferences("runfastpeisong", MODE_PRIVATE).getFloat("qian", 0);
            tvFee.setText(CommonUtils.subZeroAndDot(String.valueOf(fee)) + "元");
        });
        popWindow.showPopWindow(tvFee);
    }

    private void showSendTime() {
        // 一天 144 个十分钟时段 "00:00" … "23:50"
        String[] times = new String[144];
        for (int i = 0; i < times.length; i++) {
            // Slot i is hour i / 6 and minute (i % 6) * 10: i = 13 gives "02:10", i = 143 gives
            // "23:50".
            times[i] = String.format("%02d:%02d", i / 6, i % 6 * 10);
        }
        UserPopWindow popWindow = new UserPopWindow(this, true, times);
        popWindow.setOnChangeOrderSendListener(time -> tvSendTime.setText(time));
        popWindow.showPopWindow(tvSendTime);
    }

    /**
     * 按 PeiZhiActivity 存的配置显示选填项；客户电话、地址总是显示
     */
    private void applyFieldConfig() {
        // The user default holds the name key but not the sex key, so with nothing saved the name
        // row shows and the sex row stays hidden; the order default is empty, which hides every
        // optional order row.
        String userString = SharedPreferenceUtil.getString("userstring", "客户姓名:@客户电话:@客户地址:@客户坐标:");
        String orderString = SharedPreferenceUtil.getString("orderstring", "");
        findViewById(R.id.ll_customer_name).setVisibility(userString.contains("客户姓名:") ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_customer_sex).setVisibility(userString.contains("客户性别:") ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_order_content).setVisibility(orderString.contains("订单内容:") ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_order_no).setVisibility(orderString.contains("订单单号:") ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_order_from).setVisibility(orderString.contains("订单来源:") ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_order_remark).setVisibility(orderString.contains("订单备注:") ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_order_mark).setVisibility(orderString.contains("订单标识:") ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBitmap(MessageEvent event) {
        if ("SelfEntryActivity.setBitmap".equals(event.action)) {
            // Keeps what the upload returned for submission and shows the picked bitmap; other
            // actions on the same bus are ignored.
            photo = event.s1;
            ivPhoto.setImageBitmap(event.bitmap);
        }
    }

    private void submit() {
        String tel = etCustomerTel.getText().toString().trim();
        String address = etCustomerAddress.getText().toString().trim();
        // Team and merchant are checked first, then phone and address; these four are the only
        // required fields.
        if (TextUtils.isEmpty(teamId) || TextUtils.isEmpty(merchantId)) {
            CommonUtils.toast("请选择配送团队和商户");
            return;
        }
        if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(address)) {
            CommonUtils.toast("请填写客户电话和地址");
            return;
        }
        showProgressDialog();
        // Hidden optional rows still send whatever their fields hold, usually empty text; pay_fee
        // is String.valueOf of the float, so a fee of 8 is sent as "8.0".
        OkHttpUtils.post()
                .url(UrlConstants.ADD_SELF_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(SelfEntryActivity.class)
                .addParams("team_id", teamId)
                .addParams("merchant_id", merchantId)
                .addParams("customer_name", etCustomerName.getText().toString().trim())
                .addParams("customer_sex", rbMale.isChecked() ? "1" : "2")
                .addParams("customer_tel", tel)
                .addParams("customer_address", address)
                .addParams("order_content", etOrderContent.getText().toString().trim())
                .addParams("order_no", etOrderNo.getText().toString().trim())
                .addParams("order_from", etOrderFrom.getText().toString().trim())
                .addParams("order_remark", etOrderRemark.getText().toString().trim())
                .addParams("order_mark", etOrderMark.getText().toString().trim())
                .addParams("pay_fee", String.valueOf(fee))
                .addParams("send_time", tvSendTime.getText().toString())
                .addParams("order_photo", photo)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        if (!succeeded(object)) {
                            return;
                        }
                        CommonUtils.toast("录单成功");
                        // With "tianjia" never saved the default true keeps the page open for the
                        // next order.
                        if (SharedPreferenceUtil.getBoolean("tianjia", true)) {
                            clearOrder();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * 连续录单：保留团队、商户和配送费，清空本单的其他内容
     */
    private void clearOrder() {
        // The sex radio button is not in this list and keeps its state, as do team, merchant and
        // fee.
        EditText[] fields = {etCustomerName, etCustomerTel, etCustomerAddress, etOrderContent, etOrderNo,
                etOrderFrom, etOrderRemark, etOrderMark};
        for (EditText field : fields) {
            field.setText("");
        }
        tvSendTime.setText("");
        photo = "";
        // Puts the placeholder image back so the picture agrees with the emptied photo value.
        ivPhoto.setImageResource(R.drawable.upload_pic);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            applyFieldConfig();
        } else if (resultCode != RESULT_CANCELED) {
            choosePic.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        EventBus.getDefault().unregister(this);
        // Cancels requests still running under this class tag so their callbacks don't reach a
        // destroyed page.
        OkHttpUtils.getInstance().cancelTag(SelfEntryActivity.class);
    }
}
