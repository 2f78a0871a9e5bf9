/*
 * Shows short centered toasts through one Toast and one inflated toast_layout view, both built on
 * first use and then reused, so each later call only swaps the text. init must run before the
 * first toast, since that call inflates the view and creates the Toast from the stored context.
 */
package com.evsatro.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;

public enum ToastUtils {

    INSTANCE;
    private Toast toast;
    private TextView textView;
    private View view;
    private Context mContext;

    public void init(Context context) {
        this.mContext = context;
    }

    public void toast(String content) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.toast_layout, null);
            textView = view.findViewById(R.id.text_view);
        }
        if (toast == null) {
            toast = new Toast(mContext);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
        }
        textView.setText(content);
        toast.show();
    }

}
