/*
 * Receipt list on RecordListActivity with its own title and URL; initView adds a visible title-bar
 * action that opens LineMoneyActivity.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsatro.http.UrlConstants;
import com.example.runfastpeisong.R;

/**
 * 收款记录；标题栏右侧进入代收款项（LineMoneyActivity）
 */
public class ReceiptPaymentActivity extends RecordListActivity {

    @Override
    protected void initView() {
        // The parent must set the content view first, or tv_action would not be found.
        super.initView();
        TextView tvAction = findViewById(R.id.tv_action);
        tvAction.setText("代收款项");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setOnClickListener(v -> startActivity(new Intent(this, LineMoneyActivity.class)));
    }

    @Override
    protected String getTitleText() {
        return "收款记录";
    }

    @Override
    protected String getUrl() {
        return UrlConstants.GET_RECEIPT_PAYMENT_LIST;
    }
}
