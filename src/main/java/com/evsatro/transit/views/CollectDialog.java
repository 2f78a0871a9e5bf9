/*
 * Shows the dialog that explains merchant marking. The negative button only closes it. The
 * positive button opens the merchant-marking screen and then closes the dialog. Views are built in
 * initViews, while initVariables and fetchData are left empty, so the dialog loads no data of its
 * own.
 */
package com.evsatro.transit.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evsatro.base.BaseDialogFragment;
import com.evsatro.transit.activities.CollectMerchantTransActivity;
import com.example.runfastpeisong.R;

/**
 * 收单商家页的“标记”：说明标记的作用，确认后打开标记商家页
 */
public class CollectDialog extends BaseDialogFragment {

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_collect, container, false);
        view.findViewById(R.id.tv_negative).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_positive).setOnClickListener(v -> {
            startActivity(new Intent(mActivity, CollectMerchantTransActivity.class));
            dismiss();
        });
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void fetchData() {

    }
}
