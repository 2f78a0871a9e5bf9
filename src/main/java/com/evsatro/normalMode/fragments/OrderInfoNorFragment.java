/*
 * Shows the detail screen for one delivery order. initVariables reads order_id, trade_no and
 * status from the fragment arguments. fetchData requests the order by whichever id is present, and
 * onHttpRequest parses the reply into the order field and passes it to setOrderInfo, which fills
 * five sections of the layout and hides rows whose values are empty. Pull-to-refresh and an
 * EventBus action both run the fetch again, and a second action closes the host activity. The
 * buttons start the delay, exception and transfer flows with the loaded order, and two inner
 * adapters draw the exception log and the delay log lists.
 */
package com.evsatro.normalMode.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.adapters.BillingDetailsAdapter;
import com.evsatro.base.BaseFragment;
import com.evsatro.global.GlobalVariables;
import com.evsatro.helperinfo.ExpandInfo;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.GlideImageEngine;
import com.evsatro.image.ImageLoader;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.Order;
import com.evsatro.normalMode.activities.ApplyDelayActivity;
import com.evsatro.normalMode.activities.ChangeAddressActivity;
import com.evsatro.normalMode.activities.LookAddressChangeActivity;
import com.evsatro.normalMode.activities.TransferActivity;
import com.evsatro.normalMode.model.Abnormal_order_log;
import com.evsatro.normalMode.model.FeeDetailBean;
import com.evsatro.transit.adapters.ExceptionTransAdapter;
import com.evsatro.transit.adapters.OrderContentAdapter;
import com.evsatro.transit.model.Abnormal_log;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.ExpandAdapter;
import com.evsatro.views.DashView;
import com.evsatro.views.MyListView;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
* 普通模式订单详情Fragment
* */
public class OrderInfoNorFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * First-section views: trade number, delivery fee and send time. The order price and pay
     * status views sit in the fourth section but are filled by the same setOrderInfo pass.
     */
    private TextView tvTradeNo, tvPayFee, tvSendTime, tvOrderPrice, tvPayStatus;

    /**
     * Shows the amount still to be paid; its row llNeedPay is shown only when that amount is not
     * the string "0".
     */
    private TextView tvNeedPay;

    private LinearLayout llNeedPay;

    private TextView tvGetName, tvGetTel, tvGetAddress;

    private TextView tvCustomerName, tvCustomerTel, tvCustomerAddress;

    /**
     * Row containers for optional third-section values; setOrderInfo sets each one to GONE when
     * its value is empty.
     */
    private LinearLayout llFrom, llOrderTime, llOrderNo, llOrderMark, llPhoto, llNote;

    private TextView tvFrom, tvOrderTime, tvOrderNo, tvOrderMark, tvPhoto, tvNote, tvContent, tvExpand1;

    /**
     * MyListView is used for every list here; lvException takes one of two adapters, depending on
     * which log list the order carries.
     */
    private MyListView lvExpand1, lvExpand2, lvContent, lvException, lvTimeDelay;

    private Button btnException, btnApplyDelay, btnTransfer;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Container for the exception button; initVariables shows it only for certain status values.
     */
    private LinearLayout llBtnException;

    /**
     * Used as the lookup key only when order_id is absent from the arguments.
     */
    private String trade_no;

    /**
     * Taken from the arguments; it is also the order_id parameter in the transfer-target request.
     */
    String order_id;

    /**
     * Last order parsed from the server. It stays null until the first successful GET_ORDER reply
     * and is replaced on each refresh. The click handlers and ExceptionNorAdapter read it.
     */
    private Order order;

    private ExceptionNorAdapter exceptionNorAdapter;

    private ExceptionTransAdapter exceptionTransAdapter;

    /**
     * Backing list for ExceptionNorAdapter. It is cleared and refilled in place, so the adapter
     * sees new rows through this same reference.
     */
    List<Abnormal_order_log> abnormal_order_logs = new ArrayList<>();
    /**
     * Backing list for exceptionTransAdapter. initVariables hands it this instance, so
     * setOrderInfo only refills it and then notifies the adapter.
     */
    List<Abnormal_log> abnormal_logs = new ArrayList<>();

    /**
     * Request code passed to doHttp and checked in onHttpRequest, so that a reply is parsed as an
     * order only for this request.
     */
    private final int GET_ORDER = 1;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated tree is not added to container here.
        view = inflater.inflate(R.layout.fragment_order_info_nor, container, false);

        //第一部分
        tvTradeNo = view.findViewById(R.id.tv_trade_no);
        tvPayFee = view.findViewById(R.id.tv_pay_fee);
        tvSendTime = view.findViewById(R.id.tv_send_time);
        tvNeedPay = view.findViewById(R.id.tv_need_pay);
        llNeedPay = view.findViewById(R.id.ll_need_pay);

        //第二部分
        tvGetName = view.findViewById(R.id.tv_get_name);
        tvGetTel = view.findViewById(R.id.tv_get_tel);
        // Both phone fields are clickable; onClick dials the raw number stored in order, not the
        // displayed text.
        tvGetTel.setOnClickListener(this);
        tvGetAddress = view.findViewById(R.id.tv_get_address);
        tvCustomerName = view.findViewById(R.id.tv_customer_name);
        tvCustomerTel = view.findViewById(R.id.tv_customer_tel);
        tvCustomerTel.setOnClickListener(this);
        tvCustomerAddress = view.findViewById(R.id.tv_customer_address);

        //第三部分
        llFrom = view.findViewById(R.id.ll_from);
        tvFrom = view.findViewById(R.id.tv_from);

        llOrderTime = view.findViewById(R.id.ll_order_time);
        tvOrderTime = view.findViewById(R.id.tv_order_time);

        tvOrderNo = view.findViewById(R.id.tv_order_no);
        llOrderNo = view.findViewById(R.id.ll_order_no);

        tvOrderMark = view.findViewById(R.id.tv_order_mark);
        llOrderMark = view.findViewById(R.id.ll_order_mark);

        tvPhoto = view.findViewById(R.id.tv_photo);
        llPhoto = view.findViewById(R.id.ll_photo);

        tvNote = view.findViewById(R.id.tv_note);
        llNote = view.findViewById(R.id.ll_note);

        tvContent = view.findViewById(R.id.tv_content);
        lvContent = view.findViewById(R.id.lv_content);

        tvExpand1 = view.findViewById(R.id.tv_expand1);
        lvExpand1 = view.findViewById(R.id.lv_expand1);
        lvExpand2 = view.findViewById(R.id.lv_expand2);

        //第四部分
        tvPayStatus = view.findViewById(R.id.tv_pay_status);
        lvException = view.findViewById(R.id.lv_exception);
        lvTimeDelay = view.findViewById(R.id.lv_time_delay);
        tvOrderPrice = view.findViewById(R.id.tv_order_price);

        //第五部分
        btnException = view.findViewById(R.id.btn_exception);
        btnException.setOnClickListener(this);

        btnApplyDelay = view.findViewById(R.id.btn_apply_delay);
        btnApplyDelay.setOnClickListener(this);

        btnTransfer = view.findViewById(R.id.btn_transfer);
        btnTransfer.setOnClickListener(this);

        llBtnException = view.findViewById(R.id.ll_btn_exception);

        //挂在下拉刷新
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // The refresh spinner cycles through these four colours.
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        // A pull gesture calls onRefresh, which runs fetchData again.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initVariables() {

        // The arguments must be set before this runs, because getArguments() is dereferenced
        // directly. This method also uses btnTransfer, so initViews has to run first.
        order_id = getArguments().getString("order_id");
        trade_no = getArguments().getString("trade_no");
        // status is read only here, to decide which buttons are shown.
        String status = getArguments().getString("status");


        exceptionNorAdapter = new ExceptionNorAdapter();

        exceptionTransAdapter = new ExceptionTransAdapter();
        // The shared abnormal_logs instance is bound now, so later fetches only need to mutate the
        // list and notify.
        exceptionTransAdapter.setDatas(abnormal_logs);

        // Only status "4" or "5" shows the transfer button and the exception button row. Any other
        // value, null included, hides both.
        if ("4".equals(status)
                || "5".equals(status)) {
            btnTransfer.setVisibility(View.VISIBLE);
            llBtnException.setVisibility(View.VISIBLE);
        } else {
            btnTransfer.setVisibility(View.GONE);
            llBtnException.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fetchData() {
        // The layout is measured before the spinner is switched on, so the indicator can show even
        // if this runs before the first layout pass.
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        HashMap<String, String> params = new HashMap<>();
        // If order_id is null only trade_no is sent; otherwise only order_id is sent.
        if (order_id == null) {
            params.put("trade_no", trade_no);
        } else {
            params.put("order_id", order_id);
        }
        // The request is tagged with this class, and its reply comes back through onHttpRequest
        // with GET_ORDER as the request code.
        doHttp(GET_ORDER, HttpMethod.GET, UrlConstants.GET_ORDER, params, OrderInfoNorFragment.class);
    }

    @Override
    protected void onHttpRequest(int requestCode, JSONObject response) {
        // The spinner is stopped before any branch, so it clears on a network error, a server
        // error and a success alike.
        refreshLayout.setRefreshing(false);
        // A null response means the request failed, and a non-200 code shows the server's message.
        // Only a 200 reply for GET_ORDER reaches the parser.
        if (response == null) {
            CommonUtils.toast("网络异常");
        } else if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
        } else {
            if (requestCode == GET_ORDER) {
                // The "data" string is parsed by fastjson into a new Order that replaces the
                // previous one, and the whole screen is then redrawn from it.
                order = JSON.parseObject(response.getString("data"), Order.class);
                setOrderInfo();
            }
        }
    }

    private void setOrderInfo() {
        //第一部分
        tvTradeNo.setText(String.format("配送单号：%s", order.getTrade_no()));
        // When need_calc_status is "1", the fee is priced after delivery. The fee text is then
        // shown smaller (12) and the need-pay row is hidden; otherwise the fee uses size 17.
        if ("1".equals(order.getNeed_calc_status())) {
            tvPayFee.setText("送达后计价");
            tvPayFee.setTextSize(12);
            llNeedPay.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(order.getPay_fee())) {
                // An empty fee is shown as a single space rather than "￥" with nothing after it.
                tvPayFee.setText(" ");
            } else {
                tvPayFee.setText(String.format("￥%s", order.getPay_fee()));
            }
            tvPayFee.setTextSize(17);
            llNeedPay.setVisibility(View.VISIBLE);
            // The comparison is on text, so the row is hidden only for exactly "0". For example,
            // "0.00" would still show the row as ￥0.00.
            if (order.getNeed_pay_price().equals("0")) {
                llNeedPay.setVisibility(View.GONE);
            } else {
                llNeedPay.setVisibility(View.VISIBLE);
                tvNeedPay.setText("￥" + order.getNeed_pay_price());
            }
        }

        tvSendTime.setText(order.getSend_time_desc());

        // pre_times 0 colours the send time green and any positive value colours it orange-red. A
        // negative value leaves the colour the view already had.
        if (order.getPre_times() == 0) {
            tvSendTime.setTextColor(mActivity.getResources().getColor(R.color.text_green));
        } else if (order.getPre_times() > 0) {
            tvSendTime.setTextColor(mActivity.getResources().getColor(R.color.text_orange_red));
        }


        //第二部分
        tvGetName.setText(TextUtils.isEmpty(order.getGet_name()) ? "-" : order.getGet_name());
        tvGetTel.setText(TextUtils.isEmpty(order.getGet_tel()) ? "" : order.getGet_tel());
        tvGetAddress.setText(TextUtils.isEmpty(order.getGet_address()) ? "-" : order.getGet_address());

        tvCustomerName.setText(TextUtils.isEmpty(order.getCustomer_name()) ? "-" : order.getCustomer_name());
        if (TextUtils.isEmpty(order.getCustomer_tel()))
            tvCustomerTel.setText("");
        else {
            // Commas are swapped for "转" for display only. For example, "555,12" is shown as
            // "555转12", but onClick still dials "555,12".
            String str = order.getCustomer_tel();
            str = str.replace(",", "转");
            tvCustomerTel.setText(str);
        }

        tvCustomerAddress.setText(TextUtils.isEmpty(order.getCustomer_address()) ? "-" : order.getCustomer_address());


        //第三部分
        if (TextUtils.isEmpty(order.getOrder_from_detail()))
            llFrom.setVisibility(View.GONE);
        else {
            llFrom.setVisibility(View.VISIBLE);
            tvFrom.setText(order.getOrder_from_detail());
        }

        if (TextUtils.isEmpty(order.getOrder_time()))
            llOrderTime.setVisibility(View.GONE);
        else {
            llOrderTime.setVisibility(View.VISIBLE);
            tvOrderTime.setText(order.getOrder_time());
        }

        if (TextUtils.isEmpty(order.getOrder_no()))
            llOrderNo.setVisibility(View.GONE);
        else {
            llOrderNo.setVisibility(View.VISIBLE);
            tvOrderNo.setText(order.getOrder_no());
        }

        if (TextUtils.isEmpty(order.getOrder_mark()))
            llOrderMark.setVisibility(View.GONE);
        else {
            llOrderMark.setVisibility(View.VISIBLE);
            tvOrderMark.setText(order.getOrder_mark());
        }

        // The photo row's visibility depends on order_photo, but the click handler uses
        // getPhotos() and getPhoto().
        if (TextUtils.isEmpty(order.getOrder_photo()))
            llPhoto.setVisibility(View.GONE);
        else {
            llPhoto.setVisibility(View.VISIBLE);
            tvPhoto.setOnClickListener(v -> {
                // A non-empty photo list opens the browser over the whole list at the first image.
                // Otherwise a single URL from getPhoto() is shown. A tap on the image closes the
                // browser.
                if (order.getPhotos() != null && order.getPhotos().size() > 0)
                    MNImageBrowser.with(mActivity)

                            .setCurrentPosition(0)

                            .setImageEngine(new GlideImageEngine())

                            .setImageList((ArrayList) order.getPhotos())

                            .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)

                            .setOnClickListener((ac, iv, position, imageUrl) -> MNImageBrowser.finishImageBrowser())

                            .show(tvPhoto);
                else
                    MNImageBrowser.with(mActivity)

                            // 当前位置
                            .setCurrentPosition(0)

                            // 设置图片加载引擎
                            .setImageEngine(new GlideImageEngine())

                            // 设置一张图片的集合
                            .setImageUrl(order.getPhoto())

                            // 设置屏幕方向
                            .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)

                            // 页面点击事件
                            .setOnClickListener((ac, iv, position, imageUrl) -> MNImageBrowser.finishImageBrowser())

                            // 展示
                            .show(tvPhoto);
            });

        }

        if (TextUtils.isEmpty(order.getOrder_note()))
            llNote.setVisibility(View.GONE);
        else {
            llNote.setVisibility(View.VISIBLE);
            tvNote.setText(String.format("备注：%s", order.getOrder_note()));
        }

        // custom holds a JSON array string of extra fields; when it is null or empty, this whole
        // block, the fee detail list included, is skipped.
        String custom;
        custom = order.getCustom();

        if (custom != null && !custom.isEmpty()) {
            // Each array element is parsed by fastjson, written back to text and mapped by Gson
            // into ExpandInfo.
            JSONArray customArray = JSON.parseArray(custom);
            ArrayList<ExpandInfo> expandInfos = new ArrayList<>();

            if (customArray.size() > 0) {
                for (int i = 0; i < customArray.size(); i++) {
                    ExpandInfo expandInfo = new Gson().fromJson(customArray.getJSONObject(i).toString(), ExpandInfo.class);
                    expandInfos.add(expandInfo);
                }
            }

            if (expandInfos.size() > 0) {
                ExpandAdapter expandAdapter = new ExpandAdapter(mActivity, expandInfos);
                // tvExpand1 is hidden in both branches; the list is shown only when at least one
                // entry was parsed.
                tvExpand1.setVisibility(View.GONE);
                lvExpand1.setVisibility(View.VISIBLE);
                lvExpand1.setDividerHeight(0);
                lvExpand1.setAdapter(expandAdapter);
            } else {
                tvExpand1.setVisibility(View.GONE);
                lvExpand1.setVisibility(View.GONE);
            }

            // Fee details are bound only inside the custom branch. When custom is empty, lvExpand2
            // keeps its earlier visibility. getFee_detail() is dereferenced directly here.
            if (order.getFee_detail().size() > 0) {
                ArrayList<FeeDetailBean> feeDetails = new ArrayList<>();
                feeDetails.addAll(order.getFee_detail());
                BillingDetailsAdapter billingDetailsAdapter = new BillingDetailsAdapter(mActivity, feeDetails);
                lvExpand2.setVisibility(View.VISIBLE);
                lvExpand2.setDividerHeight(0);
                lvExpand2.setAdapter(billingDetailsAdapter);
            } else {
                lvExpand2.setVisibility(View.GONE);
            }
        }

        // The price passes through subZeroAndDot before the "￥" prefix. When the price is empty
        // the view is hidden, and nothing in this method shows it again on a later refresh.
        if (order.getOrder_price() != null && order.getOrder_price().length() > 0) {
            tvOrderPrice.setText(String.format("￥%s", CommonUtils.subZeroAndDot(order.getOrder_price())));
        } else
            tvOrderPrice.setVisibility(View.GONE);

        if (order.getPay_status() != null && order.getPay_status().length() > 0) {
            // Pay status "0" shows the paid label and any other non-empty value shows the
            // cash-on-delivery label. An empty or null status hides the view.
            if (order.getPay_status().equals("0")) {
                tvPayStatus.setText("-已经支付");
            } else
                tvPayStatus.setText("-货到付款");
        } else tvPayStatus.setVisibility(View.GONE);

        // Both log kinds share lvException. When both are non-empty, the transfer adapter set
        // second is the one displayed. When a list is empty, the view keeps whatever adapter it
        // already had.
        if (order.getAbnormal_order_log().size() > 0) {
            abnormal_order_logs.clear();
            abnormal_order_logs.addAll(order.getAbnormal_order_log());
            lvException.setAdapter(exceptionNorAdapter);
            exceptionNorAdapter.notifyDataSetChanged();
        }

        if (order.getAbnormal_log().size() > 0) {
            abnormal_logs.clear();
            abnormal_logs.addAll(order.getAbnormal_log());
            lvException.setAdapter(exceptionTransAdapter);
            exceptionTransAdapter.notifyDataSetChanged();
        }

        // A new adapter wraps the order's own delay_log list on each refresh, so it is not shared
        // with any field.
        if (order.getDelay_log().size() > 0) {
            TimeDelayAdapter timeDelayAdapter = new TimeDelayAdapter(order.getDelay_log());
            lvTimeDelay.setVisibility(View.VISIBLE);
            lvTimeDelay.setAdapter(timeDelayAdapter);
        } else {
            lvTimeDelay.setVisibility(View.GONE);
        }


        // Abnormal status 0 or 2 offers to mark the order abnormal on a red background. Any other
        // value offers to clear it on a green background.
        if (order.getAbnormal_status() == 0 || order.getAbnormal_status() == 2) {
            btnException.setText("标记异常");
            btnException.setBackgroundResource(R.drawable.bg_corner_30dp_gradient_red);
        } else {
            btnException.setText("解除异常");
            btnException.setBackgroundResource(R.drawable.bg_corner_30dp_gradient_green_light);
        }

        // 多商品显示列表
        if (order.getOrder_content_arr() == null || order.getOrder_content_arr().size() == 0) {
            String orderContent = order.getOrder_content();
            lvContent.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(orderContent)) {
                tvContent.setText(String.format("内容：%s", orderContent));
            } else
                tvContent.setVisibility(View.GONE);

        } else {
            lvContent.setVisibility(View.VISIBLE);
            OrderContentAdapter orderContentAdapter = new OrderContentAdapter();
            orderContentAdapter.setDatas(order.getOrder_content_arr());
            lvContent.setAdapter(orderContentAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are dispatched by id. Each case that uses order assumes a fetch has already
        // succeeded.
        switch (v.getId()) {
            case R.id.btn_apply_delay:
                Intent intent = new Intent(mActivity, ApplyDelayActivity.class);
                // putExtra accepts order, so Order is Serializable or Parcelable. The delay screen
                // receives the current snapshot, and it is null if nothing has loaded yet.
                intent.putExtra("order", order);
                startActivity(intent);
                break;
            case R.id.btn_exception:
                // The exception button opens the address-change screen with the whole order rather
                // than changing state here.
                Intent exceptionIntent = new Intent(mActivity, ChangeAddressActivity.class);
                exceptionIntent.putExtra("order", order);
                startActivity(exceptionIntent);
                break;
            case R.id.btn_transfer:

                // The transfer rules are shown first: a refused transfer or one not accepted
                // within two minutes returns to this courier. The request is sent only after the
                // user confirms.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("转单须知")
                        .setMessage("1.如果该订单被对方拒绝，配送单将直接返还给您，请确保对方接收\n2.如果对方配送员2分钟未受理此订单，也将自动返回给您，请确保对方受理")
                        .setPositiveButton("确定", (dialog, which) -> {
                            // The progress dialog stays up until onError or onResponse dismisses
                            // it.
                            showProgressDialog();
                            // This GET goes straight through OkHttp with the common headers
                            // instead of doHttp, so its reply is handled here and never reaches
                            // onHttpRequest.
                            OkHttpUtils.get().url(UrlConstants.GET_TRANSFER_OBJECTS)
                                    .headers(CommonUtils.getHeader())
                                    .addParams("order_id", order_id)
                                    .tag(OrderInfoNorFragment.class)
                                    .build().execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    dismissProgressDialog();
                                    CommonUtils.toast("网络异常");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    dismissProgressDialog();
                                    try {
                                        // The body is parsed with org.json rather than fastjson. A
                                        // missing "code", "data" or "message" key throws
                                        // JSONException, which the catch below turns into a toast.
                                        org.json.JSONObject obj = new org.json.JSONObject(response);
                                        if (obj.getInt("code") == 200) {
                                            String transferData = obj.getString("data");
                                            // Non-empty data is passed to TransferActivity as the
                                            // raw JSON string together with order_id. Empty data
                                            // means there is no courier to transfer to, and only a
                                            // toast is shown.
                                            if (!TextUtils.isEmpty(transferData)) {
                                                Intent transferIntent = new Intent(mActivity, TransferActivity.class);
                                                transferIntent.putExtra("data", transferData);
                                                transferIntent.putExtra("order_id", order_id);
                                                mActivity.startActivity(transferIntent);
                                            } else {
                                                CommonUtils.toast("当前没有可以转单的配送员，请稍后再试！");
                                            }
                                        } else {
                                            // A non-200 code shows the server message in a dialog
                                            // that can dial the team contact number held on the
                                            // global user.
                                            new AlertDialog.Builder(mActivity)
                                                    .setTitle("提示")
                                                    .setMessage(obj.getString("message"))
                                                    .setPositiveButton("联系团队", (dialog, which) -> {
                                                        // This reads
                                                        // GlobalVariables.INSTANCE.getUser().getTeam()
                                                        // directly, so a logged-in user with a team is
                                                        // assumed.
                                                        CommonUtils.call(mActivity, GlobalVariables.INSTANCE.getUser().getTeam().getContact_tel());
                                                        dialog.dismiss();
                                                    })
                                                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                                    .show();
                                        }
                                    } catch (org.json.JSONException e) {
                                        e.printStackTrace();
                                        CommonUtils.toast("网络异常");
                                    }
                                }
                            });
                        })
                        .setNegativeButton("取消", (dialog, which) -> {
                            dialog.dismiss();
                        });

                // show() displays the dialog built above; create() alone does not display
                // anything.
                builder.create();
                builder.show();
                break;
            case R.id.tv_customer_tel:
                // The raw customer number is dialled, commas included, not the "转" form shown on
                // screen.
                CommonUtils.call(mActivity, order.getCustomer_tel());
                break;
            case R.id.tv_get_tel:
                CommonUtils.call(mActivity, order.getGet_tel());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The pull gesture has already shown the spinner, and fetchData sets it again before
        // requesting.
        fetchData();
    }

    /**
     * EventBus delivers every MessageEvent to both subscribers on the main thread, and each acts
     * only on its exact action string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrderDetail(MessageEvent event) {
        // event.action is dereferenced directly, so every posted MessageEvent must carry a
        // non-null action.
        if (event.action.equals("OrderInfoNorFragment.refreshOrderDetail")) {
            fetchData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transferFinish(MessageEvent event) {
        if (event.action.equals("OrderInfoNorFragment.transferFinish")) {
            // The host activity is closed once a transfer completes elsewhere, since this courier
            // no longer holds the order.
            mActivity.finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with unregister in onDestroy. Without that pair, the bus
        // would keep delivering events to a destroyed fragment, and registering the same instance
        // twice makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rows are read from the outer abnormal_order_logs list, and each row also reads
     * order.getOrder_type(). That is safe only because the list is filled right after order is
     * set.
     */
    private class ExceptionNorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return abnormal_order_logs.size();
        }

        @Override
        public Object getItem(int position) {
            return abnormal_order_logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id; ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View v;
            // ViewHolder pattern: lookups happen once per inflated row, and the holder is kept as
            // the view's tag for recycled rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exception_nor, parent, false);
                viewHolder.dashView = v.findViewById(R.id.dash_view);
                viewHolder.tvStatus = v.findViewById(R.id.tv_status);
                viewHolder.tvTime = v.findViewById(R.id.tv_time);
                viewHolder.tvName = v.findViewById(R.id.tv_name);
                viewHolder.tvTel = v.findViewById(R.id.tv_tel);
                viewHolder.llDescription = v.findViewById(R.id.ll_description);
                viewHolder.tvDescription = v.findViewById(R.id.tv_description);
                viewHolder.llChangeGetAddress = v.findViewById(R.id.ll_change_get_address);
                viewHolder.llChangeCustomerAddress = v.findViewById(R.id.ll_change_customer_address);
                viewHolder.llChangePayFee = v.findViewById(R.id.ll_change_pay_fee);
                viewHolder.tvChangeDistance = v.findViewById(R.id.tv_change_distance);
                viewHolder.tvChangePayFee = v.findViewById(R.id.tv_change_pay_fee);

                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Abnormal_order_log abnormal_order_log = abnormal_order_logs.get(position);

            // The first row hides the dashed connector and later rows show it. Both branches set
            // visibility because rows are recycled.
            if (position == 0) {
                viewHolder.dashView.setVisibility(View.GONE);
            } else {
                viewHolder.dashView.setVisibility(View.VISIBLE);
            }

            viewHolder.tvTime.setText(abnormal_order_log.getCreate_time());

            viewHolder.tvName.setText(abnormal_order_log.getContact_name());

            viewHolder.tvTel.setText(abnormal_order_log.getContact_tel());


            // getDesc() must be non-null, since isEmpty() is called on it directly.
            if (abnormal_order_log.getDesc().isEmpty()) {
                viewHolder.llDescription.setVisibility(View.GONE);
            } else {
                viewHolder.llDescription.setVisibility(View.VISIBLE);
                viewHolder.tvDescription.setText(abnormal_order_log.getDesc());
            }

            // For example, new 3.2 and old 2.5 give "3.2km(变更前：2.5km)".
            viewHolder.tvChangeDistance.setText(abnormal_order_log.getNew_distance() + "km(变更前：" + abnormal_order_log.getOld_distance() + "km)");

            // An address-change row is shown only when the old and new tags differ. Its listener
            // captures this row's log, and it is set on every bind so a recycled row opens the
            // right entry.
            if (abnormal_order_log.getOld_customer_tag().equals(abnormal_order_log.getNew_customer_tag())) {
                viewHolder.llChangeCustomerAddress.setVisibility(View.GONE);
            } else {
                viewHolder.llChangeCustomerAddress.setVisibility(View.VISIBLE);
                viewHolder.llChangeCustomerAddress.setOnClickListener(v1 -> {
                    Intent intent = new Intent(mActivity, LookAddressChangeActivity.class);
                    intent.putExtra("flag", "customer");
                    intent.putExtra("abnormal_order_log", abnormal_order_log);
                    mActivity.startActivity(intent);
                });
            }

            if (abnormal_order_log.getOld_get_tag().equals(abnormal_order_log.getNew_get_tag())) {
                viewHolder.llChangeGetAddress.setVisibility(View.GONE);
            } else {
                viewHolder.llChangeGetAddress.setVisibility(View.VISIBLE);
                viewHolder.llChangeGetAddress.setOnClickListener(v1 -> {
                    Intent intent = new Intent(mActivity, LookAddressChangeActivity.class);
                    intent.putExtra("flag", "get");
                    intent.putExtra("abnormal_order_log", abnormal_order_log);
                    mActivity.startActivity(intent);
                });
            }


            // The fee difference is shown only for order_type "3". The two fee strings must parse
            // as BigDecimal, and the subtraction happens in BigDecimal before conversion to
            // double.
            if (!order.getOrder_type().equals("3")) {
                viewHolder.llChangePayFee.setVisibility(View.GONE);
            } else {
                viewHolder.llChangePayFee.setVisibility(View.VISIBLE);
                String old_merchant_pay_fee = abnormal_order_log.getOld_merchant_pay_fee();
                String new_merchant_pay_fee = abnormal_order_log.getNew_merchant_pay_fee();

                BigDecimal old = new BigDecimal(old_merchant_pay_fee);
                BigDecimal now = new BigDecimal(new_merchant_pay_fee);
                double result = now.subtract(old).doubleValue();

                // For example, old "12.5" and new "15" give 2.5, a surcharge of "2.5" after
                // subZeroAndDot. Old "20" and new "18" give -2.0, and its absolute value, "2.0",
                // becomes the refund text. Equal fees give exactly 0.
                if (result == 0) {
                    viewHolder.tvChangePayFee.setText("线下代收款项未变更");

                } else if (result > 0) {
                    viewHolder.tvChangePayFee.setText("需向顾客线下补收" + CommonUtils.subZeroAndDot(String.valueOf(result)) + "元差价");

                } else if (result < 0) {
                    viewHolder.tvChangePayFee.setText("需向顾客线下退还" + CommonUtils.subZeroAndDot(String.valueOf(Math.abs(result))) + "元差价");

                }
            }

            return v;
        }


        class ViewHolder {
            DashView dashView;
            TextView tvStatus;
            TextView tvTime;
            TextView tvName;
            TextView tvTel;
            LinearLayout llDescription;
            TextView tvDescription;
            LinearLayout llChangeGetAddress;
            LinearLayout llChangeCustomerAddress;
            LinearLayout llChangePayFee;
            TextView tvChangeDistance;
            TextView tvChangePayFee;
        }
    }

    private class TimeDelayAdapter extends BaseAdapter {

        /**
         * The initial empty list is replaced by the constructor, so the adapter shows the list it
         * was given and reflects changes made to that list.
         */
        private List<Order.DelayLog> delayLogs = new ArrayList<>();

        public TimeDelayAdapter(List<Order.DelayLog> delayLogs) {
            this.delayLogs = delayLogs;
        }

        @Override
        public int getCount() {
            return delayLogs.size();
        }

        @Override
        public Object getItem(int position) {
            return delayLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View v;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_delay, parent, false);
                viewHolder.dashView = v.findViewById(R.id.dash_view);
                viewHolder.tvTitle = v.findViewById(R.id.tv_title);
                viewHolder.tvStatus = v.findViewById(R.id.tv_status);
                viewHolder.tvTime = v.findViewById(R.id.tv_time);
                viewHolder.tvReason = v.findViewById(R.id.tv_reason);
                viewHolder.ivPhoto1 = v.findViewById(R.id.iv_photo1);
                viewHolder.ivPhoto2 = v.findViewById(R.id.iv_photo2);
                viewHolder.ivPhoto3 = v.findViewById(R.id.iv_photo3);
                viewHolder.llPhotos = v.findViewById(R.id.ll_photos);
                viewHolder.tvSceneTime = v.findViewById(R.id.tv_scene_time);
                viewHolder.tvRejectReason = v.findViewById(R.id.tv_reject_reason);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Order.DelayLog delayLog = delayLogs.get(position);

            if (position == 0) {
                viewHolder.dashView.setVisibility(View.GONE);
            } else {
                viewHolder.dashView.setVisibility(View.VISIBLE);
            }

            // Status "-1" is rejected (red), "0" is pending (blue) and "1" is approved (green).
            // Any other value blanks the text but leaves the last colour set on a recycled row.
            switch (delayLog.getStatus()) {
                case "-1":
                    viewHolder.tvStatus.setText("已拒绝");
                    viewHolder.tvStatus.setTextColor(getResources().getColor(R.color.text_red));
                    break;
                case "0":
                    viewHolder.tvStatus.setText("待审核");
                    viewHolder.tvStatus.setTextColor(getResources().getColor(R.color.text_blue));
                    break;
                case "1":
                    viewHolder.tvStatus.setText("已通过");
                    viewHolder.tvStatus.setTextColor(getResources().getColor(R.color.text_green));
                    break;
                default:
                    viewHolder.tvStatus.setText("");
                    break;
            }

            viewHolder.tvTime.setText(delayLog.getUpdate_time());
            viewHolder.tvReason.setText(delayLog.getReason());
            // Scene "1" reads as an in-store delay and any other value as a delivery delay. For
            // example, scene "1" with delay_time 10 gives "到店延时10分钟".
            String sceneStr = TextUtils.equals(delayLog.getScene(), "1") ? "到店延时" : "送达延时";
            viewHolder.tvSceneTime.setText(sceneStr + delayLog.getDelay_time() + "分钟");

            // A rejection note is shown only when non-empty: a grey label followed by the reason
            // in dark text, rendered through Html.fromHtml.
            if (TextUtils.isEmpty(delayLog.getReject_reason())) {
                viewHolder.tvRejectReason.setVisibility(View.GONE);
            } else {
                viewHolder.tvRejectReason.setVisibility(View.VISIBLE);
                viewHolder.tvRejectReason.setText(Html.fromHtml("<font color='#999999'>反馈信息：</font><font color='#333333'>" + delayLog.getReject_reason() + "</font>"));
            }


            // Three fixed thumbnail slots; the loop shows and loads one slot per photo URL, in
            // order.
            ImageView[] ivs = new ImageView[]{viewHolder.ivPhoto1, viewHolder.ivPhoto2, viewHolder.ivPhoto3};
            for (int i = 0; i < delayLog.getApply_photo().size(); i++) {
                ivs[i].setVisibility(View.VISIBLE);
                ImageLoader.loadImageFromHttp(mActivity, delayLog.getApply_photo().get(i), R.drawable.ic_loading, ivs[i]);
            }

            // The photo row is shown when at least one URL exists and hidden otherwise.
            if (delayLog.getApply_photo() != null && delayLog.getApply_photo().size() > 0) {
                viewHolder.llPhotos.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llPhotos.setVisibility(View.GONE);
            }

            // For one or two photos, the unused slots become INVISIBLE, so they keep their space
            // and the filled slots stay in place. Three photos show all slots, and a size of 0
            // matches no case.
            switch (delayLog.getApply_photo().size()) {
                case 1:
                    viewHolder.ivPhoto1.setVisibility(View.VISIBLE);
                    viewHolder.ivPhoto2.setVisibility(View.INVISIBLE);
                    viewHolder.ivPhoto2.setClickable(false);
                    viewHolder.ivPhoto3.setVisibility(View.INVISIBLE);
                    viewHolder.ivPhoto3.setClickable(false);
                    ImageLoader.loadImageFromHttp(mActivity, delayLog.getApply_photo().get(0), R.drawable.ic_loading, viewHolder.ivPhoto1);
                    break;
                case 2:
                    viewHolder.ivPhoto1.setVisibility(View.VISIBLE);
                    viewHolder.ivPhoto2.setVisibility(View.VISIBLE);
                    viewHolder.ivPhoto3.setVisibility(View.INVISIBLE);
                    viewHolder.ivPhoto3.setClickable(false);
                    ImageLoader.loadImageFromHttp(mActivity, delayLog.getApply_photo().get(0), R.drawable.ic_loading, viewHolder.ivPhoto1);
                    ImageLoader.loadImageFromHttp(mActivity, delayLog.getApply_photo().get(1), R.drawable.ic_loading, viewHolder.ivPhoto2);
                    break;
                case 3:
                    viewHolder.ivPhoto1.setVisibility(View.VISIBLE);
                    viewHolder.ivPhoto2.setVisibility(View.VISIBLE);
                    viewHolder.ivPhoto3.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageFromHttp(mActivity, delayLog.getApply_photo().get(0), R.drawable.ic_loading, viewHolder.ivPhoto1);
                    ImageLoader.loadImageFromHttp(mActivity, delayLog.getApply_photo().get(1), R.drawable.ic_loading, viewHolder.ivPhoto2);
                    ImageLoader.loadImageFromHttp(mActivity, delayLog.getApply_photo().get(2), R.drawable.ic_loading, viewHolder.ivPhoto3);
                    break;
            }

            // Each thumbnail opens the browser over the full photo list at its own index: 0, 1 or
            // 2 for the three slots.
            viewHolder.ivPhoto1.setOnClickListener(v1 -> MNImageBrowser.with(mActivity)

                    // 当前位置
                    .setCurrentPosition(0)

                    // 设置图片加载引擎
                    .setImageEngine(new GlideImageEngine())

                    // 设置屏幕方向
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)

                    // 设置一张图片的集合
                    .setImageList((ArrayList) delayLog.getApply_photo())

                    // 展示
                    .show(viewHolder.ivPhoto1));

            viewHolder.ivPhoto2.setOnClickListener(v1 -> MNImageBrowser.with(mActivity)

                    // 当前位置
                    .setCurrentPosition(1)

                    // 设置图片加载引擎
                    .setImageEngine(new GlideImageEngine())

                    // 设置屏幕方向
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)

                    // 设置一张图片的集合
                    .setImageList((ArrayList) delayLog.getApply_photo())

                    // 展示
                    .show(viewHolder.ivPhoto2));

            viewHolder.ivPhoto3.setOnClickListener(v1 -> MNImageBrowser.with(mActivity)

                    // 当前位置
                    .setCurrentPosition(2)

                    // 设置图片加载引擎
                    .setImageEngine(new GlideImageEngine())

                    // 设置屏幕方向
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)

                    // 设置一张图片的集合
                    .setImageList((ArrayList) delayLog.getApply_photo())

                    // 展示
                    .show(viewHolder.ivPhoto3));

            return v;
        }


        /**
         * Caches the row's views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            DashView dashView;
            TextView tvTitle;
            TextView tvStatus;
            TextView tvTime;
            TextView tvReason;
            TextView tvSceneTime;
            TextView tvRejectReason;
            ImageView ivPhoto1;
            ImageView ivPhoto2;
            ImageView ivPhoto3;
            LinearLayout llPhotos;
        }
    }
}
