/*
 * Lets the user choose between two group grab-order list layouts, each previewed with an image.
 * The choice is stored under the group_list_style preference only when Save is pressed.
 * initVariables loads the stored value and checks the matching radio button. Back finishes without
 * saving, so an unsaved change is discarded.
 */
package com.evsatro.activity;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.util.SharedPreferenceUtil;

public class SetGroupListStyleActivity extends BaseActivity {

    private int listStyle = 0;//0为按单显示，1为按群显示
    private ImageButton btnBack;
    private TextView tvTitle;
    private Button btnSave;
    private RadioButton rbAccordingToOrder;
    private RadioButton rbAccordingToGroup;
    private RadioGroup rgSetting;
    private ImageView imageView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_set_group_list_style);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> finish());

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("群抢单列表");

        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(view -> save());

        rbAccordingToOrder = findViewById(R.id.rb_according_to_order);

        rbAccordingToGroup = findViewById(R.id.rb_according_to_group);

        rgSetting = findViewById(R.id.rg_setting);

        imageView = findViewById(R.id.image_view);

    }

    @Override
    protected void initVariables() {
        // The default of 0 applies when nothing has been stored yet.
        listStyle = SharedPreferenceUtil.getInt("group_list_style", 0);
        // The listener is registered before check is called below, so the programmatic check fires
        // it and sets the preview image. Reversing the order would leave the image as the layout
        // default when the screen opens.
        rgSetting.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_according_to_order:
                    listStyle = 0;
                    imageView.setImageResource(R.drawable.group_list_style0);
                    break;
                case R.id.rb_according_to_group:
                    listStyle = 1;
                    imageView.setImageResource(R.drawable.group_list_style1);
                    break;
            }
        });

        // A stored value other than 0 or 1 leaves no button checked and the preview unchanged.
        if (listStyle == 0) {
            rgSetting.check(R.id.rb_according_to_order);
        } else if (listStyle == 1) {
            rgSetting.check(R.id.rb_according_to_group);
        }
    }

    @Override
    protected void fetchData() {

    }

    private void save() {
        SharedPreferenceUtil.putInt("group_list_style", listStyle);
        finish();
    }

}
