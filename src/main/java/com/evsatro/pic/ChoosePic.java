/*
 * Lets the user take a photo or pick one from the gallery, passes it through the system crop
 * activity, then uploads the cropped image as a base64 data URI and announces success over
 * EventBus. getPic shows the chooser dialog only when external storage is mounted, and
 * getPicFromAlbum goes straight to the gallery; each starts an activity for result on mContext.
 * onActivityResult then drives the chain by request code: a camera or gallery result leads to
 * startPhotoZoom, and the crop result leads to setPicToView. imageUri is shared between the last
 * two: startPhotoZoom sets it and setPicToView decodes from it, so the crop must be started before
 * its result is handled.
 */
package com.evsatro.pic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.Base64BitmapUtil;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a camera/album chooser, crops the chosen image to a 500x500 square and uploads it as
 * base64. The intents are started on mContext, so the host activity must forward its
 * onActivityResult here.
 */
public class ChoosePic implements Handler.Callback {
    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them to pick the
     * next step, so the three values must stay distinct.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Fixed crop output, a file URI to temp.jpg at the external storage root; every crop
     * overwrites the same file, and setPicToView reads it back through imageUri.
     */
    private static final String IMAGE_FILE_LOCATION = "file://"
            + Environment.getExternalStorageDirectory() + "/temp.jpg";
    private File sdcardTempFile;
    /**
     * Selects which EventBus key a successful upload posts; any value other than 0, 1 or 2 still
     * uploads but posts nothing.
     */
    private int flag = 0;

    private final Handler upLoadhand = new Handler(this);
    String[] arrayString = {"拍照", "相册"};
    String title = "上传照片";
    String uploadUrl = UrlConstants.UPLOAD_IMG;
    String filename = "照片";

    private String mstype;
    Activity mContext;

    private String muri = "content://media/external/images/media/36529";
    private Uri imageUri = null;

    /**
     * The name is taken from the clock once, at construction, so every camera shot through one
     * ChoosePic instance writes to the same file, which the camera result then hands to the crop.
     */
    File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());

    /**
     * url and type replace the defaults only when non-null; a null url keeps
     * UrlConstants.UPLOAD_IMG and a null type leaves mstype null.
     */
    public ChoosePic(Activity context, String url, String type, int flag) {
        this.mContext = context;
        // 上传的url
        if (null != url) {
            this.uploadUrl = url;
        }
        // 上传类型
        if (null != type) {
            this.mstype = type;
        }
        //0.个人界面 1.自助录入 2.设置二维码
        this.flag = flag;
    }

    /**
     * True only for the exact MEDIA_MOUNTED state, so read-only or absent storage makes getPic
     * show the no-SD-card toast instead of the dialog.
     */
    private boolean checkSD() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public boolean handleMessage(Message msg) {
        // A null obj is reported as a failed upload and any other obj as success; returning false
        // lets the Handler's own handleMessage run after this callback.
        if (null == msg.obj) {
            Toast.makeText(mContext, "获得图片，但是头像上传失败，请注意配置图片上传地址", Toast.LENGTH_LONG)
                    .show();
        } else {
            new BitmapDrawable((Bitmap) msg.obj);
            Toast.makeText(mContext, "获得图片并且头像上传成功", Toast.LENGTH_LONG)
                    .show();
        }
        return false;
    }

    public void getPic() {
        if (checkSD()) {
            AndroidClass.getListDialogBuilder(mContext,
                    arrayString, title, onDialogClick).show();
        } else {
            Toast.makeText(mContext, "没有sd卡，请检查后再试", Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void getPicFromAlbum(){
        // Passing null skips the dismiss, since no dialog is open on this path.
        startGalleryPick(null);
    }

    private DialogInterface.OnClickListener onDialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    // The camera starts only after CAMERA is granted. On denial nothing happens
                    // and the dialog stays open, since dismissal happens in startCameraPicCut.
                    AndPermission.with(mContext).runtime().permission(Manifest.permission.CAMERA).
                            onGranted(permission->startCameraPicCut(dialog)).start();
                    break;
                case 1:
                    startGalleryPick(dialog);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dismisses the chooser, then asks the camera app to write the full photo to tempFile instead
     * of returning a thumbnail; the result comes back as PHOTO_REQUEST_TAKEPHOTO.
     */
    final void startCameraPicCut(DialogInterface di) {
        if (null != di) {
            di.dismiss();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("camerasensortype", 2); // 调用前置摄像头
        intent.putExtra("autofocus", true);     // 自动对焦
        intent.putExtra("fullScreen", false);   // 全屏
        intent.putExtra("showActionIcons", false);
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        mContext.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
    }


    final void startGalleryPick(DialogInterface di) {
        if (null != di) {
            di.dismiss();
        }
        // ACTION_PICK on the external image collection returns the chosen item's content URI as
        // the result intent's data, which onActivityResult passes to startPhotoZoom.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // 从相册中选择任意类型的图片
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        mContext.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 使用系统当前日期加以调整作为照片的名称
     */
    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text, so names take the form IMG_ plus an eight-digit date, an
        // underscore, six time digits, then .jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @SuppressLint("ResourceAsColor")
    @SuppressWarnings("deprecation")
    private void startPhotoZoom(Uri uri) {
        // imageUri must be set here, before the crop starts, because setPicToView later decodes
        // the cropped image from it.
        imageUri = Uri.parse(IMAGE_FILE_LOCATION);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 照片的位置和类型
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是裁剪框的宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪后生成图片的宽高
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        // 裁剪是否返回数据、
        intent.putExtra("return-data", false);
        // 裁剪后生成图片的位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 照片输出格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false the result intent carries no bitmap; the file at imageUri is the
        // only output, reported back as PHOTO_REQUEST_CUT.
        mContext.startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 获取bitmap
     */
    private static Bitmap getBitmapFromUri(Uri uri, Context context) {
        Bitmap bitmap = null;
        // Any exception, such as a missing or unreadable file, is printed and becomes a null
        // return, which setPicToView treats as nothing to upload.
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void setPicToView() {
        // A null bitmap ends the flow silently: no request is sent and no toast is shown.
        final Bitmap photo = getBitmapFromUri(imageUri, mContext);
        if (photo == null) {
            return;
        }
        String base64image = Base64BitmapUtil.bitmapToBase64(photo);

        Map<String, String> map = new HashMap<>();
        map.put("stream", "data:image/jpg;base64," + base64image);
        OkHttpUtils
                .post()
                .url(uploadUrl)
                .headers(CommonUtils.getHeader())
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        // Only code 200 leads to a post; any other code ends here without a
                        // message. The event carries the server's data string together with the
                        // local cropped bitmap.
                        if (jsonObject.getIntValue("code") == 200) {
                            switch (flag) {
                                case 0:
                                    EventBus.getDefault().post(new MessageEvent("PersonalInfoActivity.setAvatar", jsonObject.getString("data"), photo));
                                    break;

                                case 1:
                                    EventBus.getDefault().post(new MessageEvent("SelfEntryActivity.setBitmap", jsonObject.getString("data"), photo));
                                    break;

                                case 2:
                                    EventBus.getDefault().post(new MessageEvent("WithdrawSettingActivity.updateQRCode", jsonObject.getString("data"), photo));
                                    break;
                            }
                        }
                    }
                });
    }


    /**
     * Each step runs 10 ms later through a Handler made on the calling thread, so the next
     * activity is started only after this callback has returned.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // 拍照返回
            case PHOTO_REQUEST_TAKEPHOTO:
                // This branch needs no intent data because the photo was written to tempFile.
                new Handler().postDelayed(() -> startPhotoZoom(Uri.fromFile(tempFile)), 10);
                break;
            case PHOTO_REQUEST_GALLERY:
                new Handler().postDelayed(() -> {
                    // Without data there is no picked URI, so nothing is cropped.
                    if (null != data) {
                        startPhotoZoom(data.getData());
                    }
                }, 10);
                break;
            case PHOTO_REQUEST_CUT:
                new Handler().postDelayed(() -> {
                    // data only gates the upload; the image itself is read from imageUri, not from
                    // the intent.
                    if (null != data) {
                        setPicToView();
                    }
                }, 10);
                break;
            default:
                break;
        }
    }
}
