/*
 * Offers a prompt with a close button and a deposit button, both handled by the fragment's own
 * onClick. Close just dismisses. Deposit opens DepositActivity from the host activity and then
 * dismisses the dialog. There is no newInstance factory, so the dialog is built with the default
 * constructor.
 */
package com.evsatro.views;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.activity.DepositActivity;
import com.evsatro.base.BaseDialogFragment;

public class DepositDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageButton btnClose;
    private ImageView ivDeposit;
    private TextView tvDeposit;
    private Button btnDeposit;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before content is added, which is why this comes
        // before the inflate.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        // ColorDrawable(0) is fully transparent ARGB, so only the inflated layout shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));//背景
        view = inflater.inflate(R.layout.dialog_deposit, container);
        btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        ivDeposit = view.findViewById(R.id.iv_deposit);
        tvDeposit = view.findViewById(R.id.tv_deposit);
        btnDeposit = view.findViewById(R.id.btn_deposit);
        btnDeposit.setOnClickListener(this);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void initVariables() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the two buttons registered in initViews reach here, and any
        // other id falls through with no action.
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_deposit:
                // mActivity, inherited from BaseDialogFragment, is the Context used for the
                // launch; the dialog is dismissed after the activity is started.
                startActivity(new Intent(mActivity, DepositActivity.class));
                dismiss();
                break;
        }
    }
}
