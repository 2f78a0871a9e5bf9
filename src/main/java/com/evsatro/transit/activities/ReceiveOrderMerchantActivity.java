/*
 * MerchantActivity reused for a merchant chosen from a transit list: onCreate copies the
 * "transMerchant" extra's id and name into a new CampusMerchant and stores it as the
 * "campusMerchant" extra.
 */
package com.evsatro.transit.activities;

import android.os.Bundle;

import com.evsatro.campus.activities.MerchantActivity;
import com.evsatro.campus.model.CampusMerchant;
import com.evsatro.transit.model.TransMerchant;

/**
 * 收单商家页选中的商家的订单收单：就是商家订单页，商家由 transMerchant 换成 campusMerchant 传入
 */
public class ReceiveOrderMerchantActivity extends MerchantActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TransMerchant transMerchant = (TransMerchant) getIntent().getSerializableExtra("transMerchant");
        CampusMerchant campusMerchant = new CampusMerchant();
        campusMerchant.setMerchant_id(transMerchant.getMerchant_id());
        campusMerchant.setMerchant_name(transMerchant.getMerchant_name());
        // The extra must be in place before super.onCreate runs, which is why the conversion
        // happens first; a missing "transMerchant" extra throws a NullPointerException at the
        // first getter.
        getIntent().putExtra("campusMerchant", campusMerchant);
        super.onCreate(savedInstanceState);
    }
}
