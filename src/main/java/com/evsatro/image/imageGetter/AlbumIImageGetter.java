/*
 * Lets the user pick photos from the gallery after storage permission is granted, compresses the
 * chosen files with Tiny, and reports the compressed file paths or an error message through the
 * IGetImage callback. The context given at construction is used for the permission request.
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

public class AlbumIImageGetter implements IImageGetter {
    private Context context;

    public AlbumIImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public void getImage(IGetImage<String> iGetImage) {
        // Without an explicit limit, at most one photo may be selected.
        getImage(1,iGetImage);
    }

    @Override
    public void getImage(int maxSize, IGetImage<String> iGetImage) {
        AndPermission.with(context)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(permissions -> selectFromAlbum(iGetImage,maxSize))
                .start();
    }

    private void selectFromAlbum(IGetImage<String> iGetImage,int maxSize) {
        // Multi-select with request code 1, no cropping, and at most maxSize photos.
        GalleryFinal.openGalleryMuti(1,
                new FunctionConfig.Builder().setEnableCrop(false).setForceCrop(false).setMutiSelectMaxSize(maxSize).build(),
                new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> list) {
                       // Collects each PhotoInfo's path so Tiny can compress the files in one
                       // batch.
                       String[] strings  = new String[list.size()];
                       for (int i = 0 ;i <list.size();i ++){
                           strings[i] = list.get(i).getPhotoPath();
                       }
                        Tiny.FileCompressOptions option = new Tiny.FileCompressOptions();
                        option.size = 100L;
                        // The batch reports one success flag: on false the callback gets a fixed
                        // failure message, on true it gets the output file paths.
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
                        // Gallery errors are passed through with the library's message.
                        iGetImage.onFail(errorMsg);
                    }
                });
    }
}
