/*
 * A DialogFragment that fills two TextViews from its arguments Bundle and closes when the confirm
 * button is tapped. Callers go through newInstance, so the texts sit in the arguments, which the
 * framework restores when it recreates the fragment.
 */
package com.evsatro.views;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.runfastpeisong.R;

/**
 * 等级奖励的计算方式：商家订单和跑腿订单各一段说明（参数 merchantCalcDesc、runCalcDesc）
 */
public class LevelCalcDialog extends DialogFragment {

    public static LevelCalcDialog newInstance(Bundle args) {
        LevelCalcDialog dialog = new LevelCalcDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_level_calc, container, false);
        TextView tvMerchantCalcDesc = view.findViewById(R.id.tv_merchant_calc_desc);
        TextView tvRunCalcDesc = view.findViewById(R.id.tv_run_calc_desc);
        // getArguments() must not be null here, so the dialog has to be created with a Bundle. A
        // missing key gives null from getString, which a TextView shows as empty text.
        tvMerchantCalcDesc.setText(getArguments().getString("merchantCalcDesc"));
        tvRunCalcDesc.setText(getArguments().getString("runCalcDesc"));
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
        return view;
    }
}
