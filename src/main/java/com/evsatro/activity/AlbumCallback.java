/*
 * Sends a gallery photo for one of VerifiedActivity's three identity-card slots to the server.
 * Tiny compresses the picked file into a bitmap, Base64BitmapUtil encodes it, and the image is
 * posted to the upload endpoint with the shared request headers. The slot index from is passed
 * unchanged to AlbumUploadCallback, which stores the returned URL. The progress dialog opened here
 * is closed either here, when compression fails, or by that callback.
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

class AlbumCallback implements GalleryFinal.OnHanlderResultCallback {
    final VerifiedActivity activity;
    /**
     * Slot index set in VerifiedActivity.onClick: 0 is the card front, 1 the card back, 2 the card
     * held by the person.
     */
    final int from;

    AlbumCallback(VerifiedActivity activity, int from) {
        this.activity = activity;
        this.from = from;
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        activity.showProgressDialog();
        // Only the first entry is read; selectFromAlbum limits the gallery to one selection.
        String path = resultList.get(0).getPhotoPath();
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.size = 100;
        Tiny.getInstance().source(path).asBitmap().withOptions(options).compress((boolean isSuccess, Bitmap outBitmap, Throwable t) -> {
            // No upload callback will run on this path, so the dialog has to be closed here.
            if (isSuccess == false) {
                CommonUtils.toast("上传失败，请稍后重试…");
                activity.dismissProgressDialog();
            } else {
                String strBase64 = Base64BitmapUtil.bitmapToBase64(outBitmap);
                HashMap<String, String> map = new HashMap<>();
                // The image goes out as a data-URI string in the stream form field, not as a
                // multipart file.
                map.put("stream", "data:image/jpg;base64," + strBase64);
                OkHttpUtils.post()
                        .url(UrlConstants.UPLOAD_IMG)
                        .headers(CommonUtils.getHeader())
                        .params(map)
                        .build()
                        .execute(new AlbumUploadCallback(this, from));
            }
        });
    }

    @Override
    public void onHanlderFailure(int reqeustCode, String errorMsg) {

    }
}
