/*
 * Shows a consent dialog that cannot be cancelled. Three tappable phrases in its body text each
 * pass a tap to the OnClick callback set by the host. initViews sizes the window, blocks outside
 * touches and the back key, and wires both buttons to dismiss. initVariables then builds the
 * styled text into tvContent, so it depends on initViews having run first. Neither button reports
 * a choice back, so the host hears only about link taps, through OnClick.
 */
package com.evsatro.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.util.CommonUtils;

public class AgreementDialog extends BaseDialogFragment {
    private TextView tvContent;
    private TextView tvNegative;
    private TextView tvPositive;
    /**
     * Receives link taps. It must be set with setOnClick before any link is tapped, because the
     * spans call it without a null check.
     */
    private OnClick onClick;

    public static AgreementDialog newInstance(Bundle args) {
        AgreementDialog fragment = new AgreementDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated layout comes back unattached for the fragment to
        // place.
        view = inflater.inflate(R.layout.dialog_agreement, container, false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // With the MATCH_PARENT width below, this horizontal decor padding leaves the content 60dp
        // narrower than the screen, 30dp per side, converted to pixels by dp2px.
        window.getDecorView().setPadding(CommonUtils.dp2px(30), 0, CommonUtils.dp2px(30), 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        getDialog().setCanceledOnTouchOutside(false);
        // Swallow the back key so the dialog can only be closed by its buttons
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Returning true consumes BACK; any other key returns false and keeps its default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            } else
                return false;
        });
        tvContent = view.findViewById(R.id.tv_content);
        tvNegative = view.findViewById(R.id.tv_negative);
        // Both buttons only dismiss, so no accept or decline result reaches the host.
        tvNegative.setOnClickListener(view -> dismiss());
        tvPositive = view.findViewById(R.id.tv_positive);
        tvPositive.setOnClickListener(view -> dismiss());
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void initVariables() {
        // Each link is located by searching this text, so each of the three link phrases must stay
        // in it word for word. For a missing phrase lastIndexOf returns -1, and setSpan would then
        // throw.
        String protocol = "请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款、包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。你可阅读用户协议、隐私政策、免责协议了解详细信息。如你同意，请点击“同意”开始接受我们的服务。";
        SpannableString spannableString = new SpannableString(protocol);
        // Each span covers the last occurrence of its four-character phrase, so earlier quoted
        // mentions of the same phrase stay plain. The end is start + 4 to match the phrase length,
        // and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClick.onClickUserAgreement();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Links are drawn in a fixed blue with no underline or shadow, replacing
                // ClickableSpan's default link styling.
                ds.setColor(Color.parseColor("#0A8FFF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, protocol.lastIndexOf("用户协议"), protocol.lastIndexOf("用户协议") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClick.onClickPrivacyPolicy();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#0A8FFF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, protocol.lastIndexOf("隐私政策"), protocol.lastIndexOf("隐私政策") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClick.onClickDisclaimerAgreement();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#0A8FFF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, protocol.lastIndexOf("免责协议"), protocol.lastIndexOf("免责协议") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes touches on the TextView to the ClickableSpans; without it,
        // onClick never fires.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the selection background that would otherwise flash over a
        // tapped link.
        tvContent.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvContent.setText(spannableString);
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Host callbacks, one for each link phrase in the consent text.
     */
    public interface OnClick {
        void onClickUserAgreement();

        void onClickPrivacyPolicy();

        void onClickDisclaimerAgreement();
    }
}
