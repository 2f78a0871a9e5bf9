/*
 * Lets the user pick from the global tag list, starting from the tags passed in as already chosen.
 * The adapter's selection callbacks keep a set of selected tag ids, and the positive button hands
 * that set to the IChangeTag listener as a list; the negative button only dismisses. Positions in
 * the flow layout are indexes into the GlobalVariables tag list, and every lookup depends on that.
 */
package com.evsatro.center.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ChangeTagDialog extends BaseDialogFragment {
    /**
     * Tags passed in as already applied; used only to preselect positions.
     */
    private ArrayList<Tag> selectedTags = new ArrayList<>();
    private TagFlowLayout flowLayout;
    private TextView tvNegative;
    private TextView tvPositive;
    private TagAdapter tagAdapter;
    /**
     * Ids of tags the adapter reports as selected. As a HashSet it adds a repeated id once, and
     * the order of the list handed to the listener is not fixed.
     */
    private Set<String> changedTagIds = new HashSet<>();
    private IChangeTag listener;

    public static ChangeTagDialog newInstance(Bundle args) {
        ChangeTagDialog fragment = new ChangeTagDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_change_tag, container, false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(CommonUtils.dp2px(30), 0, CommonUtils.dp2px(30), 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        flowLayout = view.findViewById(R.id.flow_layout);
        tvNegative = view.findViewById(R.id.tv_negative);
        tvNegative.setOnClickListener(v -> {
            dismiss();
        });

        tvPositive = view.findViewById(R.id.tv_positive);
        tvPositive.setOnClickListener(v -> {
            changeTags();
        });
    }

    @Override
    protected void initVariables() {
        // Expects a Parcelable list under "selectTags"; addAll throws NullPointerException if the
        // key is absent.
        selectedTags.addAll(getArguments().getParcelableArrayList("selectTags"));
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
                // Maps the adapter position back to the global list to get the id, so that list
                // must not change while the dialog is open.
                changedTagIds.add(GlobalVariables.INSTANCE.getTags().get(position).getTag_id());
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                changedTagIds.remove(GlobalVariables.INSTANCE.getTags().get(position).getTag_id());
            }
        };
        // Setting the limit to the number of tags lets every tag be selected at once.
        flowLayout.setMaxSelectCount(GlobalVariables.INSTANCE.getTags().size());
        flowLayout.setAdapter(tagAdapter);
        setSelectTags();
    }

    private void setSelectTags() {
        // Matches each global tag to the passed tags by id, using a null-safe compare. With global
        // ids a, b, c and passed tags c and a, the positions become {0, 2}. The LinkedHashSet
        // drops repeats when the same id is passed twice.
        Set<Integer> selectedPositions = new LinkedHashSet<>();
        for (int i = 0; i < GlobalVariables.INSTANCE.getTags().size(); i++) {
            for (Tag tag : selectedTags) {
                if (Objects.equals(GlobalVariables.INSTANCE.getTags().get(i).getTag_id(), tag.getTag_id())) {
                    selectedPositions.add(i);
                }
            }
        }
        tagAdapter.setSelectedList(selectedPositions);
    }

    /**
     * 修改标签
     */
    private void changeTags() {
        // Sends the current selection as a list of ids. The dialog stays open, so closing it after
        // a change is left to the listener.
        listener.onChangeTag(new ArrayList<>(changedTagIds));
    }

    public interface IChangeTag {
        void onChangeTag(List<String> tagIds);
    }

    public void setIChangeTag(IChangeTag listener) {
        this.listener = listener;
    }

    @Override
    protected void fetchData() {

    }
}
