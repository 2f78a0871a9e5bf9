/*
 * Searches the courier's orders by a typed query and lets each result row drive the order
 * workflow: grab, accept, deny, arrive, leave for delivery, deliver, contact, navigate and
 * meal-cupboard handling. The keyboard's search action posts the query, refills the orders list
 * from the reply and refreshes the LoadMoreWrapper around OrderAdapter. Row and dialog callbacks
 * look up their order in that same list by adapter position, and a successful action runs the
 * search again so the rows follow the server. A one-second interval started in fetchData ticks the
 * countdown and out-time fields of the listed orders on the main thread. Location-checked steps
 * send the current coordinates and, on a 214 reply, offer to resend with a force flag.
 */
package com.evsatro.normalMode.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.Order;
import com.evsatro.normalMode.adapters.OrderAdapter;
import com.evsatro.normalMode.fragments.GroupListFragment;
import com.evsatro.normalMode.fragments.OrdersFragment;
import com.evsatro.normalMode.views.OrderDialog;
import com.evsatro.normalMode.views.PicCertificateDialog;
import com.evsatro.normalMode.views.ReceiptMoneyQRDialog;
import com.evsatro.normalMode.views.SendMessageNorDialog;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.LoadMoreWrapper;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.evsatro.views.ReceiptCodeDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * Receives row clicks from OrderAdapter, button clicks from OrderDialog, the send action of
 * SendMessageNorDialog and the confirm action of ReceiptCodeDialog, so all of them arrive in the
 * handlers below.
 */
public class SearchOrderActivity extends BaseActivity implements OrderAdapter.IOrderViewsClick,
        OrderDialog.IOrderDialogClick,
        SendMessageNorDialog.OnClick,
        ReceiptCodeDialog.IReceiptCodeClick {


    private MaterialEditText etSearch;
    private Button btnCancel;
    private RecyclerView mRecyclerView;
    /**
     * Passed to OrderAdapter at construction. searchOrders clears and refills this same list
     * object rather than assigning a new one, and every position handed back by a callback is used
     * as an index into it.
     */
    private List<Order> orders = new ArrayList<>();
    private OrderAdapter orderAdapter;
    /**
     * Wraps orderAdapter and is the adapter the RecyclerView holds, so all change notifications in
     * this class go through it.
     */
    private LoadMoreWrapper adapter;
    /**
     * Empty-state view, shown only when a successful search returns zero orders and hidden again
     * when a later search finds some.
     */
    private LinearLayout llNoOrder;
    /**
     * The OrderDialog most recently opened. onClickContent and onGrabOrder replace it;
     * onHttpRequest and onClose dismiss it.
     */
    private OrderDialog orderDialog;
    /**
     * Photo-proof dialog opened from onOverOrder when the user's picture_proof setting is
     * non-zero.
     */
    private PicCertificateDialog picCertificateDialog;
    /**
     * Kept so sendMessage can close the dialog once the server accepts the notice.
     */
    private SendMessageNorDialog sendMessageNorDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_order);

        etSearch = findViewById(R.id.et_search);

        btnCancel = findViewById(R.id.btn_cancel);
        // The cancel button only closes the screen; it does not clear the query.
        btnCancel.setOnClickListener(v -> finish());

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));

        llNoOrder = findViewById(R.id.ll_no_order);

        // Only the IME search action is consumed. Returning false for any other action leaves it
        // to the editor's default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                searchOrders();

                // The keyboard is hidden after the request starts, so the results area is not
                // covered by it.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(),0);

                return true;
            }
            return false;
        });
    }

    @Override
    protected void initVariables() {
        // Builds the adapter chain and attaches it to mRecyclerView. The view must already have
        // been found in initView.
        orderAdapter = new OrderAdapter(orders, this);
        orderAdapter.setOnOrderViewsClick(this);
        adapter = new LoadMoreWrapper(orderAdapter);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        // Starts only the per-second ticker. The list fills later, on the search action or in
        // onResume.
        countDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the last query again whenever the screen comes back, for example after
        // AddOrderInfoActivity or OrderDetailNorActivity, so status changes made there show up. An
        // empty box sends no request.
        if (!TextUtils.isEmpty(etSearch.getText().toString()))
            searchOrders();
    }

    /**
     * Subscription of the one-second ticker, kept so onDestroy can stop it.
     */
    private Disposable countDownDisposable;
    private void countDown() {
        // The first tick comes one second after subscribing. observeOn moves every tick to the
        // main thread, because each tick changes orders and notifies the adapter.
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        countDownDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        //倒计时
                        List<Integer> countDownPositions = new ArrayList<>();
                        // Lowers each positive count_down by one and leaves it at zero. An order
                        // at 3 shows 2, 1 and 0 over three ticks and is skipped after that.
                        for (int i = 0; i < orders.size(); i++) {
                            Order order = orders.get(i);
                            if (order.getCount_down() > 0) {
                                order.setCount_down(order.getCount_down() - 1);
                                countDownPositions.add(i);
                            }
                        }
                        for (int position : countDownPositions) {
                            // The "CountDown" payload marks this as a partial update of the row,
                            // not a full rebind.
                            adapter.notifyItemChanged(position, "CountDown");
                        }

                        //超时时间
                        List<Integer> outTimePositions = new ArrayList<>();
                        // out_times moves according to out_time_type: -1 counts down, 1 counts up,
                        // and any other type is unchanged. For example, out_times 10 with type 1
                        // becomes 11, and with type -1 it becomes 9. Every position is added to
                        // the list regardless of type.
                        for (int i = 0; i < orders.size(); i++) {
                            Order order = orders.get(i);
                            if (order.getOut_time_type() == -1) {
                                order.setOut_times(order.getOut_times() - 1);
                            } else if (order.getOut_time_type() == 1) {
                                order.setOut_times(order.getOut_times() + 1);
                            }
                            outTimePositions.add(i);
                        }
                        for (int position : outTimePositions) {
                            // Each row gets an "OutTime" payload notification on every tick.
                            adapter.notifyItemChanged(position, "OutTime");
                        }
                    }

                    // An error ends the interval, and no further ticks arrive.
                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Posts the current search text, tagged with this class in OkHttpUtils. A network error, a
     * null body or a non-200 code leaves the previous rows on screen and only shows a toast. The
     * list is replaced only on a 200 reply.
     */
    final void searchOrders() {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.LIST_SEARCH_SENDING_ORDERS)
                .headers(CommonUtils.getHeader())
                .tag(SearchOrderActivity.class)
                .addParams("search", etSearch.getText().toString())
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The progress dialog is closed before any check, so it never stays up
                        // after a reply.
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
                        // Any code other than 200 shows the server's message as a toast and keeps
                        // the old rows.
                        if (response.getIntValue("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }

                        // The list is cleared and notified before parsing, so a search with no
                        // results ends with no rows and the empty view, not the rows of the
                        // previous query.
                        orders.clear();
                        adapter.notifyDataSetChanged();

                        // The data field holds a JSON array that is parsed into Order objects.
                        List<Order> results = JSON.parseArray(response.getString("data"), Order.class);
                        if (results.size() == 0) {
                            llNoOrder.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Hides the empty view that an earlier empty search may have shown.
                        llNoOrder.setVisibility(View.GONE);
                        orders.addAll(results);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Request codes handed to doHttp and returned in onHttpRequest, so one handler can tell grab,
     * accept and deny replies apart.
     */
    private final int GRAB_ORDER = 8;
    private final int ACCEPT_ORDER = 9;
    private final int DENY_ORDER = 10;
    @Override
    protected void onHttpRequest(int requestCode, JSONObject response) {
        // Each doHttp call here is preceded by showProgressDialog, and the dialog is closed for
        // every reply.
        dismissProgressDialog();
        if (response == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
            return;
        }

        switch (requestCode) {
            case GRAB_ORDER: {
                // Grab and accept can be started from inside OrderDialog, so an open dialog is
                // closed after they succeed. The isVisible check skips a dialog that is already
                // gone.
                if (orderDialog != null &&
                        orderDialog.isVisible()) {
                    orderDialog.dismiss();
                }
                CommonUtils.toast("抢单成功");
                searchOrders();
                break;
            }
            case ACCEPT_ORDER: {
                if (orderDialog != null &&
                        orderDialog.isVisible()) {
                    orderDialog.dismiss();
                }
                CommonUtils.toast("收单成功");
                searchOrders();
                break;
            }
            // Deny is only started from a row, so there is no dialog to close.
            case DENY_ORDER: {
                CommonUtils.toast("拒单成功");
                searchOrders();
                break;
            }
        }
    }

    @Override
    public void onClickContent(int position) {
        orderDialog = new OrderDialog();
        orderDialog.setOnOrderDialogClick(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orders.get(position));
        orderDialog.setArguments(bundle);
        orderDialog.setDelayTime(delayTime -> {
            try {
                orders.get(position).setDelayTime(delayTime);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        });
        orderDialog.show(getSupportFragmentManager(), "OrderDetailsDialog");
    }

    @Override
    public void onGrabOrder(int position) {
        // Posts the grab right away only when the order's delayTime equals the user's
        // delayed_grab_order. Otherwise it opens the same dialog as onClickContent, whose delay
        // callback can update delayTime. For example, with delayed_grab_order 30 and delayTime 0
        // the dialog opens; once the dialog reports 30, the next row grab posts.
        if (GlobalVariables.INSTANCE.getUser().getDelayed_grab_order() ==
                orders.get(position).getDelayTime()) {
            showProgressDialog();
            HashMap<String, String> map = new HashMap<>();
            map.put("order_id", orders.get(position).getOrder_id());
            doHttp(GRAB_ORDER, HttpMethod.POST, UrlConstants.GRAB_ORDER, map, GroupListFragment.class);
        } else {
            orderDialog = new OrderDialog();
            orderDialog.setOnOrderDialogClick(this);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", orders.get(position));
            orderDialog.setArguments(bundle);
            orderDialog.setDelayTime(delayTime -> {
                try {
                    // Uses the same capture-and-catch write-back as onClickContent.
                    orders.get(position).setDelayTime(delayTime);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            });
            orderDialog.show(getSupportFragmentManager(), "OrderDetailsDialog");
        }
    }

    @Override
    public void onAcceptOrder(int position) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orders.get(position).getOrder_id());
        doHttp(ACCEPT_ORDER, HttpMethod.POST, UrlConstants.ACCEPT_ORDER, map, OrdersFragment.class);
    }

    @Override
    public void onDenyOrder(int position) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orders.get(position).getOrder_id());
        doHttp(DENY_ORDER, HttpMethod.POST, UrlConstants.DENY_ORDER, map, OrdersFragment.class);
    }

    @Override
    public void onArriveOrder(int position) {
        showProgressDialog();
        arriveOrder(position, false);
    }

    /**
     * Posts the arrival with is_force_arrive set to 1 or 0. Code 200 shows a toast and refreshes
     * the list. Code 214 asks the user and, on continue, calls this method again with
     * isMarkAbnormal true, so the second request carries is_force_arrive 1. Any other code shows
     * the server message.
     */
    final void arriveOrder(int position, boolean isMarkAbnormal) {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.ARRIVE_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .addParams("order_id", orders.get(position).getOrder_id())
                .addParams("courier_tag", GlobalVariables.INSTANCE.getLongitude() + "," +
                        GlobalVariables.INSTANCE.getLatitude())
                .addParams("is_force_arrive", isMarkAbnormal ? "1" : "0")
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
                        if (response.getIntValue("code") == 200) {
                            CommonUtils.toast("成功");
                            searchOrders();
                        } else if (response.getIntValue("code") == 214) {
                            new AlertDialog.Builder(SearchOrderActivity.this)
                                    .setTitle("提示")
                                    .setMessage("未在到店取货范围内，继续操作将标记异常订单")
                                    .setPositiveButton("继续", (dialog, which) -> {
                                        // The retry uses the captured position, so it targets
                                        // whichever order occupies that index when the user taps
                                        // continue.
                                        arriveOrder(position, true);
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                    .show();
                        } else {
                            CommonUtils.toast(response.getString("message"));
                        }
                    }
                });
    }

    @Override
    public void onLeaveSendOrder(int position) {
        leaveSendOrder(position, false);
    }

    /**
     * Follows the same 200/214/other flow as arriveOrder against LEAVE_SEND_ORDER, with the flag
     * sent as is_force_leave.
     */
    final void leaveSendOrder(int position, boolean isMarkAbnormal) {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.LEAVE_SEND_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .addParams("order_id", orders.get(position).getOrder_id())
                .addParams("courier_tag", GlobalVariables.INSTANCE.getLongitude() + ","
                        + GlobalVariables.INSTANCE.getLatitude())
                .addParams("is_force_leave", isMarkAbnormal ? "1" : "0")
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
                        if (response.getIntValue("code") == 200) {
                            CommonUtils.toast("成功");
                            searchOrders();
                        } else if (response.getIntValue("code") == 214) {
                            new AlertDialog.Builder(SearchOrderActivity.this)
                                    .setTitle("提示")
                                    .setMessage("未在离店配送范围内，继续操作将标记异常订单")
                                    .setPositiveButton("继续", (dialog, which) -> {
                                        leaveSendOrder(position, true);
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                    .show();
                        } else {
                            CommonUtils.toast(response.getString("message"));
                        }
                    }
                });
    }

    @Override
    public void onOverOrder(int position) {
        new AlertDialog.Builder(this)
                .setTitle("确认送达")
                .setMessage("请确认是否已送达指定位置？")
                .setPositiveButton("确认", (dialog, which) -> {
                    dialog.dismiss();

                    // Calling equals on the literal means a null status does not throw; it falls
                    // through to the next path.
                    if ("1".equals(orders.get(position).getNeed_calc_status())) {
                        Intent intent = new Intent(this, AddOrderInfoActivity.class);
                        intent.putExtra("order_id", orders.get(position).getOrder_id());
                        intent.putExtra("order_price", orders.get(position).getOrder_price());
                        startActivity(intent);
                        return;
                    }

                    if (GlobalVariables.INSTANCE.getUser().getPicture_proof() != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", orders.get(position).getOrder_id());
                        picCertificateDialog = PicCertificateDialog.newInstance(bundle);
                        picCertificateDialog.setIPicCertificate(new PicCertificateDialog.IPicCertificate() {

                            @Override
                            public void onUploadOver() {
                                sendOrder(position, false);
                            }

                            @Override
                            public void goToOtherPage() {
                            }
                        });
                        picCertificateDialog.show(getSupportFragmentManager(), "PicCertificateDialog");
                        return;
                    }
                    sendOrder(position, false);
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Posts completion to OVER_ORDER with is_force_over. Code 200 refreshes the list. Code 202
     * opens ReceiptCodeDialog, whose onConfirm continues in receiptCodeConfirm. Code 214 offers
     * the forced retry as arriveOrder does. Any other code shows the server message.
     */
    final void sendOrder(int position, boolean isMarkAbnormal) {
        showProgressDialog();
        // receiptCodeConfirm builds the same fields plus receive_code.
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orders.get(position).getOrder_id());
        map.put("courier_tag", GlobalVariables.INSTANCE.getLongitude() + "," +
                GlobalVariables.INSTANCE.getLatitude());
        map.put("is_force_over", isMarkAbnormal ? "1" : "0");
        OkHttpUtils.post()
                .url(UrlConstants.OVER_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .params(map)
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
                        if (response.getIntValue("code") == 200) {
                            CommonUtils.toast("送达成功");
                            searchOrders();
                        } else if (response.getIntValue("code") == 202) {
                            Bundle bundle = new Bundle();
                            // Only the position goes to the dialog. onConfirm hands it back, so
                            // the entered code is sent for the same list entry.
                            bundle.putInt("position", position);
                            receiptCodeDialog = ReceiptCodeDialog.newInstance(bundle);
                            // The dialog is kept in receiptCodeDialog so receiptCodeConfirm can
                            // close it or show an error in it.
                            receiptCodeDialog.setIReceiptClick(SearchOrderActivity.this);
                            receiptCodeDialog.show(getSupportFragmentManager(), "ReceiptCodeDialog");
                        } else if (response.getIntValue("code") == 214) {
                            new AlertDialog.Builder(SearchOrderActivity.this)
                                    .setTitle("提示")
                                    .setMessage("未在确认送达范围内，继续操作将标记异常订单")
                                    .setPositiveButton("继续", (dialog, which) -> {
                                        sendOrder(position, true);
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                    .show();
                        } else {
                            CommonUtils.toast(response.getString("message"));
                        }
                    }
                });
    }

    ReceiptCodeDialog receiptCodeDialog;

    @Override
    public void onConfirm(int position, String receiveCode) {
        receiptCodeConfirm(position, receiveCode, false);
    }

    /**
     * Repeats the OVER_ORDER post with receive_code added. Unlike sendOrder, a reply other than
     * 200 or 214 is shown inside receiptCodeDialog instead of as a toast, so the code can be
     * corrected there. The forced retry sends the same code again.
     */
    final void receiptCodeConfirm(int position, String receiveCode, boolean isMarkAbnormal) {
        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orders.get(position).getOrder_id());
        map.put("receive_code", receiveCode);
        map.put("courier_tag", GlobalVariables.INSTANCE.getLongitude() + "," +
                GlobalVariables.INSTANCE.getLatitude());
        map.put("is_force_over", isMarkAbnormal ? "1" : "0");
        OkHttpUtils.post()
                .url(UrlConstants.OVER_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .params(map)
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
                        if (response.getIntValue("code") == 200) {
                            CommonUtils.toast("送达成功");
                            // On success the code dialog closes before the list refreshes.
                            receiptCodeDialog.dismiss();
                            searchOrders();
                        } else if (response.getIntValue("code") == 214) {
                            new AlertDialog.Builder(SearchOrderActivity.this)
                                    .setTitle("提示")
                                    .setMessage("未在确认送达范围内，继续操作将标记异常订单")
                                    .setPositiveButton("继续", (dialog, which) -> {
                                        receiptCodeConfirm(position, receiveCode, true);
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                    .show();
                        } else {
                            receiptCodeDialog.setErrorMessage(response.getString("message"));
                        }
                    }
                });
    }

    @Override
    public void onSendVoice(int position) {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.SEND_RECEIVE_CODE_VOICE)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .addParams("order_id", orders.get(position).getOrder_id())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            if (jsonObject.getIntValue("code") == 200) {
                                CommonUtils.toast("发送成功");
                            } else {
                                CommonUtils.toast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            CommonUtils.toast("网络异常");
                        }
                    }
                });
    }

    @Override
    public void onLookAddress(int position) {

        final Intent intent = new Intent(this, LookAddressActivity.class);
        intent.putExtra("order", orders.get(position));
        startActivity(intent);
    }

    @Override
    public void onNavigateStart(Order order) {
        // get_tag holds "longitude,latitude". For example, "116.4,39.9" gives lo 116.4 and ln
        // 39.9. With a null or empty tag, navigation still opens with only the address. isgetorder
        // is 1 here and 2 in onNavigateEnd.
        String tag = order.getGet_tag();
        Intent intent = new Intent(this, DaoHangActivity.class);
        if (tag != null && !tag.isEmpty()) {
            double lo = Double.parseDouble(tag.split(",")[0]);
            double ln = Double.parseDouble(tag.split(",")[1]);
            intent.putExtra("lo", lo);
            intent.putExtra("ln", ln);
        }
        intent.putExtra("isgetorder", 1);
        intent.putExtra("address", order.getGet_address());
        startActivity(intent);

    }

    @Override
    public void onNavigateEnd(Order order) {
        String tag = order.getCustomer_tag();
        if (TextUtils.isEmpty(tag)) {
            CommonUtils.toast("没有送达坐标，没法导航");
            return;
        }
        Intent intent = new Intent(this, DaoHangActivity.class);
        double lo = Double.parseDouble(tag.split(",")[0]);
        double ln = Double.parseDouble(tag.split(",")[1]);
        intent.putExtra("lo", lo);
        intent.putExtra("ln", ln);
        intent.putExtra("isgetorder", 2);
        intent.putExtra("address", order.getCustomer_address());
        intent.putExtra("isgetorder", 2);
        startActivity(intent);
    }

    @Override
    public void onShowReceiptMoneyQR(Order order) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order.getOrder_id());
        ReceiptMoneyQRDialog.newInstance(bundle)
                .show(getSupportFragmentManager(), "ReceiptMoneyQRDialog");
    }

    @Override
    public void onSendMessage(int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orders.get(position));
        sendMessageNorDialog = SendMessageNorDialog.newInstance(bundle);
        sendMessageNorDialog.setOnClick(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(sendMessageNorDialog, "SendMessageNorDialog");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onImageBrowser() {

    }

    @Override
    public void onContact(int position) {

        if (orders.get(position).getCustomer_tel().isEmpty() &&
                orders.get(position).getGet_tel().isEmpty()) {
            CommonUtils.toast("没有商户和客户电话号码");
        }
        if (!orders.get(position).getCustomer_tel().isEmpty() &&
                !orders.get(position).getGet_tel().isEmpty()) {
            String[] items = {"商户电话：" + orders.get(position).getGet_tel(),
                    "客户电话：" + orders.get(position).getCustomer_tel(),
                    "取消"};
            final String[] numbers = new String[]{orders.get(position).getGet_tel(),
                    orders.get(position).getCustomer_tel()};
            new AlertDialog.Builder(this)
                    .setTitle("拨打电话")
                    .setItems(items, (dialog, which) -> {
                        if (which == 2) {
                            dialog.dismiss();
                            return;
                        }
                        // With both numbers present, which 0 dials get_tel, 1 dials customer_tel
                        // and 2 only closes, matching the order of items.
                        CommonUtils.call(this, numbers[which]);
                        dialog.dismiss();
                    })
                    .show();
        }
        // Only the merchant number is present: index 0 dials it and index 1 cancels.
        if (orders.get(position).getCustomer_tel().isEmpty() &&
                !orders.get(position).getGet_tel().isEmpty()) {
            String[] items = {"商户电话：" + orders.get(position).getGet_tel(),
                    "取消"};
            final String[] numbers = new String[]{orders.get(position).getGet_tel()};
            new AlertDialog.Builder(this)
                    .setTitle("拨打电话")
                    .setItems(items, (dialog, which) -> {
                        if (which == 1) {
                            dialog.dismiss();
                            return;
                        }
                        CommonUtils.call(this, numbers[which]);
                        dialog.dismiss();
                    })
                    .show();
        }
        // Only the customer number is present: index 0 dials it and index 1 cancels.
        if (!orders.get(position).getCustomer_tel().isEmpty() &&
                orders.get(position).getGet_tel().isEmpty()) {
            String[] items = {"客户电话：" + orders.get(position).getCustomer_tel(),
                    "取消"};
            final String[] numbers = new String[]{orders.get(position).getCustomer_tel()};
            new AlertDialog.Builder(this)
                    .setTitle("拨打电话")
                    .setItems(items, (dialog, which) -> {
                        if (which == 1) {
                            dialog.dismiss();
                            return;
                        }
                        CommonUtils.call(this, numbers[which]);
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    @Override
    public void onIntoOrderDetails(int position) {
        Intent intent = new Intent(this, OrderDetailNorActivity.class);
        intent.putExtra("status", orders.get(position).getStatus());
        intent.putExtra("order_id", orders.get(position).getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onDialogImageBrowser() {

    }

    @Override
    public void onClose() {

        orderDialog.dismiss();
    }

    @Override
    public void onDialogGrab(Order order) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order.getOrder_id());
        doHttp(GRAB_ORDER, HttpMethod.POST, UrlConstants.GRAB_ORDER, map, OrdersFragment.class);
    }

    @Override
    public void onDialogAccept(Order order) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order.getOrder_id());
        doHttp(ACCEPT_ORDER, HttpMethod.POST, UrlConstants.ACCEPT_ORDER, map, OrdersFragment.class);
    }

    @Override
    public void sendMessage(String orderId, String tel, String templateId) {
        showProgressDialog();
        if (tel.contains("_"))
            tel = tel.split("_")[0];
        else if (tel.contains(","))
            tel = tel.split(",")[0];

        OkHttpUtils.post()
                .url(UrlConstants.SEND_VOICE_NOTICE)
                .headers(CommonUtils.getHeader())
                .addParams("tel", tel)
                .addParams("template_id", templateId)
                .addParams("order_id", orderId)
                .tag(OrdersFragment.class)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络异常");
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            if (jsonObject.getIntValue("code") == 200) {
                                CommonUtils.toast("发送成功");
                                // Closes the message dialog with state loss allowed, matching how
                                // it was added in onSendMessage.
                                sendMessageNorDialog.dismissAllowingStateLoss();
                            } else {
                                CommonUtils.toast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.toast("网络异常");
                        }
                    }
                });
    }

    @Override
    public void onPutMeal(Order order) {
        Intent intent = new Intent(this, MealBoxListActivity.class);
        intent.putExtra("orderId", order.getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onCancelPutMeal(Order order) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("请取走餐柜内的商品后关闭柜门")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelPutMeal(order.getOrder_id());
                    }
                })
                .show();
    }

    /**
     * On a 200 reply the progress dialog stays up and data.cupboard_order_id is handed to
     * loopCheckResult, which closes the dialog when polling reports a result or a poll request
     * fails. A network error, a null body or a non-200 code closes it here.
     */
    private void cancelPutMeal(String orderId) {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.CANCEL_PUT_MEAL)
                .headers(CommonUtils.getHeader())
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
                            dismissProgressDialog();
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (response.getIntValue("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                            dismissProgressDialog();
                        } else {
                            JSONObject data = response.getJSONObject("data");
                            loopCheckResult(data.getString("cupboard_order_id"));
                        }
                    }
                });
    }

    /**
     * Polls the cupboard result right away and then every 3 seconds. Each tick sends its own
     * request, so a slow reply does not hold back the next tick. operate_result "1" refreshes the
     * search and stops polling, and "0" reports failure and stops. Any other value keeps polling
     * with the progress dialog still shown. Network or non-200 replies dismiss the progress dialog
     * but leave the interval running.
     */
    private void loopCheckResult(String cupboardOrderId) {
        Observable.interval(0, 3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    // This poll's own subscription: its replies stop this poll, never a newer one.
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // A poll still running from an earlier cancel is stopped.
                        if (loopDisposable != null) {
                            loopDisposable.dispose();
                        }
                        loopDisposable = disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        OkHttpUtils.post()
                                .url(UrlConstants.GET_OPEN_BOX_RESULT)
                                .headers(CommonUtils.getHeader())
                                .addParams("cupboard_order_id", cupboardOrderId)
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
                                            dismissProgressDialog();
                                            CommonUtils.toast("网络异常");
                                            return;
                                        }
                                        if (response.getIntValue("code") != 200) {
                                            CommonUtils.toast(response.getString("message"));
                                            dismissProgressDialog();
                                        } else {
                                            JSONObject data = response.getJSONObject("data");
                                            String result = data.getString("operate_result");
                                            // Only "1" and "0" end polling. For any other value
                                            // neither branch runs and the next request goes out on
                                            // the following tick.
                                            if (result.equals("1")) {
                                                dismissProgressDialog();
                                                searchOrders();
                                                disposable.dispose();
                                            }
                                            if (result.equals("0")) {
                                                CommonUtils.toast("打开柜门失败，请重试");
                                                dismissProgressDialog();
                                                disposable.dispose();
                                            }
                                        }
                                    }
                                });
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
     * Holds the most recent cupboard polling subscription. loopCheckResult disposes the earlier one
     * and assigns it again on each call.
     */
    private Disposable loopDisposable;
    @Override
    protected void onDestroy() {
        if (loopDisposable != null)
            loopDisposable.dispose();
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
        super.onDestroy();
    }
}
