/*
 * Shows a PIN-style entry for a receipt code and hands the entered code to an IReceiptCodeClick
 * listener together with a position taken from the fragment arguments. The confirm and resend
 * views both report that position, and both are throttled by NoFastClickUtils on the view id.
 * setErrorMessage marks the entry red with a message, and any later PIN change clears it back to
 * blue.
 */
package com.evsatro.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.goodiebag.pinview.Pinview;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.util.NoFastClickUtils;

public class ReceiptCodeDialog extends BaseDialogFragment {

    private Pinview pinview;
    private TextView tvReacquire;
    private TextView tvError;
    private Button btnConfirm;
    private ImageView ivClose;

    private IReceiptCodeClick listener;

    private int position;

    /**
     * The bundle is expected to carry an int under "position"; a missing key yields 0, and a null
     * bundle leaves getArguments null when initVariables reads it.
     */
    public static ReceiptCodeDialog newInstance(Bundle bundle){
        ReceiptCodeDialog dialog = new ReceiptCodeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    protected void initViews(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // No title bar and a transparent window background leave only the inflated layout's own
        // background visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.dialog_receipt_code, container, false);
        pinview = view.findViewById(R.id.pin_view);
        tvReacquire = view.findViewById(R.id.tv_reacquire);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        tvError = view.findViewById(R.id.tv_error);
        ivClose = view.findViewById(R.id.iv_close);


        ivClose.setOnClickListener(view -> {
            dismiss();
        });

        btnConfirm.setOnClickListener(view -> {
            // A listener must be set with setIReceiptClick before the buttons are tapped, since it
            // is called without a null check.
            if (!NoFastClickUtils.isFastClick(view.getId())){
                listener.onConfirm(position,pinview.getValue());
            }
        });

        tvReacquire.setOnClickListener(view -> {
            if (!NoFastClickUtils.isFastClick(view.getId()))
                listener.onSendVoice(position);
        });


        // Each PIN event resets the error text and the outline set by setErrorMessage, so an error
        // shows only until the user edits the code.
        pinview.setPinViewEventListener((pinview, fromUser) -> {
            tvError.setText("");
            pinview.setPinBackgroundRes(R.drawable.bg_corner_5dp_solid_white_stroke_blue);
        });


    }

    @Override
    protected void initVariables() {

        position = getArguments().getInt("position");

    }

    @Override
    protected void fetchData() {

    }

    /**
     * Uses the views found in initViews, so it can only be called after the dialog's views are
     * created.
     */
    public void setErrorMessage(String msg) {
        tvError.setText(msg);
        pinview.setPinBackgroundRes(R.drawable.bg_corner_5dp_solid_white_stroke_red);
    }

    public void setIReceiptClick(IReceiptCodeClick listener) {
        this.listener = listener;
    }

    public interface IReceiptCodeClick {
        void onConfirm(int position, String code);
        void onSendVoice(int position);
    }
}
