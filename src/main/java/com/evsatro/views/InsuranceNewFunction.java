/*
 * A guide-view Component that inflates the insurance promotion layer and places it below the
 * highlighted target, centred horizontally with a Y offset of 10. A tap anywhere on the inflated
 * view is passed to the listener set through setOnClick.
 */
package com.evsatro.views;

import android.view.LayoutInflater;
import android.view.View;

import com.binioter.guideview.Component;
import com.example.runfastpeisong.R;

/**
 * “骑手保险”新功能引导：显示在高亮的保险入口下方，点击后交给 setOnClick 设置的回调
 */
public class InsuranceNewFunction implements Component {

    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick();
    }

    public void setOnClick(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layer_insurance_new_function, null);
        // The listener is read when the tap happens, so setOnClick may be called before or after
        // getView. A null listener makes the tap do nothing.
        view.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick();
            }
        });
        return view;
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
