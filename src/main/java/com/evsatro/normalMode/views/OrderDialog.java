/*
 * Shows one delivery order in a near-full-width dialog and drives its single action button through
 * grab or accept flows. The views are bound in initViews, the Order is read from arguments and the
 * adapter attached in initVariables, and fetchData fills the header and list, so these must run in
 * that order. Extra order fields come as a JSON array parsed into ExpandInfo rows, which the inner
 * Adapter renders by type, including address rows that open navigation and photo rows that open an
 * image browser. Up to two countdown timers gate the grab button, and both are stopped in
 * onDismiss. Clicks are reported to the host through the listener set with setOnOrderDialogClick.
 */
package com.evsatro.normalMode.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.global.GlobalVariables;
import com.evsatro.helperinfo.ExpandInfo;
import com.evsatro.image.GlideImageEngine;
import com.evsatro.model.Order;
import com.evsatro.normalMode.activities.DaoHangActivity;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.CountDownTimer;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderDialog extends BaseDialogFragment {



    private TextView tvPayFee;
    private TextView tvTip;
    private ImageButton btnClose;
    private TextView tvSendTimeType;
    private TextView tvSendTime;
    private ListView listView;
    TextView tvAction;
    private ImageView ivDown;
    private Adapter adapter;
    Order order;
    /**
     * Rows for the inner Adapter, parsed from the order's custom JSON in fetchData; the adapter
     * reads this list directly, so any change must be followed by notifyDataSetChanged.
     */
    private List<ExpandInfo> expandInfos = new ArrayList<>();
    private TextView tvGetName;
    private TextView tvGetAddress;
    private TextView tvFrom;
    private TextView tvTime;
    private TextView tvTradeNo;
    private TextView tvOrderContent;
    private TextView tvPhoto;
    private LinearLayout llSendTime;
    private TextView tvCustomerAddress;
    private TextView tvCustomerName;
    private TextView tvCustomerDistance;
    private TextView tvGetDistance;
    private LinearLayout llGetDistance;
    private LinearLayout llCustomerAddress;
    private LinearLayout llOrderPhoto;
    private LinearLayout llNote;
    private LinearLayout llCustomerDistance;
    private View noCustomerDistanceView;
    private View viewNameTop;
    private View viewNameBottom;
    private View noGetDistanceView;
    private TextView tvNote;
    private View noCustomerAddressView;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating into container, rather than creating the dialog's content directly, leaves the
        // base class to use the returned view as the fragment content.
        view = inflater.inflate(R.layout.dialog_order, container);
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawableResource(R.color.transparent);
        // With MATCH_PARENT width set below, this 15dp left and right decor padding is what leaves
        // a margin on each side of the dialog.
        window.getDecorView().setPadding(CommonUtils.dp2px(15), 0, CommonUtils.dp2px(15), 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Back is handled here with dismiss(), so onDismiss runs and stops both timers.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                //监听返回键
                dismiss();
                return true;//返回 true 表明消耗了返回键事件
            }
            return false;
        });

        tvPayFee = view.findViewById(R.id.tv_pay_fee);
        tvTip = view.findViewById(R.id.tv_tip);
        btnClose = view.findViewById(R.id.btn_close);
        tvSendTimeType = view.findViewById(R.id.tv_send_time_type);
        tvSendTime = view.findViewById(R.id.tv_send_time);
        llSendTime = view.findViewById(R.id.ll_send_time);
        listView = view.findViewById(R.id.list_view);
        tvAction = view.findViewById(R.id.tv_action);
        ivDown = view.findViewById(R.id.iv_down);

        // Inflated with the list as parent but not attached, so the list's LayoutParams apply;
        // addHeaderView below then makes the whole order summary scroll as the first row above the
        // extra-field rows.
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_order_dialog, listView, false);
        tvGetDistance = headerView.findViewById(R.id.tv_get_distance);
        llGetDistance = headerView.findViewById(R.id.ll_get_distance);
        noGetDistanceView = headerView.findViewById(R.id.no_get_distance_view);
        tvGetName = headerView.findViewById(R.id.tv_get_name);
        tvGetAddress = headerView.findViewById(R.id.tv_get_address);
        tvCustomerDistance = headerView.findViewById(R.id.tv_customer_distance);
        llCustomerDistance = headerView.findViewById(R.id.ll_customer_distance);
        noCustomerDistanceView = headerView.findViewById(R.id.no_customer_distance_view);
        tvCustomerAddress = headerView.findViewById(R.id.tv_customer_address);
        llCustomerAddress = headerView.findViewById(R.id.ll_customer_address);
        noCustomerAddressView = headerView.findViewById(R.id.no_customer_address_view);
        tvCustomerName = headerView.findViewById(R.id.tv_customer_name);
        viewNameTop = headerView.findViewById(R.id.view_name_top);
        viewNameBottom = headerView.findViewById(R.id.view_name_bottom);
        tvNote = headerView.findViewById(R.id.tv_note);
        llNote = headerView.findViewById(R.id.ll_note);
        tvFrom = headerView.findViewById(R.id.tv_from);
        tvTime = headerView.findViewById(R.id.tv_time);
        tvTradeNo = headerView.findViewById(R.id.tv_trade_no);
        tvOrderContent = headerView.findViewById(R.id.tv_order_content);
        tvPhoto = headerView.findViewById(R.id.tv_photo);
        llOrderPhoto = headerView.findViewById(R.id.ll_order_photo);
        listView.addHeaderView(headerView);

    }



    @Override
    protected void initVariables() {
        // The caller must put a Serializable Order under the key "order" in the arguments, and
        // fetchData dereferences it without a null check.
        order = (Order)getArguments().getSerializable("order");
        // The adapter is attached here, after initViews has bound listView, so the header added
        // there comes before any rows.
        adapter = new Adapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        tvSendTime.setText(order.getSend_time_desc());
        // pre_times 0 means an instant order (blue label), above 0 a scheduled one (orange label);
        // a negative value leaves the label and colour as the layout sets them.
        if (order.getPre_times() == 0){
            tvSendTimeType.setText("即时");
            tvSendTimeType.setBackgroundResource(R.drawable.bg_corner_right_20dp_gradient_blue);
            tvSendTime.setTextColor(mActivity.getResources().getColor(R.color.text_blue));
        }else if (order.getPre_times() > 0){
            tvSendTimeType.setText("预约");
            tvSendTimeType.setBackgroundResource(R.drawable.bg_corner_right_20dp_gradient_orange);
            tvSendTime.setTextColor(mActivity.getResources().getColor(R.color.text_orange));
        }
        // An empty pickup name falls back to a fixed placeholder label rather than showing blank.
        tvGetName.setText(TextUtils.isEmpty(order.getGet_name()) ? "未命名" : order.getGet_name());
        tvGetAddress.setText(order.getGet_address());
        // A null or "-1" merchant distance means it is unknown: the distance row is hidden and a
        // spacer view shown in its place to keep the layout height.
        if (order.getMerchant_distance() == null || order.getMerchant_distance().equals("-1")){
            llGetDistance.setVisibility(View.GONE);
            noGetDistanceView.setVisibility(View.VISIBLE);
        }else {
            llGetDistance.setVisibility(View.VISIBLE);
            tvGetDistance.setText(order.getMerchant_distance());
            noGetDistanceView.setVisibility(View.GONE);
        }
        // Same rule as the merchant distance: null or "-1" swaps the customer distance row for its
        // spacer view.
        if (order.getDistance() == null || order.getDistance().equals("-1")){
            llCustomerDistance.setVisibility(View.GONE);
            noCustomerDistanceView.setVisibility(View.VISIBLE);
        }else {
            llCustomerDistance.setVisibility(View.VISIBLE);
            tvCustomerDistance.setText(order.getDistance());
            noCustomerDistanceView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(order.getOrder_note())){
            llNote.setVisibility(View.VISIBLE);
            tvNote.setText(order.getOrder_note());
        }else {
            llNote.setVisibility(View.GONE);
        }

        // Only when both customer name and address are empty is the address treated as
        // unrecognised: the name line shows a grey prompt to open the photo and the two separator
        // views appear around it.
        if (TextUtils.isEmpty(order.getCustomer_name()) && TextUtils.isEmpty(order.getCustomer_address())){
            llCustomerAddress.setVisibility(View.GONE);
            noCustomerAddressView.setVisibility(View.VISIBLE);
            tvCustomerName.setText("未能识别到收货地址，请点击查看图片");
            tvCustomerName.setTextColor(mActivity.getResources().getColor(R.color.text_grey2));
            viewNameBottom.setVisibility(View.VISIBLE);
            viewNameTop.setVisibility(View.VISIBLE);
        }else {
            llCustomerAddress.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, keeps the spacer's space in this branch while hiding it.
            noCustomerAddressView.setVisibility(View.INVISIBLE);
            tvCustomerName.setText(TextUtils.isEmpty(order.getCustomer_name()) ? "未命名" : order.getCustomer_name());
            tvCustomerName.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
            viewNameBottom.setVisibility(View.GONE);
            viewNameTop.setVisibility(View.GONE);
            tvCustomerAddress.setText(order.getCustomer_address());
        }
        // need_calc_status "1" means the fee is priced after delivery, so the fixed text replaces
        // the amount and the tip text is left as the layout sets it.
        if ("1".equals(order.getNeed_calc_status())) {
            tvPayFee.setText("送达后计价");
        } else {
            tvPayFee.setText(TextUtils.isEmpty(order.getPay_fee()) ? "" : "￥" + order.getPay_fee());
            // A tip of "0" is treated like an empty tip; any other value, e.g. "5", is formatted
            // into the "includes 5 yuan tip" text.
            if (TextUtils.isEmpty(order.getCourier_tip()) || order.getCourier_tip().equals("0")) {
                tvTip.setText("");
            } else {
                tvTip.setText(String.format("含%s元小费", order.getCourier_tip()));
            }
        }
        // Each header line below is hidden when its value is empty, so only the fields the order
        // has take up space.
        if (order.getOrder_from_detail()!=null&&!order.getOrder_from_detail().isEmpty()){
            tvFrom.setVisibility(View.VISIBLE);
            tvFrom.setText("来源：" + order.getOrder_from_detail());
        }else {
            tvFrom.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(order.getOrder_time())){
            tvTime.setVisibility(View.GONE);
        }else {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText("下单：" + order.getOrder_time());
        }
        if (TextUtils.isEmpty(order.getOrder_no())){
            tvTradeNo.setVisibility(View.GONE);
        }else {
            tvTradeNo.setVisibility(View.VISIBLE);
            tvTradeNo.setText("单号：" + order.getOrder_no());
        }
        if (TextUtils.isEmpty(order.getOrder_content())){
            tvOrderContent.setVisibility(View.GONE);
        }else {
            tvOrderContent.setVisibility(View.VISIBLE);
            tvOrderContent.setText("内容：" + order.getOrder_content());
        }
        // The photo link is shown only when a single photo URL exists, but the click prefers the
        // photos list when it has entries.
        if (TextUtils.isEmpty(order.getPhoto())){
            llOrderPhoto.setVisibility(View.GONE);
        }else {
            llOrderPhoto.setVisibility(View.VISIBLE);
            tvPhoto.setOnClickListener(v -> {
                // With a non-empty photos list the browser pages through all of them from the
                // first; otherwise it shows only the single photo URL. Either way the host is told
                // via onDialogImageBrowser after the browser is shown.
                if (order.getPhotos() != null && order.getPhotos().size() > 0){
                    MNImageBrowser.with(mActivity)
                            .setCurrentPosition(0)
                            .setImageEngine(new GlideImageEngine())
                            .setImageList((ArrayList) order.getPhotos())
                            .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)  //竖屏
                            .setOnClickListener((activity, view, position, url) -> MNImageBrowser.finishImageBrowser())
                            .show(tvPhoto);
                    // listener is dereferenced here and by the action buttons, so
                    // setOnOrderDialogClick must be called before the dialog is shown.
                    listener.onDialogImageBrowser();
                }else {
                    MNImageBrowser.with(mActivity)
                            .setCurrentPosition(0)
                            .setImageEngine(new GlideImageEngine())
                            .setImageUrl(order.getPhoto())
                            .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)  //竖屏
                            .setOnClickListener((activity, view, position, url) -> MNImageBrowser.finishImageBrowser())
                            .show(tvPhoto);
                    listener.onDialogImageBrowser();
                }
            });
        }

        // Rows are appended, not replaced, and the adapter is refreshed so the height measured
        // next includes them.
        expandInfos.addAll(JSON.parseArray(order.getCustom(), ExpandInfo.class));
        adapter.notifyDataSetChanged();

        // The list is measured at its full height; if its rows pass 280dp, the down arrow is shown
        // to hint that there is more to scroll.
        int listViewHeight = getTotalHeightOfListView(listView);
        if (listViewHeight > CommonUtils.dp2px(280)){
            ivDown.setVisibility(View.VISIBLE);
        }else {
            ivDown.setVisibility(View.GONE);
        }

        // Status "2" runs the grab flow, status "3" the accept flow; for any other status the
        // action button keeps its layout defaults and has no click handler.
        if ("2".equals(order.getStatus())){
            // A non-zero per-user grab delay holds the grab button back until the remaining delay
            // has passed.
            if (GlobalVariables.INSTANCE.getUser().getDelayed_grab_order() != 0){//延时抢单
                // Remaining delay in seconds is the user's delay minus the delay this order has
                // already used; e.g. a delay of 10 with 4 already used gives a 6 second countdown.
                int delayedTime = GlobalVariables.INSTANCE.getUser().getDelayed_grab_order() - order.getDelayTime();
                // With no delay left the button is made active right away and no timer is started.
                if (delayedTime == 0){
                    tvAction.setBackgroundColor(mActivity.getResources().getColor(R.color.yellow));
                    tvAction.setText("抢单");
                    tvAction.setOnClickListener(v -> listener.onDialogGrab(order));
                }else {
                    // The timer is created with the remaining delay in milliseconds and a
                    // one-second step; it is kept in a field so onCancel and onDismiss can stop
                    // it.
                    timer = new CountDownTimer(delayedTime * 1000, 1000){

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Rounding up keeps the shown seconds from hitting 0 early: e.g. 5200
                            // ms left gives ceil(5.2) = 6, and 800 ms gives 1.
                            int second = (int) Math.ceil((float) millisUntilFinished / 1000);
                            // Each tick reports the delay used so far to the host; with a delay of
                            // 10 and 6 seconds left it reports 4, so a reopened dialog can resume
                            // from that point.
                            delayTimeListener.setDelayTime(GlobalVariables.INSTANCE.getUser().getDelayed_grab_order() - second);
                            // At 0 seconds the label is left alone, since onFinish sets the final
                            // grab text; the elapsed delay has already been reported above.
                            if (second == 0){
                                return;
                            }
                            tvAction.setText("延时抢单：" + second + "秒");
                        }

                        @Override
                        public void onFinish() {
                            tvAction.setBackgroundColor(mActivity.getResources().getColor(R.color.yellow));
                            tvAction.setText("抢单");
                            tvAction.setOnClickListener(v -> listener.onDialogGrab(order));
                            //通知请求增加的时间
                            delayTimeListener.setDelayTime(GlobalVariables.INSTANCE.getUser().getDelayed_grab_order());
                        }
                    };
                    // The pale yellow background marks the button as waiting; onFinish switches it
                    // to the full yellow of an active button.
                    tvAction.setBackgroundColor(mActivity.getResources().getColor(R.color.light_yellow));
                    timer.start();
                }
            }
            // A positive count_down starts a second countdown on the same button; if a delay timer
            // also runs, both write tvAction's text and whichever ticks last sets what is shown.
            if (order.getCount_down() > 0){
                // Kept in a field, like the delay timer, so onDismiss can stop it.
                countDownTimer = new CountDownTimer(order.getCount_down() * 1000, 1000){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same rounding as the delay timer: e.g. 2100 ms left shows 3 seconds.
                        int second = (int) Math.ceil((float) millisUntilFinished / 1000);
                        // At 0 seconds the label is left for onFinish to replace with the grab
                        // text.
                        if (second == 0){
                            return;
                        }
                        tvAction.setText("抢单倒计时：" + second + "秒");
                    }

                    @Override
                    public void onFinish() {
                        // Finishing makes the button active and wires it to onDialogGrab, as the
                        // other grab branches do.
                        tvAction.setBackgroundColor(mActivity.getResources().getColor(R.color.yellow));
                        tvAction.setText("抢单");
                        tvAction.setOnClickListener(v -> listener.onDialogGrab(order));
                    }
                };
                countDownTimer.start();
                tvAction.setBackgroundColor(mActivity.getResources().getColor(R.color.light_yellow));
            }
            // With neither a countdown nor a user delay the grab button is active at once.
            if (order.getCount_down() <= 0 && GlobalVariables.INSTANCE.getUser().getDelayed_grab_order() == 0){
                tvAction.setBackgroundColor(mActivity.getResources().getColor(R.color.yellow));
                tvAction.setText("抢单");
                tvAction.setOnClickListener(v -> listener.onDialogGrab(order));
            }
        }else if ("3".equals(order.getStatus())){
            tvAction.setBackgroundColor(mActivity.getResources().getColor(R.color.yellow));
            tvAction.setText("接单");
            tvAction.setOnClickListener(v -> listener.onDialogAccept(order));
        }

        // The close button dismisses rather than cancels, so onDismiss runs and stops both timers.
        btnClose.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (timer != null) {
            timer.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private CountDownTimer timer;
    private CountDownTimer countDownTimer;

    /**
     * Receives grab, accept and image-browser clicks; it must be set before any of those can fire.
     */
    IOrderDialogClick listener;

    /**
     * Receives how many seconds of the grab delay have been used; it is only called from the delay
     * timer, so it must be set whenever the user has a non-zero grab delay.
     */
    IDelayTime delayTimeListener;
    public void setDelayTime(IDelayTime listener){
        delayTimeListener = listener;
    }
    public void setOnOrderDialogClick(IOrderDialogClick listener){
        this.listener = listener;
    }



    /**
     * Callbacks from the dialog to its host; each grab and accept click passes the order this
     * dialog was opened with.
     */
    public interface IOrderDialogClick{
        void onClose();
        void onDialogGrab(Order order);
        void onDialogAccept(Order order);
        void onDialogImageBrowser();
    }
    /**
     * Called with the seconds of grab delay used so far: once per tick and with the full delay
     * when the countdown ends.
     */
    public interface IDelayTime{
        void setDelayTime(int second);
    }
    /**
     * Renders each ExpandInfo as one row chosen by its type string, recycling row views through a
     * ViewHolder stored in the view's tag.
     */
    private class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return expandInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return expandInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, since ExpandInfo rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; otherwise its cached
            // holder is reused, so every field the switch sets must be set again for each row.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_order_dialog, null);
                holder.llItem = convertView.findViewById(R.id.ll_item);
                holder.tvTitle = convertView.findViewById(R.id.tv_title);
                holder.tvContent = convertView.findViewById(R.id.tv_content);
                holder.tvPhoto = convertView.findViewById(R.id.tv_photo);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            ExpandInfo item = expandInfos.get(position);

            String key = item.getType();
            String title = item.getName();
            String content = item.getValue();
            // A row with no type is returned as it was inflated or recycled, without binding any
            // of its values.
            if (key == null || key.isEmpty()){
                return convertView;
            }

            // A final copy of the holder for the type "3" click lambda.
            ViewHolder finalHolder = holder;
            // A recycled row may have shown a type "2" address: its text, icon and click go.
            holder.tvContent.setText("");
            holder.tvContent.setCompoundDrawables(null, null, null, null);
            holder.tvContent.setOnClickListener(null);
            switch (key) {
                case "1":
                    holder.llItem.setVisibility(View.VISIBLE);
                    holder.tvPhoto.setVisibility(View.GONE);
                    holder.tvTitle.setText(title + "：" + content);
                    break;
                case "2":
                    holder.llItem.setVisibility(View.VISIBLE);
                    holder.tvPhoto.setVisibility(View.GONE);
                    // Type "2" content is a JSON object whose "address" field is shown and whose
                    // "tag" field holds two comma-separated coordinates.
                    JSONObject addressJson = JSON.parseObject(content);
                    // When parsing yields null, the row keeps whatever title it showed before.
                    if(addressJson == null){
                        break;
                    }
                    String address = addressJson.getString("address");
                    String addressTag = addressJson.getString("tag");
                    holder.tvTitle.setText(title + "：");
                    holder.tvContent.setText(address);
                    // The location icon needs explicit bounds because setCompoundDrawables, unlike
                    // its WithIntrinsicBounds variant, draws nothing when a drawable has none.
                    Drawable drawable = mActivity.getResources().getDrawable(R.drawable.dingwei_20);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.tvTitle.setText(title + "：");
                    holder.tvContent.setText(address);
                    holder.tvContent.setCompoundDrawables(null, null, drawable, null);
                    holder.tvContent.setOnClickListener(v -> {
                        // With a tag, its two comma-separated numbers go to the navigation screen,
                        // e.g. "120.1,30.2" gives lo 120.1 and ln 30.2; the tag must hold two
                        // numbers, or parsing or indexing throws. Without a tag, only the address
                        // text is passed.
                        if (addressTag != null && !addressTag.isEmpty()) {
                            Intent intent = new Intent(mActivity, DaoHangActivity.class);
                            intent.putExtra("lo", Double.parseDouble(addressTag.split(",")[0]));
                            intent.putExtra("ln", Double.parseDouble(addressTag.split(",")[1]));
                            intent.putExtra("isgetorder", 2);
                            mActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, DaoHangActivity.class);
                            intent.putExtra("isgetorder", 2);
                            intent.putExtra("address", address);
                            mActivity.startActivity(intent);
                        }
                    });
                    break;
                case "3":
                    // Type "3" content is a comma-separated list of image URLs; an empty value
                    // hides the whole row.
                    if (TextUtils.isEmpty(content)){
                        holder.llItem.setVisibility(View.GONE);
                    }else {
                        holder.llItem.setVisibility(View.VISIBLE);
                        holder.tvTitle.setText(title + "：");
                        finalHolder.tvPhoto.setVisibility(View.VISIBLE);
                        finalHolder.tvPhoto.setOnClickListener(v -> {
                            if (content != null && content.length() > 0) {
                                // Splitting on commas gives the browser's pages in order, e.g.
                                // "a.jpg,b.jpg" opens two images starting at the first.
                                ArrayList<String> list = new ArrayList<>(Arrays.asList(content.split(",")));
                                MNImageBrowser.with(mActivity)
                                        .setCurrentPosition(0)
                                        .setImageEngine(new GlideImageEngine())
                                        .setImageList(list)
                                        .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)  //竖屏
                                        .setOnClickListener((activity, view, imagePosition, url) -> MNImageBrowser.finishImageBrowser())
                                        .show(finalHolder.tvPhoto);
                                listener.onDialogImageBrowser();
                            }
                        });
                    }
                    break;
                case "4":
                    holder.llItem.setVisibility(View.VISIBLE);
                    holder.tvPhoto.setVisibility(View.GONE);
                    holder.tvTitle.setText(title + "：" + content);
                    break;
                case "5":
                    holder.llItem.setVisibility(View.VISIBLE);
                    holder.tvPhoto.setVisibility(View.GONE);
                    holder.tvTitle.setText(title + "：" + content);
                    break;
                case "6":
                    holder.llItem.setVisibility(View.VISIBLE);
                    holder.tvPhoto.setVisibility(View.GONE);
                    holder.tvTitle.setText(title + "：" + content);
                    break;
                case "7":
                    holder.llItem.setVisibility(View.VISIBLE);
                    holder.tvPhoto.setVisibility(View.GONE);
                    holder.tvTitle.setText(title + "：" + content);
                    break;
                // Types "1" and "4" to "7" and any unknown type all show title and value joined on
                // one line, with the photo link hidden.
                default:
                    holder.llItem.setVisibility(View.VISIBLE);
                    holder.tvPhoto.setVisibility(View.GONE);
                    holder.tvTitle.setText(title + "：" + content);
                    break;
            }
            return convertView;
        }

        /**
         * Caches a row's child views so a recycled row is bound without repeating findViewById.
         */
        class ViewHolder{
            public LinearLayout llItem;
            public TextView tvTitle;
            public TextView tvContent;
            public TextView tvPhoto;
        }
    }


    /**
     * Sums the natural height of every adapter row, then sets the list to that height plus its
     * dividers so it does not scroll inside the dialog.
     */
    private int getTotalHeightOfListView(ListView listView){
        // Because a header was added, the list's adapter is a wrapper whose count and rows include
        // the header, so its height is counted as well.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++){
            View rowView = listAdapter.getView(i, null, listView);
            // An UNSPECIFIED spec of size 0 lets each row report its natural height, not a height
            // fitted to the list width.
            rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += rowView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows, so there is one fewer than the rows: e.g. three rows of
        // 100px with 2px dividers set the height to 304.
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        // The returned sum excludes the dividers, so in that example it is 300; fetchData compares
        // this value with 280dp.
        return totalHeight;
    }
}
