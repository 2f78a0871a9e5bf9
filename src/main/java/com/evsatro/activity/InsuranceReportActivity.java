/*
 * Builds an accident report from a map-picked address, a detail address, a picked time and up to
 * nine scene photos, then posts it as a multipart form. Text watchers on the three input views
 * copy their text into fields and call checkButton, which enables the submit button only when all
 * three strings are non-empty and at least one photo URL exists. Photos from the camera or album
 * are compressed, each is uploaded as a base64 request, and the returned URLs go into picUrls.
 * That list feeds both the photo grid adapter and the submitted form. A successful submit closes
 * the screen.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.Base64BitmapUtil;
import com.evsatro.image.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.NoFastClickUtils;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.views.MyGridView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zxy.tiny.Tiny;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jaaksi.pickerview.picker.TimePicker;

/**
 * 我要报案
 */
public class InsuranceReportActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton btnBack;
    private TextView tvTitle;
    private TextView tvName,tvCardId,tvTel,tvAddressName,tvTime,tvRecord;
    private EditText etAddressDetail;
    private MyGridView gvPic;
    private Button btnSubmit;//提交按钮
    private String accident_address;//事故发生地址
    private String detail_address;//详细地址
    private String apply_time;//申请时间
    /**
     * Server URLs of uploaded scene photos, appended in the order uploads finish. The grid shows
     * them, the delete button removes from them, and submit sends every entry as one
     * "scene_photos[]" part. The grid and selectPics treat nine as the cap.
     */
    List<String> picUrls = new ArrayList<>();
    /**
     * Created in initVariables, so it is null until then. Upload callbacks call
     * notifyDataSetChanged on it.
     */
    PicAdapter adapter;
    /**
     * Request code passed to startActivityForResult for the map screen and matched in
     * onActivityResult.
     */
    private final int SELECT_ADDRESS = 1001;//选择地图地址
    /**
     * Inflates the layout, binds the views and attaches the shared click listener. The submit
     * button is left without a listener here; checkButton attaches one once the form is complete.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_insurance_report);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvName = findViewById(R.id.tv_name);
        tvCardId = findViewById(R.id.tv_card_id);
        tvTel = findViewById(R.id.tv_tel);
        tvAddressName = findViewById(R.id.tv_address_name);
        tvAddressName.setOnClickListener(this);
        etAddressDetail = findViewById(R.id.et_address_detail);
        tvTime = findViewById(R.id.tv_time);
        tvTime.setOnClickListener(this);
        gvPic = findViewById(R.id.gv_pic);
        tvRecord = findViewById(R.id.tv_record);
        tvRecord.setOnClickListener(this);
        btnSubmit = findViewById(R.id.btn_submit);
        tvTitle.setText("我要报案");
    }

    /**
     * Sets up the photo grid and the three text watchers. Only afterTextChanged is used in each
     * watcher, so the backing field always holds the latest text before checkButton reads it. This
     * applies to typing and to programmatic setText calls from onActivityResult and pickTime.
     */
    @Override
    protected void initVariables() {
        adapter = new PicAdapter();
        gvPic.setAdapter(adapter);
        tvAddressName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The address label is filled only by onActivityResult. Mirroring it here lets
                // checkButton and submit read a plain field instead of the view.
                accident_address = s.toString();
                checkButton();
            }
        });
        etAddressDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                detail_address = s.toString();
                checkButton();
            }
        });

        // Filled only by pickTime's callback, so apply_time always has the "yyyy-MM-dd HH:mm"
        // format when set.
        tvTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                apply_time = s.toString();
                checkButton();
            }
        });
    }

    /**
     * Fills the read-only name, ID card and phone from the global user, which must already hold a
     * real-name record or these calls fail. The final checkButton puts the button in its grey
     * state because nothing has been entered yet.
     */
    @Override
    protected void fetchData() {
        tvName.setText(GlobalVariables.INSTANCE.getUser().getReal_name_auth().getReal_name());
        tvCardId.setText(GlobalVariables.INSTANCE.getUser().getReal_name_auth().getId_card());
        tvTel.setText(GlobalVariables.INSTANCE.getUser().getTel());
        checkButton();
    }

    /**
     * Recomputed after every field change, photo upload and photo delete. TextUtils.isEmpty treats
     * null and "" alike, so a field never edited counts as missing. In the grey branch,
     * setClickable(false) blocks taps. In the blue branch, setOnClickListener makes the view
     * clickable again and replaces any earlier listener.
     */
    final void checkButton(){
        if (TextUtils.isEmpty(accident_address) || TextUtils.isEmpty(detail_address) ||
                TextUtils.isEmpty(apply_time) || picUrls.size() == 0){
            btnSubmit.setBackgroundResource(R.drawable.bg_corner_4dp_grey);
            btnSubmit.setTextColor(getResources().getColor(R.color.text_grey2));
            btnSubmit.setClickable(false);
        }else {
            btnSubmit.setBackgroundResource(R.drawable.bg_corner_4dp_blue);
            btnSubmit.setTextColor(getResources().getColor(R.color.white));
            btnSubmit.setOnClickListener(view -> {
                // NoFastClickUtils, keyed by the view id, filters out rapid repeat taps so one
                // report is not posted twice.
                if (!NoFastClickUtils.isFastClick(view.getId()))
                submit();
            });
        }
    }

    /**
     * 提交报案
     *
     */
    private void submit() {
        // The dialog shown here is dismissed in both network callbacks. All values are read from
        // fields that checkButton has already found non-empty.
        showProgressDialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("accident_address",accident_address)
                .addFormDataPart("detail_address",detail_address)
                .addFormDataPart("apply_time",apply_time);
        // Each URL is added under the same "scene_photos[]" name, so the server receives them as
        // one array in picUrls order.
        for (String picUrl : picUrls) {
            builder.addFormDataPart("scene_photos[]",picUrl);
        }
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(UrlConstants.DECLARE_INSURE)
                .post(requestBody).addHeader("Authorization", "Bearer " + SharedPreferenceUtil.getString("token"))
                .addHeader("Device", "Android")
                .addHeader("OEM", RunFastApplication.getAppInstance().getResources().getString(R.string.oem))
                .addHeader("Version", CommonUtils.getVerName())
                .addHeader("PackageName", CommonUtils.getPackageName())
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread. UI work such as dismissing the
        // dialog and finishing the activity is posted back with runOnUiThread.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    CommonUtils.toast("网络异常");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is dismissed before the body is read, so it closes even if parsing
                // fails below.
                runOnUiThread(() -> dismissProgressDialog());
                final String body = response.body().string();
                try {
                    JSONObject jsonObject = JSON.parseObject(body);
                    // Any code other than 200 shows the server's message and keeps the screen
                    // open. The user's input stays intact for another attempt.
                    if (jsonObject.getIntValue("code") != 200) {
                        CommonUtils.toast(jsonObject.getString("message"));
                    } else {
                        runOnUiThread(() -> {
                            CommonUtils.toast("提交成功");
                            finish();
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        CommonUtils.toast("网络异常");
                    });
                }
            }
        });
    }

    /**
     * Opens a date-time picker limited to the last 100 days up to now. 8640000000 ms is 100 ×
     * 86,400,000 ms per day. The chosen date is written to tvTime, and its watcher stores it in
     * apply_time.
     */
    private void pickTime(){
        // 可选最近100天内的时间
        new TimePicker.Builder(this, 31, (picker, date) -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tvTime.setText(format.format(date));
        })
                .setRangDate(System.currentTimeMillis() - 8640000000L, System.currentTimeMillis()).setSelectedDate(System.currentTimeMillis())
                .create().show();
    }
    /**
     * Only a RESULT_OK reply to SELECT_ADDRESS is handled, so a cancelled map screen leaves both
     * fields unchanged. Setting the two views fires their watchers, which update accident_address
     * and detail_address and recheck the button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_ADDRESS && resultCode == RESULT_OK){
            tvAddressName.setText(data.getStringExtra("name"));
            etAddressDetail.setText(data.getStringExtra("address"));
        }
    }

    /**
     * Remaining slots are 9 minus what is already uploaded. For example, with 4 URLs, maxSize is 5
     * and the album allows five more picks. The adapter hides the add tile at nine, so the zero
     * branch is reached only if the dialog is opened another way.
     */
    private void selectPics() {
        int maxSize = 9 - picUrls.size();
        if (maxSize == 0){
            CommonUtils.toast("已经选满六张图片");
        }else {
            String[] items = {"拍照", "从相册选择", "取消"};
            new AlertDialog.Builder(this)
                    .setItems(items, (dialog, which) -> {
                        switch (which) {
                            // Item indexes follow the items array: 0 camera, 1 album, 2 cancel.
                            case 0:
                                // The camera opens only after the runtime CAMERA permission is
                                // granted. If it is denied, nothing happens.
                                AndPermission.with(this)
                                        .runtime()
                                        .permission("android.permission.CAMERA")
                                        .onGranted(permissions -> takePhoto())
                                        .start();
                                break;
                            case 1:
                                selectFromAlbum(maxSize);
                                break;
                            case 2:
                                dialog.dismiss();
                                break;

                        }
                    }).show();
        }
    }

    /**
     * Camera capture with cropping off. The result goes through the same compress-then-upload path
     * as selectFromAlbum.
     */
    private void takePhoto() {
        GalleryFinal.openCamera(2, new FunctionConfig.Builder()
                .setEnableCrop(false)
                        .setForceCrop(false).build(),
                new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                        String[] paths = new String[resultList.size()];
                        for (int i = 0; i < resultList.size(); i++) {
                            paths[i] = resultList.get(i).getPhotoPath();
                        }
                        // Each photo is compressed to files with a size option of 100 before
                        // upload, to reduce base64 payload size.
                        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                        options.size = 100;
                        Tiny.getInstance().source(paths).batchAsFile().withOptions(options).batchCompress((isSuccess, thumbnails, t) -> {
                            if (!isSuccess){
                                CommonUtils.toast("上传失败，请稍后重试…");
                                dismissProgressDialog();
                            }else {
                                // One-element arrays act as mutable counters that the anonymous
                                // callbacks can update. num is the batch size and completeNum
                                // counts finished uploads, successful or not. The dialog closes
                                // when they become equal. For example, with 3 thumbnails the third
                                // callback to finish dismisses it.
                                int[] num = {thumbnails.length};
                                int[] completeNum = {0};
                                showProgressDialog();
                                for (String thumbnail : thumbnails) {
                                    String base64 = Base64BitmapUtil.imageToBase64(thumbnail);
                                    Map<String, String> map = new HashMap<String, String>();
                                    // The image is sent as a data-URI string in a single "stream"
                                    // form field. The server replies with the stored URL in
                                    // "data".
                                    map.put("stream", "data:image/jpg;base64," + base64);
                                    OkHttpUtils.post()
                                            .url(UrlConstants.UPLOAD_IMG)
                                            .headers(CommonUtils.getHeader())
                                            .params(map)
                                            .build()
                                            .execute(new StringCallback() {

                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    completeNum[0] = completeNum[0] + 1;
                                                    if (completeNum[0] == num[0]) {
                                                        dismissProgressDialog();
                                                    }
                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    completeNum[0] = completeNum[0] + 1;
                                                    JSONObject jsonObject = JSON.parseObject(response);
                                                    // Only code 200 adds a URL. A failed item is counted
                                                    // as complete but adds nothing, so picUrls can grow
                                                    // by fewer than num.
                                                    if(jsonObject.getIntValue("code") == 200){
                                                        picUrls.add(jsonObject.getString("data"));
                                                        checkButton();
                                                    }
                                                    // The grid is refreshed once, after the whole batch,
                                                    // rather than per image.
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
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
    }

    /**
     * Multi-select from the album, capped at maxSize so uploaded photos cannot pass the nine the
     * grid allows. Otherwise it uses the same compression and upload flow as takePhoto.
     */
    private void selectFromAlbum(int maxSize) {
        GalleryFinal.openGalleryMuti(1, new FunctionConfig.Builder()
                        .setEnableCrop(false)
                .setForceCrop(false).setMutiSelectMaxSize(maxSize).build(),
                new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                        String[] paths = new String[resultList.size()];
                        for (int i = 0; i < resultList.size(); i++) {
                            paths[i] = resultList.get(i).getPhotoPath();
                        }
                        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                        options.size = 100;
                        // If compression fails for the batch, nothing is uploaded and picUrls is
                        // unchanged.
                        Tiny.getInstance().source(paths).batchAsFile().withOptions(options).batchCompress((isSuccess, thumbnails, t) -> {
                            if (!isSuccess) {
                                CommonUtils.toast("上传失败，请稍后重试…");
                                dismissProgressDialog();
                            } else {
                                // num and completeNum are batch-local counters kept in arrays so
                                // the callbacks can update them. They make the last callback of
                                // this batch close the dialog and refresh the grid.
                                int[] num = {thumbnails.length};
                                int[] completeNum = {0};
                                showProgressDialog();
                                for (String thumbnail : thumbnails) {
                                    String base64 = Base64BitmapUtil.imageToBase64(thumbnail);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("stream", "data:image/jpg;base64," + base64);
                                    OkHttpUtils.post()
                                            .url(UrlConstants.UPLOAD_IMG)
                                            .headers(CommonUtils.getHeader())
                                            .params(map)
                                            .build()
                                            .execute(new StringCallback() {

                                                // A failed upload still counts toward completion.
                                                // Without this, a batch with any error would never
                                                // close the dialog.
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    completeNum[0] = completeNum[0] + 1;
                                                    if (completeNum[0] == num[0]) {
                                                        dismissProgressDialog();
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    completeNum[0] = completeNum[0] + 1;
                                                    JSONObject jsonObject = JSON.parseObject(response);
                                                    // Success adds the URL and rechecks the button right
                                                    // away, so submit can turn blue before the rest of
                                                    // the batch finishes.
                                                    if(jsonObject.getIntValue("code") == 200){
                                                        picUrls.add(jsonObject.getString("data"));
                                                        checkButton();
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
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
    }

    /**
     * Back closes the screen. The address label opens the map for a result, time opens the picker,
     * and the record link opens the report history.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_address_name:
                intent = new Intent(this,InsuranceMapActivity.class);
                // The map gets a city name to center on. When the user's city name equals either
                // of the two listed values, the province name is sent instead.
                intent.putExtra("city",GlobalVariables.INSTANCE.getUser().getCity_name().equals("市辖区")
                ||GlobalVariables.INSTANCE.getUser().getCity_name().equals("县")
                        ?GlobalVariables.INSTANCE.getUser().getProvince_name():GlobalVariables.INSTANCE.getUser().getCity_name());
                startActivityForResult(intent,SELECT_ADDRESS);
                break;
            case R.id.tv_time:
                pickTime();
                break;
            case R.id.tv_record:
                startActivity(new Intent(this,InsuranceReportRecordActivity.class));
                break;
        }
    }



    /**
     * Grid adapter over picUrls that adds a trailing "add" tile while fewer than nine photos
     * exist.
     */
    class PicAdapter extends BaseAdapter {



        @Override
        public int getCount() {
            // With fewer than nine URLs there is one extra cell for the add tile. For example, 3
            // URLs give 4 cells, and cell 3 is the add tile. At exactly nine the tile is dropped.
            return picUrls.size()==9?picUrls.size():picUrls.size()+1;
        }

        @Override
        public Object getItem(int i) {
            // Not valid for the add-tile position, where i equals picUrls.size().
            return picUrls.get(i);
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        /**
         * Reuses recycled item views through a ViewHolder stored as the view's tag. Every branch
         * resets visibility and both click listeners, so a recycled view never keeps a stale
         * handler from its previous position.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_upload_pic, null);
                holder.ivPic = view.findViewById(R.id.iv_pic);
                holder.btnDelete = view.findViewById(R.id.btn_delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // This condition matches getCount: the last index is the add tile only when the list
            // is below nine.
            if (picUrls.size() != 9 && i == picUrls.size()) {
                Glide.with(InsuranceReportActivity.this).load(R.drawable.upload_pic).
                        placeholder(R.drawable.ic_loading).into(holder.ivPic);
                holder.btnDelete.setVisibility(View.GONE);
                holder.ivPic.setOnClickListener(v -> selectPics());
            } else {
                ImageLoader.loadImageFromHttp(InsuranceReportActivity.this,picUrls.get(i), R.drawable.ic_loading, holder.ivPic);
                holder.btnDelete.setVisibility(View.VISIBLE);
                // Deleting removes the URL at this position, rechecks the submit state (it turns
                // grey when the last photo goes) and redraws the grid. The add tile then returns
                // if the count drops below nine.
                holder.btnDelete.setOnClickListener(v -> {
                    picUrls.remove(i);
                    checkButton();
                    notifyDataSetChanged();
                });
                // An empty listener replaces any selectPics handler left on a recycled view that
                // was previously the add tile.
                holder.ivPic.setOnClickListener(v -> {

                });
            }
            return view;
        }

        /**
         * Holds the two child views so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        class ViewHolder {
            ImageView ivPic;
            ImageButton btnDelete;
        }
    }
}
