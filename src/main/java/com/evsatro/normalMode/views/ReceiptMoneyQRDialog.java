/*
 * Shows a payment QR code for one order. fetchData requests the code image for the order_id
 * argument. On code 200 it loads data.url into ivQR with Glide; errors and other codes only show a
 * toast. The request is tagged with this class, so cancelling or dismissing the dialog cancels it.
 * fetchData relies on initVariables having already set order_id.
 */
package com.evsatro.normalMode.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * 收款二维码弹框
 */

public class ReceiptMoneyQRDialog extends BaseDialogFragment {
    private String order_id;
    private Button btnBack;
    private ImageView ivQR;

    public static ReceiptMoneyQRDialog newInstance(Bundle bundle){
        ReceiptMoneyQRDialog dialog = new ReceiptMoneyQRDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_receipt_money_qr,container,false);
        ivQR = view.findViewById(R.id.iv_qr);
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> dismiss());
    }

    @Override
    protected void fetchData() {
        // The loading drawable stays in place if the request fails, because no failure path
        // replaces it.
        ivQR.setImageResource(R.drawable.ic_loading);
        OkHttpUtils.get()
                   .url(UrlConstants.GET_PAY_CODE_IMG)
                   .addParams("order_id",order_id)
                   .headers(CommonUtils.getHeader())
                   .tag(this.getClass())
                   .build()
                   .execute(new JSONCallBack() {
                       @Override
                       public void onError(Call call, Exception e, int id) {
                           CommonUtils.toast("网络异常");
                       }

                       @Override
                       public void onResponse(JSONObject response, int id) {
                           if(response == null){
                               CommonUtils.toast("网络异常");
                               return;
                           }
                           int code = response.getIntValue("code");
                           if(code != 200){
                               CommonUtils.toast(response.getString("message"));
                           }else{
                               // A code-200 response is expected to hold a "data" object with a
                               // "url" string pointing at the QR image.
                               JSONObject data = response.getJSONObject("data");
                               String url = data.getString("url");
                               Glide.with((Activity) mActivity)
                                    .load(url)
                                    .placeholder(R.drawable.ic_loading)
                                    .dontAnimate()
                                    .into(ivQR);
                           }
                       }
                   });
    }

    @Override
    protected void initVariables() {
        order_id = getArguments().getString("order_id");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancels any pending request tagged with this class, so no reply is applied after the
        // user backs out; onDismiss does the same for the back button.
        OkHttpUtils.getInstance().cancelTag(this.getClass());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        OkHttpUtils.getInstance().cancelTag(this.getClass());
    }
}
