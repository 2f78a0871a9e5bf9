/*
 * Lets the user text or call an order's customer. fetchData loads the customer notify list and
 * shows the content of the first template found. If the request fails, the code is not 200, or
 * either list is empty, the send button and its placeholder are hidden. The send button then
 * cannot be used without a template. Clicking send passes the order id, customer phone and
 * template id to the listener set through setOnClick; clicking call dials the phone through
 * CommonUtils.call. initVariables reads the order from the "order" argument and fills in the phone
 * label.
 */
package com.evsatro.normalMode.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.Order;
import com.evsatro.model.TemplateData;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.Call;

/**
 * 发送短信
 */

public class SendMessageNorDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvTel;
    private TextView tvMessage;
    private TextView tvSendMessage;
    private TextView tvCallTel;
    private View viewPlaceHolder;
    private ProgressBar progress;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_send_message, container);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // The window is stretched to full width below, so these 15dp paddings form the dialog's
        // side margins.
        window.getDecorView().setPadding(CommonUtils.dp2px(15), 0, CommonUtils.dp2px(15), 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        tvTitle = view.findViewById(R.id.tv_title);
        progress = view.findViewById(R.id.progress);
        tvTel = view.findViewById(R.id.tv_tel);
        tvMessage = view.findViewById(R.id.tv_message);
        tvSendMessage = view.findViewById(R.id.tv_send_message);
        tvSendMessage.setOnClickListener(this);
        viewPlaceHolder = view.findViewById(R.id.view_placeholder);
        tvCallTel = view.findViewById(R.id.tv_call_tel);
        tvCallTel.setOnClickListener(this);
    }

    /**
     * The spinner is shown for the notify-list request only; every callback branch hides it first.
     */
    private void showProgress(){
        progress.setVisibility(View.VISIBLE);
    }

    private void dismissProgress(){
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void fetchData() {
        showProgress();
        GetBuilder builder = OkHttpUtils.get().url(UrlConstants.GET_CUSTOMER_NOTIFY_LIST);
        builder.headers(CommonUtils.getHeader())
               .tag(mActivity.getClass())
               .build()
               .execute(new JSONCallBack() {
                   @Override
                   public void onError(Call call, Exception e, int id) {
                       dismissProgress();
                       CommonUtils.toast("网络异常");
                       // Without a template there is nothing to send, so the send option and its
                       // spacer are removed.
                       tvSendMessage.setVisibility(View.GONE);
                       viewPlaceHolder.setVisibility(View.GONE);
                   }

                   @Override
                   public void onResponse(JSONObject response, int id) {
                       dismissProgress();
                       if(response == null){
                           CommonUtils.toast("网络异常");
                           tvSendMessage.setVisibility(View.GONE);
                           viewPlaceHolder.setVisibility(View.GONE);
                           return;
                       }
                       int code = response.getIntValue("code");
                       if(code != 200){
                           CommonUtils.toast(response.getString("message"));
                           tvSendMessage.setVisibility(View.GONE);
                           viewPlaceHolder.setVisibility(View.GONE);
                       }else{
                           // Only the first entry's first template_data element is used; that
                           // element is read as a JSON string and parsed into TemplateData.
                           JSONArray array = response.getJSONArray("data");
                           if(array.size() > 0){
                               JSONObject data = array.getJSONObject(0);
                               JSONArray array_data = data.getJSONArray("template_data");
                               if(array_data.size() > 0) {
                                   // This is the only place template is set, so it stays null on
                                   // every failure path and the send click does nothing.
                                   template = JSON.parseObject(array_data.getString(0), TemplateData.class);
                                   tvMessage.setText(template.getContent());
                               }else{
                                   tvSendMessage.setVisibility(View.GONE);
                                   viewPlaceHolder.setVisibility(View.GONE);
                               }
                           }else{
                               tvSendMessage.setVisibility(View.GONE);
                               viewPlaceHolder.setVisibility(View.GONE);
                           }
                       }
                   }
               });
    }

    @Override
    protected void initVariables() {
        // The bundle must hold a Serializable Order under "order"; its customer phone is shown in
        // the label right away.
        order = (Order) getArguments().getSerializable("order");
        tvTel.setText("客户电话：" + order.getCustomer_tel());
    }

    private Order order;
    private TemplateData template;

    public static SendMessageNorDialog newInstance(Bundle bundle){
        SendMessageNorDialog dialog = new SendMessageNorDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_send_message:
                // the template is only available once the notify list has loaded
                if (template != null) {
                    // The listener is called without a null check, so setOnClick must be called
                    // before a template can load.
                    listener.sendMessage(order.getOrder_id(),order.getCustomer_tel(),template.getId());
                }
                break;
            case R.id.tv_call_tel:
                // The call option works even when the template request failed, since it needs only
                // the order's phone.
                CommonUtils.call(mActivity,order.getCustomer_tel());
                break;
        }
    }

    /**
     * The host implements this to actually send the SMS for the chosen order, phone and template
     * id.
     */
    public interface OnClick{
        void sendMessage(String order_id,String customer_tel,String template_id);
    }

    private OnClick listener;

    public void setOnClick(OnClick listener){
        this.listener = listener;
    }
}
