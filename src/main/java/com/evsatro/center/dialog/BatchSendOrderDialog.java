/*
 * Asks how to send a batch of selected orders. It shows the count passed in its arguments and
 * offers two destinations, customer or station, plus a close icon. A choice calls the matching
 * IBatchSendOrder method and then dismisses; the close icon dismisses without a callback.
 */
package com.evsatro.center.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.util.CommonUtils;

public class BatchSendOrderDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView tvCount;
    private TextView tvCustomer;
    private TextView tvStation;
    private ImageView ivClose;
    private int selectedCount;
    private IBatchSendOrder listener;

    /**
     * Arguments should carry an int under "selectedCount"; Bundle.getInt yields 0 when it is
     * absent.
     */
    public static BatchSendOrderDialog newInstance(Bundle args) {
        BatchSendOrderDialog fragment = new BatchSendOrderDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_batch_send_order, container, false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // A transparent background plus 30dp side padding on a full-width window leaves the card
        // inset 30dp from each screen edge, with its height following the content.
        window.getDecorView().setPadding(CommonUtils.dp2px(30), 0, CommonUtils.dp2px(30), 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        tvCount = view.findViewById(R.id.tv_count);
        tvCustomer = view.findViewById(R.id.tv_customer);
        tvCustomer.setOnClickListener(this);
        tvStation = view.findViewById(R.id.tv_station);
        tvStation.setOnClickListener(this);
        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {
        // Needs tvCount to be bound by initViews first.
        selectedCount = getArguments().getInt("selectedCount");
        tvCount.setText(String.valueOf(selectedCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_customer:
                // The listener runs before dismiss. It must be set through setIBatchSendOrder
                // before either choice is tapped.
                listener.onSendCustomer();
                dismiss();
                break;
            case R.id.tv_station:
                listener.onSendStation();
                dismiss();
                break;
        }
    }

    /**
     * The host implements this to carry out the batch send; the dialog makes no request itself.
     */
    public interface IBatchSendOrder {
        void onSendCustomer();

        void onSendStation();
    }

    public void setIBatchSendOrder(IBatchSendOrder listener) {
        this.listener = listener;
    }

    @Override
    protected void fetchData() {

    }
}
