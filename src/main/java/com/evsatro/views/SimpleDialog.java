/*
 * Alert-style dialog fragment with an optional title, a message and up to two buttons, configured
 * only through Builder. Builder values are copied into fields by the private constructor; show
 * attaches the new fragment under the tag "SimpleDialog" to an activity's manager or a fragment's
 * child manager. initViews inflates the layout and sizes the window, then initVariables fills the
 * views from those fields. A button appears only when its listener is set, and cancellation goes
 * either to the cancel listener or to the default handling.
 */
package com.evsatro.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.util.CommonUtils;

public class SimpleDialog extends BaseDialogFragment {

    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvNegative;
    private TextView tvPositive;

    private String title;
    private CharSequence message;
    private String positiveText;
    private OnClickListener positiveListener;
    private String negativeText;
    private OnClickListener negativeListener;
    private boolean cancelable;
    private OnCancelListener cancelListener;

    /**
     * Only the Builder creates instances that show something. All settings are copied into fields
     * here rather than into fragment arguments.
     */
    private SimpleDialog(Builder builder) {
        title = builder.title;
        message = builder.message;
        positiveText = builder.positiveText;
        positiveListener = builder.positiveListener;
        negativeText = builder.negativeText;
        negativeListener = builder.negativeListener;
        cancelable = builder.cancelable;
        cancelListener = builder.cancelListener;
    }

    /**
     * The fragment manager rebuilds a shown dialog with this when the activity is recreated. The
     * settings and listeners are lost then, so the rebuilt dialog closes at once.
     */
    public SimpleDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.simple_dialog, container, false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // Side padding on the decor view with a full-width window insets the card from both screen
        // edges; on a 360dp-wide screen the content is 360 − 2×40 = 280dp wide.
        window.getDecorView().setPadding(CommonUtils.dp2px(40), 0, CommonUtils.dp2px(40), 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        tvTitle = view.findViewById(R.id.tv_title);
        tvMessage = view.findViewById(R.id.tv_message);
        tvNegative = view.findViewById(R.id.tv_negative);
        tvPositive = view.findViewById(R.id.tv_positive);
    }

    @Override
    protected void initVariables() {
        // A null or empty title hides the title row entirely rather than leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        tvMessage.setText(message);

        // A button is shown only when its listener is non-null; text passed with a null listener
        // is ignored and the view keeps its layout visibility.
        if (negativeListener != null) {
            tvNegative.setVisibility(View.VISIBLE);
            tvNegative.setText(negativeText);
            // Inside the lambda, this is the dialog fragment, so the listener can dismiss it; the
            // click itself does not close the dialog.
            tvNegative.setOnClickListener(v -> negativeListener.onClick(this));
        }

        if (positiveListener != null) {
            tvPositive.setVisibility(View.VISIBLE);
            tvPositive.setText(positiveText);
            tvPositive.setOnClickListener(v -> positiveListener.onClick(this));
        }

        // Applied after the views are filled; with false, back presses and outside touches no
        // longer cancel the dialog.
        setCancelable(cancelable);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel listener replaces the default handling entirely instead of running in addition
        // to it.
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        } else {
            super.onCancel(dialog);
        }
    }

    @Override
    protected void fetchData() {

    }

    public interface OnClickListener {
        void onClick(DialogFragment dialog);
    }

    public interface OnCancelListener {
        void onCancel(DialogFragment dialog);
    }

    public static final class Builder {
        private String title;
        private CharSequence message;
        private String positiveText;
        private OnClickListener positiveListener;
        private String negativeText;
        private OnClickListener negativeListener;
        /**
         * Dialogs can be cancelled unless setCancelable(false) is called on the builder.
         */
        private boolean cancelable = true;
        private OnCancelListener cancelListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveText, OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Each call builds and shows a fresh instance, so calling it twice shows two dialogs that
         * share the same tag.
         */
        public SimpleDialog show(FragmentActivity context) {
            SimpleDialog dialog = new SimpleDialog(this);
            dialog.show(context.getSupportFragmentManager(), "SimpleDialog");
            return dialog;
        }

        public SimpleDialog show(Fragment fragment) {
            SimpleDialog dialog = new SimpleDialog(this);
            dialog.show(fragment.getChildFragmentManager(), "SimpleDialog");
            return dialog;
        }

        /**
         * Returns an unshown instance; the caller must show it through a fragment manager.
         */
        public SimpleDialog build() {
            return new SimpleDialog(this);
        }
    }
}
