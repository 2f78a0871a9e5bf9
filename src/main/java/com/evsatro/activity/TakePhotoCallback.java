/*
 * Uploads a camera photo for one identity-card slot of VerifiedActivity, in the same way as the
 * album flow. Tiny compresses the captured file into a bitmap. The bitmap is Base64-encoded and
 * posted as a data URI with the shared headers. The reply goes to TakePhotoUploadCallback together
 * with the slot index from. The progress dialog opened here is closed on compression failure or by
 * that callback.
 */
package com.evsatro.activity;

import android.graphics.Bitmap;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.evsatro.http.UrlConstants;
import com.evsatro.image.Base64BitmapUtil;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zxy.tiny.Tiny;

import java.util.HashMap;
import java.util.List;

class TakePhotoCallback implements GalleryFinal.OnHanlderResultCallback {
    final VerifiedActivity activity;
    /**
     * 0, 1 or 2 for the front, back or hand-held card view. It is forwarded unchanged to the
     * upload callback.
     */
    final int from;

    TakePhotoCallback(VerifiedActivity activity, int from) {
        this.activity = activity;
        this.from = from;
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        activity.showProgressDialog();
        // Only the first entry of the result list is read.
        String path = resultList.get(0).getPhotoPath();
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.size = 100;
        // The lambda runs once compression ends. A failed compression closes the dialog here
        // because no request is sent.
        Tiny.getInstance().source(path).asBitmap().withOptions(options).compress((boolean isSuccess, Bitmap outBitmap, Throwable t) -> {
            if (isSuccess == false) {
                CommonUtils.toast("上传失败，请稍后重试…");
                activity.dismissProgressDialog();
            } else {
                String strBase64 = Base64BitmapUtil.bitmapToBase64(outBitmap);
                HashMap<String, String> map = new HashMap<>();
                // The server receives the image as a data-URI string under stream, not as a file
                // part.
                map.put("stream", "data:image/jpg;base64," + strBase64);
                OkHttpUtils.post()
                        .url(UrlConstants.UPLOAD_IMG)
                        .headers(CommonUtils.getHeader())
                        .params(map)
                        .build()
                        .execute(new TakePhotoUploadCallback(this, from));
            }
        });
    }

    @Override
    public void onHanlderFailure(int reqeustCode, String errorMsg) {

    }
}
