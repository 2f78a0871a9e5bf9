/*
 * Shows the detail of one delivery order, looked up by the "qr_id" extra, and lets the user
 * collect or uncollect its merchant. getOrderInfo sends the request and, on code 200, stores the
 * payload in data, fills the header views and refills records for the timeline Adapter.
 * collectMerchant reads data to choose its endpoint and merchant_id, so it depends on a completed
 * load. After it succeeds it calls getOrderInfo again, so every view is redrawn from the server's
 * new state. initView must run before initVariables, which attaches the adapter to the
 * RecyclerView that initView looks up.
 */
package com.evsatro.center.activity;

import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.base.BaseActivity;
import com.evsatro.center.model.CenterOrderRecord;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

public class OrderInfoActivity extends BaseActivity {


    private ImageButton btnBack;
    private TextView tvTitle;
    TextView tvMerchantName;
    LinearLayout llQrMark;
    TextView tvSuquence;
    TextView tvOrderFrom;
    LinearLayout llOrderFrom;
    TextView tvOrderMark;
    LinearLayout llOrderMark;
    TextView tvOrderNo;
    LinearLayout llOrderNo;
    TextView tvTel;
    LinearLayout llTel;
    TextView tvCustomerAddress;
    LinearLayout llCustomerAddress;
    TextView tvStatus;
    TextView tvUpdateTime;
    private RecyclerView recyclerView;
    LinearLayout llContent;
    private ImageButton btnCollectionTips;
    ImageView ivCollection;
    TextView tvCollection;

    /**
     * Read from the "qr_id" extra in initVariables. It is the only parameter of the detail request
     * and is sent again on every reload.
     */
    private String qr_id;
    Adapter adapter;
    /**
     * Payload of the last successful detail load, or null before one arrives. collectMerchant and
     * the phone click listener read it when they run, not when they were set up, so after a reload
     * they use the newest values.
     */
    JSONObject data;

    /**
     * Owned by the activity and read directly by Adapter. getOrderInfo refills this same list in
     * place, so the adapter never needs a new list reference.
     */
    List<CenterOrderRecord> records = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_order_info);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        tvTitle = findViewById(R.id.tv_title);
        tvMerchantName = findViewById(R.id.tv_merchant_name);
        llQrMark = findViewById(R.id.ll_qr_mark);
        tvSuquence = findViewById(R.id.tv_suquence);
        tvOrderFrom = findViewById(R.id.tv_order_from);
        llOrderFrom = findViewById(R.id.ll_order_from);
        tvOrderMark = findViewById(R.id.tv_order_mark);
        llOrderMark = findViewById(R.id.ll_order_mark);
        tvOrderNo = findViewById(R.id.tv_order_no);
        llOrderNo = findViewById(R.id.ll_order_no);
        tvTel = findViewById(R.id.tv_tel);
        llTel = findViewById(R.id.ll_tel);
        tvCustomerAddress = findViewById(R.id.tv_customer_address);
        llCustomerAddress = findViewById(R.id.ll_customer_address);
        tvStatus = findViewById(R.id.tv_status);
        tvUpdateTime = findViewById(R.id.tv_update_time);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        llContent = findViewById(R.id.ll_content);

        btnCollectionTips = findViewById(R.id.btn_collection_tips);
        btnCollectionTips.setOnClickListener(v -> CommonUtils.toast("收藏的商家订单置顶"));
        ivCollection = findViewById(R.id.iv_collection);
        tvCollection = findViewById(R.id.tv_collection);
        // Both the icon and the label send the same request. Its direction depends on the current
        // is_collect.
        ivCollection.setOnClickListener(v -> collectMerchant());
        tvCollection.setOnClickListener(v -> collectMerchant());


        tvTitle.setText("配送单详情");
    }

    @Override
    protected void initVariables() {
        // Must run after initView, because the adapter is attached to the recyclerView that
        // initView looks up.
        qr_id = getIntent().getStringExtra("qr_id");
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        getOrderInfo();
    }

    /**
     * Fetches the detail for qr_id and redraws the screen from it. The progress dialog is
     * dismissed on every outcome. A transport error or a null body shows the same toast, and a
     * code other than 200 toasts the server message. In both cases the views keep their previous
     * content.
     */
    private void getOrderInfo() {
        showProgressDialog();
        OkHttpUtils.get().url(UrlConstants.GET_CENTER_ORDER_INFO)
                .headers(CommonUtils.getHeader())
                .tag(OrderInfoActivity.class)
                .addParams("qr_id", qr_id)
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
                        } else {
                            if (response.getIntValue("code") != 200) {
                                CommonUtils.toast(response.getString("message"));
                            } else {
                                data = response.getJSONObject("data");

                                // The content area becomes visible only once a successful response
                                // has arrived.
                                llContent.setVisibility(View.VISIBLE);
                                // type chooses which header rows appear. "1" shows only the
                                // sequence row. "2" hides it and shows and fills the order mark,
                                // address, source and order number rows. Any other type leaves
                                // every one of those rows as it was before.
                                if ("1".equals(data.getString("type"))) {
                                    llQrMark.setVisibility(View.VISIBLE);
                                    llOrderMark.setVisibility(View.GONE);
                                    llCustomerAddress.setVisibility(View.GONE);
                                    llOrderFrom.setVisibility(View.GONE);
                                    llOrderNo.setVisibility(View.GONE);
                                    tvSuquence.setText(data.getString("suquence"));
                                } else if ("2".equals(data.getString("type"))) {
                                    llQrMark.setVisibility(View.GONE);
                                    llOrderMark.setVisibility(View.VISIBLE);
                                    llCustomerAddress.setVisibility(View.VISIBLE);
                                    llOrderFrom.setVisibility(View.VISIBLE);
                                    llOrderNo.setVisibility(View.VISIBLE);
                                    // The mark gets a leading hash, for example order_mark "12" is
                                    // shown as "#12".
                                    tvOrderMark.setText(String.format("#%s", data.getString("order_mark")));
                                    tvCustomerAddress.setText(data.getString("customer_address"));
                                    tvOrderNo.setText(data.getString("order_no"));
                                    tvOrderFrom.setText(data.getString("order_from"));
                                }

                                // Objects.equals also accepts a missing is_collect and treats it
                                // as not collected. This is the same test collectMerchant uses to
                                // pick its endpoint, so the icon and the next request always
                                // agree.
                                if (Objects.equals(data.getString("is_collect"), "1")) {
                                    ivCollection.setImageResource(R.drawable.collection_on);
                                    tvCollection.setText("已收藏商家");
                                } else {
                                    ivCollection.setImageResource(R.drawable.collection_off);
                                    tvCollection.setText("收藏商家");
                                }

                                tvMerchantName.setText(data.getString("merchant_name"));

                                // An empty or missing tel hides the phone row. Otherwise the row
                                // shows the number, and tapping it passes the number, read again
                                // from data at tap time, to CommonUtils.call.
                                if (TextUtils.isEmpty(data.getString("tel"))) {
                                    llTel.setVisibility(View.GONE);
                                } else {
                                    llTel.setVisibility(View.VISIBLE);
                                    tvTel.setText(data.getString("tel"));
                                    tvTel.setOnClickListener(v -> CommonUtils.call(OrderInfoActivity.this, data.getString("tel")));

                                }

                                // status "3" labels update_time as the delivery time. Every other
                                // status labels it as the time the order was received.
                                tvStatus.setText(data.getString("status").equals("3") ? "送达时间" : "收单时间");
                                tvUpdateTime.setText(data.getString("update_time"));

                                // Clearing first keeps a reload from appending a second copy of
                                // the timeline. notifyDataSetChanged then rebinds all rows, so the
                                // first-row and last-row styling is worked out again for the new
                                // size.
                                records.clear();
                                records.addAll(JSON.parseArray(data.getString("record"), CenterOrderRecord.class));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Toggles the merchant's collected state. When is_collect is "1" it calls the remove endpoint,
     * and for any other value it calls the add endpoint. On success it does not change the icon
     * itself. It reloads through getOrderInfo, so the icon and label reflect the is_collect the
     * server now reports. Failures toast and leave the screen unchanged.
     */
    private void collectMerchant() {
        showProgressDialog();
        OkHttpUtils.post().url(Objects.equals(data.getString("is_collect"), "1") ? UrlConstants.REMOVE_COLLECTION_MERCHANT : UrlConstants.COLLECTION_MERCHANT)
                .headers(CommonUtils.getHeader())
                .addParams("merchant_id", data.getString("merchant_id"))
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int i) {
                        dismissProgressDialog();
                        if (response == null) {
                            CommonUtils.toast("网络异常");
                        } else {
                            if (response.getIntValue("code") != 200) {
                                CommonUtils.toast(response.getString("message"));
                            } else {
                                getOrderInfo();
                            }
                        }
                    }
                });
    }


    /**
     * Draws records as a vertical timeline. Each row's dot, connecting line and text colour depend
     * only on its position and the list size.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_center_order_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CenterOrderRecord record = records.get(position);

            // Every branch sets all three visibilities and all three colours, so a recycled holder
            // never keeps a previous row's styling. One record gets the blue dot and main colour
            // with no line. With more records, position 0 is blue with a line, the last row is
            // grey without a line, and the rows between are grey with a line. For example, three
            // records give blue-line, grey-line, grey-no-line.
            if (getItemCount() == 1) {
                holder.ivBlue.setVisibility(View.VISIBLE);
                holder.ivGrey.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);

                holder.tvTitle.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main));
                holder.tvInfo.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main));
                holder.tvCreateTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main));
            } else {
                if (position == 0) {
                    holder.ivBlue.setVisibility(View.VISIBLE);
                    holder.ivGrey.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);

                    holder.tvTitle.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main));
                    holder.tvInfo.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main));
                    holder.tvCreateTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main));
                } else if (position == getItemCount() - 1) {
                    holder.ivBlue.setVisibility(View.GONE);
                    holder.ivGrey.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.GONE);

                    holder.tvTitle.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey));
                    holder.tvInfo.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey));
                    holder.tvCreateTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey));
                } else {
                    holder.ivBlue.setVisibility(View.GONE);
                    holder.ivGrey.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);

                    holder.tvTitle.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey));
                    holder.tvInfo.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey));
                    holder.tvCreateTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey));
                }
            }


            holder.tvTitle.setText(record.getTitle());
            holder.tvInfo.setText(record.getInfo());
            holder.tvCreateTime.setText(record.getCreate_time());
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        /**
         * Looks up the row's six views once per inflated row so that binding does not search the
         * view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView ivGrey;
            View line;
            ImageView ivBlue;
            TextView tvTitle;
            TextView tvInfo;
            TextView tvCreateTime;

            public ViewHolder(View itemView) {
                super(itemView);
                ivGrey = itemView.findViewById(R.id.iv_grey);
                line = itemView.findViewById(R.id.line);
                ivBlue = itemView.findViewById(R.id.iv_blue);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvInfo = itemView.findViewById(R.id.tv_info);
                tvCreateTime = itemView.findViewById(R.id.tv_create_time);
            }
        }
    }
}
