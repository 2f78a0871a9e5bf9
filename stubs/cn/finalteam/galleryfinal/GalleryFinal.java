// Stand-in for GalleryFinal: takes a photo with Android's camera or picks pictures with Android's
// gallery (through PhotoPickActivity) and hands the files' paths to the callback.
// The app hands it its CoreConfig at start (init); PhotoProvider (declared in the manifest) serves the photos.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static CoreConfig coreConfig;

    // the one request under way, read by PhotoPickActivity
    static boolean camera;
    static int requestCode;
    static int maxSize;
    static OnHanlderResultCallback callback;

    private GalleryFinal() {
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        start(true, requestCode, 1, callback);
    }

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        start(false, requestCode, 1, callback);
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        start(false, requestCode, config.maxSize, callback);
    }

    private static void start(boolean camera, int requestCode, int maxSize, OnHanlderResultCallback callback) {
        if (coreConfig == null) {
            throw new IllegalStateException("GalleryFinal.init was not called");
        }
        Context appContext = coreConfig.context;
        GalleryFinal.camera = camera;
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.maxSize = maxSize;
        GalleryFinal.callback = callback;
        appContext.startActivity(new Intent(appContext, PhotoPickActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
