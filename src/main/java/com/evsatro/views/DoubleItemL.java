/*
 * A horizontal row of two text labels, inflated from a layout and filled in one call through
 * setDatas.
 */
package com.evsatro.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.runfastpeisong.R;

public class DoubleItemL extends LinearLayout {
    private TextView tv0;
    private TextView tv1;

    public DoubleItemL(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's views under this LinearLayout, so
        // both TextViews are found through the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.ll_horizontal_2, this);
        tv0 = view.findViewById(R.id.tv_0);
        tv1 = view.findViewById(R.id.tv_1);
    }

    /**
     * s0 goes to tv0 and s1 to tv1, in argument order.
     */
    public void setDatas(String s0, String s1) {
        tv0.setText(s0);
        tv1.setText(s1);
    }
}
