/*
 * Runs a real-name verification screen. It loads any saved record and lets the user edit the name,
 * ID number, validity dates and three ID-card photos, then posts the record. Text watchers mirror
 * every input into string fields, and each change calls checkButtonStatus, which enables submit
 * only when the required fields are non-empty. The photo slots are filled by TakePhotoCallback or
 * AlbumCallback and their upload callbacks, which write the URL fields and ImageViews directly,
 * hence their package-private access. A record with status 1 turns the form read-only.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.jaaksi.pickerview.picker.TimePicker;

public class VerifiedActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private EditText etName;
    private EditText etId;
    private TextView tvTitle;
    /**
     * Package-private so the upload callbacks can show the uploaded image in the matching slot.
     */
    ImageView ivCardFront;
    ImageView ivCardBack;
    ImageView ivCardAndPerson;
    private Button btnSubmit;

    private TextView tvStartTime;
    private TextView tvExpireTime;

    /**
     * The watchers in initVariables keep these in step with the inputs; submit reads these fields,
     * not the views.
     */
    private String real_name;
    private String id_card;
    private String start_time;
    private String expire_time;
    /**
     * URLs that come from the saved record or from an upload reply; the upload callbacks assign
     * them directly.
     */
    String id_card_fornt;
    String id_card_back;
    String id_card_hand;

    private TimePicker startTimePicker;
    private TimePicker expireTimePicker;
    /**
     * Picked dates become zero-padded year.month.day text, which the TextView watchers copy into
     * start_time or expire_time and submit sends as is.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");

    @Override
    protected void initView() {
        setContentView(R.layout.activity_verified);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        tvTitle = findViewById(R.id.tv_title);
        etName = findViewById(R.id.et_name);
        etId = findViewById(R.id.et_id);

        ivCardFront = findViewById(R.id.iv_card_front);
        ivCardFront.setOnClickListener(this);
        ivCardBack = findViewById(R.id.iv_card_back);
        ivCardBack.setOnClickListener(this);
        ivCardAndPerson = findViewById(R.id.iv_card_and_person);
        ivCardAndPerson.setOnClickListener(this);
        btnSubmit = findViewById(R.id.btn_submit);

        tvStartTime = findViewById(R.id.tv_start_time);
        tvStartTime.setOnClickListener(this);
        tvExpireTime = findViewById(R.id.tv_expire_time);
        tvExpireTime.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                real_name = s.toString();
                checkButtonStatus();
            }
        });
        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                id_card = s.toString();
                checkButtonStatus();
            }
        });
        // The TextViews need watchers because the pickers, the expiry dialog and loadInfo set
        // their text in code, and that is the only way start_time and expire_time change.
        tvStartTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                start_time = s.toString();
                checkButtonStatus();
            }
        });
        tvExpireTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                expire_time = s.toString();
                checkButtonStatus();
            }
        });

        // 7 = year | month | day; range spans 7320 days
        startTimePicker = new TimePicker.Builder(this, 7, (picker, date) -> {
            // Setting the text fires the tvStartTime watcher, which stores the string and
            // re-checks the button.
            tvStartTime.setText(df.format(date));
        }).setRangDate(System.currentTimeMillis() - 632448000000L, System.currentTimeMillis()).setSelectedDate(System.currentTimeMillis()).create();
        // Mirrors the start picker: this range begins now and runs the same span forward, while
        // the start range ends now. Both pickers open on the current time.
        expireTimePicker = new TimePicker.Builder(this, 7, (picker, date) -> {
            tvExpireTime.setText(df.format(date));
        }).setRangDate(System.currentTimeMillis(), System.currentTimeMillis() + 632448000000L).setSelectedDate(System.currentTimeMillis()).create();
    }

    @Override
    protected void fetchData() {
        getAuthInfo();
    }

    /**
     * Fetches the saved record, tagged with this class so onDestroy can cancel it. A transport
     * error, a null reply or a code other than 200 each end with a toast and leave the form as it
     * was.
     */
    private void getAuthInfo() {
        showProgressDialog();
        OkHttpUtils.get()
                .url(UrlConstants.GET_AUTH_INFO)
                .headers(CommonUtils.getHeader())
                .tag(VerifiedActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        if (response == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }

                        if (response.getIntValue("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }

                        JSONObject data = response.getJSONObject("data");
                        loadInfo(data);
                    }
                });
    }

    /**
     * Fills the form from the saved record. Each setText fires the watchers from initVariables,
     * and that is how real_name, id_card, start_time and expire_time get their values, so those
     * watchers must already be registered.
     */
    private void loadInfo(JSONObject data) {
        etName.setText(data.getString("real_name"));
        etId.setText(data.getString("id_card"));

        if (!TextUtils.isEmpty(data.getString("start_time"))) {
            tvStartTime.setText(data.getString("start_time"));
        }
        if (!TextUtils.isEmpty(data.getString("expire_time"))) {
            // An expiry of "0" is shown as 长期. The watcher copies that label into expire_time, and
            // submit turns it back into "0".
            tvExpireTime.setText(data.getString("expire_time").equals("0") ? "长期" : data.getString("expire_time"));
        }

        // The URL fields are set directly because ImageViews have no watcher; Glide only displays
        // the images.
        id_card_fornt = data.getString("id_card_fornt");
        id_card_back = data.getString("id_card_back");
        id_card_hand = data.getString("id_card_hand");
        Glide.with(this).load(id_card_fornt).into(ivCardFront);
        Glide.with(this).load(id_card_back).into(ivCardBack);
        Glide.with(this).load(id_card_hand).into(ivCardAndPerson);

        // Status 1 makes the form read-only: submit is hidden, the photo and date views get no-op
        // listeners in place of this activity, and the text fields can no longer take focus.
        if (data.getIntValue("status") == 1) {
            btnSubmit.setVisibility(View.GONE);

            ivCardFront.setOnClickListener((view) -> {
            });
            ivCardBack.setOnClickListener((view) -> {
            });
            ivCardAndPerson.setOnClickListener((view) -> {
            });
            etName.setFocusable(false);
            etId.setFocusable(false);
            tvStartTime.setOnClickListener((view) -> {
            });
            tvExpireTime.setOnClickListener((view) -> {
            });

            tvTitle.setText("提交成功");
        } else {
            // Any other status keeps the form editable and re-checks the button now, because the
            // watchers ran before the photo URLs were assigned.
            btnSubmit.setVisibility(View.VISIBLE);

            checkButtonStatus();

            tvTitle.setText("实名认证");
        }
    }

    /**
     * Called from every watcher, from both upload callbacks and from loadInfo. expire_time is not
     * required, because submit sends "0" when it is empty. While any required value is empty, the
     * button is grey and not clickable; otherwise it turns blue and gets a listener that calls
     * submit.
     */
    final void checkButtonStatus() {
        if (TextUtils.isEmpty(real_name)
                || TextUtils.isEmpty(id_card)
                || TextUtils.isEmpty(start_time)
                || TextUtils.isEmpty(id_card_fornt)
                || TextUtils.isEmpty(id_card_back)
                || TextUtils.isEmpty(id_card_hand)) {
            btnSubmit.setBackgroundResource(R.drawable.bg_corner_25dp_grey);
            btnSubmit.setClickable(false);
        } else {
            btnSubmit.setBackgroundResource(R.drawable.bg_corner_25dp_blue);
            btnSubmit.setOnClickListener((view) -> {
                submit();
            });
        }
    }

    /**
     * Posts the mirrored field values, tagged for cancellation in onDestroy. On success it posts a
     * getUserInfo MessageEvent on the default EventBus and closes the screen. Failures only show a
     * toast and keep the form open.
     */
    private void submit() {
        HashMap<String, String> params = new HashMap<>();
        params.put("real_name", real_name);
        params.put("id_card", id_card);
        params.put("start_time", start_time);
        // Both an empty expiry and the 长期 label are sent as "0". For example, choosing 长期有效 sets
        // the text to 长期, and the request carries expire_time "0".
        params.put("expire_time", (TextUtils.isEmpty(expire_time) || expire_time.equals("长期")) ? "0" : expire_time);
        params.put("id_card_fornt", id_card_fornt);
        params.put("id_card_back", id_card_back);
        params.put("id_card_hand", id_card_hand);
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.REAL_NAME_AUTH)
                .headers(CommonUtils.getHeader())
                .tag(VerifiedActivity.class)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        if (response == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }

                        if (response.getIntValue("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }

                        CommonUtils.toast("提交成功");
                        EventBus.getDefault().post(new MessageEvent("getUserInfo"));
                        finish();
                    }
                });
    }

    /**
     * Offers camera, album or cancel for slot index from. The camera path first requests the
     * CAMERA runtime permission and opens the camera only once it is granted.
     */
    private void uploadPic(int from) {
        String[] items = new String[]{"拍照", "从相册选择", "取消"};

        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0: // 拍照
                            AndPermission.with(this)
                                    .runtime()
                                    .permission("android.permission.CAMERA")
                                    .onGranted(permissions -> {
                                        takePhoto(from);
                                    })
                                    .start();
                            break;
                        case 1: // 从相册选择
                            selectFromAlbum(from);
                            break;
                        case 2: // 取消
                            dialog.dismiss();
                            break;
                    }
                }).show();
    }

    /**
     * Opens the camera with cropping off and rotation on. The result goes to TakePhotoCallback
     * together with the slot index.
     */
    private void takePhoto(int from) {
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCrop(false)
                .setForceCrop(false)
                .setEnableRotate(true)
                .build();
        GalleryFinal.openCamera(2, functionConfig, new TakePhotoCallback(this, from));
    }

    /**
     * Opens the gallery limited to one selection, so AlbumCallback only needs the first result.
     */
    private void selectFromAlbum(int from) {
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCrop(false)
                .setForceCrop(false)
                .setEnableRotate(true)
                .setMutiSelectMaxSize(1)
                .build();
        GalleryFinal.openGalleryMuti(1, functionConfig, new AlbumCallback(this, from));
    }

    @Override
    public void onClick(View view) {
        // Each photo view maps to a fixed slot index (0 front, 1 back, 2 with person), which the
        // upload callbacks switch on.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_start_time:
                startTimePicker.show();
                break;
            case R.id.tv_expire_time:
                // The expiry is either the 长期 label or a picked date; the label is what submit
                // maps to "0".
                String[] items = new String[]{"长期有效", "选择日期"};
                new AlertDialog.Builder(this)
                        .setItems(items, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    tvExpireTime.setText("长期");
                                    break;
                                case 1:
                                    expireTimePicker.show();
                                    break;
                            }
                            // Dismissed after either choice; the expiry picker shows on its own
                            // after this dialog closes.
                            dialog.dismiss();
                        }).show();
                break;
            case R.id.iv_card_front:
                uploadPic(0);
                break;
            case R.id.iv_card_back:
                uploadPic(1);
                break;
            case R.id.iv_card_and_person:
                uploadPic(2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tagged with this class, getAuthInfo and submit, before teardown.
        // The image upload posts carry no tag.
        OkHttpUtils.getInstance().cancelTag(VerifiedActivity.class);
        super.onDestroy();
    }
}
