/*
 * Lets a courier type the last four digits of a customer's phone number on an on-screen keypad,
 * then find and accept that customer's orders. Keys fill the four slots in tvs from left to right.
 * Filling the fourth slot starts a GET lookup, and its result replaces orders, which the inner
 * Adapter shows. A row button accepts one order through doHttp, and onHttpRequest handles both
 * doHttp results by task id. The "get all" button confirms, then posts every listed id in one
 * request with its own callback; both accept paths reset the slots, list and tips.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.google.common.base.Joiner;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.Order;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zbar.lib.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class GetOrderActivity extends BaseActivity implements View.OnClickListener
{
    private ImageButton btnBack;
    private TextView tvTitle;
    private ImageButton btnScanQR;
    private TextView tvTips;
    private LinearLayout llNum;
    private RecyclerView mRecyclerView;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btn0;
    private Button btnAsterisk;
    private ImageButton btnDelete;
    private Button btnGetAllOrder;


    /**
     * Entry slots in order, copied from tv1..tv4 in initView; the keypad, delete and reset loops
     * all depend on index 0 being the leftmost slot.
     */
    TextView[] tvs = new TextView[4];
    /**
     * Task ids passed to doHttp so onHttpRequest can tell a lookup result from a single-accept
     * result.
     */
    private final int GET_ORDER_BY_TEL_CODE = 1;
    private final int ACCEPT_ORDER_BY_TEL_CODE = 2;
    private Adapter adapter;
    /**
     * Backing list for Adapter, which reads this field on every call, so replacing it after a
     * lookup is seen without building a new adapter.
     */
    private List<Order> orders = new ArrayList<>();

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_get_order);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        tvTitle = findViewById(R.id.tv_title);
        btnScanQR = findViewById(R.id.btn_scan_qr);
        btnScanQR.setOnClickListener(this);

        tvTips = findViewById(R.id.tv_tips);
        llNum = findViewById(R.id.ll_num);
        mRecyclerView = findViewById(R.id.recycler_view);
        tv1 = findViewById(R.id.tv_1);
        tv2 = findViewById(R.id.tv_2);
        tv3 = findViewById(R.id.tv_3);
        tv4 = findViewById(R.id.tv_4);
        btn1 = findViewById(R.id.btn_1);
        btn2 = findViewById(R.id.btn_2);
        btn3 = findViewById(R.id.btn_3);
        btn4 = findViewById(R.id.btn_4);
        btn5 = findViewById(R.id.btn_5);
        btn6 = findViewById(R.id.btn_6);
        btn7 = findViewById(R.id.btn_7);
        btn8 = findViewById(R.id.btn_8);
        btn9 = findViewById(R.id.btn_9);
        btn0 = findViewById(R.id.btn_0);
        btnAsterisk = findViewById(R.id.btn_asterisk);
        btnDelete = findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);

        btnGetAllOrder = findViewById(R.id.btn_get_all_order);
        btnGetAllOrder.setOnClickListener(this);



        tvTitle.setText("录码收单");
        // The index equals the digit, so btn0 must stay at index 0 for the captured num to match
        // the key.
        Button[] buttons = new Button[]{btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9};
        TextView[] views = new TextView[]{tv1, tv2, tv3, tv4};
        System.arraycopy(views, 0, tvs, 0, views.length);
        for (int i = 0; i < buttons.length; i++)
        {
            // Copy of i, because the lambda can only capture an effectively final local.
            int num = i;
            buttons[i].setOnClickListener((view) -> {
                String numS = String.valueOf(num);
                // Only the first empty slot is written; once all four are full, further key
                // presses do nothing.
                for (TextView tv : tvs)
                    if (tv.getText().toString().isEmpty())
                    {
                        tv.setText(numS);
                        break;
                    }
            });
        }
        // The asterisk takes a slot like a digit and is turned into a comma before the lookup is
        // sent.
        btnAsterisk.setOnClickListener((view) -> {
            for (TextView tv : tvs)
                if (tv.getText().toString().isEmpty())
                {
                    tv.setText("*");
                    break;
                }
        });

        // Once the fourth digit is entered, look up orders by the tail of the customer's phone number
        tv4.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Clearing tv4 through delete or a reset also fires this, and the check keeps that
                // from starting a lookup.
                if (editable.toString().isEmpty())
                    return;

                // Example: slots "1", "3", "*", "8" give "13*8", which is sent as tel_code "13,8".
                String tel = tv1.getText().toString() + tv2.getText().toString() + tv3.getText().toString() + editable.toString();
                tel = tel.replace("*", ",");
                HashMap<String, String> map = new HashMap<>();
                map.put("tel_code", tel);
                // The dialog is closed at the top of onHttpRequest.
                showProgressDialog();
                doHttp(GET_ORDER_BY_TEL_CODE, HttpMethod.GET, UrlConstants.GET_ORDER_BY_TEL_CODE, map, GetOrderActivity.class);

            }
        });

        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
    }

    @Override
    protected void initVariables()
    {
        adapter = new Adapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onHttpRequest(int taskId, JSONObject response)
    {
        // Dismissed before any check so every outcome closes it; on a null response or a code
        // other than 200, only a toast is shown and the list stays as it was.
        dismissProgressDialog();
        if (response == null)
        {
            CommonUtils.toast("网络异常");
            return;
        }
        if (response.getIntValue("code") != 200)
        {
            CommonUtils.toast(response.getString("message"));
            return;
        }
        switch (taskId)
        {
            case GET_ORDER_BY_TEL_CODE:
                orders.clear();
                // The parsed list replaces the field instead of filling the cleared one.
                orders = JSON.parseArray(response.getString("data"), Order.class);
                adapter.notifyDataSetChanged();
                tvTips.setText("该手机尾号共查询出" + orders.size() + "条记录，请核实后收单");
                // Batch accept is offered only when the lookup found at least one order.
                if(!orders.isEmpty())
                    btnGetAllOrder.setVisibility(View.VISIBLE);
                else
                    btnGetAllOrder.setVisibility(View.GONE);
                break;

            case ACCEPT_ORDER_BY_TEL_CODE:
                CommonUtils.toast("收单成功");
                // Resets the whole screen even if other listed orders were not accepted; emptying
                // tv4 here fires its watcher, which returns without a lookup.
                for(TextView tv:tvs)
                {
                    tv.setText("");
                }
                orders.clear();
                adapter.notifyDataSetChanged();
                tvTips.setText("请根据小票上的客户信息\n录入客户手机号码的最后四位查找订单");
                btnGetAllOrder.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_scan_qr:
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("istake", false);
                startActivity(intent);
                break;


            // Finds the first empty slot and clears the one before it. Example: "1","2","",""
            // stops at j=2 and clears tvs[1]. If slot 0 is empty nothing changes, and if all four
            // are full slot 3 is cleared. This relies on the keypad filling slots contiguously.
            case R.id.btn_delete:
                // Clear the last filled digit
                for (int j = 0; j < tvs.length; j++)
                {
                    if (tvs[j].getText().toString().isEmpty())
                    {
                        if (j != 0)
                            tvs[j - 1].setText("");
                        return;
                    }
                    if (j == 3)
                    {
                        tvs[3].setText("");
                        return;
                    }
                }
                break;

            case R.id.btn_get_all_order:
                getAllOrder();

                break;


        }
    }

    /**
     * Asks for confirmation, showing how many orders are listed; only on confirm are the ids of
     * all orders collected and sent in one batch.
     */
    private void getAllOrder()
    {
        new AlertDialog.Builder(this).setMessage("共计" + orders.size() + "单，是否确认收单")
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    List<String> ids = new ArrayList<>();
                    for(Order order:orders)
                    {
                        ids.add(order.getOrder_id());
                    }
                    // Ids are joined with commas and null ids are skipped, so an order without an
                    // id is left out of the batch.
                    batchCollectOrdersByTelCode(Joiner.on(",").skipNulls().join(ids).trim());
                    dialog.dismiss();

                }).show();
    }

    /**
     * Calls OkHttpUtils directly rather than doHttp, so the progress dialog is driven by
     * onBefore/onAfter and the result is handled here, not in onHttpRequest.
     */
    private void batchCollectOrdersByTelCode(String orderIds)
    {
        OkHttpUtils
                .post()
                .url(UrlConstants.BATCH_COLLECT_ORDERS_BY_TEL_CODE)
                .headers(CommonUtils.getHeader())
                .addParams("order_id",orderIds)
                .build()
                .execute(new JSONCallBack()
                {
                    @Override
                    public void onBefore(Request request, int id)
                    {
                        super.onBefore(request, id);
                        showProgressDialog();
                    }

                    @Override
                    public void onAfter(int id)
                    {
                        super.onAfter(id);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id)
                    {
                        // Same null and code checks as onHttpRequest; on success it reports the
                        // server's success_count and fail_count, then resets the screen as a
                        // single accept does.
                        if (response == null)
                        {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (response.getIntValue("code") != 200)
                        {
                            CommonUtils.toast(response.getString("message"));
                        } else
                        {
                            JSONObject data = response.getJSONObject("data");
                            CommonUtils.toast("收单成功"+data.getString("success_count")+"单\n收单失败"+data.getString("fail_count")+"单");
                            for(TextView tv:tvs)
                            {
                                tv.setText("");
                            }
                            orders.clear();
                            adapter.notifyDataSetChanged();
                            tvTips.setText("请根据小票上的客户信息\n录入客户手机号码的最后四位查找订单");
                            btnGetAllOrder.setVisibility(View.GONE);

                        }
                    }
                });
    }

    @Override
    protected void fetchData()
    {

    }


    /**
     * Rows come straight from the outer orders field; each change to it is followed by
     * notifyDataSetChanged.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder>
    {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ViewHolder(LayoutInflater.from(GetOrderActivity.this)
                    .inflate(R.layout.item_get_order, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            Order order = orders.get(position);
            // A null or empty mark is shown as blank text.
            holder.tvOrderMark.setText(order.getOrder_mark() == null || order.getOrder_mark().isEmpty()?"":order.getOrder_mark());
            holder.tvGetName.setText(order.getGet_name());
            holder.tvNameAndTel.setText(order.getCustomer_name()+" "+order.getCustomer_tel());
            holder.tvAddress.setText(order.getCustomer_address());
            // Set again on every bind, so a recycled row accepts the order it currently shows,
            // captured at bind time.
            holder.btnGetOrder.setOnClickListener(view -> {

                HashMap<String, String> map = new HashMap<>();
                map.put("order_id", order.getOrder_id());
                showProgressDialog();
                doHttp(ACCEPT_ORDER_BY_TEL_CODE, HttpMethod.POST, UrlConstants.ACCEPT_ORDER_BY_TEL_CODE, map, GetOrderActivity.class);
            });
        }

        @Override
        public int getItemCount()
        {
            return orders.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView tvOrderMark;
            TextView tvGetName;
            LinearLayout ll1;
            TextView tvNameAndTel;
            TextView tvAddress;
            Button btnGetOrder;

            public ViewHolder(View view)
            {
                super(view);
                tvOrderMark = view.findViewById(R.id.tv_order_mark);
                tvGetName = view.findViewById(R.id.tv_get_name);
                ll1 = view.findViewById(R.id.ll_1);
                tvNameAndTel = view.findViewById(R.id.tv_name_and_tel);
                tvAddress = view.findViewById(R.id.tv_address);
                btnGetOrder = view.findViewById(R.id.btn_get_order);

            }
        }
    }
}
