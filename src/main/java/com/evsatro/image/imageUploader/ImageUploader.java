/*
 * Chains an image getter to uploads. Camera or album results pass through uploadAfterGet, which
 * forwards a getter failure to the listener and hands the file paths to upload. upload calls
 * onStart once, then sends one base64 POST per path without waiting between them, and reports each
 * outcome through onSuccess or onFail. A counter shared by those requests calls onFinish when the
 * last response or error arrives, in whatever order they come. Every request is tagged with this
 * uploader, which is what destroy cancels by.
 */
package com.evsatro.image.imageUploader;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.Base64BitmapUtil;
import com.evsatro.image.imageGetter.IGetImage;
import com.evsatro.image.imageGetter.ImageGetterFactory;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 拍照或从相册取图（压缩后的文件），逐张以 base64 上传到 UPLOAD_IMG，结果交给 IImageUploader
 */
public class ImageUploader {

    public void uploadImageFromCamera(Context context, IImageUploader listener) {
        ImageGetterFactory.getImageGetter(ImageGetterFactory.ImageGetterType.CAMERA, context)
                .getImage(uploadAfterGet(listener));
    }

    public void uploadImageFromAlbum(Context context, int maxSize, IImageUploader listener) {
        ImageGetterFactory.getImageGetter(ImageGetterFactory.ImageGetterType.ALBUM, context)
                .getImage(maxSize, uploadAfterGet(listener));
    }

    /**
     * 页面销毁时取消还没完成的上传（取消的请求不再回调）
     */
    public void destroy() {
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private IGetImage<String> uploadAfterGet(IImageUploader listener) {
        return new IGetImage<String>() {
            @Override
            public void onSuccess(List<String> images) {
                upload(images, listener);
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
            }
        };
    }

    private void upload(List<String> paths, IImageUploader listener) {
        // An empty selection returns before onStart, so the listener then gets no onStart, no
        // onFinish and no result.
        if (paths.isEmpty()) {
            return;
        }
        listener.onStart();
        // A one-element array is used because the anonymous callbacks cannot modify a captured
        // local int. It is shared by every request of this call.
        int[] completeNum = {0};
        for (String path : paths) {
            Map<String, String> params = new HashMap<>();
            // Each file is sent in the stream field as a data URI string with the image/jpg
            // prefix, so the whole encoded file sits in memory while the request is built.
            params.put("stream", "data:image/jpg;base64," + Base64BitmapUtil.imageToBase64(path));
            OkHttpUtils.post()
                    .url(UrlConstants.UPLOAD_IMG)
                    .headers(CommonUtils.getHeader())
                    .params(params)
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            listener.onFail("上传失败，请稍后重试…");
                            finishOne();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // A body that is not JSON, or that parses to null, ends in the
                                // catch and is reported as a generic failure.
                                JSONObject object = JSON.parseObject(response);
                                if (object.getIntValue("code") == 200) {
                                    listener.onSuccess(object.getString("data"));
                                } else {
                                    listener.onFail(object.getString("message"));
                                }
                            } catch (Exception e) {
                                listener.onFail("上传失败，请稍后重试…");
                            }
                            finishOne();
                        }

                        // Each path is counted exactly once, from onError or from onResponse, so
                        // onFinish fires after the last one. For example, with 3 paths where one
                        // fails, the listener gets two onSuccess calls, one onFail and then
                        // onFinish.
                        private void finishOne() {
                            completeNum[0]++;
                            if (completeNum[0] == paths.size()) {
                                listener.onFinish();
                            }
                        }
                    });
        }
    }
}
