/*
 * A form row that shows one labelled image field and lets the user replace the image from the
 * album or the camera. setData fills the label, id fields and current image URL, and sets whether
 * taps are allowed. A tap opens addPic. The picked photo is compressed with Tiny, Base64-encoded
 * and posted to UrlConstants.UPLOAD_IMG. On a code-200 reply, the returned "data" string replaces
 * field_value and is displayed. getData later reads field_value back, so it reflects the latest
 * successful upload.
 */
package com.evsatro.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.Base64BitmapUtil;
import com.evsatro.image.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zxy.tiny.Tiny;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class UploadPicView extends LinearLayout {

    ImageView ivPic;
    LinearLayout llAddPic;

    private TextView tvName;
    private String field_id;
    private String id;
    private String attestation;
    private String field_name;
    /**
     * Holds the image URL: first the value passed to setData, then whatever a successful upload
     * returns; getData sends it as "field_value".
     */
    String field_value;
    Context mContext;

    /**
     * Created lazily on the first show and then reused, so repeated uploads share one dialog
     * instance.
     */
    protected ProgressDialog loadingDialog;

    protected void showProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    /**
     * The null check makes this a no-op when the dialog was never shown, which lets the upload
     * callbacks call it unconditionally.
     */
    protected void dismissProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Inflates the layout with this view as the parent. Both the placeholder and the image open
     * the same picker, so the user can choose a first image or replace an existing one.
     */
    public UploadPicView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_upload_pic, this);
        mContext = context;
        tvName = view.findViewById(R.id.tv_name);
        llAddPic = view.findViewById(R.id.ll_add_pic);
        llAddPic.setOnClickListener(v -> {
            addPic();
        });
        ivPic = view.findViewById(R.id.iv_pic);
        ivPic.setOnClickListener(v -> {
            addPic();
        });
    }


    /**
     * The field values are stored as given and are echoed unchanged by getData, except
     * field_value, which a later upload can overwrite.
     */
    public void setData(String attestation, String id, String field_id, String field_name, String field_value) {
        this.attestation = attestation;
        this.id = id;
        this.field_id = field_id;
        this.field_name = field_name;
        this.field_value = field_value;
        tvName.setText(field_name);
        // An empty or null URL shows the add placeholder. Any other value hides it and loads the
        // URL into ivPic, with the loading drawable as placeholder.
        if (TextUtils.isEmpty(field_value)) {
            ivPic.setVisibility(GONE);
            llAddPic.setVisibility(VISIBLE);
        } else {
            llAddPic.setVisibility(GONE);
            ivPic.setVisibility(VISIBLE);
            ImageLoader.loadImageFromHttp(mContext, field_value, R.drawable.ic_loading, ivPic);
        }
        // Only "1" and "2" change clickability. Any other value keeps the previous state, which is
        // clickable from the constructor's listeners unless an earlier call passed "2".
        if ("1".equals(attestation)) {
            llAddPic.setClickable(true);
            ivPic.setClickable(true);
        } else if ("2".equals(attestation)) {
            llAddPic.setClickable(false);
            ivPic.setClickable(false);
        }
    }

    /**
     * Builds a fresh JSON object on each call from the current fields; field_value is the latest
     * uploaded URL if an upload succeeded after setData.
     */
    public JSONObject getData() {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("field_id", field_id);
        object.put("field_value", field_value);
        return object;
    }

    /**
     * Shows a two-item list: index 0 is the album and index 1 is the camera. The two branches run
     * the same compress-and-upload sequence and differ only in how the photo is obtained and in
     * their failure messages.
     */
    private void addPic() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String[] items = new String[]{"相册", "拍照"};
        builder.setTitle("选择图片").setItems(items, (dialog, which) -> {
            if (which == 0) {
                // Cropping is off and selection is capped at one photo, so the success callback
                // reads just the first entry.
                FunctionConfig functionConfig = new FunctionConfig.Builder().setEnableCrop(false).setForceCrop(false)
                        .setMutiSelectMaxSize(1).build();
                GalleryFinal.openGallerySingle(1, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

                        // openGallerySingle returns a single choice, so index 0 is the picked
                        // photo's file path.
                        String path = resultList.get(0).getPhotoPath();
                        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                        options.size = 100;
                        // Tiny decodes and compresses the file and reports through the callback,
                        // which receives the success flag and the resulting bitmap.
                        Tiny.getInstance().source(path).asBitmap().withOptions(options).compress((isSuccess, bitmap, t) -> {
                            if (isSuccess) {
                                String base64 = Base64BitmapUtil.bitmapToBase64(bitmap);
                                HashMap<String, String> hashMap = new HashMap<>();
                                // The Base64 text is sent as a data URI under the "stream" form
                                // parameter, with the image type prefix in front of the encoded
                                // bytes.
                                hashMap.put("stream", "data:image/jpg;base64," + base64);
                                // Sent as a form POST with the common headers; the reply arrives
                                // in one of the two StringCallback methods below.
                                OkHttpUtils.post().url(UrlConstants.UPLOAD_IMG)
                                        .headers(CommonUtils.getHeader())
                                        .params(hashMap)
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                dismissProgressDialog();
                                                CommonUtils.toast("上传失败");
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                dismissProgressDialog();
                                                JSONObject jsonObject = JSON.parseObject(response);
                                                // Only code 200 counts as success. The "data" string
                                                // is then taken as the new image URL, and the view
                                                // switches from placeholder to image.
                                                if (jsonObject.getIntValue("code") == 200) {
                                                    field_value = jsonObject.getString("data");
                                                    llAddPic.setVisibility(GONE);
                                                    ivPic.setVisibility(VISIBLE);
                                                    ImageLoader.loadImageFromHttp(mContext, field_value, R.drawable.ic_loading, ivPic);
                                                } else {
                                                    // For any other code, the server's "message" text is
                                                    // shown and field_value keeps its old value.
                                                    CommonUtils.toast(jsonObject.getString("message"));
                                                }
                                            }
                                        });
                            } else {
                                // Shown when Tiny fails to produce a bitmap; nothing is uploaded
                                // in that case.
                                CommonUtils.toast("选择图片失败");
                            }
                        });
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {
                        CommonUtils.toast("选择图片失败");
                    }
                });
            }
            if (which == 1) {
                // The camera opens only after the CAMERA runtime permission is granted. No denial
                // handler is registered, so a refusal ends the flow silently.
                AndPermission.with(mContext).runtime().permission(Manifest.permission.CAMERA)
                        .onGranted(permissions -> {
                                    FunctionConfig functionConfig = new FunctionConfig.Builder().setEnableCrop(false).setForceCrop(false)
                                            .build();
                                    // Request code 2 separates camera results from album results
                                    // (code 1); the configuration is the same apart from the
                                    // selection cap.
                                    GalleryFinal.openCamera(2, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                                        @Override
                                        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                                            String path = resultList.get(0).getPhotoPath();
                                            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                                            options.size = 100;
                                            Tiny.getInstance().source(path).asBitmap().withOptions(options).compress((isSuccess, bitmap, t) -> {
                                                if (isSuccess) {
                                                    String base64 = Base64BitmapUtil.bitmapToBase64(bitmap);
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    hashMap.put("stream", "data:image/jpg;base64," + base64);
                                                    OkHttpUtils.post().url(UrlConstants.UPLOAD_IMG)
                                                            .headers(CommonUtils.getHeader())
                                                            .params(hashMap)
                                                            .build()
                                                            .execute(new StringCallback() {
                                                                @Override
                                                                public void onError(Call call, Exception e, int id) {
                                                                    dismissProgressDialog();
                                                                    CommonUtils.toast("上传失败");
                                                                }

                                                                @Override
                                                                public void onResponse(String response, int id) {
                                                                    dismissProgressDialog();
                                                                    JSONObject jsonObject = JSON.parseObject(response);
                                                                    if (jsonObject.getIntValue("code") == 200) {
                                                                        field_value = jsonObject.getString("data");
                                                                        llAddPic.setVisibility(GONE);
                                                                        ivPic.setVisibility(VISIBLE);
                                                                        ImageLoader.loadImageFromHttp(mContext, field_value, R.drawable.ic_loading, ivPic);
                                                                    } else {
                                                                        CommonUtils.toast(jsonObject.getString("message"));
                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    // Camera compression failure shows a generic failure
                                                    // text, unlike the album branch's picker-failure
                                                    // text.
                                                    CommonUtils.toast("失败");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onHanlderFailure(int requestCode, String errorMsg) {
                                            // Camera failures show the library's own error text
                                            // rather than a fixed message.
                                            CommonUtils.toast(errorMsg);
                                        }
                                    });
                                }
                        ).start();
            }
        }).show();
    }
}
