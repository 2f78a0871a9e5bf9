/*
 * Offers three ways to flag a problem with the order passed in as the "order" extra. Two buttons
 * open CorrectAddressActivity with that order and a "flag" extra of "customer" or "get", which
 * selects the address to correct. The third shows EditExceptionDialog, which reports back through
 * onConfirm. onConfirm posts the order id and the reason; on a 200 reply it closes the dialog and
 * broadcasts the order detail refresh while this screen stays open.
 */
package com.evsatro.normalMode.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.Order;
import com.evsatro.normalMode.views.EditExceptionDialog;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 标记异常
 *
 * Screen for marking an order abnormal. It offers correcting the customer or pickup address,
 * or submitting an exception reason typed in a dialog.
 **/
public class ChangeAddressActivity extends BaseActivity implements View.OnClickListener,
        EditExceptionDialog.IEditException {

    private ImageButton btnBack;
    private TextView tvTitle;
    private Button btnChangeCustomerAddress;
    private Button btnChangeGetAddress;
    private Button btnEditException;

    /**
     * Read from the intent in initVariables and used by every action; both the address screens and
     * the exception request need it to be non-null.
     */
    private Order order;
    private EditExceptionDialog editExceptionDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_address);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        btnChangeCustomerAddress = findViewById(R.id.btn_change_customer_address);
        btnChangeCustomerAddress.setOnClickListener(this);
        btnChangeGetAddress = findViewById(R.id.btn_change_get_address);
        btnChangeGetAddress.setOnClickListener(this);
        btnEditException = findViewById(R.id.btn_edit_exception);
        btnEditException.setOnClickListener(this);

        tvTitle.setText("标记异常");
    }

    @Override
    protected void initVariables() {
        order = (Order) getIntent().getSerializableExtra("order");
        // A single dialog instance is kept so onConfirm can dismiss it after a successful submit;
        // this activity registers itself as the dialog's listener.
        editExceptionDialog = new EditExceptionDialog();
        editExceptionDialog.setOnExceptionListener(this);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_change_customer_address:
                // The order travels with the intent so the address screen works on the same order.
                // The "customer" versus "get" flag is the only difference between the two address
                // buttons.
                Intent intent = new Intent(this,CorrectAddressActivity.class);
                intent.putExtra("order",order);
                intent.putExtra("flag","customer");
                startActivity(intent);
                break;
            case R.id.btn_change_get_address:
                intent = new Intent(this,CorrectAddressActivity.class);
                intent.putExtra("order",order);
                intent.putExtra("flag","get");
                startActivity(intent);
                break;
            case R.id.btn_edit_exception:
                editExceptionDialog.show(getSupportFragmentManager(),"EditExceptionDialog");
                break;
        }
    }

    /**
     * Called by EditExceptionDialog with the typed reason, which is posted as "desc" for this
     * order.
     */
    @Override
    public void onConfirm(String reason) {
        // The progress dialog is dismissed in both callbacks, so neither a network error nor a
        // server reply leaves it showing.
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.UPDATE_ABNORMAL_REASON)
                .headers(CommonUtils.getHeader())
                .addParams("order_id",order.getOrder_id())
                .addParams("desc",reason)
                .tag(ChangeAddressActivity.class)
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
                        if(response==null){
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        int code = response.getIntValue("code");
                        // The exception dialog is dismissed only on success; any other code just
                        // shows the server's message.
                        if(code!=200){
                            CommonUtils.toast(response.getString("message"));
                        }else{
                            CommonUtils.toast("提交成功");
                            // On success the dialog closes but this activity stays open, so the
                            // user can still go on to correct an address.
                            editExceptionDialog.dismiss();
                            EventBus.getDefault().post(new MessageEvent("OrderInfoNorFragment.refreshOrderDetail"));
                        }
                    }
                });
    }
}
