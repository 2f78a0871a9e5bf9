/*
 * Builds the courier's file form at run time from the server's field list. Picture fields become
 * UploadPicView instances. Text fields become editable rows when the file is unverified, or
 * read-only DoubleItemL rows otherwise. save gathers text values by index from two parallel lists,
 * appends each picture view's own data, and posts them all as one JSON string; success closes the
 * screen.
 */
package com.evsatro.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.DoubleItemL;
import com.evsatro.views.UploadPicView;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 档案信息：团队要求填写的档案项（GET_COURIER_FILE 的 data.fields，{id, field_id, field_name,
 * field_type（"1" 文字，"2" 图片）, field_value}）。attestation "1" 未认证可编辑，"2" 已认证只读。
 */
public class FileInfoActivity extends BaseActivity {

    private final int GET_COURIER_FILE = 1;
    private final int UPDATE_COURIER_FILE = 2;

    private TextView tvAttestation;
    private LinearLayout llFields;
    private View btnSave;
    /**
     * Defaults to 1 (editable) until the file arrives; showFields then overwrites it and passes it
     * on to each picture view.
     */
    private String attestation = "1";
    private List<UploadPicView> picViews = new ArrayList<>();
    /**
     * textFields and textViews are filled together, so index i in one pairs with index i in the
     * other when save builds the request.
     */
    private List<JSONObject> textFields = new ArrayList<>();
    private List<EditText> textViews = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_file_info);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("档案信息");
        tvAttestation = findViewById(R.id.tv_attestation);
        llFields = findViewById(R.id.ll_fields);
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(v -> save());
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        doHttp(GET_COURIER_FILE, HttpMethod.GET, UrlConstants.GET_COURIER_FILE, null, FileInfoActivity.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        if (!succeeded(response)) {
            return;
        }
        if (what == GET_COURIER_FILE) {
            showFields(response.getJSONObject("data"));
        } else {
            CommonUtils.toast("保存成功");
            finish();
        }
    }

    private void showFields(JSONObject data) {
        attestation = data.getString("attestation");
        // Any attestation other than 1, including a missing one, is treated as verified: the save
        // button is hidden and text fields are shown read-only.
        boolean editable = "1".equals(attestation);
        tvAttestation.setText(editable ? "未认证" : "已认证");
        btnSave.setVisibility(editable ? View.VISIBLE : View.GONE);
        JSONArray fields = data.getJSONArray("fields");
        // With no fields array the status and button are still set, but no rows are added.
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            // Picture fields get a view whatever the attestation, and the attestation value is
            // passed along to UploadPicView.
            if ("2".equals(field.getString("field_type"))) {
                UploadPicView picView = new UploadPicView(this);
                picView.setData(attestation, field.getString("id"), field.getString("field_id"),
                        field.getString("field_name"), field.getString("field_value"));
                picViews.add(picView);
                llFields.addView(picView);
            } else if (editable) {
                View row = LayoutInflater.from(this).inflate(R.layout.item_file_field, llFields, false);
                ((TextView) row.findViewById(R.id.tv_name)).setText(field.getString("field_name"));
                EditText etValue = row.findViewById(R.id.et_value);
                etValue.setText(field.getString("field_value"));
                textFields.add(field);
                textViews.add(etValue);
                llFields.addView(row);
            } else {
                DoubleItemL item = new DoubleItemL(this);
                item.setDatas(field.getString("field_name"), field.getString("field_value"));
                llFields.addView(item);
            }
        }
    }

    private void save() {
        JSONArray values = new JSONArray();
        for (int i = 0; i < textFields.size(); i++) {
            // Each text entry carries the row id, the field_id and the trimmed current text. For
            // example, a field {id 5, field_id 2} edited to " A " becomes {id 5, field_id 2,
            // field_value A}.
            JSONObject value = new JSONObject();
            value.put("id", textFields.get(i).getString("id"));
            value.put("field_id", textFields.get(i).getString("field_id"));
            value.put("field_value", textViews.get(i).getText().toString().trim());
            values.add(value);
        }
        for (UploadPicView picView : picViews) {
            // Picture entries are whatever UploadPicView.getData returns, added after all text
            // entries.
            values.add(picView.getData());
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        // The whole array goes into a single form parameter named fields, as a JSON string.
        params.put("fields", values.toJSONString());
        doHttp(UPDATE_COURIER_FILE, HttpMethod.POST, UrlConstants.UPDATE_COURIER_FILE, params, FileInfoActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(FileInfoActivity.class);
    }
}
