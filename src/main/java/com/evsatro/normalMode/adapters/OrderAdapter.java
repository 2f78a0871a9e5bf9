/*
 * Renders a RecyclerView list of delivery orders by binding each Order to the item_order layout
 * and routing taps to an IOrderViewsClick listener that the host supplies through
 * setOnOrderViewsClick. A full bind sets every section of a row from the order's status, fees,
 * addresses, cupboard state, timer and photos. The payload overload redraws only the grab
 * countdown or the timer text. countDownTime moves those two counters one step on the shared
 * orders list, and the new values show only when rows are rebound. The listener is read when a
 * click happens, so it must be set before any row is tapped.
 */
package com.evsatro.normalMode.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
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

import com.bumptech.glide.Glide;
import com.example.runfastpeisong.R;
import com.evsatro.global.GlobalVariables;
import com.evsatro.image.GlideImageEngine;
import com.evsatro.model.Order;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.NoFastClickUtils;
import com.evsatro.views.RCLayout.RCRelativeLayout;
import com.evsatro.views.swipebtn.SwipeButton;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView reuses ViewHolders across orders, so a full bind has to overwrite any view state an
 * earlier order may have left. That is why most checks below set both the shown and the hidden
 * outcome, and why some branches install empty click listeners.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. countDownTime mutates these same Order objects, and any
     * outside change to the list needs a matching notify call before getItemCount and the binds
     * reflect it.
     */
    private List<Order> orders;
    /**
     * Source of the color and drawable lookups, and the context passed to Glide and to
     * MNImageBrowser.
     */
    private Context mContext;
    /**
     * Null until setOnOrderViewsClick runs. Every click lambda reads this field at click time, so
     * a tap before it is set throws a NullPointerException.
     */
    private IOrderViewsClick listener;

    /**
     * No listener is set here; setOnOrderViewsClick has to follow before rows become interactive.
     */
    public OrderAdapter(List<Order> orders, Context context) {
        this.orders = orders;
        this.mContext = context;
    }


    @NonNull
    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself;
        // passing the parent still lets the root layout params of item_order apply.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false));
    }

    /**
     * Full bind, in a fixed order: timing tag, pickup, mark, distances, note, customer, price,
     * tip, action buttons, cupboard, timer text, photos. The action buttons are settled in two
     * steps: first the choice between the slide control and the plain button, then the status
     * switch, which can still hide btnMain afterwards.
     */
    @Override
    public void onBindViewHolder(@NonNull OrderAdapter.ViewHolder holder, int position) {
        // position is the index at bind time. The Order fetched here is the object that the
        // Order-based callbacks capture.
        Order order = orders.get(position);

        holder.tvSendTime.setText(order.getSend_time_desc());
        // pre_times 0 gives the green immediate tag and green time, and any positive value gives
        // the orange-red scheduled tag. A negative value matches neither branch, so the tag keeps
        // whatever the recycled view last showed.
        if (order.getPre_times() == 0) {
            holder.tvSendTimeType.setText("即时");
            holder.tvSendTimeType.setBackgroundResource(R.drawable.bg_corner_right_20dp_green);
            holder.tvSendTime.setTextColor(mContext.getResources().getColor(R.color.text_green));
        } else if (order.getPre_times() > 0) {
            holder.tvSendTimeType.setText("预约");
            holder.tvSendTimeType.setBackgroundResource(R.drawable.bg_corner_right_20dp_orange_red);
            holder.tvSendTime.setTextColor(mContext.getResources().getColor(R.color.text_orange_red));
        }
        // An empty or null pickup name shows a fallback label instead of a blank.
        holder.tvGetName.setText(TextUtils.isEmpty(order.getGet_name()) ? "未命名" : order.getGet_name());    //取货名字
        holder.tvGetAddress.setText(order.getGet_address());    //取货地址
        // Only order_type "3" gets a bold pickup address. equals is called on the literal, so a
        // null type simply takes the default face.
        if ("3".equals(order.getOrder_type())) {
            holder.tvGetAddress.setTypeface(Typeface.DEFAULT_BOLD);    //文字设为加粗
        } else {
            holder.tvGetAddress.setTypeface(Typeface.DEFAULT);    //文字设为默认
        }
        // The pickup navigation button appears only when there is a pickup address to navigate to.
        if (TextUtils.isEmpty(order.getGet_address())) {
            holder.btnNavigateStart.setVisibility(View.GONE);
        } else {
            holder.btnNavigateStart.setVisibility(View.VISIBLE);
        }


        // With no mark, the order source takes the mark slot at 16sp and the source slot is
        // cleared. With a mark, the source moves to its own slot; a numeric mark such as "12"
        // shows as "#12" at 20sp, and any other mark shows as-is at 16sp.
        if (TextUtils.isEmpty(order.getOrder_mark())) {
            holder.tvMark.setText(order.getOrder_from());
            holder.tvMark.setTextSize(16);
            holder.tvFrom.setText("");
        } else {
            holder.tvFrom.setText(order.getOrder_from());
            if (CommonUtils.isNumeric(order.getOrder_mark())) {
                holder.tvMark.setTextSize(20);
                holder.tvMark.setText("#" + order.getOrder_mark());
            } else {
                holder.tvMark.setTextSize(16);
                holder.tvMark.setText(order.getOrder_mark());
            }
        }

        // Navigation callbacks receive the bound Order object rather than a position, so they
        // refer to the order shown even if the list shifts afterwards.
        holder.btnNavigateStart.setOnClickListener(v -> listener.onNavigateStart(order));
        holder.btnNavigateEnd.setOnClickListener(v -> listener.onNavigateEnd(order));

        //是否处理了异常情况（已处理=2）
        if (order.getAbnormal_status() == 2) {
            // Any abnormal_status other than 2 hides the handled marker.
            holder.tvIsHandled.setVisibility(View.VISIBLE);
        } else {
            holder.tvIsHandled.setVisibility(View.GONE);
        }

        //骑手到商家距离
        if (order.getMerchant_distance() != null && !order.getMerchant_distance().equals("-1")) {
            holder.llGetDistance.setVisibility(View.VISIBLE);
            holder.tvGetDistance.setText(order.getMerchant_distance());
            holder.noGetDistanceView.setVisibility(View.GONE);
        } else {
            holder.llGetDistance.setVisibility(View.GONE);
            holder.noGetDistanceView.setVisibility(View.VISIBLE);
        }

        //骑手到顾客距离
        if (order.getDistance() != null && !order.getDistance().equals("-1")) {
            holder.llCustomerDistance.setVisibility(View.VISIBLE);
            holder.tvCustomerDistance.setText(order.getDistance());
            holder.noCustomerDistanceView.setVisibility(View.GONE);
        } else {
            holder.llCustomerDistance.setVisibility(View.GONE);
            holder.noCustomerDistanceView.setVisibility(View.VISIBLE);
        }


        //备注
        if (!TextUtils.isEmpty(order.getOrder_note()) && GlobalVariables.INSTANCE.getUser().getIs_show_order_note() == 1) {
            holder.llNote.setVisibility(View.VISIBLE);
            holder.tvNote.setText(order.getOrder_note());
        } else {
            holder.llNote.setVisibility(View.GONE);
        }

        //订单如果没有customer_name和customer_address就显示“未能识别到收货地址，请点击查看图片”，如果只有customer_name就正常显示
        if (TextUtils.isEmpty(order.getCustomer_name()) && TextUtils.isEmpty(order.getCustomer_address())) {  //只能查看图片
            holder.llCustomerAddress.setVisibility(View.GONE);
            holder.noCustomerAddressView.setVisibility(View.VISIBLE);
            holder.tvCustomerName.setText("未能识别到收货地址，请点击查看图片");
            holder.tvCustomerName.setTextColor(mContext.getResources().getColor(R.color.text_grey2));
            holder.viewNameBottom.setVisibility(View.VISIBLE);
            holder.viewNameTop.setVisibility(View.VISIBLE);
            holder.btnNavigateEnd.setVisibility(View.GONE);

        } else {
            holder.llCustomerAddress.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE: the placeholder keeps its layout space while the real
            // address block is shown.
            holder.noCustomerAddressView.setVisibility(View.INVISIBLE);
            holder.tvCustomerName.setText(TextUtils.isEmpty(order.getCustomer_name()) ? "未命名" : order.getCustomer_name());
            holder.tvCustomerName.setTextColor(mContext.getResources().getColor(R.color.text_grey));
            holder.viewNameBottom.setVisibility(View.GONE);
            holder.viewNameTop.setVisibility(View.GONE);
            holder.tvCustomerAddress.setText(order.getCustomer_address());       //收货地址
            holder.btnNavigateEnd.setVisibility(View.VISIBLE);
        }
        //根据是否需要计价，判断显示内容
        if ("1".equals(order.getNeed_calc_status())) {   //1需要计价
            holder.tvPayFee2.setText("送达后计价");
            holder.tvPayFee2.setTextSize(12);
            holder.llNeedPay.setVisibility(View.GONE);
        } else {     //无需计价，显示价格
            // An empty pay_fee becomes a single space rather than a lone currency sign; "8.5"
            // shows as "￥8.5".
            holder.tvPayFee2.setText(TextUtils.isEmpty(order.getPay_fee()) ? " " : "￥" + order.getPay_fee());     //计价
            holder.tvPayFee2.setTextSize(17);

            holder.llNeedPay.setVisibility(View.VISIBLE);
            // An amount due of exactly "0" hides the due block; any other string, even "0.00",
            // shows it with a currency sign.
            if (order.getNeed_pay_price().equals("0")) {
                holder.llNeedPay.setVisibility(View.GONE);
            } else {
                holder.llNeedPay.setVisibility(View.VISIBLE);
                holder.tvNeedPay.setText("￥" + order.getNeed_pay_price());   //待支付
            }

        }

        //小费和补贴
        if ((!TextUtils.isEmpty(order.getCourier_tip()) && !order.getCourier_tip().equals("0"))
                || (!TextUtils.isEmpty(order.getAddition_fee()) && !order.getAddition_fee().equals("0"))) {
            holder.tvTipAddition.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(order.getAddition_fee()) && !order.getAddition_fee().equals("0")) {
                if (!TextUtils.isEmpty(order.getCourier_tip()) && !order.getCourier_tip().equals("0")) {//有小费有补贴
                    holder.tvTipAddition.setText(String.format("(含%s元小费/%s元补贴)", order.getCourier_tip(), order.getAddition_fee()));
                } else { //只有补贴没有小费
                    holder.tvTipAddition.setText(String.format("(含%s元补贴)", order.getAddition_fee()));
                }
            } else {    //有小费没有补贴
                holder.tvTipAddition.setText(String.format("(含%s元小费)", order.getCourier_tip()));
            }
        } else {     //无小费和补贴
            holder.tvTipAddition.setVisibility(View.GONE);
        }

        // 抢单选择swipebtn还是普通btn
        if (order.getStatus().equals("2") && GlobalVariables.INSTANCE.isGrabSwipeButton()) {
            holder.btnMain.setVisibility(View.GONE);
            holder.rlSwipeBtn.setVisibility(View.VISIBLE);
        } else {
            holder.btnMain.setVisibility(View.VISIBLE);
            holder.rlSwipeBtn.setVisibility(View.GONE);
        }

        // getStatus() must be non-null here, because both the equals above and this string switch
        // dereference it. Every case assigns btnMain, btn1, btn2, btnReceipt, the row click and
        // llOutTime, so no action from a previous order survives recycling.
        switch (order.getStatus()) {
            case "2":
                // count_down drops by one on each countDownTime call and can go below zero;
                // anything <= 0 enables grabbing. Both the plain button and the slide control are
                // configured here, so either one can be displayed. Plain clicks pass through
                // NoFastClickUtils, keyed by the view id, but the slide's active listener calls
                // onGrabOrder directly.
                if (order.getCount_down() <= 0) {   //倒计时为小于等于0，则可以点击“抢单”按钮
                    holder.btnMain.setBackgroundResource(R.drawable.bg_corner_2dp_yellow);
                    holder.btnMain.setText("抢单");
                    holder.btnMain.setOnClickListener(v -> {
                        if (!NoFastClickUtils.isFastClick(v.getId())) {
                            // position is captured at bind time. If items move without a rebind,
                            // the callback receives the old index.
                            listener.onGrabOrder(position);
                        }
                    });

                    holder.swipeBtn.setText("抢单");
                    holder.swipeBtn.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                    holder.swipeBtn.setButtonBackground(mContext.getResources().getDrawable(R.drawable.orange_btn_light));
                    holder.swipeBtn.setTrailBackground(mContext.getResources().getDrawable(R.drawable.orange_btn_light));
                    holder.swipeBtn.setDisabled(false);
                    holder.swipeBtn.setOnActiveListener(() -> {
                        listener.onGrabOrder(position);
                    });

                } else {    //大于0，禁用“抢单”按钮
                    // While counting down, the button still takes clicks but only shows a toast.
                    // With count_down 15 the label shows 15 seconds and changes only when a
                    // CountDown payload rebinds the row.
                    holder.btnMain.setBackgroundResource(R.drawable.bg_corner_2dp_disable_yellow);
                    holder.btnMain.setText("抢单倒计时：" + order.getCount_down() + "秒");
                    holder.btnMain.setOnClickListener(v -> {
                        if (!NoFastClickUtils.isFastClick(v.getId())) {
                            CommonUtils.toast("团队已开启【抢单倒计时】，倒计时时间结束后即可开始抢单");
                        }
                    });

                    holder.swipeBtn.setText("抢单倒计时：" + order.getCount_down() + "秒");
                    holder.swipeBtn.setBackground(mContext.getResources().getDrawable(R.drawable.grey_grab_order_disable));
                    holder.swipeBtn.setButtonBackground(mContext.getResources().getDrawable(R.drawable.grey_grab_order_disable));
                    holder.swipeBtn.setDisabled(true);

                }

                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);

                holder.btnReceipt.setVisibility(View.GONE);
                // For statuses 2 and 3 a row tap calls onClickContent; statuses 4, 5, 6 and any
                // other status open details through onIntoOrderDetails instead.
                holder.itemView.setOnClickListener(v -> listener.onClickContent(position));
                holder.llOutTime.setVisibility(View.VISIBLE);
                break;
            case "3": //待接单
                // Accept and deny both pass through the fast-click guard. btn1 serves as the deny
                // button in this status.
                holder.btnMain.setBackgroundResource(R.drawable.bg_corner_2dp_yellow);
                holder.btnMain.setText("接单");
                holder.btnMain.setOnClickListener(v -> {
                    if (!NoFastClickUtils.isFastClick(v.getId())) {
                        listener.onAcceptOrder(position);
                    }
                });

                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("拒绝");
                holder.btn1.setOnClickListener(v -> {
                    if (!NoFastClickUtils.isFastClick(v.getId())) {
                        listener.onDenyOrder(position);
                    }
                });
                holder.btn2.setVisibility(View.GONE);
                holder.btnReceipt.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(v -> listener.onClickContent(position));
                holder.llOutTime.setVisibility(View.VISIBLE);
                break;
            case "4":   //待取货
                // The main action has two stages keyed on arrive_times. A value of 0 or less wires
                // onArriveOrder on a yellow background, and any positive value wires
                // onLeaveSendOrder on a blue one. The timer prefix further down uses the same
                // split.
                if (order.getArrive_times() > 0) {  //arrive_times大于0则显示“离店配送”按钮
                    holder.btnMain.setBackgroundResource(R.drawable.bg_corner_2dp_blue);
                    holder.btnMain.setText("离店配送");
                    holder.btnMain.setOnClickListener(v -> {
                        if (!NoFastClickUtils.isFastClick(v.getId())) {
                            listener.onLeaveSendOrder(position);
                        }
                    });
                } else {    //显示“到店取货”按钮
                    holder.btnMain.setBackgroundResource(R.drawable.bg_corner_2dp_yellow);
                    holder.btnMain.setText("到店取货");
                    holder.btnMain.setOnClickListener(v -> {
                        if (!NoFastClickUtils.isFastClick(v.getId())) {
                            listener.onArriveOrder(position);
                        }
                    });

                }
                // In this status btn1 calls onContact.
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("联系");
                holder.btn1.setOnClickListener(v -> {
                    if (!NoFastClickUtils.isFastClick(v.getId())) {
                        listener.onContact(position);
                    }
                });
                holder.btn2.setVisibility(View.GONE);

                holder.btnReceipt.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> listener.onIntoOrderDetails(position));
                holder.llOutTime.setVisibility(View.VISIBLE);
                break;
            case "5":   //待完成

                holder.btnMain.setBackgroundResource(R.drawable.bg_corner_2dp_green);
                holder.btnMain.setText("确认送达");
                holder.btnMain.setOnClickListener(v -> {
                    if (!NoFastClickUtils.isFastClick(v.getId())) {
                        listener.onOverOrder(position);
                    }
                });

                // The same btn1 and label are reused here, but they call onSendMessage instead of
                // onContact.
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("联系");
                holder.btn1.setOnClickListener(v -> {
                    if (!NoFastClickUtils.isFastClick(v.getId())) {
                        listener.onSendMessage(position);
                    }
                });


                holder.btn2.setVisibility(View.GONE);

                //订单如果是货到付款的话，显示“货到付款”按钮
                if (GlobalVariables.INSTANCE.getUser().getArrive_pay_code() == 1 && order.getOrder_from_type() == 2) {
                    holder.btnReceipt.setVisibility(View.VISIBLE);
                    if (order.getPay_type() == 2) {
                        holder.btnReceipt.setBackgroundResource(R.drawable.bg_corner_2dp_blue);
                        holder.btnReceipt.setText("货到付款");
                        holder.btnReceipt.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.btnReceipt.setOnClickListener(v -> listener.onShowReceiptMoneyQR(order));
                    } else if (order.getPay_type() == 4) {
                        holder.btnReceipt.setBackgroundResource(R.drawable.bg_corner_2dp_solid_light_blue_stroke_blue);
                        holder.btnReceipt.setText("支付成功");
                        holder.btnReceipt.setTextColor(Color.parseColor("#348EFE"));
                        holder.btnReceipt.setOnClickListener(v -> {
                        });
                    } else {
                        holder.btnReceipt.setVisibility(View.GONE);
                    }

                } else {
                    holder.btnReceipt.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(v -> listener.onIntoOrderDetails(position));
                holder.llOutTime.setVisibility(View.VISIBLE);
                break;
            case "6":
                // Same receipt rules as status "5". Beyond that, this status offers only the row
                // tap: the main and secondary buttons are hidden.
                if (GlobalVariables.INSTANCE.getUser().getArrive_pay_code() == 1 && order.getOrder_from_type() == 2) {
                    holder.btnReceipt.setVisibility(View.VISIBLE);
                    if (order.getPay_type() == 2) {
                        holder.btnReceipt.setBackgroundResource(R.drawable.bg_corner_2dp_blue);
                        holder.btnReceipt.setText("货到付款");
                        holder.btnReceipt.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.btnReceipt.setOnClickListener(v -> listener.onShowReceiptMoneyQR(order));
                    } else if (order.getPay_type() == 4) {
                        holder.btnReceipt.setBackgroundResource(R.drawable.bg_corner_2dp_solid_light_blue_stroke_blue);
                        holder.btnReceipt.setText("支付成功");
                        holder.btnReceipt.setTextColor(Color.parseColor("#348EFE"));
                        holder.btnReceipt.setOnClickListener(v -> {
                        });
                    } else {
                        holder.btnReceipt.setVisibility(View.GONE);
                    }
                } else {
                    holder.btnReceipt.setVisibility(View.GONE);
                }
                holder.btnMain.setVisibility(View.GONE);


                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(v -> listener.onIntoOrderDetails(position));
                holder.llOutTime.setVisibility(View.VISIBLE);
                break;
            default:    //只提供详情
                // Unknown statuses hide all action buttons and leave only the row tap that opens
                // details.
                holder.btnMain.setVisibility(View.GONE);

                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
                holder.btnReceipt.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> listener.onIntoOrderDetails(position));
                holder.llOutTime.setVisibility(View.VISIBLE);

                break;
        }

        // Offered only in status 5 with the user's open_cupboard_func == 1, and then
        // getCupboard_info() must be non-null. box_status -1 wires onPutMeal, 0 wires
        // onCancelPutMeal and 1 hides the button. Any other box_status keeps the button visible
        // with its earlier text and listener.
        if (TextUtils.equals(order.getStatus(), "5") && GlobalVariables.INSTANCE.getUser().getOpen_cupboard_func() == 1) {
            holder.btnPutMeal.setVisibility(View.VISIBLE);
            switch (order.getCupboard_info().getBox_status()) {
                case -1:  //存放成功前

                    holder.btnPutMeal.setText("存餐");
                    holder.btnPutMeal.setOnClickListener(v -> listener.onPutMeal(order));
                    break;
                case 0:  //存放成功后
                    holder.btnPutMeal.setText("撤销存餐");
                    holder.btnPutMeal.setOnClickListener(v -> listener.onCancelPutMeal(order));
                    break;
                case 1://取餐成功后
                    holder.btnPutMeal.setVisibility(View.GONE);
                    // The empty listener replaces a put or cancel action that a recycled row may
                    // still carry.
                    holder.btnPutMeal.setOnClickListener(v -> {
                    });
                    break;
                default:
                    break;
            }
        } else {
            holder.btnPutMeal.setVisibility(View.GONE);
        }

        // Every status-6 order must carry non-null cupboard info, because it is dereferenced for
        // all of them. An unlisted box_status leaves the block as the recycled row had it.
        if (TextUtils.equals(order.getStatus(), "6")) {
            switch (order.getCupboard_info().getBox_status()) {
                case -1: //存放成功前
                    holder.llCupboardInfo.setVisibility(View.GONE);
                    holder.btnCancelPutMeal.setVisibility(View.GONE);
                    break;
                case 0:  //存放时 显示存餐信息和撤销存餐按钮
                    holder.llCupboardInfo.setVisibility(View.VISIBLE);
                    // Box name and pickup code are joined as name(code); for example, name "A3"
                    // and code "07" give "A3(07)".
                    holder.tvBoxName.setText(order.getCupboard_info().getBox_name() + "(" + order.getCupboard_info().getGet_code() + ")");
                    holder.tvBoxStatus.setText("待取餐");
                    holder.btnCancelPutMeal.setVisibility(View.VISIBLE);
                    holder.btnCancelPutMeal.setOnClickListener(v -> listener.onCancelPutMeal(order));
                    break;
                case 1:  //取餐成功后    只显示存餐信息
                    holder.llCupboardInfo.setVisibility(View.VISIBLE);
                    holder.btnCancelPutMeal.setVisibility(View.GONE);
                    holder.tvBoxName.setText(order.getCupboard_info().getBox_name() + "(" + order.getCupboard_info().getGet_code() + ")");
                    holder.tvBoxStatus.setText("已取餐");
                    break;
                default:
                    break;
            }
        } else {
            holder.llCupboardInfo.setVisibility(View.GONE);
            holder.btnCancelPutMeal.setVisibility(View.GONE);
        }

        /* -1表示倒计时，1表示正序计时   下面的是显示耗时或剩余时间*/
        long out_times = order.getOut_times();
        // out_time_type picks the timer text. Types 0 and 1 format out_times as elapsed time in
        // black. Type -1 shows remaining time when positive and overdue time when negative. Any
        // other type leaves the text untouched. countDownTime keeps type 0 fixed, counts type 1 up
        // and counts type -1 down.
        if (order.getOut_time_type() == 0) {
            holder.tvOutTime.setTextColor(mContext.getResources().getColor(R.color.text_black));
            // The seconds are split into fields. 3725 gives hour 1, minute 2, second 5, and all
            // three are shown. 125 gives minute 2, second 5, and the hour is dropped. 45 shows
            // seconds only. Anything of 86400 or more collapses to the over-a-day text.
            long day = out_times / (24 * 3600);
            long hour = out_times / 3600 % 24;
            long minute = out_times / 60 % 60;
            long second = out_times % 60;
            if (Math.abs(day) >= 1) {
                holder.tvOutTime.setText("耗时：超过一天");
            } else if (hour == 0 && minute == 0) {
                holder.tvOutTime.setText("耗时：" + second + "秒");
            } else if (hour == 0) {
                holder.tvOutTime.setText("耗时：" + minute + "分" + second + "秒");
            } else {
                holder.tvOutTime.setText("耗时：" + hour + "时" + minute + "分" + second + "秒");
            }
        }

        if (order.getOut_time_type() == -1) {
            // The prefix depends on status. Status 4 before arrival gives the pickup prefix;
            // status 4 after arrival and status 5 give the delivery prefix; every other status
            // gives an empty prefix.
            String type_message = "";
            if (order.getStatus().equals("4")) {
                if (order.getArrive_times() > 0) {
                    type_message = "配送";
                } else {
                    type_message = "取单";
                }
            } else if (order.getStatus().equals("5")) {
                type_message = "配送";
            }

            // At exactly 0 this block sets neither color nor text, so the row keeps its previous
            // timer text.
            if (out_times < 0) {  //小于0显示橘红色
                holder.tvOutTime.setTextColor(mContext.getResources().getColor(R.color.text_orange_red));
            } else if (out_times > 0) {  //大于0显示黑色
                holder.tvOutTime.setTextColor(mContext.getResources().getColor(R.color.text_black));
            }
            // Java division and % truncate toward zero and keep the sign, so a negative out_times
            // yields negative fields. For -125 the fields are hour 0, minute -2, second -5, and
            // the overdue branch passes them through Math.abs to show 2 minutes 5 seconds. For
            // -90000 day is -1, which Math.abs(day) >= 1 still catches.
            long day = out_times / (24 * 3600);
            long hour = out_times / 3600 % 24;
            long minute = out_times / 60 % 60;
            long second = out_times % 60;
            if (out_times > 0) {
                if (Math.abs(day) >= 1) {
                    holder.tvOutTime.setText(type_message + "剩余：超过一天");
                } else if (hour == 0 && minute == 0) {
                    holder.tvOutTime.setText(type_message + "剩余：" + second + "秒");
                } else if (hour == 0) {
                    holder.tvOutTime.setText(type_message + "剩余：" + minute + "分" + second + "秒");
                } else {
                    holder.tvOutTime.setText(type_message + "剩余：" + hour + "时" + minute + "分" + second + "秒");
                }

            } else if (out_times < 0) {
                if (Math.abs(day) >= 1) {
                    holder.tvOutTime.setText(type_message + "超时：超过一天");
                } else if (hour == 0 && minute == 0) {
                    holder.tvOutTime.setText(type_message + "超时：" + Math.abs(second) + "秒");
                } else if (hour == 0) {
                    holder.tvOutTime.setText(type_message + "超时：" + Math.abs(minute) + "分" + Math.abs(second) + "秒");
                } else {
                    holder.tvOutTime.setText(type_message + "超时：" + Math.abs(hour) + "时" + Math.abs(minute) + "分" + Math.abs(second) + "秒");
                }
            }
        }

        // Type 1 renders exactly like type 0; the only difference is that countDownTime increments
        // it.
        if (order.getOut_time_type() == 1) {
            holder.tvOutTime.setTextColor(mContext.getResources().getColor(R.color.text_black));
            long day = out_times / (24 * 3600);
            long hour = out_times / 3600 % 24;
            long minute = out_times / 60 % 60;
            long second = out_times % 60;
            if (Math.abs(day) >= 1) {
                holder.tvOutTime.setText("耗时：超过一天");
            } else if (hour == 0 && minute == 0) {
                holder.tvOutTime.setText("耗时：" + second + "秒");
            } else if (hour == 0) {
                holder.tvOutTime.setText("耗时：" + minute + "分" + second + "秒");
            } else {
                holder.tvOutTime.setText("耗时：" + hour + "时" + minute + "分" + second + "秒");
            }
        }

        // addition_time is shown verbatim, whatever the status.
        holder.tvAdditionTime.setText(order.getAddition_time());

        // Up to three thumbnails are loaded with Glide as bitmaps, each showing ic_loading until
        // it arrives. Unused slots become INVISIBLE rather than GONE, which keeps their space in
        // the row.
        if (order.getPhotos() != null && order.getPhotos().size() > 0) {
            holder.llPhotos.setVisibility(View.VISIBLE);
            switch (order.getPhotos().size()) {
                case 1: {
                    holder.ivPhoto1.setVisibility(View.VISIBLE);
                    holder.ivPhoto2.setVisibility(View.INVISIBLE);
                    holder.ivPhoto2.setClickable(false);
                    holder.ivPhoto3.setVisibility(View.INVISIBLE);
                    holder.ivPhoto3.setClickable(false);
                    holder.tvNum.setVisibility(View.GONE);
                    // Glide ties this request to mContext and the target view, so rebinding the
                    // same ImageView replaces the load meant for the earlier order.
                    Glide.with(mContext)
                            .load(order.getPhotos().get(0))
                            .asBitmap()
                            .placeholder(R.drawable.ic_loading)
                            .into(holder.ivPhoto1);
                }
                break;
                case 2: {
                    holder.ivPhoto1.setVisibility(View.VISIBLE);
                    holder.ivPhoto2.setVisibility(View.VISIBLE);
                    holder.ivPhoto3.setVisibility(View.INVISIBLE);
                    holder.ivPhoto3.setClickable(false);
                    holder.tvNum.setVisibility(View.GONE);
                    Glide.with(mContext)
                            .load(order.getPhotos().get(0))
                            .asBitmap()
                            .placeholder(R.drawable.ic_loading)
                            .into(holder.ivPhoto1);
                    Glide.with(mContext)
                            .load(order.getPhotos().get(1))
                            .asBitmap()
                            .placeholder(R.drawable.ic_loading)
                            .into(holder.ivPhoto2);
                }
                break;
                case 3: {
                    holder.ivPhoto1.setVisibility(View.VISIBLE);
                    holder.ivPhoto2.setVisibility(View.VISIBLE);
                    holder.ivPhoto3.setVisibility(View.VISIBLE);
                    holder.tvNum.setVisibility(View.GONE);
                    Glide.with(mContext)
                            .load(order.getPhotos().get(0))
                            .asBitmap()
                            .placeholder(R.drawable.ic_loading)
                            .into(holder.ivPhoto1);
                    Glide.with(mContext)
                            .load(order.getPhotos().get(1))
                            .asBitmap()
                            .placeholder(R.drawable.ic_loading)
                            .into(holder.ivPhoto2);
                    Glide.with(mContext)
                            .load(order.getPhotos().get(2))
                            .asBitmap()
                            .placeholder(R.drawable.ic_loading)
                            .into(holder.ivPhoto3);
                }
                break;
                default: {
                    // More than three photos: the first three show, and tvNum gives the total.
                    holder.ivPhoto1.setVisibility(View.VISIBLE);
                    holder.ivPhoto2.setVisibility(View.VISIBLE);
                    holder.ivPhoto3.setVisibility(View.VISIBLE);
                    holder.tvNum.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(order.getPhotos().get(0))
                            .asBitmap()
                            .placeholder(R.drawable.ic_loading)
                            .into(holder.ivPhoto1);
                    Glide.with(mContext)
                            .load(order.getPhotos().get(1))
                            .asBitmap()
                            .placeholder(R.drawable.ic_loading)
                            .into(holder.ivPhoto2);
                    Glide.with(mContext)
                            .load(order.getPhotos().get(2))
                            .asBitmap()
                            .placeholder(R.drawable.ic_loading)
                            .into(holder.ivPhoto3);
                    // Five photos, for example, show as 共5张.
                    holder.tvNum.setText("共" + order.getPhotos().size() + "张");
                }
                break;
            }
        } else {
            // A null or empty photo list hides the whole photo row.
            holder.llPhotos.setVisibility(View.GONE);
        }

        // Each thumbnail notifies the listener and then opens the full photo list in a portrait
        // MNImageBrowser, starting at its own index (0, 1 or 2). The cast requires getPhotos() to
        // return an ArrayList. These listeners are attached even when the row has no photos.
        holder.ivPhoto1.setOnClickListener(v -> {
            listener.onImageBrowser();
            MNImageBrowser.with(mContext)
                    .setCurrentPosition(0)
                    .setImageEngine(new GlideImageEngine())
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setImageList((ArrayList<String>) order.getPhotos())
                    .show(holder.ivPhoto1);
        });
        holder.ivPhoto2.setOnClickListener(v -> {
            listener.onImageBrowser();
            MNImageBrowser.with(mContext)
                    .setCurrentPosition(1)
                    .setImageEngine(new GlideImageEngine())
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setImageList((ArrayList<String>) order.getPhotos())
                    .show(holder.ivPhoto2);
        });
        holder.ivPhoto3.setOnClickListener(v -> {
            listener.onImageBrowser();
            MNImageBrowser.with(mContext)
                    .setCurrentPosition(2)
                    .setImageEngine(new GlideImageEngine())
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setImageList((ArrayList<String>) order.getPhotos())
                    .show(holder.ivPhoto3);
        });
        //把滑动按钮退回初始状态
        holder.swipeBtn.moveButtonBack();
    }

    //带payload时只刷新CountDown和OutTime
    @Override
    public void onBindViewHolder(@NonNull OrderAdapter.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload, RecyclerView expects a full bind, so the call goes to the two-argument
        // overload. Otherwise only the first payload is read, and it must be a String. "CountDown"
        // redraws the grab controls, "OutTime" redraws the timer text, and any other value changes
        // nothing. Merged notifications arrive together in one list, and only index 0 is handled.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String payload = (String) payloads.get(0);

            Order order = orders.get(position);

            // Same logic as the status "2" branch of the full bind, without touching visibility.
            // It does not check the order status, so this payload only fits rows whose order is in
            // status "2".
            if (payload.equals("CountDown")) {
                if (order.getCount_down() <= 0) {   //倒计时为小于等于0，则可以点击“抢单”按钮
                    holder.btnMain.setBackgroundResource(R.drawable.bg_corner_2dp_yellow);
                    holder.btnMain.setText("抢单");
                    holder.btnMain.setOnClickListener(v -> {
                        if (!NoFastClickUtils.isFastClick(v.getId())) {
                            listener.onGrabOrder(position);
                        }
                    });

                    holder.swipeBtn.setText("抢单");
                    holder.swipeBtn.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                    holder.swipeBtn.setButtonBackground(mContext.getResources().getDrawable(R.drawable.orange_btn_light));
                    holder.swipeBtn.setTrailBackground(mContext.getResources().getDrawable(R.drawable.orange_btn_light));
                    holder.swipeBtn.setDisabled(false);
                    holder.swipeBtn.setOnActiveListener(() -> {
                        listener.onGrabOrder(position);
                    });

                } else {    //大于0，禁用“抢单”按钮
                    holder.btnMain.setBackgroundResource(R.drawable.bg_corner_2dp_disable_yellow);
                    holder.btnMain.setText("抢单倒计时：" + order.getCount_down() + "秒");
                    holder.btnMain.setOnClickListener(v -> {
                        if (!NoFastClickUtils.isFastClick(v.getId())) {
                            CommonUtils.toast("团队已开启【抢单倒计时】，倒计时时间结束后即可开始抢单");
                        }
                    });

                    holder.swipeBtn.setText("抢单倒计时：" + order.getCount_down() + "秒");
                    holder.swipeBtn.setBackground(mContext.getResources().getDrawable(R.drawable.grey_grab_order_disable));
                    holder.swipeBtn.setButtonBackground(mContext.getResources().getDrawable(R.drawable.grey_grab_order_disable));
                    holder.swipeBtn.setDisabled(true);

                }
            }

            // Mirrors the full bind's timer block for out_time_type 0, -1 and 1, so any change to
            // the format there has to be repeated here.
            if (payload.equals("OutTime")) {
                long out_times = order.getOut_times();
                if (order.getOut_time_type() == 0) {
                    holder.tvOutTime.setTextColor(mContext.getResources().getColor(R.color.text_black));
                    long day = out_times / (24 * 3600);
                    long hour = out_times / 3600 % 24;
                    long minute = out_times / 60 % 60;
                    long second = out_times % 60;
                    if (Math.abs(day) >= 1) {
                        holder.tvOutTime.setText("耗时：超过一天");
                    } else if (hour == 0 && minute == 0) {
                        holder.tvOutTime.setText("耗时：" + second + "秒");
                    } else if (hour == 0) {
                        holder.tvOutTime.setText("耗时：" + minute + "分" + second + "秒");
                    } else {
                        holder.tvOutTime.setText("耗时：" + hour + "时" + minute + "分" + second + "秒");
                    }
                }

                if (order.getOut_time_type() == -1) {
                    String type_message = "";
                    if (order.getStatus().equals("4")) {
                        if (order.getArrive_times() > 0) {
                            type_message = "配送";
                        } else {
                            type_message = "取单";
                        }
                    } else if (order.getStatus().equals("5")) {
                        type_message = "配送";
                    }

                    if (out_times < 0) {  //小于0显示橘红色
                        holder.tvOutTime.setTextColor(mContext.getResources().getColor(R.color.text_orange_red));
                    } else if (out_times > 0) {  //大于0显示黑色
                        holder.tvOutTime.setTextColor(mContext.getResources().getColor(R.color.text_black));
                    }
                    long day = out_times / (24 * 3600);
                    long hour = out_times / 3600 % 24;
                    long minute = out_times / 60 % 60;
                    long second = out_times % 60;
                    if (out_times > 0) {
                        if (Math.abs(day) >= 1) {
                            holder.tvOutTime.setText(type_message + "剩余：超过一天");
                        } else if (hour == 0 && minute == 0) {
                            holder.tvOutTime.setText(type_message + "剩余：" + second + "秒");
                        } else if (hour == 0) {
                            holder.tvOutTime.setText(type_message + "剩余：" + minute + "分" + second + "秒");
                        } else {
                            holder.tvOutTime.setText(type_message + "剩余：" + hour + "时" + minute + "分" + second + "秒");
                        }

                    } else if (out_times < 0) {
                        if (Math.abs(day) >= 1) {
                            holder.tvOutTime.setText(type_message + "超时：超过一天");
                        } else if (hour == 0 && minute == 0) {
                            holder.tvOutTime.setText(type_message + "超时：" + Math.abs(second) + "秒");
                        } else if (hour == 0) {
                            holder.tvOutTime.setText(type_message + "超时：" + Math.abs(minute) + "分" + Math.abs(second) + "秒");
                        } else {
                            holder.tvOutTime.setText(type_message + "超时：" + Math.abs(hour) + "时" + Math.abs(minute) + "分" + Math.abs(second) + "秒");
                        }
                    }
                }

                if (order.getOut_time_type() == 1) {
                    holder.tvOutTime.setTextColor(mContext.getResources().getColor(R.color.text_black));
                    long day = out_times / (24 * 3600);
                    long hour = out_times / 3600 % 24;
                    long minute = out_times / 60 % 60;
                    long second = out_times % 60;
                    if (Math.abs(day) >= 1) {
                        holder.tvOutTime.setText("耗时：超过一天");
                    } else if (hour == 0 && minute == 0) {
                        holder.tvOutTime.setText("耗时：" + second + "秒");
                    } else if (hour == 0) {
                        holder.tvOutTime.setText("耗时：" + minute + "分" + second + "秒");
                    } else {
                        holder.tvOutTime.setText("耗时：" + hour + "时" + minute + "分" + second + "秒");
                    }
                }
            }
        }
    }

    //更新CountDown和OutTime的值
    public void countDownTime() {
        // Advances every order by one tick. count_down drops by one whatever the status and keeps
        // going below zero. out_times goes down for type -1, up for type 1, and stays fixed for
        // other types. Only the model changes here. If this runs once per second, a count_down of
        // 3 reaches 0 after three calls, and grabbing is enabled at the next CountDown rebind.
        for (Order order : orders) {
            order.setCount_down(order.getCount_down() - 1);
            switch (order.getOut_time_type()) {
                case -1:  //倒计时
                    order.setOut_times(order.getOut_times() - 1);
                    break;
                case 1://正序
                    order.setOut_times(order.getOut_times() + 1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // orders must be non-null, and its current size is read on every call.
        return orders.size();
    }

    /**
     * Looks up each child view by its id in item_order once, when the holder is created, so later
     * binds only set values and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOutTime;
        TextView tvAdditionTime;
        TextView tvSendTimeType, tvSendTime, tvGetName, tvGetAddress, tvCustomerAddress, tvCustomerName, tvNote, tvIsHandled, tvMark, tvFrom;
        TextView tvNum, tvTipAddition;
        TextView tvGetDistance;   //距离取货地址
        TextView tvCustomerDistance; //距离收货地址
        TextView tvPayFee2, tvNeedPay;  //计价与待支付

        ImageButton btnNavigateStart;
        ImageButton btnNavigateEnd;

        ImageView ivPhoto1, ivPhoto2, ivPhoto3;

        Button btnMain;
        Button btn1, btn2;

        LinearLayout llNote, llSendTime, llPhotos, llOutTime, llCustomerName, llGetDistance, llCustomerDistance, llPayAndNeedPay, llNeedPay, llCustomerAddress;
        View noCustomerAddressView, noGetDistanceView, noCustomerDistanceView, viewNameTop, viewNameBottom;

        Button btnPutMeal, btnReceipt, btnCancelPutMeal;//存放餐品按钮 收到货款按钮 撤销存餐按钮

        TextView tvBoxName, tvBoxStatus;
        LinearLayout llCupboardInfo;

        /**
         * The adapter toggles visibility on the rlSwipeBtn container but configures the text,
         * backgrounds and listener on swipeBtn itself.
         */
        SwipeButton swipeBtn;
        RCRelativeLayout rlSwipeBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            tvOutTime = itemView.findViewById(R.id.tv_out_time);
            tvAdditionTime = itemView.findViewById(R.id.tv_addition_time);
            tvMark = itemView.findViewById(R.id.tv_mark);
            tvFrom = itemView.findViewById(R.id.tv_from);
            llOutTime = itemView.findViewById(R.id.ll_out_time);
            tvSendTimeType = itemView.findViewById(R.id.tv_send_time_type);
            tvSendTime = itemView.findViewById(R.id.tv_send_time);
            tvTipAddition = itemView.findViewById(R.id.tv_tip_addition);
            llSendTime = itemView.findViewById(R.id.ll_send_time);
            tvGetName = itemView.findViewById(R.id.tv_get_name);
            tvGetAddress = itemView.findViewById(R.id.tv_get_address);
            btnNavigateStart = itemView.findViewById(R.id.btn_navigate_start);
            tvCustomerAddress = itemView.findViewById(R.id.tv_customer_address);
            tvCustomerName = itemView.findViewById(R.id.tv_customer_name);
            btnNavigateEnd = itemView.findViewById(R.id.btn_navigate_end);
            tvNote = itemView.findViewById(R.id.tv_note);
            llNote = itemView.findViewById(R.id.ll_note);
            tvIsHandled = itemView.findViewById(R.id.tv_is_handled);
            ivPhoto1 = itemView.findViewById(R.id.iv_photo1);
            ivPhoto2 = itemView.findViewById(R.id.iv_photo2);
            ivPhoto3 = itemView.findViewById(R.id.iv_photo3);
            tvNum = itemView.findViewById(R.id.tv_num);
            llPhotos = itemView.findViewById(R.id.ll_photos);
            tvPayFee2 = itemView.findViewById(R.id.tv_pay_fee2);
            tvNeedPay = itemView.findViewById(R.id.tv_need_pay);
            llNeedPay = itemView.findViewById(R.id.ll_need_pay);
            btnMain = itemView.findViewById(R.id.btn_main);
            btn1 = itemView.findViewById(R.id.btn_1);
            btn2 = itemView.findViewById(R.id.btn_2);
            llCustomerAddress = itemView.findViewById(R.id.ll_customer_address);
            noCustomerAddressView = itemView.findViewById(R.id.no_customer_address_view);
            llPayAndNeedPay = itemView.findViewById(R.id.ll_pay_and_need_pay);
            tvGetDistance = itemView.findViewById(R.id.tv_get_distance);
            tvCustomerDistance = itemView.findViewById(R.id.tv_customer_distance);
            llGetDistance = itemView.findViewById(R.id.ll_get_distance);
            llCustomerDistance = itemView.findViewById(R.id.ll_customer_distance);
            noGetDistanceView = itemView.findViewById(R.id.no_get_distance_view);
            noCustomerDistanceView = itemView.findViewById(R.id.no_customer_distance_view);
            llCustomerName = itemView.findViewById(R.id.ll_customer_name);
            viewNameTop = itemView.findViewById(R.id.view_name_top);
            viewNameBottom = itemView.findViewById(R.id.view_name_bottom);
            btnReceipt = itemView.findViewById(R.id.btn_receipt);

            btnPutMeal = itemView.findViewById(R.id.btn_put_meal);
            tvBoxName = itemView.findViewById(R.id.tv_box_name);
            tvBoxStatus = itemView.findViewById(R.id.tv_box_status);
            btnCancelPutMeal = itemView.findViewById(R.id.btn_cancel_put_meal);
            llCupboardInfo = itemView.findViewById(R.id.ll_cupboard_info);
            swipeBtn = itemView.findViewById(R.id.swipe_btn);
            rlSwipeBtn = itemView.findViewById(R.id.rl_swipe_btn);
        }
    }

    /**
     * Sets the single receiver for all row actions. A later call replaces it, and rows already
     * bound use the new listener on their next click, because the lambdas read the field at click
     * time.
     */
    public void setOnOrderViewsClick(IOrderViewsClick listener) {
        this.listener = listener;
    }


    /**
     * Methods that take an int receive the position captured when the row was bound; methods that
     * take an Order receive the bound Order object.
     */
    public interface IOrderViewsClick {
        /**
         * Main button in status "3".
         */
        void onAcceptOrder(int position);

        /**
         * btn1 in status "3".
         */
        void onDenyOrder(int position);

        /**
         * Reached from the plain grab button, behind the fast-click guard, and from the slide
         * control, without it.
         */
        void onGrabOrder(int position);

        /**
         * Main button in status "4" while arrive_times is 0 or less.
         */
        void onArriveOrder(int position);

        /**
         * Main button in status "4" once arrive_times is positive.
         */
        void onLeaveSendOrder(int position);

        /**
         * Main button in status "5".
         */
        void onOverOrder(int position);

        void onLookAddress(int position);

        /**
         * btn1 in status "4".
         */
        void onContact(int position);

        /**
         * btn1 in status "5".
         */
        void onSendMessage(int position);

        /**
         * Row tap for statuses "2" and "3".
         */
        void onClickContent(int position);

        /**
         * Row tap for every status except "2" and "3".
         */
        void onIntoOrderDetails(int position);

        /**
         * Reachable only while the destination navigation button is visible, that is, when the
         * order has a customer name or address.
         */
        void onNavigateEnd(Order order);

        /**
         * Reachable only when the pickup address is non-empty.
         */
        void onNavigateStart(Order order);

        /**
         * Called with no argument just before the adapter opens the image browser itself.
         */
        void onImageBrowser();

        void onPutMeal(Order order);      //存餐
        void onCancelPutMeal(Order order);   //撤销存餐

        void onShowReceiptMoneyQR(Order order);    //显示收款码
    }

}
