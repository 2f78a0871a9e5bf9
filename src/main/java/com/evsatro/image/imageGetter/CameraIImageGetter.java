/*
 * Takes a photo with the camera after camera permission is granted, compresses it with Tiny, and
 * returns the compressed file path or an error message through the IGetImage callback, following
 * the same flow as the album getter.
 */
package com.evsatro.image.imageGetter;

import android.content.Context;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.zxy.tiny.Tiny;

import java.util.Arrays;
import java.util.List;

public class CameraIImageGetter implements IImageGetter {
    private Context context;

    public CameraIImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public void getImage(IGetImage<String> iGetImage) {
        AndPermission.with(context)
                .runtime()
                .permission(Permission.CAMERA)
                .onGranted(permissions -> takePhoto(iGetImage))
                .start();
    }

    @Override
    public void getImage(int maxSize, IGetImage<String> iGetImage) {
        // maxSize is ignored; this delegates to the single-argument form.
        getImage(iGetImage);
    }

    private void takePhoto(IGetImage<String> iGetImage) {
        // Opens the camera with request code 1 and cropping disabled.
        GalleryFinal.openCamera(1, new FunctionConfig.Builder().setEnableCrop(false).setForceCrop(false).build(), new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> list) {
                // Paths go into an array because the batch source takes an array of paths.
                String[] strings = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    strings[i] = list.get(i).getPhotoPath();
                }
                Tiny.FileCompressOptions option = new Tiny.FileCompressOptions();
                option.size = 100L;
                // Same compression as the album getter: the batch reports one success flag, giving
                // either a fixed failure message or the list of output paths.
                Tiny.getInstance()
                        .source(strings)
                        .batchAsFile()
                        .withOptions(option)
                        .batchCompress((isSuccess, outfiles, t) -> {
                            if (!isSuccess)
                                iGetImage.onFail("上传失败，请稍后重试…");
                            else
                                iGetImage.onSuccess(Arrays.asList(outfiles));
                        });
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                // Camera errors are passed through with the library's message.
                iGetImage.onFail(errorMsg);
            }
        });
    }
}
