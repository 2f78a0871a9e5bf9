/*
 * Shows a Notification read from the fragment arguments as a title, a content text and one button
 * whose role depends on the notice type. initViews inflates and finds the views, initVariables
 * reads the notification, and fetchData fills the views, so fetchData needs both to have run
 * first.
 */
package com.evsatro.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.model.Notification;
import com.evsatro.normalMode.activities.OrderDetailNorActivity;

public class NotificationDialog extends BaseDialogFragment {
    private TextView tvTitle;
    private TextView tvContent;
    private Button btn;
    private INoticeDialogListener listener;
    private Notification notification;

    /**
     * args must carry a Serializable Notification under "notification".
     */
    public static NotificationDialog newInstance(Bundle args) {

        NotificationDialog dialog = new NotificationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_notification, container, false);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        btn = view.findViewById(R.id.btn);
    }

    @Override
    protected void initVariables() {
        notification = (Notification) getArguments().getSerializable("notification");
    }

    @Override
    protected void fetchData() {
        tvTitle.setText(notification.getTitle());
        tvContent.setText(notification.getContent());
        // Type 2 calls the listener's onDismiss, and type 3 opens the order detail with its
        // trade_no; any other type leaves the button's layout text and no handler.
        if (notification.getNotice_type() == 2) {
            btn.setText("确认");
            // The listener must be set through setOnNoticeDialogListener before this tap.
            btn.setOnClickListener(v -> listener.onDismiss());
        } else if (notification.getNotice_type() == 3) {
            btn.setText("查看订单");
            btn.setOnClickListener(view -> {
                Intent intent = new Intent(mActivity,OrderDetailNorActivity.class);
                intent.putExtra("trade_no",notification.getTrade_no());
                mActivity.startActivity(intent);
            });
        }
    }

    public interface INoticeDialogListener {
        void onDismiss();
    }

    public void setOnNoticeDialogListener(INoticeDialogListener listener) {
        this.listener = listener;
    }
}
