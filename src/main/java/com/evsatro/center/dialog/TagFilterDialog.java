/*
 * Filters by the global tag list, with an "all" toggle and a flow of selectable tags. The dialog
 * is in one of two states: isAll, meaning no tag filter, or a list of chosen Tag objects built
 * from the adapter's selection callbacks. Tapping any tag leaves the all state, the all toggle
 * clears the tag selection either way, and confirm calls onFilterAll or onFilter according to
 * isAll.
 */
package com.evsatro.center.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.center.model.Tag;
import com.evsatro.global.GlobalVariables;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.FlowLayout.FlowLayout;
import com.evsatro.views.FlowLayout.TagAdapter;
import com.evsatro.views.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class TagFilterDialog extends BaseDialogFragment implements View.OnClickListener {
    private CheckedTextView ctvAll;
    private TagFlowLayout flowLayout;
    private Button btnCancel;
    private Button btnConfirm;
    private TagAdapter tagAdapter;
    private ITagFilter listener;
    /**
     * Tags chosen one by one, kept in the order they were selected; emptied each time either
     * toggle method runs.
     */
    private List<Tag> tags = new ArrayList<>();
    /**
     * When true, confirm calls onFilterAll and ignores tags.
     */
    private boolean isAll = false;

    public static TagFilterDialog newInstance(Bundle args) {
        TagFilterDialog fragment = new TagFilterDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_tag_filter, container, false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(CommonUtils.dp2px(30), 0, CommonUtils.dp2px(30), 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        ctvAll = view.findViewById(R.id.ctv_all);
        ctvAll.setOnClickListener(this);

        flowLayout = view.findViewById(R.id.flow_layout);

        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {
        tagAdapter = new TagAdapter<Tag>(GlobalVariables.INSTANCE.getTags()) {
            @Override
            public View getView(FlowLayout parent, int position, Tag tag) {
                TextView tv = (TextView) LayoutInflater.from(mActivity)
                        .inflate(R.layout.tv_tag, flowLayout, false);
                tv.setText(tag.getTag_name());
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                // Positions index into the GlobalVariables tag list, the same list the adapter was
                // built from.
                tags.add(GlobalVariables.INSTANCE.getTags().get(position));
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                // List.remove drops the first element equal to that Tag.
                tags.remove(GlobalVariables.INSTANCE.getTags().get(position));
            }
        };
        // Any tag tap unchecks the all box and clears isAll. So after a tap, confirm reports the
        // tag list, even when the tap deselected the last tag and the list is empty.
        flowLayout.setOnTagClickListener((view, position, parent) -> {
            ctvAll.setChecked(false);
            isAll = false;
            return true;
        });
        flowLayout.setMaxSelectCount(GlobalVariables.INSTANCE.getTags().size());
        flowLayout.setAdapter(tagAdapter);
    }

    @Override
    protected void fetchData() {
        // Opens in the all state with no tags selected; the check box itself is not changed here.
        selectAll();
    }

    /**
     * selectAll and unSelectAll both clear the adapter selection and the tag list and differ only
     * in isAll, because "all" is held by the flag rather than by selecting every tag.
     */
    private void selectAll() {
        isAll = true;
        tagAdapter.setSelectedList();
        tags.clear();
    }

    private void unSelectAll() {
        isAll = false;
        tagAdapter.setSelectedList();
        tags.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                if (isAll) {
                    listener.onFilterAll();
                } else {
                    // Confirm calls the listener but does not dismiss.
                    listener.onFilter(tags);
                }
                break;
            case R.id.ctv_all:
                // Branches on the state before the toggle: a checked box runs unSelectAll, an
                // unchecked one runs selectAll, and the next line flips the check to match. For
                // example, an unchecked box with two tags chosen becomes checked, with isAll true
                // and tags empty.
                if (ctvAll.isChecked()) {
                    unSelectAll();
                } else {
                    selectAll();
                }
                ctvAll.setChecked(!ctvAll.isChecked());
                break;
        }
    }

    public interface ITagFilter {
        void onFilter(List<Tag> tags);

        void onFilterAll();
    }

    public void setITagFilter(ITagFilter listener) {
        this.listener = listener;
    }
}
