/*
 * Returns one shared image getter per type, creating it on the first request and caching it in a
 * static map for later calls.
 */
package com.evsatro.image.imageGetter;

import android.content.Context;

import java.util.HashMap;

public class ImageGetterFactory {
    public enum ImageGetterType{
        CAMERA,
        ALBUM
    };
    private static HashMap<ImageGetterType,IImageGetter> map = new HashMap<>();

    public static IImageGetter getImageGetter(ImageGetterType type,Context context){
        // Only the first call's context is stored in the new getter; later calls reuse that getter
        // and ignore their own context argument.
        if (!map.containsKey(type)){
            IImageGetter getter = null;
            switch (type){
                case CAMERA:
                    getter =  new CameraIImageGetter(context);
                    break;
                case ALBUM:
                    getter =  new AlbumIImageGetter(context);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + type);
            }
            map.put(type,getter);
        }
        return map.get(type);
    }
}
