/*
 * An Android screen for appealing a punishment record: it shows the record passed in the intent,
 * takes a written reason and up to six pictures, then posts the appeal. Each picture from the
 * camera or album is compressed with Tiny, base64-encoded and uploaded on its own. Every URL the
 * server returns is appended to picUrls, which the grid adapter draws from and submit joins into
 * one parameter. initVariables uses views found in initView, and fetchData reads the record loaded
 * in initVariables, so those three must run in that order. A successful submit posts an EventBus
 * event and closes the screen.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.Base64BitmapUtil;
import com.evsatro.image.ImageLoader;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.RewardPunishLog;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.MyGridView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zxy.tiny.Tiny;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class AppealPunishActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private TextView tvTitle;
    private EditText etReason;
    private TextView tvDesc;
    private TextView tvComment;
    private TextView tvMyAppeal;
    TextView tvWordCount;
    private MyGridView gvPic;
    /**
     * Has no click listener until the reason field first becomes non-empty, so before the first
     * edit a tap does nothing whatever the layout shows.
     */
    Button btnSubmit;

    /**
     * Read from the "log" intent extra; fetchData and submit dereference it without a null check,
     * so the extra must be present.
     */
    private RewardPunishLog rewardPunishLog;
    /**
     * Server URLs of uploaded pictures, in the order their upload responses arrived. The upload
     * callbacks, the adapter and submit all share this list, and selectPics and the adapter keep
     * it at six entries or fewer.
     */
    List<String> picUrls = new ArrayList<>();

    PicAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_appeal_punish);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_desc);
        tvComment = findViewById(R.id.tv_comment);
        tvMyAppeal = findViewById(R.id.tv_my_appeal);
        etReason = findViewById(R.id.et_reason);
        tvWordCount = findViewById(R.id.tv_word_count);
        gvPic = findViewById(R.id.gv_pic);
        btnSubmit = findViewById(R.id.btn_submit);

        tvTitle.setText("申述编辑");
    }

    @Override
    protected void initVariables() {
        // The cast assumes the caller put a RewardPunishLog under "log"; any other Serializable
        // there would throw ClassCastException.
        rewardPunishLog = (RewardPunishLog) getIntent().getSerializableExtra("log");
        // Must come after initView, because the watcher it installs touches etReason, tvWordCount
        // and btnSubmit.
        initListener();
        adapter = new PicAdapter();
        gvPic.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        tvDesc.setText("惩罚原因：" + rewardPunishLog.getDesc());
        // The complaint text is shown only when present; otherwise tvComment keeps whatever
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(rewardPunishLog.getComment())) {
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText("差评理由：" + rewardPunishLog.getComment());
        }
    }

    private void initListener() {
        etReason.addTextChangedListener(new TextWatcher() {
            // Captured in beforeTextChanged, and onTextChanged reads its length instead of its own
            // argument.
            CharSequence input;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                input = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The counter reflects the current length, for example 12 characters shows
                // "12/150". The toast fires from 150 characters upward, but nothing here truncates
                // the text or blocks submitting it.
                tvWordCount.setText(String.format("%d/150", input.length()));
                if (input.length() > 149) {
                    CommonUtils.toast("您的输入已超出150字，请修改后提交。");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the field greys the button and makes it unclickable. Any non-empty text
                // turns it blue, makes it clickable and attaches a listener that calls submit; the
                // listener is set again on every such change.
                if (TextUtils.isEmpty(editable.toString())) {
                    btnSubmit.setBackgroundResource(R.drawable.bg_corner_25dp_grey);
                    btnSubmit.setTextColor(getResources().getColor(R.color.text_grey2));
                    btnSubmit.setClickable(false);
                } else {
                    btnSubmit.setBackgroundResource(R.drawable.bg_corner_25dp_blue);
                    btnSubmit.setTextColor(getResources().getColor(R.color.white));
                    btnSubmit.setClickable(true);
                    btnSubmit.setOnClickListener(view -> {
                        submit();
                    });
                }
            }
        });
    }

    private void selectPics() {
        // at most six pictures can be attached
        int remaining = 6-picUrls.size();
        if (remaining==0){
            CommonUtils.toast("已经选满六张图片");
            return;
        }
        // Dialog item index 0 is the camera, 1 is the album, and the cancel item falls through to
        // default and only dismisses.
        String[] op = {"拍照", "从相册选择", "取消"};
        new AlertDialog.Builder(this).setItems(op, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    // takePhoto runs only if the camera permission is granted; a denial has no
                    // handler, so nothing happens.
                    AndPermission.with(this).runtime().permission(android.Manifest.permission.CAMERA).onGranted(permissions -> {
                        takePhoto();
                    }).start();
                    break;
                case 1:
                    // The album path needs the storage permission group and passes the remaining
                    // slot count captured above.
                    AndPermission.with(this).runtime().permission(Permission.Group.STORAGE).onGranted(permissions -> {
                        selectFromAlbum(remaining);
                    }).start();
                    break;
                default:
                    dialogInterface.dismiss();
                    break;
            }
        }).show();
    }

    private void takePhoto() {
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCrop(false)
                .setForceCrop(false)
                .build();
        // The camera opens with request code 2 and no cropping, and results go to mCameraCallback.
        GalleryFinal.openCamera(2, functionConfig, mCameraCallback);
    }

    /**
     * Handles camera results by compressing the photos, uploading each one and collecting the
     * returned URLs. The progress dialog stays up until every upload has answered.
     */
    private GalleryFinal.OnHanlderResultCallback mCameraCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int i, List<PhotoInfo> list) {
            showProgressDialog();
            // Collects the picked file paths so Tiny can compress them as one batch.
            String[] pics = new String[list.size()];
            for (int j = 0; j < list.size(); j++) {
                pics[j] = list.get(j).getPhotoPath();
            }
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            // Sets the compression target size handed to Tiny for every file in the batch.
            options.size = 100;
            Tiny.getInstance().source(pics).batchAsFile().withOptions(options).batchCompress((isSuccess, outfile, t) -> {
                // If compression fails, nothing is uploaded; the user gets a toast and the dialog
                // opened above is closed.
                if (!isSuccess) {
                    CommonUtils.toast("上传失败，请稍后重试…");
                    dismissProgressDialog();
                } else {
                    // Held in one-element arrays so the anonymous callbacks can update and compare
                    // them. With 3 compressed files, num is 3 and the dialog closes when the third
                    // callback of either kind arrives.
                    int[] num = new int[1];
                    num[0] = outfile.length;
                    int[] completeNum = {0};
                    for (String filePath : outfile) {
                        String base64 = Base64BitmapUtil.imageToBase64(filePath);
                        HashMap<String, String> paramsMap = new HashMap<>();
                        // The server receives the image as a data URI string in the "stream"
                        // field, not as a multipart file.
                        paramsMap.put("stream", "data:image/jpg;base64," + base64);
                        OkHttpUtils
                                .post()
                                .url(UrlConstants.UPLOAD_IMG)
                                .headers(CommonUtils.getHeader())
                                .params(paramsMap)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // A failed upload still counts toward completion but adds
                                        // no URL.
                                        completeNum[0]++;
                                        if (completeNum[0] == num[0]) {
                                            dismissProgressDialog();
                                        }
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        completeNum[0]++;
                                        JSONObject res = JSON.parseObject(response);
                                        // Only a body with code 200 contributes its "data" URL;
                                        // other codes are counted and dropped silently.
                                        if (res.getIntValue("code") == 200) {
                                            picUrls.add(res.getString("data"));
                                        }
                                        if (completeNum[0] == num[0]) {
                                            dismissProgressDialog();
                                            // The grid is refreshed once, after the last upload
                                            // answers, not after each picture.
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                }
            });
        }

        // Picker failures are ignored; no progress dialog has been opened at that point, so none
        // needs closing.
        @Override
        public void onHanlderFailure(int i, String s) {

        }
    };

    /**
     * Runs the same compress-and-upload pipeline for album picks. Unlike the camera path, it also
     * refreshes the grid when the last callback to arrive is an error.
     */
    private GalleryFinal.OnHanlderResultCallback mAlbumCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int i, List<PhotoInfo> list) {
            showProgressDialog();
            String[] pics = new String[list.size()];
            for (int j = 0; j < list.size(); j++) {
                pics[j] = list.get(j).getPhotoPath();
            }
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.size = 100;
            Tiny.getInstance().source(pics).batchAsFile().withOptions(options).batchCompress((isSuccess, outfile, t) -> {
                if (!isSuccess) {
                    CommonUtils.toast("上传失败，请稍后重试…");
                    dismissProgressDialog();
                } else {
                    int[] num = new int[1];
                    num[0] = outfile.length;
                    int[] completeNum = {0};
                    for (String filePath : outfile) {
                        String base64 = Base64BitmapUtil.imageToBase64(filePath);
                        HashMap<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("stream", "data:image/jpg;base64," + base64);
                        OkHttpUtils
                                .post()
                                .url(UrlConstants.UPLOAD_IMG)
                                .headers(CommonUtils.getHeader())
                                .params(paramsMap)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        completeNum[0]++;
                                        if (completeNum[0] == num[0]) {
                                            dismissProgressDialog();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        completeNum[0]++;
                                        JSONObject res = JSON.parseObject(response);
                                        if (res.getIntValue("code") == 200) {
                                            picUrls.add(res.getString("data"));
                                        }
                                        if (completeNum[0] == num[0]) {
                                            dismissProgressDialog();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                }
            });
        }

        @Override
        public void onHanlderFailure(int i, String s) {

        }
    };

    /**
     * num caps how many images can be picked at once, keeping the total at six or fewer; request
     * code 1 marks album picks.
     */
    private void selectFromAlbum(int num) {
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCrop(false)
                .setForceCrop(false)
                .setMutiSelectMaxSize(num)
                .build();
        GalleryFinal.openGalleryMuti(1, functionConfig, mAlbumCallback);
    }

    /**
     * Sends the text exactly as typed, with no trimming or length check. It is reached only
     * through the listener set when the field is non-empty.
     */
    public void submit() {
        String reason = etReason.getText().toString();
        String log_id = rewardPunishLog.getLog_id();

        // Stays an empty string when no pictures are attached, so appeal_img is always sent.
        String pics = "";
        if (picUrls.size()>0){
            StringBuilder sb = new StringBuilder();
            for (String s:picUrls) {
                // Every URL is prefixed with a comma and the leading one is removed afterwards.
                // For example, [a, b] gives ",a,b" and then "a,b".
                sb.append(",");
                sb.append(s);
            }
            sb.deleteCharAt(0);
            pics = sb.toString();
        }
        showProgressDialog();
        // The request is tagged with this class, so it can be looked up or cancelled by that tag.
        OkHttpUtils.post()
                .url(UrlConstants.APPEAL_PUNISH)
                .headers(CommonUtils.getHeader())
                .tag(AppealPunishActivity.class)
                .addParams("log_id", log_id)
                .addParams("reason", reason)
                .addParams("appeal_img", pics)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常，申述失败");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        // A null parsed body is treated the same as a network failure.
                        if (response==null){
                            CommonUtils.toast("网络异常，申述失败");
                            return;
                        }
                        int code = response.getIntValue("code");
                        if (code != 200) {
                            // On a non-200 code the server's message is shown and the screen stays
                            // open, so the user can edit and retry.
                            CommonUtils.toast(response.getString("message"));
                        } else {
                            CommonUtils.toast("申述成功");
                            // Posted before finish so any subscriber matching the "AppealSubmit"
                            // string can react to the new appeal.
                            EventBus.getDefault().post(new MessageEvent("AppealSubmit"));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Only the back button is routed here; the submit button uses its own lambda.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Renders picUrls as a grid, plus a trailing "add" cell while fewer than six pictures are
     * attached.
     */
    class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With 2 pictures there are 3 cells, and index 2 is the add cell; with 6 pictures
            // there are exactly 6 cells and no add cell.
            return picUrls.size() == 6 ? picUrls.size() : picUrls.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return picUrls.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View itemView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (itemView == null) {
                viewHolder = new ViewHolder();
                // The view is inflated without a parent, so layout parameters come from the grid
                // rather than from the item layout's root.
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_upload_pic, null);
                viewHolder.ivPic = itemView.findViewById(R.id.iv_pic);
                viewHolder.btnDelete = itemView.findViewById(R.id.btn_delete);

                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            // the last cell is the "add picture" button while fewer than six are chosen
            if (picUrls.size() != 6 && i == picUrls.size()) {
                // The add cell shows a local drawable, hides delete and opens the source dialog,
                // which re-checks the six-picture limit.
                Glide.with(AppealPunishActivity.this).load(R.drawable.upload_pic).placeholder(R.drawable.ic_loading).into(viewHolder.ivPic);
                viewHolder.btnDelete.setVisibility(View.GONE);
                viewHolder.ivPic.setOnClickListener(view -> selectPics());
            } else {
                ImageLoader.loadImageFromHttp(AppealPunishActivity.this, picUrls.get(i), R.drawable.ic_loading, viewHolder.ivPic);
                viewHolder.btnDelete.setVisibility(View.VISIBLE);
                viewHolder.btnDelete.setOnClickListener(view -> {
                    // Removes the index captured when this cell was bound; calling
                    // notifyDataSetChanged rebinds every cell, so the captured indices never go
                    // stale.
                    picUrls.remove(i);
                    notifyDataSetChanged();
                });
                // An empty listener replaces any selectPics listener left on this view when it was
                // recycled from the add cell.
                viewHolder.ivPic.setOnClickListener(view -> {
                });
            }

            return itemView;
        }

        /**
         * Caches the two child views in the item's tag so recycled items skip findViewById.
         */
        class ViewHolder {
            ImageView ivPic;
            ImageButton btnDelete;
        }
    }
}
