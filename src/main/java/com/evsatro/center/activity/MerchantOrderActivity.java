/*
 * Lists the orders waiting to be collected from one merchant, which is passed in as the merchant
 * Parcelable extra. fetchData, a pull-to-refresh and a tap on the empty-state layout all go
 * through onRefresh. onRefresh starts the spinner and calls getOrders, which sends a GET for that
 * merchant's waiting orders. A non-empty reply replaces the shared orders list and shows the
 * RecyclerView; an empty reply shows llNoOrder instead. The adapter wraps the orders in a header
 * with the merchant's name, address and a navigation link, and a footer with the end-of-list hint.
 * Each order row can be expanded to show its full content.
 */
package com.evsatro.center.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.center.model.CenterMerchant;
import com.evsatro.center.model.CenterOrder;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.normalMode.activities.DaoHangActivity;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MerchantOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private ImageButton btnBack;
    private TextView tvTitle;
    // 待收订单列表
    private RecyclerView mRecyclerView;
    // 刷新布局
    private SwipeRefreshLayout mRefreshLayout;
    // 无待收订单布局
    private LinearLayout llNoOrder;

    private Adapter adapter;

    private List<CenterOrder> orders = new ArrayList<CenterOrder>();
    /**
     * Read from the intent in initVariables. getOrders and the header both call its getters, so it
     * has to be present before fetchData runs.
     */
    private CenterMerchant merchant;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_merchant_order);
        btnBack = findViewById(R.id.btn_back);
        tvTitle = findViewById(R.id.tv_title);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        tvTitle.setText("待收订单");
        btnBack.setOnClickListener(view -> {
            finish();
        });
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        mRefreshLayout.setOnRefreshListener(this);

        llNoOrder = findViewById(R.id.ll_no_order);
        llNoOrder.setOnClickListener(view -> {
            onRefresh();
        });
    }

    @Override
    protected void initVariables() {
        merchant = getIntent().getParcelableExtra("merchant");

        adapter = new Adapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        // The first load goes through onRefresh so the spinner shows while it runs.
        onRefresh();
    }

    /**
     * 获取待收订单信息
     */
    private void getOrders(){
        OkHttpUtils.get().url(UrlConstants.GET_CENTER_MERCHANTS_WAIT_ORDERS)
                .headers(CommonUtils.getHeader()).tag(MerchantOrderActivity.class).addParams("merchant_id", merchant.getMerchant_id())
                .build().execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The spinner is stopped on every callback path, so a failed request does
                        // not leave it spinning.
                        mRefreshLayout.setRefreshing(false);
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        mRefreshLayout.setRefreshing(false);
                        if (object == null){
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        
                        if (object.getIntValue("code") != 200){
                            CommonUtils.toast(object.getString("message"));
                        } else {
                            List<CenterOrder> list = JSON.parseArray(object.getString("data"), CenterOrder.class);
                            // An empty list only swaps the visible views. Tapping llNoOrder then
                            // asks for the orders again.
                            if (list.isEmpty()){
                                llNoOrder.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                llNoOrder.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                // A non-empty reply replaces the whole list, and the full redraw
                                // rebuilds the header and footer rows too.
                                orders.clear();
                                orders.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                            
                        }

                    }
                });
    }

    @Override
    public void onRefresh() {
        // The spinner is set on here so that taps on llNoOrder and the first load show it as well,
        // not only a swipe.
        mRefreshLayout.setRefreshing(true);
        getOrders();
    }


    //-----------------------    Adapter    ---------------------------

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * One header row, then a row per order, then one footer row.
         */
        private final int TYPE_HEADER = 0;
        private final int TYPE_CONTENT = 1;
        private final int TYPE_FOOTER = 2;

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header and the last position is the footer. For example, with 3
            // orders getItemCount is 5: positions 1 to 3 are orders 0 to 2, and position 4 is the
            // footer.
            if (position == 0){
                return TYPE_HEADER;
            } else if (position == getItemCount() - 1){
                return TYPE_FOOTER;
            } else {
                return TYPE_CONTENT;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_HEADER){
                View view = inflater.inflate(R.layout.item_center_merchant_order_header, parent, false);
                holder = new HeaderHolder(view);
                ((HeaderHolder) holder).tvNavigation.setOnClickListener(v -> {
                    // The tag is split at the comma. Its first part is sent as lo and its second
                    // as ln, both parsed to double. A null or empty tag sends neither, while
                    // isgetorder and address are always sent.
                    String tag = merchant.getTag();
                    Intent intent = new Intent(MerchantOrderActivity.this, DaoHangActivity.class);
                    if (tag != null && !tag.isEmpty()){
                        intent.putExtra("lo", Double.parseDouble(tag.split(",")[0]));
                        intent.putExtra("ln", Double.parseDouble(tag.split(",")[1]));
                    }
                    intent.putExtra("isgetorder", 1);
                    intent.putExtra("address", merchant.getAddress());
                    startActivity(intent);
                });
            } else if (viewType == TYPE_FOOTER){
                View view = inflater.inflate(R.layout.layout_refresh_footer, parent, false);
                holder = new FooterHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_center_merchant_order, parent, false);
                holder = new ContentHolder(view);
                // The listeners are attached once, when the holder is created. They read the
                // position at click time and subtract the header, so they still point to the right
                // order after the holder is recycled. A tap while a rebind is pending has no
                // position and is dropped.
                RecyclerView.ViewHolder finalHolder = holder;
                ((ContentHolder) holder).tvOrderContent.setOnClickListener(v -> {
                    if (finalHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The adapter position minus 1 for the header gives the orders index; for
                    // example, position 2 is order 1. After the flag flips, notifyDataSetChanged
                    // rebinds every row so bindData applies the new line limit and arrow.
                    orders.get(finalHolder.getAdapterPosition() - 1).setExpand(!orders.get(finalHolder
                            .getAdapterPosition() - 1).isExpand());
                    notifyDataSetChanged();
                });
                ((ContentHolder) holder).ivExpand.setOnClickListener(v -> {
                    if (finalHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The arrow toggles the same flag as a tap on the content text.
                    orders.get(finalHolder.getAdapterPosition() - 1).setExpand(!orders.get(finalHolder
                            .getAdapterPosition() - 1).isExpand());
                    notifyDataSetChanged();
                });
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof HeaderHolder){
                ((HeaderHolder) holder).bindData(merchant);
            }else if (holder instanceof ContentHolder){
                // The header takes position 0, so content rows are offset by one.
                CenterOrder order = orders.get(position - 1);
                ((ContentHolder) holder).bindData(order);
            } else if (holder instanceof FooterHolder){
                ((FooterHolder) holder).bindData();
            }

        }

        @Override
        public int getItemCount() {
            // With no orders there are no rows at all, so neither header nor footer is drawn.
            // Otherwise two extra rows are added, so 1 order gives 3 items.
            if (orders.isEmpty()){
                return 0;
            }
            return orders.size() + 2;
        }

        class HeaderHolder extends RecyclerView.ViewHolder{

            // 商家名字
            TextView tvMerchantName;
            // 商家地址
            TextView tvMerchantAddress;
            // 导航
            TextView tvNavigation;

            HeaderHolder(View itemView) {
                super(itemView);
                tvMerchantName = itemView.findViewById(R.id.tv_merchant_name);
                tvMerchantAddress = itemView.findViewById(R.id.tv_merchant_address);
                tvNavigation = itemView.findViewById(R.id.tv_navigation);
            }

            /**
             * Shows the merchant's name and address; the navigation click is set once in
             * onCreateViewHolder.
             */
            void bindData(CenterMerchant merchant){
                tvMerchantName.setText(merchant.getMerchant_name());
                tvMerchantAddress.setText(merchant.getAddress());
            }
        }

        class ContentHolder extends RecyclerView.ViewHolder{
            // 订单标识
            TextView tvOrderMark;
            // 订单来源
            TextView tvOrderFrom;
            // 接单时间
            TextView tvCreateTime;
            // 顾客电话
            TextView tvCustomerTel;
            // 顾客地址
            TextView tvCustomerAddress;
            // 单号
            TextView tvOrderNo;
            // 详情
            TextView tvOrderContent;
            // 展开详情按钮
            ImageView ivExpand;

            ContentHolder(View itemView) {
                super(itemView);
                tvOrderMark = itemView.findViewById(R.id.tv_order_mark);
                tvOrderFrom = itemView.findViewById(R.id.tv_order_from);
                tvCreateTime = itemView.findViewById(R.id.tv_create_time);
                tvCustomerTel = itemView.findViewById(R.id.tv_customer_tel);
                tvCustomerAddress = itemView.findViewById(R.id.tv_customer_address);
                tvOrderNo = itemView.findViewById(R.id.tv_order_no);
                tvOrderContent = itemView.findViewById(R.id.tv_order_content);
                ivExpand = itemView.findViewById(R.id.iv_expand);
            }

            void bindData(CenterOrder order){
                // The mark is shown with a # prefix, so a mark of 12 reads #12.
                tvOrderMark.setText(String.format("#%s", order.getOrder_mark()));
                tvOrderFrom.setText(order.getOrder_from());
                // The time label is filled from update_time.
                tvCreateTime.setText(order.getUpdate_time());
                tvCustomerTel.setText(order.getCustomer_tel());
                tvCustomerAddress.setText(order.getCustomer_address());
                tvOrderNo.setText(order.getOrder_no());
                // Expanded rows show every line with an up arrow. Collapsed rows show one line cut
                // with an ellipsis and a down arrow.
                if (order.isExpand()){
                    tvOrderContent.setMaxLines(Integer.MAX_VALUE);
                    ivExpand.setImageResource(R.drawable.arrow_up_grey);
                } else {
                    tvOrderContent.setMaxLines(1);
                    tvOrderContent.setEllipsize(TextUtils.TruncateAt.END);
                    ivExpand.setImageResource(R.drawable.arrow_down_grey);
                }
                tvOrderContent.setText(order.getOrder_content());
            }
        }

        class FooterHolder extends RecyclerView.ViewHolder{
            // 加载圆圈
            ProgressBar pbLoading;
            // 加载文本
            TextView tvLoading;
            // 列表到底提示
            LinearLayout llEnd;

            FooterHolder(View itemView) {
                super(itemView);
                pbLoading = itemView.findViewById(R.id.pb_loading);
                tvLoading = itemView.findViewById(R.id.tv_loading);
                llEnd = itemView.findViewById(R.id.ll_end);
            }

            /**
             * Hides the loading circle and text and shows the end hint, since getOrders loads all
             * the orders in a single reply.
             */
            void bindData(){
                pbLoading.setVisibility(View.GONE);
                tvLoading.setVisibility(View.GONE);
                llEnd.setVisibility(View.VISIBLE);
            }
        }
    }
}
